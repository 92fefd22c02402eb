package com.lanrevel.database.central.lock;

import com.lanrevel.database.common.FevSessionedThread;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A locking mechanism that queues read and write operations in arrival
 * order.  A reader proceeds immediately only when nobody is waiting and
 * the lock is not held for writing; otherwise it joins the queue, so that
 * a steady flow of readers cannot starve a waiting writer.
 * 
 * Writers call seizeForWriting() before writing and releaseFromWriting()
 * afterwards.  Readers call proceedWithReadingWhenSafe() before reading.
 */


public class FevOperationLock extends FevObject {

	/**
	 * Guards conditions, writerThreadHoldingLock and beingPassedToNextInQueue. It is released
	 * while a waiter is blocked in await.
	 */
	private ReentrantLock operationLock = new ReentrantLock( true );
	
	/**
	 * New waiters go to the front and are woken from the back, so the queue is served in arrival
	 * order.
	 */
	private LinkedList< FevOperationCondition > conditions = new LinkedList< FevOperationCondition >( );
	
	private volatile FevSessionedThread writerThreadHoldingLock;
	
	/**
	 * Set while the lock is being handed over to the next waiter in the queue,
	 * so that newly arriving readers or writers do not get through before it.
	 */
	private volatile boolean beingPassedToNextInQueue = false;
	
	public FevOperationLock( ) {
	}
	
	public void proceedWithReadingWhenSafe( ) {
		operationLock.lock( );
		
		try {
			// A reader that had to queue passes the wakeup on to the next waiter once it is woken.
			// A run of queued readers therefore wakes one after another until the queue empties or
			// a writer is woken.
			if ( hasWaiters( ) || isHeldForWriting( ) || beingPassedToNextInQueue ) {
				makeReaderWait( );
				beingPassedToNextInQueue = false;
				if (hasWaiters()) {
					FevOperationCondition nextWaiter = conditions.removeLast();
					beingPassedToNextInQueue = true;
					nextWaiter.signal();
				}
			}
		}
		finally {
			operationLock.unlock( );
		}
	}
	
	private boolean hasWaiters( ) {
		return ( conditions.size( ) > 0 );
	}
	
	private boolean isHeldForWriting( ) {
		return writerThreadHoldingLock != null;
	}
	
	public void seizeForWriting( ) {
		operationLock.lock( );
		
		try {
			if ( hasWaiters( ) || isHeldForWriting( ) || beingPassedToNextInQueue ) {
				// A woken writer becomes the holder while beingPassedToNextInQueue is still set.
				// That blocks newcomers until releaseFromWriting clears it.
				makeWriterWait( );
			}
			
			makeThisThreadTheWriteLockHolder( );
		}
		finally {
			operationLock.unlock( );
		}
	}

	
	private void makeWriterWait(  ) {
		addToWaitList( false );
	}
	
	private void makeReaderWait( ) {
		addToWaitList(true);
	}
	
	private void addToWaitList(boolean reader) {
		FevOperationCondition operationCondition = new FevOperationCondition(operationLock,reader);
		conditions.addFirst(operationCondition);
		// await gives up operationLock while blocked and holds it again when it returns.
		operationCondition.await(); 		//This releases this lock.
	}
	
	private FevSessionedThread getSessionedThread( ) {
		return FevCommonMain.getFevCentralInstanceMainFromCurrentThread( ).getCentralSession( ).getSessionedThread( );
	}

	public void releaseFromWriting( ) {
		operationLock.lock( );
		
		try {
			// Only the sessioned thread that seized for writing may release.
			if ( !getSessionedThread( ).equals( writerThreadHoldingLock ) ) {
				Log.fatal( "Unexpected thread tried to release. Releaser: %s Expected: %s" , 
						getSessionedThread( ) , writerThreadHoldingLock );
			}
			
			writerThreadHoldingLock = null;
			beingPassedToNextInQueue = false;
			
			// removeLast is the oldest waiter. The flag stays set until that waiter takes over or
			// passes the lock on.
			if ( hasWaiters( ) ) {
				FevOperationCondition operationCondition = conditions.removeLast( );
				beingPassedToNextInQueue = true;
				operationCondition.signal( );
			}
		}
		finally {
			operationLock.unlock( );
		}
	}
	
	private void makeThisThreadTheWriteLockHolder( ) {
		this.writerThreadHoldingLock = getSessionedThread( );
	}
	
	@Override
	public String toString( ) {
		StringBuilder sb = new StringBuilder( );
		// Conditions are listed newest first, so "RW" means a writer is next to run and a reader
		// waits behind it.
		if (conditions.size() == 0 ) {
			sb.append("EMPTY");
		}
		else {
			for ( FevOperationCondition operationCondition : conditions ) { 
				if ( operationCondition.isRead() ) {
					sb.append('R');
				}
				else {
					sb.append('W');
				}
			}
		}
		
		if ( isHeldForWriting() ) {
			sb.append("  ");
			sb.append(this.writerThreadHoldingLock.getName());
		}
		else {
			sb.append("   NOT HELD");
		}
		return sb.toString();
	}
}
