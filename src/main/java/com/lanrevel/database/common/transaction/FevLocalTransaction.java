/*
 * Groups add-form and void-form actions into one transaction tied to a period, streams it to the
 * central side, and there runs the actions in list order under a freshly assigned block of
 * consecutive database versions. Callers fill the list with addDataForm and voidDataForm and write
 * the transaction. The central side rebuilds it with read or the static constructor, and
 * processOnFormeverCentral returns one reply per action, advances the session version and passes
 * the add actions to notifyLocals.
 */
package com.lanrevel.database.common.transaction;

import com.lanrevel.database.central.indelibase.FevIndeliDataTransaction;
import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevLocalTransaction implements FevStreamable {

	private int periodIndex = FevDBState.UNSET_PERIOD;
	private ArrayList<FevLocalTransactionAction> actions = new ArrayList<FevLocalTransactionAction>();

	public int getPeriodIndex() {
		return periodIndex;
	}

	public int getNumberActions() {
		return actions.size();
	}

	/**
	 * Tracks the kind seen so far as 0 for none, 1 for director form and 2 for other, and calls
	 * Log.fatal when an action disagrees with earlier ones. Returns true only if the flag ends at
	 * 1; an empty list gives false.
	 */
	public boolean isDirectorFormLocalTransaction() {
		int directorFormTransaction = 0;
		for (FevLocalTransactionAction localTransactionAction : actions) {
			if (localTransactionAction.isDirectorFormTransaction()) {
				if (directorFormTransaction == 2) {
					Log
							.fatal("Local transaction has mixed director form action with non-director form action");
				}
				directorFormTransaction = 1;
			} else {
				if (directorFormTransaction == 1) {
					Log
							.fatal("Local transaction has mixed director form action with non-director form action");
				} else {
					directorFormTransaction = 2;
				}
			}
		}

		return directorFormTransaction == 1;
	}

	public FevLocalTransactionAction getAction(int i) {
		return actions.get(i);
	}

	public void setPeriodIndex(int periodIndex) {
		this.periodIndex = periodIndex;
	}

	public FevClientTransactionActionReply[] processOnFormeverCentral(
			FevCentralInstanceSession centralInstanceSession,
			FevIndeliDataTransaction indeliDataTransaction) {

		long baseVersion;
		// Director-form transactions draw versions from their own range and run under period 0,
		// overwriting the stored period; the others draw the range for their own period.
		if (isDirectorFormLocalTransaction()) {
			baseVersion = indeliDataTransaction.getIndeliBase()
					.assignDirectorFormVersionRange(actions.size());
			periodIndex = 0;
		} else {
			baseVersion = indeliDataTransaction.getIndeliBase()
					.assignVersionRange(periodIndex, actions.size());
		}

		indeliDataTransaction.getIndeliPersistenceTransaction()
				.addTransactionVersionBase(baseVersion);

		FevClientTransactionActionReply[] replies = new FevClientTransactionActionReply[actions
				.size()];
		FevDBState dbState;
		long actionVersion;

		for (int actionIndex = 0; actionIndex < actions.size(); actionIndex++) {
			// Each action gets the next version in the block: with base 100 and three actions they
			// run at 100, 101 and 102, and each reply records its version.
			actionVersion = baseVersion + actionIndex;
			dbState = new FevDBState(periodIndex, actionVersion);

			FevLocalTransactionAction action = actions
					.get(actionIndex);

			try {
				replies[actionIndex] = action.processActionOnCentral(
						centralInstanceSession, indeliDataTransaction, dbState);
				replies[actionIndex].setDBVersion(actionVersion);
			} catch (FevStreamException e) {
				Log.fatal("Exception not handled " + e);
			}

		}

		// The last version used, 102 in the example above. The session version is only raised
		// here, never lowered.
		long updatedVersion = baseVersion + actions.size() - 1;
		long centralInstanceVersion = centralInstanceSession.getDBState()
				.getDBVersion();
		if (updatedVersion > centralInstanceVersion) {
			centralInstanceSession.setDBVersion(updatedVersion);
		}

		// Notify the locals of the added forms
		ArrayList<FevLocalTransactionAddFormAction> addActions = new ArrayList<FevLocalTransactionAddFormAction>();
		// Only add actions are passed on; void actions are left out of the notification.
		for (FevLocalTransactionAction action : actions) {
			if (action instanceof FevLocalTransactionAddFormAction) {
				addActions.add((FevLocalTransactionAddFormAction) action);
			}
		}

		centralInstanceSession.notifyLocals(addActions);

		return replies;
	}

	public void addDataForm(FevTopLevelDataEntryForm topLevelDataEntryForm,
			boolean copyOfPostedForm, FevString formDescription) {
		FevLocalTransactionAddFormAction action = new FevLocalTransactionAddFormAction(
				topLevelDataEntryForm, copyOfPostedForm, formDescription);
		actions.add(action);

		// Each auxiliary form becomes its own add action after the main one. It shares the main
		// form's DB state, is marked as not a copy, and is described as the main description plus
		// "-auxiliary " and its form code.
		ArrayList<FevTopLevelDataEntryForm> auxiliaryDataEntryFormsToBePosted = topLevelDataEntryForm
				.getAuxiliaryDataEntryFormsToBePosted();
		for (FevTopLevelDataEntryForm auxiliaryDataEntryFormToBePosted : auxiliaryDataEntryFormsToBePosted) {
			auxiliaryDataEntryFormToBePosted
					.setDBState(topLevelDataEntryForm.getDBState());
			action = new FevLocalTransactionAddFormAction(
					auxiliaryDataEntryFormToBePosted,
					false,
					formDescription.concat("-auxiliary ")
							.concat(auxiliaryDataEntryFormToBePosted.getFormCode()));
			actions.add(action);
		}
	}

	public void voidDataForm(FevTopLevelDataEntryForm topLevelDataEntryForm)
			{
		FevLocalTransactionVoidAction action = new FevLocalTransactionVoidAction(
				topLevelDataEntryForm.getFormType(), topLevelDataEntryForm
						.getFormCode());
		// Voids go to the front, so they run before any add already queued and receive the lowest
		// versions; two voids end up in reverse call order.
		actions.add(0, action);
	}

	@Override
	public void write(FevOutputStream out) throws FevStreamException {
		// Layout: marker 5100, period, action count, each action with its handle, marker 5101;
		// read must mirror it.
		out.writeMarker((short) 5100);
		out.writeInt(periodIndex);
		out.writeInt(actions.size());
		for (FevLocalTransactionAction action : actions) {
			action.write(out);
		}
		out.writeMarker((short) 5101);
	}

	@Override
	public void read(FevInputStream in) throws FevStreamException {
		in.readMarker((short) 5100);
		periodIndex = in.readInt();
		int numberActions = in.readInt();
		// Replaces any actions held before rather than appending to them.
		actions = new ArrayList<FevLocalTransactionAction>();
		for (int i = 0; i < numberActions; i++) {
			FevLocalTransactionAction action = FevLocalTransactionAction
					.constructDBClientTransactionActionFromInputStream(in);
			actions.add(action);
		}
		in.readMarker((short) 5101);
	}

	public static FevLocalTransaction constructDBClientTransactionFromInputStream(
			FevInputStream in) throws FevStreamException {
		FevLocalTransaction localTransaction = new FevLocalTransaction();
		localTransaction.read(in);
		return localTransaction;
	}
}
