/*
 * Asks the central side either to load the stored data of a report or to delete that data, using a
 * report specification to identify the report. The request carries the specification followed by
 * the operation code. On central, processRequestOnFormeverCentral dispatches on that code, and for
 * READ the loaded data is sent back between two markers. The reply does not resend the operation,
 * so the caller's own operation field decides whether data follows, and both ends must hold the
 * same code.
 */
package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.report.generator.FevReportSpecification;
import com.lanrevel.report.generator.data.FevReportData;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

/**
 * Request for reading or shredding report data. The report specification is passed to the central server. For a read, the response contains the report data. 
 */
public class FevReportDataCentralRequest extends FevCentralRequest {

	/**
	 * Operation codes sent as an int. Only these two values are acted on; any other value skips
	 * both branches, and the reply then carries just the two markers.
	 */
	public static final int READ = 0;
	public static final int SHRED = 1;
	
	private FevReportSpecification reportSpecification;
	private int operation;
	
	/**
	 * Filled on central by readReportData and on the caller by readReplyData. It stays null for
	 * SHRED.
	 */
	private FevReportData reportData;

	
	public FevReportDataCentralRequest() {
		super();
		requestHandle = 20;
	}
	
	
	public FevReportDataCentralRequest(FevReportSpecification reportSpecification, int operation) {
		this();
		this.reportSpecification = reportSpecification;
		this.operation = operation;
	}

	public int getOperation() {
		return operation;
	}

	@Override
	public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession) {
		switch (operation) {
		case READ: 
			Log.logIfReportDebugOn("Request for report data being processed on central.");
			readReportData();
			break;
		case SHRED:
			Log.logIfReportDebugOn("Request for shredding report being processed on central.");
			deleteReportData();
		}
		return OK;
	}

	
	public void readReportData() {
		// The data is loaded from the specification's stored file, and this result is what
		// writeReplyData sends for READ.
		reportData = reportSpecification.getReportDataFromFile();
	}
	
	
	public void deleteReportData() {
		reportSpecification.deleteReportDataFromFormeverCentral();
	}

	@Override
	public void processReply(FevLocalSessionForCentralService localSession) {
		Log.logIfReportDebugOn("Reply being processed for report data central request.");
	}

	
	public FevReportData getReportData() {
		return reportData;
	}
	

	@Override
	protected void writeRequestData(FevOutputStream out) throws FevStreamException {
		reportSpecification.write(out);
		out.writeInt(operation);
	}

	
	@Override
	public void readRequestData(FevInputStream in) throws FevStreamException {
		reportSpecification = FevReportSpecification.constructReportSpecificationFromInputStream(in);
		operation = in.readInt();
	}
	
	
	@Override
	protected void writeReplyData(FevOutputStream out) throws FevStreamException {
		out.writeMarker((short) 12010);
		// readReplyData must read the same two marker values in the same order. Only READ puts
		// report data between them.
		if (operation == READ) {
			reportData.write(out);
		}
		out.writeMarker((short) 12011);
	}
	
	
	@Override
	protected void readReplyData(FevInputStream in) throws FevStreamException {
		in.readMarker((short) 12010);
		// Here operation is the value the caller set in the constructor, because the reply never
		// carries it.
		if (operation == READ) {
			reportData = new FevReportData(in);
		}
		in.readMarker((short) 12011);
	}


	@Override
	public FevString toFevString() {
		// toString goes through this method, so a request without a specification still prints a
		// message instead of dereferencing null.
		if (reportSpecification != null) {
			return FevString.format(new FevString("Report data request. Director: %s Period: %s BaseReportName: %s"), 
										reportSpecification.getDirectorCode(), reportSpecification.getPeriodName(), reportSpecification.getBaseReportName());
		} else {
			return new FevString("Report data request. Report specification is null");
		}
	}
	

	@Override
	public String toString() {
		return toFevString().toString();
	}

}
