/*
 * Reads a report file into memory and decodes it into FevReportData, reporting the outcome as one
 * of four int status codes instead of throwing. readData has to be called before getReportData;
 * reportData is set only on the path that returns SUCCESS.
 */
package com.lanrevel.text.readwrite;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.object.FevObject;
import com.lanrevel.report.generator.data.FevReportData;
import com.lanrevel.util.Log;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FevReportDataReader extends FevObject {
	/**
	 * Status codes returned by readData.
	 */
	public static final int SUCCESS = 0;
	public static final int IO_PROBLEM = 1;
	public static final int OLD_STYLE = 2;
	public static final int BAD_FORMAT = 3;
	private String pathName;
	private FevReportData reportData;
	
	public FevReportDataReader(String pathName) {
		this.pathName = pathName;
	}	
	public FevReportData getReportData() {
		return this.reportData;
	}
	public int readData()
	{
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(pathName.toString());
		} catch (FileNotFoundException e) {
			Log.infoBad("Error trying to get a file input stream for text file: %s [%s]", pathName, e);
			return IO_PROBLEM;
		}
		
		FevInputStream in = FevInputStream.getWrappedStream(fis);
		byte[] data = null;
		try {
			data = in.allocateAndReadByteArray();
		} catch (FevStreamException e) {
			return IO_PROBLEM;
		} finally {
			try {
				fis.close();
			} catch (IOException e) {
			}
		}
		// Content whose first byte is '<' is classed OLD_STYLE without any decoding; empty content
		// skips this check.
		if (data.length >= 1) {
			if (((char)(data[0])) == '<') {return OLD_STYLE;}
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
        // The bytes are wrapped again so the FevReportData constructor can read them; a
        // FevStreamException there yields BAD_FORMAT.
        FevInputStream reportDataInputStream = FevInputStream.getWrappedStream(bais);
        try {
			reportData = new FevReportData(reportDataInputStream);
		} catch (FevStreamException e) {
			return BAD_FORMAT;
		}
		return SUCCESS;
	}
}
