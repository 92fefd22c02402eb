/*
 * Runs a top-level data-entry form panel as a clerk. The constructor builds a state machine from
 * the static rule table. doAction lets FevClerk try each action first and sends the rest to
 * form-specific handlers, which either call the panel or relay to the active sub clerk. Posting
 * goes through actionPost's checks, can pause for a confirmation or USB-key entry, and then
 * actualPost sends a local transaction through a filing-department assignment and waits. The reply
 * comes back through handleProcessClientTransactionReply, routed by POST_REQUEST or VOID_REQUEST,
 * and voiding follows the same path. The USBKeyInput buffer is shared by the two USB-entry
 * methods.
 */
package com.lanrevel.fevgdi.clerk.formpanel;

import com.lanrevel.database.common.director.FevDirectorInfo;
import com.lanrevel.database.common.request.central.FevExecuteProcedureCentralRequest;
import com.lanrevel.database.common.request.central.FevProcessLocalTransactionCentralRequest;
import com.lanrevel.database.common.request.central.FevVerifyUSBKeyCentralRequest;
import com.lanrevel.database.common.request.local.management.FevChooseColorLocalRequest;
import com.lanrevel.database.common.request.local.management.FevPageGraphicsLocalRequest;
import com.lanrevel.database.common.transaction.FevClientTransactionActionReply;
import com.lanrevel.database.common.transaction.FevLocalTransaction;
import com.lanrevel.database.common.transaction.FevLocalTransactionAction;
import com.lanrevel.database.common.transaction.FevLocalTransactionAddFormAction;
import com.lanrevel.database.local.FevLocalLoginInfo;
import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevatomic.fevexpression.FevFormProcedureField;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevatomic.text.FevPatternText;
import com.lanrevel.fev.fevforms.FevDataContainer;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.fieldpanel.FevActionPanelClerk;
import com.lanrevel.fevgdi.clerk.fieldpanel.FevFieldPanelClerk;
import com.lanrevel.fevgdi.clerk.fieldpanel.list.FevListPanelClerk;
import com.lanrevel.fevgdi.clerk.formset.FevDataEntryFormSetClerk;
import com.lanrevel.fevgdi.clerk.inputpanel.FevInputPanelClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevEventHandler;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevButtonPushEvent;
import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevConfirmationEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.event.fevevent.FevPeriodChangeEvent;
import com.lanrevel.fevgdi.event.fevevent.FevPostDataFormEvent;
import com.lanrevel.fevgdi.fevguicomponent.button.FevButton;
import com.lanrevel.fevgdi.fevguicomponent.button.FevTextButton;
import com.lanrevel.fevgdi.fevguicomponent.scrollbar.FevScrollBar;
import com.lanrevel.fevgdi.fevguicomponent.scrollbar.FevScrollThumb;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevgdi.formpanel.FevFieldFocusTransferInfo;
import com.lanrevel.fevgdi.formpanel.FevTopLevelDataEntryFormPanel;
import com.lanrevel.fevgdi.formset.FevDataEntryFormSet;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.frame.FevOffice;
import com.lanrevel.fevgdi.layout.FevLayoutReturnInfo;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.memo.FevLayoutMemo;
import com.lanrevel.fevgdi.memo.FevMemo;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.selection.FevDataEntryFormSetSelectionPage;
import com.lanrevel.fevgdi.selection.FevSelectionListPage;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.fevproperties.FevAtomicProperty;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.localcloud.FevUSBKeyIDParser;
import com.lanrevel.personnel.FevFormeverDepartment;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * Holds no form of its own: every accessor re-reads the form from the clerked panel, so a form
 * replaced on the panel is picked up on the next call.
 */
public class FevTopLevelDataEntryFormPanelClerk extends FevClerk {

	/**
	 * Request ids are attached to outgoing requests and read back from the replies. POST_REQUEST
	 * and VOID_REQUEST route process-transaction replies, the two EXECUTE ids route
	 * execute-procedure replies, and any other id is logged as fatal.
	 */
	public static final int POST_REQUEST = 1;
	public static final int VOID_REQUEST = 2;
	public static final int EXECUTE_OPEN_REQUEST = 3;
	public static final int EXECUTE_DISPLAY_REQUEST = 4;

	/**
	 * Handed to FevStateMachine in the constructor together with this clerk. The array is static,
	 * so every instance of this clerk runs the same table, and editing an entry changes the
	 * behaviour of all of them.
	 */
	static FevStateRule rules[] = {
			new FevStateRule(7, 30015, 7, 200),
			new FevStateRule(7, 60000, 7, 200),
			new FevStateRule(7, 40002, 7, 900),
			new FevStateRule(7, 40003, 7, 1000),
			new FevStateRule(7, 30018, 7, 2800),
			new FevStateRule(7, 30012, 7, 1600),
			new FevStateRule(7, 30013, 7, 1700),
			new FevStateRule(7, 30006, 7, 1100),
			new FevStateRule(7, 30055, 7, 9400),
			new FevStateRule(7, 30061, 7, 6600),
			new FevStateRule(7, 30062, 7, 6600),
			new FevStateRule(7, 30063, 7, 6600),
			new FevStateRule(7, 30064, 7, 6600),
			new FevStateRule(7, 30065, 7, 6600),
			new FevStateRule(7, 30066, 7, 6600),
			new FevStateRule(7, 30067, 7, 6600),
			new FevStateRule(7, 30068, 7, 6600),
			new FevStateRule(7, 30069, 7, 6600),
			new FevStateRule(7, 30060, 7, 6600),
			new FevStateRule(12, 40002, 12, 900),
			new FevStateRule(12, 40003, 12, 1000),
			new FevStateRule(12, 40017, 12, 8400),
			new FevStateRule(12, 40018, 12, 8500),
			new FevStateRule(12, 30013, 12, 1700),
			new FevStateRule(12, 30012, 12, 1600),
			new FevStateRule(12, 30015, 12, 12600),
			new FevStateRule(12, 30023, 12, 13400),
			new FevStateRule(12, 30011, 12, 13400),
			new FevStateRule(12, 30016, 12, 12700),
			new FevStateRule(12, 60000, 12, 5000),
			new FevStateRule(12, 30018, 12, 2800),
			new FevStateRule(12, 30006, 12, 1100),
			new FevStateRule(12, 30029, 12, 7700),
			new FevStateRule(12, 30046, 21, 9100),
			new FevStateRule(12, 30055, 12, 9400),
			new FevStateRule(12, 30061, 12, 6600),
			new FevStateRule(12, 30062, 12, 6600),
			new FevStateRule(12, 30063, 12, 6600),
			new FevStateRule(12, 30064, 12, 6600),
			new FevStateRule(12, 30065, 12, 6600),
			new FevStateRule(12, 30066, 12, 6600),
			new FevStateRule(12, 30067, 12, 6600),
			new FevStateRule(12, 30068, 12, 6600),
			new FevStateRule(12, 30069, 12, 6600),
			new FevStateRule(12, 30060, 12, 6600),
			new FevStateRule(21, 30046, 12, 9100),
			new FevStateRule(21, 30006, 21, 1100),
			new FevStateRule(21, 60000, 21, 5000),
			new FevStateRule(21, 30013, 12, 1700),
			new FevStateRule(21, 40021, 21, 4200),
			new FevStateRule(21, 40022, 21, 4200),
			new FevStateRule(21, 40023, 21, 4200),
			new FevStateRule(21, 40024, 21, 4200),
			new FevStateRule(21, 30041, 21, 3500),
			new FevStateRule(21, 30042, 21, 3600),
			new FevStateRule(21, 30033, 21, 9600),
			new FevStateRule(12, 30059, 34, 800),
			new FevStateRule(34, 30059, 12, 800),
			new FevStateRule(34, 30006, 34, 1100),
			new FevStateRule(34, 60000, 34, 5000),
			new FevStateRule(34, 30013, 10, 11700),
			new FevStateRule(34, 30041, 34, 3500),
			new FevStateRule(34, 30042, 34, 3600),
			new FevStateRule(18, 60000, 18, 15000),
			new FevStateRule(22, 30032, 22, 19500),
			new FevStateRule(22, 30033, 7, 19600) };

	/**
	 * Null whenever no USB-key entry is in progress. It is created on the first accepted character
	 * and reset to null by handleUSBEntryReturn on both its success and failure paths.
	 */
	private StringBuilder USBKeyInput;

	/**
	 * The form check goes through getTopLevelDataEntryForm and the panel's non-null accessor. The
	 * state machine must be installed before the state is set explicitly, so the clerk starts in
	 * STATE_DISPLAY with a machine already in place.
	 */
	public FevTopLevelDataEntryFormPanelClerk(FevTopLevelDataEntryFormPanel topLevelDataEntryFormPanel) {
		super(topLevelDataEntryFormPanel);

		if (this.getTopLevelDataEntryForm() == null) {
			Log.fatal("null form for FevPanelClerk");

		}
		setFevStateMachine(
				new FevStateMachine(this, rules, this));

		setMachineStateExplicitly(STATE_DISPLAY);
	}

	@Override
	public FevString getName() {
		// For example, form type INV with code 42 yields
		// "FevTopLevelDataEntryFormPanelClerk:INV:42".
		return new FevString("FevTopLevelDataEntryFormPanelClerk:").concat(
				this.getTopLevelDataEntryForm().getFormType(), new FevString(":"),
				this.getTopLevelDataEntryForm().getFormCode());
	}

	@Override
	public FevString getDesc() {
		return new FevString("TopLevel DataEntryForm panel clerk (")
				.concat(this.getTopLevelDataEntryForm().getFormType(), new FevString(")"));
	}

	/**
	 * Every panel-facing call in this class goes through this cast, so a clerk attached to any
	 * other panel type is logged as fatal on first use.
	 */
	public FevTopLevelDataEntryFormPanel getTopLevelDataEntryFormPanel() {
		// verify clerked panel is a FevTopLevelDataEntryFormPanel
		if (!(clerkedPanel instanceof FevTopLevelDataEntryFormPanel)) {
			Log.fatal("Expecting FevTopLevelDataEntryFormPanel. Found %s.", this.clerkedPanel.getClass());
		}
		return (FevTopLevelDataEntryFormPanel) clerkedPanel;
	}

	/**
	 * Package-private and re-resolved on each call rather than cached, so it always reflects the
	 * panel's current form.
	 */
	FevTopLevelDataEntryForm getTopLevelDataEntryForm() {
		return getTopLevelDataEntryFormPanel().getNonNullTopLevelDataEntryForm();
	}

	/**
	 * When the parent is null the fatal message names "NULL" instead of a class, because there is
	 * no object to ask for its class name.
	 */
	public FevDataEntryFormSet getParentFormSet() {
		FevClerkedPanel parent = this.getTopLevelDataEntryFormPanel().getFevGDIParent();
		if (!(parent instanceof FevDataEntryFormSet)) {
			String className = "NULL";
			if (parent != null) {
				className = parent.getClassName();
			}
			Log.fatal("Expecting FevDataEntryFormSet for a parent form set. Found: %s", className);
		}
		return (FevDataEntryFormSet) parent;
	}

	/**
	 * Forwards each state change to the matching enter method on the panel, together with the
	 * state being left. The waiting state changes nothing on the panel. State 18, which actionPost
	 * returns when a director form's USB key id has changed, opens USB-key entry. Any other state
	 * is logged as fatal.
	 */
	@Override
	public void clerkStateHasChanged(int previousState) {
		switch (this.getCurrentMachineState()) {

		case STATE_DATA_ENTRY:
			this.getTopLevelDataEntryFormPanel().enterDataEntryState(previousState);
			break;

		case STATE_TRANSLATE:
			this.getTopLevelDataEntryFormPanel().enterTranslateState(previousState);
			break;

		case STATE_DISPLAY:
			this.getTopLevelDataEntryFormPanel().enterDisplayState(previousState);
			break;

		case STATE_SHOW_BACK:
			this.getTopLevelDataEntryFormPanel().enterShowBackState(previousState);
			break;

		case 18:
			this.getTopLevelDataEntryFormPanel().enterUSBKeyEntryState(previousState);
			break;

		case STATE_WAITING:

			break;

		default:
			Log.fatal("Clerk : " + this.getDesc() + " Changing to Unknown state "
					+ FevClerk.stateDesc(this.getCurrentMachineState()));
		}
	}

	@Override
	protected void beingDeactivated() {
		// Activation and deactivation only toggle the panel highlight; no clerk state changes
		// here.
		getTopLevelDataEntryFormPanel().highlight(false);

	}

	@Override
	protected void beingActivated() {
		getTopLevelDataEntryFormPanel().highlight(true);
	}

	@Override
	public void setMouseClickedPanel(boolean mouseClickedPanel) {
		// The flag is not kept on this clerk. It is stored on the parent form set's clerk, so
		// every form in the set shares one value.
		getParentFormSet().getFevClerk().setMouseClickedPanel(mouseClickedPanel);
	}

	@Override
	public boolean canProceedWithChain(FevClerkedPanel sourceClerkedPanel) {
		// The checks run in order and the first match wins. Subordinates of this panel, memos,
		// buttons, input panels, scroll parts and selection list pages always pass. Only after
		// that is the source resolved to a field by climbing its parents.
		if (sourceClerkedPanel.getSubordinateParent() != null
				&& sourceClerkedPanel.getSubordinateParent().equals(getClerkedPanel())) {
			return true;
		}

		if (isSourcePanelPartOfProceduresBook(sourceClerkedPanel)) {
			return true;
		}

		if (sourceClerkedPanel instanceof FevMemo) {
			return true;
		}

		if (sourceClerkedPanel instanceof FevButton) {
			return true;
		}

		if (sourceClerkedPanel instanceof FevInputPanel) {
			return true;
		}

		if (sourceClerkedPanel instanceof FevScrollBar || sourceClerkedPanel instanceof FevScrollThumb) {
			return true;
		}

		if (sourceClerkedPanel instanceof FevSelectionListPage) {
			return true;
		}

		FevField field = getFieldFromSourcePanel(sourceClerkedPanel);

		// With no field found, a click on this form panel itself is refused and a click on any
		// other panel is allowed.
		if (field == null) {
			if (sourceClerkedPanel.equals(this.clerkedPanel)) {
				return false;
			} else {
				return true;
			}
		}

		// A field that belongs to another form never blocks the chain. Only fields on this form
		// are put to the panel's willAcceptFocus test.
		if (!getTopLevelDataEntryForm().isFieldOnForm(field)) {
			return true;
		}

		return getTopLevelDataEntryFormPanel().willAcceptFocus(field.getFieldPanel());

	}

	@Override
	public FevClerk.FevDragPanelInfo getDragPanelInfo() {
		// In show-back state it returns fixed drag info built from null and 2. In every other
		// state the inherited drag behaviour applies.
		if (this.getCurrentMachineState() == STATE_SHOW_BACK) {

			return new FevClerk.FevDragPanelInfo(null, 2);
		} else {
			return super.getDragPanelInfo();
		}
	}

	@Override
	protected void changeActiveSubClerk(FevClerk newActiveSubClerk) {
		// Outside the show back state, do not allow the active sub clerk to transition to null.

		if (this.getCurrentMachineState() != STATE_SHOW_BACK && newActiveSubClerk == null
				&& getActiveSubClerk() != null) {

			// The refusal applies only when a sub clerk is currently active. A change from null to
			// null, or any change made in show-back state, goes through to the superclass.
			Log.logIfGDIDebugOn("Top Level Data Entry Form refused change of: " + this.getActiveSubClerk() + " to null");

			return;
		}

		super.changeActiveSubClerk(newActiveSubClerk);
	}

	/**
	 * Climbs the GDI parent chain from the source panel, stopping at an office or at the first
	 * top-level form panel it meets.
	 */
	private boolean isSourcePanelPartOfProceduresBook(FevClerkedPanel sourceClerkedPanel) {

		FevClerkedPanel testClerkedPanel = sourceClerkedPanel;
		while (!(testClerkedPanel instanceof FevTopLevelDataEntryFormPanel)) {
			if (testClerkedPanel instanceof FevOffice) {
				return false;
			}

			testClerkedPanel = testClerkedPanel.getFevGDIParent();
		}

		return false;
	}

	/**
	 * Recursive climb toward the form. A null panel or a top-level form panel ends the search with
	 * null, so the search never crosses into the enclosing form. The first field panel met
	 * supplies the field. For example, a child component inside an atomic field panel resolves to
	 * that panel's field.
	 */
	public FevField getFieldFromSourcePanel(FevClerkedPanel sourceClerkedPanel) {
		if (sourceClerkedPanel == null) {
			return null;
		}

		if (sourceClerkedPanel instanceof FevTopLevelDataEntryFormPanel) {
			return null;
		}

		if (sourceClerkedPanel instanceof FevFieldPanel) {
			FevFieldPanel fieldPanel = (FevFieldPanel) sourceClerkedPanel;
			return fieldPanel.getField();
		}

		FevClerkedPanel parentPanel = sourceClerkedPanel.getFevGDIParent();

		return getFieldFromSourcePanel(parentPanel);
	}

	/**
	 * Walks down the active-sub-clerk chain to its end, so a list panel nested at any depth below
	 * this clerk counts.
	 */
	private boolean isListPanelOnChainBelow() {
		FevClerk clerk = getActiveSubClerk();
		for (; clerk != null; clerk = clerk.getActiveSubClerk()) {
			if (clerk instanceof FevListPanelClerk) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same downward walk as the list-panel search. changeFocus uses it to decide whether a sub
	 * form should move its own focus.
	 */
	private boolean isSubFormOnChainBelow() {
		FevClerk clerk = getActiveSubClerk();
		for (; clerk != null; clerk = clerk.getActiveSubClerk()) {
			if (clerk instanceof FevDataEntrySubFormPanelClerk) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int doAction(int action, FevEvent fevEvent) {
		int result;
		// process common actions
		result = super.doAction(action, fevEvent);

		if (result != UNHANDLED) {
			return result;
		}

		// then process dataEntry form specific actions
		switch (action) {

		case ACTION_TOPLEVEL_PREVIOUS:
			return actionTopLevelPrevious(fevEvent);

		case ACTION_TOPLEVEL_NEXT:
			return actionTopLevelNext(fevEvent);

		case ACTION_NEXT:
			return actionNext(fevEvent);

		case ACTION_PREVIOUS:
			return actionPrevious(fevEvent);

		case 1107:
			return actionDisplayClick(fevEvent);

		case 1121:
			return actionShowBackStateClick(fevEvent);

		case 1134:
			return actionTranslateStateClick(fevEvent);

		case ACTION_ACTION_KEY:
			return actionActionKey(fevEvent);

		case ACTION_CLOSE:
			return actionClose(fevEvent);

		case 1112:
			return actionDataEntryClick(fevEvent);

		case ACTION_DISPLAY_INFO:
			return actionDisplayInfo(fevEvent);

		case ACTION_MOVE:
			return actionMove(fevEvent);

		case ACTION_TIMER:
			return actionTimer(fevEvent);

		case ACTION_OPEN:
			return actionOpen(fevEvent);

		case ACTION_POST:
			return actionPost(fevEvent);

		case ACTION_VOID:
			return actionVoid(fevEvent);

		case ACTION_POST_AND_NEW:
			return actionPostAndNew(fevEvent);

		case ACTION_INPUT:
			return actionInput(fevEvent);

		case ACTION_BUTTON_PUSH:
			return actionButtonPress(fevEvent);

		case 5018:
			return actionUSBKeyInput(fevEvent);

		case 5021:
			return actionShowBackStateInput(fevEvent);

		case ACTION_TURN_FORM_OVER:
			return actionTurnFormOver(fevEvent);

		case 5034:
			return actionTranslateStateInput(fevEvent);

		}
		return UNHANDLED;
	}

	public int actionButtonPress(FevEvent fevEvent) {
		// The panel, not the clerk, decides what each button does. It receives only the pushing
		// button's id.
		FevButtonPushEvent buttonPushEvent = FevButtonPushEvent.getButtonPushEvent(fevEvent);

		FevTopLevelDataEntryFormPanel topLevelDataEntryFormPanel = getTopLevelDataEntryFormPanel();
		FevButton button = buttonPushEvent.getSourceButton();

		return topLevelDataEntryFormPanel.handleButtonPress(button.getButtonID());
	}

	/**
	 * Collects mod-hex characters typed by the USB key. A character that is not
	 * mod-hex ends the entry as invalid; 44 characters end it as complete.
	 */
	protected int actionUSBKeyInput(FevEvent fevEvent) {

		// Returns 0 while more characters are needed. For example, the 43rd mod-hex character
		// returns 0 and the 44th calls handleUSBEntryReturn(true). A non-mod-hex character, even
		// the first one, takes the failure path at once.
		FevInputEvent inputEvent = FevInputEvent.getInputEvent(fevEvent);

		if (FevUSBKeyIDParser.isModHex(inputEvent.getInputChar())) {
			if (USBKeyInput == null) {
				USBKeyInput = new StringBuilder();
			}

			USBKeyInput.append(inputEvent.getInputChar().getChar());

			if (USBKeyInput.length() == 44) {
				return handleUSBEntryReturn(true);
			} else {
				return 0;
			}

		} else {
			return handleUSBEntryReturn(false);
		}
	}

	/**
	 * True is passed only after a character has been appended, so the buffer is non-null when it
	 * is parsed. The parsed id is first checked against the director info held locally. Only if
	 * that passes is the entry sent on for verification.
	 */
	public int handleUSBEntryReturn(boolean charactersPresentAndValid) {
		boolean valid = charactersPresentAndValid;
		if (valid) {
			String enteredUSBKeyID = FevUSBKeyIDParser.parseIDFromUSBEntry(USBKeyInput.toString());

			FevDirectorInfo directorInfo = FevLocalMain.getLocalMain().getDirectorInfo();

			FevTopLevelDataEntryForm topLevelDataEntryForm = getTopLevelDataEntryForm();

			if (topLevelDataEntryForm.USBKeyIDHasChanged()) {
			}

			valid = directorInfo.isUSBKeyIDValid(enteredUSBKeyID);
		}

		if (!valid) {
			// Local rejection shows the failed-validation memo on the parent form set, logs it,
			// discards the entry and returns 12.
			FevLayoutMemo memo = new FevLayoutMemo(
					this.getParentFormSet(), "cannotPostDueToFailedUSBKeyValidationMemo");

			this.getParentFormSet().displayMemo(memo, 8);
			Log.info(memo.toString());
			USBKeyInput = null;
			return 12;

		} else {
			// Hand the key to the login assignment for verification and wait for its reply.
			FevClericalAssignment assignment = getAssignmentByAssignee(FevVemp.LOGIN_VEMP);
			// The raw 44-character entry, not the parsed id, goes to the login assignment. The
			// buffer is cleared right after. The result arrives later through
			// handleVerifyUSBKeyReply while this method returns 22.
			assignment.verifyUSBKey(USBKeyInput.toString());
			USBKeyInput = null;

			return 22;

		}

	}

	@Override
	protected int handleVerifyUSBKeyReply(FevVerifyUSBKeyCentralRequest verifyUSBKeyCentralRequest) {
		boolean valid = verifyUSBKeyCentralRequest.isValid();

		if (valid) {
			return actualPost(false);
		} else {

			FevLayoutMemo memo = new FevLayoutMemo(
					this.getParentFormSet(), "cannotPostDueToFailedUSBKeyValidationMemo");

			this.getParentFormSet().displayMemo(memo, 8);
			Log.info(memo.toString());
			return 12;
		}
	}

	public int actionDisplayClick(FevEvent fevEvent) {

		// With nothing active the click is accepted. Otherwise it is relayed only when a list
		// panel is somewhere below or the active sub clerk is an action panel clerk, and it is
		// accepted without relay in every other case.
		if (getActiveSubClerk() == null) {
			return ACCEPT;
		}
		FevClerk activeSubClerk = getActiveSubClerk();

		boolean clickOnListPanel = isListPanelOnChainBelow();

		if (clickOnListPanel) {
			return actionRelay(fevEvent);
		}

		if (activeSubClerk instanceof FevActionPanelClerk) {
			return actionRelay(fevEvent);
		}

		return ACCEPT;
	}

	private int handleClickOnHeader() {
		return -1;
	}

	private int handleClickOnFooter() {
		return -1;
	}

	public int actionDataEntryClick(FevEvent fevEvent) {

		// Button clicks are relayed before the memo is removed. A relay result of 0 while the
		// machine is waiting is turned into STATE_WAITING, so the button's outstanding request
		// keeps the clerk waiting.
		FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(fevEvent);

		if (mouseEvent.getSourceClerkedPanel() instanceof FevButton) {
			int returnCode = actionRelay(fevEvent);

			if (returnCode == 0 && this.getCurrentMachineState() == STATE_WAITING) {
				return STATE_WAITING;
			} else {
				return returnCode;
			}
		}

		FevTopLevelDataEntryFormPanel toplevelDataEntryFormPanel = getTopLevelDataEntryFormPanel();
		toplevelDataEntryFormPanel.removeMemo();

		// A click on a child with a sub clerk active goes down the chain. A click on the form
		// panel itself, or one with nothing active, clears the active sub clerk and asks for
		// data-entry state.
		if (getActiveSubClerk() != null
				&& !(mouseEvent.getSourceClerkedPanel() instanceof FevTopLevelDataEntryFormPanel)) {

			if (getActiveSubClerk() instanceof FevFieldPanelClerk) {
			}
			return actionRelay(fevEvent);
		}

		this.setActiveSubClerk(null);

		return STATE_DATA_ENTRY;

	}

	public int actionShowBackStateClick(FevEvent fevEvent) {
		// Only an input-panel sub clerk is handled here. A null layout result rejects the click,
		// and a terminating layout returns STATE_EDIT. Otherwise the editing messages are stored
		// in the form's instance properties before validity decides between an undo snapshot with
		// ACCEPT and an error sound with REJECT.
		FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(fevEvent);
		if (getActiveSubClerk() == null) {
			return ACCEPT;
		} else if (getActiveSubClerk() instanceof FevInputPanelClerk) {

			FevLayoutReturnInfo layoutReturnInfo = getTopLevelDataEntryFormPanel().handleMouseReleasedEvent(mouseEvent);
			if (layoutReturnInfo == null) {
				return REJECT;
			}

			if (layoutReturnInfo.isTerminateLayout()) {
				return STATE_EDIT;
			}

			FevEditingMessages editingMessages = layoutReturnInfo.getEditingMessages();
			getTopLevelDataEntryFormPanel().getTopLevelDataEntryForm()
					.putEditingMessagesIntoInstanceProperties(editingMessages);

			if (editingMessages.isValid()) {
				this.getTopLevelDataEntryFormPanel().addToUndoRedoStack();
				return ACCEPT;
			} else {
				FevSound.playErrorSound();
				return REJECT;
			}
		} else {

			int actionRelay = actionRelay(fevEvent);
			return actionRelay;

		}
	}

	protected int actionShowBackStateInput(FevEvent fevEvent) {
		// The form's old editing messages are cleared after the panel has produced the new ones.
		// Layout runs whether or not the input was valid, so invalid input is still redrawn with
		// its messages. The return is 0 for valid input and -1 otherwise.
		FevInputEvent inputEvent = FevInputEvent.getInputEvent(fevEvent);

		FevEditingMessages editingMessages = getTopLevelDataEntryFormPanel().handleInputEvent(inputEvent);

		getTopLevelDataEntryForm().clearEditingMessages();

		int returnCode = 0;
		if (editingMessages.isValid()) {
			this.getTopLevelDataEntryFormPanel().addToUndoRedoStack();

		} else {
			FevSound.playErrorSound();
			returnCode = -1;
		}

		getTopLevelDataEntryFormPanel().doLayout(editingMessages);

		return returnCode;
	}

	/**
	 * The four navigation actions differ only in direction and in whether an open sub form is
	 * bypassed.
	 */
	private int actionNext(FevEvent fevEvent) {
		return changeFocus(fevEvent, true, false);
	}

	private int actionPrevious(FevEvent fevEvent) {
		return changeFocus(fevEvent, false, false);
	}

	private int actionTopLevelNext(FevEvent fevEvent) {
		return changeFocus(fevEvent, true, true);
	}

	private int actionTopLevelPrevious(FevEvent fevEvent) {
		return changeFocus(fevEvent, false, true);
	}

	private int changeFocus(FevEvent fevEvent, boolean next, boolean topLevel) {

		FevTopLevelDataEntryFormPanel topLevelDataEntryFormPanel = getTopLevelDataEntryFormPanel();
		topLevelDataEntryFormPanel.removeMemo();

		// Plain next and previous are relayed to an open sub form so that it moves focus among its
		// own fields. The top-level variants skip this and move focus between this form's fields.
		if (isSubFormOnChainBelow()) {
			if (!topLevel) {
				actionRelay(fevEvent);
				return ACCEPT;

			}
		}

		FevFieldFocusTransferInfo fieldFocusTransferInfo;

		if (next) {
			fieldFocusTransferInfo = topLevelDataEntryFormPanel.getInfoForFocusTransferToNextField();
		} else {
			fieldFocusTransferInfo = topLevelDataEntryFormPanel.getInfoForFocusTransferToPreviousField();
		}

		// If the panel reports no transfer, nothing is repainted, the active sub clerk is
		// unchanged, and ACCEPT is still returned.
		if (fieldFocusTransferInfo.isFocusTransferred()) {

			// highlight field gaining focus
			int indexOfFieldGainingFocus = fieldFocusTransferInfo.getIndexOfFieldGainingFocus();
			FevFieldPanel fieldPanelGainingFocus = topLevelDataEntryFormPanel.getTopLevelDataEntryForm()
					.getFieldFromForm(indexOfFieldGainingFocus).getFieldPanel();

			if (fieldPanelGainingFocus instanceof FevAtomicFieldPanel) {
				((FevAtomicFieldPanel) fieldPanelGainingFocus).repaintPanelAndSurroundings();
			}

			// repaint field losing focus, if there is one
			int indexOfFieldLosingFocus = fieldFocusTransferInfo.getIndexOfFieldLosingFocus();
			// Losing-field indexes of -3 and -1 are treated as having no field to repaint. Any
			// other index is looked up on the form.
			if ((indexOfFieldLosingFocus != -3)
					&& (indexOfFieldLosingFocus != -1)) {

				FevFieldPanel fieldPanelLosingFocus = topLevelDataEntryFormPanel.getTopLevelDataEntryForm()
						.getFieldFromForm(indexOfFieldLosingFocus).getFieldPanel();

				if (fieldPanelLosingFocus instanceof FevAtomicFieldPanel) {
					((FevAtomicFieldPanel) fieldPanelLosingFocus).repaintPanelAndSurroundings();
				}

			}

			// Make fieldPanel gaining focus the active sub clerk
			FevFieldPanelClerk fieldClerkGainingFocus = topLevelDataEntryFormPanel
					.getClerkOfFieldFromIndex(indexOfFieldGainingFocus);
			// The clerk is made active before it is told it gained focus, so the notification sees
			// itself as the active sub clerk.
			this.setActiveSubClerk(fieldClerkGainingFocus);
			fieldClerkGainingFocus.gainingFocusDueToKeyBoardEvent();
		}

		return ACCEPT;
	}

	@Override
	protected int actionClose(FevEvent fevEvent) {
		// Timer interest is dropped before shredding, so the panel stops receiving timer ticks
		// once the clerk is gone.
		getTopLevelDataEntryFormPanel().removeAllTimerInterest();

		shred();
		return ACCEPT;
	}

	protected int actionOpen(FevEvent fevEvent) {
		return STATE_WAITING;
	}

	protected int actionDisplayInfo(FevEvent fevEvent) {
		return STATE_WAITING;
	}

	/********************************************************************
	 * 
	 * @param executeProcedureRequest indicates
	 *
	 *                                1) The procedure that was executed (open or
	 *                                display).
	 *
	 *                                2) The execution context of that procedure.
	 */
	@Override
	protected int handleExecuteProcedureReply(FevExecuteProcedureCentralRequest executeProcedureRequest) {
		// The request id was set when the procedure was requested, and it selects the open or
		// display handler. Both handlers accept as they stand.
		FevExecutionContext executionContext = executeProcedureRequest.getExecutionContext();

		int requestID = executeProcedureRequest.getRequestID();

		switch (requestID) {
		case EXECUTE_OPEN_REQUEST:
			return handleOpenProcedureReply(executionContext);
			
		case EXECUTE_DISPLAY_REQUEST:
			return handleDisplayProcedureReply(executionContext);
			
		default:
			Log.fatal("Unknown request id %d", requestID);
			return ACCEPT;
		}
	}

	protected int handleOpenProcedureReply(FevExecutionContext executionContext) {
		return ACCEPT;

	}

	protected int handleDisplayProcedureReply(FevExecutionContext executionContext) {
		return ACCEPT;

	}

	@Override
	protected int handleChooseColorReply(FevChooseColorLocalRequest chooseColorLocalRequest) {
		// Colour choice is left entirely to the panel, including the returned code.
		return getTopLevelDataEntryFormPanel().handleChooseColorReply(chooseColorLocalRequest);
	}

	@Override
	protected int handlePageGraphicsReply(FevPageGraphicsLocalRequest pageGraphicsLocalRequest) {
		// While graphics editing continues, the whole parent form set is hidden and the clerk
		// waits. When the reply says editing has ended, the graphics are applied, the set is shown
		// again, and the clerk returns to show-back state.
		if (!pageGraphicsLocalRequest.isGraphicsEditingEnded()) {
			getTopLevelDataEntryFormPanel().getParentDataEntryFormSet().setVisible(false);

			return STATE_WAITING;

		}

		getTopLevelDataEntryFormPanel().handleReportGraphicsReply(pageGraphicsLocalRequest);
		getTopLevelDataEntryFormPanel().getParentDataEntryFormSet().setVisible(true);
		return STATE_SHOW_BACK;
	}

	protected int actionPostAndNew(FevEvent fevEvent) {
		return ACCEPT;
	}

	protected int actionUndo(FevEvent fevEvent) {
		return 0;

	}

	protected int actionRedo(FevEvent fevEvent) {
		return 0;

	}

	protected int actionPost(FevEvent fevEvent) {
		boolean postAndNew = false;
		boolean automationDryRun = false;
		// Only a post-data-form event carries the post-and-new flag. Any other event that reaches
		// this action posts without opening a new form.
		int eventHandle = fevEvent.getEventHandle();
		if (eventHandle == FevEvent.EVENT_HANDLE_POST_DATA_FORM) {
			FevPostDataFormEvent postDataFormEvent = FevPostDataFormEvent.getPostDataFormEvent(fevEvent);
			postAndNew = postDataFormEvent.isPostAndNew();

		}

		FevTopLevelDataEntryForm form = getTopLevelDataEntryForm();
		FevTopLevelDataEntryFormPanel topLevelDataEntryFormPanel = getTopLevelDataEntryFormPanel();

		// A pending confirmation is resolved first, and its memo is always removed. A confirmation
		// event clears the active sub clerk and either posts directly, skipping every check below,
		// or accepts with nothing posted. Any other event cancels the confirmation and re-runs the
		// checks.
		if (confirmationInProgress) {
			removeConfirmationMemo();

			if (fevEvent.isConfirmationEvent()) {
				setActiveSubClerk(null);

				FevConfirmationEvent confirmationEvent = FevConfirmationEvent.getConfirmationEvent(fevEvent);
				this.confirmationInProgress = false;

				if (confirmationEvent.isConfirmed()) {

					return actualPost(postAndNew);
				} else {
					return ACCEPT;
				}
			} else {
				this.confirmationInProgress = false;

			}
		}

		// A voided transaction form cannot be posted. Voided forms that are not transactions carry
		// on through the checks.
		if (form.isVoided() && form.isTransaction()) {
			FevLayoutMemo memo = new FevLayoutMemo(
					this.getParentFormSet(), "cannotPostAsFormIsVoidedMemo");
			this.getParentFormSet().displayMemo(memo, 12);
			this.getParentFormSet().repaint();
			Log.info(memo.toString());
			return REJECT;
		}

		// The assignment is stored in the execution context and old transaction postings are
		// emptied before any post procedure runs. The on-post processing and check procedures, for
		// the form and then its sub forms, produce the messages collected next.
		FevExecutionContext executionContext = form.getExecutionContext();
		FevClericalAssignment topLevelDataEntryFormPanelAssignment = topLevelDataEntryFormPanel
				.getTopLevelDataEntryFormPanelAssignment();
		executionContext.setTopLevelDataEntryFormPanelAssignment(topLevelDataEntryFormPanelAssignment);
		form.emptyTransactionPostings();

		form.onPostProcess();

		form.executeOnPostCheckProcedure();
		form.executeSubFormOnPostCheckProcedures();

		ArrayList<FevString> resolvedDataEntryMessages = getTopLevelDataEntryFormPanel()
				.getResolvedDataEntryEditingMessages();

		// Director group forms also contribute the editing messages of their login procedure
		// property, resolved against this panel.
		if (form.isDirectorGroupForm()) {
			FevComplexProperty directorSubFormProperties = form.getFormInstanceProperties();

			FevAtomicProperty property = (FevAtomicProperty) directorSubFormProperties
					.getProperty("DIRECTOR_FORM_LOGIN_PROCEDURE_PROPERTY");
			FevFormProcedureField loginProcedureField = (FevFormProcedureField) property.getPropertyValue();

			FevEditingMessages loginProcedureEditingMessages = loginProcedureField
					.getEditingMessagesFromInstanceProperties();

			ArrayList<FevString> loginProcedureResolvedMessageStrings = loginProcedureEditingMessages
					.getResolvedMessageStrings(getTopLevelDataEntryFormPanel());

			resolvedDataEntryMessages.addAll(loginProcedureResolvedMessageStrings);
		}
		// Execution-context messages are consulted only when the panel and login procedure
		// produced none. For example, two panel messages hide any context messages, while zero
		// panel messages let context messages through.
		if (resolvedDataEntryMessages.size() == 0) {
			if (executionContext != null) {
				FevEditingMessages editingMessages = executionContext.getEditingMessages();

				ArrayList<FevString> resolvedEditingMessages = editingMessages
						.getResolvedMessageStrings(getTopLevelDataEntryFormPanel());
				resolvedDataEntryMessages.addAll(resolvedEditingMessages);
			}
		}

		// Each resolved string is wrapped as a text message, and the value returned by
		// addTextMessage is kept on every pass. The result is given to the panel as posting issues
		// even when empty, so issues left from an earlier attempt are replaced.
		FevEditingMessages editingMessages = new FevEditingMessages();

		for (FevString message : resolvedDataEntryMessages) {
			editingMessages = editingMessages.addTextMessage(message);
		}

		getTopLevelDataEntryFormPanel().setPostingIssues(editingMessages);

		if (resolvedDataEntryMessages.size() > 0) {
			if (automationDryRun) {
				return REJECT;
			}

			FevLayoutMemo memo = new FevLayoutMemo(
					this.getParentFormSet(), "cannotPostDueToErrorsMemo");
			this.getParentFormSet().displayMemo(memo, 8);
			return REJECT;
		}

		// Intrinsic checks run only once no procedure or panel messages remain. A result of -1
		// rejects the post.
		int returnCode = form.doIntrinsicPostChecks(automationDryRun);

		if (returnCode == -1) {
			return REJECT;
		}

		if (automationDryRun) {
			return ACCEPT;
		}

		// A director form whose USB key id has changed returns 18, which clerkStateHasChanged
		// turns into USB-key entry. The post then resumes from handleVerifyUSBKeyReply.
		if (form.isDirectorForm() && form.USBKeyIDHasChanged()) {
			return 18;
		}

		boolean billingChange = form.isNewForm() || form.isReactivation();
		
		// New or reactivated director forms need confirmation. The memo is set up with this clerk
		// as handler and 0 is returned, and the confirmation event later re-enters actionPost
		// through the confirmationInProgress branch.
		if( form.isDirectorForm() && billingChange ) {
			setupConfirmation( topLevelDataEntryFormPanel, "directorFormRequiresConfirmation",
					2600, fevEvent, this );

			return 0;
		}
		return actualPost(postAndNew);
	}

	/**
	 * Reached from actionPost, from a confirmed confirmation, or from a valid USB-key reply. New
	 * forms run their attach procedure first. Posting is refused with a memo while the form design
	 * subsystem is in use, and that happens before the wait cursor is set.
	 */
	private int actualPost(boolean postAndNew) {
		FevTopLevelDataEntryForm form = getTopLevelDataEntryForm();
		if (form.isNewForm()) {
			form.executeAttachProcedure();
		}

		if (FevLocalMain.getLocalMain().getFevOffice().isFormDesignSubSystemInUse()) {

			form.getDataEntryFormPanel().displayInFormDesignModeCannotPostMemo();
			return REJECT;
		}

		// The wait cursor set here is restored by the reply handlers once the filing department
		// answers.
		FevLocalFrame.setWaitCursor();
		if (form.getDBState().isPeriodIndexUninitialized()) {
			Log.fatal("Form being posted has an uninitialized period index " + form.getFormType() + " "
					+ form.getFormCode());
		}

		Log.logIfGDIDebugOn("Adding form to DataBase " + form.getFormCode());

		FevLocalTransaction localTransaction = new FevLocalTransaction();
		// The transaction uses the form's own period index, which is checked for initialisation
		// just above.
		localTransaction.setPeriodIndex(form.getDBState().getPeriodIndex());

		// Posting an edited copy of a posted form also voids the form being edited, in the same
		// transaction, after clearing its converted flag. Reactivations skip this and void
		// nothing.
		if (form.isCopyOfPostedForm() && !form.isReactivation()) {

			FevTopLevelDataEntryFormPanel topLevelDataEntryFormBeingEditedPanel = this.getParentFormSet()
					.getTopLevelFormPanelBeingEdited();
			FevTopLevelDataEntryForm formBeingEdited = topLevelDataEntryFormBeingEditedPanel
					.getTopLevelDataEntryForm();

			formBeingEdited.setConverted(false);
			// set void flag
			localTransaction.voidDataForm(formBeingEdited);
		}

		if (form.isDirectorForm()) {
			FevField passwordField = form
					.getRawFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_PASSWORD_LABEL);
			FevDescription passwordDescriptionField = (FevDescription) passwordField;

			FevString password = passwordDescriptionField.getInternalStringValue();
			// Only passwords of length 1 to 19 are hashed in place before posting. An empty value
			// and values of 20 characters or more are stored unchanged. For example, an
			// 8-character password is replaced by its hash.
			if (password.length() < 20 && password.length() > 0) {
				FevString hashedPassword = FevLocalLoginInfo.hashPassword(password);
				passwordDescriptionField.setInternalStringValue(hashedPassword);
			}

		}

		if (form.isDirectorGroupForm()) {
			FevComplexProperty directorSubFormProperties = form.getFormInstanceProperties();

			FevAtomicProperty property = (FevAtomicProperty) directorSubFormProperties
					.getProperty("DIRECTOR_FORM_LOGIN_PROCEDURE_PROPERTY");
			FevField directorLoginPropertyField = (FevField) property.getPropertyValue();
			FevFormProcedureField formProcedureField = (FevFormProcedureField) directorLoginPropertyField;
			FevProcedureStatement procedureStatement = formProcedureField.getProcedureStatement();
			// Default flags are switched off in the login procedure's entity and fiscal-year
			// filing cabinet statements before the director group form is sent.
			procedureStatement.turnOffDefaultFlagsInEntityFilingCabinetStatements();
			procedureStatement.turnOffDefaultFlagsInFiscalYearFilingCabinetStatements();


		}
		// The form is marked posted and its copy, void, reactivation and unfinished flags are
		// cleared before it is added. The copy flag is captured first so that the add action
		// records it and a failed reply can restore it.
		form.setPosted(true);
		boolean copyOfPostedForm = form.isCopyOfPostedForm();
		form.setCopyOfPostedForm(false);
		form.setVoided(false);
		form.setReactivation(false);
		form.setUnfinished(false);
		localTransaction.addDataForm(form, copyOfPostedForm,
				getTopLevelDataEntryFormPanel().getFormDescription());

		FevString jobDescription = FevString.format("Process an add transaction [%s,%s]", form.getFormType(),
				form.getFormCode());
		// Sends the transaction tagged POST_REQUEST along with postAndNew, and returns
		// STATE_WAITING until the reply arrives.
		startAssignment(FevFormeverDepartment.FILING_DEPARTMENT, jobDescription).writeClientTransaction(localTransaction,
				POST_REQUEST, postAndNew);
		return STATE_WAITING;
	}

	@Override
	protected int handleProcessClientTransactionReply(FevProcessLocalTransactionCentralRequest processLocalTransactionRequest) {

		// The reply's database version is stored globally and the selection page is given the form
		// code before routing, so this happens for both posts and voids, whether or not they
		// succeed.
		long dbVersion = processLocalTransactionRequest.getRequestDBVersion();
		FevLocalMain.getLocalMain().setDBVersion(dbVersion);

		int requestID = processLocalTransactionRequest.getRequestID();

		FevString formCode = getTopLevelDataEntryForm().getFormCode();
		FevDataEntryFormSetSelectionPage selectionPage = getTopLevelDataEntryFormPanel().getParentDataEntryFormSet()
				.getParentSelectionPage();
		if (selectionPage != null) {
			selectionPage.setFormCodeJustPosted(formCode);
		}

		int returnCode;
		switch (requestID) {
		case POST_REQUEST:
			returnCode = handlePostTransactionReply(processLocalTransactionRequest);
			break;

		case VOID_REQUEST:
			returnCode = handleVoidTransactionReply(processLocalTransactionRequest);
			break;

		default:
			Log.fatal("Unknown request id %d in reply to process local transaction", requestID);
			return REJECT;
		}

		return returnCode;
	}

	protected int handlePostTransactionReply(FevProcessLocalTransactionCentralRequest processLocalTransactionRequest) {
		int returnCode;
		// The assignment is halted in a finally block, so it stops even if handling throws. The
		// cursor is restored only after a normal return.
		try {
			returnCode = actualHandlePostTransactionReply(processLocalTransactionRequest);
		} finally {
			haltAssignment(processLocalTransactionRequest.getAssignmentStaffer());
		}
		FevLocalFrame.setNormalCursor();
		return returnCode;

	}

	private int actualHandlePostTransactionReply(FevProcessLocalTransactionCentralRequest processLocalTransactionRequest) {
		FevClientTransactionActionReply[] actionReplies = processLocalTransactionRequest.getReplies();
		FevEventHandler eventHandler = FevLocalMain.getLocalMain().getEventHandler();
		FevDataEntryFormSetClerk dataEntryFormSetClerk = (FevDataEntryFormSetClerk) getParentFormSet().getFevClerk();
		FevDataEntryFormSet parentFormSet = this.getParentFormSet();
		FevDataEntryFormSetSelectionPage parentSelectionPage = parentFormSet.getParentSelectionPage();
		parentFormSet.getParentReportStack();

		FevPoint position = parentFormSet.getPosition();
		double scaleFactor = parentFormSet.getScaleFactor();

		// stop at the first invalid reply and keep its editing messages
		boolean invalid = false;
		FevEditingMessages editingMessages = new FevEditingMessages();
		for (FevClientTransactionActionReply actionReply : actionReplies) {
			if (!actionReply.isValid()) {
				invalid = true;
				editingMessages = editingMessages.addEditingMessages(actionReply.getEditingMessages());
				break;
			}
		}
		boolean copyOfPostedForm = false;
		FevString formDescription = null;
		FevTopLevelDataEntryForm topLevelDataEntryForm = null;

		FevLocalTransaction localTransaction = processLocalTransactionRequest.getClientTransaction();
		// The form, its copy flag and its description are taken from the first add action, the one
		// with handle 0. These are the values actualPost recorded.
		for (int actionIndex = 0; actionIndex < localTransaction.getNumberActions(); actionIndex++) {
			FevLocalTransactionAction action = localTransaction.getAction(actionIndex);
			if (action.getActionHandle() == 0) {
				FevLocalTransactionAddFormAction addFormAction = (FevLocalTransactionAddFormAction) action;
				topLevelDataEntryForm = addFormAction.getTopLevelDataEntryForm();
				if (topLevelDataEntryForm == null) {
					Log.fatal("Add action not found in post transaction");
				}

				copyOfPostedForm = addFormAction.isCopyOfPostedForm();
				formDescription = addFormAction.getFormDescription();
				break;
			}

		}
		if (!invalid) {

			FevString formCode = topLevelDataEntryForm.getFormCode();
			// On success the form set takes the posted code, the form stops being new, and the
			// form set clerk's manager, the form set clerk and this clerk all move to the reply's
			// database version.
			this.getParentFormSet().setFormCode(formCode);

			topLevelDataEntryForm.setNewForm(false);

			dataEntryFormSetClerk.getManager().setDBVersion(processLocalTransactionRequest.getRequestDBVersion());

			dataEntryFormSetClerk.setDBVersion(processLocalTransactionRequest.getRequestDBVersion());
			this.setDBVersion(processLocalTransactionRequest.getRequestDBVersion());

			if (topLevelDataEntryForm.isDirectorForm() && !topLevelDataEntryForm.isNewForm()) {
				FevCode directorCode = topLevelDataEntryForm.getFevCodeField();

				// The director code is parsed as an integer. Director info is reloaded only when
				// it matches the director currently logged in, so posting another director's form
				// leaves the session unchanged.
				int directorNumber = Integer.valueOf(directorCode.getDataString().toString());

				if (directorNumber == FevLocalMain.getLocalMain().getDirectorInfo().getDirectorNumber()) {
					FevLocalMain.getLocalMain().getDirectorInfo().loadDirectorInfoFromDirectorForm(topLevelDataEntryForm);
				}
			}

			this.setDBVersion(processLocalTransactionRequest.getRequestDBVersion());

			boolean postAndNew = processLocalTransactionRequest.isPostAndNew();
			// For post-and-new, the selection page is asked to open a new form at the same
			// position and scale as this form set.
			if (postAndNew) {
				parentSelectionPage.setNewFormRequired(postAndNew);
				parentSelectionPage.setNewFormPosition(position);
				parentSelectionPage.setNewFormScaleFactor(scaleFactor);
			}

			// Posting the logged-in director's own group form replaces the on-login statement and
			// sends a period change to the office clerk. It then returns STATE_EXITING, which
			// skips the reloads and the posted sound below.
			if (topLevelDataEntryForm.isDirectorGroupForm()) {
				FevPatternText directorGroupCode = (FevPatternText) FevLocalMain.getLocalMain().getDirectorForm()
						.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_DIRECTOR_GROUP_CODE_LABEL);
				if (directorGroupCode.getPatternTextString().equals(topLevelDataEntryForm.getFormCode())) {
					FevProcedureStatement onLoginFormProcedureStatement = topLevelDataEntryForm
							.getDirectorGroupFormLoginProcedureField().getProcedureStatement();
					FevLocalMain.getLocalMain().modifyOnLoginStatement(onLoginFormProcedureStatement);

					FevLocalMain.getLocalMain().getFevOffice().getFevClerk()
							.processEvent(new FevPeriodChangeEvent(FevLocalMain.getLocalMain().getCurrentPeriodRef()));

					return STATE_EXITING;
				}

			}

			// Automated runs skip all reloading and the sound. Without a selection page the report
			// is rerun and the form set shredded. With one, that page is reloaded and shredded,
			// and then every other selection page showing or depending on this form type is sent a
			// reload command.
			if (!eventHandler.isAutomated()) {
				if (parentSelectionPage == null) {
					dataEntryFormSetClerk.rerunReportAndShredTheFormSet();

				} else {
					// reload the other selection pages that show or depend on this form type

					dataEntryFormSetClerk.reloadDisplayListAndShredTheFormSet();

					FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();

					ArrayList<FevDataEntryFormSetSelectionPage> dataEntryFormSetSelectionPagesForFormType = fevOffice
							.getDataEntryFormSetSelectionPagesWithOrDependentOnGivenFormType(
									parentSelectionPage.getFormType(),
									this.getTopLevelDataEntryForm().getDBState());

					FevString startingActionButtonIDOfDisplayedFormSetSelectionPage = parentSelectionPage
							.getStartingActionButtonID();

					FevCommandEvent reloadEvent = new FevCommandEvent(FevEvent.COMMAND_RELOAD);
					for (FevDataEntryFormSetSelectionPage dataEntryFormSetSelectionPageForFormType : dataEntryFormSetSelectionPagesForFormType) {

						// Pages are matched by starting action button id, so the page already
						// reloaded above does not get a second reload.
						if (!dataEntryFormSetSelectionPageForFormType.getStartingActionButtonID()
								.equals(startingActionButtonIDOfDisplayedFormSetSelectionPage)) {
							dataEntryFormSetSelectionPageForFormType.getFevClerk().processEvent(reloadEvent);
						}
					}

				}

				FevSound.playPostedSound();
			}

			return ACCEPT;

		} else {
			// On failure the flags cleared by actualPost are restored: the form is not posted, its
			// copy flag is put back and it is marked unfinished. Automated runs just reject.
			topLevelDataEntryForm.setPosted(false);
			topLevelDataEntryForm.setCopyOfPostedForm(copyOfPostedForm);
			topLevelDataEntryForm.setUnfinished(true);
			if (eventHandler.isAutomated()) {
				return REJECT;
			} else {
				// Interactive failure stores the server's messages on the form, shows the
				// server-errors memo, puts the selection page clerk into STATE_OPEN and returns
				// the form to data entry.
				getTopLevelDataEntryForm().replaceOrAddEditingMessagesIntoInstanceProperties(editingMessages);

				FevLayoutMemo memo = new FevLayoutMemo(this.getParentFormSet(), "serverCannotPostDueToErrorsMemo");

				getParentFormSet().displayMemo(memo, 8);
				if (parentSelectionPage != null) {
					parentSelectionPage.getFevClerk().setMachineStateExplicitly(STATE_OPEN);
				}
				return STATE_DATA_ENTRY;
			}
		}
	}

	protected int handleVoidTransactionReply(FevProcessLocalTransactionCentralRequest processLocalTransactionRequest) {
		// Unlike the post reply, the assignment is halted inside the actual handler on each of its
		// returning paths, not in a finally block.
		int returnCode = actualHandleVoidTransactionReply(processLocalTransactionRequest);

		FevLocalFrame.setNormalCursor();
		return returnCode;

	}

	private int actualHandleVoidTransactionReply(FevProcessLocalTransactionCentralRequest processLocalTransactionRequest) {
		FevLocalTransaction localTransaction = processLocalTransactionRequest.getClientTransaction();
		// A void transaction must contain no add action. Finding one is logged as fatal.
		for (int actionIndex = 0; actionIndex < localTransaction.getNumberActions(); actionIndex++) {
			FevLocalTransactionAction action = localTransaction.getAction(actionIndex);
			if (action.getActionHandle() == 0) {
				Log.fatal("Void reply cannot have an add action");
			}
		}

		FevClientTransactionActionReply[] actionReplies = processLocalTransactionRequest.getReplies();

		boolean invalid = false;
		FevEditingMessages editingMessages = new FevEditingMessages();
		// Every invalid reply contributes its messages; no break is taken, unlike the post reply.
		for (FevClientTransactionActionReply actionReply : actionReplies) {
			if (!actionReply.isValid()) {
				invalid = true;
				editingMessages = editingMessages.addEditingMessages(actionReply.getEditingMessages());
			}
		}

		FevDataContainer fevDataContainer = null;

		boolean copyOfPostedForm = false;
		FevString formDescription = null;

		// A rejected void clears the voided flag set by actionVoid, shows the server-errors memo
		// and halts the assignment.
		if (invalid) {
			getTopLevelDataEntryForm().setVoided(false);
			getTopLevelDataEntryForm().replaceOrAddEditingMessagesIntoInstanceProperties(editingMessages);
			FevLayoutMemo memo = new FevLayoutMemo(this.getParentFormSet(), "serverCannotPostDueToErrorsMemo");
			this.getParentFormSet().displayMemo(memo, 8);
			haltAssignment(processLocalTransactionRequest.getAssignmentStaffer());
			return REJECT;
		}

		// On success the database version is propagated as for a post, and the form set's display
		// list is reloaded and the set shredded.
		FevDataEntryFormSetClerk dataEntryFormSetClerk = (FevDataEntryFormSetClerk) getParentFormSet().getFevClerk();
		dataEntryFormSetClerk.getManager().setDBVersion(processLocalTransactionRequest.getRequestDBVersion());

		dataEntryFormSetClerk.setDBVersion(processLocalTransactionRequest.getRequestDBVersion());
		this.setDBVersion(processLocalTransactionRequest.getRequestDBVersion());

		dataEntryFormSetClerk.reloadDisplayListAndShredTheFormSet();

		FevSound.playPostedSound();

		haltAssignment(processLocalTransactionRequest.getAssignmentStaffer());
		setDBVersion(processLocalTransactionRequest.getRequestDBVersion());
		return ACCEPT;

	}

	protected int actionVoid(FevEvent fevEvent) {
		// The reply to the parent form set clerk's confirmation memo removes that memo and makes
		// this clerk the set's active sub clerk again; a refusal voids nothing.
		if (fevEvent.isConfirmationEvent()) {
			getParentFormSet().getFevClerk().removeConfirmationMemo();
			getParentFormSet().getFevClerk().setActiveSubClerk(this);
			if (!FevConfirmationEvent.getConfirmationEvent(fevEvent).isConfirmed()) {
				return ACCEPT;
			}
		}

		// The form is marked voided before the server answers. A rejected reply clears the flag
		// again.
		FevTopLevelDataEntryForm topLevelDataEntryForm = getTopLevelDataEntryForm();
		topLevelDataEntryForm.setVoided(true);

		FevLocalTransaction localTransaction = new FevLocalTransaction();
		// Unlike a post, the period index comes from the global database state, not from the form.
		localTransaction.setPeriodIndex(FevLocalMain.getLocalMain().getDBState().getPeriodIndex());

		// set void flag
		localTransaction.voidDataForm(topLevelDataEntryForm);
		FevString jobDescription = FevString.format("Process a void transaction [%s,%s]",
				topLevelDataEntryForm.getFormType(), topLevelDataEntryForm.getFormCode());
		// Sends the void with postAndNew false. The void sound plays when the request is sent,
		// before any reply.
		startAssignment(FevFormeverDepartment.FILING_DEPARTMENT, jobDescription)
			.writeClientTransaction(localTransaction, VOID_REQUEST, false);

		FevSound.playVoidSound();
		return STATE_WAITING;
	}

	@Override
	public int actionInput(FevEvent fevEvent) {
		// Memos and any pending confirmation are cleared on every keystroke, even one that is
		// rejected.
		FevTopLevelDataEntryForm form = getTopLevelDataEntryForm();
		this.clerkedPanel.removeMemo();
		this.removeConfirmationMemo();

		// Input is relayed only to unlocked forms that are new or are copies of posted forms. For
		// example, an unlocked posted original that is not a copy rejects every keystroke. The
		// panel is repainted after each relayed input.
		if (!form.isLocked() && (form.isCopyOfPostedForm() || form.isNewForm())) {
			if (form.isDirectorForm()) {
			}
			int returnCode = actionRelay(fevEvent);
			this.clerkedPanel.repaint();
			return returnCode;
		} else {
			return REJECT;
		}
	}

	public FevField getFocusField() {
		// Requires an active sub clerk. A text button with focus yields null, and any other
		// non-field panel is logged as fatal.
		FevClerk clerk = getActiveSubClerk();
		FevClerkedPanel clerkedPanel = clerk.getClerkedPanel();
		if (clerkedPanel instanceof FevTextButton)
			return null;
		if (!(clerkedPanel instanceof FevFieldPanel)) {
			Log.fatal("Expecting FevFieldPanel. Found: %s", clerkedPanel.getClass());
		}

		FevFieldPanel fieldPanel = (FevFieldPanel) clerkedPanel;
		return fieldPanel.getField();

	}

	public FevFieldPanelClerk getFieldPanelClerkWithFocus() {
		// verify active sub clerk is a FevFieldPanelClerk
		FevClerk clerk = getActiveSubClerk();
		if (!(clerk instanceof FevFieldPanelClerk)) {
			Log.fatal("Expecting FevFieldPanelClerk. Found: %s", clerk.getClassName());
		}
		return (FevFieldPanelClerk) clerk;
	}

	private int actionTurnFormOver(FevEvent fevEvent) {
		return ACCEPT;
	}

	protected int actionMove(FevEvent fevEvent) {
		// The event is cast to FevCommandEvent, so a move action must carry a command event. Up
		// and down both pass the wheel click count unchanged, so the scroll direction comes from
		// its sign. Page moves are fixed steps of -10 and 10.
		FevCommandEvent commandEvent = (FevCommandEvent) fevEvent;
		int command = fevEvent.getEventCommand();

		switch (command) {
		case FevEvent.NAV_VISIBLE_UP:
			getTopLevelDataEntryFormPanel().moveVisibleItems((commandEvent.getNumberWheelClicks()));
			break;

		case FevEvent.NAV_VISIBLE_DOWN:
			getTopLevelDataEntryFormPanel().moveVisibleItems((commandEvent.getNumberWheelClicks()));
			break;

		case FevEvent.NAV_VISIBLE_PAGE_UP:
			getTopLevelDataEntryFormPanel().moveVisibleItems(-10);
			break;

		case FevEvent.NAV_VISIBLE_PAGE_DOWN:
			getTopLevelDataEntryFormPanel().moveVisibleItems(10);
			break;

		default:
			Log.fatal( "Unknown navigation command: %d(%s)", command, FevEvent.eventCommandDescription( command ) );
		}
		// The scroll thumb is updated after every move so that it matches the new visible range.
		getTopLevelDataEntryFormPanel().getScrollBar().updateThumb();
		return ACCEPT;
	}

	protected int actionTimer(FevEvent fevEvent) {
		// Each timer tick is passed straight to the panel's data-entry timer handler.
		getTopLevelDataEntryFormPanel().handleDataEntryTimerTickerTick();

		return ACCEPT;
	}

	protected int actionActionKey(FevEvent fevEvent) {
		// Like a button click in data-entry state, a result of 0 while the machine is waiting
		// becomes STATE_WAITING, so an action key that started a request keeps the clerk waiting.
		int returnCode = getTopLevelDataEntryFormPanel().handleActionKey(fevEvent);
		if (returnCode == 0 && this.getCurrentMachineState() == STATE_WAITING) {
			return STATE_WAITING;
		} else {
			return returnCode;
		}
	}

	protected int actionTranslateStateClick(FevEvent fevEvent) {
		// The wait cursor is reset in the finally block, so it is restored on every return path,
		// including relays.
		FevLocalFrame.setWaitCursor();
		try {
			if (getActiveSubClerk() == null) {
				getTopLevelDataEntryFormPanel().clearFocus();
				return ACCEPT;
			} else if (getActiveSubClerk().getClerkedPanel() instanceof FevInputPanel) {
				FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(fevEvent);

				FevLayoutReturnInfo layoutReturnInfo = getTopLevelDataEntryFormPanel()
						.handleMouseReleasedEvent(mouseEvent);
				if (layoutReturnInfo != null) {
					// A request to wait for an assignment is checked before termination. After it,
					// a null layout result or a terminating layout returns STATE_EDIT.
					if (layoutReturnInfo.isWaitForAssignmentFinishEvent()) {
						return STATE_WAITING;
					}

				}

				if (layoutReturnInfo == null || layoutReturnInfo.isTerminateLayout()) {
					return STATE_EDIT;
				}

				// Valid editing messages add an undo snapshot and accept. Invalid ones play the
				// error sound and reject, without storing the messages on the form as show-back
				// clicks do.
				FevEditingMessages editingMessages = layoutReturnInfo.getEditingMessages();
				if (editingMessages.isValid()) {
					this.getTopLevelDataEntryFormPanel().addToUndoRedoStack();
					return ACCEPT;
				} else {
					FevSound.playErrorSound();
					return REJECT;
				}
			} else {
				return actionRelay(fevEvent);
			}
		} finally {
			FevLocalFrame.setNormalCursor();
		}

	}

	protected int actionTranslateStateInput(FevEvent fevEvent) {
		FevInputEvent inputEvent = FevInputEvent.getInputEvent(fevEvent);
		// Input goes to the panel's translation pane instead of the panel. Unlike show-back input,
		// the form's editing messages are not cleared. Layout always runs, and the return is 0 for
		// valid input and -1 otherwise.
		FevEditingMessages editingMessages = getTopLevelDataEntryFormPanel().getTranslationPane()
				.handleInputEvent(inputEvent);

		int returnCode = 0;
		if (editingMessages.isValid()) {
			this.getTopLevelDataEntryFormPanel().addToUndoRedoStack();
		} else {
			FevSound.playErrorSound();
			returnCode = -1;
		}

		getTopLevelDataEntryFormPanel().doLayout(editingMessages);

		return returnCode;
	}

}
