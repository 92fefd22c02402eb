package com.lanrevel.database.central.threads;

import com.lanrevel.database.central.FevCloudChannelRequestHandler;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.util.FevPipe;
import com.lanrevel.util.Log;

/**
 * Pooled worker that runs one injected request handler at a time. The pool changes the busy flag
 * only while holding the pool lock, and so does run. That is how the pool avoids handing one
 * thread to two callers.
 */
public class FevCentralLocalSessionRequestHandlerPowerThread extends FevCentralLocalSessionRequestHandlerThread {
  private FevPipe<FevCloudChannelRequestHandler> requestPipe = new FevPipe<FevCloudChannelRequestHandler>();
  private FevCentralLocalSessionRequestHandlerThreadPool localSessionRequestHandlerThreadPool;
  private boolean busy = false;

  public FevCentralLocalSessionRequestHandlerPowerThread(FevCentralLocalSessionRequestHandlerThreadPool localSessionRequestHandlerThreadPool) {
    this.localSessionRequestHandlerThreadPool = localSessionRequestHandlerThreadPool;
  }

  public void injectRequestHandler(FevCloudChannelRequestHandler cloudChannelRequestHandler) {
    // run blocks on the pipe until a handler is put here. The pool marks the thread busy before
    // returning it, so injection always comes after busy is set.
    requestPipe.put(cloudChannelRequestHandler);
  }

  public boolean isBusy() {
    return busy;
  }

  public void setBusy(boolean busy) {
    this.busy = busy;
  }

  //
  // Runnable implementation
  //

  @Override
  public void run() {
    boolean interrupted = false;
    while (true) {
      FevCloudChannelRequestHandler cloudChannelRequestHandler = null;
      try {
        cloudChannelRequestHandler = requestPipe.get();
        cloudChannelRequestHandler.run();
      } catch (InterruptedException ie) {
        // This can happen if the thread is shut down. Not a big deal.
        interrupted = true;
      }
      // The lock is taken after the handler returns, so resetting and freeing this thread cannot
      // interleave with the pool scanning for a free one.
      localSessionRequestHandlerThreadPool.getLocalSessionRequestHandlerThreadPoolLock().lock();
      try {
        // A thread that finished a request should still be flagged busy; if not, something has gone wrong
        if (!busy && !interrupted) {
          Log.fatal("Expecting this to be a busy thread being made available. Flag shows it is not busy.");
        }
          // If a session has been set even though we have been interrupted then clear it
          clearSession();
          // Having finished the request handler need to mark this local session request handler thread as
          // not busy and ready to reuse for another request. NOTE: It is possible for the main thread
          // at the same time to access the local session request handler for a local session. But the
          // DB lock in the current DB session thread as well as the locks used by the local session
          // request handler thread pool should prevent any problems.
          //
          // Clean up anything that might have been be left over from the last request.
          // No need to clean the DB session. That happens each time a local session is created.
          setDBVersion(FevDBState.UNSET_DBVERSION);
          // Cleared last, after the session and DB version are reset, so the next caller never
          // gets a thread with leftovers.
          busy = false;
      } finally {
        localSessionRequestHandlerThreadPool.getLocalSessionRequestHandlerThreadPoolLock().unlock();
      }
    }
  }

}
