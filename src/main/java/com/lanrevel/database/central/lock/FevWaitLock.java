/*
 * Wraps a fair ReentrantLock for one ID and counts the callers that have asked for it, so an owner
 * can tell when nobody still needs the lock.
 */
package com.lanrevel.database.central.lock;

import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;

import java.util.concurrent.locks.ReentrantLock;

class FevWaitLock< T > extends FevObject {

	private T lockID;
	private ReentrantLock reentrantLock;
	private int waitCount;
			
	public FevWaitLock( T lockID ) {
		this.lockID = lockID;
		reentrantLock = new ReentrantLock( true );
		this.waitCount = 0;
	}
	
	public boolean isHeldByCurrentThread() {
		return reentrantLock.isHeldByCurrentThread();
	}
	
	public void incrementWaitCount() {
		++waitCount;
	}
	
	public int getWaitCount() {
		return waitCount;
	}
	
	public void seize() {
		reentrantLock.lock();
	}
	
	public void release() {
		// Each release cancels one incrementWaitCount, so callers must pair the two calls for the
		// count to reach zero.
		--waitCount;
		reentrantLock.unlock();
	}
	
	@Override
	public FevString toFevString() {
		return FevString.format("Wait Lock: %s " , lockID);
	}

	@Override
	public String toString() {
		return toFevString().toString();
	}

}
