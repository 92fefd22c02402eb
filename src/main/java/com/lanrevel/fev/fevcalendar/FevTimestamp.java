/*
 * Wraps an instant held as milliseconds, as java.util.Date uses, and adds arithmetic with
 * unit-bearing durations, conversion to FevDate, display text and persistence as one long.
 * Equality, ordering and hashing all go through a key built from the Gregorian year relative to
 * 2000 and the second within that year, not through the raw millisecond field. The public
 * constructors check that this year distance is in range and log a fatal error otherwise. The
 * stream factory bypasses that check through a private constructor before read sets the time.
 */
package com.lanrevel.fev.fevcalendar;

import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevDateTimeFormat;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.Date;
import java.util.TimeZone;

public class FevTimestamp extends FevObject implements FevStreamable {

	private long time;
	private static final FevGregorianCalendar gregorianCalendar = FevGregorianCalendar.fevGregorianCalendar;

	/**
	 * Sizing every year at 366 days keeps the keys of consecutive years apart: year 2001 at second
	 * 100 gives 31622400 + 100 = 31622500, above every key of 2000.
	 */
	private static int MAX_SECONDS_PER_YEAR = 366 * 24 * 3600; // 366 to avoid
																// collisions
																// when there
																// is a leap
																// year
	private static int TIMESTAMP_EPOCH_YEAR = 2000; // constructor logs a fatal
													// error when the offset
													// from the epoch year
													// reaches
													// Integer.MAX_VALUE
	private static int MAXIMUM_DISTANCE_FROM_TIMESTAMP_EPOCH = Integer.MAX_VALUE;

	public FevTimestamp() {
		this(FevMain.getFevMain().getTime());
	}

	/**
	 * Leaves time at 0 and runs no range check; used where read fills the field right afterwards.
	 */
	private FevTimestamp(int x) {

	}

	public FevTimestamp(Date time) {
		this(time.getTime());
	}

	public FevTimestamp(long time) {
		this.time = time;
		if (Math.abs(getDistanceFormTimestampEpochYearInYears()) >= MAXIMUM_DISTANCE_FROM_TIMESTAMP_EPOCH)
			Log.fatal("Timestamp is out of range: %s", this.time);
	}

	public long getTime() {
		return time;
	}

	/**
	 * Converts the duration to seconds and truncates it to an int before scaling, so fractional
	 * seconds are dropped. For example, 90 minutes becomes 5400 s and then 5400000 ms.
	 */
	public FevTimestamp computeTime(FevUnitValue timeDifference, boolean add,
			FevExecutionContext executionContext) {
		FevUnitValue timeInSeconds = timeDifference.convert(
				FevUnitDefinitions.timeSecond, executionContext);
		int numberSeconds = timeInSeconds.getValue().toIntValue();
		// The 1000L factor makes the product a long, so spans beyond about 24 days do not overflow
		// int.
		long numberMilliseconds = numberSeconds * 1000L;
		
		long time = getTime();
		if (add)
			time += numberMilliseconds;
		else
			time -= numberMilliseconds;
		return new FevTimestamp(time);
	}

	public FevUnitValue difference(FevTimestamp subtrahend,
			FevUnit resultUnit, FevExecutionContext executionContext) {
		long time = getTime();
		long subtrahendTime = subtrahend.getTime();
		// Division truncates toward zero: a 2500 ms gap gives 2 s and a -2500 ms gap gives -2 s.
		long differenceTime = (time - subtrahendTime) / 1000;
		FevUnitValue timeInSeconds = new FevUnitValue(new FevValue(
				differenceTime), FevUnitDefinitions.timeSecond);
		// Skips conversion when seconds are already requested.
		if (resultUnit.equals(FevUnitDefinitions.timeSecond))
			return timeInSeconds;
		FevUnitValue differenceUnitValue = timeInSeconds.convert(resultUnit,
				executionContext);

		return differenceUnitValue;
	}

	public Date getDate() {
		return new Date(time);
	}

	public FevDate getFevDate() {
		return new FevDate(new Date(time));
	}

	public FevDate getFevDateAccountingForTimeZone() {
		
		TimeZone tz = FevDateTimeFormat.getTimeZoneRespectingDST(this);
		
		// getRawOffset excludes daylight saving, so only the zone's standard offset is added to
		// the instant.
		int rawOffset = tz.getRawOffset();
		return new FevDate(new Date(time + rawOffset));
	}

	public FevDate getFevDateWithRawOffset(int rawOffset) {
		return new FevDate(new Date(time + rawOffset));
	}

	/**
	 * Two timestamps are equal when their year-and-second keys match, which keeps this consistent
	 * with compareTo and hashCode.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof FevTimestamp))
			return false;
		FevTimestamp compareeTimestamp = (FevTimestamp) o;
		return compareeTimestamp.hashCode() == hashCode();
	}

	public int compareTo(FevTimestamp comparee) {
		return Integer.compare(hashCode(), comparee.hashCode());
	}

	/**
	 * Negative for years before 2000.
	 */
	private int getDistanceFormTimestampEpochYearInYears() {
		return gregorianCalendar.getYear(new Date(time)) - TIMESTAMP_EPOCH_YEAR;
	}

	public int hashCode() {
		int year = getDistanceFormTimestampEpochYearInYears();
		int secondOfYear = gregorianCalendar.getSecondOfYear(new Date(time));
		return year * MAX_SECONDS_PER_YEAR + secondOfYear;
	}

	public FevString getEasyReadTime() {
		// Whole seconds elapsed from this timestamp to the local clock. For example, 125 s yields
		// minutes 2 and seconds 5, shown as "2 minutes 5 seconds".
		int seconds = (int) ((FevLocalMain.getLocalMain().getLocalTimeServices().currentTimeMillis() - getTime())/1000);
		int minutes = seconds/60;
		
		seconds = seconds % 60;
		
		FevString timeString = null;
		
		if(seconds == 1)
			timeString = new FevString(seconds).concat(new String[]{" second"});
		else 	
			timeString = new FevString(seconds).concat(new String[]{" seconds"});		
		
		if(minutes > 0){
			if(minutes == 1) 
				timeString = new FevString(minutes).concat(new String[]{" minute "}).concat(timeString);
			else 
				timeString = new FevString(minutes).concat(new String[]{" minutes "}).concat(timeString);
		}		
		
		// Replaces the seconds text when both parts are zero, as for an elapsed time under one
		// second.
		if(minutes == 0 && seconds ==0)
			timeString = new FevString("less than 1 second");
		
		return timeString;
	}

	public FevString toFevString() {
		return FevDateTimeFormat.getTimeStampDefaultFormat(this);
	}

	public String toString() {
		return toFevString().toString();
	}

	@Override
	public void write(FevOutputStream out) throws FevStreamException {
		out.writeLong(time);
	}

	@Override
	public void read(FevInputStream in) throws FevStreamException {
		time = in.readLong();
	}

	public static FevTimestamp constructFevTimestampFromInputStream(FevInputStream in) throws FevStreamException{
		// The int literal 0 selects the private constructor, so no range check runs before read
		// sets time.
		FevTimestamp fevTimestamp = new FevTimestamp(0);
		fevTimestamp.read(in);
		return fevTimestamp;
	}
	
	/**
	 * Decimal text of the millisecond count; decodeFromFevString reverses it.
	 */
	public FevString encodeToFevString() {
	return new FevString(Long.valueOf(time).toString());
	}

	/**
	 * Throws NumberFormatException when the text is not a decimal long.
	 */
	public static FevTimestamp decodeFromFevString(FevString encodedTimeStampString) throws NumberFormatException {
		
	 Long longObject = Long.valueOf(encodedTimeStampString.toString());
	 // Goes through the public constructor, so the decoded value is range-checked.
	 return  new FevTimestamp(longObject.longValue());
	}
}
