/*
 * Shows a form-reference field's description: a text block drawn from one chosen field of the
 * referenced master form. It also supplies the layout script for the chooser that picks that
 * field. The constructor builds masterFormFieldPath from the stored description index.
 * specializedSetup resolves that path into textBlock, and setup sizes and places the panel from
 * it. The chooser callbacks read and replace the path, save the new index into the component data,
 * and add or remove an editing message with ID 7000. pushStateIntoParseContext and
 * popStateFromParseContext put the referenced master form on the parse context around the
 * referenceSet group.
 */
package com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFormElement;
import com.lanrevel.fev.ancillary.atomicfielddata.FevFormRefAncillaryData;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.ancillary.component.FevReferenceComponentData;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevatomic.reference.FevFormRef;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.fieldcomponent.FevFieldPanelReferenceComponentClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFieldChooserState;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPathComponent;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.displaytext.FevDataEntryDisplay;
import com.lanrevel.text.displaytext.FevSingleLineTextDataEntryDisplayFormRefReference;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.text.editingmessages.FevTextEditingMessage;
import com.lanrevel.util.Log;

public class FevAtomicFieldPanelReferenceComponent extends FevAtomicFieldPanelComponent {
	
	/**
	 * Set by specializedSetup, setTextBlock, enterEditState and enterDisplayState, and read by
	 * getSize and paintFevPanel. It stays null until one of these setters runs, yet getSize
	 * dereferences it once a clerk exists and the panel is not expanded.
	 */
	private FevTextBlock textBlock;
	/**
	 * Path from the owning master form to the chosen description field. The chooser reads it
	 * through getCurrentMasterFormFieldPath and replaces it in handleFieldSelectedClick.
	 */
	private FevMasterFormFieldPath masterFormFieldPath;
	/**
	 * Lazy-lookup flag that is kept apart from the field below. It lets a lookup that found no
	 * controlling field still count as done, so it is not retried.
	 */
	private boolean controllingFormRefFieldIsSetUp = false;
	private FevFormRef controllingFormRefField;
	/**
	 * Fixed ID that marks the "description must be chosen" editing message, so the message can be
	 * found, kept from being added twice, and removed.
	 */
	private static final int DESCRIPTION_MUST_BE_CHOSEN_FOR_REFERENCE_MESSAGE_ID_BASE = 7000;
	public static int descriptionStackMustBeChosenForReferenceMessageID() {return DESCRIPTION_MUST_BE_CHOSEN_FOR_REFERENCE_MESSAGE_ID_BASE;} 

	public FevAtomicFieldPanelReferenceComponent(FevAtomicFieldPanel parentAtomicFieldPanel, FevReferenceComponentData referenceComponentProperty) {
		super(parentAtomicFieldPanel, referenceComponentProperty);
		// Read once here and used only to resolve the referenced master form below.
		FevDBState dbState = getAtomicField().getDBState();
		
		setFevClerk(new FevFieldPanelReferenceComponentClerk(this));
		
		// The empty path is the default and is kept when no form type is set or the referenced
		// master form cannot be found.
		masterFormFieldPath = new FevMasterFormFieldPath();
		if (getFormRefAncillaryData().hasFormType()) {
			FevMasterForm referencedMasterForm = getFormRefAncillaryData().getReferencedMasterForm(dbState);
			if (referencedMasterForm != null) {
				int indexOfDescriptionField = getReferenceComponentData().getIndexOfDescriptionField();
				int formRefIndex = getFevFormRef().getIndexInForm();
				// The first path component points at this form ref inside the owning master form,
				// added with selection state 0.
				FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(getMasterForm(), formRefIndex, false);
				masterFormFieldPath = masterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, 0);
				// An index of -1 means no description field has been chosen, so the path stops at
				// the form ref itself.
				if (indexOfDescriptionField != -1) {
					// The second component points into the referenced master form at the stored
					// description index and is added with selection state 4.
					masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(referencedMasterForm, indexOfDescriptionField, true);
					masterFormFieldPath = masterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, 4);
				}
			}
		}
	}

	protected FevDataEntryDisplay createSingleLineTextLayout(boolean masterFormNotSet, int groupState, FevStatefulText statefulText) {
		Log.fatal("NOT USED");

		FevDBState dbState = getAtomicField().getDBState();
		FevReferenceComponentData referenceComponentData = getReferenceComponentData();
		FevSingleLineTextDataEntryDisplayFormRefReference formRefReferenceTextDisplay =
		  								new FevSingleLineTextDataEntryDisplayFormRefReference(statefulText, 
		  																					  referenceComponentData.getEditSpec(dbState),
		  																					  getAtomicField().getFieldEditState().isValid(), 
		  																					  groupState,
		  																					  getFont());
		
		return formRefReferenceTextDisplay;
	}

	public void relayoutComponent(FevStatefulText statefulText, int groupState) {
		return;
	}
	
	/**
	 * The size is 30x15 before a clerk is attached, the superclass size while expanded, and
	 * otherwise the text block's pixel size passed through resize(10, 10).
	 */
	public FevDimension getSize() {
		if (getFevClerk() == null) {
			return new FevDimension(30, 15);
		}
		if (isExpanded()) {
			return super.getSize();
		}
		else {
			FevDimension size = textBlock.getSizeInPixels();
			return size.resize(10,10);
		}
	}
	
	// Builds the text block and sizes and positions the component from it.
	protected void setup(FevDBState dbState)
	{	
		// This must run first, because setSize below reads the textBlock it creates.
		specializedSetup();
		setSize(textBlock.getSizeInPixels());
		setPosition(getAncillaryPosition());
		// The frame is taken from the bounding rectangle after both size and position are set.
		frame = getBoundingRectangle().getFrame(2, 3, 2);
		setOpaque(false);
		// The drag start point is recorded from the final position so that later unsnapped
		// dragging begins here.
		unsnappedDragPosition = getPosition();
		return;
	}
	
	protected void specializedSetup() {
		// With no path, a placeholder block of 30x20 with no parent block is used.
		if (masterFormFieldPath == null) {
			textBlock = new FevTextBlock((FevTextBlock) null, new FevDimension(30, 20));

		} else {
			// The field is resolved against the form ref's DB state, and its text block model
			// becomes the displayed text.
			FevField referenceField = masterFormFieldPath.getTargetMasterFormField(getFevFormRef().getDBState());
			textBlock = referenceField.getTextBlockModel(null, getFevFormRef().getDBState());
		}
	}

	/**
	 * The atomic field must be a FevFormRef. A mismatch is reported through Log.fatal with the
	 * class found.
	 */
	public FevFormRef getFevFormRef() {
		FevFormElement formComponent = (FevFormElement)getAtomicField();
		if (!(formComponent instanceof FevFormRef)) Log.fatal("Expecting FevFormRef found %s", formComponent.getClass());
		return (FevFormRef) formComponent;
	}
	
	/**
	 * The component data must be a FevReferenceComponentData, checked the same way as in
	 * getFevFormRef.
	 */
	public FevReferenceComponentData getReferenceComponentData() {
		FevComponentData componentData = getComponentData();
		if (!(componentData instanceof FevReferenceComponentData)) Log.fatal("Expecting FevReferenceComponentData data. Got %s", componentData.getClass());
		return (FevReferenceComponentData) componentData;
	}

	public FevFormRefAncillaryData getFormRefAncillaryData() {
		return getFevFormRef().getFormRefAncillaryData();
	}
	public String getComponentType(){
		return "Reference";
	}
	
	public void setTextBlock(FevTextBlock textBlock) {
		this.textBlock = textBlock;
	}

	public FevDimension getAncillarySize() {
		return getComponentData().getSize();
	}
	
	/**
	 * In the edit state the component shows the model of the chosen reference description,
	 * resolved with the DB state of the form ref's master form.
	 */
	public void enterEditState(int previousState) {
		FevTextBlock textBlockModel = getReferenceComponentData().getTextBlockModelOfReferenceDescription(getFevFormRef().getMasterForm().getDBState());
		setTextBlock(textBlockModel);
	}

	/**
	 * In the display state the component shows the form ref's own reference text and switches to
	 * the paper-green background.
	 */
	public void enterDisplayState(int previousState) {
		setTextBlock(getFevFormRef().getReferenceTextBlock());
		setBackgroundColor(FevColor.Color_Fev_PaperGreen);
	}
	
	protected void specializedExpand(int boundsX, int boundsY) {
		return;
	}
	
	/**
	 * The text is drawn at offset (300, 750) while expanded and at (5, 5) when collapsed, and the
	 * highlight frame is painted over it in both cases.
	 */
	public void paintFevPanel(FevG2D g2D) {

		if (isExpanded()) {
			textBlock.draw(g2D, 300.0f, 750.0f);
		} else {
			textBlock.draw(g2D, 5.0f, 5.0f);
		}
		paintHighlightFrame(g2D);
	}

	public FevEditingMessages handleDataEntryReferenceStateInput(FevInputEvent event) {
		Log.fatal("FevAtomicFieldPanelReferenceComponent shouldn't handle input.");
		return null;
	}
	
	/**
	 * Looks in the controlling master form for the field at the index this field's label has in
	 * the current master form. The lookup is skipped for a new master form or when there is no
	 * controlling form. A field at that index that is not a FevFormRef is reported through
	 * Log.fatal. The flag is set on every path, so the lookup happens once per instance.
	 */
	private void setUpControllingFormRefField() {
		FevMasterForm controllingMasterForm = getControllingMasterForm();
		if (!getMasterForm().isNewMasterForm() && controllingMasterForm != null) {
			int fieldIndex = getMasterForm().getFieldIndex(getAtomicField().getLabel());
			if (controllingMasterForm.doesFieldIndexExist(fieldIndex)) {
				FevField controllingField = controllingMasterForm.getFieldFromForm(fieldIndex);
				if (!(controllingField instanceof FevFormRef)) {
					Log.fatal("Expecting controlling field to be FevFormRef. Found: %s", controllingField.getClassName());
				}
				controllingFormRefField = (FevFormRef)controllingField;
			}
		}
		controllingFormRefFieldIsSetUp = true;
	}

	// The description field can be changed only when the controlling
	// master form has a FevFormRef field at the same index.
	
	private boolean canDescriptionFieldBeChanged() {
		if (!controllingFormRefFieldIsSetUp) setUpControllingFormRefField();
		return (controllingFormRefField != null);
	}
	
	/**
	 * The chooser layout for this component. The referenceNotSet and referenceSet groups are
	 * switched by getGroupVisibilityFromLayoutableObject. The chooser ID referenceFieldChoice is
	 * checked by the chooser callbacks, and the subordinate ID baseComponentData is handled by
	 * layoutSubordinate. The referenceSet name is also the ID checked by the parse-context push
	 * and pop methods.
	 */
	static private String LAYOUT_SCRIPT =
	"^layout:ReferenceComponent^"+
	"^view:init^"+
	"\n\n\n"+
	"^group:margin:indent;3:backgroundColor;transparent^"+


	"^group:title:fontcolor;Create Field Widget Font Color:fontsize;3^"+
	"REFERENCE DESCRIPTION CHOOSER"+
	"^/group^"+
	"\n\n"+
	" Label: ~fieldLabel~"+
	"\n\n"+
	"^group:referenceNotSet^"+
	" The form name that this field references has not been set yet. This\n"+
	" has to be done before the display can be specified. Click on the background\n"+
	" to return to the field setup and click on the data entry component to set it."+
	"^/group^"+

	"^group:referenceSet:update parse context^"+
	" Choose the field you wish to display when the reference is entered:\n\n"+
	"   Description Field: ^fieldChooser:referenceFieldChoice:form Only:Select description field^"+
	"^/group^"+
	"\n\n"+
	" This component of the field is used to display information about the referenced \n"+
	" form during data entry. \n\n"+
	" For example:\n"+
	"   - if an employee is referenced \n"+
	"              this component might display the employee's name. \n"+
	"   - if a G/L account is referenced\n"+
	"              this component might display the account name.\n\n"+
	" Its only purpose is to give feedback during the data entry process,\n"+
	" i.e. confirmation that the right code has been entered. \n\n"+
	"Formatting info for this reference component: \n"+
	"^subordinateLayout:baseComponentData^"+
	"\n\n"+
	"^/group^"+
	"\n\n"+

	"^/view^"+
	"^/layout^";
	
	/**
	 * The message key descriptionMustBeChosenForReference and the layout name
	 * FormRefReferenceComponentMessages must match the strings used by
	 * setDescriptionMustBeChosenForReferenceMessage and getMessageLayoutID.
	 */
	private static final String MESSAGE_SCRIPT = "^layout:FormRefReferenceComponentMessages^" +
			"^view:messages^" +
			"^message:descriptionMustBeChosenForReference:The description has not been chosen for this reference.^" +
			"^/view^" +
			"^/layout^";


	public FevString getLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}
	/**
	 * A static copy of getLayoutScript for callers that have no instance, built from the same
	 * script.
	 */
	public static FevString getStaticLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String idString) {
		return super.getProxyFromLayoutableObject(parseContext, idString);
	}
	
	/**
	 * Matching ignores case. The two tags referenceSetButCanBeChanged and
	 * referenceSetAndCannotBeChanged give the same answer as referenceSet, which is true once the
	 * form ref has a form type. Any other tag goes to the superclass.
	 */
	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String tag) {
		if (tag.equalsIgnoreCase("referenceNotSet")) return !getFevFormRef().getFormRefAncillaryData().hasFormType();
		if (tag.equalsIgnoreCase("referenceSet")) return getFevFormRef().getFormRefAncillaryData().hasFormType();
		if (tag.equalsIgnoreCase("referenceSetButCanBeChanged")) return getFevFormRef().getFormRefAncillaryData().hasFormType();
		if (tag.equalsIgnoreCase("referenceSetAndCannotBeChanged")) return getFevFormRef().getFormRefAncillaryData().hasFormType();
		return super.getGroupVisibilityFromLayoutableObject(parseContext, tag);
	}
	/**
	 * The chooser is given no organization-level fields, so only fields of the referenced form are
	 * offered.
	 */
	public boolean offerOrganizationFieldChoices(FevParseContext parseContext, String idString) {
		return false;
	}
	/**
	 * Only the chooser ID referenceFieldChoice is accepted here. Voided fields and the three
	 * reserved labels are rejected first, and description fields are accepted. A definition field
	 * qualifies only when its expression is completely defined and yields a text block. For
	 * example, an incomplete definition expression is rejected before its result type is checked.
	 * All other fields are rejected.
	 */
	public boolean isFieldAppropriateForChoosing(FevParseContext parseContext, FevField field, String idString) {
		if (idString.equalsIgnoreCase("referenceFieldChoice")) {
			if (field.isVoided()) return false;
			if (field.getLabel().equals(FevFormAndFieldCharacteristics.FIELD_LABEL_ENTRY_DIRECTOR)) return false;
			if (field.getLabel().equals(FevFormAndFieldCharacteristics.FORM_NAME_LABEL)) return false;
			if (field.getLabel().equals(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_GL_POSTING_DESCRIPTION)) return false;
			if (field.isDescription()) return true;
			if (field.isDefinitionField()) {
				FevDefinitionField definitionField = (FevDefinitionField)field;
				FevExpression definitionExpression = definitionField.getDefinitionExpression();
				if (!definitionExpression.isCompletelyDefined(parseContext.getDBState())) return false;
				return definitionExpression.getTypeOfExpressionResult(parseContext.getDBState()).isTextBlockType();
			}
			return false;
		}
		Log.fatal("Unknown stateID (%s) calling isFieldAppropriateForChoosing in class: %s", idString, getClassName());
		return false;
	}
	
	/**
	 * Returns the live path, so the chooser starts from the description that is currently stored.
	 */
	public FevMasterFormFieldPath getCurrentMasterFormFieldPath(FevParseContext parseContext, String idString) {
		checkID(idString, "referenceFieldChoice");
		return masterFormFieldPath;
	}

	public FevEditingMessages handleFieldSelectedClick(FevParseContext parseContext, FevDIFieldChooserState state, FevMasterFormFieldPath masterFormFieldPath) {
		checkID(state, "referenceFieldChoice");
		// The new path is stored even when it does not point to a field. In that case the stored
		// index is left alone and the error message is raised.
		this.masterFormFieldPath = masterFormFieldPath;
		if (masterFormFieldPath.isPointingToAField()) {
			FevField descriptionField = masterFormFieldPath.getTargetMasterFormField(parseContext.getDBState());
			int indexOfDescriptionField = descriptionField.getIndexInForm();

			FevDimension size;
			// A definition field is sized from its text block model, and any other field from its
			// own stored size.
			if (descriptionField.isDefinitionField()) {
				FevTextBlock textBlockModel = descriptionField.getTextBlockModel(null, parseContext.getDBState());
				size = textBlockModel.getSizeInPixels();
			} else {
				size = descriptionField.getSize();
			}
			setSize(size);
			getReferenceComponentData().setIndexOfDescriptionField(indexOfDescriptionField);
			// Clears any earlier "must choose" message now that a description index has been
			// saved.
			removeDescriptionMustBeChosenForReferenceMessage();
			
		} else {
			setDescriptionMustBeChosenForReferenceMessage();
		}

		return FevEditingMessages.NO_MESSAGE;
	}

	/**
	 * Only baseComponentData is known here. It adds the component data's own state to the layout,
	 * so its formatting controls appear inside this chooser.
	 */
	public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String idString) {
		if (idString.equalsIgnoreCase("baseComponentData")) {
			getComponentData().addStateToLayout(layout);
		}
		else {
			Log.fatal("Unknown subordinate ID (%s) to layout.", idString);
		}
		return FevEditingMessages.NO_MESSAGE;
	}

	public void pushStateIntoParseContext(String idString, FevParseContext parseContext) {
		checkID(idString, "referenceSet");
		// The referenced form is pushed only if it resolves, which lets the field chooser list
		// that form's fields.
		FevMasterForm referencedMasterForm = getFormRefAncillaryData().getReferencedMasterForm(parseContext.getDBState());
		if (referencedMasterForm != null)
			parseContext.pushMasterForm(referencedMasterForm);
	}

	public void popStateFromParseContext(String idString, FevParseContext parseContext) {
		checkID(idString, "referenceSet");
		// Unwinds the master form stack to the previous mark rather than popping a fixed count.
		parseContext.popMasterFormStackToPreviousMark();
	}
	
	/**
	 * Does nothing if a message with this ID is already present, so repeated calls never stack
	 * duplicates. Otherwise the text is looked up from the message script, tagged with the ID, and
	 * the collection returned by addEditingMessage is written back to the form ref.
	 */
	public void setDescriptionMustBeChosenForReferenceMessage() {
		FevFormRef formRef = (FevFormRef) getAtomicField();
		FevEditingMessages editingMessages = formRef.getEditingMessagesFromInstanceProperties();
		
		int errorMessageID = descriptionStackMustBeChosenForReferenceMessageID();
		if (editingMessages.hasMessageWithGivenID(errorMessageID)) return;
		
		FevString formStackMustBeChosenForReferenceMessage =
			FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "descriptionMustBeChosenForReference");
		FevTextEditingMessage textEditingMessage = new FevTextEditingMessage(formStackMustBeChosenForReferenceMessage);
		textEditingMessage.setErrorMessageID(errorMessageID);
		editingMessages = editingMessages.addEditingMessage(textEditingMessage);
		
		formRef.putEditingMessagesIntoInstanceProperties(editingMessages);
	}
	/**
	 * Removes the message with this ID. If errors remain, the messages are cleared and the
	 * remainder is written back. If no errors remain, all messages are cleared, including any
	 * non-error messages that were left.
	 */
	public void removeDescriptionMustBeChosenForReferenceMessage() {
		FevFormRef formRef = (FevFormRef) getAtomicField();
		FevEditingMessages editingMessages = formRef.getEditingMessagesFromInstanceProperties();
		
		editingMessages = editingMessages.getCopyWithMessageRemoved(descriptionStackMustBeChosenForReferenceMessageID());
		if (editingMessages.hasError()) {
			formRef.clearEditingMessages();
			formRef.putEditingMessagesIntoInstanceProperties(editingMessages);
		} else {
			formRef.clearEditingMessages();
		}
	}
	public static FevString getStaticMessageScript() {
		return new FevString(MESSAGE_SCRIPT);
	}
	/**
	 * This string must stay equal to the layout name declared in MESSAGE_SCRIPT, or the message
	 * text lookup will not find it.
	 */
	public static String getMessageLayoutID() {
		return "FormRefReferenceComponentMessages";
	}

}
