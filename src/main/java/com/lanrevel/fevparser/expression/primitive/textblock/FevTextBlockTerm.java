package com.lanrevel.fevparser.expression.primitive.textblock;

import com.lanrevel.fev.editor.stateful.FevLocaleMappedText;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevMutableFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.expression.FevExpressionTerm;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.primitive.FevCalendarExpression;
import com.lanrevel.fevparser.expression.primitive.FevCurrentDateExpression;
import com.lanrevel.fevparser.expression.primitive.FevCurrentTimeExpression;
import com.lanrevel.fevparser.expression.primitive.FevPageNumberExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevDateTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevImageTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTimeTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevUnitValueTextBlockTermReportFormatSpec;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlockColumnFormat;
import com.lanrevel.util.Log;
import java.util.concurrent.atomic.AtomicInteger;

public class FevTextBlockTerm extends FevExpressionTerm {
    /**
     * Types 0 through 6 follow the order of the specialChoice list in LAYOUT_SCRIPT, from "no
     * field chosen" through "stapled file name". Renumbering these constants or reordering that
     * list breaks the match.
     */
    public static final int TEXT_BLOCK_TERM_SPECIAL_TYPE_UNSET = 0;
    public static final int TEXT_BLOCK_TERM_SPECIAL_TYPE_PAGE_NUMBER = 1;
    public static final int TEXT_BLOCK_TERM_SPECIAL_TYPE_REPORT_RUN_DATE = 2;
    public static final int TEXT_BLOCK_TERM_SPECIAL_TYPE_REPORT_RUN_TIME = 3;
    public static final int TEXT_BLOCK_TERM_SPECIAL_TYPE_CURRENT_PERIOD = 4;
    public static final int TEXT_BLOCK_TERM_SPECIAL_TYPE_REPORT_NAME = 5;
    /**
     * Special types 1 through 5 are the page-header kinds, and this bound equals REPORT_NAME. A
     * new page-header type placed after 5 must raise this value, or it falls outside the range.
     */
    public static final int MAXIMUM_TEXT_BLOCK_TERM_PAGE_HEADER_SPECIAL_TYPE = 5;
    public static final int TEXT_BLOCK_TERM_SPECIAL_STAPLED_FILE_TYPE_FILE_NAME = 6;
    public static final int TEXT_BLOCK_TERM_SPECIAL_STAPLED_FILE_TYPE_AUTHOR = 7;
    public static final int TEXT_BLOCK_TERM_SPECIAL_LIST_PERIOD = 8;
    public static final int TEXT_BLOCK_TERM_SPECIAL_LIST_FIRST_VISIBLE = 9;
    public static final int TEXT_BLOCK_TERM_SPECIAL_LIST_LAST_VISIBLE = 10;
    public static final int TEXT_BLOCK_TERM_SPECIAL_LIST_SIZE = 11;
    /**
     * Term types (100s), column types (800s) and special types (0 to 11) use ranges that do not
     * overlap.
     */
    public static final int TEXT_BLOCK_TERM_TYPE_FIELD = 100;
    public static final int TEXT_BLOCK_TERM_TYPE_TEXT = 101;
    public static final int TEXT_BLOCK_TERM_TYPE_SPECIAL = 102;
    public static final int TEXT_BLOCK_TERM_TYPE_COLUMN = 103;
    /**
     * Values 0 through 3 follow the order of the justification choice list in LAYOUT_SCRIPT: left,
     * right, centered, full.
     */
    public static final int TEXT_BLOCK_TERM_LEFT_JUSTIFICATION = 0;
    public static final int TEXT_BLOCK_TERM_RIGHT_JUSTIFICATION = 1;
    public static final int TEXT_BLOCK_TERM_CENTER_JUSTIFICATION = 2;
    public static final int TEXT_BLOCK_TERM_FULL_JUSTIFICATION = 3;
    /**
     * Sentinel for "no column". It is far below any index a column could have; columnIndex starts
     * at this value.
     */
    public static final int COLUMN_INDEX_UNSET = -10000;
    public static final int TEXT_BLOCK_TERM_COLUMN_TYPE_ORIGINAL = 800;
    public static final int TEXT_BLOCK_TERM_COLUMN_TYPE_COPY = 801;
    public static final int TEXT_BLOCK_TERM_COLUMN_TYPE_TOTAL = 802;
    private static final int FIRST_VISIBLE_MASK_SIZE = 3;
    private static final int LAST_VISIBLE_MASK_SIZE = 3;
    private static final int NUMBER_ITEMS_MASK_SIZE = 4;

    private static final byte CURRENT_VERSION = 10;
    /**
     * Markers are caret-delimited and group openers must balance with "^/group^". Because the text
     * is built by concatenation, a marker may be split across pieces: "...totalled.^" + "/group^"
     * still reads as "^/group^". ~name~ marks a placeholder, and choice options are separated by
     * ';'.
     */
    private static final String LAYOUT_SCRIPT = "^layout:textBlockTerm^" +
            "^view:init^" +
            "^group:marginGroup:backgroundColor;transparent^" +
            "^group:injectedColumnGroup^" +
            "^group:injectedColumnNoHeaderGroup^\n" +
            "This is a totalled amount that has been copied from another section.\n" +
            "To delete or modify this totalling field go to the original field that was totalled.^" +
            "/group^" +
            "^group:injectedColumnHeaderGroup^\n" +
            "This is the a header block with a column\n" +
            "Put  field here to start the column value for this level.^" +
            "/group^" +
            "^/group^" +
            "^group:regularTermGroup^\n" +
            "\n" +
            "^group:textFieldChoiceGroup^Add:       ^choice:textField:Text;A field^" +
            "^/group^" +
            "^group:textOnlyGroup^^/group^" +
            "^group:mutableFontGroup^\n" +
            "^subordinateLayout:mutableFont^" +
            "^/group^" +
            "^group:textGroup^\n" +
            "Position: (~y~,~x~)^tab:80^" +
            "^choice:deleteTerm:Remove text^\n" +
            "Text:      ^dataEntry:textValue:textValue:prompt;<Enter text here>^\n" +
            "^/group^" +
            "^group:fieldGroup^\n" +
            "Position: (~y~,~x~)  Justification: ^Choice:justification:left    ;right   ;centered;full    ^    " +
            "^tab:80^^choice:deleteTerm:Remove field^" +
            "^group:fieldChoiceGroup^\n" +
            "Field:     ^fieldChooser:fieldSpec:references allowed:Select a field^" +
            "^group:fieldFormatGroup^" +
            "^group:stapledFileFormatSpec^\n" +
            "           ^Choice:stapledFileDisplayType:image;text^ " +
            "^group:stapledFileImageFormatSpec^\n" +
            "            Width:  ^NumberEntry:numberStapledFileImageWidth^\n" +
            "           Height:  ^NumberEntry:numberStapledFileImageHeight^" +
            "^/group^" +
            "^/group^" +
            "^group:dateFormatSpec^\n" +
            "           Date Format:  ^Choice:dateFormat:DMY;MDY;YMD;DM;MD^\n" +
            "           Month Format: ^Choice:dateMonthFormat:numeric;AAA;Full name;Aaa^\n" +
            "           Year Format:  ^Choice:dateYearFormat:YY;YYYY;<none>^\n" +
            "           Day Format:   ^Choice:dateDayFormat:DD;DD day full name;DD(day full name);DD day short name;DD(day short Name);DD (Aaa nae);DD Aaa naame;none^ \n" +
            "           Delimeter:    ^Choice:dateDelimeter:SLASH;SPACE;MINUS;COLON;PERIOD^ " +
            "^/group^" +
            "^group:timeStampFormatSpec^\n" +
            "    Date Time Order: ^choice:dateTimeOrder:date first;time first^\n" +
            "    DATE:            Show Date:     ^Choice:timeStampShowDate:yes;no^  ^tab:50^" +
            "TIME:            Show Time:    ^Choice:timeStampShowTime:yes;no^\n" +
            "                     Date Format:   ^Choice:timestampDateFormat:DMY;MDY;YMD;DM;MD ^ " +
            "^tab:50^" +
            "                 Time Format:  ^Choice:timestampTimeFormat:HHMM;HHMMSS^\n" +
            "                     Month Format:  ^Choice:timestampDateMonthFormat:Numeric;AAA;Full name;Aaa^ " +
            "^tab:50^" +
            "                 Clock Type:   ^Choice:timestampClockType:AM/PM;24 Hour Format^\n" +
            "                     Year Format:   ^Choice:timestampDateYearFormat:YY;YYYY;<none>^ \n" +
            "                     Day Format:    ^Choice:timestampDateDayFormat:DD;DD day full name;DD(day full name);DD day short name;DD(day short Name);DD (Aaa nae);DD Aaa naame;none^ \n" +
            "                     Delimeter:     ^Choice:timestampDateDelimeter:SLASH;SPACE;MINUS;COLON;PERIOD^ \n" +
            "                     Date/Time Gap: ^NumberEntry:dateTimeGap^\n" +
            "                     " +
            "^/group^" +
            "^group:unitValueFormatSpec^\n" +
            "Format for amount: \n" +
            "                    Digits before decimal:  ^NumberEntry:numberAheadDecimalValueFormat^\n" +
            "                    Digits after decimal:   ^NumberEntry:numberBehindDecimalValueFormat^\n" +
            "                    Unit position:          ^Choice:unitposition:No unit;Unit behind;Unit in front(fixed position);Unit in front(floating)^\n" +
            "                    Sign type:              ^Choice:signType:No sign;Minus;CR/DR;DR/CR;Parentheses^" +
            "^group:currencySymbolGroup^\n" +
            "                    Currency designation:   ^Choice:currencySymbol:Symbol;Currency code;Currency name^" +
            "^/group^" +
            "^group:reportGroup^\n" +
            "                    Zeros:                  ^choice:BlankWhenZero:Show zeros;Blank when zero^  ^group:scaleFactorRoundOff^\n" +
            "                                                Rounding Method for Scaling: ^choice:roundingMethodForScaling:Bankers;Round up;Round down;round half up^" +
            "^/group^" +
            "^group:columnChoiceGroup^\n" +
            "                    Column totalling:       ^Choice:column:Totalling turned off;Totals will be displayed at all levels^ " +
            "^/group^" +
            "^group:columnCurrencyChoiceGroup^\n" +
            "                    Column currency:        ^choice:columnCurrencyOption:Use data entry currency;Use currency below^" +
            "^group:columnCurrencyChooserGroup^\n" +
            "                                              ~columnCurrencyDescription~  ^currencyChooser:columnCurrencyChooser:Change column currency^" +
            "^/group^\n" +
            "                    Column total currency:    ~columnTotalCurrencyDescription~  ^currencyChooser:columnTotalCurrencyChooser:Change column total currency^" +
            "^/group^" +
            "^group:columnUnitChoiceGroup^\n" +
            "                    Column unit:            ^choice:columnUnitOption:Use data entry unit;Column will use specified unit^" +
            "^group:columnUnitChooserGroup^\n" +
            "                                                Column unit is: ^unitChooser:columnUnitChooser:click here to change column unit^" +
            "^/group^\n" +
            "                    Column total unit:      ^unitChooser:columnTotalUnitChooser:click here to choose column total unit^" +
            "^/group^" +
            "^group:columnUnitDeterminedGroup^\n" +
            "                                              Column and column totals are in the currency unit ~unit symbol~ " +
            "^/group^" +
            "^/group^" +
            "^/group^" +
            "^group:noteFormattingGroup^\n" +
            "   Width:  ^NumberEntry:noteFieldDisplayWidth^  Minimum Height:  ^NumberEntry:noteFieldDisplayMinimumHeight^" +
            "^/group^" +
            "^group:descriptionFormattingGroup^\n" +
            "   Width:  ^NumberEntry:descriptionFieldDisplayWidth^  Minimum Height:  ^NumberEntry:descriptionFieldDisplayMinimumHeight^" +
            "^/group^" +
            "^/group^" +
            "^/group^" +
            "^group:specialGroup^\n" +
            "^choice:specialChoice:no field chosen;page number;report run date;report run time;current period;report name;stapled file name^" +
            "^group:pageNumberFormat^\n" +
            "  Number of digits in page Number: ^NumberEntry:pageNumberDigits^" +
            "^/group^" +
            "^group:runDateFormat^\n" +
            "  Date Format:  ^Choice:runDateFormat:DMY;MDY;YMD;DM;MD^\n" +
            "  Month Format: ^Choice:runDateMonthFormat:Numeric;AAA;Full name^\n" +
            "  Year Format:  ^Choice:runDateYearFormat:YY;YYYY^" +
            "^/group^" +
            "^group:runTimeFormat^\n" +
            "  Time Format: ^Choice:runTimeFormat:HHMM;HHMMSS^\n" +
            "  Clock Type:  ^Choice:runClockType:AM/PM;24 Hour Format^" +
            "^/group^" +
            "^/group^" +
            "^group:specialStapledFileGroup^\n" +
            "^choice:specialChoice:no field chosen;author;^" +
            "^/group^" +
            "^/group^" +
            "^group:respondToMouseGroup^\n" +
            " ^choice:hasActionInfoChoice:doesn't respond to mouse;responds to mouse^ \n" +
            "^group:actionInfoGroup^\n" +
            " ^subordinateLayout:actionInfoLayout^ " +
            "^/group^" +
            "^/group^" +
            "^/group^" +
            "^/group^" +
            "^/view^" +
            "^/layout^";
    /**
     * Each entry is "^message:key:text^". Words inside tildes, such as ~minimumNoteWidth~, are
     * placeholders for values.
     */
    private static final String MESSAGE_SCRIPT = "^layout:TextBlockTermMessages^^view:messages^^message:TextDoesNotFit:The text does not fit in the text block.^^message:UninitializedFieldText:?^^message:ChangeCausesOverlap:We are sorry but this change would cause data to overlap.^^message:ColumnCausesOverlap:We are sorry but making this a column would overlap over report fields.^^message:ChangeOutsideBoundary:We are sorry but this change would cause data to extend beyond the edge of the report.^^message:ChangeOutsideGLDescriptionBoundary:This would cause data to extend beyond the fixed width of the G/L Description.^^message:isVoided:is voided^^message:isUnsetReference: is via an unset reference^^message:isBrokenReference:Field ~field label~ in form ~form name~ (~form code~) does not reference an existing form.^^message:isIncompleteField:File has unset label in ~form name~ (~form code~) that does not reference an existing form.^^message:useEnteredDescription:<use entered>^^message:aboveDateTimeGapMaximum:We are sorry but you cannot exceed the Formever maximum\nfor the gap between date and time, which is ~formeverDateTimeGapMaximum~ pixels.^^message:cannotSetAllDigitsToZero:We are sorry but there must be at least\none digit before or after the decimal.^^message:aboveMaxDigitsBefore:We are sorry but you cannot exceed the Formever maximum\nnumber of digits before the decimal, which is ~formeverMaximumNumberBefore~ digits.^^message:aboveMaxDigitsAfter:We are sorry but you cannot exceed the Formever maximum\nnumber of digits after the decimal, which is ~formeverMaximumNumberAfter~ digits.^^message:belowMinWidthOfImage:Minimum width is ~minimumImageWidth~.^^message:aboveMaxWidthOfImage:Minimum width is ~maximumImageWidth~.^^message:belowMinWidthOfNote:Minimum width of a note is ~minimumNoteWidth~.^^message:aboveMaxWidthOfNote:Maximum width of a note is ~maximumNoteWidth~.^^message:belowMinOfMinimumHeight:Smallest minimum height of a note is ~minimumMinimumNoteHeight~.^^message:aboveMaxOfMinimumHeight:Largest minimum height of a note is ~maximumMinimumNoteHeight~.^^message:belowMinWidthOfDescription:Minimum width of a description is ~minimumDescriptionWidth~.^^message:aboveMaxWidthOfDescription:Maximum width of a note is ~maximumDescriptionWidth~.^^message:belowMinOfMinimumHeightDescription:Smallest minimum height of a descripition is ~minimumMinimumDescriptionHeight~.^^message:aboveMaxOfMinimumHeightDescription:Largest minimum height of a description is ~maximumMinimumDescriptionHeight~.^^message:belowMinHeightOfImage:Minimum width is ~minimumImageHeight~.^^message:aboveMaxHeightOfImage:Maximum width is ~maximumImageHeight~.^^/view^^/layout^";
    /**
     * Shared by every instance. It is the only source of textBlockTermIdentifier values in this
     * class, and it starts at 0.
     */
    private static AtomicInteger atomicInteger = new AtomicInteger();
    /**
     * Position, nudge and size adjustment all start at zero.
     */
    private FevPoint position = new FevPoint(0, 0);
    private FevPoint positionNudge = new FevPoint(0, 0);
    private FevDimension sizeAdjustment = new FevDimension(0, 0);
    private FevStatefulText statefulText = FevStatefulText.EMPTY_STATEFUL_TEXT;
    private FevLocaleMappedText localeMappedText = new FevLocaleMappedText();
    private FevFieldExpression fieldExpression = new FevFieldExpression(this);
    private boolean deleted = false;
    private FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec;
    private int inkColorIndex = 0;
    private int specialExpressionType;
    private FevPageNumberExpression pageNumberExpression;
    private FevCurrentDateExpression reportRunDateExpression;
    private FevCurrentTimeExpression reportRunTimeExpression;
    private FevCalendarExpression reportCurrentPeriodExpression;
    private FevTextBlockExpression reportNameExpression;
    private FevImageTextBlockTermReportFormatSpec stapledFileImageReportFormatSpec;
    private FevUnitValueTextBlockTermReportFormatSpec pageNumberUnitValueTextBlockTermReportFormatSpec;
    private FevDateTextBlockTermReportFormatSpec runDateTextBlockTermReportFormatSpec;
    private FevTimeTextBlockTermReportFormatSpec runTimeTextBlockTermReportFormatSpec;
    private int columnType;
    private int columnIndex = COLUMN_INDEX_UNSET;
    private FevUnitValueTextBlockTermReportFormatSpec columnUnitValueTextBlockTermReportFormatSpec;
    /**
     * Defaults to the user-entered unit, which matches columnUnitUseEntered starting true.
     */
    private FevUnit columnUnit = FevUnitDefinitions.useEntered;
    private boolean columnUnitUseEntered = true;
    private boolean columnCurrencyUseEntered = true;
    private FevUnit columnTotalUnit = FevUnitDefinitions.useEntered;
    /**
     * -1 means no unit has been chosen in that chooser. setColumnChooserUnitIDs only ever writes
     * real unit IDs here.
     */
    private int columnUnitChooserChosenUnitTypeID = -1;
    private int columnTotalUnitChooserChoseUnitTypeID = -1;
    private int columnCurrencyChooserChosenUnitTypeID = -1;
    private int columnTotalCurrencyChooserChoseUnitTypeID = -1;
    /**
     * horizontalShift starts at 0 and columnSuppressed starts false.
     */
    private FevTextBlockColumnFormat textBlockColumnFormat = new FevTextBlockColumnFormat();
    private int horizontalShift = 0;
    private boolean columnSuppressed = false;
    private int justification = TEXT_BLOCK_TERM_LEFT_JUSTIFICATION;
    private int sortPriority = 0;
    /**
     * The font that text of this term should be drawn with.
     */
    private FevMutableFont font;
    private int textBlockTermType = TEXT_BLOCK_TERM_TYPE_FIELD;
    private int textBlockTermIdentifier;
    // Identifier used for this term's error messages.
    private int uniqueTextBlockTermErrorMessageID;
    private FevActionInfo actionInfo;
    private FevActionInfo previousActionInfo;
    private FevMasterFormFieldPath previousFieldSpecMasterFormFieldPath;
    private FevMasterFormFieldPath previousSpecialChoiceMasterFormFieldPath;

    public FevTextBlockTerm(FevParseElement parentParseElement) {
        // Defaults to a field term.
        this(parentParseElement, FevTextBlockTerm.TEXT_BLOCK_TERM_TYPE_FIELD);
    }

    public FevTextBlockTerm(FevParseElement parentParseElement, int textBlockTermType) {
        super(parentParseElement);
        // The font stays null when no default font exists. It is only set later through setFont.
        if (FevFont.getDefaultFont() != null) {
            this.font = new FevMutableFont(new FevFont(FevFont.getDefaultFont()));
        }

        handle = 11704;
        setVersion(CURRENT_VERSION);

        // Each construction takes the next value from the shared counter, so the first term gets 0
        // and the next gets 1. getAndIncrement stays unique across threads, but after 2^32
        // constructions the int wraps and identifiers repeat.
        this.textBlockTermIdentifier = atomicInteger.getAndIncrement();

        if (textBlockTermType != TEXT_BLOCK_TERM_TYPE_FIELD &&
                textBlockTermType != TEXT_BLOCK_TERM_TYPE_TEXT &&
                textBlockTermType != TEXT_BLOCK_TERM_TYPE_SPECIAL &&
                textBlockTermType != TEXT_BLOCK_TERM_TYPE_COLUMN) {
            // The term type is still assigned after this call, so the code after it relies on
            // whatever Log.fatal does with an unknown type.
            Log.fatal("Invalid text block term type: %d", textBlockTermType);
        }

        this.textBlockTermType = textBlockTermType;


        // Every term builds all special-type expressions and their format specs, whatever its own
        // type. Each expression gets this term as its parent.
        this.pageNumberExpression = new FevPageNumberExpression(this);
        this.reportRunDateExpression = new FevCurrentDateExpression(this);
        this.runDateTextBlockTermReportFormatSpec = new FevDateTextBlockTermReportFormatSpec();
        this.reportRunTimeExpression = new FevCurrentTimeExpression(this);
        this.runTimeTextBlockTermReportFormatSpec = new FevTimeTextBlockTermReportFormatSpec();
        this.reportCurrentPeriodExpression = FevCalendarExpression.getCurrentPeriodExpression(this);
        this.reportNameExpression = new FevTextBlockExpression(this);

        this.pageNumberUnitValueTextBlockTermReportFormatSpec = FevUnitValueTextBlockTermReportFormatSpec.getPageNumberDefaultUnitValueFormatSpec();
    }

    public FevTextBlockTerm(FevParseElement parentParseElement, FevString text) {
        this(parentParseElement, FevTextBlockTerm.TEXT_BLOCK_TERM_TYPE_TEXT);
        // This replaces the EMPTY_STATEFUL_TEXT set by the field initializer. Terms from the other
        // constructors keep the empty text.
        this.statefulText = new FevStatefulText(text, 0);
    }

    public void setFont(FevFont font) {
        // The font is wrapped in a new FevMutableFont. Changes made through this term's font go
        // through that wrapper, not through the font argument itself.
        this.font = new FevMutableFont(font);
    }

    public FevActionInfo getActionInfo() {
        return actionInfo;
    }

    public FevString getText() {
        // The check only logs. If Log.fatal returns, a non-text term falls through to the stateful
        // text, which is EMPTY_STATEFUL_TEXT unless it was set.
        if (!isText()) {
            Log.fatal("Cannot get text from non text text block term");
        }
        return statefulText.getText();
    }

    /**
     * Copies the concrete column unit IDs into the chooser slots. A null unit or a user-entered
     * control unit leaves its slot as it was, which starts at -1. A non-currency unit goes to the
     * unit chooser slot and a currency unit goes to the currency chooser slot, so each unit fills
     * at most one of its two slots.
     */
    private void setColumnChooserUnitIDs() {
        if (columnUnit != null && !columnUnit.isUserEnteredControl() && !columnUnit.isCurrency()) {
            this.columnUnitChooserChosenUnitTypeID = columnUnit.getUnitID();
        }
        if (columnTotalUnit != null && !columnTotalUnit.isUserEnteredControl() && !columnTotalUnit.isCurrency()) {
            this.columnTotalUnitChooserChoseUnitTypeID = columnTotalUnit.getUnitID();
        }
        if (columnUnit != null && !columnUnit.isUserEnteredControl() && columnUnit.isCurrency()) {
            this.columnCurrencyChooserChosenUnitTypeID = columnUnit.getUnitID();
        }
        if (columnTotalUnit != null && !columnTotalUnit.isUserEnteredControl() && columnTotalUnit.isCurrency()) {
            this.columnTotalCurrencyChooserChoseUnitTypeID = columnTotalUnit.getUnitID();
        }
    }

    public boolean isText() {
        return textBlockTermType == TEXT_BLOCK_TERM_TYPE_TEXT;
    }

    /**
     * Equality rests only on textBlockTermIdentifier, not on text, position or format. Two terms
     * with identical content are still unequal unless they carry the same identifier.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FevTextBlockTerm)) return false;
        FevTextBlockTerm comparee = (FevTextBlockTerm) o;
        return comparee.textBlockTermIdentifier == this.textBlockTermIdentifier;
    }

    public void setUniqueTextBlockTermErrorMessageID(int uniqueTextBlockTermErrorMessageID) {
        this.uniqueTextBlockTermErrorMessageID = uniqueTextBlockTermErrorMessageID;
    }

    /**
     * Returns the same identifier that equals compares, so equal terms always hash alike, as
     * hash-based collections require.
     */
    @Override
    public int hashCode() {
        return textBlockTermIdentifier;
    }

}
