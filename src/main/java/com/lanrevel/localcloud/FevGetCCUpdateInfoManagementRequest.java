/*
 * Looks up update information for one account. The request carries only the account name. The
 * reply carries a status int, a string key and an e-mail address held as a FevString, written and
 * read in that order.
 */
package com.lanrevel.localcloud;

import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevGetCCUpdateInfoManagementRequest extends
		FevCloudManagementRequest {
	/**
	 * Possible values for accountStatus; the class sets none of them itself and only writes and
	 * reads the field in the reply.
	 */
	public static final int ACCOUNT_STATUS_NOT_FOUND = -1;
	public static final int ACCOUNT_STATUS_THIS_IP = 1000;
	public static final int ACCOUNT_STATUS_DIFFERENT_IP = 1001;
	public static final int ACCOUNT_STATUS_ERROR = 1002;
	protected FevAccountName accountName;

	protected int accountStatus;
	protected String accountSecretSecondaryKey;
	protected FevString accountEMailAddress;

	public FevGetCCUpdateInfoManagementRequest() {
		// Both constructors pass the fixed byte 107 to the superclass.
		super((byte) 107);
	}

	public FevGetCCUpdateInfoManagementRequest(FevAccountName accountName) {
		this();
		this.accountName = accountName;
	}

	public String getAccountSecretSecondaryKey() {
		return accountSecretSecondaryKey;
	}

	public FevString getAccountEMailAddress() {
		return accountEMailAddress;
	}

	@Override
	public void processRequestOnFormeverCloud() {
		Log.fatal("Process Request On Formever Cloud cannot be called on the local");
	}

	public void writeRequestData(FevOutputStream out) throws FevStreamException {
		accountName.write(out);
	}

	public void readRequestData(FevInputStream in) throws FevStreamException {
		accountName = FevAccountName.constructFevAccountNameFromInputStream(in);
	}

	public void writeSpecializedReplyData(FevOutputStream out)
			throws FevStreamException {
		out.writeInt(accountStatus);
		// Both the key and the e-mail address must be set before this runs: the key goes through
		// writeString rather than the possibly-null form, and the e-mail is written by calling its
		// own write method.
		out.writeString(accountSecretSecondaryKey);
		accountEMailAddress.write(out);
	}

	public void readSpecializedReplyData(FevInputStream in)
			throws FevStreamException {
		accountStatus = in.readInt();
		accountSecretSecondaryKey = in.readString();
		accountEMailAddress = FevString.constructFevStringFromInputStream(in);
	}

}
