/*
 * Rounding method registered under HANDLE_ROUNDING_METHOD_HALF_UP, 3, the highest handle, so
 * getNextRoundingMethod wraps from it back to handle 0.
 */
package com.lanrevel.fev.fevatomic.quantity.rounding;

import com.lanrevel.util.Log;

public class FevRoundingMethodHalfUp extends FevRoundingMethod {

	public FevRoundingMethodHalfUp() {
		super(HANDLE_ROUNDING_METHOD_HALF_UP);
	}

	public byte[] round(byte[] digits, byte scaleFactor, int targetPrecision) {
		Log.fatal("Method round not implemented yet in class: com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethodHalfUp");
		return new byte[0];
	}
}
