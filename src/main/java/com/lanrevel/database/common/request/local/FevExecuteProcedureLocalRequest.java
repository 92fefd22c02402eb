/*
 * Wraps a parsed procedure statement together with the execution context it should run in, so the
 * procedure can travel as a local request. When processLocalRequest is called, the procedure runs
 * and the method returns 0.
 */
package com.lanrevel.database.common.request.local;

import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.database.local.assignment.FevAssignment;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.statement.FevProcedureStatement;

public class FevExecuteProcedureLocalRequest extends FevLocalRequest {

	private FevProcedureStatement procedure;
	private FevExecutionContext executionContext;

	public FevExecuteProcedureLocalRequest() {
		super();
		requestHandle = EXECUTE_PROCEDURE_LOCAL_REQUEST;
	}

	public FevExecuteProcedureLocalRequest(FevProcedureStatement procedure, FevExecutionContext executionContext) {
		// Chains to the no-argument constructor so the handle is set before the fields are filled.
		this();
		this.procedure = procedure;
		this.executionContext = executionContext;
	}

	public int processLocalRequest(FevLocalSessionForCentralService localSession, FevAssignment assistant) {
		procedure.execute(executionContext);
		return 0;
	}

	public FevExecutionContext getExecutionContext() {
		return executionContext;
	}

	public String toString() {
		return "Execute formProcedure request";
	}

}
