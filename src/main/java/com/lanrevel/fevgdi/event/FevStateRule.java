/*
 * Holds one row of a state table: in a start state, an event with a given command runs an action
 * and then moves to an end state. All fields are final, so a rule cannot change after it is built.
 * The state machine matches rules on start state and command, and the text forms use FevClerk and
 * FevEvent descriptions.
 */
package com.lanrevel.fevgdi.event;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.text.FevString;

public class FevStateRule {
    private final int startState;
    private final int command;
    private final int endState;
    /**
     * Values of 10000 or more request a grab, and the remainder mod 10000 is the action, e.g.
     * 10005 is action 5 with a grab.
     */
    private final int action;

    public FevStateRule (int startState, int command, int endState, int action) {
        this.startState = startState;
        this.command = command;
        this.endState = endState;
        this.action = action;
    }
    public FevString toFevString() {
        return FevString.format("State machine rule: Start: %s EventType: %s End: %s Action: %s",
                FevClerk.stateDesc(getStartState()),
                FevEvent.eventCommandDescription(getCommand()),
                FevClerk.stateDesc(getEndState()),
                FevClerk.actionDesc(getAction()));
    }
    public String toString() {
        return toFevString().toString();
    }
    //accessors -----------------------------
    public int getStartState() {
        return startState;
    }

    public int getCommand() {
        return command;
    }

    public int getEndState() {
        return endState;
    }

    public int getAction() {
        return action;
    }
}
