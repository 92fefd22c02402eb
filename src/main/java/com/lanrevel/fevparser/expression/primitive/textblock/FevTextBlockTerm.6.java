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
import com.lanrevel.text.block.FevTextBlockColumnFormat;
import com.lanrevel.util.Log;

// Fields of a text block term and the readers that load its data from a stream,
// one reader per stored format version.
// Term types: 100 field expression, 101 stateful text, 102 report information, 103 column.
public class FevTextBlockTerm
        extends FevExpressionTerm {

    /**
     * Position, nudge and size adjustment start at zero. V5 and V6 data store no nudge or size
     * adjustment, so terms loaded from them keep these zeros.
     */
    private FevPoint position = new FevPoint(0, 0);
    private FevPoint positionNudge = new FevPoint(0, 0);
    private FevDimension sizeAdjustment = new FevDimension(0, 0);

    /**
     * Every reader overwrites this from the stream before choosing the payload layout, so the
     * default only matters for terms that are never read.
     */
    private int textBlockTermType = 100;

    /**
     * Only type 101 reads stateful text. Terms of other types keep this shared empty value.
     */
    private FevStatefulText statefulText = FevStatefulText.EMPTY_STATEFUL_TEXT;

    /**
     * Only V9 reads this, and only for type 101. Every other version or type keeps this fresh
     * empty instance.
     */
    private FevLocaleMappedText localeMappedText = new FevLocaleMappedText();

    /**
     * This term is passed as owner to every expression it creates. Types 100 and 103 replace this
     * default. Types 101 and 102 keep it.
     */
    private FevFieldExpression fieldExpression = new FevFieldExpression(this);
    private FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec;
    private int inkColorIndex = 0;

    /**
     * This field and the report fields below are set only for type 102, so they stay null for
     * other types.
     */
    private int specialExpressionType;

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
     * Types 101 and 102 store no column data, so terms of those types keep this -10000.
     */
    private int columnIndex = -10000;
    private FevUnitValueTextBlockTermReportFormatSpec columnUnitValueTextBlockTermReportFormatSpec;
    /**
     * Both units start as useEntered. Type 100 replaces them with whatever readPossiblyNullUnit
     * returns, so code reading them after a type 100 load cannot rely on this default.
     */
    private FevUnit columnUnit = FevUnitDefinitions.useEntered;
    private FevUnit columnTotalUnit = FevUnitDefinitions.useEntered;
    private FevTextBlockColumnFormat textBlockColumnFormat = new FevTextBlockColumnFormat();
    /**
     * Horizontal shift, suppression and column format are read only for type 103.
     */
    private int horizontalShift = 0;
    private boolean columnSuppressed = false;
    /**
     * Justification is stored from V6 on and sort priority from V7 on. Older data keeps 0 for
     * both.
     */
    private int justification = 0;
    private int sortPriority = 0;
    /**
     * Null until a reader runs. Every reader sets it, wrapping the font it read in a mutable copy.
     */
    private FevMutableFont font;


    /**
     * V5 layout: type, position, report format spec, ink colour index, font, then the type's
     * payload. Fields not in this layout or not used by the type are left as they were. Reading
     * into a reused term therefore keeps earlier values in them.
     */
    public void readExpressionTermData_V5(FevInputStream in) throws FevStreamException {
        // The start and end markers with this term's handle bracket the record. To land on the end
        // marker, each read between them must consume exactly what was written for this version
        // and type, in the same order.
        in.readHandleStartMarker(handle);
        textBlockTermType = in.readInt();
        position = FevPoint.constructFevPointFromInputStream(in);
        textBlockTermReportFormatSpec = in.readPossiblyNullTextBlockTermReportFormatSpec();
        inkColorIndex = in.readInt();
        font = new FevMutableFont(FevFont.constructFevFontFromInputStream(in));

        // The type picks the payload layout. Within each case the statement order is the stream
        // order.
        switch (textBlockTermType) {
            case 101:
                statefulText = FevStatefulText.constructFevStatefulTextFromInputStream(in);
                break;
            // For type 100 the field expression comes before the column data. For type 103 it
            // comes last, so the two cases cannot share code as written.
            case 100:
                fieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
                columnType = in.readInt();
                columnIndex = in.readInt();
                // Type 100 reads units with readPossiblyNullUnit, and type 103 uses
                // constructFevUnitFromInputStream. The two encodings are not interchangeable.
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
                // All five report expressions and all three format specs are read whatever
                // specialExpressionType holds, because the stream always carries every one of
                // them.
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
            // No payload length is stored. With an unknown type, the reader has no way to skip to
            // the end marker.
            default:
                Log.fatal("Unknown multiLineStatefulText block term type: %d", textBlockTermType);
        }

        in.readHandleEndMarker(handle);
    }

    /**
     * V6 layout: the same as V5, plus justification read right after the font.
     */
    public void readExpressionTermData_V6(FevInputStream in) throws FevStreamException {
        in.readHandleStartMarker(handle);
        textBlockTermType = in.readInt();
        position = FevPoint.constructFevPointFromInputStream(in);
        textBlockTermReportFormatSpec = in.readPossiblyNullTextBlockTermReportFormatSpec();
        inkColorIndex = in.readInt();
        font = new FevMutableFont(FevFont.constructFevFontFromInputStream(in));
        // Justification is new in V6 and must sit between the font and the type payload.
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
     * V7 layout: V6, plus the position nudge and size adjustment right after the position, and the
     * sort priority right after justification.
     */
    public void readExpressionTermData_V7(FevInputStream in) throws FevStreamException {
        in.readHandleStartMarker(handle);
        textBlockTermType = in.readInt();
        position = FevPoint.constructFevPointFromInputStream(in);
        // The nudge and then the size adjustment must follow the position directly. Moving them
        // shifts every later field.
        positionNudge = FevPoint.constructFevPointFromInputStream(in);
        sizeAdjustment = new FevDimension(in);
        textBlockTermReportFormatSpec = in.readPossiblyNullTextBlockTermReportFormatSpec();
        inkColorIndex = in.readInt();
        font = new FevMutableFont(FevFont.constructFevFontFromInputStream(in));
        justification = in.readInt();
        // Sort priority is new in V7 and comes before the type payload.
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
     * V8 layout is byte for byte the same as V7. Only the order of the switch cases differs, and
     * that order does not affect what is read.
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
     * V9 layout: the same as V8, except that type 101 also carries locale mapped text after its
     * stateful text.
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
                // This is read after the stateful text. Types other than 101, and all older
                // versions, keep the default empty instance.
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
}
