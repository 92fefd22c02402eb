/*
 * Holds a line segment between two integer end points and tests whether an axis-aligned segment
 * touches a rectangle, choosing the vertical or horizontal test from the end points. Both tests
 * treat the rectangle's edges as inclusive and accept end points in either order.
 */
package com.lanrevel.fevgdi.drawing;

import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

public class FevLineSegment extends FevObject
{
    private int x0;
    private int y0;
    private int x1;
    private int y1;

    public FevLineSegment(int x0,int y0,int x1,int y1)
    {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
    }

    public FevLineSegment(FevPoint start, FevPoint end)
    {
        this(start.getX(), start.getY(), end.getX(), end.getY());
    }

    public boolean isVertical(){return x0==x1;}
    public boolean isHorizontal(){return y0==y1;}
    public FevPoint getEndPoint0(){return new FevPoint(x0, y0);}
    public FevPoint getEndPoint1(){return new FevPoint(x1,y1);}

    public int getX0() {return x0;}
    public int getY0() {return y0;}
    public int getX1() {return x1;}
    public int getY1() {return y1;}

    /**
     * Gives the x change per unit of y change, so (0,0) to (4,2) yields 2.0. A horizontal segment
     * yields positive infinity when x1 exceeds x0 and negative infinity otherwise, including for a
     * single point.
     */
    public double getSlope()
    {
        if(this.y1==this.y0)
        {
            if(this.x1>this.x0) return Double.POSITIVE_INFINITY;
            else                return Double.NEGATIVE_INFINITY;
        }
        else
            return (double)(this.x1-this.x0)/(this.y1-this.y0);
    }
    
    /**
     * A single point counts as vertical, so it takes the vertical test.
     */
    public boolean intersects(FevRectangle rectangle)
    {
        if(isVertical())
            return verticalIntersects(rectangle);
        else if(isHorizontal())
        {
            return horizontalIntersects(rectangle);
        }
        else // not vertical or horizontal - need to implement remaining case
        {
            // TODO: Need to implement intersect for non-Horizontal and non-vertical line segments
            Log.fatal("Non vertical or horizontal intersection not implemented yet");
            return false;
        }
    }

    private boolean verticalIntersects(FevRectangle rectangle)
    {
        int yTop = Math.min(y0, y1);
        int yBottom = Math.max(y0, y1);

        // The x must lie within the rectangle's x range and the y span must overlap its y range;
        // for a rectangle from y 10 to 20, a segment from y 15 to 30 touches it.
        return  (x0>=rectangle.getX() && x0<=rectangle.getX1()) && (yTop<=rectangle.getY1() && yBottom>=rectangle.getY());
    }

    private boolean horizontalIntersects(FevRectangle rectangle)
    {
        int xLeft = Math.min(x0, x1);
        int xRight = Math.max(x0, x1);

        // The y must lie within the rectangle's y range and the x span must overlap its x range,
        // with getX1 and getY1 used as inclusive bounds.
        return  (y0>=rectangle.getY() && y0<=rectangle.getY1()) && (xLeft<=rectangle.getX1() && xRight>=rectangle.getX());
    }

}
