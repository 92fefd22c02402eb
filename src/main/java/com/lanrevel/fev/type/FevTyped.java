/*
 * Base for values that carry a type and a one-byte version and that stream themselves. write puts
 * out the type first, then writeData adds the version byte followed by the subclass's specialized
 * data. Reading is split: the static constructor has FevType read the type and build a bare
 * instance, then read takes the version and the specialized data, so the two halves mirror write.
 * Stream failures inside writeData and readData go to Log.fatal instead of being passed to the
 * caller.
 */
package com.lanrevel.fev.type;

import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

public abstract class FevTyped extends FevObject implements FevStreamable {

	/**
	 * The highest version readData accepts, so a stored byte from 0 to 3 passes.
	 */
	private static final byte MAX_VERSION = 3;
	private byte version;

	public byte getVersion() { return this.version; }
	public void setVersion( byte version ) { this.version = version; }

	public abstract int getTypeConstant();
	public abstract FevType getType();

	public abstract FevTyped copy();

	public void initializeFromType( FevType type, FevForm parent ) {} // no-op by default
	/**
	 * The type goes before the data so that constructFevTypedFromStream can build the right
	 * subclass before reading the rest.
	 */
	public void write( FevOutputStream out ) throws FevStreamException {
		this.getType().write( out );
		this.writeData( out );
	}
	/**
	 * The version byte comes before the specialized data, in the same order readData reads them.
	 */
	public void writeData( FevOutputStream out ) {
		try {
			out.writeByte( this.getVersion() );
			writeSpecializedData( out );
		}
		catch ( FevStreamException e ) { Log.fatal( e, "Error writing to output stream" ); }
	}
	public abstract void writeSpecializedData( FevOutputStream out ) throws FevStreamException;

	public void readData( FevInputStream in ) {
		try {
			byte version = in.readByte();
			// Java bytes are signed, so stored values of 128 and above arrive negative and are
			// caught by the < 0 test.
			if ( version > MAX_VERSION || version < 0 ) {
				Log.fatal("Version negative or too large. Max is: %d. Found %d", MAX_VERSION, version );
			}
			this.setVersion( version );
			readSpecializedData( in );
		}
		catch ( FevStreamException e ) { Log.fatal( e, "error reading from input stream"); }
	}
	public abstract void readSpecializedData( FevInputStream in ) throws FevStreamException;

	public void read( FevInputStream in ) throws FevStreamException {
		this.readData( in );
	}

	public static FevTyped constructFevTypedFromStream( FevInputStream in )
			throws FevStreamException {
		// FevType reads the type from the stream and returns a bare instance; read then consumes
		// the version byte and the specialized data.
		FevTyped fevTyped = FevType.readAndConstructInstance( in );
		fevTyped.read( in );
		return fevTyped;
	}
}
