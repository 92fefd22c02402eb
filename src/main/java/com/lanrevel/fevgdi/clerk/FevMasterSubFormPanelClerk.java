package com.lanrevel.fevgdi.clerk;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.clipboard.FevFieldClipboardClerk;
import com.lanrevel.fevgdi.clerk.fieldpanel.FevActionPanelClerk;
import com.lanrevel.fevgdi.clerk.fieldpanel.FevAtomicFieldPanelClerk;
import com.lanrevel.fevgdi.clerk.fieldpanel.FevChoicePanelClerk;
import com.lanrevel.fevgdi.clerk.fieldpanel.FevStapledFilePanelClerk;
import com.lanrevel.fevgdi.clipboard.FevFieldClipboard;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.fevguicomponent.button.FevButton;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.formpanel.FevMasterSubFormPanel;
import com.lanrevel.fevgdi.graphicformatpanel.FevGraphicFormatPanel;
import com.lanrevel.fevgdi.graphicformatpanel.FevWholePageGraphicFormatPanel;
import com.lanrevel.fevgdi.layout.FevLayoutReturnInfo;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

/**
 * Clerk for a master sub form panel. It dispatches actions by machine state and relays them to the
 * active sub clerk.
 */
public class FevMasterSubFormPanelClerk extends FevClerk {
	private FevMasterForm fevMasterForm;
	private FevField previousFocusField;
	private FevField firstFocusField;
	private FevVemp filingVemp;

	static FevStateRule[] rules = {
		new FevStateRule(15,30006,15,1100),
		new FevStateRule(15,30009,10,100),
		new FevStateRule(32,30006,32,1100),
		new FevStateRule(32,30052,10,100),
		new FevStateRule(32,60000,32,5000),
		new FevStateRule(7,30006,10,100),
		new FevStateRule(10,30009,15,100),
		new FevStateRule(10,30052,32,100),
		new FevStateRule(10,30010,10,6000),
		new FevStateRule(10,30006,10,1100),
		new FevStateRule(10,30025,10,7500),
		new FevStateRule(10,30026,10,7600),
		new FevStateRule(10,60000,10,5000),
		new FevStateRule(10,40002,10,900),
		new FevStateRule(10,40003,10,1000),
		new FevStateRule(22,30032,22,9500),
		new FevStateRule(22,30033,7,9600)};

	public FevMasterSubFormPanelClerk(FevMasterSubFormPanel masterSubFormPanel) {
		super(masterSubFormPanel);
		fevMasterForm = masterSubFormPanel.getMasterForm();
		setFevStateMachine(new FevStateMachine(this,rules,this));
		// State 24 appears in no rule here. It is reached through the 24 returned by
		// actionExpandField and actionClick, and clerkStateHasChanged handles it.
		getFevStateMachine().setOtherValidState(24);
		}
	/**
	 * Return the subclerked panel as a FevMasterSubFormPanel
	 * @return - An FevMasterSubFormPanel. The clerk's clerked panel.
	 */
	public FevMasterSubFormPanel getMasterSubFormPanel() {
		if(!(clerkedPanel instanceof FevMasterSubFormPanel))
			Log.fatal("Expecting FevMasterSubFormPanel found: %s",
				clerkedPanel.getClass());
			
		 return (FevMasterSubFormPanel)clerkedPanel;
		}

	/**
	 * Return the name of the FevClerk (the FevClerk concept) NOT the
	 * FevClerkedPanel
	 * @return - An FevString. The name.
	 */
	public FevString getName() {
		return new FevString("MasterSubFormPanelClerk:").concat(fevMasterForm.getFormType());
		}

	/**
	 * Return the description of the FevClerk (the FevClerk concept) NOT the
	 * FevClerkedPanel
	 * @return - An FevString. The description.
	 */
	public FevString getDesc() {
		return new FevString("Master Form Sub Panel Clerk (").concat(
			fevMasterForm.getFormType(),new FevString(")"));
		}
	
	/**
	 * Do some quick cleanup actions before entering a new state. The states
	 * exit/enter actions are handled here
	 * @param prevMachineState - The previous FevClerk state before the change
	 */
	public void clerkStateHasChanged(int prevMachineState) {
		FevMasterSubFormPanel masterSubFormPanel = getMasterSubFormPanel();

		// Leaving state 15 always runs ensureCorrectTabNavigation, and does so before the enter
		// action of the new state.
		if(prevMachineState == STATE_FOCUS_SETUP) 
			masterSubFormPanel.ensureCorrectTabNavigation();

		switch(getCurrentMachineState()) {
			case STATE_FOCUS_SETUP: masterSubFormPanel .enterFocusSetupState(prevMachineState); break;
			case STATE_EXPANDED_SUB_PANEL: masterSubFormPanel.enterExpandedSubPanelState(prevMachineState); break;
			case STATE_GRAPHIC_SETUP: masterSubFormPanel.enterGraphicSetupState(prevMachineState); break;
			case STATE_EDIT: masterSubFormPanel.enterEditState(prevMachineState); break;
			case STATE_DISPLAY: masterSubFormPanel.enterDisplayState(prevMachineState); break;
			default :
				Log.fatal("Clerk : "+getDesc()+
					" Changing to Unknown state "+stateDesc(getCurrentMachineState()));
				break;
				}
		}
	/**
	 * Called explicitly when we want to go to the editor state
	 */
	public void enterEditState() {
		setMachineStateExplicitly(STATE_EDIT);
		}

	/**
	 * Decide whether the action chain may go on from the given panel
	 * @param sourceClerkedPanel - the panel the chain comes from
	 * @return - true if the chain may go on
	 */
	public boolean canProceedWithChain(FevClerkedPanel sourceClerkedPanel) {
		// A chain that comes from this panel itself never goes on, whatever the state.
		if(sourceClerkedPanel == clerkedPanel)
			return false;

		switch(getCurrentMachineState()) {
			// In state 24 the panel decides, and state 7 always stops the chain.
			case STATE_EXPANDED_SUB_PANEL: return proceed(sourceClerkedPanel);
			case STATE_FOCUS_SETUP: return true;
			case STATE_GRAPHIC_SETUP: return true;
			case STATE_EDIT: return true;
			case STATE_DATA_ENTRY: return true;
			case STATE_DISPLAY: return false;
			default: Log.fatal("Clerk : "+getDesc()+
				"Unknown state: "+stateDesc(getCurrentMachineState()));
				}
		return false;
		}

	protected boolean proceed(FevClerkedPanel sourceClerkedPanel) {
		return getMasterSubFormPanel().proceed(sourceClerkedPanel);
		}
	/**
	 * Return the FevDragPanelInfo for getting the clerks drag panel
	 * @return - The FevDragPanelInfo for FevClerk.
	 */
	public FevDragPanelInfo getDragPanelInfo() {
		switch(getCurrentMachineState()) {
			case STATE_DISPLAY: return new FevDragPanelInfo(clerkedPanel,2);
			case STATE_FOCUS_SETUP:
				// Only in state 15 is no drag panel given. All other known states drag the clerked
				// panel.
				return new FevDragPanelInfo(null,3);
			case STATE_GRAPHIC_SETUP: return new FevDragPanelInfo(clerkedPanel,2);
			case STATE_EDIT: return new FevDragPanelInfo(clerkedPanel,2);
			case STATE_EXPANDED_SUB_PANEL: return new FevDragPanelInfo(clerkedPanel,2);
			default: Log.fatal("Unknown state in getDragPanelInfo() for %s. %d(%s)",
					getDesc(),getCurrentMachineState(),
					stateDesc(getCurrentMachineState()));
			}
		return null;
		}
			

	/**
	 * Execute the action passed in
	 * @param actionID - The actionID used to do the action
	 * @param ev - the input event
	 * @return - A FevClerk static value 
	 */
	public int doAction(int actionID,FevEvent ev) {
		int result = super.doAction(actionID,ev);
		// -2 from the superclass means the action was not handled there. Any other result is
		// returned as is, so the superclass takes precedence for shared IDs.
		if(result != UNHANDLED)
			return result;

		switch(actionID) {
			case ACTION_NEW_FORM: return actionNewForm(ev);
			case ACTION_NEXT: return actionNext(ev);
			case ACTION_PREVIOUS : return actionPrevious(ev);
			case ACTION_CLICK : return actionClick(ev);
			case ACTION_TOGGLE_SHOW_OUTLINES: return actionToggleShowOutlines(ev); 
			case 1115: return actionSetupFocus(ev);
			case 5032: return actionGraphicsSetupStateInput(ev);
			case ACTION_EXPAND_FIELD: return actionExpandField(ev); 
			case ACTION_COLLAPSE_FIELD : return actionCollapseField(ev); 
			case 5010 :  return actionEditStateInput(ev); 
			case 1132: 
				return actionClickWhenInGraphicSetupState(ev); 
			case 910: return actionNextInEditState(ev); 
			case 1010: return actionPreviousInEditState(ev); 
			default: return UNHANDLED;
			}
		}
	
	/**
	 * @param ev - the FevEvent that invoked this action
	 * @return - A FevClerk return code
	 */
	protected int actionExpandField(FevEvent ev) {
		// The event is relayed first. The 24 returned for an atomic field clerk is the same number
		// as the expanded sub panel state.
		actionRelay(ev);
		if(getActiveSubClerk() instanceof FevAtomicFieldPanelClerk)
			return STATE_EXPANDED_SUB_PANEL; 
		return ACCEPT;
		}
	/**
	 * Collapse the FevAtomicField 
	 * @param ev - the FevEvent that invoked this action
	 * @return - A FevClerk return code
	 */
	protected int actionCollapseField(FevEvent ev) {
		if(getActiveSubClerk() != null && getActiveSubClerk().getClerkedPanel() instanceof FevFieldPanel) {
			FevFieldPanel fevFieldPanel = (FevFieldPanel)getActiveSubClerk().getClerkedPanel();

			// Only an expanded field panel gets the collapse relayed. The result is -1 in every
			// case.
			if(fevFieldPanel.isExpanded())
				actionRelay(ev);
			return REJECT;
			}
		return REJECT;
		}
	/**
	 * Go to next path (focus path) set 
	 * @param ev - the FevEvent that invoked this action
	 * @return - A FevClerk return code
	 */
	private int actionNextInEditState(FevEvent ev) {
		FevMasterSubFormPanel  masterSubFormPanel = getMasterSubFormPanel();
		masterSubFormPanel.setEditFocusOnNext();
		return ACCEPT;
		}

	/**
	 * Go to previous path (focus path) set 
	 * @param ev - the FevEvent that invoked this action
	 * @return - A FevClerk return code
	 */
	private int actionPreviousInEditState(FevEvent ev) {
		FevMasterSubFormPanel  masterSubFormPanel = getMasterSubFormPanel();
		masterSubFormPanel.setEditFocusOnPrevious();
		return ACCEPT;
		}
	/**
	 * Go to next path (focus path) set 
	 * @param ev - the FevEvent that invoked this action
	 * @return - A FevClerk return code
	 */
	protected int actionNext(FevEvent ev) {
		// Next and previous are only meant for state 15. A missing active sub clerk or an empty or
		// null focus label ends with -1 and leaves focus unchanged.
		if(getCurrentMachineState() != STATE_FOCUS_SETUP) 
			Log.fatal("Next on a master form can only be done in focus setup mode");
		FevClerk fevActiveClerk = getActiveSubClerk();
		if(fevActiveClerk == null)
			return REJECT;
		FevField focusField = getFocusField();
		FevString nextFocusLabel = focusField.getNextFocus();
		if(nextFocusLabel == null || nextFocusLabel.length() == 0)
			return REJECT;
		FevField nextFocusField = fevMasterForm.getPossiblyNullFieldFromForm(nextFocusLabel); 
		if(nextFocusField == null)
			return REJECT;
		setActiveSubClerk(nextFocusField.getFieldPanel().getFevClerk());
		return ACCEPT;
		}

	/**
	 * Go to previous path (focus path) set 
	 * @param ev - the FevEvent that invoked this action
	 * @return - A FevClerk return code
	 */
	protected int actionPrevious(FevEvent ev) {
		if(getCurrentMachineState() != STATE_FOCUS_SETUP) 
			Log.fatal("Previous on a master form can only be done in focus setup mode");
		FevClerk fevActiveClerk = getActiveSubClerk();
		if(fevActiveClerk == null)
			return REJECT;
		FevField focusField = getFocusField();
		FevString nextFocusLabel = focusField.getPreviousFocus();
		if(nextFocusLabel == null || nextFocusLabel.length() == 0)
			return REJECT;
		FevField nextFocusField = fevMasterForm.getPossiblyNullFieldFromForm(nextFocusLabel); 
		if(nextFocusField == null)
			return REJECT;
		setActiveSubClerk(nextFocusField.getFieldPanel().getFevClerk());
		return ACCEPT;
		}
	/**
	 * New forms are not created from this clerk
	 * @param ev - the FevEvent that invoked this action
	 * @return - A FevClerk return code
	 */
	protected int actionNewForm(FevEvent ev) {
		return REJECT;
		}

	 private FevString getFocusList() {
		FevStringBuilder buff= new FevStringBuilder();
		buff.append("  FOCUS TRAVERSAL LIST FOR ");
		buff.append(fevMasterForm.getFormType());
		buff.append("\n\n");
		FevString firstFocusLabel = fevMasterForm.getLabelOfFirstFocusField();
		// An empty first focus label means there is no chain to walk, so only the notice is
		// returned.
		if(firstFocusLabel.length() == 0) {
			buff.append("First Focus field is not set.");
			return buff.toFevString();
			}
		buff.append("        ");
		buff.append(firstFocusLabel);
		FevField currentFocusField = fevMasterForm.getPossiblyNullFieldFromForm(firstFocusLabel); 
		FevString nextFocusLabel = currentFocusField.getNextFocus();
		int infiniteLoopGuard = 0;
		// The walk stops on a missing or empty next label, or when the chain returns to the first
		// label, so a closed ring is listed once.
		while(nextFocusLabel != null && nextFocusLabel.length() > 0	&& !nextFocusLabel.equals(firstFocusLabel)) {
			buff.append("\n     -> ");
			buff.append(nextFocusLabel);
			currentFocusField = fevMasterForm.getPossiblyNullFieldFromForm(nextFocusLabel); 
			nextFocusLabel = currentFocusField.getNextFocus();
			// The guard is post-incremented and tested after appending, so it trips on the 32nd
			// label after the first. At most 33 labels are listed before the message.
			if(infiniteLoopGuard++ > 30) {
				buff.append("\nMax count of 30 exceeded for focus traversal");
				return buff.toFevString();
				}
			}
		return buff.toFevString();
		}
	
	/**
	 * @param ev - the FevEvent that invoked this action
	 * @return - A FevClerk return code
	 */
	protected int actionClick(FevEvent ev) {
		if(getActiveSubClerk() != null ) {
			FevMouseEvent.getMouseEvent(ev);
			// With an active sub clerk the click is relayed first. A -1 from the relay is passed
			// on, and otherwise the sub clerk type picks the result.
			int notConsumed = actionRelay(ev);
			if(notConsumed != -1) {
				if(getActiveSubClerk() instanceof FevAtomicFieldPanelClerk ||
					getActiveSubClerk() instanceof FevChoicePanelClerk ||
					getActiveSubClerk() instanceof FevFieldClipboardClerk ||
					getActiveSubClerk() instanceof FevFieldWasteBasketClerk)
					return STATE_EXPANDED_SUB_PANEL;
				if(getActiveSubClerk() instanceof FevActionPanelClerk) {
					FevActionPanelClerk actionPanelClerk = (FevActionPanelClerk)getActiveSubClerk();
					// A click on the sub form delete action button returns 0 rather than 24.
					if(!actionPanelClerk.getActionPanel().isSubFormDeleteButton())
						return STATE_EXPANDED_SUB_PANEL;
					}
				if(getActiveSubClerk() instanceof FevStapledFilePanelClerk) {
					FevStapledFilePanelClerk stapledFilePanelClerk = 
						(FevStapledFilePanelClerk)getActiveSubClerk();
					return STATE_EXPANDED_SUB_PANEL;
					}
				return ACCEPT;
				}
			return REJECT;
			}
		// With no active sub clerk, in state 10 the parent list panel's clerk is first set to 26,
		// and the click then returns 7.
		if(getCurrentMachineState() == STATE_EDIT) 
			getMasterSubFormPanel().getParentListPanel().getFevClerk().setMachineStateExplicitly(STATE_EXPANDED);
		return STATE_DISPLAY;
		}
	
	/**
	 * @param ev - the FevEvent that invoked this action
	 * @return - A FevClerk return code
	 */
	public int actionToggleShowOutlines(FevEvent ev) {
		FevMasterSubFormPanel masterSubFormPanel = getMasterSubFormPanel(); 
		masterSubFormPanel.toggleShowOutlinesModes();
		return ACCEPT;
		}
	
	/**
	 * Setup focus for this node
	 * @param ev - the FevEvent that invoked this action
	 * @return - A FevClerk return code
	 */
	protected int actionSetupFocus(FevEvent ev) {
		FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(ev);
		// check for click on clear all entries
		FevClerkedPanel dragClerkedPanel = mouseEvent.getSourceClerkedPanel();
		if(dragClerkedPanel instanceof FevButton) {
			FevButton fevButton = (FevButton)dragClerkedPanel;
			if(fevButton.getButtonID() == 9829) {
				getMasterSubFormPanel().handleClearAllFocusTraversalsClick();
				return ACCEPT;
				}
			}
		FevPoint mousePointOnThisPanel = mouseEvent.getCoordinatesForPanel(getMasterSubFormPanel());
		// A null point means the click cannot be mapped onto this panel, so it is ignored.
		if(mousePointOnThisPanel == null) return REJECT;
	
		// outside the edit rectangle the click is relayed
		if(!getMasterSubFormPanel().getMasterFormEditRectangle().contains(mousePointOnThisPanel) )
			return actionRelay(ev);
		FevField focusField = getFocusField();
		if(focusField == null) {
			return REJECT;
			}
		return getMasterSubFormPanel().setNextFocus(focusField);
		}

	/**
	 * Get the FevField who's panel currently has drag attention
	 * @return The FevField who's panel has drag attention or null if none.
	 */
	public FevField getFocusField() {
		FevClerk fevClerk = getActiveSubClerk();
		if(fevClerk == null)
			return null;
		FevClerkedPanel clerkedPanel = fevClerk.getClerkedPanel();
		// The active sub clerk must clerk a FevFieldPanel. Any other panel type is logged as
		// fatal.
		if(!(clerkedPanel instanceof FevFieldPanel))
			Log.fatal("Expecting FevFieldPanel. Found: %s", clerkedPanel.getClass());
		FevFieldPanel fevFieldPanel = (FevFieldPanel)clerkedPanel;
		return fevFieldPanel.getField();
		}

	/**
	 * @param ev - the FevEvent that invoked this action
	 * @return - The FevClerkStatic
	 */
	protected int actionGraphicsSetupStateInput(FevEvent ev) {
		FevInputEvent fevInputEvent = FevInputEvent.getInputEvent(ev); 
		FevGraphicFormatPanel fevGraphicFormatPanel =
			getMasterSubFormPanel().getCurrentPageGraphicFormatPanelWithFocus(); 
		if(fevGraphicFormatPanel == null) return REJECT;
		// An expanded graphic format panel gets the input relayed instead of being moved.
		if(fevGraphicFormatPanel.isExpanded()) 
			return actionRelay(ev);

		FevPoint newPosition = null;
		int inputType = fevInputEvent.getInputType();
		FevPoint position = fevGraphicFormatPanel.getPosition();
		// left, right, up, down
		switch(inputType) {
			case FevInputEvent.INPUT_LEFT : newPosition = position.translate(-1, 0);  break;
			case FevInputEvent.INPUT_RIGHT: newPosition = position.translate(1, 0);  break;
			case FevInputEvent.INPUT_UP: newPosition = position.translate(0,-1);  break;
			case FevInputEvent.INPUT_DOWN: newPosition = position.translate(0,1);  break;
			// Input other than the four arrow types is rejected with -1 before anything moves.
			default: return REJECT;
			}
		fevGraphicFormatPanel.setPosition(newPosition);
		FevPoint masterFormRectPosition = getMasterSubFormPanel().getMasterFormEditRectanglePosition();
		// The display position is the new position made relative to the edit rectangle. With the
		// panel at (10,20), input 60007 gives (9,20), and with the rectangle at (5,5) it is shown
		// at (4,15).
		fevGraphicFormatPanel.setDisplayPosition(
			(newPosition.translate(-masterFormRectPosition.getX(),-masterFormRectPosition.getY())));
		// A move is one unit, so the rectangle grown by 40 also covers where the panel was before
		// the step.
		getMasterSubFormPanel().invalidate(fevGraphicFormatPanel.getPanelRectangle().expand(40));	
		return ACCEPT;	
		}

	/**
	 * @param ev - the FevEvent that invoked this action
	 * @return - The FevClerkStatic
	 */
	protected int actionEditStateInput(FevEvent ev) {
		FevInputEvent fevInputEvent = FevInputEvent.getInputEvent(ev); 
		int inputType = fevInputEvent.getInputType();
		FevFieldPanel selectedFieldPanel =
			getMasterSubFormPanel().getFieldPanelWithEditFocus(); 

		// copy
		if(inputType == FevInputEvent.INPUT_COPY) {
			return getMasterSubFormPanel().handleFieldCopy();
			}
		// paste
		if(inputType == FevInputEvent.INPUT_PASTE) {
			FevFieldClipboard clipboard = getMasterSubFormPanel().getFieldClipboard();
			boolean result = clipboard.pasteCurrentlySelectedMemberToMasterFormPanel();
			// The paste result is signalled by sound as well as by the return code.
			if(result) {
				FevSound.playBoingSound();
				return	ACCEPT;	
				}
			else {
				FevSound.playErrorSound();
				return	REJECT;	
				}
			} 
		if(selectedFieldPanel == null) return	REJECT;

		FevPoint newPosition = null;
		FevPoint position = selectedFieldPanel.getPosition();
		// left, right, up, down
		switch(inputType) {
			case FevInputEvent.INPUT_LEFT : newPosition = position.translate(-1, 0);  break;
			case FevInputEvent.INPUT_RIGHT: newPosition = position.translate(1, 0);  break;
			case FevInputEvent.INPUT_UP: newPosition = position.translate(0,-1);  break;
			case FevInputEvent.INPUT_DOWN: newPosition = position.translate(0,1);  break;
			default: return REJECT;
			}
		selectedFieldPanel.moveToInEditMode(newPosition);
		// The 5 margin covers the one unit step, so the old location is repainted too.
		getMasterSubFormPanel().invalidate(selectedFieldPanel.getPanelRectangle().expand(5));	
		return ACCEPT;	
		}
	/**
	 * @param ev - the FevEvent that invoked this action
	 * @return - The FevClerkStatic
	 */
	protected int actionClickWhenInGraphicSetupState(FevEvent ev) {
		FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(ev);
		FevClerkedPanel dragClerkedPanel = mouseEvent.getSourceClerkedPanel();
		FevPoint mousePoint = mouseEvent.getSourceInfo().getCoordinatesForPanel(getMasterSubFormPanel());
		if(dragClerkedPanel instanceof FevGraphicFormatPanel) {
			// if we clicked on a hidden graphic format panel get the one below it
			FevGraphicFormatPanel fevGraphicFormatPanel = (FevGraphicFormatPanel)dragClerkedPanel;
			// Clicks on a graphic format panel whose group is hidden fall through to the visible
			// panel immediately below the mouse point. The loop ends at the first visible one, or
			// returns -1 when no panel lies below.
			boolean gotIt = false;
			while(!gotIt) {
				gotIt = getMasterSubFormPanel().getBlockController().isVisible(fevGraphicFormatPanel.getGroupName());
				if(!gotIt)  { // if not then try the next one walk panels
					fevGraphicFormatPanel = getMasterSubFormPanel().getGraphicFormatPanelImmediatelyBelow(
						fevGraphicFormatPanel,mousePoint);
					if(fevGraphicFormatPanel == null)
						return REJECT;
					}
				}
			FevGraphicFormatPanel panelWithFocus = getMasterSubFormPanel().getCurrentPageGraphicFormatPanelWithFocus();
			// The first click on a different graphic format (or with none focused) only moves
			// focus and shows the delete button. A click on the already focused format hides the
			// button and passes the click to the panel.
			if(panelWithFocus == null || !fevGraphicFormatPanel.getGraphicFormat().equals(panelWithFocus.getGraphicFormat()))  {
				getMasterSubFormPanel().setCurrentPageGraphicFormatPanelWithFocus(fevGraphicFormatPanel);
				getMasterSubFormPanel().setDeleteGraphicFormatButtonVisiblity(true);
				return ACCEPT;
				}
			getMasterSubFormPanel().setDeleteGraphicFormatButtonVisiblity(false);
			return fevGraphicFormatPanel.handleMouseClick();
			}
		boolean isDeleteGraphicsButton = false;
		if(dragClerkedPanel instanceof FevButton) {
			FevButton fevButton = (FevButton)dragClerkedPanel;
			isDeleteGraphicsButton = fevButton.getButtonID() ==
				9831;
			}
		// Focus is kept when the delete button is pressed, so
		// handleDeleteGraphicsFormatButtonPress below still runs with the panel that had focus.
		if(!isDeleteGraphicsButton)
			getMasterSubFormPanel().setCurrentPageGraphicFormatPanelWithFocus(null);
		getMasterSubFormPanel().repaint();
		// test for graphic format buttons
		if(dragClerkedPanel instanceof FevButton) {
			FevButton fevButton = (FevButton)dragClerkedPanel;
			if(fevButton.getButtonID() == 9830) {
				FevWholePageGraphicFormatPanel wholePagePanel = getMasterSubFormPanel().getWholePageGraphicFormatPanel();
				getMasterSubFormPanel().getFevClerk().setActiveSubClerk(
					wholePagePanel.getFevClerk());
				getMasterSubFormPanel().setCurrentPageGraphicFormatPanelWithFocus(null);
				// The whole page panel becomes the active sub clerk, graphic focus is cleared, and
				// it is made visible before it receives the click.
				wholePagePanel.setVisible(true);
				return wholePagePanel.handleMouseClick();
				}
			if(fevButton.getButtonID() == 9831)
				getMasterSubFormPanel().handleDeleteGraphicsFormatButtonPress();
			// Other buttons, and the delete button after its handler, are relayed as well.
			return actionRelay(ev);
			}
		if(dragClerkedPanel instanceof FevInputPanel) {
			FevLayoutReturnInfo layoutReturnInfo = getMasterSubFormPanel().handleMouseReleasedEvent(mouseEvent);	
			if(layoutReturnInfo == null)
				return REJECT;
			// A terminated layout returns 0 without storing editing messages.
			if(layoutReturnInfo.isTerminateLayout())
				return ACCEPT;
			FevEditingMessages em = layoutReturnInfo.getEditingMessages();
			// Editing messages are stored on the master form before the validity check, so they
			// are kept even when invalid. Only a valid result adds an undo step.
			getMasterSubFormPanel().getMasterForm().putEditingMessagesIntoInstanceProperties(em);
			if(em.isValid()) {
				getMasterSubFormPanel().addToUndoRedoStack();
				return ACCEPT;
				}
			FevSound.playErrorSound();
			return REJECT;
			}
		// test for edit canvas state
		FevPoint mousePointOnThisPanel = mouseEvent.getCoordinatesForPanel(getMasterSubFormPanel());
		if(mousePointOnThisPanel == null)
			return REJECT;
		// Clicks outside the edit rectangle are relayed. Inside it the click ends here, with
		// graphic focus already cleared above.
		if(!getMasterSubFormPanel().getMasterFormEditRectangle().contains(mousePointOnThisPanel) )
			return actionRelay(ev);
		return ACCEPT;	
		}

	}
