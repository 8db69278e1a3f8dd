/*
 * Hands out one shared, reference-counted Lock per key: acquireLock reuses or creates the entry
 * and raises its count, and releaseLock lowers it and drops the entry at zero. Both synchronize on
 * the MultiLock, so pair each acquire with one release.
 */
package jp.ralnovio.abook.abv.bl.common;

import java.util.HashMap;
import java.util.Map;

/**
 * 複数の排他制御用ロッククラス.
 */
public class MultiLock {

	private final Map<Object, Lock> lockMap = new HashMap<>();
	private String name;

	public MultiLock(String name){
		this.name = name;
	}

	public String getName(){
		return name;
	}

	public synchronized Lock acquireLock(Object key){
		Lock lock = lockMap.get(key);
		if(lock == null){
			lock = new Lock(key);
			lockMap.put(key, lock);
		}
		lock.count ++;
		return lock;
	}

	public synchronized void releaseLock(Lock lock){
		if(lock == null)return;

		if(lockMap.containsValue(lock)){
			lock.count--;
			if(lock.removable()){
				lockMap.remove(lock.key);
			}
		}
	}

	public class Lock{
		Object key;
		int count;

		private Lock(Object key){
			this.key = key;
		}

		private boolean removable(){
			return count <= 0;
		}
	}
}
