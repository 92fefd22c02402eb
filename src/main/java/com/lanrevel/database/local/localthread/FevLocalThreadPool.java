/*
 * Keeps a growing list of worker threads, ten of them started up front, and hands out an idle one
 * on each request. Claims scan under a fair lock that the workers also take when they mark
 * themselves idle, so no thread is given to two callers at once.
 */
package com.lanrevel.database.local.localthread;

import com.lanrevel.object.FevObject;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class FevLocalThreadPool extends FevObject {
	private static final int STARTING_SIZE_FOR_LOCAL_THREAD_POOL = 10;

	/**
	 * Fair ordering means waiting claimers and releasing workers acquire the lock in arrival
	 * order.
	 */
	private ReentrantLock localThreadPoolLock = new ReentrantLock(true);
	
	private ArrayList<FevLocalPowerThread> centralLocalSessionRequestHandlerThreads = new ArrayList<FevLocalPowerThread>();

	public FevLocalThreadPool() {
		startThreads(STARTING_SIZE_FOR_LOCAL_THREAD_POOL);
	}

	private void startThreads(int numberThreads) {
		localThreadPoolLock.lock();
		
		try {
			for (int i = 0; i < numberThreads; ++i) {
				FevLocalPowerThread localPowerThread = new FevLocalPowerThread(this);
				localPowerThread.start();
				centralLocalSessionRequestHandlerThreads.add(localPowerThread);
			}
			
		} finally {
			localThreadPoolLock.unlock();
		}
	}
	
	public ReentrantLock getLocalThreadPoolLock() {
		return localThreadPoolLock;
	}

	public FevLocalPowerThread getLocalSessionRequestHandlerThread() {
		localThreadPoolLock.lock();
		
		try {
			// The first idle thread in list order wins; marking it busy before unlocking reserves
			// it.
			for (int threadIndex = 0 ; threadIndex < centralLocalSessionRequestHandlerThreads.size() ; ++threadIndex) {
				FevLocalPowerThread requestHandlerThead = centralLocalSessionRequestHandlerThreads.get(threadIndex);
	
				if (!requestHandlerThead.isBusy()) {
					requestHandlerThead.setBusy(true);
					return requestHandlerThead;
				}
			}
			
			// When no thread is idle, the pool grows by one; nothing here removes threads.
			FevLocalPowerThread localPowerThread = new FevLocalPowerThread(this);
			localPowerThread.start();
			centralLocalSessionRequestHandlerThreads.add(localPowerThread);
			localPowerThread.setBusy(true);
			return localPowerThread;

		} finally {
			localThreadPoolLock.unlock();
		}
	}
}
