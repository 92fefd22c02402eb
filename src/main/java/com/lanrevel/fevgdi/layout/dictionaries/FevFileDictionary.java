/*
 * Holds a locale-keyed dictionary whose contents are streamed to and from a file named after its
 * encoded ID. That file lies in the dictionaries assets directory for the current server number
 * and account. Both its name and its description are the encoded ID. The script-loading hook is
 * empty, so contents come only from reads through the stream constructor or loadFromDisk. copy()
 * serializes to memory and reads the bytes back, then gives the copy this dictionary's override
 * hierarchy.
 */
package com.lanrevel.fevgdi.layout.dictionaries;

import com.lanrevel.fevmain.FevMain;
import com.lanrevel.fevmain.initialization.FevInstanceDirectory;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class FevFileDictionary extends FevDictionary implements FevStreamable {
	public FevFileDictionary(FevLocale dictionaryLocale) {
		super(new FevDictionaryID(dictionaryLocale));
	}

	public String getFilePath() {
		// The path is computed on each call from the current server number and account name, so
		// loads and writes follow whatever values those return at that moment.
		return new File(FevInstanceDirectory.getDictionariesAssetsDirectory(FevMain.getFevMain().getServerNumber(), FevMain.getFevMain().getAccountName()), getDictionaryID().encodeToString()).getPath();
	}

	@Override
	public FevString getDictionaryName() {
		return new FevString(getDictionaryID().encodeToString());	// return the dictionary ID as a string
	}

	@Override
	public FevString getDictionaryDescription() {
		return new FevString(getDictionaryID().encodeToString());	// return the dictionary ID as a string
	}

	//overridden not to have same behavior as parent
	@Override
	protected void loadLayoutMessageAndMemoScripts() {
		// Empty, so this dictionary does not run the parent's script loading.
		return;
	}

	/**
	 * Makes an independent copy by writing this dictionary into a byte buffer and building a new
	 * dictionary from those bytes. The override hierarchy is then set on the copy from this
	 * dictionary's hierarchy.
	 */
	public FevFileDictionary copy() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		FevOutputStream out = FevOutputStream.getWrappedStream(baos);
		try {
			write(out);
			out.closeStream();
		} catch (FevStreamException ex) {
			Log.fatal("Stream exception serializing dictionary: %s", ex);
		}
		byte[] data = baos.toByteArray();

		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		FevInputStream in = FevInputStream.getWrappedStream(bais);
		FevFileDictionary copy = null;
		try {
			copy = new FevFileDictionary(in);
		} catch (FevStreamException ex) {
			Log.fatal("Stream exception de-serializing file dictionary: %s", ex);
		}

		copy.setOverrideHierarchy(this.getOverrideHierarchy());

		return copy;
	}

	/**
	 * The stream is closed in finally, so a failed write still releases the file; FileOutputStream
	 * replaces any existing file contents.
	 */
	public void writeStoreToDisk() throws FevStreamException {
		FevOutputStream out = getOutputStream();
		try {
			write(out);
		} finally {
			out.closeStream();
		}
	}

	/**
	 * A missing file gives a null stream, and the method returns leaving the current contents
	 * unchanged.
	 */
	public void loadFromDisk() throws FevStreamException {
		FevInputStream in = getInputStream();
		if (in == null) {
			return;
		}
		try {
			read(in);
		} finally {
			in.closeStream();
		}
	}

	private FevOutputStream getOutputStream() {
		File streamableFile = new File(getFilePath());

		FileOutputStream streamableFileOutputStream = null;
		try {
			streamableFileOutputStream = new FileOutputStream(streamableFile);
		} catch (FileNotFoundException ex) {
			Log.fatal("Cannot create %s on disk", getFilePath());
		}

		return FevOutputStream.getWrappedStream(streamableFileOutputStream);
	}

	private FevInputStream getInputStream() {
		File dictionaryFile = new File(getFilePath());
		FileInputStream streamableFileInputStream = null;
		try {
			streamableFileInputStream = new FileInputStream(dictionaryFile);
		} catch (FileNotFoundException ex) {
			// A missing file is turned into null instead of an error, which loadFromDisk treats as
			// nothing to load.
			return null;
		}

		return FevInputStream.getWrappedStream(streamableFileInputStream);
	}

	/**
	 * Rebuilds a dictionary from a stream; copy() uses it to read back the serialized bytes.
	 */
	public FevFileDictionary(FevInputStream in) throws FevStreamException {
		super(in);
	}
}
