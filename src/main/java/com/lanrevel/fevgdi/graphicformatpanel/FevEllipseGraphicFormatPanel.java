package com.lanrevel.fevgdi.graphicformatpanel;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.resizehandle.FevGraphicResizeHandle;
import com.lanrevel.pagegraphics.FevPageEllipseGraphicFormat;
import com.lanrevel.pagegraphics.FevPageGraphicsFormat;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevEllipseGraphicFormatPanel extends FevGraphicFormatPanel {
	/**
	 * These hide the superclass MINIMUM_WIDTH and MINIMUM_HEIGHT (1000 and 600). Unqualified uses
	 * inside this class see 10.
	 */
	public static final int MINIMUM_WIDTH = 10;
	public static final int MINIMUM_HEIGHT = 10;

	private FevGraphicResizeHandle resizeHandleNW;
	private FevGraphicResizeHandle resizeHandleNE;
	private FevGraphicResizeHandle resizeHandleSW;
	private FevGraphicResizeHandle resizeHandleSE;

	private static final String LAYOUT_SCRIPT = "^layout:EllipseGraphicFormatPanel" + "^^view:init^" + "\n\n\n"
			+ "^group:marginGroup:indent;3:backgroundColor;transparent^" + "\n\n"
			+ "PAGE ELLIPSE GRAPHIC FORMAT PANEL" + "\n\n"
			+ "^subordinateLayout:ellipseGraphicFormat^" + "^/group^" + "^/view^" + "^/layout^";

	private static final String MESSAGE_SCRIPT = "^layout:EllipseGraphicFormatPanelMessages" + "^^view:messages"
			+ "^^message:testMessage:TEST" + "^^/view" + "^^/layout^";

	/**
	 *
	 * @param parent
	 *            FevMasterFormPanel
	 * @param pageGraphicFormat
	 *            FevPageEllipseGraphicFormat
	 */
	public FevEllipseGraphicFormatPanel(FevMasterFormPanel parent, FevPageEllipseGraphicFormat pageGraphicFormat) {
		super(parent, pageGraphicFormat);

		setSize(getPanelSizeFromFormat());
		setOpaque(false);

		// Get the position of the Edit Rectangle
		FevPoint editRectanglePosition = getMasterFormPanel().getEditRectangle().getPosition();

		// Get rectangle for the ellipse in the panel's coordinates
		FevRectangle rectangle = getEllipseGraphicFormat().getPositionedRectangle();

		// Translate into master form's coordinates
		rectangle = rectangle.translate(editRectanglePosition);

		// Create resize handles (ids: 0 top left, 1 top right, 2 bottom right, 3 bottom left)
		resizeHandleNW = new FevGraphicResizeHandle(parent, this, 1);
		// Handle ids do not follow the field names. resizeHandleNE has id 0 and sits at the top
		// left, and resizeHandleNW has id 1 and sits at the top right. Id 2 is bottom right and id
		// 3 is bottom left. The switch in updateSizeAndPositionFromResizeHandle keys on the ids
		// only.
		resizeHandleNE = new FevGraphicResizeHandle(parent, this, 0);
		resizeHandleSW = new FevGraphicResizeHandle(parent, this, 3);
		resizeHandleSE = new FevGraphicResizeHandle(parent, this, 2);

		// Position handles
		resizeHandleNE.setPosition(rectangle.getTopLeft());
		resizeHandleNW.setPosition(rectangle.getTopRight());
		resizeHandleSW.setPosition(rectangle.getBottomLeft());
		resizeHandleSE.setPosition(rectangle.getBottomRight());

		// Make the resize handles visible
		resizeHandleNE.setVisible(true);
		resizeHandleNW.setVisible(true);
		resizeHandleSW.setVisible(true);
		resizeHandleSE.setVisible(true);

		// Add the resize handles as sub-panels to the master form so they can
		// be delegated input events
		parent.addManagedClerkedSubPanel(resizeHandleNE);
		parent.addManagedClerkedSubPanel(resizeHandleNW);
		parent.addManagedClerkedSubPanel(resizeHandleSW);
		parent.addManagedClerkedSubPanel(resizeHandleSE);

		// The clerk exists here because the superclass constructor installs it.
		getFevClerk().setMachineStateExplicitly(FevClerk.STATE_EDIT);
	}

	/**
	 *
	 * @return FevPageEllipseGraphicFormat
	 */
	public FevPageEllipseGraphicFormat getEllipseGraphicFormat() {
		FevPageGraphicsFormat pageGraphicsFormat = getGraphicFormat();
		if (!(pageGraphicsFormat instanceof FevPageEllipseGraphicFormat)) {
			// The format given to the constructor is expected to be an ellipse format. Any other
			// kind is logged as fatal.
			Log.fatal("Expecting FevPageEllipseGraphicFormat. Found: %s", pageGraphicsFormat.getClassName());
		}
		return (FevPageEllipseGraphicFormat) pageGraphicsFormat;
	}

	/**
	 * Override setPosition to update the size handles as well. Position is in
	 * the form panel's coordinates.
	 *
	 * @param position
	 *            FevPoint
	 */
	@Override
	public void setPosition(FevPoint position) {
		// Update the resize handles
		FevPageEllipseGraphicFormat ellipseGraphicFormat = getEllipseGraphicFormat();
		// Handles are placed from the format's stored width and height, so the format must already
		// hold the new size. For example, position (40,30) with a 100x60 rectangle puts the
		// handles at (40,30), (140,30), (40,90) and (140,90).
		FevRectangle rectangle = ellipseGraphicFormat.getRectangle();

		// Update the resize handles so they surround the ellipse
		resizeHandleNE.setPosition(position);
		resizeHandleNW.setPosition(position.translate(rectangle.getWidth(), 0));
		resizeHandleSW.setPosition(position.translate(0, rectangle.getHeight()));
		resizeHandleSE.setPosition(position.translate(rectangle.getWidth(), rectangle.getHeight()));

		// Set the position of the ellipse panel itself
		super.setPosition(position);
	}

	/**
	 * Make the resize handles visible
	 */
	@Override
	public void gettingFocus() {
		showResizeHandles();
		super.gettingFocus();
	}

	/**
	 * Make resize handles invisble
	 */
	@Override
	public void losingFocus() {
		// Make invisible so they will repaint correctly
		hideResizeHandles();

		// Repaint to make sure the ellipse repaints correctly
		getMasterFormPanel().repaint();

		// Do inherited
		super.losingFocus();
	}

	private void hideResizeHandles() {
		resizeHandleNE.setVisible(false);
		resizeHandleNW.setVisible(false);
		resizeHandleSW.setVisible(false);
		resizeHandleSE.setVisible(false);
	}

	private void showResizeHandles() {
		resizeHandleNE.setVisible(true);
		resizeHandleNW.setVisible(true);
		resizeHandleSW.setVisible(true);
		resizeHandleSE.setVisible(true);

		// Handles go on layer 3999, one below GRAPHIC_FORMAT_PANEL_FOCUS_LAYER (4000), where
		// super.gettingFocus then puts this panel.
		getFevGDIParent().setLayer(resizeHandleNE, 3999);
		getFevGDIParent().setLayer(resizeHandleNW, 3999);
		getFevGDIParent().setLayer(resizeHandleSW, 3999);
		getFevGDIParent().setLayer(resizeHandleSE, 3999);
	}

	/**
	 * Dispose of the resize handles. Called whenever this graphic format panel
	 * is being disposed.
	 */
	@Override
	public void disposeResizeHandles() {
		// Disposes the four handles created in the constructor.
		resizeHandleNE.dispose();
		resizeHandleNW.dispose();
		resizeHandleSW.dispose();
		resizeHandleSE.dispose();
	}

	/**
	 * Method that is called by a resize handle to signify that the size of the
	 * graphic should be increased or decreased.
	 *
	 * <p>
	 * New dimenions are checked to see if they are 1.) large enough, and 2.)
	 * they keep the graphic inside the document's edit area. If so, the size
	 * and position of the graphic are updated.
	 *
	 * @param resizeHandle
	 *            GraphicResizeHandle the handle being dragged
	 * @param dx
	 *            int change in the x direction
	 * @param dy
	 *            int change in the y direction
	 */
	@Override
	public void updateSizeAndPositionFromResizeHandle(FevGraphicResizeHandle resizeHandle, int dx, int dy) {
		// Get the rectangle for the ellipse in the panel's coordinates
		FevPoint editRectanglePostion = getMasterFormPanel().getEditRectangle().getPosition();
		FevRectangle rectangle = getEllipseGraphicFormat().getPositionedRectangle();

		// Translate into master form's coordinates
		rectangle = rectangle.translate(editRectanglePostion);

		// Once updatedRectangle passes the check, only its size goes into the format, with the
		// origin at 0,0. It must be stored before setPosition, because setPosition reads the
		// format rectangle to place the handles. The display position is then stored relative to
		// the edit rectangle: a top left of (150,80) with the edit rectangle at (50,20) stores
		// (100,60).
		FevRectangle updatedRectangle = null;

		// Determine which handle has been changed
		int resizeHandleID = resizeHandle.getResizeHandleID();

		// New position of the dragged handle
		FevPoint updatedResizeHandlePosition = resizeHandle.getPosition().translate(dx, dy);

		// Compensate for the handle's size
		FevPoint pixelPosition = updatedResizeHandlePosition.translate(10, 10);

		// pixelPosition is the handle position moved by (dx,dy) and then by (10,10). A handle at
		// (100,50) dragged by (5,-3) gives (115,57), which becomes the dragged corner.
		switch (resizeHandleID) {
		// Dragging this handle updates the top and left coordinates.
		// Bottom and right coordinates are kept the same
		case 0:
			updatedRectangle = new FevRectangle(pixelPosition, rectangle.getBottomRight());
			break;

			// Dragging of this handle updates the top and right coordinates.
			// Left and bottom coordinates are kept the same
		case 1:
			FevPoint topRight = pixelPosition;
			FevPoint bottomLeft = rectangle.getBottomLeft();
			// The dragged point gives the new top and right edges, and the old left and bottom
			// stay. With (20,30)-(120,90) and a dragged point of (150,10), the result is
			// (20,10)-(150,90), which is 130 by 80.
			updatedRectangle = new FevRectangle(new FevPoint(bottomLeft.getX(), topRight.getY()), new FevPoint(topRight
					.getX(), bottomLeft.getY()));
			break;

			// Dragging this handle updates the bottom and right coordinates
			// Top and left coordinates remain the same
		case 2:
			updatedRectangle = new FevRectangle(rectangle.getTopLeft(), pixelPosition);
			break;

			// Dragging this handle updates the bottom and left coordinates
			// Top and right coordinates remain the same
		case 3:
			topRight = rectangle.getTopRight();
			bottomLeft = pixelPosition;
			// This mirrors case 1: the dragged point gives the left and bottom edges, and the old
			// top right keeps the top and right edges.
			updatedRectangle = new FevRectangle(new FevPoint(bottomLeft.getX(), topRight.getY()), new FevPoint(topRight
					.getX(), bottomLeft.getY()));
			break;

		default:
			Log.fatal("Unexpected and unknown graphic resize handle id: %d", resizeHandleID);
		}

		// Make sure rectangle is large enough and still inside the edit region
		if (!isUpdatedRectangleAcceptable(updatedRectangle)) {
			// A rejected drag returns before anything is stored, so the format, the panel and the
			// handles keep their previous geometry.
			return;
		}

		// Store the new size with the origin at 0,0
		getEllipseGraphicFormat().setRectangle(
				new FevRectangle(new FevPoint(0, 0), updatedRectangle.getDimension()));

		// Update the position of the panel itself in the form's coordinates
		setPosition(updatedRectangle.getTopLeft());

		// Update graphic format
		getEllipseGraphicFormat().setDisplayPosition(
				updatedRectangle.getTopLeft().translate(-editRectanglePostion.getX(), -editRectanglePostion.getY()));
	}

	/**
	 * TRUE if the updated rectangle's size is >= MINIMUM values and the
	 * rectangle does not extend outside the document's edit rectangle.
	 *
	 * @param updatedRectangle
	 *            FevRectangle in the master form's coordinates
	 * @return boolean
	 */
	private boolean isUpdatedRectangleAcceptable(FevRectangle updatedRectangle) {
		// Make sure rectangle is large enough
		FevDimension updatedSize = updatedRectangle.getDimension();
		// A width or height of exactly 10 is accepted. Anything smaller is rejected.
		if (updatedSize.getWidth() < MINIMUM_WIDTH || updatedSize.getHeight() < MINIMUM_HEIGHT) {
			return false;
		}

		// Make sure the updated rrectangle is totally contained in the form's
		// edit rectangle
		FevRectangle editRectangle = getMasterFormPanel().getEditRectangle();
		// Resizing requires the rectangle to pass isSubset against the edit rectangle. Dragging
		// only requires overlap (isPanelPositionValid).
		if (!editRectangle.isSubset(updatedRectangle)) {
			return false;
		}

		return true;
	}

	@Override
	public void setTotallyControllingOfSubPanelVisibility(boolean totallyControllingOfSubPanelVisibility) {
		super.setTotallyControllingOfSubPanelVisibility(totallyControllingOfSubPanelVisibility);
	}

	@Override
	public void adjustSize(int changeWidth, int changeHeight) {
	}

	/**
	 * Draw an ellipse on screen
	 */
	@Override
	public void paintGraphicFormatPanel(FevG2D g2D) {
		// Do not paint anything if we are in full screen mode.
		if (isExpanded()) {
			// Nothing is drawn while expanded.
			return;
		}

		// Paint the ellipse onto g2D
		FevPageEllipseGraphicFormat ellipseGraphicFormat = getEllipseGraphicFormat();
		ellipseGraphicFormat.paint(g2D);
	}

	////////////////////////////////////////////////////////////////////////////

	public static FevString getStaticLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}

	/**
	 * @return FevString
	 */
	@Override
	public FevString getLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}

	@Override
	public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID) {
		// This id must match the subordinateLayout name in LAYOUT_SCRIPT.
		checkID(subordinateID, "ellipseGraphicFormat");
		getEllipseGraphicFormat().addStateToLayout(layout);
		return FevEditingMessages.NO_MESSAGE;
	}

	public static FevString getStaticMessageScript() {
		return new FevString(MESSAGE_SCRIPT);
	}

	public static String getMessageLayoutID() {
		// This must match the layout name at the start of MESSAGE_SCRIPT.
		return "EllipseGraphicFormatPanelMessages";
	}

}
