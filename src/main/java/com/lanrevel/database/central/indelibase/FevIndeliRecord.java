package com.lanrevel.database.central.indelibase;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevData;
import com.lanrevel.fev.blobstuff.FevBigByteArray;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.Date;

/**
 * Single record in the Indeli Store
 */

public class FevIndeliRecord extends FevObject {
	private static final byte CURRENT_VERSION = 0;

	private FevBigByteArray indeliStoreData;

	private byte recordVersion = CURRENT_VERSION;
	private int recordLength;
	private long recordPosition;
	private long recordDateTime;
	private short recordAuthor;
	private FevString fevFormType;
	private FevString fevFormCode;
	private long recordCombinedState;
	private long masterFormCombinedState;
	private short flags;
	private int recordDataLength;
	private byte[] recordData;
	private long recordDataStartPosition;

	public FevIndeliRecord(FevBigByteArray indeliStoreData) {
		super();
		this.indeliStoreData = indeliStoreData;
	}

	public short getRecordAuthor() {
		return recordAuthor;
	}

	public void setRecordAuthor(int recordAuthor) {
		// The cast keeps only the low 16 bits, so author numbers outside the short range are
		// stored changed.
		this.recordAuthor = (short) recordAuthor;
	}

	public void setRecordData(byte[] recordData) {
		this.recordData = recordData;

		// A freshly supplied array holds its data from the first byte. The data length is set
		// separately and has to match this array.
		recordDataStartPosition = 0;
	}

	public int getRecordDataLength() {
		return recordDataLength;
	}

	public void setRecordDataLength(int recordDataLength) {
		this.recordDataLength = recordDataLength;
	}

	public long getRecordDateTime() {
		return recordDateTime;
	}

	public void setRecordDateTime(long recordDateTime) {
		this.recordDateTime = recordDateTime;
	}

	public void setRecordPosition(long recordPosition) {
		this.recordPosition = recordPosition;
	}

	public FevString getFevFormCode() {
		return fevFormCode;
	}

	public void setFevFormCode(FevString fevFormCode) {
		this.fevFormCode = fevFormCode;
	}

	public short getFlags() {
		return flags;
	}

	public void setFlags(short flags) {
		this.flags = flags;
	}

	public void setRecordCombinedState(long recordCombinedState) {
		this.recordCombinedState = recordCombinedState;
	}

	public FevDBState getRecordDBState() {
		return new FevDBState(recordCombinedState);
	}

	public void setMasterFormCombinedState(long masterFormCombinedState) {
		this.masterFormCombinedState = masterFormCombinedState;
	}

	public long getMasterFormCombinedState() {
		return masterFormCombinedState;
	}

	public FevString getFevFormType() {
		return fevFormType;
	}

	public void setFormType(FevString fevFormType) {
		this.fevFormType = fevFormType;
	}

	private int calculateLength() {
		int length = -1;

		// Only version 0 is known. Any other version leaves the length at -1.
		switch (recordVersion) {
			case 0:
				length = calculateVersionedLength_0();
				break;
		default:
				Log.fatal("Unknown version of IndeliRecord %d", recordVersion);
		}

		return length;
	}

	private int calculateVersionedLength_0() {
		// length of the form code + spare space to keep FevStrings in multiples of two.
		int fevFormCodeLength = 2 + fevFormCode.length()
			+ (fevFormCode.length() % 2 == 0 ? 0 : 1);

		// length of the form type + spare space to keep FevStrings in multiples of two.
		int fevFormTypeLength = 2 + fevFormType.length()
			+ (fevFormType.length() % 2 == 0 ? 0 : 1);

		// The fixed part is 42 bytes: position 8, version 1, spare 1, date 8, author 2, record
		// state 8, master state 8, flags 2, data length 4. A form code of 5 chars adds 2 + 5 + 1 =
		// 8. The leading length int is not counted here.
		int length = 8 + 1 + 1 + 8 + 2 + 8 + 8 + 2 + 4 + recordDataLength
			+ fevFormCodeLength + fevFormTypeLength;
		return length;
	}

	/**
	 * fixUpLength
	 *
	 * This must be called after updating the FevData field. This is done because calculating the
	 * record length is somewhat expensive. This is called by streamOut.
	 */
	public void fixUpLength() {
		recordLength = calculateLength();
	}

	/**
	 * getBufferLength
	 *
	 * Get the full length of the byte buffer including the record length it kind of expensive so
	 * the value should be cached if it is used repeatedly.
	 *
	 * @return int
	 */
	public int getBufferLength() {
		// The extra 4 is the leading length int, which recordLength does not include.
		return calculateLength() + 4;
	}

	/**
	 * read
	 *
	 * Read a record from the indeli store. Leave the stream positioned at the start of the next
	 * record.
	 *
	 * @param dis FevInputStream
	 * @param bytesRead long the number of bytes read before this record. Used as a sanity check.
	 */
	public void read(FevInputStream dis, long bytesRead) {
		try {
			recordLength = dis.readInt();
			recordPosition = dis.readLong();

			// Since the length of the previous record was just read in adding 8 to the number of
			// bytes read gives the position the previous record. That is compared to the record
			// position read in from this record.
			if (bytesRead + 8 != recordPosition) {
				Log.fatal("Record out of position position on record: " + recordPosition
					+ " position being read " + bytesRead + "8");
			}

			recordVersion = dis.readByte();

			byte spare = dis.readByte(); // Keep things on four byte boundaries maybe

			if (spare != 0) {
				Log.fatal("Unexpected non-zero byte in IndeliRecord");
			}

			// The version byte comes before the versioned fields, so a new layout can only change
			// what follows it.
			switch (recordVersion) {
				case 0:
					readVersionedData_0(dis, bytesRead);
					break;
			default:
					Log.fatal("Unknown record version: %d", recordVersion);
			}
		} catch (FevStreamException e) {
			Log.fatal(e, "I/O error reading the IndeliStore");
		}
	}

	private void readVersionedData_0(FevInputStream dis, long bytesRead) throws FevStreamException {
		recordDateTime = dis.readLong();
		recordAuthor = dis.readShort();
		fevFormType = dis.readFevString();
		fevFormCode = dis.readFevString();
		recordCombinedState = dis.readLong();
		masterFormCombinedState = dis.readLong();
		flags = dis.readShort();
		recordDataLength = dis.readInt();

		/*
		 *  Calculate the position of the record data buffer in the indeli store.
		 *
		 *  The extra 8 is for getting the record data out from underneath the
		 *  IndeliStore buffer which is not used in reading indeli store records.
		 *  getSegmentDataThatContainsPosition() is used for random access.
		 */
		recordDataStartPosition = bytesRead + getBufferLength() - recordDataLength;

		if (indeliStoreData.getSegmentIndexThatContainsPosition(recordDataStartPosition - 8) == 0) {
			recordDataStartPosition += 8;
		}

		recordData = indeliStoreData.getSegmentDataThatContainsPosition(recordDataStartPosition);

		// The data is taken by reference from the store's segment, not read from the stream.
		// Skipping it leaves the stream at the next record.
		dis.skipStream(recordDataLength);
	}

	public void streamOut(FevOutputStream dos) {
		// Recomputing first keeps the written length in step with the current form strings and
		// data length.
		fixUpLength();

		// The date is stamped at write time and replaces any value set earlier.
		recordDateTime = (new Date()).getTime();

		try {
			dos.writeInt(recordLength);
			dos.writeLong(recordPosition);
			dos.writeByte(recordVersion);
			// The spare byte must be zero, because read() rejects a non-zero value.
			dos.writeByte((byte) 0);
			dos.writeLong(recordDateTime);
			dos.writeShort(recordAuthor);
			dos.writeFevString(fevFormType);
			dos.writeFevString(fevFormCode);
			dos.writeLong(recordCombinedState);
			dos.writeLong(masterFormCombinedState);
			dos.writeShort(flags);

			dos.writeInt(recordDataLength);
			dos.writeArraySection(recordData, (int) recordDataStartPosition, recordDataLength);
			dos.flushStream();
		} catch (FevStreamException e) {
			Log.fatal(e, "I/O error writing record to IndeliStore " + this);
		}
	}

	public FevData getFevData() {
		return new FevData(recordData, (int) recordDataStartPosition, recordDataLength);
	}

	public void setFevData(FevData fevData) {
		this.recordData = fevData.getRecordData();
		this.recordDataStartPosition = fevData.getRecordDataStartPosition();
		this.recordDataLength = fevData.getRecordDataLength();
	}

	@Override
	public String toString() {
		return "Version: " + recordVersion + "Pos: " + recordPosition + " Date "
			+ new FevTimestamp(recordDateTime) + " Author:" + recordAuthor + " Record type: "
			+ fevFormType + " Primary Key: " + fevFormCode + " Record state: "
			+ recordCombinedState + " Record length: " + recordDataLength;
	}
}
