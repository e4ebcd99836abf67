/*
 * Expands an initial state into states built by applying one allowed tuple per constraint, in
 * constraint order, and collects the fully specified results in a StateRepository. In each round,
 * GenStatesThread workers, one per sub-container, cross every tuple of the current constraint with
 * every input state through copyAndSetTuple. The resulting states are regrouped into at most
 * Globals.MAX_THREADS sub-containers, or one without multithreading, to feed the next round.
 * genStatesNew has all workers append to one synchronized list, while genStatesNewNoSharedMemory
 * gives each worker its own output list and skips constraints with no variable to be printed.
 */
package WeldaNia.ExecutionUnits;

import WeldaNia.Entities.NewConstraint;
import WeldaNia.Entities.State;
import WeldaNia.Entities.StateRepository;
import WeldaNia.Entities.Tuples;
import WeldaNia.Utilities.Globals;
import WeldaNia.Utilities.WeldaNiaThread;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class StateGenerator
{
  /**
   * Evaluated when the object is built, so Globals.gModel must already be set by then or
   * construction throws NullPointerException.
   */
  private boolean mAuxVarsExist = Globals.gModel.getAuxVars() != null;

  private Tuples mTuples;
  private StateRepository mSR;
  private int mCount;

  /**
   * The returned repository holds only states that report isFullySpecified after the last
   * constraint; with zero constraints the output list stays empty and so does the repository,
   * since the initial state is never copied into it.
   */
  public StateRepository genStatesNew(Tuples xiTuples, State xiIState, Frame xiParent)
  {
    StateRepository lSR = new StateRepository();

    int lNumConstraints = Globals.gModel.numberOfConstraints();
    System.out.println("\nStateGenerator::genStates - starting");
    System.out.flush();
    long lTimeTaken = 0;

    // All threads populate the shared output list, which is then split into sub-containers for the
    // next constraint. To begin with there is a single sub-container holding the initial state.
    List[] lStatesArrays = new ArrayList[1];
    lStatesArrays[0] = new ArrayList();
    lStatesArrays[0].add(xiIState);
    // Wrapped with synchronizedList because every worker of a round appends to this single list
    // concurrently.
    List lOutputArray = Collections.synchronizedList(new ArrayList());

    int lNumSubContainers = 1;

    for(int i=0; i<lNumConstraints; i++)
    {
      NewConstraint lC = Globals.gModel.getConstraint(i);
      Object[] lVars = lC.getVarsArray();
        int[] lDers = lC.getVarDers();

      // Tuples are looked up by constraint position, so xiTuples must hold an entry for every
      // index below numberOfConstraints.
      Object[] lTuplesInConstraint = xiTuples.getTuples(i).toArray();

      if(Globals.debug)
        System.out.println("\nNum tuples in constraint: " + lTuplesInConstraint.length);

      // One worker per sub-container; in the first round that is one worker over the single
      // initial state.
      WeldaNiaThread[] lGenStatesThreads = new WeldaNiaThread[lNumSubContainers];
      for(int j=0; j<lNumSubContainers; j++)
        lGenStatesThreads[j] = new WeldaNiaThread(new GenStatesThread(lTuplesInConstraint, lVars, lStatesArrays[j], lOutputArray, lDers));

      long lStartTime = System.currentTimeMillis();
      for(int j=0; j<lStatesArrays.length; j++)
      {
        WeldaNiaThread.waitUntilThreadBecomesAvailable();
        lGenStatesThreads[j].start();
      }

      // Output is read only after this returns, because workers keep appending until they finish.
      WeldaNiaThread.waitForThreadsToFinish();
      lTimeTaken += (System.currentTimeMillis() - lStartTime);

      // Now populate the sub-containers.
      if(i<lNumConstraints-1)
      {
        int lNumStatesInContainers = lOutputArray.size();
        // The count becomes the smaller of the state count and MAX_THREADS, or 1 without
        // multithreading; for example 3 states with MAX_THREADS of 8 give 3 sub-containers of one
        // state each.
        if(!Globals.gUseMT)
          lNumSubContainers = 1;
        else if(lNumStatesInContainers < Globals.MAX_THREADS)
          lNumSubContainers = lNumStatesInContainers;
        else
          lNumSubContainers = Globals.MAX_THREADS;
        lStatesArrays = new ArrayList[lNumSubContainers];
        for(int j=0; j<lNumSubContainers; j++)
          lStatesArrays[j] = new ArrayList((lNumStatesInContainers/lNumSubContainers) + 1);

        float lFrom = 0;
        // Contiguous ranges are cut with float bounds truncated to int. Example: 10 states over 4
        // sub-containers give a step of 2.5 and ranges [0,2), [2,5), [5,7), [7,10), so each state
        // lands in exactly one sub-container.
        float lNumStatesPerContainer = (float)lNumStatesInContainers/lStatesArrays.length;
        float lTo = lNumStatesPerContainer;
        for(int j=0; j<lNumSubContainers; j++)
        {
          // subList is a view into lOutputArray, so it is copied into its own ArrayList before
          // that list is replaced below.
          lStatesArrays[j] = new ArrayList(lOutputArray.subList((int)lFrom, (int)lTo));
          lFrom = lTo;
          lTo += lNumStatesPerContainer;
          // Clamps accumulated float error so the last bound does not pass the list size.
          if(lTo > lNumStatesInContainers)
            lTo = lNumStatesInContainers;
        }

        // A fresh list for the next round; the sub-containers already hold their own copies of the
        // states.
        lOutputArray = Collections.synchronizedList(new ArrayList());
      }
    }

    System.out.println("StateGenerator::Time Taken = " + (lTimeTaken/1000.0) + "s");

    Iterator it = lOutputArray.iterator();
    while(it.hasNext())
    {
      State lS = (State)it.next();
      if(lS.isFullySpecified())
        lSR.addStateNoChecking(lS);
    }
    // Clearing drops the lists' references to states; the repository keeps the ones it took.
    for(int j=0; j<lStatesArrays.length; j++)
      lStatesArrays[j].clear();
    lOutputArray.clear();

    System.out.println("Number of states generated: " + lSR.numStates());
    System.out.flush();
    System.gc();
    return lSR;
  }




  public StateRepository genStatesNewNoSharedMemory(Tuples xiTuples, State xiIState, Frame xiParent)
  {
    System.out.println("\nStateGenerator::genStates - starting");
    System.out.flush();
    long lTimeTaken = 0;
    StateRepository lSR = new StateRepository();
    int lNumConstraints = Globals.gModel.numberOfConstraints();
    // To begin with there is a single input sub-container holding the initial state.
    List[] lStatesArrays = new ArrayList[1];
    lStatesArrays[0] = new ArrayList();
    lStatesArrays[0].add(xiIState);
    // One output sub-container per input sub-container.
    List[] lOutputArrays = new ArrayList[1];
    lOutputArrays[0] = new ArrayList();

    int lNumSubContainers = 1;
    // True while the states of the last processed constraint wait in the input sub-containers.
    boolean lMoved = false;
    for(int i=0; i<lNumConstraints; i++)
    {
      NewConstraint lC = Globals.gModel.getConstraint(i);
      Object[] lVars = lC.getVarsArray();
        int[] lDers = lC.getVarDers();

      Object[] lTuplesInConstraint = xiTuples.getTuples(i).toArray();

      // Only constraints involving a variable to be printed are propagated.
      boolean lFoundVarToPrint = false;
      // A constraint with none of its variables marked for printing is skipped entirely; its
      // states are neither expanded nor moved.
      for(int x=0; x<lVars.length; x++)
      {
        String lVar = (String)lVars[x];
        if(Globals.gModel.isVarToBePrinted(lVar))
          lFoundVarToPrint = true;
      }
      if(lFoundVarToPrint)
      {
        if(Globals.debug)
          System.out.println("\nNum tuples in constraint: " + lTuplesInConstraint.length);

        // Each thread gets its own input sub-container and its own output sub-container.
        WeldaNiaThread[] lThreads = new WeldaNiaThread[lStatesArrays.length];
        // Output list j belongs only to worker j, so no synchronization is needed; this relies on
        // both arrays having the same length, which the regrouping keeps by recreating both with
        // lNumSubContainers entries.
        for(int j=0; j<lStatesArrays.length; j++)
          lThreads[j] = new WeldaNiaThread(new GenStatesThread(lTuplesInConstraint,
                                                              lVars, lStatesArrays[j],
                                                              lOutputArrays[j], lDers));

        // When this constraint is processed, lOutputArrays contains all newly generated states.
        long lStart = System.currentTimeMillis();
        for(int j=0; j<lStatesArrays.length; j++)
        {
          WeldaNiaThread.waitUntilThreadBecomesAvailable();
          lThreads[j].start();
        }
        WeldaNiaThread.waitForThreadsToFinish();
        lTimeTaken += (System.currentTimeMillis() - lStart);

        // Now populate the sub-containers.
        lMoved = i<lNumConstraints-1;
        if(lMoved)
        {
          // States are counted across all workers' output lists, since each worker wrote to its
          // own.
          int lNumStatesInContainers = 0;
          for(int j=0; j<lStatesArrays.length; j++)
            lNumStatesInContainers += lOutputArrays[j].size();
          if(!Globals.gUseMT)
            lNumSubContainers = 1;
          else if(lNumStatesInContainers < Globals.MAX_THREADS)
            lNumSubContainers = lNumStatesInContainers;
          else
            lNumSubContainers = Globals.MAX_THREADS;
          lStatesArrays = new ArrayList[lNumSubContainers];
          for(int j=0; j<lStatesArrays.length; j++)
          {
            lStatesArrays[j] = new ArrayList((lNumStatesInContainers/lNumSubContainers) + 1);
          }

          int lIdx = 0;
          for(int j=0; j<lOutputArrays.length; j++)
          {
            if(Globals.debug)
              System.out.println("Num states in old output sub-container " + j + ": " + lOutputArrays[j].size());
            Iterator lIter = lOutputArrays[j].iterator();
            while(lIter.hasNext())
            {
              State lState = (State)lIter.next();
              // Round-robin distribution: 5 states over 2 sub-containers put states 0, 2, 4 in the
              // first and 1, 3 in the second.
              lStatesArrays[(lIdx++)%lNumSubContainers].add(lState);
            }
            // Emptied as soon as its states are redistributed, so the old output lists keep no
            // references.
            lOutputArrays[j].clear();
          }
          lOutputArrays = new ArrayList[lNumSubContainers];
          for(int j=0; j<lNumSubContainers; j++)
            lOutputArrays[j] = new ArrayList();
          if(Globals.debug)
            System.out.println("Number of sub-containers for next iteration: " + lNumSubContainers);
        }
      }
    }

    System.out.println("StateGenerator::Time Taken = " + (lTimeTaken/1000.0) + "s");

    // If constraints after the last move were skipped, the final states sit in the input
    // sub-containers, not the outputs; if no constraint was processed at all, the output list is
    // empty and the repository ends empty.
    if(lMoved)
      lOutputArrays = lStatesArrays;
    for (int j = 0; j < lOutputArrays.length; j++)
    {
      Iterator it = lOutputArrays[j].iterator();
      while (it.hasNext())
      {
        State lS = (State) it.next();
        // Removing each state as it is read empties the lists while the repository fills.
        it.remove();
        if (lS.isFullySpecified())
          lSR.addStateNoChecking(lS);
      }
    }
    System.out.println("Number of states generated: " + lSR.numStates());
    System.out.flush();
    System.gc();
    return lSR;
  }


  /**
   * Worker for one round: crosses every tuple of a constraint with every state in its input list
   * and appends each non-null copyAndSetTuple result to the output list it was given, which may be
   * shared with other workers.
   */
  private class GenStatesThread implements Runnable
  {
    private Object[] mTuplesInConstraint;
    private Object[] mVars;
    private List mInputStates;
    private List mOutputStates;
    private int[] mDers;


    public GenStatesThread(Object[] xiTuplesInConstraint, Object[] xiVars, List xiStates, List xiNewStatesAll, int[] xiDers)
    {
      if(Globals.debug)
        System.out.println("Num states in subcontainer: " + xiStates.size());
      // For efficiency, we copy the required data into this class.
      mTuplesInConstraint = new Object[xiTuplesInConstraint.length];
      for(int i=0; i<mTuplesInConstraint.length; i++)
      {
        String[] lTuple = (String[])xiTuplesInConstraint[i];
        String[] lLocalTuple = new String[lTuple.length];
        mTuplesInConstraint[i] = lLocalTuple;
        for(int j=0; j<lTuple.length; j++)
        {
          lLocalTuple[j] = new String(lTuple[j]);
        }
      }
      mVars = new Object[xiVars.length];
      for(int i=0; i<mVars.length; i++)
        mVars[i] = new String((String)xiVars[i]);
      // The state lists are kept by reference, not copied: the worker drains the caller's input
      // list and writes straight into the caller's output list.
      mInputStates = xiStates;
      mOutputStates = xiNewStatesAll;
      mDers = new int[xiDers.length];
      for(int i=0; i<mDers.length; i++)
        mDers[i] = xiDers[i];
    }

    public void run()
    {
      // Loop order is tuple-major, so output is grouped by tuple, then by input state order. With
      // zero tuples nothing runs: no states come out and the input list is left untouched.
      for(int tupleIdx=0; tupleIdx<mTuplesInConstraint.length; tupleIdx++)
      {
        String[] lTuple = (String[])mTuplesInConstraint[tupleIdx];
        Iterator lStatesIterator = mInputStates.iterator();
        while(lStatesIterator.hasNext())
        {
          State lState = (State)lStatesIterator.next();
          // A null return yields no new state and is dropped.
          State lNewState = lState.copyAndSetTuple(mVars, mDers, lTuple);
          if(lNewState != null)
            mOutputStates.add(lNewState);
          // To save memory, we only remove states from the current sub-container if we are going to process the
          // last tuple. Otherwise, we still have some computation to perform with these input states.
          if(tupleIdx == mTuplesInConstraint.length-1)
          {
            lStatesIterator.remove();
          }
        }
      }
    }
  }
}
