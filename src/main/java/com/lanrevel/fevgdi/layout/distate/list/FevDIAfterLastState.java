package com.lanrevel.fevgdi.layout.distate.list;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutable;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * This is the displayable class for the after last portion of a list.
 */
public class FevDIAfterLastState extends FevDIState {

    //----------------------------------------- V A R I A B L E S

    /** The states laid out by this state */
    private ArrayList<FevDIState> states = new ArrayList<FevDIState>();

    //----------------------------------------- C O N S T R U C T O R S

    /**
     * Creates a new FevDIAfterLastState.
     * 
     * @param layoutableParent
     *            the layoutable that owns this state
     */
    public FevDIAfterLastState(FevLayoutable layoutableParent) {
        super(layoutableParent);
        type = 109;
        named = false;
    }

    // -------------------------------------- P U B L I C

    /**
     * Loads the state from a string
     * 
     * @param unit
     *            the string that make up the state
     */
    public void loadFromString(FevString unit) {
        super.loadFromString(unit);
        final int numberOfAttributes = parsedScriptUnit.getNumberAttributes();
        // An after-last unit must have exactly one attribute. Any other count is logged as fatal.
        if (numberOfAttributes != 1)
            Log.fatal("Invalid after last unit. Should be exactly 1 attributes. "
                    + "Found: %d. %s", Integer.valueOf(numberOfAttributes), unit);
    }

    /**
     * Adds the given state so that it is laid out by this state.
     * 
     * @param aState
     *            the state to add
     */
    public void addState(FevDIState aState) {
        // Nothing checks for null or duplicates here, so a state added twice is laid out twice.
        states.add(aState);
    }

    /**
     * Adds the states held by this state to the layout.
     * 
     * @param layout
     *            the layout
     */
    public void specializedAddToLayout(FevDirectLayout layout) {
        // Nested states are laid out in the order they were added.
        for (FevDIState state : states)
            addStateToLayout(layout, state);
    }

    /**
     * Should never get a click.
     * 
     * @param clickPoint
     *            the point where the mouse was clicked
     * @param inputPanel
     *            the input field that the cursor is over
     * @param clerk
     *            the clerk that has determined that the click should go to this
     *            container
     */
    public FevEditingMessages handleClickEvent(FevPoint clickPoint,
            FevInputPanel inputPanel, FevClerk clerk) {
        // This state builds no input panels of its own, so no click should be routed to it.
        Log.fatal("After Last state should never get a click event");
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Should never get an input event.
     * 
     * @param inputEvent
     *            the input event
     * @param currentParseContext
     *            the parse context of the keyboard
     */
    public FevEditingMessages handleInputEvent(FevInputEvent inputEvent,
            FevParseContext currentParseContext) {
        Log.fatal("After Last state should never get an input event");
        // Reached only if Log.fatal returns, in which case the caller gets null.
        return null;
    } // handleInputEvent

}
