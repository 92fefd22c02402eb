/*
 * Represents a report statement in a parsed program. It holds the report's name, as English text
 * plus per-locale translations, a header clause that supplies the page format, header and footer
 * clauses for first, middle and last pages, and a main display clause. Most queries, layout events
 * and text edits are forwarded to those clauses. Run on a central instance, it starts a report
 * generator on a slave thread and blocks on a control pipe until that thread posts a completion
 * code. Run anywhere else, it sends itself to central and files the returned report on a new
 * report stack. It writes one stream format and reads versions 0 to 3.
 */
package com.lanrevel.fevparser.statement.report;

import com.lanrevel.database.central.session.FevCentralInstanceReportSubSession;
import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.central.threads.FevCentralRequestHandlerThread;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.FevSlaveThread;
import com.lanrevel.database.common.request.central.FevExecuteProcedureCentralRequest;
import com.lanrevel.database.local.assignment.FevMicroManagedAssignment;
import com.lanrevel.fev.editor.stateful.FevLocaleMappedText;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.formpanel.FevReportPanel;
import com.lanrevel.fevgdi.formset.FevReportSet;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.reportstack.FevReportStack;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.primitive.textblock.FevColumnTextBlockTermInfo;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockTerm;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.fevparser.statement.FevStatement;
import com.lanrevel.fevparser.statement.FevStatementElement;
import com.lanrevel.fevparser.statement.report.level.FevMainReportDisplayClause;
import com.lanrevel.fevparser.statement.report.level.FevReportDisplayClause;
import com.lanrevel.fevparser.statement.report.page.FevReportPageFooterClause;
import com.lanrevel.fevparser.statement.report.page.FevReportPageHeaderClause;
import com.lanrevel.fevparser.statement.report.page.FevReportPageHeadersFootersInfo;
import com.lanrevel.fevprinter.FevPageFormat;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.report.block.page.FevReportPageFooterBlock;
import com.lanrevel.report.block.page.FevReportPageHeaderBlock;
import com.lanrevel.report.generator.FevGeneratorRunnable;
import com.lanrevel.report.generator.FevReportException;
import com.lanrevel.report.generator.FevReportGenerator;
import com.lanrevel.report.generator.FevReportProductionMetaData;
import com.lanrevel.report.generator.FevReportSpecification;
import com.lanrevel.report.generator.data.FevReportData;
import com.lanrevel.report.level.FevReportLevel;
import com.lanrevel.report.level.FevReportSectionedLevel;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.text.readwrite.FevReportDataWriter;
import com.lanrevel.util.FevErrorException;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.FevPipe;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * The constructor creates the header clause, the first-page header and footer clauses and the main
 * display clause, so those four are never null after construction. The middle-page and last-page
 * clauses start null, and every method that touches them checks for null first.
 */
public class FevReportStatement extends FevStatement {
    /**
     * Stamped on new statements and after each successful read, so a statement read from an older
     * stream is written back in the version 3 layout.
     */
    private static final byte CURRENT_VERSION = 3;

    /**
     * Control codes carried by controlPipe from the generator side to the thread waiting in
     * serverExecution. Any other value reaching that loop is logged as fatal.
     */
    public static final int REPORT_NORMAL_COMPLETION = 1;
    public static final int REPORT_ERROR_COMPLETION = 2;
    public static final int REPORT_ERROR_OUT_OF_MEMORY = 3;

    public static final FevColor[] columnColors = {
            FevColor.COLOR_PAPER_FORMEVER_SHY_VIOLET,
            FevColor.COLOR_PAPER_FORMEVER_BARELY_BLUE,
            FevColor.COLOR_PAPER_FORMEVER_IMAGINE_IVORY
    };
    private FevString reportName = null;
    private FevLocaleMappedText reportNameLocaleMappedText = new FevLocaleMappedText();
    private FevReportHeaderClause reportHeaderClause;

    /**
     * Only the first-page header and footer are created, copied, serialised, laid out and searched
     * for text paths. The middle and last variants take part only in version fixing, dependency
     * checks, width minimums and building the header/footer info.
     */
    private FevReportPageHeaderClause firstPageHeaderClause;
    private FevReportPageFooterClause firstPageFooterClause;
    private FevReportPageHeaderClause middlePageHeaderClause;
    private FevReportPageFooterClause middlePageFooterClause;
    private FevReportPageHeaderClause lastPageHeaderClause;
    private FevReportPageFooterClause lastPageFooterClause;
    /**
     * Passed unchanged into FevReportPageHeadersFootersInfo alongside the header and footer
     * blocks.
     */
    private boolean useFirstPageHeaderForMiddlePages = true;
    private boolean useFirstPageFooterForMiddlePages = true;

    /**
     * Handoff between threads. serverExecution blocks in get() until a code is posted.
     * runReportGenerator posts REPORT_ERROR_COMPLETION on failure, and sendControlInteger lets
     * other callers post any code.
     */
    private FevPipe<Integer> controlPipe = new FevPipe<>();
    private FevMainReportDisplayClause mainReportDisplayClause;

    public int undoCount;
    /**
     * Toggled by the forbidSectionsSwitch choice and saved with the statement. Streams older than
     * version 2 carry no flag, so on read it is derived from whether the main clause has sections.
     */
    private boolean forbidSections = true;
    /**
     * Screen state for the collapsible page setup group. writeStatementData does not write it, so
     * each statement read from a stream starts collapsed.
     */
    private boolean pageSetupExpanded = false;

    /**
     * The IDs in this script must match the strings tested in
     * getGroupVisibilityFromLayoutableObject, getChoiceValueFromLayoutableObject,
     * handleStateEventChoiceClick and layoutSubordinate, though those tests ignore case. Choice
     * options are indexed from 0 in the order listed. So "Don't allow" is index 0, which maps to
     * forbidSections true, and "►" is index 0, which maps to a collapsed page setup.
     */
    private static final String LAYOUT_SCRIPT =
            "^layout:ReportStatement" +
                    "^^view:init" +
                    "^^group:forbidSectionsGroup:suppressNewLine" +
                    "^   Sections: ^choice:forbidSectionsSwitch:Don't allow;Allow" +
                    "^^/group" +
                    "^\n\n^choice:expandPageSetup:►;▼" +
                    "^ Page setup" +
                    "^group:pageSetupGroup:suppressNewLine" +
                    "^\n ^SubordinateLayout:ReportHeaderClause" +
                    "^\n ^SubordinateLayout:ReportPageHeaderClause" +
                    "^ ^SubordinateLayout:ReportPageFooterClause" +
                    "^^/group" +
                    "^\n\n^SubordinateLayout:MainReportDisplayClause" +
                    "^^/view" +
                    "^^/layout^";

    /**
     * The layout name here must equal getMessageLayoutID(). getStaticStatementDescription and
     * createErrorReportAfterException look up message IDs from this script by name.
     */
    private static final String MESSAGE_SCRIPT =
            "^layout:ReportStatementMessages" +
                    "^^view:messages" +
                    "^^message:ReportStatementDescription:Specify a report" +
                    "^^message:PageNumber:Page Number" +
                    "^^message:NumberPages:Number Of Pages" +
                    "^^message:ReportRunDate:Report Run Date" +
                    "^^message:ReportRunTime:Report Run Time" +
                    "^^message:ReportHadErrors:The report generation had errors." +
                    "^^message:ReportOutOfMemory:The report generation ran out of memory." +
                    "^^/view" +
                    "^^/layout^";

    public FevReportStatement(FevStatementElement parentStatementElement) {
        super(parentStatementElement);
        // The handle is also written as the start and end marker of the serialised data, and
        // readers check it.
        handle = 20009;
        setVersion(CURRENT_VERSION);
        reportHeaderClause = new FevReportHeaderClause(this);
        firstPageHeaderClause = new FevReportPageHeaderClause(this);
        firstPageFooterClause = new FevReportPageFooterClause(this);
        mainReportDisplayClause = new FevMainReportDisplayClause(this);
    }

    @Override
    public FevString getDescription() {
        // Always uses the English name. A null name makes Java's string concatenation produce
        // "Report: null".
        return new FevString("Report: " + getReportNameForEnglish());
    }

    public void setEnglishReportName(FevString reportName) {
        this.reportName = reportName;
    }

    /**
     * Locales are compared by language only. Any locale whose language equals US English's
     * replaces the base English name; every other locale is added to the mapped text.
     * addLocaleText's return value is stored back into the field.
     */
    public void setReportName(FevString reportName, FevLocale locale) {
        if (locale.getLanguage().equals(FevLocale.getUSEnglish().getLanguage())) {
            this.reportName = reportName;
        } else {
            reportNameLocaleMappedText = reportNameLocaleMappedText.addLocaleText(locale, reportName);
        }
    }

    public FevString getReportNameForEnglish() {
        return reportName;
    }

    /**
     * Falls back to the English name when the mapped text has no entry for the locale. For
     * example, a locale with no translation gets reportName.
     */
    public FevString getReportName(FevLocale locale) {
        FevString reportNameForLocale = reportNameLocaleMappedText.getText(locale);
        if (reportNameForLocale == null) {
            return reportName;
        } else {
            return reportNameForLocale;
        }
    }

    public void lockReportName(FevLocale locale, boolean locked) {
        // The pair's first value says whether the lock changed anything, and only then is the
        // returned mapped text stored in place of the old one.
        FevPair<Boolean, FevLocaleMappedText> pair = reportNameLocaleMappedText.lockText(locale, locked);
        if (pair.getFirst()) {
            reportNameLocaleMappedText = pair.getSecond();
        }
    }

    public boolean isReportNameLocked(FevLocale locale) {
        return reportNameLocaleMappedText.isLocked(locale);
    }

    public FevReportHeaderClause getReportHeaderClause() {
        return reportHeaderClause;
    }

    public FevColor getReportStackThemeColor() {
        // The theme color comes from the header clause, the same clause that supplies the page
        // format.
        return (getReportHeaderClause().getReportStackThemeColor());
    }

    public boolean isForbidSections() {
        return forbidSections;
    }

    public boolean isSuitableForAFormReport(FevString formType) {
        return mainReportDisplayClause.isSuitableForAFormReport(formType);
    }

    @Override
    public void fixMasterFormVersions(long masterFormDBVersion) {
        reportHeaderClause.fixMasterFormVersions(masterFormDBVersion);
        firstPageHeaderClause.fixMasterFormVersions(masterFormDBVersion);
        firstPageFooterClause.fixMasterFormVersions(masterFormDBVersion);
        mainReportDisplayClause.fixMasterFormVersions(masterFormDBVersion);
        if (middlePageHeaderClause != null)
            middlePageHeaderClause.fixMasterFormVersions(masterFormDBVersion);
        if (middlePageFooterClause != null)
            middlePageFooterClause.fixMasterFormVersions(masterFormDBVersion);
        if (lastPageHeaderClause != null)
            lastPageHeaderClause.fixMasterFormVersions(masterFormDBVersion);
        if (lastPageFooterClause != null)
            lastPageFooterClause.fixMasterFormVersions(masterFormDBVersion);
    }

    @Override
    public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState) {
        // Short-circuits on the first required clause that depends on the form field. The optional
        // clauses are checked only when all four required clauses report no dependency.
        boolean dependent = reportHeaderClause.isDependentOn(formType, fieldIndex, dbState) ||
                firstPageHeaderClause.isDependentOn(formType, fieldIndex, dbState) ||
                firstPageFooterClause.isDependentOn(formType, fieldIndex, dbState) ||
                mainReportDisplayClause.isDependentOn(formType, fieldIndex, dbState);
        if (dependent)
            return true;
        if (middlePageHeaderClause != null && middlePageHeaderClause.isDependentOn(formType, fieldIndex, dbState))
            return true;
        if (middlePageFooterClause != null && middlePageFooterClause.isDependentOn(formType, fieldIndex, dbState))
            return true;
        if (lastPageHeaderClause != null && lastPageHeaderClause.isDependentOn(formType, fieldIndex, dbState))
            return true;
        if (lastPageFooterClause != null && lastPageFooterClause.isDependentOn(formType, fieldIndex, dbState))
            return true;

        return false;
    }

    @Override
    public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState) {
        // Returns trace info naming the first dependent clause in this fixed order: header,
        // first-page header, first-page footer, main display, then the optional middle and last
        // clauses. Returns null when none depends on the field.
        if (reportHeaderClause.isDependentOn(formType, fieldIndex, dbState))
            return new FevParseTraceInfo(getDescription(), reportHeaderClause);
        else if (firstPageHeaderClause.isDependentOn(formType, fieldIndex, dbState))
            return new FevParseTraceInfo(getDescription(), firstPageHeaderClause);
        else if (firstPageFooterClause.isDependentOn(formType, fieldIndex, dbState))
            return new FevParseTraceInfo(getDescription(), firstPageFooterClause);
        else if (mainReportDisplayClause.isDependentOn(formType, fieldIndex, dbState))
            return new FevParseTraceInfo(getDescription(), mainReportDisplayClause);
        else if (middlePageHeaderClause != null && middlePageHeaderClause.isDependentOn(formType, fieldIndex, dbState))
            return new FevParseTraceInfo(getDescription(), middlePageHeaderClause);
        else if (middlePageFooterClause != null && middlePageFooterClause.isDependentOn(formType, fieldIndex, dbState))
            return new FevParseTraceInfo(getDescription(), middlePageFooterClause);
        else if (lastPageHeaderClause != null && lastPageHeaderClause.isDependentOn(formType, fieldIndex, dbState))
            return new FevParseTraceInfo(getDescription(), lastPageHeaderClause);
        else if (lastPageFooterClause != null && lastPageFooterClause.isDependentOn(formType, fieldIndex, dbState))
            return new FevParseTraceInfo(getDescription(), lastPageFooterClause);
        else
            return null;
    }

    /**
     * All page metrics below are read through the header clause's page format, so changing that
     * format changes every derived width and height.
     */
    public FevPageFormat getPageFormat() {
        return reportHeaderClause.getPageFormat();
    }

    public int getNumberNominalCharactersPerLine() {
        return getPageFormat().getNumberNominalCharactersPerLine();
    }

    public int getDataWidthInPixels() {
        return getPageFormat().getDataWidthInPixels();
    }

    public int getDataHeightInPixels() {
        return getPageFormat().getDataHeightInPixels();
    }

    public int getNumberNominalLinesPerPage() {
        return getPageFormat().getLinesPerPage();
    }

    public boolean isPortrait() {
        // Orientation value 0 is treated as portrait and any other value as landscape.
        return getPageFormat().getPageOrientation() == 0;
    }

    /**
     * The widest requirement wins. For example, headers needing 80, footers 50 and the main clause
     * 72 give 80.
     */
    public int getMinimumCharacterPerLine(FevDBState dbState) {
        int minimumCharacterLineForPageHeader = getMinimumCharactersPerLineForHeaders(dbState);
        int minimumCharacterLineForPageFooter = getMinimumCharactersPerLineForFooters(dbState);

        int minimumCharacterLineForMainDisplayClause = mainReportDisplayClause.getMinimumCharacterPerLine(dbState);
        return Math.max(minimumCharacterLineForPageHeader,
                Math.max(minimumCharacterLineForPageFooter, minimumCharacterLineForMainDisplayClause));
    }

    /**
     * Starts from the first-page header and widens it with each optional header present. For
     * example, first 60, no middle and last 80 yield 80.
     */
    private int getMinimumCharactersPerLineForHeaders(FevDBState dbState) {
        int minimumCharactersPerLineForPageHeaderInNominalCharacters =
                firstPageHeaderClause.getMinimumCharacterPerLineInNominalCharacters(dbState);
        if (middlePageHeaderClause != null) {
            minimumCharactersPerLineForPageHeaderInNominalCharacters =
                    Math.max(minimumCharactersPerLineForPageHeaderInNominalCharacters,
                            middlePageHeaderClause.getMinimumCharacterPerLineInNominalCharacters(dbState));
        }
        if (lastPageHeaderClause != null) {
            minimumCharactersPerLineForPageHeaderInNominalCharacters =
                    Math.max(minimumCharactersPerLineForPageHeaderInNominalCharacters,
                            lastPageHeaderClause.getMinimumCharacterPerLineInNominalCharacters(dbState));
        }

        return minimumCharactersPerLineForPageHeaderInNominalCharacters;
    }

    /**
     * Same rule as for headers, applied to the footer clauses: the first-page minimum, raised by
     * any present middle or last footer.
     */
    private int getMinimumCharactersPerLineForFooters(FevDBState dbState) {
        int minimumCharactersPerLineForPageFooterInNominalCharacters =
                firstPageFooterClause.getMinimumCharacterPerLineInNominalCharacters(dbState);
        if (middlePageFooterClause != null) {
            minimumCharactersPerLineForPageFooterInNominalCharacters =
                    Math.max(minimumCharactersPerLineForPageFooterInNominalCharacters,
                            middlePageFooterClause.getMinimumCharacterPerLineInNominalCharacters(dbState));
        }

        if (lastPageFooterClause != null) {
            minimumCharactersPerLineForPageFooterInNominalCharacters =
                    Math.max(minimumCharactersPerLineForPageFooterInNominalCharacters,
                            lastPageFooterClause.getMinimumCharacterPerLineInNominalCharacters(dbState));
        }

        return minimumCharactersPerLineForPageFooterInNominalCharacters;
    }

    /**
     * Only the first-page header and footer and the main clause are told of the width change. The
     * last step requires the statement to sit inside a report field whose master form has a report
     * panel.
     */
    public void reportWidthHasChanged() {
        firstPageHeaderClause.reportWidthHasChanged();
        firstPageFooterClause.reportWidthHasChanged();
        mainReportDisplayClause.reportWidthHasChanged();
        this.getContainingReportField().getMasterForm().getReportPanel().setFontSizeBasedOnReportWidth();
    }

    /**
     * Absent middle or last clauses become null blocks in the info. Each clause builds its block
     * against the same generator.
     */
    public FevReportPageHeadersFootersInfo getReportPageHeadersFootersInfo(FevReportGenerator reportGenerator) {
        FevReportPageHeaderBlock firstPageHeaderBlock = firstPageHeaderClause.getReportPageHeaderBlock(reportGenerator);
        FevReportPageHeaderBlock middlePageHeaderBlock = null;
        if (middlePageHeaderClause != null)
            middlePageHeaderBlock = middlePageHeaderClause.getReportPageHeaderBlock(reportGenerator);
        FevReportPageHeaderBlock lastPageHeaderBlock = null;
        if (lastPageHeaderClause != null)
            lastPageHeaderBlock = lastPageHeaderClause.getReportPageHeaderBlock(reportGenerator);

        FevReportPageFooterBlock firstPageFooterBlock = firstPageFooterClause.getReportPageFooterBlock(reportGenerator);
        FevReportPageFooterBlock middlePageFooterBlock = null;
        if (middlePageFooterClause != null)
            middlePageFooterBlock = middlePageFooterClause.getReportPageFooterBlock(reportGenerator);

        FevReportPageFooterBlock lastPageFooterBlock = null;
        if (lastPageFooterClause != null)
            lastPageFooterBlock = lastPageFooterClause.getReportPageFooterBlock(reportGenerator);

        return new FevReportPageHeadersFootersInfo(firstPageHeaderBlock, middlePageHeaderBlock,
                lastPageHeaderBlock, useFirstPageHeaderForMiddlePages,
                firstPageFooterBlock, middlePageFooterBlock, lastPageFooterBlock, useFirstPageFooterForMiddlePages);
    }

    /**
     * The main clause's top level must be sectioned; any other level is logged as fatal before the
     * cast.
     */
    public FevReportSectionedLevel getGrandLevel(FevReportGenerator reportGenerator, FevExecutionContext executionContext) {
        FevReportLevel reportLevel = mainReportDisplayClause.getReportLevel(reportGenerator, executionContext);
        if (!(reportLevel instanceof FevReportSectionedLevel))
            Log.fatal("Expecting FevReportSectionedLevel. Found: %s", reportLevel.getClassName());
        return (FevReportSectionedLevel) reportLevel;
    }

    public int getMaxColumnIndex() {
        return mainReportDisplayClause.getMaxColumnIndex();
    }

    private ArrayList<FevColumnTextBlockTermInfo> gatherColumnInfos(FevDBState dbState) {
        ArrayList<FevColumnTextBlockTermInfo> columnInfos = new ArrayList<>();
        mainReportDisplayClause.gatherColumnInfo(columnInfos, dbState);
        return columnInfos;
    }

    /**
     * One more than the main clause's level count. For example, a clause reporting 2 levels gives
     * 3, which serverExecution passes to the execution context.
     */
    private int getNumberLevels() {
        return mainReportDisplayClause.getNumberLevels() + 1;
    }

    /**
     * Column infos are gathered once from the main clause and the same list is handed to the main
     * clause and both first-page clauses, so they agree on column layout.
     */
    public void setUpColumns(FevParseContext parseContext) {
        ArrayList<FevColumnTextBlockTermInfo> columnInfos = gatherColumnInfos(parseContext.getDBState());
        mainReportDisplayClause.setupColumns(parseContext, columnInfos);
        firstPageHeaderClause.setupColumns(parseContext, columnInfos);
        firstPageFooterClause.setupColumns(parseContext, columnInfos);
    }

    @Override
    public void execute(FevExecutionContext executionContext) {
        // Central execution generates the report in this process; any other process forwards the
        // statement to central through sendToServerForExecution.
        if (FevMain.getFevMain().isCentralExecution()) {
            serverExecution(executionContext);
        } else {
            sendToServerForExecution(executionContext);
        }
    }

    /**
     * Runs on a central request thread. It prepares per-column units, starts the generator on a
     * slave thread, then waits on controlPipe for a terminal code. On error it replaces the output
     * with a one-message error report.
     */
    private void serverExecution(FevExecutionContext executionContext) {
        if (Log.isEvaluationDebug())
            executionContext.initializeExpressionTiming();

        int numberLevels = getNumberLevels();
        ArrayList<FevColumnTextBlockTermInfo> columnInfos = gatherColumnInfos(executionContext.getDBState());

        // The arrays are sized by the highest column index, not by the number of infos. For
        // example, infos at indices 0, 2 and 5 give arrays of length 6 with slots 1, 3 and 4 left
        // null. An empty list gives arrays of length 1.
        int maxColumnIndex = 0;
        for (FevColumnTextBlockTermInfo columnInfo : columnInfos) {
            maxColumnIndex = Math.max(maxColumnIndex, columnInfo.getColumnIndex());
        }

        FevUnit[] columnUnits = new FevUnit[maxColumnIndex + 1];
        FevUnit[] columnTotalUnits = new FevUnit[maxColumnIndex + 1];
        // If two infos share a column index, the later one's units overwrite the earlier.
        for (int i = 0; i < columnInfos.size(); i++) {
            FevColumnTextBlockTermInfo columnTextBlockTermInfo = columnInfos.get(i);
            int columnIndex = columnTextBlockTermInfo.getColumnIndex();
            columnUnits[columnIndex] = columnTextBlockTermInfo.getColumnUnit();
            columnTotalUnits[columnIndex] = columnTextBlockTermInfo.getColumnTotalUnit();
        }
        // This must run before the generator is constructed, so the context already holds the
        // level count and column units when the generator reads it.
        executionContext.setUpForReportStatementExecution(numberLevels, columnUnits, columnTotalUnits);

        FevReportGenerator reportGenerator = new FevReportGenerator(this, executionContext);

        FevCentralInstanceSession subInstanceSession = getServerSession();
        // The session is taken from the current request thread and must be a report subsession,
        // because the execution context and generator are registered on it.
        if (!(subInstanceSession instanceof FevCentralInstanceReportSubSession))
            Log.fatal("Report must run in a central report subsession");
        FevCentralInstanceReportSubSession reportSubSession = (FevCentralInstanceReportSubSession) subInstanceSession;
        reportSubSession.setExecutionContext(executionContext);
        // Master form versions are aligned to the context's database version before the generator
        // thread starts reading the clauses.
        fixMasterFormVersions(executionContext.getDBState().getDBVersion());
        reportSubSession.setReportGenerator(reportGenerator);

        FevGeneratorRunnable generatorRunnable = new FevGeneratorRunnable(this, executionContext, reportGenerator);
        FevSlaveThread generatorThread = new FevSlaveThread(subInstanceSession, generatorRunnable);
        generatorThread.start();
        boolean errorCondition = false;
        boolean terminate = false;
        int control = 0;
        // Blocks until a terminal code arrives. All three defined codes end the loop, and any
        // other value is logged as fatal.
        do {
            try {
                control = controlPipe.get();
            } catch (InterruptedException e) {
                // Interruption is ignored; the previous control value is kept
            }
            switch (control) {
                case REPORT_NORMAL_COMPLETION:
                    terminate = true;
                    break;
                case REPORT_ERROR_COMPLETION:
                    errorCondition = true;
                    terminate = true;
                    break;
                case REPORT_ERROR_OUT_OF_MEMORY:
                    errorCondition = true;
                    terminate = true;
                    break;
                default:
                    Log.fatal("Unknown control value: %d", control);
                    break;
            }
        } while (!terminate);

        // The generator thread is interrupted, the writer's data is swapped for the error report,
        // the report is terminated, and the same error report is set on the context for the
        // caller.
        if (errorCondition) {
            generatorThread.interrupt();
            FevReportData errorReport = createErrorReportAfterException(executionContext, control);
            reportGenerator.getReportWriter().setReportData(errorReport);
            reportGenerator.terminateReport();
            executionContext.setReportData(errorReport);
        }

        // Set on both normal and error paths, using the English name.
        executionContext.putPropertyValue("`REPORT_NAME_PROPERTY", reportName);
        if (Log.isEvaluationDebug()) {
            executionContext.dumpProfiling();
        }
    }

    /**
     * Lets code outside this class post a completion code, including REPORT_NORMAL_COMPLETION or
     * REPORT_ERROR_OUT_OF_MEMORY, which runReportGenerator itself never posts.
     */
    public void sendControlInteger(int controlInteger) {
        controlPipe.put(controlInteger);
    }

    /**
     * Runs on the generator thread. Any exception is logged and turned into
     * REPORT_ERROR_COMPLETION on the pipe, which wakes serverExecution. The running-report entry
     * in the central stats is removed in finally, whether generation succeeds or fails.
     */
    public void runReportGenerator(FevReportGenerator reportGenerator, FevExecutionContext executionContext) {
        try {
            FevCommonMain.getFevCentralInstanceMainFromCurrentThread().getCentralStats().addRunningReportName(reportName);
            reportGenerator.generate(executionContext);
        } catch (FevErrorException fevErrorException) {
            Log.infoInterest("FevErrorException (%s) thrown in execution of report: %s", fevErrorException.getMessage(), getReportNameForEnglish());
            controlPipe.put(REPORT_ERROR_COMPLETION);
        } catch (FevReportException reportError) {
            Log.infoInterest("Report exception (%s - %s) thrown in execution of report: %s", reportError, reportError.getMessage(), getReportNameForEnglish());
            controlPipe.put(REPORT_ERROR_COMPLETION);
        } catch (Exception e) {
            Log.infoInterest("Exception (%s - %s) thrown in execution of report: %s", e, e.getMessage(), getReportNameForEnglish());
            controlPipe.put(REPORT_ERROR_COMPLETION);
        } finally {
            FevCommonMain.getFevCentralInstanceMainFromCurrentThread().getCentralStats().removeRunningReportName(reportName);
        }
    }

    /**
     * Builds a one-message report sized to the specification's page format, after deleting any
     * partly written report file. Its metadata has start and end times taken back to back, plus an
     * editing message chosen by control: REPORT_ERROR_OUT_OF_MEMORY yields "ReportOutOfMemory" and
     * every other code yields "ReportHadErrors".
     */
    private FevReportData createErrorReportAfterException(FevExecutionContext executionContext, int control) {
        FevReportSpecification reportSpecification = executionContext.getReportSpecification();
        reportSpecification.deleteAndErrorIfReportFileExists(executionContext);
        int linesPerPage = reportSpecification.getPageFormat().getLinesPerPage();
        int charactersPerLine = reportSpecification.getPageFormat().getNumberNominalCharactersPerLine();
        String message = String.format("Error generating report %s", reportName);
        FevReportData reportData = FevReportDataWriter.getErrorReport(message, charactersPerLine, linesPerPage);
        FevReportProductionMetaData reportProductionMetaData = new FevReportProductionMetaData(new FevTimestamp());
        reportProductionMetaData.setEndTime(new FevTimestamp());
        if (control == REPORT_ERROR_OUT_OF_MEMORY) {
            FevEditingMessages editingMessages = new FevEditingMessages(getMessageLayoutID(), "ReportOutOfMemory");
            reportProductionMetaData.addEditingMessages(editingMessages);
        } else {
            FevEditingMessages editingMessages = new FevEditingMessages(getMessageLayoutID(), "ReportHadErrors");
            reportProductionMetaData.addEditingMessages(editingMessages);
        }
        reportData.addMetaData(reportProductionMetaData);
        return reportData;
    }

    /**
     * Runs this statement on central inside a temporary assignment, wrapping it as the only
     * statement of an unparented procedure.
     */
    private void sendToServerForExecution(FevExecutionContext executionContext) {
        FevMicroManagedAssignment assignment = new FevMicroManagedAssignment(FevLocalMain.getLocalMain().getDBVersion(),
                FevVemp.getRandomAssistant(), new FevString("Execute Test Report"));
        assignment.setLocalSessionType(4);
        assignment.setPerformOnFormeverCentral(true);
        assignment.start();
        ArrayList<FevStatement> statementList = new ArrayList<>();
        statementList.add(this);
        FevProcedureStatement procedureStatement = new FevProcedureStatement(null, statementList);
        FevExecuteProcedureCentralRequest executeProcedureCentralRequest =
                assignment.executeProcedure(procedureStatement, executionContext);
        // The assignment is terminated once executeProcedure returns; the code after this uses
        // only the request object.
        assignment.terminate();
        // The context returned by the central request replaces the parameter. It carries the
        // report specification and data produced on central, while the caller's own reference is
        // left unchanged.
        executionContext = executeProcedureCentralRequest.getExecutionContext();
        FevReportSpecification reportSpecification = executionContext.getReportSpecification();
        FevReportStack reportStack = reportSpecification.createNewReportStack(executionContext);
        reportStack.addReportSpecificationAndReportData(reportSpecification, executionContext.getReportData());
    }

    /**
     * Requires the calling thread to be a FevCentralRequestHandlerThread; on any other thread the
     * cast throws ClassCastException.
     */
    private FevCentralInstanceSession getServerSession() {
        FevCentralRequestHandlerThread serverRequestThread = ((FevCentralRequestHandlerThread) Thread.currentThread());
        return (FevCentralInstanceSession) serverRequestThread.getSession();
    }

    @Override
    public FevReportStatement copy(FevParseElement parentParseElement) {
        FevReportStatement copy = new FevReportStatement((FevStatement) parentParseElement);
        copy.copyData(this);
        return copy;
    }

    /**
     * Copies the name, a copy of the locale texts, copies of the four always-present clauses
     * re-parented to this statement, and the sections flag.
     */
    private void copyData(FevReportStatement source) {
        super.copyData(source);
        this.reportName = source.reportName;
        this.reportNameLocaleMappedText = source.reportNameLocaleMappedText.copy();
        this.reportHeaderClause = source.reportHeaderClause.copy(this);
        this.firstPageHeaderClause = source.firstPageHeaderClause.copy(this);
        this.firstPageFooterClause = source.firstPageFooterClause.copy(this);
        this.mainReportDisplayClause = source.mainReportDisplayClause.copy(this);
        this.forbidSections = source.forbidSections;
    }

    public boolean columnOverlaps(int columnPosition, int width, FevTextBlockTerm textBlockTerm, FevDBState dbState) {
        return mainReportDisplayClause.columnOverlaps(columnPosition, width, textBlockTerm, dbState);
    }

    public boolean columnOverlapsFields(int columnPosition, int width, FevTextBlockTerm textBlockTerm, FevDBState dbState) {
        return mainReportDisplayClause.columnOverlapsFields(columnPosition, width, textBlockTerm, dbState);
    }

    /**
     * The field order here must match readStatementData_V3, since readStatementData stamps
     * CURRENT_VERSION after every read.
     */
    @Override
    public void writeStatementData(FevOutputStream out) throws FevStreamException {
        out.writeHandleStartMarker(handle);
        reportName.write(out);
        reportNameLocaleMappedText.write(out);
        reportHeaderClause.write(out);
        firstPageHeaderClause.write(out);
        firstPageFooterClause.write(out);
        mainReportDisplayClause.write(out);
        out.writeBoolean(forbidSections);
        out.writeHandleEndMarker(handle);
    }

    @Override
    public void readStatementData(FevInputStream in) throws FevStreamException {
        // Dispatches on the version held before reading and then marks the statement as current.
        // An unknown version is logged as fatal.
        switch (getVersion()) {
            case 0:
                readStatementData_V0(in);
                break;
            case 1:
                readStatementData_V1(in);
                break;
            case 2:
                readStatementData_V2(in);
                break;
            case 3:
                readStatementData_V3(in);
                break;
            default:
                Log.fatal("Unknown version for FevReportStatement: %d", getVersion());
                break;
        }
        setVersion(CURRENT_VERSION);
    }

    /**
     * Version 0 stores a plain display clause, which is wrapped in a main display clause. There is
     * no sections flag, so sections are allowed exactly when the clause already has them.
     */
    public void readStatementData_V0(FevInputStream in) throws FevStreamException {
        in.readHandleStartMarker(handle);
        FevStatefulText reportNameStatefulText = FevStatefulText.constructFevStatefulTextFromInputStream(in);
        reportName = reportNameStatefulText.getText();
        reportHeaderClause = FevReportHeaderClause.constructReportHeaderClauseFromInputStream(this, in);
        firstPageHeaderClause = FevReportPageHeaderClause.constructFevPageHeaderClauseFromInputStream(this, in);
        firstPageFooterClause = FevReportPageFooterClause.constructFevPageHeaderClauseFromInputStream(this, in);
        FevReportDisplayClause reportDisplayClause = FevReportDisplayClause.constructFevReportDisplayClauseFromInputStream(
                this, in);
        mainReportDisplayClause = new FevMainReportDisplayClause(this, reportDisplayClause);
        in.readHandleEndMarker(handle);
        forbidSections = !mainReportDisplayClause.hasSections();
    }

    /**
     * Like version 0, but the main display clause is read directly; forbidSections is still
     * derived from the clause.
     */
    public void readStatementData_V1(FevInputStream in) throws FevStreamException {
        in.readHandleStartMarker(handle);
        FevStatefulText reportNameStatefulText = FevStatefulText.constructFevStatefulTextFromInputStream(in);
        reportName = reportNameStatefulText.getText();
        reportHeaderClause = FevReportHeaderClause.constructReportHeaderClauseFromInputStream(this, in);
        firstPageHeaderClause = FevReportPageHeaderClause.constructFevPageHeaderClauseFromInputStream(this, in);
        firstPageFooterClause = FevReportPageFooterClause.constructFevPageHeaderClauseFromInputStream(this, in);
        mainReportDisplayClause = FevMainReportDisplayClause.constructFevMainReportDisplayClauseFromInputStream(
                this, in);
        in.readHandleEndMarker(handle);
        forbidSections = !mainReportDisplayClause.hasSections();
    }

    /**
     * Version 2 adds the stored forbidSections flag, read after the main clause and before the end
     * marker.
     */
    public void readStatementData_V2(FevInputStream in) throws FevStreamException {
        in.readHandleStartMarker(handle);
        FevStatefulText reportNameStatefulText = FevStatefulText.constructFevStatefulTextFromInputStream(in);
        reportName = reportNameStatefulText.getText();
        reportHeaderClause = FevReportHeaderClause.constructReportHeaderClauseFromInputStream(this, in);
        firstPageHeaderClause = FevReportPageHeaderClause.constructFevPageHeaderClauseFromInputStream(this, in);
        firstPageFooterClause = FevReportPageFooterClause.constructFevPageHeaderClauseFromInputStream(this, in);
        mainReportDisplayClause = FevMainReportDisplayClause.constructFevMainReportDisplayClauseFromInputStream(
                this, in);
        forbidSections = in.readBoolean();
        in.readHandleEndMarker(handle);
    }

    /**
     * Version 3 stores the name as a plain FevString rather than stateful text, followed by the
     * per-locale name texts.
     */
    public void readStatementData_V3(FevInputStream in) throws FevStreamException {
        in.readHandleStartMarker(handle);
        reportName = FevString.constructFevStringFromInputStream(in);
        reportNameLocaleMappedText = new FevLocaleMappedText(in);
        reportHeaderClause = FevReportHeaderClause.constructReportHeaderClauseFromInputStream(this, in);
        firstPageHeaderClause = FevReportPageHeaderClause.constructFevPageHeaderClauseFromInputStream(this, in);
        firstPageFooterClause = FevReportPageFooterClause.constructFevPageHeaderClauseFromInputStream(this, in);
        mainReportDisplayClause = FevMainReportDisplayClause.constructFevMainReportDisplayClauseFromInputStream(
                this, in);
        forbidSections = in.readBoolean();
        in.readHandleEndMarker(handle);
    }

    /**
     * Reads a statement of any kind with no parent and requires it to be a report statement; any
     * other kind is logged as fatal.
     */
    public static FevReportStatement constructFevReportStatementFromInputStream(FevInputStream in) throws FevStreamException {
        FevStatement statement = FevStatement.constructStatementFromInputStream(null, in);
        if (!(statement instanceof FevReportStatement))
            Log.fatal("Expecting FevReportStatement. Found: %s", statement.getClass());
        return (FevReportStatement) statement;
    }

    public static FevString getStaticLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    @Override
    public FevString getLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    @Override
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
        if (groupID.equalsIgnoreCase("forbidSectionsGroup"))
            return !mainReportDisplayClause.hasSections();
        else if (groupID.equalsIgnoreCase("pageSetupGroup"))
            return pageSetupExpanded;
        else
            Log.fatal("Unknown groupID: %s", groupID);

        return false;
    }

    @Override
    public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
        if (stateID.equalsIgnoreCase("TestReport"))
            return 0;
        else if (stateID.equalsIgnoreCase("forbidSectionsSwitch"))
            return (forbidSections ? 0 : 1);
        else if (stateID.equalsIgnoreCase("expandPageSetup"))
            return (pageSetupExpanded ? 1 : 0);
        else
            Log.fatal("Invalid state ID for getting choice value: %s", stateID);
        return -1;
    }

    @Override
    public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext,
                                                          FevDIState choiceStateObject, FevPoint clickedCharacterPoint) {
        // Each recognised click flips its flag or runs a test report and returns no message. The
        // layout reads the new value back through getChoiceValueFromLayoutableObject.
        String stateID = choiceStateObject.getID();
        if (stateID.equalsIgnoreCase("forbidSectionsSwitch")) {
            forbidSections = !forbidSections;
            return FevEditingMessages.NO_MESSAGE;
        } else if (stateID.equalsIgnoreCase("expandPageSetup")) {
            pageSetupExpanded = !pageSetupExpanded;
            return FevEditingMessages.NO_MESSAGE;
        } else if (stateID.equalsIgnoreCase("TestReport")) {
            testReport();
            return FevEditingMessages.NO_MESSAGE;
        } else {
            Log.fatal("Invalid stateID for choice click. %s", stateID);
            return null;
        }
    }

    /**
     * The normal cursor is restored in finally, even if the test run throws.
     */
    public void testReport() {
        FevLocalFrame.setWaitCursor();
        try {
            actualTestReport();
        } finally {
            FevLocalFrame.setNormalCursor();
        }
    }

    /**
     * Builds a test specification from the local director code, the current accounting period, the
     * current time and a "TEST" label. It then executes locally, which in a non-central process
     * forwards the run to central.
     */
    private void actualTestReport() {
        FevReportSpecification reportSpecification = new FevReportSpecification(
                FevLocalMain.getLocalMain().getDirectorInfo().getDirectorCode(),
                FevLocalMain.getLocalMain().getCurrentAccountingPeriodName(), new FevTimestamp(),
                FevString.EMPTY,
                new FevString("TEST"), this);
        FevExecutionContext executionContext = new FevExecutionContext();
        executionContext.setCurrentLocale(FevLayoutScriptManager.getDictionaryManger().getCurrentlyActiveLocale());
        executionContext.setReportSpecification(reportSpecification);

        FevMasterForm containingMasterForm = getContainingReportField().getMasterForm();
        // The containing master form must be a report master form, since its report panel leads to
        // the report set's edited master forms.
        if (!containingMasterForm.isReportMasterForm())
            Log.fatal("Expecting a report master form. Found: %s Form Type %s", containingMasterForm.getMasterFormKindDescription(),
                    containingMasterForm.getFormType());

        FevReportPanel containingReportPanel = containingMasterForm.getReportPanel();
        FevReportSet containingReportSet = containingReportPanel.getParentReportSet();
        ArrayList<FevMasterForm> editedMasterFormsDependedOn = containingReportSet.getEditedMasterFormsDependedOn();
        // Each master form being edited that the report set depends on is registered with the
        // context.
        for (FevMasterForm masterForm : editedMasterFormsDependedOn) {
            executionContext.addMasterFormBeingEdited(masterForm);
        }

        this.execute(executionContext);
    }

    @Override
    public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID) {
        if (subordinateID.equalsIgnoreCase("ReportHeaderClause"))
            reportHeaderClause.addStateToLayout(layout);
        else if (subordinateID.equalsIgnoreCase("ReportPageHeaderClause"))
            firstPageHeaderClause.addStateToLayout(layout);
        else if (subordinateID.equalsIgnoreCase("ReportPageFooterClause"))
            firstPageFooterClause.addStateToLayout(layout);
        else if (subordinateID.equalsIgnoreCase("MainReportDisplayClause"))
            mainReportDisplayClause.addStateToLayout(layout);
        else
            Log.fatal("Unknown subordinateID : %s", subordinateID);
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public void setBeingEdited(boolean beingEdited, FevDBState dbState) {
        if (!beingEdited) {
            if (isBeingEdited()) {
            }
        } else if (beingEdited) {
            if (!isBeingEdited()) {
            }
        }
        super.setBeingEdited(beingEdited, dbState);
    }

    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }

    public static String getMessageLayoutID() {
        return "ReportStatementMessages";
    }

    @Override
    public FevString getStatementDescription() {
        return getStaticStatementDescription();
    }

    /**
     * The text is looked up from MESSAGE_SCRIPT's layout by its message ID.
     */
    public static FevString getStaticStatementDescription() {
        return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "ReportStatementDescription");
    }

    /**
     * The top index of the path selects the clause. -30 marks paths from the first-page header and
     * -40 marks paths from the first-page footer, matching the values pushed in
     * getListOfGraphicTextPaths. Any other index passes the path, as given, to the main clause.
     * For example, a header path yields "PageHeader:" followed by the path's graphics index.
     */
    public FevString getNameOfPathToGraphicText(FevReportGraphicTextPath reportGraphicTextPath) {
        FevPair<FevReportGraphicTextPath, Integer> graphicPair = reportGraphicTextPath.pop();
        int index = graphicPair.getSecond();
        switch (index) {
            case -30:
                return new FevString("PageHeader:" + reportGraphicTextPath.getGraphicsIndex());
            case -40:
                return new FevString("PageFooter:" + reportGraphicTextPath.getGraphicsIndex());
            default:
                return mainReportDisplayClause.getNameOfPathToGraphicText(reportGraphicTextPath);
        }
    }

    /**
     * Uses the same -30 and -40 tags as getNameOfPathToGraphicText, applied to text block paths.
     */
    public FevString getNameOfPathToTextBlockTextText(FevReportTextBlockTextPath reportTextBlockTextPath) {
        FevPair<FevReportTextBlockTextPath, Integer> textBlockTextPair = reportTextBlockTextPath.pop();
        int index = textBlockTextPair.getSecond();
        switch (index) {
            case -30:
                return new FevString("PageHeader:" + reportTextBlockTextPath.getTextBlockTextIndex());
            case -40:
                return new FevString("PageFooter:" + reportTextBlockTextPath.getTextBlockTextIndex());
            default:
                return mainReportDisplayClause.getNameOfPathToTextBlockTextText(reportTextBlockTextPath);
        }
    }

    /**
     * Result order is header paths tagged -30, then footer paths tagged -40, then the main
     * clause's paths untagged. Path lookups such as getGraphicText use these tags to route back to
     * the right clause.
     */
    public ArrayList<FevReportGraphicTextPath> getListOfGraphicTextPaths() {
        ArrayList<FevReportGraphicTextPath> graphicTextPaths = new ArrayList<>();
        ArrayList<FevReportGraphicTextPath> pageHeaderPageGraphicTextPaths =
                firstPageHeaderClause.getListOfGraphicTextPaths();
        for (FevReportGraphicTextPath reportGraphicTextPath : pageHeaderPageGraphicTextPaths) {
            FevReportGraphicTextPath pushedReportGraphicTextPath =
                    reportGraphicTextPath.push(-30);
            graphicTextPaths.add(pushedReportGraphicTextPath);
        }
        ArrayList<FevReportGraphicTextPath> pageFooterPageGraphicTextPaths = firstPageFooterClause.getListOfGraphicTextPaths();
        for (FevReportGraphicTextPath reportGraphicTextPath : pageFooterPageGraphicTextPaths) {
            FevReportGraphicTextPath pushedReportGraphicTextPath =
                    reportGraphicTextPath.push(-40);
            graphicTextPaths.add(pushedReportGraphicTextPath);
        }
        graphicTextPaths.addAll(mainReportDisplayClause.getListOfGraphicTextPaths());

        return graphicTextPaths;
    }

    /**
     * Same tagging as getListOfGraphicTextPaths: -30 for header text blocks, -40 for footer text
     * blocks, main clause paths unchanged.
     */
    public ArrayList<FevReportTextBlockTextPath> getListOfTextBlockTextPaths() {
        ArrayList<FevReportTextBlockTextPath> textBlockTextPaths = new ArrayList<>();
        ArrayList<FevReportTextBlockTextPath> pageHeaderTextBlockTextPaths =
                firstPageHeaderClause.getListOfTextBlockTextPaths();
        for (FevReportTextBlockTextPath reportTextBlockTextPath : pageHeaderTextBlockTextPaths) {
            FevReportTextBlockTextPath pushedReportTextBlockTextPath =
                    reportTextBlockTextPath.push(-30);
            textBlockTextPaths.add(pushedReportTextBlockTextPath);
        }
        ArrayList<FevReportTextBlockTextPath> pageFooterTextBlockTextPaths =
                firstPageFooterClause.getListOfTextBlockTextPaths();
        for (FevReportTextBlockTextPath reportTextBlockTextPath : pageFooterTextBlockTextPaths) {
            FevReportTextBlockTextPath pushedReportTextBlockTextPath =
                    reportTextBlockTextPath.push(-40);
            textBlockTextPaths.add(pushedReportTextBlockTextPath);
        }
        textBlockTextPaths.addAll(mainReportDisplayClause.getListOfTextBlockTextPaths());

        return textBlockTextPaths;
    }

    /**
     * For a header or footer tag, the clause receives the popped remainder of the path. The main
     * clause receives the path as given, because its paths were never tagged.
     */
    public FevString getGraphicText(FevReportGraphicTextPath reportGraphicTextPath, FevLocale locale) {
        FevPair<FevReportGraphicTextPath, Integer> graphicPair = reportGraphicTextPath.pop();
        int index = graphicPair.getSecond();
        switch (index) {
            case -30:
                return firstPageHeaderClause.getGraphicText(graphicPair.getFirst(), locale);
            case -40:
                return firstPageFooterClause.getGraphicText(graphicPair.getFirst(), locale);
            default:
                return mainReportDisplayClause.getGraphicText(reportGraphicTextPath, locale);
        }
    }

    /**
     * Routes like getGraphicText: header and footer clauses get the popped remainder, the main
     * clause gets the full path.
     */
    public FevString getTextBlockText(FevReportTextBlockTextPath reportTextBlockTextPath, FevLocale locale) {
        FevPair<FevReportTextBlockTextPath, Integer> textBlockTextPair = reportTextBlockTextPath.pop();
        int index = textBlockTextPair.getSecond();
        switch (index) {
            case -30:
                return firstPageHeaderClause.getTextBlockText(textBlockTextPair.getFirst(), locale);
            case -40:
                return firstPageFooterClause.getTextBlockText(textBlockTextPair.getFirst(), locale);
            default:
                return mainReportDisplayClause.getTextBlockText(reportTextBlockTextPath, locale);
        }
    }

    /**
     * Writes go to the clause selected by the top tag, with the same remainder-versus-full-path
     * rule used for reads.
     */
    public void setGraphicText(FevReportGraphicTextPath reportGraphicTextPath, FevString graphicText, FevLocale locale) {
        FevPair<FevReportGraphicTextPath, Integer> graphicPair = reportGraphicTextPath.pop();
        int index = graphicPair.getSecond();
        if (index == -30) {
            firstPageHeaderClause.setGraphicText(graphicPair.getFirst(), graphicText, locale);
        } else if (index == -40) {
            firstPageFooterClause.setGraphicText(graphicPair.getFirst(), graphicText, locale);
        } else {
            mainReportDisplayClause.setGraphicText(reportGraphicTextPath, graphicText, locale);
        }
    }

    /**
     * Same routing as setTextBlockText's graphic counterpart: -30 goes to the header clause, -40
     * to the footer clause, anything else to the main clause.
     */
    public void setTextBlockText(FevReportTextBlockTextPath reportTextBlockTextPath, FevString textBlockText, FevLocale locale) {
        FevPair<FevReportTextBlockTextPath, Integer> textBlockTextPair = reportTextBlockTextPath.pop();
        int index = textBlockTextPair.getSecond();
        if (index == -30) {
            firstPageHeaderClause.setTextBlockText(textBlockTextPair.getFirst(), textBlockText, locale);
        } else if (index == -40) {
            firstPageFooterClause.setTextBlockText(textBlockTextPair.getFirst(), textBlockText, locale);
        } else {
            mainReportDisplayClause.setTextBlockText(reportTextBlockTextPath, textBlockText, locale);
        }
    }

    /**
     * Lock state is per locale and is set on the clause that owns the tagged path.
     */
    public void lockTranslatedTextBlockText(FevReportTextBlockTextPath reportTextBlockTextPath, FevLocale locale, boolean locked) {
        FevPair<FevReportTextBlockTextPath, Integer> textBlockTextPair = reportTextBlockTextPath.pop();
        int index = textBlockTextPair.getSecond();
        if (index == -30) {
            firstPageHeaderClause.lockTranslatedTextBlockText(textBlockTextPair.getFirst(), locale, locked);
        } else if (index == -40) {
            firstPageFooterClause.lockTranslatedTextBlockText(textBlockTextPair.getFirst(), locale, locked);
        } else {
            mainReportDisplayClause.lockTranslatedTextBlockText(reportTextBlockTextPath, locale, locked);
        }
    }

    /**
     * Reads lock state from the clause chosen by the path's top tag, using the same routing as the
     * setters.
     */
    public boolean isTranslatedTextLocked(FevReportTextBlockTextPath reportTextBlockTextPath, FevLocale locale) {
        FevPair<FevReportTextBlockTextPath, Integer> textBlockTextPair = reportTextBlockTextPath.pop();
        int index = textBlockTextPair.getSecond();
        if (index == -30) {
            return firstPageHeaderClause.isTranslatedTextBlockTextLocked(textBlockTextPair.getFirst(), locale);
        } else if (index == -40) {
            return firstPageFooterClause.isTranslatedTextBlockTextLocked(textBlockTextPair.getFirst(), locale);
        } else {
            return mainReportDisplayClause.isTranslatedTextBlockTextLocked(reportTextBlockTextPath, locale);
        }
    }

    /**
     * Same tag routing, applied to graphic text locks.
     */
    public void lockTranslatedGraphicsText(FevReportGraphicTextPath reportGraphicTextPath, FevLocale locale, boolean locked) {
        FevPair<FevReportGraphicTextPath, Integer> textBlockTextPair = reportGraphicTextPath.pop();
        int index = textBlockTextPair.getSecond();
        if (index == -30) {
            firstPageHeaderClause.lockTranslatedGraphicText(textBlockTextPair.getFirst(), locale, locked);
        } else if (index == -40) {
            firstPageFooterClause.lockTranslatedGraphicText(textBlockTextPair.getFirst(), locale, locked);
        } else {
            mainReportDisplayClause.lockTranslatedGraphicText(reportGraphicTextPath, locale, locked);
        }
    }

    /**
     * Reports the graphic text lock held by the clause chosen by the top tag; the main clause gets
     * the untagged full path.
     */
    public boolean isTranslatedGraphicsTextLocked(FevReportGraphicTextPath reportGraphicTextPath, FevLocale locale) {
        FevPair<FevReportGraphicTextPath, Integer> reportGraphicTextPathIntegerFevPair = reportGraphicTextPath.pop();
        int index = reportGraphicTextPathIntegerFevPair.getSecond();
        if (index == -30) {
            return firstPageHeaderClause.isTranslatedGraphicTextLocked(reportGraphicTextPathIntegerFevPair.getFirst(), locale);
        } else if (index == -40) {
            return firstPageFooterClause.isTranslatedGraphicTextLocked(reportGraphicTextPathIntegerFevPair.getFirst(), locale);
        } else {
            return mainReportDisplayClause.isTranslatedGraphicTextLocked(reportGraphicTextPath, locale);
        }
    }
}
