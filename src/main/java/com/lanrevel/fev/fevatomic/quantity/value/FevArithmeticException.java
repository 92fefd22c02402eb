/*
 * Checked exception that carries a text message, built from a FevString or a plain String, and
 * reads it back as a new FevString or wrapped in FevEditingMessages.
 */
package com.lanrevel.fev.fevatomic.quantity.value;

import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;

@SuppressWarnings("serial")
public class FevArithmeticException extends Exception {

	public FevArithmeticException(FevString msg) {
		super(msg.toString());
	}
	
	public FevArithmeticException(String msg) {
		super(msg);
	}

	public FevString getFevStringMessage() {
		return new FevString(getMessage());
	}
	
	public FevEditingMessages getEditingMessages() {
		return new FevEditingMessages(getFevStringMessage());
	}

}
