/*
 * Drives the on-screen panel for one top-level data entry form through its clerk states: display,
 * data entry, showing the back of the form, and translation. The constructor installs the clerk
 * and, for top-level forms, a glass pane carrying posted, voided and accounting-period watermarks.
 * The enter-state methods then show, hide, size and position field panels, and for director and
 * director group forms they add custom labels, password buttons, a turn-form-over button and a
 * fixed focus loop. The back of the form is drawn from LAYOUT_SCRIPT, whose groups, choices,
 * lists, subordinates and proxies call back into the layoutable-object overrides in this class,
 * using director and login-procedure lists fetched from central and kept in fields once fetched.
 * getEditCopy takes an edit lock before building a fresh panel on a copy of the form, and the
 * FevTranslatable methods sort description, note and graphic texts into A-M and N-Z groups for the
 * translation pane.
 */
package com.lanrevel.fevgdi.formpanel;

import com.lanrevel.database.central.lock.FevLock;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.director.FevDirectorGroupInfo;
import com.lanrevel.database.common.director.FevDirectorInfo;
import com.lanrevel.database.common.request.central.FevFormLockCentralRequest;
import com.lanrevel.database.common.request.central.FevGetAllDirectorGroupLoginProceduresCentralRequest;
import com.lanrevel.database.common.request.central.FevListAllDirectorsCentralRequest;
import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.database.local.assignment.FevMicroManagedAssignment;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.FevTimestampField;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevatomic.fevcode.FevSequenceCode;
import com.lanrevel.fev.fevatomic.multiline.FevMultiLineTextField;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevatomic.text.FevPatternText;
import com.lanrevel.fev.fevcalendar.FevTimeZone;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fev.fevforms.translation.FevDataEntryFormDescriptionTranslatableItem;
import com.lanrevel.fev.fevforms.translation.FevDataEntryFormExpressionTextTranslatableItem;
import com.lanrevel.fev.fevforms.translation.FevDataEntryFormNoteTranslatableItem;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.formpanel.FevTopLevelDataEntryFormPanelClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.event.FevEventDispatcher;
import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevGlassPane;
import com.lanrevel.fevgdi.fevguicomponent.FevLabel;
import com.lanrevel.fevgdi.fevguicomponent.button.FevTextButton;
import com.lanrevel.fevgdi.fevguicomponent.scrollbar.FevScrollBar;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentDescription;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevgdi.formpanel.masterFormBack.FevTopLevelDataEntryFormProceduresList;
import com.lanrevel.fevgdi.formset.FevDataEntryFormSet;
import com.lanrevel.fevgdi.formset.FevEntityDataEntryFormSet;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.frame.FevOffice;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutReturnInfo;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIChoiceListState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIListState;
import com.lanrevel.fevgdi.memo.FevLayoutMemo;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.selection.FevDataEntryFormSetSelectionPage;
import com.lanrevel.fevgdi.stamp.FevWatermark;
import com.lanrevel.fevgdi.translation.FevTranslatable;
import com.lanrevel.fevgdi.translation.FevTranslatableItem;
import com.lanrevel.fevgdi.translation.FevTranslationPane;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.FevParseElementTextPath;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.fevparser.statement.timer.FevDataEntryTimerController;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.localization.FevSpecializedFormeverDictionary;
import com.lanrevel.pagegraphics.FevPageGraphics;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The panel passes itself to the translation pane it creates, so the pane asks this class for
 * categories and items through the FevTranslatable methods near the end of the class.
 */
public class FevTopLevelDataEntryFormPanel extends FevDataEntryTopFormPanel implements FevTranslatable {
	
	/**
	 * These IDs are given to the buttons through setButtonID and are what handleButtonPress
	 * switches on; any other ID reaching that switch is logged as fatal, so a new button needs
	 * both a distinct ID here and a case there.
	 */
	static public final int TIMEZONE_UP_BUTTON_ID = 8000;
	static public final int TIMEZONE_DOWN_BUTTON_ID = 8001;
	static public final int HIDE_SHOW_PASSWORD_BUTTON_ID = 8002;
	static public final int CHANGE_PASSWORD_BUTTON_ID = 8003;

	/**
	 * Fixed pixel size of this panel while the back of the form is shown; enterShowBackState sizes
	 * the parent form set to these plus twice a 4-pixel border stroke and its header height,
	 * giving 1608 wide and 1008 plus the header high.
	 */
	private static final int BACK_OF_FORM_WIDTH = 1600;
	private static final int BACK_OF_FORM_HEIGHT = 1000;

	public static final int PROCEDURE_BOOK_VERTICAL_GAP = 30;

	/**
	 * Both password buttons are rebuilt by createPasswordButtons, which disposes any earlier pair
	 * first; setupPasswordButtons puts them at the same spot, so only one of the two is made
	 * visible at a time.
	 */
	private FevTextButton	hideShowPasswordButton;
	private FevTextButton	changePasswordButton;
	/**
	 * Set when the change-password button is pressed and not reset anywhere in this class; while
	 * true, setupPasswordButtons shows the hide/show toggle instead of the change button, so the
	 * password stays editable when the panel re-enters data entry.
	 */
	private boolean			passwordChangeUnderway = false;

	private FevTextButton		timeZoneUpButton;
	private FevTextButton		timeZoneDownButton;
	/**
	 * Zone shown in the director time-zone field, starting at offset 0; the up and down buttons
	 * step it one zone at a time and setUpTimeZone replaces it from the form's stored value or the
	 * local zone.
	 */
	private FevTimeZone			timeZone = new FevTimeZone(0);

	/**
	 * Director-form helper widgets. The USB warning label and the password rules message are made
	 * anew each time their setup methods run, while the two info labels and the turn-form-over
	 * button are made once and reused; enterShowBackState hides all of them that exist.
	 */
	private FevLabel			usbWarningLabel;
	private FevLabel			directorCodeInfoLabel;
	private FevLabel			executiveDirectorUSBKeyInfoLabel;
	private FevTextButton		turnFormOverButton;
	private FevLabel			passwordRulesMessage;
	
	/**
	 * Created on the first entry to translate state and null until then, which is why
	 * enterDataEntryState checks it before hiding it.
	 */
	private FevTranslationPane translationPane;
	
	/**
	 * Supplies the back-of-form procedures: layoutSubordinate adds its state to the layout when
	 * the layout script reaches the backOfForm subordinate.
	 */
	private FevTopLevelDataEntryFormProceduresList formProceduresList;

	/**
	 * Stored through setParseContext; getParseContext hands it out only in translate or show-back
	 * state, or in waiting state for a director group form.
	 */
	private FevParseContext parseContext;

	/**
	 * Keyed by each controller's unique ID, so registering a controller whose ID is already
	 * present replaces the earlier one, as HashMap.put overwrites.
	 */
	private HashMap<FevString, FevDataEntryTimerController> timerControllers
		= new HashMap<FevString, FevDataEntryTimerController>();

	/**
	 * State of the back-of-form choices. The first two flags open the copy-desktop and
	 * copy-login-procedure sections, the two selections start at 1 and feed the
	 * ~currentDirectorCode~ and ~currentDirectorGroupCode~ proxies, and the two
	 * SelectionInProgress flags say whether each choice list is expanded to all entries or
	 * collapsed to the current one.
	 */
	private boolean copyDirectorDesktopInProgress = false; 
	private boolean copyLoginProcedureExpanded = false; 
	private int currentDirectorSelected = 1;
	private int currentDirectorGroupSelected = 1;
	private boolean currentDirectorSelectionInProgress = false;
	private boolean currentDirectorGroupSelectionInProgress = false;

	/**
	 * Labels drawn by setUpDirectorForm in place of the director field panels' own labels, which
	 * it hides; each call makes new label objects and adds them as sub-panels.
	 */
	private FevLabel titleLabel;	
	private FevLabel numberFieldLabel;	
	private FevLabel nameFieldLabel;	
	private FevLabel passwordFieldLabel;	
	private FevLabel initialsFieldLabel;	
	private FevLabel usbKeyFieldLabel;	
	private FevLabel backupUSBKeyFieldLabel;	
	private FevLabel directorGroupFieldLabel;	

	/**
	 * Builds the clerk first because every button made later passes getFevClerk() as its clerk and
	 * getTopLevelDataEntryFormPanelClerk casts it back. Only forms that report isTopLevel get a
	 * glass pane here, and highlight checks glassPane for null before using it.
	 */
	public FevTopLevelDataEntryFormPanel(FevDataEntryFormSet parent, FevTopLevelDataEntryForm topLevelDataEntryForm) {
		super(parent, topLevelDataEntryForm);
				
		setPosition(0,0);

		FevTopLevelDataEntryFormPanelClerk fevTopLevelDataEntryFormPanelClerk = new FevTopLevelDataEntryFormPanelClerk(this);
		setFevClerk(fevTopLevelDataEntryFormPanelClerk);	
		
		if (topLevelDataEntryForm.isTopLevel()) {
			
			glassPane = new FevGlassPane(this);
			// Red border stroke, 10 wide with alpha 30; highlight turns its visibility on and off,
			// so it shows only while the panel is selected.
			glassPane.setBorderStroke(new FevStroke(10.0f, new FevColor(255,0,0,30), false));
	
			// A posted form that is not voided gets the FILED watermark from the postedWatermark
			// message; a voided form instead gets DEACTIVATED if it is an entity and VOIDED
			// otherwise, drawn 100 pixels higher, so at most one of these two watermarks is added.
			if (topLevelDataEntryForm.isPosted() && !topLevelDataEntryForm.isVoided()) {
				FevWatermark watermark;

				watermark = new FevWatermark(
					this, 
					FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "postedWatermark"), 
					FevColor.getPostWatermarkColor());
				glassPane.addSubPanel(watermark);
			}
			
			if (topLevelDataEntryForm.isVoided()) {
				FevString voidedWatermarkText;
				if (topLevelDataEntryForm.isEntity()) {
					voidedWatermarkText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "entityDeactivatedWatermark");
				} else {
					voidedWatermarkText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "transactionVoidedWatermark");
				}	
				FevWatermark watermark; 
				watermark = new FevWatermark(
						this, 
						voidedWatermarkText, 
						FevColor.getVoidWatermarkColor(),
						1);
				watermark.setPosition(watermark.getPosition().translate(0,-100));
				glassPane.addSubPanel(watermark);
			}
			
			//
			// For a master form watermark with the accounting period name 
			//
	
			if (topLevelDataEntryForm.getMasterFormKind() == FevMasterForm.MASTER_FORM_KIND_ENTITY) {
								
				// For entity master forms the watermark reads the EffectiveText message followed
				// by the period's name, so a period named Q1 gives "EFFECTIVE Q1". A director
				// group form takes the period index from the local director info's director group
				// entry rather than from its own DB state.
				int periodIndex = topLevelDataEntryForm.getDBState().getPeriodIndex();
				if (topLevelDataEntryForm.isDirectorGroupForm()) {
					periodIndex = FevLocalMain.getLocalMain().getDirectorInfo().getDirectorGroupInfo(periodIndex).getDbState().getPeriodIndex();
				}
				FevString periodName = FevCommonMain.returnFevFiscalCalendar().getNameOfPeriod(periodIndex);
	
				FevWatermark watermark = new FevWatermark(
						this, 
						FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "EffectiveText").concat(periodName), 
						FevColor.getEffectiveDateWaterMarkColor(),
						0,
						2);
				watermark.setVisible(true);
				glassPane.addSubPanel(watermark);
	
				glassPane.setVisible(true);
			
			}
			
		}
				
		// Built for every form, top-level or not, so layoutSubordinate can use it without a null
		// check.
		formProceduresList = new FevTopLevelDataEntryFormProceduresList(getTopLevelDataEntryForm());

		setVisible(true);
	}	

	/**
	 * Casts the clerk installed by the constructor; any other clerk type is logged as fatal before
	 * the cast.
	 */
	public FevTopLevelDataEntryFormPanelClerk getTopLevelDataEntryFormPanelClerk() {
		FevClerk clerk = getFevClerk();
		if (!(clerk instanceof FevTopLevelDataEntryFormPanelClerk)) {
			Log.fatal("Expecting FevTopLevelDataEntryFormPanelClerk. Found: %s", clerk.getClassName());
		}
		return (FevTopLevelDataEntryFormPanelClerk)clerk;
	}	
	
	/**
	 * The GDI parent is expected to be the data entry form set; sizing, button visibility, the
	 * clerical assignment and the execution context all go through this accessor.
	 */
	public FevDataEntryFormSet getParentDataEntryFormSet() {
		FevClerkedPanel parentPanel = getFevGDIParent();
		if (!(parentPanel instanceof FevDataEntryFormSet)) {
			Log.fatal("Expecting FevDataEntryFormSet. Found: %s", parentPanel.getClassName());
		}
		return (FevDataEntryFormSet)parentPanel;
	}

	/**
	 * Same check-then-cast pattern for the form held by the superclass.
	 */
	public FevTopLevelDataEntryForm getTopLevelDataEntryForm() {
		FevForm form = getForm();
		if (!(form instanceof FevTopLevelDataEntryForm)) {
			Log.fatal("Expecting FevTopLevelDataEntryForm. Found %s ", form.getClass());
		}
		return (FevTopLevelDataEntryForm) form;
	}

	/**
	 * Forwards one ticker tick to each registered controller, visiting them in HashMap key order,
	 * which is unspecified.
	 */
	public void handleDataEntryTimerTickerTick() {
		Iterator<FevString> it = timerControllers.keySet().iterator();
		while(it.hasNext()) {
			FevString id = it.next();
			FevDataEntryTimerController dataEntryTimerController = timerControllers.get(id); 
			dataEntryTimerController.handleTick();
		}
	}

	/**
	 * Deregisters the clerk's ticker interest under the form's timer prefix, the same key
	 * registerDataEntryTimerController registers under, then gives each controller one more tick;
	 * the controllers themselves stay in the map.
	 */
	public void removeAllTimerInterest() {
		FevEventDispatcher eventDispatcher = FevLocalMain.getLocalMain().getFevEventDispatcher();
		eventDispatcher.deregisterClericalInterestInDataEntryTimeTicker(getTopLevelDataEntryForm().getDataEntryTimerPrefix());
		
		Iterator<FevString> it = timerControllers.keySet().iterator();
		while(it.hasNext()) {
			FevString id = it.next();
			FevDataEntryTimerController dataEntryTimerController = timerControllers.get(id); 
			dataEntryTimerController.handleTick();
		}
	}
	
	/**
	 * Each call registers this panel's clerk with the event dispatcher under the form's timer
	 * prefix, then stores the controller under its unique ID so deRegisterDataEntryTimerController
	 * can find it later.
	 */
	public void registerDataEntryTimerController(FevDataEntryTimerController dataEntryTimerController) {
		FevEventDispatcher eventDispatcher = FevLocalMain.getLocalMain().getFevEventDispatcher();
		eventDispatcher.registerClericalInterestInDataEntryTimerTicker(getTopLevelDataEntryForm().getDataEntryTimerPrefix(), getTopLevelDataEntryFormPanelClerk());
		timerControllers.put(dataEntryTimerController.getUniqueID(), dataEntryTimerController);
	}

	/**
	 * An unknown ID does nothing because remove returns null; a known controller is deregistered
	 * by its unique ID and gets a final tick after leaving the map.
	 */
	public void deRegisterDataEntryTimerController(FevString uniqueID) {
		FevDataEntryTimerController dataEntryTimerController = timerControllers.remove(uniqueID);
		if (dataEntryTimerController != null) {
			FevEventDispatcher eventDispatcher = FevLocalMain.getLocalMain().getFevEventDispatcher();
			eventDispatcher.deregisterClericalInterestInDataEntryTimeTicker(dataEntryTimerController.getUniqueID());
			dataEntryTimerController.handleTick();
		}
	}
	
	/**
	 * Both this and getExecutionContext delegate to the parent form set, so they work only while
	 * the panel is parented by a FevDataEntryFormSet.
	 */
	public FevClericalAssignment getTopLevelDataEntryFormPanelAssignment() {		
		return getParentDataEntryFormSet().getTopLevelDataEntryFormPanelAssignment();
	}

	public FevExecutionContext getExecutionContext() {
		return getParentDataEntryFormSet().getExecutionContext();
	}

	/**
	 * Translate state returns the stored context directly. Any other state is accepted only as
	 * show-back, or as waiting for a director group form; anything else is logged as fatal. In
	 * every case the value is whatever setParseContext last stored, which may be null.
	 */
	@Override
	public FevParseContext getParseContext() {
		if (getState() == FevClerk.STATE_TRANSLATE) {
			return parseContext;
		} else {
			boolean isDirectorGroupForm = getTopLevelDataEntryForm().isDirectorGroupForm();
			
			if (getState() != FevClerk.STATE_SHOW_BACK
				&& !(getState() == FevClerk.STATE_WAITING && isDirectorGroupForm)) {
				Log.fatal("Cannot get the parse context for a top level data entry form panel not in STATE_SHOW_BACK. State: %d", getState());
			}
			
			return parseContext;
		}
	}
	
	public void setParseContext(FevParseContext parseContext) {
		this.parseContext = parseContext;
	}

	public FevTimeZone getTimeZone() {
		return timeZone;
	}
	
	public void setTimeZone(FevTimeZone timeZone) {
		this.timeZone = timeZone;
	}
	
	/**
	 * Both buttons start hidden and carry no event, only TIMEZONE_UP_BUTTON_ID or
	 * TIMEZONE_DOWN_BUTTON_ID, which handleButtonPress dispatches on; setupTimeZoneButtons shows
	 * and places them.
	 */
	private void createTimezoneButtons() {
		
		FevFont buttonFont = FevFont.getFormeverBoldFont().getCopyWithChangedColor(FevColor.getDataEntryFormPageHeaderFontColor());
		
		FevString timezoneUpButtonText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "timezoneUpButtonText");
		timeZoneUpButton = 
			new FevTextButton(
				this, 
				timezoneUpButtonText, 
				FevColor.getDataEntryFormPageHeaderColor(), 
				null, 
				getFevClerk());
		timeZoneUpButton.setButtonName("Timezone up button");
		timeZoneUpButton.setTextFont(buttonFont);
		timeZoneUpButton.setButtonID(TIMEZONE_UP_BUTTON_ID);
		timeZoneUpButton.setVisible(false);
		
		FevString timezoneDownButtonText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "timezoneDownButtonText");
		timeZoneDownButton = 
			new FevTextButton(
				this, 
				timezoneDownButtonText, 
				FevColor.getDataEntryFormPageHeaderColor(), 
				null, 
				getFevClerk());
		timeZoneDownButton.setButtonName("Timezone down button");
		timeZoneDownButton.setTextFont(buttonFont);
		timeZoneDownButton.setButtonID(TIMEZONE_DOWN_BUTTON_ID);
		timeZoneDownButton.setVisible(false);
		
	}
	
	/**
	 * Disposes any earlier pair first, so entering data entry repeatedly does not stack duplicate
	 * buttons. The hide/show button starts with the hide-password text and the show-password text
	 * as its toggle text; its toggled state is what handleShowClearPasswordButtonPress reads to
	 * mask or unmask.
	 */
	private void createPasswordButtons() {
		if (hideShowPasswordButton != null) {
			hideShowPasswordButton.dispose();
		}
		if (changePasswordButton != null) {
			changePasswordButton.dispose();
		}
		FevFont buttonFont = FevFont.getFormeverBoldFont().getCopyWithChangedColor(FevColor.getDataEntryFormPageHeaderFontColor());
		
		FevString showClearPasswordButtonText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "showClearPasswordButtonText");
		FevString hidePasswordButtonText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "hidePasswordButtonText");
		hideShowPasswordButton = 
			new FevTextButton(
				this, 
				hidePasswordButtonText, 
				FevColor.getDataEntryFormPageHeaderColor(), 
				null, 
				getFevClerk());
		hideShowPasswordButton.setButtonName("Hide/Show password button");
		hideShowPasswordButton.setButtonID(HIDE_SHOW_PASSWORD_BUTTON_ID);
		hideShowPasswordButton.setVisible(false);
		hideShowPasswordButton.setTextFont(buttonFont);
		hideShowPasswordButton.setToggle(
				showClearPasswordButtonText, 
				null, 
				null, 
				null); 
		
		FevString changePasswordButtonText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "changePasswordButtonText");
		changePasswordButton = 
			new FevTextButton(
				this, 
				changePasswordButtonText, 
				FevColor.getDataEntryFormPageHeaderColor(), 
				null, 
				getFevClerk());
		changePasswordButton.setButtonName("Change password button");
		changePasswordButton.setTextFont(buttonFont);
		changePasswordButton.setButtonID(CHANGE_PASSWORD_BUTTON_ID);
		changePasswordButton.setVisible(false);
		
	}
	
	
	/**
	 * Made only once per panel. Unlike the other buttons it carries a COMMAND_TURN_FORM_OVER
	 * command event, and it sits 10 pixels from the top and right edges: a panel 900 wide with a
	 * 150-wide button puts it at x 740.
	 */
	private void createTurnFormOverButton() {
		if (turnFormOverButton == null) {
		
			FevFont buttonFont = FevFont.getFormeverBoldSansSerifFont().getCopyWithChangedColor(FevColor.getDataEntryFormPageHeaderFontColor());
			FevEvent turnFormOverEvent = new FevCommandEvent(FevEvent.COMMAND_TURN_FORM_OVER);
			
			turnFormOverButton = 
				new FevTextButton(
					this, 
					FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "TurnFormOverButtonLabel"), 
					FevColor.getDataEntryFormPageHeaderColor(), 
					turnFormOverEvent, 
					getFevClerk());
			turnFormOverButton.setTextFont(buttonFont);
			turnFormOverButton.setPosition(getWidth() - turnFormOverButton.getWidth() - 10, 10);
			turnFormOverButton.setVisible(true);
		}
	}

	/**
	 * Returns the handler's code, and every handler here returns 0; an unknown ID is logged as
	 * fatal and also yields 0.
	 */
	public int handleButtonPress(int buttonID) {
		
		int returnCode = 0;
		
		switch(buttonID) {
		case TIMEZONE_UP_BUTTON_ID:
			returnCode = handleTimeZoneButtonPress(true);
			break;
		case TIMEZONE_DOWN_BUTTON_ID:
			returnCode = handleTimeZoneButtonPress(false);
			break;
		case HIDE_SHOW_PASSWORD_BUTTON_ID:
			returnCode = handleShowClearPasswordButtonPress();
			break;
		case CHANGE_PASSWORD_BUTTON_ID:
			// The rules message is placed under the hide/show button, which the change handler has
			// just made visible, so it has to be set up after that handler runs.
			returnCode = handleChangePasswordButtonPress();
			// Show note to inform what kinds of passwords they need to enter.
			setUpPasswordRulesMessage();
			break;
			
		default:
			Log.fatal("Unknown button id sent to activate operation: %d", buttonID);
			break;
		} 
		
		return returnCode;
	}

	/**
	 * Steps the zone, then pushes it to three places: the panel's data text, the field's stored
	 * value as the zone's data text, and the field's display value as its description; the buffers
	 * are then invalidated so the panel redraws. The time-zone field panel must be an atomic panel
	 * holding a FevDescription, or the casts fail.
	 */
	private int handleTimeZoneButtonPress(boolean up) {
		
		if (up) {
			timeZone = timeZone.getNextTimeZone();
		} else {
			timeZone = timeZone.getPreviousTimeZone();
		}
		
		FevString timeZoneDescription = timeZone.getDescription();
		
		int timezoneFieldIndex = getTopLevelDataEntryForm().getFieldIndex(FevFormAndFieldCharacteristics.DIRECTOR_TIMEZONE_LABEL); 
		
		FevFieldPanel timezoneFieldPanel = getFieldPanelFromFieldIndex(timezoneFieldIndex);
		
		//
		// Change Text Component Display value to time zone.
		//
		
		FevAtomicFieldPanel atomicFieldPanel = (FevAtomicFieldPanel)timezoneFieldPanel;
		FevAtomicFieldPanelDataComponentDescription descriptionDataComponent = 
			(FevAtomicFieldPanelDataComponentDescription)atomicFieldPanel.getAtomicFieldPanelDataComponent();
		atomicFieldPanel.setDataText(timeZoneDescription);
		
		//
		// Now change the field's actual value and its display value.
		//
		
		FevDescription timezoneDescriptionField = (FevDescription) timezoneFieldPanel.getField();
		timezoneDescriptionField.setValueFromStatefulText(new FevStatefulText(timeZone.getDataText(), 0));
		timezoneDescriptionField.setDisplayValue(timeZoneDescription);

		atomicFieldPanel.invalidateAllOffScreenBuffers();
		
		return 0;
	}

	/**
	 * Swaps the change button for the hide/show toggle, flips that toggle, empties the stored
	 * password and puts the password field into data entry with focus, so the director must type a
	 * new password.
	 */
	private int handleChangePasswordButtonPress() {
		
		passwordChangeUnderway = true;
		
		changePasswordButton.setVisible(false);
		hideShowPasswordButton.setVisible(true);
		hideShowPasswordButton.toggle();
		
		int passwordFieldIndex = getTopLevelDataEntryForm().getFieldIndex(FevFormAndFieldCharacteristics.DIRECTOR_PASSWORD_LABEL); 
		FevFieldPanel fieldPanel = getFieldPanelFromFieldIndex( passwordFieldIndex);
		
		FevAtomicFieldPanel passwordFieldPanel = (FevAtomicFieldPanel)fieldPanel;
		FevDescription passwordField = (FevDescription)passwordFieldPanel.getAtomicField();

		// Temporarily allow data entry again
		passwordField.setDataEntryAllowed(true);
		
		// Empty the password so that a new one has to be entered.
		
		passwordField.setValueFromStatefulTextInCurrentLocale(new FevStatefulText(FevString.EMPTY, 0));
		// The mask is built from the now-empty stored value, so it is a zero-length run of
		// asterisks.
		int length = passwordField.getInternalStringValue().length();
		passwordField.setDisplayValue(FevString.getCharRepetition(FevChar.ASTERISK, length));
		// Components are rebuilt so the new display value and re-enabled entry take effect; the
		// label is hidden only after the rebuild, so the hiding applies to the component the
		// rebuild produced, and the Password label from setUpDirectorForm stands in for it.
		passwordField.getAtomicFieldPanel().destroyAndReCreateComponents();
		
		
		// Hide the password field's label component
		
		passwordField.getAtomicFieldPanel().getLabelComponent().setVisible(false);
		passwordField.getAtomicFieldPanel().getLabelComponent().setTotallyControllingOfOwnVisibility(true); 

		int fieldIndex = passwordField.getIndexInForm();
		
		// During entry of the password field we don't want the previous 
		// Changed focus field index to change. To prevent this we send
		// Out the current value before enter the data entry state for entry to work properly.
				
		int previousFocusFieldIndex = getCurrentFocusFieldIndex();			
				
		passwordFieldPanel.enterDataEntryState(previousFocusFieldIndex);

		passwordFieldPanel.setVisible(true);

		// Focus moves to the password field only after it has entered data entry state with the
		// earlier focus index.
		this.setCurrentFocusFieldIndex(fieldIndex);

		// This is an embedded clerk - a clerk beneath another clerk.
		
		getFevClerk().setActiveSubClerk(passwordFieldPanel.getFevClerk());
		// The password panel's clerk becomes both the active sub-clerk of this panel's clerk and
		// the end of the event handler's chain, so input handling is directed to the password
		// field.
		FevLocalMain.getLocalMain().getEventHandler().makeClerkEndOfChain(passwordFieldPanel.getFevClerk());

		// Invalidate all off screen buffers to get it to show. 
		
		invalidateAllOffScreenBuffers();

		return 0;
		
	}

	/**
	 * When the toggle is off, the display override is cleared with null; when on, it is replaced
	 * by one asterisk per stored character, so an 8-character password shows eight asterisks. The
	 * rest repeats the change-password sequence: rebuild, data entry state, hidden label, focus,
	 * sub-clerk and redraw.
	 */
	private int handleShowClearPasswordButtonPress() {

		FevField passwordField = getTopLevelDataEntryForm().getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_PASSWORD_LABEL);
		FevDescription password = (FevDescription)passwordField;
			
		
		if (!hideShowPasswordButton.isToggled()) {
			password.setDisplayValue(null);
		} else {
			int length = password.getInternalStringValue().length();
			password.setDisplayValue(FevString.getCharRepetition(FevChar.ASTERISK, length));
		}
		
		FevAtomicFieldPanel passwordFieldPanel = password.getAtomicFieldPanel();
		passwordFieldPanel.destroyAndReCreateComponents();
				
		// Get last cursor position to prevent previous field tracking errors during reinitiation of cursor position. 
		int fieldIndex = password.getIndexInForm();
		int previousFocusFieldIndex = getCurrentFocusFieldIndex();			
				
		passwordFieldPanel.enterDataEntryState(previousFocusFieldIndex);
		passwordFieldPanel.setVisible(true);
		
		// Retain the hiding of the label.
		password.getAtomicFieldPanel().getLabelComponent().setVisible(false);
		password.getAtomicFieldPanel().getLabelComponent().setTotallyControllingOfOwnVisibility(true); 
		
		this.setCurrentFocusFieldIndex(fieldIndex);
		
		// This is an embedded clerk - a clerk beneath another clerk.
		
		getFevClerk().setActiveSubClerk(passwordFieldPanel.getFevClerk());
		FevLocalMain.getLocalMain().getEventHandler().makeClerkEndOfChain(passwordFieldPanel.getFevClerk());
		
		// Invalidate all off screen buffers to get it to show. 

		invalidateAllOffScreenBuffers();

		return 0;
	}
		
	public void displayEditingMessages(FevEditingMessages editingMessages){
		getParentDataEntryFormSet().displayEditingMessage(editingMessages);
	}

	public boolean isCopyOfPostedForm() {
		return getTopLevelDataEntryForm().isCopyOfPostedForm();
	}

	public boolean isTopLevelFormVoided() {
		return getTopLevelDataEntryForm().isVoided();
	}
	
	/**
	 * Logs fatal and returns null when there is no form; getEditCopy uses it before taking the
	 * lock.
	 */
	public FevTopLevelDataEntryForm getNonNullTopLevelDataEntryForm() {
		
		FevTopLevelDataEntryForm dataEntryForm = getTopLevelDataEntryForm(); 
		
		if (dataEntryForm == null) {
			Log.fatal("Expecting a non-null fevForm, got a null one for fevForm panel: %s", this);
			return null;
		}
		
		return dataEntryForm;
	}

	@Override
	public FevGlassPane getGlassPane() {
		return glassPane;
	}
	
	public boolean isSelected() {
		return highlighted;
	}
	
	/**
	 * Records the flag read by isSelected and shows or hides the glass pane's red border; without
	 * a glass pane only the flag changes.
	 */
	@Override
	public void highlight(boolean highlighted) {
		this.highlighted = highlighted;
		if (glassPane != null) {
			if (highlighted) {
				glassPane.setBorderStrokeVisibility(true);
			} else {
				glassPane.setBorderStrokeVisibility(false);
			}
		}
	}
	
	/**
	 * Three cases. A code still holding the unassigned sequence character gives the "new" message
	 * plus the form name, such as "new Invoice"; a special director-related form gives its
	 * translated form type, a space and the code; any other form gives its name, a space and the
	 * code, such as "Invoice INV7".
	 */
	public FevString getFormDescription() {
				
		FevString formDescription;
		
		FevTopLevelDataEntryForm topLevelDataEntryForm = getTopLevelDataEntryForm();
		
		FevString formCode = topLevelDataEntryForm.getFormCode();
		
		if (formCode.indexOf(FevSequenceCode.UNASSIGNED_CHAR) != -1) {
			
			FevString newWord = FevLayoutScriptManager.getMessageText("TopLevelDataEntryFormPanelMessages","new");
			formDescription = newWord.concat(FevChar.SPACE).concat(topLevelDataEntryForm.getFormName());
		} else if (topLevelDataEntryForm.isSpecialDirectorRelatedForm()) {
			FevString translatedFormType = FevFormAndFieldCharacteristics.translateLabel(topLevelDataEntryForm.getFormType());
			formDescription = translatedFormType.concat(new FevString(" "), topLevelDataEntryForm.getFormCode());
		} else {
			formDescription = topLevelDataEntryForm.getFormName().concat(new FevString(" "), topLevelDataEntryForm.getFormCode());							
		}
		
		return formDescription;
	}

	/**
	 * Returns null when seizeLock refuses, after it has already shown a memo. Otherwise the local
	 * DB version is refreshed from central before the form is copied, so the copy starts from the
	 * current database version, and the returned panel belongs to parentFormSet.
	 */
	public FevTopLevelDataEntryFormPanel getEditCopy(FevDataEntryFormSet parentFormSet) {

		FevTopLevelDataEntryForm topLevelDataEntryForm = getNonNullTopLevelDataEntryForm();

		boolean editLockSeized = seizeLock(topLevelDataEntryForm);
		
		if (!editLockSeized) {
			return null;
		}
		

		//
		// The copy has the current database version.
		//
		
		//
		// If the current version displayed currently is not the current database version then get a 
		// up-to-date database version.
		// 
		// We do not want to change the period of forms. However period changes can occur. So if we are on a 
		// "copy" then that has a different period - then re-make the date based on the current db version so that
		// the period comes out correct.
		
		FevLocalMain.getLocalMain().setDBVersion(FevLocalMain.getLocalMain().getCurrentVersionFromCentral());
		
		FevDBState dbState = FevLocalMain.getLocalMain().getDBState();

		FevTopLevelDataEntryForm editCopyOfTopLevelDataEntryForm = topLevelDataEntryForm.copyForm();
		
		// A transaction keeps its own accounting period: if the form is in period 3 while the
		// current DB state is in period 4, the copy gets period 3 with the current DB version.
		// Other forms take the current DB state unchanged.
		if (topLevelDataEntryForm.isTransaction() && topLevelDataEntryForm.getDBState().getPeriodIndex() != dbState.getPeriodIndex()) {
			dbState = new FevDBState(topLevelDataEntryForm.getDBState().getPeriodIndex(), dbState.getDBVersion());
		}

		editCopyOfTopLevelDataEntryForm.setDBState(dbState);
		
		
		// The old form has an old version. This one has the new version.
		// It is a copy and has to be posted.
		
		editCopyOfTopLevelDataEntryForm.setCopyOfPostedForm(true);
		editCopyOfTopLevelDataEntryForm.setPosted(false);
	
		//
		// Keep same code. 
		//
		
		if (editCopyOfTopLevelDataEntryForm.getMasterForm().getMasterFormKind() == FevMasterForm.MASTER_FORM_KIND_ENTITY) {
			
			FevCode fevCode = editCopyOfTopLevelDataEntryForm.getFevCodeField();
			fevCode.setDataEntryAllowed(false);
			
		}
		
		// For a master form set the code data entry state attributes of all pattern parts with sequences in it to not allow data entry.
		// This makes sure they don't get back their sequences again when re-committed.
		
		editCopyOfTopLevelDataEntryForm.setPatternTextWithSequencePartToNoDataEntry();
		

		//
		// Rewire director fields for non-editing of required values. 
		//

		if (topLevelDataEntryForm.isDirectorForm()) {
			
			// These director rules are applied to the source form's fields: password, name and
			// initials become required, salutation is hidden and locked, and the director group
			// code is required for an executive director and locked for anyone else.
			setUpTimeZone(topLevelDataEntryForm);
			
			FevDescription passwordField = 
				(FevDescription)topLevelDataEntryForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_PASSWORD_LABEL);

			passwordField.getFieldAncillaryData().setRequired(true);

			FevDescription nameField = 
				(FevDescription)topLevelDataEntryForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_NAME_LABEL);

			nameField.getFieldAncillaryData().setRequired(true);
			
			FevDescription salutationField = 
				(FevDescription)topLevelDataEntryForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_SALUTATION_LABEL);

			salutationField.getFieldPanel().setVisible(false);
			salutationField.setDataEntryAllowed(false);

			FevDescription initialsField = 
				(FevDescription)topLevelDataEntryForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_INITIALS_LABEL);

			initialsField.getFieldAncillaryData().setRequired(true);

			FevPatternText directorGroupField = 
				(FevPatternText)topLevelDataEntryForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_DIRECTOR_GROUP_CODE_LABEL);
			
			if (FevLocalMain.getLocalMain().isExecutiveDirector()) {
				directorGroupField.getFieldAncillaryData().setRequired(true);
			} else {
				directorGroupField.getPatternTextAncillaryData().setDataEntryAllowed(false);
			}
			

		}
		
		// Director group and director access forms both require their description field.
		if (topLevelDataEntryForm.isDirectorGroupForm()) {
			
			FevDescription descriptionField = 
				(FevDescription)topLevelDataEntryForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_GROUP_DESCRIPTION_LABEL);

			descriptionField.getFieldAncillaryData().setRequired(true);
			
		}

		if (topLevelDataEntryForm.isDirectorAccessForm()) {
			
			FevDescription descriptionField = 
				(FevDescription)topLevelDataEntryForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_DESCRIPTION_LABEL);

			descriptionField.getFieldAncillaryData().setRequired(true);
			
		}
		
		//
		// Changed the entryTimestamp & entryDirector
		//
		
		FevTimestampField entryTimestamp =
			(FevTimestampField)editCopyOfTopLevelDataEntryForm.getFieldFromForm(FevFormAndFieldCharacteristics.FIELD_LABEL_ENTRY_TIMESTAMP);
		// The copy's entry timestamp becomes now and its entry director becomes the local
		// director's name.
		entryTimestamp.setTimestamp(new FevTimestamp());

		FevDescription entryDirector =
			(FevDescription)editCopyOfTopLevelDataEntryForm.getFieldFromForm(FevFormAndFieldCharacteristics.FIELD_LABEL_ENTRY_DIRECTOR);
		entryDirector.setInternalStringValue(FevLocalMain.getLocalMain().getDirectorInfo().getDirectorName());

		// The panel is built only after the copy's fields are set. The director masking and time
		// zone come afterwards because setUpTimeZone finds the panel through the form's
		// getDataEntryFormPanel.
		editCopyOfTopLevelDataEntryForm.createTopLevelDataEntryFormPanel(parentFormSet);
		FevTopLevelDataEntryFormPanel editCopyTopLevelDataEntryFormPanel = editCopyOfTopLevelDataEntryForm.getDataEntryFormPanel();
		
		if (editCopyOfTopLevelDataEntryForm.isDirectorForm()) {
			FevDescription passwordField = 
				(FevDescription)editCopyOfTopLevelDataEntryForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_PASSWORD_LABEL);
			// The password shows as six asterisks whatever its length, and stays locked until the
			// change-password button re-enables entry.
			passwordField.setDisplayValue(new FevString("******"));
			passwordField.setDataEntryAllowed(false);
			setUpTimeZone(editCopyOfTopLevelDataEntryForm);
		}
		
		//
		// If we're in a selection page then this data entry form is in the report stack.
		// So any properties that are copied in from the report stack need to be set up.
		//
		
		if (getParentDataEntryFormSet().getParentSelectionPage() != null) {
			// When this panel sits in a selection page, the page is given the copy so it can lock
			// form references and insert context values as it needs.
			getParentDataEntryFormSet().getParentSelectionPage().disallowFormRefDataEntryAndInsertContextValuesWhenNecessary(editCopyOfTopLevelDataEntryForm);
		}
		
		
		editCopyTopLevelDataEntryFormPanel.setVisible(true);
		
		return editCopyTopLevelDataEntryFormPanel;
	}

	/**
	 * Refuses in two cases, each with a memo: another displayed form set of the same form type
	 * already holds a form lock, or the central lock returned belongs to another director. Returns
	 * true only after the lock is handed to the parent form set.
	 */
	private boolean seizeLock(FevTopLevelDataEntryForm topLevelDataEntryForm) {

		FevString formType = topLevelDataEntryForm.getFormType();
		FevString formCode = topLevelDataEntryForm.getFormCode();
		
		//
		// Get all formsets of this form type displayed in this office.
		//

		FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();
		
		ArrayList<FevDataEntryFormSetSelectionPage> selectionPages = 
			fevOffice.getDataEntryFormSetSelectionPagesWithGivenFormType(formType);
		
		ArrayList<FevDataEntryFormSet> formSets = new ArrayList<FevDataEntryFormSet>();
		
		// Collects every displayed form set of this form type across all selection pages in the
		// office.
		for (FevDataEntryFormSetSelectionPage setSelectionPage : selectionPages) {
			formSets.addAll(setSelectionPage.getDisplayedDataEntryFormSets());
		}
		
		// Check if we are holding the lock on any form on screen.
		
		boolean alreadyLocked = false;
		// Any form set of this type holding a form lock counts, not only one showing this same
		// form, so a director edits at most one form of a given type at a time.
		for (FevDataEntryFormSet formSet : formSets) {
			if (formSet.isHoldingFormLock()) {
				alreadyLocked = true;
				break;
			}
		}
		
		if (alreadyLocked) {
			FevLayoutMemo memo = new FevLayoutMemo(this, "formBeingAlreadyBeingEdited");
			getParentOnFevOffice().displayMemo(memo, 12);
			return false;
		}

		
		//
		// Reserve the code again. This gets a new lock. If the code is reserved already by this director it gets a lock and we can continue.
		//
		
		FevClericalAssignment clericalAssignment =
			getParentDataEntryFormSet().getTopLevelDataEntryFormPanelAssignment(); 
		
		FevFormLockCentralRequest formLockRequest = 
			clericalAssignment.reserveFormCode(formType, formCode, false);
		
		FevLock lock = formLockRequest.getReturnedLock();

		// A lock owned by another director means refusal. Its number and name are joined with a
		// space, so director 7 gives "7" followed by the name; that text is stored as the
		// editLockHolder named value, which the ~editLockHolder~ proxy fills into the
		// formBeingEditedByAnotherDirector memo.
		if (lock.getDirectorNumber() != FevLocalMain.getLocalMain().getDirectorInfo().getDirectorNumber()) {
			// The space separates the director number from the director name.

			FevString lockHolderDescription =
				FevString.format("%d %s", lock.getDirectorNumber(), lock.getDirectorName());
			
			getTopLevelDataEntryForm().storeNamedValue("editLockHolder", lockHolderDescription);
			
			FevLayoutMemo memo = new FevLayoutMemo(this, "formBeingEditedByAnotherDirector");
			getParentOnFevOffice().displayMemo(memo, 12);
			return false;
		}
		
		//
		// Add the lock to the formset.
		//
		
		getParentDataEntryFormSet().addLock(lock);
		
		return true;
	}

	
	
	/**
	 * Updates the panel of the given form, which need not be this panel. A new form or empty
	 * stored text takes the local zone and stores its data text; otherwise the text is parsed as
	 * an integer offset, so "-5" gives FevTimeZone(-5), and non-numeric text makes Integer.valueOf
	 * throw NumberFormatException. Either way the display value becomes the zone's description.
	 */
	public void setUpTimeZone(FevTopLevelDataEntryForm directorForm) {

		FevTopLevelDataEntryFormPanel directorFormPanel = directorForm.getDataEntryFormPanel();
		
		FevDescription timeZoneField = 
			(FevDescription)directorForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_TIMEZONE_LABEL);
		
		FevString timeZoneText = timeZoneField.getInternalStringValue();

		if (directorForm.isNewForm() || timeZoneText.length() == 0) {
			// Set time zone from current time zone.
			FevTimeZone localTimeZone = FevTimeZone.getLocalTimeZone();
			directorFormPanel.setTimeZone(localTimeZone);
			timeZoneField.setInternalStringValue(localTimeZone.getDataText());
			
		} else {
			int timeZoneOffset = Integer.valueOf(timeZoneText.toString());
			directorFormPanel.setTimeZone(new FevTimeZone(timeZoneOffset));
		}
		
		FevString timeZoneDescription = directorFormPanel.getTimeZone().getDescription();
		
		timeZoneField.setDisplayValue(timeZoneDescription);
		
		return;
	}

	/**
	 * Does nothing while disposal is under way. Otherwise every field panel's clerk is forced into
	 * display state and the time-zone buttons are hidden; director forms redraw their custom
	 * labels, and director group forms hide their two authority panels.
	 */
	public void enterDisplayState(int previousState) {
		
		if (disposalUnderWay) {
			return;
		}
		
		for (FevFieldPanel fieldPanel : fieldPanels) {
			fieldPanel.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DISPLAY, true);
		}
		if (timeZoneUpButton != null) timeZoneUpButton.setVisible(false);
		if (timeZoneDownButton != null) timeZoneDownButton.setVisible(false);
		
		//
		// For a director form set up the display here as well as in data entry state.
		//

		if (getTopLevelDataEntryForm().isDirectorForm()) {
			setUpDirectorForm();
		}
		
		if (getTopLevelDataEntryForm().isDirectorGroupForm()) {
			int fieldIndexOfMFAccessChoice = getTopLevelDataEntryForm().getFieldIndex(
				FevFormAndFieldCharacteristics.DIRECTOR_GROUP_MF_AUTHORITY_LABEL);
			FevFieldPanel fieldPanelOfMFAccessChoice = getFieldPanelFromFieldIndex(fieldIndexOfMFAccessChoice);
			if (fieldPanelOfMFAccessChoice != null) {
				fieldPanelOfMFAccessChoice.setVisible(false);
				fieldPanelOfMFAccessChoice.isTotallyControllingOfSubPanelVisibility();
			}
			int fieldIndexOfDirectorFormAuthority = getTopLevelDataEntryForm().getFieldIndex(
				FevFormAndFieldCharacteristics.DIRECTOR_GROUP_DIRECTOR_FORM_AUTHORITY_LABEL);
			FevFieldPanel fieldPanelOfDirectorFormAuthority = getFieldPanelFromFieldIndex(fieldIndexOfDirectorFormAuthority);
			if (fieldPanelOfDirectorFormAuthority != null) {
				fieldPanelOfDirectorFormAuthority.setVisible(false);
				fieldPanelOfDirectorFormAuthority.isTotallyControllingOfSubPanelVisibility();
			}
		}
		
	}
	
	
	/**
	 * Layout of the director-form labels: each label's right edge is at x 240, the first row is at
	 * y 70, and rows are VERTICAL_GAP apart plus per-row extras.
	 */
	private static int LABEL_RIGHT_MARGIN = 240;
	private static int LABEL_VERTICAL_START = 70;
	private static int VERTICAL_GAP = 37;
	 
	/**
	 * Draws a white director layout. For each row a custom label is right-aligned at x 240, so a
	 * 150-wide label sits at x 90, and the field panel's own label is hidden and marked as
	 * controlling its own visibility so showing the panel again does not bring it back.
	 */
	private void setUpDirectorForm() {

		setBackgroundColor(FevColor.Color_Fev_White);

		//
		// Hide salutation
		//
		
		int fieldIndexOfSalutation = getTopLevelDataEntryForm().getFieldIndex(
			FevFormAndFieldCharacteristics.DIRECTOR_SALUTATION_LABEL);
		FevFieldPanel fieldPanelOfSalutation = getFieldPanelFromFieldIndex(fieldIndexOfSalutation);
		if (fieldPanelOfSalutation != null) {
			fieldPanelOfSalutation.setVisible(false);
			fieldPanelOfSalutation.isTotallyControllingOfSubPanelVisibility();
		}
		getTopLevelDataEntryForm().getFieldFromForm(fieldIndexOfSalutation).setDataEntryAllowed(false);

		//
		// Hide Title
		//
		
		int fieldIndexOfTitle =getTopLevelDataEntryForm().getFieldIndex(new FevString("Text1")); 
		
		FevAtomicFieldPanel fieldPanelOfTitle = (FevAtomicFieldPanel) getFieldPanelFromFieldIndex(fieldIndexOfTitle);
		if (fieldPanelOfTitle != null) {
			fieldPanelOfTitle.getAtomicFieldPanelDataComponent().setVisible(false);
			fieldPanelOfTitle.getAtomicFieldPanelDataComponent().setTotallyControllingOfOwnVisibility(true);
		}

		FevFont titleFont = FevFont.getFormeverBoldSansSerifFont().getCopyWithChangedScaleFactor(2);
		titleFont = titleFont.getCopyWithChangedColor(FevColor.getLogoRedColor());
		
		titleLabel = new FevLabel(this);
		titleLabel.setText(new FevString("DIRECTOR"));
		titleLabel.setFont(titleFont);
		titleLabel.sizeToText();
		titleLabel.setBackgroundColor(FevColor.Color_Fev_White);
		titleLabel.setPosition((getWidth() - titleLabel.getWidth() ) / 2, 20);
		titleLabel.setVisible(true);
		addSubPanel(titleLabel);

		FevFont labelFont = FevFont.getFormeverBoldSansSerifFont();
		
		// Row positions traced through the increments: number 70, name 107, password 147, initials
		// 186, USB key 305, backup USB key 342, director group 385.
		int yPos = LABEL_VERTICAL_START;
		numberFieldLabel = new FevLabel(this);
		numberFieldLabel.setText(new FevString("Director Number"));
		numberFieldLabel.setFont(labelFont);
		numberFieldLabel.sizeToText();
		numberFieldLabel.setBackgroundColor(FevColor.Color_Fev_White);
		numberFieldLabel.setPosition(LABEL_RIGHT_MARGIN - numberFieldLabel.getWidth(), yPos);
		numberFieldLabel.setVisible(true);
		
		//
		// Hide the number field's label
		//
		
		int fieldIndexOfNumberField = getTopLevelDataEntryForm().getFieldIndex(new FevString(FevFormAndFieldCharacteristics.DIRECTOR_NUMBER_LABEL)); 
		
		FevAtomicFieldPanel fieldPanelOfNumber = (FevAtomicFieldPanel) getFieldPanelFromFieldIndex(fieldIndexOfNumberField);
		if (fieldPanelOfNumber != null) {
			fieldPanelOfNumber.getLabelComponent().setVisible(false);
			fieldPanelOfNumber.getLabelComponent().setTotallyControllingOfOwnVisibility(true);
		}

		addSubPanel(numberFieldLabel);
		yPos += VERTICAL_GAP;

		nameFieldLabel = new FevLabel(this);
		nameFieldLabel.setText(new FevString("Director Name"));
		nameFieldLabel.setFont(labelFont);
		nameFieldLabel.sizeToText();
		nameFieldLabel.setBackgroundColor(FevColor.Color_Fev_White);
		nameFieldLabel.setPosition(LABEL_RIGHT_MARGIN - nameFieldLabel.getWidth(), yPos);
		nameFieldLabel.setVisible(true);
		
		//
		// Hide the name field's label
		//
		
		int fieldIndexOfNameField = getTopLevelDataEntryForm().getFieldIndex(new FevString(FevFormAndFieldCharacteristics.DIRECTOR_NAME_LABEL)); 
		
		FevAtomicFieldPanel fieldPanelOfName = (FevAtomicFieldPanel) getFieldPanelFromFieldIndex(fieldIndexOfNameField);
		if (fieldPanelOfName != null) {
			fieldPanelOfName.getLabelComponent().setVisible(false);
			fieldPanelOfName.getLabelComponent().setTotallyControllingOfOwnVisibility(true);
		}
		
		addSubPanel(nameFieldLabel);
		yPos += VERTICAL_GAP + 3;
		
		passwordFieldLabel = new FevLabel(this);
		passwordFieldLabel.setText(new FevString("Password"));
		passwordFieldLabel.setFont(labelFont);
		passwordFieldLabel.sizeToText();
		passwordFieldLabel.setBackgroundColor(FevColor.Color_Fev_White);
		passwordFieldLabel.setPosition(LABEL_RIGHT_MARGIN - passwordFieldLabel.getWidth(), yPos);
		passwordFieldLabel.setVisible(true);
		
		//
		// Hide the password field's label
		//
		
		int fieldIndexOfPasswordField = getTopLevelDataEntryForm().getFieldIndex(new FevString(FevFormAndFieldCharacteristics.DIRECTOR_PASSWORD_LABEL)); 
		
		FevAtomicFieldPanel fieldPanelOfPassword = (FevAtomicFieldPanel) getFieldPanelFromFieldIndex(fieldIndexOfPasswordField);
		if (fieldPanelOfPassword != null) {
			fieldPanelOfPassword.getLabelComponent().setVisible(false);
			fieldPanelOfPassword.getLabelComponent().setTotallyControllingOfOwnVisibility(true);
		}

		addSubPanel(passwordFieldLabel);
		yPos += VERTICAL_GAP + 2;
		
		

		initialsFieldLabel = new FevLabel(this);
		initialsFieldLabel.setText(new FevString("Initials"));
		initialsFieldLabel.setFont(labelFont);
		initialsFieldLabel.sizeToText();
		initialsFieldLabel.setBackgroundColor(FevColor.Color_Fev_White);
		initialsFieldLabel.setPosition(LABEL_RIGHT_MARGIN - initialsFieldLabel.getWidth(), yPos);
		initialsFieldLabel.setVisible(true);
		
		//
		// Hide the initials field's label
		//
		
		int fieldIndexOfInitialsField = getTopLevelDataEntryForm().getFieldIndex(new FevString(FevFormAndFieldCharacteristics.DIRECTOR_INITIALS_LABEL)); 
		
		FevAtomicFieldPanel fieldPanelOfInitials = (FevAtomicFieldPanel) getFieldPanelFromFieldIndex(fieldIndexOfInitialsField);
		if (fieldPanelOfInitials != null) {
			fieldPanelOfInitials.getLabelComponent().setVisible(false);
			fieldPanelOfInitials.getLabelComponent().setTotallyControllingOfOwnVisibility(true);
		}
		
		addSubPanel(initialsFieldLabel);
		yPos += VERTICAL_GAP + 82;

		usbKeyFieldLabel = new FevLabel(this);
		usbKeyFieldLabel.setText(new FevString("USB Key"));
		usbKeyFieldLabel.setFont(labelFont);
		usbKeyFieldLabel.sizeToText();
		usbKeyFieldLabel.setBackgroundColor(FevColor.Color_Fev_White);
		usbKeyFieldLabel.setPosition(LABEL_RIGHT_MARGIN - usbKeyFieldLabel.getWidth(), yPos);
		usbKeyFieldLabel.setVisible(true);
		
		//
		// Hide the usb key field's label
		//
		
		int fieldIndexOfusbKeyField = getTopLevelDataEntryForm().getFieldIndex(new FevString(FevFormAndFieldCharacteristics.DIRECTOR_USBKEY_LABEL)); 
		
		FevAtomicFieldPanel fieldPanelOfusbKey = (FevAtomicFieldPanel) getFieldPanelFromFieldIndex(fieldIndexOfusbKeyField);
		if (fieldPanelOfusbKey != null) {
			fieldPanelOfusbKey.getLabelComponent().setVisible(false);
			fieldPanelOfusbKey.getLabelComponent().setTotallyControllingOfOwnVisibility(true);
		}
		
		addSubPanel(usbKeyFieldLabel);
		yPos += VERTICAL_GAP;

		// The backup USB key row appears only on existing executive director forms, but yPos
		// advances the same either way, so the director group row stays at 385.
		if (!getTopLevelDataEntryForm().isNewForm() && getTopLevelDataEntryForm().isExecutiveDirectorForm()) {
			backupUSBKeyFieldLabel = new FevLabel(this);
			backupUSBKeyFieldLabel.setText(new FevString("Backup USB Key"));
			backupUSBKeyFieldLabel.setFont(labelFont);
			backupUSBKeyFieldLabel.sizeToText();
			backupUSBKeyFieldLabel.setBackgroundColor(FevColor.Color_Fev_White);
			backupUSBKeyFieldLabel.setPosition(LABEL_RIGHT_MARGIN - backupUSBKeyFieldLabel.getWidth(), yPos);
			backupUSBKeyFieldLabel.setVisible(true);

			//
			// Hide the backup usb key field's label
			//

			int fieldIndexOfBackupusbKeyField = getTopLevelDataEntryForm().getFieldIndex(new FevString(FevFormAndFieldCharacteristics.DIRECTOR_BACKUP_USBKEY_ID_LABEL)); 
			
			FevAtomicFieldPanel fieldPanelOfBackupusbKey = (FevAtomicFieldPanel) getFieldPanelFromFieldIndex(fieldIndexOfBackupusbKeyField);
			if (fieldPanelOfBackupusbKey != null) {
				fieldPanelOfBackupusbKey.getLabelComponent().setVisible(false);
				fieldPanelOfBackupusbKey.getLabelComponent().setTotallyControllingOfOwnVisibility(true);
			}
			
			addSubPanel(backupUSBKeyFieldLabel);
		}

		yPos += VERTICAL_GAP + 6;

		directorGroupFieldLabel = new FevLabel(this);
		directorGroupFieldLabel.setText(new FevString("Director Group"));
		directorGroupFieldLabel.setFont(labelFont);
		directorGroupFieldLabel.sizeToText();
		directorGroupFieldLabel.setBackgroundColor(FevColor.Color_Fev_White);
		directorGroupFieldLabel.setPosition(LABEL_RIGHT_MARGIN - directorGroupFieldLabel.getWidth() , yPos);
		directorGroupFieldLabel.setVisible(true);

		//
		// Hide the Director Group field's label
		//
		
		int fieldIndexOfDirectorGroupField = getTopLevelDataEntryForm().getFieldIndex(new FevString(FevFormAndFieldCharacteristics.DIRECTOR_DIRECTOR_GROUP_CODE_LABEL)); 
		
		FevAtomicFieldPanel fieldPanelOfDirectorGroupCode = (FevAtomicFieldPanel) getFieldPanelFromFieldIndex(fieldIndexOfDirectorGroupField);
		if (fieldPanelOfDirectorGroupCode != null) {
			fieldPanelOfDirectorGroupCode.getLabelComponent().setVisible(false);
			fieldPanelOfDirectorGroupCode.getLabelComponent().setTotallyControllingOfOwnVisibility(true);
		}
		
		addSubPanel(directorGroupFieldLabel);
		
		getTopLevelDataEntryForm().getFieldFromForm(fieldIndexOfSalutation).setDataEntryAllowed(false);
	}

		
	/**
	 * Edit state is not used for this panel, so reaching it is logged as fatal.
	 */
	public void enterEditState(int previousState) {
		
		Log.fatal("Data entry form panel should not enter edit state");
		
	}

	/**
	 * Restores the front of the form after show-back or translate state: hides the translation
	 * pane, sizes this panel and the form set back, shows the translate and post buttons, and
	 * shows the deactivate button for entities other than director groups.
	 */
	public void enterDataEntryState(int previousState) {

		//
		// Hide the translation pane.
		//
		
		if (translationPane != null) {
			translationPane.setVisible(false);
		}
		
		setSize(getAncillarySize());
		getParentDataEntryFormSet().setSizeToTop();
		getParentDataEntryFormSet().setTranslateButtonVisibility(true);
		getParentDataEntryFormSet().setPostButtonVisibility(true);
		if (getTopLevelDataEntryForm().isEntity()) {
			if (getTopLevelDataEntryForm().isDirectorGroupForm()) {
				((FevEntityDataEntryFormSet)getParentDataEntryFormSet()).setDeactivateButtonVisibility(false);
			} else {
				((FevEntityDataEntryFormSet)getParentDataEntryFormSet()).setDeactivateButtonVisibility(true);
			}
		}
		
		// The panel's width may have just changed with setSize, so the turn-form-over button is
		// moved back to 10 pixels from the right edge.
		if (turnFormOverButton != null) {
			turnFormOverButton.setPosition(getWidth() - turnFormOverButton.getWidth() - 10, 10);
		}
					
		FevTopLevelDataEntryForm topLevelDataEntryForm =  getTopLevelDataEntryForm();
		
		// Clears any layout left behind by show-back or translate state, both of which call
		// doLayout.
		if (getLayout() != null) {
			getLayout().clear();
		}

		if (topLevelDataEntryForm.isDirectorForm()) {
			
			// Order matters: setUpDirectorForm creates numberFieldLabel, which the director code
			// info label is placed beside, and setupPasswordButtons positions
			// hideShowPasswordButton, whose x the executive director USB label copies.
			setUpDirectorForm();
			setupPasswordButtons();
			setupUSBWarningMessage();
			setUpDirectorCodeInfoLabel();
			if (topLevelDataEntryForm.isExecutiveDirectorForm()) {		
				setUpExecutiveDirectorUSBKeyInfoLabel();
			}
			
			//
			// Link the focus order of fields 3 to 10 into a loop that skips field 9.
			//
			
			ArrayList<FevField> fieldList = topLevelDataEntryForm.getFieldList();
			
			// Next focus runs 3, 4, 5, 6, 7, 8, 10 and back to 3, and previous focus runs the same
			// loop backwards, so field 9 is never reached by focus moves; the starting zeros are
			// overwritten in every case.
			for (int fieldIndex = 3; fieldIndex < 11; fieldIndex++) {
				
				int previousFieldIndex = 0;
				int nextFieldIndex = 0;
				if (fieldIndex == 3) {
					previousFieldIndex = 10;
					nextFieldIndex = 4;
				} else if (fieldIndex == 10) {
					previousFieldIndex = 8;
					nextFieldIndex = 3;
				} else if (fieldIndex == 8) {
					nextFieldIndex = 10;
					previousFieldIndex = 7;
				} else {
					nextFieldIndex = fieldIndex + 1;
					previousFieldIndex = fieldIndex - 1;
				}
				
				FevField field = fieldList.get(fieldIndex);
				field.getFieldAncillaryData().setPreviousFocusFieldIndex(previousFieldIndex);
				field.getFieldAncillaryData().setNextFocusFieldIndex(nextFieldIndex);
			}
			
		}
		
		// Director group forms get the turn-form-over button, and their two authority panels are
		// hidden and locked against data entry.
		if (topLevelDataEntryForm.isDirectorGroupForm()) {
			
			createTurnFormOverButton();
			
			int fieldIndexOfMFAccessChoice = getTopLevelDataEntryForm().getFieldIndex(
				FevFormAndFieldCharacteristics.DIRECTOR_GROUP_MF_AUTHORITY_LABEL);
			FevFieldPanel fieldPanelOfMFAccessChoice = getFieldPanelFromFieldIndex(fieldIndexOfMFAccessChoice);
			if (fieldPanelOfMFAccessChoice != null) {
				fieldPanelOfMFAccessChoice.setVisible(false);
				fieldPanelOfMFAccessChoice.isTotallyControllingOfSubPanelVisibility();
				fieldPanelOfMFAccessChoice.getFieldAncillaryData().setDataEntryAllowed(false);
			}
			int fieldIndexOfDirectorFormAuthority = getTopLevelDataEntryForm().getFieldIndex(
				FevFormAndFieldCharacteristics.DIRECTOR_GROUP_DIRECTOR_FORM_AUTHORITY_LABEL);
			FevFieldPanel fieldPanelOfDirectorFormAuthority = getFieldPanelFromFieldIndex(fieldIndexOfDirectorFormAuthority);
			if (fieldPanelOfDirectorFormAuthority != null) {
				fieldPanelOfDirectorFormAuthority.setVisible(false);
				fieldPanelOfDirectorFormAuthority.isTotallyControllingOfSubPanelVisibility();
				fieldPanelOfDirectorFormAuthority.getFieldAncillaryData().setDataEntryAllowed(false);
			}
		}

		// Existing director forms also get the turn-form-over button; new ones do not, and
		// enterShowBackState needs that button to exist.
		if (topLevelDataEntryForm.isDirectorForm() && !topLevelDataEntryForm.isNewForm()) {
			createTurnFormOverButton();
		}
		
		//
		// Changes in the form design must be SAVEd and not marked dirty during
		// data entry.
		//
				
		for (FevFieldPanel fieldPanel : fieldPanels) {
			// Each field panel goes to data entry without focus. Panels that must stay hidden,
			// salutation on director forms and the two authority fields on director group forms,
			// skip the final setVisible(true) through continue.
			fieldPanel.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DATA_ENTRY_NO_FOCUS, true);
			
			if (topLevelDataEntryForm.isDirectorForm()) {

				int fieldIndexOfSalutation = getTopLevelDataEntryForm().getFieldIndex(
					FevFormAndFieldCharacteristics.DIRECTOR_SALUTATION_LABEL);
				if (fieldIndexOfSalutation == fieldPanel.getField().getIndexInForm()) {
					fieldPanel.setVisible(false);
					continue;
				} 
			
			}		

			if (topLevelDataEntryForm.isDirectorGroupForm()) {
				int fieldIndexOfMFAccessChoice = getTopLevelDataEntryForm().getFieldIndex(
					FevFormAndFieldCharacteristics.DIRECTOR_GROUP_MF_AUTHORITY_LABEL);
				if (fieldIndexOfMFAccessChoice == fieldPanel.getField().getIndexInForm()) {
					fieldPanel.setVisible(false);
					continue;
				} 
				int fieldIndexOfDirectorFormAuthority = getTopLevelDataEntryForm().getFieldIndex(
					FevFormAndFieldCharacteristics.DIRECTOR_GROUP_DIRECTOR_FORM_AUTHORITY_LABEL);
				if (fieldIndexOfDirectorFormAuthority == fieldPanel.getField().getIndexInForm()) {
					fieldPanel.setVisible(false);
					continue;
				} 
			
			}
			
			fieldPanel.setVisible(true);
		}
		
		// Focus is placed only after every panel is in its data entry state.
		setFocusOnFirstField();
		
	}	

	/**
	 * Compares this panel's clerk state with STATE_DATA_ENTRY only.
	 */
	public boolean isInDataEntryState() {
		return getFevClerk().getCurrentMachineState() == FevClerk.STATE_DATA_ENTRY;
	}
	
	/**
	 * Only director and director group forms may turn over; any other form is logged as fatal and
	 * nothing changes. Otherwise the front-of-form widgets and every field panel are hidden, the
	 * panel takes the fixed back-of-form size, and the back is laid out with a scroll bar.
	 */
	public void enterShowBackState(int previousState) {
		if (!getTopLevelDataEntryForm().isDirectorGroupForm() && !getTopLevelDataEntryForm().isDirectorForm()) {
			Log.fatal("Only a DirectorGroup or Director form should enter show back state. Found: %s", getTopLevelDataEntryForm().getFormName());
		} else {
				
			if (changePasswordButton != null) { 
				changePasswordButton.setVisible(false);
			}
			if (hideShowPasswordButton != null) {
				hideShowPasswordButton.setVisible(false);
			}
			if (directorCodeInfoLabel != null) {
				directorCodeInfoLabel.setVisible(false);
			}
			if (passwordRulesMessage != null) {
				passwordRulesMessage.setVisible(false);
			}
			if (usbWarningLabel != null) {
				usbWarningLabel.setVisible(false);
			}
			if (executiveDirectorUSBKeyInfoLabel != null) {
				executiveDirectorUSBKeyInfoLabel.setVisible(false);
			}
			
			for (FevFieldPanel fieldPanel : fieldPanels) {
				fieldPanel.setVisible(false);
			}
			
			getParentDataEntryFormSet().getSize();

			//
			// Size the parent and this panel to the size of the back of the form.
			//
			
			int formSetBorderStrokeWidth = 4;
			getParentDataEntryFormSet().setSize( 
					BACK_OF_FORM_WIDTH + 2 * formSetBorderStrokeWidth,
					BACK_OF_FORM_HEIGHT + 2 * formSetBorderStrokeWidth + getParentDataEntryFormSet().getHeaderHeight());

			setSize(BACK_OF_FORM_WIDTH, BACK_OF_FORM_HEIGHT);
			
			// Used without a null check, so the data entry state must have made this button first:
			// always for director group forms and only for existing director forms.
			turnFormOverButton.setVisible(true);
			turnFormOverButton.setPosition(getWidth() - turnFormOverButton.getWidth() - 10, 10);
			getParentDataEntryFormSet().setTranslateButtonVisibility(false);
			getParentDataEntryFormSet().setPostButtonVisibility(false);
			if (getTopLevelDataEntryForm().isEntity()) {
				((FevEntityDataEntryFormSet)getParentDataEntryFormSet()).setDeactivateButtonVisibility(false);
			}

			// The scroll bar covers two lines fewer than the panel's height in nominal characters,
			// so 40 lines give 38.
			int numberLinesOnTopLevelDataEntryPanel = getSizeInNominalCharacters().getHeight() - 2;
			
			FevColor scrollBarColor;
			
			// A form set without a selection page takes its scroll bar colour from its report
			// stack instead.
			if (getParentDataEntryFormSet().getParentSelectionPage() == null) {
				scrollBarColor = getParentDataEntryFormSet().getParentReportStack().getScrollBar().getScrollBarColor();
			} else {
				scrollBarColor = getParentDataEntryFormSet().getParentSelectionPage().getScrollBarColor();
			}
			
			createScrollBar(
					this,
					numberLinesOnTopLevelDataEntryPanel, 
					scrollBarColor);

			FevScrollBar scrollBar = getScrollBar();
			scrollBar.repaint();

			// The editing messages produced by the layout are stored in the form's instance
			// properties.
			FevLayoutReturnInfo layoutReturnInfo = doLayout();
			getTopLevelDataEntryForm().putEditingMessagesIntoInstanceProperties(layoutReturnInfo.getEditingMessages());
			
			setBackgroundColor(FevColor.getMasterFormBackgroundColor());
			
			// The scroll bar goes 5 pixels from the left and five font heights down, so a 16-pixel
			// font puts it at y 80.
			getScrollBar().setPosition(
				5, (int) (5 * getFont().getHeight()));
		}
	}

	/**
	 * The 700 by 300 translation pane is made and added as a managed clerked sub-panel only once,
	 * then shown each time. This panel takes the pane's size, the form set is sized from it with
	 * an allowance of 8 and 8 plus the header height, and the field panels are hidden. The scroll
	 * bar colour comes from the selection page, so a parent set without one cannot enter this
	 * state.
	 */
	public void enterTranslateState(int previousState) {
		if (translationPane == null) {
			translationPane = new FevTranslationPane(this,this, new FevDimension(700, 300), new FevPoint(0,0));
			translationPane.setOpaque(true);
			translationPane.setBackgroundColor(FevColor.Color_Fev_White);
			addManagedClerkedSubPanel(translationPane);
		}
		translationPane.setVisible(true);
		setSize(translationPane.getSize());
		int widthAllowance = 8;
		int heightAllowance = widthAllowance + getParentDataEntryFormSet().getHeaderHeight();
		getParentDataEntryFormSet().setSize(translationPane.getSize().resize(widthAllowance, heightAllowance));
		
		for (FevFieldPanel fieldPanel : fieldPanels) {
			fieldPanel.setVisible(false);
		}
		
		getParentDataEntryFormSet().getSize();

		getParentDataEntryFormSet().setPostButtonVisibility(false);
		if (getTopLevelDataEntryForm().isEntity()) {
			((FevEntityDataEntryFormSet)getParentDataEntryFormSet()).setDeactivateButtonVisibility(false);
		}

		int numberLinesOnTopLevelDataEntryPanel = getSizeInNominalCharacters().getHeight() - 2;
		
		createScrollBar(
				this,
				numberLinesOnTopLevelDataEntryPanel, 
				getParentDataEntryFormSet().getParentSelectionPage().getScrollBarColor());

		FevScrollBar scrollBar = getScrollBar();
		scrollBar.repaint();

		FevLayoutReturnInfo layoutReturnInfo = doLayout();
		getTopLevelDataEntryForm().putEditingMessagesIntoInstanceProperties(layoutReturnInfo.getEditingMessages());
		
		setBackgroundColor(FevColor.getMasterFormBackgroundColor());
		
		getScrollBar().setPosition(
			5, (int) (5 * getFont().getHeight()));
	}

	/**
	 * Places the up button 10 pixels right of the time-zone field panel and the down button 10
	 * pixels right of the up button: a field at x 300 that is 200 wide puts up at x 510, and a
	 * 30-wide up button puts down at x 550.
	 */
	private void setupTimeZoneButtons() {
		FevTopLevelDataEntryForm topLevelDataEntryForm =  getTopLevelDataEntryForm();

		createTimezoneButtons();

		timeZoneUpButton.setVisible(true);
		timeZoneDownButton.setVisible(true);

		// Place the timezone adjustment buttons next to the field.
		int timezoneFieldIndex = topLevelDataEntryForm.getFieldIndex(
			FevFormAndFieldCharacteristics.DIRECTOR_TIMEZONE_LABEL);
		FevFieldPanel timezoneFieldPanel = getFieldPanelFromFieldIndex(timezoneFieldIndex);
		
		FevPoint timezoneFieldPanelPosition = timezoneFieldPanel.getPosition();
		FevDimension timezoneFieldPanelSize = timezoneFieldPanel.getSize();
		
		FevPoint timezoneUpButtonPosition = 
			timezoneFieldPanelPosition.translate(timezoneFieldPanelSize.getWidth() + 10,0);
		FevPoint timezoneDownButtonPosition = 
			timezoneUpButtonPosition.translate(timeZoneUpButton.getSize().getWidth() + 10,0);
		
		timeZoneUpButton.setPosition(timezoneUpButtonPosition);
		timeZoneDownButton.setPosition(timezoneDownButtonPosition);
		
	}

	/**
	 * Rebuilds both password buttons and puts them at the same point, 10 pixels right of the
	 * password field panel.
	 */
	private void setupPasswordButtons() {
		FevTopLevelDataEntryForm topLevelDataEntryForm =  getTopLevelDataEntryForm();

		createPasswordButtons();
		
		//
		// Place the hide/show and change password buttons next to the password field.
		//
		
		int passwordFieldIndex = topLevelDataEntryForm.getFieldIndex(FevFormAndFieldCharacteristics.DIRECTOR_PASSWORD_LABEL);

		FevFieldPanel passwordFieldPanel = getFieldPanelFromFieldIndex(passwordFieldIndex);
		
		FevPoint passwordFieldPanelPosition = passwordFieldPanel.getPosition();
		FevDimension passwordFieldPanelSize = passwordFieldPanel.getSize();
		
		FevPoint showPasswordButtonPosition = 
			passwordFieldPanelPosition.translate(passwordFieldPanelSize.getWidth() + 10,0);
		FevPoint changePasswordButtonPosition = 
			passwordFieldPanelPosition.translate(passwordFieldPanelSize.getWidth() + 10,0);
		
		hideShowPasswordButton.setPosition(showPasswordButtonPosition);
		changePasswordButton.setPosition(changePasswordButtonPosition);
		
		// A new form, or one whose password change is under way, needs a password typed, so the
		// hide/show toggle is shown and flipped and the handler masks the value; an existing form
		// shows only the change button.
		if (topLevelDataEntryForm.isNewForm() || passwordChangeUnderway) {
			hideShowPasswordButton.setVisible(true);
			hideShowPasswordButton.toggle();
			
			// Ensure password is hidden 
			handleShowClearPasswordButtonPress();
			
			changePasswordButton.setVisible(false);
		} else {
			hideShowPasswordButton.setVisible(false);
			changePasswordButton.setVisible(true);
		}
		

	}

	/**
	 * The warning sits 10 pixels right of the USB key field panel and 10 plus five font heights
	 * below its top: a field at (300, 305) that is 200 wide with a 16-pixel font gives (510, 395).
	 * A new label is added on each call.
	 */
	private void setupUSBWarningMessage() {
		
		FevTopLevelDataEntryForm topLevelDataEntryForm =  getTopLevelDataEntryForm();
		
		//
		// Set up the warning shown about entering a USB key.
		//
		
		usbWarningLabel = new FevLabel(this);
		addSubPanel(usbWarningLabel);
		
		int usbFieldIndex = topLevelDataEntryForm.getFieldIndex(
			FevFormAndFieldCharacteristics.DIRECTOR_USBKEY_LABEL);		
		FevFieldPanel usbFieldPanel = getFieldPanelFromFieldIndex(usbFieldIndex);
		FevPoint usbFieldPanelPosition = usbFieldPanel.getPosition();
		FevDimension usbFieldPanelSize = usbFieldPanel.getSize();
		
		FevPoint usbWarningLabelPosition = 
			usbFieldPanelPosition.translate(
				usbFieldPanelSize.getWidth() + 10,
				10 + (int) (5 * getFont().getHeight()));
			
		usbWarningLabel.setPosition(usbWarningLabelPosition);
		
		FevString usbWarningText = 
			FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "usbWarningLabelText");
		usbWarningLabel.setText(usbWarningText);
		usbWarningLabel.sizeToText();
		usbWarningLabel.setVisible(false); // Show it only when the USB Key field has been entered or changed.

	}
	
	/**
	 * Made once and then re-texted and repositioned each call: 60 pixels right of the number
	 * label's right edge and 2 pixels above it, so numberFieldLabel must already exist.
	 */
	private void setUpDirectorCodeInfoLabel() {
		getTopLevelDataEntryForm();
		
		if (directorCodeInfoLabel == null) {
			directorCodeInfoLabel = new FevLabel(this);
			addSubPanel(directorCodeInfoLabel);
		}
		FevString directorCodeInfoLabelText = 
			FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "directorCodeInfoLabelText");
		directorCodeInfoLabel.setText(directorCodeInfoLabelText);
		directorCodeInfoLabel.setFont(directorCodeInfoLabel.getFont().getBoldCopy());
		directorCodeInfoLabel.sizeToText(3,3);
		directorCodeInfoLabel.setPosition(
			numberFieldLabel.getX() + numberFieldLabel.getWidth() + 60,
			numberFieldLabel.getY() - 2);
		directorCodeInfoLabel.setVisible(true);
		
	}
	
	/**
	 * Left-aligned with the hide/show password button and 20 pixels below the top of the USB key
	 * field panel, so setupPasswordButtons must have run first.
	 */
	private void setUpExecutiveDirectorUSBKeyInfoLabel() {

		FevTopLevelDataEntryForm topLevelDataEntryForm =  getTopLevelDataEntryForm();

		if (executiveDirectorUSBKeyInfoLabel == null) {
			executiveDirectorUSBKeyInfoLabel = new FevLabel(this);
			addSubPanel(executiveDirectorUSBKeyInfoLabel);
		}
		
		FevString usbKeyMessageText = 
			FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "executiveDirectorUSBKeyLabelText");
		
		executiveDirectorUSBKeyInfoLabel.setText(usbKeyMessageText);
		executiveDirectorUSBKeyInfoLabel.setJustification(0);
		executiveDirectorUSBKeyInfoLabel.sizeToText();

		int usbKeyLabelIndex = topLevelDataEntryForm.getFieldIndex(
			FevFormAndFieldCharacteristics.DIRECTOR_USBKEY_LABEL);		
		FevFieldPanel usbKeyFieldPanel = getFieldPanelFromFieldIndex(usbKeyLabelIndex);
		FevPoint usbKeyFieldPanelPosition = usbKeyFieldPanel.getPosition();
		
		FevPoint executiveDirectorUSBKeyMessagePosition = 
			new FevPoint(
				hideShowPasswordButton.getX(),
				usbKeyFieldPanelPosition.getY() + 20);

		executiveDirectorUSBKeyInfoLabel.setPosition(executiveDirectorUSBKeyMessagePosition);
		
		executiveDirectorUSBKeyInfoLabel.setTextColor(FevColor.Color_Fev_DarkGreen);
		executiveDirectorUSBKeyInfoLabel.setVisible(true);
	}
	
	/**
	 * Adds a new label on each call, 10 pixels below the bottom of the hide/show password button
	 * and left-aligned with it.
	 */
	private void setUpPasswordRulesMessage() {
		getTopLevelDataEntryForm();
		
		passwordRulesMessage = new FevLabel(this);
		addSubPanel(passwordRulesMessage);
		passwordRulesMessage.setTextColor(FevColor.getDirectorGroupWarningTextColor());
		passwordRulesMessage.setJustification(0);
		FevPoint edMessagePosition = new FevPoint(hideShowPasswordButton.getX(), hideShowPasswordButton.getY() + hideShowPasswordButton.getHeight() + 10);
		passwordRulesMessage.setPosition(edMessagePosition);
		FevString edMessageText = 
			FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "passwordRulesText");
		
		passwordRulesMessage.setText(edMessageText);
		passwordRulesMessage.sizeToText();
		passwordRulesMessage.setVisible(true);
	}
	
	
	/**
	 * The label exists only after setupUSBWarningMessage has run during data entry of a director
	 * form.
	 */
	public void showUSBWarningLabel(boolean show) {
		usbWarningLabel.setVisible(show);
	}
	
	public void enterUSBKeyEntryState(int previousState) {
	}	
	
	/**
	 * Adds the dictionary's copy watermark to the glass pane, so it needs a panel that has one.
	 */
	public void markAsCopy() {
		FevWatermark fevWatermark = new FevWatermark(
			this, 
			FevSpecializedFormeverDictionary.getCurrentDictionary().getWatermarkTextCopy(), 
			FevColor.getCopyWaterMarkColor());
		glassPane.addSubPanel(fevWatermark);
	}
	
	public Comparator<FevTopLevelDataEntryFormPanel> getComparator() {
		return new FevFormComparator();
	}
	
	/**
	 * Orders panels by DB version, oldest first. A panel with an unset version goes after every
	 * set one, and two unset versions are logged as fatal. With equal versions a copy of a posted
	 * form goes after the other, a voided form goes before it, and any other tie is logged as
	 * fatal and gives -1.
	 */
	private static class FevFormComparator implements Comparator<FevTopLevelDataEntryFormPanel> {
		 
	    @Override
	    public int compare(FevTopLevelDataEntryFormPanel fevTopLevelDataEntryFormSetMember0 , FevTopLevelDataEntryFormPanel fevTopLevelDataEntryFormSetMember1 ) {					    	
	    	        
	    	// Versions 5 and 7 compare as -1, and an unset version against 5 compares as 1.
	    	long version0 = fevTopLevelDataEntryFormSetMember0.getDBState().getDBVersion(); 
			long version1 = fevTopLevelDataEntryFormSetMember1.getDBState().getDBVersion();
	    		
	    	if (version0 == FevDBState.UNSET_DBVERSION && version1 == FevDBState.UNSET_DBVERSION) {
	    		Log.fatal("Comparing two new forms. i.e. both have unset versions.");
	    	}
	    	
	    	if (version0 == FevDBState.UNSET_DBVERSION) {
	    		return 1;
	    	} else if (version1 == FevDBState.UNSET_DBVERSION) {
	    		return -1;
	    	}

	    	if (version0 != version1) {
	            return (version0 < version1) ? -1 : 1;
	        } // else same version
	    	
			if (fevTopLevelDataEntryFormSetMember0.isCopyOfPostedForm()) {
				return 1;
			}
			
			if (fevTopLevelDataEntryFormSetMember1.isCopyOfPostedForm()) {
				return -1;
			}
			
			if (fevTopLevelDataEntryFormSetMember0.isTopLevelFormVoided()) { // Voided master form
				return -1;
			}
			if (fevTopLevelDataEntryFormSetMember1.isTopLevelFormVoided()) { // Voided master form
				return 1;
			}
				
			Log.fatal("Comapring two forms - they have the same version - neither is voided and neither is a copy. Version: %d ", version0);
	    	return -1;
		}
	}

	public boolean isShowPaperClip() {
		return false;
	}

	public boolean isCopyOfOriginal() {
		return copyOfOriginal;
	}

	public void setCopyOfOriginal(boolean copyOfOriginal) {
		this.copyOfOriginal = copyOfOriginal;
	}

	/**
	 * Asks the form to drop its reference to this panel.
	 */
	@Override
	protected void removeReferences() {
		getTopLevelDataEntryForm().removeReferenceToDataEntryFormPanel();
	}

	/**
	 * Paints the master form's page graphics, taken from its instance properties, over the panel's
	 * size; a master form without them paints nothing here.
	 */
	@Override
	protected void paintFormPanel(FevG2D g2D) {
		
		FevPageGraphics pageGraphics = 
			getTopLevelDataEntryForm().getMasterForm().getPageGraphicsFromInstanceProperties();
		
		if (pageGraphics != null) {
			pageGraphics.paintGraphics(getSize(), g2D, 0);
		}
		
	}

	/**
	 * Shows the memo from MEMO_SCRIPT_NOT_IN_SYSTEM_DESIGN_MODE_CANNOT_POST, whose layout name
	 * matches, makes its clerk the end of the event chain, then invalidates and repaints the whole
	 * office so it appears at once; the create-new variant below works the same way with its own
	 * layout.
	 */
	public void displayInFormDesignModeCannotPostMemo() {
		FevLayoutMemo memo = new FevLayoutMemo(this, "inFormDesignModeCannotPost");
		displayMemo(memo, 8);
		FevLocalMain.getLocalMain().getFevEventHandler().makeClerkEndOfChain(memo.getFevClerk());
		FevLocalMain.getLocalMain().getFevOffice().invalidateAllOffScreenBuffers();
		FevLocalMain.getLocalMain().getFevOffice().repaint();
	}
	
	public void displayInFormDesignModeCannotCreateNewFormMemo() {
		FevLayoutMemo memo = new FevLayoutMemo(this, "inFormDesignModeCannotCreateNew");
		displayMemo(memo, 8);
		FevLocalMain.getLocalMain().getFevEventHandler().makeClerkEndOfChain(memo.getFevClerk());
		FevLocalMain.getLocalMain().getFevOffice().invalidateAllOffScreenBuffers();
		FevLocalMain.getLocalMain().getFevOffice().repaint();
	}
	
	/**
	 * Back-of-form layout. Each group's visibility, each choice's value and each choice list come
	 * from the overrides below, keyed by the IDs named here, and the backOfForm subordinate is
	 * filled by layoutSubordinate; an ID added here needs matching cases there.
	 */
	private static String LAYOUT_SCRIPT = 
		"^layout:TopLevelDataEntryFormLayout^"
		+ "^view:init^"
		+ "^group:backgroundGroup:backgroundColor;transparent:indent;5^"

		+ "^group:header:indent;1^\n\n\n\n^/group^"

		+ "^group:backOfFormGroup^"
		+ "^group:DirectorGroup^"
		+ "^group:NoOtherDirectorsGroup^\n"
		+ "There are no other directors in this Director group to copy a desktop from.\n"
		+ "^/group^"
		+ "^group:NotOnCloudGroup^\n"
		+ "You are not logged into a cloud account.\n"
		+ "^/group^"
		+ "^group:HasOtherDirectorsGroup^\n"
		+ "\n"
		+ "  NOTICE: \n"
		+ "  1. COPYING THE DESKTOP FROM ANOTHER DIRECTOR IS DONE IMMEDIATELY\n"
		+ "     (I.E. THIS FORM DOES NOT HAVE TO BE FILED FOR THE COPY TO TAKE EFFECT)\n"
		+ "  2. THIS OPERATION CANNOT BE UNDONE.\n"
		+ " \n"
		+ "\n\n^choice:copyDesktop:►;▼^ Copy the desktop from another Director.\n\n"
		+ "^group:DirectorChooseDirectorToCopyFromGroup^ Choose the director to copy the desktop from:"
		+ "^choiceList:directorChoiceList^\n\n"
		+ "^group:sourceDirectorSelectedGroup^ Copy desktop from Director ~currentDirectorCode~ "
		+ "^choice:yesDoCopy:yes^ ^choice:noDoCopy:no^ "
		+ "^/group^"
		+ "^/group^"
		+ "^/group^"
		+ "^/group^"
		+ "^group:DirectorGroupGroup^"
		+ "SET UP OPEN OFFICE PROCEDURE\n"
		+ "^group:HasOtherDirectorsGroupsGroup^"
		+ "^choice:expandCopyLoginProcedure:►;▼^ Copy login procedure:\n"
		+ "^group:copyLoginProcedureExpandedGroup^ Copy the login procedure from DirectorGroup"
		+ "^choiceList:directorGroupChoiceList^\n\n"
		+ " Copy login procedure from ~currentDirectorGroupCode~ "
		+ "^choice:yesDoLoginProcedureCopy:yes^ ^choice:noDoLoginProcedureCopy:no^ "
		+ "\n\n"
		+ "^/group^"
		+ "^/group^"
		+ "^SubordinateLayout:backOfForm:static:update parse context^"
		+ "^/group^"
		+ "^/group^"
		+ "^/group^"	
		+ "^/view^"
		+ "^/layout^";
	
	/**
	 * Fetched from central on first use and not cleared anywhere in this class. Each director pair
	 * holds a director number and that director's group number, and each procedure pair holds a
	 * director group number and its login procedure.
	 */
	private ArrayList<FevPair<Integer, Integer>> cachedDirectorList;
	private ArrayList<FevPair<Integer, FevProcedureStatement>> directorGroupLoginProcedureCache;

	/**
	 * Both accessors return a new FevString built from the same script text.
	 */
	public static FevString getStaticLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}
	
	public FevString getLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}


	/**
	 * Picks visibility for the back-of-form groups. When logged into the cloud, exactly one of
	 * NoOtherDirectorsGroup and HasOtherDirectorsGroup shows, depending on whether the group has
	 * other directors; otherwise only NotOnCloudGroup shows. Evaluating these can trigger the
	 * first central fetch of the director or login-procedure list, and unknown IDs go to the
	 * superclass.
	 */
	@Override
	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
		
		if (groupID.equalsIgnoreCase("newFormGroup")) {
			return getFevClerk().getCurrentMachineState() != FevClerk.STATE_SHOW_BACK;
		} else if (groupID.equalsIgnoreCase("backOfFormGroup")) {
			return getFevClerk().getCurrentMachineState() == FevClerk.STATE_SHOW_BACK;
		} else if (groupID.equalsIgnoreCase("DirectorGroupGroup")) {
			return getTopLevelDataEntryForm().isDirectorGroupForm();
		} else if (groupID.equalsIgnoreCase("DirectorGroup")) {
			return getTopLevelDataEntryForm().isDirectorForm();		
		} else if (groupID.equalsIgnoreCase("NoOtherDirectorsGroup")) {
			return FevLocalMain.getLocalMain().isLoggedIntoCloud() && getOtherDirectorsInDirectorGroup().size() == 0;
		} else if (groupID.equalsIgnoreCase("NotOnCloudGroup")) {
			return !FevLocalMain.getLocalMain().isLoggedIntoCloud();
		} else if (groupID.equalsIgnoreCase("HasOtherDirectorsGroup")) {
			return FevLocalMain.getLocalMain().isLoggedIntoCloud() && getOtherDirectorsInDirectorGroup().size() > 0;
		} else if (groupID.equalsIgnoreCase("HasOtherDirectorsGroupsGroup")) {
			return FevLocalMain.getLocalMain().isLoggedIntoCloud() && getOtherDirectorGroupLoginProcedures().size() > 0;
		} else if (groupID.equalsIgnoreCase("sourceDirectorSelectedGroup")) {
			return currentDirectorSelected >= 0;
		} else if (groupID.equalsIgnoreCase("DirectorChooseDirectorToCopyFromGroup")) {
			return copyDirectorDesktopInProgress;
		} else if (groupID.equalsIgnoreCase("copyLoginProcedureExpandedGroup")) {
			return copyLoginProcedureExpanded;
		}
		
		return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
	}

	/**
	 * The two expandable choices report 1 when open and 0 when closed, choosing between their
	 * closed and open glyphs; the yes and no choices always report 0.
	 */
	@Override
	public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
		if (stateID.equalsIgnoreCase("copyDesktop")) {
			return copyDirectorDesktopInProgress ? 1 : 0; 
		} else if (stateID.equalsIgnoreCase("yesDoCopy")) {
			return 0; 
		} else if (stateID.equalsIgnoreCase("noDoCopy")) {
			return 0;
		} else if (stateID.equalsIgnoreCase("yesDoLoginProcedureCopy")) {
			return 0; 
		} else if (stateID.equalsIgnoreCase("noDoLoginProcedureCopy")) {
			return 0;
		} else if (stateID.equalsIgnoreCase("expandCopyLoginProcedure")) {
			return copyLoginProcedureExpanded ? 1 : 0;
		}
				
		return super.getChoiceValueFromLayoutableObject(parseContext, stateID);
	}

	
	
	/**
	 * Opening the copy-desktop section preselects the first other director in the group; get(0)
	 * relies on the copyDesktop choice being inside HasOtherDirectorsGroup, which shows only when
	 * that list is non-empty. Each yes choice runs its copy and each no choice just closes the
	 * section.
	 */
	@Override
	public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint) {

		String stateID = choiceStateObject.getID();
		
		if (stateID.equalsIgnoreCase("copyDesktop")) {
			copyDirectorDesktopInProgress = !copyDirectorDesktopInProgress;
			
			if (copyDirectorDesktopInProgress)  {
				currentDirectorSelected = getOtherDirectorsInDirectorGroup().get(0);
			}
			
			return FevEditingMessages.NO_MESSAGE;
		} else if (stateID.equalsIgnoreCase("yesDoCopy")) {
			// The normal cursor is restored in the finally block even if the copy throws, while
			// the in-progress flag is cleared only after a normal return.
			FevLocalFrame.setWaitCursor();
			try {
				copyDesktopFromDirector(currentDirectorSelected);
			} finally {
				FevLocalFrame.setNormalCursor();
			}
			
			copyDirectorDesktopInProgress = false;
			return FevEditingMessages.NO_MESSAGE;
		} else if (stateID.equalsIgnoreCase("noDoCopy")) {
			copyDirectorDesktopInProgress = false;
			return FevEditingMessages.NO_MESSAGE;
		} else if (stateID.equalsIgnoreCase("yesDoLoginProcedureCopy")) {
			FevLocalFrame.setWaitCursor();
			try {
				copyLoginProcedureFromDirectorGroup(currentDirectorGroupSelected);
			} finally {
				FevLocalFrame.setNormalCursor();
			}
			
			copyLoginProcedureExpanded = false;
			return FevEditingMessages.NO_MESSAGE;
		} else if (stateID.equalsIgnoreCase("noDoLoginProcedureCopy")) {
			copyLoginProcedureExpanded = false;
			return FevEditingMessages.NO_MESSAGE;
		} else if (stateID.equalsIgnoreCase("expandCopyLoginProcedure")) {
			copyLoginProcedureExpanded = !copyLoginProcedureExpanded;
			return FevEditingMessages.NO_MESSAGE;
		}
		
		return super.handleStateEventChoiceClick(parseContext, choiceStateObject, clickedCharacterPoint);
	}
	
	/**
	 * Runs the copy inside a started micro-managed assignment that is always terminated in the
	 * finally block, copying properties from the chosen director to this form's director code.
	 */
	private void copyDesktopFromDirector(int directorToCopyFrom) {
		FevMicroManagedAssignment assignment = 
			new FevMicroManagedAssignment(
				FevLocalMain.getLocalMain().getDBVersion(),
				FevVemp.getRandomVemp(),
				new FevString("Copy desktop from one director to another"));
		assignment.start();
		try {
			assignment.copyDirectorProperties(directorToCopyFrom, getDirectorCode());
		} finally {
			assignment.terminate();
			copyLoginProcedureExpanded = false;
		}
	}

	/**
	 * Sets this form's login procedure to the cached procedure of the chosen group; a group
	 * missing from the cache is logged as fatal by the lookup.
	 */
	private void copyLoginProcedureFromDirectorGroup(int directorGroupToCopyFrom) {
		FevProcedureStatement loginProcedure = getLoginProcedureForDirectorGroup(directorGroupToCopyFrom);
		getTopLevelDataEntryForm().setDirectorGroupFormLoginProcedure(loginProcedure);
		copyLoginProcedureExpanded = false;
	}

	/**
	 * Only the two choice lists named in the layout script are known; any other ID is logged as
	 * fatal and null is returned.
	 */
	@Override
	public ArrayList<FevDIChoiceListState.FevChoiceListElement> getChoiceListTextFromLayoutableObject(FevParseContext parseContext, String stateID) {		
		if (stateID.equalsIgnoreCase("directorChoiceList")) {
			return getDirectorChoiceList();
		} else if (stateID.equalsIgnoreCase("directorGroupChoiceList")) {
			return getDirectorGroupChoiceList();
		}
		
		Log.fatal("Unknown stateID : %s", stateID);
		return null;
	}
	
	/**
	 * Collapsed, the list holds just the current selection. Expanded, it holds every director
	 * other than this form's, not only those in its director group as the preselection uses.
	 */
	private ArrayList<FevDIChoiceListState.FevChoiceListElement> getDirectorChoiceList() {
	
		ArrayList<FevDIChoiceListState.FevChoiceListElement> directorChoiceList = new ArrayList<FevDIChoiceListState.FevChoiceListElement>();
		
		if (!currentDirectorSelectionInProgress) {
			FevString directorCode = FevDirectorInfo.constructDirectorCode(currentDirectorSelected);			
			directorChoiceList.add(new FevDIChoiceListState.FevChoiceListElement(directorCode, currentDirectorSelected));
		} else {
			ArrayList<Integer> otherDirectors = getOtherDirectors();
			for (int director : otherDirectors) {
				FevString directorCode = FevDirectorInfo.constructDirectorCode(director);			
				directorChoiceList.add(new FevDIChoiceListState.FevChoiceListElement(directorCode, director));
			}
		}
		
		return directorChoiceList;
	}

	/**
	 * Collapsed, the list holds just the current group; expanded, it holds every group except this
	 * form's own.
	 */
	private ArrayList<FevDIChoiceListState.FevChoiceListElement> getDirectorGroupChoiceList() {
		ArrayList<FevDIChoiceListState.FevChoiceListElement> directorGroupChoiceList = new ArrayList<FevDIChoiceListState.FevChoiceListElement>();
					
		if (!currentDirectorGroupSelectionInProgress) {
			FevString directorGroupCode = FevDirectorGroupInfo.constructDirectorGroupCode(currentDirectorGroupSelected);			
			directorGroupChoiceList.add(new FevDIChoiceListState.FevChoiceListElement(directorGroupCode, currentDirectorGroupSelected));
		} else {
			ArrayList<FevPair<Integer, FevProcedureStatement>> directorGroupLoginStatements = getOtherDirectorGroupLoginProcedures();
			for (FevPair<Integer, FevProcedureStatement> directorGroupPair : directorGroupLoginStatements) {
				FevString directorGroupCode = FevDirectorGroupInfo.constructDirectorGroupCode(directorGroupPair.getFirst());			
				directorGroupChoiceList.add(new FevDIChoiceListState.FevChoiceListElement(directorGroupCode, directorGroupPair.getFirst()));
			}
		}
		
		return directorGroupChoiceList;
	}
	
	/**
	 * Each click stores the index passed in as the selection and flips the list between expanded
	 * and collapsed, so one click opens the list and the next picks an entry and closes it.
	 */
	@Override
	public FevEditingMessages handleStateEventChoiceListClick(FevParseContext parseContext, FevDIState choiceStateObject, int index) {
		
		String stateID = choiceStateObject.getID();
		
		if (stateID.equalsIgnoreCase("directorChoiceList")) {
			currentDirectorSelected = index;
			currentDirectorSelectionInProgress = !currentDirectorSelectionInProgress;
		} else if (stateID.equalsIgnoreCase("directorGroupChoiceList")) {
			currentDirectorGroupSelected = index;
			currentDirectorGroupSelectionInProgress = !currentDirectorGroupSelectionInProgress;
		} else { 
			Log.fatal("Unknown stateID: %s", stateID);
		}
		
		return FevEditingMessages.NO_MESSAGE;
	}

	/**
	 * The central request runs only while the cache is null, inside a micro-managed assignment
	 * terminated in finally; the result is kept for all later calls.
	 */
	private ArrayList<FevPair<Integer,Integer>> getDirectorList() {
		
		if (cachedDirectorList == null) {
			FevMicroManagedAssignment assignment = 
				new FevMicroManagedAssignment(
					FevLocalMain.getLocalMain().getDBVersion(), 
					FevVemp.getRandomVemp(),
					new FevString("Get List of Directors"));
			
			assignment.start();
			FevListAllDirectorsCentralRequest listAllDirectorsLocalRequest;
			try {
				listAllDirectorsLocalRequest = assignment.listAllDirectors();
				cachedDirectorList = listAllDirectorsLocalRequest.getDirectorList();
			} finally {
				assignment.terminate();
			}
		}
		
		return cachedDirectorList;
	}
	
	/**
	 * Keeps directors whose group equals the given one and whose number differs from this form's;
	 * comparing the Integer with an int unboxes it, so values are compared, not references. The
	 * list (1,2), (3,2), (4,5) for director 1 in group 2 gives [3].
	 */
	private ArrayList<Integer> getOtherDirectorsInDirectorGroup(int directorGroup) {
		
		ArrayList<Integer> directorsInDirectorGroup = new ArrayList<Integer>();
		
		ArrayList<FevPair<Integer, Integer>> directorList = getDirectorList();
		
		for (FevPair<Integer,Integer> directorPair : directorList) {
			if (directorPair.getSecond().equals(directorGroup) && directorPair.getFirst() != getDirectorCode()) {
				directorsInDirectorGroup.add(directorPair.getFirst());
			}
		}
		
		return directorsInDirectorGroup;
	}

	/**
	 * Every director in the list except this form's own, whatever their group.
	 */
	private ArrayList<Integer> getOtherDirectors() {
		
		ArrayList<Integer> otherDirectors = new ArrayList<Integer>();
		
		ArrayList<FevPair<Integer,Integer>> directorList = getDirectorList();
		
		for (FevPair<Integer,Integer> directorPair : directorList) {
			if (directorPair.getFirst() != getDirectorCode()) {
				otherDirectors.add(directorPair.getFirst());
			}
		}
		
		return otherDirectors;
	}

	private ArrayList<Integer> getOtherDirectorsInDirectorGroup() {
		return getOtherDirectorsInDirectorGroup(getDirectorGroup());
	}

	/**
	 * A director form parses the number from its director group code field, and a director group
	 * form parses its own code; text that is not a plain integer makes Integer.valueOf throw
	 * NumberFormatException. Any other form is logged as fatal and gives -1.
	 */
	private int getDirectorGroup() {

		FevTopLevelDataEntryForm topLevelDataEntryForm = getTopLevelDataEntryForm();
		
		if (topLevelDataEntryForm.isDirectorForm()) {
			FevPatternText directorGroupPatternText =
				(FevPatternText)topLevelDataEntryForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_DIRECTOR_GROUP_CODE_LABEL);
			FevString directorGroupString = directorGroupPatternText.getPatternTextString(); 
			return Integer.valueOf(directorGroupString.toString());
		} else if (topLevelDataEntryForm.isDirectorGroupForm()) {
			FevCode directorGroupCode = topLevelDataEntryForm.getFevCodeField();
			return Integer.valueOf(directorGroupCode.getDataString().toString());
		} else {
			Log.fatal("Expecting a Director form or a Director Group form. Found: %s", topLevelDataEntryForm.getFormType());
		}
		
		return -1;
	}

	/**
	 * Parses this director form's own code as an integer; other form types are logged as fatal
	 * first.
	 */
	private int getDirectorCode() {
		
		if (!getTopLevelDataEntryForm().isDirectorForm()) {
			Log.fatal("Expecting a Director form. Found: %s", getTopLevelDataEntryForm().getFormType());
		}
		
		FevCode directorCode = getTopLevelDataEntryForm().getFevCodeField();
		FevString directorString = directorCode.getDataString(); 
		return Integer.valueOf(directorString.toString());
	}

	/**
	 * Fetched once inside a micro-managed assignment terminated in finally; the statements are
	 * read from the request after the assignment ends, then cached.
	 */
	private ArrayList<FevPair<Integer, FevProcedureStatement>> getAllDirectorGroupLoginProcedures() {
		
		if (directorGroupLoginProcedureCache == null) {
			
			FevMicroManagedAssignment assignment = 
				new FevMicroManagedAssignment(
					FevLocalMain.getLocalMain().getDBVersion(), 
					FevVemp.getRandomVemp(),
					new FevString("Get DG Login Procedures"));
			
			assignment.start();	
			FevGetAllDirectorGroupLoginProceduresCentralRequest getAllDirectorGroupLoginProceduresLocalRequest;
			try {
				getAllDirectorGroupLoginProceduresLocalRequest = assignment.getAllDirectorGroupLoginProcedures();
			} finally {
				assignment.terminate();
			}
			directorGroupLoginProcedureCache = getAllDirectorGroupLoginProceduresLocalRequest.getProcedureStatements();
		}
		
		return directorGroupLoginProcedureCache;
	}

	/**
	 * Drops the entry for this form's own director group; getDirectorGroup is re-evaluated for
	 * each entry, and the int comparison unboxes the stored Integer.
	 */
	private ArrayList<FevPair<Integer, FevProcedureStatement>> getOtherDirectorGroupLoginProcedures() {
		
		ArrayList<FevPair<Integer, FevProcedureStatement>> otherDirectorGroupLoginProcedures = new ArrayList<FevPair<Integer, FevProcedureStatement>>();
		
		ArrayList<FevPair<Integer, FevProcedureStatement>> directorGroupLoginProcedures = getAllDirectorGroupLoginProcedures();
		
		for (FevPair<Integer, FevProcedureStatement> directorGroupPair : directorGroupLoginProcedures) {
			if (directorGroupPair.getFirst() != getDirectorGroup()) {
				otherDirectorGroupLoginProcedures.add(directorGroupPair);
			}
		}
		
		return otherDirectorGroupLoginProcedures;
	}

	/**
	 * Returns the first cached procedure whose group number matches; no match is logged as fatal
	 * and gives null.
	 */
	private FevProcedureStatement getLoginProcedureForDirectorGroup(int directorGroup) {
		
		ArrayList<FevPair<Integer, FevProcedureStatement>> directorGroupLoginProcedures = getAllDirectorGroupLoginProcedures();
		
		for (FevPair<Integer, FevProcedureStatement> directorGroupPair : directorGroupLoginProcedures) {
			if (directorGroupPair.getFirst() == directorGroup) {
				return directorGroupPair.getSecond();
			}
		}
		
		Log.fatal("Couldn't find director group %d in list of procedures.", directorGroup);
		return null;
		
	}

	/**
	 * The list handlers below know only the directorList ID: clicks and item layout produce no
	 * message, edit mode is always off, and the count is the cached director list's size. Other
	 * IDs are logged as fatal.
	 */
	@Override
	public FevEditingMessages handleStateEventListItemClick(FevParseContext parseContext, FevDIListState listStateObject, String stateID, int listMemberIndex) {
		if (stateID.equalsIgnoreCase("directorList")) {
			return FevEditingMessages.NO_MESSAGE;
		} else { 
			Log.fatal("Unknown stateID: %s", stateID);
		}
		
		return null;
	}
	
	@Override
	public FevEditingMessages layoutItemInList(FevDirectLayout layout, FevDIListState listState, int accountingPeriodIndex) {
		
		String stateID = listState.getID();
		
		if (stateID.equalsIgnoreCase("directorList")) {
			return FevEditingMessages.NO_MESSAGE;
		} else { 
			Log.fatal("Unknown stateID: %s", stateID);
		}

		return null;
	}

	@Override
	public int getNumberInList(FevParseContext parseContext,
			FevDIListState listState) {
		String stateID = listState.getID();
		
		if (stateID.equalsIgnoreCase("directorList")) {
			return getDirectorList().size();
		} else { 
			Log.fatal("Unknown stateID: %s", stateID);
		}

		return -1;
	}

	@Override
	public boolean isEditMode(FevParseContext parseContext,
			FevDIListState listState, int fiscalYearIndex) {
		String stateID = listState.getID();
		
		if (stateID.equalsIgnoreCase("directorList")) {
			return false;
		} else { 
			Log.fatal("Unknown stateID: %s", stateID);
		}

		return false;
	}

	/**
	 * Only the backOfForm subordinate is known; the procedures list adds its state to the layout,
	 * and any other ID is logged as fatal.
	 */
	@Override
	public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID) {
		
		if (subordinateID.equalsIgnoreCase("backOfForm")) {
			formProceduresList.addStateToLayout(layout);
		} else {			
			Log.fatal("Unknown subordinate ID: %s", subordinateID);
		}
		
		return FevEditingMessages.NO_MESSAGE;
	}

	
	/**
	 * Message texts looked up by key through getMessageLayoutID; the layout name here must match
	 * that ID, and getFormDescription uses the same name as a literal.
	 */
	private static final String MESSAGE_SCRIPT 
		= "^layout:TopLevelDataEntryFormPanelMessages^"
		+ "^view:messages^"
		+ "^message:EffectiveText:EFFECTIVE ^"
		+ "^message:new:new^"
		+ "^message:postedWatermark:FILED^"
		+ "^message:entityDeactivatedWatermark:DEACTIVATED^"
		+ "^message:transactionVoidedWatermark:VOIDED^"
		+ "^message:timezoneUpButtonText:↑^"
		+ "^message:timezoneDownButtonText:↓^"
		+ "^message:showClearPasswordButtonText:show password^"
		+ "^message:hidePasswordButtonText:hide password^"
		+ "^message:changePasswordButtonText:change password^"
		+ "^message:usbWarningLabelText:"
		+ "WARNING - SETTING A USB KEY NUMBER\n"
		+ "REQUIRES THIS DIRECTOR\n"
		+ "TO HAVE THAT EXACT\n"
		+ "USB KEY TO LOGIN^"
		+ "^message:directorCodeInfoLabelText:Assigned sequentially by Formever^"
		+ "^message:executiveDirectorUSBKeyLabelText:"
		+ "The Executive Director can have     \n"
		+ "two USB keys. To enter two, please  \n"
		+ "enter the first, file the form, and \n"
		+ "then re-edit it to enter the second.^"
		+ "^message:passwordRulesText:"
		+ "A director password must be at least\n"
		+ "6 characters long and include a letter,\n"
		+ "a number, and a special character.^"
		+ "^message:directorGroupEDMessage:"
		+ "The following authorizations DO NOT apply to the Executive Director\n"
		+ "who always has authorization for any action.^"
		+ "^message:TurnFormOverButtonLabel:TURN FORM OVER^"
		+ "^message:FormCodeCreatedInFuturePeriodMessage:This form code is used by another form in another accounting period - ~futurePeriod~.^"
		+ "^message:FormCodeCreatedInCurrentPeriodMessage:This form code is used by another form in the current accounting period.^"
		+ "^/view^"
		+ "^/layout^";
	
	public static FevString getStaticMessageScript() {
		return new FevString(MESSAGE_SCRIPT);
	}

	/**
	 * Must equal the layout name at the head of MESSAGE_SCRIPT, or every message lookup in this
	 * class misses.
	 */
	public static String getMessageLayoutID() {
		return "TopLevelDataEntryFormPanelMessages";
	}

	/**
	 * Memo layouts; each layout name is what a FevLayoutMemo is built with, and the ~...~ proxies
	 * in the memo bodies are filled by getProxyFromLayoutableObject.
	 */
	public static String MEMO_SCRIPT_MASTER_FORMS_OPEN_CANNOT_EDIT =
		"^layout:masterFormsOpenCannotEdit^"
		+ "^view:memo^"
		+ "^group:body:indent;3:backgroundColor;transparent^\n" 
		+ "To:      ^Director:DirectorName:Salutation^ \n"
		+ "From:    ^Vemp:vempDepartment:random:Filing Department^ \n"
		+ "Subject: In Form Design mode - cannot post Data Entry Form\n"
		+ "\n"
		+ "\n"
		+ "Your local is in Form Design Mode. \n"
		+ "Your standing orders are that data forms (except for Director Groups)\n"
		+ "cannot be filed when in Form Design Mode.^/group^"
		+ "^/view^"
		+ "^/layout^" 
	;

	public static String MEMO_SCRIPT_NOT_IN_SYSTEM_DESIGN_MODE_CANNOT_POST =
		"^layout:inFormDesignModeCannotPost^"
		+ "^view:memo^"
		+ "^group:body:indent;3:backgroundColor;transparent^\n" 
		+ "To:      ^Director:DirectorName:Salutation^ \n"
		+ "From:    ^Vemp:vempDepartment:random:Filing Department^ \n"
		+ "Subject: Cannot post data entry form when designers in use\n"
		+ "\n"
		+ "\n"
		+ "You have a designer open (Form, Report or Export) and  \n"
		+ "your standing orders are that data forms cannot be\n"
		+ "filed when a designer is open.\n"
		+ "If you wish to file please close any designers and then try\n"
		+ "again.^/group^"
		+ "^/view^"
		+ "^/layout^" 
	;

	public static String MEMO_SCRIPT_NOT_IN_SYSTEM_DESIGN_MODE_CANNOT_CREATE_NEW =
		"^layout:inFormDesignModeCannotCreateNew^"
		+ "^view:memo^"
		+ "^group:body:indent;3:backgroundColor;transparent^\n" 
		+ "To:      ^Director:DirectorName:Salutation^ \n"
		+ "From:    ^Vemp:vempDepartment:random:Filing Department^ \n"
		+ "Subject: Design is in progress. Cannot create new Data Entry Form\n"
		+ "\n"
		+ "\n"
		+ "You have designs open (master form, reports or exports). \n"
		+ "Your standing orders are that you cannot create new data forms\n"
		+ "when designers are in use.^/group^"
		+ "^/view^"
		+ "^/layout^" 
	;

	public static FevString getStaticMemoScriptNotInFormDesignModeCannotPost() {
		return new FevString(MEMO_SCRIPT_NOT_IN_SYSTEM_DESIGN_MODE_CANNOT_POST);
	}

	public static FevString getStaticMemoScriptNotInFormDesignModeCannotCreateNew() {
		return new FevString(MEMO_SCRIPT_NOT_IN_SYSTEM_DESIGN_MODE_CANNOT_CREATE_NEW);
	}

	private static final String MEMO_SCRIPT_CODE_ALREADY_EXISTS
		= "^layout:codeAlreadyExistsMemo^"
		+ "^view:memo^"
		+ "^group:body:indent;3:backgroundColor;transparent^\n" 
		+ "To:      ^Director:DirectorName:salutation^ \n"
		+ "From:    ^Vemp:vempDepartment:random:Filing Department^ \n"
		+ "Subject: The code ~form code~ has already been assigned to\n"
		+ "         another ~form name~ form.\n"
		+ "\n"
		+ "We're terribly sorry but according to your standing orders we cannot accept\n"
		+ "the code for this form because it has already been assigned.\n"
		+ "\n"
		+ "~futurePeriodCreationNote~ ^/group^"
		+ "^/view^"
		+ "^/layout^";

	public static FevString getStaticMemoScriptCodeAlreadyExists() {
		return new FevString(MEMO_SCRIPT_CODE_ALREADY_EXISTS);
	}
	
	/**
	 * Its ~editLockHolder~ proxy reads the named value seizeLock stores just before showing this
	 * memo.
	 */
	private static final String MEMO_SCRIPT_FORM_BEING_EDITED_BY_ANOTHER_DIRECTOR
		= "^layout:formBeingEditedByAnotherDirector^"
		+ "^view:memo^"
		+ "^group:body:indent;3:backgroundColor;transparent^\n" 
		+ "To:      ^Director:DirectorName:salutation^ \n"
		+ "From:    ^Vemp:vempDepartment:random:Filing Department^ \n"
		+ "Subject: Form being edited by another Director\n"
		+ "\n"
		+ "The form you wish to edit is already being edited by:\n"
		+ "~editLockHolder~^/group^"
		+ "^/view^"
		+ "^/layout^";

	public static FevString getStaticMemoScriptFormBeingEditedByAnotherDirector() {
		return new FevString(MEMO_SCRIPT_FORM_BEING_EDITED_BY_ANOTHER_DIRECTOR);
	}
	
	private static final String MEMO_SCRIPT_FORM_ALREADY_BEING_EDITED
		= "^layout:formBeingAlreadyBeingEdited^"
		+ "^view:memo^"
		+ "^group:body:indent;3:backgroundColor;transparent^\n" 
		+ "To:      ^Director:DirectorName:salutation^ \n"
		+ "From:    ^Vemp:vempDepartment:random:Filing Department^ \n"
		+ "Subject: Form already being edited\n"
		+ "\n"
		+ "You are already editing the form you wish to edit.\n"
		+ "^/group^"
		+ "^/view^"
		+ "^/layout^";

	public static FevString getStaticMemoScriptFormAlreadyBeingEdited() {
		return new FevString(MEMO_SCRIPT_FORM_ALREADY_BEING_EDITED);
	}
	
	private static final String MEMO_SCRIPT_CODE_RESERVED_BY_ANOTHER_DIRECTOR
		= "^layout:codeReservedByAnotherDirector^"
		+ "^view:memo^"
		+ "^group:body:indent;3:backgroundColor;transparent^\n" 
		+ "To:      ^Director:DirectorName:salutation^ \n"
		+ "From:    ^Vemp:vempDepartment:random:Filing Department^ \n"
		+ "Subject: The code ~form code~ has been reserved by another Director \n"
		+ "\n"
		+ "I'm terribly sorry but according to your standing orders I cannot reserve\n"
		+ "the code for you because it has already been reserved by ~reserver~.^/group^"
		+ "^/view^"
		+ "^/layout^";

	public static FevString getStaticMemoScriptCodeReservedByAnotherDirector() {
		return new FevString(MEMO_SCRIPT_CODE_RESERVED_BY_ANOTHER_DIRECTOR);
	}

	private static final String MEMO_SCRIPT_DIRECTOR_FORM_REQUIRES_CONFIRMATION
		= "^layout:directorFormRequiresConfirmation^"
		+ "^view:memo^"
		+ "^group:body:indent;3:backgroundColor;transparent^\n" 
		+ "To:      ^Director:DirectorName:salutation^ \n"
		+ "From:    ^Vemp:vempDepartment:random:Filing Department^ \n"
		+ "Subject: You are posting a new Director form.\n"
		+ "Please press Alt-1 to confirm creating this new director.\n"
		+ "^/group^"
		+ "^/view^"
		+ "^/layout^";

	public static FevString getStaticMemoScriptDirectorFormRequiresConfirmation() {
		return new FevString(MEMO_SCRIPT_DIRECTOR_FORM_REQUIRES_CONFIRMATION);
	}
	/**
	 * Fills proxies for the memos, messages and back-of-form layout from the form, its code
	 * field's named values and the current selections; an unknown proxy is logged as fatal and
	 * gives null.
	 */
	@Override
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
		if (proxyName.equalsIgnoreCase("~form code~")) {
			return getTopLevelDataEntryForm().getFormCode();
		} 
		if (proxyName.equalsIgnoreCase("~form name~")) {
			return getTopLevelDataEntryForm().getFormName();
		} 
		if (proxyName.equalsIgnoreCase("~editLockHolder~")) {
			return getTopLevelDataEntryForm().getNamedValue("editLockHolder");
		} 
		if (proxyName.equalsIgnoreCase("~reserver~")) {
			return getTopLevelDataEntryForm().getFevCodeField().getNamedValue("reserver");
		} 
		if (proxyName.equalsIgnoreCase("~form description~")) {
			return getFormDescription();
		} 
		// No creation period, or an empty one, gives an empty note. A creation period equal to the
		// current period name gives the current-period message; any other, say P2 while the
		// current period is P1, gives the future-period message, whose ~futurePeriod~ proxy comes
		// back through this method.
		if (proxyName.equalsIgnoreCase("~futurePeriodCreationNote~")) {
			
			FevString futureCreationPeriod = getTopLevelDataEntryForm().getFevCodeField().getPossiblyNullNamedValue("creationPeriod");
			
			if (futureCreationPeriod == null || futureCreationPeriod.length() == 0) {
				return FevString.EMPTY;
			} else {
			
				FevString currentPeriodName = FevLocalMain.getLocalMain().getCurrentAccountingPeriodName();
				
				if (currentPeriodName.equals(futureCreationPeriod)) {
					return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "FormCodeCreatedInCurrentPeriodMessage");
				} else {
					return FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(), "FormCodeCreatedInFuturePeriodMessage", this);
				}
			}
		} 
		if (proxyName.equalsIgnoreCase("~futurePeriod~")) {			
			return getTopLevelDataEntryForm().getFevCodeField().getNamedValue("creationPeriod");
		} 

		if (proxyName.equalsIgnoreCase("~currentDirectorCode~")) {
			
			return FevDirectorInfo.constructDirectorCode(currentDirectorSelected);
		} 

		if (proxyName.equalsIgnoreCase("~currentDirectorGroupCode~")) {
			
			return FevDirectorGroupInfo.constructDirectorGroupCode(currentDirectorGroupSelected);
		} 

		Log.fatal("Unknown proxy name %s in %s.", proxyName, getClassName());
		return null;				
	}
	
	//
	// FevTranslatable Interface
	//

	public static FevString MAJOR_TRANSLATION_CATEGORY_DESCRIPTIONS = new FevString("DESCRIPTION FIELDS");
	/**
	 * Major category names; getTranslatableItems matches them with equals, so the pane must pass
	 * back the same text.
	 */
	public static FevString MAJOR_TRANSLATION_CATEGORY_NOTES = new FevString("NOTE FIELDS"); 
	public static FevString MAJOR_TRANSLATION_CATEGORY_GRAPHICS = new FevString("BACK OF FORM GRAPHICS");
	public static FevString MAJOR_TRANSLATION_CATEGORY_TEXT_BLOCK_TEXT = new FevString("BACK OF FORM TEXT");


	public FevTranslationPane getTranslationPane() {
		return translationPane;
	}
	
	/**
	 * Collects the form's description fields and, below, its multi-line note fields, in field-list
	 * order.
	 */
	private ArrayList<FevDescription> getDescriptionFields() {
		ArrayList<FevDescription> descriptionFields = new ArrayList<FevDescription>();
		
		for (FevField field : getTopLevelDataEntryForm().getFieldList()) {
			if (field.isDescription()) {
				descriptionFields.add((FevDescription)field);
			}
		}
		return descriptionFields;
	}

	private ArrayList<FevMultiLineTextField> getNoteFields() {
		ArrayList<FevMultiLineTextField> noteFields = new ArrayList<FevMultiLineTextField>();
		
		for (FevField field : getTopLevelDataEntryForm().getFieldList()) {
			if (field.isMultiLineText()) {
				noteFields.add((FevMultiLineTextField)field);
			}
		}
		return noteFields;
	}

	/**
	 * Director group forms add the two back-of-form categories to descriptions and notes.
	 */
	public ArrayList<FevString> getMajorCategories() {
		
		ArrayList<FevString> masterFormMajorTranslationCategories = new ArrayList<FevString>();
		
		if (getTopLevelDataEntryForm().isDirectorGroupForm()) {
			masterFormMajorTranslationCategories.add(MAJOR_TRANSLATION_CATEGORY_DESCRIPTIONS);
			masterFormMajorTranslationCategories.add(MAJOR_TRANSLATION_CATEGORY_NOTES);
			masterFormMajorTranslationCategories.add(MAJOR_TRANSLATION_CATEGORY_GRAPHICS);
			masterFormMajorTranslationCategories.add(MAJOR_TRANSLATION_CATEGORY_TEXT_BLOCK_TEXT);
		} else {
			masterFormMajorTranslationCategories.add(MAJOR_TRANSLATION_CATEGORY_DESCRIPTIONS);
			masterFormMajorTranslationCategories.add(MAJOR_TRANSLATION_CATEGORY_NOTES);
		}
			
		return masterFormMajorTranslationCategories;
	}
	
	/**
	 * Offers A-M and N-Z only when each has at least one item, so a form whose fields all start
	 * with A to M lists just A-M.
	 */
	public ArrayList<FevString> getMinorCategories(FevString majorCategory) {
		ArrayList<FevString> dataEntryFormMinorCategories = new ArrayList<FevString>();
		
		//
		// A-M
		//
		
		FevString minorCategory = new FevString("A-M");
		
		int numberItemsInMinorCategory = getTranslatableItems(majorCategory, minorCategory, translationPane).size();
		
		if (numberItemsInMinorCategory > 0) {
		
			dataEntryFormMinorCategories.add(minorCategory);
		}
		
		//
		// N-Z
		//
		
		minorCategory = new FevString("N-Z");
		
		numberItemsInMinorCategory = getTranslatableItems(majorCategory, minorCategory, translationPane).size();
		
		if (numberItemsInMinorCategory > 0) {
		
			dataEntryFormMinorCategories.add(minorCategory);
		}
		
		return dataEntryFormMinorCategories;
	}

	/**
	 * Dispatches on the major category; an unknown one is logged as fatal and an empty list is
	 * returned.
	 */
	public ArrayList<FevTranslatableItem> getTranslatableItems(FevString majorCategory, FevString minorCategory, FevTranslationPane translationPane) {
		
		ArrayList<FevTranslatableItem> translatableItems = new ArrayList<FevTranslatableItem>();
		
		if (majorCategory.equals(MAJOR_TRANSLATION_CATEGORY_DESCRIPTIONS)) {
			return getDescriptionTranslatableItems(minorCategory);
		} else if (majorCategory.equals(MAJOR_TRANSLATION_CATEGORY_NOTES)) {
			return getNoteTranslatableItems(minorCategory);
		} else if (majorCategory.equals(MAJOR_TRANSLATION_CATEGORY_GRAPHICS)) {
			 return getGraphicsTranslatableItems(minorCategory);
		} else if (majorCategory.equals(MAJOR_TRANSLATION_CATEGORY_TEXT_BLOCK_TEXT)) {
			 return getTextBlockTextTranslatableItems(minorCategory);
		}

		Log.fatal("Unknown major category: %s", majorCategory);
		
		return translatableItems;
	}
	
	/**
	 * The minor category's first and third characters bound the range, so A-M gives A to M. The
	 * description label is uppercased first, so a label starting "name" gives N and lands in N-Z.
	 */
	private ArrayList<FevTranslatableItem> getDescriptionTranslatableItems(FevString minorCategory) {
		FevChar startLetter = minorCategory.charAt(0);
		FevChar endLetter = minorCategory.charAt(2);
		
		ArrayList<FevDescription> descriptionFields = getDescriptionFields();

		ArrayList<FevTranslatableItem> descriptionTranslatableItems = new ArrayList<FevTranslatableItem>();
		
		for (FevDescription descriptionField : descriptionFields) {
			
			//
			// Get the first letter of the label to see if it's in range for this category.  
			//
			
			FevChar firstLetter = descriptionField.getLabel().toUpperCase().charAt(0);
			
			boolean inRange = (
				startLetter.getChar() <= firstLetter.getChar()
				&& firstLetter.getChar() <= endLetter.getChar());
			
			if (inRange) {
				FevFieldPath fieldPath = descriptionField.getFieldPath();
				FevDataEntryFormDescriptionTranslatableItem translatableItem = 
					new FevDataEntryFormDescriptionTranslatableItem(
						getTopLevelDataEntryForm(),
						minorCategory,
						fieldPath,
						translationPane);
				descriptionTranslatableItems.add(translatableItem);
			}
			
		}

		return descriptionTranslatableItems;
	}
	
	/**
	 * Same range test for note fields, using the label's first character as it stands.
	 */
	private ArrayList<FevTranslatableItem> getNoteTranslatableItems(FevString minorCategory) {
		FevChar startLetter = minorCategory.charAt(0);
		FevChar endLetter = minorCategory.charAt(2);
		
		ArrayList<FevMultiLineTextField> noteFields = getNoteFields();

		
		ArrayList<FevTranslatableItem> noteTranslatableItems = new ArrayList<FevTranslatableItem>();
		
		for (FevMultiLineTextField noteField : noteFields) {
			
			//
			// Get the first letter of the label to see if it's in range for this category.  
			//
			
			FevChar firstLetter = noteField.getLabel().charAt(0);
			
			boolean inRange = (
				startLetter.getChar() <= firstLetter.getChar()
				&& firstLetter.getChar() <= endLetter.getChar());
			
			if (inRange) {
				FevDataEntryFormNoteTranslatableItem translatableItem = 
					new FevDataEntryFormNoteTranslatableItem(
						getTopLevelDataEntryForm(),
						minorCategory,
						noteField.getFieldPath(),
						translationPane);
				noteTranslatableItems.add(translatableItem);
			}
			
		}

		return noteTranslatableItems;
	}

	/**
	 * Every graphic text path in the director group form's login procedure is taken, whatever the
	 * minor category, so A-M and N-Z give the same items.
	 */
	private ArrayList<FevTranslatableItem> getGraphicsTranslatableItems(FevString minorCategory) {
		
		FevProcedureStatement procedureStatement = getTopLevelDataEntryForm().getDirectorGroupFormLoginProcedureField().getProcedureStatement();

		minorCategory.charAt(0);
		minorCategory.charAt(2);
				
		ArrayList<FevParseElementTextPath> pathsToGraphicText = procedureStatement.getPathsToGraphicText();

		ArrayList<FevTranslatableItem> graphicsTranslatableItems = new ArrayList<FevTranslatableItem>();
		
		for (FevParseElementTextPath pathToGraphicText : pathsToGraphicText) {
			
			// All graphic text paths are in range.
			boolean inRange = true;
			
			if (pathsToGraphicText.size() > 10) {
				procedureStatement.getPathNameOfExpressionText(pathToGraphicText);
			}
			
			
			
			if (inRange) {
				FevDataEntryFormExpressionTextTranslatableItem translatableItem = 
					new FevDataEntryFormExpressionTextTranslatableItem(
						getTopLevelDataEntryForm(),
						minorCategory,
						pathToGraphicText,
						translationPane);
				graphicsTranslatableItems.add(translatableItem);
			}
			
		}

		return graphicsTranslatableItems;
		
	}
	
	/**
	 * Builds its items from the form's note fields with the same range test as
	 * getNoteTranslatableItems.
	 */
	private ArrayList<FevTranslatableItem> getTextBlockTextTranslatableItems(FevString minorCategory) {
		FevChar startLetter = minorCategory.charAt(0);
		FevChar endLetter = minorCategory.charAt(2);
		
		ArrayList<FevMultiLineTextField> noteFields = getNoteFields();

		
		ArrayList<FevTranslatableItem> noteTranslatableItems = new ArrayList<FevTranslatableItem>();
		
		for (FevMultiLineTextField noteField : noteFields) {
			
			//
			// Get the first letter of the label to see if it's in range for this category.  
			//
			
			FevChar firstLetter = noteField.getLabel().charAt(0);
			
			boolean inRange = (
				startLetter.getChar() <= firstLetter.getChar()
				&& firstLetter.getChar() <= endLetter.getChar());
			
			if (inRange) {
				FevDataEntryFormNoteTranslatableItem translatableItem = 
					new FevDataEntryFormNoteTranslatableItem(
						getTopLevelDataEntryForm(),
						minorCategory,
						noteField.getFieldPath(),
						translationPane);
				noteTranslatableItems.add(translatableItem);
			}
			
		}

		return noteTranslatableItems;
	}
	
	/**
	 * Walks every major and minor category and every item in them, passing each item's source text
	 * to the item's own translation call and storing the result as its translated text.
	 */
	public void translateAllWithGoogle(FevTranslationPane translationPane) {
		ArrayList<FevString> majorCategories = getMajorCategories();
		for (FevString majorCategory : majorCategories) {
			ArrayList<FevString> minorCategories = getMinorCategories(majorCategory);
			for (FevString minorCategory : minorCategories) {
				ArrayList<FevTranslatableItem> translatableItems = getTranslatableItems(majorCategory, minorCategory,translationPane);
				for (FevTranslatableItem translatableItem : translatableItems) {
					FevString targetText = translatableItem.getSourceText();
					FevString translatedText = translatableItem.getTranslatedLayoutTextFromGoogle(targetText);
					translatableItem.setTranslatedText(translatedText);
				}
			}
		}
	}
}
