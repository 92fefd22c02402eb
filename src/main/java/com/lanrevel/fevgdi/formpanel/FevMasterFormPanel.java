/*
 * Abstract base for the designer view of a master form: it lays the form's field panels out on an
 * art board with fixed margins around the form, and moves between edit, tab-order setup, graphic
 * setup, translate and expanded-sub-panel states through its enter...State methods. Each state
 * method shows, hides, creates or disposes side controls such as the buttons, the resize handle,
 * the create-field and create-graphic widgets, the waste basket, the clipboard and the block
 * controller. The constructor and initialize build the controls that stay for the panel's life,
 * and enterEditState rebuilds the others, which the later states then assume exist. Tab order is
 * kept on the form's fields as next and previous index links that close into a ring, built either
 * in list order by setUpDefaultTabOrder or click by click through setNextFocus. Subclasses supply
 * the outline rectangle, the size limits and the button placement.
 */
package com.lanrevel.fevgdi.formpanel;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.request.local.management.FevPageGraphicsLocalRequest;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevatomic.fevaction.FevActionField;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.fevforms.FevFormFlags;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.blocks.FevBlockController;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.FevOfficeClerk;
import com.lanrevel.fevgdi.clipboard.FevFieldClipboard;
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
import com.lanrevel.fevgdi.fevguicomponent.FevSimpleTextLayoutPane;
import com.lanrevel.fevgdi.fevguicomponent.button.FevTextButton;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.listpanel.FevListPanel;
import com.lanrevel.fevgdi.fieldwidget.FevCreateFieldWidget;
import com.lanrevel.fevgdi.fieldwidget.FevCreateGraphicWidget;
import com.lanrevel.fevgdi.fieldwidget.FevFieldWasteBasket;
import com.lanrevel.fevgdi.fieldwidget.FevFieldWidget;
import com.lanrevel.fevgdi.formset.FevMasterFormSet;
import com.lanrevel.fevgdi.graphicformatpanel.FevGraphicFormatPanel;
import com.lanrevel.fevgdi.graphicformatpanel.FevWholePageGraphicFormatPanel;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevgdi.resizehandle.FevMasterFormResizeHandle;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.pagegraphics.FevPageGraphics;
import com.lanrevel.pagegraphics.FevPageGraphicsFormat;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class FevMasterFormPanel extends FevFormPanel {
    /**
     * The four margins offset form coordinates from art-board coordinates and pad the art board
     * around the form, so form point (0,0) is drawn at (160,240).
     */
    private static final int TOP_MARGIN = 240;
    private static final int BOTTOM_MARGIN = 320;
    private static final int LEFT_MARGIN = 160;
    private static final int RIGHT_MARGIN = 320;
    private static final int TAB_LOOP_REASONABLENESS_LIMIT = 200;
    /**
     * Static and mutable, so a change here affects every master form panel created afterwards,
     * because the constructor reads buttonTextFontColor when it builds textFont.
     */
    public static FevColor artBoardButtonColor = FevColor.getMasterFormPageHeaderColor();
    public static FevColor buttonTextFontColor = FevColor.getInkColorArtBoardButtons();
    /**
     * Button IDs set on the clear-tab-order, edit-whole-form-graphics and delete-graphic buttons
     * in setupButtons; the edit-whole-form and delete buttons are built with no event, so the ID
     * is what marks them.
     */
    public static final int CLEAR_FOCUS_TRAVERSAL_BUTTON_ID = 9829;
    public static final int EDIT_WHOLE_FORM_GRAPHICS_BUTTON_ID = 9830;
    public static final int DELETE_GRAPHIC_FORMAT_BUTTON_ID = 9831;
    /**
     * Null whenever the edit-mode widgets have been destroyed; setFieldWidgetVisibility and
     * drawFieldWidgetHeader check for null, but getFieldWidgetLowestExtent does not, so
     * positionWasteBasket must follow setupFieldWidgets.
     */
    protected ArrayList<FevFieldWidget> fieldWidgets;
    protected ArrayList<FevCreateGraphicWidget> createGraphicWidgets;
    protected FevFieldWasteBasket fieldWasteBasket;
    protected FevFieldClipboard fieldClipboard;
    protected FevBlockController blockController;
    protected FevMasterFormPanelGlassPane glassPane;
    private boolean copyOfOriginal = false;
    protected FevMasterFormResizeHandle masterFormResizeHandle;
    protected FevTextButton focusSetupButton;
    protected FevTextButton graphicSetupButton;
    protected FevTextButton showFieldOutlinesButton;
    protected FevTextButton clearFocusTraversalButton;
    protected FevTextButton editWholeFormGraphicsButton;
    protected FevTextButton deleteGraphicFormatButton;
    protected FevLabel startTabNavigationPanel;
    /**
     * Order is insertion order through addFieldPanel; it decides the default tab order and the
     * meaning of indexOfFieldPanelWithEditFocus.
     */
    protected ArrayList<FevFieldPanel> fieldPanels = new ArrayList<>();
    /**
     * Position in fieldPanels of the panel with edit focus, or -1 for none; it shifts if an
     * earlier panel is removed from the list.
     */
    protected int indexOfFieldPanelWithEditFocus = -1;
    protected FevLabel textLabel;
    private boolean editMode;
    private boolean showOutlinesMode = false;
    /**
     * Form index of the field linked last while tab order is set by clicking, or -1 before the
     * first click; handleClearAllFocusTraversalsClick resets it.
     */
    private int currentFocusFieldIndex = -1;
    /**
     * Gate for setNextFocus: it is set on entering focus setup or clearing the traversals, and
     * cleared on leaving focus setup through edit state or on entering the expanded-sub-panel
     * state.
     */
    private boolean tabNavigationSetupInProgress = false;
    /**
     * Non-null only while page graphics supplied from outside this form are edited;
     * isEditingPageGraphics, getPageGraphics, getGraphicsPageSizeInPixels and the graphic setup
     * button label all key off it.
     */
    protected FevPageGraphics pageGraphics;
    protected boolean editingDirectorGroupForm = false;
    /**
     * Must be set before returnToReportDesigner runs, and its request must be a
     * FevPageGraphicsLocalRequest or the cast there fails.
     */
    protected FevAssignmentFinishedEvent assignmentFinishedEvent;
    protected FevGraphicFormatPanel currentPageGraphicFormatPanelWithFocus;
    /**
     * Set by positionCreateFieldWidgets so the header text lines up with the left edge of the
     * first widget.
     */
    protected int fieldWidgetX; // Used when drawing the field widget header
    protected FevFont textFont; // for fast info drawing with no font search

    private static final int START_TAB_NAVIGATION_PANEL_SIDE = 100;
    /**
     * Each ^message:key:text^ entry gives the default text that
     * FevLayoutScriptManager.getMessageText returns for that key under the layout named
     * masterFormPanelMessages, which is the same ID that getMessageLayoutID returns.
     */
    private static final String MESSAGE_SCRIPT = "^layout:masterFormPanelMessages^" + "^view:messages^" +
            "^message:focus setup button label:SET TAB ORDER^" + "^message:clear focus button label:CLEAR TAB ORDER^" +
            "^message:graphic setup button label:SET GRAPHICS^" + "^message:edit whole form graphics button label:EDIT WHOLE FORM GRAPHICS^" +
            "^message:delete graphics format button label:DELETE GRAPHIC^" + "^message:report graphic setup button label:RETURN TO DESIGNER^" +
            "^message:director group graphic setup button label:RETURN TO DIRECTOR GROUP FORM^" +
            "^message:focus setup button toggle:RETURN TO EDITING^" + "^message:graphic setup button toggle:RETURN TO EDITING^" +
            "^message:tab navigation start button label:  START\nDATA ENTRY\n   HERE^" +
            "^message:show field outlines button label:SHOW FIELD OUTLINES^" +
            "^message:show field outlines button toggle:HIDE FIELD OUTLINES^" +
            "^message:detail line delete button description:Detail line delete button^" + "^/view^^/layout^";
    // NOTE: new strings in message scripts must be added to each national language.

    public FevMasterFormPanel(FevClerkedPanel parentClerkedPanel, FevMasterForm fevMasterForm) {
        // The block controller is only created here; initialize adds it as a sub-panel, together
        // with the waste basket and clipboard, so initialize must run before any state that
        // touches these controls.
        super(parentClerkedPanel, fevMasterForm);
        // The form type string becomes this panel's ID string.
        setIDString(new FevString(fevMasterForm.getFormType()));
        // Cached so the field-widget header can be drawn without building a font on each paint.
        textFont = getFont().getCopyWithChangedColor(buttonTextFontColor);
        blockController = new FevBlockController(this, getMasterForm());
    }

    /**
     * Walks up through the managers of the clerks, starting from this panel's manager, until it
     * reaches a FevMasterFormSet. It returns null when this panel has no clerk or the clerk has no
     * manager, and logs a fatal error if the chain ends first.
     */
    public FevMasterFormSet getParentMasterFormSet() {
        FevClerk clerk = getFevClerk();
        if (clerk == null) return null;
        if (clerk.getManager() == null) return null;
        FevClerkedPanel clericalParent = clerk.getManager().getClerkedPanel();
        while (true) {
            if (clericalParent == null) Log.fatal("Expecting FevMasterFormSet in parental hierarchy. Not found.");
            if (clericalParent instanceof FevMasterFormSet) break;
            clericalParent = clericalParent.getFevClerk().getManager().getClerkedPanel();
        }
        return (FevMasterFormSet) clericalParent;
    }

    public void initialize() {
        // Sized to the form's ancillary size before the glass pane and side controls are built.
        setSize(getAncillarySize()); // for livening the panel
        glassPane = new FevMasterFormPanelGlassPane(this);
        glassPane.setVisible(true);
        setupWasteBasket();
        setupFieldClipBoard();
        addBlockControllerToPanel();
    }

    public int getNumberOfFieldPanels() {
        return fieldPanels.size();
    }

    public int getIndexOfFieldPanelWithEditFocus() {
        return indexOfFieldPanelWithEditFocus;
    }

    public void setIndexOfFieldPanelWithEditFocus(int indexOfFieldPanelWithEditFocus) {
        this.indexOfFieldPanelWithEditFocus = indexOfFieldPanelWithEditFocus;
    }

    /**
     * Returns the panel at the stored index, so the index must be -1 or within fieldPanels.
     */
    public FevFieldPanel getFieldPanelWithEditFocus() {
        if (indexOfFieldPanelWithEditFocus == -1) return null;
        return fieldPanels.get(indexOfFieldPanelWithEditFocus);
    }

    /**
     * Moves edit focus forward and wraps: with three panels the index goes 2 to 3, which is out of
     * range and becomes 0. From -1 it always starts at 0, and repaint shows the new focus.
     */
    public void setEditFocusOnNext() {
        if (indexOfFieldPanelWithEditFocus == -1) indexOfFieldPanelWithEditFocus = 0;
        else {
            indexOfFieldPanelWithEditFocus++;
            if (indexOfFieldPanelWithEditFocus >= fieldPanels.size()) indexOfFieldPanelWithEditFocus = 0;
        }
        repaint();
    }

    /**
     * Moves edit focus back and wraps: from index 0 it goes to -1 and then to the last index, size
     * minus one. From no focus it starts at 0, the same as setEditFocusOnNext.
     */
    public void setEditFocusOnPrevious() {
        if (indexOfFieldPanelWithEditFocus == -1) indexOfFieldPanelWithEditFocus = 0;
        else {
            indexOfFieldPanelWithEditFocus--;
            if (indexOfFieldPanelWithEditFocus < 0) indexOfFieldPanelWithEditFocus = fieldPanels.size() - 1;
        }
        repaint();
    }

    /**
     * Linear search by equals; a panel that is not in the list is a fatal error rather than a -1
     * result for the caller to test.
     */
    public int getIndexOfFieldPanel(FevFieldPanel fieldPanel) {
        for (int i = 0; i < fieldPanels.size(); i++) {
            FevFieldPanel probeFieldPanel = fieldPanels.get(i);
            if (probeFieldPanel.equals(fieldPanel)) return i;
        }
        Log.fatal("Cannot find field panel in list: %s", fieldPanel);
        return -1;
    }

    public boolean isEditingPageGraphics() {
        return pageGraphics != null;
    }

    // the subclass must handle coordinate translation
    public abstract FevRectangle getOutlineRectangle();

    /**
     * Marks the page-graphics request as finished and sends the stored assignment-finished event
     * through the event handler on the AWT event dispatch thread, so that handling runs on the GUI
     * thread and not in the caller.
     */
    public void returnToReportDesigner() {
        FevPageGraphicsLocalRequest pageGraphicsLocalRequest =
                (FevPageGraphicsLocalRequest) assignmentFinishedEvent.getRequest();
        pageGraphicsLocalRequest.setGraphicsEditingEnded(true);
        FevLocalMain.getLocalMain().getEventHandler().processEventInAWTEventDispatchThread(assignmentFinishedEvent);
    }

    @Override
    public FevMasterForm getMasterForm() {
        // Narrows the inherited form; any other form type is logged as fatal before the cast.
        FevForm form = getForm();
        if (!(form instanceof FevMasterForm)) Log.fatal("Expecting FevMasterForm. Found: %s", form.getClass());
        return (FevMasterForm) form;
    }

    public boolean isOrganizationForm() {
        return getMasterForm().isOrganizationMasterForm();
    }

    /**
     * Flips the outline mode, pushes state 10 to every field panel so they redraw, and invalidates
     * the off-screen buffers and the parent so the change shows at once.
     */
    public void toggleShowOutlinesModes() {
        showOutlinesMode = !showOutlinesMode;
        setStateOfFieldPanels(10);
        invalidateAllOffScreenBuffers();
        getFevGDIParent().invalidate();
    }

    public boolean isShowOutlinesMode() {
        return showOutlinesMode;
    }

    /**
     * Hides the edit and graphic controls, puts graphic panels into display state, and shows the
     * start marker to the left of and above the edit rectangle with a 15 pixel gap. The clear
     * button sits 15 pixels in from the right edge, halfway between the rectangle's top and
     * bottom; for y 240 and y1 640 that is y 440. It uses the buttons built by setupButtons, so
     * edit state must have run first. It ends by enabling click-by-click linking in setNextFocus.
     */
    public void enterFocusSetupState(int previousState) {
        masterFormResizeHandle.setVisible(false);
        showFieldOutlinesButton.setVisible(false);
        graphicSetupButton.setVisible(false);
        editWholeFormGraphicsButton.setVisible(false);
        deleteGraphicFormatButton.setVisible(false);
        setAllGraphicPanelsToDisplayState();
        startTabNavigationPanel.setVisible(true);
        clearFocusTraversalButton.setVisible(true);
        FevRectangle masterFormEditRectangle = getMasterFormEditRectangle();
        int x = masterFormEditRectangle.getX() - startTabNavigationPanel.getWidth() - 15;
        int y = masterFormEditRectangle.getY() - startTabNavigationPanel.getHeight();
        startTabNavigationPanel.setPosition(x, y);
        clearFocusTraversalButton.setPosition(
                getWidth() - clearFocusTraversalButton.getWidth() - 15,
                (masterFormEditRectangle.getY() + masterFormEditRectangle.getY1()) / 2);
        destroyFieldWidgets();
        destroyCreateGraphicWidgets();
        fieldWasteBasket.setVisible(false);
        fieldClipboard.setVisible(false);
        blockController.setVisible(false);
        setBackgroundColor(FevColor.getFevPanelFocusSetupColor());
        // Field panels get state 15 here, while edit state uses 10 and graphic setup uses 32.
        setStateOfFieldPanels(15);
        ArrayList<FevGraphicFormatPanel> graphicFormatPanels = getGraphicFormatPanels();
        for (FevGraphicFormatPanel graphicFormatPanel : graphicFormatPanels)
            graphicFormatPanel.setVisible(false);
        invalidateAllOffScreenBuffers();
        glassPane.repaint();
        tabNavigationSetupInProgress = true;
    }

    /**
     * Clears the edit-mode widgets and side controls and hides every graphic panel, but leaves the
     * buttons, the resize handle and the field panel states as they were.
     */
    public void enterTranslateState(int previousState) {
        destroyFieldWidgets();
        destroyCreateGraphicWidgets();
        fieldWasteBasket.setVisible(false);
        fieldClipboard.setVisible(false);
        blockController.setVisible(false);
        setBackgroundColor(FevColor.getFevPanelFocusSetupColor()); // TODO: change color
        ArrayList<FevGraphicFormatPanel> graphicFormatPanels = getGraphicFormatPanels();
        for (FevGraphicFormatPanel graphicFormatPanel : graphicFormatPanels)
            graphicFormatPanel.setVisible(false);
        invalidateAllOffScreenBuffers();
        glassPane.repaint();
    }

    /**
     * Shows only the graphic-setup and edit-whole-form buttons, builds the create-graphic widgets
     * and puts every graphic panel into edit state. The delete button stays hidden until a graphic
     * panel takes focus through setCurrentPageGraphicFormatPanelWithFocus.
     */
    public void enterGraphicSetupState(int previousState) {
        masterFormResizeHandle.setVisible(false);
        showFieldOutlinesButton.setVisible(false);
        startTabNavigationPanel.setVisible(false);
        clearFocusTraversalButton.setVisible(false);
        focusSetupButton.setVisible(false);
        graphicSetupButton.setVisible(true);
        editWholeFormGraphicsButton.setVisible(true);
        deleteGraphicFormatButton.setVisible(false);
        destroyFieldWidgets();
        fieldWasteBasket.setVisible(false);
        fieldClipboard.setVisible(false);
        blockController.setVisible(false);
        setButtonPosition();
        // Widget placement relies on getArtBoardSize, so setButtonPosition and this call come
        // before the layer and state changes to the graphic panels.
        setupCreateGraphicWidgets();
        setCurrentPageGraphicFormatPanelWithFocus(null);
        setBackgroundColor(FevColor.getFevPanelFocusSetupColor()); // TODO: change color
        setStateOfFieldPanels(32);
        setUpGraphicFormatPanels();
        invalidateAllOffScreenBuffers();
        glassPane.repaint();
        // put the graphic panels into the edit state
        ArrayList<FevGraphicFormatPanel> graphicFormatPanels = getGraphicFormatPanels();
        for (FevGraphicFormatPanel graphicFormatPanel : graphicFormatPanels) {
            graphicFormatPanel.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_EDIT);
        }
    }

    public void setDeleteGraphicFormatButtonVisiblity(boolean visible) {
        deleteGraphicFormatButton.setVisible(visible);
    }

    public FevGraphicFormatPanel getCurrentPageGraphicFormatPanelWithFocus() {
        return currentPageGraphicFormatPanelWithFocus;
    }

    /**
     * The old panel loses focus before the new one gains it. Passing the panel that already has
     * focus calls losingFocus and then gettingFocus on that same panel. The delete button is
     * null-checked because this runs from setUpGraphicFormatPanels in enterEditState before
     * setupButtons has rebuilt the buttons.
     */
    public void setCurrentPageGraphicFormatPanelWithFocus(
            FevGraphicFormatPanel currentPageGraphicFormatPanelGettingFocus) {
        if (currentPageGraphicFormatPanelWithFocus != null) {
            currentPageGraphicFormatPanelWithFocus.losingFocus();
        }
        currentPageGraphicFormatPanelWithFocus = currentPageGraphicFormatPanelGettingFocus;
        if (currentPageGraphicFormatPanelGettingFocus != null) {
            currentPageGraphicFormatPanelGettingFocus.gettingFocus();
        }
        if (deleteGraphicFormatButton != null) deleteGraphicFormatButton.setVisible(currentPageGraphicFormatPanelGettingFocus != null);
    }

    /**
     * Puts each non-whole-form graphic on layer 200 plus its list position, so the third format (i
     * = 2) gets layer 202 and later formats get higher layer numbers than earlier ones.
     * getGraphicFormatPanelImmediatelyBelow walks the same list order.
     */
    public void resetGraphicFormatPanelLayers() {
        ArrayList<FevPageGraphicsFormat> pageGraphicsFormats = getPageGraphics().getPageGraphicsFormats();
        for (int i = 0; i < pageGraphicsFormats.size(); i++) {
            FevPageGraphicsFormat pageGraphicsFormat = pageGraphicsFormats.get(i);
            if (!pageGraphicsFormat.isWholeFormGraphic()) {
                FevGraphicFormatPanel graphicFormatPanel = pageGraphicsFormat.getGraphicFormatPanel();
                setLayer(graphicFormatPanel, 200 + i);
            }
        }
    }

    /**
     * Creates any missing graphic panel, adds it as a managed sub-panel only once, and puts it
     * into edit state. Every format whose handle is not 895 is unfocused, put on layer 200 and
     * shown. Clearing focus at the end leaves no graphic panel selected and hides the delete
     * button if it exists.
     */
    private void setUpGraphicFormatPanels() {
        ArrayList<FevPageGraphicsFormat> pageGraphicsFormats = getPageGraphics().getPageGraphicsFormats();
        for (FevPageGraphicsFormat pageGraphicsFormat : pageGraphicsFormats) {
            FevGraphicFormatPanel graphicFormatPanel = pageGraphicsFormat.getGraphicFormatPanel();
            if (graphicFormatPanel == null)
                graphicFormatPanel = pageGraphicsFormat.createPageGraphicFormatPanel(this);
            if (!isSubPanel(graphicFormatPanel)) addManagedClerkedSubPanel(graphicFormatPanel);
            graphicFormatPanel.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_EDIT);
            if (pageGraphicsFormat.getHandle() != 895) {
                graphicFormatPanel.losingFocus();
                setLayer(graphicFormatPanel, 200);
                graphicFormatPanel.setVisible(true);
            }
        }
        setCurrentPageGraphicFormatPanelWithFocus(null);
    }

    /**
     * The whole-page graphic panel is skipped, so its visibility is left as it was.
     */
    private void setGraphicPanelsVisibility(boolean visible) {
        ArrayList<FevGraphicFormatPanel> graphicFormatPanels = getGraphicFormatPanels();
        for (FevGraphicFormatPanel graphicFormatPanel : graphicFormatPanels) {
            if (graphicFormatPanel instanceof FevWholePageGraphicFormatPanel) continue;
            graphicFormatPanel.setVisible(visible);
        }
    }

    /**
     * When turning a block on, every sub-block of the same major block is switched off first, and
     * then only formats whose group name equals blockName are switched on. The reverse order would
     * hide the block that was just shown.
     */
    public void setBlockVisibility(FevString blockName, boolean visible) {
        if (visible) {
            // don't allow the user to manually turn on items that are block members
            turnOffAllMajorBlockMembers(blockName);
        }
        ArrayList<FevPageGraphicsFormat> graphicFormatsWithBlockName =
                getGraphicFormatsWithBlockName(blockName);
        for (FevPageGraphicsFormat pageGraphicsFormat : graphicFormatsWithBlockName) {
            pageGraphicsFormat.setVisible(visible);
        }
    }

    /**
     * For "Header.Logo" the prefix is "Header.", so every format whose group name starts with
     * "Header." is hidden, including the one named. A name with no period is a top-level block,
     * and nothing is hidden for it.
     */
    public void turnOffAllMajorBlockMembers(FevString blockName) {
        // Find the name of the top level block of this major group
        int periodIndex = blockName.indexOf(FevChar.PERIOD);
        if (periodIndex == -1) return;
        // Note that the top level block has no period
        FevString majorBlockName = blockName.substring(0, periodIndex);
        FevString majorBlockNamePrefix = majorBlockName.concat(FevChar.PERIOD);
        ArrayList<FevGraphicFormatPanel> graphicFormatPanels = getGraphicFormatPanels();
        for (FevGraphicFormatPanel graphicFormatPanel : graphicFormatPanels) {
            if (graphicFormatPanel.getGraphicFormat().getGroupName().startsWith(majorBlockNamePrefix))
                graphicFormatPanel.getGraphicFormat().setVisible(false);
        }
    }

    /**
     * Exact group-name match over the graphic sub-panels, so formats without a panel are never
     * returned.
     */
    private ArrayList<FevPageGraphicsFormat> getGraphicFormatsWithBlockName(FevString blockName) {
        ArrayList<FevPageGraphicsFormat> graphicFormatsWithBlockName = new ArrayList<>();
        ArrayList<FevGraphicFormatPanel> graphicFormatPanels = getGraphicFormatPanels();
        for (FevGraphicFormatPanel graphicFormatPanel : graphicFormatPanels) {
            if (graphicFormatPanel.getGraphicFormat().getGroupName().equals(blockName))
                graphicFormatsWithBlockName.add(graphicFormatPanel.getGraphicFormat());
        }
        return graphicFormatsWithBlockName;
    }

    /**
     * Clears graphic focus, then puts every graphic panel into display state. The whole-form
     * graphic is hidden and dropped to layer 5, and every other graphic is shown.
     */
    private void setAllGraphicPanelsToDisplayState() {
        setCurrentPageGraphicFormatPanelWithFocus(null);
        ArrayList<FevGraphicFormatPanel> graphicFormatPanels = getGraphicFormatPanels();
        for (FevGraphicFormatPanel graphicFormatPanel : graphicFormatPanels) {
            graphicFormatPanel.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DISPLAY);
            if (graphicFormatPanel.getGraphicFormat().isWholeFormGraphic()) {
                graphicFormatPanel.setVisible(false);
                setLayer(graphicFormatPanel, 5);
            } else {
                graphicFormatPanel.setVisible(true);
            }
        }
    }

    /**
     * Built fresh from subPanels on each call, so the result reflects panels added or disposed
     * since the last call.
     */
    private ArrayList<FevGraphicFormatPanel> getGraphicFormatPanels() {
        ArrayList<FevGraphicFormatPanel> graphicFormatPanels = new ArrayList<>();
        for (FevPanel panel : subPanels) {
            // note that the glass pane is not considered by this iteration
            if (panel instanceof FevGraphicFormatPanel) graphicFormatPanels.add((FevGraphicFormatPanel) panel);
        }
        return graphicFormatPanels;
    }

    /**
     * Returns the existing whole-page panel if there is one; otherwise it creates one from the
     * page graphics' whole-form format, registers it as a managed sub-panel and shows it.
     */
    public FevWholePageGraphicFormatPanel getWholePageGraphicFormatPanel() {
        ArrayList<FevGraphicFormatPanel> graphicFormatPanels = getGraphicFormatPanels();
        for (FevGraphicFormatPanel graphicFormatPanel : graphicFormatPanels) {
            if (graphicFormatPanel instanceof FevWholePageGraphicFormatPanel)
                return (FevWholePageGraphicFormatPanel) graphicFormatPanel;
        }
        FevWholePageGraphicFormatPanel wholePageGraphicFormatPanel =
                new FevWholePageGraphicFormatPanel(this, getPageGraphics().getWholeFormGraphicsFormat());
        addManagedClerkedSubPanel(wholePageGraphicFormatPanel);
        wholePageGraphicFormatPanel.setVisible(true);
        return wholePageGraphicFormatPanel;
    }

    /**
     * Clears the art board while one of the side controls is expanded. The start marker and clear
     * button are repositioned although they have just been hidden, so they are already in place if
     * focus setup shows them again.
     */
    public void setUpForWastepaperBasketOrFieldClipboarOrBlockControllerdExpansion() {
        masterFormResizeHandle.setVisible(false);
        setGraphicPanelsVisibility(false);
        showFieldOutlinesButton.setVisible(false);
        startTabNavigationPanel.setVisible(false);
        clearFocusTraversalButton.setVisible(false);
        FevRectangle masterFormEditRectangle = getMasterFormEditRectangle();
        int x = masterFormEditRectangle.getX() - startTabNavigationPanel.getWidth() - 15;
        int y = masterFormEditRectangle.getY() - startTabNavigationPanel.getHeight();
        startTabNavigationPanel.setPosition(x, y);
        clearFocusTraversalButton.setPosition(
                getWidth() - clearFocusTraversalButton.getWidth() - 15,
                (masterFormEditRectangle.getY() + masterFormEditRectangle.getY1()) / 2);
        destroyFieldWidgets();
        destroyCreateGraphicWidgets();
        for (FevPanel fieldPanel : fieldPanels) fieldPanel.setVisible(false);
        invalidateAllOffScreenBuffers();
        glassPane.repaint();
    }

    public FevPanel getStartTabNavigationPanel() {
        return startTabNavigationPanel;
    }

    @Override
    public void enterDisplayState(int previousState) {
        // Intentionally does nothing
    }

    /**
     * Hides all controls and graphics, then shows only the graphic panel whose clerk is the active
     * sub-clerk, so an expanded graphic stays on screen. The create-graphic widgets are hidden but
     * kept.
     */
    public void enterExpandedSubPanelState(int previousState) {
        tabNavigationSetupInProgress = false;
        masterFormResizeHandle.setVisible(false);
        showFieldOutlinesButton.setVisible(false);
        focusSetupButton.setVisible(false);
        graphicSetupButton.setVisible(false);
        editWholeFormGraphicsButton.setVisible(false);
        deleteGraphicFormatButton.setVisible(false);
        clearFocusTraversalButton.setVisible(false);
        startTabNavigationPanel.setVisible(false);
        setGraphicPanelsVisibility(false);
        ArrayList<FevGraphicFormatPanel> graphicFormatPanels = getGraphicFormatPanels();
        FevClerk activeSubClerk = getFevClerk().getActiveSubClerk();
        for (FevGraphicFormatPanel graphicFormatPanel : graphicFormatPanels) {
            if (graphicFormatPanel.getFevClerk().equals(activeSubClerk)) {
                // only one should match
                graphicFormatPanel.setVisible(true);
                break;
            }
        }
        // hide the create graphic widgets
        setCreateGraphicWidgetVisibility(false);
    }

    /**
     * While external page graphics are being edited they take precedence; otherwise the form's own
     * page graphics are returned, built first if needed.
     */
    public FevPageGraphics getPageGraphics() {
        if (isEditingPageGraphics()) return pageGraphics;
        return getMasterForm().getOrConstructPageGraphics();
    }

    /**
     * Without external page graphics the page size is just this panel's current size.
     */
    public FevDimension getGraphicsPageSizeInPixels() {
        if (isEditingPageGraphics()) return pageGraphics.getGraphicPageSizeInPixels();
        else return getSize();
    }

    /**
     * Rebuilds edit mode from scratch: it disposes the old buttons, widgets and handle, places
     * every field panel at its ancillary position shifted by the margins, and recreates the
     * controls. The waste basket, clipboard and block controller are stacked below the field
     * widgets, and the edit size is set only after that, because getArtBoardSize stretches the
     * height to the block controller's bottom. Leaving focus setup this way ends click-by-click
     * tab linking.
     */
    @Override
    public void enterEditState(int previousState) {
        destroyEditModeControls();
        resetFieldPanels();
        translateFieldPanels(LEFT_MARGIN, TOP_MARGIN);
        setStateOfFieldPanels(10);
        if (previousState == FevClerk.STATE_FOCUS_SETUP) {
            tabNavigationSetupInProgress = false;
            ensureCorrectTabNavigation();
        }
        setUpGraphicFormatPanels();
        setAllGraphicPanelsToDisplayState();
        setupFieldWidgets();
        positionCreateFieldWidgets();
        setUpResizeHandle();
        // These two are null-checked because destroyEditModeControls at the start of this method
        // disposed and nulled them, and setupButtons recreates them further down.
        if (startTabNavigationPanel != null) startTabNavigationPanel.setVisible(false);
        if (clearFocusTraversalButton != null) clearFocusTraversalButton.setVisible(false);
        resetFieldPanels();
        translateFieldPanels(LEFT_MARGIN, TOP_MARGIN);
        setStateOfFieldPanels(10);
        setupButtons();
        // Organization forms never show the block controller, although it is still collapsed and
        // positioned.
        if (!isOrganizationForm()) blockController.setVisible(true);
        fieldWasteBasket.setVisible(true);
        fieldClipboard.setVisible(true);
        fieldWasteBasket.collapse();
        fieldClipboard.collapse();
        blockController.collapse();
        positionWasteBasket();
        positionFieldClipboard();
        positionBlockController();
        setEditSize(getArtBoardSize());
        setOpaque(true);
        setBackgroundColor(FevColor.getMasterFormEditModeSelectedColor());
        // Only a top-level master form reveals its set's close button; sub-master forms skip it.
        if (!getMasterForm().isSubMasterForm()) getParentMasterFormSet().revealCloseButton();
        resetGraphicFormatPanelLayers();
        // The handle is placed again after setEditSize and the layer reset, so its position comes
        // from the outline rectangle at that point.
        setUpResizeHandle();
        getParentMasterFormSet().repaint();
     }

    /**
     * Shows every format's panel and puts it on layer 9 of the master form panel that owns it,
     * which may be a different panel from this one.
     */
    protected void showGraphicPanels() {
        ArrayList<FevPageGraphicsFormat> pageGraphicsFormats =
                getPageGraphics().getPageGraphicsFormats();
        for (FevPageGraphicsFormat pageGraphicsFormat : pageGraphicsFormats) {
            pageGraphicsFormat.showGraphicFormatPanel();
            pageGraphicsFormat.getGraphicFormatPanel().getMasterFormPanel()
                    .setLayer(
                            pageGraphicsFormat.getGraphicFormatPanel(),
                            9);
        }
    }

    /**
     * Searches backwards from the given panel's place in the format list and returns the nearest
     * earlier format whose panel contains the mouse point. For formats [A, B, C] and panel C it
     * tests B and then A. The first format, or no hit, gives null; a panel that is not in the list
     * is fatal.
     */
    public FevGraphicFormatPanel getGraphicFormatPanelImmediatelyBelow(FevGraphicFormatPanel graphicFormatPanel,
                                                                       FevPoint mousePoint) {
        ArrayList<FevPageGraphicsFormat> pageGraphicsFormats = getPageGraphics().getPageGraphicsFormats();
        FevPageGraphicsFormat pageGraphicsFormat = graphicFormatPanel.getGraphicFormat();
        for (int i = 0; i < pageGraphicsFormats.size(); i++) {
            FevPageGraphicsFormat pageGraphicFormatProbe = pageGraphicsFormats.get(i);
            if (pageGraphicsFormat.equals(pageGraphicFormatProbe)) {
                if (i > 0) {
                    for (int j = i - 1; j >= 0; j--)
                    // Find one that contains the current mouse point
                    {
                        FevPageGraphicsFormat next = pageGraphicsFormats.get(j);
                        if (next.getGraphicFormatPanel().getPanelRectangle().contains(mousePoint)) {
                            return next.getGraphicFormatPanel();
                        }
                    }
                    return null;
                } else return null;
            }
        }
        Log.fatal("Cannot find page graphic format panel in list.");
        return null;
    }

    /**
     * Clears focus first so the panel loses focus and the delete button hides before the format is
     * removed. The form's instance properties are updated from the reduced page graphics, and then
     * the panel's resize handles and the panel itself are disposed.
     */
    public void handleDeleteGraphicsFormatButtonPress() {
        if (currentPageGraphicFormatPanelWithFocus == null)
            Log.fatal("Deleting graphic format panel with focus, but none have focus.");
        FevPageGraphicsFormat pageGraphicsFormat = currentPageGraphicFormatPanelWithFocus.getGraphicFormat();
        setCurrentPageGraphicFormatPanelWithFocus(null);
        FevPageGraphics pageGraphics = getPageGraphics();
        pageGraphics.removePageGraphic(pageGraphicsFormat);
        getMasterForm().updateGraphicsInFormInstanceProperties(pageGraphics);
        pageGraphicsFormat.getGraphicFormatPanel().disposeResizeHandles();
        pageGraphicsFormat.getGraphicFormatPanel().dispose();
        repaint();
    }

    @Override
    public void enterDataEntryState(int previousState) {
        Log.fatal("A master form panel cannot be placed into data entry statel");
    }

    /**
     * The three mode tests read the clerk's machine state; the editMode field is not consulted.
     */
    public boolean isEditMode() {
        return getFevClerk().getCurrentMachineState() == FevClerk.STATE_EDIT;
    }

    public boolean isShowBackMode() {
        return getFevClerk().getCurrentMachineState() == FevClerk.STATE_SHOW_BACK;
    }

    public boolean isNew() {
        return getFevClerk().getCurrentMachineState() == FevClerk.STATE_NEW;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public abstract void setEditSize(FevDimension size);

    public abstract FevDimension getMinimumSize();

    public abstract FevDimension getMaximumSize();

    public FevDBState getDBState() {
        FevMasterForm masterForm = getMasterForm();
        return masterForm.getDBState();
    }

    /**
     * True in edit, focus setup and graphic setup states, the states in which margins and side
     * controls surround the form.
     */
    public boolean isArtBoardBeingDisplayed() {
        int state = getState();
        return state == FevClerk.STATE_EDIT || state == FevClerk.STATE_FOCUS_SETUP || state == FevClerk.STATE_GRAPHIC_SETUP;
    }

    public FevPoint getMasterFormEditRectanglePosition() {
        return new FevPoint(LEFT_MARGIN, TOP_MARGIN);
    }

    /**
     * Form-sized rectangle placed at the margin offset; getEditRectangle builds the same
     * rectangle.
     */
    public FevRectangle getMasterFormEditRectangle() {
        return new FevRectangle(getMasterFormEditRectanglePosition(), getAncillarySize());
    }

    public void changeVisibilityOfAllFieldPanels(boolean visible) {
        for (FevFieldPanel fieldPanel : fieldPanels)
            fieldPanel.setVisible(visible);
    }

    private FevDimension getBaseArtBoardSize() {
        return getAncillarySize().resize(RIGHT_MARGIN + LEFT_MARGIN, BOTTOM_MARGIN + TOP_MARGIN);
    }

    /**
     * The form size plus margins, widened so that the fields' bounding size plus the right and
     * bottom margins fits, at least 1000 wide, then 50 taller. A 600x400 form with fields inside
     * it gives 1080x960, which becomes 1080x1010. If the block controller's bottom lies below that
     * height, the height becomes that bottom plus 20. Calling it in display state is fatal.
     */
    public FevDimension getArtBoardSize() {
        if (getState() == FevClerk.STATE_DISPLAY) Log.fatal("Attempt to get art board size in display state");
        FevDimension artBoardSize = getAncillarySize().resize(RIGHT_MARGIN + LEFT_MARGIN, BOTTOM_MARGIN + TOP_MARGIN);
        // If the fields extend beyond the form, make room for them
        FevDimension boundingSizeOfFields = getAncillarySizeOfBoundingRectangleOfFields();
        int width = artBoardSize.getWidth();
        int height = artBoardSize.getHeight();
        if (width < boundingSizeOfFields.getWidth() + RIGHT_MARGIN) width
                = boundingSizeOfFields.getWidth() + RIGHT_MARGIN;
        if (height < boundingSizeOfFields.getHeight() + BOTTOM_MARGIN) height
                = boundingSizeOfFields.getHeight() + BOTTOM_MARGIN;
        // Ensure a minimum art board width
        if (width < 1000) width = 1000;
        height += 50;
        int blockControllerLowestExtent = blockController.getPanelRectangle().getY1();
        if (height < blockControllerLowestExtent) {
            height = blockControllerLowestExtent + 20;
        }
        artBoardSize = new FevDimension(width, height);
        return artBoardSize;
    }

    /**
     * Merges the edit rectangle with the fields' bounding size measured from the origin, and
     * returns the negation of isSubset between that hull and the new panel rectangle.
     */
    public boolean willNewFieldChangeArtBoardSize(FevRectangle newFieldPanelRectangle) {
        FevDimension boundingSizeOfFields = getAncillarySizeOfBoundingRectangleOfFields();
        FevRectangle masterFormEditRectangle = getMasterFormEditRectangle();
        FevRectangle existingFieldsBoundingRectangle = new FevRectangle(new FevPoint(0, 0), boundingSizeOfFields);
        FevRectangle dataRectangle = masterFormEditRectangle.unionHull(existingFieldsBoundingRectangle);
        return !dataRectangle.isSubset(newFieldPanelRectangle);
    }

    /**
     * The top edge must lie within the edit rectangle's vertical span, and the left edge must be
     * at least LEFT_MARGIN / 4 = 40. With the rectangle spanning x 160 to 760, a panel from 150 to
     * 800 is allowed because its left edge is not past 160, while a panel from 200 to 800 is
     * refused.
     */
    public boolean isFieldDroppable(FevRectangle newFieldPanelRectangle) {
        FevRectangle masterFormEditRectangle = getMasterFormEditRectangle();
        if (newFieldPanelRectangle.getY() < masterFormEditRectangle.getY()) return false;
        if (newFieldPanelRectangle.getY() > masterFormEditRectangle.getY1()) return false; // cant exceed bottom
        if (newFieldPanelRectangle.getX() < LEFT_MARGIN / 4) return false; // cant be off table to the left
        if (newFieldPanelRectangle.getX1() > masterFormEditRectangle.getX1() &&
                newFieldPanelRectangle.getX() > masterFormEditRectangle.getX())
            return false; // cant exceed right with left edge
        return true;
    }

    /**
     * Form (10,20) maps to art-board (170,260); the next method applies the inverse offset.
     */
    public FevPoint translateFormCharacterPositionToArtBoardCharacterPosition(FevPoint formCharacterPosition) {
        return formCharacterPosition.translate(LEFT_MARGIN, TOP_MARGIN);
    }

    public FevPoint translateArtBoardCharacterPositionToFormCharacterPosition(FevPoint artBoardCharacterPosition) {
        return artBoardCharacterPosition.translate(-LEFT_MARGIN, -TOP_MARGIN);
    }

    public FevRectangle getEditRectangle() {
        FevDimension editRectangleSize = getAncillarySize();
        return new FevRectangle(getMasterFormEditRectanglePosition(), editRectangleSize);
    }

    /**
     * The panel joins both the ordered fieldPanels list and the managed sub-panels.
     */
    @Override
    public void addFieldPanel(FevFieldPanel fieldPanel) {
        fieldPanels.add(fieldPanel);
        addManagedClerkedSubPanel(fieldPanel);
    }

    /**
     * Only the fieldPanels list is changed here; a panel not in the list is logged as fatal.
     */
    public void removeFieldPanel(FevFieldPanel fieldPanel) {
        boolean found = fieldPanels.remove(fieldPanel);
        if (!found) {
            Log.fatal("Attempt to remove field panel failed. Not in list. Field: %s",
                    fieldPanel.getField());
        }
    }

    @Override
    public void highlight(boolean state) {
        this.highlighted = state;
        if (highlighted) {
            setBorderStrokeVisibility(true);
        } else {
            setBorderStrokeVisibility(false);
        }
    }

    public short getFlags() {
        return getMasterForm().getFlags();
    }

    @Override
    public FevClerkedPanel getDropeeCandidate(FevClerkedPanel droppingPanel) {
        // only field panels can be dropped
        if (!(droppingPanel instanceof FevFieldPanel)) return null;
        FevRectangle droppingRectangle = droppingPanel.getPanelRectangle();
        FevRectangle wastBasketRectangle = fieldWasteBasket.getPanelRectangle();
        FevPoint centerTopLeft = wastBasketRectangle.getTopLeft().translate(wastBasketRectangle.getWidth() / 3, wastBasketRectangle.getHeight() / 3);
        FevDimension centerSize = wastBasketRectangle.getDimension().resize((-2 * wastBasketRectangle.getWidth()) / 3, ((-2 * wastBasketRectangle.getHeight()) / 3));
        FevRectangle wasteBasketCenterRectangle = new FevRectangle(centerTopLeft, centerSize);
        if (droppingRectangle.intersects(wasteBasketCenterRectangle)) {
            return fieldWasteBasket;
        }
        FevRectangle fieldClipBoardRectangle = fieldClipboard.getPanelRectangle();
        FevPoint clipBoarCenterTopLeft = fieldClipBoardRectangle.getTopLeft().translate(fieldClipBoardRectangle.getWidth() / 3, fieldClipBoardRectangle.getHeight() / 3);
        FevDimension clipboardCenterSize = fieldClipBoardRectangle.getDimension().resize((-2 * fieldClipBoardRectangle.getWidth()) / 3, ((-2 * fieldClipBoardRectangle.getHeight()) / 3));
        FevRectangle clipboardCenterRectangle = new FevRectangle(clipBoarCenterTopLeft, clipboardCenterSize);
        if (droppingRectangle.intersects(clipboardCenterRectangle)) {
            return fieldClipboard;
        }
        return null;
    }

    /**
     * Unlinks every field, forgets the last linked field and reopens click-by-click linking, so
     * the next accepted click becomes the first field of the new order.
     */
    public void handleClearAllFocusTraversalsClick() {
        clearAllFocusTraversals();
        currentFocusFieldIndex = -1;
        tabNavigationSetupInProgress = true;
        glassPane.repaint();
    }

    /**
     * Each focusable field points next and previous at itself, which is the unlinked state that
     * setNextFocus requires; the first focus index becomes -1.
     */
    private void clearAllFocusTraversals() {
        Iterator<FevField> iterator = getMasterForm().fieldIterator();
        while (iterator.hasNext()) {
            FevField fevField = iterator.next();
            if (fevField.isFocusable()) {
                int fieldIndex = fevField.getIndexInForm();
                fevField.getFieldAncillaryData().setNextFocusFieldIndex(fieldIndex);
                fevField.getFieldAncillaryData().setPreviousFocusFieldIndex(fieldIndex);
            }
        }
        getMasterForm().getFormAncillaryData().setFirstFocusFieldIndex(-1);
    }

    /**
     * Accepts a click only while tab setup is active, on a focusable field that is still unlinked
     * (next equals previous equals its own index). It returns -1 when it refuses and 0 when it
     * accepts.
     */
    public int setNextFocus(FevField candidateFocusField) {
        int candidateFocusFieldIndex;

        if (!tabNavigationSetupInProgress) return -1;
        if (!candidateFocusField.isFocusable()) return -1;
        candidateFocusFieldIndex = candidateFocusField.getIndexInForm();
        if (candidateFocusField.getNextFocusFieldIndex() != candidateFocusField.getPreviousFocusFieldIndex())
            return -1;
        if (candidateFocusField.getNextFocusFieldIndex() != candidateFocusFieldIndex) return -1;
        // The first accepted field becomes the form's first focus field and stays linked only to
        // itself, a ring of one.
        if (currentFocusFieldIndex == -1) {
            getMasterForm().getFormAncillaryData().setFirstFocusFieldIndex(candidateFocusFieldIndex);
            currentFocusFieldIndex = candidateFocusFieldIndex;
            // set both the first and current index
        } else {
            // Splices the candidate in after the last linked field and closes the ring back to the
            // first. After clicks on fields 3, 7 and 5: 3 points to 7, 7 to 5, 5 back to 3, and
            // the previous links run the other way, with 3's previous now 5. Only accepting a
            // second or later click marks the form's tab ordering valid.
            int firstFocusFieldIndex = getMasterForm().getFormAncillaryData().getFirstFocusFieldIndex();

            FevField firstFocusField = getMasterForm().getFieldFromForm(firstFocusFieldIndex);

            FevField previousFocusField = getMasterForm().getFieldFromForm(currentFocusFieldIndex);
            int nextFieldIndex = candidateFocusField.getIndexInForm();
            candidateFocusField.getFieldAncillaryData().setPreviousFocusFieldIndex(currentFocusFieldIndex);
            previousFocusField.getFieldAncillaryData().setNextFocusFieldIndex(nextFieldIndex);
            candidateFocusField.getFieldAncillaryData().setNextFocusFieldIndex(firstFocusFieldIndex);
            firstFocusField.getFieldAncillaryData().setPreviousFocusFieldIndex(candidateFocusFieldIndex);
            currentFocusFieldIndex = nextFieldIndex;
            getMasterForm().hasValidTabOrdering(true);
        }
        glassPane.repaint();
        return 0;
    }

    private FevString getFocusList() {
        FevField probeField;
        FevString focusName;
        FevMasterForm fevMasterForm = getMasterForm();
        FevStringBuilder text = new FevStringBuilder();
        text.append("  FOCUS TRAVERSAL LIST FOR ");
        text.append(fevMasterForm.getFormType());
        text.append("\n\n");
        FevString firstFocusName = fevMasterForm.getLabelOfFirstFocusField();
        if (firstFocusName.length() == 0) {
            text.append("First Focus field is not set.");
            return text.toFevString();
        }
        text.append("        ");
        text.append(firstFocusName);
        probeField = fevMasterForm.getPossiblyNullFieldFromForm(firstFocusName);
        focusName = probeField.getNextFocus();
        int count = 0;
        while (focusName != null && focusName.length() > 0 && !focusName.equals(firstFocusName)) {
            text.append("\n     -> ");
            text.append(focusName);
            probeField = fevMasterForm.getPossiblyNullFieldFromForm(focusName);
            focusName = probeField.getNextFocus();
            if (count++ > 30) {
                text.append("\nMax count of 30 exceeded for focus traversal");
                return text.toFevString();
            }
        }
        return text.toFevString();
    }

    // Returns rectangle pairs for drawing lines that show the focus traversal
    public ArrayList<FevPair<FevRectangle, FevRectangle>> getTabNavigationPairs() {
        if (!hasValidTabOrdering()) setUpDefaultTabOrder();
        ArrayList<FevPair<FevRectangle, FevRectangle>> navigationPairs = new ArrayList<>();
        int firstFocusFieldIndex = getMasterForm().getFirstFocusFieldIndex();
        if (firstFocusFieldIndex == -1 || firstFocusFieldIndex == -3) return navigationPairs;  // No ordering
        int numberFields = getMasterForm().getNumberFields();
        for (int fieldIndex = 0; fieldIndex < numberFields; fieldIndex++) {
            FevField field = getMasterForm().getFieldFromForm(fieldIndex);
            if (!field.isFocusable()) continue;
            if (field.isVoided()) continue; // ignored during navigation
            int indexOfNextField = field.getNextFocusFieldIndex();
            FevFieldPanel fieldPanel = field.getFieldPanel();
            if (fieldPanel == null) Log.fatal("Unexpected null panel in tab order");
            if (indexOfNextField == -1 || indexOfNextField == -3) return navigationPairs;
            // skip forward over voided fields
            FevField nextField = getMasterForm().getFieldFromForm(indexOfNextField);
            while (nextField.isVoided()) {
                indexOfNextField = nextField.getFieldAncillaryData().getNextFocusFieldIndex();
                if (indexOfNextField == -1 || indexOfNextField == -3) return navigationPairs;
                nextField = getMasterForm().getFieldFromForm(indexOfNextField);
            }
            FevFieldPanel fieldPanelOfNextField = nextField.getFieldPanel();
            if (indexOfNextField != fieldIndex) {
                FevRectangle rectangle1 = fieldPanel.getPanelRectangle();
                FevRectangle rectangle2 = fieldPanelOfNextField.getPanelRectangle();
                navigationPairs.add(new FevPair<>(rectangle1, rectangle2));
            }
        }
        return navigationPairs;
    }

    /**
     * Links fields that allow data entry into a ring in fieldPanels order. For form indexes 2, 5
     * and 9 the next links are 2 to 5, 5 to 9 and 9 to 2, and 2's previous is 9. With one such
     * field it points to itself both ways, and with none nothing changes. Field 2 is also set as
     * the form's first focus.
     */
    public void setUpDefaultTabOrder() {
        if (fieldPanels.size() == 0) return;
        boolean first = true;
        FevFieldPanel firstFieldPanel = null;
        int firstFieldPanelIndex = -1;
        FevFieldPanel previousFieldPanel = null;
        int previousIndex = -1;
        for (FevFieldPanel fieldPanel : fieldPanels) {
            FevField field = fieldPanel.getField();
            if (!field.isDataEntryAllowed()) continue;
            if (first) {
                firstFieldPanel = fieldPanel;
                getMasterForm().setFirstFocus(firstFieldPanel.getField());
                previousFieldPanel = fieldPanel;
                previousIndex = fieldPanel.getField().getIndexInForm();
                firstFieldPanelIndex = previousIndex;
                first = false;
                continue;
            }
            int index = fieldPanel.getField().getIndexInForm();
            previousFieldPanel.getField().getFieldAncillaryData().setNextFocusFieldIndex(index);
            fieldPanel.getField().getFieldAncillaryData().setPreviousFocusFieldIndex(previousIndex);
            previousFieldPanel = fieldPanel;
            previousIndex = index;
        }
        if (firstFieldPanel == null) return;
        // Close the loop: the last field links to the first and the first back to the last
        previousFieldPanel.getField().getFieldAncillaryData().setNextFocusFieldIndex(firstFieldPanelIndex);
        firstFieldPanel.getField().getFieldAncillaryData().setPreviousFocusFieldIndex(previousIndex);
    }

    public void ensureCorrectTabNavigation() {
    }

    public boolean hasValidTabOrdering() {
        return getMasterForm().hasValidTabOrdering();
    }

    private FevFieldPanel getFieldPanelWithGivenIndex(int index) {
        for (FevFieldPanel fieldPanel : fieldPanels) {
            FevField field = fieldPanel.getField();
            int fieldIndex = field.getIndexInForm();
            if (fieldIndex == index) return fieldPanel;
        }
        return null;
    }

    /**
     * Moves each field panel back to its stored form position, without the margin offset.
     */
    protected void resetFieldPanels() {
        for (FevFieldPanel fieldPanel : fieldPanels) {
            FevPoint fieldPanelPosition = fieldPanel.getAncillaryPosition();
            fieldPanel.setPosition(fieldPanelPosition);
        }
    }

    /**
     * Offsets every panel from its stored form position, not from where it is now, so repeated
     * calls do not add up.
     */
    protected void translateFieldPanels(int dx, int dy) {
        for (FevFieldPanel fieldPanel : fieldPanels) {
            FevPoint fieldPanelPosition = fieldPanel.getAncillaryPosition().translate(dx, dy);
            fieldPanel.setPosition(fieldPanelPosition);
        }
    }

    public abstract void updateSizeFromResizeHandlePosition(FevPoint positionInPixels);

    /**
     * Works out the form size from the dragged bottom-right corner minus the margins and cancels a
     * delta that would push past a limit. A corner at (760,640) gives 600x400; if 600 is at or
     * above the maximum width, a positive dx becomes 0 while a negative dx is kept.
     */
    public FevPoint getRestrictedChangeInSize(FevPoint updatedbottomRightPosition, FevPoint sizeDeltas) {
        // restrict the size change to the minimum and maximum sizes
        int width = updatedbottomRightPosition.getX() - LEFT_MARGIN;
        int height = updatedbottomRightPosition.getY() - TOP_MARGIN;
        int dx = sizeDeltas.getX();
        int dy = sizeDeltas.getY();
        if (width < getMinimumSize().getWidth() && dx < 0) dx = 0;
        if (width >= getMaximumSize().getWidth() && dx > 0) dx = 0;
        if (height < getMinimumSize().getHeight() && dy < 0) dy = 0;
        if (height >= getMaximumSize().getHeight() && dy > 0) dy = 0;
        return new FevPoint(dx, dy);
    }

    public boolean isCopyOfOriginal() {
        return copyOfOriginal;
    }

    public void setCopyOfOriginal(boolean copyOfOriginal) {
        this.copyOfOriginal = copyOfOriginal;
    }

    public boolean isVoided() {
        short flags = getFlags();
        return FevFormFlags.isVoided(flags);
    }

    @Override
    protected void removeReferences() {
        getMasterForm().removeReferenceToMasterFormPanel();
    }

    /**
     * Builds every edit-mode button and the start-tab marker. The focus button shows only when
     * more than one field is visible. While external page graphics are edited, the graphic button
     * returns to the designer, with its label chosen by editingDirectorGroupForm, and has no
     * toggle; otherwise it toggles graphic setup. setButtonPosition runs last, once all controls
     * exist.
     */
    protected void setupButtons() {
        FevFont buttonFont =
                FevFont.getFormeverBoldSansSerifFont()
                        .getCopyWithChangedColor(FevColor.getMasterFormPageHeaderFontColor());
        FevClerk clerk = getFevClerk();
        FevEvent focusSetupEvent = new FevCommandEvent(FevEvent.COMMAND_TOGGLE_FOCUS_SETUP);
        FevString focusSetupButtonLabelText =
                FevLayoutScriptManager.getMessageText("masterFormPanelMessages", "focus setup button label");
        FevString focusSetupButtonToggleText =
                FevLayoutScriptManager.getMessageText("masterFormPanelMessages", "focus setup button toggle");
        focusSetupButton =
                new FevTextButton(this, focusSetupButtonLabelText, FevColor.getMasterFormPageHeaderColor(),
                        focusSetupEvent, clerk);
        focusSetupButton.setTextFont(buttonFont);
        focusSetupButton.setToggle(focusSetupButtonToggleText,
                FevColor.getFieldPanelFocusSetupColor(),
                FevColor.getFieldPanelFocusSetupColor(),
                FevColor.getMasterFormEditModeSelectedColor());
        if (getMasterForm().getNumberVisibleFields() > 1) focusSetupButton.setVisible(true);

        if (isEditingPageGraphics()) {
            FevString graphicSetupButtonLabelText;
            if (editingDirectorGroupForm)
                graphicSetupButtonLabelText =
                        FevLayoutScriptManager.getMessageText("masterFormPanelMessages",
                                "director group graphic setup button label");
            else
                graphicSetupButtonLabelText =
                        FevLayoutScriptManager.getMessageText("masterFormPanelMessages",
                                "report graphic setup button label");
            FevEvent graphicSetupEvent = new FevCommandEvent(FevEvent.COMMAND_RETURN_TO_REPORT_DESIGNER);
            graphicSetupButton =
                    new FevTextButton(this, graphicSetupButtonLabelText, FevColor.getReportSetPageHeaderColor(),
                            graphicSetupEvent, clerk);
            graphicSetupButton.setTextFont(buttonFont);
            graphicSetupEvent = new FevCommandEvent(FevEvent.COMMAND_RETURN_TO_REPORT_DESIGNER);
        } else {
            FevString graphicSetupButtonLabelText =
                    FevLayoutScriptManager.getMessageText("masterFormPanelMessages", "graphic setup button label");
            FevEvent graphicSetupEvent = new FevCommandEvent(FevEvent.COMMAND_TOGGLE_GRAPHIC_SETUP);
            FevString graphicSetupButtonToggleText =
                    FevLayoutScriptManager.getMessageText("masterFormPanelMessages", "graphic setup button toggle");
            graphicSetupButton =
                    new FevTextButton(this, graphicSetupButtonLabelText,
                            FevColor.getMasterFormPageHeaderColor(), graphicSetupEvent, clerk);
            graphicSetupButton.setTextFont(buttonFont);
            graphicSetupButton.setToggle(graphicSetupButtonToggleText,
                    buttonFont.getFevColor(),
                    null,
                    FevColor.getMasterFormPageHeaderColor());
        }
        graphicSetupButton.setVisible(true);

        FevString editWholeFormButtonLabelText =
                FevLayoutScriptManager.getMessageText("masterFormPanelMessages", "edit whole form graphics button label");
        editWholeFormGraphicsButton =
                new FevTextButton(this, editWholeFormButtonLabelText, FevColor.getReportSetPageHeaderColor(),
                        null, clerk);  // no event
        editWholeFormGraphicsButton.setTextFont(buttonFont);
        editWholeFormGraphicsButton.setButtonID(EDIT_WHOLE_FORM_GRAPHICS_BUTTON_ID);

        FevString deleteGraphicFormatButtonLabelText =
                FevLayoutScriptManager.getMessageText("masterFormPanelMessages", "delete graphics format button label");
        deleteGraphicFormatButton =
                new FevTextButton(this, deleteGraphicFormatButtonLabelText, FevColor.getReportSetPageHeaderColor(),
                        null, clerk);
        deleteGraphicFormatButton.setTextFont(buttonFont);
        deleteGraphicFormatButton.setButtonID(DELETE_GRAPHIC_FORMAT_BUTTON_ID);
        deleteGraphicFormatButton.setVisible(false);

        FevString clearFocusTraversalButtonLabelText =
                FevLayoutScriptManager.getMessageText("masterFormPanelMessages", "clear focus button label");
        // Carries the same toggle event as the focus setup button and is marked with
        // CLEAR_FOCUS_TRAVERSAL_BUTTON_ID.
        clearFocusTraversalButton =
                new FevTextButton(this, clearFocusTraversalButtonLabelText,
                        FevColor.getMasterFormPageHeaderColor(), focusSetupEvent, clerk);
        clearFocusTraversalButton.setButtonID(CLEAR_FOCUS_TRAVERSAL_BUTTON_ID);
        clearFocusTraversalButton.setVisible(false);
        clearFocusTraversalButton.setTextFont(buttonFont);

        new FevCommandEvent(FevEvent.COMMAND_START_TAB_NAVIGATION);

        FevString startTabNavigationTextPaneText =
                FevLayoutScriptManager.getMessageText("masterFormPanelMessages", "tab navigation start button label");
        startTabNavigationPanel = new FevLabel(this);
        startTabNavigationPanel.setOpaque(true);
        new FevSimpleTextLayoutPane(startTabNavigationPanel);
        startTabNavigationPanel.setText(startTabNavigationTextPaneText);
        startTabNavigationPanel.sizeToText();
        FevDimension sizeInCharacters =
                FevFont.convertPixelDimensionToNominalCharacterDimension(new FevDimension(START_TAB_NAVIGATION_PANEL_SIDE,
                        START_TAB_NAVIGATION_PANEL_SIDE));
        sizeInCharacters = sizeInCharacters.resize(1, 1);  // Make small enough to fit inside circle in a square segment
        int x = 50;  // Make the square segment not extend to the actual limits of the circle
        x = (int) (x * (Math.sqrt(2) - 1));       // Reduce to the length of height of a square segment
        int panelSide = (int) (START_TAB_NAVIGATION_PANEL_SIDE * Math.sqrt(2));
        new Ellipse2D.Double(0.0, 0.0, panelSide, panelSide);
        addSubPanel(startTabNavigationPanel);
        FevEvent showOutlinesEvent = new FevCommandEvent(FevEvent.COMMAND_TOGGLE_SHOW_OUTLINES);
        FevString showOutlinesButtonLabelText =
                FevLayoutScriptManager.getMessageText("masterFormPanelMessages", "show field outlines button label");
        FevString showOutlinesButtonToggleText =
                FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "show field outlines button toggle");
        showFieldOutlinesButton =
                new FevTextButton(this, showOutlinesButtonLabelText, FevColor.getMasterFormPageHeaderColor(),
                        showOutlinesEvent, clerk);
        showFieldOutlinesButton.setToggle(showOutlinesButtonToggleText,
                FevColor.Color_Fev_Black, FevColor.Color_Fev_Black, FevColor.getMasterFormEditModeSelectedColor());
        showFieldOutlinesButton.setTextFont(buttonFont);
        // The show-outlines button is created untoggled, so the mode is reset to match its label.
        showOutlinesMode = false;
        // Organization forms and forms with no visible fields get no show-outlines button.
        if (getMasterForm().hasVisibleFields() && !isOrganizationForm()) showFieldOutlinesButton.setVisible(true);
        getFevClerk().getManager();
        setButtonPosition();
    }

    /**
     * Does nothing when the buttons have been destroyed; unlike setupButtons it also keeps the
     * button hidden for organization forms.
     */
    public void makeFocusSetupButtonVisible() {
        if (focusSetupButton != null)
            if (getMasterForm().getNumberVisibleFields() > 1 && !isOrganizationForm())
                focusSetupButton.setVisible(true);
    }

    protected abstract void setButtonPosition();

    /**
     * Disposes and nulls each control, so code that may run between destruction and setupButtons
     * must check for null.
     */
    protected void destroyButtons() {
        if (focusSetupButton != null) {
            focusSetupButton.dispose();
            focusSetupButton = null;
        }
        if (graphicSetupButton != null) {
            graphicSetupButton.dispose();
            graphicSetupButton = null;
        }
        if (editWholeFormGraphicsButton != null) {
            editWholeFormGraphicsButton.dispose();
            editWholeFormGraphicsButton = null;
        }
        if (deleteGraphicFormatButton != null) {
            deleteGraphicFormatButton.dispose();
            deleteGraphicFormatButton = null;
        }
        if (clearFocusTraversalButton != null) {
            clearFocusTraversalButton.dispose();
            clearFocusTraversalButton = null;
        }
        if (showFieldOutlinesButton != null) {
            showFieldOutlinesButton.dispose();
            showFieldOutlinesButton = null;
        }
        if (startTabNavigationPanel != null) {
            startTabNavigationPanel.dispose();
            startTabNavigationPanel = null;
        }
    }

    protected void destroyEditModeControls() {
        destroyButtons();
        destroyNonButtonEditModeControls();
    }

    protected void destroyNonButtonEditModeControls() {
        destroyResizeHandle();
        destroyFieldWidgets();
        destroyCreateGraphicWidgets();
    }

    /**
     * Takes the create-field widgets from the master form, registers each as a managed sub-panel,
     * then stacks and shows them; destroyFieldWidgets disposes them again.
     */
    protected void setupFieldWidgets() {
        fieldWidgets = new ArrayList<>();
        ArrayList<FevCreateFieldWidget> createFieldWidgets = getMasterForm().getCreateFieldWidgets();
        for (FevCreateFieldWidget createFieldWidget : createFieldWidgets) {
            addManagedClerkedSubPanel(createFieldWidget);
            fieldWidgets.add(createFieldWidget);
        }
        positionCreateFieldWidgets();
        setFieldWidgetVisibility(true);
    }

    /**
     * Stacks the widgets down the right edge from the top of the edit rectangle, 10 pixels in and
     * 10 apart. On a 1200-wide board, widgets 120 wide and 40 high go to x 1070 at y 240, 290 and
     * 340. It returns the y below the last widget plus the gap, and records the first widget's x
     * for the header.
     */
    public int positionCreateFieldWidgets() {
        int width = getArtBoardSize().getWidth();
        int y = getEditRectangle().getY();
        for (FevFieldWidget createWidget : fieldWidgets) {
            int x = width - createWidget.getWidth() - 10;
            createWidget.setPosition(x, y);
            createWidget.setLockDownPosition();
            createWidget.setFont(createWidget.getFont().getCopyWithChangedColor(createWidget.getDockedFontColor()));
            createWidget.setBorderStroke(new FevStroke(2.0f, FevColor.getCreateFieldWidgetBorderColor()));
            y += createWidget.getHeight() + 10;
            createWidget.invalidate();
        }
        if (fieldWidgets.size() > 0) fieldWidgetX = fieldWidgets.get(0).getX();
        return y;
    }

    protected void drawFieldWidgetHeader(FevPoint ttPosition, FevG2D g2D) {
        if (fieldWidgets == null) return;
        int y = ttPosition.getY();
        FevString fieldWidgetHeader1 = new FevString("Right drag to create fields");
        g2D.drawString(fieldWidgetHeader1, textFont, fieldWidgetX, y);
    }

    public void setFieldWidgetVisibility(boolean visible) {
        if (fieldWidgets == null) return;
        for (FevFieldWidget createWidget : fieldWidgets)
            createWidget.setVisible(visible);
    }

    protected void destroyFieldWidgets() {
        if (fieldWidgets != null) {
            for (FevFieldWidget fieldWidget : fieldWidgets)
                fieldWidget.dispose();
            fieldWidgets = null;
        }
    }

    /**
     * Makes sure page graphics exist, then builds one widget for each handle in the static handle
     * list, stacks them and shows them; it returns the y below the last widget.
     */
    protected int setupCreateGraphicWidgets() {
        getMasterForm().getOrConstructPageGraphics();
        ArrayList<Integer> pageGraphicFormatHandles = FevPageGraphicsFormat.getPageGraphicFormatHandles();
        createGraphicWidgets = new ArrayList<>();
        for (int pageGraphicFormatHandle : pageGraphicFormatHandles) {
            FevCreateGraphicWidget createGraphicWidget =
                    new FevCreateGraphicWidget(this, pageGraphicFormatHandle);
            addManagedClerkedSubPanel(createGraphicWidget);
            createGraphicWidgets.add(createGraphicWidget);
        }
        int yPositionBelowLastWidget = positionCreateGraphicWidgets();
        setCreateGraphicWidgetVisibility(true);
        return yPositionBelowLastWidget;
    }

    /**
     * Every widget goes 70 pixels in from the art board's right edge whatever its own width, and
     * the widgets are stacked 10 pixels apart from the top of the edit rectangle.
     */
    public int positionCreateGraphicWidgets() {
        int y = getEditRectangle().getY();
        for (FevCreateGraphicWidget createGraphicWidget : createGraphicWidgets) {
            int x = getArtBoardSize().getWidth() - 60 - 10;
            createGraphicWidget.setPosition(x, y);
            createGraphicWidget.setLockDownPosition();
            y += createGraphicWidget.getHeight() + 10;
        }
        return y;
    }

    public void setCreateGraphicWidgetVisibility(boolean visible) {
        if (createGraphicWidgets == null) return;
        for (FevCreateGraphicWidget createGraphicWidget : createGraphicWidgets)
            createGraphicWidget.setVisible(visible);
    }

    protected void destroyCreateGraphicWidgets() {
        if (createGraphicWidgets != null) {
            for (FevCreateGraphicWidget createGraphicWidget : createGraphicWidgets)
                createGraphicWidget.dispose();
            createGraphicWidgets = null;
        }
    }

    /**
     * Any old handle is disposed first, so repeated calls never leave two handles; the new one
     * sits at the outline rectangle's bottom-right corner.
     */
    protected void setUpResizeHandle() {
        destroyResizeHandle();
        masterFormResizeHandle = new FevMasterFormResizeHandle(this);
        FevPoint positionInPixels = getOutlineRectangle().getBottomRight();
        masterFormResizeHandle.setPosition(positionInPixels);
        addManagedClerkedSubPanel(masterFormResizeHandle);
        masterFormResizeHandle.setVisible(true);
    }

    protected void destroyResizeHandle() {
        if (masterFormResizeHandle != null) {
            masterFormResizeHandle.dispose();
            masterFormResizeHandle = null;
        }
    }

    /**
     * The basket and clipboard are added hidden; enterEditState shows them, collapses them and
     * places them.
     */
    private void setupWasteBasket() {
        fieldWasteBasket = new FevFieldWasteBasket(this, getMasterForm());
        addManagedClerkedSubPanel(fieldWasteBasket);
        fieldWasteBasket.setVisible(false);
    }

    private void setupFieldClipBoard() {
        fieldClipboard = new FevFieldClipboard(this, getMasterForm());
        addManagedClerkedSubPanel(fieldClipboard);
        fieldClipboard.setVisible(false);
    }

    private void addBlockControllerToPanel() {
        addManagedClerkedSubPanel(blockController);
        blockController.setVisible(false);
    }

    /**
     * The lowest bottom edge among the field widgets, or 0 when there are none; fieldWidgets must
     * not be null here.
     */
    private int getFieldWidgetLowestExtent() {
        int lowestExtent = 0;
        for (FevFieldWidget fieldWidget : fieldWidgets) {
            int y = fieldWidget.getPosition().getY() + fieldWidget.getHeight();
            lowestExtent = Math.max(lowestExtent, y);
        }
        return lowestExtent;
    }

    /**
     * Right-aligned 20 pixels in from the art board edge and placed 20 pixels below the lowest
     * field widget. The clipboard is then placed below the basket and the block controller below
     * the clipboard, so the three must be positioned in that order.
     */
    protected void positionWasteBasket() {
        FevDimension artBoardSize = getArtBoardSize();
        int x = artBoardSize.getWidth() - fieldWasteBasket.getWidth() - 20;
        int verticalPositionBasedOnFormSize =
                artBoardSize.getHeight() - fieldWasteBasket.getHeight() - 400;
        int fieldWidgetLowestExtent = getFieldWidgetLowestExtent();
        int y = fieldWidgetLowestExtent +
                20;
        fieldWasteBasket.setPosition(x, y);
    }

    protected void positionFieldClipboard() {
        FevDimension artBoardSize = getArtBoardSize();
        int x = artBoardSize.getWidth() - fieldClipboard.getWidth() - 20;
        int wasteBasketBottom = getFieldWasteBasket().getY() + getFieldWasteBasket().getHeight();
        int y = wasteBasketBottom + 20;
        fieldClipboard.setPosition(x, y);
    }

    protected void positionBlockController() {
        FevDimension artBoardSize = getArtBoardSize();
        int x = artBoardSize.getWidth() - blockController.getWidth() - 20;
        int blockControllerBottom = getFieldClipboard().getY() + getFieldClipboard().getHeight();
        int y = blockControllerBottom + 20;
        blockController.setPosition(x, y);
    }

    public FevFieldWasteBasket getFieldWasteBasket() {
        return fieldWasteBasket;
    }

    public FevFieldClipboard getFieldClipboard() {
        return fieldClipboard;
    }

    public FevBlockController getBlockController() {
        return blockController;
    }

    /**
     * Tests whether the panel's clerk is an underling of the waste basket's clerk; the next two
     * methods do the same for the clipboard and the block controller.
     */
    public boolean isUnderlingOfWasteBasket(FevClerkedPanel clerkedPanel) {
        return clerkedPanel.getFevClerk().isUnderling(fieldWasteBasket.getFevClerk());
    }

    public boolean isUnderlingOfFieldClipboard(FevClerkedPanel clerkedPanel) {
        return clerkedPanel.getFevClerk().isUnderling(fieldClipboard.getFevClerk());
    }

    public boolean isUnderlingOfBlockController(FevClerkedPanel clerkedPanel) {
        return clerkedPanel.getFevClerk().isUnderling(blockController.getFevClerk());
    }

    // See if we can do displayed things
    public boolean proceed(FevClerkedPanel sourceClerkedPanel) {
        // In graphic setup only expanded graphic panels and create-graphic widgets may act.
        // Otherwise graphic panels and input panels always may, while a field panel or a panel
        // under one, or the basket, clipboard or block controller or a panel under them, may act
        // only while that control is expanded. Anything else is refused.
        if (getState() == FevClerk.STATE_GRAPHIC_SETUP) {
            if (sourceClerkedPanel instanceof FevGraphicFormatPanel) {
                FevGraphicFormatPanel graphicFormatPanel = (FevGraphicFormatPanel) sourceClerkedPanel;
                return graphicFormatPanel.isExpanded();
            } else if (sourceClerkedPanel instanceof FevCreateGraphicWidget) {
                return true;
            } else return false;
        } else {
            if (sourceClerkedPanel instanceof FevGraphicFormatPanel) {
                return true;
            } else if (sourceClerkedPanel instanceof FevInputPanel ||
                    sourceClerkedPanel.getFevGDIParent() instanceof FevInputPanel) {
                // the input panel must receive events during an expanded state, or data entry will break
                return true;
            } else {
                FevFieldPanel fieldPanel = null;
                if (isFieldPanelOrUnderlingOfFieldPanel(sourceClerkedPanel)) {
                    fieldPanel = getSuperiorFieldPanelInThisMasterFormPanel(sourceClerkedPanel);
                    return fieldPanel.isExpanded();
                } else if (sourceClerkedPanel instanceof FevFieldWasteBasket || isUnderlingOfWasteBasket(sourceClerkedPanel)) {
                    return getFieldWasteBasket().isExpanded();
                } else if (sourceClerkedPanel instanceof FevFieldClipboard || isUnderlingOfFieldClipboard(sourceClerkedPanel)) {
                    return getFieldClipboard().isExpanded();
                } else if (sourceClerkedPanel instanceof FevBlockController || isUnderlingOfBlockController(sourceClerkedPanel)) {
                    return getBlockController().isExpanded();
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Matches through panel descendancy; the next method matches through the clerk hierarchy
     * instead.
     */
    public boolean isFieldPanelOrDescendantlOfFieldPanel(FevPanel panel) {
        for (FevFieldPanel fieldPanel : fieldPanels) {
            if (panel.equals(fieldPanel)) return true;
            if (fieldPanel.isDescendant(panel)) return true;
        }
        return false;
    }

    public boolean isFieldPanelOrUnderlingOfFieldPanel(FevClerkedPanel clerkedPanel) {
        for (FevFieldPanel fieldPanel : fieldPanels) {
            if (clerkedPanel.equals(fieldPanel)) return true;
            if (clerkedPanel.getFevClerk().isUnderling(fieldPanel.getFevClerk())) return true;
        }
        return false;
    }

    /**
     * Climbs GDI parents from the panel up to the first field panel; the panel must first pass the
     * descendant test, or the call is fatal.
     */
    public FevFieldPanel getAncestorFieldPanel(FevPanel panel) {
        if (!isFieldPanelOrDescendantlOfFieldPanel(panel)) {
            Log.fatal("Expecting a field panel or a descendant.");
            return null;
        }
        FevPanel testPanel = panel;
        do {
            if (testPanel instanceof FevFieldPanel) return (FevFieldPanel) testPanel;
            testPanel = testPanel.getFevGDIParent();
        }
        while (testPanel != null);
        Log.fatal("Couldn't find field panel above panel in hiearchy.");
        return null;
    }

    /**
     * Climbs clerk managers and returns the first field panel whose field is on this master form,
     * so a field panel inside a nested list's member form is passed over for the outer one.
     * Reaching a FevOfficeClerk manager before finding one is fatal.
     */
    public FevFieldPanel getSuperiorFieldPanelInThisMasterFormPanel(FevClerkedPanel clerkedPanel) {
        if (!isFieldPanelOrUnderlingOfFieldPanel(clerkedPanel)) {
            Log.fatal("Expecting a field clerkedPanel or an underling.");
            return null;
        }
        FevClerkedPanel testPanel = clerkedPanel;
        do {
            if (testPanel instanceof FevFieldPanel) {
                FevFieldPanel testFieldPanel = (FevFieldPanel) testPanel;
                FevField field = testFieldPanel.getField();
                if (getMasterForm().isFieldOnForm(field)) return testFieldPanel;
            }
            FevClerk testPanelManager = testPanel.getFevClerk().getManager();
            if (testPanelManager instanceof FevOfficeClerk) {
                Log.fatal("Couldn't find field clerkedPanel above clerkedPanel in hiearchy.");
                return null;
            }
            testPanel = testPanelManager.getClerkedPanel();
        }
        while (testPanel != null);
        Log.fatal("Couldn't find field clerkedPanel above clerkedPanel in hiearchy.");
        return null;

    }

    /**
     * The largest right and bottom edges of the fields in form coordinates, plus the left and top
     * margins. Fields ending at 300 and at 90 give 460x330, and no fields give 160x240.
     */
    protected FevDimension getAncillarySizeOfBoundingRectangleOfFields() {
        int maxWidth = 0;
        int maxHeight = 0;
        for (FevFieldPanel fieldPanel : fieldPanels) {
            FevPoint position = fieldPanel.getAncillaryPosition();
            FevDimension size = fieldPanel.getAncillarySize();
            maxWidth = Math.max(maxWidth, position.getX() + size.getWidth());
            maxHeight = Math.max(maxHeight, position.getY() + size.getHeight());
        }
        maxWidth += LEFT_MARGIN;
        maxHeight += TOP_MARGIN;
        return new FevDimension(maxWidth, maxHeight);
    }

    /**
     * Only entity forms are tested: the code field's top-left must fall inside the form size
     * reduced by the code field's size. Other forms count as visible.
     */
    protected boolean isFormCodeVisible() {
        if (getMasterForm().isEntityMasterForm()) {
            FevPoint formCodePosition = getMasterForm().getFevCodeField().getPosition();
            FevDimension formCodeSize = getMasterForm().getFevCodeField().getSize();
            FevDimension formSize = getMasterForm().getFormAncillaryData().getSize();
            FevDimension legalAmbitSize = formSize.resize(-formCodeSize.getWidth(), -formCodeSize.getHeight());
            FevRectangle boundingRectangle = new FevRectangle(new FevPoint(0, 0), legalAmbitSize);
            return boundingRectangle.contains(formCodePosition);
        }
        return true;
    }

    /**
     * Ignores fields that are hidden from data entry by nature or voided; true as soon as one
     * required field fails isFieldVisible.
     */
    protected boolean hasRequiredFieldsThatAreNotVisible() {
        for (FevField field : getMasterForm().getFieldList()) {
            if (field.isIntrinsicallyHiddenFromDataEntry()) continue;
            if (!field.isVoided() && field.getFieldAncillaryData().isRequired()) {
                if (!isFieldVisible(field)) return true;
            }
        }
        return false;
    }

    /**
     * A zero-sized field, or a form not larger than the field, counts as not visible. Otherwise
     * the top-left must lie in an area the size of the form minus the field plus one: an 800x600
     * form and a 100x20 field give 701x581.
     */
    protected boolean isFieldVisible(FevField field) {
        FevPoint fieldPosition = field.getPosition();
        FevDimension fieldSize = field.getSize();
        if (field.getSize().getWidth() == 0 || field.getSize().getHeight() == 0) return false;
        FevDimension formSize = getMasterForm().getFormAncillaryData().getSize();
        if (formSize.getWidth() < fieldSize.getWidth() + 1 || formSize.getHeight() < fieldSize.getHeight() + 1)
            return false;
        FevDimension legalAmbitSize = formSize.resize(-fieldSize.getWidth() + 1, -fieldSize.getHeight() + 1);
        FevRectangle boundingRectangle = new FevRectangle(new FevPoint(0, 0), legalAmbitSize);
        return boundingRectangle.contains(fieldPosition);
    }

    /**
     * No panel is skipped, so when the test panel is itself in the list it can match its own
     * rectangle.
     */
    public ArrayList<FevFieldPanel> getOverlappingFieldPanels(FevFieldPanel testFieldPanel) {
        ArrayList<FevFieldPanel> overlappingFieldPanels = new ArrayList<>();
        FevRectangle testRectangle = testFieldPanel.getPanelRectangle();
        for (FevFieldPanel fieldPanel : fieldPanels) {
            if (fieldPanel.getPanelRectangle().intersects(testRectangle))
                overlappingFieldPanels.add(fieldPanel);
        }
        return overlappingFieldPanels;
    }

    public boolean overlapsExistingField(FevRectangle testRectangle) {
        for (FevFieldPanel fieldPanel : fieldPanels) {
            if (fieldPanel.getPanelRectangle().intersects(testRectangle))
                return true;
        }
        return false;
    }

    /**
     * Uses overlaps, which skips panels with the same label, so a panel is not reported for
     * meeting itself.
     */
    public ArrayList<FevFieldPanel> getFieldPanelsWithOverlaps() {
        ArrayList<FevFieldPanel> fieldPanelsWithOverlaps = new ArrayList<>();
        for (FevFieldPanel fieldPanel : fieldPanels) {
            if (overlaps(fieldPanel, fieldPanel.getPanelRectangle())) {
                fieldPanelsWithOverlaps.add(fieldPanel);
            }
        }
        return fieldPanelsWithOverlaps;
    }

    /**
     * Counts up to three problems: the code field's data is not visible in the current DB state,
     * the code field lies off the form, or a required field is off the form. Organization forms
     * always report 0.
     */
    public int getFormCodeVisibilityIssueCount() {
        if (getMasterForm().isOrganizationMasterForm()) return 0;
        int count = 0;
        if (!getMasterForm().getFevCodeField().getCodeAncillaryData().isDataComponentVisible(getDBState())) count++;
        if (!isFormCodeVisible()) count++;
        if (hasRequiredFieldsThatAreNotVisible()) count++;
        return count;
    }

    /**
     * Collects atomic panels with overlapping components and recurses into each list panel's
     * member master form panel, so nested forms are included.
     */
    public ArrayList<FevAtomicFieldPanel> getAtomicFieldPanelsWithOverlappingComponents() {
        ArrayList<FevAtomicFieldPanel> atomicFieldPanelsWithOverlapingComponents
                = new ArrayList<>();
        for (FevFieldPanel fieldPanel : fieldPanels) {
            if (fieldPanel instanceof FevAtomicFieldPanel) {
                FevAtomicFieldPanel atomicFieldPanel =
                        (FevAtomicFieldPanel) fieldPanel;
                if (atomicFieldPanel.overlapsExist()) {
                    atomicFieldPanelsWithOverlapingComponents.add(atomicFieldPanel);
                }
            }
            if (fieldPanel instanceof FevListPanel) {
                FevListPanel listPanel = (FevListPanel) fieldPanel;
                FevMasterFormPanel memberMasterFormPanel =
                        listPanel.getMemberMasterForm(false).getMasterFormPanel();
                atomicFieldPanelsWithOverlapingComponents.addAll(
                        memberMasterFormPanel.getAtomicFieldPanelsWithOverlappingComponents());
            }
        }
        return atomicFieldPanelsWithOverlapingComponents;
    }

    /**
     * Also true when an atomic panel's own components overlap, even if no two panels do.
     */
    public boolean overlapsExist() {
        for (FevFieldPanel fieldPanel : fieldPanels) {
            if (overlaps(fieldPanel, fieldPanel.getPanelRectangle()))
                return true;
            if (fieldPanel instanceof FevAtomicFieldPanel) {
                FevAtomicFieldPanel atomicFieldPanel =
                        (FevAtomicFieldPanel) fieldPanel;
                if (atomicFieldPanel.overlapsExist()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Both rectangles are inset by 0.6 of the font's width and height before the test, so slight
     * touching is allowed: a 10 by 20 font gives insets of 6 and 12. Panels with the same label as
     * the test panel are skipped. The panel is also flagged when it touches a side border of the
     * edit rectangle in edit mode, or of the bounding rectangle otherwise.
     */
    public boolean overlaps(FevFieldPanel testFieldPanel,
                            FevRectangle testFieldPanelRectangle) {
        int intersectWidthAllowance = (int) (0.6f * getFont().getWidth());
        int intersectHeightAllowance = (int) (0.6f * getFont().getHeight());
        for (FevFieldPanel fieldPanel : fieldPanels) {
            if (fieldPanel.getField().getLabel().equals(testFieldPanel.getField().getLabel())) continue;
            FevRectangle fieldPanelRectangle = fieldPanel.getPanelRectangle();
            fieldPanelRectangle =
                    fieldPanelRectangle.getInsetRectangle(intersectWidthAllowance, intersectHeightAllowance);
            if (fieldPanelRectangle.intersects(testFieldPanelRectangle.getInsetRectangle(intersectWidthAllowance, intersectHeightAllowance))) {
                return true;
            }
        }
        if (isEditMode()) {
            if (getEditRectangle().touchesSideBorder(testFieldPanelRectangle)) {
                return true;
            }
        } else {
            if (getBoundingRectangle().touchesSideBorder(testFieldPanelRectangle)) {
                return true;
            }
        }
        return false;
    }

    public void displayOverlapStatus(FevFieldPanel fieldPanel) {
    }

    /**
     * True while the resize handle or any field panel is being dragged.
     */
    public boolean isAnyFieldPanelBeingDraggedOrMasterFormPanelBeingResized() {
        if (masterFormResizeHandle != null && masterFormResizeHandle.isBeingDragged()) return true;
        for (FevFieldPanel fieldPanel : fieldPanels) {
            if (fieldPanel.isBeingDragged()) return true;
        }
        return false;
    }

    @Override
    public ArrayList<FevString> getResolvedMasterFormEditingMessages() {
        FevEditingMessages editingMessages = getMasterForm().getEditingMessagesFromInstanceProperties();
        ArrayList<FevString> resolvedMasterFormEditingMessages =
                editingMessages.getResolvedMessageStrings(this);
        for (FevFieldPanel fieldPanel : fieldPanels) {
            ArrayList<FevString> resolvedFieldPanelMasterFormEditingMessages =
                    fieldPanel.getResolvedMasterFormEditingMessages();
            resolvedMasterFormEditingMessages.addAll(resolvedFieldPanelMasterFormEditingMessages);
        }
        return resolvedMasterFormEditingMessages;
    }

    @Override
    public ArrayList<FevString> getResolvedDataEntryEditingMessages() {
        // this routine should never be called, because its purpose is to accumulate from the object the field panel is in.
        Log.fatal("getResolvedDataEntryEditingMessages() should never be called on FevMasterFormPanel");
        return null;
    }

    public void repaintAllFieldPanels() {
        for (FevFieldPanel fieldPanel : fieldPanels)
            fieldPanel.repaint();
    }

    /**
     * Pushes the same machine state to every field panel through the two-argument form of
     * setMachineStateExplicitly.
     */
    public void setStateOfFieldPanels(int state) {
        for (FevFieldPanel fieldPanel : fieldPanels)
            fieldPanel.getFevClerk().setMachineStateExplicitly(state, true);
        // true is needed to change complete cycle
    }

    /**
     * Draws the basket's info lines at x 30 from y 100 in a double-scale font, one font height
     * apart: a scaled height of 28 puts them at 100, 128 and 156. The clipboard and
     * block-controller methods below draw at the same place and spacing.
     */
    protected void drawWasteBasketInfo(FevG2D g2D) {
        float x = 30;
        float y0 = 100;
        FevFont textFont = getFont().getCopyWithChangedColor(FevColor.getRecycleBinTextColor());
        textFont = textFont.getCopyWithChangedScaleFactor(2.0f);
        ArrayList<FevString> wasteBasketInofLines = fieldWasteBasket.getInfoLines();
        for (int i = 0; i < wasteBasketInofLines.size(); i++) {
            FevString infoLine = wasteBasketInofLines.get(i);
            g2D.drawString(infoLine, textFont, x, (int) (i * textFont.getHeight() + y0));
        }
    }

    protected void drawFieldClipboardInfo(FevG2D g2D) {
        float x = 30;
        float y0 = 100;
        FevFont textFont = getFont().getCopyWithChangedColor(FevColor.getRecycleBinTextColor());
        textFont = textFont.getCopyWithChangedScaleFactor(2.0f);
        ArrayList<FevString> fieldClipboardInfoLines = fieldClipboard.getInfoLines();
        for (int i = 0; i < fieldClipboardInfoLines.size(); i++) {
            FevString infoLine = fieldClipboardInfoLines.get(i);
            g2D.drawString(infoLine, textFont, x, (int) (i * textFont.getHeight() + y0));
        }
    }

    protected void drawBlockControllerInfo(FevG2D g2D) {
        float x = 30;
        float y0 = 100;
        FevFont textFont = getFont().getCopyWithChangedColor(FevColor.getRecycleBinTextColor());
        textFont = textFont.getCopyWithChangedScaleFactor(2.0f);
        ArrayList<FevString> blockControllerInfoLines = blockController.getInfoLines();
        for (int i = 0; i < blockControllerInfoLines.size(); i++) {
            FevString infoLine = blockControllerInfoLines.get(i);
            g2D.drawString(infoLine, textFont, x, (int) (i * textFont.getHeight() + y0));
        }
    }

    /**
     * Writes 30 pixels below the edit rectangle either NO FOCUS or the focused field's label, with
     * its x, y, width and height one line lower. The label ^SubFormDelete is replaced with the
     * localized detail-line delete description.
     */
    protected void drawInfoFooter(FevG2D g2D) {
        FevFont infoFont = getFont().getCopyWithChangedScaleFactor(2.0f);
        infoFont = infoFont.getCopyWithChangedFontStyle(1);
        FevRectangle editRectangle = getEditRectangle();

        int x = editRectangle.getX();
        int y = editRectangle.getY1() + 30;
        if (indexOfFieldPanelWithEditFocus == -1) {
            FevString fieldWidgetHeader1 = new FevString("NO FOCUS");
            g2D.drawString(fieldWidgetHeader1, infoFont, x, y);
        } else {
            FevFieldPanel fieldPanel = fieldPanels.get(indexOfFieldPanelWithEditFocus);
            FevField field = fieldPanel.getField();
            FevString label = field.getLabel();
            if (label.equals("^SubFormDelete")) {
                label =
                        FevLayoutScriptManager.getMessageText(
                                getMessageLayoutID(), "detail line delete button description");
            }
            g2D.drawString(label, infoFont, x, y);
            FevString sizeString = FevString.format(" x:%d y:%d w:%d h:%d", fieldPanel.getX(), fieldPanel.getY(), fieldPanel.getWidth(), fieldPanel.getHeight());
            y += infoFont.getHeight();
            g2D.drawString(sizeString, infoFont, x, y);
        }
    }

    /**
     * Returns -1 with no focus. Code fields and sub-form delete buttons are refused with the error
     * sound and -1; any other field is copied by its panel, whose result is returned.
     */
    public int handleFieldCopy() {
        if (indexOfFieldPanelWithEditFocus == -1) return -1;
        FevFieldPanel fieldPanelWithEditFocus = getFieldPanelWithEditFocus();
        FevField field = fieldPanelWithEditFocus.getField();
        boolean copyAllowed = true;
        if (field.isCode())
            copyAllowed = false;
        if (field.isActionField()) {
            FevActionField actionField = (FevActionField) field;
            if (actionField.getActionFieldAncillaryData().isSubFormDeleteButton()) copyAllowed = false;
        }
        if (!copyAllowed) {
            FevSound.playErrorSound();
            return -1;
        }
        return fieldPanelWithEditFocus.handleFieldCopy();
    }

    /**
     * Returns the default message script that supplies the texts looked up under
     * getMessageLayoutID.
     */
    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }

    public static String getMessageLayoutID() {
        return "masterFormPanelMessages";
    }

}
