package com.lanrevel.fevparser.expression.primitive.textblock;
import com.lanrevel.fev.editor.stateful.FevLocaleMappedText;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fevgdi.drawing.FevDimension;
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
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.block.FevTextBlockColumnFormat;
import com.lanrevel.util.Log;

/**
 * A positioned piece of report text of one of four kinds chosen by textBlockTermType (100, 101,
 * 102 or 103), stored in a versioned stream layout. Only the fields for its kind are written.
 */
public class FevTextBlockTerm extends FevExpressionTerm
{
    /**
     * Every term is stamped with this version after it is read, and write always emits this
     * layout. Bumping it needs a new reader and a new case in readExpressionTermData.
     */
    private static final byte CURRENT_VERSION = 10;
    /**
     * Base for the old character-to-pixel conversion: 100 / 10 gives a factor of 10 and 100 / 5
     * gives 20. Keep it a multiple of 10 or the integer divisions truncate.
     */
    private static final int POSITION_SCALE = 100;
    /**
     * Sentinel for "no column chosen". Reads of kinds 101 and 102, and of kind 100 from version 0,
     * never read a column index, so for those it keeps this value.
     */
    private static final int INVALID_SHOW_COLUMN_INDEX = -10000;
    private FevPoint position = new FevPoint(0,0);
    private FevPoint positionNudge = new FevPoint(0,0);
    private FevDimension sizeAdjustment = new FevDimension(0,0);
    private int textBlockTermType = 100;
    private FevStatefulText statefulText = FevStatefulText.EMPTY_STATEFUL_TEXT;
    private FevLocaleMappedText localeMappedText = new FevLocaleMappedText();
    /**
     * This term is the owner, and the readers likewise pass this as the owner when they rebuild
     * it.
     */
    private FevFieldExpression fieldExpression = new FevFieldExpression( this );
    private FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec;
    private int inkColorIndex = 0;
    private int specialExpressionType;
    private FevPageNumberExpression pageNumberExpression;
    private FevCurrentDateExpression reportRunDateExpression;
    private FevCurrentTimeExpression reportRunTimeExpression;
    private FevCalendarExpression reportCurrentPeriodExpression;
    private FevTextBlockExpression reportNameExpression;
    private FevUnitValueTextBlockTermReportFormatSpec
                                        pageNumberUnitValueTextBlockTermReportFormatSpec;
    private FevDateTextBlockTermReportFormatSpec
                                        runDateTextBlockTermReportFormatSpec;
    private FevTimeTextBlockTermReportFormatSpec
                                        runTimeTextBlockTermReportFormatSpec;
    private int columnType;
    private int columnIndex = INVALID_SHOW_COLUMN_INDEX;
    private FevUnitValueTextBlockTermReportFormatSpec
                                        columnUnitValueTextBlockTermReportFormatSpec;
    /**
     * The unit and its use-entered flag start out consistent. Only the version 0 reader re-derives
     * the flag from the unit it reads.
     */
    private FevUnit columnUnit = FevUnitDefinitions.useEntered;
    private boolean columnUnitUseEntered = true;
    private FevUnit columnTotalUnit = FevUnitDefinitions.useEntered;
    private FevTextBlockColumnFormat textBlockColumnFormat =
                                        new FevTextBlockColumnFormat();
    private int horizontalShift = 0;
    private boolean columnSuppressed = false;
    private int justification = 0;
    private int sortPriority = 0;
    /**
     * This has no default. It must be assigned before writeExpressionTermData, which writes it for
     * every kind.
     */
    private FevMutableFont font;
    private FevActionInfo actionInfo;

    @Override
    public void writeExpressionTermData( FevOutputStream out )
        throws FevStreamException
    {
        //This method must write the exact same structure
        //as the read methods can accept!

        out.writeHandleStartMarker( handle );

        // The type comes first so that a reader can pick the branch before it reaches the
        // kind-specific data.
        out.writeInt( textBlockTermType );
        position.write( out );
        positionNudge.write( out );
        sizeAdjustment.write( out );
        // This may be null. The possibly-null writer records that, so the reader can restore null.
        out.writePossiblyNullTextBlockTermReportFormatSpec( textBlockTermReportFormatSpec );
        out.writeInt(inkColorIndex);
        font.write( out );
        out.writeInt( justification );
        out.writeInt( sortPriority );
        // Each kind writes only its own fields. The order within a case is the stream layout and
        // must match the reader for CURRENT_VERSION field for field.
        switch ( textBlockTermType )
        {
        case 100:
            fieldExpression.write( out );
            out.writeInt( columnType );
            out.writeInt( columnIndex );
            // Kind 100 allows null units here. Kind 103 below writes its units directly, so it
            // needs them non-null.
            out.writePossiblyNullUnit (columnUnit);
            out.writePossiblyNullUnit (columnTotalUnit);
            break;
        case 101:
            statefulText.write( out );
            localeMappedText.write( out );
            break;
        case 102:
            // Every expression and format spec in this case is written without a null check, so a
            // kind-102 term needs all of them set.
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
        case 103:
            out.writeInt( columnType );
            out.writeInt( columnIndex );
            out.writeBoolean( columnSuppressed );
            out.writeInt( horizontalShift );
            columnUnitValueTextBlockTermReportFormatSpec.write( out );
            // Unlike kind 100, these units are written directly and must not be null.
            columnUnit.write( out );
            columnTotalUnit.write( out );
            textBlockColumnFormat.write( out );
            // This is written last in the case, matching its position after the column format in
            // the version 4 reader.
            fieldExpression.write( out );
            break;
        // Nothing kind-specific is written for an unknown type, but the action info and end marker
        // below are still written.
        default:
            Log.fatal(
                "Unknown text block term type: %d",
                textBlockTermType );
            break;
        }
        // Action info may be null. It is written for every kind, after the kind-specific data.
        out.writePossiblyNullFevActionInfo( actionInfo );
        out.writeHandleEndMarker( handle );
    }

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

        // This must run before setVersion below. After that call getVersion() no longer reports
        // the stream's version, and the conversion would be skipped.
        if ( getVersion() < 7 )
        {
            convertCharacterPositionToPixels();
        }

        // From here on the term is held in current form, so a later write produces the
        // CURRENT_VERSION layout.
        setVersion( CURRENT_VERSION );
        // This runs after every read, whatever the source version.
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
        // Only position is scaled, by 10 and 20. If scale multiplies the first coordinate by the
        // first factor and the second by the second, a point (3, 2) becomes (30, 40).
        position = position.scale( POSITION_SCALE / 10, POSITION_SCALE / 5 );
    }

    /**
     * The oldest layout has no ink color, font, justification, sort priority, nudge, size
     * adjustment, locale text or action info. Those fields keep the values they held before the
     * read.
     */
    public void readExpressionTermData_V0( FevInputStream in )
        throws FevStreamException
    {
        // The start and end markers bracket this term's data using its handle.
        in.readHandleStartMarker( handle );

        textBlockTermType = in.readInt();
        position = FevPoint.constructFevPointFromInputStream( in );
        textBlockTermReportFormatSpec = in.readPossiblyNullTextBlockTermReportFormatSpec();
        switch ( textBlockTermType )
        {
        // Version 0 stores only the field expression for kind 100, so column type, index and units
        // keep their defaults.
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
        // Version 0 kind 103 has no column format and no field expression, so those keep their
        // prior values.
        case 103:
            columnType = in.readInt();
            columnIndex = in.readInt();
            columnSuppressed = in.readBoolean();
            horizontalShift = in.readInt();
            columnUnitValueTextBlockTermReportFormatSpec = FevUnitValueTextBlockTermReportFormatSpec.
                constructFevUnitValueTextBlockTermReportFormatSpecFromInputStream( in );
            columnUnit = FevUnit.constructFevUnitFromInputStream( in );
            // Only this reader sets columnUnitUseEntered, from whether the unit it read is a
            // control unit.
            columnUnitUseEntered = columnUnit.isControl();
            columnTotalUnit = FevUnit.constructFevUnitFromInputStream( in );
            break;
        // For an unknown type nothing more is read before the end marker.
        default:
            Log.fatal(
                "Unknown multiLineStatefulText block term type: %d",
                textBlockTermType );
        }

        in.readHandleEndMarker( handle );
    }

    /**
     * Same as version 0, except that kind 100 also carries the column type, the index and two
     * possibly-null units.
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
            // Units may come back null here, unlike the kind-103 units, which are read without a
            // null marker.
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
     * Adds the ink color index, read after the format spec and before the kind-specific data, as
     * in the writer.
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
     * Adds the column format for kind 103, read after the two units.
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
     * Adds the field expression for kind 103 after the column format. From this version on, the
     * kind-103 fields follow the writer's order.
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

}
