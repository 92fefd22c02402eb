/*
 * Runs the reply side of one cloud connection as a loop on its service thread. It reads an
 * indicator byte and forwards request data into the reply pipe. Local keep-alives are answered at
 * once, and close and abort signals end the loop. After request data or an ack, it waits on the
 * request pipe for the next outgoing item. It then writes a reply or a notification, forwards a
 * close, or sends a central keep-alive if nothing arrived. Other threads set the shutdown flag,
 * which is checked under the shutdown lock before anything is written.
 */
package com.lanrevel.tcpip;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.util.FevErrorException;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

public class FevCloudReplySocketHandler extends FevRequestSocketHandler {

	/**
	 * Results of waitForReplyAndSendIt; only SUCCESS lets runService go on reading.
	 */
	private final static int REPLY_SENT_STATUS_CLOSE = 10;
	private final static int REPLY_SENT_STATUS_SUCCESS = 20;
	private final static int REPLY_SENT_STATUS_INTERRUPTED = 30;
	private final static int REPLY_SENT_STATUS_SHUT_DOWN = 40;
	private final static int REPLY_SENT_STATUS_ERROR = 50;

	private boolean backgroundRequest = false;
	/**
	 * Set after a central keep-alive is sent and cleared at the start of each wait, so a
	 * keep-alive ACK is accepted only on the read right after a keep-alive.
	 */
	private boolean expectingKeepAliveACK = false;
	
	private FevCloudReplySocket replySocket;
	
	public FevCloudReplySocketHandler(FevCloudReplySocket replySocket, FevInputStream in, FevOutputStream out) {
		super(in, out);
		this.replySocket = replySocket;
	}
	
	public void setBackgroundRequest(boolean backgroundRequest) {
	    this.backgroundRequest = backgroundRequest;
    }

	public boolean isBackgroundRequest() {
	    return backgroundRequest;
    }

	public void shutDownProcessing() {
		shutdownLock.lock();
		try {
			shutdown = true;
		}
		finally {
			shutdownLock.unlock();
		}
	}

	/**
	 * Unlike shutDownProcessing, this also interrupts the service thread, so a wait on the request
	 * pipe ends with the interrupted status.
	 */
	public void abortSession() {
		shutdownLock.lock();
		try {
			shutdown = true;
			getServiceThread().interrupt();
		}
		finally {
			shutdownLock.unlock();
		}
	}
	
	@Override
	public boolean runService() {		
		byte[] blob = null;
		byte indicator;
		// Records whether a stream failure hit the indicator byte or the payload after it; used
		// only to choose the log message.
		boolean readingIndicatorByte = true;
		indicator = -1;
		
		while (true) {	
			blob = null;
			readingIndicatorByte = true;
			indicator = -1;
			try {
				indicator = in.readByte();
				readingIndicatorByte = false;				
				
				if (indicator == REQUEST_DATA_TRANSMISSION) {
					blob = in.allocateAndReadByteArray();
					FevPair<Byte, byte[]> pair = new FevPair<Byte, byte[]>(CONTROL_BYTE_DATA, blob);
					replyPipe.put(pair);
				}
				else if (indicator == CENTRAL_NOTIFICATION_ACK) {
				} else if (indicator == LOCAL_KEEP_ALIVE) {
					out.writeByte(LOCAL_KEEP_ALIVE_ACK);
					out.flushStream();
					// Local keep-alives skip the reply wait, so the loop goes straight to reading
					// the next indicator.
					continue;
					
				} else if (indicator == CENTRAL_KEEP_ALIVE_ACK) {
					if (!expectingKeepAliveACK) {
						Log.infoBad("(%d)Unexpected keep alive ACK - terminating request handler", getSocketID());
						return false;		
					}
				} else if (indicator == LOCAL_CLOSE_CONNECTION) {
					if (!isBackgroundRequest()) {
					}
					// Close handshake: acknowledge to the peer, put a close item in the reply
					// pipe, then pause one second before ending the loop.
					out.writeByte(LOCAL_CLOSE_CONNECTION_ACK);
					out.flushStream();
					FevPair<Byte, byte[]> pair = new FevPair<Byte, byte[]>(CONTROL_BYTE_CLOSE_CONNECTION, null);
					replyPipe.put(pair);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					return true;
				} else if (indicator == LOCAL_ABORT_SESSION) {
					Log.infoInterest("(%d)Local has sent an abort session - just die", getSocketID());
					return false;
				} else {
					Log.infoBad("(%d)Unexpected and unknown indicator: %d ", getSocketID(), indicator);
					return false;
				}
			} catch (FevStreamException e) {
				// Any stream failure, including end of stream, puts a session-abort item in the
				// reply pipe and ends the loop with an EOF-flagged error.
				if (readingIndicatorByte) {
					Log.infoInterest("(%d) Exception reading indicator byte (%s)", getSocketID(), e);					
				} else {
					Log.infoInterest("(%d) Exception reading %d (%s)", getSocketID(), indicator, e);					
				}
				FevPair<Byte, byte[]> pair = new FevPair<Byte, byte[]>(CONTROL_BYTE_SESSION_ABORT, null);
				replyPipe.put(pair);
				FevErrorException errorException = new FevErrorException("EOF");
				errorException.setEOF(true);
				throw errorException;
			}
			
			// Reached only after request data or an ACK; every other indicator has already
			// returned or continued.
			int replySentStatus = waitForReplyAndSendIt();

			switch(replySentStatus) {
				case REPLY_SENT_STATUS_CLOSE:
					if (!isBackgroundRequest()) {
						Log.infoInterest("(%d)waitForReplyAndSend it returned with status close", getSocketID());
					}					
					FevPair<Byte, byte[]> pair = new FevPair<Byte, byte[]>(CONTROL_BYTE_CLOSE_CONNECTION, null);
					replyPipe.put(pair);
					return true;
					
				case REPLY_SENT_STATUS_SUCCESS:
					break;
					
				case REPLY_SENT_STATUS_INTERRUPTED:
					Log.infoInterest("(%d)Reply status interrupted. Returning false", getSocketID());
					return false;
					
				case REPLY_SENT_STATUS_SHUT_DOWN:
					Log.infoInterest("(%d)Reply status 'shut down'. Returning false", getSocketID());
					return false;
					
				case REPLY_SENT_STATUS_ERROR:
					Log.infoInterest("(%d)Reply status error. Returning false", getSocketID());
					return false;
					
				default:
					Log.fatal("(%d)Invalid reply sent status: %d", getSocketID(), replySentStatus);
			}	
		}
	}
	
	private int waitForReplyAndSendIt() {	
		expectingKeepAliveACK = false;
		boolean notificationData = false;
		byte[] replyData = null;
		try {
			// Waits at most the reply keep-alive interval; a null result leaves replyData null,
			// which leads to a keep-alive below.
			FevPair<Byte, byte[]> pair = requestPipe.get(REPLY_SOCKET_KEEP_ALIVE_INTERVAL);
			if (pair == null) {
				if (!isBackgroundRequest()) {
				}				
			}
			else {				
				byte control = pair.getFirst();
				if (control == CONTROL_BYTE_DATA) {
					if (!isBackgroundRequest()) {
					}
					replyData = pair.getSecond();
					notificationData = false;
					if (!isBackgroundRequest()) {
					}						
				}
				else if (control == CONTROL_BYTE_NOTIFICATION_DATA) {
					replyData = pair.getSecond();
					notificationData = true;
				}
				else if (control == CONTROL_BYTE_CLOSE_CONNECTION) {
					try {
						out.writeByte(CENTRAL_CLOSE_CONNECTION);
						out.flushStream();												
					} catch (FevStreamException e) {
						return REPLY_SENT_STATUS_ERROR;
					}	
					Log.infoInterest("(%d)Cloud requested connection close. Just returning with close status", getSocketID());
					return REPLY_SENT_STATUS_CLOSE;
				}
			}
		}
		catch (InterruptedException interruptedException) {
			return REPLY_SENT_STATUS_INTERRUPTED;
		}
		

		// The shutdown check and the write share one lock, so once shutDownProcessing or
		// abortSession returns, no new write can start.
		shutdownLock.lock();
		
		try {
			if (shutdown) {
				return REPLY_SENT_STATUS_INTERRUPTED;
			}
			
			if (replyData == null) {
				// nothing to send within the keep-alive interval, so ping the central client
				try {
					out.writeByte(CENTRAL_KEEP_ALIVE);
					out.flushStream();
					expectingKeepAliveACK = true;
					return REPLY_SENT_STATUS_SUCCESS;
				} catch (FevStreamException e) {
					return REPLY_SENT_STATUS_ERROR;
				}
			}
			else {
				// Framing is one indicator byte followed by a sized byte array; a write failure
				// falls through to the error status.
				try {
					if (notificationData) {
						out.writeByte(NOTIFICATION_DATA_TRANSMISSION);
					}
					else {						
						out.writeByte(REPLY_DATA_TRANSMISSION);
					}
					out.writeSizedByteArray(replyData);
					out.flushStream();					
					return REPLY_SENT_STATUS_SUCCESS;
				} catch (FevStreamException e) {
				}
				return REPLY_SENT_STATUS_ERROR;
			}
		}
		finally {
			shutdownLock.unlock();			
		}
	}

}
