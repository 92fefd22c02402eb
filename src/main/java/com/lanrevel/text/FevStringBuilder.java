/*
 * Builds text in a Java StringBuilder, which counts in UTF-16 chars, while replace and overType
 * take code point positions. Those positions are mapped to char indices through a FevString
 * snapshot made by toFevString. length, substring and replace each build a fresh FevString from
 * the current contents, so their cost grows with the text.
 */
package com.lanrevel.text;

import com.lanrevel.object.FevObject;

public class FevStringBuilder extends FevObject {
    private StringBuilder stringBuilder = new StringBuilder();  

    public FevStringBuilder() {
        
    }
    
    public FevStringBuilder(FevString s) {
        
        stringBuilder.append(s.toString());
    }

    public FevStringBuilder(String s) {
        stringBuilder.append(s);
    }
    
    /**
     * The length comes from FevString rather than from the builder's char count.
     */
    public int length () {
		return toFevString().length();
	}

    public FevStringBuilder append(FevChar fevChar) {
        // appendCodePoint writes two chars for a supplementary code point and one char otherwise.
        stringBuilder.appendCodePoint(fevChar.getCodePoint());
        return this;
    }
    
    public FevStringBuilder append(FevString fevString) {
        stringBuilder.append(fevString.toString());
        return this;
    }
    
    public FevStringBuilder append(String string) {
    	stringBuilder.append(string);
    	
    	return this;
    }
    
    public FevStringBuilder appendLine(String string) {
    	append(string);
    	append(FevChar.NL);
    	
    	return this;
    }
    
    public FevStringBuilder appendLine() {
    	append(FevChar.NL);
    	
    	return this;
    }

	public FevStringBuilder append(char c) {
		stringBuilder.append(c);
		return this;
	}

	public FevStringBuilder append(int intValue) {
		stringBuilder.append(intValue);
		return this;
	}

	public FevStringBuilder append(double doubleValue) {
		stringBuilder.append(doubleValue);
		return this;
	}

	public FevStringBuilder append(FevStringBuilder fevStringBuilder) {
		stringBuilder.append(fevStringBuilder.toString());
		return this;
	}

	public FevStringBuilder insert(int offset, FevChar insertionChar) {
		// toChars yields one or two chars, so a supplementary character is inserted whole.
		stringBuilder.insert(offset, insertionChar.toChars());
		return this;
	}
	
	public FevStringBuilder insert(int offset, FevString insertionString) {
		stringBuilder.insert(offset, insertionString.toString());
		return this;
	}
	
	public FevStringBuilder insert(int offset, FevStringBuilder insertionStringBuilder) {
		stringBuilder.insert(offset, insertionStringBuilder.toString());
		return this;
	}


	public FevStringBuilder replace(int start, int end, FevString str) {
		// Both ends are mapped through the same snapshot before the builder changes, so the
		// mapping stays consistent.
		FevString internalString = this.toFevString();
		
		start = internalString.convertCodePointIndexToCharIndex(start);
		end = internalString.convertCodePointIndexToCharIndex(end);
		
		stringBuilder.replace(start, end, str.toString());
		
		return this;
	}
	
	/**
	 * Overtype the range from start to end with str
	 * 
	 * @param start the start position in codepoints
	 * @param end the end position in codepoints
	 * @param str to Overtype into the original
	 * @return a pointer to this StringBuilder with the appropriate overtyping
	 */
	public FevStringBuilder overType(int start, int end, FevString str) {
		// With start greater than end the contents stay untouched, even if start lies past the
		// end.
		if (start > end) {
			// nothing overtypes
			return this;
		}

		if (end < stringBuilder.codePointCount(0, stringBuilder.length())) {
			// the range lies inside the current contents, so a replace does it
			return replace(start, end, str);
		}

		// the range reaches past the end: keep the front (padded with spaces if needed) and append str
		FevString front = null;
		FevString internalString = this.toFevString();
		int charStartPosition = internalString.convertCodePointIndexToCharIndex(start);
		
		if (charStartPosition < internalString.length()) {
			// Start falls inside the text, so everything from start onward is dropped and str is
			// appended. For example, "abcdef" with start 4 mapping to char 4 and str "X" gives
			// "abcdX".
			front = internalString.substring(0, charStartPosition); 
		}
		else {
			// Start lies at or past the end, so the text is padded with spaces up to start. For
			// example, "ab" with start 5 mapping to char 5 gets three spaces, and str "XY" then
			// gives "ab   XY".
			front = internalString.concat(FevString.getCharRepetition(FevChar.SPACE, charStartPosition - internalString.length()));
		}
		
		FevString overTypedFevString = front.concat(str); 
		
		// The builder is rebuilt from the joined string, because a range past the end cannot be
		// expressed as a StringBuilder replace.
		stringBuilder = new StringBuilder(overTypedFevString.toString());
		
		return this;
	}

	/**
	 * Both indices are interpreted by FevString.substring on a fresh snapshot.
	 */
	public FevString substring(int beginIndex, int endIndex) {
		return toFevString().substring(beginIndex, endIndex);
	}

	public FevString substring(int beginIndex) {
		return toFevString().substring(beginIndex);
	}

	@Override
	public FevString toFevString() {
		return new FevString(stringBuilder.toString());
	}

	@Override
	public String toString() {
		return stringBuilder.toString();
	}



}
