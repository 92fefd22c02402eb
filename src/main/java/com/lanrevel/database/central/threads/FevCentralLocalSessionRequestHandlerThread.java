/*
 * Adds shutdown signalling and current-thread session lookup to the request handler thread base.
 * shutdown sets a flag under a fair lock and interrupts the thread, so a thread blocked waiting
 * for work wakes up. The static helpers find the session, and the account name, of whichever
 * thread calls them, giving null or a placeholder account name when the calling thread carries no
 * session.
 */
package com.lanrevel.database.central.threads;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevSession;
import com.lanrevel.database.common.FevSessionedThread;
import com.lanrevel.fevmain.FevAccountName;

import java.util.concurrent.locks.ReentrantLock;

public class FevCentralLocalSessionRequestHandlerThread extends FevCentralRequestHandlerThread {
  private ReentrantLock shutdownLock = new ReentrantLock(true);
  private boolean shutdown = false;

  public void shutdown() {
    shutdownLock.lock();
    try {
      shutdown = true;
      // Incase the thread is waiting for a request to be injected, interrupt it so the shutdown
      // process can complete.
      this.interrupt();
    } finally {
      shutdownLock.unlock();
    }
  }
  //
  // constructors
  //

  public FevCentralLocalSessionRequestHandlerThread() {
    super();
  }

  public FevCentralLocalSessionRequestHandlerThread(Runnable runnable) {
    super(runnable);
  }

  //
  // setSession override
  //

  @Override
  public void setSession(FevCentralInstanceSession instanceSession) {
    super.setSession(instanceSession);
    instanceSession.setSessionedThread(this);
  }

  //
  // static helper methods
  //

  public static FevCentralInstanceSession returnCentralInstanceSessionOfCurrentThread() {
    // A null session passes through the cast as null, but a session of any other FevSession type
    // would throw ClassCastException here.
    return (FevCentralInstanceSession)returnSessionOfCurrentThread();
  }

  public static FevAccountName returnAccountNameOfCurrentThread() {
    FevCentralInstanceSession centralInstanceSession = returnCentralInstanceSessionOfCurrentThread();
    // A calling thread without a session gets a placeholder account name instead of a null
    // dereference on the next line.
    if (centralInstanceSession == null) {
      return new FevAccountName("Not identified for thread");
    }
    return returnCentralInstanceSessionOfCurrentThread().getFormeverAccountName();
  }

  public static FevSession returnSessionOfCurrentThread() {
    // Currently only FevSessionedThread supports associated sessions. Return null if none.
    Thread currentThread = Thread.currentThread();
    // Any other thread type cannot hold a session, so null is returned before the cast is
    // attempted.
    if (!(currentThread instanceof FevSessionedThread)) {
      return null;
    }
    FevSessionedThread sessionedThread = (FevSessionedThread)currentThread;
    return sessionedThread.getSession();
  }
}
