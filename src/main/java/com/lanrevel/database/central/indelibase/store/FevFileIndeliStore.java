package com.lanrevel.database.central.indelibase.store;

import com.lanrevel.database.central.indelibase.FevIndeliPersistenceTransaction;
import com.lanrevel.database.central.indelibase.FevRandomAccessFileInputStream;
import com.lanrevel.fev.blobstuff.FevBigByteArray;
import com.lanrevel.fevmain.initialization.FevInstanceDirectory;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.util.FevErrorException;
import com.lanrevel.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The Indeli Store manages the file that contains the INDELIBLE database
 * 
 * 
 * An Indeli Store consists of:
 * 
 * Header contains the encrypted file pointer of the next record
 * 
 * A series of records added by calls to the writeTransaction(transaction)
 * method
 * 
 * 
 * To write to the database, call writeTransaction(transaction). This will:
 * 
 * 1. Fix up the positions in the transaction and convert it to bytes
 * 
 * 2. Either append the bytes to the bulk write buffer, or seek to the next
 * write position and write them to the file immediately, updating the header
 * 
 */
public class FevFileIndeliStore extends FevIndeliStore {

	protected RandomAccessFile indeliStoreFile;

	// a lock is needed to manage the writing to the database file
	private ReentrantLock writeLock = new ReentrantLock(true);

	/*
	 * The entire database starts with an 8-byte header that contains the next
	 * record position to write to. This location is an encrypted location
	 */
	public static final long HEADER_POSITION = 0;
	public static final long HEADER_LENGTH = 8;

	/*
	 * Bulk write means that we use a buffer to fill up with data before
	 * writing to disk on close
	 */
	private static final int BULK_WRITE_BUFFER_STARTING_SIZE = 1000000;
	private boolean bulkWrite = false;
	// the bytes that we eventually will write to disk
	private byte[] bulkWriteBuffer;
	// the pointer to where we are in the buffer
	private int bulkWriteBufferPointer;
	/*
	 * The unencrypted position of the next record, used to fix up the
	 * positions of immediately written transactions
	 */
	private long unencryptedNextWritePointer;

	/**
	 * Opens the store file, creating it (with its header) if it does not
	 * exist yet.
	 * 
	 * Note that we use addressing through a RandomAccessFile, so we need the
	 * READ_WRITE mode since we may not only append
	 * 
	 * @param pathName
	 */
	public FevFileIndeliStore(String pathName, int storeType, boolean bulkWrite) {
		this.bulkWrite = bulkWrite;
		if (bulkWrite) {
			bulkWriteBuffer = new byte[BULK_WRITE_BUFFER_STARTING_SIZE];
			// The buffer starts past the 8 header bytes so buffer offsets equal file offsets; the
			// first transaction is fixed up at position 8, and the header itself is written only
			// on close.
			bulkWriteBufferPointer = (int) HEADER_LENGTH;
		}

		File store = FevInstanceDirectory.getFile(pathName);
		if (!store.exists()) {
			// A new file gets its header here. An existing file keeps its header, whose value
			// tells where the next record goes.
			create(store);
		} else {
			try {
				// In "rws" mode every write, including each header update, is synchronously
				// written to the storage device.
				indeliStoreFile = new RandomAccessFile(store, "rws");
			} catch (FileNotFoundException e) {
				Log.fatal(e, "error getting random access file from file " + pathName);
			}
		}

		this.storeType = storeType;
		if (storeType != FevIndeliStore.INDELI_STORE_DATA_TYPE && storeType != FevIndeliStore.INDELI_STORE_SYSTEM_TYPE
				&& storeType != FevIndeliStore.INDELI_TRANSACTION_CALENDAR_TYPE) {
			Log.fatal("Invalid type for FevIndeliPersistenceTransaction: " + storeType);
		}
	}

	/**
	 * Constructor that allows writes interspersed with reads. Only comes in
	 * non-bulk write mode
	 * 
	 * @param fileName
	 */
	public FevFileIndeliStore(String fileName, int storeType) {
		this(fileName, storeType, false);
	}

	public boolean isBulkWrite() {
		return bulkWrite;
	}

	/************************************************************************************************************/
	/**
	 * Create the transaction file and write the header record to the file
	 * 
	 * The header record of the database is simple: just an 8-byte long that
	 * points to the next position to write to
	 * 
	 * Also constructs the random access file
	 * 
	 * @param store
	 */
	private void create(File store) {
		try {
			// Create a new, empty db file if one does not exist
			String parentDirectoryPath = store.getParent();
			File parentDirectory = new File(parentDirectoryPath);
			// mkdirs returns false when the directory already exists, so only the createNewFile
			// result decides success.
			boolean created = parentDirectory.mkdirs();

			created = store.createNewFile();

			if (!created)
				throw new FevErrorException("Indeli Store not created: " + store);

			indeliStoreFile = new RandomAccessFile(store, "rws");

			// An empty store's next record position is HEADER_LENGTH, 8, directly after the
			// header. Bulk mode skips this because close writes the header.
			if (!bulkWrite)
				writeHeaderToEncyptedDiskFile(HEADER_LENGTH);
		} catch (Exception ex) {
			Log.fatal(ex, "error in database creation");
		}
	}

	/**
	 * Just seek to the beginning of the file and write a long
	 */
	protected void writeHeaderToEncyptedDiskFile(long nextRecordPosition) throws IOException {
		indeliStoreFile.seek(HEADER_POSITION);

		indeliStoreFile.writeLong(nextRecordPosition);
	}

	/**
	 * Call seek on the random access file
	 * 
	 * @param pos
	 */
	protected void seek(long pos) {
		// In bulk mode the data lives in bulkWriteBuffer until close, so file positions have no
		// meaning yet.
		if (bulkWrite)
			Log.fatal("Store should not seek when in bulk write mode");

		try {
			indeliStoreFile.seek(pos);

		} catch (IOException e) {
			Log.fatal(e, "Error seeking the IndeliStore pos: " + pos);
		}
	}

	/**
	 * We know from the header what the next write position is. Return this
	 * from the first 8 bytes of the transaction file
	 * 
	 * @return the next encrypted write position for the store
	 */
	protected long getNextEncryptedWritePosition() {
		if (bulkWrite)
			return bulkWriteBufferPointer;

		long nextWritePosition = 0;
		// seek to the beginning of the file and get the write pointer
		try {
			indeliStoreFile.seek(HEADER_POSITION);
			nextWritePosition = indeliStoreFile.readLong();
		} catch (IOException e) {
			Log.fatal(e, "Error reading next record position");
		}

		return nextWritePosition;
	}

	/************************************************************************************************************/
	/**
	 * Write the transaction object to the store
	 * 
	 * In bulk write mode the data is collected in the bulkWriteBuffer and
	 * only written to file on close
	 * 
	 * @param indeliPersistenceTransaction
	 * 
	 */
	public void writeTransaction(FevIndeliPersistenceTransaction indeliPersistenceTransaction) {
		if (bulkWrite) {
			bulkWriteTransaction(indeliPersistenceTransaction);
		} else {
			immediatelyWriteTransaction(indeliPersistenceTransaction);
		}
	}

	/**
	 * Do an immediate write of the data
	 * 
	 * @param indeliPersistenceTransaction
	 */
	protected void immediatelyWriteTransaction(FevIndeliPersistenceTransaction indeliPersistenceTransaction) {
		// we must not do immediate writes concurrently
		writeLock.lock();
		try {
			// Reading the header, seeking, writing and updating the header must happen as one step
			// under writeLock, or two writers could get the same position.
			long nextEncryptedWritePosition = getNextEncryptedWritePosition();
			seek(nextEncryptedWritePosition);
			// if the store hasn't been read into memory, our unencrypted pointer will be 0;
			// by default, it should be the same as the encrypted write position
			if (unencryptedNextWritePointer == 0) {
				unencryptedNextWritePointer = nextEncryptedWritePosition;
			}

			// set the positions
			indeliPersistenceTransaction.fixUpPositions(unencryptedNextWritePointer);
			// get the bytes of the record (not yet encrypted)
			byte[] transactionData = indeliPersistenceTransaction.getBytes();
			// bump up the point for unencrypted pointer
			unencryptedNextWritePointer += transactionData.length;
			// The two pointers advance by different amounts if encryption changes the length. With
			// the default no-op both move in step: a 100-byte record written at 8 moves both to
			// 108.
			byte[] encryptedTransactionData = encryptTransactionData(transactionData);

			try {
				indeliStoreFile.write(encryptedTransactionData);
				nextEncryptedWritePosition += encryptedTransactionData.length;

				// The header is advanced only after the record bytes are written. If the write
				// throws, the header keeps the old end and the next write starts there again.
				writeHeaderToEncyptedDiskFile(nextEncryptedWritePosition);
			} catch (IOException e) {
				Log.fatal(e, "Error writing to IndeliStore");
			}
		} finally {
			// unlock the file
			writeLock.unlock();
		}
	}

	/**
	 * Write raw test data, passed through actualEncryptTransactionData, at the
	 * next write position and update the header
	 * 
	 * @param transactionData
	 */
	public void immediatelyWriteTestData(byte[] transactionData) {

		// we must not do immediate writes concurrently
		writeLock.lock();
		try {
			long nextWritePosition = getNextEncryptedWritePosition();

			seek(nextWritePosition);

			transactionData = actualEncryptTransactionData(transactionData);

			try {
				indeliStoreFile.write(transactionData);
				nextWritePosition += transactionData.length;

				writeHeaderToEncyptedDiskFile(nextWritePosition);
			} catch (IOException e) {
				Log.fatal(e, "Error writing to IndeliStore");
			}
		} finally {
			// unlock the file
			writeLock.unlock();
		}

	}

	/**
	 * Do a bulk write to the buffer
	 * 
	 * @param indeliPersistenceTransaction
	 */
	private void bulkWriteTransaction(FevIndeliPersistenceTransaction indeliPersistenceTransaction) {
		// we must not write to the buffer concurrently
		writeLock.lock();
		try {
			// No header read is needed here; the buffer pointer is the position the record will
			// have in the file.
			indeliPersistenceTransaction.fixUpPositions(bulkWriteBufferPointer);

			// get the bytes of the record
			byte[] transactionData = indeliPersistenceTransaction.getBytes();

			write(transactionData);
		} finally {
			// unlock the file
			writeLock.unlock();
		}
	}

	/**
	 * Appends bytes to bulkWriteBuffer and so requires bulk mode, the only mode that allocates it.
	 */
	public void write(byte[] transactionData) {
		transactionData = encryptTransactionData(transactionData);

		// keep doubling the size of the array until it fits
		while (bulkWriteBufferPointer + transactionData.length > bulkWriteBuffer.length) {
			// The long cast keeps the doubled size from overflowing int. From the starting size,
			// 2,048,000,000 is the last size that can double into range.
			if ((long) bulkWriteBuffer.length * 2 > Integer.MAX_VALUE) {
				Log.fatal("Data size too large for bulk write");
			}
			try {
				bulkWriteBuffer = Arrays.copyOf(bulkWriteBuffer, bulkWriteBuffer.length * 2);
			} catch (java.lang.OutOfMemoryError e) {
				Log.fatal("Out of memory: %s", e);
			}
		}

		// copy this sucker
		for (int i = 0; i < transactionData.length; i++) {
			bulkWriteBuffer[bulkWriteBufferPointer + i] = transactionData[i];
		}
		// point forward
		bulkWriteBufferPointer += transactionData.length;
	}

	/**
	 * If bulk writing, write out the data to file, then close the file
	 */
	public void close() {
		if (bulkWrite)
			writeBulkArrayToFile();
		try {
			indeliStoreFile.close();
		} catch (IOException e) {
			Log.fatal(e, "Error closing IndeliStore");
		}
	}

	/**
	 * Write the entire bulk array out to file
	 */
	private void writeBulkArrayToFile() {
		try {
			// the header
			indeliStoreFile.seek(0);
			// The header is the buffer pointer itself: after 500 bytes of records it holds 508.
			indeliStoreFile.writeLong(bulkWriteBufferPointer);

			// the rest of it
			indeliStoreFile.write(bulkWriteBuffer, (int) HEADER_LENGTH, bulkWriteBufferPointer - (int) HEADER_LENGTH);
		} catch (IOException e) {
			Log.fatal("Error writing bulk data to file %s", e);
		}
	}

	/************************************************************************************************************/
	/**
	 * Read the whole store from disk into allData, decrypting it. This is
	 * needed to re-load the database from disk
	 */
	public void readIndeliStoreIntoMemory() {
		// The header value is the end of the written data, header included, so it serves as the
		// length to read.
		long length = getNextEncryptedWritePosition();
		FevRandomAccessFileInputStream randomAccessFileInputStream = new FevRandomAccessFileInputStream(
				indeliStoreFile, 0);
		FevInputStream in = FevInputStream.getWrappedStream(randomAccessFileInputStream, 1048576);

		allData = new FevBigByteArray();
		try {
			allData.readFromIndeliStoreAndDecrypt(HEADER_LENGTH, length, in);// FevBigByteArray and decrypt data
		} catch (FevStreamException e) {
			Log.fatal("Error reading indeli store " + e);
		}

		// allData includes the header bytes, so its length is the next unencrypted position.
		// Writes then continue from there, not from the file's encrypted position.
		unencryptedNextWritePointer = allData.length();

	}
}
