/*
 * Base type for streamable notifications. Each one has an integer handle and a memo ID taken from
 * a counter shared by the whole process. Writing puts the handle first and then the subclass data
 * between the markers 12010 and 12011. Reading is split:
 * constructFevAssignmentNotificationFromInputStream reads the handle, picks the matching subclass
 * through a switch, and lets that instance read its markers and data. Subclasses supply only
 * writeSpecializedData and readSpecializedData and must read exactly what they write.
 * getNotificationDescriptionFromHandle maps handles back to their constant names for toString.
 */
package com.lanrevel.database.common.request.notification;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class FevAssignmentNotification extends FevObject implements FevStreamable {

	/**
	 * These handle values are written at the head of every stream and matched by both switches
	 * below. A new handle needs a case in createAssignmentNotificationFromHandle, or it cannot be
	 * read back.
	 */
	public static final int ASSIGNMENT_NOTIFICATION_HANDLE_SHUT_DOWN_BY_CENTRAL = 3001;
	public static final int ASSIGNMENT_NOTIFICATION_HANDLE_SHUT_DOWN_BY_DIRECTOR = 3002;
	public static final int ASSIGNMENT_NOTIFICATION_HANDLE_MESSAGE = 3003;
	public static final int ASSIGNMENT_NOTIFICATION_HANDLE_ADMIN_MESSAGE = 3004;
	public static final int ASSIGNMENT_NOTIFICATION_HANDLE_COMMUNICATIONS_FAILURE = 3005;
	public static final int ASSIGNMENT_NOTIFICATION_HANDLE_FATAL_ERROR = 3006;
	public static final int ASSIGNMENT_NOTIFICATION_HANDLE_SHUT_DOWN_CONFIRMATION = 3007;
	public static final int ASSIGNMENT_NOTIFICATION_HANDLE_MISSION_CRITICAL_THREAD_DEATH = 3009;
	public static final int ASSIGNMENT_NOTIFICATION_HANDLE_LOG_LINES = 3010;
	public static final int ASSIGNMENT_NOTIFICATION_HANDLE_INSTALLING_RESTORE_POINT = 3012;
	public static final int ASSIGNMENT_NOTIFICATION_HANDLE_INSTALLING_FORM_KIT = 3013;
	public static final int ASSIGNMENT_NOTIFICATION_HANDLE_FORMS_SAVED_ON_CENTRAL = 3015;
	public static final int ASSIGNMENT_NOTIFICATION_HANDLE_SHUTDOWN_MESSAGE_ASSIGNMENT = 3016;
	
	/**
	 * One counter is shared by all subclasses and starts at 0. getAndIncrement keeps IDs distinct
	 * even when notifications are built on several threads at once. After Integer.MAX_VALUE it
	 * wraps to negative values.
	 */
	private static AtomicInteger uniqueMemoIDAtomicInteger = new AtomicInteger();
	
	private int handle;
	private String memoID;
	
	public FevAssignmentNotification(int handle) {
		this.handle = handle;
		// The memo ID is the decimal form of the counter value, so the third notification created
		// gets "2". Neither write nor read streams it, so an instance rebuilt from a stream draws
		// a fresh ID on this side.
		this.memoID = "" +
					  FevAssignmentNotification.uniqueMemoIDAtomicInteger.getAndIncrement();
	}
	
	// accessors
	public int getHandle() {
		return handle;
	}
	
	public String getMemoID() {
		return memoID;
	}
	
	// replaces the generated memo ID
	public void overrideMemoID(String newMemoID) {
		// There is no check here, so null or another notification's ID is accepted as it stands.
		memoID = newMemoID;
	}
	
	// writing
	protected abstract void writeSpecializedData(FevOutputStream out) throws FevStreamException;
	
	/**
	 * Order on the wire: handle, marker 12010, subclass data, marker 12011. read does not consume
	 * the handle, because the factory must read it first to know which subclass to build.
	 */
	public void write(FevOutputStream out) throws FevStreamException {
		// write the handle
		out.writeInt(handle);

		out.writeMarker((short)12010);
		// allow implemented classes to write any specialized data
		writeSpecializedData(out);
		out.writeMarker((short)12011);
	}
	
	// reading
	protected abstract void readSpecializedData(FevInputStream in) throws FevStreamException;
	
	/**
	 * Expects the stream to be positioned just after the handle. readMarker is given the same
	 * values write used, framing the subclass data the same way.
	 */
	public void read(FevInputStream in) throws FevStreamException {
		
		in.readMarker((short)12010);
		
		// allow implemented classes to read any specialized data
		readSpecializedData(in);
		
		in.readMarker((short)12011);
	}
	
	// constructors and creators
	public static FevAssignmentNotification constructFevAssignmentNotificationFromInputStream(FevInputStream in) throws FevStreamException  {
		
		// read the handle and get a corresponding new assignment notification instance
		int handle = in.readInt();
		// For a handle with no case the factory returns null, and calling read on null then throws
		// NullPointerException.
		FevAssignmentNotification assignmentNoti = createAssignmentNotificationFromHandle(handle);
		
		// let the object read itself from stream
		assignmentNoti.read(in);
		
		// return it
		return assignmentNoti;
	}
		
	/**
	 * Each known handle gets a new subclass instance through its no-argument constructor, whose
	 * fields stay unset until read fills them. That constructor also draws a memo ID from the
	 * counter.
	 */
	private static FevAssignmentNotification createAssignmentNotificationFromHandle(int handle) {
		FevAssignmentNotification assignmentNotification = null;
		
		switch(handle) {
		case ASSIGNMENT_NOTIFICATION_HANDLE_ADMIN_MESSAGE:
			assignmentNotification = new FevAssignmentNotificationAdminMessage();
			break;
		case ASSIGNMENT_NOTIFICATION_HANDLE_COMMUNICATIONS_FAILURE:
			assignmentNotification = new FevAssignmentNotificationCommunicationFailure();
			break;
		case ASSIGNMENT_NOTIFICATION_HANDLE_FATAL_ERROR:
			assignmentNotification = new FevAssignmentNotificationFatalError();
			break;
		case ASSIGNMENT_NOTIFICATION_HANDLE_INSTALLING_RESTORE_POINT:
			assignmentNotification = new FevAssignmentNotificationInstallingRestorePoint();
			break;
		case ASSIGNMENT_NOTIFICATION_HANDLE_INSTALLING_FORM_KIT:
			assignmentNotification = new FevAssignmentNotificationInstallingFormKit();
			break;
		case ASSIGNMENT_NOTIFICATION_HANDLE_FORMS_SAVED_ON_CENTRAL:
			assignmentNotification = new FevAssignmentNotificationFormsSavedOnCentral();
			break;
		case ASSIGNMENT_NOTIFICATION_HANDLE_LOG_LINES:
			assignmentNotification = new FevAssignmentNotificationLogLines();
			break;
		case ASSIGNMENT_NOTIFICATION_HANDLE_MESSAGE:
			assignmentNotification = new FevAssignmentNotificationMessage();
			break;
		case ASSIGNMENT_NOTIFICATION_HANDLE_MISSION_CRITICAL_THREAD_DEATH:
			assignmentNotification = new FevAssignmentNotificationMissionCriticalThreadDeath();
			break;
		case ASSIGNMENT_NOTIFICATION_HANDLE_SHUT_DOWN_BY_CENTRAL:
			assignmentNotification = new FevAssignmentNotificationShutDownByCentral();
			break;
		case ASSIGNMENT_NOTIFICATION_HANDLE_SHUT_DOWN_BY_DIRECTOR:
			assignmentNotification = new FevAssignmentNotificationShutDownByDirector();
			break;
		case ASSIGNMENT_NOTIFICATION_HANDLE_SHUT_DOWN_CONFIRMATION:
			assignmentNotification = new FevAssignmentNotificationShutDownConfirmation();
			break;
		case ASSIGNMENT_NOTIFICATION_HANDLE_SHUTDOWN_MESSAGE_ASSIGNMENT:
			assignmentNotification = new FevAssignmentNotificationShutDownMessageAssignment();
			break;
		default:
			// An unknown handle such as 3008 is logged and leaves the result null.
			Log.fatal("Unrecognized handle for assignment notification: %d",handle);
			break;
		}
		
		return assignmentNotification;
	}
	
	/**
	 * Gives the constant's name: a communications failure prints as
	 * ASSIGNMENT_NOTIFICATION_HANDLE_COMMUNICATIONS_FAILURE.
	 */
	public String toString() {
		return FevAssignmentNotification.getNotificationDescriptionFromHandle(this.handle);
	}
	
	/**
	 * This switch must stay in step with createAssignmentNotificationFromHandle, since both cover
	 * the same thirteen handles. An unknown handle is logged as fatal and yields null, so toString
	 * can return null.
	 */
	public static String getNotificationDescriptionFromHandle(int handle) {
		String description = null;
		
		switch(handle) {
		case ASSIGNMENT_NOTIFICATION_HANDLE_ADMIN_MESSAGE:
			description = "ASSIGNMENT_NOTIFICATION_HANDLE_ADMIN_MESSAGE";
			break;
		case ASSIGNMENT_NOTIFICATION_HANDLE_COMMUNICATIONS_FAILURE:
			description = "ASSIGNMENT_NOTIFICATION_HANDLE_COMMUNICATIONS_FAILURE";
			break;
		case ASSIGNMENT_NOTIFICATION_HANDLE_FATAL_ERROR:
			description = "ASSIGNMENT_NOTIFICATION_HANDLE_FATAL_ERROR";
			break;
		case ASSIGNMENT_NOTIFICATION_HANDLE_INSTALLING_RESTORE_POINT:
			description = "ASSIGNMENT_NOTIFICATION_HANDLE_INSTALLING_RESTORE_POINT";
			break;
		case ASSIGNMENT_NOTIFICATION_HANDLE_INSTALLING_FORM_KIT:
			description = "ASSIGNMENT_NOTIFICATION_HANDLE_INSTALLING_FORM_KIT";
			break;
		case ASSIGNMENT_NOTIFICATION_HANDLE_FORMS_SAVED_ON_CENTRAL:
			description = "ASSIGNMENT_NOTIFICATION_HANDLE_FORMS_SAVED_ON_CENTRAL";
			break;
		case ASSIGNMENT_NOTIFICATION_HANDLE_LOG_LINES:
			description = "ASSIGNMENT_NOTIFICATION_HANDLE_LOG_LINES";
			break;
		case ASSIGNMENT_NOTIFICATION_HANDLE_MESSAGE:
			description = "ASSIGNMENT_NOTIFICATION_HANDLE_MESSAGE";
			break;
		case ASSIGNMENT_NOTIFICATION_HANDLE_MISSION_CRITICAL_THREAD_DEATH:
			description = "ASSIGNMENT_NOTIFICATION_HANDLE_MISSION_CRITICAL_THREAD_DEATH";
			break;
		case ASSIGNMENT_NOTIFICATION_HANDLE_SHUT_DOWN_BY_CENTRAL:
			description = "ASSIGNMENT_NOTIFICATION_HANDLE_SHUT_DOWN_BY_CENTRAL";
			break;
		case ASSIGNMENT_NOTIFICATION_HANDLE_SHUT_DOWN_BY_DIRECTOR:
			description = "ASSIGNMENT_NOTIFICATION_HANDLE_SHUT_DOWN_BY_DIRECTOR";
			break;
		case ASSIGNMENT_NOTIFICATION_HANDLE_SHUT_DOWN_CONFIRMATION:
			description = "ASSIGNMENT_NOTIFICATION_HANDLE_SHUT_DOWN_CONFIRMATION";
			break;
		case ASSIGNMENT_NOTIFICATION_HANDLE_SHUTDOWN_MESSAGE_ASSIGNMENT:
			description = "ASSIGNMENT_NOTIFICATION_HANDLE_SHUTDOWN_MESSAGE_ASSIGNMENT";
			break;
		default:
			Log.fatal("Unrecognized handle for assignment notification: %d",handle);
			break;
		}
		
		return description;
	}
}
