/*
 * Runs a chosen report for the current period as one procedure statement, and lets the designer
 * pick that report and a watermark through its layout script. The chosen report is held as a
 * report form type. getReportFormType fills it lazily with the first suitable report master form
 * of the current period, and each choice click moves it along that same list. execute and
 * getReportName both resolve the type to the master form's report-procedure field and its
 * FevReportStatement, so the type must be set before either runs. The watermark and the form type
 * are the only state the stream methods write and read, in a fixed order.
 */
package com.lanrevel.fevparser.statement;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.fevexpression.FevReportField;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.reportstack.FevReportStack;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.statement.report.FevReportStatement;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.report.generator.FevReportSpecification;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevFormReportStatement extends FevStatement {

    private static byte CURRENT_VERSION = 0;
    /**
     * Form type of the report master form to run; null or empty means none is chosen yet, and
     * getReportFormType then picks one. It is set by the choice click, and it is copied and
     * streamed with the statement.
     */
    private FevString reportFormType =  null;
    /**
     * Watermark typed into the attachmentName data-entry field of the layout; its text goes into
     * the report specification at execution. It starts empty.
     */
    private FevStatefulText watermarkStatefulText;
    
    public FevFormReportStatement(FevStatementElement parentStatementElement) {
        super(parentStatementElement);
        setVersion(CURRENT_VERSION);
        // Handle that brackets this statement's data in the stream; writeStatementData and
        // readStatementData both use it for their start and end markers.
        handle = 20016;
        watermarkStatefulText = new FevStatefulText(FevString.EMPTY, 0);
    }

    @Override
    public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState) {
        return false;
    }

    @Override
    public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState) {
        return null;
    }

    @Override
    public void fixMasterFormVersions(long id) {}
    
    public FevString getWatermarkText() {
        return watermarkStatefulText.getText();
    }
    
    @Override
    public void execute(FevExecutionContext executionContext) {
        // The first suitable report is taken when none was chosen; with none at all there is
        // nothing to run, as the statement's layout tells the designer.
        if (getReportFormType() == null) {
            return;
        }
        // The getReportFormType call above has already stored a non-null reportFormType, which
        // this lookup reads directly from the field.
        FevReportField reportField = getReportFieldFromReportMasterForm();
        reportField.getReportStatement().getReportName(executionContext.getCurrentLocale());
        FevString resultTag = FevReportStack.generateTag(1);
        
        // The newly generated tag is put on the execution context under this property name before
        // the report runs.
        executionContext.putPropertyValue("`RESULT_TAG_PROPERTY", resultTag);
        FevLocalMain.getLocalMain().getCurrentPeriodRef().getPeriodName();  
        FevReportStatement reportStatement = reportField.getReportStatement();
        // The specification bundles the director code, the accounting period name, a timestamp
        // taken now, the current watermark text and the report statement; it is set on the context
        // before the report statement executes.
        FevReportSpecification reportSpecification = new FevReportSpecification(FevLocalMain.getLocalMain().getDirectorInfo().getDirectorCode(),
                FevLocalMain.getLocalMain().getCurrentAccountingPeriodName(),
                new FevTimestamp(),
                watermarkStatefulText.getText(), 
                new FevString("TEST"),
                reportStatement);
        executionContext.setReportSpecification(reportSpecification);
        // Switches the context to the dictionary manager's active locale for the report run.
        executionContext.setCurrentLocale(FevLayoutScriptManager.getDictionaryManger().getCurrentlyActiveLocale());
        // The wait cursor covers the report run and is restored in the finally block, so an
        // exception from the report still brings back the normal cursor.
        FevLocalFrame.setWaitCursor();
        try {
            reportStatement.execute(executionContext);
        } finally {
            FevLocalFrame.setNormalCursor();
        }
    }

    /**
     * Resolves reportFormType to the latest master form for the current period and returns that
     * form's report-procedure field. It reads the field directly, so reportFormType must already
     * be set, as getReportFormType does.
     */
    private FevReportField getReportFieldFromReportMasterForm() {
        FevMasterForm reportMasterForm = FevLocalMain.getLocalMain().getLatestMasterFormForPeriod(reportFormType, FevLocalMain.getLocalMain().getCurrentPeriodIndex());
        FevField field = reportMasterForm.getFieldFromForm(FevFormAndFieldCharacteristics.FIELD_LABEL_REPORT_PROCEDURE);
        // The cast on return relies on this field being a FevReportField; any other kind is
        // reported through Log.fatal here.
        if(!(field instanceof FevReportField)) {
            Log.fatal("Expecting FevReportField. Found: %s", field.getClassName());
        }
        return (FevReportField) field;
    }
    
    /**
     * Returns the form type after the current one in the suitable list and wraps to the first. For
     * types [A, B, C], current A gives B and current C gives A; with the single entry A it gives A
     * again. If the current type is not in the list, Log.fatal is called and null is returned.
     */
    private FevString getNextReportFormType() {
        ArrayList<FevMasterForm> reportMasterForms = getReportMasterFormsSuitableForAFormReport();
        for(int index=0;index<reportMasterForms.size();index++) {
            FevMasterForm masterForm = reportMasterForms.get(index);
            if(masterForm.getFormType().equals(reportFormType)) {
                if(index<reportMasterForms.size()-1) {
                    return reportMasterForms.get(index+1).getFormType();
                } else {
                    return reportMasterForms.get(0).getFormType();
                }
            }
        }
        Log.fatal("Expecting to find report form type: %s in list of reports",reportFormType);
        return null;
    }
    
    /**
     * Suitable report forms are the latest report master forms of the current period. The default
     * choice and the cycling both read this list, so its order decides which report comes first
     * and which comes next.
     */
    private ArrayList<FevMasterForm> getReportMasterFormsSuitableForAFormReport() {
        return FevLocalMain.getLocalMain().getLatestReportMasterFormsForPeriod(FevLocalMain.getLocalMain().getCurrentPeriodIndex());
    }
    
    /**
     * Gives the English name of the chosen report; the layout shows it as the text of the
     * reportChoice dynamic choice.
     */
    public FevString getReportName() {
        FevReportField reportField = getReportFieldFromReportMasterForm();
        FevReportStatement reportStatement = reportField.getReportStatement();
        return reportStatement.getReportNameForEnglish();
    }
    
    /**
     * Returns the chosen form type, or picks and stores the first suitable one when the field is
     * null or empty. A stored value is kept on later calls even if the suitable list changes. It
     * returns null only when no suitable report exists, and then also resets the field to null;
     * execute and the group visibility both depend on this.
     */
    public FevString getReportFormType() {
        if(reportFormType!=null && reportFormType.length()>0) {
            return reportFormType;
        }
        ArrayList<FevMasterForm> suitableReportMasterForms = getReportMasterFormsSuitableForAFormReport();
        if(suitableReportMasterForms.size()>0) {
            reportFormType = suitableReportMasterForms.get(0).getFormType();
        } else {
            reportFormType = null;
        }
        return reportFormType;
    }
    
    @Override
    public FevFormReportStatement copy(FevParseElement parentParseElement) {
        // The copy is attached to the given parent, which must be a FevStatementElement for the
        // cast to hold.
        FevFormReportStatement formReportStatement = new FevFormReportStatement((FevStatementElement) parentParseElement);
        formReportStatement.copyData(this);
        return formReportStatement;
    }

    private void copyData(FevFormReportStatement source) {
        super.copyData(source);
        // Assigning the reference makes the copy share the same FevStatefulText object with the
        // source until a text change replaces it on one of them.
        this.watermarkStatefulText = source.watermarkStatefulText;
        this.reportFormType = source.reportFormType;
    }
    
    @Override
    public void writeStatementData(FevOutputStream out) throws FevStreamException {
        // Write order is start marker, watermark, possibly-null form type, end marker;
        // readStatementData must read them in exactly this order.
        out.writeHandleStartMarker(handle);
        watermarkStatefulText.write(out);
        out.writePossiblyNullFevString(reportFormType);
        out.writeHandleEndMarker(handle);
    }

    @Override
    public void readStatementData(FevInputStream in) throws FevStreamException {
        in.readHandleStartMarker(handle);
        watermarkStatefulText = FevStatefulText.constructFevStatefulTextFromInputStream(in);
        reportFormType = in.readPossiblyNullFevString();
        in.readHandleEndMarker(handle);
        // After reading, the statement is marked with the current version.
        setVersion(CURRENT_VERSION);
    }

    /**
     * Editing layout: noSuitableReportsGroup and existsSuitableReportsGroup exclude each other,
     * reportChoice is the clickable report name, attachmentName holds the watermark, and ~form
     * name~ is a proxy filled by getProxyFromLayoutableObject. Each ID here must match a branch in
     * the callbacks below.
     */
    private static final String LAYOUT_SCRIPT= 
        "^layout:FevFormReportStatement^"+
        "^view:init^"+
        "^group:marginGroup:indent;3:backgroundColor;transparent^\n"+
        "^group:noSuitableReportsGroup:suppressNewLine^There are no suitable reports for this form.\n"+
        "(To be suitable a report must have as its main form stack\n"+
        "a form stack of ~form name~ forms).^/group^"+
        "^group:existsSuitableReportsGroup:suppressNewLine^Run the following report for the form \n  Select report: "+
        "^dynamicChoice:reportChoice^"+
        "\n  Watermark:     ^dataEntry:attachmentName:label^^/group^"+
        "^/group^"+
        "^/view^"+
        "^/layout^";
    
    public static FevString getStaticLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    @Override
    public FevString getLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    @Override
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
        // Both report groups test getReportFormType, which may pick and store a default type as a
        // side effect, so exactly one of them is visible. Unknown IDs are reported as fatal.
        if(groupID.equalsIgnoreCase("marginGroup")) {
            return true;
        }
        if(groupID.equalsIgnoreCase("noSuitableReportsGroup")) {
            return getReportFormType()==null;
        }
        if(groupID.equalsIgnoreCase("existsSuitableReportsGroup")) {
            return getReportFormType()!=null;
        }
        Log.fatal("Unknown groupID: %s",groupID);
        return false;
    }

    @Override
    public FevString getDynamicChoiceTextFromLayoutableObject(FevParseContext parseContext, String stateID) {
        if(stateID.equalsIgnoreCase("reportChoice")) {
            return getReportName();
        }
        Log.fatal("Unknown stateID for getting choice text: %s",stateID);
        return null;
    }

    @Override
    public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint) {
        String stateID = choiceStateObject.getID();
        if(stateID.equals("reportChoice")) {
            // Each click on reportChoice advances reportFormType to the next suitable report and
            // wraps around at the end of the list.
            reportFormType = this.getNextReportFormType();
        } else {
            Log.fatal("Unknown stateID: %s",stateID);
        }
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String stateID) {
        if(stateID.equalsIgnoreCase("attachmentName")) {
            return watermarkStatefulText;
        }
        Log.fatal("Unknown data entry state ID: %s",stateID);
        return null;
    }

    @Override
    public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext, FevDIDataEntryState dataEntryStateObject, FevStatefulText statefulText) {
        if(dataEntryStateObject.getID().equalsIgnoreCase("attachmentName")) {
            // Replaces the held watermark object with the edited one, so execute and
            // writeStatementData use the new text.
            watermarkStatefulText = statefulText;
            return FevEditingMessages.NO_MESSAGE;
        }
        Log.fatal("Unknown data entry state ID: %s",dataEntryStateObject.getID());
        return null;
    }

    @Override
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
        // Fills the ~form name~ proxy in the no-suitable-reports text with the name of the master
        // form whose procedure field contains this statement; any other proxy goes to the
        // superclass.
        if(proxyName.equalsIgnoreCase("~form name~")) {
            return this.getContainingProcedureField().getMasterForm().getFormName();
        }
        return super.getProxyFromLayoutableObject(parseContext, proxyName);
    }
    
    @Override
    public void setBeingEdited(boolean beingEdited, FevDBState dbState) {
        // Neither edit transition does any extra work here; the superclass call records the new
        // state.
        if(!beingEdited && isBeingEdited()) {
            // Do nothing
        } else if(beingEdited && !isBeingEdited()) {
            // Do nothing
        }
        super.setBeingEdited(beingEdited, dbState); 
    }
    
    /**
     * The layout name here must equal getMessageLayoutID, and the message key must be the one
     * getStaticStatementDescription looks up.
     */
    private static final String MESSAGE_SCRIPT=
        "^layout:FormReportStatementMessages^^view:messages^" +
        "^message:FormReportStatementDescription:Produce a report for this form^" +
        "^/view^" +
        "^/layout^";

    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }

    public static String getMessageLayoutID() {
        return "FormReportStatementMessages";
    }

    @Override
    public FevString getStatementDescription() {
        return getStaticStatementDescription();
    }

    public static FevString getStaticStatementDescription() {
        // Looks the description up by message layout ID and message key, so it returns whatever
        // text the layout script manager holds for that pair.
        return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "FormReportStatementDescription");
    }
}
