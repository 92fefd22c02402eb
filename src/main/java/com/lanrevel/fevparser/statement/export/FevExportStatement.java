/*
 * Models an export statement that evaluates a list of export item clauses against every form of a
 * chosen form stack and writes one record per form, as comma-separated, tab-delimited, JSON, XML
 * or fixed-column text. On a central instance, execute evaluates the clauses and writes through
 * the execution context's export data writer; on any other instance it runs itself on the central
 * side through a temporary assignment and then fills a new export stack from the result. The same
 * object drives its editor: a layout script names groups, choices and a clause list, and the
 * callbacks here read and change the form stack, the format and the clauses. Those callbacks keep
 * a second list of per-clause list-operation flags at the same length as the clauses. Streaming
 * writes the export name, form stack expression, clauses and format between handle markers, and
 * reading rebuilds the flags afterwards.
 */
package com.lanrevel.fevparser.statement.export;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.central.threads.FevCentralRequestHandlerThread;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.local.assignment.FevMicroManagedAssignment;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.fevexpression.FevExportField;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevlist.FevFormContainer;
import com.lanrevel.fev.fevlist.FevFormStack;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.exportstack.FevExportStack;
import com.lanrevel.fevgdi.formpanel.FevExportPanel;
import com.lanrevel.fevgdi.formset.FevExportSet;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFormStackChooserState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIListState;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.FevProcedureExecutionException;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.formstack.FevFormStackExpression;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPath;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.fevparser.statement.FevStatement;
import com.lanrevel.fevparser.statement.FevStatementElement;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.text.json.FevJSON;
import com.lanrevel.text.json.value.FevJSONArrayValue;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.text.json.value.FevJSONStringValue;
import com.lanrevel.text.readwrite.FevExportDataWriter;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

/**
 ******************************************************************************* 
 * Class modeling an Export statement
 ******************************************************************************* 
 */

public class FevExportStatement extends FevStatement {
    /**
     * Set by the constructor and again after every read; readStatementData dispatches on the
     * stored version and has a branch only for 0.
     */
    private static final byte      CURRENT_VERSION            = 0;

    /**
     * Format codes run from 0 without gaps and in the same order as the options of the
     * exportFormat choice in LAYOUT_SCRIPT. getChoiceValueFromLayoutableObject returns the code
     * itself as the option index, and the click handler cycles formats by incrementing it.
     */
    public static final int        EXPORT_FORMAT_COMMA_SEPARATED     = 0;
    public static final int        EXPORT_FORMAT_TAB_DELIMITED = 1;
    public static final int        EXPORT_FORMAT_JSON         = 2;
    public static final int        EXPORT_FORMAT_XML          = 3;
    public static final int        EXPORT_FORMAT_FIXED_COLUMNS            = 4;
    /**
     * Upper bound for the format cycle in handleStateEventChoiceClick; stepping past it wraps back
     * to comma separated.
     */
    public static final int        MAXIMUM_EXPORT_FORMAT = EXPORT_FORMAT_FIXED_COLUMNS;
    
    public static final int        REPORT_ERROR_COMPLETION            = 2;

    private static final String   EXTENSION_COMMA_SEPARATED    = "csv";
    private static final String   EXTENSION_TAB_DELIMITED = "tsv";
    private static final String   EXTENSION_JSON               = "json";
    private static final String   EXTENSION_XML                = "xml";
    private static final String   EXTENSION_FIXED_COLUMNS = "txt";
    
    /**
     * Maps a format code to its extension, for example EXPORT_FORMAT_JSON (2) to json. Any code
     * outside 0 to 4 goes to Log.fatal and yields null.
     */
    public static String getFileExtension(int exportFormat){
        switch (exportFormat){
        case EXPORT_FORMAT_COMMA_SEPARATED:
            return EXTENSION_COMMA_SEPARATED;
        case EXPORT_FORMAT_TAB_DELIMITED:
            return EXTENSION_TAB_DELIMITED;
        case EXPORT_FORMAT_JSON:
            return EXTENSION_JSON;
        case EXPORT_FORMAT_XML:
            return EXTENSION_XML;
        case EXPORT_FORMAT_FIXED_COLUMNS:
            return EXTENSION_FIXED_COLUMNS;
        default:
            Log.fatal("Invalid export format: %d", exportFormat);
            return null;
        }
    }

    /**
     * Names the form stack whose forms are exported, one output record per form. It starts out
     * pointing at no stack, so isPointingToAFormStack is the test for whether a stack has been
     * chosen.
     */
    private FevFormStackExpression         formStackExpression         = new FevFormStackExpression(this);
    /**
     * Receives the current expression when a new stack is picked in handleFormStackSelectedClick,
     * so that the master form types of the old and new stacks can be compared.
     */
    private FevFormStackExpression         previousFormStackExpression = new FevFormStackExpression(this);

    /**
     * Defaults to tab delimited. It changes only through the exportFormat choice click, copyData
     * and a stream read.
     */
    private int                            exportFormat             = EXPORT_FORMAT_TAB_DELIMITED;
    /**
     * Stays null until setExportName is called. writeStatementData calls write on it directly and
     * actualTestExport reads its text, so it must be set before either runs.
     */
    private FevStatefulText                exportName                = null;

    /**
     * Statement-level expansion toggled by the expand choice; it is neither streamed nor copied.
     */
    private boolean                        expanded                    = false;

    /**
     * Clauses in output order; each one yields one column, JSON member or XML field element per
     * exported form.
     */
    private ArrayList<FevExportItemClause> exportItemClauses;
    /**
     * Holds one flag per clause, at the same index, telling whether that list item shows its list
     * operations. Every insert, delete and move changes both lists together so their sizes stay
     * equal. The flags are not streamed and setUpNonPersistentState rebuilds them.
     */
    private ArrayList<Boolean>             listOpsDisplayedFlags;

    /**
     * Next per-clause error message ID handed out by the insert methods. It starts 1000 above this
     * statement's base ID, well clear of its own offsets 1 and 2, and rises by one per insert. It
     * is neither copied nor streamed.
     */
    private int                            exportItemUniqueErrorMessageID     = getUniqueErrorMessageID() + 1000;

    /**
     * Editor layout. getGroupVisibilityFromLayoutableObject answers for its group names,
     * getChoiceValueFromLayoutableObject and handleStateEventChoiceClick answer for its choice
     * IDs, and the list callbacks serve ExportItemClauseList. The update parse context group is
     * paired with pushStateIntoParseContext and popStateFromParseContext, which check for that
     * group ID. The dynamic tab is served by getDynamicTabStop and the five-entry button bar by
     * getOperatorOverrideFlags.
     */
    private static final String            LAYOUT_SCRIPT                = "" +
        "^layout:ExportStatement^" +
            "^view:init^\n" +
            "^group:marginGroup:backgroundColor;transparent^" +
            "^group:ButtonsHiddenMessageGroup^\n\n" +
            " **** SAVE AND TEST BUTTONS ARE HIDDEN BECAUSE EXPORT IS INCOMPLETE ****\n\n" +
            "^/group^" +
            "^group:CSVGroup^\n\n" +
            " **** You have chosen to export a csv file - so any commas will be removed from data ****\n\n" +
            "^/group^\n\n" +
            "Export format: ^choice:exportFormat:Comma separated;Tab delimited;JSON;XML;Fixed columns^\n\n" +
            "Form stack:  ^formStackChooser:formStack:dependent:Select a form stack^ \n" +
            "Fields to export:\n" +
            "^group:formStackChosenGroup:update parse context^\n" +
            "^list:ExportItemClauseList^" +
                "^each^" +
                    "^tab:dynamic^" +
                    "^buttonBar:valueBar:T;T;T;T;T^" +
                    "^tab:0^ " +
                    "^choice:expandExport:\u25BA;\u25BC^ " +
                    "^choice:exportField:Export^ Field: " +
                    "^listItem^\n " +
                "^/each^" +
            "^/list^" +
            "^/group^" +
            "^/group^" +
            "^/view^" +
            "^/layout^";

    /**
     * Last path that pointed at a selected stack, handed back to the chooser by
     * getPreviousMasterFormFormStackPath.
     */
    private FevMasterFormFormStackPath     previousMasterFormFormStackPath;

    /**
     * Offsets added to getUniqueErrorMessageID() so that each of the statement's two messages has
     * its own ID and can be removed without touching the other.
     */
    private static final int               ERROR_FORM_STACK_NOT_CHOSEN = 1;
    private static final int               ERROR_ALL_EXPORT_ITEMS_MUST_BE_COMPLETE              = 2;

    /**
     * A new statement starts with one empty clause and one matching false flag, so the clause list
     * shown in the editor is not empty.
     */
    public FevExportStatement(FevStatementElement parentStatementElement) {
        super(parentStatementElement);
        // Marks this statement's records in the stream; writeStatementData writes it and
        // readStatementData_V0 checks for it.
        handle = 20017;
        setVersion(CURRENT_VERSION);

        exportItemClauses = new ArrayList<FevExportItemClause>();
        listOpsDisplayedFlags = new ArrayList<Boolean>();
        exportItemClauses.add(new FevExportItemClause(this));
        listOpsDisplayedFlags.add(false);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setExportName(FevStatefulText exportName) {
        this.exportName = exportName;
    }

    public FevStatefulText getExportName() {
        return exportName;
    }

    public void fixMasterFormVersions(long masterFormDBVersion) {
        formStackExpression.fixMasterFormVersions(masterFormDBVersion);
    }

    public int getExportFormat() {
        return exportFormat;
    }

    /**
     * Dependency is judged on the form stack expression alone; the clauses are not consulted.
     */
    public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState) {
        return formStackExpression.isDependentOn(formType, fieldIndex, dbState);
    }

    /**
     * Returns trace info pairing this statement's description with the form stack expression when
     * the isDependentOn test holds, and null otherwise.
     */
    public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState) {
        if (formStackExpression.isDependentOn(formType, fieldIndex, dbState)) {
            return new FevParseTraceInfo(getDescription(), formStackExpression);
        }
        return null;
    }

    /**
     * Gives the form name of the stack members' master form, or the literal Uninitialized while no
     * stack is chosen.
     */
    public FevString getFormNameOfExportForm(FevDBState dbState) {
        if (formStackExpression.isPointingToAFormStack()) {
            return formStackExpression.getMasterFormOfFormStackMembers(dbState).getFormName();
        } else {
            return new FevString("Uninitialized");
        }
    }
    
    /**
     * Looks up the display name of the current format in MESSAGE_SCRIPT, using one message key per
     * format code. An out-of-range code goes to Log.fatal and returns null.
     */
    public FevString getDescriptionOfExportFormat() {
        switch (exportFormat){
            case EXPORT_FORMAT_COMMA_SEPARATED:
                return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "commaSeparatedExportFormat");
        case EXPORT_FORMAT_TAB_DELIMITED:
            return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "tabDelimitedExportFormat");
        case EXPORT_FORMAT_JSON:
            return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "JSONExportFormat");
        case EXPORT_FORMAT_XML:
            return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "XMLExportFormat");
        case EXPORT_FORMAT_FIXED_COLUMNS:
            return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "fixedColumnsExportFormat");
        default:
            Log.fatal("Unknown export format: %d", exportFormat);
            return null;
        }
    }



    
      /**
       * Routing depends on where the code runs. A central instance evaluates and writes directly,
       * while any other instance sends the statement to the central side and then collects the
       * output.
       */
      public void execute(FevExecutionContext executionContext) {      
          if (FevMain.getFevMain().isCentralExecution()){
            serverExecution(executionContext);
        }
        else{
            sendToServerForExecution(executionContext);
        }
    }
    
    /**
     * When the main path fails with FevExportException, the writer still gets a prelude, sized to
     * the error lines from getExceptionExportData, and is closed with the error metadata. A second
     * failure while doing this is rethrown as FevProcedureExecutionException.
     */
    private void serverExecution(FevExecutionContext executionContext) {
        try {
            actualServerExecution(executionContext);
        }
        catch (FevExportException e) {
            FevPair<ArrayList<FevString>,FevExportProductionMetadata > errorData = FevExportSpecification.getExceptionExportData (e);
            FevExportSpecification exportSpecification = executionContext.getExportSpecification();
            try {
                FevExportDataWriter exportFileWriter = exportSpecification.getExportDataWriter();
                exportFileWriter.writePrelude(errorData.getFirst().size());
                exportFileWriter.close(errorData.getSecond());
            } catch (FevExportException e1) {
                throw new FevProcedureExecutionException(new FevString("Error trying to write error result to export file."));
            }
        }
        
    }

    /**
     * Works in three phases. It first collects a model length per clause, then evaluates every
     * clause against every form of the stack into label and text pairs, and finally formats all
     * records at once and streams them to the writer before closing it with production metadata.
     */
    private void actualServerExecution(FevExecutionContext executionContext) throws FevExportException {
        FevExportSpecification exportSpecification = executionContext.getExportSpecification();
        FevExportDataWriter exportFileWriter = exportSpecification.getExportDataWriter();

        // One length per clause, in clause order; formatFixedColumnData reads them by the same
        // index as each record's field pairs.
        ArrayList<Integer> modelLengths = new ArrayList<Integer>();

        for (FevExportItemClause exportItemClause : exportItemClauses) {
            modelLengths.add(exportItemClause.getModelLength(executionContext.getDBState()));
        }

        // Evaluated once, after the model lengths are known and before any form context is pushed.
        FevFormStack formStack = formStackExpression.evaluateAndReturnFormStack(executionContext);
        
        Iterator<FevFormContainer> iterator = formStack.iterator();
        // One entry per form: the form code paired with that form's list of label and text pairs,
        // one pair per clause in clause order.
        ArrayList<FevPair<FevString,ArrayList<FevPair<FevString,FevString>>> > allData = new ArrayList<FevPair<FevString,ArrayList<FevPair<FevString,FevString>>>>();
        while (iterator.hasNext()) {
            FevFormContainer formContainer = iterator.next();
            FevDataEntryForm dataEntryTopForm = formContainer.getDataEntryTopForm();
            FevString formCode = dataEntryTopForm.getFormCode();

            Log.logIfContextDebugOn("++++Pushing form context %s for evaluating definition field to evaluate export item clauses for export statement", dataEntryTopForm.getFormType());
            // Each clause is evaluated against the form pushed here, and each push is matched by
            // the pop after the clause loop. The locale is set again from the active dictionary
            // locale for every form.
            executionContext.pushFormContext(formContainer);
            executionContext.setCurrentLocale(FevLayoutScriptManager.getDictionaryManger().getCurrentlyActiveLocale());
            ArrayList<FevPair<FevString, FevString>> data = new ArrayList<FevPair<FevString, FevString>>();
            for (FevExportItemClause exportItemClause : exportItemClauses) {
                FevString fieldText = exportItemClause.getFormattedText(executionContext);
                // Commas are stripped from every value before the values are joined with commas,
                // so each value stays in one column; for example 1,250 becomes 1250. Labels are
                // left as they are, because only the JSON and XML formats output them.
                if (exportFormat==EXPORT_FORMAT_COMMA_SEPARATED){
                    fieldText = fieldText.removeAll(FevChar.COMMA);
                }
                // Label and text are evaluated separately for each clause while the same form
                // context is active.
                FevString fieldLabel = exportItemClause.getLabel(executionContext);
                FevPair<FevString, FevString> pair = new FevPair<FevString,FevString>(fieldLabel,fieldText);
                data.add(pair);
            }
            allData.add(new FevPair(formCode,data));
            Log.logIfContextDebugOn("----Popping form context %s for evaluating definition field to evaluate export item clauses for export statement", dataEntryTopForm.getFormType());
            executionContext.popFormContext();
        }
 

        FevString textBlockResult = new FevString("Text block result");

        // All records are formatted before anything is written, so that writePrelude can be given
        // the final line count.
        ArrayList<FevString> formattedData = formatData(allData, modelLengths);

        try {
            // For comma, tab and fixed formats the prelude gets one line per form; for XML the
            // count includes the declaration, the wrapper and the form tags as well.
            exportFileWriter.writePrelude(formattedData.size());
            for (FevString formattedLine : formattedData) {
                exportFileWriter.println(formattedLine);
            }
        }
        catch (FevExportException exportException) {
            throw exportException; //Parent can handle this
        }
        
        // The metadata, holding timestamps and an empty editing-messages entry, is passed to close
        // only after every line is written.
        FevExportProductionMetadata exportProductionMetaData = new FevExportProductionMetadata(new FevTimestamp());
        exportProductionMetaData.setEndTime(new FevTimestamp());
        FevEditingMessages editingMessages = FevEditingMessages.NO_MESSAGE; ;
        exportProductionMetaData.addEditingMessages(editingMessages);

        exportFileWriter.close(exportProductionMetaData);
    }

    /**
     * Dispatches on exportFormat, and only fixed columns needs the model lengths. Each formatter
     * returns lines ready for println. An unknown code goes to Log.fatal and returns null.
     */
    private ArrayList<FevString> formatData(ArrayList<FevPair<FevString,ArrayList<FevPair<FevString,FevString>>> > data, ArrayList<Integer> modelLengths) {
        switch (exportFormat){
        case EXPORT_FORMAT_COMMA_SEPARATED:
            return formatCommaSeparatedData(data);
        case EXPORT_FORMAT_TAB_DELIMITED:
            return formatTabDelimitedData(data);
        case EXPORT_FORMAT_JSON:
            return formatJSONData(data);
        case EXPORT_FORMAT_XML:
            return formatXMLData(data);
        case EXPORT_FORMAT_FIXED_COLUMNS:
            return formatFixedColumnData(data,modelLengths );
        default:
            Log.fatal("Unknown export format: %d", exportFormat);
            return null;
        }

    }

    /**
     * Joins each form's field texts with commas, with no trailing separator and no header row,
     * giving one line per form; texts a, b, c give the line a,b,c. An empty record gives an empty
     * line.
     */
    private ArrayList<FevString>
        formatCommaSeparatedData(ArrayList<FevPair<FevString,ArrayList<FevPair<FevString,FevString>>> > allData) {

        ArrayList<FevString> lines = new ArrayList<FevString>();

    
        for(FevPair<FevString,ArrayList<FevPair<FevString,FevString>>> pairList : allData){

            ArrayList<FevPair<FevString,FevString>> dataValue = pairList.getSecond();
            FevStringBuilder sb = new FevStringBuilder();
            for (int i = 0; i < dataValue.size(); i++) {
                FevPair<FevString,FevString> pair = dataValue.get(i);
                sb.append(pair.getSecond());
                if (i< dataValue.size()-1){
                    sb.append(FevChar.COMMA);
                }
            }
            lines.add(sb.toFevString());
        }
        return lines;
    }

    /**
     * Same join as the comma format but with tab separators. Unlike the comma path, values reach
     * this method with their separator character still in them.
     */
    private ArrayList<FevString>
    formatTabDelimitedData(ArrayList<FevPair<FevString,ArrayList<FevPair<FevString,FevString>>> > allData) {

        ArrayList<FevString> lines = new ArrayList<FevString>();
    
        for(FevPair<FevString,ArrayList<FevPair<FevString,FevString>>> pairList : allData){

            ArrayList<FevPair<FevString,FevString>> dataValue = pairList.getSecond();
            FevStringBuilder sb = new FevStringBuilder();
            for (int i = 0; i < dataValue.size(); i++) {
                FevPair<FevString,FevString> pair = dataValue.get(i);
                sb.append(pair.getSecond());
                if (i< dataValue.size()-1){
                    sb.append(FevChar.TAB);
                }
            }
            lines.add(sb.toFevString());
        }
        return lines;
   
    }


  
    /**
     * Builds one JSON object per form that maps each encoded label to its encoded text, and
     * collects the objects in an array. The array is stored under the name taken from the
     * jsonDataName message, and the form code is not included. The dump of that document becomes
     * the output lines.
     */
    private ArrayList<FevString>
        formatJSONData(ArrayList<FevPair<FevString,ArrayList<FevPair<FevString,FevString>>> > allData)  {


        FevJSON json = new FevJSON("");
        FevJSONArrayValue  arrayValue = new FevJSONArrayValue ();

        for(FevPair<FevString,ArrayList<FevPair<FevString,FevString>>> pairList : allData){

            ArrayList<FevPair<FevString,FevString>> dataValue = pairList.getSecond();

            FevJSONObjectValue jsonObjectValue = new FevJSONObjectValue();

            for(FevPair<FevString,FevString> pair : dataValue){        
                FevJSONStringValue jsonStringValue1 = new FevJSONStringValue(pair.getFirst().JSONEncode());
                FevJSONStringValue jsonStringValue2 = new FevJSONStringValue(pair.getSecond().JSONEncode());
                jsonObjectValue.add(jsonStringValue1,jsonStringValue2);
            }
            arrayValue.add(jsonObjectValue);
        }

        
        FevString jsonDataName = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "jsonDataName");
        
        json.add(jsonDataName.toString(), arrayValue);

        return json.getDumpFevStrings();
    }

    /**
     * Every label, text and form code goes through XMLEncode. With f forms and n clauses the
     * result has 3 + f × (n + 2) lines; for example 2 forms of 3 fields give 13 lines.
     */
    private ArrayList<FevString>
        formatXMLData( ArrayList<FevPair<FevString,ArrayList<FevPair<FevString,FevString>>> > allData) {

        ArrayList<FevString> lines = new ArrayList<FevString>();
        // The layout is a declaration line, then a root "export" element holding for each form a
        // "form" element with its encoded form code as an attribute. That element holds one
        // "field" child per field with the encoded label as an attribute, for example
        // "<field label=\"Name\">Smith</field>".
        lines.add(new FevString("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));
        lines.add(new FevString("<export>"));
        String lineFormat = "<field label=\"%s\">%s</field>";
        
        for(FevPair<FevString,ArrayList<FevPair<FevString,FevString>>> pairList : allData){
            ArrayList<FevPair<FevString,FevString>> dataValue = pairList.getSecond();
            FevString encodedFormCode = pairList.getFirst().XMLEncode();
            
            String startTag = String.format("<form code=\"%s\">",encodedFormCode);
            String endTag = "</form>";
            lines.add(new FevString(startTag));
            
            for (int i = 0; i < dataValue.size(); i++) {
                FevPair<FevString, FevString> pair = dataValue.get(i);
                String xmlString = String.format(lineFormat, pair.getFirst().XMLEncode(), pair.getSecond().XMLEncode());
                lines.add(new FevString(xmlString));
            }
            lines.add(new FevString(endTag));
        }
        lines.add(new FevString("</export>"));
        return lines;
    }
    
    
    /**
     * Gives each field a fixed width equal to its clause's model length, with no separator. Longer
     * texts are cut to that width and shorter ones are padded with spaces by prePadToLength. With
     * lengths 3 and 5, texts abcd and xy become abc followed by xy padded to 5 characters, an
     * 8-character line.
     */
    private ArrayList<FevString>
    formatFixedColumnData(ArrayList<FevPair<FevString,ArrayList<FevPair<FevString,FevString>>> > allData, ArrayList<Integer> modelLengths) {

        ArrayList<FevString> lines = new ArrayList<FevString>();
    
        for(FevPair<FevString,ArrayList<FevPair<FevString,FevString>>> pairList : allData){
            FevStringBuilder sb = new FevStringBuilder();
            ArrayList<FevPair<FevString,FevString>> dataValue = pairList.getSecond();
            for (int i = 0; i < dataValue.size(); i++) {
                FevPair<FevString,FevString> pair = dataValue.get(i);
                
                // Index i is the clause index. This lines up because every record holds exactly
                // one pair per clause and modelLengths was built from the same clause list.
                int modelLength =   modelLengths.get(i);
                FevString dataString = pair.getSecond();
                if (dataString.length()>modelLength){
                    dataString = dataString.substring(0, modelLength);
                }
                else{
                    dataString = dataString.prePadToLength(modelLength, FevChar.SPACE);
                }
                sb.append(dataString);
            }
            lines.add(sb.toFevString());
          }

         
        return lines;
    }
    
    
    /**
     * Runs the statement on the central side through a temporary assignment. The statement is
     * wrapped in a procedure with a null parent and a one-element list, that procedure is
     * executed, and the assignment is terminated before the output is fetched. An export stack is
     * then created from the same export specification and filled with the central result.
     */
    private void sendToServerForExecution(FevExecutionContext executionContext) {
        FevMicroManagedAssignment assignment = new FevMicroManagedAssignment(FevLocalMain.getLocalMain().getDBVersion(),
                FevVemp.getRandomAssistant(), new FevString("Execute Test Export"));
        // Both settings are made before start is called.
        assignment.setLocalSessionType(4);
        assignment.setPerformOnFormeverCentral(true);

        assignment.start();
        ArrayList<FevStatement> statementList = new ArrayList<FevStatement>();
        statementList.add(this);

        FevProcedureStatement procedureStatement = new FevProcedureStatement(null, statementList);

        assignment.executeProcedure(procedureStatement, executionContext);

        assignment.terminate();

      
        FevExportSpecification exportSpecification = executionContext.getExportSpecification();
        FevExportStack exportStack = exportSpecification.createNewExportStack(executionContext);

        exportStack.addExportDataFromCentral(exportSpecification);


    }

    /**
     * Only valid on a thread that is a FevCentralRequestHandlerThread; on any other thread the
     * cast throws ClassCastException.
     */
    private FevCentralInstanceSession getServerSession() {
        FevCentralRequestHandlerThread serverRequestThread = (FevCentralRequestHandlerThread) Thread.currentThread();
        return (FevCentralInstanceSession) serverRequestThread.getSession();
    }

    /**
     * parentParseElement must be a FevStatement or the cast throws ClassCastException. The default
     * clause the constructor gives the copy is replaced in copyData.
     */
    public FevExportStatement copy(FevParseElement parentParseElement) {
        FevExportStatement copy = new FevExportStatement((FevStatement) parentParseElement);

        copy.copyData(this);
        return copy;
    }

    /**
     * Deep-copies the flags, the form stack expression and the clauses, reparenting the copies to
     * the new statement, while exportName is shared by reference. Fields not set here, such as
     * expanded, the previous stack expression and path, and the next error message ID, keep the
     * values the constructor gave the copy.
     */
    private void copyData(FevExportStatement source) {
        super.copyData(source);

        listOpsDisplayedFlags = new ArrayList<Boolean>();
        for (int i = 0; i < source.listOpsDisplayedFlags.size(); i++) {
            listOpsDisplayedFlags.add(source.listOpsDisplayedFlags.get(i));
        }

        exportName = source.exportName;

        formStackExpression = source.formStackExpression.copy(this);

        exportItemClauses = new ArrayList<FevExportItemClause>();
        for (FevExportItemClause exportItemClause : source.exportItemClauses) {
            FevExportItemClause itemCopy = exportItemClause.copy(this);
            exportItemClauses.add(itemCopy);
        }

        exportFormat = source.exportFormat;
    }

    /**
     * Writes, between handle markers, the export name, the form stack expression, the clause
     * count, each clause and the format code. readStatementData_V0 reads in this same order. The
     * flags and expansion states are not written.
     */
    public void writeStatementData(FevOutputStream out) throws FevStreamException {
        out.writeHandleStartMarker(handle);
        exportName.write(out);
        formStackExpression.write(out);

        out.writeInt(exportItemClauses.size());

        for (FevExportItemClause exportItemClause : exportItemClauses) {
            exportItemClause.write(out);
        }

        out.writeInt(exportFormat);
        out.writeHandleEndMarker(handle);

    }

    /**
     * After the versioned read, the version is set to CURRENT_VERSION and setUpNonPersistentState
     * rebuilds one false flag per clause read, so the two lists are the same size again.
     */
    public void readStatementData(FevInputStream in) throws FevStreamException {
        switch (getVersion()) {
            case 0:
                readStatementData_V0(in);
                break;
            default:
                Log.fatal("Unknown version for FevExportStatement: %d", getVersion());
                break;

        }

        setVersion(CURRENT_VERSION);
        setUpNonPersistentState();
    }

    /**
     * Reads the fields in the order writeStatementData writes them and replaces the clause list
     * with exactly the streamed count, which may be zero. Each clause is read through the generic
     * clause reader and cast, so a record of another clause type throws ClassCastException.
     */
    public void readStatementData_V0(FevInputStream in) throws FevStreamException {
        in.readHandleStartMarker(handle);
        exportName = FevStatefulText.constructFevStatefulTextFromInputStream(in);
        formStackExpression = FevFormStackExpression.constructFormStackExpressionFromInputStream(this, in);

        int numberExportItemClauses = in.readInt();
        exportItemClauses = new ArrayList<FevExportItemClause>();
        for (int i = 0; i < numberExportItemClauses; i++) {
            FevExportItemClause exportItemClause =
                    (FevExportItemClause) FevExportItemClause.constructStatementClauseFromInputStream(this, in);
            exportItemClauses.add(exportItemClause);
        }

        exportFormat = in.readInt();
        in.readHandleEndMarker(handle);
    }

    /**
     * Rebuilds the state that is not streamed: one list-ops display flag, initially off, per export item clause.
     */
    private void setUpNonPersistentState() {
        listOpsDisplayedFlags = new ArrayList<Boolean>();

        for (int i = 0; i < exportItemClauses.size(); i++) {
            listOpsDisplayedFlags.add(false);
        }
    }

    /**
     * Reads a whole statement record with no parent and checks its type; a record of another
     * statement type reaches Log.fatal before the cast.
     */
    public static FevExportStatement constructFevExportStatementFromInputStream(FevInputStream in) throws FevStreamException {
        FevStatement statement = FevStatement.constructStatementFromInputStream(null, in);
        if (!(statement instanceof FevExportStatement)) {
            Log.fatal("Expecting FevExportStatement. Found: %s", statement.getClass());
        }
        return (FevExportStatement) statement;

    }


  
    public static FevString getStaticLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    public FevString getLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    /**
     * Answers visibility for the groups in LAYOUT_SCRIPT, matched ignoring case. The margin group
     * always shows, the hidden-buttons notice follows the export set's save button state, the CSV
     * notice shows only for the comma format, and the clause list shows only once a stack is
     * chosen. Any other ID goes to Log.fatal and returns false.
     */
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
        if (groupID.equalsIgnoreCase("marginGroup")) {
            return true;
        }
        else if (groupID.equalsIgnoreCase("ButtonsHiddenMessageGroup")) {
            return getExportSet().isSaveButtonHidden();
            
        }
        else if (groupID.equalsIgnoreCase("CSVGroup")) {
            return exportFormat==EXPORT_FORMAT_COMMA_SEPARATED;            
        }
        else if (groupID.equalsIgnoreCase("formStackChosenGroup")) {
            return formStackExpression.isPointingToAFormStack();
        }
        Log.fatal("Unknown groupID: %s", groupID);
        return false;
    }

    /**
     * Returns the index of the option to display. That is the format code for exportFormat, 1 or 0
     * for the expansion choices (1 when expanded), and 0 for the one-option choices. expandExport
     * reads the clause at the current list member index, so it depends on being asked during list
     * layout.
     */
    public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
        if (stateID.equalsIgnoreCase("TestExport")) {
            return 0;
        }
        else if (stateID.equalsIgnoreCase("addExportField")) {
            return 0;
        }
        else if (stateID.equalsIgnoreCase("exportFormat")) {
            return exportFormat;
        }
        else if (stateID.equalsIgnoreCase("exportField")) {
            return 0;
        }
        else if (stateID.equalsIgnoreCase("expand")) {
            return isExpanded() ? 1 : 0;
        }
        else if (stateID.equalsIgnoreCase("expandExport")) {
            int listMemberIndex = parseContext.getCurrentListMemberIndex();
            return exportItemClauses.get(listMemberIndex).isExpanded() ? 1 : 0;
        }
        Log.fatal("Invalid state ID for getting choice value: %s",stateID);

        return -1;
    }

 
    /**
     * Pushes the stack members' master form while the clause list inside formStackChosenGroup is
     * laid out. When no master form is found nothing is pushed, and the matching pop returns to a
     * previous mark rather than removing a fixed count.
     */
    public void pushStateIntoParseContext(String stateID, FevParseContext parseContext) {
        checkID(stateID,"formStackChosenGroup");
        FevMasterForm formStackMasterForm = formStackExpression.getMasterFormOfFormStackMembers(parseContext.getDBState());
        if (formStackMasterForm != null) {
            parseContext.pushMasterForm(formStackMasterForm);
        }
    }

    public void popStateFromParseContext(String stateID, FevParseContext parseContext) {
        checkID(stateID,"formStackChosenGroup");
        parseContext.popMasterFormStackToPreviousMark();
    }

    /**
     * The tab stop is 100 unless the parent panel is narrower, in which case the panel width
     * divided by 10, minus the accumulated indent, minus 22 caps it. For width 800 and indent 4
     * that is 80 − 4 − 22 = 54. Without a parent panel the stop stays at 100.
     */
    public int getDynamicTabStop(FevDirectLayout layout, FevDIState diState) {
        int tabStop = 100;
        FevLayoutClerkedPanel parentLayoutClerkedPanel = layout.getParentLayoutClerkedPanel();
        if (parentLayoutClerkedPanel != null) {
            int indent = layout.getAccumulatedIndent();
            int width = parentLayoutClerkedPanel.getWidth();
            int widthInCharacters = width / 10;

            int maxTab = widthInCharacters - indent - 22;

            tabStop = Math.min(tabStop, maxTab);
        }
        return tabStop;
    }
 
    /**
     * Handles choice clicks by ID. The list member index is read up front but is used only by the
     * per-clause choices. Unknown IDs go to Log.fatal and return null instead of NO_MESSAGE.
     */
    public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject,
            FevPoint clickedCharacterPoint) {
        String stateID = choiceStateObject.getID();
        int listMemberIndex = parseContext.getCurrentListMemberIndex();
        
        
        if (stateID.equalsIgnoreCase("TestExport")) {
            testExport();
        }
        else if (choiceStateObject.getID().equalsIgnoreCase("exportField")) {
            // Toggles list operations for the clicked clause, turns them off for every other
            // clause and collapses all clauses, so that isEditMode shows operations on that clause
            // alone.
            boolean editMode = listOpsDisplayedFlags.get(listMemberIndex);
            listOpsDisplayedFlags.set(listMemberIndex, !editMode);
            turnOffListOpDisplayForAllButThis(listMemberIndex);
            collapseAll();
        }
        else if (stateID.equalsIgnoreCase("exportFormat")) {
            // Cycles through the formats in order. From fixed columns (4) the increment gives 5,
            // which is above MAXIMUM_EXPORT_FORMAT, so it wraps to comma separated (0).
            exportFormat++;
            if (exportFormat>MAXIMUM_EXPORT_FORMAT){
                exportFormat = EXPORT_FORMAT_COMMA_SEPARATED;
            }
        }
        else if (choiceStateObject.getID().equalsIgnoreCase("expand")) {
            // Expanding or collapsing, whether of the statement or of one clause, hides list
            // operations on every clause.
            setExpanded(!isExpanded());
            turnOffAllListOpsDisplayFlags();
        }
        
        else if (choiceStateObject.getID().equalsIgnoreCase("expandExport")) {
            exportItemClauses.get(listMemberIndex).toggleExpanded();
            turnOffAllListOpsDisplayFlags();
        }
 
        else {
            Log.fatal("Invalid stateID for choice click. %s",stateID);
            return null;
        }
        
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Collapses every clause except the one at the given index. The −1 passed by collapseAll
     * matches no index, so every clause collapses; turnOffAllListOpsDisplayFlags uses −1 the same
     * way.
     */
    private void collapseAllButThis(int excludedDefinitionIndex) {
        for (int exportItemClauseIndex = 0; exportItemClauseIndex < exportItemClauses.size(); exportItemClauseIndex++) {
            if (exportItemClauseIndex != excludedDefinitionIndex) {
                exportItemClauses.get(exportItemClauseIndex).setExpanded(false);
            }
        }
    }

    private void collapseAll() {
        collapseAllButThis(-1);
    }

    /**
     * Sets every flag but the excluded one to false; the excluded flag keeps its value.
     */
    private void turnOffListOpDisplayForAllButThis(int excludedExportItemClauseIndex) {
        for (int exportItemClauseIndex = 0; exportItemClauseIndex < exportItemClauses.size(); exportItemClauseIndex++) {
            if (exportItemClauseIndex != excludedExportItemClauseIndex) {
                listOpsDisplayedFlags.set(exportItemClauseIndex, false);
            }
        }
    }

    private void turnOffAllListOpsDisplayFlags() {
        turnOffListOpDisplayForAllButThis(-1);
    }

    /**
     * Only the formStack chooser is served; any other ID goes to Log.fatal and returns null.
     */
    public FevMasterFormFormStackPath getCurrentMasterFormFormStackPath(String stateObjectID) {
        if (stateObjectID.equalsIgnoreCase("formStack")) {
            return formStackExpression.getMasterFormFormStackPath();
        }
        Log.fatal("Invalid ID for getCurrentMasterFormFormStackPath : %s", stateObjectID);
        return null;
    }

    public boolean showOrganizationFormStackChoices(FevParseContext parseContext, String stateID) {
        return true;
    }

    /*
     * On form stack selected click:
     * 
     * 1. if the formStackExpression is pointing to a form stack then keep it as
     * the previous form stack. 2. if the previous form stack and the newly
     * selected one have different master form types, reset the export item
     * clauses to a single new one. 3. point the formStackExpression at the
     * selected form stack. 4. update the save and test button visibility and
     * the error messages.
     */

    public FevEditingMessages handleFormStackSelectedClick(FevParseContext parseContext,
            FevDIFormStackChooserState formStackChooserState, FevMasterFormFormStackPath masterFormFormStackPath) {

        checkID(formStackChooserState, "formStack");

        // The current expression is replaced below by a new object rather than changed, so this
        // reference keeps the old stack.
        if (formStackExpression.isPointingToAFormStack()) {
            previousFormStackExpression = formStackExpression;
        }

        // On a first selection the previous expression points nowhere and the clauses are kept.
        // When both the old and new stacks exist and their master form types differ, the clause
        // list is reset to one new clause and the flags are rebuilt to match.
        if (previousFormStackExpression.isPointingToAFormStack() && masterFormFormStackPath.isPointingToAFormStack()){
            FevMasterForm previousFormStackMasterForm = previousFormStackExpression
                    .getMasterFormOfFormStackMembers(parseContext.getDBState());
            FevMasterForm newFormStackMasterForm = masterFormFormStackPath
                    .getMasterFormOfTargetFormStackMembers(parseContext.getDBState());
            if (!previousFormStackMasterForm.getFormType().equals(newFormStackMasterForm.getFormType())) {
                // Master form changed => reset the export item clauses
                exportItemClauses = new ArrayList<FevExportItemClause>();
                exportItemClauses.add(new FevExportItemClause(this));
                setUpNonPersistentState();
            }
        }

        formStackExpression = new FevFormStackExpression(this, masterFormFormStackPath); //Change form stack


        FevExportSet exportSet = getExportSet();

        // Save and test become visible only for a selected stack whose clauses are all defined; a
        // path that is not a selected stack hides them. The selection page gets a scroll bar the
        // first time a selected stack is chosen.
        if (masterFormFormStackPath.isPointingToASelectedFormStack()) {
            previousMasterFormFormStackPath = masterFormFormStackPath;
            if (allItemClauesDefined(parseContext)) {
                exportSet.setSaveAndTestButtonVisibility(true);
            }
            
            if (exportSet.getExportSetSelectionPage().getScrollBar()==null){
                exportSet.getExportSetSelectionPage().setUpScrollBar();
            }
        }

        else {
            exportSet.setSaveAndTestButtonVisibility(false);
        }

        // Off-screen buffers are invalidated before the error messages are recomputed for the new
        // stack.
        exportSet.invalidateAllOffScreenBuffers();

        handleMessages(parseContext.getDBState());

        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Reaches the export set through the containing export field's parent form, cast to
     * FevMasterForm, and then its export panel. This requires the statement to sit in an export
     * field of a master form.
     */
    public FevExportSet getExportSet() {
        return ((FevMasterForm)getContainingExportField().getParentForm()).getExportPanel().getParentExportSet();
    }

    /**
     * Returns false for an empty clause list, unlike areAllOperandsComplete, which returns true
     * there. Otherwise it returns true only when every clause is completely defined.
     */
    public boolean allItemClauesDefined(FevParseContext parseContext) {
        if (exportItemClauses.size()==0){
            return false;
        }
        for (FevExportItemClause exportItemClause:exportItemClauses){
            if (!exportItemClause.isCompletelyDefined(parseContext.getDBState())){
                return false;
            }
        }
        return true;
      }

    public FevMasterFormFormStackPath getPreviousMasterFormFormStackPath(String ID) {
        return previousMasterFormFormStackPath;
    }

    public boolean showTopLevelFormStackChoices(FevParseContext parseContext, String stateID) {
        return true;
    }

    /**
     * Filters the stacks the chooser offers. A stack is refused when its members' master form is a
     * reports, exports, server, calendar or currency type, is unset, or is an organization master
     * form. It is also refused when it is a definition stack whose last field has the same label
     * as the owning export field. Of the rest, an organization containing form accepts top-level
     * and definition stacks, and any other form also accepts backward reference and detail list
     * stacks.
     */
    public boolean isFormStackAppropriateForChoosing(FevParseContext parseContext, String stateObjectID,
            FevMasterFormFormStackPath masterFormFormStackPath) {
        if (stateObjectID.equalsIgnoreCase("formStack")) {
            FevMasterForm masterFormOfStackMembers = masterFormFormStackPath
                    .getMasterFormOfTargetFormStackMembers(parseContext.getDBState());
 
            masterFormOfStackMembers.getMasterFormKind();

            FevString formType = masterFormOfStackMembers.getFormType();
            if (FevFormAndFieldCharacteristics.isReportsFormType(formType) ||
                    FevFormAndFieldCharacteristics.isExportsFormType(formType) ||
                    FevFormAndFieldCharacteristics.isServerFormType(formType) ||
                    FevFormAndFieldCharacteristics.isCalendarFormType(formType) ) {
                return false;
            }

            if (formType.equals(FevMasterForm.UNSET_FORM_NAME)) {
                return false;
            }

            if (formType.equals(FevFormAndFieldCharacteristics.CURRENCY_FORM_TYPE)) {
                return false;
            }

            if (masterFormOfStackMembers.isOrganizationMasterForm()) {
                return false;
            }

            // The owner field must be a FevExportField; anything else reaches Log.fatal before the
            // cast.
            if (!(getOwnerField() instanceof FevExportField)) {
                Log.fatal("Expecting FevExportField. Found: %s", getOwnerField().getClassName());
            }
            FevExportField ownerExportField = (FevExportField) getOwnerField();

            FevMasterForm containingMasterForm = ownerExportField.getMasterForm();
            if (masterFormFormStackPath.isBasedOnADefinitionFormStack()) {
                FevString labelOfDefinition = masterFormFormStackPath.getLastComponent().getField(parseContext.getDBState()).getLabel();
                if(labelOfDefinition.equals(ownerExportField.getLabel())){
                    return false; //Do not allow picking a definition with the same label as the owning export field
                }
                
            }


            if (containingMasterForm.isOrganizationMasterForm()) {
                if (masterFormFormStackPath.isTopLevelFormStack()) {
                    return true;
                }
                else if (masterFormFormStackPath.isBasedOnADefinitionFormStack()) {
                    return true;
                }
                else {
                    return false;
                }
            }
            else {
                if (masterFormFormStackPath.isBasedOnADefinitionFormStack()) {
                    return true;
                }
                else if (masterFormFormStackPath.isBackwardReferenceFormStack()) {
                    return true;
                }
                else if (masterFormFormStackPath.isDetailListFormStack()) {
                    return true;
                }
                else if (masterFormFormStackPath.isTopLevelFormStack()) {
                    return true;
                }
                else {
                    return false;
                }
            }
        }
        else {
            Log.fatal("Unknown state ID: %s", stateObjectID);
        }
        return false;
    }

    /**
     * Hands layout of one list item to the clause at itemIndex.
     */
    public FevEditingMessages layoutItemInList(FevDirectLayout layout, FevDIListState listState, int itemIndex) {
        String stateID = listState.getID();
        if (stateID.equalsIgnoreCase("ExportItemClauseList")) {
            exportItemClauses.get(itemIndex).addStateToLayout(layout);
        }
        else {
            Log.fatal("Unknown list stateID: %s", stateID);
        }
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * The list length is the clause count; an unknown list ID gives −1 after Log.fatal.
     */
    public int getNumberInList(FevParseContext parseContext, FevDIListState listState) {
        String stateID = listState.getID();
        if (stateID.equalsIgnoreCase("ExportItemClauseList")) {
            return exportItemClauses.size();
        }
        else {
            Log.fatal("Unknown list stateID: %s", stateID);
        }
        return -1;
    }

    /**
     * An item shows its list operations only when its flag is on and its clause is collapsed.
     */
    public boolean isEditMode(FevParseContext parseContext, FevDIListState listState, int exportFieldIndex) {
        String stateID = listState.getID();
        if (stateID.equalsIgnoreCase("ExportItemClauseList")) {
            return listOpsDisplayedFlags.get(exportFieldIndex) && !exportItemClauses.get(exportFieldIndex).isExpanded();
        }

        else {
            Log.fatal("Unknown stateID: %s", stateID);
        }

        return false;
    }

    /**
     * Returns a new five-entry copy of the existing flags, one per button in the list item's
     * button bar; existingFlags must hold at least five entries.
     */
    public boolean[] getOperatorOverrideFlags(FevDIListState listState,int listIndex, FevParseContext parseContext, boolean[] existingFlags) {
        boolean[] overrideFlags = new boolean[5];

        for (int i = 0; i < 5; i++) {
            overrideFlags[i] = existingFlags[i];
        }

        return overrideFlags;
    }

    /**
     * Tells the clause that it is no longer being edited before removing it. The flag at the same
     * index is removed too so the two lists stay aligned; remove with an int argument removes by
     * position. Messages are then recomputed.
     */
    public FevEditingMessages deleteListMember(FevParseContext parseContext, FevDIListState listState, int clauseIndex) {
        String stateID = listState.getID();
        if (stateID.equalsIgnoreCase("ExportItemClauseList")) {
            exportItemClauses.get(clauseIndex).setBeingEdited(false,parseContext.getDBState());
            exportItemClauses.remove(clauseIndex);
            listOpsDisplayedFlags.remove(clauseIndex);
        }
        else {
            Log.fatal("Unknown list stateID: %s", stateID);
        }

        handleMessages(parseContext.getDBState());

        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * The new clause takes the next unique error message ID and is inserted with a false flag at
     * the same index. Save and test are hidden after any insertion, and messages are recomputed.
     */
    public FevEditingMessages insertBeforeInList(FevParseContext parseContext, FevDIListState listState, int clauseIndex) {
        String stateID = listState.getID();
        if (stateID.equalsIgnoreCase("ExportItemClauseList")) {
            FevExportItemClause exportItemClause = new FevExportItemClause(this);
            exportItemClause.setExportItemClauseUniqueErrorMessageID(exportItemUniqueErrorMessageID++);
            exportItemClauses.add(clauseIndex, exportItemClause);
            getExportSet().setSaveAndTestButtonVisibility(false);
            
            listOpsDisplayedFlags.add(clauseIndex, false);
        }
        else {
            Log.fatal("Unknown list stateID: %s", stateID);
        }

        handleMessages(parseContext.getDBState());

        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Same as insertBeforeInList but at clauseIndex + 1, so inserting after the last clause
     * appends.
     */
    public FevEditingMessages insertAfterInList(FevParseContext parseContext, FevDIListState listState, int clauseIndex) {
        String stateID = listState.getID();
        if (stateID.equalsIgnoreCase("ExportItemClauseList")) {
            FevExportItemClause exportItemClause = new FevExportItemClause(this);
            exportItemClause.setExportItemClauseUniqueErrorMessageID(exportItemUniqueErrorMessageID++);

            exportItemClauses.add(clauseIndex + 1, exportItemClause);
            listOpsDisplayedFlags.add(clauseIndex + 1, false);
            getExportSet().setSaveAndTestButtonVisibility(false);
        }
        else {
            Log.fatal("Unknown list stateID: %s", stateID);
        }

        handleMessages(parseContext.getDBState());

        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Removes the clause and its flag and reinserts both one place earlier, so clauseIndex must be
     * at least 1. For clauses A, B, C and index 2, the list becomes A, C, B.
     */
    public FevEditingMessages moveUp(FevParseContext parseContext, FevDIListState listState, int clauseIndex) {
        String stateID = listState.getID();
        if (stateID.equalsIgnoreCase("ExportItemClauseList")) {
            FevExportItemClause exportItemClause = exportItemClauses.remove(clauseIndex);
            boolean listOp = listOpsDisplayedFlags.remove(clauseIndex);
            exportItemClauses.add(clauseIndex - 1, exportItemClause);
            listOpsDisplayedFlags.add(clauseIndex - 1, listOp);
        }
        else {
            Log.fatal("Unknown list stateID: %s", stateID);
        }

        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Mirror of moveUp that reinserts one place later, so clauseIndex must be below the last
     * index. For A, B, C and index 0, the list becomes B, A, C.
     */
    public FevEditingMessages moveDown(FevParseContext parseContext, FevDIListState listState, int clauseIndex) {
        String stateID = listState.getID();
        if (stateID.equalsIgnoreCase("ExportItemClauseList")) {
            FevExportItemClause exportItemClause = exportItemClauses.remove(clauseIndex);
            boolean listOp = listOpsDisplayedFlags.remove(clauseIndex);
            exportItemClauses.add(clauseIndex + 1, exportItemClause);
            listOpsDisplayedFlags.add(clauseIndex + 1, listOp);
        }
        else {
            Log.fatal("Unknown list stateID: %s", stateID);
        }

        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Fills the proxies used in this statement's messages. ~fieldName~ becomes the containing
     * export field's label and ~fieldLabel~ becomes the current list clause's field label; other
     * names go to the superclass.
     */
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
        if (proxyName.equalsIgnoreCase("~fieldName~")) {
            return getContainingExportField().getLabel();
        }
        else if (proxyName.equalsIgnoreCase("~fieldLabel~")) {
            return exportItemClauses.get(parseContext.getCurrentListMemberIndex()).getFieldLabel(parseContext);
        }
        else {
            return super.getProxyFromLayoutableObject(parseContext, proxyName);
        }
    }

    /**
     * The wait cursor is reset in the finally block, so it is restored even when the test export
     * throws.
     */
    public void testExport() {
        FevLocalFrame.setWaitCursor();
        try {
            actualTestExport();
        } finally {
            FevLocalFrame.setNormalCursor();
        }
    }

    /**
     * Builds a TEST export specification from the local director code, the current accounting
     * period, the export name, a timestamp and the format. The execution context carries that
     * specification and the active locale. The edited master forms that the export set depends on
     * are added to the context before execute routes the run.
     */
    public void actualTestExport() {

        FevExportSpecification exportSpecification =
                new FevExportSpecification(FevLocalMain.getLocalMain().getDirectorInfo().getDirectorCode(), FevLocalMain
                        .getLocalMain().getCurrentAccountingPeriodName(), getExportName().getText(), new FevTimestamp(),
                        new FevString("TEST"), exportFormat);
 

        FevExecutionContext executionContext = new FevExecutionContext();
        executionContext.setExportSpecification(exportSpecification);
        executionContext.setCurrentLocale(FevLayoutScriptManager.getDictionaryManger().getCurrentlyActiveLocale());
        
        FevMasterForm containingMasterForm = getContainingExportField().getMasterForm();
        
        // The containing field must belong to an export master form; other kinds reach Log.fatal.
        if(!containingMasterForm.isExportMasterForm()){
            Log.fatal("Expecting a export master form. Found: %s Form Type %s", containingMasterForm.getMasterFormKindDescription(),containingMasterForm.getFormType());
        }

        FevExportPanel containingExportPanel = containingMasterForm.getExportPanel();
        FevExportSet containingExportSet = containingExportPanel.getParentExportSet();
        ArrayList<FevMasterForm> editedMasterFormsDependedOn = containingExportSet.getEditedMasterFormsDependedOn();
        for (FevMasterForm masterForm : editedMasterFormsDependedOn) {
            executionContext.addMasterFormBeingEdited(masterForm);
        }

        execute(executionContext);

    }

    /**
     * Messages are removed when editing ends and recomputed when it begins. The check runs before
     * super.setBeingEdited so that isBeingEdited still reports the old state. Setting the state it
     * already has changes no messages here.
     */
    @Override
    public void setBeingEdited(boolean beingEdited, FevDBState dbState) {
        if (!beingEdited && isBeingEdited()) {
            removeAllMessages();
        }
        else if (beingEdited && !isBeingEdited()) {
            handleMessages(dbState);
        }
        super.setBeingEdited(beingEdited, dbState);
    }

    /**
     * Clears both messages and then sets each one whose condition holds, so both can show at once.
     * An empty clause list counts as complete here, so it raises at most the form stack message.
     */
    public void handleMessages(FevDBState dbState) {
        removeAllMessages();

        if (!formStackExpression.isPointingToAFormStack()) {
            setFormstackMustBeChosenMessage();
        }


        if (!areAllOperandsComplete(dbState)) {
            setAllTermsMustBeCompleteMessage();
        }
        
    }

    private void removeAllMessages() {
        removeAllTermsMustBeCompleteMessage();
        removeFormstackMustBeChosenMessage();
    }

    /**
     * Returns true for an empty list and stops at the first clause that is not completely defined.
     */
    private boolean areAllOperandsComplete(FevDBState dbState) {
        
        boolean allComplete = true;
        for (FevExportItemClause exportItemClause : exportItemClauses) {
            if (!exportItemClause.isCompletelyDefined(dbState)) {
                allComplete=false;
                break;
            }
        }

        return allComplete;
    }

    /**
     * Each message ID is the base ID plus a fixed offset, so every set and remove pair addresses
     * the same message.
     */
    private void setAllTermsMustBeCompleteMessage() {
        setErrorMessageAgainstField(getMessageLayoutID(), "allExportItemsMustBeComplete",
                getUniqueErrorMessageID() + ERROR_ALL_EXPORT_ITEMS_MUST_BE_COMPLETE);
    }

    private void removeAllTermsMustBeCompleteMessage() {
        removeErrorMessageFromField(getUniqueErrorMessageID() + ERROR_ALL_EXPORT_ITEMS_MUST_BE_COMPLETE);
    }

    private void setFormstackMustBeChosenMessage() {
        setErrorMessageAgainstField(getMessageLayoutID(), "formStackMustBeChosen", getUniqueErrorMessageID()
                + ERROR_FORM_STACK_NOT_CHOSEN);
    }

    private void removeFormstackMustBeChosenMessage() {
        removeErrorMessageFromField(getUniqueErrorMessageID() + ERROR_FORM_STACK_NOT_CHOSEN);
    }

    /**
     * Message texts are looked up by key under the layout ID returned by getMessageLayoutID;
     * getProxyFromLayoutableObject fills in ~fieldName~.
     */
    private static final String MESSAGE_SCRIPT = "" +
        "^layout:ExportStatementMessages^" +
            "^view:messages^" +
                "^message:ExportStatementDescription:Specify a process to export data.^" +
                "^message:PageNumber:Page Number^" +
                "^message:NumberPages:Number Of Pages^" +
                "^message:ExportRunDate:Export Run Date^" +
                "^message:ExportRunTime:Export Run Time^" +
                "^message:ExportHadErrors:The export generation had errors.^" +
                "^message:allExportItemsMustBeComplete:All the export fields must be complete in ~fieldName~.^" +
                "^message:formStackMustBeChosen:The export form stack must be chosen in ~fieldName~.^" +
                "^message:commaSeparatedExportFormat:Comma Separated^" +
                "^message:tabDelimitedExportFormat:Tab Delimited^" +
                "^message:JSONExportFormat:JSON^" +
                "^message:XMLExportFormat:XML^" +
                "^message:fixedColumnsExportFormat:Fixed columns^" +
                "^message:jsonDataName:data^" +
            "^/view^" +
        "^/layout^";

    public static FevString getStaticMessageScript() {

        return new FevString(MESSAGE_SCRIPT);
    }

    /**
     * Must match the layout name in MESSAGE_SCRIPT, because every getMessageText lookup in this
     * class uses it.
     */
    public static String getMessageLayoutID() {
        return "ExportStatementMessages";
    }

    @Override
    public FevString getStatementDescription() {
        return getStaticStatementDescription();
    }

    public static FevString getStaticStatementDescription() {
        return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "ExportStatementDescription");
    }
}
