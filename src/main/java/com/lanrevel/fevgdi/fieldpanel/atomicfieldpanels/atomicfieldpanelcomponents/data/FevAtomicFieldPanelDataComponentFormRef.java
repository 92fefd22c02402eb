/*
 * Drives the data part of a form-reference field panel: it shows the referenced form's code as a
 * single line of text, with a select button beside it, and fills the field from a popup list of
 * candidate forms. getTOC lazily builds the candidate list from the selection form stack.
 * updateSelectedValue fetches the chosen member through a clerical-assignment request, and
 * handleGetDisplayListMemberReply writes its code and description into the field and its reference
 * component. close disposes the list and hands control back to the right clerk. The same object
 * serves the designer's layout script: it answers group visibility, proxies, chooser callbacks and
 * parse-context pushes. Those answers record the referenced form type and the selection form stack
 * in the field's ancillary data. Transaction references hide the text pane and keep only the
 * button, placed at the top-left.
 */
package com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.request.central.FevGetDisplayListMemberCentralRequest;
import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.atomicfielddata.FevFormRefAncillaryData;
import com.lanrevel.fev.ancillary.component.data.FevFormRefDataComponentData;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevatomic.reference.FevFormRef;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevforms.FevDataEntrySubForm;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevlist.FevFormContainer;
import com.lanrevel.fev.type.FevTypeParameterMasterFormSpec;
import com.lanrevel.fevgdi.cabinet.FevSelectionListContentsVariety;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.fieldcomponent.data.FevFormRefDataComponentClerk;
import com.lanrevel.fevgdi.clerk.fieldpanel.FevAtomicFieldPanelClerk;
import com.lanrevel.fevgdi.clerk.fieldpanel.list.FevListPanelClerk;
import com.lanrevel.fevgdi.clerk.formpanel.FevDataEntrySubFormPanelClerk;
import com.lanrevel.fevgdi.clerk.formpanel.FevTopLevelDataEntryFormPanelClerk;
import com.lanrevel.fevgdi.displaylist.FevCentralReferenceSelectorDisplayList;
import com.lanrevel.fevgdi.displaylist.FevDisplayListTOC;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevSingleLineTextDataEntryLayoutPane;
import com.lanrevel.fevgdi.fevguicomponent.button.FevButton;
import com.lanrevel.fevgdi.fevguicomponent.button.FevVectorIconButton;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevVectorIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.customvectoricons.FevSelectionListCustomVectorIcon;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelReferenceComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFormStackChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIMasterFormChooserState;
import com.lanrevel.fevgdi.selection.FevListSelectable;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevTextBlockExpressionResult;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPathComponent;
import com.lanrevel.fevparser.expression.form.FevMasterFormPath;
import com.lanrevel.fevparser.expression.formstack.FevFormStackExpression;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPath;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockTerm;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.displaytext.FevDataEntryDisplay;
import com.lanrevel.text.displaytext.FevSingleLineTextDataEntryDisplayFormRef;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.text.editingmessages.FevTextEditingMessage;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * Besides drawing the field, the overridden getTOC, getItemHeightInPixels,
 * getStartingStatefulText, getStartingCode, updateSelectedValue and close build, feed and tear
 * down the reference selection list. The layout callbacks further down answer the designer script
 * held in LAYOUT_SCRIPT.
 */
public class FevAtomicFieldPanelDataComponentFormRef extends FevAtomicFieldPanelDataComponent implements FevListSelectable
{
    /**
     * Used unchanged as the error ID of the incomplete-existing-form-default message, so that the
     * set and remove helpers can find that message again by ID.
     */
    public static final int INCOMPLETE_EXISTING_FORM_DEFAULT_ERROR_MESSAGE_ID_BASE = 2000;
    /**
     * Error ID of the missing-form-stack message. Setting it checks for this ID to avoid
     * duplicates, and removing it filters by the same ID.
     */
    public static final int FORM_STACK_MUST_BE_CHOSEN_FOR_REFERENCE_MESSAGE_ID_BASE = 3000;

    // begin instance data members
    private FevMasterFormPath masterFormPath; // used only for choice.
    /**
     * Cached result of setUpControllingFormRefField. It stays null when no controlling field was
     * found, and that null is what makes canReferenceBeChanged return true.
     */
    private FevFormRef controllingFormRefField;
    /**
     * Separates "not computed yet" from "computed and null", so the lookup runs at most once even
     * when controllingFormRefField stays null.
     */
    private boolean controllingFormRefFieldIsSetUp = false;
    /**
     * Kept package-private. Clearing it through setDisplayingReferenceSelectionList also removes
     * the selection page through the clerk.
     */
    boolean displayingReferenceSelectionList = false;
    private FevButton selectButton;
    /**
     * ID given to the select button so that the clerk's button handling can tell it apart.
     */
    private final static int BUTTON_ID_SELECT = 1900;
    /**
     * Used both as the button's margin from the component edges and as the horizontal room added
     * for the button in getSize.
     */
    public static final int BUTTON_GAP = 5;
    /**
     * Created lazily by getTOC through setUpDisplayList, then disposed and set to null by close,
     * so the next getTOC builds a fresh list.
     */
    private FevCentralReferenceSelectorDisplayList centralReferenceSelectorDisplayList;
    /**
     * Remembers the description expression the list was built with, including a default built when
     * the ancillary data holds none. getItemHeightInPixels falls back to it.
     */
    private FevTextBlockExpression displayListContentsDescriptionExpression;

    // end instance data members

    public FevAtomicFieldPanelDataComponentFormRef(FevAtomicFieldPanel parentAtomicFieldPanel, FevFormRefDataComponentData formRefDataComponentData)
    {
        super(parentAtomicFieldPanel, formRefDataComponentData);

        FevDBState dbState = parentAtomicFieldPanel.getAtomicField().getDBState();
        // The clerk must exist before createSelectButton runs, because the button is built with
        // getFevClerk().
        setFevClerk(new FevFormRefDataComponentClerk(this));
        // The cast requires the panel's atomic field to be a FevFormRef; any other type throws
        // ClassCastException here.
        FevFormRef formRef = (FevFormRef) getAtomicField();
        FevFormRefAncillaryData formRefAncillaryData = formRef.getFormRefAncillaryData();

        setTotallyControllingOfSubPanelVisibility(true);
        // The button goes to the top-left corner for a transaction reference and to the right edge
        // otherwise; see createSelectButton.
        createSelectButton(formRefAncillaryData.isReferencingATransaction(dbState), dbState);
        // Gives the designer's master form chooser an initial path that reflects any form type
        // already stored.
        constructMasterFormPath();
    }

    public boolean isDisplayingSelectionList()
    {
        return displayingReferenceSelectionList;
    }

    public void setDisplayingReferenceSelectionList(boolean displayingReferenceSelectionList)
    {
        // Turning the list off removes the selection page from the clerk before the flag is
        // cleared. Turning it on only sets the flag. close calls this with false after disposing
        // the list.
        if (!displayingReferenceSelectionList)
        {
            FevFormRefDataComponentClerk fevFormRefDataComponentClerk = (FevFormRefDataComponentClerk) getFevClerk();
            fevFormRefDataComponentClerk.removeReferenceSelectionPage();
        }
        this.displayingReferenceSelectionList = displayingReferenceSelectionList;
    }

    private void constructMasterFormPath()
    {
        // Builds the initial chooser path from the stored referenced top-level form type.
        FevFormRefAncillaryData formRefAncillaryData = getFormRefAncillaryData();

        FevString formTypeOfReferencedTopLevelForm = formRefAncillaryData.getFormTypeOfReferencedTopLevelForm();
        // With no referenced type yet, the path is built with 0 and no spec. Otherwise it is built
        // with 2 and a spec made from the type and the local master-form DB state.
        if (formTypeOfReferencedTopLevelForm == null)
        {
            masterFormPath = new FevMasterFormPath(0, null);
        }
        else
        {
            FevTypeParameterMasterFormSpec masterFormSpec = new FevTypeParameterMasterFormSpec(formTypeOfReferencedTopLevelForm, FevLocalMain.getLocalMain().getMasterFormDBState());
            masterFormPath = new FevMasterFormPath(2, masterFormSpec);
        }
    }

    public FevFormRef getFormRef()
    {
        // Every accessor below goes through this cast of the panel's atomic field.
        return (FevFormRef) getAtomicField();
    }

    public FevString getReferencedFormType()
    {
        // May return null while no referenced form type has been chosen, as
        // constructMasterFormPath checks.
        return getFormRef().getFormRefAncillaryData().getFormTypeOfReferencedTopLevelForm();
    }

    /**
     * Returns the base constant unchanged; both message helpers use it as the message's error ID.
     */
    public int getIncompleteExistingFormDefaultErrorMessageID()
    {
        return INCOMPLETE_EXISTING_FORM_DEFAULT_ERROR_MESSAGE_ID_BASE;
    }

    public int getFormStackMustBeChosenForReferenceMessageID()
    {

        return FORM_STACK_MUST_BE_CHOSEN_FOR_REFERENCE_MESSAGE_ID_BASE;
    }

    public FevFormRefAncillaryData getFormRefAncillaryData()
    {
        return getFormRef().getFormRefAncillaryData();
    }

    @Override
    protected void specializedSetup()
    {
        // Builds the initial text display and the text pane for the field.
        FevFormRef formRef = (FevFormRef) getAtomicField();
        FevDBState dbState = formRef.getDBState();
        FevFormRefAncillaryData formRefAncillaryData = formRef.getFormRefAncillaryData();
        FevFormRefDataComponentData formRefDataComponentData = formRefAncillaryData.getFormRefDataComponentData();
        FevStatefulText statefulText = getAtomicField().getStatefulText();
        // When the field already holds a non-empty code of a referenced form, the display shows
        // that code passed through the component data's transformation. It keeps the field's own
        // edit state rather than its stateful text. A null or empty code keeps the field's
        // stateful text.
        if (formRef.getCodeOfReferencedDataEntryForm() != null && formRef.getCodeOfReferencedDataEntryForm().length() > 0)
        {
            FevString transformedCodeOfReferencedDataEntryForm = formRefDataComponentData.getTransformedData(formRef.getCodeOfReferencedDataEntryForm());
            statefulText = new FevStatefulText(transformedCodeOfReferencedDataEntryForm, formRef.getFieldEditState());
        }
        // The display is built in mode 0, with its validity taken from the field's edit state.
        FevSingleLineTextDataEntryDisplayFormRef dataEntryDisplayFormRef = new FevSingleLineTextDataEntryDisplayFormRef(statefulText, getAtomicField().getEditSpec(), getAtomicField().getFieldEditState().isValid(), 0, getFont());
        // Creates, sizes, positions and registers the pane; see createTextLayoutPane.
        createTextLayoutPane(dataEntryDisplayFormRef, dbState);
        // Transaction references show no text, so the pane stays hidden and only the select button
        // is visible.
        if (formRefAncillaryData.isReferencingATransaction(dbState))
        {
            textLayoutPane.setVisible(false);
        }
    }

    @Override
    public void setText(FevString text)
    {
        // this is where the code gets set.
        FevSingleLineTextDataEntryDisplayFormRef dataEntryDisplayFormRef = new FevSingleLineTextDataEntryDisplayFormRef(new FevStatefulText(text, 0), getAtomicField().getEditSpec(), getAtomicField().getFieldEditState().isValid(), 0, getFont());
        // The new text always carries edit state 0, while validity is copied from the field.
        // Replacing the display alone does not redraw it, so the component is invalidated next.
        textLayoutPane.setDataEntryDisplay(dataEntryDisplayFormRef);
        invalidateTextComponent();
    }

    @Override
    protected void createTextLayoutPane(FevDataEntryDisplay dataEntryDisplayFormRef, FevDBState dbState)
    {
        // The downcast requires the display to be a FevSingleLineTextDataEntryDisplayFormRef;
        // every caller in this class builds one.
        textLayoutPane = new FevSingleLineTextDataEntryLayoutPane(this, (FevSingleLineTextDataEntryDisplayFormRef) dataEntryDisplayFormRef);
        // The pane's size comes from the component data's spec-and-layout calculation for the
        // given DB state, not from the text's own measurement.
        FevDimension displayDataSize = componentData.getSizeCalculatedFromSpecAndLayout(dbState);
        textLayoutPane.setSize(displayDataSize);
        textLayoutPane.setVisible(true);
        textLayoutPane.setPosition(0, 0);
        // Registers the pane so that the clerk manages it once clerked; its visibility here may be
        // overridden later for transaction references.
        addManagedClerkedSubPanelWhenClerked(textLayoutPane);
    }

    @Override
    public FevDimension getSize()
    {
        // Until the constructor has set the clerk, a fixed placeholder size of 30 by 15 is
        // returned.
        if (getFevClerk() == null)
        {
            // not fully initialized yet.

            return new FevDimension(30, 15);
        }
        // When expanded, the base size is used with no allowance for the button.
        if (isExpanded())
        {
            return super.getSize();
        }
        else if (isReferencingTransaction())
        {
            // A transaction reference shows only the button, 20 pixels high. The width is the
            // button width plus BUTTON_GAP on each side: a 12-pixel button gives 12 + 10 = 22 by
            // 20. Before the button exists, 30 by 20 is used.
            if (selectButton == null)
            {
                return new FevDimension(30, 20);
            }
            else
            {
                int selectButtonWidth = selectButton.getScaledWidth();
                int buttonWidthAllowance = selectButtonWidth + 10;
                return new FevDimension(buttonWidthAllowance, 20);
            }
        }
        else
        {
            // For an entity reference, the data size is passed to resize with the button width
            // plus BUTTON_GAP as width and 0 as height. For example, a 12-pixel button gives 17
            // and 0.
            if (selectButton == null || textLayoutPane == null)
            {
                // not all the way initialized yet.
                return new FevDimension(30, 20);
            }
            else
            {
                FevDimension dataSize = super.getSize();
                int selectButtonWidth = selectButton.getScaledWidth();
                int buttonWidthAllowance = selectButtonWidth + BUTTON_GAP;
                return dataSize.resize(buttonWidthAllowance, 0);
            }
        }
    }

    private void createSelectButton(boolean transactionReference, FevDBState dbState)
    {
        // Disposes any earlier button so that repeated calls do not leave an old button attached.
        if (selectButton != null)
        {
            selectButton.dispose();
        }

        // The icon fill uses the selection-button colour from the component data.
        FevColor selectionButtonColor = getFormRefAncillaryData().getFormRefDataComponentData().getFormRefSelectionButtonColor();
        FevVectorIcon buttonIcon = new FevSelectionListCustomVectorIcon(this, new FevFill(true, selectionButtonColor, 0, null, null));

        selectButton = new FevVectorIconButton(this, getFevClerk(), buttonIcon);

        selectButton.setVisible(true);
        // All the size and position arithmetic here and in getSize uses the scaled width produced
        // by this factor.
        selectButton.setScaleFactor(0.15f);
        selectButton.setButtonID(BUTTON_ID_SELECT);

        // Transaction buttons sit BUTTON_GAP in from the top-left corner. Otherwise the right edge
        // is kept BUTTON_GAP from the component's right edge: a width of 200 and a 12-pixel button
        // give x = 200 - 5 - 12 = 183.
        if (transactionReference)
        {
            selectButton.setPosition(BUTTON_GAP, BUTTON_GAP);
        }
        else
        {

            componentData.getSizeCalculatedFromSpecAndLayout(dbState);
            int x = this.getWidth() - BUTTON_GAP - selectButton.getScaledWidth();
            selectButton.setPosition(x, BUTTON_GAP);
        }
    }

    @Override
    public void enterEditState(int previousState)
    {
        // Reads the DB state before the base class changes state.
        FevFormRef formRef = (FevFormRef) getAtomicField();
        FevDBState dbState = formRef.getDBState();
        super.enterEditState(previousState);

        FevString formTypeOfReferencedForm = getFormRef().getFormTypeOfReferencedForm();
        final FevString maskTextForDisplay;
        // With no referenced form type, the mask shows "????". Otherwise the component data
        // supplies a mask text for the current DB state.
        if (formTypeOfReferencedForm == null || formTypeOfReferencedForm.length() <= 0)
        {
            // not initialized yet.
            maskTextForDisplay = new FevString("????");
        }
        else
        {
            maskTextForDisplay = getFormRef().getFormRefAncillaryData().getFormRefDataComponentData().getMaskTextForDisplay(dbState);
        }
        // In edit state the layout follows the current type: a transaction reference hides the
        // text and moves the button to the top-left, while an entity reference shows the text.
        if (isReferencingTransaction())
        {
            textLayoutPane.setVisible(false);
            if (selectButton != null)
            {
                selectButton.setPosition(BUTTON_GAP, BUTTON_GAP);
            }
        }
        else
        {
            textLayoutPane.setVisible(true);
        }
        if (selectButton != null)
        {
            selectButton.setVisible(true);
        }
        // The layout is rebuilt from the mask text with edit state 0, not from the field's value.
        relayoutComponent(new FevStatefulText(maskTextForDisplay, 0), 0);
    }

    @Override
    public void enterExpandedParentState(int previousState)
    {
        super.enterExpandedParentState(previousState); // calls parent method.
    }

    @Override
    public void enterExpandedSubPanelState(int previousState)
    {
        // Shows the button again after the base class has changed state. The constructor always
        // creates the button, so it is not null here.
        super.enterExpandedSubPanelState(previousState);
        selectButton.setVisible(true);
    }

    @Override
    protected void specializedExpand(int outlineX, int outlineY)
    {
        // After the base expansion, the button is shifted by the outline offset so that it keeps
        // its place relative to the expanded outline.
        super.specializedExpand(outlineX, outlineY);
        selectButton.setVisible(true);
        selectButton.setPosition(selectButton.getPosition().translate(outlineX, outlineY));
    }

    @Override
    protected FevDataEntryDisplay createSingleLineTextLayout(boolean valid, int mode, FevStatefulText statefulText)
    {
        // Factory used by the base class. It always returns the form-reference display type, which
        // the pane's downcast in createTextLayoutPane requires.
        return new FevSingleLineTextDataEntryDisplayFormRef(statefulText, getAtomicField().getEditSpec(), valid, mode, getFont());
    }

    public FevSingleLineTextDataEntryDisplayFormRef getSingleLineTextDataEntryDisplay()
    {
        // Builds a display in mode 2 for the field's current value.
        FevFormRef formRef = (FevFormRef) getAtomicField();
        FevFormRefAncillaryData formRefAncillaryData = formRef.getFormRefAncillaryData();
        FevFormRefDataComponentData formRefDataComponentData = formRefAncillaryData.getFormRefDataComponentData();
        FevStatefulText statefulText = getAtomicField().getStatefulText();
        boolean newForm = getAtomicField().getContainingDataEntryTopFormForm().isNewForm();
        boolean editStarted = formRef.isEditStarted();
        // The transformed code replaces the field's text only for an existing form whose field has
        // not started editing and holds a non-empty code. A new form, or an edit already under
        // way, shows the field's own stateful text.
        if (!newForm && !editStarted && formRef.getCodeOfReferencedDataEntryForm() != null && formRef.getCodeOfReferencedDataEntryForm().length() > 0)
        {
            FevString transformedCodeOfReferencedDataEntryForm = formRefDataComponentData.getTransformedData(formRef.getCodeOfReferencedDataEntryForm());
            statefulText = new FevStatefulText(transformedCodeOfReferencedDataEntryForm, formRef.getFieldEditState());
        }
        return new FevSingleLineTextDataEntryDisplayFormRef(statefulText, getAtomicField().getEditSpec(), getAtomicField().getFieldEditState().isValid(), 2, getFont());
    }

    @Override
    public void specializedEnterDataEntryState()
    {
        // Shows the button, reloads the displayed value, and for entity references only, switches
        // the text pane and its cursor into data-entry mode.
        selectButton.setVisible(true);
        FevDBState dbState = getFormRef().getDBState();
        refreshValue();
        // Transaction references have no visible text pane, so they get no text cursor.
        if (!getFormRef().getFormRefAncillaryData().isReferencingATransaction(dbState))
        {
            textLayoutPane.setDataEntryDisplayToDataEntryMode();
            getSingleLineTextDataEntryPane().getTextCursorPane().enterDataEntryMode();
        }

        // Invalidates the component so the data-entry display is redrawn.
        invalidateTextComponent();
    }

    public void enterDataEntrySelectionState()
    {
        // Enters data-entry state through the inherited path, with no selection-specific step.
        enterDataEntryState();
    }

    @Override
    public void specializedEnterDisplayState()
    {

        // Displays the field's reference text block in the reference component when the parent
        // panel has one, and hides the select button because display state offers no selection.
        FevTextBlock referenceTextBlock = getFormRef().getReferenceTextBlock();
        FevAtomicFieldPanelReferenceComponent referenceComponent = getParentAtomicFieldPanel().getReferenceComponent();
        if (referenceComponent != null)
        {
            referenceComponent.setTextBlock(referenceTextBlock);
        }

        if (selectButton != null)
        {
            selectButton.setVisible(false);
        }
    }

    @Override
    public void specializedEnterDataEntryNoFocusState()
    {
        // Like data-entry state, but only shows the button and refreshes the value, with no switch
        // to data-entry mode and no cursor change.
        selectButton.setVisible(true);
        refreshValue();
    }

    @Override
    public FevEditingMessages handleExpandedInputEvent(FevInputEvent inputEvent)
    {
        // Input events in the expanded state go through the same handler as in the normal state.
        return handleInputEvent(inputEvent);
    }

    public void refreshValue()
    {
        FevFormRef formRef = getFormRef();
        FevDBState dbState = formRef.getDBState();
        // transaction references show no text, so no update is necessary.
        if (!getFormRefAncillaryData().isReferencingATransaction(dbState))
        {

            // Unlike specializedSetup, this always shows the field's stateful text rather than the
            // transformed code, in mode 0, with validity from the field's edit state.
            FevSingleLineTextDataEntryDisplayFormRef dataEntryDisplay = new FevSingleLineTextDataEntryDisplayFormRef(getAtomicField().getStatefulText(), getAtomicField().getEditSpec(), getAtomicField().getFieldEditState().isValid(), 0, getFont());
            textLayoutPane.setDataEntryDisplay(dataEntryDisplay);
            invalidateTextComponent();
        }
    }

    private void setUpDisplayList(FevExecutionContext executionContext)
    {
        // Builds the stack expression over the selection form stack, chooses how each list item is
        // described, and creates and initializes the list.
        FevFormRefAncillaryData formRefAncillaryData = getFormRef().getFormRefAncillaryData();
        FevMasterForm referencedMasterForm = formRefAncillaryData.getReferencedMasterForm(getAtomicField().getDBState());

        // The candidates come from the form stack path chosen in the designer's formStackChooser,
        // not from the referenced master form directly.
        FevFormStackExpression referencedFormsFormStackExpression = new FevFormStackExpression(null, getFormRefAncillaryData().getSelectionMasterFormFormStackPath());
        referencedFormsFormStackExpression.setIncludeVoidsFlag(true);

        // A description expression stored in the ancillary data is used as given. Only when none
        // is stored is a default derived from the referenced master form's description field.
        FevTextBlockExpression contentsDescriptionExpression = getFormRefAncillaryData().getReferencedFormDescriptionExpression();
        if (contentsDescriptionExpression == null)
        {
            // create a default for the list.
            contentsDescriptionExpression = new FevTextBlockExpression(null);
            // The description field is found by the index held in the reference component data,
            // and looked up in the referenced master form.
            int indexOfReferenceDescription = getFormRef().getFormRefAncillaryData().getReferenceComponentData().getIndexOfDescriptionField();
            FevField field = referencedMasterForm.getFieldFromForm(indexOfReferenceDescription);
            int referencedDescriptionWidth = 0;
            // A description field yields a one-term expression. It is sized to the description's
            // calculated width by the font height, and its single term at (0, 0) points through a
            // field path at that field.
            if (field.isDescription())
            {
                FevDescription description = (FevDescription) referencedMasterForm.getFieldFromForm(indexOfReferenceDescription);
                referencedDescriptionWidth = description.getDescriptionAncillaryData().getSizeCalculatedFromSpecAndLayout(getFormRef().getDBState()).getWidth();
                contentsDescriptionExpression.setPixelSize(new FevDimension(referencedDescriptionWidth, getFont().getHeight()));
                FevTextBlockTerm descriptionTextBlockTerm = new FevTextBlockTerm(null, 100);
                FevMasterFormFieldPath descriptionMasterFormFieldPath = new FevMasterFormFieldPath();
                FevMasterFormFieldPathComponent descriptionMasterFormFieldPathComponent = new FevMasterFormFieldPathComponent(referencedMasterForm, indexOfReferenceDescription, false);
                descriptionMasterFormFieldPath = descriptionMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(descriptionMasterFormFieldPathComponent, 4);
                FevFieldExpression descriptionFieldExpression = new FevFieldExpression(contentsDescriptionExpression, descriptionMasterFormFieldPath);
                descriptionTextBlockTerm.setFieldExpression(descriptionFieldExpression);
                descriptionTextBlockTerm.setPosition(new FevPoint(0, 0));
                contentsDescriptionExpression.addTextBlockTerm(descriptionTextBlockTerm);
            }
            else if (field.isDefinitionField())
            {
                FevDefinitionField definitionField = (FevDefinitionField) field;
                FevExpression expression = definitionField.getDefinitionExpression();
                if (expression.isTextBlockExpression())
                {
                    contentsDescriptionExpression = (FevTextBlockExpression) expression;
                }
                else
                {
                    Log.fatal("Expecting text block expression. Found: %s", expression.getClassName());
                }

            }
            else
            {
                Log.fatal("Expecting either FevDescription or FevDefinition. Found: %s", field.getClassName());
            }

        }

        // Stored before the height check so that getItemHeightInPixels can fall back to the same
        // expression the list uses. An item height of 0 is rejected through Log.fatal.
        displayListContentsDescriptionExpression = contentsDescriptionExpression;
        int itemHeightInPixels = contentsDescriptionExpression.getPixelSize().getHeight();
        if (itemHeightInPixels == 0)
        {
            Log.fatal("Cannot have 0 size items.");
        }
        // The list gets the field, the candidate stack expression and the item description, and is
        // initialized with the caller's execution context.
        centralReferenceSelectorDisplayList = new FevCentralReferenceSelectorDisplayList(getFormRef(), referencedFormsFormStackExpression, contentsDescriptionExpression);
        centralReferenceSelectorDisplayList.initialize(executionContext);
    }

    @Override
    public int getItemHeightInPixels()
    {
        // Prefers the expression stored in the ancillary data and otherwise uses the one saved by
        // setUpDisplayList. With neither present, the call throws NullPointerException, so getTOC
        // must run first when no expression is stored.
        FevTextBlockExpression contentsDescriptionExpression = getFormRefAncillaryData().getReferencedFormDescriptionExpression();
        if (contentsDescriptionExpression == null)
        {
            contentsDescriptionExpression = displayListContentsDescriptionExpression;
        }
        return contentsDescriptionExpression.getPixelSize().getHeight();

    }

    @Override
    public FevDisplayListTOC getTOC(FevExecutionContext executionContext)
    {
        // Builds the list on first use, or again after close has set it to null.
        if (centralReferenceSelectorDisplayList == null)
        {
            setUpDisplayList(executionContext);
        }

        return centralReferenceSelectorDisplayList.getTOC();
    }

    public int getIndexFromFormCode(FevString formCode)
    {
        return 0;
    }

    @Override
    public void clearEditingMessages()
    {
        getFormRef().clearEditingMessages();
    }

    @Override
    public FevStatefulText getStartingStatefulText()
    {

        // Gives the list its starting text: the transformed code of the current reference, or
        // empty.
        FevFormRef formRef = getFormRef();

        formRef.getContainingDataEntryTopFormForm().isNewForm();
        boolean editStarted = formRef.isEditStarted();
        FevStatefulText selectorStatefulText;
        // Uses the same rule as getSingleLineTextDataEntryDisplay: an existing form, editing not
        // started, and a non-empty code give the transformed code with the field's edit state.
        // Every other case gives empty text with edit state 0.
        if (!getDataEntryTopForm().isNewForm() && !editStarted && formRef.getCodeOfReferencedDataEntryForm() != null && formRef.getCodeOfReferencedDataEntryForm().length() > 0)
        {
            FevString transformedCodeOfReferencedDataEntryForm = formRef.getFormRefAncillaryData().getFormRefDataComponentData().getTransformedData(formRef.getCodeOfReferencedDataEntryForm());
            selectorStatefulText = new FevStatefulText(transformedCodeOfReferencedDataEntryForm, formRef.getFieldEditState());
        }
        else
        {
            selectorStatefulText = new FevStatefulText(FevString.EMPTY, 0);
        }
        return selectorStatefulText;
    }

    @Override
    public boolean updateSelectedValue(int selectedIndex)
    {
        FevFormRef formRef = getFormRef();

        // The request goes through the clerical assignment of the top-level data-entry form panel
        // that contains this field.
        FevExecutionContext executionContext = formRef.getContainingTopLevelDataEntryForm().getExecutionContext();
        FevClericalAssignment clericalAssignment = executionContext.getTopLevelDataEntryFormPanelAssignment();

        FevGetDisplayListMemberCentralRequest displayListMemberRequest = new FevGetDisplayListMemberCentralRequest(selectedIndex);

        // Reply notification is requested before the request is assigned, so that getReplyRequest
        // can return the reply.
        displayListMemberRequest.setNotifyUponReply(true);

        clericalAssignment.assignRequest(displayListMemberRequest);
        // waits until a reply is posted.
        FevGetDisplayListMemberCentralRequest replyDisplayListMemberRequest = (FevGetDisplayListMemberCentralRequest) clericalAssignment.getReplyRequest();
        // Only the first member of the reply's form set is checked, so the set must hold at least
        // one member or get(0) throws IndexOutOfBoundsException.
        FevString replyFormType = replyDisplayListMemberRequest.getFormSetMember().get(0).getDataEntryTopForm().getFormType();
        // A member whose top form type differs from the referenced form type is refused with
        // false, and the field is left unchanged. A match is applied through
        // handleGetDisplayListMemberReply and returns true.
        if (!getFormRef().getFormTypeOfReferencedForm().equals(replyFormType))
        {
            // user tries to choose from wrong typed form stack member
            return false;
        }
        handleGetDisplayListMemberReply(replyDisplayListMemberRequest);
        return true;
    }

    @Override
    public FevString getStartingCode()
    {
        // Returns the raw stored code, which is neither transformed nor guaranteed non-null.
        return getFormRef().getCodeOfReferencedDataEntryForm();
    }

    @Override
    public void close()
    {
        // Makes the field panel's clerk active again in its manager and puts it back into
        // data-entry state.
        FevAtomicFieldPanelClerk atomicFieldPanelClerk = (FevAtomicFieldPanelClerk) getAtomicField().getAtomicFieldPanel().getFevClerk();
        atomicFieldPanelClerk.getManager().setActiveSubClerk(atomicFieldPanelClerk);

        atomicFieldPanelClerk.setMachineStateExplicitly(FevClerk.STATE_DATA_ENTRY);
        // Inside a subform, the top-level form panel's clerk is pointed at the nearest
        // FevListPanelClerk above. The walk assumes such a clerk exists somewhere up the manager
        // chain.
        if (atomicFieldPanelClerk.getManager() instanceof FevDataEntrySubFormPanelClerk)
        {
            FevClerk listPanelClerk = atomicFieldPanelClerk.getManager();
            while (!(listPanelClerk instanceof FevListPanelClerk))
            {
                listPanelClerk = listPanelClerk.getManager();
            }
            FevTopLevelDataEntryFormPanelClerk topLevelDataEntryFormPanelClerk = (FevTopLevelDataEntryFormPanelClerk) getDataEntryTopFormPanel().getFevClerk();
            topLevelDataEntryFormPanelClerk.setActiveSubClerk(listPanelClerk);
        }
        // The list must still exist here. Disposing it and setting it to null makes the next
        // getTOC rebuild it, and clearing the flag removes the selection page.
        centralReferenceSelectorDisplayList.dispose();
        centralReferenceSelectorDisplayList = null;
        setDisplayingReferenceSelectionList(false);
    }

    public void handleGetDisplayListMemberReply(FevGetDisplayListMemberCentralRequest displayListMemberCentralRequest)
    {
        // Applies a chosen list member to this field: it stores the code, builds the reference
        // description, marks the value valid, and moves focus back to the field panel.
        FevFormRef formRef = getFormRef();
        FevDBState dbState = formRef.getDBState();
        FevExecutionContext executionContext = formRef.getContainingTopLevelDataEntryForm().getExecutionContext();

        ArrayList<FevFormContainer> formSetContainers = displayListMemberCentralRequest.getFormSetMember();
        FevFormContainer formContainer = formSetContainers.get(0);

        FevDataEntryTopForm dataEntryTopForm = formContainer.getDataEntryTopForm();
        // The field stores only the chosen form's code; its description is rebuilt from that form
        // below.
        formRef.setCodeOfReferencedDataEntryForm(dataEntryTopForm.getFormCode());

        // The description field is found in the chosen form by the label held in the reference
        // component data for the current DB state.
        FevString labelOfDescriptionField = getFormRefAncillaryData().getReferenceComponentData().getLabelOfDescriptionField(dbState);

        FevField field = dataEntryTopForm.getFieldFromForm(labelOfDescriptionField);
        FevTextBlock textBlock = null;
        // A description field gives its text for the current locale, drawn in the reference
        // component's font.
        if (field.isDescription())
        {
            FevString descriptionString = ((FevDescription) field).getStatefulTextForCurrentLocale().getText();
            textBlock = new FevTextBlock(descriptionString, formRef.getFormRefAncillaryData().getReferenceComponentData().getComponentFont());
        }
        else if (field.isDefinitionField())
        {
            // text block should appear after eval.
            executionContext.pushFormContext(dataEntryTopForm);
            FevDefinitionField definitionField = (FevDefinitionField) field;
            FevExpression definitionExpression = definitionField.getDefinitionExpression();
            FevTextBlockExpressionResult textBlockExpressionResult = null;
            // Only a text-block result type is evaluated; for any other type textBlock stays null.
            // A FevReferenceException is shown as its own text in the reference component's font.
            if (definitionExpression.getTypeOfExpressionResult(executionContext.getDBState()).isTextBlockType())
            {
                try
                {
                    FevExpressionResult result = definitionExpression.eval(executionContext);
                    textBlockExpressionResult = (FevTextBlockExpressionResult) result;
                    textBlock = textBlockExpressionResult.getTextBlockResult();

                }
                catch (FevReferenceException e)
                {
                    textBlock = new FevTextBlock(e.toFevString(), formRef.getFormRefAncillaryData().getReferenceComponentData().getComponentFont());
                }
            }
            executionContext.popFormContext();
        }
        else
        {
            Log.fatal("Expecting either description or text block definition. Found: %s(%s)", field.getLabel(), field.getClassName());
        }

        // The reference component's text is set before the value is validated and stored.
        formRef.getAtomicFieldPanel().getReferenceComponent().setTextBlock(textBlock);
        formRef.executeOnValidityProcedure();
        FevStatefulText statefulText = formRef.getStatefulText();
        // The field's edit state is copied with its validity flag set to true before the value is
        // stored back.
        statefulText = statefulText.getCopyWithUpdatedEditState(statefulText.getEditState().updateValidityFlag(true));
        formRef.setValueFromStatefulText(statefulText);
        FevAtomicFieldPanelDataComponent atomicFieldPanelDataComponent = formRef.getAtomicFieldPanel().getAtomicFieldPanelDataComponent();
        // The data component re-enters data-entry state and the reference component enters display
        // state (7), so that both redraw with the new value.
        atomicFieldPanelDataComponent.enterDataEntryState();
        formRef.getAtomicFieldPanel().getReferenceComponent().enterDisplayState(7);
        FevClerk atomicFieldPanelClerk = formRef.getAtomicFieldPanel().getFevClerk();
        FevForm form = formRef.getAtomicFieldPanel().getParentFormPanel().getForm();
        // The field panel's clerk becomes the active sub-clerk of whichever form panel holds it,
        // the top-level form's panel or the subform's panel.
        if (form.isTopLevel())
        {
            FevDataEntryTopForm topDataEntryForm = (FevDataEntryTopForm) form;
            topDataEntryForm.getDataEntryFormPanel().getFevClerk().setActiveSubClerk(atomicFieldPanelClerk);
        }
        else
        {
            FevDataEntrySubForm dataEntrySubForm = (FevDataEntrySubForm) form;
            dataEntrySubForm.getDataEntrySubFormPanel().getFevClerk().setActiveSubClerk(atomicFieldPanelClerk);
        }
    }

    private void setUpControllingFormRefField()
    {
        // The lookup runs only for a master form that is not new and that has a controlling master
        // form.
        FevMasterForm controllingMasterForm = getControllingMasterForm();
        if (!getMasterForm().isNewMasterForm() && controllingMasterForm != null)
        {
            // The controlling field is the one at the same index that this field's label has in
            // its own master form. It is kept only when that index exists in the controlling
            // master form.
            int fieldIndex = getMasterForm().getFieldIndex(getAtomicField().getLabel());
            if (controllingMasterForm.doesFieldIndexExist(fieldIndex))
            {
                FevField controllingField = controllingMasterForm.getFieldFromForm(fieldIndex);
                // A field of another type at that index is reported through Log.fatal before the
                // cast.
                if (!(controllingField instanceof FevFormRef))
                {
                    Log.fatal("Expecting controlling field to be FevFormRef. Found: %s", controllingField.getClassName());
                }
                controllingFormRefField = (FevFormRef) controllingField;
            }
        }
        // Set in every case, so the lookup is not repeated even when no controlling field was
        // found.
        controllingFormRefFieldIsSetUp = true;
    }

    private boolean dataFormsExist()
    {
        return getControllingMasterForm() != null;
    }

    private boolean canReferenceBeChanged()
    {
        // Computes the controlling field on first use. The reference can change only when none
        // exists; this decides whether referenceChoiceGroup or referenceChosenGroup is shown,
        // never both.
        if (!controllingFormRefFieldIsSetUp)
        {
            setUpControllingFormRefField();
        }
        return controllingFormRefField == null;
    }

    /**
     * Designer layout for the field. Group IDs here are answered by
     * getGroupVisibilityFromLayoutableObject, the chooser IDs by the chooser callbacks, the
     * subordinateLayout IDs by layoutSubordinate, and the "update parse context" groups by the
     * push and pop methods. The two formStackChooser lines share one ID, and at most one of their
     * groups is visible at a time.
     */
    private static String LAYOUT_SCRIPT =
        "^layout:FormRefDataComponent^"
        + "^view:init^"
        + "^group:margin:indent;3:backgroundColor;transparent^"
        + "^group:title:fontcolor;Create Field Widget Font Color:fontsize;3^FORM REFERENCE SPECIFIER^/group^\n\n"
        + "Label: ~fieldLabel~\n"
        + "^group:referenceChoiceGroup^\n\n"
        + "Form Reference: ^MasterFormChooser:referencedForm:Select a form^\n\n"
        + "^/group^"
        + "^group:referenceChosenGroup^\n\n"
        + "This field is referencing the form: ~referencedFormName~\n\n"
        + " It has been used in a data form and cannot be changed. \n\n"
        + "^/group^"
        + "^group:requiresExistingFormDefaultGroup^\n\n"
        + "This field is being added but there are existing data forms.\n"
        + "A default for the existing forms is required: \n"
        + "    ^dataEntry:entityExistingFormDefault:code^  \n"
        + "\n"
        + "^/group^"
        + "^group:subFormGroup:update parse context^\n"
        + "^group:transactionReferenceGroup^"
        + "You have specified a reference to a transaction\n"
        + "This requires a form stack of those transactions to choose from:\n"
        + "      ^formStackChooser:referenceCandidatesFormStackChooser:dependent allows self reference:Select a form stack^\n"
        + "^/group^"
        + "\n^group:entityReferenceGroup^"
        + "You have specified a reference to an entity\n"
        + "This requires a form stack of those entities to choose from:\n"
        + "      ^formStackChooser:referenceCandidatesFormStackChooser:dependent:Select a form stack^\n"
        + "^/group^"
        + "^group:contentsDescriptionGroup:update parse context^"
        + " ContentDescription: ^subordinateLayout:contentDescription:static^\n"
        + "\n"
        + "Formatting info for the pop up selection list:  ^subordinateLayout:selectionListVariety^"
        + "^/group^"
        + "^/group^"
        + "\n\n"
        + "Formatting info for this component: \n^subordinateLayout:baseComponentData^"
        + "\n\n"
        + "^/group^"
        + "^/view^"
        + "^/layout^";

    /**
     * The last form stack path that pointed to a selected stack. handleFormStackSelectedClick
     * compares a new selection's form type with it to decide whether the stored description
     * expression must be dropped.
     */
    private FevMasterFormFormStackPath previousMasterFormFormStackPath;

    /**
     * Message texts looked up by key under the layout name returned by getMessageLayoutID; that
     * name must match the layout named at the start of this script.
     */
    private final static String MESSAGE_SCRIPT = "^layout:FormRefDataComponentMessages^^view:messages^^message:invalid existing form entity:There is no ~referencedFormName~ form with code ~entity form code~.^^message:existingFormDefaultMustBeCompletelyEntered:The existing form default \nmust be entered in full.^^message:formStackMustBeChosenForReference:The selection form stack has not been chosen for this reference.^^message:selectButtonText:SELECT^^/view^^/layout^";

    @Override
    public FevString getLayoutScript()
    {
        // Each call returns a new FevString over the same constant script.
        return new FevString(LAYOUT_SCRIPT);
    }

    public static FevString getStaticLayoutScript()
    {
        return new FevString(LAYOUT_SCRIPT);
    }

    private boolean isReferencingTransaction()
    {
        // Without a stored form type, the field counts as an entity reference. Otherwise the
        // answer comes from the master form of that type in the field's DB state.
        if (!getFormRefAncillaryData().hasFormType())
        {
            return false;
        }
        FevString formType = getFormRefAncillaryData().getFormTypeOfReferencedTopLevelForm();
        FevDBState dbState = getAtomicField().getDBState();
        return FevLocalMain.getLocalMain().getMasterForm(formType, dbState).isTransactionMasterForm();
    }

    public void setReferencedFormFromSelection(FevString formCode)
    {
        // Stores the code and then asks the field for its reference text block, so the reference
        // component shows the description that belongs to the new code.
        getFormRef().setCodeOfReferencedDataEntryForm(formCode);
        FevTextBlock referenceTextBlock = getFormRef().getReferenceTextBlock();
        getAtomicField().getAtomicFieldPanel().getReferenceComponent().setTextBlock(referenceTextBlock);
    }

    @Override
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID)
    {
        // Group IDs are compared ignoring case. IDs not listed here are passed to the base class.
        if (groupID.equalsIgnoreCase("margin"))
        {
            return true;
        }
        else if (groupID.equalsIgnoreCase("title"))
        {
            return true;
        }
        else if (groupID.equalsIgnoreCase("transactionReferenceGroup"))
        {
            return isReferencingTransaction() && getFormRefAncillaryData().hasFormType();
        }
        else if (groupID.equalsIgnoreCase("entityReferenceGroup"))
        {
            return !isReferencingTransaction() && getFormRefAncillaryData().hasFormType();
        }
        else if (groupID.equalsIgnoreCase("referenceChoiceGroup"))
        {
            return canReferenceBeChanged();
        }
        else if (groupID.equalsIgnoreCase("requiresExistingFormDefaultGroup"))
        {
            return false;
        }
        else if (groupID.equalsIgnoreCase("referenceChosenGroup"))
        {
            return !canReferenceBeChanged();
        }
        else if (groupID.equalsIgnoreCase("contentsDescriptionGroup"))
        {
            if (!getFormRefAncillaryData().hasFormType())
            {
                return false;
            }

            return getFormRefAncillaryData().getSelectionMasterFormFormStackPath().isPointingToAFormStack();
        }
        else if (groupID.equalsIgnoreCase("subFormGroup"))
        {
            return true;
        }
        return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
    }

    @Override
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName)
    {
        // The proxy name is matched including its surrounding tildes. Without a chosen master
        // form, a fixed "No form reference" text is returned.
        if (proxyName.equalsIgnoreCase("~referencedFormName~"))
        {
            FevMasterFormPath masterFormPath = getCurrentMasterFormPath("referencedForm");
            if (masterFormPath.isPointingToAMasterForm())
            {
                return masterFormPath.getTargetFormName();
            }
            else
            {
                return new FevString("No form reference");
            }
        }
        return super.getProxyFromLayoutableObject(parseContext, proxyName);

    }

    @Override
    public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String stateID)
    {
        // Every state ID reaching this method, known or not, is reported through Log.fatal and
        // gives null.
        if (stateID.equalsIgnoreCase("entityExistingFormDefault"))
        {
            Log.fatal("Not used");
            return null;
        }
        Log.fatal("Unknown data entry state ID: %s", stateID);
        return null;
    }

    @Override
    public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext, FevDIDataEntryState dataEntryStateObject, FevStatefulText statefulText)
    {
        String stateID = dataEntryStateObject.getID();
        // Only the existing-form-default state is accepted, and it always answers with no message.
        // Any other ID is reported through Log.fatal and gives null.
        if (stateID.equalsIgnoreCase("entityExistingFormDefault"))
        {
            return handleEntityExistingFormDefaultStatefulText(statefulText);
        }

        Log.fatal("Unknown state id: %s", stateID);
        return null;
    }

    @Override
    public FevEditSpec getEditSpecFromLayoutableObject(FevParseContext parseContext, String stateID)
    {
        // As with the stateful text, every state ID here is reported through Log.fatal and gives
        // null.
        if (stateID.equalsIgnoreCase("entityExistingFormDefault"))
        {
            Log.fatal("Not used");
            return null;
        }
        Log.fatal("Unknown state id: %s", stateID);
        return null;
    }

    private FevEditingMessages handleEntityExistingFormDefaultStatefulText(FevStatefulText statefulText)
    {
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public boolean isFieldAppropriateForChoosing(FevParseContext parseContext, FevField field, String stateID)
    {
        // For the referencedForm chooser, every field is offered. Other IDs are reported through
        // Log.fatal.
        if (stateID.equalsIgnoreCase("referencedForm"))
        {
            return true;
        }
        Log.fatal("Unknown stateID (%s) calling isFieldAppropriateForChoosing in class: %s", stateID, getClassName());
        return false; // keep compiler happy.
    }

    @Override
    public FevEditingMessages handleMasterFormSelectedClick(FevParseContext parseContext, FevDIMasterFormChooserState masterFormChooserState, FevMasterFormPath masterFormPath)
    {
        // The chosen path is stored even when it does not point to a master form, so the chooser
        // and the proxy show the new choice.
        this.masterFormPath = masterFormPath;
        if (masterFormPath.isPointingToAMasterForm())
        {
            FevString currentReferencedFormType = getFormRefAncillaryData().getFormTypeOfReferencedTopLevelForm();
            // Choosing a different type from the one already stored resets everything tied to the
            // old type. That means the description index (set to -1), the description expression,
            // and the selection stack path, and a not-complete message is added. The first choice,
            // when no type is stored yet, resets nothing.
            if (currentReferencedFormType != null && !masterFormPath.getTargetMasterForm().getFormType().equals(currentReferencedFormType))
            {
                getFormRefAncillaryData().getReferenceComponentData().setIndexOfDescriptionField(-1);
                getFormRef().putNotCompleteMessageIntoFieldInstanceProperties();
                getFormRefAncillaryData().removeReferenceFormDescriptionExpression();
                getFormRefAncillaryData().setSelectionMasterFormFormStackPath(new FevMasterFormFormStackPath());
            }
            getFormRefAncillaryData().setFormTypeOfReferencedForm(masterFormPath.getTargetMasterForm().getFormType());
            // A new type always requires a new form stack and a description, so both
            // missing-choice messages are added. The stack message is not added twice.
            setFormStackMustBeChosenForReferenceMessage();

            getFormRef().getAtomicFieldPanel().getReferenceComponent().setDescriptionMustBeChosenForReferenceMessage();
            // The text pane follows the new choice: it is hidden for a transaction master form and
            // shown otherwise.
            if (masterFormPath.getTargetMasterForm().isTransactionMasterForm())
            {
                textLayoutPane.setVisible(false);
            }
            else
            {
                textLayoutPane.setVisible(true);
            }
        }

        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevMasterFormPath getCurrentMasterFormPath(String ID)
    {
        if (ID.equalsIgnoreCase("referencedForm"))
        {
            // Only the referencedForm chooser is served. Any other ID is reported through
            // Log.fatal and gives null.
            return masterFormPath;
        }
        Log.fatal("Unknown ID (%s) in getting current master form path in class: %s", ID, getClassName());
        return null;
    }

    @Override
    public boolean isMasterFormAppropriateForChoosing(FevParseContext parseContext, FevMasterForm masterForm, String stateID)
    {
        // Sub, report, export and currency-exchange master forms, and the GL postings form type,
        // cannot be referenced. Every other master form can, whatever the state ID.
        if (masterForm.isSubMasterForm())
        {
            return false;
        }
        if (masterForm.isReportMasterForm())
        {
            return false;
        }
        if (masterForm.isExportMasterForm())
        {
            return false;
        }
        if (masterForm.getFormType().equals(FevFormAndFieldCharacteristics.GL_POSTINGS_FORM_TYPE))
        {
            return false;
        }
        if (masterForm.isCurrencyExchangeMasterForm())
        {
            return false;
        }

        return true;
    }

    @Override
    public boolean showOrganizationFormStackChoices(FevParseContext parseContext, String stateID)
    {
        // Only the candidate form-stack chooser is served; it always shows organization stacks.
        if (stateID.equalsIgnoreCase("referenceCandidatesFormStackChooser"))
        {
            return true;
        }
        Log.fatal("Unknown stateID: %s", stateID);
        return false;
    }

    @Override
    public boolean isReferenceSuitableForFollowing(FevParseContext parseContext, String stateID, FevMasterFormFormStackPath masterFormFormStackPath)
    {
        if (stateID.equalsIgnoreCase("referenceCandidatesFormStackChooser"))
        {
            // references to self are not allowed.
            FevField referenceOrDefinitionField = masterFormFormStackPath.getTargetMasterFormField(parseContext.getDBState());

            if (referenceOrDefinitionField != null && referenceOrDefinitionField.getIndexInForm() == getAtomicField().getIndexInForm())
            {
                return false;
            }
            // Doesn't matter what type of field:  Type of Reference, Definition or Cursor.
            return true;
        }
        Log.fatal("Unknown stateID: %s", stateID);
        return false;
    }

    @Override
    public FevMasterFormFormStackPath getCurrentMasterFormFormStackPath(String stateID)
    {
        // Reading the current path also adds the missing-form-stack message while no stack is
        // chosen, so the message appears as soon as the chooser is shown.
        checkID(stateID, "referenceCandidatesFormStackChooser");

        FevMasterFormFormStackPath masterFormFormStackPath = getFormRefAncillaryData().getSelectionMasterFormFormStackPath();
        if (!masterFormFormStackPath.isPointingToAFormStack())
        {
            setFormStackMustBeChosenForReferenceMessage();
        }
        return masterFormFormStackPath;
    }

    @Override
    public boolean isFormStackAppropriateForChoosing(FevParseContext parseContext, String stateObjectID, FevMasterFormFormStackPath masterFormFormStackPath)
    {
        if (stateObjectID.equalsIgnoreCase("referenceCandidatesFormStackChooser"))
        {
            // A stack qualifies only when its members' master form has the referenced data-entry
            // form type. With no referenced type yet, no stack qualifies.
            FevMasterForm masterFormOfStackMembers = masterFormFormStackPath.getMasterFormOfTargetFormStackMembers(parseContext.getDBState());
            FevString formStackFormType = masterFormOfStackMembers.getFormType();
            FevString formTypeOfReferencedDataEntryForm = getFormRef().getFormTypeOfReferencedDataEntryForm();
            if (formTypeOfReferencedDataEntryForm == null)
            {
                return false;
            }
            return (formTypeOfReferencedDataEntryForm.equals(formStackFormType));
        }
        Log.fatal("Unknown state id: %s", stateObjectID);
        return false;
    }

    @Override
    public FevEditingMessages handleFormStackSelectedClick(FevParseContext parseContext, FevDIFormStackChooserState formStackChooserState, FevMasterFormFormStackPath masterFormFormStackPath)
    {
        // Stores the path first, then removes the missing-stack message once it points to a form
        // stack.
        checkID(formStackChooserState, "referenceCandidatesFormStackChooser");
        getFormRefAncillaryData().setSelectionMasterFormFormStackPath(masterFormFormStackPath);
        if (masterFormFormStackPath.isPointingToAFormStack())
        {
            removeFormStackMustBeChosenForReferenceMessage();
        }
        // For a selected stack, the stored description expression is dropped when the form type
        // changes from the previous selection, and the path is remembered. The first selection
        // drops nothing.
        if (masterFormFormStackPath.isPointingToASelectedFormStack())
        {
            if (previousMasterFormFormStackPath != null && !masterFormFormStackPath.getFormType().equals(previousMasterFormFormStackPath.getFormType()))
            {
                getFormRefAncillaryData().removeReferenceFormDescriptionExpression();
            }
            previousMasterFormFormStackPath = masterFormFormStackPath;
        }
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevMasterFormFormStackPath getPreviousMasterFormFormStackPath(String ID)
    {
        // The ID is ignored; there is only one form-stack chooser.
        return previousMasterFormFormStackPath;
    }

    @Override
    public void pushStateIntoParseContext(String stateID, FevParseContext parseContext)
    {
        // The contents-description group is parsed against the selection form stack path, so its
        // content description resolves fields of the stack's members.
        if (stateID.equalsIgnoreCase("contentsDescriptionGroup"))
        {
            parseContext.push(getFormRefAncillaryData().getSelectionMasterFormFormStackPath());
        }
        else if (stateID.equalsIgnoreCase("subFormGroup"))
        {
            // The master form is pushed only when this field's master form is not top-level. The
            // pop below uses the same test, so pushes and pops stay balanced.
            if (!getFormRef().getMasterForm().isTopLevel())
            {
                parseContext.pushMasterForm(getFormRef().getMasterForm());
            }
        }
        else
        {
            Log.fatal("Unknown state id: %s", stateID);
        }

    }

    @Override
    public void popStateFromParseContext(String stateID, FevParseContext parseContext)
    {
        if (stateID.equalsIgnoreCase("contentsDescriptionGroup"))
        {
            // Each pop rewinds the master-form stack to the previous mark and mirrors the push
            // with the same ID.
            parseContext.popMasterFormStackToPreviousMark();
        }
        else if (stateID.equalsIgnoreCase("subFormGroup"))
        {
            if (!getFormRef().getMasterForm().isTopLevel())
            {
                parseContext.popMasterFormStackToPreviousMark();
            }
        }
        else
        {
            Log.fatal("Unknown state id: %s", stateID);
        }

    }

    @Override
    public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID)
    {
        if (subordinateID.equalsIgnoreCase("contentDescription"))
        {
            // Requires the ancillary data to hold a description expression; a null one throws
            // NullPointerException here.
            getFormRefAncillaryData().getReferencedFormDescriptionExpression().addStateToLayout(layout);
        }
        else if (subordinateID.equalsIgnoreCase("selectionListVariety"))
        {
            FevSelectionListContentsVariety selectionListContentsVariety = getFormRefAncillaryData().getSelectionListContentsVariety();
            // The owner field is set before the variety adds its state to the layout.
            selectionListContentsVariety.setOwnerField(getFormRef());
            selectionListContentsVariety.addStateToLayout(layout);
        }
        else if (subordinateID.equalsIgnoreCase("baseComponentData"))
        {
            getComponentData().addStateToLayout(layout);
        }
        else
        {
            Log.fatal("Unknown subordinate ID (%s) to layout.", subordinateID);
        }
        // Every ID, known or not, answers with no message.
        return FevEditingMessages.NO_MESSAGE;
    }

    private void setFormStackMustBeChosenForReferenceMessage()
    {

        // Adds the missing-form-stack message at most once, found by its error ID.
        FevFormRef formRef = (FevFormRef) getAtomicField();
        FevEditingMessages editingMessages = formRef.getEditingMessagesFromInstanceProperties();
        int errorMessageID = getFormStackMustBeChosenForReferenceMessageID();
        if (editingMessages.hasMessageWithGivenID(errorMessageID))
        {
            // already in there.
            return;
        }
        FevString formStackMustBeChosenForReferenceMessage = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "formStackMustBeChosenForReference");

        FevTextEditingMessage textEditingMessage = new FevTextEditingMessage(formStackMustBeChosenForReferenceMessage);
        textEditingMessage.setErrorMessageID(errorMessageID);
        // The collection returned by addEditingMessage is stored back into the field's instance
        // properties.
        editingMessages = editingMessages.addEditingMessage(textEditingMessage);
        formRef.putEditingMessagesIntoInstanceProperties(editingMessages);
    }

    public void removeFormStackMustBeChosenForReferenceMessage()
    {
        // Removes the missing-form-stack message from the field's stored messages.
        FevFormRef formRef = (FevFormRef) getAtomicField();
        FevEditingMessages editingMessages = formRef.getEditingMessagesFromInstanceProperties();
        editingMessages = editingMessages.getCopyWithMessageRemoved(getFormStackMustBeChosenForReferenceMessageID());
        // When another error remains, the field's messages are cleared and the remaining set is
        // stored again. Otherwise every message is cleared, including any that are not errors.
        if (editingMessages.hasError())
        {
            formRef.clearEditingMessages();
            formRef.putEditingMessagesIntoInstanceProperties(editingMessages);
        }
        else
        {
            formRef.clearEditingMessages();
        }

    }

    private void setExistingFormDefaultMustBeFullyEnteredMessage()
    {
        // Like the form-stack message, this adds the message at most once by ID, but its text has
        // its proxies resolved against this object.
        FevFormRef formRef = (FevFormRef) getAtomicField();
        FevEditingMessages editingMessages = formRef.getEditingMessagesFromInstanceProperties();
        int errorMessageID = getIncompleteExistingFormDefaultErrorMessageID();
        if (editingMessages.hasMessageWithGivenID(errorMessageID))
        {
            // already in there.
            return;
        }
        FevString mustBeFullyEnteredMessage = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(), "existingFormDefaultMustBeCompletelyEntered", this);

        FevTextEditingMessage textEditingMessage = new FevTextEditingMessage(mustBeFullyEnteredMessage);
        textEditingMessage.setErrorMessageID(getIncompleteExistingFormDefaultErrorMessageID());
        editingMessages = editingMessages.addEditingMessage(textEditingMessage);
        formRef.putEditingMessagesIntoInstanceProperties(editingMessages);
    }

    public void removeExistingFormDefaultMustBeFullyEnteredMessage()
    {
        // Removes the incomplete-default message by ID, then stores what remains or clears
        // everything, by the same rule as the form-stack message.
        FevFormRef formRef = (FevFormRef) getAtomicField();
        FevEditingMessages editingMessages = formRef.getEditingMessagesFromInstanceProperties();
        editingMessages = editingMessages.getCopyWithMessageRemoved(getIncompleteExistingFormDefaultErrorMessageID());
        if (editingMessages.hasError())
        {
            formRef.clearEditingMessages();
            formRef.putEditingMessagesIntoInstanceProperties(editingMessages);
        }
        else
        {
            formRef.clearEditingMessages();
        }

    }

    public static FevString getStaticMessageScript()
    {
        // Each call returns a new FevString over the constant message script.
        return new FevString(MESSAGE_SCRIPT);
    }

    public static String getMessageLayoutID()
    {
        // Must match the layout name declared at the start of MESSAGE_SCRIPT, or message lookups
        // by key will not find their text.
        return "FormRefDataComponentMessages";
    }
}
