/*
 * Combines a date spec and a time spec into one report-term text block that shows the date, the
 * time, or both side by side on one row. getTextBlockModel and getTextBlock both sum the visible
 * parts' widths and add dateTimeGap pixels when both parts show. They then place each part at an x
 * offset chosen by reverseOrder, inside a container of fixed height 20. No getCopyWith method
 * changes this instance: each copies it and replaces one field or one nested spec. writeData emits
 * the two show flags, both nested specs, and then the order, line-up and gap fields. readData
 * accepts three layouts that each extend the last.
 */
package com.lanrevel.fevparser.expression.primitive.textblock.format;

import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

/**
 * The toggle methods keep showDate and showTime from both being false, but the constructor and the
 * readers assign them directly without that check.
 */
public class FevTimestampTextBlockTermReportFormatSpec extends FevTextBlockTermReportFormatSpec {

    // VERSIONING
    private static final byte CURRENT_VERSION = 2;

    /**
     * Default gap in pixels between the date and time parts, kept until
     * getCopyWithUpdatedDateTimeGap or a version 2 stream sets another value.
     */
    private static final int DATE_TIME_GAP = 5;

    /**
     * Public range constants for dateTimeGap; this class does not check any stored gap against
     * them.
     */
    public final static int MINIMUM_DATE_TIME_GAP = 2;
    public final static int MAXIMUM_DATE_TIME_GAP = 125;

    /**
     * A new instance gets default nested specs. Copies from copy() share these objects, and each
     * getCopyWithNext method swaps in a new nested copy instead of changing the shared one.
     */
    private FevDateTextBlockTermReportFormatSpec dateTextBlockTermReportFormatSpec = new FevDateTextBlockTermReportFormatSpec();
    private FevTimeTextBlockTermReportFormatSpec timeTextBlockTermReportFormatSpec = new FevTimeTextBlockTermReportFormatSpec();
    private boolean showDate = true;
    private boolean showTime = true;
    private boolean reverseOrder = false;
    private boolean lineUpTimePosition = false;
    private int dateTimeGap = DATE_TIME_GAP;

    // CONSTRUCTOR METHOD
    public FevTimestampTextBlockTermReportFormatSpec() {
        super(902, CURRENT_VERSION);
    }

    /**
     * Constructor
     * Composite object.
     *
     * @param dateTextBlockTermReportFormatSpec - Fev Date text block term report format spec
     * @param timeTextBlockTermReportFormatSpec - Fev TIme text block term report format spec
     * @param showDate - show date
     * @param showTime - show time
     */
    public FevTimestampTextBlockTermReportFormatSpec(FevDateTextBlockTermReportFormatSpec dateTextBlockTermReportFormatSpec
                                                     , FevTimeTextBlockTermReportFormatSpec timeTextBlockTermReportFormatSpec
                                                     , boolean showDate
                                                     , boolean showTime) {
        this();
        // Stores the given nested specs by reference; reverseOrder, lineUpTimePosition and
        // dateTimeGap keep their defaults.
        this.dateTextBlockTermReportFormatSpec = dateTextBlockTermReportFormatSpec;
        this.timeTextBlockTermReportFormatSpec = timeTextBlockTermReportFormatSpec;
        this.showDate = showDate;
        this.showTime = showTime;
    }

    // GETTER METHOD
    public boolean isReverseOrder() {
        return reverseOrder;
    }

    public boolean isShowDate() {
        return showDate;
    }

    public boolean isShowTime() {
        return showTime;
    }

    /**
     * The date and time getters pass through to the nested specs so callers can read those
     * settings via this composite.
     */
    public int getDateFormat() {
        return dateTextBlockTermReportFormatSpec.getDateFormat();
    }

    public int getDayFormat() {
        return dateTextBlockTermReportFormatSpec.getDayFormat();
    }

    public int getDateDelimeterIndex() {
        return dateTextBlockTermReportFormatSpec.getDelimiterIndex();
    }
    
    public int getMonthFormat() {
        return dateTextBlockTermReportFormatSpec.getMonthFormat();
    }

    public int getYearFormat() {
        return dateTextBlockTermReportFormatSpec.getYearFormat();
    }

    public int getClockType() {
        return timeTextBlockTermReportFormatSpec.getClockType();
    }

    public int getTimeFormat() {
        return timeTextBlockTermReportFormatSpec.getTimeFormat();
    }

    public int getDateTimeGap() {
        return dateTimeGap;
    }

    // COPY METHOD
    private FevTimestampTextBlockTermReportFormatSpec copy() {
        // Builds the copy through the four-argument constructor, then copies the three fields that
        // constructor does not take; the nested specs are shared, not duplicated.
        FevTimestampTextBlockTermReportFormatSpec copy = new FevTimestampTextBlockTermReportFormatSpec(this.dateTextBlockTermReportFormatSpec
                                                                                                       , this.timeTextBlockTermReportFormatSpec
                                                                                                       , this.showDate
                                                                                                       , this.showTime);
        copy.reverseOrder = this.reverseOrder;
        copy.lineUpTimePosition = this.lineUpTimePosition;
        copy.dateTimeGap = this.dateTimeGap;
        return copy;
    }

    public FevTimestampTextBlockTermReportFormatSpec getCopyWithReverseOrderToggled() {
        FevTimestampTextBlockTermReportFormatSpec copy = copy();
        copy.reverseOrder = !reverseOrder;
        return copy;
    }

    public FevTimestampTextBlockTermReportFormatSpec getCopyWithLineUpTimePositionToggled() {
        FevTimestampTextBlockTermReportFormatSpec copy = copy();
        copy.lineUpTimePosition = !lineUpTimePosition;
        return copy;
    }

    public FevTimestampTextBlockTermReportFormatSpec getCopyWithShowDateToggled() {
        FevTimestampTextBlockTermReportFormatSpec copy = copy();
        // Example: with only the date showing (showDate true, showTime false), toggling the date
        // makes both false, so showTime is forced true and only the time shows.
        copy.showDate = !copy.showDate;
        // both can never be false, show time if needed
        if(!copy.showTime && !copy.showDate) {
            copy.showTime = true;
        }
        return copy;
    }

    public FevTimestampTextBlockTermReportFormatSpec getCopyWithShowTimeToggled() {
        FevTimestampTextBlockTermReportFormatSpec copy = copy();
        // Mirror case: with only the time showing, hiding the time turns the date on.
        copy.showTime = !copy.showTime;
        // both can never be false, show date if needed
        if(!copy.showTime && !copy.showDate) {
            copy.showDate = true;
        }
        return copy;
    }

    public FevTimestampTextBlockTermReportFormatSpec getCopyWithNextDateFormat() {
        FevTimestampTextBlockTermReportFormatSpec copy = copy();
        // The nested date spec returns a new object from its own getCopyWith method, so only the
        // copy's reference changes and the shared original stays as it was.
        copy.dateTextBlockTermReportFormatSpec = dateTextBlockTermReportFormatSpec.getCopyWithNextDateFormat();
        return copy;
    }

    public FevTimestampTextBlockTermReportFormatSpec getCopyWithNextMonthFormat() {
        FevTimestampTextBlockTermReportFormatSpec copy = copy();
        copy.dateTextBlockTermReportFormatSpec = dateTextBlockTermReportFormatSpec.getCopyWithNextMonthFormat();
        return copy;
    }

    public FevTimestampTextBlockTermReportFormatSpec getCopyWithNextYearFormat() {
        FevTimestampTextBlockTermReportFormatSpec copy = copy();
        copy.dateTextBlockTermReportFormatSpec = dateTextBlockTermReportFormatSpec.getCopyWithNextYearFormat();
        return copy;
    }

    public FevTimestampTextBlockTermReportFormatSpec getCopyWithNextDayFormat() {
        FevTimestampTextBlockTermReportFormatSpec copy = copy();
        copy.dateTextBlockTermReportFormatSpec = dateTextBlockTermReportFormatSpec.getCopyWithNextDayFormat();
        return copy;
    }


    public FevTimestampTextBlockTermReportFormatSpec getCopyWithNextDelimeter() {
        FevTimestampTextBlockTermReportFormatSpec copy = copy();
        copy.dateTextBlockTermReportFormatSpec = dateTextBlockTermReportFormatSpec.getCopyWithNextDelimiter();
        return copy;
    }

    public FevTimestampTextBlockTermReportFormatSpec getCopyWithNextTimeFormat() {
        FevTimestampTextBlockTermReportFormatSpec copy = copy();
        copy.timeTextBlockTermReportFormatSpec = timeTextBlockTermReportFormatSpec.getCopyWithNextTimeFormat();
        return copy;
    }

    public FevTimestampTextBlockTermReportFormatSpec getCopyWithNextClockType() {
        FevTimestampTextBlockTermReportFormatSpec copy = copy();
        copy.timeTextBlockTermReportFormatSpec = timeTextBlockTermReportFormatSpec.getCopyWithNextClockType();
        return copy;
    }

    public FevTimestampTextBlockTermReportFormatSpec getCopyWithUpdatedDateTimeGap(int dateTimeGap) {
        FevTimestampTextBlockTermReportFormatSpec copy = copy();
        copy.dateTimeGap = dateTimeGap;
        return copy;
    }

    // INHERITED METHOD
    public FevTextBlock getTextBlockModel() {
        FevTextBlock dateTextBlockModel = null;
        FevTextBlock timeTextBlockModel = null;
        int dateWidth = 0;
        int timeWidth = 0;
        int datePosition = 0;
        int timePosition = 0;
        int width = 0;
        // Draw date
        dateTextBlockModel = dateTextBlockTermReportFormatSpec.getTextBlockModel();
        dateWidth = dateTextBlockModel.getSizeInPixels().getWidth();
        // Draw time
        timeTextBlockModel = timeTextBlockTermReportFormatSpec.getTextBlockModel();
        timeWidth = timeTextBlockModel.getSizeInPixels().getWidth();
        // Solve for width
        if (showDate) {
            width += dateWidth;
        }
        if (showTime) {
            width += timeWidth;
        }
        if (showDate && showTime) {
            width += getDateTimeGap();
        }
        // reverse order
        if (reverseOrder) {
            timePosition = 0;
            datePosition = showTime ? timeWidth + getDateTimeGap() : 0;
        } else {
            // Date and time are in normal order
            datePosition = 0;
            timePosition = showDate ? dateWidth + getDateTimeGap() : 0;
        }
        // The container gets the computed width and a fixed height of 20. Each added element
        // yields a new copy, so the last copy is what is returned.
        FevTextBlock textBlockModel = new FevTextBlock(new FevDimension(width, 20));

        // Add date/time element
        if (showTime) {
            textBlockModel = textBlockModel.getCopyWithAddedTextBlockElement(new FevPoint(timePosition, 0)
                                                                             , timeTextBlockModel);
        }
        if (showDate) {
            textBlockModel = textBlockModel.getCopyWithAddedTextBlockElement(new FevPoint(datePosition, 0)
                                                                             , dateTextBlockModel);
        }
        return textBlockModel;
    }

    public FevTextBlock getTextBlock(FevTimestamp timestamp) {
        FevTextBlock dateTextBlock = null;
        FevTextBlock timeTextBlock = null;
        int dateWidth = 0;
        int timeWidth = 0;
        int datePosition = 0;
        int timePosition = 0;
        int width = 0;
        // Draw date
        dateTextBlock = dateTextBlockTermReportFormatSpec.getTextBlock(timestamp.getFevDateAccountingForTimeZone());
        // The date width is taken from the date model, not from the formatted date, while the time
        // width below comes from the actual time block; the total width mixes the two.
        FevTextBlock dateModelTextBlock = dateTextBlockTermReportFormatSpec.getTextBlockModel();
        dateWidth = dateModelTextBlock.getSizeInPixels().getWidth();
        // Draw time
        timeTextBlock = timeTextBlockTermReportFormatSpec.getTextBlock(timestamp);
        timeWidth = timeTextBlock.getSizeInPixels().getWidth();
        // Solve for width
        if (showDate) {
            width += dateWidth;
        }
        if (showTime) {
            width += timeWidth;
        }
        if (showDate && showTime) {
            width += getDateTimeGap();
        }

        // reverse order
        if (reverseOrder) {
            timePosition = 0;
            // Places the date after the time model width plus the gap, so the date's x does not
            // depend on the actual time text width.
            int timeModelwidth = timeTextBlockTermReportFormatSpec.getTextBlockModel().getSizeInPixels().getWidth();
            int dateModelWidth = dateTextBlockTermReportFormatSpec.getTextBlockModel().getSizeInPixels().getWidth();
            datePosition = showTime ? timeModelwidth + getDateTimeGap() : 0;
            // Normal order: time is right-aligned to the end of the model width
        } else {
            datePosition = 0;
            // Example: time model 60, date model 80 and gap 5 give 145, so a time block 50 wide
            // starts at 95.
            int modelwidth = timeTextBlockTermReportFormatSpec.getTextBlockModel().getSizeInPixels().getWidth();
            modelwidth += dateTextBlockTermReportFormatSpec.getTextBlockModel().getSizeInPixels().getWidth();
            modelwidth += getDateTimeGap();
            timePosition = showDate ? modelwidth - timeWidth : 0;
        }
        // Same fixed height of 20 as getTextBlockModel; the time element is added before the date
        // element.
        FevTextBlock textBlock = new FevTextBlock(new FevDimension(width, 20));

        // Add date/time element
        if (showTime) {
            textBlock = textBlock.getCopyWithAddedTextBlockElement(new FevPoint(timePosition, 0)
                                                                   , timeTextBlock);
        }
        if (showDate) {
            textBlock = textBlock.getCopyWithAddedTextBlockElement(new FevPoint(datePosition, 0)
                                                                   , dateTextBlock);
        }
        return textBlock;
    }       // end getTextBlock

    /************************** READING **************************/
    protected void readData(FevInputStream in) throws FevStreamException {
        // read header
        in.readHandleStartMarker(handle);

        // read data
        switch(getVersion()) {
            // Versions 0, 1 and 2 share a prefix, and each later reader appends fields: version 1
            // adds reverseOrder and lineUpTimePosition, and version 2 adds dateTimeGap. Fields a
            // reader does not read keep their defaults, so a version 0 stream leaves the gap at 5.
            case 0:
                readData_V0(in);
                break;
            case 1:
                readData_V1(in);
                break;
            case CURRENT_VERSION:
                readData_V2(in);
                break;
            default:
                Log.fatal("Illegal version: %d", getVersion());
                break;
        }       // end switch

        // read tail
        in.readHandleEndMarker(handle);

        // set version
        // upgrade to the current version so later writes use it
        setVersion(CURRENT_VERSION);
    }       // end readData

    /**
     * The nested specs are read through their typed factories, which log fatal when the stream
     * holds a different spec subtype.
     */
    protected void readData_V0(FevInputStream in) throws FevStreamException {
        // data
        showDate = in.readBoolean();
        showTime = in.readBoolean();
        dateTextBlockTermReportFormatSpec = FevDateTextBlockTermReportFormatSpec.constructFevDateTextBlockTermReportFormatSpecFromInputStream(in);
        timeTextBlockTermReportFormatSpec = FevTimeTextBlockTermReportFormatSpec.constructFevTimeTextBlockTermReportFormatSpecFromInputStream(in);
    }       // end readData_V0

    protected void readData_V1(FevInputStream in) throws FevStreamException {
        // data
        showDate = in.readBoolean();
        showTime = in.readBoolean();
        dateTextBlockTermReportFormatSpec = FevDateTextBlockTermReportFormatSpec.constructFevDateTextBlockTermReportFormatSpecFromInputStream(in);
        timeTextBlockTermReportFormatSpec = FevTimeTextBlockTermReportFormatSpec.constructFevTimeTextBlockTermReportFormatSpecFromInputStream(in);
        reverseOrder = in.readBoolean();
        lineUpTimePosition = in.readBoolean();
    }       // end readData_V1

    /**
     * Must mirror writeData field for field, because writeData always emits this version 2 layout.
     */
    protected void readData_V2(FevInputStream in) throws FevStreamException {
        // data
        showDate = in.readBoolean();
        showTime = in.readBoolean();
        dateTextBlockTermReportFormatSpec = FevDateTextBlockTermReportFormatSpec.constructFevDateTextBlockTermReportFormatSpecFromInputStream(in);
        timeTextBlockTermReportFormatSpec = FevTimeTextBlockTermReportFormatSpec.constructFevTimeTextBlockTermReportFormatSpecFromInputStream(in);
        reverseOrder = in.readBoolean();
        lineUpTimePosition = in.readBoolean();
        dateTimeGap = in.readInt();
    }       // end readData_V2


    /************************** WRITING **************************/
    protected void writeData(FevOutputStream out) throws FevStreamException {
        // write header
        out.writeHandleStartMarker(handle);
        // write data
        out.writeBoolean(showDate);
        out.writeBoolean(showTime);
        // Each nested spec writes itself, and the readers read it back with the typed factories,
        // so the order must stay date first, then time.
        dateTextBlockTermReportFormatSpec.write(out);
        timeTextBlockTermReportFormatSpec.write(out);
        out.writeBoolean(reverseOrder);
        out.writeBoolean(lineUpTimePosition);
        out.writeInt(dateTimeGap);
        // write tail
        out.writeHandleEndMarker(handle);
    }       // end writeData


    /********************** CONSTRUCTOR HELPER METHOD **********************/
    public static FevTimestampTextBlockTermReportFormatSpec constructFevTimestampTextBlockTermReportFormatSpec(FevInputStream in) throws FevStreamException {
        // Reads a spec of any subtype through the base factory, then requires this type; any other
        // subtype is logged fatal before the cast.
        FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec = FevTextBlockTermReportFormatSpec.constructFevTextBlockTermReportFormatSpecFromInputStream(in);
        if (!(textBlockTermReportFormatSpec instanceof FevTimestampTextBlockTermReportFormatSpec)) {
            Log.fatal("Expecting FevTimestampTextBlockTermReportFormatSpec. Found: %s"
                      , textBlockTermReportFormatSpec.getClass());
        }

        return (FevTimestampTextBlockTermReportFormatSpec)textBlockTermReportFormatSpec;
    }       // end constructFevTimestampTextBlockTermReportFormatSpec
}       // end FevTimestampTextBlockTermReportFormatSpec
