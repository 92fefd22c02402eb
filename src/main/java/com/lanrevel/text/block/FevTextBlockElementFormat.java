/*
 * Holds the formatting of one text block element (font, justification, an optional mask, a sort
 * priority and an optional report format spec) and streams it in a versioned binary form. The unit
 * getters look into the spec only when it is a unit-value spec and return 0 otherwise, so callers
 * need not check the spec type first. write always emits the newest layout, and read accepts
 * versions 0 to 4, sets only the fields that version carried, then marks the object as current.
 * copy gives the copy its own FevFont but shares the spec and mask references.
 */
package com.lanrevel.text.block;

import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevNoteTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevUnitValueTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevTextBlockElementFormat extends FevLayoutAdapter implements
		FevStreamable {
	private static final byte CURRENT_VERSION = 4;
	/**
	 * Holds a stored version only while read runs; it is reset to CURRENT_VERSION afterwards, so
	 * write always emits the current layout.
	 */
	private byte version = CURRENT_VERSION;

	public static final int SORT_PRIORITY_NONE = 0;

	public static final int MAXIMUM_SORT_PRIORITY = 2;
	private FevFont font;
	private int justification;

	/**
	 * Stays null for formats made by the public constructor; only read (versions 3 and 4) and copy
	 * set it.
	 */
	private FevString mask = null;

	private int sortPriority;

	private FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec;

	private static final int SERIALIZATION_HANDLE = 2311;

	public FevTextBlockElementFormat(FevFont font, int justification,
			int sortPriority,
			FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec) {
		this.font = font;
		this.justification = justification;
		this.textBlockTermReportFormatSpec = textBlockTermReportFormatSpec;
		this.sortPriority = sortPriority;
	}

	public FevFont getFont() {
		return font;
	}

	public int getJustification() {
		return justification;
	}

	/**
	 * Returns 0 both when there is no spec and when the spec is of another kind; the other unit
	 * getters below use the same two guards.
	 */
	public int getSignType() {
		if (textBlockTermReportFormatSpec == null)
			return 0;

		if (!(textBlockTermReportFormatSpec instanceof FevUnitValueTextBlockTermReportFormatSpec))
			return 0;

		FevUnitValueTextBlockTermReportFormatSpec unitValueTextBlockTermReportFormatSpec = (FevUnitValueTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec;
		return unitValueTextBlockTermReportFormatSpec.getSignType();
	}

	public int getUnitPositionSpecification() {
		if (textBlockTermReportFormatSpec == null)
			return 0;

		if (!(textBlockTermReportFormatSpec instanceof FevUnitValueTextBlockTermReportFormatSpec))
			return 0;

		FevUnitValueTextBlockTermReportFormatSpec unitValueTextBlockTermReportFormatSpec = (FevUnitValueTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec;
		return unitValueTextBlockTermReportFormatSpec
				.getUnitPositionSpecification();
	}

	public int getUnitMaxLengthInCharacters() {
		if (textBlockTermReportFormatSpec == null)
			return 0;

		if (!(textBlockTermReportFormatSpec instanceof FevUnitValueTextBlockTermReportFormatSpec))
			return 0;

		FevUnitValueTextBlockTermReportFormatSpec unitValueTextBlockTermReportFormatSpec = (FevUnitValueTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec;
		return unitValueTextBlockTermReportFormatSpec.getUnitMaxLength();
	}

	/**
	 * Measures with the font passed in rather than the stored one, so the caller picks the font
	 * the unit is rendered with.
	 */
	public int getUnitMaxPixelLength(FevFont font) {
		if (textBlockTermReportFormatSpec == null)
			return 0;

		if (!(textBlockTermReportFormatSpec instanceof FevUnitValueTextBlockTermReportFormatSpec))
			return 0;

		FevUnitValueTextBlockTermReportFormatSpec unitValueTextBlockTermReportFormatSpec = (FevUnitValueTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec;
		return unitValueTextBlockTermReportFormatSpec
				.getMaximumUnitPixelLength(font);

	}

	/**
	 * Tests the spec's serialization handle against a fixed value instead of using instanceof as
	 * the unit getters do; the matching getter below casts on the strength of this test.
	 */
	public boolean isNoteFieldFormatSpec() {
		if (textBlockTermReportFormatSpec == null)
			return false;

		return textBlockTermReportFormatSpec.getHandle() == 906;
	}

	public boolean isUnitValueFieldFormatSpec() {
		if (textBlockTermReportFormatSpec == null)
			return false;

		return textBlockTermReportFormatSpec.getHandle() == 903;

	}

	public FevNoteTextBlockTermReportFormatSpec getNoteTextBlockTermReportFormatSpec() {
		if (!isNoteFieldFormatSpec()) {
			Log
					.fatal(
							"Expecting FevNoteTextBlockTermReportFormatSpec. Found: %s",
							textBlockTermReportFormatSpec.getClassName());
		}
		return (FevNoteTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec;
	}

	public FevUnitValueTextBlockTermReportFormatSpec getUnitValueTextBlockTermReportFormatSpec() {
		if (!isUnitValueFieldFormatSpec()) {
			Log
					.fatal(
							"Expecting FevUnitValueTextBlockTermReportFormatSpec. Found: %s",
							textBlockTermReportFormatSpec.getClassName());
		}
		return (FevUnitValueTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec;
	}

	public FevString getMask() {
		return mask;
	}

	public int getSortPriority() {
		return sortPriority;
	}

	public FevTextBlockElementFormat copy() {
		FevTextBlockElementFormat copy = new FevTextBlockElementFormat(
				new FevFont(font), justification, sortPriority,
				textBlockTermReportFormatSpec);
		// The mask is not a constructor argument, so it is set on the copy afterwards, and the
		// copy shares the same FevString.
		copy.mask = mask;
		return copy;
	};

	/**
	 * The field order must match read_V4: start marker, version, font, justification, mask, sort
	 * priority, spec, end marker. font must be non-null here, while mask and spec may be null.
	 */
	public void write(FevOutputStream out) throws FevStreamException {
		out.writeHandleStartMarker(SERIALIZATION_HANDLE);

		out.writeByte(version);

		font.write(out);
		out.writeInt(justification);
		out.writePossiblyNullFevString(mask);
		out.writeInt(sortPriority);

		out
				.writePossiblyNullTextBlockTermReportFormatSpec(textBlockTermReportFormatSpec);

		out.writeHandleEndMarker(SERIALIZATION_HANDLE);

	}

	public void read(FevInputStream in) throws FevStreamException {
		in.readHandleStartMarker(SERIALIZATION_HANDLE);

		version = in.readByte();
		// Each reader consumes exactly the fields its version wrote, so the end-marker check that
		// follows lines up.
		switch (version) {
		case 0:
			read_V0(in);
			break;
		case 1:
			read_V1(in);
			break;
		case 2:
			read_V2(in);
			break;
		case 3:
			read_V3(in);
			break;
		case 4:
			read_V4(in);
			break;
		default:
			Log.fatal("Unknown version for FevTextBlockElementFormat: %d",
					version);
			break;
		}

		in.readHandleEndMarker(SERIALIZATION_HANDLE);
		version = CURRENT_VERSION;
	}

	/**
	 * Version 0 stored only values that are no longer kept; they are read just to advance the
	 * stream, and no field is set.
	 */
	private void read_V0(FevInputStream in) throws FevStreamException {
		// Legacy values, read and discarded.
		in.readInt();
		in.readFloat();
		in.readInt();

		in.readPossiblyNullFevColor();
		in.readPossiblyNullFevColor();
		in.readPossiblyNullFevStroke();
	}

	private void read_V1(FevInputStream in) throws FevStreamException {
		font = FevFont.constructFevFontFromInputStream(in);
	}

	private void read_V2(FevInputStream in) throws FevStreamException {
		font = FevFont.constructFevFontFromInputStream(in);

		justification = in.readInt();

		in.readInt(); // No longer used.
		int unitPositionSpecification = 0;

	}

	private void read_V3(FevInputStream in) throws FevStreamException {
		font = FevFont.constructFevFontFromInputStream(in);
		justification = in.readInt();

		in.readInt(); // No longer used.

		mask = in.readPossiblyNullFevString();

		int unitPositionSpecification = 0;

	}

	private void read_V4(FevInputStream in) throws FevStreamException {
		font = FevFont.constructFevFontFromInputStream(in);
		justification = in.readInt();

		mask = in.readPossiblyNullFevString();
		sortPriority = in.readInt();

		textBlockTermReportFormatSpec = in
				.readPossiblyNullTextBlockTermReportFormatSpec();

	}

	/**
	 * Fields missing from the stored version keep their defaults: a version 1 stream, for example,
	 * yields justification 0, sort priority 0, a null mask and a null spec.
	 */
	public FevTextBlockElementFormat(FevInputStream in)
			throws FevStreamException {
		this.read(in);
	}

}
