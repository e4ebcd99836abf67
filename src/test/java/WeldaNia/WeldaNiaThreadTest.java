/*
 * Checks that waitForThreadsToFinish waits for all workers when more are started than the limit
 * given to init and each worker throws. Three workers sleep, count themselves under a lock and
 * fail; the quiet handler keeps their exceptions off the console. The pool is set back to
 * MAX_THREADS at the end so later tests get the usual limit.
 */
package WeldaNia;

import static org.junit.Assert.*;

import WeldaNia.Utilities.WeldaNiaThread;

import org.junit.Test;

public class WeldaNiaThreadTest
{
  @Test(timeout = 10000)
  public void failingWorkersAndMoreWorkersThanTheMaximumAreWaitedFor() throws Exception
  {
    WeldaNiaThread.init(1, false);
    // A one-element array lets the anonymous workers change a counter the test can read.
    final int[] lDone = new int[1];
    Thread.UncaughtExceptionHandler lQuiet = new Thread.UncaughtExceptionHandler()
    {
      public void uncaughtException(Thread t, Throwable e) { }
    };
    for (int i = 0; i < 3; i++)
    {
      WeldaNiaThread lWorker = new WeldaNiaThread(new Runnable()
      {
        public void run()
        {
          try { Thread.sleep(200); } catch (InterruptedException e) { }
          // Three threads increment the count, so the lock keeps each increment.
          synchronized (lDone) { lDone[0]++; }
          throw new IllegalStateException("worker fails");
        }
      });
      lWorker.setUncaughtExceptionHandler(lQuiet);
      lWorker.start();
    }
    WeldaNiaThread.waitForThreadsToFinish();
    assertEquals(3, lDone[0]);
    // With every worker done, a slot must be free; otherwise this blocks until the timeout.
    WeldaNiaThread.waitUntilThreadBecomesAvailable();
    WeldaNiaThread.init(WeldaNia.Utilities.Globals.MAX_THREADS, false);
  }
}
