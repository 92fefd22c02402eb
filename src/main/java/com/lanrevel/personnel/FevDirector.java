/*
 * Models a director as upper-management personnel whose name comes from a FevDirectorInfo record.
 * The class also has a static helper that copies one director's properties file to another
 * director number under a server and account. The info record is set by a constructor or setter.
 * The data-entry form stays null until setDirectorForm is called. The copy resolves both paths
 * through FevInstanceDirectory and returns a boolean instead of throwing.
 */
package com.lanrevel.personnel;

import com.lanrevel.database.common.director.FevDirectorInfo;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevmain.initialization.FevInstanceDirectory;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FevDirector extends FevPersonnel
{
	private FevDirectorInfo directorInfo;
	private FevTopLevelDataEntryForm directorForm;

	public FevDirector()
	{
		// Takes the account from the process-wide local main instead of from the caller.
		this.directorInfo = new FevDirectorInfo(FevLocalMain.getLocalMain().getAccountName());

	}

	public FevDirector(FevDirectorInfo directorInfo)
	{
		this.directorInfo = directorInfo;

	}

	public FevDirectorInfo getDirectorInfo()
	{
		return this.directorInfo;

	}

	public FevTopLevelDataEntryForm getDirectorForm()
	{
		return this.directorForm;

	}

	public void setDirectorForm(FevTopLevelDataEntryForm directorForm)
	{
		this.directorForm = directorForm;

	}

	public void setDirectorInfo(FevDirectorInfo directorInfo)
	{
		this.directorInfo = directorInfo;

	}

	public FevFormeverDepartment getFormeverDepartment()
	{
		return FevFormeverDepartment.UPPER_MANAGEMENT;

	}

	/* (non-Javadoc)
	 * @see com.lanrevel.personnel.FevPersonnel#getName()
	 */
	@Override
	public FevString getName()
	{
		// Delegates to the info record, so the name follows whatever setDirectorInfo last stored.
		return this.directorInfo.getDirectorName();

	}

	public static boolean copyDirectorProperties(int serverNumber, FevAccountName accountName,
												 int sourceDirectorNumber, int targetDirectorNumber)
	{
		// Director numbers become director codes first, because the properties path is keyed by
		// the code string rather than the raw int.
		String sourceDirectorNumberString = FevDirectorInfo.constructDirectorCode(sourceDirectorNumber).toString();
		String targetDirectorNumberString = FevDirectorInfo.constructDirectorCode(targetDirectorNumber).toString();

		String pathToSourceProperties = FevInstanceDirectory.getDirectorPropertiesPathName(serverNumber,
				accountName,
				sourceDirectorNumberString);
		String pathToTargetProperties = FevInstanceDirectory.getDirectorPropertiesPathName(serverNumber,
				accountName,
				targetDirectorNumberString);

		try
		{
			Path sourcePath = Paths.get(pathToSourceProperties);
			// Reads the whole source file into memory. Files.write with default options then
			// creates the target or truncates an existing one; it does not create missing parent
			// directories.
			byte[] sourceBytes = Files.readAllBytes(sourcePath);
			Path targetPath = Paths.get(pathToTargetProperties);
			Files.write(targetPath, sourceBytes);
			return true;
		}
		catch (IOException e)
		{
			// Any read or write failure, such as a missing source file, is logged with all four
			// inputs and turned into a false return.
			Log.infoBad("IO exception copy director properties server: %d Account: %s " +
				"Source director: %d " +
				"Target Director %d Exception: %s ",
				serverNumber, accountName, sourceDirectorNumber,
				targetDirectorNumber, e);
			return false;
		}

	}

}
