/*
 * Optionally runs a procedure against a stored data form on the central side, posts the changed
 * form, then reruns a report and returns its data. The constructor picks the operation from
 * whether a procedure expression is given. On central, processRequestOnFormeverCentral calls
 * executeProcedure on a copy of the form, then fileForm, which posts through postFormToDatabase
 * and records the new DB version. Only after that is the report statement executed and its data
 * loaded. The shared executionContext holds the form context that executeProcedure pushes and
 * fileForm pops, and the report statement also runs in it.
 */
package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.transaction.FevClientTransactionActionReply;
import com.lanrevel.database.common.transaction.FevLocalTransaction;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.fevatomic.fevexpression.FevProcedureField;
import com.lanrevel.fev.fevforms.FevDataFormSpec;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fev.fevlist.FevFormContainer;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.report.generator.FevReportProductionMetaData;
import com.lanrevel.report.generator.FevReportSpecification;
import com.lanrevel.report.generator.data.FevReportData;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevReportReRunAndGetDataCentralRequest extends FevCentralRequest {

	/**
	 * Operation codes, written first in the request. RERUN_ONLY skips all form work.
	 */
	public static final int RERUN_ONLY = 0;
	public static final int RUN_PROCEDURE_AND_RERUN = 1;
	
	private int operation;
	
	private FevReportSpecification reportSpecification;
	private FevExecutionContext executionContext;
	private FevFieldExpression actionProcedureFieldExpression;
	private FevDataFormSpec dataFormSpec;
	
	/**
	 * Set on central by readReportData, or set to the specification's error report when the
	 * procedure reference or the rerun fails. The caller fills it from the reply.
	 */
	private FevReportData reportData;

	
	public FevReportReRunAndGetDataCentralRequest() {
		super();
		requestHandle = 40;
	}
	
	
	/**
	 * Optional Data Form Spec: If operation is RUN_PROCEDURE_AND_RERUN, then a dataFormSpec is passed to identify the form instance on which the procedure, given by actionProcedureFieldExpression, is to be run. 
	 * This form is posted back to the database. The report is then rerun on central.  
	 * @param actionProcedureFieldExpression
	 * @param dataFormSpec
	 * @param reportSpecification
	 * @param executionContext
	 */
	public FevReportReRunAndGetDataCentralRequest(FevFieldExpression actionProcedureFieldExpression, FevDataFormSpec dataFormSpec, FevReportSpecification reportSpecification, FevExecutionContext executionContext) {
		this();
		this.actionProcedureFieldExpression = actionProcedureFieldExpression;
		this.dataFormSpec = dataFormSpec;
		this.reportSpecification = reportSpecification;
		this.executionContext = executionContext;
		// A null procedure expression means there is nothing to run. For example, a request built
		// with only a specification and a context gets RERUN_ONLY (0), and dataFormSpec is then
		// never read on central.
		if (actionProcedureFieldExpression == null) {
			operation = RERUN_ONLY;
		} else {
			operation = RUN_PROCEDURE_AND_RERUN;
		}
	}


	@Override
	public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession) {

		if (operation == RUN_PROCEDURE_AND_RERUN) {
			//----- get form -----
			FevTopLevelDataEntryForm topLevelDataEntryForm = centralInstanceSession.getTopLevelDataEntryFormEvenIfVoid(dataFormSpec.getFormType(), dataFormSpec.getFormCode(), dataFormSpec.getDBState());
			FevTopLevelDataEntryForm updatedTopLevelDataEntryForm = executeProcedure(centralInstanceSession, topLevelDataEntryForm, dataFormSpec.getFieldPathToSubForm());
			// A null result means the procedure reference could not be resolved. reportData
			// already holds an error report, so nothing is posted and the report is not rerun.
			if (updatedTopLevelDataEntryForm == null) {
				return OK;
			}

			// file form
			fileForm(centralInstanceSession, topLevelDataEntryForm, updatedTopLevelDataEntryForm);
		}
		
		// rerun report
		try {
			// The statement runs in the same executionContext the procedure used, and it only runs
			// after any updated form has been posted.
			reportSpecification.getReportStatement().execute(executionContext);
		} catch (Exception e) {
			// As for a bad procedure reference above, an error report becomes the reply, so the
			// client waiting for it is answered.
			Log.infoInterest("Exception (%s) thrown in report rerun: %s", e, this);
			reportData = reportSpecification.getErrorReport();
			return OK;
		}
		readReportData();

		return OK;
	}
	
	
	private void fileForm(FevCentralInstanceSession centralInstanceSession, FevTopLevelDataEntryForm topLevelDataEntryForm, FevTopLevelDataEntryForm updatedTopLevelDataEntryForm) {
		FevClientTransactionActionReply[] actionReplies = postFormToDatabase(centralInstanceSession, topLevelDataEntryForm, updatedTopLevelDataEntryForm);

		// set DB version 
		long dbVersion = actionReplies[1].getDBVersion();
		centralInstanceSession.setDBVersion(dbVersion);
		setRequestDBVersion(dbVersion);

		// pop form context
		executionContext.popFormContext();
	}


	private FevTopLevelDataEntryForm executeProcedure(FevCentralInstanceSession centralInstanceSession, FevTopLevelDataEntryForm topLevelDataEntryForm, FevFieldPath fieldPathToSubForm) {
		// The procedure runs on a copy, which leaves the original form available to be voided in
		// postFormToDatabase. The copy is flagged as a copy of a posted form and given the DB
		// state from dataFormSpec.
		FevTopLevelDataEntryForm updatedTopLevelDataEntryForm = topLevelDataEntryForm.copyForm();
		updatedTopLevelDataEntryForm.setCopyOfPostedForm(true);
		updatedTopLevelDataEntryForm.setDBState(dataFormSpec.getDBState());	

		//----- push context of form -----
		//----- the copy of the form is used as the context form -----
		FevMasterFormFieldPath masterFormFieldPath = actionProcedureFieldExpression.getMasterFormFieldPath();
		FevMasterForm masterForm = masterFormFieldPath.getMasterFormContainingTargetField(executionContext.getDBState());
		FevFormContainer contextContainer;
		// If the master form holding the target field is top level, the context is the whole copy,
		// reached through an empty field path. Otherwise the context is the subform that
		// fieldPathToSubForm reaches.
		if (masterForm.isTopLevel()) {
			contextContainer = new FevFormContainer(updatedTopLevelDataEntryForm,  new FevFieldPath());
		} else {
			contextContainer = new FevFormContainer(updatedTopLevelDataEntryForm, fieldPathToSubForm);
		}
		executionContext.pushFormContext(contextContainer);
						
		//----- evaluate to procedure -----
		FevField field = null;
		try {
			field = actionProcedureFieldExpression.evaluateToField(executionContext);
		} catch (FevReferenceException e) {
			reportData = reportSpecification.getErrorReport();
			FevReportProductionMetaData metaData = FevReportProductionMetaData.getErrorReportProductionMetaData(e.toFevString());
			reportData.addMetaData(metaData);
			return null;
		}
		// The cast below relies on the evaluated field being a procedure field.
		if (!field.isProcedureField()) {
			Log.fatal("Expecting procedure field. Found: %s", field.getClassName());
		}
		FevProcedureField procedureField = (FevProcedureField) field;
		// The procedure executes with the pushed context, whose form is the copy, and that copy is
		// then returned for posting.
		procedureField.execute(executionContext);
		return updatedTopLevelDataEntryForm;
	}
	
	
	/**
	 * Posts the updated form to the database, voiding the original form if the updated form is a copy of a posted form.
	 * @param centralInstanceSession
	 * @param topLevelDataEntryForm
	 * @param updatedTopLevelDataEntryForm
	 * @return actionReplies
	 */
	private FevClientTransactionActionReply[] postFormToDatabase(FevCentralInstanceSession centralInstanceSession, FevTopLevelDataEntryForm topLevelDataEntryForm, FevTopLevelDataEntryForm updatedTopLevelDataEntryForm) {

		// Posting needs an initialized period index, because that index becomes the transaction's
		// period index below.
		if (updatedTopLevelDataEntryForm.getDBState().isPeriodIndexUninitialized()) {
			Log.fatal("Form being posted has an uninitialized period index " + updatedTopLevelDataEntryForm.getFormType() + " " + updatedTopLevelDataEntryForm.getFormCode());
		}

		FevAccountName accountName = centralInstanceSession.getFormeverAccountName();
		Log.logIfGDIDebugOn("Adding form to DataBase ");
		Log.info("API - %s - Adding form: %s to database", accountName, updatedTopLevelDataEntryForm.getFormType());

		FevLocalTransaction localTransaction = new FevLocalTransaction();
		localTransaction.setPeriodIndex(updatedTopLevelDataEntryForm.getDBState().getPeriodIndex());
		// When the copy carries the flag set in executeProcedure, the original is marked not
		// converted and voided in the same transaction that adds the copy.
		if (updatedTopLevelDataEntryForm.isCopyOfPostedForm()) {
			topLevelDataEntryForm.setConverted(false);
			localTransaction.voidDataForm(topLevelDataEntryForm);
		}
		updatedTopLevelDataEntryForm.setPosted(true);
		// The flag is captured before it is cleared. This way addDataForm still learns that the
		// form was already posted, while the copy added to the transaction no longer carries the
		// flag.
		boolean formAlreadyPostedOnFormeverCentral = updatedTopLevelDataEntryForm.isCopyOfPostedForm();
		updatedTopLevelDataEntryForm.setCopyOfPostedForm(false); // reset this
		updatedTopLevelDataEntryForm.setUnfinished(false);
		FevString formDescription = updatedTopLevelDataEntryForm.getFormName();
		localTransaction.addDataForm(updatedTopLevelDataEntryForm, formAlreadyPostedOnFormeverCentral, formDescription);

		// The session processes the whole transaction, the void and the add together, and fileForm
		// reads the new DB version from these replies.
		FevClientTransactionActionReply[] actionReplies = centralInstanceSession.processLocalTransaction(localTransaction);

		return actionReplies;
	}
	
	
	private void readReportData() {
		reportData = reportSpecification.getReportDataFromFile();
	}
	

	@Override
	public void processReply(FevLocalSessionForCentralService localSession) {
		Log.logIfReportDebugOn("Reply being processed for report data central request.");
	}

	
	public FevReportData getReportData() {
		return reportData;
	}
	

	@Override
	protected void writeRequestData(FevOutputStream out) throws FevStreamException {
		// The field order here must match readRequestData exactly. The expression and the form
		// spec may be null, as they are for RERUN_ONLY.
		out.writeInt(operation);
		reportSpecification.write(out);
		executionContext.write(out);
		out.writePossiblyNullFieldExpression(actionProcedureFieldExpression);
		out.writePossiblyNullFevDataFormSpec(dataFormSpec);
	}

	
	@Override
	public void readRequestData(FevInputStream in) throws FevStreamException {
		operation = in.readInt();
		reportSpecification = FevReportSpecification.constructReportSpecificationFromInputStream(in);
		executionContext = FevExecutionContext.constructExecutionContextFromInputStream(in);
		actionProcedureFieldExpression = in.readPossiblyNullFieldExpression(null);
		dataFormSpec = in.readPossiblyNullFevDataFormSpec();
	}
	
	
	@Override
	protected void writeReplyData(FevOutputStream out) throws FevStreamException {
		out.writeMarker((short) 12010);
		// Report data is written unconditionally, because each return path of
		// processRequestOnFormeverCentral assigns reportData before returning.
		reportData.write(out);
		out.writeMarker((short) 12011);
	}
	
	
	@Override
	protected void readReplyData(FevInputStream in) throws FevStreamException {
		in.readMarker((short) 12010);
		reportData = new FevReportData(in);
		in.readMarker((short) 12011);
	}


	@Override
	public FevString toFevString() {
		if (reportSpecification != null) {
			return FevString.format(new FevString("Report data request. Director: %s Period: %s BaseReportName: %s"), 
										reportSpecification.getDirectorCode(), reportSpecification.getPeriodName(), reportSpecification.getBaseReportName());
		} else {
			return new FevString("Report data request. Report specification is null");
		}
	}
	

	@Override
	public String toString() {
		return toFevString().toString();
	}

}
