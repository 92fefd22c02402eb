/*
 * Holds the per-session state for work against the central database: the owning main instance, a
 * request handler, a reply socket, the current database state, a form cache, a display list and a
 * map of resolved form codes. Reads go through the main instance's versioned form lists, at a
 * state the caller passes, at the session's own state (getNode) or at eternity
 * (checkFormExistence, getMasterFormUsage). Writes go through processLocalTransaction, which the
 * two create methods use to save default director and director group forms at period index 0.
 * Director details come from the primary session, which subclasses supply. setDBState must be
 * called before setPeriodIndex or setDBVersion, since both derive the new state from the current
 * one.
 */
package com.lanrevel.database.central.session;

import com.lanrevel.database.central.FevRequestHandler;
import com.lanrevel.database.central.indelibase.FevIndeliDataTransaction;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.FevInstanceSession;
import com.lanrevel.database.common.director.FevDirectorGroupMapForAllPeriods;
import com.lanrevel.database.common.director.FevDirectorInfo;
import com.lanrevel.database.common.request.central.FevGetLoginInfoCentralRequest;
import com.lanrevel.database.common.request.notification.FevAssignmentNotificationFormsSavedOnCentral;
import com.lanrevel.database.common.transaction.FevClientTransactionActionReply;
import com.lanrevel.database.common.transaction.FevLocalTransaction;
import com.lanrevel.database.common.transaction.FevLocalTransactionAddFormAction;
import com.lanrevel.database.versionedlists.FevVersionedFormList;
import com.lanrevel.database.versionedlists.FevVersionedNode;
import com.lanrevel.fev.FevFormAndFormStackCache;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevatomic.fevexpression.FevFormProcedureField;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevatomic.text.FevPatternText;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevforms.FevMasterFormUsage;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fev.fevlist.FevFormStack;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevmain.FevCentralInstanceMain;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.tcpip.FevCloudReplySocket;
import com.lanrevel.text.FevString;
import com.lanrevel.util.FevDigest;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base class for the sessions an instance holds with the central instance. It gives access to
 * forms, director information and local transactions processed against the central database.
 *
 * The following method can be overridden for proxy-purposes
 * public boolean isCentralReportSubSession()
 */
public abstract class FevCentralInstanceSession extends FevInstanceSession {
   /**
    * Both flags start false and nothing in this class sets them; being protected, subclasses can.
    */
   protected boolean initialization = false;
   protected boolean primary = false;
   private FevCentralInstanceMain fevCentralInstanceMain;
   private FevCloudReplySocket cloudReplySocket;
   private FevRequestHandler requestHandler;//the request handler for this session
   private FevDBState dbState;//the database state corresponding to this session
   /**
    * Created once per session, and this class has no setter that replaces it.
    */
   private FevFormAndFormStackCache formAndFormStackCache =  new FevFormAndFormStackCache();
   private FevFormStack displayList;
   /**
    * Keyed by FevString, so lookups rely on that class's equals and hashCode; getResolvedFormCode
    * returns null for a form type that was never set.
    */
   private HashMap<FevString,FevString> resolvedFormCodeMap =  new HashMap<FevString,FevString>();





   public FevCentralInstanceSession(int sessionType, FevCentralInstanceMain fevCentralInstanceMain) {
      super(sessionType);
      this.fevCentralInstanceMain = fevCentralInstanceMain;
      // Each session gets its own random salt at construction.
      this.setSessionSalt(FevDigest.getRandomSalt());
   }
   public FevCentralInstanceMain getFevCentralInstanceMain() {
      return fevCentralInstanceMain;
   }
   public FevAccountName getFormeverAccountName() {
      return getFevCentralInstanceMain().getFormeverAccountName();
   }
   public boolean isInitialization() {
      return initialization;
   }
   public boolean isPrimary() {
      return primary;
   }
   public FevRequestHandler getRequestHandler() {
      return requestHandler;
   }

   public FevFormAndFormStackCache getFormAndFormStackCache() {
      return formAndFormStackCache;
   }
   public FevString getResolvedFormCode(FevString formType) {
      return resolvedFormCodeMap.get(formType);
   }
   public void setResolvedFormCode(FevString formType, FevString resolvedFormCode) {
      resolvedFormCodeMap.put(formType,resolvedFormCode);
   }
   public void setRequestHandler(FevRequestHandler requestHandler) {
      this.requestHandler = requestHandler;
   }
   public abstract FevCentralInstancePrimarySession getPrimarySession();

   public abstract void shutDownSession();

   public FevFormStack getDisplayList() {
      return displayList;
   }
   public void setDisplayList(FevFormStack displayList) {
      this.displayList = displayList;
   }
   public void setCloudReplySocket(FevCloudReplySocket cloudReplySocket) {
      this.cloudReplySocket = cloudReplySocket;
   }
   /**
    * Returns 0 while no reply socket has been set, so callers can't tell a missing socket from a
    * socket whose ID is 0.
    */
   public int getSocketID() {
      if (cloudReplySocket == null) {
         return 0;
      } else {
         return cloudReplySocket.getSocketID();
      }
   }
   /**
    * True only when the session type is 12; the class comment allows proxies to override this.
    */
   public boolean isCentralReportSubSession() {
      return getSessionType() == 12;
   }
   @Override
   public FevDBState getDBState() {
      return dbState;
   }
   public void setDBState(FevDBState dbState) {
      this.dbState = dbState;
   }
   /**
    * Throws NullPointerException if setDBState has not been called yet, because the new state is
    * derived from the current one; setDBVersion below has the same precondition.
    */
   public void setPeriodIndex(int periodIndex) {
      this.dbState = dbState.copyWithPeriodIndex(periodIndex);
   }
   public void setDBVersion(long dbVersion) {
      this.dbState = dbState.copyWithDBVersion(dbVersion);
   }
   /**
    * Delegates to the primary session, so a subclass whose getPrimarySession returns null makes
    * every director accessor below fail.
    */
   public FevDirectorInfo getDirectorInfo() {
      return getPrimarySession().getDirectorInfo();
   }
   /**
    * Falls back to director number 1 when the primary session has no director info.
    */
   public int getDirectorNumber() {
      FevDirectorInfo directorInfo = getDirectorInfo();
      if (directorInfo == null) {
         return 1;
      } else {
         return getDirectorInfo().getDirectorNumber();
      }
   }
   /**
    * Unlike the number and code accessors, this one has no fallback and throws when there is no
    * director info.
    */
   public FevString getDirectorName() {
      return getDirectorInfo().getDirectorName();
   }
   /**
    * Falls back to the code "0000" when there is no director info.
    */
   public FevString getDirectorCode() {
      FevDirectorInfo directorInfo = getDirectorInfo();
      if (directorInfo == null) {
         return new FevString("0000");
      } else {
         return directorInfo.getDirectorCode();
      }
   }
   /**
    * Builds a new form from the director master form at eternity, fills its number, name,
    * password, group code and initials, saves it at once and returns it. The casts throw
    * ClassCastException if the master form's fields under these labels are of other types.
    */
   public FevTopLevelDataEntryForm createNewExecutiveDirectorForm(FevString executiveDirectorPassword) {
      // Get the Executive Director Form and set it.
      FevMasterForm directorMasterForm = getFevCentralInstanceMain().getMasterForm(FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE,FevDBState.getETERNITY());
      FevTopLevelDataEntryForm directorForm = (FevTopLevelDataEntryForm)directorMasterForm.getNewTopLevelForm();
      FevCode directorNumberField = (FevCode) directorForm.getRawFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_NUMBER_LABEL);
      FevDescription directorNameField = (FevDescription) directorForm.getRawFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_NAME_LABEL);
      FevDescription directorPasswordField = (FevDescription) directorForm.getRawFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_PASSWORD_LABEL);
      FevPatternText directorGroupCode = (FevPatternText) directorForm.getRawFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_DIRECTOR_GROUP_CODE_LABEL);
      FevDescription directorInitialsField = (FevDescription) directorForm.getRawFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_INITIALS_LABEL);

      // Name and initials come from the login layout's message texts, so they depend on the loaded
      // layout rather than on constants here.
      directorNumberField.setValue(FevDirectorInfo.DEFAULT_DIRECTOR_CODE);
      FevString executiveDirectorDefaultName = FevLayoutScriptManager.getMessageText(FevGetLoginInfoCentralRequest.getMessageLayoutID(),"DefaultExecutiveDirectorName");
      FevLayoutScriptManager.getMessageText(FevGetLoginInfoCentralRequest.getMessageLayoutID(),"DefaultExecutiveDirectorSalutation");
      FevString executiveDirectorDefaultInitials = FevLayoutScriptManager.getMessageText(FevGetLoginInfoCentralRequest.getMessageLayoutID(),"DefaultExecutiveDirectorInitials");
      directorNameField.setValue(executiveDirectorDefaultName);
      directorPasswordField.setValue(executiveDirectorPassword);
      directorGroupCode.setPatternTextString(FevDirectorInfo.DEFAULT_DIRECTOR_GROUP_CODE);
      directorInitialsField.setValue(executiveDirectorDefaultInitials);

      // A one-form transaction saved at period index 0; the reply array from
      // processLocalTransaction is dropped and the form itself is returned.
      FevLocalTransaction localTransaction = new FevLocalTransaction();
      localTransaction.addDataForm(directorForm,false,new FevString(""));
      localTransaction.setPeriodIndex(0);
      processLocalTransaction(localTransaction);
      return directorForm;
   }

   /**
    * Same pattern as the director form: a new director group form from its master form at
    * eternity, given code "0001" and a layout-supplied description, then saved at period index 0.
    */
   public FevTopLevelDataEntryForm createNewDirectorGroupForExecutiveDirector() {
      FevMasterForm directorGroupMasterForm = getFevCentralInstanceMain().getMasterForm(FevFormAndFieldCharacteristics.DIRECTOR_GROUP_FORM_TYPE,FevDBState.getETERNITY());
      FevTopLevelDataEntryForm directorGroupForm = (FevTopLevelDataEntryForm)directorGroupMasterForm.getNewTopLevelForm();
      FevCode directorGroupCodeField = (FevCode)directorGroupForm.getRawFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_GROUP_CODE_LABEL);
      FevDescription directorGroupDescriptionField = (FevDescription) directorGroupForm.getRawFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_GROUP_DESCRIPTION_LABEL);

      directorGroupCodeField.setValue(new FevString("0001"));
      FevString directorGroupDefaultDescription = FevLayoutScriptManager.getMessageText(FevGetLoginInfoCentralRequest.getMessageLayoutID(),"DefaultDirectorGroupOneDescription");
      directorGroupDescriptionField.setValue(directorGroupDefaultDescription);

      // Add the login procedure for the default director group, fixed up with the default filing cabinets.
      FevComplexProperty formInstanceProperties = directorGroupForm.getOrCreateFormInstanceProperties();
      // The login procedure is created for this form and its statement is adjusted in place before
      // the field is stored in the form instance properties under the director login procedure
      // key.
      FevFormProcedureField directorLoginProcedureField = FevFormProcedureField.createNewDirectorLoginProcedureField(directorGroupForm);
      FevProcedureStatement directorGroupProcedureStatement = directorLoginProcedureField.getProcedureStatement();
      FevFormProcedureField.fixUpDirectorGroupProcedureStatementWithDefaultFilingCabinets(directorGroupProcedureStatement);
      formInstanceProperties.putPropertyValue(directorLoginProcedureField,new String[]{"DIRECTOR_FORM_LOGIN_PROCEDURE_PROPERTY"});

      FevLocalTransaction localTransaction = new FevLocalTransaction();
      localTransaction.addDataForm(directorGroupForm,false,new FevString(""));
      localTransaction.setPeriodIndex(0);
      processLocalTransaction(localTransaction);
      return directorGroupForm;
   }
   /**
    * Builds a new map object on every call; nothing is cached in the session.
    */
   public FevDirectorGroupMapForAllPeriods getDirectorGroupMap(FevString directorGroupCode) {
      return new FevDirectorGroupMapForAllPeriods(this, directorGroupCode);
   }
   /**
    * Looks the code up in the data list for its form type at the given state, not the session's
    * own state, and returns null when the list has no form there.
    */
   public FevTopLevelDataEntryForm getTopLevelDataEntryForm(FevString formType, FevString formCode, FevDBState dbState) {
      FevVersionedFormList versionedList = getFevCentralInstanceMain().getFevIndeliBase().getDataVersionedFormList(formType);
      FevDataEntryTopForm dataEntryTopForm = versionedList.getDataEntryTopForm(formCode, dbState);
      if (dataEntryTopForm == null) {
         return null;
      }
      if (!(dataEntryTopForm instanceof FevTopLevelDataEntryForm)) {
         Log.fatal("Expecting FevTopLevelDataEntryForm. Found %s.", dataEntryTopForm.getClass());
      }
      return (FevTopLevelDataEntryForm) dataEntryTopForm;
   }
   /**
    * Differs from getTopLevelDataEntryForm only in calling the list's EvenIfVoid lookup.
    */
   public FevTopLevelDataEntryForm getTopLevelDataEntryFormEvenIfVoid(FevString formType, FevString formCode, FevDBState dbState) {
      FevVersionedFormList versionedList = getFevCentralInstanceMain().getFevIndeliBase().getDataVersionedFormList(formType);
      FevDataEntryTopForm dataEntryTopForm = versionedList.getDataEntryTopFormEvenIfVoid(formCode, dbState);
      if (dataEntryTopForm == null) {
         return null;
      }
      if (!(dataEntryTopForm instanceof FevTopLevelDataEntryForm)) {
         Log.fatal("Expecting FevTopLevelDataEntryForm. Found %s.", dataEntryTopForm.getClass());
      }
      return (FevTopLevelDataEntryForm) dataEntryTopForm;
   }
   /**
    * The node is found at the session's current state through getNode, while the history is
    * requested for the state passed in, so the two states can differ.
    */
   public ArrayList<FevDBState> getFormChangeHistory(FevString formType, FevString formCode, FevDBState dbState) {
      FevVersionedNode versionedNode = getNode(formType,formCode);
      return versionedNode.getChangeHistory(dbState);
   }
   /**
    * First records, with flag false, the database state of every master form of this type found at
    * eternity in the system list, then lets the data list for the type add the usage of its data
    * forms. A type with no master forms still yields a usage object, filled only by the data scan.
    */
   public FevMasterFormUsage getMasterFormUsage(FevString formType) {
      FevMasterFormUsage masterFormUsage = new FevMasterFormUsage(formType);
      // Get All Master Forms and Get all data forms
      FevVersionedFormList masterFormVersionedList = getFevCentralInstanceMain().getFevIndeliBase().getSystemVersionedFormList();
      ArrayList<FevMasterForm> masterForms = masterFormVersionedList.getMasterForms(FevDBState.ETERNITY);
      FevVersionedFormList dataFormVersionedList = getFevCentralInstanceMain().getFevIndeliBase().getDataVersionedFormList(formType);

      for (FevMasterForm masterForm:masterForms) {
         if (masterForm.getFormType().equals(formType)) {
            FevDBState masterFormDBState = masterForm.getDBState();
            masterFormUsage.addUsage(masterFormDBState, false);
         }
      }

      dataFormVersionedList.updateMasterFormUsage(masterFormUsage); // now scan all of the data forms for usage
      return masterFormUsage;
   }
   /**
    * Uses the session's current state, so results change after setDBState, setPeriodIndex or
    * setDBVersion.
    */
   public FevVersionedNode getNode(FevString formType, FevString formCode) {
      FevVersionedFormList versionedList = getFevCentralInstanceMain().getFevIndeliBase().getDataVersionedFormList(formType);
      return versionedList.findNode(formCode, getDBState());
   }
   /**
    * Checks at eternity regardless of the session's current state.
    */
   public boolean checkFormExistence(FevString formType, FevString formCode) {
      FevVersionedFormList versionedList = getFevCentralInstanceMain().getFevIndeliBase().getDataVersionedFormList(formType);
      return versionedList.doesNodeExist(formCode, FevDBState.ETERNITY);
   }
   /**
    * A fresh data transaction bound to this session is built per call; it returns one reply per
    * client transaction action.
    */
   public FevClientTransactionActionReply[] processLocalTransaction(FevLocalTransaction localTransaction) {
      FevIndeliDataTransaction dataTransaction = new FevIndeliDataTransaction(this);
      return dataTransaction.processClientTransaction(this, localTransaction);
   }
   /**
    * Gathers the top-level form of each add action in order into one notification and hands it to
    * the main instance; an empty action list still sends a notification with no forms.
    */
   public void notifyLocals(ArrayList<FevLocalTransactionAddFormAction> addFormActions) {
      ArrayList<FevTopLevelDataEntryForm> topLevelDataEntryForms = new ArrayList<FevTopLevelDataEntryForm>();
      for(FevLocalTransactionAddFormAction addFormAction:addFormActions) {
         FevTopLevelDataEntryForm dataEntryForm = addFormAction.getTopLevelDataEntryForm();
         topLevelDataEntryForms.add(dataEntryForm);
      }
      FevAssignmentNotificationFormsSavedOnCentral assignmentNotificationFormsSavedOnCentral = new FevAssignmentNotificationFormsSavedOnCentral(topLevelDataEntryForms);
      getFevCentralInstanceMain().notifyLocalsAboutFormSaving(assignmentNotificationFormsSavedOnCentral);
   }

   /**
    * Does nothing when no request handler has been set.
    */
   public void shutDownAllCommunicationsForForcedLogout() {
      if (requestHandler != null) {
         requestHandler.shutDownCommunications();
      }
   }
}
