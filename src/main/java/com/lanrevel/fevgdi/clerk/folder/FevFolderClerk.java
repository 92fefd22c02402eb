package com.lanrevel.fevgdi.clerk.folder;

import com.lanrevel.database.common.request.local.FevCloseSessionLocalRequest;
import com.lanrevel.database.common.request.local.management.FevChooseColorLocalRequest;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.FevColorField;
import com.lanrevel.fevgdi.clerk.FevButtonClerk;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.inputpanel.FevInputPanelClerk;
import com.lanrevel.fevgdi.clerk.widgetpanel.FevWidgetPanelClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevButtonPushEvent;
import com.lanrevel.fevgdi.event.fevevent.FevConfirmationEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.frame.FevFolder;
import com.lanrevel.fevgdi.layout.FevLayoutReturnInfo;
import com.lanrevel.fevgdi.layout.layoutable.FevWidgetPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevSourceInfo;
import com.lanrevel.fevgdi.selection.FevDataEntryFormSetSelectionPage;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevproperties.FevProperty;
import com.lanrevel.text.FevLogString;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.Iterator;

/**************************************************************************************************
 * The Fev folder clerk is an office clerk. It manages a folder which contains widget panels.
 * In addition to handing the requests of the base widget panel clerk, the folder clerk must handle 
 * the moving of widget panels into and out of the folder widget panel.
 */
public class FevFolderClerk extends FevWidgetPanelClerk {
	/**
	 * getName appends the folder index, so index 3 gives FevFolderClerk-3;
	 * officeStateHasUnderlingInFolder recognizes folder entries by a name starting with
	 * FevFolderClerk, so a new prefix must keep that start.
	 */
	public static final String FOLDER_NAME_PREFIX = "FevFolderClerk-";
	
	
	// Every rule keeps the folder in the idle state (2).
	private static FevStateRule [] rules = {
		new FevStateRule(2, 30012, 2, 200),
		new FevStateRule(2, 30025, 2, 7500),
		new FevStateRule(2, 30026, 2, 7600),
		new FevStateRule(2, 30005, 2, 1400),
		new FevStateRule(2, 30006, 2, 1100),
		new FevStateRule(2, 30007, 2, 16400),
		new FevStateRule(2, 30048, 2, 2400),
		new FevStateRule(2, 30029, 2, 17700),
		new FevStateRule(2, 60000, 2, 5000),
		new FevStateRule(2, 30033, 2, 19600),
	};
	/**
	 * These keys are written by storeSpecializedWidgetPanelState and read back by
	 * restoreSpecializedWidgetPanelState; renaming one stops stored state from being read.
	 */
	private static final String FOLDER_STATE_PROPERTY = "FOLDER_STATE_PROPERTY";
	private static final String FOLDER_INDEX = "FOLDER_INDEX";
	private static final String FOLDER_COLOR_INDEX = "FOLDER_COLOR_INDEX";
	private static final String FOLDER_COLOR_CUSTOM = "FOLDER_COLOR_CUSTOM";
	private static final String FOLDER_TITLE_FONT = "FOLDER_TITLE_FONT";
	private static final String FOLDER_NUMBER_COLUMNS = "FOLDER_NUMBER_COLUMNS";
	private static final String FOLDER_TITLE = "FOLDER_TITLE";
	private static final String FOLDER_STYLE = "FOLDER_STYLE";
	private static final String FOLDER_BACKGROUND_COLOR = "FOLDER_BACKGROUND_COLOR";

	/**********************************************************************************************
	 * Construct a folder.
	 * 
	 * @param underlyingJPanel -- folder managed by this clerk
	 */
	public FevFolderClerk(FevFolder underlyingJPanel) {
		super(underlyingJPanel);
		// The rule table is static, so every folder shares it; an event with no rule in state 2
		// gets no action from it.
		this.setFevStateMachine(new FevStateMachine(this, FevFolderClerk.rules, this));
	}
	/**********************************************************************************************
	 * Get the wrapped panel as a folder.
	 * 
	 * @return folder
	 */
	public FevFolder getFolder() {
		// The cast below assumes the constructor was handed a FevFolder; any other panel class is
		// reported first.
		if (!(clerkedPanel instanceof FevFolder)) {
			Log.fatal("Unexpected panel class (%s) expecting FevFolder.", clerkedPanel);
		}
		return (FevFolder) clerkedPanel; 
	}

	/**********************************************************************************************
	 * Get the name of this entity. This is for identification and debugging = not for log.
	 * @return name
	 */
	public FevString getName() {
		 return new FevString(FOLDER_NAME_PREFIX + getFolder().getFolderIndex());
	}
	
	/**********************************************************************************************
	 * Get the description of this clerk.
	 * @return clerk description
	 */
	public FevString getDesc() {
		return new FevLogString("FevFolder clerk");
	}
	
	/**********************************************************************************************
	 * Something about the clerk has changed. State, drawing, layout etc. and the panel should be 
	 * updated.
	 * State changes are logged by the state machine
	 */
	public void clerkStateHasChanged(int previousState) {
		switch (this.getCurrentMachineState()) {
		// ------------------------- Idle ---------------------------
		case STATE_OPEN:
			// Entering idle, the only valid state here, redoes the folder layout.
			getFolder().doLayout();
			break;
		// ------------------------- default ---------------------------
		default:
			Log.fatal("Clerk : " + getDesc() +  " Changing to invalid state for this clerk: " + 
					stateDesc(getCurrentMachineState()));
			break;
		}
		// Only a folder on the page chain is brought to the front; every state change still
		// repaints.
		if (onPageChain())
			getFolder().moveToFrontOfCurrentLayer();
		getFolder().repaint();
	}

	/**********************************************************************************************
	 * Get the flag indicating whether or not this folder can be stored. A folder can always be 
	 * stored.
	 * 
	 * @return flag indicating if state of this clerk can be stored.
	 */
	public boolean isStateStored() { return true; }

	/**********************************************************************************************
	 * Determine whether this clerk should grab button drag events. A folder grabs them.
	 */
	public boolean grabLeftButtonDrag() {
		return true;
	}
	/**********************************************************************************************
	 * Specialized function that determines if the button drag event should be allowed.
	 * @return ret_flag -- true if the button drag is allowed.
	 * @param sourceInfo -- source info for left button drag
	 */
	public boolean specializedAllowsLeftButtonDrag(FevSourceInfo sourceInfo) {
		// An iconified folder can be dragged from any point.
		if (getFolder().isIconified())
			return true;
		
		// An open folder drags only by its header, e.g. a point at y 10 with a 20 high header, and
		// only with no active sub clerk.
		FevPoint point = sourceInfo.getSourcePoint();
		// A folder will allow its selector to be dragged, but not anything that is contained in the folder.
		return this.getActiveSubClerk() == null && point.getY() < getFolder().getHeaderHeight();
	}

	/**********************************************************************************************
	 * Test if this clerk is waiting for the display list.
	 * @return true if it is waiting;
	 */
	 protected boolean isWaitingForDisplayList() {
		 return getCurrentMachineState() == STATE_WAITING || ! this.clericalStaffAreAllReadyToGo();
	 }

	/**********************************************************************************************
	 * Perform a specific action.
	 * Picks up the following actions:
	 * FevClerkAction.RETURN_CREATED
	 * FevClerkAction.ACTION_RELAY:
	 * FevClerkAction.ACTION_DOUBLE_CLICK
	 * FevClerkAction.ACTION_INPUT
	 * FevClerkAction.ACTION_BACKGROUND_DRAG
	 * FevClerkAction.CTL_SHIFT_CLICK
	 * FevClerkAction.BUTTON_PUSH
	 * @param action -- action command
	 * @param event -- event that caused the action
	 * @return return code -0 for success, -1 for error
	 */
	public int doAction(int action, FevEvent event) {
		// First handle the general actions.
		int returnCode = super.doAction(action, event);
		// super.doAction returns -2 when it did not handle the action; any other code is final and
		// is passed straight back.
		if (returnCode != UNHANDLED) return returnCode;
		switch(action) {
		// -------------------- no operation return 0 -------------------
		case ACTION_NOOP:
			return ACCEPT;
		// -------------------- reject the event -------------------
		case ACTION_REJECT:
			return actionReject(event);
		// -------------------- fatal error -------------------
		case ACTION_INVALID:
			Log.fatal("Invalid state machine state. Current state = " + 
					this.fevStateMachine.getCurrentState() +
					" event = " + event);
			return actionClick(event);
		// -------------------- relay the event -------------------
		case ACTION_RELAY:
			return actionRelay(event);
		// -------------------- double click -------------------
		case ACTION_DOUBLE_CLICK:
			return actionDoubleClick(event);
			// -------------------- keyboard input -------------------
		case ACTION_INPUT:
			return actionInput(event);
			// -------------------- background drag -------------------
		case ACTION_CLICK:
			// Rules map event 30006 to this action, so a plain click and the click built from a
			// double click on a selection string both end up in actionClick.
			return actionClick(event);
		case ACTION_CTL_SHIFT_CLICK:
			return actionCtlShiftClick(event);
			// -------------------- Button push -------------------
		case ACTION_BUTTON_PUSH:
			return actionButtonPush(event);
		}
		// -2 tells the caller that neither this clerk nor its super clerk handled the action.
		return UNHANDLED;
	}

	/**********************************************************************************************
	 * Process double clicks not handled by the super clerk.
	 * (1) Folder iconified -- toggle the size of the folder.
	 * (2) Iconified selection page in the folder -- relay the event to the page.
	 * (3) Selection string of an open selection page -- relay as a click.
	 * (4) Widget panel of the folder -- collapse it into the folder or display it on the office.
	 * (5) Click inside the folder -- toggle the size of the folder.
	 */
	protected int specializedActionDoubleClick(FevEvent event) {
		FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(event);
		FevClerkedPanel panelClicked = mouseEvent.getSourceClerkedPanel();
		// Spot 1-----
		if (this.getFolder().isIconified()){
			this.getFolder().toggleScaleFactor();
			return ACCEPT;
		}
		// ---------- Spot 2 ------------
		// If the panel clicked on is a data entry form selector, relay event to this panel.
		if (panelClicked instanceof FevDataEntryFormSetSelectionPage) {
			FevDataEntryFormSetSelectionPage selectionPage = (FevDataEntryFormSetSelectionPage) panelClicked;
			if (selectionPage.isIconified() && this.getFolder().isSubordinatePanel(selectionPage)) {
				selectionPage.getFevClerk().processEvent(mouseEvent);
				return ACCEPT;
				// ---------- Spot 3 ------------
			} else if ( ! selectionPage.isIconified() && 
						selectionPage.isOnSelectionString(mouseEvent.getMousePoint())) {
				// Relay as a real click.
				FevMouseEvent clickEvent = new FevMouseEvent(FevEvent.COMMAND_CLICK, mouseEvent.getSourceInfo());
				selectionPage.getFevClerk().processEvent(clickEvent);
				return ACCEPT;			}
		}
		// -------------------Spot 4---------------------
		if (panelClicked instanceof FevWidgetPanel && ! (panelClicked instanceof FevFolder)) {
			FevFolder folder = getFolder();
			FevWidgetPanel clickedPanel = (FevWidgetPanel) panelClicked;
			if (folder.isSubordinatePanel(clickedPanel)) {
				// The current scale is kept as both the maximized and the non-iconified scale so
				// the panel can be restored at that size.
				clickedPanel.setMaximizedScaleFactor(clickedPanel.getScaleFactor());
				clickedPanel.setNonIconifiedScaleFactor(clickedPanel.getScaleFactor());
				// This is the float value 0.1 widened to double; the collapsed panel is drawn at a
				// tenth of its size.
				clickedPanel.setScaleFactor(0.10000000149011612);
				// The office area of the panel is invalidated before the panel moves into the
				// folder.
				FevLocalMain.getLocalMain().getFevOffice().invalidate(clickedPanel.getPanelRectangle());
				folder.collapseWidgetPanelIntoFolder(clickedPanel);
				return ACCEPT;
			} else if (folder.isSubPanel(clickedPanel)){
				// A sub panel is handed back to the office; without a saved non-iconified position
				// it keeps its current position.
				folder.makePanelSubordinateAndDisplayOnFevOffice(clickedPanel);
				// Position the panel before scaling it.
				if (clickedPanel.getNonIconifiedPosition() != null)
					clickedPanel.setPosition(clickedPanel.getNonIconifiedPosition());
				clickedPanel.scaleToNonInconifiedScaleFactor();
				folder.updateLayoutOfWidgetPanels();
				folder.invalidate();
				return ACCEPT;
			} else {
				// The panel is neither subordinate to nor a sub panel of this folder.
				return REJECT;
			}
		} 
		// ---------- Spot 5-----------
		// If the cursor is clicked in the content of the folder, then toggle the scale.
		// This must be the last thing to look at.
		if (mouseEvent.getSourceInfo().isClickInsidePanel(this.getWidgetPanel())) {
			this.getFolder().toggleScaleFactor();
			return ACCEPT;
		}
		return REJECT;
	}
	
	/**********************************************************************************************
	 * Handle the Ctl Shift Click for a folder clerk.
	 * Move the control shift clicked panel out of the folder and into the office.
	 * @param event
	 * @return return code
	 */
	private int actionCtlShiftClick(FevEvent event) {
		FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(event);
		FevClerkedPanel panelClicked = mouseEvent.getSourceClerkedPanel();
		if (panelClicked instanceof FevWidgetPanel && ! (panelClicked instanceof FevFolder)) {
			FevFolder folder = getFolder();
			FevWidgetPanel clickedPanel = (FevWidgetPanel) panelClicked;
			// Only panels held inside the folder are moved out; subordinate panels are left alone.
			if (!folder.isSubordinatePanel(clickedPanel)) {
				// Remove the widget panel from the folder and hand it to the office.
				folder.getFevClerk().removeMemberFromStaff(clickedPanel.getFevClerk());
				folder.removeSubPanel(clickedPanel);
				// -1 marks the panel as not belonging to any folder.
				clickedPanel.setIndexOfContainingFolder(-1);
				FevLocalMain.getLocalMain().getFevOffice().addManagedClerkedSubPanel(clickedPanel);
				// Place the panel offset from the folder.
				clickedPanel.setPosition(folder.getPosition().translate(100, 100));
				folder.updateLayoutOfWidgetPanels();
				folder.repaint();
			}
		}
		// Returns 0 even when the clicked panel was not moved.
		return ACCEPT;
	}
	/**********************************************************************************************
	 * Process a mouse click (button 1).
	 * @param event
	 * @return return code
	 */
	protected int actionClick(FevEvent event) {
		FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(event);
		int returnCode = 0;
		FevClerk activeSubClerk = getActiveSubClerk();		
		if (activeSubClerk instanceof FevInputPanelClerk) {
			// With an input panel active, the mouse release goes to the folder and the container
			// is laid out again only when the editing messages are not valid.
			FevLayoutReturnInfo layoutReturnInfo = getFolder().handleMouseReleasedEvent(mouseEvent);
			FevEditingMessages messages = layoutReturnInfo.getEditingMessages();
			if (! messages.isValid()) {
				getFolder().relayoutContainer(messages);
			}
			returnCode = 0;
			// The active subclerk is for a button
		} else if (activeSubClerk instanceof FevButtonClerk) {
			// A button sub clerk gets the event relayed to it.
			returnCode = actionRelay(event);
		} else if (this.getClerkedPanel() instanceof FevWidgetPanel) {
			// A click on the panel itself needs no action.
			returnCode = 0;
		} else if (activeSubClerk != null) {
			// Any other active sub clerk is reported and the click fails.
			Log.fatal("Expecting FevInputPanelClerk. Found: %s", activeSubClerk.getClass());
			returnCode = -1;
		} else {
			returnCode = 0;
		}
		return returnCode;
	}
	/**********************************************************************************************
	 * Process a mouse double click that has not been picked up by the super clerk.
	 * @param event
	 * @return return code
	 */
	protected int actionDoubleClick(FevEvent event) {
		FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(event);
		FevClerkedPanel panelClicked = mouseEvent.getSourceClerkedPanel();
		// Double clicks on field panels are relayed to them and never reach the super clerk.
		if (panelClicked instanceof FevFieldPanel) {
			actionRelay(event);
			return ACCEPT;
		} else {
			return super.actionDoubleClick(event);
		}
	}
	/**********************************************************************************************
	 * Process the input to a folder.
	 */
	protected int actionInput(FevEvent event) {
		if (event.getEventCommand() == FevEvent.NAV_NEXT)
			;
		FevInputEvent inputEvent = FevInputEvent.getInputEvent(event);
		FevEditingMessages messages = getFolder().handleInputEvent(inputEvent);
		// The container is laid out again whether or not the input was valid; invalid input
		// returns -1.
		getFolder().relayoutContainer(messages);
		if (messages.isValid()) {
			return ACCEPT;
		} else {
			return REJECT;
		}
	}
	/**********************************************************************************************
	 * Handle a push of the folder's control panel or maximize button.
	 */
	protected int actionButtonPush(FevEvent event) {
		FevEvent buttonPushEvent = event; 
		// A confirmation event wraps the original push, so it is unwrapped before the button ID is
		// read.
		if (event.isConfirmationEvent()) {
			FevConfirmationEvent confirmationEvent = FevConfirmationEvent.getConfirmationEvent(event);
			buttonPushEvent = confirmationEvent.getConfirmeeEvent();
		}
		FevButtonPushEvent pushEvent = FevButtonPushEvent.getButtonPushEvent(buttonPushEvent);
		int id = pushEvent.getSourceButton().getButtonID();
		// ID 100 toggles the control panel and 101 toggles the scale; any other ID is reported and
		// returns -1.
		switch(id) {
		case 100:
			this.getFolder().toggleControlPanel();
			return ACCEPT;
		case 101:
			this.getFolder().toggleScaleFactor();
			return ACCEPT;
		default:
			Log.fatal("Unknown button ID: %d", id);
			return REJECT;
		}
	}
	/**********************************************************************************************
	 * Handle the choose color reply. Notify the folder of the reply.
	 * @return return code
	 */
	protected int handleChooseColorReply(FevChooseColorLocalRequest request) {
		// The folder handles the reply and its return code is passed back.
		return getFolder().handleChooseColorReply(request);
	}
	/**********************************************************************************************
	 * Erase folder specific memos.
	 */
	private void removeMemos() {
		removeInfoMemo();
	}
	/**
	 * The underlings of a folder are always stored.
	 */
	protected boolean isUnderlingStateStored() { return true; }

	/**********************************************************************************************
	 * Get the specialized state for a folder. this includes several color elemnents and the folder title.
	 * @param thisProperty -- this state of the clerk -- stores general state and folder state.
	 */
	protected void storeSpecializedWidgetPanelState(FevComplexProperty thisProperty) {
		FevFolder folder = getFolder();
		// All folder fields go into one sub property that replaces any earlier one, so repeated
		// stores do not add copies.
		FevComplexProperty folderProperty = new FevComplexProperty(FOLDER_STATE_PROPERTY);
		folderProperty.putPropertyValue(folder.getFolderIndex(), FOLDER_INDEX);
		// Colors are wrapped in color fields; on restore a missing color leaves the folder color
		// unchanged.
		FevColorField colorField = new FevColorField(null, folder.getCustomColor());
		folderProperty.putPropertyValue(colorField, FOLDER_COLOR_CUSTOM);
		FevColorField color = new FevColorField(null,folder.getFolderBackgroundColor());
		folderProperty.putPropertyValue(color, FOLDER_BACKGROUND_COLOR);
		FevFont font = folder.getTitleFont();
		// The title font is stored as an encoded string.
		FevString encodedFont = font.encodeToFevString();
		folderProperty.putPropertyValue(encodedFont, FOLDER_TITLE_FONT);
		folderProperty.putPropertyValue(folder.getFolderColorIndex(), FOLDER_COLOR_INDEX);
		folderProperty.putPropertyValue(folder.getNumberColumns(), FOLDER_NUMBER_COLUMNS);
		folderProperty.putPropertyValue(folder.getTitleStatefulText().getText(), FOLDER_TITLE);
		folderProperty.putPropertyValue(folder.getFolderStyle(), FOLDER_STYLE);
		thisProperty.replaceOrAddProperty(folderProperty);
	}
	/**********************************************************************************************
	 * Store the underling state of the folder. Underlings stored for this folder in the current
	 * period are carried over, unless the office or a folder in the office state already holds them.
	 * 
	 * @param underlingProperty
	 */
	protected void storeUnderlingState(FevComplexProperty underlingProperty) {
		// The super clerk stores the current underlings first; entries from earlier stores in this
		// period are then added back where missing.
		super.storeUnderlingState(underlingProperty);
		FevComplexProperty periodProperty = getPeriodProperty();
		// Without director state there is no period state, so only the current underlings are
		// stored.
		if (periodProperty == null) return;
		FevComplexProperty previousUnderlingState = getPreviousUnderlingState(periodProperty);
		// If the state is already in the property, dont do anything
		Iterator<FevProperty> iter = previousUnderlingState.getSubPropertyIterator();
		while(iter.hasNext()) {
			FevProperty property = iter.next();
			// Unnamed entries are skipped.
			if (property.getPropertyName() == null) continue;
			if (property.isAtomic()) Log.fatal("Expecting FevComplexProperty. Found atomic. %s", property.getPropertyName());
			FevComplexProperty previousUnderlingProperty = (FevComplexProperty) property;
			String previousUnderlingPropertyName = previousUnderlingProperty.getPropertyName();
			FevComplexProperty updatedUnderlingProperty = 
					(FevComplexProperty) underlingProperty.getSubProperty(previousUnderlingPropertyName);
			// If the underling state is not in this property, put it in
			if (updatedUnderlingProperty == null) {
				// A missing underling is carried over only if neither the office nor any folder in
				// the office state already holds it, so each underling is stored in one place.
				if ( ! previousOfficeStateHasUnderling(periodProperty, previousUnderlingPropertyName) &&
					 ! officeStateHasUnderlingInFolder(periodProperty, previousUnderlingPropertyName)) {
						underlingProperty.replaceOrAddProperty(previousUnderlingProperty);
				}
			}
		}
	}
	/**********************************************************************************************
	 * Get the underling state from a previous open of a folder.
	 */
	private FevComplexProperty getPreviousUnderlingState(FevComplexProperty periodProperty) {
		FevComplexProperty officeUnderlingProperty =getOfficeUnderlingPropertyFromPeriodProperty(periodProperty); 
		// The folder entry is looked up by its store and restore name encoded for URLs.
		FevComplexProperty property = officeUnderlingProperty.getOrCreateComplexSubProperty(getStoreRestoreName().encodeForURL());
		if (property == null) {
			// Fall back on the clerk name.
			property = officeUnderlingProperty.getOrCreateComplexSubProperty(getName().encodeForURL());
		}
		// Underlings sit under UNDERLING_STATE, the same key the office and the other folders use.
		return property.getOrCreateComplexSubProperty("UNDERLING_STATE");
	}
	/**********************************************************************************************
	 * Handle special hack case for dlgs. contained in office directly.
	 * @param periodProperty
	 * @param previousUnderlingPropertyName
	 * @return true if the dlg named is in the office state
	 */
	private boolean previousOfficeStateHasUnderling(FevComplexProperty periodProperty, String previousUnderlingPropertyName) {
		FevComplexProperty officeUnderlingProperty = getOfficeUnderlingPropertyFromPeriodProperty(periodProperty);
		return officeUnderlingProperty.contains(previousUnderlingPropertyName);
	}
	private FevComplexProperty getOfficeUnderlingPropertyFromPeriodProperty(FevComplexProperty periodProperty) {
		// The office entry is keyed by the office clerk's store and restore name encoded for URLs.
		FevComplexProperty officeProperty = periodProperty.getOrCreateComplexSubProperty(
				FevLocalMain.getLocalMain().getFevOffice().getFevClerk().getStoreRestoreName().encodeForURL());
		return officeProperty.getOrCreateComplexSubProperty("UNDERLING_STATE");
	}
	
	private boolean officeStateHasUnderlingInFolder(FevComplexProperty periodProperty, 
			String dataEntryFormSetSelectionPagePropertyName) {
		FevComplexProperty officeUnderlingProperty = getOfficeUnderlingPropertyFromPeriodProperty(periodProperty);
		Iterator<FevProperty> iter = officeUnderlingProperty.getSubPropertyIterator();
		while(iter.hasNext()) {
			FevProperty property = iter.next();
			// Folder entries are recognized by their name prefix; every underling of each folder
			// is compared by name.
			if (property.getPropertyName().startsWith("FevFolderClerk")) {
				FevComplexProperty folderProperty = (FevComplexProperty) property;
				FevComplexProperty folderUnderlingState = 
						folderProperty.getOrCreateComplexSubProperty("UNDERLING_STATE");
				Iterator<FevProperty> underlingIter = folderUnderlingState.getSubPropertyIterator();
				while (underlingIter.hasNext()) {
					FevProperty underlingProperty = underlingIter.next();
					if (underlingProperty.getPropertyName().equals(dataEntryFormSetSelectionPagePropertyName)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	private FevComplexProperty getPeriodProperty() {
		// The director state may not exist.
		FevComplexProperty directorState = FevLocalMain.getLocalMain().getDirectorInfo().getDirectorState();
		if (directorState == null) return null;	
		FevComplexProperty periodStates = directorState.getOrCreateComplexSubProperty(
				"DIRECTOR_PERIOD_STATES");
		FevString currentPeriodInternalName = FevLocalMain.getLocalMain().getCurrentPeriodRef().getPeriodInternalName();
		// Each period has its own state, keyed by its internal name encoded for URLs.
		return periodStates.getOrCreateComplexSubProperty(currentPeriodInternalName.encodeForURL());
	}

	/**********************************************************************************************
	 * Get the folder index.
	 * @param thisProperty -- this state property for the clerk.
	 * @return folder index.
	 */
	public static int getFolderIndexFromSpecializedProperty (FevComplexProperty thisProperty) {
		// Reads the index from stored state without a clerk. It looks under INDIVIDUAL_STATE,
		// while restoreSpecializedWidgetPanelState reads FOLDER_STATE_PROPERTY directly from its
		// argument, so the two take properties at different levels.
		FevComplexProperty individualProperty = (FevComplexProperty) thisProperty.getProperty("INDIVIDUAL_STATE");
		FevComplexProperty folderProperty = (FevComplexProperty) individualProperty.getProperty(FOLDER_STATE_PROPERTY);
		return folderProperty.getIntValue(FOLDER_INDEX);
	}
	/**********************************************************************************************
	 * Set the specialized state for a folder. this includes several color elemnents and the folder title.
	 * @param thisProperty -- stored state of the clerk.
	 */
	protected void restoreSpecializedWidgetPanelState(FevComplexProperty thisProperty) {
		FevFolder folder = getFolder();
		FevComplexProperty folderProperty = (FevComplexProperty) thisProperty.getProperty(FOLDER_STATE_PROPERTY);
		int folderIndex = folderProperty.getIntValue(FOLDER_INDEX);
		int numberColumns = folderProperty.getIntValue(FOLDER_NUMBER_COLUMNS);
		int folderColorIndex = folderProperty.getIntValue(FOLDER_COLOR_INDEX);
		FevColor customColor = folderProperty.getColorValue(FOLDER_COLOR_CUSTOM, null);
		if (customColor != null) {
			folder.setCustomColor(customColor);
		}
		FevColor folderBackgroundColor = folderProperty.getColorValue(FOLDER_BACKGROUND_COLOR, null);
		if (folderBackgroundColor != null) {
			folder.setFolderBackgroundColor(folderBackgroundColor);
		}
		FevString folderTitle = folderProperty.getStringValue(FOLDER_TITLE);
		
		// Style, columns, color index and title are all set before folder.restoreState is called.
		int folderStyle = folderProperty.getIntValue(FOLDER_STYLE);
		folder.setFolderStyle(folderStyle);
		// Restore the columns, color index and folder title
		folder.setNumberColumns(numberColumns);
		folder.setFolderColorIndex(folderColorIndex);
		// The restored title starts as new stateful text with state 0.
		folder.setTitleStatefulText(new FevStatefulText(folderTitle, 0));
		folder.restoreState();
		Log.info("Folder: %s Index: %d", folderTitle, folderIndex);
		// Check that the stored index is the same as the folder index.
		if (folderIndex != folder.getFolderIndex()) {
				Log.fatal("Expected index of folder %d to be same as stored property: %d", 
						folder.getFolderIndex(), folderIndex);
		}
	}
	/**********************************************************************************************
	 * Perform specialized action when the state has been restored.
	 * An iconified folder takes the size of its icon.
	 */
	protected void specializedActionAfterUnderlingStateRestored() {
		FevFolder folder = getFolder();
		// Layout is updated first; an iconified folder then takes its icon size, and the off
		// screen buffers are invalidated so the next paint redraws everything.
		folder.updateLayoutOfWidgetPanels();
		if (folder.isIconified())
			folder.setSize(folder.getIcon().getSize());
		folder.invalidateAllOffScreenBuffers();
	}
	/**********************************************************************************************
	 * A folder responds to the local close session reply, but does nothing.
	 */
	protected int handleLocalCloseSessionReply(FevCloseSessionLocalRequest request) {
		// A folder does not care about the close session request;
		return ACCEPT;
	}

}
