/*
 * Keeps a corrected clock: updateWithTime stores the offset between a supplied reference time and
 * the local clock, and every time getter adds that offset to the local clock.
 */
package com.lanrevel.localcloud.timeServices;

import com.lanrevel.fev.fevcalendar.FevDate;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.object.FevObject;

import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

public class FevLocalTimeServices extends FevObject {
	private volatile long timeDeltaInMilliseconds = 0;
	private ReentrantLock timeServiceLock = new ReentrantLock(true); // fair

	public FevLocalTimeServices() {
		super();
	}

	public long currentTimeMillis() {
		return System.currentTimeMillis() + timeDeltaInMilliseconds;
	}

	public long getUnixTime() {
		return currentTimeMillis() / 1000;
	}

	public FevDate getDate() {
		Date date = new Date(currentTimeMillis());
		return new FevDate(date);
	}

	public FevTimestamp getTimestamp() {
		return new FevTimestamp(currentTimeMillis());
	}

	public void updateWithTime(long time) {
		timeServiceLock.lock();
		try {
			long localTime = System.currentTimeMillis();
			// Example: a time of 10,000 while the local clock reads 9,000 gives a delta of 1,000,
			// so later readings run 1,000 ms ahead of the local clock.
			timeDeltaInMilliseconds = time - localTime;
		} finally {
			timeServiceLock.unlock();
		}
	}
}
