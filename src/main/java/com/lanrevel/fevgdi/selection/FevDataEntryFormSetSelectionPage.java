/*
 * Shows a pageable list of the data entry form sets of one form type, built from a central display
 * list, and opens a chosen form set on the office as a subordinate panel. On the first open,
 * reload has a subclass create the display list and send its initialization request.
 * handleOpenRely takes the reply, builds the scroll bar, sizes the page and scrolls to the filed
 * form code. A click is turned into a TOC index from its y position, and displayFormSet either
 * brings an already shown form set forward or asks the display list for it, with
 * handleDisplayFormSetReply adding the result. startingTOCIndexForPage, the scroll bar's first
 * visible item and the header text are kept in step after every scroll. The director group lock
 * and the user's role decide whether the blank form button is shown.
 */
package com.lanrevel.fevgdi.selection;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.FevVersionedThread;
import com.lanrevel.database.common.request.central.FevDisplayListCentralRequest;
import com.lanrevel.database.common.request.central.FevGetDisplayListMemberCentralRequest;
import com.lanrevel.database.versionedlists.FevReferenceLocation;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.fevatomic.FevTimestampField;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevatomic.reference.FevFormRef;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fevgdi.cabinet.FevFilingCabinet;
import com.lanrevel.fevgdi.cabinet.FevSelectionListContentsVariety;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.displaylist.FevCentralFormSetDisplayList;
import com.lanrevel.fevgdi.displaylist.FevDisplayListTOC;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.event.fevevent.FevFormChangedEvent;
import com.lanrevel.fevgdi.event.fevevent.FevNewDataFormEvent;
import com.lanrevel.fevgdi.fevguicomponent.button.FevTextButton;
import com.lanrevel.fevgdi.fevguicomponent.button.FevVectorIconButton;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevVectorIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.customvectoricons.FevCardsCustomVectorIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.customvectoricons.FevCardsDropReadyCustomVectorIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.customvectoricons.FevCloseXVectorIcon;
import com.lanrevel.fevgdi.fevguicomponent.scrollbar.FevScrollBar;
import com.lanrevel.fevgdi.formset.FevDataEntryFormSet;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.layoutable.FevWidgetPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.formstack.FevFormStackExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.tokenizers.FevStringTokenizer;
import com.lanrevel.util.FevStopWatch;
import com.lanrevel.util.Log;

import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Abstract base for selection pages: a subclass supplies the display list through
 * instantiateFormSetDisplayList, plus getUniqueID, prepareToDisplay and newForm, while this class
 * handles paging, sizing, header text, painting and the requests and replies that fetch form sets.
 */
public abstract class FevDataEntryFormSetSelectionPage extends FevWidgetPanel {
	public static final String ID_DG_LOCK_FLAG = "DGLockFlagID";

	/** Square, non-rounded style for selection lists. */
	public static final int SELECTION_LIST_STYLE_SQUARE = 0;

	/** Rounded corners style for selection lists. */
	public static final int SELECTION_LIST_STYLE_ROUND = 1;

	/**
	 * Highest valid selection list style value, equal to SELECTION_LIST_STYLE_ROUND.
	 */
	public static final int MAXIMUM_SELECTION_LIST_STYLE = 1;

	/**
	 * These scale limits are handed to the panel at the end of the constructor. The starting
	 * factor of 0.3 equals ICONIFICATION_SCALE_BOUNDARY.
	 */
	public static final double STARTING_SCALE_FACTOR = 0.3;

	private static final double MINIMUM_SCALE_FACTOR = 0.05;

	private static final double MAXIMUM_SCALE_FACTOR = 3.0;

	private static final double ICONIFICATION_SCALE_BOUNDARY = 0.3;

	private static final double ICONIFIED_SCALE_FACTOR = 0.2;

	public static final double MAXIMIZED_SCALE_FACTOR = 0.5;

	private static final int CLOSED_WIDTH = 650;

	private static final int CLOSED_HEIGHT = 450;

	public static final int TAB_HEIGHT = 30;

	private static final int TOP_MARGIN = 10;

	private static final int LEFT_MARGIN = 10;

	private static final int RIGHT_MARGIN = 10;

	private static final int BOTTOM_MARGIN = 10;

	private static final int RIGHT_CLICKING_ALLOWANCE = 30;

	/**
	 * Gap between the blank form button and the lock button placed to its right in
	 * setButtonPositions.
	 */
	private static final int HEADER_GAP = 10;
	private static final int BUTTON_GAP = 5;
	/**
	 * Pixels left between the close button and the page's right edge.
	 */
	private static final int CLOSE_BUTTON_PADDING = 3;

	/**
	 * IDs given to the header buttons through setButtonID, one per button.
	 */
	public static final int GET_BLANK_FORM_BUTTON_ID = 9878;
	public static final int CLOSE_BUTTON_ID = 9879;
	public static final int RELOAD_LIST_BUTTON_ID = 9880;
	public static final int DG_LOCK_BUTTON_ID = 9881;
	/**
	 * Width used for the constructor's first border stroke, by getBorderStrokeWidth, and as the
	 * border allowance in getRequiredHeight.
	 */
	public static final int BORDER_STROKE_WIDTH = 2;

	private static final int NUMBER_LINES_PER_PAGE = 20;
	private static final int MAXIMUM_WIDTH = 400;
	private static final int MINIMUM_HEIGHT = 40;

	private static final int MINIMUM_CLICK_WIDTH_IN_CHARACTERS = 10;

	public static final FevString PAGE_NUMBER_TOKEN = new FevString("%page number%");
	public static final FevString NUMBER_PAGES_TOKEN = new FevString("%number pages%");
	public static final FevString CURRENT_PERIOD_TOKEN = new FevString("%current period%");

	/**
	 * When set, this overrides the theme, header, scroll bar and button colors, the fonts, the
	 * background fill, the number of visible items and the list style. When null, each getter
	 * falls back to its built-in default.
	 */
	private FevSelectionListContentsVariety listContentsVariety;

	/**
	 * Holds the active locale and the context form code. It is passed to the display list when
	 * that list is initialized and is read when a new form in a scoped list is filled in.
	 */
	private FevExecutionContext executionContext;

	private int periodStatus;

	/**
	 * When true, every form set displayed from this page gets lockAllForms in
	 * handleDisplayFormSetReply.
	 */
	private boolean locked;

	private int sourceID;

	protected boolean selected;

	/**
	 * Stays null until reload calls instantiateFormSetDisplayList, which is why many getters check
	 * it for null first.
	 */
	protected FevCentralFormSetDisplayList centralFormSetDisplayList;

	/**
	 * TOC index of the first row drawn. Paging and scrolling move it by the same amount they pass
	 * to the scroll bar, so it tracks the bar's first visible item.
	 */
	private int startingTOCIndexForPage;

	protected int numberVisibleItems;

	protected FevString listTitle;

	protected FevString displayFormat;

	/**
	 * Lines of the default header, rebuilt by constructDefaultHeaderText. Painting skips them
	 * while the field is null.
	 */
	protected ArrayList<FevString> headerTextLines;

	/**
	 * -1 means no row is highlighted. A page turn resets it.
	 */
	protected int selectedTOCIndex = -1;

	/**
	 * Stays null until calculateOpenSize runs. setFixedSize falls back to a fixed size while it is
	 * null, and setUpScrollBar reads its width.
	 */
	protected FevDimension openSize;

	/**
	 * Set only in handleOpenRely. While it is false, open and actualBecomingNonIconified start a
	 * reload instead of just showing the page.
	 */
	protected boolean initialized;

	/**
	 * Width of the widest default header line plus two right margins. It feeds both
	 * getRequiredWidth and calculateOpenSize.
	 */
	protected int headerWidth;

	protected FevFont selectedFont;

	protected FevFont normalFont;

	/**
	 * Created by setUpGetBlankDataEntryFormButton. setButtonPositions and toggleDirectorGroupLock
	 * need it to exist, and the visibility method does nothing while it is null.
	 */
	private FevTextButton getBlankDataEntryFormButton;

	private FevTextButton reloadListButton;

	/**
	 * Created by setUpCloseButton. setFixedSize repositions the buttons only after it exists.
	 */
	private FevVectorIconButton closeButton;

	private ArrayList<FevTextButton> headerFooterSortSelectButtons = new ArrayList<FevTextButton>();

	/**
	 * Created by setUpLockButton. When toggled it shows the unlocked text, so the toggled state is
	 * the opposite of directorGroupLocked.
	 */
	private FevTextButton dgLockButton;

	private boolean minimizeOnCloseButtonClick = true;

	/**
	 * Set by setGetBlankDataEntryFormAndReloadListButtonVisibility from the blank form button's
	 * size, and zeroed when the buttons are hidden.
	 */
	private int buttonPanelHeight;

	private int buttonPanelWidth;

	private FevFilingCabinet containingFilingCabinet;

	private boolean newFormRequired = false;

	private FevPoint newFormPosition;

	private double newFormScaleFactor;

	/**
	 * Empty unless the page was opened from an action button. A non-empty ID makes
	 * isStartedByActionButton true, which stops the page from being droppable.
	 */
	private FevString startingActionButtonID = FevString.EMPTY;

	protected FevFormStackExpression contentsFormStackExpression;

	protected FevTextBlockExpression contentsDescriptionExpression;

	protected FevTextBlockExpression headerExpression;

	protected FevTextBlockExpression footerExpression;

	private FevString formCodeJustPosted;

	/**
	 * Form code the list should be scrolled to once the open reply arrives. Null leaves the scroll
	 * position as it is.
	 */
	private FevString filedFormCode;

	private FevStopWatch stopWatch = new FevStopWatch();

	/**
	 * Set to true in the constructor when the list holds director group forms. While true, the
	 * blank form button stays hidden.
	 */
	private boolean directorGroupLocked = false;

	/**
	 * Codes of forms reported as changed since the last reload. Selecting one of them removes it
	 * from the set and reloads the list first. The set ignores duplicates.
	 */
	private Set<FevString> formCodesOfUpdatedForms = new HashSet<FevString>();

	/**
	 * Message layout whose name matches getMessageLayoutID. Keys such as ShowingHeader are read
	 * through getMessageText, and their ~name~ proxies are filled from getProxyMap and
	 * getShowingProxyMap.
	 */
	private static final String MESSAGE_SCRIPT = "^layout:DataFormSetSelectionPageMessages^"
			+ "^view:messages^"
			+ "^message:EmptyDataFormSelectionMessage:THIS LIST IS EMPTY^"
			+ "^message:DataEntryFormSelectionHeader:~list title~       ~current period~     ~showing~^"
			+ "^message:ShowingHeader:~start item~ TO ~stop item~ OF ~number of items~^"
			+ "^message:Create data entry form button text:GET BLANK FORM(F4)^"
			+ "^message:ReloadListButtonText:RELOAD LIST^"
			+ "^message:Close button text:CLOSE^"
			+ "^message:emptyListFormName:<FORM NOT SET>^"
			+ "^message:blankSelectionDescriptionText:Selection list description is blank for ~formName~ ~formCode~^"
			+ "^message:lockText: LOCKED ^^message:unlockedText:UNLOCKED^"
			+ "^/view^"
			+ "^/layout^";

	/**
	 * Memo layout returned, wrapped in a new FevString, by
	 * getStaticMemoScriptOnlyEDCanCreateNewDirector.
	 */
	private static final String MEMO_SCRIPT_ONLY_ED_CAN_CREATE_NEW_DIRECTOR = "^layout:onlyEDCanCreateNewDirectorMemo^"
			+ "^view:memo^"
			+ "^group:body:indent;3:backgroundColor;transparent^\n"
			+ "Only Directors in Director Group "
			+ "0001"
			+ " can create new Directors. \n"
			+ "^/group^"
			+ "^/view^"
			+ "^/layout^\n";

	public FevDataEntryFormSetSelectionPage(FevClerkedPanel fevGDIParentClerked,
			FevFormStackExpression contentsFormStackExpression, FevTextBlockExpression contentsDescriptionExpression, int tabIndex,
			int numberTabs, FevString iconifiedText, FevString listTitle, FevSelectionListContentsVariety listContentsVariety,
			int periodStatus, boolean locked, FevTextBlockExpression headerExpression, FevTextBlockExpression footerExpression) {
		// The page starts as a square one header height wide. getHeaderHeight reads
		// headerExpression, which is assigned just below, so until then the superclass height is
		// used.
		super(fevGDIParentClerked);
		this.stopWatch.start();

		this.contentsFormStackExpression = contentsFormStackExpression;
		this.contentsDescriptionExpression = contentsDescriptionExpression;
		this.headerExpression = headerExpression;
		this.footerExpression = footerExpression;

		FevFont defaultHeaderFont = FevFont.getFormeverBoldSansSerifFont().getCopyWithChangedColor(
				FevColor.getDataEntryFormPageHeaderFontColor());
		// The header font is set before the first setSize, which depends on the header height.
		this.setHeaderFont(defaultHeaderFont);
		this.setSize(getHeaderHeight(), getHeaderHeight());

		this.makeAllSubPanelsVisible();

		// Lists of director group forms start locked. setUpGetBlankDataEntryFormButton reads this
		// flag, so it must be set before the buttons are created.
		if (contentsFormStackExpression.getMasterFormFormStackPath().getFormType()
				.equals(FevFormAndFieldCharacteristics.DIRECTOR_GROUP_FORM_TYPE)) {
			directorGroupLocked = true;
		}
		
		this.listContentsVariety = listContentsVariety;
		this.listTitle = listTitle;
		this.periodStatus = periodStatus;
		this.locked = locked;

		normalFont = FevFont.getFormeverSansSerifFont();
		normalFont = normalFont.getCopyWithChangedColor(FevColor.getNormalFontColor());

		selectedFont = FevFont.getFormeverSansSerifFont();
		selectedFont = selectedFont.getCopyWithChangedColor(FevColor.getFieldSelectedColor());

		// The border stroke is set twice: this one uses BORDER_STROKE_WIDTH, and the width-1
		// stroke set after the icon setup is the one left in place.
		this.setBorderStroke(new FevStroke(BORDER_STROKE_WIDTH, this.getHeaderColor()));

		setUpIcon("icon_select_data_entry_form", null, iconifiedText);
		// The cast requires the icon made by setUpIcon to be a FevCardsCustomVectorIcon; any other
		// icon class throws ClassCastException here.
		FevCardsCustomVectorIcon cardsCustomVectorIcon = (FevCardsCustomVectorIcon) this.getIcon();
		cardsCustomVectorIcon.setIconFill(this.getIconFill());
		// The icon shown while something can be dropped on the page is filled with the same theme
		// based fill as the normal icon.
		droppingIcon = new FevCardsDropReadyCustomVectorIcon(this, getIconFill());

		this.setOpaque(false);
		this.setBorderStroke(new FevStroke(1, getHeaderColor()));

		initialized = false;
		executionContext = new FevExecutionContext();

		// The context starts with the dictionary's active locale. setCurrentActiveLocale can
		// change it later.
		executionContext.setCurrentLocale(FevLayoutScriptManager.getDictionaryManger().getCurrentlyActiveLocale());

		this.setScaleFactor(STARTING_SCALE_FACTOR);
		this.setMinimumScaleFactor(MINIMUM_SCALE_FACTOR);
		this.setMaximumScaleFactor(MAXIMUM_SCALE_FACTOR);
		this.setIconificationScaleBoundary(ICONIFICATION_SCALE_BOUNDARY);
		this.setIconifiedScaleFactor(ICONIFIED_SCALE_FACTOR);
		this.setMaximizedScaleFactor(MAXIMIZED_SCALE_FACTOR);
	}

	/**
	 * True when a designed header or footer is used. In that case the default header text is not
	 * built, and the reload button is an invisible button that only carries its ID.
	 */
	private boolean hasHeaderOrFooter() {
		return this.headerExpression != null || this.footerExpression != null;
	}

	/**
	 * Asks the header for its action rectangle 1 and falls back to the footer when the header has
	 * none or returns null.
	 */
	private FevRectangle getCloseRectangle() {
		FevRectangle buttonRectangle = null;
		if (this.headerExpression != null) {
			buttonRectangle = this.headerExpression.getActionRectangles(FevLocalMain.getLocalMain().getDBState(), 1);
		}
		if (buttonRectangle == null) {
			buttonRectangle = this.footerExpression.getActionRectangles(FevLocalMain.getLocalMain().getDBState(), 1);
		}
		return buttonRectangle;
	}

	public void setCurrentActiveLocale(FevLocale locale) {
		executionContext.setCurrentLocale(locale);
	}

	/**
	 * The stopwatch is started in the constructor, so the printed time covers everything since the
	 * page was built.
	 */
	public void printStopWatchTime() {
		stopWatch.printElapsedTime(String.format("Time for list: %s", this.contentsFormStackExpression
				.getMasterFormFormStackPath().getFormType()));
	}

	/**
	 * Must assign centralFormSetDisplayList. reload calls it only while the field is null and then
	 * uses the field directly.
	 */
	public abstract void instantiateFormSetDisplayList();

	public FevString getFormCodeJustPosted() {
		return this.formCodeJustPosted;
	}

	public void setFormCodeJustPosted(FevString formCodeJustPosted) {
		this.formCodeJustPosted = formCodeJustPosted;
	}

	/**
	 * @return true if this page was started from an action button.
	 */
	public boolean isStartedByActionButton() {
		return startingActionButtonID.length() > 0;
	}
	
	public void setStartingActionButtonID(FevString startingActionButtonID) {
		this.startingActionButtonID = startingActionButtonID;
	}
	
	public FevString getStartingActionButtonID() {
		return this.startingActionButtonID;
	}

	public FevString getListTitle() {
		return listTitle;
	}

	/**
	 * A page opened from an action button is never droppable; otherwise the superclass decides.
	 */
	@Override
	public boolean isDroppable() {
		if (isStartedByActionButton()) {
			return false;
		}
		return super.isDroppable();
	}
	
	public FevFilingCabinet getContainingFilingCabinet() {
		return containingFilingCabinet;
	}

	public void setContainingFilingCabinet(FevFilingCabinet containingFilingCabinet) {

		this.containingFilingCabinet = containingFilingCabinet;

		// Repaints so the change of filing cabinet is drawn at once.
		this.repaint();
	}
	
	public abstract String getUniqueID();

	public boolean isNewFormRequired() {
		return newFormRequired;
	}

	public void setNewFormRequired(boolean newFormRequired) {
		this.newFormRequired = newFormRequired;
	}

	public FevPoint getNewFormPosition() {
		return newFormPosition;
	}

	public void setNewFormPosition(FevPoint newFormPosition) {
		this.newFormPosition = newFormPosition;
	}

	public double getNewFormScaleFactor() {
		return newFormScaleFactor;
	}

	public void setNewFormScaleFactor(double newFormScaleFactor) {
		this.newFormScaleFactor = newFormScaleFactor;
	}

	@Override
	public FevFont getFont() {
		return normalFont;
	}

	public boolean isDirectorGroupLocked() {
		return directorGroupLocked;
	}

	// RELATED TO THE DG LOCKING OFF SWITCH

	public void setDirectorGroupLocked(boolean directorGroupLocked) {
		
		// don't allow change if the list is not of Director Group forms
		if (!this.contentsFormStackExpression.getMasterFormFormStackPath().getFormType()
				.equals(FevFormAndFieldCharacteristics.DIRECTOR_GROUP_FORM_TYPE)) {
			directorGroupLocked = false;
			return;
		}
		
		// Only lists of director group forms reach this point. Locking hides the blank form button
		// and unlocking shows it.
		this.directorGroupLocked = directorGroupLocked;
		if (getBlankDataEntryFormButton != null) {
			getBlankDataEntryFormButton.setVisible(!directorGroupLocked);
		}
		
		// RELATED TO THE DG LOCKING OFF SWITCH
		if (dgLockButton == null) {
			return;
		}
		// The lock button is toggled when unlocked. For example, locking while it is toggled
		// toggles it back to the lock text, and unlocking while it is untoggled toggles it to the
		// unlocked text.
		this.directorGroupLocked = directorGroupLocked;
		if (directorGroupLocked) {
			if (dgLockButton.isToggled()) {
				dgLockButton.toggle();
			}
		} else if (!dgLockButton.isToggled()) {
			dgLockButton.toggle();
		}
		// Cached drawings are thrown away so the new button text appears.
		invalidateAllOffScreenBuffers();
	}

	/**
	 * Needs both the lock button and the blank form button to exist. After the flag is flipped,
	 * the director state is stored through the office so the change is kept.
	 */
	public void toggleDirectorGroupLock() {

		// don't allow change if the list is not of Director Group forms

		if (!this.contentsFormStackExpression.getMasterFormFormStackPath().getFormType()
				.equals(FevFormAndFieldCharacteristics.DIRECTOR_GROUP_FORM_TYPE)) {
			directorGroupLocked = false;
			return;
		}

		// Flag, button toggle and blank form visibility change together, so the button text always
		// matches the flag.
		directorGroupLocked = !directorGroupLocked;

		dgLockButton.toggle();
		getBlankDataEntryFormButton.setVisible(!directorGroupLocked);

		FevLocalMain.getLocalMain().getFevOffice().storeDirectorState();
	}

	public void addFormCodeToUpdatedList(FevString formCode) {
		formCodesOfUpdatedForms.add(formCode);
	}

	public boolean checkAndRemoveFormCodeFromUpdatedList(FevString formCode) {
		// Returns true only when the code was in the set. Removing it means a second call for the
		// same code returns false until the form is reported again.
		return formCodesOfUpdatedForms.remove(formCode);
	}

	/** @return The number of items in the list, or 0 if there is no display list yet.
	 */
	public int getNumberItemsInList() {
		if (centralFormSetDisplayList == null) {
			return 0;
		}
		return centralFormSetDisplayList.getTOC().size();
	}

	public FevString getFormCodeOfItem(int itemIndex) {
		if (centralFormSetDisplayList == null) {
			return null;
		}
		// Returns null before the display list exists. Otherwise the TOC decides what an out of
		// range index gives.
		return centralFormSetDisplayList.getTOC().getFormCode(itemIndex);
	}

	public int getTOCEntryPixelHeight() {
		// Requires the display list to exist.
		return centralFormSetDisplayList.getTOCEntryPixelHeight();
	}

	public int getNumberTOCEntriesPerPage() {
		return numberVisibleItems;
	}

	protected void setUpGetBlankDataEntryFormButton() {
		// The new form event carries a position 100 pixels to the right of the page's current
		// position.
		FevNewDataFormEvent createDataFormEvent = new FevNewDataFormEvent(this.getPosition().translate(100, 0));
		getBlankDataEntryFormButton = new FevTextButton(this, FevLayoutScriptManager.getMessageText(this.getMessageLayoutID(),
				"Create data entry form button text"), getButtonColor(), createDataFormEvent, getFevClerk());

		getBlankDataEntryFormButton.setTextFont(getButtonFont());
		getBlankDataEntryFormButton.setButtonID(GET_BLANK_FORM_BUTTON_ID);

		// Hidden while the director group lock is on.
		if (directorGroupLocked) {
			getBlankDataEntryFormButton.setVisible(false);
		}

		// On a list of director forms, only the executive director may create new forms, so the
		// button is hidden for everyone else.
		if (this.contentsFormStackExpression.getMasterFormFormStackPath().getFormType()
				.equals(FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE)
				&& FevLocalMain.getLocalMain().isExecutiveDirector() == false) {
			getBlankDataEntryFormButton.setVisible(false);
		}

	}

	protected void setUpReloadListButton() {
		// With a designed header or footer, the reload action still exists as an invisible button,
		// so its ID can be set below like the visible one.
		if (this.hasHeaderOrFooter()) {
			this.reloadListButton = FevTextButton.getInvisibleButton(this, null, this.getFevClerk());
		} else {
			reloadListButton = new FevTextButton(this, FevLayoutScriptManager.getMessageText(this.getMessageLayoutID(),
					"ReloadListButtonText"), getButtonColor(), null, getFevClerk());
			reloadListButton.setTextFont(getButtonFont());
		}
		reloadListButton.setButtonID(RELOAD_LIST_BUTTON_ID);
		reloadListButton.setTextFont(getButtonFont());
	}

	protected void setUpCloseButton() {
		// The X is drawn in white on a fully transparent fill, with a background in the report
		// selector header color, and the button is shown at scale 0.3.
		FevVectorIcon buttonIcon = new FevCloseXVectorIcon(this, new FevFill(new FevColor(0, 0, 0, 0)),
				FevColor.Color_Fev_White);
		buttonIcon.setBackgroundFill(new FevFill(FevColor.getReportSelectorPageHeaderColor()));
		this.closeButton = new FevVectorIconButton(this, buttonIcon, this.getFevClerk(), null);
		this.closeButton.setScaleFactor(0.3F);
		this.closeButton.setVisible(true);

		this.closeButton.setBackgroundColor(this.getHeaderColor());
		this.closeButton.setButtonID(CLOSE_BUTTON_ID);
		this.closeButton.setOpaque(false);
		this.closeButton.setVisible(true);
	}

	// RELATED TO THE DG LOCKING OFF SWITCH
	protected void setUpLockButton() {
		// Untoggled, the button reads lockText; setToggle gives it the unlockedText for its
		// toggled state.
		dgLockButton = new FevTextButton(this, FevLayoutScriptManager.getMessageText(this.getMessageLayoutID(), "lockText"),
				FevColor.getDataEntryFormPageHeaderButtonColor(), null, getFevClerk());
		dgLockButton.setScaleFactor(1.0);
		dgLockButton.setBorderColor(null);
		dgLockButton.setTextFontColor(FevColor.getDataEntryFormPageHeaderButtonFontColor());
		dgLockButton.setVisible(true);
		dgLockButton.setBackgroundColor(this.getHeaderColor());
		dgLockButton.setToggle(FevLayoutScriptManager.getMessageText(this.getMessageLayoutID(), "unlockedText"),
				FevColor.getDataEntryFormPageHeaderButtonFontColor(), null, null);
		dgLockButton.setButtonID(DG_LOCK_BUTTON_ID);
		dgLockButton.setOpaque(false);
		dgLockButton.setVisible(true);
	}

	private void setButtonPositions() {
		// Blank form button at the grip border on the header button row. Reload is right aligned
		// with RIGHT_MARGIN: on a 500 pixel page, an 80 pixel button sits at x 410. Close sits at
		// the top right corner inside CLOSE_BUTTON_PADDING. All three buttons must already exist.
		getBlankDataEntryFormButton.setPosition(this.getGripBorderWidth(), getHeaderButtonY());
		reloadListButton.setPosition(getWidth() - reloadListButton.getWidth() - RIGHT_MARGIN, getHeaderButtonY());
		
		closeButton.setPosition(this.getWidth() - (closeButton.getScaledWidth()) - CLOSE_BUTTON_PADDING, 0);

		// The lock button is optional. When present it follows the blank form button on the same
		// row, BUTTON_GAP pixels after its right edge.
		if (dgLockButton != null) {
			dgLockButton
					.setPosition(getBlankDataEntryFormButton.getX() + getBlankDataEntryFormButton.getWidth() + BUTTON_GAP,
							getBlankDataEntryFormButton.getY());
		}
	}

	protected void setGetBlankDataEntryFormAndReloadListButtonVisibility(boolean visible) {
		if (getBlankDataEntryFormButton == null) {
			return;
		}
		// The lock and role checks come after the requested visibility, so they can hide the
		// button even when visible is true.
		getBlankDataEntryFormButton.setVisible(visible);
		if (this.directorGroupLocked) {
			getBlankDataEntryFormButton.setVisible(false);
		} //	duplicated in setUpGetBlankDataEntryFormButton()
		if (this.contentsFormStackExpression.getMasterFormFormStackPath().getFormType()
				.equals(FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE)
				&& FevLocalMain.getLocalMain().isExecutiveDirector() == false) {
			getBlankDataEntryFormButton.setVisible(false);
		} //	duplicated in setUpGetBlankDataEntryFormButton()
		// The reload button follows the requested visibility with no extra checks.
		reloadListButton.setVisible(visible);
		if (visible) {
			// The button panel size comes from the blank form button. A 25 pixel high button gives
			// a panel height of 40, and a 120 pixel wide button gives a width of 135.
			buttonPanelHeight = getBlankDataEntryFormButton.getHeight() + 15;
			buttonPanelWidth = getBlankDataEntryFormButton.getWidth() + RIGHT_MARGIN + BUTTON_GAP;
		} else {
			buttonPanelHeight = 0;
			buttonPanelWidth = 0;
		}
	}

	public boolean isMinimizeOnCloseButtonClick() {
		return minimizeOnCloseButtonClick;
	}

	public void setMinimizeOnCloseButtonClick(boolean minimizeOnCloseButtonClick) {
		this.minimizeOnCloseButtonClick = minimizeOnCloseButtonClick;
	}

	public void enterOpenState(int previousState) {
		// The machine state is set explicitly only when open reports that a reload was started.
		// The size and scroll bar are then computed with whatever list data is present at that
		// moment.
		int state = open();
		if (state == 22) {
			getFevClerk().setMachineStateExplicitly(state);
		}
		this.calculateOpenSize();
		setUpScrollBar();
	}

	/*
	 * Opens the page. If it has not been initialized yet the list is reloaded and 22 is
	 * returned, otherwise the page is shown at its open size and 2 is returned.
	 */
	public int open() {
		// The buttons are made visible before the initialization check, so they show even while
		// the first load is still waiting for its reply.
		this.setGetBlankDataEntryFormAndReloadListButtonVisibility(true);
		// The first open of a non-iconified page starts at TOC index 0 and reloads. handleOpenRely
		// finishes the sizing once the reply arrives.
		if (!initialized && !this.isIconified()) {
			setStartingTOCIndexForPage(0);
			reload();
			return 22;
		}

		// An iconified page keeps its icon size; only an expanded page takes openSize.
		if (!this.isIconified()) {
			this.setSize(openSize);
		}
		this.setOpaque(true);
		this.repaint();

		return 2;
	}

	@Override
	public void dispose() {
		// The display list is released before the panel itself.
		if (centralFormSetDisplayList != null) {
			centralFormSetDisplayList.dispose();
		}

		super.dispose();
	}

	public void initialize() {
		this.setStartingTOCIndexForPage(0);
		this.setOpaque(false);
		// Moves the clerk to STATE_OPEN, passing false as the second argument.
		this.getFevClerk().setMachineState(FevClerk.STATE_OPEN, false);
	}

	public FevString getFiledFormCode() {
		return filedFormCode;
	}

	public void setFiledFormCode(FevString filedFormCode) {
		this.filedFormCode = filedFormCode;
	}

	public void reload() {
		// The latest version is fetched from central before the list is initialized, so the list
		// is built against it.
		FevLocalMain.getLocalMain().getCurrentVersionFromCentral();

		if (this.centralFormSetDisplayList == null) {
			instantiateFormSetDisplayList();
		}

		// The wait cursor set here is restored to normal at the end of handleOpenRely.
		FevLocalFrame.setWaitCursor();

		this.centralFormSetDisplayList.initialize(this.getExecutionContext());

		if (reloadListButton != null) {
			// Reapplies the normal button font, which replaces the red ink
			// handleSavedFormNotificationEvent put on the reload button.
			reloadListButton.setTextFont(this.getButtonFont());
		}
	}

	@Override
	public boolean isIconified() {
		return super.isIconified();
	}

	/*
	 * Scrolls the list so that the entry of the given form code is centered on the page when possible.
	 */
	public void positionScrollBarBasedOnFiledFormCode(FevString filedFormCode) {
		if (filedFormCode != null) {
			// Aims to put the entry in the middle of the page. With 10 visible rows, index 12
			// gives a first row of 7, so the entry is the sixth row. Near the end of the list the
			// first row is pulled back, and index 2 would give -3, which is raised to 0.
			int index = centralFormSetDisplayList.getIndexFromFormCode(filedFormCode);
			if (index >= 0) {
				int firstVisible = index - getScrollBar().getNumberVisibleItems() / 2;

				if (firstVisible + getScrollBar().getNumberVisibleItems() > centralFormSetDisplayList.getTOC().size()) {
					firstVisible = centralFormSetDisplayList.getTOC().size() - numberVisibleItems;
				}
				if (firstVisible < 0) {
					firstVisible = 0;
				}
				// The scroll bar, the page start index and the thumb are all updated so they stay
				// in step.
				getScrollBar().setFirstVisibleItem(firstVisible);
				this.setStartingTOCIndexForPage(firstVisible);
				getScrollBar().updateThumb();
			}
		}
	}

	public void setDBVersion() {
		Thread thread = Thread.currentThread();
		// Versioned reads depend on this thread. A thread of another kind is logged as fatal
		// before the cast.
		if (!(thread instanceof FevVersionedThread)) {
			Log.fatal("Thread is not a versioned thread");
		}
		FevVersionedThread versionedThread = (FevVersionedThread) Thread.currentThread();
		// Later reads on this thread use the version the list was built from.
		versionedThread.setDBVersion(centralFormSetDisplayList.getDBVersion());
	}

	public void calculateOpenSize() {
		// Header text is rebuilt first because the width below depends on headerWidth.
		constructHeaderText();

		// For example, a required width of 404 plus a 16 pixel scroll bar gives 420, unless the
		// header is wider still.
		int pageWidth = this.getRequiredWidth();
		if (this.getScrollBar() != null) {
			pageWidth += getScrollBar().getWidth();
		}

		pageWidth = Math.max(pageWidth, headerWidth);

		openSize = new FevDimension(pageWidth, getRequiredHeight());
	}

	@Override
	protected void setFixedSize() {
		// Before any open size has been computed, the page uses a fixed fallback size and has no
		// visible bounds.
		if (openSize == null) {
			this.setSize(1028, 1370);
			this.setVisibleBounds(null);
			return;
		}

		this.setSize(openSize);
		if (listContentsVariety != null
				&& listContentsVariety.getSelectionListStyle() == SELECTION_LIST_STYLE_ROUND) {
			// Round style clips the page to a rounded rectangle whose corner arcs are one seventh
			// of the width, so a 420 pixel page gets 60 pixel arcs.
			this.setVisibleBounds(new RoundRectangle2D.Float(0, 0, openSize.getWidth(), openSize.getHeight(),
					openSize.getWidth() / 7, openSize.getWidth() / 7));
		}
		// Buttons are repositioned only once the close button exists, which stands in for the
		// header buttons having been set up.
		if (this.closeButton != null) {
			setButtonPositions();
		}
	}

	public void setExecutionContext(FevExecutionContext executionContext) {
		this.executionContext = executionContext;
	}

	public FevExecutionContext getExecutionContext() {
		return executionContext;
	}

	protected int getRequiredWidth() {
		// The width is never below MAXIMUM_WIDTH. For example, with 350 pixel descriptions and a
		// 380 pixel header the result is 400, and borders on both sides give 404.
		int maxWidth = MAXIMUM_WIDTH;

		if (this.centralFormSetDisplayList != null) {
			int contentsWidth = this.centralFormSetDisplayList.getContentsDescriptionWidth(this.getFont());
			maxWidth = Math.max(maxWidth, contentsWidth);
		}
		maxWidth = Math.max(headerWidth, maxWidth);

		return maxWidth + 2 * this.getBorderStrokeWidth();
	}

	@Override
	public int getHeaderHeight() {
		// A designed header sets its own height from its pixel size; otherwise the panel default
		// is used.
		if (this.headerExpression != null) {
			return headerExpression.getPixelSize().getHeight();
		} else {
			return super.getHeaderHeight();
		}
	}

	public int getFooterHeight() {
		if (this.footerExpression == null) {
			return 0;
		}
		return this.footerExpression.getPixelSize().getHeight();
	}

	protected int getRequiredHeight() {
		// Header plus one description height per visible row, the border, and the footer. For
		// example, 30 + 10 × 20 + 2 + 0 = 232. The result is never below MINIMUM_HEIGHT.
		int height = this.getHeaderHeight() + (this.getNumberVisibleItems())
				* this.contentsDescriptionExpression.getPixelSize().getHeight() + BORDER_STROKE_WIDTH + this.getFooterHeight();

		height = Math.max(height, MINIMUM_HEIGHT);
		return height;
	}

	@Override
	public int getPeriodStatus() {
		return this.periodStatus;
	}

	@Override
	public boolean isLocked() {
		return this.locked;
	}

	public FevString getFormType() {
		// The type comes from evaluating the contents expression against the current DB state, not
		// from the display list.
		return this.contentsFormStackExpression.getTypeOfExpressionResult(FevLocalMain.getLocalMain().getDBState()).getFormType();
	}

	public FevString getPossiblyNullFormType() {
		// Null while the display list has not been created; otherwise the same as getFormType.
		if (this.centralFormSetDisplayList == null) {
			return null;
		}
		return this.getFormType();
	}

	public boolean isDependentOnFormType(FevString formType, FevDBState dbState) {
		// False until the display list exists; after that the display list answers.
		if (this.centralFormSetDisplayList == null) {
			return false;
		}

		return this.centralFormSetDisplayList.isDependentOnFormType(formType, dbState);
	}

	public FevString getFormName() {
		FevString formType = null;
		if (this.centralFormSetDisplayList != null) {
			formType = this.getFormType();
		}
		// An empty list, or one with no display list yet, is named with the emptyListFormName
		// message.
		if (formType == null) {
			return FevLayoutScriptManager.getMessageText(this.getMessageLayoutID(), "emptyListFormName");
		}

		// The name comes from the master form of that type, read under the master form DB state.
		return FevLocalMain.getLocalMain()
				.getMasterForm(formType, FevLocalMain.getLocalMain().getMasterFormDBState()).getFormName();
	}

	/**
	 * @param displayListRequest The request whose reply is being handled.
	 */
	public void handleOpenRely(FevDisplayListCentralRequest displayListRequest) {

		// The reply is handed to the display list first, so its TOC and row height are ready for
		// the steps below.
		centralFormSetDisplayList.handleIntializationRequestReply(displayListRequest);

		FevScrollBar scrollBar = this.getScrollBar();
		// The scroll bar must exist before calculateOpenSize, because its width is added to the
		// page width.
		if (scrollBar == null) {
			this.createScrollBar(this, centralFormSetDisplayList.getTOCEntryPixelHeight(),
					this.getNumberTOCEntriesPerPage(), true, this.getScrollBarColor());
		}

		this.calculateOpenSize();
		this.setOpaque(true);
		if (!this.isIconified()) {
			this.setSize(openSize);
			this.setBackgroundFill(getBackgroundFill());
			this.setBorderStrokeVisibility(true);

			this.invalidateAllOffScreenBuffers();
		}

		// Marked initialized before the scroll bar is set up and positioned, so opens after this
		// one only resize the page.
		initialized = true;

		this.setUpScrollBar();

		// Scrolls to the form most recently filed, if any, and then ends the wait cursor started
		// in reload.
		this.positionScrollBarBasedOnFiledFormCode(getFiledFormCode());
		FevLocalFrame.setNormalCursor();
	}

	@Override
	public void beingDisposed() {
		// The display list is released here as well as in dispose.
		if (centralFormSetDisplayList != null) {
			centralFormSetDisplayList.dispose();
		}
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
	}

	@Override
	protected void actualBecomingNonIconified() {
		// An iconified page that was never loaded starts its first load as it expands.
		if (!this.initialized) {
			this.reload();
		}
		super.actualBecomingNonIconified();

		// The background is restored after expanding, because becoming iconified clears it to
		// null.
		this.setBackgroundFill(getBackgroundFill());
		
	}

	@Override
	protected void actualBecomingIconified() {
		super.actualBecomingIconified();
		this.setBackgroundFill(null);
	}

	private void constructHeaderText() {
		// The header text is built here only when neither a header nor a footer expression is set;
		// designed ones draw their own.
		if (this.headerExpression == null && this.footerExpression == null) {
			this.constructDefaultHeaderText();
		} else {
			this.constructDesignedHeaderText();
		}
	}

	private void constructDesignedHeaderText() {
		// Nothing is constructed for designed headers and footers.
	}

	private void constructDefaultHeaderText() {
		FevString showingText = FevString.EMPTY;
		// The "showing" part is left empty when the list is missing or empty, so the header reads
		// only the title and period.
		if (centralFormSetDisplayList != null && centralFormSetDisplayList.getTOC() != null
				&& centralFormSetDisplayList.getTOC().size() > 0) {
			showingText = FevLayoutScriptManager.getMessageTextWithProxiesReplacedImmediately(this.getMessageLayoutID(),
					"ShowingHeader", this.getShowingProxyMap());
		}

		FevString headerText = FevLayoutScriptManager.getMessageTextWithProxiesReplacedImmediately(this.getMessageLayoutID(),
				"DataEntryFormSelectionHeader", this.getProxyMap(showingText));

		// Each token becomes a header line. The widest line, measured in the header font, sets
		// headerWidth.
		FevStringTokenizer tokenizer = new FevStringTokenizer(headerText);
		headerTextLines = new ArrayList<FevString>();

		headerWidth = 0;

		while (tokenizer.hasMoreTokens()) {
			FevString line = tokenizer.nextToken();

			headerWidth = (int) Math.max(headerWidth, this.getHeaderFont().getFloatBoundingDimensionOfSingleLineString(line)
					.width);

			headerTextLines.add(line);
		}
		// Margin on both sides: a 300 pixel line gives a headerWidth of 320.
		headerWidth += (RIGHT_MARGIN * 2);
		// Needs the blank form, reload and close buttons to exist, since the header change moves
		// them.
		setButtonPositions();
	}

	public FevString getNameOfPeriod() {
		// Looks up the fiscal calendar's name for the current period index.
		int currentPeriodIndex = FevLocalMain.getLocalMain().getCurrentPeriodIndex();
		return FevCommonMain.returnFevFiscalCalendar().getNameOfPeriod(currentPeriodIndex);
	}

	public int getFirstItemIndex() {
		// One based, for display: a first visible item of 20 shows as 21.
		return getScrollBar().getFirstVisibleItem() + 1;
	}

	public int getLastItemIndex() {
		// First visible item plus the page size, capped at the list size. With a first visible
		// item of 20, 10 rows and 25 items, the result is 25, so the header reads 21 TO 25 OF 25.
		int stopItem = getScrollBar().getFirstVisibleItem() + this.getNumberVisibleItems();
		stopItem = Math.min(centralFormSetDisplayList.getTOC().size(), stopItem);
		return stopItem;
	}

	public HashMap<FevString, FevString> getShowingProxyMap() {

		// Fills the ~start item~, ~stop item~ and ~number of items~ proxies of the ShowingHeader
		// message. It needs the scroll bar and the display list.
		HashMap<FevString, FevString> proxyMap = new HashMap<FevString, FevString>();

		int startItem = this.getFirstItemIndex();
		FevString startItemString = new FevString(startItem);
		proxyMap.put(new FevString("~start item~"), startItemString);

		int stopItem = this.getLastItemIndex();
		FevString stopItemString = new FevString(stopItem);
		proxyMap.put(new FevString("~stop item~"), stopItemString);

		int numberOfItems = centralFormSetDisplayList.getTOC().size();
		FevString numberOfItemsString = new FevString(numberOfItems);
		proxyMap.put(new FevString("~number of items~"), numberOfItemsString);
		return proxyMap;
	}

	public HashMap<FevString, FevString> getProxyMap(FevString showingText) {

		// Fills the form name, list title, current period and the already expanded showing text
		// for the DataEntryFormSelectionHeader message.
		HashMap<FevString, FevString> proxyMap = new HashMap<FevString, FevString>();

		FevString formName = this.getFormName();
		proxyMap.put(new FevString("~form name~"), formName);

		proxyMap.put(new FevString("~list title~"), listTitle);

		FevString currentPeriod = this.getNameOfPeriod();
		proxyMap.put(new FevString("~current period~"), currentPeriod);

		proxyMap.put(new FevString("~showing~"), showingText);

		return proxyMap;
	}

	/*
	 * This returns true if the mouse point is over an entry of the list.
	 */
	public boolean isOnSelectionString(FevPoint mousePoint) {
		int selectedTOCEntry = getTOCIndexFromMousePoint(mousePoint);
		return selectedTOCEntry != -1;
	}

	/*
	 * Highlights the item at the mouse point.
	 */
	public void select(FevPoint mousePoint) {
		// A point that misses every row leaves the current highlight unchanged.
		int selectedStringIndex = this.getTOCIndexFromMousePoint(mousePoint);
		if (selectedStringIndex == -1) {
			return;
		}
		this.selectedTOCIndex = selectedStringIndex;
		this.repaint();
	}

	/**
	 * This method computes the TOC index a point in the scroll
	 * bar zone that is based on the current zero position of the scroll bar.
	 *
	 * @param point		Point in scroll bar
	 * @return  		TOC entry whose stating y is <= y <= stopping y.
	 *					A value of -1 means that the point does not return a line.
	 */
	protected int getTOCIndexFromMousePoint(FevPoint point) {
		// Rows can only be hit once the scroll bar exists, which is after the first open reply.
		if (this.getScrollBar() == null) {
			return -1;
		}

		int heightOfTOCEntry = centralFormSetDisplayList.getTOCEntryPixelHeight();

		// For example, with a 30 pixel header and 20 pixel rows, y = 75 gives 2.25, which is row
		// 2.
		float relativeLineIndexFloat = ((float) point.getY() - this.getHeaderHeight()) / heightOfTOCEntry;

		/*
		 * If y is negative we are above line zero.
		 */
		if (relativeLineIndexFloat < 0) {
			return -1;
		}

		int relativeLineIndex = (int) relativeLineIndexFloat;
		/*
		 * Compute the TOC index using the first visible item in the
		 * lines display.
		 */
		int absoluteTOCIndex = relativeLineIndex + getScrollBar().getFirstVisibleItem();

		/*
		 * Checking to see if we have a line that is
		 * below the last line on the page.
		 */
		if (relativeLineIndexFloat >= this.getNumberVisibleItems()) {
			return -1;
		}

		/*
		 * Checking to see if we have an index that
		 * is past the last item in the whole TOC list.
		 */
		if (absoluteTOCIndex >= centralFormSetDisplayList.size()) {
			return -1;
		}

		return absoluteTOCIndex;
	}

	public void nextPage() {
		if (getScrollBar() == null) {
			return;
		}

		int numberItems = getScrollBar().getNumberItems();
		int numberVisibleItems = getScrollBar().getNumberVisibleItems();

		// The highest start index that still fills a page: 45 items with 10 visible give 35.
		int maxStartingIndex = numberItems - numberVisibleItems;

		// A list shorter than one page never pages.
		if (numberItems < numberVisibleItems) {
			return;
		}

		int numberLinesToMove = numberVisibleItems;

		// The move is capped at the last full page. From a start of 30 it moves 5, not 10, and
		// lands at 35.
		if ((this.getStartingTOCIndexForPage() + numberLinesToMove) > maxStartingIndex) {
			numberLinesToMove = maxStartingIndex - this.getStartingTOCIndexForPage();
		}

		this.setStartingTOCIndexForPage(this.getStartingTOCIndexForPage() + numberLinesToMove);
		this.selectedTOCIndex = -1;

		// The header is rebuilt so the "showing" range matches the new page.
		constructHeaderText();

		getScrollBar().update(numberLinesToMove);
		getScrollBar().updateThumb();

		repaint();
	}

	public void previousPage() {
		if (getScrollBar() == null) {
			return;
		}

		int numberLinesToMove = -(getNumberTOCEntriesPerPage());

		// The move never goes before the first item. From a start of 5 with a 10 row page, it
		// moves only 5.
		if ((this.getStartingTOCIndexForPage() + numberLinesToMove) < 0) {
			numberLinesToMove = -this.getStartingTOCIndexForPage();
		}

		this.setStartingTOCIndexForPage(this.getStartingTOCIndexForPage() + numberLinesToMove);
		this.selectedTOCIndex = -1;

		constructHeaderText();

		getScrollBar().update(numberLinesToMove);
		getScrollBar().updateThumb();

		repaint();
	}

	@Override
	public void moveVisibleItems(int numberOfLinesToMove) {
		// Positive values scroll toward the end of the list and negative values toward the start.
		Log.logIfScrollBarDebugOn("Selection page to move: %d", numberOfLinesToMove);
		if (getScrollBar() == null) {
			Log.fatal("Attempt to move visible items with a null scroll bar.");
		}

		int numberItems = getScrollBar().getNumberItems();
		// Nothing moves in an empty list.
		if (numberItems == 0) {
			return;
		}
		int firstVisibleItem = getScrollBar().getFirstVisibleItem();
		// This could be less than the max lines per item.
		int numberVisibleItems = getScrollBar().getNumberVisibleItems();

		/*
		 * The number of items showing is needed in order to get last visible item based on the
		 * scroll bar attributes.
		 */
		int numberItemsShowing = Math.min(numberItems, numberVisibleItems);
		/*
		 * A scroll bar has a maximum when its thumb is at the bottom.
		 * Then it can't move any further to the bottom.
		 */
		int lastVisibleItem = firstVisibleItem + numberItemsShowing - 1;

		int updatedLastVisibleItem = lastVisibleItem + numberOfLinesToMove;

		// Clamps at the end. With 50 items, first visible 38 and 10 showing, the last visible is
		// 47; a move of 5 would reach 52, so it is cut by 3 to 2, putting 49 at the bottom.
		if (updatedLastVisibleItem > numberItems - 1) {
			numberOfLinesToMove -= updatedLastVisibleItem - numberItems + 1;
			Log.logIfScrollBarDebugOn("Updated last visible item (%d)>= number items(%d). Number lines to move set to %d",
					updatedLastVisibleItem, numberItems, numberOfLinesToMove);
		} else if (firstVisibleItem + numberOfLinesToMove < 0) {
			numberOfLinesToMove = -firstVisibleItem;

			Log.logIfScrollBarDebugOn("Updated first visible item + number lines to move < 0. Set to %d", numberOfLinesToMove);
		}

		// The scroll bar and the page start move by the same clamped amount so they stay in step.
		getScrollBar().update(numberOfLinesToMove);
		this.setStartingTOCIndexForPage(this.getStartingTOCIndexForPage() + numberOfLinesToMove);
		constructHeaderText();

		this.repaint();
	}

	private void setUpScrollBar() {

		// An empty list has no scroll bar at all, so a bar created earlier is left unchanged until
		// the list has entries.
		if (centralFormSetDisplayList == null || centralFormSetDisplayList.size() == 0) {
			return;
		}

		int maximumNumberVisibleItems = getNumberVisibleItems();
		FevScrollBar scrollBar = this.getScrollBar();

		if (scrollBar == null) {
			this.createScrollBar(this, centralFormSetDisplayList.getTOCEntryPixelHeight(),
					maximumNumberVisibleItems, true, this.getScrollBarColor());
		}

		// Places the bar inside the right border just below the header: a 420 pixel open width, a
		// 16 pixel bar and a 2 pixel border give x = 402. openSize must already be set.
		int x = openSize.getWidth() - this.getScrollBar().getWidth() - this.getBorderStrokeWidth();
		int y = this.getHeaderHeight();
		// The item count and row height are refreshed on every call, so a reloaded list of a new
		// length is reflected.
		this.getScrollBar().setNumberItems(centralFormSetDisplayList.size());
		this.getScrollBar().setOnRight(true);
		this.getScrollBar().setItemHeightInPixels(centralFormSetDisplayList.getTOCEntryPixelHeight());
		this.getScrollBar().setPosition(x, y);
	}

	public void closeActiveSubClerkPanel(FevDataEntryFormSet dataEntryFormSet) {
		disposeSubordinatePanel(dataEntryFormSet);
	}

	// ------------------------------------------------------------------------------------------
	//							METHODS TO DISPLAY FORM SETS
	// ------------------------------------------------------------------------------------------
	public int displayFormSet(FevPoint mousePoint) {
		// Returns 0 when the point misses every row. Otherwise it returns whatever the index based
		// version returns.
		int selectedTOCIndex = getTOCIndexFromMousePoint(mousePoint);
		if (selectedTOCIndex == -1) {
			return 0;
		}

		return this.displayFormSet(selectedTOCIndex);
	}

	public FevString getFormCodeOfSelectedFormSet(FevPoint mousePoint) {
		int selectedTOCIndex = getTOCIndexFromMousePoint(mousePoint);
		// Reads the TOC directly, so the point should first be checked with isOnSelectionString.
		FevDisplayListTOC toc = centralFormSetDisplayList.getTOC();
		return toc.getFormCode(selectedTOCIndex);
	}

	/*
        If the form set is already displayed on the office
        just bring it forward, otherwise retrieve it from the central filing cabinet.
	 */
	private int displayFormSet(int selectedTOCIndex) {
		// An out of range index is logged as fatal.
		if (selectedTOCIndex < 0 || selectedTOCIndex >= centralFormSetDisplayList.size()) {
			Log.fatal("FevString index out of range " + selectedTOCIndex);
		}

		FevString selectedFormCode = centralFormSetDisplayList.getTOC().getFormCode(selectedTOCIndex);

		// A form changed elsewhere since the last load reloads the list before it is opened.
		if (checkAndRemoveFormCodeFromUpdatedList(selectedFormCode)) {
			reload();
		}

		// A displayed form set is registered under its form code as its ID, which
		// handleDisplayFormSetReply assigns.
		FevDataEntryFormSet selectedDataEntryFormSet = (FevDataEntryFormSet) getSubordinatePanelByID(selectedFormCode);

		if (selectedDataEntryFormSet != null) {
			FevLocalMain.getLocalMain().getFevOffice().moveToFrontOfCurrentLayer(selectedDataEntryFormSet);
			// The area redrawn is the panel grown by 3 pixels, so its edges are included. -1 tells
			// the caller the set was already on screen.
			FevLocalMain.getLocalMain().getFevOffice().invalidate(selectedDataEntryFormSet.getPanelRectangle().expand(3));
			return -1;
		}

		// Otherwise the display list is asked to fetch the form set, and its return value is
		// passed back.
		return centralFormSetDisplayList.get(selectedFormCode);
	}

	public ArrayList<FevClerkedPanel> handleDisplayFormSetReply(FevGetDisplayListMemberCentralRequest getDisplayListMemberRequest) {

		// Turns the reply into a form set. The requested member index is then used to find the
		// form code in the TOC.
		FevDataEntryFormSet selectedDataEntryFormSet = centralFormSetDisplayList
				.handleGetRequestReply(getDisplayListMemberRequest);
		int selectedIndex = getDisplayListMemberRequest.getRequestedMemberIndex();
		FevString selectedFormCode = centralFormSetDisplayList.getTOC().getFormCode(selectedIndex);
		// The form code becomes the panel ID so isDisplayed and getSubordinatePanelByID can find
		// this form set later.
		selectedDataEntryFormSet.setIDString(selectedFormCode);
		if (isLocked()) {
			selectedDataEntryFormSet.lockAllForms(isLocked());
		}

		// The page is resized, redrawn and its scroll bar refreshed only while it is expanded.
		if (!isIconified()) {
			this.calculateOpenSize();
			this.setFixedSize();
			this.invalidateAllOffScreenBuffers();
			constructHeaderText();
			setUpScrollBar();
		}

		// display skips a form set whose code is already shown, so a repeated reply does not add a
		// second panel.
		this.display(selectedDataEntryFormSet);

		ArrayList<FevClerkedPanel> addedPanels = new ArrayList<FevClerkedPanel>();
		addedPanels.add(selectedDataEntryFormSet);
		
		selectedDataEntryFormSet.invalidateAllOffScreenBuffers();
		
		// The new form set's clerk is made the end of the event chain, so it takes events next.
		FevLocalMain.getLocalMain().getFevEventHandler().makeClerkEndOfChain(selectedDataEntryFormSet.getFevClerk());

		return addedPanels;
	}

	public boolean isDisplayed(FevString formCode) {
		return (getSubordinatePanelByID(formCode) != null);
	}

	public boolean hasDisplayedDataEntryForms() {
		ArrayList<FevClerkedPanel> subordinatePanels = this.getSubordinatePanels();
		// Counts every subordinate panel, including ones that are not data entry form sets.
		if (subordinatePanels == null) {
			return false;
		}
		return subordinatePanels.size() > 0;
	}

	public ArrayList<FevDataEntryFormSet> getDisplayedDataEntryFormSets() {
		ArrayList<FevDataEntryFormSet> displayedDataEntryFormSets = new ArrayList<FevDataEntryFormSet>();
		ArrayList<FevClerkedPanel> subordinatePanels = this.getSubordinatePanels();
		if (subordinatePanels == null) {
			return displayedDataEntryFormSets;
		}
		for (FevClerkedPanel subordinatePanel : subordinatePanels) {
			// Subordinates of any other class are left out.
			if (!(subordinatePanel instanceof FevDataEntryFormSet)) {
				continue;
			}
			FevDataEntryFormSet dataEntryFormSet = (FevDataEntryFormSet) subordinatePanel;
			displayedDataEntryFormSets.add(dataEntryFormSet);
		}
		return displayedDataEntryFormSets;
	}

	public void display(FevDataEntryFormSet dataEntryFormSet) {

		FevString formCode = dataEntryFormSet.getFormCode();
		// Order matters: the subclass prepares the form set, it becomes a subordinate shown on the
		// office, its clerk joins the event chain, and only then is it made visible.
		if (!this.isDisplayed(formCode)) {
			prepareToDisplay(dataEntryFormSet);
			makePanelSubordinateAndDisplayOnFevOffice(dataEntryFormSet);
			dataEntryFormSet.getFevClerk().putClerkOnEventChain();
			dataEntryFormSet.setVisible(true);
		}
	}

	protected abstract void prepareToDisplay(FevDataEntryFormSet dataEntryFormSet);
	
	// -------------------------------------------------------------------------------------------------
	//	Data Entry Form creation
	// -------------------------------------------------------------------------------------------------
	public abstract FevTopLevelDataEntryForm newForm(FevPoint position,double scaleFactor);
	
	protected FevTopLevelDataEntryForm getNewTopLevelDataEntryForm() {
		FevString formType = getFormType();
		// The current DB state is given to the new form further down.
		FevDBState dbState = FevLocalMain.getLocalMain().getDBState();
		// The form is built from the latest master form for the current period.
		FevMasterForm masterForm = FevLocalMain.getLocalMain().getLatestMasterFormForPeriod(formType,
				FevLocalMain.getLocalMain().getCurrentPeriodIndex());
		FevTopLevelDataEntryForm topLevelDataEntryForm = (FevTopLevelDataEntryForm) masterForm.getNewTopLevelForm();
		topLevelDataEntryForm.setDBState(dbState);
		// Marked new here, because disallowFormRefDataEntryAndInsertContextValuesWhenNecessary
		// only inserts a code into new forms.
		topLevelDataEntryForm.setNewForm(true);

		// LOCALIZATION
		FevLocale currentLocale = FevLayoutScriptManager.getDictionaryManger().getCurrentlyActiveLocale();
		topLevelDataEntryForm.setOriginalLocale(currentLocale);
		//Set acquisition time stamp
		FevTimestampField entryTimestamp = (FevTimestampField) topLevelDataEntryForm
				.getFieldFromForm(FevFormAndFieldCharacteristics.FIELD_LABEL_ENTRY_TIMESTAMP);
		// The entry timestamp field is stamped with a new FevTimestamp when the blank form is
		// created.
		entryTimestamp.setTimestamp(new FevTimestamp());

		FevDescription entryDirectorField = (FevDescription) topLevelDataEntryForm
				.getFieldFromForm(FevFormAndFieldCharacteristics.FIELD_LABEL_ENTRY_DIRECTOR);
		FevString directorName = FevLocalMain.getLocalMain().getDirectorInfo().getDirectorName();
		FevString directorCodeString = FevLocalMain.getLocalMain().getDirectorInfo().getDirectorCode();
		// The entry director field holds the director code, one space, then the director name.
		entryDirectorField.setInternalStringValue(directorCodeString.concat(new String[] { " " }).concat(directorName));

		disallowFormRefDataEntryAndInsertContextValuesWhenNecessary(topLevelDataEntryForm);

		//	List fields that should start with an empty item showing get their first member created.
		ArrayList<FevListField> listFields = topLevelDataEntryForm.getMasterForm().getListFields();
		// List fields marked to start with an empty item get member 0 created, so that row is
		// there from the first display.
		for (FevListField listField : listFields) {
			FevString label = listField.getLabel();
			boolean startWithEmptyItemShowing = listField.getListFieldAncillaryData().isStartWithEmptyItemShowing();
			if (startWithEmptyItemShowing) {
				FevListField listFieldInDataEntryForm = (FevListField) topLevelDataEntryForm.getFieldFromForm(label);
				listFieldInDataEntryForm.getMemberCreateIfNecessary(0);
			}
		}

		return topLevelDataEntryForm;
	}

	//	If this is a scoped list, the new form gets the context form code either in its
	//	code field or in the referencing form ref, which is then closed to data entry.
	public void disallowFormRefDataEntryAndInsertContextValuesWhenNecessary(FevTopLevelDataEntryForm topLevelDataEntryForm) {
		// Needs the display list. A list with no reference location is not scoped, and the form is
		// returned as it was.
		FevReferenceLocation referenceLocation = this.centralFormSetDisplayList.getReferenceLocation();
		if (referenceLocation == null) {
			return;
		}
		
		// This condition is true when the list has a scoping location and
		// the scoping location is a code location.
		// The context value is inserted into the code field and locked
		// so that the User does not have to type it.
		if (referenceLocation.isLocationSubComponentOfCodeField()) {
			// Only new forms get the context code. For a context code of length 4, the edit state
			// starts at 4 and the locked range is 4.
			if (topLevelDataEntryForm.isNewForm()) {
				FevCode codeField = topLevelDataEntryForm.getFevCodeField();
				FevString codeContextValue = this.getExecutionContext().getContextFormCode();
				codeField.setValue(codeContextValue);
				int codeContextValueLength = codeContextValue.length();
				codeField.setFieldEditState(new FevFieldEditState(codeContextValueLength));
				codeField.setLockedRange(codeContextValueLength);
			}
			return;
		}
		
		// Otherwise the location names a form ref. It is pointed at the context form and closed to
		// data entry.
		FevFormRef formRef = topLevelDataEntryForm.getFormRefInForm(referenceLocation);
		formRef.setCodeOfReferencedDataEntryForm(getExecutionContext().getContextFormCode());
		formRef.setDataEntryAllowed(false);
	}

	// ------------------------------------------------------------------------------------------
	//							GRAPHICS AND TEXT
	// ------------------------------------------------------------------------------------------
	public int getBorderStrokeWidth() {
		return BORDER_STROKE_WIDTH;
	}

	/**
	 * Each color and fill getter below returns the built-in default unless a contents variety is
	 * set, in which case the variety's value replaces it.
	 */
	public FevColor getThemeColor() {
		FevColor color;
		color = FevColor.getDataEntryFormPageHeaderColor();
		if (this.listContentsVariety != null) {
			color = this.listContentsVariety.getThemeColor();
		}
		return color;
	}

	public FevColor getHeaderColor() {
		FevColor color;
		color = FevColor.getDataEntryFormPageHeaderColor();
		if (this.listContentsVariety != null) {
			color = this.listContentsVariety.getHeaderFill().getColor();
		}
		return color;
	}

	public FevColor getScrollBarColor() {
		FevColor color;
		color = FevColor.getDataEntryFormPageHeaderColor();
		if (this.listContentsVariety != null) {
			color = this.listContentsVariety.getScrollBarColor();
		}
		return color;
	}

	public FevFill getBackgroundFill() {

		FevFill fill = new FevFill(FevColor.getDataEntryFormBackgroundColor());
		if (this.listContentsVariety != null) {
			fill = this.listContentsVariety.getBackgroundFill();
		}
		return fill;
	}

	@Override
	public FevFont getHeaderFont() {
		if (this.listContentsVariety != null) {
			return this.listContentsVariety.getHeaderFont();
		}
		return super.getHeaderFont();
	}

	public FevFill getIconFill() {
		// A fill of the theme color, used for both the normal icon and the drop-ready icon.
		return new FevFill(true, this.getThemeColor(), 0, null, null);
	}

	@Override
	public FevFont getButtonFont() {
		if (listContentsVariety != null) {
			return listContentsVariety.getButtonFont();
		}
		// Without a variety, buttons use the bold sans serif font in the theme color.
		return FevFont.getFormeverBoldSansSerifFont().getCopyWithChangedColor(this.getThemeColor());
	}

	public FevColor getButtonColor() {
		if (listContentsVariety != null) {
			return listContentsVariety.getButtonColor();
		}
		return FevColor.Color_Fev_White;
	}

	public int getNumberVisibleItems() {
		int numberVisibleItems;
		// Defaults to as many rows as fit in 400 pixels: a 20 pixel row gives 20. The description
		// height must be above zero.
		numberVisibleItems = 400 / this.contentsDescriptionExpression.getPixelSize().getHeight();
		if (this.listContentsVariety != null) {
			numberVisibleItems = this.listContentsVariety.getNumberVisibleItems();
		}
		return numberVisibleItems;
	}

	@Override
	public void paintFevPanel(FevG2D g2D) {
		// The state is pushed and popped so settings changed while drawing do not leak to the
		// caller.
		g2D.pushState();

		this.drawOpenSelectionPage(g2D);

		g2D.popState();
	}

	@Override
	protected void paintHeader(FevG2D g2D, FevColor headerColor) {
		Log.logIfWidgetDebugOn("Widget panel %s paint header", this);
		// Fills the full width to the header height, with stripes added only when the panel has a
		// grab bar.
		g2D.fillRect(headerColor, 0, 0, this.getWidth(), this.getHeaderHeight());
		if (this.hasGrabBar()) {
			this.paintStripes(g2D);
		}

	}

	/**
	 * Draws the header text lines and the visible entries of the list.
	 */
	private void drawOpenSelectionPage(FevG2D g2D) {
		// Fill the header
		this.paintHeader(g2D, this.getHeaderColor());

		FevFont font;
		if (this.onPageChain()) {
			font = selectedFont;
		} else {
			font = normalFont;
		}

		// Header lines are stacked one header font height apart, starting at the header title y.
		if (headerTextLines != null) {
			for (int i = 0; i < headerTextLines.size(); i++) {
				FevString headerLine = headerTextLines.get(i);
				g2D.drawString(headerLine, this.getHeaderFont(), LEFT_MARGIN, this.getHeaderFont().getHeight() * i
						+ this.getHeaderTitleY());
			}
		}

		font = normalFont;
		if (centralFormSetDisplayList != null) {

			FevDisplayListTOC TOC = centralFormSetDisplayList.getTOC();

			// draw the visible TOC entries, or the empty list message
			if (TOC != null) {
				// Rows start right below the header. An empty list shows the empty list message in
				// their place.
				float startY = this.getHeaderHeight();

				if (TOC.size() == 0) {
					FevString s = FevLayoutScriptManager.getMessageText(this.getMessageLayoutID(),
							"EmptyDataFormSelectionMessage");
					g2D.drawString(s, font, LEFT_MARGIN, font.getHeight() + startY);
				} else {
					
					// Drawing stops at the page end or the list end. A start of 40 with 20 per
					// page and 50 items draws entries 40 to 49.
					int maxIndex = Math.min(this.getStartingTOCIndexForPage() + this.getNumberTOCEntriesPerPage(),
							centralFormSetDisplayList.getTOC().size());

					float y = startY;
					for (int TOCIndex = this.getStartingTOCIndexForPage(); TOCIndex < maxIndex; TOCIndex++) {
						FevTextBlock textBlock = centralFormSetDisplayList.getTOC().getDescriptionTextBlock(TOCIndex);
						textBlock.setIterationCount(TOCIndex);
						textBlock.draw(g2D, this.getBorderStrokeWidth(), y);
						// Each row advances by its own text block height, so blocks of different
						// heights do not overlap.
						y += textBlock.getSizeInPixels().getHeight();
					}
				}

			}
		}
	}

	@Override
	public boolean onOpaqueArea(int x, int y) {
		// Open pages count every point within their bounds as opaque; any other state counts every
		// point.
		if (this.getState() == FevClerk.STATE_OPEN) {
			return (0 <= x && x <= getWidth()) && (0 <= y && y <= getHeight());
		}
		return true;
	}

	@Override
	public String toString() {
		return "DataEntryFormSetSelectionPage: " + getFormName();
	}

	//------------------------------------------------------------------------------------------
	//								MEMOS
	//------------------------------------------------------------------------------------------
	public static FevString getStaticMessageScript() {
		// Each call returns a new FevString built from the script.
		return new FevString(MESSAGE_SCRIPT);
	}

	/**
	 * Must match the layout name in MESSAGE_SCRIPT, since every message lookup on the page uses
	 * this ID.
	 */
	public static String getMessageLayoutID() {
		return "DataFormSetSelectionPageMessages";
	}

	/**
	 * Memo layout returned, wrapped in a new FevString, by
	 * getStaticMemoScriptCannotViewAnotherDirectorForm.
	 */
	public static String MEMO_SCRIPT_NO_AUTH_FOR_VIEWING_ANOTHER_DIRECTOR_FORM = "^layout:cannotViewAnotherDirectorForm^"
			+ "^view:memo^"
			+ "^group:body:indent;3:backgroundColor;transparent^\n"
			+ "To:      ^Director:DirectorName:Salutation^ \n"
			+ "From:    ^Vemp:vempDepartment:random:Filing Department^ \n"
			+ "Subject: Request to view another Director's Director Form\n\n"
			+ "We apologize, but your Executive Director has not authorized\n"
			+ "you to view this Director form.  \n\n"
			+ "Please contact your Executive Director if you need access.\n"
			+ "^/group^"
			+ "^/view^"
			+ "^/layout^";

	/**
	 * Memo layout returned, wrapped in a new FevString, by
	 * getStaticMemoScriptCannotViewExecutiveDirectorForm.
	 */
	public static String MEMO_SCRIPT_NO_AUTH_FOR_VIEWING_EXECUTIVE_DIRECTOR_FORM = "^layout:cannotViewExecutiveDirectorForm^"
			+ "^view:memo^"
			+ "^group:body:indent;3:backgroundColor;transparent^"
			+ "To  : ^Director:DirectorName:Salutation^ \n"
			+ "From: ^Vemp:vempDepartment:random:Filing Department^ \n"
			+ "Subject: Request to view the Executive Director's Director Form\n\n"
			+ "We apologize, but only the Executive Director can view \n"
			+ "the Executive Director's Director form.\n"
			+ "^/group^"
			+ "^/view^"
			+ "^/layout^";


	public static FevString getStaticMemoScriptOnlyEDCanCreateNewDirector() {
		return new FevString(MEMO_SCRIPT_ONLY_ED_CAN_CREATE_NEW_DIRECTOR);
	}

	public static FevString getStaticMemoScriptCannotViewAnotherDirectorForm() {
		return new FevString(MEMO_SCRIPT_NO_AUTH_FOR_VIEWING_ANOTHER_DIRECTOR_FORM);
	}

	public static FevString getStaticMemoScriptCannotViewExecutiveDirectorForm() {
		return new FevString(MEMO_SCRIPT_NO_AUTH_FOR_VIEWING_EXECUTIVE_DIRECTOR_FORM);
	}

	//------------------------------------------------------------------------------------------
	//							CONTEXT SENSITIVE HELP
	//------------------------------------------------------------------------------------------
	public static String MEMO_SCRIPT_DATA_ENTRY_FORM_SET_SELECTION_PAGE_CONTEXT_HELP = 
			"^layout:DataEntryFormSetSelectionPageContextHelp^"
			+ "^view:memo^"
			+ "^group:body:indent;3:backgroundColor;transparent^\n"
			+ "^group:helpMemoIconifiedGroup^This is a data entry form selection widget for the data entry forms ~form name~ "
			+ "It is presently iconified.\n"
			+ "You can expand it by double clicking or by zooming it out.\n"
			+ "While it is iconified you can drag it with either the left or right mouse buttons.\n\n"
			+ "For further information about its use, expand this and ~ALT_KEY~-click it.\n"
			+ "^/group^"
			+ "^group:helpMemoNotIconifiedGroup^This is the data entry form selection widget. You use it to create new forms \n"
			+ "of type ~form name~ with the 'GET BLANK FORM' button. \n\n"
			+ "Alternatively you can edit existing data entry forms by clicking on their name in the list.\n\n"
			+ "When you create or edit a Data Entry Form the data entry form will appear and you can\n"
			+ "enter data into the fields and then file it.\n\n"
			+ "^group:DirectorFormGroup^"
			+ "^group:helpMemoCloudGroup^"
			+ "This form is a Director form which is a special form in Formever. It is a built in form in that\n"
			+ "every Formever system has one. \n\n\n"
			+ "^/group^"
			+ "^group:helpMemoFreeModeGroup^"
			+ "This form is a Director form which is a special form in Formever. It is a built-in form in that\n"
			+ "every Formever system has.\n\n"
			+ "Presently you are using Formever in the single-Director free mode.\n\n"
			+ "In this mode you can only have one Director so if you click on the 'GET BLANK FORM' button\n"
			+ "you will a memo informing you of this.\n\n\n"
			+ "In this mode the Director form can be used to change the name and the initials of the Executive\n"
			+ "Director, your salutation(which is used to address you in some memo formats), and your time zone.\n"
			+ "^/group^"
			+ "^/group^"			
			+ "^group:DirectorGroupFormGroup^"
			+ "^group:helpMemoCloudGroup^"
			+ "This form is a Director Group form which is a special form in Formever. It is a built in form in that\n"
			+ "every Formever system has. Presently you are working under the cloud account ~account name~.\n"
			+ "You can add Director Groups and assign Directors to them.  \n"
			+ "Each Director Group controls what DataEntry forms are seen by the members of that Group.\n"
			+ "The Director Group also assigns permissions to members of the Group. You can restrict groups\n"
			+ "from designing forms and control the viewing or changing of Director forms.\n\n\n"
			+ "^/group^"
			+ "^group:helpMemoFreeModeGroup^"
			+ "This form is a Director Group form which is a special form in Formever. It is a built in form in that\n"
			+ "every Formever system has. \n\n"
			+ "You are currently in single director free mode. In this mode there is only one Director Group (001).\n"
			+ "The Director Group specifies which forms are available to a Director. In this mode you use it\n"
			+ "to customize the selection lists.\n\n"
			+ "You can format the information that summarizes every form in\n"
			+ "the selection list of forms. To do this open the Default Director Group and go to the back of the form.\n"
			+ "There you can see all of the selection lists. You can customize the summary formats and you\n"
			+ "can add more selection lists if you want some variations on lists of existing forms.\n\n"
			+ "^/group^"
			+ "^/group^"			
			+ "^/group^"			
			+ "^/group^"			
			+ "^/view^"
			+ "^/layout^";

	@Override
	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
		// Decides which help memo groups are shown: the director form group only for director
		// lists, and the director group form group only for director group lists. All other groups
		// are left to the superclass.
		if (groupID.equalsIgnoreCase("DirectorFormGroup")) {
			return (this.getFormType().equals(FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE));
		}

		if (groupID.equalsIgnoreCase("DirectorGroupFormGroup")) {
			return (this.getFormType().equals(FevFormAndFieldCharacteristics.DIRECTOR_GROUP_FORM_TYPE));
		}

		return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
	}

	@Override
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
		// Fills the ~form name~ and ~list title~ proxies of the help memo, ignoring case. Other
		// proxies are left to the superclass.
		if (proxyName.equalsIgnoreCase("~form name~")) {
			return this.getFormName();
		}

		if (proxyName.equalsIgnoreCase("~list title~")) {
			return this.listTitle;
		}
		return super.getProxyFromLayoutableObject(parseContext, proxyName);
	}

	public static FevString getStaticMemoDataEntryFormSetSelectionPageContextHelp() {
		return new FevString(MEMO_SCRIPT_DATA_ENTRY_FORM_SET_SELECTION_PAGE_CONTEXT_HELP);
	}

	@Override
	public String getHelpMemoID() {
		// Must match the layout name of the context help memo script.
		return "DataEntryFormSetSelectionPageContextHelp";
	}

	public int getStartingTOCIndexForPage() {
		return startingTOCIndexForPage;
	}

	public void setStartingTOCIndexForPage(int startingTOCIndexForPage) {
		// -1 is replaced by 0 and logged as fatal. Other values, including other negatives, are
		// stored as given.
		if (startingTOCIndexForPage == -1) {
			startingTOCIndexForPage = 0;
			Log.fatal("Invalid staring TOC Index.");
		}
		this.startingTOCIndexForPage = startingTOCIndexForPage;
	}

	public void handleSavedFormNotification(FevTopLevelDataEntryForm topLevelDataEntryForm) {
		// Passed on only once the display list exists; before that the notice is dropped.
		if (centralFormSetDisplayList != null)
		centralFormSetDisplayList.handleSavedFormNotification(topLevelDataEntryForm);
	}

	public void handleSavedFormNotificationEvent(FevFormChangedEvent fevFormChangedEvent) {
		// A red reload button signals changed forms until reload resets its font. The recorded
		// code makes the next selection of that form reload the list first.
		reloadListButton.setTextFontColor(FevColor.getInkColorRed());
		this.addFormCodeToUpdatedList(fevFormChangedEvent.getFormCode());
		invalidateAllOffScreenBuffers();
	}

}
