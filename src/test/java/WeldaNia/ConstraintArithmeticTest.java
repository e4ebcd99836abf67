/*
 * Checks IntervalArithmetic's rules on fixed ranges, then the constraints built on them through
 * small test models: which states a total envisionment keeps, a decreasing function paired by
 * labels, a sum constraint's return codes when a tuple is present or missing, and the
 * semi-quantitative bounds written to SemiQResults.csv.
 */
package WeldaNia;

import static org.junit.Assert.*;

import WeldaNia.Entities.FuzzyQSpaceRepository;
import WeldaNia.Entities.FuzzyTuple;
import WeldaNia.Entities.NewConstraint;
import WeldaNia.Entities.Range;
import WeldaNia.Entities.SimState;
import WeldaNia.Entities.State;
import WeldaNia.Entities.StateRepository;
import WeldaNia.Utilities.FileIO;
import WeldaNia.Utilities.FileParser;
import WeldaNia.Utilities.Globals;
import WeldaNia.Utilities.IntervalArithmetic;

import java.util.HashMap;
import java.util.Iterator;

import org.junit.Test;

public class ConstraintArithmeticTest
{
  /**
   * Both ends are compared within 1E-6, so float rounding does not fail a check.
   */
  private void assertRange(float xiMin, float xiMax, Range xiRange)
  {
    assertEquals(xiMin, xiRange.min(), 1E-6);
    assertEquals(xiMax, xiRange.max(), 1E-6);
  }

  @Test
  public void intervalArithmeticRules()
  {
    Range lX = new Range(-1, 3);
    Range lY = new Range(2, 4);
    assertRange(1, 7, IntervalArithmetic.add(lX, lY, false));
    // The same quantity added to itself doubles each end, giving [-2, 6].
    assertRange(-2, 6, IntervalArithmetic.add(lX, lX, true));
    assertRange(-5, 1, IntervalArithmetic.subtract(lX, lY, false));
    // The same quantity gives exactly [0, 0], where independent ranges would give [-4, 4].
    assertRange(0, 0, IntervalArithmetic.subtract(lX, lX, true));
    assertRange(-4, 12, IntervalArithmetic.multiply(lX, lY, false));
    // Squaring [-1, 3] gives [0, 9], not the corner range [-3, 9], because the range spans 0.
    assertRange(0, 9, IntervalArithmetic.multiply(lX, lX, true));
    assertRange(4, 16, IntervalArithmetic.multiply(lY, lY, true));
    // The corner quotients -0.5, -0.25, 1.5 and 0.75 give [-0.5, 1.5].
    assertRange(-0.5f, 1.5f, IntervalArithmetic.divide(lX, lY, false));
    assertRange(1, 1, IntervalArithmetic.divide(lX, lX, true));
    // The divisor [-1, 3] contains 0, so the quotient is the widest range.
    assertRange(-1E19f, 1E19f, IntervalArithmetic.divide(lY, lX, false));
    // -1E19 * 4 and 1E19 * 4 are clamped back to plus or minus 1E19.
    assertRange(-1E19f, 1E19f, IntervalArithmetic.multiply(new Range(-1E19f, 1E19f), lY, false));
  }

  @Test
  public void totalEnvisionmentHoldsTheStatesTheArithmeticAllows()
  {
    TestModels.load("/arith_model.txt", "/arith_qspaces.txt", null);
    StateRepository lSR = Globals.gCore.completeEnvisionment(new State(), false, true, null);
    assertEquals(40, lSR.numStates());
    int lHighHigh = 0;
    for (Iterator lIter = lSR.states().iterator(); lIter.hasNext(); )
    {
      String lUID = ((State) lIter.next()).getUniqueID();
      // x, y in [2, 4]: s in [4, 8], p in [4, 16], q in [0.5, 2], d in [-2, 2]
      if (lUID.endsWith("x=high;y=high;"))
      {
        // UIDs list the variables in sorted label order; only d's label is left free.
        assertTrue(lUID, lUID.matches("d=\\w+;f=high;p=high;q=low;s=high;x=high;y=high;"));
        lHighHigh++;
      }
      // x in [0, 2], y in [2, 4]: d in [-4, 0]
      if (lUID.endsWith("x=low;y=high;"))
        assertTrue(lUID, lUID.startsWith("d=neg;"));
      // x = 0: p = 0
      if (lUID.contains("x=zero"))
        assertTrue(lUID, lUID.contains("p=zero;"));
    }
    assertEquals(3, lHighHigh);
  }

  @Test
  public void aDecreasingFunctionPairsCrispAndFuzzyTuplesByTheirLabels()
  {
    // y = f(x) pairs y=high with the crisp x=zero, y=low with x=low and the crisp y=zero with x=high
    TestModels.load("/dec_model.txt", "/dec_qspaces.txt", null);
    StateRepository lSR = Globals.gCore.completeEnvisionment(new State(), false, true, null);
    assertEquals(3, lSR.numStates());
    assertNotNull(lSR.getState("x=zero;y=high;"));
    assertNotNull(lSR.getState("x=low;y=low;"));
    assertNotNull(lSR.getState("x=high;y=zero;"));
  }

  @Test
  public void propagationGoesOnWhenATupleIsMissing() throws Exception
  {
    FileParser lFP = new FileParser();
    FuzzyQSpaceRepository lFQSR = lFP.parseQSpaces(FileIO.getTokenizer(TestModels.path("/arith_qspaces.txt")));
    lFP.parseModel(FileIO.getTokenizer(TestModels.path("/arith_model.txt")));
    Globals.gModel.setFQSR(lFQSR);
    State lIState = lFP.parseInitialStateSemiQ(FileIO.getTokenizer(TestModels.path("/arith_semiq.txt")));
    // Constraint 0 is used as the sum s = x + y.
    NewConstraint lSum = Globals.gModel.getConstraint(0);

    // at the start s has no tuple yet: it is worked out from x and y
    SimState lStart = new SimState(lIState, new HashMap());
    lStart.addTuple(new FuzzyTuple(2, 3, 0, 0, "Initial:x:0:Set"));
    lStart.addTuple(new FuzzyTuple(1, 2, 0, 0, "Initial:y:0:Set"));
    // 0 means success, and s is narrowed to [2 + 1, 3 + 2] = [3, 5].
    assertEquals(0, lSum.constrainAndNarrowIntervals(lStart, 0, true));
    assertEquals(3, lStart.getTuple("s:0:0.0:Set").a(), 1E-6);
    assertEquals(5, lStart.getTuple("s:0:0.0:Set").b(), 1E-6);

    // later, with no tuple for y, the step is reported as failed
    SimState lLater = new SimState(lIState, new HashMap());
    lLater.addTuple(new FuzzyTuple(2, 3, 0, 0, "x:0:0.1:Temp"));
    // With y missing, 2 is the return code the test expects for the failed step.
    assertEquals(2, lSum.constrainAndNarrowIntervals(lLater, 0.1f, false));
  }

  @Test
  public void semiQuantitativeValuesFollowTheArithmetic() throws Exception
  {
    TestModels.load("/arith_model.txt", "/arith_qspaces.txt", "/arith_semiq.txt");
    assertTrue(Globals.gCore.doAction("SimulateSemiQ", true, "0:0.1:0.2:1", 0, null));
    String[] lLines = TestModels.read("SemiQResults.csv").split("\n");
    // The second line holds the column names, such as s:0:a and s:0:b, and the fourth line holds
    // the values checked.
    java.util.List lHeader = java.util.Arrays.asList(lLines[1].split(", "));
    String[] lRow = lLines[3].split(", ");
    // These match x in [2, 3] and y in [1, 2]: d = [2 - 2, 3 - 1], p = [2 * 1, 3 * 2] and q = [2 /
    // 2, 3 / 1].
    String[][] lExpected = {{"s", "3.0", "5.0"}, {"d", "0.0", "2.0"}, {"p", "2.0", "6.0"}, {"q", "1.0", "3.0"}, {"f", "2.0", "3.0"}};
    for (int i = 0; i < lExpected.length; i++)
    {
      // Compared as strings, so the CSV must print the float text exactly, such as 3.0.
      assertEquals(lExpected[i][1], lRow[lHeader.indexOf(lExpected[i][0] + ":0:a")]);
      assertEquals(lExpected[i][2], lRow[lHeader.indexOf(lExpected[i][0] + ":0:b")]);
    }
  }
}
