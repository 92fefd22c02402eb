/*
 * Shows a desktop widget for creating fiscal years and browsing the ones that exist. Its content
 * comes from a layout script, and the callback overrides in this class answer that script's
 * groups, choices, proxies and list. A proposed year is defined by a starting date and a month
 * count, and every edit to either recomputes the proposed name. Filing turns the proposal into one
 * fiscal-year form, period forms (each month plus a year-start and a year-end period) and one day
 * form per day, all handed to a filing assignment. The startup, create-mode and waiting flags are
 * set by click handlers and read by group visibility, and refresh rebuilds rows and buttons after
 * the calendar changes.
 */
package com.lanrevel.fevgdi.calendar;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.fev.fevatomic.FevDateField;
import com.lanrevel.fev.fevatomic.fevchoice.FevChoice;
import com.lanrevel.fev.fevatomic.fevcode.FevDayNumber;
import com.lanrevel.fev.fevatomic.fevcode.FevFiscalYearNumber;
import com.lanrevel.fev.fevatomic.fevcode.FevPeriodNumber;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fev.fevcalendar.FevCalendarDateInterval;
import com.lanrevel.fev.fevcalendar.FevDate;
import com.lanrevel.fev.fevcalendar.FevFiscalCalendar;
import com.lanrevel.fev.fevcalendar.FevFiscalYearRef;
import com.lanrevel.fev.fevcalendar.FevGregorianCalendar;
import com.lanrevel.fev.fevforms.FevCalendarDataEntryForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.calendar.FevCalendarWidgetClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.event.fevevent.FevButtonPushEvent;
import com.lanrevel.fevgdi.fevguicomponent.button.FevTextButton;
import com.lanrevel.fevgdi.fevguicomponent.button.FevVectorIconButton;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevVectorIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.customvectoricons.FevCloseXVectorIcon;
import com.lanrevel.fevgdi.fevguicomponent.scrollbar.FevScrollBar;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIListState;
import com.lanrevel.fevgdi.layout.layoutable.FevWidgetPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class FevCalendarWidget extends FevWidgetPanel {

	/**
	 * Scale limits and iconification settings passed to the panel in the constructor; scales below
	 * ICONIFICATION_SCALE_BOUNDARY are handled by the panel's iconification logic.
	 */
	public static final double STARTING_SCALE_FACTOR = 0.2;
	public static final double MINIMUM_SCALE_FACTOR = 0.03;
	public static final double MAXIMUM_SCALE_FACTOR = 1.15;
	public static final double ICONIFICATION_SCALE_BOUNDARY = 0.4;
	public static final double ICONIFIED_SCALE_FACTOR = 0.1;
	public static final double MAXIMIZED_SCALE_FACTOR = 0.5;

	/**
	 * Nominal content size in pixels; setFixedSize adds 40 to the width and a margin plus header
	 * to the height.
	 */
	private static final int WIDTH = 800;
	private static final int HEIGHT = 500;
	private static final int BORDER_STROKE_WIDTH = 20;
	private static final int BUTTON_GAP = 10;

	/**
	 * Button IDs given to the header buttons; the finish button carries POST_FISCAL_YEAR, so
	 * events sent through sendFinishButtonPushEvent arrive at the clerk with that ID.
	 */
	public static final int MOVE_STARTING_DATE_BACK = 100;
	public static final int MOVE_STARTING_DATE_FORWARD = 101;

	public static final int MOVE_ENDING_DATE_BACK = 200;
	public static final int MOVE_ENDING_DATE_FORWARD = 201;

	public static final int POST_FISCAL_YEAR = 300;

	public static final int CLOSE_BUTTON_ID = 9879;
	private static final int CLOSE_BUTTON_PADDING = 3;

	protected static final int PERIOD_START_LINE = 40;
	protected static final int PERIOD_INDENT = 28;

	public static final int DEFAULT_NUMBER_MONTHS_IN_FISCAL_YEAR = 12;
	/**
	 * Upper bound checked while generating day forms for a single period; exceeding it is logged
	 * as fatal.
	 */
	private static final int MAX_DAYS_IN_PERIOD = 100;

	public static final FevString CALENDAR_WIDGET_ID = new FevString("CALENDAR WIDGET");

	private static final FevGregorianCalendar gregorianCalendar = FevGregorianCalendar.fevGregorianCalendar;

	/**
	 * True while no fiscal year exists yet; it selects the first-year group, the naming rule and
	 * how the starting date is initialised.
	 */
	private boolean systemStartup;
	/**
	 * First day of the proposed fiscal year; moved a month at a time by the start buttons and read
	 * by getPeriodIntervalsForNewFiscalYear.
	 */
	private FevDate startingDate;
	/**
	 * Month count of the proposed fiscal year, kept between 1 and 18 by the two ending-date
	 * methods.
	 */
	private int numberPeriodsInFiscalYear = DEFAULT_NUMBER_MONTHS_IN_FISCAL_YEAR;

	/**
	 * Cached proposed name, recomputed after every change to startingDate or
	 * numberPeriodsInFiscalYear.
	 */
	protected FevString fiscalYearName;

	private FevFiscalYearRef fiscalYearRef;

	private FevTextButton finishButton;
	private FevTextButton nextStartingMonthButton;
	private FevTextButton previousStartingMonthButton;
	private FevTextButton nextEndingMonthButton;
	private FevTextButton previousEndingMonthButton;
	private FevVectorIconButton closeButton;
	public static final float BUTTON_TEXT_SCALE_FACTOR = 3;
	private FevString calendarErrors;
	/**
	 * Parallel to calendarWidgetFiscalYears, one flag per row, set when a row is clicked and read
	 * by isEditMode; both lists are rebuilt together so their indexes stay aligned.
	 */
	private ArrayList<Boolean> listOpsDisplayedFlags;
	private ArrayList<FevCalendarWidgetFiscalYear> calendarWidgetFiscalYears;
	private boolean expanded;

	/**
	 * True between clicking "Create next fiscal year" and either creating or cancelling; it swaps
	 * the creation panel in for the choice and display groups.
	 */
	private boolean createMode = false;

	/**
	 * Set when a creation request is sent so the layout shows only the wait message; refresh
	 * clears it.
	 */
	private boolean waiting = false;

	private FevParseContext parseContext;

/**
 * Group names, choice IDs, ~proxy~ names and the FiscalYearList list in this script are matched by
 * the visibility, choice, proxy and list callbacks below, so renaming any of them here needs the
 * matching string changed there too.
 */
private static final String LAYOUT_SCRIPT = 
	
	"^layout:CalendarWidgetLayout^" +
	"^view:init^" +
	"^group:marginGroup:indent;10:backgroundColor;transparent" +
			"^\n\n\n\n\n\n\n\n" +
	"^group:waitingGroup^ THE OPERATION IS IN PROGRESS - PLEASE WAIT^/group^" +
	"^group:notWaitingGroup^" +
	"^group:FirstFiscalYearGroup^\n" +
	"This is a new FORMEVER system.\n" +
	"You need to create at least one fiscal year. \n\n" +
	"^choice:selectFYNamingOption:" + 
			"Name fiscal years based on first month;Name fiscal year based on last month" + 
			"^" +
	"\n\n" +
	"  Starting calendar month: ~startingCalendarMonth~  " +
			"^choice:makeStartEarlier:Make earlier" + 
			"^\n" +
	"                                  " +
	"^choice:makeStartLater:Make later" + 
			"^\n\n" +
	"  Number of months:        ~numberMonths~     ^choice:decreaseNumberPeriods:Decrease" + 
			"^\n" +
	"                                  " +
	"^choice:increaseNumberPeriods:Increase" + 
			"^   \n\n" + 
	"^choice:createFirstFiscalYear:CREATE FIRST FISCAL YEAR" +
			"^     " +
	"^/group^" +
	"^group:SubsequentFiscalYearGroup^" +
	"^group:FiscalYearCreationChoiceGroup^" +
	"                                     ^choice:createNextFiscalYear:Create next fiscal year" + 
			"^" +
	"^/group^" +
	"^group:createNextFiscalYearGroup^\n\n\n\n" +
	"  Number months in next fiscal year: ~numberMonths~ " +
			"^choice:decreaseNumberPeriods:Decrease" + 
			"^\n" +
	"                                        " +
	"^choice:increaseNumberPeriods:Increase" + 
			"^   \n\n" +
 	"  The fiscal year being created starts in : ~startingCalendarMonth~ \n" +
 	"                                            has ~numberMonths~ months\n\n" + 
	"  ^choice:actualCreateNextFiscalYear:Create fiscal year as defined" + 
			"^\n\n" +	
	"  ^choice:cancel:Cancel creation" + 
			"^" +	
	"^/group^" +
	"^group:DisplayGroup^^List:FiscalYearList" + 
			"^" +
	"^each^\n" + 
	"          ^choice:expandFiscalYear:\u25ba;\u25bc" + 
			"^ " +
	"^listItem^^/each^^/list^^/group^^/group^^/group^^/group^^/view^^/layout^";
	
	/**
	 * Builds the widget in a fixed order: header styling, clerk, size, scale limits, fiscal-year
	 * rows, header buttons and parse context, then the final size and a hidden scroll bar.
	 */
	public FevCalendarWidget(FevClerkedPanel parent, boolean systemStartup){
		super(parent);
		// Header font is the bold sans-serif font in the header font colour, enlarged by
		// BUTTON_TEXT_SCALE_FACTOR.
		FevFont headerFont = FevFont.getFormeverBoldSansSerifFont().
				getCopyWithChangedColor(FevColor.getCalendarWidgetPageHeaderFontColor());
		headerFont = headerFont.getCopyWithChangedScaleFactor(BUTTON_TEXT_SCALE_FACTOR);
		this.setHeaderFont(headerFont);
		
		setUpIcon("icon_calendar", FevColor.getCalendarWidgetPageHeaderColor(), getMessageLayoutID() );

		// The clerk is installed before the buttons are created because setUpButtons passes
		// getFevClerk() to every button.
		FevCalendarWidgetClerk clerk = new FevCalendarWidgetClerk(this);
		this.setFevClerk(clerk);
		
		setFixedSize();
		
		this.setOpaque(true);
		this.setBackgroundColor(FevColor.getCalendarWidgetBackgroundColor());
		highlight( false );
		this.setBorderStroke(new FevStroke(BORDER_STROKE_WIDTH, FevColor.getCalendarWidgetPageHeaderColor()));
		
		this.setScaleFactor(STARTING_SCALE_FACTOR);
		this.setMinimumScaleFactor(MINIMUM_SCALE_FACTOR);
		this.setMaximumScaleFactor(MAXIMUM_SCALE_FACTOR);
		this.setIconificationScaleBoundary(ICONIFICATION_SCALE_BOUNDARY);
		this.setIconifiedScaleFactor(ICONIFIED_SCALE_FACTOR);
		this.setMaximizedScaleFactor(MAXIMIZED_SCALE_FACTOR);
		
		this.setIDString(CALENDAR_WIDGET_ID);
		// systemStartup is assigned before the three setUp calls because each of them branches on
		// it.
		this.systemStartup = systemStartup;

		setUpCalendarWidgetFiscalYears();
		setUpButtons();
		setUpParseContext();
		
		// Line count for the scroll bar, taken from the nominal height in characters minus 5.
		int numberLinesOnCalendarWidget = getSizeInNominalCharacters().getHeight() - 5;
		
		this.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_OPEN);
		// Sized again now that the close button exists, so setFixedSize can place it against the
		// right edge.
		setFixedSize();
		becomingIconified();
		
		createScrollBar(this, numberLinesOnCalendarWidget, 
				FevColor.getCalendarWidgetPageHeaderColor());
		FevScrollBar scrollBar = getScrollBar();
		scrollBar.setVisible(false);
		
		this.setVisible(true);
	}
	
	public void setWaiting(boolean waiting){
		this.waiting = waiting;
	}
	
	/**
	 * Rebuilds the row list and the parallel flag list from the fiscal calendar, one row per
	 * fiscal-year reference in calendar order with its flag false; at startup both stay empty.
	 */
	public void setUpCalendarWidgetFiscalYears(){
		this.calendarWidgetFiscalYears = new ArrayList<FevCalendarWidgetFiscalYear>();
		listOpsDisplayedFlags = new ArrayList<Boolean>();
		
		if (systemStartup){
			return;
		}
		
		FevFiscalCalendar fiscalCalendar = FevCommonMain.returnFevFiscalCalendar();
		this.calendarWidgetFiscalYears = new ArrayList<FevCalendarWidgetFiscalYear>();
		this.listOpsDisplayedFlags = new ArrayList<Boolean>();
		
		ArrayList<FevFiscalYearRef> fiscalYearRefs = fiscalCalendar.getFiscalYearRefs();
		for (FevFiscalYearRef fevFiscalYearRef : fiscalYearRefs) {
			FevCalendarWidgetFiscalYear calendarWidgetFiscalYear =
					new FevCalendarWidgetFiscalYear(this, fevFiscalYearRef);
			this.calendarWidgetFiscalYears.add(calendarWidgetFiscalYear);
			this.listOpsDisplayedFlags.add(false);
		}		
	}
	
	public boolean isSystemStartup(){
		return systemStartup;
	}

	/**
	 * Width is fixed at WIDTH + 40. Height grows only when the text lines need it. For example,
	 * with 3 fiscal years, a longest year of 14 periods and a 16-pixel font: 25 lines need 400
	 * pixels, which is below HEIGHT, so height is 500 + 20 + header height.
	 */
	@Override
	public void setFixedSize() {
		FevDimension size;
		if (systemStartup){
			int width = WIDTH + 40;
			int height = HEIGHT + 20 + getHeaderHeight();
			size = new FevDimension( width, height );
		} else {
            int width = WIDTH + 40;
            FevFiscalCalendar fiscalCalendar = FevCommonMain.returnFevFiscalCalendar();
            int numberFiscalYears = fiscalCalendar.getNumberFiscalYearsInCalendar();
            int maxNumberAccountingPeriodsInAFiscalYear = 
            		fiscalCalendar.getMaximumPeriodsInFiscalYear();
            // One line per fiscal year and per period of the longest fiscal year, plus 8 fixed lines.
            // The widget only grows beyond its normal height when those lines need more room.
            int numberLines = numberFiscalYears + maxNumberAccountingPeriodsInAFiscalYear + 8;
            int requiredHeight = (int) (numberLines * getFont().getHeight());
            int height;
            if (HEIGHT < requiredHeight){
            	height = requiredHeight + 20 + getHeaderHeight();
            } else {
            	height = HEIGHT + 20 + getHeaderHeight();
            }
			size = new FevDimension(width, height);			
		}
		setSize(size);
		
		// The close button is null on the first call from the constructor, so only later calls
		// reposition it.
		if (closeButton != null){
			closeButton.setPosition(
					getWidth() - closeButton.getScaledWidth() - CLOSE_BUTTON_PADDING, 0);
		}
	}

	/**
	 * Creates the header buttons left to right, advancing x by each width plus BUTTON_GAP, and
	 * also resets startingDate, fiscalYearRef and the cached name, so refresh calls it to
	 * re-derive the proposal from the current calendar.
	 */
	private void setUpButtons() {
		int x = BORDER_STROKE_WIDTH;
		FevFont buttonFont = FevFont.getFormeverBoldSansSerifFont().
				getCopyWithChangedColor(FevColor.getCalendarWidgetPageHeaderButtonFontColor());

		FevString finishButtonLabel;
		if (systemStartup){
			finishButtonLabel = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), 
					"FirstTimeFiscalYearButtonText");
			// At startup the proposal starts on the first day of the year of a newly constructed
			// FevDate.
			startingDate = FevGregorianCalendar.fevGregorianCalendar.getFirstDayInYear(new FevDate());
		} else {
			finishButtonLabel = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), 
					"FileFiscalYearButtonText");
			// Otherwise the proposal starts on the day after the last existing fiscal year ends.
			startingDate = FevCommonMain.returnFevFiscalCalendar().
					getDateOfFirstDayAfterAllFiscalYears();
		}
		finishButton = new FevTextButton( this, finishButtonLabel, 
								FevColor.getCalendarWidgetPageHeaderButtonColor(), 
								null, getFevClerk());
		finishButton.setButtonID( POST_FISCAL_YEAR );
		finishButton.setTextFont(buttonFont);
		finishButton.setPosition(x, getHeaderButtonY());
		x = x +  finishButton.getWidth() + BUTTON_GAP; 
		// Every text button is created hidden; the layout script's choices drive the user actions,
		// while finishButton still acts as the event source for sendFinishButtonPushEvent.
		finishButton.setVisible(false);
		
		
		previousStartingMonthButton = new FevTextButton( this, 
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "MoveStartingDateBackButtonText"), 
				FevColor.getCalendarWidgetPageHeaderButtonColor(), null, getFevClerk());
		previousStartingMonthButton.setButtonID(MOVE_STARTING_DATE_BACK);
		previousStartingMonthButton.setTextFont(buttonFont);
		previousStartingMonthButton.setPosition(x, getHeaderButtonY());
		previousStartingMonthButton.setVisible(false);
		x = x +  previousStartingMonthButton.getWidth() + BUTTON_GAP; 
		
		nextStartingMonthButton = new FevTextButton( this, 
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "MoveStartingDateForwardButtonText"), 
				FevColor.getCalendarWidgetPageHeaderButtonColor(), null, getFevClerk());
		nextStartingMonthButton.setButtonID(MOVE_STARTING_DATE_FORWARD);
		nextStartingMonthButton.setTextFont(buttonFont);
		nextStartingMonthButton.setPosition(x, getHeaderButtonY());
		nextStartingMonthButton.setVisible(false);
		x = x +  nextStartingMonthButton.getWidth() + BUTTON_GAP; 
			
		if (systemStartup){
			previousStartingMonthButton.setVisible(false);
			nextStartingMonthButton.setVisible(false);
		} else {
			FevFiscalCalendar fiscalCalendar = FevCommonMain.returnFevFiscalCalendar();
			startingDate = fiscalCalendar.getDateOfFirstDayAfterAllFiscalYears();
			// Reference to the year that follows the last one in the calendar, i.e. the year being
			// proposed.
			fiscalYearRef = fiscalCalendar.getNextFiscalYear(fiscalCalendar.getLastFiscalYearRef());
		}
		
		
		previousEndingMonthButton = new FevTextButton( this, 
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "MoveEndingDateBackButtonText"), 
				FevColor.getCalendarWidgetPageHeaderButtonColor(), null, getFevClerk());
		previousEndingMonthButton.setButtonID(MOVE_ENDING_DATE_BACK);
		previousEndingMonthButton.setTextFont(buttonFont);
		previousEndingMonthButton.setPosition(x, getHeaderButtonY());
		x = x +  previousEndingMonthButton.getWidth() + BUTTON_GAP; 
		previousEndingMonthButton.setVisible(false);

		nextEndingMonthButton = new FevTextButton( this, 
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "MoveEndingDateForwardButtonText"), 
				FevColor.getCalendarWidgetPageHeaderButtonColor(), null, getFevClerk());
		nextEndingMonthButton.setButtonID(MOVE_ENDING_DATE_FORWARD);
		nextEndingMonthButton.setTextFont(buttonFont);
		nextEndingMonthButton.setPosition(x, getHeaderButtonY());
		nextEndingMonthButton.setVisible(false);
		
		// Computed after startingDate is set above, since the name is derived from the proposed
		// period intervals.
		fiscalYearName = getFiscalYearName();
		
		FevVectorIcon buttonIcon = new FevCloseXVectorIcon( this, new FevFill(new FevColor(0, 0, 0, 0)),
				FevColor.Color_Fev_White );
		buttonIcon.setBackgroundFill(new FevFill(FevColor.getReportSelectorPageHeaderColor()));
		closeButton = new FevVectorIconButton( this, buttonIcon, getFevClerk(), null);
		closeButton.setScaleFactor(0.60f);
		closeButton.setVisible(true);
		closeButton.setBackgroundColor(FevColor.getCalendarWidgetPageHeaderColor());
		closeButton.setButtonID(CLOSE_BUTTON_ID);
		closeButton.setOpaque(false);
		closeButton.setVisible(true);
		closeButton.setPosition(getWidth() - closeButton.getScaledWidth() - 
				CLOSE_BUTTON_PADDING, 0);
	}
	
	/**
	 * Routes a push of the hidden finish button through the clerk, so the request to file the
	 * fiscal year takes the same event path a real button click would.
	 */
	private void sendFinishButtonPushEvent(){
		FevButtonPushEvent buttonPushEvent = new FevButtonPushEvent( finishButton );
        getFevClerk().processEvent(buttonPushEvent);
	}

	/**
	 * Rebuilds rows and buttons after the calendar changes while preserving which fiscal year and
	 * which of its periods were expanded. Expansion is restored by list position, so it reapplies
	 * to whatever year now sits at that index.
	 */
	public void refresh(){
		int expandedFiscalYear = -1;
		int expandedAccountingPeriod = -1;
		
		for (int i = 0; i < calendarWidgetFiscalYears.size(); i++) {
			FevCalendarWidgetFiscalYear calendarWidgetFiscalYear = calendarWidgetFiscalYears.get(i);
			if (calendarWidgetFiscalYear.isExpanded()){
				expandedFiscalYear = i;  // this assumes only one fiscal year open max
				break;
			}
		}
		if (expandedFiscalYear >= 0){
			FevCalendarWidgetFiscalYear calendarWidgetFiscalYear = 
					calendarWidgetFiscalYears.get(expandedFiscalYear);
			expandedAccountingPeriod = calendarWidgetFiscalYear.getExpandedAccountingPeriodIndex();				
		}
		
		setWaiting(false);
		
		// Old buttons are disposed before setUpButtons creates replacements, so the header does
		// not end up with two sets.
		finishButton.dispose();
		nextStartingMonthButton.dispose();
		previousStartingMonthButton.dispose();
		nextEndingMonthButton.dispose();
		previousEndingMonthButton.dispose();
		closeButton.dispose();

		setUpCalendarWidgetFiscalYears();

		if (expandedFiscalYear >= 0){
			calendarWidgetFiscalYears.get(expandedFiscalYear).setExpanded(true);
			calendarWidgetFiscalYears.get(expandedFiscalYear).expandAccountingPeriod(
					expandedAccountingPeriod);
		}
		
		this.doLayout();
		setUpButtons();
	}
	
	/**
	 * Names the proposed year from the start of its first interval and the end of its last. The
	 * first year uses the static naming rule with the named-after-last-period setting; later years
	 * use the calendar's default naming.
	 */
	public FevString getFiscalYearName() {
		
		ArrayList<FevCalendarDateInterval> periodIntervals = getPeriodIntervalsForNewFiscalYear();
		FevCalendarDateInterval firstDateInterval = periodIntervals.get(0);
		FevDate firstDate = firstDateInterval.getStartDate();
		FevCalendarDateInterval lastDateInterval = periodIntervals.get(periodIntervals.size() - 1);
		FevDate lastDate = lastDateInterval.getEndDate();
		
		FevFiscalCalendar fiscalCalendar = FevLocalMain.returnFevFiscalCalendar();
		if (systemStartup){
			return FevFiscalCalendar.getFiscalYearNameForFirstFiscalYear(
				fiscalCalendar.isFiscalYearNamedAfterLastPeriod(), firstDate, lastDate);
		} else {
			return fiscalCalendar.getDefaultFiscalYearName(firstDate, lastDate);			
		}
	}

	/**
	 * Splits the proposal into consecutive month intervals, numberPeriodsInFiscalYear of them
	 * starting at startingDate; 12 months from the first of a month give 12 intervals.
	 */
	public ArrayList<FevCalendarDateInterval> getPeriodIntervalsForNewFiscalYear() {
		return FevGregorianCalendar.fevGregorianCalendar.
				getMonthIntervalsFromNumberMonths(startingDate, numberPeriodsInFiscalYear);
	}

	public FevDate getFirstDay() {
		return startingDate;
	}
	
	public void setSystemStartup(boolean systemStartup){
		this.systemStartup = systemStartup;
	}
	
	public FevGregorianCalendar getFevGregorianCalendar(){
		return gregorianCalendar;
	}

	/**
	 * Each start move recomputes the cached name because the name depends on the first and last
	 * dates.
	 */
	public void moveStartingDateForwardAMonth() {
		
		this.startingDate = FevGregorianCalendar.fevGregorianCalendar.
				getFirstDayOfNextMonth(this.startingDate);
        
        fiscalYearName = getFiscalYearName();

	}

	public void moveStartingDateBackAMonth() {

		this.startingDate = FevGregorianCalendar.fevGregorianCalendar.
					getFirstDayOfPreviousMonth(this.startingDate) ;
        fiscalYearName = getFiscalYearName();
	}

	public void moveEndingDateForwardAMonth() {
		// Caps the year at 18 months; at 18 a further increase changes nothing, including the
		// name.
		if ( numberPeriodsInFiscalYear < 18 ){
			numberPeriodsInFiscalYear++;
			fiscalYearName = getFiscalYearName();
		}			
	}

	public void moveEndingDateBackAMonth() {
		// Floors the year at one month, so at least one period interval always exists.
		if ( numberPeriodsInFiscalYear > 1 ) {
			numberPeriodsInFiscalYear--;
			fiscalYearName = getFiscalYearName();
		}			
	}

	/**
	 * Year-start period name, derived by the calendar from the first interval's start and the last
	 * interval's end.
	 */
	private FevString getYSPPeriodName(
			FevCalendarDateInterval firstPeriodInterval, FevCalendarDateInterval lastPeriodInterval) {
		
		FevDate startDateOfFirstInterval = firstPeriodInterval.getStartDate();
		FevDate endDateOfLastPeriodInterval = lastPeriodInterval.getEndDate();
		return FevCommonMain.returnFevFiscalCalendar().getDefaultYSPName(
				startDateOfFirstInterval, endDateOfLastPeriodInterval);
	}

	private FevString getYEPPeriodName(
			FevCalendarDateInterval firstPeriodInterval, FevCalendarDateInterval lastPeriodInterval) {
		
		FevDate startDateOfFirstInterval = firstPeriodInterval.getStartDate();
		FevDate endDateOfLastPeriodInterval = lastPeriodInterval.getEndDate();
		return FevCommonMain.returnFevFiscalCalendar().getDefaultYEPName(
				startDateOfFirstInterval, endDateOfLastPeriodInterval);
	}
	

	/**
	 * Returns an empty list when the proposal has at least one period; otherwise returns one
	 * message taken from the message script.
	 */
	public ArrayList<FevString> checkFiscalYearValidity() {
		ArrayList<FevString> errorMessages = new ArrayList<FevString>();
		if (getPeriodIntervalsForNewFiscalYear().size() == 0){
			FevString noPeriodsDefinedHeader = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), 
					"GregorianControlPagePeriodListHeaderNoPeriods");
			errorMessages.add(noPeriodsDefinedHeader);
		}
		return errorMessages;
	}

	/**
	 * Builds every form for the proposed year, then assigns a filing task to FILING_VEMP and hands
	 * the forms to that assignment for writing.
	 */
	public void createFiscalYearFormsAndSendThemToFormeverCentral() {
		ArrayList<FevCalendarDataEntryForm> calendarForms = createCalendarForms();
		FevString jobDescription = new FevString("File calendar forms");
		FevClericalAssignment assignment = getFevClerk().
				assignTask(FevVemp.FILING_VEMP, jobDescription);
		assignment.writeCalendarDataFormsToFormeverCentral(calendarForms);
	}
	
	/**
	 * Looks up the assignment already registered for FILING_VEMP, such as the one made when forms
	 * were filed, and asks it to read calendar forms from the database.
	 */
	public void getFiscalCalendarFromCentralAndInstall(){
		FevClericalAssignment assignment = getFevClerk().
				getAssignmentByAssignee(FevVemp.FILING_VEMP);
		assignment.getCalendarDataFormsFromDatabase(FevDBState.ETERNITY);
	}

	/**
	 * Order is fiscal-year form, period forms, day forms. Each builder reads the last indexes from
	 * the current calendar, so all forms must be built before the calendar knows about the new
	 * year; otherwise later forms would get shifted indexes.
	 */
	private ArrayList<FevCalendarDataEntryForm> createCalendarForms() {
		ArrayList<FevCalendarDataEntryForm> calendarDataEntryForms = 
							new ArrayList<FevCalendarDataEntryForm>();
		addFiscalYearForm(calendarDataEntryForms);
		addPeriodForms(calendarDataEntryForms);
		addDayForms(calendarDataEntryForms);
		return calendarDataEntryForms;
	}

	/**
	 * The new year's index is one past the last year currently in the fiscal calendar.
	 */
	private int getIndexOfFiscalYear() {
		return FevCommonMain.returnFevFiscalCalendar().getIndexOfLastFiscalYearInFiscalCalendar() + 1;
	}
	
	/**
	 * Fills the year number and the proposed name on a fresh fiscal-year form and stamps it with
	 * the DB state of the first new period (last period index + 1) and an unset version.
	 */
	private void addFiscalYearForm(ArrayList<FevCalendarDataEntryForm> calendarDataContainers) {
		FevMasterForm calendarFiscalYearMasterForm = FevLocalMain.getLocalMain().getMasterForm(
				FevFormAndFieldCharacteristics.CALENDAR_FISCAL_YEAR_FORM_TYPE, 
				FevDBState.ETERNITY);
		FevCalendarDataEntryForm fiscalYearForm = 
				(FevCalendarDataEntryForm) calendarFiscalYearMasterForm.getNewTopLevelForm();

		FevFiscalYearNumber fiscalYearNumber = (FevFiscalYearNumber) 
				fiscalYearForm.getRawFieldFromForm(
					FevFormAndFieldCharacteristics.CALENDAR_FY_NUMBER); 
		
		fiscalYearNumber.setFiscalYearNumberFromIndex(getIndexOfFiscalYear());
		
		FevDescription fiscalYearName = (FevDescription) 
				fiscalYearForm.getRawFieldFromForm(
					FevFormAndFieldCharacteristics.CALENDAR_FY_NAME); 
		fiscalYearName.setDataString(getFiscalYearName());

		int firstPeriodIndex = FevLocalMain.getLocalMain().getFevCalendar().
				getLastPeriodIndexInFiscalCalendar() + 1;

		fiscalYearForm.setDBState(new FevDBState(firstPeriodIndex, FevDBState.UNSET_DBVERSION)); 
		
		FevDBState dbState = new FevDBState(firstPeriodIndex, FevDBState.UNSET_DBVERSION);
		fiscalYearForm.setDBState(dbState);
		calendarDataContainers.add(fiscalYearForm);
	}

	/**
	 * Adds the year-start period as number 0, each month as 1..n, and the year-end period as n +
	 * 1. A 12-month year therefore yields 14 period forms.
	 */
	private void addPeriodForms(ArrayList<FevCalendarDataEntryForm> calendarDataEntryForms) {
		ArrayList<FevCalendarDateInterval> periodIntervals = getPeriodIntervalsForNewFiscalYear();
		
		if (periodIntervals.size() == 0){
			Log.fatal("Unexpected empty list of period intervals.");
		}
		
		FevString YSPName = getYSPPeriodName(periodIntervals.get(0), 
				periodIntervals.get(periodIntervals.size() - 1));
		addPeriodForm(calendarDataEntryForms, YSPName, 0);
		
		for (int intervalIndex = 0; intervalIndex < periodIntervals.size(); intervalIndex++) {
			FevCalendarDateInterval periodDateInterval = periodIntervals.get(intervalIndex);
			FevDate startDate = periodDateInterval.getStartDate();
			FevString periodName = startDate.getDefaultPeriodName();
			addPeriodForm(calendarDataEntryForms, periodName, (intervalIndex + 1));
		}

		FevString YEPName = getYEPPeriodName(periodIntervals.get(0), 
				periodIntervals.get(periodIntervals.size() - 1));
		addPeriodForm(calendarDataEntryForms, YEPName, (periodIntervals.size() + 1));
	}

	/**
	 * Creates one accounting-period form for the new year with its number, name and a cleared lock
	 * flag.
	 */
	private void addPeriodForm(
			ArrayList<FevCalendarDataEntryForm> fevCalendarDataEntryForms, 
				FevString periodName, int periodNumberInFiscalYear){
		
		FevMasterForm calendarAccountingPeriodMasterForm = FevLocalMain.getLocalMain().getMasterForm(
				FevFormAndFieldCharacteristics.CALENDAR_ACCOUNTING_PERIOD_FORM_TYPE, 
				FevDBState.ETERNITY);
		FevCalendarDataEntryForm accountingPeriodForm = 
				(FevCalendarDataEntryForm) calendarAccountingPeriodMasterForm.getNewTopLevelForm();
		
		FevFiscalYearRef fiscalYearRef = (FevFiscalYearRef) 
				accountingPeriodForm.getRawFieldFromForm(
					FevFormAndFieldCharacteristics.CALENDAR_AP_FISCAL_YEAR); 
		fiscalYearRef.setFiscalYearIndex(getIndexOfFiscalYear());

		FevPeriodNumber periodNumber = (FevPeriodNumber) 
				accountingPeriodForm.getRawFieldFromForm(
					FevFormAndFieldCharacteristics.CALENDAR_AP_PERIOD_NUMBER); 
		periodNumber.setPeriodByIndexInFiscalYear(periodNumberInFiscalYear);

		FevDescription periodNameField = (FevDescription) 
				accountingPeriodForm.getRawFieldFromForm(
					FevFormAndFieldCharacteristics.CALENDAR_AP_PERIOD_NAME); 
		periodNameField.setDataString(periodName);

		FevChoice periodLockFlag = (FevChoice) 
				accountingPeriodForm.getRawFieldFromForm(
					FevFormAndFieldCharacteristics.CALENDAR_AP_PERIOD_LOCK_FLAG); 
		periodLockFlag.clearData();

		// Period index continues after the calendar's last period. If the last index is 27, number
		// 0 (year start) becomes 28, the first month 29 and the year end of a 12-month year 41.
		int periodIndex = FevCommonMain.returnFevFiscalCalendar().
				getLastPeriodIndexInFiscalCalendar() + periodNumberInFiscalYear + 1;
		
		accountingPeriodForm.setDBState(new FevDBState(periodIndex, FevDBState.UNSET_DBVERSION));
		
		fevCalendarDataEntryForms.add(accountingPeriodForm);
	}
	
	/**
	 * Generates one day form per calendar day of each month interval, including both end dates;
	 * year-start and year-end periods get no days.
	 */
	private void addDayForms(ArrayList<FevCalendarDataEntryForm> calendarDataEntryForms){
		
		ArrayList<FevCalendarDateInterval> periodIntervals = getPeriodIntervalsForNewFiscalYear();
				
		if (periodIntervals.size() == 0){
			Log.fatal("Unexpected empty list of period intervals.");
		}
		
		for (int periodIntervalIndex = 0; 
				periodIntervalIndex < periodIntervals.size(); periodIntervalIndex++) {
			FevCalendarDateInterval periodDateInterval = periodIntervals.get(periodIntervalIndex);
			FevDate startDate = periodDateInterval.getStartDate();
			FevDate endDate = periodDateInterval.getEndDate();
	
			boolean finished = false;
			int dayIndex = 0;
			// The day at startDate + dayIndex is added, then the loop stops once the next day
			// would pass endDate. For January 1 to January 31 that gives dayIndex 0 through 30, 31
			// forms.
			while (!finished){
				
				if (dayIndex > MAX_DAYS_IN_PERIOD){
					Log.fatal("Unreasonable number of days (> %d) in period: %s to %s", 
							MAX_DAYS_IN_PERIOD, startDate, endDate);
				}

				FevDate dayDate = startDate.plus(dayIndex);
				// Days are attached to month periods 1..n, skipping number 0, which is the
				// year-start period.
				int periodIndexInFiscalYear = periodIntervalIndex + 1;
				addDayForm(calendarDataEntryForms, periodIndexInFiscalYear, dayIndex, dayDate);

				dayIndex++;

				FevDate futureDayDate = startDate.plus(dayIndex);
				if (futureDayDate.compareTo(endDate) > 0){
					finished = true;
				}
			}
		}
	}

	/**
	 * Fills a day form with its period reference, day number and date, and gives it the same DB
	 * state index as the period form it belongs to.
	 */
	private void addDayForm(
			ArrayList<FevCalendarDataEntryForm> calendarDataEntryForms,  
				int periodIndexInFiscalYear, int dayIndex, FevDate dayDate) {

		FevMasterForm calendarDayMasterForm = FevLocalMain.getLocalMain().getMasterForm(
				FevFormAndFieldCharacteristics.CALENDAR_DAY_FORM_TYPE, 
				FevDBState.ETERNITY);
		FevCalendarDataEntryForm dayForm = 
				(FevCalendarDataEntryForm) calendarDayMasterForm.getNewTopLevelForm();

		FevAccountingPeriodRef periodRef = (FevAccountingPeriodRef) 
				dayForm.getRawFieldFromForm(
					FevFormAndFieldCharacteristics.CALENDAR_DAY_ACCOUNTING_PERIOD); 
		periodRef.setPeriod(getIndexOfFiscalYear(), periodIndexInFiscalYear);

		FevDayNumber dayNumber = (FevDayNumber) 
				dayForm.getRawFieldFromForm(
					FevFormAndFieldCharacteristics.CALENDAR_DAY_DAY_NUMBER); 
		dayNumber.setDayByIndex(dayIndex);


		FevDateField dayDateField = (FevDateField) 
				dayForm.getRawFieldFromForm(
					FevFormAndFieldCharacteristics.CALENDAR_DAY_DATE); 
		dayDateField.setDate(dayDate);

		int periodIndex = FevCommonMain.returnFevFiscalCalendar().
				getLastPeriodIndexInFiscalCalendar() + periodIndexInFiscalYear + 1;
		FevDBState dbState = new FevDBState(periodIndex, FevDBState.UNSET_DBVERSION);
		dayForm.setDBState(dbState);

		calendarDataEntryForms.add(dayForm);
	}
	
	public void setCalendarErrors(FevString calendarErrors) {
		this.calendarErrors = calendarErrors;
	}

	/**
	 * Answers the ~name~ placeholders used by the layout and memo scripts; names not listed here
	 * fall through to the superclass.
	 */
	@Override
	public FevString getProxyFromLayoutableObject( FevParseContext parseContext, 
			String proxyName ){
		if ( proxyName.equalsIgnoreCase( "~calendar errors~" ) ){
			return calendarErrors;
		} else if ( proxyName.equalsIgnoreCase( "~numberMonths~" ) ){
			return new FevString( numberPeriodsInFiscalYear );
		} else if ( proxyName.equalsIgnoreCase( "~startingCalendarMonth~" ) ){
			// Entry 0 of getPeriodNames is the year-start name, so index 1 is the first real month
			// of the proposal.
			ArrayList<FevString> periodNames = getPeriodNames();
			return periodNames.get(1);
		} else if ( proxyName.equalsIgnoreCase( "~numberFiscalYears~" ) ){
			int numberFiscalYears = 
					FevLocalMain.getLocalMain().returnFiscalCalendar().
					getNumberFiscalYearsInCalendar();
			return new FevString( numberFiscalYears );
		} else if ( proxyName.equalsIgnoreCase( "~lastFiscalYearName~" ) ){
			return FevLocalMain.getLocalMain().returnFiscalCalendar().
					getLastFiscalYearRef().getFiscalYearName();
		}
		return super.getProxyFromLayoutableObject( parseContext, proxyName );

	}
	
	/**
	 * State is pushed and popped around the header so colour or font changes made while drawing do
	 * not leak into later painting, even if drawing throws.
	 */
	@Override
	public void paintFevPanel(FevG2D g2D) {
		g2D.pushState();
		try {
			drawHeader(g2D);
		} finally {
			g2D.popState();
		}
	}
	
	private void drawHeader(FevG2D g2D){
		paintHeader(g2D, FevColor.getCalendarWidgetPageHeaderColor());
		drawTitle(g2D);
	}
	
	private void drawTitle(FevG2D g2D) {
		FevString title = FevLayoutScriptManager.getMessageText(
				getMessageLayoutID(), "TITLE");
		FevDimension titleSize = 
				this.getHeaderFont().getIntegerBoundingDimensionOfSingleLineString( title, g2D );
		// Centres the title horizontally. A 840-pixel-wide widget with a 300-pixel title draws it
		// at x = 270.
		int x = ( this.getWidth() - titleSize.getWidth() ) / 2;
		g2D.drawString( title, getHeaderFont(), x, getHeaderTitleY() );		
	}

	/**
	 * Returns the year-start name, one default name per month interval, then the year-end name (n
	 * + 2 entries), or an empty list when there are no intervals.
	 */
	private ArrayList<FevString> getPeriodNames() {
		ArrayList<FevString> periodNames;
		ArrayList<FevCalendarDateInterval> periodIntervals = getPeriodIntervalsForNewFiscalYear();

		periodNames = new ArrayList<FevString>();
		if (periodIntervals.size() == 0){
			return periodNames;
		}
	
		FevCalendarDateInterval firstCalendarDateInterval = periodIntervals.get(0);
		FevCalendarDateInterval lastCalendarDateInterval = 
				 periodIntervals.get(periodIntervals.size() - 1);
		periodNames.add(getYSPPeriodName(firstCalendarDateInterval, 
				lastCalendarDateInterval));
		
		for (FevCalendarDateInterval periodInterval : periodIntervals) {
			FevDate startDate = periodInterval.getStartDate();
			FevString periodName = startDate.getDefaultPeriodName();
			periodNames.add(periodName);		
		}
	
		periodNames.add(getYEPPeriodName(firstCalendarDateInterval, 
				lastCalendarDateInterval));
		return periodNames;
	}
	
	@Override
	public void setUpParseContext() {
		FevDBState dbState = FevLocalMain.getLocalMain().getDBState();
		parseContext = new FevParseContext(dbState);
	}
	
	@Override
	public FevParseContext getParseContext() {
		return parseContext;
	}
		
	@Override
	public FevString getLayoutScript(){
		return new FevString(LAYOUT_SCRIPT);
	}

	public static FevString getStaticLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}
	
	/**
	 * Combines the mode flags. At startup only the first-year group shows. Otherwise the choice
	 * group and fiscal-year list show unless in create mode, which shows the creation panel
	 * instead. The waiting flag switches between the wait message and everything else.
	 */
	@Override
	public boolean getGroupVisibilityFromLayoutableObject( FevParseContext parseContext, 
			String groupID ){
		if ( groupID.equalsIgnoreCase( "marginGroup" ) ){
			return true;
		} else if ( groupID.equalsIgnoreCase( "FirstFiscalYearGroup" ) ){
			return isSystemStartup();
		} else if ( groupID.equalsIgnoreCase( "SubsequentFiscalYearGroup" ) ){
			return !isSystemStartup();
		} else if ( groupID.equalsIgnoreCase( "FiscalYearCreationChoiceGroup" ) ){
			return !isSystemStartup() && !createMode;
		} else if ( groupID.equalsIgnoreCase( "createNextFiscalYearGroup" ) ){
			return createMode;
		} else if ( groupID.equalsIgnoreCase( "displayGroup" ) ){
			return !createMode;
		} else if ( groupID.equalsIgnoreCase( "waitingGroup" ) ){
			return waiting;
		} else if ( groupID.equalsIgnoreCase( "notWaitingGroup" ) ){
			return !waiting;
		}
		return super.getGroupVisibilityFromLayoutableObject( parseContext, groupID );
	}
	
	/**
	 * Action choices always report 0, meaning their first and only option. The naming choice
	 * reports 1 when years are named after the last period, and the twiddle reports 1 (the second
	 * glyph) for an expanded row.
	 */
	@Override
	public int getChoiceValueFromLayoutableObject( FevParseContext parseContext, 
			String stateID )
	{
		if ( stateID.equalsIgnoreCase( "createFirstFiscalYear" ) ){
			return 0;
		} else if ( stateID.equalsIgnoreCase( "selectFYNamingOption" ) ){
			FevFiscalCalendar fiscalCalendar = FevCommonMain.returnFevFiscalCalendar();
			return fiscalCalendar.isFiscalYearNamedAfterLastPeriod()?1:0;
		} else if ( stateID.equalsIgnoreCase( "createNextFiscalYear" ) ){
			return 0;
		} else if ( stateID.equalsIgnoreCase( "makeStartEarlier" ) ){
			return 0;
		} else if ( stateID.equalsIgnoreCase( "makeStartLater" ) ){
			return 0;
		} else if ( stateID.equalsIgnoreCase( "increaseNumberPeriods" ) ){
			return 0;
		} else if ( stateID.equalsIgnoreCase( "decreaseNumberPeriods" ) ){
			return 0;
		} else if ( stateID.equalsIgnoreCase( "actualCreateNextFiscalYear" ) ){
			return 0;
		} else if ( stateID.equalsIgnoreCase( "cancel" ) ){
			return 0;
		} else if ( stateID.equalsIgnoreCase( "expandFiscalYear" ) ){
			
			int listMemberIndex = parseContext.getCurrentListMemberIndex();
			return this.calendarWidgetFiscalYears.get(listMemberIndex).isExpanded()?1:0;
		}
		
		Log.fatal("Unknown state id: %s", stateID );
		return -1;
	}
	
	/**
	 * Applies the clicked choice to the widget state; the layout is expected to re-evaluate
	 * visibility and proxies afterwards.
	 */
	@Override
	public FevEditingMessages handleStateEventChoiceClick( FevParseContext parseContext, 
			FevDIState choiceStateObject, FevPoint clickedCharacterPoint )
	{
		String stateID = choiceStateObject.getID();
		
		if ( stateID.equalsIgnoreCase( "createFirstFiscalYear" ) ){
			// The request goes out before waiting is set; the wait message stays up until refresh
			// clears the flag.
			sendFinishButtonPushEvent();
			this.waiting = true;
		} else if ( stateID.equalsIgnoreCase( "selectFYNamingOption" ) ){
			FevFiscalCalendar fiscalCalendar = FevCommonMain.returnFevFiscalCalendar();
			fiscalCalendar.setFiscalYearNamedAfterLastPeriod(
				!fiscalCalendar.isFiscalYearNamedAfterLastPeriod()
			);
		} else if ( stateID.equalsIgnoreCase( "createNextFiscalYear" ) ){
			this.createMode = true;
		} else if ( stateID.equalsIgnoreCase( "makeStartEarlier" ) ){
			moveStartingDateBackAMonth();
		} else if ( stateID.equalsIgnoreCase( "makeStartLater" ) ){
			moveStartingDateForwardAMonth();
		} else if ( stateID.equalsIgnoreCase( "increaseNumberPeriods" ) ){
			moveEndingDateForwardAMonth();
		} else if ( stateID.equalsIgnoreCase( "decreaseNumberPeriods" ) ){
			moveEndingDateBackAMonth();
		} else if ( stateID.equalsIgnoreCase( "actualCreateNextFiscalYear" ) ){
			sendFinishButtonPushEvent();
			this.createMode = false;
			this.waiting = true;
		} else if ( stateID.equalsIgnoreCase( "cancel" ) ){
			this.createMode = false;
		} else if ( stateID.equalsIgnoreCase( "expandFiscalYear" ) ){
			
			// Toggles the clicked row, clears all row flags and collapses every other row, so at
			// most one fiscal year is ever expanded.
			int listMemberIndex = parseContext.getCurrentListMemberIndex();
			this.calendarWidgetFiscalYears.get(listMemberIndex).toggleExpanded();
			turnOffAllListOpsDisplayFlags();
			collapseAllButThis(listMemberIndex);
			
		} else {
			Log.fatal( "Unknown state ID: %s", stateID );
		}
		return FevEditingMessages.NO_MESSAGE;
	}
	
	/**
	 * Passing -1 matches no index, which is how collapseAll and turnOffAllListOpsDisplayFlags
	 * cover every row.
	 */
	private void collapseAllButThis(int excludedFiscalYearIndex){
		 
		for (int fiscalYearIndex = 0; 
				fiscalYearIndex < this.calendarWidgetFiscalYears.size(); fiscalYearIndex++){
			if (fiscalYearIndex != excludedFiscalYearIndex){
				this.calendarWidgetFiscalYears.get(fiscalYearIndex).setExpanded(false);
			}
		}
	}
	
	private void collapseAll(){
		collapseAllButThis(-1);
	}
	
	private void turnOffListOpDisplayForAllButThis(int excludedFiscalYearIndex){
		for (int fiscalYearIndex = 0; 
				fiscalYearIndex < this.calendarWidgetFiscalYears.size(); fiscalYearIndex++){
			if (fiscalYearIndex != excludedFiscalYearIndex){
				this.listOpsDisplayedFlags.set(fiscalYearIndex, false);
			}
		}
	}

	private void turnOffAllListOpsDisplayFlags(){
		turnOffListOpDisplayForAllButThis(-1);
	}

	/**
	 * A click on a fiscal-year row marks that row's flag; isEditMode then reports the row in edit
	 * mode while it stays collapsed.
	 */
	@Override
	public FevEditingMessages handleStateEventListItemClick( FevParseContext parseContext, 
			FevDIListState listStateObject, String ID, int listMemberIndex )
	{
		checkID( ID, "itemNumber" );
		this.listOpsDisplayedFlags.set(listMemberIndex, true);
		return FevEditingMessages.NO_MESSAGE;
	}
	
	/**
	 * Each list row lays itself out through its FevCalendarWidgetFiscalYear, so the per-year and
	 * per-period display lives in that class.
	 */
	@Override
	public FevEditingMessages layoutItemInList(
			FevDirectLayout layout, FevDIListState listState, int fiscalYearIndex )
	{
		checkID( listState, "fiscalYearList" );
		String stateID = listState.getID();
		
		if ( stateID.equalsIgnoreCase( "fiscalYearList" ) ){
			this.calendarWidgetFiscalYears.get(fiscalYearIndex).addStateToLayout(layout);
			return FevEditingMessages.NO_MESSAGE;
		}
		Log.fatal( "Unknown stateID: %s", stateID );
		return null;
	}
	
	/**
	 * The list length is the row count built in setUpCalendarWidgetFiscalYears; an unknown list ID
	 * is logged as fatal and -1 is returned.
	 */
	@Override
	public int getNumberInList( FevParseContext parseContext, 
			FevDIListState listState )
	{
		String stateID = listState.getID();
		
		if ( stateID.equalsIgnoreCase( "fiscalYearList" ) ){
			return this.calendarWidgetFiscalYears.size();
		}
		Log.fatal( "Unknown stateID: %s", stateID );
		return -1;
	}
	
	/**
	 * Edit mode needs both a clicked row and a collapsed one; expanding a row via the twiddle also
	 * clears every flag.
	 */
	@Override
	public boolean isEditMode( FevParseContext parseContext, FevDIListState listState, 
			int fiscalYearIndex ){
		String stateID = listState.getID();

		if ( stateID.equalsIgnoreCase( "fiscalYearList" ) ){
			return this.listOpsDisplayedFlags.get(fiscalYearIndex) && 
					!this.calendarWidgetFiscalYears.get(fiscalYearIndex).isExpanded(); 
		}
		Log.fatal( "Unknown stateID: %s", stateID );
		return false;
	}
	 
	/**
	 * Memo scripts are static text; the calendar error memo pulls its problem list through the
	 * ~calendar errors~ proxy set by setCalendarErrors.
	 */
	public static String MEMO_SCRIPT_CALENDAR_ERRORS = 
			"^layout:calendarErrors^^view:memo^" +
			"^group:body:indent;3:backgroundColor;transparent^" +
			"To : ^Director:DirectorName:salutation^ \n" + 
			"From: ^Vemp:vempDepartment:random:Data Entry Department^ \n" +
			"Subject: Problem with Gregorian Change\n\n" +
			"The following problems were detected:\n ~calendar errors~^/group^^/view^^/layout^";
	
	
	public static FevString getStaticMemoScriptCalendarError(){
		return new FevString(MEMO_SCRIPT_CALENDAR_ERRORS);
	}

	
	public static String MEMO_SCRIPT_CALENDAR_CREATE_FISCAL_YEAR_CONFIRMATION = 
			"^layout:createFiscalYearConfirmationMemo^^view:memo^" +
			"^group:body:indent;3:backgroundColor;transparent^\n" +
			"To:      ^Director:DirectorName:salutation^ \n" +
			"From:    ^Vemp:vempDepartment:random:Data Entry Department^ \n" +
			"Subject: Please confirm the creation of a fiscal year\n\n" +
			"You have ordered us to create a new fiscal year. \n" +
			"Following your standing orders we are obliged to request that you confirm this.\n\n" +
			"CAUTION - ONCE SET A FISCAL YEAR CANNOT BE CHANGED.\n" +
			"          PLEASE ENSURE THAT THIS IS CORRECT\n\n" +
			"^/group^^/view^^/layout^";

	public static FevString getStaticMemoScriptCreateFiscalYearConfirmation(){
		return new FevString(MEMO_SCRIPT_CALENDAR_CREATE_FISCAL_YEAR_CONFIRMATION);
	}

	
	public static String MEMO_SCRIPT_FISCAL_YEAR_CALENDAR_ERROR = 
			"^layout:FiscalYearCalendarErrorMemo^^view:memo^" +
			"^group:body:indent;3:backgroundColor;transparent^\n" +
			"To:      ^Director:DirectorName:salutation^ \n" +
			"From:    ^Vemp:vempDepartment:random:Data Entry Department^ \n" +
			"Subject: Calendar Error\n\n" +
			"There is an error in the calendar." +
			"^/group^^/view^^/layout^";
	
public static FevString getStaticMemoFiscalYearCalendarError(){
	return new FevString(MEMO_SCRIPT_FISCAL_YEAR_CALENDAR_ERROR);
}

public static String MEMO_SCRIPT_FISCAL_YEAR_GREGORIAN_CALENDAR_ERROR = 
		"^layout:GregorianCalendarErrorMemo^^view:memo^" +
		"^group:body:indent;3:backgroundColor;transparent^\n" +
		"To:      ^Director:DirectorName:salutation^ \n" +
		"From:    ^Vemp:vempDepartment:random:Data Entry Department^ \n" +
		"Subject: Calendar Error\n\n" +
		"There is an error in the GREGORIAN calendar." +
		"^/group^^/view^^/layout^";

public static FevString getStaticMemoGregorianCalendarError(){
	return new FevString(MEMO_SCRIPT_FISCAL_YEAR_GREGORIAN_CALENDAR_ERROR);
}

/**
 * Message texts looked up by key with getMessageText, such as button labels, the title and the
 * no-periods message; the layout name here must equal getMessageLayoutID.
 */
private static final String MESSAGE_SCRIPT = 
		"^layout:CalendarBookMessages^" +
		"^view:messages^" +
		"^message:IconifiedText0:FISCAL YEAR^" +
		"^message:IconifiedText1:MANAGER^" +
		"^message:Title:FISCAL YEAR MANAGER^" +
		"^message:fiscalYearTitlePrefix:FISCAL YEAR~COLON~ ^" +
		"^message:fiscalBookCoverText:\n Click here \n to open ^" +
		"^message:MoveStartingDateBackButtonText:START EARLIER^" +
		"^message:MoveStartingDateForwardButtonText:START LATER^" +
		"^message:MoveEndingDateBackButtonText:REMOVE MONTH^" +
		"^message:MoveEndingDateForwardButtonText:ADD MONTH^" +
		"^message:FirstTimeFiscalYearButtonText:CREATE^" +
		"^message:FileFiscalYearButtonText:CREATE^" +
		"^message:GregorianControlPagePeriodListHeader:Fiscal Year Periods^" +
		"^message:GregorianControlPagePeriodListHeaderNoPeriods:No Periods Set Up^" +
		"^message:PeriodListHeader:Fiscal Year Periods^" +
		"^message:FiscalYearNameHeader:Name~COLON~^" +
		"^message:GregorianCalendarTitle:NEW FISCAL YEAR^" +
		"^message:LockButtonText:Locked^" +
		"^message:UnLockButtonText:Unlocked^" +
		"^/view^^/layout^";
	
	public static String getMessageLayoutID() {
		return "CalendarBookMessages";
	}

	public static FevString getStaticMessageScript() {
		return new FevString(MESSAGE_SCRIPT);
	}
	
	/**
	 * Help memo whose groups cover the iconified and open states and the first-year and later-year
	 * cases, and which fills ~numberFiscalYears~ and ~lastFiscalYearName~ through
	 * getProxyFromLayoutableObject.
	 */
	public static String MEMO_SCRIPT_CALENDAR_WIDGET_CONTEXT_HELP = 
			"^layout:CalendarWidgetContextHelpMemo^" +
			"^view:memo^" +
			"^group:body:indent;3:backgroundColor;transparent^\n\n" +
			
			"^group:helpMemoIconifiedGroup^\n" +
			"This Fiscal Year Manager" +
			" widget is currently iconified. If you double click it or zoom out, it\n" +
			"will expand into a view that will allow you to manage your fiscal calendar" +
			".\n" +
			"Before you do anything in Formever" +
			" you must create at least one fiscal year" +
			".\n\n" +
			"Because it is in an icon form you can drag it around with either the left\n" +
			"or right mouse button." +
			"^/group^" +
			
			"^group:helpMemoNotIconifiedGroup^" +
			"To move the Fiscal Year Manager" +
			" widget around click down on the header and drag.\n" +
			"(TIP: right button drag works on all parts of a desktop object).\n\n" +
			
			"^group:firstFiscalYearGroup^" +
			"There are no fiscal years" +
			" created yet. Before you can proceed with Formever" +
			" you must\n" +
			"set up at least one fiscal year" +
			".\n" +
			"To set up a fiscal year" +
			" click on 'CREATE FIRST FISCAL YEAR" +
			"'\n" +
			"You can set the starting month by clicking 'Make earlier" +
			"' or 'Make later" +
			"'.\n" +
			"Most fiscal years" +
			" are 12 months so that is the default. If you have some accouting reason\n" +
			"to have a different length fiscal year" +
			" you can click on 'increase" +
			"' or 'decrease" +
			"'\n" +
			"to set the length of the fiscal years" + ".\n\n" +
			
			"NOTICE: ONCE A FISCAL YEAR" +
			" HAS BEEN CREATED IT CANNOT BE CHANGED.\n" +
			"        So make sure it starts when you want it to. \n\n" +
			
			"HINT: Sometimes it is a good idea to define the fiscal year" +
			" prior to the first one\n" +
			"      you are going to do data entry for. It can be used for comparison numbers on\n" +
			"      financial statements, and it doesn't hurt to have it if you don't use it.\n" +
			"^/group^" +
			
			"^group:subsequentFiscalYearGroup^\n" +
			"This is the Fiscal Year Manager" +
			". It allows you to create fiscal years" + " and to \n" + 
			"lock/unlock accounting periods" + ". \n\n" +
			
			"Presently you have ~numberFiscalYears~" +
			" fiscal years" +
			" defined. \n\n" +
			
			"You can click on the triangular 'twiddle' beside the fiscal year" +
			" to show\n" +
			"a list of the accounting periods" +
			" in that fiscal year" +
			".\n\n" +
			
			"By expanding an accounting period" +
			" you have the option to lock or unlock it.\n" +
			"You cannot do any data entry or form design in a locked accounting period" +
			".\n\n" +
			
			"Clicking on 'Create next fiscal year" +
			"' will allow you to add another fiscal year" +
			".\n"+
			
			"You can of course set the number of periods" +
			" in a new fiscal year" +
			" but the\n" +
			"starting month will be set to be the month following the last accounting period of\n" +
			"the last fiscal year" +
			" (~lastFiscalYearName~" +
			") and cannot be changed.\n" +
			
			"^/group^^/group^^/group^^/view^^/layout^";

	public static FevString getStaticMemoCalendarWidgetContextHelp(){
		return new FevString(MEMO_SCRIPT_CALENDAR_WIDGET_CONTEXT_HELP);
	}

	/**
	 * Returns the layout name declared at the top of MEMO_SCRIPT_CALENDAR_WIDGET_CONTEXT_HELP,
	 * linking the widget to that help memo.
	 */
	@Override
	public String getHelpMemoID() {
		return "CalendarWidgetContextHelpMemo";
	}

	}
