package com.lanrevel.fevgdi.calendar;

import com.lanrevel.fev.fevcalendar.FevCalendarDateInterval;
import com.lanrevel.fev.fevcalendar.FevDate;
import com.lanrevel.fevgdi.calendar.grid.FevCalendarDateRangeGrid;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevprinter.FevPageFormat;
import com.lanrevel.text.FevString;
import com.lanrevel.util.FevArray;
import com.lanrevel.util.Log;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Abstract page that shows either a summary (fiscal year name and period names) or one grid per
 * month, laid out three grids to a row below a header band.
 */
public abstract class FevGridCalendarBookPage extends FevCalendarBookPage {

	/** A margin for the period list */
	protected static final int PERIOD_START_LINE = 10;
	
	/** A space to indent the period names from the period list header */
	protected static final int PERIOD_INDENT = 20;
	
	/** Amount of space in pixels to attribute at the top of the page for the header */
	private static final int HEADER_HEIGHT = 200;

	/** The left margin for the grids */
	private static final int LEFT_MARGIN = 10;
	
	/** The vertical spacing bewteen grids */
	private static final int GRID_VERTICAL_SPACING = 10;
	
	/** The horizontal spacing bewteen grids */
	private static final int GRID_HORIZONTAL_SPACING = 10;

	/** The number of grids to place in a row */
	private static final int GRIDS_PER_ROW = 3;

	/** The date range grids that represent the months this fiscal year spans */
	protected ArrayList<FevCalendarDateRangeGrid> calendarDateRangeGrids;
	
	/** The actual months that the fiscal year spans. */
	protected ArrayList<FevCalendarDateInterval> monthIntervals;
	
	/** The size used to store dimensions of the calendar grid area. */
	private FevDimension gridAreaSize;
	
	/** The current fiscal year displayed on this page */
	protected FevString fiscalYearName;

	/** Determines if the summary (fiscal year name and period names) is shown instead of the grids */
	protected boolean showSummary = true;
	
	/** This is a place to store the maximum width of each column of grids */
	private FevArray<Integer> maxGridWidthsPerColumn;
	
	/** This is a place to store the maximum height of each row of grids */
	private FevArray<Integer> maxGridHeightsPerRow;

	/** The message script for this page */
	private static final String MESSAGE_SCRIPT =	"^layout:GridCalendarBookPageMessages^"
													+"^view:messages^"
													+"^message:PeriodListHeader:Fiscal Year Periods^"
													+"^message:FiscalYearNameHeader:Name~COLON~^"
													+"^message:GregorianCalendarTitle:NEW FISCAL YEAR^"
													+"^message:LockButtonText:LOCK^"
													+"^message:UnLockButtonText:UNLOCK^"
													+"^/view^"
													+"^/layout^";

	/** 
	 * Creates a new grid calendar book page.
	 * @param fevCalendarWidget -The parent calendar widget.
	 */
	public FevGridCalendarBookPage(FevCalendarWidget fevCalendarWidget) {
		super(fevCalendarWidget);
		// The page format is set before sizing, so the size comes from the fiscal calendar paper.
		pageFormat = FevPageFormat.getFiscalCalendarPageFormat();
		setPageFormat(pageFormat);
		// Make sure the component has a valid size
		setSize(pageFormat.getPaperWidthInPixels(), 
			pageFormat.getPaperHeightInPixels());
	}

	/** 
	 * Sets the name of the fiscal year shown on this page.
	 * @param fiscalYearName - The name of this fiscal year
	 */
	public void setFiscalYearName(FevString fiscalYearName) {
		this.fiscalYearName = fiscalYearName;
	}
	/** 
	 * Returns the parent calendar book, which will be an instance of FevCalendarWidget.
	 * @return FevCalendarWidget - The widget that represents the calendar book.
	 */
	public FevCalendarWidget getFevCalendarBook() {
		FevClerkedPanel fevGDIParent = getFevGDIParent();
		// A parent of any other type is logged before the cast; the cast itself still throws if
		// execution reaches it.
		if(!(fevGDIParent instanceof FevCalendarWidget)) {
			Log.fatal("Expecting FevCalendarWidget found %s", fevGDIParent.getClass());
		}
		return (FevCalendarWidget)fevGDIParent;
	}
	
	/** 
	 * @return boolean - True if this page represents an actual fiscal year found in a database.
	 */
	abstract public boolean isExistingFiscalYear();
	
	/** 
	 * @return FevDate - The first day of the first period in the fiscal year.
	 */
	abstract public FevDate getFirstDay();

	/**
	 * Sets up the month intervals that the fiscal year spans.
	 */
	abstract protected void setUpMonthIntervals();

	/**
	 * Builds, lays out and marks the month grids unless the summary is shown.
	 */
	public void initialize() {
		// showSummary starts true, so nothing is built until it is set false before this call;
		// until then calendarDateRangeGrids stays null and draw takes the summary path.
		if(showSummary) {
			return;
		}	
		// Subclasses must fill monthIntervals here; one grid is made per interval, in the same
		// order.
		setUpMonthIntervals();
		calendarDateRangeGrids = new ArrayList<FevCalendarDateRangeGrid>();
		Iterator<FevCalendarDateInterval> iterator = monthIntervals.iterator();
		while(iterator.hasNext()) {
			FevCalendarDateInterval interval = iterator.next();
			FevCalendarDateRangeGrid dateRangeGrid = new FevCalendarDateRangeGrid(interval);
			calendarDateRangeGrids.add(dateRangeGrid);
		}
		FevCalendarDateRangeGrid firstDateRangeGrid;
		// Throws if monthIntervals is empty, as get(0) needs at least one grid.
		firstDateRangeGrid = calendarDateRangeGrids.get(0);
		firstDateRangeGrid.flagDayAsBeginningOfPeriod(getFirstDay());
		// Order matters: layoutGrids fills the per-row and per-column maxima that locateGrids
		// reads, and period marks go onto grids that already exist.
		layoutGrids();
		locateGrids();
		markPeriodsInGrid();
		setBackgroundColor(new FevColor(Color.WHITE));
	}
	
	/**
	 * Marks up the grids with period markers.
	 */
	public void markPeriodsInGrid() {
		FevCalendarDateRangeGrid calendarDateRangeGrid;
		ArrayList<FevCalendarDateInterval> periodIntervals = getPeriodIntervals();
		for(int i=0; i<calendarDateRangeGrids.size(); i++) {
			calendarDateRangeGrid =
				calendarDateRangeGrids.get(i);
			calendarDateRangeGrid.markDays(periodIntervals);
		}
	}
	
	/** 
	 * Returns an array of FevCalendarDateInterval objects, one for each period in this fiscal year.
	 * @return ArrayList - An array of FevCalendarDateInterval objects, one for each period in this fiscal year.
	 */
	abstract public ArrayList<FevCalendarDateInterval> getPeriodIntervals();
	
	/** 
	 * Calculates how much space all the grids take when laid out
	 * on multiple rows and columns.
	 */
	protected void layoutGrids() {
		// Find out how much space is needed to draw each grid
		int width = 0;
		int height = 0;
		// Starts at -1 because the first grid, in column 0, moves it to row 0.
		int row = -1;
		int column = 0;
		FevDimension gridDimension;
		FevCalendarDateRangeGrid calendarDateRangeGrid;
		int totalHeight = 0;
		int totalWidth = 0;
		maxGridWidthsPerColumn = new FevArray<Integer>();
		maxGridHeightsPerRow = new FevArray<Integer>();
		for(int i=0; i<calendarDateRangeGrids.size(); i++) {
			calendarDateRangeGrid = calendarDateRangeGrids.get(i);
			gridDimension = calendarDateRangeGrid.getGridSize();
			// For example, grid index 7 falls in column 7%3=1 of row 2, so twelve months make four
			// rows of three.
			column = i%GRIDS_PER_ROW;
			if(column == 0) {
				row++;
			}
			// A null slot means no grid has been seen yet in this row or column, so the grid's own
			// size is the starting maximum.
			if(maxGridHeightsPerRow.get(row) == null) {
				height = gridDimension.getHeight();
			} else {
				height = Math.max(maxGridHeightsPerRow.get(row).intValue(), gridDimension.getHeight());
			}
			maxGridHeightsPerRow.set(row, height);
			if(maxGridWidthsPerColumn.get(column) == null) {
				width = gridDimension.getWidth();
			} else {
				width = Math.max(maxGridWidthsPerColumn.get(column).intValue(), gridDimension.getWidth());
			}
			maxGridWidthsPerColumn.set(column, width);
		}
		// Spacing is added after every row, the last one included. Four rows 150 high give
		// 4*150+4*10+200 = 840.
		for(row=0; row<maxGridHeightsPerRow.size(); row++) {
			totalHeight += maxGridHeightsPerRow.get(row).intValue();
			totalHeight += GRID_VERTICAL_SPACING;
		}
		totalHeight += HEADER_HEIGHT;
		for(column=0; column<maxGridWidthsPerColumn.size(); column++) {
			totalWidth += maxGridWidthsPerColumn.get(column).intValue();
			totalWidth += GRID_HORIZONTAL_SPACING;
		}
		// Three columns 180 wide give 3*180+3*10+10 = 580.
		totalWidth += LEFT_MARGIN;
		gridAreaSize = new FevDimension(totalWidth, totalHeight);
	}
	
	/** 
	 * Positions the grids within the page.
	 */
	protected void locateGrids() {
		FevCalendarDateRangeGrid calendarDateRangeGrid;
		// Grids start below the header band and at the left margin.
		int y = HEADER_HEIGHT;
		int x = LEFT_MARGIN;
		int row = -1;
		for(int i=0; i<calendarDateRangeGrids.size(); i++) {
			calendarDateRangeGrid = calendarDateRangeGrids.get(i);
			int thisGridColumn = i%GRIDS_PER_ROW;
			// x grows by the widest grid of the column before, so grids must be placed left to
			// right. Column widths 180 and 200 put the third grid at x=10+180+200=390.
			if(thisGridColumn>0) {
				int previousColumn = thisGridColumn-1;
				x += maxGridWidthsPerColumn.get(previousColumn).intValue();
			}
			// Column 0 starts a new row: x goes back to the margin and y moves down by the tallest
			// grid of the row above.
			if(thisGridColumn==0) {
				x = LEFT_MARGIN;
				row++;
				if(row>0) {
					int previousRow = row-1;
					y += maxGridHeightsPerRow.get(previousRow).intValue();
				}
			}
			calendarDateRangeGrid.setGridPosition(new FevPoint(x, y));
		}
	}
	
	/** 
	 * Flags the given date as the last day of some period.
	 * @param date - the date to pick out and flag as the end of a period. 
	 */
	public void flagDateToEndOfPeriod(FevDate date) {
		// A date outside every grid flags nothing, but the page is still repainted.
		FevCalendarDateRangeGrid dateRangeGrid = getGridThatContainsDate(date);
		if(dateRangeGrid != null) {
			dateRangeGrid.flagDayToEndOfPeriod(date);
		}
		repaint();
	}

	/** 
	 * Toggles the given date being the last day of some period.
	 * @param date - the date to pick out and flag as the end of a period. 
	 */
	public void toggleEndOfPeriod(FevDate date) {
		FevCalendarDateRangeGrid dateRangeGrid = getGridThatContainsDate(date);
		if(dateRangeGrid != null) {
			dateRangeGrid.toggleEndOfPeriod(date);
		}
		// Period marks are recomputed from getPeriodIntervals after the toggle, so every grid
		// shows the current periods.
		markPeriodsInGrid();
		repaint();
	}

	/** 
	 * Search through the fev calendar date range grids and return the one that contains the given date.
	 * @param date - The date to search for
	 * @return FevCalendarDateRangeGrid - The grid that contains this date, null if nothing found
	 */
	private FevCalendarDateRangeGrid getGridThatContainsDate(FevDate date) {
		// Needs the grids built by initialize with showSummary false. The first grid that holds
		// the date wins.
		Iterator<FevCalendarDateRangeGrid> iterator = calendarDateRangeGrids.iterator();
		while(iterator.hasNext()) {
			FevCalendarDateRangeGrid dateRangeGrid = iterator.next();
			if(dateRangeGrid.containsDate(date)) {
				return dateRangeGrid;
			}
		}
		return null;
	}

	/** 
	 * Not supported by this page; always returns null.
	 * @param mousePoint -The point retrieved when clicking this page
	 * @return FevDate - Always null
	 */
	public FevDate getDateFromMousePoint(FevPoint mousePoint) {
		return null;
	}
		
	/**
	 * Paints this page.
	 */
	@Override
	public void draw(FevG2D g2D) {
		if(showSummary) {
			FevString fiscalYearNameHeader = 
				FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "FiscalYearNameHeader");
			// The name is drawn on the same line as its header, shifted by the header's length
			// plus 7. A 5-character header puts it at 20+5+7=32.
			drawLargeText(3, fiscalYearNameHeader, 6, PERIOD_INDENT);
			drawLargeText(3, fiscalYearName, 6, PERIOD_INDENT+fiscalYearNameHeader.length()+7);
			drawPeriodNames();
		} 
		else {
			drawGrid();
		}
	}
	
	/** 
	 * Returns an array of FevString objects that represent the period names this fiscal year spans.
	 * @return ArrayList - An array of FevString objects, one for each period in this fiscal year.
	 */
	abstract public ArrayList<FevString> getPeriodNames();

	/**
	 * Simply draw the list of period names.
	 */
	private void drawPeriodNames() {
		ArrayList<FevString> periodNames = getPeriodNames();
		FevString periodListHeader = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "PeriodListHeader");
		drawLargeText(3, periodListHeader, PERIOD_START_LINE, PERIOD_INDENT);
		// The first name goes on line 15, as the counter steps by 3 before each draw. Names then
		// follow every 3 lines: 15, 18, 21 and so on.
		int currentLine = PERIOD_START_LINE+2;
		for(int i=0; i<periodNames.size(); i++) {
			FevString fiscalCalendarPeriod = periodNames.get(i);
			currentLine+=3;
			drawLargeText(3, fiscalCalendarPeriod, currentLine, PERIOD_INDENT);
		}
	}
	
	/**
	 * Paint the whole grid by having each grid paint itself in turn.
	 */
	public void drawGrid() {
		FevCalendarDateRangeGrid calendarDateRangeGrid;
		for(int i=0; i<calendarDateRangeGrids.size(); i++) {
			calendarDateRangeGrid = calendarDateRangeGrids.get(i);
			// Each grid paints at the position set by locateGrids, on getDrawingGraphics() rather
			// than the g2D passed to draw.
			calendarDateRangeGrid.paintGrid(getDrawingGraphics(), calendarDateRangeGrid.getGridPosition());
		}
	}

	/**
	 * @return The message xml text for this page
	 */
	public static FevString getStaticMessageScript() {
		// A new FevString is made on every call.
		return new FevString(MESSAGE_SCRIPT);
	}
	

	/**
	 * @return The message xml layout id for this page
	 */
	static public String getMessageLayoutID() {
		// Must match the layout name in MESSAGE_SCRIPT, or the lookups in draw and drawPeriodNames
		// find no text.
		return "GridCalendarBookPageMessages";
	}
}
