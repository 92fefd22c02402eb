/*
 * Models a lookup (case) expression in a parsed definition, together with the editor state used to
 * build it through a layout script. The expression holds an ordered list of case terms. In choice
 * mode the terms are generated from a chosen choice field. In condition mode they are entered by
 * hand and followed by a trailing none-of-the-above term. eval returns the value of the first term
 * whose condition holds, or else the last term's value. For quantity results it also keeps a
 * constant unit value, its input specification and one remembered unit per unit category; the
 * layout callbacks (group visibility, choices, lists, proxies, number entry and unit and currency
 * choosers) read and change this shared state, and several of them end by calling handleMessages
 * to refresh the field's error messages. Data is written in the version 2 layout, and reading
 * dispatches on the stored version and then resets the version to current.
 */
package com.lanrevel.fevparser.expression.casing;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.currency.FevCurrencyExchangeDB;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevChoiceFieldAncillaryData;
import com.lanrevel.fev.editor.editspec.ancillary.FevValueEditSpec;
import com.lanrevel.fev.editor.editstate.FevValueFieldEditState;
import com.lanrevel.fev.editor.stateful.FevStatefulValue;
import com.lanrevel.fev.fevatomic.fevchoice.FevChoice;
import com.lanrevel.fev.fevatomic.inputspecification.FevUnitInputSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.FevUnitValueInputSpecification;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.fevatomic.quantity.unit.derived.FevExchangeRateUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.derived.FevRateUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevCurrencyUnit;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDINumberEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.FevDIValueEntryState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDICurrencyChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFieldChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIUnitChooserState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIListState;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseElementTextPath;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevBooleanExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPathComponent;
import com.lanrevel.fevparser.expression.primitive.FevNumberPagesExpression;
import com.lanrevel.fevparser.expression.primitive.FevPageNumberExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevDateTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevLookupExpression extends FevExpression {
	
	/**
	 * Set by the constructor and restored after every read, so whatever was read is written back
	 * in the version 2 layout; adding a format means a new read method and a new case in
	 * readExpressionData.
	 */
	private static final byte CURRENT_VERSION = 2;
	
	/**
	 * These values are written as an int by writeExpressionData. Their order matches the labels of
	 * the resultType choice in LAYOUT_SCRIPT ("A quantity;A condition;A date;Text;Ink color"), and
	 * getChoiceValueFromLayoutableObject returns resultType directly as the label index.
	 */
	public static final int RESULT_TYPE_UNIT_VALUE = 0;
	public static final int RESULT_TYPE_CONDITION = 1;
	public static final int RESULT_TYPE_DATE = 2;
	public static final int RESULT_TYPE_TEXT = 3;
	public static final int RESULT_TYPE_INK_COLOR = 4;
	/**
	 * Upper bound for the resultType click cycle, which wraps back to RESULT_TYPE_UNIT_VALUE once
	 * it is exceeded.
	 */
	public static final int MAXIMUM_RESULT_TYPE = 4;
	
	/**
	 * Path to the chosen choice field in choice mode. It is written after the case terms, replaced
	 * by reset and by copyData, and its isPointingToAField result decides whether choice terms are
	 * built and whether the choice-field error message is shown.
	 */
	private FevFieldExpression choiceFieldExpression = new FevFieldExpression( this );
	
	/**
	 * Order matters: eval tries the terms front to back and falls back to the last one. In
	 * condition mode the none-of-the-above term sits last, and the insert handlers add conditions
	 * at index 0 or before it to keep it there. In choice mode there is one term per choice, with
	 * the none term appended when the field allows none.
	 */
	private ArrayList<FevCaseTerm> caseTerms = new ArrayList<FevCaseTerm>();
	/**
	 * Shown as caseType choice value 0 when true and 1 when false; toggled by the caseType click,
	 * which also rebuilds the term list.
	 */
	private boolean caseOnChoice = true;
	private int resultType = RESULT_TYPE_UNIT_VALUE;
	
	// Quantity
	private FevUnitValue unitValue;
	/**
	 * May stay null until setUnitSpecification runs or a getter supplies a default. The unit and
	 * currency chooser handlers and getDefaultTextBlockTermReportFormatSpec read the field
	 * directly, so those paths expect it to be already set.
	 */
	private FevUnitValueInputSpecification unitValueInputSpecification;
	/**
	 * Edit state of the value entry, handed out with each stateful value and replaced with the one
	 * that comes back from handleStateEventValueChange, so partly typed input survives relayout.
	 */
	private FevValueFieldEditState valueFieldEditState = new FevValueFieldEditState();
	
	// Unit choooser helpers
	private int unitChooserCurrentChosenUnitTypeID = -1;
	private int rateUnitChooserCurrentChosenUnitTypeID = -1;
	private int currencyChooserCurrentChosenUnitTypeID = -1;
	private int rateCurrencyChooserCurrentChosenUnitTypeID = -1;
	private int exchangeRateCurrencyChooserCurrentChosenUnitTypeID = -1;
	
	// Remember previous units
	private FevUnit savedUnit;
	private FevCurrencyUnit savedCurrencyUnit;
	private FevRateUnit savedRateUnit;
	private FevRateUnit savedExchangeRateUnit;
	
	/**
	 * Every id in the ^…^ markers and every ~proxy~ must be handled by the matching callback:
	 * group ids in getGroupVisibilityFromLayoutableObject, choice ids in
	 * getChoiceValueFromLayoutableObject and handleStateEventChoiceClick, list ids in the list
	 * methods, and proxies in getProxyFromLayoutableObject. The five signType labels match the
	 * sign values 0 to 4 that the click handler cycles through.
	 */
	private static final String LAYOUT_SCRIPT = 
			"^layout:CaseOnChoiceExpression^" +
			"^view:init^" +
			"^group:marginGroup:indent;3:backgroundColor;transparent^\n" +
			"Lookup: ^choice:resultType:A quantity;A condition;A date;Text;Ink color^" +
			"                        ^choice:reset:reset^\n" +
			"\nBase lookup on: ^choice:caseType:Choice field;Conditions^" +
			"^group:choiceGroup^ \n" +
			
			"Field:          " +
			"^fieldChooser:choiceChooser:references allowed:Select choice field;There are no choice fields to select^" +
			
			"\n^group:choiceFieldSetGroup^^list:CaseOnChoiceTermList^^each^\n" +
			
	 		"  Case: ~choice text~  \n" +
	 		"^listItem^^/each^^/list^^/group^^/group^" +
	 		
	 		"^group:conditionGroup^ \n" +
	 		"^list:CaseOnConditionTermList^^empty^\n                " +
	 		"^choice:firstConditionCaseTerm:Add a condition^^/empty^^each^ \n" +
	 		"^tab:50^^buttonBar:buttonBar:T;T;T;T;T^" +
	 		"^tab:2^Case: ^listItem^^/each^^/list^\n  Case: ~noneChosenDescription~ \n" +
	 		"^subordinateLayout:noneOfAbove^^/group^" +
	 		
	 		"^group:quantityGroup^\nMaximum digits before decimal point: " +
			"^numberEntry:maxBeforeDecimal^\nMaximum digits after decimal point:  " +
			"^numberEntry:maxAfterDecimal^ \n" +
			"\nSign type:   ^choice:signType:No sign;Minus sign;CR/DR;DR/CR;parentheses^" +		
			"^group:unitGroup^\nResult Unit: " +
			"^unitChooser:unitChooser:Choose unit^^/group^" +	
			"^group:currencyGroup^" +
			"^group:singleCurrencySystemGroup^\nCurrency: ~home currency description~^/group^^group:multipleCurrencySystemGroup^\nCurrency is " +
			"^currencyChooser:currencyChooser:Choose currency^^/group^^/group^" +		
			
			"\n\nDisplay format: ~picture~" +
			"^group:rateGroup^^group:singleCurrencySystemGroup^" +
			"\n                The currency is your home currency. " +
			"You can change the unit: ~homeCurrencyCode~/" +
			"^unitChooser:rateUnitChooser:change unit^^/group^" +
			"^group:multipleCurrencySystemGroup^" +
			" Choose the currency and the unit for the rate~COLON~  " +
			"^currencyChooser:rateCurrencyChooser:~rateCurrencyCode~^" +
			"/^unitChooser:rateUnitChooser:change unit^^/group^^/group^" +
			"^group:exchangeRateGroup^" +
			" Click on the trading currency to change it.\n" +
			"        ~homeCurrencySymbol~/^currencyChooser:" +
			"exchangeRateCurrencyChooser:~exchangeRateCurrencyCode~^^/group^^/group^\n" +
			"^/group^^/view^^/layout^";
	
	// Last chosen field path that pointed to a field.
	private FevMasterFormFieldPath previousMasterFormFieldPath;
	
	/**
	 * Same values as the offsets that the set and remove message methods add to
	 * getUniqueErrorMessageID.
	 */
	private static final int ERROR_ID_CHOICE_FIELD_NOT_CHOSEN = 1;
	private static final int ERROR_ALL_TERMS_MUST_BE_COMPLETE = 2;
	
	/**
	 * The layout name here must equal getMessageLayoutID(). The ~ownerFieldName~ and
	 * ~formeverMaximumNumber…~ proxies are filled in by getProxyFromLayoutableObject when messages
	 * are fetched with proxies replaced.
	 */
	private static final String MESSAGE_SCRIPT =
			"^layout:lookupExpressionMessages^" +
			"^view:messages^" +
			"^message:choiceFieldMustBeChosen:The choice field must be chosen in definition ~ownerFieldName~^" +
			"^message:allTermsMustBeComplete:all the lookup possibilities must be complete in definition ~ownerFieldName~.^" +
			"^message:noneChosenDefaultDescription:none of the above^" +
			"^message:cannotSetAllDigitsToZero:We are sorry but there must be at least\none digit before or after the decimal.^" +
			"^message:aboveMaxDigitsBefore:We are sorry but you cannot exceed the Formever maximum\n" +
			"number of digits before the decimal, which is ~formeverMaximumNumberBefore~ digits.^" +
			"^message:aboveMaxDigitsAfter:We are sorry but you cannot exceed the Formever maximum\n" +
			"number of digits after the decimal, which is ~formeverMaximumNumberAfter~ digits.^" +
			"^message:DefinitionIsUsedElsewhere:The result type cannot be changed " +
			"as the definition is used elsewhere^" +
			"^message:CannotChangeCaseTypeAsDefinitionIsUsedElseWhere:The type of lookup cannot be changed\n" +
			" because the definition is used elsewhere.^" +
			"^/view^^/layout^";
	
	
	/**
	 * Starts at the current version so a newly built expression is written in the version 2
	 * layout; every field keeps its initializer, which is the choice-mode, quantity-result
	 * starting state.
	 */
	public FevLookupExpression( FevParseElement parentParseElement ) {
		super( parentParseElement );
		
		setVersion( CURRENT_VERSION );
		
		// Used by writeExpressionData and all the read methods as the start and end marker of this
		// expression's data, so the same value must be used in both directions.
		handle = 1006;
	}
	
	
	public int getResultType() {
		return resultType;
	}
	
	
	/** Sets the unitValueInputSpecification from the field definition.
	 * 
	 * May be called more than once if the definition has changed, in which case the unit value is kept if the unit
	 * is still the same. Otherwise a zero unit value is set up using the first unit in the new spec.
	 *  */
	public void setUnitSpecification( FevUnitValueInputSpecification unitValueSpec ) {
		// On the first call the given spec is adopted outright. After that only the first units of
		// the old and new spec are compared, and the old spec, with its digit and sign settings,
		// is kept when they are equal.
		if( unitValueInputSpecification == null ) {
			unitValueInputSpecification = unitValueSpec;
			setUnitsFromUnitValueSpecification();
		} else {
			// If the unit is (still) appropriate keep it, else update it.
			if( ! ( unitValueInputSpecification.getUnitInputSpecification().getUnits().get( 0 ) ).equals(
					 unitValueSpec.getUnitInputSpecification().getUnits().get( 0 ) ) ) {
				unitValueInputSpecification = unitValueSpec;
				setUnitsFromUnitValueSpecification();
			}
			
			// Both branches of the dimension test below assign the spec's first unit, so after
			// this block the unit chooser holds that unit's ID whatever it held before.
			FevUnit unit = unitValueInputSpecification.getUnitInputSpecification().getUnits().get( 0 );
			if( unitChooserCurrentChosenUnitTypeID != -1 ) {
				FevUnit chosenUnit = FevUnitDefinitions.getUnitByID( unitChooserCurrentChosenUnitTypeID );
				if( unit.getUnitDimension() != chosenUnit.getUnitDimension() ) {
					unitChooserCurrentChosenUnitTypeID = unit.getUnitID();
				} else {
					unitChooserCurrentChosenUnitTypeID = unit.getUnitID();
				}
			} else {
				// currently using default unit, so set to spec
				unitChooserCurrentChosenUnitTypeID = unit.getUnitID();
			}
		}
		
		// set up unit choosers for rates
		if( unitChooserCurrentChosenUnitTypeID > 0 ) {
			// chosenUnit is looked up from the chooser ID before the reassignment below, and that
			// ID came from the spec's first unit on the else path above. The rate chooser is
			// therefore seeded from that unit whenever it is a rate.
			FevUnit unit = unitValueInputSpecification.getUnitInputSpecification().getUnits().get( 0 );
			FevUnit chosenUnit = FevUnitDefinitions.getUnitByID( unitChooserCurrentChosenUnitTypeID );
			
			if( unit.getUnitDimension() != chosenUnit.getUnitDimension() ) {
				unitChooserCurrentChosenUnitTypeID = unit.getUnitID();
			} else {
				unitChooserCurrentChosenUnitTypeID = unit.getUnitID();
			}
			
			// A rate unit's chooser shows only its denominator; for example, a rate in units per
			// hour puts the hour unit's ID into rateUnitChooserCurrentChosenUnitTypeID.
			if( chosenUnit.isRateUnit() ){
				FevRateUnit rateUnit = (FevRateUnit)chosenUnit;
				rateUnitChooserCurrentChosenUnitTypeID = rateUnit.getDenominator().getUnitID();
			}
		} else if( unitChooserCurrentChosenUnitTypeID == -1 ) {
			// currently using default spec
			FevUnit unit = unitValueInputSpecification.getUnitInputSpecification().getUnits().get( 0 );
			// First call with the default chooser state: the rate chooser is seeded from the
			// spec's first unit in the same way.
			if( unit.isRateUnit() ) {
				FevRateUnit rateUnit = (FevRateUnit)unit;
				rateUnitChooserCurrentChosenUnitTypeID = rateUnit.getDenominator().getUnitID();
			}
		}
	}
	
	
	/** Remembers the first unit of the spec in the matching saved unit and sets a zero unit value in it. */
	private void setUnitsFromUnitValueSpecification() {
		// Currency is tested before rate, and exchange-rate units are the rate units that report
		// isCurrencyConversion. The value is reset to zero, so setUnitSpecification only calls
		// this when the spec's first unit has changed.
		FevUnit unit = unitValueInputSpecification.getUnitInputSpecification().getUnits().get( 0 );
		if( unit.isCurrency() ) {
			savedCurrencyUnit = (FevCurrencyUnit)unit;
			unitValue = new FevUnitValue( FevValue.VALUE_ZERO, savedCurrencyUnit );
		} else if( unit.isRateUnit() ) {
			FevRateUnit rateUnit = (FevRateUnit)unit;
			if( rateUnit.isCurrencyConversion() ) {
				savedExchangeRateUnit = rateUnit;
				unitValue = new FevUnitValue( FevValue.VALUE_ZERO, savedExchangeRateUnit );
			} else {
				savedRateUnit = rateUnit;
				unitValue = new FevUnitValue( FevValue.VALUE_ZERO, savedRateUnit );
			}
		} else {
			savedUnit = unit;
			unitValue = new FevUnitValue( FevValue.VALUE_ZERO, savedUnit );
		}
	}
	
	
	/** Return true if lookup based on a choice field; False if based on case conditions */
	public boolean isCaseOnChoice() {
		return caseOnChoice;
	}
	
	/** Returns the dimensionality of the first term that has a known one, otherwise unknown (7). */
	public int getUnitDimensionality(FevParseContext parseContext) {
		// The first term with a dimensionality other than 7 decides the result, so later terms are
		// not consulted; an empty term list also yields 7.
		for( FevCaseTerm caseTerm: caseTerms ) {
				int termUnitDimensionality = caseTerm.getUnitDimensionality(parseContext);
				if( termUnitDimensionality != 7 ){
					return termUnitDimensionality;
				}
		}
		return 7;
	}
	
	
	/** Update master form ID and version numbers when necessary */
	@Override
	public void fixMasterFormVersions( long masterFormIDAndVersion ) {
		// Each case term updates its own references to the given master form ID and version.
		for( FevCaseTerm caseTerm: caseTerms ) {
			caseTerm.fixMasterFormVersions( masterFormIDAndVersion );
		}
	}
	
	
	@Override
	public boolean isDependentOn( FevString parentMasterFormIDAndVersion, int masterFormFieldIndex, FevDBState dbState ) {
		
		// Stops at the first case term that depends on the given field.
		for( FevCaseTerm caseTerm: caseTerms ) {
			if( caseTerm.isDependentOn( parentMasterFormIDAndVersion, masterFormFieldIndex, dbState ) ) {
				return true;
			}
		}
		return false;
	}
	
	
	/** Overide the Fev Expression version of this method to handle the list of case terms the lookup expression has.
	 * */
	@Override
	public FevParseTraceInfo getDependentInfo( FevString continuousFormTypeIDAndVersion, int formIndex, FevDBState state ) {
		
		// Reports only the first dependent term, numbered from 1 in the description; for example,
		// a match at index 1 gives the description followed by "- lookup case term 2", with the
		// term as the trace element.
		for( int caseTermIndex = 0; caseTermIndex < caseTerms.size(); caseTermIndex ++ ) {
			FevCaseTerm term = caseTerms.get( caseTermIndex );
			if( term.isDependentOn( continuousFormTypeIDAndVersion, formIndex, state ) ) {
				FevString stringThatArrivedAtIncidenceDescription = FevString.format( "%s - lookup case term %d",
						getDescription(), caseTermIndex + 1 );
				return new FevParseTraceInfo(
						stringThatArrivedAtIncidenceDescription,
						term );
			}
		}
			
		return null;
	}
	
	
	/**
	 * Overrides the FevExpression version of this in order to recurse into the case terms hanging off the lookup
	 * expression. The index of each case term is pushed onto the paths returned by that term.
	 */
	@Override
	public ArrayList<FevParseElementTextPath> getPathsToTextBlockText() {

		// Each child path gets its term index pushed, so the routing methods below can peek that
		// index to pick the term and pop it before passing the rest on; for example, a path from
		// term 2 comes back with 2 on top.
		ArrayList<FevParseElementTextPath> paths = new ArrayList<FevParseElementTextPath>();

		for( int i = 0; i < caseTerms.size(); i++ ) {
			FevCaseTerm caseTerm = caseTerms.get( i );
			ArrayList<FevParseElementTextPath> caseTermPaths = caseTerm.getPathsToTextBlockText();
			if( caseTermPaths.size() > 0 ) {
				for( FevParseElementTextPath path : caseTermPaths ) {
					FevParseElementTextPath updatedTextPath = path.push( i );
					paths.add( updatedTextPath );
				}
			}
		}
		return paths;
	}
	
	/**
	 * Same as the method above.
	 */
	@Override
	public ArrayList<FevParseElementTextPath> getPathsToGraphicText() {
		
		// Built the same way as getPathsToTextBlockText, but from each term's graphic-text paths.
		ArrayList<FevParseElementTextPath> paths = new ArrayList<FevParseElementTextPath>();
		
		for( int i = 0; i < caseTerms.size(); i++ ) {
			FevCaseTerm caseTerm = caseTerms.get( i );
			ArrayList<FevParseElementTextPath> caseTermPaths = caseTerm.getPathsToGraphicText();
			if( caseTermPaths.size() > 0 ) {
				for( FevParseElementTextPath path : caseTermPaths ) {
					FevParseElementTextPath updatedTextPath = path.push( i );
					paths.add( updatedTextPath );
				}
			}
		}
		
		return paths;
	}
	
	
	/** Must recurse into children. The first index points to the child case term; the rest of the path is
	 * handed to that child. */
	@Override
	public FevString getPathNameOfExpressionText( FevParseElementTextPath parseElementTextPath ) {
		
		// Index into case expression list member
		int index = parseElementTextPath.peek();
		
		// Get remaining path from child.
		return caseTerms.get( index ).getPathNameOfExpressionText( parseElementTextPath.pop() );
	}
	

	/**
	 * The last step in a path is locked or unlocked. Pop elements and apply the call to the appropriate child. */
	@Override
	public void lockTranslatedText( FevParseElementTextPath parseElementTextPath, FevLocale locale, boolean setLock ) {
		
		// Index into case expression list member
		int index = parseElementTextPath.peek();
		
		// Get remaining path from child.
		caseTerms.get( index ).lockTranslatedText( parseElementTextPath.pop(), locale, setLock );
	}
	
	
	/**
	 * Like the other text-path methods here, this routes by the index on top of the path. That
	 * index must be one pushed by getPathsToTextBlockText or getPathsToGraphicText, otherwise the
	 * list get throws.
	 */
	@Override
	public boolean isLocked( FevParseElementTextPath parseElementTextPath, FevLocale locale ) {
		
		// Index into case expression list member
		int index = parseElementTextPath.peek();
		
		// Get remaining path from child.
		return caseTerms.get( index ).isLocked( parseElementTextPath.pop(), locale );
	}
	
	
	/**
	 * Routes to the term named by the path's top index and returns that term's source text for the
	 * remaining path.
	 */
	@Override
	public FevString getSourceText( FevParseElementTextPath parseElementTextPath, FevLocale locale ) {
		
		// Index into case expression list member
		int index = parseElementTextPath.peek();

		// Get remaining path from child.
		return caseTerms.get( index ).getSourceText( parseElementTextPath.pop(), locale );
	}
	
	
	/**
	 * Routes to the term named by the path's top index and returns that term's target text for the
	 * remaining path.
	 */
	@Override
	public FevString getTargetText( FevParseElementTextPath parseElementTextPath, FevLocale locale ) {
		
		// Index into case expression list member
		int index = parseElementTextPath.peek();

		// Get remaining path from child.
		return caseTerms.get( index ).getTargetText( parseElementTextPath.pop(), locale );
	}
	
	
	/**
	 * Routes the translated text to the term named by the path's top index; the popped path tells
	 * that term which of its own texts to set.
	 */
	@Override
	public void setTranslatedText( FevParseElementTextPath parseElementTextPath,
			FevString translatedText, FevLocale locale ) {
		// Index into case expression list member
		int index = parseElementTextPath.peek();
		
		// Get remaining path from child.
		caseTerms.get( index ).setTranslatedText( parseElementTextPath.pop(), translatedText, locale );
	}
	
	
	/**
	 * Routes the question to the term named by the path's top index.
	 */
	@Override
	public boolean hasTextFor( FevParseElementTextPath parseElementTextPath, FevLocale locale ) {
		
		// Index into case expression list member
		int index = parseElementTextPath.peek();
		
		// Get remaining path from child.
		return caseTerms.get( index ).hasTextFor( parseElementTextPath.pop(), locale );
	}

	
	/**
	 * Master form of the definition field that contains this expression.
	 */
	private FevMasterForm getMasterForm() {
		return getContainingDefinitionField().getMasterForm();
	}
	
	/** Returns a text block model suited to the result type of the lookup. */
	@Override
	public FevTextBlock getTextBlockModel( FevDBState dbState, FevTextBlockTermReportFormatSpec termFormatSpec ) {
		// Quantity results take their model from the first term's result type, so they need that
		// term to be completely defined, because getTypeOfExpressionResult returns null otherwise.
		// Date and ink-colour models are sized from fixed sample text in the default font.
		switch( resultType ) {
		case RESULT_TYPE_UNIT_VALUE: {
			return getTypeOfExpressionResult( dbState ).getTextBlockModel( termFormatSpec, dbState );
		}
			
		case RESULT_TYPE_CONDITION: {
			Log.fatal( "Should not be used" );
			return null;
		}
		
		case RESULT_TYPE_DATE:
			return new FevTextBlock( new FevString( "YY/MM/DD" ), FevFont.getDefaultFont() );
			
		case RESULT_TYPE_TEXT:
			return getTextResultTypeTextBlockModel( dbState );
			
		case RESULT_TYPE_INK_COLOR: 
			return new FevTextBlock( new FevString( "AAAAA" ), FevFont.getDefaultFont() );
			
		default:
			Log.fatal( "Invalid result type constant: %d", resultType );
			return null;
		}
	}
	
	
	@Override
	public FevTextBlockTermReportFormatSpec getDefaultTextBlockTermReportFormatSpec( FevDBState dbState ) {
		// Only quantity and date results have a format spec. The quantity case reads
		// unitValueInputSpecification directly, so the spec must already be set.
		switch( resultType ) {
		case RESULT_TYPE_UNIT_VALUE:
			return unitValueInputSpecification.getDefaultUnitValueTextBlockTermReportFormatSpec();
			
		case RESULT_TYPE_CONDITION:
			Log.fatal( "Should not be used" );
			return null;
			
		case RESULT_TYPE_DATE:
			return new FevDateTextBlockTermReportFormatSpec();
			
		case RESULT_TYPE_TEXT:
			return null;
			
		case RESULT_TYPE_INK_COLOR:
			return null;
			
		default:
			Log.fatal( "Invalid result type constant: %d", resultType );
			return null;
		}
	}
	
	
	/** Outlined text block sized to the largest of the case terms' text block models. */
	private FevTextBlock getTextResultTypeTextBlockModel( FevDBState dbState ) {
		// How wide: Can be a lookup on anything. The worst case should be built, so iterate over choices and 
		// find bounding rect.
		int maxWidth = 0;
		int maxHeight = 0;
		// Takes the largest width and the largest height separately; for example, term models of
		// 40x10 and 25x18 pixels give a 40x18 outlined block, and an empty term list gives 0x0.
		for( FevCaseTerm caseTerm: caseTerms ){
			FevTextBlock termTextBlockModel = caseTerm.getTextBlockModel( dbState );
			maxWidth = Math.max( maxWidth, termTextBlockModel.getSizeInPixels().getWidth() );
			maxHeight = Math.max( maxHeight, termTextBlockModel.getSizeInPixels().getHeight() );
		}
		FevTextBlock textBlock = new FevTextBlock( new FevDimension( maxWidth, maxHeight ) );
		textBlock.setOutlined( true );
		return textBlock;
	}
	
	
	/**
	 * Each term's condition result is cast to a boolean result, so term conditions must evaluate
	 * to a boolean. A reference failure while evaluating a condition propagates out of eval,
	 * unlike one while evaluating a value. The none-of-the-above term's condition is tested in the
	 * loop as well. With no terms, the fallback get(-1) throws IndexOutOfBoundsException.
	 */
	@Override
	public FevExpressionResult eval( FevExecutionContext executionContext )
			throws FevReferenceException {
		
		// The first term whose condition holds wins.
		for( int i = 0; i < caseTerms.size(); i ++ ) {
			FevCaseTerm caseTerm = caseTerms.get( i );
			FevBooleanExpressionResult booleanExpressionResult =
					(FevBooleanExpressionResult)caseTerm.evaluateTermConditionExpression( executionContext );
			boolean booleanResult = booleanExpressionResult.getBooleanResult();
			if( booleanResult ){
				return evaluateTerm( caseTerm, executionContext );
			}
		}
		
		// No condition held: fall back to the last term.
		return evaluateTerm( caseTerms.get( caseTerms.size() - 1 ), executionContext );
	}
	
	
	/**
	 * Only the value evaluation is guarded. A reference failure there is replaced by the default
	 * result of the term's own result type, so the lookup still returns a result of the expected
	 * type.
	 */
	private FevExpressionResult evaluateTerm( FevCaseTerm caseTerm, FevExecutionContext executionContext ) { 
		FevExpressionResult expressionResult = null;
		try {
			expressionResult = caseTerm.evaluateTermValueExpression( executionContext );
		} catch( FevReferenceException ex ) {
			// Use the default result of the term's type.
			expressionResult = caseTerm.getTermExpressionResultType( executionContext.getDBState() ).
					getDefaultExpressionResult();
		}
		return expressionResult;
	}
	
	
	/**
	 * Throws on an empty term list and returns null while the first term is incomplete; the other
	 * terms are assumed to share its type.
	 */
	@Override
	public FevExpressionResultType getTypeOfExpressionResult( FevDBState dbState ) {
		// The result type is taken from the first term.
		if( ! caseTerms.get( 0 ).isCompletelyDefined( dbState ) ) {
			return null;
		}
		
		return caseTerms.get( 0 ).getTermExpressionResultType( dbState );
	}


	@Override
	public ArrayList<FevPageNumberExpression> getPageNumberExpressions() {
		// Hands an empty element list to the inherited combiner.
		ArrayList<FevParseElement> parseElementsList = new ArrayList<FevParseElement>();
		return combinePageNumberLists( parseElementsList );
	}
	
	
	@Override
	public ArrayList<FevNumberPagesExpression> getNumberPagesExpressions() {
		// Same as getPageNumberExpressions, for number-of-pages expressions.
		ArrayList<FevParseElement> parseElementsList = new ArrayList<FevParseElement>();
		return combineNumberPagesLists( parseElementsList );
	}

	
	/**
	 * Besides returning the value, this fills every null saved unit. A unit of the matching
	 * category is taken from the current value; otherwise a default is used: the hour unit for
	 * plain units, the default rate and exchange-rate units, and the home currency. For example,
	 * with a currency value and nothing saved, savedUnit becomes the hour unit and
	 * savedCurrencyUnit becomes the current currency.
	 */
	public FevUnitValue getUnitValue() {
		// A missing value becomes zero in the home currency.
		if( unitValue == null ) {
			// Not sure this ever happens
			FevCurrencyUnit homeCurrency = FevCommonMain.returnCurrencyExchangeDB().getHomeCurrency();
			setUnitValue( new FevUnitValue( new FevValue( 0 ), homeCurrency ) );
		}
		
		if( savedUnit == null ) {
			if( ! (unitValue.getUnit().isCurrency() || unitValue.getUnit().isRateUnit() ) ) {
				savedUnit = unitValue.getUnit();
			} else {
				savedUnit = FevUnitDefinitions.timeHour;	// Better than nothing
			}
		}
		
		if( savedRateUnit == null ) {
			FevUnit unit = unitValue.getUnit();
			if( unit.isRateUnit() && ! ( (FevRateUnit)unit ).isCurrencyConversion() ) {
				savedRateUnit = (FevRateUnit)unitValue.getUnit();
			} else {
				savedRateUnit = FevUnitDefinitions.getDefaultRateUnit();
			}
		}
		
		// The exchange-rate slot is filled only in a multi-currency system and stays null
		// otherwise.
		if( savedExchangeRateUnit == null && FevCommonMain.returnCurrencyExchangeDB().isMultiCurrency() ) {
			FevUnit unit = unitValue.getUnit();
			if( unit.isRateUnit() && ( (FevRateUnit)unit ).isCurrencyConversion() ) {
				savedExchangeRateUnit = (FevRateUnit)unitValue.getUnit();
			} else {
				savedExchangeRateUnit = FevUnitDefinitions.getDefaultExchangeRateUnit();
			}
		}
		
		if( savedCurrencyUnit == null ) {
			if( unitValue.getUnit().isCurrency() ) {
				savedCurrencyUnit = (FevCurrencyUnit)unitValue.getUnit();
			} else {
				savedCurrencyUnit = FevCommonMain.returnCurrencyExchangeDB().getHomeCurrency();
			}
		}
		return unitValue;
	}

	
	/**
	 * Replaces the value without touching the saved units or the spec.
	 */
	public void setUnitValue( FevUnitValue unitValue ) {
		this.unitValue = unitValue;
	}


	/**
	 * Fills the field with the default spec on first use, so later handlers that rebuild the spec
	 * from this one see a non-null base.
	 */
	public FevUnitValueInputSpecification getUnitValueInputSpecification() {
		if( unitValueInputSpecification == null ) {
			unitValueInputSpecification =
					FevUnitValueInputSpecification.getDefaultUnitValueInputSpecification();
		}
		return unitValueInputSpecification;
	}

	@Override
	public FevLookupExpression copy( FevParseElement parentParseElement ) {
		// Built with the given parent and then filled by copyData, so copied children belong to
		// the new expression.
		FevLookupExpression lookupExpression = new FevLookupExpression( parentParseElement );
		lookupExpression.copyData( this );
		return lookupExpression;
	}


	/**
	 * Case terms and the choice field expression are copied with this as parent. Units and unit
	 * value are the same objects as in the source; the spec, which sign and digit edits change in
	 * place, is duplicated.
	 */
	private void copyData( FevLookupExpression source ) {
		// Because setUnitsFromUnitValueSpecification runs last, a copy that has a spec ends with a
		// zero unit value in the spec's first unit and with that unit in the matching saved slot,
		// replacing what was assigned above. Without a spec the source's unit value is kept.
		super.copyData( source );
		caseOnChoice = source.caseOnChoice;
		resultType = source.resultType;
		
		choiceFieldExpression = source.choiceFieldExpression.copy( this );
		caseTerms = new ArrayList<FevCaseTerm>();
		for( FevCaseTerm sourceCaseTerm: source.caseTerms ) {
			caseTerms.add( sourceCaseTerm.copy( this ) );
		}
		
		savedCurrencyUnit = source.savedCurrencyUnit;
		savedUnit = source.savedUnit;
		savedRateUnit = source.savedRateUnit;
		savedExchangeRateUnit = source.savedExchangeRateUnit;
		unitChooserCurrentChosenUnitTypeID = source.unitChooserCurrentChosenUnitTypeID;
		rateUnitChooserCurrentChosenUnitTypeID = source.rateUnitChooserCurrentChosenUnitTypeID;
		currencyChooserCurrentChosenUnitTypeID = source.currencyChooserCurrentChosenUnitTypeID;
		rateCurrencyChooserCurrentChosenUnitTypeID = source.rateCurrencyChooserCurrentChosenUnitTypeID;
		exchangeRateCurrencyChooserCurrentChosenUnitTypeID = source.exchangeRateCurrencyChooserCurrentChosenUnitTypeID;
		
		unitValue = source.unitValue;
		unitValueInputSpecification = source.unitValueInputSpecification == null ? null : source.unitValueInputSpecification.copy();
		if( unitValueInputSpecification != null ) {
			setUnitsFromUnitValueSpecification();
		}
	}
	
	
	@Override
	public void writeExpressionData( FevOutputStream out ) throws FevStreamException {
		// The field order must match readExpressionData_V2 exactly: marker, result type, mode,
		// term count, terms, choice field expression, then the unit section (possibly-null value,
		// null flag, spec) only for quantity results, then the end marker.
		out.writeHandleStartMarker( handle );
		out.writeInt( resultType );
		out.writeBoolean( caseOnChoice );
		out.writeInt( caseTerms.size() );
		for( FevCaseTerm caseTerm: caseTerms ) {
			caseTerm.write( out );
		}
		choiceFieldExpression.write( out );
		if( getResultType() == RESULT_TYPE_UNIT_VALUE ) {
			out.writePossiblyNullUnitValue( unitValue );
			// True means the spec is absent and nothing more is written; the reader skips the spec
			// when it reads true.
			out.writeBoolean( unitValueInputSpecification == null );	// Flags a missing unit spec
			if( unitValueInputSpecification != null ) {
				unitValueInputSpecification.write( out );
			}
		}
		out.writeHandleEndMarker( handle );
	}


	@Override
	public void readExpressionData( FevInputStream in ) throws FevStreamException {
		// Picks the reader that matches the value getVersion() holds at this point. An unknown
		// version is logged and nothing is read, although the version is still reset below.
		switch( getVersion() ) {
		case 0: {
			readExpressionData_V0( in );
			break;
		}
			
		case 1: {
			readExpressionData_V1( in );
			break;
		}
		
		case 2: {
			readExpressionData_V2( in );
			break;
		}

		default: {
			Log.fatal( "Unknown version: %d", getVersion() );
		}
		}
		
		// Ensure the correct version is retained;
		setVersion( CURRENT_VERSION );
	}
	
	
	/** Version 0: no choice field expression and no unit value info. */
	public void readExpressionData_V0( FevInputStream in ) throws FevStreamException {
		
		// Case terms only. The choice field expression keeps the value it was constructed with,
		// and no unit value or spec is read.
		in.readHandleStartMarker( handle );
		
		resultType = in.readInt();
		caseOnChoice = in.readBoolean();
		caseTerms = new ArrayList<FevCaseTerm>();
		int numberCaseTerms = in.readInt();
		for( int i = 0; i < numberCaseTerms; i ++ ) {
			FevCaseTerm caseTerm =
				FevCaseTerm.constructFevConditionCaseTermFromInputStream( this, in );
			caseTerms.add( caseTerm );
		}
		
		in.readHandleEndMarker( handle );
	}

	
	/** Previous incarnation before adding unit value info to the class. */
	public void readExpressionData_V1( FevInputStream in ) throws FevStreamException {
		
		// Adds the choice field expression after the terms; the unit value and spec stay unset, to
		// be filled lazily by the getters.
		in.readHandleStartMarker( handle );
		
		resultType = in.readInt();
		caseOnChoice = in.readBoolean();
		caseTerms = new ArrayList<FevCaseTerm>();
		int numberCaseTerms = in.readInt();
		for( int i = 0; i < numberCaseTerms; i ++ ) {
			FevCaseTerm caseTerm =
				FevCaseTerm.constructFevConditionCaseTermFromInputStream( this, in );
			caseTerms.add( caseTerm );
		}

		choiceFieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream( this, in );
		
		in.readHandleEndMarker( handle );
	}
	
	public void readExpressionData_V2( FevInputStream in ) throws FevStreamException {
		
		// Mirrors writeExpressionData. resultType must be read before the test below, because the
		// unit section is present in the stream only for quantity results.
		in.readHandleStartMarker( handle );
		
		resultType = in.readInt();
		caseOnChoice = in.readBoolean();
		caseTerms = new ArrayList<FevCaseTerm>();
		int numberCaseTerms = in.readInt();
		for( int i = 0; i < numberCaseTerms; i ++ ) {
			FevCaseTerm caseTerm =
				FevCaseTerm.constructFevConditionCaseTermFromInputStream( this, in );
			caseTerms.add( caseTerm );
		}
		choiceFieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream( this, in );
		if( getResultType() == RESULT_TYPE_UNIT_VALUE ) {
			setUnitValue( in.readPossiblyNullUnitValue() );
			// True means no spec was written, so the field keeps its previous value.
			boolean nullUnitValueInputSpecification = in.readBoolean();	// Flags a missing unit spec
			if( ! nullUnitValueInputSpecification ) {
				unitValueInputSpecification = new FevUnitValueInputSpecification( in );
			}
		}
		in.readHandleEndMarker( handle );
	}


	// ************** Support for layout provider *********
	
	/** static because we do not want a construction vehicle object */
	public static FevString getStaticLayoutScript() {
	// Gives the layout text without needing an instance; getLayoutScript returns the same text.
	return new FevString( LAYOUT_SCRIPT );
}
	
	@Override
	public FevString getLayoutScript() {
		return new FevString( LAYOUT_SCRIPT );
	}
	
	@Override
	public boolean getGroupVisibilityFromLayoutableObject( FevParseContext parseContext, String id ) {
		// Exactly one of the currency, unit, rate and exchange-rate groups is visible for a given
		// unit. A currency shows currencyGroup, a non-rate non-currency unit shows unitGroup, and
		// a rate shows rateGroup or exchangeRateGroup depending on isCurrencyConversion. These
		// checks call getUnitValue, which may create the value and saved units.
		if( id.equalsIgnoreCase( "marginGroup" ) ) {
			return true;
		} else if( id.equalsIgnoreCase( "quantityGroup" ) ) {
			// The quantity settings appear only once at least one term is completely defined.
			return getResultType() == RESULT_TYPE_UNIT_VALUE && isReturnTypeDetermined( parseContext );
		} else if( id.equalsIgnoreCase( "currencyGroup" ) ) {
			return getUnitValue().getUnit().isCurrency();
		} else if( id.equalsIgnoreCase( "singleCurrencySystemGroup" ) ) {
			return ! FevCommonMain.returnCurrencyExchangeDB().isMultiCurrency();
		} else if( id.equalsIgnoreCase( "multipleCurrencySystemGroup" ) ) {
			return FevCommonMain.returnCurrencyExchangeDB().isMultiCurrency();
		} else if( id.equalsIgnoreCase( "unitGroup" ) ) {
			FevUnit unit = getUnitValue().getUnit();
			return ! (unit.isCurrency() || unit.isRateUnit() );
		} else if( id.equalsIgnoreCase( "rateGroup" ) ) {
			FevUnit unit = getUnitValue().getUnit();
			return ! unit.isCurrency() && unit.isRateUnit() && ! ( (FevRateUnit)unit ).isCurrencyConversion();
		} else if( id.equalsIgnoreCase( "exchangeRateGroup" ) ) {
			FevUnit unit = getUnitValue().getUnit();
			return ! unit.isCurrency() && unit.isRateUnit() && ( (FevRateUnit)unit ).isCurrencyConversion();
		} else if( id.equalsIgnoreCase( "choiceGroup" ) ) {
			return caseOnChoice;
		} else if( id.equalsIgnoreCase( "conditionGroup" ) ) {
			return ! caseOnChoice;
		} else if( id.equalsIgnoreCase( "choiceFieldSetGroup" ) ) {
			return choiceFieldExpression.isPointingToAField();
		} else if( id.equalsIgnoreCase( "picture" ) ) {
			return true;
		} else {
			Log.fatal( "Unknown group ID: %s", id );
			return false;
		}
	}
	
	
	/** There is at least one completely defined term. */
	private boolean isReturnTypeDetermined( FevParseContext parseContext ) {
		// An empty list reports false; otherwise one completely defined term is enough.
		if( caseTerms.size() == 0 ) {
			return false;
		}
		for( FevCaseTerm caseTerm: caseTerms ) {
			if( caseTerm.isCompletelyDefined( parseContext.getDBState() ) ) {
				return true;
			}
		}
		return false;
	}

	
	@Override
	public int getChoiceValueFromLayoutableObject( FevParseContext parseContext, String id ) {
		// Returns the index of the label to show. reset and firstConditionCaseTerm have a single
		// label, so they are always 0. currencyOrUnit encodes the unit category as 0 currency, 1
		// plain, 2 rate and 3 exchange rate.
		if( id.equalsIgnoreCase( "resultType" ) ) {
			return resultType;
		} else if( id.equalsIgnoreCase( "reset" ) ) {
			return 0;
		} else if( id.equalsIgnoreCase( "caseType" ) ) {
			return caseOnChoice ? 0 : 1;
		} else if( id.equalsIgnoreCase( "firstConditionCaseTerm" ) ) {
			return 0;
		} else if( id.equalsIgnoreCase( "signType" ) ) {
			
			return getUnitValueInputSpecification().getValueInputSpecification().getSignType();
			
		} else if( id.equalsIgnoreCase( "currencyOrUnit" ) ) {
			FevUnit unit = getUnitValue().getUnit();
			if( unit.isCurrency() ) {
				return 0;
			} else if( !unit.isRateUnit() ) {
				return 1;
			} else if( unit.isRateUnit() && ! ( (FevRateUnit)unit ).isCurrencyConversion() ) {
				return 2;
			} else {
				return 3;
			}
		} else {
			Log.fatal( "Unknown state id: %s", id );
			return -1;
		}
	}
	
	
	@Override
	public FevEditingMessages handleStateEventChoiceClick( FevParseContext parseContext, FevDIState choiceStateObject,
			FevPoint leftClickedCharacterTopLeft ) {
		
		// Each click advances the clicked choice to its next state. Changes to result type and
		// case type are refused with a message while the definition has dependents, and such
		// refusals return before the messages are refreshed.
		String id = choiceStateObject.getID();
		if( id.equalsIgnoreCase( "resultType" ) ) {
			if( hasDependencies( parseContext ) ) {
				return new FevEditingMessages( getMessageLayoutID(), "DefinitionIsUsedElsewhere" );
			}
			// Cycles 0 → 2 → 3 → 4 → 0: from 0 the increment gives 1, which is the condition type
			// and is skipped to 2; from 4 the increment gives 5, which exceeds the maximum and
			// wraps to 0.
			resultType ++;
			if( resultType == RESULT_TYPE_CONDITION ) {		// Condition is skipped
				resultType ++;
			}
			if( resultType > MAXIMUM_RESULT_TYPE ) {
				resultType = RESULT_TYPE_UNIT_VALUE;
			}
			// Old terms are discarded because their results have the old type. In condition mode a
			// lone none-of-the-above term is recreated. In choice mode the list stays empty until
			// a field is selected again.
			caseTerms = new ArrayList<FevCaseTerm>();
			if( ! caseOnChoice ) {
				FevCaseTerm noneOfTheAboveCaseTerm = new FevCaseTerm( this );
				noneOfTheAboveCaseTerm.setNoneOfTheAbove( true );
				caseTerms.add( noneOfTheAboveCaseTerm );
			}
		} else if( id.equalsIgnoreCase( "reset" ) ){
			// Returns every field to its initializer state; getUnitValue will then recreate the
			// value as zero in the home currency.
			caseTerms = new ArrayList<FevCaseTerm>();
			unitValueInputSpecification = null;
			resultType = RESULT_TYPE_UNIT_VALUE;
			caseOnChoice = true;
			choiceFieldExpression = new FevFieldExpression( this );
			// Unit choooser helpers
			unitChooserCurrentChosenUnitTypeID = -1;
			rateUnitChooserCurrentChosenUnitTypeID = -1;
			currencyChooserCurrentChosenUnitTypeID = -1;
			rateCurrencyChooserCurrentChosenUnitTypeID = -1;
			exchangeRateCurrencyChooserCurrentChosenUnitTypeID = -1;
			// Remember previous units
			savedUnit = null;
			savedCurrencyUnit = null;
			savedRateUnit = null;
			savedExchangeRateUnit = null;
			unitValue = null;
			unitValueInputSpecification = null;
			valueFieldEditState = new FevValueFieldEditState();
		} else if( choiceStateObject.getID().equalsIgnoreCase( "signType" ) ) {
			int signType = getUnitValueInputSpecification().getValueInputSpecification().getSignType();
			// Wraps after the fifth label, so sign type 4 becomes 0. The spec is changed in place.
			if( ++ signType > 4 ) {
				signType = 0;
			}
			getUnitValueInputSpecification().getValueInputSpecification().setSignType( signType );
		} else if( id.equalsIgnoreCase( "caseType" ) ) {
			if( hasDependencies( parseContext ) ) {
				return new FevEditingMessages( getMessageLayoutID(), "CannotChangeCaseTypeAsDefinitionIsUsedElseWhere" );
			}
			
			caseOnChoice = ! caseOnChoice;
			caseTerms = new ArrayList<FevCaseTerm>();
			// Switching to condition mode seeds one empty condition followed by the
			// none-of-the-above term. Switching to choice mode leaves the list empty until a field
			// is chosen.
			if( ! caseOnChoice ) {
				// create defaults
				FevCaseTerm firstCaseTerm = new FevCaseTerm( this );
				caseTerms.add( firstCaseTerm );
				FevCaseTerm noneOfTheAboveCaseTerm = new FevCaseTerm( this );
				noneOfTheAboveCaseTerm.setNoneOfTheAbove( true );
				caseTerms.add( noneOfTheAboveCaseTerm );
			}
		} else if( id.equalsIgnoreCase( "firstConditionCaseTerm" ) ) {
			// This choice is offered only in the ^empty^ section of the condition list, which is
			// the case when just the none term exists.
			FevCaseTerm conditionCaseTerm = new FevCaseTerm( this );
			caseTerms.add( 0, conditionCaseTerm );	// Maintain none-of-the-above at the end
		} else if( id.equalsIgnoreCase( "currencyOrUnit" ) ) {
			// Rotates the unit category currency → plain → rate → exchange rate → currency. The
			// outgoing unit is stored in its category's saved slot and the next category's saved
			// unit is restored, while the numeric value is kept. The saved units are the ones
			// getUnitValue filled in just above.
			FevUnitValue currentUnitValue = getUnitValue();
			FevUnit unit = getUnitValue().getUnit();
			if( unit.isCurrency() ) {
				savedCurrencyUnit = (FevCurrencyUnit)currentUnitValue.getUnit();
				setUnitValue( new FevUnitValue( unitValue.getValue(), savedUnit ) );
			} else if( ! unit.isRateUnit() ) {
				savedUnit = unitValue.getUnit();
				setUnitValue( new FevUnitValue( unitValue.getValue(), savedRateUnit ) );
			} else if( unit.isRateUnit() && ! ( (FevRateUnit)unit ).isCurrencyConversion() ) {
				savedRateUnit = (FevRateUnit)unitValue.getUnit();
				setUnitValue( new FevUnitValue( unitValue.getValue(), savedExchangeRateUnit ) );
			} else {
				savedExchangeRateUnit = (FevRateUnit)unitValue.getUnit();
				setUnitValue( new FevUnitValue( unitValue.getValue(), savedCurrencyUnit ) );
			}
		} else {
			Log.fatal( "Unknown state id: %s", id );
		}
		
		// Messages are refreshed after any accepted change, and the result is always NO_MESSAGE on
		// this path.
		handleMessages( parseContext.getDBState() );
		return FevEditingMessages.NO_MESSAGE;
	}
	
	
	/**
	 * Tells whether changing the result type, case type or unit dimension is blocked because the
	 * definition is used elsewhere.
	 */
	private boolean hasDependencies( FevParseContext parseContext ){
		return cannotChangeBecauseOfDependencies( parseContext );
	}
	
	
	private FevChoice getTargetChoiceField() {
		FevField targetField = null;
		if( ! ( targetField instanceof FevChoice ) ) {
			Log.fatal( "Expecting FevChoice field. Found: %s with class %s",
					targetField.getLabel(), targetField.getClassName() );
		}
		return (FevChoice)targetField;
	}
	
	
	@Override
	public boolean isFieldAppropriateForChoosing( FevParseContext parseContext, FevField field, String id ) {
		// Voided fields are excluded first. Choice fields and form references are both offered.
		if( id.equalsIgnoreCase( "choiceChooser" ) ) {
			if( field.isVoided() ) {
				return false;
			}
			return field.isChoice() || field.isFormRef();
		} else {
			Log.fatal( "Unknown stateID (%s) calling isFieldAppropriateForChoosing in class: %s", id, getClassName() );
			return false;
		}
	}
	
	
	@Override
	public FevEditingMessages handleFieldSelectedClick( FevParseContext parseContext,
			FevDIFieldChooserState ratesFieldChooserStateObject, FevMasterFormFieldPath fieldPath ) {
		
		// The path is remembered only when it ends at a field, so getPreviousMasterFormFieldPath
		// keeps returning the last real field after a selection that stops short of one. Terms are
		// rebuilt only in that case too; otherwise the existing terms stay.
		String id = ratesFieldChooserStateObject.getID();
		if( id.equalsIgnoreCase( "choiceChooser" ) ) {
			if( fieldPath.isPointingToAField() ){
				previousMasterFormFieldPath = fieldPath;
			}
			
			choiceFieldExpression.setMasterFormFieldPath( fieldPath );
			
			if( choiceFieldExpression.isPointingToAField() ) {
				setUpChoices( parseContext );
			}
		} else {
			Log.fatal( "Unknown state id for field selected: %s", id );
		}
		
		handleMessages( parseContext.getDBState() );
		return FevEditingMessages.NO_MESSAGE;
	}
	
	
	@Override
	public FevMasterFormFieldPath getPreviousMasterFormFieldPath( String id ) {
		// The same remembered path is returned for every chooser id.
		return previousMasterFormFieldPath;
	}
	
	
	/** Create a case term for each choice, and one for none of the above if the choice field allows it. This is
	 * run when the field is selected.*/
	private void setUpChoices( FevParseContext parseContext ) {
		// The cast needs the chosen path to end at a choice field. All existing terms are
		// replaced. Each term's case expression is the field path with its last component's index
		// replaced by an encoding of the field index and the choice index; for example, three
		// choices on a field that allows none give four terms, for choice items 0, 1, 2 and 99,
		// with the none term last as eval's fallback expects.
		FevChoice choice = (FevChoice)choiceFieldExpression.getMasterFormFieldPath().getTargetMasterFormField(
				parseContext.getDBState() );
		FevChoiceFieldAncillaryData choiceFieldAncillaryData = choice.getChoiceFieldAncillaryData();
		int numberChoices = choiceFieldAncillaryData.getNumberChoices();
		caseTerms = new ArrayList<FevCaseTerm>();
		FevMasterFormFieldPath masterFormFieldPath = choiceFieldExpression.getMasterFormFieldPath();
		for( int i = 0; i < numberChoices; i ++ ) {
			FevCaseTerm caseTerm = new FevCaseTerm( this );
			FevMasterFormFieldPathComponent masterFormFieldPathComponent = masterFormFieldPath.getLastComponent();
			int fieldIndex = masterFormFieldPathComponent.getFieldIndex();
			int encodedChoiceIndex = FevMasterFormFieldPath.getEncodedChoiceIndex( fieldIndex, i );
			FevMasterFormFieldPathComponent choiceItemFieldPathComponent =
				masterFormFieldPathComponent.getCopyWithUpdatedIndex( encodedChoiceIndex );
			FevMasterFormFieldPath termMasterFormFieldPath = masterFormFieldPath.getCopyWithLastComponentReplaced(
					choiceItemFieldPathComponent );
			caseTerm.setCaseExpression( new FevFieldExpression( this, termMasterFormFieldPath ) );
			caseTerms.add( caseTerm );
		}
		// Get the none-of-the-above case
		if( choiceFieldAncillaryData.isAllowsNone() ) {
			FevCaseTerm caseTerm = new FevCaseTerm( this );
			FevMasterFormFieldPathComponent masterFormFieldPathComponent = masterFormFieldPath.getLastComponent();
			int fieldIndex = masterFormFieldPathComponent.getFieldIndex();
			// 99 is the item index of the none-of-the-above choice
			int encodedChoiceIndex = FevMasterFormFieldPath.getEncodedChoiceIndex( fieldIndex, 99 ); 
			FevMasterFormFieldPathComponent choiceItemFieldPathComponent =
				masterFormFieldPathComponent.getCopyWithUpdatedIndex( encodedChoiceIndex );
			FevMasterFormFieldPath termMasterFormFieldPath = masterFormFieldPath.getCopyWithLastComponentReplaced(
					choiceItemFieldPathComponent );
			caseTerm.setCaseExpression( new FevFieldExpression( this, termMasterFormFieldPath ) );
			caseTerms.add( caseTerm );
			
		}
	}
	
	
	@Override
	public FevMasterFormFieldPath getCurrentMasterFormFieldPath( FevParseContext parseContext, String id ) {
		if( id.equalsIgnoreCase( "choiceChooser" ) ) {
			return choiceFieldExpression.getMasterFormFieldPath();
		} else {
			Log.fatal( "Unknown stateID (%s) calling getCurrentMasterFormFieldPath in class: %s", id, getClassName() );
			return null;
		}
	}
	
	
	/** Decide whether the term is in view or input mode. Always input mode here. */
	@Override
	public boolean isEditMode( FevParseContext parseContext, FevDIListState listState, int listMemberIndex ) {
		// Every term is always laid out in input mode.
		return true;
	}

	
	@Override
	public FevEditingMessages layoutItemInList( FevDirectLayout layout, FevDIListState listState, int item ) {
		// List items map directly to term indexes. The condition list's count leaves out the last
		// term, so the none-of-the-above term is laid out only by layoutSubordinate.
		String id = listState.getID();
		if( id.equalsIgnoreCase( "CaseOnChoiceTermList" ) ) {
			caseTerms.get( item ).addStateToLayout( layout );
		} else if( id.equalsIgnoreCase( "CaseOnConditionTermList" ) ) {
			caseTerms.get( item ).addStateToLayout( layout );
		} else {
			Log.fatal( "Unknown list stateID: %s", id );
		}
		return FevEditingMessages.NO_MESSAGE;
	}
	
	
	@Override
	public FevEditingMessages layoutSubordinate( FevDirectLayout layout, String id ) {
		if( id.equalsIgnoreCase( "noneOfAbove" ) ) {
			
			// Lays out the last term, which in condition mode is the none-of-the-above term;
			// nothing is laid out for an empty list.
			if( caseTerms.size() > 0 ) {
				caseTerms.get( caseTerms.size() - 1 )
				.addStateToLayout( layout );
			}
		} else {
			Log.fatal( "Unknown subordinate ID: %s", id );
		}
		return FevEditingMessages.NO_MESSAGE;
	}
	
	
	@Override
	public int getNumberInList( FevParseContext parseContext, FevDIListState listState ) {
		String id = listState.getID();
		// For example, a condition lookup with three terms shows two conditions plus the none term
		// laid out separately.
		if( id.equalsIgnoreCase( "CaseOnChoiceTermList" ) ) {
			return caseTerms.size();
		} else if( id.equalsIgnoreCase( "CaseOnConditionTermList" ) ) {
			return caseTerms.size() - 1;	// The none-of-the-above term is laid out separately
		} else {
			Log.fatal( "Unknown list stateID: %s", id );
			return -1;
		}
	}
	
	
	@Override
	public FevEditingMessages deleteListMember( FevParseContext parseContext, FevDIListState listState,
			int listMemberIndexIndex ) {
		String id = listState.getID();
		if( id.equalsIgnoreCase( "CaseOnChoiceTermList" ) ) {
			Log.fatal( "Cannot delete a choice case" );
		} else if( id.equalsIgnoreCase( "CaseOnConditionTermList" ) ) {
			// Indexes come from the condition list, which never includes the none term. Deleting
			// the last condition leaves only that term, and the list's ^empty^ section then offers
			// "Add a condition".
			caseTerms.remove( listMemberIndexIndex );
		} else {
			Log.fatal( "Unknown list stateID: %s", id );
		}
		handleMessages( parseContext.getDBState() );
		return FevEditingMessages.NO_MESSAGE;
	}
	
	
	@Override
	public FevEditingMessages insertBeforeInList( FevParseContext parseContext, FevDIListState listState,
			int insertIndex ) {
		String id = listState.getID();
		if( id.equalsIgnoreCase( "CaseOnChoiceTermList" ) ) {
			Log.fatal( "Cannot insert a new choice case" );
		} else if( id.equalsIgnoreCase( "CaseOnConditionTermList" ) ) {
			FevCaseTerm caseTerm = new FevCaseTerm( this );
			// The new empty condition takes the clicked index, which pushes the clicked condition
			// down one place.
			caseTerms.add( insertIndex, caseTerm );
		} else {
			Log.fatal( "Unknown list stateID: %s", id );
		}
		handleMessages( parseContext.getDBState() );
		return FevEditingMessages.NO_MESSAGE;
	}
	
	
	@Override
	public FevEditingMessages insertAfterInList( FevParseContext parseContext, FevDIListState listState,
			int insertIndex ) {
		String id = listState.getID();
		if( id.equalsIgnoreCase( "CaseOnChoiceTermList" ) ) {
			Log.fatal( "Cannot insert a new choice case" );
		} else if( id.equalsIgnoreCase( "CaseOnConditionTermList" ) ) {
			FevCaseTerm caseTerm = new FevCaseTerm( this );
			caseTerms.add( insertIndex + 1, caseTerm );	// Keep before none-of-the-above
		} else {
			Log.fatal( "Unknown list stateID: %s", id );
		}
		handleMessages( parseContext.getDBState() );
		return FevEditingMessages.NO_MESSAGE;
	}
	
	
	@Override
	public FevEditingMessages moveUp( FevParseContext parseContext, FevDIListState listState, int caseIndex ) {
		String id = listState.getID();
		if( id.equalsIgnoreCase( "CaseOnChoiceTermList" ) ) {
			Log.fatal( "Cannot re-order a new choice case" );
		} else if( id.equalsIgnoreCase( "CaseOnConditionTermList" ) ) {
			// Removes the term and reinserts it one place earlier, so caseIndex must be at least
			// 1; for example, [A,B,None] with caseIndex 1 gives [B,A,None].
			FevCaseTerm caseTerm = caseTerms.remove( caseIndex );
			caseTerms.add( caseIndex - 1, caseTerm );
		} else {
			Log.fatal( "Unknown list stateID: %s", id );
		}
		return FevEditingMessages.NO_MESSAGE;
	}
	
	
	@Override
	public FevEditingMessages moveDown( FevParseContext parseContext, FevDIListState listState, int caseIndex ) {
		String id = listState.getID();
		if( id.equalsIgnoreCase( "CaseOnChoiceTermList" ) ) {
			Log.fatal( "Cannot re-order a new choice case" );
		} else if( id.equalsIgnoreCase( "CaseOnConditionTermList" ) ) {
			// Removes the term and reinserts it one place later; for example, [A,B,C,None] with
			// caseIndex 0 gives [B,A,C,None].
			FevCaseTerm caseTerm = caseTerms.remove( caseIndex );
			caseTerms.add( caseIndex + 1, caseTerm );
		} else {
			Log.fatal( "Unknown list stateID: %s", id );
		}
		return FevEditingMessages.NO_MESSAGE;
	}
	
	
	@Override
	public FevString getProxyFromLayoutableObject( FevParseContext parseContext, String proxy ) {
		// ~choice text~ uses the parse context's current list member, so it is meaningful only
		// while a list item is being laid out. In choice mode ~noneChosenDescription~ casts the
		// chosen field's ancillary data to choice data, so a choice field must be chosen; in
		// condition mode it uses the default message text.
		if( proxy.equalsIgnoreCase( "~choice text~" ) ) {
			int listMemberIndex = parseContext.getCurrentListMemberIndex();
			FevCaseTerm caseTerm = caseTerms.get( listMemberIndex );
			return caseTerm.getChoiceDescription( parseContext );
		} else if( proxy.equalsIgnoreCase( "~noneChosenDescription~" ) ) {
			if( caseOnChoice ) {
				FevChoiceFieldAncillaryData choiceFieldAncillaryData =
					(FevChoiceFieldAncillaryData)choiceFieldExpression.getTargetMasterFormField(
							parseContext.getDBState() ).getAncillaryData();
				return choiceFieldAncillaryData.getNoneChosenDescription();
			} else {
				return FevLayoutScriptManager.getMessageText( getMessageLayoutID(), "noneChosenDefaultDescription" );
			}
		} else if( proxy.equalsIgnoreCase( "~ownerFieldName~" ) ) {
			return getContainingDefinitionField().getLabel();
		} else if( proxy.equalsIgnoreCase( "~picture~" ) ) {
			return getQuantityPicture();
		} else if( proxy.equalsIgnoreCase( "~home currency description~" ) ) {
			FevCurrencyUnit homeCurrency = FevCommonMain.returnCurrencyExchangeDB().getHomeCurrency();
			// Currency name and country name joined by a single space.
			return homeCurrency.getCurrencyName().concat( " " ).concat( homeCurrency.getCountryName() );
		} else if( proxy.equalsIgnoreCase( "~homeCurrencyCode~" ) ) {
			FevCurrencyUnit homeCurrency = FevCommonMain.returnCurrencyExchangeDB().getHomeCurrency();
			return homeCurrency.getCurrencyCode();
		} else if( proxy.equalsIgnoreCase( "~homeCurrencySymbol~" ) ) {
			FevCurrencyUnit homeCurrency = FevCommonMain.returnCurrencyExchangeDB().getHomeCurrency();
			return homeCurrency.getSymbol();
		} else if( proxy.equalsIgnoreCase( "~rateCurrencyCode~" ) ) {
			FevUnit unit = getUnitValue().getUnit();
			// The rate currency code exists only for rate units; other units get a fixed
			// placeholder text.
			if( unit instanceof FevRateUnit ) {
				FevRateUnit rateUnit = (FevRateUnit)unit;
				return rateUnit.getCurrencyUnit().getCurrencyCode();
			} else {
				return new FevString( "enter currency for rate" ); // should not see this.
			}
		} else if( proxy.equalsIgnoreCase( "~exchangeRateCurrencyCode~" ) ) {
			FevUnit unit = getUnitValue().getUnit();
			if( unit instanceof FevExchangeRateUnit ) {
				FevExchangeRateUnit exchangeRateUnit = (FevExchangeRateUnit)unit;
				return exchangeRateUnit.getTradingCurrencyUnit().getCurrencyCode();
			} else {
				return new FevString( "enter currency for exchange rate" ); // should not see this.
			}
		} else if( proxy.equalsIgnoreCase( "~COLON~" ) ) {
			return new FevString( ":" );
		} else if( proxy.equalsIgnoreCase( "~formeverMaximumNumberBefore~" ) ) {
			// Both digit-limit proxies are built with the same arguments.
			return new FevString( 14, true, 2, 2 );
		} else if( proxy.equalsIgnoreCase( "~formeverMaximumNumberAfter~" ) ) {
			return new FevString( 14, true, 2, 2 );
		} else {
			return super.getProxyFromLayoutableObject( parseContext, proxy );
		}
	}
	
	
	@Override
	public FevStatefulValue getStatefulValueFromLayoutableObject( FevParseContext parseContext, String id ) {
		// The same value is returned for any id: the current number paired with the retained edit
		// state and the spec's edit spec.
		FevValue constantValue = getUnitValue().getValue();
		return new FevStatefulValue( constantValue, valueFieldEditState,
				getUnitValueInputSpecification().getValueInputSpecification().getValueEditSpec() ); 
	}
	
	
	@Override
	public FevValueEditSpec getValueEditSpecFromLayoutableObject( FevParseContext parseContext, String id ) {
		return getUnitValueInputSpecification().getValueInputSpecification().getValueEditSpec();
	}
	
	
	@Override
	public FevEditingMessages handleStateEventValueChange( FevParseContext parseContext,
			FevDIValueEntryState dataEntryStateObject, FevStatefulValue updatedStatefulValue ) {
		// The edit state is kept so partial input survives, and the new number keeps the current
		// unit.
		valueFieldEditState = updatedStatefulValue.getValueEditState();
		FevValue updatedConstantValue = updatedStatefulValue.getValue();
		setUnitValue( new FevUnitValue( updatedConstantValue, getUnitValue().getUnit() ) );
		
		handleMessages( parseContext.getDBState() );
		return FevEditingMessages.NO_MESSAGE;
	}
	
	
	@Override
	public FevEditingMessages handleStateEventNumberEntryChange( FevParseContext parseContext,
			FevDINumberEntryState numberEntryStateObject, int listIndex, int numberVal, int numberDecimalPlaces ) {

		// Negative entries are ignored without a message, and entries above 14 are refused with a
		// message. Zero is refused only when the other side is also zero; for example, with 0
		// digits after the point, setting 0 before is rejected. Accepted counts change the spec in
		// place, and the current value is restricted to the new count, with 100 passed for the
		// unchanged side.
		if( numberEntryStateObject.getID().equalsIgnoreCase( "maxBeforeDecimal" ) ) {
			if( numberVal < 0 ) {
				
				return FevEditingMessages.NO_MESSAGE;
				
			} else if( numberVal > 14 ) {
				
				FevString message = FevLayoutScriptManager.getMessageTextWithProxiesReplaced( getMessageLayoutID(),
						"aboveMaxDigitsBefore", this );
				return new FevEditingMessages( message );
			
			} else if( numberVal == 0 &&
					getUnitValueInputSpecification().getValueInputSpecification().
					getNumberOfDigitsAfterDecimalPoint() == 0 ) {
				
				FevString message = FevLayoutScriptManager.getMessageTextWithProxiesReplaced( getMessageLayoutID(),
						"cannotSetAllDigitsToZero", this );
				return new FevEditingMessages( message );
			
			}
			getUnitValueInputSpecification().getValueInputSpecification().setNumberOfDigitsBeforeDecimalPoint(
					numberVal );
			FevValue value = getUnitValue().getValue();
			value = value.restrictValueToGivenNumberDigits( numberVal, 100 );
			setUnitValue( new FevUnitValue( value, getUnitValue().getUnit() ) );
			
		} else if( numberEntryStateObject.getID().equalsIgnoreCase( "maxAfterDecimal" ) ) {
			
			// Same checks as for the digits before the point, with the roles of the two sides
			// swapped.
			if( numberVal < 0 ) { 
				
				return FevEditingMessages.NO_MESSAGE;
			
			} else if( numberVal > 14 ) {
				
				FevString message = FevLayoutScriptManager.getMessageTextWithProxiesReplaced( getMessageLayoutID(),
						"aboveMaxDigitsAfter", this );
				return new FevEditingMessages( message );
			
			} else if( numberVal == 0 &&
					getUnitValueInputSpecification().getValueInputSpecification().
							getNumberOfDigitsBeforeDecimalPoint() == 0 ) {
				
				FevString message = FevLayoutScriptManager.getMessageTextWithProxiesReplaced( getMessageLayoutID(),
						"cannotSetAllDigitsToZero", this );
				return new FevEditingMessages( message );
			}
			
			getUnitValueInputSpecification().getValueInputSpecification().setNumberOfDigitsAfterDecimalPoint(
					numberVal );
			FevValue value = getUnitValue().getValue();
			value = value.restrictValueToGivenNumberDigits( 100, numberVal );
			setUnitValue( new FevUnitValue( value, getUnitValue().getUnit() ) );
		} else {
			Log.fatal( "Unknown number entry state id: %s", numberEntryStateObject.getID() );
			
		}
		handleMessages( parseContext.getDBState() );
		return FevEditingMessages.NO_MESSAGE;
	}
	

	@Override
	public FevString getNumberValueFromLayoutableObject( FevParseContext parseContext, String id ) {
		// An unknown id is logged and yields null.
		FevString numberString = null;
		if( id.equalsIgnoreCase( "maxBeforeDecimal" ) ) {
			return new FevString( getUnitValueInputSpecification().getValueInputSpecification().
					getNumberOfDigitsBeforeDecimalPoint() );
		} else if( id.equalsIgnoreCase( "maxAfterDecimal" ) ) {
			return new FevString(
					getUnitValueInputSpecification().getValueInputSpecification().getNumberOfDigitsAfterDecimalPoint() );
		} else {
			Log.fatal( "Unknown number entry state id: %s", id );
		}
		return numberString;
	}
	
	
	/**
	 * The display mask of the current spec in localized form, shown by the ~picture~ proxy.
	 */
	private FevString getQuantityPicture() {
		return getUnitValueInputSpecification().getLocalizedMaskString();
	}
	

	@Override
	public int getChosenUnitTypeID( FevParseContext parseContext, FevDIUnitChooserState unitChooserState ) {
		// IDs other than the two unit choosers are resolved by the superclass.
		if( unitChooserState.getID().equalsIgnoreCase( "unitChooser" ) ) {
			return unitChooserCurrentChosenUnitTypeID;
		} else if( unitChooserState.getID().equalsIgnoreCase( "rateUnitChooser" ) ) {
			return rateUnitChooserCurrentChosenUnitTypeID;
		} else {
			return super.getChosenUnitTypeID( parseContext, unitChooserState );
		}
	}

	@Override
	public FevEditingMessages handleUnitSelectedClick( FevParseContext parseContext,
			FevDIUnitChooserState unitChooserState, int choosedUnitTypeID ) {
		// A positive ID adopts that unit for the current value and for savedUnit, and rebuilds the
		// spec with this single unit while keeping its value settings. The stored ID becomes -2
		// when a positive unit was already chosen: choosing 12 from -1 stores 12, then choosing 15
		// stores -2. This reads the unitValue field directly, so getUnitValue must have created
		// the value already.
		if( unitChooserState.getID().equalsIgnoreCase( "unitChooser" ) ) {
			int previousUnitID = unitChooserCurrentChosenUnitTypeID;
			unitChooserCurrentChosenUnitTypeID = choosedUnitTypeID;
			if( choosedUnitTypeID > 0 ) {
				FevUnit unit = FevUnitDefinitions.getUnitByID( choosedUnitTypeID );
				setUnitValue( new FevUnitValue( unitValue.getValue(), unit ) );
				savedUnit = unit;
				if( previousUnitID > 0 ) {
					unitChooserCurrentChosenUnitTypeID = -2; // Chosen, rather than 'none chosen'
				}
				
				// Update the unit specification
				ArrayList<FevUnit> units = new ArrayList<FevUnit>();
				units.add( unit );
				FevUnitInputSpecification unitInputSpecification = new FevUnitInputSpecification( units, 1 );
				unitValueInputSpecification =
					new FevUnitValueInputSpecification( unitValueInputSpecification.getValueInputSpecification(),
							unitInputSpecification );
				
			} else { // Choosing none set the chosen index
				unitChooserCurrentChosenUnitTypeID = choosedUnitTypeID;
				// Leave unit specification alone - the list of units has not changed
			}
			
			return FevEditingMessages.NO_MESSAGE;	

		} else if( unitChooserState.getID().equalsIgnoreCase( "rateUnitChooser" ) ) {
			// Only the denominator of the current rate unit is replaced, so its currency stays.
			// The new rate becomes the value's unit, savedRateUnit and the spec's single unit,
			// with the same -2 rule for a second choice.
			int previousUnitID = rateUnitChooserCurrentChosenUnitTypeID;
			rateUnitChooserCurrentChosenUnitTypeID = choosedUnitTypeID;
			if( choosedUnitTypeID > 0 ) {
				FevUnit unit = FevUnitDefinitions.getUnitByID( choosedUnitTypeID );
				FevRateUnit rateUnit = (FevRateUnit)getUnitValue().getUnit();
				rateUnit = rateUnit.getCopyWithUpdatedDenominatorUnit( unit );
				setUnitValue( getUnitValue().copyWithNewUnit( rateUnit ) );
				savedRateUnit = rateUnit;
				if( previousUnitID > 0 ) {
					rateUnitChooserCurrentChosenUnitTypeID = -2; // Chosen, rather than 'none chosen'
				}
				
				// Update the unit specification
				ArrayList<FevUnit> units = new ArrayList<FevUnit>();
				units.add( rateUnit );
				FevUnitInputSpecification unitInputSpecification = new FevUnitInputSpecification( units, 1 );
				unitValueInputSpecification =
					new FevUnitValueInputSpecification( unitValueInputSpecification.getValueInputSpecification(),
							unitInputSpecification );
				
			} else { // Choosing none set the chosen index
				rateUnitChooserCurrentChosenUnitTypeID = choosedUnitTypeID;
				// Leave unit specification alone - the list of units has not changed
			}
			
			return FevEditingMessages.NO_MESSAGE;	
		}
		
		
		return super.handleUnitSelectedClick( parseContext, unitChooserState, choosedUnitTypeID );
	}
	
	/**
	 * The unit chooser is limited to the dimension of the current value. The rate chooser is
	 * limited to the denominator dimension of the spec's first unit, which the cast requires to be
	 * a rate unit.
	 */
	@Override
	public int getUnitChooserDimensionalityRestriction( FevParseContext parseContext, String id ) {
		if( id.equalsIgnoreCase( "unitChooser" ) ) {
			return unitValue.getUnitDimension();
		} else if( id.equalsIgnoreCase( "rateUnitChooser" ) ) {
			FevUnit unit = unitValueInputSpecification.getUnitInputSpecification().getUnits().get( 0 );
			FevRateUnit rateUnit = (FevRateUnit)unit;
			return rateUnit.getDenominator().getUnitDimension();
		} else {
			return super.getUnitChooserDimensionalityRestriction( parseContext, id );
			
		}
	}
	
	
	/**
	 * While the definition has dependents, only units whose dimension equals the spec's unit
	 * dimension are allowed, for both choosers; otherwise any unit is allowed.
	 */
	@Override
	public boolean isUnitIDAppropriate( FevParseContext parseContext, int unitID, String id ) {
		if( id.equalsIgnoreCase( "unitChooser" ) ) {
			if( cannotChangeBecauseOfDependencies( parseContext ) ) {
				return unitValueInputSpecification.getUnitInputSpecification().getUnitDimension() ==
						FevUnitDefinitions.getUnitByID( unitID ).getUnitDimension();
			} else {
				return true;
			}
		} else if( id.equalsIgnoreCase( "rateUnitChooser" ) ) {
			if( cannotChangeBecauseOfDependencies( parseContext ) ) {
				return unitValueInputSpecification.getUnitInputSpecification().getUnitDimension() ==
						FevUnitDefinitions.getUnitByID( unitID ).getUnitDimension();
			} else {
				return true;
			}
		} else {
			Log.fatal( "Unknown stateID : %s", id );
			return false;
		}
	}
	
	// **************************** Currency choice methods ************************************
	
	@Override
	public int getChosenCurrencyTypeID( FevParseContext parseContext, FevDICurrencyChooserState currencyChooserState ) {
		// These IDs hold -1 after a currency has been applied and -2 after a non-positive choice,
		// as set by handleCurrencySelectedClick.
		if( currencyChooserState.getID().equalsIgnoreCase( "currencyChooser" ) ) {
			return currencyChooserCurrentChosenUnitTypeID;
		} else if( currencyChooserState.getID().equalsIgnoreCase( "rateCurrencyChooser" ) ) {
			return rateCurrencyChooserCurrentChosenUnitTypeID;
		} else if( currencyChooserState.getID().equalsIgnoreCase( "exchangeRateCurrencyChooser" ) ) {
			return exchangeRateCurrencyChooserCurrentChosenUnitTypeID;
		} else {
			Log.fatal( "Unknown currency chooser id: %s", currencyChooserState.getID() );
			return -1;
		}
	}

	
	@Override
	public FevEditingMessages handleCurrencySelectedClick( FevParseContext parseContext,
			FevDICurrencyChooserState currencyChooserState, int chosenCurrencyID ) {
		// In each branch, a positive ID rebuilds the value, keeping the number, and rebuilds the
		// spec's unit list around the new unit or rate. The saved units are left as they are. The
		// value is read with getUnitValue, but the spec field is used directly, so it must already
		// be set.
		if( currencyChooserState.getID().equalsIgnoreCase( "currencyChooser" ) ) {
			if( chosenCurrencyID > 0 ) {
				FevCurrencyUnit currencyUnit = FevUnitDefinitions.getCurrencyUnitByID( chosenCurrencyID );

				// Update the unit specification
				FevUnitValue unitValue = getUnitValue();
				unitValue = new FevUnitValue( unitValue.getValue(), currencyUnit );
				this.unitValue = unitValue;
				
				unitValueInputSpecification =
					new FevUnitValueInputSpecification( unitValueInputSpecification.getValueInputSpecification(),
							unitValueInputSpecification.getUnitInputSpecification().getCopyWithSpecificUnit(
									currencyUnit ) );
				currencyChooserCurrentChosenUnitTypeID = -1;
			} else {
				currencyChooserCurrentChosenUnitTypeID = -2;
			}
		} else if( currencyChooserState.getID().equalsIgnoreCase( "rateCurrencyChooser" ) ) {
			if( chosenCurrencyID > 0 ) {
				FevCurrencyUnit currencyUnit = FevUnitDefinitions.getCurrencyUnitByID( chosenCurrencyID );

				// Update the unit specification
				FevUnitValue unitValue = getUnitValue();
				// The cast requires the current unit to be a rate; only its currency is replaced.
				FevRateUnit rateUnit = (FevRateUnit)unitValue.getUnit();
				rateUnit = rateUnit.getCopyWithUpdatedCurrencyUnit( currencyUnit );
				
				unitValue = new FevUnitValue( unitValue.getValue(), rateUnit );
				this.unitValue = unitValue;
				
				unitValueInputSpecification =
					new FevUnitValueInputSpecification( unitValueInputSpecification.getValueInputSpecification(),
							unitValueInputSpecification.getUnitInputSpecification().getCopyWithSpecificUnit(
									rateUnit ) );
				rateCurrencyChooserCurrentChosenUnitTypeID = -1;
			} else {
				rateCurrencyChooserCurrentChosenUnitTypeID = -2;
			}
		} else if( currencyChooserState.getID().equalsIgnoreCase( "exchangeRateCurrencyChooser" ) ){
			if( chosenCurrencyID > 0 ) {
				FevCurrencyUnit currencyUnit = FevUnitDefinitions.getCurrencyUnitByID( chosenCurrencyID );

				// Update the unit specification
				FevUnitValue unitValue = getUnitValue();
				// The cast requires an exchange-rate unit; only its trading currency is replaced.
				FevExchangeRateUnit exchangeRateUnit = (FevExchangeRateUnit)unitValue.getUnit();
				exchangeRateUnit = exchangeRateUnit.getCopyWithUpdateTradingCurrency( currencyUnit );
				
				unitValue = new FevUnitValue( unitValue.getValue(), exchangeRateUnit );
				this.unitValue = unitValue;
				
				unitValueInputSpecification =
					new FevUnitValueInputSpecification( unitValueInputSpecification.getValueInputSpecification(),
							unitValueInputSpecification.getUnitInputSpecification().getCopyWithSpecificUnit(
									exchangeRateUnit ) );
				exchangeRateCurrencyChooserCurrentChosenUnitTypeID = -1;
			} else {
				exchangeRateCurrencyChooserCurrentChosenUnitTypeID = -2;
			}
		} else {
			Log.fatal( "Unknown currency chooser id: %s", currencyChooserState.getID() );			
		}
		
		return FevEditingMessages.NO_MESSAGE;
	}
	

	@Override
	public ArrayList<FevCurrencyUnit> getFullListOfAppropriateCurrencies( FevParseContext parseContext, String stateID ){
		// Plain and rate currencies come from the current period's list; the exchange-rate chooser
		// offers trading currencies. An unknown id is logged and yields null.
		FevCurrencyExchangeDB currencyExchangeDB = FevCommonMain.returnCurrencyExchangeDB();
		if( stateID.equalsIgnoreCase( "currencyChooser" ) ) {
			return currencyExchangeDB.getCurrenciesForCurrentPeriod();
		} else if( stateID.equalsIgnoreCase( "rateCurrencyChooser" ) ) {
			return currencyExchangeDB.getCurrenciesForCurrentPeriod();
		} else if( stateID.equalsIgnoreCase( "exchangeRateCurrencyChooser" ) ) {
			return currencyExchangeDB.getTradingCurrencyUnits();
		} else {
			Log.fatal( "Unknown currency chooser id: %s", stateID );
		}
		return null;
	}
	
	
	@Override
	public void setBeingEdited( boolean isBeingEdited, FevDBState dbState ) {
		// Messages are shown only while the field is being edited. Both tests compare against the
		// state before super updates it, so the call to super must stay last.
		if( ! isBeingEdited && isBeingEdited() ) {
			removeAllMessages();
		} else if( isBeingEdited && ! isBeingEdited() ) {
			handleMessages( dbState );
		}
		super.setBeingEdited( isBeingEdited, dbState );
	}
	
	
	public void handleMessages( FevDBState dbState ){
		// Both messages are cleared first, so repeated calls never stack duplicates and a message
		// disappears once its cause is fixed. The choice-field message applies only in choice
		// mode.
		removeAllMessages();
		if( caseOnChoice && ! choiceFieldExpression.isPointingToAField() ) {
			setChoiceFieldMustBeChosenMessage();
		}
		
		if( ! areAllOperandsComplete( dbState ) ) {
			setAllTermsMustBeCompleteMessage();
		}
	}
	

	@Override
	public boolean isCompletelyDefined( FevDBState dbState ) {
		// An empty or null list is never complete. In choice mode a chosen field is also required.
		if( caseTerms == null || caseTerms.size() == 0 ) {
			return false;
		}
		if( caseOnChoice ) {
			return choiceFieldExpression.isPointingToAField() && areAllOperandsComplete( dbState );
		} else {
			return areAllOperandsComplete( dbState );
		}
	}
	
	
	private void removeAllMessages() {
		removeAllTermsMustBeCompleteMessage();
		removeChoiceFieldMustBeChosenMessage();
	}
	
	
	private boolean areAllOperandsComplete( FevDBState dbState ) {
		// Stops at the first incomplete term. An empty list counts as complete, so handleMessages
		// raises no term message for it.
		boolean allComplete = true;
		for( FevCaseTerm caseTerm: caseTerms ) {
			if( ! caseTerm.isCompletelyDefined( dbState ) ) {
				allComplete = false;
				break;
			}
		}
		return allComplete;
	}
	
	
	/**
	 * Offsets 1 and 2 on this expression's unique base ID keep the two messages apart; each set
	 * method and its remove method must use the same offset.
	 */
	private void setChoiceFieldMustBeChosenMessage() {
		setErrorMessageAgainstField( getMessageLayoutID(), "choiceFieldMustBeChosen",
				1 + getUniqueErrorMessageID() );
	}
	
	
	private void removeChoiceFieldMustBeChosenMessage() {
		removeErrorMessageFromField( 1 + getUniqueErrorMessageID() );
	}
	
	
	private void setAllTermsMustBeCompleteMessage() {
		setErrorMessageAgainstField( getMessageLayoutID(), "allTermsMustBeComplete",
				2 + getUniqueErrorMessageID() );
	}
	
	
	private void removeAllTermsMustBeCompleteMessage() {
		removeErrorMessageFromField( 2 + getUniqueErrorMessageID() );
	}
	
	
	/**
	 * Message text for the layout named by getMessageLayoutID, available without an instance.
	 */
	public static FevString getStaticMessageScript(){
		return new FevString( MESSAGE_SCRIPT );
	}
	
	
	/**
	 * Must equal the layout name declared at the start of MESSAGE_SCRIPT, or message lookups here
	 * find nothing.
	 */
	public static String getMessageLayoutID(){
		return "lookupExpressionMessages";
	}



}
