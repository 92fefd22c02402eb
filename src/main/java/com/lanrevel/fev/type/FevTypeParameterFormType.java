/*
 * Type parameter naming a form type by a single string, tagged with handle 1002. The public
 * constructor stores the name with underscores turned into spaces. The static factory builds an
 * empty instance and fills it through readData, which reads the one string that writeData writes.
 * Equality, the hash and both text forms rest on that name alone.
 */
package com.lanrevel.fev.type;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevTypeParameterFormType extends FevTypeParameter {

	private FevString formTypeName;		// name of the form type

	/**
	 * Sets only the handle and leaves the name null until the public constructor or readData
	 * assigns it.
	 */
	private FevTypeParameterFormType() {
		super();
		parameterHandle = 1002;
	}

	public FevTypeParameterFormType( FevString formTypeName ) {
		this();
		if ( formTypeName == null ) {
			Log.fatal("Cannot set put null form type name into form type parameter.");
		}
		// Example: "Lab_Result" becomes "Lab Result", so names passed through this constructor
		// with either separator compare equal.
		this.formTypeName = formTypeName.replace( FevChar.UNDERSCORE, FevChar.SPACE );
	}

	public FevString getParameterName() {
		return this.formTypeName;
	}

	/**
	 * The handle check guards the cast; two instances match only when their stored names are
	 * equal.
	 */
	public boolean equals( FevTypeParameter typeParameter ) {
		if ( typeParameter.getParameterHandle() != parameterHandle ) {
			return false;
		}
		FevTypeParameterFormType typeParameterFormType = (FevTypeParameterFormType)typeParameter;
		return typeParameterFormType.getParameterName().equals( formTypeName );
	}

	public int typeParameterHashCode() {
		// The remainder keeps the hash between -9999 and 9999, and equal names always give equal
		// hashes.
		return formTypeName.hashCode() % 10000;
	}

	public FevString toFevString() {
		return formTypeName;
	}

	public String toString() {
		return toFevString().toString();
	}

	public void writeData( FevOutputStream out ) throws FevStreamException {
		out.writeFevString(formTypeName);
	}

	public void readData( FevInputStream in ) throws FevStreamException {
		formTypeName = in.readFevString();
	}

	// Static

	static public FevTypeParameterFormType constructTypeParameterFormSeriesFromInputStream( FevInputStream in ) throws FevStreamException {
		FevTypeParameterFormType typeParamterFormType = new FevTypeParameterFormType();
		typeParamterFormType.readData( in );
		return typeParamterFormType;
	}

}
