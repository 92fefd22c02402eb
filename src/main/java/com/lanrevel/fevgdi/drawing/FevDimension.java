/*
 * An immutable non-negative width and height in whole units, built from ints, doubles, AWT
 * dimensions or a stream. Operations return new instances. The int constructor, which the double
 * and AWT constructors also use, rejects negative values through Log.fatal.
 */
package com.lanrevel.fevgdi.drawing;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.awt.Dimension;

/**
 * FevDimension is an immutable width and height pair. Both values
 * are required to be non negative.
 */
public final class FevDimension extends FevObject implements FevStreamable {

	private final int width;
	private final int height;

	public FevDimension(int widthIn, int heightIn) {
		if (widthIn < 0 || heightIn < 0) Log.fatal("Illegal dimensions for instantiating FevDimension: %d %d", widthIn, heightIn);
		width = widthIn;
		height = heightIn;
	}

	/**
	 * The offset turns 2.9999999 into 3 instead of 2; other fractions are still truncated, so 3.5
	 * gives 3.
	 */
	public FevDimension(double widthIn, double heightIn) {
		// small offset so values just below a whole number are not truncated down
		this((int) (widthIn + .00001), (int) (heightIn + .00001));
	}

	public FevDimension(Dimension size) { // Java dimension library conversion
		this((int) size.getWidth(), (int) size.getHeight());
	}

	public FevDimension copy() {
		return new FevDimension(width, height);
	}

  /**
   * The deltas may be negative, but a result below zero is rejected by the int constructor.
   */
  public FevDimension resize(int delW, int delH) {
    return new FevDimension(width+delW, height+delH);
  }
	/**
	 * Goes through the double constructor, so 7 scaled by 0.5 gives 3.
	 */
	public FevDimension scale(float factor) {
      return new FevDimension(width*factor, height*factor);
   }
	public FevDimension scale(int xFactor, int yFactor) {
      return new FevDimension(width*xFactor, height*yFactor);
   }

	/**
	 * Takes the larger width and the larger height separately, so 3x8 and 5x2 give 5x8.
	 */
	public FevDimension union(FevDimension right) {
		int newWidth = Math.max(width, right.width);
		int newHeight = Math.max(height, right.height);
		return new FevDimension(newWidth, newHeight);
	}

	public Dimension getAWTDimension() {
		return new Dimension(width, height);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof FevDimension)) return false;
		FevDimension arg = (FevDimension) obj;
		return (arg.width == width && arg.height == height);
	}

	/**
	 * Consistent with equals; a 3 by 2 dimension hashes to 20003.
	 */
	public int hashCode() {
		return width + 10000 * height;
	}

	public void write(FevOutputStream ddo) throws FevStreamException {
		ddo.writeInt(width);
		ddo.writeInt(height);
	}

	/**
	 * Reads the width and then the height, the order in which write emits them.
	 */
	public FevDimension(FevInputStream dis) throws FevStreamException {
		width = dis.readInt();
		height = dis.readInt();
	}

	/**
	 * The fields are final, so only the stream constructor can set them.
	 */
	public void read(FevInputStream dis) throws FevStreamException { // Constructor call is recomended
		Log.fatal("Cannot call read directly on FevDimension");

	}

  public FevString toFevString() {
    return FevString.format("Width: %d Height: %d", width, height);
  }
  public String toString() {
    return toFevString().toString();
  }
}
