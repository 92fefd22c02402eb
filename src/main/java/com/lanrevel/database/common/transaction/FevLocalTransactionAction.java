/*
 * Base type for the steps of a local transaction, each identified on the stream by an int handle:
 * 0 to add a form and 1 to void one. write puts the handle before the subclass data from
 * writeData. The static reader takes the handle, creates the matching empty subclass through
 * getDBClientTransactionActionFromHandle, and lets that subclass's read consume the rest.
 */
package com.lanrevel.database.common.transaction;

import com.lanrevel.database.central.indelibase.FevIndeliTransaction;
import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.util.Log;

public abstract class FevLocalTransactionAction implements FevStreamable {

	public static final int ACTION_ADD = 0;
	public static final int ACTION_VOID = 1;

	protected int actionHandle;

	/**
	 * Any handle other than the two constants is passed to Log.fatal, and the method then yields
	 * null.
	 */
	public static FevLocalTransactionAction getDBClientTransactionActionFromHandle(
			int actionHandle) {
		switch (actionHandle) {
		case ACTION_ADD:
			return new FevLocalTransactionAddFormAction();
		case ACTION_VOID:
			return new FevLocalTransactionVoidAction();
		default:
			Log.fatal("Unknown local transaction action handle %s",
					actionHandle);
		}
		return null;
	}

	public int getActionHandle() {
		return actionHandle;
	}

	public abstract boolean isDirectorFormTransaction();

	/**
	 * The dbState passed in carries the period and the version that FevLocalTransaction assigned
	 * to this action.
	 */
	public abstract FevClientTransactionActionReply processActionOnCentral(
			FevCentralInstanceSession centralInstanceSession,
			FevIndeliTransaction transaction, FevDBState clientDBState)
			throws FevStreamException;

	public abstract void writeData(FevOutputStream out)
			throws FevStreamException;

	@Override
	public void write(FevOutputStream out) throws FevStreamException {
		out.writeInt(actionHandle);
		writeData(out);
	}

	public static FevLocalTransactionAction constructDBClientTransactionActionFromInputStream(
			FevInputStream in) throws FevStreamException {
		int actionHandle = in.readInt();
		FevLocalTransactionAction action = getDBClientTransactionActionFromHandle(actionHandle);
		// The handle has already been consumed at this point, so a subclass read must start at the
		// data its writeData produced.
		action.read(in);
		return action;
	}
}
