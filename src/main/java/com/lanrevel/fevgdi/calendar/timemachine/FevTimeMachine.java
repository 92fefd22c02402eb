/*
 * Implements a zoomable widget panel that lets the user choose a target fiscal year and accounting
 * period, move to it, or switch between normal accounting periods and the fiscal-calendar (admin)
 * period. Its visuals come from the office graphic layout's "chrontroller" container, reached
 * through slash-separated paths. The two target fields, fiscalYearSetting and
 * accountingPeriodSetting, are kept in step by setAccountingPeriod. Button ids arrive through
 * handleButtonPress and either move the target, which refreshes the displayed text and the move
 * button, or send a FevPeriodChangeEvent to the office clerk. The class also supplies message and
 * memo scripts and answers their proxy and group-visibility queries.
 */
package com.lanrevel.fevgdi.calendar.timemachine;

import com.lanrevel.database.common.currency.FevCurrencyExchangeDB;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fev.fevcalendar.FevFiscalYearRef;
import com.lanrevel.fevgdi.clerk.calendar.timemachine.FevTimeMachineClerk;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.event.fevevent.FevPeriodChangeEvent;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.frame.FevOffice;
import com.lanrevel.fevgdi.graphiclayout.FevGraphicLayoutContainer;
import com.lanrevel.fevgdi.graphiclayout.FevWidgetGraphicLayoutContainer;
import com.lanrevel.fevgdi.image.FevImageServices;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.layoutable.FevWidgetPanel;
import com.lanrevel.fevgdi.memo.FevLayoutMemo;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevgdi.selection.FevMasterFormSetSelectionPage;
import com.lanrevel.fevgdi.selection.FevReportSetSelectionPage;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.util.Log;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class FevTimeMachine extends FevWidgetPanel
{
    /**
     * Applied by the constructor; .2 lies inside the .03 to 1.15 range set just after it.
     */
    public static final double STARTING_SCALE_FACTOR = .2;
    
    /**
     * These five values go to the superclass scale setters in the constructor; this class never
     * reads them again.
     */
    private static final double MINIMUM_SCALE_FACTOR = .03;
    private static final double MAXIMUM_SCALE_FACTOR = 1.15;
    private static final double ICONIFICATION_SCALE_BOUNDARY = .4;

    private static final double ICONIFIED_SCALE_FACTOR = .1;
    private static final double MAXIMIZED_SCALE_FACTOR = .5;
    
    // button ids passed to handleButtonPress()
    public static final int FISCAL_YEAR_UP_BUTTON       = 0;
    public static final int FISCAL_YEAR_DOWN_BUTTON     = 1;
    public static final int ACCOUNTING_PERIOD_UP_BUTTON = 2;
    public static final int ACCOUNTING_PERIOD_DOWN_BUTTON = 3;
    public static final int CHANGE_PERIOD_BUTTON = 4;
    public static final int TO_AND_FROM_FISCAL_CALENDAR_PERIOD_BUTTON = 5;
    
    private static final int ICON_LAYER = 5;

    /**
     * Used by setFixedSize, which setUpGraphicLayout calls before it sizes the new layout
     * container; refreshLayout later replaces this 1000 by 2000 size with the container's laid-out
     * size.
     */
    private static final int CHRONTROLLER_WIDTH = 1000;
    private static final int CHRONTROLLER_HEIGHT = 2000;
    
    /**
     * Target fiscal year; setAccountingPeriod always overwrites it with the year of the target
     * period, so the two fields never name different years.
     */
    private FevFiscalYearRef           fiscalYearSetting;
    /**
     * Target period; stays null until a normal-period branch calls setAccountingPeriod, and
     * refreshLayout treats null as "use the current period".
     */
    private FevAccountingPeriodRef     accountingPeriodSetting;
       
    private FevTimeMachineClerk        timeMachineClerk;
    
    /**
     * Replaced on every setUpGraphicLayout call; every display method dereferences it, so none may
     * run before the first setup.
     */
    private FevWidgetGraphicLayoutContainer widgetGraphicLayoutContainer;
    
    /**
     * Registered under the layout id returned by getMessageLayoutID; the "~previous period~" proxy
     * in the ReturnToNormal label is filled in by getProxyFromLayoutableObject.
     */
    private static final String MESSAGE_SCRIPT =
        "" +
        "^layout:timeMachineMessages^" + 
    	"^view:messages^" + 
		"^message:IconifiedText0:CHANGE^" +
		"^message:IconifiedText1:PERIOD^" +
		"^message:timeMachineTitle:SET ACCOUNTING PERIOD^" + 
		"^message:currentAccountingPeriodLabelText:CURRENT ACCOUNTING PERIOD^" +
		"^message:targetFiscalYearLabelText:TARGET FISCAL YEAR^" + 
		"^message:targetAccountingPeriodLabelText:TARGET ACCOUNTING PERIOD^" +
		"^message:change period button label:MOVE TO TARGET PERIOD^" +
		"^message:fiscalCalendarButtonLabelText_EditFiscalCalendar:     SWITCH TO ADMIN MODE^" +
		"^message:fiscalCalendarButtonLabelText_ReturnToNormal:RETURN TO ~previous period~^" +
		"^message:fiscalCalendarButtonLabelText_StartAtYSP:GO TO FIRST PERIOD^" +
		"^message:fiscalCalendarModeLabelText:ADMINISTRATION\nOPERATIONS\nIN PROGRESS^" +
        "^/view^" +
        "^/layout^";
    
    /**
     * Delegates with calendarStarted set to true.
     */
    public FevTimeMachine(FevClerkedPanel parent)
    {
        this(parent, true);
    }
    
    /**
     * The clerk is installed before the layout is built, and the layout before any mode or period
     * is applied, because those steps write into widgetGraphicLayoutContainer.
     */
    public FevTimeMachine(FevClerkedPanel parent, boolean calendarStarted )
    {
        super(parent);
        
        this.setIDString( new FevString( "FevTimeMachine" ));

        FevFont font;

        timeMachineClerk = new FevTimeMachineClerk(this);
        this.setFevClerk(timeMachineClerk);
        
        font = FevFont.getFormeverBoldSansSerifFont();
        this.setFont(font);
        
        // Fetched before the layout exists but only used in the normal-period branch below.
        FevAccountingPeriodRef currentPeriodRef = FevLocalMain
                .getLocalMain().getCurrentPeriodRef();
        
        // Must run first: setNormalMode, setFiscalCalendarMode and the period setters all write
        // into the container this creates.
        setUpGraphicLayout( false );
        
        if( isInNormalAccountingPeriod() )
        {
            setNormalMode();
            // setFiscalYear moves the target to the first period of the year, so
            // setAccountingPeriod must follow it to put the target back on the actual current
            // period.
            setFiscalYear( currentPeriodRef.getFiscalYearRef() );
            setAccountingPeriod( currentPeriodRef );
        }
        else
        {
            setFiscalCalendarMode();
        }
        
        this.setScaleFactor( STARTING_SCALE_FACTOR );
        
        this.setMinimumScaleFactor( MINIMUM_SCALE_FACTOR );
        this.setMaximumScaleFactor( MAXIMUM_SCALE_FACTOR );
        this.setIconificationScaleBoundary( ICONIFICATION_SCALE_BOUNDARY );
        this.setIconifiedScaleFactor( ICONIFIED_SCALE_FACTOR );
        this.setMaximizedScaleFactor( MAXIMIZED_SCALE_FACTOR );
        
        // refreshLayout below sets opacity back to false, so the panel ends up non-opaque.
        setOpaque( true );
       
        setVisible( true );

        // Lays the container out and resizes this panel to it, replacing the fixed size from
        // setUpGraphicLayout.
        refreshLayout();
        
        this.invalidateAllOffScreenBuffers();
    }
    
    /**
     * Swaps which subtree is visible and lays out before reading the size, so the size copied to
     * both this panel and the container is that of the iconified subtree.
     */
    @Override
    protected void actualBecomingIconified()
    {
        widgetGraphicLayoutContainer.hide( "open_container" );
        widgetGraphicLayoutContainer.show( "iconified_container" );
      
        refreshLayout();
        
        FevGraphicLayoutContainer iconifiedContainer = widgetGraphicLayoutContainer.getContainer( "iconified_container" );
        setSize( iconifiedContainer.getSize() );
        this.widgetGraphicLayoutContainer.setSize( iconifiedContainer.getSize() );
    }
 
    /**
     * Mirror of actualBecomingIconified: the open subtree is shown and laid out first so its size,
     * not the iconified one, is applied to this panel and the container.
     */
    @Override
    protected void actualBecomingNonIconified()
    {
        widgetGraphicLayoutContainer.show( "open_container" );
        widgetGraphicLayoutContainer.hide( "iconified_container" );
        
        refreshLayout();

        FevGraphicLayoutContainer openContainer = widgetGraphicLayoutContainer
                .getContainer( "open_container" );
        setSize( openContainer.getSize() );
        this.widgetGraphicLayoutContainer.setSize( openContainer.getSize() );
    }
    
    /**
     * Reloads the SVG images and then rebuilds the whole layout, disposing the previous container.
     */
    public void turnOnDebugLocationForChrontrollerSVG()
    {
        FevImageServices.reloadSVGImageLibrary();

        setUpGraphicLayout( true );
    }
    
    /**
     * Disposes any earlier container, reloads the office layout from file, fetches and attaches a
     * fresh "chrontroller" container, then fills in titles, mode, period text and final layout in
     * that order.
     */
    private void setUpGraphicLayout( boolean debug )
    {
        // remove a previously laid out widgetGraphicLayoutContainer
        if( subPanels != null )
        {
            for( FevPanel panel : subPanels )
            {
                // Only the first layout container found is disposed; the loop stops there.
                if( panel instanceof FevWidgetGraphicLayoutContainer )
                {
                    ((FevWidgetGraphicLayoutContainer)panel).dispose();
                    break;
                }
           } 
        }
        
        setFixedSize();
        
        FevImageServices.getSVGImageLibrary();

        boolean savedAssetsDebugFlag = false;
        FevLocalMain.getLocalMain().getFevOffice().setUpGraphicLayoutFromFile();

        // now that office graphic layout is current in FevOffice correctly,
        // get the appropriate widgetGraphicLayoutContainer from the graphic
        // layout
        
        widgetGraphicLayoutContainer = FevLocalMain
                .getLocalMain().getFevOffice().getGraphicLayout()
                .getWidgetGraphicLayoutContainer( this, "chrontroller" );        
        // The container is parented to this panel so it draws as part of it.
        widgetGraphicLayoutContainer.setFevGDIParent( this );
        
        // adding a sub panel is a convenient way to control the paintFevPanel()
        // for this FevPanel
        addManagedClerkedSubPanel(widgetGraphicLayoutContainer);
        
        widgetGraphicLayoutContainer.setSize( this.getSize() );
        widgetGraphicLayoutContainer.setPosition( 0, 0 );
        widgetGraphicLayoutContainer.setVisible( true );
        widgetGraphicLayoutContainer.setVisibility( "", true );
        // Hides the iconified subtree so the panel starts showing the open view.
        widgetGraphicLayoutContainer.setVisibility("iconified_container", false );

        // Needs the "timeMachineMessages" layout to be registered, since every title comes from
        // it.
        initializeContainerTitles();
        
        // Same mode choice as the constructor; in a normal period the target is reset to the
        // current period each time the layout is rebuilt.
        if( isInNormalAccountingPeriod() )
        {
            setNormalMode();
            FevAccountingPeriodRef currentPeriodRef = FevLocalMain.getLocalMain().getCurrentPeriodRef();
            setFiscalYear( currentPeriodRef.getFiscalYearRef() );
            setAccountingPeriod( currentPeriodRef );
        }
        else
        {
            setFiscalCalendarMode();
        }
        
        FevAccountingPeriodRef currentPeriodRef = FevLocalMain.getLocalMain().getCurrentPeriodRef();
        
        // This field always shows the actual current period, independent of the target chosen with
        // the arrow buttons.
        widgetGraphicLayoutContainer.setText( "open_container/current_accounting_period_panel/current_accounting_period_display/current_accounting_period_display_text", currentPeriodRef.getPeriodName() );

        refreshLayout();
    }

    /**
     * Re-applies the mode on every call, so admin-button visibility and labels follow permission
     * or period changes made elsewhere, then re-lays out and resizes the panel to the container.
     */
    private void refreshLayout()
    {
        if( isInNormalAccountingPeriod() )
        {
            setNormalMode();
            // No target chosen yet: default to the current period; setFiscalYear first, then
            // setAccountingPeriod to move off the year's first period.
            if( accountingPeriodSetting == null )
            {
                FevAccountingPeriodRef currentPeriodRef = FevLocalMain.getLocalMain().getCurrentPeriodRef();
                setFiscalYear( currentPeriodRef.getFiscalYearRef() );
                setAccountingPeriod( currentPeriodRef );
            }
            else
            {
                // Re-displays the existing target; setAccountingPeriod also re-derives
                // fiscalYearSetting from it.
                setAccountingPeriod( accountingPeriodSetting );
            }
        }
        else
        {
            setFiscalCalendarMode();
        }

        this.setOpaque( false );
        
        widgetGraphicLayoutContainer.layoutSizeAndPositions();
        
        // The panel's size follows the container's layout.
        setSize( widgetGraphicLayoutContainer.getSize() );

        // When the office layout debug flag is set, the container tree is dumped starting at depth
        // 0.
        if( FevLocalMain.getLocalMain().getFevOffice().isLayoutDebugFlag() )
        {
        	widgetGraphicLayoutContainer.dump( 0 );
        }
    }
    
    /**
     * True when the local user is either an executive director or in director group one; only
     * these users see the admin mode switch.
     */
    private boolean hasAdminModePermission()
    {
        if( !FevLocalMain.getLocalMain().isExecutiveDirector() && !FevLocalMain.getLocalMain().isDirectorGroupOne() )
        {
            return false;
        }
        
        return true;
    }
    
    private void setPanelStyle( FevPanel panel )
    {
        panel.setOpaque( false );
    }
    
    @Override
    public void setFixedSize()
    {
        setSize( CHRONTROLLER_WIDTH, CHRONTROLLER_HEIGHT );
    }
    
    /**
     * The four arrow ids only move the target and refresh the move button; CHANGE_PERIOD_BUTTON
     * and the toggle id hand off to period-change logic; any other id is logged through Log.fatal.
     */
    public void handleButtonPress( int buttonID )
    {
        switch( buttonID )
        {
        case FISCAL_YEAR_UP_BUTTON:
            handleNextFiscalYear();
            break;

        case FISCAL_YEAR_DOWN_BUTTON:
            handlePreviousFiscalYear();
            break;
            
        case ACCOUNTING_PERIOD_UP_BUTTON:
            handleNextAccountingPeriod();
            break;
            
        case ACCOUNTING_PERIOD_DOWN_BUTTON:
            handlePreviousAccountingPeriod();
            break;
            
        case CHANGE_PERIOD_BUTTON:
            handleChangeAccountingPeriod();
            return;
            
        case TO_AND_FROM_FISCAL_CALENDAR_PERIOD_BUTTON:
            toggleFiscalCalendarMode();
            return;
            
        default:
            Log.fatal( "Unknown button id sent to time machine: %d", buttonID );
            break;
        }
    }
    
    /**
     * Stores the year, shows it, then moves the target to that year's first period; e.g. from
     * period 5 of one year, the next-year button lands on the first period of the next year, not
     * on period 5.
     */
    private void setFiscalYear( FevFiscalYearRef fiscalYear )
    {
        fiscalYearSetting = fiscalYear;
        
        displayFiscalYear( fiscalYear );

        setAccountingPeriod( fiscalYear.getPeriodRefOfFirstPeriod() );
    }
    
    /**
     * Any current period index other than the CALENDAR_PERIOD_ACCOUNTING_PERIOD sentinel counts as
     * a normal period.
     */
    public boolean isInNormalAccountingPeriod()
    {
        return FevLocalMain.getLocalMain().getCurrentPeriodIndex() != FevAccountingPeriodRef.CALENDAR_PERIOD_ACCOUNTING_PERIOD;
    }
    
    /**
     * Compares period indexes only; accountingPeriodSetting must be non-null, which the
     * constructor and refreshLayout ensure only in a normal period.
     */
    public boolean isCurrentPeriodSameAsTarget()
    {
        return accountingPeriodSetting.getPeriodIndex() == FevLocalMain.getLocalMain().getCurrentPeriodIndex();
    }
    
    /**
     * A null next year means there is none; the target stays as it was and the button state is not
     * recomputed.
     */
    private void handleNextFiscalYear()
    {
        FevFiscalYearRef nextFiscalYear = fiscalYearSetting.getNextFiscalYear();
        
        if( nextFiscalYear == null )
        {
            return;
        }
        
        setFiscalYear( nextFiscalYear );
        
        setChangePeriodButtonState();
    }
    
    /**
     * Mirror of handleNextFiscalYear: a null previous year leaves the target unchanged.
     */
    private void handlePreviousFiscalYear()
    {
        FevFiscalYearRef previousFiscalYear = fiscalYearSetting.getPreviousFiscalYear();
        
        if( previousFiscalYear == null )
        {
            return;
        }
        
        setFiscalYear( previousFiscalYear );
        
        setChangePeriodButtonState();
    }
    
    /**
     * The fiscal year is derived from the period, so if a period arrow steps into a period of
     * another year, the year display follows without a separate call.
     */
    private void setAccountingPeriod( FevAccountingPeriodRef accountingPeriod )
    {
        accountingPeriodSetting = accountingPeriod;
        fiscalYearSetting = accountingPeriod.getFiscalYearRef();
        
        displayFiscalYear( fiscalYearSetting );
        
        displayAccountingPeriod( accountingPeriod );
    }
    
    /**
     * A null next period leaves the target unchanged; otherwise the move button is updated for the
     * new target.
     */
    private void handleNextAccountingPeriod()
    {
        FevAccountingPeriodRef nextAccountingPeriod = accountingPeriodSetting.getNextPeriod();
        
        if( nextAccountingPeriod == null )
        {
            return;
        }
        
        setAccountingPeriod( nextAccountingPeriod );
        
        setChangePeriodButtonState();
    }
    
    /**
     * Mirror of handleNextAccountingPeriod for the previous period.
     */
    private void handlePreviousAccountingPeriod()
    {
        FevAccountingPeriodRef previousAccountingPeriod = accountingPeriodSetting.getPreviousPeriod();
        
        if( previousAccountingPeriod == null )
        {
            return;
        }
        
        setAccountingPeriod( previousAccountingPeriod );
        
        setChangePeriodButtonState();
    }
    
    /**
     * Does nothing when target and current period indexes are equal, matching the hidden move
     * button; otherwise edits are shredded before the period-change event is dispatched to the
     * office clerk.
     */
    private void handleChangeAccountingPeriod()
    {
        boolean changePeriodButtonIsActive = !isCurrentPeriodSameAsTarget();
        if( changePeriodButtonIsActive )
        {
            FevLocalFrame.setWaitCursor();
            
            shredMasterFormAndReportMasterFormsBeingEdited();
            
            // The event captures the target now, before the currency exchange DB is uninitialized
            // below.
            FevPeriodChangeEvent periodChangeEvent = new FevPeriodChangeEvent( accountingPeriodSetting );
            
            // uninitialize the currency exchange DB when leaving the fiscal calendar period
            FevLocalMain localMain = FevLocalMain.getLocalMain();
            // The currency DB is uninitialized only when the move starts from the fiscal calendar
            // period.
            if( localMain.isLocalCurrentlyInFiscalCalendarPeriod() )
            {
            	localMain.uninitializeCurrencyExchangeDB();
            }
            
            FevLocalMain.getLocalMain().getFevOffice().getFevClerk().processEvent( periodChangeEvent );
        }
    }
    
    /**
     * Either selection page may be null; a null page is skipped rather than treated as an error.
     */
    private void shredMasterFormAndReportMasterFormsBeingEdited()
    {
        FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();
        
        FevMasterFormSetSelectionPage masterFormSetSelectionPage = fevOffice.getMasterFormSetSelectionPage();
        FevReportSetSelectionPage reportSetSelectionPage = fevOffice.getReportSetSelectionPage();

        if( masterFormSetSelectionPage != null )
        {
            masterFormSetSelectionPage.shredMasterFormsBeingEdited();
        }
        
        if( reportSetSelectionPage != null )
        {
            reportSetSelectionPage.shredReportMasterFormsBeingEdited();
        }
    }

    private boolean areMasterFormsBeingEditedOrDisplayed()
    {
        FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();
        
        FevMasterFormSetSelectionPage masterFormSetSelectionPage = fevOffice.getMasterFormSetSelectionPage();
        
        int numberMasterFormsBeingDisplayed = masterFormSetSelectionPage.getNumberMasterFormsBeingDisplayed();
        
        return false;
    }

    /**
     * Index -1 means no previous period is recorded, so the label is "GO TO FIRST PERIOD";
     * otherwise it is "RETURN TO ~previous period~" with the proxy replaced through this object,
     * e.g. previous index 3 gives the name of period 3.
     */
    private FevString getReturnButtonLabel()
    {
        int previousPeriodIndex = FevLocalMain.getLocalMain().getPreviousPeriodIndex();
        if( previousPeriodIndex == -1 )
        {
            return FevLayoutScriptManager.getMessageTextWithProxiesReplaced( getMessageLayoutID(), "fiscalCalendarButtonLabelText_StartAtYSP", this );
        }
        else
        {
            return FevLayoutScriptManager.getMessageTextWithProxiesReplaced( getMessageLayoutID(), "fiscalCalendarButtonLabelText_ReturnToNormal", this );
        }
    }
    
    /**
     * Returns false when no currency exchange DB exists.
     */
    private boolean isHomeCurrencyConfirmed()
    {
        FevCurrencyExchangeDB currencyExchangeDB = FevCommonMain.returnCurrencyExchangeDB();
        if( currencyExchangeDB == null )
        {
            return false;
        }
        
        return currencyExchangeDB.isHomeCurrencyEstablished();
    }
    
    /**
     * No DB gives false; a DB not based on a form kit has no kit currency requirement and gives
     * true; otherwise the DB answers.
     */
    private boolean hasFormKitTradingCurrenciesBeenSetUp()
    {
        FevCurrencyExchangeDB currencyExchangeDB = FevCommonMain.returnCurrencyExchangeDB();
        if( currencyExchangeDB == null )
        {
            return false;
        }
        
        if( !currencyExchangeDB.isBasedOnAFormKit() )
        {
            return true;
        }
        
        return currencyExchangeDB.formKitTradingCurrenciesHaveBeenSetUp();
    }
    
    /**
     * True once the local fiscal calendar reports it has started.
     */
    private boolean hasFiscalCalendarBeenSetUp()
    {
        return FevLocalMain.getLocalMain().getFevCalendar().isStarted();
    }
    
    @Override
    public void paintFevPanel( FevG2D g2D )
    {
    	// nothing to paint here; the graphic layout sub panel paints itself
    }
    
    /**
     * Iconified drawing uses the same painting path as the open state; the different look comes
     * from the iconified_container subtree shown by actualBecomingIconified.
     */
    @Override
    protected void paintIconifiedFevPanel( FevG2D g2D )
    {
        paintNonInconifiedFevPanel( g2D );
    }
    
    /**
     * The finally block restores the normal cursor on every exit, including the three early
     * returns after a memo is shown.
     */
    public void toggleFiscalCalendarMode()
    {
        FevLocalFrame.setWaitCursor();
        
        try
        {
            FevAccountingPeriodRef targetPeriodRef = null;
            // Leaving the fiscal calendar period is gated by three checks in order; the first that
            // fails shows its memo and aborts, so only one memo appears per attempt.
            if( FevLocalMain.getLocalMain().getCurrentPeriodIndex() == FevAccountingPeriodRef.CALENDAR_PERIOD_ACCOUNTING_PERIOD )
            {
                if( !hasFiscalCalendarBeenSetUp() )
                {
                    displayCannotLeaveFiscalYearPeriodMemoBecauseFiscalCalendarNotSetUp();
                    return;
                }
                if( !isHomeCurrencyConfirmed() )
                {
                    displayCannotLeaveFiscalYearPeriodMemoBecauseHomeCurrencyNotSet();
                    return;
                }
                if( !hasFormKitTradingCurrenciesBeenSetUp() )
                {
                    displayCannotLeaveFiscalYearPeriodMemoBecauseFormKitTradingCurrenciesNotSet();
                    return;
                }
                
                // -1 becomes 0, so with no recorded previous period the move goes to the first
                // period, matching the "GO TO FIRST PERIOD" label.
                int previousPeriodIndex = FevLocalMain.getLocalMain().getPreviousPeriodIndex();
                if( previousPeriodIndex == -1 )
                {
                    previousPeriodIndex = 0;
                }
                
                // go back to the last period we were in, or the start of the YSP, whichever is appropriate
                targetPeriodRef = FevCommonMain.returnFevFiscalCalendar().getPeriodRefByPeriodIndex( previousPeriodIndex );
            }
            else
            {
                // Entering the fiscal calendar period shreds open master form and report edits
                // first, then targets the FISCAL_CALENDAR_PERIOD sentinel.
                shredMasterFormAndReportMasterFormsBeingEdited();
                
                targetPeriodRef = FevAccountingPeriodRef.FISCAL_CALENDAR_PERIOD;
            }
            
            FevPeriodChangeEvent periodChangeEvent = new FevPeriodChangeEvent( targetPeriodRef );
            FevLocalMain.getLocalMain().getFevOffice().getFevClerk().processEvent( periodChangeEvent );
        }
        finally
        {
            FevLocalFrame.setNormalCursor();
        }
    }

    /**
     * Fills the five fixed title paths from the message layout, then builds the iconified label
     * from the IconifiedText lines.
     */
    private void initializeContainerTitles()
    {
        FevString title = FevLayoutScriptManager.getMessageText( "timeMachineMessages", "timeMachineTitle" );
        FevString currentAccountingPeriodTitle = FevLayoutScriptManager.getMessageText( "timeMachineMessages", "currentAccountingPeriodLabelText" );
        FevString targetFiscalYearTitle = FevLayoutScriptManager.getMessageText( "timeMachineMessages", "targetFiscalYearLabelText" );
        FevString targetAccountingPeriodTitle = FevLayoutScriptManager.getMessageText( "timeMachineMessages", "targetAccountingPeriodLabelText" );
        FevString adminModeText = FevLayoutScriptManager.getMessageText( "timeMachineMessages", "fiscalCalendarModeLabelText" );
        
        widgetGraphicLayoutContainer.setText( "open_container/title", title );
        widgetGraphicLayoutContainer.setText( "open_container/current_accounting_period_panel/current_accounting_period_title", currentAccountingPeriodTitle );
        widgetGraphicLayoutContainer.setText( "open_container/target_period_panel/target_fiscal_year_title", targetFiscalYearTitle );
        widgetGraphicLayoutContainer.setText( "open_container/target_period_panel/target_accounting_period_title", targetAccountingPeriodTitle );
        widgetGraphicLayoutContainer.setText( "open_container/admin_mode_panel_cover/admin_mode_cover_image/admin_mode_cover_text", adminModeText );
        
        widgetGraphicLayoutContainer.invalidateAllOffScreenBuffers();
        
        // Sort out the iconified text lines 
        FevStringBuilder sb = new FevStringBuilder();
        // The list is rebuilt on each call, so repeated layout setups do not accumulate lines.
        iconifiedTextLines = new ArrayList<FevString>();
        FevString iconifiedText0 = FevLayoutScriptManager.getMessageText( getMessageLayoutID(), "IconifiedText0" );
        FevString iconifiedText1 = FevLayoutScriptManager.getMessageText( getMessageLayoutID(), "IconifiedText1" );

        iconifiedTextLines.add( iconifiedText0 );
        iconifiedTextLines.add( iconifiedText1 );
        
        // Inserts a newline only between lines: "CHANGE" and "PERIOD" become "CHANGE", newline,
        // "PERIOD", with no trailing newline.
        for( int i = 0; i < iconifiedTextLines.size(); i++ )
        {
            FevString iconTextLine = iconifiedTextLines.get( i );
            sb.append( iconTextLine );
            if( i < iconifiedTextLines.size() - 1 )
            {
                sb.append( FevChar.NL );
            }
        }
        
        widgetGraphicLayoutContainer.setText( "iconified_container/chrontroller_iconified_text", sb.toFevString() );
    }
    
    /**
     * In the calendar period the button shows the return label from getReturnButtonLabel; in a
     * normal period it shows "SWITCH TO ADMIN MODE".
     */
    private void initializeAdminModeSwitchButtonContainer( boolean calendarPeriod )
    {
        FevString toAndFromAdminModeButtonText;
        
        if( calendarPeriod )
        {
            toAndFromAdminModeButtonText = getReturnButtonLabel();
        }
        else
        {
            toAndFromAdminModeButtonText = FevLayoutScriptManager.getMessageText( "timeMachineMessages", "fiscalCalendarButtonLabelText_EditFiscalCalendar" );
        }

        widgetGraphicLayoutContainer.setText( "open_container/to_and_from_admin_mode/to_and_from_admin_mode_text", toAndFromAdminModeButtonText );

        widgetGraphicLayoutContainer.invalidateAllOffScreenBuffers();        
    }
    
    /**
     * Shows the target panel and removes the admin cover; the admin switch appears only for users
     * with admin mode permission.
     */
    private void setNormalMode()
    {
        widgetGraphicLayoutContainer.show( "open_container/target_period_panel" );
        widgetGraphicLayoutContainer.hide( "open_container/admin_mode_panel_cover" );

        if( hasAdminModePermission() )
        {
            widgetGraphicLayoutContainer.show( "open_container/to_and_from_admin_mode" );
        }
        else
        {
            widgetGraphicLayoutContainer.hide( "open_container/to_and_from_admin_mode" );
        }
 
        initializeAdminModeSwitchButtonContainer( false );
    }

    /**
     * Inverse of setNormalMode: hides the target panel, shows the admin cover, and rewrites the
     * cover text and the return-style switch label.
     */
    private void setFiscalCalendarMode()
    {
        widgetGraphicLayoutContainer.hide( "open_container/target_period_panel" );
        widgetGraphicLayoutContainer.show( "open_container/admin_mode_panel_cover" );
        
        widgetGraphicLayoutContainer.show( "open_container/admin_mode_panel_cover" );
        
        if( hasAdminModePermission() )
        {
            widgetGraphicLayoutContainer.show( "open_container/to_and_from_admin_mode" );
        }
        else
        {
            widgetGraphicLayoutContainer.hide( "open_container/to_and_from_admin_mode" );
        }
        
        initializeAdminModeSwitchButtonContainer( true );
        
        FevString adminModeText = FevLayoutScriptManager.getMessageText( "timeMachineMessages", "fiscalCalendarModeLabelText" );
        widgetGraphicLayoutContainer.setText( "open_container/admin_mode_panel_cover/admin_mode_cover_image/admin_mode_cover_text", adminModeText );
        
    }
    
    /**
     * Also hides the admin cover, so it must only run in a normal period; all shown callers of
     * setAccountingPeriod are in normal-period branches.
     */
    private void displayAccountingPeriod( FevAccountingPeriodRef accountingPeriod )
    {
        widgetGraphicLayoutContainer.setText( "open_container/target_period_panel/target_accounting_period_panel/target_accounting_period_display/target_accounting_period_display_text", accountingPeriod.getPeriodName() );

        widgetGraphicLayoutContainer.hide( "open_container/admin_mode_panel_cover" );
        
        widgetGraphicLayoutContainer.invalidateAllOffScreenBuffers();
    }
    
    private void displayFiscalYear( FevFiscalYearRef fiscalYear )
    {
        widgetGraphicLayoutContainer.setText( "open_container/target_period_panel/target_fiscal_year_panel/target_fiscal_year_display/target_fiscal_year_text", fiscalYear.getFiscalYearName() );
 
        widgetGraphicLayoutContainer.invalidateAllOffScreenBuffers();
    }
    
    /**
     * The move text is visible only when the target differs from the current period; e.g. current
     * index 7 and target 7 hide it.
     */
    private void setChangePeriodButtonState()
    {
        boolean changePeriodButtonIsActive = !isCurrentPeriodSameAsTarget();
        initializeChangePeriodButton( changePeriodButtonIsActive );
    }
    
    private void initializeChangePeriodButton( boolean active )
    {
        // Text is rewritten on each call even when hidden, so it is correct whenever it becomes
        // visible.
        FevString changePeriodText = FevLayoutScriptManager.getMessageText( "timeMachineMessages", "change period button label" );
        
        widgetGraphicLayoutContainer.setVisibility( "open_container/target_period_panel/move_to_target_period/move_to_target_period_text", active );
        widgetGraphicLayoutContainer.setText( "open_container/target_period_panel/move_to_target_period/move_to_target_period_text", changePeriodText );
    }

    /**
     * Wraps MESSAGE_SCRIPT in a new FevString on each call.
     */
    public static FevString getStaticMessageScript()
    {
        return new FevString( MESSAGE_SCRIPT );
    }
    
    /**
     * This literal also appears directly in several getMessageText calls and in MESSAGE_SCRIPT's
     * layout header; all must stay equal.
     */
    public static String getMessageLayoutID()
    {
        return "timeMachineMessages";
    }
    
    /**
     * Proxy names are matched case-insensitively including their tildes; anything not handled here
     * goes to the superclass.
     */
    @Override
    public FevString getProxyFromLayoutableObject( FevParseContext parseContext, String proxyName )
    {
        if( proxyName.equalsIgnoreCase( "~list of edited master form names~" ) )
        {
            FevMasterFormSetSelectionPage masterFormSetSelectionPage = FevLocalMain.getLocalMain().getFevOffice().getMasterFormSetSelectionPage();
            if( masterFormSetSelectionPage == null )
            {
                // A missing selection page yields an empty list rather than an error.
                return FevString.EMPTY;
            }
            
            ArrayList<FevString> namesOfMasterFormsBeingEdited = masterFormSetSelectionPage.getNamesOfMainMasterFormsBeingEdited();
            
            FevStringBuilder sb = new FevStringBuilder();
            // Each name is followed by a newline, including the last, so the memo text continues
            // on a fresh line.
            for( FevString masterFormName : namesOfMasterFormsBeingEdited )
            {
                sb.append( masterFormName );
                sb.append( FevChar.NL );
            }
            
            return sb.toFevString();
        }
        else if( proxyName.equalsIgnoreCase( "~list of edited report names~" ) )
        {
            FevReportSetSelectionPage reportSetSelectionPage = FevLocalMain.getLocalMain().getFevOffice().getReportSetSelectionPage();
            if( reportSetSelectionPage == null )
            {
                return FevString.EMPTY;
            }
            
            ArrayList<FevString> namesOfReportsBeingEdited = reportSetSelectionPage.getReportNamesBeingEdited();
            
            FevStringBuilder sb = new FevStringBuilder();
            for( FevString reportName : namesOfReportsBeingEdited )
            {
                sb.append( reportName );
                sb.append( FevChar.NL );
            }
            
            return sb.toFevString();
        }
        else if( proxyName.equalsIgnoreCase( "~previous period~" ) ) 
        {
        	int previousPeriodIndex = FevLocalMain.getLocalMain().getPreviousPeriodIndex();
        	
        	// -1 is not expected here because getReturnButtonLabel picks the StartAtYSP message,
        	// which has no proxy, in that case; the method logs and returns null.
        	if( previousPeriodIndex == -1 )
        	{
        		Log.fatal( "Should never happen - first period proxy never for first time" );
        		
        		return null;
        	}
        	else
        	{
				FevAccountingPeriodRef periodRef = FevCommonMain.returnFevFiscalCalendar().getPeriodRefByPeriodIndex( previousPeriodIndex );
        		// An index with no matching period gives the literal "NOT SET".
        		if( periodRef == null )
        		{
        			return new FevString( "NOT SET" );
        		}
        		else
				{
					return periodRef.getPeriodName();
				}
        	}
        }
        else if( proxyName.equalsIgnoreCase( "~first period~" ) ) 
        {
			// Index 0 is the first period of the fiscal calendar.
			FevAccountingPeriodRef periodRef = FevCommonMain.returnFevFiscalCalendar().getPeriodRefByPeriodIndex( 0 );
			
			return periodRef.getPeriodName();
        }
        else if( proxyName.equalsIgnoreCase( "~numberFormKitTradingCurrencies~" ) ) 
        {
        	int numberFormKitTradingCurrencies = FevLocalMain.getLocalMain().getCurrencyExchangeDB().getNumberFormKitTradingCurrencies();
        	
        	return new FevString( numberFormKitTradingCurrencies );
        }
        else if( proxyName.equalsIgnoreCase( "~returnButtonLabel~" ) ) 
        {
        	return getReturnButtonLabel();
        }
        else if( proxyName.equalsIgnoreCase( "~currentAccountingPeriod~" ) ) 
        {
        	return FevLocalMain.getLocalMain().getCurrentAccountingPeriodName();
        }
        else if( proxyName.equalsIgnoreCase( "~targetAccountingPeriod~" ) ) 
        {
        	// Needs a target period to have been set.
        	return accountingPeriodSetting.getPeriodName();
        }
        else
        {
            return super.getProxyFromLayoutableObject( parseContext, proxyName );
        }
    }

    /**
     * Each display method passes a memo id that matches the layout name in the corresponding
     * MEMO_SCRIPT constant.
     */
    private void displayCannotLeaveFiscalYearPeriodMemoBecauseFiscalCalendarNotSetUp()
    {
        String memoID = "cannotLeaveFiscalCalendarPeriodBecauseFiscalCalendarNotSetUp";

        displayMemo( memoID );
    }

    private void displayCannotLeaveFiscalYearPeriodMemoBecauseHomeCurrencyNotSet()
    {
        String memoID = "cannotLeaveFiscalCalendarPeriodBecauseHomeCurrencyNotSet";

        displayMemo( memoID );
    }

    private void displayCannotLeaveFiscalYearPeriodMemoBecauseFormKitTradingCurrenciesNotSet()
    {
        String memoID = "cannotLeaveFiscalCalendarPeriodBecauseFormKitTradingCurrenciesNotSet";

        displayMemo( memoID );
    }

    private void displayCannotLeaveAccountingPeriodBecauseMasterFormsStillBeingEdited()
    {
        String memoID = "cannotLeaveFiscalCalendarPeriodBecauseMasterFormsStillBeingEdited";

        displayMemo( memoID );
    }
    
    /**
     * The memo is created with this panel as owner, so its proxies and groups are resolved by this
     * class; once shown and laid out, its clerk becomes the end of the event chain, then the
     * office is updated.
     */
    private void displayMemo( String memoID )
    {
        FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();
        
        FevLayoutMemo memo = new FevLayoutMemo( this, memoID, false );
        fevOffice.displayMemo( memo, 13 );
        memo.doLayout();
        
        FevLocalMain.getLocalMain().getFevEventHandler().makeClerkEndOfChain(memo.getFevClerk());
        
        FevLocalMain.getLocalMain().getFevOffice().updateFevOfficeIfNecessary();
    }
    
    /**
     * The masterFormsBeingEdited and reportsBeingDesigned groups appear only when
     * getGroupVisibilityFromLayoutableObject finds names, and the name lists come from the
     * matching proxies.
     */
    public static String MEMO_SCRIPT_TIME_MACHINE_MUST_DEAL_WITH_MASTER_FORMS_AND_REPORTS_BEING_EDITED =
        "" +
        "^layout:timeMachineChangePeriodConfirmation^" +
        "^view:memo^" +
        "^group:body:indent;3:backgroundColor;transparent^\n" + 
        "To:      ^Director:DirectorName:salutation^ \n" +
        "From:    ^Vemp:vempDepartment:random:Filing Department^ \n" + 
        "Subject: Your instructions to change periods\n\n" + 
        "You have instructed us to change accounting periods.\n" + 
        "As per your standing orders we have to inform you that\n" + 
        "^group:masterFormsBeingEdited^the following master forms are currently being edited:\n" + 
        "~list of edited master form names~^/group^" +
        "^group:reportsBeingDesigned^the following reports are currently being designed:\n" + 
        "~list of edited report names~^/group^\n" +
        "^/group^" +
        "^/view^" +
        "^/layout^";

    public static String MEMO_SCRIPT_TIME_MACHINE_MUST_DEAL_WITH_MASTER_FORMS_AND_REPORTS_BEING_EDITED_WHEN_GOING_TO_ADMIN_MODE =
        "" +
        "^layout:timeMachineEnterAdminModeConfirmation^" +
        "^view:memo^" +
        "^group:body:indent;3:backgroundColor;transparent^\n" + 
        "To:      ^Director:DirectorName:salutation^ \n" +
        "From:    ^Vemp:vempDepartment:random:Filing Department^ \n" + 
        "Subject: Your instructions to go to admin mode\n\n" + 
        "You have instructed us to enter admin mode.\n" + 
        "As per your standing orders we have to inform you that\n" + 
        "^group:masterFormsBeingEdited^the following master forms are currently being edited:\n" + 
        "~list of edited master form names~\n" +
        "^/group^" +
        "^group:reportsBeingDesigned^the following reports are currently being designed:\n" + 
        "~list of edited report names~^/group^" +
        "^/group^" +
        "^/view^" +
        "^/layout^";
    
    /**
     * Shown by toggleFiscalCalendarMode when the fiscal calendar has not started.
     */
    public static String MEMO_SCRIPT_TIME_MACHINE_CANNOT_LEAVE_FISCAL_CALENDAR_PERIOD_BECAUSE_FISCAL_CALENDAR_NOT_SET_UP =
        "" +
        "^layout:cannotLeaveFiscalCalendarPeriodBecauseFiscalCalendarNotSetUp^" +
        "^view:memo^" +
        "^group:body:indent;3:backgroundColor;transparent^\n" + 
        "To:      ^Director:DirectorName:salutation^ \n" +
        "From:    ^Vemp:vempDepartment:random:Filing Department^ \n" + 
        "Subject: Your instructions to go to an accounting period\n\n" + 
        "You have instructed us to go to an accounting period.\n" + 
        "As per your standing orders we have to inform you that\n" + 
        "we cannot follow your order because the fiscal calendar has not been\n" +
        "set up.\n\n\n" +
        "Despite our eagerness to follow your orders we are unable to move\n" + 
        "to an accounting period until you have defined a fiscal calendar." +
        "^/group^" +
        "^/view^" +
        "^/layout^";

    /**
     * Shown when the currency exchange DB is missing or has no established home currency.
     */
    public static String MEMO_SCRIPT_TIME_MACHINE_CANNOT_LEAVE_FISCAL_CALENDAR_PERIOD_BECAUSE_HOME_CURRENCY_NOT_SET =
        "" +
        "^layout:cannotLeaveFiscalCalendarPeriodBecauseHomeCurrencyNotSet^" +
        "^view:memo^" +
        "^group:body:indent;3:backgroundColor;transparent^\n" + 
        "To:      ^Director:DirectorName:salutation^ \n" +
        "From:    ^Vemp:vempDepartment:random:Filing Department^ \n" + 
        "Subject: Your instructions to go to an accounting period\n\n" + 
        "You have instructed us to go to an accounting period.\n" + 
        "As per your standing orders we have to inform you that\n" + 
        "we cannot follow your order because your home currency\n" +
        "has not been confirmed.\n\n\n" +
        "Despite our eagerness to follow your orders we are unable to move\n" + 
        "to an accounting period until you have set a home currency." +
        "^/group^" +
        "^/view^" +
        "^/layout^";

    /**
     * Shown when a form-kit-based DB has not set up its kit trading currencies;
     * ~numberFormKitTradingCurrencies~ is filled from the local currency exchange DB.
     */
    public static String MEMO_SCRIPT_TIME_MACHINE_CANNOT_LEAVE_FISCAL_CALENDAR_PERIOD_BECAUSE_FORM_KIT_TRADING_CURRENCIES_NOT_SET =
        "" +
        "^layout:cannotLeaveFiscalCalendarPeriodBecauseFormKitTradingCurrenciesNotSet^" +
        "^view:memo^" +
        "^group:body:indent;3:backgroundColor;transparent^\n" + 
        "To:      ^Director:DirectorName:salutation^ \n" +
        "From:    ^Vemp:vempDepartment:random:Filing Department^ \n" + 
        "Subject: Your instructions to go to an accounting period\n\n" + 
        "You have instructed us to go to an accounting period.\n" + 
        "As per your standing orders we have to inform you that\n" + 
        "we cannot follow your order because this system is based\n" +
        "on a form kit that has ~numberFormKitTradingCurrencies~ trading currencies and you have\n" + 
        "only defined ~numberTradingCurrencies~.\n\n\n" +
        "Despite our eagerness to follow your orders we are unable to move\n" + 
        "to an accounting period until you have defined at least ~numberFormKitTradingCurrencies~\n" +
        "trading currencies." +
        "^/group^" +
        "^/view^" +
        "^/layout^";
    
    public static String MEMO_SCRIPT_TIME_MACHINE_CANNOT_LEAVE_PERIOD_BECAUSE_MASTER_FORM_STILL_BEING_EDITED =
        "" +
        "^layout:cannotLeaveFiscalCalendarPeriodBecauseMasterFormsStillBeingEdited^" +
        "^view:memo^" +
        "^group:body:indent;3:backgroundColor;transparent^\n" + 
        "To:      ^Director:DirectorName:salutation^ \n" +
        "From:    ^Vemp:vempDepartment:random:Filing Department^ \n" + 
        "Subject: Your instructions to leave this accounting period\n\n" + 
        "You have instructed us to leave this accounting period.\n" + 
        "As per your standing orders we cannot follow your order\n" +
        "because you have master forms still open either for viewing\n" +
        "or editing.\n\n\n" +
        "Despite our eagerness to follow your orders we are unable to leave\n" + 
        "this accounting period until these forms are closed." +
        "^/group^" +
        "^/view^" +
        "^/layout^";

    /**
     * Each of these getters wraps its script constant in a new FevString.
     */
    public static FevString getStaticMemoScriptMustDealWithMasterFormsAndReportsBeingEdited()
    {
        return new FevString( MEMO_SCRIPT_TIME_MACHINE_MUST_DEAL_WITH_MASTER_FORMS_AND_REPORTS_BEING_EDITED );
    }

    public static FevString getStaticMemoScriptMustDealWithMasterFormsAndReportsBeingEditedWhenGoingToAdminMode()
    {
        return new FevString( MEMO_SCRIPT_TIME_MACHINE_MUST_DEAL_WITH_MASTER_FORMS_AND_REPORTS_BEING_EDITED_WHEN_GOING_TO_ADMIN_MODE );
    }

    public static FevString getStaticMemoScriptCannotLeaveFiscalCalendarPeriodBecauseFiscalCalendarNotSetUp()
    {
        return new FevString( MEMO_SCRIPT_TIME_MACHINE_CANNOT_LEAVE_FISCAL_CALENDAR_PERIOD_BECAUSE_FISCAL_CALENDAR_NOT_SET_UP );
    }

    public static FevString getStaticMemoScriptCannotLeaveFiscalCalendarPeriodBecauseHomeCurrencyNotSet()
    {
        return new FevString( MEMO_SCRIPT_TIME_MACHINE_CANNOT_LEAVE_FISCAL_CALENDAR_PERIOD_BECAUSE_HOME_CURRENCY_NOT_SET );
    }

    public static FevString getStaticMemoScriptCannotLeaveFiscalCalendarPeriodBecauseFormKitTradingCurrenciesNotSet()
    {
        return new FevString( MEMO_SCRIPT_TIME_MACHINE_CANNOT_LEAVE_FISCAL_CALENDAR_PERIOD_BECAUSE_FORM_KIT_TRADING_CURRENCIES_NOT_SET );
    }

    public static FevString getStaticMemoScriptCannotLeaveFiscalCalendarPeriodBecauseMasterFormsStillBeingEdited()
    {
        return new FevString( MEMO_SCRIPT_TIME_MACHINE_CANNOT_LEAVE_PERIOD_BECAUSE_MASTER_FORM_STILL_BEING_EDITED );
    }

    /**
     * Group ids are matched case-insensitively; "body" is always shown and unknown ids go to the
     * superclass.
     */
    @Override
    public boolean getGroupVisibilityFromLayoutableObject( FevParseContext parseContext, String groupID )
    {
        if( groupID.equalsIgnoreCase( "body" ))
        {
            return true;
        }
        else if( groupID.equalsIgnoreCase( "adminModeGroup" ))
        {
            return !isInNormalAccountingPeriod();
        }
        else if( groupID.equalsIgnoreCase( "normalAccountingPeriodGroup" ))
        {
            return isInNormalAccountingPeriod();
        }
        else if( groupID.equalsIgnoreCase( "targetSameAsCurrentPeriodGroup" ))
        {
            // Both target groups need a non-null target period; in the help memo they sit inside
            // normalAccountingPeriodGroup.
            return isCurrentPeriodSameAsTarget();
        }
        else if( groupID.equalsIgnoreCase( "targetNotSameAsCurrentPeriodGroup" ))
        {
            return !isCurrentPeriodSameAsTarget();
        }
        else if( groupID.equalsIgnoreCase( "masterFormsBeingEdited" ))
        {
            // The page is fetched twice; visible only when the page exists and lists at least one
            // edited master form.
            return( ( FevLocalMain.getLocalMain().getFevOffice().getMasterFormSetSelectionPage() != null ) &&
                    ( FevLocalMain.getLocalMain().getFevOffice().getMasterFormSetSelectionPage().getNamesOfMainMasterFormsBeingEdited().size() > 0 ) );
        }
        else if( groupID.equalsIgnoreCase( "reportsBeingDesigned" ))
        {
            return( ( FevLocalMain.getLocalMain().getFevOffice().getReportSetSelectionPage() != null ) &&
                    ( FevLocalMain.getLocalMain().getFevOffice().getReportSetSelectionPage().getReportNamesBeingEdited().size() > 0 ) );
        }
        else
        {
            return super.getGroupVisibilityFromLayoutableObject( parseContext, groupID );
        }
    }

    /**
     * helpMemoIconifiedGroup and helpMemoNotIconifiedGroup are not named in
     * getGroupVisibilityFromLayoutableObject, so the superclass decides them; the inner groups are
     * answered by this class.
     */
    public static String MEMO_SCRIPT_TIME_MACHINE_HELP =
        "" +
        "^layout:TimeMachineHelpMemo^" +
        "^view:memo^" +
        "^group:body:indent;3:backgroundColor;transparent^\n\n\n" +
        "^group:helpMemoIconifiedGroup^This is the widget to change accounting periods. It is presently iconified.\nYou can expand it by double clicking or by zooming it out.\nWhile it is iconified you can drag it with either the left or right mouse buttons.\n\nFor further information about its use, expand this and ~ALT_KEY~-click it.\n" +
        "^/group^" +
        "^group:helpMemoNotIconifiedGroup^This widget is used to switch between accounting periods\nand also allows you to enter 'Admin Mode'.\n\nAll data entry is done in an accounting period and the accounting periods are\ndictated by your fiscal calendar.\n\nAdmin mode is for administrative functions that are independent of an accounting period.\n\n" +
        	"^group:adminModeGroup^You are presently in admin mode. The bottom button labelled: \'~returnButtonLabel~\nwill take you back to the last accounting period you were in.\n\n^/group^" +
        	"^group:normalAccountingPeriodGroup^You are presently in the accounting period ~currentAccountingPeriod~.\n\n" +
        	"You can change to another accounting period by using the + and - buttons \n" +
        	"to choose the fiscal year and accounting period you want to move to and \n" +
        	"then clicking on the blue \'MOVE TO TARGET PERIOD\' button. \n\n" +
        		"^group:targetSameAsCurrentPeriodGroup^Currently your target accounting period is the same as your current accounting\n" +
        		"period (~currentAccountingPeriod~). So the 'MOVE TO TARGET PERIOD' button doesn't\n" +
        		"show.\n" +
        		"^/group^" +
        		"^group:targetNotSameAsCurrentPeriodGroup^Currently your target accounting period is set to ~targetAccountingPeriod~. If\n" +
        		"you click the 'MOVE TO TARGET PERIOD' button you will move to that accounting\n" + 
        		"period.\n" +
        		"^/group^" +
    		"^/group^" +
		"^/group^" +
    	"^/group^" +
    	"^/view^" +
        "^/layout^";

    public static FevString getStaticMemoTimeMachineHelp()
    {
        return new FevString( MEMO_SCRIPT_TIME_MACHINE_HELP );
    }

    /**
     * Must match the layout name in MEMO_SCRIPT_TIME_MACHINE_HELP.
     */
    @Override
    public String getHelpMemoID()
    {
        return "TimeMachineHelpMemo";
    }
}
