/*
 * Builds an interactive field chooser inside a direct layout. Each render asks the layoutable
 * parent for the current FevMasterFormFieldPath, and that path's selection state picks the handler
 * that adds clickable input panels: a prompt, a category list, field lists, reference breadcrumbs,
 * sort options and a back link. Every panel stores a copy of the path with a changed state,
 * category, sorting order or added component, and a click passes that copy to the parent's
 * handleFieldSelectedClick. loadFromString must run before any layout, because it sets
 * selectionType and the prompt texts. Derived references come from matching forms that reference
 * the listed form against the parse context's disambiguating paths.
 */
package com.lanrevel.fevgdi.layout.distate.choosers;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.request.central.FevMasterFormInfo;
import com.lanrevel.database.versionedlists.FevReferenceLocation;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevChoiceFieldAncillaryData;
import com.lanrevel.fev.fevatomic.fevchoice.FevChoice;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevatomic.fevexpression.FevProcedureField;
import com.lanrevel.fev.fevatomic.inputspecification.code.FevCodeDataSubComponentSpecification;
import com.lanrevel.fev.fevatomic.reference.FevFormRef;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutable;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevFormExpressionResultType;
import com.lanrevel.fevparser.expression.field.FevDerivedReferenceInfo;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPathComponent;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPath;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPathComponent;
import com.lanrevel.fevparser.expression.primitive.FevConstantExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockTerm;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

/**
 * A FevDIState whose configuration fields are filled once by loadFromString. Only backDisplayed
 * and sortingOrder change while layouts are built. Field lists are produced by one of several
 * near-parallel layout methods, chosen by selectionType.
 */
public class FevDIFieldChooserState extends FevDIState {

    /**
     * Starts true and is cleared only by the "hideTitle" fifth attribute. When false, the plain
     * and data-entry listings drop their form header. The references listing also drops its
     * category header, spacer, back link and sort choices, because all of these sit inside its
     * title block.
     */
    private boolean displayTitle = true;
    /**
     * Set only by the "selectPart" fifth attribute. A unit has at most one fifth attribute, so it
     * can turn on only one of selectPart, offerChoices or hideTitle.
     */
    private boolean selectPart = false;
    /**
     * When true, a choice field is listed as one panel per choice item in display order, plus a
     * "none" item if the field allows none, instead of one panel for the whole field.
     */
    private boolean offerChoices = false;
    /**
     * True unless a "but not top" keyword was loaded. When false, the "Whole Form:" entry that
     * lets a sub form's listing reach its main form is not offered.
     */
    private boolean offerTop = true;
    /**
     * Set only by the "references allowed and as value" keyword. It adds the reference-values
     * category to the category lists and a "Value of:" panel before each specified form reference
     * in the references listing.
     */
    private boolean alsoOfferReferencesAsValue = false;

    /**
     * Guards layoutBackChoice so that one render adds at most one back link, even when the
     * breadcrumb and the references listing both ask for it. specializedAddToLayout clears it at
     * the start of each render.
     */
    private boolean backDisplayed = false;

    /**
     * Sort order applied to definition panels. specializedAddToLayout overwrites it from the field
     * path whenever the path stores an order, so a click on a sort choice changes the order for
     * that render and for later renders of this object.
     */
    private int sortingOrder = SORTING_ORDER_ALPHABETIC;

    /**
     * Category tags are placed on both panels and field paths. filterInputPanelsByCategory keeps
     * only panels whose tag equals the path's category, and CATEGORY_UNSET means no filtering at
     * all.
     */
    public static final int CATEGORY_UNSET									= -1;
    public static final int CATEGORY_DATA_ENTRY_FIELDS                      = 0;
    public static final int CATEGORY_DEFINITIONS                            = 1;
    public static final int CATEGORY_REFERENCES                             = 2;
    public static final int CATEGORY_REFERENCE_VALUES                       = 3;
    public static final int CATEGORY_DERIVED_REFERENCES                     = 4;
    public static final int CATEGORY_ORGANIZATION_FIELDS                    = 5;
    public static final int CATEGORY_CONTEXT_REFERENCES                     = 6;
    public static final int CATEGORY_DYNAMIC_CONTEXT_REFERENCES             = 7;
    public static final int CATEGORY_SPECIAL_FIELdS                         = 8;
    public static final int CATEGORY_CALENDAR								= 9;
    public static final int CATEGORY_ON_FORM_ACTION_PROCEDURES				= 10;


    public static final int MAX_CATEGORY                                    = 9;

    /**
     * SORTING_ORDER_UNSET is what specializedAddToLayout treats as "no order stored in the path";
     * in that case the current sortingOrder is kept.
     */
    public static final int SORTING_ORDER_UNSET								= -1;
    public static final int SORTING_ORDER_ALPHABETIC						= 0;
    public static final int SORTING_ORDER_DIRECTOR							= 1;
    public static final int SORTING_ORDER_CREATION							= 2;


    /**
     * Column count used when a list of choice panels is added to the layout. The category lists
     * pass the literal 3 instead.
     */
    private static final int NUMBER_OF_COLUMNS                              = 3;

    /**
     * Chosen by the third attribute in loadFromString. These constants decide which categories are
     * offered and which listing method layoutMasterFormChoices runs.
     */
    private static final int SELECTION_FORM_FIELDS                          = 1;
    private static final int SELECTION_ENTITY_CODE_FIELDS                   = 2;
    private static final int SELECTION_FORM_FIELDS_WITH_REFERENCES          = 3;
    private static final int SELECTION_DATA_ENTRY_FIELD                     = 4;
    private static final int SELECTION_ACCOUNT_REFERENCES                   = 5;
    private static final int SELECTION_ACTION_PROCEDURES                    = 6;

    /**
     * Holds 0 until loadFromString runs, and 0 matches none of the selection constants. Laying out
     * before loading therefore reaches the "Unrecognized selection type" branches.
     */
    private int selectionType;

    /**
     * Taken from attribute 3: its first value when the attribute has values, otherwise the
     * attribute itself. Proxies in it are resolved each time the prompt is shown.
     */
    private FevString uninitializedText;
    /**
     * Taken from the second value of attribute 3 when that attribute has values. If it is still
     * null when a listing comes up empty, the default message is fetched and cached here for later
     * renders.
     */
    private FevString noAppropriateFieldsText;

    /**
     * Maps a category constant to its display text by looking up a message under this class's
     * layout ID. The keys match entries in MESSAGE_SCRIPT; for example, CATEGORY_DEFINITIONS uses
     * "categoryDefinitions", which the script defines as FORM DEFINITIONS. CATEGORY_UNSET gives a
     * literal placeholder instead of a message.
     */
    public static FevString getCategoryDescription(int category) {
        switch (category) {
            case CATEGORY_UNSET 							-> {
                return new FevString("<UNSET>");
            }
            case CATEGORY_DATA_ENTRY_FIELDS ->  {
                return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "categoryDataEntryFields");
            }
            case CATEGORY_DEFINITIONS -> {
                return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "categoryDefinitions");
            }
            case CATEGORY_REFERENCES ->
            {
                return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "categoryReferences");
            }
            case CATEGORY_REFERENCE_VALUES ->
            {
                return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "categoryReferenceValues");
            }
            case CATEGORY_DERIVED_REFERENCES ->
            {
                return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "categoryDerivedReferences");
            }
            case CATEGORY_ORGANIZATION_FIELDS ->
            {
                return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "categoryOrganizationFields");
            }
            case CATEGORY_CONTEXT_REFERENCES ->
            {
                return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "categoryContextReferences");
            }
            case CATEGORY_DYNAMIC_CONTEXT_REFERENCES ->
            {
                return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "categoryDynamicContextReferences");
            }
            case CATEGORY_SPECIAL_FIELdS ->
            {
                return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "categorySpecialFields");
            }
            case CATEGORY_CALENDAR ->
            {
                return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "categoryCalendar");
            }
            // The key for this category is "onFormActionProcedures", not a "category..." key, and
            // the script defines it under that name.
            case CATEGORY_ON_FORM_ACTION_PROCEDURES ->
            {
                return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "onFormActionProcedures");
            }
            default -> {
                Log.fatal("Unknown category: %d", category);
            }
        }
        // Reached only from the default branch, after Log.fatal, because every known category
        // returns inside its case.
        return null;
    }

    /**
     * Sets only the inherited type code. All chooser options come later from loadFromString.
     */
    public FevDIFieldChooserState(FevLayoutable layoutableParent) {
        super(layoutableParent);
        type = 306;
    }

    /**
     * True only when the parent is a parse element contained in a form's on-start procedure. The
     * listings use it to hide form references, and in the references listing also form constants.
     */
    public boolean isLayoutableParentInOnStartProcedure() {
        FevLayoutable layoutableParent = getLayoutableParent();
        if ( layoutableParent instanceof FevParseElement ) {
            FevParseElement parseElement = (FevParseElement) layoutableParent;
            return parseElement.isContainedInFormOnStartProcedure();
        }
        return false;
    }

    /**
     * Reads the unit through the superclass, which fills parsedScriptUnit. Attribute 2 holds a
     * keyword, matched without regard to case, that sets selectionType and sometimes offerTop or
     * alsoOfferReferencesAsValue. Attribute 3 holds the texts, and an optional attribute 4 holds
     * one display option. For example, "references allowed but not top" sets
     * SELECTION_FORM_FIELDS_WITH_REFERENCES and clears offerTop.
     */
    @Override
    public void loadFromString(FevString unitString) {
        super.loadFromString(unitString);
        int numberAttributes = parsedScriptUnit.getNumberAttributes();
        // Accepts exactly four or five attributes, because attributes 2 and 3 are required and
        // attribute 4 is optional.
        if ( numberAttributes != 4 && numberAttributes != 5 ) {
            Log.fatal("Invalid field unit. Should be 4 or 5 attributes. Found: %d (%s)", numberAttributes, unitString);
        }
        // Several keywords share one selection type and differ only in a flag. For example, "data
        // entry field" and "data entry field but not top" both give SELECTION_DATA_ENTRY_FIELD,
        // and only the second clears offerTop.
        String formOnlyAtom = parsedScriptUnit.getAttribute(2).toString();
        if ( formOnlyAtom.equalsIgnoreCase("form only") ) {
            selectionType = SELECTION_FORM_FIELDS;
        } else if ( formOnlyAtom.equalsIgnoreCase("data entry field") ) {
            selectionType = SELECTION_DATA_ENTRY_FIELD;
        } else if ( formOnlyAtom.equalsIgnoreCase("data entry field but not top") ) {
            selectionType = SELECTION_DATA_ENTRY_FIELD;
            offerTop = false;
        } else if ( formOnlyAtom.equalsIgnoreCase("references allowed") ) {
            selectionType = SELECTION_FORM_FIELDS_WITH_REFERENCES;
        } else if ( formOnlyAtom.equalsIgnoreCase("references allowed and as value") ) {
            selectionType = SELECTION_FORM_FIELDS_WITH_REFERENCES;
            alsoOfferReferencesAsValue = true;
        } else if ( formOnlyAtom.equalsIgnoreCase("references allowed but not top") ) {
            selectionType = SELECTION_FORM_FIELDS_WITH_REFERENCES;
            offerTop = false;
        } else if ( formOnlyAtom.equalsIgnoreCase("offer action procedures") ) {
            selectionType = SELECTION_ACTION_PROCEDURES;
        } else if ( formOnlyAtom.equalsIgnoreCase("code fields") ) {
            selectionType = SELECTION_ENTITY_CODE_FIELDS;
        } else if ( formOnlyAtom.equalsIgnoreCase("account references") ) {
            selectionType = SELECTION_ACCOUNT_REFERENCES;
        } else {
            Log.fatal("Unrecognized form only atom: %s (%s)", formOnlyAtom, unitString);
        }
        // The optional fifth attribute sets exactly one display option. "displayTitle" only
        // restates the default.
        if ( numberAttributes == 5 ) {
            String extraAtom = parsedScriptUnit.getAttribute(4).toString();
            if ( extraAtom.equalsIgnoreCase("displayTitle") ) {
                displayTitle = true;
            } else if ( extraAtom.equalsIgnoreCase("hideTitle") ) {
                displayTitle = false;
            } else if ( extraAtom.equalsIgnoreCase("selectPart") ) {
                selectPart = true;
            } else if ( extraAtom.equalsIgnoreCase("offer choices") ) {
                offerChoices = true;
            } else {
                Log.fatal("Unknown 5th attribute: %s in %s", extraAtom, unitString);
            }
        }
        // With values, attribute 3 gives both texts. Without values, only the prompt is set, and
        // noAppropriateFieldsText stays null until a default is needed.
        if ( parsedScriptUnit.getNumberValuesInAttribute(3) > 0 ) {
            uninitializedText = parsedScriptUnit.getValue(3, 0);
            noAppropriateFieldsText = parsedScriptUnit.getValue(3, 1);
        } else {
            uninitializedText = parsedScriptUnit.getAttribute(3);
        }
    }

    /**
     * Every listing that calls this skips a field whose label equals the transaction-type label or
     * the sub-form-delete action label. The comparison uses the raw label, not the display label.
     */
    private boolean isForbiddenField(FevString fieldLabel) {
        if ( FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_TYPE.equals(fieldLabel) ) {
            return true;
        }

        if ( FevFormAndFieldCharacteristics.FIELD_LABEL_ACTION_SUB_FORM_DELETE.equals(fieldLabel) ) {
            return true;
        }
        return false;
    }

    /**
     * Builds the form header from the "field header" message, a space, the form name in quote
     * characters and a colon. With the script's text and the form name Orders, the result is:
     * Fields for form "Orders":
     */
    private FevString getChooserHeader(FevString formName) {
        FevString fieldHeader = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "field header");
        return fieldHeader
                .concat(FevChar.SPACE)
                .concat(FevChar.QUOTE)
                .concat(formName)
                .concat(FevChar.QUOTE)
                .concat(":");
    }

    /**
     * Entry point of each render. It fetches the parent's current path for this state's ID, takes
     * the stored sort order if there is one, and dispatches on the path's selection state. Each
     * handler adds panels whose paths hold the next state, and the parent receives those paths on
     * click.
     */
    @Override
    public void specializedAddToLayout(FevDirectLayout layout) {
        // Clears the back-link guard from the previous render so this render can show its own back
        // link.
        backDisplayed = false;

        FevMasterFormFieldPath masterFormFieldPath = getLayoutableParent().getCurrentMasterFormFieldPath(layout.getParseContext(), getID());
        int selectionState = masterFormFieldPath.getSelectionState();

        int fieldPathStoredSortingOrder = masterFormFieldPath.getSortingOrder();
        if ( fieldPathStoredSortingOrder != SORTING_ORDER_UNSET ) {
            sortingOrder = fieldPathStoredSortingOrder;
        }

        // States seen here: 0 shows the prompt, 6 shows categories, 5 starts over from an empty
        // path, and 1 lists the context form's fields for a category. States 2, 7 and 8 follow a
        // chosen reference, 4 shows the chosen field with a back link, and 3 shows a special
        // field's label.
        switch ( selectionState ) {
            case 1 -> {
                handleStartSelectionState(layout, masterFormFieldPath, 0);
            }
            case 2, 7, 8 -> {
                handleReferenceSelectedState(layout, masterFormFieldPath);
            }
            case 4 -> {
                handleFieldSelectedState(layout, masterFormFieldPath);
            }
            case 3 ->  {
                handleSpecialFieldSelectedState(layout, masterFormFieldPath);
            }
            case 0 -> {
                handleNotInitializedState(layout, masterFormFieldPath);
            }
            case 5 -> {
                handleNewSelectionState(layout, masterFormFieldPath);
            }
            case 6 -> {
                handleShowCategoriesState(layout, masterFormFieldPath);
            }
            default -> {
                Log.fatal("Unknown master form path selection state: %d", selectionState);
            }
        }
    }

    /**
     * Shows the prompt text as one choice panel. Each proxy found in the text is replaced by the
     * value the parent returns for that proxy's name. The panel's path moves to state 6, so
     * clicking the prompt brings up the category list.
     */
    private void handleNotInitializedState(FevDirectLayout layout, FevMasterFormFieldPath masterFormFieldPath) {
        FevString resolvedUninitializedText = uninitializedText;
        ArrayList<FevString> proxies = uninitializedText.getProxies();
        if ( proxies.size() > 0 ) {
            HashMap<FevString, FevString> proxyMap = new HashMap<FevString, FevString>();
            for ( FevString proxy : proxies ) {
                FevString proxyValue = getLayoutableParent().getProxyFromLayoutableObject(layout.getParseContext(), proxy.toString());
                proxyMap.put(proxy, proxyValue);
            }
            resolvedUninitializedText = FevLayoutScriptManager.getTextWithProxiesReplacedImmediately(uninitializedText, proxyMap);
        }
        FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(), this, resolvedUninitializedText, -1);
        // The copy is taken after the proxies are resolved and is stored only on the panel; the
        // caller's path is not changed.
        masterFormFieldPath = masterFormFieldPath.getCopyWithUpdatedSelectionState(6);
        inputPanel.setMasterFormFieldPath(masterFormFieldPath);
        inputPanel.setCurrentLayoutCharacteristics(layout);
        inputPanel.setChoiceStyle();
        layout.add(inputPanel);
    }

    /**
     * Category lists always start from the parse context's context master form, not from a form
     * reached through a reference.
     */
    private void handleShowCategoriesState(FevDirectLayout layout, FevMasterFormFieldPath masterFormFieldPath) {
        FevMasterForm masterForm = layout.getParseContext().getContextMasterForm();
        layoutCategories(layout, masterForm, masterFormFieldPath);
    }

    /**
     * For the data-entry, entity-code and account-reference types there is no category step: the
     * method lists choices directly and returns. The other types build a category list in a fixed
     * order, add a header, and add one panel per category. Each of those panels carries the base
     * path set to state 1 and tagged with its category.
     */
    private void layoutCategories(FevDirectLayout layout, FevMasterForm levelMasterForm, FevMasterFormFieldPath baseMasterFormFieldPath) {
        ArrayList<Integer> categories = new ArrayList<>();
        switch ( selectionType ) {
            case SELECTION_DATA_ENTRY_FIELD -> {
                layoutMasterSelectionDataEntryFieldChoices(layout, levelMasterForm, baseMasterFormFieldPath);
                return;
            }
            case SELECTION_FORM_FIELDS -> {
                categories.add(CATEGORY_DATA_ENTRY_FIELDS);
                categories.add(CATEGORY_DEFINITIONS);
                if ( alsoOfferReferencesAsValue ) {
                    categories.add(CATEGORY_REFERENCE_VALUES);
                }
            }
            case SELECTION_FORM_FIELDS_WITH_REFERENCES -> {
                categories.add(CATEGORY_DATA_ENTRY_FIELDS);
                categories.add(CATEGORY_DEFINITIONS);
                categories.add(CATEGORY_REFERENCES);
                // The organization-fields category is offered only when the parent says
                // organization form-stack choices apply for this state's ID.
                if ( getLayoutableParent().showOrganizationFormStackChoices(layout.getParseContext(), getID()) ) {
                    categories.add(CATEGORY_ORGANIZATION_FIELDS);
                }
                categories.add(CATEGORY_SPECIAL_FIELdS);
                if ( alsoOfferReferencesAsValue ) {
                    categories.add(CATEGORY_REFERENCE_VALUES);
                }
                categories.add(CATEGORY_DERIVED_REFERENCES);
                categories.add(CATEGORY_CONTEXT_REFERENCES);
                categories.add(CATEGORY_DYNAMIC_CONTEXT_REFERENCES);
            }
            case SELECTION_ENTITY_CODE_FIELDS -> {
                layoutMasterSelectionEntityCodeChoices(layout, levelMasterForm, baseMasterFormFieldPath);
                return;
            }
            case SELECTION_ACCOUNT_REFERENCES -> {
                layoutAccountReferenceChoices(layout, levelMasterForm, baseMasterFormFieldPath, 0);
                return;
            }
            case SELECTION_ACTION_PROCEDURES -> {
                categories.add(CATEGORY_ON_FORM_ACTION_PROCEDURES);
                categories.add(CATEGORY_SPECIAL_FIELdS);
                categories.add(CATEGORY_DYNAMIC_CONTEXT_REFERENCES);
            }
            default -> {
                Log.fatal("Unrecognized selection type: %d", selectionType);
            }
        }
        displayCategoryChoiceHeader(layout);

        // State 1 sends the next render to handleStartSelectionState, which lists the context
        // form's fields filtered to the clicked category.
        FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.getCopyWithUpdatedSelectionState(1);
        ArrayList<FevInputPanel> inputPanels = new ArrayList<>();
        for (int category : categories) {
            FevMasterFormFieldPath categoryMasterFormFieldPath = masterFormFieldPath.getCopyWithUpdatedCategory(category);
            FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(), this, getCategoryDescription(category), -1);
            inputPanel.setChoiceStyle();
            inputPanel.setCategory(category);
            inputPanel.setMasterFormFieldPath(categoryMasterFormFieldPath);
            inputPanels.add(inputPanel);
        }
        layout.add(inputPanels, 3);
    }

    /**
     * Puts the category header on a line of its own, with a newLine before and after, so the
     * category panels start on a fresh row.
     */
    private void displayCategoryChoiceHeader(FevDirectLayout layout) {
        FevString categoryHeader = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "categoryChoiceHeader");
        FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(), this, categoryHeader, -1);
        inputPanel.setCurrentLayoutCharacteristics(layout);
        layout.newLine();
        layout.add(inputPanel);
        layout.newLine();
    }

    /**
     * Keeps the panels whose tag equals the given category, in their original order;
     * CATEGORY_UNSET returns the same list unchanged. Only a non-empty definitions result is
     * reordered. Both comparators resolve each panel's path to its target field, which works
     * because the listings tag a panel DEFINITIONS only when its field is a definition field.
     */
    private ArrayList<FevInputPanel> filterInputPanelsByCategory(ArrayList<FevInputPanel> inputPanels, int category, FevParseContext parseContext) {
        if ( category == CATEGORY_UNSET ) {
            return inputPanels;
        }

        ArrayList<FevInputPanel> filteredInputPanels = new ArrayList<>();
        for ( FevInputPanel inputPanel : inputPanels ) {
            if ( inputPanel.getCategory() == category ) {
                filteredInputPanels.add(inputPanel);
            }
        }
        if ( filteredInputPanels.size() > 0 && category == CATEGORY_DEFINITIONS ) {
            Comparator<FevInputPanel> comparatorDirectorOrder = new Comparator<FevInputPanel>() {

                @Override
                public int compare(FevInputPanel inputPanel1, FevInputPanel inputPanel2) {
                    FevMasterFormFieldPath mffp1 = inputPanel1.getMasterFormFieldPath();
                    FevMasterFormFieldPath mffp2 = inputPanel2.getMasterFormFieldPath();
                    FevField field1 = mffp1.getTargetMasterFormField(parseContext.getDBState());
                    FevField field2 = mffp2.getTargetMasterFormField(parseContext.getDBState());
                    if ( !field1.isDefinitionField() ) {
                        Log.fatal("Expecting definition field for field1: Found: %s", field1);
                    }
                    if ( !field2.isDefinitionField() ) {
                        Log.fatal("Expecting definition field for field2: Found: %s", field2);
                    }
                    FevDefinitionField definitionField1 = (FevDefinitionField)field1;
                    FevDefinitionField definitionField2 = (FevDefinitionField)field2;
                    int definitionSortOrder1 = definitionField1.getDefinitionSortOrder();
                    int definitionSortOrder2 = definitionField2.getDefinitionSortOrder();
                    // Director order ascends by the stored definition sort order. For example,
                    // orders 3 and 7 give -4, so the panel with order 3 comes first.
                    return (definitionSortOrder1 - definitionSortOrder2);
                }
            };

            Comparator<FevInputPanel> comparatorAlphabetic = new Comparator<FevInputPanel>() {

                @Override
                public int compare(FevInputPanel inputPanel1, FevInputPanel inputPanel2) {
                    FevMasterFormFieldPath mffp1 = inputPanel1.getMasterFormFieldPath();
                    FevMasterFormFieldPath mffp2 = inputPanel2.getMasterFormFieldPath();
                    FevField field1 = mffp1.getTargetMasterFormField(parseContext.getDBState());
                    FevField field2 = mffp2.getTargetMasterFormField(parseContext.getDBState());
                    if ( !field1.isDefinitionField() ) {
                        Log.fatal("Expecting definition field for field1: Found: %s", field1);
                    }
                    if ( !field2.isDefinitionField() ) {
                        Log.fatal("Expecting definition field for field2: Found: %s", field2);
                    }
                    FevDefinitionField definitionField1 = (FevDefinitionField)field1;
                    FevDefinitionField definitionField2 = (FevDefinitionField)field2;
                    // Alphabetic order compares the raw labels with FevString.compareTo, not the
                    // display labels shown on the panels.
                    FevString definitionSortOrder1 = definitionField1.getLabel();
                    FevString definitionSortOrder2 = definitionField2.getLabel();
                    return definitionSortOrder1.compareTo(definitionSortOrder2);
                }
            };


            switch ( sortingOrder ) {
                case SORTING_ORDER_DIRECTOR -> {
                    filteredInputPanels.sort(comparatorDirectorOrder);
                }
                case SORTING_ORDER_ALPHABETIC ->  {
                    filteredInputPanels.sort(comparatorAlphabetic);
                }
                // Creation order is the order of the form's field list, because the listings add
                // panels while walking that list by index.
                case SORTING_ORDER_CREATION ->  {
                    //Just use the filtered panels as they are.
                }
                default -> {
                    Log.fatal("Unknown sorting order: %d", sortingOrder);
                }
            }
        }
        return filteredInputPanels;
    }

    /**
     * Handles state 1 at the top level. Contextual, dynamic-contextual and action-procedure
     * categories have dedicated layouts. Every other category lists the context master form
     * through layoutMasterFormChoices, filtered by the path's category.
     */
    private void handleStartSelectionState(FevDirectLayout layout, FevMasterFormFieldPath masterFormFieldPath, int level) {
        FevMasterForm masterForm = layout.getParseContext().getContextMasterForm();

        int category = masterFormFieldPath.getCategory();
        if ( category == CATEGORY_CONTEXT_REFERENCES ) {
            handleContextualReferences(masterFormFieldPath, layout, false);
            return;
        } else if ( category == CATEGORY_DYNAMIC_CONTEXT_REFERENCES ) {
            handleContextualReferences(masterFormFieldPath, layout, true);
            return;
        } else if ( category == CATEGORY_ON_FORM_ACTION_PROCEDURES ) {
            layoutMasterSelectionActionProcedureChoices(layout, masterForm, masterFormFieldPath);
            return;
        }
        layoutMasterFormChoices(layout, masterForm, masterFormFieldPath, level);
    }

    /**
     * Category list shown after a reference is followed but before any category is picked. The
     * categories depend on selectionType. The references category is left out for contextual
     * selections (states 7 and 8), so a contextual form cannot be chained into further references
     * from this list.
     */
    private void layoutReferenceCategories(FevDirectLayout layout, FevMasterFormFieldPath baseMasterFormFieldPath) {
        ArrayList<Integer> categories = new ArrayList<>();
        int selectionState = baseMasterFormFieldPath.getSelectionState();
        switch ( selectionType ) {
            case SELECTION_DATA_ENTRY_FIELD -> {
                categories.add(CATEGORY_DATA_ENTRY_FIELDS);
            }
            case SELECTION_FORM_FIELDS -> {
                categories.add(CATEGORY_DATA_ENTRY_FIELDS);
                categories.add(CATEGORY_DEFINITIONS);
            }
            case SELECTION_FORM_FIELDS_WITH_REFERENCES, SELECTION_ACCOUNT_REFERENCES -> {
                categories.add(CATEGORY_DATA_ENTRY_FIELDS);
                categories.add(CATEGORY_DEFINITIONS);
                categories.add(CATEGORY_SPECIAL_FIELdS);
                categories.add(CATEGORY_DERIVED_REFERENCES);
                if ( alsoOfferReferencesAsValue ) {
                    categories.add(CATEGORY_REFERENCE_VALUES);
                }
                if ( ! ( selectionState == 7 || selectionState == 8 ) ) {
                    categories.add(CATEGORY_REFERENCES);
                }
            }
            case SELECTION_ACTION_PROCEDURES -> {
                categories.add(CATEGORY_ON_FORM_ACTION_PROCEDURES);
            }
            default -> {
                Log.fatal("Unrecognized selection type: %d", selectionType);
            }
        }
        displayCategoryChoiceHeader(layout);

        // Panels normally carry state 2. States 7 and 8 are kept, so the next render still knows
        // the path came through a contextual reference, and the category list still leaves
        // references out.
        FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.getCopyWithUpdatedSelectionState(2);
        if ( selectionState == 7 || selectionState == 8 ) {
            masterFormFieldPath = masterFormFieldPath.getCopyWithUpdatedSelectionState(selectionState);
        }
        ArrayList<FevInputPanel> inputPanels = new ArrayList<>();
        for (int category : categories) {
            FevMasterFormFieldPath categoryMasterFormFieldPath = masterFormFieldPath.getCopyWithUpdatedCategory(category);
            FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(), this, getCategoryDescription(category), -1);
            inputPanel.setChoiceStyle();
            inputPanel.setCategory(category);
            inputPanel.setMasterFormFieldPath(categoryMasterFormFieldPath);
            inputPanels.add(inputPanel);
        }
        layout.add(inputPanels, 3);
    }

    /**
     * Handles states 2, 7 and 8. It first writes a breadcrumb of every level and adds a back link.
     * With no category chosen, it then shows the reference category list. Otherwise it lists the
     * form that the last component leads to, filtered by the category, with sort choices first for
     * definitions.
     */
    private void handleReferenceSelectedState(FevDirectLayout layout, FevMasterFormFieldPath masterFormFieldPath) {
        FevParseContext parseContext = layout.getParseContext();
        FevDBState dbState = parseContext.getDBState();
        FevMasterForm levelMasterForm;
        FevString levelDescription;
        FevString referencePath = FevString.EMPTY;
        // Each level adds its form name, a colon and the description of the component chosen at
        // that level. For example, two levels give "Orders:Customer -> Customers:Region", and the
        // trailing arrow is appended after the loop.
        for ( int level = 0; level < masterFormFieldPath.getNumberLevels(); ++level ) {
            masterFormFieldPath.getSubPath(level);
            levelMasterForm = masterFormFieldPath.getMasterForm(level, dbState);
            // The sub-path of level+1 components ends with the component chosen at this level, so
            // its last component describes the step taken out of this level's form.
            FevMasterFormFieldPath levelFieldPath = masterFormFieldPath.getSubPath(level+1);
            levelFieldPath = levelFieldPath.getCopyWithUpdatedSelectionState(2);
            levelDescription = new FevString(levelFieldPath.getLastComponent().getDescription());
            if ( level > 0 ) {
                referencePath = referencePath.concat(" -> ");
            }
            referencePath = referencePath.concat(levelMasterForm.getFormName()).concat(":").concat(levelDescription);
        }
        referencePath = referencePath.concat(" -> ");

        FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(), this, referencePath, -1);
        inputPanel.setCurrentLayoutCharacteristics(layout);
        layout.newLine();
        layout.add(inputPanel);
        layoutBackChoice(masterFormFieldPath, layout);
        layout.newLine();

        if ( masterFormFieldPath.getCategory() == CATEGORY_UNSET ) {
            layoutReferenceCategories(layout, masterFormFieldPath);
            return;
        } else if ( masterFormFieldPath.getCategory() == CATEGORY_DEFINITIONS ) {
            layoutSortingChoices(masterFormFieldPath, layout);
        }
	
		// The level equals the number of components, so only a top-level listing (level 0) can add
		// organization fields in the references listing.
		int level = masterFormFieldPath.getNumberLevels();

        // Picks which form to list. A derived component lists its derived form. An entity
        // sub-component lists the entity's form with the category cleared. Top-level and
        // contextual components list the form that contains the target field. Otherwise the
        // referencing field decides.
        if (masterFormFieldPath.isTargetMasterFormFieldDerived() ) {
            layoutMasterFormChoices(layout, masterFormFieldPath.getDerivedMasterForm(dbState), masterFormFieldPath, level);
        } else if ( masterFormFieldPath.isTargetMasterFormFieldCodeEntitySubComponentReference() ) {
            FevString entityFormType = masterFormFieldPath.getTargetEntityFormType(dbState);
            FevMasterForm referencedMasterForm = FevLocalMain.getLocalMain().getMasterForm(entityFormType, dbState);
            FevMasterFormFieldPath referredMasterFormFieldPath = masterFormFieldPath.getCopyWithUpdatedCategory(CATEGORY_UNSET);
            // The category is cleared on this path, so the entity form's listing is not filtered
            // by the category the user picked.
            layoutMasterFormChoices(layout, referencedMasterForm, referredMasterFormFieldPath, level);
        } else if ( masterFormFieldPath.isPointingToTheTopLevelForm() || masterFormFieldPath.isReferencingTheTopLevelForm() ) {
            layoutMasterSelectionFormFieldWithReferencesChoices(layout, masterFormFieldPath.getMasterFormContainingTargetField(dbState), masterFormFieldPath, level);
        } else if ( masterFormFieldPath.isContextReference() || masterFormFieldPath.isDynamicContextReference() ) {
            layoutMasterSelectionFormFieldWithReferencesChoices(layout, masterFormFieldPath.getMasterFormContainingTargetField(dbState), masterFormFieldPath, level);
        } else {
            FevField targetField = masterFormFieldPath.getTargetReferencingField(dbState);
            if (targetField.isFormRef()) {
                FevFormRef formRef = (FevFormRef)targetField;
                // A form reference with no referenced data-entry form type lists nothing below the
                // breadcrumb and back link.
                if ( formRef.getFormTypeOfReferencedDataEntryForm() == null || formRef.getFormTypeOfReferencedDataEntryForm().length() == 0 ) {
                    return;
                }
                FevMasterForm referencedMasterForm = formRef.getMasterFormOfReferencedDataForm(dbState);
                layoutMasterFormChoices(layout, referencedMasterForm, masterFormFieldPath, level);
            } else if ( targetField.isFormConstant() ) {
                FevDefinitionField definitionField = (FevDefinitionField)targetField;
                FevConstantExpression constantExpression = (FevConstantExpression) definitionField.getDefinitionExpression();

                FevExpressionResultType expressionResultType = constantExpression.getTypeOfExpressionResult(dbState);
                FevFormExpressionResultType formExpressionResultType = (FevFormExpressionResultType)expressionResultType;
                FevString referencedFormType = formExpressionResultType.getFormType();
                FevMasterForm referencedMasterForm = FevLocalMain.getLocalMain().getMasterForm(referencedFormType, dbState);
                layoutMasterFormChoices(layout, referencedMasterForm, masterFormFieldPath, level);
            }
        }
    }

    /**
     * Handles state 3 by showing the target field's display label as a choice. Its path moves to
     * state 5 with no category, so clicking it clears the whole selection and brings back the
     * category list.
     */
    private void handleSpecialFieldSelectedState(FevDirectLayout layout, FevMasterFormFieldPath masterFormFieldPath) {
		FevString fieldLabel = masterFormFieldPath.getTargetMasterFormField(layout.getParseContext().getDBState()).getDisplayLabel();

        FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(), this, fieldLabel, masterFormFieldPath.getIndexOfTargetMasterFormField());
        FevMasterFormFieldPath newSelectionMasterFormFieldPath = masterFormFieldPath.getCopyWithUpdatedSelectionState(5);
        newSelectionMasterFormFieldPath = newSelectionMasterFormFieldPath.getCopyWithUpdatedCategory(CATEGORY_UNSET);
        inputPanel.setMasterFormFieldPath(newSelectionMasterFormFieldPath);
        inputPanel.setChoiceStyle();
        layout.add(inputPanel);
    		
	}
	
    /**
     * Handles state 4: shows the path's display description of the chosen field, followed by a
     * back link.
     */
    private void handleFieldSelectedState(FevDirectLayout layout, FevMasterFormFieldPath masterFormFieldPath) {
        FevString description = masterFormFieldPath.getDisplayDescription();
        FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(), this, description, -1);
        inputPanel.setCurrentLayoutCharacteristics(layout);
        layout.add(inputPanel);
        layoutBackChoice(masterFormFieldPath, layout);
    }

    /**
     * Adds one back link per render. It uses the path from getBackPath: state 2 if that path still
     * has levels, so the previous reference view shows again, or state 6 if it has none, so the
     * top category list shows. The category is cleared in both cases, so the user picks a category
     * again.
     */
    private void layoutBackChoice(FevMasterFormFieldPath masterFormFieldPath, FevDirectLayout layout) {

        if (backDisplayed) {
            return;
        }

        FevMasterFormFieldPath newSelectionMasterFormFieldPath = masterFormFieldPath.getBackPath();
        if ( newSelectionMasterFormFieldPath.getNumberLevels() > 0 ) {
            newSelectionMasterFormFieldPath = newSelectionMasterFormFieldPath.getCopyWithUpdatedSelectionState(2);
        } else {
            newSelectionMasterFormFieldPath = newSelectionMasterFormFieldPath.getCopyWithUpdatedSelectionState(6);
        }
        newSelectionMasterFormFieldPath = newSelectionMasterFormFieldPath.getCopyWithUpdatedCategory(CATEGORY_UNSET);
        FevString backText = new FevString("   ").concat(FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "backText"));
        FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(), this, backText);
        inputPanel.setMasterFormFieldPath(newSelectionMasterFormFieldPath);
        inputPanel.setCurrentLayoutCharacteristics(layout);
        inputPanel.setChoiceStyle();
        inputPanel.setCurrentLayoutCharacteristics(layout);
        layout.add(inputPanel);

        backDisplayed = true;

    }

    /**
     * Adds three indented sort panels. Each is a copy of the current path with only the sorting
     * order changed, so a click redraws the same view. specializedAddToLayout then reads the
     * stored order, and filterInputPanelsByCategory uses it for definitions.
     */
    private void layoutSortingChoices(FevMasterFormFieldPath masterFormFieldPath, FevDirectLayout layout) {
        FevString sortingTextAlpha = new FevString("   ").concat(FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "alphaSort"));
        FevString sortingTextDirector = new FevString("   ").concat(FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "directorSort"));
        FevString sortingTextCreation = new FevString("   ").concat(FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "creationSort"));


        FevInputPanel inputPanelAlpha = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(), this, sortingTextAlpha);
        FevMasterFormFieldPath alphaMasterFormFieldPath = masterFormFieldPath.getCopyWithUpdatedSortingOrder(SORTING_ORDER_ALPHABETIC);
        inputPanelAlpha.setMasterFormFieldPath(alphaMasterFormFieldPath);
        inputPanelAlpha.setCurrentLayoutCharacteristics(layout);
        inputPanelAlpha.setChoiceStyle();
        inputPanelAlpha.setCurrentLayoutCharacteristics(layout);

        FevInputPanel inputPanelDirector = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(), this, sortingTextDirector);
        FevMasterFormFieldPath directorMasterFormFieldPath = masterFormFieldPath.getCopyWithUpdatedSortingOrder(SORTING_ORDER_DIRECTOR);
        inputPanelDirector.setMasterFormFieldPath(directorMasterFormFieldPath);
        inputPanelDirector.setCurrentLayoutCharacteristics(layout);
        inputPanelDirector.setChoiceStyle();
        inputPanelDirector.setCurrentLayoutCharacteristics(layout);

        FevInputPanel inputPanelCreation = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(), this, sortingTextCreation);
        FevMasterFormFieldPath creationMasterFormFieldPath = masterFormFieldPath.getCopyWithUpdatedSortingOrder(SORTING_ORDER_CREATION);
        inputPanelCreation.setMasterFormFieldPath(creationMasterFormFieldPath);
        inputPanelCreation.setCurrentLayoutCharacteristics(layout);
        inputPanelCreation.setChoiceStyle();
        inputPanelCreation.setCurrentLayoutCharacteristics(layout);

        layout.add(inputPanelAlpha);
        layout.add(inputPanelDirector);
        layout.add(inputPanelCreation);
    }

    /**
     * Handles state 5 by replacing the current path with a new empty FevMasterFormFieldPath and
     * showing the top category list for the context master form. All earlier levels and the
     * category are dropped.
     */
    private void handleNewSelectionState(FevDirectLayout layout, FevMasterFormFieldPath masterFormFieldPath) {
        FevMasterFormFieldPath resetMasterFormFieldPath = new FevMasterFormFieldPath();
        FevMasterForm masterForm = layout.getParseContext().getContextMasterForm();
        handleShowCategoriesState(layout, resetMasterFormFieldPath);
    }

    /**
     * Routes a form listing to the method for the loaded selectionType. Only the references and
     * account-reference listings take the level, which they use to decide whether organization
     * fields appear.
     */
    private void layoutMasterFormChoices(FevDirectLayout layout, FevMasterForm levelMasterForm, FevMasterFormFieldPath baseMasterFormFieldPath, int level) {
        switch ( selectionType ) {
            case SELECTION_FORM_FIELDS -> {
                layoutMasterSelectionFormFieldChoices(layout, levelMasterForm, baseMasterFormFieldPath);
            }
            case SELECTION_DATA_ENTRY_FIELD -> {
                layoutMasterSelectionDataEntryFieldChoices(layout, levelMasterForm, baseMasterFormFieldPath);
            }
            case SELECTION_FORM_FIELDS_WITH_REFERENCES -> {
                layoutMasterSelectionFormFieldWithReferencesChoices(layout, levelMasterForm, baseMasterFormFieldPath, level);
            }
            case SELECTION_ENTITY_CODE_FIELDS -> {
                layoutMasterSelectionEntityCodeChoices(layout, levelMasterForm, baseMasterFormFieldPath);
            }
            case SELECTION_ACCOUNT_REFERENCES -> {
                layoutAccountReferenceChoices(layout, levelMasterForm, baseMasterFormFieldPath, level);
            }
            case SELECTION_ACTION_PROCEDURES -> {
                layoutMasterSelectionActionProcedureChoices(layout, levelMasterForm, baseMasterFormFieldPath);
            }
            default -> {
                Log.fatal("Unrecognized selection type: %d", selectionType);
            }
        }
    }


    /**
     * Picks the name shown in the header. A posting sub form uses the "postings" message. Any
     * other sub form uses the label of the list field in its main form that holds the sub form's
     * type. A main form uses its own form name.
     */
    private void displayHeader(FevMasterForm levelMasterForm, FevDirectLayout layout) {
        FevString formName = levelMasterForm.getFormName();
        if (levelMasterForm.isSubMasterForm()) {
            if (levelMasterForm.isPostingForm()) {
                formName = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "postings");
            } else {
                FevMasterForm mainMasterForm = FevMasterForm.getMainMasterFormFromSubMasterFormFormType(levelMasterForm.getFormType(),
                        layout.getParseContext().getDBState());
                FevListField listField = mainMasterForm.getListFromMemberFormType(levelMasterForm.getFormType());
                formName = listField.getLabel();

            }
        }
        FevString header = getChooserHeader(formName);
        FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(), this, header, -1);
        inputPanel.setCurrentLayoutCharacteristics(layout);
        layout.newLine();
        layout.add(inputPanel);
    }

    /**
     * Listing for SELECTION_FORM_FIELDS. It adds an optional header and indents, then collects
     * panels from one of three branches: calendar forms, posting forms, or ordinary forms. It then
     * adds organization fields, filters by the base path's category and lays out the result, or
     * the no-fields message if nothing remains. popIndent at the end pairs with this pushIndent.
     */
    private void layoutMasterSelectionFormFieldChoices(FevDirectLayout layout, FevMasterForm levelMasterForm, FevMasterFormFieldPath baseMasterFormFieldPath) {
        FevParseContext parseContext = layout.getParseContext();
        FevDBState dbState = parseContext.getDBState();
		boolean atLeastOneFieldOffered = false;
				
        if (displayTitle) {
            displayHeader(levelMasterForm, layout);
        }
        layout.pushIndent(3);

        ArrayList<FevInputPanel> inputPanels = new ArrayList<>();
		// Calendar forms offer only one special name entry. Its index comes from
		// FevMasterFormFieldPath, it uses state 4 so a click selects it directly, and it is tagged
		// as a special field.
		if ( levelMasterForm.isAccountingPeriodMasterForm() ) {
			FevString periodNameText = new FevString("Accounting Period Name");
			int accountingPeriodNameSpecialIndex = FevMasterFormFieldPath.getAccountingPeriodNameSpecialIndex();
			FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, periodNameText, accountingPeriodNameSpecialIndex);
			inputPanel.setCurrentLayoutCharacteristics(layout);
			
			atLeastOneFieldOffered = true;
			
	        FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(levelMasterForm,
	                accountingPeriodNameSpecialIndex, true);
	        FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, 4);
			
            inputPanel.setMasterFormFieldPath(masterFormFieldPath);
            inputPanel.setCurrentLayoutCharacteristics(layout);
			inputPanel.setCategory(CATEGORY_SPECIAL_FIELdS);
            inputPanel.setChoiceStyle();

            inputPanels.add(inputPanel);
		}
		else if ( levelMasterForm.isFiscalYearMasterForm() ) {
			FevString fiscalYearNameText = new FevString("Fiscal Year Name");
			int fiscalYearNameSpecialIndex = FevMasterFormFieldPath.getFiscalYearNameSpecialIndex();
			FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, fiscalYearNameText, fiscalYearNameSpecialIndex);
			atLeastOneFieldOffered = true;
			
	        FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(levelMasterForm,
	                fiscalYearNameSpecialIndex, true);
	        FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, 4);
			
            inputPanel.setMasterFormFieldPath(masterFormFieldPath);
            inputPanel.setCurrentLayoutCharacteristics(layout);
            inputPanel.setCategory(CATEGORY_SPECIAL_FIELdS);
            inputPanel.setChoiceStyle();

            inputPanels.add(inputPanel);			
		}
		else if ( levelMasterForm.isPostingForm() ) {
			// The G/L description and transaction date entries appear only when the parent is a
			// text block term. Their components are built on the parse context's penultimate
			// master form, not on the posting form being listed.
			if ( getLayoutableParent() instanceof FevTextBlockTerm ) {
				FevString glDescriptionName = new FevString("TRANSACTION - G/L DESCRIPTION");
				int glDescriptionSpecialIndex = FevMasterFormFieldPath.getGLDescriptionSpecialIndex();
				FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, glDescriptionName, glDescriptionSpecialIndex);
				atLeastOneFieldOffered = true;
				
				FevMasterFormFieldPathComponent masterFormFieldPathComponent = null;
				FevMasterForm parentMasterForm = parseContext.getPenultimateMasterForm();
		        masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(parentMasterForm,
		                glDescriptionSpecialIndex, true);	
		        FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, 4);

		        // The path's category is set to special fields before it is stored on the panel.
		        FevMasterFormFieldPath categoryMasterFormFieldPath = masterFormFieldPath.getCopyWithUpdatedCategory(CATEGORY_SPECIAL_FIELdS);
		        inputPanel.setMasterFormFieldPath(categoryMasterFormFieldPath);
	            inputPanel.setCurrentLayoutCharacteristics(layout);
	            inputPanel.setFieldReferenceStyle();
	            inputPanels.add(inputPanel);

				FevString transactionDateName = new FevString("TRANSACTION DATE");
				parentMasterForm = parseContext.getPenultimateMasterForm();
		        int transactionDateIndex = FevMasterFormFieldPath.getTransactionDateSpecialIndex();
		        inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, transactionDateName, transactionDateIndex);
				atLeastOneFieldOffered = true;
				
				FevMasterFormFieldPathComponent transactionDateMasterFormFieldPathComponent = new FevMasterFormFieldPathComponent(parentMasterForm,
						transactionDateIndex, true);	
		        FevMasterFormFieldPath transactionDateMasterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(transactionDateMasterFormFieldPathComponent, 4);

		        transactionDateMasterFormFieldPath = transactionDateMasterFormFieldPath.getCopyWithUpdatedCategory(CATEGORY_SPECIAL_FIELdS);
		        inputPanel.setMasterFormFieldPath(transactionDateMasterFormFieldPath);
	            inputPanel.setCurrentLayoutCharacteristics(layout);
	            inputPanel.setChoiceStyle();
	            inputPanels.add(inputPanel);				
			}

            ArrayList<FevField> fieldArray = levelMasterForm.getFieldList();
            for (int fieldIndex = 0; fieldIndex < fieldArray.size(); ++fieldIndex) {
                FevField field = fieldArray.get(fieldIndex);
                // From the posting form's own fields, only a field labelled with the posting
                // amount label, and not with the posting account label, is listed. It is selected
                // directly with state 4.
                if ( !field.getLabel().equals(FevFormAndFieldCharacteristics.GL_POSTING_ACCOUNT_LABEL)
                        && field.getLabel().equals(FevFormAndFieldCharacteristics.GL_POSTING_AMOUNT_LABEL) ) {
                    FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, field.getDisplayLabel(), fieldIndex);
                    FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(levelMasterForm, fieldIndex, true);
                    int selectionState;
                    selectionState = 4;
                    FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, selectionState);
                    inputPanel.setCategory(CATEGORY_DATA_ENTRY_FIELDS);
                    inputPanel.setMasterFormFieldPath(masterFormFieldPath);
                    inputPanel.setCurrentLayoutCharacteristics(layout);
                    inputPanel.setChoiceStyle();
                    atLeastOneFieldOffered = true;
                    inputPanels.add(inputPanel);
                }
            }		
		}
        else {

            //Display the fields in the form!
            ArrayList<FevField> fieldArray = levelMasterForm.getFieldList();
            // A field is skipped when it is voided, when it is a form reference and the parent is
            // in an on-start procedure, when the form hides it from display, or when its label is
            // forbidden.
            for ( int fieldIndex = 0; fieldIndex < fieldArray.size(); ++fieldIndex ) {
                FevField field = fieldArray.get(fieldIndex);
                if ( field.isVoided() ) {
                    continue;
                }
                if ( field.isFormRef() && isLayoutableParentInOnStartProcedure() ) {
                    continue;
                }
                if ( FevFormAndFieldCharacteristics.isHiddenFromMasterFormDisplay(levelMasterForm.getFormType(), field.getLabel()) ) {
                    continue;
                }
                if ( isForbiddenField(field.getLabel()) ) {
                    continue;
                }
                // Procedure fields are never offered here. Every other field still needs the
                // parent's approval for this state's ID.
                boolean offerFieldToDirector = !field.isProcedureField() && getLayoutableParent().isFieldAppropriateForChoosing(parseContext, field, getID());

                // The shared parse context flag is cleared before each field, so the parent's
                // check for one field cannot carry a value-treatment over to the next.
                layout.getParseContext().setTreatReferenceFieldAsValue(false);
                // Each entity sub-component of an offered code field becomes a reference panel
                // with state 2. Its index is the sub-component index plus 200000000, so
                // sub-component 1 gives 200000001. It is skipped if it has no entity form type, or
                // if that form type is already on the path, which stops a path from cycling back
                // into a form it came from.
                if ( field.isCode() && offerFieldToDirector ) {
                    FevCode codeField = (FevCode) field;
                    codeField.getInfoForEntitySubComponentsWithFormName();
                    ArrayList<FevPair<Integer, FevString>> entitySubComponentsInfo = codeField.getInfoForEntitySubComponentsWithFormName();
                    for ( FevPair<Integer, FevString> subComponentInfo : entitySubComponentsInfo ) {
						int unEncodedSubComponentIndex = subComponentInfo.getFirst();
						int encodedSubComponentIndex = unEncodedSubComponentIndex + 200000000;
						
						FevCodeDataSubComponentSpecification spec = codeField.getCodeAncillaryData().getCodeInputSpecification().getCodeSubComponentData(unEncodedSubComponentIndex);
						FevString entityFormType = spec.getEntityPartFormType();
						if ( entityFormType == null || entityFormType.length() == 0 ) {
							continue;
						}
						
						if ( baseMasterFormFieldPath.formTypeIsOnMasterFormFieldPath(entityFormType, dbState) ) {
							continue;
						}
						
                        FevString displayLabel = subComponentInfo.getSecond();
                        FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, displayLabel, encodedSubComponentIndex);
						inputPanel.setCategory(CATEGORY_REFERENCES);
                        atLeastOneFieldOffered = true;

                        FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(levelMasterForm, encodedSubComponentIndex, true);
						
                        int selectionState = 2;
                        FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, selectionState);
                        inputPanel.setMasterFormFieldPath(masterFormFieldPath);
                        inputPanel.setCurrentLayoutCharacteristics(layout);
                        inputPanel.setFieldReferenceStyle();
                        inputPanels.add(inputPanel);
                    }
                }
                if ( offerFieldToDirector ) {

	                // Items are walked by display position and mapped to their stored choice
	                // index, so panels appear in the order the choice field displays them. Each
	                // item's index is packed with the field index by getEncodedChoiceIndex.
	                if ( field.isChoice() && offerChoices ) {
	                    FevChoice choiceField = (FevChoice) field;
	                    FevChoiceFieldAncillaryData choiceFieldAncillaryData = choiceField.getChoiceFieldAncillaryData();
	                    for ( int displayIndex = 0; displayIndex < choiceFieldAncillaryData.getNumberChoices(); ++displayIndex ) {
	                        int choiceIndex = choiceFieldAncillaryData.getIndexFromDisplayPosition(displayIndex);
	                        FevString choiceText = choiceFieldAncillaryData.getChoices().get(choiceIndex);
	                        int choiceItemEncodedIndex = FevMasterFormFieldPath.getEncodedChoiceIndex(fieldIndex, choiceIndex);
	                        FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, choiceText, choiceItemEncodedIndex);
	                        atLeastOneFieldOffered = true;

	                        FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(levelMasterForm, choiceItemEncodedIndex, true);
	                        FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, 4);
	                        inputPanel.setMasterFormFieldPath(masterFormFieldPath);
	                        inputPanel.setCurrentLayoutCharacteristics(layout);
	                        inputPanel.setCategory(CATEGORY_DATA_ENTRY_FIELDS);
	                        inputPanel.setChoiceStyle();
	                        inputPanels.add(inputPanel);
	                    }
	                    // The "none" item has its own panel. Its index is 500000000 +
	                    // fieldIndex*100 + 99, so fieldIndex 7 gives 500000799. Its text comes
	                    // from getSelectionString(99).
	                    if ( choiceFieldAncillaryData.isAllowsNone() ) {
	                        FevString choiceText = choiceFieldAncillaryData.getSelectionString(99);
	                        int choiceItemEncodedIndex = 500000000 + (fieldIndex * 100) + 99;
	                        FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, choiceText, choiceItemEncodedIndex);
	                        atLeastOneFieldOffered = true;

	                        FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(levelMasterForm, choiceItemEncodedIndex, true);
	                        FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, 4);
	                        inputPanel.setMasterFormFieldPath(masterFormFieldPath);
	                        inputPanel.setCurrentLayoutCharacteristics(layout);
	                        inputPanel.setCategory(CATEGORY_DATA_ENTRY_FIELDS);
	                        inputPanel.setChoiceStyle();

	                        inputPanels.add(inputPanel);
	                    }
	                } else {
	                    // An ordinary offered field is selectable at once with state 4. It is
	                    // tagged DEFINITIONS when it is a definition field, which the definition
	                    // sort relies on, and DATA_ENTRY otherwise.
	                    FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, field.getDisplayLabel(), fieldIndex);
	                    FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(levelMasterForm, fieldIndex, true);
	                    int selectionState;
	                    selectionState = 4;
	                    FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, selectionState);
	                    inputPanel.setMasterFormFieldPath(masterFormFieldPath);
	                    inputPanel.setCurrentLayoutCharacteristics(layout);
						if ( field.isDefinitionField() ) {
							inputPanel.setCategory(CATEGORY_DEFINITIONS);
						} else {
							inputPanel.setCategory(CATEGORY_DATA_ENTRY_FIELDS);
						}
                        inputPanel.setChoiceStyle();
                        atLeastOneFieldOffered = true;
                        inputPanels.add(inputPanel);
	                }
                }
            }
		}

		// Organization fields are added when the parent asks for them. Procedure fields and the
		// form name field are skipped. Each component points into the organization master form but
		// is appended to the base path, and the panel is tagged with the organization category.
		if ( getLayoutableParent().offerOrganizationFieldChoices(parseContext, getID()) ) {
			FevMasterForm organizationMasterForm = FevLocalMain.getLocalMain().getMasterForm(FevFormAndFieldCharacteristics.ORGANIZATION_FORM_TYPE, dbState);
			for ( FevField field : organizationMasterForm.getFieldList() ) {
				if ( field.isProcedureField() ) {
					continue;
				}
				if ( field.getLabel().equals(FevFormAndFieldCharacteristics.FORM_NAME_LABEL) ) {
					continue;
				}
				if ( getLayoutableParent().isFieldAppropriateForChoosing(parseContext, field, getID()) ) {
		            FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, field.getDisplayLabel(), field.getIndexInForm());
		            FevMasterFormFieldPath masterFormFieldPath = new FevMasterFormFieldPath();
		            FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(organizationMasterForm, field.getIndexInForm(), true);
                    int selectionState = 4;
		            masterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, selectionState);
		            inputPanel.setMasterFormFieldPath(masterFormFieldPath);
		            inputPanel.setCurrentLayoutCharacteristics(layout);
		            inputPanel.setCategory(CATEGORY_ORGANIZATION_FIELDS);
		            inputPanel.setOrganizationFieldStyle();
		            atLeastOneFieldOffered = true;
		            inputPanels.add(inputPanel);
				}
			}
		}

		// The flag set while collecting is recomputed from the filtered list, so the no-fields
		// message depends only on what survives the category filter.
		inputPanels = filterInputPanelsByCategory(inputPanels, baseMasterFormFieldPath.getCategory(), parseContext);
        atLeastOneFieldOffered = inputPanels.size() > 0;
        if ( !atLeastOneFieldOffered ) {
            // The default message is fetched on first need and kept, so later empty listings on
            // this object reuse it.
            if ( noAppropriateFieldsText == null ) {
                noAppropriateFieldsText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "default no appropriate fields");
            }
            FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, noAppropriateFieldsText, -1);
            inputPanel.setCurrentLayoutCharacteristics(layout);
            layout.newLine();
            layout.add(inputPanel);
        } else {
            layout.add(inputPanels, NUMBER_OF_COLUMNS);
        }
		
		layout.popIndent();
    }

    /**
     * Listing for SELECTION_FORM_FIELDS_WITH_REFERENCES, also reached from the reference and
     * account paths. It has the same three branches as the plain listing, but offers references
     * that can be followed (state 2 with the category cleared), a whole-form entry for sub forms,
     * and derived references. It returns whether the filtered list is non-empty, which
     * layoutAccountReferenceChoices uses.
     */
    private boolean layoutMasterSelectionFormFieldWithReferencesChoices(FevDirectLayout layout, FevMasterForm levelMasterForm, FevMasterFormFieldPath baseMasterFormFieldPath, int level) {
        FevParseContext parseContext = layout.getParseContext();
        FevDBState dbState = parseContext.getDBState();
		boolean atLeastOneFieldOffered = false;
        if (displayTitle) {
            FevString formName = levelMasterForm.getFormName();
            if ( levelMasterForm.isSubMasterForm() ) {
                if ( levelMasterForm.isPostingForm() ) {
                    formName = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "postings");
                } else {
                    //For a sub form, the label of the list field in the main form that holds it is used as the name.
                    FevMasterForm mainMasterForm = FevMasterForm.getMainMasterFormFromSubMasterFormFormType(levelMasterForm.getFormType(), dbState);
                    FevListField listField = mainMasterForm.getListFromMemberFormType(levelMasterForm.getFormType());
                    formName = listField.getLabel();
                }
            }
			// Once a category is chosen, its name, a spacer and a back link head the listing. Any
			// back link already added earlier in this render is not repeated, because
			// layoutBackChoice checks backDisplayed.
			if ( baseMasterFormFieldPath.getCategory() != CATEGORY_UNSET ) {
				int category = baseMasterFormFieldPath.getCategory();
				FevString categoryHeader = getCategoryDescription(category);
				FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, categoryHeader, -1);
				inputPanel.setCurrentLayoutCharacteristics(layout);
				layout.newLine();
				layout.add(inputPanel);

	            inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, new FevString("   "), -1);
	            layout.add(inputPanel);
				
				layoutBackChoice(baseMasterFormFieldPath, layout);
			}
            if (baseMasterFormFieldPath.getCategory() == CATEGORY_DEFINITIONS) {
                layoutSortingChoices(baseMasterFormFieldPath, layout);
            }
            FevString header = getChooserHeader(formName);
            FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, header, -1);
            inputPanel.setCurrentLayoutCharacteristics(layout);
            layout.newLine();
            layout.add(inputPanel);
        }
        layout.pushIndent(3);

        ArrayList<FevInputPanel> inputPanels = new ArrayList<>();
		// Calendar name entries are filed under special fields, as in the plain field listing.
		if ( levelMasterForm.isAccountingPeriodMasterForm() ) {
			FevString periodNameText = new FevString("Accounting Period Name");
			int accountingPeriodNameSpecialIndex = FevMasterFormFieldPath.getAccountingPeriodNameSpecialIndex();
			FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, periodNameText, accountingPeriodNameSpecialIndex);
			inputPanel.setCurrentLayoutCharacteristics(layout);

			atLeastOneFieldOffered = true;

	        FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(levelMasterForm,
	                accountingPeriodNameSpecialIndex, true);
	        FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, 4);

			inputPanel.setCategory(CATEGORY_SPECIAL_FIELdS);
            inputPanel.setMasterFormFieldPath(masterFormFieldPath);
            inputPanel.setCurrentLayoutCharacteristics(layout);
            inputPanel.setChoiceStyle();
            inputPanels.add(inputPanel);
		}
		else if ( levelMasterForm.isFiscalYearMasterForm() ) {
			FevString fiscalYearNameText = new FevString("Fiscal Year Name");
			int fiscalYearNameSpecialIndex = FevMasterFormFieldPath.getFiscalYearNameSpecialIndex();
			FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, fiscalYearNameText, fiscalYearNameSpecialIndex);
			atLeastOneFieldOffered = true;

	        FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(levelMasterForm,
	                fiscalYearNameSpecialIndex, true);
	        FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, 4);

            inputPanel.setMasterFormFieldPath(masterFormFieldPath);
            inputPanel.setCurrentLayoutCharacteristics(layout);
			inputPanel.setCategory(CATEGORY_SPECIAL_FIELdS);
            inputPanel.setChoiceStyle();

            inputPanels.add(inputPanel);
		}
		else if ( levelMasterForm.isPostingForm() ) {
			// In this listing both G/L entries are tagged special fields and selected directly
			// with state 4. They are built on the penultimate master form, as in the plain
			// listing.
			if ( getLayoutableParent() instanceof FevTextBlockTerm ) {
				FevString glDescriptionName = new FevString("TRANSACTION - G/L DESCRIPTION");
				int glDescriptionSpecialIndex = FevMasterFormFieldPath.getGLDescriptionSpecialIndex();
				FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, glDescriptionName, glDescriptionSpecialIndex);
				atLeastOneFieldOffered = true;
				
				FevMasterFormFieldPathComponent masterFormFieldPathComponent = null;
				FevMasterForm parentMasterForm = parseContext.getPenultimateMasterForm();
		        masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(parentMasterForm,
		                glDescriptionSpecialIndex, true);	
		        FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, 4);
		        
	            inputPanel.setMasterFormFieldPath(masterFormFieldPath);
	            inputPanel.setCurrentLayoutCharacteristics(layout);
	            inputPanel.setCategory(CATEGORY_SPECIAL_FIELdS);
                inputPanel.setChoiceStyle();
	            inputPanels.add(inputPanel);

				FevString transactionDateName = new FevString("TRANSACTION DATE");
				parentMasterForm = parseContext.getPenultimateMasterForm();
		        int transactionDateIndex = FevMasterFormFieldPath.getTransactionDateSpecialIndex();
		        inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, transactionDateName, transactionDateIndex);
				atLeastOneFieldOffered = true;
				
				FevMasterFormFieldPathComponent transactionDateMasterFormFieldPathComponent = new FevMasterFormFieldPathComponent(parentMasterForm,
						transactionDateIndex, true);	
				inputPanel.setCategory(CATEGORY_SPECIAL_FIELdS);
		        FevMasterFormFieldPath transactionDateMasterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(transactionDateMasterFormFieldPathComponent, 4);

	            inputPanel.setMasterFormFieldPath(transactionDateMasterFormFieldPath);
	            inputPanel.setCurrentLayoutCharacteristics(layout);
	            inputPanel.setChoiceStyle();
	            inputPanels.add(inputPanel);				
			}
			
            ArrayList<FevField> fieldArray = levelMasterForm.getFieldList();
            for (int fieldIndex = 0; fieldIndex < fieldArray.size(); ++fieldIndex) {
                FevField field = fieldArray.get(fieldIndex);
                if ( isForbiddenField(field.getLabel()) ) {
                    continue;
                }
                boolean offerFieldToDirector = getLayoutableParent().isFieldAppropriateForChoosing(parseContext, field, getID());
                if ( !offerFieldToDirector ) {
                	continue;
                }
                // The posting account field is offered as a reference to follow. It uses state 2,
                // and its category is cleared so the next render shows the reference categories.
                // The amount field below is selected directly with state 4.
                if ( field.getLabel().equals(FevFormAndFieldCharacteristics.GL_POSTING_ACCOUNT_LABEL) ) {
                    FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, field.getDisplayLabel(), fieldIndex);
                    FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(levelMasterForm, fieldIndex, true);
                    int selectionState;
                    selectionState = 2;
                    FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, selectionState);
					masterFormFieldPath = masterFormFieldPath.getCopyWithUpdatedCategory(CATEGORY_UNSET);
                    inputPanel.setMasterFormFieldPath(masterFormFieldPath);
                    inputPanel.setCurrentLayoutCharacteristics(layout);
                    inputPanel.setCategory(CATEGORY_DATA_ENTRY_FIELDS);
                    inputPanel.setFieldReferenceStyle();
                    atLeastOneFieldOffered = true;
                    inputPanels.add(inputPanel);
                    selectionState = 4;
                }
            	else if ( field.getLabel().equals(FevFormAndFieldCharacteristics.GL_POSTING_AMOUNT_LABEL) ) {
                    FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, field.getDisplayLabel(), fieldIndex);
                    FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(levelMasterForm, fieldIndex, true);
                    int selectionState = 4;
                    FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, selectionState);
                    inputPanel.setMasterFormFieldPath(masterFormFieldPath);
                    inputPanel.setCurrentLayoutCharacteristics(layout);
                    inputPanel.setCategory(CATEGORY_DATA_ENTRY_FIELDS);
                    inputPanel.setChoiceStyle();
                    atLeastOneFieldOffered = true;
                    inputPanels.add(inputPanel);
	            }
            }
		}
		else {
			// A sub form offers a "Whole Form:" entry that leads to its main form, unless offerTop
			// is off or the main form's type is already on the path. It uses a special index,
			// state 2 and no category, and its panel is tagged special fields.
			if (levelMasterForm.isSubMasterForm() && this.offerTop) {
	            int topFormReferenceReferenceSpecialIndex = FevMasterFormFieldPath.getTopFormReferenceSpecialIndex();
				FevMasterForm topMasterForm = FevMasterForm.getMainMasterFormFromSubMasterFormFormType(levelMasterForm.getFormType(),
						layout.getParseContext().getDBState());				
				if ( !baseMasterFormFieldPath.formTypeIsOnMasterFormFieldPath(topMasterForm.getFormType(), dbState) ) {
		            FevMasterFormFieldPathComponent masterFormPathFieldComponent = new FevMasterFormFieldPathComponent(levelMasterForm,
		                    topFormReferenceReferenceSpecialIndex, true);
	                int selectionState = 2;
		            FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormPathFieldComponent, selectionState);
					masterFormFieldPath = masterFormFieldPath.getCopyWithUpdatedCategory(CATEGORY_UNSET);
					FevString displayText = new FevString("Whole Form: ").concat(topMasterForm.getFormName());
                    FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, displayText, -1);
					atLeastOneFieldOffered = true;
					inputPanel.setFieldReferenceStyle();
					inputPanel.setCategory(CATEGORY_SPECIAL_FIELdS);
					inputPanel.setMasterFormFieldPath(masterFormFieldPath);
		            inputPanels.add(inputPanel);
				}
			}
			
            //Display the fields in the form!
            ArrayList<FevField> fieldArray = levelMasterForm.getFieldList();
            for ( int fieldIndex = 0; fieldIndex < fieldArray.size(); ++fieldIndex ) {
                FevField field = fieldArray.get(fieldIndex);
                if ( field.isVoided() ) {
                    continue;
                }
                // Inside an on-start procedure, both form references and form constants are
                // hidden, since both would be followed as references.
                if ( (field.isFormRef() || field.isFormConstant())&& isLayoutableParentInOnStartProcedure() ) {
                    continue;
                }
                if ( FevFormAndFieldCharacteristics.isHiddenFromMasterFormDisplay(levelMasterForm.getFormType(), field.getLabel()) ) {
                    continue;
                }
                if ( isForbiddenField(field.getLabel()) ) {
                    continue;
                }
                // Procedure fields pass here only when action procedures are being chosen. All
                // fields still need the parent's approval.
                boolean offerFieldToDirector = (!field.isProcedureField() || selectionType == SELECTION_ACTION_PROCEDURES)
                        && getLayoutableParent().isFieldAppropriateForChoosing(parseContext, field, getID());
				
                layout.getParseContext().setTreatReferenceFieldAsValue(false);
				
				// Entity sub-components are listed for every code field that passes the earlier
				// filters, whether or not offerFieldToDirector is true. Each uses the encoded
				// index, state 2 and no category, and is tagged REFERENCES.
				if ( field.isCode() )   {
							
					FevCode codeField = (FevCode) field;
					codeField.getInfoForEntitySubComponentsWithFormName();
					ArrayList<FevPair<Integer, FevString>> entitySubComponentsInfo = codeField.getInfoForEntitySubComponentsWithFormName();
					for ( FevPair<Integer, FevString> subComponentInfo : entitySubComponentsInfo ) {
						int encodedSubComponentIndex = subComponentInfo.getFirst() + 200000000;
						int subComponentIndex = subComponentInfo.getFirst();
						
						FevCodeDataSubComponentSpecification spec = codeField.getCodeAncillaryData().getCodeInputSpecification().getCodeSubComponentData(subComponentIndex);
						FevString entityFormType = spec.getEntityPartFormType();
						if ( entityFormType == null || entityFormType.length() == 0 ) {
							continue;
						}

						if ( baseMasterFormFieldPath.formTypeIsOnMasterFormFieldPath(entityFormType, dbState) ) {
							continue;
						}
						
                        FevString displayLabel = subComponentInfo.getSecond();
                        FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, displayLabel, encodedSubComponentIndex);
						atLeastOneFieldOffered = true;

                        FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(levelMasterForm, encodedSubComponentIndex, true);
                        int selectionState = 2;
                        FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, selectionState);
						masterFormFieldPath = masterFormFieldPath.getCopyWithUpdatedCategory(CATEGORY_UNSET);
                        inputPanel.setMasterFormFieldPath(masterFormFieldPath);
                        inputPanel.setCurrentLayoutCharacteristics(layout);
                        inputPanel.setFieldReferenceStyle();
						inputPanel.setCategory(CATEGORY_REFERENCES);
                        inputPanels.add(inputPanel);
                    }
            	}
                if ( offerFieldToDirector ) {
	                if ( field.isChoice() && offerChoices ) {
	                    FevChoice choiceField = (FevChoice) field;
	                    FevChoiceFieldAncillaryData choiceFieldAncillaryData = choiceField.getChoiceFieldAncillaryData();
	                    for ( int displayIndex = 0; displayIndex < choiceFieldAncillaryData.getNumberChoices(); ++displayIndex ) {
	                        int choiceIndex = choiceFieldAncillaryData.getIndexFromDisplayPosition(displayIndex);
	                        FevString choiceText = choiceFieldAncillaryData.getChoices().get(choiceIndex);
							// Choice items are prefixed with the field label and a colon, for
							// example "Status:Open", so items from different choice fields can be
							// told apart in one grid.
							choiceText = choiceField.getLabel().concat(FevChar.COLON).concat(choiceText);
	                        int choiceItemEncodedIndex = FevMasterFormFieldPath.getEncodedChoiceIndex(fieldIndex, choiceIndex);
	                        FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, choiceText, choiceItemEncodedIndex);
	                        atLeastOneFieldOffered = true;

	                        FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(levelMasterForm, choiceItemEncodedIndex, true);
	                        FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, 4);
	                        inputPanel.setMasterFormFieldPath(masterFormFieldPath);
	                        inputPanel.setCurrentLayoutCharacteristics(layout);
	                        inputPanel.setCategory(CATEGORY_DATA_ENTRY_FIELDS);
	                        inputPanel.setChoiceStyle();
	                        inputPanels.add(inputPanel);
	                    }
	                    if ( choiceFieldAncillaryData.isAllowsNone() ) {
	                        FevString choiceText = choiceFieldAncillaryData.getSelectionString(99);
	                        int choiceItemEncodedIndex = 500000000 + (fieldIndex * 100) + 99;
	                        FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(), this, choiceText, choiceItemEncodedIndex);
	                        atLeastOneFieldOffered = true;

	                        FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(levelMasterForm, choiceItemEncodedIndex, true);
	                        FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, 4);
	                        inputPanel.setMasterFormFieldPath(masterFormFieldPath);
	                        inputPanel.setCurrentLayoutCharacteristics(layout);
	                        inputPanel.setCategory(CATEGORY_DATA_ENTRY_FIELDS);
	                        inputPanel.setChoiceStyle();
	                        inputPanels.add(inputPanel);
	                    }
	                }
                	else if ( field.isFormRef() ) {
						if ( !isLayoutableParentInOnStartProcedure() ) {
							boolean appropriate = getLayoutableParent().isFieldAppropriateForChoosing(layout.getParseContext(), field, getID());
							if ( appropriate ) {
								boolean treatReferenceAsValue = false;
	
								boolean treatReferencesToGLAccountAsValue = parseContext.isTreatReferenceToGLAccountFieldAsValue();
								
								FevFormRef formRef = (FevFormRef)field;
								if ( formRef.isReferenceSpecified()) {
			                        if ( alsoOfferReferencesAsValue ) {
			                            FevString displayLabel = field.getDisplayLabel();
			                            displayLabel = new FevString("Value of: ").concat(displayLabel);
			                            FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, displayLabel, fieldIndex);
			                            FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(levelMasterForm, fieldIndex, true);
			                            int selectionState;
			                            selectionState = 4;
			                            FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, selectionState);
			                            inputPanel.setMasterFormFieldPath(masterFormFieldPath);
			                            inputPanel.setCurrentLayoutCharacteristics(layout);
			                            inputPanel.setFontColor(FevColor.Color_Fev_Orange);
			                            inputPanel.setCategory(CATEGORY_REFERENCE_VALUES);
			                            inputPanels.add(inputPanel);
			                        }
			
			                        FevString referencedFormType = formRef.getFormTypeOfReferencedForm();
			
			                        if ( baseMasterFormFieldPath.formTypeIsOnMasterFormFieldPath(referencedFormType, dbState) ) {
			                            continue;
			                        }
			
			
			                        FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, field.getDisplayLabel(), fieldIndex);
			                        FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(levelMasterForm, fieldIndex, true);
			                        int selectionState;
									if ( treatReferenceAsValue ) {
										selectionState = 4;
									} else if ( treatReferencesToGLAccountAsValue ) {
										if ( formRef.getFormTypeOfReferencedDataEntryForm().equals(FevFormAndFieldCharacteristics.GL_ACCOUNT_FORM_TYPE) ) {
											
			                                selectionState = 4;
			                            } else {
			                                selectionState = 2;
			                            }
			                        } else {
			                            selectionState = 2;
			                        }
			                        
			                        FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, selectionState);
			                        if ( selectionState == 2 ) {
										masterFormFieldPath = masterFormFieldPath.getCopyWithUpdatedCategory(CATEGORY_UNSET);
			                        }
			                        inputPanel.setMasterFormFieldPath(masterFormFieldPath);
			                        inputPanel.setCurrentLayoutCharacteristics(layout);
									if ( !treatReferenceAsValue ) {
			                        	inputPanel.setFieldReferenceStyle();
									}
									inputPanel.setCategory(CATEGORY_REFERENCES);
			                        
									atLeastOneFieldOffered = true;
			                        inputPanels.add(inputPanel);
								}
							}
						}												
					} else if ( field.isFormConstant() ) {
						if ( !isLayoutableParentInOnStartProcedure() ) {
							boolean appropriate = getLayoutableParent().isFieldAppropriateForChoosing(layout.getParseContext(), field, getID());
							if ( appropriate ) {
								boolean treatReferenceAsValue = false;
								//References to GL Accounts may be treated as the values of those fields, otherwise as references.
								boolean treatReferencesToGLAccountAsValue = parseContext.isTreatReferenceToGLAccountFieldAsValue();
								
								FevDefinitionField definitionField = (FevDefinitionField)field;
								FevConstantExpression constantExpression = (FevConstantExpression) definitionField.getDefinitionExpression();
								FevExpressionResultType expressionResultType = constantExpression.getTypeOfExpressionResult(dbState);
								
								FevFormExpressionResultType formExpressionResultType = (FevFormExpressionResultType)expressionResultType;
								FevString referencedFormType = formExpressionResultType.getFormType();
								if ( !baseMasterFormFieldPath.formTypeIsOnMasterFormFieldPath(referencedFormType, dbState) ) {
									FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, field.getDisplayLabel(), fieldIndex);
									FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(levelMasterForm, fieldIndex, true);
									int selectionState;
									if ( treatReferenceAsValue ) {
										selectionState = 4;
										inputPanel.setCategory(CATEGORY_REFERENCE_VALUES);
									}
									else if ( treatReferencesToGLAccountAsValue ) {
										if ( referencedFormType.equals(FevFormAndFieldCharacteristics.GL_ACCOUNT_FORM_TYPE) ) {
											selectionState = 4;
											inputPanel.setCategory(CATEGORY_REFERENCE_VALUES);
										}
										else {
											selectionState = 2;
											inputPanel.setCategory(CATEGORY_REFERENCES);
										}
									}
									else {
										selectionState = 2;
									}
									FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, selectionState);
									if ( selectionState == 2 ) {
										masterFormFieldPath = masterFormFieldPath.getCopyWithUpdatedCategory(CATEGORY_UNSET);
									}
									inputPanel.setMasterFormFieldPath(masterFormFieldPath);
									inputPanel.setCurrentLayoutCharacteristics(layout);
									inputPanel.setCategory(CATEGORY_REFERENCES);
									if ( !treatReferenceAsValue ) {
		                                    inputPanel.setFieldReferenceStyle();
									}
									atLeastOneFieldOffered = true;
									inputPanels.add(inputPanel);
								}
							}
						}
					} else {
		                // All other offered fields are selected directly with state 4. Definition
		                // fields are tagged DEFINITIONS, fields listed for the action-procedure
		                // selection are tagged with the action-procedure category, and the rest
		                // are tagged DATA_ENTRY.
		                FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(), this, field.getDisplayLabel(), fieldIndex);
		                FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(levelMasterForm, fieldIndex, true);
		                int selectionState;
		                selectionState = 4;
		                FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, selectionState);
		                inputPanel.setMasterFormFieldPath(masterFormFieldPath);
		                inputPanel.setCurrentLayoutCharacteristics(layout);
						if ( field.isDefinitionField() ) {
							inputPanel.setCategory(CATEGORY_DEFINITIONS);
						} else if ( selectionType == SELECTION_ACTION_PROCEDURES ) {
							inputPanel.setCategory(CATEGORY_ON_FORM_ACTION_PROCEDURES);
						} else {
							inputPanel.setCategory(CATEGORY_DATA_ENTRY_FIELDS);
						}
		                inputPanel.setChoiceStyle();
		                atLeastOneFieldOffered = true;
		                inputPanels.add(inputPanel);
		            }
		        }
		    }

            // Derived references are computed only when the organization master form is not on the
            // parse context's stack, and only for ordinary forms, not calendar or posting forms.
            if ( !parseContext.isMasterFormOnContextStack(
                    FevLocalMain.getLocalMain().getMasterForm(FevFormAndFieldCharacteristics.ORGANIZATION_FORM_TYPE, dbState))
            ) {
                ArrayList<FevDerivedReferenceInfo> derivedReferences = getDerivedReferences(levelMasterForm, parseContext);
                for (int derivedIndex = 0; derivedIndex < derivedReferences.size(); ++derivedIndex) {
                    FevDerivedReferenceInfo derivedReferenceInfo = derivedReferences.get(derivedIndex);
                    FevMasterForm derivedMasterForm = derivedReferenceInfo.getDerivedMasterForm(layout.getParseContext().getDBState());
                    FevString referencedFormType = derivedMasterForm.getFormType();
                    // A derived form whose type is already on the path is skipped, which keeps
                    // derived hops from looping back.
                    if (baseMasterFormFieldPath.formTypeIsOnMasterFormFieldPath(referencedFormType, dbState)) {
                        continue;
                    }
					FevString derivedRefFormName = derivedMasterForm.getFormName();
					// Every derived panel shares the index 100000000. Its component also carries
					// the derived reference info, which handleReferenceSelectedState uses to list
					// the derived master form once the panel is followed with state 2.
					FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, derivedRefFormName, 100000000);
					atLeastOneFieldOffered = true;

	                inputPanel.setCategory(CATEGORY_DERIVED_REFERENCES);
					
                    FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(levelMasterForm, 100000000, true, derivedReferenceInfo);
					FevMasterFormFieldPath masterFormFieldPath =  baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, 2);
					masterFormFieldPath = masterFormFieldPath.getCopyWithUpdatedCategory(CATEGORY_UNSET);
					inputPanel.setCurrentLayoutCharacteristics(layout);
                    inputPanel.setDerivedReferenceStyle();
					inputPanel.setMasterFormFieldPath(masterFormFieldPath);
					inputPanels.add(inputPanel);
				}
			}
		}
		
		// Organization fields are offered only at level 0, so they do not reappear in the listing
		// of every referenced form.
		if ( level == 0 && getLayoutableParent().offerOrganizationFieldChoices(layout.getParseContext(), getID()) ) {
			FevMasterForm organizationMasterForm = FevLocalMain.getLocalMain().getMasterForm(FevFormAndFieldCharacteristics.ORGANIZATION_FORM_TYPE, layout.getParseContext().getDBState());
			for ( FevField field : organizationMasterForm.getFieldList() ) {
				if ( field.isProcedureField() ) {
					continue;
				}
				if ( field.getLabel().equals(FevFormAndFieldCharacteristics.FORM_NAME_LABEL) ) {
					continue;
				}
				if ( getLayoutableParent().isFieldAppropriateForChoosing(layout.getParseContext(), field, getID()) ) {
		            FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(), this, field.getDisplayLabel(), field.getIndexInForm());
		            FevMasterFormFieldPath masterFormFieldPath = new FevMasterFormFieldPath();
		            FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(organizationMasterForm, field.getIndexInForm(), true);
                    int selectionState = 4;
		            masterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, selectionState);
		            inputPanel.setMasterFormFieldPath(masterFormFieldPath);
		            inputPanel.setCurrentLayoutCharacteristics(layout);
		            inputPanel.setCategory(CATEGORY_ORGANIZATION_FIELDS);
		            inputPanel.setOrganizationFieldStyle();
		            atLeastOneFieldOffered = true;
		            inputPanels.add(inputPanel);
				}
			}
		}

		inputPanels = filterInputPanelsByCategory(inputPanels, baseMasterFormFieldPath.getCategory(), parseContext);
        atLeastOneFieldOffered = inputPanels.size() > 0;
        if ( !atLeastOneFieldOffered ) {
            if ( noAppropriateFieldsText == null ) {
                noAppropriateFieldsText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "default no appropriate fields");
            }
            FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, noAppropriateFieldsText, -1);
            inputPanel.setCurrentLayoutCharacteristics(layout);
            layout.newLine();
            layout.add(inputPanel);
        } else {
            layout.add(inputPanels, NUMBER_OF_COLUMNS);
        }
		
        layout.popIndent();
        
        return atLeastOneFieldOffered;
    }

    /**
     * Listing for SELECTION_DATA_ENTRY_FIELD. It follows the references listing but with several
     * differences. Calendar names are tagged CALENDAR. The whole-form entry keeps its category.
     * Form references are selected directly with state 4 and tagged REFERENCES. Procedure fields
     * are never offered, and there are no derived references or organization fields.
     */
    private void layoutMasterSelectionDataEntryFieldChoices(FevDirectLayout layout, FevMasterForm levelMasterForm, FevMasterFormFieldPath baseMasterFormFieldPath) {
        FevParseContext parseContext = layout.getParseContext();
        FevDBState dbState = parseContext.getDBState();
		boolean atLeastOneFieldOffered = false;
		
        if (displayTitle) {
            FevString formName = levelMasterForm.getFormName();
            if ( levelMasterForm.isSubMasterForm() ) {
                if ( levelMasterForm.isPostingForm() ) {
                    formName = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "postings");
                } else {
                    //For a sub form, the label of the list field in the main form that holds it is used as the name.
                    FevMasterForm mainMasterForm = FevMasterForm.getMainMasterFormFromSubMasterFormFormType(levelMasterForm.getFormType(),
                            layout.getParseContext().getDBState());
                    FevListField listField = mainMasterForm.getListFromMemberFormType(levelMasterForm.getFormType());
                    formName = listField.getLabel();
                }
            }
            FevString header = getChooserHeader(formName);
            FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, header, -1);
            inputPanel.setCurrentLayoutCharacteristics(layout);
            layout.newLine();
            layout.add(inputPanel);
        }
        layout.pushIndent(3);


        ArrayList<FevInputPanel> inputPanels = new ArrayList<>();
		if ( levelMasterForm.isAccountingPeriodMasterForm() ) {
			FevString periodNameText = new FevString("Accounting Period Name");
			int accountingPeriodNameSpecialIndex = FevMasterFormFieldPath.getAccountingPeriodNameSpecialIndex();
			FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, periodNameText, accountingPeriodNameSpecialIndex);
			inputPanel.setCurrentLayoutCharacteristics(layout);
			
			atLeastOneFieldOffered = true;
			
	        FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(levelMasterForm,
	                accountingPeriodNameSpecialIndex, true);
	        FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, 4);

            inputPanel.setMasterFormFieldPath(masterFormFieldPath);
            inputPanel.setCurrentLayoutCharacteristics(layout);
			inputPanel.setCategory(CATEGORY_CALENDAR);
            inputPanel.setChoiceStyle();
            inputPanels.add(inputPanel);
		}
		else if ( levelMasterForm.isFiscalYearMasterForm() ) {
			FevString fiscalYearNameText = new FevString("Fiscal Year Name");
			int fiscalYearNameSpecialIndex = FevMasterFormFieldPath.getFiscalYearNameSpecialIndex();
			FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, fiscalYearNameText, fiscalYearNameSpecialIndex);
			atLeastOneFieldOffered = true;
			
	        FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(levelMasterForm,
	                fiscalYearNameSpecialIndex, true);
	        FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, 4);
			
            inputPanel.setMasterFormFieldPath(masterFormFieldPath);
            inputPanel.setCurrentLayoutCharacteristics(layout);
			inputPanel.setCategory(CATEGORY_CALENDAR);
            inputPanel.setChoiceStyle();
            inputPanels.add(inputPanel);			
		}
		else if ( levelMasterForm.isPostingForm() ) {
			if ( getLayoutableParent() instanceof FevTextBlockTerm ) {
				FevString glDescriptionName = new FevString("TRANSACTION - G/L DESCRIPTION");
				int glDescriptionSpecialIndex = FevMasterFormFieldPath.getGLDescriptionSpecialIndex();
				FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, glDescriptionName, glDescriptionSpecialIndex);
				atLeastOneFieldOffered = true;
				
				FevMasterFormFieldPathComponent masterFormFieldPathComponent = null;
				FevMasterForm parentMasterForm = parseContext.getPenultimateMasterForm();
		        masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(parentMasterForm,
		                glDescriptionSpecialIndex, true);	
		        FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, 4);
		        
	            inputPanel.setMasterFormFieldPath(masterFormFieldPath);
	            inputPanel.setCurrentLayoutCharacteristics(layout);
	            inputPanel.setCategory(CATEGORY_SPECIAL_FIELdS);
                inputPanel.setChoiceStyle();
	            inputPanels.add(inputPanel);

				FevString transactionDateName = new FevString("TRANSACTION DATE");
				parentMasterForm = parseContext.getPenultimateMasterForm();
		        int transactionDateIndex = FevMasterFormFieldPath.getTransactionDateSpecialIndex();
		        inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, transactionDateName, transactionDateIndex);
				atLeastOneFieldOffered = true;
				
				FevMasterFormFieldPathComponent transactionDateMasterFormFieldPathComponent = new FevMasterFormFieldPathComponent(parentMasterForm,
						transactionDateIndex, true);	
		        FevMasterFormFieldPath transactionDateMasterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(transactionDateMasterFormFieldPathComponent, 4);

	            inputPanel.setMasterFormFieldPath(transactionDateMasterFormFieldPath);
	            inputPanel.setCurrentLayoutCharacteristics(layout);
	            inputPanel.setCategory(CATEGORY_SPECIAL_FIELdS);
                inputPanel.setChoiceStyle();
	            inputPanels.add(inputPanel);				
			}

            ArrayList<FevField> fieldArray = levelMasterForm.getFieldList();
            for (int fieldIndex = 0; fieldIndex < fieldArray.size(); ++fieldIndex) {
                FevField field = fieldArray.get(fieldIndex);
                if ( !field.getLabel().equals(FevFormAndFieldCharacteristics.GL_POSTING_ACCOUNT_LABEL)
                        && field.getLabel().equals(FevFormAndFieldCharacteristics.GL_POSTING_AMOUNT_LABEL) ) {
                    FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, field.getDisplayLabel(), fieldIndex);
                    FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(levelMasterForm, fieldIndex, true);
                    int selectionState;
                    selectionState = 4;
                    FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, selectionState);
                    inputPanel.setMasterFormFieldPath(masterFormFieldPath);
                    inputPanel.setCurrentLayoutCharacteristics(layout);
                    inputPanel.setCategory(CATEGORY_DATA_ENTRY_FIELDS);
                    inputPanel.setChoiceStyle();
                    atLeastOneFieldOffered = true;

                    inputPanels.add(inputPanel);
                }
            }		
		}
        else {
			if (levelMasterForm.isSubMasterForm() && this.offerTop) {
	            int topFormReferenceReferenceSpecialIndex = FevMasterFormFieldPath.getTopFormReferenceSpecialIndex();
				FevMasterForm topMasterForm = FevMasterForm.getMainMasterFormFromSubMasterFormFormType(levelMasterForm.getFormType(),
						layout.getParseContext().getDBState());				
				if ( !baseMasterFormFieldPath.formTypeIsOnMasterFormFieldPath(topMasterForm.getFormType(), dbState) ) {
		            FevMasterFormFieldPathComponent masterFormPathFieldComponent = new FevMasterFormFieldPathComponent(levelMasterForm,
		                    topFormReferenceReferenceSpecialIndex, true);
					
		            // Unlike the references listing, this path keeps the base path's category, so
		            // following the whole-form entry does not clear the category the user picked.
		            FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormPathFieldComponent, 2);
					FevString displayText = new FevString("Whole Form: ").concat(topMasterForm.getFormName());
                    FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, displayText, -1);
					atLeastOneFieldOffered = true;
					
					inputPanel.setCategory(CATEGORY_SPECIAL_FIELdS);
					inputPanel.setFieldReferenceStyle();
					inputPanel.setMasterFormFieldPath(masterFormFieldPath);
		            inputPanels.add(inputPanel);
				}
			}

            //Display the fields in the form!
            ArrayList<FevField> fieldArray = levelMasterForm.getFieldList();
            for ( int fieldIndex = 0; fieldIndex < fieldArray.size(); ++fieldIndex ) {
                FevField field = fieldArray.get(fieldIndex);
                if ( field.isVoided() ) {
                    continue;
                }
                if ( FevFormAndFieldCharacteristics.isHiddenFromMasterFormDisplay(levelMasterForm.getFormType(), field.getLabel()) ) {
                    continue;
                }
                if ( isForbiddenField(field.getLabel()) ) {
                    continue;
                }
                boolean offerFieldToDirector = !field.isProcedureField() && getLayoutableParent().isFieldAppropriateForChoosing(layout.getParseContext(), field, getID());
				
				// The parse context flag is cleared only outside on-start procedures, so inside
				// one it keeps whatever value the parent set.
				if ( !isLayoutableParentInOnStartProcedure() ) {
	                layout.getParseContext().setTreatReferenceFieldAsValue(false);
				}
				
				// Here code sub-components are listed only when the code field itself is offered.
				if ( field.isCode() ) {
                    if ( offerFieldToDirector ) {
                        FevCode codeField = (FevCode) field;
						codeField.getInfoForEntitySubComponentsWithFormName();
						ArrayList<FevPair<Integer, FevString>> entitySubComponentsInfo = codeField.getInfoForEntitySubComponentsWithFormName();
						for ( FevPair<Integer, FevString> subComponentInfo : entitySubComponentsInfo ) {
							int subComponentIndex = subComponentInfo.getFirst();
							int subComponentEncodedIndex = subComponentIndex + 200000000;
							
							FevCodeDataSubComponentSpecification spec = codeField.getCodeAncillaryData().getCodeInputSpecification().getCodeSubComponentData(subComponentIndex);
							FevString entityFormType = spec.getEntityPartFormType();
							if ( entityFormType == null || entityFormType.length() == 0 ) {
								continue;
							}
							
							if ( baseMasterFormFieldPath.formTypeIsOnMasterFormFieldPath(entityFormType, dbState) ) {
								continue;
							}
							
                            FevString displayLabel = subComponentInfo.getSecond();
                            FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, displayLabel, subComponentEncodedIndex);
							atLeastOneFieldOffered = true;
							
							FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(levelMasterForm, subComponentEncodedIndex, true);
							int selectionState = 2;
							FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent,
									selectionState);
                            inputPanel.setMasterFormFieldPath(masterFormFieldPath);
                            inputPanel.setCurrentLayoutCharacteristics(layout);
							inputPanel.setCategory(CATEGORY_REFERENCES);
                            inputPanel.setFieldReferenceStyle();
                            inputPanels.add(inputPanel);
                        }						
					}
				}
                if ( offerFieldToDirector ) {

	                if ( field.isChoice() && offerChoices ) {
	                    FevChoice choiceField = (FevChoice) field;
	                    FevChoiceFieldAncillaryData choiceFieldAncillaryData = choiceField.getChoiceFieldAncillaryData();
	                    for ( int displayIndex = 0; displayIndex < choiceFieldAncillaryData.getNumberChoices(); ++displayIndex ) {
	                        int choiceIndex = choiceFieldAncillaryData.getIndexFromDisplayPosition(displayIndex);
	                        FevString choiceText = choiceFieldAncillaryData.getChoices().get(choiceIndex);
	                        int choiceItemEncodedIndex = FevMasterFormFieldPath.getEncodedChoiceIndex(fieldIndex, choiceIndex);
	                        FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, choiceText, choiceItemEncodedIndex);
	                        atLeastOneFieldOffered = true;

	                        FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(levelMasterForm, choiceItemEncodedIndex, true);
	                        FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, 4);
	                        inputPanel.setMasterFormFieldPath(masterFormFieldPath);
	                        inputPanel.setCurrentLayoutCharacteristics(layout);
	                        inputPanel.setCategory(CATEGORY_DATA_ENTRY_FIELDS);
	                        inputPanel.setChoiceStyle();
	                        inputPanels.add(inputPanel);
	                    }
	                    // The "none" item's index is built with getEncodedChoiceIndex using 99 as
	                    // the choice index.
	                    if ( choiceFieldAncillaryData.isAllowsNone() ) {
	                        FevString choiceText = choiceFieldAncillaryData.getSelectionString(99);
							int choiceIndex = 99;
	                        int choiceItemEncodedIndex = FevMasterFormFieldPath.getEncodedChoiceIndex(fieldIndex, choiceIndex);
	                        FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, choiceText, choiceItemEncodedIndex);
	                        atLeastOneFieldOffered = true;

	                        FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(levelMasterForm, choiceItemEncodedIndex, true);
	                        FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, 4);
	                        inputPanel.setMasterFormFieldPath(masterFormFieldPath);
	                        inputPanel.setCurrentLayoutCharacteristics(layout);
	                        inputPanel.setCategory(CATEGORY_DATA_ENTRY_FIELDS);
	                        inputPanel.setChoiceStyle();
	                        inputPanels.add(inputPanel);
	                    }
	                } else {
	                   // Form references are selected as values with state 4 and are not followed
	                   // in this listing, but they are still tagged REFERENCES so a references
	                   // category filter keeps them.
	                   if ( field.isFormRef() ) {
		                   FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, field.getDisplayLabel(), fieldIndex);
		                   FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(levelMasterForm, fieldIndex, true);
		                   int selectionState = 4;
		                   FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, selectionState);
		                   inputPanel.setMasterFormFieldPath(masterFormFieldPath);
		                   inputPanel.setCurrentLayoutCharacteristics(layout);
						   inputPanel.setCategory(CATEGORY_REFERENCES);
	                       atLeastOneFieldOffered = true;
		                   inputPanels.add(inputPanel);
	                   } else {
			                FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, field.getDisplayLabel(), fieldIndex);
			                FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(levelMasterForm, fieldIndex, true);
			                int selectionState;
			                selectionState = 4;
			                FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, selectionState);
			                inputPanel.setMasterFormFieldPath(masterFormFieldPath);
			                inputPanel.setCurrentLayoutCharacteristics(layout);
							if ( field.isDefinitionField() ) {
								inputPanel.setCategory(CATEGORY_DEFINITIONS);
							} else {
								inputPanel.setCategory(CATEGORY_DATA_ENTRY_FIELDS);
							}
			                inputPanel.setChoiceStyle();
			                atLeastOneFieldOffered = true;
			                inputPanels.add(inputPanel);
		                }
		            }
		        }
		    }
		}
		
		inputPanels = filterInputPanelsByCategory(inputPanels, baseMasterFormFieldPath.getCategory(), parseContext);
        atLeastOneFieldOffered = inputPanels.size() > 0;
        if ( !atLeastOneFieldOffered ) {
            if ( noAppropriateFieldsText == null ) {
                noAppropriateFieldsText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "default no appropriate fields");
            }
            FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), parseContext, this, noAppropriateFieldsText, -1);
            inputPanel.setCurrentLayoutCharacteristics(layout);
            layout.newLine();
            layout.add(inputPanel);
        } else {
            layout.add(inputPanels, NUMBER_OF_COLUMNS);
        }
		
        layout.popIndent();
    }


    /**
     * Lists account references in two parts. It first sets the parse context's G/L flag and runs
     * the references listing, so references to G/L accounts come out as values. It then lists
     * constant definition fields of the G/L account form whose result is a G/L account form,
     * followed by organization fields. The no-fields message appears only when both parts produced
     * nothing.
     */
    private void layoutAccountReferenceChoices(FevDirectLayout layout, FevMasterForm levelMasterForm, FevMasterFormFieldPath baseMasterFormFieldPath, int level) {
		boolean atLeastOneFieldOffered = false;

		// The flag is set on the shared parse context and not cleared in this method, so it stays
		// set after this listing returns.
		layout.getParseContext().setTreatReferenceToGLAccountFieldAsValue(true);
        // The method layoutMasterSelectionFormFieldWithReferencesChoices will pick up all the normal reference options to masterform types (like posting forms, etc..)
        // and since treatReferenceToGLAccountAsValue is true, the references to GL accounts are offered as values instead of as references
        // the user could drill down into.
        atLeastOneFieldOffered = layoutMasterSelectionFormFieldWithReferencesChoices(layout, levelMasterForm, baseMasterFormFieldPath, level);

        ArrayList<FevInputPanel> inputPanels = new ArrayList<>();
        layout.pushIndent(3);

        //Now collect only the GL Account fields, and make them layout as field values.
        FevMasterForm accountMasterForm = FevLocalMain.getLocalMain().getMasterForm(FevFormAndFieldCharacteristics.GL_ACCOUNT_FORM_TYPE, layout.getParseContext().getDBState());
        ArrayList<FevField> accountMasterFormFieldList = accountMasterForm.getFieldList();

        for (int fieldIndex = 0; fieldIndex < accountMasterFormFieldList.size(); ++fieldIndex) {
            FevField field = accountMasterFormFieldList.get(fieldIndex);
            if ( field.isDefinitionField() ) {
                FevDefinitionField definitionField = (FevDefinitionField)field;
                //The two requirements are that the accounts must be calculated to be references to GL Accounts and be
                //constants.
                if ( definitionField.getDefinitionExpression().isConstantExpression() ) {
                    // Only a constant definition whose result type is a form type naming the G/L
                    // account form is offered, and only if the parent approves it.
                    FevExpressionResultType expressionResultType = definitionField.getExpressionResultType(layout.getParseContext().getDBState());
                    if ( expressionResultType.isFormType() ) {
                        FevFormExpressionResultType formExpressionResultType = (FevFormExpressionResultType)(expressionResultType);
                        FevString formTypeOfExpressionResult = formExpressionResultType.getFormTypeOfExpressionResult();
                        if ( formTypeOfExpressionResult.equals(FevFormAndFieldCharacteristics.GL_ACCOUNT_FORM_TYPE) ) {
                            boolean offerFieldToDirector = getLayoutableParent().isFieldAppropriateForChoosing(layout.getParseContext(), field, getID());
                            if ( offerFieldToDirector ) {
                                FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(), this, field.getDisplayLabel(), fieldIndex);
                                // The component points into the G/L account master form, not into
                                // levelMasterForm, but it is appended to the base path with state
                                // 4.
                                FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(FevLocalMain.getLocalMain().getMasterForm(FevFormAndFieldCharacteristics.GL_ACCOUNT_FORM_TYPE, layout.getParseContext().getDBState()), fieldIndex, true);
                                int selectionState = 4;
                                FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, selectionState);
                                inputPanel.setMasterFormFieldPath(masterFormFieldPath);
                                inputPanel.setCurrentLayoutCharacteristics(layout);
                                inputPanel.setChoiceStyle();
                                atLeastOneFieldOffered = true;
                                inputPanels.add(inputPanel);
                            }
                        }
                    }
                }
            }
        }

        if ( getLayoutableParent().offerOrganizationFieldChoices(layout.getParseContext(), getID()) ) {
            FevMasterForm organizationMasterForm = FevLocalMain.getLocalMain().getMasterForm(FevFormAndFieldCharacteristics.ORGANIZATION_FORM_TYPE, layout.getParseContext().getDBState());
            for ( FevField field : organizationMasterForm.getFieldList() ) {
                if ( field.isProcedureField() ) {
                    continue;
                }
                if ( field.getLabel().equals(FevFormAndFieldCharacteristics.FORM_NAME_LABEL) ) {
                    continue;
                }
                if ( getLayoutableParent().isFieldAppropriateForChoosing(layout.getParseContext(), field, getID()) ) {
                    FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(), this, field.getDisplayLabel(), field.getIndexInForm());
                    FevMasterFormFieldPath masterFormFieldPath = new FevMasterFormFieldPath();
                    FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(organizationMasterForm, field.getIndexInForm(), true);
                    int selectionState = 4;
                    masterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, selectionState);
                    inputPanel.setMasterFormFieldPath(masterFormFieldPath);
                    inputPanel.setCurrentLayoutCharacteristics(layout);
                    inputPanel.setOrganizationFieldStyle();
                    atLeastOneFieldOffered = true;
                    inputPanels.add(inputPanel);
                }
            }
        }

        // atLeastOneFieldOffered starts from the references listing's result, so the message here
        // appears only when that listing and both loops added nothing.
        if ( !atLeastOneFieldOffered ) {
            if ( noAppropriateFieldsText == null ) {
                noAppropriateFieldsText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "default no appropriate fields");
            }
            FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(), this, noAppropriateFieldsText, -1);
            inputPanel.setCurrentLayoutCharacteristics(layout);
            layout.newLine();
            layout.add(inputPanel);
        } else {
            layout.add(inputPanels, NUMBER_OF_COLUMNS);
        }
        layout.popIndent();
    }
    /**
     * Lists the code field of every entity master form, shown as the code label followed by the
     * entity form name in parentheses. Each is selected directly with state 4 if the parent
     * approves it. No no-fields message is added, so an empty result shows only the header.
     */
    private void layoutMasterSelectionEntityCodeChoices(FevDirectLayout layout, FevMasterForm levelMasterForm, FevMasterFormFieldPath baseMasterFormFieldPath) {

        FevString formName = levelMasterForm.getFormName();
        FevString entityCodeHeader = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "entity codes header");
        FevString header = entityCodeHeader.concat(FevChar.SPACE).concat(formName).concat(":");
        FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(), this, header, -1);
        layout.newLine();
        layout.add(inputPanel);
        layout.pushIndent(3);
        ArrayList<FevInputPanel> inputPanels = new ArrayList<>();
        FevDBState dbState = levelMasterForm.getDBState();

        // Entity forms are looked up with a copy of the form's db state set to the largest long
        // version, not with the parse context's db state.
        dbState = dbState.copyWithDBVersion(Long.MAX_VALUE);
        ArrayList<FevMasterFormInfo> entityMasterFormInfos = FevLocalMain.getLocalMain().getEntityMasterFormInfos(dbState);
        for (FevMasterFormInfo entityMasterFormInfo : entityMasterFormInfos) {

            FevMasterForm entityMasterForm = entityMasterFormInfo.getMasterForm();
            FevField field = entityMasterForm.getFevCodeField();
            boolean offerFieldToDirector = getLayoutableParent().isFieldAppropriateForChoosing(layout.getParseContext(), field, getID());

            // The parse context flag is cleared after the parent's check for each entity's code
            // field.
            layout.getParseContext().setTreatReferenceFieldAsValue(false);
            int fieldIndex = entityMasterForm.getFieldIndex(field.getLabel());
            if ( offerFieldToDirector ) {
                FevString entityFormName = entityMasterForm.getFormName();
                FevString codeFieldLabel = field.getDisplayLabel();
                FevString description = codeFieldLabel.concat(FevChar.LEFT_PARENTHESIS).concat(entityFormName).concat(FevChar.RIGHT_PARENTHESIS);
                inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(), this, description, fieldIndex);
                FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(entityMasterForm, fieldIndex, true);
                int selectionState = 4;
                FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, selectionState);
                inputPanel.setMasterFormFieldPath(masterFormFieldPath);
                inputPanel.setCurrentLayoutCharacteristics(layout);
                inputPanel.setChoiceStyle();
                inputPanels.add(inputPanel);
            }
        }
        layout.add(inputPanels, NUMBER_OF_COLUMNS);

        layout.popIndent();
    }

    /**
     * Lists only the non-voided procedure fields that are action procedures, each selected with
     * state 4. It does not ask the parent whether a field is appropriate, and it shows no
     * no-fields message.
     */
    private void layoutMasterSelectionActionProcedureChoices(FevDirectLayout layout, FevMasterForm levelMasterForm, FevMasterFormFieldPath baseMasterFormFieldPath) {

        FevString formName = levelMasterForm.getFormName();
        FevString actionProcedureHeader = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "action procedure");
        FevString header = actionProcedureHeader.concat(FevChar.SPACE).concat(formName).concat(":");
        FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(), this, header, -1);
        layout.newLine();
        layout.add(inputPanel);
        layout.pushIndent(3);
        ArrayList<FevInputPanel> inputPanels = new ArrayList<>();
        ArrayList<FevField> fieldArray = levelMasterForm.getFieldList();
        for ( int fieldIndex = 0; fieldIndex < fieldArray.size(); ++fieldIndex ) {
            FevField field = fieldArray.get(fieldIndex);
            if ( field.isVoided() ) {
                continue;
            }
            if ( field.isProcedureField() ) {
                FevProcedureField procedureField = (FevProcedureField) field;
                if ( procedureField.isActionProcedureField() ) {
                    inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(), this, field.getDisplayLabel(), fieldIndex);
                    FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(levelMasterForm, fieldIndex, true);
                    int selectionState = 4;
                    FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, selectionState);
                    inputPanel.setMasterFormFieldPath(masterFormFieldPath);
                    inputPanel.setCurrentLayoutCharacteristics(layout);
                    inputPanel.setChoiceStyle();
                    inputPanels.add(inputPanel);
                }
            }
        }
        layout.add(inputPanels, NUMBER_OF_COLUMNS);

        layout.popIndent();
    }

    /**
     * Derived references through referencing forms come first, then those through sub forms. Both
     * depend on the parse context's paths to disambiguating fields.
     */
    private ArrayList<FevDerivedReferenceInfo> getDerivedReferences(FevMasterForm levelMasterForm, FevParseContext parseContext) {
        ArrayList<FevDerivedReferenceInfo> derivedReferences = new ArrayList<>();

        derivedReferences.addAll(getDerivedReferencesToReferencingForms(levelMasterForm, parseContext));

        derivedReferences.addAll(getDerivedReferencesToSubForm(levelMasterForm, parseContext));

        return derivedReferences;
    }

    /**
     * Each candidate referencing form contributes at most one derived reference, the first match
     * found.
     */
    private ArrayList<FevDerivedReferenceInfo> getDerivedReferencesToReferencingForms(FevMasterForm levelMasterForm, FevParseContext parseContext) {

        ArrayList<FevDerivedReferenceInfo> derivedReferences = new ArrayList<>();

        ArrayList<FevMasterForm> referencingMasterForms = getReferencingMasterForms(levelMasterForm, parseContext);

        for (FevMasterForm referencingMasterForm : referencingMasterForms) {
            FevDerivedReferenceInfo derivedReferenceInfo = formCanBeDerivedFromReferenceFormStack(levelMasterForm, referencingMasterForm, parseContext);
            if ( derivedReferenceInfo != null ) {
                derivedReferences.add(derivedReferenceInfo);
            }
        }
        return derivedReferences;
    }

    //The levelMasterForm is the one that appears as a choice to the user. The one in context disambiguates it.
    private FevDerivedReferenceInfo formCanBeDerivedFromReferenceFormStack(FevMasterForm levelMasterForm, FevMasterForm referencingMasterForm, FevParseContext parseContext) {

        FevDerivedReferenceInfo derivedReferenceInfoFromEntitySubComponentReference;
        derivedReferenceInfoFromEntitySubComponentReference = null;

        if ( referencingMasterForm.isEntityMasterForm() ) {
            derivedReferenceInfoFromEntitySubComponentReference	= formCanBeDerivedFromFormStackViaCodeEntityComponent(levelMasterForm, referencingMasterForm,
                    parseContext);
            if ( derivedReferenceInfoFromEntitySubComponentReference != null ) {
                return derivedReferenceInfoFromEntitySubComponentReference;
            }
        }
        return formCanBeDerivedFromFormStackViaReferenceField(levelMasterForm, referencingMasterForm, parseContext);
    }

    //The levelMasterForm is the one that appears as a choice in the layout. The referencingMasterForm is referencing it, and the context stack disambiguates it.
    private FevDerivedReferenceInfo formCanBeDerivedFromFormStackViaReferenceField(FevMasterForm levelMasterForm, FevMasterForm referencingMasterForm, FevParseContext parseContext) {

        ArrayList<FevFormRef> formRefsInReferencingForm = referencingMasterForm.getFormRefs();
        ArrayList<FevMasterFormFieldPath> pathsToContextDisambiguatingFields = parseContext.getPathsToContextDisambiguatingFields();

        for ( FevFormRef formRefInReferencingForm : formRefsInReferencingForm ) {
            if ( formRefInReferencingForm.isVoided() ) {
                continue;
            }
            if ( formRefInReferencingForm.getFormTypeOfReferencedDataEntryForm() != null && formRefInReferencingForm.getFormTypeOfReferencedDataEntryForm().equals(levelMasterForm.getFormType()) ) {
                for ( FevMasterFormFieldPath pathToContextDisambiguatingField : pathsToContextDisambiguatingFields ) {
                    // Paths that point at the top-level form never disambiguate and are skipped.
                    if ( pathToContextDisambiguatingField.isPointingToTheTopLevelForm() ) {
                        continue;
                    }
                    if ( pathToContextDisambiguatingField.getFormType().equals(levelMasterForm.getFormType()) ) {
                        if ( pathToContextDisambiguatingField.isPointingToThisForm() ) {
                            continue;
                        }
                    }

                    if ( pathToContextDisambiguatingField.isPointingToThisForm() ) {
                        if ( pathToContextDisambiguatingField.getMasterFormContainingTargetField(parseContext.getDBState()).getFormType().equals(	formRefInReferencingForm
                                .getFormTypeOfReferencedDataEntryForm()) ) {
                            FevMasterFormFormStackPath masterFormFormStackPath = new FevMasterFormFormStackPath();
                            FevMasterFormFormStackPathComponent masterFormFormStackPathComponent = new FevMasterFormFormStackPathComponent(referencingMasterForm,
                                    2,
                                    new FevReferenceLocation(formRefInReferencingForm.getIndexInForm()), true);
                            masterFormFormStackPath = masterFormFormStackPath.getCopyWithAddedComponent(masterFormFormStackPathComponent, 3);
                            return new FevDerivedReferenceInfo(masterFormFormStackPath, pathToContextDisambiguatingField, new FevReferenceLocation
                                    (formRefInReferencingForm.getIndexInForm()));
                        } else {
                            //This is not the case! Continue looking.
                            continue;
                        }
                    } else {

                        // When the context path ends in a code sub-component, the listed form's
                        // code field must have an entity sub-component of the referencing form's
                        // type. Sub forms are skipped in this case, and when no sub-component
                        // matches, the search moves to the next context path.
                        if ( pathToContextDisambiguatingField.getLastComponent().isCodeSubComponent() ) {
                            if ( levelMasterForm.isSubMasterForm() ) {
                                //Sub forms are skipped for code sub component references.
                                continue;
                            } else {
                                FevCode disambiguatingCodeField = levelMasterForm.getFevCodeField();
                                ArrayList<FevPair<Integer, FevString>> entitySubComponentInfos = disambiguatingCodeField.getInfoForEntitySubComponentsWithFormType();
                                for ( FevPair<Integer, FevString> entitySubComponentInfo : entitySubComponentInfos ) {
                                    FevString formType = entitySubComponentInfo.getSecond();
                                    if ( formType.equals(referencingMasterForm.getFormType()) ) {
                                        FevMasterFormFormStackPath masterFormFormStackPath = new FevMasterFormFormStackPath();
                                        FevMasterFormFormStackPathComponent masterFormFormStackPathComponent = new FevMasterFormFormStackPathComponent(referencingMasterForm,
                                                2,
                                                new FevReferenceLocation(disambiguatingCodeField.getIndexInForm
                                                        (), entitySubComponentInfo.getFirst()), true);
                                        masterFormFormStackPath = masterFormFormStackPath.getCopyWithAddedComponent(masterFormFormStackPathComponent, 3);

                                        return new FevDerivedReferenceInfo(masterFormFormStackPath, pathToContextDisambiguatingField, new FevReferenceLocation(disambiguatingCodeField.getIndexInForm
                                                (), entitySubComponentInfo.getFirst()));
                                    }
                                }
                                continue;
                            }
                        }
                        FevField disambiguatingField = pathToContextDisambiguatingField.getTargetMasterFormField(parseContext.getDBState());
                        // Otherwise the context path must reach a form reference whose target is
                        // the referencing form's type. Any other field kind goes to the fatal
                        // branch.
                        if ( disambiguatingField.isFormRef() ) {
                            FevFormRef disambiguatingFormRef = (FevFormRef) disambiguatingField;
                            if ( disambiguatingFormRef.getFormTypeOfReferencedDataEntryForm().equals(referencingMasterForm.getFormType()) ) {
                                FevMasterFormFormStackPath masterFormFormStackPath = new FevMasterFormFormStackPath();
                                FevMasterFormFormStackPathComponent masterFormFormStackPathComponent = new FevMasterFormFormStackPathComponent(referencingMasterForm,
                                        2,
                                        new FevReferenceLocation(disambiguatingFormRef.getIndexInForm()), true);
                                masterFormFormStackPath = masterFormFormStackPath.getCopyWithAddedComponent(masterFormFormStackPathComponent, 3);
                                return new FevDerivedReferenceInfo(masterFormFormStackPath, pathToContextDisambiguatingField, new FevReferenceLocation(disambiguatingFormRef.getIndexInForm()));
                            } else {
                                continue;
                            }
                        } else {
                            Log.fatal("Disambiguating field should be form ref or a code. Found: %s", (disambiguatingField == null) ? "null" : disambiguatingField.getClassName());
                            return null;
                        }
                    }
                }
            } else {
                continue;
            }
        }
        return null;
    }

    //The levelMasterForm is the one that appears as a choice in the layout. The referencingMasterForm references it via an entity sub component
    //of its code field; a form in the context stack must match the other entity sub component.
    private FevDerivedReferenceInfo formCanBeDerivedFromFormStackViaCodeEntityComponent(FevMasterForm levelMasterForm, FevMasterForm referencingMasterForm, FevParseContext parseContext) {

        //First find the sub components (ie the entities) of the code field in the referencingMasterForm.

        FevCode codeField = referencingMasterForm.getFevCodeField();
        int indexOfReferencingCodeField = codeField.getIndexInForm();

        // Both counts come from the referencing form's code specification. The code must consist
        // entirely of entity sub-components, and exactly two of them.
        int numberSubComponents = codeField.getCodeAncillaryData().getCodeInputSpecification().getNumberSubComponents();
        ArrayList<FevPair<Integer, FevString>> entitySubComponentsInfo = codeField.getInfoForEntitySubComponentsWithFormType();

        //Both components must be entities in order to search for levels.
        if ( entitySubComponentsInfo.size() != numberSubComponents ) {
            return null;
        }

        if ( entitySubComponentsInfo.size() != 2 ) {
            return null;
        }

        //Find the entity corresponding to the levelMasterForm. It will have an index of 0 or 1.
        FevPair<Integer, FevString> subComponentInfo0 = entitySubComponentsInfo.get(0);
        FevPair<Integer, FevString> subComponentInfo1 = entitySubComponentsInfo.get(1);
        int subComponentIndexOfReferencingComponent;
        int subComponentIndexOfDisambiguatingComponent;

        FevPair<Integer, FevString> derivedSubComponentInfo = null;

        FevString formType0 = subComponentInfo0.getSecond();
        FevString formType1 = subComponentInfo1.getSecond();
        // Whichever sub-component has the listed form's type is the referencing side, and the
        // other must be matched from context. For example, with sub-component types [Customer,
        // Product] and Product listed, Customer is matched, the referencing index is 1 and the
        // disambiguating index is 0.
        if ( formType0.equals(levelMasterForm.getFormType()) ) {
            derivedSubComponentInfo = subComponentInfo1;
            subComponentIndexOfReferencingComponent = 0;
            subComponentIndexOfDisambiguatingComponent = 1;
        } else if ( formType1.equals(levelMasterForm.getFormType()) ) {
            derivedSubComponentInfo = subComponentInfo0;
            subComponentIndexOfReferencingComponent = 1;
            subComponentIndexOfDisambiguatingComponent = 0;
        } else {
            return null;
        }
        FevString formType = derivedSubComponentInfo.getSecond();

        //If the context stack contains the form of the other sub component, then it is derivable.
        ArrayList<FevMasterFormFieldPath> pathsToContextDisambiguatingFields = parseContext.getPathsToContextDisambiguatingFields();
        for ( FevMasterFormFieldPath pathToContextDisambiguatingField : pathsToContextDisambiguatingFields ) {

            if ( pathToContextDisambiguatingField.isPointingToTheTopLevelForm() ) {
                continue;
            }

            FevField field = pathToContextDisambiguatingField.getTargetMasterFormField(parseContext.getDBState());
            FevString contextFormType = null;
            // The context form type is the target of a form reference, or the owning form of a
            // code or sequence code field.
            if ( field.isFormRef() ) {
                FevFormRef contextFormRef = (FevFormRef) field;
                contextFormType = contextFormRef.getFormTypeOfReferencedDataEntryForm();
            } else if ( field.isCode() || field.isSequenceCodeField() ) {
                FevCode contextCode = (FevCode) field;
                contextFormType = contextCode.getMasterForm().getFormType();
            } else {
                Log.fatal("Expecting FevFormRef or FevCode. Found: %s", field.getClassName());
            }

            // The first context path whose form type equals the other entity's type wins. The two
            // returned locations name the same code field with opposite sub-component indexes.
            if ( contextFormType.equals(formType) ) {
                FevMasterFormFormStackPath masterFormFormStackPath = new FevMasterFormFormStackPath();
                FevMasterFormFormStackPathComponent masterFormFormStackPathComponent = new FevMasterFormFormStackPathComponent(referencingMasterForm,
                        2,
                        new FevReferenceLocation(indexOfReferencingCodeField, subComponentIndexOfReferencingComponent), true);
                masterFormFormStackPath = masterFormFormStackPath.getCopyWithAddedComponent(masterFormFormStackPathComponent, 3);

                return new FevDerivedReferenceInfo(masterFormFormStackPath, pathToContextDisambiguatingField,
                        new FevReferenceLocation(indexOfReferencingCodeField, subComponentIndexOfDisambiguatingComponent));
            }
        }

        return null;
    }

    private ArrayList<FevDerivedReferenceInfo> getDerivedReferencesToSubForm(FevMasterForm levelMasterForm, FevParseContext parseContext) {
        //The sub forms are the members of the list fields of levelMasterForm. We consider whether a sub form
        //could be derived from references in its list field.

        ArrayList<FevDerivedReferenceInfo> derivedReferences = new ArrayList<>();

        ArrayList<FevListField> listFields = levelMasterForm.getListFields();

        for (FevListField listField : listFields) {
            if ( listField.isVoided() ) {
                continue;
            }
            // The member form is fetched for each non-voided list field. Posting members are never
            // derived.
            FevMasterForm memberMasterForm = listField.getMemberMasterForm(false);

            int listFieldIndex = listField.getIndexInForm();
            if ( memberMasterForm.isPostingForm() ) {
                continue;
            }
            FevDerivedReferenceInfo derivedReferenceInfo = formCanBeDerivedFromListField(levelMasterForm, listFieldIndex, memberMasterForm, parseContext);
            if ( derivedReferenceInfo != null ) {
                derivedReferences.add(derivedReferenceInfo);
            }
        }
        return derivedReferences;
    }

    /**
     * Looks in the member form for a form reference with a data-entry target, then for a context
     * path matching that target. A path that points at a form of that type, or a form reference
     * targeting it, gives a stack path through the list field. A code field in context matches
     * through its entity sub-components instead.
     */
    private FevDerivedReferenceInfo formCanBeDerivedFromListField(FevMasterForm levelMasterForm, int listFieldIndex, FevMasterForm memberMasterForm, FevParseContext parseContext) {

        ArrayList<FevFormRef> formRefs = memberMasterForm.getFormRefs();
        for ( FevFormRef formRef : formRefs ) {

            FevString formTypeOfReferencedDataEntryFormFromMemberForm = formRef.getFormTypeOfReferencedDataEntryForm();
            if ( formTypeOfReferencedDataEntryFormFromMemberForm == null ) {
                continue;
            }
            // The disambiguating paths are fetched again for each form reference of the member
            // form.
            ArrayList<FevMasterFormFieldPath> pathsToContextDisambiguatingFields = parseContext.getPathsToContextDisambiguatingFields();
            for ( FevMasterFormFieldPath pathToContextDisambiguatingField : pathsToContextDisambiguatingFields ) {
                if ( pathToContextDisambiguatingField.isPointingToTheTopLevelForm() ) {
                    continue;
                }
                if ( pathToContextDisambiguatingField.isPointingToThisForm()
                        && pathToContextDisambiguatingField.getMasterFormContainingTargetField(parseContext.getDBState()).getFormType().
                            equals(formTypeOfReferencedDataEntryFormFromMemberForm) ) {
                    FevMasterFormFormStackPath masterFormFormStackPath = new FevMasterFormFormStackPath();
                    FevMasterFormFormStackPathComponent masterFormFormStackPathComponent = new FevMasterFormFormStackPathComponent(levelMasterForm,
                            1, new FevReferenceLocation(listFieldIndex), true);
                    masterFormFormStackPath = masterFormFormStackPath.getCopyWithAddedComponent(masterFormFormStackPathComponent, 3);

                    return new FevDerivedReferenceInfo(masterFormFormStackPath, pathToContextDisambiguatingField, new FevReferenceLocation(formRef.getIndexInForm()));
                }
                FevField field = pathToContextDisambiguatingField.getTargetMasterFormField(parseContext.getDBState());
                if ( field.isCode() || field.isSequenceCodeField() ) {
                    FevMasterForm targetMasterForm = pathToContextDisambiguatingField.getMasterFormContainingTargetField(parseContext.getDBState());

                    FevCode disambiguatingCodeField = targetMasterForm.getFevCodeField();
                    ArrayList<FevPair<Integer, FevString>> entitySubComponentInfos = disambiguatingCodeField.getInfoForEntitySubComponentsWithFormType();
                    for ( FevPair<Integer, FevString> entitySubComponentInfo : entitySubComponentInfos ) {
                        FevString formType = entitySubComponentInfo.getSecond();
                        if ( formType.equals(formTypeOfReferencedDataEntryFormFromMemberForm) ) {
                            FevMasterFormFormStackPath masterFormFormStackPath = new FevMasterFormFormStackPath();
                            FevMasterFormFormStackPathComponent masterFormFormStackPathComponent = new FevMasterFormFormStackPathComponent(levelMasterForm,
                                    2,
                                    new FevReferenceLocation(disambiguatingCodeField.getIndexInForm
                                            (), entitySubComponentInfo.getFirst()), true);
                            masterFormFormStackPath = masterFormFormStackPath.getCopyWithAddedComponent(masterFormFormStackPathComponent, 3);

                            return new FevDerivedReferenceInfo(masterFormFormStackPath, pathToContextDisambiguatingField, new FevReferenceLocation(disambiguatingCodeField
                                    .getIndexInForm(), entitySubComponentInfo.getFirst()));
                        }
                    }
                    // A code field in context that has no matching entity sub-component moves on
                    // to the next context path.
                    continue;
                } else {
                    if ( field.isVoided() ) {
                        continue;
                    } else if ( !field.isFormRef() ) {
                        Log.fatal("Expecting FevFormRef. Found: %s", field.getClassName());
                    }
                    FevFormRef contextFormRef = (FevFormRef) field;
                    FevString contextFormType = contextFormRef.getFormTypeOfReferencedDataEntryForm();
                    if ( contextFormType.equals(formTypeOfReferencedDataEntryFormFromMemberForm) ) {
                        FevMasterFormFormStackPath masterFormFormStackPath = new FevMasterFormFormStackPath();
                        FevMasterFormFormStackPathComponent masterFormFormStackPathComponent = new FevMasterFormFormStackPathComponent(levelMasterForm,
                                1, new FevReferenceLocation(listFieldIndex), true);
                        masterFormFormStackPath = masterFormFormStackPath.getCopyWithAddedComponent(masterFormFormStackPathComponent, 3);

                        return new FevDerivedReferenceInfo(masterFormFormStackPath, pathToContextDisambiguatingField, new FevReferenceLocation(formRef.getIndexInForm()));
                    } else {
                        continue;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Candidates are all master forms except the form itself, posting forms, sub forms and forms
     * already on the context stack. A candidate is kept when one of its fields references the form
     * directly, or its code field does through an entity sub-component.
     */
    private ArrayList<FevMasterForm> getReferencingMasterForms(FevMasterForm masterForm, FevParseContext parseContext) {

        ArrayList<FevMasterForm> referencingMasterForms = new ArrayList<>();

        ArrayList<FevMasterFormInfo> masterFormInfos = FevLocalMain.getLocalMain().getMasterFormInfos(parseContext.getDBState());

        for (FevMasterFormInfo testMasterFormInfo : masterFormInfos) {

            FevMasterForm testMasterForm = testMasterFormInfo.getMasterForm();

            if ( testMasterForm.getFormType().equals(masterForm.getFormType()) ) {
                continue;
            }

            if ( testMasterForm.isPostingForm() ) {
                continue;
            }

            if ( testMasterForm.isSubMasterForm() ) {
                continue;
            }

            if ( parseContext.isMasterFormOnContextStack(testMasterForm) ) {
                //Forms on the context stack are skipped here.
                continue;
            }

            if ( hasReferenceToMasterForm(masterForm, testMasterForm) || hasReferenceToMasterFormViaCodeSubComponent(masterForm, testMasterForm) ) {
                referencingMasterForms.add(testMasterForm);
            }
        }
        return referencingMasterForms;
    }

    /**
     * Lists the parse context's current master forms, skipping system, report, export and currency
     * exchange forms. Each panel adds a component with the context or dynamic-context special
     * index. It uses state 7 or 8 with no category, so the next render goes to
     * handleReferenceSelectedState without the references category.
     */
    private void handleContextualReferences(FevMasterFormFieldPath baseMasterFormFieldPath, FevDirectLayout layout, boolean dynamic) {
        ArrayList<FevMasterForm> masterForms;
        int selectionState = 7;
        int index = FevMasterFormFieldPath.getContextReferenceSpecialIndex();
        if ( dynamic ) {
            selectionState = 8;
            index = FevMasterFormFieldPath.getDynamicContextReferenceSpecialIndex();
        }
        ArrayList<FevInputPanel> inputPanels = new ArrayList<>();
        masterForms = layout.getParseContext().getCurrentMasterForms();
        layout.getParseContext().getContextMasterForms();
        for (FevMasterForm testMasterForm : masterForms) {
            if (testMasterForm.isSystemMasterForm()) {
                continue;
            }
            if (testMasterForm.isReportMasterForm()) {
                continue;
            }
            if (testMasterForm.isExportMasterForm()) {
                continue;
            }
            if (testMasterForm.isCurrencyExchangeMasterForm()) {
                continue;
            }
            boolean notReferenced = true;
            if (notReferenced) {
                FevMasterFormFieldPathComponent masterFormFieldPathComponent = new FevMasterFormFieldPathComponent(testMasterForm, index, false);
                FevMasterFormFieldPath masterFormFieldPath = baseMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(masterFormFieldPathComponent, selectionState);
                masterFormFieldPath = masterFormFieldPath.getCopyWithUpdatedCategory(CATEGORY_UNSET);
                FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(), this, testMasterForm.getFormName(), -1);
                inputPanel.setCurrentLayoutCharacteristics(layout);
                inputPanel.setChoiceStyle();
                inputPanel.setMasterFormFieldPath(masterFormFieldPath);
                inputPanels.add(inputPanel);
            }
        }
        layout.add(inputPanels, NUMBER_OF_COLUMNS);
    }

    /**
     * Returns every place in testMasterForm that points at masterForm. A non-voided form reference
     * is recorded by its field index, and an entity sub-component of a code field by the field
     * index and sub-component index.
     */
    private ArrayList<FevReferenceLocation> getReferencesToMasterForm(FevMasterForm masterForm, FevMasterForm testMasterForm) {
        ArrayList<FevReferenceLocation> referencesToMasterForm = new ArrayList<>();
        for (int fieldIndex = 0; fieldIndex < testMasterForm.getFieldList().size(); ++fieldIndex) {
            FevField field = testMasterForm.getFieldFromForm(fieldIndex);
            if (field.isFormRef() && !field.isVoided()) {
                FevFormRef referenceField = (FevFormRef) field;
                FevString referencedFormType = referenceField.getFormTypeOfReferencedDataEntryForm();
                if (referencedFormType != null) {
                    if (referencedFormType.equals(masterForm.getFormType())) {
                        referencesToMasterForm.add(new FevReferenceLocation(fieldIndex));
                    }
                }
            } else if (field.isCode()) {
                FevCode codeField = (FevCode) field;
                ArrayList<FevCodeDataSubComponentSpecification> codeDataSubComponentSpecifications = codeField.getCodeInputSpecification().getSubComponentSpecs();
                for (int subComponentIndex = 0; subComponentIndex < codeDataSubComponentSpecifications.size(); ++subComponentIndex) {
                    FevCodeDataSubComponentSpecification codeDataSubComponentSpecification = codeDataSubComponentSpecifications.get(subComponentIndex);
                    if (codeDataSubComponentSpecification.isEntityReferenceSubComponent()) {
                        FevString entityFormType = codeDataSubComponentSpecification.getEntityPartFormType();
                        if (entityFormType.equals(masterForm.getFormType())) {
                            FevReferenceLocation codeSubComponentReferenceLocation = new FevReferenceLocation(fieldIndex, subComponentIndex);
                            referencesToMasterForm.add(codeSubComponentReferenceLocation);
                        }
                    }
                }
            }
        }

        return referencesToMasterForm;
    }

    /**
     * True as soon as one non-voided field refers to the form. Calendar forms also count as
     * referenced by fiscal-year or accounting-period reference fields, matched by their fixed form
     * types.
     */
    private boolean hasReferenceToMasterForm(FevMasterForm masterForm, FevMasterForm testMasterForm) {
        for (FevField field : testMasterForm.getFieldList()) {
            if ( field.isVoided() ) {
                continue;
            }
            if (field.isFormRef() && !field.isVoided()) {
                FevFormRef referenceField = (FevFormRef) field;
                if (referenceField.getFormTypeOfReferencedDataEntryForm() != null && referenceField.getFormTypeOfReferencedDataEntryForm().equals(masterForm.getFormType())) {
                    return true;
                }
            }

            else if ( field.isFiscalYearRef() && masterForm.getFormType().equals(FevFormAndFieldCharacteristics.CALENDAR_AP_FISCAL_YEAR) ) {
                return true;
            }
            else if ( field.isAccountingPeriodRef() && masterForm.getFormType().equals(FevFormAndFieldCharacteristics.CALENDAR_ACCOUNTING_PERIOD_FORM_TYPE) ) {
                return true;
            }

        }
        return false;
    }

    /**
     * Transaction, sub, calendar, currency exchange, report, organization and export forms are
     * never treated as referencing through a code. For any other form, its code field must have an
     * entity sub-component of the target form's type.
     */
    private boolean hasReferenceToMasterFormViaCodeSubComponent(FevMasterForm masterForm, FevMasterForm testMasterForm) {
        boolean skip = false;
        if ( testMasterForm.isTransactionMasterForm() ) {
            skip = true;
        }
        else if ( testMasterForm.isSubMasterForm() ) {
            skip = true;
        }
        else if ( testMasterForm.isCalendarMasterForm() ) {
            skip = true;
        }
        else if ( testMasterForm.isCurrencyExchangeMasterForm() ) {
            skip = true;
        }
        else if ( testMasterForm.isReportMasterForm() ) {
            skip = true;
        }
        else if ( testMasterForm.isOrganizationMasterForm() ) {
            skip = true;
        }
        else if ( testMasterForm.isExportMasterForm() ) {
            skip = true;
        }

        if ( skip ) {
            return false;
        }

        //Look for an entity sub component of the code field that refers to the masterForm.
        FevCode codeField = testMasterForm.getFevCodeField();
        codeField.getInfoForEntitySubComponentsWithFormName();
        ArrayList<FevPair<Integer, FevString>> entitySubComponentsInfo = codeField.getInfoForEntitySubComponentsWithFormType();
        for ( FevPair<Integer, FevString> subComponentInfo : entitySubComponentsInfo ) {
            FevString formType = subComponentInfo.getSecond();
            if ( formType.equals(masterForm.getFormType()) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when testMasterForm is of the sub-form kind and one list field of masterForm has
     * it as its member form type.
     */
    private boolean isSubFormOfMasterForm(FevMasterForm masterForm, FevMasterForm testMasterForm) {
        if ( testMasterForm.getMasterFormKind() != FevMasterForm.MASTER_FORM_KIND_SUB_FORM ) {
            return false;
        }
        for (FevField field : masterForm.getFieldList()) {
            if ( field.isListField() ) {
                FevListField listField = (FevListField) field;
                if (listField.getMemberFormType().equals(testMasterForm.getFormType())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A click hands the panel's stored path to the parent, which decides what the selection leads
     * to.
     */
    @Override
    public FevEditingMessages handleClickEvent(FevPoint mousePoint, FevInputPanel inputPanel, FevClerk fevClerk) {
        FevMasterFormFieldPath masterFormFieldPath = inputPanel.getMasterFormFieldPath();
        if ( masterFormFieldPath == null ) {
            //Panels without a field path (headers and messages) are not selectable.
            return FevEditingMessages.NO_MESSAGE;
        }

        return getLayoutableParent().handleFieldSelectedClick(inputPanel.getParseContext(), this, masterFormFieldPath);
    }

    /**
     * This state is driven only by clicks on its panels; it has no keyboard input to handle.
     */
    @Override
    public FevEditingMessages handleInputEvent(FevInputEvent inputEvent, FevParseContext parseContext) {
        Log.fatal("A FevDIFieldChooserState should never handle an input event.");
        return null;

    }

    /**
     * Returns the message script that defines every message key this class looks up.
     */
    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }

    /**
     * Every getMessageText call here passes this ID, and it matches the layout name declared at
     * the head of MESSAGE_SCRIPT.
     */
    public static String getMessageLayoutID() {
        return "FieldChooserMessages";
    }

    /**
     * Each message key must match a key used in getCategoryDescription or in the other lookups.
     * For example, "default no appropriate fields" supplies the empty-listing text whenever the
     * unit gave none.
     */
    private final static String MESSAGE_SCRIPT =
            "^layout:FieldChooserMessages^" +
                    "^view:messages^" +
                    "^message:categoryChoiceHeader:CHOOSE CATEGORY OF FIELD^" +
                    "^message:backText:(BACK)^" +
                    "^message:categoryDataEntryFields:FORM FIELDS^" +
                    "^message:categoryDefinitions:FORM DEFINITIONS^" +
                    "^message:categoryReferences:REFERENCES^" +
                    "^message:categoryReferenceValues:REFERENCES AS VALUES^" +
                    "^message:categoryDerivedReferences:DERIVED REFERENCES^" +
                    "^message:categoryOrganizationFields:FIELDS ON ORGANIZATION FORM^" +
                    "^message:categoryContextReferences:CONTEXTUAL REFERENCES^" +
                    "^message:categoryDynamicContextReferences:DYNAMIC CONTEXTUAL REFERENCES^" +
                    "^message:categorySpecialFields:SPECIAL FIELDS^" +
                    "^message:categoryCalendar:CALENDAR FIELDS^" +
                    "^message:alphaSort:ALPHABETIC^" +
                    "^message:directorSort:DIRECTOR^" +
                    "^message:creationSort:CREATION^" +
                    "^message:onFormActionProcedures:ACTION PROCEDURES ON FORM^" +
                    "^message:field header:Fields for form^" +
                    "^message:entity codes header:Entity Codes^" +
                    "^message:action procedure:Action Procedures^" +
                    "^message:default no appropriate fields:THERE ARE NO APPROPRIATE FIELDS TO CHOOSE FROM^" +
                    "^message:postings:POSTINGS^"
                    + "^/view^" +
                    "^/layout^";

}
