/*
 * Converts raw AWT key presses into the application's own event objects. setUpfevEvent reads a
 * KeyEvent's key code, its modifier flags and, where the platform supports it, the caps-lock
 * state. It returns either a FevInputEvent carrying an input type and a character, or a
 * FevCommandEvent carrying a command code. Handling runs in a fixed order: macOS Command
 * shortcuts, letters, unmodified digits, numpad Enter, a remap of shifted digits and shifted
 * back-quote, a first-match search of five static KeyDefinition tables through searchKeySet, and
 * finally switches keyed on the modifier combination. Anything still unrecognised plays an error
 * sound and yields null. getConfirmKeyDescription supplies per-platform display text for the three
 * confirmation shortcuts.
 */
package com.lanrevel.fevgdi.event;

import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

/**
 * Holds only static members, so every caller shares the same mapping tables, toolkit and caps-lock
 * flag. The static fields are initialised together when the class is first used.
 */
public class FevKeyBoard {

    //-------------------------------------------------------------------------
    //
    // CONSTANTS
    // 
    //-------------------------------------------------------------------------

    public static final String CONTROL_KEY_PREFIX = "Ctrl + ";

    //-------------------------------------------------------------------------
    //
    // VIRTUAL KEYCODES (used for key commands which aren't standard keys)
    // 
    //-------------------------------------------------------------------------

    public static final int VK_PERCENT = 1000;
    /**
     * Substituted for VK_BACK_QUOTE when shift is held, so the punctuation cases can treat shifted
     * back-quote as a key of its own. VK_PERCENT plays the same role for Shift+5.
     */
    public static final int VK_TILDE = 1001;

    public static final int VK_CUT = 1002;
    public static final int VK_COPY = 1003;
    public static final int VK_PASTE = 1004;

    //-------------------------------------------------------------------------
    //
    // PRIVATE CLASSES
    // 
    //-------------------------------------------------------------------------

    private static class KeyDefinition {
        /**
         * Code returned by searchKeySet when this definition matches. matches never looks at it,
         * so several definitions may share one command; for example 30025 is bound to four comma
         * and minus combinations.
         */
        public int keyCommand;
        /**
         * Compared with the remapped key code for the command, navigation and confirmation tables,
         * but with the raw e.getKeyCode() for the invocation and director tables.
         */
        public int keyCode;
        /**
         * All three modifier flags must equal the event's flags; there is no wildcard. A
         * definition with shiftDown false therefore does not match when shift is also held.
         */
        public boolean shiftDown;
        public boolean ctlDown;
        public boolean altDown;

        public KeyDefinition(int keyCommand, int keyCode, boolean shiftDown, boolean ctlDown, boolean altDown)
        {
            this.keyCommand = keyCommand;
            this.keyCode = keyCode;
            this.shiftDown = shiftDown;
            this.ctlDown = ctlDown;
            this.altDown = altDown;
        }

        /**
         * Tests exact equality of the key code and all three modifiers. The macOS Command key is
         * not part of the comparison, so Command neither helps nor prevents a match. Example:
         * Ctrl+Shift+Comma has shiftDown true, so it misses the Ctrl+Comma row and needs its own
         * row.
         */
        public boolean matches(int keyCode, boolean shiftDown, boolean ctlDown, boolean altDown)
        {
            return (this.keyCode == keyCode) 
                && (this.shiftDown == shiftDown)
                && (this.ctlDown == ctlDown)
                && (this.altDown == altDown);
        }
    }

    //-------------------------------------------------------------------------
    //
    // DATA
    // 
    //-------------------------------------------------------------------------

    private static KeyDefinition[] commandKeyMappings = {
        new KeyDefinition(30002, KeyEvent.VK_F6, false, true, false),
        new KeyDefinition(30011, KeyEvent.VK_F4, false, false, false),
        new KeyDefinition(30012, KeyEvent.VK_F5, false, false, false),
        new KeyDefinition(30013, KeyEvent.VK_F6, false, false, false),
        new KeyDefinition(30013, KeyEvent.VK_W, false, true, false),
        new KeyDefinition(30014, KeyEvent.VK_DELETE, false, false, true),
        new KeyDefinition(30015, KeyEvent.VK_F11, false, false, false),
        new KeyDefinition(30015, KeyEvent.VK_S, false, true, false),
        new KeyDefinition(30016, KeyEvent.VK_F2, false, false, false),
        new KeyDefinition(30017, KeyEvent.VK_F10, false, false, false),
        new KeyDefinition(30018, KeyEvent.VK_SLASH, true, true, false),
        new KeyDefinition(30020, KeyEvent.VK_F9, false, false, false),
        new KeyDefinition(30021, KeyEvent.VK_F12, false, false, false),
        new KeyDefinition(30021, KeyEvent.VK_P, false, true, false),
        new KeyDefinition(30022, KeyEvent.VK_F12, false, true, false),
        new KeyDefinition(30023, KeyEvent.VK_N, true, true, false),
        new KeyDefinition(30011, KeyEvent.VK_N, false, true, false),
        new KeyDefinition(30024, KeyEvent.VK_E, false, false, true),
        new KeyDefinition(30030, KeyEvent.VK_F1, false, false, false),
        new KeyDefinition(30041, KeyEvent.VK_Z, false, true, false),
        new KeyDefinition(30042, KeyEvent.VK_Y, false, true, false),
        new KeyDefinition(30045, KeyEvent.VK_E, false, true, false),
        new KeyDefinition(30025, KeyEvent.VK_COMMA, false, true, false),
        new KeyDefinition(30025, KeyEvent.VK_COMMA, true, true, false),
        new KeyDefinition(30025, KeyEvent.VK_MINUS, false, true, false),
        new KeyDefinition(30025, KeyEvent.VK_MINUS, true, true, false),
        new KeyDefinition(30026, KeyEvent.VK_PERIOD, false, true, false),
        new KeyDefinition(30026, KeyEvent.VK_PERIOD, true, true, false),
        new KeyDefinition(30026, KeyEvent.VK_EQUALS, false, true, false),
        new KeyDefinition(30026, KeyEvent.VK_EQUALS, true, true, false),
        new KeyDefinition(30027, KeyEvent.VK_COMMA, false, false, true),
        new KeyDefinition(30027, KeyEvent.VK_COMMA, true, false, true),
        new KeyDefinition(30027, KeyEvent.VK_MINUS, false, false, true),
        new KeyDefinition(30027, KeyEvent.VK_MINUS, true, false, true),
        new KeyDefinition(30028, KeyEvent.VK_PERIOD, false, false, true),
        new KeyDefinition(30028, KeyEvent.VK_PERIOD, true, false, true),
        new KeyDefinition(30028, KeyEvent.VK_EQUALS, false, false, true),
        new KeyDefinition(30028, KeyEvent.VK_EQUALS, true, false, true),
        new KeyDefinition(30061, KeyEvent.VK_1, false, true, false),
        new KeyDefinition(30062, KeyEvent.VK_2, false, true, false),
        new KeyDefinition(30063, KeyEvent.VK_3, false, true, false),
        new KeyDefinition(30064, KeyEvent.VK_4, false, true, false),
        new KeyDefinition(30065, KeyEvent.VK_5, false, true, false),
        new KeyDefinition(30066, KeyEvent.VK_6, false, true, false),
        new KeyDefinition(30067, KeyEvent.VK_7, false, true, false),
        new KeyDefinition(30068, KeyEvent.VK_8, false, true, false),
        new KeyDefinition(30069, KeyEvent.VK_9, false, true, false),
        new KeyDefinition(30060, KeyEvent.VK_0, false, true, false),
        new KeyDefinition(30051, KeyEvent.VK_M, true, true, true),
    };

    /**
     * Searched second, after the command table has found nothing. Because searchKeySet stops at
     * the first hit, a combination present in both tables resolves to the command-table code.
     * Shift+Tab, Shift+PageUp/PageDown, Ctrl+Up/Down and the Alt+arrow keys are resolved here,
     * before the modifier switches in setUpfevEvent can see them.
     */
    private static KeyDefinition[] navKeyMappings = {
        new KeyDefinition(40019, KeyEvent.VK_PAGE_DOWN, true, false, false),
        new KeyDefinition(40020, KeyEvent.VK_PAGE_UP, true, false, false),
        new KeyDefinition(40002, KeyEvent.VK_TAB, false, false, false),
        new KeyDefinition(40003, KeyEvent.VK_TAB, true, false, false),
        new KeyDefinition(40004, KeyEvent.VK_PAGE_DOWN, false, false, false),
        new KeyDefinition(40005, KeyEvent.VK_PAGE_UP, false, false, false),
        new KeyDefinition(40006, KeyEvent.VK_DOWN, true, false, false),
        new KeyDefinition(40007, KeyEvent.VK_UP, true, false, false),
        new KeyDefinition(40009, KeyEvent.VK_D, false, true, false),
        new KeyDefinition(40025, KeyEvent.VK_G, false, true, false),
        new KeyDefinition(40010, KeyEvent.VK_F, false, true, false),
        new KeyDefinition(40017, KeyEvent.VK_M, false, true, false),
        new KeyDefinition(40018, KeyEvent.VK_M, true, true, false),
        new KeyDefinition(40011, KeyEvent.VK_UP, false, false, true),
        new KeyDefinition(40012, KeyEvent.VK_DOWN, false, false, true),
        new KeyDefinition(40013, KeyEvent.VK_LEFT, false, false, true),
        new KeyDefinition(40014, KeyEvent.VK_RIGHT, false, false, true),
        new KeyDefinition(40021, KeyEvent.VK_UP, false, true, false),
        new KeyDefinition(40022, KeyEvent.VK_DOWN, false, true, false),
        new KeyDefinition(40023, KeyEvent.VK_PAGE_UP, false, true, false),
        new KeyDefinition(40024, KeyEvent.VK_PAGE_DOWN, false, true, false)
    };

    /**
     * Searched third, using the raw key code. Most rows need Shift, Ctrl and Alt together; the two
     * 70003 rows instead use Ctrl+0 and Alt+0 on their own.
     */
    private static KeyDefinition[] invocationKeyMappings = {
        new KeyDefinition(70001, KeyEvent.VK_Q, true, true, true),
        new KeyDefinition(70009, KeyEvent.VK_I, true, true, true),
        new KeyDefinition(70010, KeyEvent.VK_Z, true, true, true),
        new KeyDefinition(70011, KeyEvent.VK_C, true, true, true),
        new KeyDefinition(70012, KeyEvent.VK_A, true, true, true),
        new KeyDefinition(70014, KeyEvent.VK_W, true, true, true),
        new KeyDefinition(70015, KeyEvent.VK_E, true, true, true),
        new KeyDefinition(70016, KeyEvent.VK_Y, true, true, true),
        new KeyDefinition(70017, KeyEvent.VK_H, true, true, true),
        new KeyDefinition(70020, KeyEvent.VK_B, true, true, true),
        new KeyDefinition(70013, KeyEvent.VK_P, true, true, true),
        new KeyDefinition(70003, KeyEvent.VK_0, false, true, false),
        new KeyDefinition(70003, KeyEvent.VK_0, false, false, true),
        new KeyDefinition(70004, KeyEvent.VK_X, true, true, true),
        new KeyDefinition(70005, KeyEvent.VK_K, true, true, true),
        new KeyDefinition(70006, KeyEvent.VK_M, true, true, true),
        new KeyDefinition(70007, KeyEvent.VK_S, true, true, true),
        new KeyDefinition(70008, KeyEvent.VK_F, true, true, true),
        new KeyDefinition(70018, KeyEvent.VK_D, true, true, true),
        new KeyDefinition(70019, KeyEvent.VK_O, true, true, true),
        new KeyDefinition(70021, KeyEvent.VK_G, true, true, true),
        new KeyDefinition(70022, KeyEvent.VK_T, true, true, true),
        new KeyDefinition(70023, KeyEvent.VK_U, true, true, true)
    };

    /**
     * Searched fourth, also using the raw key code. Its single row needs Ctrl+Alt+Semicolon with
     * shift up.
     */
    private static KeyDefinition[] directorModeMappings = {
        new KeyDefinition(72001, KeyEvent.VK_SEMICOLON, false, true, true),
    };

    /**
     * Searched last among the tables, using the remapped key code. Alt with 1, 5 or 9 gets this
     * far because the digit branch demands no modifiers and the shifted-digit remap demands no
     * Alt. The row order 1, 5, 9 matches the order of the three description arrays below, which
     * getConfirmKeyDescription indexes 0 to 2.
     */
    private static KeyDefinition[] confirmKeyMappings = {
        new KeyDefinition(75001, KeyEvent.VK_1, false, false, true),
        new KeyDefinition(75002, KeyEvent.VK_5, false, false, true),
        new KeyDefinition(75003, KeyEvent.VK_9, false, false, true)
    };

    /**
     * Display text for the confirmation shortcuts, one entry per confirmKeyMappings row in the
     * same order. The Windows and Linux arrays hold the same text, while the Mac array names the
     * option key instead.
     */
    private static FevString[] windowsConfirmKeyDescription = {
        new FevString("ALT-1"),
        new FevString("ALT-5"),
        new FevString("ALT-9")
    };

    private static FevString[] macConfirmKeyDescription = {
        new FevString("option-1"),
        new FevString("option-5"),
        new FevString("option-9")
    };

    private static FevString[] linuxConfirmKeyDescription = {
        new FevString("ALT-1"),
        new FevString("ALT-5"),
        new FevString("ALT-9")
    };

    /**
     * Evaluated once, when the class is initialised, so the main object and its frame must already
     * exist the first time FevKeyBoard is used. A null anywhere in this call chain would make
     * class initialisation fail.
     */
    private static Toolkit localToolkit = FevLocalMain.getLocalMain().getFevLocalFrame().getToolkit();
    /**
     * Starts true and is switched off for good by setUpfevEvent the first time the toolkit throws
     * UnsupportedOperationException. From then on, caps lock is always treated as off.
     */
    private static boolean capsLockCheckingEnabled = true;

    //-------------------------------------------------------------------------
    //
    // METHODS
    // 
    //-------------------------------------------------------------------------

    public static FevEvent setUpfevEvent(KeyEvent e)
    {
        // Maps one key event to a command or input event. Bare modifier keys, lock keys and
        // undefined key codes return null silently. Combinations that no branch recognises return
        // null after the error sound, so callers must allow for null. Each branch returns at once,
        // which gives earlier steps precedence over later ones; keyCode is a working copy that the
        // remap steps may overwrite.
        int keyCode = e.getKeyCode();
        // Default character for events whose key char is not used. Enter, Insert, copy, cut,
        // paste, change-unit and display-selection events are built with this zero character
        // rather than with e.getKeyChar().
        FevChar inputChar = new FevChar((char) 0);
        int inputType;
        // A press of only a modifier or lock key produces no event and no beep, so pressing Shift
        // before a letter stays silent.
        switch (keyCode) {
            case KeyEvent.VK_CONTROL:
            case KeyEvent.VK_ALT:
            case KeyEvent.VK_SHIFT:
            case KeyEvent.VK_META:
            case KeyEvent.VK_CAPS_LOCK:
            case KeyEvent.VK_SCROLL_LOCK:
            case KeyEvent.VK_NUM_LOCK:
            case KeyEvent.VK_UNDEFINED:
                return null;
        }

        /*
         * So the algorithm is:
         * If OS == MacOS and the command key is down then
         *     handle the command key combinations first
         * if letter (without ctrl / alt) then create FevInput
         * else if unmodified digit then create FevInput
         * else check the keyCode (+ whether shift is down / ctrl is down)
         * and create a FevCommandEvent or FevInputEvent if recognised
         * otherwise just send up an error beep.
         */

        int modifiers = e.getModifiers();
        // Each flag is true when either the extended *_DOWN_MASK bit or the older *_MASK bit is
        // set in the value from getModifiers().
        boolean shiftDown = ((modifiers & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK) || ((modifiers & InputEvent.SHIFT_MASK) == InputEvent.SHIFT_MASK);
        boolean ctlDown = ((modifiers & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK) || ((modifiers & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK);
        boolean altDown = ((modifiers & InputEvent.ALT_DOWN_MASK) == InputEvent.ALT_DOWN_MASK) || ((modifiers & InputEvent.ALT_MASK) == InputEvent.ALT_MASK);
        // Read only by the macOS branch below; no later step looks at it.
        boolean commandDown = ((modifiers & InputEvent.META_DOWN_MASK) == InputEvent.META_DOWN_MASK) || ((modifiers & InputEvent.META_MASK) == InputEvent.META_MASK);
        boolean capsLock = false;

        // Queried on every call while enabled. The catch disables further queries for the rest of
        // the run and leaves capsLock false.
        if (capsLockCheckingEnabled) {
            try {
                capsLock = localToolkit.getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
            } catch (UnsupportedOperationException e1) {  // seems getLockingKeyState is not supported by some platforms
                capsLockCheckingEnabled = false;
            }
        }

        // On macOS the Command key takes the place of Ctrl for editing and document shortcuts.
        // Keys not listed in this switch drop out of it and continue through the general handling,
        // where commandDown is no longer checked. For example, Command+K reaches the letter branch
        // and comes back as an INPUT_ALPHA event.
        if (FevLocalMain.isMac() && commandDown) {
            switch (keyCode) {
                case KeyEvent.VK_BACK_SPACE:
                    inputType = FevInputEvent.INPUT_DELETE_WORD_TO_LEFT;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_END:
                    inputType = FevInputEvent.INPUT_END_OF_TEXT;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_HOME:
                    inputType = FevInputEvent.INPUT_BEGINNING_OF_TEXT;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_LEFT:
                    inputType = FevInputEvent.INPUT_PREVIOUS_WORD;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_UP:
                    // Command+Up and Command+Down page through the document, whereas the plain
                    // arrow keys further down move the caret.
                    return new FevCommandEvent(FevEvent.NAV_PREVIOUS_PAGE);
                case KeyEvent.VK_RIGHT:
                    inputType = FevInputEvent.INPUT_NEXT_WORD;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_DOWN:
                    return new FevCommandEvent(FevEvent.NAV_NEXT_PAGE);
                // Command with Minus or Less maps to COMMAND_ZOOM_IN, while Equals, Greater and
                // Plus map to COMMAND_ZOOM_OUT.
                case KeyEvent.VK_MINUS:
                    return new FevCommandEvent(FevEvent.COMMAND_ZOOM_IN);
                case KeyEvent.VK_SLASH:
                    // The display-selection, copy, change-unit, paste and cut events in this
                    // switch keep the zero character set at the start of the method.
                    inputType = FevInputEvent.INPUT_DISPLAY_SELECTION;
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_0:
                    return new FevCommandEvent(FevEvent.INVOCATION_EVENT_OFFICE_RESET);
                case KeyEvent.VK_EQUALS:
                    return new FevCommandEvent(FevEvent.COMMAND_ZOOM_OUT);
                case KeyEvent.VK_A:
                    inputType = FevInputEvent.INPUT_SELECT_ALL;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_B:
                    inputType = FevInputEvent.INPUT_BOLD_TOGGLE;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_C:
                    inputType = FevInputEvent.INPUT_COPY;
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_E:
                    inputType = FevInputEvent.INPUT_JUSTIFY_CENTER;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_I:
                    inputType = FevInputEvent.INPUT_ITALIC_TOGGLE;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_J:
                    inputType = FevInputEvent.INPUT_JUSTIFY_FULL;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_L:
                    inputType = FevInputEvent.INPUT_JUSTIFY_LEFT;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_N:
                    // Shift chooses between the two new-document commands; no other case in this
                    // switch looks at a modifier flag.
                    if (shiftDown) {
                        return new FevCommandEvent(FevEvent.COMMAND_POST_AND_NEW);
                    } else {
                        return new FevCommandEvent(FevEvent.COMMAND_NEW);
                    }
                case KeyEvent.VK_P:
                    return new FevCommandEvent(FevEvent.COMMAND_PRINT);
                case KeyEvent.VK_R:
                    inputType = FevInputEvent.INPUT_JUSTIFY_RIGHT;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_S:
                    return new FevCommandEvent(FevEvent.COMMAND_POST);
                case KeyEvent.VK_T:
                    inputType = FevInputEvent.INPUT_CHANGE_UNIT;
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_U:
                    inputType = FevInputEvent.INPUT_UNDERLINE_TOGGLE;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_V:
                    inputType = FevInputEvent.INPUT_PASTE;
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_W:
                    return new FevCommandEvent(FevEvent.COMMAND_CLOSE);
                case KeyEvent.VK_X:
                    inputType = FevInputEvent.INPUT_CUT;
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_DELETE:
                    inputType = FevInputEvent.INPUT_DELETE_WORD_TO_RIGHT;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_LESS:
                    return new FevCommandEvent(FevEvent.COMMAND_ZOOM_IN);
                case KeyEvent.VK_GREATER:
                    return new FevCommandEvent(FevEvent.COMMAND_ZOOM_OUT);
                case KeyEvent.VK_PLUS:
                    return new FevCommandEvent(FevEvent.COMMAND_ZOOM_OUT);
            }
        }

        // Letters with neither Ctrl nor Alt become INPUT_ALPHA. Shift is allowed here, so
        // Shift+letter never reaches the tables or the shift switch. The case of e.getKeyChar()
        // follows shift XOR caps lock: caps on with shift up gives upper case, and caps on with
        // Shift+A gives 'a'.
        if ((KeyEvent.VK_A <= keyCode) && (keyCode <= KeyEvent.VK_Z)  // range 'a' thru 'z'
            && !ctlDown && !altDown) {
            inputType = FevInputEvent.INPUT_ALPHA;
            if (capsLock) {
                inputChar = new FevChar(shiftDown ? Character.toLowerCase(e.getKeyChar()) : Character.toUpperCase(e.getKeyChar()));
            } else {
                inputChar = new FevChar(shiftDown ? Character.toUpperCase(e.getKeyChar()) : Character.toLowerCase(e.getKeyChar()));
            }
            return new FevInputEvent(inputType, inputChar);
        }

        // Top-row and numpad digits count as numeric input only when no modifier is held.
        // Shift+digit goes on to the symbol remap below, and Ctrl or Alt digits go on to the
        // tables: Ctrl+1 yields 30061 from the command table and Alt+5 yields 75002 from the
        // confirmation table.
        boolean numberKey = (((KeyEvent.VK_0 <= keyCode) && (keyCode <= KeyEvent.VK_9)));
        boolean numPadKey = (((KeyEvent.VK_NUMPAD0 <= keyCode) && (keyCode <= KeyEvent.VK_NUMPAD9)));
        if ((numberKey || numPadKey) && ! ctlDown && ! altDown && ! shiftDown)  // range '0' thru '9'
        {
            inputType = FevInputEvent.INPUT_NUMERIC;
            inputChar = new FevChar(e.getKeyChar());
            return new FevInputEvent(inputType, inputChar);
        }

        //-- numpad Enter
        if (e.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD && e.getKeyCode() == KeyEvent.VK_ENTER) {
            // Numpad Enter becomes NAV_NEXT whatever modifiers are held, before the tables are
            // searched. The Enter cases in the switches below therefore see only the main Enter
            // key.
            return new FevCommandEvent(FevEvent.NAV_NEXT);
        }

        // Rewrites only the local keyCode, so the punctuation cases below can treat Shift+digit as
        // a symbol. e.getKeyCode() keeps the digit. Example: Shift+5 becomes VK_PERCENT (1000) and
        // matches no table row. The shift switch then returns it as INPUT_PUNCTUATION with the
        // event's own key char.
        if (numberKey && shiftDown && ! altDown && ! ctlDown)
        { // map shifted digits to the key codes of their symbols
            switch (keyCode)
            {
                case KeyEvent.VK_0:
                    keyCode = KeyEvent.VK_LEFT_PARENTHESIS;
                    break;
                case KeyEvent.VK_1:
                    keyCode = KeyEvent.VK_EXCLAMATION_MARK;
                    break;
                case KeyEvent.VK_2:
                    keyCode = KeyEvent.VK_AT;
                    break;
                case KeyEvent.VK_3:
                    keyCode = KeyEvent.VK_NUMBER_SIGN;
                    break;
                case KeyEvent.VK_4:
                    keyCode = KeyEvent.VK_DOLLAR;
                    break;
                case KeyEvent.VK_5:
                    keyCode = FevKeyBoard.VK_PERCENT;
                    break;
                case KeyEvent.VK_6:
                    keyCode = KeyEvent.VK_CIRCUMFLEX;
                    break;
                case KeyEvent.VK_7:
                    keyCode = KeyEvent.VK_AMPERSAND;
                    break;
                case KeyEvent.VK_8:
                    keyCode = KeyEvent.VK_ASTERISK;
                    break;
                case KeyEvent.VK_9:
                    keyCode = KeyEvent.VK_LEFT_PARENTHESIS;
            }
        }
        // Gives Shift+back-quote the private tilde code, so it matches the VK_TILDE punctuation
        // case in the shift switch.
        if (keyCode == KeyEvent.VK_BACK_QUOTE && shiftDown) {
            keyCode = VK_TILDE;
        }
        // Tables are tried in a fixed order, and the first hit wins both within a table and across
        // tables. Matching is exact, so Ctrl+F6 yields 30002 while plain F6 yields 30013. Ctrl+Up
        // has no row here and falls through to the navigation table, which gives 40021.
        int result = searchKeySet(commandKeyMappings, keyCode, shiftDown, ctlDown, altDown);
        if (result != FevEvent.COMMAND_NOT_A_COMMAND) {
            // A table hit is always returned as a command event, never as an input event.
            return new FevCommandEvent(result);
        }

        result = searchKeySet(navKeyMappings, keyCode, shiftDown, ctlDown, altDown);
        if (result != FevEvent.COMMAND_NOT_A_COMMAND) {
            return new FevCommandEvent(result);
        }

        // Uses e.getKeyCode() rather than the possibly remapped keyCode. The remap only touches
        // shifted digits and shifted back-quote with neither Ctrl nor Alt held, and every row in
        // this table and the director table needs Ctrl or Alt. The choice therefore gives the same
        // result for every row listed.
        result = searchKeySet(invocationKeyMappings, e.getKeyCode(), shiftDown, ctlDown, altDown);
        if (result != FevEvent.COMMAND_NOT_A_COMMAND) {
            return new FevCommandEvent(result);
        }

        result = searchKeySet(directorModeMappings, e.getKeyCode(), shiftDown, ctlDown, altDown);
        if (result != FevEvent.COMMAND_NOT_A_COMMAND) {
            return new FevCommandEvent(result);
        }

        // Uses the remapped keyCode; the three rows here are Alt+digit, which the remap leaves
        // untouched.
        result = searchKeySet(confirmKeyMappings, keyCode, shiftDown, ctlDown, altDown);
        if (result != FevEvent.COMMAND_NOT_A_COMMAND) {
            return new FevCommandEvent(result);
        }

        // Reached only when no table matched. With no modifiers, the arrows, Home, End and Delete
        // become plain caret and editing input. Each listed punctuation key passes e.getKeyChar()
        // through as INPUT_PUNCTUATION, so the character actually typed, not the key code, decides
        // what is inserted.
        if (!ctlDown && !altDown && !shiftDown) {
            // unmodified keys
            switch (keyCode) {
                case KeyEvent.VK_BACK_SPACE:
                    inputType = FevInputEvent.INPUT_BACK_SPACE;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_ENTER:
                    inputType = FevInputEvent.INPUT_ENTER;
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_ESCAPE:
                    inputType = FevInputEvent.INPUT_CLEAR;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_SPACE:
                case KeyEvent.VK_COMMA:
                case KeyEvent.VK_MINUS:
                case KeyEvent.VK_PERIOD:
                case KeyEvent.VK_SLASH:
                case KeyEvent.VK_SEMICOLON:
                case KeyEvent.VK_EQUALS:
                case KeyEvent.VK_OPEN_BRACKET:
                case KeyEvent.VK_BACK_SLASH:
                case KeyEvent.VK_CLOSE_BRACKET:
                case KeyEvent.VK_MULTIPLY:
                case KeyEvent.VK_ADD:
                case KeyEvent.VK_SUBTRACT:
                case KeyEvent.VK_DECIMAL:
                case KeyEvent.VK_DIVIDE:
                case KeyEvent.VK_AMPERSAND:
                case KeyEvent.VK_ASTERISK:
                case KeyEvent.VK_LESS:
                case KeyEvent.VK_GREATER:
                case KeyEvent.VK_QUOTE:
                case KeyEvent.VK_AT:
                case KeyEvent.VK_COLON:
                case KeyEvent.VK_CIRCUMFLEX:
                case KeyEvent.VK_DOLLAR:
                case KeyEvent.VK_EXCLAMATION_MARK:
                case KeyEvent.VK_LEFT_PARENTHESIS:
                case KeyEvent.VK_NUMBER_SIGN:
                case KeyEvent.VK_PLUS:
                case KeyEvent.VK_RIGHT_PARENTHESIS:
                case KeyEvent.VK_UNDERSCORE:
                case VK_PERCENT:
                case VK_TILDE:
                    inputType = FevInputEvent.INPUT_PUNCTUATION;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_END:
                    inputType = FevInputEvent.INPUT_END;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_HOME:
                    inputType = FevInputEvent.INPUT_HOME;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_LEFT:
                    inputType = FevInputEvent.INPUT_LEFT;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_UP:
                    inputType = FevInputEvent.INPUT_UP;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_RIGHT:
                    inputType = FevInputEvent.INPUT_RIGHT;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_DOWN:
                    inputType = FevInputEvent.INPUT_DOWN;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_DELETE:
                    inputType = FevInputEvent.INPUT_DELETE;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_INSERT:
                    inputType = FevInputEvent.INPUT_INSERT_TOGGLE;
                    return new FevInputEvent(inputType, inputChar);
            }
        }

        // Follows the unmodified switch, except that the four arrows produce the INPUT_SHIFT_*
        // types. Backspace, Enter, Escape, Home, End, Delete and Insert give the same types as
        // without shift. Remapped shifted digits and VK_TILDE are caught by the punctuation cases
        // here.
        if (!ctlDown && !altDown && shiftDown) {
            // shift + keys (the arrow keys give their own shifted input types)
            switch (keyCode) {
                case KeyEvent.VK_BACK_SPACE:
                    inputType = FevInputEvent.INPUT_BACK_SPACE;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_ENTER:
                    inputType = FevInputEvent.INPUT_ENTER;
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_ESCAPE:
                    inputType = FevInputEvent.INPUT_CLEAR;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_SPACE:
                case KeyEvent.VK_COMMA:
                case KeyEvent.VK_MINUS:
                case KeyEvent.VK_PERIOD:
                case KeyEvent.VK_SLASH:
                case KeyEvent.VK_SEMICOLON:
                case KeyEvent.VK_EQUALS:
                case KeyEvent.VK_OPEN_BRACKET:
                case KeyEvent.VK_BACK_SLASH:
                case KeyEvent.VK_CLOSE_BRACKET:
                case KeyEvent.VK_MULTIPLY:
                case KeyEvent.VK_ADD:
                case KeyEvent.VK_SUBTRACT:
                case KeyEvent.VK_DECIMAL:
                case KeyEvent.VK_DIVIDE:
                case KeyEvent.VK_AMPERSAND:
                case KeyEvent.VK_ASTERISK:
                case KeyEvent.VK_LESS:
                case KeyEvent.VK_GREATER:
                case KeyEvent.VK_QUOTE:
                case KeyEvent.VK_AT:
                case KeyEvent.VK_COLON:
                case KeyEvent.VK_CIRCUMFLEX:
                case KeyEvent.VK_DOLLAR:
                case KeyEvent.VK_EXCLAMATION_MARK:
                case KeyEvent.VK_LEFT_PARENTHESIS:
                case KeyEvent.VK_NUMBER_SIGN:
                case KeyEvent.VK_PLUS:
                case KeyEvent.VK_RIGHT_PARENTHESIS:
                case KeyEvent.VK_UNDERSCORE:
                case VK_PERCENT:
                case VK_TILDE:
                    inputType = FevInputEvent.INPUT_PUNCTUATION;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_END:
                    inputType = FevInputEvent.INPUT_END;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_HOME:
                    inputType = FevInputEvent.INPUT_HOME;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_LEFT:
                    inputType = FevInputEvent.INPUT_SHIFT_LEFT;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_UP:
                    inputType = FevInputEvent.INPUT_SHIFT_UP;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_RIGHT:
                    inputType = FevInputEvent.INPUT_SHIFT_RIGHT;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_DOWN:
                    inputType = FevInputEvent.INPUT_SHIFT_DOWN;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_DELETE:
                    inputType = FevInputEvent.INPUT_DELETE;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_INSERT:
                    inputType = FevInputEvent.INPUT_INSERT_TOGGLE;
                    return new FevInputEvent(inputType, inputChar);
            }
        }

        // Covers word-wise movement and deletion, clipboard actions and text-format toggles. Ctrl
        // combinations listed in the tables, such as Ctrl+Up/Down and Ctrl+PageUp/PageDown, have
        // already returned, so only the keys not in the tables arrive here.
        if (ctlDown && !altDown && !shiftDown) {
            // ctrl + keys
            inputChar = new FevChar((char) 0);
            switch (keyCode) {
                case KeyEvent.VK_BACK_SPACE:
                    inputType = FevInputEvent.INPUT_DELETE_WORD_TO_LEFT;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_END:
                    inputType = FevInputEvent.INPUT_END_OF_TEXT;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_HOME:
                    inputType = FevInputEvent.INPUT_BEGINNING_OF_TEXT;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_LEFT:
                    inputType = FevInputEvent.INPUT_PREVIOUS_WORD;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_RIGHT:
                    inputType = FevInputEvent.INPUT_NEXT_WORD;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_SLASH:
                    inputType = FevInputEvent.INPUT_DISPLAY_SELECTION;
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_A:
                    inputType = FevInputEvent.INPUT_SELECT_ALL;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_B:
                    inputType = FevInputEvent.INPUT_BOLD_TOGGLE;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_C:
                    inputType = FevInputEvent.INPUT_COPY;
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_E:
                    inputType = FevInputEvent.INPUT_JUSTIFY_CENTER;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_I:
                    inputType = FevInputEvent.INPUT_ITALIC_TOGGLE;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_J:
                    inputType = FevInputEvent.INPUT_JUSTIFY_FULL;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_L:
                    inputType = FevInputEvent.INPUT_JUSTIFY_LEFT;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_R:
                    inputType = FevInputEvent.INPUT_JUSTIFY_RIGHT;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_T:
                    inputType = FevInputEvent.INPUT_CHANGE_UNIT;
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_U:
                    inputType = FevInputEvent.INPUT_UNDERLINE_TOGGLE;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_V:
                    inputType = FevInputEvent.INPUT_PASTE;
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_X:
                    inputType = FevInputEvent.INPUT_CUT;
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_DELETE:
                    inputType = FevInputEvent.INPUT_DELETE_WORD_TO_RIGHT;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
            }
        }

        // Covers selection-extending versions of Home, End and the arrows, plus formatting
        // actions. Ctrl+Shift combinations that appear in the tables, such as Ctrl+Shift+N, have
        // already returned.
        if (ctlDown && !altDown && shiftDown) {
            // ctrl + shift + keys
            inputChar = new FevChar((char) 0);
            switch (keyCode) {
                case KeyEvent.VK_END:
                    inputType = FevInputEvent.INPUT_SELECT_TO_END_OF_TEXT;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_HOME:
                    inputType = FevInputEvent.INPUT_SELECT_TO_BEGINNING_OF_TEXT;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_LEFT:
                    inputType = FevInputEvent.INPUT_CTL_SHIFT_LEFT;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_UP:
                    inputType = FevInputEvent.INPUT_CTL_SHIFT_UP;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_RIGHT:
                    inputType = FevInputEvent.INPUT_CTL_SHIFT_RIGHT;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_DOWN:
                    inputType = FevInputEvent.INPUT_CTL_SHIFT_DOWN;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_A:
                    inputType = FevInputEvent.INPUT_ALL_CAPS;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_B:
                    inputType = FevInputEvent.INPUT_BOLD_TOGGLE;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_D:
                    inputType = FevInputEvent.INPUT_DOUBLE_UNDERLINE;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_I:
                    inputType = FevInputEvent.INPUT_ITALIC_TOGGLE;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_R:
                    inputType = FevInputEvent.INPUT_CLEAR_TO_END;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
                case KeyEvent.VK_U:
                    inputType = FevInputEvent.INPUT_UNDERLINE_TOGGLE;
                    inputChar = new FevChar(e.getKeyChar());
                    return new FevInputEvent(inputType, inputChar);
            }
        }

        // Every path that reaches here is a combination no step recognised, including any Alt-only
        // or Ctrl+Alt combination that no table lists. The beep gives the user feedback, and the
        // null tells the caller there is no event.
        FevSound.playErrorSound();

        return null;
    }

    /**
     * Scans the table in order and returns the keyCommand of the first definition whose key code
     * and three modifier flags all match. It returns COMMAND_NOT_A_COMMAND when none match,
     * including for an empty table; callers compare against that value to decide whether to try
     * the next table.
     */
    private static int searchKeySet(KeyDefinition[] keyMappings, int keyCode, boolean shiftDown, boolean ctlDown, boolean altDown) {
        for (int key = 0; key < keyMappings.length; key++) {
            KeyDefinition commandKeyMapping = keyMappings[key];
            if (commandKeyMapping.matches(keyCode, shiftDown, ctlDown, altDown)) {
                return commandKeyMapping.keyCommand;
            }
        }
        return FevEvent.COMMAND_NOT_A_COMMAND;
    }

    /**
     * Chooses the display array by testing Windows, then Mac, then Linux, and reports any other
     * platform through Log.fatal. The confirm constant selects index 0, 1 or 2, matching the
     * Alt+1, Alt+5 and Alt+9 rows in order. Any other constant is reported through Log.fatal and
     * gives null. The result is the shared array element itself, not a new FevString.
     */
    public static FevString getConfirmKeyDescription(int confirmKey) {
        FevString[] confirmKeyDescription = null;
        if (FevLocalMain.isWindows()) {
            confirmKeyDescription = windowsConfirmKeyDescription;
        } else if (FevLocalMain.isMac()) {
            confirmKeyDescription = macConfirmKeyDescription;
        } else if (FevLocalMain.isLinux()) {
            confirmKeyDescription = linuxConfirmKeyDescription;
        } else {
            Log.fatal("Unknown O/S - not Windows, Mac or Linux");
        }
        switch (confirmKey) {
            case FevEvent.CONFIRM_1:
                return confirmKeyDescription[0];
            case FevEvent.CONFIRM_2:
                return confirmKeyDescription[1];
            case FevEvent.CONFIRM_3:
                return confirmKeyDescription[2];
            default:
                Log.fatal("Invalid confirmation key constant: " + confirmKey);
                return null;
        }
    }
}
