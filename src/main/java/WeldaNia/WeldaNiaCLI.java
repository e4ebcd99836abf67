/*
 * Reads flag/value pairs from the arguments into a model file, quantity space file, initial state
 * file, command, semi-quantitative options, a step limit and a transitions switch, then passes
 * them to a Core instance kept in Globals. With no arguments it prints usage. If the model file,
 * quantity space file or command is missing, it reports a parse error and prints usage. Otherwise
 * the action runs only after Core parses the input files successfully, and the elapsed wall-clock
 * time is printed in both cases.
 */
package WeldaNia;

import WeldaNia.Utilities.Core;
import WeldaNia.Utilities.Globals;

/**
 * The CLI implementation for using WeldaNia
 *
 */
public class WeldaNiaCLI {

    public static void main(String[] args) {
        // initialise global variables
        Globals.gCore = new Core();

        // set defaults & initialise variables
        boolean lCalcTransitions = true;

        if (args.length == 0) {
            displayUsage();
        } else {
            String lModelFile = null;
            String lQSpaceFile = null;
            String lIStateFile = null;
            String lCommand = null;
            String lSemiQOpts = null;
            int lNumSimSteps = 0; // if <> 0, the max number of simualtion steps

            // Work through args and set variables
            for (int i = 0; i < args.length; i++) {
                // A value flag takes the next argument only when one follows, so a trailing flag
                // with no value is skipped. The checks are separate ifs, not else-ifs, so after
                // i++ the value itself is also tested against the later flags. For example, "-m
                // -notrans" stores "-notrans" as the model file and also switches transitions off.
                if (args[i].equals("-m") && i < (args.length - 1)) {
                    i++;
                    lModelFile = args[i];
                }
                if (args[i].equals("-qs") && i < (args.length - 1)) {
                    i++;
                    lQSpaceFile = args[i];
                }
                if (args[i].equals("-is") && i < (args.length - 1)) {
                    i++;
                    lIStateFile = args[i];
                }
                if (args[i].equals("-c") && i < (args.length - 1)) {
                    i++;
                    lCommand = args[i];
                }
                if (args[i].equals("-ns") && i < (args.length - 1)) {
                    i++;
                    // Integer.parseInt throws NumberFormatException for a non-numeric value, and
                    // nothing here catches it, so a value such as "-ns ten" ends main before any
                    // action runs.
                    lNumSimSteps = Integer.parseInt(args[i]);
                }
                // This flag takes no value and only turns off transition calculation for the
                // action.
                if (args[i].equals("-notrans")) {
                    lCalcTransitions = false;
                }
                // The string is passed on to doAction without being parsed here; the usage text
                // gives its form as simmode:timestep:totaltime:numiters, e.g. 0:0.1:10:100.
                if (args[i].equals("-o") && i < (args.length - 1)) {
                    i++;
                    lSemiQOpts = args[i];
                }
            } // for

            // check that required variables were found
            if ((lModelFile == null) || (lQSpaceFile == null) || (lCommand == null)) {
                System.out.println("Error parsing command line arguements");
                displayUsage();
            } else {
                // everything okay so proceed
                long lStartTime = System.currentTimeMillis();
                // The initial state file may still be null here; only the model, quantity space
                // and command are required. Nothing runs on inputs that failed to parse.
                if (Globals.gCore.parseInputs(lModelFile, lQSpaceFile, lIStateFile))
                    Globals.gCore.doAction(lCommand, lCalcTransitions, lSemiQOpts, lNumSimSteps, null);
                // Timing covers both input parsing and the action, and it is printed even when
                // parsing fails.
                long lTimeTaken = System.currentTimeMillis() - lStartTime;
                // Casting to float before dividing keeps the fraction, so 1500 ms prints 1.5 secs,
                // where integer division would give 1.
                float lSecsTaken = ((float) lTimeTaken) / 1000;
                System.out.println("Time taken: " + lSecsTaken + " secs");
            } // if-else
        } // if-else
    }

    /**
     * Only prints help text; main does nothing more after calling it, so no action runs on that
     * path.
     */
    private static void displayUsage() {
        System.out.println("\nWeldaNia usage");
        System.out.println(
                "You must specify at least:\n a model file,\n a quantity space file,\n and an action");
        System.out.println("Some actions require an Initial State file to be specified");
        System.out.println("\nLaunch using:\n java {javaVM_args} WeldaNiaCLI {WeldaNia_args}");
        System.out.println("where {WeldaNia_args} should be from the following");
        System.out.println("Specify:-\n Model file: -m [model_file]");
        System.out.println(" Quantity space file: -qs [qspace_file]");
        System.out.println(" Initial state file: -is [istate_file]");
        System.out.println(" Command: -c <command>");
        System.out.println("\nCommands include:");
        System.out.println(
                "<TotalEnvisionment> <CompleteEnvisionment> <simulate> <SimulateSemiQ>");
        System.out.println(" - The default behaviour for a TotalEnvisionment is to");
        System.out.println("   Calculate the transitions, if this is not needed specify");
        System.out.println("   the option -notrans");
        System.out.println(" - If simulating then you may wish to add -ns [num]");
        System.out.println("   where num is the number of steps of simualtion to stop at\n");
        System.out.println(
                " - If simulating semi-quantitatively you need to add -o for options");
        System.out.println(
                "   in the following format <simmode>:<timestep>:<totaltime>:<numiters>");
        System.out.println("   where simmode is either:");
        System.out.println("     0: Basic Interval Simulation");
        System.out.println("     1: Extreme Points Simulation");
        System.out.println("     2: Regular-Spaced Interval Simulation");
        System.out.println("     3: Regular-Spaced Point Simulation");
        System.out.println("     4: Monte Carlo Interval Simulation");
        System.out.println("     5: Monte Carlo Point Simulation");
        System.out.println(
                "   and numiters is the number of iterations or sub points depending on mode (ignored for basic interval/extreme points)");
        System.out.println(
                " e.g. java -Xmx256m -cp . WeldaNia.WeldaNiaCLI -m Data/model.txt -qs Data/qspaces.txt -is InitStateSemiQ.txt -c SimulateSemiQ -o 0:0.1:10:100");
        System.out.println("Please refer to the documentation for further details\n");
    }
}
