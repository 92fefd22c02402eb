/*
 * Streams a FevBigByteArray one byte at a time by keeping a segment index and a position inside
 * that segment. Reads go through the array, which returns -1 once the index passes the last
 * segment. Mark and reset save and restore both counters and ignore the read limit.
 */
package com.lanrevel.fev.blobstuff;

import java.io.IOException;
import java.io.InputStream;

public class FevBigByteArrayInputStream extends InputStream
{
	private FevBigByteArray bigByteArray;
	private int segmentNumber = 0;
	private int segmentPosition = 0;
	private int markSegmentNumber = 0;
	private int markSegmentPosition = 0;
	
	public FevBigByteArrayInputStream(FevBigByteArray bigByteArray)
	{
		this.bigByteArray = bigByteArray;
	}
	
	@Override
	public int available() throws IOException 
	{
		return super.available();
	}

	@Override
	public boolean markSupported()
	{
		return true;
	}
	
	@Override
	public void mark(int readLimit)
	{
		markSegmentNumber = segmentNumber;
		markSegmentPosition = segmentPosition;
	}
	
	@Override
	public void reset()
	{
		segmentNumber = markSegmentNumber;
		segmentPosition = markSegmentPosition;
	}

	@Override
	public int read() throws IOException 
	{
		int value = bigByteArray.read(segmentNumber, segmentPosition);
		// -2 means the end of the current segment; move on to the next one.
		while (value == -2)
		{
			segmentNumber++;
			segmentPosition = 0;
			value = bigByteArray.read(segmentNumber, segmentPosition);
		}
		// The position only advances on a real byte, so repeated reads at the end keep returning
		// -1.
		if (value != -1)
		{
			segmentPosition++;
		}
		return value;
	}

}
