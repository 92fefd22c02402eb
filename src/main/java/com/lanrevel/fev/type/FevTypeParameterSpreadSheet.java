/*
 * Type parameter naming a spreadsheet, tagged with handle 1003. The name is stored exactly as
 * given. It makes up the whole stream form and is the only basis for equality, the hash and the
 * text. The static factory builds an empty instance and fills it by reading the single string that
 * writeData writes.
 */
package com.lanrevel.fev.type;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;

public class FevTypeParameterSpreadSheet extends FevTypeParameter {

	private FevString spreadSheetName;

	private FevTypeParameterSpreadSheet() {
		super();
		this.parameterHandle = 1003;
	}

	/**
	 * There is no underscore conversion here, so "Q1_Totals" stays as is and does not equal "Q1
	 * Totals".
	 */
	public FevTypeParameterSpreadSheet( FevString spreadSheetName ) {
		this();
		this.spreadSheetName = spreadSheetName;
	}

	public FevString getParameterName() {
		return this.spreadSheetName;
	}

	/**
	 * The handle check guards the cast; instances match by name alone.
	 */
	public boolean equals( FevTypeParameter typeParameter ) {
		if ( typeParameter.getParameterHandle() != parameterHandle ) {
			return false;
		}
		FevTypeParameterSpreadSheet typeParameterSpreadSheet = (FevTypeParameterSpreadSheet)typeParameter;
		return typeParameterSpreadSheet.getParameterName().equals( this.spreadSheetName );
	}

	public int typeParameterHashCode() {
		// The remainder keeps the hash between -9999 and 9999.
		return this.spreadSheetName.hashCode() % 10000;
	}

	public FevString toFevString() {
		return this.spreadSheetName;
	}

	public String toString() {
		return this.spreadSheetName.toString();
	}

	public void writeData( FevOutputStream out ) throws FevStreamException {
		out.writeFevString( this.spreadSheetName );
	}

	public void readData( FevInputStream in ) throws FevStreamException {
		this.spreadSheetName = in.readFevString();
	}

	// Static

	static public FevTypeParameterSpreadSheet	constructTypeParameterSpreadSheetFromInputStream( FevInputStream in ) throws FevStreamException {
		// Reads one string, so the stream must be positioned at the name.
		FevTypeParameterSpreadSheet typeParameterSpreadSheet = new FevTypeParameterSpreadSheet();
		typeParameterSpreadSheet.readData( in );
		return typeParameterSpreadSheet;
	}
}
