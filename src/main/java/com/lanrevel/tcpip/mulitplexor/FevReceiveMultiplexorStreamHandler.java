/*
 * Reads multiplexor frames from an input stream until the session ends. Each frame starts with one
 * indicator byte. Data and close-channel frames carry a sized byte array that goes to the
 * multiplexor, and keep-alives are reported to it. An abort, end of stream, a stream failure or an
 * unknown indicator ends the read loop with a status. runService maps that status to its boolean
 * result and calls the multiplexor's error handler only for an error.
 */
package com.lanrevel.tcpip.mulitplexor;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.util.Log;

import java.io.IOException;

public class FevReceiveMultiplexorStreamHandler extends FevMultiplexorStreamHandler {
	private FevInputStream in;
	private boolean expectingKeepAliveACK = false;
	
	public FevReceiveMultiplexorStreamHandler(FevMultiplexor multiplexor,
			FevInputStream in) {
		super(multiplexor);
		this.in = in;
		// The stream is marked as a multiplexor stream before any frame is read from it.
		in.setMultiplexorStream(true);
	}

	
	
	@Override
	public boolean runService() {
		int status;
		
		// actualRunService returns only with a final status, so this loop repeats only for
		// CONTINUE_SERVICE or an unknown status.
		for (;;) {
			status = actualRunService();
			
			switch (status) {
			case SERVICE_STATUS_EOF:
				Log.logIfAssignmentDebugOn("Receiver: SERVICE_STATUS_EOF");
				return false;
			case SERVICE_STATUS_ERROR:
				Log.logIfAssignmentDebugOn("Receiver: SERVICE_STATUS_ERROR");
				// The receive side passes true here, while the send handler passes false for the
				// same call.
				multiplexor.handleError(true);
				return false;
			case SERVICE_STATUS_INTERRUPTED:
				Log.logIfAssignmentDebugOn("Receiver: SERVER_STATUS_INTERRUPTED");
				return false;
			case SERVICE_STATUS_NORMAL_TERMINATION:
				Log.logIfAssignmentDebugOn("Receiver: SERVICE_STATUS_NORMAL_TERMINATION");
				return true;
			case CONTINUE_SERVICE:
				continue;
			default:
				Log.fatal("Unknown service status: %d", status);
				continue;
			}
		}
	}

	
	
	private int actualRunService() {
		byte[] array;
		
		// Reads one frame per pass; only end of stream or an error status leaves the loop.
		while (true) {
			array = null;
			byte indicator = 0;
			
			try {
				indicator = in.readByte();
				switch (indicator) {
				case FEV_MULTIPLEXOR_SEND_BYTES:
					array = in.allocateAndReadByteArray();
					
					Log.logIfAssignmentDebugOn("RECEIVE STREAM HANDLER: received %d bytes", array.length);
					multiplexor.processReceivedData(FEV_MULTIPLEXOR_SEND_BYTES, array);
					
					break;
				case FEV_MULTIPLEXOR_CLOSE_CHANNEL:
					array = in.allocateAndReadByteArray();
					multiplexor.processReceivedData(FEV_MULTIPLEXOR_CLOSE_CHANNEL, array);
	
					break;
				case FEV_MULTIPLEXOR_ABORT_SESSION_LOCALLY:
					Log.infoInterest("(%s)Local has sent an abort session - just die", getSocketID());
					return SERVICE_STATUS_ERROR;
				case FEV_MULTIPLEXOR_KEEP_ALIVE:
					multiplexor.handleReceivedKeepAlive();
					
					break;
				case FEV_MULTIPLEXOR_CONNECTION_EOF:
					multiplexor.handleEOF();
					return SERVICE_STATUS_EOF;
				default:
					Log.infoBad("(%s)Unexpected and unknown indicator: %d ", getSocketID(), indicator);
					return SERVICE_STATUS_ERROR;
				}
			}
			catch (FevStreamException x) {
				// An end-of-file exception is handled the same way as an explicit connection EOF
				// frame.
				if (x.isEOF()) {
					multiplexor.handleEOF();
					return SERVICE_STATUS_EOF;
				}
				
				Log.infoInterest("(%s) Client has disconnected. Exception: %s", getSocketID(), x);
				// Any other stream failure is forwarded as a local abort with a null payload
				// before the error status is returned.
				multiplexor.processReceivedData(FEV_MULTIPLEXOR_ABORT_SESSION_LOCALLY, null);
				return SERVICE_STATUS_ERROR;
			}
		}
	}
	
	
	
	/**
	 * An IOException from closing is logged and not thrown.
	 */
	public void shutDownInput() {
		try {
			in.close();
		}
		catch (IOException x) {
			Log.info("Exception closing input stream for receive multiplexor stream handler. %s", x);
		}
	}

}
