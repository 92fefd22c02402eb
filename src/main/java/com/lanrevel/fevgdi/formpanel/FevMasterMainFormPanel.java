package com.lanrevel.fevgdi.formpanel;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.request.central.FevGetMasterFormUsageCentralRequest;
import com.lanrevel.database.common.request.central.FevMasterFormInfo;
import com.lanrevel.database.common.request.local.management.FevPageGraphicsLocalRequest;
import com.lanrevel.database.local.assignment.FevMicroManagedAssignment;
import com.lanrevel.database.versionedlists.FevVersionListable;
import com.lanrevel.database.versionedlists.FevVersionedFormList;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.fixed.FevLabelEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.FevDateField;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevatomic.text.FevTransactionType;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevforms.FevMasterFormUsage;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.FevMasterMainFormPanelClerk;
import com.lanrevel.fevgdi.clerk.formpanel.FevTopLevelDataEntryFormPanelClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.event.fevevent.FevAssignmentFinishedEvent;
import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevLabel;
import com.lanrevel.fevgdi.fevguicomponent.FevMasterFormPanelGlassPane;
import com.lanrevel.fevgdi.fevguicomponent.button.FevTextButton;
import com.lanrevel.fevgdi.fevguicomponent.scrollbar.FevScrollBar;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.formpanel.masterFormBack.FevMasterFormMainBackLayout;
import com.lanrevel.fevgdi.formset.FevExportSet;
import com.lanrevel.fevgdi.formset.FevMasterFormSet;
import com.lanrevel.fevgdi.formset.FevReportSet;
import com.lanrevel.fevgdi.frame.FevOffice;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutReturnInfo;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.memo.FevLayoutMemo;
import com.lanrevel.fevgdi.selection.FevExportSetSelectionPage;
import com.lanrevel.fevgdi.selection.FevMasterFormSetSelectionPage;
import com.lanrevel.fevgdi.selection.FevReportSetSelectionPage;
import com.lanrevel.fevgdi.stamp.FevWatermark;
import com.lanrevel.fevgdi.translation.FevTranslationPane;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevprinter.FevPageFormat;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.localization.FevSpecializedFormeverDictionary;
import com.lanrevel.pagegraphics.FevPageGraphics;
import com.lanrevel.pagegraphics.FevPageGraphicsFormat;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.text.readwrite.FevTextWriter;
import com.lanrevel.text.tokenizers.FevStringTokenizer;
import com.lanrevel.util.FevUndoRedoStack;
import com.lanrevel.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.JFileChooser;

/**
 * An instance of this class describes the whole master form.
 *
 */

public class FevMasterMainFormPanel extends FevMasterFormPanel {

    ////////////////////////////////
    // CLASS CONSTANTS
    ////////////////////////////////

    /** The Constant MINIMUM_FORM_WIDTH. */
    public static final int MINIMUM_FORM_WIDTH = 65*10;

    /** The Constant MINIMUM_FORM_HEIGHT. */
    public static final int MINIMUM_FORM_HEIGHT = 12 * 20;

    /** The Constant STARTING_FORM_HEIGHT. */
    public static final int STARTING_FORM_HEIGHT = 37 * 20;

    /** The Constant ORGANIZATION_FORM_WIDTH. */
    public static final int ORGANIZATION_FORM_WIDTH = 100*10;

    /** The Constant ORGANIZATION_FORM_HEIGHT. */
    public static final int ORGANIZATION_FORM_HEIGHT = 20 * 20;

    /** The Constant MAXIMUM_FORM_WIDTH. */
    private static final int MAXIMUM_FORM_WIDTH = 250*10;

    /** The Constant MAXIMUM_FORM_HEIGHT. */
    private static final int MAXIMUM_FORM_HEIGHT = 240*20;

    /** The Constant MAXIMUM_TRANSACTION_TYPE_LIST_LINE_LENGTH. */
    private static final int MAXIMUM_TRANSACTION_TYPE_LIST_LINE_LENGTH = 30*10;

    /** The Constant LEFT_MARGIN. */
    public static final int LEFT_MARGIN = 16*10;

    /** The Constant TOP_MARGIN. This divides the header from the
     * Field Widget area. */
    public static final int TOP_MARGIN = 12*20;

    /** The Constant HEADER_LINE_POSITION. */
    private static final FevPoint HEADER_LINE_POSITION =
            new FevPoint(LEFT_MARGIN,8*20);

    /** The Constant STATUS_LINE_POSITION. */
    private static final FevPoint STATUS_LINE_POSITION =
            new FevPoint(LEFT_MARGIN,2*20+LEFT_MARGIN);

    /** The Constant TT_POSITION. */
    private static final FevPoint TT_POSITION = new FevPoint(LEFT_MARGIN, 9*20);

    /** The Constant MAXIMUM_FORM_TYPE_LENGTH_IN_CHARACTERS. */
    private static final int MAXIMUM_FORM_TYPE_LENGTH_IN_CHARACTERS = 35;

    /** The Constant STATUS_TEXT_BACKGROUND_COLOR. */
    private static final FevColor STATUS_TEXT_BACKGROUND_COLOR =
            FevColor.getCreateFieldWidgetFontColor();

    /** The Constant BUTTON_GAP_IN_CHARACTER_UNITS. */
    private static final int BUTTON_GAP_IN_CHARACTER_UNITS = 1;

    /** The Constant TRANSLATE_WIDTH. */
    private static final int TRANSLATE_WIDTH = 3700;

    /** The Constant TRANSLATE_HEIGHT. */
    private static final int TRANSLATE_HEIGHT = 2500;

    ////////////////////////////////
    // COMPONENTS
    ////////////////////////////////

    /** The water mark that says this is effective. */
    FevWatermark watermark;

    /** The form set index. */
    private int formSetIndex;

    /** The post button. */
    private FevTextButton postButton;

    /** The change form name button. */
    private FevTextButton changeFormNameButton;

    /** The back form selector button. */
    private FevTextButton turnFormOverButton;

    /** The translate button. */
    protected FevTextButton translateButton;

    /** The create import template button. */
    protected FevTextButton createImportTemplateButton;

    /** The translation panel. */
    private FevTranslationPane translationPane;

    /** The master form id. */
    private FevString masterFormID;

    /** The master form id position to fit a character point. */
    private FevPoint masterFormIDPosition;

    /** The Translated master form id position. */
    private FevPoint masterFormIDTranslatedPosition;

    /** The master form id color. */
    private FevColor masterFormIDColor   = FevColor.getInkColorMasterFormID();

    /** The master form id font. */
    private FevFont masterFormIDFont;

    /** The organization text lines. */
    private ArrayList<FevString> organizationTextLines;

    /** The organization text position. */
    private FevPoint organizationTextPosition;

    /** The parse context. */
    private FevParseContext parseContext;

    ////////////////////////////////
    // STATE
    ////////////////////////////////

    /** The currentMasterFormKind
     * -2 = not set yet
     * 0 = Entity
     * 1 = Transaction
     */
    private int currentMasterFormKind = FevMasterForm.MASTER_FORM_KIND_UNINITIALIZED;

    /** The currentTransactionType. */
    private FevStatefulText currentTransactionType = new FevStatefulText(FevString.EMPTY, 0);

    /** The currentFormName. */
    private FevStatefulText currentFormName = new FevStatefulText(FevString.EMPTY, 0);

    /** The masterFormCreationPeriod. */
    private FevString masterFormCreationPeriod = FevString.EMPTY;

    /** The displayingPrelude. */
    private boolean displayingPrelude;

    /** The transactionTypeHelpExpanded. */
    private boolean transactionTypeHelpExpanded;

    /** The previousFormName. */
    private FevStatefulText previousFormName;

    /** The master form usage. */
    private FevMasterFormUsage masterFormUsage;

    ////////////////////////////////
    // TRANSITORY
    ////////////////////////////////

    /** The master form main back layout. */
    private FevMasterFormMainBackLayout masterFormMainBackLayout;

    /** The undo redo stack. */
    private FevUndoRedoStack<FevMasterFormMainBackLayout> undoRedoStack =
            new FevUndoRedoStack<FevMasterFormMainBackLayout>();

    /** The last export save as path. */
    private String lastSaveAsPath;
    ////////////////////////////////
    // CONSTRUCTORS
    ////////////////////////////////

    /**
     * Instantiates a new fev master form panel.
     *
     * @param parentMasterFormSet the parent master form set
     * @param fevMasterForm the master form
     */
    public FevMasterMainFormPanel(FevMasterFormSet parentMasterFormSet,
                                  FevMasterForm fevMasterForm) {
        // The glass pane is created straight after the superclass so that the watermarks added
        // here and in initialize() have a pane to live on.
        super(parentMasterFormSet, fevMasterForm);
        glassPane = new FevMasterFormPanelGlassPane(this);

        // Setup the Clerk
        FevMasterMainFormPanelClerk fevMasterMainFormPanelClerk =
                new FevMasterMainFormPanelClerk(this);
        // The clerk is installed before later calls such as initialize() and setupButtons() reach
        // it through getFevClerk(); button events go to that clerk's manager.
        setFevClerk(fevMasterMainFormPanelClerk);


        // Set the size to the layout size in pixels.
        this.setSize(getAncillarySize());

        // Outside form design mode, a watermark with the NotInFormDesignModeWatermarkText message
        // is put on the glass pane, and the pane is shown so the watermark paints over the form.
        if (!FevLocalMain.getLocalMain().isFormDesignMode()) {

            FevWatermark watermark = new FevWatermark(this,
                    FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
                            "NotInFormDesignModeWatermarkText"),
                    FevColor.getPostWatermarkColor());
            watermark.setVisible(true);
            glassPane.addSubPanel(watermark);
            glassPane.setVisible(true);
        }


        // The parse context starts on the local main's DB state.
        // setUpForReportPageGraphicsEditing() and enterDisplayState() replace it later.
        parseContext = new FevParseContext(fevMasterForm,FevLocalMain.getLocalMain().getDBState());

        // The back layout is created last because it is built from this panel. layoutSubordinate()
        // adds it to the layout, and undo and redo replace it.
        masterFormMainBackLayout = new FevMasterFormMainBackLayout(this);
    }

    ////////////////////////////////
    // ACCESSING
    ////////////////////////////////

    /**
     * Sets the up for report page graphics editing.
     *
     * @param reportPageGraphics the new up for report page graphics editing
     * @param assignmentFinishedEvent the assignment finished event
     */
    public void setUpForReportPageGraphicsEditing(FevPageGraphics reportPageGraphics,
                                                  FevAssignmentFinishedEvent assignmentFinishedEvent) {
        // editingDirectorGroupForm is true only when the assignment was supervised by a top-level
        // data entry form panel clerk.
        editingDirectorGroupForm = assignmentFinishedEvent.getSupervisorClerk() instanceof FevTopLevelDataEntryFormPanelClerk;
        pageGraphics = reportPageGraphics;

        // This cast requires the finished assignment's request to be a
        // FevPageGraphicsLocalRequest. Any other request throws ClassCastException.
        FevPageGraphicsLocalRequest pageGraphicsLocalRequest =
                (FevPageGraphicsLocalRequest) assignmentFinishedEvent.getRequest();
        parseContext = pageGraphicsLocalRequest.getParseContext();
        this.assignmentFinishedEvent = assignmentFinishedEvent;

        // The buttons are rebuilt after the new page graphics, parse context and assignment event
        // are in place.
        destroyButtons();
        if (translateButton != null) {
            translateButton.dispose();
        }
        setupButtons();

        // The page size in pixels becomes the form's ancillary size before the panel is sized to
        // the art board, so the art board follows the page.
        FevDimension pageSize = pageGraphics.getGraphicPageSizeInPixels();
        getMasterForm().getAncillaryData().setSize(pageSize);
        setSize(getArtBoardSize());
        getParentMasterFormSet().setSizeToTop();
        getParentMasterFormSet().keepPanelPartiallyVisible();
    }

    /**
     * Initialize.
     */
    @Override
    public void initialize() {
        super.initialize();

        // Page graphics editing skips the prelude, the form name, the effective watermark and the
        // translation pane. As a result, watermark stays null in that mode.
        if (isEditingPageGraphics()) {
            return;
        }

        // New forms open in the creation prelude. Existing transaction forms preload the prelude's
        // transaction type from their transaction-type field, which must be a FevTransactionType.
        if (getMasterForm().isNewMasterForm()) {
            displayingPrelude = true;
        } else if (getMasterForm().isTransactionMasterForm()) {
            FevField field = getMasterForm().getFieldFromForm(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_TYPE);
            FevTransactionType tt = (FevTransactionType)field;
            currentTransactionType = new FevStatefulText(tt.getTransactionTypeString(),0);
        }

        // New forms keep the empty name until one is entered in the prelude.
        if (!getMasterForm().isNewMasterForm()) {
            currentFormName = new FevStatefulText(getMasterForm().getFormName(),0);
        }

        // Create and set up the water mark.
        int periodIndex = getMasterForm().getDBState().getPeriodIndex();

        // The watermark reads the EffectiveText message followed by the period name, for the
        // period of the form's own DB state.
        FevString periodName = FevCommonMain.returnFevFiscalCalendar().getNameOfPeriod(periodIndex);
        watermark = new FevWatermark(this, (
                FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
                        "EffectiveText").concat(periodName)),
                FevColor.getEffectiveDateWaterMarkColor(),
                0, 2);
        watermark.setVisible(true);
        glassPane.addSubPanel(watermark);
        glassPane.setVisible(true);

        if (!getMasterForm().isNewMasterForm()) {
            // Existing forms do not go through the prelude, so their clerk is put directly into
            // state 7. New forms leave the clerk state to the prelude.
            getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DISPLAY);
        }

        // The pane exists only in multilingual setups and is null otherwise, which is why the
        // state-entry methods check it before hiding it.
        if(FevLayoutScriptManager.getDictionaryManger().isMultiLingual()){
            // Create translation pane but make it invisible for now
            translationPane = new FevTranslationPane(this, getMasterForm(),
                    new FevDimension(TRANSLATE_WIDTH,TRANSLATE_HEIGHT),
                    new FevPoint(0, 0));
            translationPane.setVisible(false);
            addManagedClerkedSubPanel(translationPane);
        }
    }

    @Override
    public FevRectangle getOutlineRectangle() {

        // The outline runs from the margins to the ancillary size grown by the margins. For an
        // ancillary size of 650 by 240, that is (160, 240) to (810, 480).
        FevDimension expandedSize = getAncillarySize().resize(LEFT_MARGIN, TOP_MARGIN);
        FevPoint bottomRight = new FevPoint(expandedSize.getWidth(), expandedSize.getHeight());
        FevPoint topLeft = new FevPoint(LEFT_MARGIN, TOP_MARGIN);

        return new FevRectangle(topLeft, bottomRight);
    }

    ////////////////////////////////
    // CLERKING
    ////////////////////////////////

    /**
     * Sets the watermark visibility.
     *
     * @param visible the new watermark visibility
     */
    public void setWatermarkVisibility(boolean visible) {
        // watermark stays null until initialize() has run, and also when initialize() returns
        // early for page graphics editing.
        if (watermark != null) {
            watermark.setVisible(visible);
        }
    }

    /**
     * Sets the up back form list.
     */
    public void setUpBackFormList() {
        masterFormMainBackLayout.setUpBackFormLists();
    }

    /**
     * Gets the parse context.
     *
     * @return the parse context
     */
    @Override
    public FevParseContext getParseContext() {
        // Asking for the context outside states 10, 24, 11, 21, 34, 22 and 32 is logged as fatal.
        if (getState() != FevClerk.STATE_EDIT &&
                getState() != FevClerk.STATE_EXPANDED_SUB_PANEL &&
                getState() != FevClerk.STATE_NEW &&
                getState() != FevClerk.STATE_SHOW_BACK &&
                getState() != FevClerk.STATE_TRANSLATE &&
                getState() != FevClerk.STATE_WAITING &&
                getState() != FevClerk.STATE_GRAPHIC_SETUP) {

            Log.fatal("Cannot get the parse context for a main master form panel not in an editing state. State: %d",getState());
        }

        return parseContext;
    }

    /**
     * Sets the parse context.
     *
     * @param parseContext the new parse context
     */
    public void setParseContext(FevParseContext parseContext) {
        this.parseContext = parseContext;
    }

    /**
     * Gets the embedded master form panels.
     *
     * @return the embedded master form panels
     */
    public ArrayList<FevMasterSubFormPanel> getSubFormPanels() {
        ArrayList<FevMasterSubFormPanel> masterSubFormPanels = new ArrayList<FevMasterSubFormPanel>();

        FevMasterForm masterForm = getMasterForm();

        // Only list fields contribute, and the transaction postings list is left out. Panels are
        // returned in field-list order, and the result is an empty list when the form has no other
        // list fields.
        for(FevField field: masterForm.getFieldList()) {

            // Skip the non-list fields.
            if (!field.isListField()) continue;

            // Skip the transaction postings list field.
            if (field.getAncillaryData().getLabel().equals(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_POSTINGS)) continue;

            FevListField listField = (FevListField)field;

            FevMasterSubFormPanel masterSubFormPanel =
                    listField.getListPanel().getMemberMasterForm(true).getMasterSubFormPanel();
            masterSubFormPanels.add(masterSubFormPanel);

        }

        return masterSubFormPanels;

    }

    /**
     * Enter new state.
     *
     * @param previousState the previous state
     */
    public void enterNewState(int previousState) {
        destroyScrollBar();
        destroyEditModeControls();

        changeVisibilityOfAllFieldPanels(false);
        getParentMasterFormSet().getEditButton().setVisible(false);

        fieldWasteBasket.setVisible(false);
        fieldClipboard.setVisible(false);
        blockController.setVisible(false);

        setOpaque(true);

        // Do the layout with no scroll bar
        int numberLinesOnMasterMainFormPanel = 100;
        FevLayoutReturnInfo layoutReturnInfo = doLayout();
        FevDimension layoutSizeInCharacters = layoutReturnInfo.getLayoutSizeInCharacters();

        // Size the panel to cover both the current size and the layout,
        // widened by 10 characters.
        FevDimension size = (getSizeInNominalCharacters().union(layoutSizeInCharacters)).
                resize(10,0);

        // setEditSize() resizes this panel and then refits the parent form set. For example, a
        // current size of 65 by 12 characters and a layout of 80 by 30 give 90 by 30 characters
        // after the 10-character widening.
        setEditSize(FevFont.convertDimensionInNominalCharactersToPixels(size));
        // Messages produced by the prelude layout are kept in the form's instance properties.
        getMasterForm().putEditingMessagesIntoInstanceProperties(layoutReturnInfo.getEditingMessages());
        invalidateAllOffScreenBuffers();
        setBackgroundColor(FevColor.Color_Fev_White);

        if (translationPane != null) {
            translationPane.setVisible(false);
        }

        // While the prelude shows, the header line and master form ID are not painted.
        displayingPrelude = true;
    }


    /**
     * Enter expanded sub panel state.
     *
     * @param previousState the previous state
     */
    @Override
    public void enterExpandedSubPanelState(int previousState) {
        destroyScrollBar();
        this.setBackgroundColor(FevColor.getArtBoardBackgroundColor());
        postButton.setVisible(false);
        changeFormNameButton.setVisible(false);
        turnFormOverButton.setVisible(false);
        createImportTemplateButton.setVisible(false);
        getParentMasterFormSet().hideCloseButton();

        super.enterExpandedSubPanelState(previousState);
        if (translationPane != null) {
            translationPane.setVisible(false);
        }

        if (translateButton != null) {
            translateButton.setVisible(false);
        }
    }

    /**
     * Enter setup focus state.
     *
     * @param previousState the previous state
     */
    @Override
    public void enterFocusSetupState(int previousState) {
        destroyScrollBar();
        postButton.setVisible(false);

        if (translationPane != null) {
            translationPane.setVisible(false);
        }

        if (translateButton != null) {
            translateButton.setVisible(false);
        }

        changeFormNameButton.setVisible(false);
        turnFormOverButton.setVisible(false);
        createImportTemplateButton.setVisible(false);
        super.enterFocusSetupState(previousState);
        getParentMasterFormSet().getCloseButton().setVisible(false);
    }

    /**
     * Enter graphic setup state.
     *
     * @param previousState the previous state
     */
    @Override
    public void enterGraphicSetupState(int previousState) {
        turnFormOverButton.setVisible(false);
        destroyScrollBar();
        postButton.setVisible(false);
        focusSetupButton.setVisible(false);
        changeFormNameButton.setVisible(false);
        turnFormOverButton.setVisible(false);
        createImportTemplateButton.setVisible(false);

        super.enterGraphicSetupState(previousState);
        // The buttons are repositioned after the superclass has changed state.
        setButtonPosition();
        getParentMasterFormSet().getCloseButton().setVisible(false);

        if (translationPane != null) {
            translationPane.setVisible(false);
        }

        if (translateButton != null) {
            translateButton.setVisible(false);
        }
    }

    /**
     * Enter display state.
     *
     * @param previousState the previous state
     */
    @Override
    public void enterDisplayState(int previousState) {
        destroyScrollBar();

        // Make sure all fields are in a non user control state.
        // e.g. notes have state memo, edit selectors have open
        // edit selector states, etc.
        for(FevFieldPanel fieldPanel:fieldPanels) {
            fieldPanel.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DISPLAY);
        }


        setBackgroundColor(FevColor.Color_Fev_White);
        destroyEditModeControls();
        if (fieldWasteBasket != null) {
            fieldWasteBasket.setVisible(false);
        }
        if (fieldClipboard != null) {
            fieldClipboard.setVisible(false);
        }

        // Reset any stored layout time parsing contexts.
        parseContext = new FevParseContext(getMasterForm(), getDBState());

        if (translationPane != null) {
            translationPane.setVisible(false);
        }

    }

    /**
     * Sets the visible.
     *
     * @param visible the new visible
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }

    ////////////////////////////////
    // STATE DEPENDENT
    ////////////////////////////////

    /**
     * Enter edit state.
     *
     * @param previousState the previous state
     */
    @Override
    public void enterEditState(int previousState) {
        // Ensure that no scroll bar gets displayed
        destroyScrollBar();

        // Set the show translation pane to invisible
        if (translationPane != null) {
            translationPane.setVisible(false);
        }

        // Destroy the translate button
        if (translateButton != null) {
            translateButton.dispose();
        }

        // Ensure any text selection is removed
        if (this.getLayout() != null) {
            this.getLayout().clear();
        }

        super.enterEditState(previousState);

        // Show the turn form over button.
        turnFormOverButton.setVisible(true);


        // Setup all panels
        showGraphicPanels();
        setUpMasterFormID();

        changeVisibilityOfAllFieldPanels(true);
        getParentMasterFormSet().getEditButton().setVisible(false);
        getParentMasterFormSet().getCloseButton().setVisible(true);

        setUpBackFormList();
        invalidateAllOffScreenBuffers();
        getSizeInNominalCharacters().getHeight();
    }

    /**
     * Enter show back state.
     *
     * @param previousState the previous state
     */
    public void enterShowBackState(int previousState) {
        destroyEditModeControls();
        hideGraphicPanels();
        setUpBackFormList();

        displayingPrelude = false;

        changeVisibilityOfAllFieldPanels(false);
        getParentMasterFormSet().getEditButton().setVisible(false);
        getParentMasterFormSet().getCloseButton().setVisible(false);
        setOpaque(true);
        if (fieldWasteBasket != null) {
            fieldWasteBasket.setVisible(false);
        }
        if (fieldClipboard != null) {
            fieldClipboard.setVisible(false);
        }
        if (blockController != null) {
            blockController.setVisible(false);
        }

        // Handle turn form over button.
        createTurnFormOverButton();
        turnFormOverButton.setVisible(true);
        turnFormOverButton.setPosition(getWidth()-turnFormOverButton.getWidth()-10,10);


        // Grow the form set and the panel.
        getParentMasterFormSet().setSize(getParentMasterFormSet().getSize().resize(0,200));
        setSize(getSize().resize(0,200));

        // The line count is read after the growth, so the scroll bar covers the enlarged panel.
        int numberLinesOnMasterMainFormPanel = getNumberVisibleLines();

        // The scroll bar is created only when none exists; an existing one is recoloured and
        // reused.
        if (getScrollBar() == null) {
            this.createScrollBar(this,
                    20,
                    numberLinesOnMasterMainFormPanel,
                    false,
                    FevColor.getMasterFormPageHeaderColor());
        }

        FevScrollBar scrollBar = getScrollBar();
        scrollBar.setScrollBarColor(FevColor.getMasterFormPageHeaderColor());
        scrollBar.repaint();

        // Layout runs after the scroll bar exists and before it is moved to (5, 0).
        FevLayoutReturnInfo layoutReturnInfo = doLayout();
        getMasterForm().putEditingMessagesIntoInstanceProperties(layoutReturnInfo.getEditingMessages());
        setBackgroundColor(FevColor.Color_Fev_White);

        getScrollBar().setPosition(5,0);

        // Make translation pane invisible
        if (translationPane != null) {
            translationPane.setVisible(false);
        }

        // Make translation button invisible.
        if (translateButton != null) {
            translateButton.setVisible(false);
        }

    }

    /**
     * Gets the translation panel..
     *
     * returns the translation pane.
     */
    public FevTranslationPane getTranslationPane() {
        return translationPane;
    }


    @Override
    /**
     * Enter Translate state.
     *
     * @param previousState the previous state.
     */
    public void enterTranslateState(int previousState) {

        // This adds 20 pixels across and 20 pixels plus the header height down. A 3700 by 2500
        // pane with a 40-pixel header gives a form set of 3720 by 2560. The method requires
        // translationPane to be non-null, which holds only in multilingual setups.
        int widthAllowance = 2*10;
        int heightAllowance = widthAllowance + getParentMasterFormSet().getHeaderHeight();

        getParentMasterFormSet().setSize(new FevDimension(translationPane.getWidth()+ widthAllowance,
                translationPane.getHeight() + heightAllowance));


        destroyEditModeControls();
        hideGraphicPanels();
        changeVisibilityOfAllFieldPanels(false);
        destroyScrollBar();
        doLayout();

        super.enterTranslateState(previousState);

        getParentMasterFormSet().getCloseButton().setVisible(false);
        // The panel takes the pane's size only after the superclass has entered the state, and
        // then the pane is shown.
        this.setSize(translationPane.getSize());
        translationPane.setVisible(true);

        positionTranslateButton();

    }

    public void positionTranslateButton() {
        // This pins the button 10 pixels from the top right of the panel; translateButton must
        // exist.
        translateButton.setPosition(getWidth() - translateButton.getWidth() - 10, 10);
    }

    /**
     * Gets the number fo visible lines on the scroll pane.
     *
     * @return the number visible lines.
     */
    @Override
    public int getNumberVisibleLines() {
        return getSizeInNominalCharacters().getHeight();
    }

    /**
     * Sets the edits the size.
     *
     * @param editSize the new edits the size
     */
    @Override
    public void setEditSize(FevDimension editSize) {
        // The panel is resized first so that the form set refits to the new panel size.
        this.setSize(editSize);
        getParentMasterFormSet().setSizeToTop();
        getParentMasterFormSet().keepPanelPartiallyVisible();
    }

    /**
     * Adds the new form text.
     **/
    public void addMasterFormText() {

        FevString text = new FevString("status");

        textLabel = new FevLabel(this);
        addSubPanel(textLabel);
        textLabel.setText(text);
        textLabel.sizeToText();
        textLabel.setOpaque(false);
        // The label is placed at character point (10, 2) converted to pixels and is created
        // hidden.
        textLabel.setPosition(getFont().convertCharacterPointToPixels(new FevPoint(10,2)));
        textLabel.setVisible(false);
    }

    @Override
    /**
     * Set up buttons controls associated with master form.
     *
     */
    protected void setupButtons() {

        FevFont buttonFont = FevFont.getFormeverBoldSansSerifFont().
                getCopyWithChangedColor(FevColor.getMasterFormPageHeaderFontColor());

        FevClerk clerk = getFevClerk();
        FevClerk masterFormSetClerk = clerk.getManager();
        // All header buttons send their command events to the manager of this panel's clerk.
        FevEvent postEvent = new FevCommandEvent(FevEvent.COMMAND_POST);

        postButton = new FevTextButton(this,
                FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"PostButtonLabel"),
                FevColor.getMasterFormPageHeaderColor(),
                postEvent,
                masterFormSetClerk);
        postButton.setTextFont(buttonFont);
        // SAVE is shown only in form design mode and only when the form has visible fields.
        if (getMasterForm().hasVisibleFields() && FevLocalMain.getLocalMain().isFormDesignMode()) {
            postButton.setVisible(true);
        }

        FevEvent changeFormNameEvent = new FevCommandEvent(FevEvent.COMMAND_BUTTON_PUSH);

        changeFormNameButton = new FevTextButton(this,
                FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"ChangeFormNameButtonLabel"),
                FevColor.getMasterFormPageHeaderColor(),
                changeFormNameEvent,
                masterFormSetClerk);
        changeFormNameButton.setTextFont(buttonFont);
        // The organization form cannot be renamed, so its rename button stays hidden.
        if (!isOrganizationForm()) {
            changeFormNameButton.setVisible(true);
        }

        createTurnFormOverButton();

        if(FevLayoutScriptManager.getDictionaryManger().isMultiLingual()){
            createTranslateButton();
        }

        createImportTemplateButton();


        // The superclass buttons are created after these.
        super.setupButtons();

    }


    protected void createTurnFormOverButton() {
        FevFont buttonFont = FevFont.getFormeverBoldSansSerifFont().
                getCopyWithChangedColor(FevColor.getMasterFormPageHeaderFontColor());

        FevClerk masterFormSetClerk = getFevClerk().getManager();

        FevEvent turnFormOverEvent = new FevCommandEvent(FevEvent.COMMAND_TURN_FORM_OVER);


        turnFormOverButton = new FevTextButton(this,
                FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"TurnFormOverButtonLabel"),
                FevColor.getMasterFormPageHeaderColor(),
                turnFormOverEvent,
                masterFormSetClerk);
        turnFormOverButton.setTextFont(buttonFont);

        turnFormOverButton.setVisible(true);
    }

    protected void createTranslateButton() {
        FevFont buttonFont = FevFont.getFormeverBoldSansSerifFont().
                getCopyWithChangedColor(FevColor.getMasterFormPageHeaderFontColor());

        FevClerk masterFormSetClerk = getFevClerk().getManager();

        FevEvent translateEvent = new FevCommandEvent(FevEvent.COMMAND_TOGGLE_TRANSLATE);

        translateButton = new FevTextButton(this,
                FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"TranslationButtonLabel"),
                FevColor.getMasterFormPageHeaderColor(),
                translateEvent,
                masterFormSetClerk);
        // When toggled, the translate button shows the TranslationButtonToggleLabel text.
        translateButton.setToggle(FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"TranslationButtonToggleLabel"),
                null,
                null,
                null);
        translateButton.setTextFont(buttonFont);
        boolean multiLingual = FevLayoutScriptManager.getDictionaryManger().isMultiLingual();
        if (multiLingual) {
            translateButton.setVisible(true);
        }
    }

    protected void createImportTemplateButton() {
        FevFont buttonFont = FevFont.getFormeverBoldSansSerifFont().
                getCopyWithChangedColor(FevColor.getMasterFormPageHeaderFontColor());

        FevClerk masterFormSetClerk = getFevClerk().getManager();

        FevEvent importTemplateEvent = new FevCommandEvent(FevEvent.COMMAND_PRINT_COPY);

        createImportTemplateButton = new FevTextButton(this,
                FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"createImportTemplateButtonLabel"),
                FevColor.getMasterFormPageHeaderColor(),
                importTemplateEvent,
                masterFormSetClerk);

        createImportTemplateButton.setTextFont(buttonFont);

        // New forms get no import-template button.
        if (!isNew()) {
            createImportTemplateButton.setVisible(true);
        }

    }

    /**
     * This returns 0 when the file is written or the dialog is cancelled, and -1 when closing the
     * file fails, after a memo has reported the path.
     */
    public int createAndSaveImportTemplate() {
        JFileChooser chooser = new JFileChooser();
        // The first save suggests the form name in lower case with spaces turned into underscores,
        // so "Client Data" becomes "client_data.csv". Later saves start from the last path
        // written.
        if (lastSaveAsPath == null) {
            String defaultFileName = getMasterForm().getFormName().toString();
            defaultFileName = defaultFileName.toLowerCase();
            defaultFileName = defaultFileName.replace(' ','_');
            String extension = "csv";
            defaultFileName = defaultFileName + "." + extension;
            chooser.setSelectedFile(new File(defaultFileName));
        } else {
            chooser.setSelectedFile(new File(lastSaveAsPath));
        }
        int result = chooser.showSaveDialog(FevLocalMain.getLocalMain().getFevCanvas());
        if (result == JFileChooser.APPROVE_OPTION) {
            File chosenFile = chooser.getSelectedFile();
            ArrayList<FevString> dataLines = getMasterForm().getFieldListCSVStrings();
            FevTextWriter textWriter = new FevTextWriter(chosenFile);
            for(FevString dataLine:dataLines) {
                textWriter.println(dataLine);
            }
            try {
                // Write problems surface only at close, so lastSaveAsPath is updated only after a
                // successful close.
                textWriter.close();
            } catch (FevStreamException e) {
                // A problem was detected writing. Display a message to the user via the office.
                FevLayoutMemo memo = new FevLayoutMemo(this,
                        "exportSavingError", false);
                memo.addLocalProxy("~file path~", new FevString(chosenFile.getPath()));
                memo.doLayout();
                FevLocalMain.getLocalMain().getFevOffice().displayMemo(memo,13);
                return -1;
            }
            lastSaveAsPath = chosenFile.getPath();
        }
        return 0;
    }


    /**
     * Make the post button invisible.
     *
     **/
    public void makePostButtonInvisible() {
        postButton.setVisible(false);
    }

    ////////////////////////////////
    // HIDING/DISPOSING
    ////////////////////////////////

    /**
     * Destroy buttons.
     */
    @Override
    protected void destroyButtons() {
        // Each button but the translate button, which the translate state keeps, is disposed and
        // set to null, so repeated calls are harmless and setupButtons() starts from empty fields.
        if (postButton != null) {
            postButton.dispose();
            postButton = null;
        }
        if (changeFormNameButton != null) {
            changeFormNameButton.dispose();
            changeFormNameButton = null;
        }

        if (turnFormOverButton != null) {
            turnFormOverButton.dispose();
            turnFormOverButton = null;
        }


        if (createImportTemplateButton != null) {
            createImportTemplateButton.dispose();
            createImportTemplateButton = null;
        }

        super.destroyButtons();
    }

    /**
     * Hide graphic panels.
     */
    private void hideGraphicPanels() {
        // Hide all the Page Graphic Format panels.
        ArrayList<FevPageGraphicsFormat> pageGraphicsFormats = getPageGraphics().getPageGraphicsFormats();
        for(FevPageGraphicsFormat pageGraphicsFormat : pageGraphicsFormats) {
            pageGraphicsFormat.hideGraphicFormatPanel();
        }
    }

    ////////////////////////////////
    // POSITION/SIZE/BOUNDS
    ////////////////////////////////

    @Override
    /**
     * Set the button position.
     *
     */
    protected void setButtonPosition() {

        // Calculate gaps in pixels.
        int buttonGapInPixels = BUTTON_GAP_IN_CHARACTER_UNITS * 10;
        // One character gap is 10 pixels across and 20 pixels down. These match the 10 by 20 pixel
        // character cell used by drawGrid() and by the width and line-count proxies.
        int buttonVerticalGapInPixels = BUTTON_GAP_IN_CHARACTER_UNITS * 20;

        // Set the position of all buttons.
        postButton.setPosition ( buttonGapInPixels,buttonVerticalGapInPixels);

        // Buttons are placed left to right, and each x is taken from the x and width of the button
        // to its left. The order of these calls therefore matters. Top row: post, change form name
        // at the status-line x of 160, show outlines, focus setup, turn form over. Second row, at
        // y = 2 × 20 + button height: import template under show outlines, graphic setup under
        // focus setup, translate to the right of import template.
        FevPoint statusPosition = STATUS_LINE_POSITION;

        changeFormNameButton.setPosition(statusPosition.getX(),
                buttonVerticalGapInPixels);

        showFieldOutlinesButton.setPosition(changeFormNameButton.getX() + changeFormNameButton.getWidth() + buttonGapInPixels,
                buttonVerticalGapInPixels );

        // Import Template Button
        createImportTemplateButton.setPosition(changeFormNameButton.getX() + changeFormNameButton.getWidth() + buttonGapInPixels,
                2 * buttonVerticalGapInPixels + changeFormNameButton.getHeight());

        focusSetupButton.setPosition(showFieldOutlinesButton.getX() + showFieldOutlinesButton.getWidth() + buttonGapInPixels,
                buttonVerticalGapInPixels);

        graphicSetupButton.setPosition(showFieldOutlinesButton.getX() + showFieldOutlinesButton.getWidth() + buttonGapInPixels,
                2*buttonVerticalGapInPixels+focusSetupButton.getHeight());

        // Set the position of whole form graphic buttons.
        editWholeFormGraphicsButton.setPosition(getWidth()-editWholeFormGraphicsButton.getWidth()-10, 10);

        // The delete-format button is aligned using the width of the edit-whole-form button,
        // placing it in the same right-hand column below that button.
        deleteGraphicFormatButton.
                setPosition(getWidth()-editWholeFormGraphicsButton.getWidth()-10,
                        editWholeFormGraphicsButton.getY() +
                                editWholeFormGraphicsButton.getHeight() + buttonVerticalGapInPixels);

        // Set the translate button position.
        if (translateButton != null) {
            translateButton.setPosition(createImportTemplateButton.getX() + createImportTemplateButton.getWidth() + buttonGapInPixels,
                    2* buttonVerticalGapInPixels + createImportTemplateButton.getHeight());
        }

        // Set the back of selector button position.
        turnFormOverButton.setPosition(focusSetupButton.getX() + focusSetupButton.getWidth() + buttonGapInPixels,
                buttonVerticalGapInPixels);

        postButton.invalidate();
        changeFormNameButton.invalidate();
        graphicSetupButton.invalidate();
        focusSetupButton.invalidate();
        showFieldOutlinesButton.invalidate();
        turnFormOverButton.invalidate();

        if (translateButton != null) {
            translateButton.invalidate();
        }

        // Positioning is done last here, so when page graphics are being edited,
        // graphicSetupButton ends up at the top-left gap instead of its place in the second row.
        if (isEditingPageGraphics()) {
            graphicSetupButton.setPosition(buttonGapInPixels, buttonVerticalGapInPixels);
        }
    }

    @Override
    /**
     * Gets the System defined minimum size.
     *
     * @return the minimum size
     */
    public FevDimension getMinimumSize() {
        // 650 by 240 pixels is 65 characters by 12 lines.
        return new FevDimension(MINIMUM_FORM_WIDTH, MINIMUM_FORM_HEIGHT);
    }

    @Override
    /**
     * Gets the System defined maximum size.
     *
     * @return the maximum size
     */
    public FevDimension getMaximumSize() {
        // 2500 by 4800 pixels is 250 characters by 240 lines.
        return new FevDimension(MAXIMUM_FORM_WIDTH, MAXIMUM_FORM_HEIGHT);
    }

    /**
     * Gets the form set index.
     *
     * @return the form set index
     */
    public int getFormSetIndex() {
        return formSetIndex;
    }

    /**
     * Sets the form set index.
     *
     * @param formSetIndex the new form set index
     */
    public void setFormSetIndex(int formSetIndex) {
        this.formSetIndex = formSetIndex;
    }

    /**
     * Sets up the master form ID as a font.
     */
    public void setUpMasterFormID() {
        // Get the string parts.
        // For example: Form:Client Data:2003-12:0
        // That is, Form:~form name~:~period~:~form set index~
        int periodIndex = getDBState().getPeriodIndex();

        FevString periodName = FevCommonMain.returnFevFiscalCalendar().getNameOfPeriod(periodIndex);
        FevString formName = getMasterForm().getFormName();
        int formSetIndex = getFormSetIndex();

        // The format ends with a space, which is included in the length used to right-align the
        // ID.
        masterFormID = FevString.format(new FevString("Form:%s:%s:%d "),formName, periodName, formSetIndex);
        masterFormIDFont = (getFont().getCopyWithChangedColor(masterFormIDColor));
        // The ID is drawn in the panel font at half scale, in the master form ID colour.
        masterFormIDFont = masterFormIDFont.getCopyWithChangedScaleFactor(0.50f);

        // Kind 3 is the organization form.
        if (getMasterForm().getMasterFormKind() != FevMasterForm.MASTER_FORM_KIND_SUB_FORM) {
            setMasterFormIDPosition();
        }

        // Set up organization text.
        FevString organizationFormText =
                FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"organizationFormText");
        // The organization text is split into tokens that are kept as separate lines.
        organizationTextLines = (new FevStringTokenizer(organizationFormText)).getTokens();

    }


    /**
     * Sets the master form id position.
     *
     */
    public void setMasterFormIDPosition() {
        int length = masterFormID.length();
        float y = masterFormIDFont.getHeight();

        // The ID is right-aligned against the panel width. For example, with a width of 65 and a
        // 24-character ID at 5 per character, x = 650 - 120 = 530. The trailing space in the ID
        // format counts in this length. setUpMasterFormID() must run first so that masterFormID
        // and masterFormIDFont are set.
        float x = (getSize().getWidth() * 10) - length * masterFormIDFont.getWidthWithKerning();

        masterFormIDPosition = new FevPoint(x,y);
        // Compute adjusted position to take into account the
        // form origin and the size of the panel.
        FevPoint artBoardTranslation = getFont().convertCharacterPointToPixels(new FevPoint(LEFT_MARGIN,TOP_MARGIN));

        // The painted position is shifted by the art board margins, because the form area starts
        // at (LEFT_MARGIN, TOP_MARGIN).
        masterFormIDTranslatedPosition = masterFormIDPosition.translate(artBoardTranslation);

        // The organization text is placed at character 10, line 7 (100, 140).
        organizationTextPosition = new FevPoint(10*10, 7*20);

    }


    /**
     * Sets the size from the lower right point.
     *
     * @param lowerRightPoint the new size from lower right coordinates
     */
    public void setSizeFromLowerRightPoint(FevPoint lowerRightPoint) {
        // The point includes the margins, so they are subtracted to get the form size. For
        // example, (810, 480) gives 650 by 240. Nothing here clamps the size to getMinimumSize()
        // or getMaximumSize().
        int width = lowerRightPoint.getX() - LEFT_MARGIN;
        int height = lowerRightPoint.getY() - TOP_MARGIN;

        FevDimension size = new FevDimension(width, height);

        // Set the size in the Master Form
        getMasterForm().setPanelSize(size);

        // Resize to the art board size
        this.setEditSize(getArtBoardSize());

        // Reposition all the create field widgets
        positionCreateFieldWidgets();

        // Set the position of the WasteBasket
        positionWasteBasket();

        // Set the position of the FieldClipboard
        positionFieldClipboard();

        // Set the position of the BlockController
        positionBlockController();

        // Set the position of all the buttons.
        setButtonPosition();


        repaint();

    }


    /**
     * Gets the edit copy.
     *
     * @return the edit copy
     */
    public FevMasterMainFormPanel getEditCopy() {
        FevMasterForm copyOfMasterForm = getMasterForm().getCopyOfMasterFormForEditing();
        if (copyOfMasterForm.getFormType().equals(FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE)) {
            // Director forms are edited using display labels, so the copy's internal labels are
            // converted first.
            copyOfMasterForm.convertInternalLabelsToDisplayLabels();
        }

        // The copy's DB state is given the latest version known to central, so the edit works
        // against the current version rather than the version this panel was opened with.
        long version = FevLocalMain.getLocalMain().getCurrentVersionFromCentral();
        FevDBState newDBState = FevCommonMain.getCommonMain().getDBState().copyWithDBVersion(version);
        copyOfMasterForm.setDBState(newDBState);
        // Creating the panel with the copy attaches it to the same parent form set; the new panel
        // is then read back from the copy.
        copyOfMasterForm.createMasterFormPanel(getParentMasterFormSet(),true);
        return copyOfMasterForm.getMasterMainFormPanel();
    }

    /**
     * Returns all the master form sets that this formset depends on.
     *
     * @return the edited master form sets depended on
     */
    public ArrayList<FevMasterFormSet> getEditedMasterFormSetsDependedOn() {
        return getParentMasterFormSet().getEditedMasterFormSetsDependedOn();
    }
    /**
     * Update size from resize handle position.
     *
     * @param position the position
     */
    @Override
    public void updateSizeFromResizeHandlePosition(FevPoint position) {
        setSizeFromLowerRightPoint(position);
        // The ID is right-aligned to the width, so it is repositioned after every resize.
        setMasterFormIDPosition();
    }

    ////////////////////////////////
    // PAINTING
    ////////////////////////////////




    @Override
    /**
     * Draw the formPanel.
     *
     */
    public void paintFormPanel(FevG2D g2D){
        // FIRST THE BACKGROUND COLOR FOR THE OUTLINE OF THE LAYOUT ARTBOARD
        // THIS SHOWS THE MARGINS FOR THE MASTER MAIN FORM PANEL FORM ON THE BACKDROP.
        int leftMarginInPixels = LEFT_MARGIN;
        int topMarginInPixels = TOP_MARGIN;
        FevDimension fixedSize = getAncillarySize();

        if (isArtBoardBeingDisplayed()) {

            // Paint the margin areas and show a border for the Artboard
            FevColor artBoardColor = FevColor.getArtBoardBackgroundColor();
            FevDimension artBoardSize = getArtBoardSize();

            // Draw left margin
            g2D.fillRect(artBoardColor, 0, 0, leftMarginInPixels, artBoardSize.getHeight());

            // Draw top margin
            g2D.fillRect(artBoardColor, leftMarginInPixels, 0, artBoardSize.getWidth(), topMarginInPixels);

            // Draw right margin
            g2D.fillRect(artBoardColor, fixedSize.getWidth()+leftMarginInPixels, topMarginInPixels, artBoardSize.getWidth(),
                    artBoardSize.getHeight());

            // Draw bottom margin
            g2D.fillRect(artBoardColor, leftMarginInPixels,
                    topMarginInPixels + fixedSize.getHeight(),
                    leftMarginInPixels + fixedSize.getWidth(), artBoardSize.getHeight());

            drawGrid(g2D, FevColor.getMasterFormGridColor());

            drawStatusLine(g2D);

            // Do not show the field widget header and info footer in states 15 and 32.
            if (getFevClerk().getCurrentMachineState() != FevClerk.STATE_FOCUS_SETUP &&
                    getFevClerk().getCurrentMachineState() != FevClerk.STATE_GRAPHIC_SETUP) {
                drawFieldWidgetHeader(TT_POSITION,g2D);

                drawInfoFooter(g2D);
            }
        }

        // SECOND DRAW HEADER LINE TO SEPARATE FORM NAME
        // AND CREATED WIDTH AND HEIGHT.
        //Don't show header if dispaying form prelude.
        if (!displayingPrelude) {
            drawHeaderLine(g2D);
        }


        // THIRD DRAW THE MASTER FORM Id if it is not empty.
        // If the master form id has a null value the form
        // is new.
        if (masterFormID != null && !displayingPrelude && !fieldWasteBasket.isExpanded() &&
                !fieldClipboard.isExpanded() && !isOrganizationForm() &&
                getFevClerk().getCurrentMachineState() != FevClerk.STATE_SHOW_BACK){
            g2D.drawString(masterFormID, masterFormIDFont, masterFormIDTranslatedPosition.getX(),
                    masterFormIDTranslatedPosition.getY());
        }

        // FOURTH DRAW THE FIELD WIDGETS or drag view if we have expanded the FieldWasteBasket
        if (fieldWasteBasket.isExpanded()) {
            drawGrid(g2D, FevColor.getRecycleBinGridColor());
            drawWasteBasketInfo(g2D);
        } else if( fieldClipboard.isExpanded()) {
            drawGrid(g2D, FevColor.getRecycleBinGridColor());
            drawFieldClipboardInfo(g2D);
        } else if (blockController.isExpanded()) {
            drawGrid(g2D, FevColor.getRecycleBinGridColor());
            drawBlockControllerInfo(g2D);
        } else if (getState() == FevClerk.STATE_DISPLAY) {
            // DRAW THE PAGE GRAPHICS.
            FevPageGraphics pageGraphics = getPageGraphics();
            pageGraphics.paintGraphics(getSize(), g2D, 0);
        }
        else if (getState() == FevClerk.STATE_EDIT ||
                getState() == FevClerk.STATE_GRAPHIC_SETUP){
            // DRAW THE WHOLE FORM GRAPHICS IN THE EDIT MODE
            // AND IT SHOULD TAKE UP WHOLE MAIN MASTER FORM PANEL.

            FevPageGraphics currentPageGraphics = getPageGraphics();
            if (currentPageGraphics != null) {
                // The translation to the edit rectangle is undone in finally, so the margin, text
                // block and outline drawn afterwards are not shifted, even if painting the
                // graphics throws.
                g2D.pushState();
                try {
                    g2D.translate(getEditRectangle().getPosition());
                    currentPageGraphics.getWholeFormGraphicsFormat().
                            paint(getEditRectangle().getDimension(), g2D,
                                    0);
                } finally {
                    g2D.popState();
                }
            }


        }

        // Paint the text block and its position.
        if (isEditingPageGraphics()) {
            FevTextBlock textBlock  = this.pageGraphics.getTextBlock();

            if (textBlock != null) {
                FevRectangle textBlockRectangle =
                        new FevRectangle(new FevPoint(LEFT_MARGIN,TOP_MARGIN), textBlock.getSizeInPixels());

                if (this.pageGraphics.getWholeFormGraphicsFormat().getAlternateFill() != null) {
                    // The alternate-fill sample sits three text-block heights below the block. For
                    // a block 100 pixels high, it is drawn 300 pixels lower.
                    FevRectangle alternateFillRectangle = textBlockRectangle.translate(0,
                            3 * textBlock.getSizeInPixels().getHeight() );
                    g2D.fill(
                            this.pageGraphics.getWholeFormGraphicsFormat().getAlternateFill().getPaint(alternateFillRectangle.getDimension()),
                            alternateFillRectangle.getAWTRectangle());
                }


                textBlock.draw(g2D, LEFT_MARGIN, TOP_MARGIN);

            } else {

                FevPageFormat pageFormat = this.pageGraphics.getPageFormat();
                // Without a text block, the page's margin rectangle is outlined instead, shifted
                // by the art board margins and drawn in black with alpha 80.
                FevRectangle marginRectangle = pageFormat.getMarginRectangle(true).translate(LEFT_MARGIN,TOP_MARGIN);
                g2D.draw(new FevStroke(1.0f, new FevColor(0,0,0,80)),marginRectangle);

            }

        }

        // LASTLY, DRAW THE OUTSIDE RECTANGLE.
        if (isArtBoardBeingDisplayed()) {
            // The art board outline is drawn last so that it sits on top of the grid and the field
            // content.
            FevRectangle outlineRectangle = new FevRectangle(leftMarginInPixels, topMarginInPixels,
                    fixedSize.getWidth(), fixedSize.getHeight());
            //Draw the outside rectangle.
            g2D.draw(new FevStroke(2.0f, FevColor.getArtBoardOutlineColor()), outlineRectangle);
        }
    }

    /**
     * Draw grid from upper left of artboard.
     *
     * @param g2D the g2 d
     * @param color the color
     */
    private void drawGrid(FevG2D g2D, FevColor color) {
        // Draw the grid from the upper left hand corner of the artboard.



        FevDimension artBoardSize = getArtBoardSize();
        int fontHeight = 20;
        int fontWidth = 10;
        int gridCellWidth = 4 * fontWidth;
        int gridCellHeight = 2 * fontHeight;
        // Grid cells are 4 characters wide and 2 lines high (40 by 40 pixels), and the counts use
        // integer division. For an 810 by 480 art board that gives 12 horizontal lines (rows 0 to
        // 11) and vertical lines for columns 1 to 18, leaving out the first and last column.
        int numberRows = artBoardSize.getHeight() / gridCellHeight;
        int numberColumns = artBoardSize.getWidth() / gridCellWidth;

        FevStroke gridStroke = new FevStroke(1.0f, color);

        for (int row = 0; row < numberRows; row++) {
            g2D.drawLine(gridStroke, 0, row * gridCellHeight,
                    artBoardSize.getWidth(), row * gridCellHeight);
        }

        for (int col = 1; col < numberColumns-1; col++) {
            g2D.drawLine(gridStroke, col * gridCellWidth, 0,
                    col * gridCellWidth, artBoardSize.getHeight());
        }

    }

    /**
     * Draw header line and place forms name and width and
     * height data.
     *
     * @param g2D the g2 d
     */
    private void drawHeaderLine(FevG2D g2D) {
        // Draw nothing.

        if (getState() == FevClerk.STATE_EDIT) {
        }
    }

    /**
     * Draw the status line.
     *
     * @param g2D the g2 d
     */
    private void drawStatusLine(FevG2D g2D) {
        // Do not draw this status line if we are
        // displaying the waste basket.
        if (!fieldWasteBasket.isExpanded() && !fieldClipboard.isExpanded()) {
            FevPoint statusPosition = STATUS_LINE_POSITION;
            // The width and line count in this message come from the ~widthInCharacters~ and
            // ~numberLines~ proxies.
            FevString statusMessage = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(),
                    "statusLine", this);

            g2D.drawString(statusMessage, textFont, statusPosition.getX(), statusPosition.getY());

            // Only transaction forms show the transaction-type line.
            if (getMasterForm().isTransactionMasterForm()) {
                FevString tt = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(),
                        "TT", this);
                FevPoint ttPosition = TT_POSITION;
                g2D.drawString(tt, textFont, ttPosition.getX(), ttPosition.getY());

            }
        }
    }

    ////////////////////////////////
    // TESTING/COMPARING
    ////////////////////////////////

    /**
     * Gets a comparator for sorting Master Main Form Panels.
     *
     */
    public Comparator<FevMasterMainFormPanel> getComparator() {
        return new FevMasterMainFormPanelComparator();
    }

    ////////////////////////////////
    // PRIVATE AND LOCALS
    ////////////////////////////////

    /**
     * Gets the current master form kind.
     *
     * @return the current master form kind
     */
    public int getCurrentMasterFormKind() {
        return currentMasterFormKind;
    }

    /**
     * Sets the current master form kind.
     *
     * @param currentMasterFormKind the new current master form kind
     */
    public void setCurrentMasterFormKind(int currentMasterFormKind) {
        this.currentMasterFormKind = currentMasterFormKind;
    }


    ////////////////////////////////
    // INNER CLASSES
    ////////////////////////////////

    private static class FevMasterMainFormPanelComparator implements Comparator<FevMasterMainFormPanel> {

        @Override
        public int compare(FevMasterMainFormPanel fevMainFormSetMember0,
                           FevMasterMainFormPanel fevMainFormSetMember1) {
            long version0 = fevMainFormSetMember0.getDBState().getDBVersion();
            long version1 = fevMainFormSetMember1.getDBState().getDBVersion();

            // A version of -1 marks a new form.
            if (version0 == FevDBState.UNSET_DBVERSION && version1 == FevDBState.UNSET_DBVERSION) {
                Log.fatal("Comparing two new forms. i.e. both have version -1.");
            }

            // New versions are always greater than older versions.
            if (version0 == FevDBState.UNSET_DBVERSION) {
                return 1;
            }

            if (version1 == FevDBState.UNSET_DBVERSION) {
                return -1;
            }

            // If neither are new versions then order them by
            // version number.
            if (version0 < version1) {
                return -1;
            } else if (version0 > version1) {
                return 1;
            } else {
                return 0;
            }

        }
    }

    /**
     * Returns the number of issues that are in
     * the master form or directors that prevent
     * a post.
     *
     * @return the number edits.
     */
    public int getNumberEditingIssues() {

        int numberEditingIssues = 0;

        numberEditingIssues += getFormAndFieldEditingMessages().size();

        // Check if the form code is visible.
        if (getMasterForm().isEntityMasterForm()) {
            // Entity forms also count the form code visibility issues.
            numberEditingIssues += getFormCodeVisibilityIssueCount();
        }

        return numberEditingIssues;

    }

    /**
     * Checks that the form code and the required fields are visible, and
     * collects the form and field editing messages.
     *
     * @return the editing messages
     */
    public FevEditingMessages checkMasterFormPostingEligibility() {

        // Each add returns a new messages object, so the result is reassigned every time. The form
        // and field messages are appended last.
        FevEditingMessages editingMessages = FevEditingMessages.NO_MESSAGE;

        if (getMasterForm().isEntityMasterForm() &&
                (!isFormCodeVisible() ||
                    !getMasterForm().getFevCodeField().
                        getCodeAncillaryData().
                        isDataComponentVisible(getDBState())
                )) {
            FevString formCodeNotVisibleMessage =
                    FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
                            "FormCodeMustBeVisible");
            editingMessages = editingMessages.addTextMessage(formCodeNotVisibleMessage);
        }

        if (hasRequiredFieldsThatAreNotVisible()) {
            FevString requiredFieldNotVisibleMessage =
                    FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
                            "RequiredFieldsMustBeVisible");
            editingMessages = editingMessages.addTextMessage(requiredFieldNotVisibleMessage);
        }

        if (getMasterForm().isEntityMasterForm()) {
            FevCode codeField = getMasterForm().getFevCodeField();
            boolean dataComponentVisible = codeField.getCodeAncillaryData().isDataComponentVisible(getDBState());
            if (!dataComponentVisible) {
            FevString formCodeNotVisibleMessage =
                    FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
                            "FormCodeDataComponentMustBeVisible");
              editingMessages = editingMessages.addTextMessage(formCodeNotVisibleMessage);
            }
        }

        editingMessages = editingMessages.addEditingMessages(getFormAndFieldEditingMessages());
        return editingMessages;
    }

    /**
     * Creates a local text string of the form and field editing
     * messages of all form panels. Includes all of sub master
     * form panels.
     *
     * @return the editing messages
     */
    private FevEditingMessages getFormAndFieldEditingMessages() {
        FevMasterForm masterForm = getMasterForm();

        return masterForm.getFormAndFieldEditingMessages();
    }

    private ArrayList<FevMasterFormSet> getCurrentlyEditedMasterFormSetsDependedOn() {
        return getParentMasterFormSet().getEditedMasterFormSetsDependedOn();
    }

    /**
     * Exists currently edited master forms depended on.
     *
     * @return the boolean
     */
    private boolean existsCurrentlyEditedMasterFormsDependedOn() {
        return getCurrentlyEditedMasterFormSetsDependedOn().size() > 0;
    }

    private ArrayList<FevMasterFormSet> getCurrentlyEditedMasterFormSetsThatDependOnThis() {
        return getParentMasterFormSet().getEditedMasterFormSetsThatDependOnThis();
    }

    private boolean exitsCurrentlyEditedMasterFormsThatDependOnThis() {
        return getCurrentlyEditedMasterFormSetsThatDependOnThis().size() > 0;
    }

    /**
     * Gets the names of Formever dependencies are depend of this
     * master form.
     *
     * @return the names of formever deps
     */
    private FevString getNamesOfCurrentlyEditedMasterFormsThatDependOnThis() {
        ArrayList<FevMasterFormSet> dependentMasterFormSets = getCurrentlyEditedMasterFormSetsThatDependOnThis();
        FevStringBuilder sb = new FevStringBuilder();
        // Names are listed one per line, each followed by a newline. No dependents gives an empty
        // string.
        for(FevMasterFormSet masterFormSet:dependentMasterFormSets) {
            FevString masterFormName = masterFormSet.getFormNameOfTopMember();
            sb.append(masterFormName);
            sb.append(FevChar.NL);
        }
        return sb.toFevString();
    }

    public ArrayList<FevMasterForm> getCurrentlyEditedReportMasterFormsThatDependOnThis(){
        FevReportSetSelectionPage reportSetSelectionPage = FevLocalMain.getLocalMain().getFevOffice().getReportSetSelectionPage();
        ArrayList<FevMasterForm> reportMasterFormsBeingEdited = reportSetSelectionPage.getReportMasterFormsBeingEdited();
        ArrayList<FevMasterForm> dependentReportMasterForms = new ArrayList<FevMasterForm>();
        // Only report forms currently being edited are checked, using isDependentOn() against this
        // form.
        for(FevMasterForm reportMasterForm : reportMasterFormsBeingEdited){
            if(reportMasterForm.isDependentOn(getMasterForm())){
                dependentReportMasterForms.add(reportMasterForm);
            }
        }

        return dependentReportMasterForms;
    }

    private ArrayList<FevMasterForm> getCurrentlyEditedExportMasterFormsThatDependOnThis(){
        FevExportSetSelectionPage exportSetSelectionPage = FevLocalMain.getLocalMain().getFevOffice().getExportSetSelectionPage();
        ArrayList<FevMasterForm> exportMasterFormsBeingEdited = exportSetSelectionPage.getExportMasterFormsBeingEdited();
        ArrayList<FevMasterForm> dependentExportMasterForms = new ArrayList<FevMasterForm>();
        for(FevMasterForm exportMasterForm : exportMasterFormsBeingEdited){
            if(exportMasterForm.isDependentOn(getMasterForm())){
                dependentExportMasterForms.add(exportMasterForm);
            }
        }

        return dependentExportMasterForms;
    }

    public void closeAllCurrentlyEditedMasterFormsThatDependOnThis() {
        FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();

        FevMasterFormSetSelectionPage masterFormSetSelectionPage = fevOffice.getMasterFormSetSelectionPage();
        FevReportSetSelectionPage reportSetSelectionPage = fevOffice.getReportSetSelectionPage();
        FevExportSetSelectionPage exportSetSelectionPage = fevOffice.getExportSetSelectionPage();
        ArrayList<FevMasterFormSet> masterFormSets = getCurrentlyEditedMasterFormSetsThatDependOnThis();
        for(FevMasterFormSet masterFormSet : masterFormSets) {
            masterFormSetSelectionPage.disposeDisplayedPanel(masterFormSet);
        }

        ArrayList<FevMasterForm> reportMasterForms = getCurrentlyEditedReportMasterFormsThatDependOnThis();
        // Each dependent report or export is closed through its selection page, using the set that
        // owns its panel.
        for(FevMasterForm reportMasterForm : reportMasterForms) {
            FevReportSet reportSet = reportMasterForm.getReportPanel().getParentReportSet();
            reportSetSelectionPage.disposeDisplayedPanel(reportSet);
        }

        ArrayList<FevMasterForm> exportMasterForms = getCurrentlyEditedExportMasterFormsThatDependOnThis();
        for(FevMasterForm exportMasterForm : exportMasterForms) {
            FevExportSet exportSet = exportMasterForm.getExportPanel().getParentExportSet();
            exportSetSelectionPage.disposeDisplayedPanel(exportSet);
        }
    }

    /**
     * Gets the names of Formever dependencies are depend of this
     * master form.
     *
     * @return the names of formever deps
     */
    private FevString getNamesOfCurrentlyEditedReportMasterFormsThatDependOnThis() {
        ArrayList<FevMasterForm> dependentReportMasterForm = getCurrentlyEditedReportMasterFormsThatDependOnThis();
        FevStringBuilder sb = new FevStringBuilder();
        for(FevMasterForm reportMasterForm:dependentReportMasterForm) {
            FevString masterFormName = reportMasterForm.getFormName();
            sb.append(masterFormName);
            sb.append(FevChar.NL);
        }
        return sb.toFevString();
    }

    private FevString getNamesOfCurrentlyEditedExportMasterFormsThatDependOnThis() {
        ArrayList<FevMasterForm> dependentExportMasterForm = getCurrentlyEditedExportMasterFormsThatDependOnThis();
        FevStringBuilder sb = new FevStringBuilder();
        for(FevMasterForm exportMasterForm:dependentExportMasterForm) {
            FevString masterFormName = exportMasterForm.getFormName();
            sb.append(masterFormName);
            sb.append(FevChar.NL);
        }
        return sb.toFevString();
    }

    /**
     * Exists dependenent report panels.
     *
     * @return true, if successful
     */
    private boolean existsCurrentlyEditedReportPanelsThatDependOnThis() {
        return getCurrentlyEditedReportMasterFormsThatDependOnThis().size() > 0;
    }

    private boolean existsCurrentlyEditedExportPanelsThatDependOnThis() {
        return getCurrentlyEditedExportMasterFormsThatDependOnThis().size() > 0;
    }

    /**
     * Gets the master form usage after getting it from the central office.
     *
     * @return the master form usage object
     */
    public FevMasterFormUsage getMasterFormUsage() {
        // Usage is fetched from central on first use and cached; later calls reuse it without
        // asking again.
        if (masterFormUsage == null) {
            getMasterFormUsageFromCentralOffice();
        }
        return masterFormUsage;
    }

    /**
     * Returns the controlling master form. This is the master form that has been effective
     * for the longest period. It defines the dependencies that other
     * master form, report form and export form panels must confirm to.
     *
     * @return the controlling master form
     */
    public FevMasterForm getControllingMasterForm() {
       // The controlling form is chosen for the period of this form's DB state.
       return getMasterFormUsage().getControllingMasterForm(getDBState().getPeriodIndex());
    }

    /**
     * Gets the master form usage from central office.
     */
    private void getMasterFormUsageFromCentralOffice() {

        FevString formType = getMasterForm().getFormType();

        long dbVersion = getMasterForm().getDBState().getDBVersion();

        FevString jobDescription =  FevString.format("Gets MasterForm Usage [%s]",formType);

        // The assignment runs under this form's DB version. It is started before the central
        // request and terminated after it.
        FevMicroManagedAssignment microManagedAssignment =
                new FevMicroManagedAssignment(dbVersion, FevVemp.getRandomAssistant(), jobDescription);

        microManagedAssignment.start();

        FevGetMasterFormUsageCentralRequest getMasterFormUsageCentralRequest =
                microManagedAssignment.getMasterFormUsageFromCentral(formType);

        microManagedAssignment.terminate();

        masterFormUsage = getMasterFormUsageCentralRequest.getMasterFormUsage();

    }

    ////////////////////////////////
    // LAYOUT(CALLBACK) & STATE ID's ***SPECIFIC
    ////////////////////////////////

    /** The MAIN MASTER FORM PANEL LAYOUT SCRIPT. */
    private static String LAYOUT_SCRIPT =

        "^layout:MasterFormCreation^"
            + "^view:init^"
            +     "^group:newFormGroup^"
            +         "^group:backgroundGroup:backgroundColor;transparent^"
            +             "^group:header:indent;1:fontcolor;Formever Blue:fontsize;3^"
            +             "  Setting up a new master form"
            +             "^/group^"
            +         "^group:body:indent;10^"
            +  "\n"
            +  "\n"
            +  "\n"
            + "Form Name: ^DataEntry:formName:label:focusColor;white^\n"
            +         "^group:kind^\n"
            +  "\n"
            + "There are two types of master forms:\n"
            +  "\n"
            + "  - Entity for things that continue across accounting periods\n"
            + "    and have unique identifiers (form codes),\n"
            + "    e.g. employee, G/L account, client. \n"
            +  "\n"
            + "  - Transaction for forms that are tied to a particular period and\n"
            + "    generate postings to the G/L,\n"
            + "    e.g. supplier's invoice, journal entry.\n"
            +  "\n"
            + "Master form type: ^choice:kindSelector:Not set yet;Entity;Transaction^"
            +       "^/group^"
            +       "^group:transactionTypeGroup^"
            + "  \n"
            + "  ^choice:expandTransactionTypeHelp:?\u25ba;?\u25bc^    Enter Transaction Type (two letters): ^dataEntry:transactionType:transactiontype^\n"
            + "        Transaction Types Presently Used:\n"
            +            "^group:ttListGroup:indent;10^"
            + "        ~ttList~ "
            +            "^/group^"
            +            "^group:transactionTypeHelpGroup^"
            + "\n"
            + "    Formever assigns to each transaction a unique form code: \n"
            + "       YYYYPPTTSSSS - where YYYY is the fiscal year number (0000 is the first) \n"
            + "                            PP is the period in the fiscal year (00 is the first)\n"
            + "                            TT is the transaction type chosen here\n"
            + "                            SSSS is a unique sequence number assigned by Formever \n"
            + "    e.g. 000009JE0063 could be the unique form code for the 64th Journal Entry \n"
            + "    transaction filed in the 10th accounting period of the first fiscal year.\n"
            + "    Directors do not have to deal with this cumbersome code. They can, if they\n"
            + "    wish, print it on reports, but normally they do not have to care what\n"
            + "    transaction code was assigned to a transaction.\n"
            + "    ^/group^"

            +         "^/group^"
            +         "^group:accountSpecialRole^"
            + "\n"
            + "   A General Ledger account form has a special status in Formever.\n"
            + "   (Only one form can be the General Ledger Account form - so once one is set up\n"
            + "   this option will no longer be offered.)\n"
            + "\n"
            + "   G/L Account?: ^choice:account special role?:no;yes^"
            + "\n"
            + "  ^/group^"

            +         "^group:clickToContinue^"

               + "\n"
               + "\n"
               + " ^choice:finished:Click here to continue set up of master form.^"
            +         "^/group^"
            + "\n"
            + "\n"
            + "\n"

            + "^messageDisplay:MasterFormCreationMessages^"

            +         "^/group^"
            +         "^/group^"
            +     "^/group^"
            +     "^group:backOfFormGroup^"
            +         "^SubordinateLayout:backOfForm:static:update parse context^"
            +     "^/group^"

            + "^/view^"
            + "^/layout^";

    /** The master main master form panel messages scripts. */
    private static final String MESSAGE_SCRIPT =

        "^layout:MasterMainFormPanelMessages^"
            + "^view:messages^"

                + "^message:EffectiveText:EFFECTIVE ^"
                + "^message:StatusLine:Width in characters~COLON~ ~widthInCharacters~" +
                "   Number of lines~COLON~ ~numberLines~^"
                + "^message:TT:Transaction Type~COLON~ ~transaction type~^"
                + "^message:NotInFormDesignModeWatermarkText:NOT IN FORM DESIGN MODE,^"
                + "^message:Duplicate Form Name:We must point out, that the form name '~form name~' \n"
                + "is already used by another master form in the accounting period ~master form " +
                "creation period~.\nAccording to your standing orders we cannot use it on a new " +
                "master form.^"

                + "^message:no form name:Unfortunately we cannot proceed without a valid form name.^"
                + "^message:Duplicate Transaction Type:We are sorry, but the transaction type\n'~transaction type~' is " +
                "already used by another master form.\nAccording to your standing orders we cannot " +
                "make a new master form\nwith a duplicate transaction type.^"
                + "^message:Transaction Type Syntax Error:We are sorry but the transaction type must " +
                "be exactly two letters.^"

                + "^message:FormCodeMustBeVisible:The form code for an entity must be visible for " +
                "data entry.^"

                + "^message:RequiredFieldsMustBeVisible:Required fields must be visible.^"

                + "^message:FormCodeDataComponentMustBeVisible:The data entry component of a form code must be visible.^"

                + "^message:PostButtonLabel:SAVE^"
                + "^message:TranslationButtonLabel:TRANSLATE^"
                + "^message:createImportTemplateButtonLabel:IMPORT TEMPLATE^"
                + "^message:TranslationButtonToggleLabel:BACK^"
                + "^message:ChangeFormNameButtonLabel:CHANGE FORM NAME^"
                + "^message:TurnFormOverButtonLabel:TURN FORM OVER^"

                + "^message:FieldPanelOverlaps:Field ~overlappingfieldLabel~ overlaps another field" +
                ".^"
                + "^message:AtomicFieldPanelComponentOverlaps:Field ~atomicFieldLabelWithOverlappingComponents~ has components " +
                "that overlap each other.^"

                + "^message:masterFormPanelHasIssues:Master Form ~form name~ has the following issues~COLON~\n^"

                + "^message:organizationFormText:This is a special (and atypical) master form.\n" +
                "It is where you can put top level procedures and definitions.\n" +
                "For example, you can define form stacks here that can be\n" +
                "used to set up different sort orders and selections for selection" +
                " lists.\n" +
                "NB~COLON~ Selection lists are defined on the back of a Director\n" +
                "Group form." +
                "^"

                + "^/view^"
                + "^/layout^";

    /**
     * Get the static layout script.
     *
     * @return
     */
    public static FevString getStaticLayoutScript() {
        // Each call returns a new FevString built from the script.
        return new FevString(LAYOUT_SCRIPT);
    }

    @Override
    /**
     * Returns FevMasterMainFormPanel layout script.
     *
     */
    public FevString getLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    @Override
    /**
     * Gets a group visibility from Fev layoutable object.
     *
     * @param parseContext the parse context
     * @param groupID the group id
     * @return the group visibility from layoutable object
     */
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
        int currentState = getFevClerk().getCurrentMachineState();

        // The prelude groups show except in states 21 and 34. The back-of-form group shows only in
        // state 21.
        if (groupID.equalsIgnoreCase("newFormGroup")) {
            return ((currentState != FevClerk.STATE_SHOW_BACK) &&
                    (currentState != FevClerk.STATE_TRANSLATE));

        } else if (groupID.equalsIgnoreCase("backOfFormGroup")) {
            return ((currentState == FevClerk.STATE_SHOW_BACK) &&
                    (currentState != FevClerk.STATE_TRANSLATE));
        } else if (groupID.equalsIgnoreCase("setGraphicsGroup")) {
            return getFevClerk().getCurrentMachineState() == FevClerk.STATE_GRAPHIC_SETUP;

        } else if (groupID.equalsIgnoreCase("accountSpecialRole")) {
            // While the transaction-type help is expanded, the G/L option and the continue choice
            // are hidden. The G/L option is offered only for entity forms, and only while no G/L
            // account form exists.
            if (transactionTypeHelpExpanded) {
                return false;
            }

            // Kind 0 is an entity.
            return (getCurrentMasterFormKind() == FevMasterForm.MASTER_FORM_KIND_ENTITY) &&
                    !doesAccountSpecialRoleAlreadyExist();

        } else if (groupID.equalsIgnoreCase("transactionTypeGroup")) {
            // Kind 1 is a transaction.
            return (getCurrentMasterFormKind() == FevMasterForm.MASTER_FORM_KIND_TRANSACTION) &&
            !isMasterFormKindCommitted();

        } else if (groupID.equalsIgnoreCase("transactionTypeHelpGroup")) {
            return transactionTypeHelpExpanded;

        } else if (groupID.equalsIgnoreCase("clickToContinue")) {
            if (transactionTypeHelpExpanded) {
                return false;
            }

            // Existing forms always offer the continue choice. A new form needs a unique name that
            // is not UNSET_FORM_NAME, and either entity kind or transaction kind with a two-letter
            // transaction type not already in use.
            FevString formName = getMasterForm().getFormName();

            boolean formNameOK = isUniqueFormName(formName) &&
                    !getMasterForm().getFormName().equals(FevMasterForm.UNSET_FORM_NAME);
            boolean transactionTypeOK = false;
            // An empty transaction type leaves transactionTypeOK false, so a new transaction form
            // cannot continue without one.
            if (currentTransactionType.getText().length() > 0) {
                transactionTypeOK = !isAlreadyUsedTransactionType(currentTransactionType.getText()) &&
                        isSyntacticallyCorrectTransactionType(currentTransactionType.getText());
            }

            boolean okTransactionKind = transactionTypeOK &&
                    (getCurrentMasterFormKind() == FevMasterForm.MASTER_FORM_KIND_TRANSACTION);

            boolean okEntityKind = getCurrentMasterFormKind() == FevMasterForm.MASTER_FORM_KIND_ENTITY;

            return (formNameOK && (okTransactionKind || okEntityKind)) || !getMasterForm().isNewMasterForm();

        } else if (groupID.equalsIgnoreCase("kind")) {
            // The kind chooser shows only until a kind has been committed to the master form.
            return !isMasterFormKindCommitted();
        } else if (groupID.equalsIgnoreCase("header")) {
            return (currentState != FevClerk.STATE_GRAPHIC_SETUP);
        } else if (groupID.equalsIgnoreCase("body")) {
            return (currentState != FevClerk.STATE_GRAPHIC_SETUP);
        } else if (groupID.equalsIgnoreCase("existDependentMasterForms")) {
            return exitsCurrentlyEditedMasterFormsThatDependOnThis();
        } else if (groupID.equalsIgnoreCase("existDependentReports")) {
            return existsCurrentlyEditedReportPanelsThatDependOnThis();
        } else if (groupID.equalsIgnoreCase("existDependentExports")) {
            return existsCurrentlyEditedExportPanelsThatDependOnThis();
        } else {
            return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
        }
    }

    @Override
    /**
     * Gets a proxy from layoutable object. **** Specific to FevMasterMainFormPanel
     *
     * @param parseContext the parse context
     * @param proxyName the proxy name
     * @return the proxy from layoutable object
     */
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
        if (proxyName.equalsIgnoreCase("~form name~")) {

            return currentFormName.getText();

        } else if (proxyName.equalsIgnoreCase("~master form creation period~")) {
            return masterFormCreationPeriod;

        } else if (proxyName.equalsIgnoreCase("~widthInCharacters~")) {
            // This converts pixels to characters at 10 per character: 650 gives 65. The line count
            // uses 20 pixels per line: 240 gives 12.
            return new FevString(getWidth() / 10);

        } else if (proxyName.equalsIgnoreCase("~numberLines~")) {
            return new FevString(getSize().getHeight() /
                    20);

        } else if (proxyName.equalsIgnoreCase("~transaction type~")) {
            return currentTransactionType.getText();
        } else if (proxyName.equalsIgnoreCase("~dependentMasterForms~")) {
            return getNamesOfCurrentlyEditedMasterFormsThatDependOnThis();

        } else if (proxyName.equalsIgnoreCase("~dependentReportMasterForms~")) {
            return getNamesOfCurrentlyEditedReportMasterFormsThatDependOnThis();
        } else if(proxyName.equalsIgnoreCase("~dependentExportMasterForms~")) {
            return getNamesOfCurrentlyEditedExportMasterFormsThatDependOnThis();

        } else if (proxyName.equalsIgnoreCase("~ttList~")) {
            return getTextOfTransactionTypesInUse();
        } else if (proxyName.equalsIgnoreCase("~COLON~")) {
            return new FevString(FevChar.COLON);
        } else {
            // An unknown proxy is logged as fatal and returns null.
            Log.fatal("Unrecognized proxy name: %s", proxyName);
            return null;
        }
    }

    @Override
    /**
     * Gets the edit spec from the node type and StateID.
     *
     * @param parseContext the parse context
     * @param stateID the state id
     * @return the edit spec from layoutable object
     */
    public FevEditSpec getEditSpecFromLayoutableObject(FevParseContext parseContext, String stateID) {


        if (stateID.equalsIgnoreCase("formName")) {
            // The form name is limited to 35 characters.
            return new FevLabelEditSpec(MAXIMUM_FORM_TYPE_LENGTH_IN_CHARACTERS);
        } else if (stateID.equalsIgnoreCase("transactionType")) {
            // Should never be called for the transaction type.
            Log.fatal("Transaction type should not ask for an edit spec. StateID: %s", stateID);
            return null;
        } else {
            Log.fatal("Unknown stateID : %s", stateID);
            return null;
        }

    }

    @Override
    /**
     * Checks if Form Panel is valid WRT the stateID and text.
     *
     * @param stateID the state id
     * @param parseContext the parse context
     * @param value the value
     * @return the editing messages
     */
    public FevEditingMessages isValid(String stateID,
                                      FevParseContext parseContext,
                                      FevString value) {
        if (stateID.equalsIgnoreCase("formName")) {
            return FevEditingMessages.NO_MESSAGE;

        } else {
            Log.fatal("Unknown stateID(%s) requesting isValid().Class: %s",
                    stateID, this.getClass());
            return null;
        }
    }

    @Override
    /**
     * Gets the current text from Fev layoutable object.
     *
     * @param parseContext the parse context
     * @param stateID the state id
     * @return the text from Fev layoutable object
     */
    public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext,
                                                               String stateID) {

        if (stateID.equalsIgnoreCase("formName")) {
            return currentFormName;

        } else if (stateID.equalsIgnoreCase("transactionType")) {
            return currentTransactionType;

        } else {
            Log.fatal("Unknown stateID for getStatefulTextFromLayoutableObject: %s",stateID );
            return null;
        }
    }

    @Override
    /**
     * Handle state event text changed.
     *
     * @param parseContext the parse context
     * @param dataEntryStateObject the Data Entry state object
     * @param statefulText the new text
     */
    public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext,
                                                         FevDIDataEntryState dataEntryStateObject,
                                                         FevStatefulText statefulText) {

        FevEditingMessages editingMessages = FevEditingMessages.NO_MESSAGE;

        // The cursor is clamped to the text length before the text is stored. For example, a
        // cursor at 7 on a 5-character text becomes 5.
        if (statefulText.getCursorPosition() > statefulText.length()) {
            statefulText = statefulText.getCopyWithUpdatedCursorPosition(statefulText.length());
        }

        if (dataEntryStateObject.getID().equalsIgnoreCase("formName")) {
            if (isFormNameEmpty(statefulText.getText())) {
                // An empty name only yields the message; currentFormName keeps its previous text.
                editingMessages = new FevEditingMessages(getMessageLayoutID(), "no form name");
            } else if (!isUniqueFormName(statefulText.getText())) {
                // A duplicate name is kept as the current text so the "Duplicate Form Name"
                // message can show it through the ~form name~ proxy. The master form's own name is
                // not changed and nothing is reserved.
                editingMessages = new FevEditingMessages(getMessageLayoutID(), "Duplicate Form Name");
                currentFormName = statefulText;
                // This fills the ~master form creation period~ proxy that the duplicate-name
                // message uses to say where the name is already taken.
                masterFormCreationPeriod = getFormDefinitionPeriod(statefulText.getText());
            } else {
                currentFormName = statefulText;
                FevMasterForm masterForm = getMasterForm();
                FevString formName = statefulText.getText();
                masterForm.setFormName(formName);
                // The form type follows the form name only while the form is new, has no
                // definition fields, and is not the G/L account form. After that, renaming leaves
                // the form type alone.
                if (masterForm.isNewMasterForm() &&
                        masterForm.getDefinitionFields().size() == 0 &&
                        !masterForm.isSpecialRoleGLAccount()) {
                    // Set the form type from the form name.
                    masterForm.setFormTypeFromFormName(formName);
                }

                for (FevField field: masterForm.getFieldList()) {

                    // Skip the non-list fields.
                    if (!field.isListField()) continue;

                    // Skip the transaction postings list field.
                    if (field.getAncillaryData().getLabel().equals(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_POSTINGS)) continue;

                    FevListField listField = (FevListField)field;
                    // Member forms of list fields take their form type from this form, so they are
                    // updated after the name change. The transaction postings list is skipped, as
                    // in getSubFormPanels().
                    listField.getListFieldAncillaryData().updateMemberFormType();

                }

                // Keep the form set's form type in step with the master form.
                getParentMasterFormSet().setFormType(getMasterForm().getFormType());

                // Make sure the master form name is reserved.
                if (previousFormName != null && previousFormName.length() > 0 ) {
                    // Before reserving the accepted name, the reservation for the previously
                    // accepted name is released, so a panel holds at most one name reservation
                    // while the user keeps retyping.
                    FevLocalMain.getLocalMain().removeMasterFormNameReservation(getPanelID(), previousFormName.getText());
                }

                FevLocalMain.getLocalMain().reserveMasterFormName(getPanelID(), currentFormName.getText());

                // This records which name is now reserved so the next accepted change can release
                // it. It is set only on the accepted branch, so empty or duplicate names never
                // become reserved.
                previousFormName = currentFormName;

            }
            return editingMessages;
        } else if (dataEntryStateObject.getID().equalsIgnoreCase("transactionType")) {
            FevString text = statefulText.getText();
            if (isAlreadyUsedTransactionType(text)) {
                editingMessages = new FevEditingMessages(getMessageLayoutID(),"Duplicate Transaction Type");
            }
            // The transaction type is stored even when it is a duplicate, so the message can show
            // it. The two-letter syntax is not checked here; it is checked only when the
            // clickToContinue group decides whether to offer the continue choice.
            currentTransactionType = statefulText;

            return editingMessages;
        } else {
            Log.fatal("Unknown stateID for stateful text: %s", dataEntryStateObject.getID());
            return null;

        }
    }

    @Override
    /**
     * Gets a choice value from Fev layoutable object.
     *
     * @param parseContext the parse context
     * @param stateID the state id
     * @return the choice value from Fev layoutable object
     */
    public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {

        if (stateID.equalsIgnoreCase("kindSelector")) {
            // -2 = not set yet, 0 = entity, 1 = transaction
            switch (getCurrentMasterFormKind()) {
                // This maps the kind to the index of the "Not set yet;Entity;Transaction" choice:
                // -2 to 0, 0 to 1, 1 to 2.
                case FevMasterForm.MASTER_FORM_KIND_UNINITIALIZED : return 0;
                case FevMasterForm.MASTER_FORM_KIND_ENTITY : return 1;
                case FevMasterForm.MASTER_FORM_KIND_TRANSACTION : return 2;
                default:
                    Log.fatal("Unexpected master form kind: %d", getCurrentMasterFormKind());
                    return -1;
            }

        } else if (stateID.equalsIgnoreCase("account special role?")) {
            return getMasterForm().isSpecialRoleGLAccount() ? 1 : 0;

        } else if (stateID.equalsIgnoreCase("expandTransactionTypeHelp")) {
            return transactionTypeHelpExpanded ? 1 : 0;

        } else if (stateID.equalsIgnoreCase("finished")) {
            return 0;

        } else {
            Log.fatal("Unknown state Id for choice: %s", stateID);
            return -1;
        }
    }

    @Override
    /**
     * Handles event when a state is clicked.
     *
     * @param parseContext the parse context
     * @param choiceStateObject the Choice state object
     * @param clickedCharacterPoint Point in character units where the mouse was clicked.
     * @return
     */
    public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext,
                                                          FevDIState choiceStateObject,
                                                          FevPoint clickedCharacterPoint) {

        if (choiceStateObject.getID().equalsIgnoreCase("kindSelector")) {

            // Cycle: not set yet (-2) -> entity (0) -> transaction (1) -> entity (0)
            if (getCurrentMasterFormKind() == FevMasterForm.MASTER_FORM_KIND_UNINITIALIZED) {
                setCurrentMasterFormKind(FevMasterForm.MASTER_FORM_KIND_ENTITY);
            } else if (getCurrentMasterFormKind() == FevMasterForm.MASTER_FORM_KIND_ENTITY) {
                setCurrentMasterFormKind(FevMasterForm.MASTER_FORM_KIND_TRANSACTION);
            } else {
                setCurrentMasterFormKind(FevMasterForm.MASTER_FORM_KIND_ENTITY);
            }
        } else if (choiceStateObject.getID().equalsIgnoreCase("account special role?")) {

            FevMasterForm masterForm = getMasterForm();
            if (masterForm.isSpecialRoleGLAccount()) {
                // Turning the G/L role off restores a form type derived from the form name.
                // Turning it on sets the G/L account form type on both the master form and its
                // form set, keeping the two in step.
                masterForm.setMasterFormSpecialRole(1000);
                masterForm.setFormTypeFromFormName(masterForm.getFormName());
                getParentMasterFormSet().setFormType(masterForm.getFormType());
            } else {
                masterForm.setMasterFormSpecialRole(1001);
                masterForm.setFormType(FevFormAndFieldCharacteristics.GL_ACCOUNT_FORM_TYPE);
                getParentMasterFormSet().setFormType(FevFormAndFieldCharacteristics.GL_ACCOUNT_FORM_TYPE);
            }

        } else if (choiceStateObject.getID().equalsIgnoreCase("finished")) {

            // Name checks are repeated here because a text change can leave currentFormName empty
            // or duplicated, and clicking must not commit such a name.
            if (currentFormName.length() == 0) {
                return new FevEditingMessages(getMessageLayoutID(), "no form name");

            } else if (!isUniqueFormName(currentFormName.getText())) {
                return new FevEditingMessages(getMessageLayoutID(), "Duplicate Form Name");
            }

            // The chosen kind is written to the master form only once. After that
            // isMasterFormKindCommitted() is true, so a later "finished" click does not initialize
            // fields again, and the kind group is hidden.
            if (!isMasterFormKindCommitted()) {
                FevMasterForm masterForm = getMasterForm();
                switch (getCurrentMasterFormKind()) {
                    case FevMasterForm.MASTER_FORM_KIND_ENTITY:
                        masterForm.setMasterFormKind(FevMasterForm.MASTER_FORM_KIND_ENTITY);
                        // Entity forms get their code field here, and its panel is added visible
                        // so the form code can be placed on the form at once.
                        masterForm.initializeEntityFields();

                        // get the form code
                        FevCode codeField = masterForm.getFevCodeField();
                        FevFieldPanel fieldPanel = codeField.createFieldPanel(this);
                        fieldPanel.setVisible(true);
                        addFieldPanel(fieldPanel);
                        break;

                    case FevMasterForm.MASTER_FORM_KIND_TRANSACTION:
                        masterForm.setMasterFormKind(FevMasterForm.MASTER_FORM_KIND_TRANSACTION);
                        masterForm.initializeTransactionFields();

                        // Create formprocedures for procedure fields
                        masterForm.createMissingFormProceduresAndEmptyDefinitions();

                        // Set the transaction type
                        FevTransactionType transactionTypeField =
                                (FevTransactionType)masterForm.getFieldFromForm(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_TYPE);
                        // This copies the type entered in the prelude into the form's
                        // transaction-type field.
                        transactionTypeField.setTransactionTypeString(currentTransactionType.getText());

                        // Create date field
                        FevField transactionDateField = masterForm.getFieldFromForm(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_TRANSACTION_DATE);
                        FevDateField transactionDate = (FevDateField)transactionDateField;
                        FevFieldPanel transactionDateFieldPanel = transactionDate.createFieldPanel(this);
                        transactionDateFieldPanel.setVisible(true);
                        addFieldPanel(transactionDateFieldPanel);

                        // Set up the master form back layout again for the new fields.
                        masterFormMainBackLayout = new FevMasterFormMainBackLayout(this);
                        break;

                    default:
                        // Kind -2 (not set yet) would reach this branch. For new forms the
                        // clickToContinue group shows the choice only when the kind is 0 or 1.
                        Log.fatal("Invalid master form kind set in master form: %d", getCurrentMasterFormKind());

                }
            }

            // Ending the layout and clearing the prelude flag lets the header line and master form
            // ID paint again.
            getLayout().setTerminateLayout(true);
            displayingPrelude = false;
        } else if (choiceStateObject.getID().equalsIgnoreCase("expandTransactionTypeHelp")) {

            transactionTypeHelpExpanded = !transactionTypeHelpExpanded;
        } else {
            Log.fatal("Unknown state Id for choice: %s", choiceStateObject.getID());
        }
        return FevEditingMessages.NO_MESSAGE;
    }


    /**
     * Checks if is master form kind commited.
     *
     * @return true, if is master form kind commited
     */
    private boolean isMasterFormKindCommitted() {
        // -2 means the kind is not set yet.
        return getMasterForm().getMasterFormKind() != FevMasterForm.MASTER_FORM_KIND_UNINITIALIZED;
    }

    /**
     * Checks if is form name empty.
     *
     * @param formName the form name
     * @return true, if is form name empty
     */
    private boolean isFormNameEmpty(FevString formName) {
        return formName.length() == 0;
    }

    /**
     * Checks if is unique form name.
     *
     * @param formName the form name
     * @return true, if is unique form name
     */
    private boolean isUniqueFormName(FevString formName) {
        FevVersionedFormList masterForms = FevLocalMain.getLocalMain().
                getMasterFormInfoVersionedFormList();
        Iterator<FevVersionListable> iterator = masterForms.fullIterator();
        FevString formType = getMasterForm().getFormType();

        while (iterator.hasNext()) {
            FevMasterFormInfo probeMasterFormInfo = (FevMasterFormInfo)iterator.next();
            FevString probeFormName  = probeMasterFormInfo.getFormName();
            FevString probeFormType = probeMasterFormInfo.getFormType();

            // A matching name counts as a clash only when the other form has a different form
            // type, so the same form seen again in other versions does not block its own name.
            // Beyond this list, a name reserved by another open master form panel also makes the
            // name non-unique.
            if (probeFormName.humanEquals(formName) && !probeFormType.equals(formType)) return false;
        }

        // Now we need to check if any other master form panels
        // already have the same form name reserved.

        if (FevLocalMain.getLocalMain().isMasterFormNameReservedByAnotherMasterFormPanel(getPanelID(), formName)) return false;

        return true;
    }

    /**
     * Gets the form definition period.
     *
     * @param formName the form name
     * @return the form definition period
     */
    private FevString getFormDefinitionPeriod(FevString formName) {
        FevDBState dbState = null;
        FevVersionedFormList masterForms = FevLocalMain.getLocalMain().
                getMasterFormInfoVersionedFormList();
        Iterator<FevVersionListable> iterator = masterForms.fullIterator();

        while (iterator.hasNext()) {
            FevMasterFormInfo probeMasterFormInfo = (FevMasterFormInfo)iterator.next();
            FevString probeFormName  = probeMasterFormInfo.getFormName();

            // Among all versions that carry this name, the one with the lowest period index wins,
            // so the message names the earliest period in which the name was used.
            if (probeFormName.humanEquals(formName) ) {
                if ( dbState == null) {
                    dbState = probeMasterFormInfo.getDBState();
                } else if (probeMasterFormInfo.getDBState().getPeriodIndex() <
                        dbState.getPeriodIndex()) {
                    dbState = probeMasterFormInfo.getDBState();
                }
            }
        }

        if (dbState == null) {
            // When no form uses the name, the current accounting period name is returned instead.
            return FevLocalMain.getLocalMain().getCurrentAccountingPeriodName();
        } else {

            FevAccountingPeriodRef accountingPeriodRef =
                    FevLocalMain.getLocalMain().returnFiscalCalendar().getPeriodRefByPeriodIndex(dbState.getPeriodIndex());
            return accountingPeriodRef.getPeriodName();
        }
    }

    /**
     * Checks if transaction type is syntactically correct.
     *
     * @param transactionType the transaction type
     * @return true, if is syntactically correct transaction type
     */
    private boolean isSyntacticallyCorrectTransactionType(FevString transactionType) {
        // The type must be exactly two characters, each a letter in the current dictionary: "JE"
        // passes, "J1" and "JEX" fail.
        if (transactionType.length() != 2) return false;

        Iterator<FevChar> iterator = transactionType.iterator();
        while (iterator.hasNext()) {
            FevChar c = iterator.next();
            if (!FevSpecializedFormeverDictionary.getCurrentDictionary().isLetter(c)) return false;
        }

        return true;
    }

    /**
     * Checks if is already used transaction type.
     *
     * @param transactionType the transaction type
     * @return true, if is already used transaction type
     */
    private boolean isAlreadyUsedTransactionType(FevString transactionType) {
        ArrayList<FevString> transactionTypesInUse = getTransactionTypesInUse();

        for(FevString probeTransactionType:transactionTypesInUse) {
            // The comparison is exact equality.
            if (probeTransactionType.equals(transactionType)) return true;
        }
        return false;
    }


    private ArrayList<FevString> getTransactionTypesInUse() {
        ArrayList<FevString>  transactionTypesInUse = new ArrayList<FevString>();
        FevVersionedFormList masterForms = FevLocalMain.getLocalMain().
                getMasterFormInfoVersionedFormList();
        Iterator<FevVersionListable> iterator = masterForms.fullIterator();

        while (iterator.hasNext()) {
            FevMasterFormInfo probeMasterFormInfo = (FevMasterFormInfo)iterator.next();
            // Kind 1 is a transaction.
            if (probeMasterFormInfo.getMasterFormKind() == FevMasterForm.MASTER_FORM_KIND_TRANSACTION) {
                FevString probeTransactionType  = probeMasterFormInfo.getTransactionType();

                boolean alreadyFound = false;
                for(FevString transactionTypeInUse:transactionTypesInUse) {
                    // Each type is listed once, in the order first met in the form list.
                    if (probeTransactionType.equals(transactionTypeInUse)) alreadyFound = true;
                }
                if (!alreadyFound) transactionTypesInUse.add(probeTransactionType);

            }
        }
        return transactionTypesInUse;

    }

    private FevString getTextOfTransactionTypesInUse() {
        ArrayList<FevString> transactionTypesInUse = getTransactionTypesInUse();
        FevStringBuilder sb = new FevStringBuilder();

        int currentLineLength = 0;

        for (int i = 0; i < transactionTypesInUse.size(); i++) {
            if (i > 0) {
                sb.append(FevChar.COMMA);
                currentLineLength++;
            }
            FevString transactionType = transactionTypesInUse.get(i);
            sb.append(transactionType);
            currentLineLength += transactionType.length();
            // The running count is in characters and the limit is in pixels at 10 per character,
            // so a line breaks once it reaches 300 / 10 = 30 characters. With two-letter types
            // each type after the first adds 3 (comma plus two letters), so the count after n
            // types is 3n - 1, and the break comes after the 11th type (count 32). The comma for
            // the next type is added after the break, so a continued line starts with that comma.
            if (currentLineLength * 10 >= MAXIMUM_TRANSACTION_TYPE_LIST_LINE_LENGTH) {
                // Break line.
                sb.append(FevChar.NL);
                currentLineLength = 0;
            }

        }

        return sb.toFevString();
    }

    /**
     * Does account special role already exist.
     *
     * @return true, if successful
     */
    private boolean doesAccountSpecialRoleAlreadyExist() {
        FevVersionedFormList masterForms = FevLocalMain.getLocalMain().
                getMasterFormInfoVersionedFormList();
        Iterator<FevVersionListable> iterator = masterForms.fullIterator();

        while (iterator.hasNext()) {
            FevMasterFormInfo probeMasterFormInfo = (FevMasterFormInfo)iterator.next();
            // Any form with the G/L role counts, in any version.
            if (probeMasterFormInfo.isSpecialRoleGLAccount()) return true;

        }
        return false;
    }

    @Override
    /**
     * Adds a sub layout to the main layout. This master
     * form panel define the back of a master form.
     *
     * @param layout
     * @param subordinateID
     * @return
     */
    public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID) {
        if (subordinateID.equalsIgnoreCase("backOfForm")) {
            masterFormMainBackLayout.addStateToLayout(layout);
        } else {
            Log.fatal("Unknown subordinate ID: %s", subordinateID);
        }
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    /**
     * Gets the dynamic indent for a FevDIState.
     *
     * @param parseContext the parse context
     * @param diState the FevDIState
     * @return the dynamic indent
     */
    public int getDynamicIndent(FevParseContext parseContext, FevDIState diState) {
        FevDimension sizeInCharacters = getMasterForm().getPanelSize();
        // The indent is the panel width in characters plus 16: a width of 65 gives 81.
        return sizeInCharacters.getWidth() + 16;
    }

    /**
     * Get the static message script.
     *
     * @return
     */
    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }

    /**
     * Gets the message layout id. Note the this must
     * be the same as the layout ID that is defined in the static
     * getStaticMessageScript().
     *
     * @return the message layout id
     */
    public static String getMessageLayoutID() {
        return "MasterMainFormPanelMessages";
    }

    @Override
    /**
     * Adds a copy of the present back form layout to the redo/undo stack.
     *
     */
    public void addToUndoRedoStack() {
        // A copy is pushed rather than the live layout, so later edits do not change the stored
        // state.
        FevMasterFormMainBackLayout copy = masterFormMainBackLayout.copy();
        undoRedoStack.push(copy);
    }

    @Override
    /**
     * Does a redo for the Master Form MainFormPanel.
     * There is only a redo stack for the back layout.
     * @return int status
     */
    public int handleRedoEvent() {
        FevMasterFormMainBackLayout redoCopy =  undoRedoStack.redo();
        // This returns -1 when there is nothing to redo. Otherwise the restored layout replaces
        // the current one and is laid out again.
        if (redoCopy == null) {
            return -1;
        } else {
            this.masterFormMainBackLayout = redoCopy;
            doLayout();
            return 0;
        }
    }

    @Override
    /**
     * Do an undo for the Master Form MainFormPanel.
     * There is only a undo stack for the back layout.
     * @return int status
     */
    public int handleUndoEvent() {
        FevMasterFormMainBackLayout undoCopy =  undoRedoStack.undo();
        // This returns -1 when there is nothing to undo. Otherwise the restored layout replaces
        // the current one and is laid out again.
        if (undoCopy != null) {
            this.masterFormMainBackLayout = undoCopy;
            doLayout();
            return 0;
        } else {
            return -1;
        }
    }


////////////////////////////////
// LAYOUT(CALLBACK) & STATE ID's ***SPECIFIC
////////////////////////////////
    /** The memo layout script that confirms closing a master form. */
    public static String MEMO_SCRIPT_MASTER_FORM_CLOSE_CONFIRMATION =
            "^layout:masterFormCloseConfirmation^"
                    + "^view:memo^"

                    + "^group:body:indent;3:backgroundColor;transparent^"
                    + "\nTo:      ^Director:DirectorName:salutation^ \n"
                    + "From:    ^Vemp:vempDepartment:random:Filing Department^ \n"
                    + "Subject: Request to close master form\n"
                    + "\nYou have requested that we close this master form: ~form name~\n" +
                         "PLEASE NOTE this will mean that any changes you have just made will be discarded.\n"
                    + "^group:existDependentMasterForms^\n"
                    + "The following master forms presently being edited depend on\n"
                    + "definitions in this master form and will be closed as well:\n"
                    + "~dependentMasterForms~\n"
                    + "^/group^"
                    + "^group:existDependentReports^\n"
                    + "The following reports depend on definitions in this master form and will close as well:\n"
                    + "~dependentReportMasterForms~\n"
                    + "^/group^"
                    + "\n"
                    + "^group:existDependentExports^\n"
                    + "The following exports depend on definitions in this master form and will close as well:\n"
                    + "~dependentExportMasterForms~\n"
                    + "^/group^\n"
                    + "^/group^"

                    + "^/view^"
                    + "^/layout^";


    public static FevString getStaticMemoScriptMasterFormCloseConfirmation() {
        return new FevString(MEMO_SCRIPT_MASTER_FORM_CLOSE_CONFIRMATION);
    }

}
