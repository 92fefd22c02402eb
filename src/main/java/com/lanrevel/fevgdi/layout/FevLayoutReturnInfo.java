/*
 * Holds what a layout pass reports back: the accumulated editing messages, the layout's size in
 * characters, and two flags a caller can set, one to wait for an assignment to finish and one to
 * stop the layout.
 */
package com.lanrevel.fevgdi.layout;

import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.editingmessages.FevEditingMessages;

public class FevLayoutReturnInfo extends FevObject{

    private FevEditingMessages editingMessages;
    private FevDimension layoutSizeInCharacters;
    /**
     * Both flags start false, the Java default, until they are set.
     */
    private boolean waitForAssignmentFinishEvent;
    private boolean terminateLayout;

    public FevLayoutReturnInfo(FevEditingMessages editingMessages, FevDimension layoutSizeInCharacters) {
        this.editingMessages = editingMessages;
        this.layoutSizeInCharacters = layoutSizeInCharacters;
    }

    public FevDimension getLayoutSizeInCharacters() {
        return layoutSizeInCharacters;
    }

    public FevEditingMessages getEditingMessages() {
        return this.editingMessages;
    }

    public void addEditingMessages(FevEditingMessages additionalEditingMessages) {
        // The field is reassigned to the call's result, so the merged messages are kept whether
        // that call returns a new object or the same one.
        this.editingMessages = editingMessages.addEditingMessages(additionalEditingMessages);
    }

    public boolean isTerminateLayout() {
        return terminateLayout;
    }

    public void setTerminateLayout(boolean terminateLayout) {
        this.terminateLayout = terminateLayout;
    }

    public boolean isWaitForAssignmentFinishEvent() {
        return waitForAssignmentFinishEvent;
    }

    public void setWaitForAssignmentFinishEvent(boolean waitForAssignmentFinishEvent) {
        this.waitForAssignmentFinishEvent = waitForAssignmentFinishEvent;
    }

}
