/*
 * Formats dates and timestamps into strings for screens, reports, export and restore-point file
 * names, and lock stamps, and supplies localized month, weekday and AM/PM texts plus placeholder
 * "model" strings sized for the widest value of each field. Every public static formatter first
 * calls initializeIfNecessary, which loads the localized arrays and models once from the
 * DateTimeFormatMessages layout through FevLayoutScriptManager, guarded by double-checked locking
 * on a volatile flag. Formatting builds a fresh US-locale SimpleDateFormat per call whose zone
 * comes from getTimeZone(FevTimestamp). That zone is a fixed offset taken from the session's zone
 * id in cloud execution on a central-instance sub session, GMT in other cloud cases and in test
 * execution, and the JVM default zone otherwise. Localized name lookups first format the month or
 * weekday in that zone, turn it into an array index, then pick from the static arrays.
 */
package com.lanrevel.text;

import com.lanrevel.database.central.session.FevCentralInstanceSubSession;
import com.lanrevel.database.common.FevSession;
import com.lanrevel.database.common.FevSessionedThread;
import com.lanrevel.fev.fevcalendar.FevDate;
import com.lanrevel.fev.fevcalendar.FevGregorianCalendar;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Used as a static utility; the public constructor only records a pattern string, and all
 * formatting goes through static methods.
 */
public class FevDateTimeFormat extends FevObject {

    /**
     * Pattern string handed to the public constructor, kept per instance.
     */
    private String format;

    /**
     * Prebuilt instances holding SimpleDateFormat-style patterns, where MMM is a three-letter
     * month, MM a two-digit month and yy a two-digit year.
     */
    private static final FevDateTimeFormat monthNameFormat = new FevDateTimeFormat("MMM/yyyy");
    private static final FevDateTimeFormat timeStampDefaultFormat = new FevDateTimeFormat("yyyy/MMM/dd HH:mm:ss");
    
    public static final FevDateTimeFormat yymmddWithSlashFormat = new FevDateTimeFormat("yy/MM/dd");
    public static final FevDateTimeFormat yymmmddWithSlashFormat = new FevDateTimeFormat("yy/MMM/dd");
    
    /**
     * Model strings are runs of a placeholder character, one per character the field can need, and
     * are written only by initializeLocalizedData; e.g. the day number model is two numeric
     * placeholders and the four-digit year model four.
     */
    private static FevString dayNumericModel;
    private static FevString dayFullNameModel;
    private static FevString dayShortNameModel;
    private static FevString daySingleLetterNameModel;
    private static FevString monthNumericModel;
    private static FevString monthShortModel;
    private static FevString monthFullModel;
    private static FevString yearYYModel;
    private static FevString yearYYYYModel;

    /**
     * Month arrays are indexed 0 to 11 with January at 0, the range getMonthIndex returns.
     */
    private static FevString [] monthFullNames = new FevString[12]; 
    private static FevString [] monthShortNames = new FevString[12]; 

    /**
     * Day arrays are indexed 0 to 6 starting at Sunday, the order getDayIndex returns.
     */
    private static FevString [] dayFullNames = new FevString[7]; 
    private static FevString [] dayShortNames = new FevString[7]; 
    private static FevString [] daySingleLetterNames = new FevString[7]; 

    /**
     * Localized AM/PM texts, cut to at most two characters during initialization.
     */
    private static FevString AMIndicator;
    private static FevString PMIndicator;
    
    /**
     * Volatile so that a thread reading true on the unlocked path of initializeIfNecessary also
     * sees every array and model written before the flag was set.
     */
    private static volatile boolean localizedDataInitialized = false;
    
    /**
     * Declares the DateTimeFormatMessages layout; each ^message:Key:Text^ entry pairs a key read
     * in initializeLocalizedData or a model getter with its default English text, and numbered
     * keys 01 to 12 or 01 to 07 map to array indices 0 to 11 or 0 to 6.
     */
    private static final String MESSAGE_SCRIPT =
            "^layout:DateTimeFormatMessages^" +
                    "^view:messages^" +
                        "^message:DateNumericPlaceholder:9^" +
                        "^message:DateAlphabeticPlaceHolder:A^" +
                        "^message:AMIndicator:AM^" +
                        "^message:PMIndicator:PM^" +
                        "^message:AMPMHoursModel:11^" +
                        "^message:24HoursModel:23^" +
                        "^message:AMPMModel:PM^" +
                        "^message:MinutesModel:59^" +
                        "^message:SecondsModel:59^" +
                        "^message:DayMonthSeparator:/^" +
                        "^message:MonthYearSeparator:/^" +
                        "^message:MonthFullName01:January^" +
                        "^message:MonthFullName02:February^" +
                        "^message:MonthFullName03:March^" +
                        "^message:MonthFullName04:April^" +
                        "^message:MonthFullName05:May^" +
                        "^message:MonthFullName06:June^" +
                        "^message:MonthFullName07:July^" +
                        "^message:MonthFullName08:August^" +
                        "^message:MonthFullName09:September^" +
                        "^message:MonthFullName10:October^" +
                        "^message:MonthFullName11:November^" +
                        "^message:MonthFullName12:December^" +
                        "^message:MonthShortName01:JAN^" +
                        "^message:MonthShortName02:FEB^" +
                        "^message:MonthShortName03:MAR^" +
                        "^message:MonthShortName04:APR^" +
                        "^message:MonthShortName05:MAY^" +
                        "^message:MonthShortName06:JUN^" +
                        "^message:MonthShortName07:JUL^" +
                        "^message:MonthShortName08:AUG^" +
                        "^message:MonthShortName09:SEP^" +
                        "^message:MonthShortName10:OCT^" +
                        "^message:MonthShortName11:NOV^" +
                        "^message:MonthShortName12:DEC^" +
                        "^message:DayShortName01:SUN^" +
                        "^message:DayShortName02:MON^" +
                        "^message:DayShortName03:TUE^" +
                        "^message:DayShortName04:WED^" +
                        "^message:DayShortName05:THU^" +
                        "^message:DayShortName06:FRI^" +
                        "^message:DayShortName07:SAT^" +
                        "^message:DaySingleLetterName01:S^" +
                        "^message:DaySingleLetterName02:M^" +
                        "^message:DaySingleLetterName03:T^" +
                        "^message:DaySingleLetterName04:W^" +
                        "^message:DaySingleLetterName05:T^" +
                        "^message:DaySingleLetterName06:F^" +
                        "^message:DaySingleLetterName07:S^" +
                        "^message:DayFullName01:Sunday^" +
                        "^message:DayFullName02:Monday^" +
                        "^message:DayFullName03:Tuesday^" +
                        "^message:DayFullName04:Wednesday^" +
                        "^message:DayFullName05:Thursday^" +
                        "^message:DayFullName06:Friday^" +
                        "^message:DayFullName07:Saturday^" +
                    "^/view^" +
                "^/layout^";
        
    /**
     * Fills every name array, placeholder model and AM/PM indicator from message texts and sets
     * the flag as the last step; it relies on being called through initializeIfNecessary so it
     * runs under the class lock.
     */
    private static void initializeLocalizedData() {
        monthFullNames[0] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "MonthFullName01");
        monthFullNames[1] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "MonthFullName02");
        monthFullNames[2] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "MonthFullName03");
        monthFullNames[3] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "MonthFullName04");
        monthFullNames[4] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "MonthFullName05");
        monthFullNames[5] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "MonthFullName06");
        monthFullNames[6] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "MonthFullName07");
        monthFullNames[7] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "MonthFullName08");
        monthFullNames[8] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "MonthFullName09");
        monthFullNames[9] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "MonthFullName10");
        monthFullNames[10] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "MonthFullName11");
        monthFullNames[11] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "MonthFullName12");
        
        monthShortNames[0] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "MonthShortName01");
        monthShortNames[1] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "MonthShortName02");
        monthShortNames[2] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "MonthShortName03");
        monthShortNames[3] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "MonthShortName04");
        monthShortNames[4] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "MonthShortName05");
        monthShortNames[5] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "MonthShortName06");
        monthShortNames[6] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "MonthShortName07");
        monthShortNames[7] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "MonthShortName08");
        monthShortNames[8] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "MonthShortName09");
        monthShortNames[9] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "MonthShortName10");
        monthShortNames[10] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "MonthShortName11");
        monthShortNames[11] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "MonthShortName12");
        
        dayShortNames[0] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DayShortName01");
        dayShortNames[1] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DayShortName02");
        dayShortNames[2] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DayShortName03");
        dayShortNames[3] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DayShortName04");
        dayShortNames[4] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DayShortName05");
        dayShortNames[5] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DayShortName06");
        dayShortNames[6] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DayShortName07");

        daySingleLetterNames[0] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DaySingleLetterName01");
        daySingleLetterNames[1] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DaySingleLetterName02");
        daySingleLetterNames[2] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DaySingleLetterName03");
        daySingleLetterNames[3] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DaySingleLetterName04");
        daySingleLetterNames[4] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DaySingleLetterName05");
        daySingleLetterNames[5] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DaySingleLetterName06");
        daySingleLetterNames[6] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DaySingleLetterName07");
                
        dayFullNames[0] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DayFullName01");
        dayFullNames[1] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DayFullName02");
        dayFullNames[2] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DayFullName03");
        dayFullNames[3] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DayFullName04");
        dayFullNames[4] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DayFullName05");
        dayFullNames[5] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DayFullName06");
        dayFullNames[6] = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DayFullName07");
        
        // The full month model has to be as wide as the longest localized month name; with the
        // default texts that is September, 9 characters.
        int maximumFullMonthNameLength = 0;
        for (FevString monthFullName : monthFullNames) 
            maximumFullMonthNameLength = Math.max(maximumFullMonthNameLength, monthFullName.length());

        // Only the first character of each placeholder message is used.
        FevChar NumericPlaceHolder = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DateNumericPlaceholder").charAt(0);
        FevChar AlphabeticPlaceHolder = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DateAlphabeticPlaceholder").charAt(0);

        dayNumericModel = FevString.getCharRepetition(NumericPlaceHolder, 2);
        
        // Same measurement for weekday names; with the default texts Wednesday gives 9.
        int maxDayFullNameLength = 0;
        for (int i = 0; i < dayFullNames.length; i++)
            maxDayFullNameLength = Math.max(maxDayFullNameLength, dayFullNames[i].length());
        dayFullNameModel = FevString.getCharRepetition(AlphabeticPlaceHolder, maxDayFullNameLength);
        // Keeps the first placeholder character and lowercases the rest, so a run of nine X
        // placeholders becomes X followed by eight lowercase x, shaped like a capitalized name.
        dayFullNameModel = dayFullNameModel.substring(0, 1).concat(dayFullNameModel.substring(1, dayFullNameModel.length()).toLowerCase());
        
        // Short day and month models are fixed at three characters and the single-letter model at
        // one, whatever the message texts hold; only the full-name models follow the measured
        // maximum.
        dayShortNameModel = FevString.getCharRepetition(AlphabeticPlaceHolder, 3);
        daySingleLetterNameModel = FevString.getCharRepetition(AlphabeticPlaceHolder, 1);

        monthNumericModel = FevString.getCharRepetition(NumericPlaceHolder, 2);
        
        yearYYModel = FevString.getCharRepetition(NumericPlaceHolder, 2);
        yearYYYYModel = FevString.getCharRepetition(NumericPlaceHolder, 4);
        
        monthShortModel = FevString.getCharRepetition(AlphabeticPlaceHolder, 3);
        monthFullModel = FevString.getCharRepetition(AlphabeticPlaceHolder, maximumFullMonthNameLength);
        
        // Indicators longer than two characters are cut to their first two, e.g. a text of a.m.
        // becomes a. and keeps only two cells in the layout.
        AMIndicator = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "AMIndicator");
        if (AMIndicator.length() > 2) {
            AMIndicator = AMIndicator.substring(0, 2);
        }
        PMIndicator = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "PMIndicator");
        if (PMIndicator.length() > 2) {
            PMIndicator = PMIndicator.substring(0, 2);
        }

        
        // Written last so the unlocked check in initializeIfNecessary can never see true while the
        // arrays are still being filled.
        localizedDataInitialized = true;

    }
    
    /**
     * Double-checked locking: the outer check skips the lock once data is loaded, and the inner
     * check stops a thread that was waiting on the lock from loading a second time.
     */
    public static void initializeIfNecessary() {
        if (!localizedDataInitialized) {
            synchronized (FevDateTimeFormat.class) {
                if (!localizedDataInitialized) {
                    initializeLocalizedData();
                }
            }
        }
    }

    /**
     * A new formatter on every call, so no SimpleDateFormat instance is shared between threads;
     * the US locale makes EEE yield SUN to SAT and a yield AM or PM in English, which getDayIndex
     * and getAMPMFevString compare against.
     */
    private static SimpleDateFormat getSimpleDateFormat(FevTimestamp fevTimestamp, String format) {
        SimpleDateFormat simpleDateFormat =  new SimpleDateFormat(format, Locale.US);
        simpleDateFormat.setTimeZone(getTimeZone(fevTimestamp));
        return simpleDateFormat;
    }

    /**
     * Adds the default zone's raw offset and its DST savings in milliseconds and divides to whole
     * hours, truncating toward zero; the DST savings are added whether or not daylight time
     * applies now, so a raw offset of -5 hours with 1 hour of savings gives -4, and 5.5 hours with
     * none gives 5.
     */
    public static int getDefaultTimeZoneOffset() {
        return (TimeZone.getDefault().getRawOffset() + TimeZone.getDefault().getDSTSavings()) / (1000*60*60);
    }
    
    /**
     * Turns a zone id into a fixed-offset zone using the offset that id has at 11:00 local time on
     * the timestamp's calendar date, so every time on that date is formatted with one offset even
     * on a transition day. One is added to the month because LocalDateTime expects months 1 to 12.
     * ZoneId.of throws for an unknown id.
     */
    private static TimeZone getTimeZone(String zoneIdString, FevTimestamp timestamp) {
        ZoneId zoneId = ZoneId.of(zoneIdString);
        Date date = new Date(timestamp.getTime());
        int year = FevGregorianCalendar.fevGregorianCalendar.getYear(date);
        int month = FevGregorianCalendar.fevGregorianCalendar.getMonthOfYear(date) + 1;
        int day = FevGregorianCalendar.fevGregorianCalendar.getDayNumberInMonth(date);
        LocalDateTime localDateTime = LocalDateTime.of(year, month, day, 11, 0);  // We always use the offset taken at 11 am.
        ZonedDateTime zonedDateTime = ZonedDateTime.of(localDateTime, zoneId);
        int offsetSeconds = zonedDateTime.getOffset().getTotalSeconds();
        // The returned zone has the ID GMT, the computed raw offset and no daylight rules of its
        // own.
        TimeZone timeZone = TimeZone.getTimeZone("GMT");
        timeZone.setRawOffset(offsetSeconds * 1000);
        return timeZone;
    }
    
    /**
     * Public entry to the per-timestamp zone choice made by the private getTimeZone(FevTimestamp).
     */
    public static TimeZone getTimeZoneRespectingDST(FevTimestamp timestamp) {
        return getTimeZone(timestamp);
    }
    
    /**
     * Picks the zone every formatter uses. In cloud execution it takes the session path below only
     * when the current thread is a FevSessionedThread whose session is a
     * FevCentralInstanceSubSession, otherwise GMT. Test execution always gets GMT, so results do
     * not depend on the machine's zone. Elsewhere it uses the JVM default zone read through a new
     * GregorianCalendar, returning GMT if that throws.
     */
    private static TimeZone getTimeZone(FevTimestamp fevTimestamp) {
        
        TimeZone gmtTimezone = SimpleTimeZone.getTimeZone("GMT");
    	
        if (FevMain.getFevMain().isCloudExecution()) {
            if (Thread.currentThread() instanceof FevSessionedThread) {
                FevSessionedThread thread = (FevSessionedThread) Thread.currentThread();
                FevSession session = thread.getSession();
                if (session instanceof FevCentralInstanceSubSession) { 
                    FevCentralInstanceSubSession fevCentralInstanceSubSession = (FevCentralInstanceSubSession) session;
                    int offset = fevCentralInstanceSubSession.getTimeZoneOffset();
                    FevDate date = fevTimestamp.getFevDate();
                    String zoneIdString = fevCentralInstanceSubSession.getTimeZoneId();
                    ZoneId zoneId = ZoneId.of(zoneIdString);
                    int year = FevGregorianCalendar.fevGregorianCalendar.getYear(date);
                    int month = FevGregorianCalendar.fevGregorianCalendar.getMonthOfYear(date);
                    int day = FevGregorianCalendar.fevGregorianCalendar.getDayNumberInMonth(date);
                    // Same computation as getTimeZone(String, FevTimestamp), but on the
                    // timestamp's FevDate; e.g. a session zone at UTC-4 on that date gives -14400
                    // seconds, stored as a raw offset of -14,400,000 ms.
                    LocalDateTime localDateTime = LocalDateTime.of(year, month+1, day, 11, 0);  // We always use the offset taken at 11 am.
                    ZonedDateTime zonedDateTime = ZonedDateTime.of(localDateTime, zoneId);
                    offset = zonedDateTime.getOffset().getTotalSeconds();
                    TimeZone timeZone = TimeZone.getTimeZone("GMT");
                    timeZone.setRawOffset(offset * 1000);
                    return timeZone;
                }
            }
            // Cloud threads without a central-instance sub session format in GMT.
            return gmtTimezone;
        } else if (FevMain.getFevMain().isTestExecution()) {
            return gmtTimezone;
        } else {
            try {
                return new GregorianCalendar().getTimeZone();
            } catch (Exception e) {}
            return gmtTimezone;
        }
    }
    
    /**
     * Formats the month as two digits in the chosen zone and subtracts one, e.g. 03 gives index 2;
     * going through the formatter makes the index follow the zone-adjusted date rather than the
     * raw instant.
     */
    private static int getMonthIndex(FevDate fevDate) {
    	
    	String monthFormat = getSimpleDateFormat(fevDate.getTimestamp(), "MM").format(fevDate.getDate());
    	Integer monthInteger = Integer.valueOf(monthFormat);
    	
    	return monthInteger - 1;
    }
    
    
    /**
     * Formats the weekday as an English abbreviation in the chosen zone and maps SUN to SAT onto 0
     * to 6, the day arrays' order; any other text is logged as fatal and -1 returned.
     */
    private static int getDayIndex(FevDate fevDate) {

    	String formattedDay = getSimpleDateFormat(fevDate.getTimestamp(), "EEE").format(fevDate.getDate());
    	
        if (formattedDay.equalsIgnoreCase("SUN")) {
            return 0;
        } else if (formattedDay.equalsIgnoreCase("MON")) {
            return 1;
        } else if (formattedDay.equalsIgnoreCase("TUE")) {
            return 2;
        } else if (formattedDay.equalsIgnoreCase("WED")) {
            return 3;
        } else if (formattedDay.equalsIgnoreCase("THU")) {
            return 4;
        } else if (formattedDay.equalsIgnoreCase("FRI")) {
            return 5;
        } else if (formattedDay.equalsIgnoreCase("SAT")) {
            return 6;
        } else {
            Log.fatal("Unknown day: %s", formattedDay);
            return -1;
        }
    }
    
    /**
     * Two-digit day of month in the zone chosen for the date's timestamp, e.g. 07.
     */
    public static FevString getDDFormat(FevDate lockTime) {
    	initializeIfNecessary();
    	return new FevString(getSimpleDateFormat(lockTime.getTimestamp(), "dd").format(lockTime.getDate()));
    }

    /**
     * Weekday name comes straight from SimpleDateFormat in English, not from the localized
     * dayFullNames array that getDayFullName reads.
     */
    public static FevString getDayFullNameFormat(FevDate lockTime) {
    	initializeIfNecessary();
    	return new FevString(getSimpleDateFormat(lockTime.getTimestamp(), "EEEE").format(lockTime.getDate()));
    }

    public static FevString getMMFormat(FevDate lockTime) {
    	initializeIfNecessary();
    	return new FevString(getSimpleDateFormat(lockTime.getTimestamp(), "MM").format(lockTime.getDate()));
    }

    /**
     * Localized short month picked by the zone-adjusted month index, e.g. index 2 gives the
     * MonthShortName03 text.
     */
    public static FevString getMonthShortName(FevDate lockTime) {
    	initializeIfNecessary();
    	int monthIndex = getMonthIndex(lockTime);
    	return monthShortNames[monthIndex];
    }

    public static FevString getMonthFullName(FevDate lockTime) {
    	initializeIfNecessary();
    	int monthIndex = getMonthIndex(lockTime);
    	return monthFullNames[monthIndex];
    }

    /**
     * A -1 index from getDayIndex would make the array access throw
     * ArrayIndexOutOfBoundsException.
     */
    public static FevString getDayShortName(FevDate date) {
    	initializeIfNecessary();
    	int monthIndex = getDayIndex(date);
    	return dayShortNames[monthIndex];
    }

    public static FevString getDayFullName(FevDate date) {
    	initializeIfNecessary();
    	int monthIndex = getDayIndex(date);
    	return dayFullNames[monthIndex];
    }

    /**
     * Returns the static array itself, so any change a caller makes to an element is seen by every
     * later name lookup.
     */
    public static FevString [] getDayFullNames() {
    	initializeIfNecessary();
        return dayFullNames;
    }
    
    public static FevString [] getDayShortNames() {
    	initializeIfNecessary();
        return dayShortNames;
    }
    
    public static FevString [] getDaySingleLetterNames() {
    	initializeIfNecessary();
        return daySingleLetterNames;
    }
    
    /**
     * Two-digit year in the chosen zone, e.g. 2024 gives 24.
     */
    public static FevString getYYFevString(FevDate lockTime) {
    	initializeIfNecessary();
        String year = getSimpleDateFormat(lockTime.getTimestamp(), "yy").format(lockTime.getDate());
        return new FevString(year);
    }
    
    public static FevString getYYYYFevString(FevDate lockTime) {
    	initializeIfNecessary();
        String year = getSimpleDateFormat(lockTime.getTimestamp(), "yyyy").format(lockTime.getDate());
        return new FevString(year);
    }

    public static FevString getShortMonthFevString(FevDate lockTime) {
    	initializeIfNecessary();
    	int monthIndex = getMonthIndex(lockTime);
    	return monthShortNames[monthIndex];
    }
    
    public static FevString getFullMonthFevString(FevDate lockTime) {
    	initializeIfNecessary();
    	int monthIndex = getMonthIndex(lockTime);
    	return monthFullNames[monthIndex];
    }
    
    /**
     * Built from three separate format calls as day, slash, localized short month, slash,
     * four-digit year, e.g. 07/MAR/2024 with the default names.
     */
    public static FevString getShortMonthFullYearFormat(FevDate lockTime) {
    	initializeIfNecessary();
        FevString fullYear = getYYYYFevString(lockTime);
        FevString shortMonth = getShortMonthFevString(lockTime);
        FevString dd = getDDFormat(lockTime);
        return dd.concat("/").concat(shortMonth).concat("/").concat(fullYear);
    }

    /**
     * Model getters hand out the shared placeholder strings built at initialization, which size
     * layout fields for the widest value.
     */
    public static FevString getMonthNumericModel() {
    	initializeIfNecessary();
        return monthNumericModel;
    }
    
    public static FevString getMonthShortModel() {
    	initializeIfNecessary();
        return monthShortModel;
    }
    
    public static FevString getMonthFullModel() {
    	initializeIfNecessary();
        return monthFullModel;
    }

    public static FevString getDayNumericModel() {
    	initializeIfNecessary();
        return dayNumericModel;
    }

    public static FevString getDayFullNameModel() {
    	initializeIfNecessary();
        return dayFullNameModel;
    }

    public static FevString getDayShortNameModel() {
    	initializeIfNecessary();
        return dayShortNameModel;
    }
    
    public static FevString getDaySingleLetterNameModel() {
    	initializeIfNecessary();
        return daySingleLetterNameModel;
    }

    public static FevString getYearYYModel() { 
    	initializeIfNecessary();
        return yearYYModel;
    }
    
    public static FevString getYearYYYYModel() { 
    	initializeIfNecessary();
        return yearYYYYModel;
    }
    
    /**
     * Localized short month, FevChar.SLASH, then the two-digit year, e.g. MAR, the slash and 24.
     */
    public static FevString getAccountingPeriodFormat(FevDate lockTime) {
    	initializeIfNecessary();
        return getShortMonthFevString(lockTime).concat(FevChar.SLASH).concat(getYYFevString(lockTime));
    }
    
    
    /**
     * MMM here is SimpleDateFormat's English abbreviation, e.g. 07/Mar/2024 14:05:09, not the
     * localized monthShortNames text.
     */
    public static FevString getTimeStampDefaultFormat(FevTimestamp lockTime) { // Another default format
        initializeIfNecessary();
        String DATE_FORMAT = "dd/MMM/yyyy HH:mm:ss";
        SimpleDateFormat sdf = getSimpleDateFormat(lockTime, DATE_FORMAT);
        return new FevString(sdf.format(lockTime.getDate()));
    }
    
    /**
     * HH runs 00 to 23, e.g. 07/03/2024 14:05:09.
     */
    public static FevString getTimeStampLockFormat(FevTimestamp lockTime) { // The lock format (same as above but with a numeric month)
        initializeIfNecessary();
        String DATE_FORMAT = "dd/MM/yyyy HH:mm:ss";
        SimpleDateFormat sdf = getSimpleDateFormat(lockTime, DATE_FORMAT);
        return new FevString(sdf.format(lockTime.getDate()));
    }
    
    /**
     * Twelve-hour clock with English AM/PM, full weekday and month names, and z naming the zone in
     * use.
     */
    public static FevString getCalendarFullDateLogFormat(FevDate fevDate) {
        initializeIfNecessary();
        String DATE_FORMAT = "hh:mm:ss a EEEE MMMM,dd yyyy z";
        SimpleDateFormat sdf = getSimpleDateFormat(fevDate.getTimestamp(), DATE_FORMAT);
        return new FevString(sdf.format(fevDate.getDate()));
    }
    
    /**
     * K runs 0 to 11, so both midnight and noon come out as 0 and are shown as 12; e.g. 13:30
     * gives 1 and 00:15 gives 12, with no leading zero.
     */
    public static FevString get12HourFevString(FevTimestamp fevtimeStamp, boolean inCentralDatabase) {
    	initializeIfNecessary();
    	SimpleDateFormat sdf = getSimpleDateFormat(fevtimeStamp, "K");
    	String timeString = sdf.format(fevtimeStamp.getDate());
    	int hour = Integer.valueOf(timeString);
    	if (hour == 0) {
    		hour = 12;
    	}
        return new FevString(hour);
    }
    
    /**
     * H runs 0 to 23 without padding, so a single digit gets a leading zero, e.g. 3 becomes 03 and
     * 14 stays 14.
     */
    public static FevString get24HourFevString(FevTimestamp fevTimestamp, boolean inCentralDatabase) { // 03
    	initializeIfNecessary();
    	SimpleDateFormat sdf = getSimpleDateFormat(fevTimestamp, "H");
    	FevString fevString = new FevString(sdf.format(fevTimestamp.getDate()));
    	if (fevString.length() == 1) {
    		fevString = FevString.format("0%s", fevString);
    	}
    	return fevString;
    }

    public static FevString getMinutesFevString(FevTimestamp fevTimestamp) { // 03
    	initializeIfNecessary();
    	SimpleDateFormat sdf = getSimpleDateFormat(fevTimestamp, "mm");
        return new FevString(sdf.format(fevTimestamp.getDate()));
    }
    
    public static FevString getSecondsFevString(FevTimestamp fevTimestamp) { // 03
    	initializeIfNecessary();
    	SimpleDateFormat sdf = getSimpleDateFormat(fevTimestamp, "ss");
        return new FevString(sdf.format(fevTimestamp.getDate()));
    }
    
    /**
     * Reads the English marker that the US locale produces and returns the matching localized
     * indicator of at most two characters; any other text is logged as fatal and null returned.
     */
    public static FevString getAMPMFevString(FevTimestamp fevTimestamp) { // AM or PM
    	initializeIfNecessary();
    	SimpleDateFormat sdf = getSimpleDateFormat(fevTimestamp, "a");
    	String defaultFormat = sdf.format(fevTimestamp.getDate());
    	if (defaultFormat.equals("AM")) {
    		return AMIndicator;
    	} else if (defaultFormat.equals("PM")) {
    		return PMIndicator;
    	} else {
    		Log.fatal("Unrecognized AM/PM indicator. %s", defaultFormat);
    		return null;
    	}
    }
    
    /**
     * These model getters read the message text on every call instead of caching it during
     * initialization.
     */
    public static FevString getAMPMHoursModel() {
    	initializeIfNecessary();
    	return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "AMPMHoursModel");
    }
    
    public static FevString getAMPMIndicatorModel() {
    	initializeIfNecessary();
    	return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "AMPMModel");
    }

    public static FevString get24HoursModel() {
    	initializeIfNecessary();
    	return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "24HoursModel");
    }

    public static FevString getMinutesModel() {
    	initializeIfNecessary();
    	return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "MinutesModel");
    }
    
    public static FevString getSecondsModel() {
    	initializeIfNecessary();
    	return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "SecondsModel");
    }

    
    
    
    /**
     * Both methods produce yy/MM/dd, e.g. 24/03/07.
     */
    public static FevString getDateToString(FevDate date) {
    	initializeIfNecessary();
        String DATE_FORMAT = "yy/MM/dd";
        SimpleDateFormat sdf = getSimpleDateFormat(date.getTimestamp(), DATE_FORMAT);
        return new FevString(sdf.format(date.getDate()));
    }
    
    public static FevString getDateDataString(FevDate date) {
    	initializeIfNecessary();
        String DATE_FORMAT = "yy/MM/dd";
        SimpleDateFormat sdf = getSimpleDateFormat(date.getTimestamp(), DATE_FORMAT);
        return new FevString(sdf.format(date.getDate()));
    }
    
    /**
     * Quoted parentheses are literals and hh is the 01 to 12 hour, e.g. 2024 Mar 07 (02 05 09 PM).
     */
    public static FevString getReportFileDateTimeString(FevTimestamp timestamp) {
        initializeIfNecessary();
        String DATE_FORMAT = "yyyy MMM dd '('hh mm ss a')'";
        SimpleDateFormat sdf = getSimpleDateFormat(timestamp, DATE_FORMAT);
        return new FevString(sdf.format(timestamp.getDate()));
    }

    /**
     * Digits only, largest unit first, e.g. 20240307140509, so names sort in time order.
     */
    public static FevString getReportFileNameSuffix(FevTimestamp timestamp) {
        initializeIfNecessary();
        String DATE_FORMAT = "yyyyMMddHHmmss";
        SimpleDateFormat sdf = getSimpleDateFormat(timestamp, DATE_FORMAT);
        return new FevString(sdf.format(timestamp.getDate()));
    }
    
    /**
     * Dash-separated, 24-hour clock, e.g. 2024-03-07-14-05-09.
     */
    public static FevString getImportRestorePointSuffix(FevTimestamp timestamp) {
        initializeIfNecessary();
        String DATE_FORMAT = "yyyy-MM-dd-HH-mm-ss";
        SimpleDateFormat sdf = getSimpleDateFormat(timestamp, DATE_FORMAT);
        return new FevString(sdf.format(timestamp.getDate()));
    }

    /**
     * Readable form of the restore point time, e.g. 2024/03/07 14:05:09.
     */
    public static FevString getImportRestorePointTimeDescription(FevTimestamp timestamp) {
        initializeIfNecessary();
        String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";
        SimpleDateFormat sdf = getSimpleDateFormat(timestamp, DATE_FORMAT);
        return new FevString(sdf.format(timestamp.getDate()));
    }
    
    /**
     * Day first with a two-digit year, e.g. 07/03/24.
     */
    public static FevString getReportDateFormat(FevTimestamp timestamp) {
        initializeIfNecessary();
        String format = "dd/MM/yy";
        SimpleDateFormat sdf = getSimpleDateFormat(timestamp, format);
        return new FevString(sdf.format(timestamp.getDate()));
    }

    /**
     * h runs 1 to 12 without padding, e.g. 14:05 gives 2:05 PM and 09:30 gives 9:30 AM.
     */
    public static FevString getReportTimeFormat(FevTimestamp timestamp) {
        initializeIfNecessary();
        String format = "h:mm a";
        SimpleDateFormat sdf = getSimpleDateFormat(timestamp, format);
        return new FevString(sdf.format(timestamp.getDate()));
    }

    /**
     * Export file texts use the same patterns as the report methods above, so both produce
     * identical strings for one timestamp.
     */
    public static FevString getExportFileDateTimeString(FevTimestamp timestamp) {
        initializeIfNecessary();
        String DATE_FORMAT = "yyyy MMM dd '('hh mm ss a')'";
        SimpleDateFormat sdf = getSimpleDateFormat(timestamp, DATE_FORMAT);
        return new FevString(sdf.format(timestamp.getDate()));
    }

    public static FevString getExportFileNameSuffix(FevTimestamp timestamp) {
        initializeIfNecessary();
        String DATE_FORMAT = "yyyyMMddHHmmss";
        SimpleDateFormat sdf = getSimpleDateFormat(timestamp, DATE_FORMAT);
        return new FevString(sdf.format(timestamp.getDate()));
    }

    public static FevString getExportDateFormat(FevTimestamp timestamp) {
        initializeIfNecessary();
        String format = "dd/MM/yy";
        SimpleDateFormat sdf = getSimpleDateFormat(timestamp, format);
        return new FevString(sdf.format(timestamp.getDate()));
    }

    public static FevString getExportTimeFormat(FevTimestamp timestamp) {
        initializeIfNecessary();
        String format = "h:mm a";
        SimpleDateFormat sdf = getSimpleDateFormat(timestamp, format);
        return new FevString(sdf.format(timestamp.getDate()));
    }

    /**
     * Localized short month followed directly by the two-digit year, upper-cased, e.g. MAR and 24
     * give MAR24.
     */
    public static FevString getDefaultPeriodName(FevDate date) {
        initializeIfNecessary();
        FevString yy = getYYFevString(date);
        FevString mmm = getShortMonthFevString(date);
        return mmm.concat(yy).toUpperCase();
    }
    
    /**
     * Only the two-digit year, e.g. 24.
     */
    public static FevString getDefaultFiscalYearName(FevDate date) {
        initializeIfNecessary();
        return getYYFevString(date);
    }
    
    private FevDateTimeFormat() {
        
    }

    public FevDateTimeFormat(String format) {
        this.format = format;
    }
    
    /**
     * Wraps MESSAGE_SCRIPT, whose layout name matches getMessageLayoutID, so the keys read in this
     * class come from the layout it declares.
     */
    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }

    /**
     * Layout id under which every message key in this class is looked up.
     */
    public static String getMessageLayoutID() {
        return "DateTimeFormatMessages";
    }
    
}
