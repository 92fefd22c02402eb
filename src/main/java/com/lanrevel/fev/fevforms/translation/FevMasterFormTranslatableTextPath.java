/*
 * Base type for addresses of translatable text in a master form. Each subclass stores where its
 * text lives and implements four operations that take the form and a locale: read the text, write
 * a translation, lock it and ask whether it is locked. A path holds no text of its own, so the
 * form it works on is supplied on every call. Each subclass constructor passes a type code and
 * then sets its version.
 */
package com.lanrevel.fev.fevforms.translation;

import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;

public abstract class FevMasterFormTranslatableTextPath
	extends FevObject
{
	/**
	 * Kind codes for paths. Each subclass passes one of them to the constructor, where it is
	 * stored in type.
	 */
	protected static final int PATH_TYPE_LABEL 				= 0;
	protected static final int PATH_TYPE_GRAPHICS_TEXT 		= 1;
	protected static final int PATH_TYPE_CHOICE				= 2;
	protected static final int PATH_TYPE_TEXT_BLOCK_TEXT	= 3;
	protected static final int PATH_TYPE_SPECIAL_FIELD		= 4;
	
	/**
	 * Set by each subclass constructor from its own CURRENT_VERSION, which is 0 in every subclass
	 * shown.
	 */
	private byte version; // Version 0 at this time.
	private int type;
	
	public FevMasterFormTranslatableTextPath(int type) {
		this.type = type;
	}

	public byte getVersion() {
		return version;
	}

	public void setVersion(byte version) {
		this.version = version;
	}

	/**
	 * Returns the text at this path for the given locale.
	 */
	public abstract FevString getText(FevMasterForm masterForm, FevLocale locale);
	/**
	 * Stores a translation for one locale at this path.
	 */
	public abstract void setTranslatedText(FevMasterForm masterForm, FevLocale locale, FevString translatedText);
	/**
	 * Sets or clears the lock on the text at this path for one locale.
	 */
	public abstract void lockTranslatedText(FevMasterForm masterForm, FevLocale locale, boolean locked);
	/**
	 * Reports whether the text at this path is locked for one locale.
	 */
	public abstract boolean isTranslatedTextLocked(FevMasterForm masterForm, FevLocale locale);
}
