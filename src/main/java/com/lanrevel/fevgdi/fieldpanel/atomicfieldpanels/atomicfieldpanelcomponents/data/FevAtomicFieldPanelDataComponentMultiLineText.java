/*
 * Provides the on-form widget for a multi-line note field, together with the designer logic that
 * edits that widget's settings. The widget draws the field's attributed text in a layout pane with
 * a scroll bar. It switches between display, unfocused data entry and focused data entry, and
 * focused entry can enlarge the widget and its parent panel. It can also insert text taken from
 * another form, chosen through a lazily built selection display list that close disposes of. The
 * rest answers the designer layout script by ID: group visibility, choices, number entries,
 * colors, field and form stack choosers, and missing-selection editing messages.
 */
package com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.request.central.FevGetDisplayListMemberCentralRequest;
import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.atomicfielddata.FevMultiLineTextFieldAncillaryData;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.ancillary.component.data.FevMultiLineTextFieldDataComponentData;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevMultiLineTextEditSpec;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.editstate.FevMultiLineTextFieldEditState;
import com.lanrevel.fev.editor.stateful.FevAttributedText;
import com.lanrevel.fev.editor.stateful.FevStatefulAttributedText;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.FevAtomicField;
import com.lanrevel.fev.fevatomic.multiline.FevMultiLineTextField;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevforms.FevDataEntrySubForm;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevlist.FevFormContainer;
import com.lanrevel.fevgdi.cabinet.FevSelectionListContentsVariety;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.fieldcomponent.data.FevMultiLineTextFieldComponentClerk;
import com.lanrevel.fevgdi.clerk.fieldpanel.FevAtomicFieldPanelClerk;
import com.lanrevel.fevgdi.clerk.fieldpanel.list.FevListPanelClerk;
import com.lanrevel.fevgdi.clerk.formpanel.FevDataEntrySubFormPanelClerk;
import com.lanrevel.fevgdi.clerk.formpanel.FevTopLevelDataEntryFormPanelClerk;
import com.lanrevel.fevgdi.displaylist.FevCentralReferenceSelectorDisplayList;
import com.lanrevel.fevgdi.displaylist.FevDisplayListTOC;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevDataEntryTextLayoutPane;
import com.lanrevel.fevgdi.fevguicomponent.FevMultiLineTextDataEntryLayoutPane;
import com.lanrevel.fevgdi.fevguicomponent.FevTextCursorPane;
import com.lanrevel.fevgdi.fevguicomponent.FevTextLayoutPane;
import com.lanrevel.fevgdi.fevguicomponent.scrollbar.FevScrollBar;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIColorChooserState;
import com.lanrevel.fevgdi.layout.distate.FevDINoteDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDINumberEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFieldChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFormStackChooserState;
import com.lanrevel.fevgdi.selection.FevListSelectable;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.formstack.FevFormStackExpression;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPath;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.text.FevString;
import com.lanrevel.text.displaytext.FevDataEntryDisplay;
import com.lanrevel.text.displaytext.FevMultiLineTextDataEntryDisplay;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.text.editingmessages.FevTextEditingMessage;
import com.lanrevel.util.FevUndoRedoStack;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * The text pane is held in the inherited textLayoutPane. Each state change builds a new display
 * object and hands it to that pane, so no display is ever changed in place.
 */
public class FevAtomicFieldPanelDataComponentMultiLineText
        extends FevAtomicFieldPanelDataComponent
        implements FevListSelectable
{
    /**
     * Padding in pixels. HORIZONTAL_PADDING widens the text pane by three times its value, so 15
     * pixels, when the pane is created. In focused data entry it widens the component by 15 pixels
     * and the pane by 5. VERTICAL_PADDING is the scroll bar's y offset.
     */
    public static final int HORIZONTAL_PADDING = 5;
    public static final int VERTICAL_PADDING = 2;
    
    /**
     * The same field on the controlling master form, looked up by label on first demand. It stays
     * null when there is no controlling form or no matching index.
     */
    private FevMultiLineTextField controllingMultiLineTextField;
    /**
     * Separates "not yet looked up" from "looked up and found nothing", so a null result is cached
     * instead of being looked up again on every call.
     */
    private boolean controllingMultiLineTextFieldIsSetUp = false;
    
    /**
     * Created once per component and returned by getUndoRedoStack, so every caller shares this one
     * stack.
     */
    private FevUndoRedoStack<FevStatefulAttributedText> undoRedoStack = new FevUndoRedoStack<FevStatefulAttributedText>();
    
    /**
     * Set from outside through setDisplayingSelection and cleared by close when the selection list
     * is dismissed.
     */
    private boolean displayingSelection = false;
    
    public static final int MINIMUM_HEIGHT_OF_EDITABLE_AREA_IN_LINES = 10;
    public static final int ENLARGED_NUMBER_LINES = 10;
    /**
     * Height threshold and target in pixels. In specializedEnterDataEntryState, a spec height
     * below this value causes the component to be grown to this height plus its layout overhead.
     */
    public static final int ENLARGED_HEIGHT = 200;


    /**
     * The order matters. The clerk is installed right after super, and the scroll bar is created
     * before it is positioned. The scroll bar's visible item count comes from the field's edit
     * spec, and its colour comes from the component data. Its x is the component width at
     * construction time minus the bar width: a width of 300 with a 16 pixel bar gives x 284 and y
     * 2.
     */
    public FevAtomicFieldPanelDataComponentMultiLineText(FevAtomicFieldPanel    parentAtomicFieldPanel,
                                                         FevMultiLineTextFieldDataComponentData multiLineTextFieldDataComponentData)
    {
        super(parentAtomicFieldPanel, multiLineTextFieldDataComponentData);
        
        setFevClerk(new FevMultiLineTextFieldComponentClerk(this));

        FevMultiLineTextEditSpec editSpec = getMultiLineTextField().getEditSpec();
        FevColor scrollBarColor = getMultiLineTextFieldDataComponentData().getScrollBarColor();
        createScrollBar(this, 20, editSpec.getNumberVisibleLines(), true, scrollBarColor);
        getScrollBar().setPosition(getWidth() - getScrollBar().getWidth(), VERTICAL_PADDING);
    }
    /**
     * Rejects single-line layout creation: this component logs a fatal message and returns null.
     * Its displays come from the multi-line builders below instead.
     */
    @Override
    protected FevDataEntryDisplay createSingleLineTextLayout(boolean     valid,
                                                             int mode,
                                                             FevStatefulText subShortText)
    {
        Log.fatal("Method createSingleLineTextLayout should not be called in class: FevAtomicFieldPanelDataComponentMultiLineText");
        return null;
    }

    
    /**
     * Narrows the inherited component data to the multi-line type. It logs a fatal message naming
     * the class it actually found before the cast is attempted.
     */
    public FevMultiLineTextFieldDataComponentData getMultiLineTextFieldDataComponentData()
    {
        FevComponentData componentData = getComponentData();
        if(!(componentData instanceof FevMultiLineTextFieldDataComponentData))
        {
            Log.fatal("Expecting a FevMultiLineTextFieldDataComponentData object. Got: %s", componentData.getClass());
        }
        return (FevMultiLineTextFieldDataComponentData)componentData;
    }
    
    
    
    
    public FevUndoRedoStack<FevStatefulAttributedText> getUndoRedoStack()
    {
        return undoRedoStack;
    }
    
    /**
     * Reads the ancillary data through the parent panel's atomic field, not through
     * getAtomicField. The underline flag, the outline flag and the spec size all come from here.
     */
    public FevMultiLineTextFieldAncillaryData getMultiLineTextFieldAncillaryData()
    {
        FevMultiLineTextField multiLineTextField = (FevMultiLineTextField)getParentAtomicFieldPanel().getAtomicField();
        return  multiLineTextField.getTextFieldAncillaryData();

    }
    
    /**
     * Same narrowing pattern as the component data getter, applied to the atomic field. Nearly
     * every method here goes through this accessor.
     */
    public FevMultiLineTextField getMultiLineTextField()
    {
        FevAtomicField atomicField = getAtomicField(); 
        if(!(atomicField instanceof FevMultiLineTextField))
        {
            Log.fatal("Expecting FevMultiLineTextField. Found: %s", atomicField.getClass());
        }
        return (FevMultiLineTextField)atomicField;
    }
    
    private FevMultiLineTextFieldEditState getEditState()
    {
        return getMultiLineTextField().getFieldEditState();
    }
    
    /**
     * Stores the edit state on the generic atomic field. It is used after an attributed text
     * change, so the cursor and font state travel with the new text.
     */
    private void setEditState(FevFieldEditState fieldEditState)
    {
        getAtomicField().setFieldEditState(fieldEditState);
    }
   
    
    public String getComponentType()
    {
        return "Note data component"; 
    }
    /**
     * specializedSetup runs first so the text pane exists before this component is positioned and
     * sized. The drag anchor is recorded only after setPosition, so dragging starts from the final
     * ancillary position.
     */
    protected void setup(FevDBState dbState)
    {
        specializedSetup();
        setPosition(getAncillaryPosition());
        setSize(getComponentData().getSizeCalculatedFromSpecAndLayout(dbState));
        frame = getBoundingRectangle().getFrame(2, 3, 2);
        this.setOpaque(false);
        unsnappedDragPosition = getPosition();

    }

    public boolean isDisplayingSelection()
    {
        return displayingSelection;
    }
    public void setDisplayingSelection(boolean displayingSelection)
    {
        this.displayingSelection = displayingSelection;
    }
    /**
     * The DB state is read before super.enterEditState runs, and the pane is made opaque. In
     * outline mode only the character size is applied. Otherwise the text for the active locale is
     * loaded first, then the same spec size is applied, so both branches end with equal pane
     * dimensions.
     */
    public void enterEditState(int previousState)
    {
        FevDBState dbState = getAtomicField().getDBState();    
        super.enterEditState(previousState);
        FevMultiLineTextFieldDataComponentData multiLineTextFieldDataComponentData = getMultiLineTextFieldDataComponentData();
        FevTextLayoutPane textPanelOfTextComponent = getTextLayoutPane();
        textPanelOfTextComponent.setOpaque(true);
        
        if(getParentAtomicFieldPanel().getParentMasterFormPanel().isShowOutlinesMode())
        {
            FevDimension sizeInCharacters = multiLineTextFieldDataComponentData.getEditSpec(dbState).getDisplaySizeInCharacters();
            getTextLayoutPane().setSizeInNominalCharacters(sizeInCharacters);
        } else
        {
            setAttributedText(getMultiLineTextField().getAttributedText(FevLayoutScriptManager.getDictionaryManger().getCurrentlyActiveLocale())); 
            FevDimension sizeInCharacters = multiLineTextFieldDataComponentData.getEditSpec(dbState).getDisplaySizeInCharacters();
            getTextLayoutPane().setSizeInNominalCharacters(sizeInCharacters);

        }
        
    }


    
    /**
     * Plain text is refused with a fatal log. Callers pass attributed text through
     * setAttributedText instead.
     */
    public void setText(FevString text)    
    {
        Log.fatal("Set text should not be called on multi line text component.");
    }
    
    /**
     * Wraps the given text with the field's current edit state and edit spec. It builds a mode 0
     * display, the mode the display state also uses, then swaps it into the pane and invalidates
     * the text component so it repaints. The plain component font is used here, without the
     * underline copy that specializedSetup applies.
     */
    public void setAttributedText(FevAttributedText attributedText)
    {
        FevStatefulAttributedText statefulAttributedText = new FevStatefulAttributedText(attributedText,
                getMultiLineTextField().getFieldEditState(),
                getMultiLineTextField().getEditSpec());

        FevMultiLineTextDataEntryDisplay dataEntryDisplay = new FevMultiLineTextDataEntryDisplay(statefulAttributedText,
                getAtomicField().getFieldEditState().isValid(), 0, getFont());
        textLayoutPane.setDataEntryDisplay(dataEntryDisplay);

        invalidateTextComponent();
    }
    
    
    
    
    
    /**
     * Expanded events get no special treatment and go straight to the ordinary input handler.
     */
    @Override
    public FevEditingMessages handleExpandedInputEvent(FevInputEvent inputEvent)
    {
        return handleInputEvent(inputEvent);
    }
    
    /**
     * Builds the first display (mode 0) from the current locale's stateful text. It uses a font
     * copy whose underlining matches the ancillary flag, then creates the pane that every later
     * state change reuses.
     */
    protected void specializedSetup()
    {
        FevDBState dbState = getAtomicField().getDBState();
        boolean underlined =  getMultiLineTextFieldAncillaryData().isUnderlined();
        FevFont font = getFont().getCopyWithChangedUnderlining(underlined);
        
        FevMultiLineTextDataEntryDisplay dataEntryDisplay =
                new FevMultiLineTextDataEntryDisplay(getMultiLineTextField().getStatefulAttributedTextForCurrentLocale(),
                                        getAtomicField().getFieldEditState().isValid(),
                                        0,
                                        font);

        
        createTextLayoutPane(dataEntryDisplay, dbState);

    }
    
    /**
     * Widens the spec size by three paddings and leaves the height alone: 200x120 becomes 215x120.
     * A display of another type logs a fatal message before the cast in the three-argument
     * overload.
     */
    protected void createTextLayoutPane(FevDataEntryDisplay dataEntryDisplay, FevDBState dbState) 
    {
        if(!(dataEntryDisplay instanceof FevMultiLineTextDataEntryDisplay))
        {
            Log.fatal("Expecting FevMultiLineTextDataEntryDisplay. Found: %s", dataEntryDisplay.getClassName());
        }
        FevDimension size = componentData.getSizeCalculatedFromSpec(dbState);
        FevDimension paddedSize = size.resize(HORIZONTAL_PADDING * 3, 0);
        
        createTextLayoutPane(dataEntryDisplay, dbState, paddedSize);
    }

    /**
     * Replaces any previous pane reference with a new one at the component origin. The outline and
     * underline settings are read from the ancillary data. The display goes to the constructor and
     * is then set again explicitly. Registering the pane as a managed sub panel lets the clerk
     * route events to it.
     */
    protected void createTextLayoutPane(FevDataEntryDisplay dataEntryDisplay, FevDBState dbState, FevDimension size) 
    {
        FevMultiLineTextDataEntryDisplay multiLineTextDataEntryDisplay = (FevMultiLineTextDataEntryDisplay)dataEntryDisplay;
        boolean outlined = getMultiLineTextFieldAncillaryData().isOutlined();
        boolean underlined =  getMultiLineTextFieldAncillaryData().isUnderlined();
         

        

        textLayoutPane = new FevMultiLineTextDataEntryLayoutPane(this, multiLineTextDataEntryDisplay);
        textLayoutPane.setDataEntryDisplay(multiLineTextDataEntryDisplay);
        textLayoutPane.setSize(size);
        textLayoutPane.setVisible(true);
        textLayoutPane.setPosition(0, 0);
        if(outlined)
        {
            textLayoutPane.setOutlined();
        }
        textLayoutPane.setFont(getFont().getCopyWithChangedUnderlining(underlined));
        addManagedClerkedSubPanelWhenClerked(textLayoutPane);

    }

    
    /**
     * Builds a fresh display of the requested mode from the field's current locale text and
     * validity. Callers pass 0 for display, 1 for unfocused entry and 2 for focused entry.
     */
    public FevMultiLineTextDataEntryDisplay getMultiLineTextDataEntryDisplay(int mode)
    {
        return new FevMultiLineTextDataEntryDisplay(getMultiLineTextField().getStatefulAttributedTextForCurrentLocale(),
                                getAtomicField().getFieldEditState().isValid(),
                                mode,
                                getFont());
    }

    /**
     * Enlargement applies only when the spec height is under 200 pixels. Example with a 150x60
     * spec, 14 pixel font and 170x80 layout size: the text area becomes 150x140; the component
     * becomes 185 by 200+80-60 = 220; the pane becomes 155x140. The parent panel grows to at least
     * x+150 by y+190. The ten-line edit spec goes only into the local stateful copy for this
     * display and is not written back to the field. Taller fields skip all resizing.
     */
    public void specializedEnterDataEntryState()
    {
        final int MINIMUM_VISIBLE_LINES = 10;
        FevDBState dbState = getMasterForm().getDBState();
        FevStatefulAttributedText statefulAttributedText =  getMultiLineTextField().getStatefulAttributedTextForCurrentLocale();
        FevDimension size = getMultiLineTextFieldAncillaryData().getSizeCalculatedFromSpec(dbState);
        if(size.getHeight() < ENLARGED_HEIGHT) // There is not enough room on the
                                    // form to perform data entry unless the size of the field is expanded
        { 
            // Enlarge the data component
            FevDimension enlargedSize = new FevDimension(size.getWidth(), (float) MINIMUM_VISIBLE_LINES * getMultiLineTextFieldDataComponentData().getComponentFont().getHeight());
            FevDimension componentSize = getMultiLineTextFieldAncillaryData().getSizeCalculatedFromSpecAndLayout(dbState);
            // Keeps the layout overhead (component height minus spec height) on top of
            // ENLARGED_HEIGHT, so labels and padding around the text still fit.
            FevDimension enlargedComponentSize = new FevDimension(componentSize.getWidth() + HORIZONTAL_PADDING * 3, ENLARGED_HEIGHT + componentSize.getHeight() - size.getHeight());
            setSize(enlargedComponentSize);
            textLayoutPane.setSize(enlargedSize.resize(HORIZONTAL_PADDING, 0));

            
            // Enlarge the atomic field panel
            FevPoint position = getPosition();
            FevDimension parentSize = getParentAtomicFieldPanel().getSize();
            // The extra 50 pixels leave room below the enlarged text area inside the parent panel.
            FevDimension requiredSize = new FevDimension(position.getX()+ enlargedSize.getWidth(), position.getY() + enlargedSize.getHeight() + 50);
            // The parent is only ever grown, separately in each dimension, never shrunk here.
            // Moving it to the front of its layer keeps the enlarged area from being hidden by
            // neighbouring panels.
            int width = parentSize.getWidth();
            if(width < requiredSize.getWidth())
            {
                width = requiredSize.getWidth();
            }
            int height = parentSize.getHeight();
            if(height < requiredSize.getHeight())
            {
                height = requiredSize.getHeight();
            }
            getParentAtomicFieldPanel().setSize(new FevDimension(width, height));
            getParentAtomicFieldPanel().moveToFrontOfCurrentLayer();


            
            // Update the edit spec
            getScrollBar().setNumberVisibleItems(MINIMUM_VISIBLE_LINES);
            FevMultiLineTextEditSpec editSpec = getMultiLineTextField().getEditSpec();
            editSpec = new FevMultiLineTextEditSpec(editSpec.getWidth(),
                                                    MINIMUM_VISIBLE_LINES,
                                                    true);
            statefulAttributedText = statefulAttributedText.getCopyWithUpdatedEditSpec(editSpec);


        } 
        // Mode 2 marks focused entry. The cursor pane is switched into data entry mode only when
        // the pane is a data entry text layout pane. Afterwards every off-screen buffer of the
        // form panel is invalidated, because the parent panel may have changed size.
        FevMultiLineTextDataEntryDisplay  dataEntryDisplay =
                                        new FevMultiLineTextDataEntryDisplay(statefulAttributedText,
                                                                             getAtomicField().getFieldEditState().isValid(),
                                                                             2,
                                                                             getFont());
        
        textLayoutPane.setDataEntryDisplay(dataEntryDisplay);
        
        if(textLayoutPane instanceof FevDataEntryTextLayoutPane)
        {
            FevDataEntryTextLayoutPane dataEntryTextLayoutPane = (FevDataEntryTextLayoutPane)textLayoutPane;
            FevTextCursorPane textCursorPane = dataEntryTextLayoutPane.getTextCursorPane();
            textCursorPane.enterDataEntryMode();
            textCursorPane.invalidate();
        }
        getParentAtomicFieldPanel().getParentFormPanel().invalidateAllOffScreenBuffers();

    }

    /**
     * Undoes any focused-entry enlargement. The pane goes back to the unpadded spec size, the
     * component to spec plus layout, the parent panel to the field's ancillary size, and the
     * scroll bar to the spec's visible line count. The display is rebuilt in mode 1.
     */
    @Override
    public void specializedEnterDataEntryNoFocusState()
    {
        FevDBState dbState = getMasterForm().getDBState();
        FevMultiLineTextDataEntryDisplay  dataEntryDisplay =
                                        getMultiLineTextDataEntryDisplay(1);
        FevDimension size = componentData.getSizeCalculatedFromSpec(dbState);
        textLayoutPane.setSize(size);
        FevDimension size2 = componentData.getSizeCalculatedFromSpecAndLayout(dbState);
        setSize(size2);
        
        FevDimension size3 = getAtomicField().getAncillarySize();
        getParentAtomicFieldPanel().setSize(size3);
        
        textLayoutPane.setDataEntryDisplay(dataEntryDisplay);
       
        FevMultiLineTextEditSpec editSpec = getMultiLineTextField().getEditSpec();
        int numberVisibleLines = editSpec.getNumberVisibleLines(); 
        getScrollBar().setNumberVisibleItems(numberVisibleLines);
        getParentAtomicFieldPanel().getParentFormPanel().invalidateAllOffScreenBuffers();
    }
    
    /**
     * Only swaps in a mode 0 display and repaints. Sizes set by earlier states are left as they
     * are.
     */
    public void specializedEnterDisplayState()
    {
        FevMultiLineTextDataEntryDisplay  dataEntryDisplay =
                getMultiLineTextDataEntryDisplay(0);
        textLayoutPane.setDataEntryDisplay(dataEntryDisplay);
        invalidateTextComponent();

    }
    
  
    
    /**
     * Re-reads the stored value and always shows it in mode 0, whatever state the component is
     * currently in.
     */
    public void refreshValue()
    {
        FevStatefulAttributedText multiLineStatefulText = getMultiLineTextField().getStatefulAttributedTextForCurrentLocale(); 

        FevMultiLineTextDataEntryDisplay dataEntryDisplay =
                new FevMultiLineTextDataEntryDisplay(multiLineStatefulText,
                                        getAtomicField().getFieldEditState().isValid(),
                                        0,
                                        getFont());                
        textLayoutPane.setDataEntryDisplay(dataEntryDisplay);
        invalidateTextComponent();
    }
    
    /**
     * Does nothing without a scroll bar. The bar is moved and its thumb redrawn first, and the
     * first visible line is read back afterwards, so it already reflects the scroll. That line is
     * saved in the field's edit state, and re-entering data entry rebuilds the display from it.
     */
    public void moveVisibleItems(int numberOfLinesToMove)
    {
        FevScrollBar scrollBar = getScrollBar();
        if(scrollBar == null)
        {
            return;
        }
        scrollBar.update(numberOfLinesToMove);
        getScrollBar().updateThumb();

        int firstVisibleItem = getScrollBar().getFirstVisibleItem();
        if(firstVisibleItem + numberOfLinesToMove < 0)
        {
            numberOfLinesToMove = -firstVisibleItem;
        }
        
        FevStatefulAttributedText statefulAttributedText =  getMultiLineTextField().getStatefulAttributedTextForCurrentLocale();
        FevMultiLineTextFieldEditState editState = statefulAttributedText.getEditState();
        editState = editState.updateFirstVisibleLine(firstVisibleItem);
        
        statefulAttributedText = statefulAttributedText.getCopyWithUpdatedEditState(editState);
        getMultiLineTextField().setValueFromStatefulAttributedTextForCurrentLocale(statefulAttributedText);
           
        enterDataEntryState();
        invalidateAllOffScreenBuffers();
    }
    /**
     * Draws the highlight frame after the sub panels, so the text pane cannot paint over it.
     */
    protected void paintFevPanelContentOnTopOfSubPanels( FevG2D g2D)
    {
        paintHighlightFrame(g2D);
    }
    
    
    /**
     * Built lazily by getTOC and kept until close disposes of it and sets it back to null.
     */
    private FevCentralReferenceSelectorDisplayList centralReferenceSelectorDisplayList;
    
    /**
     * The item height comes from the contents description's pixel size. Zero is reported as fatal
     * because the list lays out one row per item at that height. The referenced forms are
     * addressed by the selection form stack path, and the list is initialised with the caller's
     * execution context before first use.
     */
    private void setUpDisplayList(FevExecutionContext executionContext)
    {
        FevTextBlockExpression contentsDescriptionExpression =
             getMultiLineTextFieldDataComponentData().getSelectionContentsDescription();


        int itemHeightInPixels = contentsDescriptionExpression.getPixelSize().getHeight();
        if(itemHeightInPixels == 0)
        {
            Log.fatal("Cannot have 0 size items.");
        }
        
        FevFormStackExpression referencedFormsFormStackExpression =
           new FevFormStackExpression(null,
                                      getMultiLineTextFieldDataComponentData().getSelectionFormStackPath());

        centralReferenceSelectorDisplayList =
                new FevCentralReferenceSelectorDisplayList(getMultiLineTextField(),
                                                           referencedFormsFormStackExpression,
                                                           contentsDescriptionExpression);
        centralReferenceSelectorDisplayList.initialize(executionContext);                                                                
    }
    
    /**
     * Same height source as setUpDisplayList, but without the zero check.
     */
    public int getItemHeightInPixels()
    {
        FevTextBlockExpression contentsDescriptionExpression =
                getMultiLineTextFieldDataComponentData().getSelectionContentsDescription();

        return contentsDescriptionExpression.getPixelSize().getHeight();

    }
    
    /**
     * The first call creates the list with the given context. Later calls reuse it, even with
     * another context, until close clears it.
     */
    public FevDisplayListTOC  getTOC(FevExecutionContext executionContext)
    {
        if(centralReferenceSelectorDisplayList == null)
        {
            setUpDisplayList(executionContext);
        }   
        return centralReferenceSelectorDisplayList.getTOC();
    }
    
  
    /**
     * Ignores the code and always answers index 0.
     */
    public int getIndexFromFormCode(FevString formCode)
    {
        return 0;
    }
    public void clearEditingMessages()
    {
        getMultiLineTextField().clearEditingMessages();

    }
    public FevStatefulText getStartingStatefulText() 
    {
        return FevStatefulText.EMPTY_STATEFUL_TEXT;
    }
    
    /**
     * Asks central for the display list member at selectedIndex through the top-level form's
     * clerical assignment, flagged to notify on reply. The reply is read from the same assignment
     * straight away and applied. This method returns true on its only return path.
     */
    public boolean updateSelectedValue(int selectedIndex)
    {

        FevMultiLineTextField multiLineTextField = getMultiLineTextField();
        FevExecutionContext executionContext = multiLineTextField.getContainingTopLevelDataEntryForm().getExecutionContext();
        FevClericalAssignment clericalAssignment = executionContext.getTopLevelDataEntryFormPanelAssignment(); 
        FevGetDisplayListMemberCentralRequest displayListMemberRequest = new FevGetDisplayListMemberCentralRequest(selectedIndex);
        displayListMemberRequest.setNotifyUponReply(true);
        clericalAssignment.assignRequest(displayListMemberRequest);
        FevGetDisplayListMemberCentralRequest replyDisplayListMemberRequest = (FevGetDisplayListMemberCentralRequest)clericalAssignment.getReplyRequest();

        handleGetDisplayListMemberReply(replyDisplayListMemberRequest);
        return true;
    }
    
    /**
     * Expects the reply to hold at least one form container and uses the first. The chosen form is
     * pushed as the context so the target field expression resolves against it. The finally block
     * pops it again even when resolution throws.
     */
    private void handleGetDisplayListMemberReply(FevGetDisplayListMemberCentralRequest displayListMemberCentralRequest)
    {
        FevMultiLineTextField multiLineTextField = getMultiLineTextField();
        FevExecutionContext executionContext = multiLineTextField.getContainingTopLevelDataEntryForm().getExecutionContext();
        ArrayList<FevFormContainer> formSetContainers =     displayListMemberCentralRequest.getFormSetMember();
        FevFormContainer formContainer = formSetContainers.get(0);
        FevDataEntryTopForm dataEntryTopForm = formContainer.getDataEntryTopForm();
        FevFieldExpression fieldExpression =
            getMultiLineTextFieldDataComponentData().getTargetFieldExpression();
        executionContext.pushFormContext(dataEntryTopForm);
        FevField targetField = null;
        try
        {
            targetField = fieldExpression.evaluateToField(executionContext);         
        }
        catch(FevReferenceException e)
        {
            Log.fatal("Exception not handled " + e);
        }
        finally
        {
            executionContext.popFormContext();
        }
        FevAttributedText resultAttributedText = null;
        
        // A description contributes plain text, wrapped with the field's current font and pixel
        // width. A multi-line field contributes its own attributed text. Any other result is
        // logged as fatal, matching the two kinds that isFieldAppropriateForChoosing admits.
        if(targetField instanceof FevDescription)
        {
            FevString resultText = ((FevDescription)targetField).getStatefulTextForCurrentLocale().getText();
            resultAttributedText = new FevAttributedText(resultText, 
                                                         getMultiLineTextField().getFieldEditState().getCurrentFont(),
                                                         getMultiLineTextField().getEditSpec().getWidthInPixels());
        } else if(targetField instanceof FevMultiLineTextField)
        {
            resultAttributedText =
                 ((FevMultiLineTextField)targetField).getStatefulAttributedTextForCurrentLocale().getAttributedText();
        } else
        {
            Log.fatal("Expecting FevDescription or FevMultiLineTextField. Found: %s", targetField.getClassName());
        }

        FevStatefulAttributedText statefulAttributedText = 
          getMultiLineTextField().getStatefulAttributedTextForCurrentLocale(); 
        
        

        FevMultiLineTextFieldEditState fieldEditState = getMultiLineTextField().getFieldEditState();
        FevMultiLineTextEditSpec editSpec = getMultiLineTextField().getEditSpec();

        // Inserts at the cursor and moves the cursor past the new text. With the cursor at 12 and
        // a 5-character insert, the text lands at 12 and the cursor ends at 17.
        int cursorPosition = fieldEditState.getCursorPosition();
        FevAttributedText updatedAttributedText =
            statefulAttributedText.getAttributedText().insert(resultAttributedText, cursorPosition);
        FevMultiLineTextFieldEditState updatedFieldEditState = 
         getMultiLineTextField().getFieldEditState().updateCursorPosition(cursorPosition + resultAttributedText.length());
        FevStatefulAttributedText updatedStatefulAttributedText = 
            new FevStatefulAttributedText(updatedAttributedText, updatedFieldEditState, editSpec);
        getMultiLineTextField().setValueFromStatefulAttributedTextForCurrentLocale(updatedStatefulAttributedText);
        
        // After storing the value, the panel's data component re-enters data entry. Its clerk
        // becomes the active sub clerk of whichever form panel holds it: the top-level form's
        // panel or the subform's panel.
        FevAtomicFieldPanelDataComponent atomicFieldPanelDataComponent =
                                                         multiLineTextField.getAtomicFieldPanel().getAtomicFieldPanelDataComponent();
        atomicFieldPanelDataComponent.enterDataEntryState();
        
        FevClerk atomicFieldPanelClerk =
                                                         multiLineTextField.getAtomicFieldPanel().getFevClerk();
        
        FevForm form = multiLineTextField.getAtomicFieldPanel().getParentFormPanel().getForm();

        if(form.isTopLevel())
        {


            FevDataEntryTopForm topDataEntryForm = (FevDataEntryTopForm)form;
            topDataEntryForm.getDataEntryFormPanel().getFevClerk().setActiveSubClerk(atomicFieldPanelClerk);
        }
        else
        {
            FevDataEntrySubForm dataEntrySubForm = (FevDataEntrySubForm)form;
            dataEntrySubForm.getDataEntrySubFormPanel().getFevClerk().setActiveSubClerk(atomicFieldPanelClerk);
        }
        
    }
    public FevString getStartingCode()
    {
        return FevString.EMPTY;
    }
    /**
     * Gives focus back to the field panel's clerk in data entry state. Inside a subform panel it
     * climbs the managers to the enclosing list panel clerk and makes that active in the top-level
     * form panel clerk. It disposes of the list built by getTOC, so a selection must have been
     * opened first, and the next getTOC builds a new one.
     */
    public void close()
    {
        FevAtomicFieldPanelClerk atomicFieldPanelClerk = (FevAtomicFieldPanelClerk)getAtomicField().getAtomicFieldPanel().getFevClerk();
        atomicFieldPanelClerk.getManager().setActiveSubClerk(atomicFieldPanelClerk);

        atomicFieldPanelClerk.setMachineStateExplicitly(FevClerk.STATE_DATA_ENTRY);
  
        
        
        if(atomicFieldPanelClerk.getManager() instanceof FevDataEntrySubFormPanelClerk)
        {
            FevClerk listPanelClerk = atomicFieldPanelClerk.getManager();
            while(!(listPanelClerk instanceof FevListPanelClerk))
            {
                listPanelClerk = listPanelClerk.getManager();
            }
            FevTopLevelDataEntryFormPanelClerk topLevelDataEntryFormPanelClerk =
                                                      (FevTopLevelDataEntryFormPanelClerk)getDataEntryTopFormPanel().getFevClerk();
            topLevelDataEntryFormPanelClerk.setActiveSubClerk(listPanelClerk);
        }

        
        centralReferenceSelectorDisplayList.dispose();
        centralReferenceSelectorDisplayList = null;
        setDisplayingSelection(false);
        
    }

    /**
     * Runs only for a master form that is not new and has a controlling form. The field index is
     * found by this field's label and must hold a multi-line field on the controlling form. The
     * set-up flag becomes true even when nothing matched.
     */
    private void setUpControllingMultiLineField()
    {

        FevMasterForm controllingMasterForm = getControllingMasterForm();
        if (!getMasterForm().isNewMasterForm() && controllingMasterForm != null)
        {
            int fieldIndex = getMasterForm().getFieldIndex(getAtomicField().getLabel());

            if (controllingMasterForm.doesFieldIndexExist(fieldIndex))
            {
                FevField originalField = controllingMasterForm.getFieldFromForm(fieldIndex);
                if (!(originalField instanceof FevMultiLineTextField))
                {
                    Log.fatal("Expecting original field to be FevMultiLineTextField. Found: %s", originalField.getClassName());

                }
                controllingMultiLineTextField = (FevMultiLineTextField) originalField;

            }

        }
        controllingMultiLineTextFieldIsSetUp = true;

    }
    
    /**
     * Lazy accessor: the lookup runs at most once, and a missing field stays null.
     */
    private FevMultiLineTextField getControllingMultiLineTextField()
    {
        if (!controllingMultiLineTextFieldIsSetUp)
        {
            setUpControllingMultiLineField();
        }
        return controllingMultiLineTextField; 
    }
    
    /**
     * Returns null when no controlling field exists. Otherwise it takes the controlling data
     * component's pixel size from spec and layout and converts it to nominal character units.
     */
    private FevDimension getControllingDataSize()
    {
        FevDBState dbState = getAtomicField().getDBState();  

        if (!controllingMultiLineTextFieldIsSetUp)
        {
            setUpControllingMultiLineField();
        }

        if (controllingMultiLineTextField == null)
        {
            return null;
        }
        FevDimension dataSize = getControllingMultiLineTextField().getMultiLineTextFieldAncillaryData().getDataComponent().getSizeCalculatedFromSpecAndLayout(dbState);
        return FevFont.convertPixelDimensionToNominalCharacterDimension(dataSize); 

    }
    /**
     * Designer markup. The IDs inside it must match the strings tested below: the groups in
     * getGroupVisibilityFromLayoutableObject, the choices, numberLines and numberColumns, the
     * colour, form stack and field choosers, the subordinate layouts, and the note entry
     * attributedText. Choice options are indexed left to right, so "scrollable" is option 0.
     */
    private static String LAYOUT_SCRIPT = "" + 
    "^layout:MultiLineTextDataComponent^" + 
    "^view:init^\n" + 
    "\n" + 
    "^group:margin:indent;1:backgroundColor;transparent^" +
    "^group:title:fontcolor;Create Field Widget Font Color:fontsize;3^NOTE INPUT DESIGNER^/group^\n" + 
    "\n" + 
    "Label: ~fieldLabel~\n" + 
    "\n" + 
    "Width in characters: ^NumberEntry:numberColumns^\n" + 
    "Number of Lines:      ^NumberEntry:numberLines^\n" + 
    "^messageDisplay:errorDipsplay^\n" + 
    "\n" + 
    "\n" + 
    " ^choice:scrollableChoice:scrollable;not scrollable^" + 
         "^group:scrollableGroup^\n" + 
         "Scroll bar color:      ^colorChooser:scrollBarColorChooser^\n" + 
         "^/group^" + 
         " ^choice:textSelectionChoice:allow text selection;no text selection^\n" + 
         "^group:selectionGroup^" +
             "You have specified a selection list of text to insert\n"+
             "This requires a form stack of those text snippets to choose from:\n" +
             "      ^formStackChooser:textFormStackChooser:dependent:Select a form stack^\n" +
             "^group:contentsDescriptionGroup:update parse context^"+
             "Field:     ^fieldChooser:textField:form only:Select text field^\n" +
             "ContentDescription: ^subordinateLayout:contentDescription:static^\n" +
             "\n" +
             "Formatting info for the pop up selection list:  ^subordinateLayout:selectionListVariety^" +
             "^/group^" +
         "^/group^\n" +
         "\n" + 
         "^subordinateLayout:baseComponentData^\n" +
         "\n" +
         "\n" +
         "\n" +
         "\n" +
         "^inlinegroup:textBox:centered^" +
             "^noteEntry:attributedText:outlined:dynamicFont^" +
         "^/inlinegroup^" + 
         "\n" +
         "\n" +
         "\n" + 
         "\n" +
    "^/group^^/view^^/layout^"; 
    
    /**
     * Last valid chooser selections, handed back through the getPrevious methods. They are updated
     * only when a selection actually points at a field or a selected form stack.
     */
    private FevMasterFormFieldPath previousMasterFormFieldPath = null;
    private FevMasterFormFormStackPath previousMasterFormFormStackPath = null;
    
    
    /**
     * Error message IDs stored on the editing messages. Keeping them distinct lets each
     * missing-selection message be found, skipped as a duplicate, or removed on its own.
     */
    public static final int FORM_STACK_MUST_BE_CHOSEN_FOR_TEXT_SELECTION_MESSAGE_ID_BASE = 3000;
    public static final int FIELD_MUST_BE_CHOSEN_FOR_TEXT_SELECTION_MESSAGE_ID_BASE = 4000;

    /**
     * Its layout name equals getMessageLayoutID, so getMessageText can find these entries by key.
     */
    private static final String MESSAGE_SCRIPT = 
        "^layout:MultiLineTextComponentMessages^" +
           "^view:messages^" +
              "^message:cannotMakeSmaller:The size must be large enough to fit attributedText on existing data entry forms.^" +
              "^message:cannotSetNumberLinesBelowMinimum:There must be at least one line in this note field.^" +
              "^message:cannotSetNumberColumnsBelowMinimum:This attributedText field must be at least 1 characters wide.^" +
              "^message:label cannot be empty:We are sorry but you have issued orders\n" +
              "that the label of a field cannot be blank.^" +
              "^message:label must have letter:We wish to to obey your command but you have issued orders\n" +
              "that the label of a field has to have at least one letter.^" +
              "^message:formStackMustBeChosenForTextSelection:The selection form stack has not been chosen for this multi line text field.^"+
              "^message:fieldMustBeChosenForTextSelection:The field to be inserted from the selection form stack has not been defined..^"+
              "^message:backgroundSameAsPaper:no background color^" +
              "^message:textIsUnderlined:attributedText is underlined^" +
              "^message:textIsNotUnderlined:attributedText is NOT underlined^" +
              "^message:textIsOutlined:attributedText is outlined^" +
              "^message:textIsNotOutlined:attributedText is NOT outlined^" +

           "^/view^" +
        "^/layout^"; 

    /**
     * Both return a new FevString built from the same script; one is for an instance and one for
     * static use.
     */
    public FevString getLayoutScript()
    {
        return new FevString(LAYOUT_SCRIPT); 
    }
    public static FevString getStaticLayoutScript()
    {
        return new FevString(LAYOUT_SCRIPT); 
    }


    /**
     * The selection group follows the text selection flag. The contents description group appears
     * only once a form stack has been chosen. Other IDs go to the superclass.
     */
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID)
    {
        if (groupID.equalsIgnoreCase("scrollableGroup"))
        {
            return getMultiLineTextFieldDataComponentData().isScrollable(); 
        }else if (groupID.equalsIgnoreCase("selectionGroup"))
        {
            return getMultiLineTextFieldDataComponentData().hasTextSelection(); 
        } else if (groupID.equalsIgnoreCase("contentsDescriptionGroup"))
        {
            return getMultiLineTextFieldDataComponentData().getSelectionFormStackPath().isPointingToAFormStack(); 
        } 
        return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
    }
    

    /**
     * Each click flips the matching flag whichever option was clicked, and the click point is
     * ignored. An unknown ID is logged as fatal but still returns no message.
     */
    public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext,
            FevDIState choiceStateObject, FevPoint clickedCharacterPoint)
    {

        if(choiceStateObject.getID().equalsIgnoreCase("textSelectionChoice"))
        {

            getMultiLineTextFieldDataComponentData().setHasTextSelection(!getMultiLineTextFieldDataComponentData().hasTextSelection());
        } else if(choiceStateObject.getID().equalsIgnoreCase("scrollableChoice"))
        {
            getMultiLineTextFieldDataComponentData().setScrollable(!getMultiLineTextFieldDataComponentData().isScrollable());
        } else if (choiceStateObject.getID().equalsIgnoreCase("underlinedChoice"))
        {
            getMultiLineTextFieldDataComponentData().setUnderlined(!getMultiLineTextFieldDataComponentData().isUnderlined());
        }else if (choiceStateObject.getID().equalsIgnoreCase("outlinedChoice"))
        {
            getMultiLineTextFieldDataComponentData().setOutlined(!getMultiLineTextFieldDataComponentData().isOutlined());
        } else
        {
            Log.fatal("Unknown choice state id: %s", choiceStateObject.getID());
        }
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * For text selection and scrollability, an enabled flag maps to option 0, the first option in
     * the script. For underline and outline the mapping is reversed, so enabled maps to 1. An
     * unknown ID is logged as fatal and returns -1.
     */
    @Override
    public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID)
    {
        if(stateID.equalsIgnoreCase("textSelectionChoice"))
        {
            return getMultiLineTextFieldDataComponentData().hasTextSelection() ? 0 : 1;
        }
        else if(stateID.equalsIgnoreCase("scrollableChoice"))
        {
            return getMultiLineTextFieldDataComponentData().isScrollable() ? 0 : 1;
        }
        else if(stateID.equalsIgnoreCase("underlinedChoice"))
        {
            return getMultiLineTextFieldDataComponentData().isUnderlined() ? 1 : 0;
        }
        else if(stateID.equalsIgnoreCase("outlinedChoice"))
        {
            return getMultiLineTextFieldDataComponentData().isOutlined() ? 1 : 0;
        }
        else
        {
            Log.fatal("Unknown stateID for getting choice value: %s", stateID);
        }
        return -1;  
    }

    /**
     * Chooses between two message texts according to the current underline or outline flag. Any
     * other proxy goes to the superclass.
     */
    @Override
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext,
                                                       String proxyName)
    {
        if(proxyName.equalsIgnoreCase("~underlineState~"))
        {
            FevString labelUnderlined = FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
                                                                    "textIsUnderlined");
            FevString labelNotUnderlined = FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
                                                                   "textIsNotUnderlined");

            return (getMultiLineTextFieldDataComponentData().isUnderlined()) ? labelUnderlined : labelNotUnderlined;
        } else if(proxyName.equalsIgnoreCase("~outlineState~"))
        {
            FevString labelOutlined = FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
                                                                    "textIsOutlined");
            FevString labelNotOutlined = FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
                                                                   "textIsNotOutlined");

            return (getMultiLineTextFieldDataComponentData().isOutlined()) ? labelOutlined : labelNotOutlined;

        }

        return super.getProxyFromLayoutableObject(parseContext, proxyName);
    }
    
    /**
     * Rejects a value by returning an editing message without storing it. Lines need at least 1.
     * Columns need at least 20, so 19 is refused and 20 is stored. An unknown ID is logged as
     * fatal and still returns no message.
     */
    public FevEditingMessages handleStateEventNumberEntryChange(FevParseContext parseContext,
                                                                FevDINumberEntryState numberEntryStateObject,
                                                                int listMemberIndex,
                                                                int updatedValue,
                                                                int numberDecimalPlaces)
    {

        if (numberEntryStateObject.getID().equalsIgnoreCase("numberLines"))
        {
            if(updatedValue < 1)
            {
                return new FevEditingMessages(FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
                                                                                    "cannotSetNumberLinesBelowMinimum"));
            }
            getMultiLineTextFieldDataComponentData().setNumberLines(updatedValue);
        } else if(numberEntryStateObject.getID().equalsIgnoreCase("numberColumns"))
        {
            if(updatedValue < 20)
            {
                return new FevEditingMessages(FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
                                                                                    "cannotSetNumberColumnsBelowMinimum"));

            }
            getMultiLineTextFieldDataComponentData().setNumberColumns(updatedValue);
        }
        else
        {
            Log.fatal("Unknown number entry state id: %s", numberEntryStateObject.getID());
        }
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Only the note entry asks for an edit spec here, and it gets the component data's spec for
     * the current DB state. Any other ID is logged as fatal and null is returned.
     */
    public FevEditSpec getEditSpecFromLayoutableObject(FevParseContext parseContext,
                                                       String stateID)
    {
        FevDBState dbState = getAtomicField().getDBState();
        if(stateID.equalsIgnoreCase("attributedText"))
        {
            
            return getMultiLineTextFieldDataComponentData().getEditSpec(dbState);
        } 


        Log.fatal("Unknown FevDIDataEntryState id: %s Class: %s", stateID, this.getClass());

       return null;
    }
    
    public FevFont getDynamicFontFromLayoutableObject(FevParseContext parseContext,
                             String stateID)
   {
       if(stateID.equalsIgnoreCase("attributedText"))
       {
           
           return getMultiLineTextFieldDataComponentData().getComponentFont();
       } 

       return super.getDynamicFontFromLayoutableObject(parseContext, stateID);
   }
    /**
     * Every state ID is given the field's current locale text.
     */
    @Override
    public FevStatefulAttributedText getStatefulAttributedTextFromLayoutableObject(FevParseContext parseContext,
                                                                                   String stateID)
    {
        return  getMultiLineTextField().getStatefulAttributedTextForCurrentLocale(); 
    }

    /**
     * Stores the edited text and then its edit state, so the cursor and font travel with the new
     * value.
     */
    public FevEditingMessages handleStateEventAttributedTextChange(FevParseContext   parseContext,
                                                                   FevDINoteDataEntryState noteDataEntryStateObject,
                                                                   FevStatefulAttributedText statefulAttributedText)
    {
        getMultiLineTextField().setValueFromStatefulAttributedTextForCurrentLocale(statefulAttributedText);
        setEditState(statefulAttributedText.getEditState());
        return FevEditingMessages.NO_MESSAGE;
    }



    



    /**
     * Formats the stored count for the number entry; the line and column counts use different
     * FevString settings. An unknown ID is logged as fatal and null is returned.
     */
    public FevString getNumberValueFromLayoutableObject(FevParseContext parseContext,
                                                        String stateID)
    {
        FevString numberString = null;
        if(stateID.equalsIgnoreCase("numberLines"))
        {
            int numberLines = getMultiLineTextFieldDataComponentData().getNumberLines(); 

            numberString = new FevString(numberLines, true, 2, 2);
        } else if(stateID.equalsIgnoreCase("numberColumns"))
        {
            int numberColumns = getMultiLineTextFieldDataComponentData().getNumberColumns(); 

            numberString = new FevString(numberColumns, true, 2, 3);
        }
        else
        {
            Log.fatal("Unknown number entry state id: %s", stateID);
        }
        return numberString; 
    }


    /**
     * The ink colour is the component font's colour. Unrecognised choosers go to the superclass.
     */
    public FevColor getColor(FevParseContext parseContext, FevDIState diState)
    {
        String stateID = diState.getID(); 

        if(stateID.equalsIgnoreCase("inkColorChooser"))
        {
            return getMultiLineTextFieldDataComponentData().getComponentFont().getFevColor(); 
        } else if(stateID.equalsIgnoreCase("scrollBarColorChooser"))
        {
            return getMultiLineTextFieldDataComponentData().getScrollBarColor(); 
        }
        return super.getColor(parseContext, diState);
    }


       
    /**
     * Voided fields are excluded. Only multi-line text and description fields may be chosen, the
     * two kinds the reply handler can insert.
     */
    @Override
	public boolean isFieldAppropriateForChoosing(FevParseContext parseContext,  FevField field, String stateID)
	{		
		if(field.isVoided())
		{
			return false; 
		}
		if(!field.isMultiLineText() && !field.isDescription())
		{
			return false; 
		}
		return true; 
	}
	
	/**
	 * Reading the path has a side effect: when no field is chosen, it adds the
	 * field-must-be-chosen message, which the message setter adds at most once.
	 */
	@Override
	public FevMasterFormFieldPath getCurrentMasterFormFieldPath(FevParseContext parseContext, String stateObjectID)
	{
	    if(stateObjectID.equalsIgnoreCase("textField"))
	    {
	        FevMasterFormFieldPath masterFormFieldPath = getMultiLineTextFieldDataComponentData().getTargetFieldExpression().getMasterFormFieldPath();

	        if(!masterFormFieldPath.isPointingToAField())
	        {
	            setFieldMustBeChosenForTextSelectionMessage();
	        }
	        return masterFormFieldPath;
	    }

		Log.fatal("Invalid ID for getCurrentMasterFormFieldPath : %s", stateObjectID);
        return null;
	}
	/**
	 * The target expression is always replaced with the chosen path. The missing-field message is
	 * removed, and the previous path recorded, only when the path points at a field.
	 */
	public FevEditingMessages handleFieldSelectedClick(FevParseContext                  parseContext,
													   FevDIFieldChooserState fieldChooserStateObject,
			                                          FevMasterFormFieldPath   masterFormFieldPath)
	{
	    checkID(fieldChooserStateObject, "textField");
		if(masterFormFieldPath.isPointingToAField())
		{
		    removeFieldMustBeChosenForReferenceMessage();
		    previousMasterFormFieldPath = masterFormFieldPath;  
		    getMultiLineTextFieldDataComponentData().setTargetFieldExpression(new FevFieldExpression(null, masterFormFieldPath));
		} else
		{
		    FevFieldExpression textFieldExpression = new FevFieldExpression(null, masterFormFieldPath);
		    getMultiLineTextFieldDataComponentData().setTargetFieldExpression(textFieldExpression);

		}
        return FevEditingMessages.NO_MESSAGE;
	}

    @Override
    public FevMasterFormFieldPath
                    getPreviousMasterFormFieldPath(String stateID)
    {
        return previousMasterFormFieldPath;
    }

    /**
     * A null colour changes nothing. A new ink colour is written both to the component font and to
     * the field edit state's current font, so text typed afterwards uses it.
     */
    public FevEditingMessages handleColorSelectedClick(FevDIColorChooserState colorChooserState, FevColor color)
    {
        String stateID = colorChooserState.getID();

        if(color != null)
        {
            if(stateID.equalsIgnoreCase("inkColorChooser"))
            {
                FevFont componentFont = getMultiLineTextFieldDataComponentData().getComponentFont();
                componentFont = componentFont.getCopyWithChangedColor(color);
                getMultiLineTextFieldDataComponentData().setComponentFont(componentFont);
                FevMultiLineTextFieldEditState editState = getMultiLineTextField().getFieldEditState();
                editState = editState.updateCurrentFont(componentFont);
                getMultiLineTextField().setFieldEditState(editState);
                
            } else if(stateID.equalsIgnoreCase("scrollBarColorChooser"))
            {
                getMultiLineTextFieldDataComponentData().setScrollBarColor(color);

            } 
            else
            {
                return super.handleColorSelectedClick(colorChooserState, color);
            } 
        }
        return FevEditingMessages.NO_MESSAGE;
    }

    /**
     * Like the field path getter, this adds the form-stack-must-be-chosen message when nothing is
     * chosen yet.
     */
    @Override
    public FevMasterFormFormStackPath getCurrentMasterFormFormStackPath(String stateID)
    {
        checkID(stateID, "textFormStackChooser");
        FevMasterFormFormStackPath masterFormFormStackPath =  
            getMultiLineTextFieldDataComponentData().getSelectionFormStackPath();
            
        if(!masterFormFormStackPath.isPointingToAFormStack())
        {   
            setFormStackMustBeChosenForTextSelectionMessage();
        }
        return masterFormFormStackPath;

    }
    

    @Override
    public boolean showOrganizationFormStackChoices(FevParseContext parseContext, String stateID)
    {
        if(stateID.equalsIgnoreCase("textFormStackChooser"))
        {
            return true;
        }
        Log.fatal("Unknown stateID: %s", stateID);
        return false;
    }
    
    /**
     * A stack qualifies only when its members' form type differs from the form type of this
     * field's own master form.
     */
    public boolean isFormStackAppropriateForChoosing(FevParseContext parseContext,  String stateObjectID, FevMasterFormFormStackPath masterFormFormStackPath)
    {
        
        if(stateObjectID.equalsIgnoreCase("textFormStackChooser"))
        {
            FevMasterForm masterFormOfStackMembers = masterFormFormStackPath.getMasterFormOfTargetFormStackMembers(parseContext.getDBState());
            FevString formStackFormType = masterFormOfStackMembers.getFormType(); 
            return !getMultiLineTextField().getMasterForm().getFormType().equals(formStackFormType);
        }
        Log.fatal("Unknown state id: %s", stateObjectID);
        return false;

    }

    /**
     * The path is always stored. The missing-stack message is removed when the path points at a
     * form stack. The previous path is recorded only for a selected stack, and the message is
     * removed again when its form type changed from the previous one.
     */
    public FevEditingMessages handleFormStackSelectedClick(FevParseContext parseContext,
                                                           FevDIFormStackChooserState formStackChooserState,
                                                           FevMasterFormFormStackPath masterFormFormStackPath)
    {
        checkID(formStackChooserState, "textFormStackChooser");
        getMultiLineTextFieldDataComponentData().setSelectionFormStackPath(masterFormFormStackPath);
        
        if(masterFormFormStackPath.isPointingToAFormStack())
        {
            removeFormStackMustBeChosenForReferenceMessage();
        }
          
        if(masterFormFormStackPath.isPointingToASelectedFormStack())
        {
            if(previousMasterFormFormStackPath != null && 
                    !masterFormFormStackPath.getFormType().equals(previousMasterFormFormStackPath.getFormType()))
        {
                removeFormStackMustBeChosenForReferenceMessage();
            }
            previousMasterFormFormStackPath = masterFormFormStackPath; 
        
        }
        return FevEditingMessages.NO_MESSAGE;
    }

    @Override
    public FevMasterFormFormStackPath getPreviousMasterFormFormStackPath(String ID)
    {
        return previousMasterFormFormStackPath; 
    }
    /**
     * Must be paired with popStateFromParseContext. Pushing the selection path lets the field
     * chooser inside the contents description group resolve fields against the chosen stack.
     */
    @Override
    public void pushStateIntoParseContext(String stateID, FevParseContext parseContext)
    {
        if(stateID.equalsIgnoreCase("contentsDescriptionGroup"))
        {
            parseContext.push(getMultiLineTextFieldDataComponentData().getSelectionFormStackPath());
        }
        else
        {
            Log.fatal("Unknown state id: %s", stateID);
        }
    }
    
    @Override
    public void popStateFromParseContext(String stateID, FevParseContext parseContext)
    {
        if(stateID.equalsIgnoreCase("contentsDescriptionGroup"))
        {
            parseContext.popMasterFormStackToPreviousMark();
        }
        else
        {
            Log.fatal("Unknown state id: %s", stateID);
        }
        
    }


    /**
     * The selection list variety is given this field as its owner before it adds its state to the
     * layout. An unknown ID is logged as fatal and still returns no message.
     */
    @Override
    public FevEditingMessages layoutSubordinate(FevDirectLayout layout,
            String subordinateID)
    {
        if(subordinateID.equalsIgnoreCase("contentDescription"))
        {
            getMultiLineTextFieldDataComponentData().getSelectionContentsDescription().addStateToLayout(layout);
        } else if(subordinateID.equalsIgnoreCase("selectionListVariety"))
        {
            FevSelectionListContentsVariety selectionListContentsVariety = getMultiLineTextFieldDataComponentData().getSelectionListContentsVariety();
            selectionListContentsVariety.setOwnerField(getMultiLineTextField()); 
            selectionListContentsVariety.addStateToLayout(layout);
        } else if(subordinateID.equalsIgnoreCase("baseComponentData"))
        {
            getMultiLineTextFieldDataComponentData().addStateToLayout(layout); 
        }
        else
        {
            Log.fatal("Unknown subordinate ID (%s) to layout.", subordinateID);

        }
        return FevEditingMessages.NO_MESSAGE;
    }

    public static int getFormStackMustBeChosenForTextSelectionMessageID()
    {
        return FORM_STACK_MUST_BE_CHOSEN_FOR_TEXT_SELECTION_MESSAGE_ID_BASE;
    }

    public static int getFieldMustBeChosenForTextSelectionMessageID()
    {
        return FIELD_MUST_BE_CHOSEN_FOR_TEXT_SELECTION_MESSAGE_ID_BASE;
    }
    /**
     * Does nothing if a message with this ID is already present. Otherwise it appends the text,
     * tagged with the ID, and writes the updated messages back to the field's instance properties.
     */
    private void setFormStackMustBeChosenForTextSelectionMessage()
    {
        FevMultiLineTextField multiLineTextField = getMultiLineTextField();
        FevEditingMessages editingMessages = multiLineTextField.getEditingMessagesFromInstanceProperties();
        int errorMessageID = getFormStackMustBeChosenForTextSelectionMessageID();
        if(editingMessages.hasMessageWithGivenID(errorMessageID))
        {
            return;
        }
        FevString formStackMustBeChosenForReferenceMessage =
                                                    FevLayoutScriptManager.getMessageText(getMessageLayoutID() , "formStackMustBeChosenForTextSelection");
        FevTextEditingMessage textEditingMessage = new FevTextEditingMessage(formStackMustBeChosenForReferenceMessage);

        textEditingMessage.setErrorMessageID(errorMessageID);
        editingMessages = editingMessages.addEditingMessage(textEditingMessage);

        multiLineTextField.putEditingMessagesIntoInstanceProperties(editingMessages);

    }
    /**
     * Removes the form stack message and then clears the field's messages. The remaining messages
     * are written back only when at least one of them is an error; otherwise the field ends with
     * none.
     */
    public void removeFormStackMustBeChosenForReferenceMessage()
    {
        FevMultiLineTextField multiLineTextField = getMultiLineTextField();
        FevEditingMessages editingMessages = multiLineTextField.getEditingMessagesFromInstanceProperties();
        editingMessages =
                 editingMessages.getCopyWithMessageRemoved(getFormStackMustBeChosenForTextSelectionMessageID());
        if(editingMessages.hasError())
        {
                multiLineTextField.clearEditingMessages();
                multiLineTextField.putEditingMessagesIntoInstanceProperties(editingMessages);
        }
        else
        {
            multiLineTextField.clearEditingMessages();

            
        }
        
    }

    /**
     * Same pattern as the form stack message, keyed by the field message ID.
     */
    private void setFieldMustBeChosenForTextSelectionMessage()
    {
        FevMultiLineTextField multiLineTextField = getMultiLineTextField();
        FevEditingMessages editingMessages = multiLineTextField.getEditingMessagesFromInstanceProperties();
        int errorMessageID = getFieldMustBeChosenForTextSelectionMessageID();
        if(editingMessages.hasMessageWithGivenID(errorMessageID))
        {
            return;
        }
        FevString fieldMustBeChosenForReferenceMessage =
                                                    FevLayoutScriptManager.getMessageText(getMessageLayoutID() , "fieldMustBeChosenForTextSelection");
        FevTextEditingMessage textEditingMessage = new FevTextEditingMessage(fieldMustBeChosenForReferenceMessage);

        textEditingMessage.setErrorMessageID(errorMessageID);
        editingMessages = editingMessages.addEditingMessage(textEditingMessage);

        multiLineTextField.putEditingMessagesIntoInstanceProperties(editingMessages);

    }
    /**
     * Same removal pattern as the form stack message: the remaining messages are kept only when
     * they contain an error.
     */
    public void removeFieldMustBeChosenForReferenceMessage()
    {
        FevMultiLineTextField multiLineTextField = getMultiLineTextField();
        FevEditingMessages editingMessages = multiLineTextField.getEditingMessagesFromInstanceProperties();
        editingMessages =
                 editingMessages.getCopyWithMessageRemoved(getFieldMustBeChosenForTextSelectionMessageID());
        if(editingMessages.hasError())
        {
                multiLineTextField.clearEditingMessages();
                multiLineTextField.putEditingMessagesIntoInstanceProperties(editingMessages);
        }
        else
        {
            multiLineTextField.clearEditingMessages();

            
        }
        
    }

    public static FevString getStaticMessageScript()
    {
        return new FevString(MESSAGE_SCRIPT);
    }
    /**
     * Must match the layout name declared at the start of MESSAGE_SCRIPT.
     */
    public static String getMessageLayoutID()
    {
        return "MultiLineTextComponentMessages"; 
    }

}
