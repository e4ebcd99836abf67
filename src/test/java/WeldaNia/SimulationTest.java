package WeldaNia;

import static org.junit.Assert.*;

import WeldaNia.DirectedGraph.DirectedGraph;
import WeldaNia.Entities.State;
import WeldaNia.Utilities.Globals;

import java.util.Iterator;

import org.junit.After;
import org.junit.Test;

public class SimulationTest
{
  @After
  public void restore()
  {
    Globals.gUseMT = true;
  }

  private String simulate(boolean xiMT) throws Exception
  {
    TestModels.loadTank("/tank_istate.txt");
    Globals.gUseMT = xiMT;
    assertTrue(Globals.gCore.doAction("simulate", true, null, 3, null));
    String[] lNodes = TestModels.read("simulation.txt").replaceAll("Node: \\d+", "").split("---------");
    java.util.Arrays.sort(lNodes);
    return String.join("---------", lNodes);
  }

  @Test
  public void simulationRecordsTheSameTransitionsWithAndWithoutThreads() throws Exception
  {
    String lMT = simulate(true);
    assertEquals(lMT, simulate(false));
    assertTrue(lMT.contains("Fin=high;Fout=low;L=low,pos;\n  Fin: {high}\n  Fout: {low}\n  L: {low , pos}\n  Successors: 2"));
    assertTrue(lMT.contains("    Fin=high;Fout=high;L=high,pos;"));
  }

  @Test
  public void everySimulatedTransitionLeadsToAConsistentState() throws Exception
  {
    TestModels.loadTank(null);
    DirectedGraph lGraph = Globals.gCore.simulateMT(TestModels.parseInitialState("/tank_istate.txt"), 5);
    assertTrue(lGraph.numEdges() > 0);
    for (Iterator lIter = lGraph.getObjects().iterator(); lIter.hasNext(); )
    {
      State lState = (State) lIter.next();
      assertTrue(Globals.gModel.isConsistent(lState.copy()));
      for (Iterator lNext = lState.getSuccessorStates().values().iterator(); lNext.hasNext(); )
        assertTrue(Globals.gModel.isConsistent(((State) lNext.next()).copy()));
    }
  }

  @Test
  public void theNumberOfStepsIsHandedOnFromTheCommandLine()
  {
    String[] lArgs = {"-m", TestModels.path("/Data/model.txt"), "-qs", TestModels.path("/tank_qspaces.txt"),
        "-is", TestModels.path("/tank_istate.txt"), "-c", "simulate", "-ns", "1"};
    assertTrue(TestModels.runCLI(lArgs).contains("Went through iter 1 times"));
    lArgs[lArgs.length - 1] = "3";
    assertTrue(TestModels.runCLI(lArgs).contains("Went through iter 3 times"));
  }

  @Test
  public void theUsageNamesTheCommandsTheProgramAccepts()
  {
    String lUsage = TestModels.runCLI(new String[0]);
    assertTrue(lUsage.contains("<TotalEnvisionment> <CompleteEnvisionment> <simulate> <SimulateSemiQ>"));
    assertTrue(lUsage.contains(" -c SimulateSemiQ -o "));
  }
}
