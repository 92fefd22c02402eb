package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.database.local.assignment.FevAssignment;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevTextEditingMessage;
import com.lanrevel.util.Log;

/**
 * Sends a procedure and its execution context to central and runs it there. Only the execution
 * context comes back in the reply, and the javadoc expects it to hold the report data.
 */
public class FevExecuteProcedureCentralRequest extends FevCentralRequest
{
	private FevProcedureStatement procedure;
	private FevExecutionContext executionContext;

	/**
	 * Create a request with a null procedure to be read in as inputstream data
	 */
	public FevExecuteProcedureCentralRequest()
	{
		requestHandle = 17;
	}

	/**
	 * Create a request for the given procedure and execution context
	 * 
	 * @param procedure
	 * @param executionContext
	 */
	public FevExecuteProcedureCentralRequest(FevProcedureStatement procedure, FevExecutionContext executionContext)
	{
		// Chains to the no-arg constructor so the request handle is set on every instance,
		// including those later filled from a stream.
		this();
		this.procedure = procedure;
		this.executionContext = executionContext;
	}

	@Override
	public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession)
	{
		Log.logIfReportDebugOn("Starting process of executing procedure.");
		// Errors are caught as well as exceptions, so a failed run becomes an error message and
		// the steps below still run before the reply is built.
		try
		{
			procedure.execute(executionContext);
		}
		catch(Exception | Error e)
		{
			// The same format string is used for the log line and for the message added to the
			// session.
			String format = "Export threw an error: %s";
			Log.info(format, e);
			centralInstanceSession.addErrorMessage(new FevTextEditingMessage(new FevString(String.format(format, e))));
		}
		// Runs whether or not execution threw, so any recorded failure is copied into the context
		// that goes back to the client.
		centralInstanceSession.addErrorMessagesToProperties(executionContext);
		if(Log.isReportDebugFlag())
		{
			// Report data can be null after execution; this branch only logs, and nothing here
			// treats null as a failure.
			if(executionContext.getReportData() == null)
			{
				Log.info("Report data is null after execution: %s", executionContext.getReportSpecification().getBaseReportName());
			}
			else
			{
				Log.info("Report data has %d pages after execution: %s", executionContext.getReportData().getNumberPages(),
						executionContext.getReportSpecification().getBaseReportName());
			}
		}
		// Non-persistent properties are removed before writeReplyData sends the context back.
		executionContext.removeNonPersistentProperties();
		Log.logIfReportDebugOn("Ending process of executing procedure.");
		return OK;
	}

	/**
	 * No catch here, unlike the central path: exceptions reach the caller and no error messages
	 * are copied into the context.
	 */
	public int processRequestOnClient(FevLocalSessionForCentralService localSession, FevAssignment assistant)
	{
		procedure.execute(executionContext);
		return 0;
	}

	/**
	 * Does nothing
	 * 
	 * @param localSession
	 */
	@Override
	public void processReply(FevLocalSessionForCentralService localSession)
	{
		// nothing to do after request happens on local
	}

	@Override
	protected void writeRequestData(FevOutputStream out) throws FevStreamException
	{
		// Procedure first, then context; readRequestData reads in this same order.
		procedure.write(out);
		executionContext.write(out);
	}

	@Override
	public void readRequestData(FevInputStream in) throws FevStreamException
	{
		procedure = FevProcedureStatement.constructFevProcedureStatementFromInputStream(null, in);
		executionContext = FevExecutionContext.constructExecutionContextFromInputStream(in);

		// The context just read from the stream gets the cache before
		// processRequestOnFormeverCentral runs the procedure with it.
		setCacheIntoExecutionContext(executionContext);
	}

	/**
	 * Write the reply data in the executioncontext, which should now contain
	 * the report data!
	 * 
	 * @param out
	 * @throws FevStreamException
	 */
	@Override
	protected void writeReplyData(FevOutputStream out) throws FevStreamException
	{
		executionContext.write(out);
	}

	/**
	 * Read the reply data in the executioncontext, which should now contain the
	 * report data!
	 * 
	 * @param in
	 * @throws FevStreamException
	 */
	@Override
	protected void readReplyData(FevInputStream in) throws FevStreamException
	{
		// Replaces the context passed to the constructor with the one from central.
		// getExecutionContext returns this copy afterwards.
		executionContext = FevExecutionContext.constructExecutionContextFromInputStream(in);
		if(Log.isReportDebugFlag())
		{
			if(executionContext.getReportData() == null)
			{
				Log.info("Report data is null being read in: %s", executionContext.getReportSpecification().getBaseReportName());
			}
			else
			{
				Log.info("Report data has %d pages after reply received on local: %s", executionContext.getReportData().getNumberPages(),
						executionContext.getReportSpecification().getBaseReportName());
			}
		}

	}

	/**
	 * Return summary to use in FevLog
	 */
	@Override
	public String toString()
	{
		return "Execute formProcedure request";
	}

	public FevExecutionContext getExecutionContext()
	{
		return executionContext;
	}

}
