/*
 * Tests FevString against the JDK and the program's streams. Positions count Unicode code points,
 * not Java chars. Its stream form matches FevOutputStream.writeString and
 * FevInputStream.readString both ways, and it compares and hashes by content. The tests also cover
 * the layout state and proxy spans inside text and fixed-width number codes read back by
 * decodeToInt. Each test builds its own values and shares only the one constant.
 */
package com.lanrevel.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.util.FevPair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class FevStringTest {

	/**
	 * One code point above the Basic Multilingual Plane, so it takes two Java chars and pulls
	 * code-point and char positions apart.
	 */
	private static final String GRINNING_FACE = new String(Character.toChars(0x1F600));

	@Test
	void positionsCountCodePoints() {
		FevString s = new FevString("a" + GRINNING_FACE + "b");

		assertEquals(3, s.length());
		assertEquals(0x1F600, s.charAt(1).getCodePoint());
		assertEquals(2, s.indexOf(new FevChar('b')));
		assertEquals(GRINNING_FACE, s.substring(1, 2).toString());
		// Code point 2 is 'b', after 'a' (one char) and the face (two chars), so its char index is
		// 3.
		assertEquals(3, s.convertCodePointIndexToCharIndex(2));
		// Inserting at code point 2 puts 'x' after the whole face rather than between its two
		// chars.
		assertEquals("a" + GRINNING_FACE + "xb", s.insertCharacter(new FevChar('x'), 2).toString());
		List<Integer> walked = new ArrayList<Integer>();
		for (FevChar c : s) {
			walked.add(c.getCodePoint());
		}
		assertEquals(List.of((int) 'a', 0x1F600, (int) 'b'), walked);
	}

	@Test
	void streamsInTheFormOfWriteStringAndReadString() throws FevStreamException {
		StringBuilder longText = new StringBuilder();
		// Grows the text past 40000 chars so a long string with many surrogate pairs is tried
		// beside the empty, short and accented ones.
		while (longText.length() < 40000) {
			longText.append("chunked ").append(GRINNING_FACE);
		}
		String[] texts = { "", "odd", "even", "caf\u00e9 " + GRINNING_FACE, longText.toString() };

		for (String text : texts) {
			// written by FevOutputStream.writeString, read by FevString
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			FevOutputStream out = new FevOutputStream(new DataOutputStream(bytes));
			out.writeString(text);
			// Both forms go into one stream in this order, so the reads below must follow it:
			// FevString reads the writeString form first, then readString reads FevString's form.
			new FevString(text).write(out);
			out.flushStream();

			FevInputStream in = new FevInputStream(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
			assertEquals(text, FevString.constructFevStringFromInputStream(in).toString());
			// written by FevString, read by FevInputStream.readString
			assertEquals(text, in.readString());
		}
	}

	@Test
	void equalsByContentAndAgainstAString() {
		FevString s = new FevString("Net amount");

		assertTrue(s.equals(new FevString("Net amount")));
		assertTrue(s.equals("Net amount"));
		assertFalse(s.equals("Net Amount"));
		assertEquals(s.hashCode(), new FevString("Net amount").hashCode());
		HashSet<FevString> set = new HashSet<FevString>();
		set.add(s);
		assertTrue(set.contains(new FevString("Net amount")));
		// humanEquals overlooks case, leading and trailing spaces, and runs of inner spaces.
		assertTrue(s.humanEquals(new FevString("  net   AMOUNT ")));
	}

	@Test
	void layoutStatesAndProxies() {
		// layout state at 2..4, proxy at 6..8; the tilde inside the state at 9..13 starts no proxy
		FevString text = new FevString("ab^x^c~P~^y~z^:");

		// Each pair holds inclusive start and end char positions, so "^x^" at 2..4 covers position
		// 4 but not 5.
		ArrayList<FevPair<Integer, Integer>> boundaries = text.getLayoutStateAndProxyBoundaries();
		assertEquals(List.of(new FevPair<Integer, Integer>(2, 4), new FevPair<Integer, Integer>(6, 8),
				new FevPair<Integer, Integer>(9, 13)), boundaries);
		assertEquals(List.of(new FevString("~P~")), text.getProxies());
		// a stray tilde does not pair across a layout state with the next proxy
		assertEquals(List.of(new FevString("~N~")), new FevString("about ~5 ^x^ ~N~").getProxies());

		assertTrue(text.isPositionInLayoutStateOrProxy(4));
		assertFalse(text.isPositionInLayoutStateOrProxy(5));
		assertEquals(new FevPair<Integer, Integer>(6, 8), text.getLayoutStateOrProxyBounds(7));
		// From 3, positions 1 and 5 are both two away and 5 is returned; from 2, position 1 is
		// nearer.
		assertEquals(5, text.getClosestNonLayoutOrProxyPosition(3));
		assertEquals(1, text.getClosestNonLayoutOrProxyPosition(2));
		// The range end is exclusive: 0..2 stops before the state at 2, while 0..3 reaches it.
		assertFalse(text.doesRangeIntersectLayoutOrProxy(0, 2));
		assertTrue(text.doesRangeIntersectLayoutOrProxy(0, 3));

		// Only the colon outside "^b:c^" is replaced.
		FevString escaped = new FevString("a:^b:c^").replaceOutSideProxiesAndLayout(new FevChar(':'), new FevString("~COLON~"));
		assertEquals("a~COLON~^b:c^", escaped.toString());
	}

	@Test
	void fixedWidthCodesReadBackByDecodeToInt() {
		// These arguments turn 7 into "0007" and 3 into "03", so their concatenation is "000703".
		FevString fiscalYearCode = new FevString(7, true, 1, 4);
		FevString periodCode = new FevString(3, false, 1, 2);
		FevString transactionCode = fiscalYearCode.concat(periodCode);

		assertEquals("000703", transactionCode.toString());
		assertEquals(7, transactionCode.substring(0, 4).decodeToInt());
		// getSection takes a start and a length: (4, 2) covers chars 4 and 5, the "03" part.
		assertEquals(3, transactionCode.getSection(4, 2).decodeToInt());

		// the number proxies of layouts are padded with spaces instead
		FevString proxy = new FevString(7, true, 2, 3);
		assertEquals("  7", proxy.toString());
		assertEquals(7, proxy.decodeToInt());
		// A negative value written this way decodes back with its sign.
		assertEquals(-7, new FevString(-7, true, 1, 3).decodeToInt());
	}
}
