/*
 * Writes a batch of master forms into the system database's indeli store as one transaction.
 * addMasterForms wraps processMasterFormAdds in begin, then either commit or rollBack.
 * processMasterFormAdds checks that every form shares one period index and obtains a single new
 * version for the batch. It stamps that DB state on every form, serializes each form into a
 * record, registers it with the indeli base, and only then calls fixReferences on each form. Forms
 * that can have a folder, on a local account, also get a default folder clause in the director
 * group form's login procedure.
 */
package com.lanrevel.database.central.indelibase;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.director.FevDirectorInfo;
import com.lanrevel.database.common.transaction.FevLocalTransaction;
import com.lanrevel.fev.fevatomic.fevexpression.FevProcedureField;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.fevparser.statement.FevStatement;
import com.lanrevel.fevparser.statement.filingcabinet.entity.FevEntityFilingCabinetStatement;
import com.lanrevel.fevparser.statement.filingcabinet.fiscal.FevFiscalYearFilingCabinetStatement;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

public class FevIndeliSystemTransaction extends FevIndeliTransaction {
	/**
	 * Only the starting capacity of the ByteArrayOutputStream, which grows as needed, so this
	 * value changes allocation and not the bytes written.
	 */
	private static final int INTIAL_STREAM_SIZE = 100; // Just something to get the initial
														// allocation started.

	public FevIndeliSystemTransaction(FevCentralInstanceSession centralInstanceSession) {
		super(centralInstanceSession);

		// The superclass leaves the persistence transaction unset; it must be assigned here
		// because commit and rollBack both dereference it.
		indeliPersistenceTransaction = indeliBase.getSystemDBIndeliPersistenceTransaction();
	}

	/**
	 * Returns the version given to the whole batch; masterFormVersion keeps its initial -1 if
	 * processMasterFormAdds does not return normally.
	 */
	public long addMasterForms(ArrayList<ArrayList<FevMasterForm>> masterFormLists,
		FevCentralInstanceSession centralInstanceSession) {
		boolean normalTermination = true;
		long masterFormVersion = -1;
		// Errors and exceptions are caught separately so the finally block can choose between
		// commit and rollback and report whichever one occurred.
		Error error = null;
		Exception exception = null;

		// begin must run before processing: addMasterFormToDatabase passes
		// getTransactionNodeElements() to the indeli base, and rollBack iterates that list, which
		// is null until begin creates it.
		begin();

		try {
			masterFormVersion = processMasterFormAdds(masterFormLists, centralInstanceSession);
		} catch (Error e) {
			normalTermination = false;
			error = e;
		} catch (Exception e) {
			normalTermination = false;
			exception = e;
		} finally {
			if (normalTermination) {
				commit();
			} else {
				// Undoes the versioned-list elements added so far before the fatal log, so a
				// partly added batch leaves no nodes behind.
				rollBack();

				Log.fatal("Problem in writing the master form to the Indelibase. %s",
					((error != null) ? error : exception));
			}
		}

		/*
		 * If it is a currency exchange master form then rebuild the currency exchange rate
		 * database, once it is committed: until then the rebuild does not see it.
		 */
		for (ArrayList<FevMasterForm> masterFormList : masterFormLists) {
			for (FevMasterForm masterForm : masterFormList) {
				if (masterForm.isCurrencyExchangeMasterForm()) {
					// Uses the DB state that processMasterFormAdds stamped on every form of the
					// batch.
					centralInstanceSession.getFevCentralInstanceMain().rebuildCurrencyExchangeDB(masterForm.getDBState());
				}
			}
		}

		return masterFormVersion;
	}

	private long processMasterFormAdds(ArrayList<ArrayList<FevMasterForm>> masterFormLists,
		FevCentralInstanceSession centralInstanceSession) {
		// -1 means no form has been seen yet. The first form sets the index and every later form
		// must match it; for example, indices 3, 3 and 4 reach Log.fatal at the third form.
		int periodIndex = -1;
		boolean directorMasterForm = false;

		for (ArrayList<FevMasterForm> masterFormList : masterFormLists) {
			for (FevMasterForm masterForm : masterFormList) {
				if (masterForm.getFormType().equals(
					FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE)) {
					// One director form anywhere in the batch switches the whole batch to director
					// versioning.
					directorMasterForm = true;
				}

				int masterFormPeriodIndex = masterForm.getDBState().getPeriodIndex();

				if (periodIndex == -1) {
					periodIndex = masterFormPeriodIndex;
				} else if (periodIndex != masterFormPeriodIndex) {
					Log.fatal("Master form lists are not homogeneous in period index: %d %d",
						periodIndex, masterFormPeriodIndex);
				}
			}
		}

		long version = -1;
		FevDBState dbState;

		if (directorMasterForm) {
			version = indeliBase.getVersionController().getNewDirectorMasterFormVersion();
			// Director master form versions are always stored under period index 0, whatever
			// period the forms carried.
			dbState = new FevDBState(0, version);
		} else {
			// If every list is empty, periodIndex is still -1 when it reaches the version
			// controller.
			version = indeliBase.getVersionController().getNewMasterFormVersion(periodIndex);
			dbState = new FevDBState(periodIndex, version);
		}

		// Records the issued version so that commit or rollBack can close it out through
		// closeOutIssuedTransactionVersionBases.
		indeliPersistenceTransaction.addTransactionVersionBase(version);

		// Set all of the DBStates of the master forms all at once.
		for (ArrayList<FevMasterForm> masterFormList : masterFormLists) {
			for (FevMasterForm masterForm : masterFormList) {
				masterForm.setDBState(dbState);
			}
		}

		// Put all of the master forms in the database.
		for (ArrayList<FevMasterForm> masterFormList : masterFormLists) {
			for (FevMasterForm masterForm : masterFormList) {
				addMasterFormToDatabase(masterForm, centralInstanceSession);
			}
		}

		// Runs only after every form of the batch is in the database, so references between forms
		// of the same batch can be resolved.
		fixSelfReferences(masterFormLists);

		return version;
	}

	private void fixSelfReferences(ArrayList<ArrayList<FevMasterForm>> masterFormLists) {
		// Now that all of them are in the database, the self references are fixed.
		for (ArrayList<FevMasterForm> masterFormList : masterFormLists) {
			for (FevMasterForm masterForm : masterFormList) {
				masterForm.fixReferences();
			}
		}
	}

	/**
	 * Serializes the form through FevOutputStream, then DataOutputStream, into a byte array. That
	 * array becomes the data of a new record from the persistence transaction, and the form is
	 * then added to the indeli base with this transaction's node element list.
	 */
	private void addMasterFormToDatabase(FevMasterForm fevMasterForm,
		FevCentralInstanceSession centralInstanceSession) {
		// Write the MasterForm to a byte array.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(INTIAL_STREAM_SIZE);
		DataOutputStream dos = new DataOutputStream(baos);
		FevOutputStream dbsos = new FevOutputStream(dos);

		try {
			fevMasterForm.write(dbsos);
		} catch (FevStreamException e) {
			Log.fatal("Error writing master form %s ", e);
		}

		byte[] ba = baos.toByteArray();

		// Save the MasterForm in the IndeliStore.
		FevIndeliRecord indeliRecord = indeliPersistenceTransaction.getNewRecord();

		// setRecordData resets the start position to 0, so the whole array from its start is the
		// payload, and this length drives the record's size calculation.
		indeliRecord.setRecordDataLength(ba.length);
		indeliRecord.setRecordData(ba);
		indeliRecord.setRecordCombinedState(fevMasterForm.getDBState().getCombinedState());
		indeliRecord.setMasterFormCombinedState(-1); // No payload form
		// FevIndeliRecord.streamOut replaces this time with the current time when the record is
		// actually written.
		indeliRecord.setRecordDateTime((new FevTimestamp()).getTime());
		// setRecordAuthor narrows the director number to a short.
		indeliRecord.setRecordAuthor(getCentralInstanceSession().getDirectorNumber());
		indeliRecord.setFormType(fevMasterForm.getFormType());
		indeliRecord.setFevFormCode(fevMasterForm.getFormCode());

		/*
		 * Add the master form to the Indeli Base.
		 */
		indeliBase.addMasterForm(fevMasterForm, getTransactionNodeElements());

		if (fevMasterForm.canHaveFolder()
			&& centralInstanceSession.getFevCentralInstanceMain().isLocalAccount()) {
			updateDirectorGroupFormWithFolderInfoIfOneNotAlreadyThere(fevMasterForm,
				centralInstanceSession);
		}
	}

	private void updateDirectorGroupFormWithFolderInfoIfOneNotAlreadyThere(
		FevMasterForm fevMasterForm, FevCentralInstanceSession centralInstanceSession) {
		// Always the default director group form, taken at the current database version of the
		// session's period.
		FevTopLevelDataEntryForm directorGroupForm = getExecutiveDirectorGroupForm(centralInstanceSession);
		// Get the login fev procedure field and its procedure statement.
		FevProcedureField procedureField = directorGroupForm.getDirectorGroupFormLoginProcedureField();
		FevProcedureStatement procedureStatement = procedureField.getProcedureStatement();
		ArrayList<FevStatement> statements = procedureStatement.getStatements();

		// Entity master forms go to the entity filing cabinet statement and all others to the
		// fiscal-year one. Only the first matching statement is changed, and the loop stops there.
		// If none matches, the form is still resubmitted unchanged.
		if (fevMasterForm.isEntityMasterForm()) {
			// Search for the entity filing cabinet statement in the execution director group
			// form's login procedure.
			for (FevStatement statement : statements) {
				if (statement.isEntityFilingCabinetStatement()) {
					FevEntityFilingCabinetStatement entityFilingCabinetStatement = (FevEntityFilingCabinetStatement) statement;

					entityFilingCabinetStatement.addDefaultFolderClauseForMasterFormIfOneNotAlreadyThere(fevMasterForm);

					Log.info("Adding default folder clause to Director Group (%s) %s",
						directorGroupForm.getDBState(), fevMasterForm.getFormType());

					break;
				}
			}
		} else {
			// Search for the fiscal year filing cabinet statement in the execution director
			// group form's login procedure.
			for (FevStatement statement : statements) {
				if (statement.isFiscalFilingCabinetStatement()) {
					FevFiscalYearFilingCabinetStatement fiscalYearFilingCabinetStatement = (FevFiscalYearFilingCabinetStatement) statement;

					fiscalYearFilingCabinetStatement.addDefaultFolderClauseForMasterFormIfOneNotAlreadyThere(fevMasterForm);

					break;
				}
			}
		}

		// The changed director group form is sent back through the session as a local transaction
		// in the current period index.
		FevLocalTransaction localTransaction = new FevLocalTransaction();

		localTransaction.addDataForm(directorGroupForm, true, new FevString(""));
		localTransaction.setPeriodIndex(centralInstanceSession.getFevCentralInstanceMain()
			.getCurrentPeriodIndex());

		centralInstanceSession.processLocalTransaction(localTransaction);
	}

	/**
	 * Builds the DB state from the session's period index and the version controller's current
	 * database version for that period, so the newest director group form is returned.
	 */
	private FevTopLevelDataEntryForm getExecutiveDirectorGroupForm(
		FevCentralInstanceSession centralInstanceSession) {
		// Create a DBSate for the most recent version of the director group form
		FevDBState dbState = new FevDBState(centralInstanceSession.getDBState()
			.getPeriodIndex(), FevCommonMain.getFevCentralInstanceMainFromCurrentThread()
			.getFevIndeliBase().getVersionController().getCurrentDatabaseVersion(
				centralInstanceSession.getDBState().getPeriodIndex()));

		// Get the most recent director group form
		return centralInstanceSession.getTopLevelDataEntryForm(
			FevFormAndFieldCharacteristics.DIRECTOR_GROUP_FORM_TYPE,
			FevDirectorInfo.DEFAULT_DIRECTOR_GROUP_CODE, dbState);
	}
}
