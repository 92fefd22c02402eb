/*
 * Holds an account's translation service API key and streams it as a single string after the
 * handle and version that the base class writes. readData chooses the reader according to that
 * version.
 */
package com.lanrevel.localcloud.thirdpartyservices;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.util.Log;

public class FevAccountThirdPartyTranslationServiceInfo extends
		FevAccountThirdPartyServiceInfo {

	// Always increment CURRENT_VERSION when updating data.
	private static final byte CURRENT_VERSION = 0;

	private String translationServiceAPIKey;

	public FevAccountThirdPartyTranslationServiceInfo() {
		super(ACCOUNT_THIRD_PARTY_SERVICE_TRANSLATION_HANDLE);

		setVersion(CURRENT_VERSION);
	}

	public FevAccountThirdPartyTranslationServiceInfo(
			String translationServiceAPIKey) {
		// Sets the translation handle and the current version before storing the key.
		this();

		this.translationServiceAPIKey = translationServiceAPIKey;
	}

	public String getTranslationServiceAPIKey() {
		return translationServiceAPIKey;
	}

	@Override
	protected void readData(FevInputStream inputStream)
			throws FevStreamException {
		switch (getVersion()) {
		// Version 0 holds only the key; any other version is logged as fatal and nothing is read
		// here.
		case 0:
			readData_V0(inputStream);
			break;
		default:
			Log.fatal("Unknown version: %d", getVersion());
		}
	}

	protected void readData_V0(FevInputStream inputStream)
			throws FevStreamException {
		translationServiceAPIKey = inputStream.readString();
	}

	@Override
	protected void writeData(FevOutputStream outputStream)
			throws FevStreamException {
		outputStream.writeString(translationServiceAPIKey);
	}
}
