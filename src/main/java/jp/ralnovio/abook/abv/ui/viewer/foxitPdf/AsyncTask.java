/*
 * Runs a background job and delivers its result on the main thread, with a chosen thread priority.
 * execute queues tasks through SERIAL_EXECUTOR, which hands them one at a time to
 * THREAD_POOL_EXECUTOR; executeOnExecutor can target the pool directly. A FutureTask runs
 * doInBackground and, on completion or cancellation, posts finish to a main-looper Handler. finish
 * then calls onPostExecute, or onCancelled if cancel was called, and marks the task FINISHED. Each
 * instance can be executed only once.
 */
package jp.ralnovio.abook.abv.ui.viewer.foxitPdf;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.ArrayDeque;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import jp.ralnovio.abook.abv.bl.common.log.Logger;

/**
 * PDF描画用のAsyncTask。android.os.AsyncTaskと同じ使い方で、スレッド優先度を指定でき、
 * 連続実行用のnext(int)を持つ。
 */
public abstract class AsyncTask<Params, Progress, Result> {
	private static final String TAG = "AsyncTask";

	/**
	 * ThreadPoolExecutor adds threads beyond the core size only when its queue is full. The
	 * LinkedBlockingQueue here is unbounded, so at most 3 pool threads run.
	 */
	private static final int CORE_POOL_SIZE = 3;
	private static final int MAXIMUM_POOL_SIZE = 8;

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "PdfAsyncTask #" + mCount.getAndIncrement());
			// Daemon threads do not keep the process alive.
			thread.setDaemon(true);
			return thread;
		}
	};

	/** 並列実行用 */
	public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
			1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), sThreadFactory);

	/** 順番に1件ずつ実行 */
	public static final Executor SERIAL_EXECUTOR = new SerialExecutor();

	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	private static Handler sHandler;

	private final int mPriority;
	private final FutureTask<Result> mFuture;
	private volatile Status mStatus = Status.PENDING;
	private final AtomicBoolean mCancelled = new AtomicBoolean();
	private Params[] mParams;

	/**
	 * @param priority 実行スレッドの優先度(android.os.Processの値)
	 */
	public AsyncTask(int priority) {
		mPriority = priority;
		mFuture = new FutureTask<Result>(new Callable<Result>() {
			@Override
			public Result call() throws Exception {
				try {
					// Priority is applied to the pool thread that runs the task. If that fails, a
					// warning is logged and the job still runs at the thread's current priority.
					Process.setThreadPriority(mPriority);
				} catch (Exception e) {
					Logger.w(TAG, "setThreadPriority failed. priority=" + mPriority);
				}
				// mParams is set in executeOnExecutor before the future is handed to the executor,
				// so it is in place here.
				return doInBackground(mParams);
			}
		}) {
			@Override
			protected void done() {
				Result result = null;
				try {
					// done runs after completion, so get returns at once rather than blocking.
					result = get();
				} catch (InterruptedException e) {
					Logger.w(TAG, "interrupted", e);
				} catch (ExecutionException e) {
					// An exception from doInBackground is rethrown on the worker thread, and
					// postResult is skipped, so no callback runs.
					throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
				} catch (CancellationException e) {
					// A cancelled task still posts a null result, and finish routes it to
					// onCancelled.
					result = null;
				}
				postResult(result);
			}
		};
	}

	/**
	 * Created lazily under the class lock; every instance shares the one main-looper Handler.
	 */
	private static synchronized Handler getHandler() {
		if (sHandler == null) {
			sHandler = new Handler(Looper.getMainLooper());
		}
		return sHandler;
	}

	private void postResult(final Result result) {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				finish(result);
			}
		});
	}

	private void finish(Result result) {
		if (isCancelled()) {
			onCancelled(result);
		} else {
			onPostExecute(result);
		}
		// Set only after the callback returns, so getStatus reads RUNNING during onPostExecute or
		// onCancelled.
		mStatus = Status.FINISHED;
	}

	public final Status getStatus() {
		return mStatus;
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled(Result result) {
		onCancelled();
	}

	protected void onCancelled() {
	}

	/**
	 * 次のタスクを起動する。使う側で上書きする。
	 */
	protected void next(int nextIndex) {
	}

	public final boolean isCancelled() {
		return mCancelled.get();
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		// The flag is set before the future is cancelled, so finish reports onCancelled even if
		// doInBackground had already completed.
		mCancelled.set(true);
		return mFuture.cancel(mayInterruptIfRunning);
	}

	@SafeVarargs
	public final AsyncTask<Params, Progress, Result> execute(Params... params) {
		return executeOnExecutor(SERIAL_EXECUTOR, params);
	}

	@SafeVarargs
	public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
		// A task that is RUNNING or FINISHED cannot be started again.
		if (mStatus != Status.PENDING) {
			throw new IllegalStateException("Cannot execute task: the task is " + mStatus);
		}
		mStatus = Status.RUNNING;
		// onPreExecute runs on the calling thread before the job is queued.
		onPreExecute();
		mParams = params;
		exec.execute(mFuture);
		return this;
	}

	private static class SerialExecutor implements Executor {
		private final ArrayDeque<Runnable> mTasks = new ArrayDeque<Runnable>();
		private Runnable mActive;

		public synchronized void execute(final Runnable r) {
			// The finally makes the next queued task start even if this one throws.
			mTasks.offer(new Runnable() {
				public void run() {
					try {
						r.run();
					} finally {
						scheduleNext();
					}
				}
			});
			// Starts the chain only when nothing is active; otherwise the wrapper's own
			// scheduleNext picks this task up later.
			if (mActive == null) {
				scheduleNext();
			}
		}

		protected synchronized void scheduleNext() {
			// mActive becomes null when the queue is empty, which lets the next execute start a
			// new chain.
			if ((mActive = mTasks.poll()) != null) {
				THREAD_POOL_EXECUTOR.execute(mActive);
			}
		}
	}
}
