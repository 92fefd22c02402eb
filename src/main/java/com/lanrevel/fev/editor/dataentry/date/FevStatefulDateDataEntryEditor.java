/*
 * Edits a date field one keystroke at a time, overwriting digits in a fixed-width data entry
 * string laid out by a FevDateEditSpec. The cursor is tracked in two places, the stored stateful
 * text and a FevDateFieldEditState, and the helpers move both together. handleInputEvent finishes
 * by attaching the edit state to the stored text, and getStatefulText always returns the text with
 * that state attached. Rejected keys produce editing messages built from the layout script in
 * MESSAGE_SCRIPT, with ~character~ filled in from the last input character.
 */
package com.lanrevel.fev.editor.dataentry.date;

import com.lanrevel.fev.editor.dataentry.FevStatefulTextEditor;
import com.lanrevel.fev.editor.editspec.ancillary.FevDateEditSpec;
import com.lanrevel.fev.editor.editstate.FevDateFieldEditState;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevcalendar.FevDate;
import com.lanrevel.fev.fevcalendar.FevGregorianCalendar;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevStatefulDateDataEntryEditor extends FevStatefulTextEditor {

    private static FevGregorianCalendar gregorianCalendar = new FevGregorianCalendar();

    private static final String formatString = "yy/MM/dd";
    private static final String formatStringNoSlashes = "yyMMdd";

    private FevDate date;
    private FevChar currentDataEntryCharacter;

    private FevDateEditSpec dateEditSpec;

    private FevDateFieldEditState dateEditState;


    private static FevChar getPeriodChar() {
        FevString periodString = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "period character");
        return periodString.charAt(0);
    }

    private static FevChar getFiscalYearChar() {
        FevString periodString = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "period character");
        return periodString.charAt(0);
    }

    /**
     * The edit state must be a FevDateFieldEditState, otherwise Log.fatal is called. If that state
     * already carries a current stateful text, editing resumes from it instead of from the text
     * passed in.
     */
    public FevStatefulDateDataEntryEditor(FevStatefulText statefulText, FevDateEditSpec dateEditSpec) {
        super(statefulText);

        FevFieldEditState fieldEditState = statefulText.getEditState();

        if (!(fieldEditState instanceof FevDateFieldEditState))
            Log.fatal("Expecting FevDateFieldEditState. Found: %s", fieldEditState.getClass());

        dateEditState = (FevDateFieldEditState) fieldEditState;

        if (dateEditState.getCurrentStatefulText() != null)
            setStatefulText(dateEditState.getCurrentStatefulText());

        this.dateEditSpec = dateEditSpec;
    }

    public FevString getDefaultDataEntryString() {
        return FevString.EMPTY;
    }

    public FevEditingMessages handleInputEvent(FevInputEvent inputEvent) {
        // Kept in a field so that getProxyFromLayoutableObject can put the rejected character into
        // the Invalid Character message.
        currentDataEntryCharacter = inputEvent.getInputChar();

        FevEditingMessages editingMessages = new FevEditingMessages();
        // The cursor comes from the edit state, not from the stored stateful text.
        int cursorPosition = dateEditState.getCursorPosition();

        int section = dateEditSpec.getCurrentSectionOfDisplay(cursorPosition, true);

        switch (inputEvent.getInputType()) {
            case FevInputEvent.INPUT_ALPHA:
                //y, m or d moves the cursor to the year, month or day section
                int sectionPosition = -1;
                if (currentDataEntryCharacter.equalsIgnoreCase('y'))
                    sectionPosition = dateEditSpec.getDataCursorPositionOfSection(0);
                else if (currentDataEntryCharacter.equalsIgnoreCase('m'))
                    sectionPosition = dateEditSpec.getDataCursorPositionOfSection(1);
                else if (currentDataEntryCharacter.equalsIgnoreCase('d'))
                    sectionPosition = dateEditSpec.getDataCursorPositionOfSection(2);

                // Any other letter leaves sectionPosition at -1 and is rejected with Invalid
                // Character; for example, typing q shows "q can't be entered here."
                if (sectionPosition >= 0) {
                    cursorPosition = sectionPosition;
                    dateEditState = dateEditState.updateCursorPosition(cursorPosition);
                } else {
                    FevString messageText = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(), "Invalid Character", this);
                    editingMessages = new FevEditingMessages(messageText);
                }
                break;
            case FevInputEvent.INPUT_NUMERIC:
                // Digits overwrite in place rather than insert. Once the cursor has reached the
                // spec's max width there is no slot left, so the digit is rejected.
                if (cursorPosition >= dateEditSpec.getMaxWidth()) {
                    FevString messageText = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(), "Invalid Character", this);
                    editingMessages = new FevEditingMessages(messageText);
                } else {
                    replaceCharacter(inputEvent.getInputChar());
                    advanceCursor();
                }
                break;
            case FevInputEvent.INPUT_PUNCTUATION:
                //plus increments and minus decrements the current section
                if (currentDataEntryCharacter.equals(FevChar.MASK_PLUS)) {
                    // The section is recomputed with the flag set to false for the change.
                    // Punctuation other than plus and minus is ignored with no message.
                    section = dateEditSpec.getCurrentSectionOfDisplay(cursorPosition, false);
                    incrementOrDecrementSection(section, true);
                } else if (currentDataEntryCharacter.equals(FevChar.MINUS)) {
                    section = dateEditSpec.getCurrentSectionOfDisplay(cursorPosition, false);
                    incrementOrDecrementSection(section, false);
                }
                break;

            case FevInputEvent.INPUT_BACK_SPACE:
            case FevInputEvent.INPUT_LEFT:

                // Backspace only moves the cursor left, like the left arrow, and removes no
                // character. At the start it plays the error sound instead.
                if (cursorPosition == 0) FevSound.playErrorSound();
                else backspaceCursor();


                break;

            case FevInputEvent.INPUT_RIGHT:
                advanceCursor();
                break;

            case FevInputEvent.INPUT_UP:
            case FevInputEvent.INPUT_DOWN:
            case FevInputEvent.INPUT_BOLD_TOGGLE:
            case FevInputEvent.INPUT_ITALIC_TOGGLE:
            case FevInputEvent.INPUT_UNDERLINE_TOGGLE:
            case FevInputEvent.INPUT_JUSTIFY_CENTER:
            case FevInputEvent.INPUT_JUSTIFY_LEFT:
            case FevInputEvent.INPUT_JUSTIFY_RIGHT:
            // Vertical moves and formatting keys are not handled here and get the Invalid
            // Character message instead.
            case FevInputEvent.INPUT_JUSTIFY_FULL: {
                FevString messageText = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(), "Invalid Character", this);
                editingMessages = new FevEditingMessages(messageText);
                break;
            }

            case FevInputEvent.INPUT_HOME:
                setCursorBackToStart();
                break;
            case FevInputEvent.INPUT_END:
                setCursorToEnd();
                break;
            case FevInputEvent.INPUT_ENTER: {
                FevString messageText = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(), "Invalid Character", this);
                editingMessages = new FevEditingMessages(messageText);
                break;
            }
            case FevInputEvent.INPUT_CLEAR:
                //resets the date to the default and moves the cursor to the start
                setDateToDefault();
                setCursorBackToStart();
                editingMessages = new FevEditingMessages(); //no messages
                break;
        }

        // setDateToDefault and incrementOrDecrementSection store a fresh FevStatefulText built
        // without the edit state, so the date edit state and its cursor are reattached here before
        // returning. Input types that the switch does not handle arrive here with no messages.
        setStatefulText(super.getStatefulText().getCopyWithUpdatedEditState(dateEditState));

        return editingMessages;
    }

    private void incrementOrDecrementSection(int section, boolean increment) {
        FevStatefulText statefulText = super.getStatefulText();
        FevString dataText = statefulText.getText();
        // Components are indexed like the alpha jumps (0 year, 1 month, 2 day) and are passed to
        // the calendar in that order.
        int[] components = dateEditSpec.getDateComponentsFromText(dataText);

        if (increment) components[section]++;
        else components[section]--;
        // Example: raising the day on the 30th of a 30-day month gives 31, the calendar returns no
        // date, and the field beeps with its text unchanged.
        FevDate updatedDate = FevGregorianCalendar.fevGregorianCalendar.getDateFromYMDNoNull(components[0], components[1], components[2]);
        if (updatedDate == null) {
            //not a valid date. Beep
            FevLocalFrame.beep();
            return;
        }

        FevString timestampString = dateEditSpec.getDataEntryString(updatedDate);

        // The whole text is rebuilt from the new date through the spec, while the cursor keeps its
        // position.
        setStatefulText(new FevStatefulText(timestampString, dateEditState.getCursorPosition()));
    }

    private void setDateToDefault() {
        // A new FevDate serves as the default value, formatted by the spec into the data entry
        // string.
        FevString dataEntryString = dateEditSpec.getDataEntryString(new FevDate());
        setStatefulText(new FevStatefulText(dataEntryString, 0));
    }

    private void replaceCharacter(FevChar c) {
        // Uses the cursor of the stored stateful text, which the cursor helpers keep in step with
        // the edit state.
        int cursorPosition = super.getStatefulText().getCursorPosition();
        FevString text = super.getStatefulText().getText();
        FevString updatedText = text.replaceCharAt(c, cursorPosition);
        setStatefulText(super.getStatefulText().getCopyWithUpdatedText(updatedText));
    }

    private void advanceCursor() {
        int cursorPosition = super.getStatefulText().getCursorPosition();

        // The cursor may sit one past the last slot, at max width, but no further; for example,
        // with a width of 8 a cursor at 8 stays at 8.
        if (cursorPosition < dateEditSpec.getMaxWidth()) {
            setStatefulText(super.getStatefulText().getCopyWithUpdatedCursorPosition(cursorPosition + 1));
            dateEditState = dateEditState.updateCursorPosition(cursorPosition + 1);
        }
    }

    private void backspaceCursor() {
        int cursorPosition = super.getStatefulText().getCursorPosition();
        if (cursorPosition > 0) {
            setStatefulText(super.getStatefulText().getCopyWithUpdatedCursorPosition(cursorPosition - 1));
            dateEditState = dateEditState.updateCursorPosition(cursorPosition - 1);
        }
    }

    private void setCursorBackToStart() {
        setStatefulText(super.getStatefulText().getCopyWithUpdatedCursorPosition(0));
        dateEditState = dateEditState.updateCursorPosition(0);
    }

    private void setCursorToEnd() {
        // End moves to the spec's data size width, which is a separate value from the max width
        // that limits advanceCursor.
        int dataSizeInCharacters = dateEditSpec.getDataSizeInCharacters().getWidth();
        setStatefulText(super.getStatefulText().getCopyWithUpdatedCursorPosition(dataSizeInCharacters));
        dateEditState = dateEditState.updateCursorPosition(dataSizeInCharacters);
    }

    //the returned stateful text always carries the current date edit state

    public FevStatefulText getStatefulText() {
        // The superclass getText also goes through this override, while the helpers call
        // super.getStatefulText to reach the stored text without the edit state attached.
        return super.getStatefulText().getCopyWithUpdatedEditState(dateEditState);
    }

    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }

    public static String getMessageLayoutID() {
        return "DateDatEntryEditorMessages";
    }

    /**
     * The layout id matches getMessageLayoutID, and each ^message:name:text^ entry is looked up by
     * the name passed to getMessageTextWithProxiesReplaced.
     */
    private static final String MESSAGE_SCRIPT = "^layout:DateDatEntryEditorMessages^" +
            "^view:messages^" +
            "^message:default input format:ymd^" +
            "^message:month character:m^" +
            "^message:year character:y^" +
            "^message:day character:d^" +
            "^message:Invalid Character:~character~ can't be entered here.^" +
            "^message:invalid input:invalid input^" +
            "^message:Cannot Delete Beyond End:Cannot delete character beyond end.^" +
            "^message:Cannot Move Before Start:Cannot move before start.^" +
            "^message:Cannot Move Up:Cannot move up.^" +
            "^message:Cannot Move Down:Cannot move down.^" +
            "^message:Too many characters:The total number of characters exceeds Formever max of ~max chars~.^" +
            "^message:Clip board error:Couldn't transfer the data from the clipboard.^" +
            "^/view^" +
            "^/layout^";

    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
        // Only ~character~ is supplied, from currentDataEntryCharacter; any other proxy name is
        // reported through Log.fatal.
        if (proxyName.equalsIgnoreCase("~character~")) {
            return new FevString(currentDataEntryCharacter);
        } else {
            Log.fatal("Unknown proxy name: %s", proxyName);
            return null;
        }
    }
}
