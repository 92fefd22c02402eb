/*
 * Persists properties for one director in a file of its own: the director number is turned into a
 * string once, and both the file name and the path on this server are derived from it through
 * FevInstanceDirectory. Reads and writes go through the base class, and any stream failure is
 * logged as fatal rather than passed on to the caller.
 */
package com.lanrevel.database.central;

import com.lanrevel.fevmain.initialization.FevInstanceDirectory;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevproperties.FevPersistentProperties;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevCentralPersistentProperties extends FevPersistentProperties
{
	private String directorNumberString;

	public FevCentralPersistentProperties(int directorNumber)
	{
		// Formatted once here so that every file name and path lookup uses the same string.
		this.directorNumberString = new FevString(directorNumber, true, 1, 4).toString();
	}

	@Override
	protected String getFileName()
	{
		return FevInstanceDirectory.getDirectorPropertiesFileName(this.directorNumberString);
	}

	@Override
	protected String getPathName(String fileName)
	{
		return FevInstanceDirectory.getDirectorPropertiesPathNameOnThisServer(this.directorNumberString);
	}

	@Override
	public void writeProperty(FevComplexProperty persistentProperty)
	{
		try
		{
			super.writeProperty(persistentProperty);
		} catch (FevStreamException e)
		{
			Log.fatal("Error writing property to properties file (%s). %s ", this.getFileName(), e);
		}
	}

	@Override
	public FevComplexProperty readProperty(FevString propertyName)
	{
		FevComplexProperty property = null;

		try
		{
			property = super.readProperty(propertyName);
		} catch (FevStreamException e)
		{
			Log.fatal("Error reading property %s. %s", propertyName, e);
		}
		// Stays null when the base read threw and Log.fatal returned, so callers must handle a
		// null property.
		return property;
	}
}
