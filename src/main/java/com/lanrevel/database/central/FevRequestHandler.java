package com.lanrevel.database.central;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.central.threads.FevCentralRequestHandlerThread;
import com.lanrevel.object.FevObject;

/**
 * FormEver abstract generic class for handling FormEver Central requests.
 * Despite its name it is not necessarily Cloud related.
 */
public abstract class FevRequestHandler extends FevObject implements Runnable {

  /**
   * Wait time while waiting for a request.
   */
  private static final long WAIT_TIME = 500;

  /**
   * Has it be aborted?
   */
  private boolean aborted = false;

  /**
   * Gets the session parameters for this thread.
   *
   * @return a Session
   */
  public FevCentralInstanceSession getSession() {
    // This only works on a FevCentralRequestHandlerThread; on any other thread the cast throws
    // ClassCastException. The session returned belongs to the calling thread, not to this handler
    // object.
    FevCentralRequestHandlerThread centralRequestHandlerThread =
      (FevCentralRequestHandlerThread) Thread.currentThread();
    FevCentralInstanceSession centralInstanceSession =
      (FevCentralInstanceSession) centralRequestHandlerThread.getSession();
    return centralInstanceSession;
  } // getSession()

  /**
   * isAborted.
   *
   * @return a boolean.
   */
  public boolean isAborted() {
    // The flag is only read and written here; nothing in this class acts on it.
    return aborted;
  } // public boolean isAborted()

  /**
   * setAborted.
   *
   * @param aborted a boolean.
   */
  public void setAborted(boolean aborted) {
    this.aborted = aborted;
  } // public void setAborted(boolean aborted)

  /**
   * shutDownCommunications.
   */
  public abstract void shutDownCommunications();

} // FevRequestHandler
