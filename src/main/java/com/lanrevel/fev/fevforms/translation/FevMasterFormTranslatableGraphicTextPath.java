/*
 * Addresses a named text graphic among a master form's page graphics and reads, writes and locks
 * its per-locale text. The graphic is looked up by name in the page graphics taken from the form's
 * instance properties, and it must be a FevPageTextGraphicFormat. The locale methods act on that
 * graphic when topLevelGraphics is set. The field path is used only by the one-argument getText,
 * which returns a field label.
 */
package com.lanrevel.fev.fevforms.translation;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.pagegraphics.FevPageGraphicsFormat;
import com.lanrevel.pagegraphics.FevPageTextGraphicFormat;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevMasterFormTranslatableGraphicTextPath
	extends FevMasterFormTranslatableTextPath
{
	private static final byte CURRENT_VERSION = 0;
	
	/**
	 * Chooses whether the locale methods look up graphicName among the form-wide page graphics.
	 */
	private boolean topLevelGraphics;
	private FevFieldPath fieldPath;
	/**
	 * Name used as the lookup key in getPageGraphicFormatByName.
	 */
	private FevString graphicName;
	
	public FevMasterFormTranslatableGraphicTextPath(FevFieldPath fieldPath,
													boolean topLevelGraphics,
													FevString graphicName
												)
	{
		super(PATH_TYPE_LABEL);
		setVersion(CURRENT_VERSION);
		this.fieldPath = fieldPath;
		this.topLevelGraphics = topLevelGraphics;
		this.graphicName = graphicName;
	}
	
	public FevString getGraphicName() {
		return graphicName;
	}
	
	/**
	 * Runs two checks before the cast: that the lookup by name returned something, and that the
	 * result is a text graphic. Each failure is logged with the name or the class that was found.
	 */
	private FevPageTextGraphicFormat getPageTextGraphicFormat(FevMasterForm masterForm) {
			FevPageGraphicsFormat pageGraphicsFormat =
					masterForm.getPageGraphicsFromInstanceProperties().
							getPageGraphicFormatByName(graphicName);
			if (pageGraphicsFormat == null) {
				Log.fatal("The page graphics format with name %s is null.", graphicName);
			}
			if (!(pageGraphicsFormat instanceof FevPageTextGraphicFormat)) {
				Log.fatal("Expecting FevPageTextGraphicFormat. Found: %s",
					pageGraphicsFormat.getClassName());
			}
			return (FevPageTextGraphicFormat) pageGraphicsFormat;
	}	

	/**
	 * This overload ignores graphicName and locale. It returns the label of the field at
	 * fieldPath.
	 */
	public FevString getText(FevMasterForm masterForm) {
	FevField field = masterForm.getField(fieldPath);
		return field.getLabel();
	}

	/**
	 * The text is set directly on the graphic format returned by the lookup. Nothing is stored
	 * back into the form afterwards.
	 */
	public void setTranslatedText(FevMasterForm masterForm, FevLocale locale, FevString translatedText)
	{
		if (topLevelGraphics) {
			FevPageTextGraphicFormat textGraphicFormat = getPageTextGraphicFormat(masterForm);
			textGraphicFormat.setText(locale, translatedText);
		} else {
			Log.fatal("Not implemented yet");
		}
	}

	public FevString getText(FevMasterForm masterForm, FevLocale locale) {
		if (topLevelGraphics) {
			FevPageTextGraphicFormat textGraphicFormat = getPageTextGraphicFormat(masterForm);
			return textGraphicFormat.getText(locale);
		} else {
			Log.fatal("Not implemented yet.");
			return null;
		}
	}

	/**
	 * Locking goes to the same graphic found by name. The early return keeps the top-level case
	 * away from the fatal log below it.
	 */
	public void lockTranslatedText(FevMasterForm masterForm, FevLocale locale, boolean locked)
	{
		if (topLevelGraphics) {
			FevPageTextGraphicFormat textGraphicFormat = getPageTextGraphicFormat(masterForm);
			textGraphicFormat.lockTranslatedText(locale, locked);
			return;
		}
		Log.fatal("Not implemented yet.");
	}


	/**
	 * Reports the lock state held by the graphic format for this locale.
	 */
	public boolean isTranslatedTextLocked(FevMasterForm masterForm, FevLocale locale)
	{
		if (topLevelGraphics) {
			FevPageTextGraphicFormat textGraphicFormat = getPageTextGraphicFormat(masterForm);
			return textGraphicFormat.isLocked(locale);
		}
		
		Log.fatal("Not implemented yet.");
		return false;
	}
}
