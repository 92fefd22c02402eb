/*
 * Type parameter pointing at a master form through a form type name plus a database state, tagged
 * with handle 1000. The lookup methods pass the stored name and a state to the shared common-main
 * object, which resolves the form. Each lookup first turns away a state whose database version
 * still equals the unset marker. The stream form is the name followed by the state's own encoding,
 * and the static factory reads them back in that order. Equality needs both the name and the state
 * to match, and the hash comes from their joined text.
 */
package com.lanrevel.fev.type;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevTypeParameterMasterFormSpec extends FevTypeParameter {

	private FevString formType;
	private FevDBState dbState;

	private FevTypeParameterMasterFormSpec() {
		super();
		parameterHandle = 1000;
	}

	/**
	 * Underscores in the name become spaces, so "Purchase_Order" turns into "Purchase Order"; a
	 * null name throws NullPointerException at the replace call. The state is kept by reference.
	 */
	public FevTypeParameterMasterFormSpec( FevString formType, FevDBState dbState ) {
		this();
		this.formType = formType.replace(new FevChar('_'), new FevChar( ' ' ) );
		this.dbState = dbState;
	}

	public FevString getParameterName() {
		return this.formType;
	}

	public FevDBState getDBState() {
		return dbState;
	}

	/**
	 * Uses the stored state with the common main's getMasterForm; when the version is unset this
	 * returns null instead of doing a lookup.
	 */
	public FevMasterForm getMasterForm() {
		if ( this.dbState.getDBVersion() == FevDBState.UNSET_DBVERSION ) {
			Log.fatal("Attempt to get a master form when version is unset");
			return null;
		}
		else {
			return FevCommonMain.getCommonMain().getMasterForm( this.formType, this.dbState );
		}
	}

	/**
	 * Looks up this form type under a state supplied by the caller instead of the stored one,
	 * through the same lookup that getPossiblyNullMasterForm uses; the version check applies to
	 * that argument.
	 */
	public FevMasterForm getMasterForm(FevDBState dbState) {
		if ( dbState.getDBVersion() == FevDBState.UNSET_DBVERSION ) {
			Log.fatal("Attempt to get a master form when version is unset");
			return null;
		}
		else {
			return FevCommonMain.getCommonMain().getPossiblyNullMasterForm( this.formType, dbState );
		}
	}

	/**
	 * Same guard and stored state as getMasterForm, but it goes through the common main's
	 * getPossiblyNullMasterForm.
	 */
	public FevMasterForm getPossiblyNullMasterForm() {
		if ( this.dbState.getDBVersion() == FevDBState.UNSET_DBVERSION ) {
			Log.fatal("Attempt to get a master form when version is unset");
			return null;
		}
		else {
			return FevCommonMain.getCommonMain().getPossiblyNullMasterForm( this.formType, this.dbState );
		}
	}

	/**
	 * The handle check guards the cast; the name and the state must both match, and the state is
	 * compared by its own equals.
	 */
	public boolean equals( FevTypeParameter typeParameter ) {
		if ( typeParameter.getParameterHandle() != parameterHandle ) {
			return false;
		}
		FevTypeParameterMasterFormSpec typeParameterMasterFormSpec = (FevTypeParameterMasterFormSpec)typeParameter;
		return typeParameterMasterFormSpec.getParameterName().equals( this.formType ) && typeParameterMasterFormSpec.getDBState().equals( this.dbState );
	}

	public int typeParameterHashCode() {
		// The hash text is the name, a space, then the state's string; the remainder keeps it
		// between -9999 and 9999.
		return this.toString().hashCode() % 10000;
	}

	public String toString() {
		return formType + " " + dbState;
	}

	public void writeData( FevOutputStream out ) throws FevStreamException {
		out.writeFevString(this.formType);
		this.dbState.write(out);
	}

	public void readData( FevInputStream in ) throws FevStreamException {
		this.formType = FevString.constructFevStringFromInputStream( in );
		// The state is rebuilt straight from the stream, so it has to follow the name exactly as
		// writeData wrote it.
		this.dbState = new FevDBState( in );
	}

	// Static

	static public FevTypeParameterMasterFormSpec constructMasterFormSpecFromInputStream( FevInputStream in ) throws FevStreamException {
		FevTypeParameterMasterFormSpec typeParameterMasteFormSpec = new FevTypeParameterMasterFormSpec();
		typeParameterMasteFormSpec.readData( in );
		return	typeParameterMasteFormSpec;
	}

}
