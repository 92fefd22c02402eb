/*
 * Points a form kit's persistent properties at a file named instanceproperties.prop in that kit's
 * directory, with cloud encryption off, by overriding three hooks of
 * FevInstancePersistentProperties.
 */
package com.lanrevel.fev.formkits;

import com.lanrevel.fevmain.initialization.FevInstanceDirectory;
import com.lanrevel.fevproperties.FevInstancePersistentProperties;

/**
 * Can be saved for a form kit.
 * @see FevInstancePersistentProperties
 */
public class FevFormKitPersistentProperties extends FevInstancePersistentProperties
{
	private String urlEncodedFormKitName;
	
	public FevFormKitPersistentProperties(String urlEncodedFormKitName)
	{
		this.urlEncodedFormKitName = urlEncodedFormKitName;
	}
	
	
	@Override
	protected boolean doCloudEncryption()
	{
		return false;
	}
	
	@Override
	protected String getFileName()
	{
		return "instanceproperties.prop";
	}
	
	@Override
	protected String getPathName(String fileName)
	{
		// Joins the kit directory found from the constructor's name, the separator and the given
		// file name.
		return FevInstanceDirectory.getFormKitPath(urlEncodedFormKitName) + FevInstanceDirectory.FILE_SEPARATOR + fileName;
	}
}
