/*
 * Report clause that wraps one FevReportBlockSpec and writes and reads it between the clause's
 * handle markers. Depth questions go to the parent level-block clause. Column and dependency hooks
 * do nothing and give false, zero or null. Every graphic and text-block text method only logs a
 * fatal message, because this clause holds no such text. A copy shares its block spec instance
 * with the source.
 */
package com.lanrevel.fevparser.statement.report.level;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.primitive.textblock.FevColumnTextBlockTermInfo;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockTerm;
import com.lanrevel.fevparser.statement.FevStatementClause;
import com.lanrevel.fevparser.statement.FevStatementElement;
import com.lanrevel.fevparser.statement.report.FevReportGraphicTextPath;
import com.lanrevel.fevparser.statement.report.FevReportStatementClause;
import com.lanrevel.fevparser.statement.report.FevReportTextBlockTextPath;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.report.block.FevReportBlockSpec;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevReportBlockSpecClause extends FevReportStatementClause
{
    /**
     * Passed to setVersion in the constructor.
     */
    private final static byte CURRENT_VERSION = 0;

    private FevReportBlockSpec blockSpec;

    /**
     * Both scripts are handed out as a new FevString on each call, so a caller that changes one
     * leaves the constant alone.
     */
    private static final String LAYOUT_SCRIPT = "^layout:ReportBLockSpecClause^^view:init^^/view^^/layout^";
    private static final String MESSAGE_SCRIPT = "^layout:ReportBlockSpecMessages^^view:messages^^/view^^/layout^";

    public FevReportBlockSpecClause(FevStatementElement parentStatementElement)
    {
        super(parentStatementElement);

        // The handle is the start and end marker written around the block spec and checked on
        // read, so it must match the value the stored data was written with.
        handle = 11023;
        setVersion(CURRENT_VERSION);

        // A default spec here means blockSpec is not null before any read or copy replaces it.
        blockSpec = new FevReportBlockSpec();
    }

    public FevReportLevelBlockClause getParentReportLevelBlockClause()
    {
        FevParseElement parentParseElement = getParentParseElement();

        // A parent of the wrong type is logged as fatal before the cast below.
        if (!(parentParseElement instanceof FevReportLevelBlockClause))
        {
            Log.fatal("Expecting FevReportLevelBlockClause. Found: %s",
                    parentParseElement.getClassName());
        }

        return ((FevReportLevelBlockClause) parentParseElement);
    }

    public FevReportBlockSpec getBlockSpec()
    {
        return blockSpec;
    }

    /**
     * Empty body: a change in report width leaves this clause untouched.
     */
    @Override
    public void reportWidthHasChanged()
    {
    }

    @Override
    public void fixMasterFormVersions(long masterFormDBVersion)
    {

    }

    /**
     * This clause depends on no form field, so a dependency search through it always ends here
     * with false and no trace info.
     */
    @Override
    public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState)
    {
        return false;
    }

    @Override
    public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState)
    {
        return null;
    }

    /**
     * Adds no columns to the shared list and sets none up, so this clause does not change column
     * layout.
     */
    @Override
    public void gatherColumnInfo(ArrayList<FevColumnTextBlockTermInfo> columnITextBlockTermInfos, FevDBState dbState)
    {

    }

    @Override
    public void setupColumns(FevParseContext parseContext, ArrayList<FevColumnTextBlockTermInfo> columnTextBlockTermInfos)
    {

    }

    /**
     * Never reports an overlap, so a column check never fails because of this clause.
     */
    @Override
    public boolean columnOverlaps(int columnPosition, int width, FevTextBlockTerm textBlockTerm, FevDBState dbState)
    {
        return false;
    }

    @Override
    public boolean columnOverlapsFields(int testColumnPosition, int width, FevTextBlockTerm textBlockTerm, FevDBState dbState)
    {
        return false;
    }

    /**
     * Gives zero for the column index and the level count.
     */
    @Override
    public int getMaxColumnIndex()
    {
        return 0;
    }

    @Override
    public int getNumberLevels()
    {
        return 0;
    }

    /**
     * Both depths come from the parent, so the spec counts at the same depth as the level-block
     * clause that holds it.
     */
    @Override
    public int getReportDepthOfClause()
    {
        return getParentReportLevelBlockClause().getReportDepthOfClause();
    }

    @Override
    public int getDisplayDepthOfClause()
    {
        return getParentReportLevelBlockClause().getDisplayDepthOfClause();
    }

    @Override
    public FevReportBlockSpecClause copy(FevParseElement parentParseElement)
    {
        // The constructor sets the handle, the version and a default spec, and copyData then
        // replaces that spec with the source's.
        FevReportBlockSpecClause copy = new FevReportBlockSpecClause((FevStatementElement) parentParseElement);

        copy.copyData(this);

        return copy;
    }

    private void copyData(FevReportBlockSpecClause source)
    {
        super.copyData(source);

        // The reference is shared, so a change made to the spec through either clause shows in
        // both.
        blockSpec = source.blockSpec;

    }

    @Override
    public void writeStatementClauseData(FevOutputStream out) throws FevStreamException
    {
        // Writes the start marker, then the spec, then the end marker; readStatementClauseData
        // must read in this same order.
        out.writeHandleStartMarker(handle);

        blockSpec.write(out);

        out.writeHandleEndMarker(handle);
    }

    @Override
    public void readStatementClauseData(FevInputStream in) throws FevStreamException
    {
        in.readHandleStartMarker(handle);

        // Replaces the default spec from the constructor with the one read from the stream.
        blockSpec = FevReportBlockSpec.constructFevReportBlockSpecFromInputStream(in);

        in.readHandleEndMarker(handle);
    }

    public static FevReportBlockSpecClause constructFevReportBlockSpecClauseFromInputStream(FevStatementElement parentStatementElement,
                                                                                            FevInputStream in) throws FevStreamException
    {
        FevStatementClause statementClause;

        // The generic factory reads the clause from the stream; the result is then checked to be
        // this type and cast.
        statementClause = FevStatementClause.constructStatementClauseFromInputStream(parentStatementElement, in);

        if (!(statementClause instanceof FevReportBlockSpecClause))
        {
            Log.fatal("Expecting FevEntityDrawerClause. Found: %s", statementClause.getClass());
        }

        return ((FevReportBlockSpecClause) statementClause);
    }

    /**
     * Lets callers get the layout script without an instance; it returns the same text as
     * getLayoutScript.
     */
    public static FevString getStaticLayoutScript()
    {
        return new FevString(LAYOUT_SCRIPT);
    }

    @Override
    public FevString getLayoutScript()
    {
        return new FevString(LAYOUT_SCRIPT);
    }

    public static FevString getStaticMessageScript()
    {
        return new FevString(MESSAGE_SCRIPT);
    }

    public static String getMessageLayoutID()
    {
        // Matches the layout name inside MESSAGE_SCRIPT.
        return "ReportBlockSpecMessages";
    }

    @Override
    public ArrayList<FevReportGraphicTextPath> getListOfGraphicTextPaths()
    {
        // This and every text method below only log a fatal message and then return null, false or
        // nothing; callers must not ask this clause for graphic or text-block text.
        Log.fatal("Method getListOfGraphicTextPaths should not be called in class: FevReportBlockSpecClause");

        return (null);
    }

    @Override
    public ArrayList<FevReportTextBlockTextPath> getListOfTextBlockTextPaths()
    {
        Log.fatal("Method getListOfTextBlockTextPaths should not be called  in class: FevReportBlockSpecClause");

        return (null);
    }

    @Override
    public FevString getGraphicText(FevReportGraphicTextPath reportGraphicTextPath, FevLocale locale)
    {
        Log.fatal("Method getGraphicText should not be called  in class: FevReportBlockSpecClause");

        return null;
    }

    @Override
    public FevString getTextBlockText(FevReportTextBlockTextPath reportTextBlockTextPath, FevLocale locale)
    {
        Log.fatal("Method getTextBlockText should not be called  in class: FevReportBlockSpecClause");

        return null;
    }

    @Override
    public void setGraphicText(FevReportGraphicTextPath reportGraphicTextPath, FevString graphicText, FevLocale locale)
    {
        Log.fatal("Method setGraphicText should not be called  in class: .FevReportBlockSpecClause");

    }

    @Override
    public void setTextBlockText(FevReportTextBlockTextPath reportTextBlockTextPath, FevString textBlockText, FevLocale locale)
    {
        Log.fatal("Method setTextBlockText should not be called  in class: FevReportBlockSpecClause");

    }

    @Override
    public void lockTranslatedTextBlockText(FevReportTextBlockTextPath reportTextBlockTextPath, FevLocale locale, boolean locked)
    {
        Log.fatal("Method lockTranslatedTextBlockText should not be called in class: FevReportBlockSpecClause");
    }

    @Override
    public boolean isTranslatedTextBlockTextLocked(FevReportTextBlockTextPath reportTextBlockTextPath, FevLocale locale)
    {
        Log.fatal("Method isTranslatedTextBlockTextLocked should not be called in class: FevReportBlockSpecClause");

        return (false);
    }

    @Override
    public void lockTranslatedGraphicText(FevReportGraphicTextPath reportGraphicTextPath, FevLocale locale, boolean locked)
    {
        Log.fatal("Method lockTranslatedGraphicText should not be called in class: FevReportBlockSpecClause");
    }

    @Override
    public boolean isTranslatedGraphicTextLocked(FevReportGraphicTextPath reportGraphicTextPath, FevLocale locale)
    {
        Log.fatal("Method isTranslatedGraphicTextLocked should not be called in class: FevReportBlockSpecClause");

        return (false);
    }

}
