package com.lanrevel.fevgdi.formpanel;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.FevMasterSubFormPanelClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.listpanel.FevListPanel;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.pagegraphics.FevPageGraphics;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

/**
 * UI for editing the master subform (field layout) of a list
 */

public class FevMasterSubFormPanel extends FevMasterFormPanel
	{
	/**
	 * The minimum allowable width of the FevListPanel.
	 * This has to be the width for at least one character plus margins.
	 * Note: the font size is not scaled. All subform dimensions are defined in pixels.
	 * Then the text that fits into a list panel, is based on the font displayed.
	 */
	private final static int MINIMUM_FORM_WIDTH = 200 + 20 + 120;

	/**
	 * 20 pixels is one line at the 20-pixel line height that the status line and the grid use.
	 */
	private final static int MINIMUM_FORM_HEIGHT = 20;

	/**
	 * The maximum allowable width of the FevListPanel is arbitrarily defined at 400 chars.
	 */
	private final static int MAXIMUM_FORM_WIDTH = 400 * 6;

	/**
	 * The maximum allowable number of lines in the FevListPanel is arbitrarily defined at 40.
	 */
	private final static int MAXIMUM_FORM_HEIGHT = 40 * 15;

	/**
	 * Y offset of the subform area on the art board.
	 */
	private final static int TOP_MARGIN = 2 * 120;

	/**
	 * We must leave room for the text area frame area to sit on the screen.
	 */
	private final static int LEFT_MARGIN = 160;

	/**
	 * Position of the field widget header.
	 */
	private final static FevPoint TT_POSITION		= new FevPoint(LEFT_MARGIN, 60 * 3);

	/**
	 * This is read as a pixel point: drawStatusLine draws the status text at it directly.
	 */
	private final static FevPoint STATUS_LINE_POSITION = new FevPoint(LEFT_MARGIN, TOP_MARGIN - 2);            //Arbitrary choice
	private final static FevColor STATUS_TEXT_BACKGROUND_COLOR = FevColor.Color_Fev_LimeGreen;

	/**
	 * Horizontal gap between adjacent elements in a row.
	 */

	static private final int WIDGET_GAP = 5 * 6;


	/**
	 * The gap in pixels between buttons associated with a form and underlying form.
	 */
	static private final int BUTTON_GAP_IN_CHARACTER_UNITS = 1;  //Arbitrary

	/**
	 * Reference to the ListPanel which contains this panel.
	 */
	private FevListPanel parentListPanel;
	private boolean copyOfOriginal = false;

	/**
	 * Constructor.
	 *
	 * @param parentListPanel
	 *            The ListPanel object that contains this panel.
	 */

	public FevMasterSubFormPanel(FevListPanel parentListPanel, FevMasterForm fevMasterForm)
		{
		// parentListPanel stays null until the next line, so nothing reached from the super
		// constructor may call getParentListPanel. The clerk is installed only after both are set.
		super(parentListPanel, fevMasterForm);
		this.parentListPanel = parentListPanel;
		FevMasterSubFormPanelClerk masterSubFormPanelClerk = new FevMasterSubFormPanelClerk(this);
		setFevClerk(masterSubFormPanelClerk);
		}

	/**
	 * Returns the list panel which contains this panel.
	 */
	public FevListPanel getParentListPanel()
		{
		return parentListPanel;
		}

	@Override
	public FevParseContext getParseContext()
		{
		// Needs a parent list panel that has a parent master form panel. The parse context is that
		// main panel's.
		FevListPanel listPanel = getParentListPanel();
		FevMasterMainFormPanel mainMasterFormPanel = listPanel.getParentMasterFormPanel();
		return mainMasterFormPanel.getParseContext();
		}

	/**
	 * Initialize the panel for displaying. Assigns a thin border and
	 * puts the panel into the displayed state.
	 */

	@Override
	public void initialize()
		{
		super.initialize();
		this.setBorderStroke(new FevStroke(1.0f, FevColor.getSubFormBorderColor()));
		// State 7 is also what enterDisplayState gives each field panel, and what paintFormPanel
		// checks before painting page graphics.
		this.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DISPLAY);
		}

	/**
	 * Dispose the panel and remove the graphic format panels of its page graphics.
	 */

	@Override
	public void dispose()
		{
		super.dispose();
		// Page graphics are read after super.dispose, so the base dispose must leave
		// getPageGraphics usable.
		FevPageGraphics pageGraphics = getPageGraphics();
		pageGraphics.removeGraphicFormatPanels();
		}

	/**
	 * Get the bounding rectangle for this panel.
	 * @return the bounding rectangle for this panel.
	 */

	@Override
	public FevRectangle getOutlineRectangle()
		{
		// Top-left is fixed at the margins. Bottom-right is the margin-adjusted ancillary size
		// taken as a point, not as an offset from top-left.
		FevDimension expandedSize = getAncillarySize().resize(LEFT_MARGIN, TOP_MARGIN);
		FevPoint bottomRight = new FevPoint(expandedSize.getWidth(), expandedSize.getHeight());
		FevPoint topLeft = new FevPoint(LEFT_MARGIN, TOP_MARGIN);
		return new FevRectangle(topLeft, bottomRight);
		}

	/**
	 * Push the state of the form panel to DISPLAYED mode.
	 *
	 * @param previousState
	 */

	@Override
	public void enterDisplayState(int previousState)
		{
		// Only previous states -5 and 10 are accepted. -5 resets the background and puts every
		// field panel into state 7; anything else is logged as fatal.
		if (previousState == FevClerk.STATE_NOT_INITIALIZED)
			{
			setBackgroundColor(FevColor.getFormDisplayColor());

			// Set show mode for all field panels
			for(FevFieldPanel fieldPanel : fieldPanels)
				{
				fieldPanel.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DISPLAY);
				}
			}
		else if (previousState == FevClerk.STATE_EDIT)
			{
			getParentListPanel();
			}
		else
			{
			Log.fatal("Attempt to switch to edit state from invalid previous state: %d (%s)"
					, previousState
					, FevClerk.stateDesc(previousState)
					);
			}
		}

	/**
	 * Enter the EDIT state.
	 */

	@Override
	public void enterEditState(int previousState)
		{
		super.enterEditState(previousState);
		showGraphicPanels();
		moveToFrontOfCurrentLayer();
		setPosition(0, 0);

		// Set show mode for all field panels
		changeVisibilityOfAllFieldPanels(true);

		// So we don't have to over think all the reasons NOT to have a stale buffer, clear!
		getParentListPanel().getParentMasterFormPanel().getParentMasterFormSet().invalidateAllOffScreenBuffers();
		}

	/**
	 * Assigns the matching field panel to the given field.
	 *
	 * @param field
	 */

	public void fixFieldPanel(FevField field)
		{
		for(FevFieldPanel fieldPanel : fieldPanels)
			{
			// Matches with equals and stops at the first hit. With no field panels at all, this
			// always reaches the fatal log.
			if (fieldPanel.getField().equals(field))
				{
				field.setFieldPanel(fieldPanel);
				return;
				}
			}
		// Should not fall through to here.
		Log.fatal("No field panel found for field: %s", field);
		}

	@Override
	public void enterExpandedSubPanelState(int previousState)
		{
		// Set before super runs, so any background that super sets takes precedence.
		this.setBackgroundColor(FevColor.Color_Fev_White);
		super.enterExpandedSubPanelState(previousState);
		}

	/**
	 * This method needs to disable not only the resize handle but the Show Field Outlines button.
	 */

	@Override
	public void enterFocusSetupState(int previousState)
		{
		masterFormResizeHandle.setVisible(false);
		showFieldOutlinesButton.setVisible(false);
		super.enterFocusSetupState(previousState);
		}

	/**
	 * A list panel has a size which contains it's header area, the area where lists will paint themselves,
	 * and the area where fields and layouts can paint themselves. However we need to call set edit size
	 * for the case where we are resizing subform and have the number of lines change. Or in the case where
	 * we have latent lists which suddenly appear (or are deleted).
	 *
	 * @param editSize
	 */

	@Override
	public void setEditSize(FevDimension editSize)
		{
		// Keeps this panel and its parent list panel the same size.
		this.setSize(editSize);
		// Let the parent ListPanel set it's size too
		this.getParentListPanel().setEditSize(editSize);
		}

	@Override
	public FevDimension getMinimumSize()
		{
		// 340 by 20 pixels, which the status line shows as 34 characters and 1 line.
		return new FevDimension(MINIMUM_FORM_WIDTH, MINIMUM_FORM_HEIGHT);
		}

	@Override
	public FevDimension getMaximumSize()
		{
		return new FevDimension(MAXIMUM_FORM_WIDTH, MAXIMUM_FORM_HEIGHT);
		}

	@Override
	public boolean isArtBoardBeingDisplayed()
		{
		int currentState = getState();
		// paintFormPanel draws the art board for these three states. For 15 and 32 it leaves out
		// the widget header and the info footer.
		return (currentState == FevClerk.STATE_EDIT
				|| currentState == FevClerk.STATE_FOCUS_SETUP
				|| currentState == FevClerk.STATE_GRAPHIC_SETUP)
				;
		}

	/**
	 * During Edit, when we resize the subform, the list panel needs to be adjusted.
	 *
	 * @param lowerRightPoint
	 */

	public void setSizeFromLowerRightPoint(FevPoint lowerRightPoint)
		{
		// Turns a drag point into a form size by removing the margins: (560, 440) gives 400 by
		// 200. There is no clamp here, so a point left of or above the margins gives a negative
		// size.
		int useableWidth = lowerRightPoint.getX() - LEFT_MARGIN;
		int textAreaHeight = lowerRightPoint.getY() - TOP_MARGIN;

		FevDimension size = new FevDimension(useableWidth, textAreaHeight);
		this.getMasterForm().setPanelSize(size);

		// Don't make our parent ListPanel too small or it risks messing up rectangle painting within fieldwidgetpanel
		FevDimension artBoardSizeInPixels = this.getArtBoardSize();
		FevDimension parentListPanelSize = this.getParentListPanel().getSize();
		// Each dimension takes the larger value, so the edit size never falls below the list
		// panel's current size.
		int maxWidthInPixels = Math.max(artBoardSizeInPixels.getWidth(), parentListPanelSize.getWidth());
		int maxHeightInPixels = Math.max(artBoardSizeInPixels.getHeight(), parentListPanelSize.getHeight());
		artBoardSizeInPixels = new FevDimension(maxWidthInPixels, maxHeightInPixels);
		this.setEditSize(artBoardSizeInPixels);

		// These run after setEditSize so that positions follow the new size. setButtonPosition
		// right-aligns buttons using getWidth().
		positionCreateFieldWidgets();
		positionWasteBasket();
		positionFieldClipboard();
		positionBlockController();

		this.setButtonPosition();

		// Make the header text block as wide as the subform
		FevTextBlockExpression textBlockExpression4Header = getParentListPanel().getListFieldAncillaryData()
				.getHeaderTextBlockExpression();
		// Only the width changes; the header keeps its current height.
		FevDimension currentSize = textBlockExpression4Header.getPixelSize();
		FevDimension minimumSize = new FevDimension(useableWidth, currentSize.getHeight());
		textBlockExpression4Header.setPixelSize(minimumSize);
		}

	@Override
	public void updateSizeFromResizeHandlePosition(FevPoint currentDragLocation)
		{
		setSizeFromLowerRightPoint(currentDragLocation);
		}

	/**
	 * Set the position of the setup, graphics and field outline buttons.
	 */

	@Override
	protected void setButtonPosition()
		{
		int buttonGap = 10;  // Arbitrary but something better than 1 pixel
		int buttonVerticalGap = 20; // Arbitrary

		// With a panel 800 wide and buttons 100 wide, edit whole form sits at x 690, y 10, and
		// focus setup at 10, 20.
		int x = buttonGap;
		int y = buttonVerticalGap;

		// Focus Setup Button and Graphic Setup Button
		focusSetupButton.setPosition(x, y);
		graphicSetupButton.setPosition(x, y + buttonVerticalGap + focusSetupButton.getHeight());

		// Edit Whole Form Graphic Button
		editWholeFormGraphicsButton.setPosition(getWidth() - editWholeFormGraphicsButton.getWidth() - buttonGap, buttonGap);

		// Delete Graphic Format Button
		deleteGraphicFormatButton.setPosition(getWidth() - editWholeFormGraphicsButton.getWidth() - buttonGap,
				editWholeFormGraphicsButton.getY() + editWholeFormGraphicsButton.getHeight() + buttonVerticalGap
		);

		// Show Field Outlines Button
		showFieldOutlinesButton.setPosition(focusSetupButton.getX() + focusSetupButton.getWidth() + buttonGap, buttonVerticalGap);

		showFieldOutlinesButton.invalidate();
		focusSetupButton.invalidate();
		}

	@Override
	public FevDimension getArtBoardSize()
		{
		FevDimension artBoardSizeInPixels = super.getArtBoardSize();
		FevDimension parentListPanelSize = this.getParentListPanel().getSize();
		return artBoardSizeInPixels.union(parentListPanelSize);
		}

	/**
	 * Get copy of subform panel for editing.
	 */

	public FevMasterSubFormPanel getEditCopy()
		{
		FevMasterForm editMasterForm = this.getMasterForm().getCopyOfMasterFormForEditing();

		// The copy gets its own DB state before its panel is built. The returned panel belongs to
		// the copied form, not to this one, and shares this panel's parent list panel.
		FevDBState copyOfDBState = FevCommonMain.getCommonMain().getDBState().copyWithDBVersion(FevDBState.UNSET_DBVERSION);
		editMasterForm.setDBState(copyOfDBState);
		editMasterForm.createMasterFormPanel(this.getParentListPanel(), true);
		return editMasterForm.getMasterSubFormPanel();
		}

	/**
	 * @param fieldPanel
	 */

	@Override
	public void addFieldPanel(FevFieldPanel fieldPanel)
		{
		super.addFieldPanel(fieldPanel);
		this.getParentListPanel()
				.getListField()
				.clearEditingMessages();
		}

	/**
	 * @param g2D
	 */

	@Override
	public void paintFormPanel(FevG2D g2D)
		{
		if (this.isArtBoardBeingDisplayed())
			{
			FevDimension fixedSize = getAncillarySize();
			FevColor artBoardColor = FevColor.Color_Fev_White;
			int leftMargin = LEFT_MARGIN;
			int topMargin = TOP_MARGIN;
			FevDimension artBoardSize = this.getArtBoardSize();
			// Fills the margins white: the left strip, the top strip, the area right of the form
			// and the area below it. The form rectangle itself is filled with the outline.
			g2D.fillRect(artBoardColor, 0, 0,leftMargin, artBoardSize.getHeight());
			g2D.fillRect(artBoardColor, leftMargin, 0, artBoardSize.getWidth(), topMargin);
			g2D.fillRect(artBoardColor, leftMargin + fixedSize.getWidth(), topMargin, artBoardSize.getWidth(), artBoardSize.getHeight());
			g2D.fillRect(artBoardColor, leftMargin, topMargin + fixedSize.getHeight(), leftMargin + fixedSize.getWidth(), artBoardSize.getHeight());
			drawGrid(g2D);

			FevRectangle outlineRectangle = new FevRectangle(leftMargin
					, topMargin
					, this.getAncillarySize().getWidth()
					, this.getAncillarySize().getHeight()
			);
			g2D.fill(FevColor.Color_Fev_White, outlineRectangle.getAWTRectangle());
			g2D.draw(new FevStroke(1.0f, FevColor.getArtBoardOutlineColor()), outlineRectangle);

			drawStatusLine(g2D);
			//Controllers have their own header and footer info.
			if (!(getFevClerk().getCurrentMachineState() == FevClerk.STATE_FOCUS_SETUP
				|| (getFevClerk().getCurrentMachineState() == FevClerk.STATE_GRAPHIC_SETUP)
				))
				{
				drawFieldWidgetHeader(TT_POSITION, g2D);
				drawInfoFooter(g2D);
				}
			}

		if (fieldWasteBasket.isExpanded())
			{
			// Each expanded tool redraws the grid before its info, so the grid can be drawn more
			// than once in one paint.
			drawGrid(g2D);
			drawWasteBasketInfo(g2D);
			}

		if (fieldClipboard.isExpanded())
			{
			drawGrid(g2D);
			drawFieldClipboardInfo(g2D);
			}

		if (blockController.isExpanded())
			{
			drawGrid(g2D);
			drawBlockControllerInfo(g2D);
			}

		if (getState() == FevClerk.STATE_DISPLAY)
			{
			FevPageGraphics pageGraphics = this.getPageGraphics();
			pageGraphics.paintGraphics(this.getSize(), g2D, 0);
			g2D.draw(new FevStroke(true), this.getBoundingRectangle().getInnerRectangle());
			}
		}

	/**
	 * Draw Grid
	 *
	 * @param g2D The context
	 */

	private void drawGrid(FevG2D g2D)
		{
		FevDimension artBoardSizeInPixels = this.getArtBoardSize();
		int y = 20; // lineHeight
		int x = 10; // charWidth
		// Grid lines fall every 40 pixels both ways, starting at 0. An 800 by 600 art board gives
		// 20 columns and 15 rows, and the remainder left by integer division gets no line.
		int intervalX = 4 * x;
		int intervalY = 2 * y;
		int numberRows = artBoardSizeInPixels.getHeight() / intervalY;
		int numberColumns = artBoardSizeInPixels.getWidth() / intervalX;
		FevStroke gridStroke = new FevStroke(1.0f, FevColor.getArtBoardGridColor());
		for (int row = 0; row < numberRows; row++)
			{
			g2D.drawLine(gridStroke, 0, row * intervalY, artBoardSizeInPixels.getWidth(), row * intervalY);
			}
		for (int col = 0; col < numberColumns; col++)
			{
			g2D.drawLine(gridStroke, col * intervalX, 0, col * intervalX, artBoardSizeInPixels.getHeight());
			}
		}

	/**
	 * Draw the status line.
	 *
	 * @param g2D The Graphics2D context
	 */

	private void drawStatusLine(FevG2D g2D)
		{
		// Not shown while the waste basket or the clipboard is expanded
		if (!fieldWasteBasket.isExpanded() && !fieldClipboard.isExpanded())
			{
			FevFont font = this.getFont().getCopyWithChangedColor(FevColor.getInkColorArtBoardButtons());
			FevPoint xyStart = STATUS_LINE_POSITION;
			// Sizes are pixels divided by 10 and 20, so a 400 by 200 panel reads "Width in
			// characters: 40   Number of lines: 10".
			FevString statusMessage = FevString.format(
					new FevString("Width in characters: %d   Number of lines: %d")
					, getSize().getWidth() / 10
					, getSize().getHeight() / 20
			);

			g2D.drawString(statusMessage, font, xyStart.getX(), xyStart.getY());
			}
		}
	} // End of class FevMasterSubFormPanel
