package com.lanrevel.fevgdi.clerk.fieldpanel;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.util.Log;

/**
 * Fev base panel clerk for all the fieldPanel components.
 */
public abstract class FevFieldPanelClerk extends FevClerk {

    /**
     * Constructor
     * 
     * @param fieldPanel
     *            the panel this clerk is working for.
     */
    public FevFieldPanelClerk(FevFieldPanel fieldPanel) {
        super(fieldPanel);
    }

    // ================================================================================
    // Access Method
    // ================================================================================

    /**
     * Gets the field panel the clerk is working for.
     * @return fieldPanel argument from the constructor.
     */
    public FevFieldPanel getFieldPanel() {
        // If Log.fatal returns, the cast below throws ClassCastException for a panel of any other
        // type.
        if (!(clerkedPanel instanceof FevFieldPanel)) {
            Log.fatal("Expecting FevFieldPanel. Found: %s",
                    clerkedPanel.getClass());
        }
        return (FevFieldPanel) clerkedPanel;
    }

    // ================================================================================
    // Control Methods
    // ================================================================================

    /**
     * Action executed on the clerked panel when it becomes active.
     */
    @Override
    protected void beingActivated() {
        // Activation returns STATE_DATA_ENTRY_NO_FOCUS to STATE_DATA_ENTRY, and beingDeactivated
        // does the reverse, so the pair tracks whether the data entry field has focus. The new
        // state never equals STATE_EDIT, so the second check cannot also fire.
        if (getCurrentMachineState() == STATE_DATA_ENTRY_NO_FOCUS) {
            setMachineStateExplicitly(STATE_DATA_ENTRY);
        }
        if (getCurrentMachineState() == STATE_EDIT) {
            getFieldPanel().setEditFocus();
        }
    }

    /**
     * Action executed when the clerked panel becomes inactive.
     */
    @Override
    protected void beingDeactivated() {
        if (getCurrentMachineState() == STATE_DATA_ENTRY) {
            setMachineStateExplicitly(STATE_DATA_ENTRY_NO_FOCUS);
        }
        // Repaints in every state, not just after the data entry change above.
        getFieldPanel().repaintPanelAndSurroundings();
    }

    /**
     * Action executed when this panel is involved in dragging.
     */
    @Override
    protected void startingDrag() {
        // The same message goes to both the repaint log and the GDI debug log.
        Log.logRepaint("STARTING DRAG: %s", clerkedPanel.getIDString());
        Log.logIfGDIDebugOn("STARTING DRAG: %s", clerkedPanel.getIDString());
        getFieldPanel().setEditFocus();
    }

    /**
     * Called when the clerked panel gains focus due to a keyboard event.
     */
    public abstract void gainingFocusDueToKeyBoardEvent();

    // =======================================================
    // Action Methods: Called from Machine Action Method
    // =======================================================

    /**
     * Action executed when a click occurs while this panel is in
     * the STATE_FOCUS_SETUP state.
     * 
     * @param fevEvent
     * @return the action result
     */
    protected int actionClickWhenInFocusSetupState(FevEvent fevEvent) {
        // Subclasses may override this; the choice panel clerk returns 0 instead of delegating.
        return getFieldPanel().handleClickWhenInFocusSetupState();
    }

    /**
     * Action executed when a click occurs while this panel is in
     * the STATE_GRAPHIC_SETUP state.
     * 
     * @param fevEvent
     * @return the action result
     */
    protected int actionClickWhenInGraphicSetupState(FevEvent fevEvent) {
        return getFieldPanel().handleClickWhenInGraphicSetupState();
    }

}
