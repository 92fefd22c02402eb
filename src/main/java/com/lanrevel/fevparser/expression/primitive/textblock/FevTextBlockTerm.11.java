package com.lanrevel.fevparser.expression.primitive.textblock;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.currency.FevCurrencyExchangeDB;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevatomic.multiline.FevMultiLineTextField;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevCurrencyUnit;
import com.lanrevel.fev.fevatomic.stapledfiles.FevStapledFileField;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevMutableFont;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDICurrencyChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFieldChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIUnitChooserState;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.FevExpressionTerm;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.primitive.FevConstantExpression;
import com.lanrevel.fevparser.expression.primitive.FevPageNumberExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevImageTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevNoteTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevUnitValueTextBlockTermReportFormatSpec;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevTextBlockTerm extends FevExpressionTerm {

	/**
	 * isComplete requires a field only while this is 100.
	 */
	private	int	textBlockTermType = 100;

	/** FIELD */
	private	FevFieldExpression	fieldExpression = new FevFieldExpression(this);
	private	FevTextBlockTermReportFormatSpec	textBlockTermReportFormatSpec;
	private	int	inkColorIndex = 0;

	/** SPECIAL */
	private	int	specialExpressionType;
	private	FevPageNumberExpression	pageNumberExpression;
	private	FevImageTextBlockTermReportFormatSpec	stapledFileImageReportFormatSpec;
	private	FevUnitValueTextBlockTermReportFormatSpec	pageNumberUnitValueTextBlockTermReportFormatSpec;

	/** COLUMN */
	private	FevUnit	columnUnit = FevUnitDefinitions.useEntered;
	/**
	 * Sentinels for the chooser ID fields, which start at -1, equal to
	 * COLUMN_ENTER_UNITS_NORMALLY.
	 */
	public	static	final	int	COLUMN_ENTER_UNITS_NORMALLY	= -1;
	public	static	final	int	COLUMN_UNKNOWN_ACTION		= -2;
	private	FevUnit	columnTotalUnit = FevUnitDefinitions.useEntered;
	private	int	columnUnitChooserChosenUnitTypeID = -1;
	private	int	columnTotalUnitChooserChoseUnitTypeID = -1;
	private	int	columnCurrencyChooserChosenUnitTypeID = -1;
	private	int	columnTotalCurrencyChooserChoseUnitTypeID = -1;

	private	FevMutableFont	font;
	private	FevActionInfo	actionInfo;

	/** intermediate */
	private	FevMasterFormFieldPath	previousFieldSpecMasterFormFieldPath;
	private	FevMasterFormFieldPath	previousSpecialChoiceMasterFormFieldPath;

	public boolean isFieldAppropriateForChoosingInTextBlockExpression(FevParseContext parseContext,
			FevField field, String stateID) {
		// Voided, list and sequence-code fields are never offered; definition fields have their
		// own tests below.
		if(field.isVoided()) return false;
		if(field.isListField())	return false;
		if(field.isDefinitionField()) {
			FevDefinitionField	definitionField = (FevDefinitionField) field;
			FevExpressionResultType	expressionResultType = definitionField.getExpressionResultType(parseContext.getDBState());
			if(expressionResultType.isFormStackType()) return false;
			// The cast below relies on handle 1002 always marking a FevConstantExpression; form
			// constants are then excluded, while other definitions pass unless their result is a
			// form-stack type.
			if(definitionField.getDefinitionExpression().getHandle() == 1002) {
				FevExpression	definitionExpression = definitionField.getDefinitionExpression();
				FevConstantExpression	constantExpression = (FevConstantExpression) definitionExpression;
				if(constantExpression.isFormConstant()) return false;
			}
			return true;
		}
		if(field.isSequenceCodeField()) return false;
		return true;
	}

	/**
	 * Only "fieldSpec" (case-insensitive) is known; any other ID is logged as fatal and yields
	 * null.
	 */
	public FevMasterFormFieldPath getCurrentMasterFormFieldPath(FevParseContext parseContext, String ID) {
		if(ID.equalsIgnoreCase("fieldSpec")) return fieldExpression.getMasterFormFieldPath();
		Log.fatal("Unknown ID requesting master form path: %s", ID);
		return null;
	}

	public boolean isComplete() {
		// A null actionInfo counts as complete.
		if(textBlockTermType == 100 && !fieldExpression.isPointingToAField())
			return false;
		if((actionInfo != null) && !actionInfo.isComplete()) return false;
		return true;
	}

	/////////////////////////////////////////////////////

	public FevEditingMessages handleFieldSelectedClick(FevParseContext parseContext,
			FevDIFieldChooserState fieldChooserStateObject, FevMasterFormFieldPath masterFormFieldPath) {
		String			stateID = fieldChooserStateObject.getID();
		FevDBState		dbState = parseContext.getDBState();

		if(stateID.equalsIgnoreCase("fieldSpec")) {
			if(masterFormFieldPath.isPointingToAField())
				previousFieldSpecMasterFormFieldPath = masterFormFieldPath;
			// The expression is replaced even when the path points to no field, but the previous
			// path is updated only for a real field, so getPreviousMasterFormFieldPath returns the
			// last path that did point to one.
			fieldExpression = new FevFieldExpression(this, masterFormFieldPath);
			if(masterFormFieldPath.isPointingToAField()) {
				// This default spec is overwritten below for stapled files, multi-line text and
				// descriptions; unit-value fields keep it and only get their column units set.
				textBlockTermReportFormatSpec = fieldExpression.getDefaultTextBlockTermReportFormatSpec(dbState);
				// G/L description and transaction date paths skip the field lookup and keep the
				// default spec.
				if(!masterFormFieldPath.isPointingToGLDescription()
						&& !masterFormFieldPath.isPointingToTransactionDate()) {
					FevField	field = masterFormFieldPath.getTargetMasterFormField(parseContext.getDBState());
					// The stapled-file test comes first so a stapled file never gets column units,
					// even if its result type is a unit value.
					if(!field.isStapledFile()
							&& fieldExpression.getTypeOfExpressionResult(parseContext.getDBState()).isUnitValueType()) {
						ArrayList<FevUnit>	possibleUnits = fieldExpression.getPossibleUnits(parseContext);
						int	numberPossibleUnits = possibleUnits.size();
						// An empty list is logged as fatal; get(0) below needs at least one unit.
						if(numberPossibleUnits == 0)
							Log.fatal("Must have some possible units for a field expression.");
						columnUnit = possibleUnits.get(0);
						columnTotalUnit = possibleUnits.get(0);
					}
					else if(field.isStapledFile()) {
						FevStapledFileField	stapledFileField = (FevStapledFileField) field;
						stapledFileImageReportFormatSpec =
								new FevImageTextBlockTermReportFormatSpec(
										stapledFileField.getStapledFileFieldAncillaryData().getThumbnailSize());
						textBlockTermReportFormatSpec = stapledFileImageReportFormatSpec;
					}
					else if(field.isMultiLineText()) {
						FevMultiLineTextField	multiLineTextField = (FevMultiLineTextField) field;
						FevDimension	displaySize = multiLineTextField.getMultiLineTextFieldAncillaryData()
								.getSizeCalculatedFromSpec(parseContext.getDBState());
						textBlockTermReportFormatSpec =
								new FevNoteTextBlockTermReportFormatSpec(displaySize);
					}
					else if(field.isDescription()) {
						FevDescription	description = (FevDescription) field;
						FevDimension	displaySize = description.getDescriptionAncillaryData().getDataComponentData()
								.getSizeCalculatedFromSpec(dbState);
						textBlockTermReportFormatSpec =
								new FevNoteTextBlockTermReportFormatSpec(displaySize);
					}
					else if(field.isDefinitionField()) {
						FevDefinitionField	definitionField = (FevDefinitionField) field;
						if(definitionField.getDefinitionExpression().isTextBlockExpression()) {
							// inkColorIndex is not reset for other field kinds, so a -1 set by an
							// earlier selection stays.
							inkColorIndex = -1;
						}
					}
				}
			}
		}
		else if(stateID.equalsIgnoreCase("specialChoice")) {
			if(masterFormFieldPath.isPointingToAField())
				previousSpecialChoiceMasterFormFieldPath = masterFormFieldPath;
			// cycle through the special expression types, wrapping back to the first
			specialExpressionType++;
			if(specialExpressionType > 5){
				specialExpressionType = 1;
			}
		}
		else Log.fatal("Unknown state id: %s", stateID);

		// The overlap check runs after both kinds of selection. On error the term is marked
		// deleted before the parent's clean-up runs, and the parent is not resized on that path.
		FevEditingMessages	editingMessages = checkForOverlaps(parseContext);
		if(editingMessages.hasError()) {
			setDeleted(true);
			getParentTextBlockExpression().cleanTextBlockTerms(parseContext);
			getParentTextBlockExpression().handleMessages();
			return editingMessages;
		}
		getParentTextBlockExpression().adjustSizeToTextBlockTerms(parseContext.getDBState());
		getParentTextBlockExpression().handleMessages();
		return FevEditingMessages.NO_MESSAGE;
	}

	/**
	 * State IDs match case-insensitively; unknown IDs are logged and yield null.
	 */
	public FevMasterFormFieldPath getPreviousMasterFormFieldPath(String stateID) {
		if(stateID.equalsIgnoreCase("fieldSpec")) return previousFieldSpecMasterFormFieldPath;
		if(stateID.equalsIgnoreCase("specialChoice")) return previousSpecialChoiceMasterFormFieldPath;
		Log.fatal("Unknown ID for getting previous master form field path: %s", stateID);
		return null;
	}

	/////////////////////////////////////////////////////

	public int getChosenUnitTypeID(FevParseContext parseContext, FevDIUnitChooserState unitChooserState) {
		// Unknown chooser IDs are logged as fatal and return -1, the same value as
		// COLUMN_ENTER_UNITS_NORMALLY.
		if(unitChooserState.getID().equalsIgnoreCase("columnUnitChooser"))
			return columnUnitChooserChosenUnitTypeID;
		else if(unitChooserState.getID().equalsIgnoreCase("columnTotalUnitChooser"))
			return columnTotalUnitChooserChoseUnitTypeID;
		Log.fatal("Unknown unit chooser stateID : %s", unitChooserState.getID());
		return -1;
	}

	public FevEditingMessages handleUnitSelectedClick(FevParseContext parseContext,
			FevDIUnitChooserState unitChooserState, int unitID) {
		if(unitChooserState.getID().equalsIgnoreCase("columnUnitChooser")) {
			int	previousUnitID = columnUnitChooserChosenUnitTypeID;

			// A first positive choice is kept as the chosen ID. A positive choice made after
			// another positive one stores COLUMN_UNKNOWN_ACTION, though columnUnit still takes the
			// new unit. Non-positive IDs are stored as given and leave columnUnit unchanged.
			columnUnitChooserChosenUnitTypeID = unitID;
			if(unitID > 0) {
				columnUnit = FevUnitDefinitions.getUnitByID(columnUnitChooserChosenUnitTypeID);
				if(previousUnitID > 0) columnUnitChooserChosenUnitTypeID = COLUMN_UNKNOWN_ACTION;
			}
			else columnUnitChooserChosenUnitTypeID = unitID;
		}
		else if(unitChooserState.getID().equalsIgnoreCase("columnTotalUnitChooser")) {
			int	previousUnitID = columnTotalUnitChooserChoseUnitTypeID;

			// Same rule as the column unit chooser, applied to columnTotalUnit.
			columnTotalUnitChooserChoseUnitTypeID = unitID;
			if(unitID > 0) {
				columnTotalUnit =
						FevUnitDefinitions.getUnitByID(columnTotalUnitChooserChoseUnitTypeID);
				if(previousUnitID > 0) columnTotalUnitChooserChoseUnitTypeID = COLUMN_UNKNOWN_ACTION;
			}
			else columnTotalUnitChooserChoseUnitTypeID = unitID;
		}
		else {
			Log.fatal("Unknown unit chooser stateID : %s", unitChooserState.getID());
		}

		return FevEditingMessages.NO_MESSAGE;
	}

	public int getUnitChooserDimensionalityRestriction(FevParseContext parseContext, String stateID) {
		if(stateID.equalsIgnoreCase("columnUnitChooser")) {
			// Both choosers restrict to the dimension of the first possible unit, so the field
			// must yield a non-empty unit list here.
			return fieldExpression.getPossibleUnits(parseContext).get(0).getUnitDimension();
		}
		if(stateID.equalsIgnoreCase("columnTotalUnitChooser")) {
			return fieldExpression.getPossibleUnits(parseContext).get(0).getUnitDimension();
		}
		Log.fatal("Unknown unit chooser stateID : %s", stateID);
		return -1;
	}

	public boolean isUnitIDAppropriate(FevParseContext parseContext, int unitID, String unitChooserID) {
		if(unitChooserID.equalsIgnoreCase("columnUnitChooser")) return true;
		if(unitChooserID.equalsIgnoreCase("columnTotalUnitChooser")) return true;
		// Every unit ID is accepted, for any chooser ID, known or not.
		return true;
	}

	/////////////////////////////////////////////////////

	public int getChosenCurrencyTypeID(FevParseContext parseContext, FevDICurrencyChooserState currencyChooserState) {
		if(currencyChooserState.getID().equalsIgnoreCase("columnCurrencyChooser"))
			return columnCurrencyChooserChosenUnitTypeID;
		if(currencyChooserState.getID().equalsIgnoreCase("columnTotalCurrencyChooser"))
			return columnTotalCurrencyChooserChoseUnitTypeID;
		Log.fatal("Unknown currency chooser id: %s", currencyChooserState.getID());
		return -1;
	}

	public FevEditingMessages handleCurrencySelectedClick(FevParseContext parseContext,
			FevDICurrencyChooserState currencyChooserState, int currencyID) {
		if(currencyChooserState.getID().equalsIgnoreCase("columnCurrencyChooser")) {
			// After a positive currency ID, the unit is set and the stored chooser ID becomes
			// COLUMN_ENTER_UNITS_NORMALLY (-1). A non-positive ID stores COLUMN_UNKNOWN_ACTION
			// (-2) and leaves columnUnit unchanged.
			if(currencyID > 0) {
				columnCurrencyChooserChosenUnitTypeID = currencyID;
				columnUnit = FevUnitDefinitions.getCurrencyUnitByID(currencyID);
				columnCurrencyChooserChosenUnitTypeID = FevTextBlockTerm.COLUMN_ENTER_UNITS_NORMALLY;
			}
			else columnCurrencyChooserChosenUnitTypeID = FevTextBlockTerm.COLUMN_UNKNOWN_ACTION;
		}
		else if(currencyChooserState.getID().equalsIgnoreCase("columnTotalCurrencyChooser")) {
			// Same rule as the column currency chooser, applied to columnTotalUnit.
			if(currencyID > 0) {
				columnTotalCurrencyChooserChoseUnitTypeID = currencyID;
				columnTotalUnit = FevUnitDefinitions.getCurrencyUnitByID(currencyID);
				columnTotalCurrencyChooserChoseUnitTypeID = FevTextBlockTerm.COLUMN_ENTER_UNITS_NORMALLY;
			}
			else columnTotalCurrencyChooserChoseUnitTypeID = FevTextBlockTerm.COLUMN_UNKNOWN_ACTION;
		}
		else {
			Log.fatal("Unknown currency chooser id: %s", currencyChooserState.getID());
		}

		return FevEditingMessages.NO_MESSAGE;
	}

	public ArrayList<FevCurrencyUnit> getFullListOfAppropriateCurrencies(FevParseContext parseContext, String stateID) {
		FevCurrencyExchangeDB	currencyExchangeDB = FevCommonMain.returnCurrencyExchangeDB();

		// Both choosers offer the same list: the current period's currencies from the shared
		// exchange DB.
		if(stateID.equalsIgnoreCase("columnCurrencyChooser")) return currencyExchangeDB.getCurrenciesForCurrentPeriod();
		if(stateID.equalsIgnoreCase("columnTotalCurrencyChooser")) return currencyExchangeDB.getCurrenciesForCurrentPeriod();
		Log.fatal("Unknown currency chooser id: %s", stateID);
		return null;
	}

	/////////////////////////////////////////////

	public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID) {
		FevEditingMessages	editingMessages = FevEditingMessages.NO_MESSAGE;

		if(subordinateID.equalsIgnoreCase("mutableFont")) {
			FevParseContext	parseContext = layout.getParseContext();
			// The parse context is pointed at this term before its states are added to the layout.
			parseContext.setTextBlockTerm(this);
			// A new FevMutableFont is built from the current one each time this subordinate is
			// laid out; font size changes are enabled only in the director-group office-background
			// case.
			font = new FevMutableFont(font);
			if(isInDirectorGroupFormAndInOfficeBackGroundStatement()) font.setFontSizeChangeAllowed(true);
			font.addStateToLayout(layout);
		}
		else if(subordinateID.equalsIgnoreCase("actionInfoLayout")) {
			FevParseContext	parseContext = layout.getParseContext();
			parseContext.setTextBlockTerm(this);
			actionInfo.addStateToLayout(layout);
		}
		else editingMessages = super.layoutSubordinate(layout, subordinateID);
		// Parent messages are handled for every subordinate, including those passed to the
		// superclass.
		getParentTextBlockExpression().handleMessages();
		return editingMessages;
	}

	/////////////////////////////////////////////

	public void setBeingEdited(boolean isBeingEdited, FevDBState dbState) {
		if(!isBeingEdited && isBeingEdited()) {
		}
		else if(isBeingEdited && !isBeingEdited()) {
		}
		super.setBeingEdited(isBeingEdited, dbState);
	}

	/**
	 * 
	 * @return the message FevString
	 */
	public static FevString getStaticMessageScript() {
		// Entries are delimited by ^, and ~name~ marks placeholders filled in when the message is
		// shown. The layout name must equal getMessageLayoutID() for message lookups to find these
		// texts.
		return new FevString("^layout:TextBlockTermMessages^" +
				"^view:messages^" +
				"^message:TextDoesNotFit:The text does not fit in the text block.^" +
				"^message:UninitializedFieldText:?^" +
				"^message:ChangeCausesOverlap:We are sorry but this change would cause data to overlap.^" +
				"^message:ColumnCausesOverlap:We are sorry but making this a column would overlap over report fields.^" +
				"^message:ChangeOutsideBoundary:We are sorry but this change would cause data to extend beyond the edge of the report.^" +
				"^message:ChangeOutsideGLDescriptionBoundary:This would cause data to extend beyond the fixed width of the G/L Description.^" +
				"^message:isVoided:is voided^" +
				"^message:isUnsetReference: is via an unset reference^" +
				"^message:isBrokenReference:Field ~field label~ in form ~form name~ (~form code~) does not reference an existing form.^" +
				"^message:isIncompleteField:File has unset label in ~form name~ (~form code~) that does not reference an existing form.^" +
				"^message:useEnteredDescription:<use entered>^" +
				"^message:aboveDateTimeGapMaximum:We are sorry but you cannot exceed the Formever maximum\nfor the gap between " +
				"date and time, which is ~formeverDateTimeGapMaximum~ pixels.^" +
				"^message:cannotSetAllDigitsToZero:We are sorry but there must be at least\none digit before or after the decimal.^" +
				"^message:aboveMaxDigitsBefore:We are sorry but you cannot exceed the Formever maximum\n" +
				"number of digits before the decimal, which is ~formeverMaximumNumberBefore~ digits.^" +
				"^message:aboveMaxDigitsAfter:We are sorry but you cannot exceed the Formever maximum\n" +
				"number of digits after the decimal, which is ~formeverMaximumNumberAfter~ digits.^" +
				"^message:belowMinWidthOfImage:Minimum width is ~minimumImageWidth~.^" +
				"^message:aboveMaxWidthOfImage:Minimum width is ~maximumImageWidth~.^" +
				"^message:belowMinWidthOfNote:Minimum width of a note is ~minimumNoteWidth~.^" +
				"^message:aboveMaxWidthOfNote:Maximum width of a note is ~maximumNoteWidth~.^" +
				"^message:belowMinOfMinimumHeight:Smallest minimum height of a note is ~minimumMinimumNoteHeight~.^" +
				"^message:aboveMaxOfMinimumHeight:Largest minimum height of a note is ~maximumMinimumNoteHeight~.^" +
				"^message:belowMinWidthOfDescription:Minimum width of a description is ~minimumDescriptionWidth~.^" +
				"^message:aboveMaxWidthOfDescription:Maximum width of a note is ~maximumDescriptionWidth~.^" +
				"^message:belowMinOfMinimumHeightDescription:Smallest minimum height of a descripition is ~minimumMinimumDescriptionHeight~.^" +
				"^message:aboveMaxOfMinimumHeightDescription:Largest minimum height of a description is ~maximumMinimumDescriptionHeight~.^" +
				"^message:belowMinHeightOfImage:Minimum width is ~minimumImageHeight~.^" +
				"^message:aboveMaxHeightOfImage:Maximum width is ~maximumImageHeight~.^" +
				"^/view^" +
				"^/layout^");
	}

	/**
	 * Must match the layout name declared in getStaticMessageScript.
	 */
	public static String getMessageLayoutID() {
		return "TextBlockTermMessages";
	}

	public FevString getUninitializedFieldText() {
		return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "UninitializedFieldText");
	}

	public	FevUnitValueTextBlockTermReportFormatSpec	getPageNumberUnitValueTextBlockTermReportFormatSpec(FevDBState dbState) {
		// Built lazily on first use, which needs pageNumberExpression to be set. After the setter
		// stores null, the next call rebuilds the default.
		if(pageNumberUnitValueTextBlockTermReportFormatSpec == null)
			pageNumberUnitValueTextBlockTermReportFormatSpec = pageNumberExpression.getDefaultTextBlockTermReportFormatSpec(dbState);
		return pageNumberUnitValueTextBlockTermReportFormatSpec;
	}

	public	void	setPageNumberUnitValueTextBlockTermReportFormatSpec(
			FevUnitValueTextBlockTermReportFormatSpec pageNumberUnitValueTextBlockTermReportFormatSpec) {
		this.pageNumberUnitValueTextBlockTermReportFormatSpec = pageNumberUnitValueTextBlockTermReportFormatSpec;
	}
}
