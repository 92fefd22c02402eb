/*
 * Holds one java.awt TextLayout for a single line of text, together with a line height chosen by
 * the caller and the paragraph offset where the line starts. Its coordinates are line-local: y 0
 * is the top of the line and the baseline sits at the layout's ascent. Drawing, hit testing and
 * bounds add or remove that ascent around their TextLayout calls. Caret, selection, hit-test and
 * point lookups catch exceptions from TextLayout and return null, a logged result or a fallback
 * value instead of passing them on.
 */
package com.lanrevel.text.displaytext.layout;

import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.util.Log;

import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextHitInfo;
import java.awt.font.TextLayout;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;

public class FevSingleLineTextLayout extends FevTextLayout {

    private TextLayout textLayout;
    /**
     * Offset of the line's first character within its paragraph; it stays 0 unless set.
     */
    private int startingCharacterPosition = 0;
    /**
     * Set only by the iterator constructor; layouts built from an existing TextLayout leave it
     * null.
     */
    private AttributedCharacterIterator attributedCharacterIterator;
    /**
     * Both constructors overwrite this default with the caller's value. It is the vertical space
     * the line takes, independent of the font's ascent and descent.
     */
    private float height = 20f;

    public FevSingleLineTextLayout(
            AttributedCharacterIterator attributedCharacterIterator, float height) {

        this.attributedCharacterIterator = attributedCharacterIterator;
        this.height = height;

        FontRenderContext frc = FevCommonMain.getFontRenderContext();

        // Lays the whole iterator out as one line with no wrapping.
        textLayout = new TextLayout(attributedCharacterIterator, frc);
    }

    public FevSingleLineTextLayout(TextLayout textLayout, float height) {
        this.textLayout = textLayout;

        this.height = height;
    }

    public AttributedCharacterIterator getAttributedCharacterIterator() {
        return attributedCharacterIterator;
    }

    @Override
    public Rectangle2D getBoundingRectangle() {
        // A null render context makes TextLayout use its own. Placing the origin at the ascent
        // puts the box in line-local coordinates, with y 0 at the line top.
        return textLayout.getPixelBounds(null, 0, textLayout.getAscent());
    }

    public int getCharacterCount() {
        return textLayout.getCharacterCount();
    }

    @Override
    public float getBaseline() {
        if (textLayout == null) {
            Log.fatal("Shouldn't call get baseline with null layout.");
        }
        return textLayout.getAscent();
    }

    public float getDescent() {
        return textLayout.getDescent();
    }

    public float getLeading() {
        return textLayout.getLeading();
    }

    public float getHeight() {
        return height;
    }

    public float getAscent() {
        return textLayout.getAscent();
    }

    @Override
    public Shape getCursorShape(int insertionPoint) {
        if (textLayout == null) {
            return null;
        }

        try {
            // getCaretShapes returns the strong caret first and the weak one second, so index 0 is
            // the strong caret. An out-of-range insertion point throws, which yields null.
            return textLayout.getCaretShapes(insertionPoint)[0];
        }
        catch (Exception e) {
            Log.info("Exception getting caret shape at insertion point: %d (%s) ",
                    insertionPoint, e);
            return null;
        }
    }

    @Override
    public Shape getSelectedTextAreaShape(int selectedTextAreaStart,
            int selectedTextAreaStop) {
        if (textLayout == null) {
            return null;
        }

        try {
            // Offsets are line-relative; the paragraph passes 0 and the character count for lines
            // that are fully selected.
            return textLayout.getLogicalHighlightShape(selectedTextAreaStart,
                    selectedTextAreaStop);
        }
        catch (Exception e) {
            Log.fatal("Exception gettting selected text area. %s", e);
            return null;
        }
    }

    @Override
    public TextHitInfo getTextHitInfo(FevPoint mousePoint) {
        if (textLayout == null) {
            return TextHitInfo.afterOffset(0);
        }

        try {
            // hitTestChar measures y from the baseline, so the ascent is removed from the
            // line-local y first.
            return textLayout.hitTestChar((float) mousePoint.getX(),
                    (float) mousePoint.getY() - getBaseline());
        }
        catch (Exception e) {
            return TextHitInfo.beforeOffset(0);
        }
    }

    public int getStartingCharacterPosition() {
        return startingCharacterPosition;
    }

    public void setStartingCharacterPosition(int startingCharacterPosition) {
        this.startingCharacterPosition = startingCharacterPosition;
    }

    @Override
    public FevPoint getPointFromInsertionPosition(int insertionPosition) {
        Point2D.Float point2D = new Point2D.Float();

        TextHitInfo hitInfo = TextHitInfo.beforeOffset(insertionPosition);

        try {
            // hitToPoint writes the caret point for the hit into point2D, relative to the layout's
            // origin on the baseline.
            textLayout.hitToPoint(hitInfo, point2D);
        }
        catch (Exception e) {
            // mostly off the end or beginning of the line..
            if (insertionPosition <= 0) {
                return new FevPoint(0, 0);
            }

            // A position past the end is retried one character earlier; in a 5-character line,
            // position 6 fails and is retried as 5, the end of the line. Any other failure leaves
            // point2D at its initial origin, giving (0, 0).
            if (insertionPosition >= textLayout.getCharacterCount()) {
                insertionPosition--;

                hitInfo = TextHitInfo.beforeOffset(insertionPosition);

                try {
                    textLayout.hitToPoint(hitInfo, point2D);
                }
                catch (Exception e2) {
                    // mostly off the end or beginning of the line..
                    return new FevPoint(0, 0);
                }
            }
        }

        return new FevPoint(point2D.x, point2D.y);
    }

    public void draw(FevG2D g2D, float x, float y) {
        if (textLayout != null) {

            g2D.pushState();
            try {
                // y is the line's top, so the baseline is placed ascent pixels below it.
                textLayout.draw(g2D.getG2D(), x, getBaseline() + y);
            }
            finally {
                g2D.popState();
            }
        }
    }

}
