/*
 * Checked exception for export failures, built from a FevString or a String; toFevString wraps
 * Throwable.toString, so the class name precedes the message.
 */
package com.lanrevel.fevparser.statement.export;

import com.lanrevel.object.FevStringable;
import com.lanrevel.text.FevString;

/**
 * An exception that occurs during an export.
 */
public class FevExportException extends Exception implements FevStringable {

	public FevExportException(FevString msg) {
		super(msg.toString());
	}

	public FevExportException(String msg) {
		super(msg);
	}

	public FevString toFevString() {
		return new FevString(toString());
	}
}
