package com.lanrevel.fevparser.expression.primitive.textblock;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpressionTerm;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevUnitValueExpressionResultType;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevImageTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevUnitValueTextBlockTermReportFormatSpec;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * A single term inside a text block. It supplies the layout script, the proxy values and the group
 * visibility that drive its own editor.
 */
public class FevTextBlockTerm extends FevExpressionTerm
   {
   // Term type codes: 100 = field, 101 = text, 102 = special, 103 = report level header field.
   private int                                                   textBlockTermType = 100;

   /**
    * The field expression is created with this term as its owner and exists from construction on.
    * The visibility checks call it without a null test.
    */
   private FevFieldExpression                      fieldExpression = new FevFieldExpression(this);

   /**
    * This may be null. The image group test copes with null, but the scale-factor test casts it
    * directly.
    */
   private FevTextBlockTermReportFormatSpec        textBlockTermReportFormatSpec;

   // Special expression codes: 1 = page number, 2 = report run date, 3 = report run time.
   private int                                     specialExpressionType;

   // Column specification information for report statements.
   private int  columnIndex = -10000;                            // Column index (zero based).
   /**
    * Both column units start as useEntered, so the column follows the entered unit until the user
    * chooses another.
    */
   private FevUnit columnUnit = FevUnitDefinitions.useEntered;   // Column unit (identifies currency dimensionality).
   /**
    * When this is false, the column unit chooser group is shown.
    */
   private boolean                            columnUnitUseEntered = true;        // Controls use of a derived (entered) column unit.
   /**
    * When this is false, the column currency chooser group is shown.
    */
   private boolean columnCurrencyUseEntered = true;      // Controls use of a derived (entered) column currency.
   private FevUnit columnTotalUnit = FevUnitDefinitions.useEntered;   // Column total unit (identifies currency dimensionality).

   // Information for the respond to mouse event capability.
   private FevActionInfo                           actionInfo;

   @Override
   public FevString getLayoutScript()
      {
      // Each ^group:...^ name and each ~...~ proxy in this script must match a name handled by
      // getGroupVisibilityFromLayoutableObject or getProxyFromLayoutableObject. A group that is
      // renamed here but not there falls through to the superclass, and a proxy that is renamed
      // here but not there reaches the fatal log.
      return (new FevString("^layout:textBlockTerm^^view:init^^group:marginGroup:backgroundColor;transparent^^group:injectedColumnGroup^^group:injectedColumnNoHeaderGroup^\nThis is a totalled amount that has been copied from another section.\nTo delete or modify this totalling field go to the original field that was totalled.^/group^^group:injectedColumnHeaderGroup^\nThis is the a header block with a column\nPut  field here to start the column value for this level.^/group^^/group^^group:regularTermGroup^\n\n^group:textFieldChoiceGroup^Add:       ^choice:textField:Text;A field^^/group^^group:textOnlyGroup^^/group^^group:mutableFontGroup^\n^subordinateLayout:mutableFont^^/group^^group:textGroup^\nPosition: (~y~,~x~)^tab:80^^choice:deleteTerm:Remove text^\nText:      ^dataEntry:textValue:textValue:prompt;<Enter text here>^\n^/group^^group:fieldGroup^\nPosition: (~y~,~x~)  Justification: ^Choice:justification:left    ;right   ;centered;full    ^    ^tab:80^^choice:deleteTerm:Remove field^^group:fieldChoiceGroup^\nField:     ^fieldChooser:fieldSpec:references allowed:Select a field^^group:fieldFormatGroup^^group:stapledFileFormatSpec^\n           ^Choice:stapledFileDisplayType:image;text^ ^group:stapledFileImageFormatSpec^\n            Width:  ^NumberEntry:numberStapledFileImageWidth^\n           Height:  ^NumberEntry:numberStapledFileImageHeight^^/group^^/group^^group:dateFormatSpec^\n           Date Format:  ^Choice:dateFormat:DMY;MDY;YMD;DM;MD^\n           Month Format: ^Choice:dateMonthFormat:numeric;AAA;Full name;Aaa^\n           Year Format:  ^Choice:dateYearFormat:YY;YYYY;<none>^\n           Day Format:   ^Choice:dateDayFormat:DD;DD day full name;DD(day full name);DD day short name;DD(day short Name);DD (Aaa nae);DD Aaa naame;none^ \n           Delimeter:    ^Choice:dateDelimeter:SLASH;SPACE;MINUS;COLON;PERIOD^ ^/group^^group:timeStampFormatSpec^\n    Date Time Order: ^choice:dateTimeOrder:date first;time first^\n    DATE:            Show Date:     ^Choice:timeStampShowDate:yes;no^  ^tab:50^TIME:            Show Time:    ^Choice:timeStampShowTime:yes;no^\n                     Date Format:   ^Choice:timestampDateFormat:DMY;MDY;YMD;DM;MD ^ ^tab:50^                 Time Format:  ^Choice:timestampTimeFormat:HHMM;HHMMSS^\n                     Month Format:  ^Choice:timestampDateMonthFormat:Numeric;AAA;Full name;Aaa^ ^tab:50^                 Clock Type:   ^Choice:timestampClockType:AM/PM;24 Hour Format^\n                     Year Format:   ^Choice:timestampDateYearFormat:YY;YYYY;<none>^ \n                     Day Format:    ^Choice:timestampDateDayFormat:DD;DD day full name;DD(day full name);DD day short name;DD(day short Name);DD (Aaa nae);DD Aaa naame;none^ \n                     Delimeter:     ^Choice:timestampDateDelimeter:SLASH;SPACE;MINUS;COLON;PERIOD^ \n                     Date/Time Gap: ^NumberEntry:dateTimeGap^\n                     ^/group^^group:unitValueFormatSpec^\nFormat for amount: \n                    Digits before decimal:  ^NumberEntry:numberAheadDecimalValueFormat^\n                    Digits after decimal:   ^NumberEntry:numberBehindDecimalValueFormat^\n                    Unit position:          ^Choice:unitposition:No unit;Unit behind;Unit in front(fixed position);Unit in front(floating)^\n                    Sign type:              ^Choice:signType:No sign;Minus;CR/DR;DR/CR;Parentheses^^group:currencySymbolGroup^\n                    Currency designation:   ^Choice:currencySymbol:Symbol;Currency code;Currency name^^/group^^group:reportGroup^\n                    Zeros:                  ^choice:BlankWhenZero:Show zeros;Blank when zero^  ^group:scaleFactorRoundOff^\n                                                Rounding Method for Scaling: ^choice:roundingMethodForScaling:Bankers;Round up;Round down;round half up^^/group^^group:columnChoiceGroup^\n                    Column totalling:       ^Choice:column:Totalling turned off;Totals will be displayed at all levels^ ^/group^^group:columnCurrencyChoiceGroup^\n                    Column currency:        ^choice:columnCurrencyOption:Use data entry currency;Use currency below^^group:columnCurrencyChooserGroup^\n                                              ~columnCurrencyDescription~  ^currencyChooser:columnCurrencyChooser:Change column currency^^/group^\n                    Column total currency:    ~columnTotalCurrencyDescription~  ^currencyChooser:columnTotalCurrencyChooser:Change column total currency^^/group^^group:columnUnitChoiceGroup^\n                    Column unit:            ^choice:columnUnitOption:Use data entry unit;Column will use specified unit^^group:columnUnitChooserGroup^\n                                                Column unit is: ^unitChooser:columnUnitChooser:click here to change column unit^^/group^\n                    Column total unit:      ^unitChooser:columnTotalUnitChooser:click here to choose column total unit^^/group^^group:columnUnitDeterminedGroup^\n                                              Column and column totals are in the currency unit ~unit symbol~ ^/group^^/group^^/group^^group:noteFormattingGroup^\n   Width:  ^NumberEntry:noteFieldDisplayWidth^  Minimum Height:  ^NumberEntry:noteFieldDisplayMinimumHeight^^/group^^group:descriptionFormattingGroup^\n   Width:  ^NumberEntry:descriptionFieldDisplayWidth^  Minimum Height:  ^NumberEntry:descriptionFieldDisplayMinimumHeight^^/group^^/group^^/group^^group:specialGroup^\n^choice:specialChoice:no field chosen;page number;report run date;report run time;current period;report name;stapled file name^^group:pageNumberFormat^\n  Number of digits in page Number: ^NumberEntry:pageNumberDigits^^/group^^group:runDateFormat^\n  Date Format:  ^Choice:runDateFormat:DMY;MDY;YMD;DM;MD^\n  Month Format: ^Choice:runDateMonthFormat:Numeric;AAA;Full name^\n  Year Format:  ^Choice:runDateYearFormat:YY;YYYY^^/group^^group:runTimeFormat^\n  Time Format: ^Choice:runTimeFormat:HHMM;HHMMSS^\n  Clock Type:  ^Choice:runClockType:AM/PM;24 Hour Format^^/group^^/group^^group:specialStapledFileGroup^\n^choice:specialChoice:no field chosen;author;^^/group^^/group^^group:respondToMouseGroup^\n ^choice:hasActionInfoChoice:doesn't respond to mouse;responds to mouse^ \n^group:actionInfoGroup^\n ^subordinateLayout:actionInfoLayout^ ^/group^^/group^^/group^^/group^^/view^^/layout^"));
      }

   @Override
   public FevString getProxyFromLayoutableObject(
      FevParseContext parseContext,
      String          proxyName)
   //============================

   {
   // Proxy names are matched without regard to case. A name that matches no branch logs a fatal
   // message and returns null.
   if(proxyName.equalsIgnoreCase("~y~"))
      {
      int row = getPosition().getY();
      return(new FevString(row));
      }
   if(proxyName.equalsIgnoreCase("~x~"))
      {
      int column = getPosition().getX();
      return(new FevString(column));
      }
   if(proxyName.equalsIgnoreCase("~unit symbol~"))
      {
      // Only the first possible unit is used, so the list must not be empty here. An empty list
      // makes ArrayList.get(0) throw IndexOutOfBoundsException.
      FevUnit unit = fieldExpression.getPossibleUnits(parseContext).get(0);
      return(unit.getSymbol());
      }
   if(proxyName.equalsIgnoreCase("~columnCurrencyDescription~"))
      {
      return(columnUnit.getAppropriateSymbol());
      }
   if(proxyName.equalsIgnoreCase("~columnTotalCurrencyDescription~"))
      {
      return(columnTotalUnit.getAppropriateSymbol());
      }
   if(proxyName.equalsIgnoreCase("~columnUnitDescription~"))
      {
      // A null unit or a control unit shows the shared "useEnteredDescription" message text
      // instead of a unit symbol.
      if((columnUnit == null) || columnUnit.isControl())
         {
         return(FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "useEnteredDescription"));
         }
      else
         {
         return(columnUnit.getAppropriateSymbol());
         }
      }
   if(proxyName.equalsIgnoreCase("~columnTotalUnitDescription~"))
      {
      if((columnTotalUnit == null) || columnTotalUnit.isControl())
         {
         return(FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "useEnteredDescription"));
         }
      else
         {
         return(columnTotalUnit.getAppropriateSymbol());
         }
      }
   // These are fixed limits served as proxies to the number-entry fields. Each minimum/maximum
   // pair must stay ordered, for example note width 50 to 1000 and image width 32 to 512.
   if(proxyName.equalsIgnoreCase("~formeverDateTimeGapMaximum~"))
      {
      return (new FevString(125, true, 2, 2));
      }
   if(proxyName.equalsIgnoreCase("~formeverMaximumNumberBefore~"))
      {
      return (new FevString(14, true, 2, 2));
      }
   if(proxyName.equalsIgnoreCase("~formeverMaximumNumberAfter~"))
      {
      return (new FevString(14, true, 2, 2));
      }
   if(proxyName.equalsIgnoreCase("~minimumNoteWidth~"))
      {
      return (new FevString(50, true, 2, 2));
      }
   if(proxyName.equalsIgnoreCase("~maximumNoteWidth~"))
      {
      return (new FevString(1000, true, 2, 4));
      }
   if(proxyName.equalsIgnoreCase("~minimumMinimumNoteHeight~"))
      {
      return (new FevString(20, true, 2, 3));
      }
   if(proxyName.equalsIgnoreCase("~maximumMinimumNoteHeight~"))
      {
      return (new FevString(500, true, 2, 3));
      }
   if(proxyName.equalsIgnoreCase("~minimumDescriptionWidth~"))
      {
      return (new FevString(50, true, 2, 2));
      }
   if(proxyName.equalsIgnoreCase("~maximumDescriptionWidth~"))
      {
      return (new FevString(1000, true, 2, 3));
      }
   if(proxyName.equalsIgnoreCase("~minimumMinimumDescriptionHeight~"))
      {
      return (new FevString(20, true, 2, 3));
      }
   if(proxyName.equalsIgnoreCase("~maximumMinimumDescriptionHeight~"))
      {
      return (new FevString(500, true, 2, 2));
      }
   if(proxyName.equalsIgnoreCase("~minimumImageWidth~"))
      {
      return (new FevString(32, true, 2, 2));
      }
   if(proxyName.equalsIgnoreCase("~maximumImageWidth~"))
      {
      return (new FevString(512, true, 2, 2));
      }
   if(proxyName.equalsIgnoreCase("~minimumImageHeight~"))
      {
      return (new FevString(32, true, 2, 2));
      }
   if(proxyName.equalsIgnoreCase("~maximumImageHeight~"))
      {
      return (new FevString(512, true, 2, 2));
      }
   // Callers receive null for any unrecognised proxy name.
   Log.fatal("Unknown proxy name: %s", proxyName);
   return(null);
   }

   //--------------------------------

   @Override
   public boolean  getGroupVisibilityFromLayoutableObject(
      FevParseContext parseContext,
      String          groupID)
   //=============================

   {
   // Each group ID is tested in turn. Any ID that is not listed here falls through to the
   // superclass at the end.
   if(groupID.equalsIgnoreCase("injectedColumnGroup"))
      {
      // Inside a report page block the injected-column notice is never shown, even for an injected
      // column.
      if(isContainedInReportPageBlock())
         {
         return(false);
         }
      else
         {
         return(isInjectedColumn());
         }
      }
   if(groupID.equalsIgnoreCase("injectedColumnNoHeaderGroup"))
      {
      // This requires the parent text block expression to sit in a report level block clause. The
      // header and no-header injected groups are exact complements of each other.
      return(!getParentTextBlockExpression().getParentReportLevelBlockClause().isHeaderBlock());
      }
   if(groupID.equalsIgnoreCase("selectionListHeaderFooterActionGroup"))
      {
      return(parseContext.isListHeaderFooterBeingParsed());
      }
   if(groupID.equalsIgnoreCase("sortOrderGroup"))
      {
      // The sorting and selection groups read actionInfo without a null test, so actionInfo must
      // be set before they are queried.
      return(actionInfo.hasListSorting());
      }
   if(groupID.equalsIgnoreCase("selectionGroup"))
      {
      return(actionInfo.hasListSelection());
      }
   if(groupID.equalsIgnoreCase("selectionListItemActionGroup"))
      {
      return(parseContext.isListItemBeingParsed());
      }
   if(groupID.equalsIgnoreCase("injectedColumnHeaderGroup"))
      {
      return(getParentTextBlockExpression().getParentReportLevelBlockClause().isHeaderBlock());
      }
   if(groupID.equalsIgnoreCase("regularTermGroup"))
      {
      // Normal editing is offered for every term that is not an injected column. Injected columns
      // get it too when they sit in a page block or a header block.
      return(!this.isInjectedColumn() || this.isContainedInReportPageBlock() || this.getParentTextBlockExpression().getParentReportLevelBlockClause().isHeaderBlock());
      }
   if(groupID.equalsIgnoreCase("textGroup"))
      {
      return(textBlockTermType == 101);
      }
   if(groupID.equalsIgnoreCase("mutableFontGroup"))
      {
      // A field term with no field chosen gets no font controls. A field whose result is an image
      // also hides them. Text, special and header-field terms always show them.
      if((textBlockTermType == 100)&&(!fieldExpression.isPointingToAField()))
         {
         return(false);
         }
      else
         {
         return((textBlockTermType != 100)
                || !fieldExpression.getTypeOfExpressionResult(parseContext.getDBState()).isImageType());
         }
      }
   if(groupID.equalsIgnoreCase("inkColorGroup"))
      {
      return(true);
      }
   if(groupID.equalsIgnoreCase("textFieldChoiceGroup"))
      {
      // Outside a report level block clause the text/field choice is always offered. Inside one,
      // only terms at a report level of 0 or above offer it.
      return(!isContainedInReportLevelBlockClause() || (getReportLevel() >= 0));
      }
   if(groupID.equalsIgnoreCase("textOnlyGroup"))
      {
      return(false);
      }
   if(groupID.equalsIgnoreCase("fieldGroup"))
      {
      // Type 103 shows the field controls only while it is contained in a report level header
      // block clause.
      return((textBlockTermType == 100)
            ||(textBlockTermType == 102)
            ||((textBlockTermType == 103) && isContainedInReportLevelHeaderBlockClause()));
      }
   if(groupID.equalsIgnoreCase("fieldFormatGroup"))
      {
      boolean inFieldGroup = textBlockTermType == 100;
      boolean fieldDefined = fieldExpression.isPointingToAField();
      return(inFieldGroup && fieldDefined);
      }
   if(groupID.equalsIgnoreCase("stapledFileFormatSpec"))
      {
          // Special fields are excluded first. Because && short-circuits, the target master form
          // field is resolved only for ordinary fields.
          return((textBlockTermType == 100) && !fieldExpression.isPointingToASpecialField()
          && fieldExpression.getTargetMasterFormField(parseContext.getDBState()).isStapledFile());
      }
   if(groupID.equalsIgnoreCase("stapledFileImageFormatSpec"))
      {
          // This is shown only when the current format spec is the image kind. A null spec gives
          // false, because instanceof is false for null.
          return(textBlockTermReportFormatSpec instanceof FevImageTextBlockTermReportFormatSpec);
      }
   if(groupID.equalsIgnoreCase("dateFormatSpec"))
      {
          return((textBlockTermType == 100)
             && fieldExpression.getTypeOfExpressionResult(parseContext.getDBState()).isDateType());
      }
   if(groupID.equalsIgnoreCase("timeStampFormatSpec"))
      {
          return((textBlockTermType == 100)
             && fieldExpression.getTypeOfExpressionResult(parseContext.getDBState()).isTimestampType());
      }
   if(groupID.equalsIgnoreCase("noteFormattingGroup"))
      {
      // As with stapled files, the special-field test guards the lookup of the target master form
      // field.
      return((textBlockTermType == 100)&&!fieldExpression.getMasterFormFieldPath().isPointingToASpecialField()
             && fieldExpression.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState()).isMultiLineText());
      }
   if(groupID.equalsIgnoreCase("descriptionFormattingGroup"))
      {
      return((textBlockTermType == 100)&&!fieldExpression.getMasterFormFieldPath().isPointingToASpecialField()
             && fieldExpression.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState()).isDescription());
      }
   if(groupID.equalsIgnoreCase("definitionTextBlockFormattingGroup"))
      {
      // Only field terms (type 100) whose target is a definition field producing a text block get
      // this group.
      if(textBlockTermType != 100)
         {
         return(false);
         }
      FevField field = fieldExpression.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState());
      if(!field.isDefinitionField())
         {
         return(false);
         }
      // The cast is guarded by isDefinitionField on the line above.
      FevDefinitionField definitionField = (FevDefinitionField)field;
      FevExpressionResultType expressionResultType = definitionField.getExpressionResultType(parseContext.getDBState());
      return(expressionResultType.isTextBlockType());
      }
   if(groupID.equalsIgnoreCase("unitValueFormatSpec"))
      {
          return((textBlockTermType == 100)
             && fieldExpression.getTypeOfExpressionResult(parseContext.getDBState()).isUnitValueType());
      }
   if(groupID.equalsIgnoreCase("currencySymbolGroup"))
      {
          // The cast to FevUnitValueExpressionResultType depends on isUnitValueType being tested
          // first in the same && chain.
          return((textBlockTermType == 100)
             && fieldExpression.getTypeOfExpressionResult(parseContext.getDBState()).isUnitValueType()
             && ((FevUnitValueExpressionResultType)(fieldExpression.getTypeOfExpressionResult(parseContext.getDBState()))).isCurrencyType());
      }
   if(groupID.equalsIgnoreCase("fieldChoiceGroup"))
      {
      return(textBlockTermType != 102);
      }
   if(groupID.equalsIgnoreCase("specialGroup"))
      {
      return(textBlockTermType == 102);
      }
   if(groupID.equalsIgnoreCase("pageNumberFormat"))
      {
      return((textBlockTermType == 102) && (specialExpressionType == 1));
      }
   if(groupID.equalsIgnoreCase("runDateFormat"))
      {
      return((textBlockTermType == 102) && (specialExpressionType == 2));
      }
   if(groupID.equalsIgnoreCase("runTimeFormat"))
      {
      return((textBlockTermType == 102) && (specialExpressionType == 3));
      }
   if(groupID.equalsIgnoreCase("specialStapledFileGroup"))
      {
      return((textBlockTermType == 102) && fieldExpression.isPointingToAField()
          && fieldExpression.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState()).isStapledFile());
      }
   if(groupID.equalsIgnoreCase("reportGroup"))
      {
      return(isContainedInReportStatement());
      }
   if(groupID.equalsIgnoreCase("scaleFactorRoundOff"))
      {
      // This assumes the format spec is the unit-value kind; any other spec type throws
      // ClassCastException. A scale factor of 0 hides the rounding-method choice.
      return(((FevUnitValueTextBlockTermReportFormatSpec)textBlockTermReportFormatSpec).getScaleFactor() != 0);
      }
   if(groupID.equalsIgnoreCase("columnUnitChoiceGroup"))
      {
      // A columnIndex below 0, such as the default -10000, means the term is not a report column.
      // The three column groups are mutually exclusive. If the unit is determined, only the
      // determined group shows. Otherwise the currency choice shows for a currency unit and the
      // unit choice shows for any other unit.
      return((columnIndex >= 0) && !isColumnUnitDetermined(parseContext)
                 && !isReportColumnUnitCurrencyDimensionality(parseContext));
      }
   if(groupID.equalsIgnoreCase("columnCurrencyChoiceGroup"))
      {
      return((columnIndex >= 0) && !isColumnUnitDetermined(parseContext)
                 && isReportColumnUnitCurrencyDimensionality(parseContext));
      }
   if(groupID.equalsIgnoreCase("columnUnitDeterminedGroup"))
      {
      return((columnIndex >= 0) && isColumnUnitDetermined(parseContext));
      }
   if(groupID.equalsIgnoreCase("columnChoiceGroup"))
      {
      return((getParentTextBlockExpression().isContainedInReportStatement()));
      }
   if(groupID.equalsIgnoreCase("columnCurrencyChooserGroup"))
      {
      // The currency chooser appears only after the user stops using the entered currency.
      return(!columnCurrencyUseEntered);
      }
   if(groupID.equalsIgnoreCase("columnUnitChooserGroup"))
      {
      // The unit chooser appears only after the user stops using the entered unit.
      return(!columnUnitUseEntered);
      }
   if(groupID.equalsIgnoreCase("respondToMouseGroup"))
        {
      return(isEligibleForActionInfo(parseContext));
      }
    if(groupID.equalsIgnoreCase("actionInfoGroup"))
      {
      // Both a non-null actionInfo and eligibility are required. Without actionInfo only the
      // respond-to-mouse choice is offered.
      return((actionInfo != null) && isEligibleForActionInfo(parseContext));
      }
   return(super.getGroupVisibilityFromLayoutableObject(parseContext, groupID));
   }

   //--------------------------------

    // The column unit is fixed when the field is in a currency and only one currency is in use.
    private boolean isColumnUnitDetermined(FevParseContext parseContext)
    //==================================================================

        {
        // Only the first possible unit is examined. For example, a currency field with a
        // single-currency exchange database gives true, while a multi-currency database gives
        // false.
        ArrayList<FevUnit> possibleUnits = fieldExpression.getPossibleUnits(parseContext);
        return(possibleUnits.get(0).isCurrency() && !FevCommonMain.returnCurrencyExchangeDB().isMultiCurrency());
        }

    //----------------------------------

    private boolean isReportColumnUnitCurrencyDimensionality(FevParseContext parseContext)
    //====================================================================================

        {
        // This is true when the first possible unit is a currency, whatever the exchange database
        // holds. It decides between the currency and unit choice groups.
        ArrayList<FevUnit> possibleUnits = fieldExpression.getPossibleUnits(parseContext);
        return(possibleUnits.get(0).isCurrency());
        }
    }
