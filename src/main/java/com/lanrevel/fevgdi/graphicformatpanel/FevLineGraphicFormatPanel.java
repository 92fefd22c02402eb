package com.lanrevel.fevgdi.graphicformatpanel;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.resizehandle.FevGraphicResizeHandle;
import com.lanrevel.pagegraphics.FevPageGraphicsFormat;
import com.lanrevel.pagegraphics.FevPageLineGraphicFormat;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

/**
 * A FevLineGraphicFormatPanel is a GraphicFormatPanel that contains a
 * FevPageLineGraphicFormat.
 */
public class FevLineGraphicFormatPanel extends FevGraphicFormatPanel
{
    /**
     * The start/end resize handles of this line graphic format panel.
     */
    private FevGraphicResizeHandle resizeHandle1;

    /**
     * Handle ID 4 sits at the line's start; resizeHandle1, with ID 5, sits at its end.
     */
    private FevGraphicResizeHandle resizeHandle0;

    // Currently unused.
    private boolean panelIsVertical = false;

    // Minimum length of the line in pixels.
    private static final int MINIMUM_LENGTH = 10;

    /**
     * The layout script for a FevLineGraphicFormat.
     */
    private static final String LAYOUT_SCRIPT = "^layout:LineGraphicFormatPanel^" +
            "^view:init^\n\n" +
            "\n" +
            "^group:marginGroup:indent;3:backgroundColor;transparent^\n\n" +
            "PAGE LINE GRAPHIC FORMAT PANEL" +
            "\n\n" +
            "^subordinateLayout:lineGraphicFormat^" +
            "^/group^" +
            "^/view^" +
            "^/layout^";

    /**
     * The message script for this panel.
     */
    private static final String MESSAGE_SCRIPT = "^layout:LineGraphicFormatPanelMessages^" +
            "^view:messages^" +
            "^message:testMessage:TEST^" +
            "^/view^" +
            "^/layout^";

    /**
     * Create a new instance of this FevLineGraphicFormatPanel.
     * 
     * @param parent
     *            The parent FevMasterFormPanel.
     * @param pageLineGraphicFormat
     *            The page line graphic format for this format panel.
     */
    public FevLineGraphicFormatPanel(FevMasterFormPanel parent, FevPageLineGraphicFormat pageLineGraphicFormat)
    {
        super(parent, pageLineGraphicFormat);

        setOpaque(true);
        setBackgroundColor(FevColor.Color_Fev_Red);

        FevPoint editRectanglePosition = getMasterFormPanel().getEditRectangle().getPosition();
        FevPoint displayPosition = getLineGraphicFormat().getDisplayPosition();
        // Line points are relative to the display position, which is relative to the edit
        // rectangle. Adding both gives master-panel coordinates.
        FevPoint startPoint = getLineGraphicFormat().getStart().translate(editRectanglePosition).translate(displayPosition);
        FevPoint endPoint = getLineGraphicFormat().getEnd().translate(editRectanglePosition).translate(displayPosition);

        boolean vertical = getLineGraphicFormat().isVertical();

        // The line is painted 10 pixels in from the panel edge, across its direction (see
        // paintGraphicFormatPanel). The handles are shifted the same way: right for vertical
        // lines, down for horizontal ones.
        if (vertical) {
            startPoint = startPoint.translate(10, 0);
            endPoint = endPoint.translate(10, 0);
        } else {
            startPoint = startPoint.translate(0, 10);
            endPoint = endPoint.translate(0, 10);
        }

        setSize(getPanelSizeFromFormat());

        resizeHandle0 = new FevGraphicResizeHandle(parent, this, 4);
        resizeHandle1 = new FevGraphicResizeHandle(parent, this, 5);

        resizeHandle0.setPosition(startPoint);
        resizeHandle1.setPosition(endPoint);

        resizeHandle0.setVisible(true);
        resizeHandle1.setVisible(true);

        parent.addManagedClerkedSubPanel(resizeHandle0);
        parent.addManagedClerkedSubPanel(resizeHandle1);

        getFevClerk().setMachineStateExplicitly(FevClerk.STATE_EDIT);
    }

    /**
     * Sets the position of this FevLineGraphicFormatPanel.
     * 
     * @param position
     *            The new position for this FevLineGraphicFormatPanel.
     */
    public void setPosition(FevPoint position)
    {
        // Handles stay on the painted line with the same 10-pixel offset. Handle 1 is placed from
        // the format's end relative to the new start.
        boolean vertical = getLineGraphicFormat().isVertical();
        if (vertical) {
            resizeHandle0.setPosition(position.translate(10, 0));
            resizeHandle1.setPosition(getLineGraphicFormat().getEndRelativeToStartPosition(position)
                    .translate(10, 0));
        } else {
            resizeHandle0.setPosition(position.translate(0, 10));
            resizeHandle1.setPosition(getLineGraphicFormat().getEndRelativeToStartPosition(position)
                    .translate(0, 10));
        }

        super.setPosition(position);
    }

    /**
     * Get the FevPageLineGraphicFormat for this FevLineGraphicFormatPanel.
     * 
     * @return FevPageLineGraphicFormat for this FevLineGraphicFormatPanel.
     */
    public FevPageLineGraphicFormat getLineGraphicFormat()
    {
        FevPageGraphicsFormat pageGraphicsFormat = getGraphicFormat();

        // Log.fatal reports any other format type. The cast below throws ClassCastException for
        // such a type if execution reaches it.
        if (!(pageGraphicsFormat instanceof FevPageLineGraphicFormat)) {
            Log.fatal("Expecting FevPageLineGraphicFormat. Found: %s", pageGraphicsFormat.getClassName());
        }

        return (FevPageLineGraphicFormat) pageGraphicsFormat;
    }

    /**
     * Tests whether the given rectangle of this FevLineGraphicFormatPanel is
     * valid within the EditRectangle of the Form. The check is made using the
     * start and end of the line placed at the rectangle's top left corner.
     * 
     * @param graphicFormatPanelRectangle
     *            Possible FevRectangle that we wish to use for this
     *            FevGraphicFormatPanel.
     * @return True if the FevRectangle is valid - that it would ensure the
     *         panels would stay within the edit area, false otherwise.
     */
    protected boolean isPanelPositionValid(FevRectangle graphicFormatPanelRectangle)
    {
        FevMasterFormPanel masterMainFormPanel = getMasterFormPanel();
        FevPoint topLeft = graphicFormatPanelRectangle.getTopLeft();

        FevPoint lineStart;
        FevPoint lineEnd;

        // For example, a horizontal line of length 80 with top left (20,30) gives start (20,40)
        // and end (100,40).
        boolean vertical = getLineGraphicFormat().isVertical();
        if (vertical) {
            lineStart = topLeft.translate(10, 0);
            lineEnd = lineStart.translate(0, getLineGraphicFormat().getLength());

        } else {
            lineStart = topLeft.translate(0, 10);
            lineEnd = lineStart.translate(getLineGraphicFormat().getLength(), 0);
        }

        // Only the two end points are tested against the edit rectangle, not the panel's full
        // bounds.
        return masterMainFormPanel.getEditRectangle().contains(lineStart) && masterMainFormPanel.getEditRectangle().contains(lineEnd);
    }

    /**
     * Updates the size and position of this FevLineFormat panel based on the
     * position where we see the resize handle has been dragged. We go through
     * multiple transforms because we must match how the resizehandle as placed
     * over the line. It maps off the position of the Graphic. So we have to go
     * backwards to get back to the line, so then we can once again get back to
     * the graphic to redraw!
     * 
     * @param resizeHandle
     *            The resize handle we are dragging.
     * @param deltaX
     *            Delta X in pixels.
     * @param deltaY
     *            Delta Y in pixels.
     */
    public void updateSizeAndPositionFromResizeHandle(FevGraphicResizeHandle resizeHandle, int deltaX, int deltaY)
    {
        FevPoint editRectanglePosition = getMasterFormPanel().getEditRectangle().getPosition();
        FevPoint startPoint = null;
        FevPoint endPoint = null;
        getPosition();

        boolean vertical = getLineGraphicFormat().isVertical();
        int resizeHandleID = resizeHandle.getResizeHandleID();

        // Movement across the line is dropped, so a vertical line changes only in y and a
        // horizontal one only in x.
        if (vertical) {
            deltaX = 0;
        } else {
            deltaY = 0;
        }

        FevPoint updatedResizeHandlePosition = resizeHandle.getPosition().translate(deltaX, deltaY);
        FevPoint updatedPosition = null;

        switch (resizeHandleID) {

        // Convert the dragged handle position back to the line's start or end
        // point, then derive the panel position from the start point.
        case 4:
            // The handle position plus (10,10) gives the line's start. The panel origin is that
            // point minus the 10-pixel offset across the line.
            FevPoint updatedStartPoint = updatedResizeHandlePosition.translate(10, 10);
            if (vertical) {
                startPoint = updatedStartPoint;
                // The fixed end is rebuilt from the panel's origin and the line's length, with the
                // same 10-pixel offset across the line.
                endPoint = new FevPoint(getX() + 10, getY() + getLineGraphicFormat().getLength());
                updatedPosition = updatedStartPoint.translate(-10, 0);
            } else {
                startPoint = updatedStartPoint;
                endPoint = new FevPoint(getX() + getLineGraphicFormat().getLength(), getY() + 10);
                updatedPosition = updatedStartPoint.translate(0, -10);

            }
            break;

        case 5:
            FevPoint updatedEndPoint = updatedResizeHandlePosition.translate(10, 10);
            if (vertical) {
                // Dragging the end keeps the start fixed, so updatedPosition works out to the
                // panel's current origin.
                startPoint = new FevPoint(getX() + 10, getY());
                endPoint = updatedEndPoint;
                updatedPosition = startPoint.translate(-10, 0);
            } else {
                startPoint = new FevPoint(getX(), getY() + 10);
                endPoint = updatedEndPoint;
                updatedPosition = startPoint.translate(0, -10);
            }
            break;

        default:
            Log.fatal("Unexpected and unknown graphic resize handle id: %d", resizeHandleID);
        }

        // Length is end minus start along the line's axis. Anything below 10, including negative
        // values when one end is dragged past the other, is refused and nothing changes.
        if (!isUpdatedLineAcceptable(startPoint, endPoint))
            return;

        // For example, with the edit rectangle at (100,50), start (130,80) and end (230,80) become
        // (30,30) and (130,30). The stored end is then (100,0), with the start at (0,0).
        FevPoint startDisplayPoint = startPoint.translate(-editRectanglePosition.getX(), -editRectanglePosition.getY());
        FevPoint endDisplayPoint = endPoint.translate(-editRectanglePosition.getX(), -editRectanglePosition.getY());

        endDisplayPoint = endDisplayPoint.translate(-startDisplayPoint.getX(), -startDisplayPoint.getY());
        getLineGraphicFormat().setStart(new FevPoint(0, 0));
        getLineGraphicFormat().setEnd(endDisplayPoint);
        // setPosition places handle 1 from the format's end, so the new start and end are stored
        // first.
        setPosition(updatedPosition);
        // Display position is stored relative to the edit rectangle, like the image panel's.
        getLineGraphicFormat().setDisplayPosition(updatedPosition.translate(-editRectanglePosition.getX(), -editRectanglePosition.getY()));
    }

    /**
     * Determine if the updated line is acceptable or not. A line shorter than
     * the minimum length is denied.
     * 
     * @param startPoint
     *            Updated start point of the line.
     * @param endPoint
     *            Updated end point of the line.
     * @return True if the line is acceptable, otherwise false.
     */
    private boolean isUpdatedLineAcceptable(FevPoint startPoint, FevPoint endPoint)
    {
        FevPageLineGraphicFormat pageLineGraphicFormat = getLineGraphicFormat();

        int length = pageLineGraphicFormat.isVertical() ? endPoint.getY() - startPoint.getY()
                : endPoint.getX() - startPoint.getX();
        if (length < MINIMUM_LENGTH)
            return false;

        return true;
    }

    /**
     * Keyboard sizing is not supported for line graphic formats; this does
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
     * This method is called when this panel is given the focus. Show the
     * resizeHandles.
     */
    public void gettingFocus()
    {
        showResizeHandles();
        super.gettingFocus();
    }

    /**
     * This method is called when this panel is losing focus. Hide the resize
     * handles at this time.
     */
    public void losingFocus()
    {
        hideResizeHandles();
        super.losingFocus();
    }

    /**
     * Hide the resize handles of this panel.
     */
    private void hideResizeHandles()
    {
        resizeHandle0.setVisible(false);
        resizeHandle1.setVisible(false);
    }

    /**
     * Show the resize handles of this panel.
     */
    private void showResizeHandles()
    {
        resizeHandle0.setVisible(true);
        resizeHandle1.setVisible(true);

        getFevGDIParent().setLayer(resizeHandle0, 3999);
        getFevGDIParent().setLayer(resizeHandle1, 3999);
    }

    /**
     * Dispose the resize handles associated with this FevGraphicFormatPanel.
     */
    public void disposeResizeHandles()
    {
        resizeHandle0.dispose();
        resizeHandle1.dispose();
    }

    /**
     * Paint this line graphic format panel.
     * 
     * @param g2D
     *            FevG2D graphics context we use for paining the panel.
     */
    public void paintGraphicFormatPanel(FevG2D g2D)
    {
        getMasterFormPanel().getEditRectangle();

        // No need do to anything if we are not actually displaying.
        if (isExpanded())
            return;

        // popState in finally undoes the 10-pixel translate even if paint throws, so later drawing
        // on g2D is not shifted.
        g2D.pushState();
        try {
            boolean vertical = getLineGraphicFormat().isVertical();
            if (vertical) {
                g2D.translate(10, 0);
            } else {
                g2D.translate(0, 10);
            }
            getLineGraphicFormat().paint(g2D);
        } finally {
            g2D.popState();
        }
    }

    /**
     * Get the static text editable layout for this line graphic format panel.
     * 
     * @return Layout for this line graphic format panel.
     */
    public static FevString getStaticLayoutScript()
    {
        return new FevString(LAYOUT_SCRIPT);
    }

    /**
     * Get the layout for this line graphic format panel.
     * 
     * @return Layout for this line graphic format panel.
     */
    public FevString getLayoutScript()
    {
        return new FevString(LAYOUT_SCRIPT);
    }

    /**
     * Layout a subordinate part for this line graphic format panel.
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
        // Only "lineGraphicFormat", the ID in LAYOUT_SCRIPT's subordinateLayout tag, is accepted.
        checkID(subordinateID, "lineGraphicFormat");

        getLineGraphicFormat().addStateToLayout(layout);
        return FevEditingMessages.NO_MESSAGE;
    }

    // ------------------ Message related static methods follow
    // ------------------------

    /**
     * Get the message layout script for this line graphic format panel editing panel.
     * 
     * @return Message layout script for this line graphic format panel editing panel.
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
        return "LineGraphicFormatPanelMessages";
    }
}
