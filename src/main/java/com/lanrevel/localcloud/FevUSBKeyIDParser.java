package com.lanrevel.localcloud;

import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;

/** This is a parser for extracting an integer id from a Yubico
    USB key
 */
public class FevUSBKeyIDParser extends FevObject
{	private static String modHex="cbdefghijklnrtuv";
	
	/** Parse the id from the first 12 modHex characters of a USB entry.
	 *  Returns an empty string if the entry is shorter than 12 characters.
	 */
	public static String parseIDFromUSBEntry(String modHexString)
	{	// Extract the usb key string
		if (modHexString.length()<12)
		{	return "";
		}
		
		// Only the first 12 characters count. Each gives 4 bits, so the id is at most 48 bits and
		// fits a long. Example: "ccccccccccbc" gives 16.
		String trimmedModHexString=modHexString.substring(0,12);
		// Each modHex character encodes 4 bits of the id
		long id=0;
		for (int i=0;i<trimmedModHexString.length();i++)
		{	char c=trimmedModHexString.charAt(i);
			int cv=modHex.indexOf(c);
			id=id<<4;
			id+=cv;
		}
		
		return ""+id;
	}
	
	/**
	 * True only for lowercase letters in the modHex alphabet.
	 */
	public static boolean isModHex(FevChar c)
	{	if (c.isLetter() && c.isLowerCase())
		{	char jc=c.getChar();
			return modHex.indexOf(jc)>=0;
		}
		return false;
	}
}
