package WeldaNia.Utilities;

import WeldaNia.Entities.Model;

/**
 * Settings and objects shared by the whole program.
 */
public class Globals {

	public static String NEWLINE = System.getProperty("line.separator");

	public static boolean debug = false;

	// the model parsed last, null until a model file has been parsed
	public static Model gModel = null;

	public static Core gCore = null;

	// the number of worker threads run at once
	public static int MAX_THREADS = Runtime.getRuntime().availableProcessors();

	// use the multi-threaded paths
	public static boolean gUseMT = true;

	// print when a worker thread starts and ends
	public static boolean gMTVerbose = false;

	// the starting directory of the file choosers
	public static String gLastPath = null;

	public static float ALPHA_CUT = 0.5f;

	public static boolean LOW_MEMORY_MODEL = false;
}
