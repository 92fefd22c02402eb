/*
 * Represents one display level of a report definition, which is either a level split into sections
 * or a detail block, chosen by reportLevelClauseType. The suppression expression, level spec,
 * section list and detail block are all kept as children whatever the type. Most queries switch on
 * the type and forward to the section list or the detail block, so the inactive child survives a
 * type switch in the editor. The clause writes its children in a fixed order between its handle
 * markers, builds the runtime FevReportLevel in getReportLevel, and drives its editor view through
 * LAYOUT_SCRIPT, whose IDs are answered by the layoutable callbacks. Graphic and text-block paths
 * use a -50 step to reach the detail block, while non-negative steps go to the section list.
 */
package com.lanrevel.fevparser.statement.report.level;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.primitive.FevNewExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.FevColumnTextBlockTermInfo;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockTerm;
import com.lanrevel.fevparser.statement.FevStatementClause;
import com.lanrevel.fevparser.statement.FevStatementElement;
import com.lanrevel.fevparser.statement.report.FevReportGraphicTextPath;
import com.lanrevel.fevparser.statement.report.FevReportStatement;
import com.lanrevel.fevparser.statement.report.FevReportStatementClause;
import com.lanrevel.fevparser.statement.report.FevReportTextBlockTextPath;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.report.block.level.FevReportDetailBlock;
import com.lanrevel.report.level.FevReportDetailLevel;
import com.lanrevel.report.level.FevReportLevel;
import com.lanrevel.report.level.FevReportLevelSection;
import com.lanrevel.report.level.FevReportSectionedLevel;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevReportDisplayClause extends FevReportStatementClause {
    /**
     * Version written by this class; readStatementClauseData accepts 0 and this value, and sets
     * the clause to this value after every read.
     */
    private static final byte CURRENT_VERSION = 1;

    /**
     * The two type values also serve as option indices of the layout's displayTypeChoice, whose
     * options are listed as Level then Detail, so 0 shows the sectioned level and 1 the detail
     * block.
     */
    public static final int REPORT_DISPLAY_CLAUSE_TYPE_SECTION_LIST = 0;
    public static final int REPORT_DISPLAY_CLAUSE_TYPE_DETAIL = 1;

    /**
     * Editable level name behind the levelName data entry; setDisplayName and
     * handleStateEventTextChange replace the whole object rather than changing it.
     */
    private FevStatefulText displayNameStatefulText;

    // Level
    protected int reportLevelClauseType;
    /**
     * Starts as a FevNewExpression in the constructor and is replaced by whatever the stream
     * yields on read; fixMasterFormVersions and the dependency checks skip it when null.
     */
    protected FevExpression suppressionExpression;
    /**
     * Level options; at runtime only its getReportLevelSpec result is used, and only when the type
     * is the sectioned one.
     */
    protected FevReportLevelSpecClause levelSpecClause;
    /**
     * Sections of a sectioned level; it is also consulted for column info and minimum width when
     * the type is detail.
     */
    protected FevReportLevelSectionListClause levelSectionListClause;

    // Detail
    private FevReportLevelBlockClause detailBlockClause;

    /**
     * Pushes the master form DB version down to every child whatever the current type, because the
     * inactive child is kept and may become active again.
     */
    @Override
    public void fixMasterFormVersions(long masterFormDBVersion) {
        if (suppressionExpression != null) {
            suppressionExpression.fixMasterFormVersions(masterFormDBVersion);
        }
        levelSectionListClause.fixMasterFormVersions(masterFormDBVersion);
        levelSpecClause.fixMasterFormVersions(masterFormDBVersion);
        detailBlockClause.fixMasterFormVersions(masterFormDBVersion);
    }

    public FevReportLevelSectionListClause getLevelSectionListClause() {
        return levelSectionListClause;
    }

    /**
     * True when any child depends on the field. The suppression expression is checked first and
     * skipped when null, then the section list, level spec and detail block, with || stopping at
     * the first match.
     */
    @Override
    public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState) {
        if (suppressionExpression != null) {
            if (suppressionExpression.isDependentOn(formType, fieldIndex, dbState)){
                return true;
            }
        }
        return levelSectionListClause.isDependentOn(formType, fieldIndex, dbState) ||
                levelSpecClause.isDependentOn(formType, fieldIndex, dbState) ||
                detailBlockClause.isDependentOn(formType, fieldIndex, dbState);
    }

    /**
     * Checks the children in the same order as isDependentOn and wraps the first dependent one in
     * trace info, so it names the child that isDependentOn would have stopped at; returns null
     * when none depends on the field.
     */
    @Override
    public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState) {
        if (suppressionExpression != null) {
            if (suppressionExpression.isDependentOn(formType, fieldIndex, dbState)) {
                return new FevParseTraceInfo(getDescription(), suppressionExpression);
            }
        }
        if (levelSectionListClause.isDependentOn(formType, fieldIndex, dbState)) {
            return new FevParseTraceInfo(getDescription(), levelSectionListClause);
        }
        if (levelSpecClause.isDependentOn(formType, fieldIndex, dbState)) {
            return new FevParseTraceInfo(getDescription(), levelSpecClause);
        }
        if (detailBlockClause.isDependentOn(formType, fieldIndex, dbState)) {
            return new FevParseTraceInfo(getDescription(), detailBlockClause);
        }
        return null;
    }

    /**
     * Builds every child up front so that either type is usable at once. A clause whose parent is
     * a FevReportStatement starts as the sectioned type; any other parent makes it a detail level.
     * The handle is the value written in the start and end markers around the stored data.
     */
    public FevReportDisplayClause(FevStatementElement parentStatementElement) {
        super(parentStatementElement);
        handle = 11007;
        setVersion(CURRENT_VERSION);
        suppressionExpression = new FevNewExpression(this);
        levelSpecClause = new FevReportLevelSpecClause(this);
        detailBlockClause = new FevReportLevelBlockClause(this);
        levelSectionListClause = new FevReportLevelSectionListClause(this);

        if (parentStatementElement instanceof FevReportStatement) {
            setToSectionListType();
        } else {
            reportLevelClauseType = REPORT_DISPLAY_CLAUSE_TYPE_DETAIL;
        }

        // The default name needs the depth, which in turn needs the parent set by super; for
        // example, depth 2 gives the text Level followed by 2.
        int i = getReportDepthOfClause();
        displayNameStatefulText = new FevStatefulText(new FevString("Level ").concat(new FevString(i)), 0);
    }

    /**
     * The base display clause never counts as the main one, which keeps higherLevelGroup visible
     * and makes detailTypeGroup depend on the type alone.
     */
    public boolean isMainReportDisplayClause() {
        return false;
    }

    /**
     * A detail-type clause reports no sections even when its retained section list still holds
     * some.
     */
    @Override
    public boolean hasSections() {
        if (!isLevelDividedIntoSections()) {
            return false;
        }

        return levelSectionListClause.hasSections();
    }

    /**
     * Expects the parent to be a section clause; the depth methods call it only after ruling out a
     * FevReportStatement parent, and any other parent type is logged as fatal before the cast.
     */
    public FevReportLevelSectionClause getParentReportLevelSectionClause() {
        FevParseElement parseElement = getParentParseElement();
        if (!(parseElement instanceof FevReportLevelSectionClause)) {
            Log.fatal("Expecting FevReportLevelSectionClause. Found: %s", parseElement.getClassName());
        }

        return (FevReportLevelSectionClause) parseElement;
    }

    /**
     * Used by the constructor for clauses placed directly under the report statement.
     */
    public void setToSectionListType() {
        reportLevelClauseType = REPORT_DISPLAY_CLAUSE_TYPE_SECTION_LIST;
    }

    public boolean isLevelDividedIntoSections() {
        return reportLevelClauseType == REPORT_DISPLAY_CLAUSE_TYPE_SECTION_LIST;
    }

    /**
     * Takes the larger requirement of the detail block and the section list whatever the type, so
     * that 40 and 60 give 60, and the result stays the same when the type is switched.
     */
    public int getMinimumCharacterPerLine(FevDBState dbState) {
        int minimumCharacterLineForDetailBlockClause = detailBlockClause.getMinimumCharacterPerLine(dbState);
        int minimumCharacterLineForLevelSectionListClause = levelSectionListClause.getMinimumCharacterPerLine(dbState);
        return Math.max(minimumCharacterLineForDetailBlockClause, minimumCharacterLineForLevelSectionListClause);
    }

    /**
     * Notifies every child, active or not, so the retained one stays in step with the new width.
     */
    @Override
    public void reportWidthHasChanged() {
        levelSpecClause.reportWidthHasChanged();
        detailBlockClause.reportWidthHasChanged();
        levelSectionListClause.reportWidthHasChanged();
    }

    /**
     * The nominal width comes from the enclosing report statement, not from this clause's
     * children.
     */
    public int getCharactersPerLine() {
        return getParentReportStatement().getNumberNominalCharactersPerLine();
    }

    /**
     * Turns this definition into a runtime level placed under parentLevelSection.
     */
    public FevReportLevel getReportLevel(FevReportLevelSection parentLevelSection, FevExecutionContext executionContext) {
        switch (reportLevelClauseType) {
            case REPORT_DISPLAY_CLAUSE_TYPE_SECTION_LIST: {
                // The sectioned level is created first so that its sections can be built with it
                // as their parent; they are then added in the order the section list returns them.
                FevReportSectionedLevel reportSectionedLevel = new FevReportSectionedLevel(parentLevelSection);
                reportSectionedLevel.setReportLevelSpec(levelSpecClause.getReportLevelSpec());
                ArrayList<FevReportLevelSection> levelSections = levelSectionListClause.getSections(reportSectionedLevel, executionContext);
                for (FevReportLevelSection reportLevelSection : levelSections) {
                    reportSectionedLevel.addLevelSection(reportLevelSection);
                }

                return reportSectionedLevel;
            }
            case REPORT_DISPLAY_CLAUSE_TYPE_DETAIL: {
                // The cast expects the detail clause to produce a FevReportDetailBlock, and the
                // runtime level just wraps that block.
                FevReportDetailBlock detailBlock = (FevReportDetailBlock) detailBlockClause.getReportLevelSectionBlock(parentLevelSection, executionContext);
                FevReportDetailLevel reportDetailLevel = new FevReportDetailLevel(parentLevelSection, detailBlock);

                return reportDetailLevel;
            }
            // Reached only when the type holds neither constant, such as an unexpected value read
            // from a stream.
            default:
                Log.fatal("Unknown level clause type: %d", reportLevelClauseType);
                return null;
        }
    }

    /**
     * Asks the list that holds this clause's parent section, not this clause's own section list.
     */
    public boolean isInSingleSection() {
        return getParentReportLevelSectionClause().getParentReportLevelSectionListClause().isSingleSection();
    }

    public FevString getDisplayName() {
        return displayNameStatefulText.getText();
    }

    /**
     * Replaces the name with a new stateful text whose second argument is 0, the same as the
     * constructor and the V0 reader use.
     */
    public void setDisplayName(FevString displayName) {
        displayNameStatefulText = new FevStatefulText(displayName, 0);
    }

    /**
     * Only the active child is consulted; for an unknown type the value is logged and -1 is
     * returned.
     */
    @Override
    public int getMaxColumnIndex() {
        switch (reportLevelClauseType) {
            case REPORT_DISPLAY_CLAUSE_TYPE_SECTION_LIST:
                return levelSectionListClause.getMaxColumnIndex();
            case REPORT_DISPLAY_CLAUSE_TYPE_DETAIL:
                return detailBlockClause.getMaxColumnIndex();
            default:
                Log.fatal("Unknown level clause type: %d", reportLevelClauseType);
                return -1;
        }
    }

    /**
     * Sets up columns on the active child only, unlike gatherColumnInfo, which also visits the
     * section list for detail clauses.
     */
    @Override
    public void setupColumns(FevParseContext parseContext, ArrayList<FevColumnTextBlockTermInfo> columnTextBlockTermInfos) {
        switch (reportLevelClauseType) {
            case REPORT_DISPLAY_CLAUSE_TYPE_SECTION_LIST:
                levelSectionListClause.setupColumns(parseContext, columnTextBlockTermInfos);
                break;
            case REPORT_DISPLAY_CLAUSE_TYPE_DETAIL:
                detailBlockClause.setupColumns(parseContext, columnTextBlockTermInfos);
                break;
            default:
                Log.fatal("Unknown level clause type: %d", reportLevelClauseType);
                break;
        }
    }

    /**
     * The overlap test looks only at the active child, so columns of the inactive child are
     * ignored.
     */
    @Override
    public boolean columnOverlaps(int columnPosition, int width, FevTextBlockTerm textBlockTerm, FevDBState dbState) {
        switch (reportLevelClauseType) {
            case REPORT_DISPLAY_CLAUSE_TYPE_SECTION_LIST:
                return levelSectionListClause.columnOverlaps(columnPosition, width, textBlockTerm, dbState);
            case REPORT_DISPLAY_CLAUSE_TYPE_DETAIL:
                return detailBlockClause.columnOverlaps(columnPosition, width, textBlockTerm, dbState);
            default:
                Log.fatal("Unknown level clause type: %d", reportLevelClauseType);
                return false;
        }
    }

    /**
     * Same routing as columnOverlaps, applied to the test against fields.
     */
    @Override
    public boolean columnOverlapsFields(int testColumnPosition, int width, FevTextBlockTerm textBlockTerm, FevDBState dbState) {
        switch (reportLevelClauseType) {
            case REPORT_DISPLAY_CLAUSE_TYPE_SECTION_LIST:
                return levelSectionListClause.columnOverlapsFields(testColumnPosition, width, textBlockTerm, dbState);
            case REPORT_DISPLAY_CLAUSE_TYPE_DETAIL:
                return detailBlockClause.columnOverlapsFields(testColumnPosition, width, textBlockTerm, dbState);
            default:
                Log.fatal("Unknown level clause type: %d", reportLevelClauseType);
                return false;
        }
    }

    /**
     * A detail clause counts as one level; a sectioned one reports whatever its section list
     * counts.
     */
    @Override
    public int getNumberLevels() {
        switch (reportLevelClauseType) {
            case REPORT_DISPLAY_CLAUSE_TYPE_SECTION_LIST:
                return levelSectionListClause.getNumberLevels();
            case REPORT_DISPLAY_CLAUSE_TYPE_DETAIL:
                return 1;
            default:
                Log.fatal("Unknown level clause type: %d", reportLevelClauseType);
                return -1;
        }
    }

    /**
     * Depth 1 directly under the report statement; otherwise one more than the parent section
     * clause, so if that section clause reports 1, this clause returns 2.
     */
    @Override
    public int getReportDepthOfClause() {
        if (getParentParseElement() instanceof FevReportStatement) {
            return 1;
        }
        return getParentReportLevelSectionClause().getReportDepthOfClause() + 1;
    }

    /**
     * Directly under the report statement this matches getReportDepthOfClause; otherwise it goes
     * through the parent section clause.
     */
    @Override
    public int getDisplayDepthOfClause() {
        if (getParentParseElement() instanceof FevReportStatement) {
            return getReportDepthOfClause();
        }
        return getParentReportLevelSectionClause().getDisplayDepthOfClause() + 1;
    }

    /**
     * A detail clause adds its detail block's columns and then the section list's, so the list
     * receives both sets in that order; a sectioned clause adds only the section list's.
     */
    @Override
    public void gatherColumnInfo(ArrayList<FevColumnTextBlockTermInfo> columnITextBlockTermInfos, FevDBState dbState) {
        switch (reportLevelClauseType) {
            case REPORT_DISPLAY_CLAUSE_TYPE_DETAIL:
                detailBlockClause.gatherColumnInfo(columnITextBlockTermInfos, dbState);
                // Must fall through!
            case REPORT_DISPLAY_CLAUSE_TYPE_SECTION_LIST:
                levelSectionListClause.gatherColumnInfo(columnITextBlockTermInfos, dbState);
                break;
            default:
                Log.fatal("Unknown level clause type: %d", reportLevelClauseType);
                break;
        }
    }

    /**
     * The constructor builds default children and picks a type from the new parent, and copyData
     * then overwrites all of that from this clause.
     */
    @Override
    public FevReportDisplayClause copy(FevParseElement parentParseElement) {
        FevReportDisplayClause copy = new FevReportDisplayClause((FevStatementElement)parentParseElement);
        copy.copyData(this);
        return copy;
    }

    /**
     * Children are copied with this clause as their parent. The display-name text object is
     * assigned as it is, so both clauses refer to it until one of them replaces it.
     */
    public void copyData(FevReportDisplayClause source) {
        super.copyData(source);
        this.reportLevelClauseType = source.reportLevelClauseType;
        suppressionExpression = source.suppressionExpression.copy(this);
        levelSpecClause = source.levelSpecClause.copy(this);
        levelSectionListClause = source.levelSectionListClause.copy(this);
        detailBlockClause = source.detailBlockClause.copy(this);
        displayNameStatefulText = source.displayNameStatefulText;
    }

    /**
     * Writes, between the handle markers: the type int, suppression expression, level spec,
     * section list, detail block and display name. readStatementClauseData_V1 reads the same order
     * and has to change along with it.
     */
    @Override
    public void writeStatementClauseData(FevOutputStream out) throws FevStreamException {
        out.writeHandleStartMarker(handle);
        out.writeInt(reportLevelClauseType);
        suppressionExpression.write(out);
        levelSpecClause.write(out);
        levelSectionListClause.write(out);
        detailBlockClause.write(out);
        displayNameStatefulText.write(out);
        out.writeHandleEndMarker(handle);
    }

    /**
     * Dispatches on the version the stored data carries, then marks the clause as current so that
     * a later write produces the V1 layout.
     */
    @Override
    public void readStatementClauseData(FevInputStream in) throws FevStreamException {
        switch (getVersion()) {
            case 0:
                readStatementClauseData_V0(in);
                break;
            case CURRENT_VERSION:
                readStatementClauseData_V1(in);
                break;
            default:
                Log.fatal("Unknown version for FevReportDisplayClause: %d", getVersion());
                break;
        }

        setVersion(CURRENT_VERSION);
    }

    /**
     * Version 0 data has no display name, so the end marker follows the detail block, and the name
     * is set to empty rather than the depth-based default.
     */
    public void readStatementClauseData_V0(FevInputStream in) throws FevStreamException {
        in.readHandleStartMarker(handle);
        reportLevelClauseType = in.readInt();
        suppressionExpression = FevExpression.constructExpressionFromInputStream(this, in);
        levelSpecClause = FevReportLevelSpecClause.constructFevReportLevelSpecClauseFromInputStream(this, in);
        levelSectionListClause = FevReportLevelSectionListClause.constructFevReportColumnListClauseFromInputStream(this, in);
        detailBlockClause = FevReportLevelBlockClause.constructFevReportLevelBlockClauseFromInputStream(this, in);
        in.readHandleEndMarker(handle);
        displayNameStatefulText = new FevStatefulText(FevString.EMPTY, 0);
    }

    /**
     * Mirrors writeStatementClauseData field for field, with the display name read before the end
     * marker.
     */
    public void readStatementClauseData_V1(FevInputStream in) throws FevStreamException {
        in.readHandleStartMarker(handle);
        reportLevelClauseType = in.readInt();
        suppressionExpression = FevExpression.constructExpressionFromInputStream(this, in);
        levelSpecClause = FevReportLevelSpecClause.constructFevReportLevelSpecClauseFromInputStream(this, in);
        levelSectionListClause = FevReportLevelSectionListClause.constructFevReportColumnListClauseFromInputStream(this, in);
        detailBlockClause = FevReportLevelBlockClause.constructFevReportLevelBlockClauseFromInputStream(this, in);
        displayNameStatefulText = FevStatefulText.constructFevStatefulTextFromInputStream(in);
        in.readHandleEndMarker(handle);
    }

    /**
     * The generic reader decides the clause class from the stream; any class other than a display
     * clause is logged as fatal before the cast.
     */
    public static FevReportDisplayClause constructFevReportDisplayClauseFromInputStream(FevStatementElement parentStatementElement, FevInputStream in) throws FevStreamException {
        FevStatementClause statementClause = FevStatementClause.constructStatementClauseFromInputStream(parentStatementElement, in);
        if (!(statementClause instanceof FevReportDisplayClause)) {
            Log.fatal("Expecting FevReportDisplayClause: Found: %s", statementClause.getClassName());
        }

        return (FevReportDisplayClause) statementClause;
    }

    /**
     * Every group, choice, data entry and subordinate ID here must match a string tested in the
     * callbacks below. Subordinates are compared ignoring case, so LevelSpecClause matches
     * levelSpecClause in layoutSubordinate. sectionChoiceGroup takes its color from
     * getDynamicFontColorFromLayoutableObject.
     */
    private static final String LAYOUT_SCRIPT =
            "^layout:FevReportDisplayClause^^view:init^" +
                    "^group:higherLevelGroup:suppressNewLine^\nDisplay Type: ^choice:displayTypeChoice:Level;Detail^^/group^" +
                    "^group:getLevelNameGroup:suppressNewLine^\n    Level Name:   ^dataEntry:levelName:label^^/group^" +
                    "^group:getLevelSpecGroup:suppressNewLine^\n^choice:expandLevelSpec:\u25bc;\u25ba^Level options:^group:expandedLevelSpecGroup:suppressNewLine^^subordinateLayout:LevelSpecClause^^/group^^/group^" +
                    "^group:sectionListTypeGroup:suppressNewLine^\n^group:sectionChoiceGroup:fontColor;DynamicFontColor:suppressNewLine^                                                      ^choice:singleOrListSwitch:Click to display with sections.;This is displayed with sections.\n" +
                    "Click to have only one section.:useLayoutColor^\n^/group^    ^subordinateLayout:SectionListClause^^/group^" +
                    "^group:detailTypeGroup:suppressNewLine^^choice:expandDetail:\u25bc;\u25ba^^group:expandedDetailGroup:suppressNewLine^\n^subordinateLayout:DetailClause^\n^/group^^/group^" +
                    "^/view^" +
                    "^/layout^";

    /**
     * Returns a new FevString on each call, as getLayoutScript does, so callers do not share one
     * wrapper.
     */
    public static FevString getStaticLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    @Override
    public FevString getLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    /**
     * Level name and level options show for every non-detail clause, and the section list group
     * only for the sectioned type. The detail group needs the detail type and a clause that is not
     * the main one. Expanded groups follow their child's expanded flag, and the section switch
     * hides when the enclosing report forbids sections. Unknown IDs are logged and hidden.
     */
    @Override
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
        if (groupID.equalsIgnoreCase("higherLevelGroup")) {
            return !isMainReportDisplayClause();
        } else if (groupID.equalsIgnoreCase("getLevelNameGroup")) {
            return reportLevelClauseType != REPORT_DISPLAY_CLAUSE_TYPE_DETAIL;
        } else if (groupID.equalsIgnoreCase("getLevelSpecGroup")) {
            return reportLevelClauseType != REPORT_DISPLAY_CLAUSE_TYPE_DETAIL;
        } else if (groupID.equalsIgnoreCase("detailTypeGroup")) {
            return reportLevelClauseType == REPORT_DISPLAY_CLAUSE_TYPE_DETAIL && !isMainReportDisplayClause();
        } else if (groupID.equalsIgnoreCase("expandedDetailGroup")) {
            return detailBlockClause.isExpanded();
        } else if (groupID.equalsIgnoreCase("expandedLevelSpecGroup")) {
            return levelSpecClause.isExpanded();
        } else if (groupID.equalsIgnoreCase("sectionListTypeGroup")) {
            return reportLevelClauseType == REPORT_DISPLAY_CLAUSE_TYPE_SECTION_LIST;
        } else if (groupID.equalsIgnoreCase("sectionChoiceGroup")) {
            return !getContainingReportStatement().isForbidSections();
        }
        Log.fatal("Unknown groupID: %s", groupID);
        return false;
    }

    /**
     * The layout script declares no proxies, so every request is logged as fatal and answered with
     * null.
     */
    @Override
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
        Log.fatal("Unknown proxy: %s", proxyName);
        return null;
    }

    /**
     * Choice values are option indices. The type maps directly onto Level or Detail, a single
     * section selects option 0, and an expanded child selects option 0, the first of its two
     * markers.
     */
    @Override
    public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
        if (stateID.equalsIgnoreCase("displayTypeChoice")) {
            return reportLevelClauseType;
        } else if (stateID.equalsIgnoreCase("singleOrListSwitch")) {
            return levelSectionListClause.isSingleSection() ? 0 : 1;
        } else if (stateID.equalsIgnoreCase("expandLevelSpec")) {
            return levelSpecClause.isExpanded() ? 0 : 1;
        } else if (stateID.equalsIgnoreCase("expandDetail")) {
            return detailBlockClause.isExpanded() ? 0 : 1;
        } else {
            Log.fatal("Unknown state id for getting choice value: %s", stateID);
            return -1;
        }
    }

    /**
     * Each click flips the matching state. Switching the display type keeps both children, so
     * switching back brings back the earlier sections or detail block.
     */
    @Override
    public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint) {
        String stateID = choiceStateObject.getID();
        if (stateID.equalsIgnoreCase("displayTypeChoice")) {
            if (reportLevelClauseType == REPORT_DISPLAY_CLAUSE_TYPE_DETAIL) {
                reportLevelClauseType = REPORT_DISPLAY_CLAUSE_TYPE_SECTION_LIST;
            } else if (reportLevelClauseType == REPORT_DISPLAY_CLAUSE_TYPE_SECTION_LIST) {
                reportLevelClauseType = REPORT_DISPLAY_CLAUSE_TYPE_DETAIL;
            } else {
                Log.fatal("Unknown display cause type constant: %d", reportLevelClauseType);
            }
            return FevEditingMessages.NO_MESSAGE;
        } else if (stateID.equalsIgnoreCase("singleOrListSwitch")) {
            levelSectionListClause.setSingleSection(!levelSectionListClause.isSingleSection());
            return FevEditingMessages.NO_MESSAGE;
        } else if (stateID.equalsIgnoreCase("expandLevelSpec")) {
            levelSpecClause.setExpanded(!levelSpecClause.isExpanded());
            return FevEditingMessages.NO_MESSAGE;
        } else if (stateID.equalsIgnoreCase("expandDetail")) {
            detailBlockClause.setExpanded(!detailBlockClause.isExpanded());
            return FevEditingMessages.NO_MESSAGE;
        } else {
            Log.fatal("Unknown state id for getting choice value: %s", stateID);
            return FevEditingMessages.NO_MESSAGE;
        }
    }

    /**
     * Only levelName is backed by stateful text; any other ID is logged and gives null.
     */
    @Override
    public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String stateID) {
        if (stateID.equalsIgnoreCase("levelName")) {
            return displayNameStatefulText;
        } else {
            Log.fatal("Unknown state ID: %s", stateID);
            return null;
        }
    }

    /**
     * The stateful text supplied by the editor replaces the stored one outright; an unknown ID is
     * logged and returns null rather than NO_MESSAGE.
     */
    @Override
    public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext, FevDIDataEntryState dataEntryStateObject, FevStatefulText statefulText) {
        if (dataEntryStateObject.getID().equalsIgnoreCase("levelName")) {
            displayNameStatefulText = statefulText;
            return FevEditingMessages.NO_MESSAGE;
        } else {
            Log.fatal("Unknown data entry state ID: %s", dataEntryStateObject.getID());
            return null;
        }
    }

    /**
     * Adds the named child's layout state at the matching subordinateLayout tag; unknown IDs are
     * logged and still return NO_MESSAGE.
     */
    @Override
    public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID) {
        if (subordinateID.equalsIgnoreCase("DetailClause")) {
            detailBlockClause.addStateToLayout(layout);
        } else if (subordinateID.equalsIgnoreCase("SectionListClause")) {
            levelSectionListClause.addStateToLayout(layout);
        } else if (subordinateID.equalsIgnoreCase("levelSpecClause")) {
            levelSpecClause.addStateToLayout(layout);
        } else {
            Log.fatal("Unknown subordinate ID: %s", subordinateID);
        }

        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * stateID is ignored and the color depends only on the type: sectioned levels are colored by
     * display depth, so depth 2 asks FevColor for its level color at 2, while detail levels share
     * one color.
     */
    @Override
    public FevColor getDynamicFontColorFromLayoutableObject(FevParseContext parseContext, String stateID) {
        switch (reportLevelClauseType) {
            case REPORT_DISPLAY_CLAUSE_TYPE_SECTION_LIST: {
                int displayDepth = getDisplayDepthOfClause();
                return FevColor.getReportLevelColor(displayDepth);
            }
            case REPORT_DISPLAY_CLAUSE_TYPE_DETAIL: {
                return FevColor.getReportDetailLevelColor();
            }
            default:
                Log.fatal("Unknown level clause type: %d", reportLevelClauseType);
                return null;
        }
    }

    /**
     * Message layout whose ID has to equal the string returned by getMessageLayoutID; it supplies
     * the unnamedDisplay text.
     */
    private final static String MESSAGE_SCRIPT =
            "^layout:ReportDisplayClauseMessages^" +
                    "^view:messages^" +
                    "^message:unnamedDisplay:<unnamed display>^" +
                    "^/view^" +
                    "^/layout^";

    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }

    public static String getMessageLayoutID() {
        return "ReportDisplayClauseMessages";
    }

    /**
     * Reads the first step of the path. A -50 step names the detail block as Detail: plus the
     * graphic index, so index 3 gives Detail:3. Other negative steps are logged and give null, and
     * non-negative steps are named by the section list from the path as it was passed in.
     */
    public FevString getNameOfPathToGraphicText(FevReportGraphicTextPath reportGraphicTextPath) {
        FevPair<FevReportGraphicTextPath, Integer> graphicPair = reportGraphicTextPath.pop();
        int index = graphicPair.getSecond();
        if (index == -50) {
            return new FevString("Detail:" + reportGraphicTextPath.getGraphicsIndex());
        } else if (index < 0) {
            Log.fatal("Unexpected index: %d", index);
            return null;
        }

        return levelSectionListClause.getNameOfPathToGraphicText(reportGraphicTextPath);
    }

    /**
     * Same scheme as getNameOfPathToGraphicText, using the text-block text index for the Detail:
     * name.
     */
    public FevString getNameOfPathToTextBlockTextText(FevReportTextBlockTextPath reportTextBlockTextPath) {
        FevPair<FevReportTextBlockTextPath, Integer> textBlockTextPair = reportTextBlockTextPath.pop();
        int index = textBlockTextPair.getSecond();
        if (index == -50) {
            return new FevString("Detail:" + reportTextBlockTextPath.getTextBlockTextIndex());
        } else if (index < 0) {
            Log.fatal("Unexpected index: %d", index);
            return null;
        }
        return levelSectionListClause.getNameOfPathToTextBlockTextText(reportTextBlockTextPath);
    }

    /**
     * Detail clauses return their block's paths, each given a leading -50 step so the accessors
     * below can route back into the detail block; sectioned clauses return the section list's
     * paths unchanged.
     */
    @Override
    public ArrayList<FevReportGraphicTextPath> getListOfGraphicTextPaths() {
        if (reportLevelClauseType == REPORT_DISPLAY_CLAUSE_TYPE_DETAIL) {
            ArrayList<FevReportGraphicTextPath> pushedDetailGraphicsTextPaths = new ArrayList<>();
            ArrayList<FevReportGraphicTextPath> detailGraphicTextPaths = detailBlockClause.getListOfGraphicTextPaths();
            for (FevReportGraphicTextPath detailGraphicTextPath : detailGraphicTextPaths) {
                // -50 marks a path step that leads into the detail block
                FevReportGraphicTextPath pushedDetailGraphicTextPath = detailGraphicTextPath.push(-50);
                pushedDetailGraphicsTextPaths.add(pushedDetailGraphicTextPath);
            }

            return pushedDetailGraphicsTextPaths;
        } else {
            return levelSectionListClause.getListOfGraphicTextPaths();
        }
    }

    /**
     * Same scheme as getListOfGraphicTextPaths, applied to text-block texts.
     */
    @Override
    public ArrayList<FevReportTextBlockTextPath> getListOfTextBlockTextPaths() {
        if (reportLevelClauseType == REPORT_DISPLAY_CLAUSE_TYPE_DETAIL) {
            ArrayList<FevReportTextBlockTextPath> pushedDetailTextBlockTextPaths = new ArrayList<>();
            ArrayList<FevReportTextBlockTextPath> detailTextBlockTextPaths = detailBlockClause.getListOfTextBlockTextPaths();
            for (FevReportTextBlockTextPath detailTextBlockTextPath : detailTextBlockTextPaths) {
                FevReportTextBlockTextPath pushedDetailTextBlockTextPath = detailTextBlockTextPath.push(-50);
                pushedDetailTextBlockTextPaths.add(pushedDetailTextBlockTextPath);
            }

            return pushedDetailTextBlockTextPaths;
        } else {
            return levelSectionListClause.getListOfTextBlockTextPaths();
        }
    }

    /**
     * Pops the first step. A -50 step hands the rest of the path, taken from the pair, to the
     * detail block; a non-negative step hands the path as received to the section list.
     */
    @Override
    public FevString getGraphicText(FevReportGraphicTextPath reportGraphicTextPath, FevLocale locale) {
        FevPair<FevReportGraphicTextPath, Integer> graphicPair = reportGraphicTextPath.pop();
        int index = graphicPair.getSecond();
        if (index == -50) {
            return detailBlockClause.getGraphicText(graphicPair.getFirst(), locale);
        } else if (index < 0) {
            Log.fatal("Unexpected index: %d", index);
            return null;
        }
        return levelSectionListClause.getGraphicText(reportGraphicTextPath, locale);
    }

    /**
     * Same routing as getGraphicText, applied to text-block text.
     */
    @Override
    public FevString getTextBlockText(FevReportTextBlockTextPath reportTextBlockTextPath, FevLocale locale) {
        FevPair<FevReportTextBlockTextPath, Integer> textBlockTextPair = reportTextBlockTextPath.pop();
        int index = textBlockTextPair.getSecond();
        if (index == -50) {
            return detailBlockClause.getTextBlockText(textBlockTextPair.getFirst(), locale);
        } else if (index < 0) {
            Log.fatal("Unexpected index: %d", index);
            return null;
        }
        return levelSectionListClause.getTextBlockText(reportTextBlockTextPath, locale);
    }

    /**
     * Writes the text through the same routing as getGraphicText; a negative step other than -50
     * is only logged.
     */
    @Override
    public void setGraphicText(FevReportGraphicTextPath reportGraphicTextPath, FevString graphicText, FevLocale locale) {
        FevPair<FevReportGraphicTextPath, Integer> graphicPair = reportGraphicTextPath.pop();
        int index = graphicPair.getSecond();
        if (index == -50) {
            detailBlockClause.setGraphicText(graphicPair.getFirst(), graphicText, locale);
        } else if (index < 0) {
            Log.fatal("Unexpected index: %d", index);
        } else {
            levelSectionListClause.setGraphicText(reportGraphicTextPath, graphicText, locale);
        }
    }

    /**
     * Writes the text-block text through the same -50 routing; any other negative step is only
     * logged.
     */
    @Override
    public void setTextBlockText(FevReportTextBlockTextPath reportTextBlockTextPath, FevString textBlockText, FevLocale locale) {
        FevPair<FevReportTextBlockTextPath, Integer> textBlockTextPair = reportTextBlockTextPath.pop();
        int index = textBlockTextPair.getSecond();
        if (index == -50) {
            detailBlockClause.setTextBlockText(textBlockTextPair.getFirst(), textBlockText, locale);
        } else if (index < 0) {
            Log.fatal("Unexpected index: %d", index);
        } else {
            levelSectionListClause.setTextBlockText(reportTextBlockTextPath, textBlockText, locale);
        }
    }

    /**
     * Sets or clears the translation lock through the same -50 routing into the detail block or
     * the section list.
     */
    @Override
    public void lockTranslatedTextBlockText(FevReportTextBlockTextPath reportTextBlockTextPath, FevLocale locale, boolean locked) {
        FevPair<FevReportTextBlockTextPath, Integer> textBlockTextPair = reportTextBlockTextPath.pop();
        int index = textBlockTextPair.getSecond();
        if (index == -50) {
            detailBlockClause.lockTranslatedTextBlockText(textBlockTextPair.getFirst(), locale, locked);
        } else if (index < 0) {
            Log.fatal("Unexpected index: %d", index);
        } else {
            levelSectionListClause.lockTranslatedTextBlockText(reportTextBlockTextPath, locale, locked);
        }
    }

    /**
     * Reads the lock through the -50 routing; if Log.fatal returns for an unexpected negative
     * step, the answer falls through to false.
     */
    @Override
    public boolean isTranslatedTextBlockTextLocked(FevReportTextBlockTextPath reportTextBlockTextPath, FevLocale locale) {
        FevPair<FevReportTextBlockTextPath, Integer> textBlockTextPair = reportTextBlockTextPath.pop();
        int index = textBlockTextPair.getSecond();
        if (index == -50) {
            return detailBlockClause.isTranslatedTextBlockTextLocked(textBlockTextPair.getFirst(), locale);
        } else if (index < 0) {
            Log.fatal("Unexpected index: %d", index);
        } else {
            return levelSectionListClause.isTranslatedTextBlockTextLocked(reportTextBlockTextPath, locale);
        }

        return false;
    }

    /**
     * Sets or clears the graphic translation lock, routed the same way as setGraphicText.
     */
    @Override
    public void lockTranslatedGraphicText(FevReportGraphicTextPath reportGraphicTextPath, FevLocale locale, boolean locked) {
        FevPair<FevReportGraphicTextPath, Integer> graphicPair = reportGraphicTextPath.pop();
        int index = graphicPair.getSecond();
        if (index == -50) {
            detailBlockClause.lockTranslatedGraphicText(graphicPair.getFirst(), locale, locked);
        } else if (index < 0) {
            Log.fatal("Unexpected index: %d", index);
        } else {
            levelSectionListClause.lockTranslatedGraphicText(reportGraphicTextPath, locale, locked);
        }
    }

    /**
     * Reads the graphic translation lock through the -50 routing; an unexpected negative step is
     * logged and, if Log.fatal returns, the result is false.
     */
    @Override
    public boolean isTranslatedGraphicTextLocked(FevReportGraphicTextPath reportGraphicTextPath, FevLocale locale) {
        FevPair<FevReportGraphicTextPath, Integer> graphicPair = reportGraphicTextPath.pop();
        int index = graphicPair.getSecond();
        if (index == -50) {
            return detailBlockClause.isTranslatedGraphicTextLocked(graphicPair.getFirst(), locale);
        } else if (index < 0) {
            Log.fatal("Unexpected index: %d", index);
        } else {
            return levelSectionListClause.isTranslatedGraphicTextLocked(reportGraphicTextPath, locale);
        }

        return false;
    }
}
