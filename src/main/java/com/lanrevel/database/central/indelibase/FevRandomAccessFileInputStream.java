/*
 * Presents a RandomAccessFile as a sequential InputStream starting at a given position. Every read
 * delegates directly to the file, so reads advance the file's own pointer, which the file shares
 * with any other user. Mark and reset are not supported.
 */
package com.lanrevel.database.central.indelibase;

import com.lanrevel.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class FevRandomAccessFileInputStream extends InputStream {
	private RandomAccessFile randomAccessFile;
	private byte[] buffer;

	public void mark(int i) {
		Log.fatal("Random access file input stream does not support mark");
	}

	public void reset() {
		Log.fatal("Random access file input stream does not support reset");
	}

	public boolean markSupported() {
		return false;
	}

	public FevRandomAccessFileInputStream(RandomAccessFile randomAccessFile, long startPosition) {
		super();

		this.randomAccessFile = randomAccessFile;

		try {
			// The seek happens only once; if anything else moves the file pointer afterwards,
			// later reads start from that new position.
			randomAccessFile.seek(startPosition);
		} catch (IOException e) {
			Log.fatal("Error reading random access file: %s", e);
		}
	}

	public int read(byte[] b, int off, int len) throws IOException {
		return randomAccessFile.read(b, off, len);
	}

	public int read(byte[] b) throws IOException {
		return randomAccessFile.read(b);
	}

	public int read() throws IOException {
		return randomAccessFile.read();
	}
}
