/*
 * One multiplexed channel on the central side. FevCloudMultiplexor.handleIncomingData pushes raw
 * request buffers into socketInPipe through putRequestData. A request handler thread blocks in
 * getRequest and parses each buffer into a FevCentralRequest. Replies leave through writeData as
 * multiplexor sendData calls tagged with this channel. close unregisters the channel from the
 * multiplexor and then marks this socket closed.
 */
package com.lanrevel.tcpip.mulitplexor;

import com.lanrevel.database.central.session.FevCentralInstancePrimarySession;
import com.lanrevel.database.common.request.central.FevCentralRequest;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.FevPipe;
import com.lanrevel.util.Log;

import java.io.ByteArrayInputStream;

public class FevCloudChannelSocketForLocal extends FevObject {
	
	private int channel = -1;
	private FevCloudMultiplexor cloudMultiplexor;
	private FevPipe<byte[]> socketInPipe = new FevPipe<byte[]>();
	private boolean closed = false;
	
	public FevCloudChannelSocketForLocal(FevCloudMultiplexor cloudMultiplexor, int channel) {
		this.cloudMultiplexor = cloudMultiplexor;
		this.channel = channel;		
	}

	/**
	 * Makes this channel the multiplexor's primary channel, so closing it later turns off keep
	 * alive and shuts down the socket output.
	 */
	public void setPrimarySession(FevCentralInstancePrimarySession primarySession) {
		cloudMultiplexor.setPrimarySession(primarySession, channel);
		primarySession.setCloudMultiplexor(cloudMultiplexor);
	}

	public boolean isRunningInPrivateServer() {
		return cloudMultiplexor.isPrivateServer();
	}
	
	public int getChannel() {
		return channel;
	}

	public void putRequestData(byte[] data) {
		socketInPipe.put(data);
	}

	/**
	 * Returns null if interrupted while waiting. The closed check runs only after a buffer has
	 * arrived, and a buffer that fails to parse is reported through Log.fatal.
	 */
	public FevCentralRequest getRequest() {
		byte[] data = new byte[0];
		try {
			data = socketInPipe.get();
		} catch (InterruptedException e) {
			// Interrupted while waiting for request data.
			return null;
		}
		if (closed) {
			Log.fatal("Cannot receive data on a closed socket. Channel: %d", channel);
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		FevInputStream in = FevInputStream.getWrappedStream(bais);

		FevCentralRequest centralRequest = null;
		try {
			centralRequest = FevCentralRequest.constructFevCentralRequestFromInputStream(in);
		} catch (FevStreamException streamex) {
			Log.fatal("Exception reading central request from buffer: %s", streamex);
		}
		Log.logIfAssignmentDebugOn("    Cloud Multiplexor: request coming in Channel:%d %s", channel, centralRequest.toString());		
		return centralRequest;
	}

	public void writeData(byte[] data) {
		if (closed) {
			Log.fatal("Cannot write data on a closed socket. Channel: %d", channel);
		}
		Log.logIfAssignmentDebugOn("    Cloud Multiplexor: Writing reply Channel:%d Length: %d", channel, data.length);				
		cloudMultiplexor.sendData(channel, data);
	}
	
	/**
	 * The multiplexor removes this channel from its map and sends the close before the flag is
	 * set, so a later writeData or getRequest reports through Log.fatal.
	 */
	public void close() {
		cloudMultiplexor.close(channel);
		closed = true;
	}
}
