package com.lanrevel.fev.fevforms;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.versionedlists.FevVersionListable;
import com.lanrevel.database.versionedlists.FevVersionedNode;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.ancillary.FevFormAncillaryData;
import com.lanrevel.fev.ancillary.FevListFieldAncillaryData;
import com.lanrevel.fev.ancillary.atomicfielddata.FevPatternTextAncillaryData;
import com.lanrevel.fev.fevatomic.FevDateField;
import com.lanrevel.fev.fevatomic.FevTimestampField;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevatomic.fevcode.FevSequenceCode;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevatomic.text.FevPatternText;
import com.lanrevel.fev.fevatomic.text.FevTransactionType;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fev.fevlist.FevPostingList;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.formpanel.FevExportPanel;
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.fevgdi.formpanel.FevReportPanel;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.selection.FevMasterFormSetSelectionPage;
import com.lanrevel.fevgdi.translation.FevTranslatable;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockTerm;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.fevsystem.FevSystemProperties;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class FevMasterForm extends FevForm implements FevVersionListable, FevTranslatable {
	private static byte CURRENT_VERSION = 3;
	
	public static final int MAXIMUM_MASTER_FORM_FIELD_ERROR_ID = 1000;

	public static final int DUPLICATE_LABEL_ERROR_ID = 100;

	public static final int EMPTY_LABEL_ERROR_ID = 101;
	
	public static final FevString UNSET_FORM_NAME = new FevString("^^^");
	
	private final static String FORM_GRAPHICS_PROPERTY_NAME ="FORM_GRAPHICS"; 
	
	private static int typeConstant = 54;
	
	/**
	 * The values must stay contiguous from ENTITY to SUB_FORM, because isValidCreationFormKind
	 * tests them as a range.
	 */
	public static final int MASTER_FORM_KIND_UNINITIALIZED = -2;
	public static final int MASTER_FORM_KIND_NEW = -1;
	public static final int MASTER_FORM_KIND_ENTITY = 0;
	public static final int MASTER_FORM_KIND_TRANSACTION = 1;
	public static final int MASTER_FORM_KIND_CHOICE = 2;
	public static final int MASTER_FORM_KIND_SUB_FORM = 3;
	public static final int MASTER_FORM_KIND_CALENDAR = 4;
	public static final int MASTER_FORM_KIND_REPORT = 5;
	public static final int MASTER_FORM_KIND_CURRENCY_EXCHANGE = 6;
	public static final int MASTER_FORM_KIND_ORGANIZATION = 7;
	public static final int MASTER_FORM_KIND_EXPORT = 8;
	public static final int MASTER_FORM_KIND_REPORT_GRAPHICS = 9;
	
	
	/**
	 * Any new role has to be added to the list checked in setMasterFormSpecialRole, or setting it
	 * logs a fatal error.
	 */
	public static final int MASTER_FORM_SPECIAL_ROLE_NONE = 1000;
	public static final int MASTER_FORM_SPECIAL_ROLE_GL_ACCOUNT = 1001;
	public static final int MASTER_FORM_SPECIAL_ROLE_DIRECTOR = 1002;
	public static final int MASTER_FORM_SPECIAL_ROLE_REPORT = 1003;
	public static final int MASTER_FORM_SPECIAL_ROLE_CURRENCY_EXCHANGE = 1004;
	public static final int MASTER_FORM_SPECIAL_ROLE_ORGANIZATION = 1005;
	public static final int MASTER_FORM_SPECIAL_ROLE_EXPORT = 1006;
	

	/**
	 * This relies on the numeric order of the kind constants: only 0 to 3 (entity, transaction,
	 * choice, sub form) pass. Calendar, report and the later kinds are rejected, and so are the
	 * negative placeholder kinds.
	 */
	public static boolean isValidCreationFormKind(int formKind) {
		if (FevMasterForm.MASTER_FORM_KIND_ENTITY <= formKind
				&& formKind <= FevMasterForm.MASTER_FORM_KIND_SUB_FORM) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The central instance is taken from the current thread, so in central execution this must run
	 * on a thread bound to one.
	 */
	public static FevMasterForm getMasterFormFromFormType(FevString formType,
			FevDBState dbState) {
		if (FevMain.getFevMain().isCentralExecution()) {
			return FevCommonMain.getFevCentralInstanceMainFromCurrentThread()
					.getMasterForm(formType, dbState);
		}
		return FevLocalMain.getLocalMain()
				.getMasterForm(formType, dbState);
	}
	
	/**
	 * The main type is derived from the sub form type. In central execution the stored form is
	 * always used. Locally, a top level form open for editing takes precedence, so the sub form
	 * sees unposted edits. The stored form is the fallback when no selection page exists or
	 * nothing matches.
	 */
	public static FevMasterForm getMainMasterFormFromSubMasterFormFormType(
			FevString subMasterFormFormType, FevDBState dbState) {
		FevString mainMasterFormType = FevListFieldAncillaryData.getMainMasterFormTypeFromSubMasterFormType(subMasterFormFormType);
		if (FevMain.getFevMain().isCentralExecution()) {
			return FevCommonMain.getFevCentralInstanceMainFromCurrentThread()
					.getMasterForm(mainMasterFormType, dbState);
		}
		// In case the top level master form is being edited
		FevMasterFormSetSelectionPage masterFormSetSelectionPage = 
				FevLocalMain.getLocalMain().getFevOffice().getMasterFormSetSelectionPage();
		if (masterFormSetSelectionPage != null) {
			ArrayList<FevMasterForm>masterFormsBeingEdited = 
					masterFormSetSelectionPage.getTopLevelMasterFormsBeingEdited();
			for (FevMasterForm masterForm : masterFormsBeingEdited) {
				if (masterForm.getFormType().equals(mainMasterFormType)) {
					return masterForm;
				}
			}
		}
		return FevLocalMain.getLocalMain()
				.getMasterForm(mainMasterFormType, dbState);
	}

	private FevDBState dbState;

	private FevVersionedNode versionedNode;

	private FevString formType;

	/**
	 * This stays UNINITIALIZED until an initialize method or setMasterFormKind assigns a kind.
	 */
	private int masterFormKind = MASTER_FORM_KIND_UNINITIALIZED;
	
	private int masterFormSpecialRole;

	private FevMasterFormPanel masterFormPanel;
	
	private FevReportPanel reportPanel;
	
	private FevExportPanel exportPanel;

	private boolean newMasterForm;

	private boolean selectionListCreated = true;

	private FevMasterForm originalMasterForm;
	
	private FevMasterForm topLevelMasterForm;
	
	private boolean template = false;

	private FevString templateFormType = FevString.EMPTY;
	
	/**
	 * This stays null until the first getFieldIndexFromCache call.
	 */
	private HashMap<FevString, Integer> cachedFieldIndices;
	
	/**
	 * This is a caret-delimited layout script holding named message entries. Lookups such as
	 * getMessageText(getMessageLayoutID(), key) depend on the key names written here.
	 */
	private static final String MESSAGE_SCRIPT = "^layout:"
			+ "MasterFormMessages"
			+ "^"
			+ "^view:messages^"
			+ "^message:NoLabel:"
			+ "I'm so sorry but you have issued strict orders\n"
			+ "that the label of a field must have at least one character."
			+ "^"
			+ "^message:Conflicting Label:"
			+ "I'm so sorry but I cannot obey your command as you have issued strict orders\n"
			+ "that the label of this field (~field name~) cannot be overly similar to the label of another field\n"
			+ "(~other field name~) on this form."
			+ "^"
			+ "^message:Conflicting LabelVoided:"
			+ "I'm so sorry but I cannot obey your command as you have issued strict orders\n"
			+ "that the label of the field (~field name~) cannot be overly similar to the label of a VOIDED field (~other field name~) on this form."
			+ "^"
			+ "^message:ExceedsMaxNumberFields:"
			+ "I'm so sorry but I cannot obey your command as you have issued strict orders\n"
			+ "that there cannot be more than ~maxNumberFields~ in this form."
			+ "^"
			+ "^message:codeFieldWidgetLabel:CODE"
			+ "^"
			+ "^message:descriptionFieldWidgetLabel:DESCRIPTION"
			+ "^"
			+ "^message:textFieldWidgetLabel:NOTE"
			+ "^"
			+ "^message:quantityFieldWidgetLabel:QUANTITY"
			+ "^"
			+ "^message:detailLinesFieldWidgetLabel:DETAIL LINES"
			+ "^"
			+ "^message:patternTextFieldWidgetLabel:PATTERN TEXT"
			+ "^"
			+ "^message:dateFieldWidgetLabel:DATE"
			+ "^"
			+ "^message:timestampFieldWidgetLabel:DATE/TIME"
			+ "^"
			+ "^message:formRefFieldWidgetLabel:FORM REFERENCE"
			+ "^"
			+ "^message:choiceRefFieldWidgetLabel:CHOICE"
			+ "^"
			+ "^message:actionFieldWidgetLabel:ACTION"
			+ "^"
			+ "^message:stapledFileFieldWidgetLabel:STAPLED FILE"
			+ "^"
			+ "^message:entityFormKindDescription:Entity"
			+ "^"
			+ "^message:transactionFormKindDescription:Transaction"
			+ "^"
			+ "^message:calendarFormKindDescription:Calendar"
			+ "^"
			+ "^message:reportFormKindDescription:Report"
			+ "^"
			+ "^message:currencyExchangeKindDescription:Currency Exchange"
			+ "^"
			+ "^message:organizationKindDescription:Organization"
			+ "^"
			+ "^message:organizationFormName:ORGANIZATION"
			+ "^"
			+ "^message:GLPostingDescriptionDefaultText:xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx"
			+ "^"
			+ "^message:GLPostingDescriptionInitialText:GL POSTING DESCRIPTION "
			+ "^"
			+ "^/view^" 
			+ "^/layout^"
			;
	
	/**
	 * dbState is still null here because nothing has assigned it yet, so the default values are
	 * computed without a database state. The ancillary data is made mutable only long enough to
	 * set the defaults and the 650 by 240 size, then locked again before it is attached.
	 */
	public FevMasterForm() {
		setVersion(CURRENT_VERSION);
		FevFormAncillaryData formAncillaryData = new FevFormAncillaryData(this);
		formAncillaryData.setImmutable(false);
		formAncillaryData.setDefaultValues(null, dbState);
		formAncillaryData.setSize(new FevDimension(650, 240));
		formAncillaryData.setImmutable(true);
		setFormAncillaryData(formAncillaryData);
	}
	
	/**
	 * For a sub master form, returns the top level master form that was set
	 * explicitly, if any; otherwise looks it up from this form's type, preferring
	 * a top level master form that is being edited over the posted one.
	 */
	public FevMasterForm getTopLevelMasterForm(FevDBState dbState) {
		// Only valid on a sub master form. An explicitly set top level form wins over a lookup.
		if (!isSubMasterForm()) {
			Log.fatal("Cannot get the top level master form for a top level master form");
		}
		if (topLevelMasterForm != null) {
			return topLevelMasterForm;
		}
		return FevMasterForm.getMainMasterFormFromSubMasterFormFormType(
				getFormType(), dbState); 
	}
	
	public void setTopLevelMasterForm(FevMasterForm topLevelMasterForm) {
		this.topLevelMasterForm = topLevelMasterForm;
	}
	
	@Override
	public FevDataEntryTopForm getContainingDataEntryTopFormForm() {
		// A master form has no containing data entry form. Callers must not reach this.
		Log.fatal("Should not be called on FevMasterForm");
		return null;
	}

	@Override
	public FevForm getContainingTopLevelForm() {
		return this;
	}

	@Override
	public boolean isTopLevel() {
		// Every kind except SUB_FORM, including UNINITIALIZED, counts as top level.
		return !isSubMasterForm();
	}

	@Override
	public FevFieldPath getFieldPath() {
		// A top level form sits at the root, so its path is empty.
		return new FevFieldPath();
	}

	@Override
	public FevDBState getDBState() {
		return dbState;
	}

	public void setDBState(FevDBState dbState) {
		this.dbState = dbState;
	}

	public boolean isNewMasterForm() {
		return newMasterForm;
	}

	public void setNewMasterForm(boolean newMasterForm) {
		this.newMasterForm = newMasterForm;
	}

	public boolean isSelectionListCreated() {
		return selectionListCreated;
	}

	public void setSelectionListCreated(boolean selectionListCreated) {
		this.selectionListCreated = selectionListCreated;
	}

	@Override
	public FevVersionedNode getVersionedNode() {
		return versionedNode;
	}

	@Override
	public void setVersionedNode(FevVersionedNode versionedNode) {
		this.versionedNode = versionedNode;
	}

	/**
	 * This recurses into the member master form of every list field, so the depth follows the
	 * nesting of list fields. The first data-transforming field found ends the search.
	 */
	public boolean isDataTransforming() {
		Iterator<FevField> i = fieldList.iterator();
		while (i.hasNext()) {
			FevField field = (FevField) i.next();
			if (field.getFieldAncillaryData().isDataTransforming()) {
				return true;
			} else if (field.isListField()) {
				FevListField listField = (FevListField) field;
				FevMasterForm memberMasterForm = listField
						.getListFieldAncillaryData().getMemberMasterForm(false);
				if (memberMasterForm.isDataTransforming()) {
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean hasPatternTextFieldsWithSequenceSubComponents() {
		return (getPatternTextFieldsWithSequentialSubComponents().size() > 0);
	}
	
	/**
	 * Indices are returned in fieldList order. The list is empty when no pattern text field has
	 * sequential sub components.
	 */
	public ArrayList<Integer> getPatternTextFieldsWithSequentialSubComponents() {
		ArrayList<Integer> fieldsWithSequentialSubComponents = new ArrayList<Integer>();
		for (int fieldIndex=0; fieldIndex< fieldList.size();fieldIndex++) {
			FevField field = fieldList.get(fieldIndex);
			if (field.isPatternText()) {
				FevPatternText patternText = (FevPatternText) field;
				FevPatternTextAncillaryData patternTextAncillaryData = patternText.getPatternTextAncillaryData();
				if (patternTextAncillaryData.hasSequentialSubComponents()) {
					fieldsWithSequentialSubComponents.add(fieldIndex);
				}
			}
		}
		return fieldsWithSequentialSubComponents;
	}

	@Override
	public FevString getFormCode() {
		return getFormType();
	}
	
	/**
	 * The cache is built from fieldList on the first call and is never rebuilt here, so labels
	 * added or renamed afterwards are not found. With duplicate labels the later index wins,
	 * because put overwrites. An unknown label returns -1.
	 */
	public int getFieldIndexFromCache(FevString fieldName) {
		if (cachedFieldIndices == null) {
			cachedFieldIndices = new HashMap<FevString, Integer>(0);
			for(int i=0;i<fieldList.size();i++) {
				cachedFieldIndices.put(fieldList.get(i).getLabel(), i);
			}
		}
		Integer intObject = cachedFieldIndices.get(fieldName);
		if (intObject == null) {
			return -1;
		} else {
			return intObject.intValue();
		}
	}

	/**
	 * This clears the being-edited flag on every definition field's expression when the form is
	 * posted.
	 */
	public void beingPosted() {
		for (FevField field : fieldList) {
			if (field.isDefinitionField()) {
				FevDefinitionField definitionField = (FevDefinitionField) field;
				definitionField.getDefinitionExpression().setBeingEdited(false,dbState);
			}
		}
	}
	
	public boolean isSubMasterForm() {
		return masterFormKind == MASTER_FORM_KIND_SUB_FORM;
	}

	public boolean canHaveFolder() {
		return masterFormKind == MASTER_FORM_KIND_ENTITY
				|| masterFormKind == MASTER_FORM_KIND_TRANSACTION;
	}
	
	public int getMasterFormSpecialRole() {
		return masterFormSpecialRole;
	}

	/**
	 * The accepted values are exactly the seven MASTER_FORM_SPECIAL_ROLE constants, 1000 to 1006.
	 */
	public void setMasterFormSpecialRole(int masterFormSpecialRole) {
		if (masterFormSpecialRole != MASTER_FORM_SPECIAL_ROLE_GL_ACCOUNT 
				&& masterFormSpecialRole != MASTER_FORM_SPECIAL_ROLE_DIRECTOR
				&& masterFormSpecialRole != MASTER_FORM_SPECIAL_ROLE_REPORT
				&& masterFormSpecialRole != MASTER_FORM_SPECIAL_ROLE_EXPORT
				&& masterFormSpecialRole != MASTER_FORM_SPECIAL_ROLE_NONE
				&& masterFormSpecialRole != MASTER_FORM_SPECIAL_ROLE_CURRENCY_EXCHANGE
				&& masterFormSpecialRole != MASTER_FORM_SPECIAL_ROLE_ORGANIZATION) {
			Log.fatal("Unrecognized special role indicator: %d", masterFormSpecialRole);
		}
		this.masterFormSpecialRole = masterFormSpecialRole;
	}

	public boolean isSpecialRoleGLAccount() {
		return (masterFormSpecialRole == MASTER_FORM_SPECIAL_ROLE_GL_ACCOUNT);
	}
	
	public boolean isSpecialRoleDirector() {
		return (masterFormSpecialRole == MASTER_FORM_SPECIAL_ROLE_DIRECTOR);
	}
	
	
	/**
	 * The director access type is matched by prefix, so any form type starting with it counts as a
	 * system form.
	 */
	public boolean isSystemMasterForm() {
		return getFormType().equals(FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE) 
				|| getFormType().equals(FevFormAndFieldCharacteristics.DIRECTOR_GROUP_FORM_TYPE)
				|| getFormType().startsWith(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_FORM_TYPE);
	}
	
	public boolean isSystemOrCalendarMasterForm() {
		return (isSystemMasterForm() || isCalendarMasterForm());
	}
	
	public boolean isSpecialMasterForm() {
		return (isSystemOrCalendarMasterForm() 
				|| isPostingForm()
				|| isCurrencyExchangeMasterForm());
	}

	/**
	 * The code field label is the form name, a space and the message suffix. For example, form
	 * name CUSTOMER and suffix CODE give "CUSTOMER CODE". The form name must therefore be set
	 * before this call.
	 */
	public void initializeEntityFields() {
		FevCode code = new FevCode(this);
		/*
		 * The default code field label is the form name followed by
		 * the suffix from the message text.
		 */
		FevString defaultCodeSuffix = FevLayoutScriptManager
				.getMessageText("CodeFieldMessages",
						"Default Code Field Name Suffix");
		FevString defaultCodeLabel = getFormName().concat(
				FevChar.SPACE).concat(defaultCodeSuffix);
		code.createDefaultFieldAncillaryData(defaultCodeLabel);
		addNewField(code);
		code.setVariety(1);
		code.setPosition(new FevPoint(10, 10));
		// The index is looked up by label, so this must come after addNewField.
		int codeFieldIndex = getFieldIndex(defaultCodeLabel);
		// First, next and previous focus all point at the code field, so focus stays on it while
		// it is the only placed field.
		getFormAncillaryData().setFirstFocusFieldIndex(codeFieldIndex);
		code.getFieldAncillaryData().setNextFocusFieldIndex(codeFieldIndex);
		code.getFieldAncillaryData().setPreviousFocusFieldIndex(codeFieldIndex);
		code.getCodeInputSpecification().getCodeSubComponentData(0).setNewSubComponent(true);
		
		FevTimestampField entryTimestampField = new FevTimestampField(this);
		entryTimestampField
				.createDefaultFieldAncillaryData(FevFormAndFieldCharacteristics.FIELD_LABEL_ENTRY_TIMESTAMP);
		// The system fields are placed at negative coordinates, above and to the left of the form
		// origin, unlike the code field at (10, 10).
		entryTimestampField.setPosition(new FevPoint(-100, -100));
		entryTimestampField.setVariety(2);
		addNewField(entryTimestampField);

		FevDescription entryDirectorField = new FevDescription(this);
		entryDirectorField
				.createDefaultFieldAncillaryData(FevFormAndFieldCharacteristics.FIELD_LABEL_ENTRY_DIRECTOR);
		entryDirectorField.setPosition(new FevPoint(-100, -100));
		entryDirectorField.setVariety(2);
		addNewField(entryDirectorField);
		// The kind is set only after all the fields are added, so isSubMasterForm and
		// canHaveFolder reflect the old kind while they are being built.
		setMasterFormKind(MASTER_FORM_KIND_ENTITY);
	}

	/**
	 * This creates the fixed transaction fields in order. Only the transaction date gets a visible
	 * position, at (10, 10). The others use negative coordinates like the entity system fields.
	 */
	public void initializeTransactionFields() {
		int verticalPos = 10;
		FevSequenceCode sequenceCode = new FevSequenceCode(this);
		sequenceCode
				.createDefaultFieldAncillaryData(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_SEQUENCE_NUMBER);
		sequenceCode.setVariety(2);
		sequenceCode.setPosition(new FevPoint(-100, -100));
		addNewField(sequenceCode);
		
		FevAccountingPeriodRef period = new FevAccountingPeriodRef(this);
		period.createDefaultFieldAncillaryData(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_ACCOUNTING_PERIOD);
		period.setPosition(new FevPoint(-100, -100));
		period.setVariety(2);
		addNewField(period);

		FevTransactionType transactionType = new FevTransactionType(this);
		transactionType
				.createDefaultFieldAncillaryData(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_TYPE);
		transactionType.setVariety(2);
		transactionType.setPosition(new FevPoint(-100, -100));
		addNewField(transactionType);

		FevTimestampField entryTimestampField = new FevTimestampField(this);
		entryTimestampField
				.createDefaultFieldAncillaryData(FevFormAndFieldCharacteristics.FIELD_LABEL_ENTRY_TIMESTAMP);
		entryTimestampField.setPosition(new FevPoint(-100, -100));
		entryTimestampField.setVariety(2);
		addNewField(entryTimestampField);

		FevDescription entryDirectorField = new FevDescription(this);
		entryDirectorField
				.createDefaultFieldAncillaryData(FevFormAndFieldCharacteristics.FIELD_LABEL_ENTRY_DIRECTOR);
		entryDirectorField.setPosition(new FevPoint(-100, -100));
		entryDirectorField.setVariety(2);
		addNewField(entryDirectorField);

		FevDateField transactionDateField = new FevDateField(this);
		transactionDateField
				.createDefaultFieldAncillaryData(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_TRANSACTION_DATE);
		transactionDateField.setVariety(1);
		transactionDateField.setPosition(new FevPoint(10, verticalPos));
		verticalPos = verticalPos + FevSystemProperties.getDefaultfevAtomicPanelHeight() + 10;
		addNewField(transactionDateField);

		FevPostingList postingList = new FevPostingList(this);
		postingList
				.createDefaultFieldAncillaryData(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_POSTINGS);
		postingList.setVariety(2); 
		postingList.setPosition(new FevPoint(-100, -100));
		addNewField(postingList);

		
		/*
		 * First we create the textBlockExpression with a nominal size.
		 */
		FevTextBlockExpression glPostingTextBlockExpression = new FevTextBlockExpression(null);
		// A nominal size of 32 characters by 1 line is converted to pixels before any term is
		// added.
		glPostingTextBlockExpression.setPixelSizeFromNominalCharacterSize(
				new FevDimension(32,1));
		/*
		 * Then we create the appropriate text block term
		 */
		FevString defaultText = FevLayoutScriptManager.getMessageText(FevMasterForm.getMessageLayoutID(),
				"GLPostingDescriptionInitialText");
		FevTextBlockTerm defaultTextBlockTerm =  new FevTextBlockTerm(glPostingTextBlockExpression,defaultText);
		glPostingTextBlockExpression.addTextBlockTerm(defaultTextBlockTerm);
		/*
		 * Then we add the description field that holds this automatically
		 * created expression.
		 */
		FevDefinitionField glPostingDescriptionDefinitionField = new FevDefinitionField(this, glPostingTextBlockExpression);
		// The expression was created with a null owner because the field that holds it needs the
		// expression first. The owner is linked back here to close the pair.
		glPostingTextBlockExpression.setOwnerField(glPostingDescriptionDefinitionField);
		glPostingDescriptionDefinitionField.createDefaultFieldAncillaryData(
				FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_GL_POSTING_DESCRIPTION);
		addNewField(glPostingDescriptionDefinitionField);
		
		setMasterFormKind(MASTER_FORM_KIND_TRANSACTION);
	}
	
	/**
	 * Labels are replaced in place with their translated display form. The form name field keeps
	 * its internal label.
	 */
	public void convertInternalLabelsToDisplayLabels() {
		ArrayList<FevField> fields = getFieldList();
		for (FevField field : fields) {
			FevString label = field.getLabel();
			// The form name field label is not translated
			if (label.equals(FevFormAndFieldCharacteristics.FORM_NAME_LABEL)) {
				continue;
			}
			FevString displayLabel = FevFormAndFieldCharacteristics.translateLabel(label);
			field.setLabel(displayLabel);
		}
	}

}
