/*
 * Base for an account's per-service settings, with each subtype tagged by an integer handle. On
 * the stream an entry is an int handle, a version byte, then the subtype's own data. write emits
 * all three, while read expects the handle to be consumed already; the static factory does this to
 * pick the subtype before calling read. The class also holds the message layout script whose texts
 * name the services.
 */
package com.lanrevel.localcloud.thirdpartyservices;

import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public abstract class FevAccountThirdPartyServiceInfo extends FevObject
		implements FevStreamable {

	public static final int ACCOUNT_THIRD_PARTY_SERVICE_EMAIL_HANDLE = 0;
	public static final int ACCOUNT_THIRD_PARTY_SERVICE_TRANSLATION_HANDLE = 1;

	private int handle;
	private byte version;
	
	public static ArrayList<FevString> getThirdPartyServiceDescriptions () {
		ArrayList<FevString> thirdPartyServiceDescriptions = new ArrayList<FevString> ();
		
		// Entries are added in handle order, so the list index equals the handle: 0 is email and 1
		// is translation. The keys must match those defined in MESSAGE_SCRIPT.
		thirdPartyServiceDescriptions.add(FevLayoutScriptManager.getMessageText(getMessageLayoutID() , "emailService") );
		thirdPartyServiceDescriptions.add(FevLayoutScriptManager.getMessageText(getMessageLayoutID() , "googleTranslation") );
		
		return thirdPartyServiceDescriptions;
	}
	
	public FevAccountThirdPartyServiceInfo(int handle) {
		this.handle = handle;
	}

	public byte getVersion() {
		return version;
	}

	public void setVersion(byte version) {
		this.version = version;
	}

	protected abstract void readData(FevInputStream inputStream)
			throws FevStreamException;

	protected abstract void writeData(FevOutputStream outputStream)
			throws FevStreamException;

	public void write(FevOutputStream outputStream) throws FevStreamException {
		outputStream.writeInt(handle);
		outputStream.writeByte(version);
		writeData(outputStream);
	}

	public int getHandle() {
		return handle;
	}

	public void read(FevInputStream inputStream) throws FevStreamException {
		// Overwrites the version the subtype constructor set, so readData dispatches on the
		// version that was actually written.
		version = inputStream.readByte();
		readData(inputStream);
	}

	public static FevAccountThirdPartyServiceInfo constructAccountThirdPartyServiceInforFromInputStream (FevInputStream inputStream) throws FevStreamException {
		FevAccountThirdPartyServiceInfo thirdPartyServiceInfo = null;
		int handle = inputStream.readInt();
		
		// Handle 0 builds the email subtype and handle 1 builds the translation subtype; any other
		// value goes to Log.fatal.
		switch (handle) {
		case ACCOUNT_THIRD_PARTY_SERVICE_EMAIL_HANDLE:
			thirdPartyServiceInfo = new FevAccountThirdPartyEmailServiceInfo ();
			break;
		case ACCOUNT_THIRD_PARTY_SERVICE_TRANSLATION_HANDLE:
			thirdPartyServiceInfo = new FevAccountThirdPartyTranslationServiceInfo ();
			break;
		default:
			Log.fatal("Unknown third party service info handle. %d", handle);
		}
		
		thirdPartyServiceInfo.read(inputStream);
		return thirdPartyServiceInfo;
	}
	
	public static FevString getStaticMessageScript () {
		return new FevString (FevAccountThirdPartyServiceInfo.MESSAGE_SCRIPT);
	}
	
	public static String getMessageLayoutID () {
		return FevAccountThirdPartyServiceInfo.MESSAGE_LAYOUT_ID;
	}
	
	/**
	 * Defines the layout named by MESSAGE_LAYOUT_ID and the two message keys that
	 * getThirdPartyServiceDescriptions looks up.
	 */
	private static final String MESSAGE_SCRIPT = "^layout:ThirdPartyServicesInfoMessages^"
			+ "^view:messages^"
			+ "^message:googleTranslation:GOOGLE TRANSLATION^"
			+ "^message:emailService:EMAIL SERVICE^"
			+ "^/view^^/layout^";
	
	private static final String MESSAGE_LAYOUT_ID = "ThirdPartyServicesInfoMessages";
}
