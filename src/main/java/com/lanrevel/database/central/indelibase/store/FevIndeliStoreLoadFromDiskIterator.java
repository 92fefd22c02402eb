package com.lanrevel.database.central.indelibase.store;

import com.lanrevel.database.central.indelibase.FevIndeliRecord;
import com.lanrevel.fev.blobstuff.FevBigByteArrayInputStream;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.util.Log;

import java.util.Iterator;

/**
 * 
 * Iterator implementation for loading an Indeli Store into memory from disk
 * 
 */
public class FevIndeliStoreLoadFromDiskIterator implements Iterator<FevIndeliRecord> {
	private FevIndeliStore fevIndeliStore;
	private FevInputStream fevInputStream;
	private long bytesRead;

	/**
	 * reads allData from the indeli store if that has not happened yet
	 * 
	 * @param fevIndeliStore
	 */
	public FevIndeliStoreLoadFromDiskIterator(FevIndeliStore fevIndeliStore) {
		this.fevIndeliStore = fevIndeliStore;

		// reading back from disk makes no sense for a bulk write store
		if (fevIndeliStore.isBulkWrite())
			Log.fatal("Cannot get an iterator on a bulk write store");

		// The data is loaded once; later iterators reuse the same allData.
		if (fevIndeliStore.getAllData() == null)
			fevIndeliStore.readIndeliStoreIntoMemory();

		FevBigByteArrayInputStream fevBigByteArrayInputStream = new FevBigByteArrayInputStream(
				fevIndeliStore.getAllData());
		fevInputStream = FevInputStream.getWrappedStream(fevBigByteArrayInputStream, 0);
		try {
			// This aligns the stream with the first record, so bytesRead counts from the end of
			// the header.
			fevInputStream.skipStream(FevFileIndeliStore.HEADER_LENGTH);
		} catch (FevStreamException e) {
			Log.fatal("Error skipping header in indeli store");
		}
	}

	/**
	 * whether there are bytes left to read
	 * 
	 * @return true if there is more to read in the underlying data store
	 */
	public boolean hasNext() {
		// bytesRead excludes the header, so the header length is subtracted: with allData 108
		// bytes long, records remain while bytesRead is below 100.
		return bytesRead < fevIndeliStore.getAllData().length() - FevFileIndeliStore.HEADER_LENGTH;
	}

	/**
	 * build a FevIndeliRecord from the input stream and hand it back
	 * 
	 * @return the next FevIndeliRecord
	 */
	public FevIndeliRecord next() {
		FevIndeliRecord record = new FevIndeliRecord(fevIndeliStore.allData);
		record.read(fevInputStream, bytesRead);
		// This must equal the bytes the record consumed from the stream, or the offset passed to
		// the next read goes out of step.
		bytesRead += record.getBufferLength();
		return record;
	}

	public long getBytesRead() {
		return bytesRead;
	}

	/**
	 * can't remove data from the IndeliStore - it's INDELIBLE!!!!!
	 */
	public void remove() {
		Log.fatal("Cannot remove data fromt he IndeliStore - it is INDELIBLE!!!!");
	}
}
