/*
 * Abstract base for clauses inside a report statement. It finds the owning FevReportStatement by
 * walking up the parent parse elements, and asks that statement whether sections are allowed.
 * Subclasses supply column layout checks, depth and level counts, and the reading, writing and
 * locking of localized graphic and text-block text, each item named by a graphic or text-block
 * path object.
 */
package com.lanrevel.fevparser.statement.report;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.primitive.textblock.FevColumnTextBlockTermInfo;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockTerm;
import com.lanrevel.fevparser.statement.FevStatementClause;
import com.lanrevel.fevparser.statement.FevStatementElement;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public abstract class FevReportStatementClause extends FevStatementClause
{
	public static final int COLUMN_OPERATION_ADD = 0;
	public static final int COLUMN_OPERATION_DELETE = 1;
	public static final int COLUMN_OPERATION_CHANGE = 2;

	public FevReportStatementClause(FevStatementElement parentStatementElement)
	{
		super(parentStatementElement);

	}

	/**
	 * Climbs one parent at a time: a clause inside another clause recurses through that clause's
	 * own lookup, so any depth of nesting reaches the statement. For example, clause C under
	 * clause B under statement S resolves C to B, then B to S.
	 */
	public FevReportStatement getParentReportStatement()
	{
		FevReportStatement reportStatement;
		FevParseElement parentParseElement;

		parentParseElement = getParentParseElement();

		if (parentParseElement instanceof FevReportStatement)
		{
			reportStatement = (FevReportStatement) parentParseElement;
		}
		else if (parentParseElement instanceof FevReportStatementClause)
		{
			reportStatement = ((FevReportStatementClause) parentParseElement)
					.getParentReportStatement();
		}
		else
		{
			// Any other parent type is logged and gives null.
			reportStatement = null;

			Log.fatal(
					"Expecting FevReportStatement or FevReportStatementClause. Found: %s",
					parentParseElement.getClassName());
		}

		return reportStatement;
	}

	public abstract void reportWidthHasChanged();

	public abstract boolean columnOverlaps(int columnPosition, int width,
			FevTextBlockTerm textBlockTerm, FevDBState dbState);

	public abstract boolean columnOverlapsFields(int testColumnPosition,
			int width, FevTextBlockTerm textBlockTerm, FevDBState dbState);

	public abstract void gatherColumnInfo(
			ArrayList<FevColumnTextBlockTermInfo> columnTextBlockTermInfos,
			FevDBState dbState);

	public abstract void setupColumns(FevParseContext parseContext,
			ArrayList<FevColumnTextBlockTermInfo> columnTextBlockTermInfos);

	public abstract int getMaxColumnIndex();

	public abstract int getNumberLevels();

	public abstract int getReportDepthOfClause();

	public abstract int getDisplayDepthOfClause();

	/**
	 * The base answer is false. It is separate from allowsSections, which asks the owning
	 * statement whether sections are allowed at all.
	 */
	public boolean hasSections()
	{
		return false;
	}

	public boolean allowsSections()
	{
		// Goes through getParentReportStatement, so the answer is the same for every clause under
		// one statement.
		return !getParentReportStatement().isForbidSections();
	}

	/**
	 * Paths from these two lists are what the get, set and lock methods below take, so a caller
	 * can list the items and then read or write each one per locale.
	 */
	public abstract ArrayList<FevReportGraphicTextPath> getListOfGraphicTextPaths();

	public abstract ArrayList<FevReportTextBlockTextPath> getListOfTextBlockTextPaths();

	public abstract FevString getGraphicText(
			FevReportGraphicTextPath reportGraphicTextPath, FevLocale locale);

	public abstract FevString getTextBlockText(
			FevReportTextBlockTextPath reportTextBlockTextPath, FevLocale locale);

	public abstract void setGraphicText(
			FevReportGraphicTextPath reportGraphicTextPath,
			FevString graphicText, FevLocale locale);

	public abstract void setTextBlockText(
			FevReportTextBlockTextPath reportTextBlockTextPath,
			FevString textBlockText, FevLocale locale);

	/**
	 * Locking is kept per path and per locale, so a lock in one locale says nothing about another.
	 */
	public abstract void lockTranslatedTextBlockText(FevReportTextBlockTextPath reportTextBlockTextPath, FevLocale locale, boolean locked);

	public abstract boolean isTranslatedTextBlockTextLocked(FevReportTextBlockTextPath reportTextBlockTextPath, FevLocale locale);

	public abstract void lockTranslatedGraphicText(FevReportGraphicTextPath reportGraphicTextPath, FevLocale locale, boolean locked);

	public abstract boolean isTranslatedGraphicTextLocked(FevReportGraphicTextPath reportGraphicTextPath, FevLocale locale);

}
