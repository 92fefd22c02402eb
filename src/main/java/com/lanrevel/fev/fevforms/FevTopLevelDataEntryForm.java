/*
 * Represents a top-level data-entry form. It builds the on-screen panel for the form, answers
 * whether a field is hidden, copies itself, and runs the checks that decide whether the form may
 * be posted. It also keeps auxiliary forms to post alongside it and director-related state such as
 * the USB key IDs seen when the form was opened, and it stores a login procedure and a locale in
 * the form's instance properties. createTopLevelDataEntryFormPanel must run before anything that
 * goes through getDataEntryFormPanel or getParentFormSet, because both call Log.fatal when the
 * panel is null. doIntrinsicPostChecks calls the private checks in a fixed order and returns -1 at
 * the first one that fails. With automationDryRun set, some checks record a posting issue on the
 * panel, while others show a memo on the parent form set.
 */
package com.lanrevel.fev.fevforms;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.FevSession;
import com.lanrevel.database.common.FevSessionedThread;
import com.lanrevel.database.common.director.FevDirectorInfo;
import com.lanrevel.database.common.request.central.FevGetDataFormCentralRequest;
import com.lanrevel.database.local.assignment.FevAssignment;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.blobstuff.FevBlobDB;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevatomic.fevexpression.FevFormProcedureField;
import com.lanrevel.fev.fevatomic.quantity.FevQuantity;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.derived.FevRateUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevCurrencyUnit;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fev.fevatomic.reference.FevFormRef;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevatomic.text.FevPatternText;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fev.type.FevTyped;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperationActivateAccount;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.formpanel.FevTopLevelDataEntryFormPanel;
import com.lanrevel.fevgdi.formset.FevDataEntryFormSet;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.memo.FevLayoutMemo;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.statement.FevOfficeBackgroundStatement;
import com.lanrevel.fevparser.statement.FevPostStatement;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.fevparser.statement.FevStatement;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevproperties.FevProperty;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.localcloud.FevCloudAccountInfo;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Adds the GDI panel, the posting checks and the director handling to FevDataEntryTopForm, whose
 * field list, form type and code, and instance properties are used throughout.
 */
public class FevTopLevelDataEntryForm extends FevDataEntryTopForm {

	/**
	 * Takes the GDI parent of the data-entry panel, so the panel must already exist. Every memo
	 * this class shows goes through this method, and a parent of any other type is reported with
	 * its class name before the cast.
	 */
	public FevDataEntryFormSet getParentFormSet() {
		FevClerkedPanel parent = getDataEntryFormPanel().getFevGDIParent();
		if (false == (parent instanceof FevDataEntryFormSet))
			Log.fatal(
					"Expecting FevDataEntryFormSet. Found: %s",
					parent.getClassName());
		return (FevDataEntryFormSet) parent;
	}

	/**
	 * Creates the form with no panel and an empty auxiliary-form map; the panel comes later from
	 * createTopLevelDataEntryFormPanel.
	 */
	public FevTopLevelDataEntryForm(FevMasterForm masterForm) {
		super(masterForm);
	}

	/**
	 * Without a panel, the only case handled is a thread that is a FevSessionedThread holding a
	 * FevCentralInstanceSession. There it builds a new context with only this form pushed, and
	 * returns a fresh one on every call. Any other panel-less call reaches Log.fatal.
	 */
	@Override
	public FevExecutionContext getExecutionContext() {
		// A null panel is normal for a form used inside a central-instance session, where no GDI
		// exists.
		if (topLevelDataEntryFormPanel == null) {
			if (Thread.currentThread() instanceof FevSessionedThread) {
				FevSessionedThread sessionedThread = (FevSessionedThread) Thread
						.currentThread();
				FevSession fevSession = sessionedThread.getSession();
				if (fevSession instanceof FevCentralInstanceSession) {
					FevExecutionContext executionContext = new FevExecutionContext();
					executionContext.pushFormContext(this);
					return executionContext;
				}
			}
			Log.fatal("Shouldn't get a null form panel when asking for execution context");
		}
		// Once a panel exists, its context is returned, so every caller shares the panel's context
		// instead of getting a new one.
		return topLevelDataEntryFormPanel.getExecutionContext();
	}

	/****************************************************************************************************************
	 * Auxiliary Data Entry Forms
	 * 
	 * ***************************************************************************************************************
	 */
	// auxiliary top level forms to be posted along with this form, keyed by
	// field path
	private HashMap<FevFieldPath, FevTopLevelDataEntryForm> auxiliaryDataEntryFormsToBePostedHashMap = new HashMap<FevFieldPath, FevTopLevelDataEntryForm>();

	/**
	 * Walks the map's keys and looks each one up, so the list follows HashMap iteration order and
	 * not the order of registration. A new list is built on each call, so changing it does not
	 * change the map. An empty map gives an empty list.
	 */
	public ArrayList<FevTopLevelDataEntryForm> getAuxiliaryDataEntryFormsToBePosted() {
		Iterator<FevFieldPath> keysIterator = auxiliaryDataEntryFormsToBePostedHashMap
				.keySet().iterator();
		ArrayList<FevTopLevelDataEntryForm> auxiliaryForms = new ArrayList<FevTopLevelDataEntryForm>();
		while (keysIterator.hasNext()) {
			auxiliaryForms.add(auxiliaryDataEntryFormsToBePostedHashMap
					.get(keysIterator.next()));
		}
		return auxiliaryForms;
	}

	/**
	 * Returns null when no auxiliary form is registered for that field path.
	 */
	public FevTopLevelDataEntryForm getAuxiliaryDataEntryForm(
			FevFieldPath fieldPath) {
		return auxiliaryDataEntryFormsToBePostedHashMap.get(fieldPath);
	}

	/**
	 * Keys are field paths, so a second form added under the same path replaces the first. There
	 * is only ever one auxiliary form per path.
	 */
	public void addAuxiliaryTopLevelDataEntryForm(FevFieldPath fieldPath,
			FevTopLevelDataEntryForm auxillaryForm) {
		auxiliaryDataEntryFormsToBePostedHashMap.put(fieldPath, auxillaryForm);
	}

	/**
	 * Joins a fixed prefix, the form type and the form code with carets. For a form of type
	 * Invoice with code 0042 the result is DataEntryTimer^Invoice^0042.
	 */
	public FevString getDataEntryTimerPrefix() {
		return new FevString("DataEntryTimer^")
				.concat(getFormType()).concat(FevChar.CARET)
				.concat(getFormCode());
	}

	/**
	 * Builds a new form on the same master form and carries over the ancillary data, the fields, a
	 * copy of the instance properties and the flags. The copy has no panel, an empty
	 * auxiliary-form map and no starting USB key values, so createTopLevelDataEntryFormPanel is
	 * still needed before it can be shown.
	 */
	public FevTopLevelDataEntryForm copyForm() {
		FevTopLevelDataEntryForm copyForm = new FevTopLevelDataEntryForm(
				getMasterForm());
		copyForm.setFormAncillaryData(getFormAncillaryData());
		Iterator<FevField> fieldIterator = fieldIterator();
		while (fieldIterator.hasNext()) {
			FevField field = fieldIterator.next();
			// A field that persists only with the master form is added to the copy as the same
			// object, so both forms share it. Every other field is copied and pointed at the
			// copy's ancillary data, so edits to the copy do not reach the original.
			field = field.isOnlyPersistWithMasterForm() ? field : field
					.copyFieldWithAncillaryDataReference(copyForm);
			copyForm.addFieldReferenceToForm(field);
		}
		// Instance properties are optional, and the copy only gets some when the source has them.
		// They are copied rather than shared, so a later change to the login procedure or locale
		// on one form does not affect the other.
		FevProperty fevInstanceProperty = getFormInstanceProperties();
		if (fevInstanceProperty != null) {
			copyForm.setFormInstanceProperties((FevComplexProperty) fevInstanceProperty
					.copy());
		}

		// Flags are copied last, after all the fields have been added.
		copyForm.setFlags(getFlags());
		return copyForm;
	}

	/**
	 * Checks run from cheapest to costliest. Intrinsic hiding comes first, then a label that is
	 * not shown for data entry, and only then geometry, which needs the field to be in the form
	 * and the panel to exist.
	 */
	@Override
	public boolean isHidden(FevField field) {
		if (field.isIntrinsicallyHiddenFromDataEntry())
			return true;
		if (false == FevFormAndFieldCharacteristics
				.isDisplayedForDataEntryFieldName(field.getLabel()))
			return true;
		// the field has to be in the form to check whether it is hidden
		int index = getPossiblyInvalidIndexOfFieldFromForm(field.getLabel());
		FevTopLevelDataEntryFormPanel fevTopLevelDataEntryFormPanel = getDataEntryFormPanel();
		// Geometry is only meaningful for fields in this form's list. A label that is not found
		// gives -1 and is reported with the form type.
		if (index == -1)
			Log.fatal(
					"Cannot check hidden status as Field: [%s] is not in form [%s]",
					field.getLabel(), getFormType());
		// The field counts as hidden only when its rectangle does not touch the panel's bounds at
		// all. A field at (10,10) of size 50x20 inside a 400x300 form is visible. One placed at
		// (500,10) is hidden, and one that only partly overlaps the edge still counts as visible.
		FevDimension fieldSize = field.getAncillarySize();
		FevPoint fieldPosition = field.getPosition();
		FevRectangle fieldRectangle = new FevRectangle(fieldPosition, fieldSize);
		FevRectangle formRectangle = fevTopLevelDataEntryFormPanel
				.getBoundingRectangle();
		if (false == formRectangle.intersects(fieldRectangle))
			return true;
		return false;
	}

	/**
	 * Creates the panel under the given form set, then adds a field panel for each non-voided
	 * field that has one, whose position lies inside the panel's bounds and whose label is shown
	 * for data entry. Director forms get extra rules that hide fields, mask the password and make
	 * the group code read-only. The method ends by putting the panel into display state and
	 * invalidating its buffers.
	 */
	public void createTopLevelDataEntryFormPanel(
			FevDataEntryFormSet fevGDIParentClerked) {
		topLevelDataEntryFormPanel = new FevTopLevelDataEntryFormPanel(
				fevGDIParentClerked, this);
		// The parse context uses the master form and the local database state, so later expression
		// parsing in the panel resolves against them.
		FevParseContext parseContext = new FevParseContext(getMasterForm(),
				FevLocalMain.getLocalMain().getDBState());
		topLevelDataEntryFormPanel.setParseContext(parseContext);
		// Bounds are read once, before the loop, and decide which fields get a panel at all.
		FevRectangle bounds = topLevelDataEntryFormPanel.getBoundingRectangle();

		if (isDirectorForm() && FevLocalMain.getLocalMain().isCloudMode()) {
			if (isNewForm()) {

			}
		}
		Iterator<FevField> iterator = fieldList.iterator();
		while (iterator.hasNext()) {
			FevField fevField = iterator.next();
			FevString label = fevField.getLabel();
			// Voided fields and fields with no panel type are skipped before any of the director
			// rules run.
			if (fevField.hasFieldPanel() && !fevField.isVoided()) {
				boolean hide = false;
				boolean showButTurnOffDataEntry = false;
				// These director rules run again for every field, so the code-field and time-zone
				// steps are repeated on each pass of the loop.
				if (isDirectorForm()) {
					// The director code identifies the director and is never editable on this
					// form.
					getFevCodeField().setDataEntryAllowed(false);
					if (!isNewForm()) {
						// A new director form has no stored time zone yet, so set-up only happens
						// for existing forms.
						this.getDataEntryFormPanel().setUpTimeZone(this);
					}

					FevCode directorCode = getFevCodeField();
					boolean formIsForExecutiveDirector = false;
					// For an existing form, the code's data string is parsed as a decimal integer.
					// For example, "1" gives 1, which marks the form as the executive director's,
					// and "3" does not. A string that is not numeric makes Integer.valueOf throw
					// NumberFormatException. New forms are never treated as executive here.
					if (!isNewForm()) {
						int directorNumber = Integer.valueOf(directorCode
								.getDataString().toString());
						formIsForExecutiveDirector = directorNumber == 1;
					}

					// The backup key field is shown only on the executive director's form, and
					// only when the primary key field already holds a value. An empty primary key
					// hides the backup key even for the executive director.
					if (FevFormAndFieldCharacteristics.DIRECTOR_BACKUP_USBKEY_ID_LABEL
							.equals(label)) {
						hide = !formIsForExecutiveDirector;
						if (formIsForExecutiveDirector) {
							FevDescription USBKeyField = (FevDescription) getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_USBKEY_LABEL);
							if (USBKeyField.getInternalStringValue().length() == 0)
								hide = true;
						}
					}
					// The time zone field is always hidden on director forms; its value is handled
					// through setUpTimeZone instead.
					if (fevField.getLabel().equals(
							FevFormAndFieldCharacteristics.DIRECTOR_TIMEZONE_LABEL))
						hide = true;
					// On an existing form the real password is not displayed; a fixed mask of six
					// asterisks is shown instead. The length limit of 20 applies to both new and
					// existing forms.
					if (fevField.getLabel().equals(
							FevFormAndFieldCharacteristics.DIRECTOR_PASSWORD_LABEL)) {
						FevDescription password = (FevDescription) fevField;
						if (!isNewForm())
							password.setDisplayValue(new FevString("******"));
						password.getDescriptionAncillaryData()
								.getDataComponentData()
								.setMaximumDescriptionLength(20);
					}
					// this code says that only the Executive Director can edit
					// the Director Group Code.
					if (FevFormAndFieldCharacteristics.DIRECTOR_DIRECTOR_GROUP_CODE_LABEL
							.equals(label)) {
						// A director who is not the executive director still sees the group code
						// field, but cannot change it.
						FevDirectorInfo directorInfo = FevLocalMain
								.getLocalMain().getDirectorInfo();
						FevLocalMain.getLocalMain().getCurrentPeriodIndex();
						if (!directorInfo.isExecutiveDirector()) {
							showButTurnOffDataEntry = true;
						}
					}
					// The dictionary field is always hidden on director forms.
					if (FevFormAndFieldCharacteristics.DIRECTOR_DICTIONARY_LABEL
							.equals(label))
						hide = true;
				}
				// Only the field's position point is tested against the bounds, so a field whose
				// corner is inside but which extends past the edge still gets a panel.
				if (bounds.contains(fevField.getPosition())
						&& FevFormAndFieldCharacteristics
								.isDisplayedForDataEntryFieldName(fevField
										.getLabel())) {
					// The read-only case is tested before hide, so a field flagged both ways would
					// still be shown. Data entry is turned off only after the panel has been
					// created and added.
					if (showButTurnOffDataEntry) {
						FevFieldPanel fieldPanel = fevField
								.createFieldPanel(topLevelDataEntryFormPanel);
						if (fieldPanel == null)
							Log.fatal("No GDI field panel for this field "
									+ fevField.getLabel());
						topLevelDataEntryFormPanel.addFieldPanel(fieldPanel);
						fevField.getAncillaryData().setDataEntryAllowed(false);
					} else if (!hide) {
						FevFieldPanel fieldPanel = fevField
								.createFieldPanel(topLevelDataEntryFormPanel);
						if (fieldPanel == null)
							Log.fatal("No GDI field panel for this field "
									+ fevField.getLabel());
						topLevelDataEntryFormPanel.addFieldPanel(fieldPanel);

					}

				}
			}

		}
		// On a director group form the authority-choice field is hidden after all panels exist.
		// Its panel can be null when the field was skipped by the loop, for example because it
		// lies outside the bounds, so null is tolerated.
		if (isDirectorGroupForm()) {
			int fieldIndexOfMFAccessChoice = getFieldIndex(FevFormAndFieldCharacteristics.DIRECTOR_GROUP_MF_AUTHORITY_LABEL);
			FevFieldPanel fieldPanelOfMFAccessChoice = topLevelDataEntryFormPanel
					.getFieldPanelFromFieldIndex(fieldIndexOfMFAccessChoice);
			if (fieldPanelOfMFAccessChoice != null) {
				fieldPanelOfMFAccessChoice.setVisible(false);
			}
		}

		// The ID and display state are set last, and invalidating the off-screen buffers makes the
		// first paint draw every field panel added above.
		topLevelDataEntryFormPanel.setIDString(getPanelID());
		topLevelDataEntryFormPanel.getFevClerk().setMachineStateExplicitly(
				FevClerk.STATE_DISPLAY, true);
		topLevelDataEntryFormPanel.invalidateAllOffScreenBuffers();
	}

	/** DATA */
	private FevTopLevelDataEntryFormPanel topLevelDataEntryFormPanel;
	/**
	 * Primary USB key ID recorded through setStartingUSBKeyID; USBKeyIDHasChanged compares the
	 * field's current value against it.
	 */
	private FevString USBKeyStartingValue;
	/**
	 * Backup USB key ID recorded through setStartingBackupUSBKeyID; backupUSBKeyIDHasChanged
	 * compares against it.
	 */
	private FevString backupUSBKeyStartingValue;

	/**
	 * use with care - assumes panel will not be null
	 */
	@Override
	public FevTopLevelDataEntryFormPanel getDataEntryFormPanel() {
		// Use this where the panel must already exist. Callers that can run before the panel is
		// created, or after it has been disposed, should use getPossiblyNullDataEntryFormPanel
		// instead.
		FevTopLevelDataEntryFormPanel fevTopLevelDataEntryFormPanel = getPossiblyNullDataEntryFormPanel();
		if (fevTopLevelDataEntryFormPanel == null)
			Log.fatal("Data Entry Form panel expected found null");
		return fevTopLevelDataEntryFormPanel;
	}

	/**
	 * Returns the panel field as it is, which is null before createTopLevelDataEntryFormPanel and
	 * after disposeGDI or removeReferenceToDataEntryFormPanel.
	 */
	public FevTopLevelDataEntryFormPanel getPossiblyNullDataEntryFormPanel() {
		if (topLevelDataEntryFormPanel == null) {
			return null;
		}
		return topLevelDataEntryFormPanel;
	}

	/**
	 * Clears the reference without disposing the panel, unlike disposeGDI; whoever still holds the
	 * panel is left to dispose of it.
	 */
	public void removeReferenceToDataEntryFormPanel() {
		topLevelDataEntryFormPanel = null;
	}

	public void reinitializeFieldForGDI(FevField field) {
		Log.fatal("is this needed?");
		// field in panel has been removed and perhaps re-initialized for the
		// type of FevAtomicValue
		// this function is used to establish new relationships with GDI in the
		// field panel
		if (fieldList.indexOf(field) == -1) {
			Log.fatal("Field not in form, cannot reinitialize GDI. " + field);
		}
		// Any existing panel for the field is disposed before a new one is created, so the field
		// is never tied to two panels at once.
		FevFieldPanel fieldPanel = field.getFieldPanel();
		if (fieldPanel != null) {
			fieldPanel.dispose();
		}
		field.createFieldPanel(topLevelDataEntryFormPanel);
		if (field.getFieldPanel() == null)
			Log.fatal("No GDI atomicfieldpanelcomponents for this field "
					+ field.getLabel());
		// The new panel is registered as a managed sub-panel of the form panel rather than through
		// addFieldPanel.
		topLevelDataEntryFormPanel.addManagedClerkedSubPanel(field
				.getFieldPanel());
	}

	@Override
	public void refreshGDI() {

	}

	/**
	 * Needs a live panel, because getDataEntryFormPanel reports a null one. After this call the
	 * form has no panel until createTopLevelDataEntryFormPanel runs again.
	 */
	@Override
	public void disposeGDI() {
		getDataEntryFormPanel().dispose();
		topLevelDataEntryFormPanel = null;
	}

	/**
	 * Reads any FevTyped from the stream and checks that it is this class before casting. Stream
	 * errors pass to the caller as FevStreamException.
	 */
	public static FevTopLevelDataEntryForm constructFevTopLevelDataEntryFormFromStream(
			FevInputStream in) throws FevStreamException {
		FevTyped fevTyped = FevTyped.constructFevTypedFromStream(in);
		if (false == (fevTyped instanceof FevTopLevelDataEntryForm))
			Log.fatal("Expecting FevTopLevelDataEntryForm. Found: %s",
					fevTyped.getClass());
		return (FevTopLevelDataEntryForm) fevTyped;
	}

	/**
	 * Clears every member of the postings list, and only on transaction forms. The return value is
	 * always 0.
	 */
	public int emptyTransactionPostings() {
		// empty the postings
		if (isTransaction()) {
			FevString postingsLabel = FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_POSTINGS;
			FevField postingsField = getFieldFromForm(postingsLabel);
			// The postings field is located by its label and must be a list field before it can be
			// cleared.
			if (false == postingsField.isListField())
				Log.fatal(
						"Expecting a FevList field with label: %s. Found: %s",
						postingsLabel, postingsField.getClassName());
			FevListField postings = (FevListField) postingsField;
			postings.removeAll();
		}
		return 0;
	}

	/**
	 * 
	 * @param automationDryRun
	 * @return -1 if post is not allowed. 0 otherwise
	 */
	public int doIntrinsicPostChecks(boolean automationDryRun) {
		// Runs the checks in a fixed order: required fields, then for transactions the post
		// statements and account references, then partial fields and exchange rates. After that
		// come the currency balance for transactions and the director rules. The first check that
		// returns -1 ends the run, so the user sees only one problem at a time.
		int returnCode = checkRequiredFields(automationDryRun);
		if (returnCode == -1)
			return -1;
		// The two posting checks apply only to transactions, and they run before the partial-field
		// and exchange-rate checks.
		if (isTransaction()) {
			returnCode = checkPostingsForIncompleteConstants(getDBState(),
					automationDryRun);
			if (returnCode == -1)
				return -1;
			returnCode = checkPostingsForUnsetAccountReferences(getDBState(),
					automationDryRun);
			if (returnCode == -1)
				return -1;
		}
		returnCode = checkPartiallyFilledOutFields(automationDryRun);
		if (returnCode == -1)
			return -1;
		returnCode = checkExchangeRateFields(automationDryRun);
		if (returnCode == -1)
			return -1;
		// are the postings balanced.
		if (isTransaction()) {
			// The postings field is looked up again by label here; it must be a list field.
			FevString postingsLabel = FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_POSTINGS;
			FevField postingsField = getFieldFromForm(postingsLabel);
			if (false == postingsField.isListField())
				Log.fatal(
						"Expecting a FevList field with label: %s. Found: %s",
						postingsLabel, postingsField.getClassName());
			FevListField postings = (FevListField) postingsField;
			// Postings in more than one currency cannot balance on their own, so they need a
			// posting to absorb the difference.
			if (postingsAreMixedCurrency(postings)) {
				// if there are multiple currencies, then there must be an
				// exchange gain/loss posting
				Iterator<FevDataEntrySubForm> iterator = postings.iterator();
				boolean exchangeGainLossPostingFound = false;
				while (iterator.hasNext()) {
					FevDataEntrySubForm dataEntrySubForm = iterator.next();
					FevField amountField = dataEntrySubForm
							.getFieldFromForm(FevFormAndFieldCharacteristics.GL_POSTING_AMOUNT_LABEL);
					FevQuantity postingQuantity = (FevQuantity) amountField;
					FevUnitValue unitValue = postingQuantity.getUnitValue();
					FevUnit unit = unitValue.getUnit();
					// The search stops at the first posting whose amount unit has ID 20; that
					// posting counts as the exchange gain/loss posting.
					if (unit.getUnitID() == 20) {
						exchangeGainLossPostingFound = true;
						break;
					}
				}
				if (false == exchangeGainLossPostingFound) {
					// In a dry run the problem is added to the panel's posting issues and no memo
					// is shown. Outside a dry run a memo is displayed on the parent form set.
					// Either way the post is refused.
					if (automationDryRun) {
						FevString message = FevLayoutScriptManager
								.getMessageText(
										FevDataEntryFormSet
												.getMessageLayoutID(),
										"cannotPostMixedCurrencyWithoutExchangeGainLossMessage");
						FevEditingMessages postingIssues = getDataEntryFormPanel()
								.getPostingIssues().addTextMessage(message);
						getDataEntryFormPanel().setPostingIssues(
								postingIssues);
						return -1;
					}
					FevLayoutMemo memo = new FevLayoutMemo(
							getParentFormSet(),
							"cannotPostMixedCurrencyWithoutExchangeGainLossMemo");
					getParentFormSet().displayMemo(
							memo,
							8);
					return -1;
				}
				// The gain/loss amount is filled in before the balance is summed below, so the
				// balance check includes it.
				fixUpExchangeGainLoss(postings);
			}

			// The balance check runs for every transaction, whether it uses one currency or
			// several.
			boolean balanced = currencyBalanceIsZero(postings);
			if (false == balanced) {
				// As above, a dry run records a posting issue, while an interactive run shows the
				// unbalanced-transaction memo.
				if (automationDryRun) {
					FevString message = FevLayoutScriptManager
							.getMessageText(
									FevDataEntryFormSet.getMessageLayoutID(),
									"cannotPostUnbalancedTransactionMessage");
					FevEditingMessages postingIssues = getDataEntryFormPanel()
							.getPostingIssues().addTextMessage(message);
					getDataEntryFormPanel().setPostingIssues(postingIssues);
					return -1;
				}
				FevLayoutMemo memo = new FevLayoutMemo(
						getParentFormSet(),
						"cannotPostUnbalancedTransactionMemo");
				getParentFormSet().displayMemo(memo,
						8);
				return -1;
			}
		}
		// The director checks always show memos, including during a dry run.
		if (isDirectorForm()) {
			FevDescription passwordField = (FevDescription) getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_PASSWORD_LABEL);
			FevString password = passwordField.getInternalStringValue();
			// The password must pass the same syntax check as an executive password; any error
			// refuses the post.
			FevEditingMessages passwordEditingMessages = FevAdminOperationActivateAccount
					.syntaxCheckExecutivePassword(password);
			if (passwordEditingMessages.hasError()) {
				FevLayoutMemo memo = new FevLayoutMemo(getParentFormSet(),
						"cannotPostPasswordNotValidMemo");
				getParentFormSet().displayMemo(memo,
						8);
				return -1;
			}

			FevDescription usbSecurityKeyField = (FevDescription) getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_USBKEY_LABEL);
			FevString usbSecurityKeyID = usbSecurityKeyField
					.getInternalStringValue();
			FevDescription backupUSBSecurityKeyField = (FevDescription) getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_BACKUP_USBKEY_ID_LABEL);
			FevString backupUSBSecurityKeyID = backupUSBSecurityKeyField
					.getInternalStringValue();
			// An empty primary key is allowed at this point; a key of 1 to 5 characters is
			// refused. For example, a 3-character ID is rejected and a 6-character ID passes.
			if (usbSecurityKeyField.getInternalStringValue().length() > 0
					&& usbSecurityKeyField.getInternalStringValue().length() < 6) {
				FevLayoutMemo memo = new FevLayoutMemo(getParentFormSet(),
						"SecurityKeyInvalid");
				getParentFormSet().displayMemo(memo,
						8);
				return -1;
			}
			FevField directorGroupField = getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_DIRECTOR_GROUP_CODE_LABEL);
			FevPatternText directorGroupPatternText = (FevPatternText) directorGroupField;
			// The group code must be a complete pattern, and a group form with that code must
			// exist in the database.
			if (directorGroupPatternText.isComplete() == false) {
				FevLayoutMemo memo = new FevLayoutMemo(getParentFormSet(),
						"NoDirectorGroup");
				getParentFormSet().displayMemo(memo,
						8);
				return -1;
			} else {
				FevString directorGroupFormType = FevFormAndFieldCharacteristics.DIRECTOR_GROUP_FORM_TYPE;
				FevString directorGroupFormCode = directorGroupPatternText
						.getPatternTextString();
				FevString jobDescription = FevString
						.format("Checks validity of form [%s,%s]",
								directorGroupFormType, directorGroupFormCode);
				// The group form is fetched through a temporary assignment, which is terminated
				// before the result is checked, so it ends whether or not the form is found.
				FevAssignment temp = FevLocalMain.getLocalMain()
						.getTempAssistant(jobDescription);
				FevGetDataFormCentralRequest getDataFormCentralRequest = temp
						.getDataFormFromDatabase(directorGroupFormType,
								directorGroupFormCode, FevLocalMain
										.getLocalMain().getDBState());
				FevTopLevelDataEntryForm entityForm = getDataFormCentralRequest
						.getTopLevelDataEntryForm();
				temp.terminate();
				if (entityForm == null) {
					FevLayoutMemo memo = new FevLayoutMemo(getParentFormSet(),
							"NoDirectorGroup");
					getParentFormSet().displayMemo(memo,
							8);
					return -1;
				}
			}
			// On the executive director's form, the backup key follows the same length rule. It
			// must also differ from the primary key and cannot be set while the primary key is
			// empty.
			if (isExecutiveDirectorForm()) {
				if (backupUSBSecurityKeyField.getInternalStringValue().length() > 0
						&& backupUSBSecurityKeyField
								.getInternalStringValue().length() < 6) {
					FevLayoutMemo memo = new FevLayoutMemo(getParentFormSet(),
							"SecurityKeyInvalid");
					getParentFormSet().displayMemo(memo,
							8);
					return -1;
				}
				// Both keys must be non-empty for the equality test to apply; two empty keys are
				// allowed here.
				if (usbSecurityKeyField.getInternalStringValue().length() > 0
						&& backupUSBSecurityKeyField
								.getInternalStringValue().length() > 0 &&
						usbSecurityKeyField.getInternalStringValue().equals(backupUSBSecurityKeyField.getInternalStringValue())) {
					FevLayoutMemo memo = new FevLayoutMemo(getParentFormSet(),
							"EDSecurityKeysMustBeDifferent");
					getParentFormSet().displayMemo(memo,
							8);
					return -1;
				}
				if (usbSecurityKeyField.getInternalStringValue().length() == 0
						&& backupUSBSecurityKeyField.getInternalStringValue().length() > 0) {
					FevLayoutMemo memo = new FevLayoutMemo(getParentFormSet(),
							"EDSecurityKeysCannotHaveBackupWithoutPrimary");
					getParentFormSet().displayMemo(memo,
							8);
					return -1;
				}
			}
			// Security classification is read from the cloud account info of the local director
			// info.
			FevDirectorInfo directorInfo = FevLocalMain.getLocalMain()
					.getDirectorInfo();
			FevCloudAccountInfo cloudAccountInfo = directorInfo
					.getCloudAccountInfo();
			int securityClassification = cloudAccountInfo
					.getSecurityClassification();
			// Classification 1 makes the primary key mandatory, and on the executive director's
			// form the backup key too.
			if (securityClassification == 1) {
				if (usbSecurityKeyID.length() == 0) {
					FevLayoutMemo memo = new FevLayoutMemo(getParentFormSet(),
							"securityLevelBAccountMustHaveUSBKeyMemo");
					getParentFormSet().displayMemo(memo,
							8);
					return -1;
				}
				if (backupUSBSecurityKeyID.length() == 0
						&& isExecutiveDirectorForm()) {
					FevLayoutMemo memo = new FevLayoutMemo(getParentFormSet(),
							"securityLevelBAccountEDMustHaveBackupUSBKeyMemo");
					getParentFormSet().displayMemo(memo,
							8);
					return -1;
				}
			}
		}
		return 0;
	}

	/**
	 * Puts the given text into the referenceMustBeSet memo through a local proxy, then lays out
	 * the memo and shows it on the parent form set. The panel must exist.
	 */
	public void displayReferenceErrorMessage(String message) {
		FevLayoutMemo memo = new FevLayoutMemo(getParentFormSet(),
				"referenceMustBeSet", false);
		memo.addLocalProxy("~reference exception text~", new FevString(message));
		memo.doLayout();
		getParentFormSet().displayMemo(memo, 8);
	}

	/**
	 * Always reports true; this method makes no checks.
	 */
	public boolean passesEditChecksAtFormeverCentral() {
		return true;
	}

	/**
	 * Collects the display label of each incomplete field into one memo. Top-level fields are
	 * checked first, then fields inside list members other than the postings list. Returns -1 when
	 * any field was collected and 0 otherwise.
	 */
	private int checkPartiallyFilledOutFields(boolean automationDryRun) {
		boolean showMemo = false;
		FevStringBuilder fieldListBuilder = new FevStringBuilder();
		for (int index = 0; index < fieldList.size(); index++) {
			FevField field = fieldList.get(index);
			if (field.isFormRef()) {
				FevFormRef formRef = (FevFormRef) field;
				// A form reference is flagged when something was entered but the reference is
				// still incomplete, and it is a data-entry field that is not voided.
				if (formRef.isEntered() && formRef.isDataEntryField()
						&& !formRef.isVoided() && !formRef.isComplete()) {
					showMemo = true;
					fieldListBuilder.append(field.getDisplayLabel());
					fieldListBuilder.append(FevChar.NL);
				}
			} else if (field.isPatternText()) {
				FevPatternText patternText = (FevPatternText) field;
				// A pattern text is flagged when it is not entered, is a data-entry field, is not
				// voided and is not complete.
				if (!patternText.isEntered() && patternText.isDataEntryField()
						&& !patternText.isVoided() && !patternText.isComplete()) {
					showMemo = true;
					fieldListBuilder.append(field.getDisplayLabel());
					fieldListBuilder.append(FevChar.NL);
				}
			}

			// The postings list is left out here; its account references are handled by
			// checkPostingsForUnsetAccountReferences.
			if (field.isListField()
					&& !field
							.getLabel()
							.equals(
									FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_POSTINGS)) {
				FevListField listField = (FevListField) field;
				for (int memberIndex = 0; memberIndex < listField.size(); memberIndex++) {
					FevDataEntrySubForm dataEntrySubForm = listField
							.get(memberIndex);
					for (int subFormFieldIndex = 0; subFormFieldIndex < dataEntrySubForm.fieldList
							.size(); subFormFieldIndex++) {
						FevField subFormField = dataEntrySubForm.fieldList
								.get(subFormFieldIndex);
						if (subFormField.isFormRef()) {
							FevFormRef subFormRef = (FevFormRef) subFormField;
							if (subFormRef.isEntered()
									&& subFormRef.isDataEntryField()
									&& !subFormRef.isVoided()
									&& !subFormRef.isComplete()) {
								showMemo = true;
								fieldListBuilder.append(listField
										.getDisplayLabel());
								fieldListBuilder
										.append(FevChar.LEFT_PARENTHESIS);
								fieldListBuilder.append("line ");
								fieldListBuilder.append(memberIndex + 1);
								fieldListBuilder
										.append(FevChar.RIGHT_PARENTHESIS);
								fieldListBuilder.append(FevChar.SPACE);
								fieldListBuilder.append(subFormField
										.getDisplayLabel());
								fieldListBuilder.append(FevChar.NL);
							}
						} else if (subFormField.isPatternText()) {
							FevPatternText subFormPatternText = (FevPatternText) subFormField;
							if (!subFormPatternText.isEntered()
									&& subFormPatternText.isDataEntryField()
									&& !subFormPatternText.isVoided()
									&& !subFormPatternText.isComplete()) {
								showMemo = true;
								fieldListBuilder.append(listField
										.getDisplayLabel());
								fieldListBuilder
										.append(FevChar.LEFT_PARENTHESIS);
								fieldListBuilder.append("line ");
								fieldListBuilder.append(memberIndex + 1);
								fieldListBuilder
										.append(FevChar.RIGHT_PARENTHESIS);
								fieldListBuilder.append(FevChar.SPACE);
								fieldListBuilder.append(subFormField
										.getDisplayLabel());
								fieldListBuilder.append(FevChar.NL);
							}
						}
					}
				}
			}
		}
		// In a dry run this path goes through Log.fatal with its message, and not through the
		// posting issues.
		if (showMemo) {
			if (automationDryRun) {
				Log.fatal("Incomplete fields should have been captured in first pass.");
			}
			FevLayoutMemo memo = new FevLayoutMemo(getParentFormSet(),
					"cannotPostIncompleteFields", false);
			memo.addLocalProxy("~list of incomplete fields~", fieldListBuilder
					.toFevString());
			memo.doLayout();
			getParentFormSet().displayMemo(memo, 8);
			return -1;
		}
		return 0;
	}

	/**
	 * Lists every required, data-entry, non-voided field that has not been entered, both at top
	 * level and inside list members, and shows them in one memo. Action fields are skipped.
	 * Returns -1 when any field was listed and 0 otherwise.
	 */
	private int checkRequiredFields(boolean automationDryRun) {
		boolean showMemo = false;
		FevStringBuilder fieldListBuilder = new FevStringBuilder();
		for (int index = 0; index < fieldList.size(); index++) {
			FevField field = fieldList.get(index);
			if (field.isActionField())
				continue;
			if (field.getAncillaryData().isRequired() && !field.isEntered()
					&& field.isDataEntryField() && !field.isVoided()) {
				showMemo = true;
				fieldListBuilder.append(field.getDisplayLabel());
				fieldListBuilder.append(FevChar.NL);
			}
			else if(isDirectorForm()) {
				if(field.getLabel().equals(FevFormAndFieldCharacteristics.DIRECTOR_INITIALS_LABEL) &&
						!field.isEntered()){
					showMemo = true;
					fieldListBuilder.append(field.getDisplayLabel());
					fieldListBuilder.append(FevChar.NL);
				}
				if(field.getLabel().equals(FevFormAndFieldCharacteristics.DIRECTOR_SALUTATION_LABEL)) {
					// This also hides the salutation field's panel on director forms each time the
					// check runs.
					field.getFieldPanel().setVisible(false);
				}
			}
			// List members are checked whatever the outcome for the list field itself. Every list
			// is included, the postings list among them.
			if (field.isListField()) {
				FevListField listField = (FevListField) field;
				listField.iterator();
				for (int memberIndex = 0; memberIndex < listField.size(); memberIndex++) {
					FevDataEntrySubForm dataEntrySubForm = listField
							.get(memberIndex);
					for (int subFormFieldIndex = 0; subFormFieldIndex < dataEntrySubForm.fieldList
							.size(); subFormFieldIndex++) {
						FevField subFormField = dataEntrySubForm.fieldList
								.get(subFormFieldIndex);
						if (subFormField.getAncillaryData().isRequired()
								&& !subFormField.isEntered()
								&& subFormField.isDataEntryField()
								&& !subFormField.isVoided()) {
							showMemo = true;
							fieldListBuilder
									.append(listField.getDisplayLabel());
							fieldListBuilder.append(FevChar.LEFT_PARENTHESIS);
							fieldListBuilder.append("line ");
							fieldListBuilder.append(memberIndex + 1);
							fieldListBuilder.append(FevChar.RIGHT_PARENTHESIS);
							fieldListBuilder.append(FevChar.SPACE);
							fieldListBuilder.append(subFormField
									.getDisplayLabel());
							fieldListBuilder.append(FevChar.NL);
						}
					}
				}
			}
		}
		if (showMemo) {
			// In a dry run this path goes through Log.fatal with its message, and not through the
			// posting issues.
			if (automationDryRun) {
				Log.fatal("Required fields should have been checked by now.");
			}
			FevLayoutMemo memo = new FevLayoutMemo(getParentFormSet(),
					"cannotPostRequiredFieldMissingMemo", false);
			memo.addLocalProxy("~list of required fields~", fieldListBuilder
					.toFevString());
			memo.doLayout();
			getParentFormSet().displayMemo(memo, 8);
			return -1;
		}
		return 0;
	}

	/**
	 * Flags quantity fields whose value is zero and whose first allowed unit is a rate with a
	 * currency as its denominator. A rate field left at 0 would otherwise reach the post. Only the
	 * first allowed unit is examined.
	 */
	private int checkExchangeRateFields(boolean automationDryRun) {
		// even if there is only one currency, we want to check the form for any
		// exchange rate field
		// that might have a rate of 0
		boolean showMemo = false;
		FevStringBuilder fieldListBuilder = new FevStringBuilder();
		for (int index = 0; index < fieldList.size(); index++) {
			FevField field = fieldList.get(index);
			if (field.isQuantity()) {
				FevQuantity quantity = (FevQuantity) field;
				FevValue value = quantity.getUnitValue().getValue();
				if (value.isZero()) {
					ArrayList<FevUnit> units = quantity
							.getQuantityAncillaryData()
							.getUnitValueInputSpecification()
							.getUnitInputSpecification().getUnits();
					if (units.get(0).isRateUnit()) {
						FevRateUnit rateUnit = (FevRateUnit) units.get(0);
						FevUnit denominator = rateUnit.getDenominator();
						if (denominator.isCurrency()) {
							showMemo = true;
							fieldListBuilder
									.append(field.getDisplayLabel());
							fieldListBuilder
									.append(FevChar.NL);
						}
					}
				}
			}
		}
		if (showMemo) {
			// The dry-run message replaces the proxy immediately, because no memo is laid out to
			// do it later.
			if (automationDryRun) {

				HashMap<FevString, FevString> proxies = new HashMap<FevString, FevString>();
				proxies
						.put(new FevString("~list of exchange rate fields~"),
								fieldListBuilder
										.toFevString());
				FevString message = FevLayoutScriptManager
						.getMessageTextWithProxiesReplacedImmediately(
								FevDataEntryFormSet.getMessageLayoutID(),
								"cannotPostExchangeRateFieldIsZeroMessage",
								proxies);
				FevEditingMessages postingIssues = getDataEntryFormPanel()
						.getPostingIssues().addTextMessage(message);
				getDataEntryFormPanel().setPostingIssues(postingIssues);
				return -1;

			}
			FevLayoutMemo memo = new FevLayoutMemo(getParentFormSet(),
					"cannotPostExchangeRateFieldIsZeroMemo", false);
			memo
					.addLocalProxy("~list of exchange rate fields~",
							fieldListBuilder.toFevString());
			memo.doLayout();
			getParentFormSet().displayMemo(memo, 8);
			return -1;
		}
		return 0;
	}

	/**
	 * Each posting's account reference must be complete. The account field's raw label is added
	 * once for each incomplete posting, so the same label can appear several times.
	 * Non-transaction forms pass straight away.
	 */
	private int checkPostingsForUnsetAccountReferences(FevDBState dbState,
			boolean automationDryRun) {
		if (!isTransaction())
			return 0;

		boolean showMemo = false;
		FevStringBuilder fieldListBuilder = new FevStringBuilder();

		FevField postings = getFieldFromForm(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_POSTINGS);
		// Assumes the postings field is a list field and that each posting's account field is a
		// form reference; both casts are made without checking.
		FevListField postingsList = (FevListField) postings;
		Iterator<FevDataEntrySubForm> iterator = postingsList.iterator();
		while (iterator.hasNext()) {
			FevDataEntrySubForm posting = iterator.next();
			FevField accountField = posting
					.getFieldFromForm(FevFormAndFieldCharacteristics.GL_POSTING_ACCOUNT_LABEL);
			FevFormRef accountRef = (FevFormRef) accountField;
			if (accountRef.isComplete() == false) {
				showMemo = true;
				fieldListBuilder.append(accountField.getLabel());
				fieldListBuilder.append(FevChar.NL);
			}
		}
		if (showMemo) {
			if (automationDryRun) {
				// The dry-run message and the memo share the proxy name used by
				// checkPostingsForIncompleteConstants, so both checks produce the same kind of
				// message.
				HashMap<FevString, FevString> proxies = new HashMap<FevString, FevString>();
				proxies.put(new FevString("~list of incomplete GL account definitions~"),
						fieldListBuilder.toFevString());
				FevString message = FevLayoutScriptManager
						.getMessageTextWithProxiesReplacedImmediately(
								FevDataEntryFormSet.getMessageLayoutID(),
								"cannotPostHasUndefinedGLAccountsMessage", proxies);
				FevEditingMessages postingIssues = getDataEntryFormPanel()
						.getPostingIssues().addTextMessage(message);
				getDataEntryFormPanel().setPostingIssues(postingIssues);
				return -1;
			}
			FevLayoutMemo memo = new FevLayoutMemo(getParentFormSet(),
					"cannotPostHasUndefinedGLAccountsMemo", false);
			memo
					.addLocalProxy("~list of incomplete GL account definitions~",
							fieldListBuilder.toFevString());
			memo.doLayout();
			getParentFormSet().displayMemo(memo, 8);
			return -1;
		}
		return 0;
	}

	/**
	 * Asks each post statement of the master form whether its form code is specified against the
	 * given database state. The account field label of every statement that fails is collected,
	 * and any failure refuses the post.
	 */
	private int checkPostingsForIncompleteConstants(FevDBState dbState,
			boolean automationDryRun) {
		// every post statement of the master form needs a specified account
		// code; the ones without one are listed
		boolean showMemo = false;
		FevStringBuilder fieldListBuilder = new FevStringBuilder();
		FevMasterForm masterForm = getMasterForm();
		// The master form's statements are checked, not this form's posting lines, so a problem is
		// found even when no posting line exists yet.
		ArrayList<FevPostStatement> postStatements = masterForm.getPostStatements();
		for(FevPostStatement postStatement : postStatements) {
			if(postStatement.isFormCodeSpecified(dbState) == false) {
				showMemo = true;
				fieldListBuilder.append(postStatement.getAccountFieldLabel(dbState));
				fieldListBuilder.append(FevChar.NL);
			}
		}
		
		if (showMemo) {
			if (automationDryRun) {
				HashMap<FevString, FevString> proxies = new HashMap<FevString, FevString>();
				proxies.put(new FevString("~list of incomplete GL account definitions~"),
						fieldListBuilder.toFevString());
				FevString message = FevLayoutScriptManager
						.getMessageTextWithProxiesReplacedImmediately(
								FevDataEntryFormSet.getMessageLayoutID(),
								"cannotPostHasUndefinedGLAccountsMessage", proxies);
				FevEditingMessages postingIssues = getDataEntryFormPanel()
						.getPostingIssues().addTextMessage(message);
				getDataEntryFormPanel().setPostingIssues(postingIssues);
				return -1;
			}
			FevLayoutMemo memo = new FevLayoutMemo(getParentFormSet(),
					"cannotPostHasUndefinedGLAccountsMemo", false);
			memo
					.addLocalProxy("~list of incomplete GL account definitions~",
							fieldListBuilder.toFevString());
			memo.doLayout();
			getParentFormSet().displayMemo(memo, 8);
			return -1;
		}
		return 0;
	}

	/**
	 * Without multiple currencies in the database, postings are never treated as mixed. Otherwise
	 * this returns true as soon as a second, different currency unit is seen among the posting
	 * amounts.
	 */
	private boolean postingsAreMixedCurrency(FevListField postings) {
		// make sure we have a multicurrency database
		if (FevCommonMain.returnCurrencyExchangeDB().isMultiCurrency() == false)
			return false;
		FevString amountLabel = FevFormAndFieldCharacteristics.GL_POSTING_AMOUNT_LABEL;
		FevCurrencyUnit currencyUnit = null;
		Iterator<FevDataEntrySubForm> iterator = postings.iterator();
		while (iterator.hasNext()) {
			FevDataEntrySubForm posting = iterator.next();
			FevField amountField = posting.getFieldFromForm(amountLabel);
			if (false == amountField.isQuantity())
				Log
						.fatal(
								"Expecting %s in Posting to be Quantity. Found:%s",
								amountLabel, amountField
										.getClassName());
			FevQuantity amount = (FevQuantity) amountField;
			FevUnit unit = amount.getUnitValue().getUnit();
			// Amounts whose unit is not a currency are ignored, so two postings in currency A and
			// one in a non-currency unit are not mixed.
			if (unit.isCurrency() == false)
				continue;
			// The first currency seen becomes the reference; each later currency is compared
			// against it with equals.
			if (currencyUnit == null) {
				currencyUnit = (FevCurrencyUnit) unit;
				continue;
			}
			if (currencyUnit.equals(unit) == false)
				return true;
		}
		return false;
	}

	/**
	 * Sums every non-control posting, using its base-currency conversion when there is one and its
	 * own value otherwise. The control posting is then set to the negated sum in the home
	 * currency. For example, converted amounts of +100.00 and -95.00 give 5.00, so the control
	 * posting becomes -5.00.
	 */
	private void fixUpExchangeGainLoss(FevListField postings) {
		FevString amountLabel = FevFormAndFieldCharacteristics.GL_POSTING_AMOUNT_LABEL;
		FevValue balance = new FevValue(0L);
		FevQuantity exchangeGainLossQuantity = null;
		Iterator<FevDataEntrySubForm> iterator = postings.iterator();
		while (iterator.hasNext()) {
			FevDataEntrySubForm posting = iterator.next();
			FevField amountField = posting.getFieldFromForm(amountLabel);
			if (false == amountField.isQuantity())
				Log
						.fatal(
								"Expecting %s in Posting to be Quantity. Found:%s",
								amountLabel, amountField
										.getClassName());
			FevQuantity amount = (FevQuantity) amountField;
			FevUnit amountUnit = amount.getUnitValue().getUnit();
			// When several postings have a control unit, the last one found is the one set.
			if (amountUnit.isControl()) {
				exchangeGainLossQuantity = amount;
				continue;
			}

			FevUnitValue baseCurrencyConversion = amount
					.getBaseCurrencyConversion();
			FevValue amountValue;
			if (baseCurrencyConversion == null)
				amountValue = amount.getUnitValue().getValue();
			else
				amountValue = baseCurrencyConversion.getValue();
			balance = FevValue.sum(balance, amountValue);
		}
		FevUnit exchangeGainLossUnit = FevCommonMain.returnCurrencyExchangeDB()
				.getHomeCurrency();
		// The sign is flipped so that adding the control posting brings the total back to zero.
		FevValue exchangeGainLossValue = balance.getValueWithToggledSign();
		FevUnitValue exchangeGainLossUnitValue = new FevUnitValue(
				exchangeGainLossValue, exchangeGainLossUnit);
		exchangeGainLossQuantity.setUnitValue(exchangeGainLossUnitValue);
	}

	/**
	 * Adds up every posting, control posting included, using the base-currency conversion when
	 * there is one. The result is true only when the total is exactly zero; for example, +100 and
	 * -100 give 0 and pass, while +100 and -99.99 do not.
	 */
	private boolean currencyBalanceIsZero(FevListField postings) {
		FevString amountLabel = FevFormAndFieldCharacteristics.GL_POSTING_AMOUNT_LABEL;
		FevValue balance = new FevValue(0L);

		Iterator<FevDataEntrySubForm> iterator = postings.iterator();
		while (iterator.hasNext()) {
			FevDataEntrySubForm posting = iterator.next();
			FevField amountField = posting.getFieldFromForm(amountLabel);
			if (false == amountField.isQuantity())
				Log
						.fatal(
								"Expecting %s in Posting to be Quantity. Found:%s",
								amountLabel, amountField
										.getClassName());
			FevQuantity amount = (FevQuantity) amountField;
			FevUnitValue baseCurrencyConversion = amount
					.getBaseCurrencyConversion();
			FevValue amountValue;
			if (baseCurrencyConversion == null)
				amountValue = amount.getUnitValue().getValue();
			else
				amountValue = baseCurrencyConversion.getValue();
			balance = FevValue.sum(balance, amountValue);
		}
		return balance.isZero();
	}

	/**
	 * Converts each non-control posting that is not already in the home currency into it, using
	 * the current execution context. Returns the negated total in the home currency. Because
	 * getExecutionContext is called, this needs a panel or a central-instance session.
	 */
	private FevUnitValue calculateRealizedExchangeGainLoss(FevListField postings) {
		// sums the non-control postings converted to the home currency and
		// returns the negated total in the home currency
		FevString amountLabel = FevFormAndFieldCharacteristics.GL_POSTING_AMOUNT_LABEL;
		FevExecutionContext executionContext = getExecutionContext();

		FevCurrencyUnit homeCurrency = FevCommonMain
				.returnCurrencyExchangeDB().getHomeCurrency();
		FevValue realizedExchangeGainLoss = new FevValue(0L);
		Iterator<FevDataEntrySubForm> iterator = postings.iterator();
		while (iterator.hasNext()) {
			FevDataEntrySubForm posting = iterator.next();
			FevField amountField = posting.getFieldFromForm(amountLabel);
			if (false == amountField.isQuantity())
				Log
						.fatal(
								"Expecting %s in Posting to be Quantity. Found:%s",
								amountLabel, amountField
										.getClassName());
			FevQuantity amount = (FevQuantity) amountField;
			FevUnit amountUnit = amount.getUnitValue().getUnit();
			if (amountUnit.isControl()) {
				continue;
			}
			FevUnitValue convertedUnitValue = amount.getUnitValue();
			if (false == amount.getUnitValue().getUnit().equals(homeCurrency)) {
				convertedUnitValue = amount.getUnitValue().convert(homeCurrency,
						executionContext);
			}
			realizedExchangeGainLoss = FevValue.sum(realizedExchangeGainLoss,
					convertedUnitValue.getValue());
		}
		realizedExchangeGainLoss = realizedExchangeGainLoss
				.getValueWithToggledSign();
		return new FevUnitValue(realizedExchangeGainLoss, homeCurrency);
	}

	/**
	 * Starts from the superclass's list for this form's own fields, then appends the result from
	 * every member of every list field. Assets attached to list lines are therefore included too.
	 */
	@Override
	public ArrayList<FevBlobDB> getFileAssetsAndNullFieldContents() {
		ArrayList<FevBlobDB> stapledFileAssets = new ArrayList<FevBlobDB>();
		stapledFileAssets = super.getFileAssetsAndNullFieldContents();
		// now we have to look into the lists
		ArrayList<FevField> fields = getFieldList();
		Iterator<FevField> iterator = fields.iterator();

		while (iterator.hasNext()) {
			FevField field = iterator.next();
			if (field.isListField()) {
				FevListField listField = (FevListField) field;
				for (int index = 0; index < listField.size(); index++) {
					FevDataEntrySubForm member = (FevDataEntrySubForm) listField
							.getMember(index);
					stapledFileAssets.addAll(member
							.getFileAssetsAndNullFieldContents());
				}
			}
		}
		return stapledFileAssets;
	}

	/**
	 * Decided only by the form type, not by any field value.
	 */
	public boolean isDirectorForm() {
		return this.getFormType().equals(
				FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE);
	}

	/**
	 * A director form counts as the executive director's when its code's data string matches the
	 * director code built for number 1.
	 */
	public boolean isExecutiveDirectorForm() {
		return isDirectorForm()
				&& this.getFevCodeField().getDataString()
						.equals(FevDirectorInfo.constructDirectorCode(1));
	}

	public boolean isDirectorGroupForm() {
		return this.getFormType().equals(
				FevFormAndFieldCharacteristics.DIRECTOR_GROUP_FORM_TYPE);
	}

	public boolean isDirectorAccessForm() {
		return this.getFormType().equals(
				FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_FORM_TYPE);
	}

	/**
	 * True for any of the three director form types: director, director group or director access.
	 */
	public boolean isSpecialDirectorRelatedForm() {
		return isDirectorForm() || isDirectorGroupForm()
				|| isDirectorAccessForm();
	}

	/**
	 * A null or empty starting primary key counts as having no key, so USBKeyIDHasChanged then
	 * always reports false.
	 */
	public boolean hasStartingUSBKeyID() {
		return USBKeyStartingValue != null
				&& USBKeyStartingValue.length() > 0;
	}

	/**
	 * Only null counts as missing here. An empty starting backup key still counts as present, so
	 * entering any value afterwards is reported as a change.
	 */
	public boolean hasBackupUSBKeyID() {
		return backupUSBKeyStartingValue != null;
	}

	public void setStartingUSBKeyID(FevString startingUSBKeyID) {
		USBKeyStartingValue = startingUSBKeyID;
	}

	public void setStartingBackupUSBKeyID(FevString startingBackupUSBKeyID) {
		backupUSBKeyStartingValue = startingBackupUSBKeyID;
	}

	/**
	 * True only when a non-empty starting key was recorded and the field now holds a different
	 * value. Clearing a key that was set reports a change; adding a key when none was recorded
	 * does not.
	 */
	public boolean USBKeyIDHasChanged() {
		FevDescription USBKeyIDField = (FevDescription) getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_USBKEY_LABEL);
		return hasStartingUSBKeyID()
				&& !USBKeyStartingValue.equals(USBKeyIDField
						.getInternalStringValue());
	}

	/**
	 * Compares the recorded backup key with the field's current value. For example, a starting
	 * value of "" and a current value of ABC123 reports true.
	 */
	public boolean backupUSBKeyIDHasChanged() {
		FevDescription backupUSBKeyIDField = (FevDescription) getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_BACKUP_USBKEY_ID_LABEL);
		return hasBackupUSBKeyID()
				&& !backupUSBKeyStartingValue.equals(backupUSBKeyIDField
						.getInternalStringValue());
	}

	/*
	 * procedures
	 */
	public ArrayList<FevFormProcedureField> getFormProcedures() {
		// a form iself may have procedures stored as properties
		ArrayList<FevFormProcedureField> formProcedureFields = new ArrayList<FevFormProcedureField>();
		// Only director group forms return a procedure. Fetching it can create and store a default
		// login procedure, so this method may change the instance properties.
		if (this.isDirectorGroupForm()) {
			FevFormProcedureField directorLoginProcedure = this
					.getDirectorGroupFormLoginProcedureField();
			formProcedureFields.add(directorLoginProcedure);
		}
		return formProcedureFields;
	}

	/**
	 * Dereferences the instance properties and the stored field without null checks.
	 * getDirectorGroupFormLoginProcedureField, which creates both on demand, must therefore have
	 * run first on this form. The statement is set on the existing field, which is then stored
	 * again under the same property name.
	 */
	public void setDirectorGroupFormLoginProcedure(
			FevProcedureStatement loginProcedure) {
		FevComplexProperty formInstanceProperties = this
				.getFormInstanceProperties();
		FevField field = formInstanceProperties
				.getPropertyFieldValue("DIRECTOR_FORM_LOGIN_PROCEDURE_PROPERTY");
		FevFormProcedureField formProcedureField = (FevFormProcedureField) field;
		formProcedureField.setProcedureStatement(loginProcedure);
		formInstanceProperties.putPropertyValue(formProcedureField,
				new String[] { "DIRECTOR_FORM_LOGIN_PROCEDURE_PROPERTY" });

	}

	/**
	 * Reports any form type other than director group, and creates missing instance properties.
	 * When no login procedure is stored, it builds a default one with default filing cabinets and
	 * stores it. Before returning, it makes sure the procedure contains an office-background
	 * statement and appends one when there is none.
	 */
	public FevFormProcedureField getDirectorGroupFormLoginProcedureField() {
		if (!this.getFormType().equals(
				FevFormAndFieldCharacteristics.DIRECTOR_GROUP_FORM_TYPE))
			Log
					.fatal(
							"Cannot get login procedures from form. Expecting Director Group Form. Found: %s",
							this.getFormType());

		FevComplexProperty formInstanceProperties = this
				.getFormInstanceProperties();

		if (formInstanceProperties == null) {
			formInstanceProperties = new FevComplexProperty();
			this.setFormInstanceProperties(formInstanceProperties);
		}
		FevField field = formInstanceProperties
				.getPropertyFieldValue("DIRECTOR_FORM_LOGIN_PROCEDURE_PROPERTY");
		// A default procedure is built and stored on first access, so later calls find the stored
		// one.
		if (field == null) {
			// no login procedure stored yet: create a default one
			FevFormProcedureField formProcedureField = FevFormProcedureField
					.createNewDirectorLoginProcedureField(this);
			FevFormProcedureField.fixUpDirectorGroupProcedureStatementWithDefaultFilingCabinets(
					formProcedureField.getProcedureStatement());

			formInstanceProperties.putPropertyValue(formProcedureField,
					new String[] { "DIRECTOR_FORM_LOGIN_PROCEDURE_PROPERTY" });
			field = formProcedureField;
		}

		FevFormProcedureField formProcedureField = (FevFormProcedureField) field;
		FevProcedureStatement procedureStatement = formProcedureField
				.getProcedureStatement();
		boolean hasOfficeBackgroundStatement = false;
		// Any statement that reports isOfficeBackgroundStatement is enough, wherever it sits in
		// the procedure.
		for (FevStatement statement : procedureStatement.getStatements()) {
			if (statement.isOfficeBackgroundStatement()) {
				hasOfficeBackgroundStatement = true;
				break;
			}
		}
		// The statement is added to the stored procedure itself, so the next call finds it and
		// adds nothing more.
		if (hasOfficeBackgroundStatement == false)
			procedureStatement.addStatement(new FevOfficeBackgroundStatement(
					procedureStatement));
		return formProcedureField;
	}

	/**
	 * Property name under which the locale is stored in its encoded string form.
	 */
	private static final String PROPERTY_NAME_CURRENT_LOCALE = "CurrentLocale";

	/**
	 * Stores the locale as its encoded string, creating the instance properties if they are
	 * missing and replacing any locale already stored.
	 */
	public void setOriginalLocale(FevLocale originalLocale) {
		FevComplexProperty instanceProperties = getOrCreateFormInstanceProperties();
		instanceProperties.putPropertyValue(originalLocale.encodeToString(),
				new String[] { PROPERTY_NAME_CURRENT_LOCALE });
	}

	/**
	 * Returns null when nothing, or an empty string, is stored under the property name. Reading
	 * still goes through getOrCreateFormInstanceProperties, so it can create empty instance
	 * properties as a side effect.
	 */
	public FevLocale getOriginalLocale() {
		FevComplexProperty instanceProperties = getOrCreateFormInstanceProperties();
		FevString encodedLocale = instanceProperties
				.getStringValue(PROPERTY_NAME_CURRENT_LOCALE);
		if (encodedLocale != null && encodedLocale.length() > 0) {
			return FevLocale.decodeFromString(encodedLocale);
		}
		return null;
	}
}
