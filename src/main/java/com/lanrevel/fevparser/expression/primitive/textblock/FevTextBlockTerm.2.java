package com.lanrevel.fevparser.expression.primitive.textblock;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.editor.stateful.FevLocaleMappedText;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevDimensionFloat;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevMutableFont;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.selection.FevDataEntryFormSetSelectionPage;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpressionTerm;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.primitive.FevCalendarExpression;
import com.lanrevel.fevparser.expression.primitive.FevCurrentDateExpression;
import com.lanrevel.fevparser.expression.primitive.FevCurrentTimeExpression;
import com.lanrevel.fevparser.expression.primitive.FevPageNumberExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevDateTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevNoteTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTimeTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevUnitValueTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.statement.report.FevReportStatement;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.block.FevTextBlockColumnFormat;
import com.lanrevel.text.block.FevTextBlockElement;
import com.lanrevel.text.block.FevTextBlockElementFormat;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

/**
 * A term of a text block expression: a field, localized static text, a special expression or a report column.
 */
public class FevTextBlockTerm extends FevExpressionTerm {
	// 100: field term, 101: localized static text, 102: special expression, 103: report column.
	private int textBlockTermType = 100;
	private FevStatefulText statefulText = FevStatefulText.EMPTY_STATEFUL_TEXT;
	private FevLocaleMappedText localeMappedText = new FevLocaleMappedText();
	/**
	 * The field expression is created with this term as its parent.
	 */
	private FevFieldExpression fieldExpression = new FevFieldExpression(this);
	private boolean deleted = false;
	private FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec;
	private int inkColorIndex = 0;

	//// fields used for special toggle expression term:
	private int specialExpressionType;
	private FevPageNumberExpression pageNumberExpression;
	private FevCurrentDateExpression reportRunDateExpression;
	private FevCurrentTimeExpression reportRunTimeExpression;
	private FevCalendarExpression reportCurrentPeriodExpression;
	private FevDateTextBlockTermReportFormatSpec runDateTextBlockTermReportFormatSpec;
	private FevTimeTextBlockTermReportFormatSpec runTimeTextBlockTermReportFormatSpec;

	//// fields used for column toggle expression term:
	private int columnIndex = -10000;
	private FevUnitValueTextBlockTermReportFormatSpec columnUnitValueTextBlockTermReportFormatSpec;


	private FevTextBlockColumnFormat textBlockColumnFormat = new FevTextBlockColumnFormat();
	private int justification = 0;
	private int sortPriority = 0;
	private FevMutableFont font;
	private FevActionInfo actionInfo;

	/**
	 * Gets the text block expression that contains this term.
	 */
	public FevTextBlockExpression getParentTextBlockExpression() {
		FevParseElement parseElement = getParentParseElement();
		if (!(parseElement instanceof FevTextBlockExpression)) {
			// A parent that is not a text block expression is logged and yields null.
			Log.fatal("Expecting FevTextBlockExpression. Found: %s", parseElement.getClassName());
			return null;
		}
		FevTextBlockExpression textBlockExpression = (FevTextBlockExpression) parseElement;
		return textBlockExpression;
	}

	/**
	 * Indicates whether this text block term is in a report page header or footer.
	 */
	private boolean isInPageHeader() {
		FevTextBlockExpression textBlockExpression = getParentTextBlockExpression();
		return textBlockExpression.isInPageHeaderOrFooter();
	}

	/**
	 * Indicates whether or not this term is marked as deleted.
	 */
	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isReportColumnTerm() {
		return textBlockTermType == 103;
	}

	/**
	 * Gets the report statement that this text block is contained in.
	 */
	@Override
	public FevReportStatement getContainingReportStatement() {
		return getParentTextBlockExpression().getContainingReportStatement();
	}

	public void setTranslatedText(FevLocale locale, FevString text) {
		// English text is also kept as the stateful default text, which is the fallback for
		// locales without a translation.
		if (locale.getLanguage().equals("en")) {
			statefulText = new FevStatefulText(text, 0);
		}
		// The result of addLocaleText is assigned back to the field, so the map held by this term
		// is always the returned one.
		localeMappedText = localeMappedText.addLocaleText(locale, text);
	}

	/**
	* Locks or unlocks the translated text for a specific locale.
	* @param locale
	* @param locked if true, locks the translated text for this locale. If false, unlocks it.
	*/
	public void lockTranslatedText(FevLocale locale, boolean locked) {
		// The first value reports whether the lock state changed; the held map is replaced only in
		// that case.
		FevPair<Boolean,FevLocaleMappedText> pair = localeMappedText.lockText(locale, locked);
		if (pair.getFirst().booleanValue()) {
			localeMappedText = pair.getSecond();
		}
	}

	public boolean isLocked(FevLocale locale) {
		return localeMappedText.isLocked(locale);
	}

	public boolean hasTextFor(FevLocale locale) {
		return localeMappedText.hasData(locale);
	}

	/**
	 * Gets the translated text.
	 * @param locale
	 * @return the translated text for a supported locale or the default text if no translation is available
	 */
	public FevString getTranslatedText(FevLocale locale) {
		// A null locale yields the default text.
		if (locale == null) {
			return statefulText.getText();
		}
		// English goes through getText() rather than the locale map.
		if (locale.getLanguage().equals("en")) {
			return getText();
		}
		//// find the localized string for the current locale or return the default text (English).
		FevString translatedText = localeMappedText.getText(locale);
		// With no translation for this locale, the default text is used.
		if (translatedText == null) {
			return statefulText.getText();
		} else {
			return translatedText;
		}
	}

	public void setFieldExpression(FevFieldExpression fieldExpression) {
		this.fieldExpression = fieldExpression;
	}

	public void setTextBlockTermReportFormatSpec(FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec) {
		this.textBlockTermReportFormatSpec = textBlockTermReportFormatSpec;
	}

	/**
	 * Indicates whether this text block term is in a report page header or footer.
	 */
	public boolean isContainedInReportPageBlock() {
		return getParentTextBlockExpression().isContainedInReportPageHeaderClause() || getParentTextBlockExpression().isContainedInReportPageFooterClause();
	}

	/**
	 * Indicates whether this text block term is contained in a report level block clause.
	 */
	public boolean isInReportBlock() {
		return isContainedInReportLevelBlockClause();
	}

	/**
	 * Indicates whether this term may carry action info in the given parse context.
	 */
	public boolean isEligibleForActionInfo(FevParseContext parseContext) {
		if (parseContext.isListHeaderFooterBeingParsed() || parseContext.isListItemBeingParsed()) {
			return false;
		} else {
			// Reached only when neither a list header, footer nor item is being parsed, so the
			// result is that of isInReportBlock().
			return (isInReportBlock() || parseContext.isListHeaderFooterBeingParsed() || parseContext.isListItemBeingParsed());
		}
	}

	/**
	 * Builds the text block model that shows this term at design time.
	 *
	 * @param dbState
	 * @return
	 */
	public FevTextBlock getTextBlockModelElement(FevDBState dbState) {
		FevTextBlock textBlockModel;
		switch (textBlockTermType) {
			case 100: {
				if (fieldExpression.isPointingToAField()) {
					if (textBlockTermReportFormatSpec instanceof FevNoteTextBlockTermReportFormatSpec) {
						// This replaces the stored format spec with a copy carrying the current
						// display font. The element format at the end of this method is built from
						// that updated spec.
						textBlockTermReportFormatSpec = ((FevNoteTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec).getCopyWithUpdatedDisplayFont(font);
					}

					textBlockModel = fieldExpression.getTextBlockModel(dbState, textBlockTermReportFormatSpec);

				} else {
					textBlockModel = new FevTextBlock(getUninitializedFieldText(), font);
				}
				break;
			}
			case 101: {
				FevString translatedText = statefulText.getText();
				textBlockModel = new FevTextBlock(translatedText, font);
				break;
			}
			case 102: {
				// Type 0 means no special expression has been chosen yet.
				if (specialExpressionType == 0) {   // unset
					textBlockModel = new FevTextBlock(getUninitializedFieldText(), font);
				} else if (specialExpressionType == 1) {
					textBlockModel = pageNumberExpression.getTextBlockModel(dbState, getPageNumberUnitValueTextBlockTermReportFormatSpec(dbState));
				} else if (specialExpressionType == 2) {
					textBlockModel = reportRunDateExpression.getTextBlockModel(dbState, runDateTextBlockTermReportFormatSpec);
				} else if (specialExpressionType == 3) {
					textBlockModel = reportRunTimeExpression.getTextBlockModel(dbState, runTimeTextBlockTermReportFormatSpec);
				} else if (specialExpressionType == 4) {
					// The current period expression is built with no format spec.
					textBlockModel = reportCurrentPeriodExpression.getTextBlockModel(dbState, null);
				} else if (specialExpressionType == 5) {
					// Handle report name here for display in designer.
					textBlockModel = new FevTextBlock(this.getContainingReportStatement().getReportNameForEnglish(), font);
				} else if (specialExpressionType == 6) {
					// placeholder for the stapled file name
					textBlockModel = new FevTextBlock(new FevString("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx"), font);
				} else if (specialExpressionType == 8) {
					// placeholder for the period name
					textBlockModel = new FevTextBlock(new FevString("AAAAA"), font);
				} else if (specialExpressionType == 9) {
					// The designer shows a mask of repeated number mask characters in place of the
					// index, three characters wide. The first and last index both use this width.
					FevChar numberMastChar = FevLayoutScriptManager.getMessageText("EditSpecMessages", "number mask char").charAt(0);
					FevString mask = FevString.getCharRepetition(numberMastChar, 3);
					textBlockModel = new FevTextBlock(mask, font);
				} else if (specialExpressionType == 10) {
					FevChar numberMastChar = FevLayoutScriptManager.getMessageText("EditSpecMessages", "number mask char").charAt(0);
					FevString mask = FevString.getCharRepetition(numberMastChar, 3);
					textBlockModel = new FevTextBlock(mask, font);
				} else if (specialExpressionType == 11) {
					// The item count placeholder is four characters wide.
					FevChar numberMastChar = FevLayoutScriptManager.getMessageText("EditSpecMessages", "number mask char").charAt(0);
					FevString mask = FevString.getCharRepetition(numberMastChar, 4);
					textBlockModel = new FevTextBlock(mask, font);
				} else {
					Log.fatal("Unknown special expression type: %d", specialExpressionType);
					return null;
				}
				break;
			}
			case 103: {
				if (isContainedInReportPageBlock()) {
					// In a page header or footer a column term shows a blank of the column's size,
					// flagged as a column in a pagination block.
					textBlockModel = columnUnitValueTextBlockTermReportFormatSpec.getBlankTextBlockModel(font);
					textBlockModel = textBlockModel.getCopyWithUpdatedColumnInPaginationBlockFlag(true);

					//// Make the height of this the height of the containing band.
					int height = getParentTextBlockExpression().getPixelSize().getHeight();
					FevDimension textBlockModelSizeInPixels = textBlockModel.getSizeInPixels();
					textBlockModelSizeInPixels = new FevDimension(textBlockModelSizeInPixels.getWidth(), height);
					textBlockModel = textBlockModel.getCopyWithUpdatedSizeInPixels(textBlockModelSizeInPixels);
				} else {

					textBlockModel = columnUnitValueTextBlockTermReportFormatSpec.getTextBlockModel();
					// In a report level header a column term shows its field, or a blank the size
					// of the column when no field is set.
					if (isContainedInReportLevelHeaderBlockClause() && isColumn()) {
						if (fieldExpression.isPointingToAField()) {

							textBlockModel = fieldExpression.getTextBlockModel(dbState, textBlockTermReportFormatSpec);

						} else {
							// a blank of the column's size
							FevDimension textBlockModelSize = textBlockModel.getSizeInPixels();
							textBlockModel = new FevTextBlock(new FevString(FevChar.SPACE), textBlockModelSize);
						}
					}

				}
				break;
			}
			default: {
				Log.fatal("Unknown multiLineStatefulText block term type: %d", textBlockTermType);
				return null;
			}
		}
		textBlockModel.setOwnerTextBlockTerm(this);
		textBlockModel.setInkColorIndex(inkColorIndex);
		// Variable-height models keep their width when the format is applied; other models take
		// the full format.
		if (textBlockModel.isVariableHeight()) {
			textBlockModel.setTextBlockElementFormatWithoutChangingWidth(new FevTextBlockElementFormat(font, justification, sortPriority, textBlockTermReportFormatSpec));
		} else {
			textBlockModel.setTextBlockElementFormat(new FevTextBlockElementFormat(font, justification, sortPriority, textBlockTermReportFormatSpec));
		}
		return textBlockModel;
	}
	
	/**
	 * Returns 0 when there is no format spec or it is not a unit value spec.
	 */
	private int getUnitPositionSpecification() {
		int unitPositionSpec = 0; // default if really nothing available.
		if (textBlockTermReportFormatSpec != null) {
			if (textBlockTermReportFormatSpec instanceof FevUnitValueTextBlockTermReportFormatSpec) {
				FevUnitValueTextBlockTermReportFormatSpec formatSpec = (FevUnitValueTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec;
				unitPositionSpec = formatSpec.getUnitPositionSpecification();
			}
		}
		return unitPositionSpec;		
	}
	
	/**
	 * Returns 0 when there is no format spec or it is not a unit value spec.
	 */
	private int getUnitSize() {
		int unitSize = 0; // default if really nothing available.
		if (textBlockTermReportFormatSpec != null) { 
			if (textBlockTermReportFormatSpec instanceof FevUnitValueTextBlockTermReportFormatSpec) {
				FevUnitValueTextBlockTermReportFormatSpec formatSpec = (FevUnitValueTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec;
				unitSize = formatSpec.getUnitMaxLength();
			}
		}
		return unitSize;		
	}

	/**
	 * Builds the text block element for this term in the given execution context.
	 *
	 * @param executionContext
	 * @return
	 */
	public FevTextBlockElement getTextBlockElement(FevExecutionContext executionContext) {
		FevDBState dbState = executionContext.getDBState();
		FevTextBlockElement textBlockElement = null;
		FevLocale currentLocale = executionContext.getCurrentLocale();
		// A missing locale is only logged, and execution continues.
		if (currentLocale == null) {
			Log.fatal("Current locale not set in execution context.");
		}
		switch (textBlockTermType) {
			case 100: {
				textBlockElement = handleField(executionContext);
				if (textBlockElement instanceof FevTextBlock) {
					FevTextBlock textBlock = (FevTextBlock) textBlockElement;
					if (textBlock.isVariableHeight()) {
						// The element format gets a FevFont built from the term's mutable font
						// rather than the mutable font itself.
						textBlock.setTextBlockElementFormatWithoutChangingWidth(new FevTextBlockElementFormat(new FevFont(font), justification, sortPriority, textBlockTermReportFormatSpec));
					} else {
						textBlock.setTextBlockElementFormat(new FevTextBlockElementFormat(new FevFont(font), justification, sortPriority, textBlockTermReportFormatSpec));
					}
				}
				break;
			}
			case 101: {
				FevString text = getTranslatedText(currentLocale);

				// scale the font down when the translation is wider than the English text.
				FevFont textBlockElementFont = font;
				// English output is never scaled; only other languages are compared against the US
				// English text.
				if (!currentLocale.getLanguage().equals(FevLocale.getUSEnglish().getLanguage())) {
					FevString englishText = getTranslatedText(FevLocale.getUSEnglish());
					// Identical text needs no scaling, and it is not measured.
					if (!englishText.equals(text)) {
						FevDimensionFloat englishSize = font.getFloatBoundingDimensionOfSingleLineString(englishText);
						FevDimensionFloat textSize = font.getFloatBoundingDimensionOfSingleLineString(text);
						// Width ratio of the translation to the English text, both measured in the
						// term's font. Example: English 200 px, translation 250 px gives 1.25, so
						// the scale factor is 0.8. A ratio of 1 or less leaves the font unchanged,
						// so a translation is only ever shrunk, never enlarged.
						float ratio = textSize.getWidth() / englishSize.getWidth();
						if (ratio > 1) {
							float scaleFactor = 1 / ratio;
							textBlockElementFont = textBlockElementFont.getCopyWithChangedScaleFactor(scaleFactor);
						}
					}
				}
				textBlockElement = new FevTextBlock(text, textBlockElementFont);
				textBlockElement.setInkColorIndex(inkColorIndex);
				// Static text is formatted without changing the size computed from the scaled
				// font.
				if (((FevTextBlock) textBlockElement).isTextContainer()) {
					((FevTextBlock) textBlockElement).setTextBlockElementFormatWithoutChangingSize(new FevTextBlockElementFormat(textBlockElementFont, justification, 0, textBlockTermReportFormatSpec));
				} else {
					Log.fatal("Can we ever get here?");
				}
				break;
			}
			case 102: {
				if (specialExpressionType == 0) {   // unset
					textBlockElement = new FevTextBlock(new FevString("unset"), font);
				} else if (specialExpressionType == 1) {
					textBlockElement = pageNumberExpression.evaluateToTextBlock(executionContext, getPageNumberUnitValueTextBlockTermReportFormatSpec(dbState));				
				} else if (specialExpressionType == 2) {
					textBlockElement = reportRunDateExpression.evaluateToTextBlock(executionContext, runDateTextBlockTermReportFormatSpec);
				} else if (specialExpressionType == 3) {
					textBlockElement = reportRunTimeExpression.evaluateToTextBlock(executionContext, runTimeTextBlockTermReportFormatSpec);
				} else if (specialExpressionType == 4) {
					// The current period expression is evaluated with no format spec.
					textBlockElement = reportCurrentPeriodExpression.evaluateToTextBlock(executionContext, null);
				} else if (specialExpressionType == 5) {
					textBlockElement = new FevTextBlock(getContainingReportStatement().getReportName(executionContext.getCurrentLocale()), font);
				} else if (specialExpressionType == 6) {
					textBlockElement = new FevTextBlock(new FevString(getContainingStapledFileField().getStapledFileName()), font);
				} else if (specialExpressionType == 8) {
					// Types 8 to 11 read from the data entry form set selection page that contains
					// the parent text block expression.
					FevDataEntryFormSetSelectionPage dataEntryFormSetSelectionPage = this.getParentTextBlockExpression().getContainingDataEntryFormSetSelectionPage();
					FevString nameOfPeriod = dataEntryFormSetSelectionPage.getNameOfPeriod();
					textBlockElement = new FevTextBlock(nameOfPeriod, font);
				} else if (specialExpressionType == 9) {
					FevDataEntryFormSetSelectionPage dataEntryFormSetSelectionPage = this.getParentTextBlockExpression().getContainingDataEntryFormSetSelectionPage();
					int periodIndex = dataEntryFormSetSelectionPage.getFirstItemIndex();
					textBlockElement = new FevTextBlock(new FevString(periodIndex), font);
				} else if (specialExpressionType == 10) {
					FevDataEntryFormSetSelectionPage dataEntryFormSetSelectionPage = this.getParentTextBlockExpression().getContainingDataEntryFormSetSelectionPage();
					int periodIndex = dataEntryFormSetSelectionPage.getLastItemIndex();
					textBlockElement = new FevTextBlock(new FevString(periodIndex), font);
				} else if (specialExpressionType == 11) {
					FevDataEntryFormSetSelectionPage dataEntryFormSetSelectionPage = this.getParentTextBlockExpression().getContainingDataEntryFormSetSelectionPage();
					int numberPeriods = dataEntryFormSetSelectionPage.getNumberItemsInList();
					textBlockElement = new FevTextBlock(new FevString(numberPeriods), font);
				} else {
					Log.fatal("Unknown special expression type: %d", specialExpressionType);
					return null;
				}
				// The format is applied only to text containers, and without changing their size.
				if (textBlockElement instanceof FevTextBlock) {
					if (((FevTextBlock) textBlockElement).isTextContainer()) {
						((FevTextBlock) textBlockElement).setTextBlockElementFormatWithoutChangingSize(new FevTextBlockElementFormat(new FevFont(font), justification, sortPriority, textBlockTermReportFormatSpec));
					}
				}
				break;
			}
			case 103: {
				// Column terms are always right-side justified at run time, and this writes the
				// field itself. Later design-time models built by this term therefore also use
				// justification 1.
				justification = 1;

				// A negative index is only logged. The lookup still runs, and the header test
				// below guards on a non-negative index.
				if (columnIndex < 0) {
					Log.fatal("Unexpected negative column index for type column text block term. Index: %d", columnIndex);
				}
				FevUnitValue columnTotal = executionContext.getColumnTotal(columnIndex);

				textBlockElement = columnUnitValueTextBlockTermReportFormatSpec.getTextBlock(columnTotal, font);

				if (isContainedInReportLevelHeaderBlockClause() && columnIndex >= 0) {
					if (fieldExpression.isPointingToAField()) {
						FevTextBlock textBlock = handleField(executionContext);
						FevTextBlockElementFormat textBlockElementFormat =
								new FevTextBlockElementFormat(new FevFont(font), justification, 0, textBlockTermReportFormatSpec);
						textBlock.setTextBlockElementFormatWithoutChangingSize(textBlockElementFormat);
						// This early return skips the column format, ink color and action info set
						// further down. The field's own text block is returned with only its
						// element format replaced.
						return textBlock;
					} else {
						// a blank of the column's size
						textBlockElement = new FevTextBlock(new FevString(FevChar.SPACE), textBlockElement.getSizeInPixels());
					}
				}

				// Reached by every column term except a header term whose field is set.
				textBlockElement.setTextBlockColumnFormat(textBlockColumnFormat);

				if (textBlockElement instanceof FevTextBlock) {
					if (((FevTextBlock) textBlockElement).isTextContainer()) {
						((FevTextBlock) textBlockElement).setTextBlockElementFormatWithoutChangingSize(new FevTextBlockElementFormat(new FevFont(font), justification, 0, textBlockTermReportFormatSpec));
					}
				}
				break;
			}
			default: {
				Log.fatal("Unknown multiLineStatefulText block term type: %d", textBlockTermType);
				return null;
			}
		}
		// Ink color and action info are applied last, to every element type built above.
		textBlockElement.setInkColorIndex(inkColorIndex);
		textBlockElement.setActionInfo(actionInfo);
		return textBlockElement;
	}



}
