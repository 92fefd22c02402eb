package com.lanrevel.fevparser.context;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.central.threads.FevCentralRequestHandlerThread;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.FevFormAndFormStackCache;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fev.fevatomic.reference.FevFormRef;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fev.fevcalendar.FevFiscalCalendar;
import com.lanrevel.fev.fevcalendar.FevFiscalYearRef;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fev.fevlist.FevFormContainer;
import com.lanrevel.fev.fevlist.FevFormStack;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPathComponent;
import com.lanrevel.fevparser.expression.formstack.FevContextAssertion;
import com.lanrevel.fevparser.expression.primitive.FevAttachmentInfoMap;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.statement.export.FevExportProductionMetadata;
import com.lanrevel.fevparser.statement.export.FevExportSpecification;
import com.lanrevel.fevproperties.FevAtomicProperty;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevproperties.FevProperty;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.report.block.FevColumnValues;
import com.lanrevel.report.generator.FevReportProductionMetaData;
import com.lanrevel.report.generator.FevReportSpecification;
import com.lanrevel.report.generator.data.FevReportData;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessage;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.text.editingmessages.FevTextEditingMessage;
import com.lanrevel.text.readwrite.FevTextWriter;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.FevStopWatch;
import com.lanrevel.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

public class FevExecutionContext implements FevStreamable {

  /**
   * Written before and after the streamed record; read expects the same value at both ends.
   */
  private final static int EXECUTION_CONTEXT_HANDLE = 57;

  /**
   * Named properties for the evaluation, including the report position, the result tag and the
   * encoded editing messages that the accessors below read; streamed by write.
   */
  private FevComplexProperty parameters;
  private FevAttachmentInfoMap attachmentInfoMap;
  private FevReportProductionMetaData reportProductionMetaData;
  private FevExportProductionMetadata exportProductionMetaData;
  private FevReportData reportData;
  /**
   * Form containers in context order; its signature keys the expression-result and data-entry
   * caches, so each push or pop changes which cache entries are seen.
   */
  private FevFormContextStack formContextStack;
  /**
   * Expression results per context signature; pruned in getFormAndFormStackExpressionResultCache,
   * replaced by clearExpressionResultCache and never streamed.
   */
  private HashMap<FevString, FevFormAndFormStackCache> expressionResultContextCaches;
  /**
   * Data-entry forms per context signature; entries are only ever added, and
   * clearExpressionResultCache leaves this map alone.
   */
  private HashMap<FevString, FevFormAndFormStackCache> dataEntryFormContextCaches;
  /**
   * Created on the first add; while it is null, lookups return null.
   */
  private HashMap<FevString, FevFormStack> baseFormStackCache;
  /**
   * Null until a form is added or the getter is called; write records whether it is null so read
   * can restore the same state.
   */
  private ArrayList<FevMasterForm> masterFormsBeingEdited;
  private FevReportSpecification reportSpecification;
  private FevExportSpecification exportSpecification;
  /**
   * Returned by isContextFilteringDisabled; streamed with the context.
   */
  private boolean disableContextFiltering = false;
  private FevReferenceException referenceException;
  /**
   * Fiscal calendar index; seeded from the common main's current period at construction and
   * combined with the database version in getDBState.
   */
  private int periodIndex;
  private FevLocale currentLocale;
  /**
   * When true, getDBState returns the ETERNITY state whatever the period index is.
   */
  private boolean eternity = false;
  private int noteOperation;
  private boolean reportStatementBeingExecuted = false;
  /**
   * Column accumulator for the running report; null until setUpForReportStatementExecution assigns
   * it.
   */
  private FevColumnValues columnValues;
  /**
   * Current report nesting depth; -1 means no level has been entered yet, and
   * getReportLevelIterationCount returns 0 in that case.
   */
  private int reportLevel = -1;
  /**
   * Iteration count per level; slot reportLevel+1 belongs to the level about to be entered, and it
   * becomes the current slot once incrementReportLevel runs.
   */
  private ArrayList<Integer> reportLevelIterationCounts = new ArrayList<Integer>();
  private FevClericalAssignment topLevelDataEntryFormPanelAssignment;
  /**
   * Pairs of form type and field path that must not serve as context disambiguators; duplicates
   * are kept, and matching is a linear scan.
   */
  private ArrayList<FevPair<FevString, FevFieldPath>> contextExclusions = new ArrayList<FevPair<FevString, FevFieldPath>>();
  /**
   * Per definition name, the number of timed evaluations and their summed elapsed time, filled in
   * by popStopWatch.
   */
  private HashMap<FevString, FevPair<Integer, Long>> definitionEvaluationStats = new HashMap<FevString, FevPair<Integer, Long>>();
  /**
   * Open stopwatches with the innermost on top; popStopWatch requires the name on top to match the
   * name it is given.
   */
  private Stack<FevPair<FevString, FevStopWatch>> stopWatchStack = new Stack<FevPair<FevString, FevStopWatch>>();
  private FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec;

  /**
   * Report-time messages capped by addReportEditingMessage; kept apart from the $EDITING_MESSAGES
   * property and never streamed.
   */
  FevEditingMessages reportEditingMessages = new FevEditingMessages();

  //this set of String refer to a set of properties that persist after the expression that was evaluated ends.
  private static String[] persistentPropertyNames = {"`REPORT_X_PROPERTY",
      "`REPORT_Y_PROPERTY",
      "`RESULT_TAG_PROPERTY",
      "$EDITING_MESSAGES",
      "`ERROR_MESSAGES"};


  /**
   * Starts with an empty property bag, an empty form stack and empty caches; the period index
   * comes from the common main, and read overwrites it when the context is rebuilt from a stream.
   */
  public FevExecutionContext() {
    parameters = new FevComplexProperty();
    formContextStack = new FevFormContextStack();
    expressionResultContextCaches = new HashMap<FevString, FevFormAndFormStackCache>();
    dataEntryFormContextCaches = new HashMap<FevString, FevFormAndFormStackCache>();
    periodIndex = getCurrentPeriodIndex();
  }

  public FevCentralInstanceSession getSession() {
    if (FevMain.getFevMain().isCentralExecution() == false) {
      Log.fatal("Cannot call getSession() in FevExecutionContext from a Fromever Local instance");
    }

    // The check above only logs; this cast still assumes the calling thread is a central
    // request-handler thread, so on any other kind of thread it raises ClassCastException.
    FevCentralRequestHandlerThread serverRequestThread = (FevCentralRequestHandlerThread) Thread.currentThread();
    return (FevCentralInstanceSession) serverRequestThread.getSession();
  }

  private boolean isEternity() {
    return eternity;

  }

  public void setEternity(boolean eternity) {
    this.eternity = eternity;
  }

  public FevAttachmentInfoMap getAttachmentInfoMap() {
    return attachmentInfoMap;
  }

  public void setAttachmentInfoMap(FevAttachmentInfoMap attachmentInfoMap) {
    this.attachmentInfoMap = attachmentInfoMap;
  }

  public FevReportProductionMetaData getReportProductionMetaData() {
    return reportProductionMetaData;
  }

  public void setReportProductionMetaData(FevReportProductionMetaData reportProductionMetaData) {
    this.reportProductionMetaData = reportProductionMetaData;
  }

  public FevExportProductionMetadata getExportProductionMetaData() {
    return exportProductionMetaData;
  }

  public void setExportProductionMetaData(FevExportProductionMetadata exportProductionMetaData) {
    this.exportProductionMetaData = exportProductionMetaData;
  }

  public FevReportData getReportData() {
    return reportData;
  }

  public void setReportData(FevReportData reportData) {
    this.reportData = reportData;
  }

  public int getNoteOperation() {
    return noteOperation;
  }

  public void setNoteOperation(int noteOperation) {
    this.noteOperation = noteOperation;
  }

  public FevTextBlockTermReportFormatSpec getTextBlockTermReportFormatSpec() {
    return textBlockTermReportFormatSpec;
  }

  public void setTextBlockTermReportFormatSpec(FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec) {
    this.textBlockTermReportFormatSpec = textBlockTermReportFormatSpec;
  }

  public void setPeriodIndex(int periodIndex) {
    this.periodIndex = periodIndex;
  }

  public int getPeriodIndex() {
    return periodIndex;
  }

  public FevLocale getCurrentLocale() {
    return currentLocale;
  }

  public void setCurrentLocale(FevLocale currentLocale) {
    this.currentLocale = currentLocale;
  }

  /**
   * Reads the period index live from the common main; only the constructor calls it, to seed
   * periodIndex.
   */
  private int getCurrentPeriodIndex() {
    return FevCommonMain.getCommonMain().getCurrentPeriodIndex();
  }

  /**
   * Maps the stored index to a period name in the fiscal calendar, then looks the period reference
   * up by that name, so the result follows whichever calendar is current at call time.
   */
  public FevAccountingPeriodRef getAccountingPeriod() {
    FevFiscalCalendar fiscalCalendar = FevCommonMain.returnFevFiscalCalendar();
    FevString periodName = fiscalCalendar.getNameOfPeriod(getPeriodIndex());
    return fiscalCalendar.getPeriodRefByPeriodName(periodName);
  }

  public FevString getPeriodName() {
    FevFiscalCalendar fiscalCalendar = FevCommonMain.returnFevFiscalCalendar();
    return fiscalCalendar.getNameOfPeriod(getPeriodIndex());
  }

  //get db state from period plus db version of common main
  public FevDBState getDBState() {
    // Eternity takes precedence; otherwise the state pairs the period index with the database
    // version read from the common main at call time, so two calls can differ if that version
    // changes between them.
    if (isEternity()) {
      return FevDBState.ETERNITY;
    }

    long dbVersion = FevCommonMain.getCommonMain().getDBVersion();
    return new FevDBState(getPeriodIndex(), dbVersion);
  }

  public FevClericalAssignment getTopLevelDataEntryFormPanelAssignment() {
    return topLevelDataEntryFormPanelAssignment;
  }

  public void setTopLevelDataEntryFormPanelAssignment(FevClericalAssignment topLevelDataEntryFormPanelAssignment) {
    this.topLevelDataEntryFormPanelAssignment = topLevelDataEntryFormPanelAssignment;
  }

  /**
   * Taken from the form stack, not from periodIndex.
   */
  public int getContextPeriodIndex(){
    return formContextStack.getContextPeriodIndex();
  }
  public FevFiscalYearRef getContextFiscalYearRef(){
    return formContextStack.getContextFiscalYearRef();
  }

  public FevFormContainer getCurrentContext() {
    return formContextStack.peek();
  }

  public int getContextStackSize() {
    return formContextStack.size();
  }

  public FevFormContextStack getFormContextStack() {
    return formContextStack;
  }

  public void setFormContextStack(FevFormContextStack formContextStack) {
    this.formContextStack = formContextStack;
  }

  /**
   * Like getPossiblyNullContextForm, except that it logs a fatal error when there is no context
   * form; code that can run with an empty stack uses the possibly-null variant.
   */
  public FevDataEntryForm getContextForm() {
    FevDataEntryForm parentForm = this.getPossiblyNullContextForm();
    if (parentForm == null) {
      Log.fatal("Attempt to get parent form execution context when there is none.");
    }

    return parentForm;
  }

  /**
   * Index-based access delegates to the stack's own get.
   */
  public FevFormContainer getContextFormContainer(int contextIndex) {
    return formContextStack.get(contextIndex);
  }

  /**
   * An empty stack yields null; otherwise this is the data entry form of the top container.
   */
  public FevDataEntryForm getPossiblyNullContextForm() {
    if (formContextStack.isEmpty()) {
      return null;
    }
    return formContextStack.peek().getDataEntryForm();
  }

  //iterate from root form to top of stack
  public Iterator<FevFormContainer> contextIterator() {
    return formContextStack.descendingIterator();
  }

  public void pushFormContext(FevFormContainer formContainer) {
    formContextStack.push(formContainer);
  }

  /**
   * Wraps the top form in a new container, passing null as its second argument, and pushes it.
   */
  public void pushFormContext(FevDataEntryTopForm dataEntryTopForm) {
    pushFormContext(new FevFormContainer(dataEntryTopForm, null));
  }


  /**
   * Removes and returns the top container; the stack signature, and with it the active cache
   * entries, change accordingly.
   */
  public FevFormContainer popFormContext() {
    if (formContextStack.size() == 1) {
      int i = 1;
    }
    return formContextStack.pop();
  }

  /**
   * Replaces the stack with a new empty one rather than emptying it, so a stack obtained earlier
   * through getFormContextStack keeps its containers.
   */
  public void clearFormContext() {
    formContextStack = new FevFormContextStack();
  }

  /**
   * Delegates to the stack and returns the list of containers the stack hands back.
   */
  public ArrayList<FevFormContainer> popToIndex(int contextIndex) {
    return formContextStack.popToIndex(contextIndex);
  }

  public FevString getContextFormCode() {
    return formContextStack.getContextFormCode();
  }

  public FevFormContainer getContextFormContainer() {
    return formContextStack.getContextFormContainer();
  }

  public FevDataEntryForm getContextDataEntryForm(FevString formType) {
    return formContextStack.getDataEntryForm(formType);
  }

  /**
   * Casts the top form of the top context container; a top form of any other type raises
   * ClassCastException.
   */
  public FevTopLevelDataEntryForm getTopDataEntryForm() {
    return (FevTopLevelDataEntryForm) formContextStack.getTopContextFormContainer().getDataEntryTopForm();
  }

  public boolean isContextFilteringDisabled() {
    return disableContextFiltering;
  }

  public void setDisableContextFiltering(boolean disableContextFiltering) {
    this.disableContextFiltering = disableContextFiltering;
  }

  public void addReportEditingMessage(FevEditingMessage message) {
    //if we've exceeded the threshold of 10 errors, ignore any additional. Should be sufficient
    if (reportEditingMessages.size() > 10) {
      return;
    }

    //add a message informing the irritated user:)
    if (reportEditingMessages.size() == 10) {
      // Example: once ten messages are stored the size is 10, so this call stores the notice
      // instead of its message and the size becomes 11; every later call then returns at the first
      // check.
      FevTextEditingMessage textEditingMessage = new FevTextEditingMessage(new FevString("Too many messages. Rest are ignored."));
      reportEditingMessages.addEditingMessage(textEditingMessage);
      return;
    }
    reportEditingMessages.addEditingMessage(message);
  }

  public FevEditingMessages getReportEditingMessages() {
    return reportEditingMessages;
  }

  public ArrayList<FevPair<FevString, FevFieldPath>> getContextExclusions() {
    return contextExclusions;
  }


  /**
   * Compares both the form type and the form ref's field path with equals; a single matching
   * exclusion is enough.
   */
  public boolean isFormRefFieldExcluded(FevString formType, FevFormRef formRef) {
    FevFieldPath fieldPath = formRef.getFieldPath();
    for (FevPair<FevString, FevFieldPath> contextExclusion : contextExclusions) {
      if (contextExclusion.getFirst().equals(formType) && contextExclusion.getSecond().equals(fieldPath)) {
        return true;
      }
    }

    return false;
  }

  /**
   * exclude this fieldpath for this formtype from being inadvertently used as a context disambiguator
   *
   * @param formType - type of form that we are excluding this fieldpath for
   * @param fieldPath - field path being excluded
   */
  public void setContextExclusion(FevString formType, FevFieldPath fieldPath) {
    // Appends without looking for an equal pair, so repeated calls leave duplicates; these do not
    // change what isFormRefFieldExcluded returns.
    FevPair<FevString, FevFieldPath> contextExclusion = new FevPair<FevString, FevFieldPath>(formType, fieldPath);
    contextExclusions.add(contextExclusion);
  }

  public void clearContextExclusions() {
    // Replaces the list, so a list returned earlier by getContextExclusions still holds the old
    // entries.
    contextExclusions = new ArrayList<FevPair<FevString, FevFieldPath>>();
  }

  public void addProperty(FevProperty property) {
    // Delegates to replaceOrAddProperty on the parameter bag; the field overload of
    // putPropertyValue stores its property the same way.
    parameters.replaceOrAddProperty(property);
  }

  public void remove(String variableName) {
    parameters.removeProperty(variableName);
  }

  public FevString getStringValue(String variableName) {
    return parameters.getStringValue(variableName);
  }

  public void putPropertyValue(String propertyName, FevString value) {
    // The bag's method takes the value first and the name second, the reverse of this method's
    // parameter order.
    parameters.putPropertyValue(value, propertyName);

  }

  public void putPropertyValue(String propertyName, int value) {
    parameters.putPropertyValue(value, propertyName);

  }

  public void putPropertyValue(String propertyName, FevField value) {
    // Wraps the field in an atomic property named propertyName before storing it.
    FevAtomicProperty property = new FevAtomicProperty(propertyName, value);
    parameters.replaceOrAddProperty(property);
  }

  public int getReportX() {
    // The report position is a property on the persistent list, so it survives
    // removeNonPersistentProperties, as does the result tag.
    return parameters.getIntValue("`REPORT_X_PROPERTY");
  }

  public int getReportY() {
    return parameters.getIntValue("`REPORT_Y_PROPERTY");
  }

  public int getExportX() {
    // The export position names are not on the persistent list, so removeNonPersistentProperties
    // drops them.
    return parameters.getIntValue("`EXPORT_X_PROPERTY");
  }

  public int getExportY() {
    return parameters.getIntValue("`EXPORT_Y_PROPERTY");
  }

  public FevString getResultTag() {
    return parameters.getStringValue("`RESULT_TAG_PROPERTY");
  }

  //append new editing messages to message set
  public void addEditingMessages(FevEditingMessages editingMessages) {
    // All editing messages live in the bag as one encoded string: decode the current value, merge
    // in the new set, and encode the value the merge returns. Being a property, they travel with
    // write and copy and survive removeNonPersistentProperties.
    FevString stringValue = parameters.getStringValue("$EDITING_MESSAGES");
    FevEditingMessages propertyEditingMessages = FevEditingMessages.decodeEditingMessagesFromString(stringValue);
    propertyEditingMessages = propertyEditingMessages.addEditingMessages(editingMessages);
    parameters.putPropertyValue(propertyEditingMessages.encodeToString(), "$EDITING_MESSAGES");
  }

  //return editing messages from message property
  public FevEditingMessages getEditingMessages() {
    // Decodes a fresh set on each call; changes made to the returned set are kept only if passed
    // back through addEditingMessages.
    FevString encodedInvalidReason = parameters.getStringValue("$EDITING_MESSAGES");

    return FevEditingMessages.decodeEditingMessagesFromString(encodedInvalidReason);
  }

  public void removeEditingMessages() {
    // Removes the whole encoded property, clearing every stored editing message at once.
    parameters.removeProperty("$EDITING_MESSAGES");
  }

  public void removeNonPersistentProperties() {
    // Names are gathered in one pass and removed in a second, so the bag is never changed while
    // its sub-property iterator is open.
    ArrayList<String> nonPersistentPropertyNames = new ArrayList<String>();
    Iterator<FevProperty> subPropertyIterator = parameters.getSubPropertyIterator();

    //collect names of all non-persistent properties
    while (subPropertyIterator.hasNext()) {
      FevProperty property = subPropertyIterator.next();
      if (!isPersistentPropertyName(property.getPropertyName())) {
        nonPersistentPropertyNames.add(property.getPropertyName());
      }
    }

    //if we found any not on persistent list, then remove them.
    for (String nonPersistentPropertyName : nonPersistentPropertyNames) {
      parameters.removeProperty(nonPersistentPropertyName);
    }
  }

  /**
   * Exact, case-sensitive match against the fixed list; for example `REPORT_X_PROPERTY is kept and
   * `EXPORT_X_PROPERTY is removed.
   */
  private boolean isPersistentPropertyName(String propertyName) {
    for (String persistentPropertyName : persistentPropertyNames) {
      if (persistentPropertyName.equals(propertyName)) {
        return true;
      }
    }

    return false;
  }

  public void addMasterFormBeingEdited(FevMasterForm masterForm) {
    // Created lazily, so a context that never had a form added streams a false presence flag.
    if (masterFormsBeingEdited == null) {
      masterFormsBeingEdited = new ArrayList<FevMasterForm>();

    }
    masterFormsBeingEdited.add(masterForm);
  }

  public ArrayList<FevMasterForm> getMasterFormsBeingEdited() {
    // Calling this getter also creates the list, after which write streams a present, possibly
    // empty, list.
    if (masterFormsBeingEdited == null) {
      masterFormsBeingEdited = new ArrayList<FevMasterForm>();
    }
    return masterFormsBeingEdited;
  }

  public FevReferenceException getReferenceException() {
    return referenceException;
  }

  public void setReferenceException(FevReferenceException referenceException) {
    this.referenceException = referenceException;
  }

  public FevString getContextSignature() {
    return formContextStack.getContextSignature();
  }

  /**
   * The stack's master-form signature followed by the container form's type; the public
   * getContextAssertions adds a T or F suffix to this to build its cache key.
   */
  public FevString getMasterFormContextSignature(FevMasterForm containerMasterForm) {
    return formContextStack.getMasterFormContextSignature().concat(containerMasterForm.getFormType());
  }

  /*
   * get associated expression result context cache, reset cache appropriately
   */
  public FevFormAndFormStackCache getFormAndFormStackExpressionResultCache() {
    // Gets or creates the cache for the current stack signature, then drops sibling-context
    // caches: any other key whose part before its first caret equals the current master-form
    // signature is removed. For example, if the current key were X^1 with master signature X, a
    // key X^2 would be dropped while Y^2 stays.
    FevString contextSignature = formContextStack.getContextSignature();
    FevFormAndFormStackCache cache = expressionResultContextCaches.get(contextSignature);
    if (cache == null) {
      cache = new FevFormAndFormStackCache();
      expressionResultContextCaches.put(contextSignature, cache);
    }

    //drop the caches of other contexts that share this master form context signature
    FevString masterFormContextSignature = formContextStack.getMasterFormContextSignature();
    Iterator<FevString> iterator = expressionResultContextCaches.keySet().iterator();
    // Keys are collected first and removed after the loop, since removing from a HashMap while
    // iterating its key set would throw ConcurrentModificationException.
    ArrayList<FevString> keysToBeRemoved = new ArrayList<FevString>();

    //collect the context signatures of the master form of the form we are in
    while (iterator.hasNext()) {
      FevString signature = iterator.next();
      if (signature.equals(contextSignature)) {
        continue;
      }

      FevString signatureMFSignature = signature.substring(0, signature.indexOf(FevChar.CARET));
      if (signatureMFSignature.equals(masterFormContextSignature)) {
        keysToBeRemoved.add(signature);
      }
    }

    //now remove them
    for (FevString keyToBeRemoved : keysToBeRemoved) {
      expressionResultContextCaches.remove(keyToBeRemoved);
    }

    return cache;
  }

  /*
   * get associated data entry form context cache, create one for stack if one does not exist.
   */
  public FevFormAndFormStackCache getFormAndFormStackDataEntryFormCache() {
    // Gets or creates the data-entry cache for the current stack signature; unlike the
    // expression-result caches, entries for other signatures are not pruned here.
    FevString contextSignature = formContextStack.getContextSignature();
    FevFormAndFormStackCache cache = dataEntryFormContextCaches.get(contextSignature);
    if (cache == null) {
      cache = new FevFormAndFormStackCache();
      dataEntryFormContextCaches.put(contextSignature, cache);
    }
    return cache;
  }

  public void putDataEntryFormIntoCache(FevDataEntryForm dataEntryForm) {
    // A null form is ignored rather than cached.
    if (dataEntryForm == null) {
      return;
    }
    FevFormAndFormStackCache formAndFormStackCache = getFormAndFormStackDataEntryFormCache();
    formAndFormStackCache.putTopLevelDataForm(dataEntryForm);
  }

  /*
   * check the existing data entry context cache to find the form that is associated
   * with this context.
   * @param formType - type of form to be found
   * @param formCode - unique code of form if field specified restrictive form
   * @return FevDataEntryForm that satisfies request. null if none.
   */
  public FevDataEntryForm getCachedForm(FevString formType, FevString formCode) {
    FevFormAndFormStackCache formAndFormStackCache = getFormAndFormStackDataEntryFormCache();
    return formAndFormStackCache.getDataEntryForm(formType, formCode);
  }

  public void putExpressionResultIntoCache(FevString definitionName, FevExpressionResult expressionResult) {
    // Goes through the pruning accessor, so storing a result also drops the caches of sibling
    // contexts.
    getFormAndFormStackExpressionResultCache().putExpressionResult(definitionName, expressionResult);
  }

  public FevExpressionResult getExpressionResultFromCache(FevString definitionName) {
    // A lookup prunes sibling-context caches too, so when evaluation alternates between sibling
    // contexts, each switch discards the other context's results.
    FevFormAndFormStackCache cache = getFormAndFormStackExpressionResultCache();
    return cache.getExpressionResult(definitionName);
  }

  public void clearExpressionResultCache() {
    // Only the expression-result caches are reset; the data-entry, base form stack and context
    // assertion caches are kept.
    this.expressionResultContextCaches = new HashMap<FevString, FevFormAndFormStackCache>();
  }

  /**
   * Clones by streaming this context into a byte array and reading a new one back, so the copy
   * holds only what write streams: parameters, form stack, report and export specifications,
   * report data, period, eternity flag, master forms being edited, filtering flag, reference
   * exception, exclusions and locale. Caches, report levels, column values, report editing
   * messages, production metadata, statistics and timers start from their initial values.
   */
  public FevExecutionContext copy() {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    FevOutputStream out = FevOutputStream.getWrappedStream(baos);
    try {
      this.write(out);
    } catch (FevStreamException e) {
      Log.fatal("Error writing while copying FexExecutionContext %s", e);
    }

    byte[] data = baos.toByteArray();
    ByteArrayInputStream bais = new ByteArrayInputStream(data);
    FevInputStream in = FevInputStream.getWrappedStream(bais);
    FevExecutionContext copy = null;

    try {
      copy = constructExecutionContextFromInputStream(in);
    } catch (FevStreamException e) {
      Log.fatal("Error reading while copying FexExecutionContext %s", e);
    }

    return copy;
  }

  public void write(FevOutputStream out) throws FevStreamException {
    // The field order below is the stream format; read must consume the same fields in the same
    // order, so adding a field means changing both methods.
    out.writeHandleStartMarker(EXECUTION_CONTEXT_HANDLE);

    parameters.write(out);
    formContextStack.write(out);
    out.writePossiblyNullReportSpecification(reportSpecification);
    out.writePossiblyNullExportSpecification(exportSpecification);
    out.writePossiblyNullReportData(reportData);
    out.writeInt(periodIndex);
    out.writeBoolean(eternity);

    // A presence flag tells a null list apart from an empty one; read creates the list only when
    // the flag is true.
    boolean hasMasterFormsBeingEdited = (masterFormsBeingEdited != null);
    out.writeBoolean(hasMasterFormsBeingEdited);
    if (hasMasterFormsBeingEdited) {
      out.writeInt(masterFormsBeingEdited.size());
      for (int masterFormBeingEditedIndex = 0; masterFormBeingEditedIndex < masterFormsBeingEdited.size(); masterFormBeingEditedIndex++) {
        FevMasterForm masterForm = masterFormsBeingEdited.get(masterFormBeingEditedIndex);
        masterForm.write(out);
      }
    }
    out.writeBoolean(disableContextFiltering);
    out.writePossiblyNullReferenceException(referenceException);
    // The count comes first, then each pair as form type followed by field path, matching the loop
    // in read.
    int numberContextExclusions = contextExclusions.size();
    out.writeInt(numberContextExclusions);
    for (FevPair<FevString, FevFieldPath> contextExclusion : contextExclusions) {
      contextExclusion.getFirst().write(out);
      contextExclusion.getSecond().write(out);
    }
    out.writePossiblyNullFevLocale(currentLocale);
    out.writeHandleEndMarker(EXECUTION_CONTEXT_HANDLE);
  }

  public void read(FevInputStream in) throws FevStreamException {
    in.readHandleStartMarker(EXECUTION_CONTEXT_HANDLE);
    // Replaces the property bag and the form stack outright, so anything set on this instance
    // before read is discarded for every streamed field.
    parameters = FevComplexProperty.constructComplexPropertyFromInputStream(in);
    formContextStack = FevFormContextStack.constructFormContextStackFromStream(in);
    reportSpecification = in.readPossiblyNullReportSpecification();
    exportSpecification = in.readPossiblyNullExportSpecification();
    reportData = in.readPossiblyNullReportData();
    periodIndex = in.readInt();
    eternity = in.readBoolean();
    boolean hasMasterFormsBeingEdited = in.readBoolean();
    // When the flag is false the list is left as it was; for an instance built by the factory
    // below, that means null.
    if (hasMasterFormsBeingEdited) {
      int numberMasterFormsBeingEdited = in.readInt();
      masterFormsBeingEdited = new ArrayList<FevMasterForm>();
      for (int masterFormBeingEditedIndex = 0; masterFormBeingEditedIndex < numberMasterFormsBeingEdited; masterFormBeingEditedIndex++) {
        FevMasterForm masterForm = FevMasterForm.constructMasterFormFromInputStream(in);
        masterFormsBeingEdited.add(masterForm);
      }
    }
    disableContextFiltering = in.readBoolean();
    referenceException = in.readPossiblyNullReferenceException();
    int numberContextExclusions = in.readInt();
    // A fresh list is built, so exclusions present before read are dropped.
    contextExclusions = new ArrayList<FevPair<FevString, FevFieldPath>>();
    for (int i = 0; i < numberContextExclusions; i++) {
      FevString formType = FevString.constructFevStringFromInputStream(in);
      FevFieldPath fieldPath = FevFieldPath.constructFevFieldPathFromInputStream(in);
      FevPair<FevString, FevFieldPath> contextExclusion = new FevPair<FevString, FevFieldPath>(formType, fieldPath);
      contextExclusions.add(contextExclusion);
    }
    currentLocale = in.readPossiblyNullFevLocale();
    in.readHandleEndMarker(EXECUTION_CONTEXT_HANDLE);
  }

  public static FevExecutionContext constructExecutionContextFromInputStream(FevInputStream in) throws FevStreamException {
    // The constructor sets up empty caches and the current period index, then read overwrites the
    // streamed fields.
    FevExecutionContext executionContext = new FevExecutionContext();
    executionContext.read(in);
    return executionContext;
  }

  //cache holding previously generated context assertions
  private HashMap<FevString, ArrayList<FevContextAssertion>> contextAssertionsCache = new HashMap<FevString, ArrayList<FevContextAssertion>>();

  /**
   * generate complete set of context assertions for a given form. Assertions describe how context
   * must be refined in order for a given master form form to be selective.
   */
  public ArrayList<FevContextAssertion> getContextAssertions(FevFormContainer formContainer, boolean isAllButThis) {
    // Cached by master-form context signature plus container form type and isAllButThis. This
    // cache is never cleared by clearExpressionResultCache() and is not streamed.
    FevMasterForm containerMasterForm = formContainer.getDataEntryForm().getMasterForm();
    // Example: the key is the stack's master-form signature, then the container's form type, then
    // |T when isAllButThis is true or |F otherwise, so the two modes are cached separately.
    FevString masterFormContextSignature = getMasterFormContextSignature(containerMasterForm).concat(new FevString(isAllButThis ? "|T" : "|F"));
    ArrayList<FevContextAssertion> cachedContextAssertions = contextAssertionsCache.get(masterFormContextSignature);
    if (cachedContextAssertions != null) {
      return cachedContextAssertions;
    }
    // Built once per key; later hits return the same list object, so changes a caller makes to it
    // also change the cached entry.
    ArrayList<FevContextAssertion> contextAssertions = getContextAssertions(containerMasterForm, isAllButThis);
    this.contextAssertionsCache.put(masterFormContextSignature, contextAssertions);
    return contextAssertions;
  }

  //generate the set of context assertions for this master form in this context
  private ArrayList<FevContextAssertion> getContextAssertions(FevMasterForm containerMasterForm, boolean isAllButThis) {
    // Assertions come from several passes over the context stack: the container's own form
    // references; for a top-level entity form, its sub-components and a reference to itself; for a
    // non-posting sub master form, the references and entity sub-components of its top-level form;
    // and for a form that is not a sub form, any level of the same type. Each pass empties the
    // stack and pushes levels back one at a time.
    ArrayList<FevContextAssertion> contextAssertions = new ArrayList<FevContextAssertion>();
    FevString containerFormType = containerMasterForm.getFormType();

    // Only the unvoided, non-informational form refs of the container feed the first pass.
    ArrayList<FevFormRef> formRefs = containerMasterForm.getUnvoidedAndNonInformationalFormRefs();

    ArrayList<FevMasterFormFieldPath> pathsToContextDisambiguatingFields;

    // first, all the form references in this form:
    // pop everything and check each context level for something that disambiguates them
    ArrayList<FevFormContainer> contextList = formContextStack.popAll();
    int contextIndex = -1;
    for (FevFormContainer contextFormContainer : contextList) {
      contextIndex++;
      formContextStack.push(contextFormContainer);
      // A level of the container's own form type is skipped unless isAllButThis is set.
      if (contextFormContainer.getMasterForm().getFormType().equals(containerFormType)) {
        if (!isAllButThis) {
          continue;
        }
      }

      // The disambiguating paths of this level are computed with the current DB state and
      // exclusions; the later passes recompute them per level in the same way.
      pathsToContextDisambiguatingFields = contextFormContainer.getMasterForm().
          getPathsToContextDisambiguatingFields(getDBState(), getContextExclusions());

      if (Log.isContextDebug()) {
        dumpPathsToDisambiguatingFields(contextFormContainer, pathsToContextDisambiguatingFields);
      }

      // for any disambiguation field that points to the referenced form type we have a potential assertion

      for (FevFormRef formRef : formRefs) {
        // Form refs with no specified reference cannot be matched, so they are skipped.
        if (!formRef.isReferenceSpecified()) {
          continue;
        }
        FevMasterFormFieldPath pathToReference = new FevMasterFormFieldPath();
        // The path to the reference has one component: the container master form at the ref's
        // index within that form.
        FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(containerMasterForm, formRef.getIndexInForm(), true);
        pathToReference = pathToReference.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, 2);

        FevString formTypeOfReferencedForm = formRef.getFormTypeOfReferencedForm();
        constructContextAssertions(contextAssertions, pathsToContextDisambiguatingFields, formTypeOfReferencedForm, contextIndex, pathToReference);
      }
    }

    //now if we are the master form for an entity, we want to try to disambiguate the entity to the fields in this form that
    // breakout the entity into its subcomponents
    if (!containerMasterForm.isSubMasterForm() && containerMasterForm.isEntityMasterForm()) {
      // Each entry pairs a sub-component index with the form type it refers to.
      ArrayList<FevPair<Integer, FevString>> entitySubComponentInfos = containerMasterForm.getFevCodeField().getInfoForEntitySubComponentsWithFormType();
      contextList = formContextStack.popAll();
      contextIndex = -1;
      for (FevFormContainer contextFormContainer : contextList) {
        contextIndex++;
        formContextStack.push(contextFormContainer);
        pathsToContextDisambiguatingFields = contextFormContainer.getMasterForm().getPathsToContextDisambiguatingFields(getDBState(), getContextExclusions());
        for (FevPair<Integer, FevString> entitySubComponentInfo : entitySubComponentInfos) {
          // offset marks the index as an entity sub component index
          int subComponentIndex = entitySubComponentInfo.getFirst() + 200000000;

          // Example: sub-component 3 becomes index 200000003 in the path component built below.
          FevMasterFormFieldPath pathToReference = new FevMasterFormFieldPath();
          FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(containerMasterForm, subComponentIndex, true);
          pathToReference = pathToReference.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, 2);
          FevString formTypeOfReferencedForm = entitySubComponentInfo.getSecond();
          constructContextAssertions(contextAssertions, pathsToContextDisambiguatingFields, formTypeOfReferencedForm, contextIndex, pathToReference);
        }
      }

      //and lastly handle the special reference to the form itself

      contextList = formContextStack.popAll();
      contextIndex = -1;
      for (FevFormContainer contextFormContainer : contextList) {
        contextIndex++;
        formContextStack.push(contextFormContainer);
        pathsToContextDisambiguatingFields = contextFormContainer.getMasterForm().
            getPathsToContextDisambiguatingFields(getDBState(), getContextExclusions());

        // Here the referenced type is the container's own type, addressed through the special
        // index for a reference to this form.
        FevMasterFormFieldPath pathToReference = new FevMasterFormFieldPath();
        FevMasterFormFieldPathComponent masterFormFieldPathComponent =
        new FevMasterFormFieldPathComponent(containerMasterForm, FevMasterFormFieldPath.getReferenceToThisFormSpecialIndex(), true);
        pathToReference = pathToReference.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, 2);
        constructContextAssertions(contextAssertions, pathsToContextDisambiguatingFields, containerFormType, contextIndex, pathToReference);
      }
    }
    //now if this is a component of a master form, we want to be able to disambiguate the master form to the current form
    //and if this is a component of a master form, we wan to be able to disambiguate to the master out to the
    //fields up in this form
    if (containerMasterForm.isSubMasterForm() && !containerMasterForm.isPostingForm()) {
      // The top-level master form is looked up for the current DB state; its form refs, not the
      // container's, drive this pass.
      FevMasterForm topLevelMasterForm = containerMasterForm.getTopLevelMasterForm(getDBState());
      ArrayList<FevFormRef> topLevelFormRefs = topLevelMasterForm.getUnvoidedAndNonInformationalFormRefs();

      // pop everything and check each level for something that disambiguates that way up to root form
      contextList = formContextStack.popAll();
      contextIndex = -1;
      for (FevFormContainer contextFormContainer : contextList) {
        contextIndex++;
        formContextStack.push(contextFormContainer);
        // Unlike the first pass, levels of the container's own type are skipped here whatever
        // isAllButThis is.
        if (contextFormContainer.getMasterForm().getFormType().equals(containerFormType)) {
          continue;
        }
        FevMasterForm contextMasterForm = contextFormContainer.getMasterForm();

        pathsToContextDisambiguatingFields = contextMasterForm.getPathsToContextDisambiguatingFields(getDBState(), getContextExclusions());

        for (FevFormRef formRef : topLevelFormRefs) {
          if (!formRef.isReferenceSpecified()) {
            continue;
          }
          // The path has two components: the container at the special top-form index, then the
          // top-level form at the ref's index, so the reference resolves from the root form.
          FevMasterFormFieldPath pathToReference = new FevMasterFormFieldPath();

          FevMasterFormFieldPathComponent masterFormFieldPathComponent;
          // the top form index, this is a child form component, not a root form component
          // so we index by top form to start the reference from the root
          masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(containerMasterForm, FevMasterFormFieldPath.getTopFormReferenceSpecialIndex(), true);
          pathToReference = pathToReference.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, 2);

          //now we add the top level portion
          masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(topLevelMasterForm, formRef.getIndexInForm(), true);
          pathToReference = pathToReference.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, 2);

          FevString formTypeOfReferencedForm = formRef.getFormTypeOfReferencedForm();
          constructContextAssertions(contextAssertions, pathsToContextDisambiguatingFields, formTypeOfReferencedForm, contextIndex, pathToReference);
        }
      }

      // handle master forms of entities
      // if the top level master form is an entity, check for disambigutors and disambiguate as we do entities
      if (topLevelMasterForm.isEntityMasterForm()) {
        // Same two-component path as the pass above, but ending in the top-level form's entity
        // sub-component index, with the same offset applied.
        ArrayList<FevPair<Integer, FevString>> entitySubComponentInfos = topLevelMasterForm.getFevCodeField().getInfoForEntitySubComponentsWithFormType();
        contextList = formContextStack.popAll();
        contextIndex = -1;

        for (FevFormContainer contextFormContainer : contextList) {
          contextIndex++;
          formContextStack.push(contextFormContainer);
          pathsToContextDisambiguatingFields = contextFormContainer.getMasterForm().
              getPathsToContextDisambiguatingFields(getDBState(), getContextExclusions());
          for (FevPair<Integer, FevString> entitySubComponentInfo : entitySubComponentInfos) {

            int subComponentIndex = entitySubComponentInfo.getFirst() + 200000000;

            FevMasterFormFieldPath pathToReference = new FevMasterFormFieldPath();
            FevMasterFormFieldPathComponent masterFormFieldPathComponent;
            // the top form index, this is a child form component, not a root form component
            // so we index by top form to start the reference from the root
            masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(containerMasterForm, FevMasterFormFieldPath.getTopFormReferenceSpecialIndex(), true);
            pathToReference = pathToReference.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, 2);

            // next we add an index to the top level master form 
            masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(topLevelMasterForm, subComponentIndex, true);
            pathToReference = pathToReference.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, 2);

            FevString formTypeOfReferencedForm = entitySubComponentInfo.getSecond();
            constructContextAssertions(contextAssertions, pathsToContextDisambiguatingFields, formTypeOfReferencedForm, contextIndex, pathToReference);
          }
        }
      }
    }

    //if the form that was stacked has the same type as the form being killed we consider it the "same" context and is
    // not considered a violation.
    if (!containerMasterForm.isSubMasterForm()) {
      // Only levels whose form type equals the container's type produce an assertion, and it
      // relates that level's this-form reference to the container's this-form reference.
      contextList = formContextStack.popAll();
      contextIndex = -1;

      for (FevFormContainer contextFormContainer : contextList) {
        contextIndex++;
        formContextStack.push(contextFormContainer);
        FevString contextFormType = contextFormContainer.getMasterForm().getFormType();

        //find the form ref that points to the form type
        if (containerFormType.equals(contextFormType)) {
          FevMasterFormFieldPath contextMasterFormFieldPath = new FevMasterFormFieldPath();
          FevMasterFormFieldPathComponent contextMasterFormFieldPathComponent =
          new FevMasterFormFieldPathComponent(contextFormContainer.getMasterForm(), FevMasterFormFieldPath.getReferenceToThisFormSpecialIndex(), true);
          contextMasterFormFieldPath = contextMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(contextMasterFormFieldPathComponent, 2);

          FevMasterFormFieldPath containerMasterFormFieldPath = new FevMasterFormFieldPath();
          FevMasterFormFieldPathComponent containerMasterFormFieldPathComponent =
          new FevMasterFormFieldPathComponent(containerMasterForm, FevMasterFormFieldPath.getReferenceToThisFormSpecialIndex(), true);
          containerMasterFormFieldPath = containerMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(containerMasterFormFieldPathComponent, 2);

          //set up the context assertion and add it
          FevContextAssertion contextAssertion = new FevContextAssertion(contextIndex, contextMasterFormFieldPath, containerMasterFormFieldPath);
          // This assertion goes through the same nugatory and non-violating checks as all the
          // others.
          boolean added = addContextAssertion(contextAssertions, contextAssertion);
          if (added) {
            Log.logIfContextDebugOn("   Adding top level vs context form context assertion. %s", contextAssertion);
          }
        }
      }
    }
    return contextAssertions;
  }

  /**
   * Debug output only; called while context debugging is on.
   */
  private void dumpPathsToDisambiguatingFields(FevFormContainer contextFormContainer, ArrayList<FevMasterFormFieldPath> pathsToContextDisambiguatingFields) {
    Log.info("---PATHS TO DISAMBIGUATING FIELDS - for context form %s", contextFormContainer.getDataEntryForm().getFormType());
    for (FevMasterFormFieldPath pathToContextDisambiguatingField : pathsToContextDisambiguatingFields) {
      Log.info("         Path: %s", pathToContextDisambiguatingField);
    }
  }

  /**
   * The nugatory check runs before the non-violating one; both receive this context, so their
   * outcome depends on the stack as rebuilt up to the current level. Returns true only when the
   * assertion is appended, and no equality check against the existing assertions is made here.
   */
  private boolean addContextAssertion(ArrayList<FevContextAssertion> contextAssertions, FevContextAssertion contextAssertion) {
    //monotonicity check
    if (contextAssertion.isNugatory(this)) {
      Log.logIfContextDebugOn("   ------- Refusing add as context assertion is nugatory. %s", contextAssertion);
      return false;
    }

    //if assertion is redundant, where redundancy if defined by the fact that we would not be any further restricting
    //our range of context forms
    if (contextAssertion.isNonViolating(this)) {
      Log.logIfContextDebugOn("   ------- Refusing add as context assertion is non-violating. %s", contextAssertion);
      return false;
    }

    contextAssertions.add(contextAssertion);
    return true;
  }

  /**
   * Builds assertions for one reference at one context level in two ways: directly, when a level
   * path points to the referenced form type; and at second level, when a path of the referenced
   * form points to the same type as a level path, by extending the path to the reference with that
   * path's components.
   */
  private void constructContextAssertions(ArrayList<FevContextAssertion> contextAssertions, ArrayList<FevMasterFormFieldPath> pathsToContextDisambiguatingFields, FevString formTypeOfReferencedForm, int contextIndex, FevMasterFormFieldPath pathToReference) {
    // The referenced master form comes from the common main for the current DB state; its
    // disambiguating paths are computed once and reused throughout the nested loop below.
    FevMasterForm fevMasterForm = FevCommonMain.getCommonMain().getMasterForm(formTypeOfReferencedForm, this.getDBState());

    ArrayList<FevMasterFormFieldPath> pathsToContextDisambiguatingFieldsFromReferenceForm = fevMasterForm.getPathsToContextDisambiguatingFields(getDBState(), getContextExclusions());

    for (FevMasterFormFieldPath pathToContextDisambiguatingField : pathsToContextDisambiguatingFields) {
      FevString formTypeOfDisambiguatingForm = pathToContextDisambiguatingField.getFormTypeOfReferencedMasterForm(getDBState());
      Log.logIfContextDebugOn("   Comparing: disambigForm: %s ref Form: %s", formTypeOfDisambiguatingForm, formTypeOfReferencedForm);

      //if the form type for the disambuguator matches our form ref, then create an assertion.
      if (formTypeOfDisambiguatingForm.equals(formTypeOfReferencedForm)) {
        FevContextAssertion contextAssertion = new FevContextAssertion(contextIndex, pathToContextDisambiguatingField, pathToReference);
        boolean added = addContextAssertion(contextAssertions, contextAssertion);
        if (added) {
          Log.logIfContextDebugOn("   Adding context assertion. %s", contextAssertion);
        }
      }
    }

    // handle "second" level disambiguation: the referenced form's own disambiguating fields are appended
    // to the path to the reference.
    for (FevMasterFormFieldPath pathToContextDisambiguatingFieldsFromReferenceForm : pathsToContextDisambiguatingFieldsFromReferenceForm) {
      FevString formTypeOfDisambiguatingFormDerivedFromReference = pathToContextDisambiguatingFieldsFromReferenceForm.getFormTypeOfReferencedMasterForm(getDBState());
      for (FevMasterFormFieldPath pathToContextDisambiguatingField : pathsToContextDisambiguatingFields) {
        FevString formTypeOfDisambiguatingForm = pathToContextDisambiguatingField.getFormTypeOfReferencedMasterForm(getDBState());
        Log.logIfContextDebugOn("   Comparing: disambigForm: %s ref Form: %s", formTypeOfDisambiguatingForm, formTypeOfReferencedForm);

        //if the form type for the disambiguator matches our form ref, then create an assertion.

        if (formTypeOfDisambiguatingForm.equals(formTypeOfDisambiguatingFormDerivedFromReference)) {
          // The pair is skipped only when both paths point to their own form; if either one does
          // not, an assertion is built.
          if (!(pathToContextDisambiguatingField.isPointingToThisForm())
          || !(pathToContextDisambiguatingFieldsFromReferenceForm.isPointingToThisForm())) {
            // The components of the referenced form's path are appended in order after the path to
            // the reference; a one-component reference followed by a two-component referenced path
            // gives three components.
            FevMasterFormFieldPath completePathToReferenceDisambiguation = pathToReference.copy();
            FevMasterFormFieldPathComponent component = completePathToReferenceDisambiguation.getLastComponent();

            int numberComponents = pathToContextDisambiguatingFieldsFromReferenceForm.getNumberComponents();
            for (int componentIndex = 0; componentIndex < numberComponents; componentIndex++) {
              component = pathToContextDisambiguatingFieldsFromReferenceForm.getComponent(componentIndex);
              completePathToReferenceDisambiguation = completePathToReferenceDisambiguation.getCopyWithAddedComponentAndSelectionState(component, 2);
            }

            FevContextAssertion contextAssertion = new FevContextAssertion(contextIndex, pathToContextDisambiguatingField, completePathToReferenceDisambiguation);
            boolean added = addContextAssertion(contextAssertions, contextAssertion);
            if (added) {
              Log.logIfContextDebugOn("   Adding context assertion. %s", contextAssertion);
            }
          }
        }
      }
    }
  }

  public boolean isReportStatementBeingExecuted() {
    return reportStatementBeingExecuted;
  }

  /**
   * Entering a level; the count set beforehand for slot reportLevel+1 becomes the current level's
   * count.
   */
  public void incrementReportLevel() {
    reportLevel++;
  }

  /**
   * Zeroes the column totals before leaving the level; columnValues is assigned only in
   * setUpForReportStatementExecution, which must have run first.
   */
  public void decrementReportLevel() {
    columnValues.zeroTotals();
    reportLevel--;
  }

  public int getReportLevel() {
    return reportLevel;
  }

  /**
   * Example: at level -1, setReportLevelIterationCount(5) stores 5 at index 0; after
   * incrementReportLevel the level is 0 and this returns 5.
   */
  public int getReportLevelIterationCount() {
    if (reportLevel < 0) {
      return 0;
    }
    return reportLevelIterationCounts.get(reportLevel);
  }

  public void setReportLevelIterationCount(int reportLevelIterationCount) {
    // Writes the next level's slot: if the list does not reach that slot yet the count is
    // appended, otherwise the existing slot is overwritten.
    int nextLevel = getReportLevel() + 1;
    if (reportLevelIterationCounts.size() <= nextLevel) {
      reportLevelIterationCounts.add(reportLevelIterationCount);
    } else {
      reportLevelIterationCounts.set(nextLevel, reportLevelIterationCount);
    }
  }

  public void incrementReportLevelIterationCount() {
    // Reads the next level's slot, so setReportLevelIterationCount must have filled it first;
    // otherwise the list's get throws IndexOutOfBoundsException.
    int reportIterationCount = reportLevelIterationCounts.get(getReportLevel() + 1);
    reportIterationCount++;
    reportLevelIterationCounts.set(getReportLevel() + 1, reportIterationCount);
  }


  public void setUpForReportStatementExecution(int maxNumberLevels, FevUnit[] columnUnits, FevUnit[] columnTotalUnits) {
    // Sets the flag read by isReportStatementBeingExecuted and builds the accumulator that the
    // column and level methods below rely on.
    reportStatementBeingExecuted = true;
    columnValues = new FevColumnValues(this, columnUnits, columnTotalUnits, maxNumberLevels);
  }

  public void addColumnUnitValue(int columnIndex, FevUnitValue unitValue) {
    columnValues.addColumnUnitValue(columnIndex, unitValue);

  }

  public FevUnitValue getColumnTotal(int columnIndex) {
    return columnValues.getColumnTotal(columnIndex);
  }

  public void setReportSpecification(FevReportSpecification reportSpecification) {
    this.reportSpecification = reportSpecification;
  }

  public FevReportSpecification getReportSpecification() {
    return reportSpecification;
  }

  public void setExportSpecification(FevExportSpecification exportSpecification) {
    this.exportSpecification = exportSpecification;
  }

  public FevExportSpecification getExportSpecification() {
    return exportSpecification;
  }

  private boolean definitionStatsActivated = true;

  /**
   * Also resets the static totalTime of FevMasterFormFieldPath, which all contexts share and which
   * dumpDefinitionEvaluationStats reports.
   */
  public void setDefinitionStatsActivated(boolean definitionStatsActivated) {
    this.definitionStatsActivated = definitionStatsActivated;
    FevMasterFormFieldPath.totalTime = 0;
  }

  public void pushStopWatch(FevString name) {
    // With statistics off nothing is pushed, so the activation flag must be the same at a push and
    // at its matching pop.
    if (definitionStatsActivated) {
      FevStopWatch stopWatch = new FevStopWatch();
      stopWatch.start();
      stopWatchStack.push(new FevPair<FevString, FevStopWatch>(name, stopWatch));
    }
  }

  public FevString popStopWatch(FevString name) {
    // Stays null when statistics are off.
    FevString message = null;
    if (definitionStatsActivated) {
      // Stopwatches nest: the popped entry must carry the name passed in, or a fatal error is
      // logged.
      FevPair<FevString, FevStopWatch> pair = stopWatchStack.pop();
      long time = pair.getSecond().getElapsedTime();

      if (name.equals(pair.getFirst()) == false) {
        Log.fatal("Expecting %s on stack. Found: %s", name, pair.getFirst());
      }

      FevPair<Integer, Long> stat = definitionEvaluationStats.get(name);
      // Example: a first run of 5 stores (1, 5); a later run of 3 stores (2, 8), and the message
      // reports the accumulated 8 rather than this run's 3.
      long accumulatedTime = time;
      if (stat == null) {
        stat = new FevPair<Integer, Long>(1, time);
        definitionEvaluationStats.put(name, stat);
      } else {
        int count = stat.getFirst();
        accumulatedTime = stat.getSecond();
        accumulatedTime = accumulatedTime + time;
        stat = new FevPair<Integer, Long>(++count, accumulatedTime);
        definitionEvaluationStats.put(name, stat);
      }
      message = FevString.format("Eval: %s  %d", name, accumulatedTime);
    }

    return message;
  }

  public void dumpDefinitionEvaluationStats() {
    // For each name the average is total divided by count; a total of 8,000,000 over 2 calls gives
    // 4,000,000, shown as 4.0 after dividing by one million. Statistics are turned off afterwards,
    // so later push and pop calls do nothing.
    Iterator<FevString> iterator = definitionEvaluationStats.keySet().iterator();
    while (iterator.hasNext()) {
      FevString name = iterator.next();
      FevPair<Integer, Long> stat = definitionEvaluationStats.get(name);
      int count = stat.getFirst();
      long accumulatedTime = stat.getSecond();
      float avg = (float) accumulatedTime / (float) count;
      float avgms = avg / 1000000f;
      FevString paddedName = name.postPadToLength(60, FevChar.SPACE);
      Log.info("Definition: %s Invocations: %d  Elapsed time: %d  AverageTime %f5.2",
          paddedName, count, accumulatedTime / 1000000, avgms);
    }

    Log.info("Total Dynamic Contextual Reference Time %f", FevMasterFormFieldPath.totalTime / 1000000.0);
    definitionStatsActivated = false;
  }

  public String toString() {
    // Each container is written as /formType(dbState), visiting indexes from 0 up to the stack
    // size.
    if (formContextStack.isEmpty()) {
      return "EMPTY CONTEXT";
    }

    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < formContextStack.size(); i++) {
      FevDataEntryTopForm dataEntryTopForm = formContextStack.get(i).getDataEntryTopForm();
      FevString formType = dataEntryTopForm.getFormType();
      FevDBState dbState = dataEntryTopForm.getDBState();

      sb.append(String.format("/%s(%s)", formType, dbState));
    }

    return sb.toString();
  }

  public void addBaseFormStackToCache(FevString signature, FevFormStack formStack) {
    // Created on the first add; an equal signature replaces the stored stack, and entries are
    // never removed.
    if (baseFormStackCache == null) {
      baseFormStackCache = new HashMap<FevString, FevFormStack>();
    }
    baseFormStackCache.put(signature, formStack);
  }

  public FevFormStack getBaseFormStackFromCache(FevString signature) {
    if (baseFormStackCache == null) {
      return null;
    }

    return baseFormStackCache.get(signature);
  }

  private ArrayDeque<Long> startTimes = new ArrayDeque<Long>();
  private ArrayDeque<FevString> timerNames = new ArrayDeque<FevString>();
  private ArrayList<FevString> timerMessages = new ArrayList<FevString>();

  public void initializeExpressionTiming() {
    // Replaces all three collections, discarding the recorded messages and any timers still open.
    timerMessages = new ArrayList<FevString>();
    startTimes = new ArrayDeque<Long>();
    timerNames = new ArrayDeque<FevString>();
  }

  public void startTimer(FevString timerName) {
    // The start time and name go onto two parallel deques that stopTimer pops together, so starts
    // and stops must pair like nested brackets.
    startTimes.push(System.nanoTime());
    timerNames.push(timerName);
  }

  public void stopTimer() {
    // The indent is the number of open timers before this one is popped; with an outer and an
    // inner timer open, the inner message is indented by two spaces and recorded first, and the
    // outer one follows with one space.
    FevString indent = FevString.getCharRepetition(FevChar.SPACE, startTimes.size());
    long elapsedTime = System.nanoTime() - startTimes.pop();
    // System.nanoTime differences are in nanoseconds, so dividing by one million gives
    // milliseconds.
    double elapsedTimeInMilliSeconds = (double) elapsedTime / (double) 1000000;

    // The name is padded with spaces to a width of 30 so the times line up in the output.
    FevString truncatedName = timerNames.pop().postPadToLength(30, FevChar.SPACE);

    FevString message = FevString.format("%s%s  %f", indent, truncatedName, elapsedTimeInMilliSeconds);
    timerMessages.add(message);
  }

  /**
   * Records a time measured elsewhere, divided by one million as in stopTimer and indented by the
   * number of open timers, without touching either deque.
   */
  public void putTimeMessageIntoDisplay(String description, long elapsedTime) {
    FevString indent = FevString.getCharRepetition(FevChar.SPACE, startTimes.size());
    double elapsedTimeInMilliSeconds = (double) elapsedTime / (double) 1000000;

    FevString truncatedName = new FevString(description).postPadToLength(30, FevChar.SPACE);

    FevString message = FevString.format("%s%s  %f", indent, truncatedName, elapsedTimeInMilliSeconds);
    timerMessages.add(message);
  }

  public void dumpProfiling() {
    // Writes a heading and then every recorded timer message, in the order recorded, to a profile
    // file under the user's home directory.
    FevTextWriter textWriter = new FevTextWriter(System.getProperty("user.home") + "/formever/temp/profile.txt");
    textWriter.println("           TIMER PROFILING");
    textWriter.println("           ===============");

    for (FevString message : timerMessages) {
      textWriter.println(message);
    }

    try {
      textWriter.close();
    } catch (FevStreamException e) {
      Log.fatal("Exception closing profile file %s", e);
    }
  }
}
