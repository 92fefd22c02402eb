package com.lanrevel.database.central.lock;

import com.lanrevel.util.Log;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The class used with FevOperationLocks to handle seizing and
 * waiting when specific operations are in process.  It behaves similarly
 * to a boolean flag.
 *
 */

public class FevOperationCondition {
	
	/**
	 * Created from the owner's lock. await and signal must be called while that lock is held.
	 */
	private Condition condition;
	
	/**
	 * A flag for whether the operation is still waiting to be signalled.
	 */
	private boolean conditionFlag;
	
	/**
	 * Is this a read
	 */
	private boolean read;
	
	public FevOperationCondition(ReentrantLock lock,boolean read) {
		condition = lock.newCondition();
		this.read =read;
		conditionFlag = true;
	}
	
	public boolean isRead() {
		return read;
	}

	public void await() {
		// The loop ends only after signal clears the flag, so a spurious wakeup waits again. If
		// Log.fatal returns after an interrupt, the wait also resumes.
		while( conditionFlag == true ) {
			try {
				condition.await();
			}
			catch( InterruptedException e ) {
				Log.fatal("Interruption while awaiting condition");
			}
		}
	}
	
	public void signal() {
		conditionFlag = false;
		condition.signal();
	}
}
