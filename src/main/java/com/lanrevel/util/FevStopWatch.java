/*
 * Measures elapsed System.nanoTime for one main timer plus twenty indexed lap timers, and logs
 * readable durations. The main timer is set by start or reset and read by getElapsedTime or
 * printTime. printElapsedTime restarts the main timer after logging, while printCumulativeTime
 * leaves it running. Indexed timers live in the parallel startTimes and descStrings arrays, and
 * each indexed method checks the index against the range 0 to 19 first. The constructor starts the
 * main timer, so readings from a new instance or from the shared singleton are valid at once.
 */
package com.lanrevel.util;

import com.lanrevel.text.FevString;

/**
 * Use this to for quick printouts for determining the efficiency of code.
 * A timer can be created or reset as follows:
 * start()
 * start(FevString theme)
 * start(int numberOfTimer)
 * start(int numberOfTimer, FevString theme)
 */
public class FevStopWatch {
    
	public static FevStopWatch singleton = new FevStopWatch();
private static final int MAX_NUMBER_TIMERS = 20;

    private long startTime = 0;
    private String descString;//A default.

    private long [] startTimes = new long [MAX_NUMBER_TIMERS];
    private String [] descStrings = new String [MAX_NUMBER_TIMERS];

    public FevStopWatch(){
        start();
    }
    public void start(){
	startTime = System.nanoTime();
	descString = "";
    }

	public void start(int i){ 
		if(i < 0 || i >= MAX_NUMBER_TIMERS){
			Log.fatal("Invalid stopwatch lap timer number: %d",i);
		}
		startTimes[i] = System.nanoTime();
		descStrings[i] = "";//A default.
	}

	/**
	 * Only the start time is reset here, and then the label is replaced, so both the clock and the
	 * prefix of later printouts change.
	 */
	public void start (FevString descString) {
		reset();
		this.descString = descString.toString();
	}

	public void start (String descString) {
		reset();
		this.descString = descString;
	}
	
	public void start(int i,FevString descString){
		if(i < 0 || i >= MAX_NUMBER_TIMERS){
			Log.fatal("Invalid stopwatch lap timer number: %d",i);
		}
		reset(i);
		descStrings[i] = descString.toString();
	}
    
	public void reset (){
        startTime = System.nanoTime();
    }
    
	public void reset (int i){
		if(i < 0 || i >= MAX_NUMBER_TIMERS){
			Log.fatal("Invalid stopwatch lap timer number: %d",i);
		}
        startTimes[i] = System.nanoTime();
    }
    
    public long getElapsedTime (){
        return System.nanoTime() - startTime;
    }
    
	public long getElapsedTime (int i){
		if(i < 0 || i >= MAX_NUMBER_TIMERS){
			Log.fatal("Invalid stopwatch lap timer number: %d",i);
		}
        return System.nanoTime() - startTimes[i];
    }

	public long printElapsedTime(String msg) { return printElapsedTime(new FevString(msg));}
	public long printElapsedTime(String formatString, Object...parameters) {
		String msg = String.format(formatString,parameters);
		return printElapsedTime(new FevString(msg));
	}
    public long printElapsedTime (FevString msg){
	return printTime(msg,true);	
    }
    
	public long printCumulativeTime(String msg){
		return printCumulativeTime(new FevString(msg));
	}
	public long printCumulativeTime(FevString msg){
	return printTime(msg,false);
	}
	/**
	 * Units are chosen by range with integer division below one second: 2,500,000 ns falls in
	 * [1e6, 1e9) and logs as "2 milliseconds", while 1,500,000,000 ns logs as "1.5 seconds" in
	 * floating point.
	 */
	private long printTime(FevString msg,boolean reset){
		long elapsed = System.nanoTime() - startTime;
	String msgPrefix = descString+" ";
	if(elapsed < 1000){
            Log.info(msgPrefix+ msg+" "+elapsed+"  nanoseconds");
	}else if(1000 <= elapsed && elapsed < 1000000){
            Log.info(msgPrefix+ msg+" "+elapsed/1000+"  microseconds");
	}else if(1000000 <= elapsed && elapsed < 1000000000){
            Log.info(msgPrefix+ msg+" "+elapsed/1000000+"  milliseconds");
	}else{
		String units = null;
		// Singular is chosen only when the elapsed time is exactly one second.
		if(elapsed == 1000000000)
			units = " second";
		else
			units = " seconds";
		Log.info(msgPrefix+ msg+" "+(elapsed/1000000000.0)+units);
	}
	// Resetting after logging lets the logged value and the returned value come from the same
	// elapsed measurement.
	if(reset)
		reset();
	return elapsed;
    }
    
	/**
	 * Indexed timers always log in fractional seconds behind their own label, and each printout
	 * restarts that timer.
	 */
	private void printElapsedTime (int i, String msg){
		if(i < 0 || i >= MAX_NUMBER_TIMERS){
			Log.fatal("Invalid stopwatch lap timer number: %d",i);
		}
		long elapsed = System.nanoTime() - startTimes[i];	
		double elap = (elapsed / 1000000000.0d) ;
		Log.info(descStrings[i]+" "+msg+" "+elap+" seconds");
        reset(i);
    }
    
	public void printElapsedTime(){
        printElapsedTime(FevString.EMPTY);
    }

	public void printElapsedTime(int i){
        printElapsedTime(i,"");
    }


}
