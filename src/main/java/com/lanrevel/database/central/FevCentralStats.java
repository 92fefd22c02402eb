/*
 * Keeps central-server statistics in three synchronized lists: activity counts keyed by period
 * name, names of reports currently running, and logged-in directors with their numbers. Activity
 * can be recorded by period index, which resolves the name through the fiscal calendar and then
 * delegates to the name-based method. write emits the three lists in a fixed order, each as an int
 * count followed by its entries, and read consumes them in that same order;
 * constructDBCentralStatsFromInputStream uses read to build a new instance.
 */
package com.lanrevel.database.central;

import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Statistics of the central server: activity per period, running reports and logged in
 * directors. Can be written to and read from a stream.
 */

public class FevCentralStats extends FevObject
{
	/**
	 * One entry per distinct period name, holding a mutable running count.
	 */
	private static class PeriodActivity
	{
		FevString	periodName;
		int				activityCount;
	}

	private static class DirectorInfo
	{
		FevString	directorName;
		short			directorNumber;

		private DirectorInfo( FevString directorName, short directorNumber )
		{
			this.directorName = directorName;
			this.directorNumber = directorNumber;
		}
	}

	/**
	 * Each list is wrapped with Collections.synchronizedList, which makes single calls
	 * thread-safe, but any iteration over it still needs a lock on the list itself.
	 */
	private List<PeriodActivity>	periodActivityCounts	= Collections.synchronizedList( new ArrayList<PeriodActivity>() );
	private List<FevString>				reportsRunning				= Collections.synchronizedList( new ArrayList<FevString>() );
	private List<DirectorInfo>		loggedInDirectors			= Collections.synchronizedList( new ArrayList<DirectorInfo>() );

	/**
	 * Record that the current period has had activity.
	 */
	public void incrementPeriodActivity( FevString periodName )
	{
		if ( periodName == null )
		{
			// Logs the problem and then carries on, so execution still reaches the lookup below.
			Log.fatal( "Null period name for period: " + periodName );
		}

		// Holding the list's lock across the search and the add keeps two threads from both
		// missing a name and adding duplicate entries for it.
		synchronized ( this.periodActivityCounts )
		{
		Iterator<PeriodActivity> iterator = this.periodActivityCounts.iterator();

		while ( iterator.hasNext() )
		{
			PeriodActivity periodActivity = iterator.next();

			if ( periodActivity.periodName.equals( periodName ) )
			{
				periodActivity.activityCount++;
				// A match is updated in place, so each period name has at most one entry added by
				// this method.
				return;
			}
		}

		PeriodActivity periodActivity = new PeriodActivity();
		periodActivity.periodName = periodName;
		periodActivity.activityCount = 1;

		this.periodActivityCounts.add( periodActivity );
		}
	}

	/**
	 * Returns the live synchronized list rather than a copy, so callers see later changes and must
	 * lock on it while iterating.
	 */
	public List<FevString> getRunningReports()
	{
		return this.reportsRunning;
	}

	public List<DirectorInfo> getLoggedInDirectors()
	{
		return this.loggedInDirectors;
	}

	/**
	 * Record that the current period has had activity.
	 */
	public void incrementPeriodActivity( int periodIndex )
	{
		// Indexes of 261 or more are dropped silently, before the calendar is consulted.
		if ( periodIndex >= 261 )
		{
			return;
		}

		// Nothing is counted unless a fiscal calendar exists and has been started.
		if ( FevCommonMain.returnFevFiscalCalendar() != null
			&& FevCommonMain.returnFevFiscalCalendar().isStarted() )
		{
			if ( FevCommonMain.returnFevFiscalCalendar().getNameOfPeriod( periodIndex ) == null )
			{
				Log.fatal( "Null period name for period: " + periodIndex );
			}
			this.incrementPeriodActivity( FevCommonMain.returnFevFiscalCalendar().getNameOfPeriod(
				periodIndex ) );
		}
	}

	public void addRunningReportName( FevString runningReportName )
	{
		this.reportsRunning.add( runningReportName );
	}

	public void removeRunningReportName( FevString runningReportName )
	{
		this.reportsRunning.remove( runningReportName );
	}

	public int getActivityCountForPeriod( FevString periodName )
	{
		Iterator<PeriodActivity> iterator = this.periodActivityCounts.iterator();

		while ( iterator.hasNext() )
		{
			PeriodActivity periodActivity = iterator.next();

			if ( periodActivity.periodName.equals( periodName ) )
			{
				return periodActivity.activityCount;
			}
		}

		// A period that was never recorded reports zero rather than failing.
		return 0;
	}

	public void addLoggedInDirector( FevString directorName, short directorNumber )
	{
		this.loggedInDirectors.add( new DirectorInfo( directorName, directorNumber ) );
	}

	public void removeLoggedInDirector( FevString directorName )
	{
		Iterator<DirectorInfo> iterator = this.loggedInDirectors.iterator();

		while ( iterator.hasNext() )
		{
			DirectorInfo directorInfo = iterator.next();

			// Only the first entry with a matching name is removed, so a director added twice
			// leaves one entry behind.
			if ( directorInfo.directorName.equals( directorName ) )
			{
				this.loggedInDirectors.remove( directorInfo );
				return;
			}
		}

		// Reached only when no entry has the given name.
		Log.fatal( "Director not found in list of logged in directors: " + directorName );

	}

	public void write( FevOutputStream out )
	{
		try
		{
			// Layout: count, then name and int per period; count, then name per report; count,
			// then name and short per director. For example, two periods, no reports and one
			// director write int 2, name, int, name, int, int 0, int 1, name, short.
			out.writeInt( this.periodActivityCounts.size() );
			for ( PeriodActivity periodActivity : this.periodActivityCounts )
			{
				out.writeFevString( periodActivity.periodName );
				out.writeInt( periodActivity.activityCount );
			}

			out.writeInt( this.reportsRunning.size() );
			for ( FevString reportName : this.reportsRunning )
			{
				out.writeFevString( reportName );
			}

			out.writeInt( this.loggedInDirectors.size() );
			for ( DirectorInfo directorInfo : this.loggedInDirectors )
			{
				out.writeFevString( directorInfo.directorName );
				out.writeShort( directorInfo.directorNumber );
			}
		} catch ( FevStreamException e )
		{
			Log.fatal( e, "Errror writing FevCentralStats to output stream" );
		}
	}

	public void read( FevInputStream in )
	{
		// Fresh lists are installed before reading, so these entries are replaced rather than
		// appended to.
		this.periodActivityCounts = Collections.synchronizedList( new ArrayList<PeriodActivity>() );
		this.reportsRunning = Collections.synchronizedList( new ArrayList<FevString>() );

		try
		{
			// Fields must be read in exactly the order write produced them, or every later value
			// is misread.
			int numberActivities = in.readInt();
			for ( int i = 0; i < numberActivities; i++ )
			{
				FevString periodName = in.readFevString();
				int activityCount = in.readInt();
				PeriodActivity periodActivity = new PeriodActivity();
				periodActivity.periodName = periodName;
				periodActivity.activityCount = activityCount;
				this.periodActivityCounts.add( periodActivity );
			}

			int numberReportsRunning = in.readInt();
			for ( int i = 0; i < numberReportsRunning; i++ )
			{
				FevString reportName = in.readFevString();
				this.reportsRunning.add( reportName );
			}

			int numberLoggedInDirectors = in.readInt();
			for ( int i = 0; i < numberLoggedInDirectors; i++ )
			{
				FevString directorName = in.readFevString();
				short directorNumber = in.readShort();
				DirectorInfo directorInfo = new DirectorInfo( directorName, directorNumber );
				this.loggedInDirectors.add( directorInfo );
			}

		} catch ( FevStreamException e )
		{
			Log.fatal( e, "Error reading FevCentralStats from input stream" );
		}
	}

	/**
	 * Builds an empty instance and fills it from the stream through read.
	 */
	public static FevCentralStats
		constructDBCentralStatsFromInputStream( FevInputStream in )
	{
		FevCentralStats centralStats = new FevCentralStats();
		centralStats.read( in );
		return centralStats;
	}
}
