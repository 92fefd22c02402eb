/*
 * Records one billing entry for a director: whether it is voided, a USB key count, when it was
 * entered, and a format version byte. It is built either from those values or from a stream via
 * FevStreamable.
 */
package com.lanrevel.localcloud.billing;

import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;

public class FevDirectorBillingInfo implements FevStreamable {

    private static final byte   CURRENT_VERSION     = 0x00;

    private byte                version;
    private boolean             voided;
    private int                 numberUSBKeys;
    private FevTimestamp         entryTimestamp;

    public FevDirectorBillingInfo(boolean voided, int numberUSBKeys, FevTimestamp entryTimestamp) {

        version                 =   CURRENT_VERSION;
        this.voided             =   voided;
        this.numberUSBKeys      =   numberUSBKeys;
        this.entryTimestamp     =   entryTimestamp;
    }

    public void read(FevInputStream in) throws FevStreamException {

        // The streamed form here is the version byte, so each entry advances the stream by one
        // byte before FevDirectorBillingDatabase.read reads the next.
        version             =   in.readByte();
    }

    public void write(FevOutputStream out) throws FevStreamException {

        out.writeByte(version);
    }

    public FevDirectorBillingInfo(FevInputStream in) throws FevStreamException {

        this.read(in);
    }

}
