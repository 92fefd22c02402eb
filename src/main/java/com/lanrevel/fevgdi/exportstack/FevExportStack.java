/*
 * Shows an export produced by central as a scalable, scrollable panel of paper-sized pages, with a
 * header, a title and buttons for Save As, for switching between data and metadata, and for
 * closing. Export data comes from an operation-0 request, sent either synchronously by
 * addExportDataFromCentral or routed back through handleExportDataRequestReply.
 * handleReadExportReply splits the raw lines into display pages, hands the metadata to the info
 * page and builds the scroll bar. Scrolling counts in 20-pixel items: each page takes paper height
 * / 20 items plus one gap item, and moveVisibleItems turns the first visible item into a top page
 * index and an offset, showing at most two pages at once. Closing sends an operation-1 shred
 * request, and the panel is only disposed when the reply carries no metadata.
 */
package com.lanrevel.fevgdi.exportstack;

import com.lanrevel.database.common.request.central.FevExportDataCentralRequest;
import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.database.local.assignment.FevMicroManagedAssignment;
import com.lanrevel.fevgdi.clerk.export.FevExportStackClerk;
import com.lanrevel.fevgdi.displaypage.FevExportPaperSizeDisplayPage;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.fevguicomponent.button.FevTextButton;
import com.lanrevel.fevgdi.fevguicomponent.button.FevVectorIconButton;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevVectorIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.customvectoricons.FevCloseXVectorIcon;
import com.lanrevel.fevgdi.fevguicomponent.scrollbar.FevScrollBar;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.layoutable.FevWidgetPanel;
import com.lanrevel.fevgdi.memo.FevLayoutMemo;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.statement.export.FevExportProductionMetadata;
import com.lanrevel.fevparser.statement.export.FevExportSpecification;
import com.lanrevel.fevparser.statement.export.FevExportStatement;
import com.lanrevel.fevprinter.FevPageFormat;
import com.lanrevel.fevprinter.FevPrintable;
import com.lanrevel.fevprinter.FevPrinter;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.personnel.FevFormeverDepartment;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.readwrite.FevTextWriter;
import com.lanrevel.text.xml.dom.action.FevXMLAction;
import com.lanrevel.util.Log;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JFileChooser;

public class FevExportStack extends FevWidgetPanel implements FevPrintable {

    /**
     * Scale factors handed to the base panel in the constructor; loading data later switches to
     * MAXIMIZED_SCALE_FACTOR.
     */
    private static final double STARTING_SCALE_FACTOR                   = 0.3;
    
    private static final double MINIMUM_SCALE_FACTOR                    = 0.05;
    private static final double MAXIMUM_SCALE_FACTOR                    = 2.0;
    private static final double ICONIFICATION_SCALE_BOUNDARY            = 0.30;
    private static final double ICONIFIED_SCALE_FACTOR                  = 0.20;
    private static final double MAXIMIZED_SCALE_FACTOR                  = 0.60;
    /**
     * Horizontal gap in pixels before and between the header text buttons.
     */
    private static final int    BUTTON_GAP                              = 10; 
    private static final int    CLOSE_BUTTON_PADDING                    = 3;
    public  static final int    BORDER_STROKE_WIDTH                     = 4;
    private static final int    DEFAULT_WIDTH                           = 800;
    private static final int    DEFAULT_HEIGHT                          = 1000;
    /**
     * IDs returned to handleButtonPress; BUTTON_ID_SHOW_EXPORT is the toggled state of the
     * metadata button, not a separate button.
     */
    private static final int    BUTTON_ID_SAVE_AS                       = 100;
    private static final int    BUTTON_ID_CLOSE                         = 101;  
    private static final int    BUTTON_ID_SHOW_META                     = 104;
    private static final int    BUTTON_ID_SHOW_EXPORT                   = 105;

    public static final String  EXPORT_STACKS                           = "Export Stacks";
    public static final String  EXPORT_STACK_PREFIX                     = "ExportStack:";

    //
    // This is the vertical increment within the scroll bar.  Make it large to speed scrolling
    //
    private static final int SCROLL_ITEM_HEIGHT                         = 20;
    
    // the tag is formed the following way:
    // tag = localTimeServices.currentTimeMillis() * 10000L + currentExportNumber
    public static FevString generateTag(int currentExportNumber) {
        // The export number fills the four lowest decimal digits, so it stays apart from the time
        // only while it is below 10000; for example, time 5 and number 42 give 5 * 10000 + 42 =
        // 50042.
        long javaDataTime = FevLocalMain.getLocalMain().getLocalTimeServices().currentTimeMillis();
        long tagTime = (javaDataTime * 10000) + currentExportNumber;
        return new FevString(((Long) tagTime).toString());
    }
    
    /**
     * Set only after a successful load; until then paintFevPanel draws the "being generated"
     * message.
     */
    private boolean exportDataLoaded = false;
    
    /**
     * Supplies the tag, name, date, time and export format, and is sent back to central in every
     * data request.
     */
    private FevExportSpecification exportSpecification;
    
    // keeps track of the display pages
    private ArrayList<FevExportPaperSizeDisplayPage> exportDisplayPages;
    
    /**
     * Metadata page shown instead of the data pages; it shares the position below the header with
     * the view pane.
     */
    private FevExportInfoPage exportInfoPage;
    /**
     * Container that holds every display page as a sub panel; moveVisibleItems repositions pages
     * inside it.
     */
    private FevExportStackViewPane exportStackViewPane;

    //
    // This is the raw data that the report is created from.  It is saved because if the user wants to save
    // the displayed report as a file we need it.
    //
    private ArrayList<FevString> rawDataLines;
    
    /**
     * Index into exportDisplayPages of the page at the top of the view; showTop, next, previous
     * and moveVisibleItems all read and change it.
     */
    private int     topIndex;

    private FevString watermarkText                                     = null;
    
    private FevString iconifiedText;
    
    /**
     * Copied from the specification when the read reply is handled.
     */
    private FevString dateString;
    private FevString timeString;

    /**
     * The two border strokes that highlight swaps between: 1 pixel normally, BORDER_STROKE_WIDTH
     * when highlighted.
     */
    private FevStroke normalBorderStroke                                = new FevStroke(1, FevColor.getExportStackBorderColor());
    private FevStroke highlightBorderStroke                             = new FevStroke(BORDER_STROKE_WIDTH, FevColor.getExportStackBorderColor());

    /**
     * Labelled with the SAVE AS message and wired to saveAs, despite its name.
     */
    private FevTextButton printButton;
    private FevVectorIconButton closeButton;
    
    private FevTextButton showExportMetaDataButton;

    // keeps track of the last place a save as was made to save having to choose the file the second time
    private String lastSaveAsPath; 

    /**
     * The name of the export being displayed.
     */
    private FevString exportName;
    
    /**
     * Sets up fonts, default size, child panes, scaling, clerk and header, but no data pages;
     * those come from a later read reply.
     */
    public FevExportStack(FevClerkedPanel parent, FevExportSpecification exportSpecification) {
        // Calls super.setSize instead of the overridden setSize because the override resizes
        // exportInfoPage, which is still null at this point.
        super(parent);
        
        FevFont headerFont = FevFont.getFormeverBoldSansSerifFont().getCopyWithChangedColor(FevColor.getExportPageHeaderFontColor());
        headerFont = headerFont.getCopyWithChangedScaleFactor(2.0F);
        setHeaderFont(headerFont);

        FevFont buttonFont = FevFont.getFormeverBoldSansSerifFont().getCopyWithChangedColor(FevColor.getExportPageHeaderButtonFontColor());
        setButtonFont(buttonFont); 

        makeAllSubPanelsVisible();
        
        this.exportSpecification = exportSpecification;
        
        this.exportDisplayPages = new ArrayList<FevExportPaperSizeDisplayPage>();

        super.setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        
        this.exportInfoPage = new FevExportInfoPage(this);
        
        // The info page sits inside the side borders and below the header: with the 800 x 1000
        // default it is 792 wide and 1000 - header height - 4 high.
        this.exportInfoPage.setSize(DEFAULT_WIDTH - (2*BORDER_STROKE_WIDTH), DEFAULT_HEIGHT - getHeaderHeight() - BORDER_STROKE_WIDTH);
        this.exportInfoPage.setPosition(BORDER_STROKE_WIDTH, getHeaderHeight());

        this.exportStackViewPane = new FevExportStackViewPane(this);
        this.exportStackViewPane.setPosition(BORDER_STROKE_WIDTH, this.getHeaderHeight());
        this.exportStackViewPane.setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        this.exportStackViewPane.setVisible(true);
        this.exportStackViewPane.setBackgroundColor(FevColor.getExportStackPageHeaderColor());

        // Repeats the sizing now that exportInfoPage exists, so the base panel and the info page
        // agree.
        setFixedSize();
        
        /* Scaling stuff */
        setScaleFactor(STARTING_SCALE_FACTOR);
        setMinimumScaleFactor(MINIMUM_SCALE_FACTOR);
        setMaximumScaleFactor(MAXIMUM_SCALE_FACTOR);

        setIconificationScaleBoundary(ICONIFICATION_SCALE_BOUNDARY);
        setIconifiedScaleFactor(ICONIFIED_SCALE_FACTOR);
        setMaximizedScaleFactor(MAXIMIZED_SCALE_FACTOR);

        // The clerk is installed before the sub panels are added and before the buttons are
        // created, because the buttons are built with getFevClerk().
        FevExportStackClerk exportStackClerk = new FevExportStackClerk(this);
        setFevClerk(exportStackClerk);
        
        addManagedClerkedSubPanel(this.exportStackViewPane);        
        
        // highlight(false) picks the normal stroke, but the setBorderStroke call below replaces it
        // with a header-coloured 4-pixel stroke until highlight is called again.
        highlight(false);
        
        FevString tag = exportSpecification.getTag();
        // The specification's tag becomes this panel's ID string.
        setIDString(tag);

        this.exportName = exportSpecification.getBaseExportName();
        setUpIcon("icon_stack", FevColor.getExportStackPageHeaderColor(), exportName);
        setBorderStroke(new FevStroke(BORDER_STROKE_WIDTH, FevColor.getExportStackPageHeaderColor()));
        setBackgroundColor(FevColor.getExportBackgroundColor());
        
        setGripBorderWidth(BORDER_STROKE_WIDTH);
        
        setOpaque(true);
        setBackgroundColor(FevColor.getExportBackgroundColor());

        addManagedClerkedSubPanel(this.exportInfoPage);
    }
    
    /**
     * Restores the 800 x 1000 default size and refits the info page to it.
     */
    public void setFixedSize() {
        setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        this.exportInfoPage.setSize(DEFAULT_WIDTH - (2*BORDER_STROKE_WIDTH), DEFAULT_HEIGHT - getHeaderHeight() - BORDER_STROKE_WIDTH);
    }
    
    /**
     * Stores the specification, then fetches the export data through a micro-managed assignment
     * and builds the pages from the reply.
     */
    public boolean addExportDataFromCentral(FevExportSpecification exportSpecification) {
        this.exportSpecification = exportSpecification;
  
        FevString jobDescription = FevString.format("Displays export stack [%s]", exportSpecification.getBaseExportName());

        FevMicroManagedAssignment assistant = new FevMicroManagedAssignment(FevLocalMain.getLocalMain().getDBVersion(), FevVemp.getRandomAssistant(), jobDescription);
        // The assignment is started before the request is assigned and terminated after it; the
        // reply is then read from the same request object.
        assistant.start();
        
        // operation 0 reads the export data
        FevExportDataCentralRequest exportDataRequest = new FevExportDataCentralRequest(exportSpecification, 0);
        assistant.assignRequest(exportDataRequest);

        assistant.terminate();
        
        boolean succeeded = handleReadExportReply(exportDataRequest);
        
        // On success the buttons are created, painting stops showing the "being generated"
        // message, and the metadata page is shown first.
        if(succeeded == true) {
            setUpControlBar();
            exportDataLoaded = true;
            showExportInfo();
        }
        else {
            FevLocalMain.getLocalMain().getFevOffice().storeDirectorState();
        }

        return succeeded;
    }
    
    /**
     * True once the read reply produced at least one page; empty exports have none.
     */
    public boolean hasData() {
        return this.exportDisplayPages.size() > 0;
    }

    private ArrayList<FevString> getRawDataLines() {
        return this.rawDataLines;
    }
    
    private void setUpControlBar() {
        setUpButtons();
    }
    
    /**
     * Overrides the base setSize so the info page follows the panel size, inside both side borders
     * and below the header.
     */
    public void setSize(int w, int h) {
        this.exportInfoPage.setSize(w - (2*BORDER_STROKE_WIDTH), h - getHeaderHeight() - BORDER_STROKE_WIDTH);

        super.setSize(w, h);
    }
    
    /**
     * Lays out the header buttons left to right from x = BUTTON_GAP; for example, a 80-pixel print
     * button places the metadata button at 10 + 80 + 10 = 100.
     */
    private void setUpButtons() {
        int buttonX = BUTTON_GAP;
        
        this.printButton = new FevTextButton(this, FevLayoutScriptManager.getMessageText(this.getMessageLayoutID(), "printButtonLabel"), FevColor.getExportPageHeaderButtonColor(), null, this.getFevClerk());
        this.printButton.setTextFont(this.getButtonFont());
        this.printButton.setPosition(buttonX, this.getHeaderButtonY());
        this.printButton.setButtonID(BUTTON_ID_SAVE_AS);
        
        buttonX += this.printButton.getWidth() + BUTTON_GAP;
        
        FevVectorIcon buttonIcon = new FevCloseXVectorIcon(this, new FevFill(FevColor.getExportStackPageHeaderColor()), FevColor.getExportPageHeaderButtonColor());
        buttonIcon.setBackgroundFill(new FevFill(FevColor.getExportSelectorPageHeaderColor()));
        
        this.closeButton = new FevVectorIconButton(this, buttonIcon, getFevClerk(), null);
        // The close button is placed flush with the right edge, using its scaled width,
        // CLOSE_BUTTON_PADDING pixels in; setSizeToPageAndScrollBar moves it again whenever the
        // width changes.
        this.closeButton.setScaleFactor(0.4000000059604645);
        this.closeButton.setBackgroundColor(FevColor.getExportSelectorPageHeaderColor());
        this.closeButton.setVisible(true);
        this.closeButton.setPosition(this.getWidth() - this.closeButton.getScaledWidth() - CLOSE_BUTTON_PADDING, 0);
        this.closeButton.setButtonID(BUTTON_ID_CLOSE);

        this.showExportMetaDataButton = new FevTextButton(this, FevLayoutScriptManager.getMessageText(this.getMessageLayoutID(), "showExportMetaData"), FevColor.getExportPageHeaderButtonColor(), null, this.getFevClerk());
        this.showExportMetaDataButton.setTextFont(this.getButtonFont());
        // The metadata button toggles between the SHOW META DATA and SHOW DATA labels, and each
        // state reports its own button ID.
        this.showExportMetaDataButton.setToggle(FevLayoutScriptManager.getMessageText(this.getMessageLayoutID(), "showExportPages"), FevColor.getExportPageHeaderButtonFontColor(), null, FevColor.getExportPageHeaderButtonColor());
        this.showExportMetaDataButton.setPosition(buttonX, this.getHeaderButtonY());
        // Toggled once at creation, so its state matches the info page that
        // addExportDataFromCentral shows first.
        this.showExportMetaDataButton.toggle();
        this.showExportMetaDataButton.setButtonID(BUTTON_ID_SHOW_META);
        this.showExportMetaDataButton.setToggleButtonID(BUTTON_ID_SHOW_EXPORT);
        
        // The text buttons are only made visible when there are pages; with an empty export only
        // the close button is shown.
        if(this.exportDisplayPages.size() > 0) {
            this.printButton.setVisible(true);
            this.showExportMetaDataButton.setVisible(true);
        }
    }
    
    /**
     * Returns 22 for close, -1 for an unknown ID and 0 otherwise; each non-close branch refits the
     * panel and invalidates the off-screen buffers so the change is repainted.
     */
    public int handleButtonPress(int buttonID) {    
        switch(buttonID) {
            case BUTTON_ID_SAVE_AS      :
                saveAs();
                
                setSizeToPageAndScrollBar();
                invalidateAllOffScreenBuffers();

                break;
                
            case BUTTON_ID_CLOSE    :
                // This only sends the shred request; the panel stays until handleShredExportReply
                // runs.
                dispose();
                return 22;
                
            case BUTTON_ID_SHOW_META    :
                showExportInfo();
                
                // The scroll bar is hidden while metadata is shown, because it only moves the data
                // pages.
                if(getScrollBar() != null) {
                    getScrollBar().setVisible(false);
                }
                setSizeToPageAndScrollBar();
                invalidateAllOffScreenBuffers();
                break;
                
            case BUTTON_ID_SHOW_EXPORT    :
                showExport();
                
                if(getScrollBar() != null) {
                    // The scroll bar is shown again only if the pages don't all fit: 167 items
                    // with 55 visible shows it, while a single page with 55 of 55 does not.
                    getScrollBar().setVisible(getScrollBar().getNumberItems() > getScrollBar().getNumberVisibleItems());
                }
                
                setSizeToPageAndScrollBar();
                invalidateAllOffScreenBuffers();
                break;
                
            default :
                Log.fatal("Unknown button id : %d", buttonID);
                return -1;
        }
        
        return 0;
    }
    
    /**
     * Leaving the iconified state resets the size to one page plus the scroll bar.
     */
    protected void actualBecomingNonIconified() {
        super.actualBecomingNonIconified();
        
        setSizeToPageAndScrollBar();
    }
    
    /**
     * Sizes the panel to one paper page plus borders, header and any scroll bar; for example, a
     * 600-pixel paper with a 20-pixel scroll bar gives 600 + 8 + 20 = 628.
     */
    private void setSizeToPageAndScrollBar() {
        FevPageFormat pageFormat = FevPageFormat.getDefaultExportPageFormat();

        int width = pageFormat.getPaperWidthInPixels() + 2 * BORDER_STROKE_WIDTH;

        if(getScrollBar() != null) {
            width += getScrollBar().getWidth();
        }
        
        setSize(width, pageFormat.getPaperHeightInPixels() + getHeaderHeight() + BORDER_STROKE_WIDTH);
        
        // The overridden setSize gave the info page the scroll-bar width too (620 in the example),
        // so both panes are reset to the exact paper size here.
        this.exportInfoPage.setSize(pageFormat.getPaperWidthInPixels(), pageFormat.getPaperHeightInPixels());
        this.exportStackViewPane.setSize(pageFormat.getPaperWidthInPixels(), pageFormat.getPaperHeightInPixels());
        
        // closeButton is null until setUpButtons has run.
        if(this.closeButton != null) {
            this.closeButton.setPosition(this.getWidth() - this.closeButton.getScaledWidth() - CLOSE_BUTTON_PADDING, 0);
        }
    }

    /**
     * Reply entry point for requests sent through the clerk: it first halts the assignment that
     * carried the request, then dispatches on the operation code the request was created with.
     */
    public void handleExportDataRequestReply(FevExportDataCentralRequest exportDataRequest) {
        FevExportStackClerk exportStackClerk = (FevExportStackClerk) getFevClerk();
        
        exportStackClerk.haltAssignment(exportDataRequest.getAssignmentStaffer());
        
        switch(exportDataRequest.getOperation()) {
            case 0   :
                // The read result is ignored here; unlike addExportDataFromCentral, this path sets
                // up no buttons and does not set exportDataLoaded.
                handleReadExportReply(exportDataRequest);
                break;
                
            case 1  :
                handleShredExportReply(exportDataRequest);
                break;
                
            default :
                Log.fatal("Unknown export data request operation: %d", exportDataRequest.getOperation());
                break;
        }
    }

    /**
     * Builds the display pages from the reply. Always returns true.
     */
    private boolean handleReadExportReply(FevExportDataCentralRequest exportDataRequest) {
        
        // Kept unconditioned so that saveAs writes the original lines, tabs included.
        this.rawDataLines = exportDataRequest.getExportDataLines();

        FevExportProductionMetadata exportProductionMetadata = exportDataRequest.getExportProductionMetaData();
        
        this.exportInfoPage.setExportProductionMetaData(exportProductionMetadata);
        
        FevPageFormat pageFormat = FevPageFormat.getDefaultExportPageFormat();
        
        int numberLinesPerPage = pageFormat.getLinesPerPage();
        
        int totalNumberLines = this.rawDataLines.size();
        
        // will be one more if there are extra lines.
        int numberPages = (totalNumberLines / numberLinesPerPage) + (totalNumberLines % numberLinesPerPage == 0 ? 0 : 1);
        
        // break up the rawDataLines into a set of pages and add them to the Export Display page list
        for(int pageIndex = 0; pageIndex < numberPages; pageIndex++) {
            ArrayList<FevString> pageLines = new ArrayList<FevString>();
            
            int startLine = pageIndex * numberLinesPerPage;
            int endLine = startLine + numberLinesPerPage;
            
            // make sure that we don't go off the end of the file
            endLine = Math.min(endLine, totalNumberLines);
            
            // get the lines for this page
            for(int i = startLine; i < endLine; i++) {
                FevString displayLine = conditionDataLineForDisplay(this.rawDataLines.get(i));
                pageLines.add(displayLine);
            }
            
            // add them to the Export display stack
            addPage(pageLines);
        }
        
        // A loaded export is shown at the maximized scale and sized to one page plus borders and
        // header, without a scroll bar yet.
        setScaleFactor(MAXIMIZED_SCALE_FACTOR);
        setSize(pageFormat.getPaperWidthInPixels() + 2 * BORDER_STROKE_WIDTH, pageFormat.getPaperHeightInPixels() + getHeaderHeight() + BORDER_STROKE_WIDTH);
        
        this.exportInfoPage.setSize(pageFormat.getPaperWidthInPixels(), pageFormat.getPaperHeightInPixels());
        
        this.topIndex = 0;
        
        this.dateString = this.exportSpecification.getDate();
        this.timeString = this.exportSpecification.getTime();

        int titleLength = Math.max(this.exportSpecification.getMaximumNamePartLength(), getTitleString().length());
        // With no pages only the info page is laid out, and no scroll bar is created.
        if(this.exportDisplayPages.size() == 0) {
            setVisible(false);
            this.exportInfoPage.doLayout();
            setVisible(true);
            return true;
        }
        
        // Page 0 becomes visible; addPage left every page hidden.
        showTop();
        
        // need to create a scroll bar
        int pageHeight = getPageFormat().getPaperHeightInPixels();
        
        // For example, a 1100-pixel page gives 55 scroll items.
        int pageHeightInScrollItems = pageHeight / SCROLL_ITEM_HEIGHT;
        
        int numberItems = getNumberPages() * pageHeightInScrollItems;
        
        // add the gap sizes in
        numberItems += getNumberPages() - 1;
        
        // one page worth of items is visible at a time
        int numberVisibleItems = pageHeightInScrollItems;

        createScrollBar(this, SCROLL_ITEM_HEIGHT, numberVisibleItems, true, FevColor.getExportSetPageHeaderColor());

        FevScrollBar scrollBar = getScrollBar();
        scrollBar.setNumberItems(numberItems);

        // The scroll bar sits just right of the paper, so the panel must widen by its width to
        // show it.
        int scrollBarX = BORDER_STROKE_WIDTH + getPageFormat().getPaperWidthInPixels();
        int scrollBarY = getHeaderHeight();
        scrollBar.setPosition(scrollBarX, scrollBarY);

        // The panel only widens for the scroll bar when there is something to scroll.
        if(numberItems > numberVisibleItems) {
            setSizeToPageAndScrollBar();
        }
        
        setVisible(false);
        this.exportInfoPage.doLayout();
        setVisible(true);
        
        return true;
    }
    private static FevString tabString = new FevString("\t");
    private static FevString displayTabString = new FevString("\u2b51");

    /**
     * Message layout read through getStaticMessageScript; its layout name must match
     * getMessageLayoutID, and its keys are the ones looked up in setUpButtons and paintFevPanel,
     * including the ~export name~ proxy.
     */
    private static final String MESSAGE_SCRIPT = "^layout:ExportStackMessages^" +
                                                 "^view:messages^" +
                                                 "^message:Title:EXPORT OUTPUT^" +
                                                 "^message:defaultSubject:Producing exports^" +
                                                 "^message:defaultText:Please run the following checked exports for ~periodName~.^" +
                                                 
                                                 "^message:printButtonLabel:SAVE AS^" +
                                                 "^message:shredButtonLabel:SHRED^" +
                                                 
                                                 "^message:upButtonLabel:UP^" +
                                                 "^message:downButtonLabel:DOWN^" +
                                                 
                                                 "^message:showExportMetaData:SHOW META DATA^" +
                                                 "^message:showExportPages:SHOW DATA^" +
                                                 
                                                 "^message:exportRunningMessage:EXPORT ~export name~ IS BEING GENERATED^" +
                                                 
                                                 "^/view^" +
                                                 "^/layout^";

    /**
     * Changes only the displayed copy of a line; rawDataLines keeps the tabs for saving.
     */
    private FevString conditionDataLineForDisplay(FevString dataLine) {
        // export format 1 gets its tabs replaced by a visible marker
        if(this.exportSpecification.getExportFormat() == 1) {
            return dataLine.replace(tabString, displayTabString);
        }
        else {
            return dataLine;
        }
    }
    
    /**
     * Go to the next page - the one down the page list
     */
    public void nextPage() {
        // go to the next page (moveVisibleItems keeps it within the pages)
        if(this.exportDisplayPages == null || this.exportDisplayPages.size() == 0) {
            return;
        }
        int pageHeight = getPageFormat().getPaperHeightInPixels();
        
        // One page plus its gap item, so the view lands on the same offset within the next page;
        // 1100 / 20 + 1 = 56.
        int pageHeightInLines = pageHeight / SCROLL_ITEM_HEIGHT + 1;
        // moveVisibleItems does nothing when there is no scroll bar, but the updateThumb call
        // below still needs one.
        moveVisibleItems(pageHeightInLines);
        
        getScrollBar().updateThumb();
    }

    /**
     * Hides the metadata and shows the current top page; unlike showExport, it can be called
     * safely when there are no pages.
     */
    public void showReport() {
        this.exportInfoPage.setVisible(false);
        
        showTop();
        
        invalidate();
    }
    
    /**
     * Go to the previous page - the one up the page list
     */
    public void previousPage() {
        // go to the previous page (moveVisibleItems keeps it within the pages)
        if(this.exportDisplayPages == null || this.exportDisplayPages.size() == 0) {
            return;
        }
        
        int pageHeight = getPageFormat().getPaperHeightInPixels();
        
        int pageHeightInLines = pageHeight / SCROLL_ITEM_HEIGHT + 1;
        moveVisibleItems(-pageHeightInLines);
        
        getScrollBar().updateThumb();        
    }

    /**
     * Returns x = page index and y = offset in scroll items within that page. With 56 items per
     * page plus gap, item 60 gives page 1, offset 4.
     */
    private FevPoint getVerticalOffsetAndPageIndexOfFirstVisiblePage(int firstVisibleItem) {
        int pageHeight = getPageFormat().getPaperHeightInPixels();
        
        int pageHeightInLines = pageHeight / SCROLL_ITEM_HEIGHT;

        // Add one for the gap between pages
        int pageAndGapHeightInLines = pageHeightInLines + 1;
        
        // figure out the page and the offset in the page for the first item displayed
        
        int pageIndex = firstVisibleItem / pageAndGapHeightInLines;
        
        int pageOffset = firstVisibleItem % pageAndGapHeightInLines;
        
        return new FevPoint(pageIndex, pageOffset);
    }
    
    /**
     * Moves the first visible item by the given number of items, clamps it, and shows at most the
     * page at the new top and the one after it, positioned within the view pane.
     */
    public void moveVisibleItems(int numberOfLinesToMove) {
        if(getScrollBar() == null) {
            return;
        }
        
        int pageHeight = getPageFormat().getPaperHeightInPixels();
        
        int pageHeightInLines = pageHeight / SCROLL_ITEM_HEIGHT;

        // Add one for the gap between pages
        int pageAndGapHeightInLines = pageHeightInLines + 1;
        
        // figure out the page and the offset in the page for the first item displayed
        
        int firstVisibleItem = getScrollBar().getFirstVisibleItem();
        
        // Negative values move up; the result is clamped below to 0.
        int updatedFirstVisibleItem = firstVisibleItem + numberOfLinesToMove;
        
        if(updatedFirstVisibleItem < 0) {
            updatedFirstVisibleItem = 0;
        }
        
        // The upper clamp is applied after the lower one, so the first visible item never passes
        // the start of the last page.
        if(updatedFirstVisibleItem > getScrollBar().getNumberItems() - pageHeightInLines) {
            // For example, 167 items with 55 per page give a limit of 112, which is page 2 at
            // offset 0. With one page the limit is 0.
            updatedFirstVisibleItem = getScrollBar().getNumberItems() - pageHeightInLines;
        }

        FevPoint pageCoords = getVerticalOffsetAndPageIndexOfFirstVisiblePage(updatedFirstVisibleItem);
        
        int pageIndex = pageCoords.getX();
        
        int pageOffset = pageCoords.getY();
        
        // set the invisible pages to be invisible
        
        if(this.exportDisplayPages.size() > 0) {
            // Only the old top page and the one after it can be visible, so hiding these two is
            // enough before choosing new ones.
            this.exportDisplayPages.get(topIndex).setVisible(false);
        }
        
        if(topIndex < (this.exportDisplayPages.size() - 1)) {
            this.exportDisplayPages.get(topIndex + 1).setVisible(false);
        }
        
        // Set the page we are now on
        
        this.topIndex = pageIndex;
        
        // set the current page visible and offset it by the pageOffset
        
        if(this.exportDisplayPages.size() > 0) {
            FevExportPaperSizeDisplayPage exportDisplayPage = this.exportDisplayPages.get(topIndex);
            // A page scrolled by 4 items is drawn 80 pixels above the view top.
            exportDisplayPage.setPosition(exportDisplayPage.getX(), -pageOffset * SCROLL_ITEM_HEIGHT);
            exportDisplayPage.setVisible(true);
        }
        
        // set the next page visible if the current one is only partly shown and it is not the last

        if(pageOffset != 0 && topIndex < this.exportDisplayPages.size() - 1) {
            FevExportPaperSizeDisplayPage nextReportDisplayPage = this.exportDisplayPages.get(topIndex + 1);
            nextReportDisplayPage.setVisible(true);
            // The next page starts after the rest of the current page and its gap item: with
            // offset 4 it is at (56 - 4) * 20 = 1040, which is 1100 - 80 + 20.
            nextReportDisplayPage.setPosition(nextReportDisplayPage.getX(), (pageAndGapHeightInLines - pageOffset) * SCROLL_ITEM_HEIGHT);
        }

        // The scroll bar is updated with the requested move, not the clamped one.
        getScrollBar().update(numberOfLinesToMove);
        
        // redraw the view pane
        this.exportStackViewPane.invalidate();
    }   
    
    
    /**
     * Every stack uses the default export page format; paging and scroll maths depend on its paper
     * height.
     */
    public FevPageFormat getPageFormat() {
        return FevPageFormat.getDefaultExportPageFormat();
    }
    
    /**
     * Overrides dispose to ask central to shred the export; the base dispose only runs from
     * handleShredExportReply once the reply arrives.
     */
    public void dispose() {
        FevExportStackClerk exportStackClerk = (FevExportStackClerk) getFevClerk();
        
        FevString jobDescription = (new FevString("Closes export stack ")).concat(this.exportSpecification.getBaseExportName());
        FevClericalAssignment assistant = exportStackClerk.startAssignment(FevFormeverDepartment.REPORT_DEPARTMENT, jobDescription);
        
        // operation 1 shreds the export data
        FevExportDataCentralRequest exportDataRequest = new FevExportDataCentralRequest(this.exportSpecification, 1);
        assistant.assignRequest(exportDataRequest);
    }
    
    private void handleShredExportReply(FevExportDataCentralRequest exportDataRequest) {
        // Metadata comes back only when central could not delete the export file. The stack then
        // stays and shows it on its info page.
        FevExportProductionMetadata exportProductionMetadata = exportDataRequest.getExportProductionMetaData();
        if(exportProductionMetadata != null) {
            this.exportInfoPage.setExportProductionMetaData(exportProductionMetadata);
            this.exportInfoPage.doLayout();
            // Switches the view the same way as pressing SHOW META DATA, which also hides the
            // scroll bar and refits the panel.
            handleButtonPress(BUTTON_ID_SHOW_META);
            return;
        }
        super.dispose();
    }

    /**
     * Wraps one page's lines in a display page, records it in order, and adds it to the view pane,
     * leaving it hidden at (0, 0) for showTop or moveVisibleItems to show.
     */
    private void addPage(ArrayList<FevString> pageLines) {
        
        FevExportPaperSizeDisplayPage paperSizeDisplayPage;
        
        paperSizeDisplayPage = new FevExportPaperSizeDisplayPage(this, pageLines);
        
        paperSizeDisplayPage.makeAllSubPanelsVisible();
        
        paperSizeDisplayPage.setPageFormat(FevPageFormat.getDefaultExportPageFormat());
        
        this.exportDisplayPages.add(paperSizeDisplayPage);
        
        this.exportStackViewPane.addManagedClerkedSubPanel(paperSizeDisplayPage);
        
        paperSizeDisplayPage.setVisible(true);
        paperSizeDisplayPage.setPosition(0, 0);
        paperSizeDisplayPage.setVisible(false);
    }
        
    /**
     * Besides the base highlight, swaps the border between the thick and the thin stroke.
     */
    public void highlight(boolean highlight) {
        super.highlight(highlight);
        
        if(highlight) {
            setBorderStroke(this.highlightBorderStroke);
        }
        else {
            setBorderStroke(this.normalBorderStroke);
        }
    }
    
    public FevExportSpecification getExportSpecification() {
        return this.exportSpecification;
    }
    
    public int getTopIndex() {
        return this.topIndex;
    }
    
    /**
     * Hides every page before showing the new top, so only one remains visible; the index is not
     * range-checked here.
     */
    public void setTopIndex(int topIndex) {
        for (FevExportPaperSizeDisplayPage paperSizeDisplayPage : this.exportDisplayPages) {
            paperSizeDisplayPage.setVisible(false);
        }
        
        this.topIndex = topIndex;
        
        showTop();
    }
    
    /**
     * Only makes the top page visible; it hides nothing else.
     */
    public void showTop() {
        if(this.exportDisplayPages.size() > 0) {
            this.exportDisplayPages.get(this.topIndex).setVisible(true);
        }
    }

    /**
     * Steps forward with wrap-around: with 3 pages, index 2 goes to 0. The info page is hidden as
     * well.
     */
    public void next() {
        if(this.exportDisplayPages.size() > 0) {
            this.exportDisplayPages.get(this.topIndex).setVisible(false);
        }
        this.exportInfoPage.setVisible(false);
        
        this.topIndex++;
        if(topIndex >= this.exportDisplayPages.size()) {
            topIndex -= this.exportDisplayPages.size();
        }
        if(this.exportDisplayPages.size() > 0) {
            this.exportDisplayPages.get(this.topIndex).setVisible(true);
        }
        
        invalidateAllOffScreenBuffers();
    }

    /**
     * Steps back with wrap-around: index 0 goes to the last page. It does nothing when there are
     * no pages.
     */
    public void previous() {
        if(this.exportDisplayPages == null || this.exportDisplayPages.size() == 0) {
            return;
        }
        this.exportDisplayPages.get(this.topIndex).setVisible(false);
        this.exportInfoPage.setVisible(false);
        
        this.topIndex--;
        if(topIndex < 0) {
            topIndex = this.exportDisplayPages.size() - 1;
        }
        this.exportDisplayPages.get(this.topIndex).setVisible(true);
        
        invalidateAllOffScreenBuffers();
    }
    
    /**
     * Writes the raw export lines to a file the user picks, starting the chooser at the last path
     * used.
     */
    private void saveAs() {
        JFileChooser chooser = new JFileChooser();
        
        if(lastSaveAsPath == null) {
            String defaultFileName = exportName.toString();
            // lower case the file name and replace all the spaces with underscores
            defaultFileName = defaultFileName.toLowerCase();
            // For example, an export named "Monthly Totals" suggests "monthly_totals." plus the
            // extension for its export format.
            defaultFileName = defaultFileName.replace(' ', '_');
            // append the extension
            String extension = FevExportStatement.getFileExtension(this.exportSpecification.getExportFormat());
            defaultFileName = defaultFileName + "." + extension;
            chooser.setSelectedFile(new File(defaultFileName));
        }
        else {
            chooser.setSelectedFile(new File(lastSaveAsPath));
        }
        
        int result = chooser.showSaveDialog(FevLocalMain.getLocalMain().getFevCanvas());
        
        if(result == JFileChooser.APPROVE_OPTION) {
            
            File chosenFile = chooser.getSelectedFile();
            
            ArrayList<FevString> dataLines = getRawDataLines();            

            FevTextWriter textWriter = new FevTextWriter(chosenFile);
            
            for(FevString dataLine : dataLines) {
                // Raw lines are written, so format-1 tabs are saved as tabs rather than display
                // markers.
                textWriter.println(dataLine);
            }
            
            try {
                // Only errors from closing are caught, and they are reported in a memo that names
                // the chosen path.
                textWriter.close();
            }
            catch(FevStreamException ioException) {
                FevLayoutMemo memo = new FevLayoutMemo(this, "exportSavingError", false);
                memo.addLocalProxy("~file path~", new FevString(chosenFile.getPath()));
                memo.doLayout();
                FevLocalMain.getLocalMain().getFevOffice().displayMemo(memo, 13);
            }
            
            // Remembered even when closing failed, so the next Save As starts at the same file.
            lastSaveAsPath = chosenFile.getPath();
        }        
    }
    
    /**
     * Hides only the current top page; with moveVisibleItems a second, partly shown page can stay
     * visible beneath the info page.
     */
    private void showExportInfo() {
        if(this.exportDisplayPages.size() > 0) {
            this.exportDisplayPages.get(this.topIndex).setVisible(false);
        }
        this.exportInfoPage.setVisible(true);
    }
    
    /**
     * Needs at least one page, since get throws on an empty list; the button that leads here is
     * only shown when pages exist.
     */
    public void showExport() {
        this.exportInfoPage.setVisible(false);
        this.exportDisplayPages.get(this.topIndex).setVisible(true);
        
        invalidate();
    }
    
    public int getNumberPages() {
        return this.exportDisplayPages.size();
    }
    
    /**
     * Print the export.
     */
    public void print() {
        // FevPrinter calls back into print(Graphics, PageFormat, int) below, once per page.
        FevPrinter fevPrinter = new FevPrinter();
        fevPrinter.print(this);
        invalidate();
    }
    
    /**
     * Handles layout actions; the export stack has nothing to do for them.
     */
    public int handleAction(FevXMLAction action) {
        return 0;
    }
    
    public FevString toFevString() {
        // Header with size and page count, followed by each page's text and a newline.
        FevString header = new FevString("Export Stack: ").concat(getSize().toFevString(), new FevString(" Number Pages: "), new FevString(this.exportDisplayPages.size()), FevChar.NL, FevChar.NL);
        FevStringBuilder sb = new FevStringBuilder(header);
        for (FevExportPaperSizeDisplayPage displayPage : this.exportDisplayPages) {
            sb.append(displayPage.toFevString());
            
            sb.append(FevChar.NL);
        }
        return sb.toFevString();
    }
    
    public String toString() {
        return toFevString().toString();
    }
    
    public void paintFevPanel(FevG2D g2D) {
        // Pop is in a finally block so the graphics state is restored even if drawing throws.
        g2D.pushState();
        try {
            drawHeader(g2D);
            
            // Until data is loaded, the panel shows the exportRunningMessage text with the export
            // name filled in, at three times the font size.
            if(!this.exportDataLoaded) {
                
                HashMap<FevString, FevString> proxyMap = new HashMap<FevString, FevString>();
                proxyMap.put(new FevString("~export name~"), new FevString(this.exportSpecification.getBaseExportName()));
                FevString exportRunningMessage = FevLayoutScriptManager.getMessageTextWithProxiesReplacedImmediately(this.getMessageLayoutID(), "exportRunningMessage", proxyMap);
                
                FevFont font = getFont().getCopyWithChangedScaleFactor(3F);
                g2D.drawString(exportRunningMessage, font, 20F, 100F);
            }
        }
        finally {
            g2D.popState();
        }
    }
    
    private void drawHeader(FevG2D g2D) {
        paintHeader(g2D, FevColor.getExportStackPageHeaderColor());
        drawTitle(g2D);
    }
    
    /**
     * Centres the title in the header, or, if it is wider than the space inside the borders,
     * shrinks the font to fit and starts it at the left border.
     */
    private void drawTitle(FevG2D g2D) {
        FevString title = getTitleString();
        
        FevDimension titleSize = getHeaderFont().getIntegerBoundingDimensionOfSingleLineString(title, g2D);

        FevFont headerFont = getHeaderFont();
        // For example, a 300-pixel title in a 628-pixel panel starts at x = 164.
        int x = (getWidth() - titleSize.getWidth())/2;
        
        // if the export name is particularly long, scale the font to fit within the borders
        
        if(titleSize.getWidth() > getWidth() - 2*BORDER_STROKE_WIDTH) {
            // A 700-pixel title in a 628-pixel panel is fitted to 620 and drawn at x = 4.
            headerFont = headerFont.scaleFontToFitWidth(title, getWidth() - 2*BORDER_STROKE_WIDTH, g2D);
            x = BORDER_STROKE_WIDTH;
        }
        g2D.drawString(title, headerFont, x, getHeaderTitleY());
    }
    
    private FevString getTitleString() {
        return (new FevString(" EXPORT: ")).concat(this.exportName);
    }
    
    // Printable interface implemented methods
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
        // Printer page N is display page N; any index at or past the page count ends the job.
        FevG2D g2D = new FevG2D((Graphics2D) graphics);
        
        if (pageIndex >= getNumberPages()) {
            return Printable.NO_SUCH_PAGE;
        }
        
        // The page format must be a FevPageFormat, or the cast throws.
        FevPageFormat fevPageFormat = (FevPageFormat) pageFormat;

        FevExportPaperSizeDisplayPage paperSizeDisplayPage = this.exportDisplayPages.get(pageIndex);
        paperSizeDisplayPage.print(g2D, fevPageFormat, false);

        return Printable.PAGE_EXISTS;
    }
    
    // ** END Printable interface implemented methods **
    
    // Message XML script manipulation

    public static FevString getStaticMessageScript() {
        // Returns a new FevString on every call.
        return new FevString(MESSAGE_SCRIPT);
    }

    public static String getMessageLayoutID() {
        // Must equal the layout name declared in MESSAGE_SCRIPT, since every message lookup in
        // this class uses it.
        return "ExportStackMessages";
    }

}
