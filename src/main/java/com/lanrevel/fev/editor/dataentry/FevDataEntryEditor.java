package com.lanrevel.fev.editor.dataentry;

import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.text.editingmessages.FevEditingMessages;

/**
 * Subclasses apply an input event to their state and report the messages to show.
 */
public abstract class FevDataEntryEditor extends FevLayoutAdapter {
    //Handles an input event and returns any editing messages

    public abstract FevEditingMessages handleInputEvent(FevInputEvent inputEvent);
}
