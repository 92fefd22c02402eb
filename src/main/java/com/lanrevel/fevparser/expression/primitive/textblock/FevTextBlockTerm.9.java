package com.lanrevel.fevparser.expression.primitive.textblock;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethod;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpressionTerm;
import com.lanrevel.fevparser.expression.evaluation.type.FevUnitValueExpressionResultType;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.primitive.FevCalendarExpression;
import com.lanrevel.fevparser.expression.primitive.FevCurrentDateExpression;
import com.lanrevel.fevparser.expression.primitive.FevCurrentTimeExpression;
import com.lanrevel.fevparser.expression.primitive.FevPageNumberExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevDateTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevImageTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTimeTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevUnitValueTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.statement.report.FevReportStatement;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

/**
 * A single term inside a text block. It holds a field expression or one of the report's special
 * expressions (page number, run date, run time, current period), the format spec used to print it,
 * column settings and optional action info. The layout editor reads and cycles its settings
 * through string state IDs, which are matched case-insensitively.
 */
public class FevTextBlockTerm extends FevExpressionTerm
{

  /**
   * The type drives the "textField" choice, and handleStateEventChoiceClick moves it between 100,
   * 101 and 102.
   */
  private int textBlockTermType = 100;
  private FevFieldExpression fieldExpression = new FevFieldExpression(this);
  private FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec;

  private int specialExpressionType; 
  
  private FevPageNumberExpression pageNumberExpression;
  private FevCurrentDateExpression reportRunDateExpression;
  private FevCurrentTimeExpression reportRunTimeExpression;
  private FevCalendarExpression reportCurrentPeriodExpression;
  /**
   * Held apart from textBlockTermReportFormatSpec so the image format is not lost when the display
   * type is toggled off.
   */
  private FevImageTextBlockTermReportFormatSpec stapledFileImageReportFormatSpec;
  
  private FevUnitValueTextBlockTermReportFormatSpec pageNumberUnitValueTextBlockTermReportFormatSpec;
  
  private FevDateTextBlockTermReportFormatSpec runDateTextBlockTermReportFormatSpec;
  private FevTimeTextBlockTermReportFormatSpec runTimeTextBlockTermReportFormatSpec;
  
  private int columnType;
  private int columnIndex = -10000; // -10000 until the term is first made a column
  /**
   * The initial unit matches columnUnitUseEntered and columnCurrencyUseEntered both starting true.
   */
  private FevUnit columnUnit = FevUnitDefinitions.useEntered;
  private boolean columnUnitUseEntered = true;
  private boolean columnCurrencyUseEntered = true;
  private int justification = 0;
  private int sortPriority = 0;
  private FevActionInfo actionInfo;
  /**
   * Keeps the last action info after it is switched off, so switching back on restores it.
   */
  private FevActionInfo previousActionInfo;

  /**
   * Returns the index of the currently selected option for a choice state, for the editor to
   * display. Each value must agree with the cycling done for the same ID in
   * handleStateEventChoiceClick.
   */
  @Override
  public int getChoiceValueFromLayoutableObject(FevParseContext parseContext,
                                                String          stateID)
  {
    if (stateID.equalsIgnoreCase("deleteTerm"))
      return 0;
    if (stateID.equalsIgnoreCase("textField"))
      return  textBlockTermType == 101 ? 0 : 1;
    if (stateID.equalsIgnoreCase("justification"))
      return justification;
    if (stateID.equalsIgnoreCase("specialChoice"))
      return specialExpressionType;
    if (stateID.equalsIgnoreCase("dateFormat"))
      return getFieldDateFormatSpec().getDateFormat();
    if (stateID.equalsIgnoreCase("dateMonthFormat"))
      return getFieldDateFormatSpec().getMonthFormat();
    if (stateID.equalsIgnoreCase("dateYearFormat"))
      return getFieldDateFormatSpec().getYearFormat();
    if (stateID.equalsIgnoreCase("dateDayFormat")) 
      return getFieldDateFormatSpec().getDayFormat();
    if (stateID.equalsIgnoreCase("dateDelimeter")) 
      return getFieldDateFormatSpec().getDelimiterIndex();
    if (stateID.equalsIgnoreCase("dateTimeOrder"))
      return getFieldTimestampFormatSpec().isReverseOrder() ? 1 : 0;
    // The mapping is inverted: 0 means the date is shown and 1 means it is hidden. The same holds
    // for timeStampShowTime below.
    if (stateID.equalsIgnoreCase("timeStampShowDate"))
      return getFieldTimestampFormatSpec().isShowDate() ? 0 : 1;
    if (stateID.equalsIgnoreCase("timeStampShowTime"))
      return getFieldTimestampFormatSpec().isShowTime() ? 0 : 1;
    if (stateID.equalsIgnoreCase("timeStampDateFormat"))
      return getFieldTimestampFormatSpec().getDateFormat();
    if (stateID.equalsIgnoreCase("timestampDateMonthFormat"))
      return getFieldTimestampFormatSpec().getMonthFormat();
    if (stateID.equalsIgnoreCase("timestampDateYearFormat")) 
      return getFieldTimestampFormatSpec().getYearFormat();
    if (stateID.equalsIgnoreCase("timestampDateDayFormat")) 
      return getFieldTimestampFormatSpec().getDayFormat();
    if (stateID.equalsIgnoreCase("timestampDateDelimeter")) 
      return getFieldTimestampFormatSpec().getDateDelimeterIndex();
    if (stateID.equalsIgnoreCase("timestampTimeFormat"))
      return getFieldTimestampFormatSpec().getTimeFormat();
    if (stateID.equalsIgnoreCase("timestampClockType"))
      return getFieldTimestampFormatSpec().getClockType();
    if (stateID.equalsIgnoreCase("currencySymbol"))
      return getFieldUnitValueFormatSpec().getCurrencySymbolOption();
    if (stateID.equalsIgnoreCase("unitPosition"))
      return getFieldUnitValueFormatSpec().getUnitPositionSpecification();
    if (stateID.equalsIgnoreCase("signType"))
      return getFieldUnitValueFormatSpec().getSignType();
    // The casts here and below assume the current spec is a
    // FevUnitValueTextBlockTermReportFormatSpec. Any other spec type fails with
    // ClassCastException.
    if (stateID.equalsIgnoreCase("blankWhenZero"))
      return ((FevUnitValueTextBlockTermReportFormatSpec)textBlockTermReportFormatSpec).isBlankWhenZero() ? 1 : 0;
    if (stateID.equalsIgnoreCase("scaleFactor"))
      return ((FevUnitValueTextBlockTermReportFormatSpec)textBlockTermReportFormatSpec).getScaleFactor();
    if (stateID.equalsIgnoreCase("roundingMethodForScaling"))
    {
      FevRoundingMethod roundingMethod = ((FevUnitValueTextBlockTermReportFormatSpec)textBlockTermReportFormatSpec).getScalingRoundingMethod();
      // The editor works with the method's integer handle, not the FevRoundingMethod object.
      return roundingMethod.getRoundingMethodHandle();
    }
    // Anything at or above zero counts as on, so both -10000 (never a column) and negated indices
    // (switched off) report 0.
    if (stateID.equalsIgnoreCase("column"))
      return columnIndex < 0 ? 0 : 1;
    if (stateID.equalsIgnoreCase("columnUnitOption"))
      return columnUnitUseEntered ? 0 : 1;
    if (stateID.equalsIgnoreCase("runDateFormat"))  
      return runDateTextBlockTermReportFormatSpec.getDateFormat();
    if (stateID.equalsIgnoreCase("runDateMonthFormat")) 
      return runDateTextBlockTermReportFormatSpec.getMonthFormat();
    if (stateID.equalsIgnoreCase("runDateYearFormat"))
      return runDateTextBlockTermReportFormatSpec.getYearFormat();
    if (stateID.equalsIgnoreCase("runTimeFormat")) 
      return runTimeTextBlockTermReportFormatSpec.getTimeFormat();
    if (stateID.equalsIgnoreCase("runClockType")) 
      return runTimeTextBlockTermReportFormatSpec.getClockType();
    if (stateID.equalsIgnoreCase("timeZoneSource")) 
      return runTimeTextBlockTermReportFormatSpec.isTimeZoneIdOfComputerEnteredOn() ? 0 : 1;
    if (stateID.equalsIgnoreCase("columnCurrencyOption")) 
      return columnCurrencyUseEntered ? 0 : 1;
    // Reports 0 only while the image spec is the active one.
    if (stateID.equalsIgnoreCase("stapledFileDisplayType"))
      return textBlockTermReportFormatSpec instanceof FevImageTextBlockTermReportFormatSpec ? 0 : 1;
    if (stateID.equalsIgnoreCase("hasActionInfoChoice"))
      return actionInfo == null ? 0 : 1;
    // The -1 is reached only if Log.fatal returns. A caller passing an unlisted ID gets no valid
    // option index.
    Log.fatal("Unknown choice stateID: %s", stateID);
    return -1; 
  }

  /**
   * Advances the choice named by the state's ID to its next option, then refreshes the parent
   * block's messages and checks the layout for overlaps.
   */
  @Override
  public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext,
      FevDIState choiceStateObject,
      FevPoint   clickedCharacterPoint)
    {
      String stateID = choiceStateObject.getID();
      FevDBState dbState = parseContext.getDBState();
      if (stateID.equalsIgnoreCase("deleteTerm"))
      {
        setDeleted(true);
        // The term is flagged first so the parent's cleanup can drop it, then the parent's
        // messages are refreshed.
        getParentTextBlockExpression().cleanTextBlockTerms(parseContext);
        getParentTextBlockExpression().handleMessages();
      }
      else
        if (stateID.equalsIgnoreCase("textField"))
        {
          // Clicking cycles the type. Any value other than 101 becomes 101. From 101 the next type
          // depends on context: 102 inside a pagination block or a director-group background
          // statement, 100 outside a report page block, and otherwise the type stays at 101.
          if (textBlockTermType == 101)
          {
            if (isPartOfPaginationBlock())
            {
              textBlockTermType = 102;
              // Each special expression and its format spec is created only when still null, so
              // formats chosen earlier survive when the user toggles away from 102 and back.
              if (pageNumberExpression == null)
                pageNumberExpression = new FevPageNumberExpression(this);
              
              if (getPageNumberUnitValueTextBlockTermReportFormatSpec(dbState) == null)
                pageNumberUnitValueTextBlockTermReportFormatSpec = 
                    pageNumberExpression.getDefaultTextBlockTermReportFormatSpec(dbState);
              
              if (reportRunDateExpression == null)
                reportRunDateExpression = new FevCurrentDateExpression(this);
              
              if (runDateTextBlockTermReportFormatSpec == null)
                runDateTextBlockTermReportFormatSpec = new FevDateTextBlockTermReportFormatSpec();

              if (reportRunTimeExpression == null)
                reportRunTimeExpression = new FevCurrentTimeExpression(this);
              
              if (runTimeTextBlockTermReportFormatSpec == null)
                runTimeTextBlockTermReportFormatSpec = new FevTimeTextBlockTermReportFormatSpec();

              if (reportCurrentPeriodExpression == null)
                reportCurrentPeriodExpression = FevCalendarExpression.getCurrentPeriodExpression(this);
            }
            else
              if (isInDirectorGroupFormAndInOfficeBackGroundStatement())
              {
                textBlockTermType = 102;
                if (reportCurrentPeriodExpression == null)
                  reportCurrentPeriodExpression = FevCalendarExpression.getCurrentPeriodExpression(this);
              }
              else
                if (!isContainedInReportPageBlock())
                  textBlockTermType = 100;
          }
          else
            textBlockTermType = 101;
        }
      else
         if (stateID.equalsIgnoreCase("currencySymbol"))
          textBlockTermReportFormatSpec = getFieldUnitValueFormatSpec().getCopyWithNextCurrencySymbolOption();
        else
          if (stateID.equalsIgnoreCase("specialChoice"))
          {
            // Context overrides the cycle. A director-group background statement always gets 4 and
            // a stapled-file field always gets 6. Otherwise the value runs 1 through 5 and wraps.
            // Starting from the initial 0 the first click gives 1, and from a forced 6 the next
            // plain click also wraps to 1.
            if (isInDirectorGroupFormAndInOfficeBackGroundStatement())
              specialExpressionType = 4;
            else
              if (isPartOfStapledFileField())
                specialExpressionType = 6;
              else
            {
              ++specialExpressionType;
              if (specialExpressionType > 5)
                specialExpressionType = 1;
            }
          }
          else
            if (stateID.equalsIgnoreCase("justification")) 
            { 
              // Cycles 0, 1, 2, 3, then back to 0.
              ++justification;
              if (justification > 3)
                justification = 0;
            }
            else
            if (stateID.equalsIgnoreCase("sortPriority"))
            {
              // Cycles 0, 1, 2, then back to 0.
              ++sortPriority;
              if (sortPriority > 2)
                sortPriority = 0;
            }
            else
              if (stateID.equalsIgnoreCase("dateFormat")) 
                textBlockTermReportFormatSpec = getFieldDateFormatSpec().getCopyWithNextDateFormat();
              else
                if (stateID.equalsIgnoreCase("dateMonthFormat")) 
                  textBlockTermReportFormatSpec = getFieldDateFormatSpec().getCopyWithNextMonthFormat();
                else
                  if (stateID.equalsIgnoreCase("dateYearFormat")) 
                    textBlockTermReportFormatSpec = getFieldDateFormatSpec().getCopyWithNextYearFormat();
                  else
                    if (stateID.equalsIgnoreCase("dateDayFormat")) 
                      textBlockTermReportFormatSpec = getFieldDateFormatSpec().getCopyWithNextDayFormat();
                    else
                      if (stateID.equalsIgnoreCase("dateDelimeter"))
                        textBlockTermReportFormatSpec = getFieldDateFormatSpec().getCopyWithNextDelimiter();
                      else
                        if (stateID.equalsIgnoreCase("dateTimeOrder")) 
                          textBlockTermReportFormatSpec = getFieldTimestampFormatSpec().getCopyWithReverseOrderToggled();
                        else
                          if (stateID.equalsIgnoreCase("timeStampShowDate")) 
                            textBlockTermReportFormatSpec = getFieldTimestampFormatSpec().getCopyWithShowDateToggled();
                          else
                            if (stateID.equalsIgnoreCase("timeStampShowTime")) 
                              textBlockTermReportFormatSpec = getFieldTimestampFormatSpec().getCopyWithShowTimeToggled();
                            else
                              if (stateID.equalsIgnoreCase("timestampDateFormat")) 
                                textBlockTermReportFormatSpec = getFieldTimestampFormatSpec().getCopyWithNextDateFormat();
                              else
                                if (stateID.equalsIgnoreCase("timestampDateMonthFormat")) 
                                  textBlockTermReportFormatSpec = getFieldTimestampFormatSpec().getCopyWithNextMonthFormat();
                                else
                                  if (stateID.equalsIgnoreCase("timestampDateYearFormat")) 
                                    textBlockTermReportFormatSpec = getFieldTimestampFormatSpec().getCopyWithNextYearFormat();
                                  else
                                    if (stateID.equalsIgnoreCase("timestampDateDayFormat")) 
                                      textBlockTermReportFormatSpec = getFieldTimestampFormatSpec().getCopyWithNextDayFormat();
                                    else
                                      if (stateID.equalsIgnoreCase("timestampDateDelimeter")) 
                                        textBlockTermReportFormatSpec = getFieldTimestampFormatSpec().getCopyWithNextDelimeter();
                                      else
                                        if (stateID.equalsIgnoreCase("timestampTimeFormat")) 
                                          textBlockTermReportFormatSpec = getFieldTimestampFormatSpec().getCopyWithNextTimeFormat();
                                        else
                                          if (stateID.equalsIgnoreCase("timestampClockType")) 
                                            textBlockTermReportFormatSpec = getFieldTimestampFormatSpec().getCopyWithNextClockType();
                                          else
                                            if (stateID.equalsIgnoreCase("unitPosition")) 
                                            {
                                              textBlockTermReportFormatSpec = getFieldUnitValueFormatSpec().getCopyWithNextUnitSymbolPosition();
                                            }
                                            else
                                              if (stateID.equalsIgnoreCase("signType")) 
                                              {
                                                textBlockTermReportFormatSpec = getFieldUnitValueFormatSpec().getCopyWithNextSignType();
                                              }
                                              else
                                                if (stateID.equalsIgnoreCase("blankWhenZero")) 
                                                {
                                                  textBlockTermReportFormatSpec = 
                                                    ((FevUnitValueTextBlockTermReportFormatSpec)textBlockTermReportFormatSpec).getCopyWithNextBlankWhenZero();
                                                  if (isColumn())
                                                  {
                                                  }
                                                }
                                                else
                                                  if (stateID.equalsIgnoreCase("scaleFactor"))
                                                  {
                                                    // The scale factor cycles 0 through 6, so 5 becomes
                                                    // 6 and 6 wraps to 0.
                                                    int scaleFactor = ((FevUnitValueTextBlockTermReportFormatSpec)textBlockTermReportFormatSpec).getScaleFactor();
                                                    ++scaleFactor;
                                                    if (scaleFactor > 6)
                                                      scaleFactor = 0;
                                                    textBlockTermReportFormatSpec = ((FevUnitValueTextBlockTermReportFormatSpec)textBlockTermReportFormatSpec).getCopyWithUpdatedScaleFactor(scaleFactor);
                                                  }
                                                  else
                                                    if (stateID.equalsIgnoreCase("roundingMethodForScaling"))
                                                    {
                                                      FevRoundingMethod scalingRoundingMethod = ((FevUnitValueTextBlockTermReportFormatSpec)textBlockTermReportFormatSpec).getScalingRoundingMethod();
                                                      // The next method comes from FevRoundingMethod
                                                      // itself, so the cycle order is defined there.
                                                      scalingRoundingMethod = scalingRoundingMethod.getNextRoundingMethod();
                                                      
                                                      textBlockTermReportFormatSpec = ((FevUnitValueTextBlockTermReportFormatSpec)textBlockTermReportFormatSpec).getCopyWithUpdatedScalingRoundingMethod(scalingRoundingMethod);
                                                    }
                                                    else
                                                      if (stateID.equalsIgnoreCase("column"))
                                                      {
                                                        FevReportStatement containingReportStatement = getContainingReportStatement();
                                                        
                                                        // Making a term a column expects a unit-value spec,
                                                        // and any other spec type is logged as fatal.
                                                        if (!(textBlockTermReportFormatSpec instanceof FevUnitValueTextBlockTermReportFormatSpec))
                                                          Log.fatal("Expecting FevUnitValueTextBlockTermReportFormatSpec. Found: %s",textBlockTermReportFormatSpec.getClassName());
                                                        
                                                        // A column index encodes three states by its sign:
                                                        // -10000 means the term has never been a column, a
                                                        // positive value is an active column, and a negative
                                                        // value is a column that is switched off but keeps
                                                        // its slot. Toggling flips the sign, so index 4
                                                        // becomes -4 and then 4 again, and the term returns
                                                        // to the same position.
                                                        if (columnIndex == -10000) 
                                                        { // not a column yet, so place it after the highest column index
                                                          // A report with no columns yet reports a negative
                                                          // maximum, which is clamped to 0 here so the first
                                                          // column gets index 1. With a maximum of 3, the new
                                                          // column gets 4. Index 0 is never produced by this
                                                          // path.
                                                          int maxColumnIndex = containingReportStatement.getMaxColumnIndex();
                                                          if (maxColumnIndex < 0)
                                                            maxColumnIndex = 0;
                                                          columnIndex = maxColumnIndex + 1;
                                                          // The column type is set only when the term first
                                                          // becomes a column. Toggling it off and on later
                                                          // leaves the type unchanged.
                                                          columnType = 800;
                                                         }
                                                        else
                                                          if (columnIndex < 0)
                                                            columnIndex = -columnIndex;  // turn the column back on
                                                          else
                                                            columnIndex = -columnIndex; // turn off column by making it a negative column as opposed to undefined
                                                      }
                                                      else
                                                        if (stateID.equalsIgnoreCase("runDateFormat"))
                                                          runDateTextBlockTermReportFormatSpec = runDateTextBlockTermReportFormatSpec.getCopyWithNextDateFormat();
                                                        else
                                                          if (stateID.equalsIgnoreCase("columnUnitOption"))
                                                          {
                                                            // With the entered unit turned off, columnUnit is
                                                            // left null until another choice sets it.
                                                            columnUnitUseEntered = !columnUnitUseEntered;
                                                            if (columnUnitUseEntered)
                                                              columnUnit = FevUnitDefinitions.useEntered;
                                                            else
                                                              columnUnit = null;
                                                          }
                                                          else
                                                            if (stateID.equalsIgnoreCase("columnCurrencyOption"))
                                                            {
                                                              columnCurrencyUseEntered = !columnCurrencyUseEntered;
                                                              if (columnCurrencyUseEntered)
                                                                columnUnit = FevUnitDefinitions.useEntered;
                                                              else
                                                              {
                                                                // Opting out of the entered currency fixes the
                                                                // column unit to the unit determined from the field
                                                                // expression's result type, which must be a
                                                                // FevUnitValueExpressionResultType for this cast to
                                                                // succeed.
                                                                FevUnitValueExpressionResultType unitValueExpressionResultType = (FevUnitValueExpressionResultType)fieldExpression.getTypeOfExpressionResult(parseContext.getDBState());
                                                                columnUnit = unitValueExpressionResultType.getDeterminedUnit();
                                                              }
                                                            }
                                                            else
                                                              if (stateID.equalsIgnoreCase("runDateMonthFormat"))
                                                                runDateTextBlockTermReportFormatSpec = runDateTextBlockTermReportFormatSpec.getCopyWithNextMonthFormat();
                                                              else
                                                              if (stateID.equalsIgnoreCase("runDateYearFormat")) 
                                                                runDateTextBlockTermReportFormatSpec = runDateTextBlockTermReportFormatSpec.getCopyWithNextYearFormat();
                                                              else
                                                                if (stateID.equalsIgnoreCase("runTimeFormat")) 
                                                                  runTimeTextBlockTermReportFormatSpec = runTimeTextBlockTermReportFormatSpec.getCopyWithNextTimeFormat();
                                                                else                
                                                                  if (stateID.equalsIgnoreCase("runClockType")) 
                                                                    runTimeTextBlockTermReportFormatSpec = runTimeTextBlockTermReportFormatSpec.getCopyWithNextClockType();
                                                                  else         
                                                                    if (stateID.equalsIgnoreCase("timeZoneSource"))
                                                                      runTimeTextBlockTermReportFormatSpec = runTimeTextBlockTermReportFormatSpec.getCopyWithNextTimeZoneSource();
                                                                    else
                                                                      if (stateID.equalsIgnoreCase("inkColorChoice"))
                                                                        setNextInkColorIndex(parseContext.getDBState());
                                                                      else
                                                                        if (stateID.equalsIgnoreCase("stapledFileDisplayType"))
                                                                        {
                                                                          // Turning the image display off sets the spec to
                                                                          // null, while stapledFileImageReportFormatSpec keeps
                                                                          // the image settings so turning it back on restores
                                                                          // them.
                                                                          if (textBlockTermReportFormatSpec instanceof FevImageTextBlockTermReportFormatSpec)
                                                                            textBlockTermReportFormatSpec = null;
                                                                          else
                                                                            textBlockTermReportFormatSpec = stapledFileImageReportFormatSpec;
                                                                        }
                                                                        else
                                                                          if (stateID.equalsIgnoreCase("hasActionInfoChoice"))
                                                                          {
                                                                            // Switching the action info off parks it in
                                                                            // previousActionInfo, so switching it on again
                                                                            // restores the earlier settings. A fresh
                                                                            // FevActionInfo is built only if there has never
                                                                            // been one.
                                                                            if (actionInfo == null)
                                                                            {
                                                                              if (previousActionInfo == null)
                                                                                actionInfo = new FevActionInfo();
                                                                              else
                                                                                actionInfo = previousActionInfo;
                                                                            }
                                                                            else
                                                                            {
                                                                              previousActionInfo = actionInfo;
                                                                              actionInfo = null;
                                                                            }
                                                                          }
                                                                          else
                                                                            Log.fatal("Unknown choice stateID: %s", stateID);

      // This runs after every branch, including delete and unrecognised IDs. The click's result is
      // always the overlap check, never a message from the branch itself.
      getParentTextBlockExpression().handleMessages();
      return checkForOverlaps(parseContext);
    }

  @Override
  public FevString getDynamicChoiceTextFromLayoutableObject(FevParseContext parseContext,
                                                            String          stateID)
  {
    // Only the ink colour choice has text computed at display time. Every other ID is logged as
    // fatal, and null is returned if logging returns.
    if (stateID.equalsIgnoreCase("inkColorChoice")) 
      return getColorChoice();       
    Log.fatal("Unknown stateID for getting dynamic choice text: %s", stateID);
    return null;
  }

  /**
   * Checks the term's current x position and width against the other columns of the containing
   * report statement. It returns the "ColumnCausesOverlap" message on a clash and NO_MESSAGE
   * otherwise.
   */
  private FevEditingMessages columnCausesOverlaps(FevParseContext parseContext)
  {
    int width = getSize(parseContext.getDBState()).getWidth();
    int xPosition = getPosition().getX();
    if (getContainingReportStatement().columnOverlaps(xPosition, width, this, parseContext.getDBState()))
      return new FevEditingMessages(getMessageLayoutID(),"ColumnCausesOverlap");
    return FevEditingMessages.NO_MESSAGE;
  }
}
