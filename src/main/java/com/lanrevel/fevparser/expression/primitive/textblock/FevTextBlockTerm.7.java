package com.lanrevel.fevparser.expression.primitive.textblock;
import com.lanrevel.fev.editor.stateful.FevLocaleMappedText;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevMutableFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevparser.expression.FevExpressionTerm;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.primitive.FevCalendarExpression;
import com.lanrevel.fevparser.expression.primitive.FevCurrentDateExpression;
import com.lanrevel.fevparser.expression.primitive.FevCurrentTimeExpression;
import com.lanrevel.fevparser.expression.primitive.FevPageNumberExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevDateTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTimeTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevUnitValueTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlockColumnFormat;
import com.lanrevel.util.Log;

public class FevTextBlockTerm extends FevExpressionTerm {

  /**
   * Position, nudge and size adjustment start at zero so that a term that has not been read has a
   * defined origin and size.
   */
  private FevPoint position = new FevPoint(0, 0);
  private FevPoint positionNudge = new FevPoint(0, 0);
  private FevDimension sizeAdjustment = new FevDimension(0, 0);
  /**
   * A term that has not been read from a stream starts with type code 100, the code whose branch
   * reads a field expression and column data.
   */
  private int textBlockTermType = 100;
  /**
   * Remains the shared empty text unless a type 101 record is read.
   */
  private FevStatefulText statefulText = FevStatefulText.EMPTY_STATEFUL_TEXT;
  private FevLocaleMappedText localeMappedText = new FevLocaleMappedText();
  /**
   * Created with this term as its owner, so a term always has a field expression even before any
   * stream data is read.
   */
  private FevFieldExpression fieldExpression = new FevFieldExpression(this);
  /**
   * No default is set, so this stays null until a read assigns it.
   */
  private FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec;
  private int inkColorIndex = 0;
  private int specialExpressionType;
  /**
   * These special expressions and the format specs below stay null unless a type 102 record is
   * read.
   */
  private FevPageNumberExpression pageNumberExpression;
  private FevCurrentDateExpression reportRunDateExpression;
  private FevCurrentTimeExpression reportRunTimeExpression;
  private FevCalendarExpression reportCurrentPeriodExpression;
  private FevTextBlockExpression reportNameExpression;
  private FevUnitValueTextBlockTermReportFormatSpec pageNumberUnitValueTextBlockTermReportFormatSpec;
  private FevDateTextBlockTermReportFormatSpec runDateTextBlockTermReportFormatSpec;
  private FevTimeTextBlockTermReportFormatSpec runTimeTextBlockTermReportFormatSpec;
  private int columnType;
  /**
   * Stays -10000 unless a type 100 or 103 record supplies a column index.
   */
  private int columnIndex = -10000;
  private FevUnitValueTextBlockTermReportFormatSpec columnUnitValueTextBlockTermReportFormatSpec;
  /**
   * Both units default to useEntered. Only type 100 and 103 records overwrite them.
   */
  private FevUnit columnUnit = FevUnitDefinitions.useEntered;
  private FevUnit columnTotalUnit = FevUnitDefinitions.useEntered;
  private FevTextBlockColumnFormat textBlockColumnFormat = new FevTextBlockColumnFormat();
  private int horizontalShift = 0;
  private boolean columnSuppressed = false;
  private int justification = 0;
  private int sortPriority = 0;
  /**
   * Null until read from a stream.
   */
  private FevMutableFont font;
  /**
   * May stay null after reading, because the stream can hold no action info.
   */
  private FevActionInfo actionInfo;

  /**
   * Every read is positional, so reordering, adding or removing one shifts every later value. The
   * method assigns into this existing object, so fields that the current type code does not read
   * keep their initial values or whatever an earlier read left in them.
   */
  public void readExpressionTermData_V10(FevInputStream in) throws FevStreamException {
      // The start marker for this term's handle opens the record, and the end marker after the
      // action info closes it. All term data sits between the two.
      in.readHandleStartMarker(handle);
      textBlockTermType = in.readInt();
      position = FevPoint.constructFevPointFromInputStream(in);
      positionNudge = FevPoint.constructFevPointFromInputStream(in);
      sizeAdjustment = new FevDimension(in);
      // The report format spec is read as possibly null, so callers must allow for a missing spec.
      textBlockTermReportFormatSpec = in.readPossiblyNullTextBlockTermReportFormatSpec();
      inkColorIndex = in.readInt();
      // The font read from the stream is stored as a FevMutableFont built from it.
      font = new FevMutableFont(FevFont.constructFevFontFromInputStream(in));
      justification = in.readInt();
      sortPriority = in.readInt();
      // the remaining data depends on the kind of term
      switch (textBlockTermType) {
      case 100:
        // Type 100 replaces the placeholder field expression created at construction. The column
        // fields it reads come after it.
        fieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
        columnType = in.readInt();
        columnIndex = in.readInt();
        // Case 100 reads both units through readPossiblyNullUnit, so columnUnit and
        // columnTotalUnit can become null and replace the useEntered defaults. Case 103 reads them
        // with constructFevUnitFromInputStream instead. The two branches therefore expect
        // different stream layouts, and switching one read for the other would shift every later
        // value.
        columnUnit = in.readPossiblyNullUnit();
        columnTotalUnit = in.readPossiblyNullUnit();
        break;
      case 101:
        // Type 101 reads only the stateful text and its locale-mapped form. Field and column
        // fields keep their defaults.
        statefulText = FevStatefulText.constructFevStatefulTextFromInputStream(in);
        localeMappedText = new FevLocaleMappedText(in);
        break;
      case 102:
        // Type 102 reads the special expression selector and then every special expression and its
        // format spec. It reads all of them, not just the one that is selected.
        specialExpressionType = in.readInt();
        pageNumberExpression = FevPageNumberExpression.constructFevPageNumberExpressionFromInputStream(this, in);
        reportRunDateExpression = FevCurrentDateExpression.constructFevCurrentDateExpressionFromInputStream(this, in);
        reportRunTimeExpression = FevCurrentTimeExpression.constructFevCurrentTimeExpressionFromInputStream(this, in);
        reportCurrentPeriodExpression = FevCalendarExpression.constructFevCurrentDateExpressionFromInputStream(this, in);
        reportNameExpression = FevTextBlockExpression.constructFevTextBlockExpressionFromInputStream(this, in);
        pageNumberUnitValueTextBlockTermReportFormatSpec = FevUnitValueTextBlockTermReportFormatSpec.constructFevUnitValueTextBlockTermReportFormatSpecFromInputStream(in);
        runDateTextBlockTermReportFormatSpec = FevDateTextBlockTermReportFormatSpec.constructFevDateTextBlockTermReportFormatSpecFromInputStream(in);
        runTimeTextBlockTermReportFormatSpec = FevTimeTextBlockTermReportFormatSpec.constructFevTimeTextBlockTermReportFormatSpecFromInputStream(in);
        break;
      case 103:
        // Type 103 reads column settings, then the column format, and only then the field
        // expression.
        columnType = in.readInt();
        columnIndex = in.readInt();
        columnSuppressed = in.readBoolean();
        horizontalShift = in.readInt();
        columnUnitValueTextBlockTermReportFormatSpec = FevUnitValueTextBlockTermReportFormatSpec.constructFevUnitValueTextBlockTermReportFormatSpecFromInputStream(in);
        columnUnit = FevUnit.constructFevUnitFromInputStream(in);
        columnTotalUnit = FevUnit.constructFevUnitFromInputStream(in);
        textBlockColumnFormat = new FevTextBlockColumnFormat(in);
        // Here the field expression comes last, after the column settings. In case 100 it comes
        // first. The reads are positional, so each branch has to keep its own order.
        fieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
        break;
      default:
        // Any other type code goes to Log.fatal, and no type-specific data is consumed for it.
        Log.fatal("Unknown multiLineStatefulText block term type: %d", textBlockTermType);
        break;
      }
      // Action info is read after the switch for every term type, including an unknown one, and
      // may come back null.
      actionInfo = in.readPossiblyNullFevActionInfo();
      in.readHandleEndMarker(handle);
    }

  public static FevTextBlockTerm constructFevTextBlockTermFromInputStream(FevInputStream in, FevTextBlockExpression parentTextBlockExpression) throws FevStreamException {
    // The parent text block expression is passed to the generic reader along with the stream.
    FevExpressionTerm expressionTerm =
            FevExpressionTerm.constructExpressionTermFromInputStream(parentTextBlockExpression, in);
    // The generic reader picks the concrete term class from the stream, so the result is checked
    // here before being narrowed to FevTextBlockTerm.
    if(!(expressionTerm instanceof FevTextBlockTerm)) {
      Log.fatal("Expecting FevTextBlockTerm. Found: %s", expressionTerm.getClass());
    }
    FevTextBlockTerm textBlockTerm = (FevTextBlockTerm) expressionTerm;
    return textBlockTerm;
  }

  /**
   * A new FevString is built on each call. Groups open with ^group:name^ and close with ^/group^
   * and nest inside one another, so edits must keep the pairs matched. Choice options are
   * separated by semicolons. The name specialChoice is used in two groups, each with its own
   * option list.
   */
  public static FevString getStaticLayoutScript() {
    return new FevString(
            "^layout:textBlockTerm^^view:init^" + "^group:marginGroup:backgroundColor;transparent^"
                    + "^group:injectedColumnGroup^" + "^group:injectedColumnNoHeaderGroup^\n"
                    + "This is a totalled amount that has been copied from another section.\n"
                    + "To delete or modify this totalling field go to the original field that was totalled.^" + "/group^"
                    + "^group:injectedColumnHeaderGroup^\n" + "This is the a header block with a column\n"
                    + "Put  field here to start the column value for this level.^/group^" + "^/group^"
                    + "^group:regularTermGroup^\n" + "\n"
                    + "^group:textFieldChoiceGroup^Add:       ^choice:textField:Text;A field^^/group^"
                    + "^group:textOnlyGroup^^/group^" + "^group:mutableFontGroup^\n"
                    + "^subordinateLayout:mutableFont^^/group^" + "^group:textGroup^\n"
                    + "Position: (~y~,~x~)^tab:80^^choice:deleteTerm:Remove text^\n"
                    + "Text:      ^dataEntry:textValue:textValue:prompt;<Enter text here>^\n" + "^/group^"
                    + "^group:fieldGroup^\n"
                    + "Position: (~y~,~x~)  Justification: ^Choice:justification:left    ;right   ;centered;full    ^    ^tab:80^^choice:deleteTerm:Remove field^"
                    + "^group:fieldChoiceGroup^\n"
                    + "Field:     ^fieldChooser:fieldSpec:references allowed:Select a field^" + "^group:fieldFormatGroup^"
                    + "^group:stapledFileFormatSpec^\n"
                    + "           ^Choice:stapledFileDisplayType:image;text^ ^group:stapledFileImageFormatSpec^\n"
                    + "            Width:  ^NumberEntry:numberStapledFileImageWidth^\n"
                    + "           Height:  ^NumberEntry:numberStapledFileImageHeight^" + "^/group^" + "^/group^"
                    + "^group:dateFormatSpec^\n"
                    + "           Date Format:  ^Choice:dateFormat:DMY;MDY;YMD;DM;MD^\n"
                    + "           Month Format: ^Choice:dateMonthFormat:numeric;AAA;Full name;Aaa^\n"
                    + "           Year Format:  ^Choice:dateYearFormat:YY;YYYY;<none>^\n"
                    + "           Day Format:   ^Choice:dateDayFormat:DD;DD day full name;DD(day full name);DD day short name;DD(day short Name);DD (Aaa nae);DD Aaa naame;none^ \n"
                    + "           Delimeter:    ^Choice:dateDelimeter:SLASH;SPACE;MINUS;COLON;PERIOD^ " + "^/group^"
                    + "^group:timeStampFormatSpec^\n"
                    + "    Date Time Order: ^choice:dateTimeOrder:date first;time first^\n"
                    + "    DATE:            Show Date:     ^Choice:timeStampShowDate:yes;no^  "
                    + "^tab:50^" + "TIME:            Show Time:    ^Choice:timeStampShowTime:yes;no^\n"
                    + "                     Date Format:   ^Choice:timestampDateFormat:DMY;MDY;YMD;DM;MD ^ "
                    + "^tab:50^" + "                 Time Format:  ^Choice:timestampTimeFormat:HHMM;HHMMSS^\n"
                    + "                     Month Format:  ^Choice:timestampDateMonthFormat:Numeric;AAA;Full name;Aaa^ "
                    + "^tab:50^" + "                 Clock Type:   ^Choice:timestampClockType:AM/PM;24 Hour Format^\n"
                    + "                     Year Format:   ^Choice:timestampDateYearFormat:YY;YYYY;<none>^ \n"
                    + "                     Day Format:    ^Choice:timestampDateDayFormat:DD;DD day full name;DD(day full name);DD day short name;DD(day short Name);DD (Aaa nae);DD Aaa naame;none^ \n"
                    + "                     Delimeter:     ^Choice:timestampDateDelimeter:SLASH;SPACE;MINUS;COLON;PERIOD^ \n"
                    + "                     Date/Time Gap: ^NumberEntry:dateTimeGap^\n" + "                     ^/group^"
                    + "^group:unitValueFormatSpec^\n" + "Format for amount: \n"
                    + "                    Digits before decimal:  ^NumberEntry:numberAheadDecimalValueFormat^\n"
                    + "                    Digits after decimal:   ^NumberEntry:numberBehindDecimalValueFormat^\n"
                    + "                    Unit position:          ^Choice:unitposition:No unit;Unit behind;Unit in front(fixed position);Unit in front(floating)^\n"
                    + "                    Sign type:              ^Choice:signType:No sign;Minus;CR/DR;DR/CR;Parentheses^"
                    + "^group:currencySymbolGroup^\n"
                    + "                    Currency designation:   ^Choice:currencySymbol:Symbol;Currency code;Currency name^"
                    + "^/group^" + "^group:reportGroup^\n"
                    + "                    Zeros:                  ^choice:BlankWhenZero:Show zeros;Blank when zero^  "
                    + "^group:scaleFactorRoundOff^\n"
                    + "                                                Rounding Method for Scaling: ^choice:roundingMethodForScaling:Bankers;Round up;Round down;round half up^"
                    + "^/group^" + "^group:columnChoiceGroup^\n"
                    + "                    Column totalling:       ^Choice:column:Totalling turned off;Totals will be displayed at all levels^ "
                    + "^/group^" + "^group:columnCurrencyChoiceGroup^\n"
                    + "                    Column currency:        ^choice:columnCurrencyOption:Use data entry currency;Use currency below^"
                    + "^group:columnCurrencyChooserGroup^\n"
                    + "                                              ~columnCurrencyDescription~  ^currencyChooser:columnCurrencyChooser:Change column currency^"
                    + "^/group^" + "\n"
                    + "                    Column total currency:    ~columnTotalCurrencyDescription~  ^currencyChooser:columnTotalCurrencyChooser:Change column total currency^"
                    + "^/group^" + "^group:columnUnitChoiceGroup^\n"
                    + "                    Column unit:            ^choice:columnUnitOption:Use data entry unit;Column will use specified unit^"
                    + "^group:columnUnitChooserGroup^\n"
                    + "                                                Column unit is: ^unitChooser:columnUnitChooser:click here to change column unit^"
                    + "^/group^" + "\n"
                    + "                    Column total unit:      ^unitChooser:columnTotalUnitChooser:click here to choose column total unit^"
                    + "^/group^" + "^group:columnUnitDeterminedGroup^\n"
                    + "                                              Column and column totals are in the currency unit ~unit symbol~ "
                    + "^/group^" + "^/group^" + "^/group^"
                    + "^group:noteFormattingGroup^\n"
                    + "   Width:  ^NumberEntry:noteFieldDisplayWidth^  Minimum Height:  ^NumberEntry:noteFieldDisplayMinimumHeight^"
                    + "^/group^" + "^group:descriptionFormattingGroup^\n"
                    + "   Width:  ^NumberEntry:descriptionFieldDisplayWidth^  Minimum Height:  ^NumberEntry:descriptionFieldDisplayMinimumHeight^"
                    + "^/group^" + "^/group^" + "^/group^"
                    + "^group:specialGroup^\n"
                    + "^choice:specialChoice:no field chosen;page number;report run date;report run time;current period;report name;stapled file name^"
                    + "^group:pageNumberFormat^\n"
                    + "  Number of digits in page Number: ^NumberEntry:pageNumberDigits^" + "^/group^"
                    + "^group:runDateFormat^\n"
                    + "  Date Format:  ^Choice:runDateFormat:DMY;MDY;YMD;DM;MD^\n"
                    + "  Month Format: ^Choice:runDateMonthFormat:Numeric;AAA;Full name^\n"
                    + "  Year Format:  ^Choice:runDateYearFormat:YY;YYYY^" + "^/group^" + "^group:runTimeFormat^\n"
                    + "  Time Format: ^Choice:runTimeFormat:HHMM;HHMMSS^\n"
                    + "  Clock Type:  ^Choice:runClockType:AM/PM;24 Hour Format^" + "^/group^" + "^/group^"
                    + "^group:specialStapledFileGroup^\n"
                    + "^choice:specialChoice:no field chosen;author;^" + "^/group^" + "^/group^"
                    + "^group:respondToMouseGroup^\n"
                    + " ^choice:hasActionInfoChoice:doesn't respond to mouse;responds to mouse^ \n"
                    + "^group:actionInfoGroup^\n" + " ^subordinateLayout:actionInfoLayout^ " + "^/group^" + "^/group^"
                    + "^/group^" + "^/group^" + "^/view^" + "^/layout^");
  }
}
