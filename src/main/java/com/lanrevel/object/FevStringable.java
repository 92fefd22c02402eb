/*
 * Declares conversion of an object to a FevString.
 */
package com.lanrevel.object;

import com.lanrevel.text.FevString;

public interface FevStringable {
	public FevString toFevString();
}
