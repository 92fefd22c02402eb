/*
 * Drives a selection page that lists data entry form sets: it installs a state-rule table, maps
 * action codes to handlers, and reacts to replies from central requests. Clicks on the page's
 * buttons reload the list, toggle the director group lock, gate new-form creation, or minimize or
 * dispose the page. Clicks on a selection string open the chosen form set after director
 * permission checks. Reload-style actions set a wait cursor and return STATE_WAITING, and the
 * matching reply handler later restores the normal cursor and returns STATE_OPEN or ACCEPT. Store
 * and restore persist the containing folder index and a director group lock flag kept per
 * accounting period.
 */
package com.lanrevel.fevgdi.clerk.selection;

import com.lanrevel.database.common.director.FevDirectorInfo;
import com.lanrevel.database.common.request.central.FevCloseSessionCentralRequest;
import com.lanrevel.database.common.request.central.FevDisplayListCentralRequest;
import com.lanrevel.database.common.request.central.FevGetDisplayListMemberCentralRequest;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fevgdi.clerk.FevButtonClerk;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.widgetpanel.FevWidgetPanelClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevAssignmentFinishedEvent;
import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.event.fevevent.FevPostDataFormEvent;
import com.lanrevel.fevgdi.fevguicomponent.button.FevButton;
import com.lanrevel.fevgdi.fevguicomponent.scrollbar.FevScrollBar;
import com.lanrevel.fevgdi.formset.FevDataEntryFormSet;
import com.lanrevel.fevgdi.frame.FevFolder;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.frame.FevOffice;
import com.lanrevel.fevgdi.memo.FevLayoutMemo;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevSourceInfo;
import com.lanrevel.fevgdi.selection.FevDataEntryFormSetSelectionPage;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevDataEntryFormSetSelectionClerk extends FevWidgetPanelClerk {

	/**
	 * Both getName and getStoreRestoreName start with this prefix; getName appends the page's
	 * unique ID, while getStoreRestoreName appends the form type and list title.
	 */
	public static final String DATA_ENTRY_FORM_SET_SELECTION_NAME_PREFIX =
		"DataEntrySelectionPage-";
	
	/**
	 * Static, so one table is shared by every instance; each entry is four integers handed to
	 * FevStateRule, and the whole table is installed by the constructor.
	 */
	private static FevStateRule[] rules = new FevStateRule[] {
		new FevStateRule(2, 30015,
				2, 2600),
	    new FevStateRule(2, 30011,
				2, 1900),
		new FevStateRule(2, 30023,
				2, 13400),
		new FevStateRule(2, 30025,
				2, 7500),
		new FevStateRule(2, 30026,
				2, 7600),
		new FevStateRule(2, 30016, 
				2, 2700),
		new FevStateRule(2, 30031,
				2, 11500),
		new FevStateRule(2, 30006,
				2, 1100),
		new FevStateRule(2, 30007,
				2, 6400),
		new FevStateRule(2, 40004,
				2, 7300),
		new FevStateRule(2, 40005,
				2, 7400),
		new FevStateRule(2, 30031,
				2, 1500),
		new FevStateRule(2, 30007,
				2, 16400),
		new FevStateRule(2, 30005,
				2, 1400),
		new FevStateRule(2, 40022,
				2, 900),
		new FevStateRule(2, 40021, 
				2, 1000),
		new FevStateRule(2, 30033,
				2, 19600),
		new FevStateRule(22, 30032,
		        22, 9500),
		new FevStateRule(22,
		        30033,
				2,
				19600),
		new FevStateRule(22,
		        30011,
				2,
				1900),
	};
	/**
	 * Key inside the FSS complex property for the folder index; written by
	 * storeSpecializedWidgetPanelState and read back by restoreSpecializedWidgetPanelState and by
	 * the static getter.
	 */
	private static final String INDEX_OF_CONTAINING_FOLDER_PROPERTY = "IOCF";
	private static final String DATA_ENTRY_FORM_SET_SELECTION_STATE_PROPERTY = "FSS";

	// constructor
	public FevDataEntryFormSetSelectionClerk(FevDataEntryFormSetSelectionPage clerkedWidgetPanel) {
		super(clerkedWidgetPanel);
		setFevStateMachine(this, rules, this, 22);
	}
	
	// methods
	public FevDataEntryFormSetSelectionPage getDataEntryFormSetSelectionPage() {
		// Every other method reaches the page through this check, so a wrong panel type is logged
		// as fatal before the cast is attempted.
		if (!(clerkedPanel instanceof FevDataEntryFormSetSelectionPage)) {
			Log.fatal("Expecting FevDataEntryFormSetSelectionPage. Found %s",
					clerkedPanel.getClass());
		}
		return (FevDataEntryFormSetSelectionPage)clerkedPanel;
	}
	public FevString getName() {
		FevDataEntryFormSetSelectionPage dataEntryFormSetSelectionPage = getDataEntryFormSetSelectionPage();
		// Example: a page whose unique ID is 7 is named "DataEntrySelectionPage-7".
		return new FevString(DATA_ENTRY_FORM_SET_SELECTION_NAME_PREFIX +
				dataEntryFormSetSelectionPage.getUniqueID());
	}
	public FevString getStoreRestoreName() {
		FevDataEntryFormSetSelectionPage dataEntryFormSetSelectionPage = getDataEntryFormSetSelectionPage();
		FevString formType = dataEntryFormSetSelectionPage.getFormType();
		// Example: form type "X" with list title "Open" gives "DataEntrySelectionPage-X_Open"; the
		// name depends on the form type and title, not the unique ID, and a null form type makes
		// toString throw.
		String name = DATA_ENTRY_FORM_SET_SELECTION_NAME_PREFIX + formType.toString(); 
		name = name + "_" + dataEntryFormSetSelectionPage.getListTitle();
		return new FevString(name);
	}
	public FevString getDesc() {
		FevString formType = null;
		// Uses getPossiblyNullFormType so a page without a form type still gets a description,
		// with the missing type formatted as null.
		if (getDataEntryFormSetSelectionPage() != null)
			formType = getDataEntryFormSetSelectionPage().getPossiblyNullFormType();
		return FevString.format("Data Entry Form Set Selection Clerk[%s]", formType);
	}
	public void clerkStateHasChanged(int previousState) {
		int currentState = getCurrentMachineState();
		// Only STATE_OPEN and STATE_WAITING are legal here; entering open hands the previous state
		// to the page, and waiting needs no page work.
		switch(currentState) {
		case STATE_OPEN:
			getDataEntryFormSetSelectionPage().enterOpenState(previousState);
			break;
		case STATE_WAITING:
			break;
		default:
			Log.fatal("Invalid state for this clerk(%s): %s(%d)",
					getDesc(), stateDesc(currentState), currentState);
		}
		FevDataEntryFormSetSelectionPage dataEntryFormSetSelectionPage = getDataEntryFormSetSelectionPage();
		// The repaint is skipped while the page has no GDI parent.
		if (dataEntryFormSetSelectionPage.getFevGDIParent() != null) {
			dataEntryFormSetSelectionPage.repaint();
		}
	}
	public boolean isStateStored() {
		return true;
	}
	public boolean grabLeftButtonDrag() {
		if (getDataEntryFormSetSelectionPage().isIconified()) // widget panel window dragging
			return true;	
		return false;
	}
	/**
	 * An iconified page can be dragged from anywhere; otherwise the drag must start on this panel
	 * itself, above the header height. Example: with a header 30 high, y 12 starts a drag and y 45
	 * does not.
	 */
	public boolean specializedAllowsLeftButtonDrag(FevSourceInfo sourceInfo) {
		if (getDataEntryFormSetSelectionPage().isIconified()) // widget panel drag
			return true;		
		FevPoint sourcePoint = sourceInfo.getSourcePoint();
		
		// Drag the data form set around by dragging the title.
		// The divide just needs to be above the title
		return sourceInfo.getSourcePanel().equals(getClerkedPanel()) &&
			sourcePoint.getY() < getDataEntryFormSetSelectionPage().getHeaderHeight();
	}
	public int doAction(int action, FevEvent fevEvent) {
		// The widget panel superclass gets first say, so any action it handles never reaches the
		// switch below.
		int result = super.doAction(action, fevEvent);
		if (result != UNHANDLED) // FevWidgetPanelClerk decided
			return result;
		
		switch(action) {
		// The literal action codes 1101 and 1102 route to the click handlers for a closed and an
		// open page.
		case 1101:
			result = actionClickWhenClosed(fevEvent);
			break;
			
		case 1102:
			result = actionClickWhenOpen(fevEvent);
			break;
			
		case ACTION_OPEN:
			result = actionOpen(fevEvent);
			break;
			
		case ACTION_CLOSE:
			result = actionClose(fevEvent);
			break;
			
		case ACTION_DOUBLE_CLICK:
			result = actionDoubleClick(fevEvent);
			break;
			
		case ACTION_NEW_FORM:
			result = actionNewForm(fevEvent);
			break;
			
		case ACTION_POST:
			result = actionPost(fevEvent);
			break;
			
		case ACTION_POST_AND_NEW:
			result = actionPostAndNew(fevEvent);
			break;
			
		case ACTION_RELOAD:
			result = actionReload(fevEvent);
			break;
			
		case ACTION_NEXT:
			result = actionNext(fevEvent);
			break;
			
		case ACTION_PREVIOUS:
			result = actionPrevious(fevEvent);
			break;
		case ACTION_NEXT_PAGE:
			result = actionNextPage(fevEvent);
			break;
		case ACTION_PREVIOUS_PAGE:
			result = actionPreviousPage(fevEvent);
			break;
		case ACTION_VOID:
			result = actionVoid(fevEvent);
			break;
			
		default:
			result = UNHANDLED;
		}
		return result;
	} 
	@Override
	protected int handleCloseSessionReply(FevCloseSessionCentralRequest closeSessionRequest) {
		FevLocalMain.
				getLocalMain().getEventHandler();
		// A closed session always moves this clerk to STATE_WAITING.
		return STATE_WAITING;
	}
	@Override
	protected int actionNotification(FevEvent fevEvent) {
		FevAssignmentFinishedEvent assignmentFinishedEvent =
			FevAssignmentFinishedEvent.getAssignmentFinishedEvent(fevEvent);
		// Only a finished assignment whose request handle is 2 moves the clerk to waiting; any
		// other handle returns ACCEPT.
		if (assignmentFinishedEvent.getRequest().getRequestHandle() ==
			2) {
			return STATE_WAITING;
		}
		else {
			return ACCEPT;
		}
	}	
	protected int actionClickWhenClosed(FevEvent fevEvent) {
		// A click on a closed page is handled as an open action, which here simply returns ACCEPT.
		return actionOpen(fevEvent);
	}
	protected int actionClickWhenOpen(FevEvent fevEvent) {
		FevDataEntryFormSetSelectionPage dataEntryFormSetSelectionPage = getDataEntryFormSetSelectionPage();
		
		FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(fevEvent);
		FevPoint mousePoint = mouseEvent.getMousePoint();
		
		// Pass all event except those on the panel itself to subordinate panels
		if (mouseEvent.getCoordinatesForPanel(getClerkedPanel()) == null) {
			return REJECT; 
		}
		// Scroll bar clicks are relayed whatever sub clerk is active.
		if (mouseEvent.getSourceClerkedPanel() instanceof FevScrollBar) {
			return actionRelay(fevEvent);
		}
		
		// While a button clerk is active, only clicks whose source is a FevButton are handled, and
		// button IDs 9879 to 9881 get their own handling.
		if (getActiveSubClerk() instanceof FevButtonClerk) {
			FevClerkedPanel sourceClerkedPanel = mouseEvent.getSourceClerkedPanel();
			if (!(sourceClerkedPanel instanceof FevButton)) {
				return REJECT;
			}
			FevButton button = (FevButton)mouseEvent.getSourceClerkedPanel();
			// Button 9878 is only a gate: when a form type exists and creation is allowed, it
			// matches none of the later IDs and falls through to the relay at the end.
			if (button.getButtonID() == 9878) {
				if (getDataEntryFormSetSelectionPage().getFormType() == null)
					return REJECT;  // silent failure without a form type
				boolean allowed = checkIfAllowedToCreateNewDirector();
				if (!allowed) return REJECT;
			}
			if (button.getButtonID() == 9880) {
				if (getDataEntryFormSetSelectionPage().getFormType() == null)
					return REJECT;  // silent failure without a form type
				// Picks the form code to reload at: a code just posted wins, otherwise item 0 of a
				// non-empty list, otherwise null. Example: nothing posted and 3 items listed gives
				// the code of item 0.
				FevString formCode = null;
				if (dataEntryFormSetSelectionPage.getFormCodeJustPosted() != null) {
					formCode = dataEntryFormSetSelectionPage.getFormCodeJustPosted();
				}
				else if (getDataEntryFormSetSelectionPage().getNumberItemsInList() > 0) {
					formCode = dataEntryFormSetSelectionPage.getFormCodeOfItem(0);
				}
				getDataEntryFormSetSelectionPage().setFiledFormCode(formCode);
				dataEntryFormSetSelectionPage.reload();
				// The wait cursor stays on until a reply handler such as handleDisplayListReply
				// sets the normal cursor again.
				FevLocalFrame.setWaitCursor();
				return STATE_WAITING;
			}
			else if (button.getButtonID() == 9881) {
				FevLocalFrame.setWaitCursor();
				// The finally restores the normal cursor even if the lock toggle throws.
				try {
					getDataEntryFormSetSelectionPage().toggleDirectorGroupLock();
				}
				finally {
					FevLocalFrame.setNormalCursor();
				}
				return ACCEPT;
			}
			else if (button.getButtonID() == 9879) {
				// The close button either minimizes or disposes the page. Minimizing toggles the
				// scale, unless the page sits in a folder: then the current scale is saved as both
				// the maximized and non-iconified scale, the page shrinks to 0.1, its rectangle is
				// invalidated for redraw, and it collapses into the folder.
				if (dataEntryFormSetSelectionPage.isMinimizeOnCloseButtonClick()) {
					FevClerkedPanel subordinateParent = dataEntryFormSetSelectionPage.getSubordinateParent();
					if (subordinateParent == null) {
						dataEntryFormSetSelectionPage.toggleScaleFactor();
					}
					else if (subordinateParent instanceof FevFolder) {
						FevFolder folder = (FevFolder)subordinateParent;
						dataEntryFormSetSelectionPage.setMaximizedScaleFactor(dataEntryFormSetSelectionPage.getScaleFactor());
						dataEntryFormSetSelectionPage.setNonIconifiedScaleFactor(dataEntryFormSetSelectionPage.getScaleFactor());
						dataEntryFormSetSelectionPage.setScaleFactor(.1f);
						FevLocalMain.getLocalMain().getFevOffice().invalidate(
							dataEntryFormSetSelectionPage.getPanelRectangle());

						// move the panel to the folder
						folder.collapseWidgetPanelIntoFolder(dataEntryFormSetSelectionPage);	
						return ACCEPT;
					}
					else {
						dataEntryFormSetSelectionPage.toggleScaleFactor();
					}
				} else {
					dataEntryFormSetSelectionPage.dispose();
				}
				return ACCEPT;
			}
			else {
				return actionRelay(mouseEvent);
			}
		}
		else {
			// maybe selecting the form
			if (!getDataEntryFormSetSelectionPage().isIconified() &&
				dataEntryFormSetSelectionPage.isOnSelectionString(
					mousePoint)) {
				return openSelection(fevEvent);
			}
		}
		return ACCEPT;
	}
	private boolean checkIfAllowedToCreateNewDirector() {
		FevString formType = getDataEntryFormSetSelectionPage().getFormType();
		// Only the director form type is restricted: users outside director group one get a memo
		// and a false result, and a missing form type fails with no memo.
		if (formType == null) return false; // silent failure if not a data entry list
		if (formType.equals(FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE)) {
			if (!FevLocalMain.getLocalMain().isDirectorGroupOne()) {
				FevLayoutMemo memo = new FevLayoutMemo(getDataEntryFormSetSelectionPage(),
						"onlyEDCanCreateNewDirectorMemo");
				getDataEntryFormSetSelectionPage().getParentOnFevOffice().
					displayMemo(memo, 12);
				return false;
			}
		}
		return true;
	}
	public int actionOpen(FevEvent fevEvent) {
		return ACCEPT;
	}
	@Override
	protected int handleDisplayListReply(FevDisplayListCentralRequest displayListRequest) {
		FevDataEntryFormSetSelectionPage dataEntryFormSetSelectionPage = getDataEntryFormSetSelectionPage();
		// The page absorbs the display list reply first. If a new form was requested, it is
		// created at the stored position and scale, its buffers are invalidated, and the position
		// and flag are cleared so the next reply does not create another form.
		dataEntryFormSetSelectionPage.handleOpenRely(displayListRequest);
		if (dataEntryFormSetSelectionPage.isNewFormRequired()) {
			FevTopLevelDataEntryForm topLevelDataEntryForm = dataEntryFormSetSelectionPage.newForm(
				dataEntryFormSetSelectionPage.getNewFormPosition(),
				dataEntryFormSetSelectionPage.getNewFormScaleFactor());
			topLevelDataEntryForm.getDataEntryFormPanel().invalidateAllOffScreenBuffers();
			dataEntryFormSetSelectionPage.setNewFormPosition(null);
			dataEntryFormSetSelectionPage.setNewFormRequired(false);
		}
		dataEntryFormSetSelectionPage.printStopWatchTime();
		FevLocalFrame.setNormalCursor();
		return STATE_OPEN;
	}
	@Override
	public int actionClose(FevEvent fevEvent) {
		FevDataEntryFormSetSelectionPage dataEntryFormSetSelectionPage = getDataEntryFormSetSelectionPage();
		// Only subordinate panels are disposed; the selection page itself stays.
		dataEntryFormSetSelectionPage.disposeSubordinatePanels();
		return ACCEPT;
	}
	private int openSelection(FevEvent fevEvent) {
		
		// Select the clicked form set and open it if allowed
		FevLocalFrame.setWaitCursor();
		FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(fevEvent);
		FevDataEntryFormSetSelectionPage dataEntryFormSetSelectionPage = getDataEntryFormSetSelectionPage();
		// The clicked row is selected before the permission checks, so it stays selected even when
		// opening is refused.
		dataEntryFormSetSelectionPage.select(mouseEvent.getMousePoint()); // force selection
		FevDirectorInfo directorInfo = FevLocalMain.getLocalMain().getDirectorInfo();
		// For a user who is not the executive director, opening a director-type form compares the
		// form code, parsed as a decimal integer, with the user's director number; a non-numeric
		// code throws NumberFormatException.
		if (!directorInfo.isExecutiveDirector() &&
			getDataEntryFormSetSelectionPage().getFormType().equalsIgnoreCase(FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE)) {
			directorInfo.getDirectorGroupInfo(
					FevLocalMain.getLocalMain().getCurrentPeriodIndex());
			FevString directorFormCode = getDataEntryFormSetSelectionPage().getFormCodeOfSelectedFormSet(
				mouseEvent.getMousePoint());
			int directorNumberOfFormBeingOpened =
				Integer.valueOf(directorFormCode.toString()).intValue();
			// Example: director 5 may open form "5"; form "7" needs the edit-all permission; form
			// "1" is always refused here.
			if (directorNumberOfFormBeingOpened != directorInfo.getDirectorNumber()) {
				
				// some directors can edit all other director forms
				if ((!FevLocalMain.getLocalMain().canEditAllDirectorForms()) ||
					directorNumberOfFormBeingOpened == 1) {
					
					// non-editors cannot open other directors' forms, and the
					// executive director form cannot be opened here at all
					FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();
					FevLayoutMemo memo;
					if (directorNumberOfFormBeingOpened == 1)
						memo = new FevLayoutMemo(fevOffice,
								"cannotViewExecutiveDirectorForm");
					else
						memo = new FevLayoutMemo(fevOffice,
								"cannotViewAnotherDirectorForm");
					fevOffice.displayMemo(memo,
							13);
					fevOffice.repaint();
					return REJECT;
				}
			}
		}
		return dataEntryFormSetSelectionPage.displayFormSet(mouseEvent.getMousePoint());
	}
	@Override
	protected int handleGetDisplayListMemberReply(FevGetDisplayListMemberCentralRequest getDisplayListMemberRequest) {		
		FevDataEntryFormSetSelectionPage dataEntryFormSetSelectionPage = getDataEntryFormSetSelectionPage();
		// The page turns the member reply into panels, each made visible; the first panel's clerk
		// becomes the active sub clerk, so later button clicks and closeActivePanel reach it.
		ArrayList<FevClerkedPanel> addedPanels = dataEntryFormSetSelectionPage.handleDisplayFormSetReply(
				getDisplayListMemberRequest);
		for (FevClerkedPanel panel : addedPanels) {
			panel.setVisible(true);
		}
		if (addedPanels == null || addedPanels.size() == 0) {
			Log.fatal("Unexpected null or empty return from getting a member of a central display list");
		}
		FevClerkedPanel clerkedPanel = addedPanels.get(0);
		setActiveSubClerk(clerkedPanel.getFevClerk());
		FevLocalFrame.setNormalCursor();
		return ACCEPT;
	}
	protected int actionNextPage(FevEvent fevEvent) {
		// Paging is left entirely to the page.
		getDataEntryFormSetSelectionPage().nextPage();
		return ACCEPT;
	}
	protected int actionPreviousPage(FevEvent fevEvent) {
		getDataEntryFormSetSelectionPage().previousPage();
		return ACCEPT;
	}
	
	protected int actionNext(FevEvent fevEvent) {
		// Wheel movement only applies when the page has a scroll bar, and the thumb is updated
		// after the move so it matches the visible items. The event must be a FevCommandEvent or
		// the cast throws.
		if (getDataEntryFormSetSelectionPage().getScrollBar() != null) {
			getDataEntryFormSetSelectionPage().moveVisibleItems(((FevCommandEvent)fevEvent).getNumberWheelClicks());
			getDataEntryFormSetSelectionPage().getScrollBar().updateThumb();
		}
		return ACCEPT;
	}
	
	protected int actionPrevious(FevEvent fevEvent) {
		if (getDataEntryFormSetSelectionPage().getScrollBar() != null) {
			// Same call as actionNext with the wheel click count passed on unchanged, so any
			// difference in direction comes from the count itself.
			getDataEntryFormSetSelectionPage().moveVisibleItems(((FevCommandEvent)fevEvent).getNumberWheelClicks());
			getDataEntryFormSetSelectionPage().getScrollBar().updateThumb();
		}
		return ACCEPT;
	}
	
	/**
	 * Returns 0 after closing the active sub clerk's form set and -1 when none is active; clearing
	 * the active sub clerk stops later clicks from reaching the closed panel.
	 */
	public int closeActivePanel() {
		FevClerk subClerk = getActiveSubClerk();
		if (subClerk != null) {
			FevClerkedPanel subClerkedPanel = subClerk.getPanel();
			if (!(subClerkedPanel instanceof FevDataEntryFormSet)) {
				Log.fatal("Expecting FevDataEntryFormSet. Found: %s",
						subClerkedPanel.getClassName());
			}
			FevDataEntryFormSet dataEntryFormSet = (FevDataEntryFormSet)subClerkedPanel;
			getDataEntryFormSetSelectionPage().closeActiveSubClerkPanel(dataEntryFormSet);
			setActiveSubClerk(null);
			return 0;
		}
		return -1;
	}
	protected int actionNewForm(FevEvent fevEvent) {
		// Checks run in order: design subsystem in use, locked period, then director permission;
		// each refusal shows a memo on the office and returns REJECT.
		if (FevLocalMain.getLocalMain().getFevOffice().isFormDesignSubSystemInUse()) {
			FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();
			FevLayoutMemo memo =
				new FevLayoutMemo(fevOffice,
						"CannotCreateFormAsFormDesignSubSystemInUse");
			fevOffice.displayMemo(memo, 13);
			fevOffice.repaint();
			return REJECT;
		}
		if (getDataEntryFormSetSelectionPage().isLocked()) {
			String memoID = "CannotCreateFormAsPeriodIsLocked";
			// Period status 101 or 102 switches the memo to the "not in that period" text; any
			// other locked status keeps the period-locked text.
			if (getDataEntryFormSetSelectionPage().getPeriodStatus() == 102 ||
				getDataEntryFormSetSelectionPage().getPeriodStatus() == 101) {
				memoID = "CannotCreateFormAsNotInThatPeriod";
			}
			FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();
			FevLayoutMemo memo =
				new FevLayoutMemo(fevOffice, memoID);
			fevOffice.displayMemo(memo, 13);
			fevOffice.repaint();
			return REJECT;
		}
		boolean allowed = checkIfAllowedToCreateNewDirector();
		if (!allowed) return REJECT;
		
		FevPoint p = null;
		if (FevLocalMain.getLocalMain().isFormDesignMode() &&
			FevLocalMain.getLocalMain().isCloudMode()) {
			if (FevLocalMain.getLocalMain().getFevOffice().isFormDesignSubSystemInUse()) {
				FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();
				FevLayoutMemo memo =
					new FevLayoutMemo(fevOffice,
						"inFormDesignModeCannotCreateNew");
				fevOffice.displayMemo(memo, 13);
				fevOffice.repaint();
				return REJECT;
			}
		}
		FevLocalFrame.setWaitCursor();
		try {
			// A null position and a scale of -1 are passed, unlike handleDisplayListReply, which
			// passes the page's stored position and scale.
			getDataEntryFormSetSelectionPage().newForm(p, -1.);
		}
		finally {
			FevLocalFrame.setNormalCursor();
		}
		FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();
		fevOffice.repaint();
		return ACCEPT;
	}
	protected int actionPost(FevEvent fevEvent) {
		// A plain post is always refused with the error sound.
		FevSound.playErrorSound();
		return REJECT;
	}
	protected int actionPostAndNew(FevEvent fevEvent) {
		FevLocalFrame.setWaitCursor();
		try {
			int returnCode = 0;
			FevPoint p = null;
			// Needs an active sub clerk. The post goes through processEvent, and only a return
			// code of 22 counts as success; the finally restores the cursor on every return,
			// including the early REJECT.
			if (getActiveSubClerk() == null) {
				return REJECT;
			}
			p = getActiveSubClerk().getPanel().getPosition();
			FevPostDataFormEvent postDataFormEvent =
				new FevPostDataFormEvent(true);
			returnCode = processEvent(postDataFormEvent);
			if (returnCode != 22) {
				return REJECT;
			}

			return ACCEPT;
		}
		finally {
			FevLocalFrame.setNormalCursor();
		}
	}
	private int actionVoid(FevEvent fevEvent) {
		FevLocalFrame.setWaitCursor();
		try {
			// Unless the relay returns -1, the list is reloaded and the active form set is
			// displayed before closeActivePanel clears the active sub clerk; reversing these steps
			// would leave display with no panel to show.
			int returnCode = actionRelay(fevEvent);
			if (returnCode != -1) {
				FevCommandEvent commandEvent = (FevCommandEvent)fevEvent;
				FevDataEntryFormSetSelectionPage dataEntryFormSetSelectionPage = getDataEntryFormSetSelectionPage();
				dataEntryFormSetSelectionPage.reload();
				dataEntryFormSetSelectionPage.display((FevDataEntryFormSet)getActiveSubClerk().getPanel());
				
				// close up the data entry form
				closeActivePanel();
				returnCode = 0;
			}
			return returnCode;
		}
		finally {
			FevLocalFrame.setNormalCursor();
		}
	}
	@Override
	protected int specializedActionDoubleClick(FevEvent fevEvent) {
		
		FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent(fevEvent);
		// A double-click on the selection string of a non-iconified page is handled like an
		// open-state click, and anything else goes to the superclass.
		if (!getDataEntryFormSetSelectionPage().isIconified() &&
			getDataEntryFormSetSelectionPage().isOnSelectionString(
				mouseEvent.getMousePoint())) {
			return actionClickWhenOpen(fevEvent);
		}
		return super.specializedActionDoubleClick(fevEvent); 
	}
	
	protected int actionReload(FevEvent fevEvent) {
		FevCommandEvent reloadEvent = (FevCommandEvent)fevEvent;
		// The filed form code from the command event is stored before reload, and the clerk waits
		// until handleDisplayListReply returns STATE_OPEN.
		FevString formCode = reloadEvent.getFormCodeFiled();
		getDataEntryFormSetSelectionPage().setFiledFormCode(formCode);
		FevDataEntryFormSetSelectionPage dataEntryFormSetSelectionPage =
			(FevDataEntryFormSetSelectionPage)clerkedPanel;
		dataEntryFormSetSelectionPage.reload();
	    FevLocalFrame.setWaitCursor();
		return STATE_WAITING;
	}
	static public int getIndexOfContainingFolderFromSpecializedProperty(FevComplexProperty thisProperty) {
		// Reads the folder index through the nested INDIVIDUAL_STATE, FSS and IOCF properties
		// without a live clerk.
		FevComplexProperty individualProperty =
			(FevComplexProperty)thisProperty.getProperty("INDIVIDUAL_STATE");
		FevComplexProperty folderProperty =
			(FevComplexProperty)individualProperty.getProperty(DATA_ENTRY_FORM_SET_SELECTION_STATE_PROPERTY);
		return folderProperty.getIntValue(INDEX_OF_CONTAINING_FOLDER_PROPERTY);
	}
	@Override
	protected void storeSpecializedWidgetPanelState(FevComplexProperty thisProperty) {
		FevDataEntryFormSetSelectionPage dataEntryFormSetSelectionPage = (FevDataEntryFormSetSelectionPage)clerkedPanel;
		// The FSS property holds only the folder index and is replaced or added, so storing twice
		// keeps a single entry.
		FevComplexProperty formSetSelectionProperty = new FevComplexProperty(DATA_ENTRY_FORM_SET_SELECTION_STATE_PROPERTY);
		formSetSelectionProperty.putPropertyValue(dataEntryFormSetSelectionPage.getIndexOfContainingFolder(),
				new String[] {INDEX_OF_CONTAINING_FOLDER_PROPERTY});
		thisProperty.replaceOrAddProperty(formSetSelectionProperty);
		
		// director group lock flag is stored per accounting period
		FevString accountingPeriodName = FevLocalMain.getLocalMain().getCurrentAccountingPeriodName();
		// Example: accounting period "P3" gives the key "DGLockFlagID_P3", so each period keeps
		// its own lock flag.
		String stateKey = "DGLockFlagID_" + accountingPeriodName;
		thisProperty.putPropertyValue(getDataEntryFormSetSelectionPage().isDirectorGroupLocked(), new String[] {stateKey});
	}
	@Override
	protected void handleNoRestoreInfoCase() {
		FevDataEntryFormSetSelectionPage dataEntryFormSetSelectionPage = (FevDataEntryFormSetSelectionPage)clerkedPanel;
		// With no saved state, the page starts at scale 0.2 and is sized to its icon.
		dataEntryFormSetSelectionPage.setScaleFactor(0.2);
		dataEntryFormSetSelectionPage.setSize(dataEntryFormSetSelectionPage.getIcon().getSize());
	}
	@Override
	protected void restoreSpecializedWidgetPanelState(FevComplexProperty thisProperty) {
		FevDataEntryFormSetSelectionPage dataEntryFormSetSelectionPage = (FevDataEntryFormSetSelectionPage) clerkedPanel;

		FevComplexProperty formSetSelectionProperty = (FevComplexProperty)thisProperty.getProperty(
			DATA_ENTRY_FORM_SET_SELECTION_STATE_PROPERTY);
		// A missing FSS property leaves the page's folder index unchanged.
		if (formSetSelectionProperty != null) {
			int indexOfContainingFolder = formSetSelectionProperty.getIntValue(INDEX_OF_CONTAINING_FOLDER_PROPERTY);
			dataEntryFormSetSelectionPage.setIndexOfContainingFolder(indexOfContainingFolder);
		}
		// An iconified page is resized to its icon after restore.
		if (dataEntryFormSetSelectionPage.isIconified())
			dataEntryFormSetSelectionPage.setSize((dataEntryFormSetSelectionPage.getIcon().getSize()));
		FevString accountingPeriodName = FevLocalMain.getLocalMain().getCurrentAccountingPeriodName();
		String stateKey = "DGLockFlagID_" + accountingPeriodName;
		// The flag is looked up under the current period's key, with true given as the default
		// argument.
		boolean dgLockFlag = thisProperty.getBooleanValue(stateKey, true);
		getDataEntryFormSetSelectionPage().setDirectorGroupLocked(dgLockFlag);
	}
}
