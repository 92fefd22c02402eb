/*
 * Addresses a field's label for translation. The path picks the field, and the locale operations
 * go through that field's ancillary data, which holds each locale's label and its lock. Every call
 * resolves the field again from the form it is passed.
 */
package com.lanrevel.fev.fevforms.translation;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevString;

public class FevMasterFormTranslatableLabelTextPath
	extends FevMasterFormTranslatableTextPath
{
	private static final byte CURRENT_VERSION = 0;
	
	private FevFieldPath fieldPath;
	
	public FevMasterFormTranslatableLabelTextPath(FevFieldPath fieldPath)
	{
		super(PATH_TYPE_LABEL);
		setVersion(CURRENT_VERSION);
		this.fieldPath = fieldPath;
	}
	
	/**
	 * Returns the field's own label with no locale, whereas getText reads the per-locale label
	 * from the ancillary data.
	 */
	public FevString getLabel(FevMasterForm masterForm) {
		FevField field = masterForm.getField(this.fieldPath);
		return field.getLabel();
	}

	public FevString getText(FevMasterForm masterForm, FevLocale locale) {
		return masterForm.getField(this.fieldPath).
			getFieldAncillaryData().getLabel(locale);
	}
	
	/**
	 * Writes the label for one locale into the field's ancillary data.
	 */
	public void setTranslatedText(FevMasterForm masterForm, FevLocale locale, FevString translatedText)
	{
		masterForm.getField(this.fieldPath)
				.getFieldAncillaryData().setLabel(locale, translatedText);
	}

	/**
	 * Locking and the lock query both act on the same ancillary data that holds the per-locale
	 * labels.
	 */
	public void lockTranslatedText(FevMasterForm masterForm, FevLocale locale, boolean locked)
	{
		masterForm.getField(this.fieldPath)
			 	.getFieldAncillaryData().lockTranslatedText(locale, locked);
	}


	public boolean isTranslatedTextLocked(FevMasterForm masterForm, FevLocale locale)
	{
		return masterForm.getField(this.fieldPath)
			 	.getFieldAncillaryData().isLocked(locale);
	}
}
