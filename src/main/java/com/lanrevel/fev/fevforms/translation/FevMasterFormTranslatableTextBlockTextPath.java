/*
 * Addresses one text term inside the text-block expression that defines a definition field,
 * identified by field path and the term's position in that expression. Each locale method resolves
 * the field, checks that it is a definition field whose expression is a text-block expression, and
 * then hands off to that expression. Reads and writes pass this path object itself, while locking
 * and the lock query pass only the index. When a check fails, the method logs the field's label
 * and classes, and value-returning methods then fall through to null or false.
 */
package com.lanrevel.fev.fevforms.translation;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockTerm;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevMasterFormTranslatableTextBlockTextPath
	extends FevMasterFormTranslatableTextPath
{
	private static final byte CURRENT_VERSION = 0;
	
	private FevFieldPath fieldPath;
	/**
	 * Position of the term inside the text-block expression. It is passed as is to
	 * getTextBlockTerm and to the lock methods.
	 */
	private int indexOfTextInTextBlockExpression;
	
	public FevMasterFormTranslatableTextBlockTextPath(FevFieldPath fieldPath, int indexOfTextInTextBlockExpression) {
		super(PATH_TYPE_TEXT_BLOCK_TEXT);
		setVersion(CURRENT_VERSION);
		this.fieldPath = fieldPath;
		this.indexOfTextInTextBlockExpression = indexOfTextInTextBlockExpression;
	}
	
	/**
	 * Returns the field's label with no locale. The helpers below put it into their log messages
	 * so the failing field can be identified.
	 */
	public FevString getFieldLabel(FevMasterForm masterForm) {
		FevField field = masterForm.getField(fieldPath);
		return field.getLabel();
	}
	
	public int getIndexOfTextInTextBlockExpression() {
		return this.indexOfTextInTextBlockExpression;
	}
	
	/**
	 * The two casts depend on the checks that come before them: isDefinitionField guards the cast
	 * to FevDefinitionField, and isTextBlockExpression guards the cast to FevTextBlockExpression.
	 */
	private FevTextBlockExpression getTextBlockExpression(FevMasterForm masterForm) {
		FevField field = masterForm.getField(fieldPath);
		if (!field.isDefinitionField()) {
			Log.fatal("Expecting definition field. Found: %s Label: %s",
				field.getClassName(), getFieldLabel(masterForm));
		}
		FevDefinitionField definitionField = (FevDefinitionField) field;
		FevExpression definitionExpression =
				definitionField.getDefinitionExpression();
		if (!definitionExpression.isTextBlockExpression()) {
			Log.fatal("Expecting textblock definition field. Found: %s Label: %s",
				definitionExpression.getClassName(), getFieldLabel(masterForm));
		}
		
		return (FevTextBlockExpression) definitionExpression;
	}
	
	/**
	 * Adds one check to getTextBlockExpression: the term at the stored index must be a text term,
	 * not some other kind of term.
	 */
	private FevTextBlockTerm getTextBlockTerm(FevMasterForm masterForm)
	{
		FevTextBlockExpression textBlockExpression =
				getTextBlockExpression(masterForm);
		FevTextBlockTerm textBlockTerm =
				textBlockExpression.getTextBlockTerm(this.indexOfTextInTextBlockExpression);
		if (!textBlockTerm.isText()) {
			Log.fatal("Expecting text block term. Label: %s",
						getFieldLabel(masterForm));
		}
		return textBlockTerm;
	}

	/**
	 * Passes this path object, not just the index, so the expression gets the index through
	 * getIndexOfTextInTextBlockExpression along with the rest of the path.
	 */
	public void setTranslatedText(FevMasterForm masterForm, FevLocale locale, FevString translatedText)
	{
		FevField field = masterForm.getField(fieldPath);
		if (field.isDefinitionField())
		{
			FevDefinitionField definitionField = (FevDefinitionField) field;
			FevExpression definitionExpression =
					definitionField.getDefinitionExpression();
			if (definitionExpression.isTextBlockExpression()) {
				FevTextBlockExpression textBlockExpression =
								(FevTextBlockExpression) definitionExpression;
				textBlockExpression.setTextBlockText(this, translatedText, locale);
			} else {
				// Reached when the field is a definition field but its expression is of another
				// kind. The log names the label, the field class and the expression class.
				Log.fatal("Cannot handle expression other than textblock expression.%s(%s) %s",
							field.getLabel(), field.getClassName(),
							definitionExpression.getClassName());
			}
		} else {
			// Reached for any field that is not a definition field.
			Log.fatal("Cannot handle fields other than definition. %s(%s)",
			field.getLabel(), field.getClassName());
		}
	}

	/**
	 * Follows the same checks as setTranslatedText. The text comes from the expression, which is
	 * given this path and the locale.
	 */
	public FevString getText(FevMasterForm masterForm, FevLocale locale) {
		FevField field = masterForm.getField(fieldPath);
		if (field.isDefinitionField())
		{
			FevDefinitionField definitionField = (FevDefinitionField) field;
			FevExpression definitionExpression =
					definitionField.getDefinitionExpression();
			if (definitionExpression.isTextBlockExpression()) {
				FevTextBlockExpression textBlockExpression =
								(FevTextBlockExpression) definitionExpression;
				return textBlockExpression.getTextBlockText(this, locale);
			} else {
				Log.fatal("Cannot handle expression other than textblock expression.%s(%s) %s",
							field.getLabel(), field.getClassName(),
							definitionExpression.getClassName());
			}
		} else {
			Log.fatal("Cannot handle fields other than definition. %s(%s)",
			field.getLabel(), field.getClassName());
		}
		// Reached only after one of the fatal logs above, if logging returns.
		return null;
	}

	/**
	 * Unlike the read and write methods, locking passes only the index to the expression.
	 */
	public void lockTranslatedText(FevMasterForm masterForm, FevLocale locale, boolean locked)
	{
		FevField field = masterForm.getField(fieldPath);
		if (field.isDefinitionField())
		{
			FevDefinitionField definitionField = (FevDefinitionField) field;
			FevExpression definitionExpression =
					definitionField.getDefinitionExpression();
			if (definitionExpression.isTextBlockExpression()) {
				FevTextBlockExpression textBlockExpression =
								(FevTextBlockExpression) definitionExpression;
				textBlockExpression.lockTranslatedTextBlockText(
						this.indexOfTextInTextBlockExpression, locale, locked);
			} else {
				Log.fatal("Cannot handle expression other than textblock expression.%s(%s) %s",
							field.getLabel(), field.getClassName(),
							definitionExpression.getClassName());
			}
		} else {
			Log.fatal("Cannot handle fields other than definition. %s(%s)",
			field.getLabel(), field.getClassName());
		}
	}


	/**
	 * Asks the expression for the lock state of the term at the stored index. It falls back to
	 * false when either check fails.
	 */
	public boolean isTranslatedTextLocked(FevMasterForm masterForm, FevLocale locale)
	{
		FevField field = masterForm.getField(fieldPath);
		if (field.isDefinitionField())
		{
			FevDefinitionField definitionField = (FevDefinitionField) field;
			FevExpression definitionExpression =
					definitionField.getDefinitionExpression();
			if (definitionExpression.isTextBlockExpression()) {
				FevTextBlockExpression textBlockExpression =
								(FevTextBlockExpression) definitionExpression;
				return textBlockExpression.isTextBlockTextLocked(
						this.indexOfTextInTextBlockExpression, locale);
			} else {
				Log.fatal("Cannot handle expression other than textblock expression.%s(%s) %s",
							field.getLabel(), field.getClassName(),
							definitionExpression.getClassName());
			}
		} else {
			Log.fatal("Cannot handle fields other than definition. %s(%s)",
			field.getLabel(), field.getClassName());
		}
		return false;
	}
}
