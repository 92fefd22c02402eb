package com.lanrevel.fev.fevatomic.stapledfiles.filehandlers;

import com.lanrevel.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.poi.hpsf.NoPropertySetStreamException;
import org.apache.poi.hpsf.PropertySet;
import org.apache.poi.hpsf.PropertySetFactory;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.util.RecordFormatException;

/**
 * Reads the summary information (author, title, dates...) of an Office file in the OLE2 format
 * (doc, xls, ppt).
 */
public class FevOfficeMetadataExtractor {

	public FevOfficeMetadataExtractor() {
	}

	/**
	 * Never returns null. Data that is missing, not OLE2 (docx, xlsx and pptx are zip files) or
	 * has no summary information stream gives an empty SummaryInformation, whose getters return
	 * null.
	 */
	public SummaryInformation parseMetaData(byte[] data) {
		if (data != null) {
			try (POIFSFileSystem fileSystem = new POIFSFileSystem(new ByteArrayInputStream(data))) {
				PropertySet propertySet = PropertySetFactory.create(fileSystem.getRoot(),
																	SummaryInformation.DEFAULT_STREAM_NAME);
				if (propertySet instanceof SummaryInformation) {
					return (SummaryInformation) propertySet;
				}
			} catch (IOException | NoPropertySetStreamException | IllegalArgumentException | RecordFormatException e) {
				// POI signals a zip-based (2007+) file or an empty one with an IllegalArgumentException,
				// and a damaged one with a RecordFormatException.
				Log.info("Exception reading Office summary information %s", e);
			}
		}
		return new SummaryInformation();
	}

}
