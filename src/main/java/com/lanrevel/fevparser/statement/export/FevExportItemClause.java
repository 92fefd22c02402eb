/*
 * Holds one item of an export statement: a field expression naming the field to export, plus the
 * date and unit value format settings, and turns that field's evaluated result into export text.
 * getFormattedText evaluates the field and dispatches on the class of the result, sending dates
 * through getDateText and unit values through getUnitValueText and addSignToUnitValueText.
 * getDataPicture builds the matching mask, which feeds both the length from getModelLength and the
 * on-screen picture proxy. The layout methods read and cycle the same fields that the formatting
 * methods consult. The settings are streamed after the field expression between handle markers;
 * reading picks a reader for the stored version and then resets the version to the current one.
 */
package com.lanrevel.fevparser.statement.export;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.component.data.FevDateDataComponentData;
import com.lanrevel.fev.fevatomic.fevchoice.FevChoice;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fev.fevatomic.text.FevPatternText;
import com.lanrevel.fev.fevcalendar.FevDate;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFieldChooserState;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevBooleanExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevChoiceExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevDateExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevPatternPartExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevTextBlockExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevUnitValueExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevChoiceExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevPatternPartExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevTextBlockExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevUnitValueExpressionResultType;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevChoiceTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevUnitValueTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.statement.FevStatementClause;
import com.lanrevel.fevparser.statement.FevStatementElement;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevExportItemClause extends FevStatementClause
{
  /**
   * New clauses are stamped with this version, and every read restores it.
   * writeStatementClauseData always emits the layout that readStatementClauseData_V2 expects, so
   * raising this value needs a matching new reader case.
   */
  private static final byte CURRENT_VERSION = 2;

  /**
   * Sign option codes kept in signOption. Their values equal the positions of the entries in the
   * unitValueSignOption choice of the layout script, because getChoiceValueFromLayoutableObject
   * returns signOption directly as the choice index.
   */
  private static final int EXPORT_ITEM_FORMAT_UNIT_VALUE_NO_SIGN = 0;
  private static final int EXPORT_ITEM_FORMAT_UNIT_VALUE_LEADING_SIGN = 1;
  private static final int EXPORT_ITEM_FORMAT_UNIT_VALUE_TRAILING_SIGN = 2;
  private static final int EXPORT_ITEM_FORMAT_UNIT_VALUE_DR_CR = 3;
  private static final int EXPORT_ITEM_FORMAT_UNIT_VALUE_CR_DR = 4;
  /**
   * Upper bound used when a click cycles signOption, so option 4 wraps back to 0.
   */
  private static final int EXPORT_ITEM_FORMAT_UNIT_VALUE_MAX_SIGN_OPTION = EXPORT_ITEM_FORMAT_UNIT_VALUE_CR_DR;

  /**
   * Set from outside and carried over by copyData, but never written to or read from the stream.
   */
  private int exportItemClauseUniqueErrorMessageID = 0;

  /**
   * Created in the constructor with this clause as parent, and replaced by setFieldExpression,
   * copyData and each reader; the other methods use it without a null check.
   */
  private FevFieldExpression fieldExpression;

  /**
   * fixedWidth and leadingZeros together encode the three unitValueWidthFormat choices. dateFormat
   * is an index from 0 to 5 into the date input formats of the layout and is passed on to
   * FevDateDataComponentData. signOption holds one of the sign codes above.
   */
  private boolean fixedWidth;
  private int dateFormat;
  private boolean includeSlashesInDate;
  private boolean includeDecimalPlace;
  private boolean leadingZeros;
  private int signOption;

  /* Layout Interface */
  private static final String LAYOUT_SCRIPT = "^layout:ExportItemClause^^view:init^ " +
                                           "^fieldChooser:exportFieldChooser:references allowed:Select field to export;THERE ARE NO APPROPRIATE FIELDS TO CHOOSE FROM" +
                                           "^ " +
                                           "^group:expandGroup^\n" +
                                           "^group:dateFormatGroup^\n" +
                                           "   Slashes:       ^choice:dateSlashFormat:Include slashes;No slashes^" +
                                           "^group:slashDateGroup^\n" +
                                           "   Input format:  ^Choice:dateInputFormatSlash:YY/MM/DD;DD/MM/YY;MM/DD/YY;YYYY/MM/DD;DD/MM/YYYY;MM/DD/YYYY^" +
                                           "^/group^" +
                                           "^group:noSlashDateGroup^\n" +
                                           "   Input format:  ^Choice:dateInputFormatNoSlash:YYMMDD;DDMMYY;MMDDYY;YYYYMMDD;DDMMYYYY;MMDDYYYY^" +
                                           "^/group^" +
                                           "^/group^" +
                                           "^group:unitValueFormatGroup^\n" +
                                           "   Format:         ^choice:unitValueWidthFormat:Fixed width with leading spaces;Fixed width with leading zeros;Variable length^\n" +
                                           "   Decimal Point:  ^choice:unitValueDecimalFormat:Include decimal point;No decimal point^\n" +
                                           "   Sign option:    ^choice:unitValueSignOption:No sign;leadingSign;trailingSign;DR/CR (0 is DR);CR/DR (0 is CR)^" +
                                           "^/group^" +
                                           "^group:fixedTextFormatGroup^" +
                                           "^/group^" +
                                           "^group:descriptionFormatGroup^" +
                                           "^/group^" +
                                           "^group:pictureGroup^\n\n" +
                                           "   Picture: ~data picture~" +
                                           "^/group^\n" +
                                           "^/group^" +
                                           "^/view^" +
                                           "^/layout^";

  /**
   * The last chooser path that pointed to a field. It is kept when a later choice does not point
   * to a field, is returned by getPreviousMasterFormFieldPath, and is neither streamed nor copied
   * by copyData.
   */
  private FevMasterFormFieldPath previousMasterFormFieldPath;

  /**
   * Supplies the text getFieldLabel shows when no field is chosen. The layout name here must equal
   * the value of getMessageLayoutID, and the message name must equal the key that getFieldLabel
   * passes.
   */
  private static final String MESSAGE_SCRIPT = "^layout:ExportItemClauseMessages^" +
                                           "^view:messages^" +
                                           "^message:unselectedField:Field not selected^" +
                                           "^/view^" +
                                           "^/layout^";

  //--------------------------------------------------------
  public FevExportItemClause(FevStatementElement parentStatementElement)
  {
    super(parentStatementElement);
    setVersion(CURRENT_VERSION);
    // handle is the marker written before and after the clause data and checked again by every
    // reader, so existing streams only read back while it keeps this value.
    handle = 14001;
    fieldExpression = new FevFieldExpression(this);
  }
  //--------------------------------------------------------
  public FevExportStatement getParentExportStatement()
  {
    // The export format check and the field selection handling reach the enclosing statement
    // through here; a parent of any other type is logged as fatal before the cast.
    FevParseElement parentParseElement = getParentParseElement();
    if (!(parentParseElement instanceof FevExportStatement) )
      Log.fatal("Parent of export item clause must be FevExportStatement. Found: %s",
                parentParseElement.getClassName());
    return (FevExportStatement)parentParseElement;
  }
  //--------------------------------------------------------
  public void setExportItemClauseUniqueErrorMessageID(int exportItemClauseUniqueErrorMessageID)
  {
    this.exportItemClauseUniqueErrorMessageID = exportItemClauseUniqueErrorMessageID;
  }
  //--------------------------------------------------------
  public boolean isCompletelyDefined(FevDBState dbState)
  {
    // The clause counts as complete only when its field expression points to a field; the database
    // state argument is not consulted.
    if (fieldExpression instanceof FevFieldExpression)
      if (!fieldExpression.isPointingToAField())
        return false;

    return true;

  }
  //--------------------------------------------------------
  public FevExpression getFieldExpression()
  {
    return fieldExpression;
  }
  //--------------------------------------------------------
  public void setFieldExpression(FevFieldExpression fieldExpression)
  {
    this.fieldExpression = fieldExpression;
  }
  //-------------------------------------------------------------------
  public void fixMasterFormVersions(long masterFormDBVersion)
  {
    fieldExpression.fixMasterFormVersions(masterFormDBVersion);
  }
  //-----------------------------------------------------------
  public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState)
  {
    return fieldExpression.isDependentOn(formType, fieldIndex, dbState);
  }
  //------------------------------------------------------------------------------------------------------
  public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState)
  {
    // Pairs this clause's description with its field expression only when that expression depends
    // on the given form field, and returns null otherwise.
    if ( fieldExpression.isDependentOn(formType, fieldIndex, dbState))
      return new FevParseTraceInfo(getDescription(), fieldExpression);
    else
      return null;
  }
  //-------------------------------------------------------------------------------
  public FevString getFieldLabel(FevParseContext parseContext)
  {
    // With a field chosen, the label comes from the target master form field in the context's
    // database; otherwise the unselectedField message text from MESSAGE_SCRIPT is returned.
    if (fieldExpression.isPointingToAField())
      return ( fieldExpression.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState())).getLabel();
    else
    {
      return new FevString( FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
                                                                  "unselectedField"));
    }
  }
  //--------------------------------------------------------
  public FevString getFormattedText(FevExecutionContext executionContext)
  {

    FevField field = getField(executionContext);

    // An unresolvable reference, which getField reports as null, yields empty text rather than an
    // error.
    if (field == null) //If the field reference could not be resolved
      return FevString.EMPTY;

    FevExpressionResult expressionResult = field.getExpressionResult(executionContext);

    // Dispatch is on the runtime class of the result. Only date and unit value results use this
    // clause's format settings; the other kinds are written as their own text.
    if (expressionResult instanceof FevDateExpressionResult )
    {
      FevDateExpressionResult dateExpressionResult = (FevDateExpressionResult)expressionResult;
      FevDate date = dateExpressionResult.getDateResult();

      return getDateText(date);
    }
    else if (expressionResult instanceof FevUnitValueExpressionResult )
    {
      FevUnitValueExpressionResult unitValueExpressionResult = expressionResult.getUnitValueExpressionResult();
      FevUnitValueExpressionResultType unitValueExpressionResultType = unitValueExpressionResult.getUnitValueExpressionResultType();
      // The digit counts come from the field's default report format spec, the same source
      // getDataPicture uses, so the exported digits and the picture have the same widths.
      FevUnitValueTextBlockTermReportFormatSpec unitValueTextBlockTermReportFormatSpec =
        unitValueExpressionResultType
        .getUnitValueInputSpecification()
        .getDefaultUnitValueTextBlockTermReportFormatSpec();

      int numberPlacesBeforeDecimal = unitValueTextBlockTermReportFormatSpec.getNumberPlacesBeforeDecimal();
      int numberPlacesAfterDecimal = unitValueTextBlockTermReportFormatSpec.getNumberPlacesAfterDecimal();

      FevUnitValue unitValue = unitValueExpressionResult.getUnitValueResult();

      return getUnitValueText(unitValue, numberPlacesBeforeDecimal, numberPlacesAfterDecimal);
    }
    else if (expressionResult instanceof FevTextBlockExpressionResult )
    {
      FevTextBlockExpressionResult textBlockExpressionResult = expressionResult.getTextBlockExpressionResult();
      FevTextBlock textBlock = textBlockExpressionResult.getTextBlockResult();
      FevString textBlockText = textBlock.getText();
      // Quotes are doubled first. Then, if the text holds a newline or a quote, newlines are
      // removed and the whole text is wrapped in quotes: He said "hi" becomes "He said ""hi""".
      // Text with neither a newline nor a quote passes through unchanged. The test runs after
      // doubling, but every original quote is still present, so it still detects them.
      textBlockText = textBlockText.replace(new FevString("\""), new FevString("\"\""));

      if ((textBlockText.indexOf(FevChar.NL) >= 0)||(textBlockText.indexOf(FevChar.QUOTE)>= 0))
      {
        textBlockText = textBlockText.removeAll(FevChar.NL);
        textBlockText = new FevString("\"").concat(textBlockText).concat(FevChar.QUOTE);
      }
      return textBlockText;
    }
    else if (expressionResult instanceof FevPatternPartExpressionResult )
    {
      return ((FevPatternPartExpressionResult)expressionResult).getPatternText();
    }
    else if (expressionResult instanceof FevBooleanExpressionResult )
    {
      FevBooleanExpressionResult booleanExpressionResult = (FevBooleanExpressionResult)expressionResult;
      boolean booleanResult = booleanExpressionResult.getBooleanResult();
      // Booleans are written as the words true or false; getDataPicture sizes its picture for the
      // longer of the two.
      return booleanResult ? new FevString("true") : new FevString("false");
    }
    else if (expressionResult instanceof FevChoiceExpressionResult )
    {
      return ((FevChoiceExpressionResult)expressionResult).getFevStringResult();
    }
    else
    {
      // Any other result class is logged as fatal and null is returned.
      Log.fatal("Unhandled expression result: %s", expressionResult);
      return null;
    }

  }
  //--------------------------------------------------------
  private FevString getDateText(FevDate date)
  {
    // Only dateFormat and includeSlashesInDate shape the text; getDatePicture reads the same two
    // settings, so the picture matches the exported date.
    return FevDateDataComponentData.getDataEntryString(date, dateFormat, includeSlashesInDate);

  }
  //--------------------------------------------------------
  private FevString getUnitValueText(FevUnitValue unitValue, int numberPlacesBeforeDecimal, int numberPlacesAfterDecimal)
  {
    // Fixed width pads the whole part on the left to numberPlacesBeforeDecimal, with zeros or
    // spaces, and pads the fraction on the right with zeros; variable width drops trailing zeros
    // from the fraction. For example, with 5 places before and 2 after, whole part "12" and
    // fraction "5": fixed width with leading zeros and a decimal point gives 00012.50, and
    // variable width with a point gives 12.5.
    FevValue value = unitValue.getValue();
    FevString wholeNumberPart = value.getFevStringValueOfWholeNumberPart();
    FevString fractionalPart = value.getFevStringValueOfFractionalPart();
    FevString text = null;

    if (fixedWidth)
    {
      if (leadingZeros)
        wholeNumberPart = wholeNumberPart.prePadToLength(numberPlacesBeforeDecimal, FevChar.ASCII_ZERO);
      else
        wholeNumberPart = wholeNumberPart.prePadToLength(numberPlacesBeforeDecimal, FevChar.SPACE);

      // The fraction is only padded when it is shorter; a longer fraction is kept as it is.
      if (fractionalPart.length() < numberPlacesAfterDecimal)
        fractionalPart = fractionalPart.postPadToLength(numberPlacesAfterDecimal, FevChar.ASCII_ZERO);
    }
    else
    {
      fractionalPart = fractionalPart.trimTrailingCharacters(FevChar.ASCII_ZERO);
    }

    if (includeDecimalPlace)
    {
      text = wholeNumberPart.concat(FevChar.PERIOD).concat(fractionalPart);
    }
    else
    {
      // Without a decimal point, the fraction is padded again to the full count, even after the
      // variable-width trim, so the last numberPlacesAfterDecimal digits are always the fraction.
      // Whole part "12" with fraction "5" and 2 places gives 1250.
      if (fractionalPart.length() < numberPlacesAfterDecimal)
        fractionalPart = fractionalPart.postPadToLength(numberPlacesAfterDecimal, FevChar.ASCII_ZERO);
      text = wholeNumberPart.concat(fractionalPart);
    }

    return addSignToUnitValueText(value, text);
  }
  //--------------------------------------------------------
  private FevString addSignToUnitValueText(FevValue value, FevString unitValueText)
  {
    // The leading and trailing options add "+" to non-negative values only in fixed width, so that
    // positive and negative texts there have equal length, and add "-" to every negative value.
    // DR/CR and CR/DR always append two letters and differ only at zero: DR/CR tests
    // isNonNegative, so 0 gives DR; CR/DR tests isPositive, so 0 gives CR. This matches the choice
    // labels in the layout.
    FevString signText = FevString.EMPTY;
    FevString unitValueTextWithSign = FevString.EMPTY;
    switch (signOption)
    {
      case EXPORT_ITEM_FORMAT_UNIT_VALUE_NO_SIGN :
        unitValueTextWithSign = unitValueText;
        break;

      case EXPORT_ITEM_FORMAT_UNIT_VALUE_LEADING_SIGN :
        if (value.isNonNegative())
        {
          if (fixedWidth)
            signText = new FevString("+");
          else
            signText = FevString.EMPTY;
        }
        else
        {
          signText = new FevString("-");
        }
        unitValueTextWithSign = signText.concat(unitValueText);
        break;

      case EXPORT_ITEM_FORMAT_UNIT_VALUE_TRAILING_SIGN :
        if (value.isNonNegative())
        {
          if (fixedWidth)
            signText = new FevString("+");
          else
            signText = FevString.EMPTY;
        }
        else
        {
          signText = new FevString("-");
        }
        unitValueTextWithSign = unitValueText.concat(signText);
        break;

      case EXPORT_ITEM_FORMAT_UNIT_VALUE_DR_CR :
        if (value.isNonNegative())
          signText = new FevString("DR");
        else
          signText = new FevString("CR");

        unitValueTextWithSign = unitValueText.concat(signText);
        break;

      case EXPORT_ITEM_FORMAT_UNIT_VALUE_CR_DR :
        if (value.isPositive())
          signText = new FevString("DR");
        else
          signText = new FevString("CR");

        unitValueTextWithSign = unitValueText.concat(signText);
        break;

      default :
        // An unknown option is logged as fatal, and the empty string set above is returned.
        Log.fatal("Unknown sign option: %d", signOption);
        break;
    }

    return unitValueTextWithSign;
  }
  //--------------------------------------------------------
  public FevString getLabel(FevExecutionContext executionContext)
  {
    // Unlike getFormattedText, this reads the label from the target master form field instead of
    // evaluating the expression in the execution context.
    FevField field = fieldExpression.getTargetMasterFormField(executionContext.getDBState());
    return field.getLabel();
  }
  //--------------------------------------------------------
  private FevField getField(FevExecutionContext executionContext)
  {
    FevField field = null;
    try
    {
      // A reference that cannot be resolved becomes null here instead of propagating
      // FevReferenceException.
      field = fieldExpression.evaluateToField(executionContext);
      return field;
    }
    catch (FevReferenceException fre)
    {
      return null;
    }
  }
  //--------------------------------------------------------
  public int getModelLength(FevDBState dbState)
  {
    // Measures the non-display picture, which for unit values is the negative variant. Under every
    // sign option the negative variant is at least as long as the positive one, so this gives the
    // longer of the two.
    return getDataPicture(dbState,false).length();
  }
  //--------------------------------------------------------
  private FevString getDataPicture(FevDBState dbState, boolean display)
  {
    // Returns the empty string when no field is chosen. Code and pattern text fields are
    // recognised by field kind and use their own input masks. Other fields go by the result type
    // of the expression, except that choice fields are recognised by kind after the text block
    // test. The display flag only matters for unit values.
    FevString picture = FevString.EMPTY;
    if (fieldExpression.isPointingToAField())
    {
      FevField field = fieldExpression.getTargetMasterFormField(dbState);

      if (field.isCode())
      {
        FevCode fevCode = (FevCode)field;
        return (fevCode.getCodeAncillaryData()).getCodeInputSpecification().getMaskTextForDisplay(dbState);
      }
      else if (field.isPatternText())
      {
        FevPatternText patternText = (FevPatternText)field;
        return (patternText.getPatternTextInputSpecification()).getMaskTextForDisplay();
      }
      else
      {
        FevExpressionResultType expressionResultType = fieldExpression.getTypeOfResult(dbState);
        if (expressionResultType.isDateType())
        {
          return getDatePicture();
        }
        else if (expressionResultType.isUnitValueType())
        {
          FevUnitValueExpressionResultType unitValueExpressionResultType = (FevUnitValueExpressionResultType)expressionResultType;
          FevUnitValueTextBlockTermReportFormatSpec unitValueTextBlockTermReportFormatSpec =
            unitValueExpressionResultType
            .getUnitValueInputSpecification()
            .getDefaultUnitValueTextBlockTermReportFormatSpec();
          int numberPlacesBeforeDecimal = unitValueTextBlockTermReportFormatSpec.getNumberPlacesBeforeDecimal();
          int numberPlacesAfterDecimal = unitValueTextBlockTermReportFormatSpec.getNumberPlacesAfterDecimal();
          picture = getUnitValuePicture(numberPlacesBeforeDecimal, numberPlacesAfterDecimal);
          FevString positiveSignText = FevString.EMPTY;
          FevString negativeSignText = FevString.EMPTY;
          FevString positivePicture = FevString.EMPTY;
          FevString negativePicture = FevString.EMPTY;

          // The sign pieces mirror addSignToUnitValueText. DR/CR and CR/DR share one picture
          // because both always append two letters.
          switch (signOption)
          {
            case EXPORT_ITEM_FORMAT_UNIT_VALUE_NO_SIGN :
              positivePicture = picture;
              negativePicture = picture;
              break;

            case EXPORT_ITEM_FORMAT_UNIT_VALUE_LEADING_SIGN :
              if (fixedWidth)
                positiveSignText = new FevString("+");
              else
                positiveSignText = FevString.EMPTY;
              negativeSignText = new FevString("-");
              positivePicture = positiveSignText.concat(picture);
              negativePicture = negativeSignText.concat(picture);
              break;

            case EXPORT_ITEM_FORMAT_UNIT_VALUE_TRAILING_SIGN :
              if (fixedWidth)
                positiveSignText = new FevString("+");
              else
                positiveSignText = FevString.EMPTY;
              negativeSignText = new FevString("-");

              positivePicture = picture.concat(positiveSignText);
              negativePicture = picture.concat(negativeSignText);
              break;

            case EXPORT_ITEM_FORMAT_UNIT_VALUE_DR_CR :
            case EXPORT_ITEM_FORMAT_UNIT_VALUE_CR_DR :
              positiveSignText = new FevString("DR");
              negativeSignText = new FevString("CR");
              positivePicture = picture.concat(positiveSignText);
              negativePicture = picture.concat(negativeSignText);

              break;

            default :
              Log.fatal("Unknown sign option: %d", signOption);
              break;
          }

          // For display, both variants are joined on one line and labelled Positive and Negative,
          // as shown by the picture proxy.
          if (display)
          {
            return (new FevString("Positive: ")).
                   concat( positivePicture ).
                   concat( new String[] {"  Negative: "} ).
                   concat( negativePicture );
          }
          else
          {
            // Without display, only the negative variant is returned; getModelLength measures it.
            return negativePicture;
          }
        }
        else if (expressionResultType.isPatternPartType())
        {
          FevPatternPartExpressionResultType patternPartExpressionResultType = (FevPatternPartExpressionResultType)expressionResultType;
          // Pattern parts use the pattern text of their type's default result as the picture.
          FevPatternPartExpressionResult patternPartExpressionResult = (FevPatternPartExpressionResult)patternPartExpressionResultType.getDefaultExpressionResult();
          return patternPartExpressionResult.getPatternText();
        }
        else if (expressionResultType.isTextBlockType())
        {
          FevTextBlockExpressionResultType textBlockExpressionResultType = (FevTextBlockExpressionResultType)expressionResultType;
          // A text block is modelled with no format spec, and only the text of its first element
          // serves as the picture.
          FevTextBlock textBlock = textBlockExpressionResultType.getTextBlockModel( null, dbState );
          return textBlock.getTextOfFirstTextBlockElement();
        }
        else if (field.isChoice())
        {
          // A choice field gets a report format spec built from its own ancillary data, and the
          // first element of the resulting model serves as the picture.
          FevChoiceExpressionResultType choiceExpressionResultType = (FevChoiceExpressionResultType)expressionResultType;
          FevChoice choiceField = (FevChoice)field;
          FevChoiceTextBlockTermReportFormatSpec choiceTextBlockTermReportFormatSpec = new FevChoiceTextBlockTermReportFormatSpec(choiceField.getChoiceFieldAncillaryData());
          FevTextBlock textBlock = choiceExpressionResultType.getTextBlockModel( choiceTextBlockTermReportFormatSpec, dbState );
          return textBlock.getTextOfFirstTextBlockElement();
        }
        else if (expressionResultType.isBooleanType())
        {
          // Five characters, the length of "false", the longer of the two words getFormattedText
          // writes for booleans.
          return new FevString("XXXXX");
        }
        else
        {
          // Any other result type is logged as fatal and null is returned.
          Log.fatal("Unhandled expression result type: %s",expressionResultType);
          return null;
        }
      }
    }

    return FevString.EMPTY;

  }
  //--------------------------------------------------------
  private FevString getDatePicture()
  {
    // The slash setting chooses between the two model builders, while dateFormat selects the order
    // of the parts.
    if (includeSlashesInDate)
      return FevDateDataComponentData.getModelFromInputFormatWithSlashes(dateFormat);
    else
      return FevDateDataComponentData.getModelFromInputFormat(dateFormat);
  }
  //--------------------------------------------------------
  private FevString getUnitValuePicture(int numberPlacesBeforeDecimal, int numberPlacesAfterDecimal)
  {
    // Repeats the mask digit once per place on each side, with a period between only when the
    // decimal point is included. For 5 and 2 places with the point, this gives 5 mask characters,
    // a period and 2 more: 8 characters in all.
    FevString wholeNumberPart = FevString.getCharRepetition(FevChar.MASK_NUMBER, numberPlacesBeforeDecimal);
    FevString fractionalPart = FevString.getCharRepetition(FevChar.MASK_NUMBER, numberPlacesAfterDecimal);
    FevString text = null;

    if (includeDecimalPlace)
    {
      text = wholeNumberPart.concat(FevChar.PERIOD).concat(fractionalPart);
    }
    else
    {
      text = wholeNumberPart.concat(fractionalPart);
    }

    return text;
  }
  //--------------------------------------------------------
  public FevExportItemClause copy(FevParseElement parentParseElement)
  {
    // The parent must be a FevStatementElement for this cast; the settings are then taken from
    // this clause by copyData.
    FevExportItemClause copy = new FevExportItemClause((FevStatementElement)parentParseElement);
    copy.copyData(this);
    return copy;
  }
  //--------------------------------------------------------
  public void copyData(FevExportItemClause source)
  {
    super.copyData(source);
    // The field expression is copied with the new clause as its parent rather than shared by
    // reference.
    fieldExpression = source.fieldExpression.copy(this);

    fixedWidth = source.fixedWidth;
    dateFormat = source.dateFormat;
    includeSlashesInDate = source.includeSlashesInDate;
    includeDecimalPlace = source.includeDecimalPlace;
    leadingZeros = source.leadingZeros;
    signOption = source.signOption;
    exportItemClauseUniqueErrorMessageID = source.exportItemClauseUniqueErrorMessageID;
  }
  //--------------------------------------------------------
  public void writeStatementClauseData(FevOutputStream out) throws FevStreamException
  {
    // Fields are written in the order readStatementClauseData_V2 reads them, between markers
    // carrying handle. Changing the order or adding a field needs a new version and a new reader.
    out.writeHandleStartMarker(handle);
    fieldExpression.write(out);
    out.writeBoolean(fixedWidth);
    out.writeInt(dateFormat);
    out.writeBoolean(includeSlashesInDate);
    out.writeBoolean(includeDecimalPlace);
    out.writeBoolean(leadingZeros);
    out.writeInt(signOption);
    out.writeHandleEndMarker(handle);
  }
  //--------------------------------------------------------
  public void readStatementClauseData(FevInputStream in) throws FevStreamException
  {
    // The stored version chooses the reader. Older versions leave the settings they lack at their
    // current values, which for a newly constructed clause are false, 0 and sign option 0, meaning
    // no sign.
    switch (getVersion())
    {
      case 0 : readStatementClauseData_V0(in);
              break;

      case 1 : readStatementClauseData_V1(in);
              break;

      case 2 : readStatementClauseData_V2(in);
              break;

      default :
        Log.fatal("Invalid Version for EntityFolderClause: %d", getVersion());
    }
    // After any read the clause is marked current, because writeStatementClauseData will emit the
    // version 2 layout.
    setVersion(CURRENT_VERSION);
  }
  //--------------------------------------------------------
  public void readStatementClauseData_V0(FevInputStream in) throws FevStreamException
  {
    // Version 0 holds only the field expression.
    in.readHandleStartMarker(handle);
    fieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
    in.readHandleEndMarker(handle);
  }
  //--------------------------------------------------------
  public void readStatementClauseData_V1(FevInputStream in) throws FevStreamException
  {
    // Version 1 adds the width, date and decimal settings, but no sign option.
    in.readHandleStartMarker(handle);
    fieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
    fixedWidth = in.readBoolean();
    dateFormat = in.readInt();
    includeSlashesInDate = in.readBoolean();
    includeDecimalPlace = in.readBoolean();
    leadingZeros = in.readBoolean();
    in.readHandleEndMarker(handle);
  }
  //--------------------------------------------------------
  public void readStatementClauseData_V2(FevInputStream in) throws FevStreamException
  {
    in.readHandleStartMarker(handle);
    fieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
    fixedWidth = in.readBoolean();
    dateFormat = in.readInt();
    includeSlashesInDate = in.readBoolean();
    includeDecimalPlace = in.readBoolean();
    leadingZeros = in.readBoolean();
    // Version 2 appends the sign option last, after the same fields version 1 holds.
    signOption = in.readInt();
    in.readHandleEndMarker(handle);
  }

  /* Layout Interface */

  public static FevString getStaticLayoutScript()
  {
    // Each call wraps the shared script in a new FevString.
    return new FevString( LAYOUT_SCRIPT );
  }
  //------------------------------------------------------------
  public FevString getLayoutScript()
  {
    return new FevString( LAYOUT_SCRIPT );
  }
  //--------------------------------------------------------
  public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID)
  {
    // Groups map to clause state. The date and unit value groups show only when a field is chosen
    // and its result type matches, and the slash and no-slash subgroups switch on
    // includeSlashesInDate, so only one date input choice is visible at a time. Unknown groups go
    // to the superclass.
    if (groupID.equalsIgnoreCase("expandGroup"))
    {
      return isExpanded();
    }
    else if (groupID.equalsIgnoreCase("dateFormatGroup"))
    {
      return fieldExpression.isPointingToAField() &&
             fieldExpression.getTypeOfResult(parseContext).isDateType();
    }
    else if (groupID.equalsIgnoreCase("slashDateGroup"))
    {
      return includeSlashesInDate;
    }
    else if (groupID.equalsIgnoreCase("noSlashDateGroup"))
    {
      return !includeSlashesInDate;
    }
    else if (groupID.equalsIgnoreCase("unitValueFormatGroup"))
    {
      return fieldExpression.isPointingToAField() &&
             fieldExpression.getTypeOfResult(parseContext).isUnitValueType();
    }
    else if (groupID.equalsIgnoreCase("fixedTextFormatGroup"))
    { //pattern part or code
      // Covers pattern part results, or fields whose target is a code.
      return
        fieldExpression.isPointingToAField() &&
          (
            fieldExpression.getTypeOfResult(parseContext).isPatternPartType() ||
            fieldExpression.getTargetMasterFormField(parseContext).isCode()
          );
    }
    else if (groupID.equalsIgnoreCase("descriptionFormatGroup"))
    {
      return fieldExpression.isPointingToAField() &&
             fieldExpression.getTypeOfResult(parseContext).isTextBlockType();
    }
    else if (groupID.equalsIgnoreCase("pictureGroup"))
    {
      // The picture proxy is shown whenever any field is chosen.
      return  fieldExpression.isPointingToAField();
    }
    else
    {
      return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
    }
  }
  //--------------------------------------------------------
  public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID)
  {
    // Choice indices follow the entry order in the layout script. Both date input choices share
    // dateFormat, since only one is visible at a time. The width choice maps fixed width with
    // spaces to 0, fixed width with zeros to 1, and variable width to 2, whatever leadingZeros
    // holds when not fixed.
    if (stateID.equals("dateInputFormatSlash") || stateID.equals("dateInputFormatNoSlash") )
    {
      return dateFormat;
    }
    else if (stateID.equalsIgnoreCase("dateSlashFormat"))
    {
      return includeSlashesInDate ? 0 : 1;
    }
    else if (stateID.equalsIgnoreCase("unitValueWidthFormat"))
    {
      if (fixedWidth)
        if (leadingZeros)
          return 1;
        else
          return 0;
      else
        return 2;
    }
    else if (stateID.equalsIgnoreCase("unitValueDecimalFormat"))
    {
      return includeDecimalPlace ? 0 : 1;
    }
    else if (stateID.equalsIgnoreCase("unitValueSignOption"))
    {
      return signOption;
    }
    else
    {
      Log.fatal("Invalid state id %s for getting choice value for Export Item Clause",stateID);
      return 0;
    }
  }
  //-----------------------------------------------------------------------
  public FevEditingMessages handleStateEventChoiceClick(         FevParseContext parseContext,
                                                             FevDIState choiceStateObject,
                                                             FevPoint clickedCharacterPoint
                                                       )
  {
    // Each click moves the matching setting to its next choice entry, wrapping at the end, so the
    // value read back by getChoiceValueFromLayoutableObject moves one entry forward.
    String stateID = choiceStateObject.getID();

    if ( stateID.equals("dateInputFormatSlash") || stateID.equals("dateInputFormatNoSlash") )
    {
      //cycle through the six date input formats
      dateFormat++;
      // Six formats are indexed 0 to 5, so 5 wraps to 0.
      if (dateFormat > 5)
        dateFormat = 0;
    }
    else if (stateID.equals("dateSlashFormat"))
    {
      includeSlashesInDate = !includeSlashesInDate;
    }
    else if (stateID.equals("unitValueWidthFormat"))
    {
      // Cycles fixed width with spaces, fixed width with zeros, variable width, and back.
      // leadingZeros can stay true while variable; getUnitValueText and
      // getChoiceValueFromLayoutableObject ignore it unless fixedWidth is set.
      if ( fixedWidth )
      {
        if ( leadingZeros )
          fixedWidth = false;
        else
          leadingZeros = true;
      }
      else
      {
        fixedWidth = true;
        leadingZeros = false;
      }
    }
    else if (stateID.equalsIgnoreCase("unitValueDecimalFormat"))
    {
      includeDecimalPlace = !includeDecimalPlace;
    }
    else if (stateID.equalsIgnoreCase("unitValueSignOption"))
    {
      signOption++;
      if (signOption > EXPORT_ITEM_FORMAT_UNIT_VALUE_MAX_SIGN_OPTION)
        signOption = 0;
    }
    else
    {
      Log.fatal("Unknown choice state (%s) signalling change in Export Item Clause",choiceStateObject.getID());
    }

    // Every click returns NO_MESSAGE, including after an unknown state is logged.
    return FevEditingMessages.NO_MESSAGE;

  }
  //--------------------------------------------------------
  public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName)
  {
    // The picture proxy uses the display form, which shows both sign variants for unit values.
    if (proxyName.equals("~data picture~"))
    {
      return getDataPicture(parseContext.getDBState(), true);
    }
    else
    {
      return super.getProxyFromLayoutableObject(parseContext, proxyName);
    }
  }
  //--------------------------------------------------------
  public boolean isFieldAppropriateForChoosing( FevParseContext parseContext,
                                                FevField field,
                                                String stateID )
  {
    // Voided fields are refused and form references are always accepted.
    if (stateID.equalsIgnoreCase("exportFieldChooser"))
    {
      if (field.isVoided())
        return false;
      else if (field.isFormRef())
        return true;
      else if (field.isDefinitionField())
      {
        FevDefinitionField definitionField = (FevDefinitionField)field;
        // A definition field is offered only if its defining expression is complete and its result
        // type is one of the six listed.
        if (! ((definitionField.getDefinitionExpression()).isCompletelyDefined(parseContext.getDBState()) ) )
          return false;

        FevExpressionResultType fieldResultType = definitionField.getExpressionResultType(parseContext.getDBState());
        return  fieldResultType.isAccountingPeriodType() ||
                fieldResultType.isBooleanType() ||
                fieldResultType.isDateType() ||
                fieldResultType.isFiscalYearType() ||
                fieldResultType.isUnitValueType()  ||
                fieldResultType.isPatternPartType();
      }
      else
      {
        // Plain fields are offered by kind. In the fixed-columns export format, multi-line text is
        // refused here before the list below, which would otherwise accept it.
        if (getParentExportStatement().getExportFormat() == FevExportStatement.EXPORT_FORMAT_FIXED_COLUMNS)
        {
          //multi-line text is not allowed for export format 4
          if (field.isMultiLineText())
            return false;
        }
        return  field.isDescription() ||
                field.isPatternText()  ||
                field.isQuantity()  ||
                field.isCode()  ||
                field.isDate()  ||
                field.isChoice() ||
                field.isMultiLineText();
      }
    }
    else
    {
      Log.fatal("Unknown stateID for isFieldAppropriateForChoosing: %s",stateID);
      return false;
    }
  }
  //--------------------------------------------------------
  public FevMasterFormFieldPath getCurrentMasterFormFieldPath(FevParseContext parseContext, String ID)
  {
    // The ID is ignored; the clause has a single chooser.
    return fieldExpression.getMasterFormFieldPath();
  }
  //--------------------------------------------------------
  public FevEditingMessages handleFieldSelectedClick(FevParseContext parseContext,
                                                     FevDIFieldChooserState fieldChooserStateObject,
                                                     FevMasterFormFieldPath masterFormFieldPath)
  {
    // The new path is stored even when it does not point to a field, and isCompletelyDefined then
    // reports false.
    fieldExpression.setMasterFormFieldPath(masterFormFieldPath);

    if (masterFormFieldPath.isPointingToAField())
    {
      previousMasterFormFieldPath = masterFormFieldPath;

      // The save-and-test button is shown, and the off-screen buffers are invalidated, only once
      // every item clause of the parent statement is defined.
      if ( getParentExportStatement().allItemClauesDefined(parseContext) )
      {
        getParentExportStatement().getExportSet().setSaveAndTestButtonVisibility(true);
        getParentExportStatement().getExportSet().invalidateAllOffScreenBuffers();
      }
    }
    else
    {
      // Clearing the field in any one item hides the button for the whole export set.
      getParentExportStatement().getExportSet().setSaveAndTestButtonVisibility(false);
    }

    // Messages are refreshed on every selection, whether or not a field was chosen.
    getParentExportStatement().handleMessages(parseContext.getDBState());

    return FevEditingMessages.NO_MESSAGE;
  }

  public FevMasterFormFieldPath getPreviousMasterFormFieldPath(String stateID)
  {
    // The state ID is ignored, as the clause keeps one previous path.
    return previousMasterFormFieldPath;
  }

  public static FevString getStaticMessageScript()
  {
    return new FevString( MESSAGE_SCRIPT );
  }
  //------------------------------------------------------------
  public static String getMessageLayoutID()
  {
    // Must equal the layout name in MESSAGE_SCRIPT, or getFieldLabel cannot find the
    // unselectedField text.
    return "ExportItemClauseMessages";
  }
}
