/*
 * Holds one list of tuples per constraint of the global model, indexed by constraint number, and
 * renders them as text. Each tuple is a String array; toString prints its first two entries,
 * adding the third entry or entries two to five when the array has length 3 or 6.
 */
package WeldaNia.Entities;

import WeldaNia.Utilities.Globals;

import java.util.ArrayList;
import java.util.Iterator;

/**
 *
 * <p>Title: QSim</p>
 * <p>Description: Tuple lists, one per constraint</p>
 *
 */

public class Tuples
{
  public void setTuples(int xiConstraintIdx, ArrayList xiTuple)
  {
    mTuples[xiConstraintIdx] = xiTuple;
  }

  public ArrayList getTuples(int xiConstraintIdx)
  {
    return mTuples[xiConstraintIdx];
  }

  /**
   * Sized from the global model when the object is created, so that model must already be set;
   * every slot starts null until setTuples fills it.
   */
  private ArrayList[] mTuples = new ArrayList[Globals.gModel.numberOfConstraints()];

  public String toString()
  {
    String lOut = "";

    ArrayList lConstraintTuples;
    Iterator lTuples;
    for ( int lConstraint=0; lConstraint < Globals.gModel.numberOfConstraints(); lConstraint++)
    {
      lOut += "Constraint: " + lConstraint + Globals.NEWLINE;

      // Every constraint's list must be set before toString, since each slot is iterated without a
      // null check.
      lConstraintTuples = mTuples[lConstraint];
      lTuples = lConstraintTuples.iterator();

      while ( lTuples.hasNext() )
      {
          String[] lTs = (String[])lTuples.next();
          lOut += " {" + lTs[0] + ", " + lTs[1];
          if (lTs.length == 3)
            lOut += ", " + lTs[2] + "}\t";
          else if (lTs.length == 6)
            lOut += ", " + lTs[2] + ", " + lTs[3] + ", " + lTs[4] + ", " + lTs[5] + "}\t";
          else
            lOut += "}\t";
      }

      lOut += Globals.NEWLINE;
    }
    return lOut;
  }



}
