/*
 * Prepares a top-level data entry form for handing out by hiding sensitive data: a director form
 * comes back as a copy with its password field blanked, while any other form type is returned
 * unchanged as the same object.
 */
package com.lanrevel.database.common.authorization;

import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;

public class FevAuthorizationHandler extends FevObject
{
	public static final int AUTHORIZATION_SPEC_NO_ACCESS = 1000;

	public FevAuthorizationHandler()
	{		
	}
	
	public FevTopLevelDataEntryForm authorize(FevTopLevelDataEntryForm dataEntryTopForm)
	{
		FevString formType = dataEntryTopForm.getFormType();
		
		if (formType.equals(FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE))
		{
			// Blank the director password in a copy of the form
			dataEntryTopForm = dataEntryTopForm.copyForm();
			// The cast assumes the director form's password field is a FevDescription; any other
			// field type there would throw ClassCastException.
			FevDescription directorPasswordField = (FevDescription) dataEntryTopForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_PASSWORD_LABEL);
			directorPasswordField.setInternalStringValue(FevString.EMPTY);
		}
		
		return dataEntryTopForm;
	}
}
