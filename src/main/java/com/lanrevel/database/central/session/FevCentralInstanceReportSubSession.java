/*
 * Runs a report in its own sub-session, holding the report generator and an execution context
 * whose master forms are being edited. Setting the context puts each edited form on the context's
 * database state and fixes its references. Form lookups prefer those edited forms and fall back to
 * the main instance's stored forms. Shutdown stops the generator, then removes slave threads, then
 * runs the base sub-session shutdown.
 */
package com.lanrevel.database.central.session;

import com.lanrevel.database.central.threads.FevCentralRequestHandlerThread;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevmain.FevCentralInstanceMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.report.generator.FevReportGenerator;
import com.lanrevel.text.FevString;

import java.util.ArrayList;

public class FevCentralInstanceReportSubSession extends FevCentralInstanceSubSession {

    private FevReportGenerator reportGenerator;
    private FevExecutionContext executionContext;

    public FevCentralInstanceReportSubSession(FevCentralInstanceMain fevCentralInstanceMain, FevCentralRequestHandlerThread centralRequestThread) {
        super(fevCentralInstanceMain, centralRequestThread);
    }

    public FevExecutionContext getExecutionContext() {
        return executionContext;
    }

    public void setExecutionContext(FevExecutionContext executionContext) {
        this.executionContext = executionContext;
        // The context must be non-null, because its edited forms are read straight away.
        ArrayList<FevMasterForm> masterFormsBeingEdited = executionContext.getMasterFormsBeingEdited();
        for (FevMasterForm masterFormBeingEdited : masterFormsBeingEdited) {
            // The database state is set before fixReferences, so the references are fixed against
            // the context's state.
            masterFormBeingEdited.setDBState(executionContext.getDBState());
            masterFormBeingEdited.fixReferences();
        }
    }

    public void setReportGenerator(FevReportGenerator reportGenerator) {
        this.reportGenerator = reportGenerator;
    }

    public void shutDownSession() {

        // A report generator may never have been set; when it was, it is terminated and flagged as
        // interrupted so the running report stops.
        if (reportGenerator != null) {
            reportGenerator.terminateReport();
            reportGenerator.setInterrupted(true);
        }
        // Slave threads are removed before the base shutdown runs.
        removeAllSlaveThreads();
        super.shutDownSession();

    }

    // Forms being edited in this context take precedence over the stored ones
    public FevMasterForm getPossiblyNullMasterForm(FevString formType, FevDBState dbState) {

        // This relies on setExecutionContext having been called first.
        ArrayList<FevMasterForm> masterFormsBeingEdited = executionContext.getMasterFormsBeingEdited();
        for (FevMasterForm masterFormBeingEdited : masterFormsBeingEdited ) {
            // The first edited form that has the same type and a state that dbState accepts wins,
            // ahead of any stored form.
            if (masterFormBeingEdited.getFormType().equals(formType) && dbState.isAcceptable(masterFormBeingEdited.getDBState())) {
                return masterFormBeingEdited;
            }
        }
        // Whatever the main instance returns is passed on, which may be null.
        return getFevCentralInstanceMain().getPossiblyNullMasterFormDirectly(formType, dbState);
    }

}
