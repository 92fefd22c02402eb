/*
 * Builds one block of a report level (header, footer or detail) from a block spec clause and a
 * text block expression, and turns them into runtime blocks for a level section or for the main
 * level. Most queries pass straight to the text expression: column layout, overlap tests,
 * translated text and locks. Dependency checks and version fixing go to both children. The text
 * expression is rebuilt at a fixed pixel width when the clause is constructed and again on
 * reportWidthHasChanged. Serialization writes the type, then the spec, then the text inside handle
 * markers, and reading must follow the same order.
 */
package com.lanrevel.fevparser.statement.report.level;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.primitive.textblock.FevColumnTextBlockTermInfo;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockTerm;
import com.lanrevel.fevparser.statement.FevStatementClause;
import com.lanrevel.fevparser.statement.FevStatementElement;
import com.lanrevel.fevparser.statement.report.FevReportBlockPath;
import com.lanrevel.fevparser.statement.report.FevReportGraphicTextPath;
import com.lanrevel.fevparser.statement.report.FevReportStatement;
import com.lanrevel.fevparser.statement.report.FevReportStatementClause;
import com.lanrevel.fevparser.statement.report.FevReportTextBlockTextPath;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.report.block.FevReportBlockSpec;
import com.lanrevel.report.block.level.FevMainReportLevelSectionFooterBlock;
import com.lanrevel.report.block.level.FevMainReportLevelSectionHeaderBlock;
import com.lanrevel.report.block.level.FevReportDetailBlock;
import com.lanrevel.report.block.level.FevReportLevelSectionBlock;
import com.lanrevel.report.block.level.FevReportLevelSectionFooterBlock;
import com.lanrevel.report.block.level.FevReportLevelSectionHeaderBlock;
import com.lanrevel.report.generator.FevReportGenerator;
import com.lanrevel.report.level.FevReportLevelSection;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevReportLevelBlockClause extends FevReportStatementClause {
  /**
   * Passed to setVersion in the constructor; the read and write code here does not branch on it.
   */
  private static final byte CURRENT_VERSION = 0;

  /**
   * Codes held in blockType and written to the stream as a plain int; getReportLevelSectionBlock
   * switches on them, and any other value logs a fatal error and gives null.
   */
  public static final int REPORT_LEVEL_BLOCK_TYPE_HEADER = 0;
  public static final int REPORT_LEVEL_BLOCK_TYPE_FOOTER = 1;
  public static final int REPORT_LEVEL_BLOCK_TYPE_DETAIL = 2;

  /**
   * Field initializers run before the constructor body, so both children exist, with this clause
   * as parent, before the width is applied.
   */
  private FevReportBlockSpecClause reportBlockSpecClause = new FevReportBlockSpecClause(this);
  private FevTextBlockExpression blockTextExpression = new FevTextBlockExpression(this);
  /**
   * Defaults to detail, so a clause that never gets setBlockType answers true to isDetailBlock.
   */
  private int blockType = REPORT_LEVEL_BLOCK_TYPE_DETAIL;

  public FevReportLevelBlockClause(final FevStatementElement parentStatementElement)
  {
    super(parentStatementElement);

    // Written as the start and end marker around this clause's stream data;
    // readStatementClauseData expects the same handle.
    handle = 11024;

    setVersion(CURRENT_VERSION);

    // Pixel width is nominal characters per line times 10, for example 80 characters gives 800
    // pixels; the expression is replaced by an updated copy rather than changed in place, and the
    // enclosing report statement must already be reachable through the parent.
    blockTextExpression = blockTextExpression.getUpdateCopyWithFixedWidthInPixels(this, getNumberNominalCharactersPerLine()*10);
  }

  /**
   * No range check here; a value other than the three codes only shows up when
   * getReportLevelSectionBlock logs it.
   */
  public void setBlockType(final int aBlockType)
  {
    blockType = aBlockType;
  }

  public boolean isDetailBlock()
  {
    boolean answer = false;

    if( blockType == REPORT_LEVEL_BLOCK_TYPE_DETAIL ) {
      answer = true;
    }

    return answer;
  }

  public boolean isHeaderBlock()
  {
    boolean answer = false;

    if( blockType == REPORT_LEVEL_BLOCK_TYPE_HEADER ) {
      answer = true;
    }

    return answer;
  }

  /**
   * Looks only at the immediate parent, unlike isContainedInReportLevelSectionClause, which
   * searches further up.
   */
  public boolean isParentAReportLevelSectionClause()
  {
    FevParseElement parentParseElement = getParentParseElement();

    return parentParseElement instanceof FevReportLevelSectionClause ? true : false;
  }

  /**
   * Walks up the ancestors until it reaches a section clause or the report statement; the walk
   * stops at the report statement, so a section clause above it is never found.
   */
  public boolean isContainedInReportLevelSectionClause()
  {
    boolean answer = false;

    // The enclosing report statement is what ends the upward walk below.
    if( !isContainedInReportStatement() ) {
      Log.fatal("Expecting this parse element to be contained in a report statement");
    }

    FevParseElement parentParseElement = getParentParseElement();

    while( !(parentParseElement instanceof FevReportLevelSectionClause) ) {
      if( parentParseElement instanceof FevReportStatement ) {
        break;
      }

      parentParseElement = parentParseElement.getParentParseElement();
    }

    if( parentParseElement instanceof FevReportLevelSectionClause ) {
      answer = true;
    }

    return answer;
  }

  /**
   * Same upward walk as isContainedInReportLevelSectionClause, but returns the nearest section
   * clause found, or null when the report statement is reached first.
   */
  public FevReportLevelSectionClause getContainingReportLevelSectionClause()
  {
    FevReportLevelSectionClause answer = null;

    if( !isContainedInReportStatement() ) {
      Log.fatal("Expecting this parse element to be contained in a report statement");
    }

    FevParseElement parentParseElement = getParentParseElement();

    while( !(parentParseElement instanceof FevReportLevelSectionClause) ) {
      if( parentParseElement instanceof FevReportStatement ) {
        break;
      }

      parentParseElement = parentParseElement.getParentParseElement();
    }

    if( parentParseElement instanceof FevReportLevelSectionClause ) {
      answer = (FevReportLevelSectionClause)parentParseElement;
    }

    return answer;
  }

  /**
   * Strict form: only the immediate parent counts, and any other parent type is logged as fatal.
   */
  public FevReportLevelSectionClause getParentReportLevelSectionClause()
  {
    FevParseElement parseElement = getParentParseElement();

    if( !(parseElement instanceof FevReportLevelSectionClause) ) {
      Log.fatal("Expecting FevReportLevelSectionClause. Found: %s", parseElement.getClassName());
    }

    return (FevReportLevelSectionClause)parseElement;
  }

  /**
   * Used by the depth queries when the parent is not a section clause, so a block clause is
   * expected to sit directly under one of these two parent types.
   */
  public FevReportDisplayClause getParentReportDisplayClause()
  {
    FevParseElement parseElement = getParentParseElement();

    if( !(parseElement instanceof FevReportDisplayClause) ) {
      Log.fatal("Expecting FevReportDisplayClause. Found: %s", parseElement.getClassName());
    }

    return (FevReportDisplayClause)parseElement;
  }

  /**
   * Width always comes from the enclosing report statement; a block has no width setting of its
   * own.
   */
  public int getNumberNominalCharactersPerLine()
  {
    return getParentReportStatement().getNumberNominalCharactersPerLine();
  }

  /**
   * The smallest usable line width is the rightmost character column holding data in the text, in
   * nominal characters.
   */
  public int getMinimumCharacterPerLine(final FevDBState dbState)
  {
    return blockTextExpression.getRightMostCharacterColumnWithDataInNominalCharacters(dbState);
  }

  /**
   * Must be called after the report's characters per line change so that the pixel width,
   * characters times 10, stays in step; like the constructor, it swaps in an updated copy.
   */
  public void reportWidthHasChanged()
  {
    blockTextExpression = blockTextExpression.getUpdateCopyWithFixedWidthInPixels(this, getNumberNominalCharactersPerLine()*10);
  }

  /**
   * Each call builds a new block from the spec returned by getBlockSpec and this clause's text
   * expression; blockType alone picks the class, so the parent section passed in is the only
   * per-call input.
   */
  public FevReportLevelSectionBlock getReportLevelSectionBlock(final FevReportLevelSection aParentReportLevelSection, final FevExecutionContext aExecutionContext)
  {
    FevReportLevelSectionBlock answer;

    FevReportBlockSpec reportBlockSpec = reportBlockSpecClause.getBlockSpec();

    // For example, a clause set to REPORT_LEVEL_BLOCK_TYPE_FOOTER (1) yields a
    // FevReportLevelSectionFooterBlock.
    switch( blockType ) {
      case REPORT_LEVEL_BLOCK_TYPE_HEADER:
        answer = new FevReportLevelSectionHeaderBlock(aParentReportLevelSection, reportBlockSpec, blockTextExpression);
        break;
      case REPORT_LEVEL_BLOCK_TYPE_FOOTER:
        answer = new FevReportLevelSectionFooterBlock(aParentReportLevelSection, reportBlockSpec, blockTextExpression);
        break;
      case REPORT_LEVEL_BLOCK_TYPE_DETAIL:
        answer = new FevReportDetailBlock(aParentReportLevelSection, reportBlockSpec, blockTextExpression);
        break;
      default:
        answer = null;
        Log.fatal("Unknown block type: %d", blockType);
        break;
    }

    return answer;
  }

  /**
   * Ignores blockType: whatever type is stored, a main-level header block is built, tied to the
   * report generator rather than to a level section.
   */
  public FevMainReportLevelSectionHeaderBlock getMainReportLevelSectionHeaderBlock(final FevReportGenerator aReportGenerator)
  {
    FevMainReportLevelSectionHeaderBlock answer;

    FevReportBlockSpec reportBlockSpec = reportBlockSpecClause.getBlockSpec();

    answer = new FevMainReportLevelSectionHeaderBlock(aReportGenerator, reportBlockSpec, blockTextExpression);

    return answer;
  }

  /**
   * Like the header variant, builds a main-level footer regardless of blockType.
   */
  public FevMainReportLevelSectionFooterBlock getMainReportLevelSectionFooterBlock(final FevReportGenerator aReportGenerator)
  {
    FevMainReportLevelSectionFooterBlock answer;

    FevReportBlockSpec reportBlockSpec = reportBlockSpecClause.getBlockSpec();

    answer = new FevMainReportLevelSectionFooterBlock(aReportGenerator, reportBlockSpec, blockTextExpression);

    return answer;
  }


  /**
   * Both children carry versioned data, so both must be brought to the given master form version.
   */
  public void fixMasterFormVersions(final long aMasterFormDBVersion)
  {
    reportBlockSpecClause.fixMasterFormVersions(aMasterFormDBVersion);
    blockTextExpression.fixMasterFormVersions(aMasterFormDBVersion);
  }

  /**
   * Checks the spec first and stops there if it depends on the field; the text is checked only
   * when the spec does not.
   */
  public boolean isDependentOn(final FevString aFormType, final int aFieldIndex, final FevDBState aDBState)
  {
    boolean answer = false;

    answer = reportBlockSpecClause.isDependentOn(aFormType, aFieldIndex, aDBState);

    if( !answer ) {
      answer = blockTextExpression.isDependentOn(aFormType, aFieldIndex, aDBState);
    }

    return answer;
  }

  /**
   * Uses the same order as isDependentOn: the trace names the spec when both depend on the field,
   * and the result is null when neither does.
   */
  public FevParseTraceInfo getDependentInfo(final FevString aFormType, final int aFieldIndex, final FevDBState aDBState)
  {
    FevParseTraceInfo answer = null;

    if( reportBlockSpecClause.isDependentOn(aFormType, aFieldIndex, aDBState) ) {
      answer = new FevParseTraceInfo(getDescription(), reportBlockSpecClause);
    }
    else if( blockTextExpression.isDependentOn(aFormType, aFieldIndex, aDBState) ) {
      answer = new FevParseTraceInfo(getDescription(), blockTextExpression);
    }

    return answer;
  }

  /**
   * Appends to the caller's list rather than making a new one, so several blocks can add their
   * columns to one list.
   */
  public void gatherColumnInfo(final ArrayList<FevColumnTextBlockTermInfo> aColumnITextBlockTermInfos, final FevDBState aDBState)
  {
    blockTextExpression.gatherColumnInfo(aColumnITextBlockTermInfos, aDBState);
  }

  public void setupColumns(final FevParseContext aParseContext, final ArrayList<FevColumnTextBlockTermInfo> aColumnTextBlockTermInfos)
  {
    blockTextExpression.setUpColumns(aParseContext, aColumnTextBlockTermInfos);
  }

  public boolean columnOverlaps(final int aStartingCharacterPosition, final int aWidth, final FevTextBlockTerm aTextBlockTerm, final FevDBState aDBState)
  {
    return blockTextExpression.columnOverlaps(aStartingCharacterPosition, aWidth, aTextBlockTerm, aDBState);
  }


  public boolean columnOverlapsFields(final int aTestColumnPosition, final int aWidth, final FevTextBlockTerm aTextBlockTerm, final FevDBState aDBState)
  {
    return blockTextExpression.columnOverlapsFields(aTestColumnPosition, aWidth, aTextBlockTerm, aDBState);
  }

  public boolean columnOverlapsFieldsInHeaderOrFooterBlock(final int aTestColumnPosition, final int aWidth, final FevTextBlockTerm textBlockTerm, final FevDBState aDBState)
  {
    return blockTextExpression.columnOverlapsFieldsInHeaderOrFooterBlock(aTestColumnPosition, aWidth, textBlockTerm, aDBState);
  }

  public int getMaxColumnIndex()
  {
    return blockTextExpression.getMaxColumnIndex();
  }

  /**
   * A block clause adds no report levels of its own.
   */
  public int getNumberLevels()
  {
    return 0;
  }

  /**
   * Depth comes from the parent: a section clause when there is one directly above, otherwise a
   * display clause.
   */
  public int getReportDepthOfClause()
  {
    int answer;

    if( isParentAReportLevelSectionClause() ) {
      answer = getParentReportLevelSectionClause().getReportDepthOfClause();
    }
    else {
      answer = getParentReportDisplayClause().getReportDepthOfClause();
    }

    return answer;
  }

  public int getDisplayDepthOfClause()
  {
    int answer;

    if( isParentAReportLevelSectionClause() ) {
      answer = getParentReportLevelSectionClause().getDisplayDepthOfClause();
    }
    else {
      answer = getParentReportDisplayClause().getDisplayDepthOfClause();
    }

    return answer;
  }

  /**
   * The new clause is first built under the new parent, so its constructor sizes the text from
   * that parent's report, and then copyData replaces both children.
   */
  public FevReportLevelBlockClause copy(final FevParseElement newParentParseElement)
  {
    FevReportLevelBlockClause copy = new FevReportLevelBlockClause((FevStatementElement)newParentParseElement);

    copy.copyData(this);

    return copy;
  }

  /**
   * Children are copied with this clause as their new parent; the copied text expression keeps the
   * source's pixel width, not the one set by the constructor.
   */
  private void copyData(final FevReportLevelBlockClause anotherReportLevelBlockClause)
  {
    super.copyData(anotherReportLevelBlockClause);

    reportBlockSpecClause = anotherReportLevelBlockClause.reportBlockSpecClause.copy(this);
    blockTextExpression = anotherReportLevelBlockClause.blockTextExpression.copy(this);
    blockType = anotherReportLevelBlockClause.blockType;
  }

  /**
   * The order here, type int, then spec, then text, is the contract that readStatementClauseData
   * follows.
   */
  public void writeStatementClauseData(final FevOutputStream aStream) throws FevStreamException
  {
    aStream.writeHandleStartMarker(handle);

    aStream.writeInt(blockType);

    reportBlockSpecClause.write(aStream);
    blockTextExpression.write(aStream);

    aStream.writeHandleEndMarker(handle);
  }

  /**
   * Reads in exactly the order writeStatementClauseData wrote; the children are rebuilt from the
   * stream with this clause as parent, replacing the ones made by the field initializers.
   */
  public void readStatementClauseData(final FevInputStream aStream) throws FevStreamException
  {
    aStream.readHandleStartMarker(handle);

    blockType = aStream.readInt();

    reportBlockSpecClause = FevReportBlockSpecClause.constructFevReportBlockSpecClauseFromInputStream(this, aStream);
    blockTextExpression = FevTextBlockExpression.constructFevTextBlockExpressionFromInputStream(this, aStream);

    aStream.readHandleEndMarker(handle);
  }

  /**
   * The generic constructor picks the clause class from the stream, and this method then checks
   * that the result is a level block clause.
   */
  public static FevReportLevelBlockClause constructFevReportLevelBlockClauseFromInputStream(final FevStatementElement parentStatementElement, final FevInputStream aStream) throws FevStreamException
  {
    FevReportLevelBlockClause answer;

    FevStatementClause statementClause = FevStatementClause.constructStatementClauseFromInputStream(parentStatementElement, aStream);

    if( !(statementClause instanceof FevReportLevelBlockClause) ) {
      Log.fatal("Expecting FevReportLevelBlockClause: Found: %s", statementClause.getClassName());
    }

    answer = (FevReportLevelBlockClause)statementClause;

    return answer;
  }

  // ---------------------------------------------   Layout   --------------------------------------------------

  private static String LAYOUT_SCRIPT =
	"^layout:ReportLevelBlockClause^"
		+ "^view:init^"
		    +"^subordinateLayout:BlockSpecClause^"
		    +"^group:TextBlockGroup:suppressNewLine^"
		        +"^subordinateLayout:BlockText^"
		    +"^/group^"
		+ "^messageDisplay:BlockTextMessages^ "
  		+ "^/view^"
	+ "^/layout^";

  /**
   * An empty messages view; its layout name must match the string returned by getMessageLayoutID.
   */
  private static final String MESSAGE_SCRIPT =
	"^layout:ReportLevelBlockClauseMessages^"
		+ "^view:messages^"
		+ "^/view^"
	+ "^/layout^";

  /**
   * Each call wraps the same script in a new FevString, and getLayoutScript returns the same text
   * for an instance.
   */
  public static FevString getStaticLayoutScript()
  {
    return new FevString(LAYOUT_SCRIPT);
  }

  public FevString getLayoutScript() {
    return new FevString(LAYOUT_SCRIPT);
  }

  /**
   * Only TextBlockGroup, matched without regard to case, is known, and it is always visible; any
   * other group ID is logged as fatal.
   */
  public boolean getGroupVisibilityFromLayoutableObject(final FevParseContext aParseContext, final String groupID) {

    if( groupID.equalsIgnoreCase("TextBlockGroup") ) {
      return true;
    }

    Log.fatal("Unknown groupID: %s", groupID);

    return false;
  }

  /**
   * The accepted IDs match the subordinateLayout names in LAYOUT_SCRIPT, compared without regard
   * to case; every path returns NO_MESSAGE, so no editing messages come from here.
   */
  public FevEditingMessages layoutSubordinate(final FevDirectLayout aDirectLayout, final String subordinateID)
  {
    if( subordinateID.equalsIgnoreCase("BlockText")) {
      blockTextExpression.addStateToLayout(aDirectLayout);
    }
    else if( subordinateID.equalsIgnoreCase("BlockSpecClause")) {
      reportBlockSpecClause.addStateToLayout(aDirectLayout);
    }
    else {
      Log.fatal("Unknown subordinate ID (%s) to layout.", subordinateID);
    }

    return FevEditingMessages.NO_MESSAGE;
  }

  public static FevString getStaticMessageScript()
  {
    return new FevString(MESSAGE_SCRIPT);
  }

  /**
   * Must stay equal to the layout name inside MESSAGE_SCRIPT.
   */
  public static String getMessageLayoutID()
  {
    return "ReportLevelBlockClauseMessages";
  }

  // ---------------------------------------------   Text Handling   --------------------------------------------------


  public ArrayList<FevReportGraphicTextPath> getListOfGraphicTextPaths()
  {
    // Each index from the expression becomes one path with a new default FevReportBlockPath, in
    // the same order; for example, indices 0 and 3 give two paths whose graphic indices are 0 and
    // 3.
    ArrayList<Integer> graphicIndices = blockTextExpression.getListOfGrahicTextIndices();

    ArrayList<FevReportGraphicTextPath> graphicTextPaths = new ArrayList<FevReportGraphicTextPath>();

    for( int i = 0; i < graphicIndices.size(); i++ ) {
      int indexOfGraphicText = graphicIndices.get(i);

      FevReportGraphicTextPath reportGraphicTextPath = new FevReportGraphicTextPath(new FevReportBlockPath(), indexOfGraphicText);

      graphicTextPaths.add(reportGraphicTextPath);
    }

    return graphicTextPaths;
  }

  public ArrayList<FevReportTextBlockTextPath> getListOfTextBlockTextPaths()
  {
    // Built the same way as the graphic list: one path per text block text index, each with a
    // fresh default block path.
    ArrayList<Integer> textBlockTextIndices = blockTextExpression.getListOfTextBlockTextIndices();

    ArrayList<FevReportTextBlockTextPath> textBlockTextPaths = new ArrayList<FevReportTextBlockTextPath>();

    for( int i = 0; i < textBlockTextIndices.size(); i++ ) {
      int indexOfTextBlockText = textBlockTextIndices.get(i);

      FevReportTextBlockTextPath reportTextBlockTextPath = new FevReportTextBlockTextPath(new FevReportBlockPath(), indexOfTextBlockText);

      textBlockTextPaths.add(reportTextBlockTextPath);
    }

    return textBlockTextPaths;
  }

  public FevString getGraphicText(final FevReportGraphicTextPath reportGraphicTextPath, final FevLocale locale)
  {
    // The whole path is passed on; the expression resolves which graphic text it names.
    return blockTextExpression.getGraphicText(reportGraphicTextPath, locale);
  }

  public FevString getTextBlockText(final FevReportTextBlockTextPath reportTextBlockTextPath, final FevLocale locale)
  {
    return blockTextExpression.getTextBlockText(reportTextBlockTextPath, locale);
  }

  public void setGraphicText(final FevReportGraphicTextPath reportGraphicTextPath, final FevString aGraphicText, final FevLocale locale) {
    blockTextExpression.setGraphicText(reportGraphicTextPath, aGraphicText, locale);
  }

  public void setTextBlockText(final FevReportTextBlockTextPath reportTextBlockTextPath, final FevString aTextBlockText, final FevLocale locale) {
    blockTextExpression.setTextBlockText(reportTextBlockTextPath, aTextBlockText, locale);
  }

  public void lockTranslatedTextBlockText(final FevReportTextBlockTextPath reportTextBlockTextPath, final FevLocale locale, final boolean lockState)
  {
    // Unlike the get and set methods, the lock methods pass only the index taken from the path,
    // not the path itself.
    blockTextExpression.lockTranslatedTextBlockText(reportTextBlockTextPath.getTextBlockTextIndex(), locale, lockState);
  }

  public boolean isTranslatedTextBlockTextLocked(final FevReportTextBlockTextPath reportTextBlockTextPath, final FevLocale locale)
  {
    return blockTextExpression.isTextBlockTextLocked(reportTextBlockTextPath.getTextBlockTextIndex(), locale);
  }

  public void lockTranslatedGraphicText(final FevReportGraphicTextPath reportGraphicTextPath, final FevLocale locale, final boolean lockState)
  {
    // Uses the graphics index from the path, the same way the text block lock uses its text index.
    blockTextExpression.lockTranslatedGraphicText(reportGraphicTextPath.getGraphicsIndex(), locale, lockState);
  }

  public boolean isTranslatedGraphicTextLocked(final FevReportGraphicTextPath reportGraphicTextPath, final FevLocale locale)
  {
    return blockTextExpression.isGraphicTextLocked(reportGraphicTextPath.getGraphicsIndex(), locale);
  }

}
