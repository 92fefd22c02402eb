/*
 * Builds the left page of a fiscal-year calendar book, paired with the grid page passed to the
 * constructor. The constructor attaches a clerk first, then sizes the page to its page format. It
 * creates a hidden paper button whose label comes from this class's own message layout, and a
 * centred text panel for the fiscal year name that has its own clerk and editor. Drawing writes
 * only a title, which is read from the grid page's fiscal year reference, so that grid page must
 * be non-null by the time the page is drawn.
 */
package com.lanrevel.fevgdi.calendar.fiscal;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.editor.unused.FevFiscalYearNameDataEntryEditor;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.calendar.FevCalendarBookPage;
import com.lanrevel.fevgdi.calendar.FevCalendarWidget;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.FevFiscalYearNameClerk;
import com.lanrevel.fevgdi.clerk.calendar.fiscal.FevFiscalYearControlPageClerk;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevClerkedTextPanel;
import com.lanrevel.fevgdi.fevguicomponent.button.FevTextButton;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevprinter.FevPageFormat;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

/**
 * FevFiscalYearControlPage is the left page of the fiscal year calendar book.
 * It shows the name of the fiscal year and holds a button for finishing
 * the fiscal year. It pertains to the fiscal year of the
 * FevFiscalYearGridCalendarBookPage on the right.
 */
public class FevFiscalYearControlPage 
extends FevCalendarBookPage
{
    ////////////////////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////////////////////
    // FevFiscalYearGridCalendarBookPage shown on the right of this page
    //
    private FevFiscalYearGridCalendarBookPage fiscalYearGridPage;
    
    
    ////////////////////////////////////////////////////////////////////////////
    // Constants
    ////////////////////////////////////////////////////////////////////////////
    //
    private static final int PERIOD_START_LINE = 30;
    private static final int PERIOD_INDENT = 20;
    private static final int MAX_DAYS_IN_PERIOD = 100;



    /**
     * Declares the layout named by getMessageLayoutID() and the message key the constructor reads
     * for the button label; a change to either name must be made in both places.
     */
    private static final String MESSAGE_SCRIPT =
                      "^layout:FiscalYearControlPageMessages^^view:messages^^message:updateFiscalYearButtonLabel:Apply my changes to\nthis fiscal year now^^/view^^/layout^";


    ////////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////////
    //
    public FevFiscalYearControlPage( FevCalendarWidget calendarBook, 
                                     FevFiscalYearGridCalendarBookPage fiscalYearGridPage)
    {
        super(calendarBook);
        this.fiscalYearGridPage = fiscalYearGridPage;
    
        // Attach clerk
        FevFiscalYearControlPageClerk fiscalYearControlPageClerk = 
                                          new FevFiscalYearControlPageClerk(this);
        // The clerk must be attached before the button is built, because the button receives
        // getFevClerk() as its event handler.
        setFevClerk(fiscalYearControlPageClerk);
        
        // pageFormat is an inherited field; the size set just below reads the same object.
        pageFormat =  FevPageFormat.getFiscalCalendarFiscalYearControlPageFormat();
        setPageFormat(pageFormat);
        setOpaque(false);
        
        // Size of FevFiscalYearControlPage is same as a page
        //
        setSize(pageFormat.getPaperWidthInPixels(), 
                pageFormat.getPaperHeightInPixels());
        
        // Create the finish-off button
        FevEvent finishEvent = new FevCommandEvent(FevEvent.COMMAND_NEW);
        // Looks up the message "updateFiscalYearButtonLabel" in the layout
        // "FiscalYearControlPageMessages", both of which are defined in MESSAGE_SCRIPT.
        FevString finishButtonLabel = 
                FevLayoutScriptManager.getMessageText( getMessageLayoutID(),
                                                  "updateFiscalYearButtonLabel" );
        FevTextButton finishButton = 
                  FevTextButton.getPaperButton(this, 
                                               finishButtonLabel, 
                                               finishEvent, 
                                               getFevClerk());
        finishButton.setTextScaleFactor(3f);
        // Centres the button horizontally, for example a 200-pixel button on an 800-pixel page
        // gets x = 300, and puts its top edge at half the page height.
        finishButton.setPosition( (getWidth() - finishButton.getWidth()) / 2, 
                                   getHeight() / 2 );
        // The button starts hidden, and nothing in this class makes it visible.
        finishButton.setVisible(false);
        


        
        // Panel containing the name of the fiscal year
        FevClerkedTextPanel fiscalYearNamePaneText = new FevClerkedTextPanel(this);
        // Replaces the panel font with a copy scaled by 3, the same factor used for the button
        // text.
        fiscalYearNamePaneText.setFont( fiscalYearNamePaneText.getFont().
                                                               getCopyWithChangedScaleFactor(3f) );
        int maxFiscalYearNameSize = 8;
        // The width is fixed at 8 characters before positioning, because the centring on the next
        // statement reads getWidth().
        fiscalYearNamePaneText.setSingleLineWidthInCharacters(maxFiscalYearNameSize);
        // Centred horizontally, with its top at a fixed 300 pixels regardless of page height.
        fiscalYearNamePaneText.setPosition( (getWidth() - fiscalYearNamePaneText.getWidth()) / 2, 
                                            300 );

        // Create the clerk for the panel
        FevFiscalYearNameDataEntryEditor fiscalYearNameEditor = 
            new FevFiscalYearNameDataEntryEditor( fiscalYearNamePaneText);
        FevFiscalYearNameClerk fiscalYearNameClerk = 
            new FevFiscalYearNameClerk(fiscalYearNamePaneText, 
                                       fiscalYearNameEditor);
        fiscalYearNamePaneText.setFevClerk(fiscalYearNameClerk);
        // Forces the name clerk into display state so the panel opens showing the name instead of
        // in whatever state the clerk starts in.
        fiscalYearNameClerk.setMachineStateExplicitly(FevClerk.STATE_DISPLAY);
        fiscalYearNamePaneText.setVisible(true);
        
        // Registers the name panel with this page as a managed clerked sub-panel.
        addManagedClerkedSubPanel(fiscalYearNamePaneText);
    }
    

    /**
     * Returns the GDI parent, not the widget given to the constructor, after checking that the
     * parent is a FevCalendarWidget and logging fatally if it is not.
     */
    @Override
    public FevCalendarWidget getCalendarBook()
    {
        FevClerkedPanel parent = getFevGDIParent();
        if( ! (parent instanceof FevCalendarWidget) )
        {
            Log.fatal("Expecting FevCalendarWidget. Found: %s", parent.getClass());
        }
        return (FevCalendarWidget)parent;
    }

    
    public FevFiscalYearGridCalendarBookPage getFevFiscalYearGridCalendarBookPage()
    {
        return fiscalYearGridPage;
    }


    /**
     * This page has no master form; a call is logged as fatal and returns null.
     */
    public FevMasterForm getMasterForm()
    {
        Log.fatal("Method getMasterForm not used in FevFiscalYearControlPage");
        return null;
    }


    /**
     * Field selection is not supported here; a call is logged as fatal and answers false.
     */
    public boolean canSelectField(FevField field)
    {
        Log.fatal("Method canSelectField not used in FevFiscalYearControlPage");
        return false;
    }
    
    
    /**
     * Double clicks are ignored and report 0.
     */
    public int handleMouseDoubleClick(FevPoint point)
    {
        return 0;
    }
    


    /**
     * Get the title of this page
     * @return Title of this page
     */
    public FevString getTitle()
    {
        // The title uses a fixed "Fiscal Year: " prefix followed by the name, unlike the grid
        // page, which reads its prefix from a message layout.
        FevString fiscalYearName = 
            fiscalYearGridPage.getFiscalYearRef().getFiscalYearName();
        return new FevString("Fiscal Year: ").concat(fiscalYearName);
    }
    
    
    @Override
    public void draw(FevG2D g2D)
    {
        // Draws the title at the page origin through the inherited drawText; the g2D argument is
        // not used.
        drawText(getTitle(),0,0);
    }


    ////////////////////////////////////////////////////////////////////////////
    // Constant access methods allow only one message script to be maintained
    ////////////////////////////////////////////////////////////////////////////
    //
    public static FevString getStaticMessageScript()
    {
        return new FevString(MESSAGE_SCRIPT);
    }
    
    /**
     * Must equal the layout name inside MESSAGE_SCRIPT, or the button label lookup will not find
     * its message.
     */
    public static String getMessageLayoutID()
    {
        return "FiscalYearControlPageMessages";
    }
}
