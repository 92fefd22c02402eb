/*
 * Addresses one option of a choice field in a master form for translation, using a field path plus
 * the option's position in the choice list. Every method resolves the field again from the form it
 * is given, so the object holds only the address and never the text. Reads index the locale's
 * choice list directly. Writes and locks fetch the locale-mapped text for the index, derive an
 * updated mapping and store it back at the same index.
 */
package com.lanrevel.fev.fevforms.translation;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.ancillary.FevChoiceFieldAncillaryData;
import com.lanrevel.fev.editor.stateful.FevLocaleMappedText;
import com.lanrevel.fev.fevatomic.fevchoice.FevChoice;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevMasterFormTranslatableChoiceTextPath
	extends FevMasterFormTranslatableTextPath
{
	private static final byte CURRENT_VERSION = 0;
	
	private FevFieldPath fieldPath;
	private int choiceIndex;
	
	public FevMasterFormTranslatableChoiceTextPath(FevFieldPath fieldPath, int choiceIndex) {
		super(PATH_TYPE_CHOICE);
		setVersion(CURRENT_VERSION);
		this.fieldPath = fieldPath;
		this.choiceIndex = choiceIndex;
	}
	
	/**
	 * Looks the field up by path on each call and checks that it is a FevChoice before the cast.
	 * The log message names the class actually found, which helps when a path points at the wrong
	 * kind of field.
	 */
	private FevChoice getChoiceField(FevMasterForm masterForm) {
		FevField field = masterForm.getField(this.fieldPath);
		if (!(field instanceof FevChoice)) {
			Log.fatal("Expecting FevChoice field. Found: %s",
				field.getClassName());
		}
		return (FevChoice) field;
	}
	
	public FevString getLabel(FevMasterForm masterForm) {
		return getChoiceField(masterForm).getLabel();
	}
	
	public int getChoiceIndex() {
		return this.choiceIndex;
	}
	
	private FevChoiceFieldAncillaryData getChoiceFieldAncillaryData(FevMasterForm masterForm)
	{
		return getChoiceField(masterForm).getChoiceFieldAncillaryData();
		}
	
	/**
	 * Takes the choice list for the locale and picks the entry at choiceIndex, so the index must
	 * be within that list's size. For example, with options A, B and C, an index of 1 yields B.
	 */
	public FevString getText(FevMasterForm masterForm, FevLocale locale) {
		FevChoiceFieldAncillaryData choiceFieldAncillaryData =
				getChoiceFieldAncillaryData(masterForm);
		return choiceFieldAncillaryData.getChoices(locale).get(this.choiceIndex);
	}

	/**
	 * The mapping returned by addLocaleText, not the one first fetched, is the one written back at
	 * choiceIndex.
	 */
	public void setTranslatedText(FevMasterForm masterForm, FevLocale locale, FevString translatedText)
	{
		FevChoiceFieldAncillaryData choiceFieldAncillaryData =
				getChoiceFieldAncillaryData(masterForm);
		FevLocaleMappedText localeMappedText =
				choiceFieldAncillaryData.getLocaleMappingForChoiceIndex(this.choiceIndex);
		localeMappedText =
				localeMappedText.addLocaleText(locale, translatedText);
		choiceFieldAncillaryData.setChoiceLocaleMappedText(this.choiceIndex, localeMappedText);
	}

	public void lockTranslatedText(FevMasterForm masterForm, FevLocale locale, boolean locked)
	{
		FevChoiceFieldAncillaryData choiceFieldAncillaryData =
				getChoiceFieldAncillaryData(masterForm);
		FevLocaleMappedText localeMappedText =
				choiceFieldAncillaryData.getLocaleMappingForChoiceIndex(this.choiceIndex);
		// lockText returns a pair. Only its second element, the updated mapping, is kept and
		// written back at choiceIndex.
		localeMappedText = 
				localeMappedText.lockText(locale, locked).getSecond();
		choiceFieldAncillaryData.setChoiceLocaleMappedText(this.choiceIndex, localeMappedText);
	}


	/**
	 * Only reads the mapping for the index and writes nothing back.
	 */
	public boolean isTranslatedTextLocked(FevMasterForm masterForm, FevLocale locale)
	{
		FevChoiceFieldAncillaryData choiceFieldAncillaryData =
				getChoiceFieldAncillaryData(masterForm);
		FevLocaleMappedText localeMappedText =
				choiceFieldAncillaryData.getLocaleMappingForChoiceIndex(this.choiceIndex);
		return localeMappedText.isLocked(locale);
	}
}
