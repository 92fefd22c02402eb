/*
 * Base class for a tree of drawable panels; each panel has a position in its parent, a size, an
 * affine transform for scale, rotation and shear, a layer, visibility flags and a list of child
 * panels kept in ascending layer order. Almost every mutator takes one static reentrant paint lock
 * shared by all panels, so changes to the tree do not interleave with painting. Changes to size,
 * position, scale, visibility or background turn into invalid areas: invalidate marks the panel's
 * off-screen buffer, maps the area through the transform into parent coordinates and passes it to
 * the parent. paint uses a FevPaintStrategy to draw the background, the border and the panel's own
 * content, copies each child's off-screen buffer into place, then draws content on top. Optional
 * panel groups share one list and move, scale and change layer together, and the size, position,
 * layer, z-order index and transform can be saved to and restored from a FevComplexProperty.
 */
package com.lanrevel.fevgdi.panel;

import com.lanrevel.fevgdi.drawing.FevAffineTransform;
import com.lanrevel.fevgdi.drawing.FevBottomUpPaintStrategy;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevOffScreenBuffer;
import com.lanrevel.fevgdi.drawing.FevPaintStrategy;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevRectangularArea;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.drawing.FevTexture;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevIcon;
import com.lanrevel.fevgdi.frame.FevOffice;
import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.splash.FevSplash;
import com.lanrevel.fevgdi.test.FevSubTestPanel;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevprinter.FevPageFormat;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.FevErrorException;
import com.lanrevel.util.Log;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Identity comes only from the panelID assigned at construction; equals and hashCode both use it,
 * so ArrayList remove and indexOf calls on subPanels and panel groups match panels by ID.
 * Printable is implemented by painting page 0 onto the printer graphics.
 */
public class FevPanel extends FevObject implements Printable {
    /**
     * Property keys written by storePanelParameters and read back by restorePanelParameters,
     * restoreSize and restorePosition; a saved record must contain all six for the restore methods
     * to read them.
     */
    public static final String ID_PANEL_WIDTH = "panelWidth";
    public static final String ID_PANEL_HEIGHT = "panelHeight";
    public static final String ID_PANEL_X = "panelX";
    public static final String ID_PANEL_Y = "panelY";
    public static final String ID_PANEL_LAYER = "panelLayer";
    public static final String ID_PANEL_INDEX = "panelIndex";
    public static final int TOP_PANEL_DEFAULT_HEIGHT = 150;
    public static final int TOP_PANEL_TITLE_GAP = 10;
    public static final int GRIP_BORDER_WIDTH = 8;
    public static final int GRIP_TOP_MARGIN = 4;
    /**
     * Pixel pitch of the snapping grid used by the static grid helpers below: with a 5-pixel cell,
     * pixel coordinates snap to multiples of 5 and cell indices multiply by 5 to become pixels.
     */
    public static final int CELL_SIZE = 5;
    public static final int CELLS_PER_NOMINAL_CHARACTER_WIDTH = 2;
    public static final int CELLS_PER_NOMINAL_CHARACTER_HEIGHT = 4;
    public static final int FONT_CELL_WIDTH = 10;
    public static final int FONT_CELL_HEIGHT = 20;
    public static final int FONT_CELL_ASCENT = 15;
    /**
     * Sentinel compared by getIDString; while IDString still equals it, a label built from the
     * class name is returned instead.
     */
    private final static FevString DEFAULT_PANEL_ID_STRING = new FevString("UNASSIGNED");
    /**
     * Shared counter for panel IDs; getAndIncrement in the constructor gives the first panel 0 and
     * each later panel the next integer, even when panels are built on different threads.
     */
    private volatile static AtomicInteger LAST_ID_ASSIGNED = new AtomicInteger();
    /**
     * Layer numbers order subPanels: lower layers come earlier in the list, are painted first and
     * so lie underneath, and are hit-tested last by updateSourceInfo. restorePanelParameters turns
     * any saved layer above DEFAULT_LAYER and up to DRAG_LAYER back into DEFAULT_LAYER.
     */
    public static final int GRAPHICS_DISPLAY_LAYER = 5;
    public static final int DEFAULT_LAYER = 10;
    public static final int GRAPHICS_LAYER = 200;
    public static final int DRAG_LAYER = 4000;
    public static final int MEMO_LAYER = DRAG_LAYER + 500;
    public static final int GLASS_PANE_LAYER = DRAG_LAYER + 1000;
    public static final int SPLASH_LAYER = 10000;
    public static final int UNASSIGNED_ID = -1;
    /**
     * Share of a panel's scaled width or height that may hang outside FevOffice when it is moved
     * or zoomed there; for a scaled width of 200, up to 150 pixels may lie beyond either edge.
     */
    private static final double FRACTION_ALLOWED_TO_BE_OUTSIDE_FEVOFFICE = .75;
    /**
     * Margin in pixels added around areas invalidated on FevOffice for drop shadows, and the
     * offset at which a drop-shadow child's buffer is copied in paintSubPanels.
     */
    private static final int DROP_SHADOW_THICKNESS = 10;
    /**
     * setSize raises any smaller requested width or height to these values, so a request of 0x3
     * becomes 5x5.
     */
    protected static final int MINIMUM_WIDTH = 5;
    protected static final int MINIMUM_HEIGHT = 5;
    /**
     * isIconified treats any scale below this boundary (plus 0.00001) as iconified;
     * toggleScaleFactor jumps between the iconified and maximized factors, whose defaults follow.
     */
    private static final double DEFAULT_ICONIFICATION_SCALE_BOUNDARY = .3;
    private static final double DEFAULT_ICONIFIED_SCALE_FACTOR = .2;
    private static final double DEFAULT_MAXIMIZED_SCALE_FACTOR = 1.5;

    /**
     * Default scale bounds checked by decreaseScaleFactor and increaseScaleFactor; each panel
     * copies them into fields that setters can change.
     */
    private static final double DEFAULT_MINIMUM_SCALE_FACTOR = .1;
    private static final double DEFAULT_MAXIMUM_SCALE_FACTOR = 4;

    /**
     * Step size for zoomIn(int) and zoomOut(int); getScaleIncrement halves it on Windows.
     */
    private static final double SCALE_INCREMENT = .05;

    /**
     * Returns 0.025 when FevLocalMain reports Windows and 0.05 otherwise, so two zoom increments
     * change the scale by 0.05 on Windows and by 0.1 elsewhere.
     */
    public static double getScaleIncrement() {
        if (FevLocalMain.getLocalMain().isWindows()) {
            return SCALE_INCREMENT / 2;
        }
        else {
            return SCALE_INCREMENT;
        }

    }

    /**
     * Margins in pixels kept visible by keepPanelPartiallyVisible on each side of the canvas.
     */
    public static final int MINIMUM_LEFT_REVEAL = 30;
    public static final int MINIMUM_RIGHT_REVEAL = 30;
    public static final int MINIMUM_TOP_REVEAL = 30;
    public static final int MINIMUM_BOTTOM_REVEAL = 30;

    /**
     * Snaps a pixel point to the nearest multiple of CELL_SIZE on each axis. CELL_SIZE / 2 is 2 in
     * integer division, so a remainder of 3 or 4 rounds up: x = 13 gives 10 then 15, and x = 12
     * stays at 10. For negative coordinates the difference is never positive, so they snap toward
     * zero: -8 gives -5.
     */
    public static FevPoint getClosestGridPointInPixelsToPixelPoint(FevPoint pixelPoint) {
        int x = pixelPoint.getX();
        int y = pixelPoint.getY();
        int boundedGridX = (x / CELL_SIZE) * CELL_SIZE;
        int boundedGridY = (y / CELL_SIZE) * CELL_SIZE;
        if (x - boundedGridX > CELL_SIZE / 2) {
            boundedGridX = boundedGridX + CELL_SIZE;
        }
        if (y - boundedGridY > CELL_SIZE / 2) {
            boundedGridY = boundedGridY + CELL_SIZE;
        }
        return new FevPoint(boundedGridX, boundedGridY);
    }

    /**
     * Same rounding as the pixel version, but returns cell indices: x = 13 is cell 2 with
     * remainder 3, so cell 3. A negative x gives a negative remainder under Java's %, so it is
     * never incremented.
     */
    public static FevPoint getClosestGridPointInCells(FevPoint pixelPoint) {
        int x = pixelPoint.getX();
        int y = pixelPoint.getY();
        int xCell = x / CELL_SIZE;
        int yCell = y / CELL_SIZE;
        if (x % CELL_SIZE > CELL_SIZE / 2) {
            ++xCell;
        }
        if (y % CELL_SIZE > CELL_SIZE / 2) {
            ++yCell;
        }
        return new FevPoint(xCell, yCell);

    }

    /**
     * Truncates each coordinate down to its cell's pixel origin, with no rounding: 14 becomes 10
     * and 19 becomes 15.
     */
    public static FevPoint getPointTruncatedToCells(FevPoint pixelPoint) {
        int x = pixelPoint.getX();
        int y = pixelPoint.getY();
        int boundedXCell = (x / CELL_SIZE) * CELL_SIZE;
        int boundedYCell = (y / CELL_SIZE) * CELL_SIZE;
        return new FevPoint(boundedXCell, boundedYCell);
    }

    /**
     * Multiplies cell coordinates by CELL_SIZE through FevPoint.scale, so cell (3,2) becomes pixel
     * (15,10).
     */
    public static FevPoint getPixelPointFromCellPoint(FevPoint cellPoint) {

        return cellPoint.scale(CELL_SIZE, CELL_SIZE);

    }

    /**
     * Rounds each side up to a whole number of cells: a width of 11 is 2 cells with remainder 1,
     * so 3 cells or 15 pixels; an exact 10 stays 10.
     */
    public static FevDimension getPixelDimensionRoundedUpToCells(FevDimension pixelDimension) {
        int w = pixelDimension.getWidth();
        int h = pixelDimension.getHeight();
        int wCell = w / CELL_SIZE;
        int hCell = h / CELL_SIZE;
        if (w % CELL_SIZE > 0) {
            ++wCell;
        }
        if (h % CELL_SIZE > 0) {
            ++hCell;
        }
        return new FevDimension(wCell * CELL_SIZE, hCell * CELL_SIZE);



    }

    /**
     * Drops any partial cell on each side: 14x9 becomes 10x5.
     */
    public static FevDimension getPixelDimensionRoundedDownToCells(FevDimension pixelDimension) {
        int w = pixelDimension.getWidth();
        int h = pixelDimension.getHeight();
        int wCell = w / CELL_SIZE;
        int hCell = h / CELL_SIZE;
        return new FevDimension(wCell * CELL_SIZE, hCell * CELL_SIZE);



    }






    /**
     * Final ID from LAST_ID_ASSIGNED; the only input to equals and hashCode.
     */
    private final int panelID;
    /**
     * Lazily created by ensureOffScreenBuffer. turnOffVisible and actualDispose set it back to
     * null, so code that reads it directly calls ensureOffScreenBuffer first.
     */
    protected FevOffScreenBuffer offScreenBuffer;
    /**
     * Top-left of the panel in the parent's coordinate system, before this panel's own transform
     * is applied; starts at the origin.
     */
    protected FevPoint position = new FevPoint(0, 0);
    /**
     * Unscaled size in panel coordinates. It stays null until setSize, and getWidth, getHeight and
     * the rectangle getters dereference it, so it must be set before those are used.
     */
    protected FevDimension size;
    /**
     * Parent panel, used for upward invalidation, effective visibility and transform chains. It
     * may be null until set, and removeSubPanel sets it back to null.
     */
    protected FevClerkedPanel fevGDIParentClerked;
    /**
     * Children in paint order, back to front, sorted by ascending layer; created on the first add
     * and set to null by disposeSubPanels.
     */
    protected ArrayList<FevPanel> subPanels;
    protected boolean highlighted;
    private boolean dropReady;
    private FevFont font;
    private FevImage backgroundImage;
    private FevColor backgroundColor;
    private FevTexture backgroundTexture;
    protected FevFill backgroundFill;
    private boolean opaque;
    /**
     * Raw visibility flag. isVisible also requires the parent chain to be visible, so a panel with
     * this flag set can still report false.
     */
    protected boolean visible = false;
    /**
     * When true, makeAllSubPanelsVisible on the parent shows this panel but does not recurse into
     * its children.
     */
    private boolean totallyControllingOfSubPanelVisibility = false;
    /**
     * When true, makeAllSubPanelsVisible on the parent leaves this panel and its whole subtree
     * untouched.
     */
    private boolean totallyControllingOwnVisibility = false;
    private boolean displaySubPanels = true;
    /**
     * Checked by the parent's updateSourceInfo: panels not visible to the mouse are skipped during
     * hit testing, and panels that ignore clicks are recorded without being descended into.
     */
    boolean visibleToMouse = true;
    boolean ignoreMouseClicks = false;
    private int layer;
    /**
     * paintBorder draws this stroke only when its isVisible reports true;
     * setBorderStrokeVisibility swaps in a copy with a different visibility.
     */
    private FevStroke borderStroke = new FevStroke(false);
    protected FevRectangularArea frame;
    /**
     * Optional outline in panel coordinates. When set, it clips painting, replaces the bounding
     * rectangle for onOpaqueArea hit testing, is drawn as the border, and makes isCompletelyOpaque
     * false.
     */
    private Shape visibleBounds;
    /**
     * Maps panel coordinates to the parent, with the translation to position handled separately.
     * Setters swap in modified copies rather than changing this object.
     */
    protected FevAffineTransform affineTransform;
    protected double minimumScaleFactor = DEFAULT_MINIMUM_SCALE_FACTOR;
    protected double maximumScaleFactor = DEFAULT_MAXIMUM_SCALE_FACTOR;
    /**
     * Scale limits and the two remembered scale factors used by toggleScaleFactor; each starts
     * from the matching static default.
     */
    protected double iconificationScaleBoundary = DEFAULT_ICONIFICATION_SCALE_BOUNDARY;
    protected double iconifiedScaleFactor = DEFAULT_ICONIFIED_SCALE_FACTOR;
    protected double maximizedScaleFactor = DEFAULT_MAXIMIZED_SCALE_FACTOR;
    /**
     * Label used by getIDString, toString and the ID-based sub panel lookups.
     */
    protected FevString IDString = DEFAULT_PANEL_ID_STRING;
    /**
     * List shared by every member of a panel group, each member holding the same reference.
     * insertBelowInPanelGroup and insertInFrontInPanelGroup keep its order the same as the
     * members' relative order in the parent's subPanels.
     */
    private ArrayList<FevPanel> panelGroup;
    private FevPanel associatedPanel;
    protected boolean disposalUnderWay;
    /**
     * Makes paintNonInconifiedFevPanel paint the background even when the paint strategy reports
     * no invalid background area.
     */
    private boolean alwaysPaintBackground;
    /**
     * Saved z-order index from restorePanelParameters; -1 until one is restored. This class only
     * stores it.
     */
    private int restoredZOrderIndex = -1;


    /**
     * Wraps a ReentrantLock so that nested panel methods, each taking the lock on the same thread
     * (for example addSubPanel, then addSubPanelToLayer, then addSingleSubPanelToLayer), do not
     * block themselves. Every lock must be matched by an unlock, which is why callers pair them in
     * try/finally.
     */
    public static class FevPaintLock {
        int count = 0;
        ReentrantLock paintLock = new ReentrantLock();

        public void lock() {
            paintLock.lock();
        }


        /**
         * A snapshot only: another thread may take the lock right after an unlocked result is
         * returned.
         */
        public boolean isHeldByCurrentThreadOrIsUnlocked() {
            return paintLock.isHeldByCurrentThread() || !paintLock.isLocked();
        }

        public void unlock() {
            paintLock.unlock();
        }
    }

    /**
     * One instance for every panel, so taking it serializes all panel mutation and painting in the
     * process, not just one panel's.
     */
    public final static FevPaintLock paintLock = new FevPaintLock();

    /**
     * Blocks until the shared lock is free, or returns at once if the current thread already holds
     * it; each call needs a matching releasePaintLock.
     */
    public static void seizePaintLock() {

        paintLock.lock();
    }

    public static void releasePaintLock() {

        paintLock.unlock();

    }
    /**
     * Takes the next ID, records the parent (which may be null until setFevGDIParent is called),
     * and starts with an identity transform, opaque painting and the default font. The size stays
     * null and the panel starts hidden.
     */
    public FevPanel(FevClerkedPanel parent) {
        super();

        panelID = LAST_ID_ASSIGNED.getAndIncrement();
        this.fevGDIParentClerked = parent;
        this.affineTransform = new FevAffineTransform();
        opaque = true;
        font = FevFont.getDefaultFont();
    }



    public int getPanelID() {
        return panelID;
    }

    public int getRestoredZOrderIndex() {
        return restoredZOrderIndex;
    }

    public void setRestoredZOrderIndex(int restoredZOrderIndex) {
        this.restoredZOrderIndex = restoredZOrderIndex;
    }

    /**
     * Both return 0 and change nothing in this class.
     */
    public int undo() {
        return 0;

    }


    public int redo() {
        return 0;
    }

    /**
     * Compares IDs only, so two different panel objects never match unless they share an ID; a
     * null argument throws NullPointerException.
     */
    public boolean equals(FevPanel panel) {
        return this.panelID == panel.getPanelID();
    }


    /**
     * Object-level override used by collections; null and non-panel arguments give false, which
     * keeps it consistent with hashCode.
     */
    public boolean equals(Object object) {
        if (object instanceof FevPanel) {
            return this.equals((FevPanel) object);
        }

        return false;
    }




    @Override
    public int hashCode() {
        return this.panelID;

    }

    public FevClerkedPanel getFevGDIParent() {
        return fevGDIParentClerked;
    }
    //Should not be used normally.
    // The only need to change parent after construction is if the parent
    //must be set later because the panel component is not inside a panel component
    public void setFevGDIParent(FevClerkedPanel parent) {
        // addSubPanel calls this with the new parent, and removeSubPanel calls it with null.
        seizePaintLock();
        try {
            this.fevGDIParentClerked = parent;
        } finally {
            releasePaintLock();
        }
        ;
    }
    /**
     * When a subclass returns true, paintSubPanels copies this child's buffer, and its invalid
     * area, offset by DROP_SHADOW_THICKNESS on both axes.
     */
    public boolean isDropShadow() {
        return false;
    }

    public FevPanel getAssociatedPanel() {
        return associatedPanel;
    }

    public void setAssociatedPanel(FevPanel associatedPanel) {
        seizePaintLock();
        try {
            this.associatedPanel = associatedPanel;
        } finally {
            releasePaintLock();
        }
        ;
    }

    private boolean isInPanelGroup() {
        return panelGroup != null;
    }

    private ArrayList<FevPanel> getPanelGroup() {
        return panelGroup;
    }
    public boolean isTotallyControllingOfSubPanelVisibility() {
        return totallyControllingOfSubPanelVisibility;
    }

    //Beware
    // If set totally controlling of visibility to true it means that methods
    // in the panel will control the visibility of all sub panels.
    // but if they are reset to completely visible inadvertently, as often may happen,
    // this parent panel will no longer be visible
    // Only set to true if you are SURE you are going to manage visiblity of ALL
    // sub panels.
    public void setTotallyControllingOfSubPanelVisibility(boolean totallyControllingOfSubPanelVisibility) {
        seizePaintLock();
        try {
            this.totallyControllingOfSubPanelVisibility = totallyControllingOfSubPanelVisibility;
        } finally {
            releasePaintLock();
        }
    }


    public boolean isTotallyControllingOfOwnVisibility() {
        return totallyControllingOwnVisibility;
    }

    //Beware
    // If set totally controlling of own visibility to true it means that methods
    // in the panel will control its own visibility, and makeAllSubPanelsVisible
    // of the parent will leave it alone.
    public void setTotallyControllingOfOwnVisibility(boolean totallyControllingOwnVisibility) {
        seizePaintLock();
        try {
            this.totallyControllingOwnVisibility = totallyControllingOwnVisibility;
        } finally {
            releasePaintLock();
        }
    }

    /**
     * Recurses through the tree under the lock. A child that controls its own visibility is
     * skipped together with its whole subtree; a child that controls its sub panels' visibility is
     * shown but not recursed into. Each setVisible call may invalidate part of the parent.
     */
    public void makeAllSubPanelsVisible() {
        seizePaintLock();
        try {
            if (subPanels != null) {
                //Unless one of the sub panels is totally controlling of visibility
                // make sure they are all visible
                for (FevPanel subPanel : subPanels) {
                    if (!subPanel.isTotallyControllingOfOwnVisibility()) {
                        subPanel.setVisible(true);
                        if (!subPanel.isTotallyControllingOfSubPanelVisibility()) {
                            subPanel.makeAllSubPanelsVisible();
                        }
                    }

                }


            }
        } finally {
            releasePaintLock();
        }
    }

    public boolean isAlwaysPaintBackground() {
        return alwaysPaintBackground;
    }

    public void setAlwaysPaintBackground(boolean alwaysPaintBackground) {
        seizePaintLock();
        try {
            this.alwaysPaintBackground = alwaysPaintBackground;
        } finally {
            releasePaintLock();
        }
    }

    /**
     * Builds a fresh "Panel: <class name>" FevString on every call while IDString equals the
     * sentinel, and never stores it; otherwise returns the stored value.
     */
    public FevString getIDString() {
        if (IDString.equals(DEFAULT_PANEL_ID_STRING)) {
            return new FevString("Panel: " + getClassName());
        }
        return IDString;
    }

    public void setIDString(FevString IDString) {
        seizePaintLock();
        try {
            this.IDString = IDString;
        } finally {
            releasePaintLock();
        }
        ;
    }

    /**
     * Wraps the text and delegates; the nested lock taken by the FevString overload is fine
     * because the lock is reentrant.
     */
    public void setIDString(String IDString) {
        seizePaintLock();
        try {
            setIDString(new FevString(IDString));
        } finally {
            releasePaintLock();
        }
        ;
    }

    /**
     * For a panel without an assigned ID string this yields "FevPanel: Panel: " followed by the
     * class name.
     */
    public String toString() {
        String id = "null";
        if (this.getIDString() != null) {
            id = getIDString().toString();
        }
        return "FevPanel: " + id;
    }



    public FevFont getFont() {
        return font;
    }

    /**
     * A null font is reported through Log.fatal before the assignment; no repaint is requested, so
     * the new font shows on the next paint.
     */
    public void setFont(FevFont font) {
        seizePaintLock();
        try {
            if (font == null) {
                Log.fatal("Attempt to set a null font in a panel [%s]", this);
            }
            this.font = font;
        } finally {
            releasePaintLock();
        }
        ;
    }

    public FevColor getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * On a non-opaque panel a null color is ignored and the previous color is kept. On an opaque
     * panel null clears the color, so getResolvedBackgroundColor falls back to the parent's. Only
     * a panel that is effectively visible invalidates itself.
     */
    public void setBackgroundColor(FevColor backgroundColor) {
        seizePaintLock();
        try {
            if (backgroundColor == null && !isOpaque()) {
                return;
            }
            this.backgroundColor = backgroundColor;
            if (isVisible()) {
                Log.logRepaint("****************************************************");
                Log.logRepaint("SET BACKGROUND: %s Rectangle: %s ScaleFactor: %s", getIDString(), getPanelToBufferMappingRectangle(), getScaleFactor());
                this.invalidate();
            }
        } finally {
            releasePaintLock();
        }
        ;
    }

    // Sets background color immediately and does not cause an invalidate.
    // Useful for resetting the background color if the initialization of an input
    // panel is changing the background color to a different color than the user
    // has previously set the color to.
    protected void setBackgroundColorImmediately(FevColor backgroundColor) {
        // Stores the color with no null check, opacity check or invalidation.
        seizePaintLock();
        try {
            this.backgroundColor = backgroundColor;
        } finally {

            releasePaintLock();
        }
    }

    /**
     * Walks up the parent chain until some panel has a non-null color, so a panel with no color of
     * its own needs a parent. A FevInputPanel whose isModel is true gets the fixed sky-blue color
     * whatever was resolved.
     */
    public FevColor getResolvedBackgroundColor() {
        FevColor color = this.getBackgroundColor();
        if (color == null) {
            color = fevGDIParentClerked.getResolvedBackgroundColor();
        }
        if (this instanceof FevInputPanel) {
            FevInputPanel inputPanel = (FevInputPanel)this;
            if (inputPanel.isModel()) {
                return FevColor.COLOR_BACKGROUND_FORMEVER_SKY_BLUE;
            }

        }
        return color;
    }

    /**
     * Unlike texture and image, this does not invalidate, so a new fill appears only after the
     * next repaint. paintBackground gives a fill priority over a texture and a color, but not over
     * an image.
     */
    public void setBackgroundFill(FevFill backgroundFill) {
        seizePaintLock();
        try {
            this.backgroundFill = backgroundFill;
        } finally {
            releasePaintLock();
        }
        ;
    }

    /**
     * Invalidates the whole panel if it is effectively visible.
     */
    public void setBackgroundTexture(FevTexture backgroundTexture) {
        seizePaintLock();
        try {
            this.backgroundTexture = backgroundTexture;
            if (isVisible()) {
                this.invalidate();
            }
        } finally {
            releasePaintLock();
        }
        ;
    }

    /**
     * A background image wins over fill, texture and color in paintBackground; it invalidates only
     * when the panel is effectively visible.
     */
    public void setBackgroundImage(FevImage backgroundImage) {
        seizePaintLock();
        try {
            this.backgroundImage = backgroundImage;
            if (isVisible()) {
                this.invalidate();
            }
        } finally {
            releasePaintLock();
        }
        ;
    }
    public boolean isOpaque() {
        return opaque;
    }

    /**
     * True only for an opaque panel with no visibleBounds shape, because a shape leaves parts of
     * the bounding rectangle undrawn.
     */
    public boolean isCompletelyOpaque() {
        return isOpaque() && visibleBounds == null;
    }
    /**
     * Combining opaque with a translucent background color is reported through Log.fatal; a
     * visible panel is then invalidated so it repaints with or without its background.
     */
    public void setOpaque(boolean opaque) {
        seizePaintLock();
        try {
            this.opaque = opaque;
            if (opaque && this.getBackgroundColor() != null && this.getBackgroundColor().isTranslucent()) {
                Log.fatal("Shouldn't set a translucent background on an opaque panel.");
            }
            if (isVisible()) {
                invalidate();
            }
        } finally {
            releasePaintLock();
        }
        ;
    }

    /**
     * Sets the flag with no color check and no invalidation.
     */
    protected void setOpaqueDirectly(boolean opaque) {
        seizePaintLock();
        try {
            this.opaque = opaque;
        } finally {
            releasePaintLock();
        }
        ;
    }

    /**
     * The raw flag, without the parent chain that isVisible takes into account.
     */
    public boolean isFlaggedVisible() {
        return visible;
    }

    /**
     * Visible only if the flag is set and the parent (plus the subordinate parent, when there is
     * one) is visible, checked recursively up the tree. A panel with neither parent reports false
     * here; for example, a flagged panel under a hidden parent reports false.
     */
    public boolean isVisible() {
        boolean parentPanelVisible;
        if (getSubordinateParent() != null) {
            parentPanelVisible = getSubordinateParent().isVisible() && fevGDIParentClerked.isVisible();

        } else if (fevGDIParentClerked != null) {
            parentPanelVisible = fevGDIParentClerked.isVisible();
        } else {

            return false;
        }
        if (!parentPanelVisible) {
            return false;
        }
        return visible;
    }

    /**
     * Returns null here, so isVisible checks only the normal parent.
     */
    public FevClerkedPanel getSubordinateParent() {
        return null;
    }
    /**
     * Clears the flag and drops the buffer without invalidating anything in the parent, unlike
     * setVisible(false), so the old image stays on screen until that area is repainted for some
     * other reason.
     */
    public void turnOffVisible() {
        seizePaintLock();
        try {
            this.visible = false;
            this.offScreenBuffer = null;
        } finally {
            releasePaintLock();
        }

    }

    // BE CAREFUL. Setting a panel to visible will not force parent panels to also
    // be visible. If this is not the case, this panel will not actually become visible
    // until  and unless its parent panel is made visible.
    public void setVisible(boolean makeVisible) {
        // Compares effective visibility before and after setting the flag, so nothing happens when
        // the parent chain is hidden either way. Only a change to effectively hidden invalidates
        // the old footprint in the parent and this panel's buffers; becoming visible requests no
        // repaint here.
        seizePaintLock();
        try {
            boolean oldVisibility = this.isVisible();
            visible = makeVisible;
            if (oldVisibility != this.isVisible()) {
                Log.logRepaint("Panel visibility changing from %s to %s ", oldVisibility, makeVisible);
                if (!this.isVisible()) {
                    FevPanel parentPanel = this.getFevGDIParent();
                    if (parentPanel == null) {
                        Log.fatal("Panel set to invisible has to have a non-null parent");
                    }
                    // The footprint is computed from the current size, position and transform.
                    // invalidate now finds the panel hidden, so invalidateAllOffScreenBuffers only
                    // marks buffers.
                    parentPanel.invalidate(this.getBoundaryRectOfTransformedPanelRectangle());
                    this.invalidateAllOffScreenBuffers();
                }
            }
        } finally {
            releasePaintLock();
        }
    }

    public boolean isVisibleToMouse() {
        return visibleToMouse;
    }

    // Makes mouse events unaware of this clerkedPanel. This is used mainly to allow
    // drop events to "fall through" until they reach an interested drop target.
    // When dragging, it is important that this be combined with becoming
    // move to front so that it is on the same layer (DRAG_LAYER) as the dragged
    // objects.
    public void setVisibleToMouse(boolean visibleToMouse) {
        // Changes only hit testing in updateSourceInfo; painting is unaffected.
        seizePaintLock();
        try {
            this.visibleToMouse = visibleToMouse;
        } finally {
            releasePaintLock();
        }
    }

    public boolean isIgnoreMouseClicks() {
        return ignoreMouseClicks;
    }

    public void setIgnoreMouseClicks(boolean ignoreMouseClicks) {
        seizePaintLock();
        try {
            this.ignoreMouseClicks = ignoreMouseClicks;
        } finally {
            releasePaintLock();
        }
    }

    public boolean isGlassPane() {
        return false;
    }

    // You are shooting yourself in the foot if you use this after you have
    // made many syncronization calls based on the internal state that
    // was previous there.
    public void setVisibleBounds(Shape visibleBounds) {
        // The shape is in panel coordinates and replaces the rectangle for clipping, hit testing
        // and the border from the next paint or mouse event; no invalidation is done here.
        seizePaintLock();
        try {
            this.visibleBounds = visibleBounds;
        } finally {
            releasePaintLock();
        }
    }

    public Shape getVisibleBounds() {
        return visibleBounds;
    }

    public boolean isDisplaySubPanels() {
        return displaySubPanels;
    }

    public void setDisplaySubPanels(boolean displaySubPanels) {
        seizePaintLock();
        try {
            this.displaySubPanels = displaySubPanels;
        } finally {
            releasePaintLock();
        }
    }

    public static final int MINIMUM_OFFICE_REVEAL = 100;
    public int getLayer() {
        return layer;
    }

    /**
     * Stores the number only; the position in the parent's list changes through the parent's
     * setLayer(FevPanel, int) or an add method.
     */
    protected void setLayer(int layer) {
        seizePaintLock();
        try {
            this.layer = layer;
        } finally {
            releasePaintLock();
        }
    }

    public FevStroke getBorderStroke() {
        return borderStroke;
    }

    /**
     * Replaces the stroke with a modified copy, without taking the paint lock or invalidating.
     */
    public void setBorderStrokeVisibility(boolean visible) {
        borderStroke = borderStroke.getCopyWithUpdatedVisibility(visible);
    }

    public void setBorderStroke(FevStroke borderStroke) {
        seizePaintLock();
        try {
            this.borderStroke = borderStroke;
        } finally {
            releasePaintLock();
        }
    }

    public boolean isFevOffice() {
        if (this instanceof FevOffice) {
            return true;
        }
        return false;
    }

    /**
     * True only for direct children of the FevOffice from FevLocalMain; deeper descendants and the
     * office itself give false.
     */
    public boolean isFevOfficePage() {
        if (!this.isFevOffice()) {
            return FevLocalMain.getLocalMain().getFevOffice().isSubPanel(this);
        }
        return false;
    }

    /**
     * Direct children only; the match uses equals, so it is by panel ID.
     */
    public boolean isSubPanel(FevPanel subPanel) {
        seizePaintLock();
        try {
            if (subPanels == null) {
                return false;
            }
            return subPanels.indexOf(subPanel) != -1;
        } finally {
            releasePaintLock();
        }

    }

    /**
     * Depth-first search through direct children and then each child's subtree; a panel is not its
     * own descendant, and a panel with no list returns false.
     */
    public boolean isDescendant(FevPanel descendantPanel) {
        seizePaintLock();
        try {
            if (subPanels == null) {
                return false;
            }
            if (this.isSubPanel(descendantPanel)) {
                return true;
            }
            for (FevPanel subPanel : subPanels) {
                if (subPanel.isDescendant(descendantPanel)) {
                    return true;
                }
            }
            return false;
        } finally {
            releasePaintLock();
        }
    }
    public boolean hasSubPanels() {
        seizePaintLock();
        try {
            return subPanels != null && subPanels.size() > 0;
        } finally {
            releasePaintLock();
        }

    }

    /**
     * Returns the live list, which may be null, not a copy; the lock is released on return, so a
     * caller that iterates it without holding the paint lock can see it change.
     */
    public ArrayList<FevPanel> getSubPanels() {
        seizePaintLock();
        try {
        return subPanels;
        } finally {
            releasePaintLock();
        }

    }

    /**
     * Creates the list on first use, reports a duplicate through Log.fatal, inserts by layer
     * (taking the whole group along if the child is in one), then sets the child's parent. The
     * cast requires this panel to be a FevClerkedPanel; any other type throws ClassCastException.
     */
    public void addSubPanel(FevPanel subPanel, int layer) {
        seizePaintLock();
        try {
            if (subPanels == null) {
                subPanels = new ArrayList<FevPanel>();
            }
            if (subPanels.indexOf(subPanel) != -1) {
                Log.fatal("Attempt to add a sub panel that is already in sub panel list");
            }
            addSubPanelToLayer(subPanel, layer);



            subPanel.setFevGDIParent(((FevClerkedPanel) this));
        } finally {
            releasePaintLock();
        }
    }

    /**
     * Returns the list position, which is the z-order that storePanelParameters saves, or -1 when
     * there is no list or the panel is absent.
     */
    public int getSubPanelIndex(FevPanel subPanel) {
        seizePaintLock();
        try {
            if (subPanels == null) {
                return -1;
            }
            return subPanels.indexOf(subPanel);
        } finally {
            releasePaintLock();
        }

    }



    /**
     * A grouped panel brings its whole group to the layer, so group members stay together in the
     * list.
     */
    private void addSubPanelToLayer(FevPanel subPanel, int layer) {
        seizePaintLock();
        try {
            if (subPanel.isInPanelGroup()) {
                addPanelGroupToLayer(subPanel.getPanelGroup(), layer);
            } else {
                addSingleSubPanelToLayer(subPanel, layer);
            }
        } finally {
            releasePaintLock();
        }
    }

    /**
     * Removes any earlier entry, then inserts before the first panel on a higher layer, which puts
     * the child in front of every existing panel on its own layer. With layers [10, 10, 200],
     * adding at 10 lands at index 2. The list must already exist.
     */
    private void addSingleSubPanelToLayer(FevPanel subPanel, int layer) {
        seizePaintLock();
        try {
            subPanel.setLayer(layer);
            subPanels.remove(subPanel);
            for (int i = 0; i < subPanels.size(); ++i) {
                FevPanel panel = subPanels.get(i);
                if (panel.getLayer() > layer) {
                    subPanels.add(i, subPanel);
                    return;
                }
            }
            subPanels.add(subPanel);
        } finally {
            releasePaintLock();
        }
    }

    /**
     * Removes every member and sets its layer, then inserts them as one block before the first
     * higher-layer panel. Inserting from the last member down at the same index keeps group order:
     * group [A, B] into [x(10), y(200)] gives [x, A, B, y]. With no higher layer the block is
     * appended.
     */
    private void addPanelGroupToLayer(ArrayList<FevPanel> panelGroup, int layer) {
        seizePaintLock();
        try {
            for (FevPanel panel : panelGroup) {
                subPanels.remove(panel);
                panel.setLayer(layer);
            }
            for (int i = 0; i < subPanels.size(); ++i) {
                FevPanel panel = subPanels.get(i);
                if (panel.getLayer() > layer) {
                    for (int j = panelGroup.size() - 1; j >= 0; --j) {
                        panel = panelGroup.get(j);
                        subPanels.add(i, panel);
                    }
                    return;
                }
            }
            for (FevPanel groupmemberPanel : panelGroup) {
                subPanels.add(groupmemberPanel);
            }
        } finally {
            releasePaintLock();
        }
    }

    /**
     * Inserts directly before topSubPanel without changing the layer or parent and without
     * removing an existing entry; an absent topSubPanel is reported through Log.fatal.
     */
    protected void addBelowSubPanel(FevPanel subPanel, FevPanel topSubPanel) {
        seizePaintLock();
        try {
            for (int i = 0; i < subPanels.size(); ++i) {
                FevPanel child = subPanels.get(i);
                if (child.equals(topSubPanel)) {
                    subPanels.add(i, subPanel);
                    return;
                }
            }
            Log.fatal("Sub panel not found.");
        } finally {
            releasePaintLock();
        }
    }
    /**
     * Shorthand for adding on DEFAULT_LAYER.
     */
    public void addSubPanel(FevPanel subPanel) {
        seizePaintLock();
        try {
            addSubPanel(subPanel, DEFAULT_LAYER);
        } finally {
            releasePaintLock();
        }
    }

    /**
     * Removing and re-adding on the same layer puts the child after all its peers on that layer,
     * so it is drawn last among them and hit-tested first; a grouped child brings its group along.
     */
    public void moveToFrontOfCurrentLayer(FevPanel subPanel) {
        seizePaintLock();
        try {
            boolean result = subPanels.remove(subPanel);
            if (!result) {
                Log.fatal("Attempt to moveToFrontOfCurrentLayer a subPanel that is not a sub clerkedPanel of this clerkedPanel .");
            }
            this.addSubPanelToLayer(subPanel, subPanel.getLayer());
        } finally {
            releasePaintLock();
        }
    }
    /**
     * Asks the parent to reorder this panel; without a parent it does nothing.
     */
    public void moveToFrontOfCurrentLayer() {
        seizePaintLock();
        try {
            if (fevGDIParentClerked != null) {
                fevGDIParentClerked.moveToFrontOfCurrentLayer((this));
            }
        } finally {
            releasePaintLock();
        }
    }

    /**
     * Scans the parent's list for this panel and then looks only at the next entry: another
     * DEFAULT_LAYER panel means this one is behind it, while a different layer or the end of the
     * list means it is at the front.
     */
    public boolean isFrontOfDefaultLayer() {
        seizePaintLock();
        try {
            if (fevGDIParentClerked == null) {
                Log.fatal("Panel has no parent to check layer position.");
            }
            if (getLayer() != DEFAULT_LAYER) {
                return false;
            }
            boolean foundThis = false;
            ArrayList<FevPanel> subpanels = fevGDIParentClerked.getSubPanels();
            for (FevPanel panel : subpanels) {
                if (foundThis) {
                    if (panel.getLayer() == DEFAULT_LAYER) {
                        return false;
                    } else {
                        // This is just an optimization that assumes that the subclerkedPanels
                        // are already sorted by layer, so there is no need to continue
                        // looping.
                        return true;
                    }

                } else {
                    foundThis = panel.equals(this);
                }
            }
            return true;

        } finally {
            releasePaintLock();
        }
    }


    /**
     * Only panels after subPanel, which are painted over it, are checked. Any visible one whose
     * parent-space boundary rectangle intersects subPanel's makes the answer false. These are
     * axis-aligned bounds, so rotated panels count as overlapping by their enclosing boxes.
     */
    public boolean isSubPanelAVisibleTopOfZOrder(FevPanel subPanel) {
        seizePaintLock();
        try {
            boolean panelFound = false;
            for (FevPanel panel : this.subPanels) {
                if (panel.equals(subPanel)) {
                    panelFound = true;
                    continue;
                }
                if (panelFound) {
                    if (panel.isVisible()) {
                        if (panel.getBoundaryRectOfTransformedPanelRectangle().intersects(subPanel.getBoundaryRectOfTransformedPanelRectangle())) {
                            return false;
                        }
                    }
                }
            }
            return true;
        } finally {
            releasePaintLock();
        }

    }


    /**
     * Moves an existing child to another layer, placing it in front of that layer's current
     * members; a non-child is reported through Log.fatal.
     */
    public void setLayer(FevPanel subPanel, int layer) {
        seizePaintLock();
        try {
            boolean result = subPanels.remove(subPanel);
            if (!result) {
                Log.fatal("Attempt to remove a subPanel that is not a sub panel of this clerkedPanel.");
            }
            this.addSubPanelToLayer(subPanel, layer);
        } finally {
            releasePaintLock();
        }
    }
    /**
     * Removes the child from its group and clears its parent; no area is invalidated, so the
     * caller must repaint the vacated region. The list must exist.
     */
    public void removeSubPanel(FevPanel subPanel) {
        seizePaintLock();
        try {
            if (subPanel == null) {
                Log.fatal("Attempt to remove null subPanel.");
            }
            boolean result = subPanels.remove(subPanel);
            if (!result) {
                Log.fatal("Attempt to remove clerkedPanel from sub panels - not found");
            }
            subPanel.removeFromPanelGroup();
            subPanel.setFevGDIParent(null);

        } finally {
            releasePaintLock();
        }
    }

    /**
     * Removes this panel from the list all members share, so the other members stop moving or
     * scaling it, then drops its own reference.
     */
    protected void removeFromPanelGroup() {
        seizePaintLock();
        try {
            if (panelGroup != null) {

                boolean result = panelGroup.remove(this);
                if (!result) {
                    Log.fatal("Sub panel is not in panel group that it is holding %s", this);
                }

                panelGroup = null;
            }
        } finally {
            releasePaintLock();
        }
    }

    /**
     * Disposes children first (each one removes itself from this panel's list), then removes this
     * panel from its parent and frees the buffer; a parent is required.
     */
    public void actualDispose() {
        seizePaintLock();
        try {
            this.disposeSubPanels();
            fevGDIParentClerked.removeSubPanel(this);
            if (this.offScreenBuffer != null) {
                this.offScreenBuffer.dispose();
                this.offScreenBuffer = null;
            }


        } finally {
            releasePaintLock();
        }

    }


    /**
     * After every child has gone, the list itself is set to null, so hasSubPanels is false and the
     * next add creates a fresh list.
     */
    protected void disposeSubPanels() {
        seizePaintLock();
        try {
            if (subPanels != null) {
                // Dispose a copy because disposing removes each child from subPanels
                FevPanel[] copyOfSubPanels = new FevPanel[0];
                copyOfSubPanels = subPanels.toArray(copyOfSubPanels);

                for (FevPanel childToBeDisposed : copyOfSubPanels) {
                    childToBeDisposed.actualDispose();
                }


                subPanels = null;

            }
        } finally {
            releasePaintLock();
        }
    }
    /**
     * Collects the matches into a separate list before removing them, so removal does not disturb
     * the iteration; the local list hides the field of the same name.
     */
    public void removeSubPanelsByIDString(FevString ID) {
        seizePaintLock();
        try {
            ArrayList<FevPanel> subPanels = getSubPanelsByIDString(ID);
            for (FevPanel subPanel : subPanels) {
                removeSubPanel(subPanel);
            }
        } finally {
            releasePaintLock();
        }
    }

    /**
     * Returns null when nothing matches; more than one match is reported through Log.fatal and the
     * first in z-order is returned.
     */
    public FevPanel getUniqueSubPanelsByIDString(FevString ID) {
        seizePaintLock();
        try {
            ArrayList<FevPanel> subPanels = getSubPanelsByIDString(ID);
            if (subPanels.size() == 0) {
                return null;
            }
            if (subPanels.size() > 1) {
                Log.fatal("There are %d sub nonatomicpanels with the ID: %s. Expecting exactly one.",
                          subPanels.size(), ID);
            }
            return subPanels.get(0);
        } finally {
            releasePaintLock();
        }
    }

    /**
     * Matches on getIDString, so panels without an assigned ID are compared by their generated
     * class-name label; the list must exist.
     */
    private ArrayList<FevPanel> getSubPanelsByIDString(FevString ID) {
        seizePaintLock();
        try {
            ArrayList<FevPanel> subPanelsByID = new ArrayList<FevPanel>();
            for (FevPanel subPanel : subPanels) {
                if (subPanel.getIDString().equals(ID)) {
                    subPanelsByID.add(subPanel);
                }
            }
            return subPanelsByID;
        } finally {
            releasePaintLock();
        }
    }



    /**
     * Sets the flag only; nothing is invalidated here.
     */
    public void highlight(boolean forHighLight) {
        seizePaintLock();
        try {
            this.highlighted = forHighLight;
        } finally {
            releasePaintLock();
        }
        ;
    }

    public boolean isHighLighted() {
        return highlighted;
    }

    public boolean isDropReady() {
        return dropReady;
    }

    public void setDropReady(boolean dropReady) {
        seizePaintLock();
        try {
            this.dropReady = dropReady;
        } finally {
            releasePaintLock();
        }
    }

    /**
     * Joining a second group is reported through Log.fatal, because each panel holds a single
     * shared list.
     */
    private void setPanelGroup(ArrayList<FevPanel> panelGroup) {
        seizePaintLock();
        try {
            if (this.panelGroup != null) {
                Log.fatal("Attempt to set a panel group on a panel (%s) that already has one.", this);
            }
            this.panelGroup = panelGroup;
        } finally {
            releasePaintLock();
        }
    }

    /**
     * Starts a group list containing only this panel; other panels join through the insert
     * methods.
     */
    public void startPanelGroup() {
        seizePaintLock();
        try {
            if (this.panelGroup != null) {
                Log.fatal("Attempt to start a group with a panel already in a group.");
            }
            this.panelGroup = new ArrayList<FevPanel>();
            this.panelGroup.add(this);
        } finally {
            releasePaintLock();
        }
    }

    /**
     * Places groupmember directly before this panel both in the group list and in the shared
     * parent's subPanels, and gives it this panel's layer. With group [A] and parent [X, A, Y],
     * inserting B below A gives group [B, A] and parent [X, B, A, Y].
     */
    public void insertBelowInPanelGroup(FevPanel groupmember) {
        seizePaintLock();
        try {
            // All members of a group must have the same parent
            if (!this.getFevGDIParent().equals(groupmember.getFevGDIParent())) {
                Log.fatal("A group member (%s) must have the same parent as other members of the group (%s)", groupmember, this);
            }
            if (this.panelGroup == null) {
                Log.fatal("Attempt to add a panel to a group that hasn't been started.");
            }

            int thisIndex = this.panelGroup.indexOf(this);
            if (thisIndex == -1) {
                Log.fatal("Panel (%s) does not belong to its panel group.", this);
            }
            // add before this in group list
            panelGroup.remove(groupmember);
            panelGroup.add(thisIndex, groupmember);
            // this is in our group
            groupmember.setPanelGroup(panelGroup);
            // move its position in subpanels before us

            //first remove it
            this.getFevGDIParent().subPanels.remove(groupmember);
            //then it will not be before us
            int thisPosInSubAtoms = this.getFevGDIParent().subPanels.indexOf(this);
            //so this is the index of our position
            this.getFevGDIParent().subPanels.add(thisPosInSubAtoms, groupmember);
            // and it is on the same layer
            groupmember.setLayer(this.getLayer());
        } finally {
            releasePaintLock();
        }
    }

    /**
     * Mirror of insertBelowInPanelGroup: groupmember goes directly after this panel in both lists,
     * so it paints over this panel and is hit-tested before it. With parent [X, A, Y], inserting B
     * gives [X, A, B, Y].
     */
    public void insertInFrontInPanelGroup(FevPanel groupmember) {
        seizePaintLock();
        try {
            // All members of a group must have the same parent
            if (!this.getFevGDIParent().equals(groupmember.getFevGDIParent())) {
                Log.fatal("A group member (%s) must have the same parent as other members of the group (%s)", groupmember, this);
            }
            if (this.panelGroup == null) {
                Log.fatal("Attempt to add a panel to a group that hasn't been started.");
            }
            int thisIndex = this.panelGroup.indexOf(this);
            if (thisIndex == -1) {
                Log.fatal("Panel (%s) does not belong to its panel group.", this);
            }
            // add after this in group list
            panelGroup.remove(groupmember);
            panelGroup.add(thisIndex + 1, groupmember);
            // this is in our group
            groupmember.setPanelGroup(panelGroup);
            // move its position in subpanels after us

            //first remove it
            this.getFevGDIParent().subPanels.remove(groupmember);
            //then it will be one after us
            int thisPosInSubAtoms = this.getFevGDIParent().subPanels.indexOf(this);
            this.getFevGDIParent().subPanels.add(thisPosInSubAtoms + 1, groupmember);
            // and it is on the same layer
            groupmember.setLayer(this.getLayer());
        } finally {
            releasePaintLock();
        }
    }

    /**
     * Empties the shared list from the end, clearing every other member's reference, then this
     * panel's; the parent's subPanels order is left as it is. The group must exist.
     */
    public void destroyPanelGroup() {
        seizePaintLock();
        try {
            for (int i = panelGroup.size() - 1; i >= 0; --i) {
                FevPanel ttrClerk = panelGroup.remove(i);
                if (!ttrClerk.equals(this)) { // don't change our own

                    ttrClerk.clearPanelGroup();
                }
            }
            panelGroup = null;
        } finally {
            releasePaintLock();
        }
    }

    /**
     * Used by destroyPanelGroup so other members drop their reference; clearing a missing group is
     * reported through Log.fatal.
     */
    private void clearPanelGroup() {
        seizePaintLock();
        try {
            if (panelGroup == null) {
                Log.fatal("Cannot clear a nonexistent panel group");
            }
            panelGroup = null;
        } finally {
            releasePaintLock();
        }
    }
    public double getScaleFactor() {
        seizePaintLock();
        try {
            return affineTransform.getScaleFactor();
        } finally {
            releasePaintLock();
        }
    }


    /**
     * Goes through actualSetScaleFactor, so group members scale too; no bounds check or
     * invalidation is done here.
     */
    public void setScaleFactor(double scaleFactor) {
        seizePaintLock();
        try {
            actualSetScaleFactor(scaleFactor);

        } finally {
            releasePaintLock();
        }
    }

    /**
     * The ratio is taken before the transform is replaced, and each other group member is
     * multiplied by it, keeping their relative scales: when this goes from 1.0 to 0.5, a member at
     * 0.8 becomes 0.4. The current scale must not be 0, because the ratio divides by it.
     */
    private void actualSetScaleFactor(double scaleFactor) {
        Log.logIfWidgetDebugOn("Setting scale factor on %s from %f to %f", getIDString(), getScaleFactor(), scaleFactor);
        double scaleRatio = scaleFactor / getScaleFactor();
        affineTransform = affineTransform.getCopyWithChangedScaleFactor(scaleFactor);
        scaleFactorChanging(scaleFactor);

        if (panelGroup != null) {
            for (FevPanel panel : panelGroup) {
                if (!panel.equals(this)) {
                    double panelScaleFactor = panel.getScaleFactor() * scaleRatio;

                    panel.affineTransform = panel.affineTransform.getCopyWithChangedScaleFactor(panelScaleFactor);
                    panel.scaleFactorChanging(panelScaleFactor);
                }

            }
        }
    }

    public double getMaximizedScaleFactor() {
        return maximizedScaleFactor;
    }
    public void setMaximizedScaleFactor(double maximizedScaleFactor) {
        seizePaintLock();
        try {
            this.maximizedScaleFactor = maximizedScaleFactor;
        } finally {
            releasePaintLock();
        }
    }

    public double getIconifiedScaleFactor() {
        return iconifiedScaleFactor;
    }
    public void setIconifiedScaleFactor(double iconifiedScaleFactor) {
        seizePaintLock();
        try {
            this.iconifiedScaleFactor = iconifiedScaleFactor;
        } finally {
            releasePaintLock();
        }
    }
    public double getIconificationScaleBoundary() {
        return iconificationScaleBoundary;
    }

    public void setIconificationScaleBoundary(double iconificationScaleBoundary) {
        seizePaintLock();
        try {
            this.iconificationScaleBoundary = iconificationScaleBoundary;
        } finally {
            releasePaintLock();
        }
    }

    protected double getMinimumScaleFactor() {
        return minimumScaleFactor;
    }
    public void setMinimumScaleFactor(double minimumScaleFactor) {
        seizePaintLock();
        try {
            this.minimumScaleFactor = minimumScaleFactor;
        } finally {
            releasePaintLock();
        }
    }

    public double getMaximumScaleFactor() {
        return maximumScaleFactor;
    }
    public void setMaximumScaleFactor(double maximumScaleFactor) {
        seizePaintLock();
        try {
            this.maximumScaleFactor = maximumScaleFactor;
        } finally {
            releasePaintLock();
        }
    }

    /**
     * A larger target scales up through zoomOut; an equal or smaller one goes through zoomIn, so
     * both paths keep the bounds checks and invalidation.
     */
    public void rescale(double scaleFactor) {
        seizePaintLock();
        try {
            if (this.affineTransform.getScaleFactor() < scaleFactor) {
                zoomOut(scaleFactor);
            } else {
                zoomIn(scaleFactor);
            }
        } finally {
            releasePaintLock();
        }



    }
    public void zoomIn() {
        zoomIn(1);
    }


    /**
     * Lowers the scale by the given number of increments: 1.0 with 2 steps outside Windows gives
     * 0.9. On FevOffice the zoom is refused when the panel would break the overhang limits; after
     * zooming, the panel moves to the front of its layer.
     */
    public void zoomIn(int increments) {
        seizePaintLock();
        try {
            double scaleFactor = affineTransform.getScaleFactor() - (increments * getScaleIncrement());
            FevPanel parentPanel = this.getFevGDIParent();
            if (parentPanel != null) {
                if (parentPanel.isFevOffice()) {
                    if (!this.canPanelBeScaledToNewScaleFactorWithinFevOffice(parentPanel, scaleFactor)) {
                        return;
                    }
                }
            }
            zoomIn(scaleFactor);

            this.moveToFrontOfCurrentLayer();
        } finally {
            releasePaintLock();
        }
    }

    // Zoom in - lowers the scale factor so that the panel appears smaller.
    public void zoomIn(double scaleFactor) {
        zoomIn(scaleFactor, true);
    }
    /**
     * The old footprint is captured before scaling because shrinking leaves part of it uncovered.
     * Group members get the same ratio with adjustPanelGroup false so they do not zoom the group
     * again. The parent invalidation uses the pre-zoom rectangle expanded for the drop shadow.
     */
    private void zoomIn(double scaleFactor, boolean adjustPanelGroup) {
        FevRectangle preZoomedRectangleOnParent = this.getBoundaryRectOfTransformedPanelRectangle();

        double scaleRatio = scaleFactor / this.affineTransform.getScaleFactor();

        boolean newScaleFactore = this.decreaseScaleFactor(scaleFactor, minimumScaleFactor);
        if (newScaleFactore) {

            if (adjustPanelGroup) {
                if (panelGroup != null) {
                    for (FevPanel panel : panelGroup) {
                        if (!panel.equals(this)) {
                            double panelScaleFactor = panel.getScaleFactor() * scaleRatio;
                            panel.zoomIn(panelScaleFactor, false);
                        }
                    }
                }
            }
            this.invalidateAllOffScreenBuffers();


            Log.logRepaint("************************************************");
            Log.logRepaint("ZOOM IN: %s Rectangle: %s New Scale: %s", this.getIDString(), preZoomedRectangleOnParent, this.getScaleFactor());
            fevGDIParentClerked.invalidateBecauseOfZooming(preZoomedRectangleOnParent);
        }
    }


    /**
     * Accepts any scale above the minimum less 0.00001, so a target equal to the minimum survives
     * floating-point error: with minimum 0.1, 0.1 is accepted and 0.05 is refused.
     */
    protected boolean decreaseScaleFactor(double scaleFactor, double minimumScaleFactor) {
        seizePaintLock();
        try {
            if (scaleFactor > minimumScaleFactor - .00001) {
                this.setScaleFactor(scaleFactor);
                this.scaleFactorChanging(scaleFactor);
                return true;
            }
            return false;
        } finally {
            releasePaintLock();
        }
    }


    /**
     * Hook called after each scale change with the new factor; it does nothing here.
     */
    public void scaleFactorChanging(double newScaleFactor) {
    }

    public void zoomOut() {
        zoomOut(1);
    }
    // Zoom out - increases the scale factor so that the panel appears larger.
    public void zoomOut(int increments) {
        double scaleFactor = affineTransform.getScaleFactor() + (increments * getScaleIncrement());
        zoomOut(scaleFactor);
        this.moveToFrontOfCurrentLayer();
    }


    public void zoomOut(double scaleFactor) {
        zoomOut(scaleFactor, true);
    }


    /**
     * Group members are scaled by the same ratio, without recursing back. The parent invalidation
     * uses the footprint after scaling, because growing makes the new, larger rectangle the one
     * that needs repainting.
     */
    public void zoomOut(double scaleFactor, boolean adjustPanelGroup) {
        double scaleRatio = scaleFactor / this.affineTransform.getScaleFactor();
        boolean newScaleFactor = this.increaseScaleFactor(scaleFactor);

        if (newScaleFactor) {

            if (adjustPanelGroup) {
                if (panelGroup != null) {
                    for (FevPanel panel : panelGroup) {
                        if (!panel.equals(this)) {
                            scaleFactor = panel.getScaleFactor() * scaleRatio;
                            panel.zoomOut(scaleFactor, false);
                        }
                    }
                }
            }

            Log.logRepaint("************************************************");
            Log.logRepaint("ZOOM OUT: %s Rectangle: %s New ScaleFactor: %s", this.getIDString(), this.getBoundingRectangle(), this.getScaleFactor());

            this.invalidateAllOffScreenBuffers();

            FevRectangle zoomedRectangleOnParent = this.getBoundaryRectOfTransformedPanelRectangle();

            fevGDIParentClerked.invalidateBecauseOfZooming(zoomedRectangleOnParent);




        }
    }


    /**
     * Accepts scales below the maximum plus 0.00001: with maximum 4, 4.0 is accepted and 4.05
     * refused.
     */
    protected boolean increaseScaleFactor(double scaleFactor) {
        if (scaleFactor < maximumScaleFactor + .00001) {
            this.actualSetScaleFactor(scaleFactor);
            this.scaleFactorChanging(scaleFactor);
            return true;
        }
        return false;
    }

    /**
     * Runs the becomingIconified hook without changing the scale.
     */
    public void setUpIconifiedState() {
        this.becomingIconified();
    }


    /**
     * Remembers the current scale in the slot for the state being left, then zooms to the other
     * one. At 1.0 (not iconified) the maximized factor becomes 1.0 and the panel zooms in to 0.2;
     * toggling again stores 0.2 and zooms out to 1.0. The targets still pass the min and max
     * checks.
     */
    public void toggleScaleFactor() {
        if (this.isIconified()) {
            this.setIconifiedScaleFactor(this.getScaleFactor());
            this.zoomOut(this.getMaximizedScaleFactor());
        } else {
            this.setMaximizedScaleFactor(this.getScaleFactor());
            this.zoomIn(this.getIconifiedScaleFactor());
        }
        this.repaint();
    }



    public FevAffineTransform getAffineTransform() {
        return affineTransform;
    }

    // Get transform of this panel relative to FevOffice coordinates origin.
    public FevAffineTransform getFevOfficeTransform() {



        // Recurses up the parent chain, each ancestor's transform applied before its child's, so
        // the result maps this panel's coordinates to FevOffice coordinates.
        return this.fevGDIParentClerked.getFevOfficeTransform().concatenate(this.getAffineTransform());


    }

    // Get the transform relative to the physical coordinate system - the
    // coordinates that are drawn relative to the canvas transform. Note that
    // this is equivalent to the normal graphics transform that will also have
    // a canvas transform before it.
    public FevAffineTransform getConcatenatedTransform() {
        // Same recursion as getFevOfficeTransform, but rooted in the parents' concatenated
        // transforms.
        return this.fevGDIParentClerked.getConcatenatedTransform().concatenate(this.getAffineTransform());


    }

    public FevAffineTransform getOffScreenBufferTransform() {
        // Buffers are laid out in FevOffice-scaled pixels, so a child's buffer can be copied
        // straight into its ancestors' buffers.
        return this.getFevOfficeTransform();
    }

    public void setRotation(double rotation) {
        // Replaces the transform with a rotated copy, without locking or invalidating; the caller
        // has to repaint.
        affineTransform = affineTransform.getCopyWithChangedRotation(rotation);
    }

    public double getRotation() {
        return affineTransform.getRotation();
    }


    public void setShear(double shearX, double shearY) {
        affineTransform = affineTransform.getCopyWithChangedShear(shearX, shearY);
    }

    public double getShearX() {
        return affineTransform.getShearX();
    }

    public double getShearY() {
        return affineTransform.getShearY();
    }


    public boolean isRectangularTransform() {
        return affineTransform.isRectangularTransform();
    }

    /**
     * Size is applied before position; each step invalidates on its own if the panel is visible.
     */
    public void setSizeAndPositionInPixels(FevRectangle rect) {
        setSize(rect.getDimension());
        setPosition(rect.getPosition());
    }


    public FevDimension getSize() {
        return size;
    }

    // returns the size of the offScreenBuffer to be used to print,
    // or display the panel.
    public FevDimension getOffScreenBufferSize() {
        // Maps the panel size through the FevOffice transform to get the buffer's pixel size; a
        // zero width or height is reported through Log.fatal with the size and transform.
        FevDimension boundingRectangleTransformed
                = this.getFevOfficeTransform().getTransformedDimension(this.getSize());
        if (boundingRectangleTransformed.getWidth() == 0 || boundingRectangleTransformed.getHeight() == 0) {

            Log.fatal("Transformed dimension is (0,0) - size: %s office transform: %s",
                      this.getSize(), this.getFevOfficeTransform());
        }
        return new FevDimension(boundingRectangleTransformed.getWidth(),
                                boundingRectangleTransformed.getHeight());

    }


    // BEWARE! - THIS RECTANGLE IS IN THE COORDINATE SYSTEM OF THE PANEL
    // THIS DIMENSION STORED ON THE OFF SCREEN BUFFER USED TO WRITE A REPRESENTATION OF
    // THE ENTIRE CLERKEDPANEL CONTENT INTO THE OFF SCREEN BUFFER MAY BE SOME OTHER
    // DIMENSION. DO NOT ASSUME THAT THIS AREA OF THE OFF SCREEN BUFFER IS
    // THE LOCATION STORED IN THE OFF SCREEN BUFFER.
    // SEE ACTUAL RECTANGLE STORED IN OFFSCREENBUFFER OBJECT
    public FevRectangle getPanelToBufferMappingRectangle() {
        return getBoundingRectangle();
    }

    public int getWidth() {
        return this.getSize().getWidth();
    }

    /**
     * The cast truncates: width 101 at scale 0.5 gives 50.
     */
    public int getScaledWidth() {
        return (int) (this.getWidth() * this.getScaleFactor());
    }

    public int getScaledHeight() {
        // The tiny bias keeps a product that falls just short of a whole number, such as 99.99999
        // caused by floating-point error, from truncating to one less.
        return (int) (this.getHeight() * this.getScaleFactor() + .00001f);
    }

    public int getHeight() {
        return this.getSize().getHeight();
    }

    public void setSizeInNominalCharacters(FevDimension sizeInNominalCharacters) {
        this.setSize(FevFont.convertDimensionInNominalCharactersToPixels(sizeInNominalCharacters));
    }
    public FevDimension getSizeInNominalCharacters(FevClerkedPanel parentPanel) {

        return FevFont.convertPixelDimensionToNominalCharacterDimension(getSize());


    }
    public void setSize(FevDimension newSize) {
        this.setSize(newSize.getWidth(), newSize.getHeight());
    }


    /**
     * Returns at once for an unchanged size and clamps to the minimums. A hidden panel just stores
     * the new size. A visible one invalidates its buffers and, in the parent, the area covering
     * both old and new footprints: the old rectangle when both sides shrink, the new one when
     * neither shrinks, and otherwise a rectangle using the larger width and height.
     */
    public void setSize(int width, int height) {

        if (size != null) {
            if (size.getWidth() == width && size.getHeight() == height) {
                return; // no change
            }
        }
        if (width < MINIMUM_WIDTH) {
            width = MINIMUM_WIDTH;
        }
        if (height < MINIMUM_HEIGHT) {
            height = MINIMUM_HEIGHT;

        }
        FevDimension newSize = new FevDimension(width, height);
        if (!isVisible()) {
            size = newSize;
            return;
        }
        FevDimension oldSize = size;
        FevRectangle invalidRectangleOnParent;
        if (oldSize != null && (oldSize.getWidth() > width || oldSize.getHeight() > height)) {
            if (oldSize.getWidth() >= width && oldSize.getHeight() >= height) {
                // The new size will truly be smaller than the old size in both width and height
                // invalidate the original size rectangle of this clerkedPanel
                invalidRectangleOnParent = this.getBoundaryRectOfTransformedPanelRectangle();
                size = newSize;
                this.invalidateAllOffScreenBuffers();
                fevGDIParentClerked.invalidate(invalidRectangleOnParent);

            } else {
                // only one of the new sizes is smaller than the old one
                // we need to invalidate the area represented by the largest rectangle that combines the
                // old and new rectangles
                int invalidWidth = Math.max(oldSize.getWidth(), width);
                int invalidHeight = Math.max(oldSize.getHeight(), height);
                // this represents the entire invalid rectangle in parent coordinates
                FevRectangle invalidRectangle = new FevRectangle(this.getX(), this.getY(), invalidWidth, invalidHeight);
                invalidRectangleOnParent = this.getBoundaryRectOfTransformedRectangle(invalidRectangle);
                size = newSize;
                this.invalidateAllOffScreenBuffers();
                fevGDIParentClerked.invalidate(invalidRectangleOnParent);
            }
        } else {
            // the new size is longer in all dimesions so we just invalidate the new rectangle
            size = newSize;
            this.invalidateAllOffScreenBuffers();
            FevRectangle newRectangleOnParent = this.getBoundaryRectOfTransformedPanelRectangle();

            fevGDIParentClerked.invalidate(newRectangleOnParent);
        }
        Log.logRepaint("PANEL RESIZE %s: %s to %s ", this.getIDString(), size, newSize);

    }

    /**
     * Adds the deltas to the current size, which must be set; a shrink below the minimums is
     * clamped by setSize.
     */
    protected void changeSize(int deltaWidth, int deltaHeight) {

        int width = this.getSize().getWidth();
        int height = this.getSize().getHeight();
        width = width + deltaWidth;
        height = height + deltaHeight;
        this.setSize(width, height);
    }


    public FevPoint getPosition() {
        return position;
    }

    public int getX() {
        return getPosition().getX();
    }

    public int getY() {
        return getPosition().getY();
    }

    /**
     * This class has no character-unit positioning: it answers false, and both character-position
     * methods below report through Log.fatal.
     */
    public boolean isPositionInCharacterUnits() {
        return false;
    }

    public FevPoint getPositionInCharacters() {
        Log.fatal("This panel cannot get its position in characters %s", this);
        return null;
    }

    public void setPositionInCharacters(FevPoint characterPositionPoint, boolean translateGroup) {
        Log.fatal("This panel cannot have its position set in characters. %s", this);
    }
    /**
     * The font converts nominal character coordinates to pixels before the ordinary setPosition,
     * so group members move too.
     */
    public void setPositionInCharacters(FevFont font, FevPoint pointInNominalCharacterUnits) {
        this.setPosition(font.convertCharacterPointToPixels(pointInNominalCharacterUnits));
    }

    public void setPositionInCharacters(FevFont font, int x, int y) {
        this.setPositionInCharacters(font, new FevPoint(x, y));
    }
    /**
     * Public entry point; it always moves group members along with this panel.
     */
    public void setPosition(FevPoint newPosition) {
        setPosition(newPosition, true);
    }
    /**
     * A hidden panel just stores the position and does not move its group. A visible one
     * invalidates the box around its old and new footprints in the parent (expanded for the drop
     * shadow), then shifts every other group member by the same delta with translateGroup false so
     * the group is not moved twice. Moving (10,10) to (30,10) shifts each member 20 to the right.
     */
    private void setPosition(FevPoint newPosition, boolean translateGroup) {
        if (!this.isVisible()) {
            position = newPosition;
            return;
        }
        if (!newPosition.equals(position)) {
            FevRectangle oldBoundaryRectOfTransformedSubRectangle = this.getBoundaryRectOfTransformedPanelRectangle();


            int dx = newPosition.getX() - position.getX();
            int dy = newPosition.getY() - position.getY();


            this.position = newPosition;
            FevRectangle newBoundaryRectOfTransformedSubRectangle = this.getBoundaryRectOfTransformedPanelRectangle();

            FevRectangularArea invalidationArea = new FevRectangularArea(oldBoundaryRectOfTransformedSubRectangle,
                                                                         newBoundaryRectOfTransformedSubRectangle);

            FevRectangle invalidRectangleInFevGDIParentCoordinates = invalidationArea.getBoundingRectangle();


            invalidationArea = new FevRectangularArea(invalidRectangleInFevGDIParentCoordinates);
            fevGDIParentClerked.invalidateBecauseOfPositionChange(invalidationArea);

            if (translateGroup) {
                if (panelGroup != null) {
                    for (FevPanel panel : panelGroup) {
                        if (!panel.equals(this)) {
                            panel.setPosition(panel.getPosition().translate(dx, dy), false);
                        }
                    }
                }
            }
        }
    }
    public void setPosition(int x, int y) {
        setPosition(new FevPoint(x, y));


    }

    /**
     * Compares the panel's FevOffice-space rectangle with the canvas's current bounds on each axis
     * separately. A panel too far toward the low side gets coordinate 0; one too far toward the
     * high side gets an office-space target that is mapped back through the parent's inverse
     * office transform into local coordinates.
     */
    public void setPositionToMakesSurePanelIsVisible() {
        FevDimension subTransformedDimension = this.getTransformedSizeOfPanel(this);


        FevPoint transformedPosition = this.getFevOfficePosition();
        FevRectangle ttrRect = new FevRectangle(transformedPosition, subTransformedDimension);
        FevRectangle fevOfficeRect = FevLocalMain.getLocalMain().getFevCanvas().getCurrentBoundingRectangle();

        int x1 = this.getX();
        int y1 = this.getY();
        if (ttrRect.getX1() < fevOfficeRect.getX() + ttrRect.getWidth()) {
            x1 = 0;

        } else if (ttrRect.getX() > fevOfficeRect.getX1() - ttrRect.getWidth()) {
            int x = fevOfficeRect.getX1() - ttrRect.getWidth();
            FevPoint positionLocalCoordinates = this.fevGDIParentClerked.getFevOfficeTransform().inverseTransform(new FevPoint(x, y1));
            x1 = positionLocalCoordinates.getX();

        }


        if (ttrRect.getY1() < fevOfficeRect.getY() + ttrRect.getHeight()) {
            y1 = 0;

        } else if (ttrRect.getY() > fevOfficeRect.getY1() - ttrRect.getHeight()) {

            int y = fevOfficeRect.getY1() - ttrRect.getHeight();

            FevPoint positionLocalCoordinates = this.fevGDIParentClerked.getFevOfficeTransform().inverseTransform(new FevPoint(x1, y));
            y1 = positionLocalCoordinates.getY();

        }
        this.setPosition(x1, y1);
    }



    /**
     * Uses the parent-space position with the scaled size. Too far left or right snaps x to a
     * reveal margin; too far up sets y to MINIMUM_TOP_REVEAL minus the scaled height, so a height
     * of 100 gives -70; too far down sets y to the canvas bottom less the margin.
     */
    public void keepPanelPartiallyVisible() {
        FevRectangle ttrRect = new FevRectangle(this.getPosition(), new FevDimension(this.getScaledWidth(), this.getScaledHeight()));
        FevRectangle fevOfficeRect = FevLocalMain.getLocalMain().getFevCanvas().getCurrentBoundingRectangle();
        int x1 = this.getX();
        int y1 = this.getY();
        if (ttrRect.getX1() < MINIMUM_LEFT_REVEAL) {
            x1 = MINIMUM_LEFT_REVEAL;

        } else if (ttrRect.getX() > fevOfficeRect.getX1() - MINIMUM_RIGHT_REVEAL) {
            x1 = fevOfficeRect.getX1() - MINIMUM_RIGHT_REVEAL;

        }

        if (ttrRect.getY1() < MINIMUM_TOP_REVEAL) {
            y1 = MINIMUM_TOP_REVEAL - ttrRect.getHeight();

        } else if (ttrRect.getY() > fevOfficeRect.getY1() - MINIMUM_BOTTOM_REVEAL) {
            y1 = fevOfficeRect.getY1() - MINIMUM_BOTTOM_REVEAL;
        }

        this.setPosition(x1, y1);
    }

    /**
     * Each ancestor applies its own transform and offset in turn, so the point is carried up one
     * level per call.
     */
    public FevPoint getFevOfficePositionOfPoint(FevPoint panelLocalPoint) {
        // First transform point using just this panel's transform.
        FevPoint point = getTransformedPoint(panelLocalPoint);
        // Then translate point to panel's local coordinates in parent panel.
        point = point.translate(getX(), getY());
        // This will get recursively transformed and translated back to the coordinates
        // of FevOffice now.
        return fevGDIParentClerked.getFevOfficePositionOfPoint(point);
    }
    /**
     * The panel's origin is already in parent coordinates, so the walk up starts at the parent.
     */
    public FevPoint getFevOfficePosition() {
        return fevGDIParentClerked.getFevOfficePositionOfPoint(this.getPosition());
    }


    /**
     * Both rectangles are in parent coordinates; the first uses the unscaled size, the second
     * truncated scaled sizes.
     */
    public FevRectangle getPanelRectangle() {
        return new FevRectangle(this.getX(), this.getY(), this.getWidth(), this.getHeight());
    }

    public FevRectangle getScaledPanelRectangle() {
        return new FevRectangle(this.getX(), this.getY(), this.getScaledWidth(), this.getScaledHeight());
    }
    // The bounding rectangle in panel coordinates; its position is always 0,0.
    public FevRectangle getBoundingRectangle() {
        return new FevRectangle(0, 0, this.getWidth(), this.getHeight());
    }

    /**
     * updateSourceInfo tests points against this rectangle, in panel coordinates, before checking
     * onOpaqueArea.
     */
    public FevRectangle getMouseSensitiveRectangle() {
        return this.getBoundingRectangle();
    }

    /**
     * Returns null until a size has been set, instead of throwing.
     */
    public FevDimension getTransformedSize() {
        if (this.getSize() == null) {
            return null;
        }

        return this.getTransformedDimension(this.getSize());

    }


    // The boundary rectangle of the transformed panel in the coordinate system of the
    // fevGDIParent of this panel.
    public FevRectangle getBoundaryRectOfTransformedPanelRectangle() {
        // The transform is applied to the origin-based bounding rectangle, then shifted by the
        // position, so scaling and rotation act about the panel's own top-left and not the
        // parent's origin.
        FevRectangle transformedBoundaryRectangle = getBoundaryRectOfTransformedBoundingRectangle();

        return transformedBoundaryRectangle.translate(this.getX(), this.getY());
    }
    public FevRectangle getBoundaryRectOfTransformedSubPanelBoundingRectangle(FevPanel subPanel) {

        return subPanel.getBoundaryRectOfTransformedBoundingRectangle();
    }
    public FevRectangle getBoundaryRectOfTransformedBoundingRectangle() {
        return getBoundaryRectOfTransformedRectangle(getBoundingRectangle());
    }
    /**
     * Maps each rectangle of the area separately, so the result is a union of axis-aligned boxes
     * that may cover more than the exact transformed shape.
     */
    public FevRectangularArea getBoundingTransformedRectangularArea(FevRectangularArea rectangularArea) {
        Iterator<FevRectangle> iter = rectangularArea.iterator();
        ArrayList<FevRectangle> routingRectangles = new ArrayList<FevRectangle>();
        while (iter.hasNext()) {
            FevRectangle rectangle = iter.next();
            FevRectangle boundaryRect = getBoundaryRectOfTransformedRectangle(rectangle);
            routingRectangles.add(boundaryRect);
        }
        return new FevRectangularArea(routingRectangles);
    }

    /**
     * The position and the dimension are transformed separately and combined into one axis-aligned
     * rectangle; a null transform returns the input unchanged.
     */
    public FevRectangle getBoundaryRectOfTransformedRectangle(FevRectangle rect) {
        if (this.getAffineTransform() == null) {
            return rect;
        }
        FevDimension size = this.getTransformedDimension(rect.getDimension());

        FevPoint position = this.getTransformedPoint(rect.getPosition());

        return new FevRectangle(position.getX(), position.getY(), size.getWidth(), size.getHeight());
    }

    /**
     * True only if this transform and every ancestor's answer to the same question are
     * rectangular.
     */
    protected boolean isHiearchiallyRectangular() {
        return fevGDIParentClerked.isHiearchiallyRectangular()
               && isRectangularTransform();
    }


    protected FevDimension getTransformedDimension(FevDimension dimension) {
        FevAffineTransform affineTransform = this.getAffineTransform();
        if (affineTransform == null) {
            return dimension;
        }
        return affineTransform.getTransformedDimension(dimension);

    }

    protected FevPoint getTransformedPoint(FevPoint point) {
        FevAffineTransform affineTransform = this.getAffineTransform();
        if (affineTransform == null) {
            return point;
        }
        return affineTransform.transform(point);

    }

    // Finds the front-most visible, mouse-aware sub panel under the source point and
    // records it, descending into it unless it ignores mouse clicks.
    protected void updateSourceInfo(FevSourceInfo sourceInfo) {
        // Walks children from the end of the list, front-most first, because later entries are
        // drawn on top, and stops at the first hit. The source point is converted into each
        // child's coordinates before testing, and a hit child that ignores clicks is recorded but
        // not searched further.
        if (subPanels != null && subPanels.size() != 0) {
            for (int i = subPanels.size() - 1; i >= 0; --i) {
                FevPanel subPanel = subPanels.get(i);
                if (subPanel.isVisible() && subPanel.isVisibleToMouse()) {
                    FevPoint sourcePoint = sourceInfo.getSourcePoint();
                    FevPoint subPanelPoint = subPanel.getParentPointInThisCoordinateSystem(sourcePoint);
                    if (subPanel.getMouseSensitiveRectangle().contains(subPanelPoint)
                            && subPanel.onOpaqueArea(subPanelPoint.getX(), subPanelPoint.getY())) {
                        if (subPanel.isIgnoreMouseClicks()) {
                            sourceInfo.addItem(subPanel, subPanelPoint);
                            return;
                        }
                        sourceInfo.addItem(subPanel, subPanelPoint);
                        subPanel.updateSourceInfo(sourceInfo);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Subtracts this panel's position, then applies the inverse transform and truncates toward
     * zero: a parent point (50,30) with the panel at (40,20) and identity transform gives (10,10).
     */
    public FevPoint getParentPointInThisCoordinateSystem(FevPoint parentPoint) {
        int x = parentPoint.getX() - this.getX();
        int y = parentPoint.getY() - this.getY();
        FevAffineTransform transform = this.getAffineTransform();
        if (transform != null) {
            Point2D.Double point = new Point2D.Double(x, y);
            transform.inverseTransform(point, point);
            x = (int) point.getX();
            y = (int) point.getY();
        }
        return new FevPoint(x, y);
    }

    /**
     * Coordinates are in panel space; with a visibleBounds shape, points inside the rectangle but
     * outside the shape miss.
     */
    public boolean onOpaqueArea(int x, int y) {
        if (visibleBounds == null) {
            return this.getBoundingRectangle().contains(x, y);
        } else {
            return visibleBounds.contains(x, y);
        }

    }

    /**
     * Goes through setPosition, so a visible panel invalidates and its group moves with it.
     */
    public void translatePosition(int dx, int dy) {
        setPosition(this.getPosition().translate(dx, dy));
    }


    // Get the closest point on the cell grid.
    public FevPoint getClosestCellGridPoint(FevPoint pixelPoint) {
        return this.getClosestGridPointInPixelsToPixelPoint(pixelPoint);
    }

    public FevPoint getCharacterGridPoint(FevPoint positionPoint) {
        return this.getFont().getCharacterGridRectangleContainingCoordinatesPosition(positionPoint.getX(),
                                                                                     positionPoint.getY());
    }

    public boolean isTopHalfOfCharacter(FevPoint positionPoint) {

        return this.getFont().isTopHalfOfCharacter(positionPoint);

    }
    public FevPoint getClosestCharacterGridPointInPixels(FevPoint pixelPoint) {
        return convertCharacterPointToPixels(getFont().getClosestGridPointInNominalCharacterGrid(pixelPoint));


    }

    public int getWidthInCharacters() {
        return this.getSizeInNominalCharacters().getWidth();
    }


    public int getHeightInCharacters() {
        return this.getSizeInNominalCharacters().getHeight();
    }

    public FevDimension getSizeInNominalCharacters() {
        return FevFont.convertPixelDimensionToNearestNominalCharacterDimension(this.getSize());

    }
    public FevDimension getSizeInCharactersRoundedUpToCharacterGrid() {
        return FevFont.convertPixelDimensionToNominalCharacterDimension(
                FevFont.roundUpPixelDimensionToNominalCharacterGrid(this.getSize()));
    }
    public FevPoint convertCharacterPointToPixels(FevPoint characterPoint) {
        return getFont().convertCharacterPointToPixels(characterPoint);
    }

    /**
     * Returns FevPoint.ORIGIN for a zero request; otherwise clamps the move to the parent's
     * limits, applies what remains and returns the move actually made, so callers can tell how far
     * the panel really went.
     */
    public FevPoint moveSubPanelInParentPanel(FevPanel parentPanel, int moveX, int moveY) {
        if (moveX == 0 && moveY == 0) {
            return FevPoint.ORIGIN;
        }

        //First make sure the move does not take the panel outside of the bounds allowed by the parent panel
        FevPoint moveAllowed = getRestrictedMove(parentPanel, moveX, moveY);
        moveX = moveAllowed.getX();
        moveY = moveAllowed.getY();
        if (moveX != 0 || moveY != 0) {
            translatePosition(moveX, moveY);
        }
        return moveAllowed;
    }
    /**
     * Children of FevOffice may overhang its edges; children of any other parent are kept fully
     * inside it.
     */
    protected FevPoint getRestrictedMove(FevPanel parentPanel, int moveX, int moveY) {
        if (parentPanel.isFevOffice()) {
            return getSubPanelRestrictedMoveInsideFevOffice(parentPanel, moveX, moveY);
        } else {
            return getSubPanelRestrictedMove(parentPanel, moveX, moveY);

        }
    }
    /**
     * Example with scaled width 200: the overhang is 150; in an office 1000 wide, a panel at x 900
     * moving +300 would reach 1400, beyond 1150, so the move becomes 1150 - 900 - 200 = 50.
     */
    private FevPoint getSubPanelRestrictedMoveInsideFevOffice(FevPanel parentPanel, int moveX, int moveY) {
        int x;
        x = (int) (getScaledWidth() * FRACTION_ALLOWED_TO_BE_OUTSIDE_FEVOFFICE);
        int officeWidth = FevOffice.getFevOfficeSize().getWidth();
        int officeHeight = FevOffice.getFevOfficeSize().getHeight();
        if (getX() + moveX < -x) {
            moveX = -x - getX();
        } else if (getX() + getScaledWidth() + moveX > officeWidth + x) {

            moveX = officeWidth + x - getX() - getScaledWidth();
        }
        int y = (int) (getScaledHeight() * FRACTION_ALLOWED_TO_BE_OUTSIDE_FEVOFFICE);
        if (getY() + moveY < -y) {
            moveY = -y - getY();
        } else if (getY() + getScaledHeight() + moveY > officeHeight + y) {
            moveY = officeHeight + y - getY() - getScaledHeight();
        }

        return new FevPoint(moveX, moveY);
    }
    /**
     * The overhang allowance uses the candidate scale, while the right and bottom extents use the
     * current scaled size and the parent's unscaled width and height.
     */
    private boolean canPanelBeScaledToNewScaleFactorWithinFevOffice(FevPanel parentPanel, double scaleFactor) {
        int x = (int) (getWidth() * scaleFactor * FRACTION_ALLOWED_TO_BE_OUTSIDE_FEVOFFICE);
        if (getX() >= -x && getX() + getScaledWidth() <= parentPanel.getWidth() + x) {
            int y = (int) (getHeight() * scaleFactor * FRACTION_ALLOWED_TO_BE_OUTSIDE_FEVOFFICE);
            if (getY() >= -y && getY() + getScaledHeight() <= parentPanel.getHeight() + y) {
                return true;
            }
        }

        return false;
    }

    /**
     * Keeps the scaled panel fully inside the parent: at x 10 a move of -30 becomes -10, and with
     * parent width 300 and scaled width 100 a panel at x 150 moving +100 becomes +50.
     */
    private FevPoint getSubPanelRestrictedMove(FevPanel parentPanel, int moveX, int moveY) {
        if (getX() + moveX < 0) {
            moveX = -getX();
        } else if (getX() + getScaledWidth() + moveX > parentPanel.getWidth()) {
            moveX = parentPanel.getWidth() - getX() - getScaledWidth();
        }

        if (getY() + moveY < 0) {
            moveY = -getY();
        } else if (getY() + getScaledHeight() + moveY > parentPanel.getHeight()) {
            moveY = parentPanel.getHeight() - getY() - getScaledHeight();
        }

        return new FevPoint(moveX, moveY);
    }


    /**
     * Uses this panel's FevOffice transform, so for a child the result is in the office-scaled
     * pixels where the child's buffer is copied.
     */
    public FevDimension getTransformedSizeOfPanel(FevPanel panel) {
        return this.getFevOfficeTransform().transform(panel.getSize());
    }

    public FevPoint getTransformedPositionOfPanel(FevPanel panel) {
        return this.getFevOfficeTransform().transform(panel.getPosition());
    }

    public FevRectangularArea getTransformedRectangularArea(FevRectangularArea rectangularArea) {
        return rectangularArea.transform(this.getFevOfficeTransform());
    }
    /**
     * Returns true when the buffer was just created, or reinitialized because it no longer
     * conforms, meaning the whole buffer is already invalid; callers use that to skip a partial
     * invalidation.
     */
    protected boolean ensureOffScreenBuffer() {
        seizePaintLock();
        try {
            if (offScreenBuffer == null) {
                offScreenBuffer = new FevOffScreenBuffer(this);
                return true;
            } else if (!offScreenBuffer.isConformal()) {
                offScreenBuffer.initialize();
                return true;
            }
            return false;
        } finally {
            releasePaintLock();
        }
    }
    /**
     * May create or reinitialize the buffer as a side effect before asking whether it is valid.
     */
    public boolean isValid() {
        ensureOffScreenBuffer();
        return offScreenBuffer.isValid();
    }

    /**
     * Hidden panels request nothing; otherwise the whole bounding rectangle is invalidated.
     */
    public void repaint() {
        if (isVisible()) {
            this.invalidate();
        }
    }
    public void invalidate() {
        this.invalidate(this.getBoundingRectangle());
    }

    public void invalidate(FevRectangle invalidRectangle) {
        this.invalidate(new FevRectangularArea(invalidRectangle));
    }

    public void invalidate(FevRectangularArea invalidRectangularArea) {
        // Clipping to the panel's own bounds first keeps invalidation from spilling past its
        // edges, and an empty result stops the chain.
        invalidRectangularArea = invalidRectangularArea.intersection(this.getBoundingRectangle());
        if (invalidRectangularArea.isEmpty()) {
            return;
        }
        // The buffer is marked even when the panel is hidden, so its contents are redrawn when it
        // next paints.
        this.invalidateRectangularAreaInOffScreenBuffer(invalidRectangularArea);

        if (this.isVisible()) {
            // Mapped through the transform and shifted by the position into parent coordinates; a
            // FevOffice parent also receives a margin for the drop shadow.
            FevRectangularArea boundingTransformedRectangularArea = getBoundingTransformedRectangularArea(invalidRectangularArea);

            boundingTransformedRectangularArea = boundingTransformedRectangularArea.translate(this.getX(), this.getY());
            if (fevGDIParentClerked.isFevOffice()) {
                fevGDIParentClerked.invalidate(boundingTransformedRectangularArea.expand(DROP_SHADOW_THICKNESS));
            } else {
                fevGDIParentClerked.invalidate(boundingTransformedRectangularArea);
            }
        }
    }

    public void invalidateBecauseOfPositionChange(FevRectangularArea invalidRectangularArea) {
        // The area is widened by the drop-shadow margin before invalidate clips it to this panel's
        // bounds.
        invalidRectangularArea = invalidRectangularArea.expand(DROP_SHADOW_THICKNESS);
        this.invalidate(invalidRectangularArea);

    }

    public void invalidateBecauseOfZooming(FevRectangle invalidRectangle) {
        invalidRectangle = invalidRectangle.expand(DROP_SHADOW_THICKNESS);
        this.invalidate(invalidRectangle);
    }
    protected void invalidateRectangularAreaInOffScreenBuffer(FevRectangularArea invalidRectangularArea) {
        // A buffer that was just created or reinitialized is already wholly invalid, so marking a
        // region of it is skipped.
        boolean completeBufferWasInvalid = ensureOffScreenBuffer();
        if (!completeBufferWasInvalid) {
            offScreenBuffer.invalidate(invalidRectangularArea);
        }
    }

    public void repaintAll() {
        this.invalidateAllOffScreenBuffers();
        repaint();
    }

    /**
     * Invalidates this panel up the chain, marks every visible descendant's buffer and then this
     * buffer as wholly invalid; any exception is logged and swallowed, leaving the state partly
     * updated.
     */
    public void invalidateAllOffScreenBuffers() {
        seizePaintLock();
        try {

            this.invalidate();
            this.invalidateAllSubPanelOffScreenBuffers();
            this.ensureOffScreenBuffer();
            this.offScreenBuffer.invalidate();

        } catch (Exception e) {
            Log.info("Exception thrown invalidating all off screen buffers: %s", e);
            return;
        } finally {
            releasePaintLock();
        }
    }

    /**
     * Visits only visible children, marks each existing buffer as wholly invalid, and recurses
     * even when the child's buffer was just created.
     */
    public void invalidateAllSubPanelOffScreenBuffers() {
        seizePaintLock();
        try {
            if (subPanels != null) {
                for (FevPanel panel : subPanels) {
                    if (panel.isVisible()) {
                        boolean completeSubPanelBufferWasInvalid = panel.ensureOffScreenBuffer();
                        if (!completeSubPanelBufferWasInvalid) {
                            panel.offScreenBuffer.invalidate();
                        }
                        panel.invalidateAllSubPanelOffScreenBuffers();
                    }
                }
            }
        } finally {
            releasePaintLock();
        }
    }

    /**
     * Pushing and popping the graphics state keeps this panel's clips and transforms from reaching
     * the caller; nothing is drawn when the clip's invalid area is empty.
     */
    public void paint(FevG2D g2D) {
        seizePaintLock();
        try {
            g2D.pushState();

            try {
                if (!g2D.isClipInvalidAreaEmpty()) {

                    specializedPrePaintProcessing(g2D);

                    if (visibleBounds != null) {
                        g2D.clip(visibleBounds);
                    }

                    paintIconifiedOrNonIconifiedPanel(g2D);

                }
            } finally {
                g2D.popState();
            }

        } finally {
            releasePaintLock();
        }
    }


    /**
     * Hook run after the empty-clip check and before the visibleBounds clip; it does nothing here.
     */
    protected void specializedPrePaintProcessing(FevG2D g2D) {
    }


    protected void paintIconifiedOrNonIconifiedPanel(FevG2D g2D) {
        if (this.isIconified()) {
            paintIconifiedFevPanel(g2D);
        } else {
            paintNonInconifiedFevPanel(g2D);
        }

    }
    /**
     * Paints background, border, this panel's own content, the children and then content on top,
     * in that order. For a non-opaque panel whose background area came back empty, the bounding
     * rectangle of the whole clip area is used, so the transparent clear erases everything being
     * repainted.
     */
    protected void paintNonInconifiedFevPanel(FevG2D g2D) {
        FevPaintStrategy paintStrategy = new FevPaintStrategy(this, g2D.getClipInvalidArea());
        Area backgroundInvalidArea = paintStrategy.getBackgroundInvalidArea();
        boolean paintBackground = (backgroundInvalidArea != null && !backgroundInvalidArea.isEmpty()) ? true : false;
        if (paintBackground || alwaysPaintBackground || !isOpaque()) {
            if (!isOpaque()) {
                if (backgroundInvalidArea.isEmpty()) {
                    // We are intersecting the invalid rectangular area coming in with the bounding rectangle
                    //so we want to make sure that the background erases anything that remains
                    backgroundInvalidArea = new Area(
                            g2D.getClipInvalidArea().getBoundingRectangle().getAWTRectangle());
                }
            }
            g2D.pushState();
            try {
                g2D.clip(backgroundInvalidArea);
                paintBackground(g2D);
            } finally {
                g2D.popState();
            }
        }
        // The border is clipped to its own invalid area so other content in the clip is not
        // redrawn.
        FevRectangularArea borderInvalidArea = paintStrategy.getBorderInvalidArea();
        if (borderInvalidArea != null && !borderInvalidArea.isEmpty()) {
            g2D.pushState();
            try {
                g2D.setClip(borderInvalidArea);
                paintBorder(g2D);
            } finally {
                g2D.popState();
            }
        }

        paintFevPanel(g2D);

        if (paintStrategy.isPaintSubPanels()) {
            paintSubPanels(g2D, paintStrategy);
        }
        paintFevPanelContentOnTopOfSubPanels(g2D);
    }
    /**
     * For each index chosen by the strategy, the child's invalid area is mapped into FevOffice
     * space as the clip. The transform is reset to identity so the buffer's office-scaled pixels
     * are copied one to one at the child's transformed position. A stale buffer is updated first,
     * and until FevOffice is initialized only FevSplash children are drawn.
     */
    protected void paintSubPanels(FevG2D g2D, FevPaintStrategy paintStrategy) {
        for (int subPanelIndex : paintStrategy.getIndicesOfSubPanelsToBePainted()) {
            if (subPanelIndex >= subPanels.size()) {
                // The number of subPanels can change out from under us with the paintLock
                break;
            }
            FevPanel subPanel = subPanels.get(subPanelIndex);
            if (this.isFevOffice()) {
                FevOffice fevOffice = (FevOffice) this;
                if (!fevOffice.isInitialized() && !(subPanel instanceof FevSplash)) {
                    // Until FevOffice is initialized only the splash is painted.
                    continue;
                }
            }
            FevRectangularArea subPanelInvalidRectangularArea = paintStrategy.getSubPanelInvalidAreas().get(subPanelIndex);

            if (subPanelInvalidRectangularArea == null || subPanelInvalidRectangularArea.isEmpty()) {
                continue;
            }

            FevPoint transformedPosition = getTransformedPositionOfPanel(subPanel);

            if (subPanel.isDropShadow()) {
                transformedPosition = transformedPosition.translate(DROP_SHADOW_THICKNESS, DROP_SHADOW_THICKNESS);
                subPanelInvalidRectangularArea = subPanelInvalidRectangularArea.translate(DROP_SHADOW_THICKNESS,
                                                                                          DROP_SHADOW_THICKNESS);

            }

            g2D.pushState();

            try {
                g2D.setClip(this.getTransformedRectangularArea(subPanelInvalidRectangularArea));
                // make sure that drawing starts from the translated origin -- this will make the buffer image
                // drawn above start drawing at the position on its parent buffer
                g2D.setTransform(new FevAffineTransform());
                subPanel.ensureOffScreenBuffer();
                if (!subPanel.offScreenBuffer.isValid()) {
                    subPanel.offScreenBuffer.update();
                }
                subPanel.offScreenBuffer.copy(g2D, -transformedPosition.getX(), -transformedPosition.getY());
                if (subPanel instanceof FevSubTestPanel) {
                }
            } finally {
                g2D.popState();
            }
        }
    }
    /**
     * Paints each chosen child directly through paint, scaled by its FevOffice scale factor and
     * translated to its transformed position, instead of copying its buffer.
     */
    protected void paintSubPanels2(FevG2D g2D, FevBottomUpPaintStrategy paintStrategy) {
        for (int subPanelIndex : paintStrategy.getIndicesOfSubPanelsToBePainted()) {

            if (subPanelIndex >= subPanels.size()) {
                // The number of subPanels can change out from under us with the paintLock
                break;
            }
            FevPanel subPanel = subPanels.get(subPanelIndex);
            FevRectangularArea subPanelInvalidRectangularArea = paintStrategy.getSubPanelInvalidAreas().get(subPanelIndex);

            if (subPanelInvalidRectangularArea == null || subPanelInvalidRectangularArea.isEmpty()) {
                continue;
            }

            FevPoint transformedPosition = getTransformedPositionOfPanel(subPanel);
            g2D.pushState();

            try {
                g2D.clip(this.getTransformedRectangularArea(subPanelInvalidRectangularArea));

                g2D.scale(subPanel.getFevOfficeTransform().getScaleFactor(), subPanel.getFevOfficeTransform().getScaleFactor());



                g2D.translate(transformedPosition.getX(), transformedPosition.getY());

                subPanel.paint(g2D);
            } finally {
                g2D.popState();
            }
        }
    }
    /**
     * Buffer-copy painting like paintSubPanels, with a log line per child, but without the
     * drop-shadow offset or the FevOffice splash rule.
     */
    protected void paintSubPanels3(FevG2D g2D, FevBottomUpPaintStrategy paintStrategy) {

        for (int subPanelIndex : paintStrategy.getIndicesOfSubPanelsToBePainted()) {

            if (subPanelIndex >= subPanels.size()) {
                // The number of subPanels can change out from under us with the paintLock
                break;
            }

            FevPanel subPanel = subPanels.get(subPanelIndex);
            FevRectangularArea subPanelInvalidRectangularArea = paintStrategy.getSubPanelInvalidAreas().get(subPanelIndex);

            if (subPanelInvalidRectangularArea == null || subPanelInvalidRectangularArea.isEmpty()) {
                continue;
            }

            FevPoint transformedPosition = getTransformedPositionOfPanel(subPanel);

            g2D.pushState();

            try {
                g2D.setClip(this.getTransformedRectangularArea(subPanelInvalidRectangularArea));

                Log.logRepaint("PAINTING SUB PANEL: %s  %s transform: %s transformed position: %s",
                               subPanel, subPanelInvalidRectangularArea, g2D.getTransform(), transformedPosition);
                subPanel.ensureOffScreenBuffer();
                if (!subPanel.offScreenBuffer.isValid()) {
                    subPanel.offScreenBuffer.update();
                }

                subPanel.offScreenBuffer.copy(g2D, -transformedPosition.getX(), -transformedPosition.getY());

            } finally {
                g2D.popState();
            }
        }
    }
    /**
     * For opaque panels an image wins, then a fill, then a texture, then the resolved color. The
     * image is drawn under an identity transform with the clip pre-transformed, so it is copied as
     * raw pixels. Non-opaque panels painting into a buffered image are cleared to fully
     * transparent; on other surfaces nothing is drawn.
     */
    protected void paintBackground(FevG2D g2D) {
        if (this.isOpaque()) {
            if (backgroundImage != null) {
                g2D.pushState();
                try {
                    FevRectangularArea clipInvalidRectangularArea = g2D.getClipInvalidArea();
                    // scale the clip to get it exactly right based on the panels transform
                    clipInvalidRectangularArea = clipInvalidRectangularArea.transform(g2D.getTransform());
                    g2D.setClip(clipInvalidRectangularArea);
                    // Identity (no) transform so that
                    //the image is copied like raw pixels
                    g2D.setTransform(new FevAffineTransform());
                    g2D.copyImageArea(backgroundImage.getBufferedImage());
                } finally {
                    g2D.popState();
                }
            } else {
                if (backgroundFill != null) {
                    g2D.fill(backgroundFill.getPaint(this.getBoundingRectangle().getDimension()),
                             this.getBoundingRectangle().getAWTRectangle());
                } else if (backgroundTexture != null) {
                    g2D.fill(backgroundTexture);
                } else {
                    Log.logRepaint("FILLING BACKGROUND (%s): invalid: %s transform: %s", this.getIDString(), g2D.getClipInvalidArea(), g2D.getTransform());
                    g2D.fill(this.getResolvedBackgroundColor());
                }
            }
        } else {
            if (g2D.isOnBufferedImage()) {
                // If the panel is translucent then it does not "erase" what happened before if we
                // do not clear it.
                g2D.clear(new FevColor(0, 0, 0, 0));
            }

        }
    }

    /**
     * A stroke of width 1 gives an adjustment of 0, raised to 1; width 4 gives 2. A 100x50 panel
     * with adjustment 1 draws the rectangle (1,1,98,48). With visibleBounds set, the shape itself
     * is stroked.
     */
    protected void paintBorder(FevG2D g2D) {
        if (borderStroke.isVisible()) {
            if (visibleBounds == null) {
                FevRectangle rect = this.getBoundingRectangle();
                // Inset the border by half the stroke width so the stroke stays inside the panel
                int widthOverTwoAdjustment = (int) (borderStroke.getWidth() / 2);
                if (widthOverTwoAdjustment == 0) {
                    widthOverTwoAdjustment = 1;
                }
                int wa = rect.getWidth() - 1;
                int ha = rect.getHeight() - 1;

                rect = new FevRectangle(rect.getX() + widthOverTwoAdjustment, rect.getY() + widthOverTwoAdjustment,
                                        wa - 1 * widthOverTwoAdjustment, ha - 1 * widthOverTwoAdjustment);
                g2D.draw(borderStroke, rect);
            } else {
                g2D.draw(borderStroke, visibleBounds);
            }


        }
    }
    /**
     * Hooks for subclasses: the first draws over the background and border but under the children,
     * the second over the children; both do nothing here.
     */
    protected void paintFevPanel(FevG2D g2D) {
    }
    protected void paintFevPanelContentOnTopOfSubPanels(FevG2D g2D) {
    }

    protected void becomingIconified() {
    }
    protected void becomingNonIconified() {
    }
    /**
     * The tolerance makes a scale exactly at the boundary count as iconified: 0.3 is iconified by
     * default, 0.31 is not.
     */
    public boolean isIconified() {
        return affineTransform.getScaleFactor() < (this.getIconificationScaleBoundary() + .00001);
    }
    /**
     * Iconified panels paint the same way as non-iconified ones here.
     */
    protected void paintIconifiedFevPanel(FevG2D g2D) {
        this.paintNonInconifiedFevPanel(g2D);
    }

    public boolean hasIcon() {
        return false;
    }

    public FevIcon getIcon() {
        return null;

    }

    public void print() {
        Log.fatal("No print for this clerkedPanel");
    }
    /**
     * Only page 0 exists. The format must be a FevPageFormat, otherwise the cast throws. Drawing
     * is shifted to the imageable origin and scaled by the format's factor, and the Graphics is
     * disposed after painting.
     */
    public int print(Graphics g, PageFormat format, int pageNumber) throws PrinterException {
        if (pageNumber > 0) {
            return Printable.NO_SUCH_PAGE;
        }
        FevG2D g2D = new FevG2D((Graphics2D) g);
        g2D.pushState();
        try {
            FevPageFormat fevPageFormat = (FevPageFormat) format;
            float scaleFactor = fevPageFormat.getScaleFactor(false);

            g2D.translate(format.getImageableX(), format.getImageableY());
            g2D.scale(scaleFactor, scaleFactor);

            this.paint(g2D);
        } finally {
            g2D.popState();
            g.dispose();
        }
        return Printable.PAGE_EXISTS;
    }

    public FevString getSizePositionString() {
        String sizePositionString = "" + "width  : " + this.getWidth() + "\nheight : "
                + this.getHeight() + "\nx      : " + this.getX() + "\ny      : "
                + this.getY();
        return new FevString(sizePositionString);

    }

    /**
     * Saves size, position, layer and transform; the z-order index is written only when there is a
     * parent.
     */
    public void storePanelParameters(FevComplexProperty ttrClerkProperty) {
        storeSize(ttrClerkProperty);
        storePosition(ttrClerkProperty);
        ttrClerkProperty.putPropertyValue(getLayer(), ID_PANEL_LAYER);
        if (getFevGDIParent() != null) {
            ttrClerkProperty.putPropertyValue(getFevGDIParent().getSubPanelIndex(this), ID_PANEL_INDEX);
        }
        affineTransform.storeTransform(ttrClerkProperty);

    }


    public void storeSize(FevComplexProperty ttrClerkProperty) {
        ttrClerkProperty.putPropertyValue(this.getWidth(), ID_PANEL_WIDTH);
        ttrClerkProperty.putPropertyValue(this.getHeight(), ID_PANEL_HEIGHT);
    }

    public void storePosition(FevComplexProperty ttrClerkProperty) {
        ttrClerkProperty.putPropertyValue(this.getX(), ID_PANEL_X);
        ttrClerkProperty.putPropertyValue(this.getY(), ID_PANEL_Y);
    }


    /**
     * Restores position before size, so a visible panel invalidates its move with the old size.
     * Layers above DEFAULT_LAYER up to DRAG_LAYER become DEFAULT_LAYER: 200 and 4000 become 10,
     * while 4500 stays. The transform is rebuilt from scratch, and the matching iconification hook
     * runs before FevOffice returns early.
     */
    public void restorePanelParameters(FevComplexProperty panelProperty) {

        restorePosition(panelProperty);
        restoreSize(panelProperty);


        int layer = panelProperty.getIntValue(ID_PANEL_LAYER);
        if (layer <= DRAG_LAYER && layer > DEFAULT_LAYER) { // help us out
            layer = DEFAULT_LAYER;
        }
        this.setLayer(layer);
        int zOrderIndex = panelProperty.getIntValue(ID_PANEL_INDEX);
        this.setRestoredZOrderIndex(zOrderIndex);
        this.affineTransform = new FevAffineTransform();
        affineTransform.restoreTransform(panelProperty);
        if (this.isIconified()) {
            this.becomingIconified();
        } else {
            this.becomingNonIconified();
        }
        FevRectangle scaledRect = new FevRectangle(this.getPosition(), new FevDimension(this.getScaledWidth(), this.getScaledHeight()));

        FevDimension officeSize = FevOffice.getFevOfficeSize();
        int officeWidth = officeSize.getWidth();
        int officeHeight = officeSize.getHeight();

        if (this.isFevOffice()) {
            return;
        }

        int x = this.getPosition().getX();
        int y = this.getPosition().getY();

        // Pull panels that were restored mostly off the office back into view.
        if (scaledRect.getX1() < scaledRect.getWidth() / 5) {
            x = this.getScaledWidth() / 2;
        } else if (scaledRect.getX() > officeWidth - scaledRect.getWidth() / 5) {
            x = officeWidth - this.getScaledWidth() / 2;

        }
        if (scaledRect.getY1() < scaledRect.getHeight() / 5) {
            y = this.getScaledHeight() / 2;
        } else if (scaledRect.getY() > officeHeight - scaledRect.getHeight() / 5) {
            y = officeHeight - this.getScaledHeight() / 2;
        }
        this.setPosition(x, y);

    }

    /**
     * FevOffice keeps its own size; every other panel takes the saved width and height through
     * setSize, which applies the minimums.
     */
    public void restoreSize(FevComplexProperty panelProperty) {

        int width = panelProperty.getIntValue(ID_PANEL_WIDTH);
        int height = panelProperty.getIntValue(ID_PANEL_HEIGHT);
        if (!(this instanceof FevOffice)) {
            this.setSize(width, height);
        }
    }

    /**
     * Goes through setPosition, so a visible panel invalidates and its group moves by the same
     * delta.
     */
    public void restorePosition(FevComplexProperty ttrClerkProperty) {
        int x = ttrClerkProperty.getIntValue(ID_PANEL_X);
        int y = ttrClerkProperty.getIntValue(ID_PANEL_Y);

        this.setPosition(x, y);
    }

    /**
     * Returns the nearest FevClerkedPanel, starting with this panel, whose getFevClerk is
     * non-null. Running out of parents first is logged and then thrown as FevErrorException.
     */
    public FevClerkedPanel getContainingClerkedPanel() {
        if (this instanceof FevClerkedPanel) {
            FevClerkedPanel fevClerkedPanel = (FevClerkedPanel) this;
            if (fevClerkedPanel.getFevClerk() != null) {
                return fevClerkedPanel;
            }
        }
        FevClerkedPanel fevClerkedPanel = getFevGDIParent();
        if (fevClerkedPanel == null) {
            Log.info("Search for clerked panel from source found a null. Panel: %s", this);
            throw new FevErrorException(String.format("Search for clerked panel from source found a null. Panel: %s", this));

        }
        return fevClerkedPanel.getContainingClerkedPanel();
    }
    public void dumpPanelHierarchy() {
    }

    public boolean isOfDebugInterest() {
        return false;
    }


}
