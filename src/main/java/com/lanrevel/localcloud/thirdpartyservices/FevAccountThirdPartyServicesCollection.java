/*
 * Keeps an account's third-party service settings and streams them as a list. When entries come in
 * through add, there is at most one entry per handle. add replaces an entry with the same handle
 * in place or appends a new one. The getters return the first entry of the requested subtype, or
 * null when there is none. write and read share one layout: version byte, opening marker, entry
 * count, the entries, then the closing marker.
 */
package com.lanrevel.localcloud.thirdpartyservices;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;

import java.util.ArrayList;

public class FevAccountThirdPartyServicesCollection extends FevObject implements
		FevStreamable {

	private static final byte CURRENT_VERSION = 0;

	private byte version;

	private ArrayList<FevAccountThirdPartyServiceInfo> thirdPartyServicesInfo;

	public FevAccountThirdPartyServicesCollection() {
		super();

		version = CURRENT_VERSION;

		thirdPartyServicesInfo = new ArrayList<FevAccountThirdPartyServiceInfo>();
	}

	/**
	 * Merges another collection one entry at a time. For example, [email A, translation B] here
	 * plus [email C] from the other collection gives [C, B], and B keeps its position.
	 */
	public void add(FevAccountThirdPartyServicesCollection thirdPartyServicesCollection) {
		for (FevAccountThirdPartyServiceInfo accountThirdPartyServicesInfo : thirdPartyServicesCollection.thirdPartyServicesInfo) {
			add(accountThirdPartyServicesInfo);
		}
	}
	
	public void add(FevAccountThirdPartyServiceInfo accountThirdPartyServiceInfo) {
		// Search for replacing existing thirdPartyServicesInfo
		for (int index = 0; index < thirdPartyServicesInfo.size(); index++) {
			FevAccountThirdPartyServiceInfo probeThirdPartyServicesInfo = thirdPartyServicesInfo.get(index);

			// Compares handles only, not contents, so a newer entry with the same handle replaces
			// the old one at the same index.
			if (probeThirdPartyServicesInfo.getHandle() == accountThirdPartyServiceInfo.getHandle()) {
				thirdPartyServicesInfo.set(index, accountThirdPartyServiceInfo);
				return;
			}
		}

		// This is a new entry in the collection
		thirdPartyServicesInfo.add(accountThirdPartyServiceInfo);
	}

	public FevAccountThirdPartyTranslationServiceInfo getThirdPartyTranslationServiceInfo () {
		FevAccountThirdPartyTranslationServiceInfo thirdPartyTranslationServiceInfo = null;
		
		for (FevAccountThirdPartyServiceInfo accountThirdPartyServiceInfo : thirdPartyServicesInfo) {
			if (accountThirdPartyServiceInfo instanceof FevAccountThirdPartyTranslationServiceInfo) {
				thirdPartyTranslationServiceInfo = (FevAccountThirdPartyTranslationServiceInfo) accountThirdPartyServiceInfo;
				return thirdPartyTranslationServiceInfo;
			}
		}
		
		return thirdPartyTranslationServiceInfo;
	}
	
	public FevAccountThirdPartyEmailServiceInfo getThirdPartyEmailServiceInfo () {
		FevAccountThirdPartyEmailServiceInfo thirdPartyEmailServiceInfo = null;
		
		for (FevAccountThirdPartyServiceInfo accountThirdPartyServiceInfo : thirdPartyServicesInfo) {
			if (accountThirdPartyServiceInfo instanceof FevAccountThirdPartyEmailServiceInfo) {
				thirdPartyEmailServiceInfo = (FevAccountThirdPartyEmailServiceInfo) accountThirdPartyServiceInfo;
				return thirdPartyEmailServiceInfo;
			}
		}
		
		return thirdPartyEmailServiceInfo;
	}
	
	public void write(FevOutputStream outputStream) throws FevStreamException {
		outputStream.writeByte(version);

		outputStream
				.writeMarker((short) 12010);
		// The count comes before the entries so that read knows how many entries to construct.
		outputStream.writeInt(thirdPartyServicesInfo.size());
		for (FevAccountThirdPartyServiceInfo accountThirdPartyServiceInfo : thirdPartyServicesInfo) {
			accountThirdPartyServiceInfo.write(outputStream);
		}
		outputStream
				.writeMarker((short) 12011);
	}

	public void read(FevInputStream inputStream) throws FevStreamException {
		// Starts a fresh list, and entries read from the stream are appended directly without the
		// same-handle check that add performs.
		thirdPartyServicesInfo = new ArrayList<FevAccountThirdPartyServiceInfo>();
		int numberThirdPartyServiceInfos;
		FevAccountThirdPartyServiceInfo accountThirdPartyServiceInfo;

		// The version byte is read but not kept; only one layout is parsed.
		inputStream.readByte();

		// These markers must match the ones write emits, in the same order.
		inputStream
				.readMarker((short) 12010);
		numberThirdPartyServiceInfos = inputStream.readInt();
		for (int i = 0; i < numberThirdPartyServiceInfos; i++) {
			accountThirdPartyServiceInfo = FevAccountThirdPartyServiceInfo
					.constructAccountThirdPartyServiceInforFromInputStream(inputStream);
			thirdPartyServicesInfo.add(accountThirdPartyServiceInfo);
		}
		inputStream
				.readMarker((short) 12011);
	}

	/**
	 * Builds the collection entirely from the stream through read.
	 */
	public FevAccountThirdPartyServicesCollection(FevInputStream inputStream)
			throws FevStreamException {
		read(inputStream);
	}
}
