/*
 * Runs as a pooled worker that takes assignments from its own pipe, runs each one, then returns
 * itself to the pool. The pool marks the thread busy when it hands it out. After each assignment
 * the loop takes the pool's lock, clears the session and DB version, and clears the flag, so a
 * claim and a release never interleave.
 */
package com.lanrevel.database.local.localthread;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.local.assignment.FevAssignment;
import com.lanrevel.util.FevPipe;
import com.lanrevel.util.Log;

public class FevLocalPowerThread extends FevLocalThread {
	private FevPipe<FevAssignment> requestPipe = new FevPipe<FevAssignment>();
	
	private FevLocalThreadPool locaThreadPool;
	private boolean busy = false;
	
	public FevLocalPowerThread(FevLocalThreadPool localThreadPool) {
		this.locaThreadPool = localThreadPool;
	}

	public void injectAssignment(FevAssignment requestFromClient) {
		requestPipe.put(requestFromClient);		
	}
	
	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	@Override
	public void run() {
		while(true) {
			FevAssignment assignment = null;
			boolean interrupted = false;
			try {
				// A runtime failure inside the assignment is only logged, so the thread keeps
				// looping and is still reset below.
				assignment = requestPipe.get();
				assignment.run();
			} catch (InterruptedException e) {
				interrupted = true;
			} catch (RuntimeException e) {
				Log.info("Exception running assignment %s (%s)", assignment, e);
			}
			
			locaThreadPool.getLocalThreadPoolLock().lock();
			try {
				if (!busy) {
					if (!interrupted)
						Log.fatal("Expecting this to be a busy thread being made available. Flag shows it is not busy.");
				}
				clearSession();
				setDBVersion(FevDBState.UNSET_DBVERSION);
				
				busy = false;
			} finally {
				locaThreadPool.getLocalThreadPoolLock().unlock();
			}
		}
	}
}
