package com.lanrevel.tcpip.mulitplexor;

import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.tcpip.FevAbstractRequestHandler;

/**
 * The Multiplexor sets up a little language in which several sessions are
 * established at once. Each session is described by a different channel.
 * 
 */
public abstract class FevMultiplexorStreamHandler extends FevAbstractRequestHandler {
	protected static final int SERVICE_STATUS_NORMAL_TERMINATION = 0;
	protected static final int SERVICE_STATUS_INTERRUPTED = 1;
	protected static final int SERVICE_STATUS_RUNNING = 2;
	protected static final int SERVICE_STATUS_EOF = 3;
	protected static final int SERVICE_STATUS_ERROR = 4;
	protected static final int CONTINUE_SERVICE = 5;
	public static final byte MULTIPLEXOR_CONTROL_BYTE_DATA = 90; // data
	public static final byte MULTIPLEXOR_CONTROL_BYTE_KEEP_ALIVE = 91; // keep
																		// alive
	public static final byte MULTIPLEXOR_CONTROL_BYTE_CLOSE_CHANNEL = 92; // close
																			// channel
	public static final byte MULTIPLEXOR_CONTROL_BYTE_ABORT = 93; // abort
																	// all
																	// channels
	public static final byte MULTIPLEXOR_CONTROL_BYTE_EOF = 94; // EOF
	// Frame indicators written and read by the send and receive handlers; the multiplexor's control bytes
	protected static final byte FEV_MULTIPLEXOR_SEND_BYTES = MULTIPLEXOR_CONTROL_BYTE_DATA;
	protected static final byte FEV_MULTIPLEXOR_KEEP_ALIVE = MULTIPLEXOR_CONTROL_BYTE_KEEP_ALIVE;
	protected static final byte FEV_MULTIPLEXOR_CLOSE_CHANNEL = MULTIPLEXOR_CONTROL_BYTE_CLOSE_CHANNEL;
	protected static final byte FEV_MULTIPLEXOR_ABORT_SESSION_LOCALLY = MULTIPLEXOR_CONTROL_BYTE_ABORT;
	protected static final byte FEV_MULTIPLEXOR_CONNECTION_EOF = MULTIPLEXOR_CONTROL_BYTE_EOF;
	public static long KEEP_ALIVE_INTERVAL;
	static {
		if (FevLocalMain.isRunningUnderIDE()) KEEP_ALIVE_INTERVAL = 10 * 60 * 1000;
		else KEEP_ALIVE_INTERVAL = 30 * 1000;
	}
	protected FevMultiplexor multiplexor;

    private String socketID;

    /**
     * @param multiplexor
     *            the multiplexor this handler works for
     */
    public FevMultiplexorStreamHandler(FevMultiplexor multiplexor) {
        this.multiplexor = multiplexor;
    }

    public void setSocketID(String socketID) {
        this.socketID = socketID;
    }

    public String getSocketID() {
        return socketID;
    }

}
