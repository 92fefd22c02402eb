/*
 * Base class giving objects a FevString form and a short class name; equals logs a fatal error and
 * returns false.
 */
package com.lanrevel.object;

import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevObject implements FevStringable {

	public FevString toFevString() {
		return new FevString(toString());
	}
	
	@Override
	public boolean equals(Object o) {
		Log.fatal("FevObject implementation of equal should never be called! Called on: %s", this.getClassName());
		return false;
	}

	public String getClassName() {
		// Class.toString gives e.g. "class com.a.Foo", which is reduced to "Foo".
		String fullName = this.getClass().toString();
		int indexOfLastPeriod = fullName.lastIndexOf('.');
		return fullName.substring(indexOfLastPeriod +1);
	}
	
}
