package com.lanrevel.fevgdi.event;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.cursor.FevTextCursorPaneClerk;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * A table-driven state machine for one clerk. The first rule matching the event command and the
 * current state picks the action. The action's return code, or else the rule's end state, decides
 * the next state.
 */
public class FevStateMachine {
    private FevClerk ownerClerk;     //key back pointer to owner clerk instance
    private FevStateRule[] rules;
    private FevActionDispatcher actionDispatcher;

    //the current state is the only state this class needs to keep track of
    private int currentState;

    //UGLY HACK to support valid start states that are not shown in the rule list
    //use with caution, recognizing that the list of valid states isn't immediately obvious when looking at the rules table
    private ArrayList<Integer> otherValidStates = new ArrayList<Integer>();


    public FevStateMachine (FevClerk clerk, FevStateRule[] rules, FevActionDispatcher actionDispatcher) {
        this.rules = rules;
        this.actionDispatcher = actionDispatcher;
        this.ownerClerk = clerk;
        // runStateMachine reports a fatal error if this marker is still set when an event arrives.
        currentState = FevClerk.STATE_NOT_INITIALIZED; // uninitialized
    }

    public void setOtherValidState(int otherState) { otherValidStates.add(otherState);}

    public int getCurrentState() {
        return currentState;
    }

    public FevStateRule[] getRules() {
        return rules;
    }

    public void setRules(FevStateRule[] rules) {
        this.rules = rules;
    }

    /**
     * Extra rules come first, and runStateMachine stops at the first match. So an extra rule wins
     * over a rule with the same state and command. If one array is null or empty, the other is
     * returned as is, and two null arrays give null.
     */
    public static FevStateRule[] combineRules(FevStateRule[] extraRules, FevStateRule[] rules) {
        FevStateRule[] newRules = null;
        if(extraRules == null || extraRules.length == 0) {
            newRules = rules;
        } else if (rules == null || rules.length == 0) {
            newRules = extraRules;
        } else {
            newRules = new FevStateRule[extraRules.length + rules.length];
            for(int i = 0; i < extraRules.length; i++) {
                newRules[i] = extraRules[i];
            }
            for(int i = 0; i < rules.length; i++) {
                newRules[extraRules.length + i] = rules[i];
            }

        }
        return newRules;
    }
    /**
     * Existing rules are passed as the leading argument, so they keep precedence over the new
     * ones.
     */
    public void addRules(FevStateRule[] newRules) {
        if(rules == null) {
            rules = newRules;
        } else {
            rules = combineRules(rules, newRules);
        }
    }

    /**
     * rules must not be null here; a null table throws NullPointerException, and so does
     * runStateMachine.
     */
    public boolean isLegalState(int state) {
        if(otherValidStates.contains(state)) {
            return true;
        }
        for(FevStateRule rule : rules) {
            if(rule.getStartState() == state) {
                return true;
            }
        }
        return false;
    }
    //state changes are routed through the owner clerk
    private void setCurrentState(int newState) { ownerClerk.setMachineState(newState, false); }
//typically, only the setMachineState method from clerks can use this
    public void actualChangeState(int newState) { currentState = newState; }


    public int runStateMachine(FevEvent fevEvent) {
        int returnCode = 0;
        boolean isThereAnyRuleForThisEventAndState = false;
        boolean ruleWasSkipped = false;
        int matchedAction = -1;
        boolean actionIsGrabRequested = false;
        FevString clerkDesc = null; // optimization to defer fetching of clerk desc until we actually need it

        if(currentState == FevClerk.STATE_NOT_INITIALIZED) {
            Log.fatal("Attempt to run state machine for clerk (%s) in uninitialized state", ownerClerk);
        }
        // Only the first rule matching command and state is used. If its gating conditions fail,
        // later rules are not tried.
        for (int i = 0; i < rules.length; i++) {
            FevStateRule fevStateRule = rules[i];
            if ((fevStateRule.getCommand() != fevEvent.getEventCommand()) ||
                    (fevStateRule.getStartState() != currentState)) {
                continue;
            }
            isThereAnyRuleForThisEventAndState = true;
            matchedAction = fevStateRule.getAction();
            // Actions at or above 10000 carry a grab request. For example, 10007 grabs and runs
            // action 7.
            actionIsGrabRequested = matchedAction >= 10000; // ACTION_RANGE;
            matchedAction = matchedAction%10000;//ACTION_RANGE;
            // the rule only runs for grab actions, notifications, clerks of the active office page,
            // or zoom events on the mouse clicked panel
            if (actionIsGrabRequested
                    ||
                    FevEvent.isNotification (fevEvent) ||
                    ownerClerk.isChildOfActiveFevOfficePageClerk ()
                    || (ownerClerk.isActiveFevOfficePageClerk ()
                    && ownerClerk.getPanel ().isFevOfficePage ())
                    || (fevEvent.isZoomEvent ()
                    && ownerClerk.isMouseClickedPanel ())) {
                // conditions under which we don't want to clutter logs with messages relating to FevTextCursor only events:
                if(!(ownerClerk instanceof FevTextCursorPaneClerk)) {
                    // The description is fetched at most once per call and reused by every later
                    // log line.
                    if (clerkDesc == null) clerkDesc = ownerClerk.getDesc();
                    Log.logIfGDIDebugOn(clerkDesc + " State: "
                            + FevClerk.stateDesc(fevStateRule.getStartState())
                            + " Event Type: "
                            + FevEvent.eventCommandDescription(fevEvent.getEventCommand())
                            + " Action: "
                            + FevClerk.actionDesc(fevStateRule.getAction())
                    );
                }
                returnCode = doAction(matchedAction, fevStateRule, fevEvent);
                handleReturnCode(returnCode, fevStateRule);
            } else {
                ruleWasSkipped = true;
            }
            break;
        }
        // When no rule matched, or the matched rule was skipped, action 400 is dispatched and its
        // code becomes the result.
        if(!isThereAnyRuleForThisEventAndState || ruleWasSkipped) {
            if(!isThereAnyRuleForThisEventAndState) {
                if (clerkDesc == null) clerkDesc = ownerClerk.getDesc();
                Log.logIfGDIDebugOn("Rule not found in: "
                        + clerkDesc + " State: "
                        + FevClerk.stateDesc(currentState)
                        + " Command: "
                        + FevEvent.eventCommandDescription(fevEvent.getEventCommand()));
            } else if(Log.isEventDebugFlag ()) {
                // the skip reason is only composed when event debugging is on
                boolean notActiveOfficePageClerk = !ownerClerk.isActiveFevOfficePageClerk();
                boolean panelNotOfficePage = !ownerClerk.getPanel ().isFevOfficePage ();
                boolean notChildOfActiveOfficePageClerk = !ownerClerk.isChildOfActiveFevOfficePageClerk ();
                boolean notAGrabAction = !actionIsGrabRequested;
                boolean invalidNotification = !FevEvent.isNotification (fevEvent);
                boolean invalidClickedPanel = false;
                FevStringBuilder sb = new FevStringBuilder();
                if(notActiveOfficePageClerk) sb.append("owner clerk not an active office page clerk : ");
                if(panelNotOfficePage) sb.append("owner clerk's panel is not an active office page : ");
                if(notChildOfActiveOfficePageClerk) sb.append("owner clerk is not child of an active office page clerk : ");
                if(notAGrabAction) sb.append("not grab action : ");
                if(invalidNotification) sb.append("not notification : ");
                // A non-zoom event always adds its own reason, so the skip reason is never empty
                // for it.
                if(fevEvent.isZoomEvent()) {
                    invalidClickedPanel = !ownerClerk.isMouseClickedPanel();
                    if(invalidClickedPanel) sb.append("is zoom event but not the mouse clicked panel");
                } else {
                    sb.append("is not zoom event");
                }
                if (clerkDesc == null) clerkDesc = ownerClerk.getDesc();
                Log.logIfGDIDebugOn("Rule skipped in:   "
                        + clerkDesc + " State: "
                        + FevClerk.stateDesc(currentState)
                        + " Command: "
                        + FevEvent.eventCommandDescription(fevEvent.getEventCommand()));
                Log.logGDI("Skip reason: %s", sb.toString());
            }
            //force the quick quit in most cases
            returnCode = actionDispatcher.doAction(FevActionDispatcher.ACTION_RELAY, fevEvent);
        }
        return returnCode;
    }

    private int doAction(int action, FevStateRule fevStateRule, FevEvent fevEvent) {
        int returnCode;
        // dispatch action based on current state and action type.
        int combinedActionOffset = currentState + action;
        returnCode = actionDispatcher.doAction(combinedActionOffset, fevEvent);
        // -2 from the dispatcher means no handler exists for that code.
        if (returnCode == FevActionDispatcher.UNHANDLED) {
            // no action current_state + action so just
            // call the action
            returnCode = actionDispatcher.doAction(action, fevEvent);
            // If Log.fatal returns, the -2 falls through to handleReturnCode's end-state branch,
            // since it is neither -1 nor positive.
            if (returnCode == FevActionDispatcher.UNHANDLED ) {
                Log.fatal("Unhandled action " +
                        ownerClerk.getDesc() + " " +
                        FevClerk.actionDesc(fevStateRule.getAction())
                        + " " + FevClerk.stateDesc(currentState));
            }
        }
        return returnCode;
    }

    private void handleReturnCode(int returnCode, FevStateRule fevStateRule) {
        // A rejected event leaves the state unchanged.
        if(returnCode == FevActionDispatcher.REJECT) {
            Log.logIfGDIDebugOn("Event was REJECTED by action");
        } else if (returnCode > 0) {    //some actions return a specific state, which overrides anything specified in the state machine table.
            // A positive code is taken as the next state, overriding the rule's end state.
            Log.logIfGDIDebugOn("Action specified state change for "
                    + ownerClerk.getDesc() + ": "
                    + FevClerk.stateDesc(ownerClerk.getCurrentMachineState()) + " -> " + FevClerk.stateDesc(returnCode));
            // some actions return a state change directive that should be ignored
            if(returnCode != FevClerk.STATE_EXITING) {
                // For STATE_EXITING, the change above is still logged but never applied.
                setCurrentState(returnCode);
            }
        } else {
            // A zero or negative code other than -1 applies the rule's end state. An end state of
            // -10 means the action was required to return the state itself.
            int endState = fevStateRule.getEndState();
            if(endState == FevClerk.STATE_ACTION_DETERMINED) {
                Log.fatal("State should have been determined by action but wasn't. Clerk: %s", ownerClerk.getDesc());
            }
            if(!(ownerClerk instanceof FevTextCursorPaneClerk)) {
                Log.logIfGDIDebugOn("Rule specified state change for "
                        + ownerClerk.getDesc() + ": "
                        + FevClerk.stateDesc(ownerClerk.getCurrentMachineState()) + " -> " + FevClerk.stateDesc(endState) + " " + fevStateRule);
            }
            setCurrentState(endState);
        }
    }
}
