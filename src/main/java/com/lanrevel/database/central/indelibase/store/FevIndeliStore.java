package com.lanrevel.database.central.indelibase.store;

import com.lanrevel.database.central.indelibase.FevIndeliPersistenceTransaction;
import com.lanrevel.database.central.indelibase.FevIndeliRecord;
import com.lanrevel.fev.blobstuff.FevBigByteArray;
import com.lanrevel.object.FevObject;

import java.util.Iterator;

/**
 * The Indeli Store manages the storage that contains the INDELIBLE database
 * 
 * 
 * An Indeli Store consists of:
 * 
 * Header contains the encrypted file pointer of the next record
 * 
 * A series of records added by calls to the writeTransaction(transaction)
 * method
 * 
 */
public abstract class FevIndeliStore extends FevObject {
	/**
	 * FevFileIndeliStore accepts only these three values for storeType.
	 */
	public static final int INDELI_STORE_SYSTEM_TYPE = 0;
	public static final int INDELI_TRANSACTION_CALENDAR_TYPE = 1;
	public static final int INDELI_STORE_DATA_TYPE = 2;

	// what type of store are we?
	protected int storeType;

	// all of the store's data once it has been read into memory
	protected FevBigByteArray allData;

	/**
	 * 
	 * @return whether or not this store is the calendar store
	 */
	public boolean isCalendarStore() {
		return storeType == INDELI_TRANSACTION_CALENDAR_TYPE;
	}

	/**
	 * 
	 * @return whether or not this store is the system store
	 */
	public boolean isSystemStore() {
		return storeType == INDELI_STORE_SYSTEM_TYPE;
	}

	/**
	 * This returns null until readIndeliStoreIntoMemory has run; the load iterator uses that null
	 * to trigger the read.
	 */
	public FevBigByteArray getAllData() {
		return allData;
	}

	/**
	 * Write the transaction object to the store
	 * 
	 * @param indeliPersistenceTransaction
	 * 
	 */
	public abstract void writeTransaction(FevIndeliPersistenceTransaction indeliPersistenceTransaction);

	/**
	 * Read the whole store into allData. This is needed to re-load the
	 * database from disk
	 */
	public abstract void readIndeliStoreIntoMemory();

	/**
	 * Used to return an iterator that reads from the Indeli store and returns
	 * FevIndeliRecord(s)
	 * 
	 * @return iterator
	 */
	public Iterator<FevIndeliRecord> getLoadFromDiskIterator() {
		// Each call builds a new iterator starting at the first record. Its constructor fails for
		// a bulk-write store and loads allData when it is still null.
		return new FevIndeliStoreLoadFromDiskIterator(this);
	}

	public abstract boolean isBulkWrite();

	/**
	 * Default implementation does no encryption
	 * 
	 * @param transactionData
	 * @return
	 */
	protected byte[] encryptTransactionData(byte[] transactionData) {
		// Returning the input unchanged keeps encrypted and unencrypted positions equal, as
		// immediatelyWriteTransaction expects by default.
		return transactionData;
	}

	/**
	 * Currently does no encryption and always returns null
	 * 
	 * @param transactionData
	 * @return
	 */
	public byte[] actualEncryptTransactionData(byte[] transactionData) {
		byte[] encryptedData = null;

		return encryptedData;
	}
}
