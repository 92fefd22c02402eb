/*
 * Immutable-style integer rectangle for drawing code: most operations build and return a new
 * FevRectangle rather than changing this one. Every constructor path except the stream one funnels
 * into the four-int constructor, which clamps sizes and derives the exclusive far corner (x1, y1).
 * The geometry methods (intersection, difference, hull, containment, line crossing) all work from
 * x, y, x1 and y1. The difference and drag results are gathered into FevRectangularArea. The read
 * and write methods store only position and size, and read recomputes the far corner.
 */
package com.lanrevel.fevgdi.drawing;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;

public class FevRectangle extends FevObject implements FevStreamable {

	/**
	 * Upper bound checked in the main constructor. A position or size at or above it is reported
	 * through Log.fatal.
	 */
	private static final int MAXIMUM_VALUE = 327670;

	protected int x;
	protected int y;
	protected int width;
	protected int height;
	/**
	 * Exclusive right and bottom edges, always x + width and y + height. Every constructor and
	 * read must keep them in step with the size fields.
	 */
	protected int x1;
	protected int y1;
	/**
	 * Lazily built list of the four edges. It is filled on the first getSides call and the same
	 * list object is returned after that.
	 */
	private ArrayList<FevLineSegment> sides;

	/**
	 * Main constructor that the others delegate to. A width or height of zero or less becomes 1,
	 * so a rectangle is never empty; negative positions are accepted.
	 */
	public FevRectangle(int x, int y, int width, int height) {

		if (width <= 0) {
			width = 1;
		}
		if (height <= 0) {
			height = 1;
		}
		if (x >= MAXIMUM_VALUE || y >= MAXIMUM_VALUE || width >= MAXIMUM_VALUE || height >= MAXIMUM_VALUE) {
			Log.fatal("Parameter too large for FevRectangle: x: %d y: %d w: %d h: %d ", x, y, width, height);
		}
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.x1 = x + width;
		this.y1 = y + height;
	}

	public FevRectangle(FevPoint fevPoint, FevDimension fevDimension) {
		this(fevPoint.getX(), fevPoint.getY(), fevDimension.getWidth(), fevDimension.getHeight());
	}

	/**
	 * The size comes from the difference of the corners. If bottomRight lies left of or above
	 * topLeft, that difference is zero or negative and the constructor turns it into 1.
	 */
	public FevRectangle(FevPoint topLeft, FevPoint bottomRight) {
		this(topLeft.getX(), topLeft.getY(), bottomRight.getX() - topLeft.getX(), bottomRight.getY() - topLeft.getY());
	}

	/**
	 * The int casts truncate toward zero, so 2.9 becomes 2 and -0.5 becomes 0.
	 */
	public FevRectangle(float x, float y, float width, float height) {
		this((int) x, (int) y, (int) width, (int) height);
	}

	public FevRectangle(FevRectangle rectangle) {
		this(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
	}

	public FevRectangle(Rectangle rectangle) {
		this(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
	}

	/**
	 * getBounds gives the smallest integer Rectangle that encloses the float one, so fractional
	 * edges round outward.
	 */
	public FevRectangle(Rectangle2D rectangle) {
		this(rectangle.getBounds());
	}

	public int getX() {
		return this.x;
	}

	public int getY() {
		return this.y;
	}

	public int getX1() {
		return this.x1;
	}

	public int getY1() {
		return this.y1;
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}

	public FevPoint getTopLeft() {
		return new FevPoint(this.x, this.y);
	}

	public FevPoint getTopRight() {
		return new FevPoint(this.x1, this.y);
	}

	public FevPoint getBottomRight() {
		return new FevPoint(this.x1, this.y1);
	}

	public FevPoint getBottomLeft() {
		return new FevPoint(this.x, this.y1);
	}

	public FevLineSegment getTopLine() {
		return new FevLineSegment(this.getTopLeft(), this.getTopRight());
	}

	public FevLineSegment getBottomLine() {
		return new FevLineSegment(this.getBottomLeft(), this.getBottomRight());
	}

	public Rectangle getAWTRectangle() {
		return new Rectangle(this.x, this.y, this.width, this.height);
	}

	public FevPoint getPosition() {
		return new FevPoint(this.x, this.y);
	}

	public FevRectangle copy() {
		return new FevRectangle(this.x, this.y, this.width, this.height);
	}

	public FevRectangle translate(int dx, int dy) {
		return new FevRectangle(this.x + dx, this.y + dy, this.width, this.height);
	}

	public FevRectangle translate(FevPoint p) {
		return this.translate(p.getX(), p.getY());
	}

	/**
	 * The top-left corner and the size are transformed separately, so the result stays
	 * axis-aligned and is placed at the transformed top-left point.
	 */
	public FevRectangle transform(FevAffineTransform transform) {
		FevDimension transformedDimension = transform.getTransformedDimension(this.getDimension());
		FevPoint transformedPosition = transform.getTransformedPoint(this.getPosition());
		return new FevRectangle(transformedPosition, transformedDimension);
	}

	/**
	 * Moves each edge outward by increment, so both the width and the height grow by twice that
	 * amount. A negative increment shrinks the rectangle, and a size that drops to zero or below
	 * is clamped to 1.
	 */
	public FevRectangle expand(int increment) {
		return new FevRectangle(this.x - increment, this.y - increment, this.width + 2 * increment, this.height + 2 * increment);
	}

	public FevRectangle zoom(int dw, int dh) {
		return new FevRectangle(this.x, this.y, this.width + dw, this.height + dh);
	}

	/**
	 * Only the size is scaled and the position stays fixed. The float product is truncated by the
	 * float constructor, so width 5 at factor 0.5 gives 2.
	 */
	public FevRectangle scale(float scaleFactor) {
		return new FevRectangle(this.x, this.y, (scaleFactor * this.width), (scaleFactor * this.height));
	}

	/**
	 * Returns null when the rectangles do not overlap. Example: (0,0,10,10) with (5,5,10,10) gives
	 * ix=5, iy=5, ix1=10, iy1=10, so the result is (5,5,5,5).
	 */
	public FevRectangle intersection(FevRectangle intersectee) {

		if (!this.intersects(intersectee)) {
			return null;
		}

		int ix = Math.max(this.x, intersectee.x);
		int iy = Math.max(this.y, intersectee.y);
		int ix1 = Math.min(this.x1, intersectee.x1);
		int iy1 = Math.min(this.y1, intersectee.y1);

		return new FevRectangle(ix, iy, ix1 - ix, iy1 - iy);
	}

	/**
	 * The comparisons are strict, so rectangles that only share an edge do not count as
	 * intersecting. For [0,10) and [10,20), this.x1 > rectangle.x is 10 > 10, which is false.
	 */
	public boolean intersects(FevRectangle rectangle) {

		return rectangle.x1 > this.x && rectangle.y1 > this.y && this.x1 > rectangle.x && this.y1 > rectangle.y;
	}

	/**
	 * Returns false only when the test rectangle overlaps this one and sits inside it with at
	 * least one unit of margin on the top and left. For this (0,0,100,100) and test (10,10,20,20),
	 * both (9,9) and (30,30) are contained, so the result is false. A test at (0,10,...) probes x
	 * = -1 and returns true.
	 */
	public boolean touchesBorder(FevRectangle testRectangle) {
		if (!this.intersects(testRectangle)) {
			return false;
		}

		// The probe points are the cell just above and left of the test rectangle and its
		// exclusive far corner. Because contains is half-open, both must lie strictly inside this
		// rectangle.
		int xOuter0 = testRectangle.x - 1;
		int yOuter0 = testRectangle.y - 1;
		int xOuter1 = testRectangle.x1;
		int yOuter1 = testRectangle.y1;

		if (this.contains(xOuter0, yOuter0) && this.contains(xOuter1, yOuter1)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Like touchesBorder, but the probes are the test rectangle's own corner cells moved one unit
	 * inward. For this (0,0,100,100) and test (90,10,20,20), the probe (109,29) falls outside, so
	 * the result is true.
	 */
	public boolean touchesSideBorder(FevRectangle testRectangle) {
		if (!this.intersects(testRectangle)) {
			return false;
		}

		int xOuter0 = testRectangle.x + 1;
		int yOuter0 = testRectangle.y + 1;
		int xOuter1 = testRectangle.x1 - 1;
		int yOuter1 = testRectangle.y1 - 1;

		if (this.contains(xOuter0, yOuter0) && this.contains(xOuter1, yOuter1)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The sides are added in the order top, left, right, bottom, and every side is built from the
	 * exclusive far coordinates.
	 */
	public ArrayList<FevLineSegment> getSides() {

		if (this.sides == null) {
			this.sides = new ArrayList<FevLineSegment>();
			this.sides.add(new FevLineSegment(this.x, this.y, this.x1, this.y));
			this.sides.add(new FevLineSegment(this.x, this.y, this.x, this.y1));
			this.sides.add(new FevLineSegment(this.x1, this.y, this.x1, this.y1));
			this.sides.add(new FevLineSegment(this.x, this.y1, this.x1, this.y1));
		}

		return this.sides;
	}

	/**
	 * Returns the smallest rectangle that covers both rectangles, even when they are far apart.
	 */
	public FevRectangle unionHull(FevRectangle operand) {

		int unionX = Math.min(this.x, operand.x);
		int unionY = Math.min(this.y, operand.y);
		int unionX1 = Math.max(this.x1, operand.x1);
		int unionY1 = Math.max(this.y1, operand.y1);
		int unionWidth = unionX1 - unionX;
		int unionHeight = unionY1 - unionY;

		return new FevRectangle(unionX, unionY, unionWidth, unionHeight);
	}

	public boolean contains(FevPoint point) {
		return this.contains(point.getX(), point.getY());
	}

	/**
	 * Half-open test: a point on the left or top edge is inside, and a point at x1 or y1 is
	 * outside.
	 */
	public boolean contains(int pointX, int pointY) {
		return pointX >= this.x && pointX < this.x1 && pointY >= this.y && pointY < this.y1;
	}

	/**
	 * Inclusive on all four edges, so the points at x1 and y1 also count.
	 */
	public boolean containsOrOnBorder(int pointX, int pointY) {
		return (pointX >= this.x && pointX <= this.x1 && pointY >= this.y && pointY <= this.y1);
	}

	/**
	 * Keeps the top-left corner and shortens each side by one, or by delta in the overload. The
	 * size is clamped to 1 like any other.
	 */
	public FevRectangle getInnerRectangle() {

		return new FevRectangle(this.x, this.y, this.width - 1, this.height - 1);
	}

	public FevRectangle getInnerRectangle(int delta) {

		return new FevRectangle(this.x, this.y, this.width - delta, this.height - delta);
	}

	public FevRectangle getInsideRectangle(int borderThickness) {
		return new FevRectangle(this.x + borderThickness, this.y + borderThickness, this.width - 2 * borderThickness, this.height - 2 * borderThickness);
	}

	/**
	 * The corner arc width and height are 16, and the result is inset by one unit, or by gap, on
	 * every side.
	 */
	public RoundRectangle2D getInsideRoundedRectangle() {
		return new RoundRectangle2D.Float(this.x + 1, this.y + 1, this.width - 2, this.height - 2, 16f, 16f);
	}

	public RoundRectangle2D getInsideRoundedRectangle(int gap) {
		return new RoundRectangle2D.Float(this.x + gap, this.y + gap, this.width - 2 * gap, this.height - 2 * gap, 16f, 16f);
	}

	public FevRectangle getInsetRectangle(int dx, int dy) {
		return new FevRectangle(this.x + dx, this.y + dy, this.width - 2 * dx, this.height - 2 * dy);
	}

	/**
	 * The outer rectangle is inset by dx and dy, and the inner one is inset by a further
	 * thickness. Their difference passes through FevRectangularArea, which holds the bounding
	 * rectangle of the ring pieces.
	 */
	public FevRectangularArea getFrame(int dx, int dy, int thickness) {
		FevRectangle outerFrame = this.getInsetRectangle(dx, dy);
		FevRectangle innerFrame = this.getInsetRectangle(dx + thickness, dy + thickness);
		return outerFrame.difference(innerFrame);
	}

	public FevDimension getDimension() {
		return new FevDimension(this.width, this.height);
	}

	/**
	 * Integer division rounds the half size down for positive sizes, so width 5 puts the center at
	 * x + 2.
	 */
	public FevPoint getCenter() {
		return new FevPoint(this.x + this.width / 2, this.y + this.height / 2);
	}

	public FevPoint getMiddleOfLeftSide() {
		return new FevPoint(this.x, this.y + this.height / 2);
	}

	public FevPoint getMiddleOfRightSide() {
		return new FevPoint(this.x1, this.y + this.height / 2);
	}

	public FevPoint getMiddleOfTopEdge() {
		return new FevPoint(this.x + this.width / 2, this.y);
	}

	public FevPoint getMiddleOfBottomEdge() {
		return new FevPoint(this.x + this.width / 2, this.y1);
	}

	public FevRectangle getCopyWithChangedHeight(int heightChange) {
		return new FevRectangle(this.x, this.y, this.width, this.height + heightChange);
	}

	/**
	 * Splits this rectangle minus the subtrahend into pieces that do not overlap. The upper and
	 * lower pieces span only the columns shared with the subtrahend, and the left and right pieces
	 * span the full height. Example: (0,0,10,10) minus (5,5,10,10) gives upper (5,0,5,5) and left
	 * (0,0,5,10).
	 */
	public ArrayList<FevRectangle> getDifferenceRectangles(FevRectangle subtrahend) {

		ArrayList<FevRectangle> difference = new ArrayList<FevRectangle>();

		// isSubset is called on the subtrahend, so this case is a subtrahend that covers all of
		// this rectangle, which leaves nothing.
		if (subtrahend.isSubset(this)) {
			return difference;
		}

		// With no overlap, the list holds this same instance, not a copy.
		if (!this.intersects(subtrahend)) {
			difference.add(this);
			return difference;
		}

		// Calculate pieces of difference rectangles
		// one each for up and down

		if (this.y < subtrahend.y) {
			// The upper piece is limited to the horizontal overlap so that it does not overlap the
			// left and right pieces added below.
			int diffx0 = Math.max(this.x, subtrahend.x);
			int diffx1 = Math.min(this.x1, subtrahend.x1);
			int diffWidth = diffx1 - diffx0;

			FevRectangle upper = new FevRectangle(diffx0, this.y, diffWidth, subtrahend.y - this.y);
			difference.add(upper);
		}

		if (subtrahend.y1 < this.y1) {
			int diffx0 = Math.max(this.x, subtrahend.x);
			int diffx1 = Math.min(this.x1, subtrahend.x1);
			int diffWidth = diffx1 - diffx0;

			FevRectangle lower = new FevRectangle(diffx0, subtrahend.y1, diffWidth, this.y1 - subtrahend.y1);
			difference.add(lower);
		}

		// pieces for left and right, each spanning the entire height

		if (this.x < subtrahend.x) {
			// The side pieces take the whole height of this rectangle, including the rows that the
			// upper and lower pieces use in other columns.
			FevRectangle left = new FevRectangle(this.x, this.y, subtrahend.x - this.x, this.height);
			difference.add(left);
		}

		if (subtrahend.x1 < this.x1) {
			FevRectangle right = new FevRectangle(subtrahend.x1, this.y, this.x1 - subtrahend.x1, this.height);
			difference.add(right);
		}

		return difference;
	}

	/**
	 * Each piece is merged into a FevRectangularArea, which keeps only a bounding rectangle. The
	 * example pieces (5,0,5,5) and (0,0,5,10) therefore come out as (0,0,10,10).
	 */
	public FevRectangularArea difference(FevRectangle subtrahend) {
		FevRectangularArea invalidArea = new FevRectangularArea();
		ArrayList<FevRectangle> differenceRectangles = this.getDifferenceRectangles(subtrahend);

		for (FevRectangle rectangle : differenceRectangles) {
			invalidArea = invalidArea.combineRectangle(rectangle);
		}

		return invalidArea;
	}

	/**
	 * An AWT Area union keeps the exact outline of the pieces, unlike difference, which keeps only
	 * their bounding box.
	 */
	public Shape shapeDifference(FevRectangle subtrahend) {
		ArrayList<FevRectangle> differenceRectangles = this.getDifferenceRectangles(subtrahend);
		Area area = new Area();

		for (FevRectangle differenceRectangle : differenceRectangles) {
			area.add(new Area(differenceRectangle.getAWTRectangle()));
		}

		return area;
	}

	/**
	 * True when the argument lies wholly within this rectangle; edges may coincide.
	 */
	public boolean isSubset(FevRectangle rectangle) {

		return this.x <= rectangle.x && rectangle.x1 <= this.x1 && this.y <= rectangle.y && rectangle.y1 <= this.y1;
	}

	/**
	 * A positive dx marks a strip dx wide at the left edge, and a negative dx marks a strip at the
	 * right edge. dy works the same way for the top and bottom, and both strips are merged into
	 * one bounding area.
	 */
	public FevRectangularArea getInvalidAreaAfterDrag(int dx, int dy) {

		FevRectangularArea invalidArea = new FevRectangularArea();

		if (dx > 0) {
			FevRectangle rectangle = new FevRectangle(this.x, this.y, dx, this.height);
			invalidArea = invalidArea.combineRectangle(rectangle);
		} else if (dx < 0) {
			// For width 100 and dx = -10, the strip starts at x + 90 and is 10 wide.
			FevRectangle rectangle = new FevRectangle(this.x + this.width + dx, this.y, -dx, this.height);
			invalidArea = invalidArea.combineRectangle(rectangle);
		}

		if (dy > 0) {
			FevRectangle rectangle = new FevRectangle(this.x, this.y, this.width, dy);
			invalidArea = invalidArea.combineRectangle(rectangle);
		} else if (dy < 0) {
			FevRectangle rectangle = new FevRectangle(this.x, this.y + this.height + dy, this.width, -dy);
			invalidArea = invalidArea.combineRectangle(rectangle);
		}

		return invalidArea;
	}

	/**
	 * Expects dw and dh to be zero or negative. Example: (0,0,100,50) with dw=-10, dh=-5 gives
	 * oldWidth 110 and oldHeight 55, which yields (100,0,10,50) and (0,-5,100,5).
	 */
	public ArrayList<FevRectangle> getReveleadRectanglesAfterZoomIn(int dw, int dh) {

		ArrayList<FevRectangle> revealedRectangles = new ArrayList<FevRectangle>();

		// Subtracting a negative change makes these larger than the current size.
		int oldWidth = this.width - dw;
		int oldHeight = this.height - dh;

		if (dw > 0 || dh > 0) {
			Log.fatal("Zoom in must have a decrease in both width and height. dw = %d, dh = %d", dw, dh);
		}

		if (dw < 0) {
			FevRectangle rectangle1 = new FevRectangle(this.x + oldWidth + dw, this.y, -dw, oldHeight + dh);
			revealedRectangles.add(rectangle1);
		}

		if (dh < 0) {
			FevRectangle rectangle1 = new FevRectangle(this.x, this.y + dh, oldWidth + dw, -dh);
			revealedRectangles.add(rectangle1);
		}

		return revealedRectangles;
	}

	/**
	 * First the endpoints are tested, then axis-parallel segments are tested by spans, and
	 * otherwise the segment is tested parametrically against the line through each side.
	 */
	public boolean intersectsLineSegment(FevLineSegment lineSegment) {
		float xDiff;
		float yDiff;
		float xCoordinate;
		float yCoordinate;
		float p;
		float lsx0;
		float lsx1;
		float lsy0;
		float lsy1;

		// contains is half-open, so an endpoint lying on the right or bottom edge does not pass
		// this test and is handled by the later checks.
		if (this.contains(lineSegment.getEndPoint0()) || this.contains(lineSegment.getEndPoint1())) {
			return true;
		}

		// neither endpoint lies inside the rectangle

		int leftMostX = lineSegment.getX0() < lineSegment.getX1() ? lineSegment.getX0() : lineSegment.getX1();
		int rightMostX = lineSegment.getX0() >= lineSegment.getX1() ? lineSegment.getX0() : lineSegment.getX1();
		int topMostY = lineSegment.getY0() < lineSegment.getY1() ? lineSegment.getY0() : lineSegment.getY1();
		int bottomMostY = lineSegment.getY0() >= lineSegment.getY1() ? lineSegment.getY0() : lineSegment.getY1();

		if (lineSegment.isVertical()) {
			// The x test includes both edges, but the segment must start above the top edge and
			// reach at least y1. A vertical segment that ends short of the bottom edge therefore
			// returns false here.
			return lineSegment.getX0() >= this.x && lineSegment.getX0() <= this.x1 && topMostY < this.y && bottomMostY >= this.y1;
		}

		if (lineSegment.isHorizontal()) {
			return lineSegment.getY0() >= this.y && lineSegment.getY0() <= this.y1 && leftMostX < this.x && rightMostX >= this.x1;
		}

		// the line segment is either entirely outside of the rectangle or it
		// crosses one of the rectangle's sides

		lsx0 = lineSegment.getX0();
		lsx1 = lineSegment.getX1();
		lsy0 = lineSegment.getY0();
		lsy1 = lineSegment.getY1();

		// Working in floats keeps the fractional parameter p that the divisions below produce.
		xDiff = lsx1 - lsx0;
		yDiff = lsy1 - lsy0;

		// is there an intersection with one of the rectangle's left and right
		// sides?
		p = (this.x - lsx0) / xDiff;

		// p is the fraction along the segment where it meets the side line, and values from 0 to 1
		// lie on the segment. For rectangle (0,0,10,10) and segment (-5,5) to (5,15), p = 0.5 at x
		// = 0 gives y = 10, which is accepted because the y test includes both edges.
		if (0 <= p && p <= 1) {
			// determine whether the intersection lies within the limits of the
			// rectangle

			yCoordinate = lsy0 + p * yDiff;

			if (this.y <= yCoordinate && yCoordinate <= this.y1) {
				return true;
			}
		}

		// The same check against the right edge line at x1.
		p = (this.x1 - lsx0) / xDiff;

		if (0 <= p && p <= 1) {
			// determine whether the intersection lies within the limits of the
			// rectangle

			yCoordinate = lsy0 + p * yDiff;

			if (this.y <= yCoordinate && yCoordinate <= this.y1) {
				return true;
			}
		}

		// is there an intersection with one of the rectangle's upper and lower
		// sides?
		p = (this.y - lsy0) / yDiff;

		if (0 <= p && p <= 1) {
			// determine whether the intersection lies within the limits of the
			// rectangle

			xCoordinate = lsx0 + p * xDiff;

			if (this.x <= xCoordinate && xCoordinate <= this.x1) {
				return true;
			}
		}

		p = (this.y1 - lsy0) / yDiff;

		if (0 <= p && p <= 1) {
			// determine whether the intersection lies within the limits of the
			// rectangle

			xCoordinate = lsx0 + p * xDiff;

			if (this.x <= xCoordinate && xCoordinate <= this.x1) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Requires the same top and bottom edges and x ranges that overlap or touch. Both bounds are
	 * inclusive, so (0,0,10,5) and (10,0,7,5) qualify.
	 */
	public boolean isHorizontallyConformal(FevRectangle testRectangle) {
		return this.y == testRectangle.y && this.y1 == testRectangle.y1
				&& ((this.x <= testRectangle.x && testRectangle.x <= this.x1) || (testRectangle.x <= this.x && this.x <= testRectangle.x1));
	}

	public boolean isVerticallyConformal(FevRectangle testRectangle) {
		return this.x == testRectangle.x && this.x1 == testRectangle.x1
				&& ((this.y <= testRectangle.y && testRectangle.y <= this.y1) || (testRectangle.y <= this.y && this.y <= testRectangle.y1));
	}

	/**
	 * Spans both x ranges and takes the height of this rectangle. Applied to the conformal example
	 * it gives (0,0,17,5).
	 */
	public FevRectangle combineHorizontallyConformalRectangle(FevRectangle combineRectangle) {
		int combinedX = Math.min(this.x, combineRectangle.x);
		int combinedX1 = Math.max(this.x1, combineRectangle.x1);
		int combinedWidth = combinedX1 - combinedX;

		return new FevRectangle(combinedX, this.y, combinedWidth, this.height);
	}

	public FevRectangle combineVerticallyConformalRectangle(FevRectangle combineRectangle) {
		int combinedY = Math.min(this.y, combineRectangle.y);
		int combinedY1 = Math.max(this.y1, combineRectangle.y1);
		int combinedHeight = combinedY1 - combinedY;

		return new FevRectangle(this.x, combinedY, this.width, combinedHeight);
	}

	/**
	 * Compares only position and size, because x1 and y1 follow from them.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof FevRectangle)) {
			return false;
		}

		FevRectangle comparee = (FevRectangle) o;

		return this.x == comparee.x && this.y == comparee.y && this.width == comparee.width && this.height == comparee.height;
	}

	/**
	 * The four numbers are formatted into one string, so rectangles that are equal by equals
	 * produce equal strings and equal hashes.
	 */
	public int hashCode() {
		FevString s = FevString.format("%s%s%s%s", Integer.valueOf(this.x), Integer.valueOf(this.y), Integer.valueOf(this.width), Integer.valueOf(this.height));
		return s.hashCode();
	}

	public String toString() {
		return "[x=" + this.x + ",y=" + this.y + ",width=" + this.width + ",height=" + this.height + "]";
	}

	/**
	 * The first rectangle seeds the extremes, and later ones widen them. With no arguments, the
	 * zero seeds give width 0, which is clamped, so the result is (0,0,1,1).
	 */
	public static FevRectangle getBoundingRectangle(FevRectangle... rectangles) {
		boolean first = true;
		int minX = 0;
		int minY = 0;
		int maxX1 = 0;
		int maxY1 = 0;

		for (FevRectangle rectangle : rectangles) {
			if (first) {
				minX = rectangle.x;
				minY = rectangle.y;
				maxX1 = rectangle.x1;
				maxY1 = rectangle.y1;
				first = false;
			} else {
				minX = Math.min(minX, rectangle.x);
				minY = Math.min(minY, rectangle.y);
				maxX1 = Math.max(maxX1, rectangle.x1);
				maxY1 = Math.max(maxY1, rectangle.y1);
			}
		}

		return new FevRectangle(minX, minY, maxX1 - minX, maxY1 - minY);
	}

	@Override
	public void read(FevInputStream in) throws FevStreamException {
		// Values are read in the order that write uses: x, y, width, height.
		this.x = in.readInt();
		this.y = in.readInt();
		this.width = in.readInt();
		this.height = in.readInt();
		// Only position and size are stored in the stream, so the far edges are rebuilt here.
		this.x1 = this.x + this.width;
		this.y1 = this.y + this.height;
	}

	@Override
	public void write(FevOutputStream out) throws FevStreamException {
		out.writeInt(this.x);
		out.writeInt(this.y);
		out.writeInt(this.width);
		out.writeInt(this.height);
	}

	/**
	 * Fills the fields through read instead of the main constructor, so the size clamping and the
	 * range check do not apply to streamed values.
	 */
	public FevRectangle(FevInputStream in) throws FevStreamException {
		this.read(in);
	}
}
