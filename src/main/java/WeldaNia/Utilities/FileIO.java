/*
 * Static helpers open a StreamTokenizer over a local file or a URL, and write or append a string
 * to a file. The readers print the error and return null on an IOException. The writers return
 * true on failure and false on success. The two filename writers share one sequence:
 * getOutputStream opens the file, writeStringToStream writes the bytes and closeStream flushes and
 * closes. The URL writer instead turns the URL text into a path itself.
 */
package WeldaNia.Utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.net.URL;

public  class FileIO {  
    
    /**
     * The reader decodes with the platform default charset, and the tokenizer has
     * StreamTokenizer's default syntax. A missing file raises FileNotFoundException, an
     * IOException, so it yields null.
     */
    public static StreamTokenizer getTokenizer(String xiFileName) {
         InputStream lFileStream;
         Reader      lBufferedReader;
         InputStreamReader lFileReader;
 
         File lFile;
         StreamTokenizer lTokenizer;
         try {
             if (Globals.debug) {
                 System.out.println("Trying to load File: " + xiFileName);
             }
             lFile = new File(xiFileName);

             lFileStream = new FileInputStream(lFile);
             lFileReader = new InputStreamReader(lFileStream);

             lBufferedReader = new BufferedReader(lFileReader);
             lTokenizer = new StreamTokenizer(lBufferedReader);

             return lTokenizer;
         } catch (IOException e) {
             System.out.println("Error accessing file " + xiFileName + "\nIOException " + e);
             return null;
         }
     }
     
    /**
     * Same chain as the file version, but the bytes come from xiURL.openStream().
     */
    public static StreamTokenizer getTokenizer(URL xiURL) {
         InputStream       lFileStream;
         Reader            lBufferedReader;
         InputStreamReader lFileReader;
         StreamTokenizer   lTokenizer;
         
         try {
             if (Globals.debug) {
                 System.out.println("Trying to load URL: " + xiURL);
             }
             lFileStream = xiURL.openStream();
             lFileReader = new InputStreamReader(lFileStream);
             lBufferedReader = new BufferedReader(lFileReader);
             lTokenizer = new StreamTokenizer(lBufferedReader);

             return lTokenizer;
         } catch (IOException e) {
             System.out.println("Error accessing file " + xiURL + "\nIOException " + e);
             return null;
         } 
    }
    
    /**
     * writes a string to a file.  These methods aren't synchronized...
     * returns false on success.
     */
    public static boolean writeStringToFile(URL xiURL, String xiString) {
        FileOutputStream lFileStream;
        byte[] lBytes;

        try {
            if (Globals.debug) {
                System.out.println("Trying to save to URL: " + xiURL);
            }
            String lPath;
            lPath = xiURL.toString();
            // Example: "file:/C:/a%20b.txt" becomes "C:/a b.txt"; other percent escapes stay as
            // they are.
            lPath = lPath.substring(6);
            lPath = lPath.replaceAll("%20"," ");
            if (Globals.debug) {
                System.out.println("Trying to save to path: " + lPath);
            }
            lFileStream = new FileOutputStream(lPath);
            try {
                // String.getBytes() encodes with the platform default charset.
                lBytes = xiString.getBytes();
                lFileStream.write(lBytes);
                lFileStream.flush();
            } finally {
                lFileStream.close();
            }
        } catch (IOException ioException) {
            try {
                String lPath;
                lPath = xiURL.toString();
                // Example: "file:/home/x.txt" becomes "/home/x.txt".
                lPath = lPath.substring(5);
                lPath = lPath.replaceAll("%20"," ");
                if (Globals.debug) {
                    System.out.println("Trying to save to path: " + lPath);
                }
                lFileStream = new FileOutputStream(lPath);
                try {
                    lBytes = xiString.getBytes();
                    lFileStream.write(lBytes);
                    lFileStream.flush();
                } finally {
                    lFileStream.close();
                }
            } catch (IOException ioException2) {
                System.out.println(ioException2);
                return true;
            }
        } 
        return false;
    } 
    
    /**
     * writes a string to a file.  These methods aren't synchronized...
     * returns false on success.
     */
    public static boolean writeStringToFile(String xiFilename, String xiString) {
        // A null stream means the file could not be created or opened. The non-short-circuit | in
        // the return below makes closeStream run even after a failed write.
        FileOutputStream lFileStream = getOutputStream(xiFilename,false);
        if (lFileStream != null) {
            // A failed write is reported even when the close succeeds.
            return writeStringToStream(lFileStream,xiString) | closeStream(lFileStream);
        }
        else {
            return true;
        }
    }
    
    public static boolean appendStringToFile(String xiFilename, String xiString) {
        // Same as writeStringToFile, but the stream is opened in append mode, so existing content
        // is kept.
        FileOutputStream lFileStream = getOutputStream(xiFilename,true);
        if (lFileStream != null) {
            // A failed write is reported even when the close succeeds.
            return writeStringToStream(lFileStream,xiString) | closeStream(lFileStream);
        }
        else {
            return true;
        }
    }

    
    /**
     * Creates the file when it is missing, then opens it to append or to truncate according to
     * xiAppend. The result of createNewFile is ignored, so the open attempt decides success. Any
     * exception, not only IOException, gives null.
     */
    public static FileOutputStream getOutputStream(String xiFilename, boolean xiAppend) {
        File lFile = new File(xiFilename);
        FileOutputStream lFileStream;
        try {
            if (!lFile.exists()) {
                if (Globals.debug) {
                    System.out.println("File doesnt exist - trying to create");
                }
                lFile.createNewFile();
            }
            lFileStream = new FileOutputStream(lFile,xiAppend);
            return lFileStream;
        } catch (Exception ioException) {
            return null;
        }
    }

    public static boolean writeStringToStream(FileOutputStream xiStream, String xiString) {
        try {
            // Writes in the default charset. It returns true on failure and leaves the stream open
            // for the caller to close.
            xiStream.write(xiString.getBytes());
        }
        catch (IOException ioException) {
            return true;
        }
        return false;
    }
    
    public static boolean closeStream(FileOutputStream xiStream) {
        try {
            // Flushes before closing. It returns false on success, or prints the exception and
            // returns true.
            xiStream.flush();
            xiStream.close();
            return false;
        }
        catch (IOException ioException) {
            System.out.println(ioException);
            return true;
        }
    }
}
