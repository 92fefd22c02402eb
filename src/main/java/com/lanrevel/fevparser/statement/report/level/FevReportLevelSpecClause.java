/*
 * Keeps one report level's settings (suppress the level when there is no detail or no sub level,
 * suppress its footer when there are no details or at most one, and start each header with a page
 * break) as a clause under a report display clause. The layout script declares one choice per
 * setting. The layout side reads each setting through getChoiceValueFromLayoutableObject as 0 or 1
 * and flips it through handleStateEventChoiceClick, matching choice IDs without regard to case.
 * Serialization puts the spec's own stream form between handle markers. Depth questions go to the
 * parent display clause; column, dependency and text methods do nothing or only report through
 * Log.fatal.
 */
package com.lanrevel.fevparser.statement.report.level;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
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
import com.lanrevel.report.level.FevReportLevelSpec;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevReportLevelSpecClause extends FevReportStatementClause {
  /**
   * The clause's only editable state. copyData and readStatementClauseData replace this reference
   * rather than change the old object.
   */
  private FevReportLevelSpec reportLevelSpec;
  /**
   * Each choice ID must equal one of the stateID strings tested below. In each choice, the label
   * before the ';' describes the setting when it is off and the label after it describes the
   * setting when it is on, matching the 0 and 1 that getChoiceValueFromLayoutableObject returns.
   */
  private static final String LAYOUT_SCRIPT = "^layout:FevReportLevelSpecClause^" + "^view:init^\n " 
  + "^choice:SuppressIfNoDetail:show even when no details;suppress if no detail^\n " 
  + "^choice:SuppressIfNoSubLevel:show even when no sub level;suppress if no sub level^\n " 
  + "^choice:SuppressFooterIfNoDetail:show footer even when there are no details;suppress footer if there are no details^\n " 
  + "^choice:SuppressFooterIfOneOrNoDetail:show footer even if there is one or fewer details;suppress footer if there is at most one detail^\n " 
  + "^choice:PageBreakAtStartOfLevel:no page break at start of header;start each header for level with page break^" + "^/view^" + "^/layout^";
  
  
  public FevReportLevelSpecClause(FevStatementElement parentStatementElement) {
    super(parentStatementElement);
    // This handle is written as the start and end marker around the clause data, so
    // readStatementClauseData expects the same value back.
    handle = 11022;
    // CURRENT_VERSION is the byte 0 declared at the end of the class.
    setVersion(CURRENT_VERSION);
    // Starts with a default spec, so the getters and choice handlers have an object to work on
    // before any stream read.
    reportLevelSpec = new FevReportLevelSpec();
  }
  
  public FevReportDisplayClause getParentReportDisplayClause() {
    FevParseElement parseElement = getParentParseElement();
    // Logs fatally when the parent is another kind of element; the cast on the next line relies on
    // this check.
    if (!(parseElement instanceof FevReportDisplayClause)) {
      Log.fatal("Expecting FevReportDisplayClause. Found: %s", parseElement.getClassName());
    }
    return (FevReportDisplayClause) parseElement;
  }
  
  public FevReportLevelSpec getReportLevelSpec() {
    return reportLevelSpec;
  }

  /**
   * This method does nothing in this class.
   */
  public void reportWidthHasChanged() {
  }

  /**
   * This method does nothing in this class.
   */
  public void fixMasterFormVersions(long masterFormDBVersion) {
  }

  /**
   * A level spec refers to no form fields, so it reports no dependency for any field, form type or
   * database state.
   */
  public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState) {
    return false;
  }

  public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState) {
    return null;
  }

  /**
   * This method does nothing in this class.
   */
  public void gatherColumnInfo(ArrayList<FevColumnTextBlockTermInfo> columnITextBlockTermInfos, FevDBState dbState) {
  }

  /**
   * This method does nothing in this class.
   */
  public void setupColumns(FevParseContext parseContext, ArrayList<FevColumnTextBlockTermInfo> columnTextBlockTermInfos) {
  }

  /**
   * This method does nothing in this class.
   */
  public boolean columnOverlaps(int columnPosition, int width, FevTextBlockTerm textBlockTerm, FevDBState dbState) {
    return false;
  }

  /**
   * This method does nothing in this class.
   */
  public boolean columnOverlapsFields(int testColumnPosition, int width, FevTextBlockTerm textBlockTerm, FevDBState dbState) {
    return false;
  }

  /**
   * Holds no columns and no nested levels, so both counts are 0.
   */
  public int getMaxColumnIndex() {
    return 0;
  }
  
  public int getNumberLevels() {
    return 0;
  }

  /**
   * Ask our parent clause.
   */
  public int getReportDepthOfClause() {
    // Depth is not stored here; both depth methods return whatever the enclosing display clause
    // reports.
    return getParentReportDisplayClause().getReportDepthOfClause();
  }

  public int getDisplayDepthOfClause() {
    return getParentReportDisplayClause().getDisplayDepthOfClause();
  }
  
  public FevReportLevelSpecClause copy(FevParseElement parentParseElement) {
    // Builds the copy under the given parent, whose default spec copyData then replaces.
    FevReportLevelSpecClause copy = new FevReportLevelSpecClause((FevStatementElement) parentParseElement);
    copy.copyData(this);
    return copy;
  }
  
  private void copyData(FevReportLevelSpecClause source) {
    super.copyData(source);
    // Takes the result of the spec's copy() instead of sharing the reference, so toggling a choice
    // on the copy leaves the source clause untouched.
    reportLevelSpec = source.reportLevelSpec.copy();
  }
  
  public void writeStatementClauseData(FevOutputStream out) throws FevStreamException {
    // Writes in the order start marker, spec, end marker; readStatementClauseData must read back
    // in exactly this order.
    out.writeHandleStartMarker(handle);
    reportLevelSpec.write(out);
    out.writeHandleEndMarker(handle);
  }
  
  public void readStatementClauseData(FevInputStream in) throws FevStreamException {
    in.readHandleStartMarker(handle);
    // Swaps in a spec built from the stream, replacing the default one made by the constructor.
    reportLevelSpec = FevReportLevelSpec.constructFevReportLevelSpecFromInputStream(in);
    in.readHandleEndMarker(handle);
  }
  
  public static FevReportLevelSpecClause constructFevReportLevelSpecClauseFromInputStream(FevStatementElement parentStatementElement, FevInputStream in) throws FevStreamException {
    // The generic factory builds whatever clause kind the stream records, so the result is
    // type-checked before the cast.
    FevStatementClause statementClause = FevStatementClause.constructStatementClauseFromInputStream(parentStatementElement, in);
    if (!(statementClause instanceof FevReportLevelSpecClause)) {
      Log.fatal("Expecting FevReportLevelSpecClause: Found: %s", statementClause.getClassName());
    }
    return (FevReportLevelSpecClause) statementClause;
  }
  
  static public FevString getStaticLayoutScript() {
    // Returns a new FevString on each call, so a caller that changes the result does not touch the
    // shared constant.
    return new FevString(LAYOUT_SCRIPT);
  }
  public FevString getLayoutScript() {
    return new FevString(LAYOUT_SCRIPT);
  }
  
  /**
   * Turns the named setting into 0 or 1. For example, "pagebreakatstartoflevel" matches
   * PageBreakAtStartOfLevel without regard to case and returns 1 when the spec's page break is
   * set.
   */
  public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
    if (stateID.equalsIgnoreCase("SuppressIfNoDetail")) {
      return (reportLevelSpec.isSuppressIfNoDetail() ? 1 : 0);
    }
    else if (stateID.equalsIgnoreCase("SuppressIfNoSubLevel")) {
      return (reportLevelSpec.isSuppressIfNoSubLevel() ? 1 : 0);
    }
    else if (stateID.equalsIgnoreCase("SuppressFooterIfNoDetail")) {
      return (reportLevelSpec.isSuppressFooterIfNoDetail() ? 1 : 0);
    }
    else if (stateID.equalsIgnoreCase("SuppressFooterIfOneOrNoDetail")) {
      return (reportLevelSpec.isSuppressFooterIfOneOrNoDetail() ? 1 : 0);
    }
    else if (stateID.equalsIgnoreCase("PageBreakAtStartOfLevel")) {
      return (reportLevelSpec.isPageBreak() ? 1 : 0);
    }
    // Any ID that none of the five branches names is logged fatally, and -1 is returned if
    // execution continues.
    Log.fatal("Unknown stateID for getting a choice value: %s", stateID);
    return -1;    
  }
  
  public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint) {
    // The clicked point is ignored; only the choice object's ID decides which setting changes.
    String stateID = choiceStateObject.getID();
    if (stateID.equalsIgnoreCase("SuppressIfNoDetail")) {
      // Each click inverts the current value, so a setting that is true becomes false, and two
      // clicks restore it; every matched branch returns NO_MESSAGE.
      reportLevelSpec.setSuppressIfNoDetail(! reportLevelSpec.isSuppressIfNoDetail());
      return FevEditingMessages.NO_MESSAGE;
    }
    else if (stateID.equalsIgnoreCase("SuppressIfNoSubLevel")) {
      reportLevelSpec.setSuppressIfNoSubLevel(! reportLevelSpec.isSuppressIfNoSubLevel());
      return FevEditingMessages.NO_MESSAGE;
    }
    else if (stateID.equalsIgnoreCase("SuppressFooterIfNoDetail")) {
      reportLevelSpec.setSuppressFooterIfNoDetail(! reportLevelSpec.isSuppressFooterIfNoDetail());
      return FevEditingMessages.NO_MESSAGE;
    }
    else if (stateID.equalsIgnoreCase("SuppressFooterIfOneOrNoDetail")) {
      reportLevelSpec.setSuppressFooterIfOneOrNoDetail(! reportLevelSpec.isSuppressFooterIfOneOrNoDetail());
      return FevEditingMessages.NO_MESSAGE;
    }
    else if (stateID.equalsIgnoreCase("PageBreakAtStartOfLevel")) {
      reportLevelSpec.setPageBreak(! reportLevelSpec.isPageBreak());
      return FevEditingMessages.NO_MESSAGE;
    }
    // Uses the same fallback as the getter, but returns null after the fatal log.
    Log.fatal("Unknown stateID for getting a choice value: %s", stateID);
    return null;
  }
  
  public ArrayList<FevReportGraphicTextPath> getListOfGraphicTextPaths() {
    // The clause holds no graphic or text-block text, so each text-path accessor from here to the
    // end only logs fatally and returns null, false or nothing.
    Log.fatal("Method getListOfGraphicTextPaths should not be called in class: FevReportLevelSectionClause");
    return null;
  }
  public ArrayList<FevReportTextBlockTextPath> getListOfTextBlockTextPaths() {
    Log.fatal("Method getListOfTextBlockTextPaths should not be called  in class: FevReportLevelSectionClause");
    return null;
  }
  public FevString getGraphicText(FevReportGraphicTextPath reportGraphicTextPath, FevLocale locale) {
    Log.fatal("Method getGraphicText should not be called  in class: FevReportLevelSectionClause");
    return null;
  }
  public FevString getTextBlockText(FevReportTextBlockTextPath reportTextBlockTextPath, FevLocale locale) {
    Log.fatal("Method getTextBlockText should not be called  in class: FevReportLevelSectionClause");
    return null;
  }
  public void setGraphicText(FevReportGraphicTextPath reportGraphicTextPath, FevString graphicText, FevLocale locale) {
    Log.fatal("Method setGraphicText should not be called  in class: FevReportLevelSectionClause");
  }
  public void setTextBlockText(FevReportTextBlockTextPath reportTextBlockTextPath, FevString textBlockText, FevLocale locale) {
    Log.fatal("Method setTextBlockText should not be called  in class: FevReportLevelSectionClause");
  }
  public void lockTranslatedTextBlockText(FevReportTextBlockTextPath reportTextBlockTextPath, FevLocale locale, boolean locked) {
    Log.fatal("Method lockTranslatedTextBlockText not implemented yet in class: FevReportLevelSpecClause");
  }
  public boolean isTranslatedTextBlockTextLocked(FevReportTextBlockTextPath reportTextBlockTextPath, FevLocale locale) {
    Log.fatal("Method isTranslatedTextBlockTextLocked  should not be called in class: FevReportLevelSpecClause");
    return false;
  }
  public void lockTranslatedGraphicText(FevReportGraphicTextPath reportGraphicTextPath, FevLocale locale, boolean locked) {
    Log.fatal("Method lockTranslatedGraphicText  should not be called in class: FevReportLevelSpecClause");
  }
  public boolean isTranslatedGraphicTextLocked(FevReportGraphicTextPath reportGraphicTextPath, FevLocale locale) {
    Log.fatal("Method isTranslatedGraphicTextLocked  should not be called in class: FevReportLevelSpecClause");
    return false;
  }
  
  /**
   * Version byte passed to setVersion in the constructor.
   */
  private static final byte CURRENT_VERSION = 0;
}
