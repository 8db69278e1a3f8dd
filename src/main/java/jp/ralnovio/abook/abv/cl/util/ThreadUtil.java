/*
 * Thread helpers: checks whether a live thread exists, by exact name or by id, and sleeps without
 * throwing when interrupted.
 */
package jp.ralnovio.abook.abv.cl.util;

import java.util.Set;

/**
 * スレッド・スリープユーティリティ
 */

public class ThreadUtil {

	private static final String TAG = "ThreadUtil";

	/**
	 * スレッド名を基にしたスレッドの生存チェック
	 *
	 * @param name		チェックするスレッド名
	 * @return
	 */
	public static final boolean isLiveThread(String name) {
    	boolean ret = false;
    	// 生存中のスレッドコレクションを取得
    	Set<Thread> keys =  Thread.getAllStackTraces().keySet();
    	// getAllStackTraces gives a snapshot of the threads alive at call time, so a thread may
    	// start or end right after the check; the name comparison is exact and case-sensitive.
    	Thread[] threads = keys.toArray(new Thread[keys.size()]);
    	// 生存中のスレッドを確認
    	for(Thread thread : threads){
    		if(thread.getName().equals(name)){
    			// 生存中のスレッドが見つかった
    			ret = true;
    			break;
    		}
    	}
    	return ret;
    }

 	/**
 	 * スレッドIDを基にしたスレッドの生存チェック
 	 *
 	 * @param tid		チェックするスレッドID
 	 * @return
 	 */
 	public static final boolean isLiveThread(long tid) {
     	boolean ret = false;
     	// 生存中のスレッドコレクションを取得
     	Set<Thread> keys =  Thread.getAllStackTraces().keySet();
     	// Uses the same live-thread snapshot as the name check; the first thread whose getId
     	// matches ends the search.
     	Thread[] threads = keys.toArray(new Thread[keys.size()]);
     	// 生存中のスレッドを確認
     	for(Thread thread : threads){
     		if(thread.getId() == tid){
     			// 生存中のスレッドが見つかった
     			ret = true;
     			break;
     		}
     	}
     	return ret;
     }

	/**
	 * スレッドをスリープ
	 * エラー処理込みのスリープユーティリティ
	 * @param times 	スリープさせる時間（ミリ秒）
	 */
	public static final void sleep(long times)
	{
		try {
			// On interrupt the sleep ends early and the stack trace is printed; the thread's
			// interrupt status stays cleared.
			Thread.sleep(times);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
