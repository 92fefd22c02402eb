/*
 * Keeps a date as one signed day count, so that equality, hashing, ordering and day arithmetic are
 * plain integer operations on dayNumber. Conversions to and from java.util.Date go through the
 * single shared gregorian calendar instance. Only a count computed from a Date is range-checked;
 * counts from plus, minus, getNextDay or a stream are taken as they are. Streaming writes and
 * reads the count as one int, so read must consume exactly what write produced.
 */
package com.lanrevel.fev.fevcalendar;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevDateTimeFormat;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * A date is represented by a 4 byte signed int that represents the days since the Formever
 * epoch. Serializing dates to and from requires reading and writing an int.
 * 
 * To display a date to a user this number is converted to a java.util.Date.
 */
public class FevDate extends FevObject implements FevStreamable {
	public static final int MAX_DATE_YEAR_RANGE = 2000;
	/**
	 * Upper bound on the absolute day count that computeDayNumber accepts: 366 * 2000 = 732000
	 * days, so every one of the 2000 years counts at its longest length.
	 */
	public static final int MAX_DATE_DAY_RANGE = 366 * MAX_DATE_YEAR_RANGE;
	
	public static final int MAX_DATE_YEAR = 4002;
	public static final FevDate formeverEpoch = new FevDate(0);
	private static final FevGregorianCalendar gregorianCalendar = FevGregorianCalendar.fevGregorianCalendar;
	
	private int dayNumber;
	
	public FevDate() 									 { this(new Date());			    }
	/**
	 * Takes any count without a range check; the epoch, the arithmetic methods and stream
	 * construction all go through here.
	 */
	private FevDate(int dayNumber) 						 { this.dayNumber = dayNumber;      }
	public FevDate(Date date) 							 { this.dayNumber = computeDayNumber(date); }

	private int computeDayNumber(Date date){
		int computedDayNumber = gregorianCalendar.getNumberDaysSinceFormeverEpoch(date);
		// A count of 800000 exceeds 732000 and is logged as fatal; the message builds a temporary
		// FevDate from that count to print it.
		if(Math.abs(computedDayNumber) > MAX_DATE_DAY_RANGE){
			Log.fatal("Unreasonably large date %s more than %d years from %s",
					new FevDate(computedDayNumber),
					MAX_DATE_YEAR_RANGE,
					FevDate.formeverEpoch
					);
		}
		return computedDayNumber;
	}

	/**
	 * Copies only the day count, so the copy is independent of the source.
	 */
	public FevDate(FevDate date) 		{ this.dayNumber = date.dayNumber;          }
	public Date getDate() 				{ return gregorianCalendar.getDateFromNumberDaysSinceFormeverEpoch(dayNumber); }
	public FevString getYY()     		{ 
		// A new formatter is built on each call to render the last two digits of the year.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yy");
		return new FevString(dateFormat.format(getDate()));
	}

	public boolean equals(Object o){
		if(o instanceof FevDate == false) return false;
		FevDate compareeDate = (FevDate)o;
		return (compareeDate.dayNumber == this.dayNumber);
	}
		
	/**
	 * Plain subtraction: day 10 compared with day 15 gives -5, and equal days give 0.
	 */
	public int compareTo(FevDate comparee){
		// negative int means this date precedes comparee
		return this.dayNumber - comparee.dayNumber;
	}
	
	public int getDayNumber()   		  { return dayNumber;    	      }
	/**
	 * Returning the day count keeps hashCode consistent with equals, and dateBetween compares
	 * dates through it.
	 */
	public int hashCode()                 { return dayNumber;              }
	public int getDaysBetween(FevDate otherDate){
		return Math.abs(this.dayNumber - otherDate.dayNumber);
	}
	
	public FevDate getNextDay() {
		return new FevDate(dayNumber+1);
	}     			
	public FevDate plus(int numberDays) { 
		return new FevDate(dayNumber+numberDays);
	}
	public FevDate minus(int numberDays) { 
		return new FevDate(dayNumber-numberDays);
	}
	
	/**
	 * This date is the start of the range and both ends are inclusive: with start 5, test 5 and
	 * end 9 the result is true.
	 */
	public boolean dateBetween(FevDate testDate, FevDate endDate){
		int testHashCode = testDate.hashCode();
		return this.hashCode() <= testHashCode && testHashCode <= endDate.hashCode();
	}

	public FevString getDefaultPeriodName(){ return FevDateTimeFormat.getDefaultPeriodName(this);	       }
	public FevString getDefaultFiscalYearName(){ return FevDateTimeFormat.getDefaultFiscalYearName(this); }
	/**
	 * The timestamp carries the milliseconds of the Date that the calendar returns for this day.
	 */
	public FevTimestamp getTimestamp()       { return new FevTimestamp(getDate().getTime());         }

	public void write(FevOutputStream out) throws FevStreamException {
		out.writeInt(dayNumber);
	}

	public void read(FevInputStream in) throws FevStreamException {
		dayNumber = in.readInt();	
	}
	
	public static FevDate constructFevDateFromInputStream(FevInputStream in) throws FevStreamException  { 
		// The count of 0 is only a placeholder that read replaces with the streamed value.
		FevDate fevDate =  new FevDate(0);
		fevDate.read(in);
		return fevDate;
	}
	
	public FevString toFevString(){
        return FevDateTimeFormat.getDateToString(this);
	}

	public String toString() {
		return toFevString().toString();
	}

}
