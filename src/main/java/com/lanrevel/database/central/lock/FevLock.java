/*
 * Represents a named lock held by a director, with its type, the director's number and name, the
 * grant timestamp, a record-exists flag and a creation period index. Locks are serialized through
 * write and rebuilt through constructDBLockFromInputStream, which fills an empty instance by
 * calling read. Equality and hashing depend on the lock name alone.
 */
package com.lanrevel.database.central.lock;

import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevDateTimeFormat;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevLock extends FevObject implements FevStreamable {
	// name of the single director lock
	public static String SINGLE_DIRECTOR_LOCK = "SINGLE DIRECTOR LOCK";

	// the name of the lock
	private String lockName;

	// type of the lock
	private int lockType;

	// user who has the lock
	private int directorNumber;

	// name of the user who has the lock
	private FevString directorName;

	// date/time lock was granted
	private FevTimestamp lockDateTime;

	// used for storing data
	private boolean recordExists;

	private int creationPeriodIndex;

	/**
	 * Leaves every field unset; only constructDBLockFromInputStream uses it, and it fills the
	 * fields through read straight afterwards.
	 */
	private FevLock() {
	}

	/**
	 * create a lock
	 * 
	 * @param lockName
	 * @param lockType
	 * @param directorNumber
	 * @param directorName
	 */
	public FevLock(String lockName, int lockType, int directorNumber, FevString directorName) {
		this.lockName = lockName;
		this.lockType = lockType;
		this.directorNumber = directorNumber;
		this.directorName = directorName;
		this.lockDateTime = new FevTimestamp();
	}

	/**
	 * @return name of the lock
	 */
	public String getLockName() {
		return lockName;
	}

	public int getLockType() {
		return lockType;
	}

	public int getDirectorNumber() {
		return directorNumber;
	}

	public FevString getDirectorName() {
		return directorName;
	}

	public FevTimestamp getLockDateTime() {
		return lockDateTime;
	}

	/**
	 * Two locks with the same name are equal even if held by different directors, matching
	 * hashCode. A non-lock argument goes to Log.fatal; a null argument fails instanceof and then
	 * throws NullPointerException at o.getClass().
	 */
	public boolean equals(Object o) {
		if (!(o instanceof FevLock)) {
			Log.fatal("Attempt to compare a non-lock to a FevLock. Object is of class: %s", o.getClass());
		}
		FevLock compareeLock = (FevLock) o;
		return lockName.equals(compareeLock.lockName);
	}

	public int hashCode() {
		return lockName.hashCode();
	}

	/**
	 * @return the recordExists
	 */
	public boolean isRecordExists() {
		return recordExists;
	}

	/**
	 * @param recordExists
	 *            the recordExists to set
	 */
	public void setRecordExists(boolean recordExists) {
		this.recordExists = recordExists;
	}

	/**
	 * @return the creationPeriodIndex
	 */
	public int getCreationPeriodIndex() {
		return creationPeriodIndex;
	}

	/**
	 * @param creationPeriodIndex
	 *            the creationPeriodIndex to set
	 */
	public void setCreationPeriodIndex(int creationPeriodIndex) {
		this.creationPeriodIndex = creationPeriodIndex;
	}

	/**
	 * The field order here is the stream format and must stay in step with read. The boolean is
	 * stored as an int, 1 for true and 0 for false.
	 */
	public void write(FevOutputStream out) {
		try {
			out.writeString(lockName);
			out.writeInt(lockType);
			out.writeInt(directorNumber);
			directorName.write(out);
			lockDateTime.write(out);

			out.writeInt(recordExists ? 1 : 0);
			out.writeInt(creationPeriodIndex);
		} catch (FevStreamException e) {
			Log.fatal(e, "Errror writing FevLock to output stream");
		}
	}

	public void read(FevInputStream in) {
		try {
			lockName = in.readString();
			lockType = in.readInt();
			directorNumber = in.readInt();
			directorName = FevString.constructFevStringFromInputStream(in);
			lockDateTime = FevTimestamp.constructFevTimestampFromInputStream(in);

			// Any value other than 1, not just 0, reads back as false.
			recordExists = in.readInt() == 1;
			creationPeriodIndex = in.readInt();
		} catch (FevStreamException e) {
			Log.fatal(e, "Error reading FevLock from input stream");
		}
	}

	/**
	 * Builds a lock purely from the stream, so the lock date/time comes from the stream rather
	 * than from a new timestamp as in the public constructor.
	 */
	public static FevLock constructDBLockFromInputStream(FevInputStream in) {
		FevLock lock = new FevLock();
		lock.read(in);
		return lock;
	}

	public String toString() {
		// Formats the grant time with the lock timestamp format; directorName and
		// creationPeriodIndex are left out.
		FevString formattedTimeStamp = FevDateTimeFormat.getTimeStampLockFormat(lockDateTime);

		return "Lock: " + lockName + " " + lockType + " Director: " + directorNumber + " Date/Time granted: "
				+ formattedTimeStamp + " Exists: " + recordExists;
	}
}
