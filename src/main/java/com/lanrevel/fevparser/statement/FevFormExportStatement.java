/*
 * Runs an export picked from the export master forms of the current period, with an optional
 * watermark text. The chosen export form type is found lazily as the first entry in that list, and
 * each click on the export choice moves to the next entry, wrapping round. On execute, the
 * statement finds the export field on the latest master form for that type, stores a new tag in
 * the context, and places an export specification in the context before running the field's own
 * export statement. The layout shows one of two groups depending on whether a form type exists.
 * The watermark and the form type are saved and loaded between handle markers.
 */
package com.lanrevel.fevparser.statement;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.fevexpression.FevExportField;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.exportstack.FevExportStack;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.statement.export.FevExportSpecification;
import com.lanrevel.fevparser.statement.export.FevExportStatement;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevFormExportStatement extends FevStatement {
    /**
     * Static and not final. It is applied with setVersion both on construction and after every
     * read, so a loaded statement is marked with this value.
     */
    private static byte CURRENT_VERSION = 0;
    
    /**
     * Bound to the "attachmentName" data entry in the layout. Text edits replace the reference
     * outright rather than changing the object in place.
     */
    private FevStatefulText watermarkStatefulText;
    private FevString exportFormType = null;
    /**
     * Tells "not yet looked up" apart from "looked up and none found": a null exportFormType with
     * this flag true means no export list was available.
     */
    private boolean exportFormTypeInitialized;
    
//================================================================================================================================================================================
//>>Object management     
    public FevFormExportStatement(FevStatementElement parentStatementElement) {
        super(parentStatementElement);
        setVersion(CURRENT_VERSION);
        handle = 20019;
        watermarkStatefulText = new FevStatefulText(FevString.EMPTY, 0);
        exportFormTypeInitialized = false;
    }
    
//<<Object management 
//================================================================================================================================================================================ 
//>>Parser Interactions   

    @Override
    public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState) {
        //not relevent here
        return false;
    }
    
    @Override
    public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState) {
        //not relevent here
        return null;
    }

    @Override
    public void fixMasterFormVersions(long masterFormDBVersion) {
    }
//<<Parser Interactions        
//================================================================================================================================================================================ 
//>>Execute 
    public FevString getWatermarkText() {
        return watermarkStatefulText.getText();
    }
    
//================================================================================================================================================================================     
    @Override
    public void execute(FevExecutionContext executionContext) {
        
        // Reads exportFormType as it stands, so getExportFormType, a read or a choice click should
        // already have set it before execute runs.
        FevExportField exportField = getExportFieldFromExportMasterForm();
        FevExportStatement exportStatement = exportField.getExportStatement();
        FevString exportName = exportStatement.getExportName().getText();

        // The tag goes into the context under "`RESULT_TAG_PROPERTY", where later steps using the
        // same context can read it.
        FevString tag = FevExportStack.generateTag(1);    
        executionContext.putPropertyValue("`RESULT_TAG_PROPERTY", tag);
        
        FevLocalMain.getLocalMain().getCurrentPeriodRef().getPeriodName();
        
        exportStatement = exportField.getExportStatement();
        // Built in this order: the director code, the current accounting period name, the export
        // name, a newly built timestamp, the fixed text "TEST" and 0.
        FevExportSpecification exportSpecification = new FevExportSpecification(
                FevLocalMain.getLocalMain().getDirectorInfo().getDirectorCode(), 
                FevLocalMain.getLocalMain().getCurrentAccountingPeriodName(), 
                        exportName,
                        new FevTimestamp(),
                        new FevString("TEST"),
                        0);
        // Must be set before the call below, because the export statement runs with this same
        // context.
        executionContext.setExportSpecification(exportSpecification);
        exportStatement.execute(executionContext);
    }
    
//================================================================================================================================================================================     
    private FevExportField getExportFieldFromExportMasterForm() {

        // Uses the latest master form of the chosen type for the current period index.
        FevMasterForm fevMasterForm = FevLocalMain.getLocalMain().getLatestMasterFormForPeriod(exportFormType, FevLocalMain.getLocalMain().getCurrentPeriodIndex());
        // The export procedure field is preferred; the report procedure field is used only when
        // the form has no export procedure field.
        FevField fevField = fevMasterForm.getPossiblyNullFieldFromForm(FevFormAndFieldCharacteristics.FIELD_LABEL_EXPORT_PROCEDURE);
        if (fevField == null){
            // Fall back to the report procedure field
            fevField = fevMasterForm.getPossiblyNullFieldFromForm(FevFormAndFieldCharacteristics.FIELD_LABEL_REPORT_PROCEDURE);
        }
        // Any other field type is reported through Log.fatal, and the cast below relies on the
        // field being a FevExportField.
        if (!(fevField instanceof FevExportField)){
            Log.fatal("Expecting FevExportField. Found: %s", fevField.getClassName());
        }
        return (FevExportField) fevField;
    }

    /**
     * Moves cyclically through the export list. With form types A, B and C, a current type of B
     * gives C, and C (index 2, equal to size - 1) wraps round to A.
     */
    private FevString getNextExportFormType() {
        ArrayList<FevMasterForm> exportMasterForms = getExportMasterFormsSuitableForAFormExport();
        for (int index = 0; index < exportMasterForms.size(); index++){
            FevMasterForm nextExportMasterForm = exportMasterForms.get(index);
            if (nextExportMasterForm.getFormType().equals(exportFormType)){
                if (index < exportMasterForms.size() - 1){
                    return exportMasterForms.get(index + 1).getFormType();
                } else {
                    return exportMasterForms.get(0).getFormType();
                }
            }
        }
        // Reached only when the current type is not in the list. In that case the lookup is
        // reported and null is returned.
        Log.fatal("Expecting to find export form type: %s in list of exports", exportFormType);
        return null;
    }

    private ArrayList<FevMasterForm> getExportMasterFormsSuitableForAFormExport() {
        // The order of this list decides both the default type (entry 0) and the order of cycling.
        return FevLocalMain.getLocalMain().getLatestExportMasterFormsForPeriod(FevLocalMain.getLocalMain().getCurrentPeriodIndex());
    }
    
    public FevString getExportName(){
        FevExportField exportField = getExportFieldFromExportMasterForm();
        FevExportStatement exportStatement = exportField.getExportStatement();
        return exportStatement.getExportName().getText();
    }
    
    public FevString getExportFormType(){
        // Once the flag is set, the cached value is returned, even when it is null.
        if (exportFormTypeInitialized){
            return exportFormType;
        }
        ArrayList<FevMasterForm> exportMasterForms = getExportMasterFormsSuitableForAFormExport();
        // An empty list leaves the type null, which makes the layout show the "no suitable
        // exports" group.
        if (exportMasterForms.size() > 0){
            exportFormType = exportMasterForms.get(0).getFormType();
        }else{
            exportFormType = null;
        }
        exportFormTypeInitialized = true;
        return exportFormType;
    }
    
    
//<<Execute    
//================================================================================================================================================================================ 
//>>General Methods    
    @Override
    public FevFormExportStatement copy(FevParseElement parentParseElement) {
        // The parent must be a FevStatementElement, or the cast throws ClassCastException.
        FevFormExportStatement newFormExportStatement = new FevFormExportStatement((FevStatementElement) parentParseElement);
        newFormExportStatement.copyData(this);
        return newFormExportStatement;
    }

    private void copyData(FevFormExportStatement copyFromFormExportStatement) {
        super.copyData(copyFromFormExportStatement);
        // Assigns the same object reference, so the copy and its source share one watermark object
        // until a text change replaces either reference.
        watermarkStatefulText = copyFromFormExportStatement.watermarkStatefulText;
        exportFormType = copyFromFormExportStatement.exportFormType;
        exportFormTypeInitialized = copyFromFormExportStatement.exportFormTypeInitialized;
    }

//<<General Methods    
//================================================================================================================================================================================ 
//>> writeStatementData    
    @Override
    public void writeStatementData(FevOutputStream outputStream) throws FevStreamException {
        outputStream.writeHandleStartMarker(handle);
 
        // Watermark first, then the form type, which may be null. readStatementData reads them in
        // the same order.
        watermarkStatefulText.write(outputStream);
        outputStream.writePossiblyNullFevString(exportFormType);
            
        outputStream.writeHandleEndMarker(handle);
    }
//<< writeStatementData 
//================================================================================================================================================================================     
//>> readStatementData  
    @Override
    public void readStatementData(FevInputStream inputStream) throws FevStreamException {
        
        inputStream.readHandleStartMarker(handle);
        
        watermarkStatefulText = FevStatefulText.constructFevStatefulTextFromInputStream(inputStream);
        exportFormType = inputStream.readPossiblyNullFevString();
        // Only a non-null saved type counts as initialised. A null one is looked up again on the
        // next call to getExportFormType.
        exportFormTypeInitialized = exportFormType != null;
        
        inputStream.readHandleEndMarker(handle);
        // The loaded statement is marked with the current version whatever it was written with.
        setVersion(CURRENT_VERSION);
    }
//<< readStatementData     
//================================================================================================================================================================================ 
//>>Layout Objects 
    
    private static final String LAYOUT_SCRIPT = 
            "^layout:FevFormExportStatement^" 
            + "^view:init^" 
            + "^group:marginGroup:indent;3:backgroundColor;transparent^"
            + "\n"
            + "^group:noSuitableExportsGroup:suppressNewLine^"
            + "There are no suitable exports for this form."
            + "\n"
            + "(To be suitable a export must have as its main form stack"
            + "\n"
            + "a form stack of ~form name~ forms)."         
            + "^/group^"
            + "^group:existsSuitableExportsGroup:suppressNewLine^"
            + "Run the following export for the form "         
            + "\n"
            + "  Select export: ^dynamicChoice:exportChoice^"
            + "\n"
            + "  Watermark:     ^dataEntry:attachmentName:label^"
            + "^/group^"
            + "^/group^"
            + "^/view^" 
            + "^/layout^";    
    
    static public FevString getStaticLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }
    
    @Override
    public FevString getLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }
    
    @Override
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID){
        // The margin group is always shown. The other two groups are mutually exclusive on whether
        // a form type exists, and checking them may trigger the lazy lookup. Unknown IDs go to
        // Log.fatal and give false.
        if (groupID.equalsIgnoreCase("marginGroup")){
            return true;
        } else if (groupID.equalsIgnoreCase("noSuitableExportsGroup")){
            return getExportFormType() == null;
        } else if (groupID.equalsIgnoreCase("existsSuitableExportsGroup")){
            return getExportFormType() != null;
        } else {
            Log.fatal("Unknown groupID: %s",groupID);
            return false;
        }
    
    }
    

    @Override
    public FevString getDynamicChoiceTextFromLayoutableObject(FevParseContext parseContext, String stateID){
        if (stateID.equalsIgnoreCase("exportChoice")){
            // Shows the name of the export for the currently chosen form type, so it changes after
            // each choice click.
            return getExportName();
        } else {
            Log.fatal("Unknown stateID for getting choice text: %s", stateID);
        }
        return null;
    }
    
    @Override
    public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint) {
        String stateID = choiceStateObject.getID();
        
        // Matched case-sensitively, unlike the equalsIgnoreCase checks in the other layout
        // handlers.
        if(stateID.equals("exportChoice")){
            // Moves to the next export form type, wrapping to the first after the last.
            exportFormType = getNextExportFormType();
        }else{
           Log.fatal("Unknown stateID: %s",stateID);
        }
       

        return FevEditingMessages.NO_MESSAGE;
    }

//------------------------------------------------------------------------------------------------------------------------------------------------     
    @Override
    public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String stateID){
        if (stateID.equalsIgnoreCase("attachmentName")){
            // Hands the editor the live watermark object.
            return watermarkStatefulText;
        }else{
            Log.fatal("Unknown data entry state ID: %s", stateID);
        }
        return null;
    }
      
//------------------------------------------------------------------------------------------------------------------------------------------------ 
    @Override  
    public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext, FevDIDataEntryState dataEntryStateObject, FevStatefulText statefulText){
        if (dataEntryStateObject.getID().equalsIgnoreCase("attachmentName")){
            // Replaces the stored object with the one from the editor. This is the only path by
            // which watermark edits reach this statement.
            watermarkStatefulText = statefulText;
            return FevEditingMessages.NO_MESSAGE;
        }else{
         Log.fatal("Unknown data entry state ID: %s", dataEntryStateObject.getID());
        }
        return null;
    }
    
//------------------------------------------------------------------------------------------------------------------------------------------------ 
    @Override  
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName){
        // Fills the "~form name~" proxy in the layout text with the name of the master form of the
        // containing procedure field. Other proxies go to the superclass.
        if (proxyName.equalsIgnoreCase("~form name~")){
            return getContainingProcedureField().getMasterForm().getFormName();
        } else {
            return super.getProxyFromLayoutableObject(parseContext, proxyName);
        }
        
    }
    
//================================================================================================================================================================================ 
//>>Edit Functions    
    
    @Override
    public void setBeingEdited(boolean state, FevDBState dbState) {
        boolean isBeingEdited = isBeingEdited();
        // Both branches are empty, so every call only forwards the state change to the superclass.
        if (state != isBeingEdited) {
            if (state == true) {
                // Start editing
                
            } else {
                // Stop editing  

            }
        }
        super.setBeingEdited(state, dbState);
    }

//<< Edit Functions         
//================================================================================================================================================================================ 
//>>Message Script          
private static final String MESSAGE_SCRIPT =
       "^layout:FormExportStatementMessages^"
        + "^view:messages^"
        + "^message:FormExportStatementDescription:Produce an export for this form^"
        + "^/view^"
        + "^/layout^";

    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }

    /**
     * Must equal the layout name in MESSAGE_SCRIPT, because getStaticStatementDescription finds
     * the message by it.
     */
    public static String getMessageLayoutID() {
        return "FormExportStatementMessages";
    }

//<<Message Script    
//================================================================================================================================================================================ 
//>>Description Text     
    @Override
    public FevString getStatementDescription() {
        return getStaticStatementDescription();
    }
    
    public static FevString getStaticStatementDescription() {
        // The key must match the message tag in MESSAGE_SCRIPT, which yields "Produce an export
        // for this form".
        return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "FormExportStatementDescription");
    }

//<<Description Text     
//================================================================================================================================================================================      
      
}
