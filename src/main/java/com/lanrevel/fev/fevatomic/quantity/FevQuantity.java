/*
 * Holds a form field whose data is a number tied to a unit (FevUnitValue), and links that value to
 * data entry, expression results, display panels, text blocks, binary streams and JSON. Every
 * constructor chains to the one taking only the parent, which sets the stream version and loads
 * the shared mask characters; unitValue stays null until a constructor, postCreationProcess or
 * setUnitValue supplies one. The unit list, digit counts and edit spec come from
 * FevQuantityAncillaryData, so most members need that data attached before they run. Value changes
 * replace unitValue with a new object, and the optional panel is refreshed after expression or
 * data-entry updates.
 */
package com.lanrevel.fev.fevatomic.quantity;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.currency.FevCurrencyExchangeDB;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevAncillaryData;
import com.lanrevel.fev.ancillary.FevFieldAncillaryData;
import com.lanrevel.fev.ancillary.atomicfielddata.FevQuantityAncillaryData;
import com.lanrevel.fev.editor.editspec.ancillary.FevValueEditSpec;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.editstate.FevValueFieldEditState;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.editor.stateful.FevStatefulValue;
import com.lanrevel.fev.fevatomic.FevAtomicField;
import com.lanrevel.fev.fevatomic.inputspecification.FevUnitInputSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.FevUnitValueInputSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.FevValueInputSpecification;
import com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethod;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevCurrencyUnit;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValueFormat;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentQuantity;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevQuantityAtomicFieldPanel;
import com.lanrevel.fevgdi.fieldwidget.FevFieldWidget;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevUnitValueExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevUnitValueExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevUnitValueTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localcloud.Fev_API_Constants_Java;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.displaytext.FevValueDataEntryDisplay;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.text.json.value.FevJSONStringValue;
import com.lanrevel.util.Log;

import java.util.Iterator;

public class FevQuantity extends FevAtomicField
{
  /**
   * The current value and its unit; methods that change only the number or only the unit build a
   * replacement that keeps the other part.
   */
  private FevUnitValue unitValue;
  /**
   * Read from and written to the stream after unitValue, and exposed through
   * getBaseCurrencyConversion; nothing else in this class sets it.
   */
  private FevUnitValue baseCurrencyConversion;
  
  /**
   * Returned by getTypeConstant and wrapped by getType, so both report the same value.
   */
  private static int typeConstant = 10;
  /**
   * Stream layout version that each constructor stamps and that readSpecializedData restores after
   * reading, so a later write uses this layout.
   */
  private static byte CURRENT_VERSION = 1;

  /**
   * Guards initializeConstants so the message lookups run only once for the whole class, not once
   * per instance.
   */
  private static boolean constantsInitialized = false;
  
  public static final int RATE_FORMAT_DEFAULT_ZERO_SUPPRESS = 1;
  public static final int RATE_FORMAT_NO_DECIMAL_ZERO_SUPPRESS = 2;
  
  
  // These are the masking characters as they appear internally.
  // They are the tokens used by the resource manager to 
  // pull the appropriate string for a given item.
  public static FevChar INTERNAL_DIGIT_CHAR;
  public static FevChar INTERNAL_DECIMAL_POINT;
  public static FevChar INTERNAL_GROUPING_SEPARATOR;
  public static FevString INTERNAL_GROUPING_LENGTH_STRING;
  public static Integer INTERNAL_GROUPING_LENGTH_INTEGER;
  /**
   * Plain int copy of the parsed grouping length, filled alongside the string and Integer forms.
   */
  public static int INTERNAL_GROUP_LENGTH;
  public static FevChar INTERNAL_MINUS_SIGN;
  public static FevChar INTERNAL_PLUS_SIGN;
  public static FevString INTERNAL_CREDIT_SYMBOL;
  public static FevString INTERNAL_DEBIT_SYMBOL;
  public static FevString INTERNAL_SIGN_PARENTHESIS;
  
  // These are the masking characters as they appear to the end user
  // as string constants for the given language that the user prefers.
  public static FevChar LOCALIZED_DIGIT_CHAR;
  public static FevChar LOCALIZED_DECIMAL_POINT;
  public static FevChar LOCALIZED_GROUPING_SEPARATOR;
  public static FevString LOCALIZED_GROUPING_LENGTH_STRING;
  public static Integer LOCALIZED_GROUPING_LENGTH_INTEGER;
  /**
   * Localized group length as an int; getGroupLength returns this after making sure it has been
   * loaded.
   */
  public static int LOCALIZED_GROUP_LENGTH;
  public static FevChar LOCALIZED_MINUS_SIGN;
  public static FevChar LOCALIZED_PLUS_SIGN;
  public static FevString LOCALIZED_CREDIT_SYMBOL;
  public static FevString LOCALIZED_DEBIT_SYMBOL;
  public static FevString LOCALIZED_SIGN_PARENTHESIS;
  

  /**
   * Loads both mask sets the first time it is called; later calls return at once. Single-character
   * items keep only the first character of the message text, while the credit, debit and
   * parenthesis items keep the whole text. The grouping length text must parse as an integer or
   * Integer.valueOf throws NumberFormatException, which leaves the flag false so the next call
   * retries.
   */
  public static void initializeConstants()
  {
    if(!constantsInitialized)
    {
      // Internal tokens come from getInternalMessageText; the localized block below reads the same
      // keys through getMessageText.
      INTERNAL_DIGIT_CHAR = FevLayoutScriptManager.getInternalMessageText("EditSpecMessages", "number mask char").charAt(0);
      INTERNAL_DECIMAL_POINT = FevLayoutScriptManager.getInternalMessageText("ValueEditSpecMessages", "localized decimal point").charAt(0);
      INTERNAL_GROUPING_SEPARATOR = FevLayoutScriptManager.getInternalMessageText("ValueEditSpecMessages", "localized grouping separator").charAt(0);
      INTERNAL_GROUPING_LENGTH_STRING = FevLayoutScriptManager.getInternalMessageText("ValueEditSpecMessages", "localized grouping length");
      INTERNAL_GROUPING_LENGTH_INTEGER = Integer.valueOf(INTERNAL_GROUPING_LENGTH_STRING.toString());
      INTERNAL_GROUP_LENGTH = INTERNAL_GROUPING_LENGTH_INTEGER.intValue();
      INTERNAL_MINUS_SIGN = FevLayoutScriptManager.getInternalMessageText("ValueEditSpecMessages", "localized minus sign").charAt(0);
      INTERNAL_PLUS_SIGN = FevLayoutScriptManager.getInternalMessageText("ValueEditSpecMessages", "localized plus sign").charAt(0);
      INTERNAL_CREDIT_SYMBOL = FevLayoutScriptManager.getInternalMessageText("ValueEditSpecMessages", "localized CR");
      INTERNAL_DEBIT_SYMBOL = FevLayoutScriptManager.getInternalMessageText("ValueEditSpecMessages", "localized DR");
      INTERNAL_SIGN_PARENTHESIS = FevLayoutScriptManager.getInternalMessageText("ValueEditSpecMessages", "localized Sign Parentheses");


      LOCALIZED_DIGIT_CHAR = FevLayoutScriptManager.getMessageText("EditSpecMessages", "number mask char").charAt(0);
      LOCALIZED_DECIMAL_POINT = FevLayoutScriptManager.getMessageText("ValueEditSpecMessages", "localized decimal point").charAt(0);
      LOCALIZED_GROUPING_SEPARATOR = FevLayoutScriptManager.getMessageText("ValueEditSpecMessages", "localized grouping separator").charAt(0);
      LOCALIZED_GROUPING_LENGTH_STRING  = FevLayoutScriptManager.getMessageText("ValueEditSpecMessages", "localized grouping length");
      LOCALIZED_GROUPING_LENGTH_INTEGER = Integer.valueOf(LOCALIZED_GROUPING_LENGTH_STRING.toString());
      LOCALIZED_GROUP_LENGTH = LOCALIZED_GROUPING_LENGTH_INTEGER.intValue();
      LOCALIZED_MINUS_SIGN = FevLayoutScriptManager.getMessageText("ValueEditSpecMessages", "localized minus sign").charAt(0);
      LOCALIZED_PLUS_SIGN = FevLayoutScriptManager.getMessageText("ValueEditSpecMessages", "localized plus sign").charAt(0);
      LOCALIZED_CREDIT_SYMBOL = FevLayoutScriptManager.getMessageText("ValueEditSpecMessages", "localized CR");
      LOCALIZED_DEBIT_SYMBOL = FevLayoutScriptManager.getMessageText("ValueEditSpecMessages", "localized DR");
      LOCALIZED_SIGN_PARENTHESIS = FevLayoutScriptManager.getMessageText("ValueEditSpecMessages", "localized Sign Parentheses");
      // Set only after every lookup has succeeded, so a failure part way through leaves the
      // constants to be loaded again.
      constantsInitialized = true;
    }
  }

  
  public static int getGroupLength()
  {
    // Calls the loader itself, so this static method works even before any FevQuantity has been
    // constructed.
    initializeConstants();
    return LOCALIZED_GROUP_LENGTH;
  }
  
public FevQuantity(FevForm parent)
  {
	super(parent);
    // Every other constructor chains here, so each instance gets the current version and the
    // loaded mask constants.
    setVersion(CURRENT_VERSION);
    initializeConstants();
  }

  public FevQuantity(FevForm parent, FevUnitValue unitValue)
  {
    this(parent);
    // The passed object is stored as is, not copied.
    this.unitValue = unitValue;
  }

  public FevQuantity(FevForm parent, int intValue)
  {
    this(parent);
    // Whole numbers are given the dimensionless unit; the long overload below does the same.
    this.unitValue = new FevUnitValue(new FevValue(intValue), FevUnitDefinitions.dimlessUnit);
  }

  public FevQuantity(FevForm parent, long intValue)
  {
    this(parent);
    this.unitValue = new FevUnitValue(new FevValue(intValue), FevUnitDefinitions.dimlessUnit);
  }

  public FevQuantity(FevForm parent, double doubleValue, FevUnit unit)
  {
    this(parent);
    this.unitValue = new FevUnitValue(doubleValue, unit);
  }

  public FevQuantity(FevForm parent, FevQuantity initialValue)
  {
    this(parent);
    // Shares the source field's FevUnitValue object through setUnitValue.
    this.setUnitValue(initialValue.getUnitValue());
  }

  // ************************************************************************************
  // ************************************************************************************
  // ***                HANDLE ANCILLARY DATA                                          **
  // ************************************************************************************
  // ************************************************************************************

  public FevQuantityAncillaryData getFevQuantityAncillaryData()
  {
    // Reads the general ancillary data, unlike getQuantityAncillaryData which reads the field
    // ancillary data; a mismatch is reported through Log.fatal before the cast.
    FevAncillaryData ancillaryData = this.getAncillaryData();
    if(!(ancillaryData instanceof FevQuantityAncillaryData))
    {
      Log.fatal("Expecting FevQuantityAncillaryData. Found: %s", ancillaryData.getClassName());
    }
    return (FevQuantityAncillaryData)ancillaryData;
  }

  // ************************************************************************************
  // ************************************************************************************
  // ***                DATA ENTRY                                          **
  // ************************************************************************************
  // ************************************************************************************

  public boolean isDataEntryField()
  {
    return true;
  } 
  
  public void postCreationProcess()
  {
    // Starts the field at zero in the first unit listed by the ancillary unit data, so that list
    // must hold at least one unit; the superclass step runs after the value is in place.
    this.unitValue = new FevUnitValue(FevValue.VALUE_ZERO, this.getFevQuantityAncillaryData().getUnitComponentData().getUnits().get(0));
    super.postCreationProcess();
  }

  public FevUnitValueExpressionResult getExpressionResult(FevExecutionContext executionContext)
  {
    // The result type is built from the field's input specification, so the declared decimals and
    // unit dimension are the field's, not the value's.
    FevUnitValueExpressionResultType expressionResultType = this.getExpressionResultType(executionContext.getDBState());
    return new FevUnitValueExpressionResult(expressionResultType, this.unitValue);
  }
  
  public FevUnitValueExpressionResultType getExpressionResultType(FevDBState dbState)
  {
    FevUnitValueInputSpecification inputSpecification = this.getFevQuantityAncillaryData().getUnitValueInputSpecification();
    return new FevUnitValueExpressionResultType(inputSpecification);
  }
  
  public boolean canValueBeSetFromExpressionResult(FevExpressionResultType expressionResultType,
                                                   FevExecutionContext executionContext)
  {
    // Only unit-value results qualify, and only when their declared unit dimension equals the
    // dimension of this field's current unit; for example a dimensionless field accepts only
    // dimensionless results. This needs unitValue to be non-null.
    if(expressionResultType.isUnitValueType())
    {
      FevUnitValueExpressionResultType unitValueExpressionResultType = (FevUnitValueExpressionResultType)expressionResultType;
      int resultUnitDimension = unitValueExpressionResultType.getUnitValueInputSpecification().getUnitInputSpecification().getUnitDimension();
      return (resultUnitDimension == this.unitValue.getUnitDimension());
    }

    return false;
  }

  public void setValueFromExpressionResult(FevExecutionContext executionContext, FevExpressionResult expressionResult)
  {
    if(!(expressionResult instanceof FevUnitValueExpressionResult))
    {
      Log.fatal("Expecting FevUnitValueExpressionResult. Found: %s", expressionResult.getClassName());
    }
    
    FevUnitValueExpressionResult unitValueExpressionResult = (FevUnitValueExpressionResult)expressionResult;
    // The result is first converted into this field's current unit, so the field keeps its unit
    // and only the number changes.
    FevUnitValue unitValueResult = unitValueExpressionResult.getUnitValueResult();
    FevUnitValue convertedUnitValueResult = unitValueResult.convert(this.unitValue.getUnit(), executionContext);

    // check the precision
    int numberOfDigitsAfterDecimal = this.getQuantityAncillaryData().getUnitValueInputSpecification().getValueInputSpecification().getNumberOfDigitsAfterDecimalPoint();
    // Compares declared decimal places, not the digits actually present: with a field allowing 2
    // and a result type declaring 4, 4 > 2 so the converted value is rounded to 2 places; a result
    // type declaring 2 or fewer is stored as converted.
    int valueNumberOfDigitsAfterDecimal = unitValueExpressionResult.getUnitValueExpressionResultType().getUnitValueInputSpecification().getValueInputSpecification().getNumberOfDigitsAfterDecimalPoint();
    
    if(valueNumberOfDigitsAfterDecimal > numberOfDigitsAfterDecimal)
    {
      // Rounds with the bankers rounding method and rebuilds the unit value in the field's unit.
      FevValue roundedValue = convertedUnitValueResult.getValue().round(numberOfDigitsAfterDecimal, FevRoundingMethod.roundingMethodBankers);
      this.unitValue = new FevUnitValue(roundedValue, this.unitValue.getUnit());
    }
    
    else
    {
      this.unitValue = convertedUnitValueResult;
    }      

    // the panel will refresh the contents
    FevAtomicFieldPanel atomicFieldPanel = this.getAtomicFieldPanel();
    // Without a panel only the stored value changes; the display work below runs only when the
    // field is shown.
    if(atomicFieldPanel != null)
    {
      // The cast assumes the panel's data component was built for a quantity, as
      // FevQuantityAtomicFieldPanel does in constructAtomicFieldPanel.
      FevAtomicFieldPanelDataComponent atomicFieldPanelDataComponent = atomicFieldPanel.getAtomicFieldPanelDataComponent();
      FevAtomicFieldPanelDataComponentQuantity atomicFieldPanelDataComponentQuantity = (FevAtomicFieldPanelDataComponentQuantity)atomicFieldPanelDataComponent;
      
      // grab the maximum number of characters we can fit in
      int width = atomicFieldPanelDataComponentQuantity.getValueEditSpec().getDisplaySizeInCharacters().getWidth();
      
      // grab the value input spec from the atomic result type.
      FevUnitValueTextBlockTermReportFormatSpec unitValueTextBlockTermReportFormatSpec = (unitValueExpressionResult.getUnitValueExpressionResultType().getUnitValueInputSpecification().getDefaultUnitValueTextBlockTermReportFormatSpec());
      // Each call returns a copy, so the result type's default spec is left unchanged: the copy
      // takes the panel's sign type, drops the unit text and uses the field's decimal places.
      unitValueTextBlockTermReportFormatSpec = unitValueTextBlockTermReportFormatSpec.getCopyWithUpdatedSignType(atomicFieldPanelDataComponentQuantity.getValueEditSpec().getSignType());
      unitValueTextBlockTermReportFormatSpec = unitValueTextBlockTermReportFormatSpec.getCopyWithNoUnits();
      unitValueTextBlockTermReportFormatSpec = unitValueTextBlockTermReportFormatSpec.getCopyWithUpdatedPlacesAfterDecimal(numberOfDigitsAfterDecimal);
      
      // form the value with the updated sign and number of digits after decimal point
      FevUnitValueFormat unitValueFormat = new FevUnitValueFormat(unitValueTextBlockTermReportFormatSpec);
      // The value is formatted only to measure it; leading spaces are stripped before the length
      // is taken so padding does not count.
      FevString formattedValue = unitValueFormat.format(this.unitValue);
      
      // width of the value without the leading spaces
      int valueWidth = formattedValue.removeLeading(FevChar.SPACE).length();
      
      // the width is too big
      if(valueWidth > width)
      {
        // scale the font down by the ratio of the available width to the value width
        float scaleFactor = (float)width / valueWidth;
        // The cast to float keeps the ratio from truncating: with width 8 and a value 10
        // characters wide the factor is 0.8, whereas integer division would give 0.
        FevFont font = atomicFieldPanelDataComponentQuantity.getFont().getScaledCopy(scaleFactor);
        
        FevUnitValueInputSpecification inputSpecificationOfResult = unitValueExpressionResult.getUnitValueExpressionResultType().getUnitValueInputSpecification();
        FevValueInputSpecification valueInputSpecificationOfResult = inputSpecificationOfResult.getValueInputSpecification();
        FevValueEditSpec valueEditSpecOfResult = inputSpecificationOfResult.getValueInputSpecification().getValueEditSpec();
                
        // form a value edit spec sized to the digits of the value, displayed with the scaled font
        valueEditSpecOfResult = new FevValueEditSpec(this.unitValue.getValue().getNumberDigitsInIntegerPart(), this.unitValue.getValue().getNumberDigitsInFractionalPart(), 
                                                     valueEditSpecOfResult.getSignType(),
                                                     valueInputSpecificationOfResult.isFractions(), valueInputSpecificationOfResult.getFractionDenominator(), 
                                                     valueInputSpecificationOfResult.getFractionalUnitID());
        
        FevStatefulValue resultStateFulValue = new FevStatefulValue(this.unitValue.getValue(), new FevValueFieldEditState(), new FevValueEditSpec());
        FevValueDataEntryDisplay dataEntryDisplayValue = new FevValueDataEntryDisplay(valueEditSpecOfResult, 
                                                                                      resultStateFulValue, 
                                                                                      0, 
                                                                                      font);
        
        // The text pane takes this custom display in place of its normal refresh, and the
        // off-screen buffers are invalidated so the next paint redraws it.
        atomicFieldPanelDataComponentQuantity.getValueDataEntryTextPane().setDataEntryDisplayValue(dataEntryDisplayValue);
        
        this.getAtomicFieldPanel().invalidateAllOffScreenBuffers();
      }
      
      // this fits just fine, so use the default
      else
      {
        // The value fits, so the component rebuilds its display from the field in the normal way.
        atomicFieldPanelDataComponentQuantity.refreshValue();
        this.getAtomicFieldPanel().invalidateAllOffScreenBuffers();
      }
      
    }
  }

  public void clearValueForDataEntry(FevExecutionContext executionContext)
  {
    // Sets the number to zero but keeps the unit; clearData, by contrast, marks the value as not
    // entered.
    this.unitValue = this.unitValue.copyWithNewValue(FevValue.VALUE_ZERO);
    
    FevAtomicFieldPanel atomicFieldPanel = this.getAtomicFieldPanel();
    if(atomicFieldPanel != null)
    {
      FevAtomicFieldPanelDataComponent atomicFieldPanelDataComponent = atomicFieldPanel.getAtomicFieldPanelDataComponent();
      FevAtomicFieldPanelDataComponentQuantity atomicFieldPanelDataComponentQuantity = (FevAtomicFieldPanelDataComponentQuantity)atomicFieldPanelDataComponent;
      // Refreshes the display through the quantity data component so the zero appears at once; the
      // cast assumes a quantity panel.
      atomicFieldPanelDataComponentQuantity.refreshValue();
    }
  }
  
  public FevQuantityAncillaryData getQuantityAncillaryData()
  {
    FevFieldAncillaryData fieldAncillaryData = this.getFieldAncillaryData();
    // Checks the field ancillary data and reports a mismatch through Log.fatal before casting;
    // most other members reach the input specification through here.
    if(!(fieldAncillaryData instanceof FevQuantityAncillaryData))
    {
      Log.fatal("Expecting FevQuantityAncillaryData found %s", fieldAncillaryData.getClass());
    }

    return (FevQuantityAncillaryData)fieldAncillaryData;
  }

  public void setQuantityAncillaryData(FevQuantityAncillaryData quantityAncillaryData)
  {
    super.setFieldAncillaryData(quantityAncillaryData);
  }
  
  public void createDefaultFieldAncillaryData(FevString label)
  {
    FevDBState dbState = this.getDBState();
    // New ancillary data is made mutable and given default values from the label and database
    // state before being attached.
    FevQuantityAncillaryData ancillaryData = new FevQuantityAncillaryData(this);
    ancillaryData.setImmutable(false);
    ancillaryData.setDefaultValues(label, dbState);    
    this.setFieldAncillaryData(ancillaryData);
  }

  public FevUnitValueInputSpecification getDefaultUnitValueInputSpecification(FevDBState dbState)
  {
    // The dbState argument is not used; the specification always comes from the field's ancillary
    // data.
    return this.getQuantityAncillaryData().getUnitValueInputSpecification();
  }
  
  public boolean dataEquals(FevField comparee)
  {
    // Any non-quantity field compares unequal.
    if(!(comparee instanceof FevQuantity))
    {
      return false;
    }
  
    FevQuantity compareeQuantity = (FevQuantity)comparee;
    FevUnitValue compareeUnitValue = compareeQuantity.getUnitValue();
    
    // Unit and number must both be equal; no conversion is done, so equal amounts in different
    // units compare unequal.
    return (this.getUnitValue().getUnit().equals(compareeUnitValue.getUnit()) &&
            this.getUnitValue().getValue().equals(compareeUnitValue.getValue()));
  }
  
  public FevString getLabelBase()
  {
    return new FevString("Quantity");
  }
  
  public FevString getDescriptionText()
  {
    // The unit name is appended directly to the label with no separator.
    return this.getLabel().concat(unitValue.getUnit().getName());
  }

  public FevUnitValueInputSpecification getUnitValueInputSpecificiation()
  {
    FevQuantityAncillaryData ancillaryData = this.getQuantityAncillaryData();
    return ancillaryData.getUnitValueInputSpecification();
  }
  
  public FevValueEditSpec getValueEditSpec()
  {
    // Same path as getEditSpec below; both return the edit spec held in the ancillary value input
    // specification.
    return this.getUnitValueInputSpecificiation().getValueInputSpecification().getValueEditSpec();
  }
  
  // ************************************************************************************
  // ************************************************************************************
  // ***                FIELD EDITING ACCESS METHODS                                   **
  // ************************************************************************************
  // ************************************************************************************
  
  protected FevFieldEditState getDefaultFieldEditState()
  {
    // A fresh edit state is used, except that when the edit spec allows no digits before the
    // decimal point the cursor position is changed to -1.
    FevValueFieldEditState editState = new FevValueFieldEditState();
    if(this.getValueEditSpec().getNumberOfDigitsBeforeDecimalPoint() == 0)
    {
      editState = editState.getCopyWithChangedCursorPosition(-1);
    }
    return editState;
  }

  public FevValueFieldEditState getValueEditState()
  {
    FevFieldEditState fieldEditState = this.getFieldEditState();
    if(!(fieldEditState instanceof FevValueFieldEditState))
    {
      // The stored edit state must be the value kind; a different kind is reported through
      // Log.fatal before the cast.
      Log.fatal("Expecting FevValueFieldEditState. Found: %s", fieldEditState.getClassName());
    }
    return (FevValueFieldEditState)fieldEditState;
  }

  private FevValue getDefaultValue()
  {
    FevQuantityAncillaryData fevQuantityAncillaryData = this.getQuantityAncillaryData();
    FevUnitValueInputSpecification unitValueInputSpecification = fevQuantityAncillaryData.getUnitValueInputSpecification();
    FevValueInputSpecification valueInputSpecificationn = unitValueInputSpecification.getValueInputSpecification();
    
    int numberDigitsAfterDecimalPoint = valueInputSpecificationn.getNumberOfDigitsAfterDecimalPoint();
    // Zero carrying the field's decimal places, so with 2 places the editor starts from a zero
    // with two fraction digits.
    return new FevValue(0L, numberDigitsAfterDecimalPoint);
  }

  public FevStatefulValue getStatefulValue()
  {
    FevValue value = this.unitValue.getValue();
    // A not-entered value is swapped for the zero default only in the object handed to the editor;
    // unitValue itself is not changed here.
    if(value.isNotEnteredValue())
    {
      value = this.getDefaultValue();
    }

    return new FevStatefulValue(value, getValueEditState(), getValueEditSpec());
  }
  
  public void setValueFromStatefulValue(FevStatefulValue statefulValue)
  {
    // this.unitValue is immutable
    this.unitValue = this.unitValue.copyWithNewValue(statefulValue.getValue());
    // The edit state is stored too, so cursor and editing progress carry over to the next
    // getStatefulValue call.
    this.setFieldEditState(statefulValue.getValueEditState());
  }
  
  public FevValueEditSpec getEditSpec()
  {
    return this.getUnitValueInputSpecificiation().getValueInputSpecification().getValueEditSpec();
  }
  
  public FevStatefulText getStatefulText()
  {
    // Wraps the label-plus-unit text from getDescriptionText, starting at position 0.
    return new FevStatefulText(this.getDescriptionText(), 0);
  }
  
  public void setValueFromStatefulText(FevStatefulText statefulText)
  {
    Log.fatal("Set stateful text should not be called on FevQuantity");
  }
  
  // ************************************************************************************
  // ************************************************************************************
  // ***                HANDLE ATOMIC FIELD VERSION OF THIS PANEL                         **
  // ************************************************************************************
  // ************************************************************************************

  public void constructAtomicFieldPanel(FevClerkedPanel parentClerkedPanel)
  {
    // The panel is created with this field and the parent panel; the constructor's result is not
    // kept here.
    new FevQuantityAtomicFieldPanel(parentClerkedPanel, this);
  }
  
  // ************************************************************************************
  // ************************************************************************************
  // ***                COPYING THE FIELD                                            **
  // ************************************************************************************
  // ************************************************************************************

  protected void copyFieldAncillaryData(FevField receiverField)
  {
    // The receiver must be a FevQuantity; the ancillary data is copied for the receiver and
    // attached to it.
    FevQuantity receiverQuantityField = (FevQuantity)receiverField;
    FevQuantityAncillaryData quantityAncillaryData = (FevQuantityAncillaryData)getFieldAncillaryData();
    receiverQuantityField.setFieldAncillaryData(quantityAncillaryData.copy(receiverQuantityField));
  }
  
  public FevFieldAncillaryData constructFieldAncillaryDataFromInputStream(FevInputStream in)
  throws FevStreamException
  {
    // Ancillary data is rebuilt from the stream with this field passed as its owner.
    return FevQuantityAncillaryData.constructFevQuantityAncillaryDataFromInputStream(this,
        in);
  }
  
  public int getTypeConstant()
  {
         return typeConstant;
  }

  public int getUnitDimension()
  {
	  // Uses the unit currently stored, so the dimension follows any unit change made during data
	  // entry.
	  return this.unitValue.getUnit().getUnitDimension();
  }

  public FevType getType()
  {
      return new FevType(typeConstant);
  }


  public FevField copyFieldData(FevForm parent)
  {
    // The copy gets a new field with default ancillary state and shares this field's FevUnitValue
    // object; ancillary data is copied separately by copyFieldAncillaryData.
    FevQuantity copyQuantity =  new FevQuantity(parent);
    copyQuantity.setUnitValue(this.getUnitValue());
    return copyQuantity;
  }

  public FevUnitValue getUnitValue()
  {
    return unitValue;
  }
  
  public void setUnitValue(FevUnitValue unitValue)
  {
    this.unitValue = unitValue;
  }

  public void setValue(FevValue value)
  {
    // Keeps the current unit and replaces only the number, so unitValue must already be set.
    this.unitValue = this.unitValue.copyWithNewValue(value);
  }

  // ************************************************************************************
  // ************************************************************************************
  // ***                UNIT NAVIGATION                                             **
  // ************************************************************************************
  // ************************************************************************************

  public boolean isInputEventHandledByUnit(FevInputEvent inputEvent)
  {
    // An explicit change-unit event always goes to the unit; for other events any letter is
    // treated as a unit shortcut, and digits, signs and points go to the value.
    if(inputEvent.getInputType() == FevInputEvent.INPUT_CHANGE_UNIT)
    {
      return true;
    }
    
    FevChar inputChar = inputEvent.getInputChar();
 
    return inputChar.isLetter();
  }
  
  public FevEditingMessages handleUnitInputEvent(FevInputEvent inputEvent)
  {
    // The unit component data picks the unit for this input; a null result means no change and the
    // value is left as it is.
    FevUnit unit = this.getQuantityAncillaryData().getUnitComponentData().handleDataEntryInput(unitValue, inputEvent);
    if(unit != null)
    {
      // The number is kept and only the unit is swapped, with no conversion of the amount.
      this.unitValue = new FevUnitValue(unitValue.getValue(), unit);
    }
    
    // The unit path always answers with NO_MESSAGE.
    return FevEditingMessages.NO_MESSAGE;
  }
  


  public void generateTestData()
  {
    Log.fatal("NOT IMPLEMENTED YET");
  }

  public void clearData()
  {
    // Keeps the unit and marks the value as not entered, which makes isEntered and hasData report
    // false.
    this.unitValue = this.unitValue.setNotEntered();
  }

  public FevUnitValue getBaseCurrencyConversion()
  {
    return baseCurrencyConversion;
  }

  public boolean isEntered()
  {
    return unitValue.isEntered();
  }
  
  public boolean hasData()
  {
    // Having data means the same as having an entered value.
    return isEntered();
  }
  
  public int compareTo(FevQuantity comparee, FevExecutionContext executionContext)
  {
    // Comparison is delegated to the unit values with the execution context, and reads the other
    // field's unitValue directly.
    return unitValue.compareTo(comparee.unitValue, executionContext);
  }

  public void setSampleValue()
  {
    Log.fatal("Not implemented");
  }
  
  // ************************************************************************************
  // ************************************************************************************
  // ***                FIELD WIDGET STUFF                                              **
  // ************************************************************************************
  // ************************************************************************************

  public FevDimension getFieldWidgetTextSizeInCharacters()
  {
    // The widget size is measured from the localized widget label message, not from this field's
    // data.
    FevString createFieldWidgetText = FevLayoutScriptManager.getMessageText("MasterFormMessages", "quantityFieldWidgetLabel");
    return createFieldWidgetText.getSizeInCharacters();
  }
  
  public void paintFieldWidget(FevG2D g2D, FevFieldWidget fieldWidget)
  {
    FevString description = fieldWidget.getDescription();
    FevRectangle rectangle = fieldWidget.getBoundingRectangle();
    // Centres the widget's description inside its bounding rectangle, using the widget's own font
    // for both measuring and drawing.
    FevPoint textLocation = fieldWidget.getFont().getCenteredPosition(description, rectangle, g2D);
    g2D.drawString(description, fieldWidget.getFont(), textLocation.getX(), textLocation.getY());
  }

  public boolean isUnitValue(FevDBState dbState)
  {
    // Quantities always report unit-value data, regardless of the database state.
    return true;
  }
  
  public int getUnitDimensionality(FevDBState dbState)
  {
    // The dbState argument is not used; the dimension comes from the current unit.
    return this.getUnitDimension();
  }
  
  public String toString()
  {
    // Guards the window after the single-argument constructor, before a unit value has been
    // assigned.
    if(unitValue == null)
    {
      return "Quantity with null unit value";
    }
    return this.getLabel() + " " + unitValue.toString();
  }
  
  public FevString format(FevString formatSpec,
                          boolean blankWhenZero,
                          boolean suppressLeadingZeros,
                          boolean suppressLeadingSpaces,
                          boolean suppressTrailingZeros,
                          boolean suppressTrailingSpaces)
  {
	// A zero value with blankWhenZero set returns spaces as wide as the edit spec's display width,
	// and none of the suppress flags are applied.
	if(blankWhenZero && this.unitValue.isZero())
	{
	  return FevString.getCharRepetition(FevChar.SPACE, this.getValueEditSpec().getDisplaySizeInCharacters().getWidth());	
	}
	
	FevString result = this.format(formatSpec);
	// The strips run in a fixed order, leading zeros before leading spaces and trailing zeros
	// before trailing spaces, and each one applies only when its flag is true.
	if(suppressLeadingZeros)
	{
	  result = result.stripLeadingZeros();
	}
	if(suppressLeadingSpaces)
	{
	  result = result.stripLeadingWhiteSpace();
	}
	if(suppressTrailingZeros)
	{
	  result = result.stripTrailingZeros();
	}
	if(suppressTrailingSpaces)
	{
	  result = result.stripTrailingWhiteSpace();
	}
	return result;
  }
  
  public int toIntValue()
  {
    return unitValue.toIntValue();
  }
  
  public long toLongValue()
  {
    return unitValue.toLongValue();
  }
  
  public double toDoubleValue()
  {
    return unitValue.toDoubleValue();
  }
  
  public boolean isInternalMaskCharData(FevChar internalMaskChar)
  {
    // Compares against the internal token, not the localized one, so the constants must already be
    // loaded, as every constructor ensures.
    return internalMaskChar.equals(INTERNAL_DIGIT_CHAR);
  }

  public boolean isInternalMaskDecimalPoint(FevChar internalMaskChar)
  {
    return internalMaskChar.equals(INTERNAL_DECIMAL_POINT);
  }

  // ************************************************************************************
  // ************************************************************************************
  // ***                TEXT BLOCK INTERFACE                                             **
  // ************************************************************************************
  // ************************************************************************************
  
  public FevUnitValueTextBlockTermReportFormatSpec getDefaultTextBlockTermReportFormatSpec(FevDBState dbState)
  {
    // The dbState argument is not used; the default format spec comes from the field's unit value
    // input specification.
    FevQuantityAncillaryData quantityAncillaryData = this.getQuantityAncillaryData();
    FevUnitValueInputSpecification unitValueInputSpecification = quantityAncillaryData.getUnitValueInputSpecification();
    return unitValueInputSpecification.getDefaultUnitValueTextBlockTermReportFormatSpec();
  }

  public FevString format(FevString formatSpec)
  {
    Log.fatal("not implemented yet");
    return null;
  }
  
  public FevString getInternalDataEntryString()
  {
    // The internal and localized strings below are both produced by the edit spec from the stored
    // number alone, without the unit.
    return this.getValueEditSpec().getInternalDataEntryString(unitValue.getValue());
  }
  
  public FevString getLocalizedDataEntryString()
  {
    return this.getValueEditSpec().getLocalizedDataEntryString(unitValue.getValue());
  }
  
  public FevString[] getLocalizedDisplayArray()
  {
    FevValueEditSpec valueEditSpec = this.getValueEditSpec();
    // The localized display array is built by the edit spec from the number alone.
    return valueEditSpec.getLocalizedDisplayArray(unitValue.getValue());
  }
  
  public FevTextBlock getTextBlock(FevExecutionContext executionContext, 
                                   FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec)
  {
    // Only unit-value format specs can render this field; any other kind is reported through
    // Log.fatal before the cast.
    if(!(textBlockTermReportFormatSpec instanceof FevUnitValueTextBlockTermReportFormatSpec))
    {
      Log.fatal("Expecting FevUnitValueTextBlockTermReportFormatSpec. Found: %s", textBlockTermReportFormatSpec.getClassName());
    }
    
    FevUnitValueTextBlockTermReportFormatSpec unitValueTextBlockTermReportFormatSpec = (FevUnitValueTextBlockTermReportFormatSpec)textBlockTermReportFormatSpec;
    // The spec turns the current unit value into the text block; the execution context is not used
    // here.
    return unitValueTextBlockTermReportFormatSpec.getTextBlock(this.unitValue);
  }
  

  public FevTextBlock getTextBlockModel(FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec, FevDBState dbState)
  {
    if(!(textBlockTermReportFormatSpec instanceof FevUnitValueTextBlockTermReportFormatSpec))
    {
      // Unlike getTextBlock, a null spec is named as "null" in the message instead of being asked
      // for its class name.
      String className = "null";
      if(textBlockTermReportFormatSpec != null)
      {
        className = textBlockTermReportFormatSpec.getClassName();
      }
      Log.fatal("Expecting FevUnitValueTextBlockTermReportFormatSpec. Found: %s", className);
    }
    
    FevUnitValueTextBlockTermReportFormatSpec unitValueTextBlockTermReportFormatSpec = (FevUnitValueTextBlockTermReportFormatSpec)textBlockTermReportFormatSpec;
    // The model comes from the spec alone and does not depend on the field's value.
    return unitValueTextBlockTermReportFormatSpec.getTextBlockModel();
  }
  
  // ************************************************************************************
  // ************************************************************************************
  // STREAMING METHODS
  // ************************************************************************************
  // ************************************************************************************

  public void readSpecializedData(FevInputStream in)
  throws FevStreamException 
  {
    // The version read with the field picks the layout: 0 has only the unit value, while 1 and 2
    // share the layout that adds the conversion value; any other version is reported through
    // Log.fatal.
    switch (this.getVersion()) 
    {
    case 0:
      readSpecializedData_V0(in);
      break;

    case 1:
      readSpecializedData_V1(in);
      break;
      
    case 2:
      readSpecializedData_V1(in);
      break;

    default:
      Log.fatal("Invalid version for FevQuantity: %d", this.getVersion());
    }
    // Resetting to the current version after reading means writeSpecializedData, which always uses
    // the version 1 layout, matches the version the field now reports.
    this.setVersion(CURRENT_VERSION);
  }

  public void readSpecializedData_V0(FevInputStream in)
  throws FevStreamException 
  {
    
    unitValue = FevUnitValue.constructFevUnitValueFromInputStream(in);
    // Version 0 data holds no conversion value, so it is cleared explicitly.
    baseCurrencyConversion = null;
    this.setVersion(CURRENT_VERSION);
  }

  public void readSpecializedData_V1(FevInputStream in)
  throws FevStreamException 
  {
    // The order, unit value then possibly-null conversion value, must match writeSpecializedData.
    unitValue = FevUnitValue.constructFevUnitValueFromInputStream(in);
    baseCurrencyConversion = in.readPossiblyNullUnitValue();
  }

  public void fixUpMasterFormFieldAfterReadingAncillaryData()
  {
    // if this is a posting form then change a statically encoded currency to home currency.
    if(this.isInMasterForm())
    {
      // Only quantities on a posting master form are adjusted; fields on other forms keep the unit
      // they were read with.
      if(this.getMasterForm().isPostingForm())
      {
        FevUnit unit = this.unitValue.getUnit();
        if(unit.isCurrency())
        {
          FevCurrencyUnit currencyUnit = (FevCurrencyUnit)unit;
          // A currency unit with static encoding is replaced by a currency unit built from the
          // home-currency index; other currency units are kept.
          if(currencyUnit.isStaticEncoding())
          {
            unit = new FevCurrencyUnit(FevCurrencyExchangeDB.CURRENCY_EXCHANGE_HOME_CURRENCY_INDEX); 
          }
        }
        else
        {
          // A posting quantity is expected to hold a currency; another unit is reported through
          // Log.fatal, and the unit value is then rebuilt with that unit unchanged.
          Log.fatal("Expecting currency unit in posting quantity: %s", unit);
        }
        // The number is kept; only the unit may change, with no conversion of the amount.
        this.unitValue = new FevUnitValue(this.unitValue.getValue(), unit);
      }    
    }
  }

  
  
  public void writeSpecializedData(FevOutputStream out)
  throws FevStreamException 
  {
    // Written in the same order readSpecializedData_V1 reads it back.
    unitValue.write(out);
    out.writePossiblyNullUnitValue(baseCurrencyConversion);
  }

  /**
   * Default message layout text for this field type, handed out by getStaticMessageScript; its
   * layout name matches the ID from getMessageLayoutID.
   */
  private static final String MESSAGE_SCRIPT="^layout:QuantityFieldMessages^^view:messages^^message:QuantityLabelBase:Quantity^^/view^^/layout^";
  
  public static FevString getStaticMessageScript()
  {
    // A new FevString is built on each call from the constant text.
    return new FevString(MESSAGE_SCRIPT);
  }
  
  public static String getMessageLayoutID()
  {
    return "QuantityFieldMessages";
  }  
  
  public boolean canFieldAcceptImportData()
  {
    return true;
  }
  
  public boolean canFieldBeEnteredWithGivenInput(FevString input, FevDBState dbState)
  {
    // Empty input is always accepted, before any ancillary data is read.
    if(input.length() == 0)
    {
      return true;
    }
    
    FevQuantityAncillaryData quantityAncillaryData = this.getQuantityAncillaryData();
    FevUnitInputSpecification unitInputSpecification = quantityAncillaryData.getUnitValueInputSpecification().getUnitInputSpecification();
    
    // Walks the characters after the whole-string counts below have passed.
    Iterator<FevChar> iterator = input.iterator();
    
    // minus check
    int numberMinuses = input.charCount(FevChar.MINUS);
	// The minus sign may appear at most once, but this count does not fix where it must be.
	if(numberMinuses > 1)
	{
      return false;
	}
	
    // decimal point check
	int numberDecimalPoints = input.charCount(FevChar.PERIOD);
	// At most one period; a second decimal point rejects the input before the scan.
	if(numberDecimalPoints > 1)
	{
      return false;
	}
	
	// The scan lets digits and a point come before unit shortcut letters, but never after one:
	// with a valid shortcut a, "12a" passes while "a12" and "a.5" fail.
	boolean lettersStarted = false;
	int numberBeforeDecimal = 0;
	int numberAfterDecimal = 0;
	boolean beforeDecimal = true;
	
	while(iterator.hasNext())
	{
	  FevChar c = iterator.next();
      if(c.isLetter())
      {
        // Each letter must be a valid shortcut key for the field's unit specification; letters are
        // not counted as digits.
        if(!unitInputSpecification.isValidShortCutKey(c))
        {
          return false;
        }
      
        lettersStarted = true;
      }
      
      else if(c.equals(FevChar.MINUS))
      {
        // Minus signs are skipped here since their count was already checked.
        continue;
      }
      
      else if(c.isDigit())
      {
        // we can't have shortcut characters and numbers to follow.
        if(lettersStarted)
        {
          return false;
        }
        
        if(beforeDecimal)
        {
          // Digits are counted separately on each side of the point so both limits can be checked
          // after the scan.
          numberBeforeDecimal++;
        }
        else
        {
          numberAfterDecimal++;
        }
      }
      
      else if(c.equals(FevChar.PERIOD))
      {
        if(lettersStarted)
        {
          return false;
        }
        beforeDecimal = false;
      }
      
      else
      {
        // Any other character, such as a space or comma, rejects the input.
        return false;
      }
	}
	
	// check the number of digits against the valid ranges
    FevValueInputSpecification valueInputSpecification = this.getQuantityAncillaryData().getUnitValueInputSpecification().getValueInputSpecification();
	// With 3 digits allowed before and 2 after, "-123.45" passes, while "1234" fails here and
	// "1.234" fails on the next check.
	if(numberBeforeDecimal > valueInputSpecification.getNumberOfDigitsBeforeDecimalPoint())
	{
	  return false;
	}
	if(numberAfterDecimal > valueInputSpecification.getNumberOfDigitsAfterDecimalPoint())
	{
	  return false;
	}
	
	return true;
  }


  public FevJSONObjectValue setValueFromJSONVFieldData(FevCentralInstanceSession centralInstanceSession, FevJSONObjectValue jsonObjectValue, String debugDescription)
  {
    // translate the value
    FevJSONStringValue valueStringValue = (FevJSONStringValue)jsonObjectValue.getValue("value");
    // The "value" entry is cast to a JSON string value before its text is read; a null text
    // returns an error report without changing the field.
    String valueString = valueStringValue.getStringValue();

    if(valueString == null)
    {
      return Fev_API_Constants_Java.getJSONErrorReportObject(String.format("Value not found"));
    }
    // The value text is parsed by FevValue's string constructor.
    FevValue value = new FevValue(valueString);
    
    // get the unit
    FevJSONStringValue unitStringValue = (FevJSONStringValue)jsonObjectValue.getValue("unit");
    // A null unit text returns an error report, and since the value was only parsed, the field is
    // left unchanged.
    String unitString = unitStringValue.getStringValue();
    
    if(unitString == null)
    {
      return Fev_API_Constants_Java.getJSONErrorReportObject(String.format("Unit not found"));
    }
    
    // The unit is looked up from the ID text wrapped in a FevString; the number and unit are only
    // stored once both are present.
    FevUnit unit = FevUnitDefinitions.getUnitByID(new FevString(unitString));
    
    this.setUnitValue(new FevUnitValue(value, unit));
    return Fev_API_Constants_Java.getJSONSuccessReportObject();
  }

  public FevJSONObjectValue getSpecializedJSONObject()
  {
    // put out the value and the unit ID
    FevJSONObjectValue objectValue = new FevJSONObjectValue();
    // Writes the same "value" and "unit" keys that setValueFromJSONVFieldData reads, with the unit
    // given by its ID.
    objectValue.add("value", this.unitValue.getValue().toString());
    objectValue.add("unit", new FevString(this.unitValue.getUnit().getUnitID()));

    return objectValue;
  }
  
  public static String getStringValueFromQuantityFieldData(FevJSONObjectValue jsonFieldData)
  {
    // Both entries are read as strings, and the unit ID text must parse as an integer or
    // Integer.valueOf throws NumberFormatException.
    String valueString = jsonFieldData.getStringValue("value");
    String unitString = jsonFieldData.getStringValue("unit");
    
    // check to see if it is dimensionless.
    FevUnit unitObject = FevUnitDefinitions.getUnitByID(Integer.valueOf(unitString));
    
    // if it is dimensionless then just return the value
    if (unitObject.isDimensionless())
    {
      // Dimensionless quantities return the value text alone.
      return valueString;
    }
    
    // return a string of the "value + unit id"
    return valueString + unitString;
  }

  public static int getPositiveIntValueFromQuantityFieldData(FevJSONObjectValue jsonFieldData)
  {
    String valueString = jsonFieldData.getStringValue("value");
    String unitString = jsonFieldData.getStringValue("unit");
    
    // check to see if it is dimensionless.
    FevUnit unitObject = FevUnitDefinitions.getUnitByID(Integer.valueOf(unitString));
    
    // if it is dimensionless then return the value truncated to an int
    if (unitObject.isDimensionless())
    {
      // A small amount is added before the cast so a value just under a whole number still
      // truncates to it: "2.999995" becomes 3.000005 and then 3, and "3" becomes 3.00001 and then
      // 3.
      double doubleValue = Double.valueOf(valueString);
      doubleValue += 0.00001d;
      
      return (int)doubleValue;
    }
    
    // Quantities with any unit other than dimensionless give 0 instead of a value.
    return 0;
  }
}
