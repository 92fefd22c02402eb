/*
 * Defines a script statement that, when run, either appends a new line to a detail-line (list)
 * field of the form being edited or creates a separate auxiliary top-level form, then copies
 * values into it through a list of assignment clauses. The same object also drives its own editor:
 * the layout script names groups, choices, a choice list, a form chooser and a list, and the
 * overridden callbacks below answer visibility, choice and list queries by those IDs and edit the
 * statement's fields in response. Each edit ends by rebuilding the statement's error messages. The
 * statement is persisted as an operation code, the operation's target and the clause list, and
 * older stored versions are read and upgraded on load.
 */
package com.lanrevel.fevparser.statement.createformstatement;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.FevSessionedThread;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevatomic.fevcode.FevSequenceCode;
import com.lanrevel.fev.fevatomic.inputspecification.code.FevCodeDataSubComponentSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.code.FevCodeInputSpecification;
import com.lanrevel.fev.fevatomic.reference.FevFormRef;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fev.fevforms.FevDataEntrySubForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fev.fevlist.FevFormContainer;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.formpanel.FevTopLevelDataEntryFormPanel;
import com.lanrevel.fevgdi.formset.FevDataEntryFormSet;
import com.lanrevel.fevgdi.formset.FevEntityDataEntryFormSet;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIChoiceListState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIMasterFormChooserState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIListState;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevFormContextStack;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.form.FevMasterFormPath;
import com.lanrevel.fevparser.statement.FevStatement;
import com.lanrevel.fevparser.statement.FevStatementClause;
import com.lanrevel.fevparser.statement.FevStatementElement;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * The operation field selects which target is meaningful: listFieldIndex for detail lines,
 * masterFormPath for created forms; the other target is kept but ignored by execution, saving and
 * completeness checks.
 */
public class FevCreateFormStatement extends FevStatement 
{
  /**
   * Version written by writeStatementData; readStatementData dispatches on the stored version and
   * then resets to this value, so a loaded statement is always saved again in the version 2
   * layout.
   */
  private static final byte CURRENT_VERSION = 2;  

  /**
   * Accepted by the editor and completeness checks but never written: writeStatementData reports a
   * fatal error for it and the version 2 reader rejects it.
   */
  private static final int OPERATION_NOT_SET = -1;
  /**
   * These two values double as the option positions of the determineOperation choice in the layout
   * script ("create detail lines" first, "create form" second), because
   * getChoiceValueFromLayoutableObject returns operation directly.
   */
  private static final int OPERATION_CREATE_DETAIL_LINE = 0;
  private static final int OPERATION_CREATE_FORM = 1;

  /**
   * Target of OPERATION_CREATE_FORM; starts as a path built from 0 and null, and
   * isPointingToAMasterForm on it decides whether the rest of the statement is shown and whether
   * it counts as defined.
   */
  private FevMasterFormPath masterFormPath;
  /**
   * Ordered field assignments applied to the new line or form at execution; order matters because
   * in the detail-line case each one runs on-change logic before the next.
   */
  private ArrayList<FevCreateFormStatementAssignmentClause> assignmentClauses;
  /**
   * Holds OPERATION_NOT_SET, OPERATION_CREATE_DETAIL_LINE or OPERATION_CREATE_FORM; any other
   * value is reported as fatal wherever it is switched on.
   */
  private int operation;
  /**
   * Field index, within the top master form, of the list field to add a line to; the constructor's
   * -100 is tested in pushStateIntoParseContext as "nothing chosen yet", and any negative value
   * counts as not set.
   */
  private int listFieldIndex;
  /**
   * True while the detail-line choice list should offer every candidate list field; false once one
   * is picked, so the list shows only the chosen field.
   */
  private boolean listFieldBeingChosen; 

  
  // <layout id="FevCreateFormStatement_LayoutObjects">

  private static final String LAYOUT_SCRIPT = 
    "^layout:CreateFormStatement^^view:init^^group:marginGroup:indent;4:backgroundColor;transparent^Create form statement\n" +
    "\n" +
    "^group:determineOperationGroup^\n" +
    "^choice:determineOperation:create detail lines;create form^ ^/group^" + 
    "^group:operationSetGroup^" +
      "^group:detailLineGroup^" +
        "^group:noListFieldGroup^\n" +
        "\n" +
        "There are no list fields on this form to create members for.^/group^" +
        "^group:hasListFieldGroup:update parse context^\n" +
        "\n" +
        "Create a line in the following detail line field:  " + 
        "^choiceList:detailLineChoiceList^\n" +
        "\n" +
        "^/group^" +
      "^/group^" +
    "^group:dataEntryFormGroup^ " +
      "Create form: " +
      "^masterFormChooser:masterFormChooser:Select form^\n" +
        "\n" +
        "^/group^" +
    "^group:restOfStatementGroup^" +
    "Select fields and the value to be copied to them (OPTIONAL): " +
    "^list:fieldSetupList^" +
    "^empty^\n" +
    "^choice:createFirstItem:Click here to create first value setup^ ^/empty^" +
    "^each^\n" +
    "^ListItem^" +
    "^tab:80^" +
    "^buttonBar:definitionBar:T;T;T;T;A^" +
    "^/each^" +
    "^/list^\n" +
    "^/group^" +
    "^/group^" + 
    "^/group^" + 
    "^/view^" +
    "^/layout^"; 

 // </layout>



  
  public FevCreateFormStatement(FevStatementElement parentStatementElement) 
    {
    // A new statement defaults to creating a form with no form chosen and an empty clause list, so
    // it starts incomplete until a master form is selected.
    super(parentStatementElement);
    masterFormPath = new FevMasterFormPath(0, null);
    assignmentClauses = new ArrayList<FevCreateFormStatementAssignmentClause>();
    operation = OPERATION_CREATE_FORM;
    listFieldIndex = -100;
    listFieldBeingChosen = true;
    handle = 20005;
    setVersion(CURRENT_VERSION);
    }

  @Override
  public void fixMasterFormVersions(long masterFormDBVersion) 
    {
    }

  @Override
  public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState)
    {
    return false; // TBD implement correctly
    }

  @Override
  public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState)
    {
    return null; // TBD implement correctly
    }

  /**
   * Reports whether the current thread is a sessioned thread whose session is a central-instance
   * session; any other thread type yields false.
   */
  private boolean isCentralExecution()
    {
    Thread t = Thread.currentThread();
    if (!( t instanceof FevSessionedThread))
      return false;
    FevSessionedThread sessionedThread = (FevSessionedThread) Thread.currentThread();
    return sessionedThread.getSession() instanceof FevCentralInstanceSession;
    }
  
  @Override
  public void execute(FevExecutionContext executionContext) 
    {
    // Execution creates interactive form lines and panels, so it is skipped entirely when the
    // statement runs inside a central-instance session.
    boolean runningOnCentral = isCentralExecution();
    if (runningOnCentral)
      return;
    
    FevTopLevelDataEntryForm topLevelDataEntryForm = executionContext.getTopDataEntryForm();
    FevListField listField;
    FevFormContextStack savedFormContextStack;
    FevDataEntrySubForm memberSubForm;
    FevFieldPath memberListFieldFieldPath;
    FevFormContainer memberFormContainer;
    FevDataEntryForm referencedForm;
    
    switch (operation)
      {
      case OPERATION_CREATE_DETAIL_LINE :
        // listFieldIndex is taken as a field index into the running top-level form; the cast
        // assumes the field there is a list field, as the editor only offers list fields.
        listField = (FevListField) topLevelDataEntryForm.getFieldFromForm(listFieldIndex);
        savedFormContextStack = executionContext.getFormContextStack();
        // handleAdd replaces the execution context's form context stack as a side effect, so the
        // stack saved just before is put back straight afterwards to keep the script's own
        // context.
        listField.getListPanel().handleAdd(); // this sets up the correct form context stack as well 
        executionContext.setFormContextStack(savedFormContextStack); // ...so it is really just a matter of overwriting it
        // Takes the last member as the line just added, which relies on handleAdd appending at the
        // end of the list.
        memberSubForm = (FevDataEntrySubForm) listField.getMember(listField.size() - 1);
        memberListFieldFieldPath = memberSubForm.getFieldPath();
        // The container addresses the new line through its field path from the top-level form, so
        // clause assignments land in that sub-form rather than in the top form.
        memberFormContainer = new FevFormContainer(topLevelDataEntryForm, memberListFieldFieldPath);
        for (FevCreateFormStatementAssignmentClause assignmentClause : assignmentClauses)
          {
          assignmentClause.setFieldValueAndRunOnChange(memberFormContainer, executionContext);
          // Running on-change logic can alter the form context stack again, so it is restored
          // after every clause and the next clause sees the same context as the first.
          executionContext.setFormContextStack(savedFormContextStack); // restore
          }
       
        // After assignments, each form-reference field of the new line is pointed at the form of
        // its type currently in the execution context, when that form is top-level; references
        // with no such context form, or one that is a sub-form, are left unchanged.
        for (FevField field : memberSubForm.getFieldList())
          {
          if (!(field.isFormRef()))
            continue;
          FevFormRef formRef = (FevFormRef) field;
          FevString formType = formRef.getFormTypeOfReferencedDataEntryForm();
          referencedForm = executionContext.getContextDataEntryForm(formType);
          if (!((referencedForm == null) || (!referencedForm.isTopLevel())))
            {
            FevTopLevelDataEntryForm topLevelContextDataEntryForm = (FevTopLevelDataEntryForm) referencedForm;
            FevString contextFormCode = topLevelContextDataEntryForm.getFormCode();
            formRef.setCodeOfReferencedDataEntryForm(contextFormCode);
            }
          }
        break;

      case OPERATION_CREATE_FORM :
        // Whether the enclosing procedure belongs to an action button decides both how the
        // auxiliary form is indexed and whether it is displayed.
        boolean generatedByActionButton = getContainingProcedureField().isActionProcedureField();
        FevFieldPath fieldPathToSubForm = executionContext.getContextFormContainer().getFieldPathToSubForm();
        FevFieldPath indexingFieldPath = fieldPathToSubForm; 
        // For an action button the procedure field's own path is appended, so each button keeps
        // its own auxiliary form under the same sub-form; otherwise one auxiliary form is kept per
        // sub-form path.
        if (generatedByActionButton)
          indexingFieldPath = fieldPathToSubForm.append(getContainingProcedureField().getFieldPath());
        FevTopLevelDataEntryForm auxiliaryForm = topLevelDataEntryForm.getAuxiliaryDataEntryForm(indexingFieldPath);
        // At most one auxiliary form is created per indexing path: if one exists, an action button
        // toggles its form set between shown and hidden, and otherwise the statement does nothing
        // further.
        if (auxiliaryForm != null)
          {
          if (generatedByActionButton)
            {
            FevDataEntryFormSet formSet = auxiliaryForm.getDataEntryFormPanel().getParentDataEntryFormSet();
            formSet.setVisible(!formSet.isVisible()); 
            }
          break;
          }
        FevMasterForm targetMasterForm = masterFormPath.getTargetMasterForm();
        FevTopLevelDataEntryForm auxillaryDataEntryTopForm = (FevTopLevelDataEntryForm) targetMasterForm.getNewTopLevelForm();
        // A new transaction form gets its accounting period from the execution context: the period
        // index is turned into a period reference by the fiscal calendar, and that reference's
        // fiscal year index and in-year period index are set on the form's period field.
        if (auxillaryDataEntryTopForm.isTransaction())
          {  
          FevField periodField = auxillaryDataEntryTopForm.getFieldFromForm(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_ACCOUNTING_PERIOD);
          FevAccountingPeriodRef accountingPeriodRef = (FevAccountingPeriodRef) periodField;
          int periodIndex = executionContext.getPeriodIndex();
          FevAccountingPeriodRef currentPeriodRef = FevLocalMain.getLocalMain().returnFiscalCalendar().getPeriodRefByPeriodIndex(periodIndex);
          accountingPeriodRef.setPeriod(currentPeriodRef.getFiscalYearIndex(), currentPeriodRef.getAccountingPeriodIndexInFiscalYear());
          }
        FevFormContainer auxillaryDataEntryFormContainer = new FevFormContainer(auxillaryDataEntryTopForm, new FevFieldPath());
        // Unlike the detail-line case, values are only set here with no on-change handling, and no
        // form context stack is saved or restored.
        for (FevCreateFormStatementAssignmentClause assignmentClause : assignmentClauses)
          assignmentClause.setFieldValue(auxillaryDataEntryFormContainer, executionContext);
           
        FevCode code = auxillaryDataEntryTopForm.getFevCodeField();
        FevCodeInputSpecification codeInputSpecification = code.getCodeInputSpecification();
        ArrayList<FevCodeDataSubComponentSpecification> subSecs = codeInputSpecification.getEntitySubComponentSpecs(); 
        // The form is marked auxiliary, given the context's database state and flagged new before
        // its code is built and defaults are applied.
        auxillaryDataEntryTopForm.setAuxiliary(true);
        auxillaryDataEntryTopForm.setDBState(executionContext.getDBState());
        auxillaryDataEntryTopForm.setNewForm(true);        
        // For each entity-reference part of the new form's code whose entity type is the running
        // top form's type, the code becomes the top form's code followed by unassigned characters
        // filling the rest; for example a total data length of 8 with an entity part of 5 appends
        // 3 unassigned characters.
        for (FevCodeDataSubComponentSpecification subSpec: subSecs)
          {
          if (subSpec.isEntityReferenceSubComponent())
            {
            FevString entityPartFormType = subSpec.getEntityPartFormType();
            if (entityPartFormType.equals(topLevelDataEntryForm.getFormType()))
              {
              int entityDataLength = subSpec.getDataLength(executionContext.getDBState());
              int dataLength = codeInputSpecification.getDataLength(executionContext.getDBState());
              FevString formCode = topLevelDataEntryForm.getFevCodeField().getFormCode();  
              FevString constructedCode = formCode.concat(FevString.getCharRepetition(FevSequenceCode.UNASSIGNED_CHAR, dataLength - entityDataLength));
              code.setDataString(constructedCode);
              }
            else
              Log.fatal("Cannot have an entity part (%s) that is not a refernce to the top form (%s)", entityPartFormType, topLevelDataEntryForm.getFormType());     
            }
          }
          
        // Defaults are applied only after the clause assignments and the code construction.
        targetMasterForm.setFieldsToDefaultValues(auxillaryDataEntryTopForm);
        // Registering under indexingFieldPath is what makes the lookup at the start of this case
        // find the form on later runs.
        topLevelDataEntryForm.addAuxiliaryTopLevelDataEntryForm(indexingFieldPath, auxillaryDataEntryTopForm);
        if (generatedByActionButton)
          this.showFormOnOffice(executionContext, topLevelDataEntryForm, auxillaryDataEntryTopForm);
        break;

      default :
        break;
      }
    
    } 
  
  private void showFormOnOffice(FevExecutionContext executionContext,
      FevTopLevelDataEntryForm topLevelDataEntryForm, FevTopLevelDataEntryForm auxillaryTopLevelDataEntryForm) 
    {
    // The new form set is anchored at the left edge (X1) of the parent form's panel and at the
    // top, y = 0.
    FevRectangle boundingRectangle = topLevelDataEntryForm.getDataEntryFormPanel().getBoundingRectangle();
    FevPoint point = new FevPoint(boundingRectangle.getX1(), 0);
    double scaleFactor = 0.0d;
    
    // The form set belongs to the same selection page as the parent form set, and its title comes
    // from the specialTitle message in MESSAGE_SCRIPT.
    FevEntityDataEntryFormSet formSet = new FevEntityDataEntryFormSet(topLevelDataEntryForm.getParentFormSet().getParentSelectionPage(), point);
    formSet.setSpecialTitle(FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "specialTitle"));
    formSet.setHasTitleArea(true);
    formSet.setExecutionContext(executionContext);
    formSet.setUpContext(auxillaryTopLevelDataEntryForm.getFormType(), auxillaryTopLevelDataEntryForm.getFormCode(), auxillaryTopLevelDataEntryForm);
    // The panel must be created from the form set before it can be fetched, have required fields
    // prepared and be added to the set.
    auxillaryTopLevelDataEntryForm.createTopLevelDataEntryFormPanel(formSet);
    FevTopLevelDataEntryFormPanel topLevelDataEntryFormPanel = auxillaryTopLevelDataEntryForm.getDataEntryFormPanel();
    auxillaryTopLevelDataEntryForm.setUpRequiredFieldsForEditing();
    formSet.addFormPanel(topLevelDataEntryFormPanel);
    if (scaleFactor > 0.00001d)
      formSet.setScaleFactor(scaleFactor);
    // The form set's ID string and form code are set to empty.
    formSet.setIDString(FevString.EMPTY);
    formSet.setFormCode(FevString.EMPTY);
    formSet.displayTopForm();

    // The new set is made subordinate to the parent form set on the office before the clerks'
    // states are set: the set's clerk goes to editing, and the panel's clerk is put at the end of
    // the event chain, editing starts on the form and that clerk goes to data entry.
    topLevelDataEntryForm.getParentFormSet().makePanelSubordinateAndDisplayOnFevOffice(formSet);
    formSet.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_EDITING);
    
    FevLocalMain.getLocalMain().getFevEventHandler().makeClerkEndOfChain(topLevelDataEntryFormPanel.getFevClerk());
    auxillaryTopLevelDataEntryForm.onEditStart();
    topLevelDataEntryFormPanel.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DATA_ENTRY);
    // Off-screen buffers are invalidated before the set is made visible, so the office is redrawn
    // with the new panel.
    FevLocalMain.getLocalMain().getFevOffice().invalidateAllOffScreenBuffers();
    formSet.setVisible(true);  
    }
  
  @Override
  public FevCreateFormStatement copy(FevParseElement parentParseElement) 
    {
    // Built through the constructor first, so copyData overwrites the defaults it sets.
    FevCreateFormStatement copy = new FevCreateFormStatement((FevStatementElement) parentParseElement);
    copy.copyData(this);
    return copy;
    }
  
  private void copyData(FevCreateFormStatement source)
    {
    // Parent state is copied first; the fields below then take the source's operation, list field
    // choice and master form path.
    super.copyData(source);
    
    operation = source.operation;
    listFieldIndex = source.listFieldIndex;
    listFieldBeingChosen = source.listFieldBeingChosen;
    masterFormPath = source.masterFormPath;
    // A fresh list is built and each clause's copy is given the new statement, so the two
    // statements do not share the list or its clause objects.
    assignmentClauses = new ArrayList<FevCreateFormStatementAssignmentClause>();
    for (FevCreateFormStatementAssignmentClause assignmentClause : source.assignmentClauses)
      assignmentClauses.add(assignmentClause.copy(this));
    }

  @Override
  public void writeStatementData(FevOutputStream out) throws FevStreamException 
    {
    // Layout: handle start marker, operation as int, then the list field index or the master form
    // path depending on the operation, the clause count, each clause, and the end marker;
    // readStatementData_V2 reads the same order.
    out.writeHandleStartMarker(handle);
    
    out.writeInt(operation);
    switch (operation)
      {
      case OPERATION_CREATE_DETAIL_LINE:
        out.writeInt(listFieldIndex);
        break;
      case OPERATION_CREATE_FORM:
        masterFormPath.write(out);
        break;
      default :
        Log.fatal("Invalid operation when saving: %d", operation);
        break;
      }
    out.writeInt(assignmentClauses.size());
    for (FevCreateFormStatementAssignmentClause assignmentClause : assignmentClauses)
      assignmentClause.write(out);
    
    out.writeHandleEndMarker(handle);
    }

    @Override
    public void readStatementData(FevInputStream in) throws FevStreamException 
      {
      // Each stored version has its own reader; the version is read from the stored data before
      // this call.
      switch (getVersion())
        {
        case 0 :
          readStatementData_V0(in);
          break;
        case 1 :
          readStatementData_V1(in);
          break;
        case 2 :
          readStatementData_V2(in);
          break;
        default:
          Log.fatal("Unknown version for FevCreateFormStatement: %d", getVersion());
        }
      setVersion(CURRENT_VERSION);
      // A stored non-negative list field index means a field was already picked, so the
      // detail-line choice list opens showing only that field.
      if (listFieldIndex >= 0)
        listFieldBeingChosen = false;
      }
    
   /**
    * A version 0 record holds only the clause count and the clauses, so operation and both targets
    * keep their constructor defaults.
    */
   public void readStatementData_V0(FevInputStream in) throws FevStreamException 
    {
    Log.fatal("Version 0 not handled.");
    in.readHandleStartMarker(handle);
    int numberAssignmentClauses = in.readInt();
    assignmentClauses = new ArrayList<FevCreateFormStatementAssignmentClause>();
    FevStatementClause assignmentClause;
    FevCreateFormStatementAssignmentClause createFormStatementAssignmentClause;
    for (int i = 0; i < numberAssignmentClauses; i++)
      {
      // Each clause is built from the stream with this statement passed in, and must come back as
      // a create-form assignment clause; any other kind is reported through Log.fatal.
      assignmentClause = FevStatementClause.constructStatementClauseFromInputStream(this, in);
      if (!(assignmentClause instanceof FevCreateFormStatementAssignmentClause))
        Log.fatal("Expecting FevCreateFormStatementAssignmentClause. Found: %s", assignmentClause.getClassName());
      createFormStatementAssignmentClause = (FevCreateFormStatementAssignmentClause) assignmentClause;
      assignmentClauses.add(createFormStatementAssignmentClause);
      }
    in.readHandleEndMarker(handle);
    }

    public void readStatementData_V1(FevInputStream in) throws FevStreamException 
    {
    in.readHandleStartMarker(handle);
    // Version 1 stored the operation as a boolean: true means detail line followed by the field
    // index, false means create form followed by the master form path.
    boolean createDetailLine = in.readBoolean();
    if (createDetailLine)
      {
      operation = OPERATION_CREATE_DETAIL_LINE;
      listFieldIndex = in.readInt();
      }
    else
      {
      operation = OPERATION_CREATE_FORM;
      masterFormPath = FevMasterFormPath.constructFevMasterFormPathFromInputStream(in);
      }
    int numberAssignmentClauses = in.readInt();
    assignmentClauses = new ArrayList<FevCreateFormStatementAssignmentClause>();
    FevStatementClause assignmentClause;
    FevCreateFormStatementAssignmentClause createFormStatementAssignmentClause;
    for (int i = 0; i < numberAssignmentClauses; i++)
      {
      assignmentClause = FevStatementClause.constructStatementClauseFromInputStream(this, in);
      if (!(assignmentClause instanceof FevCreateFormStatementAssignmentClause))
        Log.fatal("Expecting FevCreateFormStatementAssignmentClause. Found: %s", assignmentClause.getClassName());
      createFormStatementAssignmentClause = (FevCreateFormStatementAssignmentClause) assignmentClause;
      assignmentClauses.add(createFormStatementAssignmentClause);
      }
    in.readHandleEndMarker(handle);
    }

    public void readStatementData_V2(FevInputStream in) throws FevStreamException 
    {
    in.readHandleStartMarker(handle);
    // Version 2 stores the operation as an int; only the two real operations are accepted, and
    // which one it is decides whether an index or a path follows.
    operation = in.readInt();
    if (operation == OPERATION_CREATE_DETAIL_LINE)
      {
      listFieldIndex = in.readInt();
      }
    else if (operation == OPERATION_CREATE_FORM)
      {
      masterFormPath = FevMasterFormPath.constructFevMasterFormPathFromInputStream(in);
      }
    else
      Log.fatal("Operation not set on filed statement.");      
    
    int numberAssignmentClauses = in.readInt();
    assignmentClauses = new ArrayList<FevCreateFormStatementAssignmentClause>();
    FevStatementClause assignmentClause;
    FevCreateFormStatementAssignmentClause createFormStatementAssignmentClause;
    for (int i = 0; i < numberAssignmentClauses; i++)
      {
      assignmentClause = FevStatementClause.constructStatementClauseFromInputStream(this, in);
      if (!(assignmentClause instanceof FevCreateFormStatementAssignmentClause))
        Log.fatal("Expecting FevCreateFormStatementAssignmentClause. Found: %s", assignmentClause.getClassName());
      createFormStatementAssignmentClause = (FevCreateFormStatementAssignmentClause) assignmentClause;
      assignmentClauses.add(createFormStatementAssignmentClause);
      }
    in.readHandleEndMarker(handle);
    }


  /**
   * Each call returns a new FevString built from the layout script, available with and without an
   * instance.
   */
  public static FevString getStaticLayoutScript()
    {
    return new FevString(LAYOUT_SCRIPT);
    }
 
  @Override
  public FevString getLayoutScript()
  {
  return new FevString(LAYOUT_SCRIPT);
  }

  @Override
  public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID)
    {
    // Each group ID here matches a group in LAYOUT_SCRIPT; unmatched IDs are passed to the parent
    // class.
    if (groupID.equalsIgnoreCase("determineOperationGroup"))
      return !isCreatingFormsForced();
    else if (groupID.equalsIgnoreCase("operationSetGroup"))
      return operation != OPERATION_NOT_SET;
    else if (groupID.equalsIgnoreCase("detailLineGroup"))
      return operation == OPERATION_CREATE_DETAIL_LINE;
    else if (groupID.equalsIgnoreCase("noListFieldGroup"))
      return (getListFields(parseContext).size() == 0);
    else if (groupID.equalsIgnoreCase("hasListFieldGroup"))
      return getListFields(parseContext).size() > 0;
    else if (groupID.equalsIgnoreCase("dataEntryFormGroup"))
      return operation == OPERATION_CREATE_FORM;
    else if (groupID.equalsIgnoreCase("restOfStatementGroup"))
      {
      // For detail lines the clause list appears only once a list field exists and has been
      // picked; for create form it appears once a master form has been chosen.
      if (operation == OPERATION_CREATE_DETAIL_LINE)
        return getListFields(parseContext).size() > 0 && !listFieldBeingChosen; 
      else
        return masterFormPath.isPointingToAMasterForm();
      }
    else
      return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);  
    }
  
  
/**
 * True when the master form of the containing procedure field has no list fields at all.
 */
private boolean isCreatingFormsForced() 
  {
  return getContainingProcedureField().getMasterForm().getListFields().size() == 0;
  }

@Override
public void pushStateIntoParseContext(String stateID, FevParseContext parseContext)
    {
    // Entering hasListFieldGroup (marked "update parse context" in the layout) with no field
    // chosen yet, the first candidate list field is taken as the default, so the choice list
    // always has an index to show.
    if (stateID.equalsIgnoreCase("hasListFieldGroup"))
      {
      if (listFieldIndex == -100)
        {
        ArrayList<FevListField> listFields = getListFields(parseContext);
        // This group is visible only when getListFields is non-empty, so an empty list here is
        // reported as fatal.
        if (listFields.size() == 0) // this should not get called here if there are no list fields.
          Log.fatal("Expecting a non-empty list of list fields.");
        FevListField listField = listFields.get(0);
        FevMasterForm topMasterForm = parseContext.getTopOfContextStack();
        // The chosen field is stored as its index in the top master form, found by looking up the
        // list field's label there.
        listFieldIndex = topMasterForm.getIndexOfFieldFromForm(listField.getLabel());
        }
      }
    else
      super.pushStateIntoParseContext(stateID, parseContext);
    }

@Override
public void popStateFromParseContext(String stateID, FevParseContext parseContext)
    {
    // noListFieldGroup has no state to remove, so it is not passed to the parent class; every
    // other ID is.
    if (stateID.equalsIgnoreCase("noListFieldGroup"))
      {
      // nothing to pop for this group
      }
    else
      super.popStateFromParseContext(stateID, parseContext);
    }

@Override
public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID)
    {
    if (stateID.equalsIgnoreCase("determineOperation"))
      {
      // The operation value is the selected option index: 0 shows "create detail lines" and 1
      // shows "create form".
      return operation;
      }
    else if (stateID.equalsIgnoreCase("createFirstItem"))
      {
      // The createFirstItem choice offers a single option, so it always reports 0.
      return 0;
      }
    else
      Log.fatal("Unknown choice state id : %s", stateID); 
    return -1;
    }

@Override
public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint)
    {
    String stateID = choiceStateObject.getID();
    FevCreateFormStatementAssignmentClause assignmentClause;
    if (stateID.equalsIgnoreCase("determineOperation"))
      {
      // Clicking cycles the operation: 0 goes to 1, and 1 goes to 2, which exceeds
      // OPERATION_CREATE_FORM and wraps back to 0; from OPERATION_NOT_SET (-1) it moves to 0.
      operation++;
      if (operation > OPERATION_CREATE_FORM)
        operation = OPERATION_CREATE_DETAIL_LINE;
      }
    else if (stateID.equalsIgnoreCase("createFirstItem"))
      {
      // createFirstItem appears only in the list's empty block, so it adds the first, blank
      // clause.
      assignmentClause = new FevCreateFormStatementAssignmentClause(this);
      assignmentClauses.add(assignmentClause);
      }
    else
      {
      Log.fatal("Unknown choice state id : %s", stateID);  
      return null;
      }
    // Messages are rebuilt after every edit so they match the new state.
    handleMessages();
    return FevEditingMessages.NO_MESSAGE;
    }


@Override
public ArrayList<FevDIChoiceListState.FevChoiceListElement> getChoiceListTextFromLayoutableObject(FevParseContext parseContext, String stateID)
    {
    if (stateID.equalsIgnoreCase("detailLineChoiceList"))
      return getListOfListFields(parseContext);
    else
      Log.fatal("Unknown choice list state id : %s", stateID);  
    return null;
    }
 

/**
 * Candidate list fields are the top master form's list fields minus the transaction postings
 * field; the result is a new list, so callers may use it freely.
 */
public ArrayList<FevListField> getListFields(FevParseContext parseContext)
  {
  FevMasterForm topMasterForm = parseContext.getTopOfContextStack();
  ArrayList<FevListField> listFields = topMasterForm.getListFields();
  ArrayList<FevListField> editedlistFields = new ArrayList<FevListField>();
  for (FevListField listField : listFields)
    {
    if (!(listField.getLabel().equals(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_POSTINGS)))
      editedlistFields.add(listField);
    }
  return editedlistFields;
  }

 
 
public ArrayList<FevDIChoiceListState.FevChoiceListElement> getListOfListFields(FevParseContext parseContext)
    {
    FevMasterForm topMasterForm = parseContext.getTopOfContextStack();
    ArrayList<FevDIChoiceListState.FevChoiceListElement> listOfListFields = new ArrayList<FevDIChoiceListState.FevChoiceListElement>();
    FevString description;
    int index;
    
    ArrayList<FevListField> listFields = getListFields(parseContext);
    
    // While choosing with more than one candidate, every candidate is offered with its field index
    // in the top master form; with one candidate, or once chosen, only the field at listFieldIndex
    // is shown.
    if (listFieldBeingChosen && listFields.size() > 1)
      {
      for (FevListField listField : listFields)
        {
        description = listField.getLabel();
        index = topMasterForm.getIndexOfFieldFromForm(description);
        FevDIChoiceListState.FevChoiceListElement listElement = new FevDIChoiceListState.FevChoiceListElement(description, index);
        listOfListFields.add(listElement);
        }
      }
    else
      {
      // Relies on listFieldIndex being a valid field index, which pushStateIntoParseContext
      // ensures by defaulting it to the first candidate.
      FevField listField = topMasterForm.getFieldFromForm(listFieldIndex);
      description = listField.getLabel();
      FevDIChoiceListState.FevChoiceListElement listElement = new FevDIChoiceListState.FevChoiceListElement(description, listFieldIndex);
      listOfListFields.add(listElement);
      }
    return listOfListFields;
    }
   

  @Override
  public FevEditingMessages handleStateEventChoiceListClick(FevParseContext parseContext, FevDIState choiceStateObject, int choiceIndex)
   {
    String stateID =choiceStateObject.getID();
    if (stateID.equalsIgnoreCase("detailLineChoiceList"))
      {
      // Each click flips between the full candidate list and the single chosen field, and stores
      // choiceIndex as the list field index.
      listFieldBeingChosen = !listFieldBeingChosen;
      listFieldIndex = choiceIndex;
      handleMessages();
      return FevEditingMessages.NO_MESSAGE;
      }
    else
      Log.fatal("Unknown choice list state id : %s", stateID);  
    return null;
    }

  @Override
  public boolean isMasterFormAppropriateForChoosing(FevParseContext parseContext, FevMasterForm masterForm, String stateID)
    {
    if (stateID.equalsIgnoreCase("masterFormChooser"))
      {
      // Report, export, general ledger postings and currency exchange forms can never be created
      // by this statement.
      if (masterForm.isReportMasterForm())
        return false;
      else if (masterForm.isExportMasterForm())
        return false;
      else if (masterForm.getFormType().equals(FevFormAndFieldCharacteristics.GL_POSTINGS_FORM_TYPE))
        return false;
      else if (masterForm.isCurrencyExchangeMasterForm())
        return false;
      else if (isContainedInOnValidityProcedure() || isContainedInOnInvalidityProcedure())
        Log.fatal("This should never happen. If contained in validity process this should not be called.");
      // Sub master forms are rejected, since the statement creates top-level forms.
      if (masterForm.isSubMasterForm())
        return false;

      FevCode code = masterForm.getFevCodeField();
      FevCodeInputSpecification codeInputSpecification = code.getCodeInputSpecification();
      boolean hasEntitySubComponent = codeInputSpecification.hasEntitySubComponent();
      FevMasterForm topMasterForm = parseContext.getTopOfContextStack();
      // Transaction forms always qualify, as do forms whose code has no non-sequential parts.
      if (masterForm.isTransactionMasterForm())
        return true;
      else
        {
        FevCode fevCode = masterForm.getFevCodeField();
        if (fevCode.getCodeAncillaryData().getNumberNonSequentialSubComponents() == 0)
          return true;
        // With an entity part, only the first sub-component decides: a non-entity part rejects; an
        // entity part referring to the top form qualifies only when the code has exactly two parts
        // and one is sequential; one referring to another form moves on to the next part.
        if (hasEntitySubComponent) // check if top form is the principal component of the entity. 
          {
          ArrayList<FevCodeDataSubComponentSpecification> subSecs = codeInputSpecification.getSubComponentSpecs();
            for (FevCodeDataSubComponentSpecification subSpec: subSecs)
              {
              if (subSpec.isEntityReferenceSubComponent())
                {
                FevString entityPartFormType = subSpec.getEntityPartFormType();
                if (entityPartFormType.equals(topMasterForm.getFormType()))
                  if ((subSecs.size()==2) && (codeInputSpecification.hasSequentialSubComponent()))
                    {
                    return true;
                    }
                  else
                    return false;
                  }  
              else
                return false;
              }                    
              return true;
            }
        // Forms with non-sequential code parts but no entity part are rejected.
        return false;                 
        }                        
      }
    else
      Log.fatal("Unknown stateID: %s", stateID);
    return false;
    }
  

    @Override
    public FevEditingMessages handleMasterFormSelectedClick(FevParseContext parseContext,
                                                            FevDIMasterFormChooserState masterFormChooserState,
                                                            FevMasterFormPath masterFormPath)
    {
    String stateID = masterFormChooserState.getID();
    if (stateID.equalsIgnoreCase("masterFormChooser"))
      {
      // Choosing a form also forces the operation to create form, whatever it was before.
      operation = OPERATION_CREATE_FORM;
      this.masterFormPath = masterFormPath;
      }
    else
      Log.fatal("Unknown stateID: %s", stateID);
    handleMessages();
    return FevEditingMessages.NO_MESSAGE;
    }

@Override
public FevMasterFormPath getCurrentMasterFormPath(String stateID)
    {
    if (stateID.equalsIgnoreCase("masterFormChooser"))
      {
      return masterFormPath;
      }
    else
      {
      Log.fatal("Unknown stateID: %s", stateID);
      return null;
      }
    
    }
  
@Override
public int getNumberInList(FevParseContext parseContext, FevDIListState listState)
    {
    // -1 is returned only for an unknown list ID, after the fatal report.
    int size = -1;
    String stateID = listState.getID();
    if (stateID.equalsIgnoreCase("fieldSetupList"))
      size = assignmentClauses.size();
    else
      Log.fatal("Unknown list state id: %s", stateID);
    return size;
    }  
  
  @Override
  public boolean isEditMode(FevParseContext parseContext, FevDIListState listState, int listIndex)
    {
    // Every clause in fieldSetupList is always laid out in edit mode.
    boolean editMode = false;
    String stateID = listState.getID();
    if (stateID.equalsIgnoreCase("fieldSetupList"))
      editMode = true;
    else
      Log.fatal("Unknown list state id: %s", stateID);
    return editMode;
    }
  
  /**
   * One flag per button of the definitionBar in the layout script (five entries); only the fifth
   * is on.
   */
  private final static boolean[] offFlags = {false, false, false, false, true};
  
  @Override
  public boolean[] getOperatorOverrideFlags(FevDIListState listState, int listIndex, FevParseContext parseContext, boolean[] existingFlags)
    {
    String stateID = listState.getID();
    if (stateID.equalsIgnoreCase("fieldSetupList"))
      {
      // With zero or one clause the fixed offFlags override the list's own flags; with two or more
      // the existing flags are used unchanged.
      if (assignmentClauses.size() <=1)
        return offFlags;
      return existingFlags;
      }
    Log.fatal("Unknown list state id: %s", stateID);
    return null;
    }
  
  
  @Override
  public FevEditingMessages deleteListMember(FevParseContext parseContext, FevDIListState listState, int listIndex)
    {
    String stateID = listState.getID();
    if (stateID.equalsIgnoreCase("fieldSetupList"))
      {
      assignmentClauses.remove(listIndex);
      handleMessages();
      return FevEditingMessages.NO_MESSAGE;
      }
    else
      Log.fatal("Unknown list state id: %s", stateID);
    return null; 
    }
  
  
  @Override
  public FevEditingMessages insertBeforeInList(FevParseContext parseContext, FevDIListState listState, int listIndex)
    {
    String stateID = listState.getID();
    if (stateID.equalsIgnoreCase("fieldSetupList"))
      {
      FevCreateFormStatementAssignmentClause assignmentClause = new FevCreateFormStatementAssignmentClause(this);
      // Inserting at listIndex puts the new blank clause before the current one; insertAfterInList
      // uses listIndex + 1.
      assignmentClauses.add(listIndex, assignmentClause);
      handleMessages();
      return FevEditingMessages.NO_MESSAGE;
      }
    else
      Log.fatal("Unknown list state id: %s", stateID);
    return null; 
    }  
  
@Override
public FevEditingMessages insertAfterInList(FevParseContext parseContext, FevDIListState listState, int listIndex)
    {
    String stateID = listState.getID();
    if (stateID.equalsIgnoreCase("fieldSetupList"))
      {
      FevCreateFormStatementAssignmentClause assignmentClause = new FevCreateFormStatementAssignmentClause(this);
      assignmentClauses.add(listIndex + 1, assignmentClause);
      handleMessages();
      return FevEditingMessages.NO_MESSAGE;
      }
    else
      Log.fatal("Unknown list state id: %s", stateID);
    return null; 
    }  

@Override
public FevEditingMessages  moveUp(FevParseContext parseContext, FevDIListState listState, int listIndex)
    {
    String stateID = listState.getID();
    if (stateID.equalsIgnoreCase("fieldSetupList"))
      {
      // Remove then insert one position earlier: for [a, b, c] and listIndex 2, removing c gives
      // [a, b] and inserting at 1 gives [a, c, b]; listIndex 0 would make the insert position -1
      // and throw.
      FevCreateFormStatementAssignmentClause assignmentClause = assignmentClauses.remove(listIndex);
      assignmentClauses.add(listIndex-1, assignmentClause);
      handleMessages();
      return FevEditingMessages.NO_MESSAGE;
      }
    else
      Log.fatal("Unknown list state id: %s", stateID);
    return null;
    }  


@Override
public FevEditingMessages  moveDown(FevParseContext parseContext, FevDIListState listState, int listIndex)
    {
    String stateID = listState.getID();
    if (stateID.equalsIgnoreCase("fieldSetupList"))
      {
      // Mirror of moveUp: for [a, b, c] and listIndex 0, removing a and inserting at 1 gives [b,
      // a, c]; the last index would insert past the end and throw.
      FevCreateFormStatementAssignmentClause assignmentClause = assignmentClauses.remove(listIndex);
      assignmentClauses.add(listIndex+1, assignmentClause);
      handleMessages();
      return FevEditingMessages.NO_MESSAGE;
      }
    else
      Log.fatal("Unknown list state id: %s", stateID);
    return null;
    }  

@Override
public FevEditingMessages layoutItemInList(FevDirectLayout layout, FevDIListState listStateObject, int listIndex) 
  { 
  String stateID = listStateObject.getID();
 
  if (stateID.equalsIgnoreCase("fieldSetupList"))
    {
    // The clause lays out its own state; messages are rebuilt afterwards.
    assignmentClauses.get(listIndex).addStateToLayout(layout);
    handleMessages();
    return FevEditingMessages.NO_MESSAGE; 
    }
  else
    {
    Log.fatal("Unknown list state id: %s", stateID);
    return null;
    }
  }
  

/**
 * Gives the master form that the new line or form will be built from: for detail lines, the member
 * master form of the list field at listFieldIndex in the top master form; otherwise the target of
 * masterFormPath.
 */
public FevMasterForm  getMasterFormOfCreatedForm(FevParseContext parseContext)
  {
  if (operation == OPERATION_CREATE_DETAIL_LINE)
    {
    FevMasterForm topOfContextStop = parseContext.getTopOfContextStack();
    FevField field = topOfContextStop.getFieldFromForm(listFieldIndex);
    if (!(field.isListField()))
      Log.fatal("Expecting a list field. Found: %s (%s)", field.getLabel(), field.getClassName());
    FevListField listField = (FevListField) field;
    listField.getMemberFormType();
    return listField.getMemberMasterForm(true);
    }
  else
    {
    return masterFormPath.getTargetMasterForm();
    }
  }


@Override
public boolean isCompletelyDefined(FevDBState dbState)
  {
  // First the operation's target must be set (a non-negative list index, or a path that points to
  // a master form), then every clause must be fully defined; with no clauses only the target check
  // counts.
  switch (operation)
    {
    case OPERATION_NOT_SET :
      return false;
      
    case OPERATION_CREATE_DETAIL_LINE :
      if (listFieldIndex < 0)
        return false;
     break;

    case OPERATION_CREATE_FORM :
      if (!masterFormPath.isPointingToAMasterForm())
        return false;
      break;
      
    default :
      Log.fatal("Unknown operation: %d", operation);
      break;
    }
  
  for (FevCreateFormStatementAssignmentClause assignmentClause : assignmentClauses)
    {
    if (!assignmentClause.isCompletelyDefined(dbState))
      return false;
    }
      
  return true; 
  }

@Override
public void setBeingEdited(boolean beingEdited, FevDBState dbState)                 
  {
  // Messages exist only while editing: they are cleared when editing stops and rebuilt when it
  // starts; this runs before the parent call so isBeingEdited still gives the previous state.
  if (!beingEdited && (isBeingEdited()))
    removeAllMessages();
  else
  if (beingEdited && !(isBeingEdited()))
    handleMessages();
  super.setBeingEdited(beingEdited, dbState);
  }

private void handleMessages()
  {
  // All four messages are cleared first, so only those that match the current state remain.
  removeAllMessages();
  switch (operation)
    {
    case OPERATION_NOT_SET :
      setOperationMustBeChosenMessage();
      break;
      
    case OPERATION_CREATE_DETAIL_LINE :
      if (listFieldIndex < 0)
        setListFieldMustBeChosenMessage();
      break;
      
    case OPERATION_CREATE_FORM :
      if (!masterFormPath.isPointingToAMasterForm())
        setMasterFormMustBeChosenMessage();
      break;
      
    default :
      Log.fatal("Unknown operation: %d", operation);
      break;
    }
  // The incomplete-setup message is added alongside any operation message, not instead of it.
  if (!isSetUpComplete())
    setSetupIncompleteMessage();
  }

private boolean isSetUpComplete()
  {
  for (FevCreateFormStatementAssignmentClause assignmentClause : assignmentClauses)
    {
    // Clauses are checked without a database state here, unlike isCompletelyDefined.
    if (!assignmentClause.isCompletelyDefined(null))
      return false;
    }
  return true;
  }

private void removeAllMessages()
  {
  removeOperationMustBeChosenMessage();
  removeFormStackMustBeChosenMessage();
  removeListFieldMustBeChosenMessage();
  removeSetupIncompleteMessage();
  }

/**
 * These offsets are added to the statement's unique error message ID, so each message has its own
 * ID; the set and remove methods for each message use the same sum.
 */
private static final int ERROR_ID_MASTER_FORM_NOT_CHOSEN = 300;
private static final int ERROR_ID_LIST_NAME_NOT_SET = 301;
private static final int ERROR_ID_SETUP_INCOMPLETE = 302;
private static final int ERROR_ID_OPERATION_NOT_CHOSEN = 303;

private void setOperationMustBeChosenMessage() 
  {
  // Message text comes from the operationMustBeChosen entry of the message script under
  // getMessageLayoutID.
  setErrorMessageAgainstField(getMessageLayoutID(), "operationMustBeChosen", getUniqueErrorMessageID() + ERROR_ID_OPERATION_NOT_CHOSEN);
  }

private void removeOperationMustBeChosenMessage() 
  {
  removeErrorMessageFromField(getUniqueErrorMessageID() + ERROR_ID_OPERATION_NOT_CHOSEN);
  }


//<messages id="FevCreateFormStatement_Messages">

private static final String MESSAGE_SCRIPT = "^layout:CreateFormStatementMessages^^view:messages^" +
    "^message:CreateFormStatementDescription:Create form or detail line.^^message:operationMustBeChosen:The operation must be chosen.^" +
    "^message:masterFormMustBeChosen:The form to be created must be specified.^" +
    "^message:detailLineFieldMustBeChosen:The detail line field must be specified.^" +
    "^message:setupIncomplete:Some of the copy fields are not fully specified.^^message:specialTitle:" + 
    "FORM WILL FILE WHEN MAIN FORM FILES^^/view^^/layout^"; 

  //</messages>

private void setMasterFormMustBeChosenMessage() 
  {
  setErrorMessageAgainstField(getMessageLayoutID(), "masterFormMustBeChosen", getUniqueErrorMessageID() + ERROR_ID_MASTER_FORM_NOT_CHOSEN);
  }

private void removeFormStackMustBeChosenMessage() 
  {
  // Removes the message that setMasterFormMustBeChosenMessage sets, using the same
  // ERROR_ID_MASTER_FORM_NOT_CHOSEN offset.
  removeErrorMessageFromField(getUniqueErrorMessageID() + ERROR_ID_MASTER_FORM_NOT_CHOSEN);
  }

private void setListFieldMustBeChosenMessage() 
  {
  setErrorMessageAgainstField(getMessageLayoutID(), "detailLineFieldMustBeChosen", getUniqueErrorMessageID() + ERROR_ID_LIST_NAME_NOT_SET);
  }

private void removeListFieldMustBeChosenMessage() 
  {
  removeErrorMessageFromField(getUniqueErrorMessageID() + ERROR_ID_LIST_NAME_NOT_SET);
  }

private void setSetupIncompleteMessage() 
  {
  setErrorMessageAgainstField(getMessageLayoutID(), "setupIncomplete", getUniqueErrorMessageID() + ERROR_ID_SETUP_INCOMPLETE);
  }

private void removeSetupIncompleteMessage() 
  {
  removeErrorMessageFromField(getUniqueErrorMessageID() + ERROR_ID_SETUP_INCOMPLETE);
  }



public static FevString getStaticMessageScript()
  {
  return new FevString(MESSAGE_SCRIPT);
  }
    
/**
 * Must equal the layout name declared at the start of MESSAGE_SCRIPT, as every message lookup in
 * this class goes through it.
 */
public static String getMessageLayoutID()
  {
  return "CreateFormStatementMessages";
  }

@Override
public FevString getStatementDescription()
  {
  return getStaticStatementDescription();
  }

public static FevString getStaticStatementDescription()
  {
  // The description is looked up by message ID in the message layout, so it follows the text in
  // MESSAGE_SCRIPT.
  return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "CreateFormStatementDescription");
  }



  }
