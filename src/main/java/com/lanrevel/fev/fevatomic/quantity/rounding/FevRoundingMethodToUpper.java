/*
 * Rounding method registered under HANDLE_ROUNDING_METHOD_TO_UPPER, 1, which the base class
 * factory maps back to this class when reading.
 */
package com.lanrevel.fev.fevatomic.quantity.rounding;

import com.lanrevel.util.Log;

public class FevRoundingMethodToUpper extends FevRoundingMethod {

	public FevRoundingMethodToUpper() {
		super(HANDLE_ROUNDING_METHOD_TO_UPPER);
	}

	public byte[] round(byte[] digits, byte scaleFactor, int targetPrecision) {
		Log.fatal("Method round not implemented yet in class: com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethodToUpper");
		return new byte[0];
	}
}
