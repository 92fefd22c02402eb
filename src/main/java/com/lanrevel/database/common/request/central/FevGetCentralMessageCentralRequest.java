/*
 * Carries a start or stop operation code to the central instance and returns an optional
 * assignment notification. The request payload is the operation integer, enclosed in a pair of
 * stream markers. The reply is a presence flag, followed by the notification only when the flag is
 * true, all enclosed in a second marker pair. When the reply arrives, processReply records that
 * fact so that callers can poll isReplyHasBeenReceived.
 */
package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.request.notification.FevAssignmentNotification;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;

public class FevGetCentralMessageCentralRequest extends FevCentralRequest {

	/**
	 * The two values accepted for operation. They are sent as a plain int.
	 */
	public static final int OPERATION_START = 0;
	public static final int OPERATION_STOP = 1;
	
	private static final int MAXIMUM_WAIT_TIME_IN_MILLISECONDS = 60000;
	
	private int operation;
	private FevAssignmentNotification notification;
	private boolean replyHasBeenReceived = false;

	public FevGetCentralMessageCentralRequest() {
		requestHandle = 23;
	}

	public FevGetCentralMessageCentralRequest( int operation ) {
		this();
		this.operation = operation;
	}

	@Override
	public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession) {
		return OK;
	}

	@Override
	public void processReply(FevLocalSessionForCentralService localSessionForCentralService) {
		// Sets the base-class flag so that whoever waits on this request is notified. It then
		// marks the reply as received for isReplyHasBeenReceived.
		setNotifyUponReply( true );
		replyHasBeenReceived = true;
	}

	public boolean isReplyHasBeenReceived() {
		return replyHasBeenReceived;
	}

	public FevAssignmentNotification getNotification() {
		return notification;
	}

	@Override
	protected void writeRequestData(FevOutputStream out) throws FevStreamException {
		// The opening and closing markers must match those read in readRequestData. If they
		// differ, the stream read fails.
		out.writeMarker((short)12010);
		out.writeInt( operation );
		out.writeMarker((short)12011);
	}

	@Override
	public void readRequestData(FevInputStream in) throws FevStreamException {
		in.readMarker((short)12010);
		operation = in.readInt();
		in.readMarker((short)12011);
	}

	@Override
	protected void writeReplyData(FevOutputStream out) throws FevStreamException {
		out.writeMarker((short)8690);
		// A null notification is encoded as false with no body, so the reader knows whether a
		// notification follows.
		boolean haveMessage = notification != null;
		out.writeBoolean( haveMessage );
		if ( haveMessage ) {
			notification.write(out);
		}
		out.writeMarker((short)8691);
	}

	@Override
	protected void readReplyData(FevInputStream in) throws FevStreamException {
		in.readMarker((short)8690);
		boolean haveMessage = in.readBoolean();
		// The field is cleared before reading, so a reply without a message leaves it null rather
		// than holding an earlier value.
		notification = null;
		if ( haveMessage ) {
			notification = FevAssignmentNotification.constructFevAssignmentNotificationFromInputStream(in);
		}
		in.readMarker((short)8691);
	}

	@Override
	public String toString() {
		return "Get central message request";
	}

}
