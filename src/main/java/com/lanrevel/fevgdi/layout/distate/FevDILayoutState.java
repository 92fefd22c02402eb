/*
 * Holds one layout's view states, keyed by lower-cased view ID. When the layout is built, it uses
 * the view the parent layoutable names as current. Views arrive through addState, which takes only
 * states of type 102 and casts them to FevDIViewState. So every view must be added before
 * specializedAddToLayout or any message lookup runs. The view stored as "messages" supplies
 * message text, message IDs and raw message unit strings to callers. Click and input events go to
 * Log.fatal, because this state is never meant to receive them.
 */
package com.lanrevel.fevgdi.layout.distate;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutable;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class FevDILayoutState extends FevDIState {

    /**
     * Keys are the view IDs lower-cased by addState, so any lookup must use a lower-case key. Two
     * views whose IDs differ only in case share one key, and the one added later wins.
     */
    private HashMap<String,FevDIViewState> views;

    public FevDILayoutState(FevLayoutable layoutableParent) {
        super(layoutableParent);
        views = new HashMap<String,FevDIViewState>();
        this.type = 101;
    }
    public FevDIViewState getView(String viewName) {
        // Returns null when no view has this key; "Main" misses a view stored under "main".
        return views.get(viewName);
    }
    public void loadFromString(FevString unitString) {
        super.loadFromString(unitString);
        int numberAttributes = parsedScriptUnit.getNumberAttributes();
        // Together with the next check, this accepts exactly two attributes.
        if (numberAttributes < 2)
            Log.fatal("Invalid start layout unit. Not engough attributes (%d). %s",
                    numberAttributes,  unitString);
        if (numberAttributes > 2)
            Log.fatal("Invalid start layout unit. Too many attributes (%d). %s",
                    numberAttributes,  unitString);
    }

    public void addState(FevDIState state) {
        // The cast on the next statement relies on this type check.
        if (state.getType() != 102)
            Log.fatal("Expecting view state to add to layout. Found: %d",
                    state.getType());
        FevDIViewState viewState = (FevDIViewState) state;
        views.put(viewState.getID().toLowerCase(), viewState);
    }

    @Override
    public void specializedAddToLayout(FevDirectLayout layout) {
        String currentView = getLayoutableParent().getCurrentView();
        // The current view name is used as given, without lower-casing, so it must already match
        // the lower-cased ID stored by addState.
        FevDIViewState view = views.get(currentView);
        if (view == null)
            Log.fatal("Unable to find view state for view: %s", currentView);
        addStateToLayout(layout, view);
    }

    public FevEditingMessages handleClickEvent(FevPoint mousePoint
            , FevInputPanel inputPanel, FevClerk fevClerk) {
        Log.fatal("A FevDILayoutState should never handle a click event.");
        return FevEditingMessages.NO_MESSAGE;
    }

    public FevEditingMessages handleInputEvent(FevInputEvent inputEvent,
                                               FevParseContext parseContext){
        Log.fatal("A FevDILayoutState should never handle an input event.");
        return null;
    }
    public FevString getMessageText(String editingMessageID) {
        // The key here is "messages", the same key the two methods below use. This lookup expects
        // a messages view to have been added, and it goes on to use the result without a null
        // check. IDs are compared ignoring case, the first match wins, and null is returned when
        // no message matches.
        FevDIViewState messagesViewState = views.get("Messages".toLowerCase());
        ArrayList<FevDIMessageState> messageStates =
        messagesViewState.getMessageStates();
        for (FevDIMessageState messageState : messageStates) {
            if (messageState.getID().equalsIgnoreCase(editingMessageID)) {
                return messageState.getMessageText();
            }
        }
        return null;
    }
    /**
     * Returns an empty list when there is no messages view; otherwise the IDs come in the order
     * getMessageStates gives.
     */
    public ArrayList<String> getMessageIDs() {
        ArrayList<String> messageIDs = new ArrayList<String>();
        FevDIViewState messagesViewState = views.get("messages");
        if (messagesViewState != null) {
            ArrayList<FevDIMessageState> messageStates =
                    messagesViewState.getMessageStates();
            for (FevDIMessageState messageState : messageStates) {
                messageIDs.add(messageState.getID());
            }
        }
        return messageIDs;
    }
    /**
     * Gives each message's original unit string, in the same order as getMessageIDs.
     */
    public ArrayList<FevString> getListOfMessageLayoutStrings() {
        ArrayList<FevString> messageLayouts = new ArrayList<FevString>();
        FevDIViewState messagesViewState = views.get("messages");
        if (messagesViewState != null) {
            ArrayList<FevDIMessageState> messageStates =
                    messagesViewState.getMessageStates();
            for (FevDIMessageState messageState : messageStates) {
                messageLayouts.add(messageState.getUnitString());
            }
        }
        return messageLayouts;
    }
}
