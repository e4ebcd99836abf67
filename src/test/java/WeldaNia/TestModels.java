/*
 * Loads test models the way the command line does, resolving file names against the test classpath
 * and storing the result in the static Globals. load replaces Globals.gCore and sets gUseMT to
 * true before parsing, so a caller that wants one thread must set the flag after loading. runCLI
 * and output capture what code prints by swapping System.out for an in-memory stream.
 */
package WeldaNia;

import WeldaNia.Entities.FuzzyQSpaceRepository;
import WeldaNia.Entities.State;
import WeldaNia.Utilities.Core;
import WeldaNia.Utilities.FileIO;
import WeldaNia.Utilities.FileParser;
import WeldaNia.Utilities.Globals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Loads the models the tests run on, as the command line does.
 */
class TestModels
{
  static String path(String xiName)
  {
    // getResource gives null for a name not on the classpath, so a missing file fails here with a
    // NullPointerException.
    return TestModels.class.getResource(xiName).getPath();
  }

  static Core load(String xiModel, String xiQSpaces, String xiIState)
  {
    Globals.gUseMT = true;
    Globals.gCore = new Core();
    Globals.gCore.parseInputs(path(xiModel), path(xiQSpaces), xiIState == null ? null : path(xiIState));
    return Globals.gCore;
  }

  // parses the model again, then the initial state, as the window does
  static State parseInitialState(String xiIState) throws Exception
  {
    FileParser lFP = new FileParser();
    FuzzyQSpaceRepository lFQSR = lFP.parseQSpaces(FileIO.getTokenizer(path("/tank_qspaces.txt")));
    lFP.parseModel(FileIO.getTokenizer(path("/Data/model.txt")));
    // The parsed spaces are handed to the model before the initial state is parsed.
    Globals.gModel.setFQSR(lFQSR);
    return lFP.parseInitialState(FileIO.getTokenizer(path(xiIState)));
  }

  static Core loadTank(String xiIState)
  {
    return load("/Data/model.txt", "/tank_qspaces.txt", xiIState);
  }

  static String read(String xiFile) throws Exception
  {
    return new String(Files.readAllBytes(Paths.get(xiFile)));
  }

  // runs the command line and returns what it prints
  static String runCLI(final String[] xiArgs)
  {
    return output(new Runnable()
    {
      public void run()
      {
        WeldaNiaCLI.main(xiArgs);
      }
    });
  }

  // returns what xiRun prints
  static String output(Runnable xiRun)
  {
    PrintStream lOut = System.out;
    ByteArrayOutputStream lBytes = new ByteArrayOutputStream();
    // Whatever the Runnable prints goes into lBytes.
    System.setOut(new PrintStream(lBytes));
    try
    {
      xiRun.run();
    }
    finally
    {
      // Restored in finally, so a Runnable that throws does not leave later tests printing into
      // this buffer.
      System.setOut(lOut);
    }
    return lBytes.toString();
  }
}
