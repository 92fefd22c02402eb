/*
 * Declares the numeric handles that identify each kind of local request, plus the abstract
 * processing hook that every subclass implements. A subclass sets the inherited requestHandle
 * field in its constructor to one of these constants. The caller then invokes processLocalRequest
 * with the local session and the assignment, and the int it gets back is that request's result
 * code.
 */
package com.lanrevel.database.common.request.local;

import com.lanrevel.database.common.request.FevRequest;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.database.local.assignment.FevAssignment;

public abstract class FevLocalRequest extends FevRequest {

	/**
	 * Declared int while the others are byte; every value here lies between 100 and 126, so each
	 * fits in a byte.
	 */
	public static final int CLOSE_SESSION_LOCAL_REQUEST = 100;
	public static final byte EXECUTE_PROCEDURE_LOCAL_REQUEST = 101;

	public static final byte STORE_DIRECTOR_STATE_REQUEST = 103;
	// Management requests
	public static final byte SEND_USAGE_INFO_LOCAL_REQUEST = 104;
	public static final byte CANCEL_ACCOUNT_LOCAL_REQUEST = 105;
	public static final byte CHANGE_ACCOUNT_TO_RESTORE_POINT_LOCAL_REQUEST = 106;
	public static final byte CREATE_ACCOUNT_RESTORE_POINT_LOCAL_REQUEST = 107;
	public static final byte GET_ACCOUNT_RESTORE_POINT_LIST_LOCAL_REQUEST = 108;
	public static final byte GET_ACCOUNT_RESTORE_POINT_LOCAL_REQUEST = 109;
	public static final byte GET_PUBLIC_FORM_KIT_LOCAL_REQUEST = 110;
	public static final byte GET_PUBLIC_FORM_KIT_LIST_LOCAL_REQUEST = 111;
	public static final byte INSTALL_PUBLIC_FORM_KIT_LOCAL_REQUEST = 112;
	public static final byte PURCHASE_USB_KEYS_LOCAL_REQUEST = 113;
	public static final byte SEND_ACTIVATION_LOCAL_REQUEST = 114;
	public static final byte UPDATE_CONTACT_INFO_LOCAL_REQUEST = 115;
	public static final byte UPDATE_SECURITY_INFO_LOCAL_REQUEST = 116;
	public static final byte RESTORE_DIRECTOR_STATE_REQUEST = 117;
	public static final byte TIME_DELAY_REQUEST = 118;
	public static final byte CHOOSE_FILE_REQUEST = 119;
	public static final byte RUN_SCRIPT_REQUEST = 120;
	public static final byte CHOOSE_COLOR_REQUEST = 121;
	public static final byte PAGE_GRAPHICS_REQUEST = 122;
	public static final byte GET_CC_UPDATE_INFO_LOCAL_REQUEST = 123;

	public static final byte COPY_DIRECTOR_PROPERTIES_LOCAL_REQUEST = 124;
	public static final byte LIST_ALL_DIRECTORS_LOCAL_REQUEST = 125;
	public static final byte GET_ALL_DIRECTOR_GROUP_LOGIN_PROCEDURES_LOCAL_REQUEST = 126;

	/**
	 * Runs the request and returns its result code: the dialog and close requests shown return -1,
	 * and a finished procedure returns 0.
	 */
	public abstract int processLocalRequest(FevLocalSessionForCentralService localSession, FevAssignment assistant);

}
