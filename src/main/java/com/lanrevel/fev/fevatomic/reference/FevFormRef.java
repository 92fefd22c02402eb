/*
 * Holds a reference from a form field to another data entry form: the referenced form type comes
 * from the field's ancillary data, while the field's own value is only the code of the referenced
 * form, plus an optional field path. Values arrive from expression results, editor text, JSON or
 * import input, and are judged complete against the code length of the referenced master form. The
 * referenced form is found through the execution context's form cache or a FevDataFormReference,
 * and its description field or text block definition is shown in the panel below the code.
 * Serialization writes a versioned layout, and reading any accepted version moves the field to the
 * current version.
 */
package com.lanrevel.fev.fevatomic.reference;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.FevFormElement;
import com.lanrevel.fev.ancillary.FevFieldAncillaryData;
import com.lanrevel.fev.ancillary.atomicfielddata.FevCodeAncillaryData;
import com.lanrevel.fev.ancillary.atomicfielddata.FevFormRefAncillaryData;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.masked.FevCodeEditSpec;
import com.lanrevel.fev.editor.editspec.masked.FevFormRefEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.FevAtomicField;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevatomic.fevcode.FevSequenceCode;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevatomic.inputspecification.code.FevCodeInputSpecification;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fev.fevlist.FevFormStack;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.fev.type.FevTypeParameterFormType;
import com.lanrevel.fev.type.FevTypeParameterMasterFormSpec;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelReferenceComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentFormRef;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevFormRefAtomicFieldPanel;
import com.lanrevel.fevgdi.fieldwidget.FevFieldWidget;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevFormExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevPatternPartExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevTextBlockExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevFormExpressionResultType;
import com.lanrevel.fevparser.expression.formstack.FevFormStackExpression;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPath;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localcloud.Fev_API_Constants_Java;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevCodeString;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.text.editingmessages.FevTextEditingMessage;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.text.json.value.FevJSONStringValue;
import com.lanrevel.util.Log;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Field that references another data entry form by its form type and form code.
 * It gives the user a way to include the value of a field from a different form.
 */
public class FevFormRef extends FevAtomicField implements FevReferencing {
	/**
	 * Returned by getTypeConstant and used as the constant of the FevType built in getType.
	 */
	private static int typeConstant = 41;
	/**
	 * Number of repeated number-mask characters in the generic edit spec that getEditSpec returns
	 * while no referenced form type is set.
	 */
	private static final int DEFAULT_MASK_SIZE = 4;
	/**
	 * Stamped on each new instance and set again after each read, so a field read from an older
	 * stream is written back in the version 2 layout, which adds optional code part lengths.
	 */
	private static byte CURRENT_VERSION = 2; // array of int lengths part of code, field path

	/**
	 * Only readSpecializedData_V0 assigns this, storing the form type read from that layout; no
	 * write method emits it.
	 */
	public FevString unusedField = FevString.EMPTY; // deprecated header field retained for reading old streams
	/**
	 * The field's value: the code of the referenced form, where empty means no reference. It
	 * starts empty, is reset to empty by clearData and clearValueForDataEntry, and may hold a
	 * FevCodeString whose part lengths writeSpecializedData_V2 preserves.
	 */
	private FevString codeOfReferencedDataEntryForm = FevString.EMPTY;
	/**
	 * Written after a marker in both write layouts; getPossiblyNullReferencedForm only resolves
	 * the null case.
	 */
	protected FevFieldPath referenceFieldPath = null; // null here means reference the top form else this is a path to a sub form
	/**
	 * Fallback label used when the ancillary data names no description field; refreshGDI builds an
	 * equal string of its own instead of using this one.
	 */
	private static FevString defaultDescriptionField = new FevString("Description");

	// Message layout script of this field's messages
	private static final String MESSAGE_SCRIPT = "^layout:FormRefFieldMessages"
			+ "^^view:messages"
			+ "^^message:QuantityLabelBase:Description"
			+ "^^message:not complete:Form Reference is not completely specified."
			+ "^^message:no reference:No referenced form."
			+ "^^/view"
			+ "^^/layout^";

	/**
	 * Stamps the current version so a freshly built field writes the version 2 layout; the code
	 * starts empty and the field path null.
	 */
	public FevFormRef(FevForm parent) {
		super(parent);
		setVersion(CURRENT_VERSION);
	}

	@Override
	public boolean isDataEntryField() {
		return true;
	}

	/**
	 * Accepts two kinds of result: a whole form result, whose form type must equal the type in the
	 * ancillary data, and a pattern part result, whose pattern text is taken as the code with no
	 * type check. In both cases the code is stored first; only when a panel exists and the
	 * reference is not to a transaction are the description text and the data component refreshed.
	 */
	@Override
	public void setValueFromExpressionResult(FevExecutionContext executionContext, FevExpressionResult expressionResult) {
		if (expressionResult instanceof FevFormExpressionResult) {
			FevFormExpressionResult formExpressionResult = (FevFormExpressionResult) expressionResult;
			FevString formCode = formExpressionResult.getFormCode();
			FevString formType = formExpressionResult.getFormExpressionResultType().getFormTypeOfExpressionResult();
			// A mismatched type is logged through Log.fatal before the code is stored.
			if (!getFormRefAncillaryData().getFormTypeOfReferencedTopLevelForm().equals(formType)) {
				Log.fatal("Expecting %s form. Found: %s", getFormRefAncillaryData().getFormTypeOfReferencedTopLevelForm(), formType);
			}
			setCodeOfReferencedDataEntryForm(formCode);
			FevAtomicFieldPanel atomicFieldPanel = getAtomicFieldPanel();
			if (atomicFieldPanel != null) {
				// skip if the value is of a form from a transaction
				if (!getFormRefAncillaryData().isReferencingATransaction(executionContext.getDBState())) {
					// setReferenceText reads the code stored just above, so the code must be set
					// before this call.
					setReferenceText(executionContext.getDBState());
					FevAtomicFieldPanelDataComponent atomicFieldPanelDataComponent = atomicFieldPanel.getAtomicFieldPanelDataComponent();
					// The cast relies on the panel built by constructAtomicFieldPanel carrying a
					// form ref data component.
					FevAtomicFieldPanelDataComponentFormRef atomicFieldPanelDataComponentFormRef = (FevAtomicFieldPanelDataComponentFormRef) atomicFieldPanelDataComponent;
					atomicFieldPanelDataComponentFormRef.refreshValue();
				}
			}
		} else if (expressionResult instanceof FevPatternPartExpressionResult) { // a form code in a string of codes is being referenced
			FevPatternPartExpressionResult patternPartExpressionResult = (FevPatternPartExpressionResult) expressionResult;
			FevString formCode = patternPartExpressionResult.getPatternText();
			setCodeOfReferencedDataEntryForm(formCode);
			FevAtomicFieldPanel atomicFieldPanel = getAtomicFieldPanel();
			if (atomicFieldPanel != null) {
				// skip if the value is of a form from a transaction
				if (!getFormRefAncillaryData().isReferencingATransaction(executionContext.getDBState())) {
					setReferenceText(executionContext.getDBState());
					FevAtomicFieldPanelDataComponent atomicFieldPanelDataComponent = atomicFieldPanel.getAtomicFieldPanelDataComponent();
					FevAtomicFieldPanelDataComponentFormRef atomicFieldPanelDataComponentFormRef = (FevAtomicFieldPanelDataComponentFormRef) atomicFieldPanelDataComponent;
					atomicFieldPanelDataComponentFormRef.refreshValue();
				}
			}
		} else {
			Log.fatal("Expecting FevFormExpressionResult or FevPatternPartExpressionResult. Found: %s", expressionResult.getClassName());
		}
	}

	/**
	 * Empties the code and blanks the reference text. setReferenceText does nothing for an empty
	 * code, because isDataEntryReferencing is false then, so the explicit empty text block on the
	 * next line is what removes the old description.
	 */
	@Override
	public void clearValueForDataEntry(FevExecutionContext executionContext) {
		setCodeOfReferencedDataEntryForm(FevString.EMPTY);
		FevAtomicFieldPanel atomicFieldPanel = getAtomicFieldPanel();
		if (atomicFieldPanel != null) {
			setReferenceText(executionContext.getDBState());
			atomicFieldPanel.setReferenceTextBlock(new FevTextBlock(FevString.EMPTY, getFormRefAncillaryData().getReferenceComponentData().getComponentFont()));
			// skip if the value is of a form from a transaction
			if (!getFormRefAncillaryData().isReferencingATransaction(executionContext.getDBState())) {
				FevAtomicFieldPanelDataComponent atomicFieldPanelDataComponent = atomicFieldPanel.getAtomicFieldPanelDataComponent();
				FevAtomicFieldPanelDataComponentFormRef atomicFieldPanelDataComponentFormRef = (FevAtomicFieldPanelDataComponentFormRef) atomicFieldPanelDataComponent;
				atomicFieldPanelDataComponentFormRef.refreshValue();
			}
		}
	}

	/**
	 * Only form results whose form type equals the referenced top level form type are accepted;
	 * pattern part results, which setValueFromExpressionResult also takes, are refused here.
	 */
	@Override
	public boolean canValueBeSetFromExpressionResult(FevExpressionResultType expressionResultType, FevExecutionContext executionContext) {
		if (!(expressionResultType instanceof FevFormExpressionResultType)) {
			return false;
		}
		FevFormExpressionResultType formExpressionResultType = (FevFormExpressionResultType) expressionResultType;
		FevString formTypeOfExpressionResult = formExpressionResultType.getFormTypeOfExpressionResult();
		return getFormRefAncillaryData().getFormTypeOfReferencedTopLevelForm().equals(formTypeOfExpressionResult);
	}

	@Override
	public void constructAtomicFieldPanel(FevClerkedPanel parentClerkedPanel) {
		// The new panel is not kept in this method; its constructor receives both the parent panel
		// and this field.
		new FevFormRefAtomicFieldPanel(parentClerkedPanel, this);
	}

	/**
	 * Narrows the inherited ancillary data; every form-type lookup in this class goes through
	 * here, and ancillary data of another class is reported via Log.fatal.
	 */
	public FevFormRefAncillaryData getFormRefAncillaryData() {
		FevFieldAncillaryData fieldAncillaryData = getFieldAncillaryData();
		if (!(fieldAncillaryData instanceof FevFormRefAncillaryData)) {
			Log.fatal("Expecting FevFormRefAncillaryData found %s", fieldAncillaryData.getClass());
		}
		return (FevFormRefAncillaryData) fieldAncillaryData;
	}

	/**
	 * Package-private accessor used by setReferenceText, checkValidity and the reference text
	 * methods; it requires that a panel has been built for this field.
	 */
	FevFormRefAtomicFieldPanel getFormRefAtomicFieldPanel() {
		FevAtomicFieldPanel atomicFieldPanel = getAtomicFieldPanel();
		if (atomicFieldPanel == null) {
			Log.fatal("Cannot call getFormRefAtomicFieldPanel on a form ref field with no form panel set up");
		}
		if (!(atomicFieldPanel instanceof FevAtomicFieldPanel)) {
			Log.fatal("Expecting FevAtomicFieldPanel found %s", atomicFieldPanel.getClassName());
		}
		return (FevFormRefAtomicFieldPanel) atomicFieldPanel;
	}

	/**
	 * Builds mutable ancillary data filled with defaults for the given label and the current
	 * database state, then attaches it to this field.
	 */
	@Override
	public void createDefaultFieldAncillaryData(FevString label) {
		FevDBState dbState = getDBState();
		FevFormRefAncillaryData ancillaryData = new FevFormRefAncillaryData(this);
		ancillaryData.setImmutable(false);
		ancillaryData.setDefaultValues(label, dbState);
		setFieldAncillaryData(ancillaryData);
	}

	@Override
	public FevFieldAncillaryData constructFieldAncillaryDataFromInputStream(FevInputStream in) throws FevStreamException {
		return FevFormRefAncillaryData.constructFevFormRefAncillaryDataFromInputStream(this, in);
	}

	/**
	 * The receiver must be a FevFormRef; the ancillary data copy is bound to the receiver rather
	 * than to this field.
	 */
	@Override
	protected void copyFieldAncillaryData(FevField receiverField) {
		FevFormRef receiverFormRef = (FevFormRef) receiverField;
		FevFormRefAncillaryData formRefAncillaryData = (FevFormRefAncillaryData) getFieldAncillaryData();
		receiverField.setFieldAncillaryData(formRefAncillaryData.copy(receiverFormRef));
	}

	/**
	 * The not-complete message is added before the superclass post-creation step runs.
	 */
	@Override
	public void postCreationProcess() {
		// Put not complete message into editing stream if not complete
		putNotCompleteMessageIntoFieldInstanceProperties();
		super.postCreationProcess();
	}

	/**
	 * Reads the messages from instance properties, appends the message asking for a form stack,
	 * and writes the collection back. addEditingMessage returns a collection, so its result is
	 * reassigned before being stored; the ID check makes repeated calls add the message only once.
	 */
	public void putNotCompleteMessageIntoFieldInstanceProperties() {
		FevEditingMessages editingMessages = getEditingMessagesFromInstanceProperties();

		// Fixed ID tagging this message, which is how a second call finds it already present.
		int errorMessageID = 3000;
		if (editingMessages.hasMessageWithGivenID(errorMessageID)) {
			// message is already there; do not add it again
			return;
		}
		FevString formStackMustBeChosenForReferenceMessage = FevLayoutScriptManager.getMessageText("FormRefDataComponentMessages",
				"formStackMustBeChosenForReference");
		FevTextEditingMessage textEditingMessage = new FevTextEditingMessage(formStackMustBeChosenForReferenceMessage);
		textEditingMessage.setErrorMessageID(errorMessageID);
		editingMessages = editingMessages.addEditingMessage(textEditingMessage);

		putEditingMessagesIntoInstanceProperties(editingMessages);
	}

	@Override
	public FevTextBlockTermReportFormatSpec getDefaultTextBlockTermReportFormatSpec(FevDBState dbState) {
		Log.fatal("Method getDefaultTextBlockTermReportFormatSpec should not be called for FevFormRef");
		return null;
	}

	@Override
	public int getTypeConstant() {
		return typeConstant;
	}

	/**
	 * The type parameter is the form type of the referenced form, or of the sub form when a field
	 * path is set; a null type becomes empty so the FevType always receives a string.
	 */
	@Override
	public FevType getType() {
		FevString formTypeOfReferencedForm = getFormTypeOfReferencedForm();
		if (formTypeOfReferencedForm == null) {
			formTypeOfReferencedForm = FevString.EMPTY;
		}
		return new FevType(typeConstant, new FevTypeParameterFormType(formTypeOfReferencedForm));
	}

	/**
	 * Passes this field itself to the result, together with a type built from the referenced
	 * master form's spec.
	 */
	@Override
	public FevFormExpressionResult getExpressionResult(FevExecutionContext executionContext) {
		return new FevFormExpressionResult(getExpressionResultType(executionContext.getDBState()), this, executionContext);
	}

	@Override
	public FevFormExpressionResultType getExpressionResultType(FevDBState dbState) {
		// Relies on the referenced form type naming a master form that
		// getMasterFormOfReferencedDataForm can find.
		return new FevFormExpressionResultType(getMasterFormOfReferencedDataForm(dbState).getMasterFormSpec());
	}

	@Override
	public FevString getFormTypeOfReferencedDataEntryForm() {
		return getFormRefAncillaryData().getFormTypeOfReferencedTopLevelForm();
	}

	/**
	 * True once the ancillary data names a non-empty form type; the code itself is not examined.
	 */
	public boolean isReferenceSpecified() {
		return getFormTypeOfReferencedDataEntryForm() != null && getFormTypeOfReferencedDataEntryForm().length() > 0;
	}

	/**
	 * Looks the master form up by the referenced form type in the current database state;
	 * getSpecializedJSONObject uses the result as the form name.
	 */
	public FevString getFormNameOfReferencedDataEntryForm() {
		FevDBState dbState = getDBState();
		FevMasterForm masterForm = FevCommonMain.getCommonMain().getMasterForm(getFormTypeOfReferencedDataEntryForm(), dbState);
		return masterForm.getFormName();
	}

	/**
	 * Same lookup as above, returning the label of the master form's code field for the JSON
	 * object.
	 */
	public FevString getNameOfFormCodeField() {
		FevDBState dbState = getDBState();
		FevMasterForm masterForm = FevCommonMain.getCommonMain().getMasterForm(getFormTypeOfReferencedDataEntryForm(), dbState);

		return masterForm.getFevCodeField().getLabel();
	}

	@Override
	public FevFieldPath getReferenceFieldPath() {
		return referenceFieldPath;
	}

	public void setReferenceFieldPath(FevFieldPath referenceFieldPath) {
		this.referenceFieldPath = referenceFieldPath;
	}

	/**
	 * Chooses between the top level form type and the sub form type by whether a field path is
	 * set.
	 */
	public FevString getFormTypeOfReferencedForm() {
		if (referenceFieldPath == null) // top level reference
		{
			return getFormTypeOfReferencedDataEntryForm();
		} else {
			return getFormTypeOfReferencedSubForm();
		}
	}

	/**
	 * Value equality compares the values of the fields.
	 */
	@Override
	public boolean dataEquals(FevField comparee) {
		// Only the codes are compared, so two references with equal codes but different form types
		// or field paths count as data-equal.
		if (!(comparee instanceof FevFormRef)) {
			return false;
		}
		FevFormRef compareeFormRef = (FevFormRef) comparee;
		return getDataString().equals(compareeFormRef.getDataString());
	}

	/**
	 * Combines the field path hash with the form type hash shifted left by 20 bits, wrapping on
	 * overflow; a form type hash of 1 adds 1048576. The code does not enter the hash, and the form
	 * type must not be null.
	 */
	@Override
	public int hashCode() {
		int hash = 0;
		if (referenceFieldPath != null) {
			hash = referenceFieldPath.hashCode();
		}
		hash += getFormTypeOfReferencedDataEntryForm().hashCode() << 20;
		return hash;
	}

	/**
	 * Asks the ancillary data to resolve the type along referenceFieldPath in the current database
	 * state.
	 */
	public FevString getFormTypeOfReferencedSubForm() {
		FevDBState dbState = getDBState();
		return getFormRefAncillaryData().getFormTypeOfReferencedSubForm(referenceFieldPath, dbState);
	}

	/**
	 * type of a sub form could be a list field type that is a form or a master form
	 */
	@Override
	public FevType getTypeOfReferencedSubForm(FevDBState dbState) {
		// Without a path the type is a master form spec type for the referenced top level form.
		// With a path, the truncated path is resolved in the referenced master form and must give
		// a list field, because of the cast, and that list's member type is returned.
		FevFieldPath referenceFieldPath = getReferenceFieldPath();
		if (referenceFieldPath == null) {
			return new FevType(39, new FevTypeParameterMasterFormSpec(getFormTypeOfReferencedDataEntryForm(), dbState));
		} else {
			FevMasterForm masterForm = getMasterFormOfReferencedDataForm(dbState);
			FevFieldPath listPath = referenceFieldPath.truncate();
			FevListField list = (FevListField) masterForm.getField(listPath);
			return list.getMemberType();
		}
	}

	/**
	 * Resolves by form type only; the stored code plays no part.
	 */
	@Override
	public FevMasterForm getMasterFormOfReferencedDataForm(FevDBState dbState) {
		return FevMasterForm.getMasterFormFromFormType(getFormTypeOfReferencedDataEntryForm(), dbState);
	}

	@Override
	public FevString getCodeOfReferencedDataEntryForm() {
		return codeOfReferencedDataEntryForm;
	}

	public void setCodeOfReferencedDataEntryForm(FevString codeOfReferencedDataEntryForm) {
		this.codeOfReferencedDataEntryForm = codeOfReferencedDataEntryForm;
	}

	@Override
	public FevStatefulText getStatefulText() {
		return new FevStatefulText(getDataString(), getFieldEditState());
	}

	/**
	 * Supported only for references to entity master forms from fields with no field path of their
	 * own; the spec comes from the referenced master form's code field.
	 */
	public FevCodeEditSpec getFormRefEditSpec() {
		FevCodeEditSpec editSpec;
		FevMasterForm masterFormOfRefrencedDataForm = getMasterFormOfReferencedDataForm(getDBState());

		if (!masterFormOfRefrencedDataForm.isEntityMasterForm() || (getFieldPath() != null)) {
			Log.fatal("Cannot get edit spec of a reference to a transaction or a sub form");
		}
		FevCode code = masterFormOfRefrencedDataForm.getFevCodeField();
		editSpec = code.getCodeEditSpecForReference();
		return editSpec;
	}

	/**
	 * Takes the code text and edit state from the editor with no length check; completeness is
	 * judged later by isComplete and isReferencing.
	 */
	@Override
	public void setValueFromStatefulText(FevStatefulText statefulText) {
		setCodeOfReferencedDataEntryForm(statefulText.getText());
		setFieldEditState(statefulText.getEditState());
	}

	public void releaseLock() {
		// do nothing
	}

	/**
	 * The data string and the code are one value; these two methods delegate to the code
	 * accessors.
	 */
	public FevString getDataString() {
		return getCodeOfReferencedDataEntryForm();
	}

	public void setDataString(FevString dataString) {
		setCodeOfReferencedDataEntryForm(dataString);
	}

	@Override
	public void clearData() {
		setCodeOfReferencedDataEntryForm(FevString.EMPTY);
	}

	@Override
	public void remainingValid(FevField valueBeforeInputEvent) {
		if (!(valueBeforeInputEvent instanceof FevFormRef)) {
			Log.fatal("Expecting FevFormRef. Found: %s", valueBeforeInputEvent.getClassName());
		}
		FevFormRef previousValidCode = (FevFormRef) valueBeforeInputEvent;
	}

	/**
	 * True as soon as any code text is present, even a partial one; hasData uses the stricter
	 * isReferencing.
	 */
	@Override
	public boolean isEntered() {
		return codeOfReferencedDataEntryForm.length() != 0;
	}

	@Override
	public boolean hasData() {
		return isReferencing();
	}

	public void setInvalid() {
		// should not make any difference for a reference field at this point
	}

	/**
	 * References to master forms must have the full code length (directly or after transformation);
	 * transaction codes only need to be non-empty.
	 */
	private boolean isReferencing() {
		// Example: with a data length of 6, a six-character code is referencing at once, and a
		// shorter code is referencing only if getTransformedDataLength reports 6 for it. A
		// transaction reference needs only a non-empty code.
		FevDBState dbState = getDBState();
		if (codeOfReferencedDataEntryForm.length() == 0) {
			return false;
		}
		if (getFormRefAncillaryData().isReferencingATransaction(dbState)) {
			return codeOfReferencedDataEntryForm.length() > 0;
		} else {
			if (codeOfReferencedDataEntryForm.length() == getFormRefAncillaryData().getFormRefDataComponentData().getDataLength(dbState)) {
				return true;
			} else {
				// for master forms the transformed data can differ in length, so compare that as well
				int transformedLength = getFormRefAncillaryData().getFormRefDataComponentData().getTransformedDataLength(
						codeOfReferencedDataEntryForm);
				return transformedLength == getFormRefAncillaryData().getFormRefDataComponentData().getDataLength(dbState);
			}
		}
	}

	/**
	 * For data entry the code must have exactly the data length (no transformation is considered).
	 */
	private boolean isDataEntryReferencing() {
		// Used by setReferenceText and getReferenceTextBlock, so during entry the description is
		// looked up only once the typed code has exactly the data length; with a length of 6, five
		// typed characters leave the reference text unchanged.
		FevDBState dbState = getDBState();
		if (codeOfReferencedDataEntryForm.length() == 0) {
			return false;
		}
		if (getFormRefAncillaryData().isReferencingATransaction(dbState)) {
			return codeOfReferencedDataEntryForm.length() > 0;
		} else {
			return codeOfReferencedDataEntryForm.length() == getFormRefAncillaryData().getFormRefDataComponentData().getDataLength(dbState);
		}
	}

	/**
	 * This field may not be completely entered but it contains a reference
	 */
	@Override
	public boolean hasReference() {
		return codeOfReferencedDataEntryForm.length() > 0;
	}

	@Override
	public FevField copyFieldData(FevForm parent) {
		// Only the code is carried over; the new field's path stays null and its ancillary data is
		// not set here.
		FevFormRef fevFormRef = new FevFormRef(parent);
		fevFormRef.setCodeOfReferencedDataEntryForm(getCodeOfReferencedDataEntryForm());
		return fevFormRef;
	}

	/**
	 * Accepts another reference, copying its code, or a form, taking the code of the top data
	 * entry form containing it, so assigning a sub form stores the code of its top form.
	 */
	private void setDataValues(FevFormElement fevField) {
		if (fevField instanceof FevFormRef) {
			FevFormRef value = (FevFormRef) fevField;
			codeOfReferencedDataEntryForm = value.getCodeOfReferencedDataEntryForm();
		} else if (fevField instanceof FevForm) {
			FevForm fevForm = (FevForm) fevField;
			FevForm topLevelForm = fevForm.getContainingDataEntryTopFormForm();
			codeOfReferencedDataEntryForm = topLevelForm.getFormCode();
		} else {
			Log.fatal("FevFormRef can only be assigned with a FevFormRef or a FevForm. Asignee: " + fevField.getClass());
		}
	}

	@Override
	public String toString() {
		return "Reference to " + getFormTypeOfReferencedDataEntryForm() + "[" + codeOfReferencedDataEntryForm + "]";
	}

	/**
	 * Outside paint mode and with a complete reference, fills in the code and the referenced
	 * form's description. The description field is named by the ancillary data, defaulting to
	 * Description, and must be a description field; its text in the current locale becomes the
	 * reference text block. Outside paint mode the clerk is then put into data entry state.
	 */
	public FevFieldPanel createFieldPanel(FevClerkedPanel parentClerkedPanel, boolean paintMode) {
		FevDBState dbState = getDBState();
		FevFormRefAtomicFieldPanel fieldPanel = new FevFormRefAtomicFieldPanel(parentClerkedPanel, this);
		// Same central-execution guard as in refreshGDI and
		// getInputSpecificationOfReferenceCodeField.
		if (FevMain.getFevMain().isCentralExecution()) {
			Log.fatal("cannot setDefaultValues from ref for GDI on central");
		}
		if (!paintMode && isReferencing()) {
			fieldPanel.setDataText(getCodeOfReferencedDataEntryForm());
			FevExecutionContext executionContext = getContainingTopLevelDataEntryForm().getExecutionContext();
			FevForm referencedForm = getFormRefReferencedDataForm(executionContext);
			FevString descriptionName = getFormRefAncillaryData().getReferenceComponentData().getLabelOfDescriptionField(dbState);
			if (descriptionName.length() == 0) // use default
			{
				descriptionName = defaultDescriptionField;
			}
			FevField fieldValue = referencedForm.getField(descriptionName, dbState);
			if (!fieldValue.isDescription()) {
				Log.fatal("Reference display must be a string value. Found: %s", fieldValue);
			}
			FevDescription fevDesciptionFieldValue = (FevDescription) fieldValue;
			FevString value = fevDesciptionFieldValue.getStatefulTextForCurrentLocale().getText();
			fieldPanel.setReferenceTextBlock(new FevTextBlock(value, getFormRefAncillaryData().getReferenceComponentData().getComponentFont()));
		}
		fieldPanel.setLabelText(getLabel());
		if (!paintMode) {
			getAtomicFieldPanel().getNoNullFevClerk().setMachineStateExplicitly(FevClerk.STATE_DATA_ENTRY);
		}
		return fieldPanel;
	}

	/**
	 * Transaction master forms use the fixed sequence code length; other master forms use the data
	 * length of their code field's input specification.
	 */
	private int getLengthOfReferenceFormCode(FevDBState dbState) {
		FevMasterForm referencedMasterForm = getMasterFormOfReferencedDataForm(dbState);
		if (referencedMasterForm.getMasterFormKind() == 1) { // transaction master form
			return FevSequenceCode.getTransactionFormCodeLength();
		} else {
			return getCodeInputSpecificationOfReferencedMasterForm(referencedMasterForm).getDataLength(dbState);
		}
	}

	/**
	 * Returns a generic edit spec for the referencing field if the referenced form is not specified.
	 */
	@Override
	public FevEditSpec getEditSpec() {
		// With no referenced form type, returns a one-part spec whose mask is the internal number
		// mask character repeated DEFAULT_MASK_SIZE times, so four such characters; otherwise the
		// referenced code field's input specification supplies the spec.
		FevDBState dbState = getDBState();
		if (getFormTypeOfReferencedDataEntryForm() == null) // If no referenced form yet, display field as editable with a generic mask
		{
			ArrayList<FevString> subComponentMasks = new ArrayList<FevString>();
			FevChar internalNumberMaskChar = FevLayoutScriptManager.getInternalMessageText("EditSpecMessages", "number mask char").charAt(0);
			FevString defaultMask = FevString.getCharRepetition(internalNumberMaskChar, DEFAULT_MASK_SIZE);
			subComponentMasks.add(defaultMask);
			return new FevFormRefEditSpec(subComponentMasks);
		} else {
			return getInputSpecificationOfReferenceCodeField().getFormRefEditSpec(dbState);
		}
	}

	/**
	 * The reference is complete when the code has the full length of the referenced form code.
	 */
	@Override
	public boolean isComplete() {
		// Example: a referenced code length of 6 makes a six-character code complete and a
		// four-character one incomplete, and a longer code is reported via Log.fatal. Unlike
		// isReferencing, no transformed length is considered.
		FevDBState dbState = getDBState();
		int currentLength = getDataString().length();
		int dataLength = getLengthOfReferenceFormCode(dbState);
		if (currentLength > dataLength) {
			Log.fatal("Current length of data (%d) is greater than the data length in ancillary data(%d)", currentLength, dataLength);
		}
		return currentLength == dataLength;
	}

	/**
	 * Gets the code input spec of the referenced form.
	 */
	public FevCodeInputSpecification getInputSpecificationOfReferenceCodeField() {
		if (FevMain.getFevMain().isCentralExecution()) {
			Log.fatal("cannot setDefaultValues from ref for GDI on central");
		}
		FevDBState dbState = getDBState();
		// Goes through getCodeAncillaryDataOfReferencedMasterForm, which needs a code field on the
		// referenced master form.
		FevMasterForm referencedMasterForm = getMasterFormOfReferencedDataForm(dbState);

		return getCodeInputSpecificationOfReferencedMasterForm(referencedMasterForm);
	}

	/**
	 * When the master form has no code field this reports via Log.fatal and returns null, and
	 * getCodeInputSpecificationOfReferencedMasterForm calls on the result directly.
	 */
	private FevCodeAncillaryData getCodeAncillaryDataOfReferencedMasterForm(FevMasterForm referencedMasterForm) {
		FevCode fevCode = referencedMasterForm.getFevCodeField();
		if (fevCode != null) {
			return fevCode.getCodeAncillaryData();
		} else {
			Log.fatal("No code field in referenced master form");
		}
		return null;
	}

	private FevCodeInputSpecification getCodeInputSpecificationOfReferencedMasterForm(FevMasterForm referencedMasterForm) {
		return getCodeAncillaryDataOfReferencedMasterForm(referencedMasterForm).getCodeInputSpecification();
	}

	@Override
	public void refreshGDI() {
		// if referencing, show the code and the description of the referenced form; otherwise clear both
		FevAtomicFieldPanel atomicFieldPanel = getAtomicFieldPanel();
		if (atomicFieldPanel != null) {
			// The top level form's execution context supplies the database state for the
			// description lookup.
			FevExecutionContext executionContext = getContainingTopLevelDataEntryForm().getExecutionContext();
			FevDBState dbState = executionContext.getDBState();
			// isReferencing decides here rather than isDataEntryReferencing, so a code whose
			// transformed length matches is also shown with its description.
			if (isReferencing()) {
				if (FevMain.getFevMain().isCentralExecution()) {
					Log.fatal("cannot setDefaultValues from ref for GDI on central");
				}
				atomicFieldPanel.setDataText(getCodeOfReferencedDataEntryForm());
				FevForm referencedForm = getFormRefReferencedDataForm(executionContext);
				FevString descriptionName = getFormRefAncillaryData().getReferenceComponentData().getLabelOfDescriptionField(dbState);
				if (descriptionName.length() == 0) {
					// fall back to the default description field
					descriptionName = new FevString("Description");
				}
				FevField valueField = referencedForm.getField(descriptionName, dbState);
				if (!valueField.isDescription()) {
					Log.fatal("Description field should be a description field. Found: %s", valueField);
				}
				FevDescription fevDescriptionField = (FevDescription) valueField;
				FevString description = fevDescriptionField.getStatefulTextForCurrentLocale().getText();
				atomicFieldPanel.setReferenceTextBlock(new FevTextBlock(description, getFormRefAncillaryData().getReferenceComponentData()
						.getComponentFont()));
			} else {
				// A partial or empty code clears both the description and the code text.
				atomicFieldPanel.setReferenceTextBlock(new FevTextBlock(FevString.EMPTY, getFormRefAncillaryData().getReferenceComponentData()
						.getComponentFont()));
				atomicFieldPanel.setDataText(FevString.EMPTY);
			}
		}
	}

	/**
	 * Finds the form the code points to. When the code length equals the referenced form's code
	 * length the cached lookup is used; otherwise, for non-transaction master forms, the code
	 * ancillary data fills in defaults to complete the code and the form is looked up by that
	 * completed code. Example: a referenced length of 6 with a stored four-character code takes
	 * the fill-in path.
	 */
	private FevDataEntryTopForm getFormRefReferencedDataForm(FevExecutionContext executionContext) {
		FevDBState dbState = executionContext.getDBState();
		int lengthOfReferencedFormCode;
		FevMasterForm referencedMasterForm = getMasterFormOfReferencedDataForm(dbState);
		if (referencedMasterForm.getMasterFormKind() == 1) { // transaction master form
			lengthOfReferencedFormCode = FevSequenceCode.getTransactionFormCodeLength();
		} else {
			FevCodeInputSpecification inputSpecificationOfReferencedMasterForm = getCodeInputSpecificationOfReferencedMasterForm(referencedMasterForm);
			lengthOfReferencedFormCode = inputSpecificationOfReferencedMasterForm.getDataLength(dbState);
		}
		if (lengthOfReferencedFormCode != codeOfReferencedDataEntryForm.length()) {
			// code length differs: fill in the defaults of the existing form code
			if (referencedMasterForm.getMasterFormKind() == 1) {
				Log.fatal("Unexpected length difference in transaction form code.");
				return null;
			}
			FevCodeAncillaryData codeAncillaryDataOfReferencedMasterForm = getCodeAncillaryDataOfReferencedMasterForm(referencedMasterForm);
			// The stored code is wrapped in a FevCodeString for the fill-in; the field's own value
			// stays as entered and only the lookup uses the completed code.
			FevString updatedCodeOfReferencedForm = codeAncillaryDataOfReferencedMasterForm.fillInExistingFormDefaults(new FevCodeString(
					codeOfReferencedDataEntryForm), dbState);
			return getReferencedDataForm(updatedCodeOfReferencedForm, dbState);
		} else {
			return getReferencedDataForm(executionContext);
		}
	}

	/**
	 * Checks the execution context's cache by form type and code first. On a miss, builds a
	 * FevDataFormReference with the top level panel's clerical assignment, loads the form and puts
	 * it into the cache so later lookups in the same context hit. The hit and miss counters move
	 * only when cache debugging is on.
	 */
	private FevDataEntryTopForm getReferencedDataForm(FevExecutionContext executionContext) {
		FevDataEntryForm dataEntryForm = executionContext.getCachedForm(getFormTypeOfReferencedDataEntryForm(), getCodeOfReferencedDataEntryForm());
		if (dataEntryForm != null) {
			if (Log.isCacheDebug()) {
				FevCommonMain.incrementFormCacheHits();
			}
			return (FevDataEntryTopForm) dataEntryForm;
		}
		if (Log.isCacheDebug()) {
			if (getCodeOfReferencedDataEntryForm().equals("1000ORG")) {
				int i = 0; // debugging point
			}
			FevCommonMain.incrementFormCacheMisses();
		}
		FevClericalAssignment formSetClericalAssignment = executionContext.getTopLevelDataEntryFormPanelAssignment();
		FevDataFormReference dataFormReference = new FevDataFormReference(getFormTypeOfReferencedDataEntryForm(),
				getCodeOfReferencedDataEntryForm(), formSetClericalAssignment);
		FevDataEntryTopForm dataEntryTopForm = dataFormReference.getReferencedDataForm(executionContext.getDBState());
		executionContext.putDataEntryFormIntoCache(dataEntryTopForm);
		return dataEntryTopForm;
	}

	/**
	 * Unlike the cached variant, this skips the cache and passes no clerical assignment to the
	 * reference.
	 */
	private FevDataEntryTopForm getReferencedDataForm(FevString updatedCode, FevDBState dbState) {
		// the form cache is not checked here
		FevDataFormReference dataFormReference = new FevDataFormReference(getFormTypeOfReferencedDataEntryForm(), updatedCode);
		return dataFormReference.getReferencedDataForm(dbState);
	}

	public FevDataEntryForm getReferencedSubForm() {
		FevExecutionContext executionContext = getContainingTopLevelDataEntryForm().getExecutionContext();
		if (referenceFieldPath == null) {
			Log.fatal("No sub form referenced " + getFormTypeOfReferencedDataEntryForm() + " " + getCodeOfReferencedDataEntryForm());
		}
		FevDataEntryTopForm referencedForm = getFormRefReferencedDataForm(executionContext);
		if ((referenceFieldPath == null) || (referenceFieldPath.length() == 0)) {
			return referencedForm;
		}
		Log.fatal("GetForm should return a top level form. Path is pointing to a sub form: %s", referenceFieldPath);
		return null;
	}

	/**
	 * Turns a missing form into a FevReferenceException carrying the form type, the code and the
	 * referenced master form's name, which getTextBlock catches to fall back to a skeleton. A
	 * missing form here covers both an incomplete code and a lookup that finds nothing.
	 */
	public FevDataEntryTopForm getReferencedForm(FevExecutionContext executionContext) throws FevReferenceException {
		FevDataEntryTopForm form = getPossiblyNullReferencedForm(executionContext);
		if (form == null) {
			FevString formName = getMasterFormOfReferencedDataForm(getDBState()).getFormName();
			FevReferenceException referenceException = new FevReferenceException(1,
					getFormTypeOfReferencedDataEntryForm(), getCodeOfReferencedDataEntryForm());
			referenceException.setFormName(formName);
			throw referenceException;

		}
		return form;
	}

	/**
	 * Returns null for an incomplete code or a form that cannot be found; a found form gets the
	 * context's database state set before it is returned. Only top level references are resolved.
	 */
	public FevDataEntryTopForm getPossiblyNullReferencedForm(FevExecutionContext executionContext) throws FevReferenceException {
		if (!isReferencing()) {
			return null;
		}
		FevDataEntryTopForm form = null;
		if (referenceFieldPath == null) {
			FevDataEntryTopForm referencedForm = getFormRefReferencedDataForm(executionContext);
			if (referencedForm == null) {
				return null;
			}
			referencedForm.setDBState(executionContext.getDBState());
			form = referencedForm;
		} else {
			Log.fatal("References to sub forms not supported");
		}
		return form;
	}

	/**
	 * Same steps as the overload above, but takes the execution context from the containing top
	 * level form and declares no checked exception; getTextBlockOfReferee uses this one.
	 */
	public FevDataEntryTopForm getPossiblyNullReferencedForm() {
		FevExecutionContext executionContext = getContainingTopLevelDataEntryForm().getExecutionContext();
		if (!isReferencing()) {
			return null;
		}
		FevDataEntryTopForm form = null;
		if (referenceFieldPath == null) {
			FevDataEntryTopForm referencedForm = getFormRefReferencedDataForm(executionContext);
			if (referencedForm == null) {
				return null;
			}
			referencedForm.setDBState(executionContext.getDBState());
			form = referencedForm;
		} else {
			Log.fatal("References to sub forms not supported");
		}
		return form;
	}

	@Override
	public void checkValidity() {
		// Checks in order that the form exists, is not voided, and appears in the selection form
		// stack. The first failure stores a new message collection holding its reason, shows that
		// reason as the reference text and returns without the superclass check; only a reference
		// passing all three refreshes its description and runs the inherited validity check.
		FevFormRefAtomicFieldPanel formRefAtomicFieldPanel = getFormRefAtomicFieldPanel();
		FevExecutionContext executionContext = getContainingTopLevelDataEntryForm().getExecutionContext();
		FevDataEntryTopForm referencedForm = getFormRefReferencedDataForm(executionContext);
		if (referencedForm == null) {
			// The field has recorded a reference to a form that cannot be found
			FevString invalidReason = FevLayoutScriptManager.getMessageTextWithProxiesReplaced("FormRefAtomicFieldPanelMessages",
					"invalidReference", formRefAtomicFieldPanel);
			FevEditingMessages editingMessages = new FevEditingMessages(invalidReason);
			putEditingMessagesIntoInstanceProperties(editingMessages);
			formRefAtomicFieldPanel.setReferenceTextBlock(new FevTextBlock(invalidReason, getFormRefAncillaryData().getReferenceComponentData()
					.getComponentFont()));
			return;
		}

		if (referencedForm.isVoided()) {
			// Reference to voided is no longer valid
			FevString invalidReason = FevLayoutScriptManager.getMessageTextWithProxiesReplaced("FormRefAtomicFieldPanelMessages",
					"referenceToDeactivatedForm", formRefAtomicFieldPanel);
			FevEditingMessages editingMessages = new FevEditingMessages(invalidReason);
			putEditingMessagesIntoInstanceProperties(editingMessages);
			// Unlike the missing-form case, this text block and the next one are built without the
			// component font.
			formRefAtomicFieldPanel.setReferenceTextBlock(new FevTextBlock(invalidReason));
			return;
		}

		boolean found = isReferenceInSelectionList(referencedForm);
		if (!found) {
			FevString invalidReason = FevLayoutScriptManager.getMessageTextWithProxiesReplaced("FormRefAtomicFieldPanelMessages",
					"referenceToFormNotInList", formRefAtomicFieldPanel);
			FevEditingMessages editingMessages = new FevEditingMessages(invalidReason);
			putEditingMessagesIntoInstanceProperties(editingMessages);
			formRefAtomicFieldPanel.setReferenceTextBlock(new FevTextBlock(invalidReason));
			return;
		}

		setReferenceText(executionContext.getDBState());
		super.checkValidity();
	}

	/**
	 * Evaluates the selection form stack path from the ancillary data in the top level form's
	 * execution context and looks for an entry matching the referenced form's code; the form type
	 * is not compared.
	 */
	private boolean isReferenceInSelectionList(FevDataEntryTopForm referencedForm) {
		FevMasterFormFormStackPath selectionMasterFormFormStackPath = getFormRefAncillaryData().getSelectionMasterFormFormStackPath();
		// The cast requires the containing top form to be a FevTopLevelDataEntryForm.
		final FevTopLevelDataEntryForm topLevelDataEntryForm = (FevTopLevelDataEntryForm) getContainingDataEntryTopFormForm();
		FevFormStackExpression referencedFormsFormStackExpression = new FevFormStackExpression(null, selectionMasterFormFormStackPath);
		FevExecutionContext executionContext = topLevelDataEntryForm.getExecutionContext();
		FevFormStack formStack = referencedFormsFormStackExpression.evaluateAndReturnFormStack(executionContext);
		return formStack.stream().anyMatch(s -> s.isForm(referencedForm.getFormCode()));
	}

	/**
	 * Sets the Descriptive text or error message of the referenced data into the layout below a form ref atomic field panel.
	 *
	 * @param dbState
	 */
	public void setReferenceText(FevDBState dbState) {
		// Leaves the current text as it is when the code is not a full data-entry reference, so
		// callers that need it blanked, such as clearValueForDataEntry, set an empty block
		// themselves.
		FevFormRefAtomicFieldPanel formRefAtomicFieldPanel = getFormRefAtomicFieldPanel();
		if (isDataEntryReferencing()) {
			FevTextBlock textBlockOfReferee = getTextBlockOfReferee(dbState);
			formRefAtomicFieldPanel.setReferenceTextBlock(textBlockOfReferee);
		}
	}

	/**
	 * May return null if no component.
	 */
	public FevTextBlock getReferenceTextBlock() {
		// Returns null when the panel has no reference component; otherwise starts from a
		// four-space placeholder in the component font and replaces it with the referee text only
		// for a full data-entry reference.
		FevAtomicFieldPanelReferenceComponent referenceComponent = getFormRefAtomicFieldPanel().getReferenceComponent();
		if (referenceComponent == null) {
			return null;
		}
		FevTextBlock description = new FevTextBlock(new FevString("    "), getFormRefAtomicFieldPanel().getReferenceComponent()
				.getReferenceComponentData().getComponentFont());
		getFormRefAtomicFieldPanel();
		if (isDataEntryReferencing()) {
			description = getTextBlockOfReferee(getDBState());
		}
		return description;
	}

	public void clearReferenceText() {
		FevFormRefAtomicFieldPanel formRefAtomicFieldPanel = getFormRefAtomicFieldPanel();
		formRefAtomicFieldPanel.clearReferenceText();
	}

	@Override
	public FevExecutionContext executeOnInValidityProcedure() {
		// Runs the inherited procedure, then, if the returned context carries a reference
		// exception, stores a new message collection describing it, clears the exception from the
		// context so it is reported once, and beeps.
		FevExecutionContext executionContext = super.executeOnInValidityProcedure();
		if (executionContext != null && executionContext.getReferenceException() != null) {
			// replace the existing message window with the reference exception
			String message = String.format("Reference exception: %s", executionContext.getReferenceException());
			executionContext.setReferenceException(null);
			FevEditingMessages editingMessages = new FevEditingMessages(new FevString(message));
			putEditingMessagesIntoInstanceProperties(editingMessages);
			FevLocalFrame.beep();
		}
		return executionContext;
	}

	/**
	 * Builds the text shown under the code. With no referenced form, the first resolved editing
	 * message is shown, or else the layout's no reference message. With a form, the named field,
	 * defaulting to Description, supplies the text: a description field gives its text in the
	 * active locale, and a definition field must hold a text block expression, evaluated with the
	 * referenced form as form context. A missing field shows its name in angle brackets, such as
	 * <Description>.
	 */
	private FevTextBlock getTextBlockOfReferee(FevDBState dbState) {
		FevDataEntryTopForm referencedForm = getPossiblyNullReferencedForm();
		// Reads the font from the panel's reference component, so that component must exist before
		// this runs.
		FevFont componentFont = getAtomicFieldPanel().getReferenceComponent().getReferenceComponentData().getComponentFont();
		if (referencedForm == null) {
			FevEditingMessages editingMessages = getEditingMessagesFromInstanceProperties();
			ArrayList<FevString> resolvedMessageStrings = editingMessages.getResolvedMessageStrings(getAtomicFieldPanel());
			if (resolvedMessageStrings.size() > 0) {
				return new FevTextBlock(resolvedMessageStrings.get(0), componentFont);
			} else {
				return new FevTextBlock(FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "no reference"), componentFont);
			}
		} else {
			FevFormRefAncillaryData formRefAncillaryData = getFormRefAncillaryData();
			FevString descriptionName = formRefAncillaryData.getReferenceComponentData().getLabelOfDescriptionField(dbState);
			if (descriptionName.length() == 0) {
				// fall back to the default description field
				descriptionName = defaultDescriptionField;
			}
			FevField valueField = referencedForm.getPossiblyNullFieldFromForm(descriptionName);
			if (valueField == null) {
				return new FevTextBlock((new FevString("<" + descriptionName + ">")), componentFont);
			}
			FevTextBlock textBlockValue = null;
			if (valueField.isDescription()) {
				FevDescription stringFieldValue = (FevDescription) valueField;
				FevString localizedText = stringFieldValue.getDataString(FevLayoutScriptManager.getDictionaryManger().getCurrentlyActiveLocale());
				textBlockValue = new FevTextBlock(localizedText, componentFont);
			} else if (valueField.isDefinitionField()) {
				FevExecutionContext executionContext = getContainingDataEntryForm().getExecutionContext();
				FevDefinitionField definitionField = (FevDefinitionField) valueField;
				FevExpression expression = definitionField.getDefinitionExpression();
				if (expression.isTextBlockExpression()) {
					FevTextBlockExpression textBlockExpression = (FevTextBlockExpression) expression;
					try {
						// Pushing the referenced form makes the expression's field names resolve
						// in that form; the finally block pops it even when evaluation throws,
						// keeping the context stack balanced.
						executionContext.pushFormContext(referencedForm);
						try {
							FevTextBlockExpressionResult textBlockExpressionResult = textBlockExpression.eval(executionContext);
							textBlockValue = textBlockExpressionResult.getTextBlockResult();
						} catch (FevReferenceException e) {
							Log.fatal("Exception not handled " + e);
						}
					} finally {
						executionContext.popFormContext();
					}
				} else {
					Log.fatal("Reference field definition should be a text block definition. Found: %s in field %s", valueField.getClassName(),
							valueField.getLabel());
				}
			} else {
				Log.fatal("Reference field should be a Description field or a text block definition. Found: %s in field %s",
						valueField.getClassName(), valueField.getLabel());
			}
			return textBlockValue;
		}
	}

	@Override
	public FevTextBlock getTextBlockModel(FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec, FevDBState dbState) {
		// The model comes from the referenced master form's code field, and the given format spec
		// is not passed on.
		FevMasterForm masterFormOfReferencedDataForm = getMasterFormOfReferencedDataForm(dbState);
		FevCode masterFormCodeField = masterFormOfReferencedDataForm.getFevCodeField();
		return masterFormCodeField.getTextBlockModel(null, dbState);
	}

	@Override
	public FevTextBlock getTextBlock(FevExecutionContext executionContext, FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec) {
		// A good reference defers to the referenced form's own code field for the text block, with
		// the same format spec.
		FevDataEntryTopForm referencedForm = null;
		try {
			referencedForm = getReferencedForm(executionContext);
		} catch (FevReferenceException e) {
			// Just give a skeleton when broken ref.
			return getTextBlockModel(textBlockTermReportFormatSpec, executionContext.getDBState());
		}
		FevCode codeField = referencedForm.getFevCodeField();
		return codeField.getTextBlock(executionContext, textBlockTermReportFormatSpec);
	}

	@Override
	public FevDimension getFieldWidgetTextSizeInCharacters() {
		// Sizing uses the label message from the layout, while paintFieldWidget draws the widget's
		// own description, so the two texts can differ in length.
		FevString createFieldWidgetText = FevLayoutScriptManager.getMessageText("MasterFormMessages", "formRefFieldWidgetLabel");

		return createFieldWidgetText.getSizeInCharacters();
	}

	@Override
	public void paintFieldWidget(FevG2D g2D, FevFieldWidget fieldWidget) {
		// Draws the description centered in the widget's bounding rectangle using the widget's
		// font.
		FevString description = fieldWidget.getDescription();
		FevRectangle rectangle = fieldWidget.getBoundingRectangle();
		FevPoint textLocation = fieldWidget.getFont().getCenteredPosition(description, rectangle, g2D);
		g2D.drawString(description, fieldWidget.getFont(), textLocation.getX(), textLocation.getY());
	}

	@Override
	public void writeSpecializedData(FevOutputStream out) throws FevStreamException {
		// Writes the layout matching the field's version, which the constructor and each read
		// method set to CURRENT_VERSION.
		switch (getVersion()) {
		case 1:
			writeSpecializedData_V1(out);
			break;
		case 2:
			writeSpecializedData_V2(out);
			break;
		default:
			Log.fatal("Invalid version for FevDescription: %d", getVersion());
		}
	}

	/**
	 * Layout: the code, an int placeholder, then either the no-path marker alone or the path-start
	 * marker, the path and the path-end marker. readSpecializedData_V1 reads the same sequence.
	 */
	public void writeSpecializedData_V1(FevOutputStream out) throws FevStreamException {
		out.writeFevString(getCodeOfReferencedDataEntryForm());
		out.writeInt(0); // field ancillary data
		if (referenceFieldPath == null) {
			out.writeMarker((short) 2332);
		} else {
			out.writeMarker((short) 2330);
			referenceFieldPath.write(out);
			out.writeMarker((short) 2331);
		}
	}

	/**
	 * Same as version 1 except a flag follows the code: true, then the part count and each part
	 * length, when the code is a FevCodeString with part lengths, and false otherwise. Example:
	 * parts of lengths 4 and 3 write true, 2, 4, 3.
	 */
	public void writeSpecializedData_V2(FevOutputStream out) throws FevStreamException {
		FevString code = getCodeOfReferencedDataEntryForm();
		out.writeFevString(code);
		if (code instanceof FevCodeString) {
			ArrayList<Integer> partLengths = ((FevCodeString) code).getPartLengths();
			if (partLengths == null) {
				out.writeBoolean(false);
			} else {
				out.writeBoolean(true);
				out.writeInt(partLengths.size());
				for (int partLength : partLengths) {
					out.writeInt(partLength);
				}
			}
		} else {
			out.writeBoolean(false);
		}
		// Always zero; each reader reads this int and discards it.
		out.writeInt(0); // field ancillary data
		if (referenceFieldPath == null) {
			out.writeMarker((short) 2332);
		} else {
			out.writeMarker((short) 2330);
			referenceFieldPath.write(out);
			out.writeMarker((short) 2331);
		}
	}

	@Override
	public void readSpecializedData(FevInputStream in) throws FevStreamException {
		// Accepts versions 0 to 2; each reader sets the version to CURRENT_VERSION so the next
		// write uses the version 2 layout.
		switch (getVersion()) {
		case 0:
			readSpecializedData_V0(in);
			break;
		case 1:
			readSpecializedData_V1(in);
			break;
		case 2:
			readSpecializedData_V2(in);
			break;
		default:
			Log.fatal("Invalid version for FevDescription: %d", getVersion());
		}
	}

	/**
	 * Version 0 layout: form type, code, then the same path markers, with no placeholder int.
	 */
	public void readSpecializedData_V0(FevInputStream in) {
		Log.fatal("Not used anymore");
		try {
			FevString formType = in.readFevString();
			if (formType.length() == 0) {
				Log.fatal("Zero length form type.");
			}
			unusedField = formType;
			setCodeOfReferencedDataEntryForm(in.readFevString());
			short marker = in.readMarker((short) 2330, (short) 2332);
			if (marker == 2330) {
				referenceFieldPath = new FevFieldPath();
				referenceFieldPath.read(in);
				in.readMarker((short) 2331);
			} else {
				referenceFieldPath = null; // redundant
			}
		} catch (FevStreamException e) {
			Log.fatal(e, "Error reading form ref from input stream");
		}
		setVersion(CURRENT_VERSION);
	}

	/**
	 * Mirrors writeSpecializedData_V1; readMarker takes either the path-start or the no-path
	 * marker and the returned value picks the branch. Stream errors go to Log.fatal rather than
	 * propagating.
	 */
	public void readSpecializedData_V1(FevInputStream in) {
		try {
			setCodeOfReferencedDataEntryForm(in.readFevString());
			in.readInt(); // field ancillary data
			short marker = in.readMarker((short) 2330, (short) 2332);
			if (marker == 2330) {
				referenceFieldPath = new FevFieldPath();
				referenceFieldPath.read(in);
				in.readMarker((short) 2331);
			}
			setVersion(CURRENT_VERSION);
		} catch (FevStreamException e) {
			Log.fatal(e, "Error reading form ref from input stream");
		}
	}

	/**
	 * Mirrors writeSpecializedData_V2; with part lengths present the code is rebuilt as a
	 * FevCodeString carrying them, so a later version 2 write reproduces them, and a count of zero
	 * gives an empty part list.
	 */
	public void readSpecializedData_V2(FevInputStream in) {
		try {
			FevString code = in.readFevString();
			boolean hasPartLengths = in.readBoolean();
			if (hasPartLengths) {
				int numberParts = in.readInt();
				ArrayList<Integer> partLengths = new ArrayList<Integer>();
				for (int i = 0; i < numberParts; i++) {
					int length = in.readInt();
					partLengths.add(length);
				}
				FevCodeString codeString = new FevCodeString(code);
				codeString.setPartLengths(partLengths);
				setCodeOfReferencedDataEntryForm(codeString);
			} else {
				setCodeOfReferencedDataEntryForm(code);
			}
			in.readInt(); // field ancillary data
			short marker = in.readMarker((short) 2330, (short) 2332);
			if (marker == 2330) {
				referenceFieldPath = new FevFieldPath();
				referenceFieldPath.read(in);
				in.readMarker((short) 2331);
			}
			setVersion(CURRENT_VERSION);
		} catch (FevStreamException e) {
			Log.fatal(e, "Error reading form ref from input stream");
		}
	}

	@Override
	public void generateTestData() {
		Log.fatal("Method generateTestData not implemented yet in FevFormRef");
	}

	@Override
	public void dump(PrintStream ps, FevString indent) {
		// Prints only a line break; the indent is not used.
		ps.println();
	}

	public boolean toBooleanValue() {
		return false;
	}

	public FevString toStringValue() {
		return codeOfReferencedDataEntryForm;
	}

	/**
	 * @param comparee
	 * @return Integer.MIN_VALUE when the form types don't match
	 */
	protected int compareRef(FevFormRef comparee) {
		// Form types are compared first, and any difference, in either direction, returns
		// Integer.MIN_VALUE instead of the comparison result, so callers can tell a type mismatch
		// from an ordering of codes.
		int result = getFormTypeOfReferencedDataEntryForm().compareTo(comparee.getFormTypeOfReferencedDataEntryForm());
		if (result != 0) {
			return Integer.MIN_VALUE;
		}
		result = codeOfReferencedDataEntryForm.compareTo(comparee.getCodeOfReferencedDataEntryForm());
		return result;
	}

	/**
	 * Orders by form type, then by code, against the form's own type and code; unlike compareRef,
	 * a type difference returns the actual comparison result.
	 */
	public int compareToOperation(FevDataEntryTopForm comparee) {
		FevString formType = null;
		FevString formCode = null;
		formType = comparee.getFormType();
		formCode = comparee.getFormCode();
		int result = getFormTypeOfReferencedDataEntryForm().compareTo(formType);
		if (result == 0) {
			result = getCodeOfReferencedDataEntryForm().compareTo(formCode);
		}
		return result;
	}

	@Override
	public void setSampleValue() {
	}

	/**
	 * Each call wraps the constant script in a new FevString; the script's layout name matches
	 * getMessageLayoutID, whose no reference message getTextBlockOfReferee shows.
	 */
	public static FevString getStaticMessageScript() {
		return new FevString(MESSAGE_SCRIPT);
	}

	public static String getMessageLayoutID() {
		return "FormRefFieldMessages";
	}

	@Override
	public boolean canFieldAcceptImportData() {
		return true;
	}

	/**
	 * Empty input is accepted if the field is not required; otherwise the input must match the import mask.
	 */
	@Override
	public boolean canFieldBeEnteredWithGivenInput(FevString input, FevDBState dbState) {
		// The input is first converted by the referenced code field, and a null from that
		// conversion rejects it.
		input = transformImportData(input, dbState);
		if (input == null) {
			return false;
		}

		if (input.length() == 0 && !getFormRefAncillaryData().isRequired()) {
			return true;
		}

		// The converted input must then have the import mask's length and consist only of letters
		// and digits; a number mask position rejects letters, an A position rejects digits, and
		// other mask characters accept either. Example: a mask of two number positions then A
		// accepts 12X and rejects 1XX and 12-.
		FevString mask = getFormRefAncillaryData().getFormRefDataComponentData().getMaskTextForImport(dbState);
		if (mask.length() != input.length()) {
			return false;
		}
		Iterator<FevChar> maskIterator = mask.iterator();
		Iterator<FevChar> inputIterator = input.iterator();
		while (maskIterator.hasNext()) {
			FevChar maskChar = maskIterator.next();
			FevChar inputChar = inputIterator.next();
			if (inputChar.isDigit() || inputChar.isLetter()) {
				// ok
			} else {
				return false;
			}
			if (maskChar.equals(FevChar.MASK_NUMBER)) {
				if (inputChar.isLetter()) {
					return false;
				}
			} else if (maskChar.equals(new FevChar('A'))) {
				if (inputChar.isDigit()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Delegates to the referenced master form's code field; canFieldBeEnteredWithGivenInput calls
	 * this before checking the mask.
	 */
	public FevString transformImportData(FevString input, FevDBState dbState) {
		FevMasterForm referencedMasterForm = getMasterFormOfReferencedDataForm(dbState);
		FevCode codeFieldOfReferencedMasterForm = referencedMasterForm.getFevCodeField();
		return codeFieldOfReferencedMasterForm.transformReferenceImportData(input);
	}

	public static void updateFormRefValueInJSONObject(FevJSONObjectValue objectValue, String updatedReference) {
		// Overwrites the reference entry of an existing object with the new code.
		objectValue.add("reference", updatedReference);
	}

	/**
	 * Writes the keys reference, form_name, form_type and form_code_name;
	 * setValueFromJSONVFieldData and getStringValueFromFormRefFieldData read back only reference.
	 */
	public static FevJSONObjectValue getFormRefJSONObject(String dataString, String formName, String formType, String formCodeName) {
		FevJSONObjectValue objectValue = new FevJSONObjectValue();
		objectValue.add("reference", dataString);
		objectValue.add("form_name", formName);
		objectValue.add("form_type", formType);
		objectValue.add("form_code_name", formCodeName);
		return objectValue;
	}

	public static FevJSONObjectValue getFormRefJSONObject(FevString dataString, FevString formName, FevString formType, FevString formCodeName) {
		// Converts each FevString with toString, so none of the arguments may be null.
		return getFormRefJSONObject(dataString.toString(), formName.toString(), formType.toString(), formCodeName.toString());
	}

	@Override
	public FevJSONObjectValue getSpecializedJSONObject() {
		// The form name and the code field label both come from looking up the referenced master
		// form.
		return getFormRefJSONObject(getDataString(), getFormNameOfReferencedDataEntryForm(), getFormTypeOfReferencedDataEntryForm(),
				getNameOfFormCodeField());
	}

	@Override
	public FevJSONObjectValue setValueFromJSONVFieldData(FevCentralInstanceSession centralInstanceSession, FevJSONObjectValue jsonObjectValue,
			String debugDescription) {
		// Only the reference entry is read, and the cast expects it to be a string value; it is
		// stored as the code, the session and debug description are not used, and a success report
		// is returned in every case.
		FevJSONStringValue textStringValue = (FevJSONStringValue) jsonObjectValue.getValue("reference");
		String text = textStringValue.getStringValue();
		setDataString(new FevString(text));
		return Fev_API_Constants_Java.getJSONSuccessReportObject();
	}

	public static String getStringValueFromFormRefFieldData(FevJSONObjectValue jsonFieldData) {
		return jsonFieldData.getStringValue("reference");
	}
}
