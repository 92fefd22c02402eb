/*
 * Builds an export file in memory through a UTF-8 BufferedWriter over a ByteArrayOutputStream and
 * writes it to disk only when close is called. The expected order is writePrelude (header plus
 * content line count), then println for each content line, then close with the production
 * metadata, which appends the metadata count and lines, flushes, and stores the bytes as a sized
 * array in the target file. This is the layout FevExportDataReader parses, so the count passed to
 * writePrelude has to match the number of lines printed. terminate closes the writer without
 * writing anything to disk.
 */
package com.lanrevel.text.readwrite;

import com.lanrevel.fevmain.initialization.FevInstanceDirectory;
import com.lanrevel.fevparser.statement.export.FevExportException;
import com.lanrevel.fevparser.statement.export.FevExportProductionMetadata;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.util.Log;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class FevExportDataWriter extends FevObject {
	
	/**
	 * Written as the first line of every export; the reader tests for it with startsWith.
	 */
	public static final FevString HEADER = new FevString("EXPORT VERSION 2"); 
	private static final int BUFFER_SIZE = 1000000;
	private static final String ENCODING = "UTF-8";
	/**
	 * Holds all encoded output until close copies it out and writes it to the file.
	 */
	private ByteArrayOutputStream baos;
	protected BufferedWriter bufferedWriter;
	private String pathName;
	private File textFile;
	private byte[] data;
	
	public FevExportDataWriter(File textFile) throws FevExportException {
		this.textFile = textFile;
		setupByteArrayWriter();
	}
	public FevExportDataWriter(String pathName) throws FevExportException {
		// The path is resolved to a File through FevInstanceDirectory before the shared setup
		// runs.
		this(FevInstanceDirectory.getFile(pathName));
	}
	protected String getPathName()
	{
		return textFile.getPath();
	}
	/**
	 * Writes the two prelude lines: writePrelude(2) emits "EXPORT VERSION 2" and then "2", after
	 * which the reader expects exactly two content lines.
	 */
	public void writePrelude(int NumberLines) throws FevExportException
	{
		try {
			println(HEADER);
			println(new FevString(Integer.valueOf(NumberLines).toString()));
		}
		catch (FevExportException e) {
			Log.fatalExportExceptionThrow("Problem with writing prelude (%s) while trying to write %s", e, getPathName());  
		}
	}
	private void setupByteArrayWriter() throws FevExportException  {
		// Initial capacity of 10000 bytes; the stream grows as more is written.
		baos = new ByteArrayOutputStream(10000);
		OutputStreamWriter outputStreamWriter = null;
		try {
			outputStreamWriter = new OutputStreamWriter(baos, ENCODING);
		} catch (UnsupportedEncodingException e) {
			Log.fatalExportExceptionThrow("Problem with encoding %s (%s) while trying to write %s",  ENCODING, e, getPathName());
		}
        // Text stays in this buffer until it is flushed or closed, so baos is incomplete before
        // close.
        bufferedWriter = new BufferedWriter(outputStreamWriter, BUFFER_SIZE);
	}  
    public void println(FevStringBuilder fevStringBuilder) throws FevExportException {
		println(fevStringBuilder.toFevString());
	}
    public void println() throws FevExportException {
	    	try {
	    		bufferedWriter.write(FevChar.NL.getChar());
	    	} catch (IOException e) {
	    		Log.fatalExportExceptionThrow("IO error writing line feed to  %s (%s)", toString(), getPathName(), e); 
	    	} 
    	
    }
    public void print(FevString line) throws FevExportException{
	    	try {
	    		bufferedWriter.write(line.toString());
	    	} catch (IOException e) {
	    		Log.fatalExportExceptionThrow("IO error writing [%s] to  %s (%s)", line.toString(), getPathName(), e); 
	    	} 
    	
    }
    public void println(FevString line) throws FevExportException {
    	print(line);
	    println();
    }
    /**
     * The parameters are passed as an Object array so each FevString fills one format specifier,
     * for example "%s=%s" with two values.
     */
    public void printf(String format, FevString... parameters){
        String result = String.format(format,  (Object[]) parameters);
        print(result);
    }
    /**
     * Unlike the FevString overload, this one declares no checked exception and reports failures
     * through fatalReportExceptionThrow.
     */
    public void print(String line)  {
	try {
		bufferedWriter.write(line);
	} catch (IOException e) {
		Log.fatalReportExceptionThrow("IO error writing [%s] to %s (%s)", line, getPathName(), e); 
	} 
}
public void println(String line) throws FevExportException{
	print(line);
    println();
}
    /**
     * Writes the metadata count line and then each encoded metadata line, forming the second
     * counted section the reader expects.
     */
    void writeMetadata(FevExportProductionMetadata exportProductionMetadata) throws FevExportException
    {
		try{
		    ArrayList<FevString> exportProductionMetaDataStringList = exportProductionMetadata.encodeToStringList();
		    println(new FevString(Integer.valueOf(exportProductionMetaDataStringList.size()).toString()));
		    for ( FevString exportMetaDataLine : exportProductionMetaDataStringList) {
				println(exportMetaDataLine);
			}
		} catch (FevExportException e) {
			Log.fatalExportExceptionThrow("Error writing meta data to file (%s) %s", e, getPathName());
		}
    }
    
    /**
     * Metadata must be written before bufferedWriter.close, since closing flushes the buffered
     * characters into baos; toByteArray is taken only after that so it captures every byte. The
     * writer cannot be used for more output after this.
     */
    public void close(FevExportProductionMetadata exportProductionMetadata) throws FevExportException{
    	writeMetadata(exportProductionMetadata);
		try {
			bufferedWriter.close();
			baos.flush();
		} catch (IOException e)
		{
			Log.fatalReportExceptionThrow("Error(%s) trying to flush and shred FevTextFile writer on %s ", e, getPathName());
		}
		data = baos.toByteArray();
		if (data == null) {
			Log.infoBad("(%s) Null data for report. Not written to disk.");
		}
		writeDataToDisk();        
    }
    /**
     * Closes the writer so buffered text reaches baos, but nothing is written to disk.
     */
    public void terminate() {
    	try {
			bufferedWriter.close();
		} catch (IOException e) {
		}     
    }
	/**
	 * Creates the parent directories from the path minus its last component, creates the file, and
	 * writes the data as one sized byte array before flushing and closing.
	 */
	private void writeDataToDisk()
	{
		String pathToFile = new FevString(getPathName()).stripLastPathComponent().toString();
		new File(pathToFile).mkdirs();
        
        try {
				textFile.createNewFile();
		} catch (IOException e) {
	    		Log.fatal("Error trying to create file: %s, [%s]", getPathName(), e);
		}
            FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(textFile);
			} catch (FileNotFoundException e1) {
		    	Log.fatal("Error trying to get a file output stream for file: %s [%s]", getPathName(), e1);
			}
	        FevOutputStream out = FevOutputStream.getWrappedStream(fos);
	        // Passes the bytes through the doBackup hook, which subclasses can override, before
	        // they are written.
	        data = doBackup(data);
			try {
				out.writeSizedByteArray(data);        
		        out.flushStream();
		        out.closeStream();
			} catch (FevStreamException e) {
				Log.fatal("Exception not handled "+e);
			}       
	        return;
	}
    /**
     * Returns the given array unchanged.
     */
    protected byte[] doBackup(byte[] data) {
        byte[] actualData;
        actualData =  data;
        return actualData;
    }
}
