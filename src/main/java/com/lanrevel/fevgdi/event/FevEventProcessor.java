/*
 * Wraps one FevEvent as a Runnable so it can be processed on another thread under the GDI lock.
 * run takes the lock, skips every event except input events once the office is closed, and passes
 * the event to the handler given at construction. It logs any Exception or Error without
 * rethrowing, and the finally block releases the lock on every path, including the early return.
 */
package com.lanrevel.fevgdi.event;

import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.FevErrorException;
import com.lanrevel.util.Log;

public class FevEventProcessor extends FevObject implements Runnable {
	private FevEvent event;
	private FevEventHandler eventHandler;
	
	public FevEventProcessor(FevEventHandler eventHandler, FevEvent event) {
		this.eventHandler = eventHandler;
		this.event = event;
	}
	
	public void run() {
		FevEventHandler.seizeGDILockIfNecessary();

		try {
		
			// Once the office is closed, only events with handle 1001 are processed.
			if(FevLocalMain.getLocalMain().isFevOfficeClosed() && event.getEventHandle()!=FevEvent.EVENT_HANDLE_INPUT) {
				return;
			}
			
			 eventHandler.processEvent(event);
		
		} catch (FevErrorException formeverErrorException) {
			Log.info(formeverErrorException, "Exception (%s) thrown in event processing.", formeverErrorException);
		} catch (Exception e) {
			Log.info(e, "Exception (%s) thrown in event processing.", e);
		
		} catch (Error error) {
			Log.info(error, "Error (%s) thrown in event processing.", error);
			
		} finally {
			FevEventHandler.releaseGDILock();
		}
		
		
	}
}
