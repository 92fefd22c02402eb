/*
 * A local request with handle 118 that, when processed, blocks the calling thread for the delay
 * set at construction and then returns -1. It makes no other use of its session or assistant
 * arguments.
 */
package com.lanrevel.database.common.request.local.management;

import com.lanrevel.database.common.request.local.FevLocalRequest;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.database.local.assignment.FevAssignment;

public class FevTimeDelayLocalRequest extends FevLocalRequest{
	
	private int delayInMilliseconds;
	
	public FevTimeDelayLocalRequest(int delayInMilliseconds){
		this.requestHandle = 118;
		this.delayInMilliseconds = delayInMilliseconds; 
	}

	@Override
	public int processLocalRequest(FevLocalSessionForCentralService session,
			FevAssignment assistant) {
		// An interrupt ends the sleep early and is caught here, so the method still returns -1. A
		// negative delay makes Thread.sleep throw IllegalArgumentException, which is not caught.
		try {Thread.sleep(this.delayInMilliseconds);} catch(InterruptedException e) {}
		return -1;
	}
}
