/*
 * Holds one byte array plus the absolute offset where it begins within a FevBigByteArray.
 */
package com.lanrevel.fev.blobstuff;

import com.lanrevel.object.FevObject;

public class FevBigByteArraySegment extends FevObject
{
	private long offset;
	private byte[] data;
	public FevBigByteArraySegment(long offset, byte[] data)
	{
		this.offset = offset;
		this.data = data;
	}
	
	/**
	 * Returns the byte as an unsigned value from 0 to 255, so byte -1 reads as 255. A result of -2
	 * means the position is past the end, which cannot be confused with data.
	 */
	public int read(int position) 
	{
		if (position >= data.length)
		{
			return -2;
		}
		return 0x000000FF & (int) data[position];
	}
	public long getOffset() 
	{
		return offset;
	}
	public int length()
	{
		return data.length;
	}
	public byte[] getData() 
	{
		return data;
	}
	/**
	 * The new segment shares this segment's byte array rather than copying it.
	 */
	public FevBigByteArraySegment getCopyWithUpdatedOffset(long offset) 
	{
		return new FevBigByteArraySegment(offset, data);
	}
	public FevBigByteArraySegment decryptIndeliStoreSegment(long offset, int skip) 
	{
		return this;
	}
	public FevBigByteArraySegment decrypt() 
	{
		return this;
	}
	public FevBigByteArraySegment encrypt() 
	{
		return this;
	}
}
