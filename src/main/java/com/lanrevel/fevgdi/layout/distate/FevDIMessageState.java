/*
 * Parses a message unit, in which attribute 2 is the message text. Attributes from 3 onward are
 * options, each named by its first value: color with a color name, warning or error for severity,
 * no translate, and locked. FevDILayoutState collects these states from its messages view to find
 * message text by ID and to list IDs and unit strings. When added to a layout, it shows the
 * layout's pending messages, just as FevDIMessageDisplayState does.
 */
package com.lanrevel.fevgdi.layout.distate;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutable;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevDIMessageState extends FevDIState {

    /**
     * Set by a warning or error option; with neither option, severity stays 0.
     */
    public static final int MESSAGE_SEVERITY_WARNING = 1000;
    public static final int MESSAGE_SEVERITY_ERROR = 1001;

    /**
     * Stays null unless a color option is given.
     */
    private FevColor color;
    private FevString messageText;
    private int severity;
    private boolean doNotTranslate;
    private boolean locked;

    public FevDIMessageState(FevLayoutable layoutableParent) {
        super(layoutableParent);
        this.type = 313;
    }

    public void loadFromString(FevString unitString) {
        super.loadFromString(unitString);
        int numberAttributes = parsedScriptUnit.getNumberAttributes();
        // Options are read at indices 3 to numberAttributes - 1, so 6 attributes allow at most
        // three options, at 3, 4 and 5.
        if (numberAttributes < 2 || numberAttributes > 6)
            Log.fatal(
            "Invalid message unit. Should have between 2 and 6 attributes. Found: %d. %s",
                    numberAttributes,  unitString);
        // The text attribute must carry no value marks; one or more values counts as malformed.
        int numberValues = parsedScriptUnit.getNumberValuesInAttribute(2);
        if (numberValues > 0)
            Log.fatal(
                    "Invalid message unit. Message text missing or has a value mark. %s",
                    unitString);
        messageText = parsedScriptUnit.getAttribute(2);
        for (int attributeIndex = 3; attributeIndex < numberAttributes; attributeIndex++) {
            numberValues = parsedScriptUnit.getNumberValuesInAttribute(attributeIndex);
            // The first value of each option attribute is its keyword, and keywords are matched
            // ignoring case.
            String atom =
                    parsedScriptUnit.getValue(attributeIndex, 0).toString();
            if (atom.equalsIgnoreCase("color")) {
                // A color option needs exactly two values: the keyword and a name that
                // FevColor.isValidColorDescription accepts.
                if (parsedScriptUnit.getNumberValuesInAttribute(attributeIndex) !=2) {
                    Log.fatal("Expecting two values for color attribute. Found %d. %s",
                            parsedScriptUnit.getNumberValuesInAttribute(attributeIndex)
                    , unitString);
                }
                String colorName =
                        parsedScriptUnit.getValue(attributeIndex, 1).toString();
                if (FevColor.isValidColorDescription(colorName)) {
                    color = FevColor.getColorFromDescription(colorName);
                } else {
                    Log.fatal("Invalid color description: %s",
                            colorName);
                }
            } else if (atom.equalsIgnoreCase("warning")
                            || atom.equalsIgnoreCase("error")) {
                // Severity options take no values, and the severity is then read from the whole
                // attribute text.
                if (parsedScriptUnit.getNumberValuesInAttribute(attributeIndex) != 0) {
                    Log.fatal(
                "Expecting zero values for warning|error attribute. Found %d. %s",
                        parsedScriptUnit.getNumberValuesInAttribute(attributeIndex)
                            , unitString);
                }
                String severityString =
                        parsedScriptUnit.getAttribute(attributeIndex).toString();
                if (severityString.equalsIgnoreCase("warning")) {
                    severity = MESSAGE_SEVERITY_WARNING;
                } else if (severityString.equalsIgnoreCase("error")) {
                    severity = MESSAGE_SEVERITY_ERROR;
                } else {
                    Log.fatal("Unrecognized severity code: %s.  (%s)",
                            severityString,
                            unitString);
                }
            } else if (atom.equalsIgnoreCase("no translate")) {
                // The keyword "no translate" includes a space. This flag and locked are only ever
                // set to true, and their values are not counted.
                this.doNotTranslate = true;
            } else if (atom.equalsIgnoreCase("locked")) {
                this.locked = true;
            } else {
                Log.fatal( "Unrecognized atom: %s in %s"
                        , atom
                        , unitString);
            }

        }
    }

    public boolean isDoNotTranslate() {
        return doNotTranslate;
    }

    public boolean isLocked() {
        return locked;
    }

    public FevString getMessageText() {
        return messageText;
    }

    /**
     * Shows the layout's pending messages here and clears them from the layout, the same steps
     * FevDIMessageDisplayState takes.
     */
    public void specializedAddToLayout(FevDirectLayout layout) {
        FevEditingMessages messages = layout.getUndisplayedMessages();
        layout.clearUndisplayedMessages();
        messages.addToLayout(layout, getLayoutableParent());
    }

    /**
     * Clicks on a message yield no editing message.
     */
    @Override
    public FevEditingMessages handleClickEvent(FevPoint mousePoint
            , FevInputPanel inputPanel, FevClerk fevClerk) {
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages handleInputEvent(FevInputEvent inputEvent,
                                               FevParseContext parseContext){
        Log.fatal("A FevDIMessageState should never handle an input event.");
        return null;
    }

}
