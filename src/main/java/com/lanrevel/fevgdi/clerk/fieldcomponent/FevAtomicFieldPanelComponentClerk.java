/*
 * Routes a field panel component's events through a shared state-rule table and turns the
 * resulting action codes into calls on handler methods. Most of those handlers are overridable
 * hooks that reject by default. Each subclass builds its state machine from getStateRules.
 * doAction first lets FevClerk try the action and only falls back to its own switch when the
 * parent returns UNHANDLED. clerkStateHasChanged forwards state changes to the clerked
 * FevAtomicFieldPanelComponent's enter methods, and getDragPanelInfo chooses a drag argument from
 * the current state. Expanded-state input and clicks send editing messages back to the component
 * so it can relayout.
 */
package com.lanrevel.fevgdi.clerk.fieldcomponent;

import com.lanrevel.database.common.request.local.management.FevChooseColorLocalRequest;
import com.lanrevel.fev.fevatomic.FevAtomicField;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.inputpanel.FevInputPanelClerk;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.fevguicomponent.button.FevButton;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentFormRef;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentMultiLineText;
import com.lanrevel.fevgdi.layout.FevLayoutReturnInfo;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public abstract class FevAtomicFieldPanelComponentClerk extends FevClerk {

									// previous state	event		next state	action
	static FevStateRule[] rules = { new FevStateRule(10, 	60000, 		10, 		5000),
	                     		    new FevStateRule(25, 	30006, 		26, 		1100),
	                 				new FevStateRule(26, 	30006, 		26, 		1100),

	                    	        new FevStateRule(26, 	30025, 		26, 		7500),
	                    	        new FevStateRule(26, 	30026, 		26, 		7600),
	                    	        new FevStateRule(26, 	60000, 		26, 		5000),
	        						new FevStateRule(26,	30041,		26,			3500),
									new FevStateRule(26,	30042,		26,			3600),
									new FevStateRule(26,	30033,		26,			19600),

	                				new FevStateRule(12,	60000,		12,			5000),

									new FevStateRule(12, 	30006,  	12, 		1100),
									new FevStateRule(12, 	30007,  	12, 		6400),
									new FevStateRule(12, 	30041,  	12, 		3500),
									new FevStateRule(12, 	30042,		12, 		3600),
									new FevStateRule(12, 	30029, 		12, 		7700),
									new FevStateRule(12, 	40021, 		12,			4200),
									new FevStateRule(12, 	40022, 		12, 		4200),

									new FevStateRule(30, 	60000, 		30, 		5000),
									new FevStateRule(22, 	30032, 		22, 		19500),
									new FevStateRule(22, 	30033, 		26, 		19600),

	};


	/**
	 * No state machine is built here; the subclasses shown install one from getStateRules and set
	 * an initial state in their own constructors.
	 */
	public FevAtomicFieldPanelComponentClerk(FevAtomicFieldPanelComponent atomicFieldPanelComponent) {
		super(atomicFieldPanelComponent);
	}
	//___________________
	public FevAtomicFieldPanelComponent getFieldPanelComponent() {
		// The check only logs the mismatch, with the panel in the message; the cast below is still
		// attempted afterwards.
		if (!(getClerkedPanel() instanceof FevAtomicFieldPanelComponent)) {
			Log.fatal("Clerked panel of FevAtomicFieldPanelComponentClerk must be a FevAtomicFieldPanelComponent: %s", getClerkedPanel());
		}
		return (FevAtomicFieldPanelComponent) this.getClerkedPanel();
	}
	//___________________
	public FevAtomicField getAtomicField() {
		// Goes through getFieldPanelComponent so the same type check applies before reaching the
		// field.
		return this.getFieldPanelComponent().getAtomicField();
	}
	//___________________
	public FevStateRule[] getStateRules() {
		return rules;
	}
	//___________________
	public void clerkStateHasChanged(int previousState) {
		// Only the edit, expanded-parent and expanded states are forwarded to the component; every
		// other state, including STATE_EXPANDED_SUB_PANEL, ends in a fatal log.
		switch (getCurrentMachineState()) {
			case STATE_EDIT:
				this.getFieldPanelComponent().enterEditState(previousState);
				break;
			case STATE_EXPANDED_PARENT:
				this.getFieldPanelComponent().enterExpandedParentState(previousState);
				break;

			case STATE_EXPANDED:
				this.getFieldPanelComponent().enterExpandedState(previousState);
				break;
			// The two data-entry states get their own messages instead of falling into the generic
			// default.
			case STATE_DATA_ENTRY:
				Log.fatal("AtomicFieldPanelComponentClerk cannot enter STATE_DATA_ENTRY");
				break;
			case STATE_DATA_ENTRY_SELECTION:
				Log.fatal("AtomicFieldPanelComponentClerk cannot enter STATE_DATA_ENTRY_SELECTION");
				break;
			default:
				Log.fatal("Clerk : " + this.getDesc() + " Changing to invalid state for this clerk: " + stateDesc(this.getCurrentMachineState()));
				break;
		}
	}
	//___________________
	public FevDragPanelInfo getDragPanelInfo() {
		FevDragPanelInfo dragPanelInfo;

		// The second FevDragPanelInfo argument is 2 for STATE_EXPANDED_SUB_PANEL and for expanded
		// form-reference or multi-line text panels, and 1 for edit, expanded-parent and any other
		// expanded panel.
		switch (getCurrentMachineState()) {
			case STATE_DATA_ENTRY_SELECTION:
			case STATE_DATA_ENTRY:
				Log.fatal("Clerk : %s Data Entry state shouldn't be asked for drag panel. ", this.getDesc());
				// Data-entry states return null after the fatal log, so a caller that continues
				// must handle a null result.
				dragPanelInfo = null;
				break;

			case STATE_EDIT:
				dragPanelInfo = new FevDragPanelInfo(clerkedPanel, 1);
				break;

			case STATE_EXPANDED_SUB_PANEL:
				dragPanelInfo = new FevDragPanelInfo(clerkedPanel, 2);
				break;

			case STATE_EXPANDED_PARENT:
				dragPanelInfo = new FevDragPanelInfo(clerkedPanel, 1);
				break;

			case STATE_EXPANDED:
				// For example, an expanded FevAtomicFieldPanelDataComponentMultiLineText gets 2,
				// while an expanded panel of any class not listed here gets 1.
				if ((clerkedPanel instanceof FevAtomicFieldPanelDataComponentFormRef) ||
					(clerkedPanel instanceof FevAtomicFieldPanelDataComponentMultiLineText)) {
					dragPanelInfo = new FevDragPanelInfo(clerkedPanel, 2);
				}
				else {
					dragPanelInfo = new FevDragPanelInfo(clerkedPanel, 1);
				}
				break;

			default:
				dragPanelInfo = null;
				Log.fatal("Clerk : %s Invalid state for this clerk in getDragPanelInfo(): %s ", this.getDesc(), stateDesc(this.getCurrentMachineState()));
				break;
		}

		return dragPanelInfo;
	}
	//___________________
	public int doAction(int action, FevEvent fevEvent) {
		// The parent gets the first chance at every action. Subclasses repeat this pattern, so a
		// subclass's own switch sees an action only after both FevClerk and this class have
		// returned UNHANDLED.
		int retval = super.doAction(action, fevEvent);
		if (retval != UNHANDLED) {
			return retval;
		}

        // Numeric action codes and named constants are mixed in this switch; any code not listed
        // returns UNHANDLED so a subclass can take it.
        switch (action) {
            case 5012:
				retval = this.actionDataEntryInput(fevEvent);
                break;

			case 5026:
				retval = this.actionExpandedInput(fevEvent);
				break;

            case ACTION_BUTTON_PUSH:
                retval = this.actionButtonPush(fevEvent);
                break;

            case 1112:
                retval = this.actionDataEntryClick(fevEvent);
				break;

			case 6412:
				retval = this.actionDataEntryDoubleClick(fevEvent);
				break;

			case 1126:
				retval = this.actionClickWhenExpanded(fevEvent);
				break;

			case 1125:
				retval = this.actionClickWhenExpandedParent(fevEvent);
				break;

            case 5030:
                retval = this.actionDataEntryReferenceSelectionInput(fevEvent);
                break;

			case ACTION_MOVE:
				retval = this.actionMove(fevEvent);
				break;

            case 1130:
                retval = this.actionClickWhenDataEntryReferenceSelection(fevEvent);
                break;

            case ACTION_UNDO:
                retval = this.actionUndo(fevEvent);
                break;

            case ACTION_REDO:
                retval = this.actionRedo(fevEvent);
                break;

			default:
				retval = UNHANDLED;
        }

		return retval;
	}
	//___________________
	protected int actionDataEntryReferenceInput(FevEvent fevEvent) {
		// This is the default for clerks without reference entry: it logs a fatal message and
		// returns -1, not REJECT. The reference clerk overrides it.
		Log.fatal("Clerk %s cannot handle input in STATE_DATA_ENTRY_REFERENCE", this.getDesc());
		return -1;
	}
	//___________________
	protected int actionDataEntryReferenceSelectionInput(FevEvent fevEvent) {
		// Unlike the reference-input default, this one returns REJECT.
		Log.fatal("Clerk %s cannot handle input in STATE_DATA_ENTRY_SELECTION", this.getDesc());
		return REJECT;
	}
	//___________________
	protected int actionClickWhenDataEntryReference(FevEvent fevEvent) {
		Log.fatal("Clerk %s cannot handle mouse click in STATE_DATA_ENTRY_REFERENCE", this.getDesc());
		return -1;
	}
	//___________________
	protected int actionClickWhenDataEntryReferenceSelection(FevEvent fevEvent) {
		Log.fatal("Clerk %s cannot handle mouse click in STATE_DATA_ENTRY_SELECTION", this.getDesc());
		return REJECT;
	}
	//___________________
	protected int actionDataEntryInput(FevEvent fevEvent) {
		// Converts the generic event to an input event before passing it to the overridable hook.
		FevInputEvent inputEvent = FevInputEvent.getInputEvent(fevEvent);
		return this.handleDataEntryStateInput(inputEvent);
	}
	//___________________
	protected int actionDataEntryClick(FevEvent fevEvent) {
		FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(fevEvent);
		// Clicks on a FevButton go to that button's own clerk, and its result is returned
		// unchanged. Any other click reaches the hook only if it falls inside this panel.
		if (mouseEvent.getSourceClerkedPanel() instanceof FevButton) {			// Forward the click to the button's clerk
			FevClerk clerk = mouseEvent.getClerkOfEventSource();
			return clerk.processEvent(fevEvent);
		}
		else {
			if (mouseEvent.isClickInsidePanel(this.getClerkedPanel())) {
				return this.handleDataEntryStateClick(mouseEvent);
			}
			else {
				return REJECT;				// Click registered outside this panel
			}
		}
	}
	//___________________
	protected int actionDataEntryDoubleClick(FevEvent fevEvent) {
		FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(fevEvent);
		// Unlike a single click, a double click is not forwarded to buttons; it is only tested
		// against this panel's bounds.
		if (mouseEvent.isClickInsidePanel(this.getClerkedPanel())) {
			return this.handleDataEntryStateDoubleClick(mouseEvent);
		}
		else {
			return REJECT;				// double click registered outside this panel
		}
	}
	//___________________
	protected int actionButtonPush(FevEvent fevEvent) {
		// Button pushes skip the position check and go straight to the hook, which rejects by
		// default.
		return this.handleDataEntryStateButtonClick(fevEvent);
	}
	//___________________
	protected 	int handleDataEntryStateInput(FevInputEvent	inputEvent) {
		// The default hook sounds an error so that a rejected keystroke is audible; subclasses
		// that accept input override this.
		FevSound.playErrorSound();
		return REJECT;
	}
	//___________________
    protected 	int		handleDataEntryStateClick(FevMouseEvent mouseEvent) {
		return REJECT;
	}
	//___________________
	protected int handleDataEntryStateDoubleClick(FevMouseEvent mouseEvent) {
		return REJECT;
	}
	//___________________
	protected int handleDataEntryStateButtonClick(FevEvent fevEvent) {
		return REJECT;
	}
	//___________________
	protected int actionExpandedInput(FevEvent fevEvent) {
		FevInputEvent inputEvent = FevInputEvent.getInputEvent(fevEvent);
		return this.handleExpandedStateInput(inputEvent);
	}
	//___________________
	protected 	int	handleExpandedStateInput(FevInputEvent inputEvent) {
		int retval;

		// The component relayouts with the messages whether or not they are valid; validity only
		// chooses the return value, 0 or -1.
		FevEditingMessages messages = this.specializedHandleExpandedStateInput(inputEvent);
		this.getFieldPanelComponent().relayoutContainer(messages);

		if (messages.isValid()) {
			retval = 0;
		}
		else {
			retval = -1;
		}

		return retval;
	}
	//___________________
	protected FevEditingMessages specializedHandleExpandedStateInput(FevInputEvent	inputEvent) {
		// Overridable source of the editing messages; the label clerk replaces it with the label
		// component's own handler.
		FevAtomicFieldPanelComponent component = this.getFieldPanelComponent();
		return component.handleExpandedInputEvent(inputEvent);
	}
	//___________________
	protected int actionClickWhenExpandedParent(FevEvent fevEvent) {
		// Sets STATE_EXPANDED_SUB_PANEL directly on the manager instead of through a rule, then
		// accepts the click.
		manager.setMachineStateExplicitly(STATE_EXPANDED_SUB_PANEL);
		return ACCEPT;
	}
	//___________________
	protected int handleChooseColorReply(FevChooseColorLocalRequest chooseColorLocalRequest) {
		return this.getFieldPanelComponent().handleChooseColorReply(chooseColorLocalRequest);
	}
	//___________________
	protected int actionClickWhenExpanded(FevEvent fevEvent) {
		// There are three outcomes. With no active sub-clerk, the method returns the
		// STATE_EXPANDED_PARENT constant as its result. With a sub-clerk that is not a
		// FevInputPanelClerk, it rejects. With an input-panel sub-clerk, the mouse release goes to
		// the component.
		FevAtomicFieldPanelComponent atomicFieldPanelComponent = this.getFieldPanelComponent();
		if (this.getActiveSubClerk() != null) {
			if (!(this.getActiveSubClerk() instanceof FevInputPanelClerk)) {
				return REJECT;
			}

			FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(fevEvent);
			FevLayoutReturnInfo layoutReturnInfo = atomicFieldPanelComponent.handleMouseReleasedEvent(mouseEvent);

			FevEditingMessages messages = layoutReturnInfo.getEditingMessages();
			// Errors are only logged here; the messages are stored in the field's instance
			// properties on the next line whether or not they contain errors.
			if (messages.hasError()) {
				Log.infoInterest("ClickWhenExpanded code putting message into field instance properties: %s", messages);
			}
			atomicFieldPanelComponent.getAtomicField().putEditingMessagesIntoInstanceProperties(messages);

			// A relayout happens only for invalid messages; valid ones are stored without changing
			// layout.
			if (!messages.isValid()) {
				atomicFieldPanelComponent.relayoutContainer(messages);
			}

			return ACCEPT;
		}
		else {
			return STATE_EXPANDED_PARENT;
		}
	}
	//___________________
	protected 	int	actionUndo(FevEvent	fevEvent) {
		FevAtomicFieldPanelComponent fieldComponent = this.getFieldPanelComponent();
		// The component's undo result is passed back as the result of doAction; redo below works
		// the same way.
		return fieldComponent.undo();
	}
	//___________________
	protected 	int	actionRedo(FevEvent	fevEvent) {
		FevAtomicFieldPanelComponent fieldComponent = this.getFieldPanelComponent();
		return fieldComponent.redo();
	}
	//___________________
	protected 	int actionMove(FevEvent	fevEvent) {
		// Moves are rejected unless a subclass overrides this.
		return REJECT;
	}
}
