/*
 * Defines a statement whose execution changes nothing, so the run moves straight on to the next
 * step. It holds no data of its own. A copy brings over only the base statement's data, and its
 * stream form is a start and an end marker for its handle with nothing between them. Its editor
 * text comes from a fixed layout script, and its description is looked up by message ID through
 * the layout script manager.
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

/**
 * FevNoOpStatement - Do nothing, continue onto the next statement.
 */
public class FevNoOpStatement extends FevStatement
{
	/**
	 * Stamped on each new statement by the constructor; readStatementData does not branch on it,
	 * as the body holds no fields to read.
	 */
	private static final byte CURRENT_VERSION = 0;
	
	private static final String LAYOUT_SCRIPT =
		"^layout:NoOpStatement^" +
			"^view:init^" +	
				"^group:marginGroup:indent;4:backgroundColor;transparent^\n" +
				"Do nothing - carry on with next step \n" +
				"^/group^" +

			"^/view^" +
		"^/layout^";
	
	
	private static final String MESSAGE_SCRIPT =
		"^layout:NoOpStatementMessages^" +

			"^view:messages^" +

				"^message:NoOpStatementDescription:Do nothing^" +

			"^/view^" +

		"^/layout^";	
	
	public FevNoOpStatement(FevStatementElement parentStatementElement)
	{
		super(parentStatementElement);
		
		// writeStatementData and readStatementData both put this handle around the data, so it
		// must stay the same for data already written to be read back.
		handle = 20002;
		setVersion(CURRENT_VERSION);
	}
	
	/**
	 * Nothing to update, since the statement refers to no form.
	 */
	public void fixMasterFormVersions(long masterFormDBVersion)
	{
	}

	/**
	 * No form or field is referenced, so nothing can depend on this statement; getDependentInfo
	 * returns null for the same reason.
	 */
	public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState)
	{
		return false;
	}
	
	public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState)
	{
		return null;
	}
	
	public void execute(FevExecutionContext executionContext)
	{
	}


	public FevNoOpStatement copy(FevParseElement parentParseElement)
	{
		// The parent must be a FevStatementElement, or the cast throws ClassCastException; only
		// the base data is then copied across.
		FevNoOpStatement copy = new FevNoOpStatement((FevStatementElement)parentParseElement);
		copy.copyData(this);
		return copy;
	}	

	private void copyData(FevNoOpStatement source)
	{
		super.copyData(source);
	} // copyData(FevNoOpStatement)

	
	public void writeStatementData(FevOutputStream out) throws FevStreamException
	{
		// The end marker follows the start marker directly, as there is no body to write.
		out.writeHandleStartMarker(handle);
		out.writeHandleEndMarker(handle);
	}
	
	public void readStatementData(FevInputStream in) throws FevStreamException
	{
		// Ignore version number

		in.readHandleStartMarker(handle);
		in.readHandleEndMarker(handle);
	}

	static public FevString getStaticLayoutScript()
	{
		return new FevString(LAYOUT_SCRIPT);
	}

	public FevString getLayoutScript()
	{
		return new FevString(LAYOUT_SCRIPT);
	}
	
	public void setBeingEdited(boolean beingEdited, FevDBState dbState)
	{
		if (beingEdited == false && isBeingEdited())
		{
		}
		else if (beingEdited == true && isBeingEdited() == false)
		{
		}

		super.setBeingEdited(beingEdited, dbState);
	}
	
	static public FevString getStaticMessageScript()
	{
		return new FevString(MESSAGE_SCRIPT);
	}
	
	/**
	 * Must match the layout name in MESSAGE_SCRIPT, because getStaticStatementDescription looks up
	 * the description text under this ID.
	 */
	static public String getMessageLayoutID()
	{
		return "NoOpStatementMessages";
	}
	
	public FevString getStatementDescription()
	{
		return getStaticStatementDescription();
	}

	public static FevString getStaticStatementDescription()
	{
		// Resolves the NoOpStatementDescription message from the registered message layout instead
		// of returning a literal.
		return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "NoOpStatementDescription");
	}
}
