/*
 * Collects rectangles into one bounding rectangle, where a null rectangle means the area is empty.
 * Adding a rectangle only widens that bound, so the area covers at least everything added.
 * combineRectangle, mergeRectangularAreas and the geometric operations return new areas and leave
 * this one unchanged, while clear empties it in place.
 */
package com.lanrevel.fevgdi.drawing;

import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevStringBuilder;

import java.util.ArrayList;
import java.util.Iterator;

public class FevRectangularArea extends FevObject {

	// The area is kept as a single rectangle: the bounding rectangle

	private FevRectangle rectangle;

	public FevRectangularArea() {
	}

	public FevRectangularArea(FevRectangle... rectangleArray) {

		for (FevRectangle addendRectangle : rectangleArray) {
			this.addRectangle(addendRectangle);
		}
	}

	public boolean isEmpty() {
		return this.rectangle == null;
	}

	/**
	 * Shares the source's FevRectangle instance instead of copying it.
	 */
	public FevRectangularArea(FevRectangularArea rectangularArea) {
		this.rectangle = rectangularArea.rectangle;
	}

	public FevRectangularArea(ArrayList<FevRectangle> rectangles) {
		for (FevRectangle rectangle : rectangles) {
			this.addRectangle(rectangle);
		}
	}

	/**
	 * Builds the result on a copy so that this area keeps its old bound.
	 */
	public FevRectangularArea combineRectangle(FevRectangle addendRectangle) {
		FevRectangularArea combinedRectangularArea = new FevRectangularArea(this);
		combinedRectangularArea.addRectangle(addendRectangle);

		return combinedRectangularArea;
	}

	/**
	 * For a first addend, the instance itself is stored. Later addends replace it with the hull of
	 * the old bound and the addend.
	 */
	private void addRectangle(FevRectangle addendRectangle) {

		// grow the bounding rectangle so that it also covers the addend

		if (this.rectangle == null) {
			this.rectangle = addendRectangle;
		} else {
			int x = Math.min(this.rectangle.getX(), addendRectangle.getX());
			int y = Math.min(this.rectangle.getY(), addendRectangle.getY());
			int x1 = Math.max(this.rectangle.getX1(), addendRectangle.getX1());
			int y1 = Math.max(this.rectangle.getY1(), addendRectangle.getY1());

			// The hull is built from corner points, so its size is the difference of the extremes.
			this.rectangle = new FevRectangle(new FevPoint(x, y), new FevPoint(x1, y1));
		}
	}

	/**
	 * Adds the other area's bounding rectangle; an empty argument leaves an unchanged copy.
	 */
	public FevRectangularArea mergeRectangularAreas(FevRectangularArea rectangularArea) {
		FevRectangularArea mergedRectangularAreas = new FevRectangularArea(this);
		if (rectangularArea.rectangle != null) {
			mergedRectangularAreas.addRectangle(rectangularArea.rectangle);
		}

		return mergedRectangularAreas;
	}

	/**
	 * Yields at most one rectangle: the bound, or nothing when the area is empty.
	 */
	public Iterator<FevRectangle> iterator() {
		ArrayList<FevRectangle> rectangles = new ArrayList<FevRectangle>();

		if (this.rectangle != null) {
			rectangles.add(this.rectangle);
		}

		return rectangles.iterator();
	}

	public int size() {
		return this.rectangle == null ? 0 : 1;
	}

	public void clear() {
		this.rectangle = null;
	}

	public FevRectangle getBoundingRectangle() {
		return this.rectangle;
	}

	/**
	 * scale, translate, expand and transform use the rectangle directly, so they need a non-empty
	 * area.
	 */
	public FevRectangularArea scale(float scaleFactor) {
		return new FevRectangularArea(this.rectangle.scale(scaleFactor));
	}

	public boolean intersects(FevRectangle testRectangle) {
		if (this.rectangle == null) {
			return false;
		} else {
			return this.rectangle.intersects(testRectangle);
		}
	}

	/**
	 * When the bound does not overlap, FevRectangle.intersection returns null. Through the varargs
	 * constructor, that null sets rectangle to null, giving an empty area.
	 */
	public FevRectangularArea intersection(FevRectangle intersectingRectangle) {
		if (this.rectangle == null) {
			return this;
		} else {
			return new FevRectangularArea(this.rectangle.intersection(intersectingRectangle));
		}
	}

	public FevRectangularArea intersection(FevRectangularArea rectangularArea) {
		return this.intersection(rectangularArea.rectangle);
	}

	/**
	 * The difference pieces collapse back into their bounding rectangle, so the result can be the
	 * whole original bound.
	 */
	public FevRectangularArea subtract(FevRectangle subtrahend) {

		if (this.rectangle == null) {
			return this;
		}

		return new FevRectangularArea(this.rectangle.difference(subtrahend));
	}

	public FevRectangularArea translate(int dx, int dy) {
		return new FevRectangularArea(this.rectangle.translate(dx, dy));
	}

	public FevRectangularArea translate(FevPoint translation) {
		return this.translate(translation.getX(), translation.getY());
	}

	public FevRectangularArea expand(int increment) {
		return new FevRectangularArea(this.rectangle.expand(increment));
	}

	public FevRectangularArea transform(FevAffineTransform transform) {
		return new FevRectangularArea(this.rectangle.transform(transform));
	}

	public String toString() {
		FevStringBuilder sb = new FevStringBuilder();

		sb.append("RectangularArea: ");

		if (this.rectangle == null) {
			sb.append(" empty");
		} else {
			sb.append(this.rectangle.toFevString());
			sb.append(' ');
		}

		return sb.toString();
	}
}
