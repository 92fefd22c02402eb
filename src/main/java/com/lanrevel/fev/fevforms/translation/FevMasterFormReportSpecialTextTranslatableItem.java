/*
 * Exposes one special text entry of a report master form to the translation pane as a translatable
 * item. Its major category is a fixed report-panel constant, its minor category is supplied by the
 * caller, and its name comes from the special text path. Reading, writing and locking text all go
 * through the master form's report panel and report statement, acting on the report name in the
 * locale mapped from the pane's source or target language. The pane fetches text and edit state
 * per field through getStatefulTextFromLayoutableObject and sends edits back through
 * handleStateEventTextChange, which accepts changes only for the "targetText" field.
 */
package com.lanrevel.fev.fevforms.translation;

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
import com.lanrevel.fevparser.statement.report.FevReportSpecialTextPath;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.pagegraphics.FevPageGraphicsFormat;
import com.lanrevel.pagegraphics.FevPageTextGraphicFormat;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevMasterFormReportSpecialTextTranslatableItem extends FevDescriptionTranslatableItem
{
// ================================================================================ Instance Fields
private FevMasterForm reportMasterForm;
/**
 * Supplies the item's name, which also keys the page graphics lookup and appears in the
 * description.
 */
private FevReportSpecialTextPath reportSpecialTextPath;
/**
 * Returned unchanged by getMinorCategory and embedded in the description.
 */
private FevString minorCategory;

// =============================================================================== Constructors ==
public FevMasterFormReportSpecialTextTranslatableItem(FevMasterForm reportMasterForm,
                                                      FevString minorCategory,
													  FevReportSpecialTextPath reportSpecialTextPath,
									  	    		  FevTranslationPane translationPane)
{
	// The pane goes to the base class; the source and target languages and field edit states used
	// below come from inherited methods.
	super(translationPane);
	
	this.reportMasterForm = reportMasterForm;
	this.reportSpecialTextPath = reportSpecialTextPath;
	this.minorCategory = minorCategory;
}

//==================================================================== TranslatableItem Methods ==


public FevString getMajorCategory()
{
	// Every item of this class reports the same constant, so all report special texts share one
	// major category.
	return FevReportPanel.MAJOR_TRANSLATION_CATEGORY_REPORT_SPECIAL;
}

public FevString getMinorCategory()
{
	return minorCategory;
}

public FevString getName()
{
	return  reportSpecialTextPath.getName();
}

public FevString getDescription()
{
	// Builds the label from the minor category and the name; with minor category "Header" and name
	// "Title" the result is "Master form graphic text: Header Title".
	return new FevString(String.format("Master form graphic text: %s %s", 
									   getMinorCategory(), getName()));
}

private FevPageTextGraphicFormat getPageTextGraphicFormat()
{
	FevPageGraphicsFormat pageGraphicsFormat = null;

	// Resolves the format by this item's name among the page graphics taken from the master form's
	// instance properties.
	pageGraphicsFormat = 
			reportMasterForm.
					getPageGraphicsFromInstanceProperties().
						getPageGraphicFormatByName(getName());

	// A missing format is logged as fatal.
	if (pageGraphicsFormat == null)
		Log.fatal("The page graphics format with name %s is null.", getName());

	// The entry must be a text graphic format; any other format type is logged as fatal with its
	// class name.
	if (!(pageGraphicsFormat instanceof FevPageTextGraphicFormat))
		Log.fatal("Expecting FevPageTextGraphicFormat. Found: %s", 
				  pageGraphicsFormat.getClassName());

	return (FevPageTextGraphicFormat) pageGraphicsFormat;
}

public FevEditSpec getSourceEditSpec()
{
	// Source and target use identical specs: a false flag and a size of 40.
	return new FevDescriptionEditSpec(false,
									  40);
}

public FevEditSpec getTargetEditSpec()
{
	return new FevDescriptionEditSpec(false,
			  				 		  40);
}

public FevString getSourceText()
{
	FevString reportName = null;
	FevLocale locale = null;
	
	// The source language is mapped to a locale, and the report statement returns the report name
	// stored for that locale.
	locale = FevLocale.getLocaleForLanguage(getSourceLanguage());
	reportName = reportMasterForm.getReportPanel().getReportStatement().getReportName(locale);
	
	return reportName;
}
	
public FevString getTargetText()
{
	FevString reportName = null;
	FevLocale locale = null;
	
	// Same lookup as getSourceText, but keyed on the target language's locale.
	locale = FevLocale.getLocaleForLanguage(getTargetLanguage());
	reportName = reportMasterForm.getReportPanel().getReportStatement().getReportName(locale);
	
	return reportName;
}
	
public void setTranslatedText(FevString text)
{
	FevLocale locale = null;
	
	locale = FevLocale.getLocaleForLanguage(getTargetLanguage());
	
	// Writes the text as the report name for the target locale only; text for other locales is
	// left as it was.
	reportMasterForm.getReportPanel().getReportStatement().setReportName(text, locale);
}	

public void lockTranslatedText(boolean isLocked)
{
	FevLocale locale = null;
	
	locale = FevLocale.getLocaleForLanguage(getTargetLanguage());
	
	// Lock state is kept per locale on the report statement, so locking here affects only the
	// target language.
	reportMasterForm.getReportPanel().getReportStatement().lockReportName(locale,
																		  isLocked);
}

public boolean isTranslatedTextLocked()
{
	FevLocale locale = null;
	
	locale = FevLocale.getLocaleForLanguage(getTargetLanguage());
	
	return reportMasterForm.getReportPanel().getReportStatement().isReportNameLocked(locale);
}

public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext,
                                                     FevDIDataEntryState dataEntryStateObject,
                                                     FevStatefulText statefulText)
{
	FevFieldEditState editState = null;
	FevString text = null;
	// State IDs are compared ignoring case, so "SourceText" and "sourceText" match alike.
	String stateID = dataEntryStateObject.getID();

	// The source field is read-only here: a "sourceText" change falls through with nothing stored.
	if (!stateID.equalsIgnoreCase("sourceText"))
	{
		if (stateID.equalsIgnoreCase("targetText"))
		{
			// The target field's edit state is recorded before the text is written and the pane is
			// laid out again by an inherited method.
			editState = statefulText.getEditState();
			setTargetFieldEditState(editState);
			text = statefulText.getText();
			setTranslatedTextAndRelayoutTranslationPane(text);
		}
		else
			Log.fatal("Unknown stateID: %s", stateID);
	}
	
	// No validation is done, so every accepted change returns NO_MESSAGE.
	return FevEditingMessages.NO_MESSAGE;
}

public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext,
														   String stateID)
{
	FevFieldEditState editState = null;
	FevString graphicText = null;

	// Pairs the current source text with the source field's edit state for display.
	if (stateID.equalsIgnoreCase("sourceText"))
	{
		graphicText = getSourceText();
		editState = getSourceFieldEditState();
		return new FevStatefulText(graphicText, editState);
	}
	else if (stateID.equalsIgnoreCase("targetText"))
	{
		// Pairs the current target text with the target field's edit state.
		graphicText = getTargetText();
		editState = getTargetFieldEditState();
		return new FevStatefulText(graphicText, editState);
	}
	else
		Log.fatal("Unknown stateID: %s", stateID);
	
	// Reached only for an unrecognised ID after Log.fatal returns.
	return null;
}


} // End Class
