/*
 * Hands out reusable GMT calendar wrappers under a fair lock. get returns the first free wrapper
 * or creates and registers a new one, and release frees a slot through the wrapper's stored index.
 * The lists only grow, so each get should be matched by a release.
 */
package com.lanrevel.fev.fevcalendar;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class FevGregorianCalendarPool {
	/**
	 * Parallel to inUse: slot i of both lists describes the same wrapper.
	 */
	private ArrayList<FevGregorianCalendarWrapper> gregorianCalendars = new ArrayList<FevGregorianCalendarWrapper>();
	private ArrayList<Boolean> inUse = new ArrayList<Boolean>();
	private ReentrantLock lock = new ReentrantLock(true);
	
	public FevGregorianCalendarWrapper get(){
		lock.lock();
		try {
			for(int i = 0; i < gregorianCalendars.size(); i++){
				if(inUse.get(i) == false){
					inUse.set(i, true);
					return gregorianCalendars.get(i);
				}
			}
			
			// No free wrapper was found, so a new one is appended, marked in use, and given its
			// list position as its pool index.
			FevGregorianCalendarWrapper gregorianCalendarWrapper = getNewInstance();
			gregorianCalendars.add(gregorianCalendarWrapper);
			gregorianCalendarWrapper.setPoolIndex(gregorianCalendars.size()-1);
			inUse.add(true);
			return gregorianCalendarWrapper;
		} finally {
			lock.unlock();
		}
	}
	
	public FevGregorianCalendarWrapper getNewInstance(){
		// Only links the wrapper to this pool; registration and the pool index are assigned in
		// get.
		FevGregorianCalendarWrapper gregorianCalendarWrapper = new FevGregorianCalendarWrapper();
		gregorianCalendarWrapper.setCalendarPool(this);
		return gregorianCalendarWrapper;
	}
	
	public void release(FevGregorianCalendarWrapper gregorianCalendarWrapper){
		lock.lock();
		try {
			int poolIndex = gregorianCalendarWrapper.getPoolIndex();
			// Marks the wrapper's slot as free so that a later get can hand out the same instance.
			inUse.set(poolIndex, false);
		} finally {
			lock.unlock();
		}
	}
}
