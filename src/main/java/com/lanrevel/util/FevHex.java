package com.lanrevel.util;

/**
 * Converts bytes to hex characters and back, two characters per byte.
 */
public class FevHex {

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7',
											   '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * Encodes each byte as two lowercase hex characters, high nibble first.
	 */
	public static char[] encodeHex(byte[] data) {
		char[] chars = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			chars[2 * i] = HEX_DIGITS[(data[i] >> 4) & 0x0F];
			chars[2 * i + 1] = HEX_DIGITS[data[i] & 0x0F];
		}
		return chars;
	}

	/**
	 * Reverses encodeHex. Either case is accepted.
	 * 
	 * @throws FevErrorException on an odd number of characters or a character that is not a hex digit.
	 */
	public static byte[] decodeHex(char[] chars) {
		if ((chars.length % 2) != 0) {
			throw new FevErrorException(String.format("Odd number of hex characters (%d).", chars.length));
		}
		byte[] data = new byte[chars.length / 2];
		for (int i = 0; i < data.length; i++) {
			int high = toDigit(chars[2 * i], 2 * i);
			int low = toDigit(chars[2 * i + 1], 2 * i + 1);
			data[i] = (byte) ((high << 4) | low);
		}
		return data;
	}

	private static int toDigit(char c, int index) {
		int digit = Character.digit(c, 16);
		if (digit == -1) {
			throw new FevErrorException(String.format("Illegal hex character %c at index %d.", c, index));
		}
		return digit;
	}

}
