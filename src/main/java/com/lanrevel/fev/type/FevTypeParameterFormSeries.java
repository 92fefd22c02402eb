/*
 * Type parameter carrying a form type name plus an optional form code, tagged with handle 1001 so
 * equals can tell it apart from other parameters before casting. Callers build one from a name
 * through the public constructor, which leaves the code null. Stream readers go through the static
 * factory, which runs readData on an empty instance. writeData and readData use the same order,
 * type then code, and the "type/code" text from toString feeds the hash.
 */
package com.lanrevel.fev.type;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevTypeParameterFormSeries extends FevTypeParameter {

	private FevString formType;		// name of the form type
	private FevString formCode;		// only set when read from a stream

	/**
	 * Sets only the handle and leaves both fields null; the public constructor runs it first, and
	 * the static factory relies on readData to fill the fields afterwards.
	 */
	private FevTypeParameterFormSeries() {
		super();
		parameterHandle = 1001;
	}

	public FevTypeParameterFormSeries( FevString formType )  {
		this();
		if ( formType == null ) {
			Log.fatal("Cannot set put null form type into form type parameter.");
		}
		// Underscores become spaces, so "Sales_Order" is stored and compared as "Sales Order".
		this.formType = new FevString( formType.replace(new FevChar('_'), new FevChar(' ')) );
	}

	public FevString getParameterName() {
		return this.formType;
	}

	public FevString getFormCode() {
		return this.formCode;
	}

	/**
	 * The handle check makes the cast below hold for any parameter with handle 1001; two null
	 * codes count as equal, while a null code against a set one does not.
	 */
	public boolean equals( FevTypeParameter typeParameter ) {
		if ( typeParameter.getParameterHandle() != parameterHandle ) {
			return false;
		}
		FevTypeParameterFormSeries typeParameterFormSeries = (FevTypeParameterFormSeries)typeParameter;
		FevString otherFormCode = typeParameterFormSeries.getFormCode();
		return typeParameterFormSeries.getParameterName().equals( formType )
				&& ( otherFormCode == null ? formCode == null : otherFormCode.equals( formCode ) );
	}

	/**
	 * A null code shows up as "null" in the text; the remainder keeps the result between -9999 and
	 * 9999.
	 */
	public int typeParameterHashCode() {
		return toString().hashCode() % 10000;
	}

	public String toString() {
		return formType + "/" + formCode;
	}

	public void writeData(FevOutputStream out ) throws FevStreamException {
		formType.write(out);
		// A code never assigned (public constructor) is written empty, and read back as null.
		( formCode == null ? FevString.EMPTY : formCode ).write(out);
	}

	public void readData( FevInputStream in ) throws FevStreamException {
		formType = FevString.constructFevStringFromInputStream( in );
		formCode = FevString.constructFevStringFromInputStream( in );
		// Mapping length 0 to null gives back the state a public-constructor instance had before
		// writing, so equals still matches it; a code that really was empty also comes back as
		// null.
		if ( formCode.length() == 0 ) formCode = null;
	}

	// Static

	static public FevTypeParameterFormSeries constructTypeParameterFormSeriesFromInputStream( FevInputStream in ) throws FevStreamException {
		// Reads the type and then the code, so the stream must be positioned at the first of these
		// two strings.
		FevTypeParameterFormSeries typeParamterFormSeries = new FevTypeParameterFormSeries();
		typeParamterFormSeries.readData( in );
		return typeParamterFormSeries;
	}

}
