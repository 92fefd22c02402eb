/*
 * Base for Office document handlers. The stapled file's bytes are parsed once into Apache POI
 * summary information, which is reused afterwards. Only the key "author", matched without regard
 * to case, maps to a value; any other key passes null into the FevString.
 */
package com.lanrevel.fev.fevatomic.stapledfiles.filehandlers;

import com.lanrevel.fev.blobstuff.FevBlobDB;
import com.lanrevel.text.FevString;

import org.apache.poi.hpsf.SummaryInformation;

public abstract class FevMSOfficeStapledFileHandler extends FevStapledFileHandler {

	protected static String[] metaDataKeys = { "Comments", "CreateDateTime", "LastSaveDateTime" };

	private SummaryInformation summaryInformation;

	public FevMSOfficeStapledFileHandler(FevBlobDB asset) {
		super(asset);
	}

	@Override
	public FevString getMetadata(String metadataKey) {
		// The summary is parsed lazily on the first call and kept for every later key.
		if (summaryInformation == null) {
			FevOfficeMetadataExtractor extractor = new FevOfficeMetadataExtractor();
			summaryInformation = extractor.parseMetaData(getStapledFileAsByteArray());
		}
		return new FevString(getMetaDataFromSummaryInformation(metadataKey));
	}

	private String getMetaDataFromSummaryInformation(String metadataKey) {
		if (metadataKey.equalsIgnoreCase("author")) {
			return summaryInformation.getAuthor();
		}
		return null;
	}

}
