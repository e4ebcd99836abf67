/*
 * Checks the tank model's total and complete envisionments, the Waltz filter, consistency checks
 * and tuple setting. Each test loads a model into the shared Globals, then calls Core, the filters
 * or State directly. graphOf turns a StateRepository into a map from each state's UID to its
 * sorted successor UIDs, so two runs can be compared as whole graphs whatever order their
 * successors were found in. restore puts gUseMT back after each test, since several tests switch
 * it off.
 */
package WeldaNia;

import static org.junit.Assert.*;

import WeldaNia.Entities.State;
import WeldaNia.Entities.StateRepository;
import WeldaNia.Entities.Tuples;
import WeldaNia.Entities.Variable;
import WeldaNia.ExecutionUnits.TupleFilter;
import WeldaNia.ExecutionUnits.WaltzFilter;
import WeldaNia.Utilities.Core;
import WeldaNia.Utilities.Globals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;

public class EnvisionmentTest
{
  @After
  public void restore()
  {
    // Needed for tests that go through the command line rather than TestModels.load, which also
    // resets the flag, so a test that switched threading off does not leave a later one
    // single-threaded.
    Globals.gUseMT = true;
  }

  // UID of every state with the UIDs of its successors
  private TreeMap graphOf(StateRepository xiSR)
  {
    // A TreeMap keeps UIDs sorted, so assertEquals on two graphs does not depend on the order
    // states were inserted.
    TreeMap lGraph = new TreeMap();
    for (Iterator lIter = xiSR.states().iterator(); lIter.hasNext(); )
    {
      State lState = (State) lIter.next();
      Object[] lNext = lState.getSuccessorStates().keySet().toArray();
      // Sorting fixes the order of the successor UIDs, so it depends only on which successors
      // exist and not on how they were added.
      Arrays.sort(lNext);
      // Arrays.asList gives a List whose equals compares elements; bare arrays would compare by
      // identity.
      lGraph.put(lState.getUniqueID(), Arrays.asList(lNext));
    }
    return lGraph;
  }

  @Test
  public void totalEnvisionmentHoldsExactlyTheConsistentStatesAndTheirTransitions() throws Exception
  {
    Core lCore = TestModels.loadTank(null);
    StateRepository lSR = lCore.completeEnvisionment(new State(), true, true, null);

    // Fout = f(L) pairs the labels; dL = Fin - Fout: 1 state for each (Fin, Fout) pair, 3 where
    // Fin and Fout are both low or both high
    assertEquals(13, lSR.numStates());
    // States are looked up by UID, written as each variable's value followed by its derivative,
    // e.g. L=low,pos.
    assertNotNull(lSR.getState("Fin=high;Fout=low;L=low,pos;"));
    assertNotNull(lSR.getState("Fin=low;Fout=low;L=low,zero;"));
    // With Fin high and Fout low, dL = Fin - Fout is positive, so no state holds L steady here.
    assertNull(lSR.getState("Fin=high;Fout=low;L=low,zero;"));
    // Counts every successor link; the same count must appear in the summary line of
    // envisionment.txt below.
    int lTransitions = 0;
    for (Iterator lIter = lSR.states().iterator(); lIter.hasNext(); )
    {
      State lState = (State) lIter.next();
      for (Iterator lNext = lState.getSuccessorStates().values().iterator(); lNext.hasNext(); lTransitions++)
      {
        State lSuccessor = (State) lNext.next();
        // A successor must be the repository's own instance, not just an object with the same UID.
        assertSame(lSR.getState(lSuccessor.getUniqueID()), lSuccessor);
        assertNotEquals(lState.getUniqueID(), lSuccessor.getUniqueID());
      }
    }
    // Guards against the loop passing only because no state had successors.
    assertTrue(lTransitions > 0);
    // a level at zero can only rise into low, while the inflow may stay or drop to low
    assertEquals(Arrays.asList(new String[] {"Fin=high;Fout=low;L=low,pos;", "Fin=low;Fout=low;L=low,pos;"}),
                 graphOf(lSR).get("Fin=high;Fout=zero;L=zero,pos;"));
    // The envisionment writes its report to envisionment.txt in the working directory.
    String lFile = TestModels.read("envisionment.txt");
    assertTrue(lFile.contains("Number of states in repository = 13 (" + lTransitions + " transitions)"));

    Globals.gUseMT = false;
    // load sets gUseMT back to true and makes a new Core, so the flag is set again after it; lSR
    // still holds the first run's states.
    TestModels.loadTank(null);
    Globals.gUseMT = false;
    // The single-threaded run, which also passes false as the third argument, must give the
    // identical graph.
    assertEquals(graphOf(lSR), graphOf(Globals.gCore.completeEnvisionment(new State(), true, false, null)));
  }

  @Test
  public void noTransitionsAreCalculatedWithNotrans() throws Exception
  {
    String lOut = TestModels.runCLI(new String[] {"-m", TestModels.path("/Data/model.txt"),
        "-qs", TestModels.path("/tank_qspaces.txt"), "-c", "TotalEnvisionment", "-notrans"});
    // With -notrans nothing named calcTransitions may be printed.
    assertFalse(lOut.contains("calcTransitions"));
    String lFile = TestModels.read("envisionment.txt");
    assertTrue(lFile.contains("Number of states in repository = 13 (0 transitions)"));
    assertFalse(lFile.contains("Successors: 1"));
  }

  @Test
  public void completeEnvisionmentKeepsTheGivenValues() throws Exception
  {
    TestModels.loadTank("/Data/istate_partial.txt");
    // doAction reports success with true.
    assertTrue(Globals.gCore.doAction("CompleteEnvisionment", false, null, 0, null));
    String lFile = TestModels.read("envisionment.txt");
    // The trailing space keeps a count such as 50 from matching.
    assertTrue(lFile.contains("Number of states in repository = 5 "));
    // Splitting yields one more piece than there are matches, so length - 1 counts the state
    // headers starting with Fin=low; all five states carry that value.
    assertEquals(5, lFile.split("State: Fin=low;").length - 1);
  }

  @Test
  public void aStandingVariableTakesItsSecondDerivativeFromThatDerivativesSpace()
  {
    // z and dz/dt at a crisp zero, d2z/dt2 = apos in a space of its own: z rises
    TestModels.load("/acc_model.txt", "/acc_qspaces.txt", null);
    TreeMap lGraph = graphOf(Globals.gCore.completeEnvisionment(new State(), true, true, null));
    assertEquals(Arrays.asList(new String[] {"u=pos;v=low;w=apos;z=low,pos,apos;"}),
                 lGraph.get("u=zero;v=zero;w=apos;z=zero,zero,apos;"));
    // An empty list, not null: the state exists, but has no transition.
    assertEquals(Arrays.asList(new String[0]), lGraph.get("u=zero;v=zero;w=aneg;z=zero,zero,aneg;"));
  }

  /**
   * The timeout turns a filter that never finishes into a failure instead of a hang.
   */
  @Test(timeout = 60000)
  public void waltzFilteringStoresWhatItRemovesAndEnds()
  {
    // f's range stops the Func constraint at x=low, so the sum keeps no tuple with x=high
    TestModels.load("/waltz_model.txt", "/arith_qspaces.txt", null);
    Tuples lTuples = new TupleFilter().getValidNextTuples(new State());
    int lBefore = lTuples.getTuples(0).size();
    // WaltzFilter prunes the Tuples object it was given, so the same lTuples is read afterwards.
    new WaltzFilter(lTuples).getValidNextTuples();
    assertTrue(lTuples.getTuples(0).size() < lBefore);
    for (Iterator lIter = lTuples.getTuples(0).iterator(); lIter.hasNext(); )
      assertNotEquals("high", ((String[]) lIter.next())[1]);
  }

  @Test
  public void constraintsSkippedAtTheEndStillGiveTheStatesOfTheOthers()
  {
    Core lCore = TestModels.load("/skipped_last_model.txt", "/lvl_qspaces.txt", null);
    StateRepository lSR = lCore.completeEnvisionment(new State(), false, true, null);
    assertEquals(27, lSR.numStates());
  }

  @Test
  public void aConsistencyCheckDoesNotDependOnTheStateCheckedBefore()
  {
    TestModels.loadTank(null);
    State lState = new State();
    setValues(lState, "Fin", new String[] {"high"});
    setValues(lState, "Fout", new String[] {"zero"});
    setValues(lState, "L", new String[] {"zero", "neg"});
    // A high inflow with zero outflow cannot make the level fall from zero, so this state is
    // inconsistent.
    assertFalse(Globals.gModel.isConsistent(lState));
    assertTrue(Globals.gModel.isConsistent(new State()));
    // The same state must still be rejected after an unrelated check succeeded in between.
    assertFalse(Globals.gModel.isConsistent(lState));
  }

  private void setValues(State xiState, String xiVar, String[] xiLabels)
  {
    Variable lVar = xiState.getVariable(xiVar);
    // Index 0 sets the value and index 1 its derivative, matching the value,derivative order of
    // the UIDs.
    for (int i = 0; i < xiLabels.length; i++)
      lVar.setValue(i, xiLabels[i]);
  }

  @Test
  public void copyAndSetTupleRejectsTuplesThatDoNotFit()
  {
    TestModels.loadTank(null);
    // Variables and derivative orders are paired by position; 0 means the value itself.
    Object[] lVars = {"L", "Fout"};
    int[] lDers = {0, 0};
    State lState = new State().copyAndSetTuple(lVars, lDers, new String[] {"low", "low"});
    assertEquals("low", lState.getVariable("L").getTupleName(0));
    // Only the value was set, so L's derivative is still UnD.
    assertEquals("UnD", lState.getVariable("L").getTupleName(1));
    // Setting a tuple that matches what the state already holds is accepted.
    assertNotNull(lState.copyAndSetTuple(lVars, lDers, new String[] {"low", "low"}));
    // L low with Fout high does not fit Fout = f(L), so the copy is refused with null.
    assertNull(lState.copyAndSetTuple(lVars, lDers, new String[] {"low", "high"}));
    // Fin and L's derivative are still unset, so the state is not fully specified.
    assertFalse(lState.isFullySpecified());
  }
}
