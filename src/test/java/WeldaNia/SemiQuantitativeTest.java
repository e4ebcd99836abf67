/*
 * Runs the semi-quantitative simulation of the bundled tank through Core.doAction and checks the
 * interval rows written to SemiQResults.csv. simulate builds a fresh Core, parses the model,
 * spaces and an initial state, sets gUseMT, runs SimulateSemiQ with a colon-separated options
 * string and splits the CSV into rows with the header at index 0. value then reads a cell by
 * column name, so tests do not depend on column order. restore puts gUseMT back after each test.
 */
package WeldaNia;

import static org.junit.Assert.*;

import WeldaNia.Utilities.Globals;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class SemiQuantitativeTest
{
  @After
  public void restore()
  {
    Globals.gUseMT = true;
  }

  // runs the bundled tank and returns the rows of SemiQResults.csv, the header first
  private String[][] simulate(String xiOptions, boolean xiMT) throws Exception
  {
    return simulate("/Data/istate_semiq.txt", xiOptions, xiMT);
  }

  private String[][] simulate(String xiIState, String xiOptions, boolean xiMT) throws Exception
  {
    // A new Core keeps nothing from an earlier run.
    Globals.gCore = new WeldaNia.Utilities.Core();
    String lData = TestModels.class.getResource("/Data/").getPath();
    Globals.gCore.parseInputs(lData + "model.txt", lData + "qspaces.txt", TestModels.path(xiIState));
    Globals.gUseMT = xiMT;
    assertTrue(Globals.gCore.doAction("SimulateSemiQ", true, xiOptions, 0, null));
    String[] lLines = TestModels.read("SemiQResults.csv").split("\n");
    // The file's first line is skipped; the next, the header, lands at index 0.
    String[][] lRows = new String[lLines.length - 1][];
    for (int i = 1; i < lLines.length; i++)
      lRows[i - 1] = lLines[i].split(", ");
    return lRows;
  }

  private float value(String[][] xiRows, int xiRow, String xiColumn)
  {
    List lHeader = Arrays.asList(xiRows[0]);
    // An unknown column gives index -1, which throws, so a missing column fails the test.
    return Float.parseFloat(xiRows[xiRow][lHeader.indexOf(xiColumn)]);
  }

  @Test
  public void basicIntervalSimulationStartsFromTheInitialValuesAndIntegrates() throws Exception
  {
    String[][] lRows = simulate("0:0.1:1:1", true);
    // Row 1 holds the initial values: L lies in [0.2, 0.3].
    assertEquals(0.2f, value(lRows, 1, "L:0:a"), 1E-4);
    assertEquals(0.3f, value(lRows, 1, "L:0:b"), 1E-4);
    assertEquals(0.05f, value(lRows, 1, "L:0:alpha"), 1E-4);
    assertEquals(0.05f, value(lRows, 1, "L:0:beta"), 1E-4);
    // dL/dt = Fin - f(L) = [1, 1.5] - [0.1, 0.15], so L(0.1) = [0.2 + 0.085, 0.3 + 0.14]
    assertEquals(0.285f, value(lRows, 2, "L:0:a"), 1E-4);
    assertEquals(0.44f, value(lRows, 2, "L:0:b"), 1E-4);
    // Fout is half of L: 0.285 × 0.5 = 0.1425 and 0.44 × 0.5 = 0.22, as [0.1, 0.15] was for [0.2,
    // 0.3].
    assertEquals(0.1425f, value(lRows, 2, "Fout:0:a"), 1E-4);
    assertEquals(0.22f, value(lRows, 2, "Fout:0:b"), 1E-4);
  }

  @Test
  public void everyModeGivesFiniteValuesAfterTheStart() throws Exception
  {
    String[] lOptions = {"1:0.1:0.5:1", "2:0.1:0.5:2", "3:0.1:0.5:2", "3:0.1:0.5:1", "4:0.1:0.5:3", "4:0.1:0.5:1", "5:0.1:0.5:3"};
    for (int o = 0; o < lOptions.length; o++)
    {
      // Even indexes run threaded and odd ones single-threaded, so both paths are covered.
      String[][] lRows = simulate(lOptions[o], o % 2 == 0);
      assertEquals(lOptions[o], 6, lRows.length);
      // Checking starts at row 2, after the initial values, and skips column 0.
      for (int lRow = 2; lRow < lRows.length; lRow++)
        for (int lCol = 1; lCol < lRows[lRow].length; lCol++)
          assertTrue(lOptions[o] + " row " + lRow, Math.abs(Float.parseFloat(lRows[lRow][lCol])) < 1E18f);
    }
  }

  @Test
  public void theStatesAfterAnInconsistentSplitAreStillSimulated() throws Exception
  {
    // every value given: some extreme points of the split are inconsistent, the upper one is not
    String[][] lRows = simulate("/tank_semiq_given.txt", "1:0.1:0.3:1", false);
    assertEquals(0.4925f, value(lRows, 2, "L:0:b"), 1E-4);
  }

  @Test
  public void noSemiQuantitativeRunWithoutAnInitialState()
  {
    TestModels.loadTank(null);
    // Without an initial state the run is refused.
    assertFalse(Globals.gCore.doAction("SimulateSemiQ", true, "0:0.1:1:1", 0, null));
  }

  @Test
  public void extremePointsGiveTheSameResultsWithAndWithoutThreads() throws Exception
  {
    String[][] lMT = simulate("1:0.1:1:1", true);
    // deepEquals compares the two row arrays cell by cell.
    assertTrue(Arrays.deepEquals(lMT, simulate("1:0.1:1:1", false)));
    // the extreme points of L(0) are 0.15 and 0.35
    assertEquals(0.15f, value(lMT, 1, "L:0:a"), 1E-4);
    assertEquals(0.35f, value(lMT, 1, "L:0:b"), 1E-4);
  }
}
