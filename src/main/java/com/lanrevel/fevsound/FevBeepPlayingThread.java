package com.lanrevel.fevsound;

import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.util.FevPipe;
import com.lanrevel.util.Log;

/**
 * Plays the fallback beep off the caller's thread and drops any request that comes within a second
 * of the one before.
 */
public class FevBeepPlayingThread extends Thread 
{
	// I use RELAXATION_TIME as a way not to play multiple beeps in close succession.
private static final int RELAXATION_TIME_IN_MILLISECONDS = 1000;

/**
 * This holds the time of the last request. Starting at 10000 ms after the epoch puts it far in the
 * past, so the first request always beeps.
 */
private long timeSinceLastBeep = 10000;

	// I use this control pipe instead of just calling the sound because the sounding of the sound blocks.
private FevPipe<Integer>controlPipe = new FevPipe<Integer>();

public FevBeepPlayingThread()
   {
   }

public void play()
   {
   	this.controlPipe.put(0);
   }
   
public void run()
   {
   	for (;;)
   {
		try
      {
      this.controlPipe.get();
      }
      catch (InterruptedException interruptedException)
      {
      Log.fatal("Control pipe interrupted: " + interruptedException);
      }
   long currentTime = System.currentTimeMillis();
   long elapsedTime = currentTime - this.timeSinceLastBeep;
   if (elapsedTime > RELAXATION_TIME_IN_MILLISECONDS) FevLocalFrame.beep();
   // Too soon after the last beep: empty the event handler's queue instead of beeping again.
   else FevLocalMain.getLocalMain().getEventHandler().emptyQueue();
	// This is updated even when no beep sounded, so requests less than a second apart keep
	// suppressing each other.
	this.timeSinceLastBeep = currentTime;
	}
   }
}
