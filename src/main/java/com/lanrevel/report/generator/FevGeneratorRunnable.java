/*
 * Runnable wrapper that hands a report generator and its execution context to the report
 * statement's runReportGenerator, so a report can be generated on a separate thread.
 */
package com.lanrevel.report.generator;

import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.statement.report.FevReportStatement;
import com.lanrevel.object.FevObject;

public class FevGeneratorRunnable extends FevObject implements Runnable
{
    private FevReportStatement reportStatement;
    private FevReportGenerator reportGenerator;
    private FevExecutionContext executionContext;

    public  FevGeneratorRunnable( FevReportStatement reportStatement, FevExecutionContext executionContext, FevReportGenerator reportGenerator)
    {
        this.reportStatement = reportStatement;
        this.executionContext = executionContext;
        this.reportGenerator = reportGenerator;
    }

    public void run()
    {
        this.reportStatement.runReportGenerator( reportGenerator, executionContext);
    }
}
