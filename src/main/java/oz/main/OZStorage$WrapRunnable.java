/*
 * Runs the wrapped Runnable if one is set, then raises the volatile isComplete flag so a polling
 * thread sees that it has finished.
 */
package oz.main;

public class OZStorage$WrapRunnable implements Runnable {
	public Runnable mTarget;
	public volatile boolean isComplete;

	public OZStorage$WrapRunnable(Runnable r) {
		isComplete = false;
		mTarget = r;
	}

	@Override
	public void run() {

		if (null != mTarget) {
			mTarget.run();
		}
		isComplete = true;
	}
}
