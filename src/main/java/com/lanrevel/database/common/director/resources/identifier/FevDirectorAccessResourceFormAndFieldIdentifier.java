/*
 * Identifies either a whole form type or one field within it as an access resource, with the
 * levels none, view and edit. The qualification string is either the form type alone or the form
 * type and the field path's hash code joined by a caret. The static decoder splits it back apart.
 * getFormName loads the form name and field label from the latest master form of the current
 * period, and getResourceDescription calls it before reading the label. constructAllResources
 * builds no resources and returns an empty list.
 */
package com.lanrevel.database.common.director.resources.identifier;

import com.lanrevel.database.common.director.resources.FevDirectorAccessResource;
import com.lanrevel.database.common.director.resources.FevDirectorAccessResourcePermission;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.adminoperations.operations.FevDirectorAccessResourceMatrix;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.FevPair;

import java.util.ArrayList;

public class FevDirectorAccessResourceFormAndFieldIdentifier extends FevDirectorAccessResourceIdentifier
{
	private FevString formType;
	/**
	 * Null when the identifier covers the whole form. It is set when the identifier names a field,
	 * either by field index alone or together with a subform field index.
	 */
	private FevFieldPath fieldPath;
	
	/**
	 * Caches that getFormName fills together; fieldLabel stays null for a whole-form identifier.
	 */
	private FevString formName;
	private FevString fieldLabel;
	
	/**
	 * Passes 5 to the base constructor. It is private so the decoder can fill the fields directly.
	 */
	private FevDirectorAccessResourceFormAndFieldIdentifier()
	{
		super(5);
	}
	
	public FevDirectorAccessResourceFormAndFieldIdentifier(FevString formType)
	{
		this();
		this.formType = formType;
	}
	
	public FevDirectorAccessResourceFormAndFieldIdentifier(FevString formType, int fieldIndex)
	{
		this(formType);
		this.fieldPath = new FevFieldPath(fieldIndex);
	}

	public FevDirectorAccessResourceFormAndFieldIdentifier(FevString formType, int fieldIndex, int subFormFieldIndex)
	{
		this(formType);
		this.fieldPath = new FevFieldPath(fieldIndex, subFormFieldIndex);
	}
	
	/**
	 * Offers all three levels with generic view and edit wording, so every level from 0 to 2 has a
	 * description.
	 */
	public ArrayList<FevPair<Integer, FevString>> getListOfAppropriatePermissionsForThisResource()
	{
		ArrayList<FevPair<Integer, FevString>> listOfAppropriatePermissionsForThisResource = new ArrayList<FevPair<Integer, FevString>>();
		
		FevPair<Integer, FevString> pair0 = new FevPair<Integer, FevString>(FevDirectorAccessResourcePermission.DIRECTOR_ACCESS_NONE, new FevString("Cannot view"));
		listOfAppropriatePermissionsForThisResource.add(pair0);
		
		FevPair<Integer, FevString> pair1 = new FevPair<Integer, FevString>(FevDirectorAccessResourcePermission.DIRECTOR_ACCESS_READ, new FevString("View"));
		listOfAppropriatePermissionsForThisResource.add(pair1);
		
		FevPair<Integer, FevString> pair2 = new FevPair<Integer, FevString>(FevDirectorAccessResourcePermission.DIRECTOR_ACCESS_READ_WRITE, new FevString("Edit"));
		listOfAppropriatePermissionsForThisResource.add(pair2);
		
		return listOfAppropriatePermissionsForThisResource;		
	}
	
	/**
	 * For example, form type F with a field path whose hash code is 42 encodes as F^42; without a
	 * field path it encodes as just F.
	 */
	protected FevString getEncodedResourceIdentifierSpecializedQualificationString()
	{
		if(this.fieldPath == null)
		{
			return formType;
		}
		return FevString.format("%s^%s", formType, new FevString(fieldPath.hashCode()));
	}
	
 	/**
 	 * Java evaluates arguments left to right, so getFormName runs first and fills fieldLabel
 	 * before it is read.
 	 */
 	public FevString getResourceDescription()
	{
 		if(this.fieldPath == null)
 		{
 			return FevString.format("Field and Form access: %s", getFormName());
 		}
 		return FevString.format("Field and Form access: %s %s", getFormName(), fieldLabel);
	}
	
	public static FevDirectorAccessResourceFormAndFieldIdentifier constructDirectorAccessResourceFormAndFieldIdentifierFromQualificationString(FevString qualificationString)
	{
		FevDirectorAccessResourceFormAndFieldIdentifier directorAccessResourceFormAndFieldIdentifier = new FevDirectorAccessResourceFormAndFieldIdentifier();
		
		// Splits on the caret, so the form type must not contain one itself; any third token is
		// ignored.
		ArrayList<FevString> tokens = qualificationString.getFevStringTokens(FevChar.CARET);
		directorAccessResourceFormAndFieldIdentifier.formType = tokens.get(0);
		if(tokens.size() > 1)
		{
			// The number written from fieldPath.hashCode() is parsed back as an int and passed to
			// FevFieldPath.decodeFromHashLong. A non-numeric token throws NumberFormatException.
			int hashCode = Integer.valueOf(tokens.get(1).toString());
			directorAccessResourceFormAndFieldIdentifier.fieldPath = FevFieldPath.decodeFromHashLong(hashCode);
		}
		
		return directorAccessResourceFormAndFieldIdentifier;
	}
	
	// Construction
	
	public static ArrayList<FevDirectorAccessResource> constructAllResources(FevDirectorAccessResourceMatrix matrix)
	{
		ArrayList<FevDirectorAccessResource> directorAccessResources = new ArrayList<FevDirectorAccessResource>();
			
		return directorAccessResources;
	}
	
	// Resource Implementation
	
	public FevString getFormName()
	{
		// formName serves as the loaded flag: the first call fills both caches and later calls
		// reuse them.
		if(this.formName == null)
		{
			FevMasterForm masterForm = FevLocalMain.getLocalMain().getLatestMasterFormForPeriod(this.formType, FevLocalMain.getLocalMain().getCurrentPeriodIndex());
			this.formName = masterForm.getFormName();
			if(this.fieldPath != null)
			{
				// Only run for a field identifier; it looks up the field by its path to fetch the
				// label used in the description.
				FevField field = masterForm.getField(this.fieldPath);
				this.fieldLabel = field.getLabel();
			}
		}
		return this.formName;
	}
}
