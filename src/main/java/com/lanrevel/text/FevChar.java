package com.lanrevel.text;

import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.localization.FevSpecializedFormeverDictionary;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

public class FevChar extends FevObject implements FevStreamable {
	public static final FevChar SPACE = new FevChar(' ');
	public static final FevChar UNDERSCORE = new FevChar('_');
	public static final FevChar MINUS = new FevChar('-');
	public static final FevChar AT_SIGN = new FevChar('@');
	public static final FevChar ASTERISK = new FevChar('*');
	public static final FevChar NL = new FevChar('\n');
    public static final FevChar TILDE = new FevChar('~');
    public static final FevChar CARET = new FevChar('^');
    public static final FevChar EXCLAMATION = new FevChar('!');
    public static final FevChar BACK_TICK = new FevChar('`');
	public static final FevChar COLON = new FevChar(':');
	public static final FevChar PERIOD = new FevChar('.');
	public static final FevChar AMPERSAND = new FevChar('&');
	public static final FevChar APOSTROPHE = new FevChar('\'');
	public static final FevChar DOLLAR_SIGN = new FevChar('$');
	public static final FevChar PERCENT = new FevChar('%');
	public static final FevChar EQUAL = new FevChar('=');
	public static final FevChar COMMA = new FevChar(',');
	public static final FevChar TAB = new FevChar('\t');
	public static final FevChar SEMI_COLON = new FevChar(';');
	public static final FevChar QUOTE = new FevChar('"');
	public static final FevChar QUESTION_MARK = new FevChar('?');
	public static final FevChar CR = new FevChar('\r');
	public static final FevChar FF = new FevChar('\f');
	public static final FevChar BACKSLASH = new FevChar('\\');
	public static final FevChar SLASH = new FevChar('/');
	public static final FevChar ASCII_ZERO = new FevChar('0');
	public static final FevChar ASCII_NINE = new FevChar('9');
	public static final FevChar SUBSTITUTION_DELIMITER = new FevChar('^');
	public static final FevChar N = new FevChar('n');
	public static final FevChar LEFT_SQUARE_BRACKET = new FevChar('[');
	public static final FevChar RIGHT_SQUARE_BRACKET = new FevChar(']');
	public static final FevChar LEFT_PARENTHESIS = new FevChar('(');
	public static final FevChar RIGHT_PARENTHESIS = new FevChar(')');
	public static final FevChar LEFT_BRACE = new FevChar('{');
	public static final FevChar RIGHT_BRACE = new FevChar('}');
    public static final FevChar LESS_THAN = new FevChar('<');
    public static final FevChar GREATER_THAN = new FevChar('>');
    private static final int INVALID_CODE_POINT = 1;
	public static final FevChar INVALID = new FevChar('\u0001');
	
	public static final FevChar MASK_NUMBER = new FevChar('#');
	public static final FevChar MASK_SEQUENCE = new FevChar('|');
	public static final FevChar MASK_DECIMAL_POINT = new FevChar('.');
	public static final FevChar MASK_GROUP_SEPARATOR = new FevChar(',');
	public static final FevChar MASK_MINUS = new FevChar('-');
	public static final FevChar MASK_PLUS = new FevChar('+');
	public static final FevChar MASK_SEQUENCE_DISPLAY = new FevChar('*');
	public static final FevChar MASK_LETTER = new FevChar('A');
	public static final FevChar MASK_ALPHANUMERIC = new FevChar('N');
	public static final FevChar MASK_SEQUENTIAL = new FevChar('*');
	public static final FevChar MASK_UPPER_CASE_CHAR = new FevChar('X');
	public static final FevChar MASK_LOWER_CASE_CHAR = new FevChar('x');
	public static final FevChar MASK_QUESTION = new FevChar('?');
    public static final char UP_ARROW = '\u2191';
    public static final char DOWN_ARROW = '\u2193';

    public static FevChar[] LEGAL_PUNCTUATION_CHARACTERS = FevSpecializedFormeverDictionary.getCurrentDictionary().getLegalPunctuationCharacters();
    public static FevChar[] LEGAL_PROCEDURE_CHARACTERS = FevSpecializedFormeverDictionary.getCurrentDictionary().getLegalProcedureCharacters();
    
    
	private int codePoint;
	
	/**
	 * Creates a character from a single UTF-16 char.
	 * @param c Char
	 */
	public FevChar(char c) {
		codePoint = c;
	}
	
	private FevChar() {
		
	}

	public int getCodePoint() {
		return codePoint;
	}

	public char getChar() {
		if (codePoint < 0 || codePoint > 65535) {
			Log.fatal("Cannot convert character %s(%d) to a char type.", this, codePoint);
		}
		
		return (char)codePoint;
	}
	
	public FevChar(int codePoint) {
        this.codePoint = codePoint;
    }
    
    public char[] toChars() {
        return Character.toChars(codePoint);
    }
    
    @Override
    public String toString() {
        return new String(toChars());
    }

    public boolean isInvalid () {
        return codePoint == INVALID_CODE_POINT;
    }
    
    public boolean isDigit() {
        return Character.isDigit(codePoint);
    }
    
    public int convertToDigit() {
        if (!Character.isDigit(codePoint)) {
        	int[] codePoints = new int[1];
        	codePoints[0] = codePoint;
        	Log.fatal("Only a digit can be converted to a digit. Found: %s", new String(codePoints, 0, 1));
        }

    	return Character.getNumericValue(codePoint);
    }
    
    public boolean isLetter() {
        return Character.isLetter(codePoint);
    }
    
    public boolean isLetterOrDigit() {
    	return isDigit() || isLetter();
    }
    
    public boolean isUpperCase() {
        return Character.isUpperCase(codePoint);
    }
    
    public boolean isLowerCase() {
        return Character.isLowerCase(codePoint);
    }
    
    public int getInputTypeForImport() {
    	int inputType = -1;
    	
    	if (isLetter()) {
    		inputType = FevInputEvent.INPUT_ALPHA;
    	}
    	else if (isDigit()) {
    		inputType = FevInputEvent.INPUT_NUMERIC;
    	}
    	else if (isPunctuation()) {
    		inputType = FevInputEvent.INPUT_PUNCTUATION;
    	}
    	else if (equals(NL)) {
    		inputType = FevInputEvent.INPUT_ENTER;
    	}
    	else {
    		inputType = -1;
    	}
    	
    	return inputType;
    }

    public boolean isPunctuation() {
		return equals(PERIOD) || equals(COMMA) || equals(SLASH) ||
				equals(ASTERISK) || equals(AMPERSAND) || equals(MASK_NUMBER) ||
				equals(MASK_PLUS) || equals(MINUS) ||
				equals(SPACE) || equals(LESS_THAN) ||
				equals(GREATER_THAN) || equals(PERIOD) ||
				equals(AT_SIGN) || equals(LEFT_PARENTHESIS) ||
				equals(RIGHT_PARENTHESIS) || equals(COLON) ||
				equals(RIGHT_BRACE) || equals(LEFT_BRACE) ||
				equals(COLON) || equals (SEMI_COLON) ||
				equals(UNDERSCORE) || equals(EQUAL) ||
				equals(EXCLAMATION) || equals(QUOTE) ||
				equals(APOSTROPHE) || equals(DOLLAR_SIGN) ||
				equals(QUESTION_MARK) || equals(LEFT_SQUARE_BRACKET) ||
				equals(RIGHT_SQUARE_BRACKET) || equals(PERCENT);
	}

	public FevChar toUpperCase() {
		return new FevChar(Character.toUpperCase(codePoint));
	}

	public FevChar toLowerCase() {
		return new FevChar(Character.toLowerCase(codePoint));
	}

	@Override
	public int hashCode() {
		return codePoint;
	}
	
	public boolean equals(FevChar c) {
    	return codePoint == c.codePoint;
    }
	
	public boolean equals(char c) {
		return c == codePoint;
	}
	
	public boolean equalsIgnoreCase(char c) {
		char cLower = Character.toLowerCase(c);
		
		return Character.toLowerCase(codePoint) == cLower;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FevChar)) {
			return false;
		}
		
		return equals((FevChar)o);
	}

	public boolean isSupplementary() {
		return Character.charCount(codePoint) > 1;
	}

	public boolean isWhiteSpace() {
		return Character.isWhitespace(codePoint);
	}

	public static FevChar getAsciiDigit(int i) {
		if (i < 0 || i > 9) {
			Log.fatal("Calling getAsciiDigit with a digit out of range: %d", i);
		}

		int codePoint = i + 0x30;
		
		return new FevChar(codePoint);
	}

	@Override
	public void read(FevInputStream in) throws FevStreamException {
		codePoint = in.readInt();
		
	}

	@Override
	public void write(FevOutputStream out) throws FevStreamException {
		out.writeInt(codePoint);
	}
	
	public static FevChar constructFevCharFromInputStream(FevInputStream in) throws FevStreamException {
		FevChar c = new FevChar();
		
		c.read(in);
		
		return c;
	}
}
