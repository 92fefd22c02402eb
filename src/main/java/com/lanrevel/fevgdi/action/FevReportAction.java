/*
 * Runs one report and supplies the report's description and page format to the panel that lists
 * it. It holds a display description and a report field. execute wraps the field's report
 * statement in a one-statement procedure. It builds a report specification stamped with the
 * current director code, period name, a new timestamp and the caller's tag, and stores that
 * specification and the active locale on the execution context. It then hands the procedure to the
 * given clerical assignment to run.
 */
package com.lanrevel.fevgdi.action;

import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.fev.fevatomic.fevexpression.FevReportField;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.fevparser.statement.FevStatement;
import com.lanrevel.fevprinter.FevPageFormat;
import com.lanrevel.report.generator.FevReportSpecification;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevReportAction extends FevClerkedPanel {

    public static final FevString ACTION_PREFIX = new FevString("ACTION");
    public static final FevString ACTION_DESCRIPTION = new FevString("ACTION_DESCRIPTION");
    public static final FevString ACTION_PROCEDURE = new FevString("ACTION_PROCEDURE");
    private FevString reportDescription;
    private FevReportField reportField;

    public FevReportAction(FevClerkedPanel parentClerkedPanel, FevString reportDescription, FevReportField reportField) {
        super(parentClerkedPanel);
        this.reportDescription = reportDescription;
        this.reportField = reportField;
    }

    public FevString getReportDescription() {
        return reportDescription;
    }

    /**
     * The page format comes from the report statement held by the report field, so it tracks that
     * statement rather than being stored here.
     */
    public FevPageFormat getPageFormat() {
        return reportField.getReportStatement().getPageFormat();
    }

    /**
     * The specification and locale are put on the context before executeProcedure so the run can
     * read them, and the calling pad later reads the same specification back from this context to
     * build the report stack.
     */
    public void execute(FevExecutionContext executionContext, FevClericalAssignment assistant, FevString tag) {

        ArrayList<FevStatement> statementList = new ArrayList<FevStatement>();
        statementList.add(reportField.getReportStatement());
        FevReportSpecification reportSpecification = getReportSpecification(tag);
        Log.logIfReportDebugOn("Report being sent for execution: %s", reportSpecification.getBaseReportName());
        FevProcedureStatement procedureStatement = new FevProcedureStatement(null, statementList);
        executionContext.setReportSpecification(reportSpecification);
        executionContext.setCurrentLocale(FevLayoutScriptManager.getDictionaryManger().getCurrentlyActiveLocale());

        assistant.executeProcedure(procedureStatement, executionContext);
    }

    /**
     * Each call reads the current period and director from the local main and makes a new
     * timestamp, so two calls give specifications with different times.
     */
    public FevReportSpecification getReportSpecification(FevString tag) {
        FevString periodName = FevLocalMain.getLocalMain().getCurrentPeriodRef().getPeriodName();
        return new FevReportSpecification(FevLocalMain.getLocalMain().getDirectorInfo().getDirectorCode(), periodName, new FevTimestamp(), FevString.EMPTY, tag,
                reportField.getReportStatement());
    }
}
