/*
 * Models a report design as a stack of versioned report panels drawn inside one movable widget,
 * with header buttons, memos and a central lock for editing. addReportPanel keeps the panels
 * sorted so the last element is the current version, which getTopMember returns. A separate
 * topIndex selects which panel is shown, and setUpButtons, displayIndexedForm and setSizeToTop all
 * read it. displayTopForm must run before any method that touches a header button, because the
 * buttons are only created there. Memo scripts in this class are filled in through
 * getProxyFromLayoutableObject and getGroupVisibilityFromLayoutableObject, which read the top
 * member, the cached change history and the lock.
 */
package com.lanrevel.fevgdi.formset;

import com.lanrevel.database.central.lock.FevLock;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.request.central.FevFormLockCentralRequest;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.database.local.assignment.FevMicroManagedAssignment;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.formset.FevReportSetClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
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
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.fevgdi.formpanel.FevReportPanel;
import com.lanrevel.fevgdi.frame.FevOffice;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.layoutable.FevWidgetPanel;
import com.lanrevel.fevgdi.memo.FevLayoutMemo;
import com.lanrevel.fevgdi.selection.FevReportSetSelectionPage;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.awt.BasicStroke;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.Collections;

public class FevReportSet extends FevWidgetPanel {
	// Scale-factor limits for this widget.
	private static final double STARTING_SCALE_FACTOR = 0.75;
	/**
	 * These limits, like the iconification and maximized values below, are only handed to the
	 * superclass setters at the end of the constructor.
	 */
	private static final double MINIMUM_SCALE_FACTOR = 0.2;
	private static final double MAXIMUM_SCALE_FACTOR = 1.5;

	private static final double ICONIFICATION_SCALE_BOUNDARY = 0.5;
	private static final double ICONIFIED_SCALE_FACTOR = 0.2;

	private static final double MAXIMIZED_SCALE_FACTOR = 2.0;

	// This controls the border that indicates the widget being in the chain.
	public final static int BORDER_STROKE_WIDTH = 20;

	/**
	 * Caps how many issues the ~issues~ proxy lists, decides when the "toomany" group shows, and
	 * is reported through the ~maxIssuesDisplayed~ proxy.
	 */
	public static final int MAXIMUM_NUMBER_OF_EDITING_ISSUES_DISPLAYED = 10;

	private static final int BUTTON_GAP = 5;
	private static final int CLOSE_BUTTON_PADDING = 3;

	/**
	 * Starting pixel size of the widget, and also the minimum panel width that setSizeToTop uses
	 * when it sizes the set.
	 */
	public static final int TOP_PANEL_WIDTH = 100;
	public static final int TOP_PANEL_HEIGHT = 75;

	// ---------------------- header buttons -----------------------------------
	private boolean buttonsInitialized = false;
	/**
	 * All header buttons stay null until setUpButtons runs, so callers of the show and hide
	 * methods below depend on displayTopForm having been called.
	 */
	private FevVectorIconButton closeButton;
	private FevTextButton editButton;
	private FevTextButton deactivateActivateButton;
	private FevTextButton postButton;
	private FevTextButton testButton;
	private FevTextButton translateButton;

	// ---------------------- values for paperclip ----------------------------
	public final static float SIDE = 50.0f;
	public final static float RADIUS = 20.0f;
	public final static float RECT_X = 5.0f;
	public final static float RECT_Y = 30.0f;
	public final static float RECT_WIDTH = 40.0f;
	public final static float RECT_HEIGHT = 40.0f;

	public static final BasicStroke PAPER_CLIP_WIRE = new BasicStroke(3.0f,
			BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);

	/**
	 * The ellipse is built on a 40 by 40 square at (5, 30), so it is a circle of diameter 40.
	 */
	public final static Ellipse2D.Float CIRCLE = new Ellipse2D.Float(RECT_X,
			RECT_Y, RECT_WIDTH, RECT_HEIGHT);
	// -------------------------------------------------------------------------

	private static final int GAP = 10;

	// ----------------------General class variables--------------------------
	private ArrayList<FevReportPanel> reportPanels;
	/**
	 * Lookup key of the set. setFormType also copies it into the widget's ID string, and the lock
	 * and change-history calls use it.
	 */
	private FevString formType;
	/**
	 * Null until lockReportSetForEditing or setLock runs. The ~reserver~ proxy and releaseLock
	 * dereference it without a check.
	 */
	private FevLock lock;
	private FevReportSetSelectionPage reportSetSelectionPage;
	/**
	 * Index into reportPanels of the panel being shown. It can differ from the last index, which
	 * is what getTopMember always uses.
	 */
	private int topIndex;
	private ArrayList<FevDBState> changeHistoryList; // For keeping track of
														// specified period
														// changes

	// ---------------------- all messages -------------------------------------
	private static final String MESSAGE_SCRIPT = "^layout:ReportSetMessages^^view:messages^^message:IconifiedText:REPORT\nDESIGNER^^message:Title:REPORT DESIGNER^^message:CloseButtonLabel:"
			+ "CLOSE^^message:EditButtonLabel:EDIT^^message:PostButtonLabel:SAVE^^message:TestButtonLabel:TEST^^message:TranslateButtonLabel:TRANSLATE^"
			+ "^message:TranslateButtonToggleLabel:BACK^^message:activateButtonText:ACTIVATE^^message:deactivateButtonText:DEACTIVATE^^/view^^/layout^";

	/**
	 * Sets fonts, size, position, colours, the clerk and scale limits. No report panels exist yet,
	 * so no button is built and nothing that needs a top member is called here.
	 */
	public FevReportSet(FevReportSetSelectionPage reportSetSelectionPage,
			FevPoint position) {
		super(reportSetSelectionPage);

		// A change needs to be made to the font. Note the color of the header
		// is also changed here.
		FevFont headerFont = FevFont.getFormeverBoldSansSerifFont()
				.getCopyWithChangedColor(
						FevColor.getReportPageHeaderFontColor());
		// The header font is scaled to three times the base size. The button font below keeps its
		// base scale.
		headerFont = headerFont.getCopyWithChangedScaleFactor(3.0f);
		setHeaderFont(headerFont);

		FevFont buttonFont = FevFont.getFormeverBoldSansSerifFont()
				.getCopyWithChangedColor(
						FevColor.getReportSetPageHeaderButtonFontColor());
		setButtonFont(buttonFont);

		// Get Things initialized
		this.reportSetSelectionPage = reportSetSelectionPage;
		reportPanels = new ArrayList<FevReportPanel>();

		// The starting size of the panel is based on the nominal bounds.
		// This size if the natural size of the set widget. If everything is
		// working perfectly, the set widget will only display the top member.

		FevDimension size = new FevDimension(TOP_PANEL_WIDTH, TOP_PANEL_HEIGHT);
		// The starting size is the pixel constant converted to nominal characters, so it is stored
		// in the same units that getSizeInNominalCharacters reports.
		setSizeInNominalCharacters(FevFont
				.convertPixelDimensionToNominalCharacterDimension(size));

		// With no position given, the widget is placed to the right of the selection page, GAP
		// pixels past its right edge and 50 pixels higher. For example, a page at (100, 200) that
		// is 300 wide puts the widget at (410, 150).
		if (position == null) {
			FevPoint p = this.reportSetSelectionPage.getPosition();
			p = p.translate(this.reportSetSelectionPage.getSize().getWidth()
					+ GAP, -50);
			this.setPosition(p);
		} else {
			this.setPosition(position);
		}

		setOpaque(true);
		setBackgroundColor(FevColor.getReportBackgroundColor());
		setBorderStroke(new FevStroke(BORDER_STROKE_WIDTH,
				FevColor.getReportSetPageHeaderColor()));
		iconifiedText = FevLayoutScriptManager.getMessageText(
				getMessageLayoutID(), "IconifiedText");

		// These two calls repeat the opacity and background set a few lines above with the same
		// values.
		setOpaque(true);
		setBackgroundColor(FevColor.getReportBackgroundColor());

		// A report-set clerk is created here. displayIndexedForm later makes each shown panel's
		// clerk its active sub-clerk.
		setFevClerk(new FevReportSetClerk(this));

		// The starting factor of 0.75 lies between the minimum of 0.2 and the maximum of 1.5 set
		// next.
		setScaleFactor(STARTING_SCALE_FACTOR);
		setMinimumScaleFactor(MINIMUM_SCALE_FACTOR);
		setMaximumScaleFactor(MAXIMUM_SCALE_FACTOR);
		setIconificationScaleBoundary(ICONIFICATION_SCALE_BOUNDARY);
		setIconifiedScaleFactor(ICONIFIED_SCALE_FACTOR);
		setMaximizedScaleFactor(MAXIMIZED_SCALE_FACTOR);
	}

	/***************************************************************************
	 * This method returns the size of this report set in terms of numbers of
	 * nominal characters.
	 * 
	 * @return A FevDimension expressed in nominal characters for the size of
	 *         this report set.
	 */
	@Override
	public FevDimension getSizeInNominalCharacters() {
		// Derived from the current pixel size on every call, so after setSizeToTop resizes the
		// set, this value follows it rather than the starting size.
		return FevFont.convertPixelDimensionToNominalCharacterDimension(this
				.getSize());
	}

	/**
	 * The translate button is shown only when the dictionary manager reports more than one
	 * language. Otherwise it keeps whatever visibility it already had.
	 */
	public void enterEditState() {
		testButton.setVisible(true);
		editButton.setVisible(false);
		postButton.setVisible(true);
		if (FevLayoutScriptManager.getDictionaryManger().isMultiLingual()) {
			translateButton.setVisible(true);
		}
	}

	/**
	 * Same as the edit layout, except that translation is always hidden for a new design.
	 */
	public void enterNewState() {
		testButton.setVisible(true);
		editButton.setVisible(false);
		postButton.setVisible(true);
		translateButton.setVisible(false);
	}

	/**
	 * Only the edit button stays among the four text buttons. The close button is not touched by
	 * any of these state methods.
	 */
	public void enterDisplayState() {
		testButton.setVisible(false);
		editButton.setVisible(true);
		postButton.setVisible(false);
		translateButton.setVisible(false);
	}

	/**
	 * Like the state methods, this throws a NullPointerException if called before setUpButtons has
	 * created the buttons.
	 */
	public void setTestButtonVisibility(boolean visible) {
		testButton.setVisible(visible);
	}

	public void setTranslateButtonVisibility(boolean visible) {
		translateButton.setVisible(visible);

	}

	/**
	 * Used together with revealCloseButton to hide and show the close button without rebuilding
	 * the header.
	 */
	public void hideCloseButton() {
		closeButton.setVisible(false);
	}

	public void revealCloseButton() {
		closeButton.setVisible(true);
	}

	/***************************************************************************
	 * This method returns the list of history changed in master forms in the
	 * period this report set is being edited.
	 */
	private ArrayList<FevDBState> getChangeHistoryList() {
		// Cached after the first call.

		if (changeHistoryList == null) {
			// A new master form has no stored history, so an empty list is cached and every period
			// check against it comes out false.
			if (this.getTopMember().getMasterForm().isNewMasterForm()) {
				changeHistoryList = new ArrayList<FevDBState>();
			} else {
				// An existing form's history is fetched once by formType, then reused until this
				// set is discarded.
				FevLocalMain localMain = FevLocalMain.getLocalMain();
				changeHistoryList = localMain
						.getMasterFormChangeHistory(formType);
			}
		}
		return changeHistoryList;
	}

	/***************************************************************************
	 * This method returns a list of periodNames in the history change list that
	 * are later than the edited master form. It is needed is the edit will
	 * cause future editing references to be replaced. Needed for the user
	 * memo-dialog for posting a version of the report-periodName.
	 * 
	 * @return The arrayList of future changed periodNames
	 */
	private ArrayList<FevString> getMasterFormFutureChangeList() {
		// The reference period is that of the last sorted panel, not the one at topIndex.
		FevReportPanel reportPanel = getTopMember();
		int periodIndex = reportPanel.getDBState().getPeriodIndex();

		ArrayList<FevDBState> changeHistoryList = getChangeHistoryList();

		ArrayList<FevString> futureChangePeriods = new ArrayList<FevString>();
		// Example: top period 5 and history periods 3, 6, 7, 6. The 6 is added, then the 7 goes in
		// front of it, the second 6 is skipped, and the result is the names for 7 and then 6.
		for (FevDBState historicalDBState : changeHistoryList) {
			int futureChangePeriodIndex = historicalDBState.getPeriodIndex();
			if (futureChangePeriodIndex > periodIndex) {
				FevString futureChangePeriodName = FevCommonMain
						.returnFevFiscalCalendar().getNameOfPeriod(
								futureChangePeriodIndex);
				// Each name is inserted at the front, so the result lists periods in the reverse
				// of their order in the history list, without repeats.
				if (!futureChangePeriods.contains(futureChangePeriodName)) {
					futureChangePeriods.add(0, futureChangePeriodName);
				}
			}
		}
		return futureChangePeriods;
	}

	/***************************************************************************
	 * Indicates whether this master form has already been changed in the edited
	 * period
	 */
	private boolean isAlreadyChangedThisPeriod() {
		FevReportPanel reportPanel = getTopMember();
		int periodIndex = reportPanel.getDBState().getPeriodIndex();

		ArrayList<FevDBState> changeHistoryList = getChangeHistoryList();

		// Returns true when any stored change has exactly the top member's period. An empty
		// history always gives false.
		for (FevDBState historicalDBState : changeHistoryList) {
			int futureChangePeriodIndex = historicalDBState.getPeriodIndex();
			if (futureChangePeriodIndex == periodIndex) {
				return true;
			}
		}
		return false;
	}

	public FevReportSetSelectionPage getReportSetSelectionPage() {
		return reportSetSelectionPage;
	}

	/**
	 * Counts every stored version, not only the visible one.
	 */
	public int getNumberForms() {
		return reportPanels.size();
	}

	/**
	 * Always false here, whatever the versions hold.
	 */
	public boolean voidRequiresConfirmation() {
		return false;
	}

	/**
	 * Only stores the index. Nothing is repainted until displayIndexedForm, next/previous
	 * navigation or displayTopForm acts on it.
	 */
	public void setTopIndex(int topIndex) {
		this.topIndex = topIndex;
	}

	public FevString getFormType() {
		return formType;
	}

	/***************************************************************************
	 * This method returns the name of the form associated with the top member.
	 * The report set is identified by the formType, a look-up string
	 * corresponding to the original form's name at the time of the first
	 * version. Because of the nature of master forms, that name can change in
	 * subsequent versions. This method returns the name of the set's
	 * topmember, which is its current name.
	 */
	public FevString getFormNameOfTopMember() {
		// Throws IndexOutOfBoundsException when no panel has been added, because getTopMember
		// reads index size minus one.
		return getTopMember().getMasterForm().getFormName();
	}

	/**
	 * The form type doubles as the widget's ID string, so both change together.
	 */
	public void setFormType(FevString formType) {
		this.formType = formType;
		this.setIDString(formType);
	}

	/**
	 * The new panel is parented and registered as a clerked sub-panel before sorting, so the clerk
	 * system knows about it whatever its final position.
	 */
	public void addReportPanel(FevReportPanel reportPanel) {
		reportPanels.add(reportPanel);
		reportPanel.setFevGDIParent(this);
		addManagedClerkedSubPanel(reportPanel);

		// The comparator comes from the panel just added. After sorting, the last element is the
		// version that getTopMember and displayTopForm treat as current.
		Collections.sort(reportPanels, reportPanel.getComparator());

		// Each panel is placed 20 pixels in and just under the header and hidden. Only
		// displayIndexedForm makes one visible.
		reportPanel.setPosition(20, getHeaderHeight());
		reportPanel.setVisible(false);

		// Now set the colors of the sub-panels.
		// Every version except the latest gets the previous-version color.
		for (int i = 0; i < reportPanels.size() - 1; i++) {
			// Every panel except the last gets the previous-version colour. With three panels,
			// indices 0 and 1 are recoloured and index 2 keeps its own background.
			FevReportPanel lowerMember = reportPanels.get(i);
			lowerMember.setBackgroundColor(FevColor.getPreviousVersionColor());
		}
	}

	/**
	 * Points at the last sorted panel, rebuilds the header buttons for it, then shows and sizes
	 * it. An empty list makes topIndex -1, and the get in setUpButtons fails.
	 */
	public void displayTopForm() {
		topIndex = reportPanels.size() - 1;
		setUpButtons();
		displayIndexedForm();
	}

	/**
	 * Builds all six header buttons from scratch for the panel at topIndex. It disposes of the
	 * previous set first, so repeated calls do not pile up buttons on the widget.
	 */
	private void setUpButtons() {
		if (buttonsInitialized) {
			// The buttons of the last call are disposed here before all buttons are rebuilt.
			removeButtons();
		}

		FevEvent closeEvent, editEvent, postEvent, testEvent, translationEvent, deactivateActivateEvent;

		// Only the close button sends its event to this panel's clerk. The other buttons send
		// theirs to the set's own clerk.
		FevReportPanel topMember = reportPanels.get(topIndex);
		FevClerk topMemberClerk = topMember.getFevClerk();

		closeEvent = new FevCommandEvent(FevEvent.COMMAND_CLOSE);
		editEvent = new FevCommandEvent(FevEvent.COMMAND_EDIT);
		postEvent = new FevCommandEvent(FevEvent.COMMAND_POST);
		testEvent = new FevCommandEvent(FevEvent.COMMAND_TEST);
		translationEvent = new FevCommandEvent(FevEvent.COMMAND_TOGGLE_TRANSLATE);
		deactivateActivateEvent = new FevCommandEvent(FevEvent.COMMAND_VOID);

		FevVectorIcon buttonIcon = new FevCloseXVectorIcon(this, new FevFill(
				FevColor.getReportSetPageHeaderColor()),
				FevColor.getReportPageHeaderButtonColor());
		// The icon button is drawn at 0.4 scale, which is why its right-edge placement below uses
		// the scaled width.
		closeButton = new FevVectorIconButton(this, buttonIcon, topMemberClerk,
				closeEvent);
		closeButton.setScaleFactor(0.4f);
		closeButton.setBackgroundColor(FevColor.getReportSetPageHeaderColor());
		closeButton.setVisible(true);

		// Labels come from the ReportSetMessages layout by key, so changing a key here also
		// requires changing it in MESSAGE_SCRIPT.
		editButton = new FevTextButton(this, FevLayoutScriptManager
				.getMessageText(getMessageLayoutID(), "EditButtonLabel"),
				FevColor.getReportPageHeaderButtonColor(), editEvent,
				getFevClerk());
		editButton.setTextFont(getButtonFont());

		postButton = new FevTextButton(this, FevLayoutScriptManager
				.getMessageText(getMessageLayoutID(), "PostButtonLabel"),
				FevColor.getReportPageHeaderButtonColor(), postEvent,
				getFevClerk());
		postButton.setTextFont(getButtonFont());

		testButton = new FevTextButton(this, FevLayoutScriptManager
				.getMessageText(getMessageLayoutID(), "TestButtonLabel"),
				FevColor.getReportPageHeaderButtonColor(), testEvent,
				getFevClerk());
		testButton.setTextFont(getButtonFont());

		translateButton = new FevTextButton(this,
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
						"TranslateButtonLabel"),
				FevColor.getReportPageHeaderButtonColor(),
				translationEvent, getFevClerk());
		translateButton.setTextFont(getButtonFont());
		// After a toggle the button shows the "BACK" label with the header button font colour and
		// a white second colour.
		translateButton.setToggle(
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
						"TranslateButtonToggleLabel"),
				FevColor.getReportSetPageHeaderButtonFontColor(),
				null, FevColor.Color_Fev_White);

		FevString deactivateActivateButtonText;
		// The label choice looks at getTopMember, the last sorted panel, even when topIndex points
		// at another version.
		if (getTopMember().isVoided()) {
			deactivateActivateButtonText = FevLayoutScriptManager
					.getMessageText(getMessageLayoutID(),
							"deactivateButtonText");
		} else {
			deactivateActivateButtonText = FevLayoutScriptManager
					.getMessageText(getMessageLayoutID(),
							"activateButtonText");
		}
		// Will set the position and visibility later
		deactivateActivateButton = new FevTextButton(this,
				deactivateActivateButtonText,
				FevColor.getReportPageHeaderButtonColor(),
				deactivateActivateEvent, getFevClerk());
		// This button is created hidden and is never given a position in this method, unlike the
		// others.
		deactivateActivateButton.setVisible(false);

		// Lay out the header buttons from left to right; the close button
		// sits at the right edge.

		closeButton.setVisible(true);
		// Right-aligned with 3 pixels of padding. setSizeToTop repeats this placement because the
		// width changes after this call.
		closeButton
				.setPosition(
						this.getWidth() - closeButton.getScaledWidth()
								- CLOSE_BUTTON_PADDING, 0);
		// The text buttons run left to right from x = 20, each starting BUTTON_GAP past the
		// previous one's right edge. For example, edit at 20 and 60 wide puts post at 85.
		editButton.setPosition(20, getHeaderButtonY());
		editButton.setTextFont(getButtonFont());
		editButton.setVisible(true);

		// Each position reads the previous button's final width, so the buttons must be placed in
		// this order.
		postButton.setPosition(editButton.getX() + editButton.getWidth()
				+ BUTTON_GAP, getHeaderButtonY());
		postButton.setTextFont(getButtonFont());
		postButton.setVisible(true);

		testButton.setPosition(postButton.getX() + postButton.getWidth()
				+ BUTTON_GAP, getHeaderButtonY());
		testButton.setTextFont(getButtonFont());
		testButton.setVisible(true);

		translateButton.setPosition(testButton.getX() + testButton.getWidth()
				+ BUTTON_GAP, getHeaderButtonY());
		translateButton.setTextFont(getButtonFont());
		// Translate starts hidden. enterEditState or setTranslateButtonVisibility reveals it
		// later.
		translateButton.setVisible(false);

		// Marks that there is now a set of buttons for the next rebuild to dispose of.
		buttonsInitialized = true;
	}

	/**
	 * Disposes of all six buttons, including the hidden activate/deactivate button, so none are
	 * left behind on the widget.
	 */
	private void removeButtons() {
		closeButton.actualDispose();
		editButton.actualDispose();
		postButton.actualDispose();
		testButton.actualDispose();
		translateButton.actualDispose();
		deactivateActivateButton.actualDispose();
	}

	/**
	 * Switches the top member's clerk between translate and edit states directly, without posting
	 * an event.
	 */
	public void toggleTranslate() {
		int state = getTopMember().getFevClerk().getCurrentMachineState();
		// Any state other than translate or edit is logged through Log.fatal, and no state change
		// is made.
		if (state == FevClerk.STATE_TRANSLATE) {
			getTopMember().getFevClerk().setMachineStateExplicitly(FevClerk.STATE_EDIT);
		} else if (state == FevClerk.STATE_EDIT) {
			getTopMember().getFevClerk().setMachineStateExplicitly(FevClerk.STATE_TRANSLATE);
		} else {
			Log.fatal(
					"Unexpected state. Expecting STATE_EDIT or STATE_TRANSLATE. Found; %s(%d)",
					FevClerk.stateDesc(state), state);
		}
	}

	public FevVectorIconButton getCloseButton() {
		return closeButton;
	}

	public FevTextButton getEditButton() {
		return editButton;
	}

	public FevTextButton getPostButton() {
		return postButton;
	}

	/**
	 * Makes the panel at topIndex the active sub-clerk, resizes the set around it, and shows only
	 * that panel.
	 */
	private void displayIndexedForm() {
		FevReportPanel topMember = reportPanels.get(topIndex);

		// The active sub-clerk is switched before the panel is made visible, so the shown version
		// is also the one that receives routed events.
		getFevClerk().setActiveSubClerk(topMember.getFevClerk());

		setSizeToTop();

		// Every panel is hidden first, so exactly one version is visible afterwards.
		for (FevReportPanel setMember : reportPanels) {
			setMember.setVisible(false);
		}
		topMember.setVisible(true);
	}

	/******************************************************************************
	 * The set-panel adjusts its size based on the size of the top-panel. This
	 * method performs the size adjustment.
	 */
	public void setSizeToTop() {
		// Re-places the shown panel at the same offset as addReportPanel uses, then sizes the set
		// around it. closeButton must already exist.
		FevReportPanel topMember = reportPanels.get(topIndex);

		topMember.setPosition(20, getHeaderHeight());

		// The width is the larger of 100 and the panel width, plus 20 pixels on each side. A panel
		// 80 wide with a 30-pixel header and 200 high gives a set of 140 by 250.
		int width = Math.max(TOP_PANEL_WIDTH, topMember.getWidth());
		width += 40;
		// The height adds the header on top and a 20-pixel bottom margin.
		FevDimension size = new FevDimension(width, topMember.getHeight()
				+ getHeaderHeight() + 20);

		setSize(size);

		// Reset the position of the close button based on the set-panel's
		// width, because it was changed.
		this.closeButton
				.setPosition(
						this.getWidth() - closeButton.getScaledWidth()
								- CLOSE_BUTTON_PADDING, 0);
	}

	/**
	 * Moves one version forward and wraps from the last back to the first, then redisplays. With a
	 * single panel there is nothing to switch to, so it returns at once.
	 */
	public void nextReportMasterForm() {
		// An empty list does not hit this check. The index then wraps to 0, and the get in
		// displayIndexedForm fails.
		if (this.reportPanels.size() == 1) {
			return;
		}

		// With three panels, the index goes 2 to 3, which wraps to 0.
		topIndex++;
		if (topIndex >= reportPanels.size()) {
			topIndex = 0;
		}
		displayIndexedForm();
	}

	/**
	 * Mirror of nextReportMasterForm. Stepping back from 0 wraps to the last index.
	 */
	public void previousReportMasterForm() {
		if (this.reportPanels.size() == 1) {
			return;
		}

		topIndex--;
		if (topIndex < 0) {
			topIndex = reportPanels.size() - 1;
		}
		displayIndexedForm();
	}

	/**
	 * Always the last element of the sorted list, independent of topIndex. Callers that need the
	 * displayed panel read reportPanels at topIndex instead.
	 */
	public FevReportPanel getTopMember() {
		return reportPanels.get(reportPanels.size() - 1);
	}

	/**
	 * Copies the displayed version, adds the copy to the set, and redisplays from the last sorted
	 * position.
	 */
	public FevReportPanel getEditCopy() {
		FevReportPanel topMember = reportPanels.get(topIndex);
		// The copy is taken from the panel at topIndex, so the shown version is the one copied,
		// not necessarily the latest.
		FevReportPanel editCopy = topMember.getEditCopy();
		// Adding re-sorts the list and recolours older versions. The copy ends up shown only if
		// the comparator sorts it last.
		addReportPanel(editCopy);
		// The buttons are rebuilt and the copy made active before its state is forced to edit
		// below.
		displayTopForm();

		// The machine state of the copy is set directly rather than through
		// the event-handling system.
		editCopy.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_EDIT);

		return editCopy;
	}

	/**
	 * Changes the index only. No panel is shown or hidden until displayIndexedForm or
	 * displayTopForm runs.
	 */
	public void next() {
		topIndex++;
		if (topIndex >= reportPanels.size()) {
			// Subtracting the size wraps one step past the end back to 0.
			topIndex -= reportPanels.size();
		}
	}

	/**
	 * Like next, this moves the index without redisplaying and wraps below zero to the last index.
	 */
	public void previous() {
		topIndex--;
		if (topIndex < 0) {
			topIndex = reportPanels.size() - 1;
		}
	}

	/**
	 * Asks the central service to reserve this form type under the master-form type and returns
	 * whether the returned lock belongs to this session's director.
	 */
	public boolean lockReportSetForEditing() {
		FevLocalSessionForCentralService session = FevLocalMain.getLocalMain()
				.getPrimaryClientSession();
		FevString masterFormType = FevFormAndFieldCharacteristics.MASTER_FORM_FORM_TYPE;
		FevString jobDescription = FevString.format("Locks master form [%s]",
				getFormType());
		// A short-lived assignment runs the central request. It is started before the reservation
		// and terminated right after.
		FevMicroManagedAssignment assistant = new FevMicroManagedAssignment(
				session.getDBVersion(), FevVemp.getRandomAssistant(),
				jobDescription);
		assistant.start();

		// The returned request is read after the assistant is terminated. Only its returned lock
		// is used.
		FevFormLockCentralRequest reservationRequest = assistant
				.reserveFormCode(masterFormType, getFormType(), false);
		assistant.terminate();

		FevLock lock = reservationRequest.getReturnedLock();
		// The lock is stored whether or not it was granted. The "masterFormLocked" memo's
		// ~reserver~ proxy reads the holder's name from it.
		setLock(lock);

		boolean lockGranted;
		// The two director numbers differ when another director already holds the lock. That case
		// shows a memo at level 12 and returns false.
		if (lock.getDirectorNumber() != session.getDirectorNumber()) {
			FevLayoutMemo memo = new FevLayoutMemo(this,
					"masterFormLocked");
			displayMemo(memo, 12);
			// The memo's clerk is placed at the end of the event chain, so events reach the memo
			// while it is shown.
			FevLocalMain.getLocalMain().getFevEventHandler()
					.makeClerkEndOfChain(memo.getFevClerk());

			lockGranted = false;
		} else {
			lockGranted = true;
		}

		return lockGranted;
	}

	/**
	 * Replaces the stored lock without contacting the central service.
	 */
	public void setLock(FevLock lock) {
		this.lock = lock;
	}

	/**
	 * Releases the stored lock through a temporary assistant, but only when the lock's name parses
	 * to the master-form type and this set's form type.
	 */
	public void releaseLock() {
		// Only releases the lock if it belongs to this set's form type.
		FevString masterFormType = FevFormAndFieldCharacteristics.MASTER_FORM_FORM_TYPE;
		FevString jobDescription = FevString.format(
				"Release lock [%s,%s]", masterFormType, getFormType());
		FevMicroManagedAssignment assistant = FevLocalMain
				.getLocalMain().getTempAssistant(jobDescription);

		// The lock name is split by the lock manager into a form type and a form code, which are
		// compared below.
		FevString lockFormType = FevLocalMain.getLocalMain().getLockManager()
				.getFormTypeFromLockName(lock.getLockName());
		FevString lockFormCode = FevLocalMain.getLocalMain().getLockManager()
				.getFormCodeFromLockName(lock.getLockName());

		// Both parts must match. A lock for another form type or another code is not released.
		if (lockFormType.equals(masterFormType)
				&& lockFormCode.equals(formType)) {
			assistant.unreserveFormCode(lockFormType, lockFormCode);
		} else {
			// A mismatch is only logged. The assistant is still terminated below.
			Log.fatal(
					"Lock form code (%s) does not agree with master set form type(%s)",
					lockFormType, formType);
		}
		// Reached on both branches, so the temporary assistant is always ended.
		assistant.terminate();
	}

	/**
	 * On disposal the lock is released only if one is stored and it is held by the local director,
	 * so a lock owned by someone else is left alone.
	 */
	@Override
	protected void beingDisposed() {
		if (lock != null
				&& lock.getDirectorNumber() == FevLocalMain.getLocalMain()
						.getDirectorInfo().getDirectorNumber()) {
			releaseLock();
		}
	}

	public void close() {
	}

	/***************************************************************************
	 * This method finds the master form sets currently being edited that the
	 * top member of this set depends on, if any. General-ledger postings
	 * forms, sub-master forms and forms of the same type are skipped.
	 * 
	 * @return The list of master form sets depended on
	 */
	public ArrayList<FevMasterFormSet> getEditedMasterFormSetsDependedOn() {
		// Checks only the last sorted panel's master form against every master form now being
		// edited.
		FevReportPanel reportPanel = getTopMember();
		FevMasterForm fevMasterForm = reportPanel.getMasterForm();
		// The list comes from the office's master-form selection page, so it reflects master forms
		// open anywhere in the office.
		ArrayList<FevMasterForm> masterFormsBeingEdited = FevLocalMain
				.getLocalMain().getFevOffice()
				.getMasterFormSetSelectionPage().getMasterFormsBeingEdited();

		ArrayList<FevMasterFormSet> editedMasterFormSetsDependedOn = new ArrayList<FevMasterFormSet>();
		for (FevMasterForm editedMasterForm : masterFormsBeingEdited) {
			// GL-postings forms and sub-master forms are skipped before any dependency test.
			if (!editedMasterForm.getFormType().equals(
					FevFormAndFieldCharacteristics.GL_POSTINGS_FORM_TYPE)
					&& !editedMasterForm.isSubMasterForm()) {
				// A form with the top member's own type is skipped, so the set never lists itself.
				if (!editedMasterForm.getFormType().equals(
						fevMasterForm.getFormType())) {
					if (fevMasterForm.isDependentOn(editedMasterForm)) {
						FevMasterFormPanel editedMasterFormPanel = editedMasterForm
								.getMasterMainFormPanel();
						// The set added is the parent of that form's main panel. One set can
						// appear more than once if several of its forms pass the checks.
						editedMasterFormSetsDependedOn
								.add(editedMasterFormPanel
										.getParentMasterFormSet());
					}
				}
			}
		}
		return editedMasterFormSetsDependedOn;
	}

	/**
	 * Maps each dependent set to its last sorted member's master form. The post-confirmation group
	 * uses the size of this list.
	 */
	public ArrayList<FevMasterForm> getEditedMasterFormsDependedOn() {
		ArrayList<FevMasterFormSet> masterFormSetsDependedOn = getEditedMasterFormSetsDependedOn();
		ArrayList<FevMasterForm> masterFormsDependedOn = new ArrayList<FevMasterForm>();
		for (FevMasterFormSet masterFormSet : masterFormSetsDependedOn) {
			FevMasterForm masterFormDependedOn = masterFormSet
					.getTopMember().getMasterForm();
			masterFormsDependedOn.add(masterFormDependedOn);
		}
		return masterFormsDependedOn;
	}

	/***************************************************************************
	 * This method uses the list returned from
	 * getEditedMasterFormSetsDependedOn to replace the proxy
	 * ~MasterFormsDependedOn~ within a memo string.
	 */
	private FevString getNamesOfCurrentlyEditedMasterFormsDependedOn() {
		// One name per line, each followed by a newline. With no dependencies the result is an
		// empty string.
		ArrayList<FevMasterFormSet> masterFormSetsDependedOn = getEditedMasterFormSetsDependedOn();

		FevStringBuilder sb = new FevStringBuilder();
		for (FevMasterFormSet masterFormSet : masterFormSetsDependedOn) {
			FevString masterFormName = masterFormSet
					.getFormNameOfTopMember();
			sb.append(masterFormName);
			sb.append(FevChar.NL);
		}
		return sb.toFevString();
	}

	/**
	 * Chooses the font colour from page-chain membership, then paints the header and title.
	 */
	@Override
	public void paintFevPanel(FevG2D g2D) {

		// On the page chain the font takes the selected-field colour. Otherwise it returns to the
		// normal colour on every paint.
		if (onPageChain()) {
			setFont(getFont().getCopyWithChangedColor(
					FevColor.getFieldSelectedColor()));
		} else {
			setFont(getFont().getCopyWithChangedColor(
					FevColor.getNormalFontColor()));
		}
		// Edit mode is chosen only for STATE_EDITING. Both painting paths currently draw the same
		// header and title.
		if (getState() == FevClerk.STATE_EDITING) {
			paintFormSetInEditMode(g2D);
		} else {
			paintFormSetInDisplayMode(g2D);
		}
	}

	/***************************************************************************
	 * Paints the form set in edit mode.
	 * 
	 * @param g2D
	 */
	private void paintFormSetInEditMode(FevG2D g2D) {
		// The header is filled with the report-set header colour. No footer is drawn.
		paintHeader(g2D, getReportSetPageHeaderColor());

		// We don't draw a page-footer for this panel.

		drawTitle(g2D);
	}

	/***************************************************************************
	 * Paints the form set in display mode.
	 * 
	 * @param g2D
	 */
	private void paintFormSetInDisplayMode(FevG2D g2D) {
		// The same header and title calls as edit mode.
		paintHeader(g2D, getReportSetPageHeaderColor());
		drawTitle(g2D);
	}

	/** Draw the formset title centered in the header **/
	private void drawTitle(FevG2D g2D) {
		// The title text is looked up in ReportSetMessages under the key "TITLE".
		FevString title = FevLayoutScriptManager.getMessageText(
				getMessageLayoutID(), "TITLE");
		FevDimension titleSize = getHeaderFont()
				.getIntegerBoundingDimensionOfSingleLineString(title, g2D);
		// Integer centring. A 300-pixel widget and a 121-pixel title put x at 89.
		int x = (getWidth() - titleSize.getWidth()) / 2;
		g2D.drawString(title, getHeaderFont(), x, getHeaderTitleY());
	}

	/**
	 * The prefix is a fixed literal followed by the form type.
	 */
	@Override
	public String toString() {
		return "MasterFormSet: " + getFormType();
	}

	/***************************************************************************
	 * A number of actions depend on whether a master form can be executed--such
	 * as filing. Only a master form without editing-issues may be filed.
	 * 
	 * This method returns true if there are no editing issues, or displays a
	 * memo that another cannot be filed because of those editing issues, and
	 * returns false.
	 * 
	 * Assumes that top member is correct.
	 */
	public boolean checkForEditingIssuesAndDisplayMemo() {
		// Uses the last sorted panel. True means it may be filed. False means a memo explaining
		// the issues has been shown.
		FevReportPanel reportPanel = getTopMember();
		boolean issuesPresent;
		if (reportPanel.getNumberEditingIssues() > 0) {
			issuesPresent = true;
			FevLayoutMemo memo = new FevLayoutMemo(this,
					"reportMasterFormHasIssues");
			// This memo is shown on the report panel, not on the set, at level 12, and then its
			// clerk ends the event chain.
			reportPanel.displayMemo(memo, 12);
			FevLocalMain.getLocalMain().getFevEventHandler()
					.makeClerkEndOfChain(memo.getFevClerk());
		} else {
			issuesPresent = false;
		}
		// The result is inverted, so callers read true as "no issues".
		return !issuesPresent;
	}

	/**
	 * Shows the locked-designer memo on the office at level 13, routes events to it, and repaints
	 * the office so it appears at once.
	 */
	public void displayCannotEditReportAsDesignersLockedMemo() {
		FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();
		FevLayoutMemo memo = new FevLayoutMemo(this,
				"cannotEditReportAsReportDesignerIsLocked");
		fevOffice.displayMemo(memo, 13);
		FevLocalMain.getLocalMain().getFevEventHandler()
				.makeClerkEndOfChain(memo.getFevClerk());
		fevOffice.repaint();
	}

	// ----------------------- Script -----------------------------------------
	public static FevString getStaticMessageScript() {
		// A new FevString is built on each call. The layout name inside the script must equal
		// getMessageLayoutID so that message lookups find it.
		return new FevString(MESSAGE_SCRIPT);
	}

	/**
	 * The button labels, the iconified text and the title are all read under this ID.
	 */
	public static String getMessageLayoutID() {
		return "ReportSetMessages";
	}

	/**
	 * Laid out by lockReportSetForEditing under the layout name "masterFormLocked". Its ~form
	 * name~ and ~reserver~ proxies are filled by getProxyFromLayoutableObject.
	 */
	public static String MEMO_SCRIPT_MASTER_FORM_LOCKED = "^layout:masterFormLocked^"
			+ "^view:memo^"
			+ "^group:body:indent;3:backgroundColor;transparent^"
			+ "To  : ^Director:DirectorName:salutation^ \n"
			+ "From: ^Vemp:vempDepartment:random:Data Entry Department^ \n"
			+ "Subject: Editing the ~form name~ master form\n\n"
			+ "I'm terribly sorry but you cannot edit this master form as it is already\n being edited by ~reserver~."
			+ "^/group^"
			+ "^/view^^/layout^";

	/**
	 * Shown by checkForEditingIssuesAndDisplayMemo. The "toomany" group appears only when there
	 * are more than MAXIMUM_NUMBER_OF_EDITING_ISSUES_DISPLAYED issues, and ~issues~ lists at most
	 * that many.
	 */
	public static String MEMO_SCRIPT_MASTER_FORM_HAS_ISSUES = "^layout:reportMasterFormHasIssues^"
			+ "^view:memo^"
			+ "^group:body:indent;3:backgroundColor;transparent^"
			+ "\nTo:      ^Director:DirectorName:salutation^ \n"
			+ "From:    ^Vemp:vempDepartment:random:Filing Department^ \n"
			+ "Subject: Filing the report design: ~form name~. \n"
			+ "\nI'm terribly sorry but according to your standing orders I cannot file\n"
			+ "this report design as it has the following issues."
			+ "^group:toomany^"
			+ "There are ~numberIssues~ issues, which is too many to list.\nThe first ~maxIssuesDisplayed~ follow: "
			+ "^/group^\n"
			+ "~issues~\n"
			+ "^/group^"
			+ "^/view^^/layout^";

	/**
	 * Exactly one of the two prelude groups shows, decided by isAlreadyChangedThisPeriod. The
	 * postlude shows with the changed prelude. The dependency group shows only when some edited
	 * master form is depended on.
	 */
	public static String MEMO_SCRIPT_MASTER_FORM_POST_CONFIRMATION = "^layout:reportMasterFormPostConfirmation^"
			+ "^view:memo^"
			+ "^group:body:indent;3:backgroundColor;transparent^"
			+ "\nTo:      ^Director:DirectorName:salutation^ \n"
			+ "From:    ^Vemp:vempDepartment:random:Filing Department^ \n"
			+ "Subject: Request to file a report design\n\n"
			+ "^group:newMasterFormPrelude^"
			+ "You have requested that we file the report design: ~form name~.\n\n"
			+ "PLEASE NOTE this is a ~periodName~ report design.\n\n"
			+ "It will be usable in this period and following ones.\n"
			+ "^/group^"
			+ "^group:changedMasterFormPrelude^"
			+ "You have requested a change to the report design: ~form name~.\n"
			+ "PLEASE NOTE we will use these changes starting in ~periodName~.\n"
			+ "^/group^"
			+ "^group:changedMasterFormAlreadyChangedPostlude^\n\n"
			+ "We have already received a report design for this period.\n"
			+ "Posting this change will supersede those versions with this one.\n"
			+ "^/group^"
			+ "^group:existMasterFormsDependedOn^\n"
			+ "This report design depends on on the following master forms presently being edited,\n"
			+ "consequently they will be posted as well:\n~MasterFormsDependedOn~\n"
			+ "\n"
			+ "^/group^"
			+ "^/group^"
			+ "^/view^^/layout^";
	/**
	 * The only proxy this memo uses is ~form name~.
	 */
	public static String MEMO_SCRIPT_MASTER_DEACTIVATION_CONFIRMATION = "^layout:deActivationConfirmation^"
			+ "^view:memo^"
			+ "^group:body:indent;3:backgroundColor;transparent^"
			+ "\nTo:      ^Director:DirectorName:salutation^ \n"
			+ "From:    ^Vemp:vempDepartment:random:Data Entry Department^ \n"
			+ "Subject: Deactivating the report design: ~form name~.\n\n"
			+ "Please confirm that you wish to deactivate this report design."
			+ "^/group^"
			+ "^/view^^/layout^";

	/**
	 * Shown by displayCannotEditReportAsDesignersLockedMemo. Its ~current period~ proxy is not
	 * handled in this class and goes to the superclass.
	 */
	public static String MEMO_SCRIPT_CANNOT_EDIT_REPORT_AS_REPORT_DESIGNER_IS_LOCKED = "^layout:cannotEditReportAsReportDesignerIsLocked^"
			+ "^view:memo^"
			+ "^group:body:indent;3:backgroundColor;transparent^"
			+ "\nTo:      ^Director:DirectorName:salutation^ \n"
			+ "From:    ^Vemp:vempDepartment:random:Data Entry Department^ \n"
			+ "Subject: Editing a report\n\n"
			+ "The report designer is locked.\nPlease make sure you wish to add or edit reports in\nthis period "
			+ "~current period~\n\n"
			+ "You can unlock the report designer by clicking the button\non the report selection widget and changing LOCKED to\nUNLOCKED.\n\n"
			+ "PLEASE BE AWARE THAT YOU WILL NOT BE ABLE TO CHANGE THIS REPORT\nIN PREVIOUS PERIODS "
			+ "AFTER IT HAS BEEN FILED IN THIS PERIOD.\n"
			+ "^/group^"
			+ "^/view^^/layout^";

	/**
	 * These accessors each wrap their script in a new FevString, so callers never share one
	 * instance.
	 */
	public static FevString getStaticMemoScriptCannotEditReportAsReportDesignerIsLocked() {
		return new FevString(MEMO_SCRIPT_CANNOT_EDIT_REPORT_AS_REPORT_DESIGNER_IS_LOCKED);
	}

	public static FevString getStaticMemoScriptReportMasterFormLocked() {
		return new FevString(MEMO_SCRIPT_MASTER_FORM_LOCKED);
	}

	public static FevString getStaticMemoScriptReportHasIssues() {
		return new FevString(MEMO_SCRIPT_MASTER_FORM_HAS_ISSUES);
	}

	public static FevString getStaticMemoScriptReportMasterFormPostConfirmation() {
		return new FevString(MEMO_SCRIPT_MASTER_FORM_POST_CONFIRMATION);
	}

	public static FevString getStaticMemoScriptReportMasterFormDeactivationConfirmation() {
		return new FevString(MEMO_SCRIPT_MASTER_DEACTIVATION_CONFIRMATION);
	}

	/**
	 * Resolves memo proxies, including the tildes, without regard to case. Names not handled here
	 * go to the superclass.
	 */
	@Override
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext,
			String proxyName) {
		// Uses the last sorted panel's current form name, which can differ from the formType key.
		if (proxyName.equalsIgnoreCase("~form name~")) {
			return getFormNameOfTopMember();
		} else if (proxyName.equalsIgnoreCase("~reserver~")) {
			// Throws a NullPointerException if no lock has been stored yet.
			return lock.getDirectorName();
		} else if (proxyName.equalsIgnoreCase("~issues~")) {
			// Lists up to ten resolved issue messages, one per line.
			return getReportMasterFormEditingIssues();
		} else if (proxyName.equalsIgnoreCase("~numberIssues~")) {
			FevReportPanel reportPanel = getTopMember();
			return new FevString(reportPanel.getNumberEditingIssues());
		} else if (proxyName.equalsIgnoreCase("~maxIssuesDisplayed~")) {
			return new FevString(
					MAXIMUM_NUMBER_OF_EDITING_ISSUES_DISPLAYED);
		} else if (proxyName.equalsIgnoreCase("~periodName~")) {
			FevReportPanel reportPanel = getTopMember();
			int periodIndex = reportPanel.getDBState().getPeriodIndex();
			return FevCommonMain.returnFevFiscalCalendar().getNameOfPeriod(
					periodIndex);
		} else if (proxyName.equalsIgnoreCase("~changePeriods~")) {
			// Formatted as the count, then the names separated by commas. Two names P7 and P6 give
			// "2 future periods: " followed by a newline, "P7,P6" and another newline.
			ArrayList<FevString> futureChangeList = getMasterFormFutureChangeList();
			FevStringBuilder changeList = new FevStringBuilder();
			changeList.append(futureChangeList.size());
			changeList.append(" future periods: \n");
			for (int i = 0; i < futureChangeList.size(); i++) {
				if (i > 0)
					changeList.append(',');
				changeList.append(futureChangeList.get(i));
			}
			changeList.append('\n');
			return changeList.toFevString();

		} else if (proxyName.equalsIgnoreCase("~MasterFormsDependedOn~")) {
			// One name per line for the sets found by getEditedMasterFormSetsDependedOn.
			return getNamesOfCurrentlyEditedMasterFormsDependedOn();
		} else {
			// Any other proxy is resolved by the superclass.
			return super.getProxyFromLayoutableObject(parseContext, proxyName);
		}

	}

	/**
	 * Decides which memo groups are shown. Group IDs are compared without regard to case, so the
	 * script's "toomany" matches "tooMany".
	 */
	@Override
	public boolean getGroupVisibilityFromLayoutableObject(
			FevParseContext parseContext, String groupID) {
		// With 12 issues this is true, so the memo shows the count and the first ten issues.
		if (groupID.equalsIgnoreCase("tooMany")) {
			FevReportPanel reportPanel = getTopMember();
			return reportPanel.getNumberEditingIssues() > MAXIMUM_NUMBER_OF_EDITING_ISSUES_DISPLAYED;
		} else if (groupID.equalsIgnoreCase("body")) {
			return true; // for now the body is just lumped into this. Later I
							// might want to break it up.
		} else if (groupID.equalsIgnoreCase("newMasterFormPrelude")) {
			// Each check re-reads the cached history. The two prelude answers are opposites, so
			// only one prelude is ever shown.
			return !isAlreadyChangedThisPeriod();
		} else if (groupID.equalsIgnoreCase("changedMasterFormPrelude")) {
			return isAlreadyChangedThisPeriod();
		} else if (groupID
				.equalsIgnoreCase("changedMasterFormAlreadyChangedPostlude")) {
			return isAlreadyChangedThisPeriod();
		} else if (groupID.equalsIgnoreCase("existMasterFormsDependedOn")) {
			// True whenever at least one edited master form that the top member depends on was
			// found.
			return getEditedMasterFormsDependedOn().size() > 0;
		} else {
			// An unknown group is logged, and if execution continues the group is hidden by the
			// final return.
			Log.fatal("Unknown groupID: %s", groupID);
		}
		return false;
	}

	/**
	 * Resolves the top member's editing messages against this set and keeps the first min(count,
	 * 10), each followed by a newline.
	 */
	private FevString getReportMasterFormEditingIssues() {
		FevReportPanel reportPanel = getTopMember();
		FevEditingMessages editingMessages = reportPanel
				.getFormAndFieldEditingMessages();
		ArrayList<FevString> editingMessagesList = editingMessages
				.getResolvedMessageStrings(this);
		FevStringBuilder sb = new FevStringBuilder();
		// With 4 messages all four are shown. With 15 only the first ten are shown.
		int numberIssuesToDisplay = Math.min(editingMessagesList.size(),
				MAXIMUM_NUMBER_OF_EDITING_ISSUES_DISPLAYED);
		for (int messageIndex = 0; messageIndex < numberIssuesToDisplay; messageIndex++) {
			sb.append(editingMessagesList.get(messageIndex));
			sb.append(FevChar.NL);
		}
		return sb.toFevString();
	}

	/**
	 * Both colour getters return the shared FevColor values, not per-instance settings.
	 */
	public FevColor getReportBackgroundColor() {
		return FevColor.getReportBackgroundColor();
	}

	public FevColor getReportSetPageHeaderColor() {
		return FevColor.getReportSetPageHeaderColor();
	}

}
