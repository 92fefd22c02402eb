/*
 * Shows one item of a text-block layout as a clerked panel: a plain text label, a single-line,
 * multi-line or value data-entry field, an image, or an empty dynamic background. Each constructor
 * builds a matching text layout pane and adds it as a managed sub-panel. The panel keeps its
 * location in character cells. getPosition turns that into pixels, shifting it by a controlling
 * scroll bar or, for a model panel, taking it from the background panel plus a pixel offset.
 * Dragging is a fixed sequence: startDrag records the owning term's bounding rectangle, each drag
 * call clamps and snaps the move and updates the term position and the offsets of panels sharing
 * the term, and stopDrag re-lays out the parent. The style setters change the text pane's font
 * colour and background, and painting layers the model and column fills under the sub-panels.
 */
package com.lanrevel.fevgdi.layout.inputpanel;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fevgdi.clerk.inputpanel.FevInputPanelClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevColoredRectangle;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.fevguicomponent.FevMultiLineTextDataEntryLayoutPane;
import com.lanrevel.fevgdi.fevguicomponent.FevSimpleTextLayoutPane;
import com.lanrevel.fevgdi.fevguicomponent.FevSingleLineTextDataEntryLayoutPane;
import com.lanrevel.fevgdi.fevguicomponent.FevTextLayoutPane;
import com.lanrevel.fevgdi.fevguicomponent.FevValueDataEntryLayoutPane;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevRasterIcon;
import com.lanrevel.fevgdi.fevguicomponent.scrollbar.FevScrollBar;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.distate.FevDINoteDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutable;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.form.FevMasterFormPath;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPath;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockTerm;
import com.lanrevel.fevparser.statement.report.FevReportStatement;
import com.lanrevel.text.FevString;
import com.lanrevel.text.displaytext.FevMultiLineTextDataEntryDisplay;
import com.lanrevel.text.displaytext.FevSingleLineTextDataEntryDisplay;
import com.lanrevel.text.displaytext.FevValueDataEntryDisplay;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * Implements raw Comparable; compareTo below orders panels by their text ignoring case, and any
 * other argument type is reported through Log.fatal.
 */
public class FevInputPanel extends FevClerkedPanel implements Comparable
{

	/**
	 * Marker for "no controlling term set". getControllingTextBlockTermIndex falls back to index
	 * when it sees this value, and startDrag tests against it.
	 */
	public static final int CONTROLLING_TEXT_BLOCK_ELEMENT_INDEX_NONE = -1;
	private FevTextLayoutPane textLayoutPane;
	/**
	 * The drag methods need this state's layoutable parent to be a FevTextBlockExpression, and its
	 * ID is passed along when the layout font is looked up.
	 */
	private FevDIState ownerState;
	private FevParseContext parseContext;
	/**
	 * When true, getPosition is taken from the background panel, getSize may come from the text
	 * pane's model size, paintFevPanel adds a fill, and the resolved background is fixed.
	 */
	private boolean model = false;
	private float inputPanelScaleFactor = (float) 1.0;
	/**
	 * Term index given at construction; the text constructor stores its controlling element index
	 * here.
	 */
	private int index;
	private FevMasterFormFieldPath masterFormFieldPath;
	private FevMasterFormFormStackPath masterFormFormStackPath;
	private FevMasterFormPath masterFormPath;
	private boolean draggable;
	/**
	 * Set by startDrag and translated by every drag call without snapping, so sub-cell moves add
	 * up until the snapped cell changes.
	 */
	private FevRectangle unsnappedDragRectangleRelativeToTextBlock;
	/**
	 * Created lazily by addAssociatedInputPanel and stays null until the first add. drag reads it
	 * straight from the background panel's field.
	 */
	private ArrayList<FevInputPanel> associatedInputPanels;
	/**
	 * Must be set before getPixelPositionRelativeToTextBlock is called, which subtracts this
	 * panel's pixel position.
	 */
	private FevInputPanel topLeftInputPanel;
	private boolean top;
	private int textBlockTermLine;
	/**
	 * True only from the background-only constructor. It makes getSize use the stored size, blocks
	 * font scaling and mode changes, adds a background fill when painting, and makes the resolved
	 * background null.
	 */
	private boolean dynamicLayoutBackground;
	private FevTextBlockTerm ownerTextBlockTerm;
	private FevIcon imageIcon;
	private boolean placedImage = false;
	/**
	 * Location in character cells, starting at (0, 0). Pixel positions are derived from it for all
	 * panels except models.
	 */
	private FevPoint positionInCharacters = new FevPoint(0, 0);
	/**
	 * Left at the marker unless setControllingTextBlockTermIndex is called; drag uses it to pick
	 * the term to move and the associated panels to shift with it.
	 */
	private int controllingTextBlockTermIndex = CONTROLLING_TEXT_BLOCK_ELEMENT_INDEX_NONE;

	/**
	 * When non-null, getPosition shifts rows by the scroll offset and isVisible tests the row
	 * against the visible window.
	 */
	private FevScrollBar controllingScrollBar;
	/**
	 * Pixel offset of a model panel from its background panel's position; drag moves it five
	 * pixels per cell.
	 */
	private FevPoint dynamicStatePixelPositionRelativeToBackground;
	private FevInputPanel textExpressionBackgroundInputPanel;
	/**
	 * Filled one by one in paintFevPanel after the model fill and before the sub-panels are
	 * painted.
	 */
	private ArrayList<FevColoredRectangle> columnColoredRectangles;
	private boolean outlined;

	public int getControllingTextBlockTermIndex()
	{
		// Returns index when no controlling term was set, so a panel built with index 4 and no
		// explicit controller reports 4.
		if (controllingTextBlockTermIndex == CONTROLLING_TEXT_BLOCK_ELEMENT_INDEX_NONE)
			return index;
		return controllingTextBlockTermIndex;
	}

	public FevInputPanel getTextExpressionBackgroundInputPanel()
	{
		return textExpressionBackgroundInputPanel;
	}

	public void setTextExpressionBackgroundInputPanelAndAddThisInputPanelToItsAssociatedPanels(
			FevInputPanel textExpressionBackgroundInputPanel)
	{
		// Links the two panels both ways: this panel remembers the background, and the background
		// lists this panel. Calling it twice with the same background lists the panel twice.
		this.textExpressionBackgroundInputPanel = textExpressionBackgroundInputPanel;
		textExpressionBackgroundInputPanel.addAssociatedInputPanel(this);
	}

	public void setControllingTextBlockTermIndex(final int controllingTextBlockTermIndex)
	{
		this.controllingTextBlockTermIndex = controllingTextBlockTermIndex;
	}

	public FevScrollBar getControllingScrollBar()
	{
		return controllingScrollBar;
	}

	public void setControllingScrollBar(final FevScrollBar controllingScrollBar)
	{
		// A non-null scroll bar is kept only if it is visible; passing an invisible one leaves the
		// previous value unchanged, and passing null clears it.
		if (controllingScrollBar == null || controllingScrollBar.isVisible())
			this.controllingScrollBar = controllingScrollBar;
	}

	public boolean isModel()
	{
		return model;
	}

	public void setModel(final boolean model)
	{
		this.model = model;
	}

	public boolean isOutlined()
	{
		return outlined;
	}

	/**
	 * Stays -1 until setCategory is called.
	 */
	private int category = -1;

	public int getCategory()
	{
		return category;
	}

	public void setCategory(final int category)
	{
		this.category = category;
	}

	public void setOutlined(final boolean outlined)
	{
		this.outlined = outlined;
	}

	/**
	 * Builds a background-only panel with no text layout pane, so textLayoutPane stays null and
	 * the size is just the pixel size given.
	 */
	public FevInputPanel(FevLayoutClerkedPanel parentLayoutClerkedPanel, FevParseContext parseContext,
			final FevDimension sizeInPixels, final ArrayList<FevColoredRectangle> columnColoredRectangles,
			FevDIState ownerState)
	{
		super(parentLayoutClerkedPanel);

		// Stores the result of copy() instead of the caller's context; a null context leaves the
		// field null.
		if (parseContext != null)
			this.parseContext = parseContext.copy();
		this.ownerState = ownerState;
		// Marks this panel as a dynamic layout background, which decides the getSize, scaling,
		// mode and painting branches for it.
		this.dynamicLayoutBackground = true;
		setSize(sizeInPixels);
		this.columnColoredRectangles = columnColoredRectangles;

		setFevClerk(new FevInputPanelClerk(this));

		this.setVisible(true);
	}

	public FevInputPanel(FevLayoutClerkedPanel parentLayoutClerkedPanel, FevParseContext parseContext,
			FevDIState ownerState, FevSingleLineTextDataEntryDisplay dataEntryDisplay, final FevDimension size,
			final int index)
	{
		super(parentLayoutClerkedPanel);
		// A null size is reported through Log.fatal before any pane is built.
		if (size == null)
			Log.fatal("Unexpected null size when creating input pane.");
		this.ownerState = ownerState;
		if (parseContext != null)
			this.parseContext = parseContext.copy();
		this.index = index;

		// The data-entry pane starts at text position (0, 0), transparent and with no background
		// colour, so the panel's own painting shows through until setDataEntryMode makes it
		// opaque.
		textLayoutPane = new FevSingleLineTextDataEntryLayoutPane(this, dataEntryDisplay);
		textLayoutPane.setTextPosition(new FevPoint(0, 0));
		textLayoutPane.setOpaque(false);
		textLayoutPane.setBackgroundColor(null);
		textLayoutPane.setVisible(true);

		// Only this single-line constructor takes the font from the display's base font; the
		// multi-line one sets none, and the value constructor uses getLayoutFont.
		this.setFont(dataEntryDisplay.getBaseFont());
		setSize(size);

		// The clerk is installed before the pane is added with addManagedClerkedSubPanel, the same
		// order the multi-line, value and image constructors use.
		setFevClerk(new FevInputPanelClerk(this));

		this.addManagedClerkedSubPanel(textLayoutPane);

		this.setVisible(true);
	}

	public FevInputPanel(FevLayoutClerkedPanel parentLayoutClerkedPanel, FevParseContext parseContext,
			FevDIState ownerState, FevMultiLineTextDataEntryDisplay dataEntryDisplay, final FevDimension size,
			final int index)
	{
		super(parentLayoutClerkedPanel);
		if (size == null)
			Log.fatal("Unexpected null size when creating input pane.");
		this.ownerState = ownerState;
		if (parseContext != null)
			this.parseContext = parseContext.copy();
		this.index = index;

		textLayoutPane = new FevMultiLineTextDataEntryLayoutPane(this, dataEntryDisplay);
		textLayoutPane.setTextPosition(new FevPoint(0, 0));
		textLayoutPane.setOpaque(false);
		textLayoutPane.setBackgroundColor(null);
		textLayoutPane.setVisible(true);

		setSize(size);

		this.setFevClerk(new FevInputPanelClerk(this));

		this.addManagedClerkedSubPanel(textLayoutPane);

		this.setVisible(true);
	}

	public FevInputPanel(FevLayoutClerkedPanel parentLayoutClerkedPanel, FevParseContext parseContext,
			FevDIState ownerState, FevValueDataEntryDisplay dataEntryDisplayValue, final FevDimension size,
			final int index)
	{
		super(parentLayoutClerkedPanel);
		if (size == null)
			Log.fatal("Unexpected null size when creating input pane.");
		this.ownerState = ownerState;
		if (parseContext != null)
			this.parseContext = parseContext.copy();
		this.index = index;

		textLayoutPane = new FevValueDataEntryLayoutPane(this, dataEntryDisplayValue);
		textLayoutPane.setTextPosition(new FevPoint(0, 0));
		textLayoutPane.setOpaque(false);
		textLayoutPane.setBackgroundColor(null);
		textLayoutPane.setVisible(true);

		// getLayoutFont needs the parent layout panel and the parse context stored above, so it is
		// called only after they are set.
		this.setFont(this.getLayoutFont());
		setSize(size);

		this.setFevClerk(new FevInputPanelClerk(this));

		this.addManagedClerkedSubPanel(textLayoutPane);

		this.setVisible(true);
	}

	public FevInputPanel(FevLayoutClerkedPanel parentLayoutClerkedPanel, FevParseContext parseContext,
			FevDIState ownerState, final FevString text)
	{
		this(parentLayoutClerkedPanel, parseContext, ownerState, text, CONTROLLING_TEXT_BLOCK_ELEMENT_INDEX_NONE);
	}

	public FevInputPanel(FevLayoutClerkedPanel parentLayoutClerkedPanel, FevParseContext parseContext,
			FevDIState ownerState, final FevString text, final int controllingTextBlockTermIndex)
	{
		this(parentLayoutClerkedPanel, parseContext, ownerState, text, controllingTextBlockTermIndex, null);
	}

	/**
	 * Builds a plain text label. Its size is measured from the laid-out text rather than given by
	 * the caller.
	 */
	public FevInputPanel(FevLayoutClerkedPanel parentLayoutClerkedPanel, FevParseContext parseContext,
			FevDIState ownerState, final FevString text, final int controllingTextBlockElementIndex,
			FevFont fontOfText)
	{
		super(parentLayoutClerkedPanel);
		this.ownerState = ownerState;
		if (parseContext != null)
			this.parseContext = parseContext.copy();
		// The controlling element index is stored as index while controllingTextBlockTermIndex
		// stays at the marker, so getControllingTextBlockTermIndex returns this value through its
		// fallback.
		this.index = controllingTextBlockElementIndex;

		textLayoutPane = new FevSimpleTextLayoutPane(this);
		textLayoutPane.setTextPosition(new FevPoint(0, 0));

		final FevSimpleTextLayoutPane simpleTextLayoutPane = (FevSimpleTextLayoutPane) textLayoutPane;
		// A three-space placeholder is set before the font, and the real text is set only after
		// the font is chosen.
		simpleTextLayoutPane.setText(new FevString("   "));
		// With no font given, the pane uses the parent's layout font for this parse context and
		// state.
		if (fontOfText == null)
		{
			simpleTextLayoutPane.setFont(this.getLayoutFont());
			fontOfText = this.getLayoutFont();
		} else
		{
			simpleTextLayoutPane.setFont(fontOfText);
		}
		simpleTextLayoutPane.setText(text);
		simpleTextLayoutPane.setOpaque(false);
		simpleTextLayoutPane.setBackgroundColor(null);
		simpleTextLayoutPane.setVisible(true);

		// The pane and this panel get the same measured size, with the height truncated to whole
		// cells.
		FevDimension size = simpleTextLayoutPane.getLaidOutTextSizeWithHeightTruncatedToCells();
		simpleTextLayoutPane.setSize(size);
		this.setSize(size);
		// Unlike the other constructors, this one adds the pane with
		// addManagedClerkedSubPanelWhenClerked and installs the clerk afterwards.
		addManagedClerkedSubPanelWhenClerked(textLayoutPane);
		// The exact text of three backquotes keeps the panel's size but hides its text pane.
		if (text.equals("```"))
			textLayoutPane.setVisible(false);

		this.setVisible(true);
		this.setFevClerk(new FevInputPanelClerk(this));

	}

	/**
	 * Builds an image panel. The hidden simple text pane still exists so that
	 * getSimpleTextLayoutPanel and the text-based methods have a target.
	 */
	public FevInputPanel(FevLayoutClerkedPanel parentLayoutClerkedPanel, FevParseContext parseContext,
			FevDIState ownerState, final FevImage image, final int index)
	{
		super(parentLayoutClerkedPanel);
		this.ownerState = ownerState;
		if (parseContext != null)
			this.parseContext = parseContext.copy();
		this.index = index;
		this.setFont(this.getLayoutFont());

		textLayoutPane = new FevSimpleTextLayoutPane(this);
		FevSimpleTextLayoutPane simpleTextLayoutPane = getSimpleTextLayoutPanel();

		textLayoutPane.setTextPosition(new FevPoint(0, 0));

		// Placeholder text in a pane that stays invisible; getSize returns the icon's size, not
		// this text's size.
		simpleTextLayoutPane.setText(new FevString("ABC\nABC"));
		simpleTextLayoutPane.setOpaque(false);
		simpleTextLayoutPane.setVisible(false);
		simpleTextLayoutPane.setFont(this.getLayoutFont());

		imageIcon = new FevRasterIcon(this, image);
		// The icon is scaled to a square whose side is this panel's width at this point in
		// construction, and the scaled copy replaces the original.
		imageIcon = imageIcon.scaleToSpecifiedSize(new FevDimension(this.getWidth(), this.getWidth()));

		imageIcon.setOpaque(false);
		imageIcon.setPosition(0, 0);
		imageIcon.setVisible(true);
		this.setOpaque(false);

		this.addSubPanel(imageIcon);

		this.setFevClerk(new FevInputPanelClerk(this));

		this.addManagedClerkedSubPanel(textLayoutPane);

		this.setVisible(true);
	}

	public FevInputPanel(FevLayoutClerkedPanel parentLayoutClerkedPanel, FevParseContext parseContext,
			FevDIState ownerState, final FevImage image, final FevDimension imageSize, final int index)
	{
		super(parentLayoutClerkedPanel);
		this.ownerState = ownerState;

		if (parseContext != null)
			this.parseContext = parseContext.copy();
		this.index = index;
		this.setFont(this.getLayoutFont());

		textLayoutPane = new FevSimpleTextLayoutPane(this);
		textLayoutPane.setTextPosition(new FevPoint(0, 0));
		FevSimpleTextLayoutPane simpleTextLayoutPane = getSimpleTextLayoutPanel();

		simpleTextLayoutPane.setText(new FevString("ABC\nABC"));
		simpleTextLayoutPane.setOpaque(false);
		simpleTextLayoutPane.setVisible(false);
		simpleTextLayoutPane.setFont(this.getLayoutFont());

		imageIcon = new FevRasterIcon(this, image);

		// The panel size is set to imageSize before the icon is scaled to the same size, and the
		// hidden pane's nominal character size is derived from it too.
		this.setSize(imageSize);

		imageIcon = imageIcon.scaleToSpecifiedSize(imageSize);

		textLayoutPane.setSizeInNominalCharacters(FevFont.convertPixelDimensionToNominalCharacterDimension(imageSize));

		imageIcon.setOpaque(false);
		imageIcon.setPosition(0, 0);
		imageIcon.setVisible(true);
		this.setOpaque(false);

		this.addSubPanel(imageIcon);

		this.setFevClerk(new FevInputPanelClerk(this));

		this.addManagedClerkedSubPanel(textLayoutPane);

		this.setVisible(true);
	}

	public FevFont getLayoutFont()
	{
		// An empty ID is passed when there is no owner state.
		String stateID = "";
		if (this.getOwnerState() != null)
			stateID = this.getOwnerState().getID();
		// getParentLayoutClerkedPanel reports through Log.fatal if the parent is not a
		// FevLayoutClerkedPanel.
		return this.getParentLayoutClerkedPanel().getLayoutFont(parseContext, stateID);
	}

	/**
	 * @return Returns the textLayoutPane.
	 */
	@Override
	public FevTextLayoutPane getTextLayoutPane()
	{
		return textLayoutPane;
	}

	public void setPlacedImage(boolean placedImage)
	{
		this.placedImage = placedImage;
	}

	private FevString url;

	public FevString getUrl()
	{
		return url;
	}

	public void setUrl(FevString url)
	{
		this.url = url;
	}

	@Override
	public void setPositionInCharacters(FevPoint positionInCharacters, final boolean clipToPanelBoundsInPixels)
	{
		// The clip flag is ignored; the position is stored as given.
		this.positionInCharacters = positionInCharacters;
	}

	public void setPositionInCharacters(FevPoint positionInCharacters)
	{
		this.positionInCharacters = positionInCharacters;
	}

	@Override
	public FevPoint getPositionInCharacters()
	{
		return positionInCharacters;
	}

	@Override
	public void setPositionInCharacters(FevFont font, FevPoint positionInCharacters)
	{
		setPositionInCharacters(positionInCharacters);
	}

	public void setPositionInCharacters(int x, int y)
	{
		setPositionInCharacters(new FevPoint(x, y));
	}

	@Override
	public FevPoint getPosition()
	{
		// After update of input pane drag, get position from Model's Background Panel
		if (isModel())
		{
			// A model panel must have a background panel that has a position; both checks go
			// through Log.fatal.
			if (this.getTextExpressionBackgroundInputPanel() == null)
				Log.fatal("Model must have background panel.");
			if (this.getTextExpressionBackgroundInputPanel().getPosition() == null)
				Log.fatal("Model's background must have a postion");
			// Model position is the background position shifted by the stored pixel offset. For
			// example, a background at (100, 40) with offset (20, 10) gives (120, 50).
			return this.getTextExpressionBackgroundInputPanel().getPosition()
					.translate(dynamicStatePixelPositionRelativeToBackground);
		}
		else if (this.getControllingScrollBar() != null)
		{
			// With a scroll bar, the row is moved up by the first visible item and then scaled by
			// 10 across and 20 down. For example, cell (3, 7) with first visible item 5 becomes
			// (3, 2), then (30, 40) pixels.
			final FevPoint scrolledPositionInCharacters = this.positionInCharacters.translate(0,
					-this.getControllingScrollBar().getFirstVisibleItem());
			return scrolledPositionInCharacters.scale(10, 20);

		} else
		{
			// Without scroll bar or model, cell (3, 2) maps to pixel (30, 40).
			return positionInCharacters.scale(10, 20);
		}
	}

	/**
	 * With a controlling scroll bar, the superclass visibility flag is ignored. The panel counts
	 * as visible while its character row lies from the first visible item up to, but not
	 * including, the first visible item plus the visible count.
	 */
	@Override
	public boolean isVisible()
	{
		if (this.controllingScrollBar == null)
			return super.isVisible();

		// With first visible item 5 and 4 visible items, rows 5 to 8 are visible and row 9 is not.
		final int firstVisible = this.controllingScrollBar.getFirstVisibleItem();
		final int lastVisible = firstVisible + this.controllingScrollBar.getNumberVisibleItems();

		return firstVisible <= positionInCharacters.getY() && positionInCharacters.getY() < lastVisible;
	}

	@Override
	public void setPosition(int x, int y)
	{
		// Pixel position is always derived, so direct placement is refused; use
		// setPositionInCharacters instead.
		Log.fatal("Can't set input panel position. Set it in characters");
	}

	public void setColor(FevColor color)
	{
		this.textLayoutPane.setColor(color);
	}

	public FevLayoutClerkedPanel getParentLayoutClerkedPanel()
	{
		final FevClerkedPanel parent = this.getFevGDIParent();
		if (!(parent instanceof FevLayoutClerkedPanel))
			Log.fatal("Expecting FevLayoutClerkedPanel. Found: %s", parent.getClassName());
		return (FevLayoutClerkedPanel) parent;
	}

	public int getIndex()
	{
		return index;
	}

	public FevParseContext getParseContext()
	{
		return parseContext;
	}

	@Override
	public FevDimension getSizeInNominalCharacters()
	{
		// Derived on every call from getSize, so it follows image, model and dynamic sizing.
		return FevFont.convertPixelDimensionToNominalCharacterDimension(getSize());
	}

	public FevPoint getDynamicStatePixelPositionRelativeToBackground()
	{
		return dynamicStatePixelPositionRelativeToBackground;
	}

	public void setDynamicStatePixelPositionRelativeToBackground(FevPoint changeInPosition)
	{
		this.dynamicStatePixelPositionRelativeToBackground = changeInPosition;
	}

	public float getInputPanelScaleFactor()
	{
		return inputPanelScaleFactor;
	}

	/**
	 * @return Returns the ownerTextBlockTerm.
	 */
	public FevTextBlockTerm getOwnerTextBlockTerm()
	{
		return ownerTextBlockTerm;
	}

	/**
	 * @param ownerTextBlockTerm
	 *            The ownerTextBlockTerm to set.
	 */
	public void setOwnerTextBlockTerm(FevTextBlockTerm ownerTextBlockTerm)
	{
		this.ownerTextBlockTerm = ownerTextBlockTerm;
	}

	public void addAssociatedInputPanel(FevInputPanel associatedInputPanel)
	{
		if (associatedInputPanels == null)
			this.associatedInputPanels = new ArrayList<FevInputPanel>();
		associatedInputPanels.add(associatedInputPanel);
	}

	public ArrayList<FevInputPanel> getAssociatedInputPanels()
	{
		return associatedInputPanels;
	}

	public boolean isTop()
	{
		return top;
	}

	public void setTop(boolean top)
	{
		this.top = top;
	}

	public int getTextBlockTermLine()
	{
		return textBlockTermLine;
	}

	/**
	 * @return Returns the dynamicLayoutBackground.
	 */
	public boolean isDynamicLayoutBackground()
	{
		return dynamicLayoutBackground;
	}

	/**
	 * @param dynamicLayoutBackground
	 *            The dynamicLayoutBackground to set.
	 */
	public void setDynamicLayoutBackground(boolean dynamicLayoutBackground)
	{
		this.dynamicLayoutBackground = dynamicLayoutBackground;
	}

	public void setTextBlockTermLine(int line)
	{
		this.textBlockTermLine = line;
	}

	public void setTopLeftInputPanel(FevInputPanel topLeftInputPanel)
	{
		this.topLeftInputPanel = topLeftInputPanel;
	}

	public FevPoint getPixelPositionRelativeToTextBlock()
	{
		// Pixel offset from the top-left panel of the text block. For example, this panel at (50,
		// 60) and top-left at (30, 40) gives (20, 20).
		return this.getPosition().translate(-topLeftInputPanel.getPosition().getX(),
				-topLeftInputPanel.getPosition().getY());
	}

	public FevPoint getCharacterPositionRelativeToTextBlock(FevFont font)
	{
		// The given font converts the pixel offset back to character cells.
		return font.convertPixelPointToCharacters(this.getPixelPositionRelativeToTextBlock());
	}

	public FevTextLayoutPane getTextInputPaneForDataEntry()
	{
		// Only data-entry panes can be used here; a simple text pane is reported through
		// Log.fatal.
		if (textLayoutPane instanceof FevSimpleTextLayoutPane)
			Log.fatal("Cannot use FevSimpleTextLayoutPane for hit checking. Not used for data entry.");
		return textLayoutPane;
	}

	public FevSimpleTextLayoutPane getSimpleTextLayoutPanel()
	{
		// Data-entry panes are reported through Log.fatal; the image and text constructors always
		// create a simple pane.
		if (!(textLayoutPane instanceof FevSimpleTextLayoutPane))
			Log.fatal("Expecting FevSimpleTextLayoutPane. Found: %s", textLayoutPane.getClassName());
		return (FevSimpleTextLayoutPane) textLayoutPane;
	}

	public boolean hasSimpleTextLayoutPanel()
	{
		// Safe to call on a background-only panel, whose pane is null.
		if (textLayoutPane == null)
			return false;
		return textLayoutPane instanceof FevSimpleTextLayoutPane;
	}

	public void setCurrentLayoutCharacteristics(FevDirectLayout directLayout)
	{
		// A background colour is applied only when the layout sets one, so an unset value keeps
		// the current background.
		if (directLayout.getCurrentBackgroundColor() != null)
		{
			this.setBackgroundColor(directLayout.getCurrentBackgroundColor());
		}
		// Transparency can only switch opacity off here; it never turns it back on.
		if (directLayout.getCurrentTransparencySetting())
		{
			this.setOpaque(false);
			this.textLayoutPane.setOpaque(false);
		}
		// An explicit font replaces the pane's font, and then the size multiplier and font colour
		// are not applied.
		if (directLayout.getCurrentFont() != null)
		{
			this.setTextFont(directLayout.getCurrentFont());
		} else
		{
			// A multiplier of exactly 1.0 is skipped here, and setInputPanelScaleFactor also
			// ignores values within 0.01 of it.
			if (directLayout.getCurrentFontSizeMultiplier() != (float) 1.0)
			{
				this.setInputPanelScaleFactor(directLayout.getCurrentFontSizeMultiplier());
			}
			if (directLayout.getCurrentFontColor() != null)
			{
				setFontColor(directLayout.getCurrentFontColor());
			}
		}
	}

	@Override
	public FevDimension getSize()
	{
		// An image icon's size always wins, whatever the model or dynamic flags say.
		if (imageIcon != null)
			return imageIcon.getSize();

		// A model panel uses its stored size only when outlined; otherwise the text pane supplies
		// a model size.
		if (isModel())
		{
			if (this.isOutlined())
				return super.getSize();
			else
			{
				return textLayoutPane.getModelSize();
			}
		} else if (isDynamicLayoutBackground())
		{
			return super.getSize();
		} else if (size != null)
		{
			return super.getSize();
		}

		else
			Log.fatal("No size defined for input panel.");

		return null;
	}

	public void setInputPanelScaleFactor(float inputPanelScaleFactor)
	{
		// Factors close to one are ignored, so 1.005 leaves the font and the stored factor at 1.0
		// while 1.02 is applied.
		if (Math.abs(inputPanelScaleFactor - (float) 1.0) < 0.01)
			return;

		// Background panels and panels owned by a note data-entry state keep their font and report
		// a factor of 1.0.
		if (isDynamicLayoutBackground())
			return;

		if (this.getOwnerState() instanceof FevDINoteDataEntryState)
			return;

		// A scaled copy of the current font is applied, and then the panel is resized to fit the
		// text again, so the size follows the new font.
		final FevFont scaledFont = textLayoutPane.getFont().getCopyWithChangedFontMultiplier(inputPanelScaleFactor);

		textLayoutPane.setFont(scaledFont);
		this.setSize(textLayoutPane.getSizeFromText());
		this.inputPanelScaleFactor = inputPanelScaleFactor;
	}

	public void setInputPanelFont(FevFont font)
	{
		this.textLayoutPane.setFont(font);
	}

	public FevMasterFormFieldPath getMasterFormFieldPath()
	{
		return masterFormFieldPath;
	}

	public void setMasterFormFieldPath(FevMasterFormFieldPath fieldPath)
	{
		this.masterFormFieldPath = fieldPath;
	}

	public void setMasterFormPath(FevMasterFormPath formPath)
	{
		this.masterFormPath = formPath;

	}

	public FevMasterFormPath getMasterFormPath()
	{
		return masterFormPath;
	}

	public FevMasterFormFormStackPath getMasterFormFormStackPath()
	{
		return masterFormFormStackPath;
	}

	public void setMasterFormFormStackPath(FevMasterFormFormStackPath formStackPath)
	{
		this.masterFormFormStackPath = formStackPath;
	}

	@Override
	public int compareTo(Object object)
	{
		if (!(object instanceof FevInputPanel))
			Log.fatal("Expecting FevInputPanel. Found: %s", object.getClass());
		FevInputPanel comparee = (FevInputPanel) object;
		// Orders by the text from getText, ignoring case; with text "apple" and "Banana", "apple"
		// sorts first.
		return this.getText().compareToIgnoreCase(comparee.getText());
	}

	public void setTextFont(FevFont font)
	{
		this.textLayoutPane.setFont(font);
	}

	public void setFontColor(FevColor color)
	{
		// The colour is applied to a copy of the font, and the copy replaces the pane's font.
		this.textLayoutPane.setFont(this.textLayoutPane.getFont().getCopyWithChangedColor(color));
		if (this.textLayoutPane instanceof FevSimpleTextLayoutPane)
		{
			FevSimpleTextLayoutPane simpleTextLayoutPane = ((FevSimpleTextLayoutPane) this.textLayoutPane);
			// Only simple text panes are re-measured: the measured size is passed through
			// resize(5, 0) and then applied to both the pane and this panel.
			FevDimension size = simpleTextLayoutPane.getLaidOutTextSizeWithHeightTruncatedToCells();
			size = size.resize(5, 0);
			simpleTextLayoutPane.setSize(size);
			this.setSize(size);
		}

	}

	public void setValidity(boolean valid)
	{
		textLayoutPane.setDataEntryDisplayValidity(valid);
	}

	private void setUnderlinedFont()
	{
		final FevFont font = this.textLayoutPane.getFont();
		final FevFont underlineFont = font.getCopyWithChangedUnderlining(true);

		this.textLayoutPane.setFont(underlineFont);
	}

	public void setOutlined()
	{
		textLayoutPane.setOutlined();
	}

	public void setHalfColors(final FevColor color1, final FevColor color2)
	{
		this.getSimpleTextLayoutPanel().setHalfColors(color1, color2);
	}

	public FevString getText()
	{
		// Reads the current text according to the pane kind; any other pane kind falls through to
		// getSimpleTextLayoutPanel.
		if (textLayoutPane instanceof FevSingleLineTextDataEntryLayoutPane)
			return ((FevSingleLineTextDataEntryLayoutPane) textLayoutPane).getCurrentStatefulText().getText();
		if (textLayoutPane instanceof FevMultiLineTextDataEntryLayoutPane)
			return ((FevMultiLineTextDataEntryLayoutPane) textLayoutPane).getCurrentStatefulAttributedText()
					.getAttributedText().getText();
		return this.getSimpleTextLayoutPanel().getText();
	}

	public void setText(FevString text)
	{
		// Only valid for simple text panes; data-entry panes are reported through
		// getSimpleTextLayoutPanel.
		this.getSimpleTextLayoutPanel().setText(text);
	}

	public FevDIState getOwnerState()
	{
		return ownerState;
	}

	@Override
	public void startDrag()
	{
		// Needs ownerState's parent to be a text block expression and a non-null parse context
		// with a database state.
		FevTextBlockExpression textBlockExpression = this.getTextBlockExpression();
		FevDBState dbState = this.getParseContext().getDBState();
		int indexOfThisInputPanelInTextBlockElements = this.getIndex();
		// Uses the controlling term index when one was set, otherwise the panel's own index; this
		// is the same result getControllingTextBlockTermIndex gives.
		if (controllingTextBlockTermIndex != CONTROLLING_TEXT_BLOCK_ELEMENT_INDEX_NONE)
			indexOfThisInputPanelInTextBlockElements = this.getControllingTextBlockTermIndex();
		FevTextBlockTerm ownerTextBlockElement = textBlockExpression
				.getTextBlockTerm(indexOfThisInputPanelInTextBlockElements);
		// Must run before drag, which translates this rectangle on every call.
		this.unsnappedDragRectangleRelativeToTextBlock = ownerTextBlockElement.getBoundingRectangle(dbState);
		super.startDrag();
	}

	public boolean isDraggable()
	{
		return draggable;
	}

	public void setDraggable(boolean draggable)
	{
		this.draggable = draggable;
	}

	@Override
	public FevPoint drag(int dXInPixels, int dYInPixels)
	{
		// Keeps the drag inside the text block's pixel bounds, snaps the result to the cell grid,
		// and when the snapped cell changes, moves the term and the dynamic offsets of this panel
		// and of panels sharing its controlling term.
		final FevTextBlockExpression textBlockExpression = this.getTextBlockExpression();

		int indexOfThisInputPanelInTextBlockElements = this.getIndex();

		FevRectangle boundingRect = textBlockExpression.getBoundingRectangleInPixels();

		// Amounts by which the dragged rectangle would stick out of the text block bounds on each side
		FevRectangle dragBoundingRect = unsnappedDragRectangleRelativeToTextBlock.translate(dXInPixels, dYInPixels);
		// Positive values are how far the translated rectangle overhangs the bounds: the first
		// pair is computed from the X and X1 coordinates, the second from Y and Y1.
		int topOfDrag = boundingRect.getX() - dragBoundingRect.getX();
		int bottomOfDrag = dragBoundingRect.getX1() - boundingRect.getX1();

		int rightOfDrag = boundingRect.getY() - dragBoundingRect.getY();
		int rightOfBoundingRect = dragBoundingRect.getY1() - boundingRect.getY1();

		int xDragAmount = dXInPixels;
		int yDragAmount = dYInPixels;

		// Overhanging on both opposite sides of one axis means the rectangle is larger than the
		// bounds, so the move is refused with a zero offset.
		if (topOfDrag > 0 && bottomOfDrag > 0 || rightOfDrag > 0 && rightOfBoundingRect > 0)
		{
			Log.infoInterest("Unexpected double overlap: Bound: %s Dragee: %s", boundingRect, dragBoundingRect);
			return new FevPoint(0, 0);

		}

		// A positive overhang pulls the move back inside. For example, bounds starting at x 0 and
		// a dragged rectangle at x -4 give an overhang of 4, so a drag of -6 becomes -2.
		if (topOfDrag > 0)
			xDragAmount = dXInPixels + topOfDrag;
		if (bottomOfDrag > 0)
			xDragAmount = dXInPixels - bottomOfDrag;
		if (rightOfDrag > 0)
			yDragAmount = dYInPixels + rightOfDrag;
		if (rightOfBoundingRect > 0)
			yDragAmount = dYInPixels - rightOfBoundingRect;

		// Snaps the rectangle's top-left to a cell before and after the move, and the difference
		// is the move in whole cells.
		FevPoint currentPositionRelativeToTextBlockInCells = FevPanel
				.getClosestGridPointInCells(unsnappedDragRectangleRelativeToTextBlock.getTopLeft());
		unsnappedDragRectangleRelativeToTextBlock = unsnappedDragRectangleRelativeToTextBlock
				.translate(xDragAmount, yDragAmount);
		FevPoint closestCellGridPointRelativeToTextBlockInCells = FevPanel
				.getClosestGridPointInCells(unsnappedDragRectangleRelativeToTextBlock.getPosition());

		int dCellPositionX = closestCellGridPointRelativeToTextBlockInCells.getX()
				- currentPositionRelativeToTextBlockInCells.getX();

		int dCellPositionY = closestCellGridPointRelativeToTextBlockInCells.getY()
				- currentPositionRelativeToTextBlockInCells.getY();

		currentPositionRelativeToTextBlockInCells.translate(dCellPositionX, dCellPositionY);

		if (!currentPositionRelativeToTextBlockInCells.equals(
				this.getPositionInCharacters().translate(closestCellGridPointRelativeToTextBlockInCells)))
		{
			boolean termOverlap = false;
			boolean columnOverlap = false;

			boolean overlap = termOverlap || columnOverlap;
			if (!overlap)
			{
				{
					FevPoint positionInPixels = FevPanel
							.getPixelPointFromCellPoint(closestCellGridPointRelativeToTextBlockInCells);
					// The dynamic offset moves five pixels per cell; two cells right and one down
					// adds (10, 5).
					FevPoint changeInInputPanelPositionRelativeToBackgroundInPixels = this
							.getDynamicStatePixelPositionRelativeToBackground()
							.translate(dCellPositionX * 5, dCellPositionY * 5);
					// Clamps the offset so the panel stays inside the text block: x runs from 0 to
					// block width minus panel width, and y likewise with heights.
					if (changeInInputPanelPositionRelativeToBackgroundInPixels.getX() < 0)
					{
						changeInInputPanelPositionRelativeToBackgroundInPixels = new FevPoint(
								0, changeInInputPanelPositionRelativeToBackgroundInPixels.getY());
					}

					if (changeInInputPanelPositionRelativeToBackgroundInPixels.getX() >= textBlockExpression
							.getPixelSize().getWidth() - this.getSize().getWidth())
					{
						changeInInputPanelPositionRelativeToBackgroundInPixels = new FevPoint(
								textBlockExpression
										.getPixelSize().getWidth() - this.getSize().getWidth(),
								changeInInputPanelPositionRelativeToBackgroundInPixels.getY());
					}

					if (changeInInputPanelPositionRelativeToBackgroundInPixels.getY() < 0)
					{
						changeInInputPanelPositionRelativeToBackgroundInPixels = new FevPoint(
								changeInInputPanelPositionRelativeToBackgroundInPixels.getX(), 0);

					}
					if (changeInInputPanelPositionRelativeToBackgroundInPixels.getY() >= textBlockExpression
							.getPixelSize().getHeight() - this.getSize().getHeight())
					{
						changeInInputPanelPositionRelativeToBackgroundInPixels = new FevPoint(
								changeInInputPanelPositionRelativeToBackgroundInPixels.getX(), textBlockExpression
										.getPixelSize().getHeight() - this.getSize().getHeight());

					}

					// After clamping, the offset is snapped to the nearest pixel grid point.
					changeInInputPanelPositionRelativeToBackgroundInPixels = FevPanel
							.getClosestGridPointInPixelsToPixelPoint(changeInInputPanelPositionRelativeToBackgroundInPixels);

					int termIndex = this.getControllingTextBlockTermIndex();
					textBlockExpression.setTextBlockTermPosition(termIndex, positionInPixels);

					this.setDynamicStatePixelPositionRelativeToBackground(
							changeInInputPanelPositionRelativeToBackgroundInPixels);

					ArrayList<FevInputPanel> associatedInputPanels = this
							.getTextExpressionBackgroundInputPanel().associatedInputPanels;

					// Panels listed on the background and sharing this controlling term move by
					// the same cell delta, and their old area is invalidated. Their offsets are
					// not clamped.
					if (associatedInputPanels != null
							&& this.getControllingTextBlockTermIndex() >= 0)
					{
						for (FevInputPanel associatedInputPanel : associatedInputPanels)
						{
							if (!associatedInputPanel.equals(this)
									&& associatedInputPanel.getControllingTextBlockTermIndex() == this
											.getControllingTextBlockTermIndex())
							{
								associatedInputPanel.invalidate(this.getPanelRectangle());
								FevPoint changeInAssociatedInputPanelPositionRelativeToBackgroundInPixels = associatedInputPanel
										.getDynamicStatePixelPositionRelativeToBackground()
										.translate(dCellPositionX * 5, dCellPositionY * 5);
								associatedInputPanel.setDynamicStatePixelPositionRelativeToBackground(
										changeInAssociatedInputPanelPositionRelativeToBackgroundInPixels);

							}
						}
					}

					// Records the clamped, snapped offset as the term's position, then invalidates
					// the background panel's rectangle on the parent so the moved area is
					// repainted.
					textBlockExpression.setTextBlockTermPosition(this.getControllingTextBlockTermIndex(),
							changeInInputPanelPositionRelativeToBackgroundInPixels);

					getParentLayoutClerkedPanel()
							.invalidate(textExpressionBackgroundInputPanel.getPanelRectangle());
				}
			}

		}
		if (textBlockExpression.isContainedInReportLevelBlockClause())
		{
		}

		// Always returns the raw requested move, not the clamped or snapped amount.
		return new FevPoint(dXInPixels, dYInPixels);
	}

	private void setPositionOfInputPanels(FevPoint positionOfIconWithinGridAfterDrag)
	{
		this.getParentLayoutClerkedPanel().invalidate(getPanelRectangle());
		this.setPositionInCharacters(positionOfIconWithinGridAfterDrag);

		ArrayList<FevInputPanel> associatedInputPanels = this.getTextExpressionBackgroundInputPanel().associatedInputPanels;
		if (associatedInputPanels != null)
			for (FevInputPanel associatedInputPanel : associatedInputPanels)
			{
				if (!associatedInputPanel.equals(this))
				{
					FevPoint positionOfAssociatedInputPanel = positionOfIconWithinGridAfterDrag
							.translate(0, associatedInputPanel.getTextBlockTermLine());
					associatedInputPanel.setPositionInCharacters(positionOfAssociatedInputPanel);
				}

			}

	}

	private FevTextBlockExpression getTextBlockExpression()
	{
		final FevLayoutable expressionParent = this.ownerState.getLayoutableParent();
		if (!(expressionParent instanceof FevTextBlockExpression))
			Log.fatal("Expecting FevTextBlockExpression. Found: %s", expressionParent.getClass());
		return (FevTextBlockExpression) expressionParent;
	}

	private boolean overlaps(int index, FevPoint selectionPoint,
			FevTextBlockExpression textBlockExpression)
	{
		final FevDBState dbState = FevLocalMain.getLocalMain().getDBState();

		return textBlockExpression.overlaps(index, selectionPoint, dbState);
	}

	public void stoppingDrag()
	{
	}

	@Override
	public void stopDrag()
	{
		// Resets the cursor, puts this panel on layer 10 at the front of that layer, and re-lays
		// out the parent so positions are rebuilt from the moved terms.
		FevLocalFrame.setNormalCursor();
		final FevTextBlockExpression textBlockExpression = this.getTextBlockExpression();
		fevGDIParentClerked.setLayer(this, 10);
		fevGDIParentClerked.moveToFrontOfCurrentLayer(this);
		this.getParentLayoutClerkedPanel().doLayout();

	}

	@Override
	protected void drop(FevPanel thisPanelAtReleasedPosition)
	{
		// Input panels are moved with drag and stopDrag; reaching the inherited drop path is
		// reported through Log.fatal.
		Log.fatal(
				"Must be overridden - should never be called in FevInputPanel");
	}

	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
	}

	public void setFieldReferenceStyle()
	{
		// Each style setter below recolours the font through setFontColor, which also re-measures
		// simple text panes.
		this.setFontColor(FevColor.getInputPanelReferenceStyleColor());
	}

	public void setDerivedReferenceStyle()
	{
		this.setFontColor(FevColor.getInputPanelDerivedReferenceColor());
	}

	public void setMessageStyle()
	{
		this.setFontColor(FevColor.getInputPanelMessageColor());
	}

	public void setDataEntryMode()
	{
		setDataEntryMode(FevColor.getInputPanelDataEntryModeColor());
	}

	public void setDataEntryMode(FevColor color)
	{
		// Background panels ignore mode changes.
		if (this.isDynamicLayoutBackground())
			return;

		// A null colour falls back to the input panel focus colour.
		if (color == null)
			color = FevColor.getInputPanelFocusColor();
		// The pane is made opaque so the colour shows; only data-entry panes also switch their
		// display into data-entry mode.
		this.textLayoutPane.setOpaque(true);
		this.textLayoutPane.setBackgroundColor(color);
		if (!(this.textLayoutPane instanceof FevSimpleTextLayoutPane))
			this.textLayoutPane.setDataEntryDisplayToDataEntryMode();
	}

	public void setDisplayMode()
	{
		if (this.isDynamicLayoutBackground())
			return;

		// Clears the background colour but leaves the opacity that setDataEntryMode set.
		this.textLayoutPane.setBackgroundColor(null);
		if (!(this.textLayoutPane instanceof FevSimpleTextLayoutPane))
			this.textLayoutPane.setDataEntryDisplayToDisplayMode();
	}

	public void setChoiceStyle()
	{
		// Choice and link styles clear the background and use the same blue choice colour; the
		// organization field style uses its own colour.
		this.textLayoutPane.setBackgroundColor(null);
		this.setFontColor(FevColor.getInputPanelBlueChoiceStyleColor());
	}

	public void setOrganizationFieldStyle()
	{
		this.textLayoutPane.setBackgroundColor(null);
		this.setFontColor(FevColor.getInputPanelOrganizationFieldStyleColor());
	}

	public void setLinkStyle()
	{
		this.textLayoutPane.setBackgroundColor(null);
		this.setFontColor(FevColor.getInputPanelBlueChoiceStyleColor());
	}

	@Override
	protected void paintFevPanel(FevG2D g2D)
	{
		// Paint order matters: the dynamic background fill, then the model fill, then the column
		// rectangles, and finally the sub-panels painted by the superclass on top.
		if (this.isDynamicLayoutBackground())
		{
			g2D.fill(FevColor.getInputPanelDynamicBackgroundColor(), this.getBoundingRectangle());
		}
		if (this.isModel())
		{
			final FevTextBlockTerm fevTextBlockTerm = this.getOwnerTextBlockTerm();
			if (fevTextBlockTerm != null && fevTextBlockTerm.isColumn())
			{
				// Column colours repeat in a cycle; with five colours, column index 7 uses colour
				// 7 % 5 = 2.
				final int columnIndex = fevTextBlockTerm.getColumnIndex();
				final int columnsInCycle = FevReportStatement.columnColors.length;
				final int columnIndexInCycle = columnIndex % columnsInCycle;
				final FevColor color = FevReportStatement.columnColors[columnIndexInCycle];
				g2D.fill(color, this.getBoundingRectangle());
			} else if (isOutlined())
			{
				// An outlined model gets a fixed fill colour and a black border of stroke width
				// 1.0 on the inner rectangle; a model that is not outlined gets a different fill
				// with the same border.
				g2D.fill(new FevColor(00,00,255,90), this.getBoundingRectangle());
				g2D.draw(new FevStroke(1.0F, FevColor.Color_Fev_Black), this.getBoundingRectangle().getInnerRectangle());

			} else
			{
				g2D.fill(new FevColor(255, 00, 00, 90), this.getBoundingRectangle());
				g2D.draw(new FevStroke(1.0F, FevColor.Color_Fev_Black), this.getBoundingRectangle().getInnerRectangle());
			}

		}

		if (columnColoredRectangles != null)
		{
			for (FevColoredRectangle coloredRectangle : columnColoredRectangles)
			{
				g2D.fill(coloredRectangle);
			}
		}

		super.paintFevPanel(g2D);

	}

	@Override
	public FevColor getResolvedBackgroundColor()
	{
		// Falls back to the parent's resolved colour when this panel has no background of its own.
		FevColor foregroundBackgroundColor = this.getBackgroundColor();
		if (foregroundBackgroundColor == null)
			foregroundBackgroundColor = fevGDIParentClerked.getResolvedBackgroundColor();

		if (this.isModel())
		{
			// Models always return this fixed colour built from four zeros, and dynamic
			// backgrounds return null, whatever background is set.
			return new FevColor(0, 0, 0, 0);
		} else if (this.isDynamicLayoutBackground())
		{
			return null;
		} else
			return foregroundBackgroundColor;

	}

	@Override
	public String toString()
	{

		StringBuilder sb = new StringBuilder();
		String pathName = null;

		// Names the pane kind and includes the text only for simple panes; an unknown pane class
		// is reported through Log.fatal.
		if (this.textLayoutPane != null)
		{
			if (this.textLayoutPane instanceof FevSimpleTextLayoutPane)
			{
				String text = this.getSimpleTextLayoutPanel().getText().toString();
				sb.append(String.format("Input Panel: %s", text));
			} else if (this.textLayoutPane instanceof FevMultiLineTextDataEntryLayoutPane)
				sb.append("Input Panel: Multi line");
			else if (this.textLayoutPane instanceof FevSingleLineTextDataEntryLayoutPane)
				sb.append("Input Panel: Single line");
			else if (this.textLayoutPane instanceof FevValueDataEntryLayoutPane)
				sb.append("Input Panel: Value ");
			else
				Log.fatal("Unexpected class %s", this.textLayoutPane.getClassName());
		}
		// The field path is appended after " + " and the form stack path after " * ", each only
		// when set.
		if (masterFormFieldPath != null)
		{
			pathName = this.getMasterFormFieldPath().toString();
			sb.append(" + ");
			sb.append(pathName);
		}
		if (masterFormFormStackPath != null)
		{
			sb.append(" * ");
			sb.append(masterFormFormStackPath.toString());
		}

		return sb.toString();
	}

	public String getHelpMemoID()
	{
		// Returns the same memo ID for every input panel.
		return "DefaultHelpMemo";
	}

}
