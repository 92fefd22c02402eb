/*
 * Abstract base for the widgets placed inside an atomic field panel; each subclass supplies its
 * own setup, size, layout script and expansion. The constructor stores the component data and
 * calls the subclass setup with the field's database state. Most accessors climb to the parent
 * atomic field panel and delegate, so they need that parent to be attached. The clerk's machine
 * state decides how the widget is painted and sized. A drag runs startDrag, then translatePosition
 * for each move, then stopDrag, snapping the widget to grid cells and saving the new position into
 * the component data.
 */
package com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevFieldAncillaryData;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.fevatomic.FevAtomicField;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevgdi.formpanel.FevDataEntryTopFormPanel;
import com.lanrevel.fevgdi.formpanel.FevFormPanel;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.layout.FevLayoutReturnInfo;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;

public abstract class FevAtomicFieldPanelComponent extends FevLayoutClerkedPanel {

	public static final int TEXT_COMPONENT_VERTICAL_PADDING = 5;
	public static final int TEXT_COMPONENT_HORIZONTAL_PADDING = 5;

	// the minimum size of an expanded widget in cells.
	private static final int MINIMUM_EXPANDED_WIDTH_IN_CHARACTERS = 30;
	private static final int MINIMUM_EXPANDED_HEIGHT_IN_CHARACTERS = 30;

	/**
	 * Margins in nominal characters; expand adds the left and right margins to the layout width,
	 * and adds the top margin to the outline's vertical offset.
	 */
	private static final int TOP_MARGIN_IN_CHARACTERS = 4;
	private static final int LEFT_MARGIN_IN_CHARACTERS = 8;
	private static final int RIGHT_MARGIN_IN_CHARACTERS = 8;
	private static final int BOTTOM_MARGIN_IN_CHARACTERS = 4;

	/**
	 * Extra character rows between the bottom of the expanded layout and the outline of the
	 * widget.
	 */
	private static final int GAP_AFTER_LAYOUT_IN_CHARACTERS = 5;

	protected static final int FRAME_DX = 2;
	protected static final int FRAME_DY = 3;
	protected static final int FRAME_THICKNESS = 2;

	/**
	 * Holds the saved position, background fills and optional outline stroke that drive
	 * positioning and painting.
	 */
	protected FevComponentData componentData;
	/**
	 * Pixel position of the widget's outline inside the expanded panel; it stays null until expand
	 * sets it.
	 */
	protected FevPoint outlinePosition;
	/**
	 * Raw drag position that collects every move delta, so snapping to cells never loses small
	 * movements between events.
	 */
	protected FevPoint unsnappedDragPosition;
	private boolean beingDragged = false;

	/**
	 * Created lazily during a drag, collects every component overlapped so far, and is discarded
	 * by stopDrag.
	 */
	private ArrayList<FevAtomicFieldPanelComponent> overlappedAtomicFieldPanelComponents;

	/**
	 * Size captured the first time setSizeFromLayoutSize runs, and kept afterwards as a lower
	 * bound.
	 */
	private FevDimension originalSize;

	/**
	 * The parent's atomic field must already be available, because its database state is passed to
	 * the subclass setup here.
	 */
	public FevAtomicFieldPanelComponent(FevAtomicFieldPanel parentAtomicFieldPanel, FevComponentData componentData) {
		super(parentAtomicFieldPanel);
		this.componentData = componentData;

		// make sure that the sub panels are controlled by this panel and not the
		// sub panel frame
		setTotallyControllingOfSubPanelVisibility(true);

		setup(parentAtomicFieldPanel.getAtomicField().getDBState());
	}

	/**
	 * Returns the left and top margins only, as width and height.
	 */
	public FevDimension getMarginsInNominalCharacters() {
		return new FevDimension(LEFT_MARGIN_IN_CHARACTERS, TOP_MARGIN_IN_CHARACTERS);
	}

	/**
	 * Zoom requests with a factor above 1.5 are ignored; smaller factors go to the superclass.
	 */
	@Override
	public void zoomOut(double newScaleFactor) {
		if (newScaleFactor > 1.5) {
			return;
		}
		super.zoomOut(newScaleFactor);
	}

	protected abstract void setup(FevDBState dbState);

	protected abstract void specializedSetup();

	/**
	 * Checks the GDI parent first and then the subordinate parent, because some subclasses sit
	 * inside a frame; a null GDI parent returns null, and any other match failure logs the class
	 * found before the cast.
	 */
	public FevAtomicFieldPanel getParentAtomicFieldPanel() {
		FevClerkedPanel parent = getFevGDIParent();

		if (parent instanceof FevAtomicFieldPanel) {
			return (FevAtomicFieldPanel) parent;
		}

		// some subclasses require the use of an atomic field panel frame to keep the
		// layout and visibility within bounds so we will have to check
		// to see if our subordinate parent is the atomic field panel
		if (parent == null) {
			return null;
		}

		parent = getSubordinateParent();
		if (parent instanceof FevAtomicFieldPanel) {
			return (FevAtomicFieldPanel) parent;
		}

		String className = null;

		if (parent != null) {
			className = parent.getClass().toString();
		}
		Log.fatal("Expecting FevAtomicFieldPanel. Found %s", className);

		return (FevAtomicFieldPanel) parent;
	}

	/**
	 * This and the following accessors all go through getParentAtomicFieldPanel, so they rely on
	 * the component being attached.
	 */
	public FevFormPanel getParentFormPanel() {
		return getParentAtomicFieldPanel().getParentFormPanel();
	}

	public FevForm getTopLevelForm() {
		return getParentAtomicFieldPanel().getField().getContainingTopLevelForm();
	}

	public FevParseContext getParseContext() {
		return getParentAtomicFieldPanel().getParseContext();
	}

	public FevDataEntryTopForm getDataEntryTopForm() {
		return getParentAtomicFieldPanel().getContainingTopLevelForm();
	}

	public FevDataEntryTopFormPanel getDataEntryTopFormPanel() {
		return getDataEntryTopForm().getDataEntryFormPanel();
	}

	/**
	 * The base version logs a fatal message and answers false, so any subclass that allows field
	 * selection must override it.
	 */
	public boolean canSelectField(FevField field) {
		// not allowed unless overridden
		Log.fatal("Method canSelectField not implemented yet in class: com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelComponent");
		return false;
	}

	public FevMasterForm getMasterForm() {
		return getParentAtomicFieldPanel().getMasterForm();
	}

	public FevFieldAncillaryData getFieldAncillaryData() {
		return getParentAtomicFieldPanel().getFieldAncillaryData();
	}

	public FevString getFieldDisplayLabel() {
		return getFieldAncillaryData().getDisplayLabel();
	}

	public void setFieldLabel(FevString label) {
		getFieldAncillaryData().setLabel(label);
	}

	public FevPoint getAncillaryPosition() {
		return getComponentData().getPosition();
	}

	/**
	 * Subclasses must override this; enterEditState, expand and getOutlineRectangle all use the
	 * result as the widget's placed size.
	 */
	public FevDimension getAncillarySize() {
		Log.fatal("getAncillarySize() should not be called on base class FevAtomicFieldPanelComponent.");
		return null;
	}

	public void setAncillaryPosition(FevPoint position) {
		getComponentData().setPosition(position);
	}

	public abstract String getComponentType();

	public FevComponentData getComponentData() {
		return componentData;
	}

	public FevAtomicField getAtomicField() {
		return getParentAtomicFieldPanel().getAtomicField();
	}

	public FevFieldPanel getFieldPanel() {
		return getAtomicField().getFieldPanel();
	}

	protected FevMasterForm getControllingMasterForm() {
		return getFieldPanel().getControllingMasterForm();
	}

	/**
	 * Clears any expanded layout and puts back the saved size and position, with a non-visible
	 * border and transparent background, so the widget shows as placed on the form.
	 */
	public void enterEditState(int previousState) {
		clearLayout();

		setSize(getAncillarySize());
		setPosition(getAncillaryPosition());
		setBorderStroke(new FevStroke(false));
		setOpaque(false);

	}

	public void enterExpandedState(int previousState) {
		expand();
	}

	/**
	 * Expanding in parent state is done by pushing the parent panel's clerk into STATE_EXPANDED.
	 */
	public void enterExpandedParentState(int previousState) {
		getParentAtomicFieldPanel().getFevClerk().setMachineStateExplicitly(FevClerk.STATE_EXPANDED);
	}

	public void enterExpandedSubPanelState(int previousState) {
		// override if interested
	}

	/**
	 * The default answer is a message whose key is defined in MESSAGE_SCRIPT under the layout id
	 * from getMessageLayoutID.
	 */
	public FevEditingMessages handleExpandedInputEvent(FevInputEvent inputEvent) {
		return new FevEditingMessages(getMessageLayoutID(), "AFPC-input not handled");
	}

	/**
	 * Both the plain expanded state and the expanded-sub-panel state count as expanded for
	 * painting and dragging.
	 */
	public boolean isExpanded() {
		return getFevClerk().getCurrentMachineState() == FevClerk.STATE_EXPANDED
				|| getFevClerk().getCurrentMachineState() == FevClerk.STATE_EXPANDED_SUB_PANEL;

	}

	protected abstract void specializedExpand(int dx, int dy);

	/**
	 * Lays out the script at the origin and sizes the panel around it, using 10 pixels per
	 * character across and 20 down. For example, a layout 40 characters wide and 10 high with a
	 * 200-pixel widget gives width (40+8+8)*10=560, dx=(560-200)/2=180 and dy=(10+4+5)*20=380.
	 */
	public void expand() {

		clearLayout();
		setPosition(0, 0);

		setOpaque(true);

		FevLayoutReturnInfo layoutReturnInfo = doLayout();

		// Any messages the layout produced are saved on the atomic field.
		getAtomicField().putEditingMessagesIntoInstanceProperties(layoutReturnInfo.getEditingMessages());

		FevDimension layoutSizeInCharacters = layoutReturnInfo.getLayoutSizeInCharacters();
		int panelWidthInCharacters = layoutSizeInCharacters.getWidth() + LEFT_MARGIN_IN_CHARACTERS
				+ RIGHT_MARGIN_IN_CHARACTERS;
		int panelWidth = panelWidthInCharacters * 10;

		int dxInCharacters = GAP_AFTER_LAYOUT_IN_CHARACTERS;
		int dyInCharacters = layoutSizeInCharacters.getHeight() + TOP_MARGIN_IN_CHARACTERS;

		int dx = (panelWidth - getAncillarySize().getWidth()) / 2;
		int dy = (dyInCharacters + dxInCharacters) * 20;
		outlinePosition = new FevPoint(dx, dy);
		// Only the stored outline is rounded up to the character grid; specializedExpand below
		// receives the unrounded dx and dy.
		outlinePosition = getFont().roundUpPixelPositionToCharacterGrid(outlinePosition);

		frame = null;

		specializedExpand(dx, dy);

		// Height is the outline offset plus the widget height plus four font heights of space
		// below it.
		int panelHeight = (int) (dy + getAncillarySize().getHeight() + 4.0f * getFont().getHeight());

		setEditSize(new FevDimension(panelWidth, panelHeight));

		setBorderStroke(new FevStroke(1.0f, FevColor.getArtBoardOutlineColor()));
		setBackgroundColor(FevColor.Color_Fev_White);

		// Raised so the expanded panel paints above its sibling components.
		moveToFrontOfCurrentLayer();
	}

	/**
	 * Keeps the parent atomic field panel's edit size in step with this component's size.
	 */
	public void setEditSize(FevDimension editSize) {
		setSize(editSize);
		getParentAtomicFieldPanel().setEditSize(editSize);
	}

	public FevRectangle getOutlineRectangle() {
		return new FevRectangle(outlinePosition, getAncillarySize());
	}

	/**
	 * Seeds the raw drag position, lifts the widget to layer 4000 above its siblings, and repaints
	 * every component so the highlight frames show during the drag.
	 */
	@Override
	public void startDrag() {
		FevLocalFrame.setMoveCursor();
		unsnappedDragPosition = getPosition();
		fevGDIParentClerked.setLayer(this, 4000);
		beingDragged = true;
		getAtomicField().getAtomicFieldPanel().repaintAllComponents();

	}

	/**
	 * Adds the components overlapping now to the list kept for this drag and repaints them all, so
	 * a component overlapped earlier still clears its highlight after the widget moves away.
	 */
	public void repaintAllOverlappedAtomicFieldPanelComponents() {

		if (overlappedAtomicFieldPanelComponents == null) {
			overlappedAtomicFieldPanelComponents = new ArrayList<FevAtomicFieldPanelComponent>();
		}

		addToOverlappedAtomicFieldComponents();

		for (FevAtomicFieldPanelComponent panelComponent : overlappedAtomicFieldPanelComponents) {
			panelComponent.repaint();
		}

	}

	/**
	 * When expanded the widget moves freely; otherwise the delta is added to the raw drag position
	 * and the result is snapped to cells.
	 */
	public void translatePosition(int dx, int dy) {

		if (isExpanded()) {
			super.translatePosition(dx, dy);
			return;
		}

		unsnappedDragPosition = unsnappedDragPosition.translate(dx, dy);

		updatePositionFromPixelPosition(unsnappedDragPosition);
		getAtomicField().getAtomicFieldPanel().repaintAllComponents();
	}

	/**
	 * Moves the displayed position directly, skipping the drag snapping and the ancillary update.
	 */
	public void translateDisplayPosition(int dx, int dy) {
		super.translatePosition(dx, dy);
	}

	private void repaintAllOverlappedAtomicFieldComponents() {

		if (overlappedAtomicFieldPanelComponents == null) {
			overlappedAtomicFieldPanelComponents = new ArrayList<FevAtomicFieldPanelComponent>();
		}

		addToOverlappedAtomicFieldComponents();

		for (FevAtomicFieldPanelComponent panelComponent : overlappedAtomicFieldPanelComponents) {
			panelComponent.repaint();
		}
	}

	/**
	 * Merges the parent's current overlap list into the drag list without adding duplicates.
	 */
	private void addToOverlappedAtomicFieldComponents() {

		ArrayList<FevAtomicFieldPanelComponent> overlappingAtomicFieldPanelComponents = getParentAtomicFieldPanel()
				.getOverlappingAtomicFieldPanelComponents(this);

		for (FevAtomicFieldPanelComponent panelComponent2 : overlappingAtomicFieldPanelComponents) {

			if (!overlappedAtomicFieldPanelComponents.contains(panelComponent2)) {
				overlappedAtomicFieldPanelComponents.add(panelComponent2);
			}
		}
	}

	public boolean isBeingDragged() {
		return beingDragged;
	}

	/**
	 * Answers false when the atomic field has no panel, so painting still works while no panel is
	 * attached.
	 */
	private boolean isAnyComponentBeingDraggedOrPanelBeingResized() {
		FevAtomicFieldPanel atomicFieldPanel = getAtomicField().getAtomicFieldPanel();
		if (atomicFieldPanel == null) {
			return false;
		}
		return atomicFieldPanel.isAnyComponentBeingDraggedOrPanelBeingResized();
	}

	/**
	 * Converts the saved position and the raw pixel position to their closest grid cells and
	 * shifts the pixel cell by the parent's outline position divided by 5. Only when that cell
	 * differs from the saved one does the widget end at the snapped pixel point, and its ancillary
	 * position is saved relative to the parent's outline rectangle.
	 */
	protected void updatePositionFromPixelPosition(FevPoint pixelPosition) {
		FevAtomicFieldPanel afp = getParentAtomicFieldPanel();
		FevPoint originalAncillaryPositionInCells = FevPanel.getClosestGridPointInCells(getAncillaryPosition());
		FevPoint pixelPositionInCells = FevPanel.getClosestGridPointInCells(pixelPosition);
		FevPoint outlinePosition = afp.getOutlinePosition();
		int outlinePositionXInCells = outlinePosition.getX() / 5;
		int outlinePositionYInCells = outlinePosition.getY() / 5;
		FevPoint updatedAncillaryPositionInCells = pixelPositionInCells.translate(-outlinePositionXInCells,
				-outlinePositionYInCells);

		if (!originalAncillaryPositionInCells.equals(updatedAncillaryPositionInCells)) {
			setPosition(FevPanel.getPixelPointFromCellPoint(updatedAncillaryPositionInCells));

			FevPoint snappedPosition = FevPanel.getPixelPointFromCellPoint(pixelPositionInCells);
			setPosition(snappedPosition);
			FevRectangle outlineRectangle = getParentAtomicFieldPanel().getOutlineRectangle();
			setAncillaryPosition(snappedPosition.translate(-outlineRectangle.getX(), -outlineRectangle.getY()));
		}
	}

	/**
	 * The finally block clears the drag flag and overlap list and restores the cursor even if the
	 * superclass stopDrag throws.
	 */
	public void stopDrag() {
		try {
			super.stopDrag();
			if (!isExpanded()) {
				updatePositionFromPixelPosition(unsnappedDragPosition);
			}
		} finally {
			beingDragged = false;
			getAtomicField().getAtomicFieldPanel().repaintAllComponents();
			overlappedAtomicFieldPanelComponents = null;
			FevLocalFrame.setNormalCursor();
		}
	}

	protected boolean overlaps() {
		FevAtomicFieldPanel afp = getParentAtomicFieldPanel();
		return afp.overlaps(this);
	}

	/**
	 * The body is painted first so the highlight frame is drawn on top of it.
	 */
	protected void paintFevPanel(FevG2D g2D) {

		paintFieldPanelComponent(g2D);

		paintHighlightFrame(g2D);
	}

	/**
	 * During any drag or resize the frame always shows, colored by overlap; when expanded, only
	 * overlapping widgets get a frame; otherwise the component data's outline stroke is drawn if
	 * it is visible.
	 */
	protected void paintHighlightFrame(FevG2D g2D) {

		FevColor c = null;

		if (beingDragged || isAnyComponentBeingDraggedOrPanelBeingResized()) {
			// we always show the frame around this widget if it is being dragged for
			// visual feedback
			if (overlaps()) {
				c = FevColor.getFieldPanelOverlappedColor();
			} else {
				c = FevColor.getFieldPanelNotOverlappedColor();
			}
			paintOutline(g2D, c);
			return;
		}

		if (isExpanded() || getParentAtomicFieldPanel().isExpanded()) {
			if (!overlaps()) {
				// we want to try and avoid overlaps so we will only show widgets that
				// overlap when we are expanded
				return;
			}
			c = FevColor.getFieldPanelOverlappedColor();
			paintOutline(g2D, c);

		} else {
			// if any widget has created an outline stroke, we use it to delineate them.
			FevStroke s = getComponentData().getOutlineStroke();

			if (s != null && s.isVisible()) {
				FevRectangle r = getBoundingRectangle().getInnerRectangle(1/* inset */);
				g2D.draw(s, r);
			}

		}
	}

	private void paintOutline(FevG2D g2D, FevColor color) {
		FevRectangle r = getBoundingRectangle().getInnerRectangle(1/* inset */);
		g2D.draw(new FevStroke(1f, color), r);
	}

	private void paintFieldPanelComponent(FevG2D g2D) {

		if (isExpanded()) {
			paintExpandedFieldPanelComponent(g2D);
		} else {
			paintNonExpandedFieldPanelComponent(g2D);
		}
	}

	/**
	 * The rounded rectangle starts 5 pixels down and is 7 pixels shorter than the widget, with
	 * 10-pixel corners; states with no case here are logged as fatal.
	 */
	protected void paintNonExpandedFieldPanelComponent(FevG2D g2D) {
		RoundRectangle2D roundedRectangle = new RoundRectangle2D.Float(0, 5, getWidth(),
				getHeight() - 7, 10, 10);

		switch (getFevClerk().getCurrentMachineState()) {

		case FevClerk.STATE_DISPLAY:
			g2D.fill(getComponentData().getBackgroundFill().getPaint(getSize()), roundedRectangle);
			break;

		case FevClerk.STATE_EDIT:
		case FevClerk.STATE_EXPANDED_SUB_PANEL:
			// if expanded we are painted by paintExpandedFieldPanelComponent()
			break;

		case FevClerk.STATE_EXPANDED_PARENT:
			FevRectangle innerRectangle = getBoundingRectangle().getInnerRectangle();
			FevStroke stroke = new FevStroke(true/* dashed */);
			g2D.draw(stroke, innerRectangle);
			break;

		case FevClerk.STATE_DATA_ENTRY:
			g2D.fill(getComponentData().getDataEntryFocusBackgroundFill().getPaint(getSize()), roundedRectangle);
			break;

		case FevClerk.STATE_DATA_ENTRY_NO_FOCUS:
			g2D.fill(getComponentData().getDataEntryNoFocusBackgroundFill().getPaint(getSize()), roundedRectangle);
			break;

		default:
			Log.fatal("Unexpected state for non expanded atomic field panel component(%s) %s", getClassName(),
					FevClerk.stateDesc(getFevClerk().getCurrentMachineState()));
		}

	}

	/**
	 * Draws the two-pixel outline at the placed widget size, then the grid across the whole panel.
	 */
	private void paintExpandedFieldPanelComponent(FevG2D g2D) {

		// this can be null while we are becoming expanded
		if (outlinePosition != null) {
			FevRectangle outlineRectangle = new FevRectangle(outlinePosition, getAncillarySize());
			g2D.draw(new FevStroke(2.0f), outlineRectangle);
		}

		drawGrid(g2D);
	}

	/**
	 * Grid cells are 40 by 40 pixels, four characters wide and two high. On a 560 by 500 panel,
	 * 500/40=12 horizontal lines are drawn at 0 to 440, and 560/40=14 vertical lines at 0 to 520.
	 */
	protected void drawGrid(FevG2D g2D) {
		FevDimension p = getSize();
		int characterHeight = 20;
		int characterWidth = 10;
		int gridWidth = 4 * characterWidth;
		int gridHeight = 2 * characterHeight;
		int numberRows = p.getHeight() / gridHeight;
		int numberColumns = p.getWidth() / gridWidth;
		FevStroke s = new FevStroke(1.0f, FevColor.getArtBoardGridColor());

		for (int r = 0; r < numberRows; r++) {
			g2D.drawLine(s, 0, r * gridHeight, p.getWidth(), r * gridHeight);
		}

		for (int c = 0; c < numberColumns; c++) {
			g2D.drawLine(s, c * gridWidth, 0, c * gridWidth, p.getHeight());
		}
	}

	// all field panel components can change size dynamically
	public boolean isSizedDynamically() {
		return true;
	}

	/**
	 * For example, with an original size of 200x60 and a layout that converts to 300x40 pixels,
	 * the edit size becomes 300x60.
	 */
	public void setSizeFromLayoutSize(FevDimension layoutSizeInCharacters) {

		// there are two sizes involved here. The layout size may be larger than
		// the field panel's size, and the panel must also keep at least its
		// original size. So we keep the larger of the two.
		FevDimension newSize = FevFont.convertDimensionInNominalCharactersToPixels(layoutSizeInCharacters);

		if (originalSize == null) {
			originalSize = getSize();
		}

		int width = Math.max(originalSize.getWidth(), newSize.getWidth());
		int height = Math.max(originalSize.getHeight(), newSize.getHeight());

		setEditSize(new FevDimension(width, height));

	}

	/**
	 * Placeholder layout shown when a subclass does not override getLayoutScript.
	 */
	private static String LAYOUT_SCRIPT = "^layout:DEFAULT^^view:init^" + "\n\n\n\n"
			+ "NO LAYOUT DEFINED FOR THIS ATOMIC FIELD PANEL COMPONENT \n\n\n(brought to you by FevAtomicFieldPanelComponent)\n\n\n"
			+ "^/view^^/layout^";

	public FevString getLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}

	/**
	 * Proxy names are matched without regard to case; the currency count is the number of trading
	 * currencies plus one, and any other proxy goes to the superclass.
	 */
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxy) {
		if (proxy.equalsIgnoreCase("~fieldlabel~")) {
			return getFieldDisplayLabel();
		} else if (proxy.equalsIgnoreCase("~number of currencies~")) {
			int count = FevCommonMain.returnCurrencyExchangeDB().getNumberTradingCurrencies() + 1;
			return new FevString(count);
		}

		return super.getProxyFromLayoutableObject(parseContext, proxy);
	}

	/**
	 * Declares the message layout whose name must equal getMessageLayoutID, and the keys used by
	 * handleExpandedInputEvent.
	 */
	private static final String MESSAGE_SCRIPT = "^layout:AtomicFieldPanelComponentMessages^^view:messages^^message:AFPC-input not handled:Input not handled.^"
			+ "^message:NoFormsToSelectFrom:There are no forms to reference.^^/view^^/layout^";

	public static FevString getStaticMessageScript() {
		return new FevString(MESSAGE_SCRIPT);
	}

	/**
	 * Must match the layout name declared in MESSAGE_SCRIPT, or message lookups by this id will
	 * not find its entries.
	 */
	public static String getMessageLayoutID() {
		return "AtomicFieldPanelComponentMessages";
	}
}
