/*
 * Keeps the model's states in two collections: an insertion-ordered list and a map keyed by each
 * state's unique ID. It also links states by their transitions. calcTransitions cuts the list into
 * contiguous slices, one per worker thread. Each worker generates successors for its states and,
 * for each successor whose ID is already in the map, records the link both ways on the stored
 * states and adds one to a shared transition count. A ProgressTracker thread polls a shared
 * progress counter and shows it in a dialog or on the console, and its Cancel button sets a stop
 * flag that the workers check.
 */
package WeldaNia.Entities;

import WeldaNia.Utilities.FileIO;
import WeldaNia.Utilities.Globals;
import WeldaNia.Utilities.WeldaNiaThread;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JProgressBar;

/**
 * <p>Title: QSim</p>
 * <p>Description: Holds state information for the model</p>
 *
 */

public class StateRepository
{
  /**
   * A second state with an ID already held is ignored, so this path never puts two entries with
   * the same ID into the list.
   */
  public void addState(final State xiState)
  {
    // Only add states whose UID is not already present
    String lUID = xiState.getUniqueID();
    if (mStatesHT.get(lUID) == null)
    {
      mStates.add(xiState);
      mStatesHT.put(lUID, xiState);
    }
  }

  /**
   * Skips the ID check: a repeated ID adds a second list entry while the map keeps only the later
   * state, so numStates then counts both.
   */
  public void addStateNoChecking(final State xiState)
  {
    String lUID = xiState.getUniqueID();
    mStates.add(xiState);
    mStatesHT.put(lUID, xiState);
  }

  public State getState(final String xiUID)
  {
    return (State) mStatesHT.get(xiUID);
  }
  /**
   * Returns the live list, not a copy; changes made by callers change the repository, and the map
   * is not kept in step with them.
   */
  public ArrayList states()
  {
    return mStates;
  }
  public HashMap statesHT()
  {
    return mStatesHT;
  }
  public int numStates()
  {
    return mStates.size();
  }

  /**
   * Removing through the iterator lets the list shrink mid-loop without a
   * ConcurrentModificationException; the map entry goes under the same ID so both collections stay
   * in step.
   */
  public void removeNonFullySpecifiedStates()
  {
    State lS;
    for (Iterator i = mStates.iterator(); i.hasNext(); )
    {
      lS = (State) i.next();
      if (!lS.isFullySpecified())
      {
        // If not fully specified, delete
        i.remove();
        mStatesHT.remove(lS.getUniqueID());
      }
    }
  }


  // This is the method used to calculate all the
  // states reachable directly from the current
  // state
  public void calcTransitions(Frame xiParent)
  {
    // Counters are reset on each call, so mCount reports only this run's transitions, and
    // writeToFile later prints that figure.
    mCount = 0;
    mProgress = 0;
    mStopped = false;

    System.out.println("\nStateRepository::calcTransitions - Starting");
    System.out.flush();

    int lNumStates = mStates.size();
    int lNumThreads = Globals.MAX_THREADS;
    float lNumLoopsPerThread = lNumStates;

    // With multithreading off, the per-thread count stays at the full state count, so the single
    // thread takes the whole list.
    if (!Globals.gUseMT)
    {
      lNumThreads = 1;
      // CalcTransitions will apply the remaining loops
    }
    else if (lNumStates < Globals.MAX_THREADS)
    {
      // With fewer states than threads, each thread gets one state; with zero states no threads
      // are created and nothing runs.
      lNumLoopsPerThread = 1;
      lNumThreads = lNumStates;
    }
    else
    {
      // We know that there are more states than threads
      lNumLoopsPerThread = (float) lNumStates / Globals.MAX_THREADS;
    }

    ProgressTracker lPT = null;
    // The tracker runs on its own thread and polls once per 1000 ms until stopProgress is called.
    if (SHOW_PROGRESS)
    {
      // Update every second
      lPT = new ProgressTracker(1000, lNumStates, "CalcTransitions Progress", xiParent);
      Thread lProgThread = new Thread(lPT);
      lProgThread.start();
    }

    // Create the threads for this computation
    float start = 0;
    float end;
    WeldaNiaThread lThread;
    WeldaNiaThread[] lCalcTransitionThreads = new WeldaNiaThread[lNumThreads];
    for (int i=0; i<lNumThreads; i++)
    {
      // Slices come from float boundaries cast to int. For example, 10 states over 4 threads gives
      // 2.5 per thread, so the slices are [0,2), [2,5), [5,7) and [7,10).
      end = start + lNumLoopsPerThread;
      // Clamped so float rounding cannot run the last slice past the list, or end it short of it.
      if (end > lNumStates || i == lNumThreads - 1) end = lNumStates;

      // Every slice is copied when its worker is built, and all workers are built before any is
      // started, so the copies come from an unchanged list.
      lThread = new WeldaNiaThread(new CalcTransitions((int)start, (int)end));
      lCalcTransitionThreads[i] = lThread;

      start = end;
    }

    long lStartTime = System.currentTimeMillis();

    // Start the threads
    for (int i=0; i<lNumThreads; i++)
    {
      lCalcTransitionThreads[i].start();
    }

    // Wait for the threads to finish
    WeldaNiaThread.waitForThreadsToFinish();

    if (SHOW_PROGRESS)
    {
      lPT.stopProgress();
    }

    long lEndTime = System.currentTimeMillis();

    System.out.println("Time Taken: " +
      ( (double) (lEndTime - lStartTime)) / 1000 + "s");
    // Counts only successors found in the map; generated successors with unknown IDs are dropped
    // and never added as new states.
    System.out.println("There are " + mCount + " transitions");
  } // End of calcTransitions()

  // Thread signature for CalculateTransitions() thread
  private class CalcTransitions
      implements Runnable
  {
    private ArrayList mLocalStates;

    public CalcTransitions(int xiStart, int xiEnd)
    {
      // Copies the subList so the worker walks its own list rather than a view backed by mStates.
      mLocalStates = new ArrayList(mStates.subList(xiStart, xiEnd));
    }

    public void run()
    {
      String lSuccessorStateUID, lCurrentStateUID;
      ArrayList lSuccessorStates;
      State lCurrentState, lSuccessorState, lTempState;

      Iterator lSuccessorIter, lIter = mLocalStates.iterator();

      while (lIter.hasNext())
      {
        lCurrentState = (State) lIter.next();

        // This is just for debugging
        lCurrentStateUID = lCurrentState.getUniqueID();

        lSuccessorStates = lCurrentState.genSuccessorStates();

        lSuccessorIter = lSuccessorStates.iterator();

        while (lSuccessorIter.hasNext())
        {
          lSuccessorState = (State) lSuccessorIter.next();
          lSuccessorStateUID = lSuccessorState.getUniqueID();
          // The generated successor is discarded; the stored state with the same ID is the one
          // linked, so links always point to states held in the repository.
          lTempState = (State) mStatesHT.get(lSuccessorStateUID);

          if (lTempState != null)
          {
            // Add reference to the predecessor state
            lTempState.addPredecessorState(lCurrentState);

            // And the successor from this current state
            lCurrentState.addSuccessorState(lTempState);

            // Increment the transition (successor) count
            synchronized (mCountSema4)
            {
              // A long increment is not atomic, so the count is updated under its own lock to keep
              // concurrent workers from losing updates.
              mCount++;
            }
          }
          lTempState = null;
          lSuccessorState = null;

          // The stop flag is checked after each successor, so Cancel ends a worker early; states
          // left in its slice get no links and add nothing to progress.
          if (mStopped) return;
        }

        lCurrentState = null;
        lSuccessorStates.clear();

        // Force GC after each round of CalculateTransitions
        if (Globals.LOW_MEMORY_MODEL) System.gc();

        // Increment the progress counter
        synchronized (mProgressSema4)
        {
          // Progress counts source states processed, which matches the total of all states given
          // to the tracker.
          mProgress++;
        }
      }
    }
  }

  /**
   * Removes from the tail backwards so no element shifts, and clears each state as it goes. Both
   * collections are then set to null, so later calls on this repository fail on them.
   */
  public void clear()
  {
    State lS;
    for (int i=mStates.size()-1; i>=0; i--)
    {
      lS = (State) mStates.get(i);
      mStates.remove(i);
      mStatesHT.remove(lS.getUniqueID());
      lS.clear();
      lS = null;
    }
    mStates.clear(); mStates = null;
    mStatesHT.clear(); mStatesHT = null;
  }

  public StateRepository()
  {
    // Standard size - allow to expand
    mStates = new ArrayList(1000);
    mStatesHT = new HashMap();
    // Count and progress have separate locks so that updates to one never wait on the other.
    mProgressSema4 = new Object();
    mCountSema4 = new Object();
  }
  public StateRepository(int xiNumStates)
  {
    // Standard size - allow to expand
    mStates = new ArrayList(xiNumStates);
    mStatesHT = new HashMap(xiNumStates);
    mProgressSema4 = new Object();
    mCountSema4 = new Object();
  }

  /*
   * Output functions
   */
  public void writeToFile(String xiFilename)
  {
    FileOutputStream lStream = FileIO.getOutputStream(xiFilename, false);
    FileIO.writeStringToStream(lStream,
                               "=======================================" + Globals.NEWLINE +
                               "=    S T A T E   R E P O S I T O R Y" + Globals.NEWLINE +
                               "=======================================" + Globals.NEWLINE);
    Iterator lIter = mStates.iterator();
    while (lIter.hasNext())
    {
      FileIO.writeStringToStream(lStream, lIter.next().toString());
    }

    FileIO.writeStringToStream(lStream,
                               "--------------------------- End of State Repository" + Globals.NEWLINE +
                               "Number of states in repository = " +
                               mStates.size());
    // Appended to the same closing line; it is zero if calcTransitions has never run.
    FileIO.writeStringToStream(lStream,
                               " (" + mCount + " transitions)");
    // Close the stream
    FileIO.closeStream(lStream);
  }

  public void printToScreen()
  {
    System.out.println("=======================================\n");
    System.out.println("=    S T A T E   R E P O S I T O R Y\n=");
    System.out.println("=======================================\n");
    Iterator lIter = mStates.iterator();
    while (lIter.hasNext())
    {
      ((State) lIter.next()).printToScreen();
    }

    System.out.println("--------------------------- End of State Repository");
    System.out.println("Number of states in repository = " +
                       mStates.size());

  }
  public String toString()
  {
    // Built by repeated String concatenation, so the cost grows with the number of states, which
    // is why it warns in debug mode.
    if (Globals.debug) System.out.println("Creating String for QSR - this may take some time!");
    String lOut = "";
    lOut += "=======================================" + Globals.NEWLINE +
        "=" + Globals.NEWLINE;
    lOut += "=    S T A T E   R E P O S I T O R Y" + Globals.NEWLINE + "=" +
        Globals.NEWLINE;
    lOut += "=======================================" +
        Globals.NEWLINE + Globals.NEWLINE;

    Iterator lIter = mStates.iterator();
    while (lIter.hasNext())
    {
      lOut += (State)lIter.next();
    }

    lOut += Globals.NEWLINE +
        "--------------------------- End of State Repository" +
        Globals.NEWLINE;
    lOut += "Number of states in repository = " +
        mStates.size() + Globals.NEWLINE;
    return lOut;
  }

  // private data members
  private ArrayList mStates;
  private HashMap mStatesHT;
  private long mCount;
  private long mProgress;

  private static final boolean SHOW_PROGRESS = true;

  private Object mProgressSema4;
  private Object mCountSema4;

  /**
   * Volatile so the workers see a Cancel that is set from the Swing event thread.
   */
  private volatile boolean mStopped;

  // This class must have access to QSR's private data members
  private class ProgressTracker
      implements Runnable
  {
    public ProgressTracker(final int xiWaitMillis, final int xiTotal,
                           final String xiTitle, final Frame xiParent)
    {
      mWaitMillis = xiWaitMillis;
      mTotal = xiTotal;
      mRun = true;
      mTitle = xiTitle;
      mParent = xiParent;
    }

    public void run()
    {
      JProgressBar lPB = null;
      JDialog lDialog = null;

      // With no parent frame, no dialog is built and progress is printed to the console.
      if (mParent != null)
      {
        lDialog = new JDialog(mParent);
        lDialog.setTitle(mTitle);
        Container lContainer = lDialog.getContentPane();
        // Use a grid layout
        lContainer.setLayout(new GridLayout(2, 1));
        lPB = new JProgressBar(0, mTotal);
        lContainer.add(lPB);
        JButton lButton = new JButton("Cancel");
        lContainer.add(lButton);
        lButton.addActionListener(new ActionListener()
                                  {
                                    public void actionPerformed(ActionEvent evt)
                                    {
                                      mStopped = true;
                                    }
                                  });
        lDialog.setSize(300, 100);
        lDialog.setVisible(true);
      }

      double lProgress;
      while (mRun)
      {
        try
        {
          // Interruptions are ignored; the loop only ends once mRun is cleared.
          Thread.sleep(mWaitMillis);
        } catch (Exception e)
        {}

        synchronized (mProgressSema4)
        {
          // The percentage is read under the progress lock; for example, 25 of 200 states gives
          // 12.5. With a total of zero, the double division gives NaN rather than throwing.
          lProgress = (double) 100 * (double) mProgress / (double) mTotal;
        }

        if (lPB != null)
        {
          lPB.setValue((int)mProgress);
        }
        else
        {
          System.out.println("Progress = " + lProgress + "%");
        }
      }

      // Reached only after stopProgress; the tracker thread exits at its next wake-up after the
      // call, up to one interval later.
      if (lDialog != null) lDialog.dispose();
    }

    public void stopProgress()
    {
      mRun = false;
    }

    private int mWaitMillis;
    private int mTotal;
    /**
     * Volatile so the polling loop sees stopProgress called from the thread running
     * calcTransitions.
     */
    private volatile boolean mRun;
    private String mTitle;
    private Frame mParent;
  }
}
