/*
 * Opens the local end of a multiplexed link to the central server and routes data between numbered
 * channels and that one connection. The constructor connects in one of two ways. For a private
 * server it uses an in-process socket pair; otherwise it opens a TCP socket. It then writes the
 * session prelude and only after that starts the send and receive handler threads. Channels live
 * in a map guarded by a fair reentrant lock. A channel is removed only once both its client side
 * and its server side have disconnected. Keep-alive compares the time of the last received data
 * with a threshold. The error and EOF handlers turn keep-alive off, shut down both stream handlers
 * and close the TCP socket when there is one.
 */
package com.lanrevel.tcpip.mulitplexor;

import com.lanrevel.database.common.request.central.FevCentralRequest;
import com.lanrevel.database.common.request.notification.FevAssignmentNotificationCommunicationFailure;
import com.lanrevel.database.local.FevLocalSocketForPrivateServer;
import com.lanrevel.database.local.FevSessionPrelude;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevmain.FevSleepDetector;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localcloud.FevCentralLocationInfo;
import com.lanrevel.tcpip.FevInetSocketAddress;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The Multiplexor sets up a little language in which several sessions are
 * established at once. Each session is described by a different channel.
 */
public class FevLocalMultiplexor extends FevMultiplexor {
	/**
	 * Target of the connection. isPrivateServer picks the in-process or the TCP path, picks
	 * whether the prelude is sent serialized or public-key encrypted, and decides whether
	 * clientSocket must be closed on error or EOF.
	 */
	private FevCentralLocationInfo centralLocationInfo;
	/**
	 * Live channels keyed by channel number, read and changed only under localMultiplexorLock. A
	 * number removed by close becomes free for reuse by getLocalChannelSocketForCloud.
	 */
	private HashMap<Integer, FevLocalChannelSocketForCloud> localChannelSocketsForCloud = new HashMap<Integer, FevLocalChannelSocketForCloud>();
	// Connect timeout in milliseconds.
	private static final int CONNECTION_TIMEOUT = 10000;
	private FevEditingMessages technicalErrorMessage;
	/**
	 * Set to the cannotConnect message when any step of connecting to the cloud server fails.
	 */
	private FevEditingMessages directorErrorMessage;
	/**
	 * Fair, so waiting threads get the lock in arrival order. It must be reentrant because
	 * clientHasDisconnected and senderHasClosedChannel call close while they already hold it.
	 */
	private ReentrantLock localMultiplexorLock = new ReentrantLock(true);
	private boolean firstTime = true;
	/**
	 * Assigned only on the cloud path and stays null for a private server, which is why
	 * handleError and handleEOF test isPrivateServer before closing it.
	 */
	private Socket clientSocket;

	
	/**
	 * Message markup delimited by '^' that holds the cannotConnect text; getStaticMessageScript
	 * hands it out.
	 */
	private static final String MESSAGE_SCRIPT = "^layout:LocalMultiplexorConnectionMessages^^view:messages"
			+ "^^message:cannotConnect:I'm really sorry but we are unable \nto connect you to the Formever Cloud. \n"
			+ "This may be due to maintenance at your central office. \nPlease try again after 15 minutes. \n"
			+ "If you cannot connect after repeated tries please  \ncheck your internet connection.  ^"
			+ "\n^/view^^/layout^";
	
	
    /**
     * Constructor.
     * 
     * @param centralLocationInfo
     *            Where and how to reach the central server.
     */
    public FevLocalMultiplexor(
            FevCentralLocationInfo centralLocationInfo) {
        // The prelude exists before any connection attempt, so its nonce is fixed before the base
        // class flips any frame with it.
        super(new FevSessionPrelude(2));
        this.centralLocationInfo = centralLocationInfo;
        FevPair<FevInputStream, FevOutputStream> streamPair = connect();
        // A null pair means connecting failed. In that case no threads start and only the error
        // message has been set.
        if (streamPair != null) {
            setUpStreams(streamPair.getFirst(), streamPair.getSecond());
            // The prelude is written before the threads start so that it is the first data on the
            // output stream, ahead of any frame the send handler writes.
            establishMultiplexorSessionWithServer(streamPair.getSecond());
            sendStreamHandlerThread.start();
            receiveStreamHandlerThread.start();
        }
    }

    /**
     * Builds both handlers and their threads but does not start them; the constructor starts them
     * once the prelude has gone out.
     */
    private void setUpStreams(FevInputStream in, FevOutputStream out) {
        sendMultiplexorStreamHandler = new FevSendMultiplexorStreamHandler(this, out);
        sendMultiplexorStreamHandler.setSocketID("Local sender");
        sendStreamHandlerThread = new FevStreamHandlerThread(sendMultiplexorStreamHandler,
                "Local send stream handler thread");
        receiveMultiplexorStreamHandler = new FevReceiveMultiplexorStreamHandler(this, in);
        receiveMultiplexorStreamHandler.setSocketID("Local receiver");
        receiveStreamHandlerThread = new FevStreamHandlerThread(receiveMultiplexorStreamHandler,
                "Local receive stream handler thread");
    }

    /**
     * Returns the input and output streams to the server, or null on failure, which only the cloud
     * path can produce.
     */
    private FevPair<FevInputStream, FevOutputStream> connect() {
        if (centralLocationInfo.isPrivateServer()) {
            FevLocalSocketForPrivateServer localSocketForPrivateServer = new FevLocalSocketForPrivateServer();
            // The private server is reached through an in-process socket object, so no network
            // connection is made on this path.
            return new FevPair<FevInputStream, FevOutputStream>(localSocketForPrivateServer.getSenderIn(),
                    localSocketForPrivateServer.getSenderOut());
        } else {
            return connectToCloudServer();
        }
    }

    /**
     * Any failure, whether a connect timeout, another connect exception or an IOException while
     * getting the streams, sets the cannotConnect message and returns null.
     */
    private FevPair<FevInputStream, FevOutputStream> connectToCloudServer() {
        clientSocket = new Socket();
        FevInetSocketAddress socketAddress = new FevInetSocketAddress(centralLocationInfo.getInetAddress(),
                centralLocationInfo.getPort());
        FevOutputStream out = null;
        FevInputStream in = null;
        try {
            // Waits at most CONNECTION_TIMEOUT (10000 ms) for the TCP connect.
            clientSocket.connect(socketAddress.getRawInetSocketAddress(), CONNECTION_TIMEOUT);
        } catch (SocketTimeoutException socketTimeoutException) {
            setUpCannotConnectMessage();
            return null;
        } catch (Exception e) {
            setUpCannotConnectMessage();
            return null;
        }
        try {
            // A timeout of zero makes reads block indefinitely; a dead server is noticed through
            // checkKeepAlive instead of through a read timeout.
            clientSocket.setSoTimeout(0);
            OutputStream os = clientSocket.getOutputStream();
            out = FevOutputStream.getWrappedStream(os);
            // Labels each stream with its direction.
            out.setDestinationString(new FevString("<TO CENTRAL"));
            InputStream is = clientSocket.getInputStream();
            in = FevInputStream.getWrappedStream(is);
            in.setSourceString(new FevString("<FROM CENTRAL"));
        } catch (IOException e) {
            setUpCannotConnectMessage();
            return null;
        }
        return new FevPair<FevInputStream, FevOutputStream>(in, out);
    }

    /**
     * Request a unique channel to set up an outbound connection on.
     * 
     * @return The socket for the new channel.
     */

    public FevLocalChannelSocketForCloud getLocalChannelSocketForCloud() {
        // Finds the lowest unused channel number. For example, with channels 0, 1 and 3 live the
        // loop stops at index 2. The search and the put below happen under one lock, so two
        // callers cannot get the same number.
        localMultiplexorLock.lock();
        boolean found = false;
        int index = 0;
        try {
            while (found == false) {
                if (localChannelSocketsForCloud.get(index) == null) {
                    found = true;
                } else {
                    index++;
                }
            }
            FevLocalChannelSocketForCloud localChannelSocketForCloud = new FevLocalChannelSocketForCloud(this, index);
            localChannelSocketsForCloud.put(index, localChannelSocketForCloud);
            Log.logIfAssignmentDebugOn("Local Multiplexor: Starting local channel by getting new socket: %d", index);
            return localChannelSocketForCloud;
        } finally {
            localMultiplexorLock.unlock();
        }
    }

    @Override
    protected void handleReceivedKeepAlive() {
        Log.logIfAssignmentDebugOn("Local Multiplexor: Received keep alive from cloud. Resetting timer.");
        // Any keep-alive frame counts as proof the server is alive and restarts the dead-server
        // timer.
        timeOfLastReceivedData = System.currentTimeMillis();
    }

    @Override
    protected boolean checkKeepAlive() {
        // While keep-alive is off, the server is always reported alive.
        if (isKeepAliveActive() == false) {
            return true;
        }
        // Zero means nothing has been received yet. The first check starts the clock instead of
        // declaring the server dead.
        if (timeOfLastReceivedData == 0) {
            timeOfLastReceivedData = System.currentTimeMillis();
            return true;
        }
        long timeSinceLast = System.currentTimeMillis() - timeOfLastReceivedData;
        // The threshold is two intervals plus 100 ms. With the 30 s interval that is 60100 ms, so
        // one missed keep-alive is tolerated but two are not. Under the IDE's 10-minute interval
        // it is 1200100 ms.
        if (timeSinceLast < 2 * FevMultiplexorStreamHandler.KEEP_ALIVE_INTERVAL + 100) {
            Log.logIfAssignmentDebugOn("Local Multiplexor: Keep alive. Server is alive.");
            return true;
        } else {
            Log.logIfAssignmentDebugOn("Local Multiplexor: Keep alive. Server is dead.");
            return false;
        }
    }

    @Override
    protected void handleError(boolean receiver) {
        Log.logIfAssignmentDebugOn("Local Multiplexor: Handling Error");
        // Keep-alive is turned off first so that later checks report alive and do not start a
        // second error handling.
        setKeepAliveActive(false);
        // If the local main reports that the machine has been sleeping, the sleep detector's
        // restart is started before the connection is torn down.
        if (FevLocalMain.getLocalMain().hasBeenSleeping()) {
            FevSleepDetector.restartFormever();
        }
        Log.logIfAssignmentDebugOn("Local Multiplexor: Shutting down output");
        // The sender's output is shut down and the sender stopped, then the receiver's input is
        // shut down and its service thread interrupted. Only after that is the local management
        // process told about the communication failure.
        sendMultiplexorStreamHandler.shutDownOutput();
        sendMultiplexorStreamHandler.shutdown();
        receiveMultiplexorStreamHandler.shutDownInput();
        receiveMultiplexorStreamHandler.getServiceThread().interrupt();
        FevAssignmentNotificationCommunicationFailure assignmentNotificationCommunicationFailure = new FevAssignmentNotificationCommunicationFailure();
        Log.logIfAssignmentDebugOn("Local Multiplexor: Sending communications failure notification to local management process");
        FevLocalMain.getLocalMain().getLocalManagementProcess()
                .sendAssignmentNotification(assignmentNotificationCommunicationFailure);
        Log.logIfAssignmentDebugOn("Local Multiplexor: Woke up");
        // Only the cloud path owns a TCP socket to close.
        if (centralLocationInfo.isPrivateServer() == false) {
            try {
                clientSocket.close();
            } catch (IOException e) {
                Log.info("Exception when closing client socket: %s ", e);
            }
        }
    }

    @Override
    public void close(int channel) {
        localMultiplexorLock.lock();
        try {
            // Removes the entry whatever its client or server state; callers check both sides
            // before calling close.
            FevLocalChannelSocketForCloud localChannelSocketForCloud = localChannelSocketsForCloud.get(channel);
            if (localChannelSocketForCloud == null) {
                Log.fatal("Attempt to close channel that was not active. %d", channel);
            }
            localChannelSocketsForCloud.remove(channel);
            Log.logIfAssignmentDebugOn("Local Multiplexor: Closing Local channel: %d", channel);
        } finally {
            localMultiplexorLock.unlock();
        }
    }

    @Override
    protected void handleEOF() {
        // Same teardown as handleError, except that it does not shut down the receiver's input and
        // sends no failure notification.
        Log.logIfAssignmentDebugOn("Local Multiplexor: EOF received. Shutting down output");
        setKeepAliveActive(false);
        sendMultiplexorStreamHandler.shutDownOutput();
        sendMultiplexorStreamHandler.shutdown();
        receiveMultiplexorStreamHandler.getServiceThread().interrupt();
        if (centralLocationInfo.isPrivateServer() == false) {
            try {
                clientSocket.close();
            } catch (IOException e) {
                Log.info("Exception when closing client socket: %s ", e);
            }
        }
    }

    /**
     * Marks the client side of a channel as gone. The channel is closed only if the server side
     * has already disconnected; otherwise it waits for senderHasClosedChannel.
     */
    public void clientHasDisconnected(int channel) {
        localMultiplexorLock.lock();
        try {
            FevLocalChannelSocketForCloud localChannelSocketForCloud = localChannelSocketsForCloud.get(channel);
            if (localChannelSocketForCloud == null) {
                Log.fatal("Client tried to disconnect channel already closed. Channel: %d", channel);
            }
            if (localChannelSocketForCloud.isClientConnected()) {
                Log.logIfAssignmentDebugOn("Local Multiplexor: Disconnecting connected client. Channel: %d", channel);
                localChannelSocketForCloud.disconnectClient();
            } else {
                Log.fatal("Local Multiplexor: Client is trying to disconnect chanel that it is not connected to: %d",
                        channel);
            }
            if (localChannelSocketForCloud.isServerConnected() == false) {
                Log.logIfAssignmentDebugOn("Local Multiplexor: Client disconnection closing channel. Channel: %d",
                        channel);
                close(channel);
            }
        } finally {
            localMultiplexorLock.unlock();
        }
    }

    /**
     * Mirror of clientHasDisconnected for a close frame from the cloud. It disconnects the server
     * side and closes the channel only if the client side is already gone.
     */
    @Override
    public void senderHasClosedChannel(int channel) {
        localMultiplexorLock.lock();
        try {
            FevLocalChannelSocketForCloud localChannelSocketForCloud = localChannelSocketsForCloud.get(channel);
            if (localChannelSocketForCloud == null) {
                Log.fatal("Cloud sent a close but channel already closed. Channel: %d", channel);
            }
            if (localChannelSocketForCloud.isServerConnected()) {
                Log.logIfAssignmentDebugOn("Local Multiplexor: sender sent close. Disconnecting. Channel: %d", channel);
                localChannelSocketForCloud.disconnectServer();
            } else {
                Log.fatal("Server cannot disconnect from socket already disconnected. %d", channel);
            }
            if (localChannelSocketForCloud.isClientConnected() == false) {
                Log.logIfAssignmentDebugOn(
                        "Local Multiplexor: sender sent close. Already disconnected. Closing. Channel: %d", channel);
                close(channel);
            }
        } finally {
            localMultiplexorLock.unlock();
        }
    }

    @Override
    protected void handleIncomingData(int channel, byte[] data) {
        localMultiplexorLock.lock();
        try {
            Log.logIfAssignmentDebugOn("Local Multiplexor: incoming data from cloud Channel:%d size:%d", channel,
                    data.length);
            // The payload is wrapped as a stream so that the channel's pipe reads the reply like
            // any other input stream.
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            FevInputStream in = FevInputStream.getWrappedStream(bais);
            FevLocalChannelSocketForCloud channelSocket = localChannelSocketsForCloud.get(channel);
            if (channelSocket == null) {
                Log.fatal("No pipe for incoming channel: %d", channel);
            }
            channelSocket.putReplyInputStreamIntoPipe(in);
            // Incoming data also counts as a sign of life, so steady traffic keeps checkKeepAlive
            // true even without keep-alive frames.
            timeOfLastReceivedData = System.currentTimeMillis();
        } finally {
            localMultiplexorLock.unlock();
        }
    }

    public FevEditingMessages getDirectorErrorMessage(int channel) {
        return null;
    }

    public FevEditingMessages getTechnicalErrorMessage(int channel) {
        return null;
    }

    /**
     * Serializes the request into bytes and hands them to sendData, which adds the channel, flips
     * the bytes and attaches the sequence number.
     */
    public void sendCentralRequest(int channel, FevCentralRequest centralRequest) {
        Log.logIfAssignmentDebugOn("Local Multiplexor: Sending central request (%s) Channel: %d",
                centralRequest.toString(), channel);
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        FevOutputStream out = FevOutputStream.getWrappedStream(byteOutputStream, 0);
        try {
            centralRequest.writeRequest(out);
            out.flushStream();
        } catch (FevStreamException e) {
            Log.fatal("Exception writing byte stream: %s ", e);
        }
        byte[] data = byteOutputStream.toByteArray();
        sendData(channel, data);
    }

    private void establishMultiplexorSessionWithServer(FevOutputStream out) {
        try {
            // The server receives a validator long first, then a sized byte array. A private
            // server gets the prelude serialized as is; the cloud server gets the prelude's
            // public-key encrypted form.
            out.writeLong(FevSessionPrelude.getValidator());
            if (centralLocationInfo.isPrivateServer()) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                FevOutputStream sessionPreludeOut = FevOutputStream.getWrappedStream(baos);
                getSessionPrelude().write(sessionPreludeOut);
                sessionPreludeOut.flushStream();
                byte[] sessionPreludeData = baos.toByteArray();
                out.writeSizedByteArray(sessionPreludeData);
            } else {
                out.writeSizedByteArray(getSessionPrelude().getPublicKeyEncryptedData());
            }
            // The flush puts the prelude on the wire before the constructor starts the handler
            // threads.
            out.flushStream();
        } catch (FevStreamException e) {
            Log.fatal("Exception writing session prelude: %s", e);
        }
    }
    
    
	/**
	 * Returns a new FevString on each call, built from MESSAGE_SCRIPT.
	 */
	public static FevString getStaticMessageScript() {
		return new FevString(MESSAGE_SCRIPT);
	}
	
	public static String getMessageLayoutID() {
		return "LocalConnectionMessages";
	}

	
	/**
	 * The message is looked up by layout id and message name.
	 */
	private void setUpCannotConnectMessage() {
		directorErrorMessage = new FevEditingMessages(getMessageLayoutID(),
				"cannotConnect");
	}

}
