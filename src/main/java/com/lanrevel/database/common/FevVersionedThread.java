/*
 * Extends Thread with a database version number that code running on the thread can record and
 * read, starting from FevDBState's unset marker; toString and toFevString report the thread name
 * together with that version.
 */
package com.lanrevel.database.common;

import com.lanrevel.object.FevStringable;
import com.lanrevel.text.FevString;

public class FevVersionedThread extends Thread implements FevStringable
{
	private long dbVersion = FevDBState.UNSET_DBVERSION;

	
	public FevVersionedThread()
	{
		super();
	}

	
	public FevVersionedThread(Runnable threadFunction)
	{
		super(threadFunction);
	}

	/**
	 * Only sets the interrupt flag; the running code has to check it, or be in a blocking call, to
	 * actually stop.
	 */
	public void shutDown()
	{
		interrupt();
	}
	
	public long getDBVersion()
	{
		return dbVersion;
	}
	
	public void setDBVersion(long dbVersion)
	{
		this.dbVersion = dbVersion;

		if (dbVersion == 0)
		{
			if (Thread.currentThread().getName().equalsIgnoreCase("Formever Event Handler Thread"))
				System.out.printf("Event thread DBVersion set to; %d\n", dbVersion);
		}
	}
	
	public FevString toFevString()
	{
		return FevString.format("VersionedThread(%s): %d", getName(), getDBVersion());
	}
	
	public String toString()
	{
		return String.format("VersionedThread(%s): %d", getName(), getDBVersion());
	}
}
