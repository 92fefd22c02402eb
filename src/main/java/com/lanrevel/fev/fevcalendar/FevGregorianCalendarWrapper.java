/*
 * A GregorianCalendar fixed to GMT that remembers its pool and its slot in it, so release() can
 * return it to the FevGregorianCalendarPool that created it.
 */
package com.lanrevel.fev.fevcalendar;

import java.util.GregorianCalendar;
import java.util.TimeZone;

public class FevGregorianCalendarWrapper extends GregorianCalendar {
	private FevGregorianCalendarPool calendarPool;
	/**
	 * Slot in the pool's parallel lists, set by the pool when the wrapper is first handed out.
	 */
	private int poolIndex;
	
	public FevGregorianCalendarWrapper() {
		super(TimeZone.getTimeZone("GMT"));
	}
	
	public FevGregorianCalendarPool getCalendarPool() {
		return calendarPool;
	}

	public void setCalendarPool(FevGregorianCalendarPool calendarPool) {
		this.calendarPool = calendarPool;
	}

	public int getPoolIndex() {
		return poolIndex;
	}

	public void setPoolIndex(int poolIndex) {
		this.poolIndex = poolIndex;
	}
	
	public void release(){
		calendarPool.release(this);
	}
	
	public void setLenient(boolean isLenient){
		super.setLenient(isLenient);
	}
	

}
