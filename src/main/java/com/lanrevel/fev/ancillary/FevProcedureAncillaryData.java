/*
 * Ancillary data for a procedure field that adds no state of its own. Copying, reading and writing
 * all defer to FevFieldAncillaryData; the only extra step is restamping the version to 5 after a
 * read, so the next write uses the current format. The size and default-value hooks log a fatal
 * message instead of computing anything. The static factory binds a new instance to its owner
 * before filling it from the stream.
 */
package com.lanrevel.fev.ancillary;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.atomicfielddata.FevAtomicFieldAncillaryData;
import com.lanrevel.fev.fevatomic.fevexpression.FevProcedureField;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevProcedureAncillaryData extends FevFieldAncillaryData {
	private static final byte CURRENT_PROCEDURE_ANCILLARY_DATA_VERSION = 5;
	
	public FevProcedureAncillaryData(FevProcedureField procedureField) {
		super(procedureField);
		setVersion(CURRENT_PROCEDURE_ANCILLARY_DATA_VERSION);
	}

	
	@Override
	public FevDimension getSizeCalculatedFromSpecAndLayout(FevDBState dbState) {
		Log.fatal("Method getSizeCalculatedFromSpecAndLayout not implemented yet in class: FevProcedureAncillaryData");
		
		return null;
	}


	@Override
	public void setDefaultValues(FevString label, FevDBState dbState) {
		Log.fatal("Method setDefaultValues not implemented yet in class: FevProcedureAncillaryData");
		
	}

	@Override
	public FevDimension getSize() {
		Log.fatal("Method getSize should not be called in class: com.lanrevel.fev.ancillary.FevProcedureAncillaryData");
		return null;
	}

	/**
	 * The new instance is created with copyOwner, then inherited state is pulled from this one
	 * through copyData.
	 */
	public FevProcedureAncillaryData copy(FevProcedureField copyOwner) {
		FevProcedureAncillaryData procedureAncillaryData = new FevProcedureAncillaryData(copyOwner);

		procedureAncillaryData.copyData(this);

		return procedureAncillaryData;
	}

	protected void copyData(FevAtomicFieldAncillaryData source) {
		super.copyData(source);
	}
	
	/**
	 * The superclass reads against whatever version is currently set; only afterwards is the
	 * version replaced with 5.
	 */
	public void readSpecializedData(FevInputStream in) throws FevStreamException {
		super.readSpecializedData(in);
		
		setVersion(CURRENT_PROCEDURE_ANCILLARY_DATA_VERSION);
	}
	
	protected void writeSpecializedData(FevOutputStream out) throws FevStreamException{
		super.writeSpecializedData(out);
	}
	
	public static FevProcedureAncillaryData constructFevProcedureAncillaryDataFromInputStream(FevProcedureField owner, FevInputStream in) throws FevStreamException {
		FevProcedureAncillaryData ancillaryData = new FevProcedureAncillaryData(owner);
		ancillaryData.read(in);
		return ancillaryData;
	}
}
