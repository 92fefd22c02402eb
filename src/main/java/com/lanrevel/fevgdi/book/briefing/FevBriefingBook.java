/*
 * A book widget that shows its pages in pairs, side by side. It builds one display page per page
 * of its book text, with even indexes placed on the left and odd ones on the right, and keeps
 * every page hidden except the pair starting at leftIndex. The constructor sets fonts, icon, page
 * format, clerk, buttons and scale limits before laying out the pages, because page layout and
 * button visibility read the page format and the buttons. Next, previous and showPage move
 * leftIndex by whole spreads, and printing sends each page in turn through the Printable callback.
 */
package com.lanrevel.fevgdi.book.briefing;

import com.lanrevel.fevgdi.book.direct.pages.FevBriefingPaperSizeDisplayPage;
import com.lanrevel.fevgdi.book.text.FevBriefingBookLibrary;
import com.lanrevel.fevgdi.book.text.books.FevBriefingBookText;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.book.FevBriefingBookClerk;
import com.lanrevel.fevgdi.displaypage.FevPaperSizeDisplayPage;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.fevguicomponent.FevLabel;
import com.lanrevel.fevgdi.fevguicomponent.button.FevTextButton;
import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.layoutable.FevWidgetPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevprinter.FevPageFormat;
import com.lanrevel.fevprinter.FevPrintable;
import com.lanrevel.fevprinter.FevPrinter;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.tokenizers.FevStringTokenizer;
import com.lanrevel.util.Log;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;

public class FevBriefingBook extends FevWidgetPanel implements FevPrintable {

	/**
	 * The starting scale 0.60 lies inside the 0.05 to 1.00 range, and all six scale values are
	 * handed to the superclass setters in the constructor.
	 */
	private static final double STARTING_SCALE_FACTOR = 0.60;
	private static final double MINIMUM_SCALE_FACTOR = 0.05;
	private static final double MAXIMUM_SCALE_FACTOR = 1.00;
	private static final double ICONIFICATION_SCALE_BOUNDARY = 0.20;
	private static final double ICONIFIED_SCALE_FACTOR = 0.10;
	private static final double MAXIMIZED_SCALE_FACTOR = 0.30;
	/**
	 * Used three ways: as the border stroke, as the grip width, and as the gap before each page in
	 * getPagePosition.
	 */
	private static final int BORDER_STROKE_WIDTH = 20;
	private static final int BUTTON_GAP = 10;

	/**
	 * handleButtonPush dispatches on these two IDs, and constructButtons assigns them to the
	 * buttons.
	 */
	public static final int PREVIOUS_BUTTON_ID = 17001;
	public static final int NEXT_BUTTON_ID = 17002;
	public static final String BOOK_COVER_TEXT_LABEL_ID = "COVER_TEXT_LABEL";

	/**
	 * Read only by getSize, which adds it twice to the width of two pages.
	 */
	protected static final int GAP_BETWEEN_PAGES = 20;

	/**
	 * True only while layoutBookPages is creating and adding the pages.
	 */
	protected boolean beingInitialized;

	private FevBriefingBookText briefingBookText;

	private FevTextButton previousButton;
	private FevTextButton nextButton;

	private FevString bookName;

	private FevString bookTitle;

	// member fields
	protected FevPageFormat pageFormat;

	// Index of the left page of the pair displayed
	protected int leftIndex;

	private boolean open = false;

	/**
	 * List position equals page index, so index 0 is the first left page, index 1 its right
	 * partner, and so on.
	 */
	protected ArrayList<FevBriefingPaperSizeDisplayPage> bookPages = new ArrayList<FevBriefingPaperSizeDisplayPage>();

	private FevString titleText;

	protected FevLabel coverTextLabel;

	/**
	 * Briefing book constructor that looks up the book text by its name.
	 * 
	 * @param parentDataEntryFormPanel
	 * @param bookNameString
	 */
	public FevBriefingBook(FevClerkedPanel parentDataEntryFormPanel, String bookNameString) {
		this(parentDataEntryFormPanel, FevBriefingBookLibrary.getLayoutTextBookFromBookName(bookNameString));
	}

	/**
	 * Briefing book constructor from the book text.
	 * 
	 * @param parentDataEntryFormPanel
	 * @param briefingBookText
	 */
	public FevBriefingBook(FevClerkedPanel parentDataEntryFormPanel, FevBriefingBookText briefingBookText) {
		super(parentDataEntryFormPanel);

		// The header font is the bold sans-serif font scaled by 3, and the button font below is
		// the same font scaled by 2.
		FevFont headerFont = FevFont.getFormeverBoldSansSerifFont().getCopyWithChangedColor(
		        FevColor.getBriefingBookPageHeaderFontColor());
		headerFont = headerFont.getCopyWithChangedScaleFactor(3.f);
		setHeaderFont(headerFont);

		FevFont buttonFont = FevFont.getFormeverBoldSansSerifFont().getCopyWithChangedColor(
		        FevColor.getBriefingBookPageHeaderButtonFontColor());
		buttonFont = buttonFont.getCopyWithChangedScaleFactor(2.f);

		setButtonFont(buttonFont);

		setFixedSize();

		this.bookName = briefingBookText.getBookName();
		this.briefingBookText = briefingBookText;

		setIDString("BriefingBook " + bookName);

		titleText = briefingBookText.getTitle();

		// Splitting the title on spaces gives one icon line per word, so a three-word title shows
		// as three stacked lines.
		FevStringTokenizer stringTokenizer = new FevStringTokenizer(titleText, FevChar.SPACE);
		ArrayList<FevString> iconifiedTitleLines = stringTokenizer.getTokens();
		setUpIcon("icon_open_book", FevColor.getBriefingBookPageHeaderColor(), iconifiedTitleLines);

		// Must be set before layoutBookPages, getPagePosition and getSize, which all read
		// pageFormat.
		pageFormat = setUpPageFormat();

		// Set up a Fever clerk for this book.
		setFevClerk(new FevBriefingBookClerk(this));

		open = false;

		// make self be opaque (only page backgrounds will show
		setOpaque(false);

		// construct previous and next buttons

		constructButtons();

		highlight(false);

		// Set before layoutBookPages, whose final showSpread call reads the pages at leftIndex and
		// leftIndex + 1.
		leftIndex = 0; // show the first pair of pages

		// set scale factor and dimension etc
		setBorderStroke(new FevStroke(BORDER_STROKE_WIDTH, FevColor.getBriefingBookPageHeaderColor()));
		setGripBorderWidth(BORDER_STROKE_WIDTH);
		setScaleFactor(STARTING_SCALE_FACTOR);
		setMinimumScaleFactor(MINIMUM_SCALE_FACTOR);
		setMaximumScaleFactor(MAXIMUM_SCALE_FACTOR);
		setIconificationScaleBoundary(ICONIFICATION_SCALE_BOUNDARY);
		setIconifiedScaleFactor(ICONIFIED_SCALE_FACTOR);
		setMaximizedScaleFactor(MAXIMIZED_SCALE_FACTOR);
		becomingNonIconified();

		setOpaque(true);
		setBackgroundColor(FevColor.getBriefingBookBackgroundColor());

		layoutBookPages();
		getFevClerk().setMachineStateExplicitly(FevClerk.STATE_OPEN);

		// At leftIndex 0 the previous button is hidden, and the next button shows only when the
		// book has four or more pages.
		setButtonVisibility();

		setVisible(true);

	}

	public FevString getBookName() {
		return bookName;
	}

	/**
	 * Button labels come from the message layout in MESSAGE_SCRIPT. The next button's text font is
	 * set before it is positioned, so its own width can be used to place it 20 pixels from the
	 * right edge.
	 */
	private void constructButtons() {

		FevString previousButtonText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
		        "PreviousButtonText");

		FevString nextButtonText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "NextButtonText");

		previousButton = new FevTextButton(this, previousButtonText, FevColor.getBriefingBookPageHeaderButtonColor(),
		        null, getFevClerk());
		previousButton.setButtonName("Binder set chooser: previous button");
		previousButton.setTextFont(getButtonFont());
		previousButton.setOpaque(false);
		previousButton.setVisible(true);
		previousButton.setPosition(20, getHeaderButtonY());
		previousButton.setButtonID(PREVIOUS_BUTTON_ID);

		nextButton = new FevTextButton(this, nextButtonText, FevColor.getBriefingBookPageHeaderButtonColor(), null,
		        getFevClerk());
		nextButton.setButtonName("Binder set chooser: next button");
		nextButton.setTextFont(getButtonFont());
		nextButton.setOpaque(false);
		nextButton.setVisible(true);
		nextButton.setButtonID(NEXT_BUTTON_ID);
		nextButton.setPosition(this.getWidth() - 20 - nextButton.getWidth(), getHeaderButtonY());

	}

	/**
	 * Left pages sit at x = 20. Right pages sit after the first page and a second border, so with
	 * a paper width of 600 the x position is 20 + 600 + 20 = 640. Both sit just below the header.
	 */
	public FevPoint getPagePosition(boolean leftSide) {
		int x;

		if (leftSide) {
			x = BORDER_STROKE_WIDTH;
		} else {
			x = BORDER_STROKE_WIDTH + pageFormat.getPaperWidthInPixels() + BORDER_STROKE_WIDTH;
		}
		return new FevPoint(x, getHeaderHeight());
	}

	/**
	 * Returns null when no book text is attached; otherwise the book text resolves the image name.
	 */
	public FevImage getImage(String imageName) {
		if (this.briefingBookText == null) {
			return null;

		}

		return briefingBookText.getImage(imageName);
	}

	/**
	 * An odd page count is logged as fatal because pages are shown strictly in pairs. Each page is
	 * added, then laid out, and the final showSpread(false) leaves every page hidden until
	 * enterOpenState or a navigation call shows a spread.
	 */
	private void layoutBookPages() {
		// Basic construction of the briefing book

		beingInitialized = true;

		int numberPages = briefingBookText.getNumberPages();

		if (numberPages % 2 != 0) {
			Log.fatal("Briefing book must have even number of pages");
		}

		for (int pageIndex = 0; pageIndex < numberPages; pageIndex++) {
			FevBriefingPaperSizeDisplayPage briefingPaperSizeDisplayPage = new FevBriefingPaperSizeDisplayPage(
			        this, briefingBookText, pageIndex);
			boolean left = (pageIndex % 2 == 0);
			addBriefingPage(briefingPaperSizeDisplayPage, left);
			briefingPaperSizeDisplayPage.doLayout();
		}
		beingInitialized = false;

		// Set which pages are showing -- need to do after pages added
		showSpread(false);
	}

	/**
	 * The page joins bookPages before it is registered as a managed sub-panel. It starts hidden,
	 * because visibility is controlled only by showSpread.
	 */
	protected void addBriefingPage(FevBriefingPaperSizeDisplayPage page, boolean left) {

		page.makeAllSubPanelsVisible();

		bookPages.add(page);
		page.setPageFormat(pageFormat);
		page.setOpaque(true);
		addManagedClerkedSubPanel(page);

		page.setPosition(getPagePosition(left));
		page.setVisible(false);
	}

	/**
	 * Called from the constructor, so a subclass override runs before the subclass's own fields
	 * are set.
	 */
	public FevPageFormat setUpPageFormat() {
		return FevPageFormat.getDirectBookPageFormat();
	}

	// Methods to render the book

	@Override
	public FevDimension getMarginsInNominalCharacters() {
		// The margins come from the direct book page format rather than from the pageFormat field,
		// and are converted from pixels to nominal characters.
		int leftMargin = (int) FevPageFormat.getDirectBookPageFormat().getLeftMargin(true);
		int topMargin = (int) FevPageFormat.getDirectBookPageFormat().getTopMargin(true);
		FevDimension margins = new FevDimension(leftMargin, topMargin);
		this.getFont();
		return FevFont.convertPixelDimensionToNominalCharacterDimension(margins);
	}

	@Override
	public void setPosition(FevPoint newPosition) {
		super.setPosition(newPosition);
	}

	/**
	 * Make the book pages appear.
	 */
	public void enterOpenState() {
		for (FevBriefingPaperSizeDisplayPage displayPage : bookPages) {
			displayPage.setVisible(false);
		}
		showSpread(true);
	}

	// This must be actual size -- not size of the browse page
	private FevDimension savedSize = null;

	/**
	 * The layout name must match getMessageLayoutID, and constructButtons looks up
	 * PreviousButtonText and NextButtonText in this script.
	 */
	private static final String MESSAGE_SCRIPT = "^layout:DirectorFormProcedureBookMessages^^view:messages^^message:IconifiedText0:HELP^^message:IconifiedText1:NOTES^^message:Title:FORMEVER HELP NOTES^^message:PreviousButtonText:PREVIOUS^^message:NextButtonText:NEXT^^/view^^/layout^";

	@Override
	public FevDimension getSize() {

		if (this.isIconified()) {
			return super.getSize();
		} else {
			if (savedSize == null) {
				FevDimension pageSize = pageFormat.getPaperSizeInPixels();
				// With a 600 x 800 paper and a 50-pixel header, this gives 600 * 2 + 2 * 20 + 20 =
				// 1260 wide and 800 + 50 + 20 = 870 high.
				savedSize = new FevDimension(pageSize.getWidth() * 2 + 2 * GAP_BETWEEN_PAGES + 20, pageSize.getHeight()
				        + getHeaderHeight() + 20);
			}

			return savedSize;
		}

	}

	@Override
	public FevPageFormat getPageFormat() {
		return pageFormat;
	}

	protected ArrayList<FevBriefingPaperSizeDisplayPage> getBookPages() {
		return bookPages;
	}

	/**
	 * Returns whether the spread changed. An unknown ID is logged as fatal and, if logging
	 * returns, yields false.
	 */
	public boolean handleButtonPush(int buttonID) {
		switch (buttonID) {

			case PREVIOUS_BUTTON_ID:
				return previous();

			case NEXT_BUTTON_ID:
				return next();

			default:
				Log.fatal("Unknown button ID; %s", buttonID);
		}
		return false;
	}

	public boolean next() {

		// With 6 pages, leftIndex 4 gives 6 >= 6, so there is no later spread and false is
		// returned. Otherwise the old pair is hidden before leftIndex moves, so it does not stay
		// visible.
		if (leftIndex + 2 >= getNumberPages()) {
			return false;
		} else {
			showSpread(false);
			leftIndex = leftIndex + 2;
			showSpread(true);
			repaint();
			return true;
		}

	}

	/**
	 * Rounds down to the even left page, so page 5 shows the spread 4 and 5. pageIndex must be
	 * within the page count, or showSpread's get call throws.
	 */
	public void showPage(int pageIndex) {
		showSpread(false);
		leftIndex = pageIndex - (pageIndex % 2);
		showSpread(true);
		repaint();
	}

	public boolean previous() {
		// Moving back from leftIndex 0 would go negative, so the spread stays put and false is
		// returned.
		if (leftIndex - 2 < 0) {
			return false;
		} else {
			showSpread(false);
			leftIndex = leftIndex - 2;
			showSpread(true);
			repaint();
			return true;
		}

	}

	/**
	 * Hides every page, then sets the pair's visibility. The list needs at least leftIndex + 2
	 * entries, or get throws IndexOutOfBoundsException. The buttons are refreshed for the new
	 * position.
	 */
	public void showSpread(boolean visible) {

		for (FevBriefingPaperSizeDisplayPage displayPage : bookPages) {
			displayPage.setVisible(false);
		}
		;
		bookPages.get(leftIndex).setVisible(visible);
		bookPages.get(leftIndex + 1).setVisible(visible);
		setButtonVisibility();

	}

	/**
	 * Uses the same bounds tests as previous and next, so each button is shown only when pressing
	 * it would move. With 6 pages, leftIndex 0 hides previous and leftIndex 4 hides next.
	 */
	private void setButtonVisibility() {
		if (leftIndex - 2 < 0) {
			previousButton.setVisible(false);
		} else {
			previousButton.setVisible(true);
		}
		if (leftIndex + 2 >= getNumberPages()) {
			nextButton.setVisible(false);
		} else {
			nextButton.setVisible(true);
		}
	}

	@Override
	public void print() {
		// FevPrinter drives the Printable callback further below, one page index at a time.
		FevPrinter fevPrinter = new FevPrinter();
		fevPrinter.print(this);
	}

	@Override
	public int getNumberPages() {
		return bookPages.size();
	}

	public String toString() {
		String s = "Book: " + getSize() + " Number Pages: " + bookPages.size() + "\n" + pageFormat + "\n";
		for (FevPaperSizeDisplayPage displayPage : bookPages) {
			s += displayPage + "\n";
		}
		return s;
	}

	/**
	 * The state is popped in a finally block, so any graphics changes made while drawing the
	 * header are undone even when drawing throws.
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

	private void drawHeader(FevG2D g2D) {
		paintHeader(g2D, FevColor.getBriefingBookPageHeaderColor());

		drawTitle(g2D);

	}

	private void drawTitle(FevG2D g2D) {
		FevDimension titleSize = getHeaderFont().getIntegerBoundingDimensionOfSingleLineString(titleText, g2D);
		// Centres the title horizontally: a 1260-wide panel and a 400-wide title give x = 430.
		int x = (getWidth() - titleSize.getWidth()) / 2;
		g2D.drawString(titleText, getHeaderFont(), x, getHeaderTitleY());
	}

	/**
	 * The pageFormat parameter shadows the field of the same name. It must really be a
	 * FevPageFormat, or the cast below throws ClassCastException.
	 */
	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		// First convert graphics to g2D
		FevG2D g2D = new FevG2D((Graphics2D) graphics);

		// Returning NO_SUCH_PAGE once pageIndex reaches the page count tells the print system to
		// stop asking for pages.
		if (pageIndex >= getNumberPages()) {
			return Printable.NO_SUCH_PAGE;
		} else {
			FevPageFormat fevPageFormat = (FevPageFormat) pageFormat;

			// Now get the page to print itself on the graphics (by print)
			FevPaperSizeDisplayPage paperSizeDisplayPage = bookPages.get(pageIndex);
			paperSizeDisplayPage.print(g2D, fevPageFormat, false);

			// return success
			return Printable.PAGE_EXISTS;
		}
	}

	/**
	 * Matching is case-insensitive. The two memo groups are mutually exclusive on isIconified, so
	 * the help memo shows exactly one of its two texts.
	 */
	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
		// return boolean for group with ID
		if (groupID.equalsIgnoreCase("body")) {
			return true;
		} else if (groupID.equalsIgnoreCase("helpMemoIconifiedGroup")) {
			return this.isIconified();
		} else if (groupID.equalsIgnoreCase("helpMemoNotIconifiedGroup")) {
			return !this.isIconified();
		} else {
			Log.fatal("Unknown group ID in FevBriefingBook: %s", groupID);
			return false;
		}
	}

	public static FevString getStaticMessageScript() {
		return new FevString(MESSAGE_SCRIPT);
	}

	/**
	 * Must equal the layout name at the start of MESSAGE_SCRIPT.
	 */
	public static String getMessageLayoutID() {
		return "DirectorFormProcedureBookMessages";
	}

	/**
	 * The layout name matches getHelpMemoID. Its two inner groups are resolved by
	 * getGroupVisibilityFromLayoutableObject, which shows either the icon text or the open-book
	 * text.
	 */
	public static String MEMO_SCRIPT_BRIEFING_BOOK_HELP = "^layout:BriefingBookHelpMemo^^view:memo^^group:body:indent;3:backgroundColor;transparent^\n\n"
	        + "This is a briefing book. It has information about getting started with Formever."
	        + "^group:helpMemoIconifiedGroup^" + "\nThis book is currently displaying as an icon.\n"
	        + "When you use the mouse scrolling to make it larger it will open into a book\n"
	        + "with two pages.\n"
	        + "When it is in this icon form you can drag it around with either the left or right\n" + "mouse buttons."
	        + "^/group^^group:helpMemoNotIconifiedGroup^\n"
	        + "This book is displaying two pages. You can use the 'NEXT' and 'PREVIOUS' \n"
	        + "buttons at the top to flip through pages. \n"
	        + "\nYou can drag this book by the bar at the top (or by clicking anywhere with the right button).\n"
	        + "Like all 'widgets' in Formever you can zoom it to make it larger or smaller and if\n"
	        + "you zoom it small enough it will turn into a small icon that can be placed where it will\n"
	        + "not interfere with your work." + "^/group^" + "^/group^" + "^/view^" + "^/layout^";

	public static FevString getStaticMemoBriefingBookHelp() {
		return new FevString(MEMO_SCRIPT_BRIEFING_BOOK_HELP);
	}

	@Override
	public String getHelpMemoID() {
		return "BriefingBookHelpMemo";
	}

}
