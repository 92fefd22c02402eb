/*
 * Wraps a Graphics2D and draws through a logical "invalid area", a set of rectangles kept in
 * clipInvalidArea. Most fill, line and text methods walk that area, narrow the device clip to each
 * rectangle in turn and draw once per rectangle. When the area is empty, fill(Paint, Shape),
 * fillRect, fillPolygon, drawLine and drawString draw straight through the device clip instead.
 * pushState and popState save and restore the device transform, device clip, composite and
 * invalid-area reference on a stack, so calls must be paired. A separate FevAffineTransform
 * mirrors some transform changes, and font-metric helpers measure single characters from the
 * current font.
 */
package com.lanrevel.fevgdi.drawing;

import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.Stack;

/**
 * Holds the Graphics2D context, as well as the Clip, Composite and
 * Transformation. Contains methods for fills, draws, text, translations, etc.
 */
public class FevG2D {

    /**
     * Null when built from FontMetrics alone; then only the metric getters that avoid it can be
     * used.
     */
    private Graphics2D g2D;
    /**
     * Holds one GraphicsState per pushState; each popState pops one, so an unmatched popState
     * empties it and fails.
     */
    private Stack<GraphicsState> stateStack;
    /**
     * Last composite passed to setComposite; popState restores the device composite but leaves
     * this field unchanged.
     */
    private Composite composite;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean isOnBufferedImage = false;

    public boolean isOnBufferedImage() {
        return isOnBufferedImage;
    }

    public void setIsOnBufferedImage(boolean isOnBufferedImage) {
        this.isOnBufferedImage = isOnBufferedImage;
    }

    /**
     * Starts empty, so the methods that check for an empty area paint directly until a clip is
     * set. Fill methods that only iterate the area paint nothing while it is empty.
     */
    private FevRectangularArea clipInvalidArea
            = new FevRectangularArea();

    /**
     * Snapshot taken by pushState: device transform, device clip and composite from the
     * Graphics2D, plus the invalid-area reference held at that moment.
     */
    private static class GraphicsState {

        private AffineTransform transform;
        private Shape clip;
        private FevRectangularArea clipInvalidArea;
        private Composite composite;

    }
    /**
     * Mirrors only the changes made through translate(double, double), rotate and setTransform;
     * pushState does not save it, so popState leaves it as it is.
     */
    private FevAffineTransform transform;
    private FontMetrics fontMetrics;
    /**
     * Only stored and returned here; defaults to true.
     */
    private boolean screen = true;

    public boolean isScreen() {
        return screen;
    }

    public void setScreen(boolean screen) {
        this.screen = screen;
    }

    /**
     * The cast fails with a ClassCastException for a Graphics that is not a Graphics2D.
     */
    public FevG2D(Graphics g) {
        this((Graphics2D) g);
    }

    public Graphics2D getG2D() {
        return g2D;
    }

    /**
     * Changes the font of the graphics context, which getFontMetrics reads when no FontMetrics was
     * given.
     */
    public void setFontForCalculatingMetrics(Font font) {
        if (g2D != null) {
            g2D.setFont(font);
        }
    }

    public void dispose() {
        if (g2D != null) {
            g2D.dispose();
        }
    }

    public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
        g2D.setRenderingHint(hintKey, hintValue);
    }

    /**
     * Creates an instance without a graphics context, used only for font
     * metrics.
     */
    public FevG2D(FontMetrics fm) {
        // g2D, stateStack and transform stay null, so pushState and popState return early and
        // drawing calls cannot be used.
        fontMetrics = fm;
    }

    /**
     * Initializes the G2D to antialiasing, bicubic interpolation, text
     * antialiasing, render quality and fractional metrics on
     *
     * @param g2D
     */
    public FevG2D(Graphics2D g2D) {
        // The hints below change the caller's Graphics2D itself and stay in force for everything
        // drawn through it.
        this.g2D = g2D;
        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2D.setRenderingHint(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
        // Text antialiasing was already set two lines above; this later call replaces it, so LCD
        // subpixel text is what takes effect.
        g2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
        g2D.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                RenderingHints.VALUE_FRACTIONALMETRICS_ON);

        // The stack and tracked transform exist only for instances built from a graphics context.
        stateStack = new Stack<GraphicsState>();
        transform = new FevAffineTransform();
    }

    /**
     * Saves the current state
     * (transformation, clipping, composites, etc) in a state stack.
     */
    public void pushState() {
        // Lets font-metric-only instances call code that brackets drawing with pushState and
        // popState.
        if (g2D == null) {
            return;
        }

        GraphicsState state = new GraphicsState();
        state.transform = g2D.getTransform();
        // Stores the reference, not a copy; popState restores whatever object was current, so
        // changes made to that object in place between the two calls remain.
        state.clipInvalidArea = clipInvalidArea;
        state.clip = g2D.getClip();
        state.composite = g2D.getComposite();
        stateStack.push(state);
    }

    /**
     * Restores the last state.
     *
     */
    public void popState() {
        if (g2D == null) {
            return;
        }

        // Throws EmptyStackException if there was no matching pushState.
        GraphicsState state = stateStack.pop();
        g2D.setTransform(state.transform);
        g2D.setClip(state.clip);
        g2D.setComposite(state.composite);
        this.clipInvalidArea = state.clipInvalidArea;
    }

    /**
     * @param image
     * @param invalidArea
     */
    public void copyImageArea(Image image, FevRectangularArea invalidArea) {
        // Uses the area passed in, not clipInvalidArea, and draws each of its rectangles from the
        // same position in the image.
        Iterator<FevRectangle> iterator = invalidArea.iterator();
        while (iterator.hasNext()) {
            FevRectangle invalidRectangle = iterator.next();
            copyImageRectangle(image, invalidRectangle);
        }
    }

    /**
     * Copies the bounding rectangle of the invalid area.
     *
     * @param image
     */
    public void copyImageArea(Image image) {
        // One draw covers the whole bounding box, including any gaps between the invalid
        // rectangles.
        FevRectangle invalidRectangle = clipInvalidArea.getBoundingRectangle();
        copyImageRectangle(image, invalidRectangle);

    }

    /**
     * Normally when you copy a drawing, it is pointless to do an offset, but we
     * put this in for times when you would want to copy a drawing to another
     * location
     *
     * @param image
     * @param dx
     * @param dy
     */
    public void copyImageArea(Image image, int dx, int dy) {
        // Walks the invalid area and shifts the source by (dx, dy) for each rectangle; pushState
        // and popState bracket each copy.
        Iterator<FevRectangle> iterator = clipInvalidArea.iterator();
        while (iterator.hasNext()) {
            FevRectangle invalidRectangle = iterator.next();
            pushState();
            try {
                copyImageRectangle(image, invalidRectangle, dx, dy);
            } finally {
                popState();
            }
        }
    }

    public void copyImageRectangle(Image image, FevRectangle rectangle) {
        copyImageRectangle(image, rectangle, 0, 0);
    }

    /**
     * Tries to draw at once; if drawImage reports the image incomplete or the draw throws, it
     * waits for the image with a MediaTracker and draws a second time.
     */
    public void copyImageRectangle(
            Image image,
            FevRectangle rectangle,
            int dx,
            int dy) {
        // Stays false when the draw throws, so a failed draw also leads to the wait below.
        boolean result = false;
        try {
            result = drawShiftedImage(image, rectangle, dx, dy);
        } catch (Exception e) {
            Log.fatal(
                    "Exception (%s) while copying image rectangle:%s position: (%d,%d)",
                    e, rectangle, dx, dy);
        } catch (Error e) {
            Log.fatal(
                    "Error (%s) while copying image rectangle:%s position: (%d,%d)",
                    e, rectangle, dx, dy);
        }
        if (!result) {
            // The MediaTracker needs a component; the application's canvas from FevLocalMain is
            // used.
            MediaTracker mediaTracker = new MediaTracker(
                    FevLocalMain.getLocalMain().getFevCanvas());
            mediaTracker.addImage(image, 0);
            int count = 0;
            // Polls every 10 ms until the image finishes loading; once more than 50 waits have
            // passed, each further wait logs a fatal message and polling goes on.
            while (!mediaTracker.checkAll()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ie) {
                }
                if (++count > 50) {
                    Log.fatal(
                            "More than 50 tries to get copy of sub panel to panel to finish");
                }
            }

            // The second draw happens only when the tracker reports no load error; its return
            // value is not checked.
            if (mediaTracker.isErrorAny()) {
                Log.fatal("Error copying sub panel to panel. ");

            } else {
                drawShiftedImage(image, rectangle, dx, dy);
            }
        }
    }

    /**
     * Draws the image into the rectangle from the source shifted by (dx, dy). False while the
     * image is not yet complete.
     */
    private boolean drawShiftedImage(Image image, FevRectangle rectangle, int dx, int dy) {
        // Destination corners are the rectangle; the source corners are the same rectangle moved
        // by (dx, dy). For a rectangle from (10, 20) to (60, 70) with dx 5 and dy 0, source x 15
        // to 65 lands on x 10 to 60. Returns drawImage's result, which is false while the image is
        // still loading.
        return g2D.drawImage(image,
                rectangle.getX(),
                rectangle.getY(),
                rectangle.getX1(),
                rectangle.getY1(),
                rectangle.getX() + dx,
                rectangle.getY() + dy,
                rectangle.getX1() + dx,
                rectangle.getY1() + dy, null);
    }

    /**
     * (dx,dy) is the amount to the right. If in the middle of a scroll (0,5)
     * will move each line down 5 and (0,-5) will move the lines back up
     *
     * @param rectangle
     * @param dx
     * @param dy
     */
    public void moveRectangle(FevRectangle rectangle, int dx, int dy) {
        // Copies pixels of this graphics context onto itself, so the source is whatever is already
        // drawn there; the invalid area plays no part.
        g2D.copyArea(rectangle.getX(), rectangle.getY(), rectangle.getWidth(),
                rectangle.getHeight(), dx,
                dy);
    }

    /**
     * Clears each rectangle of the invalid area with the given color.
     *
     * @param replacementColor
     */
    public void clear(FevColor replacementColor) {
        // clearRect paints with the background color, so it is set first and stays set after the
        // method returns.
        g2D.setBackground(replacementColor.getAWTColor());
        Iterator<FevRectangle> iterator = clipInvalidArea.iterator();
        while (iterator.hasNext()) {
            FevRectangle rectangle = iterator.next();
            g2D.clearRect(rectangle.getX(), rectangle.getY(),
                    rectangle.getWidth(), rectangle.getHeight());
        }
    }

    public void fill(FevColor fillColor, Shape shape) {
        fill(fillColor.getAWTColor(), shape);
    }

    public void fill(Paint paint, Shape shape) {
        // With no invalid rectangles the shape is painted once under the device clip alone.
        if (clipInvalidArea.size() == 0) {
            internalFill(paint, shape);
        } else {
            Iterator<FevRectangle> iterator = clipInvalidArea.iterator();
            while (iterator.hasNext()) {
                pushState();
                try {
                    FevRectangle rectangle = iterator.next();
                    // Narrows the device clip to this rectangle; popState restores the wider clip
                    // before the next one.
                    g2D.clip(rectangle.getAWTRectangle());
                    internalFill(paint, shape);
                } finally {
                    popState();
                }
            }
        }

    }

    /**
     * The state push keeps the paint change from leaking into later calls.
     */
    private void internalFill(Paint paint, Shape shape) {
        pushState();
        try {
            g2D.setPaint(paint);
            g2D.fill(shape);
        } finally {
            popState();
        }
    }

    public void fill(
            FevColor fillColor,
            FevRectangularArea rectangularArea) {
        // Each rectangle goes through fill(FevColor, FevRectangle), which itself intersects with
        // the invalid area.
        Iterator<FevRectangle> iterator = rectangularArea.iterator();
        while (iterator.hasNext()) {
            FevRectangle rectangle = iterator.next();
            fill(fillColor, rectangle);
        }
    }

    public void fill(FevColor fillColor, FevRectangle fillRectangle) {
        // With an empty invalid area the whole rectangle is painted under the device clip.
        if (clipInvalidArea.size() == 0) {
            internalFill(fillColor.getAWTColor(), fillRectangle.getAWTRectangle());
        } else {
            Iterator<FevRectangle> iterator = clipInvalidArea.iterator();
            while (iterator.hasNext()) {
                FevRectangle rectangle = iterator.next();
                // Only the overlap is sent on, and fill(FevColor, Shape) walks the invalid area
                // again, so that piece is painted once for every invalid rectangle it falls in.
                if (rectangle.intersects(fillRectangle)) {
                    fill(fillColor, rectangle.intersection(fillRectangle).
                            getAWTRectangle());
                }
            }
        }
    }

    public void fill(FevColoredRectangle coloredRectangle) {
        fill(coloredRectangle.getColor(), coloredRectangle);
    }

    /**
     * Fill all rectangles currently in the invalid area with a solid color
     *
     * @param fillColor
     */
    public void fill(FevColor fillColor) {
        // Each rectangle is passed to fill(Paint, Shape), which clips to every invalid rectangle
        // again. With an empty invalid area nothing is painted.
        Iterator<FevRectangle> iterator = clipInvalidArea.iterator();
        while (iterator.hasNext()) {
            FevRectangle rectangle = iterator.next();
            fill(fillColor, rectangle.getAWTRectangle());
        }
    }

    public void fill(FevLinearGradient fillGradient) {
        Iterator<FevRectangle> iterator = clipInvalidArea.iterator();
        while (iterator.hasNext()) {
            FevRectangle rectangle = iterator.next();
            // The gradient comes from the FevLinearGradient as a vertical AWT paint and fills each
            // invalid rectangle the same way as a solid color.
            fill(fillGradient.getVerticalAWTLinearGradient(), rectangle.
                    getAWTRectangle());
        }
    }

    /**
     * Paints under the current device clip only and ignores the invalid area; callers pass pieces
     * already cut to it.
     */
    private void fill(FevTexture texture, Shape shape) {
        BufferedImage textureImage = texture.getTextureImage();
        Rectangle rect = shape.getBounds();
        // Anchors one tile at the shape's top-left corner with the texture's own size, so tiles
        // line up with the shape. For bounds at (30, 40) and a 16 by 16 texture, tiles start at
        // (30, 40), (46, 40) and so on.
        Rectangle2D anchorRect
                = new Rectangle2D.Float(rect.x, rect.y,
                        textureImage.getWidth(), textureImage.getHeight());
        TexturePaint texturePaint = new TexturePaint(textureImage, anchorRect);
        pushState();
        try {
            g2D.setPaint(texturePaint);
            g2D.fill(shape);
        } catch (Exception t) {
            // a failed texture fill is skipped
        } finally {
            popState();
        }

    }

    public void fill(FevTexture texture, FevRectangle fillRectangle) {
        // Only overlaps with invalid rectangles are painted; an empty invalid area paints nothing.
        Iterator<FevRectangle> iterator = clipInvalidArea.iterator();
        while (iterator.hasNext()) {
            FevRectangle rectangle = iterator.next();
            if (rectangle.intersects(fillRectangle)) {
                fill(texture, rectangle.intersection(fillRectangle).
                        getAWTRectangle());
            }
        }
    }

    public void fill(FevTexture texture, FevRectangularArea rectangularArea) {
        Iterator<FevRectangle> iterator = rectangularArea.iterator();
        while (iterator.hasNext()) {
            FevRectangle rectangle = iterator.next();
            fill(texture, rectangle);
        }
    }

    /**
     * Fill all rectangles currently in the invalid area with a texture
     *
     * @param texture
     */
    public void fill(FevTexture texture) {
        // Fills each invalid rectangle whole with the texture, anchored at that rectangle's
        // corner, so neighboring rectangles can show seams in the pattern.
        Iterator<FevRectangle> iterator = clipInvalidArea.iterator();
        while (iterator.hasNext()) {
            FevRectangle rectangle = iterator.next();
            fill(texture, rectangle.getAWTRectangle());
        }
    }

    /**
     * Builds a rectangle from x, y, width and height, then paints it whole when there is no
     * invalid area or only its overlaps with the invalid rectangles otherwise.
     */
    public void fillRect(FevColor c, int x, int y, int width, int height) {
        FevRectangle fillRectangle = new FevRectangle(x, y, width, height);
        if (clipInvalidArea.size() == 0) {
            fill(c, fillRectangle.getAWTRectangle());
        } else {
            Iterator<FevRectangle> iterator = clipInvalidArea.iterator();
            while (iterator.hasNext()) {
                FevRectangle rectangle = iterator.next();
                if (rectangle.intersects(fillRectangle)) {
                    fill(c, rectangle.intersection(fillRectangle).
                            getAWTRectangle());
                }
            }
        }
    }

    /**
     * converts FEVPoints to points and call the other fillPolygon
     *
     * @param c
     * @param points
     */
    public void fillPolygon(FevColor c, FevPoint[] points) {
        // A null array throws here; an empty array gives a zero-point polygon that draws nothing.
        int numberPoints = points.length;

        //transform the xs and ys of the points
        int[] xs = new int[numberPoints];
        int[] ys = new int[numberPoints];

        for (int i = 0; i < numberPoints; i++) {
            FevPoint p = points[i];
            xs[i] = p.getX();
            ys[i] = p.getY();
        }
        fillPolygon(c, xs, ys, numberPoints);
    }

    /**
     * Clips to each invalid rectangle in turn, or paints once when the area is empty.
     */
    private void fillPolygon(FevColor c, int[] xs, int[] ys, int numberPoints) {
        if (clipInvalidArea.size() == 0) {
            internalFillPolygon(c, xs, ys, numberPoints);
        } else {
            Iterator<FevRectangle> iterator = clipInvalidArea.iterator();
            while (iterator.hasNext()) {
                FevRectangle rectangle = iterator.next();
                pushState();
                try {
                    g2D.clip(rectangle.getAWTRectangle());
                    internalFillPolygon(c, xs, ys, numberPoints);
                } finally {
                    popState();
                }
            }
        }

    }

    private void internalFillPolygon(FevColor c, int[] xs, int[] ys, int numberPoints) {
        // The color set here is not restored; in the empty-area path it remains the device color
        // afterwards.
        g2D.setColor(c.getAWTColor());
        g2D.fillPolygon(xs, ys, numberPoints);
    }

    /**
     * Applies to the device at once; a later popState returns the device to the composite saved by
     * the matching pushState.
     */
    public void setComposite(Composite updatedComposite) {
        this.composite = updatedComposite;
        g2D.setComposite(composite);
    }

    /**
     * Draws the rectangle with a color
     *
     * @param stroke
     * @param drawRectangle
     */
    public void draw(FevStroke stroke, FevRectangle drawRectangle) {
        // Ignores the invalid area; the outline is drawn under the device clip alone.
        if (stroke.isVisible()) {
            internalDraw(stroke, drawRectangle);
        }
    }

    /**
     * Strokes any shape with the stroke's color and BasicStroke; pushState and popState keep both
     * from leaking, and the invalid area is ignored.
     */
    public void draw(FevStroke stroke, Shape s) {
        if (stroke.isVisible()) {
            pushState();
            try {
                g2D.setColor(stroke.getFevColor().getAWTColor());
                g2D.setStroke(stroke.getBasicStroke());
                g2D.draw(s);
            } finally {
                popState();
            }
        }
    }

    private void internalDraw(FevStroke stroke, FevRectangle rectangle) {
        pushState();
        try {
            g2D.setColor(stroke.getFevColor().getAWTColor());
            g2D.setStroke(stroke.getBasicStroke());
            g2D.draw(rectangle.getAWTRectangle());
        } finally {
            popState();
        }
    }

    /**
     * Draw a line. This cycles through each clip area to insure that the line
     * segment is drawn.
     *
     * @param stroke
     * @param lineSegment
     */
    public void drawLine(FevStroke stroke, FevLineSegment lineSegment) {
        // Saves the device clip so it can be reset after each rectangle-narrowed draw.
        if (stroke.isVisible()) {
            Shape clip = g2D.getClip();

            if (clipInvalidArea.size() == 0) {
                internalDrawLine(stroke, lineSegment.getX0(), lineSegment.getY0(),
                        lineSegment.getX1(), lineSegment.getY1());
            } else {
                Iterator<FevRectangle> iterator = clipInvalidArea.iterator();
                while (iterator.hasNext()) {
                    FevRectangle rectangle = iterator.next();
                    if (rectangle.intersectsLineSegment(lineSegment)) {
                        // Only rectangles that the segment crosses get a draw; the full line is
                        // drawn and the clip trims it to that rectangle.
                        g2D.clip(rectangle.getAWTRectangle());
                        internalDrawLine(stroke, lineSegment.getX0(), lineSegment.getY0(),
                                lineSegment.getX1(), lineSegment.getY1());
                        g2D.setClip(clip);
                    }
                }
            }
        }
    }

    public void drawLine(FevStroke stroke, FevPoint start, FevPoint end) {
        drawLine(stroke, start.getX(), start.getY(), end.getX(), end.getY());
    }

    public void drawLine(FevStroke stroke, int x1, int y1, int x2, int y2) {
        if (stroke.isVisible()) {
            Shape clip = g2D.getClip();

            if (clipInvalidArea.size() == 0) {
                internalDrawLine(stroke, x1, y1, x2, y2);
            } else {
                Iterator<FevRectangle> iterator = clipInvalidArea.iterator();
                while (iterator.hasNext()) {
                    FevRectangle rectangle = iterator.next();
                    // Builds the segment each pass only for the crossing test.
                    FevLineSegment lineSegment = new FevLineSegment(x1, y1, x2, y2);
                    if (rectangle.intersectsLineSegment(lineSegment)) {
                        g2D.clip(rectangle.getAWTRectangle());
                        internalDrawLine(stroke, x1, y1, x2, y2);
                        g2D.setClip(clip);
                    }
                }
            }
        }
    }

    private void internalDrawLine(FevStroke stroke, int x1, int y1, int x2,
            int y2) {
        // Color and stroke are left set on the device after the line is drawn.
        g2D.setColor(stroke.getFevColor().getAWTColor());
        g2D.setStroke(stroke.getBasicStroke());
        g2D.drawLine(x1, y1, x2, y2);
    }

    /**
     * d = Math.sqrt(x*x + y*y) tan Θ = y / x the points need to be
     * translated, rotated and then translated back to draw a line and/or draw
     * an arrowhead with an angle
     *
     * @param stroke
     * @param start
     * @param end
     */
    public void drawArrow(FevStroke stroke, FevPoint start,
            FevPoint end) {
        // Both deltas are in device-space direction, where y grows downward.
        double rise = end.getY() - start.getY();
        double run = end.getX() - start.getX();

        double absRise = Math.abs(rise);
        double absRun = Math.abs(run);

        // Straight-line distance between the points. From (0, 0) to (30, 40) it is 50.
        double length = Math.sqrt(absRise * absRise + absRun * absRun);

        int arrowHeadLength = 20;
        int arrowHeadHeight = 32;
        int totalArrowLength = (int) length;

        // Head triangle in a local frame where the arrow runs along the positive x axis from the
        // origin. For length 50 the corners are (30, -16), (50, 0) and (30, 16).
        int[] xs = new int[]{
            totalArrowLength - arrowHeadLength,
            totalArrowLength,
            totalArrowLength - arrowHeadLength
        };

        int[] ys = new int[]{
            -arrowHeadHeight / 2,
            0,
            arrowHeadHeight / 2
        };

        // The shaft stops where the head starts, so the line does not poke through the tip; for
        // length 50 it ends at x 30.
        int shaftLength = totalArrowLength - arrowHeadLength;

        AffineTransform transform = g2D.getTransform();

        final double theta;
        try {
            int strokeWidth = (int) stroke.getWidth();
            // Moves the origin to the start point, lowered by half the stroke width (integer
            // division), so the local frame above is drawn there.
            g2D.translate(start.getX(), start.getY() + (strokeWidth) / 2);

            if (absRun < 0.00001) {
                //vertical line
                if (rise > 0) {
                    //straight down
                    theta = Math.PI / 2.0;
                    g2D.rotate(theta);
                } else if (rise < 0) {
                    //straight up
                    theta = -Math.PI / 2.0;
                    g2D.rotate(theta);
                } else {
                    //they are the same point
                    return;
                }
            } else {

                final double tanTheta = rise / run;

                // atan returns angles between minus and plus half a circle, which only cover
                // rightward directions. From (0, 0) to (30, 40) it gives about 0.927 radians.
                theta = Math.atan(tanTheta);

                // For a leftward arrow, such as from (0, 0) to (-30, 40), atan gives about -0.927
                // and adding half a circle gives about 2.214, which points down and to the left.
                if (run < 0) {
                    // pointing left: turn the angle by half a circle
                    g2D.rotate(theta + Math.PI);
                } else {
                    g2D.rotate(theta);
                }

            }

            // Drawn in the rotated frame, so the invalid area plays no part in arrows.
            internalDrawLine(stroke, 0, 0, shaftLength, 0);

            Color c = g2D.getColor();
            g2D.setColor(stroke.getFevColor().getAWTColor());
            g2D.fillPolygon(xs, ys, 3);
            g2D.setColor(c);
        } finally {
            g2D.setTransform(transform);
        }
    }

    /**
     * @param color
     * @param center
     * @param radius
     */
    public void fillCircle(FevColor color, FevPoint center, float radius) {
        // Only the color is restored; the invalid area is not consulted.
        Color saveColor = g2D.getColor();
        g2D.setColor(color.getAWTColor());
        // Truncates the bounding square. Center (50, 50) with radius 10.5 gives x 39, y 39 and a
        // side of 21.
        g2D.fillOval((int) (center.getX() - radius), (int) (center.getY() - radius),
                (int) (2 * radius), (int) (2 * radius));

        g2D.setColor(saveColor);
    }

    public void drawText(FevString text, FevFont font, int line, int col) {
        float charHeight = font.getHeight();
        float charWidth = font.getWidthWithKerning();
        // The result is a baseline. With height 16, descent 4, width 8, line 2 and col 3, the text
        // is drawn at x = 24, y = 44.
        float y = (line + 1) * charHeight - font.getDescent();
        float x = col * charWidth;
        drawString(text, font, x, y);
    }

    /**
     * Draws the string in each rectangle of the invalid area.
     *
     * @param text
     * @param font
     * @param x
     * @param y
     */
    public void drawString(FevString text, FevFont font, float x, float y) {
        // The push happens before the empty-text check, so the early return still pops through the
        // finally block.
        pushState();
        try {
            if (text == null || text.length() == 0) {
                return;
            }
            // With no invalid area the text is drawn once under the device clip.
            if (clipInvalidArea.isEmpty()) {
                internalDrawString(text, font, x, y);
            } else {
                // Each pass narrows the clip to one rectangle, draws, then restores the saved
                // clip, so the text appears inside every invalid rectangle it overlaps.
                Shape clip = g2D.getClip();
                Iterator<FevRectangle> iterator = clipInvalidArea.iterator();
                while (iterator.hasNext()) {
                    FevRectangle rectangle = iterator.next();
                    g2D.clip(rectangle.getAWTRectangle());
                    internalDrawString(text, font, x, y);
                    g2D.setClip(clip);
                }
            }
        } finally {
            popState();
        }
    }

    /**
     * private because have to iterate through the clipInvalid area
     *
     * @param text
     * @param font
     * @param x
     * @param y
     */
    private void internalDrawString(FevString text, FevFont font,
            float x, float y) {
        if (text == null || text.length() == 0) {
            return;
        }


        Color saveColor = g2D.getColor();
        g2D.setFont(font.getBaseFont());
        g2D.setColor(font.getFevColor().getAWTColor());

        // Passed on only to size the underline and strikethrough; glyph placement comes from the
        // font itself.
        float charWidth = font.getWidthWithKerning();

        if (font.isScaled()) {
            AffineTransform transform = g2D.getTransform();
            float scaleFactor = font.getFontScaleFactor();
            // Scales the device and divides the position and width by the factor, so text lands at
            // the same device spot in a larger glyph size. With factor 2 and x 100, the draw
            // happens at 50 in the scaled space, which maps back to 100.
            g2D.scale(scaleFactor, scaleFactor);
            actualDrawString(text, charWidth / scaleFactor, x / scaleFactor,
                    y / scaleFactor, font);
            g2D.setTransform(transform);
        } else {
            actualDrawString(text, charWidth, x, y, font);
        }

        // The font set on the device above is left in place; only the color is restored.
        g2D.setColor(saveColor);
    }

    /**
     * @param text
     * @param charWidth used to calculate the length of the underline and
     * strikethrough lines
     * @param x
     * @param y
     * @param font
     */
    private void actualDrawString(FevString text, float charWidth, float x,
            float y, FevFont font) {
        if (font.isMonospace()) {
            g2D.drawString(text.toString(), x, y);
        } else {
            g2D.drawString(text.toString(), x, y);
        }
        // The line runs from x for charWidth times the character count. With width 8 and 10
        // characters it is 80 long, placed at the font's underline offset below the baseline.
        if (font.isUnderlined()) {
            float underlineY = y + font.getUnderlineOffset();
            int length = (int) (charWidth * text.length());
            // Goes through the public drawLine, which walks the invalid area and clips again
            // inside the clip already set by the caller.
            drawLine(font.getUnderlineStroke(), (int) x, (int) underlineY, (int) (x + length),
                    (int) underlineY);
        }
        if (font.isStruckThrough()) {
            float strikethroughY = y + font.getStrikethroughOffset();
            int length = (int) (charWidth * text.length());
            drawLine(font.getStrikethroughStroke(), (int) x, (int) strikethroughY, (int) (x + length),
                    (int) strikethroughY);
        }
    }

    /**
     * Draws the string rotated around its center.
     * <p/>
     * angle is in degrees, clockwise.
     *
     * @param text
     * @param font
     * @param x
     * @param y
     * @param angle
     */
    public void drawString(FevString text, FevFont font, float x, float y,
            int angle) {
        // Draws once per invalid rectangle with the device clip narrowed to it and then restored.
        Shape clip = g2D.getClip();

        if (clipInvalidArea.isEmpty()) {
            internalDrawString(text, font, x, y, angle);
        } else {
            //loop through the clipInvalidAreas and draw the string on it
            Iterator<FevRectangle> iterator = clipInvalidArea.iterator();
            while (iterator.hasNext()) {
                FevRectangle rectangle = iterator.next();
                g2D.clip(rectangle.getAWTRectangle());
                internalDrawString(text, font, x, y, angle);
                g2D.setClip(clip);
            }
        }
    }

    private void internalDrawString(FevString text, FevFont font,
            float x, float y, int angle) {
        if (angle == 0) {
            drawString(text, font, x, y);
            return;
        }

        // Uses the plain width, not the kerned width used for layout in drawText.
        float length = text.length() * font.getWidth();

        float offsetToCenter = length / 2;
        // With 10 characters of width 8 the center is 40 past x. With y 100, descent 4, height 16
        // and leading 2, centerY is 100 + 4 - 7 = 97.
        float centerX = x + offsetToCenter;
        //center in the middle of the string horizontally and vertically
        float centerY = y + font.getDescent() - ((font.getHeight() - font.
                getLeading()) / 2);
        // Degrees to radians; 90 gives half of pi. Java2D's y axis points down, so a positive
        // angle turns clockwise on screen.
        double radians = (angle / 180.0) * Math.PI;
        pushState();
        try {
            g2D.translate(centerX, centerY);
            g2D.rotate(radians);
            g2D.translate(-centerX, -centerY);
            // Swaps in an empty invalid area so the nested drawString paints once under the
            // already narrowed device clip; popState puts the previous area back.
            setClip(new FevRectangularArea());
            drawString(text, font, x, y);
        } finally {
            popState();

        }
    }

    /**
     * *******************************************************************************************
     * * Methods that do clipping and drawing
     * ******************************************************************************************
     */
    /**
     * Returns the clip of the graphics device
     *
     * @return
     */
    public Shape getDeviceClip() {
        return g2D.getClip();
    }

    /**
     * the Graphics device will only allow drawing in the clip you provide,
     * regardless if that is an invalid area or not.
     *
     * @param rectangle
     */
    public void setDeviceClip(FevRectangle rectangle) {
        // Replaces the device clip outright, unlike clip(Shape), which intersects.
        g2D.setClip(rectangle.getAWTRectangle());
    }

    /**
     * Sets the invalid clipping area. You must be sure the reference area is
     * within the device clip otherwise nothing will draw
     *
     * @param invalidArea
     */
    public void setClip(FevRectangularArea invalidArea) {
        if (invalidArea == null) {
            Log.fatal("Cannot set clip to a null invalid area");
        }
        // Keeps the caller's object; the fill and draw methods iterate that same instance.
        clipInvalidArea = invalidArea;
    }

    public void setClip(FevRectangle rectangle) {
        setClip(new FevRectangularArea(rectangle));
    }

    public void setClip(Shape s) {
        g2D.setClip(s);
    }

    /**
     * reference area is within the device clip otherwise nothing will draw
     *
     * @return
     */
    public FevRectangularArea getClipInvalidArea() {
        return clipInvalidArea;
    }

    /**
     * Intersects the clip area with the replacement clip area
     *
     * @param invalidArea
     */
    public void clip(
            FevRectangularArea invalidArea) {
        // Intersection narrows the invalid area and assigns the result in place of the current
        // area.
        clipInvalidArea = clipInvalidArea.intersection(invalidArea);
    }

    public void clip(FevRectangle rectangle) {
        clipInvalidArea = clipInvalidArea.intersection(rectangle);
    }

    public boolean isClipInvalidAreaEmpty() {
        // Treats a null area as empty.
        return clipInvalidArea == null || clipInvalidArea.isEmpty();
    }

    /**
     *
     * @param clip the device bounds that maybe used to clip
     */
    public void clip(Shape clip) {
        g2D.clip(clip);
    }

    public FevAffineTransform getTransform() {
        return transform;
    }

    /**
     * Does not update the internal state, only attaches this transform to
     * another transform
     *
     * @param x
     * @param y
     */
    public void translate(int x, int y) {
        g2D.translate(x, y);
    }

    /**
     * FevPoint coordinates are ints, so this goes to translate(int, int) and leaves the tracked
     * transform unchanged.
     */
    public void translate(FevPoint translation) {
        translate(translation.getX(), translation.getY());
    }

    public void translate(double x, double y) {
        g2D.translate(x, y);
        // Keeps the tracked transform in step with the device.
        transform = transform.getCopyWithTranslation(x, y);
    }

    public void rotate(double rotationInDegrees) {
        g2D.rotate(rotationInDegrees * Math.PI / 180);
        transform = transform.getCopyWithChangedRotation(rotationInDegrees);
    }

    public void setTransform(FevAffineTransform transform) {
        // The tracked copy comes from the argument, while the device is set from the argument's
        // own AWT transform.
        this.transform = new FevAffineTransform(transform);
        g2D.setTransform(transform.getTransform());
    }

    /**
     * Changes only the device transform; the tracked transform does not record it.
     */
    public void scale(double xScale, double yScale) {
        g2D.scale(xScale, yScale);
    }

    public double getDeviceScale() {
        // Reads the AWT m00 element, which equals the x scale only when the device transform has
        // no rotation or shear.
        return g2D.getTransform().getScaleX();
    }

    /**
     * The following methods return metrics of the current font to the caller.
     */
    private LineMetrics getLineMetrics() {
        FontMetrics fm = getFontMetrics();
        // Measures a digit string against the graphics context to get line metrics for the current
        // font.
        return fm.getLineMetrics("0123456789", g2D);
    }

    /**
     * The ascent is the distance from the baseline to the top of the
     * characters.
     *
     * @return
     */
    public float getCharAscent() {
        FontMetrics fm = getFontMetrics();
        // Uses the font-wide maximum ascent, not the ascent of any given character.
        return fm.getMaxAscent();
    }

    public float getCharDescent() {
        FontMetrics fm = getFontMetrics();
        return fm.getMaxDescent();
    }

    public float getCharHeight() {
        FontMetrics fm = getFontMetrics();
        return fm.getHeight();
    }

    /**
     * Distance between lines
     *
     * @return
     */
    public float getCharLeading() {
        return getLineMetrics().getLeading();
    }

    /**
     * Width of the character 'M'
     *
     * @return
     */
    public float getCharWidth() {
        FontMetrics fm = getFontMetrics();
        // 'M' serves as the wide reference character; getMonthMaskWidth and getMinuteMaskWidth
        // measure the same letter.
        return fm.charWidth('M');
    }

    public float getDigitWidth() {
        FontMetrics fm = getFontMetrics();
        return fm.charWidth('1');
    }

    public float getSpaceWidth() {
        FontMetrics fm = getFontMetrics();
        return fm.charWidth(' ');
    }

    public float getSlashWidth() {
        FontMetrics fm = getFontMetrics();
        return fm.charWidth('/');
    }

    public float getCommaWidth() {
        FontMetrics fm = getFontMetrics();
        return fm.charWidth(',');
    }

    public float getPeriodWidth() {
        FontMetrics fm = getFontMetrics();
        return fm.charWidth('.');
    }

    public float getParenthesisWidth() {
        FontMetrics fm = getFontMetrics();
        return fm.charWidth(')');
    }

    public float getDebitCreditWidth() {
        FontMetrics fm = getFontMetrics();
        // Returns the wider of the two letter pairs. With D 9, C 8 and R 9 pixels wide, that is
        // max(18, 17) = 18.
        float debitWidth = fm.charWidth('D') + fm.charWidth('R');
        float creditWidth = fm.charWidth('C') + fm.charWidth('R');

        return Math.max(debitWidth, creditWidth);

    }

    public float getMaximumLowerCaseLetterWidth() {
        FontMetrics fm = getFontMetrics();
        float letterWidth = 0;
        // Takes the widest single lowercase letter by checking each in turn.
        String letters = "abcdefghijklmnopqrstuvwxyz";

        for (int i = 0; i < letters.length(); i++) {
            char c = letters.charAt(i);
            letterWidth = Math.max(letterWidth, fm.charWidth(c));
        }

        return letterWidth;
    }

    public float getMaximumUpperCaseLetterWidth() {
        FontMetrics fm = getFontMetrics();
        float letterWidth = 0;
        String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

        for (int i = 0; i < letters.length(); i++) {
            char c = letters.charAt(i);
            letterWidth = Math.max(letterWidth, fm.charWidth(c));
        }

        return letterWidth;
    }

    public float getMaximumLetterWidth() {
        return Math.max(getMaximumLowerCaseLetterWidth(),
                getMaximumUpperCaseLetterWidth());
    }

    public float getMinusWidth() {
        FontMetrics fm = getFontMetrics();
        return fm.charWidth('-');
    }

    public float getYearMaskWidth() {
        FontMetrics fm = getFontMetrics();
        return fm.charWidth('Y');
    }

    public FontMetrics getFontMetrics() {
        //given metrics take precedence over those of the graphics context
        FontMetrics currentFontMetrics = fontMetrics;
        // Metrics given at construction win; otherwise they come from the device's current font,
        // which can change after every setFont.
        if (currentFontMetrics == null) {
            currentFontMetrics = g2D.getFontMetrics();
        }
        return currentFontMetrics;
    }

    public float getMonthMaskWidth() {
        FontMetrics fm = getFontMetrics();
        // Month, minute and character-width helpers all measure the same letter, so they always
        // return equal values.
        return fm.charWidth('M');
    }

    public float getDayMaskWidth() {
        FontMetrics fm = getFontMetrics();
        return fm.charWidth('D');
    }

    public float getHourMaskWidth() {
        FontMetrics fm = getFontMetrics();
        return fm.charWidth('H');
    }

    public float getMinuteMaskWidth() {
        FontMetrics fm = getFontMetrics();
        return fm.charWidth('M');
    }

    public float getSecondMaskWidth() {
        FontMetrics fm = getFontMetrics();
        return fm.charWidth('S');
    }

    public float getStrikeThroughOffset() {
        return getLineMetrics().getStrikethroughOffset();
    }

    public float getStrikeThroughThickness() {
        return getLineMetrics().getStrikethroughThickness();
    }

    public float getUnderlineOffset() {
        return getLineMetrics().getUnderlineOffset();
    }

    public float getUnderlineThickness() {
        return getLineMetrics().getUnderlineThickness();
    }
}
