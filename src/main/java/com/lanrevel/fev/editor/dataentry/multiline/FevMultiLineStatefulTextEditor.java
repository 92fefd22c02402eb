/*
 * Turns input events for a multi-line text field into edits on the current
 * FevStatefulAttributedText. actualHandleInputEvent dispatches on the event type, and each branch
 * calls a model operation that returns a FevStatefulAttributedText; setStatefulAttributedText
 * stores that result as the current text. Selection, cursor, insert mode, style flags and the
 * input-method composed-text range all live in the model's edit state, so later events see what
 * earlier ones left behind. User-facing messages are looked up by ID in the layout defined by
 * MESSAGE_SCRIPT. Proxies in those messages are filled from currentDataEntryCharacter and
 * MAX_LENGTH through getProxyFromLayoutableObject.
 */
package com.lanrevel.fev.editor.dataentry.multiline;

import com.lanrevel.fev.editor.dataentry.FevDataEntryEditor;
import com.lanrevel.fev.editor.editspec.ancillary.FevMultiLineTextEditSpec;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.editstate.FevMultiLineTextFieldEditState;
import com.lanrevel.fev.editor.stateful.FevAttributeMap;
import com.lanrevel.fev.editor.stateful.FevAttributedString;
import com.lanrevel.fev.editor.stateful.FevAttributedText;
import com.lanrevel.fev.editor.stateful.FevStatefulAttributedText;
import com.lanrevel.fev.editor.stateful.FevTextException;
import com.lanrevel.fevgdi.clipboard.FevClipboard;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.font.TextHitInfo;
import java.io.IOException;

/**
 * This class handles editing input for a multiline text field.
 * <p/>
 * Each edit replaces the current FevStatefulAttributedText with an updated copy,
 * using the FevMultiLineTextEditSpec to decide which characters are legal.
 */
public class FevMultiLineStatefulTextEditor extends FevDataEntryEditor {

    /**
     * Its only use in this class is as the value of the "~max chars~" proxy in the "Too many
     * characters" message.
     */
    private static final int MAX_LENGTH = 32000;
    /**
     * Style codes passed to toggleSelectedAreaStyle when a selection exists. STYLE_UNDERLINE is
     * also the argument handed to setUnderline when there is no selection.
     */
    public static final int STYLE_BOLD = 0;
    public static final int STYLE_UNDERLINE = 1;
    public static final int STYLE_ITALIC = 2;

    /**
     * This field and the next two are copied from the spec once, in the constructor.
     */
    private int widthInPixels; //the width of the text area in pixels
    private int linesPerPage; //the number of lines to display for the view
    private boolean allowsScrolling;
    /**
     * Holds the character of the event being handled, so that the "~character~" proxy in "Invalid
     * Character" can name it when the message text is resolved.
     */
    private FevChar currentDataEntryCharacter;
    private FevMultiLineTextEditSpec multiLineTextEditSpec;

    /**
     * The only mutable editing state held here. Every edit swaps in the model returned by an
     * operation instead of changing this reference's contents from this class.
     */
    private FevStatefulAttributedText statefulAttributedText;

    public FevMultiLineStatefulTextEditor(FevStatefulAttributedText statefulAttributedText,
                                          FevMultiLineTextEditSpec multiLineTextEditSpec) {
        this.statefulAttributedText = statefulAttributedText;
        this.widthInPixels = multiLineTextEditSpec.getWidthInPixels();
        this.linesPerPage = multiLineTextEditSpec.getNumberVisibleLines();
        this.allowsScrolling = multiLineTextEditSpec.isAllowsScrolling();
        this.multiLineTextEditSpec = multiLineTextEditSpec;
    }

    public FevMultiLineTextEditSpec getMultiLineEditSpec() {
        return multiLineTextEditSpec;
    }

    public FevStatefulAttributedText getStatefulAttributedText() {
        return statefulAttributedText;
    }

    /**
     * Narrows the model's edit state to the multi-line type. If Log.fatal returns instead of
     * stopping, the cast below throws ClassCastException.
     */
    public FevMultiLineTextFieldEditState getMultiLineFieldEditState() {
        FevFieldEditState fevFieldEditState = getStatefulAttributedText().getEditState();
        if (!(fevFieldEditState instanceof FevMultiLineTextFieldEditState)) {
            Log.fatal("Expecting FevMultiLineTextFieldEditState. Found: %s", fevFieldEditState.getClassName());
        }
        return (FevMultiLineTextFieldEditState) fevFieldEditState;
    }

    /**
     * Every change to text, cursor or selection goes through this setter. Subclasses can use it to
     * install a replacement model.
     */
    protected void setStatefulAttributedText(FevStatefulAttributedText statefulAttributedText) {
        this.statefulAttributedText = statefulAttributedText;
    }

    /**
     * This is used to wrap the actual handling and handle any FevTextExceptions that occur
     */
    @Override
    public FevEditingMessages handleInputEvent(FevInputEvent inputEvent) {
        // A FevTextException from any model operation is reported as NO_MESSAGE. Steps of a
        // multi-step case that were already stored stay in place. Other exceptions are logged
        // through Log.fatal, and null is returned if that call returns.
        try {
            return actualHandleInputEvent(inputEvent);
        } catch (FevTextException textException) {
            return FevEditingMessages.NO_MESSAGE;
        } catch (Exception e) {
            Log.fatal("Exception not handled " + e);
        }
        return null;
    }

    /**
     * Most cases break and return editingMessages. The style toggles, justification, input-method
     * text, cut with no selection and paste from an empty clipboard return directly from inside
     * the switch.
     */
    public FevEditingMessages actualHandleInputEvent(FevInputEvent inputEvent) {

        FevEditingMessages editingMessages = FevEditingMessages.NO_MESSAGE;
        // This is set before any branch can build a message, because the "Invalid Character" text
        // reads the field through its proxy. That includes the justification branch, which never
        // sets it again.
        currentDataEntryCharacter = inputEvent.getInputChar();

        // A snapshot taken before any change in this call. The input-method branch later uses it
        // to choose the attributes for new text.
        FevMultiLineTextFieldEditState fieldEditState = getStatefulAttributedText().getEditState();

        switch (inputEvent.getInputType()) {

            case FevInputEvent.INPUT_ALPHA: //character input
            case FevInputEvent.INPUT_NUMERIC:
            case FevInputEvent.INPUT_PUNCTUATION:
                currentDataEntryCharacter = inputEvent.getInputChar();
                // The spec judges legality against the current text, so the same character can be
                // accepted or refused depending on the field's contents.
                if (!isLegalFreeCharacter(currentDataEntryCharacter)) {
                    editingMessages = getEditingMessages("Invalid Character");
                    break;
                }
                // Insert mode removes any selection before inserting. Overwrite mode replaces the
                // character at the cursor and leaves the selection alone.
                if (isInsertMode())
                    editingMessages = insertCharacterAtCurrentPosition(currentDataEntryCharacter);
                else
                    editingMessages = replaceCharacter(currentDataEntryCharacter);
                break;

            case FevInputEvent.INPUT_BACK_SPACE: //backspace
                // With a selection, backspace removes the selected range instead of one character,
                // and no message is produced.
                if (hasSelection()) {
                    deleteSelectedTextArea();
                } else {
                    editingMessages = backspace();
                }
                // Collapses the selection onto the cursor after either path.
                deselectArea();
                break;

            case FevInputEvent.INPUT_DELETE: //delete
                // Same as backspace, but without the deselect that follows.
                if (hasSelection()) {
                    deleteSelectedTextArea();
                } else {
                    editingMessages = deleteCharacter();
                }
                break;

            case FevInputEvent.INPUT_LEFT: //left
                editingMessages = left();
                break;

            case FevInputEvent.INPUT_RIGHT: //right
                editingMessages = right();
                break;

            case FevInputEvent.INPUT_UP: //up
                // Unlike left and right, vertical moves have no boundary check here and never
                // return a message.
                up();
                break;

            case FevInputEvent.INPUT_DOWN: //down
                down();
                break;

            case FevInputEvent.INPUT_HOME: //home
                // Calls the model directly, not home(), so any selection is kept. The same holds
                // for End below.
                setStatefulAttributedText(getStatefulAttributedText().home());
                break;

            case FevInputEvent.INPUT_END: //end
                setStatefulAttributedText(getStatefulAttributedText().end());
                break;

            case FevInputEvent.INPUT_ENTER: //enter
                // While an input method has uncommitted text, Enter finalises it instead of
                // inserting a newline.
                if (getStatefulAttributedText().hasComposedText()) {
                    //a composed text is currently active so commit it
                    setStatefulAttributedText(getStatefulAttributedText().commitComposedText());
                } else {
                    // Returns at once when nothing is selected. Otherwise the newline replaces the
                    // selection.
                    deleteSelectedTextArea();
                    setStatefulAttributedText(getStatefulAttributedText().insertCharacterAtCurrentPosition(FevChar.NL));
                }
                break;

            case FevInputEvent.INPUT_CLEAR: //cancel: drop composed text, else selection, else clear
                if (getStatefulAttributedText().hasComposedText()) {
                    // The first matching condition wins. Cancel discards the composition, then the
                    // selection, then the whole text, one level per press.
                    FevStatefulAttributedText updatedStatefulAttributedText = getStatefulAttributedText().removeComposed();
                    setStatefulAttributedText(updatedStatefulAttributedText);
                } else if (hasSelection()) {
                    deselectArea();
                } else {
                    clear();
                }
                break;

            case FevInputEvent.INPUT_CUT: //cut
                // Compares the raw ends, so a collapsed selection returns before the clipboard is
                // touched.
                if (getMultiLineFieldEditState().getSelectedTextAreaStart() == getMultiLineFieldEditState().getSelectedTextAreaStop())
                    return FevEditingMessages.NO_MESSAGE;
                FevAttributedText selectedText = getSelectedText();
                // An empty selection is never written to the clipboard.
                if (selectedText.length() > 0)
                    FevClipboard.setString(selectedText);
                deleteSelectedTextArea();
                break;

            case FevInputEvent.INPUT_COPY: //copy
                // Reuses the variable declared in the cut case. Java switch cases share one block
                // scope, and it is assigned here before use.
                selectedText = getSelectedText();
                if (selectedText.length() > 0)
                    FevClipboard.setString(selectedText);
                break;

            case FevInputEvent.INPUT_PASTE: //paste
                // The selection is deleted before the clipboard is read, so a paste from an empty
                // clipboard still removes the selected text.
                deleteSelectedTextArea();
                FevString pasteString = FevClipboard.getString();
                if (pasteString == null)
                    return new FevEditingMessages(getMessageLayoutID(), "EmptyClipboard");
                // The whole clipboard string goes to the model in one insertion.
                insertString(pasteString);
                break;

            case FevInputEvent.INPUT_CLEAR_TO_END: //clear to end
                // Delegates to the model rather than to the private clearToEnd helper, so the
                // selection is not collapsed afterwards.
                setStatefulAttributedText(getStatefulAttributedText().clearToEnd());
                break;

            case FevInputEvent.INPUT_SELECT_ALL: //select all
                selectAll();
                break;

            case FevInputEvent.INPUT_BOLD_TOGGLE: { //bold
                // With a selection, bold is toggled over that range and the selection is cleared.
                // Without one, the edit state's bold flag is set to true rather than flipped.
                FevStatefulAttributedText statefulAttributedTextToBeStyled = getStatefulAttributedText();
                if (getMultiLineFieldEditState().hasSelectedArea()) {
                    //apply to selected area
                    statefulAttributedTextToBeStyled = statefulAttributedTextToBeStyled.toggleSelectedAreaStyle(STYLE_BOLD);
                    setStatefulAttributedText(statefulAttributedTextToBeStyled);
                    deselectArea();
                } else {
                    FevMultiLineTextFieldEditState editState = getMultiLineFieldEditState();
                    // setBold returns the general edit-state type, hence the cast back to the
                    // multi-line type.
                    FevMultiLineTextFieldEditState boldEditState = (FevMultiLineTextFieldEditState) editState.setBold(true);
                    setStatefulAttributedText(statefulAttributedTextToBeStyled.getCopyWithUpdatedEditState(boldEditState));
                }
                return FevEditingMessages.NO_MESSAGE;
            }
            case FevInputEvent.INPUT_ITALIC_TOGGLE: { //italic
                FevStatefulAttributedText statefulAttributedTextToBeStyled = getStatefulAttributedText();
                if (getMultiLineFieldEditState().hasSelectedArea()) {
                    //apply to selected area
                    statefulAttributedTextToBeStyled = statefulAttributedTextToBeStyled.toggleSelectedAreaStyle(STYLE_ITALIC);
                    setStatefulAttributedText(statefulAttributedTextToBeStyled);
                    deselectArea();
                } else {
                    FevMultiLineTextFieldEditState editState = getMultiLineFieldEditState();
                    FevMultiLineTextFieldEditState italicEditState = (FevMultiLineTextFieldEditState) editState.setItalic(true);
                    setStatefulAttributedText(statefulAttributedTextToBeStyled.getCopyWithUpdatedEditState(italicEditState));
                }
                return FevEditingMessages.NO_MESSAGE;
            }
            case FevInputEvent.INPUT_UNDERLINE_TOGGLE: { //underline
                FevStatefulAttributedText statefulAttributedTextToBeStyled = getStatefulAttributedText();
                if (getMultiLineFieldEditState().hasSelectedArea()) {
                    statefulAttributedTextToBeStyled = statefulAttributedTextToBeStyled.toggleSelectedAreaStyle(STYLE_UNDERLINE);
                    setStatefulAttributedText(statefulAttributedTextToBeStyled);
                    deselectArea();
                } else {
                    // Unlike bold and italic, which pass true, underline passes the style code
                    // STYLE_UNDERLINE (1) to setUnderline.
                    FevMultiLineTextFieldEditState underlineEditState = (FevMultiLineTextFieldEditState) getMultiLineFieldEditState().setUnderline(STYLE_UNDERLINE);
                    setStatefulAttributedText(statefulAttributedTextToBeStyled.getCopyWithUpdatedEditState(underlineEditState));
                }
                return FevEditingMessages.NO_MESSAGE;
            }

            //not handled in this editor
            case FevInputEvent.INPUT_JUSTIFY_CENTER:
            // Justification is refused with the "Invalid Character" message, whose proxy shows the
            // event's input character.
            case FevInputEvent.INPUT_JUSTIFY_LEFT:
            case FevInputEvent.INPUT_JUSTIFY_RIGHT:
            case FevInputEvent.INPUT_JUSTIFY_FULL:
                return getEditingMessages("Invalid Character");

            // The event text is the committed characters followed by the still-composed ones. The
            // committed length marks where the two parts meet.
            case FevInputEvent.INPUT_METHOD_TEXT_CHANGED: { //input method text changed
                //get the event data
                FevMultiLineTextFieldEditState previousEditState = this.statefulAttributedText.getEditState();
                FevMultiLineTextFieldEditState updatedEditState = null;
                int cursorPosition = previousEditState.getCursorPosition();
                int startingCursorPosition = cursorPosition;
                FevStatefulAttributedText statefulAttributedText = getStatefulAttributedText();
                FevAttributedString committedAndComposedAttributedString = new FevAttributedString(inputEvent.getInputMethodText());
                int committedAndComposedTextLength = committedAndComposedAttributedString.length();
                int commitedTextLength = inputEvent.getCommittedCharacterLength();
                //update attributes on the events committed and composed text
                FevAttributeMap map = statefulAttributedText.getAttributedText().getDeterminingMap(cursorPosition, fieldEditState);
                if (commitedTextLength > 0)
                    committedAndComposedAttributedString = committedAndComposedAttributedString.replaceMap(map, 0, commitedTextLength);
                if (committedAndComposedTextLength > commitedTextLength)
                    committedAndComposedAttributedString = committedAndComposedAttributedString.addAttributes(map, commitedTextLength, committedAndComposedTextLength);
                //update the display
                //adjust for start and length of event text
                boolean hasSelectedArea = statefulAttributedText.hasSelectedArea();
                boolean hasPreviousComposedText = statefulAttributedText.hasComposedText();
                FevStatefulAttributedText updatedStatefulAttributedText;
                // Three cases follow. Typing over a selection, updating an existing composition,
                // and starting a new composition at the cursor.
                if (hasSelectedArea) {
                    //replace the selected text area with the committed text
                    updatedStatefulAttributedText = statefulAttributedText.replaceSelectedAreaWithCommittedAndComposedText(committedAndComposedAttributedString, commitedTextLength);
                    //set cursor position and reset the selectedTextArea 
                    updatedEditState = (FevMultiLineTextFieldEditState) previousEditState.removeSelectTextArea();
                    // Example: selection starts at 5 and the event carries 4 characters, 1
                    // committed. The cursor goes to 9 and the composed range becomes 6..9.
                    cursorPosition = previousEditState.getSelectedTextAreaStart() + committedAndComposedTextLength;
                    updatedEditState = updatedEditState.updateCursorPosition(cursorPosition);

                    int startComposedIndex = previousEditState.getSelectedTextAreaStart() + commitedTextLength;
                    // This simplifies to start plus the composed-part length.
                    int stopComposedIndex = (startComposedIndex + committedAndComposedTextLength) - commitedTextLength;
                    updatedEditState = (FevMultiLineTextFieldEditState) updatedEditState.setComposedTextRange(startComposedIndex, stopComposedIndex);
                } else if (hasPreviousComposedText) {
                    //replace the composed text in the range given in the event
                    updatedStatefulAttributedText = statefulAttributedText.replaceComposed(committedAndComposedAttributedString, commitedTextLength);

                    //delete previous editState
                    updatedEditState = (FevMultiLineTextFieldEditState) previousEditState.removeComposedTextRange();
                    //move the cursor position after the composed text
                    cursorPosition = previousEditState.getComposedTextStartIndex() + committedAndComposedAttributedString.length();
                    updatedEditState = updatedEditState.updateCursorPosition(cursorPosition);

                    //add the new composed text range; if the string is now empty, delete the ComposedTextRange
                    int startComposedIndex = previousEditState.getComposedTextStartIndex() + commitedTextLength;
                    int stopComposedIndex = (startComposedIndex + committedAndComposedTextLength) - commitedTextLength;
                    // Once everything is committed the range is empty, so it is removed. Example:
                    // composition at 10 with 3 of 3 characters committed gives 13..13, which is
                    // removed.
                    if (startComposedIndex == stopComposedIndex) {
                        updatedEditState = (FevMultiLineTextFieldEditState) updatedEditState.removeComposedTextRange();
                    } else {
                        updatedEditState = (FevMultiLineTextFieldEditState) updatedEditState.setComposedTextRange(startComposedIndex, stopComposedIndex);
                    }

                } else {
                    //insert the committed and composed text at the cursorPosition
                    updatedStatefulAttributedText = statefulAttributedText.insertCommittedAndComposedTextAtInsertionPoint(committedAndComposedAttributedString, commitedTextLength);

                    //adjust the cursor position and range of composed text
                    cursorPosition += committedAndComposedAttributedString.length();

                    // Built from the edit state before insertion, with the cursor and composed
                    // range set explicitly. This does not rely on whatever the insertion left in
                    // its state.
                    updatedEditState = statefulAttributedText.getEditState().updateCursorPosition(cursorPosition);

                    int startComposedIndex = startingCursorPosition + commitedTextLength;
                    int stopComposedIndex = (startComposedIndex + committedAndComposedTextLength) - commitedTextLength;
                    updatedEditState = (FevMultiLineTextFieldEditState) updatedEditState.setComposedTextRange(startComposedIndex, stopComposedIndex);
                }
                // Attaching the computed edit state last overrides the cursor and ranges produced
                // by the model operation.
                updatedStatefulAttributedText = updatedStatefulAttributedText.getCopyWithUpdatedEditState(updatedEditState);
                setStatefulAttributedText(updatedStatefulAttributedText);
                // The check runs after the new model is stored, so a failing model is still the
                // current one when Log.fatal is called.
                if (!updatedStatefulAttributedText.isWellFormed()) {
                    Log.fatal("Invalid stateful attributed text.");
                }
                return editingMessages;
            }
            // The caret index is relative to the composition. Example: composition at 7 with caret
            // index 2 moves the cursor to 9. Without a composition the event does nothing.
            case FevInputEvent.INPUT_METHOD_CARET_POSITION_CHANGED: { //caret moved within the composed text
                FevStatefulAttributedText statefulAttributedText = getStatefulAttributedText();
                if (statefulAttributedText.hasComposedText()) {
                    FevFieldEditState editState = statefulAttributedText.getEditState();
                    int startOfComposedText = editState.getComposedTextStartIndex();
                    TextHitInfo cursor = inputEvent.getCaret();
                    int insertionIndex = cursor.getInsertionIndex();
                    int cursorPosition = startOfComposedText + insertionIndex;
                    FevStatefulAttributedText updatedStatefulAttributedText = statefulAttributedText.getCopyWithUpdatedCursorPosition(cursorPosition);
                    setStatefulAttributedText(updatedStatefulAttributedText);
                }
                break;
            }
            default:
                // Any unrecognised event type produces the "invalid input" message, built by plain
                // ID.
                return new FevEditingMessages(getMessageLayoutID(), "invalid input");
        }
        return editingMessages;
    }

    /**
     * Always reports NO_MESSAGE. Refusals surface only as a FevTextException, which
     * handleInputEvent absorbs.
     */
    private FevEditingMessages insertString(FevString string) {
        setStatefulAttributedText(getStatefulAttributedText().insertStringAtCurrentPosition(string));
        return FevEditingMessages.NO_MESSAGE;
    }

    private boolean isLegalFreeCharacter(FevChar inputCharacter) {
        return multiLineTextEditSpec.isLegalCharacter(inputCharacter, getStatefulAttributedText());
    }

    /**
     * A selection is a start/stop pair that may run in either direction. Equal ends mean nothing
     * is selected.
     */
    private boolean hasSelection() {
        return getStatefulAttributedText().getEditState().getSelectedTextAreaStart() !=
                getStatefulAttributedText().getEditState().getSelectedTextAreaStop();
    }

    private boolean isInsertMode() {
        return getStatefulAttributedText().getEditState().isInsertMode();
    }

    /**
     * Flips the mode in a copy of the edit state and installs it through a model copy.
     */
    private void toggleInsertMode() {
        FevMultiLineTextFieldEditState fieldEditState = getStatefulAttributedText().getEditState();
        fieldEditState = (fieldEditState.toggleInsertionMode());
        setStatefulAttributedText(getStatefulAttributedText().getCopyWithUpdatedEditState(fieldEditState));
    }

    /**
     * Clears all text and resets state in the field
     */
    protected void clear() {
        // After the model clears, the composed range and selection are also removed from its edit
        // state, so no stale range outlives the text.
        FevStatefulAttributedText updatedStatefulAttributedText = getStatefulAttributedText().clear();
        FevMultiLineTextFieldEditState editState = updatedStatefulAttributedText.getEditState();
        editState = (FevMultiLineTextFieldEditState) editState.removeComposedTextRange();
        editState = (FevMultiLineTextFieldEditState) editState.removeSelectTextArea();
        updatedStatefulAttributedText = updatedStatefulAttributedText.getCopyWithUpdatedEditState(editState);
        setStatefulAttributedText(updatedStatefulAttributedText);
    }

    /**
     * Deselecting collapses both ends onto the cursor rather than removing the range. hasSelection
     * then reports false.
     */
    protected void deselectArea() {
        FevMultiLineTextFieldEditState fieldEditState = getStatefulAttributedText().getEditState();
        int cursorPosition = fieldEditState.getCursorPosition();
        fieldEditState = fieldEditState.updateSelectedTextArea(cursorPosition, cursorPosition);
        setStatefulAttributedText(getStatefulAttributedText().getCopyWithUpdatedEditState(fieldEditState));
    }

    /**
     * Ends are ordered before deletion. Example: a selection from 8 back to 3 deletes 3..8 and
     * leaves the cursor at 3.
     */
    private void deleteSelectedTextArea() {
        if (!hasSelection())
            return;

        //get the current start/stop positions
        FevFieldEditState fevFieldEditState = getStatefulAttributedText().getEditState();
        int selectedTextAreaStart = fevFieldEditState.getSelectedTextAreaStart();
        int selectedTextAreaStop = fevFieldEditState.getSelectedTextAreaStop();
        int start = selectedTextAreaStart;
        int stop = selectedTextAreaStop;
        if (selectedTextAreaStart > selectedTextAreaStop) {
            //swap to put in correct order
            start = selectedTextAreaStop;
            stop = selectedTextAreaStart;
        }
        setStatefulAttributedText(getStatefulAttributedText().deleteCharacterRange(start, stop));
        // The cursor is placed at the start of the removed range explicitly before the selection
        // collapses onto it.
        setStatefulAttributedText(getStatefulAttributedText().getCopyWithUpdatedCursorPosition(start));
        deselectArea();
    }

    /**
     * The selection runs from 0 to the text length, so its stop lies just past the last character.
     */
    protected void selectAll() {
        FevMultiLineTextFieldEditState fieldEditState = getStatefulAttributedText().getEditState();
        int length = getStatefulAttributedText().length();
        fieldEditState = fieldEditState.updateSelectedTextArea(0, length);
        setStatefulAttributedText(getStatefulAttributedText().getCopyWithUpdatedEditState(fieldEditState));
    }

    /**
     * Uses the same ordering rule as deleteSelectedTextArea, so a selection made in either
     * direction gives the same text. With no selection the substring is empty.
     */
    private FevAttributedText getSelectedText() {
        //get the current start/stop positions; always
        //change the order of position so that start < finish
        FevFieldEditState fevFieldEditState = getStatefulAttributedText().getEditState();
        int selectedTextAreaStart = fevFieldEditState.getSelectedTextAreaStart();
        int selectedTextAreaStop = fevFieldEditState.getSelectedTextAreaStop();
        int start = selectedTextAreaStart;
        int stop = selectedTextAreaStop;
        if (selectedTextAreaStart > selectedTextAreaStop) {
            //swap to put in correct order
            start = selectedTextAreaStop;
            stop = selectedTextAreaStart;
        }
        return getStatefulAttributedText().substring(start, stop).getAttributedText();
    }

    /**
     * A cursor at or beyond the end does nothing. A cursor at 0 clears the whole text, and any
     * other position keeps the part before the cursor.
     */
    private void clearToEnd() {
        int cursorPosition = getStatefulAttributedText().getCursorPosition();
        FevAttributedText text = getStatefulAttributedText().getAttributedText();
        if (cursorPosition >= text.length()) //no op
            return;
        if (cursorPosition == 0) {
            //this is a clear
            setStatefulAttributedText(getStatefulAttributedText().clear());
        } else {
            FevStatefulAttributedText updatedStatefulText = getStatefulAttributedText().clearToEnd();
            setStatefulAttributedText(updatedStatefulText);
        }
        deselectArea();
    }

    /**
     * A typed character replaces any selection. The cursor then stays just after the inserted
     * character with no selection.
     */
    private FevEditingMessages insertCharacterAtCurrentPosition(FevChar c) {
        deleteSelectedTextArea();
        setStatefulAttributedText(getStatefulAttributedText().insertCharacterAtCurrentPosition(c));
        deselectArea();
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * At position 0 there is nothing to remove, so the "Bad backspace" message is returned and the
     * model is untouched.
     */
    protected FevEditingMessages backspace() {
        if (getStatefulAttributedText().getCursorPosition() == 0)
            return getEditingMessages("Bad backspace");
        setStatefulAttributedText(getStatefulAttributedText().backspace());
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * At the end there is no character after the cursor, so a message is returned instead.
     */
    private FevEditingMessages deleteCharacter() {
        if (getStatefulAttributedText().getCursorPosition() == getStatefulAttributedText().length())
            return getEditingMessages("Cannot Delete Beyond End");
        setStatefulAttributedText(getStatefulAttributedText().deleteCharacter());
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * The guard looks at the cursor, not the range. With the cursor at the end, the call returns a
     * message whatever start and stop are.
     */
    private FevEditingMessages deleteCharacterRange(int start, int stop) {
        if (getStatefulAttributedText().getCursorPosition() == getStatefulAttributedText().length())
            return getEditingMessages("Cannot Delete Beyond End");
        int orderedStart = start;
        int orderedStop = stop;
        if (stop < start) {
            //reverse the order
            orderedStart = stop;
            orderedStop = start;
        }
        setStatefulAttributedText(getStatefulAttributedText().deleteCharacterRange(orderedStart, orderedStop));
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Used in overwrite mode. Unlike insertion, no selection is deleted or collapsed here.
     */
    private FevEditingMessages replaceCharacter(FevChar c) {
        setStatefulAttributedText(getStatefulAttributedText().replaceCharacterAtCurrentPosition(c));
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * These helpers collapse the selection after moving, unlike the Home and End branches of the
     * dispatcher.
     */
    protected void home() {
        setStatefulAttributedText(getStatefulAttributedText().home());
        deselectArea();
    }

    protected void up() {
        setStatefulAttributedText(getStatefulAttributedText().up());
    }

    protected void down() {
        setStatefulAttributedText(getStatefulAttributedText().down());
    }

    protected void end() {
        setStatefulAttributedText(getStatefulAttributedText().end());
        deselectArea();
    }

    /**
     * Left and right stop at the text bounds with a message. Each successful move collapses any
     * selection.
     */
    protected FevEditingMessages left() {
        if (getStatefulAttributedText().getCursorPosition() == 0)
            return getEditingMessages("Cannot Move Before Start");
        setStatefulAttributedText(getStatefulAttributedText().left());
        deselectArea();
        return FevEditingMessages.NO_MESSAGE;
    }

    protected FevEditingMessages right() {
        if (getStatefulAttributedText().getCursorPosition() == getStatefulAttributedText().length())
            return getEditingMessages("Cannot Move Beyond End");
        setStatefulAttributedText(getStatefulAttributedText().right());
        deselectArea();
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Reads the string contents of the system clipboard; returns null when there is no string content.
     */
    public FevPair<FevString, FevEditingMessages> getClipboard() {
        // Reads the AWT system clipboard directly. Passing null as the requestor is allowed by
        // getContents.
        Transferable transferable = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
        FevEditingMessages editingMessages = new FevEditingMessages();
        try {
            // Returns null, not a pair, when the clipboard is empty or holds no string. Callers
            // must check for null before reading the pair.
            if (transferable == null || !transferable.isDataFlavorSupported(DataFlavor.stringFlavor))
                return null;
            FevString clipboardData = new FevString((String) transferable.getTransferData(DataFlavor.stringFlavor));
            return new FevPair<>(clipboardData, editingMessages);
        } catch (UnsupportedFlavorException x) {
            // Flavor and I/O failures produce an empty string paired with the "Clip board error"
            // message.
            return new FevPair<>(FevString.EMPTY, new FevEditingMessages(getMessageLayoutID(), "Clip board error"));
        } catch (IOException x) {
            return new FevPair<>(FevString.EMPTY, new FevEditingMessages(getMessageLayoutID(), "Clip board error"));
        }
    }

    /**
     * Wraps the text in a StringSelection, which serves the string flavour. No clipboard owner is
     * registered, so no notice of losing ownership is received.
     */
    public static void setClipboard(FevString str) {
        StringSelection stringSelection = new StringSelection(str.toString());
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringSelection, null);
    }

    /**
     * Resolves the message ID within this editor's layout. Proxies in the text are filled by
     * calling back into getProxyFromLayoutableObject on this editor.
     */
    protected FevEditingMessages getEditingMessages(String messageID) {
        FevString messageText = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(), messageID, this);
        return new FevEditingMessages(messageText);
    }

    /**
     * Exposes the message layout so it can be loaded. Its layout name must equal
     * getMessageLayoutID or message lookups find nothing.
     */
    public static FevString getStaticMessageScript() {

        return new FevString(MESSAGE_SCRIPT);
    }

    /**
     * Each entry has the form ^message:ID:text^. Every ID passed to getEditingMessages must appear
     * here, and the ~...~ names are proxies this class resolves.
     */
    private static final String MESSAGE_SCRIPT =
        "^layout:MultiLineTextEditorMessages^" +
            "^view:messages^" +
            "^message:Invalid Character:~character~ can't be entered here.^" +
            "^message:Bad backspace:Already at beginning.^" +
            "^message:No Left:Left arrow not allowed.^" +
            "^message:No Right:We writhe with contrition but right arrow not allowed.^" +
            "^message:Cannot Move Beyond End:Cannot move beyond end.^" +
            "^message:Cannot Move Into Markup:Cannot move into markup.^" +
            "^message:EmptyClipboard:Clipboard is empty.^" +
            "^message:invalid input:Invalid input^" +
            "^message:Cannot Delete Beyond End:Cannot delete character beyond end.^" +
            "^message:Cannot Move Before Start:Cannot move before start.^" +
            "^message:Cannot Move Up:Cannot move up.^" +
            "^message:Cannot Move Down:Cannot move down.^" +
            "^message:Too many characters:The total number of characters exceeds Formever max of ~max chars~.^" +
            "^message:Clip board error:Couldn't transfer the data from the clipboard.^" +
            "^/view^^/layout^";

    /**
     * Must match the layout name declared at the top of MESSAGE_SCRIPT.
     */
    public static String getMessageLayoutID() {
        return "MultiLineTextEditorMessages";
    }

    /**
     * Overridden to handle proxies in error messages
     */
    @Override
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
        // Proxy names are matched with their tildes and without regard to case. Only the two
        // proxies used in MESSAGE_SCRIPT are known, and any other name goes to Log.fatal.
        if (proxyName.equalsIgnoreCase("~character~"))
            return new FevString(currentDataEntryCharacter);
        else if (proxyName.equalsIgnoreCase("~max chars~"))
            return new FevString(MAX_LENGTH);
        else {
            Log.fatal("Unknown proxy name: %s", proxyName);
        }
        return null;
    }

}
