/*
 * Models a master form: the field layout from which data entry forms, or the elements of a list
 * field, are created. It is held as an ordered field list inherited from FevForm, and a field's
 * position in that list is the index used everywhere else. Fields enter through addNewField, which
 * may create field procedures and links focusable fields into a circular tab ring kept as next and
 * previous indices in each field's ancillary data; first focus -1 means an empty ring and -3 marks
 * a field outside it. deleteField and detachFieldFromTabOrdering keep those indices in step, and
 * hasValidTabOrdering audits them. Forms are read and written as a marker-framed stream in four
 * layout versions, and editing works on a copy built by getCopyOfMasterFormForEditing. Other
 * methods build panels by form kind, trace dependencies on fields of other forms, gather context
 * reference paths, and expose text for translation, import-script lines and JSON.
 */
package com.lanrevel.fev.fevforms;

import com.lanrevel.database.central.indelibase.FevIndeliBase;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.request.central.FevMasterFormInfo;
import com.lanrevel.database.versionedlists.FevReferenceLocation;
import com.lanrevel.database.versionedlists.FevVersionListable;
import com.lanrevel.database.versionedlists.FevVersionedNode;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.ancillary.FevActionFieldAncillaryData;
import com.lanrevel.fev.ancillary.FevChoiceFieldAncillaryData;
import com.lanrevel.fev.ancillary.FevFieldAncillaryData;
import com.lanrevel.fev.ancillary.FevFormAncillaryData;
import com.lanrevel.fev.ancillary.FevListFieldAncillaryData;
import com.lanrevel.fev.ancillary.atomicfielddata.FevCodeAncillaryData;
import com.lanrevel.fev.ancillary.atomicfielddata.FevDescriptionAncillaryData;
import com.lanrevel.fev.ancillary.atomicfielddata.FevPatternTextAncillaryData;
import com.lanrevel.fev.ancillary.component.FevLabelComponentData;
import com.lanrevel.fev.ancillary.component.data.FevDescriptionDataComponentData;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.FevDateField;
import com.lanrevel.fev.fevatomic.FevTimestampField;
import com.lanrevel.fev.fevatomic.fevaction.FevActionField;
import com.lanrevel.fev.fevatomic.fevchoice.FevChoice;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevatomic.fevcode.FevSequenceCode;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevatomic.fevexpression.FevExportField;
import com.lanrevel.fev.fevatomic.fevexpression.FevFieldProcedureField;
import com.lanrevel.fev.fevatomic.fevexpression.FevFormProcedureField;
import com.lanrevel.fev.fevatomic.fevexpression.FevProcedureField;
import com.lanrevel.fev.fevatomic.fevexpression.FevReportField;
import com.lanrevel.fev.fevatomic.fevexpression.FevSubProcedureField;
import com.lanrevel.fev.fevatomic.inputspecification.code.FevCodeDataSubComponentSpecification;
import com.lanrevel.fev.fevatomic.reference.FevFormRef;
import com.lanrevel.fev.fevatomic.reference.FevReferencing;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevatomic.text.FevPatternText;
import com.lanrevel.fev.fevatomic.text.FevTransactionType;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fev.fevforms.translation.FevMasterFormChoiceTranslatableItem;
import com.lanrevel.fev.fevforms.translation.FevMasterFormGraphicTextTranslatableItem;
import com.lanrevel.fev.fevforms.translation.FevMasterFormLabelTranslatableItem;
import com.lanrevel.fev.fevforms.translation.FevMasterFormSpecialFieldTranslatableItem;
import com.lanrevel.fev.fevforms.translation.FevMasterFormTextBlockTextTranslatableItem;
import com.lanrevel.fev.fevforms.translation.FevMasterFormTranslatableChoiceTextPath;
import com.lanrevel.fev.fevforms.translation.FevMasterFormTranslatableGraphicTextPath;
import com.lanrevel.fev.fevforms.translation.FevMasterFormTranslatableLabelTextPath;
import com.lanrevel.fev.fevforms.translation.FevMasterFormTranslatableSpecialFieldTextPath;
import com.lanrevel.fev.fevforms.translation.FevMasterFormTranslatableTextBlockTextPath;
import com.lanrevel.fev.feviterator.FevMasterFormInfoIterator;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fev.fevlist.FevPostingList;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.fev.type.FevTypeParameterFormType;
import com.lanrevel.fev.type.FevTypeParameterMasterFormSpec;
import com.lanrevel.fev.type.FevTyped;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.fevguicomponent.scrollbar.FevScrollBar;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.listpanel.FevListPanel;
import com.lanrevel.fevgdi.fieldwidget.FevCreateFieldWidget;
import com.lanrevel.fevgdi.formpanel.FevExportPanel;
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.fevgdi.formpanel.FevMasterMainFormPanel;
import com.lanrevel.fevgdi.formpanel.FevMasterSubFormPanel;
import com.lanrevel.fevgdi.formpanel.FevReportPanel;
import com.lanrevel.fevgdi.formset.FevExportSet;
import com.lanrevel.fevgdi.formset.FevMasterFormSet;
import com.lanrevel.fevgdi.formset.FevReportSet;
import com.lanrevel.fevgdi.importer.FevImportScriptCommand;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.selection.FevMasterFormSetSelectionPage;
import com.lanrevel.fevgdi.translation.FevTranslatable;
import com.lanrevel.fevgdi.translation.FevTranslatableItem;
import com.lanrevel.fevgdi.translation.FevTranslationPane;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPathComponent;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPath;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockTerm;
import com.lanrevel.fevparser.statement.FevAttachStatement;
import com.lanrevel.fevparser.statement.FevPostStatement;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.fevparser.statement.FevStatement;
import com.lanrevel.fevparser.statement.report.FevReportGraphicTextPath;
import com.lanrevel.fevparser.statement.report.FevReportStatement;
import com.lanrevel.fevparser.statement.report.FevReportTextBlockTextPath;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.fevsystem.FevSystemProperties;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.pagegraphics.FevPageGraphics;
import com.lanrevel.pagegraphics.FevPageGraphicsFormat;
import com.lanrevel.pagegraphics.FevPageGraphicsTypedObject;
import com.lanrevel.pagegraphics.FevPageTextGraphicFormat;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.editingmessages.FevEditingMessage;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.text.editingmessages.FevIDEditingMessage;
import com.lanrevel.text.editingmessages.FevTextEditingMessage;
import com.lanrevel.text.json.value.FevJSONConstantValue;
import com.lanrevel.text.json.value.FevJSONNumberValue;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A master form: it counts and filters its fields, fills in missing procedures and the delete
 * button, offers create-field widgets by form kind, and edits its form name and labels.
 *
 * Master form that builds the import script's field-definition lines, lists its translatable text
 * by category, and encodes its summary and field metadata as JSON.
 */
public class FevMasterForm extends FevForm implements FevVersionListable, FevTranslatable {
	/**
	 * Stream layout version. The constructor stamps it on new forms, and readSpecializedData
	 * stamps it on every form after a read. writeSpecializedData always emits the layout that
	 * readSpecializedData_V3 parses, so raising this number needs a matching change to the writer
	 * and a new case in the reader dispatch.
	 */
	private static byte CURRENT_VERSION = 3;
	
	public static final int MAXIMUM_MASTER_FORM_FIELD_ERROR_ID = 1000;

	/**
	 * Error ID given to the label clash message in
	 * checkValidityOfLabelForNewFieldAndPutMessageIntoFieldInstanceProperties, which later removes
	 * messages with this ID once the clash is gone. That method writes the literal 100 rather than
	 * this constant, so both must change together.
	 */
	public static final int DUPLICATE_LABEL_ERROR_ID = 100;

	/**
	 * Error ID of the empty-label message. The same label check later removes messages with the
	 * literal 101 before re-storing the rest, so this value and that literal must agree.
	 */
	public static final int EMPTY_LABEL_ERROR_ID = 101;
	
	public static final FevString UNSET_FORM_NAME = new FevString("^^^");
	
	/**
	 * Holds the same key text that updateGraphicsInFormInstanceProperties and
	 * getPageGraphicsFromInstanceProperties spell out as a literal when they store and fetch the
	 * page graphics.
	 */
	private final static String FORM_GRAPHICS_PROPERTY_NAME ="FORM_GRAPHICS"; 
	
	/**
	 * Type constant returned by getTypeConstant and combined with the master form spec to build
	 * the FevType returned by getType.
	 */
	private static int typeConstant = 54;
	
	/**
	 * Values held in masterFormKind. Many methods compare against the bare numbers rather than
	 * these names: getCreateFieldWidgets switches on 0, 1, 3, 4, 7 and 9, isReportMasterForm tests
	 * 5 and createMasterFormPanel tests 3, 5, 6 and 8. Renumbering a constant therefore also means
	 * updating those literals.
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
	 * Values accepted by setMasterFormSpecialRole; it logs any other value as fatal. The stream
	 * readers assign masterFormSpecialRole directly, so a stored role never passes through that
	 * check. Until it is set or read, the field holds 0, which is not one of these roles.
	 */
	public static final int MASTER_FORM_SPECIAL_ROLE_NONE = 1000;
	public static final int MASTER_FORM_SPECIAL_ROLE_GL_ACCOUNT = 1001;
	public static final int MASTER_FORM_SPECIAL_ROLE_DIRECTOR = 1002;
	public static final int MASTER_FORM_SPECIAL_ROLE_REPORT = 1003;
	public static final int MASTER_FORM_SPECIAL_ROLE_CURRENCY_EXCHANGE = 1004;
	public static final int MASTER_FORM_SPECIAL_ROLE_ORGANIZATION = 1005;
	public static final int MASTER_FORM_SPECIAL_ROLE_EXPORT = 1006;
	

	/**
	 * Accepts kinds 0 through 3 inclusive: entity, transaction, choice and sub form. The two
	 * negative markers and every kind from calendar (4) upward return false.
	 */
	public static boolean isValidCreationFormKind(int formKind) {
		if (FevMasterForm.MASTER_FORM_KIND_ENTITY <= formKind
				&& formKind <= FevMasterForm.MASTER_FORM_KIND_SUB_FORM) {
			return true;
		} else {
			return false;
		}
	}

	public static FevMasterForm getMasterFormFromFormType(FevString formType,
			FevDBState dbState) {
		// On central execution the form comes from the central instance bound to the current
		// thread; in every other process it comes from the local main.
		if (FevMain.getFevMain().isCentralExecution()) {
			return FevCommonMain.getFevCentralInstanceMainFromCurrentThread()
					.getMasterForm(formType, dbState);
		}
		return FevLocalMain.getLocalMain()
				.getMasterForm(formType, dbState);
	}
	
	public static FevMasterForm getMainMasterFormFromSubMasterFormFormType(
			FevString subMasterFormFormType, FevDBState dbState) {
		// The main form type is derived from the sub form type before any lookup. On central
		// execution the central instance answers directly. Locally, a top level master form open
		// for editing in the selection page wins over the stored one, so a lookup sees edits that
		// are not yet posted. With no selection page, or no edited form of that type, the local
		// main's copy is returned.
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

	// Purpose:
	//		This holds references about the database state of this master form. It must
	//		include the database version of the master form.
	// Requirements:
	//		- It holds the database state of this master form.
	//		- The database version can be cache in this dbState as well.
	private FevDBState dbState;

	/**
	 * Node in a versioned list, set through the FevVersionListable interface.
	 * getCopyOfMasterFormForEditing hands the same node object to the copy it builds.
	 */
	private FevVersionedNode versionedNode;

	// Purpose:
	//		This field holds the type of the form and along with the db date (version),
	//		uniquely identifies the master form in Formever.
	/**
	 * master forms represent the structure of a data entry form, or, 
	 * for sub forms, the structure of an element of a list field
	 */
	private FevString formType;

	// Purpose:
	//		This denotes what kind of master form this is. There are several breakups for
	//		the master form kinds. These breakdowns are the reason this information is
	//		included.
	private int masterFormKind = MASTER_FORM_KIND_UNINITIALIZED;
	
	/**
	 * One of the MASTER_FORM_SPECIAL_ROLE values once set. The procedure-creating methods skip
	 * forms whose role is 1003 or 1006, or whose value is 6.
	 */
	private int masterFormSpecialRole;

	/**
	 * The create methods set only one of the three panel fields, depending on kind: sub forms and
	 * ordinary forms get masterFormPanel, kind 5 gets reportPanel and kind 8 gets exportPanel. The
	 * plain getter for each logs a fatal error when its field is null;
	 * getPossiblyNullMasterFormPanel and hasMasterFormPanel are the null-tolerant ways in.
	 */
	private FevMasterFormPanel masterFormPanel; // compiled GUI for master form
	
	private FevReportPanel reportPanel;
	
	private FevExportPanel exportPanel; // compiled GUI for export

	/**
	 * Only a true value permits setFormTypeFromFormName; calling it on a form not marked new is
	 * logged as fatal.
	 */
	private boolean newMasterForm;

	/**
	 * Starts true and is persisted from stream version 1 on. A version 0 stream never touches it,
	 * so such forms keep this default.
	 */
	private boolean selectionListCreated = true;

	private FevMasterForm originalMasterForm; // for copy of master form for editing
	
	/**
	 * Explicit top level form for a sub master form. When it is null, getTopLevelMasterForm looks
	 * the form up from this form's type again on every call.
	 */
	private FevMasterForm topLevelMasterForm;
	
	/**
	 * Only stream version 3 reads the template flag and template form type. Older streams keep
	 * false and the empty string, and writeSpecializedData always writes both.
	 */
	private boolean template = false;

	private FevString templateFormType = FevString.EMPTY;
	
	/**
	 * Map from label to field-list index, built lazily by getFieldIndexFromCache and rebuilt after
	 * each stream read. It reflects the field list as it stood when it was built; addNewField,
	 * deleteField and the relabelling methods leave it as it is.
	 */
	private HashMap<FevString, Integer> cachedFieldIndices;
	
	/**
	 * Message layout text in the caret-delimited script form, with the same layout name and the
	 * same message keys as getStaticMessageScript. The ~field name~, ~other field name~ and
	 * ~maxNumberFields~ parts are proxies filled in when a message is fetched.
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
	 * Stamps the current stream version and gives the form a default ancillary data set. The
	 * ancillary data is made mutable only long enough to apply defaults and the 650 by 240 size,
	 * then made immutable again before it is attached. No assignment to dbState has run yet, so
	 * setDefaultValues receives null here.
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
		// Only sub master forms have a top level form; calling this on any other kind is logged as
		// fatal. An explicitly set top level form is returned before any lookup.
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
		// A master form is not a data entry form, so it has no containing data entry top form; the
		// call is logged as fatal and null is returned.
		Log.fatal("Should not be called on FevMasterForm");
		return null;
	}

	@Override
	public FevForm getContainingTopLevelForm() {
		return this;
	}

	@Override
	public boolean isTopLevel() {
		return !isSubMasterForm();
	}

	@Override
	public FevFieldPath getFieldPath() {
		// A master form is addressed by an empty field path, and getFieldProcedures matches
		// procedure owners against paths built this way.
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

	public boolean isDataTransforming() {
		// Returns true as soon as any field's ancillary data reports data transformation. For a
		// list field that does not transform itself, the member master form is checked in turn,
		// recursively, so transformation anywhere in a nested sub form counts for this form too.
		Iterator<FevField> i = fieldList.iterator();
		while (i.hasNext()) {
			FevField field = i.next();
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
	
	public ArrayList<Integer> getPatternTextFieldsWithSequentialSubComponents() {
		ArrayList<Integer> fieldsWithSequentialSubComponents = new ArrayList<Integer>();
		// Collects positions in fieldList, not labels, of pattern text fields whose ancillary data
		// has sequential sub components. The positions hold only until the field list changes;
		// hasPatternTextFieldsWithSequenceSubComponents only tests whether the list is empty.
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
	
	public int getFieldIndexFromCache(FevString fieldName) {
		// On first use, maps every field label to its index. When two fields share a label, the
		// later index overwrites the earlier one. A label absent from the map returns -1. Example:
		// fields [Code, Date, Note] give Date → 1 and Amount → -1.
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

	public void beingPosted() {
		// Clears the being-edited flag on every definition field's expression, passing this form's
		// dbState. Fields of other kinds are untouched.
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

	public void setMasterFormSpecialRole(int masterFormSpecialRole) {
		// Seven roles are accepted, in any order of the checks; the test runs before the value is
		// stored.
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
	 * System forms are matched by form type alone: the director and director group types must
	 * match exactly, and any type that begins with the director access type also counts.
	 */
	public boolean isSystemMasterForm() {
		return getFormType().equals(FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE) 
				|| getFormType().equals(FevFormAndFieldCharacteristics.DIRECTOR_GROUP_FORM_TYPE)
				|| getFormType().startsWith(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_FORM_TYPE);
	}
	
	public boolean isSystemOrCalendarMasterForm() {
		return (isSystemMasterForm() || isCalendarMasterForm());
	}
	
	/**
	 * Combines the system check, the calendar kind, the GL postings form type and the currency
	 * exchange kind. A form can be special through its type even when its kind says otherwise.
	 */
	public boolean isSpecialMasterForm() {
		return (isSystemOrCalendarMasterForm() 
				|| isPostingForm()
				|| isCurrencyExchangeMasterForm());
	}

	/**
	 * Builds the default fields of a new entity form. The code field's label is the form name, a
	 * space and the suffix from the CodeFieldMessages layout, so the form name field must already
	 * exist; getFormName logs a fatal error without it. Since requiresFieldProcedures reads the
	 * form type, the type should also be set before this runs.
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
		// Once the code field has been added, it is made visible at (10,10) and set as the only
		// member of the tab ring: it becomes the form's first focus and its own next and previous
		// field. Its first code sub component is marked new.
		code.setVariety(1);
		code.setPosition(new FevPoint(10, 10));
		int codeFieldIndex = getFieldIndex(defaultCodeLabel);
		getFormAncillaryData().setFirstFocusFieldIndex(codeFieldIndex);
		code.getFieldAncillaryData().setNextFocusFieldIndex(codeFieldIndex);
		code.getFieldAncillaryData().setPreviousFocusFieldIndex(codeFieldIndex);
		code.getCodeInputSpecification().getCodeSubComponentData(0).setNewSubComponent(true);
		
		// Entry timestamp and entry director are hidden bookkeeping fields, both variety 2 and
		// parked at the negative position (-100,-100).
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
		// The kind is set only after every field exists, so while the fields are being built the
		// form still reports the uninitialized kind.
		setMasterFormKind(MASTER_FORM_KIND_ENTITY);
	}

	/**
	 * Builds the default fields of a new transaction form. Six fields are hidden as variety 2 at
	 * (-100,-100): sequence number, accounting period, transaction type, entry timestamp, entry
	 * director and the postings list. The transaction date is visible at (10,10), and a GL posting
	 * description definition field is added last.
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
		// After this step verticalPos is 20 plus the default atomic panel height; for example, a
		// 25-pixel panel gives 45.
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
		// The text block is sized from a nominal 32 by 1 characters before any term is added. Its
		// owner is null because the definition field that will hold it does not exist yet.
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
		// This back-link closes the cycle between the expression and its definition field, which
		// was built after the expression.
		glPostingTextBlockExpression.setOwnerField(glPostingDescriptionDefinitionField);
		glPostingDescriptionDefinitionField.createDefaultFieldAncillaryData(
				FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_GL_POSTING_DESCRIPTION);
		// addNewField creates no field procedures for this field, because requiresFieldProcedures
		// rejects definition fields.
		addNewField(glPostingDescriptionDefinitionField);
		
		setMasterFormKind(MASTER_FORM_KIND_TRANSACTION);
	}
	
	/**
	 * Rewrites each label in place through translateLabel. The form name field is skipped because
	 * getFormName, setFormName and lockFormName all find it by its internal label, and a
	 * translated label would hide it from them.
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

	public boolean hasVisibleFields() {
		return getNumberVisibleFields() > 0;
	}

	public int getNumberVisibleFields() {
		int numberVisibleFields = 0;
		final ArrayList<FevField> fields = getFieldList();
		for (FevField field : fields) {
			// variety 1 marks a visible field
			if (field.getVariety() == 1) {
				numberVisibleFields++;
			}
		}
		return numberVisibleFields;
	}

	/**
	 * Counts fields that report themselves as data entry fields, voided ones included. The LABELS
	 * translation category applies the same test but drops voided fields.
	 */
	@Override
	public int getNumberDataEntryFields() {
		int numberDataEntryFields = 0;
		final ArrayList<FevField> fields = getFieldList();
		for (FevField field : fields) {
			if (field.isDataEntryField()) {
				numberDataEntryFields++;
			}
		}
		return numberDataEntryFields;
	}

	public ArrayList<FevChoice> getChoiceFields() {
		final ArrayList<FevChoice> choiceFields = new ArrayList<>();
		for (FevField field : fieldList) {
			if (field.isChoice()) {
				choiceFields.add((FevChoice) field);
			}
		}
		return choiceFields;
	}

	/**
	 * Returns only definition fields whose expression is a text block. These supply the minor
	 * categories and items of the TEXT_BLOCK_TEXT translation category.
	 */
	public ArrayList<FevDefinitionField> getTextBlockFields() {
		final ArrayList<FevDefinitionField> definitionFields = new ArrayList<>();
		for (FevField field : fieldList) {
			if (field.isDefinitionField()) {
				final FevDefinitionField definitionField = (FevDefinitionField) field;
				if (definitionField.getDefinitionExpression().isTextBlockExpression()) {
					definitionFields.add(definitionField);
				}
			}
		}
		return definitionFields;
	}

	// form events gestion

	public void createMissingFormProceduresAndEmptyDefinitions() {
		// forms with special roles 1003, 1006 and 6 get no form procedures
		if (getMasterFormSpecialRole() != 1003 && getMasterFormSpecialRole() != 1006 && getMasterFormSpecialRole() != 6) {
			// For each standard form procedure not already present under its label, gives it
			// default ancillary data keyed by that label and adds it through addNewField. That
			// call creates no further procedures, since requiresFieldProcedures rejects procedure
			// fields. The loop walks the procedure array rather than fieldList, so adding inside
			// it is allowed.
			final ArrayList<FevFormProcedureField> formProcedureFields = FevFormProcedureField.getFormProcedureArray(this);
			for (FevFormProcedureField formProcedureField : formProcedureFields) {
				final FevField field = getPossiblyNullRawFieldFromForm(formProcedureField.getLabel());
				if (field == null) {
					formProcedureField.createDefaultFieldAncillaryData(formProcedureField.getLabel());
					addNewField(formProcedureField);
				}
			}
		}
	}

	/**
	 * Makes sure every pattern text and form reference field has an on-invalidity field procedure,
	 * then adds any missing form procedures exactly as
	 * createMissingFormProceduresAndEmptyDefinitions does. The same role test skips forms with
	 * role 1003 or 1006, or a role value of 6. Only getCopyOfMasterFormForEditing calls it.
	 */
	private void createMissingFieldProcedures() {
		// forms with special roles 1003, 1006 and 6 get no procedures
		if (getMasterFormSpecialRole() != 1003 && getMasterFormSpecialRole() != 1006 && getMasterFormSpecialRole() != 6) {
			final ArrayList<FevFieldProcedureField> missingFieldProcedures = new ArrayList<>();
			for (FevField field : fieldList) {
				if (!field.isPatternText() && !field.isFormRef()) {
					continue;
				}
				boolean found = false;
				final ArrayList<FevFieldProcedureField> fieldProcedureFields = getFieldProcedures(field);
				for (FevFieldProcedureField fieldProcedureField : fieldProcedureFields) {
					if (fieldProcedureField.isOnInValidityFieldProcedureField()) {
						found = true;
						break;
					}
				}
				// A field counts as covered when any of its field procedures reports itself as the
				// on-invalidity kind. getFieldProcedures already filters by the procedure types
				// the field allows.
				if (!found) {
					final FevFieldProcedureField onInValidityProcedure = FevFieldProcedureField.createOnInvalidityProcedureField(this,field);
					missingFieldProcedures.add(onInValidityProcedure);
				}
			}
			// New procedures are gathered first and added after the scan: adding to fieldList
			// while the for-each walks it would throw ConcurrentModificationException. They go
			// through actualAddNewField, which gives them parent, new flag and tab setup but no
			// procedures of their own.
			for (FevFieldProcedureField missingFieldProcedureField : missingFieldProcedures) {
				actualAddNewField(missingFieldProcedureField);
			}
			final ArrayList<FevFormProcedureField> formProcedureFields = FevFormProcedureField.getFormProcedureArray(this);
			for (FevFormProcedureField formProcedureField : formProcedureFields) {
				final FevField field = getPossiblyNullRawFieldFromForm(formProcedureField.getLabel());
				if (field == null) {
					formProcedureField.createDefaultFieldAncillaryData(formProcedureField.getLabel());
					addNewField(formProcedureField);
				}
			}
		}
	}

	/**
	 * Scans every action field for button type 1. The loop keeps going after a match, but one
	 * match is enough to skip creation, so at most one button is added per call.
	 */
	private void createDeleteActionButtonIfDoesNotExist() {
		boolean found = false;
		for (FevField field : fieldList) {
			if (field.isActionField()) {
				final FevActionField actionField = (FevActionField) field;
				// button type 1 is the delete button
				if (actionField.getActionFieldAncillaryData().getActionButtonType() == 1) {
					found = true;
				}
			}
		}
		if (found) {
			return;
		}
		createDeleteActionButton();
	}

	/**
	 * Builds a 10 by 10 red action button of type 1 labelled X, placed 25 pixels in from the
	 * bottom right of the form's ancillary size. With the default 650 by 240 size it lands at
	 * (625, 215). Callers normally reach it through createDeleteActionButtonIfDoesNotExist, which
	 * prevents duplicates.
	 */
	public void createDeleteActionButton() {
		final FevActionField actionField = new FevActionField(this);

		FevActionFieldAncillaryData ancData = new FevActionFieldAncillaryData(actionField);
		ancData.setDefaultValues(FevFormAndFieldCharacteristics.FIELD_LABEL_ACTION_SUB_FORM_DELETE,getDBState());
		ancData.setActionButtonType(1);
		final FevPoint position = new FevPoint(getAncillarySize().getWidth() - 25,getAncillarySize().getHeight() - 25);
		ancData.setPosition(position);
		ancData.setButtonBackgroundColor(FevColor.Color_Fev_Red);

		// When the defaults supply a font, the bold font is scaled so that the X's bounding box
		// fits 6 by 6, using the smaller of the two ratios so the glyph keeps its shape. Example:
		// an X measuring 12 by 8 gives ratios 0.5 and 0.75, so the scale is 0.5. With no font,
		// null is stored.
		FevFont font = ancData.getButtonTextFont();
		final FevString deleteText = new FevString("X");
		if (font != null) {
			final FevDimension dim = font.getIntegerBoundingDimensionOfString(deleteText);
			final float desiredWidth = 6.0f;
			final float widthScale = desiredWidth / dim.getWidth();
			final float desiredHeight = 6.0f;
			final float heightScale = desiredHeight / dim.getHeight();

			final float overallScale = Math.min(widthScale,heightScale);
			font = FevFont.getFormeverBoldFont().getScaledCopy(overallScale);
		}
		ancData.setButtonTextFont(font);
		ancData.setButtonText(deleteText);
		ancData.setSize(new FevDimension(10,10));

		actionField.setFieldAncillaryData(ancData);

		// addNewField then runs tab setup, which skips the button when its ancillary data reports
		// a sub form delete button. requiresFieldProcedures rejects button type 1, so no field
		// procedures are created for it.
		addNewField(actionField);
	}

	// create field gestion

	public ArrayList<FevCreateFieldWidget> getCreateFieldWidgets() {
		// Picks the create-field widget set by kind. Kind 9 gets an empty list. Kinds 2, 5, 6 and
		// 8 and the two unset markers fall to the default and are logged as fatal. Each widget is
		// built against getMasterFormPanel, so the panel must exist before this is called.
		final ArrayList<FevCreateFieldWidget> createFieldWidgets = new ArrayList<>();
		switch (getMasterFormKind()) {
			case 0:
				getEntityCreateFieldWidgets(createFieldWidgets);
				break;
			case 1:
				getTransactionCreateFieldWidgets(createFieldWidgets);
				break;
			case 3:
				getSubFormCreateFieldWidgets(createFieldWidgets);
				break;
			case 4:
				getCalendarCreateFieldWidgets(createFieldWidgets);
				break;
			case 7:
				getOrganizationFormCreateFieldWidgets(createFieldWidgets);
				break;
			case 9:
				return new ArrayList<>();
			default:
				Log.fatal("Invalid form kind in FormKindWidget. %s ",getMasterFormKind());
				break;
		}
		return createFieldWidgets;
	}

	/**
	 * Calendar forms offer only two widgets: description and choice.
	 */
	private void getCalendarCreateFieldWidgets(ArrayList<FevCreateFieldWidget>createFieldWidgets) {
		final FevCreateFieldWidget createDescriptionFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(33),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"descriptionFieldWidgetLabel"));
		createFieldWidgets.add(createDescriptionFieldWidget);
		final FevCreateFieldWidget createChoiceFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(35),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"choiceRefFieldWidgetLabel"));
		createFieldWidgets.add(createChoiceFieldWidget);
	}

	/**
	 * Sub forms get the standard set plus an action widget, but no list widget, so sub forms
	 * cannot be given further list fields from here.
	 */
	private void getSubFormCreateFieldWidgets(ArrayList<FevCreateFieldWidget>createFieldWidgets) {
		getStandardCreateFieldWidgets(createFieldWidgets);
		final FevCreateFieldWidget createActionFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(36),FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"actionFieldWidgetLabel"));
		createFieldWidgets.add(createActionFieldWidget);
	}

	/**
	 * Entity forms get the standard set, an action widget and a detail-lines list widget whose
	 * member type starts as a placeholder string until the user picks a form. This is the same
	 * list the transaction builder produces.
	 */
	private void getEntityCreateFieldWidgets(ArrayList<FevCreateFieldWidget>createFieldWidgets) {
		getStandardCreateFieldWidgets(createFieldWidgets);
		final FevCreateFieldWidget createActionFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(36),FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"actionFieldWidgetLabel"));
		createFieldWidgets.add(createActionFieldWidget);
		final FevCreateFieldWidget createListFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(40,
						new FevTypeParameterMasterFormSpec(new FevString("Unset List Member Type"),getDBState())),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"detailLinesFieldWidgetLabel"));
		createFieldWidgets.add(createListFieldWidget);
	}

	private void getTransactionCreateFieldWidgets(ArrayList<FevCreateFieldWidget>createFieldWidgets) {
		getStandardCreateFieldWidgets(createFieldWidgets);
		final FevCreateFieldWidget createActionFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(36),FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"actionFieldWidgetLabel"));
		createFieldWidgets.add(createActionFieldWidget);
		final FevCreateFieldWidget createListFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(40,
						new FevTypeParameterMasterFormSpec(new FevString("Unset List Member Type"),getDBState())),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"detailLinesFieldWidgetLabel"));
		createFieldWidgets.add(createListFieldWidget);
	}

	/**
	 * Nine widgets in a fixed order: note, description, pattern text, quantity, date, date/time,
	 * form reference with a placeholder form type, choice and stapled file. Every label is fetched
	 * from the MasterFormMessages layout at call time, so the labels follow the loaded messages.
	 */
	private void getStandardCreateFieldWidgets(ArrayList<FevCreateFieldWidget>createFieldWidgets) {
		final FevCreateFieldWidget createTextFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(50),FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"textFieldWidgetLabel"));
		createFieldWidgets.add(createTextFieldWidget);
		final FevCreateFieldWidget createDescriptionFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(33),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"descriptionFieldWidgetLabel"));
		createFieldWidgets.add(createDescriptionFieldWidget);
		final FevCreateFieldWidget createPatternTextFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(58),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"patternTextFieldWidgetLabel"));
		createFieldWidgets.add(createPatternTextFieldWidget);
		final FevCreateFieldWidget createQuantityFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(10),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"quantityFieldWidgetLabel"));
		createFieldWidgets.add(createQuantityFieldWidget);
		final FevCreateFieldWidget createDateFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(37),FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"dateFieldWidgetLabel"));
		createFieldWidgets.add(createDateFieldWidget);
		final FevCreateFieldWidget createTimestampFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(59),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"timestampFieldWidgetLabel"));
		createFieldWidgets.add(createTimestampFieldWidget);
		final FevCreateFieldWidget createFormRefFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(41,new FevTypeParameterFormType(new FevString("Unset Form Type"))),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"formRefFieldWidgetLabel"));
		createFieldWidgets.add(createFormRefFieldWidget);
		final FevCreateFieldWidget createChoiceFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(35),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"choiceRefFieldWidgetLabel"));
		createFieldWidgets.add(createChoiceFieldWidget);
		final FevCreateFieldWidget createStapledFileFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(71),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"stapledFileFieldWidgetLabel"));
		createFieldWidgets.add(createStapledFileFieldWidget);
	}

	/**
	 * The standard set without the form reference and stapled file widgets, and with no action or
	 * list widgets.
	 */
	private void getOrganizationFormCreateFieldWidgets(ArrayList<FevCreateFieldWidget>createFieldWidgets) {
		final FevCreateFieldWidget createTextFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(50),FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"textFieldWidgetLabel"));
		createFieldWidgets.add(createTextFieldWidget);
		final FevCreateFieldWidget createDescriptionFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(33),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"descriptionFieldWidgetLabel"));
		createFieldWidgets.add(createDescriptionFieldWidget);
		final FevCreateFieldWidget createPatternTextFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(58),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"patternTextFieldWidgetLabel"));
		createFieldWidgets.add(createPatternTextFieldWidget);
		final FevCreateFieldWidget createQuantityFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(10),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"quantityFieldWidgetLabel"));
		createFieldWidgets.add(createQuantityFieldWidget);
		final FevCreateFieldWidget createDateFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(37),FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"dateFieldWidgetLabel"));
		createFieldWidgets.add(createDateFieldWidget);
		final FevCreateFieldWidget createTimestampFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(59),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"timestampFieldWidgetLabel"));
		createFieldWidgets.add(createTimestampFieldWidget);
		final FevCreateFieldWidget createChoiceFieldWidget = new FevCreateFieldWidget(getMasterFormPanel(),this,
				new FevType(35),
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"choiceRefFieldWidgetLabel"));
		createFieldWidgets.add(createChoiceFieldWidget);
	}

	@Override
	public FevString getFormType() {
		return this.formType;
	}

	public void setFormType(FevString nFormType) {
		this.formType = nFormType;
	}

	/**
	 * Allowed only outside central execution. Looks up the form name field by its internal label
	 * and insists that it is a description field. It then clears the field's internal string and
	 * stores the name as stateful text for the current locale.
	 */
	public void setFormName(FevString formName) {

		if (FevMain.getFevMain().isCentralExecution()) {
			Log.fatal("setFormName(formName) can only be called on Formever Local");
		}

		FevField formNameField = getFieldFromForm(FevFormAndFieldCharacteristics.FORM_NAME_LABEL);
		if (!formNameField.isDescription()) {
			Log.fatal("Expecting form name to be a description field. Found: %s",
					formNameField.getClass());
		}

		FevDescription formNameDescriptionField = (FevDescription) formNameField;
		formNameDescriptionField.setInternalStringValue(FevString.EMPTY);
		formNameDescriptionField.setValueFromStatefulTextInCurrentLocale(new FevStatefulText(formName, 0));

	}

	/**
	 * Unlike the single-argument form, this stores the name for the given locale only, through
	 * setDataString, and leaves the internal string as it is.
	 */
	public void setFormName(FevString formName, FevLocale locale) {

		if (FevMain.getFevMain().isCentralExecution()) {
			Log.fatal("setFormName(formName) can only be called on Formever Local");
		}

		FevField formNameField = getFieldFromForm(FevFormAndFieldCharacteristics.FORM_NAME_LABEL);
		if (!formNameField.isDescription()) {
			Log.fatal("Expecting form name to be a description field. Found: %s",
					formNameField.getClass());
		}

		FevDescription formNameDescriptionField = (FevDescription) formNameField;
		formNameDescriptionField.setDataString(locale, formName);

	}

	/**
	 * Locks or unlocks the form name text for one locale, under the same local-only and
	 * description-field checks as setFormName.
	 */
	public void lockFormName(FevLocale locale, boolean shouldLock) {

		if (FevMain.getFevMain().isCentralExecution()) {
			Log.fatal("setFormName(formName) can only be called on Formever Local");
		}

		FevField formNameField = getFieldFromForm(FevFormAndFieldCharacteristics.FORM_NAME_LABEL);
		if (!formNameField.isDescription()) {
			Log.fatal("Expecting form name to be a description field. Found: %s",
					formNameField.getClass());
		}

		FevDescription formNameDescriptionField = (FevDescription) formNameField;
		formNameDescriptionField.lockLocaleText(locale, shouldLock);

	}

	/**
	 * Reverses display labels back to internal ones. A literal Form Name label maps to the form
	 * name label; every other label goes through forceReverseTranslateLabel, and two more
	 * exact-match renames follow. One maps a password label to the director password label, and
	 * one renames this form's type. The type check runs for every field, but after the first
	 * rename the old type no longer matches.
	 */
	public void convertSpecialFormDisplayLabelsToInternalLabels() {
		final ArrayList<FevField> fields = getFieldList();
		for (FevField field : fields) {
			FevString label = field.getLabel();
			if (label.equals("Form Name")) {
				field.setLabel(FevFormAndFieldCharacteristics.FORM_NAME_LABEL);
			} else {
				FevString internalLabel = FevFormAndFieldCharacteristics.forceReverseTranslateLabel(label);
				field.setLabel(internalLabel);
				if (label.equals("`Password")) {
					field.setLabel(FevFormAndFieldCharacteristics.DIRECTOR_PASSWORD_LABEL);
				}

				if (getFormType().equals("`Director Access `Detail1")) {
					setFormType(new FevString("``Director Access `Detail1"));
				}
			}
		}
	}

	/**
	 * Removes every field whose label contains ^On, walking backwards so that a removal at i
	 * leaves the lower indices still to be visited in place. Only the list changes; the tab
	 * indices held by the remaining fields are not adjusted here.
	 */
	public void cleanUpDirectorFormProcedureFields() {
		final ArrayList<FevField> fields = getFieldList();
		for (int i = fields.size() - 1; i >= 0; --i) {
			FevField field = fields.get(i);
			FevString label = field.getLabel();
			if (label.indexOf(new FevString("^On")) >= 0) {
				Log.infoInterest("Removing procedure field %s from %s",label,getFormType());
				fields.remove(i);
			}
		}
	}

	/**
	 * Removes six day-flag fields by exact label, walking backwards for the same reason as the
	 * director clean-up; tab indices are likewise left as they are.
	 */
	public void cleanUpDayForm() {
		final ArrayList<FevField> fields = getFieldList();
		for (int i = fields.size() - 1; i >= 0; --i) {
			FevField field = fields.get(i);
			final FevString label = field.getLabel();
			if (label.equals(new FevString("Statutory Holiday Flag"))
					|| label.equals(new FevString("Weekend Flag"))
					|| label.equals(new FevString("Group A Day Off Flag"))
					|| label.equals(new FevString("Group B Day Off Flag"))
					|| label.equals(new FevString("Group C Day Off Flag"))
					|| label.equals(new FevString("Group D Day Off Flag"))) {
				Log.infoInterest("Removing %s from %s",label,getFormType());
				fields.remove(i);
			}
		}
	}

	/**
	 * Same local-only and description-field checks as setFormName; reports whether the form name
	 * text is locked for the given locale.
	 */
	public boolean isFormNameLocked(FevLocale locale) {
		if (FevMain.getFevMain().isCentralExecution())
			Log.fatal("setFormName(formName) can only be called on Formever Local");

		FevField formNameField = getFieldFromForm(FevFormAndFieldCharacteristics.FORM_NAME_LABEL);

		if (!formNameField.isDescription())
			Log.fatal("Expecting form name to be a description field. Found: %s", formNameField.getClass());

		FevDescription formNameDescriptionField = (FevDescription) formNameField;
		return formNameDescriptionField.isLocked(locale);
	}

	/**
	 * The unique form type comes from the local main, derived from the form name, so it may differ
	 * from the name. Edited forms keep their existing type.
	 */
	public void setFormTypeFromFormName(FevString formName) {
		if (!isNewMasterForm())
			Log.fatal("Attempt to set form type from form name in an edited master form. Form Name: %s", formName);

		FevString formType = FevLocalMain.getLocalMain().getUniqueFormType(formName);
		setFormType(formType);
	}

	@Override
	public int getTypeConstant() {
		return typeConstant;
	}

	@Override
	public FevType getType() {
		// Each call builds a new FevType whose parameter carries this form's type and dbState.
		return new FevType(typeConstant, getMasterFormSpec());
	}

	public FevTypeParameterMasterFormSpec getMasterFormSpec() {
		return new FevTypeParameterMasterFormSpec(formType, dbState);
	}

	/**
	 * Reads the current-locale text of the form name description field. A missing field, or a
	 * field of another class, is logged as fatal.
	 */
	public FevString getFormName() {
		FevField formNameField = getPossiblyNullFieldFromForm(FevFormAndFieldCharacteristics.FORM_NAME_LABEL);

		if (formNameField == null)
			Log.fatal("Form name field not found in master form: %s(%s)", getFormType(), getDBState());

		if (! (formNameField instanceof FevDescription))
			Log.fatal("Expecting FevDescription for form name field in %s(%s), found: %s", getFormType(), getDBState(), formNameField.getClass());

		FevDescription formNameDescription = (FevDescription) formNameField;

		return formNameDescription.getStatefulTextForCurrentLocale().getText();
	}

	public FevString getFormName(FevLocale locale) {
		FevField formNameField = getPossiblyNullFieldFromForm(FevFormAndFieldCharacteristics.FORM_NAME_LABEL);

		if (formNameField == null)
			Log.fatal("Form name field not found in master form: %s(%s)", getFormType(), getDBState());

		if (! (formNameField instanceof FevDescription))
			Log.fatal("Expecting FevDescription for form name field in %s(%s), found: %s", getFormType(), getDBState(), formNameField.getClass());

		FevDescription formNameDescription = (FevDescription) formNameField;

		return formNameDescription.getDataString(locale);
	}

	public static FevMasterFormComparator getMasterFormComparator() {
		return new FevMasterFormComparator();
	}

	/**
	 * Orders forms by ascending database version, placing an unset version after every set one.
	 * Example: versions 5 and 9 give -1; unset against 9 gives 1; equal versions give 0; two unset
	 * versions are logged as fatal.
	 */
	private static class FevMasterFormComparator implements Comparator<FevMasterForm> {
		@Override
		public int compare(FevMasterForm firstMasterForm, FevMasterForm secondMasterForm) {
			long firstVersion = firstMasterForm.getDBState().getDBVersion();
			long secondVersion = secondMasterForm.getDBState().getDBVersion();

			if (firstVersion == FevDBState.UNSET_DBVERSION && secondVersion == FevDBState.UNSET_DBVERSION)
				Log.fatal("Comparing two new forms. i.e. both have version -1.");

			if (firstVersion == FevDBState.UNSET_DBVERSION)
				return 1;
			if (secondVersion == FevDBState.UNSET_DBVERSION)
				return -1;

			if (firstVersion < secondVersion)
				return -1;

			if (firstVersion > secondVersion)
				return 1;

			return 0;
		}
	}

	/**
	 * True when some other unvoided, non-informational form reference in this form, at a different
	 * field index, points at the same form type as the tested one. The tested reference is skipped
	 * by index, so a form holding only that one reference gives false.
	 */
	public boolean isPartOfReferenceORGroup(FevFormRef formRefToBeTested) {
		int indexOfFormRefToBeTested = formRefToBeTested.getIndexInForm();
		FevString formTypeReferencedByFormRefToBeTested = formRefToBeTested.getFormTypeOfReferencedForm();
		ArrayList<FevFormRef> unvoidedFormRefs = getUnvoidedAndNonInformationalFormRefs();

		for (FevFormRef formRef : unvoidedFormRefs) {
			int indexOfCurrentFormRef = formRef.getIndexInForm();
			if (indexOfCurrentFormRef == indexOfFormRefToBeTested)
				continue;

			if (formRef.getFormTypeOfReferencedForm().equals(formTypeReferencedByFormRefToBeTested))
				return true;
		}

		return false;
	}


	// method with reference location
	public FevField getFieldFromMasterForm(FevReferenceLocation referenceLocation) {
		// A whole-form location has no field and gives null. A top level location is a direct
		// index; otherwise the list index picks the list field, and the field index is taken
		// inside its member master form.
		if (referenceLocation.locationIsWholeForm()) {
			return null;
		}

		if (referenceLocation.isLocationInTopLevelForm()) {
			return getFieldFromForm(referenceLocation.getFieldIndex());
		}

		FevListField listField = (FevListField)getFieldFromForm(referenceLocation.getListIndex());
		FevMasterForm memberMasterForm = listField.getMemberMasterForm(false);

		return memberMasterForm.getFieldFromForm(referenceLocation.getFieldIndex());
	}

	@Override
	public FevField getFieldFromCRHierarchy(FevString fieldName, FevDBState searchDBState) {
		// Search order: this form's own fields, then the chain of parent master forms found by
		// getParent, then forms reached through referencing fields. The first hit wins, and null
		// means none of them has the field. searchDBState is passed on to the reference search.
		FevField result = null;

		result = getPossiblyNullFieldFromForm(fieldName);
		if (result != null) {
			return result;
		}

		FevMasterForm parentMasterForm = getParent();
		if (parentMasterForm != null) {
			result = parentMasterForm.getFieldFromCRHierarchy(fieldName, searchDBState);
		}

		if (result != null) {
			return result;
		}

		result = searchReferencesForField(fieldName, searchDBState);

		return result;
	}

	@Override
	protected FevField searchReferencesForField(FevString fieldName, FevDBState contextDBState) {
		// Each referencing field yields the master form of its referenced sub form type for
		// contextDBState, which is then searched with the full hierarchy lookup, so the search can
		// follow references several forms deep. A referenced form that cannot be found is logged
		// as fatal.
		FevField result = null;
		for (FevField fevField : fieldList) {
			if (!fevField.isReferencingField()) {
				continue;
			}

			FevReferencing ref = (FevReferencing)fevField;

			FevType typeOfForm = ref.getTypeOfReferencedSubForm(contextDBState);
			FevTypeParameterMasterFormSpec typeParameterMasterFormSpec = (FevTypeParameterMasterFormSpec) typeOfForm.getTypeParameter();
			FevMasterForm referencedMasterForm = typeParameterMasterFormSpec.getMasterForm();
			if (referencedMasterForm == null) {
				Log.fatal("Reference to unknown master form: %s (%s).", typeParameterMasterFormSpec.getParameterName(), contextDBState);
			}

			result = referencedMasterForm.getFieldFromCRHierarchy(fieldName, contextDBState);
			if (result != null) {
				break;
			}
		}

		return result;
	}

	/**
	 * Only sub forms (kind 3) have a parent. The master form infos of this form's period are
	 * scanned for the first one whose list fields use this form type as member type. Other kinds,
	 * and a sub form that no info claims, return null.
	 */
	public FevMasterForm getParent() {
		if (getMasterFormKind() == 3) {
			FevMasterFormInfoIterator masterFormIterator = new FevMasterFormInfoIterator(getDBState().getPeriodIndex());
			while (masterFormIterator.hasNext()) {
				FevMasterFormInfo masterFormInfo = masterFormIterator.next();
				if (masterFormInfo.hasSubFormList(getFormType())) {
					return masterFormInfo.getMasterForm();
				}
			}
		}

		return null;
	}

	@Override
	public int getMasterFormKind() {
		return masterFormKind;
	}

	public boolean isEntityMasterForm() {
		return getMasterFormKind() == 0;
	}

	public boolean isTransactionMasterForm() {
		return getMasterFormKind() == 1;
	}

	/**
	 * Returns null for any form that is not a transaction form. For transaction forms, the
	 * transaction type field must exist and be a FevTransactionType, otherwise the mismatch is
	 * logged as fatal.
	 */
	public FevString getTransactionType() {
		FevString transactionTypeString = null;

		if (isTransactionMasterForm()) {
			FevString transactionTypeLabel = FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_TYPE;

			FevField transactionTypeField = getFieldFromForm(transactionTypeLabel);

			if (!(transactionTypeField instanceof FevTransactionType))
				Log.fatal("Expecting FevTransactionType. Found: %s", transactionTypeField.getClassName());

			FevTransactionType transactionType = (FevTransactionType) transactionTypeField;

			transactionTypeString = transactionType.getTransactionTypeString();
		}

		return transactionTypeString;
	}

	public boolean isReportMasterForm() {
		return getMasterFormKind() == 5;
	}

	public boolean isExportMasterForm() {
		return getMasterFormKind() == 8;
	}

	public boolean isCurrencyExchangeMasterForm() {
		return getMasterFormKind() == 6;
	}

	/**
	 * Report, export and currency exchange kinds; createMasterFormPanel refuses exactly these
	 * three.
	 */
	public boolean isNonContextualMasterForm() {
		return isReportMasterForm() || isExportMasterForm() || isCurrencyExchangeMasterForm();
	}

	public boolean isCalendarMasterForm() {
		return getMasterFormKind() == 4;
	}

	public boolean isAccountingPeriodMasterForm() {
		return getFormType().equals(FevFormAndFieldCharacteristics.CALENDAR_ACCOUNTING_PERIOD_FORM_TYPE);
	}

	public boolean isPostingForm() {
		return getFormType().equals(FevFormAndFieldCharacteristics.GL_POSTINGS_FORM_TYPE);
	}

	public boolean isFiscalYearMasterForm() {
		return getFormType().equals(FevFormAndFieldCharacteristics.CALENDAR_FISCAL_YEAR_FORM_TYPE);
	}

	public boolean isDayMasterForm() {
		return getFormType().equals(FevFormAndFieldCharacteristics.CALENDAR_DAY_FORM_TYPE);
	}

	public boolean isOrganizationMasterForm() {
		return FevFormAndFieldCharacteristics.ORGANIZATION_FORM_TYPE.equals(getFormType());
	}

	/**
	 * No range check: any int is stored, including values that getCreateFieldWidgets and
	 * getFormKindDescription will later log as fatal.
	 */
	public void setMasterFormKind(int masterFormKind) {
		this.masterFormKind = masterFormKind;
	}

	@Override
	protected void storeDefaultProperties() {
	}

	public void voidField(FevField field) {
		field.setVoided(true);
	}

	public void unvoidField(FevField field) {
		field.setVoided(false);
	}

	public ArrayList<FevField> getVoidedFields() {
		ArrayList<FevField> voidedFields = new ArrayList<FevField>();

		for (FevField field : fieldList) {
			if (field.isVoided())
				voidedFields.add(field);
		}

		return voidedFields;
	}

	/**
	 * Deletes one voided field per pass and then restarts the scan: deleteField shrinks fieldList,
	 * and continuing a for-each over it would throw ConcurrentModificationException. The loop
	 * stops after a pass finds none, so n voided fields cost n + 1 passes.
	 */
	public void removeAllVoidedFields() {
		boolean changed = true;
		while (changed) {
			changed = actualRemoveVoidedFields();
		}
	}

	private boolean actualRemoveVoidedFields() {
		for (FevField field : fieldList) {
			if (field.isVoided()) {
				deleteField(field);
				return true;
			}
		}

		return false;
	}

	public void deleteField(FevField deletionField) {
		try {
			// 1. Take the deletion field out of the tab ordering.
			detachFieldFromTabOrdering(deletionField);

			// The order matters: the field leaves the tab ring first, while its neighbours'
			// indices still match list positions, and only then is it removed. The index is looked
			// up by label, so labels must be unique.
			int deletionFieldIndex = getFieldIndex(deletionField.getLabel());

			// 2. Remove the deletion field from the field list.
			fieldList.remove(deletionFieldIndex);

			// 3. Update tab navigation for remaining fields
			for (FevField field : fieldList) {
				// Only indices greater than the deleted one shift down. The -3 and -1 markers are
				// never greater, so they pass through unchanged. Example: deleting index 3 turns a
				// next index of 5 into 4 and leaves 2 alone.
				int nextFieldIndex = field.getNextFocusFieldIndex();
				int previousFieldIndex = field.getPreviousFocusFieldIndex();

				if (nextFieldIndex > deletionFieldIndex)
					field.getFieldAncillaryData().setNextFocusFieldIndex(--nextFieldIndex);

				if (previousFieldIndex > deletionFieldIndex)
					field.getFieldAncillaryData().setPreviousFocusFieldIndex(--previousFieldIndex);
			}

			// 4. Adjust form data
			int firstFieldIndex = getFormAncillaryData().getFirstFocusFieldIndex();
			if (firstFieldIndex > deletionFieldIndex) {
				getFormAncillaryData().setFirstFocusFieldIndex(--firstFieldIndex);
			}
		} finally {
			// The tab check runs even if a step above throws, and it only logs.
			// hasValidTabOrdering may itself detach a first focus field that is no longer
			// focusable.
			if (!hasValidTabOrdering()) {
				Log.infoInterest("INVALID TAB ORDERING");
			}
		}
	}

	/**
	 * Adds the field, then, unless requiresFieldProcedures says no, creates its field procedures
	 * with ancillary data tied to the field's index in the form and appends them after it. The
	 * procedures go through actualAddNewField, so procedures never get procedures of their own.
	 */
	public void addNewField(FevField field) {
		actualAddNewField(field);

		ArrayList<FevField> fieldsToBeAdded = new ArrayList<FevField>();
		if (requiresFieldProcedures(field)) {
			ArrayList<FevFieldProcedureField> fieldProcedureFields = FevFieldProcedureField.createFevFieldProcedureFields(this, field);
			for (FevFieldProcedureField fieldProcedure : fieldProcedureFields) {
				fieldProcedure.createDefaultFieldAncillaryData(field.getIndexInForm());

				fieldsToBeAdded.add(fieldProcedure);
			}
		}

		for (FevField fieldTobBeAdded : fieldsToBeAdded) {
			actualAddNewField(fieldTobBeAdded);
		}
	}

	/**
	 * Sets the parent link and the new flag, appends the field, then sets up tab navigation. A sub
	 * form delete button is appended without joining the tab ring, so its indices are not set
	 * here.
	 */
	private void actualAddNewField(FevField field) {
		field.setParentForm(this);
		field.setNewField(true);

		fieldList.add(field);

		//Sub form delete button does not participate in tab ordering.
		if (!field.isActionField() || !((FevActionField)field).getActionFieldAncillaryData().isSubFormDeleteButton()) {
			setUpTabNavigationForField(field);
		}
	}


	/**
	 * A focusable field either starts the ring, when first focus is -1, by pointing next and
	 * previous at itself, or is appended at the end by addFieldToTabOrdering. Unfocusable fields
	 * get -3 in both indices, which marks them as outside the ring.
	 */
	public void setUpTabNavigationForField(FevField field) {
		try
		{
			if (field.isFocusable()) {
				FevFormAncillaryData formAncillaryData = getFormAncillaryData();
				// The index is found by label, so the field must already be in fieldList and its
				// label must be unique.
				int fieldIndex = getIndexOfFieldFromForm(field.getLabel());

				// 1. If this is the only field then we need to be set it up as the first field.
				if (formAncillaryData.getFirstFocusFieldIndex() == -1) {
					formAncillaryData.setFirstFocusFieldIndex(fieldIndex);
					field.getFieldAncillaryData().setNextFocusFieldIndex(fieldIndex);
					field.getFieldAncillaryData().setPreviousFocusFieldIndex(fieldIndex);
				} else {
					addFieldToTabOrdering(field);
				}

				//2. If the field clipboard is not expanded, show the focus setup button.
				if (hasMasterFormPanel() && !getMasterFormPanel().getFieldClipboard().isExpanded()) {
					getMasterFormPanel().makeFocusSetupButtonVisible();
				}
			} else {
				field.getFieldAncillaryData().setNextFocusFieldIndex(-3);
				field.getFieldAncillaryData().setPreviousFocusFieldIndex(-3);
			}
		}
		finally
		{
			if (!hasValidTabOrdering()) {
				Log.infoInterest("INVALID TAB ORDERING");
			}
		}
	}

	/**
	 * Inserts the field after the current last field, which is the same as just before the first
	 * focus field, and closes the ring through it. Example: ring 0→2→5→0 and a new field at 7 give
	 * 5.next=7, 0.previous=7, 7.previous=5 and 7.next=0.
	 */
	public void addFieldToTabOrdering(FevField field) {
		int fieldIndex = getIndexOfFieldFromForm(field.getLabel());
		int lastFieldIndex = getIndexOfLastFieldInTabOrder();

		FevField lastField = getFieldFromForm(lastFieldIndex);
		lastField.getFieldAncillaryData().setNextFocusFieldIndex(fieldIndex);

		int firstFieldIndex = getFormAncillaryData().getFirstFocusFieldIndex();
		FevField firstField = getFieldFromForm(firstFieldIndex);
		firstField.getFieldAncillaryData().setPreviousFocusFieldIndex(fieldIndex);

		field.getFieldAncillaryData().setPreviousFocusFieldIndex(lastFieldIndex);
		field.getFieldAncillaryData().setNextFocusFieldIndex(firstFieldIndex);
	}

	public void detachFieldFromTabOrdering(FevField field) {
		int index = getIndexOfFieldFromForm(field.getLabel());

		int nextFieldIndex = field.getNextFocusFieldIndex();
		int previousFieldIndex = field.getPreviousFocusFieldIndex();
		int firstFieldIndex = getFormAncillaryData().getFirstFocusFieldIndex();

		// Both indices at -3 mean the field is already outside the ring, so there is nothing to
		// unlink.
		if (nextFieldIndex == -3 && previousFieldIndex == -3) {
			return;
		}

		if (nextFieldIndex >= 0 && previousFieldIndex >= 0) {
			// A next index equal to the field's own index marks the sole member. Removing it
			// empties the ring, so first focus becomes -1 if it pointed here.
			if (nextFieldIndex == index) {
				// The field can only point to itself if its the only field in the fieldlist that is part of the tab ordering and
				// the field referred to by the next field index, is the field itself.
				// But, also we need to check that in this case the previous field index is also equals this field's index as well.
				if (nextFieldIndex != previousFieldIndex)
					Log.fatal("Only one field in tab ordering. Next field index (%d) should equals previous(%d)", nextFieldIndex, previousFieldIndex);

				if (firstFieldIndex == index)
					getFormAncillaryData().setFirstFocusFieldIndex(-1);
			} else {
				FevField previousField = getFieldFromForm(previousFieldIndex);
				FevField nextField = getFieldFromForm(nextFieldIndex);

				nextField.getFieldAncillaryData().setPreviousFocusFieldIndex(previousFieldIndex);
				previousField.getFieldAncillaryData().setNextFocusFieldIndex(nextFieldIndex);

				// If this field was the first focus field then we need to pick another first focus field:
				// the next field, or, if the next field is not in the tab ordering, the first field in the
				// field list that is.
				if (firstFieldIndex == index) {
					// When the removed field was first, its next field takes over. If that next
					// field is itself outside the ring, the first field in list order still on a
					// ring is chosen, or -3 if none is.
					int newFirstFieldIndex = nextFieldIndex;
					if (nextField.getNextFocusFieldIndex() == -3) {
						newFirstFieldIndex = -3;
						for (int i = 0; i < fieldList.size(); i++) {
							FevField probeField = fieldList.get(i);

							if (probeField.getNextFocusFieldIndex() != -3) {
								newFirstFieldIndex = i;
								break;
							}
						}
					}
					getFormAncillaryData().setFirstFocusFieldIndex(newFirstFieldIndex);
				}
			}

			// Whichever branch ran, the detached field is marked outside the ring. Any other
			// negative pair is only logged and left unchanged.
			field.getFieldAncillaryData().setNextFocusFieldIndex(-3);
			field.getFieldAncillaryData().setPreviousFocusFieldIndex(-3);
		} else {
			Log.infoInterest("Field (%s) tab ordering malformed. Expecting positive indices. Previous: %d Next: %d", field.getLabel(), previousFieldIndex, nextFieldIndex);
		}
	}

	/**
	 * Builds the hidden form name description field: outside the tab ring (-3), variety 2, at
	 * (0,-100), 90 by 40, with the label 4 characters above the data and a 32-character limit. It
	 * is flagged to persist only with the master form. It is added through addField, so it gets
	 * neither tab setup nor procedures.
	 */
	public void constructAndAddFormNameField(FevString formName) {
		FevDescription formNameField = new FevDescription(this, formName);

		FevDescriptionAncillaryData formNameAncillaryData = new FevDescriptionAncillaryData(formNameField);
		formNameAncillaryData.setDefaultValues(FevFormAndFieldCharacteristics.FORM_NAME_LABEL, dbState);
		formNameField.setFieldAncillaryData(formNameAncillaryData);

		formNameAncillaryData.setNextFocusFieldIndex(-3);
		formNameAncillaryData.setPreviousFocusFieldIndex(-3);

		//Position the field.
		formNameField.setPosition(new FevPoint(0, -100));
		formNameAncillaryData.setSize(new FevDimension(90, 40));

		//Set the label.
		FevLabelComponentData formNameLabelComponentData = formNameAncillaryData.getLabelComponentData();
		formNameLabelComponentData.setPositionInCharacters(new FevPoint(0, -4));

		//Customize the data.
		FevDescriptionDataComponentData formNameDataComponentData = formNameAncillaryData.getDataComponentData();
		formNameDataComponentData.setPositionInCharacters(new FevPoint(0, 0));
		formNameDataComponentData.setMaximumDescriptionLength(32);

		formNameField.setOnlyPersistWithMasterForm(true);

		formNameField.setVariety(2);

		addField(formNameField);
	}

	/**
	 * No field procedures for procedure or definition fields, for fields hidden from master form
	 * editing by form type or by label alone, or for action buttons of type 1.
	 */
	private boolean requiresFieldProcedures(FevField field) {
		if (field.isProcedureField())
			return false;

		if (field.isDefinitionField())
			return false;

		if (FevFormAndFieldCharacteristics.isHiddenFromMasterFormEditing(getFormType(), field.getLabel()))
			return false;

		if (field.isActionField()) {
			FevActionField actionField = (FevActionField) field;

			if (actionField.getActionFieldAncillaryData().getActionButtonType() == 1) {
				return false;
			}
		}


		if (FevFormAndFieldCharacteristics.isHiddenFromMasterFormEditing(field.getLabel()))
			return false;

		return true;
	}

	/**
	 * Plain append plus parent link, with no tab setup, new flag or procedures. The stream readers
	 * and the editing copy use it because their fields already carry stored navigation indices.
	 */
	public void addField(FevField field) {
		fieldList.add(field);
		field.setParentForm(this);
	}

	/**
	 * Walks next links from the first focus field until a link returns to it; the field holding
	 * that link is the last. More than 1000 steps, or a negative next index, is logged as fatal. A
	 * one-field ring returns the first index at once.
	 */
	private int getIndexOfLastFieldInTabOrder() {
		int fieldIndex = getFormAncillaryData().getFirstFocusFieldIndex();

		int count = 0; // Avoid an infinite loop if a tab order is never present for the first field index.
		while (true) {
			if (++count > 1000)
				Log.fatal("Seems to be looping. Cannot find field with first field as next index");

			FevField field = getFieldFromForm(fieldIndex);

			int nextIndex = field.getNextFocusFieldIndex();
			if (nextIndex < 0) {
				Log.fatal("Field %s(%d) has negative next index: %d", field.getLabel(), fieldIndex, nextIndex);
			}

			if (nextIndex == getFormAncillaryData().getFirstFocusFieldIndex())
				return fieldIndex;
			else
				fieldIndex = nextIndex;
		}
	}

	/**
	 * Checks the label in order: empty, then the form-wide cap of 700 fields, then a clash with
	 * another field. A clash error is stored in the field's instance properties with error ID 100,
	 * so a later pass that finds no clash can remove it.
	 */
	public FevEditingMessages checkValidityOfLabelForNewFieldAndPutMessageIntoFieldInstanceProperties(FevField labelField, FevString label) {

		// Clear previous conflicting error message, if any, since it may no longer be
		// true.

		if (labelField != null) {
			// Clears any message stored under the clash key first, since the new label may no
			// longer clash.
			labelField.clearEditingMessage("conflicting label");
		}

		// Empty label: stores a single NoLabel message with ID 101 on the field and returns it.
		// This path and every later one call methods on labelField, so callers must pass a field
		// here.
		if (label.length() == 0) {
			FevEditingMessage editingMessage = new FevIDEditingMessage(getMessageLayoutID(), "NoLabel");
			editingMessage.setErrorMessageID(EMPTY_LABEL_ERROR_ID);
			FevEditingMessages editingMessages = new FevEditingMessages();
			editingMessages = editingMessages.addEditingMessage(editingMessage);
			labelField.putEditingMessagesIntoInstanceProperties(editingMessages);
			return editingMessages;
		}

		// For a non-empty label, any earlier 101 message is dropped. The remaining messages are
		// cleared and stored back only if one of them is still an error, so warnings do not
		// linger.
		FevEditingMessages editingMessages = labelField.getEditingMessagesFromInstanceProperties();

		// Remove any message with message ID 101; only errors are put back below.
		editingMessages = editingMessages.getCopyWithMessageRemoved(101);

		labelField.clearEditingMessages();

		// The instance messages above may not be an error. Should only set them if there
		// is an error.
		if (editingMessages.hasError()) {
			labelField.putEditingMessagesIntoInstanceProperties(editingMessages);
		}

		// At 700 fields or more, the cap message is returned without being stored on the field.
		// Its ~maxNumberFields~ proxy resolves to 700 through getProxyFromLayoutableObject.
		if (fieldList.size() >= 700) {
			return new FevEditingMessages(getMessageLayoutID(), "ExceedsMaxNumberFields");
		}

		if (isLabelConflicting(labelField, label))
		{ // Label does conflict
			FevString conflictingLabel = getConflictingLabel(labelField, label);

			HashMap<FevString, FevString> map = new HashMap<>();
			map.put(new FevString("~field name~"), label);

			map.put(new FevString("~other field name~"), conflictingLabel);

			// The conflicting field may be voided or not. Use the appropriate message.

			FevString conflictingLabelMessageText = null;
			// The clashing field is fetched with voided fields included, because
			// isLabelConflicting also compares against voided labels. A voided clash uses the
			// message variant that says the other field is voided.
			FevField conflictingLabelField = getPossiblyNullOrVoidedFieldFromForm(conflictingLabel);

			if (conflictingLabelField == null) {
				Log.fatal("Expecting to find field (%s) in master form (%s). Did not find it.", conflictingLabel,
						getFormType());
			}

			if (conflictingLabelField.isVoided()) {
				// Use special message with "void" in it, so that the user can know what's up.
				conflictingLabelMessageText = FevLayoutScriptManager.getMessageTextWithProxiesReplacedImmediately(getMessageLayoutID(), "Conflicting LabelVoided", map);
			} else {
				conflictingLabelMessageText = FevLayoutScriptManager.getMessageTextWithProxiesReplacedImmediately(getMessageLayoutID(), "conflicting label", map);
			}

			FevEditingMessages conflictingEditingMessages = new FevEditingMessages();
			FevEditingMessage editingMessage = new FevTextEditingMessage(conflictingLabelMessageText);

			// ID 100 lets the no-clash branch below remove exactly this message on a later check.
			editingMessage.setErrorMessageID(100);

			conflictingEditingMessages = conflictingEditingMessages.addEditingMessage(editingMessage);
			labelField.putEditingMessagesIntoInstanceProperties(conflictingEditingMessages);

			return conflictingEditingMessages;
		}

		// Did not conflict. Remove inapplicable previous conflict messages, keeping
		// the rest only if it holds an error.

		FevEditingMessages remainingEditingMessages = labelField.getEditingMessagesFromInstanceProperties();
		// With no clash, any earlier 100 message is removed, and the rest is stored back only if
		// it still holds an error, mirroring the 101 step above.
		remainingEditingMessages = remainingEditingMessages
				.getCopyWithMessageRemoved(100);

		labelField.clearEditingMessages();
		if (remainingEditingMessages.hasError()) {
			labelField.putEditingMessagesIntoInstanceProperties(remainingEditingMessages);
		}

		// Does not conflict.
		return FevEditingMessages.NO_MESSAGE;
	}

	/**
	 * Compares with humanEquals against every field, voided ones included, and skips labelField
	 * itself when one is given. With a null labelField every field is compared.
	 */
	public boolean isLabelConflicting(FevField labelField, FevString label) {

		for (FevField field : fieldList) {
			if (labelField != null && field.equals(labelField)) {
				continue; // Cannot conflict with itself.
			}

			FevString fieldLabel = field.getLabel();
			if (fieldLabel.humanEquals(label)) {
				return true; // Compared in human terms.
			}
		}

		return false;
	}

	/**
	 * Same scan as isLabelConflicting, returning the first matching label, or null when none
	 * matches.
	 */
	public FevString getConflictingLabel(FevField labelField, FevString label) {

		for (FevField field : fieldList) {
			if (labelField != null && field.equals(labelField)) {
				continue; // Cannot conflict with itself.
			}

			FevString fieldLabel = field.getLabel();
			if (fieldLabel.humanEquals(label)) {
				return fieldLabel;
			}
		}
		return null;
	}

	public int getNumberListFieldsNotCountingPostings() {

		int numberListFields = 0;

		for (FevField field : fieldList) {
			if (field.isListField()) {
				if (!field.getLabel().equals(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_POSTINGS)) {
					numberListFields++; // Do not count phantom postings field.
				}
			}
		}

		return numberListFields;
	}

	// Returns the 1-based position of the list field among the list fields,
	// not counting the postings field.
	public int getNumberOfListFieldNotCountingPostings(FevListField listField) {

		// Example: with list fields A, postings and B in that order, A gives 1 and B gives 2. A
		// list field that is not found is logged as fatal and -1 is returned.
		int listFieldNumber = 0;

		for (FevField field : fieldList) {
			if (field.isListField()) {
				if (!field.getLabel().equals(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_POSTINGS)) {
					listFieldNumber++;
					if (field.getIndexInForm() == listField.getIndexInForm()) {
						return listFieldNumber;
					}
				}
			}
		}

		Log.fatal("List field (%s) not found in form %s", listField.getLabel(), getFormType());
		return -1;
	}

	// Marks both navigation indices of every unfocusable field with -3.
	public void setTabNavigationForUnfocusableFields() {

		for (FevField field : fieldList) {
			if (!field.isFocusable()) {
				field.getFieldAncillaryData().setNextFocusFieldIndex(-3);
				field.getFieldAncillaryData().setPreviousFocusFieldIndex(-3);
			}
		}
	}

	/**
	 * Logs the first focus and each field's index, label, previous and next, focusable fields
	 * first. It looks up the first focus field by index, so it needs a first focus that is a valid
	 * field index.
	 */
	public void dumpTabNavigation() {

		Log.infoInterest("FOCUSABLE FIELDS for %s", this.getFormType());
		Log.infoInterest("        First focus field; %d(%s)", this.getFirstFocusFieldIndex(),
				this.getFieldFromForm(this.getFirstFocusFieldIndex()).getLabel());

		for (FevField field : this.fieldList) {
			if (field.isFocusable()) {
				Log.infoInterest("        (%d)%s  %d  %d", this.getIndexOfFieldFromForm(field.getLabel()), field.getLabel(),
						field.getPreviousFocusFieldIndex(), field.getNextFocusFieldIndex());
			}
		}

		Log.infoInterest("NON-FOCUSABLE FIELDS for %s", this.getFormType());
		for (FevField field : this.fieldList) {
			if (!field.isFocusable()) {
				Log.infoInterest("        (%d)%s  %d  %d", this.getIndexOfFieldFromForm(field.getLabel()), field.getLabel(),
						field.getPreviousFocusFieldIndex(), field.getNextFocusFieldIndex());
			}
		}
	}

	public boolean hasValidTabOrdering() {
		return hasValidTabOrdering(false);
	}

	// This method returns true if the next/previous "tab" navigation is a valid
	// chain for the form's fields. If just one field is focusable and it points to
	// itself, that will return a true condition.
	public boolean hasValidTabOrdering(boolean printReport) {
		ArrayList<FevField> fieldsInTabOrdering;
		FevField nextField;

		//// Case 1: all fields are voided

		boolean allFieldsAreVoid = true;

		// An empty field list also counts as all voided, so it passes.
		for (FevField field : fieldList) {
			if (!field.isVoided()) {
				allFieldsAreVoid = false;
				break;
			}
		}
		if (allFieldsAreVoid) {
			return true; // There will be no navigation at all. Bypass rest of method.
		}

		//// Case 2: firstIndex == -1: accept only if no focusable field navigates to
		//// another field

		int firstFieldIndex = getFirstFocusFieldIndex(); // Note -1 is a flag.

		if (firstFieldIndex == -1) {
			for (FevField field : fieldList) {
				if (field.isFocusable() && ((field.getNextFocusFieldIndex() != field.getIndexInForm())
						|| (field.getPreviousFocusFieldIndex() != field.getIndexInForm()))) {

					if (printReport) {
						Log.fatal(
								"Invalid Tab Order: First field index is FOCUS_INDEX_NOT_SET - but there is a focusable field (%s) "
										+ "that has navigation to another field ",
								field.getLabel());
					}
					return false;
				}
			}
			return true;
		}

		//// Case 3: first index not in range of fields
		if (firstFieldIndex < 0 || firstFieldIndex >= fieldList.size()) {

			if (printReport) {
				Log.fatal("Invalid Tab Order: First field index (%d) out of range [0,%d]", firstFieldIndex, fieldList.size() - 1);
			}
			return false;
		}

		//// Separate the unfocusable fields from the candidates for the tab chain.

		ArrayList<FevField> candidateFieldsInTabOrdering = new ArrayList<>();
		ArrayList<FevField> unfocusableFields = new ArrayList<>();

		// Fields are split into two groups: unfocusable fields, together with focusable ones whose
		// indices are both -3, go to unfocusableFields; the rest are candidates for the ring.
		for (FevField field : fieldList) {
			if (!field.isFocusable()) {
				unfocusableFields.add(field);
				continue;
			}
			if ((field.getNextFocusFieldIndex() == -3) &&

					(field.getPreviousFocusFieldIndex() == -3)) {
				unfocusableFields.add(field);
			} else {
				candidateFieldsInTabOrdering.add(field);
			}
		}

		fieldsInTabOrdering = new ArrayList<>();

		// A candidate that points to itself as next does not count. If no candidate is left there
		// is nothing to chain, and the ordering passes.
		for (FevField candidateFieldInTabOrdering : candidateFieldsInTabOrdering) {
			boolean selfIsNext = (candidateFieldInTabOrdering.getNextFocusFieldIndex() == candidateFieldInTabOrdering.getIndexInForm());
			boolean selfIsPrevious = (candidateFieldInTabOrdering.getPreviousFocusFieldIndex() == candidateFieldInTabOrdering.getIndexInForm());
			if (!selfIsNext)
			{
				fieldsInTabOrdering.add(candidateFieldInTabOrdering);
			}
		}
		if (fieldsInTabOrdering.size() == 0) {
			return true; // no focusable fields or possible focusable fields. Nothing tests.
		}

		// Test first field. If it is no longer focusable, detach it and use its next
		// field as the first focus.

		int previousIndex = firstFieldIndex;
		FevField firstField = getFieldFromForm(firstFieldIndex);

		// This check can change the form: a first focus field that is no longer focusable is
		// detached, and its next field becomes first. If that next index is negative, the first
		// focus index is set to it and the ordering passes.
		if (!firstField.isFocusable()) {
			int updatedFirstFieldIndex = firstField.getNextFocusFieldIndex();
			detachFieldFromTabOrdering(firstField);

			firstFieldIndex = updatedFirstFieldIndex;
			previousIndex = updatedFirstFieldIndex; // First and previous match.

			if (firstFieldIndex < 0) {
				getFormAncillaryData().setFirstFocusFieldIndex(firstFieldIndex);
				return true;
			}

			firstField = getFieldFromForm(firstFieldIndex);
			setFirstFocus(firstField); // Set new first focus field now that old field has been de-linked.
		}

		// Follow the chain
		FevField previousField = firstField;
		fieldsInTabOrdering = new ArrayList<FevField>();
		fieldsInTabOrdering.add(firstField);

		int nextIndex;
		// Walks the ring from the first field. Each step checks that the next index is in range,
		// names a field, is not an unfocusable field or one already visited, and that the next
		// field's previous index points back. The walk ends when a field points at itself, or when
		// a field's next is the first field; in that case the first field's previous must name
		// that field.
		while (true) {
			nextIndex = previousField.getNextFocusFieldIndex();
			if (nextIndex == previousField.getIndexInForm()) {
				break; // End of chain.
			}
			if (nextIndex < 0 || nextIndex >= fieldList.size()) {

				if (printReport) {
					Log.fatal("Invalid Tab Order: Next Field index (%d) of field: %s out of range [0,%d]", nextIndex, previousField.getLabel(),
							fieldList.size() - 1);
				}
				return false;
			}

			nextField = getFieldFromForm(nextIndex);
			if (nextField == null) {

				if (printReport) {
					Log.fatal("Invalid Tab Order: Next Field index (%d) of field: %s points to null field", nextIndex, previousField.getLabel());
				}
				return false;
			}

			if (unfocusableFields.indexOf(nextField) > 0)
			{

				if (printReport) {
					Log.fatal("Invalid Tab Order: Next Field index (%d) of field: %s points to unfocusable field (%s)", nextIndex,
							previousField.getLabel(), nextField.getLabel());
				}
				return false;
			}

			if (fieldsInTabOrdering.indexOf(nextField) > 0)
			{

				if (printReport) {
					Log.fatal("Invalid Tab Order: Next Field index (%d) of field: %s points to field already in tab order(%s))", nextIndex, previousField.getLabel(),
							nextField.getLabel());
				}
				return false;
			}
			fieldsInTabOrdering.add(nextField);

			int nextPrevious = nextField.getPreviousFocusFieldIndex();
			if (nextPrevious != previousIndex) {

				if (printReport) {
					Log.fatal("Invalid Tab Order: Next Field previous index (%d) of field: %s is not previous field index %d (%s)", nextIndex, nextField.getLabel(),
							previousIndex, previousField.getLabel());
				}
				return false;
			}

			int nextNextIndex = nextField.getNextFocusFieldIndex();
			if (nextNextIndex != firstFieldIndex) {
				previousField = nextField;
				previousIndex = nextIndex;
			} else {
				if (firstField.getPreviousFocusFieldIndex() != nextIndex) {

					if (printReport) {
						Log.fatal("Invalid Tab Order: First Field previous index (%d) of field: %s is not previous field index %d (%s)",
								firstField.getPreviousFocusFieldIndex(), firstField.getLabel(), nextIndex, nextField.getLabel());
					}
					return false;
				} // First field matches
				break; // good, loop done
			}
		}

		// Every field must be either unfocusable, in the tab order, or pointing to itself.
		int previousFieldIndex;
		// Final sweep: no field may be both unfocusable and on the ring, and a field in neither
		// group must point at itself.
		for (FevField field : fieldList) {
			nextIndex = field.getNextFocusFieldIndex();
			previousFieldIndex = field.getIndexInForm();
			boolean inUnfocusableLIst = (unfocusableFields.indexOf(field) >= 0);
			boolean inTabOrderList = (fieldsInTabOrdering.indexOf(field) >= 0);

			if (inUnfocusableLIst && inTabOrderList) {

				if (printReport) {
					Log.fatal("Invalid Tab Order: Field %s is uhfocusable but in tab order", field.getLabel());
				}
				return false;
			}

			if (!inUnfocusableLIst && !inTabOrderList) {
				if (nextIndex != previousFieldIndex) {

					if (printReport) {
						Log.fatal("Invalid Tab Order: Field %s is neither unfocusable or in tab order nor pointing to self", field.getLabel());
					}
					return false;
				}
			}

		}

		if (printReport) {
			Log.infoInterest("Master form %s has a valid tab ordering", getFormType());

		}

		return true;
	}

	/**
	 * Gathers every field's stored editing messages and, for list fields, recursively those of the
	 * member master form, so a message on a nested sub form field reaches the top.
	 */
	public FevEditingMessages getFormAndFieldEditingMessages() {

		FevEditingMessages accumulatedFieldEditingMessages = new FevEditingMessages();
		FevEditingMessages subFormEditingMessages;
		FevEditingMessages fieldEditingMessages;

		for (FevField field : this.getFieldList()) {
			fieldEditingMessages = field.getEditingMessagesFromInstanceProperties();
			accumulatedFieldEditingMessages = accumulatedFieldEditingMessages.addEditingMessages(fieldEditingMessages);
			if (field.isListField()) {
				subFormEditingMessages = this.getSubFormEditingMessages((FevListField) field);
				accumulatedFieldEditingMessages = accumulatedFieldEditingMessages.addEditingMessages(subFormEditingMessages);
			}
		}

		return accumulatedFieldEditingMessages;
	}

	private FevEditingMessages getSubFormEditingMessages(FevListField listField) {

		FevMasterForm memberMasterForm = listField.getMemberMasterForm(false);
		return memberMasterForm.getFormAndFieldEditingMessages();
	}

	public void setPanelSize(FevDimension size) {
		getFormAncillaryData().setSize(size);
	}

	public FevDimension getPanelSize() {
		return getFormAncillaryData().getSize();
	}

	// NOTE: Self needs not be main form. For a sub form panel, the main form panel
	// of the parent form is returned.
	public FevMasterMainFormPanel getMasterMainFormPanel() {
		
		// Null when this form has no panel, even for a sub form whose parent form has one. A sub
		// form panel is followed to its parent list panel's form, recursively, until a main panel
		// is found.
		if (masterFormPanel == null) {

			return null;
		}

		if (masterFormPanel instanceof FevMasterSubFormPanel) {
			FevMasterSubFormPanel masterSubFormPanel = (FevMasterSubFormPanel) masterFormPanel;
			FevMasterForm masterForm = masterSubFormPanel.getParentListPanel().getMasterForm();
			return masterForm.getMasterMainFormPanel();
		} else if (!(masterFormPanel instanceof FevMasterMainFormPanel)) {
			Log.fatal("Expecting FevMasterMainFormPanel. Found %s", masterFormPanel.getClass());
		}

		return (FevMasterMainFormPanel) masterFormPanel;
	}

	/**
	 * Only valid while the panel is a sub form panel; any other panel class is logged as fatal.
	 */
	public FevMasterSubFormPanel getMasterSubFormPanel() {

		if (!(masterFormPanel instanceof FevMasterSubFormPanel)) {
			Log.fatal("Expecting FevMasterSubFormPanel. Found %s", masterFormPanel.getClass());
		}

		return (FevMasterSubFormPanel) masterFormPanel;
	}

	public FevMasterFormPanel getMasterFormPanel() {

		if (masterFormPanel == null) {
			Log.fatal("Expecting to find master form panel, found null");
		}

		return masterFormPanel;
	}

	public boolean hasMasterFormPanel() {

		return (masterFormPanel != null);
	}

	public FevReportPanel getReportPanel() {

		if (reportPanel == null) {
			Log.fatal("Expecting to find report panel, found null");
		}
		return reportPanel;
	}

	public FevExportPanel getExportPanel() {
		if (exportPanel == null) {
			Log.fatal("Expecting to find export panel, found null");
		}

		return exportPanel;
	}

	public FevMasterFormPanel getPossiblyNullMasterFormPanel() {

		return masterFormPanel;
	}

	public void removeReferenceToMasterFormPanel() {

		masterFormPanel = null;
	}

	/**
	 * Builds the panel for kind 3 under a list panel, logs kinds 5, 6 and 8 as fatal, and builds
	 * every other kind under a master form set. Field panels are added for fields that are neither
	 * hidden for the mode nor voided. initialize runs after all field panels are in, then the
	 * office window repaints.
	 */
	public void createMasterFormPanel(FevClerkedPanel fevGDIParentClerked, boolean inEditMode) {

		FevField fevField;
		FevFieldPanel fieldPanel; // Null for sub form
		
		if (getMasterFormKind() == 3) {

			if (!(fevGDIParentClerked instanceof FevListPanel)) {
				Log.fatal("Expecting FevListPanel. Found %s", fevGDIParentClerked.getClassName());
			}
			FevListPanel parentListPanel = (FevListPanel) fevGDIParentClerked;
			masterFormPanel = new FevMasterSubFormPanel(parentListPanel, this);
		} else if (getMasterFormKind() == 5) {
			Log.fatal("Cannot create a master form panel for a report master form");
		} else if (getMasterFormKind() == 8) {
			Log.fatal("Cannot create a master form panel for an export master form");
		} else if (getMasterFormKind() == 6) {
			Log.fatal("Cannot create a master form panel for a currency exchange master form");
		} else {
			if (!(fevGDIParentClerked instanceof FevMasterFormSet)) {
				Log.fatal("Expecting FevMasterFormSet. Found %s", fevGDIParentClerked.getClass());
			}
			FevMasterFormSet parentMasterFormSet = (FevMasterFormSet) fevGDIParentClerked;
			masterFormPanel = new FevMasterMainFormPanel(parentMasterFormSet, this);
		}

		masterFormPanel.setEditMode(inEditMode); // This is necessary early on so that hiding fields has accurate data.

		for (Iterator<FevField> iterator = fieldList.iterator(); iterator.hasNext();) {
			fevField = iterator.next();
			// createFieldPanel may return null, in which case nothing is added for that field.
			if (!isHidden(inEditMode, fevField)) {
				if (!fevField.isVoided())
				{
					fieldPanel = fevField.createFieldPanel(masterFormPanel);

					if (fieldPanel != null) {
						masterFormPanel.addFieldPanel(fieldPanel);
					}
				}
			}
		}
		masterFormPanel.initialize();

		FevLocalMain.getLocalMain().getFevOffice().repaint();
	}

	/**
	 * Kind 5 only, under a report set. The panel is initialized before it receives a parse context
	 * built from this form and its dbState, and its scroll bar is repainted before the office
	 * window.
	 */
	public FevReportPanel createReportPanel(FevClerkedPanel fevGDIParentClerked, boolean inEditMode) {

		if (getMasterFormKind() != 5) {
			Log.fatal("Cannot create a report panel from a master form of kind %d", getMasterFormKind());
		}

		if (!(fevGDIParentClerked instanceof FevReportSet)) {
			Log.fatal("Expecting FevReportSet. Found %s", fevGDIParentClerked.getClassName());
		}
		FevReportSet parentReportSet = (FevReportSet) fevGDIParentClerked;

		reportPanel = new FevReportPanel(parentReportSet, this);

		reportPanel.setEditMode(inEditMode);

		reportPanel.initialize();

		FevParseContext parseContext = new FevParseContext(this, getDBState());

		reportPanel.setParseContext(parseContext);

		reportPanel.getNumberVisibleLines();

		FevScrollBar scrollBar = reportPanel.getScrollBar();
		scrollBar.repaint();

		FevLocalMain.getLocalMain().getFevOffice().repaint();

		return reportPanel;
	}

	public void removeReportPanel() {
		reportPanel = null;
	}

	public void removeExportPanel() {
		exportPanel = null;
	}

	/**
	 * Panel height in nominal characters minus 20. Example: a panel 60 characters tall gives 40
	 * lines. It needs an export panel to exist.
	 */
	public int getNumberLayoutLinesOnExportPanel() {

		return exportPanel.getSizeInNominalCharacters().getHeight() - 20;
	}	

	/**
	 * Kind 8 only, under an export set, following the same order as createReportPanel: edit mode,
	 * initialize, parse context, then repaints.
	 */
	public FevExportPanel createExportPanel(FevClerkedPanel fevGDIParentClerked, boolean edit)
	{
		if ( getMasterFormKind() != 8)
		{
			Log.fatal("Cannot create an export panel from a master form of kind %d"
					, getMasterFormKind());
		}
		
		if ( !(fevGDIParentClerked instanceof FevExportSet))
		{
			Log.fatal("Expecting FevExportSet. Found %s", fevGDIParentClerked.getClassName());
		}

		FevExportSet parentExportSet = (FevExportSet)fevGDIParentClerked;
		this.exportPanel = new FevExportPanel (parentExportSet, this);
		exportPanel.setEditMode(edit);
		exportPanel.initialize();

		FevParseContext parseContext = new FevParseContext(this
				, getDBState());
		exportPanel.setParseContext(parseContext);

		FevScrollBar scrollBar = exportPanel.getScrollBar();
		this.getNumberLayoutLinesOnExportPanel();

		scrollBar.repaint();

		FevLocalMain.getLocalMain().getFevOffice().repaint();

		return exportPanel;
	}

	/**
	 * Attaches an existing sub form panel and asks it to fix the field panel of every field that
	 * is neither voided nor hidden in edit mode. Display-mode hiding is not consulted here.
	 */
	public void setMasterSubFormPanel(FevMasterSubFormPanel masterSubFormPanel)
	{
		this.masterFormPanel = masterSubFormPanel;

		Iterator<FevField> it = getFieldList().iterator();
		while (it.hasNext())
		{
			FevField field = it.next();
			if ( !isHidden(true, field))
			{
				if ( field.isVoided())
				{
					continue;
				}

				masterSubFormPanel.fixFieldPanel(field);
			}
		}
	}

	/**
	 * Procedure and definition fields are always hidden. Other fields follow the edit-mode or
	 * display-mode rules, either for this form type with the label, or for the label alone.
	 */
	private boolean isHidden(boolean edit, FevField field)
	{
		FevString fieldName = field.getLabel();
		if ( field.isProcedureField() || field.isDefinitionField())
		{
			return true;
		}
		else if (edit)
		{
			return FevFormAndFieldCharacteristics.isHiddenFromMasterFormEditing(getFormType(), fieldName)
					|| FevFormAndFieldCharacteristics.isHiddenFromMasterFormEditing(fieldName);
		}
		else
			return FevFormAndFieldCharacteristics.isHiddenFromMasterFormDisplay(getFormType(), fieldName)
					|| FevFormAndFieldCharacteristics.isHiddenFromMasterFormDisplay(fieldName);
	}

	/**
	 * Tries base1, base2 and so on, returning the first candidate not equal to any field's
	 * unvoided label. The test is exact equality, a stricter match than the humanEquals used by
	 * isLabelConflicting. Example: with Note1 taken, the base Note yields Note2.
	 */
	public FevString generateUniqueLabel(FevString labelBase)
	{
		boolean found = false;
		FevString retVal = null;
		boolean searchFailed = false;
		int subscript = 0;
		while ( !found)
		{
			++subscript;
			searchFailed = false;
			retVal = labelBase.concat(Integer.valueOf(subscript).toString());

			Iterator<FevField> j = this.fieldList.iterator();
			while (j.hasNext())
			{
				FevField fevField = j.next();
				FevString fieldLabel = fevField.getUnvoidedLabel();

				if ( fieldLabel.equals( retVal))
				{
					searchFailed = true;
					break;
				}
			}

			if ( !searchFailed)
			{
				found = true;
			}
		}

		return retVal;
	}
	
	/**
	 * Skips the GL postings list by its label and asks each other list field for its member master
	 * form with true, where most other methods here pass false.
	 */
	public ArrayList <FevMasterForm> getSubMasterFormsNotIncludingPostings()
	{
		ArrayList<FevMasterForm> retVal = new ArrayList<FevMasterForm>();
		
		Iterator<FevField> j = getFieldIterator();
		while (j.hasNext())
		{
			FevField fevField = j.next();
			if ( fevField.isListField())
			{
				if ( !fevField.getLabel().equals(
						FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_POSTINGS))
				{
					FevListField listField = (FevListField)fevField;
					FevMasterForm subMasterForm = listField.getMemberMasterForm(true);
					retVal.add( subMasterForm);
				}
			}
		}
		
		return retVal;
	}
	
	public ArrayList <FevListField> getListFieldsNotIncludingPostings()
	{
		ArrayList<FevListField> retVal = new ArrayList<FevListField>();
		
		Iterator<FevField> j = getFieldIterator();
		while (j.hasNext())
		{
			FevField fevField = j.next();
			if ( fevField.isListField())
			{
				if ( !fevField.getLabel().equals(
						FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_POSTINGS))
				{
					FevListField listField = (FevListField)fevField;
					retVal.add( listField);
				}
			}
		}
		
		return retVal;
	}
	
	/**
	 * Wraps the graphics in a typed object and stores it under the FORM_GRAPHICS key, creating the
	 * properties container when the form has none. The container is then set back on the form, so
	 * a newly created one is kept.
	 */
	public void updateGraphicsInFormInstanceProperties(FevPageGraphics pageGraphics)
	{
		FevComplexProperty formInstanceProperties = getFormInstanceProperties();
		if (formInstanceProperties == null)
		{
			formInstanceProperties = new FevComplexProperty("Form Instance Properties");
		}

		FevPageGraphicsTypedObject pageGraphicsTypedObject = new FevPageGraphicsTypedObject(pageGraphics);

		formInstanceProperties.putPropertyValue( pageGraphicsTypedObject
				, new String [] {"FORM_GRAPHICS"});

		setFormInstanceProperties( formInstanceProperties);
	}

	/**
	 * Null when the form has no instance properties or no graphics are stored under the
	 * FORM_GRAPHICS key.
	 */
	public FevPageGraphics getPageGraphicsFromInstanceProperties()
	{
		FevComplexProperty formInstanceProperties = getFormInstanceProperties();
		if (formInstanceProperties == null)
		{
			return null;
		}

		FevPageGraphicsTypedObject pageGraphicsTypedObject = 
				formInstanceProperties.getPropertyPageGraphicsValue("FORM_GRAPHICS");
		if (pageGraphicsTypedObject == null)
		{
			return null;
		}
		else
		{
			return pageGraphicsTypedObject.getPageGraphics();
		}
	}

	/**
	 * When no graphics are stored, creates graphics named after the form, passing 4 for a sub
	 * master form and 3 otherwise, and stores them at once so that the next call returns the same
	 * object.
	 */
	public FevPageGraphics getOrConstructPageGraphics()
	{
		FevPageGraphics retval = getPageGraphicsFromInstanceProperties();
		if ( retval == null)
		{
			int pageGraphicsFormOrReportType;
			if ( isSubMasterForm())
			{
				pageGraphicsFormOrReportType = 4;
			}
			else
			{
				pageGraphicsFormOrReportType = 3;
			}
			FevString formName = getFormName();
			retval = new FevPageGraphics(formName, pageGraphicsFormOrReportType);
			updateGraphicsInFormInstanceProperties(retval);
		}

		return retval;
	}

	/**
	 * Writes the version 3 layout: start marker 2450, form type, template flag and type, kind,
	 * role, selection flag, dbState and form ancillary data. Then each field follows, framed by
	 * 2320 and 2321 with its ancillary data, and finally the form instance properties and end
	 * marker 2451. readSpecializedData_V3 reads in exactly this order, so any change here must be
	 * mirrored there. Stream errors are logged as fatal.
	 */
	@Override
	public void writeSpecializedData(FevOutputStream out)
	{
		try
		{
			out.writeMarker((short) 2450);

			out.writeFevString(formType);
			out.writeBoolean( template);
			out.writeFevString( templateFormType);
			out.writeInt(masterFormKind);
			out.writeInt(masterFormSpecialRole);
			out.writeBoolean( selectionListCreated);
			dbState.write(out);
			getFormAncillaryData().write(out);

			Iterator<FevField> it = fieldList.iterator();
			while (it.hasNext())
			{
				FevField fevField = it.next();
				out.writeMarker((short) 2320);
				fevField.write(out);
				fevField.getFieldAncillaryData().write(out);
				out.writeMarker((short) 2321);
			}

			writeFormInstanceProperties(out);

			out.writeMarker((short) 2451);
		}
		catch (FevStreamException e)
		{
			Log.fatal(e, "Error writing to output stream");
		}
	}

	@Override
	public void readSpecializedData(FevInputStream in)
	{
		// The version read before this call picks the parser. Afterwards the version is raised to
		// current, so a later write uses the version 3 layout whatever was read.
		switch (getVersion())
		{
			case 0:
				readSpecializedData_V0(in);
				break;
			case 1:
				readSpecializedData_V1(in);
				break;
			case 2:
				readSpecializedData_V2(in);
				break;
			case 3:
				readSpecializedData_V3(in);
				break;
			default:
				Log.fatal("Unknown version %d for FevMasterForm."
						, getVersion());
				break;
		}

		setVersion(CURRENT_VERSION);
		
		// index fields by label
		cachedFieldIndices = new HashMap<FevString, Integer>();
		// The label cache is rebuilt from the fields just loaded, replacing any map built before
		// they arrived.
		for (int i = 0; i < fieldList.size(); ++i)
		{
			cachedFieldIndices.put( fieldList.get(i).getLabel(), i);
		}
	}

	/**
	 * Oldest layout: no template data, no selection flag (the default true stays) and no form
	 * instance properties. Fields are read for as long as the next marker is 2320.
	 */
	public void readSpecializedData_V0(FevInputStream in)
	{
		boolean containsField = false;

		try
		{
			in.readMarker((short) 2450);

			formType = in.readFevString();
			masterFormKind = in.readInt();

			masterFormSpecialRole = in.readInt();

			dbState = new FevDBState(in);

			FevFormAncillaryData ancillaryData = FevFormAncillaryData
					.constructAncillaryDataFromStream(this, in);
			setFormAncillaryData( ancillaryData);

			while (true)
			{
				containsField = in.testMarker((short) 2320);
				if (containsField)
				{
					in.readMarker((short) 2320);
					// Each field is read, linked to this form, given its ancillary data, added
					// with addField, then initialized and fixed up, the fix-up coming after the
					// ancillary data is attached.
					FevField fevField = FevField.constructFieldFromStream(
							in);
					fevField.setParentForm(this);

					FevFieldAncillaryData fieldAncillaryData
							= fevField.constructFieldAncillaryDataFromInputStream(in);
					fevField.setFieldAncillaryData(fieldAncillaryData);

					addField(fevField);

					fevField.initializeNewField();

					fevField.fixUpMasterFormFieldAfterReadingAncillaryData();

					in.readMarker((short) 2321);
				}
				else
				{
					break;
				}
			}

			in.readMarker((short) 2451);
		}
		catch (FevStreamException e)
		{
			Log.fatal(e, "error reading from input stream");
		}

		// For version 0 the delete button is added only in a local process, after the whole stream
		// has been read; the GL postings form is skipped.
		if (FevCommonMain.getCommonMain().isLocalProcess())
		{
			if (isSubMasterForm() && !isPostingForm())
			{
				createDeleteActionButtonIfDoesNotExist();
			}
		}
	}

	/**
	 * Adds the selection flag after the role. The delete button check runs after the end marker,
	 * inside the try, in every process.
	 */
	public void readSpecializedData_V1(FevInputStream in)
	{
		boolean containsField = false;

		try
		{
			in.readMarker((short) 2450);

			formType = in.readFevString();
			masterFormKind = in.readInt();
			masterFormSpecialRole = in.readInt();
			selectionListCreated = in.readBoolean();
			dbState = new FevDBState(in);

			FevFormAncillaryData ancillaryData 
					= FevFormAncillaryData.constructAncillaryDataFromStream(
							this, in);

			setFormAncillaryData( ancillaryData);

			while (true)
			{
				containsField = in.testMarker((short) 2320);
				if (containsField)
				{
					in.readMarker((short) 2320);
					FevField fevField = FevField.constructFieldFromStream(
							in);
					fevField.setParentForm(this);

					FevFieldAncillaryData fieldAncillaryData
							= fevField.constructFieldAncillaryDataFromInputStream(in);
					fevField.setFieldAncillaryData(fieldAncillaryData);

					addField(fevField);

					fevField.initializeNewField();

					fevField.fixUpMasterFormFieldAfterReadingAncillaryData();

					in.readMarker((short) 2321);
				}
				else
				{
					break;
				}
			}

			in.readMarker((short) 2451);
			// Sub forms other than the postings form get a delete button if none of their action
			// fields has button type 1.
			if (isSubMasterForm() && !isPostingForm())
			{
				createDeleteActionButtonIfDoesNotExist();
			}
		}
		catch (FevStreamException e)
		{
			Log.fatal(e, "error reading from input stream");
		}
	}

	/**
	 * Adds form instance properties after the fields. The delete button check here runs before the
	 * end marker is read.
	 */
	public void readSpecializedData_V2(FevInputStream in)
	{
		boolean containsField = false;

		try
		{
			in.readMarker((short) 2450);

			formType = in.readFevString();
			masterFormKind = in.readInt();
			masterFormSpecialRole = in.readInt();
			selectionListCreated = in.readBoolean();
			dbState = new FevDBState(in);

			FevFormAncillaryData ancillaryData 
					= FevFormAncillaryData.constructAncillaryDataFromStream(
							this, in);
			setFormAncillaryData( ancillaryData);

			while (true)
			{
				containsField = in.testMarker((short) 2320);
				if (containsField)
				{
					in.readMarker((short) 2320);
					FevField fevField = FevField.constructFieldFromStream(
							in);
					fevField.setParentForm(this);

					FevFieldAncillaryData fieldAncillaryData
							= fevField.constructFieldAncillaryDataFromInputStream(in);
					fevField.setFieldAncillaryData(fieldAncillaryData);

					addField(fevField);

					fevField.initializeNewField();

					fevField.fixUpMasterFormFieldAfterReadingAncillaryData();

					in.readMarker((short) 2321);
				}
				else
				{
					break;
				}
			}

			readFormInstanceProperties(in);

			if (isSubMasterForm() && !isPostingForm())
			{
				createDeleteActionButtonIfDoesNotExist();
			}

			in.readMarker((short) 2451);
		}
		catch (FevStreamException e)
		{
			Log.fatal(e, "error reading from input stream");
		}
	}

	/**
	 * Adds the template flag and template form type after the form type. No delete button is
	 * created on this read; getCopyOfMasterFormForEditing adds one to sub form copies that lack
	 * it.
	 */
	public void readSpecializedData_V3(FevInputStream in)
	{
		boolean containsField = false;

		try
		{
			in.readMarker((short) 2450);

			formType = in.readFevString();
			template = in.readBoolean();
			templateFormType = FevString.constructFevStringFromInputStream(in);
			masterFormKind = in.readInt();
			masterFormSpecialRole = in.readInt();
			selectionListCreated = in.readBoolean();
			dbState = new FevDBState(in);

			FevFormAncillaryData ancillaryData 
					= FevFormAncillaryData.constructAncillaryDataFromStream(
							this, in);
			setFormAncillaryData( ancillaryData);

			while (true)
			{
				containsField = in.testMarker((short) 2320);
				if (containsField)
				{
					in.readMarker((short) 2320);
					FevField fevField = FevField.constructFieldFromStream(
							in);
					fevField.setParentForm(this);

					FevFieldAncillaryData fieldAncillaryData
							= fevField.constructFieldAncillaryDataFromInputStream(in);
					fevField.setFieldAncillaryData(fieldAncillaryData);

					addField(fevField);

					fevField.initializeNewField();

					fevField.fixUpMasterFormFieldAfterReadingAncillaryData();

					in.readMarker((short) 2321);
				}
				else
				{
					break;
				}
			}

			readFormInstanceProperties(in);

			in.readMarker((short) 2451);
		}
		catch (FevStreamException e)
		{
			Log.fatal(e, "error reading from input stream");
		}
	}

	/**
	 * The generic typed reader picks the class, and the cast throws ClassCastException if the
	 * stream held some other type.
	 */
	public static FevMasterForm constructMasterFormFromInputStream(
			FevInputStream in) throws FevStreamException
	{
		FevMasterForm retval = null;
		FevTyped fevTyped = constructFevTypedFromStream(in);

		retval = (FevMasterForm) fevTyped;

		return retval;
	}
	
	/**
	 * Builds an editable copy stamped with the local main's current period and master form
	 * database version. The copy shares this form's versioned node and records this form as its
	 * original.
	 */
	public FevMasterForm getCopyOfMasterFormForEditing()
	{
		FevMasterForm copyMasterForm = new FevMasterForm();

			copyMasterForm.originalMasterForm = this;
		
		int periodIndex = FevLocalMain.getLocalMain().getCurrentPeriodIndex();
		long version = FevLocalMain.getLocalMain().getMasterFormDBState().getDBVersion();

		FevDBState dbState = new FevDBState(periodIndex, version);
		copyMasterForm.setDBState( dbState);
		copyMasterForm.setVersionedNode(getVersionedNode());
		copyMasterForm.setFormAncillaryData( getFormAncillaryData().copy(copyMasterForm));
		copyMasterForm.getFormAncillaryData().setImmutable(false);
		
		copyMasterForm.setFormType(getFormType());
		copyMasterForm.masterFormKind = this.masterFormKind;
		copyMasterForm.setMasterFormSpecialRole( this.masterFormSpecialRole);

		Iterator<FevField> i = this.fieldIterator();
		while (i.hasNext())
		{
			FevField field = i.next();

			// Each field is copied with its ancillary data into the copy, made mutable and
			// prepared for editing. Its new flag is cleared so that it counts as an existing
			// field.
			FevField masterFormField = field.copyFieldAndAncillaryData(copyMasterForm);

			masterFormField.getFieldAncillaryData().setImmutable(false);

			masterFormField.getAncillaryData().setUpCopyForEditing();

			masterFormField.copyingFieldIntoMasterFormForEditing();
			masterFormField.setNewField(false);

			// point the copied expressions at the copied field
			if (masterFormField.isDefinitionField())
			{
				FevDefinitionField definitionField = (FevDefinitionField) masterFormField;
				definitionField.getDefinitionExpression().setOwnerField(
						definitionField);
			}
			else if (masterFormField.isProcedureField())
			{
				FevProcedureField procedureField = (FevProcedureField) masterFormField;
				procedureField.getProcedureStatement().setOwnerField(
						procedureField);
			}

			copyMasterForm.addField(masterFormField);
		}

		FevComplexProperty formInstanceProperties = getFormInstanceProperties();
		if (formInstanceProperties != null)
		{
			FevComplexProperty copyOfFormInstanceProperties = formInstanceProperties
					.copy();
			copyMasterForm.setFormInstanceProperties(copyOfFormInstanceProperties);
		}

		// Once all fields are in, missing form and field procedures are created, a sub form gets a
		// delete button if it lacks one, and fixReferences pins expression versions to the copy's
		// database version. The additions go through addNewField or actualAddNewField, so fields
		// created here are flagged new.
		copyMasterForm.createMissingFormProceduresAndEmptyDefinitions();
		copyMasterForm.createMissingFieldProcedures();
		if ( copyMasterForm.isSubMasterForm())
		{
			copyMasterForm.createDeleteActionButtonIfDoesNotExist();
		}

		copyMasterForm.fixReferences();
		
		return copyMasterForm;
	}
	
	public FevMasterForm getOriginalMasterForm()
	{
		return this.originalMasterForm;
	}

	/**
	 * Kind 3 only. The sub form receives this form's fields. New-form initialization runs only
	 * when the enclosing top form is itself new and execution is not central.
	 */
	public FevDataEntrySubForm getNewSubForm(FevListField parentListField)
	{
		if ( getMasterFormKind() != 3)
		{
			Log.fatal("Master form %s is of kind %d. Cannot build a sub form from it.",
					getFormType(), getMasterFormKind());
		}
		
		FevDataEntrySubForm dataEntrySubForm = new FevDataEntrySubForm(parentListField);

		copyFieldData(dataEntrySubForm);

		if ( parentListField.getContainingDataEntryTopFormForm().isNewForm())
		{
			if ( !FevMain.getFevMain().isCentralExecution())
			{
				dataEntrySubForm.onCreationOfNewDataEntryForm();
			}
		}

		return dataEntrySubForm;
	}

	/**
	 * Calendar kind 4 gets a calendar data entry form and every other kind a plain top level one;
	 * both receive this form's fields through copyFieldData.
	 */
	public FevDataEntryTopForm getNewTopLevelForm()
	{
		FevDataEntryTopForm dataEntryForm;

		if ( getMasterFormKind() == 4)
		{
			dataEntryForm = new FevCalendarDataEntryForm(this);
		}
		else
		{
			dataEntryForm = new FevTopLevelDataEntryForm(this);
		}

		copyFieldData(dataEntryForm);

		return dataEntryForm;
	}

	/**
	 * Passes this form's ancillary data object to the data entry form. Fields whose ancillary data
	 * is flagged to persist only with the master form are added as the same object; all others are
	 * copied with a reference to their ancillary data.
	 */
	private void copyFieldData(FevDataEntryForm dataEntryForm)
	{
		dataEntryForm.setFormAncillaryData( getFormAncillaryData()
				);
		Iterator<FevField> i = fieldIterator();
		while (i.hasNext())
		{
			FevField fevField = i.next();
			FevField newField;

			if (fevField.getFieldAncillaryData().isOnlyPersistWithMasterForm())
			{
				newField = fevField;
			}
			else
			{
				newField = fevField.copyFieldWithAncillaryDataReference(dataEntryForm);
			}

			dataEntryForm.addFieldReferenceToForm(newField);
		}
	}

	/**
	 * Only date fields are touched: each takes the default date from its ancillary data. Other
	 * fields keep what they hold.
	 */
	public void setFieldsToDefaultValues(FevDataEntryForm dataEntryForm)
	{
		Iterator<FevField> i = dataEntryForm.getFieldList().iterator();
		while (i.hasNext())
		{
			FevField fevField = i.next();
			if (fevField.isDate())
			{
				FevDateField dateField = (FevDateField) fevField;
				dateField.setDate(dateField.getDateAncillaryData()
						.getDateDefaultValue());
			}
		}
	}

	/**
	 * Matches list fields by member form type, the postings list included; getParent relies on
	 * this to find the form that owns a sub form.
	 */
	public boolean hasSubFormList(FevString subFormType)
	{
		Iterator<FevField> i = this.fieldList.iterator();
		while (i.hasNext())
		{
			FevField fevField = i.next();
			if (fevField.isListField())
			{
				FevListField listField = (FevListField) fevField;
				if (listField.getMemberFormType().equals(subFormType))
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Return the member form types of the list fields (sub-forms) in this master
	 * form.
	 */
	public ArrayList<FevString> getSubFormList() {
		ArrayList<FevString> subFormList = new ArrayList<FevString>();

		Iterator<FevField> itr = fieldList.iterator();
		while (itr.hasNext()) {
			FevField field = itr.next();
			if (field.isListField()) {
				FevListField listField = (FevListField) field;
				FevString memberFormName = listField.getMemberFormType();
				subFormList.add(memberFormName);
			}
		}
		return subFormList;
	}

	@Override
	public short getFlags() {
		return 0;
	}

	/**
	 * Fixed English names, unlike getMasterFormKindDescription, which reads localized messages.
	 * Kind 9 and any other unlisted value are logged as fatal, and null is returned.
	 */
	public static FevString getFormKindDescription(int formKind) {
		switch (formKind) {
		case MASTER_FORM_KIND_UNINITIALIZED:
			return new FevString("Uninitialized");

		case MASTER_FORM_KIND_NEW:
			return new FevString("New");

		case MASTER_FORM_KIND_ENTITY:
			return new FevString("Entity");

		case MASTER_FORM_KIND_TRANSACTION:
			return new FevString("Transaction");

		case MASTER_FORM_KIND_CHOICE:
			return new FevString("Choice");

		case MASTER_FORM_KIND_SUB_FORM:
			return new FevString("Sub Form");

		case MASTER_FORM_KIND_CALENDAR:
			return new FevString("Calendar");

		case MASTER_FORM_KIND_REPORT:
			return new FevString("Report");

		case MASTER_FORM_KIND_CURRENCY_EXCHANGE:
			return new FevString("Currency Exchange");

		case MASTER_FORM_KIND_ORGANIZATION:
			return new FevString("Organization Master Form");

		case MASTER_FORM_KIND_EXPORT:
			return new FevString("Export Master Form");

		default:
			Log.fatal("Unknown form kind %d", formKind);
			return null;
		}
	}

	/**
	 * Keeps the form procedures for which matchesPrefix is true, in field-list order.
	 */
	public ArrayList<FevFormProcedureField> getPrefixedFormProcedureFields(FevString procedurePrefix) {
		ArrayList<FevFormProcedureField> prefixedFormProcedureFields = new ArrayList<FevFormProcedureField>();
		ArrayList<FevFormProcedureField> formProcedures = getFormProcedures();
		for (FevFormProcedureField formProcedureField : formProcedures) {
			if (formProcedureField.matchesPrefix(procedurePrefix)) {
				prefixedFormProcedureFields.add(formProcedureField);
			}
		}
		return prefixedFormProcedureFields;
	}

	public ArrayList<FevListField> getListFields() {
		ArrayList<FevListField> listFields = new ArrayList<FevListField>();

		Iterator<FevField> itr = fieldList.iterator();
		while (itr.hasNext()) {
			FevField field = itr.next();
			if (field.isListField()) {
				FevListField listField = (FevListField) field;
				listFields.add(listField);
			}
		}
		return listFields;
	}

	/**
	 * Voided fields are left out unless includeVoids is true; the no-argument form includes them.
	 */
	public ArrayList<FevFormRef> getFormRefs(boolean includeVoids) {
		ArrayList<FevFormRef> formRefs = new ArrayList<FevFormRef>();

		Iterator<FevField> itr = fieldList.iterator();
		while (itr.hasNext()) {
			FevField field = itr.next();
			if (field.isVoided() && !includeVoids)
				continue;
			if (field.isFormRef()) {
				FevFormRef formRef = (FevFormRef) field;
				formRefs.add(formRef);
			}
		}
		return formRefs;
	}

	public ArrayList<FevFormRef> getFormRefs() {
		return getFormRefs(true);
	}

	public ArrayList<FevFormRef> getUnvoidedFormRefs() {
		return getFormRefs(false);
	}

	/**
	 * Drops form references whose ancillary data marks them informational. The reference group
	 * check and the context path walk use only what remains.
	 */
	public ArrayList<FevFormRef> getUnvoidedAndNonInformationalFormRefs() {
		ArrayList<FevFormRef> unvoidedFormRefs = getUnvoidedFormRefs();
		ArrayList<FevFormRef> unvoidedNonInformationalFormRefs = new ArrayList<FevFormRef>();
		for (FevFormRef formRef : unvoidedFormRefs) {
			if (!formRef.getFormRefAncillaryData().isInformational()) {
				unvoidedNonInformationalFormRefs.add(formRef);
			}
		}
		return unvoidedNonInformationalFormRefs;
	}

	/**
	 * Computes if any definition or procedure in this master form or its sub-forms
	 * results in a reference to the given field in the given form. If the neither
	 * the given form nor its field are referred to in this master form or its
	 * sub-forms it won't be part of the calculation and therefore changing the
	 * field in the other form won't affect this form.
	 * 
	 * @param formType
	 * @param fieldIndex
	 */
	public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState) {

		// Checks this form first, then each list member form one level down. Member forms of the
		// same type as the target are skipped, and their own list fields are not followed.
		if (isFormLevelDependentOn(formType, fieldIndex, dbState))
			return true;

		// iterate through fields in this master form
		ArrayList<FevListField> listFields = getListFields();
		for (FevListField listField : listFields) {
			FevMasterForm memberMasterForm = listField.getListFieldAncillaryData().getMemberMasterForm(false);

			// skip the sub-form if it is the same form type as what we are evaluating
			if (memberMasterForm.getFormType().equals(formType)) {
				continue;
			}

			// determine whether the sub form is impacted by the given form and field index
			if (memberMasterForm.isFormLevelDependentOn(formType, fieldIndex, dbState))
				return true;
		}
		return false;
	}

	public ArrayList<FevParseElement> getDependenciesForField(FevField field, FevDBState dbState) {
		return getDependencies(getFormType(), field.getIndexInForm(), dbState);
	}

	/**
	 * Same traversal as isDependentOn, but collects every dependent expression or statement
	 * instead of stopping at the first one.
	 */
	public ArrayList<FevParseElement> getDependencies(FevString formType, int fieldIndex, FevDBState dbState) {
		ArrayList<FevParseElement> dependencies = new ArrayList<FevParseElement>();

		dependencies.addAll(getFormLevelDependencies(formType, fieldIndex, dbState));

		// iterate through fields in this master form
		ArrayList<FevListField> listFields = getListFields();
		for (FevListField listField : listFields) {
			FevMasterForm memberMasterForm = listField.getListFieldAncillaryData().getMemberMasterForm(false);

			// skip the sub-form if it is the same form type as what we are evaluating
			if (memberMasterForm.getFormType().equals(formType)) {
				continue;
			}

			// determine whether the sub form is impacted by the given form and field index
			dependencies.addAll(memberMasterForm.getFormLevelDependencies(formType, fieldIndex, dbState));
		}

		return dependencies;
	}

	/**
	 * Builds an indented tree of dependency lines. Each dependent element of this form gets a line
	 * with the form name and the element description; if the element has an owner field, the
	 * dependencies on that owner field follow, indented two more spaces. Member form lines use a
	 * fixed four-space indent and add the list field label.
	 */
	public ArrayList<FevString> getDependencyStrings(int indent, FevString formType, int fieldIndex, FevDBState dbState) {
		ArrayList<FevString> dependencyStrings = new ArrayList<FevString>();
		ArrayList<FevParseElement> dependencies;

		dependencies = getFormLevelDependencies(formType, fieldIndex, dbState);

		for (FevParseElement parseElement : dependencies) {
			FevString indentString = FevString.getCharRepetition(FevChar.SPACE, indent);
			dependencyStrings
					.add(FevString.format("\n%s%s : %s", indentString, getFormName(), parseElement.getDescription()));

			FevField ownerField = parseElement.getOwnerField();
			if (ownerField != null) {
				ArrayList<FevString> subDependencyStrings = getDependencyStrings(indent + 2,
						ownerField.getMasterForm().getFormType(), ownerField.getIndexInForm(), dbState);
				dependencyStrings.addAll(subDependencyStrings);
			}
		}

		// iterate through fields in this master form
		ArrayList<FevListField> listFields = getListFields();
		for (FevListField listField : listFields) {
			FevMasterForm memberMasterForm = listField.getListFieldAncillaryData().getMemberMasterForm(false);

			// skip the sub-form if it is the same form type as what we are evaluating
			if (memberMasterForm.getFormType().equals(formType)) {
				continue;
			}

			// determine whether the sub form is impacted by the given form and field index
			dependencies = memberMasterForm.getFormLevelDependencies(formType, fieldIndex, dbState);

			for (FevParseElement parseElement : dependencies) {
				dependencyStrings.add(
						FevString.format("\n    %s %s : %s", getFormName(), listField.getLabel(), parseElement.getDescription()));
				FevField ownerField = parseElement.getOwnerField();
				if (ownerField != null) {
					ArrayList<FevString> subDependencyStrings = getDependencyStrings(indent + 2,
							ownerField.getMasterForm().getFormType(), ownerField.getIndexInForm(), dbState);
					dependencyStrings.addAll(subDependencyStrings);
				}
			}
		}

		return dependencyStrings;
	}

	/**
	 * Checks definitions, form procedures, implemented field procedures and completely defined
	 * reports, in that order. When the target field is in this form, the element at the target
	 * index is skipped, so a field is not its own dependency. Sub procedures and exports are not
	 * checked here.
	 */
	private boolean isFormLevelDependentOn(FevString formType, int fieldIndex, FevDBState dbState) {
		ArrayList<FevDefinitionField> definitionFields = getDefinitionFields();
		boolean fieldInThisMasterForm = getFormType().equals(formType);

		// iterate through definition fields
		for (FevDefinitionField definitionField : definitionFields) {

			// if this is the referenced field, then this is not called a dependency
			if (fieldInThisMasterForm && definitionField.getIndexInForm() == fieldIndex)
				continue;

			if (definitionField.getDefinitionExpression().isDependentOn(formType, fieldIndex, dbState))
				return true;
		}

		// iterate through form procedures
		ArrayList<FevFormProcedureField> formProcedureFields = getFormProcedures();
		for (FevFormProcedureField formProcedureField : formProcedureFields) {

			// if this is the referenced field, then this is not called a dependency
			if (fieldInThisMasterForm && formProcedureField.getIndexInForm() == fieldIndex)
				continue;

			if (formProcedureField.getProcedureStatement().isDependentOn(formType, fieldIndex, dbState))
				return true;
		}

		// iterate through field procedures
		{
			ArrayList<FevFieldProcedureField> fieldProcedureFields = getAllFieldProcedures();
			for (FevFieldProcedureField fieldProcedureField : fieldProcedureFields) {

				// if this is the referenced field, then this is not called a dependency
				if (fieldInThisMasterForm && fieldProcedureField.getIndexInForm() == fieldIndex)
					continue;

				// a field without an implemented procedure isn't a depedency because it hasn't
				// been written yet
				FevProcedureStatement procedureStatement = fieldProcedureField.getProcedureStatement();
				if (!procedureStatement.isImplemented())
					continue;

				if (fieldProcedureField.getProcedureStatement().isDependentOn(formType, fieldIndex, dbState))
					return true;
			}
		}

		// iterate through field reports
		{
			ArrayList<FevReportField> reportFields = getReportFields();
			for (FevReportField reportField : reportFields) {

				// if this is the referenced field, then this is not called a dependency
				if (fieldInThisMasterForm && reportField.getIndexInForm() == fieldIndex)
					continue;

				// a report that isn't completely defined isn't a dependency
				FevReportStatement reportStatement = reportField.getReportStatement();
				if (!reportStatement.isCompletelyDefined(getDBState()))
					continue;

				if (reportField.getReportStatement().isDependentOn(formType, fieldIndex, dbState))
					return true;
			}
		}

		return false;
	}

	/**
	 * Mirrors isFormLevelDependentOn with the same skips, returning the dependent expressions and
	 * statements themselves.
	 */
	private ArrayList<FevParseElement> getFormLevelDependencies(FevString formType, int fieldIndex, FevDBState dbState) {
		ArrayList<FevParseElement> dependencies = new ArrayList<FevParseElement>();

		ArrayList<FevDefinitionField> definitionFields = getDefinitionFields();
		boolean fieldInThisMasterForm = getFormType().equals(formType);

		// iterate through definition fields
		for (FevDefinitionField definitionField : definitionFields) {

			// if this is the referenced field, then this is not called a dependency
			if (fieldInThisMasterForm && definitionField.getIndexInForm() == fieldIndex)
				continue;

			if (definitionField.getDefinitionExpression().isDependentOn(formType, fieldIndex, dbState))
				dependencies.add(definitionField.getDefinitionExpression());
		}

		// iterate through form procedures
		ArrayList<FevFormProcedureField> formProcedureFields = getFormProcedures();
		for (FevFormProcedureField formProcedureField : formProcedureFields) {

			// if this is the referenced field, then this is not called a dependency
			if (fieldInThisMasterForm && formProcedureField.getIndexInForm() == fieldIndex)
				continue;

			if (formProcedureField.getProcedureStatement().isDependentOn(formType, fieldIndex, dbState))
				dependencies.add(formProcedureField.getProcedureStatement());
		}

		// iterate through field procedures
		{
			ArrayList<FevFieldProcedureField> fieldProcedureFields = getAllFieldProcedures();
			for (FevFieldProcedureField fieldProcedureField : fieldProcedureFields) {

				// if this is the referenced field, then this is not called a dependency
				if (fieldInThisMasterForm && fieldProcedureField.getIndexInForm() == fieldIndex)
					continue;

				// a field procedure without an implemented procedure is ignored as its actual
				// procedure doesn't exist yet
				FevProcedureStatement procedureStatement = fieldProcedureField.getProcedureStatement();
				if (!procedureStatement.isImplemented())
					continue;

				if (fieldProcedureField.getProcedureStatement().isDependentOn(formType, fieldIndex, dbState))
					dependencies.add(fieldProcedureField.getProcedureStatement());
			}
		}

		// iterate through field reports
		{
			ArrayList<FevReportField> reportFields = getReportFields();
			for (FevReportField reportField : reportFields) {

				// if this is the referenced field, then this is not called a dependency
				if (fieldInThisMasterForm && reportField.getIndexInForm() == fieldIndex)
					continue;

				// a report that isn't completely defined isn't a dependency
				FevReportStatement reportStatement = reportField.getReportStatement();
				if (!reportStatement.isCompletelyDefined(getDBState()))
					continue;

				if (reportField.getReportStatement().isDependentOn(formType, fieldIndex, dbState))
					dependencies.add(reportField.getReportStatement());
			}
		}

		return dependencies;
	}

	public ArrayList<FevDefinitionField> getDefinitionFields() {
		ArrayList<FevDefinitionField> definitionFields = new ArrayList<FevDefinitionField>();

		Iterator<FevField> itr = fieldList.iterator();
		while (itr.hasNext()) {
			FevField field = itr.next();
			if (field instanceof FevDefinitionField) {
				FevDefinitionField definitionField = (FevDefinitionField) field;
				definitionFields.add(definitionField);
			}
		}
		return definitionFields;
	}

	public ArrayList<FevFormProcedureField> getFormProcedures() {
		ArrayList<FevFormProcedureField> formProcedureFields = new ArrayList<FevFormProcedureField>();

		Iterator<FevField> itr = fieldList.iterator();
		while (itr.hasNext()) {
			FevField field = itr.next();
			if (field instanceof FevFormProcedureField) {
				FevFormProcedureField formProcedureField = (FevFormProcedureField) field;
				formProcedureFields.add(formProcedureField);
			}
		}
		return formProcedureFields;
	}

	/**
	 * Collects post statements from every form procedure and, recursively, from the member form of
	 * the GL postings list field.
	 */
	public ArrayList<FevPostStatement> getPostStatements() {
		ArrayList<FevPostStatement> postStatements = new ArrayList<FevPostStatement>();

		for (FevField field : getFieldList()) {
			if (field instanceof FevFormProcedureField) {
				FevFormProcedureField formProcedureField = (FevFormProcedureField) field;
				postStatements.addAll(formProcedureField.getProcedureStatement().getPostStatements());
			}

			if (field.isListField()
					&& field.getLabel().equals(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_POSTINGS)) {
				FevListField listField = (FevListField) field;
				FevMasterForm listMasterForm = listField.getMemberMasterForm(false);
				postStatements.addAll(listMasterForm.getPostStatements());
			}
		}

		return postStatements;
	}

	/**
	 * Return the master forms (target form stack) of the attachments of the form
	 * referred to by this master form
	 */
	public ArrayList<FevPair<FevString, FevMasterForm>> getAttachmentMasterForms(FevDBState dbState) {
		// Each attach statement of each form procedure yields a pair of its attachment list name
		// and the master form of its target form stack, resolved against the given dbState.
		ArrayList<FevFormProcedureField> formProcedures = getFormProcedures();
		ArrayList<FevAttachStatement> attachStatements = new ArrayList<FevAttachStatement>();
		for (FevFormProcedureField formProcedureField : formProcedures) {
			FevProcedureStatement procedureStatement = formProcedureField.getProcedureStatement();
			attachStatements.addAll(procedureStatement.getAttachStatements());
		}
		ArrayList<FevPair<FevString, FevMasterForm>> attachmentMasterForms = new ArrayList<FevPair<FevString, FevMasterForm>>();
		for (FevAttachStatement attachStatement : attachStatements) {
			FevString attachmentListName = attachStatement.getAttachmentListName();
			FevMasterFormFormStackPath masterFormFormStackPath = attachStatement.getMasterFormFormStackPath();
			FevMasterForm masterForm = masterFormFormStackPath.getMasterFormOfTargetFormStackMembers(dbState);
			FevPair<FevString, FevMasterForm> item = new FevPair<FevString, FevMasterForm>(attachmentListName,
					masterForm);
			attachmentMasterForms.add(item);
		}
		return attachmentMasterForms;
	}

	/**
	 * Return the master forms (target form stack) of the attachments of the form
	 * referred to by this master form. If returned master form is a sub-form, the
	 * top level master form that contains the sub-form is returned instead.
	 */
	public ArrayList<FevPair<FevString, FevMasterForm>> getAttachmentTopLevelMasterForms(FevDBState dbState) {

		// Same pairs as getAttachmentMasterForms, but a sub form in second place is replaced by
		// its main master form, found from its type; the list name is kept.
		ArrayList<FevPair<FevString, FevMasterForm>> attachmentTopLevelMasterForms = new ArrayList<FevPair<FevString, FevMasterForm>>();

		ArrayList<FevPair<FevString, FevMasterForm>> attachmentMasterForms = this.getAttachmentMasterForms(dbState);
		for (FevPair<FevString, FevMasterForm> pair : attachmentMasterForms) {

			FevMasterForm masterForm = pair.getSecond();
			if (masterForm.isSubMasterForm()) {
				FevString subFormType = masterForm.getFormType();
				FevMasterForm mainMasterForm = getMainMasterFormFromSubMasterFormFormType(subFormType, dbState);
				FevPair<FevString, FevMasterForm> updatedPair = new FevPair<FevString, FevMasterForm>(pair.getFirst(),
						mainMasterForm);
				attachmentTopLevelMasterForms.add(updatedPair);
			} else {
				attachmentTopLevelMasterForms.add(pair);
			}
		}

		return attachmentTopLevelMasterForms;
	}

	/**
	 * Runs getFieldProcedures for every field, and each of those runs scans the whole list, so the
	 * cost grows with the square of the field count.
	 */
	public ArrayList<FevFieldProcedureField> getAllFieldProcedures() {
		ArrayList<FevFieldProcedureField> allFieldProcedures = new ArrayList<FevFieldProcedureField>();
		for (FevField field : fieldList) {
			ArrayList<FevFieldProcedureField> fieldProcedureFields = getFieldProcedures(field);
			allFieldProcedures.addAll(fieldProcedureFields);
		}

		return allFieldProcedures;
	}

	public ArrayList<FevReportField> getReportFields() {
		ArrayList<FevReportField> reportFields = new ArrayList<FevReportField>();

		Iterator<FevField> itr = fieldList.iterator();
		while (itr.hasNext()) {
			FevField field = itr.next();
			if (field instanceof FevReportField) {
				FevReportField reportField = (FevReportField) field;
				reportFields.add(reportField);
			}
		}
		return reportFields;
	}

	public ArrayList<FevExportField> getExportFields() {
		ArrayList<FevExportField> exportFields = new ArrayList<FevExportField>();

		Iterator<FevField> itr = fieldList.iterator();
		while (itr.hasNext()) {
			FevField field = itr.next();
			if (field instanceof FevExportField) {
				FevExportField exportField = (FevExportField) field;
				exportFields.add(exportField);
			}
		}
		return exportFields;
	}

	/**
	 * Return the field procedures implemented for the given field
	 * 
	 * @param field
	 */
	public ArrayList<FevFieldProcedureField> getFieldProcedures(FevField field) {
		// A procedure belongs to the field when its path to the owner equals the field's path and
		// the field allows that procedure type.
		ArrayList<FevFieldProcedureField> fieldProcedureFields = new ArrayList<FevFieldProcedureField>();
		FevFieldPath fieldPath = field.getFieldPath();
		Iterator<FevField> itr = fieldList.iterator();
		while (itr.hasNext()) {
			FevField fevField = itr.next();
			if (fevField instanceof FevFieldProcedureField) {
				FevFieldProcedureField fieldProcedureField = (FevFieldProcedureField) fevField;
				FevFieldPath testFieldPath = fieldProcedureField.getFieldPathToOwnerField();
				if (testFieldPath.equals(fieldPath)
						&& field.fieldProcedureAllowed(fieldProcedureField.getFieldProcedureType())) {
					fieldProcedureFields.add(fieldProcedureField);
				}
			}
		}
		return fieldProcedureFields;
	}

	/**
	 * Return the list of fields block names in this master form
	 */
	public ArrayList<FevString> getFieldGroupNames() {
		// Non-empty group names in field order; a name shared by several fields appears once per
		// field.
		ArrayList<FevString> fieldBlockNames = new ArrayList<FevString>();
		for (FevField field : fieldList) {
			FevFieldAncillaryData fieldAncillaryData = field.getFieldAncillaryData();
			FevString blockName = fieldAncillaryData.getGroupName();
			if (blockName.length() > 0)
				fieldBlockNames.add(blockName);
		}
		return fieldBlockNames;
	}

	/**
	 * Return the list of graphic block names in this master form
	 */
	public ArrayList<FevString> getGraphicGroupNames() {
		ArrayList<FevString> graphicGroupNames = new ArrayList<FevString>();

		FevPageGraphics pageGraphics = getPageGraphicsFromInstanceProperties();
		if (pageGraphics == null)
			return graphicGroupNames;

		ArrayList<FevPageGraphicsFormat> pageGraphicFormats = pageGraphics.getPageGraphicsFormats();
		for (FevPageGraphicsFormat pageGraphicsFormat : pageGraphicFormats) {
			FevString groupName = pageGraphicsFormat.getGroupName();
			if (groupName.length() <= 0)
				continue;
			graphicGroupNames.add(groupName);
		}
		return graphicGroupNames;
	}

	/**
	 * Return unique group names that include fields and graphics blocks.
	 */
	public ArrayList<FevString> getUniqueGroupNames() {
		// A dotted name contributes both its part before the first period and itself: Header.Left
		// adds Header and Header.Left. The result comes from a HashSet, so its order is not
		// defined.
		Set<FevString> uniqueGroupNameSets = new HashSet<FevString>();
		for (FevString groupName : getFieldGroupNames()) {
			int periodIndex = groupName.indexOf(FevChar.PERIOD);
			if (periodIndex >= 0) {
				FevString majorName = groupName.substring(0, periodIndex);
				uniqueGroupNameSets.add(majorName);
			}
			uniqueGroupNameSets.add(groupName);
		}

		for (FevString groupName : getGraphicGroupNames()) {
			int periodIndex = groupName.indexOf(FevChar.PERIOD);
			if (periodIndex >= 0) {
				FevString majorName = groupName.substring(0, periodIndex);
				uniqueGroupNameSets.add(majorName);
			}
			uniqueGroupNameSets.add(groupName);
		}

		ArrayList<FevString> uniqueGroupNames = new ArrayList<FevString>();
		uniqueGroupNames.addAll(uniqueGroupNameSets);
		return uniqueGroupNames;
	}

    public ArrayList<FevSubProcedureField> getSubProcedures() {
        ArrayList<FevSubProcedureField> subProcedureFields = new ArrayList<FevSubProcedureField>();
        for (FevField fevField : fieldList) {
            if (fevField instanceof FevSubProcedureField) {
                FevSubProcedureField subProcedureField = (FevSubProcedureField) fevField;
                subProcedureFields.add(subProcedureField);
            }
        }
        return subProcedureFields;
    }

    /**
     * Whole-form dependency, passing -1 in place of a field index to each check. Besides
     * definitions, reports, form procedures and field procedures, it also counts exports, sub
     * procedures, unvoided form references to that form type and, for entity forms,
     * entity-reference sub components of the code field whose form type matches.
     */
    public boolean isDependentOn(FevMasterForm masterForm) {
        FevString formType = masterForm.getFormType();
        ArrayList<FevDefinitionField> definitionFields = getDefinitionFields();
        for (FevDefinitionField definitionField : definitionFields) {
            FevExpression definitionExpression = definitionField.getDefinitionExpression();
            if (definitionExpression.isDependentOn(formType, -1, dbState)) {
                return true;
            }
        }

        ArrayList<FevReportField> reportFields = getReportFields();
        for (FevReportField reportField : reportFields) {
            FevStatement reportStatement = reportField.getReportStatement();
            if (reportStatement.isDependentOn(formType, -1, dbState)) {
                return true;
            }
        }

        ArrayList<FevExportField> exportFields = getExportFields();
        for (FevExportField exportField : exportFields) {
            FevStatement exportStatement = exportField.getExportStatement();
            if (exportStatement.isDependentOn(formType, -1, dbState)) {
                return true;
            }
        }

        ArrayList<FevFormProcedureField> formProcedureFields = getFormProcedures();
        for (FevProcedureField procedureField : formProcedureFields) {
            FevStatement procedureStatement = procedureField.getProcedureStatement();
            if (procedureStatement.isDependentOn(formType, -1, dbState)) {
                return true;
            }
        }

        ArrayList<FevSubProcedureField> subProcedureFields = getSubProcedures();
        for (FevSubProcedureField subProcedureField : subProcedureFields) {
            FevStatement procedureStatement = subProcedureField.getProcedureStatement();
            if (procedureStatement.isDependentOn(formType, -1, dbState)) {
                return true;
            }
        }

        for (FevField field : fieldList) {
            ArrayList<FevFieldProcedureField> fieldProcedureFields = getFieldProcedures(field);
            for (FevFieldProcedureField fevFieldProcedureField : fieldProcedureFields) {
                FevStatement procedureStatement = fevFieldProcedureField.getProcedureStatement();
                if (procedureStatement.isDependentOn(formType, -1, dbState)) {
                    return true;
                }
            }
        }

        ArrayList<FevFormRef> formRefs = getUnvoidedFormRefs();
        for (FevFormRef formRef : formRefs) {
            if (formRef.getFormTypeOfReferencedDataEntryForm() != null && formRef.getFormTypeOfReferencedDataEntryForm().equals(masterForm.getFormType())) {
                return true;
            }
        }

        if (isEntityMasterForm()) {
            FevCodeAncillaryData codeAncillaryData = getFevCodeField().getCodeAncillaryData();
            ArrayList<FevCodeDataSubComponentSpecification> codeDataSubComponentSpecifications = codeAncillaryData.getCodeInputSpecification().getCodeSubComponentSpecifications();
            for (FevCodeDataSubComponentSpecification codeDataSubComponentSpecification : codeDataSubComponentSpecifications) {
                if (codeDataSubComponentSpecification.isEntityReferenceSubComponent()) {
                    FevString referencedFormType = codeDataSubComponentSpecification.getEntityPartFormType();
                    if (referencedFormType != null) {
                        if (referencedFormType.equals(masterForm.getFormType())) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Looks up the field's index by label and checks this form's own definitions, reports, form
     * procedures, sub procedures and field procedures against this form's type. Unlike
     * isFormLevelDependentOn, it does not skip unimplemented field procedures.
     */
    public boolean hasParseElementsDependentOnField(FevField testField) {
        int fieldIndex = getIndexOfFieldFromForm(testField.getLabel());
        ArrayList<FevDefinitionField> definitionFields = getDefinitionFields();
        for (FevDefinitionField definitionField : definitionFields) {
            FevExpression definitionExpression = definitionField.getDefinitionExpression();
            if (definitionExpression.isDependentOn(formType, fieldIndex, dbState)) {
                return true;
            }
        }

        ArrayList<FevReportField> reportFields = getReportFields();
        for (FevReportField reportField : reportFields) {
            FevStatement reportStatement = reportField.getReportStatement();
            if (reportStatement.isDependentOn(formType, fieldIndex, dbState)) {
                return true;
            }
        }

        // export fields are not checked here

        ArrayList<FevFormProcedureField> formProcedureFields = getFormProcedures();
        for (FevProcedureField procedureField : formProcedureFields) {
            FevStatement procedureStatement = procedureField.getProcedureStatement();
            if (procedureStatement.isDependentOn(formType, fieldIndex, dbState)) {
                return true;
            }
        }

        ArrayList<FevSubProcedureField> subProcedureFields = getSubProcedures();
        for (FevSubProcedureField subProcedureField : subProcedureFields) {
            FevStatement procedureStatement = subProcedureField.getProcedureStatement();
            if (procedureStatement.isDependentOn(formType, fieldIndex, dbState)) {
                return true;
            }
        }

        for (FevField field : fieldList) {
            ArrayList<FevFieldProcedureField> fieldProcedureFields = getFieldProcedures(field);
            for (FevFieldProcedureField fevFieldProcedureField : fieldProcedureFields) {
                FevStatement procedureStatement = fevFieldProcedureField.getProcedureStatement();
                if (procedureStatement.isDependentOn(formType, fieldIndex, dbState)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Passes this form's database version to every definition expression, form procedure, field
     * procedure, sub procedure and report statement. Export statements are not passed it.
     */
    public void fixReferences() {
        long dbVersion = getDBState().getDBVersion();
        ArrayList<FevDefinitionField> definitionFields = getDefinitionFields();
        for (FevDefinitionField definitionField : definitionFields) {
            definitionField.getDefinitionExpression().fixMasterFormVersions(dbVersion);
        }
        ArrayList<FevFormProcedureField> formProcedureFields = getFormProcedures();
        for (FevFormProcedureField formProcedureField : formProcedureFields) {
            formProcedureField.getProcedureStatement().fixMasterFormVersions(dbVersion);
        }
        for (FevField field : fieldList) {
            ArrayList<FevFieldProcedureField> fieldProcedureFields = getFieldProcedures(field);
            for (FevFieldProcedureField fevFieldProcedureField : fieldProcedureFields) {
                fevFieldProcedureField.getProcedureStatement().fixMasterFormVersions(dbVersion);
            }
        }
        ArrayList<FevSubProcedureField> subProcedureFields = getSubProcedures();
        for (FevSubProcedureField subProcedureField : subProcedureFields) {
            subProcedureField.getProcedureStatement().fixMasterFormVersions(dbVersion);
        }

        ArrayList<FevReportField> reportFields = getReportFields();
        for (FevReportField reportField : reportFields) {
            reportField.getReportStatement().fixMasterFormVersions(dbVersion);
        }
    }

    /**
     * Localized text from the MasterFormMessages layout for kinds 0, 1, 4, 5, 6 and 7; any other
     * kind is logged as fatal and returns null.
     */
    public FevString getMasterFormKindDescription() {
        switch (masterFormKind) {
            case 0: return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "entityFormKindDescription");
            case 1: return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "transactionFormKindDescription");
            case 7: return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "organizationKindDescription");
            case 5: return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "reportFormKindDescription");
            case 4: return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "calendarFormKindDescription");
            case 6: return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "currencyExchangeKindDescription");
            default:
                Log.fatal("Shouldn't get description of form kind: %d", masterFormKind);
                return null;
        }
    }

    /**
     * For a sub form, the walk starts at the top level master form under a path whose component
     * names this sub form with the top form reference index and selection state 2. The path to the
     * sub form's own entry at top level (index 300000600, state 4) is then walked in this form.
     * For a top level form, the path with index 300000600 is added directly, and the walk starts
     * from an empty path.
     */
    public ArrayList<FevMasterFormFieldPath> getPathsToContextDisambiguatingFields(FevDBState dbState, ArrayList<FevPair<FevString,FevFieldPath>> contextExclusions) {
        ArrayList<FevMasterFormFieldPath> pathsToContextDisambiguatingFields = new ArrayList<FevMasterFormFieldPath>();

        if (isSubMasterForm()) {
            // we need to look at these from the TOP level forms perspective...
            FevMasterFormFieldPath masterFormFieldPath = new FevMasterFormFieldPath();
            FevMasterFormFieldPathComponent masterFormFieldPathComponent =
                    new FevMasterFormFieldPathComponent(this,
                            FevMasterFormFieldPath.getTopFormReferenceSpecialIndex(),
                            true);
            masterFormFieldPath = masterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent,
                    2);

            getTopLevelMasterForm(dbState).addContextDisambiguatingFieldPathsToList(dbState, masterFormFieldPath, pathsToContextDisambiguatingFields, contextExclusions);

            // get the field path for the "sub master form entity" itself (at the topLevel)...
            masterFormFieldPath = new FevMasterFormFieldPath();
            masterFormFieldPathComponent =
                    new FevMasterFormFieldPathComponent(getTopLevelMasterForm(dbState),
                            300000600,
                            true);

            masterFormFieldPath = masterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent,
                    4);

            addContextDisambiguatingFieldPathsToList(dbState, masterFormFieldPath, pathsToContextDisambiguatingFields, contextExclusions);

        } else {
            // master form

            FevMasterFormFieldPath masterFormFieldPath = new FevMasterFormFieldPath();
            FevMasterFormFieldPathComponent masterFormFieldPathComponent =
                    new FevMasterFormFieldPathComponent(this,
                            300000600,
                            true);
            masterFormFieldPath = masterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent,
                    4);

            // we add this one manually as it is from the perspective of the Top Level Form...
            conditionallyAddFieldPathToList(dbState, masterFormFieldPath, pathsToContextDisambiguatingFields, contextExclusions);

            // unlike the sub master form, we need to start with a "root" field path
            masterFormFieldPath = new FevMasterFormFieldPath(); // this one is EMPTY
            addContextDisambiguatingFieldPathsToList(dbState, masterFormFieldPath, pathsToContextDisambiguatingFields, contextExclusions);
        }

        return pathsToContextDisambiguatingFields;
    }

    private void addContextDisambiguatingFieldPathsToList(FevDBState dbState, FevMasterFormFieldPath baseMasterFormFieldPath, ArrayList<FevMasterFormFieldPath> fieldPathsToReferences, ArrayList<FevPair<FevString,FevFieldPath>> contextExclusions) {

        // For each specified reference, a state-4 path is offered; only if it is added does the
        // walk recurse into the referenced master form under a state-2 path. An add needs a
        // referenced form type not yet in the list, so each form type is entered at most once.
        ArrayList<FevFormRef> formRefs = getUnvoidedAndNonInformationalFormRefs();
        for (FevFormRef formRef : formRefs) {
            if (!formRef.isReferenceSpecified()) continue;

            FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.copy();
            FevMasterFormFieldPathComponent masterFormFieldPathComponent =
                    new FevMasterFormFieldPathComponent(this,
                            formRef.getIndexInForm(),
                            true);
            masterFormFieldPath = masterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, 4);

            boolean added = conditionallyAddFieldPathToList(dbState, masterFormFieldPath, fieldPathsToReferences, contextExclusions);

            if (added) {
                FevMasterFormFieldPath referenceMasterFormFieldPath = baseMasterFormFieldPath.copy();
                FevMasterFormFieldPathComponent referenceMasterFormFieldPathComponent =
                        new FevMasterFormFieldPathComponent(this,
                                formRef.getIndexInForm(),
                                true);
                referenceMasterFormFieldPath = referenceMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(referenceMasterFormFieldPathComponent, 2);

                FevMasterForm referencedMasterForm = formRef.getMasterFormOfReferencedDataForm(dbState);
                referencedMasterForm.addContextDisambiguatingFieldPathsToList(dbState, referenceMasterFormFieldPath, fieldPathsToReferences, contextExclusions);
            }
        }

        if (!isSubMasterForm()) {

            // these are NOT for sub master forms
            ArrayList<FevPair<Integer,FevString>> entitySubComponentInfos = getFevCodeField().getInfoForEntitySubComponentsWithFormType();
            for (FevPair<Integer,FevString> entitySubComponentInfo : entitySubComponentInfos) {
                FevString entityFormType = entitySubComponentInfo.getSecond();
                FevMasterForm entityMasterForm = FevCommonMain.getCommonMain().getMasterForm(entityFormType, dbState);

                // sub-component indexes are offset into their own index range
                int subComponentIndex = entitySubComponentInfo.getFirst() + 200000000;

                // Entity sub components of the code field are walked the same way, with their
                // index offset by 200000000; sub component 3, for example, becomes 200000003. Sub
                // master forms skip this part.
                FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.copy();
                FevMasterFormFieldPathComponent entityComponentMasterFormFieldPathComponent =
                        new FevMasterFormFieldPathComponent(this,
                                subComponentIndex,
                                true);
                masterFormFieldPath = masterFormFieldPath.getCopyWithAddedComponentAndSelectionState(entityComponentMasterFormFieldPathComponent,
                        4);

                boolean added = conditionallyAddFieldPathToList(dbState, masterFormFieldPath, fieldPathsToReferences, contextExclusions);
                if (added) {
                    FevMasterFormFieldPath referenceMasterFormFieldPath = baseMasterFormFieldPath.copy();
                    FevMasterFormFieldPathComponent referenceMasterFormFieldPathComponent =
                            new FevMasterFormFieldPathComponent(this,
                                    subComponentIndex,
                                    true);
                    referenceMasterFormFieldPath = referenceMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(referenceMasterFormFieldPathComponent,
                            2);

                    entityMasterForm.addContextDisambiguatingFieldPathsToList(dbState, referenceMasterFormFieldPath, fieldPathsToReferences, contextExclusions);
                }
            }
        }
    }


    private boolean conditionallyAddFieldPathToList(FevDBState dbState, FevMasterFormFieldPath masterFormFieldPath, ArrayList<FevMasterFormFieldPath> fieldPathsToReferences, ArrayList<FevPair<FevString,FevFieldPath>> contextExclusions) {
        // Don't add if there is already a field in list for the same referenced Form or if field itself has been excluded

        FevField field = masterFormFieldPath.getTargetMasterFormField(dbState);
        // A path is added only if its target field exists and is either a form reference not
        // excluded by form type and field path, or a code or sequence code field whose entity form
        // type is known. It is also refused when a path already listed targets the same form type.
        FevString formTypeOfReferencedForm = null;
        if (field == null) {
            return false;
        }

        if (field.isFormRef()) {
            FevFormRef formRef = (FevFormRef) field;
            formTypeOfReferencedForm = formRef.getFormTypeOfReferencedDataEntryForm();
            for (FevPair<FevString,FevFieldPath> contextExclusion : contextExclusions) {
                if (contextExclusion.getFirst().equals(formRef.getFormTypeOfReferencedDataEntryForm())) {
                    if (contextExclusion.getSecond().equals(formRef.getFieldPath())) {
                        Log.logIfContextDebugOn("Form ref field (%s) in master form (%s) EXCLUDED", formRef.getLabel(), this.getFormType());
                        return false;
                    }
                }
            }
        } else if (field.isCode() || field.isSequenceCodeField()) {
            // entity instance field, always add like form ref
            formTypeOfReferencedForm = masterFormFieldPath.getTargetEntityFormType(dbState);
        } else {
            Log.fatal("Expecting fevFormRef or FevCode. Found: %s", field.getClassName());
        }

        if (formTypeOfReferencedForm == null) return false;

        // Every listed path is resolved again on each call; one whose target is now null stops the
        // add, and listed form references are checked against the exclusions again.
        for (FevMasterFormFieldPath fieldPathAlreadyInList : fieldPathsToReferences) {
            FevField fieldAlreadyInList = fieldPathAlreadyInList.getTargetMasterFormField(dbState);
            FevString formTypeAlreadyInList = null;
            if (fieldAlreadyInList == null) {
                return false;
            }

            if (fieldAlreadyInList.isFormRef()) {
                FevFormRef formRef = (FevFormRef) fieldAlreadyInList;
                formTypeAlreadyInList = formRef.getFormTypeOfReferencedDataEntryForm();
                for (FevPair<FevString,FevFieldPath> contextExclusion : contextExclusions) {
                    if (contextExclusion.getFirst().equals(formTypeAlreadyInList)) {
                        if (contextExclusion.getSecond().equals(formRef.getFieldPath())) {
                            Log.logIfContextDebugOn("Form ref field (%s) in master form (%s) EXCLUDED", formRef.getLabel(), this.getFormType());
                            return false;
                        }
                    }
                }
            } else if (fieldAlreadyInList.isCode() || fieldAlreadyInList.isSequenceCodeField()) {
                // entity instance field, always add like form ref
                formTypeAlreadyInList = fieldPathAlreadyInList.getTargetEntityFormType(dbState);
            } else {
                Log.fatal("Expecting fevFormRef or FevCode. Found: %s", field.getClassName());
            }

            if (formTypeOfReferencedForm.equals(formTypeAlreadyInList)) {
                return false;
            }
        }
        fieldPathsToReferences.add(masterFormFieldPath);
        return true;
    }

    /**
     * Builds the message layout fresh on each call: layout MasterFormMessages, one view named
     * messages, and the same keys as MESSAGE_SCRIPT.
     */
    public static FevString getStaticMessageScript() {
        return new FevString("^layout:MasterFormMessages^" +
                "^view:messages^" +
                "^message:NoLabel:I\'m so sorry but you have issued strict orders\n"+
                "that the label of a field must have at least one character.^" + // no label
                "^message:Conflicting Label:I\'m so sorry but I cannot obey your command as you have issued strict orders\n"+
                "that the label of this field (~field name~) cannot be overly similar to the label of another field\n"+
                "(~other field name~) on this form.^" + // conflicting field
                "^message:Conflicting LabelVoided:I\'m so sorry but I cannot obey your command as you have issued strict orders\n"+
                "that the label of the field (~field name~) cannot be overly similar to the label of a VOIDED field (~other field name~) on this form.^" + // conflicting field
                "^message:ExceedsMaxNumberFields:I\'m so sorry but I cannot obey your command as you have issued strict orders\n"+
                "that there cannot be more than ~maxNumberFields~ in this form.^" +
                "^message:codeFieldWidgetLabel:CODE^" +
                "^message:descriptionFieldWidgetLabel:DESCRIPTION^" +
                "^message:textFieldWidgetLabel:NOTE^" +
                "^message:quantityFieldWidgetLabel:QUANTITY^" +
                "^message:detailLinesFieldWidgetLabel:DETAIL LINES^" +
                "^message:patternTextFieldWidgetLabel:PATTERN TEXT^" +
                "^message:dateFieldWidgetLabel:DATE^" +
                "^message:timestampFieldWidgetLabel:DATE/TIME^" +
                "^message:formRefFieldWidgetLabel:FORM REFERENCE^" +
                "^message:choiceRefFieldWidgetLabel:CHOICE^" +
                "^message:actionFieldWidgetLabel:ACTION^" +
                "^message:stapledFileFieldWidgetLabel:STAPLED FILE^" +
                "^message:entityFormKindDescription:Entity^" +
                "^message:transactionFormKindDescription:Transaction^" +
                "^message:calendarFormKindDescription:Calendar^" +
                "^message:reportFormKindDescription:Report^" +
                "^message:currencyExchangeKindDescription:Currency Exchange^" +
                "^message:organizationKindDescription:Organization^" +

                "^message:organizationFormName:ORGANIZATION^" +

                "^message:GLPostingDescriptionDefaultText:xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx^" +
                "^message:GLPostingDescriptionInitialText:GL POSTING DESCRIPTION ^" +

                "^/view^" +
                "^/layout^");
    }

    /**
     * Layout name used by every message lookup in this class; it matches the layout name in both
     * message scripts.
     */
    public static String getMessageLayoutID() {
        return "MasterFormMessages";
    }

    /**
     * The only proxy resolved here is ~maxNumberFields~, compared without regard to case and
     * answered with 700, the same cap the label check enforces. Any other proxy is logged as
     * fatal.
     */
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
        if (proxyName.equalsIgnoreCase("~maxNumberFields~")) {
            return new FevString(700);
        } else {
            Log.fatal("Unknown proxy name: %s", proxyName);
            return null;
        }
    }

	/**
	 * Produces import-script definition lines. First comes the period verb, >, and the name of
	 * fiscal period 0; then the form name, >, the fields qualifier, a comma and the importable
	 * labels. Last comes one line per list field whose label has no back-tick. Example: form
	 * Invoice with labels Date and Amount gives Invoice>[qualifier],Date,Amount.
	 */
	public ArrayList<FevString> getFieldListCSVStrings()
	{
		ArrayList<FevString> csvStringFieldDefinitions = new ArrayList<FevString>();
		
		FevStringBuilder csvFieldDefinitionsStringBuilder = new FevStringBuilder();
		FevString nameOfFirstPeriod = FevLocalMain.getLocalMain().returnFiscalCalendar().getNameOfPeriod(0);
		FevStringBuilder periodLineStringBuilder = new FevStringBuilder();
		periodLineStringBuilder.append(FevImportScriptCommand.getPeriodVerb());
		periodLineStringBuilder.append( FevChar.GREATER_THAN);
		periodLineStringBuilder.append(nameOfFirstPeriod);
		csvStringFieldDefinitions.add( periodLineStringBuilder.toFevString());
		
		FevString formName = this.getFormName();
		csvFieldDefinitionsStringBuilder.append(formName);
		
		csvFieldDefinitionsStringBuilder.append(FevChar.GREATER_THAN);
		csvFieldDefinitionsStringBuilder.append( FevImportScriptCommand.getFieldsQualifier() );
		csvFieldDefinitionsStringBuilder.append(FevChar.COMMA);
		
		csvFieldDefinitionsStringBuilder.append( this.getcsvFieldList());
		
		csvStringFieldDefinitions.add( csvFieldDefinitionsStringBuilder.toFevString());

		ArrayList<FevListField> listFields = this.getListFields();
		FevString fevStringWithBackTick = new FevString( FevChar.BACK_TICK);
		for (FevListField listField : listFields)
		{
			if (!listField.getLabel().containsACharFrom(fevStringWithBackTick))
				csvStringFieldDefinitions.add(this.getListFieldCSVString(listField));
		}
		
		return csvStringFieldDefinitions;
	}
	
	// Helper method for getFieldListCSVStrings()
	private FevString getcsvFieldList()
	{
		// Commas go between labels only. With no importable labels the result is empty, so the
		// caller's line ends in the comma after the qualifier.
		FevStringBuilder csvFieldDefinitionsStringBuilder = new FevStringBuilder();
		ArrayList<FevString> importableFieldLabels = this.getImportableFieldLabels();
		for (int i=0; i < importableFieldLabels.size(); i++)
		{
			FevString importableFieldLabel = importableFieldLabels.get(i);
			csvFieldDefinitionsStringBuilder.append(importableFieldLabel);
			if (i < importableFieldLabels.size()-1)
				csvFieldDefinitionsStringBuilder.append(FevChar.COMMA);
		}

		return csvFieldDefinitionsStringBuilder.toFevString();
	}
	
	// Helper method for getFieldListCSVStrings()
	public FevString getListFieldCSVString(FevListField listField)
	{
		// A list field's line uses this form's name, the list label and then the member form's
		// importable labels, for example Invoice>Lines>[qualifier],Item,Qty.
		FevMasterForm memberMasterForm = listField.getMemberMasterForm(false);
		
		FevStringBuilder csvFieldDefinitionsStringBuilder = new FevStringBuilder();
		
		FevString csvFieldList = memberMasterForm.getcsvFieldList();
		
		FevString formName = this.getFormName();
		csvFieldDefinitionsStringBuilder.append(formName);
		
		csvFieldDefinitionsStringBuilder.append(FevChar.GREATER_THAN);
		
		csvFieldDefinitionsStringBuilder.append( listField.getLabel());
		csvFieldDefinitionsStringBuilder.append(FevChar.GREATER_THAN);
		csvFieldDefinitionsStringBuilder.append(FevImportScriptCommand.getFieldsQualifier());
		csvFieldDefinitionsStringBuilder.append(FevChar.COMMA);
		
		csvFieldDefinitionsStringBuilder.append(csvFieldList);

		return csvFieldDefinitionsStringBuilder.toFevString();
	}
	
	// Helper method for getcsvFieldList(). Labels containing a back-tick are left out.
	public ArrayList<FevString> getImportableFieldLabels()
	{
		// A field is importable when it accepts import data and its label has no back-tick
		// anywhere in it.
		ArrayList<FevString> importableFieldLabels = new ArrayList<FevString>();
		
		FevString fevStringWithBackTick = new FevString( FevChar.BACK_TICK);
		for (FevField field : fieldList)
		{
			if (field.canFieldAcceptImportData()
					&& !field.getLabel().containsACharFrom(fevStringWithBackTick))
				importableFieldLabels.add( field.getLabel());
		}
		
		return importableFieldLabels;
	}
	
	/**
	 * Major translation categories. The static block below fills
	 * MASTER_FORM_MAJOR_TRANSLATION_CATEGORIES in this order, and getMajorCategories returns that
	 * same shared list.
	 */
	public static FevString MAJOR_TRANSLATION_CATEGORY_LABELS = new FevString( "LABELS");
	public static FevString MAJOR_TRANSLATION_CATEGORY_CHOICES = new FevString( "CHOICES");
	public static FevString MAJOR_TRANSLATION_CATEGORY_GRAPHIC_TEXT = new FevString( "GRAPHIC TEXT");
	public static FevString MAJOR_TRANSLATION_CATEGORY_TEXT_BLOCK_TEXT = new FevString( "TEXT_BLOCK_TEXT");
	public static FevString MAJOR_TRANSLATION_CATEGORY_SPECIAL = new FevString( "SPECIAL");

	public static FevString MINOR_SPECIAL_FORM_NAME_CATEGORY = new FevString( "FORM NAME");

	private static ArrayList<FevString> MASTER_FORM_MAJOR_TRANSLATION_CATEGORIES = new ArrayList<FevString>();
	
	static
	{
		MASTER_FORM_MAJOR_TRANSLATION_CATEGORIES.add( MAJOR_TRANSLATION_CATEGORY_LABELS);
		MASTER_FORM_MAJOR_TRANSLATION_CATEGORIES.add( MAJOR_TRANSLATION_CATEGORY_CHOICES);
		MASTER_FORM_MAJOR_TRANSLATION_CATEGORIES.add( MAJOR_TRANSLATION_CATEGORY_GRAPHIC_TEXT);
		MASTER_FORM_MAJOR_TRANSLATION_CATEGORIES.add( MAJOR_TRANSLATION_CATEGORY_TEXT_BLOCK_TEXT);
		MASTER_FORM_MAJOR_TRANSLATION_CATEGORIES.add( MAJOR_TRANSLATION_CATEGORY_SPECIAL);
	}
	
	/**
	 * Report forms only. The name comes from the report panel, so that panel must have been
	 * created first.
	 */
	public FevString getNameOfPathToGraphicText( FevReportGraphicTextPath reportGraphicTextPath)
	{
		if (this.isReportMasterForm() == false)
			Log.fatal( "This can only be called on a report master form.");
		return this.getReportPanel().getNameOfPathToGraphicText(reportGraphicTextPath);
	}
	
	public FevString getNameOfPathToTextBlockTextText( FevReportTextBlockTextPath reportTextBlockTextPath)
	{
		if (this.isReportMasterForm() == false)
			Log.fatal( "This can only be called on a report master form.");
		return this.getReportPanel().getNameOfPathToTextBlockTextText(reportTextBlockTextPath);
	}
	
	@Override
	public ArrayList<FevString> getMajorCategories() {
		return FevMasterForm.MASTER_FORM_MAJOR_TRANSLATION_CATEGORIES;
	}
	
	@Override
	public ArrayList<FevString> getMinorCategories( FevString majorCategory) {
		// LABELS has one minor category, A - Z. CHOICES lists each choice field label, and GRAPHIC
		// TEXT lists text graphic names, with none when no graphics are stored. TEXT_BLOCK_TEXT
		// lists text block field labels and SPECIAL has FORM NAME. Anything else is logged as
		// fatal.
		ArrayList<FevString> minorCategories = new ArrayList<FevString>();
		if (majorCategory.equals(FevMasterForm.MAJOR_TRANSLATION_CATEGORY_LABELS))
		{
			this.getNumberDataEntryFields();
			minorCategories.add(new FevString( "A - Z"));
		}
		else if (majorCategory.equals(FevMasterForm.MAJOR_TRANSLATION_CATEGORY_CHOICES))
		{
			ArrayList<FevChoice> choices = this.getChoiceFields();
			for ( FevChoice choice : choices)
				minorCategories.add(choice.getLabel());
		}
		else if (majorCategory.equals(FevMasterForm.MAJOR_TRANSLATION_CATEGORY_GRAPHIC_TEXT))
		{
			FevPageGraphics pageGraphics = this.getPageGraphicsFromInstanceProperties();
			if (pageGraphics!=null)
			{
				ArrayList<FevPageGraphicsFormat> graphicsFormats = pageGraphics.getPageGraphicsFormats();
				for ( FevPageGraphicsFormat pageGraphicsFormat : graphicsFormats)
				{
					if (pageGraphicsFormat instanceof FevPageTextGraphicFormat)
					{
						FevPageTextGraphicFormat pageTextGraphicFormat = (FevPageTextGraphicFormat) pageGraphicsFormat;
						FevString name = pageTextGraphicFormat.getGraphicName();
						minorCategories.add(name);
					}
				}
			}
		}
		else if (majorCategory.equals(FevMasterForm.MAJOR_TRANSLATION_CATEGORY_TEXT_BLOCK_TEXT))
		{
			ArrayList<FevDefinitionField> textBlockFields = this.getTextBlockFields();
			for (FevDefinitionField textBlockField : textBlockFields)
			{
				minorCategories.add( textBlockField.getLabel());
			}
		}
		else if (majorCategory.equals(FevMasterForm.MAJOR_TRANSLATION_CATEGORY_SPECIAL))
		{
			minorCategories.add( FevMasterForm.MINOR_SPECIAL_FORM_NAME_CATEGORY);
		}
		else
			Log.fatal( "Unknown major category: %s", majorCategory);
		
		return minorCategories;
	}
	
	@Override
	public ArrayList<FevTranslatableItem> getTranslatableItems(FevString majorCategory, FevString minorCategory, FevTranslationPane translationPane) 
	{
		// For LABELS, the minor category is ignored, and every unvoided data entry field whose
		// label does not start with a back-tick yields one item. The choice and text block
		// categories match a field by label and give one item per choice text or per text term
		// index.
		ArrayList<FevTranslatableItem> translatableItems = new ArrayList<FevTranslatableItem>();
		if (majorCategory.equals(FevMasterForm.MAJOR_TRANSLATION_CATEGORY_LABELS))
		{
			for (FevField field : fieldList)
			{
				boolean translatableField = field.isDataEntryField()
					&& !field.isVoided()
					&& !field.getLabel().charAt(0).equals( FevChar.BACK_TICK);
				if (translatableField)
				{
					FevMasterFormTranslatableLabelTextPath translatableLabelTextPath = new FevMasterFormTranslatableLabelTextPath( field.getFieldPath());
					FevMasterFormLabelTranslatableItem masterFormLabelTranslatableItem = new FevMasterFormLabelTranslatableItem( this, new FevString( "A - Z"), translatableLabelTextPath, translationPane);	
					translatableItems.add( masterFormLabelTranslatableItem);
				}
			}
			
		}
		else if (majorCategory.equals(FevMasterForm.MAJOR_TRANSLATION_CATEGORY_CHOICES))
		{
			ArrayList<FevChoice> choices = this.getChoiceFields();
			for ( FevChoice choice : choices)
			{
				if (choice.getLabel().equals(minorCategory))
				{
					FevChoiceFieldAncillaryData ancillaryData = choice.getChoiceFieldAncillaryData();
					ArrayList<FevString> choiceItemTexts = ancillaryData.getChoices();
					for (int i=0; i<choiceItemTexts.size(); i++)
					{
						FevMasterFormTranslatableChoiceTextPath translatableChoiceTextPath = new FevMasterFormTranslatableChoiceTextPath( choice.getFieldPath(), i);
						FevMasterFormChoiceTranslatableItem masterFormChoiceTranslatableItem = new FevMasterFormChoiceTranslatableItem( this, translatableChoiceTextPath, translationPane);							
						translatableItems.add( masterFormChoiceTranslatableItem);
					}
				}
			}
		}
		else if (majorCategory.equals(FevMasterForm.MAJOR_TRANSLATION_CATEGORY_GRAPHIC_TEXT))
		{
			// This branch needs stored graphics. translateAllWithGoogle reaches it only through a
			// minor category, and getMinorCategories gives none when no graphics are stored.
			FevPageGraphics pageGraphics = this.getPageGraphicsFromInstanceProperties();
			ArrayList<FevPageGraphicsFormat> graphicsFormats = pageGraphics.getPageGraphicsFormats();
			for ( FevPageGraphicsFormat pageGraphicsFormat : graphicsFormats)
			{
				// Only text graphics are translated.
				if (pageGraphicsFormat instanceof FevPageTextGraphicFormat)
				{
					FevPageTextGraphicFormat pageTextGraphicFormat = (FevPageTextGraphicFormat) pageGraphicsFormat;
					FevString name = pageTextGraphicFormat.getGraphicName();
					FevMasterFormTranslatableGraphicTextPath translatableGraphicTextPath = new FevMasterFormTranslatableGraphicTextPath(null, true, name);
					FevMasterFormGraphicTextTranslatableItem graphicTextTranslation = new FevMasterFormGraphicTextTranslatableItem( this, translatableGraphicTextPath, translationPane);
					translatableItems.add(graphicTextTranslation);
				}
			}
		}
		else if (majorCategory.equals(FevMasterForm.MAJOR_TRANSLATION_CATEGORY_TEXT_BLOCK_TEXT))
		{
			ArrayList<FevDefinitionField> textBlockFields = this.getTextBlockFields();
			for (FevDefinitionField textBlockField : textBlockFields)
			{
				FevString fieldLabel = textBlockField.getLabel();
				if (fieldLabel.equals(minorCategory))
				{
					FevTextBlockExpression textBlockExpression = (FevTextBlockExpression) textBlockField.getDefinitionExpression();
					ArrayList<Integer> indicesOfTextTerms = textBlockExpression.getIndicesOfTextTerms();
					for (int i : indicesOfTextTerms)			
					{
						FevMasterFormTranslatableTextBlockTextPath translatableTextBlockTextPath = new FevMasterFormTranslatableTextBlockTextPath( textBlockField.getFieldPath(), i);
						FevMasterFormTextBlockTextTranslatableItem textBlockTextTranslatableItem = new FevMasterFormTextBlockTextTranslatableItem( this, fieldLabel, translatableTextBlockTextPath, translationPane);
						translatableItems.add( textBlockTextTranslatableItem);
					}
				}
			}
		}		
		else if (majorCategory.equals(FevMasterForm.MAJOR_TRANSLATION_CATEGORY_SPECIAL))
		{
			if (minorCategory.equals(FevMasterForm.MINOR_SPECIAL_FORM_NAME_CATEGORY))
			{
				// The form name is the single special item, addressed by path index 0.
				FevMasterFormTranslatableSpecialFieldTextPath translatableSpecialFieldTextPath = new FevMasterFormTranslatableSpecialFieldTextPath( 0);
				FevMasterFormSpecialFieldTranslatableItem specialFieldTranslatableItem = new FevMasterFormSpecialFieldTranslatableItem( this, FevMasterForm.MINOR_SPECIAL_FORM_NAME_CATEGORY, translatableSpecialFieldTextPath, translationPane); 
				translatableItems.add(specialFieldTranslatableItem);
			}
			else
					Log.fatal( "Unknown minor category for special field: %s", minorCategory);
		}
		else
			Log.fatal( "Unknown major category: %s", majorCategory);
		return translatableItems;
	}
	
	@Override
	public void translateAllWithGoogle(FevTranslationPane translationPane) {
		// Walks every major category, its minor categories and their items. Each item's source
		// text is sent to the external translation call and the result stored on the item, one
		// call at a time.
		ArrayList<FevString> majorCategories = this.getMajorCategories();
		for (FevString majorCategory : majorCategories)
		{
			ArrayList<FevString> minorCategories = this.getMinorCategories(majorCategory);
			for (FevString minorCategory : minorCategories)
			{
				ArrayList<FevTranslatableItem> translatableItems = this.getTranslatableItems(majorCategory, minorCategory, translationPane);
				for (FevTranslatableItem translatableItem : translatableItems)
				{
					FevString targetText = translatableItem.getSourceText();
					FevString translatedText = translatableItem.getTranslatedLayoutTextFromGoogle(targetText);
					translatableItem.setTranslatedText(translatedText);
				}
			}
		}
	}
	
	public FevJSONObjectValue getJSONEncodingOfSummary( FevIndeliBase indeliBase)
	{
		// Keys are form_name, form_type, entity? and number_instances; the last is the size of the
		// data-versioned form list that the given store keeps for this form type.
		FevJSONObjectValue summaryInfo = new FevJSONObjectValue();
		summaryInfo.add("form_name", this.getFormName());
		summaryInfo.add("form_type", this.getFormType());
		summaryInfo.add("entity?", new FevJSONConstantValue( this.isEntityMasterForm()));
		int numberInstances = indeliBase.getDataVersionedFormList( this.getFormType()).size();
		summaryInfo.add("number_instances", new FevJSONNumberValue( numberInstances));
		
		return summaryInfo;
	}
	
	/**
	 * Encode definitional metadata about the form: the form type and name, and the
	 * metadata of each data entry or list field that is not voided, keyed by field index.
	 * (Compare with getJSONEncodingOfSummary.)
	 * @return A JSON object with form definitional metadata.
	 */
	public FevJSONObjectValue getJSONEncodingOfFormMetadata() {
		FevJSONObjectValue metadata = new FevJSONObjectValue();
		
		//Form-level metadata--things true about the form as a whole
		FevJSONObjectValue formLevelMetadata = new FevJSONObjectValue();
		formLevelMetadata.add("form_name", this.getFormName());
		formLevelMetadata.add("form_type", this.getFormType());
		
		//Each field has its own metadata; the fieldsObject is all of it!
		FevJSONObjectValue fieldsObject = new FevJSONObjectValue();

		// Keys are positions in the full field list, so voided or skipped fields leave gaps: if
		// field 0 is voided and field 1 is a data entry field, only key 1 appears. A field whose
		// metadata object is null is left out.
		for(int fieldIndex = 0; fieldIndex < fieldList.size(); fieldIndex++) {
			FevField field = fieldList.get(fieldIndex);
			if(!field.isVoided() && (field.isDataEntryField() || field.isListField()) ) {
				FevJSONObjectValue fieldMetadataJSONObject = field.getFieldMetadataJSONObject();
				if ( fieldMetadataJSONObject != null ) {
					FevString fieldIndexString = new FevString(fieldIndex);
					fieldsObject.add( fieldIndexString.toString() , fieldMetadataJSONObject);
				}
			}
		}
		
		metadata.add("form_level_metadata",formLevelMetadata);
		metadata.add("fields_metadata",fieldsObject);
		
		return metadata;
	}
	
	/**
	 * Not supported on master forms.
	 */
	@Override
	public FevJSONObjectValue getJSONEncodingOfFormData()
	{
		Log.fatal( "Method getJSONEncodingOfFormData should not be called on FevMasterForm");
		return null;
	}

}
