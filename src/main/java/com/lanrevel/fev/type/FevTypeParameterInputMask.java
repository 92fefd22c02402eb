/*
 * Type parameter holding a single byte that selects an input mask, tagged with handle 1005. Its
 * stream form is just that byte: writeData writes it, and readData reads it back inside the static
 * factory. Equality, hashing and the text form all rest on the byte alone.
 */
package com.lanrevel.fev.type;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevTypeParameterInputMask extends FevTypeParameter {

	/**
	 * Any byte value from -128 to 127 is stored as given; the constructor does no range check.
	 */
	private byte inputMaskHandle;

	private FevTypeParameterInputMask() {
		super();
		this.parameterHandle = 1005;
	}

	public FevTypeParameterInputMask( byte inputMaskHandle ) {
		this();
		this.inputMaskHandle = inputMaskHandle;
	}

	public byte getInputMaskHandle() {
		return this.inputMaskHandle;
	}

	public FevString getParameterName() {
		Log.fatal("Not used.");
		return null;
	}

	/**
	 * The handle check guards the cast; after that only the two mask bytes are compared.
	 */
	public boolean equals( FevTypeParameter typeParameter ) {
		if ( typeParameter.getParameterHandle() != parameterHandle ) {
			return false;
		}
		FevTypeParameterInputMask typeParameterInputMask = (FevTypeParameterInputMask)typeParameter;
		return typeParameterInputMask.getInputMaskHandle() == inputMaskHandle;
	}

	public int typeParameterHashCode() {
		// The byte widens to an int, so the hash falls between -128 and 127; for example, mask 7
		// hashes to 7.
		return inputMaskHandle;
	}

	public FevString toFevString() {
		// The text is the fixed label followed by the decimal byte, so a mask of -2 ends in "-2".
		return new FevString("input mask type paramter: " + inputMaskHandle );
	}

	public String toString() {
		return toFevString().toString();
	}

	public void writeData( FevOutputStream out ) throws FevStreamException {
		out.writeByte(this.inputMaskHandle);
	}

	public void readData( FevInputStream in ) throws FevStreamException {
		this.inputMaskHandle = in.readByte();
	}

	// Static

	static public FevTypeParameterInputMask constructTypeParameterInputMaskFromInputStream( FevInputStream in ) throws FevStreamException {
		// Reads exactly one byte from the stream.
		FevTypeParameterInputMask typeParameterInputMask = new FevTypeParameterInputMask();
		typeParameterInputMask.readData( in );
		return typeParameterInputMask;
	}
}
