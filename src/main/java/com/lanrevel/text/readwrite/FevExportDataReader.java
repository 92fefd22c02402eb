/*
 * Loads an export file whole into memory when constructed, decodes it as UTF-8 text, and parses it
 * line by line when getExportData is called. The expected layout is a header line, a decimal count
 * N, N content lines, a second count M, and M metadata lines that are decoded into production
 * metadata. Every step reads through the private readLine helper, which shares the one
 * BufferedReader built in the constructor, so getExportData consumes the text and is meant to run
 * once per reader. Parse problems come back as a result pair from FevExportSpecification instead
 * of being thrown.
 */
package com.lanrevel.text.readwrite;

import com.lanrevel.fevparser.statement.export.FevExportException;
import com.lanrevel.fevparser.statement.export.FevExportProductionMetadata;
import com.lanrevel.fevparser.statement.export.FevExportSpecification;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class FevExportDataReader extends FevObject {
	
	private String pathName;
	private FevExportSpecification exportSpecification;
	private BufferedReader bufferedReader;
	/**
	 * Size in characters of the buffer for the reader over the in-memory bytes.
	 */
	private static final int BUFFER_SIZE = 1000000;
	protected static final String DEFAULT_ENCODING = "UTF-8";
	
	public FevExportDataReader(String pathName, FevExportSpecification exportSpecification)
	{
		this.pathName = pathName;
		this.exportSpecification = exportSpecification;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(pathName.toString());
		} catch (FileNotFoundException e) {
			Log.fatal("Error trying to get a file input stream for text file: %s [%s]", pathName, e);
		}
		
		// The whole content is read as one array with allocateAndReadByteArray, the counterpart of
		// the writeSizedByteArray call that FevExportDataWriter uses when it saves the file.
		FevInputStream in = FevInputStream.getWrappedStream(fis);
		byte[] data = null;
		try {
			data = in.allocateAndReadByteArray();
		} catch (FevStreamException e) {
			Log.fatal("Exception not handled " + e);
		} finally {
			// The file stream is closed in the finally block whether or not reading succeeded,
			// because after this point all bytes are held in memory.
			try {
				fis.close();
			} catch (IOException e) {
				// The data has already been read; nothing more to do here.
			}
		}
		byte[] actualData;
		actualData = data;
		// Decoding works on the in-memory copy, so later readLine calls never touch the file
		// again.
		ByteArrayInputStream bais = new ByteArrayInputStream(actualData);
		InputStreamReader inputStreamReader=null;
		try {
			inputStreamReader = new InputStreamReader(bais, DEFAULT_ENCODING);
		} catch (UnsupportedEncodingException e) {
			Log.fatal("Problem with encoding %s (%s)", DEFAULT_ENCODING, e);
		}
		this.bufferedReader = new BufferedReader(inputStreamReader, BUFFER_SIZE);
	}
	public FevPair<ArrayList<FevString>, FevExportProductionMetadata> getExportData()
	{
		FevString headerLine = null;
		try {
			headerLine = readLine();
		} catch (FevExportException e) {
			Log.fatal("Exception not handled "+e);
		}
		// FevExportDataWriter writes HEADER as the first line; a file without it is answered with
		// the old-version export data. The check uses startsWith, so extra characters after the
		// header text are still accepted.
		if (!headerLine.startsWith(FevExportDataWriter.HEADER)) {
			
			return FevExportSpecification.getOldVersionExportData();
		}
		// The -1 is only a starting value; it is replaced by the decoded count, or the method
		// returns early.
		int numberLines= -1;
		FevString itemCountLine = null;
		try {
			itemCountLine = readLine();
		} catch (FevExportException e1) {
			return FevExportSpecification.getExceptionExportData(e1);
		}
		try {
			// A count line of "3" makes the loop below take the next three lines as export lines.
			// A NumberFormatException is wrapped in a FevExportException so the caller gets the
			// same exception result as for a read error.
			numberLines = itemCountLine.decodeToInt();
		} catch (NumberFormatException e)
		{
			FevExportException exportException = new FevExportException(e.getMessage());
			return FevExportSpecification.getExceptionExportData(exportException);
		}
		ArrayList<FevString> exportLines = new ArrayList<FevString>();
		// A count of zero or less reads no lines; if the count exceeds the lines left, readLine
		// returns null at end of stream and that null is added as it is.
		for (int i=0; i<numberLines; i++) {
			FevString line  = null;
			try {
				line = readLine();
			} catch (FevExportException e) {
				return FevExportSpecification.getExceptionExportData(e);
			}
			exportLines.add(line);
		}
	
		// Second counted section, written by FevExportDataWriter.writeMetadata after all content
		// lines.
		int numberMetadataLines = -1;
		FevString metadataCountLine = null;
		try {
			metadataCountLine = readLine();
		} catch (FevExportException e1) {
			return FevExportSpecification.getExceptionExportData(e1);
		}
		try {
			numberMetadataLines = metadataCountLine.decodeToInt();
		} catch (NumberFormatException e)
		{
			FevExportException exportException = new FevExportException(e.getMessage());
			return FevExportSpecification.getExceptionExportData(exportException);
		}
        
		ArrayList<FevString> metadataLines = new ArrayList<FevString> ();
		for (int i=0; i<numberMetadataLines; i++) {
			FevString line  = null;
			try {
				line = readLine();
			} catch (FevExportException e) {
				return FevExportSpecification.getExceptionExportData(e);
			}
			metadataLines.add(line);
		}
		
		FevExportProductionMetadata exportProductionMetadata = null;
		try {
			// The metadata lines are handed over as a list; any decoding failure becomes an
			// exception result.
			exportProductionMetadata = FevExportProductionMetadata.decodeFromStringList(metadataLines);
		} catch (FevExportException e) {
			return FevExportSpecification.getExceptionExportData(e);
		}
		return new FevPair<ArrayList<FevString>, FevExportProductionMetadata> (exportLines, exportProductionMetadata); 
		
	}
    /**
     * Turns an IOException into a FevExportException so every caller above can map it to an
     * exception result; returns null at end of stream.
     */
    private FevString readLine() throws FevExportException
    {
    	String line = null;
		try {
			line = bufferedReader.readLine();
		} catch (IOException e) {
		      throw new FevExportException(e.getMessage()); 
		}
		if (line == null) {
			return null;
		}
		return new FevString(line);
    }
}
