package WeldaNia.Entities;

import WeldaNia.DirectedGraph.DirectedGraphObject;
import WeldaNia.Utilities.Globals;
import WeldaNia.Utilities.WeldaNiaThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * <p>Title: QSim</p>
 * <p>Description: A qualitative state of the model: a tuple label for every derivative of every
 * variable, and the links to its successor and predecessor states</p>
 *
 */

public class State extends DirectedGraphObject
{
  /**
   * The constraint objects and the model's auxiliary tuples are shared and hold per-call fields,
   * so the consistency checks of all states run one at a time.
   */
  private static final Object CONSISTENCY_LOCK = new Object();

  /**
   * Equal for two states exactly when their non-auxiliary variables hold the same tuple labels.
   * Computed from the current values, since constraints change a state's variables.
   */
  public String getUniqueID()
  {
    String lUID = "";
    Object[] lLabels = sortedLabels();
    for (int i = 0; i < lLabels.length; i++)
    {
      Variable lVar = (Variable) mVariables.get(lLabels[i]);
      if (lVar.isAuxiliary()) continue;
      lUID += lVar.label() + "=";
      for (int lDer = 0; lDer < lVar.numDerivatives(); lDer++)
      {
        if (lDer > 0) lUID += ",";
        lUID += lVar.getTupleName(lDer);
      }
      lUID += ";";
    }
    return lUID;
  }

  public HashMap getVariables()
  {
    return mVariables;
  }

  public Variable getVariable(final String xiLabel)
  {
    return (Variable) mVariables.get(xiLabel);
  }

  public void setVariable(final Variable xiVar)
  {
    mVariables.put(xiVar.label(), xiVar);
  }

  /**
   * Copies the variables and the auxiliary ranges; the links are not copied.
   */
  public State copy()
  {
    State lState = new State(new HashMap(mVariables.size()));
    Iterator lIter = mVariables.values().iterator();
    while (lIter.hasNext())
    {
      lState.setVariable(((Variable) lIter.next()).copy());
    }
    lIter = mAuxRanges.keySet().iterator();
    while (lIter.hasNext())
    {
      String lLabel = (String) lIter.next();
      Range lRange = (Range) mAuxRanges.get(lLabel);
      lState.mAuxRanges.put(lLabel, new Range(lRange.min(), lRange.max()));
    }
    return lState;
  }

  /**
   * True when no variable to be printed holds "UnD"; the other variables may stay undefined.
   */
  public boolean isFullySpecified()
  {
    Iterator lIter = mVariables.values().iterator();
    while (lIter.hasNext())
    {
      Variable lVar = (Variable) lIter.next();
      if (!lVar.isAuxiliary() && lVar.isToBePrintedOut() && !lVar.fullySpecified()) return false;
    }
    return true;
  }

  /**
   * Returns a copy with derivative xiDers[i] of variable xiVars[i] set to xiTuple[i], or null when
   * the tuple does not fit: a derivative already holds another label, or the range of an
   * auxiliary variable ("label:min:max") does not overlap the range it was given before.
   */
  public State copyAndSetTuple(final Object[] xiVars, final int[] xiDers, final String[] xiTuple)
  {
    State lState = copy();
    for (int i = 0; i < xiVars.length; i++)
    {
      Variable lVar = lState.getVariable((String) xiVars[i]);
      if (lVar.isAuxiliary())
      {
        String[] lParts = xiTuple[i].split(":");
        Range lRange = new Range(Float.parseFloat(lParts[1]), Float.parseFloat(lParts[2]));
        Range lOld = (Range) lState.mAuxRanges.get(lVar.label());
        if (lOld != null)
        {
          lRange = new Range(Math.max(lOld.min(), lRange.min()), Math.min(lOld.max(), lRange.max()));
          if (lRange.min() > lRange.max()) return null;
        }
        lState.mAuxRanges.put(lVar.label(), lRange);
      }
      else
      {
        String lCurrent = lVar.getTupleName(xiDers[i]);
        if (!lCurrent.equals("UnD") && !lCurrent.equals(xiTuple[i])) return null;
        lVar.setTupleName(xiDers[i], xiTuple[i]);
      }
    }
    return lState;
  }

  /**
   * The states the model can move to next: every combination of the values each variable can
   * take next that the constraints accept, once per UID, leaving out this state itself. Runs
   * inside WeldaNiaThreads, so it starts none itself.
   */
  public ArrayList genSuccessorStates()
  {
    Object[] lLabels = sortedLabels();
    ArrayList[] lNextValues = new ArrayList[lLabels.length];
    for (int i = 0; i < lLabels.length; i++)
    {
      lNextValues[i] = ((Variable) mVariables.get(lLabels[i])).propagate(false);
    }
    return consistentCombinations(lNextValues);
  }

  /**
   * The same states as genSuccessorStates, each variable's next values worked out on a thread of
   * its own.
   */
  public ArrayList genSuccessorStatesMT()
  {
    Object[] lLabels = sortedLabels();
    final ArrayList[] lNextValues = new ArrayList[lLabels.length];
    for (int i = 0; i < lLabels.length; i++)
    {
      final int lIdx = i;
      final Variable lVar = (Variable) mVariables.get(lLabels[i]);
      WeldaNiaThread.waitUntilThreadBecomesAvailable();
      new WeldaNiaThread(new Runnable()
      {
        public void run()
        {
          lNextValues[lIdx] = lVar.propagate(false);
        }
      }).start();
    }
    WeldaNiaThread.waitForThreadsToFinish();
    return consistentCombinations(lNextValues);
  }

  private ArrayList consistentCombinations(final ArrayList[] xiNextValues)
  {
    ArrayList lStates = new ArrayList();
    HashMap lTried = new HashMap();
    lTried.put(getUniqueID(), this);
    for (int i = 0; i < xiNextValues.length; i++)
    {
      if (xiNextValues[i] == null || xiNextValues[i].size() == 0) return lStates;
    }
    int[] lIdx = new int[xiNextValues.length];
    int lVar = 0;
    while (lVar < lIdx.length)
    {
      // the values returned may be this state's own variables, so copy them
      State lState = new State(new HashMap(lIdx.length));
      for (int i = 0; i < lIdx.length; i++)
      {
        lState.setVariable(((Variable) xiNextValues[i].get(lIdx[i])).copy());
      }
      String lUID = lState.getUniqueID();
      if (lTried.get(lUID) == null)
      {
        lTried.put(lUID, lState);
        boolean lConsistent;
        synchronized (CONSISTENCY_LOCK)
        {
          lConsistent = Globals.gModel.isConsistent(lState);
        }
        if (lConsistent) lStates.add(lState);
      }
      // move on to the next combination
      for (lVar = 0; lVar < lIdx.length && ++lIdx[lVar] == xiNextValues[lVar].size(); lVar++)
      {
        lIdx[lVar] = 0;
      }
    }
    return lStates;
  }

  public HashMap getSuccessorStates()
  {
    return mSuccessorStates;
  }

  public void addSuccessorState(final State xiState)
  {
    synchronized (mSema4)
    {
      mSuccessorStates.put(xiState.getUniqueID(), xiState);
    }
  }

  public void addPredecessorState(final State xiState)
  {
    synchronized (mSema4)
    {
      mPredecessorStates.put(xiState.getUniqueID(), xiState);
    }
  }

  // true when every variable is steady
  public boolean isSteady()
  {
    Iterator lIter = mVariables.values().iterator();
    while (lIter.hasNext())
    {
      if (!((Variable) lIter.next()).isSteady()) return false;
    }
    return true;
  }

  // prints every variable with its values taken from xiTuples
  public void display(final HashMap xiTuples)
  {
    Object[] lLabels = sortedLabels();
    for (int i = 0; i < lLabels.length; i++)
    {
      System.out.print(((Variable) mVariables.get(lLabels[i])).toStringAuxValues(xiTuples));
    }
  }

  public void printToScreen()
  {
    System.out.print(toString());
  }

  public void clear()
  {
    Iterator lIter = mVariables.values().iterator();
    while (lIter.hasNext())
    {
      ((Variable) lIter.next()).clear();
    }
    mVariables.clear();
    mSuccessorStates.clear();
    mPredecessorStates.clear();
    mAuxRanges.clear();
  }

  public String toString()
  {
    String lOut = "State: " + getUniqueID() + Globals.NEWLINE;
    Object[] lLabels = sortedLabels();
    for (int i = 0; i < lLabels.length; i++)
    {
      lOut += "  " + ((Variable) mVariables.get(lLabels[i])).toStringTupleLabelsOnly() + Globals.NEWLINE;
    }
    synchronized (mSema4)
    {
      lOut += "  Successors: " + mSuccessorStates.size() + Globals.NEWLINE;
      Iterator lIter = mSuccessorStates.keySet().iterator();
      while (lIter.hasNext())
      {
        lOut += "    " + lIter.next() + Globals.NEWLINE;
      }
    }
    return lOut + Globals.NEWLINE;
  }

  private Object[] sortedLabels()
  {
    Object[] lLabels = mVariables.keySet().toArray();
    Arrays.sort(lLabels);
    return lLabels;
  }

  /**
   * Holds a copy of every model variable: auxiliary ones over their widest range, the others
   * undefined.
   */
  public State()
  {
    this(new HashMap());
    Variable[] lVars = Globals.gModel.Variables();
    for (int i = 0; i < lVars.length; i++)
    {
      if (lVars[i].isAuxiliary()) lVars[i].setAuxRange();
      else lVars[i].setUndefined();
      setVariable(lVars[i]);
    }
  }

  private State(final HashMap xiVariables)
  {
    mVariables = xiVariables;
    mSuccessorStates = new HashMap();
    mPredecessorStates = new HashMap();
    mAuxRanges = new HashMap();
    mSema4 = new Object();
  }

  // private data members
  private HashMap mVariables;         // variable label / variable
  private HashMap mSuccessorStates;   // UID / state
  private HashMap mPredecessorStates; // UID / state
  private HashMap mAuxRanges;         // auxiliary variable label / range given by the constraints
  private Object mSema4;
}
