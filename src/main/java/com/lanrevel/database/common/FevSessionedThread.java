/*
 * Carries a reference to the session it serves; clearSession sets it back to null, the same value
 * it holds before setSession.
 */
package com.lanrevel.database.common;

public class FevSessionedThread  extends FevVersionedThread {

    private FevSession session;

    public FevSessionedThread() {}

    public FevSessionedThread(Runnable target) {
        super(target);
    }

    public FevSession getSession() {
        return session;
    }

    public void setSession(FevSession session) {
        this.session = session;
    }

    public void clearSession () {
        session = null;
    }
}
