/*
 * Holds the settings of a timestamp field's data component and turns them into a
 * FevTimestampEditSpec, a mask-based size and a panel component. The settings are the date and
 * time default choices, input formats, granularity, timezone option, clock style, separators and a
 * stored default. Serialization pairs writeSpecializedData with readSpecializedData. The writer
 * emits the version 4 layout between markers 12010 and 12011, and the reader dispatches on the
 * stored version, then stamps the object as version 4. Copies go through copyData, which assigns
 * each field from the source after the superclass copy.
 */
package com.lanrevel.fev.ancillary.component.data;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.atomicfielddata.FevDateAncillaryData;
import com.lanrevel.fev.ancillary.atomicfielddata.FevTimestampAncillaryData;
import com.lanrevel.fev.editor.editspec.ancillary.FevTimestampEditSpec;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.FevAtomicFieldPanelComponentCollection;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentTimestamp;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevTimestampDataComponentData extends FevDataComponentData
{
    /**
     * Stamped by the constructor and after every read. readSpecializedData needs a case for this
     * value, and writeSpecializedData's layout has to match readSpecializedData_V4.
     */
    private static final byte   TIMESTAMP_DATA_COMPONENT_VERSION            = 4;
    

    /**
     * Numbered choices for timeDefaultChoice; readSpecializedData_V0 uses 2, the midnight choice.
     * Each group below counts up from 0, and its MAX_ constant names the group's top value.
     */
    public static final int     DEFAULT_TIME_NOW                            = 0;
    public static final int    DEFAULT_TIME_NOON                           = 1;
    public static final int    DEFAULT_TIME_MIDNIGHT                       = 2;
    public static final int    MAX_DEFAULT_TIME                            = DEFAULT_TIME_MIDNIGHT;

    /**
     * Choices for timeGranularity; the field starts at 1, minutes.
     */
    public static final int    TIME_GRANULARITY_SECONDS                    = 0;
    public static final int    TIME_GRANULARITY_MINUTES                    = 1;
    public static final int    TIME_GRANULARITY_5_MINUTES                  = 2;
    public static final int    TIME_GRANULARITY_10_MINUTES                 = 3;
    public static final int    TIME_GRANULARITY_15_MINUTES                 = 4;
    public static final int    TIME_GRANULARITY_30_MINUTES                 = 5;
    public static final int    TIME_GRANULARITY_HOURS                      = 6;
    public static final int    MAX_TIME_GRANULARITY                        = TIME_GRANULARITY_HOURS;

    /**
     * Choices for timeInputFormat; version 0 data gets 1, hours and minutes.
     */
    public static final int    TIME_INPUT_FORMAT_HHMMSS                    = 0;
    public static final int    TIME_INPUT_FORMAT_HHMM                      = 1;
    public static final int    TIME_INPUT_FORMAT_HH                        = 2;
    public static final int    MAX_TIME_INPUT_FORMAT                       = TIME_INPUT_FORMAT_HH;

    /**
     * Choices for timeZoneOption; the field starts at 0, the platform zone.
     */
    public static final int    TIMEZONE_OPTION_PLATFORM                    = 0;
    public static final int    TIMEZONE_OPTION_INPUT                       = 1;
    public static final int    MAX_TIMEZONE_OPTION                         = TIMEZONE_OPTION_INPUT;

    /**
     * Only this field, dateInputFormat, timeDefaultChoice, timeInputFormat, twentyFourHourClock,
     * timeGranularity and timeZoneOption feed the edit spec. timeDefaultTime, displayTimeZone, the
     * separators and existingFormDefault only travel through copyData and the stream.
     */
    private int                dateDefaultChoice                           = 0; // Choice for form default date.
    private int                timeDefaultChoice                           = 0; // Choice of form default time.
    private long               timeDefaultTime                             = 0;  // Specific time for form default time.
    private int                dateInputFormat                             = 0;
    private int                timeInputFormat                             = 0;
    private int                timeGranularity                             = 1;
    private int                timeZoneOption                              = 0;
    private boolean            displayTimeZone                             = false; // Whether to display the timezone.
    /**
     * Stored as a string in the version 4 layout, but only the first character is kept on read.
     */
    private FevChar           dateSeparator                               = FevChar.SLASH;
    private FevChar           timeSeparator                               = FevChar.COLON;
    /**
     * Written after the two separators in the version 4 layout; a new object starts with a fresh
     * FevTimestamp.
     */
    private FevTimestamp        existingFormDefault                         = new FevTimestamp();
    private boolean            twentyFourHourClock                         = false;

    /**
     * Marks new objects with the current version; readSpecializedData dispatches on whatever
     * version is held when it runs.
     */
    public FevTimestampDataComponentData(FevTimestampAncillaryData owner)
    {
        super(owner);
        setVersion(TIMESTAMP_DATA_COMPONENT_VERSION);
    }

    /**
     * Creates a component under copyOwner and fills it through copyData, so the superclass state
     * and all twelve fields match this one.
     */
    public FevTimestampDataComponentData copy(FevTimestampAncillaryData copyOwner)
    {
        FevTimestampDataComponentData  copy = new FevTimestampDataComponentData(copyOwner);
        copy.copyData(this);
        return copy;
    }

    public void setDefaultValues(FevDBState dbState)
    {
        super.setDefaultValues(dbState);
    }

    public int getTimeDefaultChoice()
    {
        return timeDefaultChoice;
    }

    public void setTimeDefaultChoice(int timeDefaultChoice)
    {
        this.timeDefaultChoice = timeDefaultChoice;
    }

    public int getTimeInputFormat()
    {
        return timeInputFormat;
    }

    public void setTimeInputFormat(int timeInputFormat)
    {
        this.timeInputFormat = timeInputFormat;
    }

    public int getTimeGranularity()
    {
        return timeGranularity;
    }

    public boolean isTwentyFourHourClock()
    {
        return twentyFourHourClock;
    }

    public void setTwentyFourHourClock(boolean twentyFourHourClock)
    {
        this.twentyFourHourClock = twentyFourHourClock;
    }

    public void setTimeGranularity(int timeGranularity)
    {
        this.timeGranularity = timeGranularity;
    }

    public int getTimeZoneOption()
    {
        return timeZoneOption;
    }

    public void setTimeZoneOption(int timeZoneOption)
    {
        this.timeZoneOption = timeZoneOption;
    }

    /**
     * dbState is ignored. Each call builds a new spec from the current fields, so a setter change
     * shows up in the next spec.
     */
    public FevTimestampEditSpec getEditSpec(FevDBState dbState)
    {
        return getEditSpec();
    }

    private FevTimestampEditSpec getEditSpec()
    {
        return new FevTimestampEditSpec(dateDefaultChoice, dateInputFormat, timeDefaultChoice, timeInputFormat, twentyFourHourClock, timeGranularity, timeZoneOption);
    }
    
    /**
     * Width is the pixel width of the localized mask drawn in the component font, so a longer mask
     * gives a wider field; the height is fixed at 20.
     */
    public FevDimension getSizeCalculatedFromSpec(FevDBState dbState)
    {
        FevFont componentFont = getComponentFont();
        FevString mask = getLocalizedMaskString(dbState);
        int width = componentFont.getIntegerBoundingDimensionOfSingleLineString(mask).getWidth();
       
        return new FevDimension(width, 20);
    }

    public void addComponentToComponentCollection(FevAtomicFieldPanel             parentAtomicFieldPanel,
                                                 FevAtomicFieldPanelComponentCollection   componentCollectionAtomic)
    {
        componentCollectionAtomic.setDataComponent(new FevAtomicFieldPanelDataComponentTimestamp(parentAtomicFieldPanel, this));
    }

    /**
     * Runs the superclass copy first, then assigns every field this class declares from source.
     */
    public void copyData(FevTimestampDataComponentData source)
    {
        super.copyData(source);

        dateDefaultChoice = source.dateDefaultChoice;
        dateInputFormat = source.dateInputFormat;
        timeInputFormat = source.timeInputFormat;
        timeGranularity = source.timeGranularity;
        timeZoneOption = source.timeZoneOption;
        displayTimeZone = source.displayTimeZone;
        dateSeparator = source.dateSeparator;
        timeSeparator = source.timeSeparator;
        existingFormDefault = source.existingFormDefault;
        twentyFourHourClock = source.twentyFourHourClock;
        timeDefaultChoice = source.timeDefaultChoice;
        timeDefaultTime = source.timeDefaultTime;
    }
    
    /**
     * Builds a date data component under a date owner and hands this object to that class's
     * copyData.
     */
    public FevDateDataComponentData copy(FevDateAncillaryData copyOwner)
    {
        FevDateDataComponentData  copy = new FevDateDataComponentData(copyOwner);
        copy.copyData(this);
        return copy;
    }

    /**
     * Wraps the default time that the edit spec derives from the current choices in a new
     * FevTimestamp.
     */
    public FevTimestamp getDefaultTimestampValue()
    {
        return new FevTimestamp(getEditSpec().getDefaultTime());  
    }

    /**
     * Delegates to a freshly built edit spec; getSizeCalculatedFromSpec measures this string.
     */
    public FevString getLocalizedMaskString(FevDBState dbState)
    {
        return getEditSpec(dbState).getLocalizedMaskString();
    }

    public int getDateDefaultChoice()
    {
        return dateDefaultChoice;
    }

    public void setDateDefaultChoice(int dateDefaultChoice)
    {
        this.dateDefaultChoice = dateDefaultChoice;
    }


    public int getDateInputFormat()
    {
        return dateInputFormat;
    }

    public void setDateInputFormat(int dateInputFormat)
    {
        this.dateInputFormat = dateInputFormat;
    }

    /**
     * Defines the version 4 layout: marker 12010, six ints, a boolean, a long, a boolean, two
     * separator strings, the default timestamp, then marker 12011. readSpecializedData_V4 reads
     * the same sequence, so the two must change together.
     */
    public void writeSpecializedData(FevOutputStream out) throws FevStreamException
    {
        out.writeMarker((short) 12010);
        out.writeInt(dateDefaultChoice);
        out.writeInt(dateInputFormat);
        out.writeInt(timeDefaultChoice);
        out.writeInt(timeInputFormat);
        out.writeInt(timeGranularity);
        out.writeInt(timeZoneOption);
        out.writeBoolean(twentyFourHourClock);
        out.writeLong(timeDefaultTime);
        out.writeBoolean(displayTimeZone);
        
        FevString     dateSeparatorString = new FevString(dateSeparator);
        dateSeparatorString.write(out);
        
        FevString     timeSeparatorString = new FevString(timeSeparator);
        timeSeparatorString.write(out);
        
        existingFormDefault.write(out);
        out.writeMarker((short) 12011);
    }

    public void readSpecializedData(FevInputStream in) throws FevStreamException
    {
        // Versions 0, 1, 2 and 4 each have a reader; any other value is logged as fatal.
        switch (getVersion())
        {
        case 0:
            readSpecializedData_V0(in);
            break;
        case 1:
            readSpecializedData_V1(in);
            break;
        case 2:
            readSpecializedData_V2(in);
            break;
        case 4:
            readSpecializedData_V4(in);
        	break;
        default:
            Log.fatal("Unknown version for FevTimestampDataComponentData. %d", getVersion());
            break;
        }

        // After any read the object reports version 4, so a later write uses
        // writeSpecializedData's layout whatever was read.
        setVersion(TIMESTAMP_DATA_COMPONENT_VERSION);
    }

    /**
     * Version 0 data has no specialized part, so nothing is read. Fixed defaults are filled in:
     * midnight default time, hour-and-minute input, minute granularity, platform timezone and a
     * 12-hour clock. The version set here is replaced by 4 in readSpecializedData.
     */
    private void readSpecializedData_V0(FevInputStream in) throws FevStreamException
    {
        dateDefaultChoice = 0;
        dateInputFormat = 0;
        timeDefaultChoice = 2;
        timeInputFormat = 1; // TIME_INPUT_FORMAT_HHMM;
        timeGranularity = TIME_GRANULARITY_MINUTES;
        timeZoneOption = TIMEZONE_OPTION_PLATFORM;          // Use local timezone.
        twentyFourHourClock = false; // 12 hour clock.
        setVersion((byte) 1);
    }

    /**
     * Version 1 holds the first seven values of the current layout with no markers; the remaining
     * fields keep their values from before the read.
     */
    private void readSpecializedData_V1(FevInputStream in) throws FevStreamException
    {
        dateDefaultChoice = in.readInt();
        dateInputFormat = in.readInt();
        timeDefaultChoice = in.readInt();
        timeInputFormat = in.readInt();
        timeGranularity = in.readInt();
        timeZoneOption = in.readInt();
        twentyFourHourClock = in.readBoolean();
    }

    /**
     * Version 2 adds timeDefaultTime and displayTimeZone after the version 1 values; the
     * separators and existingFormDefault keep their prior values.
     */
    private void readSpecializedData_V2(FevInputStream in) throws FevStreamException
    {
        dateDefaultChoice = in.readInt();
        dateInputFormat = in.readInt();
        timeDefaultChoice = in.readInt();
        timeInputFormat = in.readInt();
        timeGranularity = in.readInt();
        timeZoneOption = in.readInt();
        twentyFourHourClock = in.readBoolean();
        timeDefaultTime = in.readLong();
        displayTimeZone = in.readBoolean();
    }
    
    /**
     * Reads in exactly writeSpecializedData's order, with the marker reads mirroring the marker
     * writes at the start and end.
     */
    private void readSpecializedData_V4(FevInputStream in) throws FevStreamException
    {
        in.readMarker((short) 12010);
        dateDefaultChoice = in.readInt();
        dateInputFormat = in.readInt();
        timeDefaultChoice = in.readInt();
        timeInputFormat = in.readInt();
        timeGranularity = in.readInt();
        timeZoneOption = in.readInt();
        twentyFourHourClock = in.readBoolean();
        timeDefaultTime = in.readLong();
        displayTimeZone = in.readBoolean();
        // Each separator was written as a one-character string; charAt(0) recovers it.
        FevString     dateSeparatorString = FevString.constructFevStringFromInputStream(in);
        dateSeparator = dateSeparatorString.charAt(0);
        FevString     timeSeparatorString = FevString.constructFevStringFromInputStream(in);
        timeSeparator = timeSeparatorString.charAt(0);
        existingFormDefault = FevTimestamp.constructFevTimestampFromInputStream(in);
        
        in.readMarker((short) 12011);
    }
    
    /**
     * Builds the component with its owner, then the inherited read fills it from the stream.
     */
    public static FevTimestampDataComponentData constructFevTimestampDataComponentDataFromInputStream(FevTimestampAncillaryData  owner, FevInputStream in) throws FevStreamException
    {
        FevTimestampDataComponentData    component = new FevTimestampDataComponentData(owner);
        component.read(in);
        return component;
    }
}
