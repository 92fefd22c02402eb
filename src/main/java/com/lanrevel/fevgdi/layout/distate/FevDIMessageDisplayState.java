/*
 * Marks where in a layout the pending editing messages are shown. When added to a layout, it takes
 * the layout's undisplayed messages, clears them from the layout, and adds them at this position
 * through the parent layoutable. A unit must have exactly two attributes. Clicks return no
 * message, and input events are rejected.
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

public class FevDIMessageDisplayState extends FevDIState {

    public FevDIMessageDisplayState(FevLayoutable layoutableParent) {
        super(layoutableParent);
        this.type = 319;
    }

    public void loadFromString(FevString unitString) {
        super.loadFromString(unitString);
        int numberAttributes = parsedScriptUnit.getNumberAttributes();
        if (numberAttributes != 2)
            Log.fatal("Invalid message unit. Must be exactly 2 attributes. Found: %d. %s",
                    numberAttributes,  unitString);
    }

    public void specializedAddToLayout(FevDirectLayout layout) {
        FevEditingMessages messages = layout.getUndisplayedMessages();
        // The messages are taken before the clear, so the layout no longer lists them as
        // undisplayed while they are laid out here.
        layout.clearUndisplayedMessages();
        messages.addToLayout(layout, getLayoutableParent());
    }

    /**
     * Clicking on displayed messages yields no editing message.
     */
    public FevEditingMessages handleClickEvent(FevPoint mousePoint
            , FevInputPanel inputPanel, FevClerk fevClerk) {
        return FevEditingMessages.NO_MESSAGE;
    }

    public FevEditingMessages handleInputEvent(FevInputEvent inputEvent,
                                               FevParseContext parseContext){
        Log.fatal("A FevDIMessageState should never handle an input event.");
        return null;
    }
}
