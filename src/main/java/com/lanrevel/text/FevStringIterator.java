/*
 * Walks a FevString one character at a time by index through charAt. It goes forward from 0, or
 * with reverse set, backward from length() - 1 down to 0. next reads at nextIndex and then moves
 * it one step in the chosen direction. hasNext checks the bound for that direction.
 */
package com.lanrevel.text;

import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

import java.util.Iterator;

class FevStringIterator extends FevObject implements Iterator<FevChar> {
	private FevString fevString;
	private int nextIndex = 0;
	private boolean reverse = false; 
	
	public FevStringIterator(FevString fevString) {
		this(fevString, false);
		
	}

	public FevStringIterator(FevString fevString, boolean reverse) {
		this.fevString = fevString;
		this.reverse = reverse;
		// On an empty string the reverse start is -1, so hasNext is false at once.
		if (reverse)
			nextIndex = fevString.length() - 1;
		
		
	}

	@Override
	public boolean hasNext() {
		if (reverse)
			return nextIndex >= 0;
		else
			return nextIndex < fevString.length();
	}

	@Override
	public FevChar next() {
		if (reverse)
			return fevString.charAt(nextIndex--);
		else
			return fevString.charAt(nextIndex++);
	}

	@Override
	public void remove() {
		Log.fatal("Method remove not implemented yet in class: com.lanrevel.text.FevString.FevStringIterator");
	}

}
