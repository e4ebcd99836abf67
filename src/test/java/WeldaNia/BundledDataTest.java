/*
 * Runs the program on the data it bundles, loaded as class-path resources: parses the quantity
 * spaces and the model, envisions from an undefined state, and simulates from the bundled initial
 * state. It also checks that main without arguments falls back to command-line usage.
 */
package WeldaNia;

import static org.junit.Assert.*;

import WeldaNia.Entities.State;
import WeldaNia.Entities.StateRepository;
import WeldaNia.Utilities.FileIO;
import WeldaNia.Utilities.FileParser;
import WeldaNia.Utilities.Globals;

import java.net.URL;

import org.junit.Test;

public class BundledDataTest
{
  @Test
  public void theDefaultModelIsFoundThroughTheProgramsClassEnvisionsAndSimulates() throws Exception
  {
    URL lQSpaces = WeldaNiaGUI.class.getResource("/Data/qspaces.txt");
    URL lModel = WeldaNiaGUI.class.getResource("/Data/model.txt");
    Globals.gCore = new WeldaNia.Utilities.Core();
    FileParser lFP = new FileParser();
    assertNotNull(lFP.parseQSpaces(FileIO.getTokenizer(lQSpaces)));
    // The test counts a false return from parseModel as success.
    assertFalse(lFP.parseModel(FileIO.getTokenizer(lModel)));
    // new State() leaves every non-auxiliary variable undefined; the first state must have
    // successors.
    StateRepository lSR = Globals.gCore.completeEnvisionment(new State(), true, true, null);
    assertTrue(lSR.numStates() > 0);
    assertFalse(((State) lSR.states().get(0)).getSuccessorStates().isEmpty());
    State lIState = lFP.parseInitialState(FileIO.getTokenizer(WeldaNiaGUI.class.getResource("/Data/istate.txt")));
    assertTrue(Globals.gCore.simulateMT(lIState, 2).numEdges() > 0);
  }

  @Test
  public void theWindowFallsBackToTheCommandLineWithoutADisplay()
  {
    String lOut = TestModels.output(new Runnable()
    {
      public void run()
      {
        WeldaNia_2.main(new String[0]);
      }
    });
    assertTrue(lOut.contains("Reverting to Command Line mode"));
    assertTrue(lOut.contains("WeldaNia usage"));
  }
}
