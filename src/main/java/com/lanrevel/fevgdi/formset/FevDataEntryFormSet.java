/*
 * Hosts a stack of top-level data entry form panels (the saved versions of one form plus any edit
 * copy) inside a bordered widget panel, opened from either a selection page or a report stack.
 * addFormPanel sorts the members and treats the last one as the top member, while topIndex picks
 * the one on screen; displayTopForm, nextForm and previousForm move that index, resize the set and
 * rebuild the header buttons. setUpContext must run before the execution context, lock release or
 * disposal is used, because they rely on the clerical assignment and form it stores. The static
 * memo and message scripts carry ~proxies~ and named groups that getProxyFromLayoutableObject and
 * getGroupVisibilityFromLayoutableObject fill in.
 */
package com.lanrevel.fevgdi.formset;

import com.lanrevel.database.central.lock.FevLock;
import com.lanrevel.database.common.director.FevDirectorInfo;
import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.database.local.assignment.FevMicroManagedAssignment;
import com.lanrevel.fev.FevFormAndFormStackCache;
import com.lanrevel.fev.fevatomic.fevexpression.FevFormProcedureField;
import com.lanrevel.fev.fevforms.FevDataFormSpec;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fev.fevlist.FevFormContainer;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.formset.FevDataEntryFormSetClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.fevguicomponent.button.FevTextButton;
import com.lanrevel.fevgdi.fevguicomponent.button.FevVectorIconButton;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevVectorIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.customvectoricons.FevCloseXVectorIcon;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.formpanel.FevTopLevelDataEntryFormPanel;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.layoutable.FevWidgetPanel;
import com.lanrevel.fevgdi.reportstack.FevReportStack;
import com.lanrevel.fevgdi.selection.FevDataEntryFormSetSelectionPage;
import com.lanrevel.fevgdi.selection.FevMasterFormSetSelectionPage;
import com.lanrevel.fevgdi.selection.FevReportSetSelectionPage;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Abstract base for form sets; subclasses supply the header text, confirmation memo IDs, special
 * header buttons, their removal, and whether an edit copy of a voided form becomes a reactivation.
 */
public abstract class FevDataEntryFormSet extends FevWidgetPanel {
	
	private static final int BUTTON_AREA_HEIGHT_IN_CHARACTERS = 4;
	private static final int BUTTON_VERTICAL_GAP_IN_CHARACTERS = 1;
	private static final int MESSAGE_AREA_HEIGHT_IN_CHARACTERS = 4;
	/**
	 * Pixels left between the close button's right edge and the panel's right edge; applied in
	 * both setupButtons and setSize.
	 */
	private static final int CLOSE_BUTTON_PADDING = 3;
	
	/**
	 * Horizontal gap in pixels between neighbouring header buttons, also used as the right margin
	 * of the message area button.
	 */
	protected static final int BUTTON_SPACING = 5;
	
	public static final float STARTING_SCALE_FACTOR = 0.3f;

	/**
	 * Border thickness in pixels; setSizeToTop adds it twice to the width and once to the height,
	 * and addFormPanel offsets each member by it.
	 */
	public static final int BORDER_STROKE_WIDTH = 4;
	
	private static final int GAP = 10;
	/**
	 * 100 is the value the report-stack constructor sets; getGroupVisibilityFromLayoutableObject
	 * compares this value with 101 and 102 to pick the drawer memo group to show.
	 */
	private int periodStatus = 100;
	/**
	 * Set by lockAllForms and reported through isLocked, which drives the drawer_locked memo
	 * group.
	 */
	private boolean locked = false;
	/**
	 * Members kept sorted by the comparator of the last panel added; after each sort the last
	 * element is the top member returned by getTopMember.
	 */
	private ArrayList<FevTopLevelDataEntryFormPanel> topLevelDataEntryFormPanels; 
	private FevString formCode;
	/**
	 * Locks this set holds; releaseAllLocks and releaseLock turn each lock's name back into a form
	 * type and code to unreserve it.
	 */
	private ArrayList<FevLock> locks = new ArrayList<FevLock>();
	private FevDataEntryFormSetSelectionPage parentSelectionPage;
	private FevReportStack parentReportStack;
	private FevDataFormSpec reportDataFormSpec;
	/**
	 * Index into topLevelDataEntryFormPanels of the member on display; nextForm, previousForm and
	 * getEditCopy move it, and setupButtons and setSizeToTop read the member at this index.
	 */
	private int topIndex;
	/**
	 * Once true, setSizeToTop stops placing the set next to its parent selection page, so a
	 * position given at construction or placed the first time is kept.
	 */
	private boolean positionSet = false;
	/**
	 * When true, getEditCopy always copies the latest member, whatever member is on display.
	 */
	private boolean onlyEditLatestMember = false;
	/**
	 * Lets setupButtons dispose of the previous buttons before it creates new ones on a second
	 * call.
	 */
	private boolean buttonsInitialized = false;
	/**
	 * Gate checked by setPostButtonVisibility and by the first post button check in
	 * enterEditingState; setShowPostButton changes it only for non-auxiliary forms.
	 */
	private boolean showPostButton = true;

	protected FevVectorIconButton closeButton;
	private FevTextButton editButton;
	private FevTextButton postButton;
	private FevTextButton translateButton;
	private FevTextButton showMessageAreaButton; // toggle button
	private boolean showMessageArea = false;
	private boolean messageAreaDisplayed = false;
	private int messageAreaHeightInCharacters;
	private int headerPanelHeightInCharacters;
	/**
	 * Created and started by setUpContext; releaseAllLocks unreserves through it and beingDisposed
	 * terminates it.
	 */
	private FevClericalAssignment topLevelDataEntryFormPanelAssignment;
	private FevFormAndFormStackCache formAndFormStackCache = new FevFormAndFormStackCache();
	/**
	 * Form given to setUpContext; getExecutionContext pushes its container while no member panel
	 * has been added yet.
	 */
	private FevTopLevelDataEntryForm topLevelDataEntryForm;
	/**
	 * Built lazily by getExecutionContext and reused on each later call after being reset.
	 */
	private FevExecutionContext executionContext;
	/**
	 * Drawn in the header by drawSpecialTitle only when it is not empty.
	 */
	private FevString specialTitle = FevString.EMPTY;
	protected FevString headerText;

	/**
	 * Takes period status, scale factor, button font and border color from the selection page
	 * before init, so init and later layout see these values.
	 */
	public FevDataEntryFormSet(FevDataEntryFormSetSelectionPage parentSelectionPage, FevPoint position) {
		super(parentSelectionPage);
		this.parentSelectionPage = parentSelectionPage;
		periodStatus = parentSelectionPage.getPeriodStatus();
		setScaleFactor(parentSelectionPage.getScaleFactor());
		FevFont headerButtonFont = getParentSelectionPage().getButtonFont();
		setButtonFont(headerButtonFont);
		setBackgroundColor(FevColor.Color_Fev_White);
		setBorderStroke(new FevStroke(BORDER_STROKE_WIDTH, getParentSelectionPage().getHeaderColor()));
		init();
	}

	/**
	 * Report-stack variant: period status is fixed at 100 and the scale, font and border color
	 * come from the report stack; parentSelectionPage stays null, which getHeaderColor checks.
	 */
	public FevDataEntryFormSet(FevReportStack parentReportStack, FevDataFormSpec reportDataFormSpec, FevPoint position) {
		super(parentReportStack);
		periodStatus = 100;
		setScaleFactor(parentReportStack.getScaleFactor());
		FevFont headerButtonFont = parentReportStack.getButtonFont();
		setButtonFont(headerButtonFont);
		this.parentReportStack = parentReportStack;
		this.reportDataFormSpec = reportDataFormSpec;
		setBackgroundColor(FevColor.Color_Fev_White);
		setBorderStroke(new FevStroke(BORDER_STROKE_WIDTH, getParentReportStack().getHeaderColor()));
		init();
	}

	/**
	 * Shared tail of both constructors: starts with a square of one header height, records a given
	 * position so setSizeToTop will not move it, attaches this set's clerk in the display state
	 * and sets the zoom limits.
	 */
	private void init() {
		setHasTitleArea(false);
		FevFont headerFont = getHeaderFont();
		setHeaderFont(headerFont);
		topLevelDataEntryFormPanels = new ArrayList<FevTopLevelDataEntryFormPanel>();
		setSize(getHeaderHeight(), getHeaderHeight());
		if (position != null) {
			setPosition(position);
			positionSet = true;
		}
		setOpaque(true);
		setFevClerk(new FevDataEntryFormSetClerk(this));
		// The set's own clerk starts in display state; members' clerks become its active sub-clerk
		// as they are added or shown.
		getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DISPLAY);
		setMinimumScaleFactor(.2);
		setMaximumScaleFactor(3.0);
		setIconificationScaleBoundary(.5);
		setIconifiedScaleFactor(.2);
		setMaximizedScaleFactor(2.0);
	}
	
	/**
	 * Reads the form set by setUpContext, so it must not be called before that.
	 */
	public boolean isAuxiliary() {
		return topLevelDataEntryForm.isAuxiliary();
	}

	/**
	 * Stores the form and starts a clerical assignment named after the form type and code, with a
	 * random vemp, set to run on Formever Central with local session type 2; getExecutionContext
	 * and releaseAllLocks depend on both being set.
	 */
	public void setUpContext(FevString formType, FevString formCode, FevTopLevelDataEntryForm topLevelDataEntryForm) {
		this.topLevelDataEntryForm = topLevelDataEntryForm;
		topLevelDataEntryFormPanelAssignment = new FevClericalAssignment(
				getFevClerk(), FevVemp.getRandomVemp(), FevString.format("Top level form assignment: %s(%s)", formType, formCode));
		topLevelDataEntryFormPanelAssignment.setPerformOnFormeverCentral(true);
		topLevelDataEntryFormPanelAssignment.setLocalSessionType(2);
		topLevelDataEntryFormPanelAssignment.start();
	}
	
	public FevClericalAssignment getTopLevelDataEntryFormPanelAssignment() {
		return topLevelDataEntryFormPanelAssignment;
	}

	/**
	 * The sub-form container is pushed onto the execution context.
	 * Then return the execution context.
	 * 
	 * @param subFormContainer
	 * @return
	 */
	public FevExecutionContext getExecutionContext(FevFormContainer subFormContainer) {
		// The base call resets the context and pushes the top form container; that is cleared
		// again here so the sub-form container is the only form context left.
		FevExecutionContext executionContext = getExecutionContext();
		executionContext.clearFormContext();
		executionContext.pushFormContext(subFormContainer);
		return executionContext;
	}

	public void setExecutionContext(FevExecutionContext executionContext) {
		this.executionContext = executionContext;
	}
	/**
	 * The first call creates the context and ties it to the top-level assignment; later calls
	 * reuse it after clearing its form context, filtering switch and exclusions, so state from a
	 * previous caller never carries over.
	 */
	public FevExecutionContext getExecutionContext() {
		if (executionContext == null) {
			executionContext = new FevExecutionContext();
			executionContext.setTopLevelDataEntryFormPanelAssignment(this.getTopLevelDataEntryFormPanelAssignment());
		}
		else {
			executionContext.clearFormContext();
			executionContext.setDisableContextFiltering(false);
			executionContext.clearContextExclusions();
		}
		Log.logIfContextDebugOn("++++Pushing form context %s when getting execution context for data entry form.", topLevelDataEntryForm.getFormType());
		// Uses the top member's form once any member panel exists; before that only the form
		// stored by setUpContext is available.
		if (hasTopLevelDataEntryFormPanel()) {
			executionContext.pushFormContext(getTopLevelDataEntryForm().getFormContainer());
		} else {
			executionContext.pushFormContext(topLevelDataEntryForm.getFormContainer());			
		}
		// The locale is refreshed on every call so a change of active dictionary is seen by the
		// next expression run.
		executionContext.setCurrentLocale(FevLayoutScriptManager.getDictionaryManger().getCurrentlyActiveLocale());
		
		return executionContext;
	}

	public FevDataEntryFormSetSelectionPage getParentSelectionPage() {
		return parentSelectionPage;
	}

	public FevReportStack getParentReportStack() {
		return parentReportStack;
	}
	public FevDataFormSpec getReportDataFormSpec() {
		return reportDataFormSpec;
	}

	public void setSpecialTitle(FevString specialTitle) {
		this.specialTitle = specialTitle;
	}

	/**
	 * Zoom requests with a scale factor above 2.0 are ignored here; lower values go to the base
	 * class.
	 */
	public void zoomOut(double newScaleFactor) {
		if (newScaleFactor > 2.0) return;

		super.zoomOut(newScaleFactor);
	}//zoomOut

	/**
	 * Counts every member panel, the edit copy included when one has been added.
	 */
	public int getNumberForms() {
		return topLevelDataEntryFormPanels.size();
	}
	
	public boolean postAndNewAllowed(){
		return true;
	}
	
	public boolean postRequiresConfirmation() {
		return false;
	}

	public abstract String getPostConfirmationMemoID();
	
	public abstract String getVoidConfirmationMemoID();
	
	public boolean voidRequiresConfirmation() {
		return false;
	}
	
	/**
	 * Stores the index as given; it is not checked against the member count.
	 */
	public void setTopIndex(int topIndex) {
		this.topIndex = topIndex;
	}

	public FevString getFormCode() {
		return formCode;
	}

	public void setFormCode(FevString formCode) {
		this.formCode = formCode;
	}
	
	/**
	 * The form being edited is always the last member after sorting, which is where getEditCopy
	 * places the new copy.
	 */
	public FevTopLevelDataEntryFormPanel getTopLevelFormPanelBeingEdited() {
		return getTopMember();
	}
	
	public boolean isOnlyEditLatestMember() {
		return onlyEditLatestMember;
	}
	
	public void setOnlyEditLatestMember(boolean onlyEditLatestMember) {
		this.onlyEditLatestMember = onlyEditLatestMember;
	}
	
	/**
	 * Adds a member, re-sorts the stack, applies the director-form field hiding, shades the lower
	 * members and makes the new member's clerk active and the member visible.
	 */
	public void addFormPanel(FevTopLevelDataEntryFormPanel setMember) {
		topLevelDataEntryFormPanels.add(setMember);
		addManagedClerkedSubPanel(setMember);
		// Sorting with the new member's comparator decides which panel ends up last and so becomes
		// the top member.
		Collections.sort(topLevelDataEntryFormPanels, setMember.getComparator());
		// Places the member inside the left border and just below the header area.
		setMember.setPosition(BORDER_STROKE_WIDTH, getHeaderHeight());
		setMember.setVisible(false);
		setMember.makeAllSubPanelsVisible();
		// The salutation field is looked up on the top member's form after the sort, which need
		// not be the member just added.
		if (getTopLevelDataEntryForm().isDirectorForm()) {
			int fieldIndexOfSalutation = getTopLevelDataEntryForm().getFieldIndex(FevFormAndFieldCharacteristics.DIRECTOR_SALUTATION_LABEL);
			FevFieldPanel fieldPanelOfSalutation = getTopLevelDataEntryForm().getFieldFromForm(fieldIndexOfSalutation).getFieldPanel();
			if (fieldPanelOfSalutation != null) {
				fieldPanelOfSalutation.setVisible(false); // hide the salutation on Director forms
			}
		}
		// On Director Group forms two authority fields are hidden; a null panel from the lookup is
		// skipped.
		if (setMember.getTopLevelDataEntryForm().isDirectorGroupForm()) {
			int fieldIndexOfMFAccessChoice = setMember.getTopLevelDataEntryForm().getFieldIndex(FevFormAndFieldCharacteristics.DIRECTOR_GROUP_MF_AUTHORITY_LABEL);
			FevFieldPanel fieldPanelOfMFAccessChoice = setMember.getFieldPanelFromFieldIndex(fieldIndexOfMFAccessChoice);
			if (fieldPanelOfMFAccessChoice != null) {
				fieldPanelOfMFAccessChoice.setVisible(false);
			}
			int fieldIndexOfDirectorFormAuthority = getTopLevelDataEntryForm().getFieldIndex(FevFormAndFieldCharacteristics.DIRECTOR_GROUP_DIRECTOR_FORM_AUTHORITY_LABEL);
			FevFieldPanel fieldPanelOfDirectorFormAuthority = setMember.getFieldPanelFromFieldIndex(fieldIndexOfDirectorFormAuthority);
			if (fieldPanelOfDirectorFormAuthority != null) {
				fieldPanelOfDirectorFormAuthority.setVisible(false);
			}
		}
		
		// Back the lower members with the master form background color.
		for (int i=0; i<topLevelDataEntryFormPanels.size()-1; i++) {
			FevTopLevelDataEntryFormPanel lowerMember = topLevelDataEntryFormPanels.get(i);
			lowerMember.setBackgroundColor(FevColor.getMasterFormBackgroundColor());
		}
		// Keyboard and command events now go to the member just added, before it is shown.
		getFevClerk().setActiveSubClerk(setMember.getTopLevelDataEntryFormPanelClerk());
		setMember.setVisible(true);
	}

	/**
	 * Always shows the last member, then rebuilds the header buttons for it.
	 */
	public void displayTopForm() {
		topIndex = topLevelDataEntryFormPanels.size() - 1;
		displayIndexedForm();
		setupButtons();
	}

	/**
	 * Builds the close, edit, post, message-area and translate buttons for the member at topIndex,
	 * then lets the subclass add its own buttons at the same header Y; calling it again first
	 * disposes of the previous set.
	 */
	private void setupButtons() {
		if(buttonsInitialized){
			removeButtons();
		}
		// Only the post button is wired to this member's clerk; the other buttons send their
		// commands to the form set's clerk.
		FevTopLevelDataEntryFormPanel topMember = topLevelDataEntryFormPanels.get(topIndex);
		FevClerk topMemberClerk = topMember.getFevClerk();
		FevEvent closeEvent = new FevCommandEvent(FevEvent.COMMAND_CLOSE);
		FevEvent editEvent = new FevCommandEvent(FevEvent.COMMAND_EDIT);
		FevEvent postEvent = new FevCommandEvent(FevEvent.COMMAND_POST);
		FevEvent translationEvent = new FevCommandEvent(FevEvent.COMMAND_TOGGLE_TRANSLATE);
		FevEvent showMessageAreaEvent = new FevCommandEvent(FevEvent.COMMAND_DISPLAY);

		// The Close Button
		FevVectorIcon buttonIcon = new FevCloseXVectorIcon(this, new FevFill(new FevColor(0, 0, 0, 0)), FevColor.Color_Fev_White);
		// The close icon has a transparent fill and a white stroke, and the button is drawn at 0.4
		// scale without an opaque background.
		closeButton = new FevVectorIconButton(this, buttonIcon, getFevClerk(), closeEvent);
		closeButton.setOpaque(false);
		closeButton.setButtonName("Data Entry Form Set: Close Button");
		closeButton.setScaleFactor(0.4000000059604645);
		
		// The normal edit button
		editButton = new FevTextButton(this, FevLayoutScriptManager.getMessageText("DataEntryFormSetMessages", "EditButtonText"), FevColor.getMasterFormPageHeaderButtonColor(), editEvent, getFevClerk());
		editButton.setButtonName("Data Entry Form Set: Edit Button");
		editButton.setTextFont(getButtonFont());
		
		// The normal post button.
		FevString postButtonText;
		// When the member below the top one is voided the post button reads REACTIVATE instead of
		// SAVE; see isLastPostDeactivated.
		if(isLastPostDeactivated()){
			postButtonText = FevLayoutScriptManager.getMessageText("DataEntryFormSetMessages", "ReactivateButtonText");
		}
		else{
			postButtonText = FevLayoutScriptManager.getMessageText("DataEntryFormSetMessages", "PostButtonText");
		}
		postButton = new FevTextButton(this, postButtonText, 
				FevColor.getMasterFormPageHeaderButtonColor(), postEvent, topMemberClerk);
		postButton.setButtonName("Data Entry Form Set: Post Button");
		postButton.setTextFont(getButtonFont());
		
		// The show message area toggle button.
		showMessageAreaButton = new FevTextButton(this, FevLayoutScriptManager.getMessageText("DataEntryFormSetMessages", "showMessageAreaButtonText"), 
				FevColor.getMasterFormPageHeaderButtonColor(), showMessageAreaEvent, getFevClerk());
		showMessageAreaButton.setToggle(FevLayoutScriptManager.getMessageText("DataEntryFormSetMessages", "hideMessageAreaButtonText"), null, null, null);
		showMessageAreaButton.setButtonName("Data Entry Form Set: Show Message Area Button");
		showMessageAreaButton.setTextFont(getButtonFont());
		
		// Auxiliary forms never have their close button set visible here.
		if (!isAuxiliary()) {
			closeButton.setVisible(true);
		}
		// Right-aligned at the top edge; setSize repeats this when the width changes.
		closeButton.setPosition(getWidth() - closeButton.getScaledWidth() - CLOSE_BUTTON_PADDING,0);
		
		// See if we should make the edit button visible
		if (getTopLevelDataEntryForm().isDirectorForm() && !getTopLevelDataEntryForm().isNewForm()) {
			int directorNumberOfForm = Integer.valueOf(getTopLevelDataEntryForm().getFevCodeField().getDataString().toString()).intValue();
			FevLocalMain localMain = FevLocalMain.getLocalMain();
			FevDirectorInfo directorInfo = localMain.getDirectorInfo();
			boolean anotherDirectorForm = directorInfo.getDirectorNumber() != directorNumberOfForm;
			boolean editingAnotherDirectorWithPermission = anotherDirectorForm && FevLocalMain.getLocalMain().canEditAllDirectorForms();
			boolean editingOwnDirectorFormWithPermission = !anotherDirectorForm && FevLocalMain.getLocalMain().canEditMyDirectorForm();
			boolean allowed = editingAnotherDirectorWithPermission || editingOwnDirectorFormWithPermission || directorInfo.isExecutiveDirector();
			if (allowed) {
				editButton.setVisible(true);
			}
		} 
		else if (getTopLevelDataEntryForm().isTransaction() && getTopLevelDataEntryForm().isVoided()) {
			editButton.setVisible(false);
		}
		else {
			editButton.setVisible(true);
		}
		
		// Place the buttons
		editButton.setPosition(getGripBorderWidth(), getHeaderButtonY());
		
		// The post button takes the edit button's slot when the edit button is hidden; it stays
		// hidden until editing starts.
		if (editButton.isVisible())
			postButton.setPosition(editButton.getX()+editButton.getWidth()+BUTTON_SPACING,getHeaderButtonY());
		else
			postButton.setPosition(getGripBorderWidth(), getHeaderButtonY());
		postButton.setVisible(false);
		
		// The message area button is right-aligned in the header and hidden from the start.
		showMessageAreaButton.setPosition(getWidth() - showMessageAreaButton.getWidth() - BUTTON_SPACING, getHeaderButtonY());
		showMessageAreaButton.setVisible(false);
		
		// Place the Translate button
		translateButton = new FevTextButton(this, FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "TranslateButtonLabel"), 
				FevColor.getReportPageHeaderButtonColor(), translationEvent, getFevClerk());
		translateButton.setToggle(FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "TranslateButtonToggleLabel"), null, null, null);
		// postButton has just been created above, so the translate button is always placed to the
		// right of it.
		if (postButton != null) {
			translateButton.setPosition(postButton.getX() + postButton.getWidth() + BUTTON_SPACING, getHeaderButtonY());
		} else {
			translateButton.setPosition(getGripBorderWidth(), getHeaderButtonY());
		}
		translateButton.setTextFont(getButtonFont());
		setupSpecialButtons(getHeaderButtonY());
		buttonsInitialized = true;
	}
	
	/**
	 * Keeps the close button pinned to the new right edge; before setupButtons runs there is no
	 * close button to move.
	 */
	public void setSize(int width, int height) {
		super.setSize(width, height);
		if (closeButton != null)
			closeButton.setPosition(getWidth() - closeButton.getScaledWidth() - CLOSE_BUTTON_PADDING,0);
	}

	/**
	 * Get an X where the void button can be centered.
	 * @return
	 */
	
	protected int getVoidButtonX() {
		int postX = 0;
		if (postButton != null) {
			postX = postButton.getPosition().getX() + postButton.getWidth();
		}
		int translateX = 0;
		if (translateButton != null) {
			translateX = translateButton.getPosition().getX() + translateButton.getWidth();
		}
		// The void button centres between the right end of the post or translate button, whichever
		// is further right, and the close button's left edge. Example: post ends at 60, translate
		// ends at 135, close starts at 400, giving (135 + 400) / 2 = 267.
		int leftLimitX = Math.max(postX, translateX);
		int rightLimitX = closeButton.getPosition().getX(); 
		return (leftLimitX + rightLimitX) / 2;
	}

	protected abstract void setupSpecialButtons(int headerButtonY);
	
	// clean up
	private void removeButtons() {
		// Each button created by setupButtons is disposed of, and the subclass then removes its
		// special panels.
		closeButton.actualDispose();
		editButton.actualDispose();
		postButton.actualDispose();
		showMessageAreaButton.actualDispose();
		translateButton.actualDispose();
		removeSpecialDoubleClickPanels();
	}

	/**
	 * The request is ignored for auxiliary forms or once setShowPostButton has turned the post
	 * button off; the off-screen buffers are invalidated in every case so the header repaints.
	 */
	public void setPostButtonVisibility(boolean visible){
		if(showPostButton && !isAuxiliary()){ // auxiliary forms never render the post button
			postButton.setVisible(visible);
		}
		invalidateAllOffScreenBuffers();
	}

	/**
	 * Also moves the translate button to follow the post button; the null check covers calls made
	 * before setupButtons.
	 */
	public void setShowPostButton(boolean visible) {
		if(!isAuxiliary()){
			showPostButton = visible;
			if(postButton != null){
				postButton.setVisible(visible);
				translateButton.setPosition(postButton.getX() + postButton.getWidth() + BUTTON_SPACING, getHeaderButtonY());
			}
		}
	}

	public void setTranslateButtonVisibility(boolean visible) {
		// With fewer than three dictionaries loaded the translate button is always hidden,
		// whatever is asked.
		if (FevLayoutScriptManager.getDictionaryManger().getNumberDictionaries() < 3) {
			translateButton.setVisible(false);
			return;
		}
		if(!isAuxiliary()){
			translateButton.setVisible(visible);
			invalidateAllOffScreenBuffers();
		}
	}

	/**
	 * Subclasses remove their special panels here.
	 */
	protected abstract void removeSpecialDoubleClickPanels();

	public void toggleDisplayMessageArea(){
	}

	public FevTextButton getPostButton(){
		return postButton;
	}

	/**
	 * Makes the member at topIndex the active clerk target, resizes the set around it, hides every
	 * member and then shows only that one.
	 */
	private void displayIndexedForm() {
		FevTopLevelDataEntryFormPanel topMember = topLevelDataEntryFormPanels.get(topIndex);
		getFevClerk().setActiveSubClerk(topMember.getFevClerk());
		setSizeToTop();
		Iterator iterator = topLevelDataEntryFormPanels.iterator();
		while (iterator.hasNext()) {
			FevTopLevelDataEntryFormPanel setMember = (FevTopLevelDataEntryFormPanel)iterator.next();
			setMember.setVisible(false);
		}
		topMember.setVisible(true);
	}//displayIndexedForm
	
	/**
	 * Width needed to keep the header buttons apart. Example: post at x 10, width 50, message
	 * button width 100 gives 10 + 50 + 100 + 20 = 180; with no buttons built it is 20.
	 */
	public int getMinimumWidth() {
		if (postButton == null) {
			if(showMessageAreaButton == null)
				return 20;
			return showMessageAreaButton.getX() + showMessageAreaButton.getWidth() + 20;
		}
		return postButton.getX() + postButton.getWidth() + showMessageAreaButton.getWidth() + 20;
	}

	/**
	 * Sizes the set around the member at topIndex. Example: member 300 by 500, minimum width 180,
	 * header 40 gives 300 + 8 = 308 wide and 500 + 40 + 4 = 544 high.
	 */
	public void setSizeToTop() {
		FevTopLevelDataEntryFormPanel topMember = topLevelDataEntryFormPanels.get(topIndex);
		int width = Math.max(topMember.getWidth(), getMinimumWidth());
		setSize(width+BORDER_STROKE_WIDTH*2,topMember.getHeight()+getHeaderHeight()+BORDER_STROKE_WIDTH);

		// The first time only, the set is placed 10 pixels right of its parent selection page; if
		// that runs off the canvas it goes 10 pixels left of the page, and if that x is negative,
		// x becomes 10.
		if (!positionSet) {
			FevPoint p = parentSelectionPage.getPosition();
			p = p.translate(parentSelectionPage.getScaledWidth()+10,0);
			if ((p.getX()+getScaledWidth()) > FevLocalMain.getLocalMain().getFevOffice().getFevCanvasWidth()) {
				p = parentSelectionPage.getPosition();
				p = p.translate(-getScaledWidth()-10,0);
			}
			if (p.getX() < 0) {
				p = parentSelectionPage.getPosition();
				p = p.translate(-p.getX() + 10,0);
			}
			setPosition(p);
			positionSet = true;
		}
	}//setSizeToTop

	/**
	 * Go to the next member form.
	 */
	public void nextForm() {
		// With a single member there is nothing to cycle to; otherwise the index wraps. Example:
		// three members at index 2 go to 0.
		if (topLevelDataEntryFormPanels.size() == 1)
			return;
		topIndex++;
		if (topIndex >= topLevelDataEntryFormPanels.size()) {
			topIndex = 0;
		}
		displayIndexedForm();
	}//nextForm

	/**
	 * Go to the previous member form.
	 */
	public void previousForm() {
		// Wraps backwards. Example: three members at index 0 go to index 2.
		if (topLevelDataEntryFormPanels.size() == 1)
			return;
		topIndex--;
		if (topIndex < 0) {
			topIndex = topLevelDataEntryFormPanels.size() - 1;
		}
		displayIndexedForm();
	}//previousForm

	/**
	 * Reads the last element, so it throws if no member has been added yet.
	 */
	public FevTopLevelDataEntryFormPanel getTopMember() {
		return topLevelDataEntryFormPanels.get(topLevelDataEntryFormPanels.size() - 1);
	}

	/**
	 * Copies the member at topIndex (or the latest one when only the latest may be edited), adds
	 * the copy as the new top member, starts editing on its form and rebuilds the display; null
	 * from the member's getEditCopy stops before anything is added.
	 */
	public FevTopLevelDataEntryFormPanel getEditCopy() {
		if (isOnlyEditLatestMember()) {
			topIndex = topLevelDataEntryFormPanels.size() - 1;
		}
		FevTopLevelDataEntryFormPanel topMember = topLevelDataEntryFormPanels.get(topIndex);
		FevTopLevelDataEntryFormPanel editCopy = topMember.getEditCopy(this);
		if (editCopy == null) {
			return null;
		}
		FevTopLevelDataEntryForm topLevelDataEntryForm = editCopy.getTopLevelDataEntryForm();
		// Director Group copies get their login procedure's master form versions updated to the
		// local database version before editing starts.
		if (topLevelDataEntryForm.isDirectorGroupForm()) {
			FevFormProcedureField loginProcedureField = topLevelDataEntryForm.getDirectorGroupFormLoginProcedureField();
			loginProcedureField.getProcedureStatement().fixMasterFormVersions(FevLocalMain.getLocalMain().getDBVersion());
		}
		// Check for a reactivated copy
		if (topMember.isTopLevelFormVoided()) {
			if (allowsReactivation()) {
				topLevelDataEntryForm.setReactivation(true);
			}
		}
		editCopy.setFevGDIParent(this);
		addFormPanel(editCopy);
		topLevelDataEntryForm.onEditStart();
		displayTopForm();
		return editCopy;
	}

	/**
	 * Subclasses decide whether an edit copy of a voided form is a reactivation.
	 * @return
	 */
	protected abstract boolean allowsReactivation();

	/**
	 * Looks at the member just below the top one. Example: with members [A, B, edit copy], B
	 * decides; with fewer than two members the answer is false.
	 */
	protected boolean isLastPostDeactivated() {
		int numberTopLevelDataEntryFormPanels = topLevelDataEntryFormPanels.size();
		if (numberTopLevelDataEntryFormPanels < 2) {
			return false;
		}
		return topLevelDataEntryFormPanels.get(numberTopLevelDataEntryFormPanels - 2).isTopLevelFormVoided();
	}

	/**
	 * True only for the member on display, and only when the stack holds more than one member.
	 */
	public boolean hasPaperClip(FevTopLevelDataEntryFormPanel topLevelDataEntryFormSetMember) {
		return topLevelDataEntryFormPanels.indexOf(topLevelDataEntryFormSetMember) == topIndex && 
				topLevelDataEntryFormPanels.size() > 1;
	}
	
	/**
	 * Both accessors resolve to the last member, so they need at least one member.
	 */
	protected FevTopLevelDataEntryForm getTopLevelDataEntryForm() {
		return getTopLevelDataEntryFormPanel().getTopLevelDataEntryForm();
	}
	
	/**
	 * Lets getExecutionContext choose between the member's form and the form stored by
	 * setUpContext.
	 */
	private boolean hasTopLevelDataEntryFormPanel() {
		return topLevelDataEntryFormPanels != null && topLevelDataEntryFormPanels.size() > 0;
	}

	protected FevTopLevelDataEntryFormPanel getTopLevelDataEntryFormPanel() {
		return getTopMember();
	}
	
	protected FevString getFormName() {
		return getTopLevelDataEntryForm().getFormName();
	}

	/**
	 * The current period here is the period the form belongs to,
	 * not the current period.
	 * @return
	 */
	
	protected FevString getPeriodName() {
		// Names the period recorded in the top member's database state, not the current accounting
		// period.
		int periodIndex = getTopLevelDataEntryFormPanel().getDBState().getPeriodIndex();
		return FevCommonMain.returnFevFiscalCalendar().getNameOfPeriod(periodIndex);
	}

	/**
	 * Go to the next member form.
	 */
	public void next() {
		// Moves the index without redisplaying; wrapping subtracts the size, so index 3 of three
		// members becomes 0.
		topIndex++;
		if (topIndex >= topLevelDataEntryFormPanels.size()) {
			topIndex -= topLevelDataEntryFormPanels.size();
		}
	}

	/**
	 * Go to the previous member form.
	 */
	public void previous() {
		topIndex--;
		if (topIndex < 0) {
			topIndex = topLevelDataEntryFormPanels.size() - 1;
		}
	}

	public void displayEditingMessage(FevEditingMessages editingMessages) {
	}
	
	/**
	 * Applies the lock flag to every member's form and remembers it for the drawer_locked memo
	 * group.
	 */
	public void lockAllForms(boolean locked) {
		for (FevTopLevelDataEntryFormPanel setMember : topLevelDataEntryFormPanels) {
			setMember.getTopLevelDataEntryForm().setLocked(locked);
		}
		this.locked = locked;
	}
	
	public void setAllFormsAsCopyOfOriginal() {
		for (FevTopLevelDataEntryFormPanel setMember : topLevelDataEntryFormPanels) {
			setMember.setCopyOfOriginal(true);
		}
	}
	
	public int getPeriodStatus() {
		return periodStatus;
	}

	public boolean isLocked() {
		return locked;
	}

	public void addLock(FevLock lock) {
		locks.add(lock);
	}

	/**
	 * True when at least one lock was added and not yet released.
	 */
	public boolean isHoldingFormLock() {
		return locks != null && locks.size() > 0;
	}

	/**
	 * Unreserves every held lock's form type and code through the top-level assignment, so
	 * setUpContext must have run whenever locks exist; the list is emptied afterwards.
	 */
	public void releaseAllLocks() {
		FevClericalAssignment clericalAssignment = getTopLevelDataEntryFormPanelAssignment();
		for (FevLock lock : locks) {
			FevString formType = FevLocalMain.getLocalMain().getLockManager().getFormTypeFromLockName(lock.getLockName());
			FevString formCode = FevLocalMain.getLocalMain().getLockManager().getFormCodeFromLockName(lock.getLockName());
			clericalAssignment.unreserveFormCode(formType, formCode);
		}
		locks.clear();
	}
	
	/**
	 * Releases locks before terminating the assignment, because the release goes through that
	 * assignment.
	 */
	protected void beingDisposed() {
		releaseAllLocks();
		if (topLevelDataEntryFormPanelAssignment != null) {
			topLevelDataEntryFormPanelAssignment.terminate();
		}
	}
	
	/**
	 * Compares the form type and code decoded from each lock name; both must be equal for a match.
	 */
	public boolean isHoldingLock(FevString formType, FevString formCode) {
		for (FevLock lock : locks) {
			FevString lockFormType = FevLocalMain.getLocalMain().getLockManager().getFormTypeFromLockName(lock.getLockName());
			FevString lockFormCode = FevLocalMain.getLocalMain().getLockManager().getFormCodeFromLockName(lock.getLockName());
			if (lockFormType.equals(formType) && lockFormCode.equals(formCode)) 
				return true;
		}
		return false;
	}
	
	/**
	 * Uses a temporary assistant for the unreserve and terminates it in the finally block even if
	 * unreserving throws; only the first matching lock is removed, and removing it inside the loop
	 * is followed at once by break.
	 */
	public void releaseLock(FevString formType, FevString formCode) {
		FevString jobDescription = FevString.format("Releases lLock [%s,%s]", formType, formCode);
		FevMicroManagedAssignment assistant = FevLocalMain.getLocalMain().getTempAssistant(jobDescription);
		try {
			for (FevLock lock : locks) {
				FevString lockFormType = FevLocalMain.getLocalMain().getLockManager().getFormTypeFromLockName(lock.getLockName());
				FevString lockFormCode = FevLocalMain.getLocalMain().getLockManager().getFormCodeFromLockName(lock.getLockName());
				if (lockFormType.equals(formType) && lockFormCode.equals(formCode)) {
					assistant.unreserveFormCode(formType, formCode);
					locks.remove(lock);
					break;
				}
			}
		}
		finally {
			assistant.terminate();
		}
	}

	public void close() {
		
	}
		
	public void enterDisplayState() {
		// Normally subclasses will turn off the edit button in edit mode as well as turning on the post button.
		// For entity data entry forms these buttons are handled by the back side as they are graphic buttons.
	}

	public void enterDisplayVersionsState() {
		// Normally subclasses will turn off the edit button in edit mode as well as turning on the post button.
		// For entity data entry forms these buttons are handled by the back side as they are graphic buttons.
	}

	/**
	 * Hides edit, shows post unless posting is turned off or the form is auxiliary, and shows
	 * translate on multilingual setups.
	 */
	public void enterEditingState() {
		editButton.setVisible(false);
		if(showPostButton && !isAuxiliary()){ // auxiliary forms never render the post button
			postButton.setVisible(true);
		}
		if (FevLayoutScriptManager.getDictionaryManger().isMultiLingual()) {
			setTranslateButtonVisibility(true);
		}
		// For Director forms, users who may edit all director forms get the post button even when
		// setShowPostButton turned it off; auxiliary forms still never show it.
		if (getTopLevelDataEntryForm().isDirectorForm()) {
			FevDirectorInfo directorInfo = FevLocalMain.getLocalMain().getDirectorInfo();
			directorInfo.getDirectorGroupInfo(FevLocalMain.getLocalMain().getCurrentPeriodIndex());
			if (FevLocalMain.getLocalMain().canEditAllDirectorForms()) {
				if (!isAuxiliary()) {
					postButton.setVisible(true);
				}
			}
		}
	}

	/**
	 * Switches the top member's clerk between translate and data entry; any other state is logged
	 * as fatal and left unchanged.
	 */
	public void toggleTranslate() {
		int state = getTopMember().getFevClerk().getCurrentMachineState();
		if (state == FevClerk.STATE_TRANSLATE) {
			getTopMember().getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DATA_ENTRY);	
		} else if (state == FevClerk.STATE_DATA_ENTRY) {
			getTopMember().getFevClerk().setMachineStateExplicitly(FevClerk.STATE_TRANSLATE);	
		} else {
			Log.fatal("Unexpected state. Expecting STATE_EDIT or STATE_TRANSLATE. Found; %s(%d)", FevClerk.stateDesc(state), state);
		}
	}

	protected abstract FevString getHeaderText();

	/**
	 * Builds a replacement map for the form name, current period and form code; an empty form code
	 * is shown as NEW.
	 */
	public HashMap<FevString, FevString> getProxyMap() {
		HashMap<FevString, FevString> proxyMap = new HashMap<FevString, FevString> ();
		FevString formName = getFormName();
		proxyMap.put(new FevString("~form name~"),formName);
		FevString currentPeriod = FevLocalMain.getLocalMain().getCurrentAccountingPeriodName();
		proxyMap.put(new FevString("~current period~"), currentPeriod);
		FevString formCode = getFormCode();
		if (formCode.length() == 0) {
			proxyMap.put(new FevString("~form code~"),new FevString("NEW"));
		}
		else {
			proxyMap.put(new FevString("~form code~"),formCode);
		}
		return proxyMap;
	}

	/**
	 * Draws the header in the parent's color, then the special title over it.
	 */
	public void paintFevPanel(FevG2D g2D) {		
		paintHeader(g2D, getHeaderColor());
		drawSpecialTitle(g2D);
	}
	
	/**
	 * A set opened from a report stack has no selection page, so the report stack's color is used.
	 */
	private FevColor getHeaderColor() {
		if (getParentSelectionPage() == null) {
			return getParentReportStack().getHeaderColor();
		}
		return getParentSelectionPage().getHeaderColor();
	}

	private void drawSpecialTitle(FevG2D g2D) {
		if (specialTitle.length() > 0) {
			g2D.drawString(specialTitle, getHeaderFont(), getGripBorderWidth(), getHeaderTitleY());
		}
	}

	/**
	 * Returns the message layout read by getMessageLayoutID lookups; its button labels and headers
	 * are found by the message keys used in setupButtons.
	 */
	public static FevString getStaticMessageScript() {
		return new FevString(MESSAGE_SCRIPT);
	}
	
	/**
	 * Script markup: entries between carets declare the layout, view and each message key with its
	 * text; ~name~ tokens are filled from the proxy lookups.
	 */
	private static final String MESSAGE_SCRIPT = "^layout:DataEntryFormSetMessages^" +
			"^view:messages^" +
			"^message:editButtonText:EDIT^" + 
			"^message:postButtonText:SAVE^" +
			"^message:voidButtonText:VOID^" +
			"^message:reactivateButtonText:REACTIVATE^" +
			"^message:deactivateButtonText:DEACTIVATE^" +
			"^message:showMessageAreaButtonText:SHOW MESSAGES^" +
			"^message:hideMessageAreaButtonText:HIDE MESSAGES^" +
			"^message:sequenceRangeExhausted:" + 
			"The sequence range for this data entry form is filled." + 
			"^^" + 
			"message:patternTextSequenceRangeExhausted:" + 
			"The sequence range for the pattern text field is filled." + 
			"^^" + 
			"message:EntityDataEntryFormHeader:~form name~ ~form code~ " + 
			"^^" + 
			"message:TransactionDataEntryFormHeader:~form name~ ~current period~ " + 
			"^^" + 
			"message:TranslateButtonLabel:TRANSLATE^" +
			"^message:TranslateButtonToggleLabel:BACK^" + 
			"^message:cannotPostHasUndefinedGlAccountsMessage:" + 
			"The G/L account has not been set on all postings." + 
			"^^" + 
			"message:cannotPostExchangeRateFieldIsZeroMessage:" + 
			"The following field(s) are exchange rates,\n" + 
			"so they cannot be zero.\n" + 
			"~list of exchange rate fields~\n" + 
			"^^" + 
			"message:cannotPostMixedCurrencyWithoutExchangeGainLossMessage:" + 
			"The postings generated by this transaction\n" + 
			"are mixed currency and you have not posted the realized exchange gain/loss." + 
			"^^" + 
			"message:cannotPostUnbalancedTransactionMessage:" + 
			"The postings generated by this transaction\n" + 
			"do not balance.\n" + 
			"this transaction at your Formever Central." + 
			"^^" + 
			"/view^" +
			"^/layout^";

	/**
	 * Layout ID under which the message script's entries are looked up, used for the translate
	 * button labels.
	 */
	public static String getMessageLayoutID (){
		return "DataEntryFormSetMessages";
	}

	// memo for Director Group Form editing 
	public static String MEMO_SCRIPT_DIRECTOR_GROUP_FORM_MUST_DEAL_WITH_MASTER_FORMS_AND_REPORTS_BEING_EDITED = "^layout:directorGroupFormMustDealWithMasterFormsAndReportsBeingEditedMemo^" + 
		"^view:memo^" +
		"^group:body:indent;3:backgroundColor;transparent^" +
		"\n" +
		"To:      ^Director:DirectorName:salutation^ " + "\n" +
		"From:    ^Vemp:vempDepartment:random:Filing Department^ " + "\n" +
		"Subject: Your instructions to edit your Director Group Form" +
		"\n\n" +
		"You have instructed us to open your Director Group form for editing.\n" +
		"This will cause a close and reopen of your local office to apply\n" +
		"changes to the opening office procedure." + "\n" +
		"\n" +
		"As per your standing orders we have to inform you that\n" +
		"^group:masterFormsBeingEdited^" +
		"the following master forms are currently being edited:\n" + 
		"~list of edited master form names~" +
		"^/group^" +
		"^group:reportsBeingDesigned^" +
		"The following reports are currently being designed:\n" +
		"~list of edited report names~" +
		"^/group^" +
		"\n" +
		"As per your standing orders you must close any master forms or reports in progress\n" +
		"before editing your Director Group Form, as a close and re-open would leave\n" +
		"them in an unstable state.^/group^" +
		"^/view^" +
		"^/layout^";

	/**
	 * Only the drawer groups whose test in getGroupVisibilityFromLayoutableObject is true are
	 * shown, giving the locked, previous-period or future-period wording.
	 */
	private static final String MEMO_SCRIPT_LOCKED =
		"^layout:lockedMemo^" + 
		"^view:memo^" +
		"^group:body:indent;3:backgroundColor;transparent^" +
		"\n" +
		"To:      ^Director:DirectorName:salutation^ " + "\n" +
		"From:    ^Vemp:vempDepartment:random:Filing Department^ " + "\n" +
		"Subject: Your request to edit the ~form name~ with code ~form code~" +
		"\n\n" +
		"^group:drawer_locked^" +
		"We're terribly sorry but this drawer has been locked and hence the contents\n" +
		"can only be read but not changed.\n" +
		"^/group^" +
		"^group:drawer_in_previous_period^" +
		"We're terribly sorry but this drawer is in a previous period and hence the contents\n" +
		"can only be read but not changed.\n" +
		"^/group^" +
		"^group:drawer_in_future_period^" +
		"We're terribly sorry but this drawer is in a future period and hence the contents\n" +
		"can only be read but not changed.\n" +
		"^/group^" +
		"\n" +
		"So even though we yearn to do your bidding\n" + 
		"your orders prohibit us from issuing an edit copy of this form." +
		"^/group^" +
		"^/view^" +
		"^/layout^";

	private static final String MEMO_CANNOT_POST_AS_FORM_IS_VOIDED =
		"^layout:cannotPostAsFormIsVoidedMemo^" + 
		"^view:memo^" +
		"^group:body:indent;3:backgroundColor;transparent^" +
		"\n" +
		"To:      ^Director:DirectorName:salutation^ " + "\n" +
		"From:    ^Vemp:vempDepartment:random:Filing Department^ " + "\n" +
		"Subject: ~form description~ " +
		"\n\n" +
		"I'm awfully sorry but the form is voided so you cannot post it." +
		"^/group^" +
		"^/view^" +
		"^/layout^";

	/**
	 * The ~issues~ token is filled by getProxyFromLayoutableObject from the top member's resolved
	 * editing messages.
	 */
	private static final String MEMO_CANNOT_POST_DUE_TO_ERRORS =
		"^layout:cannotPostDueToErrorsMemo^" + 
		"^view:memo^" +
		"^group:body:indent;3:backgroundColor;transparent^" +
		"\n" +
		"To:      ^Director:DirectorName:salutation^ " + "\n" +
		"From:    ^Vemp:vempDepartment:random:Filing Department^ " + "\n" +
		"Subject: Filing ~form description~ " +
		"\n\n" +
		"We are abjectly sorry but there were some issues with the form\n" +
		"that prevent us from filing it at your Formever Central.\n" +
		"\n" +
		"The issues are:\n" +
		"~issues~" + 
		"^/group^" +
		"^/view^" +
		"^/layout^";

	private static final String MEMO_SERVER_CANNOT_POST_DUE_TO_ERRORS =
		"^layout:serverCannotPostDueToErrorsMemo^" + 
		"^view:memo^" +
		"^group:body:indent;3:backgroundColor;transparent^" +
		"\n" +
		"To:      ^Director:DirectorName:salutation^ " + "\n" +
		"From:    ^Vemp:vempDepartment:random:Filing Department^ " + "\n" +
		"Subject: Filing ~form description~ " +
		"\n\n" +
		"We are abjectly sorry but there were some issues with the form\n" +
		"that prevent us from filing it at your Formever Central.\n" +
		"\n" +
		"The issues are:\n" +
		"~issues~" + 
		"^/group^" +
		"^/view^" +
		"^/layout^";

	private static final String MEMO_CANNOT_POST_DUE_FAILED_USB_VALIDATION =
		"^layout:cannotPostDueToFailedUSBKeyValidationMemo^" + 
		"^view:memo^" +
		"^group:body:indent;3:backgroundColor;transparent^" +
		"\n" +
		"To:      ^Director:DirectorName:salutation^ " + "\n" +
		"From:    ^Vemp:vempDepartment:random:Filing Department^ " + "\n" +
		"Subject: Filing        ~form description~ " +
		"\n\n" +
		"By your standing orders we cannot post this Director form because the USB key didn't validate. " +
		"^/group^" +
		"^/view^" +
		"^/layout^";

	private static final String MEMO_CANNOT_POST_UNBALANCED_TRANSACTION =
		"^layout:cannotPostUnbalancedTransactionMemo^" + 
		"^view:memo^" +
		"^group:body:indent;3:backgroundColor;transparent^" +
		"\n" +
		"To:      ^Director:DirectorName:salutation^ " + "\n" +
		"From:    ^Vemp:vempDepartment:random:Filing Department^ " + "\n" +
		"Subject: Filing        ~form description~ " +
		"\n\n" +
		"We're abjectly sorry but the postings generated by this transaction\n" +
		"do not balance and hence your standing orders prevent us from filing\n" +
		"this transaction at your Formever Central.\n" +
		"^/group^" +
		"^/view^" +
		"^/layout^";

	private static final String MEMO_CANNOT_POST_MIXED_CURRENCY_WITHOUT_EXCHANGE_GAIN_LOSS_MEMO =
		"^layout:cannotPostMixedCurrencyWithoutExchangeGainLossMemo^" + 
		"^view:memo^" +
		"^group:body:indent;3:backgroundColor;transparent^" +
		"\n" +
		"To:      ^Director:DirectorName:salutation^ " + "\n" +
		"From:    ^Vemp:vempDepartment:random:Filing Department^ " + "\n" +
		"Subject: Filing        ~form description~ " +
		"\n\n" +
		"We're abjectly sorry but the postings generated by this transaction\n" +
		"are mixed currency and you have not posted the realized exchange gain/loss\n" +
		"hence your standing orders forbid filing this at your Formever Central.\n" +
		"^/group^" +
		"^/view^" +
		"^/layout^";
	
	private static final String MEMO_CANNOT_POST_REQUIRED_FIELD_MISSING =
		"^layout:cannotPostRequiredFieldMissingMemo^" +
		"^view:memo^" +
		"^group:body:indent;3:backgroundColor;transparent^" +
		"\n" +
		"To:      ^Director:DirectorName:salutation^ " + "\n" +
		"From:    ^Vemp:vempDepartment:random:Filing Department^ " + "\n" +
		"Subject: Filing        ~form description~ " +
		"\n\n" +
		"We're sincerely sorry but you have specified that" + "\n" +
		"the following field(s) are required but they\n" + 
		"have not been entered.\n" + 
		"~list of required fields~\n" + 
		"^/group^" +
		"^/view^" +
		"^/layout^";

	private static final String MEMO_CANNOT_POST_HAS_UNDEFINED_GL_ACCOUNTS =
		"^layout:cannotPostHasUndefinedGLAccountsMemo^" +
		"^view:memo^" +
		"^group:body:indent;3:backgroundColor;transparent^" +
		"\n" +
		"To:      ^Director:DirectorName:salutation^ " + "\n" +
		"From:    ^Vemp:vempDepartment:random:Filing Department^ " + "\n" +
		"Subject: Filing        ~form description~ " +
		"\n\n" +
		"We're sincerely sorry but the following" + "\n" +
		"G/L accounts are being posted to but the definition\n" + 
		"on the G/L account form has not been completed.\n" + 
		"~list of incomplete GL account definitions~\n" + 
		"^/group^" +
		"^/view^" +
		"^/layout^";
	
	// memo for fields that must be either empty or completely filled in.
	private static final String MEMO_CANNOT_POST_INCOMPLETE_FIELDS =
		"^layout:cannotPostIncompleteFields^" +
		"^view:memo^" +
		"^group:body:indent;3:backgroundColor;transparent^" +
		"\n" +
		"To:      ^Director:DirectorName:salutation^ " + "\n" +
		"From:    ^Vemp:vempDepartment:random:Filing Department^ " + "\n" +
		"Subject: Filing        ~form description~ " +
		"\n\n" +
		"We're sincerely sorry but you have specified that" + "\n" +
		"the following field(s) be either empty or completely filled in.\n" + 
		"~list of incomplete fields~\n" + 
		"^/group^" +
		"^/view^" +
		"^/layout^";

	// Exchange rates cannot be zero.
	private static final String MEMO_CANNOT_POST_EXCHANGE_RATE_FIELD_IS_ZERO =
		"^layout:cannotPostExchangeRateFieldIsZeroMemo^" + 
		"^view:memo^" +
		"^group:body:indent;3:backgroundColor;transparent^" +
		"\n" +
		"To:      ^Director:DirectorName:salutation^ " + "\n" +
		"From:    ^Vemp:vempDepartment:random:Filing Department^ " + "\n" +
		"Subject: Filing        ~form description~ " +
		"\n\n" +
		"We're sincerely sorry but you have specified that" + "\n" +
		"the following field(s) are exchange rates,\n" +
		"so they cannot be zero.\n" +
		"~list of exchange rate fields~\n" + 
		"^/group^" +
		"^/view^" +
		"^/layout^";
	
	// the message to display when a password is too short.
	private static final String MEMO_CANNOT_POST_PASSWORD_TOO_SHORT =
		"^layout:cannotPostPasswordNotValidMemo^" + 
		"^view:memo^" + 
		"^group:body:indent;3:backgroundColor;transparent^" + 
		"\n" + 
		"To:      ^Director:DirectorName:salutation^ " + "\n" + 
		"From:    ^Vemp:vempDepartment:random:Filing Department^ " + "\n" + 
		"Subject: Filing        ~form description~ " + 
		"\n\n" + 
		"We apologize but your standing orders\n" + 
		"require that a director password be at least\n" +
		"6 characters long and include a letter,\n" +
		"a number, and a special character.\n" + 
		"^/group^" +
		"^/view^" +
		"^/layout^";
	
	// a memo for when security level = B to make sure a USB key was entered.
	private static final String MEMO_SECURITY_LEVEL_B_ACCOUNT_MUST_HAVE_USB_KEY =
		"^layout:securityLevelBAccountMustHaveUSBKeyMemo^" + 
		"^view:memo^" +
		"^group:body:indent;3:backgroundColor;transparent^" +
		"\n" +
		"To:      ^Director:DirectorName:salutation^ " + "\n" +
		"From:    ^Vemp:vempDepartment:random:Filing Department^ " + "\n" +
		"Subject: Filing        ~form description~ " +
		"\n\n" +
		"Perhaps you forgot, but your account is a Security Level B account.\n" +
		"All directors must have a valid USB key ID on their Director Form.\n" +
		"^/group^" +
		"^/view^" +
		"^/layout^";

	// memo for an invalid key ID (needs to be at least 6 digits)
	private static final String MEMO_USB_SECURITY_KEY_INVALID =
		"^layout:SecurityKeyInvalid^" + 
		"^view:memo^" +
		"^group:body:indent;3:backgroundColor;transparent^" +
		"\n" +
		"To:      ^Director:DirectorName:salutation^ " + "\n" +
		"From:    ^Vemp:vempDepartment:random:Filing Department^ " + "\n" +
		"Subject: Filing        ~form description~ " +
		"\n\n" +
		"A USB Security key ID must be at least 6 digits.\n" +
		"^/group^" +
		"^/view^" +
		"^/layout^";

	// memo for NO DIRECTOR GROUP
	private static final String MEMO_NO_DIRECTOR_GROUP =
		"^layout:NoDirectorGroup^" + 
		"^view:memo^" +
		"^group:body:indent;3:backgroundColor;transparent^" +
		"\n" +
		"To:      ^Director:DirectorName:salutation^ " + "\n" +
		"From:    ^Vemp:vempDepartment:random:Filing Department^ " + "\n" +
		"Subject: Filing        ~form description~ " +
		"\n\n" +
		"We are sorry but a Director form must have a valid Director Group.\n" +
		"^/group^" +
		"^/view^" +
		"^/layout^";

	// memo for identical primary and backup key IDs
	private static final String MEMO_ED_SECURITY_KEYS_MUST_BE_DIFFERENT =
		"^layout:EDSecurityKeysMustBeDifferent^" + 
		"^view:memo^" +
		"^group:body:indent;3:backgroundColor;transparent^" +
		"\n" +
		"To:      ^Director:DirectorName:salutation^ " + "\n" +
		"From:    ^Vemp:vempDepartment:random:Filing Department^ " + "\n" +
		"Subject: Filing        ~form description~ " +
		"\n\n" +
		"You have mistakenly entered in the same USB security key for\n" +
		"both the primary and backup keys. They must be different keys.\n" +
		"^/group^" +
		"^/view^" +
		"^/layout^";

	// memo for a backup key ID without a primary key ID
	private static final String MEMO_ED_CANNOT_HAVE_BACKUP_WITHOUT_PRIMARY =
		"^layout:EDSecurityKeysCannotHaveBackupWithoutPrimary^" + 
		"^view:memo^" +
		"^group:body:indent;3:backgroundColor;transparent^" +
		"\n" +
		"To:      ^Director:DirectorName:salutation^ " + "\n" +
		"From:    ^Vemp:vempDepartment:random:Filing Department^ " + "\n" +
		"Subject: Filing        ~form description~ " +
		"\n\n" +
		"You have removed the primary USB security key ID but\n" +
		"still have a backup. Your standing orders do not allow\n" +
		"having a backup without a primary. You should either\n" +
		"remove the backup or enter a new primary.\n" +
		"^/group^" +
		"^/view^" +
		"^/layout^";

	
	// a memo for when security level = B to make sure the Executive Director has a backup USB key.
	private static final String MEMO_SECURITY_LEVEL_B_ACCOUNT_ED_MUST_HAVE_BACKUP_USB_KEY =
		"^layout:securityLevelBAccountEDMustHaveBackupUSBKeyMemo^" + 
		"^view:memo^" +
		"^group:body:indent;3:backgroundColor;transparent^" +
		"\n" +
		"To:      ^Director:DirectorName:salutation^ " + "\n" +
		"From:    ^Vemp:vempDepartment:random:Filing Department^ " + "\n" +
		"Subject: Filing        ~form description~ " +
		"\n\n" +
		"Perhaps you forgot, but your account is a Security Level B account.\n" +
		"The Executive Director must have two USB key IDs on the Director form.\n" +
		"^/group^" +
		"^/view^" +
		"^/layout^";

	public static String MEMO_SCRIPT_NO_AUTH_FOR_EDITING_YOUR_OWN_DIRECTOR_FORM =
		"^layout:cannotEditOwnDirectorForm^" +
			"^view:memo^" +
			"^group:body:indent;3:backgroundColor;transparent^" +
			"\n" +
			"To:      ^Director:DirectorName:Salutation^ " + "\n" +
			"From:    ^Vemp:vempDepartment:random:Filing Department^ " + "\n" +
			"Subject: Request to edit your Director Form" +
			"\n\n" +
			"We apologize, but by your Executive Director's standing orders we\n" +
			"cannot let you edit your Director form.\n" +
			"If you require this level of access please contact the Executive Director.\n" +
			"As soon as it is authorized we would be delighted to serve you." +
			"^/group^" +
			"^/view^" +
			"^/layout^";
	public static String MEMO_SCRIPT_NO_AUTH_FOR_EDITING_ANOTHER_DIRECTOR_FORM =
		"^layout:cannotEditAnotherDirectorForm^" +
			"^view:memo^" +
			"^group:body:indent;3:backgroundColor;transparent^" +
			"\n" +
			"To:      ^Director:DirectorName:Salutation^ " + "\n" +
			"From:    ^Vemp:vempDepartment:random:Filing Department^ " + "\n" +
			"Subject: Request to edit another Director's Director Form" +
			"\n\n" +
			"We apologize, but by your Executive Director's standing orders we\n" +
			"cannot let you edit another Director's Director form.\n" +
			"If you require this level of access please contact the Executive Director.\n" +
			"As soon as it is authorized we would be delighted to serve you." +
			"^/group^" +
			"^/view^" +
			"^/layout^";
	// memo id including script
	public static String MEMO_SCRIPT_NO_ACTION_PROCEDURE_SET_UP =
		"^layout:noActionProcedureSetUp^" +
			"^view:memo^" +
			"^group:body:indent;3:backgroundColor;transparent^" +
			"\n" +
			"To:      ^Director:DirectorName:Salutation^ " + "\n" +
			"From:    ^Vemp:vempDepartment:random:Filing Department^ " + "\n" +
			"Subject: Action Button" +
			"\n\n" +
			"There is no action associated with this button.\n" +
			"^/group^" +
			"^/view^" +
			"^/layout^";
	// memo id including script
	public static String MEMO_SCRIPT_ACTION_BUTTON_IS_INACTIVE =
		"^layout:actionButtonInactive^" +
			"^view:memo^" +
			"^group:body:indent;3:backgroundColor;transparent^" +
			"\n" +
			"To:      ^Director:DirectorName:Salutation^ " + "\n" +
			"From:    ^Vemp:vempDepartment:random:Filing Department^ " + "\n" +
			"Subject: Action Button" +
			"\n\n" +
			"This button has been deactivated.\n" +
			"^/group^" +
			"^/view^" +
			"^/layout^";
	public static String MEMO_SCRIPT_CANNOT_EDIT_DIRECTOR_GROUP_FORM_AS_PERIOD_IS_LOCKED =
		"^layout:cannotEditDirectorGroupFormAsPeriodIsLocked^" +
			"^view:memo^" +
			"^group:body:indent;3:backgroundColor;transparent^" +
			"\n" +
			"To:      ^Director:DirectorName:salutation^ " + "\n" +
			"From:    ^Vemp:vempDepartment:random:Data Entry Department^ " + "\n" +
			"Subject: Editing a dirctor group form" +
			"\n" +
			"\n" +
			"Editing of Director Group forms is currently locked.\n" +
			"Please make sure you wish to edit a Director Group form in\n" +
			"this period ~current period~" + "\n" +
			"\n" +
			"You can unlock editing of Director Group forms by clicking the button\n" +
			"on the Director Group selection list and changing LOCKED to\n" +
			"UNLOCKED." +
			"\n" +
			"\n" +
			"PLEASE BE AWARE THAT YOU WILL NOT BE ABLE TO CHANGE THIS DIRECTOR GROP FORM\n" +
			"IN PREVIOUS PERIODS AFTER IT HAS BEEN FILED IN THIS PERIOD.\n" +
			"^/group^" +
			"^/view^" +
			"^/layout^";

	
	/**
	 * Each static memo getter wraps its script in a new FevString on every call.
	 */
	public static FevString getStaticMemoScriptCannotEditDirectorGroupFormAsPeriodIsLocked() {
		return new FevString(MEMO_SCRIPT_CANNOT_EDIT_DIRECTOR_GROUP_FORM_AS_PERIOD_IS_LOCKED);
	}

	public static FevString getStaticMemoScriptDirectorGroupFormMustDealWithMasterFormsAndReportsBeingEdited() {
		return new FevString(MEMO_SCRIPT_DIRECTOR_GROUP_FORM_MUST_DEAL_WITH_MASTER_FORMS_AND_REPORTS_BEING_EDITED);
	}

	public static FevString getStaticMemoScriptCannotEditOwnDirectorForm() {
		return new FevString(MEMO_SCRIPT_NO_AUTH_FOR_EDITING_YOUR_OWN_DIRECTOR_FORM);
	}

	public static FevString getStaticMemoScriptCannotEditAnotherDirectorForm() {
		return new FevString(MEMO_SCRIPT_NO_AUTH_FOR_EDITING_ANOTHER_DIRECTOR_FORM);
	}

	public static FevString getStaticMemoScriptLocked() {
		return new FevString(MEMO_SCRIPT_LOCKED);
	}
	
	public static FevString getStaticMemoScriptCannotPostAsFormIsVoided() {
		return new FevString(MEMO_CANNOT_POST_AS_FORM_IS_VOIDED);
	}

	public static FevString getStaticMemoScriptCannotPostDueToErrors() {
		return new FevString(MEMO_CANNOT_POST_DUE_TO_ERRORS);
	}

	public static FevString getStaticMemoScriptServerCannotPostDueToErrors() {
		return new FevString(MEMO_SERVER_CANNOT_POST_DUE_TO_ERRORS);
	}

	public static FevString getStaticMemoScriptCannotPostDueFailedUSBValidation() {
		return new FevString(MEMO_CANNOT_POST_DUE_FAILED_USB_VALIDATION);
	}

	public static FevString getStaticMemoScriptCannotPostRequiredFieldMissing() {
		return new FevString(MEMO_CANNOT_POST_REQUIRED_FIELD_MISSING);
	}

	public static FevString getStaticMemoScriptCannotPostHasUndefinedGLAccounts() {
		return new FevString(MEMO_CANNOT_POST_HAS_UNDEFINED_GL_ACCOUNTS);
	}

	public static FevString getStaticMemoScriptCannotPostIncompleteFields() {
		return new FevString(MEMO_CANNOT_POST_INCOMPLETE_FIELDS);
	}

	public static FevString getStaticMemoScriptCannotPostExchangeRateFieldIsZero() {
		return new FevString(MEMO_CANNOT_POST_EXCHANGE_RATE_FIELD_IS_ZERO);
	}
	
	public static FevString getStaticMemoScriptCannotPostPasswordTooShort() {
		return new FevString(MEMO_CANNOT_POST_PASSWORD_TOO_SHORT);
	}
	
	public static FevString getStaticMemoScriptSecurityKeyIDInvalid() {
		return new FevString(MEMO_USB_SECURITY_KEY_INVALID);
	}

	public static FevString getStaticMemoScriptNoDirectorGroup() {
		return new FevString(MEMO_NO_DIRECTOR_GROUP);
	}
	
	public static FevString getStaticMemoScriptEDSecurityKeysMustBeDifferent() {
		return new FevString(MEMO_ED_SECURITY_KEYS_MUST_BE_DIFFERENT);
	}
	
	public static FevString getStaticMemoScriptEDSecurityKeysCannotHaveBackupWithoutPrimary() {
		return new FevString(MEMO_ED_CANNOT_HAVE_BACKUP_WITHOUT_PRIMARY);
	}

	public static FevString getStaticMemoScriptSecurityLevelBMustHaveUSBKey() {
		return new FevString(MEMO_SECURITY_LEVEL_B_ACCOUNT_MUST_HAVE_USB_KEY);
	}

	public static FevString getStaticMemoScriptSecurityLevelBEDMustHaveBackupUSBKey() {
		return new FevString(MEMO_SECURITY_LEVEL_B_ACCOUNT_ED_MUST_HAVE_BACKUP_USB_KEY);
	}
	
	public static FevString getStaticMemoScriptCannotPostUnbalancedTransaction() {
		return new FevString(MEMO_CANNOT_POST_UNBALANCED_TRANSACTION);
	}

	public static FevString getStaticMemoScriptCannotPostMixedCurrencyWithoutExchangeGainLoss() {
		return new FevString(MEMO_CANNOT_POST_MIXED_CURRENCY_WITHOUT_EXCHANGE_GAIN_LOSS_MEMO);
	}

	public static FevString getStaticMemoScriptNoActionProcedureSetUp() {
		return new FevString(MEMO_SCRIPT_NO_ACTION_PROCEDURE_SET_UP);
	}

	public static FevString getStaticMemoScriptActionButtonInactive() {
		return new FevString(MEMO_SCRIPT_ACTION_BUTTON_IS_INACTIVE);
	}

	/**
	 * Resolves the ~tokens~ used by the memo and message scripts, matched without regard to case;
	 * unknown names go to the base class.
	 */
	@Override
	public FevString getProxyFromLayoutableObject (FevParseContext parseContext, String proxyName) {
		if (proxyName.equalsIgnoreCase("~form code~")) {
			return getFormCode();
		} else if (proxyName.equalsIgnoreCase("~period name~")) {	
			return getPeriodName();
		} else if (proxyName.equalsIgnoreCase("~current period~")) {
			return FevLocalMain.getLocalMain().getCurrentAccountingPeriodName();
		} else if (proxyName.equalsIgnoreCase("~form name~")) {	
			return getFormName();
		} else if (proxyName.equalsIgnoreCase("~form description~")) {	
			return getTopLevelFormPanelBeingEdited().getFormDescription();
		} else if (proxyName.equalsIgnoreCase("~issues~")) {
			// Joins the top member's editing messages with a newline between entries, none after
			// the last.
			ArrayList<FevString> issues = getTopLevelFormPanelBeingEdited().getResolvedDataEntryEditingMessages();
			FevStringBuilder sb = new FevStringBuilder();
			for (int index = 0; index < issues.size(); index++) {
				FevString issue = issues.get(index);
				if (index > 0) {
					sb.append(FevChar.NL);
				}
				sb.append(issue);
			}
			FevString issuesFevString = sb.toFevString();
			if (issuesFevString.length() > 10000) {
				// truncate an overly long issue list
				Log.infoBad("Issues string too long: %s", issuesFevString);
				issuesFevString = issuesFevString.substring(0, 1000);
			}
			return issuesFevString;
		}
		else if (proxyName.equalsIgnoreCase("~list of edited master form names~")) {
			// Without a master form selection page the list is empty; otherwise each name being
			// edited is followed by a newline.
			FevMasterFormSetSelectionPage masterFormSetSelectionPage = FevLocalMain.getLocalMain().getFevOffice().getMasterFormSetSelectionPage();
			if (masterFormSetSelectionPage == null) {
				return FevString.EMPTY;
			}
			ArrayList<FevString> namesOfMasterFormsBeingEdited = masterFormSetSelectionPage.getNamesOfMainMasterFormsBeingEdited();
			FevStringBuilder sb = new FevStringBuilder();
			for (FevString masterFormName : namesOfMasterFormsBeingEdited) {
				sb.append(masterFormName);
				sb.append(FevChar.NL);
			}
			return sb.toFevString();
		}
		else if (proxyName.equalsIgnoreCase("~list of edited report names~")) {
			// Same as the master form list, built from the report names being edited on the report
			// set selection page.
			FevReportSetSelectionPage reportSetSelectionPage = FevLocalMain.getLocalMain().getFevOffice().getReportSetSelectionPage();
			if (reportSetSelectionPage == null) {
				return FevString.EMPTY;
			}
			ArrayList<FevString> namesOfReportsBeingEdited = reportSetSelectionPage.getReportNamesBeingEdited();
			FevStringBuilder sb = new FevStringBuilder();
			for (FevString reportName : namesOfReportsBeingEdited) {
				sb.append(reportName);
				sb.append(FevChar.NL);
			}
			return sb.toFevString();
		}
		return super.getProxyFromLayoutableObject(parseContext, proxyName);
	}
	
	/**
	 * Decides which named groups of a memo are shown; an unknown ID is logged and still shown.
	 */
	@Override
	public boolean getGroupVisibilityFromLayoutableObject (FevParseContext parseContext, String groupID) {
		if (groupID.equalsIgnoreCase("drawer_locked")) {
			return isLocked();
		}
		else if (groupID.equalsIgnoreCase("drawer_in_previous_period")) {
			// Period status 101 selects the previous-period wording and 102 the future-period
			// wording.
			return getPeriodStatus() == 101;
		}
		else if (groupID.equalsIgnoreCase("drawer_in_future_period")) {
			return getPeriodStatus() == 102;
		}
		else if (groupID.equalsIgnoreCase("body")) {
			return true;
		}
		else if (groupID.equalsIgnoreCase("masterFormsBeingEdited")) {
			// The group is shown only when a master form selection page exists and reports at
			// least one form being edited.
			return FevLocalMain.getLocalMain().getFevOffice().getMasterFormSetSelectionPage() != null && 
					FevLocalMain.getLocalMain().getFevOffice().getMasterFormSetSelectionPage().getNamesOfMainMasterFormsBeingEdited().size() > 0;
		}
		else if (groupID.equalsIgnoreCase("reportsBeingDesigned")) {
			return FevLocalMain.getLocalMain().getFevOffice().getReportSetSelectionPage() != null && 
					FevLocalMain.getLocalMain().getFevOffice().getReportSetSelectionPage().getReportNamesBeingEdited().size() > 0;
		}
		else {
			Log.info("Unknown group id: %s", groupID);
		}
		return true;
	}
}
