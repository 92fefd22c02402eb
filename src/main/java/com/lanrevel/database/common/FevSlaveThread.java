/*
 * Registers itself with its master session on construction, so removeAllSlaveThreads can interrupt
 * it.
 */
package com.lanrevel.database.common;

public class FevSlaveThread extends FevSessionedThread {

    public FevSlaveThread (FevInstanceSession masterSession, Runnable runnable) {
        super(runnable);
        setSession(masterSession);
        masterSession.addSlaveThread(this);
    }

}
