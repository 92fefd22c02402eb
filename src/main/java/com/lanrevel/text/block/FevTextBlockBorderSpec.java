/*
 * Describes which edges of a text block get border strokes: top and bottom each carry a stroke
 * plus flags for where that stroke applies, and left and right carry a stroke alone. The spec goes
 * to and from a Fev stream as a versioned record framed by start and end handle markers, and the
 * version byte picks the reader that decodes the body. copy builds a default instance and then
 * overwrites every field from the source.
 */
package com.lanrevel.text.block;

import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.util.Log;

public class FevTextBlockBorderSpec extends FevLayoutAdapter implements FevStreamable {
    /**
     * read dispatches on this byte, so a new field layout needs a new version value and a matching
     * case in read.
     */
    private static final byte CURRENT_VERSION = 0;
    private byte version = CURRENT_VERSION;

    private FevStroke topStroke;
    private boolean topStrokeOnEvery;
    private boolean topStrokeOnFirst;
    private boolean topStrokeOnPageTop;

    private FevStroke bottomStroke;
    private boolean bottomStrokeOnEvery;
    private boolean bottomStrokeOnLast;
    private boolean bottomStrokeOnPageBottom;

    private FevStroke leftStroke;
    private FevStroke rightStroke;

    public FevTextBlockBorderSpec() {
        // Each side starts with a stroke built from false, so a spec made here never holds a null
        // stroke; only a stream read can put null into these fields.
        topStroke = new FevStroke( false );
        bottomStroke = new FevStroke( false );
        leftStroke = new FevStroke( false );
        rightStroke = new FevStroke( false );
    }

    public FevTextBlockBorderSpec copy() {
        FevTextBlockBorderSpec copy = new FevTextBlockBorderSpec();
        copy.copyData( this );
        return copy;
    }

    private void copyData( FevTextBlockBorderSpec source ) {
        this.version = source.version;

        // Strokes are assigned by reference, so the copy and its source share the same FevStroke
        // objects.
        this.topStroke = source.topStroke;
        this.topStrokeOnEvery = source.topStrokeOnEvery;
        this.topStrokeOnFirst = source.topStrokeOnFirst;
        this.topStrokeOnPageTop = source.topStrokeOnPageTop;

        this.bottomStroke = source.bottomStroke;
        this.bottomStrokeOnEvery = source.bottomStrokeOnEvery;
        this.bottomStrokeOnLast = source.bottomStrokeOnLast;
        this.bottomStrokeOnPageBottom = source.bottomStrokeOnPageBottom;

        this.leftStroke = source.leftStroke;
        this.rightStroke = source.rightStroke;
    }

    // Serialization Handle
    private static final int SERIALIZATION_HANDLE = 1388;

    @Override
    public void write( FevOutputStream out ) throws FevStreamException {
        // The order of items written below must match read_V0 exactly, since the stream carries no
        // field names.
        out.writeHandleStartMarker( SERIALIZATION_HANDLE );
        out.writeByte( version );

        out.writePossiblyNullFevStroke( topStroke );
        out.writeBoolean( topStrokeOnEvery );
        out.writeBoolean( topStrokeOnFirst );
        out.writeBoolean( topStrokeOnPageTop );

        out.writePossiblyNullFevStroke( bottomStroke );
        out.writeBoolean( bottomStrokeOnEvery );
        out.writeBoolean( bottomStrokeOnLast );
        out.writeBoolean( bottomStrokeOnPageBottom );

        out.writePossiblyNullFevStroke( leftStroke );
        out.writePossiblyNullFevStroke( rightStroke );

        out.writeHandleEndMarker( SERIALIZATION_HANDLE );
    }

    @Override
    public void read( FevInputStream in ) throws FevStreamException {
        in.readHandleStartMarker( SERIALIZATION_HANDLE );

        version = in.readByte();

        switch( version ) {
        case 0:
            read_V0( in );
            break;

        default:
            // No body is decoded for an unknown version, so the fields keep the values they had
            // before read.
            Log.fatal( "Unknown version for FevTextBlockBorderSpec: %d", version );
            break;
        }

        // The end marker must carry the same handle as the start marker read above.
        in.readHandleEndMarker( SERIALIZATION_HANDLE );
    }

    private void read_V0( FevInputStream in ) throws FevStreamException {
        topStroke = in.readPossiblyNullFevStroke();
        topStrokeOnEvery = in.readBoolean();
        topStrokeOnFirst = in.readBoolean();
        topStrokeOnPageTop = in.readBoolean();

        bottomStroke = in.readPossiblyNullFevStroke();
        bottomStrokeOnEvery = in.readBoolean();
        bottomStrokeOnLast = in.readBoolean();
        bottomStrokeOnPageBottom = in.readBoolean();

        leftStroke = in.readPossiblyNullFevStroke();
        rightStroke = in.readPossiblyNullFevStroke();
    }

    /**
     * Fields start at Java defaults here, not at the default strokes; read assigns every one from
     * the stream, and any stroke may come back null.
     */
    public FevTextBlockBorderSpec( FevInputStream in) throws FevStreamException {
        read( in );
    }
}
