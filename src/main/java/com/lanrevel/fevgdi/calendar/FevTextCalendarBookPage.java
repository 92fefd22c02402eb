package com.lanrevel.fevgdi.calendar;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.calendar.FevTextCalendarBookPageClerk;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevprinter.FevPageFormat;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevXMLText;
import com.lanrevel.text.xml.FevXMLData;
import com.lanrevel.text.xml.FevXMLDataException;
import com.lanrevel.text.xml.dom.FevPageNode;
import com.lanrevel.util.Log;

/**
 * Page that shows a block of formatted text parsed from XML. The book's title and intro pages are
 * built this way.
 */
public class FevTextCalendarBookPage extends FevCalendarBookPage {

	private static final int TOP_MARGIN = 31;
	private static final int BOTTOM_MARGIN = 31;
	private static final int LEFT_MARGIN = 31;
	private static final int RIGHT_MARGIN = 31;

	private FevXMLData xmlData;
	
	/** The message script for this page */
	private static final String MESSAGE_SCRIPT =	"^layout:TextCalendarBookPageMessages^"
													+"^view:messages^"
													+"^message:fiscalCalendarIntroText1:In this book you set up new fiscal\n"
													+"years and edit calendar information.\n"
													+"\n"
													+"To start using Formever you must define\n"
													+"at least one fiscal year. By default,\n"
													+"each year will begin with a YSP (year\n"
													+"start period) and end with a YEP\n"
													+"(year end period). These are 'virtual'\n"
													+"periods used for opening balances and\n"
													+"year end adjustments respectively.\n"
													+"\n"
													+"Your fiscal year does not have to be\n"
													+"a 12-month period. Sometimes changes\n"
													+"in fiscal year ends necessitate a short\n"
													+"fiscal year.\n"
													+"\n"
													+"Fiscal years are named FY** where ** is\n"
													+"the two digit year number of the \n"
													+"calendar year the fiscal year ends in.\n"
													+"If more than one fiscal year ends in the\n"
													+"same calendar year the extra years will\n"
													+"be suffixed with a letter (A,B ...).\n"
													+"\n"
													+"Accounting periods are named with\n"
													+"a three letter month name followed by the\n"
													+"last two digits of the calendar year the\n"
													+"accounting period is in. e.g. JAN13\n"
													+"Formever can handle accounting periods\n"
													+"of an arbitrary number of days but that\n"
													+"feature has not been activated in this\n"
													+"release.^"
													+"^message:fiscalCalendarIntroText2:IMPORTANT~COLON~ THE START DATE YOU CHOOSE\n"
													+"FOR YOUR FISCAL CALENDAR CANNOT BE\n"
													+"CHANGED ONCE IT HAS BEEN FILED.\n"
													+"\n"
													+"We strongly recommend that you start\n"
													+"your calendar at least a year before\n"
													+"the current year to allow the\n"
													+"opportunity to input historical data.\n"
													+"\n"
													+"Your fiscal years appear on separate\n"
													+"pages in this book, so each time \n"
													+"you create a fiscal year you will get\n"
													+"a new page. That page will allow you to\n"
													+"do things such as lock/unlock periods.\n"
													+"\n"
													+"Turn the page (page down) to define\n"
													+"your first fiscal year.\n"
													+"\n"
													+"Remember that the starting period\n"
													+"you choose will be fixed as the \n"
													+"beginning of your Formever account.^"
													+"^/view^"
													+"^/layout^";

	/** 
	 * Set up a book page showing the second intro text.
	 */
	static public FevTextCalendarBookPage getIntroPage(FevCalendarWidget calendarBook) {
		// Both factory pages are made with page number 1. The message text is stored with newline
		// breaks and is turned into XML text before it is parsed.
		FevTextCalendarBookPage introPage = new FevTextCalendarBookPage(calendarBook, 1);
		introPage.setFevClerk(new FevTextCalendarBookPageClerk(introPage));
		FevString introText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "fiscalCalendarIntroText2");
		FevString xmlIntroText = FevXMLText.getFevXMLTextFromNewLineDelimitedText(introText);
		introPage.setText(xmlIntroText);
		return introPage;
	}
	
	/** 
	 * Set up a book page as a title page showing the first intro text.
	 */
	static public FevTextCalendarBookPage getTitlePage(FevCalendarWidget calendarBook) {
		// Built like getIntroPage, but with the first intro text.
		FevTextCalendarBookPage introPage = new FevTextCalendarBookPage(calendarBook, 1);
		introPage.setFevClerk(new FevTextCalendarBookPageClerk(introPage));
		FevString introText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "fiscalCalendarIntroText1");
		FevString xmlIntroText = FevXMLText.getFevXMLTextFromNewLineDelimitedText(introText);
		introPage.setText(xmlIntroText);
		return introPage;
	}

	/** 
	 * Creates a new text calendar book page.
	 * @param calendarBook -The parent calendar widget.
	 */
	public FevTextCalendarBookPage(FevCalendarWidget calendarBook, int pageNum) {
		super(calendarBook);
		// The number is stored before the page format and size are set.
		pageNumber = pageNum;
		pageFormat = FevPageFormat.getFiscalCalendarTextPageFormat();
		setPageFormat(pageFormat);
		// The page is marked non-opaque, so its painting need not fill the whole background.
		setOpaque(false);
		// Make sure the component has a valid size
		setSize(pageFormat.getPaperWidthInPixels(), 
			pageFormat.getPaperHeightInPixels());
	}

	/**
	 * Sets the xml text that will be shown as formatted text.
	 * @param xmlText - The xml text to show.
	 */
	public void setText(FevString xmlText) {
		try {
			// If parsing fails, the error is logged and xmlData keeps its earlier value, which is
			// null if setText has not succeeded before.
			xmlData = new FevXMLData(xmlText);
		} catch (FevXMLDataException e) {
			Log.fatal("Error parsing calendar book page"+e);
		}
	}

	/**
	 * Draws the first page of the formatted xml text.
	 */
	@Override
	public void draw(FevG2D g2D) {
		// Only the first page of the parsed text is drawn; text beyond it is not shown. setText
		// must have succeeded before this runs.
		FevPageNode pageNode = xmlData.getPageNode(0);
		pageNode.draw(getDrawingGraphics(), getDrawingFont());
	}

	/**
	 * Not implemented; logs a fatal error and returns false.
	 */
	public boolean canSelectField(FevField field) {
		// TODO: Method canSelectField not implemented
		Log.fatal("Method canSelectField not implemented yet in class: com.lanrevel.fevgdi.calendar.FevTextCalendarBookPage");
		return false;
	}

	/**
	 * Should return the master form for this page
	 */
	public FevMasterForm getMasterForm() {
		// TODO: Method getMasterForm not implemented
		Log.fatal("Method getMasterForm not implemented yet in class: com.lanrevel.fevgdi.calendar.FevTextCalendarBookPage");
		return null;
	}

	/**
	 * @return The message xml text for this page
	 */
	public static FevString getStaticMessageScript() {
		return new FevString(MESSAGE_SCRIPT);
	}
	

	/**
	 * @return The message xml layout id for this page
	 */
	static public String getMessageLayoutID() {
		// Must match the layout name in MESSAGE_SCRIPT used by getIntroPage and getTitlePage.
		return "TextCalendarBookPageMessages";
	}
}
