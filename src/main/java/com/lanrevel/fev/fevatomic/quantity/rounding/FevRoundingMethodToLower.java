/*
 * Rounding method registered under HANDLE_ROUNDING_METHOD_TO_LOWER, 2, which the base class
 * factory maps back to this class when reading.
 */
package com.lanrevel.fev.fevatomic.quantity.rounding;

import com.lanrevel.util.Log;

public class FevRoundingMethodToLower extends FevRoundingMethod {

	public FevRoundingMethodToLower() {
		super(HANDLE_ROUNDING_METHOD_TO_LOWER);
	}

	public byte[] round(byte[] digits, byte scaleFactor, int targetPrecision) {
		Log.fatal("Method round not implemented yet in class: com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethodToUpper");
		return new byte[0];
	}
}
