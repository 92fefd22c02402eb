/*
 * Wraps one client connection, either a TCP socket or, for the private server, a pair of existing
 * streams, with an ID and an address for logging. Validator and prelude reads go straight to the
 * input stream. Data, notification, close and abort calls go to the attached reply-socket handler.
 * Every method that touches the raw socket first checks private-server mode, because no socket
 * exists there.
 */
package com.lanrevel.tcpip;

import com.lanrevel.database.local.FevSessionPrelude;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localcloud.FevCentralLocationInfo;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.atomic.AtomicInteger;

public class FevCloudReplySocket extends FevObject {
	
	private static AtomicInteger atomicInteger = new AtomicInteger();
	
	private int socketID;
	
	private Socket socket;
	private final FevInputStream inputStream;
	private final FevOutputStream outputStream;
	private FevInetAddress inetAddress;
	
	private FevCloudReplySocketHandler cloudReplySocketHandler;
	
	private boolean privateServer = false;

	public FevCloudReplySocket(Socket socket) {
		this.socket = socket;
		// IDs come from one shared counter; when it reaches Integer.MAX_VALUE it is reset to 0, so
		// the next socket gets 1 and IDs repeat after the wrap.
		this.socketID = atomicInteger.incrementAndGet();
		atomicInteger.compareAndSet(Integer.MAX_VALUE, 0);
		
		InputStream tempInputStream = null;
		OutputStream tempOutputStream = null;
		
		try {
			tempInputStream = socket.getInputStream();
			tempOutputStream = socket.getOutputStream();
		} catch (IOException e) {
			Log.fatal("couldn't get streams from socket" + e);
		}
		
		inetAddress = new FevInetAddress(socket.getInetAddress());
		inputStream = FevInputStream.getWrappedStream(tempInputStream);
		outputStream = FevOutputStream.getWrappedStream(tempOutputStream);
	}

	/**
	 * In private-server mode the socket field stays null and socketID stays 0; the address comes
	 * from the private server location instead of a peer.
	 */
	public FevCloudReplySocket(FevInputStream inputStream, FevOutputStream outputStream) {
		this.inputStream = inputStream;
		this.outputStream = outputStream;
		this.privateServer = true;
		this.inetAddress = FevCentralLocationInfo.getPrivateServerLocation().getInetAddress();
	}

	public boolean isPrivateServer() {
		return privateServer;
	}
	
	public FevInputStream getInputStream() {
    	return inputStream;
    }

	public FevOutputStream getOutputStream() {
		return outputStream;
	}

	public void startCloudReplySocketHandler() {
	}
	
	public int getSocketID() {
		return socketID;
	}
	
	public void setBackgroundRequest() {
		cloudReplySocketHandler.setBackgroundRequest(true);
	}
	
	public boolean isBackgroundRequest() {
		return cloudReplySocketHandler.isBackgroundRequest();
	}

	public String getIPAddressString() {
		return inetAddress.toString();
	}
	
	/**
	 * Reads one long as the first value on the connection and checks it with the session prelude
	 * rule; any read failure, such as a timeout, counts as invalid rather than throwing.
	 */
	public boolean readAndTestValidator() {
		long validityTest = 0;
		try {
			validityTest = inputStream.readLong();
		}
		catch (FevStreamException e) {
			return false;
		} catch (Exception e) {
			return false;
		}
		
		return FevSessionPrelude.isValidatorValid(validityTest);
	}
	
	public void writeData(byte[] data) {
		
		// A null payload is logged but still passed on to the handler.
		if (data == null) {
			Log.infoBad("Data being sent to cloud reply socket is null");
		}
		
		cloudReplySocketHandler.writeData(data);
	}

	public void writeNotificationData(byte[] data) {
		
		if (data == null) {
			Log.infoBad("Data being sent to cloud reply socket is null");
		}
		
		cloudReplySocketHandler.writeNotificationData(data);
	}
	
	public void closeConnection() {
		cloudReplySocketHandler.closeConnection();
	}

	/**
	 * Closes output, then input, ignoring each failure so the next step still runs; the raw socket
	 * is closed last and only for a TCP connection.
	 */
	public void closeSocket() {
		try {
			outputStream.close();
		}
		catch (IOException e) {
		}
		
		
		try {
			inputStream.close();
		}
		catch (IOException e) {
		}
		
		if (!isPrivateServer()) {
			try {
				socket.close();
			}
			catch (IOException e) {
			}
		}
	}

	public byte[] allocateAndReadEncryptedByteArray(int minSize, int maxSize) throws FevStreamException {
		return inputStream.allocateAndReadEncryptedByteArray(minSize, maxSize);
	}
	
	public byte[] allocateAndReadByteArray() throws FevStreamException {
		return inputStream.allocateAndReadByteArray();
	}

	public FevPair<Byte, byte[]> readData() throws InterruptedException {
		return cloudReplySocketHandler.readData();
	}
	
	public FevInetAddress getInetAddress() {
	    return inetAddress;
    }

	/**
	 * Marks the handler shut down and interrupts its thread, then closes the socket so a read
	 * blocked on it fails.
	 */
	public void abortSession() {
		cloudReplySocketHandler.abortSession();
		try {
			if (!isPrivateServer() && !socket.isClosed()) {
				socket.close();
			}
		} catch (IOException e) {
		}
	}

	public void waitForConnectionClose() throws FevStreamException {
		cloudReplySocketHandler.waitForConnectionClose();
	}

	/**
	 * Half-closes a TCP socket so the peer sees end of stream while reads can go on; with
	 * private-server streams, closing the output stream is the only option.
	 */
	public void shutdownOutput() {
		if (isPrivateServer()) {
			try {
				outputStream.close();
			}
			catch (IOException e) {
			}
		}
		else {
			try {
				socket.shutdownOutput();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Unlike closeSocket, does not close the output stream directly and reports an I/O failure as
	 * a stream exception.
	 */
	public void close() throws FevStreamException {
		try {
			inputStream.close();
			if (!isPrivateServer()) {
				if (!socket.isClosed()) {
					socket.close();
				}
			}
		} catch (IOException e) {
			throw new FevStreamException("IOException closing socket: %s", e);
		}
	}
	
	public void setTimeout(int timeOutInMilliseconds) throws FevStreamException {
		if (!privateServer) {
			try {
				socket.setSoTimeout(timeOutInMilliseconds);
			} catch (SocketException e) {
				throw new FevStreamException("Attempt to set socket timeout to %d failed.", timeOutInMilliseconds);
			}
		}
    }

}
