/*
 * Identifies a point in a database's history by pairing a period index with a database version
 * number in one immutable value. States order by period, then version, and move between three
 * forms: a stream record, a combined long and a "version/period" text. Fields of -1 mark an unset
 * state.
 */
package com.lanrevel.database.common;

import com.lanrevel.fev.fevcalendar.FevFiscalCalendar;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

/**
 * This object represents a the state of a database in a unique way by combining an element of date and an object version number of the instance at that point in time.
 * In the event of a master form editing version number - that form editing version number may be specified instead of an integer version number
 *
 */
public final class FevDBState extends FevObject implements FevStreamable {
    // pre-defined constants
    public static final int MAX_DAYS_IN_PERIOD = 100;
    public static final int LAST_DAY_IN_PERIOD = MAX_DAYS_IN_PERIOD -1;
    public static final int UNSET_PERIOD = -1;
    public static final long UNSET_DBVERSION = -1;
    /**
     * Negative like UNSET_DBVERSION but distinct, so isUninitialized does not treat it as unset.
     */
    public static final long DBVERSION_REQUESTED = -2;
    /**
     * One below Long.MAX_VALUE, so within one period it sorts just under ETERNITY's version.
     */
    public static final long DBVERSION_MASTER_FORM_EDITING = Long.MAX_VALUE-1;

    // special STATIC constants
    public static final FevDBState ETERNITY = new FevDBState (Integer.MAX_VALUE, Long.MAX_VALUE);     // this represents the state which is after everything
    /**
     * States holding the -1 sentinels compare below EPOCH, since compareTo uses plain numeric
     * order.
     */
    public static final FevDBState EPOCH = new FevDBState (0, 0);                                     // this represents the state which is before everything

    private final long dbVersion;                                                              // for record keeping
    private final int periodIndex;                                                             // for accounting

    public static FevDBState getETERNITY () {
        return ETERNITY;
    }

    public static final long MAX_VERSION = Long.MAX_VALUE;

    private FevDBState(){    // this constructor should be used only for STATIC constants with special meanings
        this.dbVersion = UNSET_DBVERSION;
        this.periodIndex = UNSET_PERIOD;
    }

    /**
     * Inverts getCombinedState: period 3 and version 42 give 300000000000042, whose remainder by
     * 10^12 is 42 and whose quotient by 10^14 is 3. The round trip holds only for versions from 0
     * up to just below 10^12.
     */
    public FevDBState (long combinedState) {
        dbVersion =  (combinedState % 1000000000000L);
        periodIndex = (int) (combinedState / 100000000000000L);
    }
    
        public FevDBState (int periodIndex, long dbVersion) {
        this.periodIndex = periodIndex;
        this.dbVersion = dbVersion;
    }

    public boolean isUninitialized(){return ((dbVersion == UNSET_DBVERSION) || (periodIndex == UNSET_PERIOD));}
    public boolean isPeriodIndexUninitialized(){return (periodIndex == UNSET_PERIOD);}

    public FevDBState copy () {
        return new FevDBState (periodIndex, dbVersion);
    }

    /**
     * The product exceeds the long range once periodIndex passes 92233, so ETERNITY's combined
     * value wraps and does not decode back to ETERNITY.
     */
    public long getCombinedState () {
        return periodIndex * 100000000000000L + dbVersion;
    }

    public long getDBVersion () {
        return dbVersion;
    }
    public int getPeriodIndex () {
        return periodIndex;
    }

    public FevDBState copyWithDBVersion (long dbVersion) {
        return new FevDBState (this.periodIndex, dbVersion);
    }

    public FevDBState copyWithPeriodIndex (int periodIndex) {
        return new FevDBState (periodIndex, dbVersion);
    }
    
    @Override
    public int hashCode() {
        // Puts the low 16 version bits under the period shifted left 16: period 3 and version
        // 70000 give 196608 | 4464 = 201072.
        int v = (int) (dbVersion & 0xFFFF);
        int p = periodIndex << 16;
        return p | v;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test also rejects null; the fields compared are the ones hashed, so equal
        // states hash alike.
        if (!(o instanceof FevDBState)) return false;
        FevDBState comparee = (FevDBState) o;
        return (comparee.getDBVersion() == getDBVersion() &&
                comparee.getPeriodIndex() == getPeriodIndex());
    }

    /**
     * Period decides first, so (2, 1) ranks above (1, 500).
     */
    public int compareTo (FevDBState comparee) {
        int diff = Integer.compare(getPeriodIndex(), comparee.getPeriodIndex());
        if ( diff != 0) return diff;
        return Long.compare(getDBVersion(), comparee.getDBVersion());
    }

    /**
     * Needs both fields to be at least the other's, unlike compareTo: (2, 5) ranks above (1, 9)
     * yet fails here, since 5 < 9.
     */
    public boolean isAcceptable (FevDBState dbState) {
        return (this.dbVersion >= dbState.getDBVersion() && this.periodIndex >= dbState.getPeriodIndex());
    }

    // ------------------------------------------------------------------------------------
    // Streaming Interface
    //

    public void read(FevInputStream in) throws FevStreamException {
        // The fields are final, so stream input goes through the FevDBState(FevInputStream)
        // constructor instead.
        Log.fatal ("FevDBState is immutable - so reading in state is not allowed");
    }

    public FevDBState (FevInputStream in) {
        // The temporaries let each final field be assigned once after the try; if Log.fatal
        // returns, any field not yet read stays 0.
        long tempDBVersion = 0;
        int tempPeriodIndex = 0;
        try {
            // Long version then int period, the order write uses; both sides must change together.
            tempDBVersion = in.readLong ();
            tempPeriodIndex = in.readInt();
        }
        catch (FevStreamException e) {
            Log.fatal(e, "Error reading state from input stream");
        }
        dbVersion= tempDBVersion;
        periodIndex= tempPeriodIndex;
    }

    public void write(FevOutputStream out) {
        try {
            out.writeLong(dbVersion);
            out.writeInt(periodIndex);
        }
        catch (FevStreamException e) {
            Log.fatal(e,"Error writing state to output stream. " + this);
        }
    }

    // ------------------------------------------------------------------------------------

    final public static FevDBState constructDBStateFromInputStream (FevInputStream in) throws FevStreamException {
        return new FevDBState (in);
    }


    @Override
    public String toString(){
        FevFiscalCalendar fevFiscalCalendar = FevCommonMain.returnFevFiscalCalendar();
        // Without a fiscal calendar the period prints as "undefined", e.g. "42(3 - undefined)".
        FevString periodDesc = new FevString ("undefined");
        if (fevFiscalCalendar != null)
            periodDesc = fevFiscalCalendar.getNameOfPeriod(periodIndex);
        return String.format("%d(%d - %s)", dbVersion, periodIndex, periodDesc);
    }

    //-----------------------------------------------------------------------

    public FevString encodeToFevString () {
        // Version comes first, "42/3" for version 42 and period 3, unlike the constructor's
        // argument order.
        return new FevString(dbVersion).concat(FevChar.SLASH).concat(new FevString(periodIndex));
    }

    public FevDBState (FevString encodedDBState) {
        // Splits at the first slash, so "-1/-1" keeps each minus sign; non-numeric parts make
        // valueOf throw NumberFormatException.
        int slashIndex = encodedDBState.indexOf(FevChar.SLASH);
        this.dbVersion = Long.valueOf(encodedDBState.substring(0, slashIndex).toString());
        this.periodIndex = Integer.valueOf(encodedDBState.substring(slashIndex + 1).toString());
    }

}
