/*
 * Records a text block's design size and display specification and streams them with a version
 * byte. A version 0 stream held only the design size, so reading it sets the display spec to that
 * same object. After any read the version is set to current, so write always emits both
 * dimensions.
 */
package com.lanrevel.text.block;

import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

public class FevTextBlockLayoutInfo extends FevObject implements FevStreamable {
	private static final byte CURRENT_VERSION = 1;
	private byte version;

	private FevDimension designSize;
	private FevDimension displaySpec;

	private static final int SERIALIZATION_HANDLE = 2754;

	public FevTextBlockLayoutInfo(FevDimension designSize,
			FevDimension displaySpec) {
		super();
		this.version = CURRENT_VERSION;

		this.designSize = designSize;
		this.displaySpec = displaySpec;
	}

	public FevDimension getDesignSize() {
		return designSize;
	}

	public FevDimension getDisplaySpec() {
		return displaySpec;
	}

	public void write(FevOutputStream out) throws FevStreamException {
		out.writeHandleStartMarker(SERIALIZATION_HANDLE);

		out.writeByte(version);

		designSize.write(out);
		displaySpec.write(out);

		out.writeHandleEndMarker(SERIALIZATION_HANDLE);
	}

	public void read(FevInputStream in) throws FevStreamException {
		in.readHandleStartMarker(SERIALIZATION_HANDLE);

		version = in.readByte();
		switch (version) {
		case 0:
			read_V0(in);
			break;
		case 1:
			read_V1(in);
			break;
		default:
			Log.fatal("Unknown version for FevTextBlockFormat: %d", version);
			break;
		}
		in.readHandleEndMarker(SERIALIZATION_HANDLE);
		// Set to current so that write, which always emits both dimensions, labels its output with
		// the matching version.
		version = CURRENT_VERSION;
	}

	public void read_V0(FevInputStream in) throws FevStreamException {
		designSize = new FevDimension(in);
		// Both fields now refer to the same FevDimension object.
		displaySpec = designSize;
	}

	public void read_V1(FevInputStream in) throws FevStreamException {
		designSize = new FevDimension(in);
		displaySpec = new FevDimension(in);
	}

	public FevTextBlockLayoutInfo(FevInputStream in)
			throws FevStreamException {
		this.read(in);
	}

}
