package com.lanrevel.text;

import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.object.FevObject;
import com.lanrevel.object.FevStringable;
import com.lanrevel.text.tokenizers.FevStringTokenizer;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Immutable text. Every position and length counts code points, not UTF-16 chars, so a
 * supplementary character such as U+1F600 is one FevChar at one position.
 * <p>
 * Layout and message scripts mark layout states as <code>^...^</code> and proxies as
 * <code>~NAME~</code>. A region runs from its opening delimiter to its closing one, both included;
 * a tilde inside a layout state does not start a proxy, a proxy does not run across a caret, and
 * an unclosed delimiter starts no region.
 * For example, in "ab^x^c~P~" the regions are 2..4 and 6..8.
 * <p>
 * Only read() changes a FevString, and only while it is being constructed from a stream.
 */
public class FevString extends FevObject implements FevStreamable, Iterable<FevChar>, Comparable<FevString> {
	public static final FevString EMPTY = new FevString("");
	public static final FevString SPACE = new FevString(" ");
	/**
	 * Marks text that was never entered, as distinct from text entered as empty. Like the marker
	 * of FevPatternText it is a single form feed, so it is not empty but trims to nothing.
	 */
	public static final FevString NOT_ENTERED_STRING = new FevString("\f");

	private static final char LAYOUT_STATE_DELIMITER = '^';
	private static final char PROXY_DELIMITER = '~';
	private static final String NO_TRANSLATE_PARAGRAPH_START = "<p translate=\"no\">";
	private static final String NO_TRANSLATE_PARAGRAPH_END = "</p>";
	private static final String XML_HEADER_START = "<?xml";

	private String string;
	/**
	 * Number of code points in string.
	 */
	private int length;
	/**
	 * True when string holds no surrogate pairs, so code-point and char positions are the same.
	 */
	private boolean charsAreCodePoints;
	/**
	 * Null for text with no locale tag.
	 */
	private FevLocale locale;

	public FevString(String s) {
		if (s == null) {
			Log.fatal("Attempt to construct a FevString from a null String");
		}
		setString(s);
	}

	public FevString(FevString s) {
		setString(s.string);
		this.locale = s.locale;
	}

	public FevString(FevChar c) {
		setString(c.toString());
	}

	public FevString(char c) {
		setString(String.valueOf(c));
	}

	/**
	 * The decimal text of the value, e.g. 42 gives "42" and -7 gives "-7".
	 */
	public FevString(int i) {
		setString(Integer.toString(i));
	}

	public FevString(long l) {
		setString(Long.toString(l));
	}

	/**
	 * As String(char[], int, int): count chars of data starting at offset.
	 */
	public FevString(char[] data, int offset, int count) {
		setString(new String(data, offset, count));
	}

	/**
	 * Writes value right-aligned in a field of width characters, the form of the fixed-width codes
	 * (fiscal year, period, day, director number) and of the number proxies shown in layouts, which
	 * decodeToInt reads back. The padding style picks the fill: 1 fills with zeros (codes: 7 in
	 * width 4 gives "0007"), 2 fills with spaces (7 in width 3 gives "  7"). When signed is set, a
	 * negative value keeps its minus sign in front of the digits and within the width (-7 in width 3
	 * gives "-07" or " -7"); otherwise only the magnitude is written. A value needing more than
	 * width characters is written whole, never cut.
	 */
	public FevString(int value, boolean signed, int paddingStyle, int width) {
		if (paddingStyle != 1 && paddingStyle != 2) {
			Log.fatal("Unknown padding style: %d", paddingStyle);
		}
		boolean negative = value < 0 && signed;
		String digits = Long.toString(Math.abs((long) value));
		int digitWidth = negative ? width - 1 : width;
		StringBuilder sb = new StringBuilder();
		if (paddingStyle == 1) {
			if (negative) {
				sb.append('-');
			}
			for (int i = digits.length(); i < digitWidth; i++) {
				sb.append('0');
			}
		} else {
			for (int i = digits.length(); i < digitWidth; i++) {
				sb.append(' ');
			}
			if (negative) {
				sb.append('-');
			}
		}
		sb.append(digits);
		setString(sb.toString());
	}

	public FevString(FevInputStream in) throws FevStreamException {
		read(in);
	}

	private void setString(String s) {
		string = s;
		length = s.codePointCount(0, s.length());
		charsAreCodePoints = length == s.length();
	}

	public static FevString constructFevStringFromInputStream(FevInputStream in) throws FevStreamException {
		return new FevString(in);
	}

	/**
	 * Same bytes as FevInputStream.readString, so text written with writeString or
	 * writeFevString reads back here and the other way round.
	 */
	@Override
	public void read(FevInputStream in) throws FevStreamException {
		setString(in.readString());
	}

	@Override
	public void write(FevOutputStream out) throws FevStreamException {
		out.writeString(string);
	}

	//========================================
	// Static constructors and helpers
	//========================================

	public static FevString format(String format, Object... args) {
		return new FevString(String.format(format, args));
	}

	public static FevString format(FevString format, Object... args) {
		return new FevString(String.format(format.string, args));
	}

	public static FevString getCharRepetition(FevChar c, int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.appendCodePoint(c.getCodePoint());
		}
		return new FevString(sb.toString());
	}

	public static FevString getBlankString(int count) {
		return getCharRepetition(new FevChar(' '), count);
	}

	public static FevString concatAll(ArrayList<FevString> strings) {
		StringBuilder sb = new StringBuilder();
		for (FevString s : strings) {
			sb.append(s.string);
		}
		return new FevString(sb.toString());
	}

	/**
	 * Reverses encodeForURL: "%2F" becomes "/" and "+" a space, read as UTF-8.
	 */
	public static FevString decodeURL(String url) {
		return new FevString(URLDecoder.decode(url, StandardCharsets.UTF_8));
	}

	public static String base64Encode(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}

	public static byte[] base64Decode(String encoded) {
		return Base64.getDecoder().decode(encoded);
	}

	/**
	 * Replaces character references as an HTML page returns them: the named &amp;amp;, &amp;lt;,
	 * &amp;gt;, &amp;quot;, &amp;apos; and &amp;nbsp;, and numeric ones such as &amp;#39; or
	 * &amp;#x27;. Anything else is left as it stands.
	 */
	public static FevString decodeHTMLCharacterReferences(FevString text) {
		String s = text.string;
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int semicolon = c == '&' ? s.indexOf(';', i) : -1;
			if (semicolon > i + 1 && semicolon - i <= 10) {
				String name = s.substring(i + 1, semicolon);
				int codePoint = getCodePointOfCharacterReference(name);
				if (codePoint >= 0) {
					sb.appendCodePoint(codePoint);
					i = semicolon + 1;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return new FevString(sb.toString());
	}

	private static int getCodePointOfCharacterReference(String name) {
		switch (name) {
			case "amp": return '&';
			case "lt": return '<';
			case "gt": return '>';
			case "quot": return '"';
			case "apos": return '\'';
			case "nbsp": return '\u00A0';
			default: break;
		}
		if (name.startsWith("#")) {
			try {
				int codePoint;
				if (name.startsWith("#x") || name.startsWith("#X")) {
					codePoint = Integer.parseInt(name.substring(2), 16);
				} else {
					codePoint = Integer.parseInt(name.substring(1));
				}
				if (Character.isValidCodePoint(codePoint)) {
					return codePoint;
				}
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		return -1;
	}

	/**
	 * Orders by compareToIgnoreCase, e.g. for sorting message and layout IDs.
	 */
	public static class FevCaseInsensitiveFevStringComparator implements Comparator<FevString> {
		@Override
		public int compare(FevString s1, FevString s2) {
			return s1.compareToIgnoreCase(s2);
		}
	}

	//========================================
	// Positions
	//========================================

	public int length() {
		return length;
	}

	/**
	 * Converts a code-point position to the matching index into toString(). A position past the
	 * end is converted as if the text went on in single chars, so length()+2 gives the char length
	 * plus 2.
	 */
	public int convertCodePointIndexToCharIndex(int codePointIndex) {
		if (charsAreCodePoints) {
			return codePointIndex;
		}
		if (codePointIndex >= length) {
			return string.length() + (codePointIndex - length);
		}
		return string.offsetByCodePoints(0, codePointIndex);
	}

	private int convertCharIndexToCodePointIndex(int charIndex) {
		if (charsAreCodePoints || charIndex < 0) {
			return charIndex;
		}
		return string.codePointCount(0, charIndex);
	}

	public FevChar charAt(int index) {
		if (index < 0 || index >= length) {
			Log.fatal("FevString index out of range: %d length: %d", index, length);
		}
		return new FevChar(string.codePointAt(convertCodePointIndexToCharIndex(index)));
	}

	public FevChar lastChar() {
		return charAt(length - 1);
	}

	public FevChar[] getCharArray() {
		FevChar[] chars = new FevChar[length];
		int charIndex = 0;
		for (int i = 0; i < length; i++) {
			int codePoint = string.codePointAt(charIndex);
			chars[i] = new FevChar(codePoint);
			charIndex += Character.charCount(codePoint);
		}
		return chars;
	}

	/**
	 * One single-character string per position.
	 */
	public FevString[] getFevStringArray() {
		FevChar[] chars = getCharArray();
		FevString[] strings = new FevString[chars.length];
		for (int i = 0; i < chars.length; i++) {
			strings[i] = new FevString(chars[i]);
		}
		return strings;
	}

	@Override
	public Iterator<FevChar> iterator() {
		return new FevStringIterator(this);
	}

	public int charCount(FevChar c) {
		int count = 0;
		for (FevChar fevChar : getCharArray()) {
			if (fevChar.equals(c)) {
				count++;
			}
		}
		return count;
	}

	public int indexOf(FevChar c) {
		return indexOf(c, 0);
	}

	public int indexOf(FevChar c, int fromIndex) {
		if (fromIndex >= length) {
			return -1;
		}
		int charIndex = string.indexOf(c.getCodePoint(), convertCodePointIndexToCharIndex(Math.max(fromIndex, 0)));
		return convertCharIndexToCodePointIndex(charIndex);
	}

	public int indexOf(FevString s) {
		return indexOf(s, 0);
	}

	public int indexOf(FevString s, int fromIndex) {
		if (fromIndex > length) {
			return -1;
		}
		int charIndex = string.indexOf(s.string, convertCodePointIndexToCharIndex(Math.max(fromIndex, 0)));
		return convertCharIndexToCodePointIndex(charIndex);
	}

	public int indexOf(String s) {
		return convertCharIndexToCodePointIndex(string.indexOf(s));
	}

	public int lastIndexOf(FevChar c) {
		return convertCharIndexToCodePointIndex(string.lastIndexOf(c.getCodePoint()));
	}

	public int lastIndexOf(FevString s) {
		return convertCharIndexToCodePointIndex(string.lastIndexOf(s.string));
	}

	//========================================
	// Comparison
	//========================================

	/**
	 * Equal to a FevString or a String holding the same text; the locale tag plays no part.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof FevString) {
			return string.equals(((FevString) o).string);
		}
		if (o instanceof String) {
			return string.equals(o);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return string.hashCode();
	}

	@Override
	public int compareTo(FevString s) {
		return string.compareTo(s.string);
	}

	public int compareToIgnoreCase(FevString s) {
		return string.compareToIgnoreCase(s.string);
	}

	public boolean equalsIgnoreCase(FevString s) {
		return s != null && string.equalsIgnoreCase(s.string);
	}

	public boolean equalsIgnoreCase(String s) {
		return string.equalsIgnoreCase(s);
	}

	/**
	 * Compares as a person reads: case and the amount of white space do not count, so
	 * "Net  Amount " humanEquals "net amount". See reduceToNormalizedHumanForm.
	 */
	public boolean humanEquals(FevString s) {
		return s != null && reduceToNormalizedHumanForm().equals(s.reduceToNormalizedHumanForm());
	}

	public boolean humanStartsWith(FevString prefix) {
		return reduceToNormalizedHumanForm().startsWith(prefix.reduceToNormalizedHumanForm());
	}

	/**
	 * Lower case, with leading and trailing white space removed and each inner run of white space
	 * reduced to one space: " Net \t Amount" gives "net amount".
	 */
	public FevString reduceToNormalizedHumanForm() {
		StringBuilder sb = new StringBuilder();
		boolean pendingSpace = false;
		int i = 0;
		while (i < string.length()) {
			int codePoint = string.codePointAt(i);
			i += Character.charCount(codePoint);
			if (Character.isWhitespace(codePoint) || Character.isSpaceChar(codePoint)) {
				pendingSpace = sb.length() > 0;
				continue;
			}
			if (pendingSpace) {
				sb.append(' ');
				pendingSpace = false;
			}
			sb.appendCodePoint(Character.toLowerCase(codePoint));
		}
		return new FevString(sb.toString());
	}

	public boolean startsWith(FevString prefix) {
		return string.startsWith(prefix.string);
	}

	public boolean startsWith(String prefix) {
		return string.startsWith(prefix);
	}

	public boolean startsWithIgnoreCase(FevString prefix) {
		return string.regionMatches(true, 0, prefix.string, 0, prefix.string.length());
	}

	public boolean endsWith(FevString suffix) {
		return string.endsWith(suffix.string);
	}

	/**
	 * True when every character is one of chars; the empty string is composed of any set.
	 */
	public boolean composedOf(FevChar[] chars) {
		for (FevChar c : getCharArray()) {
			boolean found = false;
			for (FevChar allowed : chars) {
				if (c.equals(allowed)) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	public boolean containsACharFrom(FevString chars) {
		for (FevChar c : chars.getCharArray()) {
			if (indexOf(c) >= 0) {
				return true;
			}
		}
		return false;
	}

	public boolean hasLetterCharacter() {
		for (FevChar c : getCharArray()) {
			if (c.isLetter()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True for the empty string as well.
	 */
	public boolean isAllWhiteSpace() {
		for (FevChar c : getCharArray()) {
			if (!c.isWhiteSpace()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True for text held as an XML document, which starts with the "&lt;?xml" declaration as
	 * FevXMLText writes it.
	 */
	public boolean isXML() {
		return string.startsWith(XML_HEADER_START);
	}

	//========================================
	// Layout states and proxies
	//========================================

	/**
	 * Each layout state ^...^ and each proxy ~...~ outside layout states, in order, as inclusive
	 * (first, last) positions of their delimiters. For "ab^x^c~P~" this gives (2,4) and (6,8).
	 */
	public ArrayList<FevPair<Integer, Integer>> getLayoutStateAndProxyBoundaries() {
		ArrayList<FevPair<Integer, Integer>> boundaries = new ArrayList<FevPair<Integer, Integer>>();
		FevChar[] chars = getCharArray();
		int i = 0;
		while (i < chars.length) {
			int codePoint = chars[i].getCodePoint();
			if (codePoint == LAYOUT_STATE_DELIMITER || codePoint == PROXY_DELIMITER) {
				int end = i + 1;
				while (end < chars.length && chars[end].getCodePoint() != codePoint
						&& chars[end].getCodePoint() != LAYOUT_STATE_DELIMITER) {
					end++;
				}
				if (end == chars.length || chars[end].getCodePoint() != codePoint) {
					// an unclosed delimiter, or a tilde with a caret before its partner, starts no
					// region
					i++;
					continue;
				}
				boundaries.add(new FevPair<Integer, Integer>(Integer.valueOf(i), Integer.valueOf(end)));
				i = end + 1;
			} else {
				i++;
			}
		}
		return boundaries;
	}

	/**
	 * The region holding position, or null when position is outside every layout state and proxy.
	 */
	public FevPair<Integer, Integer> getLayoutStateOrProxyBounds(int position) {
		for (FevPair<Integer, Integer> bounds : getLayoutStateAndProxyBoundaries()) {
			if (position >= bounds.getFirst().intValue() && position <= bounds.getSecond().intValue()) {
				return bounds;
			}
		}
		return null;
	}

	/**
	 * True when the character at position belongs to a layout state or proxy, delimiters
	 * included. The end position, length(), is never inside.
	 */
	public boolean isPositionInLayoutStateOrProxy(int position) {
		return getLayoutStateOrProxyBounds(position) != null;
	}

	/**
	 * True when a character at start..end-1 belongs to a layout state or proxy; the end itself is
	 * not part of the range.
	 */
	public boolean doesRangeIntersectLayoutOrProxy(int start, int end) {
		for (FevPair<Integer, Integer> bounds : getLayoutStateAndProxyBoundaries()) {
			if (bounds.getFirst().intValue() < end && bounds.getSecond().intValue() >= start) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Position itself when it is outside layout states and proxies, otherwise the nearest position
	 * that is: the last plain position before the region or the first one after it (which may be
	 * length()), the later one on a tie. With "ab^x^cd", 3 gives 5 and 2 gives 1.
	 */
	public int getClosestNonLayoutOrProxyPosition(int position) {
		if (!isPositionInLayoutStateOrProxy(position)) {
			return position;
		}
		int after = position;
		while (isPositionInLayoutStateOrProxy(after)) {
			after++;
		}
		int before = position;
		while (before >= 0 && isPositionInLayoutStateOrProxy(before)) {
			before--;
		}
		if (before < 0 || after - position <= position - before) {
			return after;
		}
		return before;
	}

	/**
	 * The proxies ~NAME~ outside layout states, delimiters included, in order of appearance.
	 */
	public ArrayList<FevString> getProxies() {
		ArrayList<FevString> proxies = new ArrayList<FevString>();
		for (FevPair<Integer, Integer> bounds : getLayoutStateAndProxyBoundaries()) {
			int first = bounds.getFirst().intValue();
			if (charAt(first).getCodePoint() == PROXY_DELIMITER) {
				proxies.add(substring(first, bounds.getSecond().intValue() + 1));
			}
		}
		return proxies;
	}

	/**
	 * Replaces c by replacement only where c lies outside layout states and proxies.
	 */
	public FevString replaceOutSideProxiesAndLayout(FevChar c, FevString replacement) {
		ArrayList<FevPair<Integer, Integer>> boundaries = getLayoutStateAndProxyBoundaries();
		FevChar[] chars = getCharArray();
		FevStringBuilder sb = new FevStringBuilder();
		int boundaryIndex = 0;
		for (int i = 0; i < chars.length; i++) {
			while (boundaryIndex < boundaries.size() && boundaries.get(boundaryIndex).getSecond().intValue() < i) {
				boundaryIndex++;
			}
			boolean inside = boundaryIndex < boundaries.size() && boundaries.get(boundaryIndex).getFirst().intValue() <= i;
			if (!inside && chars[i].equals(c)) {
				sb.append(replacement);
			} else {
				sb.append(chars[i]);
			}
		}
		return sb.toFevString();
	}

	/**
	 * Replaces c by replacement except inside &lt;p translate="no"&gt;...&lt;/p&gt; paragraphs, tags
	 * included. An unclosed paragraph runs to the end.
	 */
	public FevString replaceOutsideNoTranslateParagraphs(FevChar c, FevChar replacement) {
		StringBuilder sb = new StringBuilder();
		String target = c.toString();
		String replacementString = replacement.toString();
		int position = 0;
		while (position < string.length()) {
			int start = string.indexOf(NO_TRANSLATE_PARAGRAPH_START, position);
			if (start < 0) {
				start = string.length();
			}
			sb.append(string.substring(position, start).replace(target, replacementString));
			if (start == string.length()) {
				break;
			}
			int end = string.indexOf(NO_TRANSLATE_PARAGRAPH_END, start + NO_TRANSLATE_PARAGRAPH_START.length());
			end = end < 0 ? string.length() : end + NO_TRANSLATE_PARAGRAPH_END.length();
			sb.append(string, start, end);
			position = end;
		}
		return new FevString(sb.toString());
	}

	//========================================
	// Decoding
	//========================================

	/**
	 * Reads the decimal number the text holds, ignoring surrounding white space: "0007", "  7" and
	 * "7" all give 7, "-07" gives -7. Other text throws NumberFormatException, which callers
	 * reading user or file input catch.
	 */
	public int decodeToInt() {
		return Integer.parseInt(string.trim());
	}

	public long decodeToLong() {
		return Long.parseLong(string.trim());
	}

	/**
	 * One entry per character, as a number entry field is clicked: a digit gives its value, a
	 * space 0, and the decimal point, like any other character, -1. " 1.5" gives 0, 1, -1, 5.
	 */
	public ArrayList<Integer> getDigitsWithSpacesAsZeroAndDecimalPointAsNegative() {
		ArrayList<Integer> digits = new ArrayList<Integer>();
		for (FevChar c : getCharArray()) {
			if (c.isDigit()) {
				digits.add(Integer.valueOf(c.convertToDigit()));
			} else if (c.getCodePoint() == ' ') {
				digits.add(Integer.valueOf(0));
			} else {
				digits.add(Integer.valueOf(-1));
			}
		}
		return digits;
	}

	//========================================
	// Derived strings
	//========================================

	public FevString concat(FevString s) {
		return new FevString(string.concat(s.string));
	}

	public FevString concat(String s) {
		return new FevString(string.concat(s));
	}

	public FevString concat(FevChar c) {
		return new FevString(string.concat(c.toString()));
	}

	public FevString concat(char c) {
		return new FevString(string + c);
	}

	public FevString concat(String[] strings) {
		StringBuilder sb = new StringBuilder(string);
		for (String s : strings) {
			sb.append(s);
		}
		return new FevString(sb.toString());
	}

	/**
	 * Appends each part in turn, e.g. label.concat(formType, new FevString(")")).
	 */
	public FevString concat(FevStringable... parts) {
		StringBuilder sb = new StringBuilder(string);
		for (FevStringable part : parts) {
			sb.append(part.toFevString().string);
		}
		return new FevString(sb.toString());
	}

	/**
	 * From start to the end. A negative start counts back from the end, so substring(-3) is the
	 * last three characters.
	 */
	public FevString substring(int start) {
		if (start < 0) {
			start = length + start;
		}
		return substring(start, length);
	}

	public FevString substring(int start, int end) {
		if (start < 0 || end > length || start > end) {
			Log.fatal("FevString substring(%d, %d) out of range for length %d: %s", start, end, length, string);
		}
		return new FevString(string.substring(convertCodePointIndexToCharIndex(start), convertCodePointIndexToCharIndex(end)));
	}

	/**
	 * The sectionLength characters from start, e.g. the period segment of a transaction code.
	 */
	public FevString getSection(int start, int sectionLength) {
		return substring(start, start + sectionLength);
	}

	public FevString insertCharacter(FevChar c, int position) {
		return insertString(new FevString(c), position);
	}

	public FevString insertString(FevString s, int position) {
		return substring(0, position).concat(s).concat(substring(position));
	}

	public FevString removeCharacter(int position) {
		return removeSection(position, 1);
	}

	public FevString removeSection(int start, int sectionLength) {
		return substring(0, start).concat(substring(start + sectionLength));
	}

	/**
	 * Drops the last count characters, e.g. "book.txt".removeTail(4) gives "book".
	 */
	public FevString removeTail(int count) {
		return substring(0, length - count);
	}

	/**
	 * Drops the run of c at the start: "  12" without leading spaces is "12".
	 */
	public FevString removeLeading(FevChar c) {
		int start = 0;
		while (start < length && charAt(start).equals(c)) {
			start++;
		}
		return substring(start);
	}

	public FevString removeAll(FevChar c) {
		return new FevString(string.replace(c.toString(), ""));
	}

	public FevString removeAll(FevString s) {
		return new FevString(string.replace(s.string, ""));
	}

	public FevString replace(FevChar oldChar, FevChar newChar) {
		return new FevString(string.replace(oldChar.toString(), newChar.toString()));
	}

	/**
	 * Replaces every occurrence, from left to right.
	 */
	public FevString replace(FevString target, FevString replacement) {
		return new FevString(string.replace(target.string, replacement.string));
	}

	/**
	 * Overtypes the character at position with c; at length() c is appended.
	 */
	public FevString replaceCharAt(FevChar c, int position) {
		return replaceStringAt(new FevString(c), position);
	}

	/**
	 * Overtypes the characters from position with s, lengthening the text where s runs past its
	 * end: "ABCD".replaceStringAt("xyz", 2) gives "ABxyz".
	 */
	public FevString replaceStringAt(FevString s, int position) {
		int end = Math.min(position + s.length, length);
		return substring(0, position).concat(s).concat(substring(end));
	}

	public FevString getCommonPrefix(FevString s) {
		int i = 0;
		while (i < length && i < s.length && charAt(i).equals(s.charAt(i))) {
			i++;
		}
		return substring(0, i);
	}

	/**
	 * Puts c in front until the text is length long; longer text is returned as it is.
	 */
	public FevString prePadToLength(int paddedLength, FevChar c) {
		if (length >= paddedLength) {
			return this;
		}
		return getCharRepetition(c, paddedLength - length).concat(this);
	}

	public FevString postPadToLength(int paddedLength, FevChar c) {
		if (length >= paddedLength) {
			return this;
		}
		return concat(getCharRepetition(c, paddedLength - length));
	}

	/**
	 * The text in a field of width characters: justification 0 aligns it right, 1 left and 2
	 * centres it (an odd space goes on the right). Longer text is cut to width.
	 */
	public FevString justify(int width, int justification) {
		if (length >= width) {
			return substring(0, width);
		}
		int spaces = width - length;
		FevChar space = new FevChar(' ');
		switch (justification) {
			case 0:
				return prePadToLength(width, space);
			case 1:
				return postPadToLength(width, space);
			case 2:
				return getCharRepetition(space, spaces / 2).concat(this).postPadToLength(width, space);
			default:
				Log.fatal("Unknown justification: %d", justification);
				return this;
		}
	}

	/**
	 * Puts count spaces in front of every line.
	 */
	public FevString indent(int count) {
		String spaces = getBlankString(count).string;
		return new FevString(spaces + string.replace("\n", "\n" + spaces));
	}

	public FevString toLowerCase() {
		return new FevString(string.toLowerCase());
	}

	public FevString toUpperCase() {
		return new FevString(string.toUpperCase());
	}

	/**
	 * As String.trim: characters up to a space are removed from both ends.
	 */
	public FevString trim() {
		return new FevString(string.trim());
	}

	/**
	 * Like trim, but also removes every other kind of white space and invisible control or format
	 * character from both ends, e.g. no-break spaces and zero-width spaces.
	 */
	public FevString aggressiveTrim() {
		FevChar[] chars = getCharArray();
		int start = 0;
		while (start < chars.length && isAggressivelyTrimmed(chars[start])) {
			start++;
		}
		int end = chars.length;
		while (end > start && isAggressivelyTrimmed(chars[end - 1])) {
			end--;
		}
		return substring(start, end);
	}

	private static boolean isAggressivelyTrimmed(FevChar c) {
		int codePoint = c.getCodePoint();
		int type = Character.getType(codePoint);
		return Character.isWhitespace(codePoint) || Character.isSpaceChar(codePoint) || Character.isISOControl(codePoint)
				|| type == Character.FORMAT;
	}

	public FevString trimTrailingCharacters(FevChar c) {
		int end = length;
		while (end > 0 && charAt(end - 1).equals(c)) {
			end--;
		}
		return substring(0, end);
	}

	public FevString trimTrailingWhitespace() {
		return stripTrailingWhiteSpace();
	}

	public FevString stripLeadingWhiteSpace() {
		int start = 0;
		while (start < length && charAt(start).isWhiteSpace()) {
			start++;
		}
		return substring(start);
	}

	public FevString stripTrailingWhiteSpace() {
		int end = length;
		while (end > 0 && charAt(end - 1).isWhiteSpace()) {
			end--;
		}
		return substring(0, end);
	}

	/**
	 * Drops the zeros that lead the number, after any leading white space, keeping the zero in
	 * front of a decimal point or a lone zero: "  007.50" gives "  7.50", "000" gives "0" and
	 * "00.5" gives "0.5".
	 */
	public FevString stripLeadingZeros() {
		int start = 0;
		while (start < length && charAt(start).isWhiteSpace()) {
			start++;
		}
		int end = start;
		while (end < length && charAt(end).getCodePoint() == '0') {
			end++;
		}
		if (end > start && (end == length || !charAt(end).isDigit())) {
			end--;
		}
		return substring(0, start).concat(substring(end));
	}

	/**
	 * Drops the zeros that end the fraction of a number, before any trailing white space, and the
	 * decimal point when no fraction is left: "12.50" gives "12.5" and "12.00 " gives "12 ". Text
	 * with no decimal point ('.' or ',') is returned as it is, so "1200" keeps its zeros.
	 */
	public FevString stripTrailingZeros() {
		int end = length;
		while (end > 0 && charAt(end - 1).isWhiteSpace()) {
			end--;
		}
		int point = end - 1;
		while (point >= 0 && charAt(point).isDigit()) {
			point--;
		}
		if (point < 0 || (charAt(point).getCodePoint() != '.' && charAt(point).getCodePoint() != ',')) {
			return this;
		}
		int stop = end;
		while (stop > point + 1 && charAt(stop - 1).getCodePoint() == '0') {
			stop--;
		}
		if (stop == point + 1) {
			stop = point;
		}
		return substring(0, stop).concat(substring(end));
	}

	//========================================
	// Paths
	//========================================

	private int getLastPathSeparatorIndex() {
		return Math.max(string.lastIndexOf('/'), string.lastIndexOf('\\'));
	}

	/**
	 * The part after the last '/' or '\': "a/b/c.txt" gives "c.txt".
	 */
	public FevString getLastPathComponent() {
		return new FevString(string.substring(getLastPathSeparatorIndex() + 1));
	}

	/**
	 * The part before the last '/' or '\', without it: "a/b/c.txt" gives "a/b". A path with no
	 * separator gives EMPTY.
	 */
	public FevString stripLastPathComponent() {
		int separatorIndex = getLastPathSeparatorIndex();
		if (separatorIndex < 0) {
			return EMPTY;
		}
		return new FevString(string.substring(0, separatorIndex));
	}

	/**
	 * The extension of the last path component without its dot: "a/b.c/d.PDF" gives "PDF", and a
	 * name with no dot gives EMPTY.
	 */
	public FevString getFileExtensionFromPath() {
		String name = getLastPathComponent().string;
		int dotIndex = name.lastIndexOf('.');
		if (dotIndex < 0) {
			return EMPTY;
		}
		return new FevString(name.substring(dotIndex + 1));
	}

	//========================================
	// Encodings
	//========================================

	public FevString XMLEncode() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c); break;
			}
		}
		return new FevString(sb.toString());
	}

	/**
	 * Reverses XMLEncode, and also reads numeric character references.
	 */
	public FevString XMLDecode() {
		return decodeHTMLCharacterReferences(this);
	}

	/**
	 * URL form-encoding in UTF-8, safe for file names and URL parameters: "a b/c" gives "a+b%2Fc".
	 */
	public String encodeForURL() {
		return URLEncoder.encode(string, StandardCharsets.UTF_8);
	}

	/**
	 * Encodes each path component as a URL path segment, keeping the '/' separators; spaces become
	 * "%20".
	 */
	public String encodeURLPath() {
		StringBuilder sb = new StringBuilder();
		String[] components = string.split("/", -1);
		for (int i = 0; i < components.length; i++) {
			if (i > 0) {
				sb.append('/');
			}
			sb.append(URLEncoder.encode(components[i], StandardCharsets.UTF_8).replace("+", "%20"));
		}
		return sb.toString();
	}

	/**
	 * Escapes the text for a JSON string value: backslash and control characters. Double quotes are
	 * left alone, since FevJSONStringValue escapes them itself.
	 */
	public String JSONEncode() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				case '\b': sb.append("\\b"); break;
				case '\f': sb.append("\\f"); break;
				default:
					if (c < 0x20) {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
					break;
			}
		}
		return sb.toString();
	}

	/**
	 * The text as UTF-16, big-endian after a byte-order mark, as Java's "UTF-16" charset writes it.
	 */
	public byte[] getUTF16Bytes() {
		return string.getBytes(StandardCharsets.UTF_16);
	}

	//========================================
	// Lines and tokens
	//========================================

	/**
	 * Tokens between delimiter characters, as FevStringTokenizer gives them: "a,,b," gives "a",
	 * "", "b", "".
	 */
	public ArrayList<FevString> getFevStringTokens(FevChar delimiter) {
		return new FevStringTokenizer(this, delimiter).getTokens();
	}

	/**
	 * The lines of the text from startPosition on, split at new lines; a trailing new line gives a
	 * last empty line, and empty text gives no lines.
	 */
	public ArrayList<FevString> getTextLinesDelimitedByNewLineCharacters(int startPosition) {
		return substring(startPosition).getFevStringTokens(new FevChar('\n'));
	}

	/**
	 * The text cut before and after every new line, each new line a token of its own:
	 * "ab\n\ncd" gives "ab", "\n", "\n", "cd".
	 */
	public ArrayList<FevString> getParagraphsWithNewLines() {
		ArrayList<FevString> paragraphs = new ArrayList<FevString>();
		int start = 0;
		int newLine;
		while ((newLine = string.indexOf('\n', start)) >= 0) {
			if (newLine > start) {
				paragraphs.add(new FevString(string.substring(start, newLine)));
			}
			paragraphs.add(new FevString("\n"));
			start = newLine + 1;
		}
		if (start < string.length()) {
			paragraphs.add(new FevString(string.substring(start)));
		}
		return paragraphs;
	}

	/**
	 * Width of the longest line by height in lines; empty text is 0 by 1.
	 */
	public FevDimension getSizeInCharacters() {
		ArrayList<FevString> lines = getTextLinesDelimitedByNewLineCharacters(0);
		int width = 0;
		for (FevString line : lines) {
			width = Math.max(width, line.length());
		}
		return new FevDimension(width, Math.max(lines.size(), 1));
	}

	//========================================
	// Locale
	//========================================

	/**
	 * The locale the text is tagged with, or null for untagged text.
	 */
	public FevLocale getLocale() {
		return locale;
	}

	public FevString getCopyWithUpdatedLocale(FevLocale locale) {
		FevString copy = new FevString(this);
		copy.locale = locale;
		return copy;
	}

	@Override
	public FevString toFevString() {
		return this;
	}

	@Override
	public String toString() {
		return string;
	}
}
