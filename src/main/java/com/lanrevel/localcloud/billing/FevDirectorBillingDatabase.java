/*
 * Holds one director's billing history: a version byte, a director number and name, and an ordered
 * list of FevDirectorBillingInfo entries. Entries are appended in memory with
 * addDirectorBillingInfo. The whole record is serialized through FevStreamable, and write emits
 * the fields in the same order read consumes them: version, number, name, entry count, then each
 * entry.
 */
package com.lanrevel.localcloud.billing;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.text.FevString;

import java.util.ArrayList;

public class FevDirectorBillingDatabase implements FevStreamable {

    /**
     * Version stamped on records built in memory; a record read from a stream keeps whatever
     * version byte it was read with.
     */
    private static final byte   CURRENT_VERSION     = 0x00;

    private byte                version;
    private int                 directorNumber;
    private FevString           directorName;

    /**
     * Public, so callers may add to or replace the list directly as well as through
     * addDirectorBillingInfo.
     */
    public ArrayList<FevDirectorBillingInfo>    directorBillingInfos;

    public FevDirectorBillingDatabase() {
        this.version    =   CURRENT_VERSION;
        this.directorBillingInfos = new ArrayList<FevDirectorBillingInfo>();
    }

    public void addDirectorBillingInfo(FevDirectorBillingInfo directorBillingInfo) {

        directorBillingInfos.add(directorBillingInfo);
    }

    // ===========================================================================.
    // FevStreamable
    // ===========================================================================.
    public void read(FevInputStream in) throws FevStreamException {

        int     i;

        version             =   in.readByte();
        directorNumber      =   in.readInt();
        directorName        =   FevString.constructFevStringFromInputStream(in);

        int numberDirectorBillingInfos = in.readInt();
        // The count prefix bounds the loop, and a fresh list replaces any held entries, so reading
        // into an existing object discards earlier entries rather than merging; a count of zero or
        // less leaves the list empty.
        directorBillingInfos = new ArrayList<FevDirectorBillingInfo>();
        for (i = 0; i < numberDirectorBillingInfos; i++) {
            FevDirectorBillingInfo directorBillingInfo = new FevDirectorBillingInfo(in);
            directorBillingInfos.add(directorBillingInfo);
        }
    }

    public void write(FevOutputStream out) throws FevStreamException {

        out.writeByte(version);
        out.writeInt(directorNumber);
        directorName.write(out);

        // The size goes out before the entries so read knows how many entries to consume.
        out.writeInt(directorBillingInfos.size());
        for (FevDirectorBillingInfo directorBillingInfo : directorBillingInfos) {
            directorBillingInfo.write(out);
        }
    }

    public FevDirectorBillingDatabase(FevInputStream in) throws FevStreamException {

        this.read(in);
    }


}
