/*
 * Lays out a panel from a layout script and routes mouse and keyboard input to the states in that
 * layout. doLayout parses the script once into layoutState, which is kept until dictionaryChange
 * clears it. Each doLayout discards the previous FevDirectLayout, carries its undisplayed messages
 * forward, and builds the new layout under the shared paint lock. Mouse presses and releases make
 * the owner state of the clicked input panel the keyboard focus, and record the parse context and
 * member index that handleInputEvent later uses. A click whose state must wait for a later reply
 * parks that state and the clerk's machine state; handleChooseColorReply, handleChooseFileReply or
 * handleReportGraphicsReply then finishes it, relays out and returns the saved machine state.
 */
package com.lanrevel.fevgdi.layout.layoutable;

import com.lanrevel.database.common.request.local.management.FevChooseColorLocalRequest;
import com.lanrevel.database.common.request.local.management.FevChooseFileLocalRequest;
import com.lanrevel.database.common.request.local.management.FevPageGraphicsLocalRequest;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevValueEditSpec;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.editstate.FevMultiLineTextFieldEditState;
import com.lanrevel.fev.editor.editstate.FevValueFieldEditState;
import com.lanrevel.fev.editor.stateful.FevStatefulAttributedText;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.editor.stateful.FevStatefulValue;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevCurrencyUnit;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevDataEntryTextLayoutPane;
import com.lanrevel.fevgdi.fevguicomponent.FevMultiLineTextDataEntryLayoutPane;
import com.lanrevel.fevgdi.fevguicomponent.FevTextLayoutPane;
import com.lanrevel.fevgdi.fevguicomponent.FevValueDataEntryLayoutPane;
import com.lanrevel.fevgdi.fevguicomponent.scrollbar.FevScrollBar;
import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutParser;
import com.lanrevel.fevgdi.layout.FevLayoutReturnInfo;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.assets.FevAssetCategorization;
import com.lanrevel.fevgdi.layout.distate.FevDIChoiceListState;
import com.lanrevel.fevgdi.layout.distate.FevDIColorChooserState;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIFileChooserState;
import com.lanrevel.fevgdi.layout.distate.FevDILayoutState;
import com.lanrevel.fevgdi.layout.distate.FevDINoteDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDINumberEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIPageGraphicsState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.FevDISubordinateLayoutState;
import com.lanrevel.fevgdi.layout.distate.FevDIValueEntryState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIAssetChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDICurrencyChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIExpressionChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFieldChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFormStackChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIMasterFormChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIStatementChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIUnitChooserState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIListState;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.memo.FevLayoutMemo;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevgdi.panel.FevSourceInfo;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.form.FevMasterFormPath;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPath;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.pagegraphics.FevPageGraphics;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.awt.font.TextHitInfo;
import java.util.ArrayList;

/**
 * Subclasses supply a layout script or dictionary entry, a parse context, and overrides for the
 * data and event callbacks their script's states call. The mouse handlers here call several of
 * those callbacks directly. A subclass whose script has data entry, note or value entry fields
 * therefore needs the matching get...FromLayoutableObject and handleStateEvent...Change overrides,
 * or the defaults below log a fatal error.
 */
public abstract class FevLayoutClerkedPanel extends FevClerkedPanel implements FevLayoutable {

    /**
     * The layout built by the most recent doLayout. It is null before the first layout and after
     * cleanUp, and every doLayout replaces it with a new object.
     */
    private FevDirectLayout layout;
    /**
     * State that receives keyboard input; when null, handleInputEvent plays the error sound
     * instead of dispatching the event.
     */
    protected FevDIState keyBoardFocusState;
    /**
     * List member index of the input panel that gave the focus. It starts at -1 and returns to -1
     * when a click lands on a state that takes no focus; clearFocus leaves it unchanged.
     */
    protected int keyBoardFocusMemberIndex = -1;
    /**
     * Parse context handed to the focus state with each input event. A mouse press on a data
     * entry, note or value entry panel pushes that panel's index onto it, while a mouse release
     * stores the panel's context without pushing anything.
     */
    protected FevParseContext keyBoardFocusParseContext;
    /**
     * State whose click started an operation that completes in a later reply.
     * handleMouseReleasedEvent sets it, and the reply handlers consume it and reset it to null.
     */
    protected FevDIState waitingForAssignmentFinishState = null;
    /**
     * Clerk machine state captured when waiting begins; the reply handler returns it to its caller
     * and then resets the field to FevClerk.STATE_NOT_INITIALIZED.
     */
    protected int clericalStateBeforeWaiting = -1;
    /**
     * Optional scroll bar, null until createScrollBar and again after destroyScrollBar. Whether it
     * exists decides how setInputPanelPositionInCharacters positions input panels.
     */
    private FevScrollBar scrollBar;

    /**
     * Parsed root state of the layout, built lazily by parseLayoutScriptIfNecessary;
     * dictionaryChange sets it back to null to force a reparse.
     */
    protected FevDILayoutState layoutState;

    /**
     * Fallback script naming layout DEFAULT, with a single view called init that shows placeholder
     * text; getCurrentView returns "init" to match that view name.
     */
    private static String LAYOUT_SCRIPT =
            "^layout:DEFAULT^^view:init^\n\n\n\nNO LAYOUT DEFINED FOR THIS LAYOUTABLE OBJECT \n\n\n(brought to you by FevLayoutClerkedPanel)\n\n\n^/view^^/layout^";

    /**
     * Builds a new FevString from the fallback script on each call, so callers do not receive the
     * shared defaultLayoutScript instance.
     */
    public static FevString getStaticLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    /**
     * Single shared instance returned by getLayoutScript for every panel that does not override
     * it.
     */
    private static FevString defaultLayoutScript = new FevString(LAYOUT_SCRIPT);

    /**
     * Its layout ID is the same string that getMessageLayoutID returns, so the two are edited
     * together.
     */
    private static final String MESSAGE_SCRIPT =
            "^layout:LayoutClerkedPanelMessages^^view:messages^^message:LCP no focus:keyboard event but no active input field^^/view^^/layout^";


    /**
     * Attaches to the parent through FevClerkedPanel; no layout exists until doLayout is called.
     */
    public FevLayoutClerkedPanel(FevClerkedPanel parent) {
        super(parent);
    }

    /**
     * Default margins of zero. doLayout passes the width as the left margin and the height as the
     * top margin to layoutLayoutableObjectOntoLayoutSurface.
     */
    public FevDimension getMarginsInNominalCharacters() {
        return new FevDimension(0, 0);
    }

    /**
     * Relays out with no extra messages to carry in.
     */
    public FevLayoutReturnInfo doLayout() {
        return doLayout(null);
    }

    /**
     * Rebuilds the layout from scratch and returns its size together with every message still
     * waiting to be shown.
     */
    public FevLayoutReturnInfo doLayout(FevEditingMessages editingMessages) {
        // cleanUp has to run before the new layout is made, because it is the step that harvests
        // the old layout's undisplayed messages before dropping that layout.
        FevEditingMessages undisplayedMessages = cleanUp();
        // The caller's messages are appended after those carried over from the previous layout.
        if (editingMessages != null) {
            undisplayedMessages = undisplayedMessages.addEditingMessages(editingMessages);
        }
        // Ensures layoutState is set before addStateToLayout uses it during the layout pass.
        parseLayoutScriptIfNecessary();
        setLayout(new FevDirectLayout(this));
        getLayout().setUndisplayedMessages(undisplayedMessages);
        // The default getParseContext returns null, so the base layout runs with a null context
        // unless a subclass overrides it.
        getLayout().setParseContext(getParseContext());
        // The pre-layout hook sees the new, still empty layout with its messages and context
        // already set, before any state is added.
        doSpecializedPreLayoutProcessing(getParseContext());
        // Margins come from getMarginsInNominalCharacters, which is called once for each
        // coordinate.
        FevDimension layoutSize = layoutLayoutableObjectOntoLayoutSurface(getLayout(),
                getMarginsInNominalCharacters().getWidth(), getMarginsInNominalCharacters().getHeight());
        // Messages are read back from the layout after the pass, so any that states added while
        // laying themselves out are included.
        FevLayoutReturnInfo layoutReturnInfo =
                new FevLayoutReturnInfo(getLayout().getUndisplayedMessages(), layoutSize);
        // The post-layout hook runs after the return info is built and receives the final layout
        // size.
        doSpecializedPostLayoutProcessing(layoutSize);
        return layoutReturnInfo;
    }

    /**
     * Returns the old layout's undisplayed messages, or NO_MESSAGE when there is no layout. It
     * then clears and forgets that layout so the next doLayout starts clean.
     */
    protected FevEditingMessages cleanUp() {
        FevEditingMessages undisplayedMessages = FevEditingMessages.NO_MESSAGE;
        if (getLayout() != null) {
            undisplayedMessages = getLayout().getUndisplayedMessages();
            getLayout().clear();
            setLayout(null);
        }
        return undisplayedMessages;
    }

    /**
     * Hook called by doLayout after the new layout has its messages and parse context, but before
     * any state is added.
     */
    @Override
    public void doSpecializedPreLayoutProcessing(FevParseContext parseContext) {
        // Default implementation does nothing
    }

    /**
     * Hook called by doLayout once the layout size is known.
     */
    @Override
    public void doSpecializedPostLayoutProcessing(FevDimension layoutSize) {
        // Default implementation does nothing
    }

    /**
     * Unlike cleanUp, this keeps the layout object and the reference to it, so later calls through
     * getLayout still find it.
     */
    public void clearLayout() {
        if (getLayout() != null) {
            getLayout().clear();
        }
    }

    /**
     * Scrolls by a signed number of lines, clamped to the item range, then repaints. Example: with
     * first visible 5, 10 visible and 20 items, a move of 8 gives a last item of 15 and an updated
     * last item of 23. That exceeds 19, so adjustBy is 3 and the move becomes 5.
     */
    public void moveVisibleItems(int numberOfLinesToMove) {
        int adjustBy = 0;
        if (scrollBar == null) {
            Log.fatal("Attempt to move visible items with a null scroll bar.");
        }
        int firstVisibleItem = getScrollBar().getFirstVisibleItem();
        int numberItems = getScrollBar().getNumberItems();
        int numberVisibleItems = getScrollBar().getNumberVisibleItems();
        int lastVisibleItem = firstVisibleItem + numberVisibleItems;
        int updatedLastVisibleItem = lastVisibleItem + numberOfLinesToMove;
        // The end-of-list check runs first. The start-of-list check lives in the else branch, so
        // it only applies to moves that pass the end check.
        if (updatedLastVisibleItem > numberItems - 1) {
            adjustBy = updatedLastVisibleItem - numberItems;
            numberOfLinesToMove = numberOfLinesToMove - adjustBy;
            Log.logIfScrollBarDebugOn("Updated last visible item (%d)>= number items(%d). Number lines to move set to %d",
                    updatedLastVisibleItem, numberItems, numberOfLinesToMove);
        } else {
            // Example: with first visible 3, a move of -5 would start at -2, so the move becomes
            // -3 and the list starts at item 0.
            if ((firstVisibleItem + numberOfLinesToMove) < 0) {
                numberOfLinesToMove = -firstVisibleItem;
                Log.logIfScrollBarDebugOn("Updated first visible item + number lines to move < 0. Set to %d",
                        numberOfLinesToMove);
            }
        }
        // Only the scroll bar's own position changes here; this method does not move any input
        // panels.
        FevScrollBar scrollBar = getScrollBar();
        if (scrollBar != null) {
            scrollBar.update(numberOfLinesToMove);
        }
        repaint();
    }

    /**
     * Convenience form with rows 20 pixels high and the bar on the left.
     */
    public void createScrollBar(FevLayoutClerkedPanel parent, int maximumNumberVisibleItems, FevColor scrollBarColor) {
        createScrollBar(parent, 20, maximumNumberVisibleItems, false,
                scrollBarColor);
    }

    /**
     * The bar is registered with the given parent's managed sub panels, which need not be this
     * panel, and starts hidden. The FevScrollBar constructor takes the visible count before the
     * item height.
     */
    public void createScrollBar(FevLayoutClerkedPanel parent, int itemHeightInPixels, int numberVisibleItems,
                                boolean onRight, FevColor scrollBarColor) {
        scrollBar = new FevScrollBar(parent, numberVisibleItems, itemHeightInPixels, scrollBarColor);
        parent.addManagedClerkedSubPanel(scrollBar);
        scrollBar.setOnRight(onRight);
        scrollBar.setVisible(false);
    }

    /**
     * Scroll bar text uses the panel's own font unless a subclass overrides this.
     */
    public FevFont getScrollBarFont() {
        return getFont();
    }

    /**
     * Disposes the bar when present. The field is null afterwards either way, so a second call
     * does nothing further.
     */
    public void destroyScrollBar() {
        if (scrollBar != null) {
            scrollBar.dispose();
        }
        scrollBar = null;
    }

    public FevScrollBar getScrollBar() {
        return scrollBar;
    }

    /**
     * With a scroll bar, model input panels keep their current position; without one, every panel
     * is moved to the requested position.
     */
    public void setInputPanelPositionInCharacters(FevInputPanel inputPanel, int x, int y) {
        FevParseContext parseContext = getParseContext();
        if (getScrollBar() == null) {
            setInputPanelPositionInCharactersWithoutScrolling(inputPanel, x, y);
        } else {
            setInputPanelPositionInCharactersWithScrolling(inputPanel, x, y);
        }
    }

    /**
     * Visible lines are the panel height in characters less 10; a panel 40 characters tall shows
     * 30 lines.
     */
    public int getNumberVisibleLines() {
        return getHeightInCharacters() - 10;
    }

    /**
     * Shifts every non-model input panel by the opposite of the scroll amount. Only panels whose
     * new line lies within the scroll bar's visible range stay shown. A move of zero returns at
     * once.
     */
    private void repositionInputPanels(int numberOfLinesToMove) {
        if (numberOfLinesToMove == 0) {
            return;
        }
        FevScrollBar scrollBar = getScrollBar();
        if (scrollBar == null) {
            Log.fatal("Attempt to reposition input panels when there is no scroll bar.");
        }
        numberOfLinesToMove = -numberOfLinesToMove;

        int firstVisibleItem = scrollBar.getFirstVisibleItem();
        int lastVisibleItem = firstVisibleItem + scrollBar.getNumberVisibleLines();
        Log.logIfScrollBarDebugOn(
                "REPOSITIONING INPUT PANELS: first visible: %d number visible: %d last visible: %d numberLines: %d",
                firstVisibleItem, scrollBar.getNumberVisibleItems(), lastVisibleItem, scrollBar.getNumberItems());

        boolean first = true;
        for (FevPanel panel : subPanels) {
            if (panel instanceof FevInputPanel) {
                FevInputPanel inputPanel = (FevInputPanel) panel;
                // Model panels are skipped, matching
                // setInputPanelPositionInCharactersWithScrolling, which does not move them either.
                if (inputPanel.isModel()) {
                    continue;
                }
                FevPoint positionInCharacters = inputPanel.getPositionInCharacters();
                FevPoint updatedPositionInCharacters = positionInCharacters.translate(0, numberOfLinesToMove);
                inputPanel.setPositionInCharacters(updatedPositionInCharacters);
                int line = inputPanel.getPositionInCharacters().getY();
                // Panels outside the range are hidden rather than removed, so scrolling back can
                // show them again.
                if (line < firstVisibleItem) {
                    Log.logIfScrollBarDebugOn("Input panel y (%d) < scroll bar top (%d) - invisible", line,
                            scrollBar.getPosition().getY());
                    inputPanel.setVisible(false);
                } else if (line > lastVisibleItem) {
                    Log.logIfScrollBarDebugOn("Input panel y (%d) > scroll bar bottom (%d) - invisible", line,
                            scrollBar.getPosition().getY() + scrollBar.getHeight());
                    inputPanel.setVisible(false);
                } else {
                    Log.logIfScrollBarDebugOn(
                            "Input panel y (%d) >= scroll bar top (%d) && input panel y (%d) <= scroll bar bottom (%d) VISIBLE",
                            line, scrollBar.getPosition().getY(), line, scrollBar.getPosition().getY() + scrollBar.getHeight());
                    inputPanel.setVisible(true);
                }
            }
        }
    }

    /**
     * While a scroll bar exists, model panels stay where they are, consistent with
     * repositionInputPanels.
     */
    private void setInputPanelPositionInCharactersWithScrolling(FevInputPanel inputPanel, int x, int y) {
        if (!inputPanel.isModel()) {
            inputPanel.setPositionInCharacters(x, y);
        }
    }

    /**
     * With no scroll bar, every panel, including model panels, takes the requested position.
     */
    private void setInputPanelPositionInCharactersWithoutScrolling(FevInputPanel inputPanel, int x, int y) {
        inputPanel.setPositionInCharacters(x, y);
    }

    /**
     * Hook for subclasses; the base has no parse context to set up.
     */
    protected void setUpParseContext() {
        return;
    }

    /**
     * By default there is no parse context. doLayout hands this value to the layout and to the
     * pre-layout hook, so subclasses that need a context override it.
     */
    public FevParseContext getParseContext() {
        return null;
    }

    /**
     * Runs only while layoutState is null. The script from getLayoutScript is parsed just to learn
     * its layout ID. The script stored under that ID in the layout script dictionary is then
     * parsed and kept, so the dictionary's version is what gets laid out.
     */
    protected void parseLayoutScriptIfNecessary() {
        if (layoutState == null) {
            FevLayoutParser layoutParser = new FevLayoutParser(this, getLayoutScript());
            layoutState = layoutParser.getLayoutState();
            String layoutID = layoutState.getID();
            FevString layoutScript =
                    FevLayoutScriptManager.getDictionaryManger().getLayoutScript(layoutID);
            layoutParser = new FevLayoutParser(this, layoutScript);
            layoutState = layoutParser.getLayoutState();
        }
    }

    /**
     * Forces the next doLayout to reparse so that it picks up changed dictionary scripts; the
     * current layout is left as it is until then.
     */
    @Override
    public void dictionaryChange() {
        layoutState = null;
    }

    /**
     * Returns the first sub panel whose owner state equals the given state, skipping panels that
     * have no owner. It returns null when there are no sub panels or none match.
     */
    private FevInputPanel getInputPanelForState(FevDIState state) {
        if (subPanels == null) {
            return null;
        }
        for (FevPanel subPanel : subPanels) {
            if (subPanel instanceof FevInputPanel) {
                FevInputPanel inputPanel = (FevInputPanel) subPanel;
                FevDIState ownerState = inputPanel.getOwnerState();
                if (ownerState == null) {
                    continue;
                }
                if (ownerState.equals(state)) {
                    return inputPanel;
                }
            }
        }
        return null;
    }

    /**
     * Moves keyboard focus to the state of the pressed input panel and places its text cursor at
     * the pressed point.
     */
    public void handleMousePressedEvent(FevMouseEvent mouseEvent) {
        // A previously focused data entry state first loses its focus flag. Its panel and cursor
        // pane are invalidated so the old cursor is redrawn. Focus states of other kinds are not
        // unflagged here.
        if (keyBoardFocusState != null) {
            if (keyBoardFocusState instanceof FevDIDataEntryState) {
                FevDIDataEntryState dataEntryState = (FevDIDataEntryState) keyBoardFocusState;
                dataEntryState.setHasFocus(false);
                FevInputPanel inputPanel = getInputPanelForState(dataEntryState);
                if (inputPanel != null) {
                    inputPanel.invalidate();
                    FevTextLayoutPane textLayoutPane = inputPanel.getTextLayoutPane();
                    if (textLayoutPane != null && textLayoutPane instanceof FevDataEntryTextLayoutPane) {
                        FevDataEntryTextLayoutPane dataEntryTextLayoutPane =
                                (FevDataEntryTextLayoutPane) textLayoutPane;
                        dataEntryTextLayoutPane.invalidate();
                        dataEntryTextLayoutPane.getTextCursorPane().invalidate();
                    }
                }
            }
        }

        // The event's source has to carry an input panel; a null one is logged as fatal.
        FevSourceInfo sourceInfo = mouseEvent.getSourceInfo();
        FevInputPanel inputPanel = sourceInfo.getSourceInputPanel();
        if (inputPanel == null) {
            Log.fatal("Unexpected null input panel.");
        }
        FevDIState state = inputPanel.getOwnerState();
        // Each focus-taking branch follows the same steps. It records the state, parse context and
        // member index, and pushes the panel index onto the parse context. It then converts the
        // mouse point to a character position and hands an updated copy of the text or value back
        // to the layoutable parent.
        if (state.acceptsKeyboardFocus()) {
            if (state instanceof FevDIDataEntryState) {
                FevDIDataEntryState dataEntryState = (FevDIDataEntryState) state;
                keyBoardFocusState = dataEntryState;
                dataEntryState.setHasFocus(true);
                keyBoardFocusParseContext = inputPanel.getParseContext();
                // Panels without a parse context still take focus; only the index push is skipped.
                if (keyBoardFocusParseContext != null) {
                    keyBoardFocusParseContext.pushListMemberIndex(inputPanel.getIndex());
                }
                keyBoardFocusMemberIndex = inputPanel.getIndex();
                inputPanel.invalidate();
                FevTextLayoutPane textLayoutPane = inputPanel.getTextLayoutPane();

                // set up the cursor pane properly
                TextHitInfo textHitInfo = textLayoutPane.getTextHitInfo(mouseEvent.getMousePoint());
                // The character index of the hit is used as both ends of an empty selection and as
                // the cursor position.
                int cursorPosition = textHitInfo.getCharIndex();
                FevStatefulText statefulText =
                        dataEntryState.getLayoutableParent().getStatefulTextFromLayoutableObject(inputPanel.getParseContext(),
                                dataEntryState.getID());
                FevFieldEditState editState = statefulText.getEditState();
                // Collapsing the selection onto the cursor drops any selection left over from
                // before the press.
                editState = editState.updateSelectedTextArea(cursorPosition, cursorPosition);
                Log.info("Deselecting selection area because of mouse press.");
                editState = editState.updateCursorPosition(cursorPosition);
                statefulText = statefulText.getCopyWithUpdatedEditState(editState);
                FevStatefulText currentStatefulText =
                        state.getLayoutableParent().getStatefulTextFromLayoutableObject(inputPanel.getParseContext(),
                                dataEntryState.getID());
                // Clamps a hit that lies past the end of the text: with 5 characters and a hit
                // index of 8, the cursor becomes 5.
                if (cursorPosition > currentStatefulText.length()) {
                    cursorPosition = currentStatefulText.length();
                    statefulText = statefulText.getCopyWithUpdatedCursorPosition(cursorPosition);
                }
                // The parent owns the field's text, so it receives the updated copy rather than
                // this panel changing the state directly.
                state.getLayoutableParent().handleStateEventTextChange(
                        inputPanel.getParseContext(), dataEntryState, statefulText);

                if (textLayoutPane != null && textLayoutPane instanceof FevDataEntryTextLayoutPane) {
                    FevDataEntryTextLayoutPane dataEntryTextLayoutPane = (FevDataEntryTextLayoutPane) textLayoutPane;
                    dataEntryTextLayoutPane.invalidate();
                    dataEntryTextLayoutPane.getTextCursorPane().invalidate();
                }
            } else if (state instanceof FevDINoteDataEntryState) {
                // Note fields follow the data entry pattern, but read attributed text through the
                // state's getStatefulAttributedText and report the change through
                // handleStateEventAttributedTextChange.
                FevDINoteDataEntryState noteDataEntryState = (FevDINoteDataEntryState) state;
                keyBoardFocusState = noteDataEntryState;
                noteDataEntryState.setHasFocus(true);
                keyBoardFocusParseContext = inputPanel.getParseContext();
                if (keyBoardFocusParseContext != null) {
                    keyBoardFocusParseContext.pushListMemberIndex(inputPanel.getIndex());
                }
                keyBoardFocusMemberIndex = inputPanel.getIndex();
                inputPanel.invalidate();
                FevTextLayoutPane textLayoutPane = inputPanel.getTextLayoutPane();

                // set up the cursor pane properly
                TextHitInfo textHitInfo = textLayoutPane.getTextHitInfo(mouseEvent.getMousePoint());
                // Uses the insertion index, the position between characters nearest the click,
                // where plain data entry uses the character index.
                int cursorPosition = textHitInfo.getInsertionIndex();
                FevStatefulAttributedText statefulText =
                        noteDataEntryState.getStatefulAttributedText(inputPanel.getParseContext());
                // An empty note puts the cursor at 0, whatever the hit test returned.
                if (statefulText.length() == 0) {
                    cursorPosition = 0;
                }
                FevMultiLineTextFieldEditState editState = statefulText.getEditState();
                editState = editState.updateSelectedTextArea(cursorPosition, cursorPosition);
                editState = editState.updateCursorPosition(cursorPosition);
                statefulText = statefulText.getCopyWithUpdatedEditState(editState);
                FevStatefulAttributedText currentStatefulText =
                        noteDataEntryState.getStatefulAttributedText(inputPanel.getParseContext());
                if (cursorPosition > currentStatefulText.length()) {
                    cursorPosition = currentStatefulText.length();
                    statefulText = statefulText.getCopyWithUpdatedCursorPosition(cursorPosition);
                }
                noteDataEntryState.getLayoutableParent().handleStateEventAttributedTextChange(
                        inputPanel.getParseContext(), noteDataEntryState, statefulText);

                if (textLayoutPane != null && textLayoutPane instanceof FevMultiLineTextDataEntryLayoutPane) {
                    FevMultiLineTextDataEntryLayoutPane dataEntryTextLayoutPane =
                            (FevMultiLineTextDataEntryLayoutPane) textLayoutPane;
                    dataEntryTextLayoutPane.invalidate();
                    dataEntryTextLayoutPane.getTextCursorPane().invalidate();
                }
            } else if (state instanceof FevDIValueEntryState) {
                // Value fields only move the cursor; no selection is updated.
                FevDIValueEntryState valueEntryState = (FevDIValueEntryState) state;
                keyBoardFocusState = valueEntryState;
                valueEntryState.setHasFocus(true);
                keyBoardFocusParseContext = inputPanel.getParseContext();
                // Unlike the other two branches, this one uses the parse context without a null
                // check, so a value entry panel's parse context has to be set.
                keyBoardFocusParseContext.pushListMemberIndex(inputPanel.getIndex());
                keyBoardFocusMemberIndex = inputPanel.getIndex();
                inputPanel.invalidate();
                FevTextLayoutPane textLayoutPane = inputPanel.getTextLayoutPane();

                // set up the cursor pane properly
                TextHitInfo textHitInfo = textLayoutPane.getTextHitInfo(mouseEvent.getMousePoint());
                int cursorPosition = textHitInfo.getCharIndex();
                FevStatefulValue statefulValue =
                        valueEntryState.getLayoutableParent().getStatefulValueFromLayoutableObject(inputPanel.getParseContext(),
                                valueEntryState.getID());
                FevValueFieldEditState valueEditState = statefulValue.getValueEditState();
                valueEditState = valueEditState.getCopyWithChangedCursorPosition(cursorPosition);
                statefulValue = statefulValue.getCopyWithUpdatedValueEditState(valueEditState);
                valueEntryState.getLayoutableParent().handleStateEventValueChange(
                        inputPanel.getParseContext(), valueEntryState, statefulValue);
                if (textLayoutPane != null && textLayoutPane instanceof FevValueDataEntryLayoutPane) {
                    FevValueDataEntryLayoutPane valueDataEntryTextLayoutPane = (FevValueDataEntryLayoutPane) textLayoutPane;
                    valueDataEntryTextLayoutPane.invalidate();
                    valueDataEntryTextLayoutPane.getTextCursorPane().invalidate();
                }
            } else {
                // Only the three entry state kinds are expected to accept keyboard focus.
                Log.fatal("State accepts key board focus but is not data entry or value entry. Class: %s",
                        state.getClassName());
            }
        } else {
            // Mouse went down on a field that does not accept keyboard focus.
            keyBoardFocusState = null;
            // Pressing a field that takes no focus clears the focus state and index. The previous
            // state's flag was cleared above only if that state was a data entry state, and the
            // focus parse context keeps its old value.
            keyBoardFocusMemberIndex = -1;
        }
    }

    /**
     * Returns the text pane of the focused state's input panel, or null when nothing has focus; a
     * focused state is expected to have a matching panel.
     */
    @Override
    public FevTextLayoutPane getTextLayoutPane() {
        if (keyBoardFocusState != null) {
            FevInputPanel inputPanel = getInputPanelForState(keyBoardFocusState);
            return inputPanel.getTextLayoutPane();
        } else {
            return null;
        }
    }

    /**
     * Finishes a click: it sets the focus, lets the clicked state handle the click, then either
     * waits for a reply, ends the layout or relays out.
     */
    public FevLayoutReturnInfo handleMouseReleasedEvent(FevMouseEvent leftButtonClickEvent) {
        // The previous focus flag is cleared whatever the state's kind, but the focus field itself
        // is kept until the new owner is known.
        if (keyBoardFocusState != null) {
            keyBoardFocusState.setHasFocus(false);
        }

        FevSourceInfo sourceInfo = leftButtonClickEvent.getSourceInfo();
        FevInputPanel inputPanel = sourceInfo.getSourceInputPanel();
        // Clicks outside any input panel, or on one with no owner state, return no messages and a
        // zero size without relaying out.
        if (inputPanel == null) {
            return new FevLayoutReturnInfo(FevEditingMessages.NO_MESSAGE, new FevDimension(0, 0));
        }
        FevDIState state = inputPanel.getOwnerState();
        if (state == null) {
            return new FevLayoutReturnInfo(FevEditingMessages.NO_MESSAGE, new FevDimension(0, 0));
        }
        // Unlike the press handler, release also gives focus to model panels whose state takes no
        // keyboard focus. The panel's parse context is stored without pushing an index.
        if (state.acceptsKeyboardFocus() || inputPanel.isModel()) {
            keyBoardFocusState = state;
            state.setHasFocus(true);
            keyBoardFocusParseContext = inputPanel.getParseContext();
            keyBoardFocusMemberIndex = inputPanel.getIndex();
        } else {
            keyBoardFocusState = null;
            keyBoardFocusMemberIndex = -1;
        }
        FevPoint mousePoint = leftButtonClickEvent.getMousePoint();
        // The clerk is passed in so the state can act on it; a state that must wait for a reply
        // signals this through isWaitingForAssignmentFinish.
        FevEditingMessages editingMessages =
                state.handleClickEvent(mousePoint, inputPanel, getFevClerk());
        // In the waiting case the return info carries the wait flag and a null size, and the state
        // and the clerk's current machine state are parked. The state's own flag is then reset so
        // a later click does not see it as still waiting.
        if (state.isWaitingForAssignmentFinish()) {
            FevLayoutReturnInfo layoutReturnInfo =
                    new FevLayoutReturnInfo(FevEditingMessages.NO_MESSAGE, null);
            layoutReturnInfo.setWaitForAssignmentFinishEvent(true);
            waitingForAssignmentFinishState = state;
            clericalStateBeforeWaiting = getFevClerk().getCurrentMachineState();
            state.setWaitingForAssignmentFinish(false);
            return layoutReturnInfo;
        }
        // Messages from the click are queued on the current layout; doLayout then carries them
        // into the next layout through cleanUp.
        getLayout().addToUndisplayedMessages(editingMessages);
        FevLayoutReturnInfo layoutReturnInfo;
        // When a state asks to end the layout, the layout is cleared and the return info carries
        // the terminate flag and a null size.
        if (getLayout().isTerminateLayout()) {
            getLayout().clear();
            layoutReturnInfo = new FevLayoutReturnInfo(FevEditingMessages.NO_MESSAGE, null);
            layoutReturnInfo.setTerminateLayout(true);
        } else {
            // Both branches relay out, so undo messages get the same treatment here as any other
            // messages.
            if (editingMessages.hasUndo()) {
                layoutReturnInfo = doLayout();
            } else {
                layoutReturnInfo = doLayout();
            }
        }
        return layoutReturnInfo;
    }

    /**
     * Completes a wait started in handleMouseReleasedEvent. The parked state receives the color
     * request and the panel relays out. The machine state saved when the wait began is returned,
     * and both wait fields are reset.
     */
    public int handleChooseColorReply(FevChooseColorLocalRequest chooseColorLocalRequest) {
        if (waitingForAssignmentFinishState == null) {
            Log.fatal("Handling choose color reply but not waiting for assignment finish state has been set.");
        }
        waitingForAssignmentFinishState.handleAssignmentFinishedEvent(chooseColorLocalRequest);
        FevLayoutReturnInfo layoutReturnInfo = doLayout();
        // The saved value is copied before the field is reset, so the reset does not lose it.
        int clericalState = clericalStateBeforeWaiting;
        clericalStateBeforeWaiting = FevClerk.STATE_NOT_INITIALIZED;
        waitingForAssignmentFinishState = null;
        return clericalState;
    }

    /**
     * Same sequence as handleChooseColorReply, for a file chooser reply.
     */
    public int handleChooseFileReply(FevChooseFileLocalRequest chooseFileLocalRequest) {
        if (waitingForAssignmentFinishState == null) {
            Log.fatal("Handling choose file reply but not waiting for assignment finish state has been set.");
        }
        waitingForAssignmentFinishState.handleAssignmentFinishedEvent(chooseFileLocalRequest);
        FevLayoutReturnInfo layoutReturnInfo = doLayout();
        int clericalState = clericalStateBeforeWaiting;
        clericalStateBeforeWaiting = FevClerk.STATE_NOT_INITIALIZED;
        waitingForAssignmentFinishState = null;
        return clericalState;
    }

    /**
     * Same sequence as handleChooseColorReply, for a page graphics reply.
     */
    public int handleReportGraphicsReply(FevPageGraphicsLocalRequest pageGraphicsRequest) {
        if (waitingForAssignmentFinishState == null) {
            Log.fatal("Handling choose file reply but not waiting for assignment finish state has been set.");
        }
        waitingForAssignmentFinishState.handleAssignmentFinishedEvent(pageGraphicsRequest);
        FevLayoutReturnInfo layoutReturnInfo = doLayout();
        int clericalState = clericalStateBeforeWaiting;
        clericalStateBeforeWaiting = FevClerk.STATE_NOT_INITIALIZED;
        waitingForAssignmentFinishState = null;
        return clericalState;
    }

    /**
     * Drops the focus state and its flag; the member index and parse context keep their last
     * values.
     */
    public void clearFocus() {
        if (keyBoardFocusState != null) {
            keyBoardFocusState.setHasFocus(false);
        }
        keyBoardFocusState = null;
    }


    /**
     * Sends the event to the focused state with its parse context, or plays the error sound when
     * nothing has focus, and returns the resulting messages.
     */
    public FevEditingMessages handleInputEvent(FevInputEvent inputEvent) {
        FevEditingMessages editingMessages = FevEditingMessages.NO_MESSAGE;
        if (keyBoardFocusState != null) {
            editingMessages = keyBoardFocusState.handleInputEvent(inputEvent, keyBoardFocusParseContext);
        } else {
            FevSound.playErrorSound();
        }
        // Messages are queued on the layout before the next step is chosen, so a later doLayout
        // picks them up through cleanUp.
        getLayout().addToUndisplayedMessages(editingMessages);
        // When a state asks to end the layout, the layout is cleared and nothing is relaid out.
        if (getLayout().isTerminateLayout()) {
            getLayout().clear();
            FevLayoutReturnInfo layoutReturnInfo =
                    new FevLayoutReturnInfo(FevEditingMessages.NO_MESSAGE, null);
            layoutReturnInfo.setTerminateLayout(true);
        } else {
            // Undo messages skip the relayout here; any other messages trigger a full doLayout.
            if (editingMessages.hasUndo()) {
                FevLayoutReturnInfo layoutReturnInfo = new FevLayoutReturnInfo(editingMessages, null);
            } else {
                FevLayoutReturnInfo layoutReturnInfo = doLayout();
            }
        }
        return editingMessages;
    }

    /**
     * Returns the current focus state whichever state asks.
     */
    public FevDIState getKeyBoardFocusState(FevDIState requestingState) {
        return keyBoardFocusState;
    }

    /**
     * -1 before any click and after a click on a field that takes no focus.
     */
    public int getKeyBoardFocusMemberIndex() {
        return keyBoardFocusMemberIndex;
    }

    /**
     * True while some state holds keyboard focus.
     */
    public boolean hasStateWithKeyBoardFocus() {
        return keyBoardFocusState != null;
    }


    /**
     * Hook for subclasses that keep undo history; the base keeps none.
     */
    public void addToUndoRedoStack() {
        // Default implementation does nothing.
    }

    /**
     * Default undo does nothing and returns 0, and the redo default below does the same.
     */
    public int handleUndoEvent() {
        return 0;
    }

    public int handleRedoEvent() {
        return 0;
    }

    /**
     * The default script is only used to learn its layout ID, DEFAULT;
     * parseLayoutScriptIfNecessary then lays out whatever the dictionary stores under that ID.
     */
    @Override
    public FevString getLayoutScript() {
        return defaultLayoutScript;
    }

    /**
     * Matches init, the only view in the fallback script.
     */
    @Override
    public String getCurrentView() {
        return "init";
    }

    /**
     * The base panel keeps a fixed size rather than sizing itself from the layout.
     */
    @Override
    public boolean isSizedDynamically() {
        return false;
    }

    /**
     * Resizes the panel to a layout size given in nominal characters. The conversion takes only
     * the dimension, so the pixel size does not depend on this panel's font.
     */
    public void setSizeFromLayoutSize(FevDimension sizeInCharacters) {
        FevFont layoutFont = getFont();
        FevDimension pixelDimension = FevFont.convertDimensionInNominalCharactersToPixels(sizeInCharacters);
        setSize(pixelDimension);
    }


    /**
     * Case-insensitive membership test. For example, "Name" checked against the IDs "name" and
     * "total" returns at the first match. An empty ID list or no match is logged as fatal.
     */
    @Override
    public void checkID(String stateID, String... IDS) {
        if (IDS.length == 0) {
            Log.fatal("Have to supply some ID's to this check. (%s)", stateID);
        }
        for (String ID : IDS) {
            if (ID.equalsIgnoreCase(stateID)) {
                return;
            }
        }
        Log.fatal("Unrecognized state ID : %s", stateID);
    }

    /**
     * Checks the state's own ID against the list.
     */
    public void checkID(FevDIState state, String... IDS) {
        checkID(state.getID(), IDS);
    }

    /**
     * Subclasses whose states validate input override this; the base logs a fatal error and
     * returns null.
     */
    @Override
    public FevEditingMessages isValid(String stateID, FevParseContext parseContext, FevString value) {
        Log.fatal("Class: %s. Has not implemented isValid. Needed for: %s with value: %s", getClass(), stateID, value);
        return null;
    }

    /**
     * Paired with popStateFromParseContext; both are empty in the base.
     */
    @Override
    public void pushStateIntoParseContext(String stateID, FevParseContext parseContext) {
        // Do nothing in default case
    }

    @Override
    public void popStateFromParseContext(String stateID, FevParseContext parseContext) {
        // Do nothing in default case
    }

    /**
     * Two help memo groups depend on cloud mode: helpMemoCloudGroup shows only in cloud mode, and
     * helpMemoFreeModeGroup only outside it. Every other group is visible, and IDs are compared
     * case-insensitively.
     */
    @Override
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
        if (groupID.equalsIgnoreCase("helpMemoCloudGroup")) {
            return (FevLocalMain.getLocalMain().isCloudMode());
        } else {
            if (groupID.equalsIgnoreCase("helpMemoFreeModeGroup")) {
                return (!FevLocalMain.getLocalMain().isCloudMode());
            } else {
                return true;
            }
        }
    }

    /**
     * Replaces placeholder names in layout text, compared case-insensitively. Key names differ on
     * Mac; for example, ~ALT_KEY~ becomes option there and Alt elsewhere. An unknown name is
     * logged as fatal and yields null.
     */
    @Override
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
        if (proxyName.equalsIgnoreCase("~os description~")) {
            // Built from the JVM's os.name and os.version system properties in the form "System:
            // <name> Version: <version>".
            String osName = System.getProperty("os.name");
            String osVersion = System.getProperty("os.version");
            String proxyString = String.format("System: %s Version: %s", osName, osVersion);
            return new FevString(proxyString);
        }
        if (proxyName.equalsIgnoreCase("~ALT_KEY~")) {
            if (FevLocalMain.getLocalMain().isMac()) {
                return new FevString("option");
            } else {
                return new FevString("Alt");
            }
        }
        if (proxyName.equalsIgnoreCase("~PAGE UP~")) {
            if (FevLocalMain.getLocalMain().isMac()) {
                return new FevString("'command key + up arrow'");
            } else {
                return new FevString("'Page Up'");
            }
        }
        if (proxyName.equalsIgnoreCase("~PAGE DOWN~")) {
            if (FevLocalMain.getLocalMain().isMac()) {
                return new FevString("'command key + down arrow'");
            } else {
                return new FevString("'Page Down'");
            }
        }
        // The account name and the accounting period name both come from the local main instance.
        if (proxyName.equalsIgnoreCase("~account name~")) {
            return FevLocalMain.getLocalMain().getAccountName().getName();
        }
        if (proxyName.equalsIgnoreCase("~current period~")) {
            return FevLocalMain.getLocalMain().getCurrentAccountingPeriodName();
        }
        if (proxyName.equalsIgnoreCase("~COLON~")) {
            return new FevString(FevChar.COLON);
        }
        Log.fatal("Class: %s. Proxy name (%s) not recognized.", getClass(), proxyName);
        return null;
    }

    /**
     * Needed only by expression chooser states; the base logs a fatal error and returns -1.
     */
    @Override
    public int getChosenExpressionTypeHandle(FevParseContext parseContext,
                                             FevDIExpressionChooserState expressionChooserState) {
        Log.fatal(
                "Attempt to get chosen expression type handle for ID: %s. Class: %s has not implemented this method.",
                expressionChooserState, getClass());
        return -1;
    }

    /**
     * Statement chooser counterpart of getChosenExpressionTypeHandle, with the same fatal default.
     */
    @Override
    public int getChosenStatementTypeHandle(FevParseContext parseContext,
                                            FevDIStatementChooserState statementChooserOwnerState) {
        Log.fatal(
                "Attempt to get chosen statement type handle for ID: %s. Class: %s has not implemented this method.",
                statementChooserOwnerState, getClass());
        return -1;
    }

    /**
     * Called for currency chooser states; the fallback logs and returns -1.
     */
    @Override
    public int getChosenCurrencyTypeID(FevParseContext parseContext,
                                       FevDICurrencyChooserState currencyChooserState) {
        Log.fatal("Attempt to get chosen currency id for ID: %s. Class: %s has not implemented this method.",
                currencyChooserState, getClass());
        return -1;
    }

    /**
     * Called for unit chooser states; the fallback logs and returns -1.
     */
    @Override
    public int getChosenUnitTypeID(FevParseContext parseContext, FevDIUnitChooserState unitChooserState) {
        Log.fatal("Attempt to get chosen unit id for ID: %s. Class: %s has not implemented this method.",
                unitChooserState, getClass());
        return -1;
    }

    /**
     * The master form path getters from here on all log a fatal error and return null. Subclasses
     * with field, form or form stack choosers override the getters their states use.
     */
    @Override
    public FevMasterFormFieldPath getCurrentMasterFormFieldPath(FevParseContext parseContext, String ID) {
        Log.fatal("Attempt to get master form path for ID %s. Class %s has no implementation", ID, getClass());
        return null;
    }

    @Override
    public FevMasterFormPath getCurrentMasterFormPath(String ID) {
        Log.fatal("Attempt to get master form path for ID %s. Class %s has no implementation", ID, getClassName());
        return null;
    }

    @Override
    public FevMasterFormFieldPath getPreviousMasterFormFieldPath(String ID) {
        Log.fatal("Attempt to get previous master form path for ID %s. Class %s has no implementation", ID,
                getClassName());
        return null;
    }

    @Override
    public FevMasterFormFormStackPath getPreviousMasterFormFormStackPath(String ID) {
        Log.fatal("Attempt to get previous master form form stack path for ID %s. Class %s has no implementation",
                ID, getClassName());
        return null;
    }

    @Override
    public FevMasterFormFormStackPath getCurrentMasterFormFormStackPath(
            String stateID) {
        Log.fatal("Attempt to get master form form stack path for ID %s. Class %s has no implementation",
                stateID, getClass());
        return null;
    }

    /**
     * handleMousePressedEvent calls this for data entry fields, both to build the edited copy and
     * to read the current length, so subclasses with such fields override it.
     */
    @Override
    public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String stateID) {
        Log.fatal("Attempt to get stateful attributedText for id: %s. Class: %s has not implemented this method.", stateID,
                getClassName());
        return null;
    }

    /**
     * Default for note fields. The press handler reads note text through the state's
     * getStatefulAttributedText instead of calling this directly.
     */
    @Override
    public FevStatefulAttributedText getStatefulAttributedTextFromLayoutableObject(FevParseContext parseContext,
                                                                                   String stateID) {
        Log.fatal("Attempt to get stateful attributedText for id: %s. Class: %s has not implemented this method.", stateID,
                getClassName());
        return null;
    }

    /**
     * handleMousePressedEvent calls this for value entry fields before moving the cursor.
     */
    @Override
    public FevStatefulValue getStatefulValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
        Log.fatal("Attempt to get stateful value for id: %s. Class: %s has not implemented this method.", stateID,
                getClassName());
        return null;
    }

    /**
     * Unlike its neighbours, this returns null without logging, so a missing edit spec is not
     * reported as an error here.
     */
    @Override
    public FevEditSpec getEditSpecFromLayoutableObject(FevParseContext parseContext, String stateID) {
        return null;
    }


    /**
     * Value fields have no default edit spec; the base logs a fatal error and returns null.
     */
    @Override
    public FevValueEditSpec getValueEditSpecFromLayoutableObject(FevParseContext parseContext, String stateID) {
        Log.fatal("getValueEditSpecFromLayoutableObject not handled by this FevLayoutClerkedPanel (%s). State ID: %s",
                getClassName(), stateID);
        return null;
    }

    /**
     * Receives the copy built in handleMousePressedEvent; the base logs a fatal error and returns
     * null.
     */
    @Override
    public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext,
                                                         FevDIDataEntryState dataEntryStateObject, FevStatefulText statefulText) {
        Log.fatal("Text change event not handled by this layoutable object (%s). State ID: %s", getClassName(),
                dataEntryStateObject.getID());
        return null;
    }

    /**
     * Attributed text counterpart, used for note fields.
     */
    @Override
    public FevEditingMessages handleStateEventAttributedTextChange(FevParseContext parseContext,
                                                                   FevDINoteDataEntryState noteDataEntryStateObject, FevStatefulAttributedText statefulAttributedText) {
        Log.fatal("Attributed attributedText change event not handled by this layoutable object (%s). State ID: %s",
                getClassName(), noteDataEntryStateObject.getID());
        return null;
    }

    /**
     * Value counterpart, reached from handleMousePressedEvent after a cursor move.
     */
    @Override
    public FevEditingMessages handleStateEventValueChange(FevParseContext parseContext,
                                                          FevDIValueEntryState dataEntryStateObject, FevStatefulValue statefulValue) {
        Log.fatal("Value change event not handled by this layoutable object (%s). State ID: %s", getClassName(),
                dataEntryStateObject.getID());
        return null;
    }

    /**
     * The defaults for list item, choice, choice list and number entry events log a fatal error
     * but return NO_MESSAGE rather than null.
     */
    @Override
    public FevEditingMessages handleStateEventListItemClick(FevParseContext parseContext,
                                                            FevDIListState listStateObject, String ID, int listMemberIndex) {
        Log.fatal(
                "ListItem Click events not handled by this layoutable object(%s). State ID: %s. Member index: %d",
                getClassName(), listStateObject.getID(), listMemberIndex);
        return FevEditingMessages.NO_MESSAGE;
    }


    /**
     * Logs, then returns 0.
     */
    @Override
    public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
        Log.fatal("Attempt to get int value for id: %s. Class: %s has not implemented this method.", stateID,
                getClassName());
        return 0;
    }

    /**
     * Logs, then returns null.
     */
    @Override
    public ArrayList<FevDIChoiceListState.FevChoiceListElement> getChoiceListTextFromLayoutableObject(FevParseContext parseContext,
                                                                                 String stateID) {
        Log.fatal("Attempt to get choice list attributedText for id: %s. Class: %s has not implemented this method.",
                stateID, getClass());
        return null;
    }

    @Override
    public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext,
                                                          FevDIState choiceStateObject, FevPoint clickedCharacterPoint) {
        Log.fatal("Choice click event not handled by this layoutable object(%s). State ID: %s", getClassName(),
                choiceStateObject.getID());
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages handleStateEventChoiceListClick(FevParseContext parseContext,
                                                              FevDIState choiceStateObject, int choiceIndex) {
        Log.fatal("Choice list click event not handled by this layoutable object(%s). State ID: %s",
                getClassName(), choiceStateObject.getID());
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Logs, then returns FevString.EMPTY, so the caller still receives a text value.
     */
    @Override
    public FevString getDynamicChoiceTextFromLayoutableObject(FevParseContext parseContext,
                                                              String stateID) {
        Log.fatal("Getting dynamic choice attributedText not handled by this layoutable object(%s). State ID: %s",
                getClassName(), stateID);
        return FevString.EMPTY;
    }


    /**
     * Dynamic font color and dynamic font have no defaults; both log and return null.
     */
    @Override
    public FevColor getDynamicFontColorFromLayoutableObject(FevParseContext parseContext, String stateID) {
        Log.fatal("Attempt to get Dynamic Font Color for id: %s. Class: %s has not implemented this method.",
                stateID, getClass());
        return null;
    }

    @Override
    public FevFont getDynamicFontFromLayoutableObject(FevParseContext parseContext, String stateID) {
        Log.fatal("Attempt to get Dynamic Font for id: %s. Class: %s has not implemented this method.",
                stateID, getClass());
        return null;
    }

    /**
     * Every state uses the same font unless a subclass overrides this.
     */
    @Override
    public FevFont getLayoutFont(FevParseContext parseContext, String stateID) {
        return FevFont.getFormeverFont();
    }

    /**
     * There is no default number value; logs and returns null.
     */
    @Override
    public FevString getNumberValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
        Log.fatal("getNumberValueFromLayoutableObject not handled by this layoutable object(%s). State ID: %s",
                getClassName(), stateID);
        return null;
    }

    @Override
    public FevEditingMessages handleStateEventNumberEntryChange(FevParseContext parseContext,
                                                                FevDINumberEntryState numberEntryStateObject, int listMemberIndex, int updatedValue, int numberDecimalPlaces) {
        Log.fatal("Number entry click event not handled by this layoutable object(%s). State ID: %s",
                getClassName(), numberEntryStateObject.getID());
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * The chooser selection defaults from here on log a fatal error; all of them except the asset
     * chooser return NO_MESSAGE.
     */
    @Override
    public FevEditingMessages handleFieldSelectedClick(FevParseContext parseContext,
                                                       FevDIFieldChooserState fieldChooserStateObject, FevMasterFormFieldPath masterFormFieldPath) {
        Log.fatal("Field selection event not handled by this layoutable object(%s). State ID: %s", getClassName(),
                fieldChooserStateObject.getID());
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages handleMasterFormSelectedClick(FevParseContext parseContext,
                                                            FevDIMasterFormChooserState masterFormChooserState, FevMasterFormPath masterFormPath) {
        Log.fatal("Master Form selection event not handled by this layoutable object(%s). State ID: %s Class: %s",
                getClassName(), masterFormChooserState.getID(), getClass());
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages handleFormStackSelectedClick(FevParseContext parseContext,
                                                           FevDIFormStackChooserState formStackChooserState,
                                                           FevMasterFormFormStackPath masterFormFormStackPath) {
        Log.fatal("Form stack selection event not handled by this layoutable object(%s). State ID: %s",
                getClassName(), formStackChooserState.getID());
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages handleStatementSelectedClick(FevParseContext parseContext,
                                                           FevDIStatementChooserState statementChooserState, int statementHandle) {
        Log.fatal("Statement type selection event not handled by this layoutable object. State ID: %s",
                statementChooserState.getID());
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages handleExpressionSelectedClick(FevParseContext parseContext,
                                                            FevDIExpressionChooserState expressionChooserState, int expressionHandle) {
        Log.fatal("Expression type selection event not handled by this layoutable object. State ID: %s",
                expressionChooserState.getID());
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages handleCurrencySelectedClick(FevParseContext parseContext,
                                                          FevDICurrencyChooserState currencyChooserState, int currencyID) {
        Log.fatal("Currency id selection event not handled by this layoutable object. State ID: %s",
                currencyChooserState.getID());
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages handleUnitSelectedClick(FevParseContext parseContext,
                                                      FevDIUnitChooserState unitChooserState, int unitID) {
        Log.fatal("Unit id selection event not handled by this layoutable object. State ID: %s",
                unitChooserState.getID());
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Logs and returns null, unlike the other chooser selection defaults.
     */
    @Override
    public FevEditingMessages handleAssetSelectedClick(FevParseContext parseContext,
                                                       FevDIAssetChooserState assetChooserState, int unitID) {
        Log.fatal("Unit id selection event not handled by this layoutable object. State ID: %s",
                assetChooserState.getID());
        return null;
    }

    /**
     * Logs and returns -1; subclasses with list states override it.
     */
    @Override
    public int getNumberInList(FevParseContext parseContext, FevDIListState listState) {
        Log.fatal("Attempt to get number in list for list id: %s. Class: %s has not implemented this method.",
                listState.getID(), getClassName());
        return -1;
    }


    /**
     * By default no list member is in edit mode.
     */
    @Override
    public boolean isEditMode(FevParseContext parseContext, FevDIListState listState, int listIndex) {
        return false;
    }

    /**
     * Passes the caller's flags back unchanged, so no operator is overridden.
     */
    @Override
    public boolean[] getOperatorOverrideFlags(FevDIListState listState, int listIndex, FevParseContext parseContext,
                                              boolean[] existingFlags) {
        return existingFlags;
    }

    /**
     * The list editing defaults for delete, insert before, insert after, move up and move down all
     * log a fatal error and return NO_MESSAGE.
     */
    @Override
    public FevEditingMessages deleteListMember(FevParseContext parseContext, FevDIListState listState,
                                               int listIndex) {
        Log.fatal("Attempt to delete a member for list id: %s. Class: %s has not implemented this method.",
                listState, getClassName());
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages insertBeforeInList(FevParseContext parseContext, FevDIListState listState,
                                                 int listIndex) {
        Log.fatal("Attempt to insert before for list id: %s. Class: %s has not implemented this method.",
                listState, getClassName());
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages insertAfterInList(FevParseContext parseContext, FevDIListState listState,
                                                int listIndex) {
        Log.fatal("Attempt to insert after for list id: %s. Class: %s has not implemented this method.",
                listState, getClassName());
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages moveUp(FevParseContext parseContext, FevDIListState listState, int listIndex) {
        Log.fatal("Attempt to move up for list id: %s. Class: %s has not implemented this method.", listState,
                getClassName());
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages moveDown(FevParseContext parseContext, FevDIListState listState, int listIndex) {
        Log.fatal("Attempt to move down for list id: %s. Class: %s has not implemented this method.", listState,
                getClassName());
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Subclasses with list states override this to lay out each member.
     */
    @Override
    public FevEditingMessages layoutItemInList(FevDirectLayout layout, FevDIListState listState, int itemIndex) {
        Log.fatal(
                "Attempt to layout item (%d) in list for list id: %s. Class: %s has not implemented this method.",
                itemIndex, listState, getClassName());
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Static subordinate layouts are looked up by ID; the default logs a fatal error.
     */
    @Override
    public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID) {
        Log.fatal("Attempt to layout subordinate layout (%s). Class %s has not implemented this methodl",
                subordinateID, getClassName());
        return FevEditingMessages.NO_MESSAGE;
    }


    /**
     * Dynamic subordinate layouts are described by their state object; the default logs a fatal
     * error.
     */
    @Override
    public FevEditingMessages layoutDynamicSubordinate(FevDirectLayout layout,
                                                       FevDISubordinateLayoutState subordinateLayoutState) {
        Log.fatal(
                "Attempt to get sub class %s to layout a dynamic subordinate called %s. Method not implemented in sub class.",
                getClassName(), subordinateLayoutState);
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Clicks on a dynamic subordinate state; the default logs a fatal error.
     */
    @Override
    public FevEditingMessages handleDynamicStateClick(FevParseContext parseContext,
                                                      FevDISubordinateLayoutState subordinateLayoutStateObject, FevPoint clickedCharacterPoint) {
        Log.fatal("Attempt to get sub class %s to handleDynamicStateClick() with state object %s. Method not implemented in sub class.",
                getClassName(), subordinateLayoutStateObject);
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Permissive default that accepts every expression handle; the statement check below does the
     * same.
     */
    @Override
    public boolean isExpressionHandleAppropriate(FevParseContext parseContext, int expressionHandle,
                                                 String stateID) {
        return true;
    }

    @Override
    public boolean isStatementHandleAppropriate(FevParseContext parseContext, int statementHandle) {
        return true;
    }

    /**
     * Offers every currency unit, sorted by currency code.
     */
    @Override
    public ArrayList<FevCurrencyUnit> getFullListOfAppropriateCurrencies(FevParseContext parseContext,
                                                                         String stateID) {
        return FevUnitDefinitions.getCurrencyUnitsSortedByCurrencyCode();
    }

    /**
     * Returns -1 on every call; the base tracks no currency page.
     */
    @Override
    public int getCurrentCurrencyPageIndex() {
        return -1;
    }

    /**
     * Accepts every unit ID.
     */
    @Override
    public boolean isUnitIDAppropriate(FevParseContext parseContext, int unitID, String stateID) {
        return true;
    }

    /**
     * Returns the fixed restriction 70 for every state.
     */
    @Override
    public int getUnitChooserDimensionalityRestriction(FevParseContext parseContext, String stateID) {
        return 70;
    }

    /**
     * Asset choosers need a categorization from a subclass; the base logs a fatal error and
     * returns null.
     */
    @Override
    public FevAssetCategorization getAssetCategorization(FevParseContext parseContext,
                                                         FevDIAssetChooserState assetChooserState) {
        Log.fatal("FevLayoutClerkedPanel %s does not support getAssetCategorization: %s", toString(),
                assetChooserState.getID());
        return null;
    }

    /**
     * Logs and returns false, so by default no form stack is offered for choosing.
     */
    @Override
    public boolean isFormStackAppropriateForChoosing(FevParseContext parseContext, String stateObjectID,
                                                     FevMasterFormFormStackPath masterFormFormStackPath) {
        Log.fatal("FevLayoutClerkedPanel %s does not support getFormNamesFromLayoutableObject: %s", toString(),
                stateObjectID);
        return false;
    }

    /**
     * By default every field and every master form may be chosen, and there are no special fields.
     */
    @Override
    public boolean isFieldAppropriateForChoosing(FevParseContext parseContext, FevField field, String stateID) {
        return true;
    }

    /**
     * Returns a new, empty list on each call.
     */
    @Override
    public ArrayList<FevString> getChoiceListOfSpecialFields(FevParseContext parseContext, String stateID) {
        return new ArrayList<>();
    }

    @Override
    public boolean isMasterFormAppropriateForChoosing(FevParseContext parseContext, FevMasterForm masterForm,
                                                      String stateID) {
        return true;
    }


    /**
     * Logs a fatal error and returns null for every ID.
     */
    public FevMasterFormFieldPath getMasterFormPathFromLayoutableObject(String stateObjectID) {
        Log.fatal("Layoutable object %s does not support getFormNamesFromLayoutableObject: %s", toString(),
                stateObjectID);
        return null;
    }

    /**
     * By default top-level form stacks are shown and organization form stacks are hidden.
     */
    @Override
    public boolean showTopLevelFormStackChoices(FevParseContext parseContext, String stateID) {
        return true;
    }

    @Override
    public boolean showOrganizationFormStackChoices(FevParseContext parseContext, String stateID) {
        return false;
    }

    /**
     * By default references may be followed and organization field choices are offered.
     */
    @Override
    public boolean isReferenceSuitableForFollowing(FevParseContext parseContext, String stateID,
                                                   FevMasterFormFormStackPath masterFormFormStackPath) {
        return true;
    }

    @Override
    public boolean offerOrganizationFieldChoices(FevParseContext parseContext, String stateID) {
        return true;
    }

    /**
     * No images by default.
     */
    @Override
    public FevImage getImage(FevParseContext parseContext, String stateID, String imageIdentifier) {
        Log.fatal("Layoutable object %s does not support getImage: %s", toString(), stateID);
        return null;
    }

    /**
     * No context help text or memo by default; callers receive null.
     */
    @Override
    public FevString getContextHelpText(FevDIState diState, FevEvent fevEvent) {
        return null;
    }

    @Override
    public FevLayoutMemo getContextHelpMemo(FevInputPanel inputPanel) {
        return null;
    }

    /**
     * The color, file and page graphics getters and click handlers from here on log a fatal error
     * and return null; subclasses with those choosers override the pairs they use.
     */
    @Override
    public FevColor getColor(FevParseContext parseContext, FevDIState diState) {
        Log.fatal("Layout clerked panel object %s does not support getColor: %s", toString(), diState.getID());
        return null;
    }

    @Override
    public FevEditingMessages handleColorSelectedClick(FevDIColorChooserState colorChooserState, FevColor color) {
        Log.fatal("Layout clerked panel object %s does not support handle color: %s", toString(), colorChooserState.getID());
        return null;
    }

    @Override
    public FevString getFilePath(FevParseContext parseContext, FevDIState diState) {
        Log.fatal("Layout clerked panel object %s does not support getFilePath: %s", toString(), diState.getID());
        return null;
    }

    @Override
    public FevEditingMessages handleFileSelectedClick(FevDIFileChooserState fileChooserState, FevString filePath) {
        Log.fatal("Layout clerked panel object %s does not support handle file selected click: %s", toString(), fileChooserState.getID());
        return null;
    }

    @Override
    public FevPageGraphics getPageGraphics(FevParseContext parseContext, FevDIState diState) {
        Log.fatal("Layout clerked panel object %s does not support getPageGraphics: %s", toString(), diState.getID());
        return null;
    }

    @Override
    public FevEditingMessages handlePageGraphicsClick(FevDIPageGraphicsState pageGraphicsState,
                                                      FevPageGraphics pageGraphics) {
        Log.fatal("Layout clerked panel object %s does not support handle page graphics click: %s", toString(),
                pageGraphicsState.getID());
        return null;
    }

    /**
     * Dynamic indent and dynamic tab stop both log and return -1.
     */
    @Override
    public int getDynamicIndent(FevParseContext parseContext, FevDIState diState) {
        Log.fatal("Layout clerked panel object%s does not support get dynamic indent: %s", toString(), diState.getID());
        return -1;
    }

    @Override
    public int getDynamicTabStop(FevDirectLayout layout, FevDIState diState) {
        Log.fatal("Layout clerked panel object %s does not support get dynamic indent: %s", toString(), diState.getID());
        return -1;
    }

    /**
     * Logs and returns FevString.EMPTY.
     */
    @Override
    public FevString getDynamicURL(FevParseContext parseContext, FevDIState diState) {
        Log.fatal("Layoutable object %s does not support get dynamic URL: %s", toString(), diState.getID());
        return FevString.EMPTY;
    }

    @Override
    public boolean useCurrentLayoutCharacteristics() {
        return true;
    }

    /**
     * Relays out into the existing layout with zero margins, without reparsing, without running
     * the hooks and without a new layout object. The given messages replace the layout's
     * undisplayed messages instead of being merged, and a layout from an earlier doLayout has to
     * exist.
     */
    public void relayoutContainer(FevEditingMessages editingMessages) {
        if (getLayout() != null) {
            getLayout().clear();
        }
        getLayout().setUndisplayedMessages(editingMessages);
        layoutLayoutableObjectOntoLayoutSurface(getLayout(), 0, 0);
    }

    /**
     * Holds the shared FevPanel.paintLock while states are added, the layout is computed and a
     * repaint is requested, so no other holder of that lock runs in between. The finally block
     * releases the lock even when layout throws.
     */
    @Override
    public FevDimension layoutLayoutableObjectOntoLayoutSurface(FevDirectLayout layout,
                                                                int leftMargin,
                                                                int topMargin) {
        FevPanel.paintLock.lock();
        try {
            addStateToLayout(layout);
            FevDimension layoutSize = layout.layout();
            repaint();
            return layoutSize;
        } finally {
            FevPanel.paintLock.unlock();
        }
    }

    /**
     * Adds the parsed state tree to the layout. layoutState has to be set already, which doLayout
     * ensures through parseLayoutScriptIfNecessary.
     */
    @Override
    public void addStateToLayout(FevDirectLayout layout) {
        layoutState.addToLayout(layout);
    }

    /**
     * Zero-margin form.
     */
    @Override
    public FevDimension layoutLayoutableObjectOntoLayoutSurface(FevDirectLayout layout) {
        return layoutLayoutableObjectOntoLayoutSurface(layout, 0, 0);
    }

    /**
     * Null whenever no layout exists, so callers outside doLayout depend on an earlier layout
     * pass.
     */
    protected FevDirectLayout getLayout() {
        return layout;
    }

    protected void setLayout(FevDirectLayout layout) {
        this.layout = layout;
    }

    /**
     * Hook for subclasses; the base does nothing after layout.
     */
    public void doPostLayoutProcess() {
        // Default implementation does nothing.
    }

    /**
     * Help memo ID used when a subclass names none.
     */
    public String getHelpMemoID() {
        return "DefaultHelpMemo";
    }

    /**
     * Returns a new FevString built from the message script on each call.
     */
    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }

    /**
     * The same ID as the layout named in MESSAGE_SCRIPT.
     */
    public static String getMessageLayoutID() {
        return "LayoutClerkedPanelMessages";
    }

    /**
     * Attaches the panel to the current layout, so a layout has to exist; doLayout later replaces
     * that layout object with a new one.
     */
    public void addHoleFiller(FevPanel holeFiller) {
        getLayout().addAssociatedPanel(holeFiller);
    }
}
