/*
 * Unchecked exception carrying a message given as either a FevString or a plain String, which it
 * can also return as a FevString.
 */
package com.lanrevel.fev.editor.stateful;

import com.lanrevel.object.FevStringable;
import com.lanrevel.text.FevString;

public class FevTextException extends RuntimeException
		implements FevStringable {

	public FevTextException(FevString msg) {
		super(msg.toString());
	}
	public FevTextException(String msg) {
		super(msg);
	}

	@Override
	public FevString toFevString() {
		return new FevString(toString());
	}
}
