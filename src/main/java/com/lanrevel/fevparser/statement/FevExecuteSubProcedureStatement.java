/*
 * Runs another procedure statement held in a field by forwarding execution, dependency checks and
 * master form version fixes to it. When the held statement depends on a field, the trace info
 * names it as the child element, so a trace can descend into the sub procedure. Streaming writes
 * and reads only the handle markers. The description text comes from the class's own message
 * script, found through getMessageLayoutID.
 */
package com.lanrevel.fevparser.statement;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;

// This statement executes a sub procedure.

public class FevExecuteSubProcedureStatement extends FevStatement 
{
	private static byte CURRENT_VERSION = 0;


	private FevProcedureStatement subProcedureStatement;
	
	public FevExecuteSubProcedureStatement(FevStatementElement parentStatementElement)
	{
		super(parentStatementElement);
		
		setVersion(CURRENT_VERSION);
		// Written and checked as the start and end markers around this statement's streamed data.
		handle = 	20013;
	}
	
	public boolean isDependentOn(FevString formName, int fieldNo, FevDBState dbState)
	{
        return subProcedureStatement.isDependentOn(formName, fieldNo, dbState);
	}
	
	public FevParseTraceInfo getDependentInfo(FevString formName, int fieldNo, FevDBState dbState)
	{
        // Builds the trace info from this statement's description together with the held
        // statement, so the trace can continue inside the sub procedure.
        if (subProcedureStatement.isDependentOn(formName, fieldNo, dbState))
            return new FevParseTraceInfo(getDescription(), subProcedureStatement);
        else
            return null;
	}
	
	public void fixMasterFormVersions(long masterFormDBVersion)
	{
		// A null held statement is skipped here, so fixing versions does nothing until one is
		// present.
		if (subProcedureStatement != null)
			subProcedureStatement.fixMasterFormVersions(masterFormDBVersion);
	}
	
	/**
	 * Execution is entirely the held statement's, sharing the same execution context.
	 */
	public void execute(FevExecutionContext executionContext)
	{
		// Execute the sub procedure.
		
		subProcedureStatement.execute(executionContext);
	}
	
	public FevExecuteSubProcedureStatement copy(FevParseElement parentParseElement)
	{
		FevExecuteSubProcedureStatement executeSubProcedureStatement = new FevExecuteSubProcedureStatement((FevStatementElement)parentParseElement);
		executeSubProcedureStatement.copyData(this);
		return executeSubProcedureStatement;
	}
	private void copyData(FevExecuteSubProcedureStatement left)
	{
		super.copyData(left);
	}
	public void writeStatementData(FevOutputStream outputStream) throws  FevStreamException
	{
			
		outputStream.writeHandleStartMarker(handle);
	
		outputStream.writeHandleEndMarker(handle);
	}

		
	/**
	 * Mirrors writeStatementData: start marker, then end marker, then the current version is
	 * stamped.
	 */
	public void readStatementData(FevInputStream inputStream) throws  FevStreamException
	{
		inputStream.readHandleStartMarker(handle);

		inputStream.readHandleEndMarker(handle);
		
		setVersion(CURRENT_VERSION);		
	}
	
	private static final String LAYOUT_SCRIPT = 
		
		 "^layout:FevExecuteSubProcedureStatement^"+
		 "^view:init^"+
		
		 "\n"+
		 
		 "\n"+
		 
		 "\n"+
			
		 "^group:marginGroup:indent;3:backgroundColor;transparent^" +
			 
		 "SUB PROCEDURE STATEMENT \n" +		 
			
		 "^/group^"+
	
		 "^/view^^/layout^";
	
	public static FevString getStaticLayoutScript()
	{
		return new FevString(LAYOUT_SCRIPT);
	} 
	
	public FevString getLayoutScript()
	{
		return new FevString(LAYOUT_SCRIPT);
	} 

	/**
	 * Neither editing transition does extra work here, so this passes straight to the superclass.
	 */
	public void setBeingEdited(boolean beingEdited, FevDBState dbState)
	{
		if ((isBeingEdited() == true) && (beingEdited == false))
		{
		}
		else
		if ((isBeingEdited() == false) && (beingEdited == true))
		{
		}
		
		super.setBeingEdited(beingEdited, dbState);
	}
	
	
	/**
	 * The layout name matches getMessageLayoutID, and the key
	 * ExecuteSubProcedureStatementDescription is the one the description lookup uses.
	 */
	private static final String MESSAGE_SCRIPT =
		
		"^layout:ExecuteSubProcedureStatementMessages^^view:messages^"+
			"^message:ExecuteSubProcedureStatementDescription:Executes a sub procedure^"+
		"^/view^^/layout^";
		
	public static FevString getStaticMessageScript()
	{
		return new FevString(MESSAGE_SCRIPT);
	} 
	
	public static String getMessageLayoutID()
	{
		return "ExecuteSubProcedureStatementMessages";
	}
	
	public FevString getStatementDescription()
	{
		return getStaticStatementDescription();
	}
	public static FevString getStaticStatementDescription()
	{	
		return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "ExecuteSubProcedureStatementDescription");
	}
	

}
