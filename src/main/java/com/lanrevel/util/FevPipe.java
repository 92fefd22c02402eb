package com.lanrevel.util;

import com.lanrevel.object.FevObject;

import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class FevPipe<MessageObject> extends FevObject{
	
	//Percentage of the requested wait after which the timed get method
	//gives up and returns null, allowing for waits that end slightly
	//earlier than the specified length of time.
	private static final int ACCEPTABLE_PERCENTAGE_OF_TIME = 98;
	/**
	 * A fair lock hands itself to waiting threads roughly in arrival order.
	 */
	private ReentrantLock pipeLock = new ReentrantLock(true);
	private volatile LinkedList<MessageObject> deQueue = new LinkedList<MessageObject>();
	private Condition arrivedOrTimeOut = pipeLock.newCondition();

	/**
	 * Put adds the element messageObject to the Pipe.
	 * @param messageObject
	 */
	public void put(MessageObject messageObject){
		pipeLock.lock();
		try{
			// Put adds at the front and get takes from the back, so messages come out in arrival
			// order.
			deQueue.addFirst(messageObject);
			arrivedOrTimeOut.signal();
		}finally{
			pipeLock.unlock();
		}
	}

    // Same as put but adds to the end/bottom rather than the top/front.
	public void returnToTop(MessageObject messageObject) {
		pipeLock.lock();
		try {
			// Adding at the back makes this the next element get returns, ahead of everything
			// queued.
			deQueue.addLast(messageObject);
			arrivedOrTimeOut.signal();
		} finally {
			pipeLock.unlock();
		}
	}

	/**
	 * isEmpty checks if the pipe is empty
	 */
	public boolean isEmpty() {
		pipeLock.lock();
		try{
			return deQueue.isEmpty();
		}finally{
			pipeLock.unlock();
		}
	}

    /**
     * @return The number of elements left in the pipe.
     */
    public int size() {
        pipeLock.lock();
        try{
            return deQueue.size();
        }finally{
            pipeLock.unlock();
        }
    }

	/**
	 * Empty empties the pipe so later get calls will block until
	 * put is called again injecting a new MessageObject.
	 */
	public void empty(){
		pipeLock.lock();
		try{
			deQueue.clear();
		}finally{
			pipeLock.unlock();
		}
	}
	/**
	 * Removes an element from the pipe, but if none are available,
	 * it will block until there is one.
	 * @return the element removed from the pipe.
	 * @throws InterruptedException
	 */
   public MessageObject get() throws InterruptedException{
      // The check is repeated after each wake, since another thread may have taken the element or
      // the wake may be spurious.
      while(true){//Loop until an element is available
	  pipeLock.lock();
	  try{
		  if(deQueue.size() > 0){
			return deQueue.removeLast();
		  }
		  arrivedOrTimeOut.await();
	  }finally{
		  pipeLock.unlock();
	  }
      }
    }

	/**
	 * This variant of the get method will block for at most
	 * millisecondsToWait before returning.  When returning
	 * it will return null if the Queue was not successfully
	 * populated.
	 * @param millisecondsToWait The maximum number of milliseconds which
	 *						this method will block for before returning.
	 * @return Will be null if nothing became available from the
	 * 		pipe within the specified time limit.
	 */
	public MessageObject get (int millisecondsToWait) throws InterruptedException
	{
		// With 1000 ms the method gives up once more than 980 ms have elapsed, rather than waiting
		// again for a sliver of time.
		long acceptableLowerRangeTime = (millisecondsToWait * ACCEPTABLE_PERCENTAGE_OF_TIME) / 100;
		long startTime = 0;
		boolean timerStarted = false;
		while (true) {
			pipeLock.lock();
			try{
				if(deQueue.size() > 0){
					return deQueue.removeLast();
				}
				//Check to see if we've passed the threshold for millisecondsToWait
				int remainingTimeInMilliseconds = millisecondsToWait;
				if (timerStarted) {
					long numberMilliSecondsElapsed = (System.nanoTime() - startTime) / 1000000;
					if (numberMilliSecondsElapsed > acceptableLowerRangeTime) {
						return null;//Note there shouldn't be any elements available
					}
					remainingTimeInMilliseconds = millisecondsToWait - (int)numberMilliSecondsElapsed;
				}
				else {
					startTime = System.nanoTime();
					timerStarted = true;
				}
				// Await releases the lock while waiting and holds it again on return, whether
				// signalled, timed out or woken spuriously.
				arrivedOrTimeOut.await(remainingTimeInMilliseconds,TimeUnit.MILLISECONDS);
			}finally{
				pipeLock.unlock();
			}
		}
	}

	/**
	 * seizePipeLock seizes a lock on the pipe which prevents
	 * messages from coming in so we can atomically operate on
	 * the pipe in cases where we need that.  Be sure and release
	 * it via releasePipeLock or else anything in the future which
	 * tries to do get, lock, or put will block perpetually!
	 */
	public void seizePipeLock(){
		// The lock is reentrant, so the holding thread can still call put, get and size; other
		// threads block until release.
		pipeLock.lock();
	}
	public void releasePipeLock(){
		pipeLock.unlock();
	}

    public ArrayList<MessageObject> getPipeContents(){
        ArrayList<MessageObject> messages = new ArrayList<MessageObject>();
        // Index 0 is the newest message and the last index is the one get returns next; no lock is
        // taken here.
        for(int i=0;i<deQueue.size();++i){
            messages.add(deQueue.get(i));
        }
        return messages;
    }

    /**
     * Use this to gain direct access to the underlying queue. Note - it's expected we
     * seize the pipelock before doing this unless you're sure what you're doing!!!
     */
    public Deque<MessageObject> getQueue(){
    	// This is the live list, not a copy.
    	return deQueue;
    }
}
