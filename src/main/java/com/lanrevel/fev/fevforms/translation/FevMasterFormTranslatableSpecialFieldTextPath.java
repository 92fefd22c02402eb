/*
 * Addresses form-level text that belongs to no field, selected by an integer type code. The only
 * code handled is SPECIAL_FIELD_TYPE_FORM_NAME, which routes each operation to the master form's
 * form-name methods. Any other code logs a fatal message. After that log, methods that return a
 * value fall through to null or false.
 */
package com.lanrevel.fev.fevforms.translation;

import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevMasterFormTranslatableSpecialFieldTextPath
	extends FevMasterFormTranslatableTextPath
{
	private static final byte CURRENT_VERSION = 0;
	
	/**
	 * Type code that selects the form name. It is currently the only case that the switch
	 * statements handle.
	 */
	public static final int SPECIAL_FIELD_TYPE_FORM_NAME 	= 0;
	
	private int specialFieldType;
	
	public FevMasterFormTranslatableSpecialFieldTextPath(int specialFieldType)
	{
		super(PATH_TYPE_SPECIAL_FIELD);
		setVersion(CURRENT_VERSION);
		this.specialFieldType = specialFieldType;
	}
	
	/**
	 * Returns the form name with no locale, unlike getText, which asks for the name in a given
	 * locale.
	 */
	public FevString getSpecialFieldText(FevMasterForm masterForm)
	{
		switch(this.specialFieldType) {
		case SPECIAL_FIELD_TYPE_FORM_NAME:
			return masterForm.getFormName();
		default:
			Log.fatal("Unknown special field type");
		}
		return null;

	}

	public FevString getText(FevMasterForm masterForm, FevLocale locale) {
		switch(this.specialFieldType) {
		case SPECIAL_FIELD_TYPE_FORM_NAME:
			return masterForm.getFormName(locale);
		default:
			Log.fatal("Unknown special field type");
		}
		return null;
	}
	
	public void setTranslatedText(FevMasterForm masterForm, FevLocale locale, FevString translatedText)
	{
		switch(this.specialFieldType) {
		case SPECIAL_FIELD_TYPE_FORM_NAME:
			// setFormName takes the text first and the locale second, which is the reverse of this
			// method's parameter order.
			masterForm.setFormName(translatedText, locale);
			break;
		default:
			Log.fatal("Unknown special field type");
		}
	}


	public void lockTranslatedText(FevMasterForm masterForm, FevLocale locale, boolean locked)
	{
		switch(this.specialFieldType) {
		case SPECIAL_FIELD_TYPE_FORM_NAME:
			masterForm.lockFormName(locale, locked);
			break;
		default:
			Log.fatal("Unknown special field type");
		}
	}


	public boolean isTranslatedTextLocked(FevMasterForm masterForm, FevLocale locale)
	{
		switch(this.specialFieldType) {
		case SPECIAL_FIELD_TYPE_FORM_NAME:
			return masterForm.isFormNameLocked(locale);
		default:
			Log.fatal("Unknown special field type");
		}
		return false;
	}

	/**
	 * Gives a fixed display name for the path that does not depend on any form. The form-name type
	 * yields "FORM NAME".
	 */
	public FevString getName()
	{
		switch(this.specialFieldType) {
		case SPECIAL_FIELD_TYPE_FORM_NAME:
			return new FevString("FORM NAME");
		default:
			Log.fatal("Unknown special field type");
		}
		return null;
	}
}
