/*
 * Unchecked exception built either from a message or from a disconnect flag; the message form
 * leaves requestedDisconnect false.
 */
package com.lanrevel.database.common;

import com.lanrevel.text.FevString;

public class FevError extends RuntimeException {

    boolean requestedDisconnect = false;

    public FevError (FevString msg) {
        super(msg.toString());
    }

    public FevError (boolean requestedDisconnect) {
        this.requestedDisconnect = requestedDisconnect;
    }

    public boolean isRequestedDisconnect () {
        return requestedDisconnect;
    }

}
