/*
 * Describes a line style (width, color, visibility and an optional dash pattern) backed by an AWT
 * BasicStroke, and streams it in a versioned binary layout. write emits a version byte first, and
 * read dispatches on that byte to read_V0, which rebuilds the color and the stroke from the same
 * field order.
 */
package com.lanrevel.fevgdi.drawing;

import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.util.Log;

import java.awt.BasicStroke;
import java.awt.Stroke;
import java.util.Arrays;

public class FevStroke extends FevLayoutAdapter implements FevStreamable {

	private static final byte CURRENT_VERSION = 0;

	private byte version = CURRENT_VERSION;

	protected FevColor color;

	protected BasicStroke basicStroke;

	protected boolean visible = true;

	/**
	 * Copies the three fields by reference, so the copy shares the source's color and BasicStroke
	 * objects; the version stays at its default.
	 */
	public FevStroke(FevStroke stroke) {
		color = stroke.color;
		basicStroke = stroke.basicStroke;
		visible = stroke.visible;
	}

	public FevStroke(boolean visible) {
		this(1.0f, FevColor.getDefaultBorderColor(), visible);
	}

	public FevStroke(float width, FevColor color) {
		this(width, color, true);
	}

	public FevStroke(float width, FevColor color, boolean visible) {
		this(width, color, visible, null);
	}

	public FevStroke(float width, FevColor color, boolean visible, float[] dash) {
		this.color = color;
		// Without a dash, BasicStroke's own default cap, join and miter limit apply; with one,
		// caps are round, joins are bevelled, the miter limit is 4 and the phase is 0.
		if (dash == null) {
			basicStroke = new BasicStroke(width);
		} else {
			basicStroke = new BasicStroke(width, BasicStroke.CAP_ROUND,
					BasicStroke.JOIN_BEVEL, 4.0f, dash, 0.0f);
		}
		this.visible = visible;
	}

	public FevStroke(float width) {
		this(width, FevColor.getDefaultBorderColor(), true);
	}

	public FevColor getFevColor() {
		return color;
	}

	public Stroke getBasicStroke() {
		return basicStroke;
	}

	public boolean isVisible() {
		return visible;
	}

	public FevStroke getCopyWithUpdatedVisibility(boolean visible) {
		FevStroke copy = new FevStroke(this);
		copy.visible = visible;
		return copy;
	}

	public float getWidth() {
		return basicStroke.getLineWidth();
	}

	public void write(FevOutputStream out) throws FevStreamException {
		// Field order must match read_V0 exactly: visibility, color, visibility again, width, dash
		// flag, optional length and values, then phase.
		out.writeByte(version);

		// VERSION 0

		out.writeBoolean(visible);
		color.write(out);
		out.writeBoolean(visible);
		out.writeFloat(basicStroke.getLineWidth());
		float[] dashArray = basicStroke.getDashArray();
		out.writeBoolean(dashArray != null);
		if (dashArray != null) {
			out.writeInt(dashArray.length);
			for (int i = 0; i < dashArray.length; i++) {
				out.writeFloat(dashArray[i]);
			}
		}
		out.writeFloat(basicStroke.getDashPhase());
	}

	public void read(FevInputStream in) throws FevStreamException {
		version = in.readByte();

		switch (version) {
		case CURRENT_VERSION:
			read_V0(in);
			break;
		default:
			Log.fatal("Unknown version for FevStroke: %d", version);
		}
	}

	public void read_V0(FevInputStream in) throws FevStreamException {
		visible = in.readBoolean();
		color = FevColor.constructFevColorFromInputStream(in);
		visible = in.readBoolean();
		float width = in.readFloat();
		boolean hasDashArray = in.readBoolean();
		float[] dashArray = null;
		if (hasDashArray) {
			int dashArrayLength = in.readInt();
			if (dashArrayLength < 0) {
				Log.fatal("Invalid dash array length for FevStroke: %d",
						dashArrayLength);
			} else {
				// The array starts at no more than 16 slots and grows only as values are read, so
				// a large declared length does not allocate up front; for 40 it is 16, then
				// min(40, 32) = 32 at i = 16, then min(40, 64) = 40 at i = 32.
				dashArray = new float[Math.min(dashArrayLength, 16)];
				for (int i = 0; i < dashArrayLength; i++) {
					float dash = in.readFloat();
					if (i == dashArray.length) {
						dashArray = Arrays.copyOf(dashArray,
								(int) Math.min((long) dashArrayLength, 2L * i));
					}
					dashArray[i] = dash;
				}
			}
		}
		float dashPhase = in.readFloat();
		// A rebuilt stroke always gets round caps, bevel joins and miter limit 4, whichever
		// constructor produced the written stroke.
		basicStroke = new BasicStroke(width, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_BEVEL, 4.0f, dashArray, dashPhase);
	}

	public FevStroke(FevInputStream in) throws FevStreamException {
		read(in);
	}
}
