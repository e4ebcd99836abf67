/*
 * Exercises parsing and the structures it builds: generated trigonometric quantity spaces,
 * constraint kinds that add no constraint object, cycle detection among constraints, partly filled
 * FuzzyQSpace arrays and the report for an empty quantity-space file. Most tests load files from
 * the test resources into Globals through TestModels; the FuzzyQSpace test builds its space by
 * hand and checks lookups on labels and tuples that are missing.
 */
package WeldaNia;

import static org.junit.Assert.*;

import WeldaNia.Entities.FuzzyQSpace;
import WeldaNia.Entities.FuzzyQSpaceRepository;
import WeldaNia.Entities.FuzzyTuple;
import WeldaNia.Entities.State;
import WeldaNia.Utilities.FileIO;
import WeldaNia.Utilities.FileParser;
import WeldaNia.Utilities.Globals;

import org.junit.Test;

public class ModelParsingTest
{
  /**
   * Bounds are compared within 1E-5 because generated bounds come from float arithmetic on pi and
   * fractions.
   */
  private void assertTuple(float xiA, float xiB, FuzzyTuple xiFT)
  {
    assertEquals(xiA, xiFT.a(), 1E-5);
    assertEquals(xiB, xiFT.b(), 1E-5);
  }

  @Test
  public void trigonometricQuantitySpacesAreGenerated() throws Exception
  {
    FuzzyQSpaceRepository lFQSR = new FileParser().parseQSpaces(FileIO.getTokenizer(TestModels.path("/trig_qspaces.txt")));
    FuzzyQSpace lTr = lFQSR.getQSpace("tr");
    assertArrayEquals(new String[] {"tr0", "tr1", "tr2", "tr3", "tr4"}, lTr.tupleLabels());
    assertTuple(-1, -0.5f, lTr.getTuple("tr0"));
    // The middle tuple is the zero tuple, as the very same instance.
    assertSame(lTr.getTuple("tr2"), lTr.getZero());
    assertTuple(0.5f, 1, lTr.getTuple("tr4"));
    FuzzyQSpace lAng = lFQSR.getQSpace("ang");
    // ang covers 0 to 2π in four tuples of π/2 each; ang2 covers -π to π.
    assertTuple(0, (float) Math.PI / 2, lAng.getTuple("ang0"));
    assertTuple((float) Math.PI * 3 / 2, (float) Math.PI * 2, lAng.getTuple("ang3"));
    FuzzyQSpace lAng2 = lFQSR.getQSpace("ang2");
    assertTuple((float) -Math.PI, (float) -Math.PI / 2, lAng2.getTuple("ang20"));
    assertTuple((float) Math.PI / 2, (float) Math.PI, lAng2.getTuple("ang23"));
  }

  @Test
  public void constraintKindsWithoutAnObjectAddNothingToThePlane()
  {
    TestModels.load("/sin_first_model.txt", "/trig_qspaces.txt", null);
    assertEquals(1, Globals.gModel.numberOfConstraints());
    // Exactly one plain Constraint header appears in the model's printed form.
    assertEquals(1, Globals.gModel.toString().split("Constraint" + Globals.NEWLINE).length - 1);
    assertEquals(3, Globals.gCore.completeEnvisionment(new State(), true, true, null).numStates());

    TestModels.load("/inv_after_div_model.txt", "/trig_qspaces.txt", null);
    assertEquals(1, Globals.gModel.numberOfConstraints());
    // The kept constraint got index 0, so the other kind used up no index.
    assertEquals(0, Globals.gModel.getConstraint(0).getIndex());
    assertEquals(1, Globals.gModel.toString().split("Division Constraint").length - 1);
    assertEquals(12, Globals.gCore.completeEnvisionment(new State(), true, true, null).numStates());
  }

  @Test
  public void aCycleIsFoundPastABranchThatLeadsBackIntoThePath()
  {
    // a = f(b), b = c + d, d = e + g, g = f(a); c and e are also worked out from b and d
    String lOut = TestModels.output(new Runnable()
    {
      public void run()
      {
        TestModels.load("/circular_model.txt", "/arith_qspaces.txt", null);
      }
    });
    // The trailing NEWLINE makes each match a whole constraint number.
    assertTrue(lOut.contains("CIRCULAR DEPENDENCY DETECTED IN CONSTRAINT: 0" + Globals.NEWLINE));
    assertTrue(lOut.contains("CIRCULAR DEPENDENCY DETECTED IN CONSTRAINT: 13" + Globals.NEWLINE));
  }

  @Test
  public void aSpaceWithRoomLeftWalksOnlyTheTuplesAdded()
  {
    // Room for three tuples but only two are added, so the last slot stays empty.
    FuzzyQSpace lFQS = new FuzzyQSpace("part", 3);
    lFQS.addFuzzyTuple(0, 1, 0, 0, "low");
    lFQS.addFuzzyTuple(1, 2, 0, 0, "high");
    FuzzyTuple lOther = new FuzzyTuple(5, 6, 0, 0, "other");
    assertNull(lFQS.getZero());
    // Moving past the last added tuple gives null instead of reaching the empty slot.
    assertNull(lFQS.next(lFQS.getTuple("high")));
    assertNull(lFQS.next("high"));
    // A tuple from outside the space has neither a next nor a previous tuple.
    assertNull(lFQS.next(lOther));
    assertNull(lFQS.prev("other"));
    assertNull(lFQS.prev(lOther));
    assertEquals(-99999, lFQS.getIndex(lOther));
    // Only the added labels are listed, with no entry for the empty slot.
    assertArrayEquals(new String[] {"low", "high"}, lFQS.tupleLabels());
    lFQS.clear();
    assertNull(lFQS.tuples()[0]);
  }

  @Test
  public void anEmptyQuantitySpaceFileIsReportedAndNothingRuns() throws Exception
  {
    // createTempFile leaves an empty file, so parsing the spaces finds nothing.
    java.io.File lEmpty = java.io.File.createTempFile("empty", ".txt");
    lEmpty.deleteOnExit();
    String lOut = TestModels.runCLI(new String[] {"-m", TestModels.path("/Data/model.txt"),
        "-qs", lEmpty.getPath(), "-c", "TotalEnvisionment"});
    assertTrue(lOut.contains("ERROR: Failed to parse quantity spaces"));
    // After the parse error no state generation is started.
    assertFalse(lOut.contains("StateGenerator"));
  }
}
