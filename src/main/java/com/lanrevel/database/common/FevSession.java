/*
 * Base for every session kind: holds an integer session type, a description that starts as
 * "<Undescribed Session>", an optional message prefix, and the thread running the session. All
 * fields are plain get/set state with no checks, so any caller may change the type or thread at
 * any time.
 */
package com.lanrevel.database.common;

import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;

public abstract class FevSession extends FevObject {

    // constants for session type

    public static final int SESSION_TYPE_UNSET = -1;

    /**
     * Local types run 1 to 6, central ones 10 to 12, startup and initialization types 20 to 22 and
     * 30; -1 means unset.
     */
    public static final int SESSION_TYPE_LOCAL_PRIMARY = 1;
    public static final int SESSION_TYPE_LOCAL_SUBSESSION = 2;
    public static final int SESSION_TYPE_LOCAL_SUBSESSION_DISPLAY_LIST = 3;
    public static final int SESSION_TYPE_LOCAL_SUBSESSION_REPORT = 4;
    public static final int SESSION_TYPE_LOCAL_SUBSESSION_PROCEDURE = 5;
    public static final int SESSION_TYPE_LOCAL_SUBSESSION_PERSISTENT_PROPERTY = 6;

    public static final int SESSION_TYPE_CENTRAL_PRIMARY = 10;
    public static final int SESSION_TYPE_CENTRAL_SUBSESSION = 11;
    public static final int SESSION_TYPE_CENTRAL_SUBSESSION_REPORT = 12;

    public static final int SESSION_TYPE_CENTRAL_CLOUD_STARTUP = 20;
    public static final int SESSION_TYPE_CENTRAL_PRIVATE_SERVER_STARTUP = 21;
    public static final int SESSION_TYPE_CENTRAL_INSTANCE_INITIALIZATION = 22;

    public static final int SESSION_TYPE_LOCAL_INITIALIZATION = 30;

    /**
     * Set independently of FevSessionedThread.setSession; neither setter updates the other side,
     * so callers must link both.
     */
    private FevSessionedThread sessionedThread;

    // sessions could be part of a message - which would have a message prefix
    private FevString messagePrefix;

    private FevString description = new FevString ("<Undescribed Session>");
    /**
     * The initializer is overwritten at once by the only constructor, which every subclass must
     * call with a type.
     */
    private int sessionType = SESSION_TYPE_UNSET;

    public FevSession (int sessionType) {
        this.sessionType = sessionType;
    }

    public void setSessionType (int sessionType) {
        this.sessionType = sessionType;
    }

    public FevSessionedThread getSessionedThread() {
        return sessionedThread;
    }

    public void setSessionedThread(FevSessionedThread sessionedThread) {
        this.sessionedThread = sessionedThread;
    }


    public FevString getMessagePrefix() {
        return messagePrefix;
    }

    public void setMessagePrefix(FevString messagePrefix) {
        this.messagePrefix = messagePrefix;
    }

    public FevString getDescription() {
        return description;
    }

    public void setDescription(FevString description) {
        this.description = description;
    }

    public int getSessionType () {
        return sessionType;
    }

}
