/*
 * Holds a start date and an end date, both inclusive, and answers containment, overlap and
 * day-listing questions by comparing FevDate values. The end may be given directly or computed by
 * the shared Gregorian calendar from a number of weeks.
 */
package com.lanrevel.fev.fevcalendar;

import java.util.ArrayList;

/*=================================================================================
 * FevCalendarDateInterval
 */
public class FevCalendarDateInterval {
	
	/**
	 * A single calendar instance shared by all intervals, used only by the week-count constructor.
	 */
	private static final FevGregorianCalendar gregorianCalendar = FevGregorianCalendar.fevGregorianCalendar;
	
	private FevDate startDate;
	private FevDate endDate;
	
	/*=================================================================================
	 * Constructor
	 */
	public FevCalendarDateInterval(FevDate startDate, FevDate endDate){
		this.startDate = startDate;
		this.endDate = endDate;
	}
	
	/*=================================================================================
	 * Constructor
	 * 		Constructs an interval starting from "startDate" whose end is computed by the
	 * 		Gregorian calendar from the number of weeks given in the second argument.
	 */
	public FevCalendarDateInterval(FevDate startDate, int numberWeeks){
		this.startDate = startDate;
		this.endDate = gregorianCalendar.getEndOfInterval(startDate, numberWeeks);
	}
	
	/*=================================================================================
	 * getStartDate
	 */
	public FevDate getStartDate(){
		return startDate;
	}
	
	/*=================================================================================
	 * getEndDate
	 * 		This date is inclusive
	 */
	public FevDate getEndDate(){
		return endDate;
	}
	
	/*=================================================================================
	 * containsDate
	 */
	public boolean containsDate(FevDate date){
		// Containment is delegated to FevDate.dateBetween, which is given the start as receiver
		// and the end as bound.
		return startDate.dateBetween(date, endDate);
	}
	
	/*=================================================================================
	 * intersects
	 */
	public boolean intersects(FevCalendarDateInterval interval){
		// The intervals are disjoint only if the other one ends before this starts or starts after
		// this ends; shared endpoints count as overlap, so days 1 to 10 and days 10 to 20
		// intersect.
		if(interval.getEndDate().compareTo(startDate) < 0) {
			return false;
		}
		if(interval.getStartDate().compareTo(endDate) > 0){
			return false;
		}
		return true;
	}
	
	/*=================================================================================
	 * getDatesInInterval
	 */
	public ArrayList<FevDate> getDatesInInterval(){
		ArrayList<FevDate> days = new ArrayList<FevDate>();
		FevDate day = startDate;
		// Walks day by day from the start up to and including the end; a start later than the end
		// yields an empty list.
		while(day.compareTo(endDate) <= 0){
			days.add(day);
			day = day.getNextDay();
		}
		return days;
	}
	
	/*=================================================================================
	 * equals
	 */
	public boolean equals(Object o){
		if(!(o instanceof FevCalendarDateInterval)){
			return false;
		}
		
		FevCalendarDateInterval otherDateInterval = (FevCalendarDateInterval)o;
		return otherDateInterval.getStartDate().equals(startDate) &&
		otherDateInterval.getEndDate().equals(endDate);
	}
	
	/*=================================================================================
	 * hashCode
	 */
	public int hashCode(){
		// Each factor is made non-negative and then shifted by one, so that a zero date hash does
		// not zero the product; hashes 3 and -4 give 4 * 5 = 20.
		return (Math.abs(startDate.hashCode())+1)* (Math.abs(endDate.hashCode())+1);
	}
}
