package com.lanrevel.database.central.threads;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevSession;
import com.lanrevel.database.common.FevSessionedThread;

// NOTE: The problem with making this sessioned is there is no way to ensure that it has been set before any actual
// activity occurs so we might choose to remove the sessioning here and actually just deal with the sessioning in the
// FevCentralLocalSessionRequestHandlerThread where this is actually used.

public abstract class FevCentralRequestHandlerThread extends FevSessionedThread {
  //
  // constructors
  //

  public FevCentralRequestHandlerThread() {
    super();
  }

  public FevCentralRequestHandlerThread(Runnable runnable) {
    super(runnable);
  }

  //
  // setSession
  //

  public void setSession(FevCentralInstanceSession instanceSession) {
    // Links both ways: the thread records the session, and the session records this thread.
    super.setSession(instanceSession);
    instanceSession.setSessionedThread(this);
  }

  //
  // static helper methods
  //

  public static FevCentralInstanceSession returnCentralInstanceSessionOfCurrentThread() {
    // The cast throws ClassCastException if the stored session is another FevSession type. A null
    // session is returned as null.
    return (FevCentralInstanceSession)returnSessionOfCurrentThread();
  }

  public static FevSession returnSessionOfCurrentThread() {
    // Currently only FevSessionedThread supports associated sessions. Return null if none.
    Thread currentThread = Thread.currentThread();
    // Threads outside the FevSessionedThread hierarchy carry no session, so they get null rather
    // than a cast failure.
    if (!(currentThread instanceof FevSessionedThread)) {
      return null;
    }
    FevSessionedThread sessionedThread = (FevSessionedThread)currentThread;
    return sessionedThread.getSession();
  }
}
