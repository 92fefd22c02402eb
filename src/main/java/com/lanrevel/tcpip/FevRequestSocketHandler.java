/*
 * Callers and a service thread in a subclass such as FevLocalRequestSocketHandler meet through two
 * pipes of control-byte/payload pairs. Callers queue outgoing work into requestPipe with
 * writeData, writeNotificationData or closeConnection. The service thread drains that pipe, writes
 * to out and reads from in, and posts what it reads into replyPipe. Callers take those replies
 * through readData or waitForConnectionClose. The shutdown flag is set and tested under the fair
 * shutdownLock so that a shutdown cannot slip in between the subclass checking the flag and
 * writing a request.
 */
package com.lanrevel.tcpip;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.FevPipe;
import com.lanrevel.util.Log;

import java.util.concurrent.locks.ReentrantLock;

public abstract class FevRequestSocketHandler extends FevAbstractRequestHandler {

	/**
	 * Marks the input stream as belonging to a request socket before any reads happen on it.
	 */
	public FevRequestSocketHandler(FevInputStream in, FevOutputStream out) {		
		this.in = in;
		this.out = out;
		in.setRequestSocket(true);
	}

	/**
	 * A fair lock, so waiting threads get it in arrival order.
	 */
	protected ReentrantLock shutdownLock = new ReentrantLock(true);

	protected FevOutputStream out;
	protected FevInputStream in;
	protected boolean shutdown = false;
	
	protected int socketID;	

	protected FevPipe<FevPair<Byte, byte[]>> requestPipe = new FevPipe<FevPair<Byte, byte[]>>();
	protected FevPipe<FevPair<Byte, byte[]>> replyPipe = new FevPipe<FevPair<Byte, byte[]>>();

	public int getSocketID() {
		return socketID;
	}

	public void setSocketID(int socketID) {
		this.socketID = socketID;
	}

	public void writeData(byte[] data) {
		requestPipe.put(new FevPair<Byte, byte[]>((byte) 30, data));
	}
	
	public void writeNotificationData(byte[] data) {
		requestPipe.put(new FevPair<Byte, byte[]>((byte) 34, data));
	}

	public void closeConnection() {
		requestPipe.put(new FevPair<Byte, byte[]>((byte) 31, null));
	}

	public FevPair<Byte, byte[]> readData() throws InterruptedException {
		return replyPipe.get();
	}

	/**
	 * Blocks for the next reply. Control byte 32 returns true at once, and 31 returns true after a
	 * 2000 ms pause. Any other byte is logged and returns false, and so does an interrupt.
	 */
	public boolean waitForConnectionClose() {
		FevPair<Byte, byte[]> closeBytePair = null;
		
		try {
			closeBytePair = readData();
		} catch (InterruptedException e) {
			Log.infoBad("Interrupted while waiting for close");
			return false;
		}
		if ((closeBytePair).getFirst() == 32) {
			return true;
		} else if ((closeBytePair).getFirst() != 31) {
			Log.infoBad("Unexpected control byte while waiting for CONTROL_BYTE_CLOSE_CONNECTION: %d", closeBytePair.getFirst());
			return false;
		}
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
		return true;
	}
}
