/*
 * The local side of one multiplexed channel. A client thread sends a FevCentralRequest through
 * sendRequest to FevLocalMultiplexor, tagged with this channel. The multiplexor hands each reply
 * back as a FevInputStream through putReplyInputStreamIntoPipe, which getReplyInputStream blocks
 * on. Two flags record disconnection from the client and from the server separately, and each
 * operation checks the flags relevant to it before acting. Error messages are fetched from the
 * multiplexor by channel number.
 */
package com.lanrevel.tcpip.mulitplexor;

import com.lanrevel.database.common.request.central.FevCentralRequest;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.FevPipe;
import com.lanrevel.util.Log;

public class FevLocalChannelSocketForCloud extends FevObject {

	/**
	 * Package-private, so other classes in the multiplexor package can read the channel number
	 * directly.
	 */
	int channel = -1;
	private FevLocalMultiplexor localMultiplexor;
	private FevPipe<FevInputStream> channelSocketPipe = new FevPipe<FevInputStream>();
	private boolean clientConnected = true; // Client connected means that this channel socket for this channel has not been disconnected from the client(AT).
	private boolean serverConnected = true; //Server connected means that this channel socket for this channel has not been disconnected from the server (central).

	public FevLocalChannelSocketForCloud(FevLocalMultiplexor localMultiplexor, int channel) {
		this.localMultiplexor = localMultiplexor;
		this.channel = channel;
	}
	
	public boolean isServerConnected() {
		return serverConnected;
	}
	
	public boolean isClientConnected() {
		return clientConnected;
	}
	
	/**
	 * Only flips the flag; nothing is sent and the pipe is not drained.
	 */
	public void disconnectServer() {
		serverConnected = false;
	}

	public void disconnectClient() {
		clientConnected = false;
	}
	
	/**
	 * Unlike disconnectClient, this leaves the flag alone and tells the multiplexor that the
	 * client on this channel has gone.
	 */
	public void disconnectClientFromSocket() {
		localMultiplexor.clientHasDisconnected(channel);
	}

	public FevEditingMessages getDirectorErrorMessage() {
		return localMultiplexor.getDirectorErrorMessage(channel);
		
	}
	public FevEditingMessages getTechnicalErrorMessage() {
		return localMultiplexor.getTechnicalErrorMessage(channel);
	}

	/**
	 * Both directions must still be connected; otherwise the failure is reported through Log.fatal
	 * before the request is handed to the multiplexor.
	 */
	public void sendRequest(FevCentralRequest centralRequest) {
		if (!isClientConnected()) {
			Log.fatal("Cannot send request from socked disconnected from client. Channel: %d", channel);
		}
		if (!isServerConnected()) {
			Log.fatal("Cannot send request from socked disconnected from server. Channel: %d", channel);
		}
		localMultiplexor.sendCentralRequest(channel, centralRequest);
	}


	/**
	 * Checks only the client flag, so a reply already queued can still be taken after the server
	 * side disconnects. Returns null if interrupted while waiting.
	 */
	public FevInputStream getReplyInputStream() {
		if (!isClientConnected()) {
			Log.fatal("Cannot get reply input stream from a socket disconnected from the client.");
		}
		try {
			return channelSocketPipe.get();
		} catch (InterruptedException e) {
			return null;
		}
	}

	/**
	 * Both flags are checked before queuing, so a reply is not left in the pipe of a channel whose
	 * client or server has already gone.
	 */
	public void putReplyInputStreamIntoPipe(FevInputStream in) {
		if (!isServerConnected()) {
			Log.fatal("Cannot put reply input stream into pipe of socket that has been disconnected by server. Channel: %d", channel);
		}
		if (!isClientConnected()) {
			Log.fatal("Cannot put reply input stream into pipe of socket that has been disconnected by client. Channel: %d", channel);
		}
		channelSocketPipe.put(in);
	}
}
