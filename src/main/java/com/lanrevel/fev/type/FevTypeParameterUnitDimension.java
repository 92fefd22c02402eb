/*
 * Type parameter holding an int unit dimension, tagged with handle 1004. The int is the whole
 * stream form: writeData writes it and readData reads it back inside the static factory. Equality
 * and hashing rest on the int alone, and the name is not stored but looked up from FevUnit on each
 * call.
 */
package com.lanrevel.fev.type;

import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;

public class FevTypeParameterUnitDimension extends FevTypeParameter {
	/**
	 * Any int is accepted; nothing in this class checks it against known dimensions.
	 */
	private int unitDimension;			// unit dimension

	// Initialization

	private FevTypeParameterUnitDimension() {
		super();
		this.parameterHandle = 1004;
	}

	public FevTypeParameterUnitDimension( int unitDimension ) {
		this();
		this.unitDimension = unitDimension;
	}

	// Accessor

	public FevString getParameterName() { return FevUnit.getUnitDimensionName( this.unitDimension ); }
	public int getUnitDimension() { return this.unitDimension; }
	public boolean equals( FevTypeParameter typeParameter ) {
		// The literal 1004 is the same handle the private constructor sets, and the check guards
		// the cast below.
		if ( typeParameter.getParameterHandle() != 1004 ) return false;
		FevTypeParameterUnitDimension typeParameterUnitDimension = (FevTypeParameterUnitDimension)typeParameter;
		return this.unitDimension == typeParameterUnitDimension.unitDimension;
	}
	/**
	 * The dimension itself serves as the hash, with no remainder applied, so equal dimensions
	 * always hash alike.
	 */
	public int typeParameterHashCode() { return this.unitDimension; }

	// Stream

	public void writeData( FevOutputStream out ) throws FevStreamException {
		out.writeInt( this.unitDimension );
	}

	public void readData( FevInputStream in ) throws FevStreamException {
		this.unitDimension = in.readInt();
	}

	// Static

	static public FevTypeParameterUnitDimension constructTypeParameterUnitDimensionFromInputStream( FevInputStream in ) throws FevStreamException {
		// Reads one int, so the stream must be positioned at the dimension.
		FevTypeParameterUnitDimension typeParameterUnitDimension = new FevTypeParameterUnitDimension();
		typeParameterUnitDimension.readData( in );
		return typeParameterUnitDimension;
	}
}
