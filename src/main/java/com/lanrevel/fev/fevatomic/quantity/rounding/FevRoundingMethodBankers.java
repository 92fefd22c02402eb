/*
 * Rounding method registered under HANDLE_ROUNDING_METHOD_BANKERS, 0, so writing it stores that
 * byte and the base class factory rebuilds this class from it.
 */
package com.lanrevel.fev.fevatomic.quantity.rounding;

import com.lanrevel.util.Log;

public class FevRoundingMethodBankers extends FevRoundingMethod {
	
	public FevRoundingMethodBankers() {
		super(HANDLE_ROUNDING_METHOD_BANKERS);
	}

	public byte[] round(byte[] digits, byte scaleFactor, int targetPrecision) {
		Log.fatal("Method round not implemented yet in class: com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethodToUpper");
		return new byte[0];
	}
}
