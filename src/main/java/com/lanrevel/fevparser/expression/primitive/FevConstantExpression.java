/*
 * Holds one constant inside a parsed definition, of one of four kinds: a quantity (a value with a
 * plain unit, currency, rate or exchange rate), a reference to a data form by form type and code,
 * the text of one part of a code or pattern-text field, or a date. The integer
 * constantTypeSpecificationIndex selects the active kind. Evaluation, result typing, report text,
 * serialization and the completeness checks all switch on it. The layout-script callbacks read and
 * replace the fields behind the on-screen editor, and most change handlers end by calling
 * handleMessages, which clears and re-attaches error messages against the containing field.
 */
package com.lanrevel.fevparser.expression.primitive;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.currency.FevCurrencyExchangeDB;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.atomicfielddata.FevCodeAncillaryData;
import com.lanrevel.fev.ancillary.atomicfielddata.FevPatternTextAncillaryData;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevDateEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevValueEditSpec;
import com.lanrevel.fev.editor.editspec.masked.FevCodeEditSpec;
import com.lanrevel.fev.editor.editspec.masked.FevPatternTextEditSpec;
import com.lanrevel.fev.editor.editstate.FevDateFieldEditState;
import com.lanrevel.fev.editor.editstate.FevValueFieldEditState;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.editor.stateful.FevStatefulValue;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevatomic.inputspecification.FevUnitInputSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.FevUnitValueInputSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.code.FevCodeDataSubComponentSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.code.FevCodeInputSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.patterntext.FevPatternTextDataSubComponentSpecification;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.fevatomic.quantity.unit.derived.FevExchangeRateUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.derived.FevRateUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevCurrencyUnit;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValueFormat;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fev.fevatomic.reference.FevDataFormReference;
import com.lanrevel.fev.fevatomic.text.FevPatternText;
import com.lanrevel.fev.fevcalendar.FevDate;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.type.FevTypeParameterMasterFormSpec;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDINumberEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.FevDIValueEntryState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDICurrencyChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFieldChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIMasterFormChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIUnitChooserState;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevDateExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevFormExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevPatternPartExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevUnitValueExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevDateExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevFormExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevPatternPartExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevUnitValueExpressionResultType;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.form.FevMasterFormPath;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevDateTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevUnitValueTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * Builds on FevExpression: it relies on the base class for the handle, version, error-message
 * helpers and dependency check, and falls back to the base layout callbacks for any group, proxy
 * or chooser ID it does not handle itself.
 */
public class FevConstantExpression extends FevExpression
{

    /**
     * The constructor stamps this version; readExpressionData only has a branch for 0, so a new
     * version needs a matching read branch before it is raised.
     */
    private static final byte CURRENT_VERSION = 0;

    /**
     * These are the values of constantTypeSpecificationIndex. Their order must match the labels of
     * the "type" choice in LAYOUT_SCRIPT (Quantity;Form;Named data part;Date), because
     * getChoiceValueFromLayoutableObject returns the index directly as the chosen label's
     * position. The index is also written to the stream as an int, so renumbering changes how
     * saved constants read back.
     */
    private static final int CONSTANT_TYPE_QUANTITY = 0;
    private static final int CONSTANT_TYPE_FORM = 1;
    private static final int CONSTANT_TYPE_MASKED_DATA_PART = 2;
    private static final int CONSTANT_TYPE_DATE = 3;
    /**
     * The type choice click wraps to 0 after this value, so it must stay equal to the highest type
     * constant above.
     */
    private static final int MAXIMUM_TYPE = 3;

    /**
     * It starts at 0, so a new constant is a quantity until the type choice is clicked. Switching
     * the type does not clear the fields of the other kinds.
     */
    private int constantTypeSpecificationIndex = 0;
    /**
     * Null until getUnitValue fills in zero in the home currency, or until a setter or
     * readExpressionData_V0 assigns it. writeExpressionData writes it with the possibly-null
     * writer, so an untouched quantity can be saved as null.
     */
    private FevUnitValue unitValue;
    /**
     * Filled lazily by getUnitValueInputSpecification. Each unit or currency change replaces it
     * with a new specification that keeps the old value input specification but carries a
     * single-unit unit specification for the new unit.
     */
    private FevUnitValueInputSpecification unitValueInputSpecification;
    /**
     * This is the edit state of the numeric value entry. getStatefulValueFromLayoutableObject
     * hands it to the editor, and handleStateEventValueChange replaces it with the state the
     * editor reports back.
     */
    private FevValueFieldEditState valueFieldEditState = new FevValueFieldEditState();

    /**
     * Each of these values is what getChosenUnitTypeID or getChosenCurrencyTypeID reports back to
     * one chooser. They start at -1; the selection handlers then store the picked ID, -1 or -2
     * depending on the branch taken.
     */
    private int unitChooserCurrentChosenUnitTypeID = -1;
    private int rateUnitChooserCurrentChosenUnitTypeID = -1;
    private int currencyChooserCurrentChosenUnitTypeID = -1;
    private int rateCurrencyChooserCurrentChosenUnitTypeID = -1;
    private int exchangeRateCurrencyChooserCurrentChosenUnitTypeID = -1;
    
    /**
     * This is the date returned by eval for the date kind. Text entry replaces it only when the
     * text parses, so it always holds the last parsable date.
     */
    private FevDate date = new FevDate();
    private FevDateFieldEditState dateFieldEditState = new FevDateFieldEditState();
    /**
     * The editor's text for the date entry. Its edit state's validity flag, not the date field,
     * decides whether handleMessages and isCompletelyDefined treat the date constant as complete.
     */
    private FevStatefulText dateFieldStatefulText;

    /**
     * The master form whose data form a form constant refers to. It is replaced as a whole by the
     * chooser, by reading from the stream and by fixMasterFormVersions, never changed in place
     * here.
     */
    private FevMasterFormPath masterFormPath = new FevMasterFormPath (0,null);
    /**
     * The entered form code. It is reset to empty whenever a new master form is chosen, because a
     * code typed for one form's code mask does not fit another form.
     */
    private FevStatefulText formCodeStatefulText = new FevStatefulText(FevString.EMPTY,0);

    /**
     * It is created with this expression as its parent. It points at the code or pattern-text
     * field whose part is fixed by a named-data-part constant.
     */
    private FevFieldExpression maskedDataFieldExpression = new FevFieldExpression(this);
    /**
     * This index selects a subcomponent of the chosen field. It is set to 0 when a field is chosen
     * and cycled by the partChoice click, and getMaximumPartIndex gives its upper bound.
     */
    private int partIndex;
    /**
     * The text entered for the selected part. It is shared by both the pattern-text and the code
     * part entries, and cleared whenever the field or part changes, since each part has its own
     * mask and width.
     */
    private FevStatefulText patternPartStatefulText = new FevStatefulText(FevString.EMPTY,0);

    /**
     * Each saved unit remembers the last unit used for one quantity kind: plain unit, currency,
     * rate or exchange rate. The currencyOrUnit choice cycle can then switch back to an earlier
     * pick instead of a default. getUnitValue seeds any that are still null.
     */
    private FevUnit savedUnit = FevUnitDefinitions.getDefaultUnit();
    private FevCurrencyUnit savedCurrencyUnit;
    private FevRateUnit savedRateUnit;
    private FevRateUnit savedExchangeRateUnit;

    /**
     * Each ^control:id^ names a control whose id is the stateID matched by the callbacks below.
     * Each ~name~ is resolved by getProxyFromLayoutableObject, and each ^group:id^ is shown or
     * hidden by getGroupVisibilityFromLayoutableObject. singleCurrencySystemGroup and
     * multipleCurrencySystemGroup appear under both currencyGroup and rateGroup, so one visibility
     * answer governs both places.
     */
    private static final String LAYOUT_SCRIPT =
    "^layout:constantExpression^"
    + "^view:init^"
    + "^group:marginGroup:suppressNewLine:indent;2:backgroundColor;transparent^\n"
    + "Constant is a:    ^choice:type:Quantity;Form;Named data part;Date^\n"
    + "^group:quantityGroup^\n"
    + "Quantity type:    ^choice:currencyOrUnit:Currency amount;Unit amount;Rate;Exchange rate^\n"
    + "Value:            ^valueEntry:value^\n"
    + "^group:unitGroup^Unit:             ^unitChooser:unitChooser:Enter unit here^^/group^"
    + "^group:currencyGroup^"
    + "^group:singleCurrencySystemGroup:suppressNewLine^Currency:         ~home currency description~\n^/group^"
    + "^group:multipleCurrencySystemGroup:suppressNewLine^Currency:         ^currencyChooser:currencyChooser:Enter currency here^\n^/group^"
    + "^/group^"
    + "^group:rateGroup^"
    + "^group:singleCurrencySystemGroup:suppressNewLine^Currency/unit     ~homeCurrencyCode~/^unitChooser:rateUnitChooser:Change unit^^/group^"
    + "^group:multipleCurrencySystemGroup:suppressNewLine^Currency/unit:       ^currencyChooser:rateCurrencyChooser:~rateCurrencyCode~^/^unitChooser:rateUnitChooser:Change unit^^/group^"
    + "^/group^"
    + "^group:exchangeRateGroup^Trading currency: ~homeCurrencySymbol~/^currencyChooser:exchangeRateCurrencyChooser:~exchangeRateCurrencyCode~^^/group^"
    + "\n"
    + "Sign type:        ^choice:signType:No sign;Minus sign;CR/DR;DR/CR;Parentheses^\n"
    + "Unit position:    ^Choice:unitposition:No unit;Unit behind;Unit in front(fixed position);Unit in front(floating)^\n"
    + "\n\n"
    + "Maximum digits before decimal point: ^numberEntry:maxBeforeDecimal^\n"
    + "Maximum digits after decimal point:  ^numberEntry:maxAfterDecimal^ \n\n"
    + "Display format:   ~picture~"
    + "^/group^"
    + "^group:dateGroup^Date(YYYY/MM/DD): ^dataEntry:dateEntry:date^ "
    + "^/group^"
    + "^group:formGroup^Form:             ^masterFormChooser:masterFormChooser:Select form^\n"
    + "^group:formCodeGroup^Form code:        ^dataEntry:formCode:code^^/group^"
    + "^/group^"
    + "^group:patternPartGroup^Form code or pattern text field (or part of):  ^fieldChooser:maskedDataFieldChooser:references allowed:Select field with parts^\n"
    + "^group:maskedDataPartGroup^Part:             ^dynamicChoice:partChoice^\n"
    + "^group:patternTextPartGroup^Value:            ^dataEntry:patternTextPartDataEntry:patternText^^/group^"
    + "^group:codePartGroup^Value:            ^dataEntry:codePartDataEntry:code^^/group^"
    + "^/group^"
     + "^/group^\n"
    + "^/group^"
    + "^/view^"
    + "^/layout^";

    /**
     * The constructor runs for fresh constants and for copy(). It leaves the expression as a
     * quantity whose value is filled lazily on first use.
     */
    public FevConstantExpression(FevParseElement parentParseElement)
    {
          super(parentParseElement);
          setVersion(CURRENT_VERSION);
          // The handle brackets this expression's data in the stream: writeExpressionData and
          // readExpressionData_V0 write and expect it as start and end markers.
          handle = 1002;
    	// The date entry starts with the entry string of a freshly constructed FevDate and a fresh
    	// edit state, so the editor has text to show before any date is typed.
    	dateFieldStatefulText = new FevStatefulText( getDateEditSpec().getDataEntryString( new FevDate() ), new FevDateFieldEditState() );
    }
    
     /**
      * Tells the caller whether the active kind is a form reference; the next method does the same
      * for a named data part.
      */
     public boolean isFormConstant()
     {
        return constantTypeSpecificationIndex == CONSTANT_TYPE_FORM;
     }
     
     public boolean isMaskedDataPart()
     {
        return constantTypeSpecificationIndex == CONSTANT_TYPE_MASKED_DATA_PART;
     }
     
     public int getPartIndex()
     {
        return partIndex;    
     }

    /**
     * Creates the default specification on first call and keeps it, so later sign-type and digit
     * changes made through this getter act on the stored object.
     */
    public FevUnitValueInputSpecification getUnitValueInputSpecification()
    {
        if ( unitValueInputSpecification == null )
            unitValueInputSpecification = FevUnitValueInputSpecification.getDefaultUnitValueInputSpecification();
        return unitValueInputSpecification;
    }
    
    /**
     * Returns the quantity and, as a side effect, fills every empty saved-unit slot from the
     * current unit. This guarantees the currencyOrUnit cycle in handleStateEventChoiceClick always
     * has a unit to switch to. Even visibility and proxy lookups call this, so merely displaying
     * the editor can create the default zero home-currency value.
     */
    public FevUnitValue getUnitValue()
    {
         if ( unitValue == null )
         {
             // if null set to default
                FevCurrencyUnit homeCurrency = FevCommonMain.returnCurrencyExchangeDB().getHomeCurrency();
                // A missing value becomes zero in the home currency of the currency exchange
                // database, so a quantity constant with no value yet reads as a currency amount.
                setUnitValue(new FevUnitValue(new FevValue(0), homeCurrency));
         }
         // A currency or rate unit is not a plain unit, so hour is chosen as the plain unit to
         // switch to. For example, a fresh constant in the home currency gets hour here, and a
         // constant already in metres keeps metres.
         if ( savedUnit == null )
         {
            if ( unitValue.getUnit().isCurrency() || unitValue.getUnit().isRateUnit() )
                savedUnit = FevUnitDefinitions.timeHour;
            else
                savedUnit = unitValue.getUnit();
         }
         // Only a rate unit that is not a currency conversion counts as a saved rate. Exchange
         // rates and non-rate units fall back to the default rate unit.
         if ( savedRateUnit == null )
         {
            FevUnit unit = unitValue.getUnit();
            if ( !unit.isRateUnit() || ( (FevRateUnit)unit).isCurrencyConversion() )
                savedRateUnit = FevUnitDefinitions.getDefaultRateUnit();
            else
                savedRateUnit = (FevRateUnit)unitValue.getUnit();
         }
         // This slot is only filled in a multi-currency system. In a single-currency system it
         // stays null, which matches the choice cycle: that cycle skips the exchange-rate kind
         // unless the system is multi-currency.
         if ( savedExchangeRateUnit == null )
         {
            if ( FevCommonMain.returnCurrencyExchangeDB().isMultiCurrency() )
            {
                FevUnit unit = unitValue.getUnit();
                if ( !unit.isRateUnit() || ! ( (FevRateUnit)unit).isCurrencyConversion() )
                    savedExchangeRateUnit = FevUnitDefinitions.getDefaultExchangeRateUnit();
                else
                    savedExchangeRateUnit = (FevRateUnit)unitValue.getUnit();
            }
         }
         // A currency value is remembered as the saved currency; anything else falls back to the
         // home currency.
         if ( savedCurrencyUnit == null )
         {
                if ( unitValue.getUnit().isCurrency() )
                    savedCurrencyUnit = (FevCurrencyUnit)unitValue.getUnit();
                else
                    savedCurrencyUnit = FevCommonMain.returnCurrencyExchangeDB().getHomeCurrency();
         }
        return unitValue;
    }

    /**
     * It only stores the value. Callers that change the unit also rebuild
     * unitValueInputSpecification themselves.
     */
    public void setUnitValue( FevUnitValue unitValue )
    {
        this.unitValue = unitValue;
    }
    
    /**
     * Produces the constant's value as a result object of the active kind. Each result gets its
     * type from getTypeOfExpressionResult with the same DB state, so the evaluated result and the
     * declared type come from one switch.
     */
    public FevExpressionResult eval( FevExecutionContext executionContext ) throws FevReferenceException
    {
       switch ( constantTypeSpecificationIndex )
       {
            case CONSTANT_TYPE_QUANTITY:
                return new FevUnitValueExpressionResult( (FevUnitValueExpressionResultType)getTypeOfExpressionResult( executionContext.getDBState() ), getUnitValue() );
            case CONSTANT_TYPE_FORM:
               {
                    // The data form is looked up by the target master form's type and the entered
                    // code. The lookup result is wrapped without a null check, so a code that
                    // names no form passes straight into the result.
                    FevString formType = masterFormPath.getTargetMasterForm().getFormType();
                    FevString formCode = formCodeStatefulText.getText();
                    FevDataFormReference dataFormReference = new FevDataFormReference(formType, formCode);
                    FevDataEntryTopForm dataEntryForm = dataFormReference.getPossiblyNullReferencedDataForm(executionContext.getDBState());
                    return new FevFormExpressionResult( (FevFormExpressionResultType)getTypeOfExpressionResult( executionContext.getDBState() ), dataEntryForm );               
               }
            case CONSTANT_TYPE_MASKED_DATA_PART:
                  // The raw entered part text is returned. Its completeness is only checked by
                  // handleMessages and isCompletelyDefined, not here.
                  FevString partValue = patternPartStatefulText.getText();
                  return new FevPatternPartExpressionResult( (FevPatternPartExpressionResultType)getTypeOfExpressionResult( executionContext.getDBState() ), partValue );
            case CONSTANT_TYPE_DATE:
                     // Returns the last date that parsed, even if the current entry text is
                     // invalid.
                     return new FevDateExpressionResult( (FevDateExpressionResultType)getTypeOfExpressionResult( executionContext.getDBState() ), date );  
            default:
                // If Log.fatal returns rather than stopping, control falls through to the null
                // return below.
                Log.fatal("Unknown constant type: %d", constantTypeSpecificationIndex );
       }
       return null;
    }

    /**
     * Declares the result type per kind. A quantity type carries the input specification (format
     * and unit), a form type carries the target form type, and a part type carries the field path
     * and part index, so type checks elsewhere depend on these fields being set.
     */
    public FevExpressionResultType getTypeOfExpressionResult( FevDBState dbState)
    {
        switch ( constantTypeSpecificationIndex )
        {
            case CONSTANT_TYPE_QUANTITY:
                  return new FevUnitValueExpressionResultType(getUnitValueInputSpecification());
            case CONSTANT_TYPE_FORM:
                 return new FevFormExpressionResultType( new FevTypeParameterMasterFormSpec( masterFormPath.getTargetMasterForm().getFormType(), dbState) );
            case CONSTANT_TYPE_MASKED_DATA_PART:
                  return new FevPatternPartExpressionResultType( maskedDataFieldExpression.getMasterFormFieldPath(),partIndex);
            case CONSTANT_TYPE_DATE:
                  return new FevDateExpressionResultType();
            default:
                Log.fatal("Unknown constant type: %d", constantTypeSpecificationIndex );
        }
        return null;
    }

    /**
     * Replaces the form path with a copy bound to the given master form DB version and passes the
     * same version on to the field expression, so both references name one version.
     */
    public void fixMasterFormVersions( long masterFormDBVersion )
    {
        if ( masterFormPath != null )
            masterFormPath = masterFormPath.getCopyWithFixedMasterFormVersion(masterFormDBVersion);
         if ( maskedDataFieldExpression != null )
             maskedDataFieldExpression.fixMasterFormVersions(masterFormDBVersion);
    }
    
    /**
     * Returns false for every form and field, and getDependentInfo below returns null: a
     * constant's chosen form or field is reported as no dependency here.
     */
    public boolean isDependentOn(FevString masterFormName, int fieldIndex, FevDBState dbState)
    {
        return false;
    }
    public FevParseTraceInfo getDependentInfo(FevString masterFormName, int fieldIndex, FevDBState dbState)
    {
        return null;
    }
    
   private FevMasterForm getMasterForm()
    {
        return getContainingDefinitionField().getMasterForm();
    }

    /**
     * Builds the text shown for this constant in a report layout. The text depends on the active
     * kind and, for quantities, on the supplied format specification.
     */
    public FevTextBlock getTextBlockModel(FevDBState dbState, FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec)
    {
        switch ( constantTypeSpecificationIndex )
        {
            case CONSTANT_TYPE_QUANTITY:
                // With no format specification supplied, one is built from this constant's own
                // input specification, so the constant's display format is used.
                if ( textBlockTermReportFormatSpec == null )
                    textBlockTermReportFormatSpec = new FevUnitValueTextBlockTermReportFormatSpec(unitValueInputSpecification);
                // The shown text is the localized pattern of the format, not the value itself; for
                // example a two-decimal currency format yields its mask string.
                FevUnitValueTextBlockTermReportFormatSpec unitValueTextBlockTermReportFormatSpec = textBlockTermReportFormatSpec.getUnitValueTextBlockTermReportFormatSpec();
                FevUnitValueFormat unitValueFormat = new FevUnitValueFormat(unitValueTextBlockTermReportFormatSpec);
                return new FevTextBlock ( unitValueFormat.getLocalizedPatternString(), FevFont.getDefaultFont());
            case CONSTANT_TYPE_FORM:
                 {
                     // The text is the target form name, a space, then the entered code; a form
                     // named "Invoice" with code "A12" shows "Invoice A12".
                     FevString formName = masterFormPath.getTargetFormName();
                     FevString formCode = formCodeStatefulText.getText();
                     FevString formTypeText = formName.concat( FevChar.SPACE ).concat(formCode);
                     return new FevTextBlock( formTypeText, FevFont.getDefaultFont()  );
                 }
            case CONSTANT_TYPE_MASKED_DATA_PART:
                  return getTextBlockModeOfMaskedDataPart(dbState);
            case CONSTANT_TYPE_DATE:
                   // A date ignores any supplied format specification and always uses a default
                   // date format specification.
                   FevDateTextBlockTermReportFormatSpec dateTextBlockTermReportFormatSpec = new FevDateTextBlockTermReportFormatSpec();
                     return dateTextBlockTermReportFormatSpec.getTextBlockModel();
            default:
                   Log.fatal("Unknown constant type: %d", constantTypeSpecificationIndex );
        }
        return null;
    }

    /**
     * Returns the display mask of the selected part. ArrayList.get throws
     * IndexOutOfBoundsException if partIndex is outside the field's part list, so partIndex must
     * stay within the range from getMaximumPartIndex.
     */
    private FevTextBlock getTextBlockModeOfMaskedDataPart( FevDBState dbState )
    {
        FevField field = maskedDataFieldExpression.getMasterFormFieldPath().getTargetMasterFormField(dbState);
        if ( field instanceof FevCode )
        {
            FevCode code = (FevCode)field;
            // For a code field, the mask comes from the code specification's subcomponent list and
            // is computed against the DB state.
            FevString maskString = code.getCodeAncillaryData().getCodeInputSpecification().getCodeSubComponentSpecifications().get(partIndex).getSubComponentMaskForDisplay(dbState);
            return new FevTextBlock(maskString, FevFont.getDefaultFont());
        }
        else

            if ( field instanceof FevPatternText  )
            {
                FevPatternText patternText = (FevPatternText)field;
                // For a pattern-text field, the mask comes from the pattern-text specification's
                // subcomponent list and needs no DB state.
                FevString maskString = patternText.getPatternTextAncillaryData().getPatternTextInputSpecification().getSubComponentSpecs().get(partIndex).getSubComponentMask();
                return new FevTextBlock(maskString, FevFont.getDefaultFont());
            }
            else
                Log.fatal("Expecting masked data field expression to point to code or pattern text. Found: %s", field.getClassName());
        return null;
    }
    
    public FevString getFormCode()
    {
        return formCodeStatefulText.getText();
    }

    /**
     * The copy is built through the constructor first, then overwritten by copyData, so any
     * constructor defaults not covered by copyData remain as freshly made.
     */
    public FevConstantExpression copy(FevParseElement parentParseElement)
    {
        FevConstantExpression copy = new FevConstantExpression(parentParseElement);
        copy.copyData(this);
        return copy;
    }

    /**
     * Apart from maskedDataFieldExpression and the value input specification, which setSignType
     * and setNumberOfDigits... change in place, every object here is shared with the source, not
     * duplicated. The other handlers replace objects instead of mutating them.
     */
    private void copyData( FevConstantExpression source )
    {
        super.copyData(source);
        constantTypeSpecificationIndex = source.constantTypeSpecificationIndex;
        setUnitValue( source.unitValue );
        unitValueInputSpecification = source.unitValueInputSpecification == null ? null : source.unitValueInputSpecification.copy();
        date = source.date;
        masterFormPath = source.masterFormPath;
        formCodeStatefulText = source.formCodeStatefulText;
        // The field expression is copied with the new copy as its parent. This keeps the two
        // constants from sharing one field expression whose parent would point at the source.
        maskedDataFieldExpression = source.maskedDataFieldExpression.copy(this);
        partIndex = source.partIndex;
        patternPartStatefulText = source.patternPartStatefulText;
        valueFieldEditState = source.valueFieldEditState;
        dateFieldEditState = source.dateFieldEditState;
        dateFieldStatefulText = source.dateFieldStatefulText;
        savedCurrencyUnit = source.savedCurrencyUnit;
        savedUnit = source.savedUnit;
        savedRateUnit = source.savedRateUnit;
        savedExchangeRateUnit = source.savedExchangeRateUnit;
        unitChooserCurrentChosenUnitTypeID = source.unitChooserCurrentChosenUnitTypeID;
        rateUnitChooserCurrentChosenUnitTypeID = source.rateUnitChooserCurrentChosenUnitTypeID;
        currencyChooserCurrentChosenUnitTypeID = source.currencyChooserCurrentChosenUnitTypeID;
        rateCurrencyChooserCurrentChosenUnitTypeID = source.rateCurrencyChooserCurrentChosenUnitTypeID;
        exchangeRateCurrencyChooserCurrentChosenUnitTypeID =  source.exchangeRateCurrencyChooserCurrentChosenUnitTypeID;
    }

    /**
     * The stream layout is the start marker, the type index as an int, then only the active kind's
     * payload, then the end marker. Fields of the inactive kinds are not saved, so after a read
     * they hold their defaults. readExpressionData_V0 must read the same items in the same order.
     */
    public void writeExpressionData(FevOutputStream out) throws FevStreamException
    {
        out.writeHandleStartMarker(handle);
        out.writeInt(constantTypeSpecificationIndex);
        switch ( constantTypeSpecificationIndex )
        {
            case CONSTANT_TYPE_QUANTITY:
               out.writePossiblyNullUnitValue(unitValue);
               // The getter is used here, so a quantity with no input specification yet saves the
               // default specification instead of nothing.
               getUnitValueInputSpecification().write(out);
               break;
            case CONSTANT_TYPE_FORM:
               // The form path is written first, then the code text; readExpressionData_V0 reads
               // them back in that order.
               masterFormPath.write(out);
               formCodeStatefulText.write(out);
               break;
            case CONSTANT_TYPE_MASKED_DATA_PART:
               // The field path goes before the part index and the part text, and
               // readExpressionData_V0 reads the same three items in that order.
               maskedDataFieldExpression.write(out);
               out.writeInt(partIndex);
               patternPartStatefulText.write(out);
               break;
            case CONSTANT_TYPE_DATE:
                  // Only the date is saved; its entry text is rebuilt from it on read.
                  date.write(out);
                  break;
            default:
                Log.fatal("Unknown constant type: %d", constantTypeSpecificationIndex );
       }
        out.writeHandleEndMarker(handle);
    }

    /**
     * Dispatches on getVersion(); only version 0 has a reader.
     */
    public void readExpressionData(FevInputStream in) throws FevStreamException
    {
        switch ( getVersion() )
        {
            case 0:
                readExpressionData_V0(in);
                break;
            default:
                Log.fatal("Unknown version: %d", getVersion());
        }
    }
    /**
     * Mirrors writeExpressionData item for item. The handle markers check that the stream is
     * positioned at this expression's data.
     */
    public void readExpressionData_V0(FevInputStream in) throws FevStreamException
    {
        in.readHandleStartMarker(handle);
        constantTypeSpecificationIndex = in.readInt();
        switch ( constantTypeSpecificationIndex )
        {
            case CONSTANT_TYPE_QUANTITY:
                   // The value may come back null, matching the possibly-null writer; getUnitValue
                   // later replaces a null with zero in the home currency.
                   setUnitValue(in.readPossiblyNullUnitValue());
                   unitValueInputSpecification =  new FevUnitValueInputSpecification(in);
                   break;
            case CONSTANT_TYPE_FORM:
                   masterFormPath = FevMasterFormPath.constructFevMasterFormPathFromInputStream(in);
                   formCodeStatefulText = FevStatefulText.constructFevStatefulTextFromInputStream(in);
                   break;
            case CONSTANT_TYPE_MASKED_DATA_PART:
                   // The field expression is rebuilt with this expression as its parent, as in the
                   // field initializer.
                   maskedDataFieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this,in);
                   partIndex = in.readInt();
                   patternPartStatefulText = FevStatefulText.constructFevStatefulTextFromInputStream(in);
                   break;
            case CONSTANT_TYPE_DATE:
                   date = FevDate.constructFevDateFromInputStream(in);
                   // The entry text is not stored, so it is regenerated from the read date with a
                   // fresh edit state.
                   dateFieldStatefulText = new FevStatefulText( getDateEditSpec().getDataEntryString( date ), new FevDateFieldEditState() );
                   break;
            default:
                Log.fatal("Unknown constant type: %d", constantTypeSpecificationIndex );
        }
        in.readHandleEndMarker(handle);
    }

    /**
     * Reads an expression of any kind through the base-class factory and checks that it is a
     * constant. If Log.fatal returns, the cast that follows throws ClassCastException for any
     * other kind.
     */
    public static FevConstantExpression constructFevUnitValueExpressionFromInputStream( FevParseElement parentParseElement,FevInputStream in) throws FevStreamException
    {
           FevExpression expression = FevExpression.constructExpressionFromInputStream(parentParseElement, in);
           if ( !( expression instanceof FevConstantExpression ) )
               Log.fatal("Expecting FevConstantExpression. Found: %s", expression.getClass());
            return (FevConstantExpression)expression;
    }

    /**
     * Each call wraps the same layout script in a new FevString, for callers without an instance;
     * getLayoutScript below does the same per instance.
     */
    public static FevString getStaticLayoutScript()
    {
        return new FevString(LAYOUT_SCRIPT);
    } 
    public FevString getLayoutScript()
    {
       return new FevString(LAYOUT_SCRIPT);
    }

    /**
     * Answers whether a layout group is visible. The quantity subgroups test only the current
     * unit, not the constant type; in LAYOUT_SCRIPT they sit inside quantityGroup, which tests the
     * type. Unrecognized group IDs go to the base class.
     */
    public boolean getGroupVisibilityFromLayoutableObject( FevParseContext parseContext, String groupID )
    {
        if ( groupID.equalsIgnoreCase( "quantityGroup" ) )
            return constantTypeSpecificationIndex == CONSTANT_TYPE_QUANTITY;
        if ( groupID.equalsIgnoreCase( "currencyGroup" ) )
        {
           // Calls getUnitValue, so asking this question can create the default value and saved
           // units.
           return  getUnitValue().getUnit().isCurrency();
        }
        if ( groupID.equalsIgnoreCase( "singleCurrencySystemGroup" ) )
        {
           return  !FevCommonMain.returnCurrencyExchangeDB().isMultiCurrency();
        }
        if ( groupID.equalsIgnoreCase( "multipleCurrencySystemGroup" ) )
        {
           return  FevCommonMain.returnCurrencyExchangeDB().isMultiCurrency();
        }
        // The unit, currency, rate and exchange-rate groups split units four ways: plain units
        // (neither currency nor rate), currencies, rates that are not currency conversions, and
        // rates that are currency conversions. These match answers 1, 0, 2 and 3 of the
        // currencyOrUnit choice.
        if ( groupID.equalsIgnoreCase( "unitGroup" ) )
        {
           FevUnit unit = getUnitValue().getUnit();
           return  !unit.isCurrency() && ! unit.isRateUnit();
        }
        if ( groupID.equalsIgnoreCase( "rateGroup" ) )
        {
           FevUnit unit = getUnitValue().getUnit();
           return  !unit.isCurrency() && unit.isRateUnit()
               && !((FevRateUnit)unit).isCurrencyConversion();
        }
        if ( groupID.equalsIgnoreCase( "exchangeRateGroup" ) )
        {
           FevUnit unit = getUnitValue().getUnit();
           return  !unit.isCurrency() && unit.isRateUnit()
               && ( (FevRateUnit)unit).isCurrencyConversion();
        }

        if ( groupID.equalsIgnoreCase( "dateGroup" ) )
            return constantTypeSpecificationIndex == CONSTANT_TYPE_DATE;
        if ( groupID.equalsIgnoreCase( "formGroup" ) )
            return constantTypeSpecificationIndex == CONSTANT_TYPE_FORM;
        // The form code entry appears only once a form is chosen, because its edit spec comes from
        // that form's code field.
        if ( groupID.equalsIgnoreCase( "formCodeGroup" ) )
            return constantTypeSpecificationIndex == CONSTANT_TYPE_FORM && masterFormPath.isPointingToAMasterForm();
        if ( groupID.equalsIgnoreCase( "patternPartGroup" ) )
            return constantTypeSpecificationIndex == CONSTANT_TYPE_MASKED_DATA_PART;
        // The part chooser appears only once a field is chosen, since the part list comes from
        // that field.
        if ( groupID.equalsIgnoreCase( "maskedDataPartGroup" ) )
            return constantTypeSpecificationIndex == CONSTANT_TYPE_MASKED_DATA_PART &&
                    maskedDataFieldExpression.isPointingToAField();
        // Of the two part value entries, the one shown matches the kind of the target field. Both
        // are backed by patternPartStatefulText.
        if ( groupID.equalsIgnoreCase("patternTextPartGroup" ) )
            return maskedDataFieldExpression.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState()).isPatternText();
        if ( groupID.equalsIgnoreCase("codePartGroup" ) )
            return maskedDataFieldExpression.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState()).isCode();
        
        return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);

    }

    /**
     * Resolves ~name~ placeholders in the layout and message scripts. The message script is filled
     * through this method as well, so every proxy used there must be handled here or by the base
     * class.
     */
    public FevString getProxyFromLayoutableObject( FevParseContext parseContext,String proxyName )
    {
        if ( proxyName.equalsIgnoreCase("~picture~") )
            return getQuantityPicture();
        if ( proxyName.equalsIgnoreCase("~formeverMaximumNumberBefore~") )
            return new FevString(14,true,2,2);
        if ( proxyName.equalsIgnoreCase("~formeverMaximumNumberAfter~") )
            return new FevString(14,true,2, 2);
         // The text is the home currency's name, a space, then its country name.
         if ( proxyName.equalsIgnoreCase("~home currency description~") )
         {
              FevCurrencyUnit homeCurrency = FevCommonMain.returnCurrencyExchangeDB().getHomeCurrency();
              return homeCurrency.getCurrencyName().concat( " " ).concat( homeCurrency.getCountryName() );
         }
         if ( proxyName.equalsIgnoreCase("~homeCurrencyCode~") )
         {
              FevCurrencyUnit homeCurrency = FevCommonMain.returnCurrencyExchangeDB().getHomeCurrency();
              return homeCurrency.getCurrencyCode();
         }
         if ( proxyName.equalsIgnoreCase("~homeCurrencySymbol~") )
         {
              FevCurrencyUnit homeCurrency = FevCommonMain.returnCurrencyExchangeDB().getHomeCurrency();
              return homeCurrency.getSymbol();
         }
         // Shows the currency of the current rate unit, or prompt text when the current unit is
         // not a rate unit.
         if ( proxyName.equalsIgnoreCase("~rateCurrencyCode~") )
         {
              FevUnit unit = getUnitValue().getUnit();
              if ( unit instanceof FevRateUnit )
              {
                 FevRateUnit rateUnit = (FevRateUnit)unit;
                 return rateUnit.getCurrencyUnit().getCurrencyCode();
              }
              else
	              return new FevString("enter currency for rate");
         }
         // Shows the trading currency of an exchange-rate unit, or prompt text when the unit is
         // anything else.
         if ( proxyName.equalsIgnoreCase("~exchangeRateCurrencyCode~") )
         {
              FevUnit unit = getUnitValue().getUnit();
              if ( unit instanceof FevExchangeRateUnit )
              {
                 FevExchangeRateUnit exchangeRateUnit = (FevExchangeRateUnit)unit;
                 return exchangeRateUnit.getTradingCurrencyUnit().getCurrencyCode();
              }
              else
	              return new FevString("enter currency for exchange rate");
         }
       if ( proxyName.equalsIgnoreCase("~formName~") )
           return masterFormPath.getTargetFormName();
       // An empty string is returned while no field is chosen. A code field looks the part up by
       // display position, while a pattern-text field uses partIndex directly as a list index.
       if ( proxyName.equalsIgnoreCase("~partName~") )
       {
              if ( ! maskedDataFieldExpression.isPointingToAField() )
                  return FevString.EMPTY;
              FevField field = maskedDataFieldExpression.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState());
              if ( field.isCode() )
              {
                FevCode code = (FevCode)field; 
                FevCodeAncillaryData codeAncillaryData = code.getCodeAncillaryData();
	            return codeAncillaryData.getCodeInputSpecification().getSubComponentSpecByDisplayPosition(partIndex).getSubComponentLabel();
              }
              else
                  if ( field.isPatternText() )
                  {
                    FevPatternText patternText = (FevPatternText)field;
                    FevPatternTextAncillaryData patternTextAncillaryData = patternText.getPatternTextAncillaryData();
	            return patternTextAncillaryData.getPatternTextInputSpecification().getSubComponentSpec(partIndex).getSubComponentLabel();
                  }
                  else
                     Log.fatal("Expecting FevPatternText of FevCode. Found: %s(%s)", field.getLabel(), field.getClassName());
              return null;
       }
       // Used by the dataPartMustBeComplete message; the field's label names the field holding the
       // part.
       if ( proxyName.equalsIgnoreCase("~fieldNameWithPart~") )
           return maskedDataFieldExpression.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState()).getLabel();
       // This proxy names the definition that contains this constant, so every message says which
       // definition is at fault.
       if ( proxyName.equalsIgnoreCase("~ownerFieldName~") )
           return getContainingDefinitionField().getLabel();
       if ( proxyName.equalsIgnoreCase("~COLON~")) 
            return new FevString(FevChar.COLON );

       return super.getProxyFromLayoutableObject(parseContext, proxyName);
    }

    /**
     * The picture shown in the quantity panel is the input specification's localized mask string,
     * so it changes with the sign type, unit position and digit counts.
     */
    private FevString getQuantityPicture()
    {
         return getUnitValueInputSpecification().getLocalizedMaskString();
    }

    /**
     * Returns the position of the current label in a choice. For currencyOrUnit: currency is 0, a
     * plain unit 1, a non-conversion rate 2 and an exchange rate 3, matching "Currency amount;Unit
     * amount;Rate;Exchange rate". The sign type and the type index are returned unchanged as
     * positions. An unknown ID yields -1.
     */
    public int getChoiceValueFromLayoutableObject( FevParseContext parseContext, String stateID )
    {
        if ( stateID.equalsIgnoreCase("currencyOrUnit") )
        {
            FevUnit unit = getUnitValue().getUnit();
             if ( unit.isCurrency() )
                 return 0;
             else
               if ( !unit.isRateUnit() )
                   return 1;
               else
                   if ( unit.isRateUnit() && ! ((FevRateUnit)unit).isCurrencyConversion() )
                       return 2;
                   else
                       return 3;
        }
        else
            if ( stateID.equalsIgnoreCase("signType") )
                 return getUnitValueInputSpecification().getValueInputSpecification().getSignType();
            else
            if ( stateID.equalsIgnoreCase("unitPosition") )
                 return unitValueInputSpecification.getUnitInputSpecification().getUnitPositionSpecification();
            else
                if ( stateID.equalsIgnoreCase("type") )
                    return constantTypeSpecificationIndex;
                else
                     Log.fatal("Unknown stateID for getting choice text: %s", stateID);
         return -1;
    }

    /**
     * The dynamic part choice shows the label of the subcomponent at partIndex. Pattern text is
     * checked before code, and both read the list with ArrayList.get, so partIndex must be in
     * range.
     */
    public FevString getDynamicChoiceTextFromLayoutableObject( FevParseContext parseContext, String stateID)
    {
       if ( stateID.equalsIgnoreCase("partChoice") )
       {
              FevField field = maskedDataFieldExpression.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState());
              if ( field instanceof FevPatternText )
              {
                FevPatternText patternText = (FevPatternText)field; 
                FevPatternTextAncillaryData patternTextAncillaryData = patternText.getPatternTextAncillaryData();
                ArrayList<FevPatternTextDataSubComponentSpecification> subComponentSpecs = patternTextAncillaryData.getPatternTextInputSpecification().getSubComponentSpecs();
                FevPatternTextDataSubComponentSpecification subComponentSpecification = subComponentSpecs.get(partIndex);
	            return subComponentSpecification.getSubComponentLabel();
              }
              else
                   if ( field instanceof FevCode  )
                   {
                     FevCode code = (FevCode)field;
                     FevCodeAncillaryData codeAncillaryData = code.getCodeAncillaryData();
                     ArrayList<FevCodeDataSubComponentSpecification> subComponentSpecs = codeAncillaryData.getCodeInputSpecification().getSubComponentSpecs();
	            FevCodeDataSubComponentSpecification subComponentSpecification = subComponentSpecs.get(partIndex);
	            return subComponentSpecification.getSubComponentLabel();
                   }
                  else
                     Log.fatal("Expecting FevCode or FevPatternText. Found: %s. Field: %s", field.getClassName(), field.getLabel());
       }
       else
           Log.fatal("Unknown stateID for getting choice text: %s", stateID);
       return null;
    }
    
    /**
     * Thin name for the base-class dependency check used before a type change.
     */
    private boolean hasDependencies(FevParseContext parseContext)
    {
        return cannotChangeBecauseOfDependencies(parseContext );
    }

    /**
     * Each click advances a choice to its next label, wrapping at the end. Changing the constant
     * type is refused with the DefinitionIsUsedElsewhere message while other definitions depend on
     * this one; otherwise the type steps 0, 1, 2, 3, then back to 0.
     */
    public FevEditingMessages handleStateEventChoiceClick( FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint )
    {
         String stateID = choiceStateObject.getID();
         if ( stateID.equalsIgnoreCase("type") )
         {
               if ( hasDependencies(parseContext) )
                   return new FevEditingMessages(getMessageLayoutID(),"DefinitionIsUsedElsewhere");
               constantTypeSpecificationIndex++;
               if ( constantTypeSpecificationIndex > MAXIMUM_TYPE )
                   constantTypeSpecificationIndex = 0;
         }
         else
         if ( stateID.equalsIgnoreCase("currencyOrUnit") )
         {
         // The quantity kind cycles currency, plain unit, rate, exchange rate (multi-currency
         // systems only), then currency. Each step stores the current unit in its saved slot,
         // keeps the numeric value, applies the next kind's saved unit and rebuilds a single-unit
         // input specification. For example, 5 in the home currency with savedUnit hour becomes 5
         // hours.
         if ( cannotChangeBecauseOfDependencies(parseContext) )
                   return new FevEditingMessages(getMessageLayoutID(),"DefinitionIsUsedElsewhere");
            // getUnitValue also seeds the saved units, so every branch below has a unit to switch
            // to.
            FevUnitValue currentUnitValue = getUnitValue();
            if ( currentUnitValue.getUnit().isCurrency() )
            {
                savedCurrencyUnit = (FevCurrencyUnit)currentUnitValue.getUnit();
                // change to saved unit
                setUnitValue(new FevUnitValue(unitValue.getValue(), savedUnit) );
                ArrayList<FevUnit> units = new ArrayList<FevUnit>();
                units.add(savedUnit);
                FevUnitInputSpecification unitInputSpecification = new FevUnitInputSpecification(units,1);
                unitValueInputSpecification = new FevUnitValueInputSpecification(unitValueInputSpecification.getValueInputSpecification(),unitInputSpecification);
            }
            else
              if ( ! currentUnitValue.getUnit().isRateUnit() )
              {
                savedUnit = unitValue.getUnit();
                // change to saved rate unit
                setUnitValue(new FevUnitValue(unitValue.getValue(), savedRateUnit) );
                ArrayList<FevUnit> units = new ArrayList<FevUnit>();
                units.add(savedRateUnit);
                FevUnitInputSpecification unitInputSpecification = new FevUnitInputSpecification(units,1);
                unitValueInputSpecification = new FevUnitValueInputSpecification(unitValueInputSpecification.getValueInputSpecification(),unitInputSpecification);
              }
              else
                  if ( currentUnitValue.getUnit().isRateUnit() && ! ((FevRateUnit)currentUnitValue.getUnit() ).isCurrencyConversion())
                  {
                      savedRateUnit = (FevRateUnit)unitValue.getUnit();
                        // A single-currency system has no exchange-rate kind, so a rate steps
                        // straight to a currency; this matches savedExchangeRateUnit being left
                        // null there.
                        if ( FevCommonMain.returnCurrencyExchangeDB().isMultiCurrency() )
                        {
                            // change to saved exchange rate unit
                            setUnitValue(new FevUnitValue(unitValue.getValue(), savedExchangeRateUnit) );
                            ArrayList<FevUnit> units = new ArrayList<FevUnit>();
                            units.add(savedExchangeRateUnit);
                            FevUnitInputSpecification unitInputSpecification = new FevUnitInputSpecification(units,1);
                            unitValueInputSpecification = new FevUnitValueInputSpecification(unitValueInputSpecification.getValueInputSpecification(),unitInputSpecification);
                        }
                        else
                        {
                            // change to saved currency unit
                            setUnitValue(new FevUnitValue(unitValue.getValue(), savedCurrencyUnit) );
                            ArrayList<FevUnit> units = new ArrayList<FevUnit>();
                            units.add(savedCurrencyUnit);
                            FevUnitInputSpecification unitInputSpecification = new FevUnitInputSpecification(units,1);
                            unitValueInputSpecification = new FevUnitValueInputSpecification(unitValueInputSpecification.getValueInputSpecification(),unitInputSpecification);
                      }
                  }
                   else
                   {
                      // An exchange rate closes the cycle by returning to the saved currency.
                      savedExchangeRateUnit = (FevRateUnit)unitValue.getUnit();
                      // change to saved currency unit
                      setUnitValue(new FevUnitValue(unitValue.getValue(), savedCurrencyUnit) );
                      ArrayList<FevUnit> units = new ArrayList<FevUnit>();
                units.add(savedCurrencyUnit);
                FevUnitInputSpecification unitInputSpecification = new FevUnitInputSpecification(units,1);
                unitValueInputSpecification = new FevUnitValueInputSpecification(unitValueInputSpecification.getValueInputSpecification(),unitInputSpecification);

                   }
         }
         else
             if ( choiceStateObject.getID().equalsIgnoreCase("signType") )
             {
                 // The sign type cycles 0 to 4, one step per label of the five-label signType
                 // choice. The value input specification is changed in place rather than replaced.
                 int signType = getUnitValueInputSpecification().getValueInputSpecification().getSignType();
                 signType++;
                 if ( signType > 4 )
                     signType = 0;
                 getUnitValueInputSpecification().getValueInputSpecification().setSignType(signType);
             }
             else
             if (stateID.equalsIgnoreCase("unitPosition" ) )
             {
                  // The unit position is advanced on a copy of the unit specification, and a new
                  // unit value specification is built around that copy and the existing value
                  // specification.
                  FevUnitInputSpecification unitInputSpecification = unitValueInputSpecification.getUnitInputSpecification();
                  unitInputSpecification = unitInputSpecification.getCopyWithNextUnitSymbolPosition();
                  unitValueInputSpecification = new FevUnitValueInputSpecification(unitValueInputSpecification.getValueInputSpecification(),unitInputSpecification);
             }
              else
                      if ( stateID.equals( "partChoice" ) )
                      {
                          // The part index wraps to 0 after the last part. For a field with three
                          // parts, clicks give 1, 2, 0. The entered text is cleared because it was
                          // written for the previous part's mask.
                          partIndex++;
                          if ( partIndex > getMaximumPartIndex(parseContext ) )
                              partIndex = 0;
                            patternPartStatefulText = new FevStatefulText(FevString.EMPTY,0);
                      }
                      else
                        Log.fatal("Unknown choice state id: %s", choiceStateObject.getID());
           // After any accepted choice the error messages are recomputed; a refused type change
           // returns before this point.
           handleMessages(parseContext.getDBState() );
           return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Returns the highest valid part index: the count of non-sequential subcomponents minus one.
     * Three parts give 2; zero parts would give -1, but isFieldAppropriateForChoosing never offers
     * such a field.
     */
    private int getMaximumPartIndex( FevParseContext parseContext )
    {
            FevField field = maskedDataFieldExpression.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState());
            if ( field instanceof FevPatternText )
            {
               FevPatternText patternText = (FevPatternText)field;
               FevPatternTextAncillaryData patternTextAncillaryData = patternText.getPatternTextAncillaryData();
               return patternTextAncillaryData.getNumberNonSequentialSubComponents() - 1;
            }
            else
               if ( field instanceof FevCode  )
               {
                   FevCode code = (FevCode)field;
                   FevCodeAncillaryData codeAncillaryData = code.getCodeAncillaryData();
                   return codeAncillaryData.getNumberNonSequentialSubComponents() - 1;
               }
              else
                        Log.fatal("Expecting FevCode or FevPatternText. Found: %s", field.getClassName());
              return -1;
     }

    /**
     * Hands each data entry its current text. Both part entries share patternPartStatefulText,
     * since group visibility shows only the one matching the field kind. A missing date text is
     * created empty on demand.
     */
    public FevStatefulText getStatefulTextFromLayoutableObject( FevParseContext parseContext, String stateID)
    {
        if ( stateID.equalsIgnoreCase( "dateEntry" ) )
        {
            if ( dateFieldStatefulText == null )
            {
                dateFieldStatefulText = new FevStatefulText(FevString.EMPTY ,new FevDateFieldEditState() );
            }
            return dateFieldStatefulText;
       }
       else
           if ( stateID.equalsIgnoreCase( "formCode" ) )
               return formCodeStatefulText;
               else
            if ( stateID.equalsIgnoreCase( "patternTextPartDataEntry" ) )
                return patternPartStatefulText;
           else
           if ( stateID.equalsIgnoreCase( "codePartDataEntry" ) )
                return patternPartStatefulText;
           else
            Log.fatal("Unknown stateID for getStatefulText: %s", stateID);
        return null;
    }

    /**
     * Stores the edited text for the entry that changed, then recomputes the error messages.
     */
    public FevEditingMessages handleStateEventTextChange( FevParseContext parseContext, FevDIDataEntryState dataEntryStateObject, FevStatefulText statefulText )
    {
       String stateID = dataEntryStateObject.getID();
       if (  stateID.equalsIgnoreCase("dateEntry") )
       {
           // The new text is stored before the parse, because setDateValueFromStatefulText reads
           // the edit state from dateFieldStatefulText and rebuilds it.
           dateFieldStatefulText = statefulText;
          setDateValueFromStatefulText( statefulText);  
	}
       else
        if ( stateID.equalsIgnoreCase( "formCode" ) )
             formCodeStatefulText = statefulText; 
        else
          if ( stateID.equalsIgnoreCase("patternTextPartDataEntry"))
               patternPartStatefulText = statefulText;
          else
              if (  stateID.equalsIgnoreCase("codePartDataEntry" ) )
               patternPartStatefulText = statefulText;
              else
                  Log.fatal("Unknown stateID for getStatefulText: %s", stateID);
       handleMessages(parseContext.getDBState() );
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Parses the entered date. Text that does not parse leaves date at its last good value but
     * marks the edit state invalid, which handleMessages then reports as dateMustBeValid.
     */
    public void setDateValueFromStatefulText(FevStatefulText statefulText)
    {
        FevString textString = statefulText.getText();
        FevDate dateInText = getDateEditSpec().getDateFromText(textString);
        if ( dateInText != null )
	     date = dateInText;
         FevDateFieldEditState fieldEditState = (FevDateFieldEditState)dateFieldStatefulText.getEditState();
         fieldEditState = fieldEditState.updateValidityFlag(dateInText != null);
         // The stateful text is rebuilt around the updated edit state rather than changed in
         // place, keeping the same text.
         dateFieldStatefulText = new FevStatefulText( dateFieldStatefulText.getText(), fieldEditState);
    }

    /**
     * Supplies the edit spec that governs what may be typed into each data entry. The form code
     * and part specs are derived from the chosen form or field, so they change when those choices
     * change.
     */
    public FevEditSpec getEditSpecFromLayoutableObject( FevParseContext parseContext, String stateID )
    {
         if ( stateID.equalsIgnoreCase( "dateEntry" ) ) 
             return getDateEditSpec();
       else
           if ( stateID.equalsIgnoreCase( "formCode" ) )
               return getFormCodeEditSpec(parseContext.getDBState() );
           else
            if ( stateID.equalsIgnoreCase("patternTextPartDataEntry" ) )
               return getPatternTextPartEditSpec(parseContext.getDBState() );
            else
               if ( stateID.equalsIgnoreCase("codePartDataEntry" ) )
               return getCodePartEditSpec(parseContext.getDBState() );
               else
                   Log.fatal("Unknown stateID for getStatefulText: %s",stateID);
        return null;
    }

    /**
     * With no form chosen, an empty code spec is returned. Otherwise the target form's code field
     * supplies the spec, switched to reference mode for entering a code that refers to an existing
     * form.
     */
    private FevCodeEditSpec getFormCodeEditSpec(FevDBState dbState )
    {
         if ( ! masterFormPath.isPointingToAMasterForm() )
           return new FevCodeEditSpec();
	 FevMasterForm masterForm = masterFormPath.getTargetMasterForm();
	 FevCode codeField = masterForm.getFevCodeField();
         FevCodeAncillaryData codeAncillaryData = codeField.getCodeAncillaryData();
	 FevCodeInputSpecification codeInputSpecification = codeAncillaryData.getCodeInputSpecification();
	 FevCodeEditSpec codeEditSpec = codeInputSpecification.getEditSpec(dbState);
         codeEditSpec.setReferenceMode();
         return codeEditSpec;
    }
    /**
     * Asks the pattern-text field for the edit spec of the part at partIndex; any other field kind
     * is logged as fatal.
     */
    private FevPatternTextEditSpec getPatternTextPartEditSpec(FevDBState dbState )
    {
            FevField field = maskedDataFieldExpression.getMasterFormFieldPath().getTargetMasterFormField(dbState);
            if ( field instanceof FevPatternText )
            {
               FevPatternText patternText = (FevPatternText)field;
               return patternText.getEditSpec(partIndex, dbState);
            }
            else
                Log.fatal("Expecting FevPatternText. Found: %s", field.getClassName());
            return null;
     }

    /**
     * A new date spec is built on each call with fixed arguments, so every date entry and parse
     * here uses the same spec.
     */
    private FevDateEditSpec getDateEditSpec() 
    { 
        return new FevDateEditSpec(0, 3);
    }
    
    /**
     * The code part spec is built from the reference-entry masks of the selected subcomponent, so
     * part text is entered as a reference to an existing code part.
     */
    private FevCodeEditSpec getCodePartEditSpec(FevDBState dbState )
    {
        FevField field = maskedDataFieldExpression.getMasterFormFieldPath().getTargetMasterFormField(dbState);
        if ( field instanceof FevCode )
        {
            FevCode code = (FevCode)field;
            FevCodeAncillaryData codeAncillaryData = code.getCodeAncillaryData();
            FevCodeInputSpecification codeInputSpecification = codeAncillaryData.getCodeInputSpecification();
            FevCodeDataSubComponentSpecification codeDataSubComponentSpecification = codeInputSpecification.getCodeSubComponentSpecifications().get(partIndex);
	        ArrayList<FevString> masks = codeDataSubComponentSpecification.getSubComponentMasksForReferenceDataEntry(dbState);
	        return new FevCodeEditSpec(masks);
        }
        else
            Log.fatal("Expecting FevCode. Found: %s", field.getClassName());
        return null;
     }

    /**
     * There is only one value entry, so the stateID is not consulted. It pairs the numeric part of
     * the quantity with the stored edit state and the value edit spec of the current input
     * specification.
     */
    public FevStatefulValue getStatefulValueFromLayoutableObject( FevParseContext parseContext, String stateID )
    {
       FevValue constantValue = getUnitValue().getValue();
       return new FevStatefulValue ( constantValue, valueFieldEditState, getUnitValueInputSpecification().getValueInputSpecification().getValueEditSpec() ) ;
    }
    public FevValueEditSpec getValueEditSpecFromLayoutableObject(FevParseContext parseContext, String stateID)
    {
       return getUnitValueInputSpecification().getValueInputSpecification().getValueEditSpec();
    }
    
    /**
     * Keeps the current unit and replaces only the number. The editor's edit state is stored so
     * the next getStatefulValueFromLayoutableObject returns it.
     */
    public FevEditingMessages handleStateEventValueChange( FevParseContext parseContext, FevDIValueEntryState dataEntryStateObject,FevStatefulValue updatedStatefulValue)
    {
        valueFieldEditState  = updatedStatefulValue.getValueEditState();
        FevValue updatedConstantValue = updatedStatefulValue.getValue();        
        setUnitValue(new FevUnitValue(updatedConstantValue, getUnitValue().getUnit()));
      handleMessages(parseContext.getDBState() );
      return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Accepts a digit count from 0 to 14 for either side of the decimal point, but refuses to make
     * both sides 0. With 0 digits after the decimal point, setting 0 before it returns
     * cannotSetAllDigitsToZero; entering 15 returns aboveMaxDigitsBefore. A negative entry is
     * ignored, and refusals return before handleMessages runs.
     */
    public FevEditingMessages handleStateEventNumberEntryChange(  FevParseContext parseContext,FevDINumberEntryState
numberEntryStateObject,  int listMemberIndex,  int updatedValue,int numberDecimalPlaces ) 
    { 
        if ( numberEntryStateObject.getID().equalsIgnoreCase("maxBeforeDecimal" ) )
        {
                if ( updatedValue < 0 )
                    return FevEditingMessages.NO_MESSAGE;
                if ( updatedValue > 14 )
                   {
		           FevString message = FevLayoutScriptManager.getMessageTextWithProxiesReplaced( getMessageLayoutID(),"aboveMaxDigitsBefore", this); 
		           return new FevEditingMessages(message);
                   }
                if ( updatedValue == 0 &&
                     getUnitValueInputSpecification().getValueInputSpecification().getNumberOfDigitsAfterDecimalPoint() == 0)
                    {
		           FevString message = FevLayoutScriptManager.getMessageTextWithProxiesReplaced( getMessageLayoutID(),"cannotSetAllDigitsToZero", this); 
		           return new FevEditingMessages(message);
                   }
                 // The new count goes into the value specification in place, and the current value
                 // is then cut down to fit, with 100 passed for the side not being changed.
                 getUnitValueInputSpecification().getValueInputSpecification().setNumberOfDigitsBeforeDecimalPoint(updatedValue);
                 FevValue value = getUnitValue().getValue();
                 value = value.restrictValueToGivenNumberDigits( updatedValue, 100 );
                 setUnitValue(new FevUnitValue(value, getUnitValue().getUnit() ) );
         }
		 else
            if ( numberEntryStateObject.getID().equalsIgnoreCase("maxAfterDecimal" ) )
            {
                       if ( updatedValue < 0 )
                    return FevEditingMessages.NO_MESSAGE;
                if ( updatedValue > 14 )
                   {
		           FevString message = FevLayoutScriptManager.getMessageTextWithProxiesReplaced( getMessageLayoutID(),"aboveMaxDigitsAfter", this); 
		           return new FevEditingMessages(message);
                   }
                 if ( updatedValue == 0 &&
                     getUnitValueInputSpecification().getValueInputSpecification().getNumberOfDigitsBeforeDecimalPoint() == 0)
                    {
		           FevString message = FevLayoutScriptManager.getMessageTextWithProxiesReplaced( getMessageLayoutID(),"cannotSetAllDigitsToZero", this); 
		           return new FevEditingMessages(message);
                   }
                 // The same steps as above for the digits after the decimal point: store the count
                 // in place, then restrict the value, passing 100 for the digits before it.
                 getUnitValueInputSpecification().getValueInputSpecification().setNumberOfDigitsAfterDecimalPoint(updatedValue);
                      FevValue value = getUnitValue().getValue();
                      value = value.restrictValueToGivenNumberDigits( 100, updatedValue );
                      setUnitValue(new FevUnitValue(value, getUnitValue().getUnit() ) );
	        }
          else
                  Log.fatal("Unknown number entry state id: %s", numberEntryStateObject.getID());
          handleMessages(parseContext.getDBState() );
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Returns the current digit counts as text for the two number entries.
     */
    public FevString getNumberValueFromLayoutableObject(FevParseContext parseContext, String stateID )
    {
        FevString numberString = null;
        if ( stateID.equalsIgnoreCase("maxBeforeDecimal") )
        {
            return new FevString( getUnitValueInputSpecification().getValueInputSpecification().getNumberOfDigitsBeforeDecimalPoint());
        }
        else if ( stateID.equalsIgnoreCase("maxAfterDecimal") )  
                 {
                     return new FevString(getUnitValueInputSpecification().getValueInputSpecification().getNumberOfDigitsAfterDecimalPoint());
                 }
                 else Log.fatal("Unknown number entry state id: %s",stateID );
        return numberString;
    }
   
    public FevMasterFormFieldPath getCurrentMasterFormFieldPath( FevParseContext parseContext, String stateID )
	{
            if ( stateID.equalsIgnoreCase("maskedDataFieldChooser") )
	             return maskedDataFieldExpression.getMasterFormFieldPath();
            else
                Log.fatal("Unknown field chooser state ID: %s", stateID);
        return null;
	}
        
        /**
         * A chosen field that points somewhere is remembered as the previous selection; the path
         * is stored even when it does not. Choosing a field resets the part to 0 and clears its
         * text, since parts differ between fields.
         */
        public FevEditingMessages handleFieldSelectedClick(FevParseContext parseContext, FevDIFieldChooserState fieldChooserStateObject,FevMasterFormFieldPath masterFormFieldPath )
	{
            String stateID = fieldChooserStateObject.getID();
		if ( stateID.equalsIgnoreCase("maskedDataFieldChooser") )
        {
                if ( masterFormFieldPath.isPointingToAField() )
                   previousMasterFormFieldPath = masterFormFieldPath;
	            maskedDataFieldExpression.setMasterFormFieldPath(masterFormFieldPath);
                    partIndex = 0;
                    patternPartStatefulText = new FevStatefulText(FevString.EMPTY,0);
                    handleMessages(parseContext.getDBState() );
                    return FevEditingMessages.NO_MESSAGE;
        }
		else
			Log.fatal("Unknown field chooser state ID: %s",stateID );
		return null; 
	}

        /**
         * Set only by handleFieldSelectedClick and returned whatever stateID is asked for.
         */
        private FevMasterFormFieldPath previousMasterFormFieldPath;
	public FevMasterFormFieldPath getPreviousMasterFormFieldPath(String stateID )
	{
		return previousMasterFormFieldPath;
	}

	/**
	 * Only offers fields that are not voided, are not this definition itself (matched by label),
	 * and are pattern text or code with at least one non-sequential part. Because of this filter,
	 * getMaximumPartIndex never returns -1 for a chosen field.
	 */
	public boolean isFieldAppropriateForChoosing( FevParseContext parseContext, FevField field, String stateID )
	{
		if ( stateID.equalsIgnoreCase("maskedDataFieldChooser" ))
		{ 
                  	if ( field.isVoided() )
		               return false;
                        if (field.getLabel().equals( getContainingDefinitionField().getLabel() ) )
                            return false;
	            if ( field.isPatternText() )
				{
					FevPatternText patternText = (FevPatternText)field;
					if ( patternText.getPatternTextAncillaryData().getNumberNonSequentialSubComponents() == 0 )
                    	return false;
    				return true;
                }
                else
                    if ( field.isCode() )
                    {
    					FevCode code = (FevCode)field;
    					if ( code.getCodeAncillaryData().getNumberNonSequentialSubComponents()== 0 )
		        	        return false;
                        return true;
                    }
                    else
                        return false;
		}
		Log.fatal("Unknown state id for isFieldAppropriateForChoosing : %s", stateID);
	       return false;
	}

	/**
	 * Only offers top-level data master forms. Sub-forms, report forms, export forms, the GL
	 * postings form type, currency exchange forms and the form type that contains this definition
	 * are all excluded.
	 */
	public boolean isMasterFormAppropriateForChoosing(  FevParseContext parseContext,FevMasterForm masterForm, String stateID )
	{		
		if ( stateID.equalsIgnoreCase( "masterFormChooser"  ) )
		{			
            if ( masterForm.isSubMasterForm() )
                return false;
            if ( masterForm.isReportMasterForm() )
            	return false;
			if ( masterForm.isExportMasterForm() )
				return false;
			if ( masterForm.getFormType().equals( FevFormAndFieldCharacteristics.GL_POSTINGS_FORM_TYPE ) )
				return false;
			if ( masterForm.isCurrencyExchangeMasterForm() )
				return false;
            if ( masterForm.getFormType().equals( getContainingDefinitionField().getContainingTopLevelForm().getFormType() ) )
                return false;
			return true;
		}
		else
		{
			Log.fatal("Unknown stateID: %s", stateID );
			return false;
		}
	}
        
        /**
         * Storing a new form path clears the form code, because the old code was typed for the
         * previous form's code mask.
         */
        public FevEditingMessages handleMasterFormSelectedClick( FevParseContext parseContext, FevDIMasterFormChooserState
masterFormChooserState,  FevMasterFormPath masterFormPath )
	{
            String stateID = masterFormChooserState.getID();
		if ( stateID.equalsIgnoreCase("masterFormChooser" ) )
		{ 
                   this.masterFormPath = masterFormPath;
                   formCodeStatefulText = new FevStatefulText(FevString.EMPTY, 0);
		}
		else
			Log.fatal("Unknown stateID: %s",  stateID);
                handleMessages(parseContext.getDBState() );
		return FevEditingMessages.NO_MESSAGE;
	}

	public FevMasterFormPath getCurrentMasterFormPath( String stateID )
	{
            if ( stateID.equalsIgnoreCase("masterFormChooser" ) )
                   return masterFormPath;
            else
                Log.fatal("Unknown stateID: %s",  stateID);
            return null;
	}

	/**
	 * The unit and rate unit choosers read their stored IDs; other chooser IDs are passed to the
	 * base class.
	 */
	public int getChosenUnitTypeID( FevParseContext parseContext, FevDIUnitChooserState unitChooserState )
	{
		if ( unitChooserState.getID().equalsIgnoreCase( "unitChooser" ) )
			return unitChooserCurrentChosenUnitTypeID;
		else
			if ( unitChooserState.getID().equalsIgnoreCase( "rateUnitChooser" ) )
                          return  rateUnitChooserCurrentChosenUnitTypeID;
        return super.getChosenUnitTypeID(parseContext, unitChooserState);
	}

    /**
     * This handler does not call handleMessages; for a quantity constant, handleMessages only
     * clears messages and adds none.
     */
    public FevEditingMessages handleUnitSelectedClick( FevParseContext parseContext, FevDIUnitChooserState
unitChooserState, int unitID)
	{
		if ( unitChooserState.getID().equalsIgnoreCase("unitChooser") )
		{ 
                    // A positive ID switches the plain unit, remembers it in savedUnit and
                    // rebuilds the single-unit specification. The chooser then reports the picked
                    // ID on a first pick, or -2 once a unit had already been picked. A
                    // non-positive ID is stored unchanged.
                    int previousUnitID = unitChooserCurrentChosenUnitTypeID;
                    unitChooserCurrentChosenUnitTypeID = unitID;
			if ( unitID > 0 )
			{
                  
                    FevUnit unit =
                    	FevUnitDefinitions.getUnitByID( unitID );
                    setUnitValue(new FevUnitValue(unitValue.getValue(), unit));
                    savedUnit = unit;
                    if ( previousUnitID > 0 )
                        unitChooserCurrentChosenUnitTypeID = -2;
                    // change unit value input specification
                    ArrayList<FevUnit> units = new ArrayList<FevUnit>();
                    units.add(unit);
                    FevUnitInputSpecification unitInputSpecification = new FevUnitInputSpecification(units,1);
                    unitValueInputSpecification = new FevUnitValueInputSpecification(unitValueInputSpecification.getValueInputSpecification(),unitInputSpecification);
                    if ( unitValue == null )
                    	unitValue = new FevUnitValue( FevValue.VALUE_ZERO, unit);
        			else
            			unitValue = new FevUnitValue( unitValue.getValue(),unit);
			}
                    else
                        unitChooserCurrentChosenUnitTypeID = unitID;
			
		}
		else
			if ( unitChooserState.getID().equalsIgnoreCase( "rateUnitChooser"))
			{
                    // For a rate, the picked unit replaces the denominator of the current rate
                    // unit while its currency is kept. The result becomes savedRateUnit and the
                    // new single-unit specification, and the chooser ID follows the same -2 rule
                    // as above.
                    int previousUnitID = rateUnitChooserCurrentChosenUnitTypeID;
                    rateUnitChooserCurrentChosenUnitTypeID = unitID;
			        if ( unitID > 0 )
						{
                    	FevUnit unit = FevUnitDefinitions.getUnitByID(unitID);
	                    FevRateUnit rateUnit = (FevRateUnit)getUnitValue().getUnit();
                        rateUnit = rateUnit.getCopyWithUpdatedDenominatorUnit(unit);
                        setUnitValue(getUnitValue().copyWithNewUnit(rateUnit));
                        savedRateUnit = rateUnit;
                        if ( previousUnitID > 0 )
                            rateUnitChooserCurrentChosenUnitTypeID = -2;
                        // change unit value input specification
                        ArrayList<FevUnit> units = new ArrayList<FevUnit>();
	                    units.add(rateUnit);
                        FevUnitInputSpecification unitInputSpecification = new FevUnitInputSpecification(units,1);
                        unitValueInputSpecification = new FevUnitValueInputSpecification(unitValueInputSpecification.getValueInputSpecification(),unitInputSpecification);
                     }
                     else
                        rateUnitChooserCurrentChosenUnitTypeID = unitID;
                  }
                  else return super.handleUnitSelectedClick( parseContext, unitChooserState, unitID );
		return FevEditingMessages.NO_MESSAGE;
	}

        public int getUnitChooserDimensionalityRestriction(FevParseContext parseContext, String stateID )
        {
            return super.getUnitChooserDimensionalityRestriction(parseContext,stateID);
        }

	/**
	 * While other definitions depend on this constant, only units of the same dimension as the
	 * current unit specification are offered, so dependents keep getting that dimension. Otherwise
	 * every unit is allowed.
	 */
	public boolean isUnitIDAppropriate(  FevParseContext parseContext, int unitID,String stateID )
	{
            if ( stateID.equalsIgnoreCase("unitChooser") )
            {
                if ( cannotChangeBecauseOfDependencies( parseContext ) )
                    return unitValueInputSpecification.getUnitInputSpecification().getUnitDimension() ==
                        FevUnitDefinitions.getUnitByID(unitID).getUnitDimension();
                else
             	    return true;
            }
            else
                if ( stateID.equalsIgnoreCase("rateUnitChooser" ) )
                {
                    if ( cannotChangeBecauseOfDependencies( parseContext ) )
                        return unitValueInputSpecification.getUnitInputSpecification().getUnitDimension() ==
                            FevUnitDefinitions.getUnitByID(unitID).getUnitDimension();
                    else
                         return true;
                }
                else
			Log.fatal("Unknown stateID : %s", stateID);
		return false;
	}
        
        /**
         * Each of the three currency choosers reads its own stored ID.
         */
        public int getChosenCurrencyTypeID(FevParseContext parseContext, FevDICurrencyChooserState currencyChooserState )
	{
		if ( currencyChooserState.getID().equalsIgnoreCase( "currencyChooser" ) )
			return currencyChooserCurrentChosenUnitTypeID;
		else
			if ( currencyChooserState.getID().equalsIgnoreCase( "rateCurrencyChooser"))
                          return  rateCurrencyChooserCurrentChosenUnitTypeID;
			else
				if ( currencyChooserState.getID().equalsIgnoreCase( "exchangeRateCurrencyChooser" ) )
                          return  exchangeRateCurrencyChooserCurrentChosenUnitTypeID;
                        else
			Log.fatal("Unknown currency chooser id: %s", currencyChooserState.getID() );
		return -1;
	}

	/**
	 * A positive ID replaces the currency, keeps the value, rebuilds the single-unit specification
	 * and resets the chooser ID to -1; a non-positive ID sets it to -2. savedCurrencyUnit is not
	 * touched here; the choice cycle records the currency when it moves away from it.
	 */
	public FevEditingMessages handleCurrencySelectedClick( FevParseContext parseContext,FevDICurrencyChooserState
currencyChooserState,  int currencyID)
	{
		if ( currencyChooserState.getID().equalsIgnoreCase( "currencyChooser" ) )
		{ 
			if ( currencyID > 0 )
			{
                  FevCurrencyUnit currencyUnit =
                    	FevUnitDefinitions.getCurrencyUnitByID(  currencyID );
                  FevUnitValue unitValue = getUnitValue();
                  unitValue = new FevUnitValue(unitValue.getValue(), currencyUnit);
                  this.unitValue = unitValue;
               
                  currencyChooserCurrentChosenUnitTypeID = -1;
                  // change unit value input specification
                  ArrayList<FevUnit> units = new ArrayList<FevUnit>();
                  units.add(currencyUnit);
                  FevUnitInputSpecification unitInputSpecification = new FevUnitInputSpecification(units,1);
                  unitValueInputSpecification = new FevUnitValueInputSpecification(unitValueInputSpecification.getValueInputSpecification(),unitInputSpecification);
               
			}
                    else
                         currencyChooserCurrentChosenUnitTypeID = -2;
			
		}
		else
			if ( currencyChooserState.getID().equalsIgnoreCase( "rateCurrencyChooser"))
			{
                    // For a rate, only the rate unit's currency is replaced; its denominator unit
                    // is kept.
                    if ( currencyID > 0 ) 
					{
                      FevCurrencyUnit currencyUnit = FevUnitDefinitions.getCurrencyUnitByID(currencyID);
	                  FevUnitValue unitValue = getUnitValue();
                      FevRateUnit rateUnit = (FevRateUnit)unitValue.getUnit();
                      rateUnit = rateUnit.getCopyWithUpdatedCurrencyUnit(currencyUnit);
                      unitValue = new FevUnitValue(unitValue.getValue(), rateUnit);
                      this.unitValue = unitValue;
                      rateCurrencyChooserCurrentChosenUnitTypeID = -1;
                    // change unit value input specification
                    ArrayList<FevUnit> units = new ArrayList<FevUnit>();
                    units.add(rateUnit);
                    FevUnitInputSpecification unitInputSpecification = new FevUnitInputSpecification(units,1);
                    unitValueInputSpecification = new FevUnitValueInputSpecification(unitValueInputSpecification.getValueInputSpecification(),unitInputSpecification);
                    }
                    else
                         rateCurrencyChooserCurrentChosenUnitTypeID = -2;
                }
                else if ( currencyChooserState.getID().equalsIgnoreCase("exchangeRateCurrencyChooser" ) )
                  {
           				// For an exchange rate, only the trading currency is replaced.
           				if ( currencyID > 0 ) 
					    {
		                    FevCurrencyUnit currencyUnit = FevUnitDefinitions.getCurrencyUnitByID( currencyID );
		                    FevUnitValue unitValue = getUnitValue();
		                    FevExchangeRateUnit exchangeRateUnit =  (FevExchangeRateUnit)unitValue.getUnit();
			                exchangeRateUnit = exchangeRateUnit.getCopyWithUpdateTradingCurrency(currencyUnit);
			                unitValue = new FevUnitValue( unitValue.getValue(), exchangeRateUnit);
			                this.unitValue = unitValue;
			                exchangeRateCurrencyChooserCurrentChosenUnitTypeID  = -1;
			                // change unit value input specification
		            	    ArrayList<FevUnit> units = new ArrayList<FevUnit>();
		                    units.add(exchangeRateUnit);
		                    FevUnitInputSpecification unitInputSpecification = new FevUnitInputSpecification(units,1);
		                    unitValueInputSpecification = new FevUnitValueInputSpecification(unitValueInputSpecification.getValueInputSpecification(),unitInputSpecification);
                        }
                        else
                         exchangeRateCurrencyChooserCurrentChosenUnitTypeID = -2;
                  }
                  else Log.fatal("Unknown currency chooser id: %s", currencyChooserState.getID());
                   return FevEditingMessages.NO_MESSAGE;
        }

    /**
     * The currency and rate choosers offer the current period's currencies, and the exchange-rate
     * chooser offers the trading currencies.
     */
    public ArrayList<FevCurrencyUnit> getFullListOfAppropriateCurrencies( FevParseContext parseContext,String stateID )
	{
			FevCurrencyExchangeDB currencyExchangeDB = FevCommonMain.returnCurrencyExchangeDB();
			if ( stateID.equalsIgnoreCase("currencyChooser") )
			{
				return currencyExchangeDB.getCurrenciesForCurrentPeriod();
			}
			else
				if ( stateID.equalsIgnoreCase("rateCurrencyChooser" ) )
	            {
                      	return currencyExchangeDB.getCurrenciesForCurrentPeriod();
	            }
	            else
		            if ( stateID.equalsIgnoreCase("exchangeRateCurrencyChooser" ) )
					{
                                return currencyExchangeDB.getTradingCurrencyUnits();
					}
					else
						Log.fatal("Unknown currency chooser id: %s", stateID );
					return null;
	}
     
     /**
      * Leaving edit mode clears this constant's messages, and entering it computes them. Both
      * checks read isBeingEdited before the base class updates the flag, so the super call must
      * stay last.
      */
     public void setBeingEdited( boolean beingEdited, FevDBState dbState )
     {
           if ( ! beingEdited && isBeingEdited() )
               removeAllErrorMessages();
           else
           if ( beingEdited && ! isBeingEdited() )
               handleMessages(dbState);
           super.setBeingEdited(beingEdited, dbState);
     }

   /**
    * Clears all of this constant's messages, then attaches at most one for the active kind. The
    * message ID is the error constant plus getUniqueErrorMessageID, so each constant's messages
    * can be removed without touching others. A quantity returns right after clearing.
    */
   private void handleMessages(FevDBState dbState)
   {
      removeAllErrorMessages();
     String messageID = null;
     int errorMessageID = -1;
     switch ( constantTypeSpecificationIndex )
     {
         case CONSTANT_TYPE_QUANTITY:
              return;
         case CONSTANT_TYPE_FORM:
              if ( ! masterFormPath.isPointingToAMasterForm() )
              {
                   errorMessageID = FORM_MUST_BE_SELECTED_ERROR_ID;
                   messageID = "formMustBeSelected";
              }
              else
             	  if ( getFormCodeEditSpec(dbState).getDataSizeInCharactersWithSequentialParts().getWidth() > formCodeStatefulText.length() )
                  {
                      if ( ! FevLocalMain.getLocalMain().isConstructingFormKit() )
                      {
                          errorMessageID = FORM_CODE_MUST_BE_COMPLETE_ERROR_ID;
                          messageID = "formCodeMustBeComplete";
                      }
                  }
                  break;
         case CONSTANT_TYPE_MASKED_DATA_PART:
              if ( ! maskedDataFieldExpression.isPointingToAField() )
              {
                   errorMessageID = PART_FIELD_MUST_BE_CHOSEN_ERROR_ID;
                   messageID = "partFieldMustBeChosen";
              }
              else
              {
                    FevField field = maskedDataFieldExpression.getMasterFormFieldPath().getTargetMasterFormField(dbState);
                    if ( field instanceof FevPatternText  )
                    {
                        FevPatternTextEditSpec patternTextPartEditSpec = getPatternTextPartEditSpec(dbState);
                        // Part completeness is measured the same way: a part whose spec is 3
                        // characters wide with 2 entered gets dataPartMustBeComplete.
                        if ( patternTextPartEditSpec.getDataSizeInCharacters().getWidth() > patternPartStatefulText.length() )
                        {
                            errorMessageID = DATA_PART_MUST_BE_COMPLETE_ERROR_ID;
                            messageID = "dataPartMustBeComplete";
                        }
                    }
                    else
                        if ( field instanceof FevCode )
                        {
                            FevCodeEditSpec codePartEditSpec = getCodePartEditSpec(dbState );
                            if ( codePartEditSpec.getDataSizeInCharacters().getWidth() > patternPartStatefulText.length() )
                            {
                                errorMessageID =  DATA_PART_MUST_BE_COMPLETE_ERROR_ID;
                                messageID = "dataPartMustBeComplete";
                            }
                        }
                        else
                            Log.fatal("Expecting FevPatternText or FevCode. Found: %s(%s)", field.getClassName(), field.getLabel());
              }
              break;
         case CONSTANT_TYPE_DATE:
                // Reports an invalid date from the entry text's validity flag, set by
                // setDateValueFromStatefulText.
                if ( ! dateFieldStatefulText.getEditState().isValid() )
                {
                    messageID = "dateMustBeValid";
                    errorMessageID = VALID_DATE_MUST_BE_ENTERED_ERROR_ID; 
                }
                break;
         default:
             Log.fatal("Unknown constant type specification index: %d", constantTypeSpecificationIndex);
     }
     if ( messageID != null )
     {
	     // The message text is taken from MESSAGE_SCRIPT under this class's message layout ID.
	     setErrorMessageAgainstField(getMessageLayoutID(),messageID,errorMessageID + getUniqueErrorMessageID());
     }
    }
    
    /**
     * Applies the same tests as handleMessages but returns a boolean, and applies the incomplete
     * form code test even while a form kit is being constructed. A quantity always counts as
     * defined.
     */
    public boolean isCompletelyDefined(FevDBState dbState)
    {
     switch ( constantTypeSpecificationIndex )
     {
         case CONSTANT_TYPE_QUANTITY:
             // always set
              break;
         case CONSTANT_TYPE_FORM:
              if ( ! masterFormPath.isPointingToAMasterForm() )
                   return false;
              else
              if ( getFormCodeEditSpec(dbState).getDataSizeInCharactersWithSequentialParts().getWidth() > formCodeStatefulText.length() )
                      return false;
                  break;
         case CONSTANT_TYPE_MASKED_DATA_PART:
              if ( ! maskedDataFieldExpression.isPointingToAField() )
                   return false;
              else
              {
                    FevField field = maskedDataFieldExpression.getMasterFormFieldPath().getTargetMasterFormField(dbState);
                    if ( field instanceof FevPatternText  )
                    {
                        FevPatternTextEditSpec patternTextPartEditSpec = getPatternTextPartEditSpec(dbState);
                        if ( patternTextPartEditSpec.getDataSizeInCharacters().getWidth() > patternPartStatefulText.length() )
                            return false;
                    }
                    else
                        if ( field instanceof FevCode )
                        {
                            FevCodeEditSpec codePartEditSpec = getCodePartEditSpec(dbState );
                            if ( codePartEditSpec.getDataSizeInCharacters().getWidth() > patternPartStatefulText.length() )
                               return false;
                        }
                        else
                            Log.fatal("Expecting FevPatternText or FevCode. Found: %s(%s)", field.getClassName(), field.getLabel());
              }
              break;
         case CONSTANT_TYPE_DATE:
              // the entered date text must be valid
              if ( ! dateFieldStatefulText.getEditState().isValid() )
                  return false;
                break;
         default:
             Log.fatal("Unknown constant type specification index: %d", constantTypeSpecificationIndex);
             return false;
       }
       return true;
   }
   
   /**
    * All five messages are removed whatever the active kind is, so a message left by a previous
    * kind disappears after a type change.
    */
   private void removeAllErrorMessages()
   {
        removeErrorMessageFromField(FORM_CODE_MUST_BE_COMPLETE_ERROR_ID + getUniqueErrorMessageID() );
     	removeErrorMessageFromField(FORM_MUST_BE_SELECTED_ERROR_ID + getUniqueErrorMessageID() );
		removeErrorMessageFromField(DATA_PART_MUST_BE_COMPLETE_ERROR_ID + getUniqueErrorMessageID() );
		removeErrorMessageFromField(PART_FIELD_MUST_BE_CHOSEN_ERROR_ID + getUniqueErrorMessageID() );
        removeErrorMessageFromField(VALID_DATE_MUST_BE_ENTERED_ERROR_ID + getUniqueErrorMessageID() );
   }
   
    private static final int ERROR_ID_FORM_NOT_SET = 100;
    private static final int ERROR_ID_NAMED_DATA_PART_NOT_SET = 200;
    private static final int CONSTANT_NOT_ENTERED_MESSAGE_ID = 300;

    /**
     * These error IDs are added to getUniqueErrorMessageID to key each message. They must stay
     * distinct so that removeAllErrorMessages can remove each one separately.
     */
    private static final int FORM_CODE_MUST_BE_COMPLETE_ERROR_ID = 100;
    private static final int FORM_MUST_BE_SELECTED_ERROR_ID = 101;
     private static final int DATA_PART_MUST_BE_COMPLETE_ERROR_ID = 102;
     private static final int PART_FIELD_MUST_BE_CHOSEN_ERROR_ID = 103;
     private static final int VALID_DATE_MUST_BE_ENTERED_ERROR_ID = 104;
   
    /**
     * Each message name here must match a messageID used in handleMessages or the number-entry
     * handler. The ~proxies~ in the text are filled through getProxyFromLayoutableObject, because
     * this object is passed as the proxy source.
     */
    private static final String MESSAGE_SCRIPT =
    "^layout:ConstantExpressionMessages^"
    + "^view:messages^"
    +
	"^message:formCodeMustBeComplete:The form code for the ~formName~ form must be entered in full in definition ~ownerFieldName~.^"
    +
    "^message:dataPartMustBeComplete:The ~partName~ part in the field ~fieldNameWithPart~ must be entered in full in definition ~ownerFieldName~.^"
    
    +
    "^message:partFieldMustBeChosen:The field for a data part has not been selected in data part constant definition ~ownerFieldName~.^"
     +
    "^message:formMustBeSelected:The form must be selected in form constant definition ~ownerFieldName~.^"
    +
    "^message:dateMustBeValid:The date must be valid in date constant definition ~ownerFieldName~.^"

    +
    "^message:cannotSetAllDigitsToZero:We are sorry but there must be at least\n" + "one digit before or after the decimal.^"
    +
    "^message:aboveMaxDigitsBefore:We are sorry but you cannot exceed the Formever maximum\n" + "number of digits before the decimal, which is ~formeverMaximumNumberBefore~ digits.^"
    +
    "^message:aboveMaxDigitsAfter:We are sorry but you cannot exceed the Formever maximum\n" + "number of digits after the decimal, which is ~formeverMaximumNumberAfter~ digits.^"

        +
    "^message:DefinitionIsUsedElsewhere:We are terribly sorry but this constant definition is referenced in another\n" 
            + "definition or procedure. According to your standing orders the type of this\n" 
            + "constant cannot be changed as it may adversely affect where it is used.^"

    + "^/view^"
    + "^/layout^";
    
     public static FevString getStaticMessageScript()
     {
         return new FevString( MESSAGE_SCRIPT );
     }
     
     /**
      * This ID must equal the name in the "^layout:...^" header of MESSAGE_SCRIPT, or message
      * lookups find nothing.
      */
     public static String getMessageLayoutID()
     {
         return "ConstantExpressionMessages";
     }

}
