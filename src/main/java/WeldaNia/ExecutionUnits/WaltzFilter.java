package WeldaNia.ExecutionUnits;

import WeldaNia.Entities.NewConstraint;
import WeldaNia.Entities.Tuples;
import WeldaNia.Utilities.Globals;
import WeldaNia.Utilities.WeldaNiaThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Pairs constraints that share a variable with the same derivative and compares their tuple values
 * on it. Passes repeat while any pair reports a removed tuple.
 */
public class WaltzFilter
{
  private Tuples mTuples;

  private boolean mLastIterFiltered;

  public WaltzFilter(Tuples xiTuples)
  {
    mTuples = xiTuples;
  }

  public void getValidNextTuples()
  {
    System.out.println("WaltzFilter::getValidNextTuples - spawning threads");
    System.out.flush();
    long lTimeTaken = 0;
    long lStartTemp = System.currentTimeMillis();

    do
    {
      // This flag is reset every pass; only doPairing sets it back to true, from any worker
      // thread.
      mLastIterFiltered = false;

      int lNumConstraints = Globals.gModel.numberOfConstraints();
      // If there are n constraints, then there are n(n-1)/2 pairs.
      int lNumPairs = lNumConstraints * (lNumConstraints-1)/2;
      if(Globals.debug)
        System.out.println("Number of pairs of constraints: " + lNumPairs);


      // Now spawn the threads and wait for them to finish.
      int lNumThreads;
      if(!Globals.gUseMT)
        // Only 1 thread, putting all pairs into it.
        lNumThreads = 1;
      else
      {
        // With fewer than two constraints there are no pairs, so with multithreading no threads
        // are started.
        if(lNumPairs < Globals.MAX_THREADS)
          // Only as many threads as pairs.
          lNumThreads = lNumPairs;
        else
          lNumThreads = Globals.MAX_THREADS;
      }

      WeldaNiaThread[] lWaltzFilterThreads = new WeldaNiaThread[lNumThreads];
      ArrayList[] lQueues = new ArrayList[lNumThreads];
      for(int i=0; i<lNumThreads; i++)
        lQueues[i] = new ArrayList(lNumPairs/lNumThreads + 1);

      // lIdx counts only adjacent pairs, so queues stay balanced. For example, 4 adjacent pairs
      // over 3 threads are queued 2, 1 and 1.
      int lIdx = 0;
        for(int i=0; i<lNumConstraints-1; i++)
          for(int j=i+1; j<lNumConstraints; j++)
          {
            if(Globals.debug)
              System.out.println("Waltz Filtering constraints " + i + " and " + j);
            // Here we only initiate waltz filtering if the constraints have common variables.
            if(constraintsAreAdjacent(i, j))
            {
              // Post to queue #(lIdx % lNumThreads)
              lQueues[(lIdx++)%lNumThreads].add(new FilterTuples(i, j));
            }
          }
      for(int i=0; i<lNumThreads; i++)
        lWaltzFilterThreads[i] = new WeldaNiaThread(new FilterTuplesQueued(lQueues[i]));

      long lStartTime = System.currentTimeMillis();
      for(int i=0; i<lNumThreads; i++)
      {
        lWaltzFilterThreads[i].start();
      }
      WeldaNiaThread.waitForThreadsToFinish();
      lTimeTaken += (System.currentTimeMillis() - lStartTime);

      // Run this until no pair filtered anything in the last pass.
    }while(mLastIterFiltered);
    System.out.println("WFTEMP::Time Taken = " + ((System.currentTimeMillis()-lStartTemp)/1000.0f) + "s");

    System.out.println("WaltzFilter::Time Taken = " + (lTimeTaken/1000.0) + "s");
    if(Globals.debug)
    {
      System.out.println(mTuples);
    }
    System.out.flush();
  }


  // Processes a queue of constraint pairs in one thread.
  private class FilterTuplesQueued implements Runnable
  {
    private ArrayList mFilterTuples;
    private Iterator mIter;

    public FilterTuplesQueued(ArrayList xiFilterTuples)
    {
      mFilterTuples = xiFilterTuples;
      mIter = mFilterTuples.iterator();
    }

    public void run()
    {
      while(mIter.hasNext())
      {
        FilterTuples lFTs = (FilterTuples)mIter.next();
        lFTs.doPairing();
      }
    }
  }

  /**
   * Returns true when some position in each constraint holds the same variable name with the same
   * derivative. Unlike commonPairs, auxiliary variables count here, so a pair linked only by an
   * auxiliary variable is queued but doPairing returns straight away.
   */
  public boolean constraintsAreAdjacent(int xiIdx1, int xiIdx2)
  {
    NewConstraint lC1 = (NewConstraint)Globals.gModel.getConstraints().get(xiIdx1);
    NewConstraint lC2 = (NewConstraint)Globals.gModel.getConstraints().get(xiIdx2);
    ArrayList lC1Vars = lC1.getVars();
    ArrayList lC2Vars = lC2.getVars();
    ArrayList lTuples1 = mTuples.getTuples(xiIdx1);
    ArrayList lTuples2 = mTuples.getTuples(xiIdx2);
    int[] lC1Ders = lC1.getVarDers();
    int[] lC2Ders = lC2.getVarDers();

    for(int i=0; i<lC1Ders.length; i++)
      for(int j=0; j<lC2Ders.length; j++)
      {
        if(lC1Ders[i] == lC2Ders[j])
        {
          String lVar1 = (String)lC1Vars.get(i);
          String lVar2 = (String)lC2Vars.get(j);
          if(lVar1.equals(lVar2))
            return true;
        }
      }

    return false;
  }

  /**
   * Holds copies of two constraints' data, taken when the pair is queued and before any worker
   * starts. A new one is built for every adjacent pair on every pass.
   */
  private class FilterTuples
  {
    private ArrayList mConstraints = new ArrayList(Globals.gModel.getConstraints());
    private ArrayList mC1Vars;
    private ArrayList mC2Vars;
    private int[] mC1Ders;
    private int[] mC2Ders;
    private ArrayList mTuples1;
    private ArrayList mTuples2;
    private HashMap mAuxVariables;
    private int mIdx1;
    private int mIdx2;

    /**
     * getAuxVars() must not return null here, because the HashMap copy constructor rejects null.
     */
    public FilterTuples(int xiIdx1, int xiIdx2)
    {
      // Auxiliary variables are not used to link the two constraints.
      mAuxVariables = new HashMap(Globals.gModel.getAuxVars());
      mIdx1 = xiIdx1;
      mIdx2 = xiIdx2;
      NewConstraint lC1 = (NewConstraint)mConstraints.get(xiIdx1);
      NewConstraint lC2 = (NewConstraint)mConstraints.get(xiIdx2);
      mC1Vars = new ArrayList(lC1.getVars());
      mC2Vars = new ArrayList(lC2.getVars());
      // Say S1{Y1,Y'1,...} and S2{Y2,...} share Y1;
      // We filter S1 with S2's tuples and S2 with S1's tuples.
      mTuples1 = new ArrayList(mTuples.getTuples(xiIdx1));
      mTuples2 = new ArrayList(mTuples.getTuples(xiIdx2));
      int[] lC1Ders = lC1.getVarDers();
      mC1Ders = new int[lC1Ders.length];
      for(int i=0; i<lC1Ders.length; i++)
        mC1Ders[i] = lC1Ders[i];
      int[] lC2Ders = lC2.getVarDers();
      mC2Ders = new int[lC2Ders.length];
      for(int i=0; i<lC2Ders.length; i++)
        mC2Ders[i] = lC2Ders[i];
    }

    /**
     * The check without filtering runs first, so pairs without a shared non-auxiliary variable
     * skip the tuple scans.
     */
    public void doPairing()
    {
      if(!commonPairs(false))
        // Move out if the 2 constraints have no common non-auxiliary variable.
        return;
      // So the 2 constraints have a common variable; filter, and record whether something was
      // removed. The removals are made in the stored lists too; other pairs may have removed
      // tuples from them since the copies were taken, so only what this pair removed goes.
      if(commonPairs(true))
      {
        mLastIterFiltered = true;
        synchronized(mTuples)
        {
          mTuples.getTuples(mIdx1).retainAll(mTuples1);
          mTuples.getTuples(mIdx2).retainAll(mTuples2);
        }
      }
    }

    // Without xiFilter, returns true if the constraints share a non-auxiliary variable with the same derivative.
    // With xiFilter, removes tuples whose value for a shared variable has no match in the other constraint,
    // returning true if something was removed.
    private boolean commonPairs(boolean xiFilter)
    {
      boolean lFilteredSomething = false;

      // Index i (and likewise j) is both a position in the variable and derivative lists and a
      // column in the tuples, so tuple columns follow getVars() order.
      for(int i=0; i<mC1Ders.length; i++)
        for(int j=0; j<mC2Ders.length; j++)
        {
          if(mC1Ders[i] == mC2Ders[j])
          {
            String lVar1 = (String)mC1Vars.get(i);
            String lVar2 = (String)mC2Vars.get(j);
            // Don't bother with aux variables here.
            if(lVar1.equals(lVar2) && mAuxVariables.get(lVar1) == null)
            {
              // Same variables between these 2 constraints.
              if(!xiFilter)
                // Tell them that we have a match but don't check values.
                return true;
              else
              {
                // Filter the tuples of constraint 1 against those of constraint 2.
                for(int t1=mTuples1.size()-1; t1>=0; t1--)
                {
                  // A tuple is kept only if some tuple of the other constraint has an equal string
                  // in the shared column. For example, a value "x" survives only if the other side
                  // also has "x" there. Scanning from the end keeps lower indexes valid after a
                  // removal.
                  String[] lS1 = (String[])mTuples1.get(t1);
                    String lVal1 = lS1[i];
                    boolean lFoundMatch = false;

                    for(int t2=mTuples2.size()-1; t2>=0; t2--)
                    {
                      String[] lS2 = (String[])mTuples2.get(t2);
                      String lVal2 = lS2[j];
                      if(lVal1.equals(lVal2))
                      {
                        lFoundMatch = true;
                        break;
                      }
                    }
                    if(!lFoundMatch)
                    {
                      mTuples1.remove(t1);
                      lFilteredSomething = true;
                      if(Globals.debug)
                        System.out.println("Discard: " + lVal1);
                      break;
                    }
                }

                // Filter the tuples of constraint 2 against those of constraint 1.
                for(int t2=mTuples2.size()-1; t2>=0; t2--)
                {
                  String[] lS2 = (String[])mTuples2.get(t2);
                  String lVal2 = lS2[j];
                  boolean lFoundMatch = false;

                  for(int t1=mTuples1.size()-1; t1>=0; t1--)
                  {
                    String[] lS1 = (String[])mTuples1.get(t1);
                    String lVal1 = lS1[i];
                    if(lVal1.equals(lVal2))
                    {
                      lFoundMatch = true;
                      break;
                    }
                  }
                  if(!lFoundMatch)
                  {
                    mTuples2.remove(t2);
                    lFilteredSomething = true;
                    if(Globals.debug)
                      System.out.println("Discard: " + lVal2);
                    break;
                  }
                }
              }
            }
          }
        }
      return lFilteredSomething;
    }
  }
}
