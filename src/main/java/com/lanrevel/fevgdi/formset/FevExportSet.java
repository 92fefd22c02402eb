/*
 * A floating widget panel that holds the versions of one export design (export panels sorted by
 * their comparator) and shows one at a time under a header with close, edit, save, test and
 * activate buttons. Callers add panels with addExportPanel and then call displayTopForm, which
 * creates the buttons that the enter...State and visibility methods rely on.
 * lockExportSetForEditing reserves the master form code through the central service and keeps the
 * returned lock; releaseLock and beingDisposed give it up. Memo and message layout scripts are
 * kept here as static strings, and their ~proxy~ placeholders and groups are resolved by
 * getProxyFromLayoutableObject and getGroupVisibilityFromLayoutableObject from the top member's
 * state and change history.
 */
package com.lanrevel.fevgdi.formset;

import com.lanrevel.database.central.lock.FevLock;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.request.central.FevFormLockCentralRequest;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.database.local.assignment.FevMicroManagedAssignment;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.formset.FevExportSetClerk;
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
import com.lanrevel.fevgdi.formpanel.FevExportPanel;
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.fevgdi.frame.FevOffice;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.layoutable.FevWidgetPanel;
import com.lanrevel.fevgdi.memo.FevLayoutMemo;
import com.lanrevel.fevgdi.selection.FevExportSetSelectionPage;
import com.lanrevel.fevgdi.selection.FevMasterFormSetSelectionPage;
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
import java.util.Iterator;

public class FevExportSet extends FevWidgetPanel
{
	/**
	 * The scale limits and the iconified and maximized factors below are handed to the widget
	 * superclass in the constructor; the panel starts at three quarters scale.
	 */
	private static final double STARTING_SCALE_FACTOR = 0.75;
	private static final double MINIMUM_SCALE_FACTOR = 0.2;
	private static final double MAXIMUM_SCALE_FACTOR =
		1.5;

	private static final double ICONIFICATION_SCALE_BOUNDARY = 0.5;
	private static final double ICONIFIED_SCALE_FACTOR = 0.2;

	private static final double MAXIMIZED_SCALE_FACTOR = 2;

	/**
	 * Used as both the border stroke width and the inset of the displayed panel, so the set is 2 *
	 * 10 pixels wider than its content.
	 */
	public static final int BORDER_STROKE_WIDTH = 10;

	private static final int BUTTON_GAP = 5;

	/** The padding between the close button and the right edge. */
	private static final int CLOSE_BUTTON_PADDING = 3;

	public static final int
		MAXIMUM_NUMBER_OF_EDITING_ISSUES_DISPLAYED = 10;

	/** The width in pixels of the icon panel. */
	public static final int TOP_PANEL_WIDTH = 120;

	/** The height in pixels of the icon panel. */
	public static final int TOP_PANEL_HEIGHT = 40;

	/**
	 * Flag to indicate whether the close button, edit, save, etc buttons
	 * have been created yet.
	 */
	private boolean buttonsInitialized = false;

	private FevVectorIconButton closeButton;

	private FevTextButton editButton;

	private FevTextButton deactivateActivateButton;

	private FevTextButton saveButton;

	private FevTextButton testButton;

	/* The size of our button - depends on usage */
	public static final float SIDE = 50;

	public static final float RADIUS = 20;

	/**
	 * Integer division runs before the float conversion, so RECT_X is 5 and RECT_WIDTH and
	 * RECT_HEIGHT are 40.
	 */
	public static final float RECT_X = 10 / 2;

	public static final float RECT_Y = 30;

	public static final float RECT_WIDTH = 80 / 2;

	public static final float RECT_HEIGHT = 80 / 2;

	/* Line thickness for hooking icon wire */
	public static final BasicStroke PAPER_CLIP_WIRE =
		new BasicStroke(3f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);

	/* The ellipse paperclip at the beginning of the wire */
	public static final Ellipse2D.Float CIRCLE = new Ellipse2D.Float(
		RECT_X, RECT_Y, RECT_WIDTH, RECT_HEIGHT);

	private static final int GAP = 10;

	/**
	 * Kept sorted by the comparator of the most recently added panel; the last element is treated
	 * as the top member by getTopMember.
	 */
	private ArrayList<FevExportPanel> exportPanels;

	/**
	 * Also used as this panel's ID string (see setFormType) and compared against the form code
	 * parsed from the lock name in releaseLock.
	 */
	private FevString formType;

	/**
	 * Holds whatever lock the reservation returned, even one owned by another director, so
	 * ~reserver~ can name the holder; beingDisposed only releases it when the director numbers
	 * match.
	 */
	private FevLock lock;

	private FevExportSetSelectionPage exportSetSelectionPage;

	/**
	 * Index into exportPanels of the panel currently shown; it can differ from getTopMember, which
	 * always uses the last index.
	 */
	private int topIndex;

	/**
	 * Loaded lazily by getChangeHistoryList and then reused, so later changes to the stored
	 * history are not seen by this instance.
	 */
	private ArrayList<FevDBState> changeHistoryList;

	/**
	 * The layout name here must equal getMessageLayoutID, because setUpButtons fetches the button
	 * labels by that ID and the keys after "message:".
	 */
	private static final String MESSAGE_SCRIPT =
		"^layout:ExportSetMessages^"
			+ "^view:messages^"
			+ "^message:Title:EXPORT DESIGNER^"
			+ "^message:CloseButtonLabel:CLOSE^"
			+ "^message:EditButtonLabel:EDIT^"
			+ "^message:PostButtonLabel:SAVE^"
			+ "^message:TestButtonLabel:TEST^"
			+ "^message:activateButtonText:ACTIVATE^"
			+ "^message:deactivateButtonText:DEACTIVATE^"
			+ "^/view^"
			+ "^/layout^";

	/**
	 * Fonts are set before the buttons exist because setUpButtons reads getButtonFont for every
	 * text button.
	 */
	public FevExportSet(
		FevExportSetSelectionPage exportSetSelectionPage, FevPoint position)
	{
		super(exportSetSelectionPage);
		FevFont headerFont =
			FevFont.getFormeverBoldSansSerifFont().getCopyWithChangedColor(
				FevColor.getExportPageHeaderFontColor());
		headerFont = headerFont.getCopyWithChangedScaleFactor(3.0f);
		setHeaderFont(headerFont);
		FevFont buttonFont =
			FevFont.getFormeverBoldSansSerifFont().getCopyWithChangedColor(
				FevColor.getExportPageHeaderButtonFontColor());
		buttonFont = buttonFont.getCopyWithChangedScaleFactor(2.0f);
		setButtonFont(buttonFont);

		this.exportSetSelectionPage = exportSetSelectionPage;

		exportPanels = new ArrayList<FevExportPanel>();

		FevDimension size = new FevDimension(TOP_PANEL_WIDTH, TOP_PANEL_HEIGHT);
		setSizeInNominalCharacters(size);

		// With no position the set is placed to the right of the selection page, past its width
		// plus GAP and 50 pixels higher; for a page at (100,200) 400 wide this gives (510,150).
		if (position == null)
		{
			FevPoint p = this.exportSetSelectionPage.getPosition();
			p =
				p.translate(
					this.exportSetSelectionPage.getSize().getWidth() + GAP, -50);
			setPosition(p);
		}
		else
		{
			setPosition(position);
		}

		setOpaque(true);
		setBackgroundColor(FevColor.getExportSetPageHeaderColor());
		setBorderStroke(new FevStroke(BORDER_STROKE_WIDTH,
			FevColor.getExportSetPageHeaderColor()));

		// The clerk is installed before scaling so the panel's clerk exists when sub-panel clerks
		// are later made active under it.
		setFevClerk(new FevExportSetClerk(this));
		setScaleFactor(STARTING_SCALE_FACTOR);
		setMinimumScaleFactor(MINIMUM_SCALE_FACTOR);
		setMaximumScaleFactor(MAXIMUM_SCALE_FACTOR);
		setIconificationScaleBoundary(ICONIFICATION_SCALE_BOUNDARY);
		setIconifiedScaleFactor(ICONIFIED_SCALE_FACTOR);
		setMaximizedScaleFactor(MAXIMIZED_SCALE_FACTOR);
	}

	@Override
	public FevDimension getSizeInNominalCharacters()
	{
		return FevFont.convertPixelDimensionToNominalCharacterDimension(getSize());
	}

	/**
	 * These three state methods assume setUpButtons has already run via displayTopForm or a
	 * navigation call; before that the button fields are null.
	 */
	public void enterEditState()
	{
		testButton.setVisible(true);
		editButton.setVisible(false);
		saveButton.setVisible(true);
	}

	public void enterNewState()
	{
		testButton.setVisible(false);
		editButton.setVisible(false);
		saveButton.setVisible(true);
	}

	public void enterDisplayState()
	{
		testButton.setVisible(false);
		editButton.setVisible(true);
		saveButton.setVisible(false);
	}

	/**
	 * Off-screen buffers are invalidated so the header repaints with the changed buttons.
	 */
	public void setSaveAndTestButtonVisibility(boolean visible)
	{
		saveButton.setVisible(visible);
		testButton.setVisible(visible);
		invalidateAllOffScreenBuffers();
	}

	public boolean isSaveButtonHidden()
	{
		return (!saveButton.isVisible());
	}

	public void hideCloseButton()
	{
		closeButton.setVisible(false);
	}

	public void revealCloseButton()
	{
		closeButton.setVisible(true);
	}

	public void hidePostButton()
	{
		saveButton.setVisible(false);
	}

	public void revealPostButton()
	{
		saveButton.setVisible(true);
	}

	/**
	 * A new, never-posted master form has no stored history, so it gets an empty list instead of a
	 * lookup by formType.
	 */
	private ArrayList<FevDBState> getChangeHistoryList()
	{
		if (changeHistoryList == null)
		{
			if (getTopMember().getMasterForm(). isNewMasterForm())
			{
				changeHistoryList = new ArrayList<FevDBState>();
			}
			else
			{
				changeHistoryList =
					FevLocalMain.getLocalMain().getMasterFormChangeHistory(
						formType);
			}
		}
		return changeHistoryList;
	}

	/**
	 * Collects the names of periods later than the top member's period that have a stored change,
	 * skipping repeated names and inserting each at the front, so the list ends up in reverse
	 * history order. For a top period 5 and history periods 4, 6, 7, 6, period 4 is skipped, 6 is
	 * added, 7 goes in front of it and the second 6 is a duplicate, giving [name of 7, name of 6].
	 */
	private ArrayList<FevString> getMasterFormFutureChangeList()
	{
		FevExportPanel exportPanel = getTopMember();
		int periodIndex = exportPanel.getDBState().getPeriodIndex();

		ArrayList<FevDBState> changeHistoryList = getChangeHistoryList();
		ArrayList<FevString> futureChangePeriods = new ArrayList<FevString>();

		Iterator<FevDBState> iterator = changeHistoryList.iterator();
		while (iterator.hasNext())
		{
			FevDBState historicalDBState = iterator.next();
			int futureChangePeriodIndex = historicalDBState.getPeriodIndex();
			if (futureChangePeriodIndex > periodIndex)
			{
				FevString futureChangePeriodName = FevCommonMain.returnFevFiscalCalendar().getNameOfPeriod(futureChangePeriodIndex);
				if (!futureChangePeriods.contains(futureChangePeriodName))
				{
					futureChangePeriods.add(0, futureChangePeriodName);
				}
			}
		}
		return futureChangePeriods;
	}

	/**
	 * True when any stored change has exactly the top member's period index; the post confirmation
	 * memo uses it to choose between the new and changed preludes.
	 */
	private boolean isAlreadyChangedThisPeriod()
	{
		FevExportPanel exportPanel = getTopMember();
		int periodIndex = exportPanel.getDBState().getPeriodIndex();

		ArrayList<FevDBState> changeHistoryList = getChangeHistoryList();

		Iterator<FevDBState> iterator = changeHistoryList.iterator();
		while (iterator.hasNext())
		{
			FevDBState historicalDBState = iterator.next();
			int futureChangePeriodIndex = historicalDBState.getPeriodIndex();
			if (futureChangePeriodIndex == periodIndex)
			{
				return true;
			}
		}
		return false;
	}

	public FevExportSetSelectionPage getExportSetSelectionPage()
	{
		return exportSetSelectionPage;
	}

	public int getNumberForms()
	{
		return exportPanels.size();
	}

	public boolean voidRequiresConfirmation()
	{
		return false;
	}

	public void setTopIndex(int topIndex)
	{
		this.topIndex = topIndex;
	}

	public FevString getFormType()
	{
		return formType;
	}

	public FevString getFormNameOfTopMember()
	{
		return getTopMember().getMasterForm().getFormName();
	}

	public void setFormType(FevString formType)
	{
		this.formType = formType;
		setIDString(formType);
	}

	/**
	 * Sorting uses the comparator of the panel being added, and after the sort every panel except
	 * the last gets the previous-version background. The new panel is placed just inside the
	 * border under the header and hidden; displayIndexedForm decides which one becomes visible.
	 */
	public void addExportPanel(FevExportPanel masterMainFormPanel)
	{
		exportPanels.add(masterMainFormPanel);
		masterMainFormPanel.setFevGDIParent(this);

		addManagedClerkedSubPanel(masterMainFormPanel);
		Collections.sort(exportPanels, masterMainFormPanel.getComparator());

		masterMainFormPanel.setPosition(BORDER_STROKE_WIDTH, getHeaderHeight());
		masterMainFormPanel.setVisible(false);

		for (int i = 0; i < exportPanels.size() - 1; i++)
		{
			FevExportPanel lowerMember = exportPanels.get(i);
			lowerMember.setBackgroundColor(FevColor.getPreviousVersionColor());
		}
	}

	/**
	 * Shows the last panel in sorted order, the same one getTopMember returns; displayIndexedForm
	 * already rebuilds the buttons and the second setUpButtons call rebuilds them once more.
	 */
	public void displayTopForm()
	{
		topIndex = exportPanels.size() - 1;
		displayIndexedForm();
		setUpButtons();
	}

	/**
	 * Any existing buttons are disposed before new ones are made, so calling this repeatedly does
	 * not leave old buttons on the header. The close button sends its event to the shown panel's
	 * clerk, while the text buttons send theirs to this set's clerk.
	 */
	private void setUpButtons()
	{
		if (buttonsInitialized)
		{
			removeButtons();
		}
		FevExportPanel topMember = exportPanels.get(topIndex);
		FevClerk topMemberClerk = topMember.getFevClerk();
		FevEvent closeEvent =
			new FevCommandEvent(FevEvent.COMMAND_CLOSE);
		FevEvent editEvent =
			new FevCommandEvent(FevEvent.COMMAND_EDIT);
		FevEvent postEvent =
			new FevCommandEvent(FevEvent.COMMAND_POST);
		FevEvent testEvent =
			new FevCommandEvent(FevEvent.COMMAND_TEST);
		FevEvent deactivateActivateEvent =
			new FevCommandEvent(
				FevEvent.COMMAND_VOID);
		FevVectorIcon buttonIcon =
			new FevCloseXVectorIcon(this, new FevFill(FevColor.getExportSetPageHeaderColor()),
				FevColor.getExportPageHeaderButtonColor());

		closeButton =
			new FevVectorIconButton(this, buttonIcon, topMemberClerk, closeEvent);
		closeButton.setScaleFactor(0.4f);
		closeButton.setVisible(true);
		closeButton.setBackgroundColor(FevColor.getExportSetPageHeaderColor());

		saveButton =
			new FevTextButton(this,
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "PostButtonLabel"),
				FevColor.getExportPageHeaderButtonColor(), postEvent, getFevClerk());
		editButton =
			new FevTextButton(this,
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "EditButtonLabel"),
				FevColor.getExportPageHeaderButtonColor(), editEvent, getFevClerk());
		testButton =
			new FevTextButton(
				this,
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "TestButtonLabel"),
				FevColor.getExportPageHeaderButtonColor(), testEvent,
				getFevClerk());

		// The label is picked from the top member's voided flag: a voided top member gets the
		// deactivate text, otherwise the activate text.
		FevString deactivateActivateButtonText;
		if (getTopMember().isVoided() == true)
		{
			deactivateActivateButtonText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "deactivateButtonText");
		}
		else
		{
			deactivateActivateButtonText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "activateButtonText");
		}
		deactivateActivateButton =
				new FevTextButton(this,
					deactivateActivateButtonText,
					FevColor.getExportPageHeaderButtonColor(), deactivateActivateEvent, getFevClerk());

		deactivateActivateButton.setTextFont(getButtonFont());

		// Right-aligned with CLOSE_BUTTON_PADDING of space; setSizeToTop repeats this placement
		// because the set's width can grow afterwards.
		closeButton.setPosition(getWidth() - closeButton.getScaledWidth()
			- CLOSE_BUTTON_PADDING, 0);
		closeButton.setVisible(true);

		editButton.setPosition(BORDER_STROKE_WIDTH, getHeaderButtonY());
		editButton.setTextFont(getButtonFont());
		editButton.setVisible(true);

		// Buttons are laid out left to right, each starting BUTTON_GAP after the previous one's
		// right edge, with a wider 50 pixel gap before the activate button; test and activate
		// start hidden.
		saveButton.setPosition(
			editButton.getX() + editButton.getWidth() + BUTTON_GAP,
			getHeaderButtonY());
		saveButton.setTextFont(getButtonFont());
		saveButton.setVisible(true);

		testButton.setPosition(saveButton.getX() + saveButton.getWidth()
			+ BUTTON_GAP, getHeaderButtonY());
		testButton.setTextFont(getButtonFont());
		testButton.setVisible(false);

		deactivateActivateButton.setPosition(testButton.getX()
			+ testButton.getWidth() + 50, getHeaderButtonY());
		deactivateActivateButton.setTextFont(getButtonFont());
		deactivateActivateButton.setVisible(false);

		buttonsInitialized = true;
	}

	private void removeButtons()
	{
		closeButton.actualDispose();
		editButton.actualDispose();
		saveButton.actualDispose();
		testButton.actualDispose();
		deactivateActivateButton.actualDispose();
	}

	public FevVectorIconButton getCloseButton()
	{
		return closeButton;
	}

	public FevTextButton getEditButton()
	{
		return editButton;
	}

	public FevTextButton getSaveButton()
	{
		return saveButton;
	}

	/**
	 * The shown panel's clerk becomes the active sub-clerk before the buttons are rebuilt, so the
	 * close button targets the clerk that is now active. All panels are hidden and then only the
	 * indexed one is shown, so exactly one is visible afterwards.
	 */
	private void displayIndexedForm()
	{
		FevExportPanel topMember = exportPanels.get(topIndex);
		getFevClerk().setActiveSubClerk(topMember.getFevClerk());
		setUpButtons();
		setSizeToTop();
		for (FevExportPanel setMember : exportPanels)
		{
			setMember.setVisible(false);
		}
		topMember.setVisible(true);
	}

	/**
	 * Width is the larger of TOP_PANEL_WIDTH and the panel's scaled width, plus both borders, and
	 * never less than the current width, so the set can only widen here. A panel 100 wide and 300
	 * high gives width max(120,100)+20 = 140 and height 300 plus header height plus 10. The panel
	 * is then stretched to the inner width.
	 */
	public void setSizeToTop()
	{
		FevExportPanel topMember = exportPanels.get(topIndex);
		topMember.setPosition(BORDER_STROKE_WIDTH, getHeaderHeight());
		int width = Math.max(TOP_PANEL_WIDTH, topMember.getScaledWidth());
		width += BORDER_STROKE_WIDTH * 2;
		width = Math.max(getWidth(), width);
		int height =
			topMember.getScaledHeight() + getHeaderHeight()
				+ BORDER_STROKE_WIDTH;
		FevDimension size = new FevDimension(width, height);
		setSize(size);
		topMember.setSize(getWidth() - BORDER_STROKE_WIDTH * 2,
			topMember.getHeight());
		closeButton.setPosition(getWidth() - closeButton.getScaledWidth()
			- CLOSE_BUTTON_PADDING, 0);
	}

	/**
	 * Moves forward with wrap-around and redraws; with three panels, index 2 goes to 3 and wraps
	 * to 0. A set of one panel is left unchanged.
	 */
	public void nextExportMasterForm()
	{
		// If there is only one form in the set, just return
		if (exportPanels.size() == 1)
		{
			return;
		}

		// If displaying the last form, go to the first form
		topIndex++;
		if (topIndex >= exportPanels.size())
		{
			topIndex = 0;
		}
		displayIndexedForm();
	}

	/**
	 * Moves backward with wrap-around and redraws; index 0 wraps to the last index.
	 */
	public void previousExportMasterForm()
	{
		// If there is only one form in the set, just return
		if (exportPanels.size() == 1)
		{
			return;
		}

		// If displaying the first form, go to the last form
		topIndex--;
		if (topIndex < 0)
		{
			topIndex = exportPanels.size() - 1;
		}
		displayIndexedForm();
	}

	/**
	 * Always the last sorted panel, regardless of topIndex; the proxies, change history and lock
	 * checks all work from this member.
	 */
	public FevExportPanel getTopMember()
	{
		return exportPanels.get(exportPanels.size() - 1);
	}

	/**
	 * The copy is made from the panel at topIndex and added like any other member, which re-sorts
	 * the list; displayTopForm then shows the last member, and the copy's clerk is forced into
	 * edit state.
	 */
	public FevExportPanel getEditCopyOfExportPanel()
	{
		FevExportPanel topMember = exportPanels.get(topIndex);
		FevExportPanel editCopy = topMember.getEditCopy();
		addExportPanel(editCopy);
		displayTopForm();
		editCopy.getFevClerk().setMachineStateExplicitly(
			FevClerk.STATE_EDIT);
		return editCopy;
	}

	/**
	 * Only moves the index with wrap-around; unlike nextExportMasterForm it neither redraws nor
	 * rebuilds buttons.
	 */
	public void next()
	{
		topIndex++;
		if (topIndex >= exportPanels.size())
		{
			topIndex -= exportPanels.size();
		}
	}

	public void previous()
	{
		topIndex--;
		if (topIndex < 0)
		{
			topIndex = exportPanels.size() - 1;
		}
	}

	/**
	 * The reservation runs inside a short-lived assignment that is started and terminated around
	 * the request. The lock is stored before the memo is shown because the memo's ~reserver~ proxy
	 * reads the holder's name from it.
	 */
	public boolean lockExportSetForEditing()
	{
		// request reservation of master form type
		FevLocalSessionForCentralService session = FevLocalMain.getLocalMain().getPrimaryClientSession();
		FevString masterFormType =
				FevFormAndFieldCharacteristics.MASTER_FORM_FORM_TYPE;
		FevString jobDescription =
				FevString.format("Locks master form [%s]", getFormType());
		FevMicroManagedAssignment assistant =
				new FevMicroManagedAssignment(
						session.getDBVersion(), FevVemp.getRandomAssistant(), jobDescription);
		assistant.start();
		FevFormLockCentralRequest reservationRequest =
			assistant.reserveFormCode(masterFormType, getFormType(), false);
		assistant.terminate();
		FevLock lock = reservationRequest.getReturnedLock();
		setLock(lock);

		// return result lock
		boolean lockGranted;
		// A lock owned by a different director means the form code is already reserved by someone
		// else, so the "masterFormLocked" memo is shown and its clerk is made end of chain to take
		// the next events.
		if (lock.getDirectorNumber() != session.getDirectorNumber())
		{
			FevLayoutMemo memo =
				new FevLayoutMemo(this, "masterFormLocked");
			displayMemo(memo, 12);
			FevLocalMain.getLocalMain().getFevEventHandler().makeClerkEndOfChain(
				memo.getFevClerk());
			lockGranted = false;
		}
		else
		{
			lockGranted = true;
		}
		return lockGranted;
	}

	public void setLock(FevLock lock)
	{
		this.lock = lock;
	}

	/**
	 * Releases the lock from lockExportSetForEditing, once: with no lock, or one released already,
	 * it does nothing. The form code is unreserved only when the lock name resolves to the master
	 * form type and this set's form type. Any other lock is logged as fatal and left reserved, and
	 * the assistant is terminated either way.
	 */
	public void releaseLock()
	{
		if (lock == null)
		{
			return;
		}
		FevString masterFormType =
			FevFormAndFieldCharacteristics.MASTER_FORM_FORM_TYPE;

		FevString jobDescription =
			FevString.format("Release lock [%s,%s]", masterFormType, getFormType());
		FevMicroManagedAssignment assistant =
			FevLocalMain.getLocalMain().getTempAssistant(jobDescription);
		// The lock name is parsed back into form type and code by the lock manager so they can be
		// checked against this set before unreserving.
		FevString lockFormType =
			FevLocalMain.getLocalMain().getLockManager().getFormTypeFromLockName(
				lock.getLockName());
		FevString lockFormCode =
			FevLocalMain.getLocalMain().getLockManager().getFormCodeFromLockName(
				lock.getLockName());
		if (lockFormType.equals(masterFormType)
			&& lockFormCode.equals(formType))
		{
			assistant.unreserveFormCode(lockFormType, lockFormCode);
			lock = null;
		}
		else
		{
			Log.fatal(
				"Lock form code (%s) does not agree with master set form type(%s)",
				lockFormType, formType);
		}
		assistant.terminate();
	}

	/**
	 * Disposal releases only a lock held by the current director; a lock stored after a failed
	 * reservation belongs to someone else and is left alone.
	 */
	@Override
	protected void beingDisposed()
	{
		if (lock != null
			&& lock.getDirectorNumber() == FevLocalMain.getLocalMain().getDirectorInfo().getDirectorNumber())
		{
			releaseLock();
		}
	}

	public void close() {}

	/**
	 * Returns the sets of master forms now being edited that the top member's form depends on,
	 * skipping GL postings forms and forms of the same type. Returns an empty list when the office
	 * has no master form set selection page.
	 */
	public ArrayList<FevMasterFormSet> getEditedMasterFormSetsDependedOn()
	{
		FevExportPanel exportPanel = getTopMember();
		FevMasterForm fevMasterForm = exportPanel.getMasterForm();
		ArrayList<FevMasterFormSet> editedMasterFormSetsDependedOn =
			new ArrayList<FevMasterFormSet>();

		FevMasterFormSetSelectionPage masterFormSetSelectionPage =
			FevLocalMain.getLocalMain().getFevOffice().getMasterFormSetSelectionPage();
		if (masterFormSetSelectionPage == null)
		{
			return editedMasterFormSetsDependedOn;
		}
		ArrayList<FevMasterForm> masterFormsBeingEdited =
			masterFormSetSelectionPage.getMasterFormsBeingEdited();
		for (FevMasterForm editedMasterForm : masterFormsBeingEdited)
		{
			if (editedMasterForm.getFormType().equals(FevFormAndFieldCharacteristics.GL_POSTINGS_FORM_TYPE))
			{
				continue;
			}
			if (editedMasterForm.getFormType().equals(fevMasterForm.getFormType())) continue;
			if (fevMasterForm.isDependentOn(editedMasterForm))
			{
				FevMasterFormPanel editedMasterFormPanel =
					editedMasterForm.getMasterMainFormPanel();
				editedMasterFormSetsDependedOn.add(editedMasterFormPanel.getParentMasterFormSet());
			}
		}
		return editedMasterFormSetsDependedOn;
	}

	/**
	 * Maps each dependent set to its top member's master form, in the same order.
	 */
	public ArrayList<FevMasterForm> getEditedMasterFormsDependedOn()
	{
		ArrayList<FevMasterFormSet> masterFormSetsDependedOn =
			getEditedMasterFormSetsDependedOn();
		ArrayList<FevMasterForm> masterFormsDependedOn =
			new ArrayList<FevMasterForm>();
		for (FevMasterFormSet masterFormSet : masterFormSetsDependedOn)
		{
			FevMasterForm masterFormDependedOn =
				masterFormSet.getTopMember().getMasterForm();
			masterFormsDependedOn.add(masterFormDependedOn);
		}
		return masterFormsDependedOn;
	}

	/**
	 * Each name is followed by a newline, so an empty list gives an empty string.
	 */
	private FevString getNamesOfCurrentlyEditedMasterFormsDependedOn()
	{
		ArrayList<FevMasterFormSet> masterFormSetsDependedOn =
			getEditedMasterFormSetsDependedOn();
		FevStringBuilder sb = new FevStringBuilder();
		for (FevMasterFormSet masterFormSet : masterFormSetsDependedOn)
		{
			FevString masterFormName = masterFormSet.getFormNameOfTopMember();
			sb.append(masterFormName);
			sb.append(FevChar.NL);
		}
		return sb.toFevString();
	}

	/**
	 * Fixed at 40, the same value as TOP_PANEL_HEIGHT.
	 */
	public int getLeftClickVerticalLimit()
	{
		return 40;
	}

	/**
	 * The font colour shows whether this panel is on the page chain; edit and display modes both
	 * paint the same header colour and title.
	 */
	@Override
	public void paintFevPanel(FevG2D g2D)
	{
		if (onPageChain())
		{
			setFont(getFont().getCopyWithChangedColor(
				FevColor.getFieldSelectedColor()));
		}
		else
		{
			setFont(getFont().getCopyWithChangedColor(
				FevColor.getNormalFontColor()));
		}

		if (getState() == FevClerk.STATE_EDITING)
		{
			paintFormSetInEditMode(g2D);
		}
		else
		{
			paintFormSetInDisplayMode(g2D);
		}
	}

	private void paintFormSetInEditMode(FevG2D g2D)
	{
		paintHeader(g2D, FevColor.getExportSetPageHeaderColor());
		drawTitle(g2D);
	}

	private void paintFormSetInDisplayMode(FevG2D g2D)
	{
		paintHeader(g2D, FevColor.getExportSetPageHeaderColor());
		drawTitle(g2D);
	}

	/**
	 * The title is centred horizontally: a panel 300 wide with a title 100 wide draws it at x =
	 * 100.
	 */
	private void drawTitle(FevG2D g2D)
	{
		FevString title =
			FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"TITLE");
		FevDimension titleSize =
			getHeaderFont().getIntegerBoundingDimensionOfSingleLineString(title, g2D);
		int x = (getWidth() - titleSize.getWidth()) / 2;

		g2D.drawString(title, getHeaderFont(), x, getHeaderTitleY());
	}

	@Override
	public String toString()
	{
		return "Export Set: " + getFormType();
	}

	/**
	 * Returns true when the top member has no editing issues; otherwise shows the issues memo on
	 * that member, makes the memo's clerk end of chain and returns false.
	 */
	public boolean checkForEditingIssuesAndDisplayMemo()
	{
		FevExportPanel exportPanel = getTopMember();
		if (exportPanel.getNumberEditingIssues() > 0)
		{
			FevLayoutMemo memo =
				new FevLayoutMemo(this, "exportMasterFormHasIssues");
			exportPanel.displayMemo(memo, 12);
			FevLocalMain.getLocalMain().getFevEventHandler().makeClerkEndOfChain(memo.getFevClerk());
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * The memo is shown on the office rather than on this set, and the office is repainted so it
	 * appears at once.
	 */
	public void displayCannotEditExportAsDesignersLockedMemo()
	{
		FevOffice fevOffice =
				FevLocalMain.getLocalMain().getFevOffice();
		FevLayoutMemo memo =
				new FevLayoutMemo(this, "cannotEditExportAsExportDesignerIsLocked");
		fevOffice.displayMemo(memo, 13);
		FevLocalMain.getLocalMain().getFevEventHandler().makeClerkEndOfChain(memo.getFevClerk());
		fevOffice.repaint();
	}

	// ////////////////////////
	// Methods for helping layout edit in messages, gl postings, and output window widgets
	public static FevString getStaticMessageScript()
	{
		return new FevString(MESSAGE_SCRIPT);
	}

	public static String getMessageLayoutID()
	{
		return "ExportSetMessages";
	}

	/*
	 * This is static therefore the exactly exported string is received in the Layout Editor
	 */
	public static String MEMO_SCRIPT_EXPORT_LOCKED =
		"^layout:masterFormLocked^"
			+ "^view:memo^"
			+ "^group:body:indent;3:backgroundColor;transparent^"
			+ "To  : ^Director:DirectorName:salutation^ \n"
			+ "From: ^Vemp:vempDepartment:random:Data Entry Department^ \n"
			+ "Subject: Editing the ~form name~ master form\n\n"
			+ "I'm terribly sorry but you cannot edit this export as it is already\n being edited by ~reserver~."
			+ "^/group^"
			+ "^/view^"
			+ "^/layout^";

	public static String MEMO_SCRIPT_EXPORT_HAS_ISSUES =
		"^layout:exportMasterFormHasIssues^"
			+ "^view:memo^"
			+ "^group:body:indent;3:backgroundColor;transparent^\n"
			+ "To:      ^Director:DirectorName:salutation^ \n"
			+ "From:    ^Vemp:vempDepartment:random:Filing Department^ \n"
			+ "Subject: Filing the export design: ~form name~. \n\n"
			+ "I'm terribly sorry but according to your standing orders I cannot file\n"
			+ "this export design as it has the following issues."
			+ "^group:toomany^There are ~numberIssues~ issues, "
			+ "which is too many to list.\n"
			+ "The first ~maxIssuesDisplayed~ follow: "
			+ "^/group^\n"
			+ "~issues~"
			+ "\n^/group^"
			+ "^/view^"
			+ "^/layout^";

	public static String MEMO_SCRIPT_EXPORT_POST_CONFIRMATION =
		"^layout:exportMasterFormPostConfirmation^"
			+ "^view:memo^"
			+ "^group:body:indent;3:backgroundColor;transparent^\n"
			+ "To:      ^Director:DirectorName:salutation^ \n"
			+ "From:    ^Vemp:vempDepartment:random:Filing Department^ \n"
			+ "Subject: Request to file a export design\n\n"
			+ "^group:newMasterFormPrelude^"
			+ "You have requested that we file the export design: ~form name~.\n\n"
			+ "PLEASE NOTE this is a ~periodName~ export design.\n\n"
			+ "It will be usable in this period and following ones.\n"
			+ "^/group^"
			+ "^group:changedMasterFormPrelude^"
			+ "You have requested a change to the export design: ~form name~.\n"
			+ "PLEASE NOTE we will use these changes starting in ~periodName~.\n"
			+ "^/group^"

			+ "^group:changedMasterFormAlreadyChangedPostlude^"
			+ "\n\nWe have already received a export design for this period.\n"
			+ "Posting this change will supersede those versions with this one.\n"
			+ "^/group^"

			+ "^group:existMasterFormsDependedOn^"
			+ "\nThis export design depends on the following master forms presently being edited,\n"
			+ "consequently they will be posted as well:\n~MasterFormsDependedOn~\n\n"
			+ "^/group^"
			+ "^/group^"

			+ "^/view^"
			+ "^/layout^";

	public static String MEMO_SCRIPT_EXPORT_DEACTIVATION_CONFIRMATION =
			"^layout:deActivationConfirmation^"
				+ "^view:memo^"
				+ "^group:body:indent;3:backgroundColor;transparent^\n"
				+ "To:      ^Director:DirectorName:salutation^ \n"
				+ "From:    ^Vemp:vempDepartment:random:Data Entry Department^ \n"
				+ "Subject: Deactivating the export design: ~form name~.\n\n"
				+ "Please confirm that you wish to deactivate this export design."
				+ "^/group^"
				+ "^/view^"
				+ "^/layout^";

	public static String MEMO_SCRIPT_CANNOT_EDIT_EXPORT_AS_EXPORT_DESIGNER_IS_LOCKED =
		"^layout:cannotEditExportAsExportDesignerIsLocked^"
			+ "^view:memo^"
			+ "^group:body:indent;3:backgroundColor;transparent^\n"
			+ "To:      ^Director:DirectorName:salutation^ \n"
			+ "From:    ^Vemp:vempDepartment:random:Data Entry Department^ \n"
			+ "Subject: Editing an Export\n\n"
			+ "The export designer is locked.\n"
			+ "Please make sure you wish to add or edit exports in\n"
			+ "this period ~current period~\n\n"
			+ "You can unlock the export designer by clicking the button\n"
			+ "on the export selection widget and changing LOCKED to\n"
			+ "UNLOCKED.\n\n"
			+ "PLEASE BE AWARE THAT YOU WILL NOT BE ABLE TO CHANGE THIS EXPORT\nIN PREVIOUS PERIODS AFTER IT HAS BEEN FILED IN THIS PERIOD.\n"
			+ "^/group^"
			+ "^/view^"
			+ "^/layout^";

	public static FevString getStaticMemoScriptCannotEditExportAsExportDesignerIsLocked()
	{
		return new FevString(MEMO_SCRIPT_CANNOT_EDIT_EXPORT_AS_EXPORT_DESIGNER_IS_LOCKED);
	}

	public static FevString getStaticMemoScriptExportMasterFormLocked()
	{
		return new FevString(MEMO_SCRIPT_EXPORT_LOCKED);
	}

	public static FevString getStaticMemoScriptExportHasIssues()
	{
		return new FevString(MEMO_SCRIPT_EXPORT_HAS_ISSUES);
	}

	public static FevString getStaticMemoScriptExportMasterFormPostConfirmation()
	{
		return new FevString(MEMO_SCRIPT_EXPORT_POST_CONFIRMATION);
	}

	public static FevString getStaticMemoScriptExportMasterFormDeactivationConfirmation()
	{
		return new FevString(MEMO_SCRIPT_EXPORT_DEACTIVATION_CONFIRMATION);
	}

	// //////////////////////////////
	// Methods for editing in messages and gl postings script text
	@Override
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName)
	{
		if (proxyName.equalsIgnoreCase("~form name~"))
		{
			return getFormNameOfTopMember();
		}
		if (proxyName.equalsIgnoreCase("~reserver~"))
		{
			return lock.getDirectorName();
		}
		if (proxyName.equalsIgnoreCase("~issues~"))
		{
			return getExportMasterFormEditingIssues();
		}
		if (proxyName.equalsIgnoreCase("~numberIssues~"))
		{
			FevExportPanel exportPanel = getTopMember();
			return new FevString(exportPanel.getNumberEditingIssues());
		}
		if (proxyName.equalsIgnoreCase("~maxIssuesDisplayed~"))
		{
			return new FevString(MAXIMUM_NUMBER_OF_EDITING_ISSUES_DISPLAYED);
		}
		if (proxyName.equalsIgnoreCase("~periodName~"))
		{
			FevExportPanel exportPanel = getTopMember();
			int periodIndex = exportPanel.getDBState().getPeriodIndex();
			return FevCommonMain.returnFevFiscalCalendar().getNameOfPeriod(periodIndex);
		}
		// Builds the count, the names joined by commas and a trailing newline; two future periods
		// give "2 future periods: \n" followed by both names and a newline.
		if (proxyName.equalsIgnoreCase("~changePeriods~"))
		{
			ArrayList<FevString> futureChangeList =
				getMasterFormFutureChangeList();
			FevStringBuilder changeList = new FevStringBuilder();
			changeList.append(futureChangeList.size());
			changeList.append(" future periods: \n");
			for (int i = 0; i < futureChangeList.size(); i++)
			{
				if (i > 0)
				{
					changeList.append(',');
				}
				changeList.append(futureChangeList.get(i));
			}
			changeList.append('\n');
			return changeList.toFevString();
		}
		if (proxyName.equalsIgnoreCase("~MasterFormsDependedOn~"))
		{
			return getNamesOfCurrentlyEditedMasterFormsDependedOn();
		}

		return super.getProxyFromLayoutableObject(parseContext, proxyName);
	}

	/**
	 * Group IDs are matched ignoring case, so the script's "toomany" matches "tooMany". The new
	 * and changed preludes are mutually exclusive, both coming from isAlreadyChangedThisPeriod. An
	 * unknown ID is logged as fatal and treated as hidden.
	 */
	@Override
	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID)
	{
		if (groupID.equalsIgnoreCase("tooMany"))
		{
			FevExportPanel exportPanel = getTopMember();
			// With exactly 10 issues all of them are listed and the too-many preface stays hidden;
			// it appears from 11 upwards.
			return exportPanel.getNumberEditingIssues() > MAXIMUM_NUMBER_OF_EDITING_ISSUES_DISPLAYED;
		}
		else if (groupID.equalsIgnoreCase("body"))
		{
			return true;
		}
		else if (groupID.equalsIgnoreCase("newMasterFormPrelude"))
		{
			return (!isAlreadyChangedThisPeriod());
		}
		else if (groupID.equalsIgnoreCase("changedMasterFormPrelude"))
		{
			return (isAlreadyChangedThisPeriod());
		}
		else if (groupID.equalsIgnoreCase("changedMasterFormAlreadyChangedPostlude"))
		{
			return (isAlreadyChangedThisPeriod());
		}
		else if (groupID.equalsIgnoreCase("existMasterFormsDependedOn"))
		{
			return getEditedMasterFormsDependedOn().size() > 0;
		}
		Log.fatal("Unknown groupID: %s", groupID);
		return false;
	}

	/**
	 * Lists at most MAXIMUM_NUMBER_OF_EDITING_ISSUES_DISPLAYED resolved messages, each followed by
	 * a newline; with 14 issues only the first 10 are included.
	 */
	private FevString getExportMasterFormEditingIssues()
	{
		FevExportPanel exportPanel = getTopMember();
		FevEditingMessages editingMessages =
			exportPanel.getFormAndFieldEditingMessages();
		ArrayList<FevString> editingMessagesList =
			editingMessages.getResolvedMessageStrings(this);
		FevStringBuilder sb = new FevStringBuilder();
		int numberIssuesToDisplay =
			Math.min(editingMessagesList.size(),
				MAXIMUM_NUMBER_OF_EDITING_ISSUES_DISPLAYED);
		for (int messageIndex = 0; messageIndex < numberIssuesToDisplay; messageIndex++)
		{
			sb.append(editingMessagesList.get(messageIndex));
			sb.append(FevChar.NL);
		}
		return sb.toFevString();
	}
}
