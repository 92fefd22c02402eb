/*
 * Multiplexes many logical channels from one local office over a single cloud reply socket. The
 * constructor wires that socket's streams into receive and send stream handlers, each on its own
 * thread, and starts both at once. Incoming data arrives per channel in handleIncomingData: the
 * first data on a channel creates a FevCloudChannelSocketForLocal and a request handler that runs
 * on a pooled thread, and later data is queued to that channel. Received data and keep alives
 * refresh timeOfLastReceivedData, which checkKeepAlive uses to judge whether the peer is alive.
 * The connection ends through handleEOF, handleError, or closing the primary channel.
 */
package com.lanrevel.tcpip.mulitplexor;

import com.lanrevel.database.central.FevCloudChannelRequestHandler;
import com.lanrevel.database.central.session.FevCentralInstancePrimarySession;
import com.lanrevel.database.central.threads.FevCentralLocalSessionRequestHandlerPowerThread;
import com.lanrevel.database.central.threads.FevCentralLocalSessionRequestHandlerThreadPool;
import com.lanrevel.database.local.FevSessionPrelude;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.tcpip.FevCloudReplySocket;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class FevCloudMultiplexor extends FevMultiplexor {

	private FevCloudReplySocket cloudReplySocket;
	/**
	 * Open channels keyed by channel number. It is read and changed only under
	 * cloudMultiplexorLock.
	 */
	private HashMap<Integer, FevCloudChannelSocketForLocal> cloudChannelSocketsForLocal = new HashMap<Integer, FevCloudChannelSocketForLocal>();
	private ReentrantLock cloudMultiplexorLock = new ReentrantLock(true);

	private FevCentralLocalSessionRequestHandlerThreadPool threadPool = FevCentralLocalSessionRequestHandlerThreadPool.getCentralLocalSessionReuestHandlerThreadPool();
	private boolean privateServer = false;
	private FevCentralInstancePrimarySession primarySession;
	/**
	 * A value of -1 means no primary channel has been set, so close never treats a channel as
	 * primary until setPrimarySession runs.
	 */
	private int primaryChannel = -1;

	public FevCloudMultiplexor(FevCloudReplySocket cloudReplySocket, FevSessionPrelude sessionPrelude) {
		super(sessionPrelude);
		this.cloudReplySocket = cloudReplySocket;
		setupStreams(cloudReplySocket.getInputStream(), cloudReplySocket.getOutputStream());
		privateServer  = cloudReplySocket.isPrivateServer();		
	}	

	/**
	 * Each handler gets its service thread before either thread starts. The source and destination
	 * labels tag the streams as traffic from and to the local side.
	 */
	private void setupStreams(FevInputStream in, FevOutputStream out) {
		in.setSourceString(new FevString("<FROM LOCAL"));
		out.setDestinationString(new FevString("<TO LOCAL"));
		
		receiveMultiplexorStreamHandler = new FevReceiveMultiplexorStreamHandler(this, in);
		receiveMultiplexorStreamHandler.setSocketID("Central receiver");
		sendMultiplexorStreamHandler = new FevSendMultiplexorStreamHandler(this, out);
		sendMultiplexorStreamHandler.setSocketID("Central sender");
		receiveStreamHandlerThread = new FevStreamHandlerThread(receiveMultiplexorStreamHandler, "Cloud receive stream handler thread");
		sendStreamHandlerThread = new FevStreamHandlerThread(sendMultiplexorStreamHandler, "Cloud send stream handler thread");
		sendMultiplexorStreamHandler.setServiceThread(sendStreamHandlerThread);
		receiveMultiplexorStreamHandler.setServiceThread(receiveStreamHandlerThread);
		receiveStreamHandlerThread.start();
		sendStreamHandlerThread.start();
	}
	
	public void setPrimarySession(FevCentralInstancePrimarySession primarySession, int primaryChannel) {
		Log.logIfAssignmentDebugOn("    Cloud Multiplexor: Setting primary channel: %d", primaryChannel);
		this.primarySession = primarySession;
		this.primaryChannel = primaryChannel;		
	}
	
	/**
	 * Clears only the session; primaryChannel keeps its value, so closing that channel still shuts
	 * the output.
	 */
	public void removePrimarySession() {
		primarySession = null;
	}

	public boolean isPrivateServer() {
		return privateServer;
	}

	@Override
	protected void handleIncomingData(int channel, byte[] data) {
		// The lookup and the insert happen under one lock, so two buffers arriving for a new
		// channel create a single channel socket and handler.
		cloudMultiplexorLock.lock();
		try {
			// The first data on an unknown channel opens a new channel socket with its own request handler.
			if (cloudChannelSocketsForLocal.get(channel) == null) {
				FevCloudChannelSocketForLocal cloudChannelSocketForLocal = new FevCloudChannelSocketForLocal(this, channel);
				FevCloudChannelRequestHandler cloudChannelRequestHandler = new FevCloudChannelRequestHandler(cloudChannelSocketForLocal);
				cloudChannelSocketsForLocal.put(channel, cloudChannelSocketForLocal);
				FevCentralLocalSessionRequestHandlerPowerThread centralRequestHandlerThread = threadPool.getLocalSessionRequestHandlerThread();
				centralRequestHandlerThread.injectRequestHandler(cloudChannelRequestHandler);
				Log.logIfAssignmentDebugOn("    Cloud multiplexor - starting channel: %d", channel);
			}
			cloudChannelSocketsForLocal.get(channel).putRequestData(data);
			// Any data counts as proof of life for checkKeepAlive.
			timeOfLastReceivedData = System.currentTimeMillis();
		} finally {
			cloudMultiplexorLock.unlock();
		}
	}

	@Override
	protected void handleEOF() {// This gets invoked when the local socket is disconnected.
		try {
			// Keep alive is turned off first so that handleReceivedKeepAlive stops echoing and
			// checkKeepAlive stops judging the dead link.
			keepAliveActive = false;
			cloudReplySocket.close();
			if (primarySession != null) {
				primarySession.shutDownSession();
				primarySession = null;
			}
		} catch (FevStreamException streamex) {
			Log.info("Exception closing cloud reply socket: %s", streamex);
		}
	}
	
	@Override
	protected void handleReceivedKeepAlive() {
		if (!keepAliveActive) {
			return;
		}
		Log.logIfAssignmentDebugOn("    Cloud Multiplexor: Received keep alive from local. Sending back.");
		timeOfLastReceivedData = System.currentTimeMillis();
		sendMultiplexorStreamHandler.putKeepAliveIntoSendPipe();
	}

	@Override
	protected boolean checkKeepAlive() {
		if (!isKeepAliveActive()) {
			return true;
		}
		if (timeOfLastReceivedData == 0) {
			timeOfLastReceivedData = System.currentTimeMillis();
			return true;
		}
		long timeSinceLast = System.currentTimeMillis() - timeOfLastReceivedData;
		// Allowed silence is twice the interval plus 100 ms: with an interval of 5000 ms, up to
		// 10099 ms passes.
		if (timeSinceLast < 2 * FevMultiplexorStreamHandler.KEEP_ALIVE_INTERVAL + 100) {
			Log.logIfAssignmentDebugOn("    Cloud Multiplexor: Keep alive. Server is alive.");
			return true;
		}
		Log.logIfAssignmentDebugOn("    Cloud Multiplexor: Keep alive. Server is dead!!!.");
		return false;
	}
	
	@Override
	protected void handleError(boolean receiver) {
		keepAliveActive = false;
		if (receiver) {
			// The receiver failed, so the sender is shut down as well.
			sendMultiplexorStreamHandler.shutdown();
			sendMultiplexorStreamHandler.putKeepAliveIntoSendPipe();
		} 
			cloudReplySocket.closeSocket();
		if (primarySession != null) {
			primarySession.shutDownSession();
		}
	}

	@Override
	public void close(int channel) {
		Log.logIfAssignmentDebugOn("    Cloud Multiplexor: Closing channel: %d", channel);
		cloudMultiplexorLock.lock();
		try {
			// Closing the primary channel also turns off keep alive and shuts down the socket output.
				sendClose(channel);
				FevCloudChannelSocketForLocal cloudChannelSocketForLocal = cloudChannelSocketsForLocal.get(channel);
				if (cloudChannelSocketForLocal == null) {
					Log.fatal("Cannot remove a null pipe. Channel: %d", channel);
				}
				cloudChannelSocketsForLocal.remove(channel);
				if (channel == primaryChannel) {
					Log.logIfAssignmentDebugOn("    Cloud Multiplexor: Shutting down as primary channel: %d is shutting down. Keep alive turned off.", channel);
					setKeepAliveActive(false);
					try {
						Thread.sleep(3000); // give pending output time to be sent before shutting down the socket output.
					} catch (InterruptedException e) {
					}
					shutDownSocketOutput();	
				}
		} finally {
			cloudMultiplexorLock.unlock();
		}
	}

	/**
	 * Shuts down only the output direction of the socket; the socket itself is not closed here.
	 */
	private void shutDownSocketOutput() {
		cloudReplySocket.shutdownOutput();
	}
}
