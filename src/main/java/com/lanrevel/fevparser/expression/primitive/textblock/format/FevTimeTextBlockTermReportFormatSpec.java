/*
 * Turns the time of day of a FevTimestamp into a text block for a report term. It combines a clock
 * type (12-hour with an AM/PM string, or 24-hour with none) with a time format (hours and minutes,
 * or hours, minutes and seconds). getTextBlock builds the string from the timestamp's own parts.
 * getTextBlockModel builds the same layout from FevDateTimeFormat model strings and measures it
 * with the default font. Settings change only through the getCopyWith methods, which cycle one
 * value on a copy. readData dispatches on the stored version between handle markers, and writeData
 * always emits the version 1 layout.
 */
package com.lanrevel.fevparser.expression.primitive.textblock.format;

import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevDateTimeFormat;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

/**
 * Holds three settings: timeFormat, clockType and the time zone source flag. The int settings only
 * make sense inside their MINIMUM..MAXIMUM ranges, because the cycling methods wrap within those
 * ranges and both format methods log fatal outside them.
 */
public class FevTimeTextBlockTermReportFormatSpec extends FevTextBlockTermReportFormatSpec {

    // VERSIONING
    // Version 0 has no time zone source flag; version 1 adds it after the clock type.
    private static final byte CURRENT_VERSION = 1;

    public final static int CURRENT_TIME_FORMAT_HHMM = 0;
    public final static int CURRENT_TIME_FORMAT_HHMMSS = 1;
    /**
     * Wrap range for cycling timeFormat; a new format beyond HHMMSS needs MAXIMUM moved and a case
     * added to the switches in both getTextBlock and getTextBlockModel.
     */
    public final static int MINIMUM_CURRENT_TIME_FORMAT = CURRENT_TIME_FORMAT_HHMM;
    public final static int MAXIMUM_CURRENT_TIME_FORMAT = CURRENT_TIME_FORMAT_HHMMSS;

    public final static int CURRENT_TIME_CLOCK_FORMAT_12 = 0;
    public final static int CURRENT_TIME_CLOCK_FORMAT_24 = 1;
    /**
     * Wrap range for cycling clockType; a new clock type needs MAXIMUM moved and a case in both
     * clock switches.
     */
    public final static int MINIMUM_CURRENT_TIME_CLOCK_FORMAT = CURRENT_TIME_CLOCK_FORMAT_12;
    public final static int MAXIMUM_CURRENT_TIME_CLOCK_FORMAT = CURRENT_TIME_CLOCK_FORMAT_24;

    private int timeFormat = CURRENT_TIME_FORMAT_HHMM;
    private int clockType = CURRENT_TIME_CLOCK_FORMAT_12;
    /**
     * Passed only to the FevDateTimeFormat hour lookups in getTextBlock; minutes, seconds, AM/PM
     * and all model strings are fetched without it.
     */
    private boolean timeZoneIdOfComputerEnteredOn = false;

    // CONSTRUCTOR METHOD
    public FevTimeTextBlockTermReportFormatSpec() {
        // Every instance starts at CURRENT_VERSION with hours and minutes on a 12-hour clock and
        // the flag false.
        super(901, CURRENT_VERSION);
    }

    public FevTimeTextBlockTermReportFormatSpec(int timeFormat
                                                , int clockType
                                                , boolean timeZoneIdOfComputerEnteredOn) {
        // Runs the no-argument constructor first so the base class receives its id and version.
        // The given values are not range-checked here, so an out-of-range one reaches the default
        // branches in getTextBlock and getTextBlockModel.
        this();
        this.timeFormat = timeFormat;
        this.clockType = clockType;
        this.timeZoneIdOfComputerEnteredOn = timeZoneIdOfComputerEnteredOn;
    }

    // GETTER METHOD
    public int getClockType() {
        return clockType;
    }

    public int getTimeFormat() {
        return timeFormat;
    }

    public FevTimeTextBlockTermReportFormatSpec getCopyWithNextTimeFormat() {
        // Cycles on a copy and leaves this instance unchanged; from HHMMSS (1) the next value 2
        // exceeds the maximum and wraps to HHMM (0).
        FevTimeTextBlockTermReportFormatSpec copy = copy();
        int nextTimeFormat = timeFormat + 1;
        if(nextTimeFormat > MAXIMUM_CURRENT_TIME_FORMAT) {
            nextTimeFormat = MINIMUM_CURRENT_TIME_FORMAT;
        }
        copy.timeFormat = nextTimeFormat;
        return copy;
    }

    public FevTimeTextBlockTermReportFormatSpec getCopyWithNextClockType() {
        // Same wrap as the time format: 24-hour (1) goes back to 12-hour (0), and 12-hour goes to
        // 24-hour.
        FevTimeTextBlockTermReportFormatSpec copy = copy();
        int nextClockType = clockType + 1;
        if(nextClockType > MAXIMUM_CURRENT_TIME_CLOCK_FORMAT) {
            nextClockType = MINIMUM_CURRENT_TIME_CLOCK_FORMAT;
        }
        copy.clockType = nextClockType;
        return copy;
    }

    public FevTimeTextBlockTermReportFormatSpec getCopyWithNextTimeZoneSource() {
        FevTimeTextBlockTermReportFormatSpec copy = copy();
        // Negates this instance's flag rather than the copy's, which gives the same result because
        // copy() has just made the two equal.
        copy.timeZoneIdOfComputerEnteredOn = !timeZoneIdOfComputerEnteredOn;
        return copy;
    }

    public boolean isTimeZoneIdOfComputerEnteredOn() {
        return timeZoneIdOfComputerEnteredOn;
    }


    // INHERITED METHOD
    public FevTimeTextBlockTermReportFormatSpec copy() {
        // Copies field by field into a fresh instance, which takes its version from the
        // no-argument constructor.
        FevTimeTextBlockTermReportFormatSpec copy = new FevTimeTextBlockTermReportFormatSpec();
        copy.clockType = this.clockType;
        copy.timeFormat = this.timeFormat;
        copy.timeZoneIdOfComputerEnteredOn = this.timeZoneIdOfComputerEnteredOn;
        return copy;
    }

    public FevTextBlock getTextBlock(FevTimestamp timestamp) {
        // clock format
        FevString hourString = null;
        FevString AMPM = null;
        // Chooses the hour text and its suffix together so the suffix always matches the clock
        // type: AM/PM for 12-hour, empty for 24-hour.
        switch(clockType){
            case CURRENT_TIME_CLOCK_FORMAT_12:
                hourString = FevDateTimeFormat.get12HourFevString(timestamp, timeZoneIdOfComputerEnteredOn);
                AMPM = FevDateTimeFormat.getAMPMFevString(timestamp);
                break;
            case CURRENT_TIME_CLOCK_FORMAT_24:
                hourString = FevDateTimeFormat.get24HourFevString(timestamp, timeZoneIdOfComputerEnteredOn);
                AMPM = FevString.EMPTY;
                break;
            default:
                Log.fatal("Unknown clock type: %d", clockType);
                break;
        }
        FevString timeString = null;
        // Minutes are fetched before the format switch because both layouts use them; seconds are
        // fetched only in the HHMMSS branch.
        FevString minutesString = FevDateTimeFormat.getMinutesFevString(timestamp);
        // time format
        switch(timeFormat) {
            case CURRENT_TIME_FORMAT_HHMM:
                // Hour, colon, minutes, space, suffix; on the 24-hour clock the suffix is empty,
                // so the string still ends with the space.
                timeString = hourString.concat(FevChar.COLON)
                                       .concat(minutesString)
                                       .concat(FevChar.SPACE)
                                       .concat(AMPM);
                break;
            case CURRENT_TIME_FORMAT_HHMMSS:
                FevString secondsString = FevDateTimeFormat.getSecondsFevString(timestamp);
                timeString = hourString.concat(FevChar.COLON)
                                       .concat(minutesString)
                                       .concat(FevChar.COLON)
                                       .concat(secondsString)
                                       .concat(FevChar.SPACE)
                                       .concat(AMPM);
                break;
            default:
                Log.fatal("Unknown year format: %d", timeFormat );
                break;
        }
        // Only the string and the default font are passed here, whereas getTextBlockModel measures
        // its string and passes the size explicitly.
        return new FevTextBlock(timeString, FevFont.getDefaultFont());
    }

    public FevTextBlock getTextBlockModel() {
        // clock format
        FevString hourString = null;
        FevString AMPM = null;
        switch(clockType){
            case CURRENT_TIME_CLOCK_FORMAT_12:
                // Mirrors the branches of getTextBlock with model strings in place of timestamp
                // values, so both methods must change together to keep the model width matching
                // real output.
                hourString = FevDateTimeFormat.getAMPMHoursModel();
                AMPM = FevDateTimeFormat.getAMPMIndicatorModel();
                break;
            case CURRENT_TIME_CLOCK_FORMAT_24:
                hourString = FevDateTimeFormat.get24HoursModel();
                AMPM = FevString.EMPTY;
                break;
            default:
                Log.fatal("Unknown clock type: %d", clockType);
                break;
        }
        FevString timeString = null;
        FevString minutesString = FevDateTimeFormat.getMinutesModel();
        // time format
        switch(timeFormat) {
            case CURRENT_TIME_FORMAT_HHMM:
                timeString = hourString.concat(FevChar.COLON)
                                       .concat(minutesString)
                                       .concat(FevChar.SPACE)
                                       .concat(AMPM);
                break;
            case CURRENT_TIME_FORMAT_HHMMSS:
                FevString secondsString = FevDateTimeFormat.getSecondsModel();
                timeString = hourString.concat(FevChar.COLON)
                                       .concat(minutesString)
                                       .concat(FevChar.COLON)
                                       .concat(secondsString)
                                       .concat(FevChar.SPACE)
                                       .concat(AMPM);
                break;
            default:
                Log.fatal("Unknown year format: %d", timeFormat );
                break;
        }
        // Sizes the finished model string with the default font's integer bounding box; the
        // timestamp spec reads this width to position its date and time parts.
        FevDimension sizeInPixels = FevFont.getDefaultFont().getIntegerBoundingDimensionOfString(timeString);
        return new FevTextBlock(timeString, sizeInPixels);
    }

    // READING
    protected void readData(FevInputStream in) throws FevStreamException {
        // read header
        in.readHandleStartMarker(handle);

        // read data
        switch(getVersion()) {
            // getVersion supplies the stored version; only 0 and 1 have readers, and any other
            // value is logged fatal.
            case 0:
                readData_V0(in);
                break;
            case CURRENT_VERSION:
                readData_V1(in);
                break;
            default:
                Log.fatal("Illegal version: %d", getVersion());
                break;
        }       // end switch

        // read tail
        in.readHandleEndMarker(handle);

        // upgrade to the current version so later writes use it
        setVersion(CURRENT_VERSION);
    }       // end readData

    /**
     * Reads timeFormat and then clockType. The time zone source flag keeps its current value,
     * which on a fresh instance is false.
     */
    protected void readData_V0(FevInputStream in) throws FevStreamException {
        // data
        timeFormat = in.readInt();
        clockType = in.readInt();
    }       // end readData_V0

    /**
     * Reads timeFormat, clockType and the time zone source flag, the same order writeData writes
     * them.
     */
    protected void readData_V1(FevInputStream in) throws FevStreamException {
        // data
        timeFormat = in.readInt();
        clockType = in.readInt();
        // The flag is read last, matching its position in writeData; a version 0 stream ends after
        // clockType, so it must go through readData_V0 instead.
        timeZoneIdOfComputerEnteredOn = in.readBoolean();
    }       // end readData_V1


    // WRITING
    protected void writeData(FevOutputStream out) throws FevStreamException {
        // write header
        out.writeHandleStartMarker(handle);
        // data
        out.writeInt(timeFormat);
        // The field order must match readData_V1. A layout change needs a new CURRENT_VERSION and
        // a matching read branch.
        out.writeInt(clockType);
        out.writeBoolean(timeZoneIdOfComputerEnteredOn);
        // write tail
        out.writeHandleEndMarker(handle);
    }       // end writeData


    // CONSTRUCTOR HELPER METHOD
    public static FevTimeTextBlockTermReportFormatSpec constructFevTimeTextBlockTermReportFormatSpecFromInputStream(FevInputStream in) throws FevStreamException {
        // Reads a spec of any subtype through the base factory, then requires this type; any other
        // subtype is logged fatal before the cast.
        FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec = FevTextBlockTermReportFormatSpec.constructFevTextBlockTermReportFormatSpecFromInputStream(in);
        if (!(textBlockTermReportFormatSpec instanceof FevTimeTextBlockTermReportFormatSpec)) {
            Log.fatal("Expecting FevTimeTextBlockTermReportFormatSpec. Found: %s"
                      , textBlockTermReportFormatSpec.getClass());
        }
        return (FevTimeTextBlockTermReportFormatSpec)textBlockTermReportFormatSpec;
    }       // end constructFevTimeTextBlockTermReportFormatSpecFromInputStream
}       // end FevTimeTextBlockTermReportFormatSpec
