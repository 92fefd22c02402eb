package com.lanrevel.fev.blobstuff;

import com.lanrevel.fevmain.FevMain;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * In places, Fev requires read only blob like static tables.
 * Static tables 
 * - must not be more than 1 gig in size so they can fit in a JVM without blowing up
 * - must not be written to
 * They will be used as a collection of read only segments which are less than 1 gig in size.
 * A blob is basically just a bunch of segments right now.
 */

public class FevBigByteArray extends FevObject implements FevStreamable
{
	/**
	 * 1024*1024*1024 is 1,073,741,824 bytes, below Integer.MAX_VALUE, so one segment fits in a
	 * single Java byte array and int indexes reach every byte.
	 */
	public static final int DESIRED_MAX_SEGMENT_SIZE =  1024*1024*1024;
	/**
	 * Strictly greater, so a size of exactly DESIRED_MAX_SEGMENT_SIZE is not large.
	 */
	public static boolean isLargeDataSize(long dataSize)
	{
		return dataSize > DESIRED_MAX_SEGMENT_SIZE;
	}
	private ArrayList<FevBigByteArraySegment> segments = new ArrayList<FevBigByteArraySegment>();

	public FevBigByteArray()
	{
	}

	public FevBigByteArray(byte[] data, long offset)
	{
		FevBigByteArraySegment segment = new FevBigByteArraySegment(offset, data);
		segments.add(segment);
	}

	public byte[] getFirstSegmentData()
	{
		if (segments.size() == 0)
		{
			return null;
		}
		return  segments.get(0).getData();
	}
	
	/**
	 * Returns the first segment whose end lies past position, so a position below the first
	 * segment's offset still maps to the first segment. Past the end it logs fatal and returns
	 * null.
	 */
	public byte[] getSegmentDataThatContainsPosition(long position)
	{
		for (FevBigByteArraySegment segment : segments)
		{
			if (position < segment.getOffset() + segment.length())
			{
				return segment.getData();
			}
		}
		Log.fatal("Attempt to get data for position that is beyond the end of the big byte array: %d", position);
		return null;
	}
	
	public int getSegmentIndexThatContainsPosition(long position)
	{
		for (int segmentIndex = 0; segmentIndex < segments.size(); segmentIndex++)
		{
			FevBigByteArraySegment segment = segments.get(segmentIndex);
			if (position < segment.getOffset() + segment.length())
			{
				return segmentIndex;
			}
		}
		Log.fatal("Attempt to get segment index for position that is beyond the end of the big byte array: %d", position);
		return -1;
	}

	/**
	 * -1 means segmentNumber is past the last segment, while a segment returns -2 past its own
	 * end. The input stream relies on telling these apart.
	 */
	public int read(int segmentNumber, int position)
	{
		if (segmentNumber >= segments.size())
		{
			return -1;
		}
		return segments.get(segmentNumber).read(position);
	}

	/**
	 * Returns this when there are no segments, one segment, or every segment but the last already
	 * reaches DESIRED_MAX_SEGMENT_SIZE. Otherwise it builds a new array whose offsets start at 0.
	 */
	public FevBigByteArray compact()
	{
		if (segments.size() == 1)
		{
			return this;
		}
		boolean compacted = true;
		for (int segmentIndex = 0; segmentIndex < segments.size()-1; segmentIndex++ )
		{
			FevBigByteArraySegment segment = segments.get(segmentIndex);
			if (segment.length() < DESIRED_MAX_SEGMENT_SIZE)
			{
				compacted = false;
				break;
			}
		}
		if (compacted)
		{
			return this;
		}
		// We have multiple segments.
		// Find out the size of each of the compacted segments.
		// A segment in the compacted array is as big as possible without exceeding the DESIRED_MAX_SEGMENT_SIZE.
		ArrayList<Integer> compactedSegmentLengths = new ArrayList<Integer>();
		// Greedy packing in list order. With M = 1024*1024, lengths 600M, 300M and 200M give 900M
		// (900M+200M reaches the limit), then 200M.
		int currentSegmentDataLength = 0;
		for (int segmentIndex = 0; segmentIndex < segments.size(); segmentIndex++ )
		{
			FevBigByteArraySegment segment = segments.get(segmentIndex);
			int segmentLength = segment.getData().length;
			int length = segmentLength + currentSegmentDataLength;
			if (length < DESIRED_MAX_SEGMENT_SIZE)
			{
				// if this one won't fill up the current segment, add it.
				currentSegmentDataLength = currentSegmentDataLength + segmentLength;
			}
			else
			{
				// put the current segment in the list and start a new one with this segments length.
				compactedSegmentLengths.add(currentSegmentDataLength);
				currentSegmentDataLength = segmentLength;
			}
		}
		if (currentSegmentDataLength > 0)
		{
			// last segment is not full but there is something in it
			compactedSegmentLengths.add(currentSegmentDataLength);
		}
		FevBigByteArray compactedBigByteArray = new FevBigByteArray();
		byte[] compactedSegmentData = new byte[compactedSegmentLengths.get(0)];
		long offset = 0;
		int compactedSegmentIndex = 0;
		currentSegmentDataLength = 0;
		for (int segmentIndex=0; segmentIndex<segments.size(); segmentIndex++)
		{
			FevBigByteArraySegment segment = segments.get(segmentIndex);
			byte[] segmentData = segment.getData();
			System.arraycopy(segmentData,0,compactedSegmentData,currentSegmentDataLength,segmentData.length);
			currentSegmentDataLength += segmentData.length;
			if (currentSegmentDataLength == compactedSegmentData.length)
			{
				FevBigByteArraySegment compactedSegment = new FevBigByteArraySegment(offset, compactedSegmentData);
				offset += compactedSegmentData.length;
				compactedBigByteArray.segments.add(compactedSegment);
				if (segmentIndex < segments.size()-1)
				{
					compactedSegmentIndex++;
					compactedSegmentData = new byte[compactedSegmentLengths.get(compactedSegmentIndex)];
					currentSegmentDataLength = 0;
				}
			}
		}
		return compactedBigByteArray;
	}

	/**
	 * Total bytes taken in by the append methods, and the offset an appended FevBigByteArray must
	 * start at. The constructors and read do not update it.
	 */
	private long nextOffset = 0;
	/**
	 * Each call adds the data as its own segment without copying it. Appending 10 and then 5 bytes
	 * to an empty array returns 0, then 10.
	 */
	public long append(byte[] data)
	{
		long offsetOfThisData = 0;
		if (segments.size() == 0)
		{
			FevBigByteArraySegment segment = new FevBigByteArraySegment(nextOffset, data);
			segments.add(segment);
		}
		else
		{
			FevBigByteArraySegment lastSegment = segments.get(segments.size()-1);
			offsetOfThisData = lastSegment.getOffset() + lastSegment.getData().length;
			FevBigByteArraySegment segment = new FevBigByteArraySegment(offsetOfThisData, data);
			segments.add(segment);
		}
		nextOffset = nextOffset + data.length;
		return offsetOfThisData;
	}

	public long getStartingOffset()
	{
		if (segments.size() == 0)
		{
			return 0;
		}
		else
		{
			return segments.get(0).getOffset();
		}
	}

	/**
	 * Segments are shared, not copied. When the starting offset differs from nextOffset nothing is
	 * added, and both paths return the nextOffset held before the call.
	 */
	public long append(FevBigByteArray bigByteArray)
	{
		// The offset of the bigBytesArray that you are appending has to match the next offset for the array that we are appending to.
		if (bigByteArray.getStartingOffset() == nextOffset)
		{
			for(FevBigByteArraySegment segment : bigByteArray.segments)
			{
				segments.add(segment);
			}
			long startingOffset = nextOffset;
			nextOffset = nextOffset + bigByteArray.length();
			return startingOffset;
		}
		return nextOffset;
	}

	public void addSegment(long offset, FevBigByteArray bigByteArray) 
	{
		if (bigByteArray.segments.size() != 1)
		{
			Log.fatal("Unexpected multi segement big byte array.");
		}
		FevBigByteArraySegment addedSegment = new FevBigByteArraySegment(offset, bigByteArray.getFirstSegmentData());
		int insertIndex = 0;
		for (int segmentIndex=segments.size()-1; segmentIndex>=0; segmentIndex--)
		{
			FevBigByteArraySegment segment = segments.get(segmentIndex);
			if (segment.getOffset() < offset)
			{
				insertIndex = segmentIndex + 1;
				break;
			}
		}
		segments.add(insertIndex, addedSegment);
	}

	public void addSegment(FevBigByteArraySegment segment) 
	{
		segments.add(segment);
	}

	public FevBigByteArraySegment getCurrentSegment()
	{
		if (segments.size() == 0)
		{
			return null;
		}
		return segments.get(segments.size()-1);
	}

	public long length() 
	{
		long length = 0;
		for (FevBigByteArraySegment segment : segments)
		{
			byte[] data = segment.getData();
			length = length + data.length;
		}
		return length;
	}

	/**
	 * Multiplicative checksum over unsigned bytes, wrapping mod 2^64. Because count restarts at 1
	 * in each segment, the same bytes split differently hash differently. Bytes {0x00, 0x02} in
	 * one segment give 2, then 2*5 = 10.
	 */
	public long hash()
	{
		long hash = 1;
		for (FevBigByteArraySegment segment : segments)
		{
			final byte[] segmentData = segment.getData();
			int count = 1;
			for(final byte b : segmentData)
			{
				int ib = (0x000000FF & (int) b);
				ib += ( 1 + count++ );
				hash *= ib;
				// A zero product would make every later product zero, so the hash restarts from
				// this byte's 1-based index.
				if (hash == 0)
				{
					hash = count-1;
				}
			}
		}
		return hash;
	}

	/**
	 * Each segment is framed by markers 11010 and 11011 around a sized array, and
	 * read(FevInputStream) expects exactly this framing.
	 */
	public void writeSegments(FevOutputStream out) throws FevStreamException
	{
		for (FevBigByteArraySegment segment : segments)
		{
			byte[] data = segment.getData();
			out.writeMarker((short) 11010);
			out.writeSizedByteArray(data);
			out.writeMarker((short) 11011);
		}
	}

	public void streamSegmentData(FevOutputStream out) throws FevStreamException
	{
		for (FevBigByteArraySegment segment : segments)
		{
			byte[] data = segment.getData();
			out.writeSizedByteArray(data);
		}
	}
	
	public void streamIndelibaseSegmentData(FevOutputStream out) throws FevStreamException
	{
		for (FevBigByteArraySegment segment : segments)
		{
			byte[] data = segment.getData();
			out.writeByteArray(data);
		}
	}

	/**
	 * Layout is marker 12010, segment count, framed segments, hash, marker 12011.
	 * read(FevInputStream) consumes them in the same order.
	 */
	@Override
	public void write(FevOutputStream out) throws FevStreamException
	{
		out.writeMarker((short)12010);
		out.writeInt(segments.size());
		writeSegments(out);
		{
			long hash = hash();
			out.writeLong(hash);
		}
		out.writeMarker((short)12011);
	}

	/**
	 * Needs at least one segment. The first 8 bytes of the first segment hold the total length in
	 * the layout putLengthAtFrontOfBuffer writes.
	 */
	public long getIndeliStoreLength()
	{
		long length = 0;
		try 
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(segments.get(0).getData());
			FevInputStream in = FevInputStream.getWrappedStream(bais, 0);
			length = in.readLong();
		} 
		catch (FevStreamException e) 
		{
			Log.fatal("Error reading length" + e);
		}
		return length;
	}

	/**
	 * This appends to any existing segments, so use it on an empty instance, as
	 * constructFevBigByteArrayFromInputStream does. Offsets are rebuilt from 0, and the hash is
	 * checked only after every segment is read.
	 */
	@Override
	public void read(FevInputStream in) throws FevStreamException 
	{
		in.readMarker((short)12010);
		int numberSegments = in.readInt();
		long offset = 0;
		for (int segmentIndex = 0; segmentIndex < numberSegments; segmentIndex++)
		{
			in.readMarker((short) 11010);
			byte[] data =  in.allocateAndReadByteArray();
			in.readMarker((short) 11011);
			FevBigByteArraySegment segment = new FevBigByteArraySegment(offset, data);
			segments.add(segment);
			offset = offset + data.length;
		}
		long senderHash  = in.readLong();
		if (senderHash != hash())
		{
			Log.fatalFevStreamExceptionThrow("Bad transmission");
		}
		in.readMarker((short)12011);
	}

	public static FevBigByteArray constructFevBigByteArrayFromInputStream(
			FevInputStream in) throws FevStreamException {
		FevBigByteArray bigByteArray = new FevBigByteArray();
		bigByteArray.read(in);
		return bigByteArray;
	}

	/**
	 * An input under DESIRED_MAX_SEGMENT_SIZE becomes one segment whose first 8 bytes should equal
	 * length, and a mismatch is only logged. Larger inputs are split on record boundaries. In
	 * cloud execution the segments and nextOffset are then replaced by the decrypted copy.
	 */
	public void readFromIndeliStoreAndDecrypt(long headerLength, long length, FevInputStream in) throws FevStreamException {
		if (length < DESIRED_MAX_SEGMENT_SIZE)
		{
			byte[] data = new byte[(int) length];
			in.readByteArray(data);
			FevBigByteArraySegment segment = new FevBigByteArraySegment(0, data);
			segments.add(segment);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			FevInputStream dataInputStream = FevInputStream.getWrappedStream(bais, 0);
			long lengthInData = dataInputStream.readLong();
			if (lengthInData != length)
			{
				// The length stored at the front of the data should match the length given.
				Log.info("FevBigByteArray. Lengths don't match");
			}
		}
		else
		{
			readFromLargeIndeliStore(headerLength, length, in);
		}
		if (FevMain.getFevMain().isCloudExecution())
		{
			FevBigByteArray decryptedBigByteArray = decryptIndeliStoreData(headerLength);
			this.segments = decryptedBigByteArray.segments;
			this.nextOffset = decryptedBigByteArray.nextOffset;
		}
	}

	/**
	 * Each pass fills the buffer after the carried-over bytes and cuts a segment at the last whole
	 * record. The partial record then moves to the front of a fresh buffer. Segment offsets count
	 * only committed bytes.
	 */
	private void readFromLargeIndeliStore(long headerLength, long length, FevInputStream in) throws FevStreamException 
	{
		// We're going to copy the data from this input stream to memory until it gets close to DESIRED_MAX_SEGMENT_SIZE.
		// Data has to be whole records within the segment. A record has an integer length in its first 4 bytes;
		// the first segment starts with a header of headerLength bytes.
		long totalBytesRead = 0;
		byte[] data = new byte[DESIRED_MAX_SEGMENT_SIZE];
		boolean firstSegment = true;
		int amountLeftOverFromLastSegment = 0; // from last big byte segment.
		int bufferSizeRemaining = DESIRED_MAX_SEGMENT_SIZE; // at the beginning of the loop there is always at least this much room in the buffer.
		while (totalBytesRead < length)
		{
			bufferSizeRemaining = DESIRED_MAX_SEGMENT_SIZE - amountLeftOverFromLastSegment;
			// Fill the data buffer
			int bytesRead = in.readByteArray(data, amountLeftOverFromLastSegment, bufferSizeRemaining);
			if (bytesRead == -1)
			{
				// end of stream
				break;
			}
			if (bytesRead > 0)
			{
				// we read some bytes from the stream.
				// Save off the maximum whole number of records.
				int segmentLength = getLengthOfMaximumWholeRecords(headerLength, data, bytesRead+amountLeftOverFromLastSegment, firstSegment);
				byte[] segmentData = Arrays.copyOf(data, segmentLength);
				FevBigByteArraySegment segment = new FevBigByteArraySegment(totalBytesRead, segmentData);
				// Put the remaining data, if there is some in a new buffer.
				byte[] nextSegmentData = new byte[DESIRED_MAX_SEGMENT_SIZE];
				System.arraycopy(data, segmentLength, nextSegmentData, 0, bytesRead+amountLeftOverFromLastSegment-segmentLength);
				amountLeftOverFromLastSegment = bytesRead+amountLeftOverFromLastSegment-segmentLength;
				bufferSizeRemaining = DESIRED_MAX_SEGMENT_SIZE - amountLeftOverFromLastSegment;
				data = nextSegmentData;
				// add the the big byte array.
				segments.add(segment);
				// Increase the amount read
				totalBytesRead = totalBytesRead + segmentLength;
				firstSegment = false;
			}
		}
	}

	/**
	 * A record is a 4-byte length followed by that many bytes, and the header counts only in the
	 * first segment. With 100 valid bytes, a 10-byte header and 34-byte records, this returns 78,
	 * because a third record would end at 112.
	 */
	private int getLengthOfMaximumWholeRecords(long headerLength, byte[] data, int numberValidBytesInBuffer, boolean firstSegment)
	{
		int segmentLength = 0;
		final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
		FevInputStream in = FevInputStream.getWrappedStream(byteArrayInputStream);
		boolean moreRecords = true;
		try 
		{
			if (firstSegment)
			{
				byte[] header = new byte[(int) headerLength]; 
				in.readByteArray(header);
				segmentLength = (int)(segmentLength + headerLength);
			}
			while (moreRecords)
			{
				int dataLength = in.readInt();
				if (dataLength < 0)
				{
					Log.fatalFevStreamExceptionThrow("Bad parse of data length in encrypted stream");
				}
				if (segmentLength + dataLength + 4 > numberValidBytesInBuffer)
				{
					return segmentLength;
				}
				in.skipStream(dataLength);
				segmentLength = segmentLength + dataLength + 4;
				// Fewer than 4 bytes left cannot hold another record length.
				if (segmentLength >= numberValidBytesInBuffer - 3)
				{
					// this is when we are just short of the total bytes that we got from the stream.
					moreRecords = false;
				}
			}
		} 
		catch (FevStreamException e) 
		{
			Log.fatal("Exception not handled " + e);
		}
		return segmentLength;
	}

	/**
	 * Only the first segment skips the header. Because decryptIndeliStoreSegment returns the same
	 * segment, writing the length also changes this array's first buffer. Needs at least one
	 * segment.
	 */
	public FevBigByteArray decryptIndeliStoreData(long headerLength) 
	{
		FevBigByteArray decryptedBigByteArray = new FevBigByteArray();
		long offset = 0;
		int headerSkipLength = (int) headerLength;
		for (FevBigByteArraySegment segment : segments)
		{
			FevBigByteArraySegment decryptedSegment = segment.decryptIndeliStoreSegment(offset, headerSkipLength);
			decryptedSegment = decryptedSegment.getCopyWithUpdatedOffset(offset);
			decryptedBigByteArray.segments.add(decryptedSegment);
			offset = offset + segment.length();
			headerSkipLength = 0;
		}
		long length = decryptedBigByteArray.length();
		putLengthAtFrontOfBuffer(length, decryptedBigByteArray.segments.get(0).getData());
		decryptedBigByteArray.nextOffset = length;
		return decryptedBigByteArray;
	}

	public FevBigByteArray encryptIndeliStoreData(long headerLength) 
	{
		return this;
	}
	

	// Writes the length big-endian into the first 8 bytes of the buffer.
	private void putLengthAtFrontOfBuffer(long length, byte[] buffer) 
	{
		// The buffer needs at least 8 bytes. A length of 258 becomes 00 00 00 00 00 00 01 02.
		buffer[0] = (byte)(length >>> 56);
		buffer[1] = (byte)(length >>> 48);
		buffer[2] = (byte)(length >>> 40);
		buffer[3] = (byte)(length >>> 32);
		buffer[4] = (byte)(length >>> 24);
		buffer[5] = (byte)(length >>> 16);
		buffer[6] = (byte)(length >>>  8);
		buffer[7] = (byte)(length >>>  0);
	}

	public void fixUpLengthOfFirstSegment() 
	{
		
		long length = length();
		byte[] firstSegmentData = getFirstSegmentData();
		if (firstSegmentData == null)
		{
			Log.fatal("Unexpected null first segment in big byte array");
		}
		putLengthAtFrontOfBuffer(length, firstSegmentData);
	}

	/**
	 * Handles one segment only. With none, segments.get(0) throws IndexOutOfBoundsException. The
	 * result's nextOffset stays 0.
	 */
	public FevBigByteArray decrypt() 
	{
		if (segments.size() > 1)
		{
			Log.fatal("Attempt to decrypt a big byte array with more than 1 (%d) segment.", segments.size());
		}
		FevBigByteArraySegment decryptedSegment = segments.get(0).decrypt();
		FevBigByteArray decryptedBigByteArray = new FevBigByteArray();
		decryptedBigByteArray.segments.add(decryptedSegment);
		return decryptedBigByteArray;
	}

	public FevBigByteArray encrypt() 
	{
		if (segments.size() > 1)
		{
			Log.fatal("Attempt to encrypt a big byte array with more than 1 (%d) segment.", segments.size());
		}
		FevBigByteArraySegment encryptedSegment = segments.get(0).encrypt();
		FevBigByteArray encryptedBigByteArray = new FevBigByteArray();
		encryptedBigByteArray.segments.add(encryptedSegment);
		return encryptedBigByteArray;
	}
}
