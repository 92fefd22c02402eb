/*
 * Defines a boolean expression term that tests the status of a chosen field, of the form being
 * evaluated, or of the current session, and also drives its own editing layout. eval branches on
 * statusType and then on statusOperationType, whose codes sit in a separate range for each status
 * type. The form-attached check fetches an attachment map once, keeps it in the execution context
 * and reuses it while the top-level form stays the same. The layout callbacks read and change the
 * same fields, and handleMessages rebuilds the error messages after each edit. writeExpressionData
 * streams the version 4 layout, and readExpressionData dispatches on the stored version to one of
 * five readers.
 */
package com.lanrevel.fevparser.expression.primitive;

import com.lanrevel.database.central.indelibase.FevIndeliBase;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.director.resources.identifier.FevDirectorAccessResourceNamedIdentifier;
import com.lanrevel.database.common.request.central.FevGetAttachmentInfoCentralRequest;
import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.database.versionedlists.FevReferenceLocation;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevatomic.multiline.FevMultiLineTextField;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIChoiceListState.FevChoiceListElement;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFieldChooserState;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevBooleanExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevBooleanExpressionResultType;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.logical.FevLogicalExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.FevStopWatch;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevFieldOrFormStatusExpression extends FevExpression {

    /**
     * Highest version readExpressionData understands. It is also the version set after any read,
     * so writeExpressionData always produces this layout.
     */
    private static final byte CURRENT_VERSION = 4;
    // field status operations
    private static final int FIELD_ACTIVATED = 0;
    /**
     * Operation codes use separate ranges: field codes start at 0, form codes at 100 and session
     * codes at 200. So statusOperationType alone shows which status type it belongs to, and
     * handleStateEventChoiceListClick uses this to reset an operation left over from another type.
     */
    private static final int FIELD_HAS_DATA = 1;
    /**
     * Upper bound for cycling field operations: incrementFieldStatusType wraps anything above it
     * back to FIELD_ACTIVATED.
     */
    private static final int MAXIMUM_FIELD_TYPE = FIELD_HAS_DATA;
    // form status operations
    private static final int FORM_NEW = 100;
    private static final int FORM_VOIDED = 101;
    private static final int FORM_ATTACHED = 102;
    /**
     * Upper bound for cycling form operations in handleStateEventChoiceClick. For example, 102
     * plus one gives 103, which wraps to FORM_NEW.
     */
    private static final int MAXIMUM_FORM_TYPE = FORM_ATTACHED;
    // session status operations
    private static final int SESSION_NAMED_RESOURCE = 200;
    /**
     * The only session operation; choosing the session status type always sets statusOperationType
     * to this value.
     */
    private static final int MAXIMUM_SESSION_TYPE = SESSION_NAMED_RESOURCE;
    // status types
    private static final int STATUS_TYPE_FIELD = 0;
    /**
     * These values double as the element values of the fieldFormOrSession choice list, and
     * handleStateEventChoiceListClick stores the clicked value straight into statusType.
     */
    private static final int STATUS_TYPE_FORM = 1;
    private static final int STATUS_TYPE_SESSION = 2;

    /**
     * Looks up the display text for a status type in this class's message layout. Any value
     * outside the three status types is logged as fatal and yields null.
     */
    private static FevString getStatusTypeDescription(int aStatusType) {
        switch (aStatusType) {
            case STATUS_TYPE_FIELD:
                return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "StatusTypeField");
            case STATUS_TYPE_FORM:
                return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "StatusTypeForm");
            case STATUS_TYPE_SESSION:
                return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "StatusTypeSession");
            default:
                Log.fatal("Unknown status type: %d", aStatusType);
                return null;
        }
    }
    /**
     * Selects which branch eval takes and which layout group is shown. It is streamed as an int
     * from version 4 and derived from a boolean in versions 1 to 3.
     */
    private int statusType = STATUS_TYPE_FIELD; // status type starts as field
    /**
     * True while the fieldFormOrSession list is expanded to offer all three status types. Each
     * click on that list flips it, so one click opens the list and the next click chooses and
     * closes it.
     */
    private boolean statusTypeBeingSelected = false;
    /**
     * Always present and always streamed, even for form and session statuses, because the
     * dependency methods and writeExpressionData use it in every case.
     */
    private FevFieldExpression fieldExpression;
    /**
     * Holds a code from the range of the current statusType. The form choice maps it to choice
     * positions by subtracting FORM_NEW.
     */
    private int statusOperationType = FIELD_ACTIVATED;
    // form attachment
    private FevString formTypeOfAttachee = FevString.EMPTY;
    /**
     * Display name of the attachee master form, used only for the ~attacheeFormName~ proxy. It is
     * not streamed, so after a read it stays empty until setUpSuitableAttachments or
     * setUpNextAttachment fills it.
     */
    private FevString formNameOfAttachee = FevString.EMPTY;
    /**
     * Name of the attachment list on the attachee form. It is wrapped in a FevReferenceLocation
     * when the attachment map is fetched, and handleMessages checks it against the attachee's
     * lists.
     */
    private FevString attachmentListName = FevString.EMPTY;
    /**
     * Passed with every attachment map request. The includeFuture choice toggles it, and position
     * 1 of that choice stands for true.
     */
    private boolean includeFutureAttachments = false;
    /**
     * The attachment map this expression last put into an execution context. A map answers only
     * for the attachee type, list and future flag it was fetched with, so one that another
     * expression left in the context is not reused. Neither streamed nor copied.
     */
    private FevAttachmentInfoMap fetchedAttachmentInfoMap;
    /**
     * Pairs of attachee form type and attachment list name whose lists accept the form type of the
     * definition holding this expression. The suitableAttachments dynamic choice cycles through
     * them in order.
     */
    private ArrayList<FevPair<FevString, FevString>> suitableAttachments = new ArrayList<FevPair<FevString, FevString>>();
    /**
     * Guards setUpSuitableAttachments so the master forms are scanned only once. copyData copies
     * it, but it is not streamed, so an instance that was read from a stream scans again when
     * first needed.
     */
    private boolean suitableAttachmentsInitialized;
    // sessions named resource
    private FevString namedResourceName = FevString.EMPTY;
    /**
     * Access level the session's named resource must equal for eval to return true. It is chosen
     * from levels 0 to 2 in getChoiceListForNamedResourceLevel.
     */
    private int namedResourceLevel = 0;
    /**
     * Expanded state of the named resource list, flipped on each click in the same way as
     * statusTypeBeingSelected.
     */
    private boolean namedResourceNameBeingSelected = false;
    /**
     * Expanded state of the access level list, flipped on each click.
     */
    private boolean namedResourceLevelBeingSelected = false;
    // LAYOUT
    private static final String LAYOUT_SCRIPT = "^layout:FieldStatusExpression^^view:init^^group:marginGroup:indent;2:backgroundColor;transparent^\nStatus of: ^choiceList:fieldFormOrSession^\n" +
            "^group:sessionGroup^^group:noNamedResourcesGroup^\nThere are no named resources defined to check the level of.\n^/group^^group:hasNamedResourcesGroup^True when the named resource: ^choiceList:namedResourceChoiceList^ is equal to ^choiceList:namedResourceLevelChoiceList^^/group^^/group^" +
            "^group:formGroup^^group:transactionGroup^This condition is true when: ^choice:formStatusType:This is new form;This is a voided form;This form is attached to another form^\n\n^/group^" +
            "^group:EntityGroup^True when: ^choice:formStatusType:This is a new form;This is a deactivated form;This form is attached to another form^\n\n^/group^" +
    "^group:SubFormGroup^True when: ^choice:formStatusType:This is part of a new form;This is part of a deactivated form;This detail line is attached to another form^" +
    "\n\n^/group^" +
    "^group:attachedFormGroup^" +
    "\n^dynamicChoice:suitableAttachments^" +
                "\n^choice:includeFuture:Only current period or earlier;Include future attachments^ " +
    "\n^/group^" +
    "^group:noAttachmentsGroup^  There are no forms with ~form name~ forms attached to them^/group^" +
    "^/group^" +
    "^group:fieldGroup^Field:     ^fieldChooser:statusField:references allowed and as value:Select field^" +
    "\n^group:fieldChosenGroup^True when: ^choice:fieldStatusType:This is an active field;This field has data^" +
    "\n\n^/group^^/group^" +
    "\n^/group^^/view^^/layout^";
    /**
     * Last chooser selection that pointed at a field, handed back through
     * getPreviousMasterFormFieldPath. It is neither streamed nor copied.
     */
    private FevMasterFormFieldPath previousMasterFormFieldPath;
    // ERROR CODES
    private static final int ERROR_ID_FIELD_NOT_CHOSEN = 300;
    /**
     * Offsets added to getUniqueErrorMessageID(), so each of the three messages gets its own ID
     * that the matching remove method can target.
     */
    private static final int ERROR_ID_FORM_NOT_CHOSEN = 301;
    private static final int ERROR_ID_ATTACHMENT_NOT_CHOSEN = 302;
    /**
     * Its layout name matches getMessageLayoutID(), which is how the message lookups in this class
     * find these texts. The ~ownerFieldName~, ~attacheeFormName~ and ~attachmentListName~ tokens
     * are answered by getProxyFromLayoutableObject.
     */
    private static final String MESSAGE_SCRIPT = "^layout:fieldStatusExpressionMessages^^view:messages^" +
            "^message:fieldMustBeChosen:The field to get the status from must be chosen in definition ~ownerFieldName~.^" +
            "^message:formTypeMustBeValid:The form type to specify the form attached to must be valid.^" +
            "^message:attachmentMustBeValid:The attachment list must be specified.^" +
            "^message:attachmentDescription:Attached to~COLON~ \"~attacheeFormName~\" List name~COLON~ \"~attachmentListName~\" ^" +
            "^message:statusTypeField:Field^" +
            "^message:statusTypeForm:Form^" +
            "^message:statusTypeSession:Session^" +
            "^/view^^/layout^";

    /**
     * Starts as a field status with FIELD_ACTIVATED and empty attachment and session settings. The
     * readers for older layouts keep these defaults for the fields those layouts do not store.
     */
    public FevFieldOrFormStatusExpression(FevParseElement aParentParseElement) {
        super(aParentParseElement);
        // Written as the start and end markers around the streamed data, and checked again by
        // every reader.
        handle = 1014;
        setVersion(CURRENT_VERSION);

        // Created empty so that the field chooser and streaming always have an expression to work
        // on; the readers and copyData replace it.
        fieldExpression = new FevFieldExpression(this);
        suitableAttachmentsInitialized = false;
    }

    /**
     * Only the field expression refers to master form data versions, so the call is passed to it
     * alone.
     */
    @Override
    public void fixMasterFormVersions(long aMasterFormDBVersion) {
        fieldExpression.fixMasterFormVersions(aMasterFormDBVersion);
    }

    /**
     * Dependency is decided by the field expression alone, whatever the status type. The attachee
     * form type and list name are not reported as dependencies.
     */
    @Override
    public boolean isDependentOn(FevString aFormType, int aMasterFormFieldIndex, FevDBState aDBState) {
        return fieldExpression.isDependentOn(aFormType, aMasterFormFieldIndex, aDBState);
    }

    /**
     * Returns trace info naming this expression and its field expression when that expression
     * depends on the given master form field, and null otherwise.
     */
    @Override
    public FevParseTraceInfo getDependentInfo(FevString aFormType, int aMasterFormFieldIndex, FevDBState aDBState) {
        if (fieldExpression.isDependentOn(aFormType, aMasterFormFieldIndex, aDBState)) {
            return new FevParseTraceInfo(getDescription(), fieldExpression);
        } else {
            return null;
        }
    }

    /**
     * The result is always boolean, so the shared true/false text block model is used whatever the
     * format specification.
     */
    @Override
    public FevTextBlock getTextBlockModel(FevDBState aDBState, FevTextBlockTermReportFormatSpec aFormatSpecification) {
        return FevLogicalExpression.getTrueFalseTextBlockModel();
    }

    /**
     * Computes the boolean by branching on statusType, then on statusOperationType within it. If
     * an unknown code reaches Log.fatal and that call returns, the result stays false. The result
     * type comes from getTypeOfExpressionResult, which is boolean for every database state.
     */
    @Override
    public FevExpressionResult eval(FevExecutionContext anExecutionContext) throws FevReferenceException {
        boolean statusResult = false;
        switch (statusType) {
            case STATUS_TYPE_FIELD:
                {
                    // The field expression is resolved against the execution context to a concrete
                    // field instance. Here "activated" means data entry is allowed on that field.
                    FevField fieldResult = fieldExpression.evaluateToField(anExecutionContext);
                    switch (statusOperationType) {
                        case FIELD_ACTIVATED:
                            statusResult = fieldResult.isDataEntryAllowed();
                            break;
                        case FIELD_HAS_DATA:
                            statusResult = fieldResult.hasData();
                            break;
                        default:
                            Log.fatal("Unknown field status expression type: %d", statusOperationType);
                    }
                    break;
                }
            case STATUS_TYPE_FORM:
                {
                    // New and voided are read from the top form that contains the context form, so
                    // a detail line in a sub form reports the state of the form it belongs to.
                    FevDataEntryForm contextForm = anExecutionContext.getContextForm();
                    switch (statusOperationType) {
                        case FORM_NEW:
                            statusResult = contextForm.getContainingDataEntryTopFormForm().isNewForm();
                            break;
                        case FORM_VOIDED:
                            statusResult = contextForm.getContainingDataEntryTopFormForm().isVoided();
                            break;
                        case FORM_ATTACHED:
                            {
                                // The stopwatch runs on every check, but the elapsed time and the
                                // result are logged only when attachment debugging is on.
                                FevStopWatch stopWatch = new FevStopWatch();
                                stopWatch.start();
                                statusResult = isFormAttached(anExecutionContext);
                                if (Log.isAttachDebug()) {
                                    stopWatch.printElapsedTime("Time to check for attachment:");
                                    Log.logIfAttachDebugOn("Attached? %s to %s via %s: %s", statusResult, formTypeOfAttachee, attachmentListName, anExecutionContext.getContextFormContainer());
                                }
                            }
                            break;
                        default:
                            Log.fatal("Unknown form status expression type: %d", statusOperationType);
                    }
                    break;
                }
            case STATUS_TYPE_SESSION:
                // Named resource access is read from the local main, so outside a local process
                // the session status is simply false.
                if (!FevCommonMain.isLocalProcess()) {
                    statusResult = false;
                    break;
                }
                switch (statusOperationType) {
                    case SESSION_NAMED_RESOURCE:
                        {
                            FevLocalMain aLocalMain = FevLocalMain.getLocalMain();
                            // True only on an exact match: a stored level of 1 gives false for
                            // both access 0 and access 2.
                            int currentDirectorGroupNamedResourceAccess = aLocalMain.getNamedResourceAccess(namedResourceName);
                            statusResult = (namedResourceLevel == currentDirectorGroupNamedResourceAccess);
                        }
                        break;
                    default:
                        Log.fatal("Unknown operation type for session: %d", statusOperationType);
                }
                break;
            default:
                Log.fatal("Unknown status type: %d", statusType);
        }

        return new FevBooleanExpressionResult(getTypeOfExpressionResult(anExecutionContext.getDBState()), statusResult);
    }

    /**
     * Answers whether the context form, or the detail line the context points to, is attached
     * through the configured list. A new top-level form returns false at once, with no fetch.
     * Otherwise the method fetches or reuses the attachment map kept in the execution context and
     * asks it about the context container.
     */
    private boolean isFormAttached(FevExecutionContext anExecutionContext) {
        FevDataEntryTopForm topLevelContextForm = anExecutionContext.getContextFormContainer().getDataEntryTopForm();
        if (topLevelContextForm.isNewForm()) {
            return false;
        }
        // this is core form or sub form
        // check if we already have the attachment data
        // for the right form, so we compare the formType and formCode
        if (anExecutionContext.getAttachmentInfoMap() == null || anExecutionContext.getAttachmentInfoMap() != fetchedAttachmentInfoMap) {
            getAttachmentInfoMapAndPutIntoExecutionContext(anExecutionContext);
        } else {
            // check if top level context form is the same as previously stored
            FevAttachmentInfoMap attachmentInfoMap = anExecutionContext.getAttachmentInfoMap();
            // The map in the execution context, fetched by this expression, is reused only while it
            // belongs to the same top-level form, matched by form type and form code. Any other
            // form triggers a new lookup that replaces it.
            if (!attachmentInfoMap.getFormTypeOfTopLevelAttachedForms().equals(topLevelContextForm.getFormType()) ||
                    !attachmentInfoMap.getFormCodeOfAttachedForm().equals(topLevelContextForm.getFormCode())) {
                getAttachmentInfoMapAndPutIntoExecutionContext(anExecutionContext);
            }
        }

        // isAttached receives the context container's field path to the sub form, so a single
        // fetched map is asked about the top form and about each of its detail lines while that
        // form stays the same.
        return anExecutionContext.getAttachmentInfoMap().isAttached(anExecutionContext.getContextFormContainer().getFieldPathToSubForm());
    }

    /**
     * Fetches the attachment map for the configured attachee form type, list and future flag,
     * stores it in the execution context and remembers it in fetchedAttachmentInfoMap. Central
     * execution reads the map from the IndeliBase of the current central instance; otherwise a
     * request is sent through the clerical assignment.
     */
    private void getAttachmentInfoMapAndPutIntoExecutionContext(FevExecutionContext anExecutionContext) {
        FevDataEntryForm contextForm = anExecutionContext.getContextForm();
        contextForm.getFormType();
        if (FevMain.getFevMain().isCentralExecution()) {
            FevIndeliBase fevIndeliBase = FevCommonMain.getFevCentralInstanceMainFromCurrentThread().getFevIndeliBase();
            FevReferenceLocation location = new FevReferenceLocation(attachmentListName);
            FevAttachmentInfoMap attachmentInfoMap = fevIndeliBase.getAttachmentInfoMap(anExecutionContext, formTypeOfAttachee, location, includeFutureAttachments);
            anExecutionContext.setAttachmentInfoMap(attachmentInfoMap);
        } else {
            evaluateAtFormeverCentral(anExecutionContext);
        }
        // Recorded after either branch, so the reference check in isFormAttached recognises this
        // map on the next evaluation.
        fetchedAttachmentInfoMap = anExecutionContext.getAttachmentInfoMap();
    }

    /**
     * Sends a FevGetAttachmentInfoCentralRequest with the same four inputs the central branch
     * passes to getAttachmentInfoMap, so both paths fetch the same map. The map is then taken from
     * the reply request of the top-level form's clerical assignment.
     */
    private void evaluateAtFormeverCentral(FevExecutionContext anExecutionContext) {
        FevClericalAssignment clericalAssignment = anExecutionContext.getTopLevelDataEntryFormPanelAssignment();
        FevReferenceLocation referenceLocation = new FevReferenceLocation(attachmentListName);
        FevGetAttachmentInfoCentralRequest getAttachmentInfoCentralRequest = new FevGetAttachmentInfoCentralRequest(formTypeOfAttachee, referenceLocation, anExecutionContext, includeFutureAttachments);
        getAttachmentInfoCentralRequest.setNotifyUponReply(true);
        clericalAssignment.assignRequest(getAttachmentInfoCentralRequest);
        // The reply is cast to the request type that was sent, so it must be a
        // FevGetAttachmentInfoCentralRequest for the cast to succeed.
        FevGetAttachmentInfoCentralRequest replyGetAttachmentInfoCentralRequest = (FevGetAttachmentInfoCentralRequest) clericalAssignment.getReplyRequest();
        FevAttachmentInfoMap attachmentInfoMap = replyGetAttachmentInfoCentralRequest.getAttachmentInfoMap();
        anExecutionContext.setAttachmentInfoMap(attachmentInfoMap);
    }

    /**
     * Returns a new boolean result type on each call, whatever the database state.
     */
    @Override
    public FevBooleanExpressionResultType getTypeOfExpressionResult(FevDBState aDBState) {
        return new FevBooleanExpressionResultType();
    }

    /**
     * Builds the suitable attachment list once. For each master form, every attachment list whose
     * attached master form has this definition's form type adds a pair of that master form's type
     * and the list name. For example, if form A has list L1 and form B has lists L2 and L3 that
     * accept this form type, the pairs are (A, L1), (B, L2), (B, L3).
     */
    private void setUpSuitableAttachments(FevParseContext aParseContext) {
        if (suitableAttachmentsInitialized) {
            return;
        }

        // if we are not initialized, then we should set up the first attachment
        FevString formType = getContainingDefinitionField().getMasterForm().getFormType();
        // Only the latest master forms of the current period are scanned, in the order the local
        // main returns them, which is also the order the choice cycles through.
        ArrayList<FevMasterForm> masterForms = FevLocalMain.getLocalMain().getLatestMasterFormsForPeriod(FevLocalMain.getLocalMain().getCurrentPeriodIndex());

        suitableAttachments = new ArrayList<FevPair<FevString, FevString>>();

        for (FevMasterForm masterForm : masterForms) {
            ArrayList<FevPair<FevString, FevMasterForm>> attachedMasterForms = masterForm.getAttachmentMasterForms(FevLocalMain.getLocalMain().getDBState());
            for (FevPair<FevString, FevMasterForm> attachedMasterForm : attachedMasterForms) {
                if (attachedMasterForm.getSecond().getFormType().equals(formType)) {
                    suitableAttachments.add(new FevPair<FevString, FevString>(masterForm.getFormType(), attachedMasterForm.getFirst()));
                }
            }
        }
        // With no suitable pairs, the attachee settings are left as they are and
        // noAttachmentsGroup is shown instead of the choice.
        if (suitableAttachments.size() > 0) {
            // An empty attachee type means nothing has been chosen yet, so the first pair becomes
            // the default. An attachee that is already set is kept, even if it is not among the
            // pairs.
            if (formTypeOfAttachee.length() == 0) {
                formTypeOfAttachee = suitableAttachments.get(0).getFirst();
                attachmentListName = suitableAttachments.get(0).getSecond();
            }
            // The form name is looked up for whichever attachee is now set. If that master form is
            // missing, formNameOfAttachee keeps its previous value.
            FevMasterForm attacheeMasterForm = FevLocalMain.getLocalMain().getPossiblyNullMasterForm(formTypeOfAttachee, aParseContext.getDBState());
            if (attacheeMasterForm != null) {
                formNameOfAttachee = attacheeMasterForm.getFormName();
            }
        }

        // Set even when no pairs were found, so an empty result is not scanned again.
        suitableAttachmentsInitialized = true;
    }

    /**
     * Runs the one-time scan, so the visibility checks for the attachment groups are what first
     * fill the list.
     */
    private boolean hasSuitableAttachments(FevParseContext aParseContext) {
        setUpSuitableAttachments(aParseContext);
        return (suitableAttachments.size() > 0);
    }

    /**
     * Advances to the next pair and refreshes the form name used by the ~attacheeFormName~ proxy.
     */
    private void setUpNextAttachment(FevParseContext aParseContext) {
        FevPair<FevString, FevString> next = getNextAttachment(aParseContext);
        formTypeOfAttachee = next.getFirst();
        attachmentListName = next.getSecond();
        formNameOfAttachee = FevLocalMain.getLocalMain().getMasterForm(formTypeOfAttachee, aParseContext.getDBState()).getFormName();
    }

    /**
     * Returns the pair after the current one, wrapping to the start. With three pairs and the
     * current one at index 2, i becomes 3, exceeds 2 and wraps to 0. If the current settings match
     * no pair, the loop ends with i equal to the size, and after the increment that also wraps to
     * 0. A single pair or an empty attachee type returns the first pair directly.
     */
    private FevPair<FevString, FevString> getNextAttachment(FevParseContext aParseContext) {
        setUpSuitableAttachments(aParseContext);
        if ((suitableAttachments.size() == 1) || (formTypeOfAttachee.length() == 0)) {
            return suitableAttachments.get(0);
        }
        int i = 0;
        for (; i < suitableAttachments.size(); i++) {
            FevPair<FevString, FevString> attachment = suitableAttachments.get(i);
            if (attachment.getFirst().equals(formTypeOfAttachee) && attachment.getSecond().equals(attachmentListName)) {
                break;
            }
        }
        i++;
        if (i > suitableAttachments.size() - 1) {
            i = 0;
        }
        return suitableAttachments.get(i);
    }

    /**
     * Creates a new expression under the given parent and copies this expression's settings into
     * it.
     */
    @Override
    public FevFieldOrFormStatusExpression copy(FevParseElement aParentParseElement) {
        FevFieldOrFormStatusExpression fieldFieldOrFormStatusExpressionCopy = new FevFieldOrFormStatusExpression(aParentParseElement);
        fieldFieldOrFormStatusExpressionCopy.copyData(this);
        return fieldFieldOrFormStatusExpressionCopy;
    }

    /**
     * Copies the stored settings, and copies the field expression with the new expression as its
     * parent. The suitable attachment list is a new list that holds the same pair objects. The
     * being-selected flags, the previous chooser path and the fetched map are not copied and keep
     * their defaults.
     */
    private void copyData(FevFieldOrFormStatusExpression anOriginalExpression) {
        super.copyData(anOriginalExpression);
        fieldExpression = anOriginalExpression.fieldExpression.copy(this);
        statusOperationType = anOriginalExpression.statusOperationType;
        statusType = anOriginalExpression.statusType;
        attachmentListName = anOriginalExpression.attachmentListName;
        includeFutureAttachments = anOriginalExpression.includeFutureAttachments;
        formTypeOfAttachee = anOriginalExpression.formTypeOfAttachee;
        formNameOfAttachee = anOriginalExpression.formNameOfAttachee;
        suitableAttachmentsInitialized = anOriginalExpression.suitableAttachmentsInitialized;
        suitableAttachments = new ArrayList<FevPair<FevString, FevString>>();
        for (FevPair<FevString, FevString> pair : anOriginalExpression.suitableAttachments) {
            suitableAttachments.add(pair);
        }
        namedResourceLevel = anOriginalExpression.namedResourceLevel;
        namedResourceName = anOriginalExpression.namedResourceName;
    }

    /**
     * Writes the version 4 layout. The order of the fields here must match readExpressionData_V4,
     * which reads them back in the same sequence.
     */
    @Override
    public void writeExpressionData(FevOutputStream anOutputStream) throws FevStreamException {
        anOutputStream.writeHandleStartMarker(handle);
        anOutputStream.writeInt(statusType);
        anOutputStream.writeInt(statusOperationType);
        fieldExpression.write(anOutputStream);
        attachmentListName.write(anOutputStream);
        formTypeOfAttachee.write(anOutputStream);
        anOutputStream.writeBoolean(includeFutureAttachments);
        // version 4
        anOutputStream.writeFevString(namedResourceName);
        anOutputStream.writeInt(namedResourceLevel);
        anOutputStream.writeHandleEndMarker(handle);
    }

    /**
     * Dispatches on getVersion() to the reader for that layout, then sets CURRENT_VERSION so the
     * next write uses the version 4 layout. Any field a layout does not store keeps the value it
     * already held.
     */
    @Override
    public void readExpressionData(FevInputStream anInputStream) throws FevStreamException {
        switch (getVersion()) {
            case 0:
                readExpressionData_V0(anInputStream);
                break;
            case 1:
                readExpressionData_V1(anInputStream);
                break;
            case 2:
                readExpressionData_V2(anInputStream);
                break;
            case 3:
                readExpressionData_V3(anInputStream);
                break;
            case 4:
                readExpressionData_V4(anInputStream);
                break;
            default:
                Log.fatal("Unknown version for FevFieldOrFormStatusExpression: %d", getVersion());
        }
        setVersion(CURRENT_VERSION);
    }

    /**
     * Version 0 stores only the operation code and the field expression. The status type is
     * therefore forced to field and the attachment names are cleared.
     */
    public void readExpressionData_V0(FevInputStream anInputStream) throws FevStreamException {
        anInputStream.readHandleStartMarker(handle);
        statusOperationType = anInputStream.readInt();
        FevExpression fevExpression = FevExpression.constructExpressionFromInputStream(this, anInputStream);
        if (!(fevExpression instanceof FevFieldExpression)) {
            Log.fatal("Expecting field expression. Found: %s", fevExpression.getClass());
        }
        fieldExpression = ((FevFieldExpression) fevExpression);
        anInputStream.readHandleEndMarker(handle);
        statusType = STATUS_TYPE_FIELD;
        // form attachment
        attachmentListName = FevString.EMPTY;
        formTypeOfAttachee = FevString.EMPTY;
    }

    /**
     * Version 1 adds a boolean before the operation code, where true means form and false means
     * field. A session status cannot be expressed in versions 1 to 3.
     */
    public void readExpressionData_V1(FevInputStream anInputStream) throws FevStreamException {
        anInputStream.readHandleStartMarker(handle);
        boolean statusConcernsForm = anInputStream.readBoolean();
        statusType = (statusConcernsForm) ? STATUS_TYPE_FORM : STATUS_TYPE_FIELD;
        statusOperationType = anInputStream.readInt();
        FevExpression fevExpression = FevExpression.constructExpressionFromInputStream(this, anInputStream);
        if (!(fevExpression instanceof FevFieldExpression)) {
            Log.fatal("Expecting field expression. Found: %s", fevExpression.getClass());
        }
        fieldExpression = ((FevFieldExpression) fevExpression);
        anInputStream.readHandleEndMarker(handle);
        // form attachment
        attachmentListName = FevString.EMPTY;
        formTypeOfAttachee = FevString.EMPTY;
    }

    /**
     * Version 2 adds the attachment list name and then the attachee form type after the field
     * expression.
     */
    public void readExpressionData_V2(FevInputStream anInputStream) throws FevStreamException {
        anInputStream.readHandleStartMarker(handle);
        boolean statusConcernsForm = anInputStream.readBoolean();
        statusType = (statusConcernsForm) ? STATUS_TYPE_FORM : STATUS_TYPE_FIELD;
        statusOperationType = anInputStream.readInt();
        FevExpression fevExpression = FevExpression.constructExpressionFromInputStream(this, anInputStream);
        if (!(fevExpression instanceof FevFieldExpression)) {
            Log.fatal("Expecting field expression. Found: %s", fevExpression.getClass());
        }
        fieldExpression = ((FevFieldExpression) fevExpression);
        attachmentListName = FevString.constructFevStringFromInputStream(anInputStream);
        formTypeOfAttachee = FevString.constructFevStringFromInputStream(anInputStream);
        anInputStream.readHandleEndMarker(handle);
    }

    /**
     * Version 3 adds the include-future flag after the attachee form type.
     */
    public void readExpressionData_V3(FevInputStream anInputStream) throws FevStreamException {
        anInputStream.readHandleStartMarker(handle);
        boolean statusConcernsForm = anInputStream.readBoolean();
        statusType = (statusConcernsForm) ? STATUS_TYPE_FORM : STATUS_TYPE_FIELD;
        statusOperationType = anInputStream.readInt();
        FevExpression fevExpression = FevExpression.constructExpressionFromInputStream(this, anInputStream);
        if (!(fevExpression instanceof FevFieldExpression)) {
            Log.fatal("Expecting field expression. Found: %s", fevExpression.getClass());
        }
        fieldExpression = ((FevFieldExpression) fevExpression);
        attachmentListName = FevString.constructFevStringFromInputStream(anInputStream);
        formTypeOfAttachee = FevString.constructFevStringFromInputStream(anInputStream);
        includeFutureAttachments = anInputStream.readBoolean();
        anInputStream.readHandleEndMarker(handle);
    }

    /**
     * Version 4 stores the status type as an int, which allows the session type, and appends the
     * named resource name and level.
     */
    public void readExpressionData_V4(FevInputStream anInputStream) throws FevStreamException {
        anInputStream.readHandleStartMarker(handle);
        // Read as a raw int with no range check; eval and the layout callbacks log unknown values
        // as fatal.
        statusType = anInputStream.readInt();
        statusOperationType = anInputStream.readInt();
        FevExpression fevExpression = FevExpression.constructExpressionFromInputStream(this, anInputStream);
        if (!(fevExpression instanceof FevFieldExpression)) {
            Log.fatal("Expecting field expression. Found: %s", fevExpression.getClass());
        }
        fieldExpression = ((FevFieldExpression) fevExpression);
        attachmentListName = FevString.constructFevStringFromInputStream(anInputStream);
        formTypeOfAttachee = FevString.constructFevStringFromInputStream(anInputStream);
        includeFutureAttachments = anInputStream.readBoolean();
        namedResourceName = FevString.constructFevStringFromInputStream(anInputStream);
        namedResourceLevel = anInputStream.readInt();
        anInputStream.readHandleEndMarker(handle);
    }

    /**
     * Returns a new FevString built from the layout script on each call.
     */
    public static FevString getStaticLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    @Override
    public FevString getLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    /**
     * Decides which layout groups are shown. Group IDs are matched ignoring case, so the script's
     * EntityGroup and SubFormGroup still match. The wording of the form status choice depends on
     * whether the master form holding this definition is a transaction, entity or sub master form.
     * IDs not handled here go to the superclass.
     */
    @Override
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext aParseContext, String aGroupID) {
        if (aGroupID.equalsIgnoreCase("marginGroup")) {
            return true;
        } else if (aGroupID.equalsIgnoreCase("sessionGroup")) {
            return statusType == STATUS_TYPE_SESSION;
        } else if (aGroupID.equalsIgnoreCase("noNamedResourcesGroup")) {
            // The named resources are read again from the local main on each check.
            return getNamedResources().size() == 0;
        } else if (aGroupID.equalsIgnoreCase("hasNamedResourcesGroup")) {
            return getNamedResources().size() > 0;
        } else if (aGroupID.equalsIgnoreCase("formGroup")) {
            return statusType == STATUS_TYPE_FORM;
        } else if (aGroupID.equalsIgnoreCase("transactionGroup")) {
            return getContainingDefinitionField().getMasterForm().isTransactionMasterForm();
        } else if (aGroupID.equalsIgnoreCase("entityGroup")) {
            return getContainingDefinitionField().getMasterForm().isEntityMasterForm();
        } else if (aGroupID.equalsIgnoreCase("subFormGroup")) {
            return getContainingDefinitionField().getMasterForm().isSubMasterForm();
        } else if (aGroupID.equalsIgnoreCase("attachedFormGroup")) {
            // Calling hasSuitableAttachments here may run the one-time scan of the master forms.
            return ((statusOperationType == FORM_ATTACHED) && (hasSuitableAttachments(aParseContext)));
        } else if (aGroupID.equalsIgnoreCase("noAttachmentsGroup")) {
            return ((statusOperationType == FORM_ATTACHED) && (!hasSuitableAttachments(aParseContext)));
        } else if (aGroupID.equalsIgnoreCase("fieldGroup")) {
            return statusType == STATUS_TYPE_FIELD;
        } else if (aGroupID.equalsIgnoreCase("fieldChosenGroup")) {
            return fieldExpression.isPointingToAField();
        } else {
            return super.getGroupVisibilityFromLayoutableObject(aParseContext, aGroupID);
        }
    }

    /**
     * Maps stored values to choice positions in the layout. Form operations start at 100, so
     * subtracting FORM_NEW gives positions 0 to 2; for example, FORM_ATTACHED (102) becomes 2, the
     * third option. Field operations are stored as 0 and 1 and used as positions directly. Unknown
     * IDs log a fatal error and return -2.
     */
    @Override
    public int getChoiceValueFromLayoutableObject(FevParseContext aParseContext, String aChoiceID) {
        if (aChoiceID.equalsIgnoreCase("formStatusType")) {
            return statusOperationType - FORM_NEW;
        } else if (aChoiceID.equalsIgnoreCase("fieldStatusType")) {
            return statusOperationType;
        } else if (aChoiceID.equalsIgnoreCase("includeFuture")) {
            return (includeFutureAttachments) ? 1 : 0;
        } else {
            Log.fatal("Unknown stateID for getChoiceValueFromLayoutableObject: %s", aChoiceID);
            return -2;
        }
    }

    /**
     * Each click on a choice advances it to the next option rather than selecting a given one. The
     * form operation cycles 100, 101, 102 and back to 100, and reaching FORM_ATTACHED runs the
     * attachment scan so that a default attachee is set. Error messages are rebuilt after every
     * click.
     */
    @Override
    public FevEditingMessages handleStateEventChoiceClick(FevParseContext aParseContext, FevDIState aStateObject, FevPoint aClickedCharacterPoint) {
        String stateID = aStateObject.getID();
        if (stateID.equalsIgnoreCase("formStatusType")) {
            statusOperationType++;
            if (statusOperationType > MAXIMUM_FORM_TYPE) {
                statusOperationType = FORM_NEW;
            }
            if (statusOperationType == FORM_ATTACHED) {
                // if attached, make sure that is initialized
                setUpSuitableAttachments(aParseContext);
            }
        } else if (stateID.equalsIgnoreCase("fieldStatusType")) {
            // The next field operation depends on the kind of the chosen field.
            setNextFieldTypeStatus(aParseContext);
        } else if (stateID.equalsIgnoreCase("suitableAttachments")) {
            setUpNextAttachment(aParseContext);
        } else if (stateID.equalsIgnoreCase("includeFuture")) {
            includeFutureAttachments = !includeFutureAttachments;
        } else {
            Log.fatal("Unknown stateID for handleStateEventChoiceClick: %s", stateID);
        }
        handleMessages();
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * The dynamic choice shows the attachmentDescription template, whose ~attacheeFormName~ and
     * ~attachmentListName~ tokens are answered by getProxyFromLayoutableObject.
     */
    @Override
    public FevString getDynamicChoiceTextFromLayoutableObject(FevParseContext aParseContext, String aStateID) {
        if (aStateID.equals("suitableAttachments")) {
            return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "attachmentDescription");
        } else {
            Log.fatal("Unknown stateID for dynamic choice: %s", aStateID);
            return null;
        }
    }

    /**
     * Routes each choice list ID to its builder; unknown IDs log a fatal error and return null.
     */
    @Override
    public ArrayList<FevChoiceListElement> getChoiceListTextFromLayoutableObject(FevParseContext aParseContext, String aChoiceListID) {
        if (aChoiceListID.equalsIgnoreCase("fieldFormOrSession")) {
            return getChoiceListForFieldFormOrSession();
        } else if (aChoiceListID.equalsIgnoreCase("namedResourceChoiceList")) {
            return getChoiceListForNamedResource();
        } else if (aChoiceListID.equalsIgnoreCase("namedResourceLevelChoiceList")) {
            return getChoiceListForNamedResourceLevel();
        } else {
            Log.fatal("Invalid choice list state: %s", aChoiceListID);
            return null;
        }
    }

    /**
     * Collapsed, the list holds only the current status type. Expanded, it offers field, form and
     * session in that order, each with its status type constant as the element value.
     */
    private ArrayList<FevChoiceListElement> getChoiceListForFieldFormOrSession() {
        ArrayList<FevChoiceListElement> listOfChoices = new ArrayList<FevChoiceListElement>();
        if (!statusTypeBeingSelected) {
            // TOP LEVEL ONLY
            // create one choice -- what we are already on
            FevString description = getStatusTypeDescription(statusType);
            FevChoiceListElement listElement = new FevChoiceListElement(description, statusType);
            listOfChoices.add(listElement);
        } else {
            // STATUS TYPE IS BEING SELECTED
            FevString statusFieldDescription = getStatusTypeDescription(STATUS_TYPE_FIELD);
            FevChoiceListElement listElementField = new FevChoiceListElement(statusFieldDescription, STATUS_TYPE_FIELD);
            listOfChoices.add(listElementField);
            FevString statusFormDescription = getStatusTypeDescription(STATUS_TYPE_FORM);
            FevChoiceListElement listElementForm = new FevChoiceListElement(statusFormDescription, STATUS_TYPE_FORM);
            listOfChoices.add(listElementForm);
            FevString statusSessionDescription = getStatusTypeDescription(STATUS_TYPE_SESSION);
            FevChoiceListElement listElementSession = new FevChoiceListElement(statusSessionDescription, STATUS_TYPE_SESSION);
            listOfChoices.add(listElementSession);
        }
        return listOfChoices;
    }

    /**
     * Collapsed, the list shows only the current level. Expanded, it offers levels 0, 1 and 2 with
     * the level itself as the value, which handleStateEventChoiceListClick stores directly.
     */
    private ArrayList<FevChoiceListElement> getChoiceListForNamedResourceLevel() {
        ArrayList<FevChoiceListElement> listOfChoices = new ArrayList<FevChoiceListElement>();
        if (!namedResourceLevelBeingSelected) {
            // TOP LEVEL ONLY
            // create one choice -- what we are already on
            FevString description = FevDirectorAccessResourceNamedIdentifier.getPermissionDescription(namedResourceLevel);
            FevChoiceListElement listElement = new FevChoiceListElement(description, namedResourceLevel);
            listOfChoices.add(listElement);
        } else {
            for (int anAccessLevel = 0; anAccessLevel < 3; anAccessLevel++) {
                FevString description = FevDirectorAccessResourceNamedIdentifier.getPermissionDescription(anAccessLevel);
                FevChoiceListElement listElementField = new FevChoiceListElement(description, anAccessLevel);
                listOfChoices.add(listElementField);
            }
        }
        return listOfChoices;
    }

    /**
     * Fetched fresh on every call, so choice values are positions in the local main's current
     * list.
     */
    private ArrayList<FevString> getNamedResources() {
        return FevLocalMain.getLocalMain().getNamedResources();
    }

    /**
     * Returns -1 when the name is not in the current list.
     */
    private int getIndexOfNamedResource(FevString aNamedResourceName) {
        return getNamedResources().indexOf(aNamedResourceName);
    }

    /**
     * Element values are positions in the named resource list, which
     * handleStateEventChoiceListClick uses to fetch the name back.
     */
    private ArrayList<FevChoiceListElement> getChoiceListForNamedResource() {
        ArrayList<FevChoiceListElement> listOfNamedResources = new ArrayList<FevChoiceListElement>();
        // make sure we have a choice
        if (namedResourceName.length() == 0) {
            // An empty name is replaced by the first named resource. The layout places this list
            // inside hasNamedResourcesGroup, which is visible only when at least one named
            // resource exists.
            namedResourceName = getNamedResources().get(0);
        }
        if (!namedResourceNameBeingSelected) {
            // TOP LEVEL ONLY
            // create one choice -- what we are already on
            int index = getIndexOfNamedResource(namedResourceName);
            // If the stored name is no longer in the list, its value is -1, and the click handler
            // then only toggles the list.
            FevChoiceListElement listElement = new FevChoiceListElement(namedResourceName, index);
            listOfNamedResources.add(listElement);
        } else {
            ArrayList<FevString> namedResources = getNamedResources();
            for (FevString aNamedResource : namedResources) {
                int index = getIndexOfNamedResource(aNamedResource);
                FevChoiceListElement listElementField = new FevChoiceListElement(aNamedResource, index);
                listOfNamedResources.add(listElementField);
            }
        }
        return listOfNamedResources;
    }

    /**
     * Handles a click on one of the three choice lists. Each click flips the matching
     * being-selected flag, so the first click expands a list and the second click, on the chosen
     * element, stores its value and collapses it. Error messages are rebuilt after any change.
     */
    @Override
    public FevEditingMessages handleStateEventChoiceListClick(FevParseContext aParseContext, FevDIState aChoiceListStateObject, int anIndex) {
        String aChoiceID = aChoiceListStateObject.getID();
        if (aChoiceID.equalsIgnoreCase("fieldFormOrSession")) {
            // On the expanding click the value is the current type, so nothing changes. Otherwise
            // the operation is kept if it lies in the new type's range and is reset if not. For
            // example, field operation 1 becomes FORM_NEW when form is chosen, 101 becomes
            // FIELD_ACTIVATED when field is chosen, and 200 becomes FORM_NEW because it exceeds
            // MAXIMUM_FORM_TYPE.
            statusType = anIndex;
            statusTypeBeingSelected = !statusTypeBeingSelected;
            switch (statusType) {
                case STATUS_TYPE_FIELD:
                    if (statusOperationType > MAXIMUM_FIELD_TYPE) {
                        statusOperationType = FIELD_ACTIVATED;
                    }
                    break;
                case STATUS_TYPE_FORM:
                    if (statusOperationType <= MAXIMUM_FIELD_TYPE) {
                        statusOperationType = FORM_NEW;
                    } else if (statusOperationType > MAXIMUM_FORM_TYPE) {
                        statusOperationType = FORM_NEW;
                    }
                    break;
                case STATUS_TYPE_SESSION:
                    statusOperationType = SESSION_NAMED_RESOURCE;
                    break;
                default:
                    Log.fatal("Unknown status type: %d", statusType);
            }
        } else if (aChoiceID.equalsIgnoreCase("namedResourceChoiceList")) {
            // A negative value, which comes from a stored name missing from the list, leaves the
            // name as it is.
            if (anIndex >= 0) {
                namedResourceName = getNamedResources().get(anIndex);
            }
            namedResourceNameBeingSelected = !namedResourceNameBeingSelected;
        } else if (aChoiceID.equalsIgnoreCase("namedResourceLevelChoiceList")) {
            // The element value is the level itself, from 0 to 2.
            namedResourceLevel = anIndex;
            namedResourceLevelBeingSelected = !namedResourceLevelBeingSelected;
        } else {
            Log.fatal("Invalid choice list state: %s", aChoiceID);
        }
        handleMessages();
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Advances the field operation according to the chosen field's kind. Kinds with two statuses
     * toggle between activated and has-data; quantity, choice, date and action fields stay at
     * activated, and stapled files at has-data. Any other kind is logged as fatal. The method
     * needs a chosen field, because it resolves the target master form field.
     */
    private void setNextFieldTypeStatus(FevParseContext aParseContext) {
        FevField masterFormField = fieldExpression.getMasterFormFieldPath().getTargetMasterFormField(aParseContext.getDBState());
        if (masterFormField.isMultiLineText()) {
            FevMultiLineTextField multiLineTextField = (FevMultiLineTextField) masterFormField;
            if (multiLineTextField.getMultiLineTextFieldAncillaryData().isDataEntryAllowed()) {
                // text entry field
                incrementFieldStatusType(); // 2 statuses
            } else {
                // static text
                Log.fatal("Found static multi line text. Shouldn't happen.");
            }
        } else if (masterFormField.isDescription()) {
            incrementFieldStatusType(); // 2 statuses
        } else if (masterFormField.isQuantity()) {
            statusOperationType = FIELD_ACTIVATED; // only 1 statuses
        } else if (masterFormField.isPatternText()) {
            incrementFieldStatusType(); // 2 statuses
        } else if (masterFormField.isChoice()) {
            statusOperationType = FIELD_ACTIVATED; // only 1 statuses
        } else if (masterFormField.isDate()) {
            statusOperationType = FIELD_ACTIVATED; // only 1 statuses
        } else if (masterFormField.isFormRef()) {
            incrementFieldStatusType(); // 2 statuses
        } else if (masterFormField.isActionField()) {
            statusOperationType = FIELD_ACTIVATED; // only 1 statuses
        } else if (masterFormField.isStapledFile()) {
            statusOperationType = FIELD_HAS_DATA; // only 1 statuses
        } else {
            Log.fatal("Invalid field type: %s", masterFormField.getClassName());
        }
    }

    /**
     * Sets the first operation when a field is chosen: multi-line text, description and stapled
     * file fields start at has-data, and every other accepted kind starts at activated. Static
     * multi-line text and unknown kinds are logged as fatal.
     */
    private void setStartingStatusTypeForField(FevParseContext aParseContext) {
        FevField masterFormField = fieldExpression.getMasterFormFieldPath().getTargetMasterFormField(aParseContext.getDBState());
        if (masterFormField.isMultiLineText()) {
            FevMultiLineTextField multiLineTextField = (FevMultiLineTextField) masterFormField;
            if (multiLineTextField.getMultiLineTextFieldAncillaryData().isDataEntryAllowed()) {
                // text entry field
                statusOperationType = FIELD_HAS_DATA; // 2 statuses
            } else {
                // static text
                Log.fatal("Found static multi line text. Shouldn't happen.");
            }
        } else if (masterFormField.isDescription()) {
            statusOperationType = FIELD_HAS_DATA; // 2 statuses
        } else if (masterFormField.isQuantity()) {
            statusOperationType = FIELD_ACTIVATED; // only 1 statuses
        } else if (masterFormField.isPatternText()) {
            statusOperationType = FIELD_ACTIVATED; // 2 statuses
        } else if (masterFormField.isChoice()) {
            statusOperationType = FIELD_ACTIVATED; // only 1 statuses
        } else if (masterFormField.isDate()) {
            statusOperationType = FIELD_ACTIVATED; // only 1 statuses
        } else if (masterFormField.isFormRef()) {
            statusOperationType = FIELD_ACTIVATED; // 2 statuses
        } else if (masterFormField.isActionField()) {
            statusOperationType = FIELD_ACTIVATED; // only 1 statuses
        } else if (masterFormField.isStapledFile()) {
            statusOperationType = FIELD_HAS_DATA; // only 1 statuses
        } else {
            Log.fatal("Invalid field type: %s", masterFormField.getClassName());
        }
    }

    /**
     * Cycles from 0 to 1 and from 1 back to 0, because 2 exceeds MAXIMUM_FIELD_TYPE.
     */
    private void incrementFieldStatusType() {
        statusOperationType++;
        if (statusOperationType > MAXIMUM_FIELD_TYPE) {
            statusOperationType = FIELD_ACTIVATED;
        }
    }

    // FIELD CHOICE CALLBACKS
    @Override
    public boolean isFieldAppropriateForChoosing(FevParseContext aParseContext, FevField aField, String aTargetStateID) {
        // Filters what the field chooser offers. Voided fields, the entry director and form name
        // label fields, codes and static multi-line text are rejected. Form reference fields are
        // accepted outright, and anything else must be a data entry field.
        if (aTargetStateID.equalsIgnoreCase("statusField")) {
            if (aField.isVoided()) {
                return false;
            }
            if (aField.getLabel().equals(FevFormAndFieldCharacteristics.FIELD_LABEL_ENTRY_DIRECTOR)
                    || (aField.getLabel().equals(FevFormAndFieldCharacteristics.FORM_NAME_LABEL))) {
                return false;
            }
            if (aField instanceof FevCode) {
                return false; // codes dont have a value or getting the status of
            }
            if (aField.isMultiLineText()) {
                FevMultiLineTextField multiLineTextField = (FevMultiLineTextField) aField;
                if (!multiLineTextField.getMultiLineTextFieldAncillaryData().isDataEntryAllowed()) {
                    return false; // text only
                }
            }
            if (aField.isFormRef()) {
                return true; // we want this here
            }
            // we do NOT want attached, attachements, or form or stapled tot this
            return aField.isDataEntryField();
        } else {
            Log.fatal("Unknown stateID for isFieldAppropriateForChoosing: %s", aTargetStateID);
            return false;
        }
    }

    /**
     * Gives the chooser the field path the field expression currently holds.
     */
    @Override
    public FevMasterFormFieldPath getCurrentMasterFormFieldPath(FevParseContext aParseContext, String aStateID) {
        if (aStateID.equalsIgnoreCase("statusField")) {
            return fieldExpression.getMasterFormFieldPath();
        } else {
            Log.fatal("Unknown stateID for isFieldAppropriateForChoosing: %s", aStateID);
            return null;
        }
    }

    /**
     * Stores the chooser's selection in the field expression and, if it points at a field, sets
     * the first operation for that field's kind. Only selections that point at a field are
     * remembered as the previous path. Unknown state IDs log a fatal error and return null instead
     * of NO_MESSAGE.
     */
    @Override
    public FevEditingMessages handleFieldSelectedClick(FevParseContext aParseContext, FevDIFieldChooserState aStateObject, FevMasterFormFieldPath aMasterFormFieldPathSelected) {
        String aStateID = aStateObject.getID();
        if (aStateID.equalsIgnoreCase("statusField")) {
            // set previous, if pointing to a field
            if (aMasterFormFieldPathSelected.isPointingToAField()) {
                previousMasterFormFieldPath = aMasterFormFieldPathSelected;
            }
            fieldExpression.setMasterFormFieldPath(aMasterFormFieldPathSelected);
            if (fieldExpression.isPointingToAField()) {
                setStartingStatusTypeForField(aParseContext);
            }
        } else {
            Log.fatal("Unknown stateID for handleFieldSelectedClick: %s", aStateID);
            return null;
        }
        handleMessages();
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Ignores the state ID, because this expression has only one field chooser.
     */
    @Override
    public FevMasterFormFieldPath getPreviousMasterFormFieldPath(String aTargetStateID) {
        return previousMasterFormFieldPath;
    }

    /**
     * Supplies the token values for the layout and message scripts. ~ownerFieldName~ and ~form
     * name~ come from the definition field holding this expression, and the other tokens come from
     * the attachment settings.
     */
    @Override
    public FevString getProxyFromLayoutableObject(FevParseContext aParseContext, String aProxyName) {
        if (aProxyName.equalsIgnoreCase("~ownerFieldName~")) {
            return getContainingDefinitionField().getLabel();
        } else if (aProxyName.equalsIgnoreCase("~attachmentListName~")) {
            return attachmentListName;
        } else if (aProxyName.equalsIgnoreCase("~attacheeFormType~")) {
            return formTypeOfAttachee;
        } else if (aProxyName.equalsIgnoreCase("~attacheeFormName~")) {
            return formNameOfAttachee;
        } else if (aProxyName.equalsIgnoreCase("~form name~")) {
            return getContainingDefinitionField().getMasterForm().getFormName();
        }
        return super.getProxyFromLayoutableObject(aParseContext, aProxyName);
    }

    /**
     * Error messages exist only while the expression is being edited: entering edit mode builds
     * them and leaving it removes them. isBeingEdited() is read before the superclass updates the
     * flag, so it still reports the previous state.
     */
    @Override
    public void setBeingEdited(boolean beingEdited, FevDBState aDBState) {
        if (!beingEdited && (isBeingEdited())) {
            // it was being edited, and now it is no longer being edited
            removeAllMessages();
        } else if (beingEdited && (!isBeingEdited())) {
            // it wasnt being edited and now it is being edited
            handleMessages();
        }
        super.setBeingEdited(beingEdited, aDBState);
    }

    /**
     * Rebuilds this expression's error messages from scratch. A field status needs a chosen field.
     * For the attached operation, the attachee master form must exist, and one of its attachment
     * lists with the stored list name must attach this definition's form type; otherwise the
     * matching message is set.
     */
    private void handleMessages() {
        removeAllMessages();
        if (statusType == STATUS_TYPE_FIELD) {
            if (!fieldExpression.getMasterFormFieldPath().isPointingToAField()) {
                // its okay not to have a field if we are dealing with sessions or form
                setFieldMustBeChosenMessage();
            }
        }
        if (statusOperationType == FORM_ATTACHED) {
            FevString formType = getContainingDefinitionField().getMasterForm().getFormType();
            FevMasterForm masterFormAttachedTo = FevLocalMain.getLocalMain().getPossiblyNullMasterForm(formTypeOfAttachee, FevLocalMain.getLocalMain().getDBState());
            if (masterFormAttachedTo != null) {
                ArrayList<FevPair<FevString, FevMasterForm>> attachedMasterForms = masterFormAttachedTo.getAttachmentMasterForms(FevLocalMain.getLocalMain().getDBState());
                boolean found = false;
                for (FevPair<FevString, FevMasterForm> pair : attachedMasterForms) {
                    if (pair.getSecond().getFormType().equals(formType)) {
                        if (pair.getFirst().equals(attachmentListName)) {
                            // found it
                            found = true;
                            break;
                        }
                    }
                }
                if (!found) {
                    setAttachmentListMustBeValidMessage();
                }
            } else {
                setFormTypeOfFormAttachedToMustBeValidMessage();
            }
        }
    }

    /**
     * Clears each of the three message IDs, so handleMessages can start from an empty set.
     */
    private void removeAllMessages() {
        removeFieldMustBeChosenMessage();
        removeFormTypeOfFormAttachedToMustBeValidMessage();
        removeAttachmentListMustBeValidMessage();
    }

    // FIELD MUST BE CHOSEN
    private void setFieldMustBeChosenMessage() {
        // Each message is set against the field with an ID offset from getUniqueErrorMessageID(),
        // the same sum that its remove method uses.
        setErrorMessageAgainstField(getMessageLayoutID(), "fieldMustBeChosen", getUniqueErrorMessageID() + ERROR_ID_FIELD_NOT_CHOSEN);
    }

    private void removeFieldMustBeChosenMessage() {
        removeErrorMessageFromField(getUniqueErrorMessageID() + ERROR_ID_FIELD_NOT_CHOSEN);
    }

    // FORM TYPE MUST BE VALID MESSAGE
    private void setFormTypeOfFormAttachedToMustBeValidMessage() {
        setErrorMessageAgainstField(getMessageLayoutID(), "formTypeMustBeValid", getUniqueErrorMessageID() + ERROR_ID_FORM_NOT_CHOSEN);
    }

    private void removeFormTypeOfFormAttachedToMustBeValidMessage() {
        removeErrorMessageFromField(getUniqueErrorMessageID() + ERROR_ID_FORM_NOT_CHOSEN);
    }

    // ATTACHMENT LIST MUST BE VALID MESSAGE
    private void setAttachmentListMustBeValidMessage() {
        setErrorMessageAgainstField(getMessageLayoutID(), "attachmentMustBeValid", getUniqueErrorMessageID() + ERROR_ID_ATTACHMENT_NOT_CHOSEN);
    }

    private void removeAttachmentListMustBeValidMessage() {
        removeErrorMessageFromField(getUniqueErrorMessageID() + ERROR_ID_ATTACHMENT_NOT_CHOSEN);
    }

    /**
     * Returns a new FevString holding MESSAGE_SCRIPT, whose layout name equals
     * getMessageLayoutID().
     */
    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }

    /**
     * Must stay equal to the layout name in MESSAGE_SCRIPT, because the message lookups in this
     * class pass this ID.
     */
    public static String getMessageLayoutID() {
        return "fieldStatusExpressionMessages";
    }
}
