/*
 * Defines one clause of a report statement that describes a report level in one of two modes. In
 * single-section mode it walks the members of a chosen form stack, with an optional header block,
 * a nested display clause and an optional footer block. In list mode it holds a list of sections
 * in a nested section-list clause, with its own optional header and footer blocks. The
 * sectionClauseType field picks the mode, and many methods branch on it and forward to that mode's
 * children, while both sets of children are kept and saved. The same object answers the editor
 * callbacks named in its layout script, serializes itself in a versioned stream format, and builds
 * a runtime FevReportLevelSection when the report runs.
 */
package com.lanrevel.fevparser.statement.report.level;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFormStackChooserState;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.formstack.FevFormStackExpression;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPath;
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
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.report.block.level.FevReportLevelSectionFooterBlock;
import com.lanrevel.report.block.level.FevReportLevelSectionHeaderBlock;
import com.lanrevel.report.level.FevReportLevel;
import com.lanrevel.report.level.FevReportLevelSection;
import com.lanrevel.report.level.FevReportSectionedLevel;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * The child clauses are built in the constructor with this object as parent. copyData and the
 * stream readers later swap in new child objects rather than filling the existing ones, so a
 * reference to a child taken earlier may no longer be the one this clause uses.
 */
public class FevReportLevelSectionClause extends FevReportStatementClause
{
    /**
     * Stream format version. The constructor stamps it, and readStatementClauseData dispatches on
     * the stored version and then restamps this value, so data read in any older layout is written
     * back in the newest one. Raising it needs a new case in that switch and a matching reader.
     */
    private static final byte CURRENT_VERSION = 3;

    /**
     * Values of sectionClauseType. They are written to the stream as an int, so changing them
     * would change the meaning of saved reports. isListOfSections treats every value other than
     * the list value as single-section mode.
     */
    public static final int REPORT_SECTION_CLAUSE_TYPE_SECTION_LIST = 0;
    public static final int REPORT_SECTION_CLAUSE_TYPE_SECTION = 1;

    /**
     * Mode switch. It defaults to single section in the constructor and in version 0 and 1
     * streams, and it is flipped by the singleOrListSwitch choice in the editor.
     */
    private int sectionClauseType;

    /**
     * Own name of the section, returned by getSectionName only when the parent section-list clause
     * does not hold a single section; otherwise the parent's display name is used instead.
     */
    private FevStatefulText sectionNameStatefulText;

    /**
     * Each has-flag decides whether the matching header or footer block takes part in running the
     * report, in column work and in text paths. The block clause objects always exist, so turning
     * a flag off keeps the block's content.
     */
    private boolean hasSectionListHeaderClause = false;
    private FevReportLevelBlockClause sectionListHeaderClause;

    /**
     * Child that holds the sections in list mode. In single-section mode the mode-dependent
     * methods do not consult it, but it is still written, copied, version-fixed and checked for
     * dependencies.
     */
    private FevReportLevelSectionListClause reportLevelSectionListClause;

    private boolean hasSectionListFooterClause = false;
    private FevReportLevelBlockClause sectionListFooterClause;

    /**
     * Header, form stack, member display and footer used in single-section mode; the nested
     * display clause works on the members of the form stack that formStackExpression names.
     */
    private boolean hasLevelHeaderClause = false;
    private FevReportLevelBlockClause headerClause;
    /**
     * Replaced by a new expression on each form-stack selection in the editor;
     * isPointingToAFormStack on it gates several layout groups and getFormTypeOfFormStackMembers.
     */
    private FevFormStackExpression formStackExpression;
    /**
     * Reset to an empty clause when a newly chosen form stack has members of a different form type
     * from the previous one.
     */
    private FevReportDisplayClause formStackMemberDisplayClause;
    private boolean hasLevelFooterClause = false;
    private FevReportLevelBlockClause footerClause;

    /**
     * Copied onto each runtime section by getReportLevelSection. It is stored only from version 3
     * on, so older streams leave it at its current value, false for a new clause.
     */
    private boolean startSectionWithPageBreak = false;

    /**
     * Editor layout for this clause. getGroupVisibilityFromLayoutableObject answers each group
     * name, and getChoiceValueFromLayoutableObject and handleStateEventChoiceClick answer each
     * choice name. layoutSubordinate answers each subordinateLayout name and
     * getProxyFromLayoutableObject the ~levelName~ proxy. The form stack chooser methods serve
     * formStackExpression, and getDynamicFontColorFromLayoutableObject answers DynamicFontColor.
     * Names are matched ignoring case, and an unknown name reaches Log.fatal in those methods, so
     * renaming anything here needs the same change there.
     */
    private static final String LAYOUT_SCRIPT = "^layout:FevReportLevelSectionClause^" +
                       "^view:init^" +
                       "^group:sectionChoiceGroup:fontColor;DynamicFontColor:suppressNewLine^" +
                       "                                                      " +
                           "^choice:singleOrListSwitch:This SECTION is a single section.;This SECTION is displayed with sections.\n" +
                               "Click to have only one section.:useLayoutColor^" +
                       "\n                                                      " +
                           "^choice:startSectionWithPageBreak:Start this SECTION with a page break.;DO NOT start with page break.:useLayoutColor^" +
                       "^/group^" +
                       "\n^group:sectionListGroup:indent;2:suppressNewLine^" +
                            "^group:sectionListHeaderColorGroup:fontColor;DynamicFontColor^" +
                                "^group:hasSectionListHeaderGroup:suppressNewLine^" +
                                "^group:sectionListHeaderTwiddleGroup:suppressNewLine^" +
                                "^choice:expandSectionListHeader:\u25BA;\u25BC^ ^/group^" +
                                "^choice:sectionListHeaderStatus:No header;Header for:useLayoutColor^ ~levelName~" +
                                "^group:sectionListHeaderClauseGroup:suppressNewLine^" +
                                    "^subordinateLayout:sectionListHeaderClause^" +
                                "\n^/group^" +
                                "^/group^" +
                            "^/group^" +
                            "^subordinateLayout:SectionListClause^" +
                            " ^group:sectionListFooterColorGroup:fontColor;DynamicFontColor:suppressNewLine^" +
                            "^group:hasSectionListFooterGroup:suppressNewLine^" +
                                "\n^group:sectionListFooterTwiddleGroup:suppressNewLine^" +
                                    "^choice:expandSectionListFooter:\u25BA;\u25BC^ ^/group^" +
                                "^choice:sectionListFooterStatus:No footer;Footer for:useLayoutColor^ ~levelName~" +
                                    "\n^group:sectionListFooterClauseGroup:suppressNewLine^" +
                                        "^subordinateLayout:sectionListFooterClause^" +
                                    "\n^/group^" +
                                "^/group^" +
                            "^/group^" +
                        "^/group^" +
                        "^group:singleSectionGroup^" +
                            "^group:formStackNotChosenGroup^Form stack for ~levelName~: ^formStackChooser:formStackExpression:dependent:noHeader:Select form stack^\n^/group^" +
                            "^group:headerColorGroup:fontColor;DynamicFontColor^" +
                                "^group:hasHeaderGroup:suppressNewLine^" +
                                "^group:headerTwiddleGroup:suppressNewLine^" +
                                    "^choice:expandHeader:\u25BC;\u25BA^ ^/group^" +
                                "^choice:headerStatus:No header;Header for:useLayoutColor^ ~levelName~" +
                                "^group:headerClauseGroup:suppressNewLine^" +
                                    "^subordinateLayout:FevReportLevelHeaderClause^" +
                                "\n^/group^" +
                                "^/group^" +
                            "^/group^" +
                            "^group:formStackMemberDisplay:update parse context:indent;2^" +
                                "^subordinateLayout:formStackMemberDisplay:static^" +
                                "\n^messageDisplay:formStackMemberDisplayMessages^ ^/group^" +
                            "^group:footerColorGroup:fontColor;DynamicFontColor:suppressNewLine^" +
                                "^group:hasFooterGroup:suppressNewLine^" +
                                    "\n^group:footerTwiddleGroup:suppressNewLine^" +
                                        "^choice:expandFooter:\u25BC;\u25BA^ ^/group^" +
                                    "^choice:footerStatus:No footer;Footer for:useLayoutColor^ ~levelName~" +
                                        "\n^group:footerClauseGroup:suppressNewLine^" +
                                            "^subordinateLayout:FevReportLevelFooterClause^" +
                                        "\n^/group^" +
                                    "^/group^" +
                               "^/group^" +
                           "^/group^" +
                   "^/view^" +
               "^/layout^";

    /**
     * Last path chosen in the form stack chooser that pointed to a selected form stack, handed
     * back by getPreviousMasterFormFormStackPath. It is neither written to the stream nor copied
     * by copyData, so it is null in each new, copied or loaded clause until a choice is made.
     */
    private FevMasterFormFormStackPath previousMasterFormFormStackPath;

    /**
     * Messages for the editor; the layout name in this script must match the ID returned by
     * getMessageLayoutID.
     */
    private static final String MESSAGE_SCRIPT = "^layout:ReportLevelSectionClauseMessages^" +
                                                     "^view:messages^" +
                                                         "^message:grandSectionName:Grand Level^" +
                                                         "^message:unnamedSection:<unnamed section>^" +
                                                     "^/view^" +
                                                 "^/layout^";

    /**
     * Builds a single-section clause with empty header, footer, display and section-list children
     * and an empty name, so the clause is complete before any stream is read into it. Header
     * clauses get block type 0 and footer clauses 1, matching what the version 0 and 1 readers set
     * for the section-list blocks they create.
     */
    public FevReportLevelSectionClause(FevStatementElement parentStatementElement)
    {
        super(parentStatementElement);
        handle = 11026;
        setVersion(CURRENT_VERSION);

        sectionClauseType = REPORT_SECTION_CLAUSE_TYPE_SECTION;
        // The section-list header and footer block clauses exist from the start even though list
        // mode is off, so switching mode never meets a missing child.
        sectionListHeaderClause = new FevReportLevelBlockClause(this);
        sectionListHeaderClause.setBlockType(0);
        reportLevelSectionListClause = new FevReportLevelSectionListClause(this);
        sectionListFooterClause = new FevReportLevelBlockClause(this);
        sectionListFooterClause.setBlockType(1);

        formStackExpression = new FevFormStackExpression(this);
        headerClause = new FevReportLevelBlockClause(this);
        headerClause.setBlockType(0);
        formStackMemberDisplayClause = new FevReportDisplayClause(this);
        footerClause = new FevReportLevelBlockClause(this);
        footerClause.setBlockType(1);

        sectionNameStatefulText = new FevStatefulText(FevString.EMPTY, 0);
    }

    /**
     * Tells whether this level can head a report on the given form type. List mode always answers
     * false, as does a form stack whose member master form cannot be found. Otherwise the member
     * form type must equal formType: for example a stack whose members have form type "Invoice"
     * matches only formType "Invoice".
     */
    public boolean isSuitableForAFormReport(FevString formType)
    {
        //Check to be sure this section is pointing to members of a form with the same form type
        if (isListOfSections())
        {
            return false;
        }
        // The master form is looked up through the local main's database state, not through a
        // state passed in by the caller.
        FevMasterForm topLevelFormInReport = formStackExpression.getMasterFormOfFormStackMembers(FevLocalMain.getLocalMain().getDBState());
        if (topLevelFormInReport == null)
        {
            return false;
        }
        return topLevelFormInReport.getFormType().equals(formType);
    }

    public boolean isListOfSections()
    {
        return sectionClauseType == REPORT_SECTION_CLAUSE_TYPE_SECTION_LIST;
    }

    public boolean isStartSectionWithPageBreak()
    {
        return startSectionWithPageBreak;
    }

    public void setStartSectionWithPageBreak(boolean startSectionWithPageBreak)
    {
        this.startSectionWithPageBreak = startSectionWithPageBreak;
    }

    /**
     * In list mode the answer is always true; in single-section mode it comes from the nested
     * display clause.
     */
    public boolean hasSections()
    {
        if (isListOfSections())
        {
            return true;
        }
        else
        {
            return formStackMemberDisplayClause.hasSections();
        }
    }

    /**
     * The parent must be a section-list clause. getSectionName, the depth methods and
     * isSingleSectionTopLevel all rely on this cast, and any other parent is reported through
     * Log.fatal before the cast is tried.
     */
    public FevReportLevelSectionListClause getParentReportLevelSectionListClause()
    {
        FevParseElement parseElement = getParentParseElement();
        if (!(parseElement instanceof FevReportLevelSectionListClause))
        {
            Log.fatal("Expecting FevReportLevelSectionListClause. Found: %s", parseElement.getClassName());
        }
        return (FevReportLevelSectionListClause)parseElement;
    }

    /**
     * The width comes from the owning report statement, not from this clause or its children.
     */
    public int getCharactersPerLine()
    {
        return getParentReportStatement().getNumberNominalCharactersPerLine();
    }

    /**
     * Takes the largest of the current mode's three minimums. For example,
     * header 40, display 25 and footer 30 give 40. Header and footer are counted even when their
     * has-flag is off.
     */
    public int getMinimumCharactersPerLine(FevDBState dbState)
    {
        int minimumCharactersPerLineForHeaderClause=0, minimumCharactersForDisplay=0, minimumCharactersPerLineForFooterClause=0;
        // Only the active mode's three clauses are asked, so the other mode's minimums have no
        // effect on the result.
        if (isListOfSections())
        {
            minimumCharactersPerLineForHeaderClause = sectionListHeaderClause.getMinimumCharacterPerLine(dbState);
            minimumCharactersForDisplay = reportLevelSectionListClause.getMinimumCharacterPerLine(dbState);
            minimumCharactersPerLineForFooterClause = sectionListFooterClause.getMinimumCharacterPerLine(dbState);
        }
        else
        {
            minimumCharactersPerLineForHeaderClause = headerClause.getMinimumCharacterPerLine(dbState);
            minimumCharactersForDisplay = formStackMemberDisplayClause.getMinimumCharacterPerLine(dbState);
            minimumCharactersPerLineForFooterClause = footerClause.getMinimumCharacterPerLine(dbState);
        }
        return Math.max(minimumCharactersPerLineForHeaderClause,
                            Math.max(minimumCharactersForDisplay, minimumCharactersPerLineForFooterClause));
    }

    /**
     * Notifies all six child clauses in both modes, so the inactive mode's children are already up
     * to date if the user switches mode later.
     */
    @Override
    public void reportWidthHasChanged()
    {
        sectionListHeaderClause.reportWidthHasChanged();
        reportLevelSectionListClause.reportWidthHasChanged();
        sectionListFooterClause.reportWidthHasChanged();
        headerClause.reportWidthHasChanged();
        formStackMemberDisplayClause.reportWidthHasChanged();
        footerClause.reportWidthHasChanged();
    }

    /**
     * When the parent section-list clause holds a single section, the section takes the parent's
     * display name and its own stored name is ignored. Otherwise the stored name is returned,
     * which may be empty.
     */
    public FevString getSectionName()
    {
        if (getParentReportLevelSectionListClause().isSingleSection())
        {
            return getParentReportLevelSectionListClause().getDisplayName();
        }
        else
        {
            return sectionNameStatefulText.getText();
        }
    }

    /**
     * Replaces the stateful text object instead of changing the current one, so a clause that
     * shares the old object keeps the old name.
     */
    public void setSectionName(FevString sectionName)
    {
        this.sectionNameStatefulText = new FevStatefulText(sectionName, 0);
    }

    public FevStatefulText getSectionNameStatefulText()
    {
        return sectionNameStatefulText;
    }

    public void setSectionNameStatefulText(FevStatefulText sectionNameStatefulText)
    {
        this.sectionNameStatefulText = sectionNameStatefulText;
    }

    /**
     * Builds the runtime section for this clause inside reportSectionedLevel. The page-break flag
     * is copied first, and then the header block, the body and the footer block are built in that
     * order, each block with the new section as its parent. A disabled header or footer still gets
     * an explicit null set on the section.
     */
    public FevReportLevelSection getReportLevelSection(FevReportSectionedLevel reportSectionedLevel,
                                                       FevExecutionContext executionContext)
    {
        // The runtime section receives the form stack expression in both modes, though only
        // single-section mode builds its body from the member display clause.
        FevReportLevelSection reportLevelSection = new FevReportLevelSection(reportSectionedLevel, formStackExpression);
        FevReportLevelSectionHeaderBlock headerBlock = null;
        FevReportLevelSectionFooterBlock footerBlock = null;
        FevReportLevel nextLevel = null;
        reportLevelSection.setStartSectionWithPageBreak(isStartSectionWithPageBreak());
        if (isListOfSections())
        {
            if (hasSectionListHeaderClause)
            {
                // The block clause returns a generic section block; the cast relies on the header
                // clause producing a header block.
                headerBlock = (FevReportLevelSectionHeaderBlock)sectionListHeaderClause.getReportLevelSectionBlock(reportLevelSection, executionContext);
            }
            reportLevelSection.setHeaderBlock(headerBlock);

            // In list mode the body is the list built by the section-list clause against the same
            // sectioned level and execution context, and the section is marked as divided.
            ArrayList<FevReportLevelSection> sections = reportLevelSectionListClause.getSections(reportSectionedLevel,
                                                                                                 executionContext);
            reportLevelSection.setDividedIntoSections(true);
            reportLevelSection.setSections(sections);

            if (hasSectionListFooterClause)
            {
                footerBlock = (FevReportLevelSectionFooterBlock)sectionListFooterClause.getReportLevelSectionBlock(reportLevelSection, executionContext);
            }
            reportLevelSection.setFooterBlock(footerBlock);
        }
        else
        {
            if (hasLevelHeaderClause)
            {
                headerBlock = (FevReportLevelSectionHeaderBlock)headerClause.getReportLevelSectionBlock(reportLevelSection, executionContext);
            }
            reportLevelSection.setHeaderBlock(headerBlock);

            // In single-section mode the body is the next report level, produced by the member
            // display clause with the new section as parent.
            nextLevel = formStackMemberDisplayClause.getReportLevel(reportLevelSection, executionContext);
            reportLevelSection.setNextLevel(nextLevel);

            if (hasLevelFooterClause)
            {
                footerBlock = (FevReportLevelSectionFooterBlock)footerClause.getReportLevelSectionBlock(reportLevelSection, executionContext);
            }
            reportLevelSection.setFooterBlock(footerBlock);
        }
        return reportLevelSection;
    }

    /**
     * Passes the master form database version to all seven children in both modes, so a later mode
     * switch finds no child left on an older version.
     */
    public void fixMasterFormVersions(long masterFormDBVersion)
    {
        formStackExpression.fixMasterFormVersions(masterFormDBVersion);
        headerClause.fixMasterFormVersions(masterFormDBVersion);
        formStackMemberDisplayClause.fixMasterFormVersions(masterFormDBVersion);
        footerClause.fixMasterFormVersions(masterFormDBVersion);

        reportLevelSectionListClause.fixMasterFormVersions(masterFormDBVersion);
        sectionListHeaderClause.fixMasterFormVersions(masterFormDBVersion);
        sectionListFooterClause.fixMasterFormVersions(masterFormDBVersion);
    }

    /**
     * Checks all seven children regardless of mode or has-flags, so a disabled header or the
     * inactive mode can still make this clause depend on a field. Evaluation stops at the first
     * true.
     */
    public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState)
    {
        return (formStackExpression.isDependentOn(formType, fieldIndex, dbState) ||
                    headerClause.isDependentOn(formType, fieldIndex, dbState) ||
                    formStackMemberDisplayClause.isDependentOn(formType, fieldIndex, dbState) ||
                    footerClause.isDependentOn(formType, fieldIndex, dbState) ||
                    reportLevelSectionListClause.isDependentOn(formType, fieldIndex, dbState) ||
                    sectionListHeaderClause.isDependentOn(formType, fieldIndex, dbState) ||
                    sectionListFooterClause.isDependentOn(formType, fieldIndex, dbState));
    }

    /**
     * Uses the same order as isDependentOn and returns a trace naming the first child that depends
     * on the field, or null when none does.
     */
    public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState)
    {
        if (formStackExpression.isDependentOn(formType, fieldIndex, dbState))
        {
            return new FevParseTraceInfo(getDescription(), formStackExpression);
        }
        if (headerClause.isDependentOn(formType, fieldIndex, dbState))
        {
            return new FevParseTraceInfo(getDescription(), headerClause);
        }
        if (formStackMemberDisplayClause.isDependentOn(formType, fieldIndex, dbState))
        {
            return new FevParseTraceInfo(getDescription(), formStackMemberDisplayClause);
        }
        if (footerClause.isDependentOn(formType, fieldIndex, dbState))
        {
            return new FevParseTraceInfo(getDescription(), footerClause);
        }
        if (reportLevelSectionListClause.isDependentOn(formType, fieldIndex, dbState))
        {
            return new FevParseTraceInfo(getDescription(), reportLevelSectionListClause);
        }
        if (sectionListHeaderClause.isDependentOn(formType, fieldIndex, dbState))
        {
            return new FevParseTraceInfo(getDescription(), sectionListHeaderClause);
        }
        if (sectionListFooterClause.isDependentOn(formType, fieldIndex, dbState))
        {
            return new FevParseTraceInfo(getDescription(), sectionListFooterClause);
        }
        return null;
    }

    /**
     * Returns null when no form stack is chosen; otherwise the member master form is read from the
     * given database state.
     */
    public FevString getFormTypeOfFormStackMembers(FevDBState dbState)
    {
        if (!formStackExpression.isPointingToAFormStack())
        {
            return null;
        }

        return formStackExpression.getMasterFormOfFormStackMembers(dbState).getFormType();
    }

    /**
     * Collects column information only from the active mode, in this order: enabled header, then
     * enabled footer, then the body clause.
     */
    public void gatherColumnInfo(ArrayList<FevColumnTextBlockTermInfo> columnTextBlockTermInfos, FevDBState dbState)
    {
        if (isListOfSections())
        {
            if (hasSectionListHeaderClause)
            {
                sectionListHeaderClause.gatherColumnInfo(columnTextBlockTermInfos, dbState);
            }
            if (hasSectionListFooterClause)
            {
                sectionListFooterClause.gatherColumnInfo(columnTextBlockTermInfos, dbState);
            }
            reportLevelSectionListClause.gatherColumnInfo(columnTextBlockTermInfos, dbState);
        }
        else
        {
            if (hasLevelHeaderClause)
            {
                headerClause.gatherColumnInfo(columnTextBlockTermInfos, dbState);
            }
            if (hasLevelFooterClause)
            {
                footerClause.gatherColumnInfo(columnTextBlockTermInfos, dbState);
            }
            formStackMemberDisplayClause.gatherColumnInfo(columnTextBlockTermInfos, dbState);
        }
    }

    /**
     * Same order and the same filtering as gatherColumnInfo, so setup reaches exactly the clauses
     * whose columns were gathered.
     */
    public void setupColumns(FevParseContext parseContext,
                             ArrayList<FevColumnTextBlockTermInfo> columnTextBlockTermInfos)
    {
        if (isListOfSections())
        {
            if (hasSectionListHeaderClause)
            {
                sectionListHeaderClause.setupColumns(parseContext, columnTextBlockTermInfos);
            }
            if (hasSectionListFooterClause)
            {
                sectionListFooterClause.setupColumns(parseContext, columnTextBlockTermInfos);
            }
            reportLevelSectionListClause.setupColumns(parseContext, columnTextBlockTermInfos);
        }
        else
        {
            if (hasLevelHeaderClause)
            {
                headerClause.setupColumns(parseContext, columnTextBlockTermInfos);
            }
            if (hasLevelFooterClause)
            {
                footerClause.setupColumns(parseContext, columnTextBlockTermInfos);
            }
            formStackMemberDisplayClause.setupColumns(parseContext, columnTextBlockTermInfos);
        }
    }

    /**
     * True as soon as any clause of the active mode overlaps the column span. The enabled header
     * is tried first, then the enabled footer, and finally the body clause, whose answer is
     * returned as is.
     */
    public boolean columnOverlaps(int columnPosition, int width,
                                  FevTextBlockTerm textBlockTerm, FevDBState dbState)
    {
        if (isListOfSections())
        {
            if (hasSectionListHeaderClause)
            {
                if (sectionListHeaderClause.columnOverlaps(columnPosition, width, textBlockTerm, dbState))
                {
                    return true;
                }
            }
            if (hasSectionListFooterClause)
            {
                if (sectionListFooterClause.columnOverlaps(columnPosition, width, textBlockTerm, dbState))
                {
                    return true;
                }
            }
            return reportLevelSectionListClause.columnOverlaps(columnPosition, width, textBlockTerm, dbState);
        }
        else
        {
            if (hasLevelHeaderClause)
            {
                if (headerClause.columnOverlaps(columnPosition, width, textBlockTerm, dbState))
                {
                    return true;
                }
            }
            if (hasLevelFooterClause)
            {
                if (footerClause.columnOverlaps(columnPosition, width, textBlockTerm, dbState))
                {
                    return true;
                }
            }
            return formStackMemberDisplayClause.columnOverlaps(columnPosition, width, textBlockTerm, dbState);
        }
    }

    /**
     * Like columnOverlaps, but header and footer use the block clause's header-or-footer field
     * test while the body clause uses its own columnOverlapsFields.
     */
    public boolean columnOverlapsFields(int testColumnPosition, int width,
                                        FevTextBlockTerm textBlockTerm, FevDBState dbState)
    {
        if (isListOfSections())
        {
            if (hasSectionListHeaderClause)
            {
                if (sectionListHeaderClause.columnOverlapsFieldsInHeaderOrFooterBlock(testColumnPosition, width, textBlockTerm, dbState))
                {
                    return true;
                }
            }
            if (hasSectionListFooterClause)
            {
                if (sectionListFooterClause.columnOverlapsFieldsInHeaderOrFooterBlock(testColumnPosition, width, textBlockTerm, dbState))
                {
                    return true;
                }
            }
            return reportLevelSectionListClause.columnOverlapsFields(testColumnPosition, width, textBlockTerm, dbState);
        }
        else
        {
            if (hasLevelHeaderClause)
            {
                if (headerClause.columnOverlapsFieldsInHeaderOrFooterBlock(testColumnPosition, width, textBlockTerm, dbState))
                {
                    return true;
                }
            }
            if (hasLevelFooterClause)
            {
                if (footerClause.columnOverlapsFieldsInHeaderOrFooterBlock(testColumnPosition, width, textBlockTerm, dbState))
                {
                    return true;
                }
            }
            return formStackMemberDisplayClause.columnOverlapsFields(testColumnPosition, width, textBlockTerm, dbState);
        }
    }

    /**
     * Column indices come only from the body clause of the active mode; header and footer blocks
     * do not count.
     */
    public int getMaxColumnIndex()
    {
        if (isListOfSections())
        {
            return reportLevelSectionListClause.getMaxColumnIndex();
        }
        else
        {
            return formStackMemberDisplayClause.getMaxColumnIndex();
        }
    }

    /**
     * For example, a body clause reporting 2 levels gives 3 here, in either mode.
     */
    public int getNumberLevels()
    {
        if (isListOfSections())
        {
            //The number of levels of all the children at this level plus this level
            return reportLevelSectionListClause.getNumberLevels() + 1;
        }
        else
        {
            //The number of levels of the children plus this level
            return formStackMemberDisplayClause.getNumberLevels() + 1;
        }
    }

    /**
     * Get the level of this clause within the report
     */
    public int getReportDepthOfClause()
    {
        // Delegates wholly to the parent section-list clause, so a section has the same report
        // depth as the list that holds it.
        return getParentReportLevelSectionListClause().getReportDepthOfClause();
    }

    /**
     *  The display depth of a render clause is used to determine the color of the clause in the layout.
     */
    public int getDisplayDepthOfClause()
    {
        //Makes one level below the parent level
        int displayDepth = getParentReportLevelSectionListClause().getDisplayDepthOfClause() + 1;

        //If the parent is a single section level, then this clause is at the same level as the parent.
        //Thus, the display depth is reduced by one.
        if (getParentReportLevelSectionListClause().isSingleSection())
        {
            // For example, a parent display depth of 2 gives 3, and a single-section parent brings
            // it back to 2, so this clause is drawn in the parent's color.
            displayDepth--;
        }

        return displayDepth;
    }

    /**
     * True only for the section directly under a single-section list at report depth 0. The layout
     * hides the header and footer status lines in that case.
     */
    public boolean isSingleSectionTopLevel()
    {
        return ((getReportDepthOfClause() == 0) && getParentReportLevelSectionListClause().isSingleSection());
    }

    /**
     * Builds a default clause under the new parent and then overwrites its state with copyData.
     * The cast assumes the new parent is a statement element.
     */
    public FevReportLevelSectionClause copy(FevParseElement parentParseElement)
    {
        FevReportLevelSectionClause copy = new FevReportLevelSectionClause((FevStatementElement)parentParseElement);
        copy.copyData(this);

        return copy;
    }
    /**
     * Child clauses are deep-copied with this clause as their new parent.
     * previousMasterFormFormStackPath is not copied.
     */
    public void copyData(FevReportLevelSectionClause source)
    {
        super.copyData(source);
        this.hasLevelHeaderClause = source.hasLevelHeaderClause;
        this.hasLevelFooterClause = source.hasLevelFooterClause;
        this.headerClause = source.headerClause.copy(this);
        this.formStackExpression = source.formStackExpression.copy(this);
        this.formStackMemberDisplayClause = source.formStackMemberDisplayClause.copy(this);
        this.hasLevelFooterClause = source.hasLevelFooterClause;
        this.footerClause = source.footerClause.copy(this);
        // The copy and the source point at the same name object until one of them calls
        // setSectionName or setSectionNameStatefulText.
        this.sectionNameStatefulText = source.sectionNameStatefulText;

        this.sectionClauseType = source.sectionClauseType;
        this.reportLevelSectionListClause = source.reportLevelSectionListClause.copy(this);
        this.hasSectionListHeaderClause = source.hasSectionListHeaderClause;
        this.hasSectionListFooterClause = source.hasSectionListFooterClause;
        this.sectionListHeaderClause = source.sectionListHeaderClause.copy(this);
        this.sectionListFooterClause = source.sectionListFooterClause.copy(this);

        this.startSectionWithPageBreak = source.startSectionWithPageBreak;
    }

    /**
     * Writes the version 3 layout between handle markers. The order is: level header flag and,
     * only if set, the header; form stack expression; display clause; footer flag and optional
     * footer; section name; clause type; section-list clause; both section-list flags; both
     * section-list blocks; page-break flag. The readers must consume fields in exactly this order.
     */
    public void writeStatementClauseData(FevOutputStream out)
    throws FevStreamException
    {
        out.writeHandleStartMarker(handle);

            out.writeBoolean(hasLevelHeaderClause);

            if (hasLevelHeaderClause)
            {
                headerClause.write(out);
            }
            formStackExpression.write(out);
            formStackMemberDisplayClause.write(out);
            out.writeBoolean(hasLevelFooterClause);
            if (hasLevelFooterClause)
            {
                footerClause.write(out);
            }
            sectionNameStatefulText.write(out);

            out.writeInt(sectionClauseType);
            reportLevelSectionListClause.write(out);
            out.writeBoolean(hasSectionListHeaderClause);
            out.writeBoolean(hasSectionListFooterClause);
            // The section-list blocks are written even when their flags are off, so the content of
            // a disabled section-list block survives saving, unlike a disabled level header or
            // footer.
            sectionListHeaderClause.write(out);
            sectionListFooterClause.write(out);

            out.writeBoolean(startSectionWithPageBreak);

        out.writeHandleEndMarker(handle);
    }

    /**
     * Chooses the reader for the version already stamped on the clause, which must have been set
     * from the stream before this call.
     */
    public void readStatementClauseData(FevInputStream in)
    throws FevStreamException
    {
        switch (getVersion())
        {
            case 0:
                readStatementClauseData_V0(in);
            break;
            case 1:
                readStatementClauseData_V1(in);
            break;
            case 2:
                readStatementClauseData_V2(in);
            break;
            case 3:
                readStatementClauseData_V3(in);
            break;
            default:
                Log.fatal("Unknown version for FevReportLevelSectionClause: %d", getVersion());
            break;
        }
        // Without this restamp a clause read from an old stream would keep its old version number
        // and be treated as that version afterward.
        setVersion(CURRENT_VERSION);
    }
    /**
     * Version 0 holds only the single-section part. Fields the stream lacks are reset to
     * constructor defaults: an empty name, single-section mode, and new empty section-list
     * children with header block type 0 and footer block type 1. The header and footer clauses
     * keep their current objects when their flag is false.
     */
    public void readStatementClauseData_V0(FevInputStream in)
    throws FevStreamException
    {
        in.readHandleStartMarker(handle);

            hasLevelHeaderClause = in.readBoolean();

            if (hasLevelHeaderClause)
            {
                headerClause = FevReportLevelBlockClause.constructFevReportLevelBlockClauseFromInputStream(this, in);
            }
            formStackExpression = FevFormStackExpression.constructFormStackExpressionFromInputStream(this, in);
            formStackMemberDisplayClause = FevReportDisplayClause.constructFevReportDisplayClauseFromInputStream(this, in);
            hasLevelFooterClause = in.readBoolean();
            if (hasLevelFooterClause)
            {
                footerClause = FevReportLevelBlockClause.constructFevReportLevelBlockClauseFromInputStream(this, in);
            }

        in.readHandleEndMarker(handle);

        sectionNameStatefulText = new FevStatefulText(FevString.EMPTY, 0);
        sectionClauseType = REPORT_SECTION_CLAUSE_TYPE_SECTION;
        reportLevelSectionListClause = new FevReportLevelSectionListClause(this);
        hasSectionListHeaderClause = false;
        hasSectionListFooterClause = false;
        sectionListHeaderClause = new FevReportLevelBlockClause(this);
        sectionListHeaderClause.setBlockType(0);
        sectionListFooterClause = new FevReportLevelBlockClause(this);
        sectionListFooterClause.setBlockType(1);
    }
    /**
     * Version 1 adds the section name after the footer; the section-list fields are still
     * defaulted as in version 0.
     */
    public void readStatementClauseData_V1(FevInputStream in)
    throws FevStreamException
    {
        in.readHandleStartMarker(handle);

            hasLevelHeaderClause = in.readBoolean();

            if (hasLevelHeaderClause)
            {
                headerClause = FevReportLevelBlockClause.constructFevReportLevelBlockClauseFromInputStream(this, in);
            }
            formStackExpression = FevFormStackExpression.constructFormStackExpressionFromInputStream(this, in);
            formStackMemberDisplayClause = FevReportDisplayClause.constructFevReportDisplayClauseFromInputStream(this, in);
            hasLevelFooterClause = in.readBoolean();
            if (hasLevelFooterClause)
            {
                footerClause = FevReportLevelBlockClause.constructFevReportLevelBlockClauseFromInputStream(this, in);
            }
            sectionNameStatefulText = FevStatefulText.constructFevStatefulTextFromInputStream(in);

        in.readHandleEndMarker(handle);

        sectionClauseType = REPORT_SECTION_CLAUSE_TYPE_SECTION;
        reportLevelSectionListClause = new FevReportLevelSectionListClause(this);
        hasSectionListHeaderClause = false;
        hasSectionListFooterClause = false;
        sectionListHeaderClause = new FevReportLevelBlockClause(this);
        sectionListHeaderClause.setBlockType(0);
        sectionListFooterClause = new FevReportLevelBlockClause(this);
        sectionListFooterClause.setBlockType(1);
    }
    /**
     * Version 2 adds the clause type, the section-list clause, both section-list flags and both
     * section-list blocks, in the order the writer emits them. The page-break flag is absent and
     * keeps its current value, false for a new clause.
     */
    public void readStatementClauseData_V2(FevInputStream in)
    throws FevStreamException
    {
        in.readHandleStartMarker(handle);

            hasLevelHeaderClause = in.readBoolean();

            if (hasLevelHeaderClause)
            {
                headerClause = FevReportLevelBlockClause.constructFevReportLevelBlockClauseFromInputStream(this, in);
            }
            formStackExpression = FevFormStackExpression.constructFormStackExpressionFromInputStream(this, in);
            formStackMemberDisplayClause = FevReportDisplayClause.constructFevReportDisplayClauseFromInputStream(this, in);
            hasLevelFooterClause = in.readBoolean();
            if (hasLevelFooterClause)
            {
                footerClause = FevReportLevelBlockClause.constructFevReportLevelBlockClauseFromInputStream(this, in);
            }
            sectionNameStatefulText = FevStatefulText.constructFevStatefulTextFromInputStream(in);

            sectionClauseType = in.readInt();
            reportLevelSectionListClause = FevReportLevelSectionListClause.constructFevReportColumnListClauseFromInputStream(this, in);

            hasSectionListHeaderClause = in.readBoolean();
            hasSectionListFooterClause = in.readBoolean();
            sectionListHeaderClause = FevReportLevelBlockClause.constructFevReportLevelBlockClauseFromInputStream(this, in);
            sectionListFooterClause = FevReportLevelBlockClause.constructFevReportLevelBlockClauseFromInputStream(this, in);

        in.readHandleEndMarker(handle);
    }
    /**
     * Mirrors writeStatementClauseData exactly; the page-break flag is the last field inside the
     * handle markers.
     */
    public void readStatementClauseData_V3(FevInputStream in)
    throws FevStreamException
    {
        in.readHandleStartMarker(handle);

            hasLevelHeaderClause = in.readBoolean();

            if (hasLevelHeaderClause)
            {
                headerClause = FevReportLevelBlockClause.constructFevReportLevelBlockClauseFromInputStream(this, in);
            }
            formStackExpression = FevFormStackExpression.constructFormStackExpressionFromInputStream(this, in);
            formStackMemberDisplayClause = FevReportDisplayClause.constructFevReportDisplayClauseFromInputStream(this, in);
            hasLevelFooterClause = in.readBoolean();
            if (hasLevelFooterClause)
            {
                footerClause = FevReportLevelBlockClause.constructFevReportLevelBlockClauseFromInputStream(this, in);
            }
            sectionNameStatefulText = FevStatefulText.constructFevStatefulTextFromInputStream(in);

            sectionClauseType = in.readInt();
            reportLevelSectionListClause = FevReportLevelSectionListClause.constructFevReportColumnListClauseFromInputStream(this, in);

            hasSectionListHeaderClause = in.readBoolean();
            hasSectionListFooterClause = in.readBoolean();
            sectionListHeaderClause = FevReportLevelBlockClause.constructFevReportLevelBlockClauseFromInputStream(this, in);
            sectionListFooterClause = FevReportLevelBlockClause.constructFevReportLevelBlockClauseFromInputStream(this, in);

            startSectionWithPageBreak = in.readBoolean();

        in.readHandleEndMarker(handle);
    }
    /**
     * Reads any statement clause through the generic factory and then checks that it is this type
     * before casting; any other type is reported through Log.fatal.
     */
    public static FevReportLevelSectionClause constructFevReportDisplayClauseFromInputStream(FevStatementElement parentStatementElement, FevInputStream in)
    throws FevStreamException
    {
        FevStatementClause statementClause = FevStatementClause.constructStatementClauseFromInputStream(parentStatementElement, in);

        if (!(statementClause instanceof FevReportLevelSectionClause))
        {
            Log.fatal("Expecting FevReportDisplayClause: Found: %s", statementClause.getClassName());
        }
        return (FevReportLevelSectionClause)statementClause;
    }

    /**
     * Each call returns a new FevString built from the same script.
     */
    public static FevString getStaticLayoutScript()
    {
        return new FevString(LAYOUT_SCRIPT);
    }

    public FevString getLayoutScript()
    {
        return new FevString(LAYOUT_SCRIPT);
    }

    /**
     * Answers the visibility of each named layout group, matching names ignoring case. Color
     * groups and the form stack chooser group are always shown. The header and footer groups
     * depend on the has-flags, the expanded state, the top-level position and whether a form stack
     * is chosen, and the two mode groups follow isListOfSections.
     */
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID)
    {
        if (groupID.equalsIgnoreCase("headerColorGroup"))
        {
            return true;
        }
        else if (groupID.equalsIgnoreCase("footerColorGroup"))
        {
            return true;
        }
        else if (groupID.equalsIgnoreCase("sectionListHeaderColorGroup"))
        {
            return true;
        }
        else if (groupID.equalsIgnoreCase("sectionListFooterColorGroup"))
        {
            return true;
        }
        else if (groupID.equalsIgnoreCase("hasHeaderGroup"))
        {
            //Return true if this section is not a top level single section and is pointing to a formstack
            return (!isSingleSectionTopLevel() && formStackExpression.isPointingToAFormStack());
        }
        else if (groupID.equalsIgnoreCase("headerClauseGroup"))
        {
            // The header clause body shows only when the header is on and expanded, while its
            // expand control shows whenever the header is on.
            return (hasLevelHeaderClause && headerClause.isExpanded());
        }
        else if (groupID.equalsIgnoreCase("headerTwiddleGroup"))
        {
            return hasLevelHeaderClause;
        }
        else if (groupID.equalsIgnoreCase("hasSectionListHeaderGroup"))
        {
            //Return true if This section is not a top level single section
            return (!isSingleSectionTopLevel());
        }
        else if (groupID.equalsIgnoreCase("sectionListHeaderClauseGroup"))
        {
            return (hasSectionListHeaderClause && sectionListHeaderClause.isExpanded());
        }
        else if (groupID.equalsIgnoreCase("sectionListHeaderTwiddleGroup"))
        {
            return hasSectionListHeaderClause;
        }
        else if (groupID.equalsIgnoreCase("hasFooterGroup"))
        {
            //Return true if this section is not a top level single section and is pointing to a formstack
            return (!isSingleSectionTopLevel() && formStackExpression.isPointingToAFormStack());
        }
        else if (groupID.equalsIgnoreCase("footerClauseGroup"))
        {
            return (hasLevelFooterClause && footerClause.isExpanded());
        }
        else if (groupID.equalsIgnoreCase("footerTwiddleGroup"))
        {
            return hasLevelFooterClause;
        }
        else if (groupID.equalsIgnoreCase("hasSectionListFooterGroup"))
        {
            //Return true if This section is not a top level single section
            return (!isSingleSectionTopLevel());
        }
        else if (groupID.equalsIgnoreCase("sectionListFooterClauseGroup"))
        {
            return (hasSectionListFooterClause && sectionListFooterClause.isExpanded());
        }
        else if (groupID.equalsIgnoreCase("sectionListFooterTwiddleGroup"))
        {
            return hasSectionListFooterClause;
        }
        else if (groupID.equalsIgnoreCase("sectionChoiceGroup"))
        {
            // The mode and page-break choices appear only where sections are allowed and the
            // parent list is not a single section.
            return (allowsSections() && !getParentReportLevelSectionListClause().isSingleSection());
        }
        else if (groupID.equalsIgnoreCase("formStackNotChosenGroup"))
        {
            return true;
        }
        else if (groupID.equalsIgnoreCase("formStackChosenGroup"))
        {
            return (formStackExpression.isPointingToAFormStack());
        }
        else if (groupID.equalsIgnoreCase("formStackMemberDisplay"))
        {
            if (formStackExpression.isPointingToAFormStack())
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else if (groupID.equalsIgnoreCase("singleSectionGroup"))
        {
            // singleSectionGroup and sectionListGroup are exact complements, so exactly one of the
            // two mode bodies is laid out.
            return (!isListOfSections());
        }
        else if (groupID.equalsIgnoreCase("sectionListGroup"))
        {
            return (isListOfSections());
        }
        else
        {
            // Unknown IDs reach Log.fatal; the false after it only matters if that call returns.
            Log.fatal("Unknown groupID: %s", groupID);
            return false;
        }
    }

    /**
     * Returns the index of the option to show for the named choice, counted from the first option
     * in the layout script. The status choices give 1, the second option, when the block is on.
     * Names are matched ignoring case, so "HeaderStatus" here matches "headerStatus" in the
     * script.
     */
    public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID)
    {
        if (stateID.equalsIgnoreCase("HeaderStatus"))
        {
            return (hasLevelHeaderClause ? 1 : 0);
        }
        else if (stateID.equalsIgnoreCase("FooterStatus"))
        {
            return (hasLevelFooterClause ? 1 : 0);
        }
        else if (stateID.equalsIgnoreCase("expandHeader"))
        {
            // The level expand choices list their two options in the opposite order to the
            // section-list expand choices, so expanded maps to 0 here and to 1 for the
            // section-list ones.
            return (headerClause.isExpanded() ? 0 : 1);
        }
        else if (stateID.equalsIgnoreCase("expandFooter"))
        {
            return (footerClause.isExpanded() ? 0 : 1);
        }
        else if (stateID.equalsIgnoreCase("sectionListHeaderStatus"))
        {
            return (hasSectionListHeaderClause ? 1 : 0);
        }
        else if (stateID.equalsIgnoreCase("sectionListFooterStatus"))
        {
            return (hasSectionListFooterClause ? 1 : 0);
        }
        else if (stateID.equalsIgnoreCase("expandSectionListHeader"))
        {
            return (sectionListHeaderClause.isExpanded() ? 1 : 0);
        }
        else if (stateID.equalsIgnoreCase("expandSectionListFooter"))
        {
            return (sectionListFooterClause.isExpanded() ? 1 : 0);
        }
        else if (stateID.equalsIgnoreCase("singleOrListSwitch"))
        {
            return (isListOfSections() ? 1 : 0);
        }
        else if (stateID.equalsIgnoreCase("startSectionWithPageBreak"))
        {
            // The first option in the script is the page-break text, so a set flag gives 0.
            return (isStartSectionWithPageBreak() ? 0 : 1);
        }
        else
        {
            Log.fatal("Unknown state id for getting choice value: %s", stateID);
            return (-1);
        }
    }

    /**
     * Toggles the state behind the clicked choice and returns no message. Each branch flips one
     * value, except the mode switch, which flips the clause type and the section-list clause's
     * single-section flag together.
     */
    public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint)
    {
        String stateID = choiceStateObject.getID();
        if (stateID.equalsIgnoreCase("HeaderStatus"))
        {
            hasLevelHeaderClause = !hasLevelHeaderClause;
            return FevEditingMessages.NO_MESSAGE;
        }
        else if (stateID.equalsIgnoreCase("FooterStatus"))
        {
            hasLevelFooterClause = !hasLevelFooterClause;
            return FevEditingMessages.NO_MESSAGE;
        }
        else if (stateID.equalsIgnoreCase("expandHeader"))
        {
            headerClause.setExpanded(!headerClause.isExpanded());
            return FevEditingMessages.NO_MESSAGE;
        }
        else if (stateID.equalsIgnoreCase("expandFooter"))
        {
            footerClause.setExpanded(!footerClause.isExpanded());
            return FevEditingMessages.NO_MESSAGE;
        }
        else if (stateID.equalsIgnoreCase("sectionListHeaderStatus"))
        {
            hasSectionListHeaderClause = !hasSectionListHeaderClause;
            return FevEditingMessages.NO_MESSAGE;
        }
        else if (stateID.equalsIgnoreCase("sectionListFooterStatus"))
        {
            hasSectionListFooterClause = !hasSectionListFooterClause;
            return FevEditingMessages.NO_MESSAGE;
        }
        else if (stateID.equalsIgnoreCase("expandSectionListHeader"))
        {
            sectionListHeaderClause.setExpanded(!sectionListHeaderClause.isExpanded());
            return FevEditingMessages.NO_MESSAGE;
        }
        else if (stateID.equalsIgnoreCase("expandSectionListFooter"))
        {
            sectionListFooterClause.setExpanded(!sectionListFooterClause.isExpanded());
            return FevEditingMessages.NO_MESSAGE;
        }
        else if (stateID.equalsIgnoreCase("singleOrListSwitch"))
        {
            // Both values are flipped on every click, so whatever pairing they had before the
            // click is kept.
            if (sectionClauseType == REPORT_SECTION_CLAUSE_TYPE_SECTION)
            {
                sectionClauseType = REPORT_SECTION_CLAUSE_TYPE_SECTION_LIST;
            }
            else
            {
                sectionClauseType = REPORT_SECTION_CLAUSE_TYPE_SECTION;
            }
            reportLevelSectionListClause.setSingleSection(!reportLevelSectionListClause.isSingleSection());
            return FevEditingMessages.NO_MESSAGE;
        }
        else if (stateID.equalsIgnoreCase("startSectionWithPageBreak"))
        {
            setStartSectionWithPageBreak(!isStartSectionWithPageBreak());
            return FevEditingMessages.NO_MESSAGE;
        }
        else
        {
            Log.fatal("Unknown state id for getting choice value: %s", stateID);
            return FevEditingMessages.NO_MESSAGE;
        }
    }

    /**
     * Called around the formStackMemberDisplay group, which the layout script marks with update
     * parse context. It pushes this clause's form stack path so that the nested display clause is
     * laid out against the chosen stack.
     */
    public void pushStateIntoParseContext(String stateID, FevParseContext parseContext)
    {
        checkID(stateID, "formStackMemberDisplay");
        parseContext.push(formStackExpression.getMasterFormFormStackPath());
    }

    /**
     * Undoes the push made in pushStateIntoParseContext; the two calls must be paired, or the
     * parse context's master form stack is left unbalanced.
     */
    public void popStateFromParseContext(String stateID, FevParseContext parseContext)
    {
        checkID(stateID, "formStackMemberDisplay");

        parseContext.popMasterFormStackToPreviousMark();
    }

    /**
     * ~levelName~ resolves through getSectionName, so under a single-section list it shows the
     * parent's display name. An unknown proxy reaches Log.fatal and gives null.
     */
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName)
    {
        if (proxyName.equalsIgnoreCase("~formStackMemberFormName~"))
        {
            return formStackExpression.getMasterFormOfFormStackMembers(parseContext.getDBState()).getFormName();
        }
        else if (proxyName.equalsIgnoreCase("~levelName~"))
        {
            return getSectionName();
        }
        else
        {
            Log.fatal("Unknown proxy: %s", proxyName);
            return null;
        }
    }

    /**
     * Maps each subordinateLayout name in the layout script to the child clause that adds its own
     * state to the layout. It always returns no message, including after an unknown ID.
     */
    public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID)
    {
        if (subordinateID.equalsIgnoreCase("FevReportLevelHeaderClause"))
        {
            headerClause.addStateToLayout(layout);
        }
        else if (subordinateID.equalsIgnoreCase("FevReportLevelFooterClause"))
        {
            footerClause.addStateToLayout(layout);
        }
        else if (subordinateID.equalsIgnoreCase("sectionListHeaderClause"))
        {
            sectionListHeaderClause.addStateToLayout(layout);
        }
        else if (subordinateID.equalsIgnoreCase("sectionListFooterClause"))
        {
            sectionListFooterClause.addStateToLayout(layout);
        }
        else if (subordinateID.equalsIgnoreCase("formStackMemberDisplay"))
        {
            formStackMemberDisplayClause.addStateToLayout(layout);
        }
        else if (subordinateID.equalsIgnoreCase("SectionListClause"))
        {
            reportLevelSectionListClause.addStateToLayout(layout);
        }
        else
        {
            Log.fatal("Unknown subordinate ID: %s", subordinateID);
        }

        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * The form stack chooser reads the current selection from formStackExpression.
     */
    public FevMasterFormFormStackPath getCurrentMasterFormFormStackPath(String stateID)
    {
        checkID(stateID, "formStackExpression");
        return formStackExpression.getMasterFormFormStackPath();
    }

    /**
     * formStackExpression is the only chooser in this layout, and it always offers organization
     * form stack choices.
     */
    public boolean showOrganizationFormStackChoices(FevParseContext parseContext, String stateID)
    {
        if (stateID.equalsIgnoreCase("formStackExpression"))
        {
            return true;
        }
        else
        {
            Log.fatal("Unknown stateID: %s", stateID);
            return false;
        }
    }

    /**
     * Decides which form stacks the chooser offers. Paths that do not point to a form stack are
     * allowed, and so are stacks whose last component is located in postings. Other stacks are
     * allowed only when their member master form kind is 0, 1 or 3 and their form type is neither
     * a reports nor a server form type. For example, a kind 1 stack of a reports form type is
     * refused, and a kind 2 stack is refused whatever its type.
     */
    public boolean isFormStackAppropriateForChoosing(FevParseContext parseContext,
                                                     String stateObjectID,
                                                     FevMasterFormFormStackPath masterFormFormStackPath)
    {
        checkID(stateObjectID, "formStackExpression");

        if (masterFormFormStackPath.isPointingToAFormStack())
        {
            // A postings location is accepted without looking at the member master form at all.
            if (masterFormFormStackPath.getLastComponent().getReferenceLocation().locationIsPostings())
            {
                return true;
            }
            FevMasterForm masterFormOfStackMembers = masterFormFormStackPath.getMasterFormOfTargetFormStackMembers(parseContext.getDBState());
            int kind = masterFormOfStackMembers.getMasterFormKind();
            if ((kind == 0) ||
                    (kind == 1) ||
                    (kind == 3) )
            {
                FevString formName = masterFormOfStackMembers.getFormType();
                if (FevFormAndFieldCharacteristics.isReportsFormType(formName) ||
                    FevFormAndFieldCharacteristics.isServerFormType(formName))
                {
                    return false;
                }
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return true;
        }
    }

    /**
     * Top-level choices are offered for any stateID.
     */
    public boolean showTopLevelFormStackChoices(FevParseContext parseContext, String stateID)
    {
        return true;
    }

    /**
     * Applies a new choice from the form stack chooser. When both the old and the new path point
     * to a form stack, a change in member form type discards the member display clause. In either
     * case the single section under it, if any, is renamed after the new members' form name. The
     * expression is then replaced by one built from the chosen path, whether or not it points to a
     * form stack.
     */
    public FevEditingMessages handleFormStackSelectedClick(FevParseContext parseContext,
                                                           FevDIFormStackChooserState formStackChooserState,
                                                           FevMasterFormFormStackPath masterFormFormStackPath)
    {
        checkID(formStackChooserState, "formStackExpression");

        // Only paths to a selected form stack are remembered as the previous choice.
        if (masterFormFormStackPath.isPointingToASelectedFormStack())
        {
            previousMasterFormFormStackPath = masterFormFormStackPath;
        }

        // On the first choice the old expression points nowhere, so the display clause and its
        // section names are left as they are.
        if (formStackExpression.isPointingToAFormStack() &&
            masterFormFormStackPath.isPointingToAFormStack())
        {
            formStackExpression.getMasterFormFormStackPath().getMasterFormOfTargetFormStackMembers(parseContext.getDBState());

            //Get the current form type
            FevString formTypeOfFormStackExpressionResultMembers = formStackExpression.getMasterFormFormStackPath()
                                                                                    .getMasterFormOfTargetFormStackMembers(parseContext.getDBState())
                                                                                    .getFormType();

            //Get the newly selected form type
            FevString formTypeOfMasterFormStackPathMembers = masterFormFormStackPath.getMasterFormOfTargetFormStackMembers(parseContext.getDBState())
                                                                                    .getFormType();

            //If the form types are different, then blow away the child display clause
            if (!formTypeOfFormStackExpressionResultMembers.equals(formTypeOfMasterFormStackPathMembers))
            {
                // A new display clause starts empty, so nested sections and blocks built for the
                // old member form are dropped.
                formStackMemberDisplayClause = new FevReportDisplayClause(this);
            }

            //If the member display has a single section, then name it after the form of the newly selected form stack members.
            FevString formNameOfFormStackExpressionResultMembers = masterFormFormStackPath
                                                                                    .getMasterFormOfTargetFormStackMembers(parseContext.getDBState())
                                                                                    .getFormName();
            // The form name above is read from the newly selected path, because formStackExpression
            // still holds the earlier selection here. When no single section
            // clause is returned, nothing is renamed.
            FevReportLevelSectionClause levelSectionClause = formStackMemberDisplayClause.getLevelSectionListClause().getSingleSectionClause();
            if (levelSectionClause != null)
            {
                levelSectionClause.setSectionName(formNameOfFormStackExpressionResultMembers);
            }
        }

        formStackExpression = new FevFormStackExpression(this, masterFormFormStackPath);
        return FevEditingMessages.NO_MESSAGE;
    }

    public FevMasterFormFormStackPath getPreviousMasterFormFormStackPath(String ID)
    {
        return previousMasterFormFormStackPath;
    }

    /**
     * The color depends only on the display depth, so every dynamic-color group in this layout
     * gets the same color; stateID is not used.
     */
    public FevColor getDynamicFontColorFromLayoutableObject(FevParseContext parseContext, String stateID)
    {
        int displayDepth = getDisplayDepthOfClause();
        return FevColor.getReportLevelColor(displayDepth);
    }

    public static FevString getStaticMessageScript()
    {
        return new FevString(MESSAGE_SCRIPT);
    }

    /**
     * Must equal the layout name in MESSAGE_SCRIPT.
     */
    public static String getMessageLayoutID()
    {
        return "ReportLevelSectionClauseMessages";
    }

    //Path indices: -10 marks a header block, -20 a footer block, -50 the form stack member display
    public FevString getNameOfPathToGraphicText(FevReportGraphicTextPath reportGraphicTextPath)
    {
        // Pops the outermost index, which getListOfGraphicTextPaths pushes for header and footer
        // paths. In list mode, -10 and -20 give "Section Header:" or "Section Footer:" with the
        // graphics index, and any non-negative index sends the original path object to the
        // section-list clause. In single-section mode, -10 and -20 give "Header:" and "Footer:",
        // and any other index, -50 included, goes to the display clause.
        FevPair<FevReportGraphicTextPath, Integer> pair = reportGraphicTextPath.pop();
        int index = pair.getSecond();

        if (isListOfSections())
        {
            if (index < 0)
            {
            	switch (index)
	            {
	                case -20:
	                {
                        return new FevString("Section Footer:" + reportGraphicTextPath.getGraphicsIndex());
	                }
	                case -10:
	                {
                        return new FevString("Section Header:" + reportGraphicTextPath.getGraphicsIndex());
	                }
	            }
	            // A negative index other than -10 or -20, such as -50, ends here in list mode.
	            Log.fatal("Unexpected report block path index: %d", index);
	            return null;
            }

            return reportLevelSectionListClause.getNameOfPathToGraphicText(reportGraphicTextPath);
        }
        else
        {
            if (index == -10)
            {
                return new FevString("Header:" + reportGraphicTextPath.getGraphicsIndex());
            }
            else if (index == -20)
            {
                return new FevString("Footer:" + reportGraphicTextPath.getGraphicsIndex());
            }
            else
            {
                return formStackMemberDisplayClause.getNameOfPathToGraphicText(reportGraphicTextPath);
            }
        }
    }

    /**
     * Text-block counterpart of getNameOfPathToGraphicText, with the same index mapping and the
     * text-block index in the name.
     */
    public FevString getNameOfPathToTextBlockTextText(FevReportTextBlockTextPath reportTextBlockTextPath)
    {
        FevPair<FevReportTextBlockTextPath, Integer> pair = reportTextBlockTextPath.pop();
        int index = pair.getSecond();

        if (isListOfSections())
        {
            if (index < 0)
            {
            	switch (index)
	            {
	                case -20:
	                {
                        return new FevString("Section Footer:" + reportTextBlockTextPath.getTextBlockTextIndex());
	                }
	                case -10:
	                {
                        return new FevString("Section Header:" + reportTextBlockTextPath.getTextBlockTextIndex());
	                }
	            }
	            Log.fatal("Unexpected report block path index: %d", index);
	            return null;
            }

            return reportLevelSectionListClause.getNameOfPathToTextBlockTextText(reportTextBlockTextPath);
        }
        else
        {
            if (index == -10)
            {
                return new FevString("Header:" + reportTextBlockTextPath.getTextBlockTextIndex());
            }
            else if (index == -20)
            {
                return new FevString("Footer:" + reportTextBlockTextPath.getTextBlockTextIndex());
            }
            else
            {
                return formStackMemberDisplayClause.getNameOfPathToTextBlockTextText(reportTextBlockTextPath);
            }
        }
    }

    /**
     * Lists the paths to every graphic text in the active mode. Enabled header paths are prefixed
     * with -10 and enabled footer paths with -20, and the body clause's paths are appended
     * unchanged. The name, get, set and lock methods pop that prefix again, so both sides must use
     * the same indices. For example, a header with two graphics yields two paths prefixed -10,
     * ahead of any footer paths.
     */
    public ArrayList<FevReportGraphicTextPath> getListOfGraphicTextPaths()
    {
        ArrayList<FevReportGraphicTextPath> graphicTextPaths = new ArrayList<FevReportGraphicTextPath>();

        FevReportGraphicTextPath pushedHeaderGraphicPath;
        FevReportGraphicTextPath pushedFooterGraphicPath;

        if (isListOfSections())
        {
            if (hasSectionListHeaderClause)
            {
                ArrayList<FevReportGraphicTextPath> headerGraphicPaths = sectionListHeaderClause.getListOfGraphicTextPaths();
                for (FevReportGraphicTextPath headerGraphicPath : headerGraphicPaths)
                {
                    pushedHeaderGraphicPath = headerGraphicPath.push(-10);
                    graphicTextPaths.add(pushedHeaderGraphicPath);
                }
            }
            if (hasSectionListFooterClause)
            {
                ArrayList<FevReportGraphicTextPath> footerGraphicPaths = sectionListFooterClause.getListOfGraphicTextPaths();
                for (FevReportGraphicTextPath footerGraphicPath : footerGraphicPaths)
                {
                    pushedFooterGraphicPath = footerGraphicPath.push(-20);
                    graphicTextPaths.add(pushedFooterGraphicPath);
                }
            }
            ArrayList<FevReportGraphicTextPath> levelTextBlockTextPaths = reportLevelSectionListClause.getListOfGraphicTextPaths();
            graphicTextPaths.addAll(levelTextBlockTextPaths);
        }
        else
        {
            if (hasLevelHeaderClause)
            {
                ArrayList<FevReportGraphicTextPath> headerGraphicPaths = headerClause.getListOfGraphicTextPaths();
                for (FevReportGraphicTextPath headerGraphicPath : headerGraphicPaths)
                {
                    pushedHeaderGraphicPath = headerGraphicPath.push(-10);
                    graphicTextPaths.add(pushedHeaderGraphicPath);
                }
            }

            if (hasLevelFooterClause)
            {
                ArrayList<FevReportGraphicTextPath> footerGraphicPaths = footerClause.getListOfGraphicTextPaths();
                for (FevReportGraphicTextPath footerGraphicPath : footerGraphicPaths)
                {
                    pushedFooterGraphicPath = footerGraphicPath.push(-20);
                    graphicTextPaths.add(pushedFooterGraphicPath);
                }
            }
            ArrayList<FevReportGraphicTextPath> levelGraphicTextPaths = formStackMemberDisplayClause.getListOfGraphicTextPaths();
            graphicTextPaths.addAll(levelGraphicTextPaths);
        }
        return graphicTextPaths;
    }

    /**
     * Same construction as getListOfGraphicTextPaths for text-block paths, with the same -10 and
     * -20 prefixes.
     */
    public ArrayList<FevReportTextBlockTextPath> getListOfTextBlockTextPaths()
    {
        ArrayList<FevReportTextBlockTextPath> textBlockTextPaths = new ArrayList<FevReportTextBlockTextPath>();

        FevReportTextBlockTextPath pushedHeaderGraphicPath;
        FevReportTextBlockTextPath pushedFooterTextBlockTextPath;

        if (isListOfSections())
        {
            if (hasSectionListHeaderClause)
            {
                ArrayList<FevReportTextBlockTextPath> levelTextBlockTextPaths = sectionListHeaderClause.getListOfTextBlockTextPaths();
                for (FevReportTextBlockTextPath headerTextBlockTextPath : levelTextBlockTextPaths)
                {
                    pushedHeaderGraphicPath = headerTextBlockTextPath.push(-10);
                    textBlockTextPaths.add(pushedHeaderGraphicPath);
                }
            }
            if (hasSectionListFooterClause)
            {
                ArrayList<FevReportTextBlockTextPath> levelTextBlockTextPaths = sectionListFooterClause.getListOfTextBlockTextPaths();
                for (FevReportTextBlockTextPath footerTextBlockTextPath : levelTextBlockTextPaths)
                {
                    pushedFooterTextBlockTextPath = footerTextBlockTextPath.push(-20);
                    textBlockTextPaths.add(pushedFooterTextBlockTextPath);
                }
            }
            ArrayList<FevReportTextBlockTextPath> levelTextBlockTextPaths = reportLevelSectionListClause.getListOfTextBlockTextPaths();
            textBlockTextPaths.addAll(levelTextBlockTextPaths);
        }
        else
        {
            if (hasLevelHeaderClause)
            {
                ArrayList<FevReportTextBlockTextPath> headerTextBlockTextPaths = headerClause.getListOfTextBlockTextPaths();
                for (FevReportTextBlockTextPath headerTextBlockTextPath : headerTextBlockTextPaths)
                {
                    pushedHeaderGraphicPath = headerTextBlockTextPath.push(-10);
                    textBlockTextPaths.add(pushedHeaderGraphicPath);
                }
            }

            if (hasLevelFooterClause)
            {
                ArrayList<FevReportTextBlockTextPath> footerTextBlockTextPaths = footerClause.getListOfTextBlockTextPaths();
                for (FevReportTextBlockTextPath footerTextBlockTextPath : footerTextBlockTextPaths)
                {
                    pushedFooterTextBlockTextPath = footerTextBlockTextPath.push(-20);
                    textBlockTextPaths.add(pushedFooterTextBlockTextPath);
                }
            }
            ArrayList<FevReportTextBlockTextPath> formStackDisplayTextBlockTextPaths = formStackMemberDisplayClause.getListOfTextBlockTextPaths();
            textBlockTextPaths.addAll(formStackDisplayTextBlockTextPaths);
        }
        return textBlockTextPaths;
    }

    /**
     * Pops the outermost index and routes the request by it. Header and footer clauses receive the
     * remainder path from the pair, while the section-list and display clauses receive the
     * original path object. In single-section mode -50 also goes to the display clause; in list
     * mode it is rejected through Log.fatal and null.
     */
    public FevString getGraphicText(FevReportGraphicTextPath reportGraphicTextPath,
                                    FevLocale locale)
    {
        FevPair<FevReportGraphicTextPath, Integer> pair = reportGraphicTextPath.pop();
        int index = pair.getSecond();

        if (isListOfSections())
        {
            if (index < 0)
            {
            	switch (index)
	            {
	                case -20:
	                {
                        return sectionListFooterClause.getGraphicText(pair.getFirst(), locale);
	                }
	                case -10:
	                {
                        return sectionListHeaderClause.getGraphicText(pair.getFirst(), locale);
	                }
	            }
	            Log.fatal("Unexpected report block path index: %d", index);
	            return null;
            }

            return reportLevelSectionListClause.getGraphicText(reportGraphicTextPath, locale);
        }
        else
        {
            if (index < 0)
            {
            	switch (index)
	            {
	                case -20:
	                {
                        return footerClause.getGraphicText(pair.getFirst(), locale);
	                }
	                case -10:
	                {
                        return headerClause.getGraphicText(pair.getFirst(), locale);
	                }
	                case -50:
	                {
                        return formStackMemberDisplayClause.getGraphicText(reportGraphicTextPath, locale);
	                }
	            }
	            Log.fatal("Unexpected report block path index: %d", index);
	            return null;
            }

            return formStackMemberDisplayClause.getGraphicText(reportGraphicTextPath, locale);
        }
    }

    /**
     * Same routing as getGraphicText, for text-block paths.
     */
    public FevString getTextBlockText(FevReportTextBlockTextPath reportTextBlockTextPath,
                                      FevLocale locale)
    {
        FevPair<FevReportTextBlockTextPath, Integer> pair = reportTextBlockTextPath.pop();
        int index = pair.getSecond();

        if (isListOfSections())
        {
            if (index < 0)
            {
            	switch (index)
	            {
	                case -20:
	                {
                        return sectionListFooterClause.getTextBlockText(pair.getFirst(), locale);
	                }
	                case -10:
	                {
                        return sectionListHeaderClause.getTextBlockText(pair.getFirst(), locale);
	                }
	            }
	            Log.fatal("Unexpected report block path index: %d", index);
	            return null;
            }

            return reportLevelSectionListClause.getTextBlockText(reportTextBlockTextPath, locale);
        }
        else
        {
            if (index < 0)
            {
            	switch (index)
	            {
	                case -20:
	                {
                        return footerClause.getTextBlockText(pair.getFirst(), locale);
	                }
	                case -10:
	                {
                        return headerClause.getTextBlockText(pair.getFirst(), locale);
	                }
	                case -50:
	                {
                        return formStackMemberDisplayClause.getTextBlockText(reportTextBlockTextPath, locale);
	                }
	            }
	            Log.fatal("Unexpected report block path index: %d", index);
	            return null;
            }

            return formStackMemberDisplayClause.getTextBlockText(reportTextBlockTextPath, locale);
        }
    }

    /**
     * Stores graphic text through the same routing as getGraphicText. An unexpected negative index
     * is logged through Log.fatal, and no clause receives the text.
     */
    public void setGraphicText(FevReportGraphicTextPath reportGraphicTextPath,
                               FevString graphicText,
                               FevLocale locale)
    {
        FevPair<FevReportGraphicTextPath, Integer> pair = reportGraphicTextPath.pop();
        int index = pair.getSecond();

        if (isListOfSections())
        {
            if (index < 0)
            {
            	switch (index)
	            {
	                case -20:
	                {
                        sectionListFooterClause.setGraphicText(pair.getFirst(), graphicText, locale);
	                    break;
	                }
	                case -10:
	                {
                        sectionListHeaderClause.setGraphicText(pair.getFirst(), graphicText, locale);
	                    break;
	                }
	                default:
	                {
	                    Log.fatal("Unexpected report block path index: %d", index);
	                    break;
	                }
	            }
            }
            else
            {
                reportLevelSectionListClause.setGraphicText(reportGraphicTextPath, graphicText, locale);
            }
        }
        else
        {
            if (index < 0)
            {
            	switch (index)
	            {
	                case -20:
	                {
                        footerClause.setGraphicText(pair.getFirst(), graphicText, locale);
	                    break;
	                }
	                case -10:
	                {
                        headerClause.setGraphicText(pair.getFirst(), graphicText, locale);
	                    break;
	                }
	                case -50:
	                {
                        formStackMemberDisplayClause.setGraphicText(reportGraphicTextPath, graphicText, locale);
	                    break;
	                }
	                default:
	                {
	                    Log.fatal("Unexpected report block path index: %d", index);
	                    break;
	                }
	            }
            }
            else
            {
                formStackMemberDisplayClause.setGraphicText(reportGraphicTextPath, graphicText, locale);
            }
        }
    }

    /**
     * Text-block counterpart of setGraphicText, with the same routing and the same handling of
     * unexpected indices.
     */
    public void setTextBlockText(FevReportTextBlockTextPath reportTextBlockTextPath,
                                 FevString textBlockText,
                                 FevLocale locale)
    {
        FevPair<FevReportTextBlockTextPath, Integer> pair = reportTextBlockTextPath.pop();
        int index = pair.getSecond();

        if (isListOfSections())
        {
            if (index < 0)
            {
            	switch (index)
	            {
	                case -20:
	                {
                        sectionListFooterClause.setTextBlockText(pair.getFirst(), textBlockText, locale);
	                    break;
	                }
	                case -10:
	                {
                        sectionListHeaderClause.setTextBlockText(pair.getFirst(), textBlockText, locale);
	                    break;
	                }
	                default:
	                {
	                    Log.fatal("Unexpected report block path index: %d", index);
	                    break;
	                }
	            }
            }
            else
            {
                reportLevelSectionListClause.setTextBlockText(reportTextBlockTextPath, textBlockText, locale);
            }
        }
        else
        {
            if (index < 0)
            {
            	switch (index)
	            {
	                case -20:
	                {
                        footerClause.setTextBlockText(pair.getFirst(), textBlockText, locale);
	                    break;
	                }
	                case -10:
	                {
                        headerClause.setTextBlockText(pair.getFirst(), textBlockText, locale);
	                    break;
	                }
	                case -50:
	                {
                        formStackMemberDisplayClause.setTextBlockText(reportTextBlockTextPath, textBlockText, locale);
	                    break;
	                }
	                default:
	                {
	                    Log.fatal("Unexpected report block path index: %d", index);
	                    break;
	                }
	            }
            }
            else
            {
                formStackMemberDisplayClause.setTextBlockText(reportTextBlockTextPath, textBlockText, locale);
            }
        }
    }

    /**
     * Sets the locked state of the translated text for one locale, routed by the popped index as
     * in setTextBlockText.
     */
    public void lockTranslatedTextBlockText(FevReportTextBlockTextPath reportTextBlockTextPath, FevLocale locale, boolean locked)
    {
        FevPair<FevReportTextBlockTextPath, Integer> pair = reportTextBlockTextPath.pop();
        int index = pair.getSecond();

        if (isListOfSections())
        {
            if (index < 0)
            {
            	switch (index)
	            {
	                case -20:
	                {
                        sectionListFooterClause.lockTranslatedTextBlockText(pair.getFirst(), locale, locked);
	                    break;
	                }
	                case -10:
	                {
                        sectionListHeaderClause.lockTranslatedTextBlockText(pair.getFirst(), locale, locked);
	                    break;
	                }
	                default:
	                {
	                    Log.fatal("Unexpected report block path index: %d", index);
	                    break;
	                }
	            }
            }
            else
            {
                reportLevelSectionListClause.lockTranslatedTextBlockText(reportTextBlockTextPath, locale, locked);
            }
        }
        else
        {
            if (index < 0)
            {
            	switch (index)
	            {
	                case -20:
	                {
                        footerClause.lockTranslatedTextBlockText(pair.getFirst(), locale, locked);
	                    break;
	                }
	                case -10:
	                {
                        headerClause.lockTranslatedTextBlockText(pair.getFirst(), locale, locked);
	                    break;
	                }
	                case -50:
	                {
                        formStackMemberDisplayClause.lockTranslatedTextBlockText(reportTextBlockTextPath, locale, locked);
	                    break;
	                }
	                default:
	                {
	                    Log.fatal("Unexpected report block path index: %d", index);
	                    break;
	                }
	            }
            }
            else
            {
                formStackMemberDisplayClause.lockTranslatedTextBlockText(reportTextBlockTextPath, locale, locked);
            }
        }
    }

    /**
     * Reads the locked state through the same routing; an unexpected negative index is logged
     * through Log.fatal and answers false.
     */
    public boolean isTranslatedTextBlockTextLocked(FevReportTextBlockTextPath reportTextBlockTextPath, FevLocale locale)
    {
        FevPair<FevReportTextBlockTextPath, Integer> pair = reportTextBlockTextPath.pop();
        int index = pair.getSecond();

        if (isListOfSections())
        {
            if (index < 0)
            {
            	switch (index)
	            {
	                case -20:
	                {
                        return sectionListFooterClause.isTranslatedTextBlockTextLocked(pair.getFirst(), locale);
	                }
	                case -10:
	                {
                        return sectionListHeaderClause.isTranslatedTextBlockTextLocked(pair.getFirst(), locale);
	                }
	            }
	            Log.fatal("Unexpected report block path index: %d", index);
	            return false;
            }
            else
            {
                return reportLevelSectionListClause.isTranslatedTextBlockTextLocked(reportTextBlockTextPath, locale);
            }
        }
        else
        {
            if (index < 0)
            {
            	switch (index)
	            {
	                case -20:
	                {
                        return footerClause.isTranslatedTextBlockTextLocked(pair.getFirst(), locale);
	                }
	                case -10:
	                {
                        return headerClause.isTranslatedTextBlockTextLocked(pair.getFirst(), locale);
	                }
	                case -50:
	                {
                        return formStackMemberDisplayClause.isTranslatedTextBlockTextLocked(reportTextBlockTextPath, locale);
	                }
	            }
	            Log.fatal("Unexpected report block path index: %d", index);
	            return false;
            }
            else
            {
                return formStackMemberDisplayClause.isTranslatedTextBlockTextLocked(reportTextBlockTextPath, locale);
            }
        }
    }

    /**
     * Graphic-text counterpart of lockTranslatedTextBlockText, with the same routing by the popped
     * index.
     */
    public void lockTranslatedGraphicText(FevReportGraphicTextPath reportGraphicTextPath, FevLocale locale, boolean locked)
    {
        FevPair<FevReportGraphicTextPath, Integer> pair = reportGraphicTextPath.pop();
        int index = pair.getSecond();

        if (isListOfSections())
        {
            if (index < 0)
            {
                switch (index)
                {
                    case -20:
                    {
                        sectionListFooterClause.lockTranslatedGraphicText(pair.getFirst(), locale, locked);
                        break;
                    }
                    case -10:
                    {
                        sectionListHeaderClause.lockTranslatedGraphicText(pair.getFirst(), locale, locked);
                        break;
                    }
                    default:
                    {
                        Log.fatal("Unexpected report block path index: %d", index);
                        break;
                    }
                }
            }
            else
            {
                reportLevelSectionListClause.lockTranslatedGraphicText(reportGraphicTextPath, locale, locked);
            }
        }
        else
        {
            if (index < 0)
            {
                switch (index)
                {
                    case -20:
                    {
                        footerClause.lockTranslatedGraphicText(pair.getFirst(), locale, locked);
                        break;
                    }
                    case -10:
                    {
                        headerClause.lockTranslatedGraphicText(pair.getFirst(), locale, locked);
                        break;
                    }
                    case -50:
                    {
                        formStackMemberDisplayClause.lockTranslatedGraphicText(reportGraphicTextPath, locale, locked);
                        break;
                    }
                    default:
                    {
                        Log.fatal("Unexpected report block path index: %d", index);
                        break;
                    }
                }
            }
            else
            {
                formStackMemberDisplayClause.lockTranslatedGraphicText(reportGraphicTextPath, locale, locked);
            }
        }
    }

    /**
     * Graphic-text counterpart of isTranslatedTextBlockTextLocked; an unexpected negative index
     * answers false after Log.fatal.
     */
    public boolean isTranslatedGraphicTextLocked(FevReportGraphicTextPath reportGraphicTextPath, FevLocale locale)
    {
        FevPair<FevReportGraphicTextPath, Integer> pair = reportGraphicTextPath.pop();
        int index = pair.getSecond();

        if (isListOfSections())
        {
            if (index < 0)
            {
                switch (index)
                {
                    case -20:
                    {
                        return sectionListFooterClause.isTranslatedGraphicTextLocked(pair.getFirst(), locale);
                    }
                    case -10:
                    {
                        return sectionListHeaderClause.isTranslatedGraphicTextLocked(pair.getFirst(), locale);
                    }
                }
                Log.fatal("Unexpected report block path index: %d", index);
                return false;
            }
            else
            {
                return reportLevelSectionListClause.isTranslatedGraphicTextLocked(reportGraphicTextPath, locale);
            }
        }
        else
        {
            if (index < 0)
            {
                switch (index)
                {
                    case -20:
                    {
                        return footerClause.isTranslatedGraphicTextLocked(pair.getFirst(), locale);
                    }
                    case -10:
                    {
                        return headerClause.isTranslatedGraphicTextLocked(pair.getFirst(), locale);
                    }
                    case -50:
                    {
                        return formStackMemberDisplayClause.isTranslatedGraphicTextLocked(reportGraphicTextPath, locale);
                    }
                }
                Log.fatal("Unexpected report block path index: %d", index);
                return false;
            }
            else
            {
                return formStackMemberDisplayClause.isTranslatedGraphicTextLocked(reportGraphicTextPath, locale);
            }
        }
    }
}
