/*
 * Fetches the central instance's statistics object for the local side. The request carries no
 * payload. On the central side processRequestOnFormeverCentral takes the stats from the central
 * instance bound to the current thread, and writeReplyData streams that object. readReplyData
 * rebuilds it for getCentralStats.
 */
package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.FevCentralStats;
import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;

public class FevGetCentralStatsCentralRequest extends FevCentralRequest {

	private FevCentralStats centralStats;

	public FevGetCentralStatsCentralRequest() {
		requestHandle = 10;
	}

	@Override
	public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession) {
		// The central instance is found through the current thread, so this must run on a thread
		// that has one bound.
		centralStats = FevCommonMain.getFevCentralInstanceMainFromCurrentThread().getCentralStats();
		return OK;
	}

	@Override
	public void processReply(FevLocalSessionForCentralService localSession) {
		// Do nothing
	}

	public FevCentralStats getCentralStats() {
		return centralStats;
	}

	@Override
	protected void writeRequestData(FevOutputStream out) throws FevStreamException {}

	@Override
	public void readRequestData(FevInputStream in) throws FevStreamException {}

	@Override
	protected void writeReplyData(FevOutputStream out) throws FevStreamException {
		// Relies on processRequestOnFormeverCentral having set the stats already. If it has not,
		// the field is null here.
		centralStats.write(out);
	}

	@Override
	protected void readReplyData(FevInputStream in) throws FevStreamException {
		centralStats = FevCentralStats.constructDBCentralStatsFromInputStream(in);
	}
	
	@Override
	public String toString() {
		return "Get central stats request";
	}

}
