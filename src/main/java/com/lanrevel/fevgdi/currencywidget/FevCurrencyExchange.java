/*
 * A fixed-size currency exchange widget on the desktop that paints its own header and title and
 * holds a FevCurrencyExchangePanel inside its border. The constructor works in a set order: fonts
 * and clerk, fixed size, icon, the inner panel placed below the header and inside the side
 * borders, display state, colors, scale limits, close button, and finally the iconified state.
 * Each iconify override hides the inner panel and each non-iconify override shows it before
 * deferring to the superclass. Message and help-memo scripts are exposed as static strings whose
 * layout names match the IDs from getMessageLayoutID() and getHelpMemoID().
 */
package com.lanrevel.fevgdi.currencywidget;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.currency.FevCurrencyExchangeClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.fevguicomponent.FevTextLayoutPane;
import com.lanrevel.fevgdi.fevguicomponent.button.FevVectorIconButton;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevVectorIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.customvectoricons.FevCloseXVectorIcon;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.layoutable.FevWidgetPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.text.FevString;

public class FevCurrencyExchange extends FevWidgetPanel
{
  private FevVectorIconButton closeButton;
  /**
   * Serves as the border stroke width and as the grip width for mouse-over on the edges; it is
   * also subtracted from the inner panel's size and used as that panel's x position.
   */
  private static final int BORDER_STROKE_WIDTH = 20;

  private FevTextLayoutPane titlePane;
  private FevCurrencyExchangePanel currencyExchangePanel;

  public static final double STARTING_SCALE_FACTOR =  0.1; // We start tiny and come in from the bottom.
  public static final double MINIMUM_SCALE_FACTOR = 0.03;
  public static final double MAXIMUM_SCALE_FACTOR = 1.15;
  public static final double ICONIFICATION_SCALE_BOUNDARY = 0.30;
  public static final double ICONIFIED_SCALE_FACTOR = 0.1;
  public static final double MAXIMIZED_SCALE_FACTOR = 0.40;

  public static final int CLOSE_BUTTON_ID = 9879;
  private static final int CLOSE_BUTTON_PADDING = 3;

  /**
   * Unscaled widget size, which setFixedSize() applies and from which the inner panel's size is
   * computed.
   */
  private static final int FIXED_WIDTH = 2100;
  private static final int FIXED_HEIGHT = 2400;


  /**
   * Built at class load from getMessageLayoutID(), so the layout name here is the same ID that
   * lookups use; each message entry is a key followed by its text.
   */
  private static final String MESSAGE_SCRIPT = "^layout:" + getMessageLayoutID() +
    "^^view:messages" +

    "^^message:IconifiedText0:CURRENCY" +
    "^^message:IconifiedText1:EXCHANGE" +
    "^^message:normalPeriodTitle:CURRENCY EXCHANGE" +
    "^^message:fiscalCalendarPeriodTitle:SET HOME CURRENCY" +
    "^^message:fiscalCalendarPeriodHomeCurrencySetTitle:CURRENCY EXCHANGE" +
    "^^message:Title:CURRENCY EXCHANGE" +

    "^^/view" +
    "^^/layout^";

    public FevCurrencyExchange(FevClerkedPanel parent)
    {
      // Currency Exchange belongs to the FevLocalDesktop
      // No animator runs for the currency exchange.
      super(parent);
      FevFont headerFont = FevFont.getFormeverBoldSansSerifFont();
      headerFont = headerFont.getCopyWithChangedColor( FevColor.getBriefingBookPageHeaderFontColor());
      headerFont = headerFont.getCopyWithChangedScaleFactor(3.0F);
      setHeaderFont(headerFont);

      setFevClerk( new FevCurrencyExchangeClerk( this));
      setIDString( "Currency Exchange");
      // setFixedSize() runs before setUpCloseButton(), so closeButton is still null here and only
      // the size is set.
      setFixedSize();
      setUpIcon("icon_currency", FevColor.getCurrencyExchangePageHeaderColor(), this.getMessageLayoutID());
      setGripBorderWidth(BORDER_STROKE_WIDTH);  // used for mouse over operations on the edges

      // Setup the currency exchange panel.
      FevDimension currencyExchangePanelSize = getSize().resize(-BORDER_STROKE_WIDTH*2, -getHeaderHeight() - BORDER_STROKE_WIDTH);
      // The inner panel is the fixed size less a border on each side horizontally, and less the
      // header plus one bottom border vertically: width 2100 - 2*20 = 2060, height 2400 -
      // headerHeight - 20. This position puts its top-left corner at (20, headerHeight).
      FevPoint currencyExchangePosition = new FevPoint(BORDER_STROKE_WIDTH,getHeaderHeight());
      currencyExchangePanel = new FevCurrencyExchangePanel( this, currencyExchangePanelSize, currencyExchangePosition);
      currencyExchangePanel.setIDString("Currency Exchange Panel");
      this.addManagedClerkedSubPanel(currencyExchangePanel); // Since animator doesn't work on the animator desktop.

      // FevWidgetPanels are never transparent. Always opaque.
      setOpaque( true);

      // The super class (FevWidgetPanel) state machine displays the animator.  This one does not and therefore sets the state machine.
      getFevClerk().setMachineStateExplicitly( FevClerk.STATE_DISPLAY);
      this.setHasButtonArea(false);

      setBackgroundColor( FevColor.getCurrencyExchangeBackgroundColor());

      setBorderStroke( new FevStroke( BORDER_STROKE_WIDTH, FevColor.getCurrencyExchangePageHeaderColor()));


      // These parameters need to be set before becomingInconfied() is called.  FevWidgetPanel state fields are required by becomingIcononified.
      setScaleFactor( STARTING_SCALE_FACTOR);
      setMinimumScaleFactor( MINIMUM_SCALE_FACTOR);
      setMaximumScaleFactor(MAXIMUM_SCALE_FACTOR);
      setIconificationScaleBoundary( ICONIFICATION_SCALE_BOUNDARY);
      setIconifiedScaleFactor(ICONIFIED_SCALE_FACTOR);
      setMaximizedScaleFactor(MAXIMIZED_SCALE_FACTOR);

      // Runs after the size is set, so the button's x can be computed from the final width.
      setUpCloseButton();


      // Must come after currencyExchangePanel is created, since this override hides that panel;
      // the widget therefore starts iconified with its inner panel hidden.
      becomingIconified();
      setVisible( true);

      currencyExchangePanel.invalidate();

    }

    //////////////////////////////////////
    ///  FevCurrencyExchange  COMPUTEHEADERMETRICS
    //////////////////////////////////////
    @Override
    protected void computeHeaderMetrics()
    {
      super.computeHeaderMetrics();

      // The header is 80 units taller than the superclass computes, and the title's y moves down
      // 40, half the added height.
      savedHeaderHeight +=  80;
      savedHeaderTitleY += 40;
    }

    //////////////////////////////////////
    ///  FevCurrencyExchange  GETHEADERFONT
    //////////////////////////////////////
    @Override
    public FevFont getHeaderFont ()
    {
      // Returns a new copy scaled by 1.75 on each call, so drawTitle measures and draws with the
      // same enlarged font as long as the stored header font is unchanged.
      return super.getHeaderFont().getScaledCopy(1.75F);
    }

    //////////////////////////////////////
    ///  FevCurrencyExchange  SETFIXEDSIZE
    //////////////////////////////////////
    @Override
    public void setFixedSize()
    {

      setSize(FIXED_WIDTH, FIXED_HEIGHT);
      if (closeButton != null)
      {
        // Keeps the close button at the top right, 3 units in from the right edge: x = width -
        // scaledWidth - 3, e.g. 2100 - 60 - 3 = 2037 for a button 60 wide.
        closeButton.setPosition( getWidth() - (closeButton.getScaledWidth()) - CLOSE_BUTTON_PADDING,  0);
      }
    }


    private void setUpCloseButton()
    {
      FevVectorIcon buttonIcon = new FevCloseXVectorIcon( this, new FevFill( new FevColor( 0,0,0,0)), FevColor.Color_Fev_White);
      FevFill backgroundFill = new FevFill(FevColor.getReportSelectorPageHeaderColor());
      buttonIcon.setBackgroundFill(backgroundFill);

      // The button is given this widget's clerk, so the clerk must already be set when this runs,
      // as the constructor ensures.
      closeButton = new FevVectorIconButton(this, buttonIcon, getFevClerk(), null);
      closeButton.setScaleFactor(1.2f);
      closeButton.setVisible(true);
      closeButton.setBackgroundColor( FevColor.getCalendarWidgetPageHeaderColor());
      closeButton.setButtonID(CLOSE_BUTTON_ID);
      closeButton.setOpaque(false);
      closeButton.setVisible( true);

      closeButton.setPosition( getWidth() - (closeButton.getScaledWidth()) - CLOSE_BUTTON_PADDING,  0);
    }


    public void enterDisplayState(int previousState)
    {
       // nothing to do for the currency exchange widget.
    }

    public FevCurrencyExchangePanel  getCurrencyExchangePanel()
    {
      return currencyExchangePanel;
    }
    //////////////////////////////////////
    ///  FevCurrencyExchange  BECOMINGICONIFIED
    //////////////////////////////////////
    @Override
    protected void becomingIconified()
    {
      // The inner panel is hidden before the superclass handles iconification, and the non-iconify
      // override below shows it first.
      currencyExchangePanel.setVisible( false);
      super.becomingIconified();
    }

    //////////////////////////////////////
    ///  FevCurrencyExchange  BECOMINGNONICONIFIED
    //////////////////////////////////////
    @Override
    protected void becomingNonIconified()
    {
      currencyExchangePanel.setVisible( true);
      super.becomingNonIconified();
    }

    //////////////////////////////////////
    ///  FevCurrencyExchange  ACTUALBECOMINGICONIFIED
    //////////////////////////////////////
    @Override
    protected void actualBecomingIconified()
    {
      currencyExchangePanel.setVisible( false);
      // Mirrors becomingIconified() for this second iconify hook, hiding the inner panel before
      // the superclass runs.
      super.actualBecomingIconified();
    }

    @Override
    protected void actualBecomingNonIconified()
    {
      currencyExchangePanel.setVisible( true);
      super.actualBecomingNonIconified();
    }

    @Override
    public void paintFevPanel(FevG2D g2D)
    {

      // Only the header and title are painted here, while the inner panel is a managed sub-panel
      // added in the constructor.
      paintHeader(g2D, FevColor.getCurrencyExchangePageHeaderColor());
      drawTitle(g2D);
    }

    private void drawTitle( FevG2D g2D)
    {
      FevString title = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "TITLE");
      FevDimension titleSize = getHeaderFont().getIntegerBoundingDimensionOfSingleLineString( title, g2D);
      // Centers the title horizontally: a title 700 wide on a widget 2100 wide gives x = (2100 -
      // 700) / 2 = 700.
      int x = (this.getWidth() - titleSize.getWidth())/2;
      g2D.drawString(title, getHeaderFont(), x, getHeaderTitleY());

    }


    public static FevString getStaticMessageScript()
    {
      return new FevString(MESSAGE_SCRIPT);
    }

    public static String getMessageLayoutID()
    {
      return "CurrencyExchangeMessages";
    }

    /**
     * Context help memo for this widget, whose layout name is the ID that getHelpMemoID() returns.
     */
    public static String MEMO_SCRIPT_CURRENCY_EXCHANGE_CONTEXT_HELP =
    "^layout:CurrencyExchangeContextHelpMemo" +
      "^^view:memo" +
      "^^group:body:indent;3:backgroundColor;transparent^\n" +
      "This is the currency exchange. Currently it is iconified.\n" +
      "You can expand it by zooming out or double clicking.\n" +
      "When expanded you can ~ALT_KEY~-click it to get further information.\n" +
      "\n" +
      "When the currency exchange is iconIfied you can drag it with\n" +
      "either the right or left mouse button.^/group^" +
      "^/view" +
      "^^/layout^";

      public static FevString getStaticMemoCurrencyExchangeContextlHelp()
      {
        return new FevString( MEMO_SCRIPT_CURRENCY_EXCHANGE_CONTEXT_HELP);
      }

      @Override
      public String getHelpMemoID()
      {
        return "CurrencyExchangeContextHelpMemo";
      }
}
