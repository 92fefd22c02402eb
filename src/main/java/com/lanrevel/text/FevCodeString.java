/*
 * Extends FevString with a version byte set to 0 and a list of part lengths that stays null until
 * setPartLengths is called.
 */
package com.lanrevel.text;

import java.util.ArrayList;

public class FevCodeString extends FevString {
	private static final byte CURRENT_VERSION = 0;
	
	private byte version = CURRENT_VERSION;
	private ArrayList<Integer> partLengths;
	
	public FevCodeString(FevString data) {
		super(data);
	}

	public ArrayList<Integer> getPartLengths() {
		return partLengths;
	}

	public void setPartLengths(ArrayList<Integer> partLengths) {
		this.partLengths = partLengths;
	}
}
