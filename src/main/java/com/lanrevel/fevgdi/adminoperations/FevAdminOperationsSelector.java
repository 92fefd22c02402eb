/*
 * Builds an admin-operations panel that shows one text button per admin operation in a two-column
 * grid, along with a lock toggle and a close button. Which operations are created, and which are
 * active, depends on whether the local main reports the fiscal calendar period and whether it runs
 * in cloud mode. Each operation button's ID is BUTTON_ID_BASE plus that operation's index in
 * adminOperations, so a push event is mapped back to its operation by subtraction. The clerk's
 * display and expanded states switch the panel between the grid size with buttons shown and a
 * larger size that holds one expanded operation with the buttons hidden. The class also supplies
 * layout scripts for its messages and memos, and it decides which help-memo groups are visible
 * from the iconified state and the platform.
 */
package com.lanrevel.fevgdi.adminoperations;

import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperation;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperationAccessControl;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperationActivateAccount;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperationCancelAccount;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperationChangeContactInfo;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperationChangeSecurityLevel;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperationInstallFormKit;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperationOrganizationAssets;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperationPurchaseUSBKey;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperationSaveRestore;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperationThirdPartyServices;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperationToggleFormDesignMode;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.adminoperations.FevAdminOperationsSelectorClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevDimensionFloat;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.event.fevevent.FevButtonPushEvent;
import com.lanrevel.fevgdi.fevguicomponent.button.FevButton;
import com.lanrevel.fevgdi.fevguicomponent.button.FevTextButton;
import com.lanrevel.fevgdi.fevguicomponent.button.FevVectorIconButton;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevVectorIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.customvectoricons.FevCloseXVectorIcon;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.layoutable.FevWidgetPanel;
import com.lanrevel.fevgdi.memo.FevLayoutMemo;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;

import java.awt.Color;
import java.util.ArrayList;

/**
 * A widget panel whose layout depends on panel width, height and header height. Anything that
 * changes the size must run before the buttons are placed.
 */
public class FevAdminOperationsSelector extends FevWidgetPanel
{
  //////////////////////
  // class constants
  //////////////////////

  public static final String ID_SELECTOR_LOCK_FLAG = "SelectorLockFlagID";

  /**
   *  These constants specify the scaling factors of this widget.
   */
  private static final double STARTING_SCALE_FACTOR = 0.2;
  private static final double MINIMUM_SCALE_FACTOR = 0.03;
  private static final double MAXIMUM_SCALE_FACTOR = 1.15;
  /**
   * These scale values are only handed to the superclass setters in the constructor. How they
   * interact is decided there.
   */
  private static final double ICONIFICATION_SCALE_BOUNDARY = 0.40;
  private static final double ICONIFIED_SCALE_FACTOR = 0.10;
  private static final double MAXIMIZED_SCALE_FACTOR = 0.50;
  private static final double NONICONIFICATION_SCALE_FACTOR = 1.50;

  /**
   * Used both as the border stroke width and as the right-hand inset of the lock button.
   */
  protected static final int BORDER_STROKE_WIDTH = 20;

  /**
   * The horizontal gap serves as a margin and as the space between the two button columns. It also
   * pads the expanded width.
   */
  private static final int HORIZONTAL_BUTTON_GAP = 20;
  private static final int VERTICAL_BUTTON_GAP = 20;
  /**
   * Operation button IDs are BUTTON_ID_BASE + index, so the third operation (index 2) gets ID
   * 1002, and getOperationFromButtonPress recovers index 1002 - 1000 = 2.
   */
  public static final int BUTTON_ID_BASE = 1000;

  /**
   * Lies below BUTTON_ID_BASE, so it can never equal an operation button ID, because those start
   * at 1000.
   */
  public static final int SELECTOR_LOCK_BUTTON_ID = 500;

  /**
   * The admin-mode sizes are used when isLocalCurrentlyInFiscalCalendarPeriod is true. The
   * normal-period sizes are used otherwise.
   */
  private static final int DISPLAY_WIDTH_ADMIN_MODE = 900;
  private static final int DISPLAY_HEIGHT_ADMIN_MODE = 700;

  private static final int DISPLAY_WIDTH_NORMAL_PERIOD = 900;
  private static final int DISPLAY_HEIGHT_NORMAL_PERIOD = 250;

  /**
   * setExpandedSize and getExpandedOperationSize read the admin-mode expanded sizes.
   */
  private static final int EXPANDED_OPERATION_ADMIN_MODE_WIDTH = 1200;
  private static final int EXPANDED_OPERATION_ADMIN_MODE_HEIGHT = 1200;

  private static final int EXPANDED_OPERATION_NORMAL_PERIOD_WIDTH = 1200;
  private static final int EXPANDED_OPERATION_NORMAL_PERIOD_HEIGHT = 400;

  //////////////////////
  // constants
  //////////////////////

  public static final int CLOSE_BUTTON_ID = 9879;
  /**
   * Pixels left between the close button and the panel's right edge.
   */
  private static final int CLOSE_BUTTON_PADDING = 3;

  //////////////////////
  // instances variables
  //////////////////////
  private ArrayList<FevAdminOperation> adminOperations;
  /**
   * Kept parallel to adminOperations: the button at index i belongs to the operation at index i.
   */
  private ArrayList<FevTextButton> adminOperationButtons;
  /**
   * Stays null when setUpLockButton does not create it. The state-entry methods test it for null
   * before use.
   */
  private FevTextButton selectorLockButton;
  private FevVectorIconButton closeButton;

  private FevFont titleFont;
  private boolean initializationFinished;

  /**
   * The selector starts locked.
   */
  private boolean operationSelectorLocked = true;


  //////////////////////
  // constructor methods
  //////////////////////

  public FevAdminOperationsSelector(FevClerkedPanel p)
  {
    super(p);

    // The header font is a bold sans-serif copy recoloured to the header font colour and scaled
    // 3x. Each getCopy call returns a new font, so each result is reassigned.
    FevFont headerFont = FevFont.getFormeverBoldSansSerifFont();
    headerFont = headerFont.getCopyWithChangedColor(FevColor.getAdminOperationsPageHeaderFontColor());
    headerFont = headerFont.getCopyWithChangedScaleFactor(3.0f);
    setHeaderFont(headerFont);

    setIDString(new FevString("FevAdminOperationsSelector"));
    setUpIcon("icon_gear", FevColor.getAdminOperationsPageHeaderColor(), getMessageLayoutID());
    // The clerk must exist before the buttons are built, because every button is given
    // getFevClerk() as its clerk.
    setFevClerk(new FevAdminOperationsSelectorClerk(this));
    // Must run before initializeAdminOperationButtons, because button width and height are
    // computed from getWidth() and getHeight().
    setDisplaySize();
    setOpaque(true);
    setBackgroundColor(FevColor.getAdminOperationsBackgroundColor());
    setHasButtonArea(true);
    // Set before setUpLockButton, which reads getBorderStroke().getWidth() to position the lock
    // button.
    setBorderStroke(new FevStroke(BORDER_STROKE_WIDTH, FevColor.getAdminOperationsPageHeaderColor()));
    
    initializeAdminOperationButtons();

    setUpLockButton();

    setUpCloseButton();

    titleFont = new FevFont(FevFont.getFormeverFont());
    titleFont = titleFont.getCopyWithChangedColor(new FevColor(Color.YELLOW));
    titleFont = titleFont.getCopyWithChangedScaleFactor(2.5f);

    // setFixedSize checks the clerk state through isExpanded. Forcing the display state here makes
    // it pick the display size and place the close button accordingly.
    getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DISPLAY);
    setFixedSize();
    
    // The scale limits are set after the fixed size is chosen.
    setScaleFactor(STARTING_SCALE_FACTOR);
    setMinimumScaleFactor(MINIMUM_SCALE_FACTOR);
    setMaximumScaleFactor(MAXIMUM_SCALE_FACTOR);
    setIconificationScaleBoundary(ICONIFICATION_SCALE_BOUNDARY);
    setIconifiedScaleFactor(ICONIFIED_SCALE_FACTOR);
    setMaximizedScaleFactor(MAXIMIZED_SCALE_FACTOR);
    setNonIconifiedScaleFactor(NONICONIFICATION_SCALE_FACTOR);
    becomingIconified();
    setVisible(true);

    // Runs after all size, colour and child changes so the off-screen buffers are invalidated once
    // the panel is fully set up.
    invalidateAllOffScreenBuffers();
 }

  //////////////////////
  // constructor helper methods
  //////////////////////
  public void setDisplaySize()
  {
    // Inside the fiscal calendar period the panel is 900x700 to fit ten operation buttons; outside
    // it the panel is 900x250 for the single access-control button.
    if(FevLocalMain.getLocalMain().isLocalCurrentlyInFiscalCalendarPeriod())
    {
      setSize(DISPLAY_WIDTH_ADMIN_MODE, DISPLAY_HEIGHT_ADMIN_MODE);
    }
    else
    {
      setSize(DISPLAY_WIDTH_NORMAL_PERIOD, DISPLAY_HEIGHT_NORMAL_PERIOD);
    }
  }

  public void setExpandedSize()
  {
    // Width is 1200 + 2*20 = 1240, leaving a 20-pixel gap on each side of the expanded operation.
    // Height is 1200 plus the header height plus one 20-pixel gap below.
    setSize(EXPANDED_OPERATION_ADMIN_MODE_WIDTH + HORIZONTAL_BUTTON_GAP*2, 
        EXPANDED_OPERATION_ADMIN_MODE_HEIGHT + getHeaderHeight() + VERTICAL_BUTTON_GAP);
  }

  /**
   * The area given to an expanded operation, excluding the gaps that setExpandedSize adds around
   * it.
   */
  public FevDimension getExpandedOperationSize()
  {
    return new FevDimension(EXPANDED_OPERATION_ADMIN_MODE_WIDTH, 
        EXPANDED_OPERATION_ADMIN_MODE_HEIGHT);
  }

  public FevPoint getExpandedOperationPosition()
  {
    // Places the expanded operation one gap in from the left, directly under the header, matching
    // the padding added in setExpandedSize.
    return new FevPoint(HORIZONTAL_BUTTON_GAP, getHeaderHeight());
  }

  /**
   * Creates the operations, registers each as a managed sub-panel, then lays out one button per
   * operation. The order of adds fixes each operation's index and therefore its button ID.
   */
  private void initializeAdminOperationButtons()
  {
    adminOperationButtons = new ArrayList<FevTextButton>();
    
    boolean inAdminMode = FevLocalMain.getLocalMain().isLocalCurrentlyInFiscalCalendarPeriod();

    FevFont buttonFont = FevFont.getFormeverBoldSansSerifFont();
    
    buttonFont = buttonFont.getCopyWithChangedColor(FevColor.getAdminOperationsPageHeaderButtonColor());
    buttonFont = buttonFont.getCopyWithChangedScaleFactor(1.25f);

    adminOperations = new ArrayList<FevAdminOperation>();
    
    // In admin mode, cloud mode decides which operations are active. Activate-account is active
    // only outside cloud mode; purchase-key, contact-info, security-level, cancel-account and
    // design-mode are active only in cloud mode.
    boolean cloudMode = FevLocalMain.getLocalMain().isCloudMode();
    
    // Admin mode creates ten operations. Otherwise access control is the only operation, so
    // adminOperations always holds at least one entry.
    if(inAdminMode)
    {
      FevAdminOperationActivateAccount adminOperationActivateAccount = new FevAdminOperationActivateAccount(this);
      addManagedClerkedSubPanel(adminOperationActivateAccount);
      adminOperations.add(adminOperationActivateAccount);
      adminOperationActivateAccount.setActive(!cloudMode);
      
      
      FevAdminOperationPurchaseUSBKey adminOperationPurchaseUSBKey = new FevAdminOperationPurchaseUSBKey(this);
      addManagedClerkedSubPanel(adminOperationPurchaseUSBKey);
      adminOperations.add(adminOperationPurchaseUSBKey);      
      adminOperationPurchaseUSBKey.setActive(cloudMode);
      
      
      FevAdminOperationChangeContactInfo adminOperationChangeContactInfo = new FevAdminOperationChangeContactInfo(this);
      addManagedClerkedSubPanel(adminOperationChangeContactInfo);
      adminOperationChangeContactInfo.setActive(cloudMode);
      adminOperations.add(adminOperationChangeContactInfo);
      
      FevAdminOperationChangeSecurityLevel adminOperationChangeSecurityLevel = new FevAdminOperationChangeSecurityLevel(this);
      addManagedClerkedSubPanel(adminOperationChangeSecurityLevel);
      adminOperationChangeSecurityLevel.setActive(cloudMode);
      adminOperations.add(adminOperationChangeSecurityLevel);
      
      
      FevAdminOperationCancelAccount adminOperationCancelAccount = new FevAdminOperationCancelAccount(this);
      addManagedClerkedSubPanel(adminOperationCancelAccount);
      adminOperationCancelAccount.setActive(cloudMode);
      adminOperations.add(adminOperationCancelAccount);

      FevAdminOperationSaveRestore adminOperationSaveRestore = new FevAdminOperationSaveRestore(this);
      addManagedClerkedSubPanel(adminOperationSaveRestore);
      // Save/restore, third-party services, install form kit and organization assets are active
      // regardless of cloud mode.
      adminOperationSaveRestore.setActive(true);
      adminOperations.add(adminOperationSaveRestore);

      FevAdminOperationToggleFormDesignMode adminOperationToggleFormDesignMode = new FevAdminOperationToggleFormDesignMode(this);
      addManagedClerkedSubPanel(adminOperationToggleFormDesignMode);
      adminOperationToggleFormDesignMode.setActive(cloudMode);
      adminOperations.add(adminOperationToggleFormDesignMode);      
      
      
      FevAdminOperationThirdPartyServices adminOperationThirdPartyServices = new FevAdminOperationThirdPartyServices(this);
      addManagedClerkedSubPanel(adminOperationThirdPartyServices);
      adminOperationThirdPartyServices.setActive(true);
      adminOperations.add(adminOperationThirdPartyServices);
      
      FevAdminOperationInstallFormKit adminOperationInstallFormKit = new FevAdminOperationInstallFormKit(this);
      addManagedClerkedSubPanel(adminOperationInstallFormKit);
      adminOperationInstallFormKit.setActive(true);
      adminOperations.add(adminOperationInstallFormKit);
      
      FevAdminOperationOrganizationAssets adminOperationOrganizationAssets = new FevAdminOperationOrganizationAssets(this);
      addManagedClerkedSubPanel(adminOperationOrganizationAssets);
      adminOperationOrganizationAssets.setActive(true);
      adminOperations.add(adminOperationOrganizationAssets);
    }
    else
    {
      // Outside admin mode, access control is the only operation and is always active.
      FevAdminOperationAccessControl adminOperationAccessControl = new FevAdminOperationAccessControl(this);
      addManagedClerkedSubPanel(adminOperationAccessControl);
      adminOperationAccessControl.setActive(true);
      adminOperations.add(adminOperationAccessControl);
    }
    
    // two buttons per row; rounded up so an odd last operation gets its own row
    int numberRows = (adminOperations.size() + 1)/2;
    
    // Left column starts two gaps in, at x = 40.
    int x = HORIZONTAL_BUTTON_GAP*2;
    // Five gaps are removed from the width: two for the left margin, one between the columns and
    // two for the right margin. With width 900 this gives (900 - 100)/2 = 400. The left buttons
    // span 40 to 440 and the right buttons span 460 to 860.
    int buttonWidth = (getWidth() - HORIZONTAL_BUTTON_GAP*3 - HORIZONTAL_BUTTON_GAP*2)/2;
    
    int y = VERTICAL_BUTTON_GAP + getHeaderHeight();
    // Rows share the height left after the header, numberRows + 1 gaps and one extra gap. For ten
    // operations at height 700 that is (560 - header)/5. For one operation at height 250 it is 190
    // - header. numberRows is at least 1, so the division cannot be by zero.
    int buttonHeight = (getHeight() - (numberRows + 1)*VERTICAL_BUTTON_GAP - getHeaderHeight() - VERTICAL_BUTTON_GAP)/numberRows;
    
    // The right column starts one gap after the left button ends: 40 + 20 + 400 = 460 for width
    // 900.
    int x1 = x + HORIZONTAL_BUTTON_GAP + buttonWidth;
    
    FevColor activeButtonColor = FevColor.getAdminOperationsPageHeaderColor(); 
    
    for(int operationIndex = 0; operationIndex < adminOperations.size(); operationIndex++)
    {
      FevAdminOperation adminOperation = adminOperations.get(operationIndex);
      // Every operation's clerk is forced into the display state before its button is made.
      adminOperation.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DISPLAY);
      
      // Buttons use the selector's clerk, not the operation's, so presses are handled by the
      // selector clerk.
      FevTextButton operationButton = new FevTextButton(this, adminOperation.getOperationName(),
          activeButtonColor, null, getFevClerk());
      operationButton.setTextFont(buttonFont);
      
      // Even indices go left and odd indices go right.
      if((operationIndex % 2) == 0)
      {
        // this is a button on the left column
        operationButton.setPosition(x, y);
      }
      else
      {
        // this is the button on the right column
        operationButton.setPosition(x1, y);
        // y advances only after a right-column button, so each row holds two buttons. An odd last
        // operation sits alone in the left column of the final row.
        y += (buttonHeight + VERTICAL_BUTTON_GAP);
      }
      
      operationButton.setSize(buttonWidth, buttonHeight);
      operationButton.setButtonID(BUTTON_ID_BASE + operationIndex);
      // The button's active flag mirrors the operation's, which was set earlier in this method.
      operationButton.setActive(adminOperation.isActive());
      adminOperationButtons.add(operationButton);
    }

  }

  protected void setUpLockButton()
  {
    // the lock button is only shown outside the fiscal calendar period
    if(!FevLocalMain.getLocalMain().getAccountingPeriod().isFiscalCalendarPeriod())
    {
      // The initial label is the lockText message, matching the field's initial locked state.
      selectorLockButton = new FevTextButton(this, 
          FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "lockText"), 
          FevColor.getAdminOperationsPageHeaderButtonColor(), null, getFevClerk());
      selectorLockButton.setScaleFactor(1.0);
      selectorLockButton.setVisible(true);
      selectorLockButton.setTextFontColor(FevColor.getAdminOperationsPageHeaderButtonFontColor());
      selectorLockButton.setBackgroundColor(FevColor.getAdminOperationsBackgroundColor());
      selectorLockButton.setButtonID(SELECTOR_LOCK_BUTTON_ID);
      
      // The toggled state shows the unlockedText label. setOperationSelectorLocked treats toggled
      // as unlocked.
      selectorLockButton.setToggle(FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "unlockedText"), 
          FevColor.getAdminOperationsPageHeaderButtonFontColor(), 
          null, null);
      
      selectorLockButton.setOpaque(false);
      selectorLockButton.setVisible(true);
      
      // Right-aligned inside the border stroke and placed at the header's button row.
      selectorLockButton.setPosition(getWidth() - selectorLockButton.getWidth() - (int)getBorderStroke().getWidth(), 
          getHeaderButtonY());
    }
  }
  
  private void setUpCloseButton()
  {
    // The icon is drawn over a fully transparent fill, with the background colour set separately
    // below.
    FevVectorIcon buttonIcon = new FevCloseXVectorIcon(this, 
        new FevFill(new FevColor(0, 0, 0, 0)),
        FevColor.Color_Fev_White);
    
    buttonIcon.setBackgroundFill(new FevFill(FevColor.getReportSelectorPageHeaderColor()));
    closeButton = new FevVectorIconButton(this, buttonIcon, getFevClerk(), null);
    closeButton.setScaleFactor(0.60f);
    closeButton.setVisible(true);
    closeButton.setBackgroundColor(FevColor.getCalendarWidgetPageHeaderColor());
    closeButton.setButtonID(CLOSE_BUTTON_ID);
    
    closeButton.setOpaque(false);
    closeButton.setVisible(true);
    
    // Uses the scaled width because the button was scaled to 0.6, so its right edge sits
    // CLOSE_BUTTON_PADDING pixels from the panel's edge at the top.
    closeButton.setPosition(getWidth() - closeButton.getScaledWidth() - CLOSE_BUTTON_PADDING, 0); 
  }


  //////////////////////
  // accessing methods
  //////////////////////
  public boolean isOperationSelectorLocked()
  {
    return operationSelectorLocked;
  }

  /**
   * @param operationSelectorLocked the operationSelectorLocked to set
   */
  public void setOperationSelectorLocked(boolean operationSelectorLocked)
  {
    // Keeps the button in step with the flag: locked means untoggled and unlocked means toggled.
    // Toggling happens only when they differ, so repeated calls with the same value do not flip
    // the button.
    this.operationSelectorLocked = operationSelectorLocked;
    
    if(operationSelectorLocked)
    {
      if(selectorLockButton.isToggled())
      {
        selectorLockButton.toggle();
      }
    }
    else
    {
      if(!selectorLockButton.isToggled())
      {
        selectorLockButton.toggle();
      }
    }
  }
  
  public void toggleDesignerLock()
  {
    // Unlike setOperationSelectorLocked, this only flips the flag and leaves the lock button's
    // toggle as it is.
    operationSelectorLocked = !operationSelectorLocked;
    // squirrel away the lock in the FevDirector
    FevLocalMain.getLocalMain().getFevOffice().storeDirectorState();
  }
  
  /**
   * Takes the ID of the button that fired the event and resolves it through the int overload.
   */
  public FevAdminOperation getOperationFromButtonPress(FevButtonPushEvent buttonPushEvent)
  {
    FevButton button = buttonPushEvent.getSourceButton();
    
    int buttonID = button.getButtonID();
    
    return getOperationFromButtonPress(buttonID);
  }

  /**
   * Only valid for operation button IDs. The lock ID 500 would give index -500, and ArrayList.get
   * throws IndexOutOfBoundsException for any index outside 0 to size-1.
   */
  public FevAdminOperation getOperationFromButtonPress(int buttonID)
  {
    // button IDs are organized such that buttonID - BUTTON_ID_BASE = index in the 
    // array adminOperations
    int operationIndex = buttonID - BUTTON_ID_BASE;
    
    return adminOperations.get(operationIndex);
  }

  //////////////////////
  // state handling methods
  //////////////////////

  public void enterDisplayState(int previousState)
  {
    // Returning to display restores the grid size and shows the operation buttons and, if it
    // exists, the lock button.
    setDisplaySize();
    
    for(FevTextButton adminButton: adminOperationButtons)
    {
      adminButton.setVisible(true);
    }
    
    if(selectorLockButton != null)
    {
      selectorLockButton.setVisible(true);
    }
  }

  public void enterExpandedState(int previousState)
  {
    // Expanding resizes the panel for one operation and hides the buttons that would otherwise
    // overlap it.
    setExpandedSize();

    for(FevTextButton adminButton: adminOperationButtons)
    {
      adminButton.setVisible(false);
    }

    if(selectorLockButton != null)
    {
      selectorLockButton.setVisible(false);
    }
  }

  public boolean isExpanded()
  {
    // The selector counts as expanded only while its own clerk is in STATE_EXPANDED.
    return  (getFevClerk().getCurrentMachineState() == FevClerk.STATE_EXPANDED);
  }

  @Override
  public void setFixedSize()
  {
    // The size follows the clerk state. The close button is repositioned afterwards because its x
    // is derived from the new width. closeButton is null until setUpCloseButton has run, hence the
    // null checks.
    if(isExpanded())
    {
      setExpandedSize();
      
      if(closeButton != null)
      {
        closeButton.setPosition(getWidth() - closeButton.getScaledWidth() - CLOSE_BUTTON_PADDING, 0);
      }
    }
    else
    {
      setDisplaySize();
      
      if(closeButton != null)
      {
        closeButton.setPosition(getWidth() - closeButton.getScaledWidth() - CLOSE_BUTTON_PADDING, 0);
      }
    }
  }

  /**
   * Returns the first operation whose clerk is in STATE_EXPANDED, or null when none is.
   */
  public FevAdminOperation getAdminOperationCurrentlyExpanded()
  {
    for(FevAdminOperation adminOperation: adminOperations)
    {
      if(adminOperation.getFevClerk().getCurrentMachineState() == FevClerk.STATE_EXPANDED)
      {
        return adminOperation;
      }
    }
    
    return null;
  }

  //////////////////////
  // responder methods
  //////////////////////

  /**
   * Paints the header of this panel.
   * @param g2D the graphics environment in which to draw
   */
  @Override
  public void paintFevPanel(FevG2D g2D)
  {
    // Graphics state is pushed before drawing and popped in finally, so changes made while drawing
    // the header do not leak into later painting, even if drawing throws.
    g2D.pushState();

    try
    {
      drawHeader(g2D);
    }
    finally
    {
      g2D.popState();
    }
  }

  private void drawHeader(FevG2D g2D)
  {
    // The header background is painted first so the title is drawn on top of it.
    paintHeader(g2D, FevColor.getAdminOperationsPageHeaderColor());
    drawTitle(g2D);
  }

  private void drawTitle(FevG2D g2D)
  {
    FevString title = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "TITLE");

    // center the Title at the top of the window
    FevDimensionFloat titleSize = getHeaderFont().getFloatBoundingDimensionOfSingleLineString(title, g2D);
    // Centres the title horizontally. With width 900 and a 500-wide title, x = (900 - 500)/2 =
    // 200.
    float x = (getWidth() - titleSize.getWidth()) / 2;

    g2D.drawString(title, getHeaderFont(), x, getHeaderTitleY());
  }

  //////////////////////
  // script handling methods
  //////////////////////

  private static final String MESSAGE_SCRIPT = "^layout:AdminOperationsMessages^" +
      "^view:messages^" +
        "^message:IconifiedText0:ADMIN^" +
        "^message:IconifiedText1:OPERATIONS^" +
        "^message:Title:ADMINISTRATION OPERATIONS^" +
        "^message:lockText: LOCKED ^" +
        "^message:unlockedText:UNLOCKED^" +
      "^/view^" +
    "^/layout^";

  /**
   * The layout name inside MESSAGE_SCRIPT matches getMessageLayoutID, which is the ID used for
   * every message lookup in this class.
   */
  public static FevString getStaticMessageScript()
  {
    return new FevString(MESSAGE_SCRIPT);
  }

  public static String getMessageLayoutID()
  {
    return "AdminOperationsMessages";
  }

  @Override
  public boolean getGroupVisibilityFromLayoutableObject(FevParseContext pc, String groupID)
  {
    // These IDs match the groups in the help memo script and are compared case-insensitively. The
    // iconified group shows only while iconified, and each platform group shows only on its own OS
    // while not iconified. Any other ID goes to the superclass.
    if(groupID.equalsIgnoreCase("helpMemoIconifiedGroup"))
    {
      return isIconified();
    }
    else if(groupID.equalsIgnoreCase("helpMemoNotIconifiedGroupWindows"))
    {
      return (FevLocalMain.isWindows() && !isIconified());
    }
    else if(groupID.equalsIgnoreCase("helpMemoNotIconifiedGroupMac"))
    {
      return (FevLocalMain.isMac() && !isIconified());
    }
    else if(groupID.equalsIgnoreCase("helpMemoNotIconifiedGroupLinux"))
    {
      return (FevLocalMain.isLinux() && !isIconified());
    }

    return super.getGroupVisibilityFromLayoutableObject(pc, groupID);
  }

  @Override
  public FevString getProxyFromLayoutableObject(FevParseContext pc, String proxyID)
  {
    // Adds nothing and passes every proxy request to the superclass.
    return super.getProxyFromLayoutableObject(pc, proxyID);
  }

  //////////////////////
  // help memo methods and scripts
  //////////////////////

// AdminOperationsSelectorHelpMemo
  public static String MEMO_SCRIPT_ADMIN_OPERATIONS_SELECTOR_HELP =
      "^layout:AdminOperationsSelectorHelpMemo^^view:memo^" +
      "^group:body:indent;3:backgroundColor;transparent^\n" +
      "\n" +
      "This widget allows you to do administration functions.\n" +
      "^group:helpMemoIconifiedGroup^\n" +
      "This Admin Operations widget is currently iconified. If you double click it or zoom out, it\n" +
      "will expand into a view that shows buttons that you can click to do any\n" +
      "of the admin operations.\n" +
      "\n" +
      "Because it is in an icon form you can drag it around with either the left\n" +
      "or right mouse button.^/group^" +
      "^group:helpMemoNotIconifiedGroupWindows^\n" +
      "To move the Admin Operations widget around click down on the header and drag.\n" +
      "(TIP: right button drag works on all parts of a desktop object).\n" +
      "\n" +
      "Alt-click on any of the buttons (even if deactivated) to get more info\n" +
      "on that operation.\n" +
      "^/group^" +
      "^group:helpMemoNotIconifiedGroupMac^\n" +
      "Option-click on any of the buttons (even if deactivated) to get more info\n" +
      "on that operation.\n" +
      "^/group^" +
      "^group:helpMemoNotIconifiedGroupLinux^\n" +
      "Shift-click on any of the buttons (even if deactivated) to get more info\n" +
      "on that operation.\n" +
      "^/group^" +
      "^/group^" +
      "^/view^" +
      "^/layout^";

  /**
   * Returns a new FevString wrapping the help memo script on each call.
   */
  public static FevString getStaticMemoAdminOperationsSelectorHelp()
  {
    return new FevString(MEMO_SCRIPT_ADMIN_OPERATIONS_SELECTOR_HELP);
  }
  
// CannotUseAdminOperationsAsSelectorIsLocked
  public void displayCannotUseAdminOperationAsSelectorIsLockedMemo()
  {
    // The memo name matches the layout name in
    // MEMO_SCRIPT_CANNOT_USE_ADMIN_OPERATIONS_AS_SELECTOR_IS_LOCKED.
    FevLayoutMemo memo = new FevLayoutMemo(this, "cannotUseAdminOperationAsSelectorIsLocked");
    displayMemo(memo, 12);
    FevLocalMain.getLocalMain().getFevEventHandler().makeClerkEndOfChain(memo.getFevClerk());
  }
  
  public static String MEMO_SCRIPT_CANNOT_USE_ADMIN_OPERATIONS_AS_SELECTOR_IS_LOCKED =
      "^layout:cannotUseAdminOperationAsSelectorIsLocked^" +
      "^view:memo^" +
      "^group:body:indent;3:backgroundColor;transparent^\n" +
      "To:      ^Director:DirectorName:salutation^ \n" +
      "From:    ^Vemp:vempDepartment:random:Data Entry Department^ \n" +
      "Subject: Using Admin Operations\n" +
      "\n" +
      "The admin operations selector is locked.\n" +
      "Please make sure you wish to make changes to admin operations in\n" +
      "this period ~current period~\n" +
      "\n" +
      "You can unlock the admin operations by clicking the button\n" +
      "on the admin operations widget and changing LOCKED to\n" +
      "UNLOCKED.\n" +
      "\n" +
      "^/group^" +
      "^/view^" +
      "^/layout^";

  /**
   * Returns the selector-is-locked memo script as a new FevString on each call.
   */
  public static FevString getStaticMemoScriptCannotEditAdminOperationsAsPeriodIsLocked()
  {
    return new FevString(MEMO_SCRIPT_CANNOT_USE_ADMIN_OPERATIONS_AS_SELECTOR_IS_LOCKED);
  }

  @Override
  public String getHelpMemoID()
  {
    // Matches the layout name declared at the start of MEMO_SCRIPT_ADMIN_OPERATIONS_SELECTOR_HELP.
    return "AdminOperationsSelectorHelpMemo";
  }



}
