/*
 * Defines the byte vocabulary shared by request and reply handlers. Indicator bytes frame what
 * travels over the socket stream: data, notifications, keep-alives, closes and aborts. Control
 * bytes tag the items passed through the handlers' pipes. Subclasses inherit the service-thread
 * behaviour.
 */
package com.lanrevel.tcpip;

import com.lanrevel.threads.FevTransitoryServiceThreadRunnable;

abstract public class FevAbstractRequestHandler extends FevTransitoryServiceThreadRunnable {

	/**
	 * The reply value bounds how long the reply handler waits for an outgoing item before it sends
	 * a central keep-alive instead.
	 */
	public final static int REQUEST_SOCKET_KEEP_ALIVE_INTERVAL = 30000;
	public final static int REPLY_SOCKET_KEEP_ALIVE_INTERVAL = 30000; 

	protected final static byte REQUEST_DATA_TRANSMISSION = 41;
	protected final static byte REPLY_DATA_TRANSMISSION = 52;
	protected final static byte NOTIFICATION_DATA_TRANSMISSION = 53;
	protected final static byte LOCAL_KEEP_ALIVE = 63;
	
	protected final static byte CENTRAL_KEEP_ALIVE = 74;
	protected final static byte CENTRAL_KEEP_ALIVE_ACK = 75;
	protected final static byte CENTRAL_CLOSE_CONNECTION = 76;	
	protected final static byte CENTRAL_CLOSE_CONNECTION_ACK = 77;
	protected final static byte CENTRAL_NOTIFICATION_ACK = 78;	
	
	protected final static byte LOCAL_KEEP_ALIVE_ACK = 85;
	protected final static byte LOCAL_ABORT_SESSION = 108;
	protected final static byte LOCAL_CLOSE_CONNECTION = 109;
	protected final static byte LOCAL_CLOSE_CONNECTION_ACK = 110;	

	/**
	 * Control bytes stay inside the process as the first element of pipe pairs; they are separate
	 * from the indicator bytes written to the stream.
	 */
	public final static byte CONTROL_BYTE_DATA = 30;
	public final static byte CONTROL_BYTE_CLOSE_CONNECTION = 31;
	public final static byte CONTROL_BYTE_SESSION_ABORT = 32;
	public final static byte CONTROL_BYTE_NOTIFICATION_DATA = 34;	
}
