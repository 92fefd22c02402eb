/*
 * Controls one atomic field panel through a finite state machine built from a shared static rule
 * table. When the machine changes state, the panel's matching enter method is called, and the
 * previous state is passed along. Actions arrive through doAction: each is offered to the
 * superclass first, and only if that returns UNHANDLED does this class pick a handler. The
 * handlers mostly forward events to the data component's clerk, to the reference component, or to
 * the parent form panel's clerk, then repaint. Two more hooks answer questions from the event
 * chain: canProceedWithChain and getDragPanelInfo decide, from the current state, which sub-panels
 * can receive events and how dragging is set up. Every accessor reaches the panel through the
 * inherited clerkedPanel field, cast by getAtomicFieldPanel.
 */
package com.lanrevel.fevgdi.clerk.fieldpanel;

import com.lanrevel.fev.fevatomic.FevAtomicField;
import com.lanrevel.fev.fevatomic.reference.FevFormRef;
import com.lanrevel.fevgdi.clerk.FevAtomicFieldPanelResizeHandleClerk;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.fieldcomponent.FevAtomicFieldPanelComponentClerk;
import com.lanrevel.fevgdi.clerk.fieldcomponent.FevFieldPanelReferenceComponentClerk;
import com.lanrevel.fevgdi.clerk.fieldcomponent.data.FevDataComponentClerk;
import com.lanrevel.fevgdi.clerk.fieldcomponent.data.FevFormRefDataComponentClerk;
import com.lanrevel.fevgdi.clerk.fieldcomponent.data.FevMultiLineTextFieldComponentClerk;
import com.lanrevel.fevgdi.clerk.inputpanel.FevInputPanelClerk;
import com.lanrevel.fevgdi.clerk.scrollbar.FevScrollBarClerk;
import com.lanrevel.fevgdi.clerk.scrollbar.FevScrollThumbClerk;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.event.fevevent.animation.FevAnimatorFinishedEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevDataEntryTextLayoutPane;
import com.lanrevel.fevgdi.fevguicomponent.scrollbar.FevScrollBar;
import com.lanrevel.fevgdi.fevguicomponent.scrollbar.FevScrollThumb;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelReferenceComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelUnitComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevgdi.formpanel.FevMasterMainFormPanel;
import com.lanrevel.fevgdi.layout.FevLayoutReturnInfo;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.text.FevLogString;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

/**
 * Clerk for a FevAtomicFieldPanel. Its whole behaviour depends on the inherited current machine
 * state, and it often sets the state of sibling or parent clerks explicitly instead of its own.
 */
public class FevAtomicFieldPanelClerk extends FevFieldPanelClerk {
   //----------------------------------------------------------------------------------------------------------------------
//
   // Private Finals
//
   //----------------------------------------------------------------------------------------------------------------------
   private static final int EXPAND_ANIMATOR = 100;
   /**
    * Animator IDs compared in actionAnimationFinished. When the collapse animator finishes, the
    * next state is STATE_EDIT; when the expand animator declared above finishes, the next state is
    * STATE_EXPANDED. Any other ID is treated as unknown.
    */
   private static final int COLLAPSE_ANIMATOR = 101;


   //----------------------------------------------------------------------------------------------------------------------
//
   // Private Variables
//
   //----------------------------------------------------------------------------------------------------------------------

   // Customized finite state machine for the Atomic Field Panel Clerk.
   private static FevStateRule[] rules = {
      new FevStateRule(10, 30012, 10, 1600),
      new FevStateRule(10, 30013, 10, 1700),
      new FevStateRule(10, 30006, 26, 1100),
      new FevStateRule(26, 30006, 10, 1100),
      new FevStateRule(26, 60000, 26, 5000),
      new FevStateRule(26, 30025, 26, 7500),
      new FevStateRule(26, 30026, 26, 7600),
      new FevStateRule(26, 30041, 26, 3500), // Undo in expanded panel.
      new FevStateRule(26, 30042, 26, 3600), // Redo in expanded panel.
      new FevStateRule(15, 30006, 15, 1100),
      new FevStateRule(32, 30006, 32, 1100),
      new FevStateRule(24, 30025, 24, 7500),
      new FevStateRule(24, 30026, 24, 7600),

      // Data Entry Edit Panel States
      new FevStateRule(12, 60000, 12, 5000),
      new FevStateRule(12, 30006, 12, 1100),
      new FevStateRule(12, 30007, 12, 6400),
      new FevStateRule(13, 30006, 12, 1100),

      new FevStateRule(23, 30038, -10, 8600),
      new FevStateRule(23, 30036, 23, 8800),
      new FevStateRule(23, 30035, 23, 8700),
      new FevStateRule(23, 30037, 23, 8900),
   };

   //----------------------------------------------------------------------------------------------------------------------
//
   // Constructors
//
   //----------------------------------------------------------------------------------------------------------------------
   public FevAtomicFieldPanelClerk(FevAtomicFieldPanel fieldPanel) {
      // The superclass stores the panel as clerkedPanel, which every accessor below relies on.
      super(fieldPanel);
      // The field is checked here, before any state machine exists. getDesc copes with a null
      // field, so the fatal message can still be built.
      FevAtomicField atomicField = fieldPanel.getAtomicField();
      if (atomicField == null) {
         Log.fatal("Null field for field clerkedPanel " + this.getDesc());
      }

      // The machine is built over the static rules array, so every instance of this clerk follows
      // the same transition table. Each instance still keeps its own current state.
      this.setFevStateMachine(new FevStateMachine(this, FevAtomicFieldPanelClerk.rules, this));
   }

   //----------------------------------------------------------------------------------------------------------------------
//
   // Accessors/Mutators
//
   //----------------------------------------------------------------------------------------------------------------------

   public FevAtomicFieldPanel getAtomicFieldPanel() {
      // Every other accessor goes through this cast. A clerk attached to any other panel type is
      // reported fatally here rather than failing later with a ClassCastException.
      if (!(clerkedPanel instanceof FevAtomicFieldPanel)) {
         Log.fatal("Expected FevAtomicFieldPanel. Found: %s", clerkedPanel.getClass());
      }
      return (FevAtomicFieldPanel) clerkedPanel;
   }

   /**
    * Reads the field from the panel on every call rather than caching it, so it always reflects
    * the panel's current field.
    */
   public FevAtomicField getAtomicField() {
      return getAtomicFieldPanel().getAtomicField();
   }

   /**
    * Same pattern as getAtomicFieldPanel: the GDI parent must be a master main form panel,
    * otherwise a fatal log is raised before the cast.
    */
   public FevMasterMainFormPanel getParentMasterFormPanel() {
      FevClerkedPanel parentPanel = this.getAtomicFieldPanel().getFevGDIParent();
      if (!(parentPanel instanceof FevMasterMainFormPanel)) {
         Log.fatal("Expecting GDI parent to be FevMasterMainFormPanel. Found: %s", parentPanel.getClass());
      }
      return (FevMasterMainFormPanel) parentPanel;
   }

   public FevAtomicFieldPanelDataComponent getDataComponent() {
      return getAtomicFieldPanel().getAtomicFieldPanelDataComponent();
   }

   public FevAtomicFieldPanelUnitComponent getUnitComponent() {
      return getAtomicFieldPanel().getUnitComponent();
   }

   public FevAtomicFieldPanelReferenceComponent getReferenceComponent() {
      return getAtomicFieldPanel().getReferenceComponent();
   }

   /**
    * The data component's clerk is fetched and type-checked on each call. The click and input
    * handlers send their events to the data component through this clerk.
    */
   public FevDataComponentClerk getDataComponentClerk() {
      FevClerk clerk = getDataComponent().getFevClerk();
      if (!(clerk instanceof FevDataComponentClerk)) {
         Log.fatal("Expecting FevDataComponentClerk. Found: %s", clerk.getClass());
      }
      return (FevDataComponentClerk) clerk;
   }

   /**
    * Same type check as getDataComponentClerk, applied to the reference component's clerk.
    */
   public FevFieldPanelReferenceComponentClerk getReferenceComponentClerk() {
      FevClerk clerk = getReferenceComponent().getFevClerk();
      if (!(clerk instanceof FevFieldPanelReferenceComponentClerk)) {
         Log.fatal("Expecting FevFieldPanelReferenceComponentClerk. Found: %s", clerk.getClass());
      }
      return (FevFieldPanelReferenceComponentClerk) clerk;
   }

   @Override
   public FevString getName() {
      // Unlike getDesc, this does not check for a null field, so it relies on the constructor's
      // check having passed.
      return new FevLogString("FevAtomicFieldPanel:" + this.getAtomicField().getLabel());
   }

   @Override
   public FevString getDesc() {
      // The null branch matters because the constructor calls getDesc while reporting a missing
      // field.
      if (getAtomicField() != null) {
         return new FevLogString("Atomic Field Panel Clerk (" + this.getAtomicField().getLabel() + ")");
      }

      return new FevLogString("Atomic Field Panel Clerk - null field");
   }

   //----------------------------------------------------------------------------------------------------------------------
//
   // Methods
//
   //----------------------------------------------------------------------------------------------------------------------

   public void enterEditState() {
      // Only the data component's clerk is moved, straight into STATE_DATA_ENTRY. This clerk's own
      // machine state is left unchanged.
      getDataComponentClerk().setMachineStateExplicitly(STATE_DATA_ENTRY);
   }
   //----------------------------------------------------------------------------------------------------------------------
//
   // Clerk Methods
//
   //----------------------------------------------------------------------------------------------------------------------


   @Override
   public void clerkStateHasChanged(int previousState) {
      // Runs after the machine has already switched. The new state picks which panel method runs,
      // and previousState is handed on so the panel can react to where it came from.
      // STATE_ANIMATION deliberately does nothing.
      switch (getCurrentMachineState()) {
         case STATE_DATA_ENTRY:
            // Data entry must be reached through some intermediate state. A direct jump from
            // display is reported as fatal before the panel is told to enter data entry.
            if (previousState == STATE_DISPLAY) {
               Log.fatal("Cannot move list panel directly from display state to data entry state");
            }
            getAtomicFieldPanel().enterDataEntryState(previousState);
            break;
         case STATE_DATA_ENTRY_NO_FOCUS:
            getAtomicFieldPanel().enterDataEntryNoFocusState(previousState);
            break;
         case STATE_DISPLAY:
            getAtomicFieldPanel().enterDisplayState(previousState);
            break;
         case STATE_EDIT:
            getAtomicFieldPanel().enterEditState(previousState);
            break;
         case STATE_ANIMATION:
            break;
         case STATE_EXPANDED:
            getAtomicFieldPanel().enterExpandedState(previousState);
            break;
         case STATE_EXPANDED_SUB_PANEL:
            getAtomicFieldPanel().enterExpandedSubPanelState(previousState);
            break;
         case STATE_FOCUS_SETUP:
            getAtomicFieldPanel().enterFocusSetupState(previousState);
            break;
         case STATE_GRAPHIC_SETUP:
            getAtomicFieldPanel().enterFocusSetupState(previousState);
            break;
         default:
            Log.fatal("Clerk : " + getDesc() + " Changing to invalid state for this clerk: " + stateDesc(getCurrentMachineState()));
            break;
      }
   }

   @Override
   public boolean canProceedWithChain(FevClerkedPanel sourceClerkedPanel) {
      // Answers whether an event chain may continue past this clerk to sourceClerkedPanel. In
      // display state only the panel's own scroll bar or something inside it qualifies; for
      // example, a click on the scroll thumb passes isDescendant and returns true. In data entry,
      // text layout panes, scroll bars and thumbs pass. Both expanded states let every source
      // through. All other known states block the chain.
      switch (getCurrentMachineState()) {
         case STATE_ANIMATION:
            return false;
         case STATE_DISPLAY:
            FevScrollBar scrollBar = getAtomicFieldPanel().getScrollBar();
            if (scrollBar != null && (scrollBar.equals(sourceClerkedPanel) || scrollBar.isDescendant(sourceClerkedPanel))) {
               return (true);
            }
            return false;
         case STATE_EDIT:
            return false;
         case STATE_EXPANDED:
            if (!sourceClerkedPanel.isContainedIn(clerkedPanel)) {
               return (true);
            }
            return true;
         case STATE_EXPANDED_SUB_PANEL:
            return (true);
         case STATE_DATA_ENTRY_NO_FOCUS:
            return false;
         case STATE_DATA_ENTRY:
            if (sourceClerkedPanel instanceof FevDataEntryTextLayoutPane) {
               return true;
            } else if (sourceClerkedPanel instanceof FevScrollThumb || sourceClerkedPanel instanceof FevScrollBar) {
               return true;
            }
            return false;
         case STATE_FOCUS_SETUP:
            return false;
         case STATE_GRAPHIC_SETUP:
            return (false);
         default:
            Log.fatal("Clerk : " + getDesc() + "Unknown state: " + stateDesc(getCurrentMachineState()));
      }
      // Reached only after the default case, which logs fatally instead of returning.
      return false;
   }

   @Override
   public void chainBeingTerminated() {
      // Only STATE_DATA_ENTRY does any work here. It checks that the field allows data entry and
      // then falls through to the shared break. Every other known state ends the chain without
      // side effects.
      switch (getCurrentMachineState()) {
         case STATE_DATA_ENTRY:
            if (!getAtomicField().isDataEntryAllowed()) {
               Log.fatal("Attempt to set focus on an atomic field that doesn't accept data entry. %s", getAtomicField());
            }
         case STATE_DISPLAY:
         case STATE_ANIMATION:
         case STATE_EDIT:
         case STATE_EXPANDED:
         case STATE_EXPANDED_SUB_PANEL:
         case STATE_GRAPHIC_SETUP: {
            break;
         }
         case STATE_FOCUS_SETUP: {
            break;
         }
         default:
            Log.fatal("Clerk : " + getDesc() + "Unknown state: " + stateDesc(getCurrentMachineState()));
      }
   }

   @Override
   public FevDragPanelInfo getDragPanelInfo() {
      // The second constructor argument is chosen per state. In display and data entry states it
      // depends on whether the end of the chain is a scroll bar or scroll thumb clerk (2) or
      // something else (3). In the expanded sub-panel state it depends on the active sub clerk's
      // type. Focus setup and animation states should never be asked and return null after a fatal
      // log.
      switch (getCurrentMachineState()) {
         case STATE_DISPLAY:
            if (getEndOfChain() instanceof FevScrollBarClerk || getEndOfChain() instanceof FevScrollThumbClerk) {
               return new FevDragPanelInfo(clerkedPanel, 2);
            } else {
               return new FevDragPanelInfo(clerkedPanel, 3);
            }

         case STATE_DATA_ENTRY_NO_FOCUS:
            return new FevDragPanelInfo(clerkedPanel, 3);
         case STATE_DATA_ENTRY:
            if (getEndOfChain() instanceof FevScrollBarClerk || getEndOfChain() instanceof FevScrollThumbClerk) {
               return new FevDragPanelInfo(clerkedPanel, 2);
            } else {
               return new FevDragPanelInfo(clerkedPanel, 3);
            }


         case STATE_EDIT:
            return new FevDragPanelInfo(clerkedPanel, 1);
         case STATE_EXPANDED: {
            return new FevDragPanelInfo(clerkedPanel, 2);
         }
         case STATE_EXPANDED_SUB_PANEL: {
            if (getActiveSubClerk() instanceof FevFormRefDataComponentClerk || getActiveSubClerk() instanceof FevMultiLineTextFieldComponentClerk) {
               return new FevDragPanelInfo(clerkedPanel, 2);
            } else {
               return new FevDragPanelInfo(clerkedPanel, 3);
            }
         }
         case STATE_FOCUS_SETUP: {
            Log.fatal("Clerk : %s STATE_FOCUS_SETUP shouldn't be asked for drag panel. ", getDesc());
            return null;
         }
         case STATE_GRAPHIC_SETUP:
            return new FevDragPanelInfo(clerkedPanel, 2);

         case STATE_ANIMATION:
            Log.fatal("Clerk : %s Animation state shouldn't be asked for drag panel. ", getDesc());
            return null;
         default:
            Log.fatal("Clerk : %s Invalid state for this clerk in getDragPanelInfo(): %s ", getDesc(), stateDesc(getCurrentMachineState()));
            break;
      }
      return null;
   }


   @Override
   public void gainingFocusDueToKeyBoardEvent() {
      // A pure consistency check with no state change. The machine must be in data entry, data
      // entry without focus, or display state, and this clerk must be the active sub clerk.
      if (getCurrentMachineState() != STATE_DATA_ENTRY_NO_FOCUS && getCurrentMachineState() != STATE_DATA_ENTRY && getCurrentMachineState() != STATE_DISPLAY) {
         Log.fatal("Expecting machine to be in STATE_DATA_ENTRY or STATE_DATA_ENTRY_NO_FOCUS state. Found: %s(%d)", stateDesc(getCurrentMachineState()), getCurrentMachineState());
      }
      if (!isActiveSubClerk()) {
         Log.fatal("Expecting this clerk to be the active sub clerk when it is notified of focus transfer due to keyboard event");
      }
   }

   //----------------------------------------------------------------------------------------------------------------------
//
   // Action Related Methods
//
   //----------------------------------------------------------------------------------------------------------------------

   /**
    * Do whatever is necessary to handle the given action.
    *
    * @param actionType An integer indicating what type of action is asked to be performed by the state.
    * @return integer indicating the next state to enter or a result code, or -2 if the action isn't handled
    * by this clerk (will lead to an attempt to pass the action on up the clerk chain).
    */
   @Override
   public int doAction(int actionType, FevEvent fevEvent) {
      // The superclass gets the first chance at every action. For example, if it returns anything
      // other than UNHANDLED for ACTION_UNDO, actionUndo never runs here.
      int returnCode = super.doAction(actionType, fevEvent);

      if (returnCode != UNHANDLED) {
         return returnCode;
      }

      // Numeric action codes are matched directly against the handlers below. Any code not listed
      // drops out to the UNHANDLED return so the action can travel up the clerk chain.
      switch (actionType) {
         case 1110: {
            return actionClickWhenInEditState(fevEvent);
         }
         case 5026: {
            return actionInputWhenInExpandedState(fevEvent);
         }
         case 1112: {
            return actionClickWhenInDataEntryState(fevEvent);
         }
         case 1113: {
            return actionClickWhenInDataEntryNoFocusState(fevEvent);
         }
         case 1115: {
            return actionClickWhenInFocusSetupState(fevEvent);
         }
         case 1126: {
            return actionClickWhenExpanded(fevEvent);
         }
         case 1132: {
            return actionClickWhenInGraphicSetupState(fevEvent);
         }
         case 5012: {
            return actionInputWhenInDataEntryState(fevEvent);
         }
         case 6412: {
            return actionDoubleClickWhenInDataEntryState(fevEvent);
         }
         case ACTION_INPUT: {
            Log.fatal("Raw input action should never be encountered on FevAtomicFieldPanelClerk.");
         }
         case ACTION_OPEN: {
            return actionOpen(fevEvent);
         }
         case ACTION_CLOSE: {
            return actionClose(fevEvent);
         }
         case ACTION_UNDO: {
            return actionUndo(fevEvent);
         }
         case ACTION_REDO: {
            return actionRedo(fevEvent);
         }
         default:
            break;
      }

      // This action is not handled by this clerk.
      return UNHANDLED;
   }

   protected int actionClickWhenInEditState(FevEvent fevEvent) {
      // A click in edit state changes the parent master form panel's clerk to
      // STATE_EXPANDED_SUB_PANEL rather than changing this clerk. ACCEPT means this clerk does not
      // pick a next state itself.
      FevAtomicFieldPanel panel = getAtomicFieldPanel();
      panel.getParentMasterFormPanel().getFevClerk().setMachineStateExplicitly(STATE_EXPANDED_SUB_PANEL);
      return ACCEPT;
   }

   protected int actionClickWhenExpanded(FevEvent fevEvent) {
      // The branch depends on the active sub clerk. A field panel component is relayed the click
      // and moves this clerk to STATE_EXPANDED_SUB_PANEL. An input panel handles the mouse release
      // and stays in STATE_EXPANDED. With no sub clerk, or a resize handle, the whole form drops
      // back to edit.
      if (getActiveSubClerk() instanceof FevAtomicFieldPanelComponentClerk) {
         FevAtomicFieldPanelComponentClerk componentClerk = (FevAtomicFieldPanelComponentClerk) getActiveSubClerk();
         FevAtomicFieldPanelComponent atomicComponent = componentClerk.getFieldPanelComponent();
         if (atomicComponent.isExpanded()) {
            Log.fatal("Unexpected situation. Component is expanded but state does not reflect it.");
         }
         // The relay must be handled by the component. An UNHANDLED reply is logged fatally, but
         // the next state is still STATE_EXPANDED_SUB_PANEL.
         int returnCode = actionRelay(fevEvent);
         if (returnCode == UNHANDLED) {
            Log.fatal("Unexpected UNHANDLED reply from relay to atomic field component.");
         }

         return STATE_EXPANDED_SUB_PANEL;
      } else if (getActiveSubClerk() instanceof FevInputPanelClerk) {
         FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(fevEvent);
         FevLayoutReturnInfo layoutReturnInfo = getAtomicFieldPanel().handleMouseReleasedEvent(mouseEvent);

         FevEditingMessages editingMessages = layoutReturnInfo.getEditingMessages();
         // Editing messages are written into the field's instance properties whether or not they
         // are valid. The container is only laid out again when they are valid.
         this.getAtomicField().putEditingMessagesIntoInstanceProperties(editingMessages);
         if (editingMessages.isValid()) {
            getAtomicFieldPanel().relayoutContainer(editingMessages);
         }
         return STATE_EXPANDED;
      } else if (getActiveSubClerk() != null && !(getActiveSubClerk() instanceof FevAtomicFieldPanelResizeHandleClerk)) {
         Log.fatal("Unexpected sub clerk for atomic field panel(%s). Cler: %s", getAtomicField().getLabel(), getActiveSubClerk().getClass());
         return REJECT;
      } else { // The field panel itself was clicked: put the form panel and all components back into edit state.
         // Off-screen buffers for the whole form set are invalidated first. Then the form clerk is
         // put back into STATE_EDIT, and then every component of this panel is given state 10.
         getAtomicFieldPanel().getParentMasterFormPanel().getParentMasterFormSet().invalidateAllOffScreenBuffers();
         getAtomicFieldPanel().getParentMasterFormPanel().getFevClerk().setMachineStateExplicitly(STATE_EDIT);
         getAtomicFieldPanel().changeStateOfAllComponents(10);

         return ACCEPT;
      }
   }

   protected int actionInputWhenInExpandedState(FevEvent fevEvent) {

      FevInputEvent inputEvent = FevInputEvent.getInputEvent(fevEvent);
      // The container is laid out again even when the messages are invalid, unlike the click path.
      // Validity only decides between ACCEPT and REJECT.
      FevEditingMessages editingMessages = getAtomicFieldPanel().handleInputEvent(inputEvent);
      getAtomicFieldPanel().relayoutContainer(editingMessages);
      if (editingMessages.isValid()) {
         return ACCEPT;
      }
      return REJECT;
   }

   protected int actionClickWhenInDataEntryState(FevEvent fevEvent) {
      FevAtomicField atomicField = getAtomicField();
      atomicField.getDBState();
      FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(fevEvent);
      FevClerkedPanel sourceClerkedPanel = mouseEvent.getSourceClerkedPanel();
      // Clicks on a scroll bar are relayed as they are, and the sub-component states are left
      // untouched.
      if (sourceClerkedPanel instanceof FevScrollBar) {
         return actionRelay(fevEvent);
      }
      if (atomicField.isFormRef()) { // If we are clicking on a form ref.
         FevFormRef formRef = (FevFormRef) atomicField;

         // For a form reference, the reference component is reset to display before the data
         // component takes the click.
         getAtomicFieldPanel().getReferenceComponent().getFevClerk().setMachineStateExplicitly(STATE_DISPLAY);
      }

      // The data component is put into data entry before the event is processed, so its clerk
      // handles the click in that state. The whole panel and its surroundings are then repainted.
      getAtomicFieldPanel().getAtomicFieldPanelDataComponent().getFevClerk().setMachineStateExplicitly(STATE_DATA_ENTRY);

      FevClerk dataClerk = getDataComponentClerk();
      dataClerk.processEvent(fevEvent);

      getAtomicFieldPanel().repaintPanelAndSurroundings();

      return ACCEPT;
   }

   protected int actionDoubleClickWhenInDataEntryState(FevEvent fevEvent) {
      // Double clicks skip the state changes made for single clicks: they go straight to the data
      // clerk, followed by a repaint.
      FevClerk dataClerk = getDataComponentClerk();
      dataClerk.processEvent(fevEvent);

      getAtomicFieldPanel().repaintPanelAndSurroundings();

      return ACCEPT;
   }

   protected int actionClickWhenInDataEntryNoFocusState(FevEvent fevEvent) {
      // Same forward-and-repaint pattern as the double-click handler, with no state changes in the
      // no-focus state.
      FevClerk dataClerk = getDataComponentClerk();
      dataClerk.processEvent(fevEvent);

      getAtomicFieldPanel().repaintPanelAndSurroundings();

      return ACCEPT;
   }

   /**
    * We are in data entry state and have been asked to input some info to the component.
    *
    * @param fevEvent Unpacked fevevent.
    * @return int
    */
   protected int actionInputWhenInDataEntryState(FevEvent fevEvent) {
      // The repaint is placed in this wrapper so that it happens after every outcome of the inner
      // method, including the early return for the reference selector toggle.
      int returnCode = actualActionInputWhenInDataEntryState(fevEvent);
      getAtomicFieldPanel().repaintPanelAndSurroundings();

      return returnCode;
   }

   protected int actualActionInputWhenInDataEntryState(FevEvent fevEvent) {
      FevInputEvent inputEvent = FevInputEvent.getInputEvent(fevEvent);
      // The reference selector toggle is consumed with ACCEPT here and never reaches the data
      // component.
      if (inputEvent.getInputType() == FevInputEvent.INPUT_TOGGLE_REFERENCE_SELECTOR) {
         // This input type is not passed on to the data component.
         return ACCEPT;
      }

      FevClerk dataClerk = getDataComponentClerk();
      dataClerk.processEvent(fevEvent);

      return ACCEPT;
   }

   protected int actionOpen(FevEvent fevEvent) {
      // Uses getNoNullFevClerk instead of getDataComponentClerk, so the clerk is not checked for
      // being a FevDataComponentClerk. No repaint follows, unlike the input handlers.
      FevClerk dataClerk = getAtomicFieldPanel().getAtomicFieldPanelDataComponent().getNoNullFevClerk();
      dataClerk.processEvent(fevEvent);

      return ACCEPT;
   }

   /**
    * We have been asked to close this field. So do it.
    *
    * @param fevEvent Unpacked fevevent.
    * @return int
    */
   @Override
   protected int actionClose(FevEvent fevEvent) {
      // Same forwarding as actionOpen: the data component's clerk handles the close, and this
      // clerk always answers ACCEPT.
      FevClerk dataClerk = getAtomicFieldPanel().getAtomicFieldPanelDataComponent().getNoNullFevClerk();
      dataClerk.processEvent(fevEvent);
      return ACCEPT;
   }

   protected int actionUndo(FevEvent fevEvent) {
      // The panel's undo result is returned unchanged as this action's result code. The same
      // applies to redo below.
      return getAtomicFieldPanel().undo();
   }

   protected int actionRedo(FevEvent fevEvent) {
      return getAtomicFieldPanel().redo();
   }

   @Override
   protected int actionAnimationFinished(FevEvent fevEvent) {
      // Find out which animator has finished.
      FevAnimatorFinishedEvent animationFinished = FevAnimatorFinishedEvent.getAnimationFinishedEvent(fevEvent);
      // The animator ID is the only thing used to pick the next state: expand leads to
      // STATE_EXPANDED, collapse to STATE_EDIT. Any other ID is logged fatally and REJECT is
      // returned.
      int animatorID = animationFinished.getAnimatorID();
      switch (animatorID) {
         case EXPAND_ANIMATOR:
            return STATE_EXPANDED;
         case COLLAPSE_ANIMATOR:
            return STATE_EDIT;
         default:
            Log.fatal("Unknown animator id: %d", animatorID);
            return REJECT;
      }

   }
}
