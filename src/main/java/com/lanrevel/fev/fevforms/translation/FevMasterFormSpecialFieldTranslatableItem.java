/*
 * Exposes one special field text of a master form to the translation pane as a translatable item.
 * Almost every operation hands the master form, plus a locale mapped from the pane's source or
 * target language, to a special field text path, which reads, writes and locks the text. The item
 * is filed under the master form's labels category, and its description is just its name. The pane
 * fetches field text through getStatefulTextFromLayoutableObject and sends edits back through
 * handleStateEventTextChange, which stores only target-field changes.
 */
package com.lanrevel.fev.fevforms.translation;

import com.lanrevel.fev.ancillary.component.FevLabelComponentData;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevDescriptionEditSpec;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.translation.FevDescriptionTranslatableItem;
import com.lanrevel.fevgdi.translation.FevTranslationPane;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevMasterFormSpecialFieldTranslatableItem extends FevDescriptionTranslatableItem 
{
//	 =============================================================================== Instance Fields
	private FevMasterForm masterForm;
	/**
	 * Given by the caller and returned unchanged by getMinorCategory.
	 */
	private FevString minorCategory;
	/**
	 * Carries the item's name and performs all text access against the master form.
	 */
	private FevMasterFormTranslatableSpecialFieldTextPath translatableSpecialFieldTextPath;

//														 	      		  ================== Constructors ==
	public FevMasterFormSpecialFieldTranslatableItem(FevMasterForm masterForm, 
													 FevString minorCategory, 
								    		  	  	 FevMasterFormTranslatableSpecialFieldTextPath translatableSpecialFieldTextPath, 
								    		  	  	 FevTranslationPane translationPane) 
	{
		// The pane goes to the base class; the languages and edit states used below come from
		// inherited methods.
		super(translationPane);
		this.masterForm = masterForm;
		this.minorCategory = minorCategory;
		this.translatableSpecialFieldTextPath = translatableSpecialFieldTextPath;
	}

//																				    ================== TranslatableItem Methods ==
	
	private FevString getSpecialFieldText()
	{
		// Asks the path for the field text of this master form, with no locale involved.
		return translatableSpecialFieldTextPath.getSpecialFieldText(masterForm);
	}
	
	public FevString getMajorCategory()
	{
		// Shares the master form's labels category with the text block item, so both kinds appear
		// together.
		return FevMasterForm.MAJOR_TRANSLATION_CATEGORY_LABELS;
	}

	public FevString getMinorCategory()
	{
		return minorCategory;
	}

	public FevString getName()
	{
		return translatableSpecialFieldTextPath.getName();
	}

	public FevString getDescription()
	{
		// Wraps the path's name in a new FevString, so the description equals the name.
		return new FevString(getName());
	}

	public FevEditSpec getSourceEditSpec()
	{
		// Source and target specs match: a false flag and the maximum label size.
		return new FevDescriptionEditSpec(false,
				 						  FevLabelComponentData.getMaximumLabelSize());
	}

	public FevEditSpec getTargetEditSpec()
	{
		return new FevDescriptionEditSpec(false,
				 						  FevLabelComponentData.getMaximumLabelSize());
	}

	public FevString getSourceText()
	{
		// The source language is mapped to a locale, and the path reads the text for that locale.
		return translatableSpecialFieldTextPath.getText(masterForm, FevLocale.getLocaleForLanguage(getSourceLanguage()));
	}
	
	public FevString getTargetText()
	{
		return translatableSpecialFieldTextPath.getText(masterForm, FevLocale.getLocaleForLanguage(getTargetLanguage()));
	}
	
	public void setTranslatedText(FevString text)
	{
		 // Writes through the path for the target locale only.
		 translatableSpecialFieldTextPath.setTranslatedText(masterForm, 
																  FevLocale.getLocaleForLanguage(getTargetLanguage()), 
																  text);
	}

	public void lockTranslatedText(boolean isLocked)
	{
		 // Lock state is applied per locale, so only the target language is affected.
		 translatableSpecialFieldTextPath.
		 				lockTranslatedText(masterForm, 
										   FevLocale.getLocaleForLanguage(getTargetLanguage()), 
										   isLocked);
	}

	public boolean isTranslatedTextLocked()
	{
		return translatableSpecialFieldTextPath.isTranslatedTextLocked(masterForm, FevLocale.getLocaleForLanguage(getTargetLanguage()));
	}

	public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext, 
	                                                     FevDIDataEntryState dataEntryStateObject,
														 FevStatefulText statefulText)
	{
		String stateID = null;
		FevString text = null;
		FevFieldEditState editState = null;

		stateID = dataEntryStateObject.getID();
		
		// IDs are compared ignoring case, and "sourceText" changes are ignored.
		if (!stateID.equalsIgnoreCase("sourceText"))
		{
			if (stateID.equalsIgnoreCase("targetText"))
			{
				// Stores the target edit state, then writes the text through setTranslatedText.
				editState = statefulText.getEditState();
				setTargetFieldEditState(editState);
				text = statefulText.getText();
				setTranslatedText(text);
			}
			else
				Log.fatal("Unknown stateID: %s", stateID);
		}
		
		// Always returns NO_MESSAGE; the text is not checked here.
		return FevEditingMessages.NO_MESSAGE;
	}

	public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, 
															   String stateID)
	{
		FevFieldEditState editState = null;
		FevString label = null;

		// Returns the source text paired with the source field's edit state.
		if (stateID.equalsIgnoreCase("sourceText"))
		{
			label = getSourceText();
			editState = getSourceFieldEditState();
			return new FevStatefulText(label, editState);
		}
		else if (stateID.equalsIgnoreCase("targetText"))
		{
			// Returns the target text paired with the target field's edit state.
			label = getTargetText();
			editState = getTargetFieldEditState();
			return new FevStatefulText(label, editState);
		}
		else
			Log.fatal("Unknown stateID: %s", stateID);

		// Reached only for an unknown ID after Log.fatal returns.
		return null;
	}
	

} // End Class
