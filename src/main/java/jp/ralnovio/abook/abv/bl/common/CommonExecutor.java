/*
 * Shares one static cached thread pool across the app: execute and submit hand tasks to it, and
 * shutdown interrupts running work and stops the pool for good, after which further tasks are
 * rejected.
 */
package jp.ralnovio.abook.abv.bl.common;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class CommonExecutor {
	private static ExecutorService cachedExecutor = Executors.newCachedThreadPool();

	public static void execute(Runnable runnable) {
		cachedExecutor.execute(runnable);
	}

	public static <T> Future<T> submit(Callable<T> callable) {
		return cachedExecutor.submit(callable);
	}

	public static void shutdown() {
		cachedExecutor.shutdownNow();
	}
}
