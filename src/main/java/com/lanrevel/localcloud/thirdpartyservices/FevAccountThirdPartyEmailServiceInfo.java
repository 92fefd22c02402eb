/*
 * Holds an account's SMTP server, port, account and password, and streams them after the handle
 * and version that the base class writes. The no-argument constructor fixes the email handle and
 * the current version. readData chooses the reader from the version read off the stream.
 */
package com.lanrevel.localcloud.thirdpartyservices;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevAccountThirdPartyEmailServiceInfo extends
		FevAccountThirdPartyServiceInfo {
	
    // Always increment CURRENT_VERSION when updating data.
	private static final byte CURRENT_VERSION = 0;
	
	private FevString smtpServerURL;
	private int smtpPortNumber;
	private FevString smtpAccount;
	private FevString smtpPassword;
	
	public FevAccountThirdPartyEmailServiceInfo () {
		super (FevAccountThirdPartyServiceInfo.ACCOUNT_THIRD_PARTY_SERVICE_EMAIL_HANDLE);
		
		smtpServerURL = FevString.EMPTY;
		// Standard SMTP port, used when no port is given.
		smtpPortNumber = 25;
		smtpAccount = FevString.EMPTY;
		smtpPassword = FevString.EMPTY;
		setVersion(CURRENT_VERSION);
	}
	
	public FevAccountThirdPartyEmailServiceInfo(FevString smtpServerURL, int smtpPortNumber, FevString smtpAccount, FevString smtpPassword) {
		// Runs the defaults first, so the handle and version are set before the fields are
		// overwritten.
		this ();
		
		this.smtpPortNumber = smtpPortNumber;
		this.smtpServerURL = smtpServerURL;
		this.smtpAccount = smtpAccount;
		this.smtpPassword = smtpPassword;
	}
	
	@Override
	protected void readData(FevInputStream inputStream) throws FevStreamException {
		switch (getVersion()) {
		// Only version 0 has a known layout; any other value is logged as fatal and no fields are
		// read here.
		case 0:
			readData_V0 (inputStream);
			break;
		default:
			Log.fatal("Unknown version: %d", getVersion());
		}
	}
	
	public FevString getSmtpAccount() {
		return smtpAccount;
	}

	public FevString getSmtpPassword() {
		return smtpPassword;
	}
	
	public FevString getSmtpServerURL() {
		return smtpServerURL;
	}
	
	public int getSmtpPortNumber() {
		return smtpPortNumber;
	}
	
	protected void readData_V0(FevInputStream inputStream)
			throws FevStreamException {

		// Must read in exactly the order writeData writes: server, port, account, password.
		smtpServerURL = FevString.constructFevStringFromInputStream(inputStream);
		smtpPortNumber = inputStream.readInt();
		smtpAccount = FevString.constructFevStringFromInputStream(inputStream);
		smtpPassword = FevString.constructFevStringFromInputStream(inputStream);
	}

	
	@Override
	protected void writeData(FevOutputStream outputStream) throws FevStreamException {
		smtpServerURL.write(outputStream);
		outputStream.writeInt(smtpPortNumber);
		smtpAccount.write(outputStream);
		smtpPassword.write(outputStream);
	}

}
