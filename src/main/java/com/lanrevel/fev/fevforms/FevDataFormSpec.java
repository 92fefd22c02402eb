/*
 * Describes a data entry form by form type, form code and database state, plus an optional field
 * path to a sub-form inside it. getDataEntryForm goes through getTopLevelDataEntryForm, which
 * loads the top-level form with a central request and keeps it for later calls, then follows the
 * field path when one is set. The description streams as a versioned record between markers 2100
 * and 2101, and read accepts both layout 0, which has no field path, and layout 1.
 */
package com.lanrevel.fev.fevforms;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.request.central.FevGetDataFormCentralRequest;
import com.lanrevel.database.local.assignment.FevMicroManagedAssignment;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevDataFormSpec implements FevStreamable
{
	private final static byte CURRENT_VERSION = 1;
	private byte version = CURRENT_VERSION;

	private FevString formType;
	private FevString formCode;
	private FevDBState dbState;
	private FevFieldPath fieldPathToSubForm;

	/**
	 * Filled by the first getTopLevelDataEntryForm call that gets a non-null form; while it is
	 * still null, each call issues a new request.
	 */
	private FevTopLevelDataEntryForm cachedTopLevelDataEntryForm = null;

	private FevDataFormSpec()
	{
	}

	public FevDataFormSpec(FevString formType, FevString formCode, FevDBState dbState, FevFieldPath fieldPathToSubForm)
	{
		this();

		this.formType = formType;
		this.formCode = formCode;
		this.dbState = dbState;
		this.fieldPathToSubForm = fieldPathToSubForm;
	}

	public FevTopLevelDataEntryForm getTopLevelDataEntryForm()
	{
		if (cachedTopLevelDataEntryForm == null)
		{
			FevString jobDescription = FevString.format("Gets Data Form [%s,%s]", formType, formCode);
			// The request runs inside an assignment that is started before the request is assigned
			// and terminated before the result is read from the request.
			FevMicroManagedAssignment assignment = new FevMicroManagedAssignment(dbState.getDBVersion(), FevVemp.getRandomAssistant(), jobDescription);
			assignment.start();

			FevGetDataFormCentralRequest getDataFormRequest = new FevGetDataFormCentralRequest(formType, formCode, dbState);
			assignment.assignRequest(getDataFormRequest);

			assignment.terminate();

			cachedTopLevelDataEntryForm = getDataFormRequest.getTopLevelDataEntryForm();
		}

		return cachedTopLevelDataEntryForm;
	}

	public FevDataEntryForm getDataEntryForm()
	{
		FevDataEntryForm retval;

		// A null or zero-length path means the spec names the top-level form itself.
		if (fieldPathToSubForm == null || fieldPathToSubForm.length() == 0)
		{
			retval = getTopLevelDataEntryForm();
		}
		else
		{
			retval = getTopLevelDataEntryForm().getSubForm(fieldPathToSubForm);
		}

		return retval;
	}

	public FevString getFormType()
	{
		return formType;
	}

	public FevString getFormCode()
	{
		return formCode;
	}

	public FevDBState getDBState()
	{
		return dbState;
	}

	public FevFieldPath getFieldPathToSubForm()
	{
		return fieldPathToSubForm;
	}

	@Override
	public void write(FevOutputStream out) throws FevStreamException
	{
		out.writeMarker((short) 2100);
		{
			out.writeByte(version);
			out.writeFevString(formType);
			out.writeFevString(formCode);
			dbState.write(out);
			out.writePossiblyNullFieldPath(fieldPathToSubForm);
		}
		out.writeMarker((short) 2101);
	}

	@Override
	public void read(FevInputStream in) throws FevStreamException
	{
		in.readMarker((short) 2100);

		// The version byte picks the layout of the rest of the record; for an unknown value the
		// code logs it and reads nothing further, including the end marker.
		version = in.readByte();
		switch (version)
		{
		    case 0:
		    {
			    read_V0(in);
			    break;
		    }
		    case 1:
		    {
			    read_V1(in);
			    break;
		    }
		    default:
		    {
			    Log.fatal("Unknown version: %d", version);
			    break;
		    }
		}
	}

	/**
	 * Layout 0 carries no field path, so fieldPathToSubForm keeps its current value, which is null
	 * for an object built by the stream constructor.
	 */
	private void read_V0(FevInputStream in) throws FevStreamException
	{
		formType = in.readFevString();
		formCode = in.readFevString();
		dbState = new FevDBState(in);

		in.readMarker((short) 2101);
	}

	private void read_V1(FevInputStream in) throws FevStreamException
	{
		formType = in.readFevString();
		formCode = in.readFevString();
		dbState = new FevDBState(in);
		fieldPathToSubForm = in.readPossiblyNullFieldPath();

		in.readMarker((short) 2101);
	}

	/**
	 * Every field starts null here and is set by read, except the field path when the record uses
	 * layout 0.
	 */
	public FevDataFormSpec(FevInputStream in) throws FevStreamException
	{
		read(in);
	}
}
