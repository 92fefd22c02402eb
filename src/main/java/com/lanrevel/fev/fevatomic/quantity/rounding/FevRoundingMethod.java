/*
 * Abstract rounding strategy tagged with a one-byte handle that each subclass passes to the
 * constructor. write stores just that byte, and constructFevRoundingMethodFromHandle turns a byte
 * back into a new instance of the matching subclass. getNextRoundingMethod uses the same factory
 * to step through the methods in a cycle.
 */
package com.lanrevel.fev.fevatomic.quantity.rounding;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

public abstract class FevRoundingMethod  extends FevObject implements FevStreamable {
	
	/**
	 * Shared instances for three of the handles; the factory methods below still create new
	 * objects instead of returning these.
	 */
	public static final FevRoundingMethod roundingMethodBankers	= new FevRoundingMethodBankers();
	public static final FevRoundingMethod roundingMethodToUpper	= new FevRoundingMethodToUpper();
	public static final FevRoundingMethod roundingMethodHalfUp	= new FevRoundingMethodHalfUp();
	
	/**
	 * These byte values are the stream encoding, so renumbering one changes what previously
	 * written data reads back as.
	 */
	protected static final byte HANDLE_ROUNDING_METHOD_BANKERS	= 0;
	protected static final byte HANDLE_ROUNDING_METHOD_TO_UPPER	= 1;
	protected static final byte HANDLE_ROUNDING_METHOD_TO_LOWER	= 2;
	protected static final byte HANDLE_ROUNDING_METHOD_HALF_UP	= 3;
	
	/**
	 * Wraparound bound for getNextRoundingMethod; a handle added above it is never reached by
	 * cycling unless this constant moves too.
	 */
	protected static final byte MAXIMUM_ROUNDING_METHOD_HANDLE = HANDLE_ROUNDING_METHOD_HALF_UP;
	
	private byte roundingMethodHandle;
	
	protected FevRoundingMethod(byte roundingMethodHandle) {
		this.roundingMethodHandle = roundingMethodHandle;
	}

	public int getRoundingMethodHandle() {
		return roundingMethodHandle;
	}

	/**
	 * Example: handle 1 gives 2, a new FevRoundingMethodToLower; handle 3 gives 4, which is above
	 * the maximum, so it wraps to 0 and a new FevRoundingMethodBankers.
	 */
	public FevRoundingMethod getNextRoundingMethod() {
		byte nextRoundingMethodHandle = (byte) (roundingMethodHandle + 1);
		if (nextRoundingMethodHandle > MAXIMUM_ROUNDING_METHOD_HANDLE) {
			nextRoundingMethodHandle = 0;
		}
		return constructFevRoundingMethodFromHandle(nextRoundingMethodHandle);
	}

	public abstract byte[] round(byte[] digits, byte scaleFactor, int targetPrecision);

	@Override
	public void write(FevOutputStream out) throws FevStreamException {
		out.writeByte(roundingMethodHandle);
	}

	/**
	 * Only replaces the handle byte and leaves the object's class as it is, so use
	 * constructFevRoundingMethodFromInputStream to get the subclass the byte names.
	 */
	@Override
	public void read(FevInputStream in) throws FevStreamException {
		roundingMethodHandle = in.readByte();
	}
	
	public static FevRoundingMethod constructFevRoundingMethodFromInputStream(FevInputStream in) throws FevStreamException {
		byte handle = in.readByte();
		return constructFevRoundingMethodFromHandle(handle);
	}
	
	/**
	 * An unknown handle is logged as fatal and null is returned.
	 */
	public static FevRoundingMethod constructFevRoundingMethodFromHandle(byte handle) {
		switch (handle) {
		case HANDLE_ROUNDING_METHOD_BANKERS:
			return new FevRoundingMethodBankers();
		case HANDLE_ROUNDING_METHOD_TO_UPPER:
			return new FevRoundingMethodToUpper();
		case HANDLE_ROUNDING_METHOD_TO_LOWER:
			return new FevRoundingMethodToLower();
		case HANDLE_ROUNDING_METHOD_HALF_UP:
			return new FevRoundingMethodHalfUp();
		}
		
		Log.fatal("Unrecognized rounding method handle %d", handle);
		return null;
	}
}
