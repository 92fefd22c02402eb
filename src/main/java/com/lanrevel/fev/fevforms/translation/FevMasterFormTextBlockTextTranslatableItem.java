/*
 * Exposes one row of a master form text block to the translation pane as a translatable item. A
 * text block text path selects the row and, given the master form and a locale mapped from the
 * pane's source or target language, reads, writes and locks its text. The item is filed under the
 * master form's labels category and is never a note. The pane fetches field text and edit state
 * through getStatefulTextFromLayoutableObject and returns edits through
 * handleStateEventTextChange, which stores target-field changes and lays out the pane again.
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

// A text block consists of one or more rows of text. This class handles the text of a single row

public class FevMasterFormTextBlockTextTranslatableItem extends FevDescriptionTranslatableItem
{
// ================================================================================ Instance Fields
private FevMasterForm masterForm;
/**
 * Given by the caller; returned by getMinorCategory and placed in the description.
 */
private FevString minorCategory;
/**
 * Selects the row and performs every text and lock operation against the master form.
 */
private FevMasterFormTranslatableTextBlockTextPath translatableTextBlockTextPath;

//														 	      		  ================= Constructors ==

public FevMasterFormTextBlockTextTranslatableItem(FevMasterForm masterForm, 
													    	  FevString minorCategory, 
										    		  	  	  FevMasterFormTranslatableTextBlockTextPath translatableTextBlockTextPath, 
										    		  	  	  FevTranslationPane translationPane)
	{
		// The pane goes to the base class; the languages and edit states used below come from
		// inherited methods.
		super(translationPane);
		this.masterForm = masterForm;
		this.minorCategory = minorCategory;
		this.translatableTextBlockTextPath = translatableTextBlockTextPath;
	}

//																				    ================== TranslatableItem Methods ==

	public FevString getMajorCategory()
	{
		return FevMasterForm.MAJOR_TRANSLATION_CATEGORY_LABELS;
	}

	public FevString getMinorCategory()
	{
		return minorCategory;
	}

	public FevString getName()
	{
		// The path derives the name from the master form's field label for this text block.
		return translatableTextBlockTextPath.getFieldLabel(masterForm);
	}

	public FevString getDescription()
	{	
		// Combines the minor category, field label and row index; with minor category "Main",
		// label "Notes" and index 1 the text reads "Master form textblock text: Main Notes 1".
		return new FevString(String.format("Master form textblock text: %s %s %d",
			                               minorCategory,
										   translatableTextBlockTextPath.getFieldLabel(masterForm),
										   translatableTextBlockTextPath.getIndexOfTextInTextBlockExpression()));
	}

	public boolean isNote()
	{
		// This item always answers false.
		return false;
	}
	
	public void lockTranslatedText(boolean isLocked)
	{
		 // Locks or unlocks this row in the target locale only.
		 translatableTextBlockTextPath.
		 				lockTranslatedText(masterForm, 
										   FevLocale.getLocaleForLanguage(getTargetLanguage()), 
										   isLocked);
	}
	
	public boolean isTranslatedTextLocked()
	{
		return translatableTextBlockTextPath.
				    isTranslatedTextLocked(masterForm, 
										   FevLocale.getLocaleForLanguage(getTargetLanguage()));
	}
	
	public FevString getSourceText()
	{
		// Maps the source language to a locale and reads the row's text for it.
		return translatableTextBlockTextPath.getText(masterForm, FevLocale.getLocaleForLanguage(getSourceLanguage()));
	}
	
	public FevString getTargetText()
	{
		// Reads the row's text for the target language's locale.
		return translatableTextBlockTextPath.getText(masterForm, FevLocale.getLocaleForLanguage(getTargetLanguage()));
	}
	
	public void setTranslatedText(FevString text)
	{
		// Stores the text for this row in the target locale.
		translatableTextBlockTextPath.setTranslatedText(masterForm, 
											   			FevLocale.getLocaleForLanguage(getTargetLanguage()), 
											   			text);
	}
	
	public FevEditSpec getSourceEditSpec()
	{
		// Source and target specs match: a false flag and the maximum label size.
		return new FevDescriptionEditSpec(false, FevLabelComponentData.getMaximumLabelSize());
	}

	public FevEditSpec getTargetEditSpec()
	{		
		return new FevDescriptionEditSpec(false, FevLabelComponentData.getMaximumLabelSize());
	}
	
	public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext, 
	                                                     FevDIDataEntryState dataEntryStateObject,
														 FevStatefulText statefulText)
	{
		String stateID = null;
		FevString text = null;
		FevFieldEditState editState = null;

		stateID = dataEntryStateObject.getID();
		
		// IDs are matched ignoring case, and a "sourceText" event changes nothing.
		if (!stateID.equalsIgnoreCase("sourceText"))
		{
			if (stateID.equalsIgnoreCase("targetText"))
			{
				// The target edit state is stored before the text is written and the pane is laid
				// out again.
				editState = statefulText.getEditState();
				setTargetFieldEditState(editState);
				text = statefulText.getText();
				setTranslatedTextAndRelayoutTranslationPane(text);
			}
			else
				Log.fatal("Unknown stateID: %s", stateID);
		}
		
		// Every accepted change returns NO_MESSAGE.
		return FevEditingMessages.NO_MESSAGE;
	}

	public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, 
															         String stateID)
	{
		FevFieldEditState editState = null;
		FevString label = null;

		// Returns the source text with the source field's edit state.
		if (stateID.equalsIgnoreCase("sourceText"))
		{
			label = getSourceText();
			editState = getSourceFieldEditState();
			return new FevStatefulText(label, editState);
		}
		else if (stateID.equalsIgnoreCase("targetText"))
		{
			// Returns the target text with the target field's edit state.
			label = getTargetText();
			editState = getTargetFieldEditState();
			return new FevStatefulText(label, editState);
		}
		else
			Log.fatal("Unknown stateID: %s", stateID);

		// Reached only for an unknown ID once Log.fatal returns.
		return null;
	}
	

} // End Class
