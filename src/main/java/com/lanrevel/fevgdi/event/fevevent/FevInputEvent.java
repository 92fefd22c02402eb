/*
 * Wraps one keyboard or input-method action as an event with handle EVENT_HANDLE_INPUT. Its event
 * command is always INPUT_BASE, and the specific action is kept in inputType. Keystrokes carry a
 * type code and a FevChar. Input-method composition carries an AttributedCharacterIterator with a
 * committed length, and caret moves carry a TextHitInfo, each set through its own constructor.
 * Handlers receive a plain FevEvent and narrow it with getInputEvent before reading these fields.
 * getEventTypeStringID turns a type code into a debug name, and getInputEventDescription turns it
 * into display text looked up in the message layout that MESSAGE_SCRIPT defines.
 */
package com.lanrevel.fevgdi.event.fevevent;

import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.awt.font.TextHitInfo;
import java.text.AttributedCharacterIterator;

// Used for events based on keystrokes.
public class FevInputEvent extends FevEvent {

    /**
     * Every type code is an offset above this value. isValidInputType rejects the value itself,
     * while getEventTypeStringID still names it INPUT_EVENT.
     */
    public static final int INPUT_BASE = 60000;
    /**
     * Offsets start at 2, so INPUT_BASE + 1 (60001) names no action, although isValidInputType
     * accepts it.
     */
    public static final int INPUT_ALPHA = INPUT_BASE + 2;
    public static final int INPUT_NUMERIC = INPUT_BASE + 3;
    public static final int INPUT_PUNCTUATION = INPUT_BASE + 4;
    public static final int INPUT_BACK_SPACE = INPUT_BASE + 5;
    public static final int INPUT_DELETE = INPUT_BASE + 6;
    public static final int INPUT_LEFT = INPUT_BASE + 7;
    public static final int INPUT_RIGHT = INPUT_BASE + 8;
    public static final int INPUT_UP = INPUT_BASE + 9;
    public static final int INPUT_DOWN = INPUT_BASE + 10;
    public static final int INPUT_HOME = INPUT_BASE + 11;
    public static final int INPUT_END = INPUT_BASE + 12;
    public static final int INPUT_ENTER = INPUT_BASE + 13;
    public static final int INPUT_CLEAR = INPUT_BASE + 14;
    public static final int INPUT_CUT = INPUT_BASE + 15;
    public static final int INPUT_COPY = INPUT_BASE + 16;
    public static final int INPUT_PASTE = INPUT_BASE + 17;
    public static final int INPUT_CHANGE_UNIT = INPUT_BASE + 18;
    public static final int INPUT_CLEAR_TO_END = INPUT_BASE + 19;
    public static final int INPUT_TOGGLE_REFERENCE_SELECTOR = INPUT_BASE + 20;
    public static final int INPUT_TOGGLE_SELECTOR_PAGE = INPUT_BASE + 21;
    public static final int INPUT_SELECT_ALL = INPUT_BASE + 22;
    public static final int INPUT_DELETE_WORD_TO_LEFT = INPUT_BASE + 23;
    public static final int INPUT_DELETE_WORD_TO_RIGHT = INPUT_BASE + 24;
    public static final int INPUT_BOLD_TOGGLE = INPUT_BASE + 25;
    public static final int INPUT_ITALIC_TOGGLE = INPUT_BASE + 26;
    public static final int INPUT_UNDERLINE_TOGGLE = INPUT_BASE + 27;
    public static final int INPUT_JUSTIFY_CENTER = INPUT_BASE + 28;
    public static final int INPUT_JUSTIFY_LEFT = INPUT_BASE + 29;
    public static final int INPUT_JUSTIFY_RIGHT = INPUT_BASE + 30;
    public static final int INPUT_JUSTIFY_FULL = INPUT_BASE + 31;
    public static final int INPUT_PREVIOUS_WORD = INPUT_BASE + 32;
    public static final int INPUT_NEXT_WORD = INPUT_BASE + 33;
    public static final int INPUT_BEGINNING_OF_TEXT = INPUT_BASE + 34;
    public static final int INPUT_SELECT_TO_BEGINNING_OF_TEXT = INPUT_BASE + 35;
    public static final int INPUT_END_OF_TEXT = INPUT_BASE + 36;
    public static final int INPUT_SELECT_TO_END_OF_TEXT = INPUT_BASE + 37;
    public static final int INPUT_ALL_CAPS = INPUT_BASE + 38;
    public static final int INPUT_DOUBLE_UNDERLINE = INPUT_BASE + 39;
    public static final int INPUT_UNDO = INPUT_BASE + 40;
    public static final int INPUT_REDO = INPUT_BASE + 41;
    public static final int INPUT_INSERT_TOGGLE = INPUT_BASE + 42;

    /**
     * The shift, control-shift and control arrow keys get their own codes, 60043 to 60054, rather
     * than a modifier flag on INPUT_LEFT and the others.
     */
    public static final int INPUT_SHIFT_LEFT = INPUT_BASE + 43;
    public static final int INPUT_SHIFT_RIGHT = INPUT_BASE + 44;
    public static final int INPUT_SHIFT_UP = INPUT_BASE + 45;
    public static final int INPUT_SHIFT_DOWN = INPUT_BASE + 46;

    public static final int INPUT_CTL_SHIFT_LEFT = INPUT_BASE + 47;
    public static final int INPUT_CTL_SHIFT_RIGHT = INPUT_BASE + 48;
    public static final int INPUT_CTL_SHIFT_UP = INPUT_BASE + 49;
    public static final int INPUT_CTL_SHIFT_DOWN = INPUT_BASE + 50;

    public static final int INPUT_CTL_LEFT = INPUT_BASE + 51;
    public static final int INPUT_CTL_RIGHT = INPUT_BASE + 52;
    public static final int INPUT_CTL_UP = INPUT_BASE + 53;
    public static final int INPUT_CTL_DOWN = INPUT_BASE + 54;

    public static final int INPUT_DISPLAY_SELECTION = INPUT_BASE + 55;

    /**
     * These two codes are assigned by the input-method constructors rather than passed in by
     * callers.
     */
    public static final int INPUT_METHOD_TEXT_CHANGED = INPUT_BASE + 56;
    public static final int INPUT_METHOD_CARET_POSITION_CHANGED = INPUT_BASE + 57;
    public static final int INPUT_TEXT_SUBSTITUTION_FROM_LIST = INPUT_BASE + 58;
    public static final int INPUT_TEXT_SUBSTITUTION_FROM_TEXT = INPUT_BASE + 59;

    /**
     * Upper bound for isValidInputType, equal to INPUT_BASE + 59, the last code above. A code
     * appended after it is rejected by the keystroke constructor unless this bound is raised too.
     */
    public static final int INPUT_MAXIMUM = 60059;
    /**
     * Set only by the keystroke constructor, so it is null for input-method and caret events.
     */
    private FevChar inputChar;
    private int inputType;
    /**
     * Set only by the iterator constructor, together with committedCharacterLength; it is null for
     * other events.
     */
    private java.text.AttributedCharacterIterator inputMethodText;
    private int committedCharacterLength;
    /**
     * Set only by the TextHitInfo constructor.
     */
    private TextHitInfo caret;

    /**
     * Accepts 60001 to 60059 inclusive; for example 60000 and 60060 both fail.
     */
    public static boolean isValidInputType(int inputType) {
        return ((inputType > INPUT_BASE) && (inputType <= INPUT_MAXIMUM));
    }

    public FevInputEvent(int inputType, FevChar inputChar) {
        // Because the command is fixed at INPUT_BASE, handlers dispatch on getInputType and not on
        // the event command.
        super(EVENT_HANDLE_INPUT, INPUT_BASE);

        // An out-of-range code is reported through Log.fatal.
        if (!isValidInputType(inputType))
            Log.fatal("Unknown input type: %d", inputType);

        this.inputType = inputType;
        this.inputChar = inputChar;
    }

    /**
     * No range check is made here because the type is fixed to INPUT_METHOD_TEXT_CHANGED (60056),
     * which lies inside the valid range.
     */
    public FevInputEvent(AttributedCharacterIterator inputMethodText, int committedCharacterLength) {
        super(EVENT_HANDLE_INPUT, INPUT_BASE);

        this.inputType = INPUT_METHOD_TEXT_CHANGED;
        this.inputMethodText = inputMethodText;
        this.committedCharacterLength = committedCharacterLength;
    }

    public FevInputEvent(TextHitInfo caret) {
        super(EVENT_HANDLE_INPUT, INPUT_BASE);

        // inputChar and inputMethodText stay null for caret events.
        this.inputType = INPUT_METHOD_CARET_POSITION_CHANGED;
        this.caret = caret;
    }

    public FevChar getInputChar() {
        return inputChar;
    }

    public java.text.AttributedCharacterIterator getInputMethodText() {
        return inputMethodText;
    }

    public int getCommittedCharacterLength() {
        return committedCharacterLength;
    }

    public TextHitInfo getCaret() {
        return caret;
    }

    public int getInputType() {
        return this.inputType;
    }

    /**
     * The receiver is not modified. A new event is built through the keystroke constructor with
     * the given type and this event's inputChar, so the new type is range-checked and an
     * out-of-range value goes to Log.fatal.
     */
    public FevInputEvent setInputType(int inputType) {
        FevInputEvent copyEvent = new FevInputEvent(inputType, this.inputChar);
        copyEvent.inputType = inputType;
        return copyEvent;
    }

    /**
     * Checks the handle before casting, so handlers can use this instead of a bare cast; any other
     * handle is reported through Log.fatal with its description.
     */
    public static FevInputEvent getInputEvent(FevEvent event) {
        if (event.getEventHandle() != EVENT_HANDLE_INPUT) {
            Log.fatal("Unexpected event type. Expecting Input Event. Found: %s", eventHandleDescription(event.getEventHandle()));
        }
        return (FevInputEvent) event;
    }

    /**
     * Gives debug names only to INPUT_BASE and the codes listed in the switch. Any other code
     * falls to the default; for example INPUT_SELECT_ALL (60022) yields "UNKNOWN COMMAND (60022)".
     */
    public static String getEventTypeStringID(int inputType) {
        String s = null;

        switch (inputType) {
            case (INPUT_BASE):
                s = "INPUT_EVENT";
                break;
            case (INPUT_ALPHA):
                s = "INPUT_ALPHA";
                break;
            case (INPUT_NUMERIC):
                s = "INPUT_NUMERIC";
                break;
            case (INPUT_PUNCTUATION):
                s = "INPUT_PUNCTUATION";
                break;
            case (INPUT_BACK_SPACE):
                s = "INPUT_BACK_SPACE";
                break;
            case (INPUT_DELETE):
                s = "INPUT_DELETE";
                break;
            case (INPUT_LEFT):
                s = "INPUT_LEFT";
                break;
            case (INPUT_RIGHT):
                s = "INPUT_RIGHT";
                break;
            case (INPUT_UP):
                s = "INPUT_UP";
                break;
            case (INPUT_DOWN):
                s = "INPUT_DOWN";
                break;
            case (INPUT_HOME):
                s = "INPUT_HOME";
                break;
            case (INPUT_END):
                s = "INPUT_END";
                break;
            case (INPUT_ENTER):
                s = "INPUT_ENTER";
                break;
            case (INPUT_CLEAR):
                s = "INPUT_CLEAR";
                break;
            case (INPUT_CUT):
                s = "INPUT_CUT";
                break;
            case (INPUT_COPY):
                s = "INPUT_COPY";
                break;
            case (INPUT_PASTE):
                s = "INPUT_PASTE";
                break;
            case (INPUT_CHANGE_UNIT):
                s = "INPUT_CHANGE_UNIT";
                break;
            case (INPUT_TOGGLE_REFERENCE_SELECTOR):
                s = "INPUT_TOGGLE_REFERENCE_SELECTOR";
                break;
            case (INPUT_TOGGLE_SELECTOR_PAGE):
                s = "INPUT_TOGGLE_SELECTOR_PAGE";
                break;
            default:
                s = "UNKNOWN COMMAND (" + inputType + ")";
        }

        return s;
    }

    /**
     * Character types return their own character as a FevString. Named keys return the text found
     * by message ID in the layout named by getMessageLayoutID, and any other code returns a fixed
     * string.
     */
    public static FevString getInputEventDescription(int inputType, FevChar inputChar) {
        String messageID;

        switch (inputType) {
            case (INPUT_ALPHA):
            case (INPUT_NUMERIC):
            case (INPUT_PUNCTUATION): {
                return new FevString(inputChar);
            }
            case (INPUT_BACK_SPACE):
                messageID = "input_back_space";
                break;
            case (INPUT_DELETE):
                messageID = "input_delete";
                break;
            case (INPUT_LEFT):
                messageID = "input_left";
                break;
            case (INPUT_RIGHT):
                messageID = "input_right";
                break;
            case (INPUT_UP):
                messageID = "input_up";
                break;
            case (INPUT_DOWN):
                messageID = "input_down";
                break;
            case (INPUT_HOME):
                messageID = "input_home";
                break;
            case (INPUT_END):
                messageID = "input_end";
                break;
            case (INPUT_ENTER):
                messageID = "input_enter";
                break;
            case (INPUT_CLEAR):
                messageID = "input_clear";
                break;
            case (INPUT_CUT):
                messageID = "input_cut";
                break;
            case (INPUT_COPY):
                messageID = "input_copy";
                break;
            case (INPUT_PASTE):
                messageID = "input_paste";
                break;
            case (INPUT_CHANGE_UNIT):
                messageID = "input_change_unit";
                break;
            case (INPUT_TOGGLE_REFERENCE_SELECTOR):
                messageID = "input_toggle_reference_selector";
                break;
            case (INPUT_TOGGLE_SELECTOR_PAGE):
                messageID = "input_toggle_selector_page";
                break;
            // This branch returns before the lookup, so the caller gets the ID string
            // input_unknown, not the UNKNOWN text defined in MESSAGE_SCRIPT.
            default:
                messageID = "input_unknown";
                return new FevString(messageID);
        }
        // For example, INPUT_HOME selects input_home, which MESSAGE_SCRIPT maps to HOME.
        return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), messageID);
    }

    /**
     * Caret-delimited layout markup: a layout InputEventMessages holds a view messages whose
     * entries read message:id:text. The layout name must equal getMessageLayoutID, and each id
     * must match one chosen in getInputEventDescription.
     */
    private static final String MESSAGE_SCRIPT = "^layout:InputEventMessages^^view:messages^"
            + "^message:input_back_space:BACKSPACE^"
            + "^message:input_delete:DELETE^"
            + "^message:input_left:LEFT^"
            + "^message:input_right:RIGHT^"
            + "^message:input_up:UP^"
            + "^message:input_down:DOWN^"
            + "^message:input_home:HOME^"
            + "^message:input_end:END^"
            + "^message:input_enter:ENTER^"
            + "^message:input_clear:CLEAR^"
            + "^message:input_cut:CUT^"
            + "^message:input_copy:COPY^"
            + "^message:input_paste:PASTE^"
            + "^message:input_change_unit:CHANGE UNIT^"
            + "^message:input_toggle_reference_selector:TOGGLE REFERENCE^"
            + "^message:input_toggle_selector_page:TOGGLE SELECTOR PAGE^"
            + "^message:input_unknown:UNKNOWN^"
            + "^/view^"
            + "^/layout^";

    /**
     * A new FevString is created on each call.
     */
    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    };

    public static String getMessageLayoutID() {
        return "InputEventMessages";
    }
}
