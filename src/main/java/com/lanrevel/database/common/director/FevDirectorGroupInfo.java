/*
 * Holds one director group's settings for one period: group code, DBState, two permission indexes,
 * an on-login procedure and an access map. An instance is built either from a director group form,
 * where the access map stays null until the setter is called, or from a stream, where read picks
 * one of two layouts by a leading version byte and checks them against markers 12010 and 12011.
 * write always emits the version 1 layout. copy calls copy on the procedure statement and the
 * access map but shares the code and DBState references; getCopyWithUpdatedDBState builds on it to
 * carry the settings into another period.
 */
package com.lanrevel.database.common.director;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.fevatomic.fevchoice.FevChoice;
import com.lanrevel.fev.fevatomic.fevexpression.FevProcedureField;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.fevparser.statement.FevStatement;
import com.lanrevel.fevparser.statement.filingcabinet.entity.FevEntityFilingCabinetStatement;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * The Director Group Info class.
 * FevDirectorGroupInfo objects for a particular Director Group are stored in the FevDirectorGroupMapForAllPeriods by their DBState.<br>
 * Hence at most one FevDirectorGroupInfo object for a given DirectorGroup will be stored for one period.<br>
 * To avoid having to read and process blank versions <br>
 * we create a Director Group "info" object (only for those groups that have forms assigned to them, similar to the Director Access Map)<br>
 */
@SuppressWarnings("deprecation")
public class FevDirectorGroupInfo extends FevObject implements FevStreamable {
	//Version 1 added directorGroupCode.
	//Therefore prior version's director group codes were 0001
	private static final byte CURRENT_VERSION = 1;
	/**
	 * directorFormPermission is stored from getFirstChosenIndex of the director form authority
	 * choice, so these values are compared against that chosen index.
	 */
	public static final int DIRECTOR_FORM_PERMISSION_NO_ACCESS = 0;
	public static final int DIRECTOR_FORM_PERMISSION_VIEW_OWN = 1;
	public static final int DIRECTOR_FORM_PERMISSION_VIEW_EDIT_OWN = 2;
	public static final int DIRECTOR_FORM_PERMISSION_VIEW_OTHERS = 3;
	public static final int DIRECTOR_FORM_PERMISSION_VIEW_EDIT_OTHERS = 4;
	/**
	 * masterFormPermission is likewise the first chosen index of the master form authority choice.
	 */
	public static final int MASTER_FORM_PERMISSION_NO_ACCESS = 0;
	public static final int MASTER_FORM_PERMISSION_READ = 1;
	public static final int MASTER_FORM_PERMISSION_WRITE= 2;
	/**
	 * After read this holds the byte found in the stream (0 or 1); after the form constructor it
	 * is CURRENT_VERSION.
	 */
	private byte version;
	private FevString directorGroupCode;
	private FevDBState dbState;
	private int masterFormPermission;
	private int directorFormPermission;
	private FevProcedureStatement onLoginProcedureStatement;
	/**
	 * Left null by the form constructor; copy and write call methods on it, so it must be set
	 * first.
	 */
	private FevDirectorAccessMapForOneDirectorGroupAndOnePeriod directorAccessMapForOneDirectorGroupAndOnePeriod;

	/**
	 * Adding 10000 and dropping the first character zero-pads to four digits: 7 gives "10007" and
	 * then "0007", and 123 gives "0123". Only numbers 0 to 9999 map one-to-one; 10000 gives
	 * "20000" and then "0000".
	 */
	public static FevString constructDirectorGroupCode(int directorGroupNumber) {
		return new FevString(Integer.valueOf(10000 + directorGroupNumber).toString().substring(1));
	}

	private FevDirectorGroupInfo() {
		//private constructor so outsiders cannot use
		//used by copy(), which sets the fields directly
	}

	/**
	 * Both authority fields are cast to FevChoice, so a form whose labelled fields are not choices
	 * throws ClassCastException here.
	 */
	public FevDirectorGroupInfo(FevTopLevelDataEntryForm directorGroupForm) {
		version = CURRENT_VERSION;
		dbState = directorGroupForm.getDBState();
		directorGroupCode = directorGroupForm.getFevCodeField().getDataString();
		FevChoice directorAuth = (FevChoice)directorGroupForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_GROUP_DIRECTOR_FORM_AUTHORITY_LABEL);
		FevChoice directorMFAuth = (FevChoice)directorGroupForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_GROUP_MF_AUTHORITY_LABEL);
		directorFormPermission = directorAuth.getFirstChosenIndex();
		masterFormPermission = directorMFAuth.getFirstChosenIndex();
		FevProcedureField procedureField = directorGroupForm.getDirectorGroupFormLoginProcedureField();
		// Defaults to a new procedure statement so that the field is not null when the form has no
		// login procedure field; copy and write rely on this.
		onLoginProcedureStatement = new FevProcedureStatement(null);
		if (procedureField != null) {
			onLoginProcedureStatement = procedureField.getProcedureStatement();
		}
	}

	public FevDBState getDbState() {
		return dbState;
	}

	public FevString getDirectorGroupCode() {
		return directorGroupCode;
	}

	/**
	 * The receiver is left unchanged; only the returned copy gets the new DBState.
	 */
	public FevDirectorGroupInfo getCopyWithUpdatedDBState(FevDBState dbState) {
		FevDirectorGroupInfo directorGroupInfo = copy();
		directorGroupInfo.dbState = dbState;
		return directorGroupInfo;
	}

	public int getMasterFormPermission() {
		return masterFormPermission;
	}

	public int getDirectorFormPermission() {
		return directorFormPermission;
	}

	public FevProcedureStatement getOnLoginProcedureStatement() {
		return onLoginProcedureStatement;
	}

	public void setOnLoginProcedureStatement(FevProcedureStatement onLoginProcedureStatement) {
		this.onLoginProcedureStatement = onLoginProcedureStatement;
	}

	public FevDirectorAccessMapForOneDirectorGroupAndOnePeriod getDirectorAccessMapForOneDirectorGroupAndOnePeriod() {
		return directorAccessMapForOneDirectorGroupAndOnePeriod;
	}

	public void setDirectorAccessMapForOneDirectorGroupAndOnePeriod(FevDirectorAccessMapForOneDirectorGroupAndOnePeriod directorAccessMapForOneDirectorGroupAndOnePeriod) {
		this.directorAccessMapForOneDirectorGroupAndOnePeriod = directorAccessMapForOneDirectorGroupAndOnePeriod;
	}

	/**
	 * Needs a non-null access map and procedure statement, because both are copied through method
	 * calls.
	 */
	public FevDirectorGroupInfo copy() {
		FevDirectorGroupInfo copy = new FevDirectorGroupInfo();
		copy.version = version;
		copy.dbState = dbState;
		copy.directorGroupCode = directorGroupCode;
		copy.directorFormPermission = directorFormPermission;
		copy.masterFormPermission = masterFormPermission;
		copy.onLoginProcedureStatement = onLoginProcedureStatement.copy(null);
		copy.directorAccessMapForOneDirectorGroupAndOnePeriod = directorAccessMapForOneDirectorGroupAndOnePeriod.copy();
		return copy;
	}

	@Override
	public void write(FevOutputStream out) throws FevStreamException {
		// CURRENT_VERSION is written rather than the version field, so an entry read in the
		// version 0 layout is written back in the version 1 layout, carrying the "0001" code it
		// was given on reading.
		out.writeByte(CURRENT_VERSION);
		out.writeMarker((short) 12010);
		dbState.write(out);
		directorGroupCode.write(out);
		out.writeInt(directorFormPermission);
		out.writeInt(masterFormPermission);
		// The field order here must match read_V1 exactly.
		onLoginProcedureStatement.write(out);
		directorAccessMapForOneDirectorGroupAndOnePeriod.write(out);
		out.writeMarker((short) 12011);
	}

	//version 0, 1
	@Override
	public void read(FevInputStream in) throws FevStreamException {
		version = in.readByte();
		in.readMarker((short) 12010);
		switch (version) {
			case 0:
				read_V0(in);
				break;
			case 1:
				read_V1(in);
				break;
			default:
				// For any other version byte no fields are read before the closing marker is
				// checked.
				Log.fatal("Unknown version %d", version);
		}
		in.readMarker((short) 12011);
	}

	/**
	 * The version 0 layout has no group code between DBState and the permissions, so the code is
	 * set to "0001", which equals constructDirectorGroupCode(1).
	 */
	public void read_V0(FevInputStream in) throws FevStreamException {
		dbState = FevDBState.constructDBStateFromInputStream(in);
		directorFormPermission = in.readInt();
		masterFormPermission = in.readInt();
		onLoginProcedureStatement = FevProcedureStatement.constructFevProcedureStatementFromInputStream(null, in);
		directorAccessMapForOneDirectorGroupAndOnePeriod = new FevDirectorAccessMapForOneDirectorGroupAndOnePeriod(in);
		directorGroupCode = new FevString("0001");
	}

	/**
	 * Reads in the same order as write.
	 */
	public void read_V1(FevInputStream in) throws FevStreamException {
		dbState = FevDBState.constructDBStateFromInputStream(in);
		directorGroupCode = FevString.constructFevStringFromInputStream(in);
		directorFormPermission = in.readInt();
		masterFormPermission = in.readInt();
		onLoginProcedureStatement = FevProcedureStatement.constructFevProcedureStatementFromInputStream(null, in);
		directorAccessMapForOneDirectorGroupAndOnePeriod = new FevDirectorAccessMapForOneDirectorGroupAndOnePeriod(in);
	}

	public FevDirectorGroupInfo(FevInputStream in) throws FevStreamException {
		read(in);
	}

	@Override
	public String toString() {
		ArrayList<FevString> formTypes = getFormTypes();
		FevStringBuilder sb = new FevStringBuilder();
		for (FevString formType : formTypes) {
			sb.append(formType);
			sb.append(",");
		}
		// Each form type is followed by a comma, so types A and B give "Director Info: A,B,".
		return String.format("Director Info: %s", sb.toString());
	}

	public ArrayList<FevString> getFormTypes() {
		// Expects the login procedure to hold at least one statement, the first being an entity
		// filing cabinet statement; otherwise get(0) or the cast throws. The empty default
		// procedure from the form constructor does not meet this.
		FevStatement statement = onLoginProcedureStatement.getStatements().get(0);
		FevEntityFilingCabinetStatement entityFilingCabinetStatement = (FevEntityFilingCabinetStatement)statement;
		return entityFilingCabinetStatement.getFormTypesOfFirstDrawer(dbState);
	}
}
