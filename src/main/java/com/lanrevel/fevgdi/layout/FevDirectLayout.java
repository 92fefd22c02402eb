/*
 * Records a panel's content as a flat list of layout markers (line starts and ends, tab stops,
 * inline groups and input panels), then turns that list into character-cell positions for each
 * input panel. Callers push and pop indents, fonts, colors and scale factors on stacks while they
 * append elements, and each new element captures the stack tops that are current at that moment.
 * layout() first measures the whole list to get its width and height. It then walks the list again
 * and places each panel through the parent clerked panel, using that width for centered and
 * right-aligned items. Editing messages are kept apart from the layout, in an undisplayed set and
 * a displayed set.
 */
package com.lanrevel.fevgdi.layout;

import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.fevguicomponent.scrollbar.FevScrollBar;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentMultiLineText;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevMultiLineTextAtomicFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.listpanel.FevListPanel;
import com.lanrevel.fevgdi.layout.distate.FevDIGroupState;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutable;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Holds no layout result of its own: each layout() call recomputes every position from
 * layoutElements and pushes them straight to the parent panel.
 */
public class FevDirectLayout extends FevObject {

	/**
	 * Ordered markers that both layout passes walk in order; line start/end pairs delimit rows and
	 * everything between them is placed left to right.
	 */
	private ArrayList<FevLayoutElement> layoutElements = new ArrayList<FevLayoutElement>();
	/**
	 * Panels that belong to this layout without being layout elements; clear() disposes them too.
	 */
	private ArrayList<FevPanel> associatedPanels = new ArrayList<FevPanel>();
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private FevDimension minimumSizeInCharacters;

	private FevLayoutClerkedPanel parentLayoutClerkedPanel;

	private FevParseContext parseContext;
	private boolean terminateLayout;

	public FevDirectLayout(FevLayoutClerkedPanel parentLayoutClerkedPanel) {
		super();
		this.parentLayoutClerkedPanel = parentLayoutClerkedPanel;
	}

	public FevLayoutClerkedPanel getParentLayoutClerkedPanel() {
		return parentLayoutClerkedPanel;
	}

	public FevParseContext getParseContext() {
		return parseContext;
	}

	public void setParseContext(FevParseContext parseContext) {
		this.parseContext = parseContext;
	}

	public boolean isTerminateLayout() {
		return terminateLayout;
	}

	public void setTerminateLayout(boolean terminateLayout) {
		this.terminateLayout = terminateLayout;
	}

	public FevDimension getMinimumSizeInCharacters() {
		return minimumSizeInCharacters;
	}

	public void setMinimumSizeInCharacters(FevDimension minimumSizeInCharacters) {
		this.minimumSizeInCharacters = minimumSizeInCharacters;
	}

	// ------------------------------------------------- //
	// ---------------- indent handling ---------------- //
	// ------------------------------------------------- //

	private ArrayDeque<Integer> indents = new ArrayDeque<Integer>();

	public void pushIndent(int indent) {
		indents.push(indent);
	}

	/**
	 * An unbalanced pop on an empty stack is reported through Log.fatal instead of letting
	 * NoSuchElementException propagate; the other pop methods below do the same.
	 */
	public void popIndent() {
		try {
			indents.pop();
		} catch (NoSuchElementException ex) {
			Log.fatal("Attempt to truncate an indent off an empty stack.");
		}
	}

	/**
	 * Sums the stack from the oldest entry to the newest, and an absolute entry discards
	 * everything beneath it: pushing 2, then an absolute 8, then 3 gives 2, then 8, then 11.
	 */
	public int getAccumulatedIndent() {

		// push() adds at the head, so the descending iterator starts at the bottom of the stack,
		// the first indent pushed.
		Iterator<Integer> iterator = indents.descendingIterator();
		int totalIndent = 0;
		while (iterator.hasNext()) {
			int indent = iterator.next();
			if (FevDIGroupState.isAbsoluteIndent(indent))
				totalIndent = FevDIGroupState.decodeAbsoluteIndent(indent);
			else
				totalIndent += indent;
		}
		// Relative indents may be negative; pushing 2 and then -5 yields -3, which is clamped to
		// column 0.
		if (totalIndent < 0) totalIndent = 0;
		return totalIndent;
	}

	// --------------------------------------------------- //
	// -------- font size calculation handling ----------- //
	// --------------------------------------------------- //

	private ArrayDeque<Float> fontSizeMultipliers = new ArrayDeque<Float>();

	public void pushFontSizeMultiplier(float fontScaleFactor) {
		fontSizeMultipliers.push(fontScaleFactor);
	}

	public void popFontSizeMultiplier() {
		try {
			fontSizeMultipliers.pop();
		} catch (NoSuchElementException ex) {
			Log.fatal("Attempt to truncate a font scale factor off an empty stack.");
		}
	}

	/**
	 * Only the innermost multiplier applies; nested values are not multiplied together, and with
	 * nothing pushed the scale is 1.0.
	 */
	public float getCurrentFontSizeMultiplier() {
		Float scaleFactor = fontSizeMultipliers.peek();
		if (scaleFactor == null) return 1.0f;
		else return scaleFactor;
	}

	// --------------------------------------------------- //
	// -------------- background color handling ---------- //
	// --------------------------------------------------- //

	private ArrayDeque<FevColor> backgroundColors = new ArrayDeque<FevColor>();

	public void pushBackgroundColor(FevColor color) {
		backgroundColors.push(color);
	}

	public void popBackgroundColor() {
		try {
			backgroundColors.pop();
		} catch (NoSuchElementException ex) {
			Log.fatal("Attempt to truncate a background color off an empty stack.");
		}
	}

	/**
	 * Returns null when no color has been pushed; getCurrentFontColor, getCurrentFont and
	 * getCurrentCursorColor behave the same way.
	 */
	public FevColor getCurrentBackgroundColor() {
		return backgroundColors.peek();
	}

	private ArrayDeque<Boolean> transparencySettings = new ArrayDeque<Boolean>();

	public void pushTransparencySetting(boolean transparencySetting) {
		transparencySettings.push(transparencySetting);
	}

	public void popTransparencySetting() {
		try {
			transparencySettings.pop();
		} catch (NoSuchElementException ex) {
			Log.fatal("Attempt to pop a transparency setting off an empty stack.");
		}
	}

	/**
	 * Unlike the color getters, an empty stack gives a definite default of false rather than null.
	 */
	public boolean getCurrentTransparencySetting() {
		if (transparencySettings.isEmpty()) return false;
		return transparencySettings.peek();
	}

	// ------------------------------------------------------- //
	// ------------ dynamic font color handling -------------- //
	// ------------------------------------------------------- //

	private ArrayDeque<FevColor> fontColors = new ArrayDeque<FevColor>();

	public void pushFontColor(FevColor fontColor) {
		fontColors.push(fontColor);
	}

	public void popFontColor() {
		try {
			fontColors.pop();
		} catch (NoSuchElementException ex) {
			Log.fatal("Attempt to truncate a font color off an empty stack.");
		}
	}

	public FevColor getCurrentFontColor() {
		return fontColors.peek();
	}

	private ArrayDeque<FevFont> fonts = new ArrayDeque<FevFont>();

	public void pushFont(FevFont font) {
		fonts.push(font);
	}

	public void popFont() {
		try {
			fonts.pop();
		} catch (NoSuchElementException ex) {
			Log.fatal("Attempt to truncate a font off an empty stack.");
		}
	}

	public FevFont getCurrentFont() {
		return fonts.peek();
	}

	// ----------------------------------------------- //
	// ------------ cursor color handling ------------ //
	// ----------------------------------------------- //

	private ArrayDeque<FevColor> cursorColors = new ArrayDeque<FevColor>();

	public void pushCursorColor(FevColor fontColor) {
		cursorColors.push(fontColor);
	}

	public void popCursorColor() {
		try {
			cursorColors.pop();
		} catch (NoSuchElementException ex) {
			Log.fatal("Attempt to truncate a cursor color off an empty stack.");
		}
	}

	public FevColor getCurrentCursorColor() {
		return cursorColors.peek();
	}

	public void addAssociatedPanel(FevPanel associatedPanel) {
		associatedPanels.add(associatedPanel);
	}

	/**
	 * Disposes every input panel and associated panel and starts both lists afresh; the style
	 * stacks and the message sets are left untouched.
	 */
	public void clear() {
		// Held for the whole teardown so painting cannot run while panels are half disposed or the
		// lists are being swapped.
		FevPanel.paintLock.lock();
		try {
			for (FevLayoutElement layoutElement : layoutElements) {
				if (layoutElement.isPanelType()) {
					layoutElement.getInputPanel().dispose();
				}
			}

			for (FevPanel associatedPanel : associatedPanels) {
				associatedPanel.actualDispose();
			}
			layoutElements = new ArrayList<FevLayoutElement>();

			associatedPanels = new ArrayList<FevPanel>();
		} finally {
			FevPanel.paintLock.unlock();
		}
	}

	/**
	 * An empty list counts as ended, so the first add() opens a line automatically.
	 */
	private boolean isLastLineEnded() {
		if (layoutElements.size() == 0) {
			return true;
		}

		return layoutElements.get(layoutElements.size() - 1).isLineEnd();
	}

	/**
	 * True only when the newest element is a line start, meaning the current line exists but is
	 * still empty.
	 */
	private boolean hasLastLineStarted() {
		if (layoutElements.size() == 0) {
			return false;
		}

		return layoutElements.get(layoutElements.size() - 1).isLineStart();
	}

	public void startLineIfNecessary() {
		if (isLastLineEnded()) startLine();
	}

	public void add(FevInputPanel inputPanel) {
		add(inputPanel, 0);
	}

	/**
	 * Justification 0, 1 and 2 mean left, centered and right in layout(); any other value is
	 * reported through Log.fatal there.
	 */
	public void add(FevInputPanel inputPanel, int justification) {
		startLineIfNecessary();
		FevLayoutElement layoutElement = new FevLayoutElement(inputPanel, justification);

		// A pushed font takes precedence: the element gets the font and the panel uses the font's
		// own scale, while the font-color and multiplier stacks are ignored.
		if (getCurrentFont() != null) {
			layoutElement.setFont(getCurrentFont());

			inputPanel.setInputPanelScaleFactor(getCurrentFont().getFontScaleFactor());
		} else {
			// Without a font the element takes the current font color, which may be null, and the
			// innermost size multiplier.
			layoutElement.setFontColor(getCurrentFontColor());
			layoutElement.setFontScaleFactor(getCurrentFontSizeMultiplier());

			inputPanel.setInputPanelScaleFactor(getCurrentFontSizeMultiplier());
		}

		// The parent must know about the panel before layout() asks it to position the panel.
		getParentLayoutClerkedPanel().addManagedClerkedSubPanel(inputPanel);

		layoutElements.add(layoutElement);
	}

	/**
	 * Lays the panels out row by row, numberColumns per row, aligning columns by the widest panel
	 * in each; numberColumns must be positive, or the modulo throws ArithmeticException for any
	 * non-empty list.
	 */
	public void add(ArrayList<FevInputPanel> inputPanels, int numberColumns) {
		// First pass: column c's width is the maximum getSize() width over panels c,
		// c+numberColumns, c+2*numberColumns and so on.
		int[] maxColumnWidths = new int[numberColumns];

		for (int index = 0; index < inputPanels.size(); index++) {
			int column = index % numberColumns;

			FevInputPanel inputPanel = inputPanels.get(index);
			FevDimension size = inputPanel.getSize();

			maxColumnWidths[column] = Math.max(maxColumnWidths[column], size.getWidth());
		}

		int dataWidth = 0;
		for (int col = 0; col < numberColumns; col++)
			dataWidth += maxColumnWidths[col];

		// Gap between columns; a single column gets none.
		int gap = 0;
		if (numberColumns > 1) gap = 50;

		// The grid always begins on a fresh line of its own.
		endPreviousLineIfNecessary();
		startLine();
		int x = 0;
		for (int index = 0; index < inputPanels.size(); index++) {
			if (index != 0 && index % numberColumns == 0) {
				endLine();
				startLine();
				x = 0;
			}

			int column = index % numberColumns;

			int width = maxColumnWidths[column];

			// x accumulates size widths plus gaps and is divided by 10 to form the tab stop: with
			// column widths 120 and 80, the second column's stop is (120+50)/10 = 17.
			setTabStop(x / 10);

			FevInputPanel inputPanel = inputPanels.get(index);

			x += width + gap;
			add(inputPanel);
		}
		endLine();
	}

	/**
	 * Each skipped line is an empty start/end pair, so it advances one row in both passes and
	 * carries the current indent and background.
	 */
	public void skip(int numberLines) {
		endPreviousLineIfNecessary();
		for (int i = 0; i < numberLines; i++) {
			layoutElements.add(FevLayoutElement.getStartLine(getAccumulatedIndent(), getCurrentBackgroundColor()));
			layoutElements.add(FevLayoutElement.getEndLine());
		}
	}

	/**
	 * A pending SOFT line start is left open instead of being closed, so the caller's next line
	 * start simply follows it.
	 */
	private void endPreviousLineIfNecessary() {
		if (!isLastLineEnded()) {
			if (layoutElements.size() > 0) {
				FevLayoutElement layoutElement = layoutElements.get(layoutElements.size() - 1);

				// The newest element is an open soft line with nothing on it yet.
				if (layoutElement.isLineStart() && layoutElement.getNote().equals("SOFT")) return;
			}
			layoutElements.add(FevLayoutElement.getEndLine());
		}
	}

	/**
	 * Opens a line marked SOFT that a following newLine() can supersede: the soft start stays, a
	 * second start follows it, and in layout() the second start resets the column.
	 */
	public void startSoftLine() {

		// Right after an empty start/end pair, no further soft line is opened.
		if (previousLineEmpty()) return;

		FevLayoutElement startLineElement = FevLayoutElement.getStartLine(getAccumulatedIndent(),
				getCurrentBackgroundColor());

		startLineElement.setNote("SOFT");

		layoutElements.add(startLineElement);
	}

	public void startLine() {
		FevLayoutElement startLineElement = FevLayoutElement.getStartLine(getAccumulatedIndent(),
				getCurrentBackgroundColor());

		layoutElements.add(startLineElement);
	}

	/**
	 * Needs at least two elements; true when the list ends with a line start directly followed by
	 * a line end.
	 */
	private boolean previousLineEmpty() {
		if (layoutElements.size() < 2) return false;

		int lastIndex = layoutElements.size() - 1;
		return layoutElements.get(lastIndex).isLineEnd() &&
				layoutElements.get(lastIndex - 1).isLineStart();
	}

	private void endLine() {
		layoutElements.add(FevLayoutElement.getEndLine());
	}

	public void startGroup() {
		layoutElements.add(FevLayoutElement.getStartGroup());

	}

	public void endGroup() {
		layoutElements.add(FevLayoutElement.getEndGroup());
	}

	/**
	 * With -1 the group stays on the current line; any other value opens a new line first, without
	 * closing the previous one.
	 */
	public void startInlineGroup(int justification) {
		if (justification != -1) startLine();
		layoutElements.add(FevLayoutElement.getStartInlineGroup(justification));

	}

	/**
	 * Must mirror the justification given to startInlineGroup so that only the lines this group
	 * opened get closed.
	 */
	public void endInlineGroup(int justification) {

		layoutElements.add(FevLayoutElement.getEndInlineGroup());

		if (justification != -1) endLine();
	}

	/**
	 * Always produces a new line; if the last line was already ended, no extra end is added.
	 */
	public void newLine() {
		endPreviousLineIfNecessary();
		startLine();
	}

	/**
	 * Does nothing while the current line is still empty, so repeated soft breaks collapse into
	 * one.
	 */
	public void softNewLine() {

		if (hasLastLineStarted()) return;

		endPreviousLineIfNecessary();

		startSoftLine();
	}

	/**
	 * Captures the indent at the time of the call; layout() adds it to the stop.
	 */
	public void setTabStop(int tabStop) {
		layoutElements.add(FevLayoutElement.getTabStop(tabStop, getAccumulatedIndent()));
	}

	/**
	 * Places the stop relative to column 0 regardless of any pushed indent.
	 */
	public void setTabStopWitNoIndent(int tabStop) {
		layoutElements.add(FevLayoutElement.getTabStop(tabStop, 0));
	}

	/**
	 * Measuring pass: the width is the widest column reached at any line end, and the height is
	 * the number of rows plus 6.
	 */
	private FevDimension getLayoutSizeInCharacters() {

		int currentCol = 0;
		int currentLine = 0;
		int maxHeight = 1;
		int maxWidth = 0;
		for (FevLayoutElement layoutElement : layoutElements) {
			switch (layoutElement.getLayoutElementType()) {

				case 0: // line start
					currentCol = layoutElement.getIndent();
					break;
				case 1: // line end
					// A row is as tall as its tallest panel and at least one line; the width is
					// only sampled here, so a trailing line that has no end marker does not widen
					// the result.
					currentLine += Math.max(1, maxHeight);
					maxWidth = Math.max(maxWidth, currentCol);
					maxHeight = 1;
					break;
				case 2:
				case 3:
				case 4:
				case 5:
					break;
				case 6: // input panel
					FevInputPanel inputPanel = layoutElement.getInputPanel();

					// Model panels contribute no size in either pass.
					if (inputPanel.isModel()) continue;

					int justification = layoutElement.getJustification();

					if (inputPanel.isModel()) continue;

					FevDimension colLineSize = inputPanel.getSizeInNominalCharacters();

					// Justification does not change the measured width; centering and right
					// alignment only move panels within it during layout().
					switch (justification) {
						case 0:
							currentCol += colLineSize.getWidth();
							break;
						case 1:
							currentCol += colLineSize.getWidth();
							break;
						case 2:
							currentCol += colLineSize.getWidth();
							break;
						default:
							Log.fatal("Unknown justification spec: %d", justification);
					}
					maxHeight = Math.max(maxHeight, colLineSize.getHeight());
					break;
				case 7: // tab stop
					// Tab stops only move the column forward; with indent 2, a tab stop of 20
					// after a panel that ended at column 25 leaves the column at 25.
					currentCol = Math.max(layoutElement.getTabStop() + layoutElement.getIndent(), currentCol);
					break;
				default:
					Log.fatal("Unknown layout element type: %d", layoutElement.getLayoutElementType());

			}
		}

		// Example: indent 2, a panel 10 wide and 3 high, a tab stop of 20 with indent 2, a panel 5
		// wide, then a line end gives width 27 and height 3+6 = 9.
		return new FevDimension(maxWidth, currentLine + 6);
	}

	public FevDimension layout() {

		FevDimension margins = getParentLayoutClerkedPanel().getMarginsInNominalCharacters();

		return layout(margins.getWidth(), margins.getHeight());
	}

	/**
	 * Margins are added to every position, but the returned size is the measured content size
	 * without them.
	 */
	public FevDimension layout(int leftMarginInCharacters, int topMarginInCharacters) {

		int currentCol = 1;
		int dynamicLayoutStartCol = -1;
		int currentLine = 0;
		int maxRowHeight = 1;

		getParentLayoutClerkedPanel().getParseContext();

		// The full size has to be known before placing anything, because centered and
		// right-aligned items are computed against layoutWidth.
		FevDimension layoutSize = getLayoutSizeInCharacters();

		int layoutWidth = layoutSize.getWidth();
		int layoutHeight = layoutSize.getHeight();

		getParentLayoutClerkedPanel().getNumberVisibleLines();

		FevScrollBar controllingScrollBar = null;

		// List panels and the multi-line text types get no controlling scroll bar, so their panels
		// receive null.
		if (!(getParentLayoutClerkedPanel() instanceof FevListPanel) &&
				!(getParentLayoutClerkedPanel() instanceof FevMultiLineTextAtomicFieldPanel) &&
				!(getParentLayoutClerkedPanel() instanceof FevAtomicFieldPanelDataComponentMultiLineText)) {

			controllingScrollBar = getParentLayoutClerkedPanel().getScrollBar();
		}

		// The scroll range is the measured height, including the 6 extra lines.
		if (controllingScrollBar != null)
			controllingScrollBar.setNumberItems(layoutHeight);

		for (int layoutElementIndex = 0; layoutElementIndex < layoutElements.size(); layoutElementIndex++) {

			FevLayoutElement layoutElement = layoutElements.get(layoutElementIndex);

			switch (layoutElement.getLayoutElementType()) {

				case 0: // line start
					currentCol = layoutElement.getIndent();
					dynamicLayoutStartCol = -1;
					break;
				case 1: // line end
					currentLine += Math.max(1, maxRowHeight);
					maxRowHeight = 1;
					currentCol = 0;

					dynamicLayoutStartCol = -1;
					break;
				case 2:
				case 3:
					break;
				// Tab stops inside a group raise groupWidth to at least the stop, while panels add
				// their width; anything that is not a tab stop is read as a panel.
				case 4: // inline group start: collect members up to the group end, then place them
					int justification = layoutElement.getJustification();

					ArrayList<FevLayoutElement> groupMembers = new ArrayList<FevLayoutElement>();

					int groupWidth = 0;
					while (true) {

						// Advances the outer index as well, so the group's end marker is consumed
						// here; a group start with no matching end runs past the list and throws
						// IndexOutOfBoundsException.
						layoutElement = layoutElements.get(++layoutElementIndex);

						if (layoutElement.isInlineGroupEnd()) {

							// Example with layoutWidth 80, currentCol 4 and groupWidth 20:
							// centering gives 4+(80-4-20)/2 = 32, and right alignment gives 80-20
							// = 60.
							switch (justification) {
								case -1:
								case 0:
									break;
								case 1:
									currentCol += (layoutWidth - currentCol - groupWidth) / 2;
									break;
								case 2:
									currentCol = layoutWidth - groupWidth;
									break;
								default:
									Log.fatal("Unknown justification spec: %d", justification);
							}

							for (FevLayoutElement groupMember : groupMembers) {

								// Inside a group a tab stop ignores its recorded indent and never
								// moves the column back.
								if (groupMember.isTabStop()) {
									currentCol = Math.max(currentCol, groupMember.getTabStop());
									continue;
								}

								FevInputPanel memberPanel = groupMember.getInputPanel();
								memberPanel.setControllingScrollBar(controllingScrollBar);
								FevDimension sizeInColsAndLines = memberPanel.getSizeInNominalCharacters();

								int y = currentLine + topMarginInCharacters;
								setInputPanelPositionInCharacters(memberPanel, currentCol + leftMarginInCharacters, y);

								currentCol += sizeInColsAndLines.getWidth();
								maxRowHeight = Math.max(maxRowHeight, sizeInColsAndLines.getHeight());
							}
							break;
						} else {
							// Members are collected first because the group's total width must be
							// known before the first member can be placed.
							if (layoutElement.isTabStop()) {
								groupWidth = Math.max(groupWidth, layoutElement.getTabStop());
								groupMembers.add(layoutElement);
								continue;
							}
							FevInputPanel inputPanel = layoutElement.getInputPanel();
							FevDimension sizeInColsAndLines = inputPanel.getSizeInNominalCharacters();
							groupWidth += sizeInColsAndLines.getWidth();
							groupMembers.add(layoutElement);
						}
					}
					break;
				// Reaching this case means an end marker appeared without a matching start.
				case 5: // inline group end
					Log.fatal("Should have been consumed during the group processing");
					break;
				case 6: // input panel
					FevInputPanel inputPanel = layoutElement.getInputPanel();

					// Model panels get neither a position nor a scroll bar.
					if (inputPanel.isModel()) {
						continue;
					}

					justification = layoutElement.getJustification();

					FevDimension colLineSizeOfInputPanel = inputPanel.getSizeInNominalCharacters();

					// Centering splits the remaining space: with layoutWidth 80, currentCol 10 and
					// width 20, the panel starts at 10+(80-10-20)/2 = 35; right alignment puts it
					// at 60.
					switch (justification) {
						case 0:
							break;
						case 1:
							currentCol += (layoutWidth - currentCol -
									colLineSizeOfInputPanel.getWidth()) / 2;
							break;
						case 2:
							currentCol = layoutWidth - colLineSizeOfInputPanel.getWidth();
							break;
						default:
							Log.fatal("Unknown justification spec: %d", justification);
					}

					int y = currentLine + topMarginInCharacters;

					// A non-null offset switches the panel from flowing left to right to being
					// placed relative to an anchor column.
					FevPoint dynamicStatePosition = inputPanel.getDynamicStatePixelPositionRelativeToBackground();

					if (dynamicStatePosition == null) {
						setInputPanelPositionInCharacters(inputPanel, currentCol + leftMarginInCharacters, y);
						currentCol += colLineSizeOfInputPanel.getWidth();

						maxRowHeight = Math.max(maxRowHeight, colLineSizeOfInputPanel.getHeight());

					} else {

						// The first such panel on a line fixes the anchor at the current column,
						// and later ones on the same line share it; each line start or end resets
						// it.
						if (dynamicLayoutStartCol == -1) dynamicLayoutStartCol = currentCol;

						setInputPanelPositionInCharacters(inputPanel,
								dynamicLayoutStartCol + dynamicStatePosition.getX() + leftMarginInCharacters, y);

						// After a dynamically placed panel the row height goes back to 1, so
						// taller panels placed earlier on this line no longer push the next line
						// down.
						maxRowHeight = 1;

						currentCol = dynamicLayoutStartCol +  dynamicStatePosition.getX() +
								inputPanel.getWidthInCharacters();
					}

					inputPanel.setControllingScrollBar(controllingScrollBar);

					break;
				case 7: // tab stop
					// Here the column is set outright to stop plus indent, and it is not compared
					// with the current column.
					currentCol = layoutElement.getTabStop() + layoutElement.getIndent();
					break;
				default:
					Log.fatal("Unknown layout element type: %d", layoutElement.getLayoutElementType());

			}
		}

		// Only parents that size themselves from their content are resized, using the measured
		// size rather than the margins.
		if (getParentLayoutClerkedPanel().isSizedDynamically()) setDynamicSize(layoutSize);

		return layoutSize;
	}

	protected void setInputPanelPositionInCharacters(FevInputPanel inputPanel, int x, int y) {
		getParentLayoutClerkedPanel().setInputPanelPositionInCharacters(inputPanel, x, y);
	}

	/**
	 * Passes the measured size through resize(10, 4) before the parent sizes itself from it.
	 */
	private void setDynamicSize(FevDimension layoutSize) {
		FevDimension expandedLayoutSize = layoutSize.resize(10, 4);

		getParentLayoutClerkedPanel().setSizeFromLayoutSize(expandedLayoutSize);
	}

	/**
	 * Messages wait here until clearUndisplayedMessages moves them into displayedMessages.
	 */
	private FevEditingMessages undisplayedMessages = new FevEditingMessages();
	private FevEditingMessages displayedMessages = new FevEditingMessages();

	public void setUndisplayedMessages(FevEditingMessages undisplayedMessages) {
		this.undisplayedMessages = undisplayedMessages;

	}

	public void addToUndisplayedMessages(FevEditingMessages stateMessages) {
		// Each add returns the message collection to keep, so the result must be stored back;
		// dropping it would lose the message.
		undisplayedMessages = undisplayedMessages.addEditingMessages(stateMessages);
	}

	public void addMessageID(FevLayoutable layoutable, String messageLayoutID, String messageID) {
		FevString messageText = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(messageLayoutID, messageID, layoutable);

		undisplayedMessages = undisplayedMessages.addTextMessage(messageText);
	}

	public void addMessage(FevString messageText) {
		undisplayedMessages = undisplayedMessages.addTextMessage(messageText);
	}

	public void addMessage(String messageLayoutID, String messageID, HashMap<FevString, FevString> proxies) {
		FevString messageText = FevLayoutScriptManager.getMessageTextWithProxiesReplacedImmediately(messageLayoutID, messageID, proxies);

		undisplayedMessages = undisplayedMessages.addTextMessage(messageText);
	}

	public FevEditingMessages getUndisplayedMessages() {
		return undisplayedMessages;
	}

	/**
	 * Appends the pending messages to the displayed set and resets the pending set to NO_MESSAGE;
	 * getUndisplayedMessages afterwards returns only messages added after this call.
	 */
	public void clearUndisplayedMessages() {
		displayedMessages = displayedMessages.addEditingMessages(undisplayedMessages);

		undisplayedMessages = FevEditingMessages.NO_MESSAGE;
	}
}
