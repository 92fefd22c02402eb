/*
 * Writes outgoing multiplexor frames onto an output stream from a single service loop. Other
 * threads queue (control byte, payload) pairs through sendData, putCloseIntoSendPipe and
 * putKeepAliveIntoSendPipe. actualRunService waits up to 30 seconds for the next pair, then writes
 * its indicator byte and sized payload and flushes. When the wait times out with nothing queued,
 * it sends a keep-alive, provided the multiplexor reports keep-alive as active and its check
 * succeeds. shutdown sets a flag under the same lock that covers each write, so the next pass ends
 * with normal termination instead of writing.
 */
package com.lanrevel.tcpip.mulitplexor;

import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.FevPipe;
import com.lanrevel.util.Log;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

public class FevSendMultiplexorStreamHandler extends FevMultiplexorStreamHandler {
	private FevOutputStream out;
	/**
	 * This fair lock is held for each whole frame write and by shutdown, so the flag cannot change
	 * partway through a frame.
	 */
	private ReentrantLock shutdownLock = new ReentrantLock(true);
	private boolean shutdown = false;
	/**
	 * Producers put pairs here and the service loop takes them in queue order; the payload is null
	 * for keep-alives.
	 */
	private final FevPipe<FevPair<Byte, byte[]>> dataToSendPipe = new FevPipe<FevPair<Byte, byte[]>>();

	
	
	public FevSendMultiplexorStreamHandler(FevMultiplexor multiplexor,
			FevOutputStream out) {
		super(multiplexor);
		this.out = out;
	}

	
	
	@Override
	public boolean runService() {
		int status;
		
		// Only a final status leaves this loop, and CONTINUE_SERVICE runs the next wait-and-write
		// pass.
		for (;;) {
			status = actualRunService();
			
			switch (status) {
			case SERVICE_STATUS_INTERRUPTED:
				Log.logIfAssignmentDebugOn("Sender: SERVICE_STATUS_INTERRUPTED");
				return false;
			case SERVICE_STATUS_ERROR:
				Log.logIfAssignmentDebugOn("Sender: SERVICE_STATUS_ERROR");
				multiplexor.handleError(false);
				return false;
			case SERVICE_STATUS_NORMAL_TERMINATION:
				Log.logIfAssignmentDebugOn("Sender: SERVICE_STATUS_NORMAL_TERMINATION");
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
		FevPair<Byte, byte[]> data = null;
		
		try {
			data = dataToSendPipe.get(30000); // pause for 30 seconds, if nothing arrives send a keep alive
		}
		catch (InterruptedException x) {
			// An interrupt during the wait stops the loop without calling the multiplexor's error
			// handler.
			return SERVICE_STATUS_INTERRUPTED;
		}
		
		shutdownLock.lock();
		try {
			// The flag is checked after the wait, so an item taken from the pipe once shutdown is
			// set is dropped unwritten.
			if (shutdown) {
				return SERVICE_STATUS_NORMAL_TERMINATION;
			}
			
			if (data == null) { // no data means throw a keep alive
				// A timed-out wait becomes a keep-alive, and each of the three checks below stops
				// the service with an error if it fails.
				if (!multiplexor.isKeepAliveActive()) {
					Log.logIfAssignmentDebugOn("    Sender: Keep alive not active. So returning error.");
					return SERVICE_STATUS_ERROR;
				}
				
				boolean success = multiplexor.checkKeepAlive();
				if (!success) {
					Log.logIfAssignmentDebugOn("    Sender: Checking keep alive failed. So returning error.");
					return SERVICE_STATUS_ERROR;
				}
				
				boolean succeeded = sendKeepAlive();
				if (!succeeded) {
					Log.logIfAssignmentDebugOn("    Sender: Sending keep alive failed. So returning error.");
					return SERVICE_STATUS_ERROR;
				}
				
				return CONTINUE_SERVICE;
			}
			
			byte control = 0;
			byte[] channelData = null;
			
			control = data.getFirst();
			channelData = data.getSecond();
			
			switch (control) {
			case FEV_MULTIPLEXOR_SEND_BYTES:
				try {
					out.writeByte(FEV_MULTIPLEXOR_SEND_BYTES);
					// The frame layout is the indicator byte followed by the sized array, the same
					// layout the receive handler reads.
					out.writeSizedByteArray(channelData);
					
					out.flushStream();	
				}
				catch (Exception x) {
					Log.logIfAssignmentDebugOn("    Sender: Exception(%s) sending data.. So returning error.", x);
					return SERVICE_STATUS_ERROR;
				}
				
				break;
			case FEV_MULTIPLEXOR_CLOSE_CHANNEL:
				try {
					out.writeByte(FEV_MULTIPLEXOR_CLOSE_CHANNEL);
					out.writeSizedByteArray(channelData);
					
					out.flushStream();
				}
				catch (Exception x) {
					Log.logIfAssignmentDebugOn("    Sender: Exception(%s) sending close channel. So returning error.", x);
					return SERVICE_STATUS_ERROR;
				}
				
				break;
			case FEV_MULTIPLEXOR_ABORT_SESSION_LOCALLY:
				try {
					out.writeByte(FEV_MULTIPLEXOR_ABORT_SESSION_LOCALLY);
					out.flushStream();
				}
				catch (Exception x) {
					Log.logIfAssignmentDebugOn("    Sender: Exception(%s) sending abort byte. So returning error.", x);
					return SERVICE_STATUS_ERROR;
				}
				
				// Even when the abort byte is written, the error status is returned, so runService
				// then calls handleError(false).
				return SERVICE_STATUS_ERROR;
			case FEV_MULTIPLEXOR_KEEP_ALIVE:
				// A queued keep-alive is written only while keep-alive is active, and the loop
				// continues whatever sendKeepAlive returns.
				if (multiplexor.isKeepAliveActive()) {
					sendKeepAlive();
				}
				
				return CONTINUE_SERVICE;
			default:
				// An unrecognised control byte stops the service with an error.
				return SERVICE_STATUS_ERROR;
			}
		}
		finally {
			shutdownLock.unlock();
		}
		
		// Reached after the data and close-channel cases break out of the switch.
		return CONTINUE_SERVICE;
	}
	
	

	/**
	 * Safe to call from another thread, but it takes effect only at the loop's next pass, up to 30
	 * seconds later if nothing is queued.
	 */
	public void shutdown() {
		shutdownLock.lock();
		try {
			shutdown = true;
		}
		finally {
			shutdownLock.unlock();
		}
	}
	
	

	/**
	 * Returns false without writing when keep-alive is inactive, and also when the write or flush
	 * throws.
	 */
	private boolean sendKeepAlive() {
		if (!multiplexor.isKeepAliveActive()) {
			return false;
		}
		
		try {
			out.writeByte(FEV_MULTIPLEXOR_KEEP_ALIVE);
			out.flushStream();
		}
		catch (FevStreamException x) {
			Log.infoBad("Exception sending keep alive from send stream handler: %s", x);
			
			return false;
		}
		
		return true;
	}
	
	
	
	/**
	 * Wraps the payload as a send-bytes frame, and frames are written in the order they are
	 * queued.
	 */
	public void sendData(byte[] data) {
		FevPair<Byte, byte[]> bundledData = new FevPair<Byte,byte[]>(FEV_MULTIPLEXOR_SEND_BYTES, data);
		
		dataToSendPipe.put(bundledData);
	}

	
	
	public void putKeepAliveIntoSendPipe() {
		FevPair<Byte, byte[]> bundledData = new FevPair<Byte, byte[]>(FEV_MULTIPLEXOR_KEEP_ALIVE, null);
		
		dataToSendPipe.put(bundledData);
	}
	
	

	/**
	 * The given channel data becomes the payload of the close-channel frame exactly as passed.
	 */
	public void putCloseIntoSendPipe(byte[] channelData) {
		FevPair<Byte, byte[]> bundledData = new FevPair<Byte, byte[]>(FEV_MULTIPLEXOR_CLOSE_CHANNEL, channelData);
		
		dataToSendPipe.put(bundledData);
	}
	
	
	
	/**
	 * An IOException from closing is logged and not thrown.
	 */
	public void shutDownOutput() {
		try {
			out.close();
		}
		catch (IOException x) {
			Log.info("Exception closing output stream for send multiplexor stream handler. %s", x);
		}
	}

}
