package com.lanrevel.database.central.threads;

import com.lanrevel.object.FevObject;
import com.lanrevel.util.FevStopWatch;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Process-wide pool of power threads. A thread is handed out only after its busy flag is set under
 * the pool lock, and it clears the flag under the same lock when done. The pool only grows: when
 * every thread is busy, a new one is started and kept.
 */
public class FevCentralLocalSessionRequestHandlerThreadPool extends FevObject {
  private static FevCentralLocalSessionRequestHandlerThreadPool centralLocalSessionRequestHandlerThreadPool;
  private static final int STARTING_SIZE_OF_THREAD_POOL_FOR_PRIVATE_SERVER = 10;
  private static final int STARTING_SIZE_OF_THREAD_POOL_FOR_CLOUD_SERVER = 100;

  public static void constructCentralLocalSessionReuestHandlerThreadPool(boolean privateServer) {
    // Each call replaces the stored pool.
    centralLocalSessionRequestHandlerThreadPool = new FevCentralLocalSessionRequestHandlerThreadPool(privateServer);
  }

  /**
   * Null until constructCentralLocalSessionReuestHandlerThreadPool has run.
   */
  public static FevCentralLocalSessionRequestHandlerThreadPool getCentralLocalSessionReuestHandlerThreadPool() {
    return centralLocalSessionRequestHandlerThreadPool;
  }
  /**
   * Fair lock, so callers and finishing threads take it in arrival order. The power threads share
   * it through the getter below.
   */
  private ReentrantLock localSessionRequestHandlerThreadPoolLock = new ReentrantLock(true);
  private ArrayList<FevCentralLocalSessionRequestHandlerPowerThread> centralLocalSessionRequestHandlerThreads =
          new ArrayList<FevCentralLocalSessionRequestHandlerPowerThread>();

  public FevCentralLocalSessionRequestHandlerThreadPool(boolean privateServer) {
    if (privateServer) {
      // This is only the starting size. getLocalSessionRequestHandlerThread adds threads beyond it
      // on demand.
      startThreads(STARTING_SIZE_OF_THREAD_POOL_FOR_PRIVATE_SERVER);
    } else {
      startThreads(STARTING_SIZE_OF_THREAD_POOL_FOR_CLOUD_SERVER);
    }
  }

  private void startThreads(int numberThreads) {
    // So that it can be shut down gracefully lock access
    localSessionRequestHandlerThreadPoolLock.lock();
    try {
      FevStopWatch stopWatch = new FevStopWatch();
      stopWatch.start();
      for (int i = 0; i < numberThreads; i++) {
        FevCentralLocalSessionRequestHandlerPowerThread localSessionRequestHandlerPowerThread =
                new FevCentralLocalSessionRequestHandlerPowerThread(this);
        // The thread is started before it is added, but the pool lock is held throughout, so no
        // caller can take it until the loop is done. A new thread waits on its empty pipe.
        localSessionRequestHandlerPowerThread.start();
        centralLocalSessionRequestHandlerThreads.add(localSessionRequestHandlerPowerThread);
      }
      String msg = String.format("%n %d Local session request handler threads started", numberThreads);
      // If time is of interest then use the stop watch.
      stopWatch.printElapsedTime(msg);
    } finally {
      localSessionRequestHandlerThreadPoolLock.unlock();
    }
  }

  public ReentrantLock getLocalSessionRequestHandlerThreadPoolLock() {
    return localSessionRequestHandlerThreadPoolLock;
  }

  // Access is controlled so no two threads can get the same one.
  public FevCentralLocalSessionRequestHandlerPowerThread getLocalSessionRequestHandlerThread() {
    localSessionRequestHandlerThreadPoolLock.lock();
    try {
      // The scan runs in list order, so the earliest-started free thread is reused first.
      for (int i = 0; i < centralLocalSessionRequestHandlerThreads.size(); i++) {
        FevCentralLocalSessionRequestHandlerPowerThread powerThread = centralLocalSessionRequestHandlerThreads.get(i);
        // The pool sets the busy flag when handing out a thread. Upon finishing a request the thread
        // locks this power thread pool and sets the flag back to not busy.
        if (!powerThread.isBusy()) {
          powerThread.setBusy(true);
          return powerThread;
        }
      }
      // No free thread, so start a new one and add it to the pool
      FevCentralLocalSessionRequestHandlerPowerThread localSessionRequestHandlerPowerThread =
              new FevCentralLocalSessionRequestHandlerPowerThread(this);
      localSessionRequestHandlerPowerThread.start();
      centralLocalSessionRequestHandlerThreads.add(localSessionRequestHandlerPowerThread);
      // Busy is set before the lock is released, so no other caller can pick this thread.
      localSessionRequestHandlerPowerThread.setBusy(true);
      return localSessionRequestHandlerPowerThread;
    } finally {
      localSessionRequestHandlerThreadPoolLock.unlock();
    }
  }
}
