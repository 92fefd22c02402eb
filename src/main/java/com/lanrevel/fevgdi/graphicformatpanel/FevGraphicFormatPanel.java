package com.lanrevel.fevgdi.graphicformatpanel;

import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.pagegraphicformatpanel.FevPageGraphicFormatPanelClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.listpanel.FevListPanel;
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.fevgdi.formpanel.FevMasterMainFormPanel;
import com.lanrevel.fevgdi.formpanel.FevMasterSubFormPanel;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.resizehandle.FevGraphicResizeHandle;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.pagegraphics.FevPageGraphicsFormat;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

/**
 * FevGraphicFormatPanel is a subpanel of FevMasterFormPanel that is used for
 * editing and displaying a graphic fromat, such as a rectangle or an ellipse.
 * The corresponding FevPageGraphicsFormat instance is a child of
 * FevPageGraphics.
 *
 * A reference to this panel is kept in FevPageGraphicsFormat and is removed
 * when this panel is disposed.
 */
public abstract class FevGraphicFormatPanel extends FevLayoutClerkedPanel {

	/**
	 * All graphic format panels are put on this layer when displayed.
	 */
	public static final int GRAPHIC_FORMAT_PANEL_DISPLAY_LAYER = 0;

	/**
	 * All graphic format panels are put on this layer when in focus.
	 */
	public static final int GRAPHIC_FORMAT_PANEL_FOCUS_LAYER = 4000;

	/**
	 * Minimum width for the panel when resizing as a result of a full screen
	 * graphic edit.
	 */
	public static final int MINIMUM_WIDTH = 1000;

	/**
	 * Minimum height for the panel when resizing as a result of a full screen
	 * graphic edit.
	 */
	public static final int MINIMUM_HEIGHT = 600;

	/**
	 * TRUE if this graphic format panel is currently being dragged to a new
	 * location.
	 */
	private boolean beingDragged = false;

	/**
	 * Corresponding format
	 */
	private FevPageGraphicsFormat graphicFormat;

	/**
	 * Raw position to which the panel has been dragged, before it is checked
	 * against the edit rectangle.
	 */
	private FevPoint unsnappedDragPosition;

	/**
	 * Graphics are at -90
	 */
	private static final int GRAPHICS_LAYER = -90;

	public FevGraphicFormatPanel(FevMasterFormPanel parent, FevPageGraphicsFormat graphicFormat) {
		super(parent);

		this.graphicFormat = graphicFormat;

		// The clerk is installed before any subclass constructor body runs, so subclasses can call
		// getFevClerk.
		setFevClerk(new FevPageGraphicFormatPanelClerk(this));

		// Start on the display layer
		moveToDisplayLayer();

		setOpaque(false);
	}

	///////////////////////// Display Layers ///////////////////////////////////

	/**
	 * Puts this panel on its display layer.
	 */
	public void moveToDisplayLayer() {
		setLayer(GRAPHIC_FORMAT_PANEL_DISPLAY_LAYER);
	}

	public int getDisplayLayer() {
		return GRAPHIC_FORMAT_PANEL_DISPLAY_LAYER;
	}

	////////////////////////// Accessors ///////////////////////////////////////

	public FevPageGraphicsFormat getGraphicFormat() {
		return graphicFormat;
	}

	/**
	 * Convenience method that get the group name from the FevPageGraphicsFormat
	 *
	 * @return FevString group name of this panel.
	 */
	public FevString getGroupName() {
		return graphicFormat.getGroupName();
	}

	public FevMasterFormPanel getMasterFormPanel() {
		return (FevMasterFormPanel) getFevGDIParent();
	}

	@Override
	public FevParseContext getParseContext() {
		FevMasterForm masterForm = getMasterFormPanel().getMasterForm();
		FevMasterMainFormPanel mainMasterFormPanel;
		// For master form kind 3, the parse context comes from the main master form panel that
		// owns the list panel holding this form's sub form panel. For every other kind, it comes
		// from the form's own main master form panel.
		if (masterForm.getMasterFormKind() == FevMasterForm.MASTER_FORM_KIND_SUB_FORM) {
			// Get the parse context of the main master form panel that holds
			// the list this sub form sits in.

			// Get master sub form panel
			FevMasterFormPanel parentPanel = masterForm.getMasterFormPanel();
			if (!(parentPanel instanceof FevMasterSubFormPanel)) {
				// Kind 3 is expected to have a FevMasterSubFormPanel. Anything else is logged as
				// fatal.
				Log.fatal("Expecting FevMasterSubFormPanel. Found: %s", parentPanel.getClass());
			}
			FevMasterSubFormPanel parentSubFormPanel = (FevMasterSubFormPanel) parentPanel;

			// Get list panel and its main master form panel
			FevListPanel listPanel = parentSubFormPanel.getParentListPanel();
			mainMasterFormPanel = listPanel.getParentMasterFormPanel();
		} else {
			mainMasterFormPanel = masterForm.getMasterMainFormPanel();
		}
		return mainMasterFormPanel.getParseContext();
	}

	/**
	 * Get the layer at which the graphics are drawn for this panel's graphic
	 * format on the document's graphic
	 *
	 * @return int
	 */
	public int getLayerInGraphics() {
		return getMasterFormPanel().getPageGraphics().getLayer(graphicFormat);
	}

	//////////////////////// State ///////////////////////////////

	/**
	 * When a graphic format panel enters the display state, it is made the
	 * correct size.
	 */
	public void enterDisplayState(int previousState) {
		setSize(getPanelSizeFromFormat());
	}

	/**
	 * When a graphic is expanded to full screen, it is brought to the front and
	 * made opaque.
	 */
	public void enterExpandedState(int previousState) {

		// Expand to full screen of master form or minimum expanded
		// dimensions, whichever is larger.
		FevDimension size = getMasterFormPanel().getArtBoardSize();
		// The art board size is raised to at least 1000 by 600. For example, 800 by 700 becomes
		// 1000 by 700.
		size = new FevDimension(Math.max(size.getWidth(), MINIMUM_WIDTH), Math.max(size.getHeight(), MINIMUM_HEIGHT));
		setSize(size);
		// The expanded panel starts at the form's origin.
		setPosition(0, 0);
		doLayout();

		setOpaque(true);

		// This panel goes all the way to the top and covers existing widget panels
		setBackgroundColor(FevColor.Color_Fev_White);

		// Hide FevFormFieldWidget elements and watermark while expanded
		FevMasterFormPanel masterFormPanel = getMasterFormPanel();
		masterFormPanel.setFieldWidgetVisibility(false);

		// Must also turn off visibility of any FevFieldEditPanels which are separate components in z ordering
		masterFormPanel.changeVisibilityOfAllFieldPanels(false);

		if (masterFormPanel instanceof FevMasterMainFormPanel) {
			FevMasterMainFormPanel masterMainFormPanel = (FevMasterMainFormPanel) masterFormPanel;
			masterMainFormPanel.setWatermarkVisibility(false);
		}

		// No graphic format panel keeps the focus while expanded
		getMasterFormPanel().setCurrentPageGraphicFormatPanelWithFocus(null);

		// Make sure the clerk with the focus for the master form is this graphic panel's clerk.
		getMasterFormPanel().getFevClerk().setActiveSubClerk(getFevClerk());
	}

	/**
	 * Moving a graphic to edit state sets its size to same size as the format.
	 * This is back to its pre-expanded state size. Also makes it transparent.
	 */
	public void enterEditState(int previousState) {

		setSize(getPanelSizeFromFormat());

		// Make transparent
		setBackgroundColor(null);
		setOpaque(false);

		// Set position to the position the graphic format in the form
		FevMasterFormPanel masterFormPanel = getMasterFormPanel();
		// This is the inverse of updatePositionFromPixelPosition: display (100,60) plus edit
		// rectangle position (50,20) gives (150,80).
		setPosition(getDisplayPosition().translate(masterFormPanel.getEditRectangle().getPosition()));

		// Make visible the FevFormFieldWidget elements and watermark in edit state
		masterFormPanel.setFieldWidgetVisibility(true);

		// Must also turn on visibility of any FevFieldEditPanels which are separate components in z ordering
		masterFormPanel.changeVisibilityOfAllFieldPanels(true);

		if (masterFormPanel instanceof FevMasterMainFormPanel) {
			FevMasterMainFormPanel masterMainFormPanel = (FevMasterMainFormPanel) masterFormPanel;
			masterMainFormPanel.setWatermarkVisibility(true);
		}

		// Clear the layout used while expanded
		FevDirectLayout layout = getLayout();
		// A null layout is skipped.
		if (layout != null) {
			layout.clear();
		}

		// If panel is a subpanel of the formpanel then put it on its edit layer above the underlying graphic
		int graphicLayer = getLayerInGraphics();
		if (getMasterFormPanel().isSubPanel(this)) {
			// The edit layer is 200 above the format's layer in the page graphics, so layer 5
			// gives 205. putThisPanelOnItsEditLayer uses the same formula. The layer changes only
			// when this panel is a sub panel of the master form.
			getMasterFormPanel().setLayer(this, 200 + graphicLayer);
		}
	}

	public boolean isExpanded() {
		// handleMouseClick sets state 26. getSize, translatePosition, stopDrag and the ellipse
		// painting all branch on it.
		return (getState() == FevClerk.STATE_EXPANDED);
	}

	/**
	 * Moves this graphic format panel to expanded state.
	 *
	 * @return int
	 */
	public int handleMouseClick() {
		getFevClerk().setMachineStateExplicitly(FevClerk.STATE_EXPANDED);

		return 24;
	}

	///////////////////////////////////////////////////////////////////////////

	@Override
	public void setVisible(boolean flag) {
		super.setVisible(flag);
	}

	public void gettingFocus() {
		(getFevGDIParent()).setLayer(this, GRAPHIC_FORMAT_PANEL_FOCUS_LAYER);
	}

	public void losingFocus() {
		putThisPanelOnItsEditLayer();
	}

	public void putThisPanelOnItsEditLayer() {
		// Put the panel back on the layer above the graphic it sits over
		(getFevGDIParent()).setLayer(this, 200 + getLayerInGraphics());
	}

	public boolean hasFocus() {
		FevGraphicFormatPanel graphicFormatPanelWithFocus = getMasterFormPanel().getCurrentPageGraphicFormatPanelWithFocus();
		// Returns false while no panel holds focus, as after enterExpandedState sets the focused
		// panel to null.
		return (graphicFormatPanelWithFocus != null && graphicFormatPanelWithFocus.equals(this));
	}

	public void reset() {
		getGraphicFormat().reset();
	}

	/**
	 * Dispose of the graphic format panel's resize handles
	 */
	public abstract void disposeResizeHandles();

	/**
	 * Tell the graphic format it no longer has a panel.
	 */
	@Override
	public void beingDisposed() {
		// This keeps the format from holding a reference to a disposed panel.
		getGraphicFormat().removeGraphicFormatPanel();
	}

	////////////// Sizing Methods //////////////

	/**
	 * When expanded, returns the panel's own size; otherwise returns the size
	 * taken from the graphic format.
	 */
	@Override
	public FevDimension getSize() {
		// Outside the expanded state, the size always comes from the format, so setSize does not
		// change what getSize returns. updatePositionFromPixelPosition checks a rectangle of this
		// size.
		if (isExpanded()) {
			return super.getSize();
		} else {
			return getPanelSizeFromFormat();
		}
	}

	@Override
	public void setSize(FevDimension size) {
		super.setSize(size);
	}

	/**
	 * Get the size of the panel from the format.
	 *
	 * @return FevDimension
	 */
	public FevDimension getPanelSizeFromFormat() {
		return graphicFormat.getPanelSizeFromFormat();
	}

	public FevPoint getDisplayPosition() {
		return graphicFormat.getDisplayPosition();
	}

	public void setDisplayPosition(FevPoint displayPosition) {
		graphicFormat.setDisplayPosition(displayPosition);
	}

	/**
	 * Adjust the size of the panel.
	 *
	 * @param changeXPixels
	 *            int change in the x direction
	 * @param changeYPixels
	 *            int change in the y direction
	 */
	public abstract void adjustSize(int changeXPixels, int changeYPixels);

	/**
	 * Set the non-snapped raw drag position
	 *
	 * @param unsnappedDragPosition
	 */
	public void setUnsnappedDragPosition(FevPoint unsnappedDragPosition) {
		this.unsnappedDragPosition = unsnappedDragPosition;
	}

	//////////// Drawing Methods ///////////

	/**
	 * Returns the position of this panel converted to character units.
	 */
	@Override
	public FevPoint getPositionInCharacters() {
		// The pixel position is converted with the master form's font.
		return getMasterFormPanel().getFont().convertPixelPointToCharacters(getPosition());
	}

	/**
	 * Paints the graphic format if its group is visible.
	 *
	 * @param g2D
	 *            FevG2D graphics canvas
	 */
	@Override
	public void paintFevPanel(FevG2D g2D) {
		// If the graphic format's group is hidden, then do nothing.
		// Otherwise, paint the graphics
		if (getMasterFormPanel().getBlockController().isVisible(getGraphicFormat().getGroupName())) {
			// A hidden group suppresses all painting of this panel, in every state.
			paintGraphicFormatPanel(g2D);
		}
	}

	/**
	 * Paint the graphic format of this panel. Implemented by each kind of
	 * graphic format panel.
	 *
	 * @param g2D
	 *            FevG2D graphics canvas
	 */
	protected abstract void paintGraphicFormatPanel(FevG2D g2D);

	////////// Dragging Methods //////////

	/**
	 * During drag of this graphic format panel, it is moved to the focus layer so
	 * it is on top of all other panels. The current position is remembered as
	 * the unsnapped drag position.
	 */
	@Override
	public void startDrag() {
		FevLocalFrame.setMoveCursor();
		unsnappedDragPosition = getPosition();
		// This is the same focus layer that gettingFocus uses, so the dragged panel draws above
		// the others. stopDrag returns it to its edit layer.
		fevGDIParentClerked.setLayer(this, GRAPHIC_FORMAT_PANEL_FOCUS_LAYER);
		beingDragged = true;
	}

	/**
	 * Provide new positioning capability for graphic panels since they are
	 * positioned on a separate scale from character/field panels.
	 *
	 * @param dx
	 *            int dragging position change in the x direction.
	 * @param dy
	 *            int dragging position change in the y direction.
	 */
	@Override
	public void translatePosition(int dx, int dy) {
		// If in full page display mode, use super method.
		if (isExpanded()) {
			super.translatePosition(dx, dy);
		} else {
			// Move the unsnapped drag position and reposition the panel from it
			FevPoint translatedGraphicFormatPanelPosition = unsnappedDragPosition.translate(dx, dy);
			// Movement accumulates on unsnappedDragPosition, not on the current position, so a
			// rejected step keeps the pointer offset. Starting at (100,100), a rejected step of
			// (-200,0) is still remembered as (-100,100), and a following (250,0) places the panel
			// at (150,100).
			unsnappedDragPosition = translatedGraphicFormatPanelPosition;
			updatePositionFromPixelPosition(unsnappedDragPosition);
		}
	}

	/**
	 * This positions the graphic using the supplied pixel position.
	 *
	 * @param pixelPosition
	 *            FevPoint
	 */
	protected void updatePositionFromPixelPosition(FevPoint pixelPosition) {
		FevMasterFormPanel masterMainFormPanel = getMasterFormPanel();
		FevPoint editRectanglePosition = masterMainFormPanel.getMasterFormEditRectanglePosition();

		// Create a rectangle with this position and the fixed panel dimension
		FevRectangle graphicFormatPanelRectangle = new FevRectangle(pixelPosition, getSize());

		// Check that position is valid
		if (!isPanelPositionValid(graphicFormatPanelRectangle)) {
			// A position with no overlap is ignored, and the panel and format keep their last
			// accepted position. The stored display position is relative to the edit rectangle: a
			// panel at (150,80) with the edit rectangle at (50,20) stores (100,60), and
			// enterEditState adds the offset back.
			return;
		}

		// Update the position of the panel itself in the form's coordinates
		setPosition(pixelPosition);

		// Translate to corresponding position in document
		graphicFormat.setDisplayPosition(
				getPosition().translate(-editRectanglePosition.getX(), -editRectanglePosition.getY()));
	}

	/**
	 * Make sure graphic's position is valid by making sure at least some of it
	 * overlaps the artboard (editRectangle) of the form.
	 *
	 * @param graphicFormatPanelRectangle
	 *            FevRectangle
	 * @return boolean
	 */
	protected boolean isPanelPositionValid(FevRectangle graphicFormatPanelRectangle) {
		FevMasterFormPanel masterMainFormPanel = getMasterFormPanel();
		// Any overlap is enough, so a dragged panel may hang partly outside the edit rectangle.
		return masterMainFormPanel.getEditRectangle().intersects(graphicFormatPanelRectangle);
	}

	/**
	 * Adjust the size of the graphic based on the drag of a resize handle
	 *
	 * @param resizeHandle
	 *            GraphicResizeHandle thes is the handle that is being dragged
	 * @param dx
	 *            int change in the x dimension (may be positive or negative
	 * @param dy
	 *            int change in the y dimesion (may be positive or negative
	 */
	public abstract void updateSizeAndPositionFromResizeHandle(FevGraphicResizeHandle resizeHandle, int dx, int dy);

	/**
	 * When dragging stops, set the panel's position to its preferred dragging
	 * position
	 */
	@Override
	public void stopDrag() {
		// The finally block clears beingDragged, repaints and restores the cursor even if
		// super.stopDrag or the repositioning throws.
		try {
			super.stopDrag();

			// Might not be on focus layer at this point if mouse was clicked inside of a different graphic format panel during a drag.
			putThisPanelOnItsEditLayer();

			// For non-expanded state, panel's position may have been dropped anywhere.
			// Reposition it from the drag position if that position is valid.
			if (getFevClerk() != null && !isExpanded()) {
				// Repositioning is skipped when there is no clerk, or while expanded, where
				// super.translatePosition moved the panel directly.
				updatePositionFromPixelPosition(unsnappedDragPosition);
			}
		} finally {
			// Always restore the drag state, repaint and reset the cursor
			beingDragged = false;
			getMasterFormPanel().repaint();
			FevLocalFrame.setNormalCursor();
		}
	}

}
