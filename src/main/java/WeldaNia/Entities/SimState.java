package WeldaNia.Entities;

import WeldaNia.Utilities.Globals;

import java.util.HashMap;

/**
 *
 * <p>Title: QSim</p>
 * <p>Description: A simulation state</p>
 *
 */

public class SimState
{
  public boolean outer() {return mOuterRange;}
  public HashMap getTuples() {return mTuples;}
  public State getInitialState() {return mInitialState;}
  public void setOuter() {mOuterRange = true;}


  /**
   * Read under mSema4 so a change made by another simulation thread is seen here.
   */
  public boolean auxTuplesHaveChanged()
  {
    synchronized (mSema4)
    {
      return mAuxTuplesChanged;
    }
  }

  public void setAuxTuplesChanged(boolean xiFlag)
  {
    synchronized (mSema4)
    {
      mAuxTuplesChanged = xiFlag;
    }
  }

  /**
   * Keys the tuple by its own label and replaces any entry with that label, unlike setTuple, which
   * never overwrites.
   */
  public void addTuple(final FuzzyTuple xiFT)
  {
    mTuples.put(xiFT.label(), xiFT);
  }

  /**
   * Stores directly only if no tuple exists under xiName, returning 0; otherwise the model's
   * setAuxTuple decides and its result is returned.
   */
  public int setTuple(final String xiName, final FuzzyTuple xiFT,
                       final boolean xiMinimise)
  {
    if (mTuples.get(xiName) == null)
    {
      mTuples.put(xiName, xiFT);
      return 0;
    }
    else
    {
      return Globals.gModel.setAuxTuple(this, xiName, xiFT, xiMinimise);
    }
  }
  public FuzzyTuple getTuple(final String xiFTLabel)
  {
    return (FuzzyTuple) mTuples.get(xiFTLabel);
  }
  /**
   * The map is cloned but the FuzzyTuple values are shared with this state. The outer-range flag
   * is carried over; the aux-changed flag starts false.
   */
  public SimState copy()
  {
    SimState lNewSimState = new SimState(mInitialState.copy(),
                                         (HashMap) mTuples.clone());
    lNewSimState.mOuterRange = mOuterRange;
    return lNewSimState;
  }
  /**
   * After this, any method other than outer and the aux flag calls throws; the cleared map is the
   * same one getTuples handed out.
   */
  public void cleanup()
  {
    mInitialState = null;
    mTuples.clear();
    mTuples = null;
  }
  public void display()
  {
    mInitialState.display(mTuples);
  }
  public SimState(final State xiInitialState,
                  final HashMap xiTuples)
  {
    mTuples = xiTuples;
    mInitialState = xiInitialState;
    mOuterRange = false;
    mSema4 = new Object();
  }

  // private data members
  private HashMap mTuples; // tuple label / fuzzy tuple
  private State mInitialState;
  private boolean mOuterRange;
  // Note: auxiliary tuples can be added during the simulation trace,
  // so we need to ensure that no two changes take place at once.
  // This flag indicates that one or more AUX FT.s have been added
  private boolean mAuxTuplesChanged;
  // This is used as a semaphore
  private Object mSema4;
}
