/*
 * Provides an abstract base for layoutable objects: it turns a layout script into a layout state,
 * places that state on a direct layout surface, and gives every other callback of the layoutable
 * contract a fallback. Parsing runs in two passes. The object's own script (by default a
 * placeholder with a single init view) is parsed only to learn the layout ID, and the script the
 * dictionary manager holds for that ID is then parsed into the cached layoutState. That cached
 * state is built lazily by addStateToLayout and rebuilt on each layout pass and on each dictionary
 * change, and the layout pass holds the panel paint lock throughout. Callbacks a subclass must
 * supply log a fatal message and return a neutral value such as null, -1, 0, false, an empty
 * string or NO_MESSAGE, while filtering and visibility callbacks return permissive defaults.
 */
package com.lanrevel.fevgdi.layout.layoutable;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevValueEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulAttributedText;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.editor.stateful.FevStatefulValue;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevCurrencyUnit;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutParser;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.assets.FevAssetCategorization;
import com.lanrevel.fevgdi.layout.distate.FevDIChoiceListState;
import com.lanrevel.fevgdi.layout.distate.FevDIColorChooserState;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIFileChooserState;
import com.lanrevel.fevgdi.layout.distate.FevDILayoutState;
import com.lanrevel.fevgdi.layout.distate.FevDINoteDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDINumberEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIPageGraphicsState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.FevDISubordinateLayoutState;
import com.lanrevel.fevgdi.layout.distate.FevDIValueEntryState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIAssetChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDICurrencyChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIExpressionChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFieldChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFormStackChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIMasterFormChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIStatementChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIUnitChooserState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIListState;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.memo.FevLayoutMemo;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.form.FevMasterFormPath;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPath;
import com.lanrevel.object.FevObject;
import com.lanrevel.pagegraphics.FevPageGraphics;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * Kept abstract so each concrete layoutable extends it and overrides only the callbacks its layout
 * script reaches; anything left at these defaults either logs a fatal message when called or
 * answers with a fixed value.
 */
abstract public class FevLayoutAdapter extends FevObject
        implements FevLayoutable {

    /**
     * Reparses whenever the dictionary changes, so the cached layout state is rebuilt from the
     * script the dictionary manager now holds for this layout's ID.
     */
    @Override
    public void dictionaryChange() {
        parse();
    }

    /**
     * Two-pass parse: the first pass reads the object's own script only to learn the layout ID,
     * and the second parses the dictionary's script for that ID. Overriding getLayoutScript
     * therefore selects which ID is looked up, while the dictionary copy supplies the content that
     * is actually kept in layoutState.
     */
    private void parse() {

        FevLayoutParser layoutParser
                = new FevLayoutParser(this, getLayoutScript());
        // This intermediate state is used only for its ID and is replaced by the second pass
        // below.
        layoutState = layoutParser.getLayoutState();
        String layoutID = layoutState.getID();
        // The dictionary manager's copy of the script, keyed by the ID from the first pass, is
        // what the kept state is built from.
        FevString layoutScript
                = FevLayoutScriptManager.getDictionaryManger().getLayoutScript(layoutID);

        layoutParser = new FevLayoutParser(this, layoutScript);
        layoutState = layoutParser.getLayoutState();

    }

    /**
     * Result of the most recent parse; null until the first parse. Only parse assigns it and only
     * addStateToLayout hands it to a layout.
     */
    private FevDILayoutState layoutState;

    /**
     * Convenience form that delegates to the three-argument overload with zero left and top
     * margins.
     */
    @Override
    public FevDimension layoutLayoutableObjectOntoLayoutSurface(FevDirectLayout layout) {

        return layoutLayoutableObjectOntoLayoutSurface(layout, 0, 0);
    }

  
    /**
     * Empty hook for subclasses; this class never calls it itself.
     */
    @Override
    public void doSpecializedPreLayoutProcessing(FevParseContext parseContext) {

    }

    /**
     * Receives the computed layout size; ignored by this base.
     */
    @Override
    public void doSpecializedPostLayoutProcessing(FevDimension layoutSize) {

    }

    @Override
    public boolean useCurrentLayoutCharacteristics() {
        return true;
    }

    /**
     * Holds FevPanel.paintLock for the whole pass, so any code that takes the same lock waits
     * until the state has been added, reparsed and measured.
     */
    @Override
    public FevDimension layoutLayoutableObjectOntoLayoutSurface(FevDirectLayout layout, int leftMargin, int topMargin) {


        FevPanel.paintLock.lock();

        try {
            // The state handed to the layout here is the one cached on entry, parsed first if none
            // exists yet; the parse that follows replaces layoutState, so the fresh result is what
            // the next call or addStateToLayout sees.
            this.addStateToLayout(layout);

            parse();

            // The margins go straight to the layout, which returns the size it occupied; the
            // two-argument overload passes 0 and 0.
            FevDimension layoutSize = layout.layout(leftMargin, topMargin);


            return layoutSize;
        } finally {
            // The unlock sits in finally so that an exception from adding, parsing or layout does
            // not leave the paint lock held.
            FevPanel.paintLock.unlock();
        }

    }

    /**
     * Parses lazily on first use, so the state can be added before any layout pass or dictionary
     * change has built it.
     */
    @Override
    public void addStateToLayout(FevDirectLayout layout) {

        if (layoutState == null) {
            parse();
        }

        layoutState.addToLayout(layout);

    }

   

    /**
     * Returns a new FevString wrapping the placeholder script on every call, unlike
     * getLayoutScript, which hands back one shared instance.
     */
    public static FevString getStaticLayoutScript() {

        return new FevString(LAYOUT_SCRIPT);
    }
      /**
       * Placeholder script: a layout headed LayoutAdapter with a single init view (the view
       * getCurrentView names) whose body is a notice that no layout is defined. It is a
       * compile-time constant, so its use at class load does not depend on field order.
       */
      private static final String LAYOUT_SCRIPT =
                "^layout:LayoutAdapter^"
                + "^view:init^\n" + 
                "\n\n" + 
                "          NO LAYOUT DEFINED FOR THIS LAYOUTABLE OBJECT \n"
                + 
                "\n\n" + 
                "            (brought to you by FevLayoutAdapter)\n"
                + 
                "\n\n" + 
                "^/view^"
                + "^/layout^";


    /**
     * Built once when the class loads and shared by every instance that does not override
     * getLayoutScript.
     */
    private static FevString defaultLayoutScript = new FevString(LAYOUT_SCRIPT);

    /**
     * Only the ID parsed from this script matters to parse, which then replaces the result with
     * the dictionary's script for that ID.
     */
    @Override
    public FevString getLayoutScript() {

        return defaultLayoutScript;
    }

    /**
     * Always the init view, the only view the placeholder script declares.
     */
    @Override
    public String getCurrentView() {
        return "init";
    }

    /**
     * Fixed size by default; subclasses that grow with their content override this.
     */
    @Override
    public boolean isSizedDynamically() {

        return false;
    }

    /**
     * Case-insensitive membership test of stateID against the allowed IDs: it returns at the first
     * match and otherwise logs a fatal message. For example, checkID("name", "NAME") returns
     * quietly, while checkID("Name") with no IDs always logs. A null stateID throws
     * NullPointerException once at least one ID is given.
     */
    @Override
    public void checkID(String stateID, String... IDS) {

        for (String ID : IDS) {
            if (stateID.equalsIgnoreCase(ID)) {
                return;
            }
        }

        Log.fatal("Unrecognized state ID : %s", stateID);
    }

    /**
     * Checks a state object's ID through the string overload; state must be non-null.
     */
    public void checkID(FevDIState state, String... IDS) {
        checkID(state.getID(), IDS);
    }

    /**
     * Validation must come from the subclass; this base logs the class, the state and the
     * offending value, then returns null rather than a message set.
     */
    @Override
    public FevEditingMessages isValid(String stateID, FevParseContext parseContext,
            FevString value) {
        Log.fatal("Class: %s. Has not implemented isValid. Needed for: %s with value: %s",
                this.getClass(), stateID, value);
        return null;

    }

    /**
     * Choice clicks are not handled here; the base logs the state ID and reports NO_MESSAGE.
     */
    @Override
    public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext,
            FevDIState choiceStateObject, FevPoint clickedCharacterPoint) {
        Log.fatal("Choice click event not handled by this layoutable object. State ID: %s",
                choiceStateObject.getID());
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages handleStateEventChoiceListClick(FevParseContext parseContext,
            FevDIState choiceStateObject, int choiceIndex) {
        Log.fatal("Choice list click event not handled by this layoutable object(%s). State ID: %s",
                this.getClassName(), choiceStateObject.getID());
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public void pushStateIntoParseContext(String stateID, FevParseContext parseContext) {
        // Do nothing by default in adapter
    }

    @Override
    public void popStateFromParseContext(String stateID, FevParseContext parseContext) {
        // Do nothing by default in adapter
    }

    /**
     * The ~COLON~ key, matched case-insensitively, is answered here for every subclass with a
     * one-character string holding a colon; any other key logs a fatal message and yields null.
     */
    @Override
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext,
            String proxyKey) {

        if(proxyKey.equalsIgnoreCase("~COLON~")) {
            return new FevString(FevChar.COLON);
        }
        Log.fatal("Class: %s. Has not implemented getProxyFromLayoutableObject. Needed for: %s",
                this.getClass(), proxyKey);

        return null;
    }

    /**
     * Returns 0 after logging.
     */
    @Override
    public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
        Log.fatal("Attempt to get int value for id: %s. Class: %s has not implemented this method.",
                stateID, this.getClass());
        return 0;
    }

    /**
     * Unlike most getters here, falls back to FevString.EMPTY rather than null.
     */
    @Override
    public FevString getDynamicChoiceTextFromLayoutableObject(FevParseContext parseContext, String stateID) {
        Log.fatal("Attempt to get dynamic choice attributedText for id: %s. Class: %s has not implemented this method.",
                stateID, this.getClass());
        return FevString.EMPTY;
    }

    /**
     * Falls back to null, not an empty list, after logging.
     */
    @Override
    public ArrayList<FevDIChoiceListState.FevChoiceListElement> getChoiceListTextFromLayoutableObject(FevParseContext parseContext,
            String stateID) {

        Log.fatal("Attempt to get choice list attributedText for id: %s. Class: %s has not implemented this method.",
                stateID, this.getClass());

        return null;
    }

    /**
     * Both dynamic font getters log and return null.
     */
    @Override
    public FevColor getDynamicFontColorFromLayoutableObject(FevParseContext parseContext, String stateID) {
        Log.fatal("Attempt to get Dynamic Font Color for id: %s. Class: %s has not implemented this method.",
                stateID, this.getClass());
        return null;
    }

    @Override
    public FevFont getDynamicFontFromLayoutableObject(FevParseContext parseContext, String stateID) {
        Log.fatal("Attempt to get Dynamic Font for id: %s. Class: %s has not implemented this method.",
                stateID, this.getClass());
        return null;
    }
    
  /**
   * Every state receives the same default font from FevFont's static accessor unless a subclass
   * chooses a font per state.
   */
  @Override
    public FevFont getLayoutFont(FevParseContext parseContext, String stateID) {

      
        return FevFont.getFormeverFont();
    }

    
    
    /**
     * Every group is visible by default, whatever its ID.
     */
    @Override
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
        return true;
    }

    /**
     * This and the three chooser getters that follow share a -1 fallback after logging, and each
     * passes the chooser state object itself into the message.
     */
    @Override
    public int getChosenExpressionTypeHandle(FevParseContext parseContext, FevDIExpressionChooserState expressionChooserState) {
        Log.fatal("Attempt to get chosen expression type handle for ID: %s. Class: %s has not implemented this method.",
                expressionChooserState, this.getClass());
        return -1;
    }

    @Override
    public int getChosenStatementTypeHandle(FevParseContext parseContext, FevDIStatementChooserState statementChooserState) {
        Log.fatal("Attempt to get chosen statement type handle for ID: %s. Class: %s has not implemented this method.",
                statementChooserState, this.getClass());
        return -1;
    }

    @Override
    public int getChosenCurrencyTypeID(FevParseContext parseContext, FevDICurrencyChooserState currencyChooserState) {

        Log.fatal("Attempt to get chosen currency id for ID: %s. Class: %s has not implemented this method.",
                currencyChooserState, this.getClass());
        return -1;
    }

    @Override
    public int getChosenUnitTypeID(FevParseContext parseContext, FevDIUnitChooserState unitChooserState) {
        Log.fatal("Attempt to get chosen unit id for ID: %s. Class: %s has not implemented this method.",
                unitChooserState, this.getClass());
        return -1;
    }

    /**
     * The path getters log and return null; this current-field form is the only one that also
     * receives a parse context.
     */
    @Override
    public FevMasterFormFieldPath getCurrentMasterFormFieldPath(FevParseContext parseContext,
            String stateID) {

        Log.fatal("Attempt to get master form field path for ID %s. Class %s has no implementation",
                stateID, this.getClassName());

        return null;
    }

    @Override
    public FevMasterFormPath getCurrentMasterFormPath(String stateID) {

        Log.fatal("Attempt to get master form path for ID %s. Class %s has no implementation",
                stateID, this.getClassName());

        return null;
    }

    @Override
    public FevMasterFormFieldPath getPreviousMasterFormFieldPath(String stateID) {

        Log.fatal("Attempt to get previous master form field path for ID %s. Class %s has no implementation",
                stateID, this.getClassName());

        return null;
    }

    @Override
    public FevMasterFormFormStackPath getPreviousMasterFormFormStackPath(String stateID) {
        Log.fatal("Attempt to get previous master form form stack path for ID %s. Class %s has no implementation",
                stateID, this.getClassName());

        return null;
    }

    @Override
    public FevMasterFormFormStackPath getCurrentMasterFormFormStackPath(String stateID) {
        Log.fatal("Attempt to get master form form stack path for ID %s. Class %s has no implementation",
                stateID, this.getClassName());

        return null;
    }

    /**
     * Stateful text, attributed text and value getters all log and return null.
     */
    @Override
    public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String stateID) {
        Log.fatal("Attempt to get stateful text value for id: %s. Class: %s has not implemented this method.",
                stateID, this.getClassName());

        return null;
    }

    @Override
    public FevStatefulAttributedText getStatefulAttributedTextFromLayoutableObject(FevParseContext parseContext,
            String stateID) {
        Log.fatal("Attempt to get stateful attributedText for id: %s. Class: %s has not implemented this method.",
                stateID, this.getClassName());
        return null;
    }

    /**
     * Returns null after logging, unlike the text-change handler, which returns NO_MESSAGE.
     */
    @Override
    public FevEditingMessages handleStateEventAttributedTextChange(FevParseContext parseContext,
            FevDINoteDataEntryState noteDataEntryStateObject, FevStatefulAttributedText statefulAttributedText) {
        Log.fatal("Attributed text change event not handled by this layoutable object (%s). State ID: %s",
                this.getClassName(), noteDataEntryStateObject.getID());
        return null;

    }

    @Override
    public FevStatefulValue getStatefulValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
        Log.fatal("Attempt to get stateful value for id: %s. Class: %s has not implemented this method.",
                stateID, this.getClassName());

        return null;
    }

     /**
      * Returns null without logging, unlike getValueEditSpecFromLayoutableObject below, which logs
      * first; callers must accept null here.
      */
     @Override
    public FevEditSpec getEditSpecFromLayoutableObject(FevParseContext parseContext, String stateID) {
        
         return null;
    }
     
    @Override
    public FevValueEditSpec getValueEditSpecFromLayoutableObject(FevParseContext parseContext, String stateID) {
        Log.fatal("getValueEditSpecFromLayoutableObject not handled by this layoutable object. State ID: %s",
                stateID);
        return null;

    }

    /**
     * Most event handlers here log and report NO_MESSAGE; the value-change, attributed-text,
     * color, file and page-graphics handlers return null instead, so their callers must allow
     * null.
     */
    @Override
    public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext,
            FevDIDataEntryState dataEntryStateObject, FevStatefulText statefulText) {
        Log.fatal("Text change event not handled by this layoutable object. State ID: %s",
                dataEntryStateObject.getID());
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages handleStateEventValueChange(FevParseContext parseContext,
            FevDIValueEntryState dataEntryStateObject, FevStatefulValue statefulValue) {
        Log.fatal("Value change event not handled by this layoutable object. State ID: %s",
                dataEntryStateObject.getID());
        return null;
    }

    @Override
    public FevEditingMessages handleStateEventListItemClick(FevParseContext parseContext,
            FevDIListState listStateObject, String ID, int listMemberIndex) {

        Log.fatal("ListItem Click events not handled by this layoutable object. State ID: %s. Member index: %d",
                listStateObject.getID(), listMemberIndex);
        return FevEditingMessages.NO_MESSAGE;

    }

    /**
     * The updated value and its decimal places arrive as separate ints and are ignored here.
     */
    @Override
    public FevEditingMessages handleStateEventNumberEntryChange(FevParseContext parseContext,
            FevDINumberEntryState numberEntryStateObject, int listMemberIndex,
            int updatedValue, int numberDecimalPlaces) {

        Log.fatal("Number entry click event not handled by this layoutable object. State ID: %s",
                numberEntryStateObject.getID());
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Returns null after logging the class and the state ID.
     */
    @Override
    public FevString getNumberValueFromLayoutableObject(FevParseContext parseContext,
            String stateID) {
        Log.fatal("getNumberValueFromLayoutableObject not handled by this layoutable object: %s. State ID: %s",
                this.getClassName(), stateID);
        return null;
    }

    /**
     * The field, master form and form stack selection handlers log and report NO_MESSAGE without
     * using the selected path.
     */
    @Override
    public FevEditingMessages handleFieldSelectedClick(FevParseContext parseContext,
            FevDIFieldChooserState fieldChooserStateObject, FevMasterFormFieldPath masterFormFieldPath) {
        Log.fatal("Field selection event not handled by this layoutable object: %s. State ID: %s",
                this.getClassName(), fieldChooserStateObject.getID());
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages handleMasterFormSelectedClick(FevParseContext parseContext,
            FevDIMasterFormChooserState masterFormChooserState, FevMasterFormPath masterFormPath) {
        Log.fatal("Master Form selection event not handled by this layoutable object(%s). State ID: %s",
                this.getClassName(), masterFormChooserState.getID());
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages handleFormStackSelectedClick(FevParseContext parseContext,
            FevDIFormStackChooserState formStackChooserState, FevMasterFormFormStackPath masterFormFormStackPath) {
        Log.fatal("Form stack selection event not handled by this layoutable object. State ID: %s",
                formStackChooserState.getID());
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Unlike the other appropriateness checks, which return true, a form stack is rejected with
     * false after a fatal log.
     */
    @Override
    public boolean isFormStackAppropriateForChoosing(FevParseContext parseContext,
            String stateObjectID, FevMasterFormFormStackPath masterFormFormStackPath) {
        Log.fatal("FevLayoutAdapter %s does not support getFormNamesFromLayoutableObject: %s", this.getClassName(), stateObjectID);
        return false;
    }

    /**
     * The statement, expression, currency, unit and asset selection handlers ignore the chosen
     * handle or ID and report NO_MESSAGE after logging.
     */
    @Override
    public FevEditingMessages handleStatementSelectedClick(FevParseContext parseContext,
            FevDIStatementChooserState statementChooserState, int statementHandle) {

        Log.fatal("Statement type selection event not handled by this layoutable object. State ID: %s",
                statementChooserState.getID());
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages handleExpressionSelectedClick(FevParseContext parseContext,
            FevDIExpressionChooserState expressionChooserState, int expressionHandle) {

        Log.fatal("Expression type selection event not handled by this layoutable object. State ID: %s",
                expressionChooserState.getID());
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages handleCurrencySelectedClick(FevParseContext parseContext,
            FevDICurrencyChooserState currencyChooserState, int currencyID) {
        Log.fatal("Currency id selection event not handled by this layoutable object. State ID: %s",
                currencyChooserState.getID());
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages handleUnitSelectedClick(FevParseContext parseContext,
            FevDIUnitChooserState unitChooserState, int unitID) {
        Log.fatal("Unit id selection event not handled by this layoutable object. State ID: %s",
                unitChooserState.getID());
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages handleAssetSelectedClick(FevParseContext parseContext,
            FevDIAssetChooserState assetChooserState, int unitID) {
        Log.fatal("Asset id selection event not handled by this layoutable object. State ID: %s",
                assetChooserState.getID());
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Returns null after logging, so any asset chooser relying on this base gets no
     * categorization.
     */
    @Override
    public FevAssetCategorization getAssetCategorization(FevParseContext parseContext,
            FevDIAssetChooserState assetChooserState) {
        Log.fatal("Attempt to get formKitBlobDB categorization not handled by this layoutable object. State ID: %s",
                assetChooserState.getID());
        return null;

    }

    /**
     * Returns -1, not 0, after logging; a caller that uses the count as an upper loop bound
     * therefore performs no iterations.
     */
    @Override
    public int getNumberInList(FevParseContext parseContext, FevDIListState listState) {

        Log.fatal("Attempt to get number in list for list id: %s. Class: %s has not implemented this method.",
                listState, this.getClassName());
        return -1;
    }

    /**
     * No list member is in edit mode by default.
     */
    @Override
    public boolean isEditMode(FevParseContext parseContext, FevDIListState listState, int listIndex) {
        return false;
    }

    /**
     * Returns the caller's own array unmodified, so no flag changes unless a subclass overrides
     * this.
     */
    @Override
    public boolean[] getOperatorOverrideFlags(FevDIListState listState, int listIndex, FevParseContext parseContext,
        boolean[] existingFlags) {
        return existingFlags;
    }
    
    /**
     * The list mutation defaults (delete, insert before, insert after, move up, move down) all log
     * and return NO_MESSAGE without touching any list.
     */
    @Override
    public FevEditingMessages deleteListMember(FevParseContext parseContext, FevDIListState listState, int listIndex) {
        Log.fatal("Attempt to delete a member for list id: %s. Class: %s has not implemented this method.",
                listState, this.getClassName());

        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages insertBeforeInList(FevParseContext parseContext, FevDIListState listState, int listIndex) {
        Log.fatal("Attempt to insert before for list id: %s. Class: %s has not implemented this method.",
                listState, this.getClassName());
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages insertAfterInList(FevParseContext parseContext, FevDIListState listState, int listIndex) {
        Log.fatal("Attempt to insert after for list id: %s. Class: %s has not implemented this method.",
                listState, this.getClassName());
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages moveUp(FevParseContext parseContext, FevDIListState listState, int listIndex) {
        Log.fatal("Attempt to move up for list id: %s. Class: %s has not implemented this method.",
                listState, this.getClassName());
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages moveDown(FevParseContext parseContext, FevDIListState listState, int listIndex) {
        Log.fatal("Attempt to move down for list id: %s. Class: %s has not implemented this method.",
                listState, this.getClassName());
        return FevEditingMessages.NO_MESSAGE;

    }

    /**
     * Lays out a single item of the given list onto the layout.
     *
     * @param layout
     * @param listState
     * @param itemIndex
     */
    @Override
    public FevEditingMessages layoutItemInList(FevDirectLayout layout, FevDIListState listState, int itemIndex) {
        // Logs the item index and the list, leaves the layout untouched, and reports NO_MESSAGE.
        Log.fatal("Attempt to layout item (%d) in list for list id: %s. Class: %s has not implemented this method.",
                itemIndex, listState, this.getClassName());
        return FevEditingMessages.NO_MESSAGE;

    }

    /**
     * Lays out the subordinate layout identified by the provided subordinate
     * ID, e.g. to display sub components of this object.
     *
     * @param layout
     * @param subordinateID
     */
    @Override
    public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID) {
        // Logs the subordinate ID, adds nothing to the layout, and reports NO_MESSAGE.
        Log.fatal("Attempt to layout subordinate layout (%s). Class %s has not implemented this methodl",
                subordinateID, this.getClassName());
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * The dynamic subordinate layout and its click handler both log the state object and report
     * NO_MESSAGE.
     */
    @Override
    public FevEditingMessages layoutDynamicSubordinate(FevDirectLayout layout,
            FevDISubordinateLayoutState subordinateLayoutState) {
        Log.fatal("Attempt to get sub class %s to layout a synamic subordinate called %s. Method not implemented in sub class.",
                this.getClassName(), subordinateLayoutState);
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevEditingMessages handleDynamicStateClick(FevParseContext parseContext,
            FevDISubordinateLayoutState subordinateLayoutStateObject,
            FevPoint clickedCharacterPoint) {

        Log.fatal("Attemp to call handleDynamicStateClick in class: %s from state: %s",
                this.getClassName(), subordinateLayoutStateObject);
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * The field, master form, expression, statement and unit checks accept every candidate, so
     * nothing is filtered out at this level.
     */
    @Override
    public boolean isFieldAppropriateForChoosing(FevParseContext parseContext,
            FevField field, String stateID) {
        return true;
    }

    /**
     * Returns a new empty list on each call, so adding to it does not affect later calls.
     */
    @Override
    public ArrayList<FevString> getChoiceListOfSpecialFields(FevParseContext parseContext, String stateID) {
        return new ArrayList<FevString>();
    }

    @Override
    public boolean isMasterFormAppropriateForChoosing(FevParseContext parseContext,
            FevMasterForm masterForm, String stateID) {
        return true;
    }

    @Override
    public boolean isExpressionHandleAppropriate(FevParseContext parseContext,
            int expressionHandle, String stateID) {
        return true;
    }

    @Override
    public boolean isStatementHandleAppropriate(FevParseContext parseContext, int statementHandle) {
        return true;
    }

    /**
     * Offers every currency the unit definitions provide, sorted by currency code, whatever the
     * state.
     */
    @Override
    public ArrayList<FevCurrencyUnit> getFullListOfAppropriateCurrencies(FevParseContext parseContext, String stateID) {
        return FevUnitDefinitions.getCurrencyUnitsSortedByCurrencyCode();
    }

    /**
     * Fixed -1 for every instance.
     */
    @Override
    public int getCurrentCurrencyPageIndex() {
        return -1;
    }

    /**
     * Fixed 70 for every state, whatever the parse context.
     */
    @Override
    public int getUnitChooserDimensionalityRestriction(FevParseContext parseContext, String stateID) {
        return 70;
    }

    @Override
    public boolean isUnitIDAppropriate(FevParseContext parseContext,
            int unitID, String stateID) {
        return true;
    }

    /**
     * Top-level and organization form stack choices are off by default, whereas organization field
     * choices are on.
     */
    @Override
    public boolean showTopLevelFormStackChoices(FevParseContext parseContext, String stateID) {
        return false;
    }

    @Override
    public boolean showOrganizationFormStackChoices(FevParseContext parseContext, String stateID) {
        return false;
    }

    /**
     * Every form stack reference counts as suitable for following.
     */
    @Override
    public boolean isReferenceSuitableForFollowing(FevParseContext parseContext, String stateID,
            FevMasterFormFormStackPath masterFormFormStackPath) {
        return true;
    }

    @Override
    public boolean offerOrganizationFieldChoices(FevParseContext parseContext, String stateID) {
        return true;
    }

    /**
     * The image, color, file path and page graphics getters log this object's toString and the
     * state ID, then return null.
     */
    @Override
    public FevImage getImage(FevParseContext parseContext, String stateID, String imageIdentifier) {
        Log.fatal("Layoutable object %s does not support getImage: %s", this.toString(), stateID);
        return null;
    }

    /**
     * No context help by default; both help getters return null without logging.
     */
    @Override
    public FevString getContextHelpText(FevDIState diState, FevEvent fevEvent) {
        return null;
    }

    @Override
    public FevLayoutMemo getContextHelpMemo(FevInputPanel inputPanel) {
        return null;
    }

    @Override
    public FevColor getColor(FevParseContext parseContext, FevDIState diState) {
        Log.fatal("Layoutable object %s does not support getColor: %s", this.toString(), diState.getID());
        return null;
    }

    @Override
    public FevEditingMessages handleColorSelectedClick(FevDIColorChooserState colorChooserState, FevColor color) {
        Log.fatal("Layoutable object %s does not support handle color: %s", this.toString(), colorChooserState.getID());
        return null;
    }

    @Override
    public FevString getFilePath(FevParseContext parseContext, FevDIState diState) {
        Log.fatal("Layoutable object %s does not support getFilePath: %s", this.toString(), diState.getID());
        return null;
    }

    @Override
    public FevEditingMessages handleFileSelectedClick(FevDIFileChooserState fileChooserState, FevString filePath) {
        Log.fatal("Layoutable object %s does not support handle file selected click: %s", this.toString(), fileChooserState.getID());
        return null;
    }

    @Override
    public FevPageGraphics getPageGraphics(FevParseContext parseContext, FevDIState diState) {
        Log.fatal("Layoutable object %s does not support getPageGraphics: %s", this.toString(), diState.getID());
        return null;
    }

    @Override
    public FevEditingMessages handlePageGraphicsClick(FevDIPageGraphicsState pageGraphicsState, FevPageGraphics pageGraphics) {
        Log.fatal("Layoutable object %s does not support handle page graphics click: %s", this.toString(), pageGraphicsState.getID());
        return null;
    }

    /**
     * Indent and tab stop fall back to -1 after logging; the tab stop receives the layout rather
     * than a parse context.
     */
    @Override
    public int getDynamicIndent(FevParseContext parseContext, FevDIState diState) {
        Log.fatal("Layoutable object %s does not support get dynamic indent: %s", this.toString(), diState.getID());
        return -1;
    }

    @Override
    public int getDynamicTabStop(FevDirectLayout layout, FevDIState diState) {
        Log.fatal("Layoutable object %s does not support get dynamic indent: %s", this.toString(), diState.getID());
        return -1;
    }

    /**
     * Falls back to the empty string rather than null after logging.
     */
    @Override
    public FevString getDynamicURL(FevParseContext parseContext, FevDIState diState) {
        Log.fatal("Layoutable object %s does not support get dynamic URL: %s", this.toString(), diState.getID());
        return FevString.EMPTY;
    }

}
