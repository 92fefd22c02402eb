/*
 * Hands out one fair lock per ID, created on first request and dropped once every caller that
 * asked for it has released. seizeWaitLock registers under waitSyncLock but blocks on the per-ID
 * lock outside it, so waiting on one ID never stalls other IDs.
 */
package com.lanrevel.database.central.lock;

import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class FevWaitLockManager< T > extends FevObject {

	private final ReentrantLock waitSyncLock = new ReentrantLock( true );
	private final HashMap< T , FevWaitLock > waitLocks = new HashMap< T , FevWaitLock >( );
	
	public void seizeWaitLock( T lockID ) {
		FevWaitLock waitLock;
		waitSyncLock.lock( );
		try {
			waitLock = waitLocks.get( lockID );

			if ( waitLock == null ) {
				waitLock = new FevWaitLock<>( lockID );
				waitLocks.put( lockID , waitLock );
				waitLock.incrementWaitCount( );
			} else {
				waitLock.incrementWaitCount( );
			}
		}
		finally {
			waitSyncLock.unlock( );
		}
		waitLock.seize( );
	}
	
	public void releaseWaitLock(T lockID) {
		waitSyncLock.lock();
	    try {
	    	actualReleaseWaitLock(lockID);
	    }
	    finally {
	    	waitSyncLock.unlock( ); 
	    }

	}
	
	public void actualReleaseWaitLock(T lockID) {
		FevWaitLock waitLock = waitLocks.get(lockID);
		
		if ( waitLock == null ) {
			Log.fatal("Attempt to release a wait lock that does not exist: "+lockID);
		}
		
		if ( !waitLock.isHeldByCurrentThread() ) {
			Log.fatal("Attempt to release a wait lock that is not owned by this thread: "+lockID);
		}
		waitLock.release();
		// Example: two threads seize ID X, giving a count of 2; the first release leaves 1, so the
		// entry stays; the second leaves 0 and removes it.
		boolean removeLock = waitLock.getWaitCount() == 0;
		if ( removeLock ) {
			waitLocks.remove(lockID);
		}
	}
	
	public void clearAllWaitLocksForThisThread() {
		waitSyncLock.lock();
		
		try {
			// Keys are copied first because actualReleaseWaitLock may remove map entries during
			// the loop.
			Object[] lockIDs = waitLocks.keySet().toArray();
		    for(Object objectLockID : lockIDs) {
		    	@SuppressWarnings("unchecked") T lockID =(T)objectLockID;
		        FevWaitLock waitLock = waitLocks.get(lockID);
		        
		        // Releases once per ID, so a lock this thread seized twice keeps one hold.
		        if ( waitLock.isHeldByCurrentThread() ) {
		        	actualReleaseWaitLock(lockID);
		        }
		    }
		}
		finally {
			waitSyncLock.unlock( ); 
		}
	}

}
