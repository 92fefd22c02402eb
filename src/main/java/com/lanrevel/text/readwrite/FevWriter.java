/*
 * Collects text written through a buffered UTF-8 writer into an in-memory byte buffer, and writes
 * those bytes to the file only in close(), creating missing parent directories first. Subclasses
 * write through the protected bufferedWriter, and doBackup lets them replace the bytes just before
 * they reach the file. terminate() ends the writer without touching the disk, so a caller uses
 * either close() or terminate().
 */
package com.lanrevel.text.readwrite;

import com.lanrevel.fevmain.initialization.FevInstanceDirectory;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class FevWriter extends FevObject {

	private final static String ENCODING = "UTF-8";
	/**
	 * Character buffer size of the BufferedWriter; text reaches baos when this fills or when the
	 * writer is closed.
	 */
	private final static int BUFFER_SIZE = 1000000;

	private File textFile;
	private String pathName;
	private byte[] data;
	private ByteArrayOutputStream baos;
	/**
	 * All output goes through here, and nothing is on disk until close() runs.
	 */
	protected BufferedWriter bufferedWriter;

	public FevWriter(final File file) {
		textFile = file;
		setupByteArrayWriter();
	}

	public FevWriter(final String pathName) {
		this(FevInstanceDirectory.getFile(pathName));
	}

	protected String getPathName() {
		return textFile.getPath();
	}

	private void setupByteArrayWriter() {
		baos = new ByteArrayOutputStream(10000);
		OutputStreamWriter outputStreamWriter = null;
		try {
			outputStreamWriter = new OutputStreamWriter(baos, ENCODING);
		} catch (UnsupportedEncodingException e) {
			Log.fatalReportExceptionThrow("Problem with encoding %s (%s) while trying to write %s", ENCODING, e, getPathName());
		}
		bufferedWriter = new BufferedWriter(outputStreamWriter, BUFFER_SIZE);
	}

	/**
	 * Closing the BufferedWriter first pushes any buffered characters through the encoder into
	 * baos, so toByteArray below sees the full text; an IOException becomes a FevStreamException
	 * and leaves the file untouched.
	 */
	public void close() throws FevStreamException {

		try {
			bufferedWriter.close();
			baos.flush();

		} catch (IOException e) {
			final String message = String.format("Error(%s) trying to flush and shred FevTextFile writer on %s ", e, getPathName());
			throw new FevStreamException(message);
		}

		data = baos.toByteArray();

		if (data == null) {
			throw new FevStreamException(String.format("Null data for report. Not written to disk."));
		} else {
			try {
				writeDataToDisk();
			} catch (FevStreamException e) {
				throw e;
			}
		}

	}

	/**
	 * Drops the collected text: closes the writer, never writes to disk, and ignores any
	 * IOException from closing.
	 */
	public void terminate() {
		try {
			bufferedWriter.close();
		} catch (IOException e) {
		}
	}

	private void writeDataToDisk() throws FevStreamException {
		// Creates the parent directory of the target path; the boolean from mkdirs is ignored, so
		// directories that already exist cause no error.
		String pathToFile = new FevString(getPathName()).stripLastPathComponent().toString();
		new File(pathToFile).mkdirs();
		try {
			textFile.createNewFile();
		} catch (IOException e) {
			String message = String.format("Error creating file: %s  %s", textFile.getPath(), e);
			FevStreamException streamException = new FevStreamException(message);
			throw streamException;
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(textFile);
		} catch (FileNotFoundException e) {
			String message = String.format("Error writing to file: %s  %s", textFile.getPath(), e);
			FevStreamException streamException = new FevStreamException(message);
			throw streamException;
		}
		FevOutputStream out = FevOutputStream.getWrappedStream(fos);
		// What the hook returns, not the buffered text, is what gets written.
		data = doBackup(data);
		try {
			out.writeByteArray(data);
			out.flushStream();
			out.closeStream();
		} catch (FevStreamException e) {
			try {
				fos.close();
			} catch (IOException closeError) {
			}
			throw e;
		}
	}

	// hook for subclasses; returns the bytes that are written to the file
	protected byte[] doBackup(final byte[] data) {
		return data;
	}
}
