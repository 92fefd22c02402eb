/*
 * Identifies one export form type as an access resource; each director group either sees it in the
 * export chooser or does not. The qualification string is the form type itself, and the static
 * decoder turns it back into an identifier. constructAllResources creates one resource for each
 * export master form that is latest in the current period. getExportName reads the export's name
 * from that form's export-procedure field, on first use, to build the description.
 */
package com.lanrevel.database.common.director.resources.identifier;

import com.lanrevel.database.common.director.resources.FevDirectorAccessResource;
import com.lanrevel.database.common.director.resources.FevDirectorAccessResourcePermission;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevatomic.fevexpression.FevExportField;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.adminoperations.operations.FevDirectorAccessResourceMatrix;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevDirectorAccessResourceExportIdentifier extends FevDirectorAccessResourceIdentifier
{
	/**
	 * The form type doubles as the encoded qualification string. exportName is a cache that the
	 * first getExportName call fills.
	 */
	private FevString exportFormType;
	private FevString exportName;
	
	/**
	 * Private so the decoder can build an instance and set the form type afterwards. It passes 1
	 * to the base constructor.
	 */
	private FevDirectorAccessResourceExportIdentifier()
	{
		super(1);
	}
	
	public FevDirectorAccessResourceExportIdentifier(FevString exportFormType)
	{
		this();
		this.exportFormType = exportFormType;
	}
	
	public FevString getEncodedResourceIdentifierSpecializedQualificationString()
	{
		return exportFormType;
	}
	
	/**
	 * Only none (0) and read-write (2) are offered. Read (1) is absent, so a level of 1 has no
	 * wording for this resource.
	 */
	public ArrayList<FevPair<Integer, FevString>> getListOfAppropriatePermissionsForThisResource()
	{
		ArrayList<FevPair<Integer, FevString>> listOfAppropriatePermissionsForThisResource = new ArrayList<FevPair<Integer, FevString>>();
		
		FevPair<Integer, FevString> pair0 = new FevPair<Integer, FevString>(FevDirectorAccessResourcePermission.DIRECTOR_ACCESS_NONE, new FevString("Don't show in export chooser"));
		listOfAppropriatePermissionsForThisResource.add(pair0);
		
		FevPair<Integer, FevString> pair2 = new FevPair<Integer, FevString>(FevDirectorAccessResourcePermission.DIRECTOR_ACCESS_READ_WRITE, new FevString("Show in export chooser"));
		listOfAppropriatePermissionsForThisResource.add(pair2);
		
		return listOfAppropriatePermissionsForThisResource;
	}
	
	public FevString getExportFormType()
	{
		return exportFormType;
	}
	
 	/**
 	 * The first call can trigger a master-form lookup through getExportName.
 	 */
 	public FevString getResourceDescription()
	{
		return FevString.format("Export: %s", getExportName());
	}
	
	/**
	 * Reverses the encoder: the whole string becomes the form type without any parsing, and the
	 * name cache starts empty.
	 */
	public static FevDirectorAccessResourceExportIdentifier constructDirectorAccessResourceExportIdentifierFromQualificationString(FevString qualificationString)
	{
		FevDirectorAccessResourceExportIdentifier directorAccessResourceExportIdentifier = new FevDirectorAccessResourceExportIdentifier();
		
		directorAccessResourceExportIdentifier.exportFormType = qualificationString;
		
		return directorAccessResourceExportIdentifier;
	}
	
	// Construction
	
	public static ArrayList<FevDirectorAccessResource> constructAllResources(FevDirectorAccessResourceMatrix matrix)
	{
		ArrayList<FevDirectorAccessResource> directorAccessResources = new ArrayList<FevDirectorAccessResource>();
		
		// The period index is read at call time, so the resource set follows whichever period is
		// current when the matrix is built.
		ArrayList<FevMasterForm> exportMasterForms = FevLocalMain.getLocalMain().getLatestExportMasterFormsForPeriod(FevLocalMain.getLocalMain().getCurrentPeriodIndex());
		
		for(FevMasterForm exportMasterForm : exportMasterForms)
		{
			FevDirectorAccessResourceExportIdentifier directorAccessResourceExportIdentifier = new FevDirectorAccessResourceExportIdentifier(exportMasterForm.getFormType());
			directorAccessResources.add(new FevDirectorAccessResource(matrix, directorAccessResourceExportIdentifier));
		}
		
		return directorAccessResources;
	}
	
	// Resource Implementation
	
	public FevString getExportName()
	{
		// Cached after the first lookup, so later changes to the master form are not picked up by
		// this identifier.
		if(this.exportName == null)
		{
			FevMasterForm exportMasterForm = FevLocalMain.getLocalMain().getLatestMasterFormForPeriod(this.exportFormType, FevLocalMain.getLocalMain().getCurrentPeriodIndex());
			FevField field = exportMasterForm.getFieldFromForm(FevFormAndFieldCharacteristics.FIELD_LABEL_EXPORT_PROCEDURE);
			// The export-procedure label is expected to find an export field; anything else is
			// logged as fatal before the cast.
			if(!(field instanceof FevExportField))
			{
				Log.fatal("Expecting FevExportField. Found: %s", field.getClassName());
			}
			FevExportField exportField = (FevExportField)field;
			this.exportName = exportField.getExportStatement().getExportName().getText();
		}
		return this.exportName;
	}
}
