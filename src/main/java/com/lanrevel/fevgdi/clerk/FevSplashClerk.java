/*
 * Drives the splash and login screen: a state machine built from a static rule table feeds events
 * to doAction, which dispatches clicks, keystrokes, USB-key characters, notifications and
 * animation ticks to handlers that return ACCEPT, REJECT or the next machine state. Login runs as
 * a chain of reply hooks, each starting the next request on the task assigned to LOGIN_VEMP: open
 * session, then login info, then an optional USB key check, then master forms, then calendar
 * forms. At the end of the chain the task is handed to the office clerk. The private-server path
 * first loads a local database and then logs in through the same chain. Shared fields carry state
 * between these steps: localLoaded switches layout, validation and focus order;
 * centralLocationInfo is used for the multiplexor and error text; the saved login reply supplies
 * the update check; USBKeyInput buffers typed key characters.
 */
package com.lanrevel.fevgdi.clerk;

import com.lanrevel.database.central.indelibase.FevPrivateServerInitializationRunnable;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.director.FevDirectorInfo;
import com.lanrevel.database.common.request.central.FevGetAllMasterFormsInfoCentralRequest;
import com.lanrevel.database.common.request.central.FevGetCalendarFormsCentralRequest;
import com.lanrevel.database.common.request.central.FevGetLoginInfoCentralRequest;
import com.lanrevel.database.common.request.central.FevOpenSessionCentralRequest;
import com.lanrevel.database.common.request.central.FevStartPrivateServerCentralRequest;
import com.lanrevel.database.common.request.central.FevVerifyUSBKeyCentralRequest;
import com.lanrevel.database.common.request.notification.FevAssignmentNotificationMessage;
import com.lanrevel.database.local.FevLocalLoginInfo;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.database.versionedlists.FevVersionedFormList;
import com.lanrevel.fev.blobstuff.FevBlobDB;
import com.lanrevel.fev.editor.dataentry.text.FevGenericStatefulTextEditor;
import com.lanrevel.fev.editor.editspec.ancillary.FevPasswordEditSpec;
import com.lanrevel.fev.editor.editspec.fixed.FevLabelEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevforms.FevCalendarDataEntryForm;
import com.lanrevel.fevgdi.animator.FevAnimator;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevAssignmentNotificationEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEnterPrivateLoginEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.event.fevevent.FevVersionedEvent;
import com.lanrevel.fevgdi.event.fevevent.animation.FevCycleAnimationEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevGlassPane;
import com.lanrevel.fevgdi.fevguicomponent.FevLabel;
import com.lanrevel.fevgdi.fevguicomponent.FevTextCursorPane;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevgdi.splash.FevSplash;
import com.lanrevel.fevgdi.splash.FevSplashTranslucentPanel;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.fevmain.initialization.FevInstanceDirectory;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localcloud.FevCentralLocationInfo;
import com.lanrevel.localcloud.FevUSBKeyIDParser;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class FevSplashClerk extends FevClerk {

	/**
	 * Identifies the animator created in handleCloudLogin to drive the login working indicator.
	 */
	private static final int LOGIN_ANIMATOR_ID = 100;
	
	private boolean centralProblem = false;
	/**
	 * Set true only by handleStartPrivateServerReply. After that, STATE_LOGIN shows the local
	 * layout, the password length is not checked, the reserved private account name is allowed,
	 * and up/down focus moves skip the account-name pane.
	 */
	private boolean localLoaded = false;
	private FevString lastAccountNameUsed;
	/**
	 * Set by handlePrivateServerDatabaseLoad or handleCloudLogin. Later used to build the local
	 * multiplexor, to resolve error message text in handleError and to supply the IP address saved
	 * after login.
	 */
	private FevCentralLocationInfo centralLocationInfo;
	/**
	 * Stored by handleLoginRequestReply. continueLoginProcess reads its update flag and assets, so
	 * that reply must arrive first, including on the USB key path.
	 */
	private FevGetLoginInfoCentralRequest getLoginInfoCentralRequest;
	/**
	 * Reset by getUSBKeyEntry, appended to by actionUSBKeyInput, then parsed and sent by
	 * handleUSBEntryReturn.
	 */
	private StringBuilder USBKeyInput;
	/**
	 * Non-null only while the login animation runs; stopLoginWorkingAnimator stops it and clears
	 * the field.
	 */
	private FevAnimator loginWorkingAnimator;


	// member functions
	public FevSplashClerk(FevSplash splash) {
		super(splash);
		// The machine is built from the static rules table, then forced into STATE_DISPLAY.
		setFevStateMachine(new FevStateMachine(this, rules, this));
		setMachineStateExplicitly(STATE_DISPLAY);
		// The DB version is only recorded later, in handleOpenSessionReply, once a session exists.
		requiresDBVersion = false;
	}

	public FevSplash getSplash() {
		// The cast below runs whatever the check finds, so the clerked panel must be a FevSplash.
		if (!(super.clerkedPanel instanceof FevSplash)) {
			Log.fatal("Expecting FevSplash, found %s",
					super.clerkedPanel.getClass());
		}
		return (FevSplash) super.clerkedPanel;
	}

	@Override
	public FevString getName() {
		return new FevString("SplashClerk");
	}

	@Override
	public FevString getDesc() {
		return new FevString("Splash Clerk ");
	}

	@Override
	public void startDrag() {
		// ok
	}

	@Override
	protected void drag(int x, int y) {
		// ok
	}

	@Override
	protected void stopDrag() {
		// ok
	}

	/**
	 * STATES
	 */

	@Override
	public void clerkStateHasChanged(int previousState) {
		// Maps each machine state to a splash layout. STATE_LOGIN picks the local or cloud layout
		// from localLoaded. State 18 is the value getUSBKeyEntry returns. The waiting and
		// updating-code states leave the display unchanged, and any other state is logged as
		// fatal.
		switch (this.getCurrentMachineState()) {
		case STATE_FEVOFFICE:
			getSplash().enterFevOfficeState();
			break;
		case STATE_LOGIN:
			if (localLoaded) {
				getSplash().enterLocalLoginState();
			} else {
				getSplash().enterLoginState();
			}
			break;
		case STATE_WAITING:
			break;
		case STATE_DISPLAY:
			getSplash().enterWelcomeState();
			break;
		case 18:
			getSplash().enterUSBEntryState();
			break;
		case STATE_UPDATING_CODE:
			break;

		default:
			Log.fatal("Clerk : " + this.getDesc() + " Changing to Unknown state "
					+ FevClerk.stateDesc(this.getCurrentMachineState()));
		}
	}

	/**
	 * 
	 * Rules and constraints - begin
	 */

	static FevStateRule[] rules = new FevStateRule[] {
			new FevStateRule(7, 30006, 7, 11100),
			new FevStateRule(7, 30057, 7, 17900),
			new FevStateRule(20, 60000, 20, 15000),
			new FevStateRule(20, 40002, 20, 15000),
			new FevStateRule(20, 30006, 20, 11100),
			new FevStateRule(20, 30039, 20, 19000),
			new FevStateRule(18, 60000, 18, 15000),
			new FevStateRule(29, 60000, 29, 15000),
			new FevStateRule(22, 30032, 22, 19500),
			new FevStateRule(22, 30033, 22, 19600),
			new FevStateRule(22, 30039, 22, 19000),
	};

	/*
	 * Rules and constraints - end
	 */


	@Override
	public int doAction(int action, FevEvent e) {
		/*
		 * Let the superclass handle the action first
		 */
		int result = super.doAction(action, e);
		// The superclass gets the first chance at every action; only an UNHANDLED result falls
		// through to the splash-specific handlers below.
		if (result != UNHANDLED) {
			return result;
		}
		switch (action) {
		case ACTION_RELOAD:
			return actionReload(e);
		case ACTION_INPUT:
			return actionInput(e);
		case ACTION_CLICK:
			return actionClick(e);
		case ACTION_ENTER_PRIVATE_LOGIN:
			return actionEnterPrivateLogin(e);
		case ACTION_NOTIFICATION:
			return actionNotification(e);
		case ACTION_ANIMATION_CYCLE:
			return actionAnimationCycle(e);
		case 5018:
            return actionUSBKeyInput(e);
		case 5029:
			return actionUpdatingCodeInput(e);
		}
		return UNHANDLED;
	}

	protected int actionReload(FevEvent e) {
		// Restarts the cloud login with whatever account name is currently in the pane.
		return handleCloudLogin();
	}
	
	@Override
	protected int actionNotification(FevEvent e) {
		// The notification's message ID and parameter map are resolved against the splash message
		// layout, with proxies substituted, and the result is shown as the login progress text.
		FevAssignmentNotificationEvent aNE = FevAssignmentNotificationEvent.getAssignmentNotificationEvent(e);
		FevAssignmentNotificationMessage m = (FevAssignmentNotificationMessage) aNE.getNotification();
		String messageID = m.getMessageID();
		HashMap<FevString, FevString> proxyMap = m.getParameters();
		FevString progressMessage = 
				FevLayoutScriptManager.getMessageTextWithProxiesReplacedImmediately(
						FevSplash.getMessageLayoutID(), messageID, proxyMap);
		getSplash().displayLoginInstructions(progressMessage);
		return ACCEPT;
	}

	protected int actionAnimationCycle(FevEvent e) {
		FevCycleAnimationEvent animationEvent = FevCycleAnimationEvent.getCycleAnimationEvent(e);
		
		// Each animator cycle gives a new value; the indicator is moved to it and repainted so the
		// frame becomes visible.
		int cycleValue = animationEvent.getCycleValue();
		
		getSplash().setWorkingIndicatorPosition(cycleValue);
		getSplash().repaint();
		return ACCEPT;
	}

	protected int actionClick(FevEvent e) {
		FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(e);
		FevPanel p = mouseEvent.getSourcePanel();
		FevSplash splash = getSplash();
		// A click on a text cursor pane is treated as a click on its parent, so the cursor overlay
		// does not hide the field underneath.
		if (p instanceof FevTextCursorPane) {
			p = p.getFevGDIParent();
		}
		// Hit-tests the three field areas in order; the first match gets focus and a cursor placed
		// at the click point. A click outside all three is still accepted and changes nothing.
		if (p instanceof FevSplashTranslucentPanel) {
			// we're trying to set the cursor
			FevPoint mousePoint = mouseEvent.getMousePoint();
			if (splash.isInAccountNameBoundary(mousePoint)) {
				splash.setFocusOnAccountNamePane();
				splash.setCursorInFocusPane(mouseEvent);
				return ACCEPT;
			}
			if (splash.isInDirectorNumberBoundary(mousePoint)) {
				splash.setFocusOnDirectorNumberPane();
				splash.setCursorInFocusPane(mouseEvent);
				return ACCEPT;
			}
			if (splash.isInPasswordBoundary(mousePoint)) {
				splash.setFocusOnPasswordPane();
				splash.setCursorInFocusPane(mouseEvent);
				return ACCEPT;
			}
			return ACCEPT;
		}
		// during a new installation the login error display is left on
		if (!FevLocalMain.getLocalMain().isNewInstallation()) {
			getSplash().turnOffLoginErrorDisplay(false);
		}

		// Door pictures: the login label returns STATE_LOGIN, which switches to the login layout,
		// and the single-director label starts the private-server database load.
		if (panelIsLoginSingleDirectorChoice(p)) {
			FevLabel localSplashDoorPicture = getDoorPictureOfPanel(p);
			FevString doorPictureID = localSplashDoorPicture.getIDString();
			if (doorPictureID.equals("ChooseLoginLabel")) {
				return STATE_LOGIN;
			} 
			if (doorPictureID.equals("ChooseSingleDirectorModeLabel")) {
				getSplash().invalidate();
				return handlePrivateServerDatabaseLoad();
			}
			Log.fatal("Unexpected door picture ID: %s", doorPictureID);
		} else if (p.getIDString().equals("AccountName")) {
			getSplash().setFocusOnAccountNamePane();
			getSplash().setCursorInFocusPane(mouseEvent);
		} else if (p.getIDString().equals("DirectorNumber")) {
			getSplash().setFocusOnDirectorNumberPane();
			getSplash().setCursorInFocusPane(mouseEvent);
		} else if (p.getIDString().equals("Password")) {
			getSplash().setFocusOnPasswordPane();
			getSplash().setCursorInFocusPane(mouseEvent);
		} else if (p.getIDString().equals("Back")) {
			return STATE_DISPLAY;
		} else if (p.getIDString().equals("Retry")) {
			getSplash().setShowBackButton(true);
			getSplash().enterLoginState();
			getSplash().setFocusOnPasswordPane();
		}

		return ACCEPT;

	}

	/**
	 * True only for the two door label IDs handled in actionClick.
	 */
	public boolean panelIsLoginSingleDirectorChoice(FevPanel p) {
		return p.getIDString().equals("ChooseLoginLabel")
				|| p.getIDString().equals("ChooseSingleDirectorModeLabel");

	}

	/**
	 * Walks up the GDI parent chain from p and returns the first FevLabel, which may be p itself.
	 * It returns null for the office panel, for Back, or when a glass pane or the splash is
	 * reached first. The loop has no end test of its own, so the chain must reach one of those
	 * types.
	 */
	public FevLabel getDoorPictureOfPanel(FevPanel p) {
		if (p.isFevOffice()) {
			return null;
		}
		if (p.getIDString().equals("Back")) {
			return null;
		}
		FevPanel parent;
		FevPanel testPanel = p;
		while (true) {
			if (testPanel instanceof FevLabel) {
				break;
			}
			if (testPanel instanceof FevGlassPane) {
				return null;
			}
			if (testPanel instanceof FevSplash) {
				return null;
			}
			parent = testPanel.getFevGDIParent();
			testPanel = parent;
		}
		return (FevLabel) testPanel;
	}
	
	protected int actionUSBKeyInput(FevEvent e) {
		FevInputEvent fevEvent = FevInputEvent.getInputEvent(e);
        // An input of type 60013 ends the entry; every other input must be a ModHex character.
        boolean enterCharacter = fevEvent.getInputType() == 60013;
		// A character that is neither the end marker nor ModHex ends the entry at once as a
		// failure, which halts the login task.
		if (!enterCharacter && !FevUSBKeyIDParser.isModHex(fevEvent.getInputChar())) {
		    return handleUSBEntryReturn(false);
		}
		// Created lazily in case input arrives before getUSBKeyEntry has reset the buffer.
		if (USBKeyInput == null) {
			USBKeyInput = new StringBuilder();
		}
		if (enterCharacter) {
            return handleUSBEntryReturn(true);
         }
		
		USBKeyInput.append(fevEvent.getInputChar().getChar());
		return 0;
	}

	// any input while the update notice is shown exits the program
	protected int actionUpdatingCodeInput(FevEvent e) {
		System.exit(0);
		return ACCEPT;
	}



	
	@Override
	protected int actionInput(FevEvent e) {
		/*
		 * User pressed a key or issued a command.
		 */
		// a central problem input goes back to the welcome state unless the local database is loaded
		if (e.getEventHandle() == FevEvent.EVENT_HANDLE_INPUT) {
			// Ctrl-Shift-Right returns to the welcome screen, but only before the local database
			// is loaded; it is checked before the error display is cleared.
			FevInputEvent iE = FevInputEvent.getInputEvent(e);
			if (iE.getInputType() == FevInputEvent.INPUT_CTL_SHIFT_RIGHT && !localLoaded) {
				return STATE_DISPLAY;
			}
		}
		getSplash().turnOffLoginErrorDisplay(false);

		int command = 0;
		int inputType = 0;
		FevInputEvent iE = null;
		// Command events have no input event, so iE stays null. Unless the command is a navigation
		// command, the code below skips editing and ends in REJECT.
		if (e.getEventHandle() == FevEvent.EVENT_HANDLE_INPUT) {
			iE = FevInputEvent.getInputEvent(e);
			inputType = iE.getInputType();
			command = iE.getEventCommand();
		} else { // some sort of command
			command = e.getEventCommand();
			inputType = -1;
		}

		FevSplash splash = getSplash();

		// Enter submits the login. A validation failure has already shown its own message, so the
		// input is simply rejected. Otherwise the reserved private account goes to the local login
		// and any other name goes to the cloud login.
		if (inputType == FevInputEvent.INPUT_ENTER) {
			if (isLoginInfoSyntacticallyValid()) {
				if (isLocalAccount()) {
					return handleLoginToLocal();
				}
				return handleCloudLogin();
			} else {
				return REJECT;
			}
		}
		// Next and down call move(true); previous and up call move(false).
		if (command == FevEvent.NAV_NEXT || inputType == FevInputEvent.INPUT_DOWN) {
			return move(true);
		}
		if (command == FevEvent.NAV_PREVIOUS || inputType == FevInputEvent.INPUT_UP) {
			return move(false);
		}
		if (iE != null) {
			splash.clearLoginErrorMessage();

			if (getSplash().isGettingAccountName()) {
				FevLabelEditSpec editSpec = new FevLabelEditSpec(32);
				FevStatefulText currentStatefulText =  getSplash().getAccountNameStatefulText();

				// On a new installation the first keystroke starts from empty text, replacing the
				// prefilled account name.
				if ( FevLocalMain.getLocalMain().isNewInstallation() && getSplash().isFirstInputEvent() ) {
					currentStatefulText = new FevStatefulText(FevString.EMPTY,0);
					splash.setFirstInputEvent(false);
				}
				FevGenericStatefulTextEditor fTE = new FevGenericStatefulTextEditor(currentStatefulText, editSpec);
				FevEditingMessages eM = fTE.handleInputEvent(iE);
				// The edited text is stored before the error check, so it stays in the pane even
				// when the error sound plays.
				getSplash().setAccountNameStatefulText(fTE.getStatefulText());
				if (eM.hasError()) {
					FevSound.playErrorSound();
					return REJECT;
				}

			} else if (getSplash().isGettingDirectorNumber()) {
				// The edited director number is kept only if it is all digits and at most 4
				// characters. It is stored after the check, so a rejected edit leaves the old
				// text; for example, "12a" or "12345" is rejected.
				FevLabelEditSpec editSpec = new FevLabelEditSpec(4);
				FevGenericStatefulTextEditor fTE = new FevGenericStatefulTextEditor(getSplash().getDirectorNumberStatefulText(), editSpec);
				FevEditingMessages eM = fTE.handleInputEvent(iE);
				FevStatefulText statefulText = fTE.getStatefulText();
				Iterator<FevChar> iterator = statefulText.getText().iterator();
				boolean hasNonNumeric = false;
				while (iterator.hasNext()) {
					FevChar c = iterator.next();
					if (!c.isDigit()) {
						hasNonNumeric =true;
						break;
					}			
				}
				if (eM.hasError() || hasNonNumeric || statefulText.length() > 4) {
					FevSound.playErrorSound();
					return REJECT;
				}	
				splash.setDirectorNumberStatefulText(statefulText);


			} else if (getSplash().isGettingPassword()) {
				// The password is stored only when the editor reports no error.
				FevPasswordEditSpec editSpec = new FevPasswordEditSpec();
				FevGenericStatefulTextEditor fTE = new FevGenericStatefulTextEditor(getSplash().getPasswordStatefulText(), editSpec);
				FevEditingMessages eM = fTE.handleInputEvent(iE);
				if (eM.hasError()) {
					FevSound.playErrorSound();

					return REJECT;
				}
				splash.setPasswordStatefulText(fTE.getStatefulText());
			} else {
				return REJECT;
			}
			return ACCEPT;
		}
		return REJECT;
	}
	
	private boolean isLocalAccount() {
		FevSplash splash = getSplash();
		// Uses exact equality with the reserved private-server name, whereas validation below uses
		// humanEquals.
		return splash.getAccountNameStatefulText().getText().equals(FevLocalMain.PRIVATE_SERVER_ACCOUNT_NAME.getName());
	}

	private boolean isLoginInfoSyntacticallyValid() {
		FevSplash splash = getSplash();

		isLocalAccount();
		
		// Checks run in order and the first failure shows its message. For example, a 3-character
		// password in cloud mode reports passwordTooShort even if the other fields are empty.
		if (splash.getPasswordStatefulText().getText().length() < 6 && !localLoaded) {
			getSplash().displayLoginErrorMessageFromMessageID("passwordTooShort");
			return false;
		}
		if (splash.getDirectorNumberStatefulText().getText().length() == 0) {
			getSplash().displayLoginErrorMessageFromMessageID("directorNumberMissing");
			return false;
		}
		if (splash.getAccountNameStatefulText().getText().length() == 0) {
			getSplash().displayLoginErrorMessageFromMessageID("accountNameMissing");
			return false;
		}
		// The reserved private account is refused until the local database has been loaded.
		if (splash.getAccountNameStatefulText().getText().humanEquals(FevLocalMain.PRIVATE_SERVER_ACCOUNT_NAME.toFevString())
				&& !localLoaded) {
			getSplash().displayLoginErrorMessageFromMessageID("cannotUseLocalAccountForCloudLogin");
			return false;
		}
		return true;
	}

	/**
	 * Dispatches on the focused field; move(true) comes from next/down. Reaching the end with no
	 * field focused is logged as fatal.
	 */
	private int move(boolean arrowUp) {
		if (getSplash().isGettingAccountName()) {
			return moveFromAccountNamePane(arrowUp);
		} else if (getSplash().isGettingDirectorNumber()) {
			return moveFromDirectorNumberPane(arrowUp);
		} else if (getSplash().isGettingPassword()) {
			return moveFromPasswordPane(arrowUp);
		}
		Log.fatal("Shouldn't get here");
		return REJECT;
	}

	/**
	 * From the account name, true moves focus to the director number and false moves it to the
	 * password.
	 */
	private int moveFromAccountNamePane(boolean arrowUp) {
		if (arrowUp) {
			getSplash().setFocusOnDirectorNumberPane();
		} else {
			getSplash().setFocusOnPasswordPane();
		}
		return ACCEPT;
	}

	/**
	 * In local mode both directions go to the password, so focus only cycles between the director
	 * number and the password.
	 */
	private int moveFromDirectorNumberPane(boolean arrowUp) {
		if (arrowUp) {
			getSplash().setFocusOnPasswordPane();
		} else {
			if (localLoaded) {
				getSplash().setFocusOnPasswordPane();
			} else {
			getSplash().setFocusOnAccountNamePane();
			}
		}
		return ACCEPT;
	}

	/**
	 * In local mode both directions go to the director number, skipping the account-name field.
	 */
	private int moveFromPasswordPane(boolean arrowUp) {
		if (arrowUp) {
			if (localLoaded) {
				getSplash().setFocusOnDirectorNumberPane();
			} else {
			getSplash().setFocusOnAccountNamePane();
			}
		} else {
			getSplash().setFocusOnDirectorNumberPane();
		}
		return ACCEPT;
	}
	/**
	 * 
	 * @param e
	 *            Main event.
	 * 
	 * @return The next state.
	 * 
	 */

	private int actionEnterPrivateLogin(FevEvent e) {
		// Starts the private server on a new thread, using the director number and password
		// currently in the panes; the clerk waits meanwhile.
		Log.info("STARTING PRIVATE SERVER LOGIN");
		FevMain.stopWatch.start();
		FevLocalMain.getLocalMain().setLocalMode(600);
		
		int directorNumber = getSplash().getDirectorNumber();
		FevString password = getSplash().getPasswordStatefulText().getText();
		FevStartPrivateServerCentralRequest startPrivateServerCentralRequest = new FevStartPrivateServerCentralRequest(directorNumber, password);
		Thread t = new Thread(new FevPrivateServerInitializationRunnable(startPrivateServerCentralRequest));
		t.start();
		return STATE_WAITING;
	}


	
	/**
	 * Shows the waiting layout and records the private-server location. If that mode is already
	 * running, it shows a notice and enters STATE_UPDATING_CODE. Otherwise it queues an
	 * enter-private-login event on the AWT dispatch thread, so the server is not started inside
	 * the click handler.
	 */
	public int handlePrivateServerDatabaseLoad() {
		getSplash().enterWaitingPrivateServerDatabaseLoadState();
		FevLocalFrame.setWaitCursor();
		centralLocationInfo = FevCentralLocationInfo.getPrivateServerLocation();
		boolean isAlreadyRunningInPrivateServerMode = FevLocalMain.getLocalMain().isFormeverAlreadyRunningInPrivateServerMode();
		if (isAlreadyRunningInPrivateServerMode) {
			getSplash().displayAlreadyRunningNotice();
			return STATE_UPDATING_CODE;
		}
		
		FevLocalMain.getLocalMain().getFevEventHandler().processEventInAWTEventDispatchThread(new FevEnterPrivateLoginEvent(this,
				FevEvent.COMMAND_ENTER_PRIVATE_LOGIN));
		return STATE_DISPLAY;
	
	}

	@Override
	protected int handleStartPrivateServerReply(FevStartPrivateServerCentralRequest startPrivateServerCentralRequest) {
		// Stops the working displays, marks the local database loaded, prefills the reserved
		// account name and returns STATE_LOGIN, which clerkStateHasChanged maps to the local login
		// layout.
		Log.info("LOCAL DATA BASE LOADED");
		stopLoginWorkingAnimator();
		getSplash().stopWorkingIndicator();
		localLoaded = true;
		getSplash().setAccountNameStatefulText(new FevStatefulText(FevLocalMain.PRIVATE_SERVER_ACCOUNT_NAME.getName(), 0));
		FevLocalFrame.setNormalCursor();
		return STATE_LOGIN;
	}

	protected int handleLoginToLocal() {
		Log.info("LOGGING INTO LOCAL ACCOUNT");
		// Relies on centralLocationInfo having been set by handlePrivateServerDatabaseLoad.
		FevLocalMain.getLocalMain().createLocalMultiplexor(centralLocationInfo);
		assignTask(FevVemp.LOGIN_VEMP, new FevString("Logs the local in to private server"), true, 1);
		return STATE_WAITING;
	}

	public int handleCloudLogin() {
		Log.info("STARTING LOGIN PROCEDURE");
		FevMain.stopWatch.start();
		FevLocalFrame.setWaitCursor();
		getSplash().enterWaitingLoginState();
		getSplash().showWorkingIndicator();
		// The cycle animation feeds actionAnimationCycle with positions for the working indicator.
		loginWorkingAnimator = new FevAnimator(this, LOGIN_ANIMATOR_ID);
		loginWorkingAnimator.addCycleAnimation(50, 6);
		loginWorkingAnimator.start();
		FevAccountName name = new FevAccountName(getSplash().getAccountNameStatefulText().getText());
		FevLocalMain.getLocalMain().setLocalMode(601);
		// The location must be set before any error is shown, because handleError resolves message
		// text with centralLocationInfo.
		centralLocationInfo = FevLocalMain.getLocalMain().getFevLocalCloudManagementServices().getCentralLocationInfoForAccount(name);
		FevEditingMessages editingMessages = centralLocationInfo.getEditingMessages();
		// Lookup problems are shown through handleError and the login is rejected before any
		// multiplexor or task is created.
		if (editingMessages.hasMessages()) {
			handleError(editingMessages);
			FevLocalFrame.setNormalCursor();
			return REJECT;
		}
		FevLocalMain.getLocalMain().createLocalMultiplexor(centralLocationInfo);
		FevLocalMain.getLocalMain().setFormeverAccountName(name);
		assignTask(FevVemp.LOGIN_VEMP, new FevString("Logs the local in"), true, 1);
		return STATE_WAITING;
	}
	
	/**
	 * Shows the first resolved message, so at least one message is required. It also clears the
	 * password, restores the local or cloud login layout, redraws the office and stops the
	 * animator.
	 */
	private void handleError(FevEditingMessages editingMessages) {
		FevSplash splash = getSplash();
		splash.enterLoginErrorState();
		splash.displayLoginErrorMessage(editingMessages.getResolvedMessageStrings(centralLocationInfo).get(0));
		splash.setPasswordStatefulText(new FevStatefulText(FevString.EMPTY, 0));
		if ( localLoaded ) {
		  splash.enterLocalLoginState();
		} else {
		  splash.enterLoginState();
		}
		FevLocalMain.getLocalMain().getFevOffice().totallyRedraw();
		stopLoginWorkingAnimator();
	}
	
	/**
	 * Safe to call repeatedly; it does nothing once the field is null.
	 */
	public void stopLoginWorkingAnimator() {
		if (loginWorkingAnimator != null) {
			loginWorkingAnimator.stop();
			loginWorkingAnimator = null;
		}
	}
	
	@Override
	protected int handleOpenSessionReply(FevOpenSessionCentralRequest openSessionRequest) {
		// A director error halts the login task and shows the error; otherwise the login continues
		// on the same assignment.
		if (openSessionRequest.getDirectorErrorMessage() != null) {
			haltAssignment(FevVemp.LOGIN_VEMP);
			FevEditingMessages directorErrorMessage = openSessionRequest.getDirectorErrorMessage();
			handleError(directorErrorMessage);
			FevLocalFrame.setNormalCursor();
			return REJECT;
		}
		FevMain.globalStopWatch.reset();
		FevMain.stopWatch.reset();
		FevSplash splash = getSplash();
		
		splash.displayLoginErrorMessage(new FevString("LOADING DATABASE INTO MEMORY"));
		FevAccountName accountName = new FevAccountName(splash.getAccountNameStatefulText().getText());
		int directorNumber = splash.getDirectorNumber();
		FevString password = splash.getPasswordStatefulText().getText();
		FevClericalAssignment assistant = getAssignmentByAssignee(FevVemp.LOGIN_VEMP);
		FevLocalSessionForCentralService localSession = assistant.getLocalSession();
		// The DB version comes from the session now open, which is why the constructor turned the
		// requirement off.
		setDBVersion(localSession.getDBVersion());
		boolean isMac = FevLocalMain.isMac();
		FevLocalLoginInfo localLoginInfo = new FevLocalLoginInfo(accountName, directorNumber, password, isMac);
		assistant.processLogin(localLoginInfo);
		// The password is read into the login info above, then cleared from the pane.
		splash.setPasswordStatefulText(new FevStatefulText(FevString.EMPTY, 0));
		return STATE_WAITING;
	}
	
	@Override
	protected int handleLoginRequestReply(FevGetLoginInfoCentralRequest getLoginInfoCentralRequest) {
		// Stored before the error check so that continueLoginProcess can read it later.
		this.getLoginInfoCentralRequest = getLoginInfoCentralRequest;
		FevDirectorInfo directorInfo = getLoginInfoCentralRequest.getDirectorInfo();
		// A login error halts the task, shows the message by its ID and returns to STATE_LOGIN.
		if (directorInfo.getLoginErrorMessageID() != null) {
			haltAssignment(FevVemp.LOGIN_VEMP);
			handleError(new FevEditingMessages(FevSplash.getMessageLayoutID(), directorInfo.getLoginErrorMessageID()));
			
			stopLoginWorkingAnimator();
			FevLocalFrame.setNormalCursor();
			return STATE_LOGIN;
		}
		FevLocalMain localMain = FevLocalMain.getLocalMain();
		FevAccountName accountName = new FevAccountName(getSplash().getAccountNameStatefulText().getText());
		// Saves the account name, director number and server IP, then replaces the account name
		// with the one in the director info.
		localMain.updateLocalProperty(accountName, getSplash().getDirectorNumber(), centralLocationInfo.getIpAddressString());
		FevLocalMain.getLocalMain().setLoggedIntoCloud(true);
		FevLocalMain.getLocalMain().setDirectorInfo(directorInfo);
		localMain.setFormeverAccountName(directorInfo.getAccountName());
		FevMain.stopWatch.printElapsedTime("Time for logging in");
		FevMain.stopWatch.reset();
		FevMain.dumpMemorySizes();

		return checkUSBKEy();
	}

	private int checkUSBKEy() {
		FevDirectorInfo directorInfo = FevLocalMain.getLocalMain().getDirectorInfo();
		directorInfo.getUSBKeyID();
		directorInfo.getBackupUSBKeyID();
		// Only directors that require USB validation get the key prompt; others go straight on.
		if (directorInfo.requiresUSBKeyValidation()) {
			return getUSBKeyEntry();
			
		} else {
			return continueLoginProcess();
		}
	}

	private int getUSBKeyEntry() {
		FevSplash splash = getSplash();
		splash.displayUSBInstructions();
		USBKeyInput = new StringBuilder();
		// State 18 is the one clerkStateHasChanged maps to the USB entry layout; the buffer is
		// emptied for the new entry.
		return 18;
	}

    public int handleUSBEntryReturn(boolean charactersPresentAndValid) {
        boolean valid = charactersPresentAndValid;
        if (valid) {
            // First a local check: the ID parsed from the typed text must match the director info.
            // On failure the task is halted, the error is shown and 20 is returned. On success the
            // raw typed text is sent for central verification and 22 is returned.
            String enteredUSBKeyID = FevUSBKeyIDParser.parseIDFromUSBEntry(USBKeyInput.toString());
            FevDirectorInfo directorInfo = FevLocalMain.getLocalMain().getDirectorInfo();
            valid = directorInfo.isUSBKeyIDValid(enteredUSBKeyID);
        }
        if (!valid) {
            haltAssignment(FevVemp.LOGIN_VEMP);
            handleError(new FevEditingMessages(FevSplash.getMessageLayoutID(), "non validation of usbkey"));
            FevLocalFrame.setNormalCursor();
            return 20;
        }
        FevClericalAssignment assignment = getAssignmentByAssignee(FevVemp.LOGIN_VEMP);
        assignment.verifyUSBKey(USBKeyInput.toString());
        return 22;
    }

	@Override
    protected int handleVerifyUSBKeyReply(FevVerifyUSBKeyCentralRequest verifyUSBKeyCentralRequest) {
        // If central verification fails, the result is handled the same way as a failed local
        // check.
        boolean valid = verifyUSBKeyCentralRequest.isValid();
        if (valid) {
            return continueLoginProcess();
        }
        haltAssignment(FevVemp.LOGIN_VEMP);
        handleError(new FevEditingMessages(FevSplash.getMessageLayoutID(), "non validation of usbkey"));
        FevLocalFrame.setNormalCursor();
        return 20;
    }

	

	private int continueLoginProcess() {
		// Marks the session logged in and closes the log stream before deciding whether an update
		// is needed.
		FevLocalMain.getLocalMain().setLoggedIn(true);
		FevLocalMain.getLocalMain().closeLogPrintStream();
		boolean isUpdateRequired = getLoginInfoCentralRequest.isUpdateRequired();
		if (isUpdateRequired) {
			// Outside local debug mode, a required update writes the update assets to the update
			// directory, creates the update signal, shows the notice and returns 29 instead of
			// continuing. In debug mode it is only logged.
			if (!FevLocalMain.isRunningInLocalDebugMode()) {
				Log.infoInterest("Update required.");

				FevBlobDB updateAssets = getLoginInfoCentralRequest
						.getLocalFormeverUpdateAssets();

				try {
					updateAssets
							.writeOutAsDirectory(FevInstanceDirectory
									.getLocalUpdateDirectoryPath());
				} catch (FevStreamException e) {
					Log.fatal(
							"Problem writing update file to directory (%s) Exception: %s",
							FevInstanceDirectory.getLocalUpdateDirectoryPath(),
							e);
				}

				// add local update
				FevLocalMain.getLocalMain().createUpdateSignal();
				getSplash().displayUpdateNotice(getLoginInfoCentralRequest.getUpdateVersion());
				return 29;
			} else {
				Log.infoInterest("Local Debug Mode - update flagged");
			}
		}
		// Requests the master forms; the reply arrives in handleGetAllMasterFormsInfoReply.
		FevClericalAssignment assignment = getAssignmentByAssignee(FevVemp.LOGIN_VEMP);
		assignment.getMasterFormInfosFromDatabase();
		FevMain.stopWatch.printElapsedTime("Time to login.");
		FevMain.stopWatch.reset();
		getSplash().displayLoginErrorMessage(FevLayoutScriptManager.getMessageText(FevSplash.getMessageLayoutID(),
				"gettingMasterForms"));
		getSplash().invalidateAllOffScreenBuffers();
		return 22;
	}

	@Override
	protected int handleGetAllMasterFormsInfoReply(
			FevGetAllMasterFormsInfoCentralRequest getAllMasterFormsRequest) {
		FevVersionedFormList masterForms = getAllMasterFormsRequest
				.getMasterFormInfoVersionedFormList();
		FevMain.globalStopWatch
				.printElapsedTime("GLOBAL: time to start handling reply");
		FevMain.stopWatch.printElapsedTime("Time for master form load");
		FevMain.dumpMemorySizes();
		FevMain.stopWatch.reset();
		// Stores the master form list and sets up the director form before requesting calendar
		// forms.
		FevLocalMain.getLocalMain().setMasterFormInfoList(masterForms);
		FevLocalMain.getLocalMain().setUpDirectorForm();
		FevClericalAssignment assignment = getAssignmentByAssignee(FevVemp.LOGIN_VEMP);
		FevDBState dbState = assignment.getLocalSession().getDBState();
		// The calendar request uses a copy of the session DB state whose period index is set to
		// Integer.MAX_VALUE.
		dbState = dbState.copyWithPeriodIndex(Integer.MAX_VALUE);
		assignment.getCalendarDataFormsFromDatabase(dbState);
		FevSplash splash = getSplash();
		splash.displayLoginErrorMessage(FevLayoutScriptManager.getMessageText(
				FevSplash.getMessageLayoutID(), "gettingFiscalCalendar"));

		return STATE_WAITING;
	}

	@Override
	protected int handleGetCalendarFormReply(
			FevGetCalendarFormsCentralRequest getCalendarFormsRequest) {
		ArrayList<ArrayList<FevCalendarDataEntryForm>> calendarLists = getCalendarFormsRequest
				.getCalendarLists();

		FevMain.stopWatch.printElapsedTime("Time for calendar load");
		FevMain.stopWatch.reset();
		FevMain.globalStopWatch.printElapsedTime("TOTAL TIME SO FAR");
		FevMain.dumpMemorySizes();
		// Exactly three calendar lists are expected; a null or any other count is logged as fatal
		// before installation.
		if (calendarLists == null || calendarLists.size() != 3) {
			Log.fatal("Calendar not found in database");
		}
		FevLocalMain.getLocalMain().installFevCalendar(calendarLists);
		FevSplash splash = getSplash();

		FevClericalAssignment assistant = getAssignmentByAssignee(FevVemp.LOGIN_VEMP);
		// The open command is built with the session's DB version and aimed at the office clerk.
		FevVersionedEvent e = new FevVersionedEvent(assistant.getLocalSession()
				.getDBVersion(), FevEvent.COMMAND_OPEN, 
				FevLocalMain.getLocalMain().getFevOffice().getFevClerk());

		FevClerk officeClerk = FevLocalMain.getLocalMain().getFevOffice()
				.getFevClerk();
		// The login assignment moves to the office clerk before the open event is queued.
		transferAssignment(FevVemp.LOGIN_VEMP, officeClerk);
		splash.displayLoginErrorMessage(FevLayoutScriptManager.getMessageText(
				FevSplash.getMessageLayoutID(), "settingUpOffice"));
		FevLocalMain.getLocalMain().getFevEventHandler().processEventInAWTEventDispatchThread(e);
		return ACCEPT;
	}

	private int handleCentralProblemCase(FevEvent fE) {
		FevInputEvent iE = FevInputEvent.getInputEvent(fE);
		// The space key exits the program; any other key plays the error sound. The method returns
		// -1.
		if (iE.getInputChar().equals(FevChar.SPACE)) {
			System.exit(0);
		} else {
			FevSound.playErrorSound();
		}
		return -1;
	}

	/**
	 * The splash clerk saves nothing into the position property.
	 */
	@Override
	public void storeState(FevComplexProperty position) {
	}
	
	}
