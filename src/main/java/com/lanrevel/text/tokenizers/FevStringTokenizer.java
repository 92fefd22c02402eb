package com.lanrevel.text.tokenizers;

import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;

import java.util.ArrayList;
import java.util.NoSuchElementException;

/**
 * Splits on a single delimiter character. With ',' as the delimiter, "a,b" gives "a", "b"; "a,b,"
 * gives "a", "b", ""; "a,,b" gives "a", "", "b".
 */
public class FevStringTokenizer extends FevObject {
	
	private FevString dataString;
	/**
	 * Index of the next unread character; it reaches length + 1 only after the empty token for a
	 * trailing delimiter.
	 */
	private int position;
	private FevChar delimiter;

	public FevStringTokenizer(final FevString dataString, final FevChar delimiter) {
		this.dataString = dataString;
		this.delimiter = delimiter;
		position = 0;
	}

	public FevStringTokenizer(final FevString dataString) {
		this(dataString, FevChar.NL);
	}

	// checks to see if there are more tokens available from this tokenizer.
	public boolean hasMoreTokens() {
		// Empty data yields no tokens at all, not one empty token.
		if (dataString.length() == 0) {
			return false;
		} else {
			return position < dataString.length()
				|| position == dataString.length() && dataString.lastChar().equals(delimiter);
		}
	}

	// returning the next token from this string tokenizer. 
	public FevString nextToken() {
		if (!hasMoreTokens()) {
			throw new NoSuchElementException();
		}
		if (position == dataString.length()) {
			++position;
			return FevString.EMPTY;  // a trailing delimiter yields one final empty token
		}

		final FevStringBuilder sb = new FevStringBuilder();
		while (position < dataString.length()) {
			final FevChar c = dataString.charAt(position);
			if (c.equals(delimiter)) {
				++position;  // step over the delimiter for the next one
				return sb.toFevString();
			}
			sb.append(c);
			++position;
		}
		return sb.toFevString();
	}

	// returning all the remaining tokens from this string tokenizer. 
	public ArrayList<FevString> getTokens() {
		// Consumes the tokenizer, so a second call returns an empty list.
		final ArrayList<FevString> lines = new ArrayList<FevString>();
		while (hasMoreTokens()) {
			lines.add(nextToken());
		}
		return lines;
	}

	public ArrayList<String> getStringTokens() {
		final ArrayList<String> lines = new ArrayList<String>();
		while (hasMoreTokens()) {
			lines.add(nextToken().toString());
		}
		return lines;
	}
}
