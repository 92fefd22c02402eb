/*
 * Defines a statement that carries no data and does nothing when executed. It depends on no form
 * field, has no master form versions to fix, and streams only its handle markers. Its editor
 * layout is three blank lines and an empty indented group, and its description text comes from its
 * own message script.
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

public class FevCommentStatement extends FevStatement 
{
	private static byte CURRENT_VERSION = 0;
	
	
	public FevCommentStatement(FevStatementElement parentStatementElement)
	{
		super(parentStatementElement);
		
		setVersion(CURRENT_VERSION);
		// Written and checked as the start and end markers. With no data between them, the markers
		// are the whole stream form.
		handle = 	20012;
	}
	
	public boolean isDependentOn(FevString formName, int fieldNo, FevDBState dbState)
	{
        return false;
	}
	
	public FevParseTraceInfo getDependentInfo(FevString formName, int fieldNo, FevDBState dbState)
	{
		return null;
	}
	
	public void fixMasterFormVersions(long masterFormDBVersion)
	{
		// Nothing to fix.
	}
	
	public void execute(FevExecutionContext executionContext)
	{
	}
	
	/**
	 * The copy gets the given parent, which must be a FevStatementElement, and only the base
	 * statement data, since this class has no fields of its own.
	 */
	public FevCommentStatement copy(FevParseElement parentParseElement)
	{
		FevCommentStatement commentStatement = new FevCommentStatement((FevStatementElement)parentParseElement);
		commentStatement.copyData(this);
		return commentStatement;
	}
	private void copyData(FevCommentStatement left)
	{
		super.copyData(left);
	}
	public void writeStatementData(FevOutputStream outputStream) throws  FevStreamException
	{
		outputStream.writeHandleStartMarker(handle);
	
		outputStream.writeHandleEndMarker(handle);
	}

		
	/**
	 * Expects the end marker right after the start marker, mirroring writeStatementData, and then
	 * stamps the current version.
	 */
	public void readStatementData(FevInputStream inputStream) throws  FevStreamException
	{
		inputStream.readHandleStartMarker(handle);

		inputStream.readHandleEndMarker(handle);
		
		setVersion(CURRENT_VERSION);		
	}
	
	private static final String LAYOUT_SCRIPT = 
		
		 "^layout:FevCommentStatement^"+
		 "^view:init^"+
		
		 "\n"+
		 
		 "\n"+
		 
		 "\n"+
			
		 "^group:marginGroup:indent;3:backgroundColor;transparent^" +
			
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
	 * The layout name matches getMessageLayoutID, so the description lookup below finds the
	 * CommentStatementDescription key here.
	 */
	private static final String MESSAGE_SCRIPT =
		
		"^layout:CommentStatementMessages^^view:messages^"+
			"^message:CommentStatementDescription:Puts a comment into a procedure^"+
		"^/view^^/layout^";
		
	public static FevString getStaticMessageScript()
	{
		return new FevString(MESSAGE_SCRIPT);
	} 
	
	public static String getMessageLayoutID()
	{
		return "CommentStatementMessages";
	}
	
	public FevString getStatementDescription()
	{
		return getStaticStatementDescription();
	}
	public static FevString getStaticStatementDescription()
	{	
		return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "CommentStatementDescription");
	}
}
