/*
 * Checks qualitative simulation of the tank model, the step count taken from the command line, the
 * usage text, DirectedGraph output and drawing, and how FileIO reports a failed write. simulate
 * runs the simulate command for 3 steps and normalises simulation.txt by removing node numbers and
 * sorting the node blocks, so threaded and single-threaded runs that number or order nodes
 * differently compare equal. restore puts gUseMT back after each test.
 */
package WeldaNia;

import static org.junit.Assert.*;

import WeldaNia.DirectedGraph.DirectedGraph;
import WeldaNia.DirectedGraph.DirectedGraphObject;
import WeldaNia.DirectedGraph.DirectedGraphPlotter;
import WeldaNia.Entities.State;
import WeldaNia.Utilities.FileIO;
import WeldaNia.Utilities.Globals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;

import org.junit.After;
import org.junit.Assume;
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
    // Set after loading, because load sets the flag back to true.
    Globals.gUseMT = xiMT;
    assertTrue(Globals.gCore.doAction("simulate", true, null, 3, null));
    // Node numbers are dropped and the text is cut at the dashed separators into one block per
    // node.
    String[] lNodes = TestModels.read("simulation.txt").replaceAll("Node: \\d+", "").split("---------");
    java.util.Arrays.sort(lNodes);
    return String.join("---------", lNodes);
  }

  @Test
  public void simulationRecordsTheSameTransitionsWithAndWithoutThreads() throws Exception
  {
    String lMT = simulate(true);
    assertEquals(lMT, simulate(false));
    // The exact layout of one node block: UID, each variable's labels in braces and the successor
    // count.
    assertTrue(lMT.contains("Fin=high;Fout=low;L=low,pos;\n  Fin: {high}\n  Fout: {low}\n  L: {low , pos}\n  Successors: 2"));
    assertTrue(lMT.contains("    Fin=high;Fout=high;L=high,pos;"));
  }

  @Test
  public void everySimulatedTransitionLeadsToAConsistentState() throws Exception
  {
    TestModels.loadTank(null);
    // simulateMT is called directly with an initial state parsed on its own, for 5 steps.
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
    // Only the -ns value changes, from 1 to 3.
    lArgs[lArgs.length - 1] = "3";
    assertTrue(TestModels.runCLI(lArgs).contains("Went through iter 3 times"));
  }

  // a graph object with the given UID
  private DirectedGraphObject object(final String xiUID)
  {
    return new DirectedGraphObject()
    {
      public String getUniqueID()
      {
        return xiUID;
      }
    };
  }

  @Test
  public void aGraphWithoutAHeadIsWrittenAndOneWithAnUnnamedObjectIsDrawn() throws Exception
  {
    // every node has an incoming edge, so none is the head
    DirectedGraph lCycle = new DirectedGraph();
    lCycle.addDirectedEdge(object("a"), "a", object("b"), "b");
    lCycle.addDirectedEdge(object("b"), "b", object("a"), "a");
    lCycle.toFile("cycle.txt");
    // Even with no head the file is written, ending with the node and transition counts.
    assertTrue(TestModels.read("cycle.txt").endsWith("NumNodes = 2 (2 transitions)" + Globals.NEWLINE));

    // the head follows an object without a UID: it is the second point, at the top of the ring
    DirectedGraphObject lHead = object("h");
    DirectedGraph lGraph = new DirectedGraph(lHead, "h");
    // An object without a UID points at the head, so the head is not the first point laid out.
    lGraph.addDirectedEdge(object(null), "n", lHead, "h");
    DirectedGraphPlotter lPlotter = new DirectedGraphPlotter(lGraph, 600, 400);
    BufferedImage lImage = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
    lPlotter.paint(lImage.getGraphics());
    // A click at the head's point returns its UID, and the same pixel is painted red.
    assertEquals("h", lPlotter.mouseClicked(190, 50));
    assertEquals(Color.RED.getRGB(), lImage.getRGB(190, 50));
  }

  @Test
  public void aWriteThatFailsIsReported()
  {
    // The test is skipped where /dev/full does not exist; writes to it fail for lack of space.
    Assume.assumeTrue(new File("/dev/full").exists());
    // true here is how the failed write is reported.
    assertTrue(FileIO.writeStringToFile("/dev/full", "x"));
    assertTrue(FileIO.appendStringToFile("/dev/full", "x"));
  }

  @Test
  public void theUsageNamesTheCommandsTheProgramAccepts()
  {
    String lUsage = TestModels.runCLI(new String[0]);
    assertTrue(lUsage.contains("<TotalEnvisionment> <CompleteEnvisionment> <simulate> <SimulateSemiQ>"));
    assertTrue(lUsage.contains(" -c SimulateSemiQ -o "));
  }
}
