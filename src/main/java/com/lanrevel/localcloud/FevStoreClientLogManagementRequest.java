/*
 * Asks, under type code 75, for a client's log lines to be stored, keyed by an account name and a
 * director code. The request body is the account name, which may be null, then the director code,
 * then a count followed by that many strings. readRequestData rebuilds the same fields in the same
 * order. The specialized reply hooks send nothing, and cloud-side processing only logs a fatal
 * message.
 */
package com.lanrevel.localcloud;

import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/** Local request to store a client log file
 */
public class FevStoreClientLogManagementRequest extends FevCloudManagementRequest 
{	// Request attributes
	protected FevAccountName accountName;
	protected String directorCode;
	protected ArrayList<String>logLines;
	
	public FevStoreClientLogManagementRequest()
	{	super((byte)75);
	}

	public FevStoreClientLogManagementRequest(FevAccountName accountName,String directorCode,ArrayList<String>logLines)
	{	this();
		this.accountName=accountName;
		this.directorCode=directorCode;
		this.logLines=logLines;
	}
	
	
	@Override
	public void processRequestOnFormeverCloud()
	{	Log.fatal("Process Request On Formever Cloud cannot be called on the local");
	}

	@Override
	public void writeRequestData(FevOutputStream out) throws FevStreamException
	{	out.writePossiblyNullFevAccountName(accountName);
		out.writeString(directorCode);
		// The count prefix tells the reader how many strings follow, so an empty list writes 0 and
		// no strings.
		out.writeInt(logLines.size());
		for (String logLine:logLines)
		{	out.writeString(logLine);
		}
	}

	@Override
	public void readRequestData(FevInputStream in) throws FevStreamException
	{	accountName=in.readPossiblyNullFevAccountName();
		directorCode=in.readString();
		int numberLogLines=in.readInt();
		logLines=new ArrayList<String>();
		for (int i=0;i<numberLogLines;i++)
		{	logLines.add(in.readString());
		}
	}
	
	@Override
	public void writeSpecializedReplyData(FevOutputStream out) throws FevStreamException
	{
	}

	@Override
	public void readSpecializedReplyData(FevInputStream in) throws FevStreamException
	{
	}
}
