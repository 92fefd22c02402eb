/*
 * Fetches, on the central instance, every director group paired with its procedure statement for
 * the session's database state, and returns that list to local. The request itself carries no
 * data, so both request stream methods are empty. The reply is a count followed by one integer and
 * one serialized procedure per pair, which readReplyData rebuilds in the same order into
 * procedureStatements for getProcedureStatements.
 */
package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.indelibase.FevIndeliBase;
import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.util.FevPair;

import java.util.ArrayList;

public class FevGetAllDirectorGroupLoginProceduresCentralRequest extends FevCentralRequest
{
	/**
	 * Set by processRequestOnFormeverCentral on central and by readReplyData on local; null until
	 * one of them runs, so writeReplyData only works after processing.
	 */
	protected ArrayList<FevPair<Integer, FevProcedureStatement>> procedureStatements;

	public FevGetAllDirectorGroupLoginProceduresCentralRequest()
	{
		// This is the only constructor, so a request created empty for reading from a stream gets
		// the same handle.
		requestHandle = 38;
	}

	@Override
	public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession)
	{
		FevIndeliBase indeliBase = FevCommonMain.getFevCentralInstanceMainFromCurrentThread().getFevIndeliBase();
		procedureStatements = indeliBase.getListOfAllDirectorGroupsWithProcedureStatement(centralInstanceSession.getDBState());
		return OK;
	}

	@Override
	public void processReply(FevLocalSessionForCentralService localSession)
	{
		// nothing to do on local
	}
	
	public ArrayList<FevPair<Integer,FevProcedureStatement>> getProcedureStatements()
	{
		return procedureStatements;
	}

	@Override
	protected void writeRequestData(FevOutputStream out) throws FevStreamException
	{
		;
	}

	@Override
	public void readRequestData(FevInputStream in) throws FevStreamException
	{
		;
	}

	@Override
	protected void writeReplyData(FevOutputStream out) throws FevStreamException
	{
		// The count comes first so readReplyData knows how many pairs follow; an empty list is
		// written as just 0 and reads back as an empty list.
		out.writeInt(procedureStatements.size());
		for(FevPair<Integer, FevProcedureStatement> directorGroupPair : procedureStatements)
		{
			out.writeInt(directorGroupPair.getFirst());
			directorGroupPair.getSecond().write(out);
		}
	}

	@Override
	protected void readReplyData(FevInputStream in) throws FevStreamException
	{
		// A fresh list replaces whatever the field held, so on local it holds only what this reply
		// carried.
		procedureStatements = new ArrayList<FevPair<Integer, FevProcedureStatement>>();
		int numberMembers = in.readInt();
		for(int i = 0; i < numberMembers; i++)
		{
			int directorNumber = in.readInt();
			FevProcedureStatement procedureStatement = FevProcedureStatement.constructFevProcedureStatementFromInputStream(null, in);		
			FevPair<Integer, FevProcedureStatement> pair = new FevPair<Integer, FevProcedureStatement>(directorNumber, procedureStatement);
			procedureStatements.add(pair);
		}
	}

	/**
	 * Create a summary of the request to be logged
	 */
	@Override
	public String toString()
	{
		return String.format("Get all director group login procedures central request.");
	}
}
