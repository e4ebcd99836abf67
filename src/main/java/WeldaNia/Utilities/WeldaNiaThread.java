package WeldaNia.Utilities;

/**
 * A worker thread counted from start() until its run ends, also when it ends by an exception, so
 * that callers can wait for a free slot or for all workers to finish.
 */
public class WeldaNiaThread extends Thread {

	private static final Object mSema4 = new Object();
	private static int mMaxThreads = 1;
	private static boolean mVerbose = false;
	private static int mNumRunning = 0;

	public static void init(int xiMaxThreads, boolean xiVerbose) {
		synchronized (mSema4) {
			mMaxThreads = xiMaxThreads;
			mVerbose = xiVerbose;
		}
	}

	public WeldaNiaThread(Runnable xiTarget) {
		super(xiTarget);
	}

	/**
	 * Never blocks: a caller may start more workers than the maximum without waiting.
	 */
	public void start() {
		synchronized (mSema4) {
			mNumRunning++;
		}
		if (mVerbose) System.out.println("WeldaNiaThread " + getName() + " started");
		try {
			super.start();
		}
		catch (RuntimeException e) {
			finished();
			throw e;
		}
	}

	public void run() {
		try {
			super.run();
		}
		finally {
			finished();
		}
	}

	private void finished() {
		synchronized (mSema4) {
			mNumRunning--;
			mSema4.notifyAll();
		}
		if (mVerbose) System.out.println("WeldaNiaThread " + getName() + " ended");
	}

	// blocks while the maximum number of workers are running
	public static void waitUntilThreadBecomesAvailable() {
		synchronized (mSema4) {
			while (mNumRunning >= mMaxThreads) {
				try {
					mSema4.wait();
				}
				catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	// blocks until every worker started has finished
	public static void waitForThreadsToFinish() {
		synchronized (mSema4) {
			while (mNumRunning > 0) {
				try {
					mSema4.wait();
				}
				catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
