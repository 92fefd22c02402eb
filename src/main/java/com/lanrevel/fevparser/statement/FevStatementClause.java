/*
 * Defines the shared base for statement clauses: numeric handle constants grouped in blocks of a
 * thousand, a factory that turns a handle into an empty clause of the matching subclass, and the
 * framing used when a clause is streamed. To read a clause,
 * constructStatementClauseFromInputStream reads a handle int, builds the clause through
 * getStatementClauseFromHandle, and then lets that clause read the rest of its data. readData
 * checks an opening marker, hands off to the subclass's readStatementClauseData, and checks a
 * closing marker. writeData emits the same markers around writeStatementClauseData, so each
 * subclass must read back exactly the fields it writes, in the same order.
 */
package com.lanrevel.fevparser.statement;

import com.lanrevel.fevparser.statement.casestatement.FevChoiceCaseClause;
import com.lanrevel.fevparser.statement.casestatement.FevConditionCaseClause;
import com.lanrevel.fevparser.statement.createformstatement.FevCreateFormStatementAssignmentClause;
import com.lanrevel.fevparser.statement.export.FevExportItemClause;
import com.lanrevel.fevparser.statement.filingcabinet.entity.FevEntityDrawerClause;
import com.lanrevel.fevparser.statement.filingcabinet.entity.FevEntityFolderClause;
import com.lanrevel.fevparser.statement.filingcabinet.fiscal.FevFiscalFolderClause;
import com.lanrevel.fevparser.statement.report.FevReportHeaderClause;
import com.lanrevel.fevparser.statement.report.level.FevMainReportDisplayClause;
import com.lanrevel.fevparser.statement.report.level.FevReportBlockSpecClause;
import com.lanrevel.fevparser.statement.report.level.FevReportDisplayClause;
import com.lanrevel.fevparser.statement.report.level.FevReportLevelBlockClause;
import com.lanrevel.fevparser.statement.report.level.FevReportLevelSectionClause;
import com.lanrevel.fevparser.statement.report.level.FevReportLevelSectionListClause;
import com.lanrevel.fevparser.statement.report.level.FevReportLevelSpecClause;
import com.lanrevel.fevparser.statement.report.page.FevReportPageFooterClause;
import com.lanrevel.fevparser.statement.report.page.FevReportPageHeaderClause;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.util.Log;

import java.util.HashMap;

public abstract class FevStatementClause extends FevStatementElement  {
	// Handle Values
	static public final int STATEMENT_CLAUSE_BASE = 10000;
	/**
	 * Each handle is its group base plus a small offset, here 10000 + 1 = 10001.
	 * constructStatementClauseFromInputStream maps a stored int back to a clause through these
	 * values, so renumbering a constant makes previously written data resolve to a different
	 * clause or to none.
	 */
	static public final int STATEMENT_CLAUSE_FORMATTED_EXPRESSION = (STATEMENT_CLAUSE_BASE + 1);
	static public final int STATEMENT_LIST_CLAUSE = (STATEMENT_CLAUSE_BASE + 2);
	
	// Report Clauses
	static public final int REPORT_CLAUSE_BASE = 11000;
	static public final int REPORT_DETAIL_CLAUSE = (REPORT_CLAUSE_BASE + 1);
	static public final int REPORT_HEADER_CLAUSE = (REPORT_CLAUSE_BASE + 2);
	static public final int REPORT_PAGE_HEADER_CLAUSE = (REPORT_CLAUSE_BASE + 3);
	static public final int REPORT_PAGE_FOOTER_CLAUSE = (REPORT_CLAUSE_BASE + 4);
	static public final int REPORT_COLUMN_MODIFICATIONS_CLAUSE = (REPORT_CLAUSE_BASE + 5);
	static public final int REPORT_COLUMN_MODIFICATIONS_LIST_CLAUSE = (REPORT_CLAUSE_BASE + 6);
	static public final int REPORT_DISPLAY_CLAUSE = (REPORT_CLAUSE_BASE + 7);
	static public final int REPORT_MAIN_DISPLAY_CLAUSE = (REPORT_CLAUSE_BASE + 8);

	// Report Level Clauses
	static public final int REPORT_LEVEL_CLAUSE = (REPORT_CLAUSE_BASE + 20);
	/**
	 * The level clauses continue on the report base at offsets from 20 upward, so for example
	 * REPORT_LEVEL_SECTION_CLAUSE is 11000 + 26 = 11026.
	 */
	static public final int REPORT_LEVEL_SECTION_LIST_CLAUSE = (REPORT_CLAUSE_BASE + 21);
	static public final int REPORT_LEVEL_SPEC_CLAUSE = (REPORT_CLAUSE_BASE + 22);
	static public final int REPORT_BLOCK_SPEC_LIST_CLAUSE = (REPORT_CLAUSE_BASE + 23);
	static public final int REPORT_LEVEL_BLOCK_CLAUSE = (REPORT_CLAUSE_BASE + 24);
	static public final int REPORT_LEVEL_SECTION_CLAUSE = (REPORT_CLAUSE_BASE + 26);

	// Switch Clauses
	static public final int SWITCH_CLAUSE_BASE = 12000;
	/**
	 * CASE_CHOICE_CLAUSE is 12001, the handle that FevChoiceCaseClause assigns to itself in its
	 * constructor.
	 */
	static public final int CASE_CHOICE_CLAUSE = (SWITCH_CLAUSE_BASE + 1);	
	static public final int CASE_CONDITION_CLAUSE = (SWITCH_CLAUSE_BASE + 2);	

	// Stamp Clauses
	static public final int STAMP_CLAUSE_BASE = 13000;
	static public final int STAMP_CLAUSE_POSITION = (STAMP_CLAUSE_BASE + 1);	
	static public final int STAMP_CLAUSE_COLOR = (STAMP_CLAUSE_BASE + 2);
	
	// Export Statement Clauses
	static public final int EXPORT_ITEM_CLAUSE_BASE = 14000;
	static public final int EXPORT_ITEM_CLAUSE = (EXPORT_ITEM_CLAUSE_BASE + 1);
	
	// Filing Cabinet Clauses
	static public final int CABINET_CLAUSE_BASE = 15000;
	static public final int ENTITY_FOLDER_CLAUSE = (CABINET_CLAUSE_BASE + 1);
	static public final int ENTITY_DRAWER_CLAUSE = (CABINET_CLAUSE_BASE + 2);
	static public final int FISCAL_FOLDER_CLAUSE = (CABINET_CLAUSE_BASE + 3);
	
	// Misc Clauses
	static public final int MISC_CLAUSE_BASE = 16000;
	static public final int USING_CLAUSE = (MISC_CLAUSE_BASE + 1);
	static public final int COORDINATE_LIST_CLAUSE = (MISC_CLAUSE_BASE + 2);
	static public final int TABLE_ACCUMULATING_CLAUSE = (MISC_CLAUSE_BASE + 3);
	static public final int FORMAT_CLAUSE = (MISC_CLAUSE_BASE + 4);
	static public final int STAMP_COLOR_CLAUSE = (MISC_CLAUSE_BASE + 5);
	static public final int FORMAT_SPEC_CLAUSE = (MISC_CLAUSE_BASE + 6);
	static public final int SPREAD_SHEET_CELL_REF_CLAUSE = (MISC_CLAUSE_BASE + 7);
	static public final int CREATE_FORM_STATEMENT_ASSIGNMENT_CLAUSE = (MISC_CLAUSE_BASE + 8);
	
	private static final HashMap<String, Integer> nameToHandle = new HashMap<String, Integer>();

	public FevStatementClause(FevStatementElement parentStatementElement) {
		super(parentStatementElement);		// Required for: FevParseElement
	}

	/**
	 * Returns a new, still empty clause of the subclass for the handle, owned by
	 * parentStatementElement; its fields are filled in later by reading or by the caller. For
	 * example 15002 (ENTITY_DRAWER_CLAUSE) yields a FevEntityDrawerClause. A handle with no case
	 * goes to the default branch, which logs a fatal error, and the method then returns null.
	 */
	static public FevStatementClause getStatementClauseFromHandle(FevStatementElement parentStatementElement, int statementClauseHandle) {
		switch (statementClauseHandle) {
		case FevStatementClause.REPORT_HEADER_CLAUSE: 
			return new FevReportHeaderClause(parentStatementElement);
		case FevStatementClause.REPORT_PAGE_HEADER_CLAUSE: 
			return new FevReportPageHeaderClause(parentStatementElement);
		case FevStatementClause.REPORT_PAGE_FOOTER_CLAUSE: 
			return new FevReportPageFooterClause(parentStatementElement);
		case FevStatementClause.REPORT_DISPLAY_CLAUSE: 
			return new FevReportDisplayClause(parentStatementElement);
		case FevStatementClause.REPORT_MAIN_DISPLAY_CLAUSE: 
			return new FevMainReportDisplayClause(parentStatementElement);
		case FevStatementClause.REPORT_LEVEL_SPEC_CLAUSE: 
			return new FevReportLevelSpecClause(parentStatementElement);
		case FevStatementClause.REPORT_LEVEL_SECTION_LIST_CLAUSE: 
			return new FevReportLevelSectionListClause(parentStatementElement);
		case FevStatementClause.REPORT_LEVEL_SECTION_CLAUSE: 
			return new FevReportLevelSectionClause(parentStatementElement);
		case FevStatementClause.REPORT_BLOCK_SPEC_LIST_CLAUSE: 
			return new FevReportBlockSpecClause(parentStatementElement);
		case FevStatementClause.REPORT_LEVEL_BLOCK_CLAUSE: 
			return new FevReportLevelBlockClause(parentStatementElement);
		case FevStatementClause.REPORT_LEVEL_CLAUSE: 
			return new FevReportDisplayClause(parentStatementElement);
		case FevStatementClause.CASE_CONDITION_CLAUSE:
			return new FevConditionCaseClause(parentStatementElement);
		case FevStatementClause.CASE_CHOICE_CLAUSE:
			return new FevChoiceCaseClause(parentStatementElement);	
		case FevStatementClause.EXPORT_ITEM_CLAUSE: 
			return new FevExportItemClause(parentStatementElement);
		case FevStatementClause.ENTITY_FOLDER_CLAUSE: 
			return new FevEntityFolderClause(parentStatementElement);
		case FevStatementClause.ENTITY_DRAWER_CLAUSE: 
			return new FevEntityDrawerClause(parentStatementElement);
		case FevStatementClause.FISCAL_FOLDER_CLAUSE: 
			return new FevFiscalFolderClause(parentStatementElement);
		case FevStatementClause.CREATE_FORM_STATEMENT_ASSIGNMENT_CLAUSE: 
			return new FevCreateFormStatementAssignmentClause(parentStatementElement);
		default:
			Log.fatal("Unknown statement clause handle: " + statementClauseHandle);
		}
		return null;		// Unknown handle
	}

	/**
	 * This class has no fields of its own, so copying only forwards to the parent's copyData.
	 * Subclasses call this first and then copy their own state.
	 */
	public void copyData(FevStatementClause source) {
		super.copyData(source);
	}

	/**
	 * Subclasses write their own payload here, and writeData places it between the two clause
	 * markers.
	 */
	abstract public void writeStatementClauseData(FevOutputStream out) throws FevStreamException;

	@Override
	public void writeData(FevOutputStream out) throws FevStreamException {
		// This marker pair brackets every clause payload. readData expects the same two values in
		// the same order, so the numbers must match on both sides.
		out.writeMarker((short) 1706);
		writeStatementClauseData(out);
		out.writeMarker((short) 1707);
	}

	/**
	 * This must consume exactly what writeStatementClauseData wrote, or the closing-marker check
	 * in readData reads from the wrong position.
	 */
	abstract public void readStatementClauseData(FevInputStream in) throws FevStreamException;

	@Override
	public void readData(FevInputStream in) throws FevStreamException {
		in.readMarker((short) 1706);
		readStatementClauseData(in);
		in.readMarker((short) 1707);
	}

	/**
	 * Expects the stream to hold the clause's handle int ahead of its data. The handle picks the
	 * subclass, and the new clause then reads the rest of its data from the same stream.
	 */
	static public FevStatementClause constructStatementClauseFromInputStream(FevStatementElement parentStatementElement, FevInputStream in) throws FevStreamException {
		int statementHandle = in.readInt();
		FevStatementClause statementClause = getStatementClauseFromHandle(parentStatementElement, statementHandle); 
		statementClause.read(in);
		return statementClause;
	}
}
