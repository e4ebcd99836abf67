package WeldaNia.ExecutionUnits;

import WeldaNia.Entities.NewConstraint;
import WeldaNia.Entities.State;
import WeldaNia.Entities.Tuples;
import WeldaNia.Utilities.Globals;
import WeldaNia.Utilities.WeldaNiaThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class TupleFilter
{

  // Valid tuples per constraint index.
  private Tuples mTuples = new Tuples();

  // Maximum number of passes over the constraints while the auxiliary variable ranges keep changing.
  private static final int MAX_ITERS = 100;

  // returns a tuple of all the valid next non-deterministic assignments.
  public Tuples getValidNextTuples(State xiState)
  {
    int lNumConstraints = Globals.gModel.numberOfConstraints();
    // Now I split the constraints into a number of ArrayList objects, each to be passed to a separate thread.
    int lNumThreads, lNumConstraintsPerArrayList;
    if(!Globals.gUseMT)
    {
      // Only 1 thread, putting all constraints into it.
      lNumThreads = 1;
      lNumConstraintsPerArrayList = lNumConstraints;
    }
    else
    {
      if(lNumConstraints < Globals.MAX_THREADS)
      {
        // Only as many different constraints as required.
        lNumThreads = lNumConstraints;
        lNumConstraintsPerArrayList = 1;
      }
      else
      {
        lNumThreads = Globals.MAX_THREADS;
        lNumConstraintsPerArrayList = ((int)((float)lNumConstraints/Globals.MAX_THREADS)) + 1;
      }
    }
    // lNumConstraintsPerArrayList only sizes the lists. For example, 10 constraints with
    // MAX_THREADS of 4 give capacity 3, and round-robin assigns indexes {0,4,8}, {1,5,9}, {2,6}
    // and {3,7}.
    ArrayList[] lThreadArrayLists = new ArrayList[lNumThreads];
    for(int i=0; i<lNumThreads; i++)
      lThreadArrayLists[i] = new ArrayList(lNumConstraintsPerArrayList);

    // Split the constraint indexes into ArrayLists.
    for(int i=0; i<lNumConstraints; i++)
      lThreadArrayLists[i%lNumThreads].add(new Integer(i));

    if(Globals.debug)
    {
      System.out.println("Number of threads: " + lNumThreads);
    }

    // Now spawn the threads and wait for them to finish.
    System.out.println("TupleFilter::getValidNextTuples - spawning threads");
    System.out.flush();
    long lTimeTaken = 0;

    // Auxiliary variables.
    boolean lAuxChanged = true;
    int lIters = 0;
    Globals.gModel.setAuxRanges();
    HashMap lHT = Globals.gModel.getAuxVars();
    boolean lAuxVars = (lHT != null && lHT.size() != 0);

    long lStartTemp = System.currentTimeMillis();

    // The post-increment test allows up to MAX_ITERS+1 passes (lIters 0 through 100). Without
    // auxiliary variables exactly one pass runs.
    while(lAuxChanged && lIters++ <= MAX_ITERS)
    {
      Globals.gModel.resetAuxChanges();
      // Workers are rebuilt every pass, so each pass starts from a fresh copy of xiState.
      WeldaNiaThread[] lTupleFilterThreads = new WeldaNiaThread[lNumThreads];
      for(int i=0; i<lNumThreads; i++)
        lTupleFilterThreads[i] = new WeldaNiaThread(new DoConstraints(lThreadArrayLists[i], xiState));

      long lStartTime = System.currentTimeMillis();
      for(int i=0; i<lNumThreads; i++)
      {
        lTupleFilterThreads[i].start();
      }

      WeldaNiaThread.waitForThreadsToFinish();
      lTimeTaken += (System.currentTimeMillis() - lStartTime);

      // Now I need to iterate again if there are changes to the auxiliary variables.
      // The number of passes is bounded by MAX_ITERS to avoid infinite loops.
      if(lAuxVars)
        lAuxChanged = Globals.gModel.auxChanged();
      else
        lAuxChanged = false;
    }
    System.out.println("TFTEMP::Time Taken = " + ((System.currentTimeMillis()-lStartTemp)/1000.0f) + "s");

    System.out.println("TupleFilter::Time Taken = " + (lTimeTaken/1000.0) + "s\n");
    System.out.flush();
    if(Globals.debug)
    {
      System.out.println(mTuples);
    }

    return mTuples;
  }


  // Computes, for each constraint in its list, all tuples that are possible in the given state and
  // stores them in mTuples under the constraint's index.
  private class DoConstraints implements Runnable
  {
    private ArrayList mAllConstraints;
    // Indexes of the constraints handled by this thread.
    private int[] mConstraintIdxs;
    private State mState;

    /**
     * Each constraint index sits in exactly one thread's list, so threads never write the same
     * mTuples entry.
     */
    public DoConstraints(ArrayList xiConstraints, State xiState)
    {
      mConstraintIdxs = new int[xiConstraints.size()];
      int i=0;
      Iterator lIter = xiConstraints.iterator();
      while(lIter.hasNext())
      {
        mConstraintIdxs[i] = ((Integer)lIter.next()).intValue();
        ++i;
      }

      // Each thread gets its own copy of a State.
      mState = xiState.copy();

      // Each thread gets its own copy of the constraint list.
      mAllConstraints = new ArrayList(Globals.gModel.getConstraints());
    }

    public void run()
    {
      int lNumTuplesInThread = 0;

      for(int i=0; i<mConstraintIdxs.length; i++)
      {
        int lIdx = mConstraintIdxs[i];
        // The copied list still holds the same NewConstraint objects, since the ArrayList copy
        // constructor copies only references.
        NewConstraint lConstraint = (NewConstraint)mAllConstraints.get(lIdx);

        // Each thread sets the tuples of different constraints.
        ArrayList lTuples = lConstraint.getNextValues(mState);
        mTuples.setTuples(lIdx, lTuples);
        lNumTuplesInThread += lTuples.size();
      }

      if(Globals.debug)
        System.out.println("Number of tuples in thread: " + lNumTuplesInThread);
    }
  }
}
