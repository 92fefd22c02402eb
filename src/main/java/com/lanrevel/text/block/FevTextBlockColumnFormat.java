/*
 * Holds a text block column's format: an optional background color, null by default, and a border
 * spec. It writes itself to a Fev stream between two fixed marker values as a version byte, the
 * possibly null color, and then the border spec's own framed record. read mirrors that order,
 * decoding the border spec by constructing a new one from the stream. copy shares the color and
 * border spec objects with its source.
 */
package com.lanrevel.text.block;

import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.util.Log;

public class FevTextBlockColumnFormat extends FevLayoutAdapter implements FevStreamable {
    private static final byte CURRENT_VERSION = 0;
    private byte version = CURRENT_VERSION;

    private FevColor backgroundColor;

    private FevTextBlockBorderSpec borderSpec;

    public FevTextBlockColumnFormat() {
        backgroundColor = null;
        borderSpec = new FevTextBlockBorderSpec();
    }

    public FevTextBlockColumnFormat copy() {
        FevTextBlockColumnFormat copy = new FevTextBlockColumnFormat();
        copy.copyData( this );
        return copy;
    }

    private void copyData( FevTextBlockColumnFormat source ) {
        this.version = source.version;

        this.backgroundColor = source.backgroundColor;
        this.borderSpec = source.borderSpec;
    }

    @Override
    public void write( FevOutputStream out ) throws FevStreamException {
        // read checks for this same start value and for 12011 at the end, so both pairs must stay
        // in step.
        out.writeMarker( (short) 12010 );
        out.writeByte( version );

        out.writePossiblyNullFevColor( backgroundColor );
        // The border spec writes its own markers and version, so its record nests inside this one.
        borderSpec.write( out );

        out.writeMarker( (short) 12011 );
    }

    @Override
    public void read( FevInputStream in ) throws FevStreamException {
        in.readMarker( (short) 12010 );

        version = in.readByte();

        switch( version ) {
        case 0:
            read_V0( in );
            break;

        default:
            Log.fatal( "Unknown version for FevTextBlockColumnFormat: %d", version );
            break;
        }

        in.readMarker( (short) 12011 );
        // After any read, the version is reset so that a later write stamps CURRENT_VERSION rather
        // than the version that was read.
        version = CURRENT_VERSION;
    }

    public void read_V0( FevInputStream in ) throws FevStreamException {
        backgroundColor = in.readPossiblyNullFevColor();
        borderSpec = new FevTextBlockBorderSpec( in );
    }

    public FevTextBlockColumnFormat( FevInputStream in) throws FevStreamException {
        read( in );
    }
}
