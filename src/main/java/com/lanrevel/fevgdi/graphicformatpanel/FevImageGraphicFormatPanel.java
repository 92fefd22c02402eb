package com.lanrevel.fevgdi.graphicformatpanel;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.resizehandle.FevGraphicResizeHandle;
import com.lanrevel.pagegraphics.FevPageGraphicsFormat;
import com.lanrevel.pagegraphics.FevPageImageGraphicFormat;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

/**
 * A FevImageGraphicFormatPanel is a GraphicFormatPanel that contains a
 * FevPageImageGraphicFormat.
 */
public class FevImageGraphicFormatPanel extends FevGraphicFormatPanel
{
    /**
     * Minimum width of the image.
     */
    public static final int MINIMUM_WIDTH = 3;

    /**
     * Minimum height of the image.
     */
    public static final int MINIMUM_HEIGHT = 3;

    /**
     * Northwest corner resize handle.
     */
    private FevGraphicResizeHandle resizeHandleNW;

    /**
     * Northeast corner resize handle.
     */
    private FevGraphicResizeHandle resizeHandleNE;

    /**
     * Southeast corner resize handle.
     */
    private FevGraphicResizeHandle resizeHandleSE;

    /**
     * Southwest corner resize handle.
     */
    private FevGraphicResizeHandle resizeHandleSW;

    /**
     * The layout script for a FevImageGraphicFormat.
     */
    private static final String LAYOUT_SCRIPT = "^layout:ImageGraphicFormatPanel^" +
            "^view:init^\n\n" +
            "\n" +
            "^group:marginGroup:indent;3:backgroundColor;transparent^" +
            "^subordinateLayout:imageGraphicFormat^" +
            "^/group^" +
            "^/view^" +
            "^/layout^";

    /**
     * The message script for this panel.
     */
    private static final String MESSAGE_SCRIPT = "^layout:ImageGraphicFormatPanelMessages^" +
            "^view:messages^" +
            "^message:testMessage:TEST^" +
            "^/view^" +
            "^/layout^";

    /**
     * Create a new instance of this FevImageGraphicFormatPanel.
     * 
     * @param parent
     *            The parent master form panel.
     * @param pageImageGraphicFormat
     *            The page image graphic format for this format panel.
     */
    public FevImageGraphicFormatPanel(FevMasterFormPanel parent, FevPageImageGraphicFormat pageImageGraphicFormat)
    {
        super(parent, pageImageGraphicFormat);

        // The panel is sized from the format before any resize handle is created or placed.
        setSize(getPanelSizeFromFormat());
        setOpaque(false);

        FevPoint editRectanglePosition = getMasterFormPanel().getEditRectangle().getPosition();
        FevRectangle rectangle = getImageGraphicFormat().getPositionedRectangle();
        // Format rectangles are relative to the edit rectangle, so adding its position gives
        // master-panel coordinates. For example, a corner at (10,20) with the edit rectangle at
        // (100,50) lands at (110,70).
        rectangle = rectangle.translate(editRectanglePosition);

        // A handle's ID, not its field name, decides which corner it drags in
        // updateSizeAndPositionFromResizeHandle. ID 0 moves the top-left corner, 1 the top-right,
        // 2 the bottom-right and 3 the bottom-left.
        resizeHandleNW = new FevGraphicResizeHandle(parent, this, 1);
        resizeHandleNE = new FevGraphicResizeHandle(parent, this, 0);
        resizeHandleSE = new FevGraphicResizeHandle(parent, this, 3);
        resizeHandleSW = new FevGraphicResizeHandle(parent, this, 2);

        // Placement follows those IDs. ID 0 (resizeHandleNE) sits top left, ID 1 (resizeHandleNW)
        // top right, ID 3 (resizeHandleSE) bottom left and ID 2 (resizeHandleSW) bottom right.
        resizeHandleNE.setPosition(rectangle.getTopLeft());
        resizeHandleNW.setPosition(rectangle.getTopRight());
        resizeHandleSE.setPosition(rectangle.getBottomLeft());
        resizeHandleSW.setPosition(rectangle.getBottomRight());

        resizeHandleNE.setVisible(true);
        resizeHandleNW.setVisible(true);
        resizeHandleSE.setVisible(true);
        resizeHandleSW.setVisible(true);

        // The handles belong to the master form panel rather than to this panel, which is why this
        // class moves, hides, shows, layers and disposes them itself.
        parent.addManagedClerkedSubPanel(resizeHandleNE);
        parent.addManagedClerkedSubPanel(resizeHandleNW);
        parent.addManagedClerkedSubPanel(resizeHandleSE);
        parent.addManagedClerkedSubPanel(resizeHandleSW);

        getFevClerk().setMachineStateExplicitly(FevClerk.STATE_EDIT);
    }

    /**
     * Get the FevPageImageGraphicFormat for this FevImageGraphicFormatPanel.
     * 
     * @return FevPageImageGraphicFormat for this FevImageGraphicFormatPanel.
     */
    public FevPageImageGraphicFormat getImageGraphicFormat()
    {
        FevPageGraphicsFormat pageGraphicsFormat = getGraphicFormat();

        // Log.fatal reports any other format type. The cast below throws ClassCastException for
        // such a type if execution reaches it.
        if (!(pageGraphicsFormat instanceof FevPageImageGraphicFormat)) {
            Log.fatal("Expecting FevPageImageGraphicFormat. Found: %s", pageGraphicsFormat.getClassName());
        }

        return (FevPageImageGraphicFormat) pageGraphicsFormat;

    }

    /**
     * Sets the position of this FevImageGraphicFormatPanel.
     * 
     * @param position
     *            The new position for this FevImageGraphicFormatPanel.
     */
    public void setPosition(FevPoint position)
    {
        // Handles follow the panel, offset by the format's size. For example, position (40,60)
        // with a 100 x 50 rectangle puts ID 0 at (40,60), ID 1 at (140,60), ID 3 at (40,110) and
        // ID 2 at (140,110).
        FevPageImageGraphicFormat imageGraphicFormat = getImageGraphicFormat();
        FevRectangle rectangle = imageGraphicFormat.getRectangle();

        resizeHandleNE.setPosition(position);
        resizeHandleNW.setPosition(position.translate(rectangle.getWidth(), 0));
        resizeHandleSE.setPosition(position.translate(0, rectangle.getHeight()));
        resizeHandleSW.setPosition(position.translate(rectangle.getWidth(), rectangle.getHeight()));
        super.setPosition(position);
    }

    /**
     * This method is called when this panel is given the focus. Show the
     * resize handles.
     */
    public void gettingFocus()
    {
        showResizeHandles();
        super.gettingFocus();
    }

    /**
     * This method is called when this panel is losing focus. Hide the resize
     * handles.
     */
    public void losingFocus()
    {
        hideResizeHandles();
        super.losingFocus();
    }

    private void hideResizeHandles()
    {
        resizeHandleNE.setVisible(false);
        resizeHandleNW.setVisible(false);
        resizeHandleSE.setVisible(false);
        resizeHandleSW.setVisible(false);

    }

    private void showResizeHandles()
    {
        resizeHandleNE.setVisible(true);
        resizeHandleNW.setVisible(true);
        resizeHandleSE.setVisible(true);
        resizeHandleSW.setVisible(true);

        // The layer is applied on every show, so visible handles are always on layer 3999.
        getFevGDIParent().setLayer(resizeHandleNE, 3999);
        getFevGDIParent().setLayer(resizeHandleNW, 3999);
        getFevGDIParent().setLayer(resizeHandleSE, 3999);
        getFevGDIParent().setLayer(resizeHandleSW, 3999);
    }

    /**
     * Dispose the resize handles associated with this FevGraphicFormatPanel.
     */
    public void disposeResizeHandles()
    {
        resizeHandleNE.dispose();
        resizeHandleNW.dispose();
        resizeHandleSE.dispose();
        resizeHandleSW.dispose();
    }

    /**
     * Update the size and position of this FevGraphicFormatPanel based on the
     * fact that a resize handle has been dragged. The new rectangle keeps the
     * aspect ratio of the image.
     * 
     * @param resizeHandle
     *            The resize handle that triggered this call.
     * @param deltaX
     *            The number of horizontal pixels by which the resize handle has
     *            moved.
     * @param deltaY
     *            The number of vertical pixels by which the handle has moved.
     */
    public void updateSizeAndPositionFromResizeHandle(FevGraphicResizeHandle resizeHandle, int deltaX, int deltaY)
    {
        // Only act when the handle moved in both directions.
        if (deltaX == 0 || deltaY == 0)
            return;

        float aspectRatio = getImageGraphicFormat().getAspectRatio();

        int xSign = deltaX >= 0 ? 1 : -1;
        int ySign = deltaY >= 0 ? 1 : -1;

        if (deltaX == 0)
            xSign = -ySign;
        if (deltaY == 0)
            ySign = -xSign;

        // The larger movement drives the other, and the result is truncated before the sign is
        // applied. With aspectRatio 2.0, deltaX 3 and deltaY -8, deltaX becomes (int)(8 / 2.0) * 1
        // = 4.
        if (Math.abs(deltaY) > Math.abs(deltaX)) {
            deltaX = (int) (Math.abs(deltaY) / aspectRatio) * xSign;
        } else {
            deltaY = (int) (Math.abs(deltaX) * aspectRatio) * ySign;
        }

        FevRectangle updatedRectangle = null;

        FevPoint editRectanglePostion = getMasterFormPanel().getEditRectangle().getPosition();
        FevRectangle rectangle = getImageGraphicFormat().getPositionedRectangle();
        rectangle = rectangle.translate(editRectanglePostion);

        // This ratio is height over width. When it differs from the image's ratio by more than
        // 0.01, deltaY is recomputed from deltaX alone; with ratio 0.5 and deltaX 7 it becomes 3.
        // A result of 0 ends the call with nothing changed.
        float rectangleAspectRatio = rectangle.getHeight() / (float) rectangle.getWidth();
        if (Math.abs(rectangleAspectRatio - aspectRatio) > 0.01f) {
            deltaY = (int) (deltaX * aspectRatio);
            if (deltaY == 0) {
                return;
            }
        }

        int resizeHandleID = resizeHandle.getResizeHandleID();
        FevPoint updatedResizeHandlePosition = resizeHandle.getPosition().translate(deltaX, deltaY);
        // The dragged corner is taken as the moved handle position plus 10 in each axis.
        FevPoint pixelPosition = updatedResizeHandlePosition.translate(10, 10);

        FevPoint topLeft, topRight, bottomLeft, bottomRight;
        // Each case replaces one corner with pixelPosition and keeps the diagonally opposite
        // corner of the current rectangle fixed.
        switch (resizeHandleID) {
        case 0:
            topLeft = pixelPosition;
            bottomRight = rectangle.getBottomRight();
            updatedRectangle = new FevRectangle(topLeft, bottomRight);
            break;

        case 1:
            topRight = pixelPosition;
            bottomLeft = rectangle.getBottomLeft();
            topLeft = new FevPoint(bottomLeft.getX(), topRight.getY());
            bottomRight = new FevPoint(topRight.getX(), bottomLeft.getY());
            updatedRectangle = new FevRectangle(topLeft, bottomRight);
            break;

        case 2:
            topLeft = rectangle.getTopLeft();
            bottomRight = pixelPosition;
            updatedRectangle = new FevRectangle(topLeft, bottomRight);
            break;

        case 3:
            topRight = rectangle.getTopRight();
            bottomLeft = pixelPosition;
            topLeft = new FevPoint(bottomLeft.getX(), topRight.getY());
            bottomRight = new FevPoint(topRight.getX(), bottomLeft.getY());
            updatedRectangle = new FevRectangle(topLeft, bottomRight);
            break;

        default:
            Log.fatal("Unexpected and unknown graphic resize handle id: %d", resizeHandleID);
        }

        // A rejected update leaves the format, panel position and handles unchanged.
        if (!isUpdatedRectangleAcceptable(updatedRectangle))
            return;

        // The format keeps only the size, at origin (0,0). Its placement is held in the display
        // position set below.
        getImageGraphicFormat().setRectangle(new FevRectangle(new FevPoint(0,0), updatedRectangle.getDimension()));
        // This also moves all four handles to the corners of the new rectangle.
        setPosition(updatedRectangle.getTopLeft());
        // Display position is relative to the edit rectangle. For example, top left (130,70) with
        // the edit rectangle at (100,50) is stored as (30,20).
        getImageGraphicFormat().setDisplayPosition(updatedRectangle.getTopLeft().translate(-editRectanglePostion.getX(),
                -editRectanglePostion.getY()));
        // Both the old and the new area, each grown by 40, are invalidated so the vacated area is
        // redrawn as well as the new one.
        getMasterFormPanel().invalidate(rectangle.expand(40));
        getMasterFormPanel().invalidate(updatedRectangle.expand(40));
    }

    /**
     * Keyboard sizing is not supported for image graphic formats; this does
     * nothing.
     * 
     * @param deltaX
     *            Delta X in pixels.
     * @param deltaY
     *            Delta Y in pixels.
     */
    public void adjustSize(int deltaX, int deltaY)
    {
    }

    /**
     * Determine if the updated rectangle is acceptable or not. If the rectangle
     * is too small, or if the rectangle no longer fully contains the current
     * edit area, then deny it. Note if we reject an update, we do not flag this
     * attempt in the messages.
     * 
     * @param updatedRectangle
     *            Updated rectangle.
     * @return True if rectangle is acceptable, otherwise false.
     */
    private boolean isUpdatedRectangleAcceptable(FevRectangle updatedRectangle)
    {
        FevRectangle currentRectangle = getImageGraphicFormat().getRectangle();
        FevDimension updatedSize = updatedRectangle.getDimension();

        // A width or height below 3 is refused; 2 x 40, for example, is rejected.
        if (updatedSize.getWidth() < MINIMUM_WIDTH || updatedSize.getHeight() < MINIMUM_HEIGHT)
            return false;

        FevRectangle editRectangle = getMasterFormPanel().getEditRectangle();
        // Containment refuses an update only when the current rectangle passes the isSubset test
        // and the updated one fails it. If the current one already fails, any update of valid size
        // is allowed.
        if (!editRectangle.isSubset(updatedRectangle) && editRectangle.isSubset(currentRectangle))
            return false;

        return true;
    }

    /**
     * Enter the edit state.
     * 
     * @param entryState
     *            The previous state.
     */
    public void enterEditState(int entryState)
    {
        FevPageImageGraphicFormat imageGraphicFormat = getImageGraphicFormat();
        // sizeToImage runs before super.enterEditState, so the base class works with the resized
        // format.
        imageGraphicFormat.sizeToImage();
        super.enterEditState(entryState);
    }

    /**
     * Paint this image graphic format panel.
     * 
     * @param g2D
     *            FevG2D graphics context we use for paining the panel.
     */
    public void paintGraphicFormatPanel(FevG2D g2D)
    {
        // An expanded panel paints nothing.
        if (isExpanded())
            return;

        FevPageImageGraphicFormat imageGraphicFormat = getImageGraphicFormat();
         imageGraphicFormat.paint(g2D);
    }

    /**
     * Get the static text editable layout for this image graphic format panel.
     * 
     * @return Layout for this image graphic format panel.
     */
    public static FevString getStaticLayoutScript()
    {
        // A new FevString is built on every call.
        return new FevString(LAYOUT_SCRIPT);
    }

    /**
     * Get the layout for this image graphic format panel.
     * 
     * @return Layout for this image graphic format panel.
     */
    public FevString getLayoutScript()
    {
        return new FevString(LAYOUT_SCRIPT);
    }

    /**
     * Layout a subordinate part for this image graphic format panel.
     * 
     * @param layout
     *            The layout object we are adding the state infomation to.
     * @param subordinateID
     *            ID of the subordinate state we are to layout with this call.
     * @return FevEditingMessages for messages associated with the subordinate
     *         layout.
     */
    public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID)
    {
        // Only "imageGraphicFormat", the ID in LAYOUT_SCRIPT's subordinateLayout tag, is accepted.
        checkID(subordinateID, "imageGraphicFormat");

        getImageGraphicFormat().addStateToLayout(layout);
        return FevEditingMessages.NO_MESSAGE;
    }

    // ------------------ Message related static methods follow
    // ------------------------

    /**
     * Get the message layout script for this panel.
     * 
     * @return Message layout script for this panel.
     */
    public static FevString getStaticMessageScript()
    {
        return new FevString(MESSAGE_SCRIPT);
    }

    /**
     * Get the message layout id.
     * 
     * @return The message layout id.
     */
    public static String getMessageLayoutID()
    {
        // This must equal the layout name in MESSAGE_SCRIPT.
        return "ImageGraphicFormatPanelMessages";
    }
}
