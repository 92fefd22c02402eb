/*
 * Holds a window onto a byte array, given by a start offset and a length, and hands out streams
 * that read only that window. The array is stored by reference, not copied.
 */
package com.lanrevel.fev;

import com.lanrevel.fevstream.FevInputStream;

import java.io.ByteArrayInputStream;

public class FevData {

	private byte[] recordData;

	private int recordDataStartPosition;

	private int recordDataLength;

	public FevData(byte[] recordData, int recordDataStartPosition, int recordDataLength) {
		super();

		this.recordData = recordData;
		this.recordDataStartPosition = recordDataStartPosition;
		this.recordDataLength = recordDataLength;

	}

	public FevData() {
		super();
	}

	public byte[] getRecordData() {
		return recordData;
	}

	public int getRecordDataLength() {
		return recordDataLength;
	}

	public int getRecordDataStartPosition() {
		return recordDataStartPosition;
	}

	public FevInputStream getFevInputStream() {

		// Each call builds a fresh stream positioned at the window start, so separate callers read
		// independently of one another.
		ByteArrayInputStream bais = new ByteArrayInputStream(recordData, recordDataStartPosition, recordDataLength);

		FevInputStream fevInputStream = FevInputStream.getWrappedStream(bais);

		return fevInputStream;

	}

}
