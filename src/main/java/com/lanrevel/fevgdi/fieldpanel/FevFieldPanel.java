/*
 * Abstract base for panels that show one form field, either while a master form is being edited or
 * during data entry. In a master form the field's stored (ancillary) position is relative to the
 * master form panel's edit rectangle, and the panel's pixel position is that point plus the edit
 * rectangle's origin. A drag runs through startDrag, repeated translatePosition calls and
 * stopDrag: collapsed panels snap to the cell grid, and overlaps are tracked for highlighting.
 * Focus setup links fields into a next/previous chain through a static last-clicked index shared
 * by all panels, which enterFocusSetupState resets. Subclasses supply the expansion, painting and
 * state-entry hooks.
 */
package com.lanrevel.fevgdi.fieldpanel;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFormElement;
import com.lanrevel.fev.ancillary.FevFieldAncillaryData;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevforms.FevMasterFormUsage;
import com.lanrevel.fevgdi.blocks.FevBlockController;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clipboard.FevFieldClipboard;
import com.lanrevel.fevgdi.clipboard.FevFieldClipboardMember;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevLineSegment;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.listpanel.FevListPanel;
import com.lanrevel.fevgdi.fieldwidget.FevFieldWasteBasket;
import com.lanrevel.fevgdi.formpanel.FevFormElementPanel;
import com.lanrevel.fevgdi.formpanel.FevFormPanel;
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.fevgdi.formpanel.FevMasterMainFormPanel;
import com.lanrevel.fevgdi.formpanel.FevMasterSubFormPanel;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public abstract class FevFieldPanel extends FevFormElementPanel {

    /**
     * Pixel gap added below the laid-out character rows when placing the field outline in the
     * expanded layout.
     */
    public static final int TOP_MARGIN = 40;
    public static final int SIDE_MARGIN = 300;

    /**
     * Top-left of the field outline inside the expanded panel, rounded up to the character grid;
     * null until the first expanded layout has run.
     */
    protected FevPoint outlinePosition;
    /**
     * Pixel position that collects raw drag deltas; only meaningful between startDrag and
     * stopDrag, or after copyToFieldClipboard resets it.
     */
    private FevPoint unsnappedDragPosition;
    /**
     * Pixel position at the start of the current drag, restored when the drop lands on the field
     * clipboard.
     */
    private FevPoint dragStartPosition;
    private boolean beingDragged = false;
    /**
     * Every panel this one has overlapped during the current drag, each listed once; a new list at
     * startDrag and null after stopDrag, so it may only be filled while a drag is running.
     */
    private ArrayList<FevFieldPanel> overlappedFieldPanels;
    /**
     * Static, so shared by all field panels: the form index of the last field clicked during focus
     * setup, with -1 meaning no click yet in this pass.
     */
    private static int lastFocusSetupIndex = -1;
    /**
     * Text exposed and edited under the "blockName" state id; edits are written back as the
     * field's group name.
     */
    private FevStatefulText blockNameStatefulText;

    public FevFieldPanel(
        FevClerkedPanel fevGDIParent,
        FevField fevField) {
        super(fevGDIParent, fevField);
        // The stored ancillary position is used as it stands here; updatePositionFromPixelPosition
        // and moveToInEditMode later add the edit rectangle origin.
        setPosition(getAncillaryPosition());
        blockNameStatefulText = new FevStatefulText(fevField.getFieldAncillaryData().getGroupName(), 0);
    }

    public boolean isExpanded() {
        // Both the plain expanded state and the expanded-sub-panel state count, so drag snapping,
        // stopDrag and master-form painting treat them alike.
        return getState() == FevClerk.STATE_EXPANDED || getState() == FevClerk.STATE_EXPANDED_SUB_PANEL;
    }

    public boolean isInFocusSetupState() {
        return getState() == FevClerk.STATE_FOCUS_SETUP;
    }

    public FevField getField() {
        FevFormElement formElement = getFormElement();
        if (!(formElement instanceof FevField)) {
            Log.fatal("Expecting FevField. Found: %s", formElement.getClass());
        }
        return (FevField) formElement;
    }

    @Override
    public boolean isVisible() {
        // A field the user may not view is hidden whatever else holds.
        if (!getField().isCanView()) {
            return false;
        }

        if (isInMasterForm()) {
            FevMasterFormPanel masterFormPanel = getMasterForm().getPossiblyNullMasterFormPanel();
            // Before the master form panel exists there is no block controller to ask, so block
            // visibility is not checked yet.
            if (masterFormPanel == null) {
                // no master form panel yet, just return whatever our superclass says
                return super.isVisible();
            }
            FevBlockController blockController = masterFormPanel.getBlockController();
            // The field's group name selects the block; a hidden block hides every field in it.
            if (!blockController.isVisible(getField().getFieldAncillaryData().getGroupName())) {
                return false;
            }
        }
        return super.isVisible();
    }

    public FevField getNonNullFevField() {
        FevField field = getField();
        if (field == null) {
            Log.fatal("Expecting a non-null field, got a null one for a field panel: %s", this);
        }
        return field;
    }

    public FevFieldAncillaryData getFieldAncillaryData() {
        return getField().getFieldAncillaryData();
    }

    public FevMasterFormUsage getMasterFormUsage() {
        // Usage is always read from the main master form panel, so this is reported as fatal
        // outside a master form.
        if (!isInMasterForm()) {
            Log.fatal("Should not call getMasterFormUsage when not in master form");
        }
        FevForm containingForm = getField().getContainingTopLevelForm();
        FevMasterForm masterForm = (FevMasterForm) containingForm;
        FevMasterFormPanel masterFormPanel = masterForm.getMasterFormPanel();
        // A sub-form panel sits inside a list panel, so the lookup climbs to that list panel's own
        // master form panel, which the cast below expects to be a main one.
        if (masterFormPanel instanceof FevMasterSubFormPanel) {
            FevMasterSubFormPanel subFormPanel = (FevMasterSubFormPanel) masterFormPanel;
            masterFormPanel = subFormPanel.getParentListPanel().getMasterForm().getMasterFormPanel();
        }
        FevMasterMainFormPanel masterMainFormPanel = (FevMasterMainFormPanel) masterFormPanel;
        return masterMainFormPanel.getMasterFormUsage();
    }

    public FevMasterForm getControllingMasterForm() {
        // For a sub master form the controlling form is chosen by the parent list field's label
        // and the main master form's period index; otherwise only this master form's period index
        // is used.
        if (getParentFormPanel().getMasterForm().isSubMasterForm()) {
            FevClerkedPanel clerkedPanel = getParentFormPanel().getFevGDIParent();
            if (!(clerkedPanel instanceof FevListPanel)) {
                Log.fatal("Expecting FevListPanel. Found: %s", clerkedPanel.getClassName());
            }
            FevListPanel parentListPanel = (FevListPanel) clerkedPanel;
            FevString listLabel = parentListPanel.getListField().getLabel();

            FevMasterMainFormPanel masterMainFormPanel = getParentFormPanel().getMasterForm().getMasterMainFormPanel();
            int periodIndex = masterMainFormPanel.getMasterForm().getDBState().getPeriodIndex();
            return masterMainFormPanel.getMasterFormUsage().getControllingMasterFormForListFieldDetailLines(periodIndex, listLabel);
        } else {
            return getMasterFormUsage().getControllingMasterForm(getMasterForm().getDBState().getPeriodIndex());
        }
    }

    @Override
    public void zoomOut(double newScaleFactor) {
        // Scale factors above 1.7 leave the panel at its current scale, while 1.7 and below pass
        // on; for example 2.0 is ignored and 1.5 is applied.
        if (newScaleFactor > 1.7) {
            return;
        }
        super.zoomOut(newScaleFactor);
    }

    public void setAncillarySize(FevDimension size) {
        getFieldAncillaryData().setSize(size);
    }

    public void setAncillaryPosition(FevPoint position) {
        getFieldAncillaryData().setPosition(position);
    }

    public FevPoint getAncillaryPosition() {
        return getField().getFieldAncillaryData().getPosition();
    }

    public FevMasterForm getMasterForm() {
        return getField().getMasterForm();
    }

    /**
     * Returns -1 when the click is ignored (the field is not on the visible part of the form, or
     * is already on the trail) and 0 when the field is added. Example: clicking field 3 then field
     * 7 sets the first focus index to 3, then gives field 3 next = 7 and field 7 previous = 3,
     * leaving lastFocusSetupIndex at 7.
     */
    public int handleClickWhenInFocusSetupState() {
        FevField field = getField();
        int fieldIndex = field.getIndexInForm();
        if (!field.isFieldOnVisiblePartOfForm()) {
            return -1;
        }
        int firstFieldIndex = field.getFirstFocusFieldIndex();
        // No first focus field yet, so this click starts the chain and nothing is linked.
        if (firstFieldIndex == -1) {
            // Starting case
            getMasterForm().getFormAncillaryData().setFirstFocusFieldIndex(fieldIndex);
        } else {
            if (isOnFocusSetupTrail()) {
                return -1;
            }
            // Link with the last in the list
            FevField previousField = getMasterForm().getFieldFromForm(lastFocusSetupIndex);
            previousField.getFieldAncillaryData().setNextFocusFieldIndex(fieldIndex);
            field.getFieldAncillaryData().setPreviousFocusFieldIndex(lastFocusSetupIndex);
        }
        // Remembered so the next click links onto this field.
        lastFocusSetupIndex = fieldIndex;
        return 0;
    }

    public int handleClickWhenInGraphicSetupState() {
        return 0;
    }

    /**
     * Walks the next-focus links from the first focus field. It returns true on reaching this
     * field, and false when a field points to itself (chain end) or back to the first field.
     * Example: with 3→7 and 7→7, field 7 is found on the second step, while field 5 runs into the
     * end at 7 and gets false.
     */
    private boolean isOnFocusSetupTrail() {
        int firstFieldIndex = getField().getFirstFocusFieldIndex();
        if (firstFieldIndex == -1) {
            return false;
        }
        int fieldIndex = getField().getIndexInForm();
        int nextFieldIndex = firstFieldIndex;
        int nextNextFieldIndex;
        while (true) {
            if (nextFieldIndex == fieldIndex) {
                return true;
            }
            FevField currentField = getMasterForm().getFieldFromForm(nextFieldIndex);
            nextNextFieldIndex = currentField.getNextFocusFieldIndex();
            if (nextFieldIndex == nextNextFieldIndex) {
                return false; // dead end
            }
            if (nextNextFieldIndex == firstFieldIndex) { // went full circle without reaching the target field
                return false;
            }
            nextFieldIndex = nextNextFieldIndex;
        }
    }

    private FevPoint getFieldProceduresBookDockPosition() {
        // Point 100 pixels left of the right edge and 100 pixels down from the top.
        return new FevPoint(getWidth() - 100, 100);
    }

    @Override
    protected void removeReferences() {
        // Clears the field's back reference so the field no longer points at this panel.
        getField().setFieldPanel(null);
    }

    public boolean isBeingDragged() {
        return beingDragged;
    }

    public FevEditingMessages getMasterFormEditingIssues() {
        Log.fatal("Not implemented yet");
        return null;
    }

    public FevFormPanel getParentFormPanel() {
        // The direct parent is accepted first and the grandparent second; any other arrangement is
        // reported as fatal.
        FevClerkedPanel clerkedPanel = getFevGDIParent();
        if (!(clerkedPanel instanceof FevFormPanel)) {
            if (clerkedPanel.getFevGDIParent()instanceof FevFormPanel) {
                return (FevFormPanel) clerkedPanel.getFevGDIParent();
            }
            Log.fatal("Expecting FevFormPanel. Found: %s", clerkedPanel.getClassName());
        }
        return (FevFormPanel) clerkedPanel;
    }

    public FevMasterFormPanel getParentMasterFormPanel() {
        // Goes through the field's parent form rather than the GDI parent, so the result is
        // whatever panel that master form holds.
        FevForm parentForm = getNonNullFevField().getParentForm();
        if (!(parentForm instanceof FevMasterForm)) {
            Log.fatal("Expecting parent to be FevMasterForm. Found: %s", parentForm.getClass());
        }
        FevMasterForm parentMasterForm = (FevMasterForm) parentForm;
        return parentMasterForm.getMasterFormPanel();
    }

    @Override
    public FevParseContext getParseContext() {
        // The parse context always comes from a main master form panel, so this is only valid
        // inside a master form.
        if (!isInMasterForm()) {
            Log.fatal("Expecting the field panel to be in a master form when requesting parse context.");
        }

        FevMasterForm masterForm = (FevMasterForm) getField().getParentForm();
        FevMasterMainFormPanel mainMasterFormPanel;
        // A sub-form field reaches the main panel through its sub-form panel, then the list panel
        // holding it, then that list panel's master form panel.
        if (masterForm.getMasterFormKind() == FevMasterForm.MASTER_FORM_KIND_SUB_FORM) {
            FevMasterFormPanel parentPanel = getParentMasterFormPanel();
            if (!(parentPanel instanceof FevMasterSubFormPanel)) {
                Log.fatal("Expecting FevMasterSubFormPanel. Found: %s", parentPanel.getClass());
            }
            FevMasterSubFormPanel parentSubFormPanel = (FevMasterSubFormPanel) parentPanel;
            FevListPanel listPanel = parentSubFormPanel.getParentListPanel();
            mainMasterFormPanel = listPanel.getParentMasterFormPanel();
        } else {
            mainMasterFormPanel = masterForm.getMasterMainFormPanel();
        }
        return mainMasterFormPanel.getParseContext();
    }

    @Override
    public void startDrag() {
        FevLocalFrame.setMoveCursor();
        // Both positions start at the current pixel position; the unsnapped one then moves with
        // each delta.
        unsnappedDragPosition = getPosition();
        dragStartPosition = unsnappedDragPosition;
        // Layer 4000 keeps the dragged panel above the others while it moves; a drop on the
        // clipboard puts it back on layer 10.
        fevGDIParentClerked.setLayer(this, 4000);
        beingDragged = true;
        overlappedFieldPanels = new ArrayList();
        // Repainting all panels lets their highlight frames switch to drag mode, since
        // paintHighlightFrame checks whether any panel is being dragged.
        repaintAllFieldPanels();
    }

    @Override
    public void translatePosition(
        int dx,
        int dy) {
        // Expanded panels move freely. Collapsed panels add the raw deltas to
        // unsnappedDragPosition and only the snapped grid point is shown, so small drags that
        // don't reach another grid point leave the panel still while the deltas keep adding up.
        // The rectangle at the previous unsnapped position, the previously drawn panel rectangle
        // and the new panel rectangle are invalidated so the vacated area repaints.
        if (isExpanded()) {
            super.translatePosition(dx, dy);
        } else {
            FevRectangle currentRectangle = new FevRectangle(unsnappedDragPosition, getSize());
            FevRectangle drawnRectangle = getPanelRectangle();
            unsnappedDragPosition = unsnappedDragPosition.translate(dx, dy);
            updatePositionFromPixelPosition(unsnappedDragPosition);
            getParentMasterFormPanel().invalidate(getPanelRectangle());
            getParentMasterFormPanel().invalidate(currentRectangle);
            getParentMasterFormPanel().invalidate(drawnRectangle);
        }
    }

    private void repaintAllOverlappedFieldPanels() {
        // Merges the panels overlapping now into the drag's list before repainting, so panels
        // passed over earlier also repaint once the dragged panel has moved off them.
        addToOverlappedFieldPanels();
        for (FevFieldPanel fieldPanel : overlappedFieldPanels) {
            fieldPanel.repaint();
        }
    }

    private void repaintAllFieldPanels() {
        getField().getMasterForm().getMasterFormPanel().repaintAllFieldPanels();
    }

    /**
     * Union without duplicates; only valid during a drag, while overlappedFieldPanels is non-null.
     */
    private void addToOverlappedFieldPanels() {
        ArrayList<FevFieldPanel> overlappingFieldPanels = getParentMasterFormPanel().getOverlappingFieldPanels(this);
        for (FevFieldPanel fieldPanel : overlappingFieldPanels) {
            if (!overlappedFieldPanels.contains(fieldPanel)) {
                overlappedFieldPanels.add(fieldPanel);
            }
        }
    }

    public boolean isAnyFieldPanelBeingDraggedOrMasterFormPanelBeingResized() {
        FevField field = getField();
        if (!field.isInMasterForm()) {
            Log.fatal("This method (FevFieldPanel#isAnyFieldPanelBeingDraggedOrMasterFormPanelBeingResized) expects be called from a master form");
        }
        FevMasterForm masterForm = field.getMasterForm();
        // The answer covers every field panel in the master form, not just this one.
        return masterForm.getMasterFormPanel().isAnyFieldPanelBeingDraggedOrMasterFormPanelBeingResized();
    }

    /**
     * Converts a pixel point to edit-rectangle coordinates and snaps it to the closest grid cell
     * point. Only when that differs from the stored position are both the ancillary and pixel
     * positions updated. Example: with the edit rectangle at (50, 30), pixel (173, 95) becomes
     * (123, 65); if that snaps to (120, 60), the ancillary position becomes (120, 60) and the
     * pixel position (170, 90).
     */
    protected void updatePositionFromPixelPosition(FevPoint pixelPosition) {
        FevMasterFormPanel masterFormPanel = getParentMasterFormPanel();
        FevPoint position = getAncillaryPosition();
        FevPoint editRectanglePosition = masterFormPanel.getMasterFormEditRectanglePosition();
        FevPoint positionRelativeToEditRectangle = pixelPosition.translate(-editRectanglePosition.getX(), -editRectanglePosition.getY());
        FevPoint closestCellGridPoint = masterFormPanel.getClosestCellGridPoint(positionRelativeToEditRectangle);
        if (!position.equals(closestCellGridPoint)) {
            setAncillaryPosition(closestCellGridPoint);
            setPosition(getAncillaryPosition().translate(editRectanglePosition));
        }
    }

    /**
     * No snapping here. Example: target (200, 100) with the edit rectangle at (50, 30) stores
     * ancillary (150, 70) and places the panel at (200, 100).
     */
    public void moveToInEditMode(FevPoint updatedPosition) {
        FevMasterFormPanel masterFormPanel = getParentMasterFormPanel();
        FevPoint editRectanglePosition = masterFormPanel.getMasterFormEditRectanglePosition();
        setAncillaryPosition(updatedPosition.translate(-editRectanglePosition.getX(), -editRectanglePosition.getY()));
        setPosition(updatedPosition);
        getFevGDIParent().repaint();
    }

    @Override
    public boolean isDroppable() {
        // Code fields can never be dropped.
        if (getField().isCode()) {
            return false;
        }
        // Outside entity master forms, the transaction-date field can't be dropped either.
        if (!getField().getMasterForm().isEntityMasterForm() &&
            getFieldAncillaryData().getLabel().equals(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_TRANSACTION_DATE)) {
            return false;
        }
        return true;
    }

    @Override
    public void stopDrag() {
        try {
            super.stopDrag();
            // Snapping is skipped for expanded panels, which move freely, and for panels no longer
            // clerked.
            if (getFevClerk() != null && !isExpanded()) {
                updatePositionFromPixelPosition(unsnappedDragPosition);
            }
        } finally {
            // The finally block resets drag state, repaints and restores the cursor even if the
            // superclass or the snapping throws. beingDragged is cleared before the repaint so the
            // frames drop back out of drag mode.
            beingDragged = false;
            overlappedFieldPanels = null;
            repaintAllFieldPanels();
            getParentMasterFormPanel().repaint();
            FevLocalFrame.setNormalCursor();
        }
    }

    private ArrayList<FevFieldPanel> getOverlappingFieldPanels() {
        return getParentMasterFormPanel().getOverlappingFieldPanels(this);
    }

    @Override
    public ArrayList<FevString> getResolvedDataEntryEditingMessages() {
        // Data-entry and master-form messages both come from the field's instance properties,
        // resolved against this panel.
        FevEditingMessages messages = getField().getEditingMessagesFromInstanceProperties();
        return messages.getResolvedMessageStrings(this);
    }

    @Override
    public ArrayList<FevString> getResolvedMasterFormEditingMessages() {
        FevEditingMessages messages = getField().getEditingMessagesFromInstanceProperties();
        return messages.getResolvedMessageStrings(this);
    }

    public abstract void enterDisplayState(int previousState);

    public void enterEditState(int previousState) {
        // Removes the expanded layout and frame, then shrinks back to the stored collapsed size,
        // which reverses the opaque white expanded look set before layout.
        destroyExpandedModeEditTools();
        setSize(getAncillarySize());
        setOpaque(false);
        // Cached buffers still hold the previous size and look, so they are dropped to force a
        // full repaint.
        invalidateAllOffScreenBuffers();
    }

    public void enterExpandedState(int previousState) {
        expand();
    }

    protected void expand() {
        doLayout();
    }

    @Override
    public void doSpecializedPreLayoutProcessing(FevParseContext parseContext) {
        // Before a new layout, leftover expanded tools are cleared, the panel is moved to its
        // parent's origin and styled as an opaque white art board with a 3-pixel border, then
        // raised within its layer.
        destroyExpandedModeEditTools();
        setPosition(0, 0);
        setBorderStroke(new FevStroke(3f, FevColor.getArtBoardBorderColor()));
        setOpaque(true);
        setBackgroundColor(FevColor.Color_Fev_White);
        moveToFrontOfCurrentLayer();
    }

    @Override
    public void doSpecializedPostLayoutProcessing(FevDimension layoutSizeInCharacters) {
        int width = Math.max(layoutSizeInCharacters.getWidth(), getAncillarySize().getWidth()) + 200;

        final int OUTLINE_ROOM = 600;
        width += OUTLINE_ROOM;

        int x = (width - getAncillarySize().getWidth()) / 2;
        int y = layoutSizeInCharacters.getHeight() * 20 + TOP_MARGIN;

        y += 100;

        outlinePosition = new FevPoint(x, y);
        // Rounding happens before height and the frame are derived, so both use the grid-aligned
        // point.
        outlinePosition = getFont().roundUpPixelPositionToCharacterGrid(outlinePosition);
        x = outlinePosition.getX();
        y = outlinePosition.getY();

        int height = y + getAncillarySize().getHeight() + 200;

        // The frame is built from the bounding rectangle before setEditSize changes the size, then
        // shifted so it surrounds the outline.
        setUpFrame();
        frame = frame.translate(outlinePosition);
        specializedExpand(x, y);
        setEditSize(new FevDimension(width, height));
        updateFieldData();
    }

    protected void updateFieldData() {
        // empty - meant to be overridden
    }

    public abstract void enterExpandedSubPanelState(int previousState);

    public void enterFocusSetupState(int previousState) {
        // Clears the record, shared by all field panels, of the last clicked field before a new focus setup pass.
        lastFocusSetupIndex = -1;
    }

    public void enterGraphicSetupState(int previousState) {
    }

    public abstract void enterAnimationState(int previousState);

    public abstract void enterDataEntryState(int previousState);

    public abstract void enterDataEntryNoFocusState(int previousState);

    /**
     * A field gets the edit focus if it is not voided.
     */
    public void setEditFocus() {
        if (getField().isVoided()) {
            return;
        }

        // The master form panel tracks edit focus as an index into its field panels.
        int indexOfFieldPanel = getParentMasterFormPanel().getIndexOfFieldPanel(this);
        getParentMasterFormPanel().setIndexOfFieldPanelWithEditFocus(indexOfFieldPanel);
    }

    public void removeEditFocus() {
        // Clears the focus index whichever panel currently holds it.
        getParentMasterFormPanel().setIndexOfFieldPanelWithEditFocus(-1);
    }

    public int handleFieldCopy() {
        FevMasterForm masterForm = getMasterForm();
        FevMasterFormPanel masterFormPanel = masterForm.getMasterFormPanel();
        masterFormPanel.getFieldClipboard();

        // The copy gets its own ancillary data, and its parent form is cleared so it belongs to no
        // form while on the clipboard.
        FevField fieldCopy = getField().copyFieldAndAncillaryData(masterForm);
        fieldCopy.setParentForm(null);
        // The source form's type and name travel with the copy. The method always returns 0.
        FevFieldClipboardMember fieldClipboardMember =
            new FevFieldClipboardMember(fieldCopy, masterForm.getFormType(), masterForm.getFormName());
        FevLocalMain.getLocalMain().getFevOffice().addFieldClipboardMember(fieldClipboardMember);
        return 0;
    }

    /**
     * A drop on the field clipboard copies the field there; the panel goes back to where the drag
     * started, on the layer of the other field panels, before the copy takes its position.
     */
    public void copyToFieldClipboard() {
        // Resetting the unsnapped position as well makes a later stopDrag snap to the start point
        // rather than the drop point.
        unsnappedDragPosition = dragStartPosition;
        updatePositionFromPixelPosition(dragStartPosition);
        fevGDIParentClerked.setLayer(this, 10);
        handleFieldCopy();
    }

    public void setEditSize(FevDimension editSize) {
        // The master form panel's edit size is set first, then this panel takes the same size.
        getParentMasterFormPanel().setEditSize(editSize);
        setSize(editSize);
    }

    protected abstract void specializedExpand(
        int x,
        int y);

    protected void destroyExpandedModeEditTools() {
        // With the frame cleared, paintHighlightFrame rebuilds it from the current bounds the next
        // time it paints.
        clearLayout();
        if (frame != null) {
            frame = null;
        }
    }

    public FevPoint getOutlinePosition() {
        return outlinePosition;
    }

    @Override
    public FevDimension getMarginsInNominalCharacters() {
        // Margins of 15 nominal characters across and 2 down.
        return new FevDimension(15, 2);
    }

    protected boolean overlaps() {
        if (!isInMasterForm()) {
            Log.fatal("Checking for an overlap should only be done in a paint process.");
        }
        FevMasterFormPanel masterMainFormPanel = getParentMasterFormPanel();
        // The master form panel compares this panel's rectangle against the other field panels.
        return masterMainFormPanel.overlaps(this, getPanelRectangle());
    }

    private boolean isInMasterForm() {
        // Several methods here require this to be true and report a fatal error otherwise.
        return getField().getParentForm().isMasterForm();
    }

    public void repaintPanelAndSurroundings() {
        // Invalidates this panel's buffers and the parent's, so the area around the panel redraws
        // too.
        invalidateAllOffScreenBuffers();
        getPanelRectangle();
        getFevGDIParent().invalidateAllOffScreenBuffers();
    }

    @Override
    protected void paintFormElementPanel(FevG2D g2D) {
        // The parent form panel's type picks the painting path: master-form editing or data entry.
        if (getParentFormPanel() instanceof FevMasterFormPanel) {
            paintMasterFormElementPanel(g2D);
        } else {
            paintDataEntryFormElementPanel(g2D);
        }
    }

    /**
     * Subclasses can implement too
     * @param g2D
     */
    protected void paintDataEntryFormElementPanel(FevG2D g2D) {
    }

    private void paintMasterFormElementPanel(FevG2D g2D) {
        // Collapsed panels show only the highlight frame; expanded ones get a translucent white
        // wash (alpha 200) and the grid. Subclass content is drawn next, and drop marks go on top.
        if (!isExpanded()) {
            paintHighlightFrame(g2D);
        } else {
            g2D.fill(new FevColor(255,255,255,200), getBoundingRectangle());
            drawGrid(g2D);
        }
        paintMasterFormFieldPanel(g2D);
        // A red cross marks a drop on the wastebasket, a blue one a drop on the field clipboard.
        if (isDropReady()) {
            FevClerkedPanel dropTarget = getFevGDIParent().getDropeeCandidate(this);
            if (dropTarget instanceof FevFieldWasteBasket) {
                markDeletionCandidate(g2D);
            } else if (dropTarget instanceof FevFieldClipboard) {
                markCopyCandidate(g2D);
            }
        }
    }

    private void markDeletionCandidate(FevG2D g2D) {
        // The red cross is inset 3 pixels from the top and bottom edges, while the blue copy cross
        // runs corner to corner.
        FevLineSegment diagonal1 = new FevLineSegment(0, 3, getWidth(), getHeight()-6);
        FevLineSegment diagonal2 = new FevLineSegment(0, getHeight()-6, getWidth(), 3);
        FevStroke redStroke = new FevStroke(3f, FevColor.Color_Fev_Red);
        g2D.drawLine(redStroke, diagonal1);
        g2D.drawLine(redStroke, diagonal2);
    }

    private void markCopyCandidate(FevG2D g2D) {
        FevLineSegment diagonal1 = new FevLineSegment(0, 0, getWidth(), getHeight());
        FevLineSegment diagonal2 = new FevLineSegment(0, getHeight(), getWidth(), 0);
        FevStroke redStroke = new FevStroke(3f, FevColor.Color_Formever_Blue);
        g2D.drawLine(redStroke, diagonal1);
        g2D.drawLine(redStroke, diagonal2);
    }

    protected abstract void paintMasterFormFieldPanel(FevG2D g2D);

    /**
     * Draws a grid over the panel whose cells are 4x2 nominal characters.
     * @param g2D
     */
    protected void drawGrid(FevG2D g2D) {
        FevDimension fieldPanelSize = getSize();
        // Cells are 40 × 40 pixels. Example: a 300 × 130 panel gets 3 horizontal lines at y = 0,
        // 40 and 80, and 7 vertical lines at x = 0 to 240; no closing lines are drawn on the right
        // or bottom edges.
        int fontHeight = 20;
        int fontWidth = 10;
        int gridCellWidth = 4 * fontWidth;
        int gridCellHeight = 2 * fontHeight;
        int numberRows = fieldPanelSize.getHeight() / gridCellHeight;
        int numberColumns = fieldPanelSize.getWidth() / gridCellWidth;
        FevStroke gridStroke = new FevStroke(1f, FevColor.getArtBoardGridColor());
        for (int row = 0; row < numberRows; row++) {
            g2D.drawLine(gridStroke, 0, row * gridCellHeight, fieldPanelSize.getWidth(), row * gridCellHeight);
        }
        for (int col = 0; col < numberColumns; col++) {
            g2D.drawLine(gridStroke, col * gridCellWidth, 0, col * gridCellWidth, fieldPanelSize.getHeight());
        }
    }

    protected void setUpFrame() {
        getFont();
        // Builds the highlight frame from the current bounding rectangle.
        frame = getBoundingRectangle().getFrame(2, 3, 2);
    }

    private FevRectangle getFieldPanelRectangle() {
        return new FevRectangle(getAncillaryPosition(), getAncillarySize());
    }

    /**
     * When idle (nothing dragged or resized, outlines mode off), focus setup frames only fields on
     * the trail, and otherwise only overlapping panels get a frame. During a drag, a resize or
     * outlines mode, every panel is framed: overlap color with a status display when it overlaps,
     * not-overlapped color when it doesn't.
     */
    protected void paintHighlightFrame(FevG2D g2D) {
        FevColor frameColor = null;
        // The frame may have been cleared by destroyExpandedModeEditTools, so it is rebuilt on
        // demand.
        if (frame == null) {
            setUpFrame();
        }
        if (!beingDragged && !isAnyFieldPanelBeingDraggedOrMasterFormPanelBeingResized() && !getParentMasterFormPanel().isShowOutlinesMode()) {
            if (getParentMasterFormPanel().getState() == FevClerk.STATE_FOCUS_SETUP) {
                if (isOnFocusSetupTrail()) {
                    frameColor = FevColor.getFieldPanelFocusSetupColor();
                }
                else {
                    return;
                }
            }
            else {
                if (!overlaps()) {
                    return;
                }
                frameColor = FevColor.getFieldPanelOverlappedColor();
            }
        } else if (overlaps()) {
            frameColor = FevColor.getFieldPanelOverlappedColor();
            displayOverlapStatus();
        } else {
            frameColor = FevColor.getFieldPanelNotOverlappedColor();
        }
        if (frameColor != null) {
            g2D.fill(frameColor, frame);
        }
    }

    private void displayOverlapStatus() {
        getParentMasterFormPanel().displayOverlapStatus(this);
    }

    @Override
    public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String stateID) {
        // "blockName" is matched ignoring case here and in the two methods below; any other id
        // goes to the superclass.
        if (stateID.equalsIgnoreCase("blockName")) {
            return blockNameStatefulText;
        }
        return super.getStatefulTextFromLayoutableObject(parseContext, stateID);
    }

    @Override
    public FevEditingMessages handleStateEventTextChange(
        FevParseContext parseContext,
        FevDIDataEntryState dataEntryStateObject,
        FevStatefulText statefulText) {
        String stateID = dataEntryStateObject.getID();
        if (stateID.equalsIgnoreCase("blockName")) {
            // Writing the text to the group name moves the field to another block, which isVisible
            // checks through the block controller. Such edits never produce a message here.
            blockNameStatefulText = statefulText;
            getField().getFieldAncillaryData().setGroupName(blockNameStatefulText.getText());
            return FevEditingMessages.NO_MESSAGE;
        }
        return super.handleStateEventTextChange(parseContext, dataEntryStateObject, statefulText);
    }

    @Override
    public FevEditSpec getEditSpecFromLayoutableObject(FevParseContext parseContext, String stateID) {
        if (stateID.equalsIgnoreCase("blockName")) {
            // No edit spec is supplied for the block name.
            return null;
        }
        return super.getEditSpecFromLayoutableObject(parseContext, stateID);
    }


}
