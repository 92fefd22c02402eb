/*
 * Identifies a dictionary by locale, wrapping a FevLocale built from language, country and variant
 * codes. Equality and hash code both delegate to the locale, so IDs with equal locales match as
 * map keys. The class converts to and from a delimited string, and streams itself between handle
 * start and end markers around a version byte and the locale.
 */
package com.lanrevel.fevgdi.layout.dictionaries;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

import java.util.Locale;

public class FevDictionaryID
	extends FevObject
	implements FevStreamable
{
	private static final byte CURRENT_VERSION = 0;
	private static final int HANDLE = 3481;
	
	private byte version = CURRENT_VERSION;
	private FevLocale locale;
	
	public FevDictionaryID(String iso639_3_Code, String iso3166CountryCode, String variant)
	{
		Locale javaLocale = new Locale(iso639_3_Code, iso3166CountryCode, variant);
		
		this.locale = new FevLocale(javaLocale);
	}
	
	public FevLocale getLocale()
	{
		return locale;
	}
	
	public FevDictionaryID(FevLocale locale)
	{
		this.locale = locale;
	}
	
	public String getFileName()
	{
		return String.format("dictionary_%s)", locale.getLanguage());
	}
	
	public String getLanguageCode()
	{
		return locale.getLanguage();
	}
	
	public String getDisplayLanguage()
	{
		return locale.getDisplayLanguage();
	}
	
	public String getDisplayName()
	{
		return locale.getDisplayName();
	}
	
	public String getCountryCode()
	{
		return locale.getCountry();
	}
	
	public String getVariant()
	{
		return locale.getVariant();
	}
	
	@Override
	public int hashCode()
	{
		return locale.hashCode();
	}
	
	public String encodeToString()
	{
		return locale.getLanguage() + "_" + locale.getCountry() + "_" + locale.getVariant();
	}
	
	/*
	 * An encoded string containing an underscore is read as "language_country_variant".
	 * Otherwise the caret and tilde are used as delimiters: "language^country~variant".
	 */
	
	public static FevDictionaryID decodeFromString(String encodedDictionaryID)
	{
		int indexOfFirstUnderscore = encodedDictionaryID.indexOf('_');
		
		if (indexOfFirstUnderscore < 0)
			return decodeFromString(encodedDictionaryID, '^', '~');
		else
			return decodeFromString(encodedDictionaryID, '_', '_');
	}
	
	public static FevDictionaryID decodeFromString(String encodedDictionaryID, char first, char second)
	{
		int indexOfFirstUnderscore = encodedDictionaryID.indexOf(first);
		// The second delimiter is searched only after the first, so with '_' for both,
		// "en_US_POSIX" gives indexes 2 and 5: language "en", country "US", variant "POSIX"; any
		// later underscores stay in the variant.
		int indexOfSecondUnderscore = encodedDictionaryID.indexOf(second, indexOfFirstUnderscore + 1);
		
		// If the first delimiter is absent, indexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException; a missing second delimiter does the same at the country
		// step.
		String language = encodedDictionaryID.substring(0, indexOfFirstUnderscore);
		
		// A three-letter language is cut to its first two letters, so "eng^GB~x" yields language
		// "en", country "GB" and variant "x".
		if (language.length() == 3)
			language = language.substring(0, 2);
		
		String country = encodedDictionaryID.substring(indexOfFirstUnderscore + 1, indexOfSecondUnderscore);
		String variant = encodedDictionaryID.substring(indexOfSecondUnderscore + 1);
		
		FevDictionaryID dictionaryID = new FevDictionaryID(language, country, variant);
		
		return dictionaryID;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof FevDictionaryID))
			return false;
		
		FevDictionaryID comparee = (FevDictionaryID)o;
		
		return locale.equals(comparee.locale);
	}
	
	@Override
	public void write(FevOutputStream out)
	throws FevStreamException
	{
		out.writeHandleStartMarker(HANDLE);
		
		out.writeByte(version);
		
		locale.write(out);
		
		out.writeHandleEndMarker(HANDLE);
	}
	
	@Override
	public void read(FevInputStream in)
	throws FevStreamException
	{
		in.readHandleStartMarker(HANDLE);
		
		byte streamedVersion = in.readByte();
		
		// Only version 0 is handled; any other value goes to Log.fatal, and the end marker is read
		// after it.
		switch (streamedVersion)
		{
			case 0 :
				read_V0(in);
				break;
				
			default :
				Log.fatal("Unknown version: %d", streamedVersion);
				break;
		}
		
		in.readHandleEndMarker(HANDLE);
		
		// Resetting version means a later write always uses the current format, whatever version
		// was read.
		version = CURRENT_VERSION;
	}
	
	public void read_V0(FevInputStream in)
	throws FevStreamException
	{
		locale = new FevLocale(in);
	}
	
	public FevDictionaryID(FevInputStream in)
	throws FevStreamException
	{
		read(in);
	}
	
	@Override
	public String toString()
	{
		return locale.toString();
	}
}
