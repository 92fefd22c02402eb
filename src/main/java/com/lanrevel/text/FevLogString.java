/*
 * A FevString built directly from the text of a log message.
 */
package com.lanrevel.text;

public class FevLogString extends FevString {

	public FevLogString(String logMessage) {
		super(logMessage);
	}

}
