package com.gallarel.framework.ui;

/**
 * Lock Class
 * Global lock flag with a count of how often it was set.
 */
public class Lock {
	/**
	 *  lock flag
	 */
	private static boolean locked;
	
	/**
	 * number of times the lock was set and not yet released
	 */
	private static int lockCount;
		

	/**
	 * check if the lock is currently held.
	 */
	public static synchronized boolean testLock() {
		if (lockCount > 0) {
			if (locked) {
				return true;
			} else {
				return false;
			}
		}
		else {
			return false;
		}
	}

	/**
	 * set the lock flag to true
	 */
	public static synchronized void setLock() {
		lockCount++;
		locked = true;
	}

	/**
	 * release lock flag
	 */
	public static synchronized void releaseLock() {
		// The count never drops below zero. A single release clears the flag even while earlier
		// setLock calls are still counted.
		if (--lockCount < 0) {
			lockCount = 0;
		}
		locked = false;
	}
}
