/*
 * Declares the geometry a text layout must supply: hit testing a mouse point, caret and selection
 * shapes for insertion offsets, bounds, baseline, and the point for an insertion position.
 */
package com.lanrevel.text.displaytext.layout;

import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.object.FevObject;

import java.awt.Shape;
import java.awt.font.TextHitInfo;
import java.awt.geom.Rectangle2D;

public abstract class FevTextLayout extends FevObject {

    public abstract TextHitInfo getTextHitInfo(FevPoint mousePoint);

    public abstract Shape getCursorShape(int insertionPoint);

    public abstract Rectangle2D getBoundingRectangle();

    public abstract float getBaseline();

    public abstract Shape getSelectedTextAreaShape(int selectedTextAreaStart,
            int selectedTextAreaStop);

    public abstract FevPoint getPointFromInsertionPosition(int insertionPosition);
}
