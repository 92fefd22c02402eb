/*
 * Exposes one text entry inside a report text block of a master form to the translation pane as a
 * translatable item. The text block text path picks out the entry, and the master form derives the
 * item's name from that path. Reading, writing and lock state all go through the master form's
 * report panel and report statement, passing the path and the locale mapped from the pane's source
 * or target language. The pane fetches field text and edit state through
 * getStatefulTextFromLayoutableObject and returns edits through handleStateEventTextChange, where
 * only target-field changes are stored.
 */
package com.lanrevel.fev.fevforms.translation;

import com.lanrevel.fev.ancillary.component.FevLabelComponentData;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevDescriptionEditSpec;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.formpanel.FevReportPanel;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.translation.FevDescriptionTranslatableItem;
import com.lanrevel.fevgdi.translation.FevTranslationPane;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.statement.report.FevReportTextBlockTextPath;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevMasterFormReportTextBlockTextTranslatableItem 
       extends FevDescriptionTranslatableItem
{
//	=============================================================================== Instance Fields
private FevMasterForm reportMasterForm;
/**
 * Given by the caller; returned by getMinorCategory and placed in the description.
 */
private FevString minorCategory;
/**
 * Identifies the text block entry on the report statement; every text read, write and lock call
 * passes it along.
 */
private FevReportTextBlockTextPath reportTextBlockTextPath;

//														 	      		  =============== Constructors ==
public FevMasterFormReportTextBlockTextTranslatableItem(FevMasterForm reportMasterForm, 
														FevString minorCategory, 
							    		  	  	  	    	FevReportTextBlockTextPath reportTextBlockTextPath, 
							    		  	  	  	   	    FevTranslationPane translationPane)
{
	// The pane goes to the base class; the languages and field edit states used below come from
	// inherited methods.
	super(translationPane);
	
	this.reportMasterForm = reportMasterForm;
	this.minorCategory = minorCategory;
	this.reportTextBlockTextPath = reportTextBlockTextPath;
}

//																				    ================== TranslatableItem Methods ==

public FevString getMajorCategory()
{
	// Every item of this class shares one report-panel constant as its major category.
	return FevReportPanel.MAJOR_TRANSLATION_CATEGORY_REPORT_TEXT_BLOCK_TEXT;
}

public FevString getMinorCategory()
{
	return minorCategory;
}

public FevString getName()
{
	// The master form, not the path, turns the path into a display name.
	return reportMasterForm.getNameOfPathToTextBlockTextText(reportTextBlockTextPath);
}

public FevString getDescription()
{
	// Formats the minor category and the entry's index within the text block; with minor category
	// "Footer" and index 2 the text reads "Report text block text: Footer 2".
	return new FevString(String.format("Report text block text: %s %d", 
									   minorCategory, 
									   reportTextBlockTextPath.getTextBlockTextIndex()));
}

private FevString getTextBlockTextInSourceLanguage()
{
	String language = null;
	FevString text = null;
	FevLocale locale = null;

	language = getSourceLanguage();
	// Maps the source language to a locale, then asks the report statement for this path's text in
	// that locale; the result matches getSourceText.
	locale = FevLocale.getLocaleForLanguage(language);
	
	text = reportMasterForm.getReportPanel().getReportStatement().getTextBlockText(reportTextBlockTextPath,
																				   locale);
	
	return text;
}

private FevString getTextBlockTextInTargetLanguage()
{
	String language = null;
	FevString text = null;
	FevLocale locale = null;

	language = getTargetLanguage();
	// Same lookup keyed on the target language; the result matches getTargetText.
	locale = FevLocale.getLocaleForLanguage(language);
	
	text = reportMasterForm.getReportPanel().getReportStatement().getTextBlockText(reportTextBlockTextPath,
																				   locale);
			
	return text;
}

public FevEditSpec getSourceEditSpec()
{
	// Both specs use a false flag and the maximum label size from FevLabelComponentData as the
	// size.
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
	FevString text = null;
	FevLocale locale = null;
	
	locale = FevLocale.getLocaleForLanguage(getSourceLanguage());
	// Reads the entry's text for the source-language locale from the report statement.
	text = reportMasterForm.getReportPanel().getReportStatement().getTextBlockText(reportTextBlockTextPath, 
																				   locale);
			
	return text;
}

public FevString getTargetText()
{
	FevString text = null;
	FevLocale locale = null;
	
	locale = FevLocale.getLocaleForLanguage(getTargetLanguage());
	
	// Reads the entry's text for the target-language locale.
	text = reportMasterForm.getReportPanel().getReportStatement().getTextBlockText(reportTextBlockTextPath, 
					 															   locale);
	
	return text;

}
public void setTranslatedText(FevString text)
{
	FevLocale locale = null;
	
	locale = FevLocale.getLocaleForLanguage(getTargetLanguage());
	
	// Stores the text for this path in the target locale only.
	reportMasterForm.getReportPanel().getReportStatement().setTextBlockText(reportTextBlockTextPath, 
																		  	text, 
																		  	locale);
}

public void lockTranslatedText(boolean isLocked)
{
	FevLocale locale = null;
	
	locale = FevLocale.getLocaleForLanguage(getTargetLanguage());
	
	// Lock state is held per path and per locale, so this changes only this entry in the target
	// language.
	reportMasterForm.getReportPanel().getReportStatement().lockTranslatedTextBlockText(reportTextBlockTextPath, 
																					   locale, 
																					   isLocked);
}

public boolean isTranslatedTextLocked()
{
	FevLocale locale = null;
	
	locale = FevLocale.getLocaleForLanguage(getTargetLanguage());
	
	// Reports whether this entry is locked in the target locale.
	return reportMasterForm.getReportPanel().getReportStatement().isTranslatedTextLocked(reportTextBlockTextPath, 
																						 locale);
}

public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext, 
                                                     FevDIDataEntryState dataEntryStateObject,
													 FevStatefulText statefulText)
{
	String stateID = null;
	FevString text = null;
	FevFieldEditState editState = null;

	stateID = dataEntryStateObject.getID();
	
	// IDs are matched ignoring case; a "sourceText" event is ignored, leaving the source text as
	// it was.
	if (!stateID.equalsIgnoreCase("sourceText"))
	{
		if (stateID.equalsIgnoreCase("targetText"))
		{
			// The edit state is stored first, then the text goes through the inherited call that
			// also lays out the pane again.
			editState = statefulText.getEditState();
			setTargetFieldEditState(editState);
			text = statefulText.getText();
			setTranslatedTextAndRelayoutTranslationPane(text);
		}
		else
			Log.fatal("Unknown stateID: %s", stateID);
	}
	
	// Accepted changes are never rejected; the result is always NO_MESSAGE.
	return FevEditingMessages.NO_MESSAGE;
}

public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, 
														   String stateID)
{
	FevFieldEditState editState = null;
	FevString text = null;

	// Pairs the source text with the source field's edit state.
	if (stateID.equalsIgnoreCase("sourceText"))
	{
		text = getSourceText();
		editState = getSourceFieldEditState();
		return new FevStatefulText(text, editState);
	}
	else if (stateID.equalsIgnoreCase("targetText"))
	{
		// Pairs the target text with the target field's edit state.
		text = getTargetText();
		editState = getTargetFieldEditState();
		return new FevStatefulText(text, editState);
	}
	else
		Log.fatal("Unknown stateID: %s", stateID);
	
	// Reached only for an unknown ID once Log.fatal returns.
	return null;
}

} // End Class
