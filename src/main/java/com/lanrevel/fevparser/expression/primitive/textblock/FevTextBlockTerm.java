/*
 * Models one placeable item inside a text block: a chosen field, a piece of translatable static
 * text, a special value such as a page number, run date or list position, or a report column whose
 * totals accumulate as rows are printed. getTextBlockModelElement builds the design-time picture
 * of the item, and getTextBlockElement, with handleField for field terms, builds what is printed
 * at run time. writeExpressionTermData writes the newest stream layout, and readExpressionTermData
 * dispatches on the stored version to one of eleven readers, converts old character positions and
 * then stamps the current version. The editor drives the term through its layout script: proxies,
 * group visibility, choice values and the various click and entry handlers all read or replace the
 * shared textBlockTermReportFormatSpec, and most edits end with checkForOverlaps. The term reaches
 * its report, band and level through getParentTextBlockExpression, so it must always be parented
 * by a FevTextBlockExpression.
 */
package com.lanrevel.fevparser.expression.primitive.textblock;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.currency.FevCurrencyExchangeDB;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.atomicfielddata.FevDescriptionAncillaryData;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.editor.editspec.ancillary.FevMultiLineTextEditSpec;
import com.lanrevel.fev.editor.stateful.FevLocaleMappedText;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevatomic.fevexpression.FevReportField;
import com.lanrevel.fev.fevatomic.inputspecification.FevUnitInputSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.FevUnitValueInputSpecification;
import com.lanrevel.fev.fevatomic.multiline.FevMultiLineTextField;
import com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethod;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevCurrencyUnit;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fev.fevatomic.stapledfiles.FevStapledFileField;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevDimensionFloat;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevMutableFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.fieldwidget.FevFieldWasteBasket;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDINumberEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDICurrencyChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFieldChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIUnitChooserState;
import com.lanrevel.fevgdi.selection.FevDataEntryFormSetSelectionPage;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.FevExpressionTerm;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevUnitValueExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevUnitValueExpressionResultType;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.primitive.FevCalendarExpression;
import com.lanrevel.fevparser.expression.primitive.FevConstantExpression;
import com.lanrevel.fevparser.expression.primitive.FevCurrentDateExpression;
import com.lanrevel.fevparser.expression.primitive.FevCurrentTimeExpression;
import com.lanrevel.fevparser.expression.primitive.FevNumberPagesExpression;
import com.lanrevel.fevparser.expression.primitive.FevPageNumberExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevDateTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevImageTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevNoteTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTimeTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTimestampTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevUnitValueTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.statement.FevOfficeBackgroundStatement;
import com.lanrevel.fevparser.statement.FevStatement;
import com.lanrevel.fevparser.statement.filingcabinet.entity.FevEntityFolderClause;
import com.lanrevel.fevparser.statement.filingcabinet.fiscal.FevFiscalFolderClause;
import com.lanrevel.fevparser.statement.report.FevReportStatement;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.block.FevTextBlockColumnFormat;
import com.lanrevel.text.block.FevTextBlockElement;
import com.lanrevel.text.block.FevTextBlockElementFormat;
import com.lanrevel.text.block.FevTextBlockLayoutInfo;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Behaviour switches on textBlockTermType (100 to 103) almost everywhere, and mostly on the
 * literal numbers rather than the named constants below, so any new kind must be added to each
 * switch: model, element, copy, write, every reader, page-number queries and group visibility.
 */
public class FevTextBlockTerm extends FevExpressionTerm {
    /**
     * Values of specialExpressionType. The special choice in the editor cycles only through 1 to 5
     * and wraps back to 1, which is why 5 is also named as the last page-header special type.
     */
    public static final int TEXT_BLOCK_TERM_SPECIAL_TYPE_UNSET = 0;
    public static final int TEXT_BLOCK_TERM_SPECIAL_TYPE_PAGE_NUMBER = 1;
    public static final int TEXT_BLOCK_TERM_SPECIAL_TYPE_REPORT_RUN_DATE = 2;
    public static final int TEXT_BLOCK_TERM_SPECIAL_TYPE_REPORT_RUN_TIME = 3;
    public static final int TEXT_BLOCK_TERM_SPECIAL_TYPE_CURRENT_PERIOD = 4;
    public static final int TEXT_BLOCK_TERM_SPECIAL_TYPE_REPORT_NAME = 5;
    public static final int MAXIMUM_TEXT_BLOCK_TERM_PAGE_HEADER_SPECIAL_TYPE = 5;
    /**
     * Stapled-file specials. Type 6 is set automatically when the term sits in a stapled file
     * field; type 7 appears only among the types that contribute no page-number expressions.
     */
    public static final int TEXT_BLOCK_TERM_SPECIAL_STAPLED_FILE_TYPE_FILE_NAME = 6;
    public static final int TEXT_BLOCK_TERM_SPECIAL_STAPLED_FILE_TYPE_AUTHOR = 7;
    /**
     * List specials 8 to 11 read the period name, first and last visible item indexes and item
     * count from the containing data entry form set selection page at run time, and show
     * placeholder text at design time.
     */
    public static final int TEXT_BLOCK_TERM_SPECIAL_LIST_PERIOD = 8;
    public static final int TEXT_BLOCK_TERM_SPECIAL_LIST_FIRST_VISIBLE = 9;
    public static final int TEXT_BLOCK_TERM_SPECIAL_LIST_LAST_VISIBLE = 10;
    public static final int TEXT_BLOCK_TERM_SPECIAL_LIST_SIZE = 11;
    /**
     * Stored in textBlockTermType. The switches in this class compare against 100, 101, 102 and
     * 103 directly, so renumbering these constants would not change that code.
     */
    public static final int TEXT_BLOCK_TERM_TYPE_FIELD = 100;
    public static final int TEXT_BLOCK_TERM_TYPE_TEXT = 101;
    public static final int TEXT_BLOCK_TERM_TYPE_SPECIAL = 102;
    public static final int TEXT_BLOCK_TERM_TYPE_COLUMN = 103;
    /**
     * Justification values 0 to 3. The justification choice cycles 0,1,2,3,0, and column and
     * unit-value output forces the stored value to 1 (right).
     */
    public static final int TEXT_BLOCK_TERM_LEFT_JUSTIFICATION = 0;
    public static final int TEXT_BLOCK_TERM_RIGHT_JUSTIFICATION = 1;
    public static final int TEXT_BLOCK_TERM_CENTER_JUSTIFICATION = 2;
    public static final int TEXT_BLOCK_TERM_FULL_JUSTIFICATION = 3;
    /**
     * Sentinel for a term that has never been a column. Any other negative index means a column
     * that was switched off, and the "column" choice negates the index to switch it back on, so 3
     * becomes -3 and then 3 again.
     */
    public static final int COLUMN_INDEX_UNSET = -10000;
    /**
     * Only 800 is tested (isOriginalColumn); a column of either other type with a non-negative
     * index counts as injected.
     */
    public static final int TEXT_BLOCK_TERM_COLUMN_TYPE_ORIGINAL = 800;
    public static final int TEXT_BLOCK_TERM_COLUMN_TYPE_COPY = 801;
    public static final int TEXT_BLOCK_TERM_COLUMN_TYPE_TOTAL = 802;
    /**
     * Lengths of the number masks drawn for the list specials 9, 10 and 11;
     * getTextBlockModelElement uses the matching literals 3, 3 and 4.
     */
    private static final int FIRST_VISIBLE_MASK_SIZE = 3;
    private static final int LAST_VISIBLE_MASK_SIZE = 3;
    private static final int NUMBER_ITEMS_MASK_SIZE = 4;

    /**
     * The writer always emits the version 10 layout; readExpressionTermData resets the version to
     * this value after reading, so an older stream is written back in the new layout on the next
     * save.
     */
    private static final byte CURRENT_VERSION = 10;
    /**
     * Editor markup: group names here are answered by getGroupVisibilityFromLayoutableObject,
     * choice, number and data entry ids are routed to the matching handlers, and ~name~ markers
     * are filled by getProxyFromLayoutableObject. getStaticLayoutScript and getLayoutScript build
     * the same text, so a change here has to be repeated there.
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
     * Message texts looked up under the layout id returned by getMessageLayoutID; the ~name~
     * markers inside them are filled either from getProxyFromLayoutableObject or from the explicit
     * maps built in handleField. getStaticMessageScript returns the same text.
     */
    private static final String MESSAGE_SCRIPT = "^layout:TextBlockTermMessages^^view:messages^^message:TextDoesNotFit:The text does not fit in the text block.^^message:UninitializedFieldText:?^^message:ChangeCausesOverlap:We are sorry but this change would cause data to overlap.^^message:ColumnCausesOverlap:We are sorry but making this a column would overlap over report fields.^^message:ChangeOutsideBoundary:We are sorry but this change would cause data to extend beyond the edge of the report.^^message:ChangeOutsideGLDescriptionBoundary:This would cause data to extend beyond the fixed width of the G/L Description.^^message:isVoided:is voided^^message:isUnsetReference: is via an unset reference^^message:isBrokenReference:Field ~field label~ in form ~form name~ (~form code~) does not reference an existing form.^^message:isIncompleteField:File has unset label in ~form name~ (~form code~) that does not reference an existing form.^^message:useEnteredDescription:<use entered>^^message:aboveDateTimeGapMaximum:We are sorry but you cannot exceed the Formever maximum\nfor the gap between date and time, which is ~formeverDateTimeGapMaximum~ pixels.^^message:cannotSetAllDigitsToZero:We are sorry but there must be at least\none digit before or after the decimal.^^message:aboveMaxDigitsBefore:We are sorry but you cannot exceed the Formever maximum\nnumber of digits before the decimal, which is ~formeverMaximumNumberBefore~ digits.^^message:aboveMaxDigitsAfter:We are sorry but you cannot exceed the Formever maximum\nnumber of digits after the decimal, which is ~formeverMaximumNumberAfter~ digits.^^message:belowMinWidthOfImage:Minimum width is ~minimumImageWidth~.^^message:aboveMaxWidthOfImage:Minimum width is ~maximumImageWidth~.^^message:belowMinWidthOfNote:Minimum width of a note is ~minimumNoteWidth~.^^message:aboveMaxWidthOfNote:Maximum width of a note is ~maximumNoteWidth~.^^message:belowMinOfMinimumHeight:Smallest minimum height of a note is ~minimumMinimumNoteHeight~.^^message:aboveMaxOfMinimumHeight:Largest minimum height of a note is ~maximumMinimumNoteHeight~.^^message:belowMinWidthOfDescription:Minimum width of a description is ~minimumDescriptionWidth~.^^message:aboveMaxWidthOfDescription:Maximum width of a note is ~maximumDescriptionWidth~.^^message:belowMinOfMinimumHeightDescription:Smallest minimum height of a descripition is ~minimumMinimumDescriptionHeight~.^^message:aboveMaxOfMinimumHeightDescription:Largest minimum height of a description is ~maximumMinimumDescriptionHeight~.^^message:belowMinHeightOfImage:Minimum width is ~minimumImageHeight~.^^message:aboveMaxHeightOfImage:Maximum width is ~maximumImageHeight~.^^/view^^/layout^";
    /**
     * Shared by every instance; getAndIncrement in the constructor hands each new term a distinct
     * identifier that equals and hashCode rely on.
     */
    private static AtomicInteger atomicInteger = new AtomicInteger();
    /**
     * Top-left corner of the term in pixels inside the parent block; streams older than version 7
     * held character positions that are scaled after reading.
     */
    private FevPoint position = new FevPoint(0, 0);
    /**
     * Persisted from version 7 onward together with sizeAdjustment; both start at zero for new
     * terms and for streams older than version 7.
     */
    private FevPoint positionNudge = new FevPoint(0, 0);
    private FevDimension sizeAdjustment = new FevDimension(0, 0);
    /**
     * Default text for text terms and the fallback when a locale has no translation;
     * setTranslatedText with an English locale also replaces it.
     */
    private FevStatefulText statefulText = FevStatefulText.EMPTY_STATEFUL_TEXT;
    /**
     * Handled as an immutable value: addLocaleText and lockText return new maps that are assigned
     * back rather than edited in place.
     */
    private FevLocaleMappedText localeMappedText = new FevLocaleMappedText();
    /**
     * A new term's field expression points to no field, so isPointingToAField is false and the
     * model shows the uninitialized text until a field is chosen.
     */
    private FevFieldExpression fieldExpression = new FevFieldExpression(this);
    /**
     * Set by the delete choice and by a field selection that fails the overlap check; in both
     * cases the parent's cleanTextBlockTerms runs straight after.
     */
    private boolean deleted = false;
    /**
     * Holds whichever format spec fits the current field (date, time, timestamp, unit value,
     * image, note) or null. The getField...FormatSpec getters swap in a fresh default when the
     * held spec is of another kind, so reading through the wrong getter discards the current
     * settings. Edits replace it with getCopyWith... results.
     */
    private FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec;
    /**
     * Index into FevComponentData ink colours, cycled by setNextInkColorIndex; -1 is used for
     * fields whose definition is itself a text block expression.
     */
    private int inkColorIndex = 0;
    //// fields used for special toggle expression term:
    private int specialExpressionType;
    /**
     * Optional output producing expressions (alternatives to field expression).
     */
    private FevPageNumberExpression pageNumberExpression;
    /**
     * The special expressions and their specs are created in the constructor for every term type,
     * so writing a special term never meets a null expression; they are consulted only when the
     * type is 102.
     */
    private FevCurrentDateExpression reportRunDateExpression;
    private FevCurrentTimeExpression reportRunTimeExpression;
    private FevCalendarExpression reportCurrentPeriodExpression;
    private FevTextBlockExpression reportNameExpression;
    /**
     * Image spec kept aside when a stapled file field is chosen, so the stapled display toggle can
     * switch to text (null spec) and back to the same image settings.
     */
    private FevImageTextBlockTermReportFormatSpec stapledFileImageReportFormatSpec;
    /**
     * Separate specs for the page number, run date and run time specials, independent of the field
     * spec above.
     */
    private FevUnitValueTextBlockTermReportFormatSpec pageNumberUnitValueTextBlockTermReportFormatSpec;
    private FevDateTextBlockTermReportFormatSpec runDateTextBlockTermReportFormatSpec;
    private FevTimeTextBlockTermReportFormatSpec runTimeTextBlockTermReportFormatSpec;
    /**
     * One of 800, 801 or 802; set to 800 when the "column" choice first makes this term a column.
     */
    private int columnType;
    //// fields used for column toggle expression term:
    private int columnIndex = COLUMN_INDEX_UNSET;
    /**
     * Format used to draw column totals and the blank pagination-band and header models for column
     * terms.
     */
    private FevUnitValueTextBlockTermReportFormatSpec columnUnitValueTextBlockTermReportFormatSpec;
    /**
     * useEntered keeps each row in its data entry unit; null means a specific unit was requested
     * but not yet picked. handleField converts a row only when the unit is non-null, differs from
     * the row's unit and is not a user-entered control unit.
     */
    private FevUnit columnUnit = FevUnitDefinitions.useEntered;
    /**
     * Editor toggles that show or hide the unit and currency chooser groups; the readers for
     * versions 0 and 10 derive columnUnitUseEntered from whether the stored column unit is a
     * control unit.
     */
    private boolean columnUnitUseEntered = true;
    private boolean columnCurrencyUseEntered = true;
    /**
     * Unit used for column totals, set to the same first possible unit as columnUnit when a
     * unit-value field is chosen.
     */
    private FevUnit columnTotalUnit = FevUnitDefinitions.useEntered;
    /**
     * Chooser state ids, starting at -1. setColumnChooserUnitIDs fills them from the units after
     * copy and read, and the chooser handlers later overwrite them with picked ids or with
     * COLUMN_UNKNOWN_ACTION and COLUMN_ENTER_UNITS_NORMALLY.
     */
    private int columnUnitChooserChosenUnitTypeID = -1;
    private int columnTotalUnitChooserChoseUnitTypeID = -1;
    private int columnCurrencyChooserChosenUnitTypeID = -1;
    private int columnTotalCurrencyChooserChoseUnitTypeID = -1;
    /**
     * Attached to every runtime column element; read and written only for type 103 terms.
     */
    private FevTextBlockColumnFormat textBlockColumnFormat = new FevTextBlockColumnFormat();
    /**
     * Column-only settings that are persisted and copied but not interpreted in this class.
     */
    private int horizontalShift = 0;
    private boolean columnSuppressed = false;
    private int justification = TEXT_BLOCK_TERM_LEFT_JUSTIFICATION;
    /**
     * Cycled 0, 1, 2, 0 by the sortPriority choice and passed into every element format.
     */
    private int sortPriority = 0;
    /**
     * The font that text of this term should be drawn with.
     */
    private FevMutableFont font;
    // 100: field term, 101: localized static text, 102: special expression, 103: report column.
    private int textBlockTermType = TEXT_BLOCK_TERM_TYPE_FIELD;
    /**
     * Identity of this instance for equals and hashCode; it is not written to the stream, so a
     * term read back gets a new value.
     */
    private int textBlockTermIdentifier;
    // Identifier used for this term's error messages.
    private int uniqueTextBlockTermErrorMessageID;
    /**
     * Mouse-response settings; when the user turns them off the object moves to previousActionInfo
     * so turning them back on restores the same settings.
     */
    private FevActionInfo actionInfo;
    private FevActionInfo previousActionInfo;
    /** intermediate */
    private FevMasterFormFieldPath previousFieldSpecMasterFormFieldPath;
    /**
     * Last paths picked in the field chooser and the special chooser, handed back by
     * getPreviousMasterFormFieldPath.
     */
    private FevMasterFormFieldPath previousSpecialChoiceMasterFormFieldPath;

    /**
     * New terms default to the field kind.
     */
    public FevTextBlockTerm(FevParseElement parentParseElement) {
        this(parentParseElement, FevTextBlockTerm.TEXT_BLOCK_TERM_TYPE_FIELD);
    }

    /**
     * Every kind gets the same setup, including all special expressions, so switching kind in the
     * editor never needs to rebuild them from scratch.
     */
    public FevTextBlockTerm(FevParseElement parentParseElement, int textBlockTermType) {
        super(parentParseElement);
        // The default font is wrapped in a new FevFont so edits to this term's font do not touch
        // the shared default; when no default exists the font stays null and later drawing code
        // that uses it would need one set.
        if (FevFont.getDefaultFont() != null) {
            this.font = new FevMutableFont(new FevFont(FevFont.getDefaultFont()));
        }

        // Written as the start and end marker by the writer and checked by every reader.
        handle = 11704;
        setVersion(CURRENT_VERSION);

        // The first term created gets 0, the next 1, and so on, across all threads.
        this.textBlockTermIdentifier = atomicInteger.getAndIncrement();

        // An unknown type is only logged; the value is still stored on the next line.
        if (textBlockTermType != TEXT_BLOCK_TERM_TYPE_FIELD &&
                textBlockTermType != TEXT_BLOCK_TERM_TYPE_TEXT &&
                textBlockTermType != TEXT_BLOCK_TERM_TYPE_SPECIAL &&
                textBlockTermType != TEXT_BLOCK_TERM_TYPE_COLUMN) {
            Log.fatal("Invalid text block term type: %d", textBlockTermType);
        }

        this.textBlockTermType = textBlockTermType;


        this.pageNumberExpression = new FevPageNumberExpression(this);
        this.reportRunDateExpression = new FevCurrentDateExpression(this);
        this.runDateTextBlockTermReportFormatSpec = new FevDateTextBlockTermReportFormatSpec();
        this.reportRunTimeExpression = new FevCurrentTimeExpression(this);
        this.runTimeTextBlockTermReportFormatSpec = new FevTimeTextBlockTermReportFormatSpec();
        // The current period expression comes from a factory rather than a constructor.
        this.reportCurrentPeriodExpression = FevCalendarExpression.getCurrentPeriodExpression(this);
        this.reportNameExpression = new FevTextBlockExpression(this);

        // Page numbers start with the shared default unit-value spec rather than null.
        this.pageNumberUnitValueTextBlockTermReportFormatSpec = FevUnitValueTextBlockTermReportFormatSpec.getPageNumberDefaultUnitValueFormatSpec();
    }

    /**
     * Text terms start with the given text as their default, untranslated text.
     */
    public FevTextBlockTerm(FevParseElement parentParseElement, FevString text) {
        this(parentParseElement, FevTextBlockTerm.TEXT_BLOCK_TERM_TYPE_TEXT);
        this.statefulText = new FevStatefulText(text, 0);
    }

    /**
     * Wrapped in a new mutable font so later edits here do not alter the caller's font.
     */
    public void setFont(FevFont font) {
        this.font = new FevMutableFont(font);
    }

    public FevActionInfo getActionInfo() {
        return actionInfo;
    }

    /**
     * For non-text terms this logs a fatal message but still returns whatever the default text
     * holds.
     */
    public FevString getText() {
        if (!isText()) {
            Log.fatal("Cannot get text from non text text block term");
        }
        return statefulText.getText();
    }

    /**
     * Copies unit ids into the chooser state: non-currency units go to the unit chooser ids and
     * currency units to the currency chooser ids, and user-entered control units leave the ids
     * unchanged. For example a currency column unit with id 5 sets
     * columnCurrencyChooserChosenUnitTypeID to 5 and leaves columnUnitChooserChosenUnitTypeID at
     * -1.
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
     * Equality is identity of textBlockTermIdentifier, so two terms with identical content are
     * unequal, and a copy never equals its source because copy builds a new term with its own
     * identifier.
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
     * Consistent with equals because both use only the identifier.
     */
    @Override
    public int hashCode() {
        return textBlockTermIdentifier;
    }


	/**
	 * Gets the text block expression that contains this term.
	 */
	public FevTextBlockExpression getParentTextBlockExpression() {
		// Every term must be parented by a text block expression; report, band, level and
		// selection-page lookups all go through it.
		FevParseElement parseElement = getParentParseElement();
		if (!(parseElement instanceof FevTextBlockExpression)) {
			Log.fatal("Expecting FevTextBlockExpression. Found: %s", parseElement.getClassName());
			return null;
		}
		return (FevTextBlockExpression) parseElement;
	}

	/**
	 * Indicates whether this text block term is in a report page header or footer.
	 */
	private boolean isInPageHeader() {
		// Delegates to the parent, which decides whether it lies in a page header or footer.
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

	/**
	 * 103 is the column kind.
	 */
	public boolean isReportColumnTerm() {
		return textBlockTermType == 103;
	}

	/**
	 * Gets the report statement that this text block is contained in.
	 */
	@Override
	public FevReportStatement getContainingReportStatement() {
		// The report is found through the parent expression, not through this term's own parents.
		return getParentTextBlockExpression().getContainingReportStatement();
	}

	/**
	 * Any English locale (language "en") also replaces the default text; every locale, English
	 * included, is recorded in the locale map.
	 */
	public void setTranslatedText(FevLocale locale, FevString text) {
		if (locale.getLanguage().equals("en")) {
			statefulText = new FevStatefulText(text, 0);
		}
		localeMappedText = localeMappedText.addLocaleText(locale, text);
	}

	/**
	* Locks or unlocks the translated text for a specific locale.
	* @param locale
	* @param locked if true, locks the translated text for this locale. If false, unlocks it.
	*/
	public void lockTranslatedText(FevLocale locale, boolean locked) {
		// lockText returns whether the lock state changed plus the resulting map, and the map is
		// taken only when something changed.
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
		// A null locale yields the default text; English goes through getText, which logs when
		// this is not a text term; any other locale uses its translation or falls back to the
		// default text, so French with no entry prints the English.
		if (locale == null) {
			return statefulText.getText();
		}
		if (locale.getLanguage().equals("en")) {
			return getText();
		}
		//// find the localized string for the current locale or return the default text (English).
		FevString translatedText = localeMappedText.getText(locale);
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
		// True in either a page header clause or a page footer clause of the report.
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
		// While a list header, footer or item is being parsed the answer is false; otherwise the
		// later conditions on those same flags are false, so the answer reduces to
		// isInReportBlock.
		if (parseContext.isListHeaderFooterBeingParsed() || parseContext.isListItemBeingParsed()) {
			return false;
		} else {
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
		// Builds the design-time picture: chooses content by kind, then stamps owner, ink colour
		// and element format on it. Sizes, bounding rectangles and overlap checks in this class
		// all come from this model, so it is rebuilt on each such call.
		FevTextBlock textBlockModel;
		switch (textBlockTermType) {
			case 100: {
				// An unchosen field shows the UninitializedFieldText message instead of data.
				if (fieldExpression.isPointingToAField()) {
					// The stored note spec is replaced by a copy carrying the term's current font,
					// so the model is measured with the font actually in use.
					if (textBlockTermReportFormatSpec instanceof FevNoteTextBlockTermReportFormatSpec) {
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
				// Unset shows the uninitialized text; page number, run date, run time and period
				// ask their expressions for a model; report name shows the English name; stapled
				// file name, period name and the list positions show fixed placeholder text sized
				// for typical values.
				if (specialExpressionType == 0) {   // unset
					textBlockModel = new FevTextBlock(getUninitializedFieldText(), font);
				} else if (specialExpressionType == 1) {
					textBlockModel = pageNumberExpression.getTextBlockModel(dbState, getPageNumberUnitValueTextBlockTermReportFormatSpec(dbState));
				} else if (specialExpressionType == 2) {
					textBlockModel = reportRunDateExpression.getTextBlockModel(dbState, runDateTextBlockTermReportFormatSpec);
				} else if (specialExpressionType == 3) {
					textBlockModel = reportRunTimeExpression.getTextBlockModel(dbState, runTimeTextBlockTermReportFormatSpec);
				} else if (specialExpressionType == 4) {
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
					// The mask character comes from the EditSpecMessages layout; first and last
					// visible indexes get 3 copies and the list size gets 4.
					FevChar numberMastChar = FevLayoutScriptManager.getMessageText("EditSpecMessages", "number mask char").charAt(0);
					FevString mask = FevString.getCharRepetition(numberMastChar, 3);
					textBlockModel = new FevTextBlock(mask, font);
				} else if (specialExpressionType == 10) {
					FevChar numberMastChar = FevLayoutScriptManager.getMessageText("EditSpecMessages", "number mask char").charAt(0);
					FevString mask = FevString.getCharRepetition(numberMastChar, 3);
					textBlockModel = new FevTextBlock(mask, font);
				} else if (specialExpressionType == 11) {
					FevChar numberMastChar = FevLayoutScriptManager.getMessageText("EditSpecMessages", "number mask char").charAt(0);
					FevString mask = FevString.getCharRepetition(numberMastChar, 4);
					textBlockModel = new FevTextBlock(mask, font);
				} else {
					Log.fatal("Unknown special expression type: %d", specialExpressionType);
					return null;
				}
				break;
			}
			// Column terms inside a page header or footer are drawn as a blank flagged as lying in
			// a pagination block.
			case 103: {
				if (isContainedInReportPageBlock()) {
					textBlockModel = columnUnitValueTextBlockTermReportFormatSpec.getBlankTextBlockModel(font);
					textBlockModel = textBlockModel.getCopyWithUpdatedColumnInPaginationBlockFlag(true);

					//// Make the height of this the height of the containing band.
					int height = getParentTextBlockExpression().getPixelSize().getHeight();
					// The blank keeps its own width but takes the band's height, so a
					// 60-pixel-wide blank in a 40-pixel band becomes 60 by 40.
					FevDimension textBlockModelSizeInPixels = textBlockModel.getSizeInPixels();
					textBlockModelSizeInPixels = new FevDimension(textBlockModelSizeInPixels.getWidth(), height);
					textBlockModel = textBlockModel.getCopyWithUpdatedSizeInPixels(textBlockModelSizeInPixels);
				} else {

					// Elsewhere the column spec supplies the model; in a level header block an
					// active column shows its chosen field, or a space of the column's size when
					// none is chosen.
					textBlockModel = columnUnitValueTextBlockTermReportFormatSpec.getTextBlockModel();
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
		// Common finish for every kind: owner, ink colour and format.
		textBlockModel.setOwnerTextBlockTerm(this);
		textBlockModel.setInkColorIndex(inkColorIndex);
		// Variable-height blocks keep their computed width when the format is applied; fixed
		// blocks take the format in full.
		if (textBlockModel.isVariableHeight()) {
			textBlockModel.setTextBlockElementFormatWithoutChangingWidth(new FevTextBlockElementFormat(font, justification, sortPriority, textBlockTermReportFormatSpec));
		} else {
			textBlockModel.setTextBlockElementFormat(new FevTextBlockElementFormat(font, justification, sortPriority, textBlockTermReportFormatSpec));
		}
		return textBlockModel;
	}
	
	/**
	 * Returns 0 unless the held spec is a unit-value spec; the instanceof test also covers null.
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
	 * Same pattern as getUnitPositionSpecification: 0 unless a unit-value spec is held.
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
		// Run-time counterpart of getTextBlockModelElement: evaluates the term in the execution
		// context and returns the element to print, or null for an unknown kind or special type.
		FevDBState dbState = executionContext.getDBState();
		FevTextBlockElement textBlockElement = null;
		FevLocale currentLocale = executionContext.getCurrentLocale();
		// Only logged; the text case below uses the locale.
		if (currentLocale == null) {
			Log.fatal("Current locale not set in execution context.");
		}
		switch (textBlockTermType) {
			case 100: {
				// Field content comes from handleField; its format gets a fresh FevFont copy so
				// later changes to the term's font do not reach printed output.
				textBlockElement = handleField(executionContext);
				if (textBlockElement instanceof FevTextBlock) {
					FevTextBlock textBlock = (FevTextBlock) textBlockElement;
					if (textBlock.isVariableHeight()) {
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
				// Only non-English locales are compared with the English text, by language code
				// alone.
				if (!currentLocale.getLanguage().equals(FevLocale.getUSEnglish().getLanguage())) {
					FevString englishText = getTranslatedText(FevLocale.getUSEnglish());
					// Translations wider than the English text are scaled down so they occupy the
					// width laid out for English; narrower ones keep full size.
					if (!englishText.equals(text)) {
						FevDimensionFloat englishSize = font.getFloatBoundingDimensionOfSingleLineString(englishText);
						FevDimensionFloat textSize = font.getFloatBoundingDimensionOfSingleLineString(text);
						// Example: English 100 pixels wide, translation 125 gives ratio 1.25 and
						// scale factor 0.8; a translation 90 wide gives 0.9 and no scaling.
						float ratio = textSize.getWidth() / englishSize.getWidth();
						if (ratio > 1) {
							float scaleFactor = 1 / ratio;
							textBlockElementFont = textBlockElementFont.getCopyWithChangedScaleFactor(scaleFactor);
						}
					}
				}
				textBlockElement = new FevTextBlock(text, textBlockElementFont);
				textBlockElement.setInkColorIndex(inkColorIndex);
				// A new FevTextBlock built from text is expected to be a text container; the other
				// branch only logs.
				if (((FevTextBlock) textBlockElement).isTextContainer()) {
					((FevTextBlock) textBlockElement).setTextBlockElementFormatWithoutChangingSize(new FevTextBlockElementFormat(textBlockElementFont, justification, 0, textBlockTermReportFormatSpec));
				} else {
					Log.fatal("Can we ever get here?");
				}
				break;
			}
			case 102: {
				// At run time an unset special prints the literal "unset", while the designer
				// shows the uninitialized text.
				if (specialExpressionType == 0) {   // unset
					textBlockElement = new FevTextBlock(new FevString("unset"), font);
				} else if (specialExpressionType == 1) {
					textBlockElement = pageNumberExpression.evaluateToTextBlock(executionContext, getPageNumberUnitValueTextBlockTermReportFormatSpec(dbState));				
				} else if (specialExpressionType == 2) {
					textBlockElement = reportRunDateExpression.evaluateToTextBlock(executionContext, runDateTextBlockTermReportFormatSpec);
				} else if (specialExpressionType == 3) {
					textBlockElement = reportRunTimeExpression.evaluateToTextBlock(executionContext, runTimeTextBlockTermReportFormatSpec);
				} else if (specialExpressionType == 4) {
					textBlockElement = reportCurrentPeriodExpression.evaluateToTextBlock(executionContext, null);
				} else if (specialExpressionType == 5) {
					// Unlike the designer, the report name is taken for the execution locale.
					textBlockElement = new FevTextBlock(getContainingReportStatement().getReportName(executionContext.getCurrentLocale()), font);
				} else if (specialExpressionType == 6) {
					// The file name comes from the stapled file field that contains this term.
					textBlockElement = new FevTextBlock(new FevString(getContainingStapledFileField().getStapledFileName()), font);
				} else if (specialExpressionType == 8) {
					// The list specials read the selection page of the parent expression; the
					// numbers are printed as plain integers.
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
				// Special values get the term's font, justification and sort priority without
				// changing their measured size.
				if (textBlockElement instanceof FevTextBlock) {
					if (((FevTextBlock) textBlockElement).isTextContainer()) {
						((FevTextBlock) textBlockElement).setTextBlockElementFormatWithoutChangingSize(new FevTextBlockElementFormat(new FevFont(font), justification, sortPriority, textBlockTermReportFormatSpec));
					}
				}
				break;
			}
			case 103: {
				// Column output is right-justified by assigning the field itself, so the stored
				// justification also changes for the editor and for the next save.
				justification = 1;

				// A negative index is only logged; getColumnTotal is still called with it.
				if (columnIndex < 0) {
					Log.fatal("Unexpected negative column index for type column text block term. Index: %d", columnIndex);
				}
				// The running total accumulated for this column index so far in the execution
				// context.
				FevUnitValue columnTotal = executionContext.getColumnTotal(columnIndex);

				textBlockElement = columnUnitValueTextBlockTermReportFormatSpec.getTextBlock(columnTotal, font);

				// In a level header block an active column prints its field instead of the total,
				// returning early so no column format, ink colour or action info is applied to
				// that block here.
				if (isContainedInReportLevelHeaderBlockClause() && columnIndex >= 0) {
					if (fieldExpression.isPointingToAField()) {
						FevTextBlock textBlock = handleField(executionContext);
						FevTextBlockElementFormat textBlockElementFormat =
								new FevTextBlockElementFormat(new FevFont(font), justification, 0, textBlockTermReportFormatSpec);
						textBlock.setTextBlockElementFormatWithoutChangingSize(textBlockElementFormat);
						return textBlock;
					} else {
						// a blank of the column's size
						textBlockElement = new FevTextBlock(new FevString(FevChar.SPACE), textBlockElement.getSizeInPixels());
					}
				}

				// The column format is attached to every other column element, including the
				// header blank.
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
		// Every kind that reaches here gets the ink colour and the action info, which may be null.
		textBlockElement.setInkColorIndex(inkColorIndex);
		textBlockElement.setActionInfo(actionInfo);
		return textBlockElement;
	}

    /**
     * Get the text block to be printed or edited in the field described by formCode and fieldIndex.
     *
     * @param	executionContext 	The access point for information that may be
     *                              required to evaluate the reference (e.g., to access run time values
     *                              of subscripts).
     *
     * @return 	the text block, or a blank text block when the field reference cannot be resolved
     *
     */

    private FevTextBlock handleField(FevExecutionContext executionContext)
    {
        // Starts as a space so the broken-reference branch has a label even when the field index
        // is outside the form.
        FevString       	label     				= FevString.SPACE;

        FevDBState      	dbState   				= executionContext.getDBState();
        FevTextBlock    	textBlock;
        FevDimension    	sizeInPixels;
        // Fallback content: every failure path returns a single space sized like the design-time
        // model.
        FevString       	space     				= new FevString(FevChar.SPACE);

        /***** Get the expression result (FevExpressionResult) *****/
        
        executionContext.setTextBlockTermReportFormatSpec(textBlockTermReportFormatSpec);

        // The report format spec is placed in the context only around this evaluation and cleared
        // afterwards, so other terms evaluated later do not see this term's spec.
        FevExpressionResult                                             fieldExpressionResult = fieldExpression.evaluate(executionContext);

        executionContext.setTextBlockTermReportFormatSpec(null);

        /** If unit value the justification is right. **/

        if ( fieldExpressionResult instanceof FevUnitValueExpressionResult ) {
            // Unit values are right-justified, and the stored justification field is changed as
            // well.
            justification = 1;
        }

        /********** Get the field **********/

        /**
         * If it is a broken reference then return a blank text block.
         * The form name and form code fill the ~form name~ and ~form code~ proxies of the message.
         */

        FevField field = null;
        // Flags filled by the field lookup below; only isVoided changes the output later.
        boolean isVoided = false;
        boolean isBrokenReference = false;
        boolean isUnsetReference = false;

        try {
        	/** 
        	 * This fails with a reference exception when the path cannot be resolved to a field.
        	 **/
        	
            field = fieldExpression.evaluateToField(executionContext);

            // evaluateToField throws FevReferenceException when the path cannot be resolved,
            // skipping this line and landing in the catch.
            isVoided =  field.getAncillaryData().isVoided();
               
        }
        catch ( FevReferenceException referenceException )  {
            FevString                                       formName;
            FevString                                       formCode;
            // The context form has to be a top-level data entry form here; its name and code fill
            // the message markers.
            formName = ((FevTopLevelDataEntryForm) executionContext.getContextForm()).getFormName();
            formCode = executionContext.getContextFormCode();
            // The last component of the path gives the master form and field index used to recover
            // a label for the message.
            FevMasterForm masterForm = fieldExpression.getMasterFormFieldPath().getLastComponent().getMasterForm(dbState);

            int index = (fieldExpression.getMasterFormFieldPath().getLastComponent()).getIndex();

            /** The field index may be beyond the fields of the form **/

            if ( index < masterForm.getNumberFields() ) {
                // The label is read only when the index lies inside the form's fields; otherwise
                // it keeps its initial value.
                FevField reqField = masterForm.getFieldFromForm(index);
                label = reqField.getLabel();
            }
            
            // The blank returned below takes the design-time model's size so the layout does not
            // shift when the reference is broken.
            textBlock = getTextBlockModelElement(dbState);

            sizeInPixels = textBlock.getSizeInPixels();

            // without a field label the field is reported as incomplete

            if ( label.length() == 0 ) {

                // With an empty label the incomplete-field message is used, filling only form name
                // and code.
                HashMap<FevString,FevString> proxyMap = new HashMap<FevString,FevString>();
                proxyMap.put(new FevString("~form name~"),formName);
                proxyMap.put(new FevString("~form code~"),formCode);
               
                executionContext.getContextForm();
                
                // Markers are replaced immediately from the map, not by calling back into this
                // term.
                FevString isIncompleteFieldText = FevLayoutScriptManager.getMessageTextWithProxiesReplacedImmediately(getMessageLayoutID(), "isIncompleteField",proxyMap);
                executionContext.addEditingMessages( new FevEditingMessages(isIncompleteFieldText) );
            } else {                  
                // With a label the broken-reference message names the field, form name and form
                // code.
                HashMap<FevString,FevString> proxyMap = new HashMap<FevString,FevString>();
                	proxyMap.put(new FevString("~field label~"),label);
                	proxyMap.put(new FevString("~form name~"),formName);
                	proxyMap.put(new FevString("~form code~"),formCode);

                /*
                 * only replace the ~field label~, ~form name~ and ~form code~ proxies in messages
                 */

                FevString isBrokenReferenceMessageText =
                	FevLayoutScriptManager.getMessageTextWithProxiesReplacedImmediately(getMessageLayoutID(), "isBrokenReference",proxyMap);
                // Messages are added to the execution context, not returned to the caller.
                executionContext.addEditingMessages( new FevEditingMessages(isBrokenReferenceMessageText) );
            }

            // A blank space block the size of the model stands in for the unresolved field.
            return new FevTextBlock(space,sizeInPixels);
        }
        
        /***** Stapled files supply their own expression result */
        if (field != null && field.isStapledFile())
        {
            // Stapled file fields build their own result from the report spec, replacing the
            // evaluated one.
            FevStapledFileField sff = (FevStapledFileField)field;
            fieldExpressionResult = sff.getExpressionResult(executionContext,textBlockTermReportFormatSpec);
        }
        
        /********** Finish processing a unit value by converting the result value if necessary **********/

        if ( columnIndex >= 0 ) {
            // Column fields must evaluate to a unit value; anything else is logged.
            if ( !(fieldExpressionResult instanceof FevUnitValueExpressionResult)) {
                Log.fatal("Expecting FevUnitValueExpressionResult. Found: %s",fieldExpressionResult.getClassName());
            }
            /** Keep a record of the entry unit value in the case of columns **/
            FevUnitValueExpressionResult unitValueExpressionResult = (FevUnitValueExpressionResult)fieldExpressionResult;

            FevUnitValue            columnEntry =  unitValueExpressionResult.getUnitValueResult();
            // The unconverted entry is recorded under the column index for totalling, before any
            // conversion to the column unit.
            executionContext.addColumnUnitValue(columnIndex,columnEntry);

            FevUnitValue            resultUnitValue = unitValueExpressionResult.getUnitValueResult();
            FevUnit                 resultUnit = resultUnitValue.getUnit();

            /** Convert to the column unit unless it already is that unit or the column keeps the entered unit **/

            if ( columnUnit != null && !columnUnit.equals(resultUnit) && !columnUnit.isUserEnteredControl() ) {

             
                // Conversion to the column unit happens only when that unit is set, is not a
                // user-entered control unit and differs from the row's unit.
                resultUnitValue = resultUnitValue.convert(columnUnit, executionContext);

                FevUnitValueExpressionResultType        resultUnitValueExpressionResultType = unitValueExpressionResult.getUnitValueExpressionResultType();
                FevUnitValueInputSpecification          resultUnitValueInputSpecification = resultUnitValueExpressionResultType.getUnitValueInputSpecification();

                // The result type is rebuilt so its unit input accepts only the column unit while
                // keeping the original value spec and unit position; the formatted text then shows
                // the column unit.
                FevUnitInputSpecification               unitInputSpecification = resultUnitValueInputSpecification.getUnitInputSpecification();

                /** Unit input spec restricted to the column unit **/

                ArrayList <FevUnit> units = new ArrayList<FevUnit>();
                // A single-element list: the column unit is the only unit allowed.
                units.add(columnUnit);
                unitInputSpecification = new FevUnitInputSpecification(units,unitInputSpecification.getUnitPositionSpecification());

                /** New unit value input spec from old **/

                resultUnitValueInputSpecification = new FevUnitValueInputSpecification(resultUnitValueInputSpecification.getValueInputSpecification(), unitInputSpecification);

                /** New result type  to accompany computed result **/

                resultUnitValueExpressionResultType = new FevUnitValueExpressionResultType(resultUnitValueInputSpecification);

                // The converted value and rebuilt type replace the evaluated result for formatting
                // below.
                unitValueExpressionResult = new FevUnitValueExpressionResult(resultUnitValueExpressionResultType, resultUnitValue);
                fieldExpressionResult = unitValueExpressionResult;
            }
        }

        /********** Get labels or bomb out **********/

       
        if ( fieldExpression.getMasterFormFieldPath().isPointingToGLDescription() ) {
        	// GL posting description and transaction date are special paths with translated fixed
        	// labels instead of master form fields.
        	label = FevFormAndFieldCharacteristics.translateLabel(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_GL_POSTING_DESCRIPTION);
        }
        else if ( fieldExpression.getMasterFormFieldPath().isPointingToTransactionDate() ) {
        	label = FevFormAndFieldCharacteristics.translateLabel(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_TRANSACTION_DATE);
        }     
        else {
        	FevMasterFormFieldPath fieldPath = 
        			fieldExpression.getMasterFormFieldPath();
        	// A path that points to no field raises the incomplete-field message and returns a
        	// blank of the model's size.
        	if (!fieldPath.isPointingToAField())
        	{
        		label = FevString.EMPTY; 
                FevString formName = ((FevTopLevelDataEntryForm) executionContext.getContextForm()).getFormName();
                FevString formCode = executionContext.getContextFormCode();
                textBlock = getTextBlockModelElement(dbState);
                sizeInPixels = textBlock.getSizeInPixels();
               
                HashMap<FevString,FevString> proxyMap = new HashMap<FevString,FevString>();
                	proxyMap.put(new FevString("~form name~"),formName);
                	proxyMap.put(new FevString("~form code~"),formCode);

                FevString isIncompleteFieldText = FevLayoutScriptManager.getMessageTextWithProxiesReplacedImmediately(getMessageLayoutID(), "isIncompleteField", proxyMap);
                executionContext.addEditingMessages( new FevEditingMessages(isIncompleteFieldText) );

                return new FevTextBlock(space,sizeInPixels);
        	}
			// Otherwise the label comes from the target master form field.
			FevField masterFormField = fieldExpression.getMasterFormFieldPath()
					.getTargetMasterFormField(executionContext.getDBState());

			label = masterFormField.getLabel();
		}

        /********** Get the text block from the expression result **********/
        
        textBlock = fieldExpressionResult.getTextBlock(textBlockTermReportFormatSpec,this.font);


        /********** If field is voided, print a message **********/

        if ( isVoided ) {
            // Voided fields print "<original label> is voided" in the space the normal text would
            // take.
            sizeInPixels = textBlock.getSizeInPixels();
            FevString isVoidedText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "isVoided");
            
            // The original label is recovered from the deleted-field form of the label.
            FevString originalLabel = FevFieldWasteBasket.getOriginalFieldLabelFromDeletedFieldLabel(label);
            FevString sVoid = originalLabel.concat(FevChar.SPACE).concat("").concat(isVoidedText);
            
            // The voided notice is also added to the report production messages, but only when the
            // term lies in a report field.
            if ( isContainedInReportField() ) {
                FevEditingMessages editingMessages = new FevEditingMessages(sVoid);
                executionContext.getReportProductionMetaData().addEditingMessages(editingMessages);
            }

            return new FevTextBlock(sVoid,sizeInPixels);
        }

        /********** If this is an empty report column header block, don't print the label **********/

        if ( isContainedInReportLevelHeaderBlockClause() && columnIndex >= 0 && !fieldExpression.isPointingToAField() ) {
        	// An empty report column header with no field prints a space of the same size instead
        	// of the value.
        	textBlock = new FevTextBlock(space,textBlock.getSizeInPixels());
        }

        /********** If we have a note field, set variable height property **********/
        if ( field != null && field.isMultiLineText() ) {
            // Note (multi-line text) fields become variable height and may get layout info.
            FevMultiLineTextField noteField = (FevMultiLineTextField)field;
            
            // Size of the note as laid out from its edit spec; used as the comparison height.
            FevDimension noteFieldSize = noteField.getMultiLineTextFieldAncillaryData().getSizeCalculatedFromSpecAndLayout(dbState);
            FevDimension displaySpec = noteFieldSize;
            
            // When a spec is held it must be a note spec; its display spec replaces the field size
            // as the display size.
            if (this.textBlockTermReportFormatSpec!=null) {
            	FevNoteTextBlockTermReportFormatSpec ntbTermRFS =  
            			(FevNoteTextBlockTermReportFormatSpec)this.textBlockTermReportFormatSpec;
            	
            	displaySpec = ntbTermRFS.getDisplaySpec();
            
            }

            int noteFieldHeight = noteFieldSize.getHeight();

            int noteFieldTextBlockHeight = textBlock.getSizeInPixels().getHeight();
            
            // Layout info is attached only when the text is taller than the laid-out field, e.g.
            // field height 60 and text height 90.
            if ( noteFieldHeight < noteFieldTextBlockHeight ) {
                FevTextBlockLayoutInfo textBlockLayoutInfo = new FevTextBlockLayoutInfo(noteFieldSize, displaySpec);
                textBlock = (FevTextBlock)textBlock.getCopyWithUpdatedTextBlockLayoutInfo(textBlockLayoutInfo);
            }
            
            // Always marked variable height, whether or not layout info was added.
            textBlock.setVariableHeight(true);
        }

        /********** If this is a description, set variable height property **********/

        if ( field != null && field.isDescription() && textBlockTermReportFormatSpec != null) {

            // Descriptions are handled like notes but only when a spec is held, and that spec must
            // be a note spec.
            FevDescription descriptionField =  (FevDescription)field;
            FevNoteTextBlockTermReportFormatSpec descriptionTextTermReportFormatSpec =
            	(FevNoteTextBlockTermReportFormatSpec)textBlockTermReportFormatSpec;
  
            FevDimension displaySpec = descriptionTextTermReportFormatSpec.getDisplaySpec();
            FevDimension descriptionFieldSize = descriptionField.getDescriptionAncillaryData().getSizeCalculatedFromSpecAndLayout(dbState);

            int noteFieldHeight = descriptionFieldSize.getHeight();
            
            int noteFieldTextBlockHeight = textBlock.getSizeInPixels().getHeight();
            
            // Same rule as notes: layout info only when the text is taller than the description's
            // laid-out size.
            if ( noteFieldHeight < noteFieldTextBlockHeight ) {
                FevTextBlockLayoutInfo textBlockLayoutInfo = new FevTextBlockLayoutInfo(descriptionFieldSize, displaySpec);
                textBlock = (FevTextBlock)textBlock.getCopyWithUpdatedTextBlockLayoutInfo(textBlockLayoutInfo);
            }
            
            textBlock.setVariableHeight(true);
        }
        
        // Ink colour is applied last, on whatever block the branches above produced.
        textBlock.setInkColorIndex(inkColorIndex);
        return textBlock;
    }

    /**
     * Passes the new master form database version to the field expression and to each special
     * expression that exists.
     */
    @Override
    public void fixMasterFormVersions(long newMasterFormDatabaseVersion) {
        fieldExpression.fixMasterFormVersions(newMasterFormDatabaseVersion);
        if ( pageNumberExpression != null ) {
            pageNumberExpression.fixMasterFormVersions(newMasterFormDatabaseVersion);
        }
        if ( reportRunDateExpression != null ) {
            reportRunDateExpression.fixMasterFormVersions(newMasterFormDatabaseVersion);
        }
        if ( reportRunTimeExpression != null ) {
            reportRunTimeExpression.fixMasterFormVersions(newMasterFormDatabaseVersion);
        }
        if ( reportCurrentPeriodExpression != null ) {
            reportCurrentPeriodExpression.fixMasterFormVersions(newMasterFormDatabaseVersion);
        }
        if ( reportNameExpression != null ) {
            reportNameExpression.fixMasterFormVersions(newMasterFormDatabaseVersion);
        }
    }

    /********** Dependency tracing methods **********/

    @Override
    public boolean isDependentOn(FevString formCode, int fieldIndex, FevDBState dbState) {
        // Checks every owned expression whatever the kind, because special expressions exist on
        // every term.
        if ( fieldExpression.isDependentOn(formCode,fieldIndex,dbState) ) {
            return true;
        }

        if ( pageNumberExpression != null ) {
            if ( pageNumberExpression.isDependentOn(formCode,fieldIndex,dbState) ) {
                return true;
            }
        }
        if ( reportRunDateExpression != null ) {
            if ( reportRunDateExpression.isDependentOn(formCode,fieldIndex,dbState) ) {
                return true;
            }
        }
        if ( reportRunTimeExpression != null ) {
            if ( reportRunTimeExpression.isDependentOn(formCode,fieldIndex,dbState) ) {
                return true;
            }
        }
        if ( reportCurrentPeriodExpression != null ) {
            if ( reportCurrentPeriodExpression.isDependentOn(formCode,fieldIndex,dbState) ) {
                return true;
            }
        }
        if ( reportNameExpression != null ) {
            if ( reportNameExpression.isDependentOn(formCode,fieldIndex,dbState) ) {
                return true;
            }
        }

        return false;
    }

    @Override
    public FevParseTraceInfo getDependentInfo(FevString formCode, int fieldIndex, FevDBState dbState) {
        // Returns trace info naming the first dependent expression in the order field, page
        // number, run date, run time, current period, report name; null when none depends.
        if ( fieldExpression.isDependentOn(formCode,fieldIndex,dbState) ) {
            return new FevParseTraceInfo(getDescription(),fieldExpression);

        } else if ( pageNumberExpression != null ) {
            if ( pageNumberExpression.isDependentOn(formCode,fieldIndex,dbState) ) {
                return new FevParseTraceInfo(getDescription(),pageNumberExpression);
            }
        }
        if ( reportRunDateExpression != null ) {
            if ( reportRunDateExpression.isDependentOn(formCode,fieldIndex,dbState) ) {
                return new FevParseTraceInfo(getDescription(),reportRunDateExpression);
            }
        }
        if ( reportRunTimeExpression != null ) {
            if ( reportRunTimeExpression.isDependentOn(formCode,fieldIndex,dbState) ) {
                return new FevParseTraceInfo(getDescription(),reportRunTimeExpression);
            }
        }
        if ( reportCurrentPeriodExpression != null ) {
            if ( reportCurrentPeriodExpression.isDependentOn(formCode,fieldIndex,dbState) ) {
                return new FevParseTraceInfo(getDescription(),reportCurrentPeriodExpression);
            }
        }
        if ( reportNameExpression != null ) {
            if ( reportNameExpression.isDependentOn(formCode,fieldIndex,dbState) ) {
                return new FevParseTraceInfo(getDescription(),reportNameExpression);
            }
        }

        return null;
    }

	/**
	 * Like the other typed getters below, this replaces the held spec with a new default when it
	 * is of another kind; e.g. a term holding unit-value digits that is asked for a date spec
	 * loses those digits.
	 */
	public FevDateTextBlockTermReportFormatSpec  getFieldDateFormatSpec() {
		if ( !(textBlockTermReportFormatSpec instanceof FevDateTextBlockTermReportFormatSpec)) {
			textBlockTermReportFormatSpec = new FevDateTextBlockTermReportFormatSpec();
		}
		return (FevDateTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec;
	}
	
	/**
	 * Same replace-if-other-kind rule as getFieldDateFormatSpec, for time formats.
	 */
	public FevTimeTextBlockTermReportFormatSpec  getFieldTimeFormatSpec() {
		if ( !(textBlockTermReportFormatSpec instanceof FevTimeTextBlockTermReportFormatSpec)) {
			textBlockTermReportFormatSpec = new FevTimeTextBlockTermReportFormatSpec();
		}
		return (FevTimeTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec;
	}
	
	/**
	 * Same rule, for timestamps; used by both the choice readers and the timestamp click handlers.
	 */
	public FevTimestampTextBlockTermReportFormatSpec  getFieldTimestampFormatSpec() {
		if ( !(textBlockTermReportFormatSpec instanceof FevTimestampTextBlockTermReportFormatSpec)) {
			textBlockTermReportFormatSpec = new FevTimestampTextBlockTermReportFormatSpec();
		}
		return (FevTimestampTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec;
	}
	
	/**
	 * Same rule, for unit values; the digit and unit-position handlers go through it.
	 */
	public FevUnitValueTextBlockTermReportFormatSpec  getFieldUnitValueFormatSpec() {
		if ( !(textBlockTermReportFormatSpec instanceof FevUnitValueTextBlockTermReportFormatSpec ) ) {
			textBlockTermReportFormatSpec = new FevUnitValueTextBlockTermReportFormatSpec();
		}
		return (FevUnitValueTextBlockTermReportFormatSpec ) textBlockTermReportFormatSpec;
	}
	

	/**
	 * Same rule, for stapled file images.
	 */
	public FevImageTextBlockTermReportFormatSpec  getFieldImageFormatSpec() {
		if ( !(textBlockTermReportFormatSpec instanceof FevImageTextBlockTermReportFormatSpec ) ) {
			textBlockTermReportFormatSpec = new FevImageTextBlockTermReportFormatSpec();
		}
		return (FevImageTextBlockTermReportFormatSpec ) textBlockTermReportFormatSpec;
	}
	
	private FevNoteTextBlockTermReportFormatSpec   getFieldTextBlockModelFormatSpec(FevDBState dbState) {
        
	
		// Only note specs are refreshed, with the current font stored back into the field; any
		// other spec yields null.
		if ( textBlockTermReportFormatSpec instanceof FevNoteTextBlockTermReportFormatSpec) {
			textBlockTermReportFormatSpec = 
				((FevNoteTextBlockTermReportFormatSpec)textBlockTermReportFormatSpec).
				getCopyWithUpdatedDisplayFont(this.font);
			return (FevNoteTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec;	
		}  
		return null;
		
	}

	/**
	 * Advances the ink colour index and wraps. Example with a maximum of 7: 7 becomes 8, which
	 * exceeds the maximum, so it wraps to 0, or to -1 for text-block definitions.
	 */
	private void setNextInkColorIndex(FevDBState dbState) {
		switch (textBlockTermType) {
		case 100:{
			// field term; text block expressions wrap to -1 instead of 0
			if (fieldExpression.isPointingToAField()) {
				// Field terms advance only when a field is chosen; the model is built before the
				// field lookup.
				fieldExpression.getTextBlockModel(dbState,
						textBlockTermReportFormatSpec);
				FevField field = fieldExpression.getMasterFormFieldPath()
						.getTargetMasterFormField(dbState);
				// Definition fields whose expression is a text block wrap to -1 instead of 0,
				// matching the -1 set when such a field is chosen.
				boolean isTextBlockExpression = field.isDefinitionField()
						&& ((FevDefinitionField) field).getDefinitionExpression()
								.isTextBlockExpression();
				if (!isTextBlockExpression) {
					inkColorIndex++;
					if (inkColorIndex > FevComponentData.getMaximumInkColorIndex())
						inkColorIndex = 0;
				} else {
					inkColorIndex++;
					if (inkColorIndex > FevComponentData.getMaximumInkColorIndex()) 
						inkColorIndex = -1;
				}
			}
			break;
		}
		// Text and special terms always cycle, wrapping to 0.
		case 101:
		case 102:
			inkColorIndex++;
			if (inkColorIndex > FevComponentData.getMaximumInkColorIndex()) 
				inkColorIndex = 0;
			break;
		case 103:
			Log.fatal("Column text block term should not have a color: %d",
					textBlockTermType);
		default:
			Log.fatal("Unknown text block term type: %d", textBlockTermType);
			break;
		}
	}

	/**
	 * Supplies the note spec shown in the editor, building one from the field's edit spec width
	 * and laid-out height when none is held, then storing a copy with the current font on every
	 * call.
	 */
	private FevNoteTextBlockTermReportFormatSpec getFieldNoteFormatSpecForNoteField(
			FevDBState dbState) {
		if (!(textBlockTermReportFormatSpec instanceof FevNoteTextBlockTermReportFormatSpec)) {
			FevField field = fieldExpression.getMasterFormFieldPath()
					.getTargetMasterFormField(dbState);
			// note dimensions used:
			int width = -1;
			int minimumHeight = -1;
			// The target field is cast to a note field, so this is only valid when the chosen
			// field is a note.
			FevMultiLineTextField noteField = (FevMultiLineTextField) field;
			FevMultiLineTextEditSpec editSpec = 
					(FevMultiLineTextEditSpec) noteField.getMultiLineTextFieldAncillaryData()
					.getEditSpec(dbState);
			width = editSpec.getWidth();
			minimumHeight = noteField.getMultiLineTextFieldAncillaryData()
					.getSizeCalculatedFromSpec(dbState).getHeight();
			textBlockTermReportFormatSpec = new FevNoteTextBlockTermReportFormatSpec(
					new FevDimension(width, minimumHeight));
		}

		// Change font to match the actual font:
		textBlockTermReportFormatSpec = ((FevNoteTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec)
				.getCopyWithUpdatedDisplayFont(font);
		return (FevNoteTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec;
	}

	/**
	 * Description counterpart of getFieldNoteFormatSpecForNoteField.
	 */
	private FevNoteTextBlockTermReportFormatSpec getFieldNoteFormatSpecForDescriptionField(
			FevDBState dbState) {
		if (!(textBlockTermReportFormatSpec instanceof FevNoteTextBlockTermReportFormatSpec)) {
			FevField field = fieldExpression.getMasterFormFieldPath()
					.getTargetMasterFormField(dbState);
			// note dimensions from a FevDescriptionAncillaryData:
			int width = -1;
			int minimumHeight = -1;
			FevDescription description = (FevDescription) field;
			FevDescriptionAncillaryData descriptionAncillaryData = description
					.getDescriptionAncillaryData();
			FevDimension size = descriptionAncillaryData
					.getDataComponentData().getSizeCalculatedFromSpec(dbState);
			// Width comes from the description's laid-out size.
			width = size.getWidth();
			// The minimum height starts at 20, the smallest value the editor accepts.
			minimumHeight = 20;
			textBlockTermReportFormatSpec = new FevNoteTextBlockTermReportFormatSpec(
					new FevDimension(width, minimumHeight));
		}

		// Change font to match the actual font:
		textBlockTermReportFormatSpec = ((FevNoteTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec)
				.getCopyWithUpdatedDisplayFont(font);
		return (FevNoteTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec;
	}

	/**
	 * Definition counterpart: a text-block definition gets a spec sized to the definition
	 * expression's pixel size, returned without the font refresh below.
	 */
	private FevNoteTextBlockTermReportFormatSpec getFieldNoteFormatSpecForDefinitionField(
			FevDBState dbState) {
		if (!(textBlockTermReportFormatSpec instanceof FevNoteTextBlockTermReportFormatSpec)) {
			FevField field = fieldExpression.getMasterFormFieldPath()
					.getTargetMasterFormField(dbState);
			// note dimensions used:
			int width = -1;
			int minimumHeight = -1;
			FevDefinitionField definitionField = (FevDefinitionField) field;
			FevExpressionResultType expressionResultType = definitionField
					.getExpressionResultType(dbState);
			if (expressionResultType.isTextBlockType()) {
				FevTextBlockExpression textBlockExpression = (FevTextBlockExpression) definitionField
						.getDefinitionExpression();
				textBlockTermReportFormatSpec = new FevNoteTextBlockTermReportFormatSpec(
						textBlockExpression.getPixelSize());
				return (FevNoteTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec;
			} else {
				// A non-text-block definition is only logged; the code then falls through to a
				// spec of -1 by -1.
				Log.fatal("Definition is not Text Block Type. Found:%s",
						expressionResultType);
			}

			textBlockTermReportFormatSpec = new FevNoteTextBlockTermReportFormatSpec(
					new FevDimension(width, minimumHeight));
		}
		// Change font to match the actual font:
		textBlockTermReportFormatSpec = ((FevNoteTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec)
				.getCopyWithUpdatedDisplayFont(font);
		return (FevNoteTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec;
	}

	public FevPoint getPosition() {
		return position;
	}

	public void setPosition(FevPoint position) {
		this.position = position;
	}

	public void setPositionFromNominalCharacterPosition(FevPoint nominalCharacterPosition) {
		// The font converts the nominal character point to pixels.
		position = FevFont.convertNominalCharacterPointToPixels(nominalCharacterPosition);
	}

	/**
	 * Returns the pixel position of the bottom right corner of the receiving term.
	 */
	public FevPoint getPixelPositionOfBottomRight(FevDBState dbState) {
		// Adds size to position, e.g. position (10,20) with size 30 by 12 gives (40,32).
		FevPoint position = getPosition();
		FevDimension size = getSize(dbState);
		return new FevPoint(position.getX() + size.getWidth(),
				position.getY() + size.getHeight());
	}
	
	/**
	 * Returns the rectangle occupied by the receiving term, taking in account
	 * the position component of the Rectangle
	 * 
	 * @return the rectangle occupied by the receiving term
	 */
	public FevRectangle getBoundingRectangle(FevDBState dbState) {
		return new FevRectangle(getPosition(), getSize(dbState));
	}

	/**
	 * Indicates whether the given point lies within the bounding rectangle of
	 * the receiving term.
	 * 
	 * @param point
	 * @param dbState
	 * @return true if the point is contained by the term
	 */
	public boolean containsPixelPoint(FevPoint point, FevDBState dbState) {
		FevRectangle rectangle = getBoundingRectangle(dbState);
		return rectangle.contains(point);
	}

	/**
	 * Convenience method for getting the size of the receiving term, delegating
	 * the job of reporting its size to its model element
	 * 
	 * @return the size of the receiving term
	 */
	public FevDimension getSize(FevDBState dbState) {
		// Builds the full design model each time, so every geometry call pays that cost.
		return getTextBlockModelElement(dbState).getSizeInPixels();
	}

	@Override
	public FevTextBlockTerm copy(FevParseElement parentParseElement) {
		// The copy is built with the new parent and its own fresh identifier, so it is not equal
		// to its source.
		FevTextBlockTerm copy = new FevTextBlockTerm(parentParseElement);
		copy.copyData(this);
		return copy;
	}

	/**
	 * Copies common data, then only the fields of the source's kind, then the shared specs, and
	 * finally recomputes the chooser ids. Fonts, expressions and action info are copied; format
	 * specs, units and stateful text are shared references, which stay separate because edits
	 * replace them with getCopyWith... results.
	 */
	public void copyData(FevTextBlockTerm source) {
		super.copyData(source);
		// 1.
		position = source.position;
		// 2.
		textBlockTermType = source.textBlockTermType;
		// The ink index is copied as is, including -1.
		inkColorIndex = source.inkColorIndex;
		// 8.
		if (source.font == null) {
			// A null source font stays null in the copy.
			font = null;
		} else {
			font = new FevMutableFont(source.font);
		}
		// 10
		justification = source.justification;
		sortPriority = source.sortPriority;
		// Fields of other kinds keep the values set by the constructor.
		switch (textBlockTermType) {
		// 3.
		case 101:
			statefulText = source.statefulText;
			// The locale map is copied, while the default text object is shared.
			localeMappedText = source.localeMappedText.copy();
			break;

		// 4.
		case 100:
			// Field terms also carry column data, since a field can be turned into a column.
			fieldExpression = source.fieldExpression.copy(this);
			columnType = source.columnType;
			columnIndex = source.columnIndex;
			columnUnitValueTextBlockTermReportFormatSpec = source.columnUnitValueTextBlockTermReportFormatSpec;
			columnUnit = source.columnUnit;
			columnTotalUnit = source.columnTotalUnit;
			break;

		// 6.
		case 102:
			specialExpressionType = source.specialExpressionType;
			// Each special expression is copied under this term as its new parent.
			pageNumberExpression = source.pageNumberExpression
					.copy(this);
			reportRunDateExpression = source.reportRunDateExpression
					.copy(this);
			reportRunTimeExpression = source.reportRunTimeExpression
					.copy(this);
			reportCurrentPeriodExpression = source.reportCurrentPeriodExpression
					.copy(this);
			reportNameExpression = source.reportNameExpression
					.copy(this);
			break;

		case 103:
			// Column terms copy their column settings in addition to the field expression.
			fieldExpression = source.fieldExpression.copy(this);
			columnType = source.columnType;
			columnIndex = source.columnIndex;
			columnSuppressed = source.columnSuppressed;
			horizontalShift = source.horizontalShift;
			columnUnitValueTextBlockTermReportFormatSpec = source.columnUnitValueTextBlockTermReportFormatSpec;
			columnUnit = source.columnUnit;
			columnTotalUnit = source.columnTotalUnit;
			columnUnitUseEntered = source.columnUnitUseEntered;
			textBlockColumnFormat = source.textBlockColumnFormat;
			break;

		default:
			Log.fatal("Unknown multiLineStatefulText block term type: %d",
					textBlockTermType);
		}

		// 5.
		statefulText = source.statefulText;
		// These specs are taken for every kind, so a later kind switch finds them set.
		textBlockTermReportFormatSpec = source.textBlockTermReportFormatSpec;
		pageNumberUnitValueTextBlockTermReportFormatSpec = source.pageNumberUnitValueTextBlockTermReportFormatSpec;
		runDateTextBlockTermReportFormatSpec = source.runDateTextBlockTermReportFormatSpec;
		runTimeTextBlockTermReportFormatSpec = source.runTimeTextBlockTermReportFormatSpec;
		stapledFileImageReportFormatSpec = source.stapledFileImageReportFormatSpec;
		// 11
		uniqueTextBlockTermErrorMessageID = source.uniqueTextBlockTermErrorMessageID;
		// 12
		if (source.actionInfo != null) {
			// Action info is copied only when present; otherwise the new term's null remains.
			actionInfo = source.actionInfo.copy();
		}
		// Chooser ids are derived from the copied units rather than copied.
		setColumnChooserUnitIDs();
	}

	// fixed properties
	public boolean isPartOfPaginationBlock() {
		// Same test as isContainedInReportPageBlock, made through this term's own clause checks
		// rather than the parent's.
		return isContainedInReportPageHeaderClause()
				|| isContainedInReportPageFooterClause();
	}
	
	public boolean isPartOfStapledFileField(){
		// Terms with no owner field are not part of a stapled file field.
		FevField ownerField = getOwnerField();
		if (ownerField == null) {
			return false;
		}
		return ownerField.isStapledFile();
	}

	public FevPageNumberExpression getPageNumberExpression() {
		// Logged when the special type is not page number; the expression is still returned.
		if (specialExpressionType != 1) {
			Log.fatal(
					"Attempt to get a page number expression from a term that is of type: %d",
					specialExpressionType);
		}
		return pageNumberExpression;
	}

	@Override
	public ArrayList<FevPageNumberExpression> getPageNumberExpressions() {
		// Only field terms and page-number specials contribute; every other case returns null, so
		// callers must handle null.
		switch (textBlockTermType) {
		case 100:
			return fieldExpression.getPageNumberExpressions();
		case 101:
			return null;
		case 102:
			switch (specialExpressionType) {
			case 0:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
				return null;
			case 1:
				return pageNumberExpression.getPageNumberExpressions();
			default:
				Log.fatal("Unknown special expression type: %d",
						specialExpressionType);
				return null;
			}
		case 103:
			return null;
		default:
			Log.fatal("Unknown text block term type: %d", textBlockTermType);
			return null;
		}
	}

	@Override
	public ArrayList<FevNumberPagesExpression> getNumberPagesExpressions() {
		// Same dispatch as getPageNumberExpressions, for number-of-pages expressions.
		switch (textBlockTermType) {
		case 100:
			return fieldExpression.getNumberPagesExpressions();
		case 101:
			return null;
		case 102:
			switch (specialExpressionType) {
			case 0:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
				return null;
			case 1:
				return pageNumberExpression.getNumberPagesExpressions();
			default:
				Log.fatal("Unknown special expression type: %d",
						specialExpressionType);
				return null;
			}
		case 103:
			return null;
		default:
			Log.fatal("Unknown text block term type: %d", textBlockTermType);
			return null;
		}
	}

	// attributes:

	private boolean isInDirectorGroupFormAndInOfficeBackGroundStatement() {
		// A director group form is recognised by an owner field that has no parent form.
		boolean onDirectorForm = getParentTextBlockExpression()
				.getOwnerField() != null
				&& getParentTextBlockExpression().getOwnerField()
						.getParentForm() == null;
		if (!onDirectorForm) {
			return false;
		}

		// The text block must also sit directly inside an office background statement.
		FevParseElement parseElement = getParentTextBlockExpression()
				.getParentParseElement();
		if (!(parseElement instanceof FevStatement)) {
			return false;
		}
		FevStatement parentStatement = (FevStatement) parseElement;
		return parentStatement.isOfficeBackgroundStatement();
	}

	private FevString getColorChoice() {
		// Name of the ink colour for the current index, shown as dynamic choice text.
		return FevComponentData.getNameOfInkColorFromIndex(inkColorIndex);
	}

	public boolean isColumn() {
		// Switched-off columns (negative) and the unset sentinel both count as not a column.
		return columnIndex >= 0;
	}

	public boolean isOriginalColumn() {
		// Original columns have type 800; isInjectedColumn covers active columns of the other
		// types.
		return columnIndex >= 0
				&& columnType == 800;
	}
	
	public boolean isInjectedColumn() {
		return isColumn()
				&& !isOriginalColumn();
	}
	
	public FevColumnTextBlockTermInfo getColumnTextBlockTermInfo(FevDBState dbState){
		// The held spec must be a unit-value spec; it is passed twice to the info object.
		if (!(textBlockTermReportFormatSpec instanceof FevUnitValueTextBlockTermReportFormatSpec)){
			Log.fatal("Expecting FevUnitValueTextBlockTermReportFormatSpec. Found: %s",
					textBlockTermReportFormatSpec.getClassName());
		} 
		// Captures index, type, level, left x, current width, field, units and font so another
		// term can be aligned to this column.
		FevColumnTextBlockTermInfo columnTextBlockTermInfo = 
				new FevColumnTextBlockTermInfo(columnIndex, columnType, 
						getReportLevel(),
						position.getX(), 
						getSize(dbState).getWidth(),
						(FevUnitValueTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec,
						fieldExpression,
						(FevUnitValueTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec,
						columnUnit,columnTotalUnit,font);
		return columnTextBlockTermInfo;

	}
	
	public void updateFromColumnTextBlockTermInfo(FevColumnTextBlockTermInfo columnTextBlockTermInfo){
		columnIndex = columnTextBlockTermInfo.getColumnIndex();
		// Only the horizontal position is taken from the info; the vertical position is kept.
		int y = getPosition().getY();
		setPosition(new FevPoint(columnTextBlockTermInfo.getColumnPosition(),y));
		columnUnit = columnTextBlockTermInfo.getColumnUnit();
		columnTotalUnit = columnTextBlockTermInfo.getColumnTotalUnit();
		textBlockTermReportFormatSpec = columnTextBlockTermInfo.getUnitValueTextBlockTermReportFormatSpec();
		// The font is wrapped in a new mutable font by setFont.
		setFont(columnTextBlockTermInfo.getColumnFont());
	}

	private int getColumnWidth(FevParseContext parseContext) {
		return getTextBlockModelElement(parseContext.getDBState()).getSizeInPixels().getWidth();
	}

	/**
	 * Returns the horizontal extent for a column, as a FevPoint (the
	 * horizontal left and right offsets for the column) of the receiving term.
	 * 
	 * @param parseContext
	 * @return the left and right offsets of the column
	 */
	public FevPoint getColumnExtent(FevParseContext parseContext) {
		// Returns left and right x packed in a FevPoint: x 100 with width 60 gives (100,160).
		return new FevPoint(getPosition().getX(), getPosition().getX()
				+ getColumnWidth(parseContext));
	}

	/**
	 * @return the columnIndex
	 */
	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	/**
	 * @return the horizontalShift
	 */
	public int getHorizontalShift() {
		return horizontalShift;
	}

	/**
	 * @param horizontalShift
	 *            the horizontalShift to set
	 */
	public void setHorizontalShift(int horizontalShift) {
		this.horizontalShift = horizontalShift;
	}

	/**
	 * @return the columnSuppressed
	 */
	public boolean isColumnSuppressed() {
		return columnSuppressed;
	}

	/**
	 * @param columnSuppressed
	 *            the columnSuppressed to set
	 */
	public void setColumnSuppressed(boolean columnSuppressed) {
		this.columnSuppressed = columnSuppressed;
	}


	/**
	 * @param columnUnitValueTextBlockTermReportFormatSpec
	 *            the columnUnitValueTextBlockTermReportFormatSpec to set
	 */
	public void setColumnUnitValueTextBlockTermReportFormatSpec(
			FevUnitValueTextBlockTermReportFormatSpec columnUnitValueTextBlockTermReportFormatSpec) {
		this.columnUnitValueTextBlockTermReportFormatSpec = columnUnitValueTextBlockTermReportFormatSpec;
	}

	/**
	 * @return the columnUnit
	 */
	public FevUnit getColumnUnit() {
		return columnUnit;
	}

	/**
	 * @param columnUnit
	 *            the columnUnit to set
	 */
	public void setColumnUnit(FevUnit columnUnit) {
		this.columnUnit = columnUnit;
	}

	/**
	 * @return the columnTotalUnit
	 */
	public FevUnit getColumnTotalUnit() {
		return columnTotalUnit;
	}

	/**
	 * @param columnTotalUnit
	 *            the columnTotalUnit to set
	 */
	public void setColumnTotalUnit(FevUnit columnTotalUnit) {
		this.columnTotalUnit = columnTotalUnit;
	}

	
	public int getReportLevel() {
		// The report level comes from the parent expression.
		return getParentTextBlockExpression().getReportLevel();
	}

    /**
     * Old character positions are scaled by POSITION_SCALE / 10 = 10 and POSITION_SCALE / 5 = 20.
     */
    private static final int POSITION_SCALE = 100;
    /**
     * Same value as COLUMN_INDEX_UNSET.
     */
    private static final int INVALID_SHOW_COLUMN_INDEX = -10000;

    /**
     * Writes the version 10 layout: header, common fields, a kind-specific part, action info and
     * trailer; readExpressionTermData_V10 reads the same order, so both must change together.
     */
    @Override
    public void writeExpressionTermData( FevOutputStream out )
        throws FevStreamException
    {
        //This method must write the exact same structure
        //as the read methods can accept!

        out.writeHandleStartMarker( handle );

        out.writeInt( textBlockTermType );
        position.write( out );
        positionNudge.write( out );
        sizeAdjustment.write( out );
        // The format spec may be null, so a null-aware write is used.
        out.writePossiblyNullTextBlockTermReportFormatSpec( textBlockTermReportFormatSpec );
        out.writeInt(inkColorIndex);
        // The font is written without a null check, so a term must have a font before it is saved.
        font.write( out );
        out.writeInt( justification );
        out.writeInt( sortPriority );
        switch ( textBlockTermType )
        {
        // Field terms write their expression and column data, with units that may be null.
        case 100:
            fieldExpression.write( out );
            out.writeInt( columnType );
            out.writeInt( columnIndex );
            out.writePossiblyNullUnit (columnUnit);
            out.writePossiblyNullUnit (columnTotalUnit);
            break;
        case 101:
            statefulText.write( out );
            localeMappedText.write( out );
            break;
        // All special expressions and specs are written whatever the special type, which the
        // constructor makes possible by always creating them.
        case 102:
            out.writeInt( specialExpressionType );
            pageNumberExpression.write( out );
            reportRunDateExpression.write( out );
            reportRunTimeExpression.write( out );
            reportCurrentPeriodExpression.write( out );
            reportNameExpression.write( out );
            pageNumberUnitValueTextBlockTermReportFormatSpec.write( out );
            runDateTextBlockTermReportFormatSpec.write( out );
            runTimeTextBlockTermReportFormatSpec.write( out );
            break;
        // Column units are written without a null check, so a column term needs both units set
        // before it is saved.
        case 103:
            out.writeInt( columnType );
            out.writeInt( columnIndex );
            out.writeBoolean( columnSuppressed );
            out.writeInt( horizontalShift );
            columnUnitValueTextBlockTermReportFormatSpec.write( out );
            columnUnit.write( out );
            columnTotalUnit.write( out );
            textBlockColumnFormat.write( out );
            fieldExpression.write( out );
            break;
        default:
            Log.fatal(
                "Unknown text block term type: %d",
                textBlockTermType );
            break;
        }
        // Action info is written last, possibly null, after the kind-specific data.
        out.writePossiblyNullFevActionInfo( actionInfo );
        out.writeHandleEndMarker( handle );
    }

    /**
     * The version set before this call selects the reader; after reading, old positions are
     * converted, the version is raised to the current one and chooser ids are derived from the
     * units read.
     */
    @Override
    public void readExpressionTermData( FevInputStream in )
        throws FevStreamException
    {
        //This method must be able to read what the corresponding
        //write method outputs.
        switch ( getVersion() )
        {
        case 0:
            readExpressionTermData_V0( in );
            break;
        case 1:
            readExpressionTermData_V1( in );
            break;
        case 2:
            readExpressionTermData_V2( in );
            break;
        case 3:
            readExpressionTermData_V3( in );
            break;
        case 4:
            readExpressionTermData_V4( in );
            break;
        case 5:
            readExpressionTermData_V5( in );
            break;
        case 6:
            readExpressionTermData_V6( in );
            break;
        case 7:
            readExpressionTermData_V7( in );
            break;
        case 8:
            readExpressionTermData_V8( in );
            break;
        case 9:
            readExpressionTermData_V9( in );
            break;
        case 10:
            readExpressionTermData_V10( in );
            break;
        default:
            Log.fatal( "Unknown version: %d", getVersion() );
            break;
        }

        // Versions before 7 stored character positions, so they are converted to pixels.
        if ( getVersion() < 7 )
        {
            convertCharacterPositionToPixels();
        }

        // Raising the version here makes the next write use the newest layout.
        setVersion( CURRENT_VERSION );
        setColumnChooserUnitIDs();

    }

//
// When FevTextBlockTerms versions < 7, they use character/line 
// (row/column) positioning for the terms. When versions >= 7, pixel values 
// are used. The method below simply converts the old character/line 
// positions to pixel positions.
//
    private void convertCharacterPositionToPixels()
    {
        // Passes scale factors 10 and 20 (POSITION_SCALE / 10 and POSITION_SCALE / 5) to the
        // point.
        position = position.scale( POSITION_SCALE / 10, POSITION_SCALE / 5 );
    }

    /**
     * Version 0 stores no ink colour, font, justification or sort priority; field terms store only
     * their expression; those values keep their constructor defaults.
     */
    public void readExpressionTermData_V0( FevInputStream in )
        throws FevStreamException
    {
        in.readHandleStartMarker( handle );

        textBlockTermType = in.readInt();
        position = FevPoint.constructFevPointFromInputStream( in );
        textBlockTermReportFormatSpec = in.readPossiblyNullTextBlockTermReportFormatSpec();
        switch ( textBlockTermType )
        {
        case 100:
            fieldExpression = FevFieldExpression.
                constructFieldExpressionFromInputStream( this, in );
            break;
        case 101:
            statefulText = FevStatefulText.
                constructFevStatefulTextFromInputStream( in );
            break;
        case 102:
            specialExpressionType = in.readInt();
            pageNumberExpression = FevPageNumberExpression.
                constructFevPageNumberExpressionFromInputStream( this, in );
            reportRunDateExpression = FevCurrentDateExpression.
                constructFevCurrentDateExpressionFromInputStream( this, in );
            reportRunTimeExpression = FevCurrentTimeExpression.
                constructFevCurrentTimeExpressionFromInputStream( this, in );
            reportCurrentPeriodExpression = FevCalendarExpression.
                constructFevCurrentDateExpressionFromInputStream( this, in );
            reportNameExpression = FevTextBlockExpression.
                constructFevTextBlockExpressionFromInputStream( this, in );
            pageNumberUnitValueTextBlockTermReportFormatSpec = FevUnitValueTextBlockTermReportFormatSpec.
                constructFevUnitValueTextBlockTermReportFormatSpecFromInputStream( in );
            runDateTextBlockTermReportFormatSpec = FevDateTextBlockTermReportFormatSpec.
                constructFevDateTextBlockTermReportFormatSpecFromInputStream( in );
            runTimeTextBlockTermReportFormatSpec = FevTimeTextBlockTermReportFormatSpec.
                constructFevTimeTextBlockTermReportFormatSpecFromInputStream( in );
            break;
        case 103:
            // Column data in version 0 has no column format and no field expression.
            columnType = in.readInt();
            columnIndex = in.readInt();
            columnSuppressed = in.readBoolean();
            horizontalShift = in.readInt();
            columnUnitValueTextBlockTermReportFormatSpec = FevUnitValueTextBlockTermReportFormatSpec.
                constructFevUnitValueTextBlockTermReportFormatSpecFromInputStream( in );
            columnUnit = FevUnit.constructFevUnitFromInputStream( in );
            // Like the current reader, this sets columnUnitUseEntered from whether the unit it
            // read is a control unit.
            columnUnitUseEntered = columnUnit.isControl();
            columnTotalUnit = FevUnit.constructFevUnitFromInputStream( in );
            break;
        default:
            Log.fatal(
                "Unknown multiLineStatefulText block term type: %d",
                textBlockTermType );
        }

        in.readHandleEndMarker( handle );
    }

    /**
     * Version 1 adds column index, type and possibly-null units to field terms.
     */
    public void readExpressionTermData_V1( FevInputStream in )
        throws FevStreamException
    {
        in.readHandleStartMarker( handle );

        textBlockTermType = in.readInt();
        position = FevPoint.constructFevPointFromInputStream( in );
        textBlockTermReportFormatSpec = in.readPossiblyNullTextBlockTermReportFormatSpec();
        switch ( textBlockTermType )
        {
        case 100:
            fieldExpression = FevFieldExpression.
                constructFieldExpressionFromInputStream( this, in );
            columnType = in.readInt();
            columnIndex = in.readInt();
            columnUnit = in.readPossiblyNullUnit();
            columnTotalUnit = in.readPossiblyNullUnit();
            break;
        case 101:
            statefulText = FevStatefulText.
                constructFevStatefulTextFromInputStream( in );
            break;
        case 102:
            specialExpressionType = in.readInt();
            pageNumberExpression = FevPageNumberExpression.
                constructFevPageNumberExpressionFromInputStream( this, in );
            reportRunDateExpression = FevCurrentDateExpression.
                constructFevCurrentDateExpressionFromInputStream( this, in );
            reportRunTimeExpression = FevCurrentTimeExpression.
                constructFevCurrentTimeExpressionFromInputStream( this, in );
            reportCurrentPeriodExpression = FevCalendarExpression.
                constructFevCurrentDateExpressionFromInputStream( this, in );
            reportNameExpression = FevTextBlockExpression.
                constructFevTextBlockExpressionFromInputStream( this, in );
            pageNumberUnitValueTextBlockTermReportFormatSpec = FevUnitValueTextBlockTermReportFormatSpec.
                constructFevUnitValueTextBlockTermReportFormatSpecFromInputStream( in );
            runDateTextBlockTermReportFormatSpec = FevDateTextBlockTermReportFormatSpec.
                constructFevDateTextBlockTermReportFormatSpecFromInputStream( in );
            runTimeTextBlockTermReportFormatSpec = FevTimeTextBlockTermReportFormatSpec.
                constructFevTimeTextBlockTermReportFormatSpecFromInputStream( in );
            break;
        case 103:
            columnType = in.readInt();
            columnIndex = in.readInt();
            columnSuppressed = in.readBoolean();
            horizontalShift = in.readInt();
            columnUnitValueTextBlockTermReportFormatSpec = FevUnitValueTextBlockTermReportFormatSpec.
                constructFevUnitValueTextBlockTermReportFormatSpecFromInputStream( in );
            columnUnit = FevUnit.constructFevUnitFromInputStream( in );
            columnTotalUnit = FevUnit.constructFevUnitFromInputStream( in );
            break;
        default:
            Log.fatal(
                "Unknown multiLineStatefulText block term type: %d",
                textBlockTermType );
        }

        in.readHandleEndMarker( handle );
    }

    /**
     * Version 2 adds the ink colour index after the format spec.
     */
    public void readExpressionTermData_V2( FevInputStream in )
        throws FevStreamException
    {
        in.readHandleStartMarker( handle );

        textBlockTermType = in.readInt();
        position = FevPoint.constructFevPointFromInputStream( in );
        textBlockTermReportFormatSpec = in.readPossiblyNullTextBlockTermReportFormatSpec();
        inkColorIndex = in.readInt();
        switch ( textBlockTermType )
        {
        case 100:
            fieldExpression = FevFieldExpression.
                constructFieldExpressionFromInputStream( this, in );
            columnType = in.readInt();
            columnIndex = in.readInt();
            columnUnit = in.readPossiblyNullUnit();
            columnTotalUnit = in.readPossiblyNullUnit();
            break;
        case 101:
            statefulText = FevStatefulText.
                constructFevStatefulTextFromInputStream( in );
            break;
        case 102:
            specialExpressionType = in.readInt();
            pageNumberExpression = FevPageNumberExpression.
                constructFevPageNumberExpressionFromInputStream( this, in );
            reportRunDateExpression = FevCurrentDateExpression.
                constructFevCurrentDateExpressionFromInputStream( this, in );
            reportRunTimeExpression = FevCurrentTimeExpression.
                constructFevCurrentTimeExpressionFromInputStream( this, in );
            reportCurrentPeriodExpression = FevCalendarExpression.
                constructFevCurrentDateExpressionFromInputStream( this, in );
            reportNameExpression = FevTextBlockExpression.
                constructFevTextBlockExpressionFromInputStream( this, in );
            pageNumberUnitValueTextBlockTermReportFormatSpec = FevUnitValueTextBlockTermReportFormatSpec.
                constructFevUnitValueTextBlockTermReportFormatSpecFromInputStream( in );
            runDateTextBlockTermReportFormatSpec = FevDateTextBlockTermReportFormatSpec.
                constructFevDateTextBlockTermReportFormatSpecFromInputStream( in );
            runTimeTextBlockTermReportFormatSpec = FevTimeTextBlockTermReportFormatSpec.
                constructFevTimeTextBlockTermReportFormatSpecFromInputStream( in );
            break;
        case 103:
            columnType = in.readInt();
            columnIndex = in.readInt();
            columnSuppressed = in.readBoolean();
            horizontalShift = in.readInt();
            columnUnitValueTextBlockTermReportFormatSpec = FevUnitValueTextBlockTermReportFormatSpec.
                constructFevUnitValueTextBlockTermReportFormatSpecFromInputStream( in );
            columnUnit = FevUnit.constructFevUnitFromInputStream( in );
            columnTotalUnit = FevUnit.constructFevUnitFromInputStream( in );
            break;
        default:
            Log.fatal(
                "Unknown multiLineStatefulText block term type: %d",
                textBlockTermType );
        }

        in.readHandleEndMarker( handle );
    }

    /**
     * Version 3 adds the column format to column terms.
     */
    public void readExpressionTermData_V3( FevInputStream in )
        throws FevStreamException
    {
        in.readHandleStartMarker( handle );

        textBlockTermType = in.readInt();
        position = FevPoint.constructFevPointFromInputStream( in );
        textBlockTermReportFormatSpec = in.readPossiblyNullTextBlockTermReportFormatSpec();
        inkColorIndex = in.readInt();
        switch ( textBlockTermType )
        {
        case 100:
            fieldExpression = FevFieldExpression.
                constructFieldExpressionFromInputStream( this, in );
            columnType = in.readInt();
            columnIndex = in.readInt();
            columnUnit = in.readPossiblyNullUnit();
            columnTotalUnit = in.readPossiblyNullUnit();
            break;
        case 101:
            statefulText = FevStatefulText.
                constructFevStatefulTextFromInputStream( in );
            break;
        case 102:
            specialExpressionType = in.readInt();
            pageNumberExpression = FevPageNumberExpression.
                constructFevPageNumberExpressionFromInputStream( this, in );
            reportRunDateExpression = FevCurrentDateExpression.
                constructFevCurrentDateExpressionFromInputStream( this, in );
            reportRunTimeExpression = FevCurrentTimeExpression.
                constructFevCurrentTimeExpressionFromInputStream( this, in );
            reportCurrentPeriodExpression = FevCalendarExpression.
                constructFevCurrentDateExpressionFromInputStream( this, in );
            reportNameExpression = FevTextBlockExpression.
                constructFevTextBlockExpressionFromInputStream( this, in );
            pageNumberUnitValueTextBlockTermReportFormatSpec = FevUnitValueTextBlockTermReportFormatSpec.
                constructFevUnitValueTextBlockTermReportFormatSpecFromInputStream( in );
            runDateTextBlockTermReportFormatSpec = FevDateTextBlockTermReportFormatSpec.
                constructFevDateTextBlockTermReportFormatSpecFromInputStream( in );
            runTimeTextBlockTermReportFormatSpec = FevTimeTextBlockTermReportFormatSpec.
                constructFevTimeTextBlockTermReportFormatSpecFromInputStream( in );
            break;
        case 103:
            columnType = in.readInt();
            columnIndex = in.readInt();
            columnSuppressed = in.readBoolean();
            horizontalShift = in.readInt();
            columnUnitValueTextBlockTermReportFormatSpec = FevUnitValueTextBlockTermReportFormatSpec.
                constructFevUnitValueTextBlockTermReportFormatSpecFromInputStream( in );
            columnUnit = FevUnit.constructFevUnitFromInputStream( in );
            columnTotalUnit = FevUnit.constructFevUnitFromInputStream( in );
            textBlockColumnFormat = new FevTextBlockColumnFormat( in );
            break;
        default:
            Log.fatal(
                "Unknown multiLineStatefulText block term type: %d",
                textBlockTermType );
        }

        in.readHandleEndMarker( handle );
    }

    /**
     * Version 4 adds the field expression to column terms.
     */
    public void readExpressionTermData_V4( FevInputStream in )
        throws FevStreamException
    {
        in.readHandleStartMarker( handle );

        textBlockTermType = in.readInt();
        position = FevPoint.constructFevPointFromInputStream( in );
        textBlockTermReportFormatSpec = in.readPossiblyNullTextBlockTermReportFormatSpec();
        inkColorIndex = in.readInt();
        switch ( textBlockTermType )
        {
        case 100:
            fieldExpression = FevFieldExpression.
                constructFieldExpressionFromInputStream( this, in );
            columnType = in.readInt();
            columnIndex = in.readInt();
            columnUnit = in.readPossiblyNullUnit();
            columnTotalUnit = in.readPossiblyNullUnit();
            break;
        case 101:
            statefulText = FevStatefulText.
                constructFevStatefulTextFromInputStream( in );
            break;
        case 102:
            specialExpressionType = in.readInt();
            pageNumberExpression = FevPageNumberExpression.
                constructFevPageNumberExpressionFromInputStream( this, in );
            reportRunDateExpression = FevCurrentDateExpression.
                constructFevCurrentDateExpressionFromInputStream( this, in );
            reportRunTimeExpression = FevCurrentTimeExpression.
                constructFevCurrentTimeExpressionFromInputStream( this, in );
            reportCurrentPeriodExpression = FevCalendarExpression.
                constructFevCurrentDateExpressionFromInputStream( this, in );
            reportNameExpression = FevTextBlockExpression.
                constructFevTextBlockExpressionFromInputStream( this, in );
            pageNumberUnitValueTextBlockTermReportFormatSpec = FevUnitValueTextBlockTermReportFormatSpec.
                constructFevUnitValueTextBlockTermReportFormatSpecFromInputStream( in );
            runDateTextBlockTermReportFormatSpec = FevDateTextBlockTermReportFormatSpec.
                constructFevDateTextBlockTermReportFormatSpecFromInputStream( in );
            runTimeTextBlockTermReportFormatSpec = FevTimeTextBlockTermReportFormatSpec.
                constructFevTimeTextBlockTermReportFormatSpecFromInputStream( in );
            break;
        case 103:
            columnType = in.readInt();
            columnIndex = in.readInt();
            columnSuppressed = in.readBoolean();
            horizontalShift = in.readInt();
            columnUnitValueTextBlockTermReportFormatSpec = FevUnitValueTextBlockTermReportFormatSpec.
                constructFevUnitValueTextBlockTermReportFormatSpecFromInputStream( in );
            columnUnit = FevUnit.constructFevUnitFromInputStream( in );
            columnTotalUnit = FevUnit.constructFevUnitFromInputStream( in );
            textBlockColumnFormat = new FevTextBlockColumnFormat( in );
            fieldExpression = FevFieldExpression.
                constructFieldExpressionFromInputStream( this, in );
            break;
        default:
            Log.fatal(
                "Unknown multiLineStatefulText block term type: %d",
                textBlockTermType );
        }

        in.readHandleEndMarker( handle );
    }


    /**
     * Version 5 adds the font after the ink colour; the kind sections are read in a different case
     * order, with the same per-kind contents.
     */
    public void readExpressionTermData_V5(FevInputStream in) throws FevStreamException {
        in.readHandleStartMarker(handle);
        textBlockTermType = in.readInt();
        position = FevPoint.constructFevPointFromInputStream(in);
        textBlockTermReportFormatSpec = in.readPossiblyNullTextBlockTermReportFormatSpec();
        inkColorIndex = in.readInt();
        font = new FevMutableFont(FevFont.constructFevFontFromInputStream(in));

        switch (textBlockTermType) {
            case 101:
                statefulText = FevStatefulText.constructFevStatefulTextFromInputStream(in);
                break;
            case 100:
                fieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
                columnType = in.readInt();
                columnIndex = in.readInt();
                columnUnit = in.readPossiblyNullUnit();
                columnTotalUnit = in.readPossiblyNullUnit();
                break;
            case 103:
                columnType = in.readInt();
                columnIndex = in.readInt();
                columnSuppressed = in.readBoolean();
                horizontalShift = in.readInt();
                columnUnitValueTextBlockTermReportFormatSpec = FevUnitValueTextBlockTermReportFormatSpec.constructFevUnitValueTextBlockTermReportFormatSpecFromInputStream(in);
                columnUnit = FevUnit.constructFevUnitFromInputStream(in);
                columnTotalUnit = FevUnit.constructFevUnitFromInputStream(in);
                textBlockColumnFormat = new FevTextBlockColumnFormat(in);
                fieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
                break;
            case 102:
                specialExpressionType = in.readInt();
                pageNumberExpression = FevPageNumberExpression.constructFevPageNumberExpressionFromInputStream(this, in);
                reportRunDateExpression = FevCurrentDateExpression.constructFevCurrentDateExpressionFromInputStream(this, in);
                reportRunTimeExpression = FevCurrentTimeExpression.constructFevCurrentTimeExpressionFromInputStream(this, in);
                reportCurrentPeriodExpression = FevCalendarExpression.constructFevCurrentDateExpressionFromInputStream(this, in);
                reportNameExpression = FevTextBlockExpression.constructFevTextBlockExpressionFromInputStream(this, in);
                pageNumberUnitValueTextBlockTermReportFormatSpec =
                        FevUnitValueTextBlockTermReportFormatSpec.constructFevUnitValueTextBlockTermReportFormatSpecFromInputStream(in);
                runDateTextBlockTermReportFormatSpec = FevDateTextBlockTermReportFormatSpec.constructFevDateTextBlockTermReportFormatSpecFromInputStream(in);
                runTimeTextBlockTermReportFormatSpec = FevTimeTextBlockTermReportFormatSpec.constructFevTimeTextBlockTermReportFormatSpecFromInputStream(in);
                break;
            default:
                Log.fatal("Unknown multiLineStatefulText block term type: %d", textBlockTermType);
        }

        in.readHandleEndMarker(handle);
    }

    /**
     * Version 6 adds justification after the font.
     */
    public void readExpressionTermData_V6(FevInputStream in) throws FevStreamException {
        in.readHandleStartMarker(handle);
        textBlockTermType = in.readInt();
        position = FevPoint.constructFevPointFromInputStream(in);
        textBlockTermReportFormatSpec = in.readPossiblyNullTextBlockTermReportFormatSpec();
        inkColorIndex = in.readInt();
        font = new FevMutableFont(FevFont.constructFevFontFromInputStream(in));
        justification = in.readInt();

        switch (textBlockTermType) {
            case 101:
                statefulText = FevStatefulText.constructFevStatefulTextFromInputStream(in);
                break;
            case 100:
                fieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
                columnType = in.readInt();
                columnIndex = in.readInt();
                columnUnit = in.readPossiblyNullUnit();
                columnTotalUnit = in.readPossiblyNullUnit();
                break;
            case 103:
                columnType = in.readInt();
                columnIndex = in.readInt();
                columnSuppressed = in.readBoolean();
                horizontalShift = in.readInt();
                columnUnitValueTextBlockTermReportFormatSpec = FevUnitValueTextBlockTermReportFormatSpec.constructFevUnitValueTextBlockTermReportFormatSpecFromInputStream(in);
                columnUnit = FevUnit.constructFevUnitFromInputStream(in);
                columnTotalUnit = FevUnit.constructFevUnitFromInputStream(in);
                textBlockColumnFormat = new FevTextBlockColumnFormat(in);
                fieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
                break;
            case 102:
                specialExpressionType = in.readInt();
                pageNumberExpression = FevPageNumberExpression.constructFevPageNumberExpressionFromInputStream(this, in);
                reportRunDateExpression = FevCurrentDateExpression.constructFevCurrentDateExpressionFromInputStream(this, in);
                reportRunTimeExpression = FevCurrentTimeExpression.constructFevCurrentTimeExpressionFromInputStream(this, in);
                reportCurrentPeriodExpression = FevCalendarExpression.constructFevCurrentDateExpressionFromInputStream(this, in);
                reportNameExpression = FevTextBlockExpression.constructFevTextBlockExpressionFromInputStream(this, in);
                pageNumberUnitValueTextBlockTermReportFormatSpec =
                        FevUnitValueTextBlockTermReportFormatSpec.constructFevUnitValueTextBlockTermReportFormatSpecFromInputStream(in);
                runDateTextBlockTermReportFormatSpec = FevDateTextBlockTermReportFormatSpec.constructFevDateTextBlockTermReportFormatSpecFromInputStream(in);
                runTimeTextBlockTermReportFormatSpec = FevTimeTextBlockTermReportFormatSpec.constructFevTimeTextBlockTermReportFormatSpecFromInputStream(in);
                break;
            default:
                Log.fatal("Unknown multiLineStatefulText block term type: %d", textBlockTermType);
        }

        in.readHandleEndMarker(handle);
    }

    /**
     * Version 7 adds nudge and size adjustment after the position, and sort priority after
     * justification; from here positions are already in pixels.
     */
    public void readExpressionTermData_V7(FevInputStream in) throws FevStreamException {
        in.readHandleStartMarker(handle);
        textBlockTermType = in.readInt();
        position = FevPoint.constructFevPointFromInputStream(in);
        positionNudge = FevPoint.constructFevPointFromInputStream(in);
        sizeAdjustment = new FevDimension(in);
        textBlockTermReportFormatSpec = in.readPossiblyNullTextBlockTermReportFormatSpec();
        inkColorIndex = in.readInt();
        font = new FevMutableFont(FevFont.constructFevFontFromInputStream(in));
        justification = in.readInt();
        sortPriority = in.readInt();

        switch (textBlockTermType) {
            case 101:
                statefulText = FevStatefulText.constructFevStatefulTextFromInputStream(in);
                break;
            case 100:
                fieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
                columnType = in.readInt();
                columnIndex = in.readInt();
                columnUnit = in.readPossiblyNullUnit();
                columnTotalUnit = in.readPossiblyNullUnit();
                break;
            case 103:
                columnType = in.readInt();
                columnIndex = in.readInt();
                columnSuppressed = in.readBoolean();
                horizontalShift = in.readInt();
                columnUnitValueTextBlockTermReportFormatSpec = FevUnitValueTextBlockTermReportFormatSpec.constructFevUnitValueTextBlockTermReportFormatSpecFromInputStream(in);
                columnUnit = FevUnit.constructFevUnitFromInputStream(in);
                columnTotalUnit = FevUnit.constructFevUnitFromInputStream(in);
                textBlockColumnFormat = new FevTextBlockColumnFormat(in);
                fieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
                break;
            case 102:
                specialExpressionType = in.readInt();
                pageNumberExpression = FevPageNumberExpression.constructFevPageNumberExpressionFromInputStream(this, in);
                reportRunDateExpression = FevCurrentDateExpression.constructFevCurrentDateExpressionFromInputStream(this, in);
                reportRunTimeExpression = FevCurrentTimeExpression.constructFevCurrentTimeExpressionFromInputStream(this, in);
                reportCurrentPeriodExpression = FevCalendarExpression.constructFevCurrentDateExpressionFromInputStream(this, in);
                reportNameExpression = FevTextBlockExpression.constructFevTextBlockExpressionFromInputStream(this, in);
                pageNumberUnitValueTextBlockTermReportFormatSpec =
                        FevUnitValueTextBlockTermReportFormatSpec.constructFevUnitValueTextBlockTermReportFormatSpecFromInputStream(in);
                runDateTextBlockTermReportFormatSpec = FevDateTextBlockTermReportFormatSpec.constructFevDateTextBlockTermReportFormatSpecFromInputStream(in);
                runTimeTextBlockTermReportFormatSpec = FevTimeTextBlockTermReportFormatSpec.constructFevTimeTextBlockTermReportFormatSpecFromInputStream(in);
                break;
            default:
                Log.fatal("Unknown multiLineStatefulText block term type: %d", textBlockTermType);
        }

        in.readHandleEndMarker(handle);
    }

    /**
     * Version 8 reads the same fields in the same order as version 7.
     */
    public void readExpressionTermData_V8(FevInputStream in) throws FevStreamException {
        in.readHandleStartMarker(handle);
        textBlockTermType = in.readInt();
        position = FevPoint.constructFevPointFromInputStream(in);
        positionNudge = FevPoint.constructFevPointFromInputStream(in);
        sizeAdjustment = new FevDimension(in);
        textBlockTermReportFormatSpec = in.readPossiblyNullTextBlockTermReportFormatSpec();
        inkColorIndex = in.readInt();
        font = new FevMutableFont(FevFont.constructFevFontFromInputStream(in));
        justification = in.readInt();
        sortPriority = in.readInt();

        switch (textBlockTermType) {
            case 100:
                fieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
                columnType = in.readInt();
                columnIndex = in.readInt();
                columnUnit = in.readPossiblyNullUnit();
                columnTotalUnit = in.readPossiblyNullUnit();
                break;
            case 101:
                statefulText = FevStatefulText.constructFevStatefulTextFromInputStream(in);
                break;
            case 102:
                specialExpressionType = in.readInt();
                pageNumberExpression = FevPageNumberExpression.constructFevPageNumberExpressionFromInputStream(this, in);
                reportRunDateExpression = FevCurrentDateExpression.constructFevCurrentDateExpressionFromInputStream(this, in);
                reportRunTimeExpression = FevCurrentTimeExpression.constructFevCurrentTimeExpressionFromInputStream(this, in);
                reportCurrentPeriodExpression = FevCalendarExpression.constructFevCurrentDateExpressionFromInputStream(this, in);
                reportNameExpression = FevTextBlockExpression.constructFevTextBlockExpressionFromInputStream(this, in);
                pageNumberUnitValueTextBlockTermReportFormatSpec =
                        FevUnitValueTextBlockTermReportFormatSpec.constructFevUnitValueTextBlockTermReportFormatSpecFromInputStream(in);
                runDateTextBlockTermReportFormatSpec = FevDateTextBlockTermReportFormatSpec.constructFevDateTextBlockTermReportFormatSpecFromInputStream(in);
                runTimeTextBlockTermReportFormatSpec = FevTimeTextBlockTermReportFormatSpec.constructFevTimeTextBlockTermReportFormatSpecFromInputStream(in);
                break;
            case 103:
                columnType = in.readInt();
                columnIndex = in.readInt();
                columnSuppressed = in.readBoolean();
                horizontalShift = in.readInt();
                columnUnitValueTextBlockTermReportFormatSpec = FevUnitValueTextBlockTermReportFormatSpec.constructFevUnitValueTextBlockTermReportFormatSpecFromInputStream(in);
                columnUnit = FevUnit.constructFevUnitFromInputStream(in);
                columnTotalUnit = FevUnit.constructFevUnitFromInputStream(in);
                textBlockColumnFormat = new FevTextBlockColumnFormat(in);
                fieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
                break;
            default:
                Log.fatal("Unknown multiLineStatefulText block term type: %d", textBlockTermType);
        }

        in.readHandleEndMarker(handle);
    }

    /**
     * Version 9 adds the locale translations to text terms.
     */
    public void readExpressionTermData_V9(FevInputStream in) throws FevStreamException {
        in.readHandleStartMarker(handle);
        textBlockTermType = in.readInt();
        position = FevPoint.constructFevPointFromInputStream(in);
        positionNudge = FevPoint.constructFevPointFromInputStream(in);
        sizeAdjustment = new FevDimension(in);
        textBlockTermReportFormatSpec = in.readPossiblyNullTextBlockTermReportFormatSpec();
        inkColorIndex = in.readInt();
        font = new FevMutableFont(FevFont.constructFevFontFromInputStream(in));
        justification = in.readInt();
        sortPriority = in.readInt();

        switch (textBlockTermType) {
            case 100:
                fieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
                columnType = in.readInt();
                columnIndex = in.readInt();
                columnUnit = in.readPossiblyNullUnit();
                columnTotalUnit = in.readPossiblyNullUnit();
                break;
            case 101:
                statefulText = FevStatefulText.constructFevStatefulTextFromInputStream(in);
                localeMappedText = new FevLocaleMappedText(in);
                break;
            case 102:
                specialExpressionType = in.readInt();
                pageNumberExpression = FevPageNumberExpression.constructFevPageNumberExpressionFromInputStream(this, in);
                reportRunDateExpression = FevCurrentDateExpression.constructFevCurrentDateExpressionFromInputStream(this, in);
                reportRunTimeExpression = FevCurrentTimeExpression.constructFevCurrentTimeExpressionFromInputStream(this, in);
                reportCurrentPeriodExpression = FevCalendarExpression.constructFevCurrentDateExpressionFromInputStream(this, in);
                reportNameExpression = FevTextBlockExpression.constructFevTextBlockExpressionFromInputStream(this, in);
                pageNumberUnitValueTextBlockTermReportFormatSpec =
                        FevUnitValueTextBlockTermReportFormatSpec.constructFevUnitValueTextBlockTermReportFormatSpecFromInputStream(in);
                runDateTextBlockTermReportFormatSpec = FevDateTextBlockTermReportFormatSpec.constructFevDateTextBlockTermReportFormatSpecFromInputStream(in);
                runTimeTextBlockTermReportFormatSpec = FevTimeTextBlockTermReportFormatSpec.constructFevTimeTextBlockTermReportFormatSpecFromInputStream(in);
                break;
            case 103:
                columnType = in.readInt();
                columnIndex = in.readInt();
                columnSuppressed = in.readBoolean();
                horizontalShift = in.readInt();
                columnUnitValueTextBlockTermReportFormatSpec = FevUnitValueTextBlockTermReportFormatSpec.constructFevUnitValueTextBlockTermReportFormatSpecFromInputStream(in);
                columnUnit = FevUnit.constructFevUnitFromInputStream(in);
                columnTotalUnit = FevUnit.constructFevUnitFromInputStream(in);
                textBlockColumnFormat = new FevTextBlockColumnFormat(in);
                fieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
                break;
            default:
                Log.fatal("Unknown multiLineStatefulText block term type: %d", textBlockTermType);
        }

        in.readHandleEndMarker(handle);
    }

  /**
   * Version 10 adds the trailing action info and derives columnUnitUseEntered for columns; it must
   * mirror writeExpressionTermData field for field.
   */
  public void readExpressionTermData_V10(FevInputStream in) throws FevStreamException {
      in.readHandleStartMarker(handle);
      textBlockTermType = in.readInt();
      position = FevPoint.constructFevPointFromInputStream(in);
      positionNudge = FevPoint.constructFevPointFromInputStream(in);
      sizeAdjustment = new FevDimension(in);
      textBlockTermReportFormatSpec = in.readPossiblyNullTextBlockTermReportFormatSpec();
      inkColorIndex = in.readInt();
      font = new FevMutableFont(FevFont.constructFevFontFromInputStream(in));
      justification = in.readInt();
      sortPriority = in.readInt();
      // the remaining data depends on the kind of term
      switch (textBlockTermType) {
      case 100:
        fieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
        columnType = in.readInt();
        columnIndex = in.readInt();
        columnUnit = in.readPossiblyNullUnit();
        columnTotalUnit = in.readPossiblyNullUnit();
        break;
      case 101:
        statefulText = FevStatefulText.constructFevStatefulTextFromInputStream(in);
        localeMappedText = new FevLocaleMappedText(in);
        break;
      case 102:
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
        columnType = in.readInt();
        columnIndex = in.readInt();
        columnSuppressed = in.readBoolean();
        horizontalShift = in.readInt();
        columnUnitValueTextBlockTermReportFormatSpec = FevUnitValueTextBlockTermReportFormatSpec.constructFevUnitValueTextBlockTermReportFormatSpecFromInputStream(in);
        columnUnit = FevUnit.constructFevUnitFromInputStream(in);
        columnTotalUnit = FevUnit.constructFevUnitFromInputStream(in);
        textBlockColumnFormat = new FevTextBlockColumnFormat(in);
        columnUnitUseEntered = columnUnit.isControl();
        fieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
        break;
      default:
        Log.fatal("Unknown multiLineStatefulText block term type: %d", textBlockTermType);
        break;
      }
      actionInfo = in.readPossiblyNullFevActionInfo();
      in.readHandleEndMarker(handle);
    }

  public static FevTextBlockTerm constructFevTextBlockTermFromInputStream(FevInputStream in, FevTextBlockExpression parentTextBlockExpression) throws FevStreamException {
    // The generic term factory reads the stream; the result must be a FevTextBlockTerm, otherwise
    // it is logged and the cast fails.
    FevExpressionTerm expressionTerm =
            FevExpressionTerm.constructExpressionTermFromInputStream(parentTextBlockExpression, in);
    if(!(expressionTerm instanceof FevTextBlockTerm)) {
      Log.fatal("Expecting FevTextBlockTerm. Found: %s", expressionTerm.getClass());
    }
    return (FevTextBlockTerm) expressionTerm;
  }

  /**
   * Builds the same layout markup as LAYOUT_SCRIPT.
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

   /**
    * Returns the same markup again as a single literal; group, choice and proxy names here must
    * match the handlers in this class.
    */
   @Override
   public FevString getLayoutScript()
      {
      return (new FevString("^layout:textBlockTerm^^view:init^^group:marginGroup:backgroundColor;transparent^^group:injectedColumnGroup^^group:injectedColumnNoHeaderGroup^\nThis is a totalled amount that has been copied from another section.\nTo delete or modify this totalling field go to the original field that was totalled.^/group^^group:injectedColumnHeaderGroup^\nThis is the a header block with a column\nPut  field here to start the column value for this level.^/group^^/group^^group:regularTermGroup^\n\n^group:textFieldChoiceGroup^Add:       ^choice:textField:Text;A field^^/group^^group:textOnlyGroup^^/group^^group:mutableFontGroup^\n^subordinateLayout:mutableFont^^/group^^group:textGroup^\nPosition: (~y~,~x~)^tab:80^^choice:deleteTerm:Remove text^\nText:      ^dataEntry:textValue:textValue:prompt;<Enter text here>^\n^/group^^group:fieldGroup^\nPosition: (~y~,~x~)  Justification: ^Choice:justification:left    ;right   ;centered;full    ^    ^tab:80^^choice:deleteTerm:Remove field^^group:fieldChoiceGroup^\nField:     ^fieldChooser:fieldSpec:references allowed:Select a field^^group:fieldFormatGroup^^group:stapledFileFormatSpec^\n           ^Choice:stapledFileDisplayType:image;text^ ^group:stapledFileImageFormatSpec^\n            Width:  ^NumberEntry:numberStapledFileImageWidth^\n           Height:  ^NumberEntry:numberStapledFileImageHeight^^/group^^/group^^group:dateFormatSpec^\n           Date Format:  ^Choice:dateFormat:DMY;MDY;YMD;DM;MD^\n           Month Format: ^Choice:dateMonthFormat:numeric;AAA;Full name;Aaa^\n           Year Format:  ^Choice:dateYearFormat:YY;YYYY;<none>^\n           Day Format:   ^Choice:dateDayFormat:DD;DD day full name;DD(day full name);DD day short name;DD(day short Name);DD (Aaa nae);DD Aaa naame;none^ \n           Delimeter:    ^Choice:dateDelimeter:SLASH;SPACE;MINUS;COLON;PERIOD^ ^/group^^group:timeStampFormatSpec^\n    Date Time Order: ^choice:dateTimeOrder:date first;time first^\n    DATE:            Show Date:     ^Choice:timeStampShowDate:yes;no^  ^tab:50^TIME:            Show Time:    ^Choice:timeStampShowTime:yes;no^\n                     Date Format:   ^Choice:timestampDateFormat:DMY;MDY;YMD;DM;MD ^ ^tab:50^                 Time Format:  ^Choice:timestampTimeFormat:HHMM;HHMMSS^\n                     Month Format:  ^Choice:timestampDateMonthFormat:Numeric;AAA;Full name;Aaa^ ^tab:50^                 Clock Type:   ^Choice:timestampClockType:AM/PM;24 Hour Format^\n                     Year Format:   ^Choice:timestampDateYearFormat:YY;YYYY;<none>^ \n                     Day Format:    ^Choice:timestampDateDayFormat:DD;DD day full name;DD(day full name);DD day short name;DD(day short Name);DD (Aaa nae);DD Aaa naame;none^ \n                     Delimeter:     ^Choice:timestampDateDelimeter:SLASH;SPACE;MINUS;COLON;PERIOD^ \n                     Date/Time Gap: ^NumberEntry:dateTimeGap^\n                     ^/group^^group:unitValueFormatSpec^\nFormat for amount: \n                    Digits before decimal:  ^NumberEntry:numberAheadDecimalValueFormat^\n                    Digits after decimal:   ^NumberEntry:numberBehindDecimalValueFormat^\n                    Unit position:          ^Choice:unitposition:No unit;Unit behind;Unit in front(fixed position);Unit in front(floating)^\n                    Sign type:              ^Choice:signType:No sign;Minus;CR/DR;DR/CR;Parentheses^^group:currencySymbolGroup^\n                    Currency designation:   ^Choice:currencySymbol:Symbol;Currency code;Currency name^^/group^^group:reportGroup^\n                    Zeros:                  ^choice:BlankWhenZero:Show zeros;Blank when zero^  ^group:scaleFactorRoundOff^\n                                                Rounding Method for Scaling: ^choice:roundingMethodForScaling:Bankers;Round up;Round down;round half up^^/group^^group:columnChoiceGroup^\n                    Column totalling:       ^Choice:column:Totalling turned off;Totals will be displayed at all levels^ ^/group^^group:columnCurrencyChoiceGroup^\n                    Column currency:        ^choice:columnCurrencyOption:Use data entry currency;Use currency below^^group:columnCurrencyChooserGroup^\n                                              ~columnCurrencyDescription~  ^currencyChooser:columnCurrencyChooser:Change column currency^^/group^\n                    Column total currency:    ~columnTotalCurrencyDescription~  ^currencyChooser:columnTotalCurrencyChooser:Change column total currency^^/group^^group:columnUnitChoiceGroup^\n                    Column unit:            ^choice:columnUnitOption:Use data entry unit;Column will use specified unit^^group:columnUnitChooserGroup^\n                                                Column unit is: ^unitChooser:columnUnitChooser:click here to change column unit^^/group^\n                    Column total unit:      ^unitChooser:columnTotalUnitChooser:click here to choose column total unit^^/group^^group:columnUnitDeterminedGroup^\n                                              Column and column totals are in the currency unit ~unit symbol~ ^/group^^/group^^/group^^group:noteFormattingGroup^\n   Width:  ^NumberEntry:noteFieldDisplayWidth^  Minimum Height:  ^NumberEntry:noteFieldDisplayMinimumHeight^^/group^^group:descriptionFormattingGroup^\n   Width:  ^NumberEntry:descriptionFieldDisplayWidth^  Minimum Height:  ^NumberEntry:descriptionFieldDisplayMinimumHeight^^/group^^/group^^/group^^group:specialGroup^\n^choice:specialChoice:no field chosen;page number;report run date;report run time;current period;report name;stapled file name^^group:pageNumberFormat^\n  Number of digits in page Number: ^NumberEntry:pageNumberDigits^^/group^^group:runDateFormat^\n  Date Format:  ^Choice:runDateFormat:DMY;MDY;YMD;DM;MD^\n  Month Format: ^Choice:runDateMonthFormat:Numeric;AAA;Full name^\n  Year Format:  ^Choice:runDateYearFormat:YY;YYYY^^/group^^group:runTimeFormat^\n  Time Format: ^Choice:runTimeFormat:HHMM;HHMMSS^\n  Clock Type:  ^Choice:runClockType:AM/PM;24 Hour Format^^/group^^/group^^group:specialStapledFileGroup^\n^choice:specialChoice:no field chosen;author;^^/group^^/group^^group:respondToMouseGroup^\n ^choice:hasActionInfoChoice:doesn't respond to mouse;responds to mouse^ \n^group:actionInfoGroup^\n ^subordinateLayout:actionInfoLayout^ ^/group^^/group^^/group^^/group^^/view^^/layout^"));
      }

   @Override
   public FevString getProxyFromLayoutableObject(
      FevParseContext parseContext,
      String          proxyName)
   //============================

   {
   // ~y~ and ~x~ show the pixel position in the editor's "Position" line.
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
   // The unit symbol is that of the first possible unit of the chosen field, so the field must
   // yield at least one unit.
   if(proxyName.equalsIgnoreCase("~unit symbol~"))
      {
      FevUnit unit = fieldExpression.getPossibleUnits(parseContext).get(0);
      return(unit.getSymbol());
      }
   // Currency descriptions read the column and column total units without a null check.
   if(proxyName.equalsIgnoreCase("~columnCurrencyDescription~"))
      {
      return(columnUnit.getAppropriateSymbol());
      }
   if(proxyName.equalsIgnoreCase("~columnTotalCurrencyDescription~"))
      {
      return(columnTotalUnit.getAppropriateSymbol());
      }
   // Unit descriptions show the "<use entered>" message when the unit is null or a control unit.
   if(proxyName.equalsIgnoreCase("~columnUnitDescription~"))
      {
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
   // These limits match the bounds enforced in handleStateEventNumberEntryChange (gap 125, digits
   // 14, notes and descriptions 50 to 1000 wide and 20 to 500 high, images 32 to 512), so both
   // places must change together.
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
   // An unknown proxy is logged and null is returned.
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
   // Each branch answers one group id from the layout script; anything unmatched goes to the
   // superclass.
   if(groupID.equalsIgnoreCase("injectedColumnGroup"))
      {
      // Injected-column notes never show inside page headers or footers.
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
      // These two header checks require the parent to lie in a report level block clause.
      return(!getParentTextBlockExpression().getParentReportLevelBlockClause().isHeaderBlock());
      }
   if(groupID.equalsIgnoreCase("selectionListHeaderFooterActionGroup"))
      {
      return(parseContext.isListHeaderFooterBeingParsed());
      }
   // The sorting and selection groups read the action info without a null check.
   if(groupID.equalsIgnoreCase("sortOrderGroup"))
      {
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
      // The regular editor shows unless the term is an injected column in a non-header level block
      // outside the page bands.
      return(!this.isInjectedColumn() || this.isContainedInReportPageBlock() || this.getParentTextBlockExpression().getParentReportLevelBlockClause().isHeaderBlock());
      }
   if(groupID.equalsIgnoreCase("textGroup"))
      {
      return(textBlockTermType == 101);
      }
   if(groupID.equalsIgnoreCase("mutableFontGroup"))
      {
      // No font editor for an unchosen field or for a field whose result is an image.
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
      // The text/field choice is hidden only for level block terms whose report level is negative.
      return(!isContainedInReportLevelBlockClause() || (getReportLevel() >= 0));
      }
   if(groupID.equalsIgnoreCase("textOnlyGroup"))
      {
      // The text-only group is always hidden.
      return(false);
      }
   if(groupID.equalsIgnoreCase("fieldGroup"))
      {
      // Special terms use the field group too; column terms use it only inside a level header
      // block.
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
   // Stapled file formats show only for field terms pointing at a real stapled file field.
   if(groupID.equalsIgnoreCase("stapledFileFormatSpec"))
      {
          return((textBlockTermType == 100) && !fieldExpression.isPointingToASpecialField()
          && fieldExpression.getTargetMasterFormField(parseContext.getDBState()).isStapledFile());
      }
   // The image sizes show only while an image spec is held, so switching to text hides them.
   if(groupID.equalsIgnoreCase("stapledFileImageFormatSpec"))
      {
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
   // Note and description formatting need a real (non-special) target field of the matching type.
   if(groupID.equalsIgnoreCase("noteFormattingGroup"))
      {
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
      if(textBlockTermType != 100)
         {
         return(false);
         }
      // Shown only for field terms whose chosen field is a definition evaluating to a text block.
      FevField field = fieldExpression.getMasterFormFieldPath().getTargetMasterFormField(parseContext.getDBState());
      if(!field.isDefinitionField())
         {
         return(false);
         }
      FevDefinitionField definitionField = (FevDefinitionField)field;
      FevExpressionResultType expressionResultType = definitionField.getExpressionResultType(parseContext.getDBState());
      return(expressionResultType.isTextBlockType());
      }
   if(groupID.equalsIgnoreCase("unitValueFormatSpec"))
      {
          return((textBlockTermType == 100)
             && fieldExpression.getTypeOfExpressionResult(parseContext.getDBState()).isUnitValueType());
      }
   // Currency designation needs a unit-value result whose type is a currency.
   if(groupID.equalsIgnoreCase("currencySymbolGroup"))
      {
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
   // Scaling rounding is offered only when a non-zero scale factor is set; the held spec must be a
   // unit-value spec.
   if(groupID.equalsIgnoreCase("scaleFactorRoundOff"))
      {
      return(((FevUnitValueTextBlockTermReportFormatSpec)textBlockTermReportFormatSpec).getScaleFactor() != 0);
      }
   // Active columns whose unit is not fixed offer the unit chooser for non-currency fields and the
   // currency chooser for currency fields.
   if(groupID.equalsIgnoreCase("columnUnitChoiceGroup"))
      {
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
      // A fixed unit shows only the explanatory group with ~unit symbol~.
      return((columnIndex >= 0) && isColumnUnitDetermined(parseContext));
      }
   if(groupID.equalsIgnoreCase("columnChoiceGroup"))
      {
      return((getParentTextBlockExpression().isContainedInReportStatement()));
      }
   // The chooser rows appear only after the user opts out of the entered unit or currency.
   if(groupID.equalsIgnoreCase("columnCurrencyChooserGroup"))
      {
      return(!columnCurrencyUseEntered);
      }
   if(groupID.equalsIgnoreCase("columnUnitChooserGroup"))
      {
      return(!columnUnitUseEntered);
      }
   // The action info editor also needs action info to be present.
   if(groupID.equalsIgnoreCase("respondToMouseGroup"))
        {
      return(isEligibleForActionInfo(parseContext));
      }
    if(groupID.equalsIgnoreCase("actionInfoGroup"))
      {
      return((actionInfo != null) && isEligibleForActionInfo(parseContext));
      }
   return(super.getGroupVisibilityFromLayoutableObject(parseContext, groupID));
   }

   //--------------------------------

    // The column unit is fixed when the field is in a currency and only one currency is in use.
    private boolean isColumnUnitDetermined(FevParseContext parseContext)
    //==================================================================

        {
        // The unit is fixed when the field's first possible unit is a currency and the exchange
        // database is not multi-currency.
        ArrayList<FevUnit> possibleUnits = fieldExpression.getPossibleUnits(parseContext);
        return(possibleUnits.get(0).isCurrency() && !FevCommonMain.returnCurrencyExchangeDB().isMultiCurrency());
        }

    //----------------------------------

    private boolean isReportColumnUnitCurrencyDimensionality(FevParseContext parseContext)
    //====================================================================================

        {
        // Decides between currency and unit choosers from the first possible unit only.
        ArrayList<FevUnit> possibleUnits = fieldExpression.getPossibleUnits(parseContext);
        return(possibleUnits.get(0).isCurrency());
        }

  /**
   * Returns the index of the option to show, in the order of the choice labels in the layout
   * script, e.g. 0 for "Text" and 1 for "A field".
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
    // Reading a format choice goes through the typed getters, so it can replace the held spec with
    // a default of that kind.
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
    // Yes/no choices list "yes" first, so true maps to 0.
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
    // These unit-value readers cast the held spec directly and need a unit-value spec.
    if (stateID.equalsIgnoreCase("blankWhenZero"))
      return ((FevUnitValueTextBlockTermReportFormatSpec)textBlockTermReportFormatSpec).isBlankWhenZero() ? 1 : 0;
    if (stateID.equalsIgnoreCase("scaleFactor"))
      return ((FevUnitValueTextBlockTermReportFormatSpec)textBlockTermReportFormatSpec).getScaleFactor();
    if (stateID.equalsIgnoreCase("roundingMethodForScaling"))
    {
      FevRoundingMethod roundingMethod = ((FevUnitValueTextBlockTermReportFormatSpec)textBlockTermReportFormatSpec).getScalingRoundingMethod();
      return roundingMethod.getRoundingMethodHandle();
    }
    // Unset and switched-off columns both read as "Totalling turned off".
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
    // Image display is option 0, text option 1.
    if (stateID.equalsIgnoreCase("stapledFileDisplayType"))
      return textBlockTermReportFormatSpec instanceof FevImageTextBlockTermReportFormatSpec ? 0 : 1;
    if (stateID.equalsIgnoreCase("hasActionInfoChoice"))
      return actionInfo == null ? 0 : 1;
    Log.fatal("Unknown choice stateID: %s", stateID);
    return -1; 
  }

  /**
   * Applies one click on a choice: each id cycles or toggles one setting, mostly by replacing the
   * format spec with a copy. Afterwards the parent refreshes its messages and the result is the
   * overlap check.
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
        // The term is only marked here; the parent's cleanTextBlockTerms then deals with deleted
        // terms.
        setDeleted(true);
        getParentTextBlockExpression().cleanTextBlockTerms(parseContext);
        getParentTextBlockExpression().handleMessages();
      }
      else
        if (stateID.equalsIgnoreCase("textField"))
        {
          // From text, pagination terms become specials, director-group office background terms
          // become current-period specials, page-block terms stay text, and others become fields;
          // any non-text term becomes text.
          if (textBlockTermType == 101)
          {
            if (isPartOfPaginationBlock())
            {
              textBlockTermType = 102;
              if (pageNumberExpression == null)
                pageNumberExpression = new FevPageNumberExpression(this);
              
              // The pagination switch fills in any special expression or spec that is missing, so
              // the special views have something to show.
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
            // Office background terms are fixed to current period (4) and stapled file terms to
            // file name (6); others cycle 1 to 5, so 5 goes to 1 and unset 0 goes to 1.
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
              // Cycles left, right, centred, full, left.
              ++justification;
              if (justification > 3)
                justification = 0;
            }
            else
            if (stateID.equalsIgnoreCase("sortPriority"))
            {
              // Cycles 0, 1, 2, 0.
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
                                                  // The held spec must be a unit-value spec.
                                                  textBlockTermReportFormatSpec = 
                                                    ((FevUnitValueTextBlockTermReportFormatSpec)textBlockTermReportFormatSpec).getCopyWithNextBlankWhenZero();
                                                  if (isColumn())
                                                  {
                                                  }
                                                }
                                                else
                                                  if (stateID.equalsIgnoreCase("scaleFactor"))
                                                  {
                                                    // Scale factor cycles 0 to 6 and wraps, so 6 becomes
                                                    // 0.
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
                                                      scalingRoundingMethod = scalingRoundingMethod.getNextRoundingMethod();
                                                      
                                                      textBlockTermReportFormatSpec = ((FevUnitValueTextBlockTermReportFormatSpec)textBlockTermReportFormatSpec).getCopyWithUpdatedScalingRoundingMethod(scalingRoundingMethod);
                                                    }
                                                    else
                                                      if (stateID.equalsIgnoreCase("column"))
                                                      {
                                                        // The report is looked up before the spec check, and
                                                        // the held spec must be a unit-value spec.
                                                        FevReportStatement containingReportStatement = getContainingReportStatement();
                                                        
                                                        if (!(textBlockTermReportFormatSpec instanceof FevUnitValueTextBlockTermReportFormatSpec))
                                                          Log.fatal("Expecting FevUnitValueTextBlockTermReportFormatSpec. Found: %s",textBlockTermReportFormatSpec.getClassName());
                                                        
                                                        // An unset term becomes a column after the highest
                                                        // index in the report, with a negative maximum
                                                        // treated as 0, so the first column gets index 1;
                                                        // set terms flip sign to switch on or off.
                                                        if (columnIndex == -10000) 
                                                        { // not a column yet, so place it after the highest column index
                                                          int maxColumnIndex = containingReportStatement.getMaxColumnIndex();
                                                          if (maxColumnIndex < 0)
                                                            maxColumnIndex = 0;
                                                          columnIndex = maxColumnIndex + 1;
                                                          // Newly created columns are originals.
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
                                                            // Opting out sets the column unit to null until a
                                                            // unit is picked in the chooser.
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
                                                                // Opting out of the entered currency takes the unit
                                                                // already determined by the field's unit-value
                                                                // result type.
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
                                                                          // Switching to text drops the spec to null;
                                                                          // switching back restores the saved image spec.
                                                                          if (textBlockTermReportFormatSpec instanceof FevImageTextBlockTermReportFormatSpec)
                                                                            textBlockTermReportFormatSpec = null;
                                                                          else
                                                                            textBlockTermReportFormatSpec = stapledFileImageReportFormatSpec;
                                                                        }
                                                                        else
                                                                          if (stateID.equalsIgnoreCase("hasActionInfoChoice"))
                                                                          {
                                                                            // Turning mouse response on restores the previous
                                                                            // settings if any; turning it off keeps them for
                                                                            // later.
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

      getParentTextBlockExpression().handleMessages();
      // The overlap check's messages are returned even when the click made no other change.
      return checkForOverlaps(parseContext);
    }

  @Override
  public FevString getDynamicChoiceTextFromLayoutableObject(FevParseContext parseContext,
                                                            String          stateID)
  {
    // Only the ink colour choice has dynamic text.
    if (stateID.equalsIgnoreCase("inkColorChoice")) 
      return getColorChoice();       
    Log.fatal("Unknown stateID for getting dynamic choice text: %s", stateID);
    return null;
  }

  private FevEditingMessages columnCausesOverlaps(FevParseContext parseContext)
  {
    // Width and x come from the current model and position; the report decides whether that span
    // overlaps other columns.
    int width = getSize(parseContext.getDBState()).getWidth();
    int xPosition = getPosition().getX();
    if (getContainingReportStatement().columnOverlaps(xPosition, width, this, parseContext.getDBState()))
      return new FevEditingMessages(getMessageLayoutID(),"ColumnCausesOverlap");
    return FevEditingMessages.NO_MESSAGE;
  }

    // ~ tells whether placing this column at the given x position would
    // overlap other fields of the containing report.
    public boolean positionChangeCausesColumnOverlap(
        int testXPosition,
        FevDBState dbState) {

        // Non-columns never cause column overlap; the test uses the proposed x with the current
        // width.
        if (!isColumn()) {
            return false;
        }
        int width = getSize(dbState).getWidth();
        return getContainingReportStatement().columnOverlapsFields(
            testXPosition,
            width,
            this,
            dbState);
    }

    private FevEditingMessages checkForOverlaps(FevParseContext parseContext) {

        // ~ Only checks that the top left corner of this term stays within
        //    the bounding rectangle of the parent text block.

        FevTextBlockExpression parentTextBlockExpression =
            getParentTextBlockExpression();

        // Despite its name, this checks only that the top-left corner of the term lies inside the
        // parent's model built without this term, and only in reports and GL descriptions.
        FevTextBlock parentTextBlockModel = null;
        // In page headers and footers the parent model also leaves out columns.
        if (parentTextBlockExpression.isInPageHeaderOrFooter()) {
            parentTextBlockModel =
                parentTextBlockExpression.getTextBlockModelWithoutTermAndColumns(
                    parseContext.getDBState(),
                    this);
        }
        else {
            parentTextBlockModel =
                parentTextBlockExpression.getTextBlockModelWithoutTerm(
                    parseContext.getDBState(),
                    this);
        }

        FevTextBlock modelOfThisTextBlockTerm =
            getTextBlockModelElement(parseContext.getDBState());

        // The term's model is moved to its current position before taking its rectangle.
        FevTextBlock modelOfThisTextBlockTermWithUpdatedPosition =
            (FevTextBlock) modelOfThisTextBlockTerm.getCopyWithUpdatedPosition(
                getPosition());

        if (isContainedInReportStatement()
            || getParentTextBlockExpression().isGLDescription()) {

            FevRectangle boundingRectangleOfTermWithUpdatedPosition =
                modelOfThisTextBlockTermWithUpdatedPosition.getBoundingRectangle();

            FevRectangle boundingRectangleOfParent =
                parentTextBlockModel.getBoundingRectangle();

            // Example: a parent rectangle 500 wide and a term at x 520 fails and gives
            // ChangeOutsideBoundary; outside reports the GL description message is used.
            if (!boundingRectangleOfParent.contains(
                boundingRectangleOfTermWithUpdatedPosition.getTopLeft())) {

                if (isContainedInReportStatement()) {
                    return new FevEditingMessages(
                        getMessageLayoutID(),
                        "ChangeOutsideBoundary",
                        true);
                }
                // ~ else we must be in GL layout description
                return new FevEditingMessages(
                    getMessageLayoutID(),
                    "ChangeOutsideGLDescriptionBoundary",
                    true);
            }
        }
        // Anywhere else no check is made.
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Validates a typed number for one setting; out-of-range values return a message and leave the
     * term unchanged, accepted values replace the format spec, and most ids end with the overlap
     * check.
     */
    @Override
    public FevEditingMessages handleStateEventNumberEntryChange(
        FevParseContext parseContext,
        FevDINumberEntryState dataEntryStateObject,
        int listMemberIndex,
        int updatedValue,
        int updatedStartValue) {

        if (dataEntryStateObject.getID().equalsIgnoreCase(
            "pageNumberDigits")) {

            FevPageNumberExpression pageNumberExpression =
                getPageNumberExpression();

            // Page number digits outside 2 to 5 are ignored without a message.
            if ((updatedValue >= 2) && (updatedValue <= 5)) {
                pageNumberExpression.setNumberPageNumberDigits(updatedValue);
            }
        }
        else if (dataEntryStateObject.getID().equalsIgnoreCase("dateTimeGap")) {

            // A date/time gap below 2 is ignored silently; above 125 shows the limit message;
            // accepted values return at once without an overlap check.
            if (updatedValue < 2) {
                return FevEditingMessages.NO_MESSAGE;
            }
            if (updatedValue > 125) {
                FevString message =
                    FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
                        getMessageLayoutID(),
                        "aboveDateTimeGapMaximum",
                        this);
                return new FevEditingMessages(message);
            }

            textBlockTermReportFormatSpec =
                getFieldTimestampFormatSpec().getCopyWithUpdatedDateTimeGap(
                    updatedValue);
            //
            // This edit cannot cause overlaps
            return FevEditingMessages.NO_MESSAGE;
        }
        else if (dataEntryStateObject.getID().equalsIgnoreCase(
            "numberAheadDecimalValueFormat")) {

            // Digit counts must be 0 to 14; negatives are ignored silently.
            if (updatedValue < 0) {
                return FevEditingMessages.NO_MESSAGE;
            }
            if (updatedValue > 14) {
                FevString message =
                    FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
                        getMessageLayoutID(),
                        "aboveMaxDigitsBefore",
                        this);
                return new FevEditingMessages(message);
            }

            // Both digit counts may not be 0: before set to 0 with 2 after is accepted, but 0
            // while after is also 0 is rejected.
            if (updatedValue == 0 &&
                textBlockTermReportFormatSpec.getUnitValueTextBlockTermReportFormatSpec().getNumberPlacesAfterDecimal() == 0) {
                FevString message =
                    FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
                        getMessageLayoutID(),
                        "cannotSetAllDigitsToZero",
                        this);
                return new FevEditingMessages(message);
            }

            textBlockTermReportFormatSpec =
                getFieldUnitValueFormatSpec().getCopyWithUpdatedPlacesBeforeDecimal(
                    updatedValue);
        }
        else if (dataEntryStateObject.getID().equalsIgnoreCase(
            "numberBehindDecimalValueFormat")) {

            if (updatedValue < 0) {
                return FevEditingMessages.NO_MESSAGE;
            }
            if (updatedValue > 14) {
                FevString message =
                    FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
                        getMessageLayoutID(),
                        "aboveMaxDigitsAfter",
                        this);
                return new FevEditingMessages(message);
            }

            if (updatedValue == 0 &&
                textBlockTermReportFormatSpec.getUnitValueTextBlockTermReportFormatSpec().getNumberPlacesBeforeDecimal() == 0) {
                FevString message =
                    FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
                        getMessageLayoutID(),
                        "cannotSetAllDigitsToZero",
                        this);
                return new FevEditingMessages(message);
            }

            textBlockTermReportFormatSpec =
                getFieldUnitValueFormatSpec().getCopyWithUpdatedPlacesAfterDecimal(
                    updatedValue);
        }
        else if (dataEntryStateObject.getID().equalsIgnoreCase(
            "numberPagesNumberDigits")) {

            // This id is only logged.
            Log.fatal("Not used at the moment");
        }
        else if (dataEntryStateObject.getID().equalsIgnoreCase(
            "noteFieldDisplayWidth")) {

            // Note width must be 50 to 1000 and minimum height 20 to 500; the held spec must
            // already be a note spec.
            if (updatedValue < 50) {
                FevString message =
                    FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
                        getMessageLayoutID(),
                        "belowMinWidthOfNote",
                        this);
                return new FevEditingMessages(message);
            }
            if (updatedValue > 1000) {
                FevString message =
                    FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
                        getMessageLayoutID(),
                        "aboveMaxWidthOfNote",
                        this);
                return new FevEditingMessages(message);
            }
            textBlockTermReportFormatSpec =
                ((FevNoteTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec).getCopyWithUpdatedWidth(
                    updatedValue);
        }
        else if (dataEntryStateObject.getID().equalsIgnoreCase(
            "noteFieldDisplayMinimumHeight")) {

            if (updatedValue < 20) {
                FevString message =
                    FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
                        getMessageLayoutID(),
                        "belowMinOfMinimumHeight",
                        this);
                return new FevEditingMessages(message);
            }
            if (updatedValue > 500) {
                FevString message =
                    FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
                        getMessageLayoutID(),
                        "aboveMaxOfMinimumHeight",
                        this);
                return new FevEditingMessages(message);
            }
            textBlockTermReportFormatSpec =
                ((FevNoteTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec).getCopyWithUpdatedHeight(updatedValue);
        }
        else if (dataEntryStateObject.getID().equalsIgnoreCase(
            "descriptionFieldDisplayWidth")) {

            // Description limits are the same as for notes.
            if (updatedValue < 50) {
                FevString message =
                    FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
                        getMessageLayoutID(),
                        "belowMinWidthOfDescription",
                        this);
                return new FevEditingMessages(message);
            }
            if (updatedValue > 1000) {
                FevString message =
                    FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
                        getMessageLayoutID(),
                        "aboveMaxWidthOfDescription",
                        this);
                return new FevEditingMessages(message);
            }
            textBlockTermReportFormatSpec =
                ((FevNoteTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec).getCopyWithUpdatedWidth(
                    updatedValue);
        }
        else if (dataEntryStateObject.getID().equalsIgnoreCase(
            "descriptionFieldDisplayMinimumHeight")) {

            if (updatedValue < 20) {
                FevString message =
                    FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
                        getMessageLayoutID(),
                        "belowMinOfMinimumHeightDescription",
                        this);
                return new FevEditingMessages(message);
            }
            if (updatedValue > 500) {
                FevString message =
                    FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
                        getMessageLayoutID(),
                        "aboveMaxOfMinimumHeightDescription",
                        this);
                return new FevEditingMessages(message);
            }
            textBlockTermReportFormatSpec =
                ((FevNoteTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec).getCopyWithUpdatedHeight(
                    updatedValue);
        }
        else if (dataEntryStateObject.getID().equalsIgnoreCase(
            "definitionTextBlockScaleFactor")) {

            // Entered as a percentage from 30 to 400, reusing the description height messages; 150
            // becomes a factor of 1.5.
            if (updatedValue < 30) {
                FevString message =
                    FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
                        getMessageLayoutID(),
                        "belowMinOfMinimumHeightDescription",
                        this);
                return new FevEditingMessages(message);
            }
            if (updatedValue > 400) {
                FevString message =
                    FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
                        getMessageLayoutID(),
                        "aboveMaxOfMinimumHeightDescription",
                        this);
                return new FevEditingMessages(message);
            }
            float scaleFactor = ((float) updatedValue) / 100;
            textBlockTermReportFormatSpec =
                ((FevNoteTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec).getCopyWithUpdatedScaleFactor(
                    scaleFactor);
        }
        else if (dataEntryStateObject.getID().equalsIgnoreCase(
            "numberStapledFileImageWidth")) {

            // Image width and height must each be 32 to 512.
            if (updatedValue < 32) {
                FevString message =
                    FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
                        getMessageLayoutID(),
                        "belowMinWidthOfImage",
                        this);
                return new FevEditingMessages(message);
            }
            if (updatedValue > 512) {
                FevString message =
                    FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
                        getMessageLayoutID(),
                        "aboveMaxWidthOfImage",
                        this);
                return new FevEditingMessages(message);
            }

            textBlockTermReportFormatSpec =
                getFieldImageFormatSpec().getCopyWithUpdatedWidth(
                    updatedValue);
        }
        else if (dataEntryStateObject.getID().equalsIgnoreCase(
            "numberStapledFileImageHeight")) {

            if (updatedValue < 32) {
                FevString message =
                    FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
                        getMessageLayoutID(),
                        "belowMinHeightOfImage",
                        this);
                return new FevEditingMessages(message);
            }
            if (updatedValue > 512) {
                FevString message =
                    FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
                        getMessageLayoutID(),
                        "aboveMaxHeightOfImage",
                        this);
                return new FevEditingMessages(message);
            }

            textBlockTermReportFormatSpec =
                getFieldImageFormatSpec().getCopyWithUpdatedHeight(
                    updatedValue);
        }
        else {
            Log.fatal(
                "Unknown number entry state id: %s",
                dataEntryStateObject.getID());
        }
        return checkForOverlaps(parseContext);
    }

    @Override
    public FevString getNumberValueFromLayoutableObject(
        FevParseContext parseContext,
        String id) {

        // Reading a value can install a default spec through the typed getters, and the note and
        // description getters store a font-refreshed copy.
        FevString numberString = null;

        if (id.equalsIgnoreCase("pageNumberDigits")) {
            numberString =
                new FevString(getPageNumberExpression().getNumberPageNumberDigits());
        }
        else if (id.equalsIgnoreCase("numberAheadDecimalValueFormat")) {
            numberString =
                new FevString(getFieldUnitValueFormatSpec().getNumberPlacesBeforeDecimal());
        }
        else if (id.equalsIgnoreCase("numberBehindDecimalValueFormat")) {
            numberString =
                new FevString(getFieldUnitValueFormatSpec().getNumberPlacesAfterDecimal());
        }
        else if (id.equalsIgnoreCase("numberPagesNumberDigits")) {
            Log.fatal("Not used at the moment");
        }
        else if (id.equalsIgnoreCase("noteFieldDisplayWidth")) {
            numberString =
                new FevString(
                    getFieldNoteFormatSpecForNoteField(
                        parseContext.getDBState()).getDisplayWidth());
        }
        else if (id.equalsIgnoreCase("noteFieldDisplayMinimumHeight")) {
            numberString =
                new FevString(
                    getFieldNoteFormatSpecForNoteField(
                        parseContext.getDBState()).getMinimumDisplayHeight());
        }
        else if (id.equalsIgnoreCase("descriptionFieldDisplayWidth")) {
            numberString =
                new FevString(
                    getFieldNoteFormatSpecForDescriptionField(
                        parseContext.getDBState()).getDisplayWidth());
        }
        else if (id.equalsIgnoreCase("descriptionFieldDisplayMinimumHeight")) {
            numberString =
                new FevString(
                    getFieldNoteFormatSpecForDescriptionField(
                        parseContext.getDBState()).getMinimumDisplayHeight());
        }
        else if (id.equalsIgnoreCase("definitionTextBlockScaleFactor")) {
            // The definition scale factor is read from the definition's own spec.
            float scaleFactor =
                getFieldNoteFormatSpecForDefinitionField(
                    parseContext.getDBState()).getScaleFactor();
            // The factor is shown as the percentage that is entered, so 1.5 reads "150" and
            // 0.3 reads "30".
            numberString = new FevString(Math.round(scaleFactor * 100));
        }
        else if (id.equalsIgnoreCase("numberStapledFileImageWidth")) {
            numberString =
                new FevString(getFieldImageFormatSpec().getWidth());
        }
        else if (id.equalsIgnoreCase("numberStapledFileImageHeight")) {
            numberString =
                new FevString(getFieldImageFormatSpec().getHeight());
        }
        else if (id.equalsIgnoreCase("dateTimeGap")) {
            numberString =
                new FevString(getFieldTimestampFormatSpec().getDateTimeGap());
        }
        else {
            // Unknown ids are logged and null is returned.
            Log.fatal("Unknown number entry state id: %s", id);
        }
        return numberString;
    }

    @Override
    public FevStatefulText getStatefulTextFromLayoutableObject(
        FevParseContext parseContext,
        String id) {

        // checkID confirms the editor asks for the only text id, "textValue".
        checkID(id, "textValue");
        return statefulText;
    }

    /**
     * Accepts edited text only if it fits and causes no overlap; otherwise the previous text
     * stays.
     */
    @Override
    public FevEditingMessages handleStateEventTextChange(
        FevParseContext parseContext,
        FevDIDataEntryState dataEntryStateObject,
        FevStatefulText statefulText) {

        checkID(dataEntryStateObject, "textValue");

        FevEditingMessages editingMessages = FevEditingMessages.NO_MESSAGE;
        // Rejected when the text's single-line width plus x exceeds the parent width: parent 300,
        // x 250 and text 60 wide gives 310, which does not fit.
        if (font.getFloatBoundingDimensionOfSingleLineString(statefulText.getText()).getWidth() + position.getX() >
            getParentTextBlockExpression().getPixelSize().getWidth()) {

            editingMessages =
                new FevEditingMessages(
                    getMessageLayoutID(),
                    "TextDoesNotFit");
        }
        else {
            // The new text is applied tentatively so the overlap check measures it, and it is put
            // back on error.
            FevStatefulText savedStatefulText = this.statefulText;
            this.statefulText = statefulText;
            editingMessages = checkForOverlaps(parseContext);
            if (editingMessages.hasError()) {
                this.statefulText = savedStatefulText;
            }
        }
        // The parent refreshes its messages whichever way the edit went.
        getParentTextBlockExpression().handleMessages();
        return editingMessages;
    }

    /**
     * Applies the font and keeps it unless the overlap check reports an error, so a successful
     * call commits the change.
     */
    public FevEditingMessages willFontCauseOverlaps(
        FevFont updatedFont,
        FevParseContext parseContext) {

        FevMutableFont saveFont = font;
        font = new FevMutableFont(updatedFont);
        FevEditingMessages editingMessages = checkForOverlaps(parseContext);
        if (editingMessages.hasError()) {
            font = saveFont;
        }
        return editingMessages;
    }

    private boolean isInTextBlockExpression() {
        // True when the parent text block is itself nested in a text block expression.
        FevParseElement containingParseElement =
            getParentTextBlockExpression().getParentParseElement();
        if (containingParseElement instanceof FevExpression) {
            FevExpression containingExpression =
                (FevExpression) containingParseElement;
            if (containingExpression.isTextBlockExpression()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean offerOrganizationFieldChoices(
        FevParseContext parseContext,
        String inId) {

        // Both paths return true.
        if (isContainedInReportField()) {
            return true;
        }
        return true;
    }

    @Override
    public boolean isFieldAppropriateForChoosing(
        FevParseContext parseContext,
        FevField field,
        String layoutName) {

        // The only field chooser id in the layout script is "fieldSpec".
        if (layoutName.equalsIgnoreCase("fieldSpec")) {
            return isFieldAppropriateForChoosingFieldSpec(
                parseContext,
                field,
                layoutName);
        }
        else {
            Log.fatal("Unknown field chooser state id: %s", layoutName);
            return false;
        }

    }

    /**
     * Filters chooser candidates: action, stapled and report fields are refused first, then
     * self-references, circular definitions and context-specific rules.
     */
    private boolean isFieldAppropriateForChoosingFieldSpec(
        FevParseContext parseContext,
        FevField field,
        String layoutName) {

        if (field.isActionField()) {
            return false;
        }
        if (field.isStapledFile()) {
            return false;
        }
        if (field instanceof FevReportField) {
            return false;
        }

        // Outside reports a field with the same label as the owner of this text block is refused
        // when the term is contained in one of those field kinds.
        FevField parentField = getPossiblyNullContainingDefinitionOrProcedureFieldOrReportFieldOrFormRefOrStapledFileField();

        if (parentField != null &&
            !getParentTextBlockExpression().isContainedInReportStatement() &&
            getParentTextBlockExpression().getOwnerField().getLabel().equals(
                field.getLabel())) {
            return false;
        }

        // ~ outside of reports and director group form properties, reject
        //    definition fields that depend on the field holding this text block.

        if (getParentTextBlockExpression().getOwnerField() != null) {
            // Director group form properties have an owner field without a parent form and skip
            // the circularity test.
            boolean inDirectorGroupFormProperties =
                (getParentTextBlockExpression().getOwnerField().getParentForm() == null);

            if (field.isDefinitionField()
                && !getParentTextBlockExpression().isContainedInReportStatement()
                && !inDirectorGroupFormProperties) {

                // Refuses a definition that depends on the field holding this text block, so that
                // field would not depend on itself.
                int textBlockExpressionIndex =
                    getContainingDefinitionOrProcedureFieldOrReportFieldOrFormRef().getIndexInForm();
                FevString formTypeOfContainingMasterForm =
                    getContainingDefinitionOrProcedureFieldOrReportFieldOrFormRef().getMasterForm().getFormType();
                FevDefinitionField definitionField = (FevDefinitionField) field;
                if (definitionField.getDefinitionExpression().isDependentOn(
                    formTypeOfContainingMasterForm,
                    textBlockExpressionIndex, // own field
                    parseContext.getDBState())) {
                    return false;
                }
            }
        }

        // Nested text blocks use the lighter rules in
        // isFieldAppropriateForChoosingInTextBlockExpression.
        if (isInTextBlockExpression()) {

            return isFieldAppropriateForChoosingInTextBlockExpression(
                parseContext,
                field,
                layoutName);
        }

        if (field.isVoided()) {
            return false;
        }

        // No field can be chosen in page headers or footers.
        if (isContainedInReportPageHeaderClause() ||
            isContainedInReportPageFooterClause()) {
            return false;
        }
        // The form name label is refused in level-0 report fields.
        if (isContainedInReportField() &&
            (getReportLevel() == 0) &&
            (field.getLabel().equals(
                FevFormAndFieldCharacteristics.FORM_NAME_LABEL))) {

            return false;
        }

        if (field.isListField()) {
            return false;
        }

        // Definitions must be fully defined and must not evaluate to a form stack.
        if (field.isDefinitionField()) {

            FevDefinitionField definitionField =
                (FevDefinitionField) field;
            if (!definitionField.getDefinitionExpression().isCompletelyDefined(
                parseContext.getDBState())) {
                return false;
            }

            FevExpressionResultType expressionResultType =
                definitionField.getExpressionResultType(parseContext.getDBState());

            // ~ Eliminate definitions that evaluate to a form stack.

            if (expressionResultType.isFormStackType()) {
                return false;
            }

        }

        FevParseElement textBlockOwner =
            getParentTextBlockExpression().getParentParseElement();

        // Entity folder, fiscal folder and office background owners apply their own rules.
        if (textBlockOwner instanceof FevEntityFolderClause ||
            textBlockOwner instanceof FevFiscalFolderClause ||
            textBlockOwner instanceof FevOfficeBackgroundStatement) {

            // let the owning statement decide

            return textBlockOwner.isFieldAppropriateForChoosing(
                parseContext,
                field,
                layoutName);
        }
        else {
            return true;
        }
    }

	/**
	 * Chooser-state values stored in place of a unit id after a choice.
	 */
	public	static	final	int	COLUMN_ENTER_UNITS_NORMALLY	= -1;
	public	static	final	int	COLUMN_UNKNOWN_ACTION		= -2;

	/**
	 * Lighter rules for nested text blocks: voided, list and sequence code fields and form-stack
	 * definitions are refused.
	 */
	public boolean isFieldAppropriateForChoosingInTextBlockExpression(FevParseContext parseContext,
			FevField field, String stateID) {
		if(field.isVoided()) return false;
		if(field.isListField())	return false;
		if(field.isDefinitionField()) {
			FevDefinitionField	definitionField = (FevDefinitionField) field;
			FevExpressionResultType	expressionResultType = definitionField.getExpressionResultType(parseContext.getDBState());
			if(expressionResultType.isFormStackType()) return false;
			// Definitions whose expression has handle 1002 are constant expressions; form
			// constants are refused.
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

	public FevMasterFormFieldPath getCurrentMasterFormFieldPath(FevParseContext parseContext, String ID) {
		if(ID.equalsIgnoreCase("fieldSpec")) return fieldExpression.getMasterFormFieldPath();
		Log.fatal("Unknown ID requesting master form path: %s", ID);
		return null;
	}

	/**
	 * Incomplete when a field term has no field or when action info is present but incomplete.
	 */
	public boolean isComplete() {
		if(textBlockTermType == 100 && !fieldExpression.isPointingToAField())
			return false;
		if((actionInfo != null) && !actionInfo.isComplete()) return false;
		return true;
	}

	/////////////////////////////////////////////////////

	public FevEditingMessages handleFieldSelectedClick(FevParseContext parseContext,
			FevDIFieldChooserState fieldChooserStateObject, FevMasterFormFieldPath masterFormFieldPath) {
		// Applies a chosen path: fieldSpec builds a new field expression with a default spec and
		// type-specific extras, specialChoice cycles the special type; an overlap then deletes the
		// term, otherwise the parent resizes.
		String			stateID = fieldChooserStateObject.getID();
		FevDBState		dbState = parseContext.getDBState();

		if(stateID.equalsIgnoreCase("fieldSpec")) {
			// Only real field paths are remembered for reopening the chooser.
			if(masterFormFieldPath.isPointingToAField())
				previousFieldSpecMasterFormFieldPath = masterFormFieldPath;
			fieldExpression = new FevFieldExpression(this, masterFormFieldPath);
			if(masterFormFieldPath.isPointingToAField()) {
				// The expression's default spec is set first, and stapled, note and description
				// fields replace it below.
				textBlockTermReportFormatSpec = fieldExpression.getDefaultTextBlockTermReportFormatSpec(dbState);
				if(!masterFormFieldPath.isPointingToGLDescription()
						&& !masterFormFieldPath.isPointingToTransactionDate()) {
					FevField	field = masterFormFieldPath.getTargetMasterFormField(parseContext.getDBState());
					// Unit-value fields set both column units to the first possible unit; an empty
					// list is logged.
					if(!field.isStapledFile()
							&& fieldExpression.getTypeOfExpressionResult(parseContext.getDBState()).isUnitValueType()) {
						ArrayList<FevUnit>	possibleUnits = fieldExpression.getPossibleUnits(parseContext);
						int	numberPossibleUnits = possibleUnits.size();
						if(numberPossibleUnits == 0)
							Log.fatal("Must have some possible units for a field expression.");
						columnUnit = possibleUnits.get(0);
						columnTotalUnit = possibleUnits.get(0);
					}
					else if(field.isStapledFile()) {
						// Stapled files start as images at the thumbnail size, and the spec is
						// kept for the display toggle.
						FevStapledFileField	stapledFileField = (FevStapledFileField) field;
						stapledFileImageReportFormatSpec =
								new FevImageTextBlockTermReportFormatSpec(
										stapledFileField.getStapledFileFieldAncillaryData().getThumbnailSize());
						textBlockTermReportFormatSpec = stapledFileImageReportFormatSpec;
					}
					else if(field.isMultiLineText()) {
						// Notes and descriptions start with a note spec at their laid-out size.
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
							// Text-block definitions start at ink -1, matching the wrap used by
							// setNextInkColorIndex.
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
			// Same 1 to 5 cycle as the special choice click, so 5 goes back to 1.
			if(specialExpressionType > 5){
				specialExpressionType = 1;
			}
		}
		else Log.fatal("Unknown state id: %s", stateID);

		// A choice that breaks the layout removes the term rather than leaving it in place.
		FevEditingMessages	editingMessages = checkForOverlaps(parseContext);
		if(editingMessages.hasError()) {
			setDeleted(true);
			getParentTextBlockExpression().cleanTextBlockTerms(parseContext);
			getParentTextBlockExpression().handleMessages();
			return editingMessages;
		}
		// On success the parent grows or shrinks to fit its terms.
		getParentTextBlockExpression().adjustSizeToTextBlockTerms(parseContext.getDBState());
		getParentTextBlockExpression().handleMessages();
		return FevEditingMessages.NO_MESSAGE;
	}

	public FevMasterFormFieldPath getPreviousMasterFormFieldPath(String stateID) {
		// Returns null when nothing was remembered for that chooser.
		if(stateID.equalsIgnoreCase("fieldSpec")) return previousFieldSpecMasterFormFieldPath;
		if(stateID.equalsIgnoreCase("specialChoice")) return previousSpecialChoiceMasterFormFieldPath;
		Log.fatal("Unknown ID for getting previous master form field path: %s", stateID);
		return null;
	}

	/////////////////////////////////////////////////////

	public int getChosenUnitTypeID(FevParseContext parseContext, FevDIUnitChooserState unitChooserState) {
		// Returns the stored chooser state, which may be a unit id or -1 or -2.
		if(unitChooserState.getID().equalsIgnoreCase("columnUnitChooser"))
			return columnUnitChooserChosenUnitTypeID;
		else if(unitChooserState.getID().equalsIgnoreCase("columnTotalUnitChooser"))
			return columnTotalUnitChooserChoseUnitTypeID;
		Log.fatal("Unknown unit chooser stateID : %s", unitChooserState.getID());
		return -1;
	}

	/**
	 * Picking a positive unit id sets the unit; if one was already picked the stored state becomes
	 * COLUMN_UNKNOWN_ACTION. Example: state -1, pick 7 stores 7; then pick 9 sets unit 9 and
	 * stores -2. Non-positive ids are stored as given.
	 */
	public FevEditingMessages handleUnitSelectedClick(FevParseContext parseContext,
			FevDIUnitChooserState unitChooserState, int unitID) {
		if(unitChooserState.getID().equalsIgnoreCase("columnUnitChooser")) {
			int	previousUnitID = columnUnitChooserChosenUnitTypeID;

			columnUnitChooserChosenUnitTypeID = unitID;
			if(unitID > 0) {
				columnUnit = FevUnitDefinitions.getUnitByID(columnUnitChooserChosenUnitTypeID);
				if(previousUnitID > 0) columnUnitChooserChosenUnitTypeID = COLUMN_UNKNOWN_ACTION;
			}
			else columnUnitChooserChosenUnitTypeID = unitID;
		}
		else if(unitChooserState.getID().equalsIgnoreCase("columnTotalUnitChooser")) {
			int	previousUnitID = columnTotalUnitChooserChoseUnitTypeID;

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

	/**
	 * Both choosers restrict units to the dimension of the field's first possible unit.
	 */
	public int getUnitChooserDimensionalityRestriction(FevParseContext parseContext, String stateID) {
		if(stateID.equalsIgnoreCase("columnUnitChooser")) {
			return fieldExpression.getPossibleUnits(parseContext).get(0).getUnitDimension();
		}
		if(stateID.equalsIgnoreCase("columnTotalUnitChooser")) {
			return fieldExpression.getPossibleUnits(parseContext).get(0).getUnitDimension();
		}
		Log.fatal("Unknown unit chooser stateID : %s", stateID);
		return -1;
	}

	/**
	 * Every unit id is accepted for either chooser.
	 */
	public boolean isUnitIDAppropriate(FevParseContext parseContext, int unitID, String unitChooserID) {
		if(unitChooserID.equalsIgnoreCase("columnUnitChooser")) return true;
		if(unitChooserID.equalsIgnoreCase("columnTotalUnitChooser")) return true;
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
		// A positive currency id sets the unit and leaves the state at
		// COLUMN_ENTER_UNITS_NORMALLY; anything else stores COLUMN_UNKNOWN_ACTION and keeps the
		// unit.
		if(currencyChooserState.getID().equalsIgnoreCase("columnCurrencyChooser")) {
			if(currencyID > 0) {
				columnCurrencyChooserChosenUnitTypeID = currencyID;
				columnUnit = FevUnitDefinitions.getCurrencyUnitByID(currencyID);
				columnCurrencyChooserChosenUnitTypeID = FevTextBlockTerm.COLUMN_ENTER_UNITS_NORMALLY;
			}
			else columnCurrencyChooserChosenUnitTypeID = FevTextBlockTerm.COLUMN_UNKNOWN_ACTION;
		}
		else if(currencyChooserState.getID().equalsIgnoreCase("columnTotalCurrencyChooser")) {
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
		// Both currency choosers list the currencies of the current period.
		FevCurrencyExchangeDB	currencyExchangeDB = FevCommonMain.returnCurrencyExchangeDB();

		if(stateID.equalsIgnoreCase("columnCurrencyChooser")) return currencyExchangeDB.getCurrenciesForCurrentPeriod();
		if(stateID.equalsIgnoreCase("columnTotalCurrencyChooser")) return currencyExchangeDB.getCurrenciesForCurrentPeriod();
		Log.fatal("Unknown currency chooser id: %s", stateID);
		return null;
	}

	/////////////////////////////////////////////

	public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID) {
		FevEditingMessages	editingMessages = FevEditingMessages.NO_MESSAGE;

		// The font editor gets a fresh mutable copy, and the parse context records this term as
		// the one being edited.
		if(subordinateID.equalsIgnoreCase("mutableFont")) {
			FevParseContext	parseContext = layout.getParseContext();
			parseContext.setTextBlockTerm(this);
			font = new FevMutableFont(font);
			// Font size changes are allowed only for director group office background terms.
			if(isInDirectorGroupFormAndInOfficeBackGroundStatement()) font.setFontSizeChangeAllowed(true);
			font.addStateToLayout(layout);
		}
		else if(subordinateID.equalsIgnoreCase("actionInfoLayout")) {
			// The action info editor requires action info to be present; the visibility rules show
			// it only then.
			FevParseContext	parseContext = layout.getParseContext();
			parseContext.setTextBlockTerm(this);
			actionInfo.addStateToLayout(layout);
		}
		else editingMessages = super.layoutSubordinate(layout, subordinateID);
		// Parent messages are refreshed after every subordinate layout, including the superclass
		// case.
		getParentTextBlockExpression().handleMessages();
		return editingMessages;
	}

	/////////////////////////////////////////////

	public void setBeingEdited(boolean isBeingEdited, FevDBState dbState) {
		if(!isBeingEdited && isBeingEdited()) {
		}
		else if(isBeingEdited && !isBeingEdited()) {
		}
		// Only the superclass call has an effect.
		super.setBeingEdited(isBeingEdited, dbState);
	}

	/**
	 * 
	 * @return the message FevString
	 */
	public static FevString getStaticMessageScript() {
		// Same messages as MESSAGE_SCRIPT, built from pieces.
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

	public static String getMessageLayoutID() {
		// The layout id under which all of this term's messages are looked up.
		return "TextBlockTermMessages";
	}

	public FevString getUninitializedFieldText() {
		// The message text for an unchosen field or unset special.
		return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "UninitializedFieldText");
	}

	public	FevUnitValueTextBlockTermReportFormatSpec	getPageNumberUnitValueTextBlockTermReportFormatSpec(FevDBState dbState) {
		// Builds the page number default from the expression when none is held, so callers never
		// receive null once the expression exists.
		if(pageNumberUnitValueTextBlockTermReportFormatSpec == null)
			pageNumberUnitValueTextBlockTermReportFormatSpec = pageNumberExpression.getDefaultTextBlockTermReportFormatSpec(dbState);
		return pageNumberUnitValueTextBlockTermReportFormatSpec;
	}

	public	void	setPageNumberUnitValueTextBlockTermReportFormatSpec(
			FevUnitValueTextBlockTermReportFormatSpec pageNumberUnitValueTextBlockTermReportFormatSpec) {
		this.pageNumberUnitValueTextBlockTermReportFormatSpec = pageNumberUnitValueTextBlockTermReportFormatSpec;
	}
}
