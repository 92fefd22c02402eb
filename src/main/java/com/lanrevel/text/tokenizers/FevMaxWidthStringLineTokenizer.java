/*
 * Splits the text on FevChar.NL through the parent tokenizer, then cuts any line longer than
 * fixedWidthInCharacters into pieces of that width, keeping the unsent rest in currentToken
 * between calls.
 */
package com.lanrevel.text.tokenizers;

import com.lanrevel.text.FevString;

public class FevMaxWidthStringLineTokenizer extends FevStringTokenizer {
	
	private int fixedWidthInCharacters;
	private FevString currentToken;
	
	public FevMaxWidthStringLineTokenizer(final FevString dataString, final int fixedWidthInCharacters) {
		super(dataString);
		this.fixedWidthInCharacters = fixedWidthInCharacters;
	}
	
	public boolean hasMoreTokens() {
		return currentToken != null || super.hasMoreTokens();
	}
	
	public FevString nextToken() {
		if (currentToken == null) {
			currentToken = super.nextToken();
		}
		
		FevString nextToken;
		final int length = currentToken.length();
		if (length <= fixedWidthInCharacters) {
			nextToken = currentToken;
			currentToken = null;
		} else {
			// With width 3, abcdefg comes out as abc, def, g over three calls.
			nextToken = currentToken.substring(0, fixedWidthInCharacters);
			currentToken = currentToken.substring(fixedWidthInCharacters);
		}
		return nextToken;
	}

}
