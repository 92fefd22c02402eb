/*
 * A line break built in code rather than parsed: loadFromString is rejected, so an ID can be given
 * only through setID. The state starts unnamed and hard. When added to a layout, it calls
 * softNewLine if soft is set and newLine otherwise. Click and input events are rejected.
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

public class FevDINewLineState extends FevDIState {

    public boolean isSoft() {
        return soft;
    }

    public void setSoft(boolean soft) {
        this.soft = soft;
    }

    /**
     * Public as well as exposed through accessors; the default false makes a hard line break.
     */
    public boolean soft;
    public FevDINewLineState(FevLayoutable layoutableParent) {
        super(layoutableParent);
        type = 314;
        named = false;
        soft = false;
    }



    public void loadFromString(FevString unitString) {
        Log.fatal("New line state should not be loaded from a unit string. %s"
                , unitString);
    }


    /**
     * The only way to give this state an ID, since it never parses a unit string.
     */
    public void setID(String ID) {
        this.ID = ID;
    }
    public void specializedAddToLayout(FevDirectLayout layout) {
        // soft picks the layout's softNewLine over its plain newLine.
        if (soft) {
            layout.softNewLine();
        } else {
            layout.newLine();
        }
    }

    public FevEditingMessages handleClickEvent(FevPoint mousePoint
            , FevInputPanel inputPanel, FevClerk fevClerk) {
        Log.fatal("A FevDINewLineState should never handle a click event.");
        return FevEditingMessages.NO_MESSAGE;
    }

    public FevEditingMessages handleInputEvent(FevInputEvent inputEvent,
                                               FevParseContext parseContext){
        Log.fatal("A FevDINewLineState should never handle an input event.");
        return null;
    }

}
