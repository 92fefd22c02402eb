/*
 * Holds an activation key in normal form: dashes removed and upper-cased, so "ab12-cd34" becomes
 * "AB12CD34". Equality, hashing and ordering all work on that string, which is streamed as a plain
 * string. For display the key is regrouped into dash-separated blocks.
 */
package com.lanrevel.fevmain;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;

public class FevActivationKey extends FevObject {

	public static String reduceActivationKeyToNormalForm(String rawActivationKey) {
		return rawActivationKey.replace("-", "").toUpperCase();
	}

	// normalized key string (dashes removed, upper case), empty when unset
	private String activationKeyString;

	public FevActivationKey(String newActivationKeyString) {
		// Null or empty input leaves an empty string, so isFilledIn is false and toString shows
		// the placeholder.
		if ((newActivationKeyString == null) || (newActivationKeyString.length() == 0)) {
			activationKeyString = "";
			return;
		}

		int rawActivationKeyStringSize = newActivationKeyString.length();
		if (rawActivationKeyStringSize > 0)
			activationKeyString = reduceActivationKeyToNormalForm(newActivationKeyString);
	}

	public String getActivationKeyString() {
		return activationKeyString;
	}

	public boolean isFilledIn() {
		return activationKeyString.length() > 0;
	}
	
	// object methods --------------------------

	@Override
	public boolean equals(Object o) {
		if (o instanceof FevActivationKey == false)
			return false;
		return equals((FevActivationKey) o);
	}

	public boolean equals(FevActivationKey comparisonActivationKey) {
		// Exact, case-sensitive match; keys built through the string constructor are already
		// upper-case, so "ab12-cd34" equals "AB12CD34".
		return activationKeyString.equals(comparisonActivationKey.activationKeyString);
	}

	@Override
	public int hashCode() {
		return activationKeyString.hashCode();
	}

	public int compareTo(Object o) {
		// Any argument that is not a FevActivationKey throws ClassCastException here.
		return compareTo((FevActivationKey) o);
	}

	public int compareTo(FevActivationKey comparisonActivationKey) {
		return activationKeyString.compareTo(comparisonActivationKey.activationKeyString);
	}

	// streamable methods ----------------------

	public void write(FevOutputStream output) throws FevStreamException {
		output.writeString(activationKeyString);
	}

	public void read(FevInputStream input) throws FevStreamException {
		// Stores the string exactly as read, with no normalization step.
		activationKeyString = input.readString();
	}

	public FevActivationKey(FevInputStream input) throws FevStreamException {
		// The field is set only by read here.
		read(input);
	}

	// display methods -------------------------

	// shows the key as four dash-separated groups of four characters
	public String toString() {
		if (activationKeyString.length() == 0)
			return "<UNSET ACTIVATION KEY>";
		// Fixed indexes 0 to 16 need at least 16 characters and show no more; "ABCD1234EFGH5678"
		// prints as "ABCD-1234-EFGH-5678".
		return activationKeyString.substring(0, 4) + "-" + activationKeyString.substring(4, 8) + "-" + activationKeyString.substring(8, 12) + "-"
				+ activationKeyString.substring(12, 16);
	}

	public FevString toFevString() {
		// Wraps the display form, so it holds the dashed text or the placeholder, not the stored
		// key.
		return new FevString(toString());
	}
}
