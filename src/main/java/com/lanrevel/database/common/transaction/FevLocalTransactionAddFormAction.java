package com.lanrevel.database.common.transaction;

import com.lanrevel.database.central.indelibase.FevIndeliBase;
import com.lanrevel.database.central.indelibase.FevIndeliRecord;
import com.lanrevel.database.central.indelibase.FevIndeliTransaction;
import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.central.threads.FevCentralLocalSessionRequestHandlerThread;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.director.FevDirectorInfo;
import com.lanrevel.database.common.request.central.FevAccountAssetMetaData;
import com.lanrevel.database.versionedlists.FevVersionListable;
import com.lanrevel.database.versionedlists.FevVersionedFormList;
import com.lanrevel.database.versionedlists.FevVersionedNode;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.blobstuff.FevBlobDB;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevatomic.fevcode.FevSequenceCode;
import com.lanrevel.fev.fevatomic.inputspecification.code.FevCodeDataSubComponentSpecification;
import com.lanrevel.fev.fevatomic.inputspecification.code.FevCodeInputSpecification;
import com.lanrevel.fev.fevatomic.text.FevPatternText;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fev.fevdataformref.FevDataFormRefHolder;
import com.lanrevel.fev.fevforms.FevDataContainer;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fevgdi.formset.FevDataEntryFormSet;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A transaction action that adds one top-level data entry form at central. It assigns director
 * numbers, code sequences and pattern text sequences under a per-form-type lock when needed.
 */
public class FevLocalTransactionAddFormAction extends FevLocalTransactionAction {

    private FevTopLevelDataEntryForm topLevelDataEntryForm;
    private FevString formDescription;
    private boolean copyOfPostedForm;


    /**
     * Used before read() fills the form from a stream. The form stays null until then.
     */
    protected FevLocalTransactionAddFormAction() {
        actionHandle = 0;
    }

    public FevLocalTransactionAddFormAction(
            FevTopLevelDataEntryForm topLevelDataEntryForm,
            boolean copyOfPostedForm,
            FevString formDescription) {
        this();
        this.topLevelDataEntryForm = topLevelDataEntryForm;
        this.copyOfPostedForm = copyOfPostedForm;
        this.formDescription = formDescription;
    }

    public FevTopLevelDataEntryForm getTopLevelDataEntryForm() {
        return topLevelDataEntryForm;
    }

    public boolean isCopyOfPostedForm() {
        return copyOfPostedForm;
    }

    @Override
    public boolean isDirectorFormTransaction() {
        return topLevelDataEntryForm.getFormType().equals(FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE);
    }

    public FevString getFormDescription() {
        return formDescription;
    }



    /**
     * Returns a reply that is invalid, with editing messages where available, when the form fails
     * edit checks, the validity procedure, or sequence assignment. Otherwise the form is added and
     * the record is filled in.
     */
    @Override
    public FevClientTransactionActionReply processActionOnCentral(FevCentralInstanceSession centralInstanceSession,
            FevIndeliTransaction indeliTransaction,
            FevDBState dbState) throws FevStreamException {
        FevClientTransactionActionReply reply = new FevClientTransactionActionReply();

        // Before anything else, a sanity check is made that the form being added passes all edit
        // checks at Formever Central.
        //
        if (!topLevelDataEntryForm.passesEditChecksAtFormeverCentral()) {
            reply.setValid(false);
            return reply;
        }

        topLevelDataEntryForm.setDBState(dbState);

        FevString sequenceString = null;
        FevString formType = topLevelDataEntryForm.getFormType();
        FevString formCode = topLevelDataEntryForm.getPossiblyUnresolvedFormCode();

        FevIndeliRecord indeliRecord = indeliTransaction.getIndeliPersistenceTransaction().getNewRecord();
        indeliRecord.setFormType(formType);
        indeliRecord.setRecordCombinedState(dbState.getCombinedState());
        indeliRecord.setMasterFormCombinedState(topLevelDataEntryForm.getMasterForm().getDBState().getCombinedState());

        // The result is -1 when the code has no unassigned character. In that case the code is
        // used as it stands.
        int sequenceIndex = formCode.indexOf(FevSequenceCode.UNASSIGNED_CHAR);
        FevString resolvedFormCode = formCode;  // In case there is no
        //  sequence to be assigned.
        //
        // If a Post Validity procedure exists, and if the procedure passes, then a
        // Central Post procedure is executed. The two procedures require an exclusive seize
        // of the form type lock before they are executed, so that other postings on the same
        // form type wait until these scripts are complete.
        //
        boolean formCentralPostValidityScriptExists = topLevelDataEntryForm.hasFormProcedureField((byte) 5);
        boolean formCentralPostScriptExists = topLevelDataEntryForm.hasFormProcedureField((byte) 6);
        boolean postScriptsToBeExecuted = formCentralPostValidityScriptExists || formCentralPostScriptExists;

        // A seize on the form type is needed if new form is a Director Formever form since we have to be able to
        // assign unique Director numbers.
        //
        boolean isDirectorForm = formType.equals(FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE);
        // The lock is needed when post scripts exist or a director number must be assigned. The
        // next statement also adds sequenced pattern text fields. Any of these makes the
        // check-then-assign steps below safe only if one posting on this form type runs at a time.
        boolean formTypeLockSeized = postScriptsToBeExecuted || isDirectorForm;

        // Even if the PostScripts do not exist, we need to check if this form posting seizes the lock for the existence of
        // any pattern text sequence fields. This is so we can make sure
        // that the sequence values are appropriately calculated.
        //
        FevMasterForm masterForm = topLevelDataEntryForm.getMasterForm();
        boolean hasPatternTextFieldsWithSequenceComponents = masterForm.hasPatternTextFieldsWithSequenceSubComponents();
        formTypeLockSeized = formTypeLockSeized || hasPatternTextFieldsWithSequenceComponents;

        // Seize the wait lock on the form type so that only one posting at a time works on this form type.
        //
        if (formTypeLockSeized) {
            FevCommonMain.getFevCentralInstanceMainFromCurrentThread().getFevIndeliBase().getDataBaseFevStringWaitLockManager().seizeWaitLock(formType);
        }
        // Every return inside this block goes through the finally clause, so a seized lock is
        // released on each path. That includes the rejection paths below.
        try {

            // If the form being added is a new Director form, we need to set the director number first
            // in order to assure that it will be unique within the versioned form list.
            //
            if (isDirectorForm && topLevelDataEntryForm.isNewForm()) {
                FevIndeliBase indeliBase = indeliTransaction.getIndeliBase();
                FevVersionedFormList versionedFormList = indeliBase.getVersionedDataFormLists().getVersionedFormList(formType);
                Iterator<FevVersionListable> iterator = versionedFormList.fullIterator();
                // Starting at 0 means the first director gets number 1. The next number is the
                // largest existing one plus one, so gaps are not reused: existing 1, 2 and 5 give
                // 6. Integer.valueOf throws NumberFormatException if a director code is not
                // numeric.
                int maxDirectorNumber = 0;
                while (iterator.hasNext()) {
                    FevDataContainer directorDataContainer = (FevDataContainer)iterator.next();
                    FevDataEntryTopForm directorForm = directorDataContainer.getDataEntryTopForm(dbState);
                    FevCode directorCode = directorForm.getFevCodeField();
                    int directorNumber = Integer.valueOf(directorCode.getDataString().toString());
                    maxDirectorNumber = Math.max(directorNumber, maxDirectorNumber);
                }

                FevString nextDirectorCode = FevDirectorInfo.constructDirectorCode(maxDirectorNumber + 1);
                FevCode directorCodeField = topLevelDataEntryForm.getFevCodeField();
                directorCodeField.setDataString(nextDirectorCode);
                reply.setSequenceCode(nextDirectorCode);
            }

            // Execute the central post validity procedure if it exists.
            //
            if (formCentralPostValidityScriptExists && postScriptsToBeExecuted) {
                FevExecutionContext executionContext = new FevExecutionContext();
                executionContext.pushFormContext(topLevelDataEntryForm);

                FevEditingMessages editingMessages = topLevelDataEntryForm.executeCentralPostValidityProcedure(executionContext);
                // Any message rejects the posting. The post procedure, the sequence assignment and
                // the add never run, and the reply is not set valid.
                if (editingMessages.hasMessages()) {
                    reply.setValid(false);
                    reply.setEditingMessages(editingMessages);
                    return reply;
                }
            }
            reply.setValid(true);

            // The existing comment covers why this is read before the post procedure.
            boolean newForm = topLevelDataEntryForm.isNewForm(); // Taken before the post procedure runs;
            // decides whether the pattern text sequence parts are assigned below.

            // Execute the central post procedure if it exists.
            //
            if (formCentralPostScriptExists && postScriptsToBeExecuted) {
                topLevelDataEntryForm.executeCentralPostProcedure();
            }

            // Assign the pattern text sequence parts of a new form.
            //
            if (newForm && hasPatternTextFieldsWithSequenceComponents) {
                FevVersionedFormList versionedFormList = indeliTransaction.getIndeliBase().getDataVersionedFormList(formType);
                try {
                    // A stream failure while assigning pattern text sequences is reported as an
                    // exhausted range and rejects the posting.
                    fixUpPatternTextSequenceParts(versionedFormList, masterForm, dbState);
                } catch (FevStreamException e) {
                    reply.setValid(false);
                    FevEditingMessages editingMessages = new FevEditingMessages(FevDataEntryFormSet.getMessageLayoutID(), "patternTextSequenceRangeExhausted");
                    reply.setEditingMessages(editingMessages);
                    return reply;
                }
            }

            FevString resolvedSequenceOfAuxiliaryParent = FevString.EMPTY;  // Sequence taken from the
            // resolved form code of the parent form of an auxiliary form.
            //
            // If this is an auxiliary form, the entity parts of its form code are resolved from the form codes
            // already resolved for the corresponding parent form types in this session.
            //
            if (topLevelDataEntryForm.isAuxiliary()) {
                FevCodeInputSpecification codeInputSpecification = topLevelDataEntryForm.getFevCodeField().getCodeAncillaryData().getCodeInputSpecification();
                ArrayList<FevCodeDataSubComponentSpecification> subSpecs = codeInputSpecification.getEntitySubComponentSpecs();
                // Each entity part is overwritten with the code resolved earlier in this session
                // for its parent form type. The sequence index is then recomputed, because the
                // replaced span may have covered unassigned characters. The parent's sequence is
                // cut at the index in force before that recomputation.
                for (int subSpecIndex = 0; subSpecIndex < subSpecs.size(); subSpecIndex++) {
                    FevCodeDataSubComponentSpecification subSpec = subSpecs.get(subSpecIndex);
                    FevString resolvedFormCodeOfEntityPart = centralInstanceSession.getResolvedFormCode(subSpec.getEntityPartFormType());
                    if (resolvedFormCodeOfEntityPart != null) {
                        FevPair<Integer, Integer> subSpecCoordinates = codeInputSpecification.getLineCoordinates(subSpecIndex, topLevelDataEntryForm.getDBState());
                        int subSpecStart = subSpecCoordinates.getFirst().intValue();
                        int subSpecLength = subSpecCoordinates.getSecond().intValue();
                        if (subSpecLength != resolvedFormCodeOfEntityPart.length()) {
                            Log.fatal("Resolved form code of entity part (%s) has different length than entity part sub spec: %d", resolvedFormCodeOfEntityPart.length(), subSpecLength);
                        }
                        formCode = formCode.replaceStringAt(resolvedFormCodeOfEntityPart, subSpecStart);
                        resolvedSequenceOfAuxiliaryParent = resolvedFormCodeOfEntityPart.substring(sequenceIndex);
                        sequenceIndex = formCode.indexOf(FevSequenceCode.UNASSIGNED_CHAR);
                    }
                }
                // Clearing the flag makes the entity parts resolve only once for this form.
                topLevelDataEntryForm.setAuxiliary(false);
            }

            FevDataContainer dataContainer;

            if (sequenceIndex != -1) {

                FevString prefix = formCode.substring(0, sequenceIndex);
                // The sequence runs from the first unassigned character to the end of the code. A
                // code of length 10 whose prefix has length 6 gives a sequence length of 4.
                int sequenceLength = formCode.length() - prefix.length();
                // Sequence is needed.
                //
                boolean isTransaction = topLevelDataEntryForm.isTransaction();

                FevVersionedNode sequencedNode = null;
                try {
                    // A stream failure here is reported as an exhausted sequence range, and
                    // nothing is added.
                    sequencedNode = indeliTransaction.getIndeliBase().createSequenceNode(prefix, sequenceLength, formType, dbState, isTransaction);

                } catch (FevStreamException e) {
                    reply.setValid(false);
                    FevEditingMessages editingMessages = new FevEditingMessages(FevDataEntryFormSet.getMessageLayoutID(), "sequenceRangeExhausted");
                    reply.setEditingMessages(editingMessages);
                    return reply;
                }

                resolvedFormCode = sequencedNode.getFormCode();

                // The last sequenceLength characters of the resolved code are the assigned
                // sequence.
                sequenceString = new FevString(resolvedFormCode.substring(resolvedFormCode.length() - sequenceLength));

                // Set the assigned sequence back into the form: the sequence number
                // field for a transaction, otherwise the code field.
                //
                if (isTransaction) {
                    FevSequenceCode sequenceCode = (FevSequenceCode)topLevelDataEntryForm.getFieldFromForm(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_SEQUENCE_NUMBER);
                    sequenceCode.setDataString(sequenceString);
                } else {
                    FevCode code = topLevelDataEntryForm.getFevCodeField();
                    code.setDataString(resolvedFormCode);
                }

                // Fix up stapled file fields and add them to the account assets.
                fixUpStapledFileFields(indeliTransaction.getIndeliBase());

                // The form must no longer count as new before it is attached to the sequenced
                // node.
                topLevelDataEntryForm.setNewForm(false);
                dataContainer = indeliTransaction.getIndeliBase().addFormToNode(sequencedNode, topLevelDataEntryForm, indeliTransaction.getTransactionNodeElements());

                // The parent's sequence part, set only for auxiliary forms, comes before this
                // form's own sequence.
                reply.setSequenceCode(resolvedSequenceOfAuxiliaryParent.concat(sequenceString));
            } else {
                // The FevCodeField's FevData is already resolved to the data String for this form.
                resolvedFormCode = topLevelDataEntryForm.getFormCode();
                // Fix up stapled file fields and add them to the account assets.
                fixUpStapledFileFields(indeliTransaction.getIndeliBase());

                dataContainer = topLevelDataEntryForm.createDataContainer();

                indeliTransaction.getIndeliBase().addForm(dataContainer, indeliTransaction.getTransactionNodeElements());
            }
            // Later auxiliary forms in the same session read this value back to resolve their
            // entity parts, so it must be stored after every add, sequenced or not.
            centralInstanceSession.setResolvedFormCode(topLevelDataEntryForm.getFormType(), resolvedFormCode);
            dataContainer.turnOffNewFlag();
            indeliRecord.setFevFormCode(resolvedFormCode);



            topLevelDataEntryForm.setDBState(dbState);

            topLevelDataEntryForm.setNewForm(false);
            indeliRecord.setFevData(dataContainer.getFevData());
            indeliRecord.setFlags(topLevelDataEntryForm.getFlags());
            ArrayList<FevDataFormRefHolder> dataFormRefHolders = topLevelDataEntryForm.
                    getBackwardReferenceHolders(dataContainer);
            // Backward references are added with the same transaction node elements as the form,
            // so they belong to the same transaction.
            for (FevDataFormRefHolder backRefHolder : dataFormRefHolders) {
                indeliTransaction.getIndeliBase().addBackwardReference(backRefHolder, indeliTransaction.getTransactionNodeElements());
            }
            indeliRecord.setRecordDateTime(new FevTimestamp().getTime());  // Set to current date-time.
            indeliRecord.setRecordAuthor(centralInstanceSession.getDirectorNumber());

            Log.info("(%s)Data form added: %s (%s) - %s", centralInstanceSession.getFormeverAccountName(),
                    formType, resolvedFormCode, dbState);
        } finally { // Release the form type lock if it was seized.
            if (formTypeLockSeized) {
                FevCommonMain.getFevCentralInstanceMainFromCurrentThread().getFevIndeliBase().getDataBaseFevStringWaitLockManager().releaseWaitLock(formType);
            }
        }
        return reply;

    }

    /**
     * Adds every stapled file asset to the account assets under the ID from its metadata. An asset
     * whose ID already exists replaces the stored one. This is called before the form is added in
     * both branches.
     */
    private void fixUpStapledFileFields(FevIndeliBase indeliBase) {
        // Get the account name of the current thread. This is needed for logging.
        //
        FevAccountName accountName = FevCentralLocalSessionRequestHandlerThread.returnAccountNameOfCurrentThread();
        ArrayList<FevBlobDB> stapledFileAssets = topLevelDataEntryForm.getFileAssetsAndNullFieldContents();
        for (FevBlobDB stapledFileAsset : stapledFileAssets) {
            FevAccountAssetMetaData metaData = FevAccountAssetMetaData.getMetaDataFromAsset(stapledFileAsset);
            indeliBase.addOrReplaceAccountAsset(metaData.getAccountAssetID(), stapledFileAsset); // Add the asset to the account assets,
            // or replace an existing one.
            Log.info("(%s)Asset added to account asset: %s", accountName, metaData.getAccountAssetID().toFevString());
        }
    }

    // Sets the sequential value of each pattern text field with a sequence sub component in the new form,
    // from the largest value already used with the same prefix in the versioned list, or from the
    // starting value minus one when there is none.
    //
    private void fixUpPatternTextSequenceParts(FevVersionedFormList formList, FevMasterForm masterForm, FevDBState dbState) throws FevStreamException {
        // The maxSequentialValues for all instances of the form in the versioned list
        // are calculated. Because of the structure of the sequence being assigned, we need
        // to determine the largest sequential value for each of the separate sequence
        // prefixes.
        //
        ArrayList<Integer> patternTextFieldsWithSequenceSubComponents = masterForm.getPatternTextFieldsWithSequentialSubComponents();
        // Keyed by field index, then by sequence prefix. Each prefix of each field keeps its own
        // running maximum.
        HashMap<Integer, HashMap<FevString, Integer>> maxSequentialValues = new HashMap<Integer, HashMap<FevString, Integer>>();
        if (formList.size() > 0) {

            Iterator<FevVersionedNode> nodeIterator = formList.getNodeIterator();
            while (nodeIterator.hasNext()) {
                FevVersionedNode probeNode = nodeIterator.next();
                // Voided containers are included, so sequence values used by voided forms count
                // toward the maximum and are not handed out again.
                FevDataContainer probeDataContainer = probeNode.getDataContainerIncludingVoids(dbState);

                if (probeDataContainer == null) {
                    continue; // Nodes without a data container are skipped.
                }
                FevDataEntryTopForm probeDataEntryTopForm = probeDataContainer.getDataEntryTopForm(dbState);

                for (int fieldIndex : patternTextFieldsWithSequenceSubComponents) {
                    FevField probeField = probeDataEntryTopForm.getFieldFromForm(fieldIndex);
                    if (!probeField.isPatternText()) Log.fatal("Expecting FevPatternText field. Found: %s", probeField.getClassName());
                    FevPatternText probePatternText = (FevPatternText)probeField;
                    int probeSequentialValue = probePatternText.getSequentialValue();
                    FevString sequencePrefix = probePatternText.getSequencePrefix();

                    // The first probe seen for a field or prefix seeds the maximum. Later probes
                    // replace it only when they are larger.
                    HashMap<FevString, Integer> prefixHashMap = maxSequentialValues.get(fieldIndex);
                    if (prefixHashMap == null) {
                        prefixHashMap = new HashMap<FevString, Integer>();
                        prefixHashMap.put(sequencePrefix, probeSequentialValue);

                        maxSequentialValues.put(fieldIndex, prefixHashMap);
                        continue;
                    }
                    Integer maxPrefixInteger = prefixHashMap.get(sequencePrefix);
                    if (maxPrefixInteger == null) {
                       prefixHashMap.put(sequencePrefix, probeSequentialValue);
                       continue;
                    }
                    if (probeSequentialValue > maxPrefixInteger.intValue()) {
                        prefixHashMap.put(sequencePrefix, probeSequentialValue);
                    }

                }
            }
        }

        for (int fieldIndex : patternTextFieldsWithSequenceSubComponents) {
            FevField field = topLevelDataEntryForm.getFieldFromForm(fieldIndex);
            FevPatternText patternText = (FevPatternText)field;
            FevString sequencePrefix = patternText.getPatternTextString();
            int maxSequentialValue = 0;
            // With no prior value for this field and prefix, the starting value minus one is
            // passed on. A starting value of 100 gives 99 here. Integer.valueOf throws
            // NumberFormatException if the starting value is not numeric.
            if (maxSequentialValues.get(fieldIndex) == null) {
                FevString startingValue = patternText.getPatternTextAncillaryData().
                        getPatternTextInputSpecification().getSequentialComponentStartingValue();
                Integer maxSequentialValueInteger = Integer.valueOf(startingValue.toString());
                maxSequentialValue = maxSequentialValueInteger.intValue() - 1;
        } else {
                Integer maxSequentialValueInteger = maxSequentialValues.get(fieldIndex).get(sequencePrefix);
                if (maxSequentialValueInteger == null) {
                    FevString startingValue = patternText.getPatternTextAncillaryData().
                            getPatternTextInputSpecification().getSequentialComponentStartingValue();
                    maxSequentialValueInteger = Integer.valueOf(startingValue.toString());
                    maxSequentialValue = maxSequentialValueInteger.intValue() - 1;
                } else {
                    maxSequentialValue = maxSequentialValueInteger.intValue();
                }
            }
            // This receives the largest value already used, or the starting value minus one. The
            // new form's value is derived from it inside FevPatternText.
            patternText.updateSequentialValue(maxSequentialValue);
        }
    }



    /**
     * Transaction and director forms take the sequence as the whole field value. Other forms keep
     * the code up to the first unassigned character and append the sequence. The sequence length
     * must equal the remaining length: a code of length 8 with its first unassigned character at
     * index 5 needs a 3-character sequence.
     */
    public void setSequence(FevString sequence) {
        if (topLevelDataEntryForm.isTransaction() || topLevelDataEntryForm.isDirectorForm()) {
            topLevelDataEntryForm.getFevCodeField().setValue(sequence);
        } else {
            FevString unresolvedFormCode = topLevelDataEntryForm.getPossiblyUnresolvedFormCode();
            int index = unresolvedFormCode.indexOf(FevSequenceCode.UNASSIGNED_CHAR);
            if (unresolvedFormCode.length() - index != sequence.length())
                Log.fatal("Sequence part length(%d) does not match sequence length: %s(%d)", unresolvedFormCode.length() - index, sequence, sequence.length());
            FevString resolvedFormCode = unresolvedFormCode.substring(0, index).concat(sequence);
            topLevelDataEntryForm.getFevCodeField().setValue(resolvedFormCode);
        }
    }

    public void setDBState(FevDBState dbState) {
        topLevelDataEntryForm.setDBState(dbState);
    }


    @Override
    public void writeData(FevOutputStream out) throws FevStreamException {
        // The markers bracket the serialized form. read() must check the same values in the same
        // order. Only the form is written, so copyOfPostedForm and formDescription keep their
        // defaults after read().
        out.writeMarker((short) 5120);
        topLevelDataEntryForm.write(out);

        out.writeMarker((short) 5121);
    }

    @Override
    public void read(FevInputStream in) throws FevStreamException {
        in.readMarker((short) 5120);
        topLevelDataEntryForm = FevTopLevelDataEntryForm.constructFevTopLevelDataEntryFormFromStream(in);
        in.readMarker((short) 5121);
    }

}
