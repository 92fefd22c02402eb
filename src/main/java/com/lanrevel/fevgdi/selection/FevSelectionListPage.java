/*
 * Shows a bordered pop-up page listing the descriptions from a FevListSelectable's table of
 * contents under a one-line header, and lets the user move a highlighted row with keys, mouse
 * clicks, paging or type-ahead prefix matching. The constructor builds the list before any sizing,
 * because width and scroll bar setup both read it. It sizes the page twice, rebuilding the scroll
 * bar after the second pass so the bar is placed against the final width. The selection state is
 * currentSelectionIndex plus selectorStatefulText, and scrolling state is the scroll bar's first
 * visible item. updateSelectedValue passes the chosen row's original table-of-contents index back
 * to the FevListSelectable and, if it accepts, closes the page through its clerk.
 */
package com.lanrevel.fevgdi.selection;

import com.lanrevel.fev.editor.dataentry.text.FevGenericStatefulTextEditor;
import com.lanrevel.fev.editor.editspec.fixed.FevReferenceDescriptionEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.cabinet.FevSelectionListContentsVariety;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.selection.FevSelectionListPageClerk;
import com.lanrevel.fevgdi.displaylist.FevDisplayListTOC;
import com.lanrevel.fevgdi.displaylist.FevDisplayListTOCMember;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.fevguicomponent.scrollbar.FevScrollBar;
import com.lanrevel.fevgdi.formpanel.FevDataEntryFormPanel;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPath;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

public class FevSelectionListPage extends FevLayoutClerkedPanel {

    /**
     * Orders entries by description, ignoring case by upper-casing both sides before comparing.
     */
    static class FevReferenceSelectionPairComparator implements Comparator<FevSelectionListInfo> {
        
        @Override
    	public int compare(FevSelectionListInfo pair1, FevSelectionListInfo pair2) {
            return pair1.getSelectionDescription().toUpperCase().compareTo(pair2.getSelectionDescription().toUpperCase());
    	}
    }
    
    private static final int TAB_HEIGHT = 30;
    private static final int TOP_MARGIN = 2;
    private static final int LEFT_MARGIN = 4;
    private static final int RIGHT_MARGIN = 2;
    private static final int BOTTOM_MARGIN = 2;
    private static final int TAB_OFFSET = 40;
    private static final int HEADER_GAP =  5;
    private static final int RIGHT_CLICK_ALLOWANCE = 30;
    /**
     * Minimum list width, in multiples of the font's character width, used by getRequiredWidth.
     */
    private static final int DEFAULT_WIDTH_IN_CHARACTERS = 60;
    private static final int DEFAULT_HEIGHT_IN_CHARACTERS = 32;
    
    /**
     * Type-ahead state: the text before the cursor is what the user has typed, and the rest is the
     * completion taken from the selected description.
     */
    private FevStatefulText selectorStatefulText;
    
    // The full list of selectionable items
    private ArrayList<FevSelectionListInfo> listofCodeStringPairsToSelectForm;  //  This is full list of code-string pairs of selection items
    /**
     * Stack path whose last component gives the master form whose name appears in the header and
     * in messages.
     */
    private FevMasterFormFormStackPath selectionFormStackPath;
    /**
     * Index into listofCodeStringPairsToSelectForm, not into the TOC; -1 only until
     * setUpDisplayList sets it to 0 or to the row of the starting code.
     */
    private int currentSelectionIndex;   //  The index of the currently selected item
    /**
     * Row pitch taken from the FevListSelectable; used for hit-testing, drawing rows and the
     * scroll bar's item size.
     */
    private int itemHeightInPixels;
    /**
     * Rows shown at once, taken from the contents variety; it drives the page height and the
     * scrolling limits.
     */
    private int numberVisibleItems;
    /**
     * Set by constructHeaderText to the header's line count times the header font height; rows
     * start at this value plus HEADER_GAP.
     */
    protected int headerHeight;
    protected int headerWidth;
    protected FevFont headerFont;
    protected FevFont normalFont;
    protected FevFont selectedFont;
    private ArrayList<FevString> headerTextLines;
    private FevDataEntryFormPanel dataEntryFormPanel;
    private FevListSelectable listSelectable;
    private FevSelectionListContentsVariety selectionListContentsVariety;
    
    private static final int NUMBER_CONTEXT_ITEMS = 2;     //  The number of lines that will show at top and bottom when
                                                    //  cursor moves
    private static final String MESSAGE_SCRIPT = 
    new StringBuffer()
        .append("^layout:ReferencedTransactionSelectionMessages^")
        .append("^view:messages^")
        .append("^message:EmptyReferencedTransactionSelectionMessage")
        	.append(":THERE ARE NO \"~form name~\" FORMS TO SELECT FROM^")
        .append("^message:BlankDescriptionText:")
            .append("The description is blank - ")
        .append("^message:ReferencedTransactionSelectionHeader")
            .append(": ~current period~  Page ~page number~ OF ~number pages~")
            .append("\n")
            .append("         ~form name~       ")
        .append("^/view^")
        .append("^/layout^")
        .toString();
    
    public FevSelectionListPage(FevDataEntryFormPanel dataEntryFormPanel, FevListSelectable listSelectable, 
            FevMasterFormFormStackPath selectionFormStack, FevSelectionListContentsVariety selectionListContentsVariety, 
            FevExecutionContext executionContext) {
        super(dataEntryFormPanel);
        this.selectorStatefulText = new FevStatefulText(FevString.EMPTY, 0);
        this.currentSelectionIndex = -1;
        this.dataEntryFormPanel = dataEntryFormPanel;
        this.selectionFormStackPath = selectionFormStack;
        this.selectionListContentsVariety = selectionListContentsVariety;
        this.numberVisibleItems = selectionListContentsVariety.getNumberVisibleItems();
        this.listSelectable = listSelectable;
        this.makeAllSubPanelsVisible();
        this.normalFont = this.getFont();
        this.normalFont = this.normalFont.getCopyWithChangedColor(FevColor.getNormalFontColor());
        this.selectedFont = this.getFont();
        this.selectedFont = this.selectedFont.getCopyWithChangedColor(FevColor.getFieldSelectedColor());
        this.headerFont = selectionListContentsVariety.getHeaderFont();
        this.setBorderStroke(new FevStroke(3, FevColor.getDefaultSelectionListBorderColor()));
        this.setOpaque(true);
        // Must run before sizing: getRequiredWidth and the scroll bar item count both read the
        // list built here.
        setUpDisplayList(executionContext);
        this.setOpaque(true);
        this.setBorderStrokeVisibility(true);
        FevClerk clerk = new FevSelectionListPageClerk(this);
        this.setFevClerk(clerk);
        // First pass sets a size so the scroll bar below can be positioned from getWidth().
        setSizeOfSelectionListPage();
        if (listofCodeStringPairsToSelectForm.size() > 0)
            setUpScrollBar();
        // Second pass: with the scroll bar now present, getRequiredWidth adds its width; the bar
        // is then rebuilt so its x position follows the wider page.
        setSizeOfSelectionListPage();
        if (listofCodeStringPairsToSelectForm.size() > 0) {
            this.destroyScrollBar();
            this.setUpScrollBar();
        }
        this.setBackgroundColor(FevColor.Color_Fev_White);
        this.setVisible(true);
        dataEntryFormPanel.invalidate();
    }
    
    /**
     * The bar is placed at the right, starting just below the header, with its x set from the
     * current width minus its own width and both margins; it covers every list entry.
     */
    private void setUpScrollBar() {
        this.createScrollBar(this, this.itemHeightInPixels, selectionListContentsVariety.getNumberVisibleItems(), true, 
                selectionListContentsVariety.getScrollBarColor());
        FevScrollBar scrollBar = this.getScrollBar();
        scrollBar.setOnRight(true);
        scrollBar.setNumberItems(this.listofCodeStringPairsToSelectForm.size());
        int x = this.getWidth() - this.getScrollBar().getWidth() - LEFT_MARGIN - RIGHT_MARGIN;
        int y = this.headerHeight + HEADER_GAP;
        this.getScrollBar().setNumberItems(this.listofCodeStringPairsToSelectForm.size());
        this.getScrollBar().setOnRight(true);
        this.getScrollBar().setPosition(x, y);
    }
    
    @Override
    public FevFont getScrollBarFont() {
        return this.getFont();        
    }

    public ArrayList<FevSelectionListInfo> getListofCodeStringPairsToSelectForm() {
        return this.listofCodeStringPairsToSelectForm;
    }
    
    /**
     * Width is the larger of the content width and the header width; getRequiredWidth runs before
     * the header is rebuilt here, so on the first call it sees headerWidth as 0 and the max below
     * supplies it.
     */
    public void setSizeOfSelectionListPage() {
        int pageWidth = this.getRequiredWidth();
        this.constructHeaderText();
        pageWidth = Math.max(pageWidth, this.headerWidth);
        this.setSize(new FevDimension(pageWidth, this.getRequiredHeight()));
    }
    
    /**
     * Returns false for an empty list or when the FevListSelectable rejects the value; the page
     * only closes on success. The original index is passed because it is the entry's position in
     * the TOC the FevListSelectable supplied.
     */
    public boolean updateSelectedValue() {
        if (this.listofCodeStringPairsToSelectForm.size() > 0) {
            FevSelectionListInfo selectionListInfo = this.listofCodeStringPairsToSelectForm.get(this.currentSelectionIndex);
            int originalIndex = selectionListInfo.getOriginalIndex();
            boolean updated = this.listSelectable.updateSelectedValue(originalIndex);
            if (!updated)
                return false;
            ((FevSelectionListPageClerk)getFevClerk()).closeSelectionListPage();
            return true;
        }
        else
            return false;
    }

    /**
     * Clicks outside any row leave the selection unchanged.
     */
    public void select(FevPoint mousePoint) {
        int selectedStringIndex = this.getStringIndexFromPoint(mousePoint);
        if (selectedStringIndex == -1)
            return;
        this.currentSelectionIndex = selectedStringIndex;
    }
    
	/**
	 * Builds one header line, so headerHeight is one font height. Example: form name INVOICE gives
	 * 26 characters; with an 8-pixel character width, headerWidth is 208 + 4 + 2 = 214.
	 */
	private void constructHeaderText() {
		this.headerTextLines = new ArrayList<FevString>();
        this.headerWidth = 0;
        FevString formName = this.getFormName();
        FevString headerTextLine = new FevString("SELECTION LIST FOR ").concat(formName);
        this.headerTextLines.add(headerTextLine);
        this.headerWidth += (int) (headerTextLine.length() * this.headerFont.getWidth()) + LEFT_MARGIN + RIGHT_MARGIN;
        this.headerHeight  = (int) (headerTextLines.size() * this.headerFont.getHeight());
	}
    
    /**
     * Supplies values for the current period and form name proxies; the period is the name of the
     * local main's current period index in the fiscal calendar.
     */
    public HashMap<FevString, FevString> getProxyMap() {
        HashMap<FevString, FevString> proxyMap = new HashMap<FevString, FevString>();
        int currentPeriodIndex = FevLocalMain.getLocalMain().getCurrentPeriodIndex();
        FevString currentPeriod = FevCommonMain.returnFevFiscalCalendar().
            getNameOfPeriod(currentPeriodIndex);
        proxyMap.put(new FevString("~current period~"), currentPeriod);
        FevString formNameString = this.getFormName();
        proxyMap.put(new FevString("~form name~"), formNameString);
        return proxyMap;
    }

    @Override
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
        if (proxyName.equalsIgnoreCase("~form name~"))
            return getFormName();
        else {
            Log.fatal("Unknown proxy name: %s", proxyName);
            return null;
        }
    }
    
    /**
     * Finds the master form of the last stack path component in the current database state, then
     * looks up the master form registered for that form's type and returns its name.
     */
    private FevString getFormName() {
        FevMasterForm masterForm = this.selectionFormStackPath.getLastComponent().
            getMasterFormOfFormStackMembers(
                    FevLocalMain.getLocalMain().getDBState());
        FevString formType = masterForm.getFormType();
        return FevLocalMain.getLocalMain().getMasterForm(formType, 
                FevLocalMain.getLocalMain().getDBState()).getFormName();
    }
    
    /**
     * Reads from the data entry panel's containing top form, not from the selection stack path.
     */
    public FevString getFormCode() {
        return this.dataEntryFormPanel.getForm().getContainingDataEntryTopFormForm().getFevCodeField().getDataString();
    }
    
    public FevString getFormType() {
        return this.dataEntryFormPanel.getForm().getContainingDataEntryTopFormForm().getFormType();
    }
    
    public void clearEditingMessages() {
        this.listSelectable.clearEditingMessages();
    }
    
    /**
     * Width is the widest of the item text blocks, the default character width and the header
     * width, plus the scroll bar width if one exists, plus both margins. Example: 7-pixel
     * characters give 420, widest item 300, header 214, so 420; a 16-pixel bar and margins give
     * 442.
     */
    protected int getRequiredWidth() {
        float maxWidth = 0f;
        for (int i = 0; i < this.listofCodeStringPairsToSelectForm.size(); i++) {
            FevTextBlock lineTextBlock = this.listofCodeStringPairsToSelectForm.get(i).getSelectionTextBlock();
            float lineWidth = (float) lineTextBlock.getSizeInPixels().getWidth();
            maxWidth = Math.max(lineWidth, maxWidth);
        }
        float defaultMaxWidth = DEFAULT_WIDTH_IN_CHARACTERS * this.getFont().getWidth();
        maxWidth = Math.max(defaultMaxWidth, maxWidth);
        maxWidth = Math.max(this.headerWidth, maxWidth);
        if (this.getScrollBar() != null)
            maxWidth += this.getScrollBar().getWidth();
        return (int) (maxWidth + LEFT_MARGIN + RIGHT_MARGIN);
    }
    
    /**
     * Header, gap, visible rows and vertical margins, but never less than TAB_OFFSET. Example:
     * header 20, ten 16-pixel rows: 20 + 5 + 160 + 2 + 2 = 189.
     */
    protected int getRequiredHeight() {
        int height = headerHeight + HEADER_GAP + (numberVisibleItems * this.itemHeightInPixels) + TOP_MARGIN + BOTTOM_MARGIN;
        return Math.max(height, TAB_OFFSET);
    }

    public boolean isOnSelectionString(FevPoint mousePoint) {
        int selectedStringIndex = this.getStringIndexFromPoint(mousePoint);
        return selectedStringIndex != -1;
    }

    /**
     * Only the y coordinate is used; any x inside the page maps to a row. Example: header 20, gap
     * 5 give startY 25; with 16-pixel items, y 60 gives 35 / 16 = 2.19, so row 2
     * plus the first visible item.
     */
    public int getStringIndexFromPoint(FevPoint point) {
        // The float division is checked for a negative value before truncation, so points inside
        // the gap or header return -1 rather than rounding toward row 0.
        int startY = this.headerHeight + HEADER_GAP;
        float relativeIndex = (float) (point.getY() - startY) / (float) this.itemHeightInPixels;
        if (relativeIndex < 0)
            return -1;
        int firstVisibleItem = 0;
        if (this.getScrollBar() != null)
            firstVisibleItem = this.getScrollBar().getFirstVisibleItem();
        int absoluteIndex = (int) relativeIndex + firstVisibleItem;
        // Points below the last entry return -1, so blank space under a short list is not
        // selectable.
        if (absoluteIndex >= this.listofCodeStringPairsToSelectForm.size())
            return -1;
        FevString tocText = this.listofCodeStringPairsToSelectForm.get(absoluteIndex).
            getSelectionDescription();
        @SuppressWarnings("unused")
        int lineWidth = 10 * tocText.length();
        return absoluteIndex;
    }
    
    @Override
    public void moveVisibleItems(int numberOfLinesToMove) {
        Log.logIfScrollBarDebugOn("Selection page to move: %d", numberOfLinesToMove);
        if (this.getScrollBar() == null)
            Log.fatal("Attempt to move visible items with a null scroll bar.");
        int firstVisibleItem = this.getScrollBar().getFirstVisibleItem();
        int numberItems = this.getScrollBar().getNumberItems();
        int numberVisibleItems = this.getScrollBar().getNumberVisibleItems();
        // This is one past the last shown row, not the last shown row itself.
        int lastVisibleItem = firstVisibleItem + numberVisibleItems;
        int updatedLastVisibleItem = lastVisibleItem + numberOfLinesToMove;
        if (updatedLastVisibleItem > numberItems - 1) {
            numberOfLinesToMove -= (updatedLastVisibleItem - numberItems);
            Log.logIfScrollBarDebugOn("Updated last visible item (%d)>= number items(%d). Number lines to move set to %d", 
                    updatedLastVisibleItem, numberItems, numberOfLinesToMove);
        }
        else if (firstVisibleItem + numberOfLinesToMove < 0) {
            numberOfLinesToMove = -firstVisibleItem;
            Log.logIfScrollBarDebugOn("Updated first visible item + number lines to move < 0. Set to %d", numberOfLinesToMove);
        }
        this.getScrollBar().update(numberOfLinesToMove);
        this.repaint();
        this.repaint();
    }
    
    /**
     * Navigation keys move the highlight; any other input edits the typed prefix and jumps to the
     * first description starting with it.
     */
    public FevEditingMessages handleSelectionInputEvent(FevInputEvent inputEvent) {
        int inputType = inputEvent.getInputType();
        // With no entries there is nothing to select, so every input returns the empty-list
        // message.
        if (this.listofCodeStringPairsToSelectForm.size() == 0)
            return new FevEditingMessages(getMessageLayoutID(), "EmptyReferencedTransactionSelectionMessage");
        FevEditingMessages editingMessages = FevEditingMessages.NO_MESSAGE;
        if (inputType == FevInputEvent.INPUT_UP) 
            return moveSelection(-1);
        else if (inputType == FevInputEvent.INPUT_DOWN)
            return moveSelection(1);
        else if (inputType == FevInputEvent.INPUT_HOME)
            return moveSelection(-1000000);
        else if (inputType == FevInputEvent.INPUT_END)
            return moveSelection(1000000);
        // Only the text before the cursor is edited, so the completion shown after it is dropped
        // before the key is applied.
        FevReferenceDescriptionEditSpec referenceDescriptionEditSpec = new FevReferenceDescriptionEditSpec();
        int cursorPosition = this.selectorStatefulText.getCursorPosition();
        FevString text = this.selectorStatefulText.getText().substring(0, cursorPosition);
        FevStatefulText statefulText = new FevStatefulText(text, cursorPosition);
        FevGenericStatefulTextEditor referenceDescriptionEditor = 
            new FevGenericStatefulTextEditor(statefulText, referenceDescriptionEditSpec);
        editingMessages = referenceDescriptionEditor.handleInputEvent(inputEvent);
        // On an editor error the typed text and selection are left as they were.
        if (editingMessages.hasError()) {
            FevSound.playErrorSound();
            return editingMessages;
        }
        FevStatefulText referenceDescriptionEditorStatefulText = referenceDescriptionEditor.getStatefulText();
        // Clearing the typed text sends the selection back to the first entry.
        if (referenceDescriptionEditorStatefulText.length() == 0) {
            this.currentSelectionIndex = 0;
            this.selectorStatefulText = referenceDescriptionEditorStatefulText;
        }
        else {
            int indexOfFirstMatch = 
                getIndexOfFirstMatch(referenceDescriptionEditorStatefulText.getText());
            // When no description starts with the new text, the keystroke is discarded:
            // selectorStatefulText is not replaced, so the previous prefix stays.
            if (indexOfFirstMatch == -1) {
                FevSound.playErrorSound();
                return editingMessages;
            }
            else {
                this.currentSelectionIndex = indexOfFirstMatch;            
                FevString selectedText = this.listofCodeStringPairsToSelectForm.get(this.currentSelectionIndex).
                    getSelectionDescription();
                // The shown text becomes the whole matching description while the cursor stays
                // after the typed characters. Example: typed text Acm matches Acme Corp, giving
                // text Acme Corp with cursor 3.
                this.selectorStatefulText = new FevStatefulText(selectedText, referenceDescriptionEditorStatefulText.getCursorPosition());
            }
        }
        this.keepCurrentSelectionVisible();
        this.invalidate();
        // No null check is needed here because this point is only reached with a non-empty list,
        // and the constructor creates the scroll bar whenever the list is non-empty.
        this.getScrollBar().updateThumb();
        this.getScrollBar().invalidate();
        return editingMessages;
    }
    
    /**
     * Moves by any signed count, clamped to the first and last entries, and no-ops on an empty
     * list.
     */
    private FevEditingMessages moveSelection(int numberToMove) {
        if (this.listofCodeStringPairsToSelectForm.size() == 0)
            return FevEditingMessages.NO_MESSAGE;
        this.currentSelectionIndex += numberToMove;
        if (this.currentSelectionIndex < 0)
            this.currentSelectionIndex = 0;
        if (this.currentSelectionIndex >= this.listofCodeStringPairsToSelectForm.size())
            this.currentSelectionIndex = this.listofCodeStringPairsToSelectForm.size() - 1;
        FevString selectorText = this.listofCodeStringPairsToSelectForm.get(this.currentSelectionIndex).
            getSelectionDescription();
        // Set text to the new text, cursor after the part shared with the typed text
        FevString commonPrefix = selectorText.getCommonPrefix(this.selectorStatefulText.getText().
                substring(0, this.selectorStatefulText.getCursorPosition()));
        this.selectorStatefulText = new FevStatefulText(selectorText, commonPrefix.length());
        this.keepCurrentSelectionVisible();
        this.invalidate();
        // Unlike handleSelectionInputEvent, this path checks for the scroll bar before updating
        // it.
        if (this.getScrollBar() != null) {
            this.getScrollBar().updateThumb();
            this.getScrollBar().invalidate();
        }
        return FevEditingMessages.NO_MESSAGE;
    }
    
    public FevEditingMessages next() {
        return this.moveSelection(1);
    }
    
    public FevEditingMessages previous() {
        return this.moveSelection(-1);
    }
    
    /**
     * Pages by the scroll bar's visible row count; without a scroll bar, paging does nothing.
     */
    public FevEditingMessages nextPage() {
        if (this.getScrollBar() != null)
            return moveSelection(this.getScrollBar().getNumberVisibleItems());
        else
            return FevEditingMessages.NO_MESSAGE;
    }
    
    public FevEditingMessages previousPage() {
        if (this.getScrollBar() != null)
            return moveSelection(-this.getScrollBar().getNumberVisibleItems());
        else
            return FevEditingMessages.NO_MESSAGE;
    }
  
    /**
     * Linear scan in list order, so the earliest prefix match wins; the comparison ignores case.
     */
    private int getIndexOfFirstMatch(FevString description) {
        for (int index = 0; index < this.listofCodeStringPairsToSelectForm.size(); index++) {
            FevSelectionListInfo selectionListInfo = this.listofCodeStringPairsToSelectForm.get(index);
            FevString listDescription = selectionListInfo.getSelectionDescription();
            if (listDescription.startsWithIgnoreCase(description))
                    return index;
        }
        return -1;
    }
    
    /**
     * Only repaints, and only when the list has entries.
     */
    public void move(int numberItemsToMove) {
        int numberItems = this.listofCodeStringPairsToSelectForm.size();
        if (numberItems == 0)
            return;
        repaint();
    }
    
    /**
     * Scrolls so the selection keeps NUMBER_CONTEXT_ITEMS rows of context above and below it.
     * Example: 50 items, 10 rows, first visible 20: selecting 21 sets first to 19, selecting 29
     * sets it to 21, and selecting 49 gives 41, which is then limited to 40.
     */
    private void keepCurrentSelectionVisible() {
        if (this.getScrollBar() == null)
            return;
        int firstVisibleItem = this.getScrollBar().getFirstVisibleItem();
        int numberItems = this.listofCodeStringPairsToSelectForm.size();
        // A list shorter than the visible rows never scrolls.
        if (numberItems < this.numberVisibleItems)
            return;
        int lastShowingItem =  firstVisibleItem + Math.min(numberItems, this.numberVisibleItems);
        if (lastShowingItem > numberItems - 1)
            lastShowingItem = numberItems - 1;
        if (this.currentSelectionIndex < firstVisibleItem + NUMBER_CONTEXT_ITEMS) {
            firstVisibleItem = this.currentSelectionIndex - NUMBER_CONTEXT_ITEMS;
            if (firstVisibleItem < 0)
                firstVisibleItem = 0;
        }
        else if (this.currentSelectionIndex > lastShowingItem - NUMBER_CONTEXT_ITEMS) {
            firstVisibleItem = this.currentSelectionIndex + NUMBER_CONTEXT_ITEMS - this.numberVisibleItems;
            if (firstVisibleItem + numberVisibleItems > numberItems) {
                firstVisibleItem = numberItems - numberVisibleItems;
                if (firstVisibleItem < 0)
                    firstVisibleItem = 0;
            }
        }
        this.getScrollBar().setFirstVisibleItem(firstVisibleItem);
        this.getScrollBar().updateThumb();
    }
    
    /**
     * Entries keep TOC order and record their TOC position as the original index, which
     * updateSelectedValue hands back later. The starting selection is the row whose code equals
     * the FevListSelectable's starting code, or the first row.
     */
    private void setUpDisplayList(FevExecutionContext executionContext) {
        FevDisplayListTOC TOC = this.listSelectable.getTOC(executionContext);
        this.itemHeightInPixels = listSelectable.getItemHeightInPixels();
        this.listofCodeStringPairsToSelectForm = new ArrayList<FevSelectionListInfo>();
        for (int index = 0; index < TOC.size(); index++) {
            FevDisplayListTOCMember member = TOC.getTOCMember(index);
            FevString selectionFormCode = member.getFormCode();
            FevTextBlock selectionDescription = member.getDescriptionTextBlock();
            // Sorting text from the description block is stored alongside it in each entry.
            FevString sortingText = selectionDescription.getSortingText();
            FevSelectionListInfo pair = new FevSelectionListInfo(selectionFormCode, sortingText, selectionDescription, index);
            this.listofCodeStringPairsToSelectForm.add(pair);
        }
      
        this.selectorStatefulText = listSelectable.getStartingStatefulText();
        int selectionIndexOfCurrentValue = this.getSelectionIndexOfCurrentValue();
        if (selectionIndexOfCurrentValue == -1)
            this.currentSelectionIndex = 0;
        else
            this.currentSelectionIndex = selectionIndexOfCurrentValue;
    }
    
    /**
     * An empty starting code means no current value, so -1; otherwise the first entry with an
     * exactly equal code wins.
     */
    private int getSelectionIndexOfCurrentValue() {
        FevString codeOfReferencedDataEntryForm = listSelectable.getStartingCode();
        if (codeOfReferencedDataEntryForm.length() == 0) {
            return -1;
        }
        for (int index = 0; index < this.listofCodeStringPairsToSelectForm.size(); index++) {
            FevSelectionListInfo codeStringPair = this.listofCodeStringPairsToSelectForm.get(index);
            if (codeStringPair.getSelectionFormCode().equals(codeOfReferencedDataEntryForm))
                return index;
        }
        return -1;
    }

    /**
     * Returns this panel to the top-level form's data entry panel as a sub panel, lets the
     * FevListSelectable close, disposes this panel, then invalidates every off-screen buffer of
     * the office.
     */
    public void close() {
        this.dataEntryFormPanel.getContainingTopLevelForm().getDataEntryFormPanel().convertSubordinatePanelToSubPanel(this);
        this.listSelectable.close();
        this.dispose();
        FevLocalMain.getLocalMain().getFevOffice().invalidateAllOffScreenBuffers();
    }
    
    public FevColor getHeaderColor() {
        return FevColor.getDataEntryFormPageHeaderColor();
    }
    
    @Override
    public void paintFevPanel(FevG2D g2D) {
        // Push and pop keep drawing state changed by the header and rows from leaking to other
        // panels.
        g2D.pushState();
        this.drawHeader(g2D);
        this.drawSelectionDescription(g2D);
        g2D.popState();
    }
    
    private void drawHeader(FevG2D g2D) {
        FevFill headerFill = selectionListContentsVariety.getHeaderFill();
        // This local height adds TOP_MARGIN and HEADER_GAP to the text height, so the filled band
        // is taller than the headerHeight field.
        int headerHeight = (int) (headerTextLines.size() * this.headerFont.getHeight()) + TOP_MARGIN + HEADER_GAP;
        FevRectangle headerRectangle = new FevRectangle(0, 0, this.getWidth() + RIGHT_MARGIN, headerHeight);
        g2D.fill(headerFill.getPaint(headerRectangle.getDimension()), headerRectangle.getAWTRectangle());
            
        if (headerTextLines != null) {
            for (int i = 0; i < headerTextLines.size(); i++) {
                FevString headerLine = headerTextLines.get(i);
                // Line i has its baseline at (i + 1) font heights plus TOP_MARGIN.
                g2D.drawString(headerLine, this.headerFont, LEFT_MARGIN, this.headerFont.getHeight() * (i + 1) + TOP_MARGIN);
            }
        }
    }
    
    private void drawSelectionDescription(FevG2D g2D) {
        FevFont font = this.getScrollBarFont();
        int firstVisibleItem = 0;
        FevScrollBar scrollBar = this.getScrollBar();
        if (scrollBar == null)
            firstVisibleItem = 0;
        else
            firstVisibleItem = this.getScrollBar().getFirstVisibleItem();
        float startY = this.headerHeight + HEADER_GAP;
        // An empty list shows the empty-list message instead of rows, with its form name proxy
        // filled in by getProxyFromLayoutableObject.
        if (listofCodeStringPairsToSelectForm.size() == 0) {
            FevString s = FevLayoutScriptManager.
                getMessageTextWithProxiesReplaced(getMessageLayoutID(), 
                "EmptyReferencedTransactionSelectionMessage", this);
            g2D.drawString(s, font, LEFT_MARGIN, font.getHeight() + startY);
        }
        else {
            int itemIndex = 0;
            // Draws at most numberVisibleItems rows from the first visible one, and fewer at the
            // end of the list.
            int maxIndex = 
                Math.min(firstVisibleItem + this.numberVisibleItems, 
                        this.listofCodeStringPairsToSelectForm.size());
            // The scroll bar is read without a check because it exists whenever the list is
            // non-empty; rows stop short of it.
            int itemWidth = this.getWidth() - LEFT_MARGIN - RIGHT_MARGIN 
                - this.getScrollBar().getWidth();
            float y = startY;
            for (itemIndex = firstVisibleItem; itemIndex < maxIndex; itemIndex++) {
                FevTextBlock selectionTextBlock = 
                    this.listofCodeStringPairsToSelectForm.get(itemIndex).getSelectionTextBlock();
                FevRectangle itemRectangle = new FevRectangle(LEFT_MARGIN, y, itemWidth, this.itemHeightInPixels);
                // Draw item background
                g2D.fill(
                        this.getFill(itemIndex).getPaint(itemRectangle.getDimension()), itemRectangle.getAWTRectangle());
                selectionTextBlock.draw(g2D, (float) LEFT_MARGIN, y);
                y += this.itemHeightInPixels;
            }
        }
    }

    /**
     * Stripes follow the absolute index, so each entry keeps its shade while scrolling; the
     * highlight overrides the stripe.
     */
    private FevFill getFill(int itemIndex) {
        if (itemIndex == this.currentSelectionIndex) 
            return selectionListContentsVariety.getHighlightFill();
        else   if (itemIndex % 2 == 0)
            return selectionListContentsVariety.getBackgroundFill();
        else
            return selectionListContentsVariety.getAlternateFill();
    }
    
    @Override
    public boolean onOpaqueArea(int x, int y) {
        if (!this.getBoundingRectangle().contains(x, y))
            return false;
        return true;
    }

    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }
    
    /**
     * Must match the layout name declared in MESSAGE_SCRIPT so message lookups find its messages.
     */
    public static String getMessageLayoutID() {
        return "ReferencedTransactionSelectionMessages";
    }
}
