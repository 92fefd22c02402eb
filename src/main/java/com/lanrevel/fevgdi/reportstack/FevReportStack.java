/*
 * Shows a run report on the desktop as a stack of paper-sized pages that can be scrolled and
 * printed, with a header holding print, close and metadata buttons. Report data either comes back
 * from a request to Central, sent through a short-lived assignment, or is handed in directly.
 * addReportData turns each page into a hidden display page inside the view pane, builds a scroll
 * bar counted in 20-pixel lines and shows page 0. Page up, page down and rerun all go through
 * moveVisibleItems, which maps the first visible line to a page index and offset and shows at most
 * two pages. Closing takes two steps: dispose sends a close request, and the reply handler then
 * disposes the panel.
 */
package com.lanrevel.fevgdi.reportstack;

import com.lanrevel.database.common.request.central.FevReportDataCentralRequest;
import com.lanrevel.database.common.request.central.FevReportReRunAndGetDataCentralRequest;
import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.database.local.assignment.FevMicroManagedAssignment;
import com.lanrevel.fev.fevforms.FevDataFormSpec;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.FevReportStackClerk;
import com.lanrevel.fevgdi.displaypage.FevReportPageDataPaperSizeDisplayPage;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.fevguicomponent.button.FevTextButton;
import com.lanrevel.fevgdi.fevguicomponent.button.FevVectorIconButton;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevVectorIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.customvectoricons.FevCloseXVectorIcon;
import com.lanrevel.fevgdi.fevguicomponent.scrollbar.FevScrollBar;
import com.lanrevel.fevgdi.formpanel.FevTopLevelDataEntryFormPanel;
import com.lanrevel.fevgdi.formset.FevDataEntryFormSet;
import com.lanrevel.fevgdi.formset.FevEntityDataEntryFormSet;
import com.lanrevel.fevgdi.formset.FevTransactionDataEntryFormSet;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.frame.FevOffice;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.layoutable.FevWidgetPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.stamp.FevWatermark;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.FevActionInfo;
import com.lanrevel.fevprinter.FevPageFormat;
import com.lanrevel.fevprinter.FevPrintable;
import com.lanrevel.fevprinter.FevPrinter;
import com.lanrevel.personnel.FevFormeverDepartment;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.report.generator.FevReportProductionMetaData;
import com.lanrevel.report.generator.FevReportSpecification;
import com.lanrevel.report.generator.data.FevReportData;
import com.lanrevel.report.generator.data.FevReportPageData;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.xml.dom.action.FevXMLAction;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Widget panel that holds the report pages in a view pane and an info page for the run metadata,
 * and prints its pages one at a time through print(Graphics, PageFormat, int).
 */
public class FevReportStack
        extends FevWidgetPanel
        implements FevPrintable {

    /**
     * The stack opens at full scale and can be zoomed between 0.05 and 2.0; the iconification,
     * iconified and maximized values are passed to the superclass setters in the constructor.
     */
    private static final double STARTING_SCALE_FACTOR = 1.0;

    private static final double MINIMUM_SCALE_FACTOR = 0.05;
    private static final double MAXIMUM_SCALE_FACTOR = 2.0;
    private static final double ICONIFICATION_SCALE_BOUNDARY = 0.30;
    private static final double ICONIFIED_SCALE_FACTOR = 0.2;

    private static final double MAXIMIZED_SCALE_FACTOR = 0.4;
    /**
     * One scroll item covers 20 pixels of page height, so a page of height h pixels spans h / 20
     * items, plus one item for the gap that separates it from the next page.
     */
    private static final int SCROLL_ITEM_HEIGHT = 20;
    private static final int BUTTON_GAP = 10;

    private static final int BORDER_STROKE_WIDTH = 4;

    /**
     * Initial width and height of the stack, info page and view pane; setSizeToPageAndScrollBar
     * replaces them with the paper size once the stack is expanded or shows its metadata.
     */
    private static final int DEFAULT_WIDTH = 500;

    private static final int DEFAULT_HEIGHT = 1000;

    /**
     * Button IDs that handleButtonPress dispatches on; the close button carries BUTTON_ID_SHRED,
     * and BUTTON_ID_SHOW_REPORT is the ID the metadata button reports once it has been toggled.
     */
    private static final int BUTTON_ID_PRINT = 100;
    private static final int BUTTON_ID_SHRED = 101;
    private static final int BUTTON_ID_PAGE_UP = 102;
    private static final int BUTTON_ID_PAGE_DOWN = 103;
    private static final int BUTTON_ID_SHOW_META = 104;
    private static final int BUTTON_ID_SHOW_REPORT = 105;
    public static final String REPORT_STACKS = "Report Stacks";
    public static final String REPORT_STACK_PREFIX = "ReportStack:";
    // multiply the date/time by this to get plenty of orders
    private static final int TAG_RADIX = 10000;

    /**
     * Generate a unique tag which has the java date/time
     * and an index appended.
     */
    public static FevString generateTag(int index) {
        // Tag = millis * 10000 + index, so the last four decimal digits hold the index; for
        // example, time 123 with index 7 gives 1230007. An index of 10000 or more spills into the
        // time part and cannot be read back.
        long javaDataTime = FevLocalMain.getLocalMain().getLocalTimeServices().currentTimeMillis();
        long tagTime = (javaDataTime * TAG_RADIX) + index;
        return new FevString(Long.valueOf(tagTime).toString());
    }

    public static int getIndexFormTag(FevString tag) {
        // Reverses generateTag by taking the remainder modulo 10000; 1230007 % 10000 gives back 7.
        long tagLong = tag.decodeToLong();
        return (int) (tagLong % TAG_RADIX);
    }

    /**
     * Stays false until report data is loaded successfully; while false, paintFevPanel draws the
     * "report is being generated" message under the header.
     */
    private boolean reportDataLoaded = false;

    private FevReportSpecification reportSpecification;
    private ArrayList<FevReportPageDataPaperSizeDisplayPage> reportDisplayPages;
    private FevReportInfoPage reportInfoPage;

    private FevReportStackViewPane reportStackViewPane;

    /**
     * Index into reportDisplayPages of the page drawn at the top of the view pane;
     * moveVisibleItems changes it as the stack scrolls, and showTop and showReportInfo read it.
     */
    private int topIndex;

    /**
     * Period index in force when the stack was built, taken in the constructor from the current
     * period of the local main.
     */
    private int runPeriodIndex;

    private FevExecutionContext executionContext;

    private FevString iconifiedText;

    /**
     * Filled from the report specification each time addReportData runs.
     */
    private FevString dateString;

    private FevString timeString;

    private FevString reportName;

    /**
     * highlight() switches between this 1-pixel stroke and the 4-pixel highlight stroke, both in
     * the report stack border color.
     */
    private FevStroke normalBorderStroke = new FevStroke(1f, FevColor.getReportStackBorderColor());

    private FevStroke highlightBorderStroke = new FevStroke(BORDER_STROKE_WIDTH, FevColor.getReportStackBorderColor());


    private FevTextButton printButton;

    private FevVectorIconButton closeButton;

    private FevTextButton pageUpButton;

    private FevTextButton pageDownButton;

    private FevTextButton showReportMetaDataButton;
    /**
     * Set when the loaded metadata has editing messages. It is kept in a field because the
     * metadata button may not exist yet when data arrives, and setUpButtons reads it later to
     * colour the button red.
     */
    private boolean hasErrors = false;
    /**
     * Message layout named ReportStackMessages, which matches getMessageLayoutID; setUpButtons
     * looks up the button labels here by key, and paintFevPanel fills the ~report name~ proxy of
     * reportRunningMessage.
     */
    private static final String MESSAGE_SCRIPT =
            "^layout:ReportStackMessages" +
                    "^" +
                    "^view:messages" +
                    "^" +
                    "^message:Title:REPORT OUTPUT^" +
                    "^message:defaultSubject:Producing reports^" +
                    "^message:defaultText:Please run the following checked reports for ~periodName~.^" +
                    "^message:printButtonLabel:PRINT^" +
                    "^message:shredButtonLabel:SHRED^" +
                    "^message:upButtonLabel:UP^" +
                    "^message:downButtonLabel:DOWN^" +
                    "^message:showReportMetaData:DISPLAY META DATA^" +
                    "^message:showReportPages:SHOW REPORT^" +
                    "^message:reportRunningMessage:REPORT ~report name~ IS BEING GENERATED^" +
                    "^/view^" +
                    "^/layout^";


    /**
     * Creates a new <code>FevReportStack</code> instance.
     *
     * @param parent the parent panel for the report stack.
     * @param reportSpecification the specification describing the report with run parameters.
     */
    public FevReportStack(FevClerkedPanel parent, FevReportSpecification reportSpecification) {
        // The header font is set first because the header height it implies is used below to place
        // the info page and the view pane under the header.
        super(parent);

        //
        // Set the header font so we can set the control bar properly.
        //
        final FevFont headerFont = FevFont.getFormeverBoldSansSerifFont().getCopyWithChangedColor(FevColor.getBriefingBookPageHeaderFontColor());
        final FevFont fevFont = headerFont.getCopyWithChangedScaleFactor(2F);
        setHeaderFont(fevFont);

        this.reportSpecification = reportSpecification;

        reportDisplayPages = new ArrayList<>();
        reportInfoPage = new FevReportInfoPage(this);
        // The info page and the view pane both sit at x = 4, just inside the border, and directly
        // under the header, so they occupy the same area; only one of them is shown at a time.
        reportInfoPage.setPosition(4, getHeaderHeight());
        setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        reportInfoPage.setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        //
        // create the view pane to hold the report pages
        //
        reportStackViewPane = new FevReportStackViewPane(this);
        reportStackViewPane.setPosition(4, getHeaderHeight());
        reportStackViewPane.setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        reportStackViewPane.setVisible(true);
        reportStackViewPane.setBackgroundColor(reportSpecification.getReportStackThemeColor());


        setScaleFactor(STARTING_SCALE_FACTOR);
        setMinimumScaleFactor(MINIMUM_SCALE_FACTOR);
        setMaximumScaleFactor(MAXIMUM_SCALE_FACTOR);
        setIconificationScaleBoundary(ICONIFICATION_SCALE_BOUNDARY);
        setIconifiedScaleFactor(ICONIFIED_SCALE_FACTOR);
        setMaximizedScaleFactor(MAXIMIZED_SCALE_FACTOR);

        // The clerk is installed before any sub panel or button is created, because setUpButtons
        // hands getFevClerk() to every button it creates.
        setFevClerk(new FevReportStackClerk(this));

        //add the report stack view pane
        addManagedClerkedSubPanel(reportStackViewPane);


        // highlight(false) installs the 1-pixel normal stroke, but setBorderStroke below replaces
        // it with a 4-pixel theme-color stroke until highlight is called again.
        highlight(false);

        //
        //      set widget panel specific info associated with the report stack.
        //
        setIDString(String.format("%s Report Stack: %s (%s)", reportSpecification.getTag(), reportSpecification.getBaseReportName(), reportSpecification.getDateTime()));

        reportName = reportSpecification.getBaseReportName();

        setUpIcon("icon_stack", reportSpecification.getReportStackThemeColor(), reportName);
        setBorderStroke(new FevStroke(4F, reportSpecification.getReportStackThemeColor()));
        setBackgroundColor(FevColor.getReportBackgroundColor());
        setButtonFont(getButtonFont().getCopyWithChangedColor(reportSpecification.getReportStackThemeColor()));
        setGripBorderWidth(BORDER_STROKE_WIDTH);
        // The stack is built iconified; the buttons are not created here but only once data loads,
        // through setUpControlBar.
        setRunPeriodIndex(FevLocalMain.getLocalMain().getCurrentPeriodIndex());
        setOpaque(true);
        setBackgroundColor(FevColor.getReportBackgroundColor());
        becomingIconified();
        addManagedClerkedSubPanel(reportInfoPage);

    }

    public FevExecutionContext getExecutionContext() {
        return executionContext;
    }


    /**
     * @param executionContext
     */
    public void setExecutionContext(FevExecutionContext executionContext) {
        this.executionContext = executionContext;
    }

    /**
     * Wraps setUpButtons; every path that loads report data calls it, either before or after
     * addReportData.
     */
    private void setUpControlBar() {

        //
        //      set up the buttons.
        //
        setUpButtons();

    }

    /**
     * getHeaderColor() -- gets the color for the page header.
     *
     * @return the color.
     */
    public FevColor getHeaderColor() {
        // Uses the report's theme color when a specification is present and falls back to the
        // default report stack header color otherwise.
        FevColor color = FevColor.getReportStackPageHeaderColor();
        if (reportSpecification != null) {
            color = reportSpecification.getReportStackThemeColor();
        }
        return color;
    }

    @Override
    protected void actualBecomingNonIconified() {
        super.actualBecomingNonIconified();
        // When the stack expands, it is resized to one full paper page so the reduced iconified
        // size does not clip the page.
        setSizeToPageAndScrollBar();
    }

    private void setSizeToPageAndScrollBar() {
        FevPageFormat pageFormat = reportSpecification.getPageFormat();
        // Width is the paper width plus 4 pixels of border on each side, plus the scroll bar width
        // when one exists. Height is paper height plus header height plus 4. For example, an
        // 850-pixel page with a 20-pixel scroll bar gives a width of 878.
        int width = pageFormat.getPaperWidthInPixels() + 4 + 4;
        if (getScrollBar() != null) {
            width += getScrollBar().getWidth();
        }
        setSize(width, pageFormat.getPaperHeightInPixels() + getHeaderHeight() + 4);
        reportInfoPage.setSize(pageFormat.getPaperWidthInPixels(), pageFormat.getPaperHeightInPixels());
        // The close button is placed again against the new right edge, 3 pixels in from the
        // border; it is null until setUpButtons has run.
        if (closeButton != null)
            closeButton.setPosition(getWidth() - closeButton.getScaledWidth() - CLOSE_BUTTON_PADDING, 0);
        invalidateAllOffScreenBuffers();
    }


    private static final int CLOSE_BUTTON_PADDING = 3;

    /**
     * setUpButtons() -- Set up the Buttons that the report stack has. These are
     * Up, Down, Print, Shred and Show Meta Data.
     */
    private void setUpButtons() {
        // The up, down and print buttons all start at x = BUTTON_GAP, and up and down stay hidden.
        // buttonX moves on only after the print button, so the metadata button lands at 10 + print
        // width + 10.
        int buttonX;
        final FevFont headerButtonFont = FevFont.getFormeverBoldSansSerifFont().getCopyWithChangedColor(reportSpecification.getReportStackThemeColor());


        buttonX = BUTTON_GAP;
        //
        // Page up button
        //
        pageUpButton = new FevTextButton(
                this,
                FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "upButtonLabel"),
                FevColor.getReportPageHeaderButtonColor(),
                null,
                getFevClerk());
        pageUpButton.setVisible(false);
        pageUpButton.setTextFont(headerButtonFont);
        pageUpButton.setPosition(buttonX, getHeaderButtonY());
        pageUpButton.setButtonID(BUTTON_ID_PAGE_UP);

        //
        // Page down button
        //
        pageDownButton = new FevTextButton(
                this,
                FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "downButtonLabel"),
                FevColor.getReportPageHeaderButtonColor(),
                null,
                getFevClerk());
        pageDownButton.setVisible(false);
        pageDownButton.setTextFont(headerButtonFont);
        pageDownButton.setPosition(buttonX, getHeaderButtonY());
        pageDownButton.setButtonID(BUTTON_ID_PAGE_DOWN);

        //
        // print to printer button
        //
        printButton = new FevTextButton(
                this,
                FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "printButtonLabel"),
                FevColor.getReportPageHeaderButtonColor(),
                null,
                getFevClerk());
        printButton.setVisible(true);
        printButton.setTextFont(headerButtonFont);
        printButton.setPosition(buttonX, getHeaderButtonY());
        printButton.setButtonID(BUTTON_ID_PRINT);
        //
        //increment the next button bar position by the size of the button
        //
        buttonX += (printButton.getWidth() + BUTTON_GAP);


        // Close button: an X icon in the theme color, drawn at 0.4 scale and pinned to the top
        // right corner. It sends BUTTON_ID_SHRED, so it starts the close request.
        FevVectorIcon buttonIcon =
                new FevCloseXVectorIcon(
                        this,
                        new FevFill(reportSpecification.getReportStackThemeColor()),
                        FevColor.getReportPageHeaderButtonColor())
                ;
        //
        // Close button
        //
        closeButton = new FevVectorIconButton(this, buttonIcon, getFevClerk(), null);
        closeButton.setScaleFactor(0.4F);
        closeButton.setBackgroundColor(reportSpecification.getReportStackThemeColor());
        closeButton.setVisible(true);
        closeButton.setVisible(true);
        closeButton.setPosition(getWidth() - closeButton.getScaledWidth() - CLOSE_BUTTON_PADDING, 0);
        closeButton.setButtonID(BUTTON_ID_SHRED);


        showReportMetaDataButton = new FevTextButton(
                this,
                FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "showReportMetaData"),
                FevColor.getReportPageHeaderButtonColor(),
                null,
                getFevClerk());
        showReportMetaDataButton.setVisible(true);
        showReportMetaDataButton.setTextFont(headerButtonFont);
        // hasErrors may already have been set by an earlier addReportData while this button did
        // not exist yet, so the red colour is applied here as well.
        if (hasErrors) {
            // show to user that there was an error - not necessarily in this production but something
            showReportMetaDataButton.setTextFontColor(FevColor.getLogoRedColor());
        }
        showReportMetaDataButton.setPosition(buttonX, getHeaderButtonY());
        showReportMetaDataButton.setButtonID(BUTTON_ID_SHOW_META);
        // The metadata button is a toggle: it first sends BUTTON_ID_SHOW_META with the DISPLAY
        // META DATA label, then BUTTON_ID_SHOW_REPORT with the SHOW REPORT label, back and forth.
        showReportMetaDataButton.setToggleButtonID(BUTTON_ID_SHOW_REPORT);
        showReportMetaDataButton.setToggle(
                FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "showReportPages"),
                headerButtonFont.getFevColor(),
                null,
                FevColor.getReportPageHeaderButtonColor());
    }

    public int handleButtonPress(int buttonID) {
        // Returns 0 for handled buttons, -1 after logging an unknown ID, and 22 for the close
        // button, which returns as soon as the close request has been sent.
        switch (buttonID) {
            case BUTTON_ID_PRINT:
                print();
                break;
            case BUTTON_ID_SHRED:
                // The wait cursor set here stays on until the close reply reaches
                // handleReportDataRequestReply, which sets the normal cursor again.
                FevLocalFrame.setWaitCursor();
                dispose();
                return 22;
            case BUTTON_ID_PAGE_UP:
                // Paging while the metadata page is shown flips the toggle button back to its
                // first state, so its label matches the pages that previousPage or nextPage will
                // show.
                if (reportInfoPage.isVisible()) {
                    showReportMetaDataButton.toggle();
                }
                previousPage();
                break;
            case BUTTON_ID_PAGE_DOWN:
                if (reportInfoPage.isVisible()) {
                    showReportMetaDataButton.toggle();
                }
                nextPage();
                break;
            case BUTTON_ID_SHOW_META:
                showReportInfo();
                // The metadata page has no scroll bar; when the report is shown again, the scroll
                // bar appears only if the total item count is larger than one page of visible
                // items.
                if (getScrollBar() != null) getScrollBar().setVisible(false);
                setSizeToPageAndScrollBar();
                break;
            case BUTTON_ID_SHOW_REPORT:
                showReport();
                if (getScrollBar() != null)
                    getScrollBar().setVisible(getScrollBar().getNumberItems() > getScrollBar().getNumberVisibleItems());
                setSizeToPageAndScrollBar();
                break;
            default:
                Log.fatal("Unknown button id : %d", buttonID);
                return -1;
        }

        return 0;
    }


    /**
     * Sends operation 0 to Central through a micro-managed assignment that is started, given the
     * request and terminated, and then reads the report data from the request object. On success
     * it builds the buttons after the data is added and marks the data as loaded.
     */
    public boolean addReportDataFromCentral(FevReportSpecification reportSpecification) {
        this.reportSpecification = reportSpecification;

        FevString jobDescription = FevString.format("Displays report stack [%s]", reportSpecification.getBaseReportName());

        FevMicroManagedAssignment assistant = new FevMicroManagedAssignment(FevLocalMain.getLocalMain().getDBVersion(), FevVemp.getRandomAssistant(), jobDescription);

        assistant.start();

        FevReportDataCentralRequest reportDataRequest = new FevReportDataCentralRequest(reportSpecification, 0);

        assistant.assignRequest(reportDataRequest);
        assistant.terminate(); // end the assignment asap.

        //
        // we are ready to setup the menu, get the reply and parse it
        //
        boolean succeeded = handleReadReportReply(reportDataRequest);
        if (succeeded) {
            setUpControlBar();
            reportDataLoaded = true;
        } else {
            // When loading fails, the office director state is stored; the stack is still made
            // visible either way.
            FevLocalMain.getLocalMain().getFevOffice().storeDirectorState();
        }

        setVisible(true);

        invalidateAllOffScreenBuffers();

        return succeeded;
    }


    /**
     * @param reportDataRequest
     */
    public void handleReportDataRequestReply(FevReportDataCentralRequest reportDataRequest) {

        // Reply handler for requests this stack sent. It halts the staffer that served the
        // request, then branches on the operation code that was placed in the request.
        FevReportStackClerk reportStackClerk = (FevReportStackClerk) getFevClerk();

        reportStackClerk.haltAssignment(reportDataRequest.getAssignmentStaffer());

        Log.logIfReportDebugOn("Assignment for getting report data halted.");

        switch (reportDataRequest.getOperation()) {
            case 0:
                Log.fatal("not used");
                handleReadReportReply(reportDataRequest);
                break;
            // Operation 1 is the close request that dispose sends; its reply disposes the panel
            // and clears the wait cursor set by the close button.
            case 1:
                handleShredReportReply();
                FevLocalFrame.setNormalCursor();
                break;

            default:
                Log.fatal("Unknown report data request operation: %d", reportDataRequest.getOperation());
        }

    }


    /**
     * handleReadReportReply() -- Handles reading the report
     * each page is read and displayed in a drawing widget panel in turn.
     *
     * @return if it was successful in setting up the menu.
     */
    private boolean handleReadReportReply(FevReportDataCentralRequest reportDataRequest) {

        // Returns whatever addReportData returns for the data carried in the reply.
        FevReportData reportData = reportDataRequest.getReportData();

        return addReportData(reportData);
    }

    /**
     * @param reportSpecification
     * @param reportData
     */
    public void addReportSpecificationAndReportData(FevReportSpecification reportSpecification, FevReportData reportData) {
        // Unlike addReportDataFromCentral, this path builds the buttons before adding the data, so
        // addReportData can colour and toggle the metadata button directly.
        this.reportSpecification = reportSpecification;

        setUpControlBar();

        boolean succeeded = addReportData(reportData);
        if (succeeded) {
            reportDataLoaded = true;
        } else {
            FevLocalMain.getLocalMain().getFevOffice().storeDirectorState();
        }
        setVisible(true);

        invalidateAllOffScreenBuffers();
    }

    /**
     * @param reportData
     */
    private boolean addReportData(FevReportData reportData) {

        // Both branches return true. The view pane is resized to the paper size first, so every
        // page added below fits it exactly.
        Log.logIfReportDebugOn("Adding report data to report stack (%s)", reportSpecification.getBaseReportName());
        dateString = reportSpecification.getDate();
        timeString = reportSpecification.getTime();

        reportStackViewPane.setSize(
                reportSpecification.getPageFormat().getPaperWidthInPixels(),
                reportSpecification.getPageFormat().getPaperHeightInPixels()
        );


        // Null data means the report could not be run. Error metadata takes the place of real
        // metadata so the stack still has a title and an info page, and the metadata button is
        // toggled when it exists so that it offers SHOW REPORT.
        if (reportData == null) {
            //
            // There was a problem running the report (i.e. the report has definition errors and can't be run).
            // Fill in the report information with error meta data so the report title is not lost.
            //
            Log.logIfReportDebugOn("Report data is null (%s)", reportSpecification.getBaseReportName());
            FevReportProductionMetaData errorMetaData = FevReportProductionMetaData.getErrorReportProductionMetaData();
            reportInfoPage.setReportProductionMetaData(errorMetaData);
            if (!isIconified()) becomingNonIconified();
            topIndex = 0;
            setVisible(false);
            reportInfoPage.doLayout();
            showReportInfo();
            if (showReportMetaDataButton != null) {
                showReportMetaDataButton.toggle();
            }
            setVisible(true);
        } else {
            Log.logIfReportDebugOn("Report data is not null (%s). Number pages: %d", reportSpecification.getBaseReportName(), reportData.getNumberPages());
            reportInfoPage.setReportProductionMetaData(reportData.getMetaData());
            // The metadata button is null here when this is called from addReportDataFromCentral;
            // in that case setUpButtons picks up hasErrors later.
            hasErrors = reportData.getMetaData().getEditingMessages().size() > 0;
            if (hasErrors && showReportMetaDataButton != null) {
                showReportMetaDataButton.setTextFontColor(FevColor.getLogoRedColor());
            }

            if (reportData.getNumberPages() == 0) {
                Log.fatal("Unexpected empty report.");
            }
            if (!isIconified()) becomingNonIconified();
            // All assets are loaded before any page is wrapped, then each page is added in order
            // as a hidden display page, and page 0 is made visible by showTop.
            reportData.ensureAllAssetsAreLoaded();
            final Iterator<FevReportPageData> pageIterator = reportData.pageIterator();
            while (pageIterator.hasNext()) {
                final FevReportPageData pageReportData = pageIterator.next();
                addPage(pageReportData);
            }

            topIndex = 0;
            showTop();
            // Scroll size: items = pages × linesPerPage + (pages − 1) gap lines, and one page of
            // lines is visible at a time. For example, 1100 px / 20 = 55 lines, and 3 pages give
            // 165 + 2 = 167 items with 55 visible.
            int pageHeight = getPageFormat().getPaperHeightInPixels();
            int pageHeightInScrollItems = pageHeight / SCROLL_ITEM_HEIGHT;
            int numberItems = getNumberPages() * pageHeightInScrollItems;
            numberItems += (getNumberPages() - 1); // the boundary lines
            int numberVisibleItems = pageHeightInScrollItems;
            createScrollBar(this, SCROLL_ITEM_HEIGHT, numberVisibleItems, true, getReportSpecification().getReportStackThemeColor());
            FevScrollBar scrollBar = getScrollBar();
            scrollBar.setNumberItems(numberItems);


            // The scroll bar sits just right of the page, at the 4-pixel border plus the paper
            // width, and starts at the header's bottom edge, aligned with the view pane.
            int scrollBarX = 4 + getPageFormat().getPaperWidthInPixels();
            int scrollBarY = getHeaderHeight();
            scrollBar.setPosition(scrollBarX, scrollBarY);
            //get the size of the widget panel with scroll bar as width
            if (numberItems > numberVisibleItems) setSizeToPageAndScrollBar();

            setVisible(false);
            reportInfoPage.doLayout();
            setVisible(true);
        }

        return true;
    }

    /**
     * handleShredReportReply() -- handle shredding a report.
     */
    private void handleShredReportReply() {
        // Calls the superclass dispose directly, because this class's dispose only sends the close
        // request; it then stores the office director state.
        super.dispose();
        FevLocalMain.getLocalMain().getFevOffice().storeDirectorState();
    }


    @Override
    public void dispose() {
        // Closing is asynchronous: this sends operation 1 through a clerical assignment in the
        // report department, and the panel is taken down only when handleReportDataRequestReply
        // receives the reply.
        FevReportStackClerk reportStackClerk = (FevReportStackClerk) getFevClerk();

        FevString jobDescription = new FevString("Closes report stack ").concat(reportSpecification.getBaseReportName());

        FevClericalAssignment assistant = reportStackClerk.startAssignment(FevFormeverDepartment.REPORT_DEPARTMENT, jobDescription);

        FevReportDataCentralRequest reportDataRequest = new FevReportDataCentralRequest(reportSpecification, 1);

        assistant.assignRequest(reportDataRequest);

    }

    /**
     * @param pair the pair that has the data form spec and the original action information.
     */
    public int handleReportActionClick(FevPair<FevDataFormSpec, FevActionInfo> pair) {
        // The pair holds the form spec first and the action info second; the action's control type
        // decides whether the report is rerun or a data entry form is opened.
        FevActionInfo actionInfo = pair.getSecond();
        FevDataFormSpec dataFormSpec = pair.getFirst();

        int controlType = actionInfo.getControlType();
        switch (controlType) {
            case 3:
                // The finally block resets the cursor even if the rerun throws. Case 4 leaves it
                // to putUpDataEntryFormSetAndReturnFiledStatus, which sets the normal cursor
                // itself.
                FevLocalFrame.setWaitCursor();
                try {
                    requestReportRerunAndReturnOfData(actionInfo.getActionProcedureFieldExpression(), dataFormSpec);
                } finally {
                    FevLocalFrame.setNormalCursor();
                }
                break;
            case 4:
                FevLocalFrame.setWaitCursor();
                putUpDataEntryFormSetAndReturnFiledStatus(dataFormSpec);
                break;
            default:
                Log.fatal("Invalid control type for report action: %d", controlType);
        }


        return 0;
    }

    /**
     * Ask Central to resend the report
     */
    public void requestReportRerunAndReturnOfData() {
        // Reruns with no action procedure and no form spec.
        requestReportRerunAndReturnOfData(null, null);
    }

    /**
     * Ask Central to resend the report
     *
     * @param fieldExpression the field expression to execute when procedure run. If null, no action procedure.
     * @param dataFormSpec    the data form spec. Can be null of no field expression.
     */
    public void requestReportRerunAndReturnOfData(FevFieldExpression fieldExpression, FevDataFormSpec dataFormSpec) {


        // Relies on the scroll bar that addReportData created; the first visible item is saved so
        // the reloaded report can reopen at the same scroll position.
        final int firstVisibleItem = getScrollBar().getFirstVisibleItem();

        // Old display pages are disposed and the list replaced before new data arrives; otherwise
        // addPage would add the new pages after the old ones.
        for (FevReportPageDataPaperSizeDisplayPage displayPage : reportDisplayPages) {
            displayPage.dispose();
        }

        FevPoint currentPosition = getPosition();
        reportDisplayPages = new ArrayList<>();

        reportDataLoaded = false;


        FevExecutionContext context = getExecutionContext();
        // The stored execution context is reused and changed when present, so the report
        // specification, locale and result tag set here stay in it afterwards.
        if (context == null) {
            context = new FevExecutionContext();
        }

        //
        // set up context for script interpreter
        //
        context.setReportSpecification(reportSpecification);
        context.setCurrentLocale(FevLayoutScriptManager.getDictionaryManger().getCurrentlyActiveLocale());

        // A new tag with index 1 is stored under the `RESULT_TAG_PROPERTY property of the context
        // passed with the rerun request.
        FevString tag = generateTag(1);

        context.putPropertyValue("`RESULT_TAG_PROPERTY", tag);
        FevReportReRunAndGetDataCentralRequest reportReRunAndGetDataCentralRequest = new FevReportReRunAndGetDataCentralRequest(fieldExpression, dataFormSpec, reportSpecification, context);
        //
        // create an assignment so we can send the request to Central.
        //
        FevString jobDescription = FevString.format("Displays report stack [%s]", reportSpecification.getBaseReportName());

        // Unlike the first load, this assignment is marked as a report assignment before it
        // starts; the new data is read from the request after terminate.
        FevMicroManagedAssignment assistant = new FevMicroManagedAssignment(FevLocalMain.getLocalMain().getDBVersion(), FevVemp.getRandomAssistant(), jobDescription);

        assistant.setReportAssignment(true);
        assistant.start();
        assistant.assignRequest(reportReRunAndGetDataCentralRequest);
        assistant.terminate(); //		end the assignment asap.


        //
        // we are ready to setup the menu, get the reply and parse it
        //
        boolean succeeded = addReportData(reportReRunAndGetDataCentralRequest.getReportData());


        if (succeeded) {
            setUpControlBar();
            // On success the local database version is taken from the rerun request.
            FevLocalMain.getLocalMain().setDBVersion(reportReRunAndGetDataCentralRequest.getRequestDBVersion()); //		set the DB version to the latest from central
            reportDataLoaded = true;
        } else {
            FevLocalMain.getLocalMain().getFevOffice().storeDirectorState();
        }
        //
        // move the items to accommodate new possibly different report size
        // need to move and then move back should the number visible lines change.
        //
        if (getNumberPages() > 0) {
            getScrollBar().setFirstVisibleItem(firstVisibleItem);
            getScrollBar().updateThumb();
            moveVisibleItems(-1);
            moveVisibleItems(1);
        }

        setVisible(true);
        // The position saved before the rerun is applied again so the stack does not move.
        setPosition(currentPosition);

        invalidateAllOffScreenBuffers();

        FevLocalFrame.setNormalCursor();

    }


    /**
     * Put up a data entry form for the data form spec given in the parameter.
     *
     * @param dataFormSpec the specification of the data form to display.
     * @return always false; the filed status is not tracked.
     */
    private boolean putUpDataEntryFormSetAndReturnFiledStatus(FevDataFormSpec dataFormSpec) {
        // The form receives the DB state of the spec before it is built. It is placed right of the
        // stack (stack x + stack width, same y), as an entity or a transaction form set depending
        // on the form.
        FevTopLevelDataEntryForm topLevelDataEntryForm = dataFormSpec.getTopLevelDataEntryForm();
        topLevelDataEntryForm.setDBState(dataFormSpec.getDBState()); // set the DB state of the form getting executed in order to allow bucket group refresh.
        FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();
        fevOffice.getBoundingRectangle();

        //
        // put the form to the right of the report
        //
        FevPoint position = getPosition();
        position = position.translate(getWidth(), 0);

        FevDataEntryFormSet dataEntryFormSet;
        if (topLevelDataEntryForm.isEntity()) {
            dataEntryFormSet = new FevEntityDataEntryFormSet(this, dataFormSpec, position);
        } else {
            dataEntryFormSet = new FevTransactionDataEntryFormSet(this, dataFormSpec, position);
        }
        setupFormSet(dataEntryFormSet, topLevelDataEntryForm);
        FevReportStackClerk reportStackClerk = (FevReportStackClerk) getFevClerk();
        //
        // default form area size could have changed based on the entity record being edited
        //
        reportStackClerk.handleDataEntryFormSetDisplay(dataEntryFormSet, topLevelDataEntryForm);
        display(dataEntryFormSet);

        fevOffice.makePanelSubordinateAndDisplayOnFevOffice(dataEntryFormSet);
        FevLocalMain.getLocalMain().getFevEventHandler().makeClerkEndOfChain(dataEntryFormSet.getFevClerk());

        dataEntryFormSet.setVisible(true);
        FevLocalFrame.setNormalCursor();
        dataEntryFormSet.setPosition(position);
        dataEntryFormSet.setPositionToMakesSurePanelIsVisible();
        fevOffice.invalidateAllOffScreenBuffers();
        return false;
    }

    /**
     * setupFormSet() -- setup a form set base on a top level data entry form.
     *
     * @param fevDataEntryFormSet
     * @param topLevelDataEntryForm
     */
    public void setupFormSet(FevDataEntryFormSet fevDataEntryFormSet, FevTopLevelDataEntryForm topLevelDataEntryForm) {
        FevString formType = topLevelDataEntryForm.getFormType();
        FevString formCode = null;
        // The stack's current scale factor is copied onto the new form set, so the form opens at
        // the same zoom as the report.
        double scaleFactor = getScaleFactor();
        formCode = topLevelDataEntryForm.getFormCode();

        fevDataEntryFormSet.setUpContext(formType, formCode, topLevelDataEntryForm);
        //
        // at this point, we are ready to populate the form set with the top level form
        // this is the same as following a tree selection
        //
        topLevelDataEntryForm.createTopLevelDataEntryFormPanel(fevDataEntryFormSet);
        FevTopLevelDataEntryFormPanel topLevelDataEntryFormPanel = topLevelDataEntryForm.getDataEntryFormPanel();
        fevDataEntryFormSet.addFormPanel(topLevelDataEntryFormPanel);
        // The top form panel was just added last, so numberForms − 1 is its index, and it becomes
        // the form shown.
        fevDataEntryFormSet.setTopIndex(fevDataEntryFormSet.getNumberForms() - 1);
        fevDataEntryFormSet.setSizeToTop();
        fevDataEntryFormSet.setScaleFactor(scaleFactor);

        if (formCode == null) {
            Log.fatal("Display list returned empty list ");
        }
        fevDataEntryFormSet.setFormCode(formCode);
        //
        // run the enter procedure for the top form, the one we are displaying
        //
        FevTopLevelDataEntryForm topForm = fevDataEntryFormSet.getTopMember().getTopLevelDataEntryForm();

        topForm.runStartProcedure();

        fevDataEntryFormSet.displayTopForm();

    }


    /**
     * display() -- Display a the data entry form set.
     * This method handles the sequence of operations required to display a form.
     */
    public void display(FevDataEntryFormSet dataEntryFormSet) {

        //
        // at this point, we have the top menu form and we are editing the primary key.
        // the additional forms are not showing yet.
        //

        dataEntryFormSet.getTopMember().getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DISPLAY);


        //
        // made sure clerk put on event chain and ready to go
        //	
        makePanelSubordinateAndDisplayOnFevOffice(dataEntryFormSet);
        dataEntryFormSet.getFevClerk().putClerkOnEventChain();
        dataEntryFormSet.setVisible(true);
    }


    /**
     * @see FevPrintable#getPageFormat()
     */
    @Override
    public FevPageFormat getPageFormat() {
        return reportSpecification.getPageFormat();
    }

    /**
     * addPage() -- add a page to the report.
     *
     * @param page the page to add
     */
    private void addPage(FevReportPageData page) {
        // Each page is wrapped in a paper-size display page placed at (0, 0) in the view pane and
        // left hidden. moveVisibleItems and showTop decide which pages are visible.
        FevReportPageDataPaperSizeDisplayPage paperSizeDisplayPage = new FevReportPageDataPaperSizeDisplayPage(this, page);
        paperSizeDisplayPage.makeAllSubPanelsVisible();
        paperSizeDisplayPage.setPageFormat(reportSpecification.getPageFormat());
        reportDisplayPages.add(paperSizeDisplayPage);
        reportStackViewPane.addManagedClerkedSubPanel(paperSizeDisplayPage);
        paperSizeDisplayPage.setPosition(0, 0);

        FevString watermarkText = reportSpecification.getWatermark();
        // A watermark is added only when the specification has non-empty watermark text.
        if ((watermarkText != null) && (watermarkText.length() > 0)) {
            final FevWatermark watermark = new FevWatermark(paperSizeDisplayPage, watermarkText, FevColor.getPrintWaterMarkColor(), -45, 1);
            paperSizeDisplayPage.addWaterMark(watermark);
        }
        paperSizeDisplayPage.setVisible(false);
    }

    /**
     * @see FevWidgetPanel#highlight(boolean)
     */
    @Override
    public void highlight(boolean highlight) {
        super.highlight(highlight);
        if (highlight) {
            setBorderStroke(highlightBorderStroke);
        } else {
            setBorderStroke(normalBorderStroke);
        }
    }

    /**
     * getReportSpecification() -- get the report specification
     *
     * @return the report specification made from the action that was initiated
     */
    public FevReportSpecification getReportSpecification() {
        return reportSpecification;
    }

    /**
     * @return Returns the topIndex.
     */
    public int getTopIndex() {
        return topIndex;
    }

    /**
     * @param topIndex The topIndex to set.
     */
    public void setTopIndex(int topIndex) {

        // Every page is hidden before the new top page is shown. The index must be in range when
        // there are pages, because showTop reads it without a check.
        for (FevReportPageDataPaperSizeDisplayPage paperSizeDisplayPage : reportDisplayPages) // make all reports invisible
        {
            paperSizeDisplayPage.setVisible(false);
        }
        this.topIndex = topIndex;
        showTop();
    }

    /**
     * @return Returns the runPeriodIndex.
     */
    public int getRunPeriodIndex() {
        return runPeriodIndex;
    }

    /**
     * @param runPeriodIndex The runPeriodIndex to set.
     */
    public void setRunPeriodIndex(int runPeriodIndex) {
        this.runPeriodIndex = runPeriodIndex;
    }

    /**
     * showTop() -- show the top page.
     */
    public void showTop() {

        // Shows only the page at topIndex and leaves its position as it is; it does nothing when
        // there are no pages.
        if (reportDisplayPages.size() > 0) {
            reportDisplayPages.get(topIndex).setVisible(true);
        }
    }

    /**
     * nextPage() -- Show the next page in the report.
     */
    public void nextPage() {

        if ((reportDisplayPages == null) || (reportDisplayPages.size() == 0)) {
            return;
        }
        int pageHeight = getPageFormat().getPaperHeightInPixels();
        // One page step is the page's lines plus the gap line, so with 55-line pages the view
        // moves 56 items, and moveVisibleItems clamps at the end.
        int pageHeightInLines = (pageHeight / SCROLL_ITEM_HEIGHT) + 1; // account for space between pages
        moveVisibleItems(pageHeightInLines);
        getScrollBar().updateThumb();
    }

    /**
     * showReport() -- Hide the report information and show the report pages.
     */
    public void showReport() {

        // Hides the metadata page and shows the top page again; the scroll bar is handled by the
        // caller.
        reportInfoPage.setVisible(false);
        showTop();
        invalidate();
    }

    /**
     * previousPage() -- Show the previous page in the report.
     */
    public void previousPage() {

        if ((reportDisplayPages == null) || (reportDisplayPages.size() == 0)) {
            return;
        }
        int pageHeight = getPageFormat().getPaperHeightInPixels();
        // Same 56-item step as nextPage in the other direction; moveVisibleItems clamps at item 0.
        int pageHeightInLines = (pageHeight / SCROLL_ITEM_HEIGHT) + 1;
        moveVisibleItems(-pageHeightInLines);
        getScrollBar().updateThumb();
    }

    /**
     * getVerticalOffsetAndPageIndexOfFirstVisiblePage(int firstVisibleItem) -- converts a scroll item index
     * (pages plus the gap between pages) to a page index and a vertical offset within that page. The result is
     * returned as a page offset point.
     *
     * @param firstVisibleItem
     * @return the page coordinate address of pair (pageIndex, offset).
     */
    private FevPoint getVerticalOffsetAndPageIndexOfFirstVisiblePage(int firstVisibleItem) {
        int pageHeight = getPageFormat().getPaperHeightInPixels();
        int pageHeightInLines = (pageHeight / SCROLL_ITEM_HEIGHT);
        // Each page takes its lines plus one gap line. With 55-line pages, item 70 gives 70 / 56 =
        // page 1 and 70 % 56 = offset 14, returned as x = page and y = offset.
        int pageAndGapHeightInLines = pageHeightInLines + 1; //          +1 for the dark between page area

        int pageIndex = firstVisibleItem / pageAndGapHeightInLines;

        int pageOffset = firstVisibleItem % pageAndGapHeightInLines;

        return new FevPoint(pageIndex, pageOffset);

    }

    /**
     * @see FevWidgetPanel#moveVisibleItems(int)
     */
    @Override
    public void moveVisibleItems(int numberOfLinesToMove) {
        // Does nothing until a scroll bar exists. The requested move is added to the current first
        // visible item and then clamped to the range from 0 to items minus one page.
        if (getScrollBar() == null) return;
        int pageHeight = getPageFormat().getPaperHeightInPixels();
        int pageHeightInLines = (pageHeight / SCROLL_ITEM_HEIGHT);
        int pageAndGapHeightInLines = pageHeightInLines + 1; // account for space between pages
        int firstVisibleItem = getScrollBar().getFirstVisibleItem();
        firstVisibleItem += numberOfLinesToMove;
        if (firstVisibleItem < 0) firstVisibleItem = 0;
        // Clamps so that the last page still fills the view. For example, with 3
        // pages of 55 lines (167 items) the first visible item can be at most 167 - 55 = 112.
        if (firstVisibleItem > (getScrollBar().getNumberItems() - pageHeightInLines))
            firstVisibleItem = (getScrollBar().getNumberItems() - pageHeightInLines);

        FevPoint pageCoords = getVerticalOffsetAndPageIndexOfFirstVisiblePage(firstVisibleItem);
        //
        // get the coordinate of the page to display top and its offset
        //
        int pageIndex = pageCoords.getX();
        int pageOffset = pageCoords.getY();
        //
        // hide the pages
        //
        reportDisplayPages.get(topIndex).setVisible(false);
        if (topIndex < (reportDisplayPages.size() - 1)) {
            //
            // hide the next page if it exists
            //
            reportDisplayPages.get(topIndex + 1).setVisible(false);
        }

        topIndex = pageIndex;
        // now get the page
        FevReportPageDataPaperSizeDisplayPage reportDisplayPage = reportDisplayPages.get(topIndex);
        reportDisplayPage.setPosition(reportDisplayPage.getX(), -pageOffset * SCROLL_ITEM_HEIGHT);

        reportDisplayPage.setVisible(true);

        //
        // prepare the next page
        //
        if ((pageOffset != 0) && (topIndex < (reportDisplayPages.size() - 1))) {
            //
            // show the next page if it exists
            //	
            FevReportPageDataPaperSizeDisplayPage nextReportDisplayPage = reportDisplayPages.get(topIndex + 1);
            nextReportDisplayPage.setVisible(true);
            nextReportDisplayPage.setPosition(nextReportDisplayPage.getX(), (pageAndGapHeightInLines - pageOffset) * SCROLL_ITEM_HEIGHT);

        }

        // The scroll bar is told the requested move, and the view pane is repainted.
        getScrollBar().update(numberOfLinesToMove);
        reportStackViewPane.invalidate();


    }


    /**
     * Print the report.
     */
    @Override
    public void print() {
        // Hands the whole stack to the printer, which pulls pages through print(Graphics,
        // PageFormat, int), then repaints the stack.
        FevPrinter fevPrinter = new FevPrinter();
        fevPrinter.print(this);
        invalidate();
    }

    /**
     * showReportInfo() -- show report information such as how it was run, it has run time etc..
     */
    private void showReportInfo() {
        // Hides only the current top page before showing the info page in the same area.
        if (reportDisplayPages.size() > 0) reportDisplayPages.get(topIndex).setVisible(false);
        reportInfoPage.setVisible(true);
    }


    /**
     * @see FevPrintable#getNumberPages()
     */
    @Override
    public int getNumberPages() {
        return reportDisplayPages.size();
    }

    public int handleAction(FevXMLAction action) {
        return 0;
    }

    @Override
    public FevString toFevString() {

        // Debug text listing the panel size, page count and page format.
        FevString header = new FevString("Report Stack: ").concat(
                getSize().toFevString(),
                new FevString(" Number Pages: "),
                new FevString(reportDisplayPages.size()),
                FevChar.NL,
                reportSpecification.getPageFormat().toFevString(),
                FevChar.NL);

        FevStringBuilder sb = new FevStringBuilder(header);

        if (reportDisplayPages == null) {
            sb.append("Report display pages is null.");
        } else {
            sb.append(String.format("%d pages", reportDisplayPages.size()));

        }


        return sb.toFevString();
    }

    @Override
    public String toString() {
        return toFevString().toString();
    }

    @Override
    protected void paintFevPanel(FevG2D g2D) {
        // Graphics state is pushed and then popped in finally, so changes made while drawing the
        // header or message do not carry over to later painting, even if drawing throws.
        g2D.pushState();

        try {

            drawHeader(g2D);


            //
            // draw the "report is being generated" message until the data is loaded
            //
            if (!reportDataLoaded) {
                // The ~report name~ proxy in reportRunningMessage is replaced by the base report
                // name, and the message is drawn at three times the panel font's scale, 20 pixels
                // in and 100 pixels down.
                HashMap<FevString, FevString> proxyMap = new HashMap<>();
                proxyMap.put(new FevString("~report name~"), new FevString(reportSpecification.getBaseReportName()));
                FevString reportRunningMessage = FevLayoutScriptManager.getMessageTextWithProxiesReplacedImmediately(getMessageLayoutID(), "reportRunningMessage", proxyMap);
                FevFont font = getFont().getCopyWithChangedScaleFactor(3F);
                final float drawLeftX = 20F;
                final float drawCenterBaselineY = 100F;
                g2D.drawString(reportRunningMessage, font, drawLeftX, drawCenterBaselineY);
            }

        } finally {
            g2D.popState();
        }
    }

    /**
     * @param g2D
     */
    private void drawHeader(FevG2D g2D) {
        //
        // paint the header background
        //
        paintHeader(g2D, reportSpecification.getReportStackThemeColor());
        drawTitle(g2D);


    }


    /**
     * @param g2D
     */
    private void drawTitle(FevG2D g2D) {


        //
        // draw the title
        //
        FevString title = getTitleString();
        FevDimension titleSize = getHeaderFont().getIntegerBoundingDimensionOfSingleLineString(title, g2D);
        // Centred horizontally: for a panel 850 pixels wide and a title 300 pixels wide, x = (850
        // − 300) / 2 = 275.
        int x = (getWidth() - titleSize.getWidth()) / 2;
        g2D.drawString(title, getHeaderFont(), x, getHeaderTitleY());
    }


    private FevString getTitleString() {
        return new FevString(" REPORT: ").concat(reportName);
    }

    /**
     * @param graphics
     * @param pageFormat
     * @param pageIndex
     * @throws java.awt.print.PrinterException
     */
    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
        Graphics2D graphics2D = (Graphics2D) graphics;
        FevG2D g2D = new FevG2D(graphics2D);

        // The graphics wrapper is marked as not drawing to the screen, and quality rendering hints
        // are set on the underlying Graphics2D before any page is drawn.
        g2D.setScreen(false);

        graphics2D.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics2D.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        graphics2D.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
        graphics2D.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        graphics2D.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        graphics2D.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

        // The page format passed in must be a FevPageFormat, because it is cast without a check.
        FevPageFormat fevPageFormat = (FevPageFormat) pageFormat;
        Rectangle deviceBounds = ((Graphics2D) graphics).getDeviceConfiguration().getBounds();
        int deviceWidth = deviceBounds.width;
        int deviceHeight = deviceBounds.height;
        // swap the device dimensions for orientation 0
        if (fevPageFormat.getOrientation() == 0) {
            int temp = deviceWidth;
            deviceWidth = deviceHeight;
            deviceHeight = temp;
        }
        g2D.setClip(new FevRectangle(-50F, -50F, deviceWidth, deviceHeight));
        // Returns 1 once pageIndex is past the last page and 0 after drawing one, the values
        // java.awt.print.Printable defines for NO_SUCH_PAGE and PAGE_EXISTS.
        if (pageIndex >= getNumberPages()) {
            return 1;
        }
        FevReportPageDataPaperSizeDisplayPage paperSizeDisplayPage = reportDisplayPages.get(pageIndex);
        paperSizeDisplayPage.print(g2D, fevPageFormat, false);
        return 0;
    }


    /**
     * @return the message script
     */
    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }

    /**
     * Must match the layout name at the start of MESSAGE_SCRIPT, because every message lookup in
     * this class uses this ID.
     */
    public static String getMessageLayoutID() {
        return "ReportStackMessages";
    }

    /**
     * Context help script with one group for the iconified state and one for the expanded state;
     * its layout name matches getHelpMemoID, and the text uses the ~ALT_KEY~ proxy.
     */
    public static String MEMO_SCRIPT_REPORT_STACK_CONTEXT_HELP =
            "^layout:ReportStackContextHelp" +
                    "^" +
                    "^view:memo" +
                    "^" +
                    "^group:body:indent;3:backgroundColor;transparent^\n" +
                    "^group:helpMemoIconifiedGroup^This is a report that was previously run.\nYou can expand it by double clicking or by zooming it out.\nWhile it is iconified you can drag it with either the left or right mouse buttons.\n\nFor further information about its use, expand this and ~ALT_KEY~-click it.\n^/group^" +
                    "^group:helpMemoNotIconifiedGroup^This is a report that was previously run.\nYou can scroll up and down to view it.\nUse the print button to send it to a printer.\nThis report will remain on the desktop until it is shredded\nYou can always re-run a report. If no data has changed it will\nbe the same. You can go back to previous periods and the reports\ncan always be run and will be unchanged.\n^/group^" +

                    "^/group^" +

                    "^/view^" +
                    "^/layout^";

    public static FevString getStaticMemoReportActionPadContextHelp() {
        return new FevString(MEMO_SCRIPT_REPORT_STACK_CONTEXT_HELP);
    }

    @Override
    public String getHelpMemoID() {
        // Must match the layout name in MEMO_SCRIPT_REPORT_STACK_CONTEXT_HELP.
        return "ReportStackContextHelp";
    }

} // FevReportStack
