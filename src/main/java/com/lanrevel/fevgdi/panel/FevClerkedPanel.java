/*
 * Joins a display panel to a FevClerk and keeps two trees of links: the GDI parent/sub panel tree
 * used for drawing, and a list of subordinate panels. Subordinate panels are floated onto the
 * FevOffice for display, yet this panel still owns them for lookup and disposal. Clerk staff links
 * follow the panel links: adding a managed sub panel registers the child's clerk with this panel's
 * clerk, and disposal removes it from its manager. The class also supplies drag-and-drop hooks for
 * subclasses to override. Memo helpers use the floating logic to place a memo and tag its ID, so
 * later calls can find or remove it.
 */
package com.lanrevel.fevgdi.panel;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.fevguicomponent.FevTextLayoutPane;
import com.lanrevel.fevgdi.formset.FevDataEntryFormSet;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.frame.FevOffice;
import com.lanrevel.fevgdi.memo.FevLayoutMemo;
import com.lanrevel.fevgdi.memo.FevMemo;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevClerkedPanel extends FevPanel {

  /**
   * Location codes read by floatPanelOnFevOffice. OUTSIDE codes place the floater beside the
   * ancestor that sits directly on the FevOffice, FLOATER_GAP away from it. INSIDE codes align the
   * floater within that ancestor's bounds.
   */
  public final static int LOCATION_OUTSIDE_UPPER_RIGHT = 1;
  public final static int LOCATION_OUTSIDE_UPPER_LEFT = 2;
  public final static int LOCATION_OUTSIDE_UPPER_MIDDLE = 3;

  public final static int LOCATION_OUTSIDE_LOWER_RIGHT = 4;
  public final static int LOCATION_OUTSIDE_LOWER_LEFT = 5;
  public final static int LOCATION_OUTSIDE_LOWER_MIDDLE = 6;

  public final static int LOCATION_INSIDE_UPPER_RIGHT = 7;
  public final static int LOCATION_INSIDE_UPPER_LEFT = 8;
  public final static int LOCATION_INSIDE_UPPER_MIDDLE = 9;

  public final static int LOCATION_INSIDE_LOWER_RIGHT = 10;
  public final static int LOCATION_INSIDE_LOWER_LEFT = 11;
  public final static int LOCATION_INSIDE_LOWER_MIDDLE = 12;

  public final static int LOCATION_MIDDLE_SCREEN = 13;

  public final static int LOCATION_INSIDE_MIDDLE_LEFT = 14;
  public final static int LOCATION_INSIDE_MIDDLE_RIGHT = 15;
  public final static int LOCATION_INSIDE_MIDDLE_MIDDLE = 16;

  /**
   * Gap in pixels between a floater and its anchor for OUTSIDE locations, and the margin kept from
   * the visible area's edge when a floater is pulled back into view.
   */
  private final static int FLOATER_GAP = 10;

  /**
   * Null until setFevClerk runs, and null again after dismissFevClerk; getNoNullFevClerk is the
   * checked accessor.
   */
  private FevClerk fevClerk;

  private int periodStatus;

  private boolean locked;

  /**
   * Created lazily on the first subordinate added. A floated entry is drawn as a child of
   * FevOffice, but this panel still tracks it; subordinateParent on each entry points back here.
   */
  private ArrayList<FevClerkedPanel> subordinatePanels;
  private FevClerkedPanel subordinateParent;
  /**
   * Set only by addDropShadow. When the owner is floated onto the FevOffice, the shadow is moved
   * there with it, and it follows scale changes.
   */
  private FevDropShadowPanel dropShadow;

  // Because building may only occur later for the GDI view

  private ArrayList<FevClerkedPanel> panelsWaitingForClerk;

  public FevClerkedPanel(FevClerkedPanel fevGDIParentClerked) {
    super(fevGDIParentClerked);
  }

  @Override
  public ArrayList<FevPanel> getSubPanels() {
    return subPanels;
  }

  public int getPeriodStatus() {
    return periodStatus;
  }

  public boolean isLocked() {
    return locked;
  }

  /**
   * Logs through Log.fatal when no clerk is set, then still returns the field as it stands.
   */
  public FevClerk getNoNullFevClerk() {

    if (fevClerk == null) {
      Log.fatal("Request for FevClerk failed as it is null. GDI PARENT: %s ", fevGDIParentClerked);
    }
    return fevClerk;
  }

  public FevClerk getFevClerk() {
    return fevClerk;
  }

  /**
   * These three delegate to getFevClerk without a null check, so they need a clerk to be set.
   */
  public int getState() {
    return getFevClerk().getCurrentMachineState();
  }

  public boolean onPageChain() {
    return getFevClerk().onPageChain();
  }

  public boolean isActiveFevOfficePage() {
    return getFevClerk().isActiveFevOfficePageClerk();
  }

  /**
   * Starts at the parent, not at this panel, and climbs upward. It returns the first ancestor
   * whose clerk reports an active FevOffice page. If the FevOffice is reached first, or the chain
   * ends, the result is null.
   */
  public FevClerkedPanel getContainingFevOfficePage() {

    FevClerkedPanel ancestorClerkedPanel;

    for (ancestorClerkedPanel = this.getFevGDIParent(); 
        ancestorClerkedPanel != null; ancestorClerkedPanel = ancestorClerkedPanel.getFevGDIParent()) {
      if (ancestorClerkedPanel.isFevOffice()) {
        return null;
      }
      if (ancestorClerkedPanel.isActiveFevOfficePage()) {
        return ancestorClerkedPanel;
      }
    }
    return null;
  }

  public ArrayList<FevClerkedPanel> getSubordinatePanels() {
    return subordinatePanels;
  }

  /**
   * Returns the ancestor that sits directly under the FevOffice, which may be this panel. Example:
   * for A under B under FevOffice, it returns B. Calling it on the FevOffice itself hits the
   * null-parent branch.
   */
  public FevClerkedPanel getParentOnFevOffice() {

    FevClerkedPanel clerkedPanel = this;

    while (true) {
      FevClerkedPanel parent = clerkedPanel.getFevGDIParent();
      if (parent == null) {
        Log.fatal("Cannot call getParentOnFevOffice of FevOffice itself");
      }
      if (parent.isFevOffice()) {
        break;
      }
      clerkedPanel = parent;
    }
    return clerkedPanel;
  }

  public void addDropShadow() {
    dropShadow = new FevDropShadowPanel(this);
  }

  public boolean hasDropShadow() {
    return dropShadow != null;
  }

  /**
   * Keeps the drop shadow's scale in step with the panel's.
   */
  @Override
  public void scaleFactorChanging(double newScaleFactor) {
    if (hasDropShadow()) {
      dropShadow.setScaleFactor(newScaleFactor);
    }
  }

  /**
   * Checks ancestors only, so a panel is not contained in itself. Each step compares with equals,
   * not identity.
   */
  public boolean isContainedIn(FevClerkedPanel parentClerkedPanel) {

    FevClerkedPanel clerkedPanel = this;

    while (true) {
      // Eventually you will find FevOffice which will have a null FevGDIParent.
      // But FevOffice should never end up as an input parentClerkedPanel
      FevClerkedPanel parent = clerkedPanel.getFevGDIParent();
      if (parent == null) {
        return false;
      }
      if (parent.equals(parentClerkedPanel)) {
        return true;
      }
      clerkedPanel = parent;
    }
  }

  public FevTextLayoutPane getTextLayoutPane() {
    Log.fatal("getTextLayoutPane should not be called on base class FevClerkedPanel.");
    return null;
  }

  /**
   * The clerk is stored before the queue is drained, because addManagedClerkedSubPanel calls
   * getNoNullFevClerk on this panel. The queue is then set to null so the same panels are not
   * added again.
   */
  public void setFevClerk(FevClerk fevClerk) {

    if (fevClerk == null) {
      Log.fatal("Cannot set fev clerk to null. Clerk must be dismissed.");
    }

    this.fevClerk = fevClerk;

    // Set up all subordinate panels held earlier for creation when clerked

    if (panelsWaitingForClerk != null) {
      for (FevClerkedPanel clerkedPanel : panelsWaitingForClerk) {
        addManagedClerkedSubPanel(clerkedPanel);
      }
      panelsWaitingForClerk = null;
    }
  }

  public void dismissFevClerk() {
    fevClerk = null;
  }

  public void localeHasChanged() {

    // Nothing by default
  }

  /**
   * Both this panel and the child must already have clerks. The child is drawn at the given layer,
   * and its clerk joins this panel's clerk's staff.
   */
  public void addManagedClerkedSubPanel(FevClerkedPanel fevClerkedPanel, int layer) {

    addSubPanel(fevClerkedPanel, layer);

    FevClerk clerk = fevClerkedPanel.getNoNullFevClerk();
    FevClerk manager = getNoNullFevClerk();
    manager.addMemberToStaff(clerk);
  }

  /**
   * Layer 10 is the ordinary layer; stopDrag also returns panels to it.
   */
  public void addManagedClerkedSubPanel(FevClerkedPanel fevClerkedPanel) {
    addManagedClerkedSubPanel(fevClerkedPanel, 10);
  }

  /**
   * Without a clerk, the child is queued in arrival order and added by setFevClerk later.
   * Otherwise it is added at once.
   */
  public void addManagedClerkedSubPanelWhenClerked(FevClerkedPanel fevClerkedPanel) {

    if (getFevClerk() == null) {

      if (panelsWaitingForClerk == null) {
        panelsWaitingForClerk = new ArrayList<FevClerkedPanel>();
      }
      panelsWaitingForClerk.add(fevClerkedPanel);
    } else {
      addManagedClerkedSubPanel(fevClerkedPanel);
    }
  }

  @Override
  public FevClerkedPanel getSubordinateParent() {
    return subordinateParent;
  }

  public boolean isSubordinate() {
    return subordinateParent != null;
  }

  /**
   * Sets the link in both directions: this panel's back reference, and an entry in the new
   * parent's list.
   */
  private void setSubordinateParent(FevClerkedPanel subordinateParent) {
    this.subordinateParent = subordinateParent;
    subordinateParent.addSubordinatePanelDirectly(this);
  }

  private void addSubordinatePanelDirectly(FevClerkedPanel panel) {
    if (subordinatePanels == null) {
      subordinatePanels = new ArrayList<FevClerkedPanel>();
    }
    subordinatePanels.add(panel);
  }

  // Subordinate to this panel

  public void addSubordinatePanel(FevClerkedPanel panel) {
    // Records the link both ways but leaves the panel where it is in the GDI tree. Unlike
    // makePanelSubordinateAndDisplayOnFevOffice, it makes no change to clerk staff.
    addSubordinatePanelDirectly(panel);
    panel.subordinateParent = this;
  }

  // Sets the subordinate clerk as a subordinate panel to
  // the current clerk and moves it to the FevOffice panel itself

  public void makePanelSubordinateAndDisplayOnFevOffice(FevClerkedPanel subordinateClerkedPanel) {

    // Records whether the floater was already a direct sub panel here. The staff registration
    // below runs only when it was not.
    boolean isSubPanel = false;

    FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();

    // The shadow is detached through the floater's current GDI parent, so this step must run
    // before setFevGDIParent changes that parent below.
    if (subordinateClerkedPanel.hasDropShadow()) {

      FevDropShadowPanel dropShadowPanel = subordinateClerkedPanel.dropShadow;

      dropShadowPanel.setFevGDIParent(FevLocalMain.getLocalMain().getFevOffice());
      subordinateClerkedPanel.getFevGDIParent().removeSubPanel(dropShadowPanel);
      fevOffice.addSubPanel(dropShadowPanel);
    }

    if (isSubPanel(subordinateClerkedPanel)) {
      this.removeSubPanel(subordinateClerkedPanel);
      isSubPanel = true;
    }
    fevOffice.addSubPanel(subordinateClerkedPanel);

    if (!isSubPanel) {

      FevClerk clerk = subordinateClerkedPanel.getNoNullFevClerk();
      FevClerk manager = getNoNullFevClerk();
      manager.addMemberToStaff(clerk);
    }

    // There is no duplicate check, so floating the same panel twice adds it to the list twice.
    if (subordinatePanels == null) {
      subordinatePanels = new ArrayList<FevClerkedPanel>();
    }

    subordinatePanels.add(subordinateClerkedPanel);

    // From here the floater's GDI parent is the FevOffice, while subordinateParent still names
    // this panel as its owner.
    subordinateClerkedPanel.setFevGDIParent(fevOffice);
    subordinateClerkedPanel.subordinateParent = this;
  }

  public void convertSubordinatePanelToSubPanel(FevClerkedPanel subordinateClerkedPanel) {

    // Reverses makePanelSubordinateAndDisplayOnFevOffice: the panel leaves the FevOffice and its
    // clerk leaves the FevOffice clerk's staff. It then becomes an ordinary sub panel of this one,
    // and its subordinate link is cleared.
    if (!isSubordinatePanel(subordinateClerkedPanel)) {
      Log.fatal("Attempt to convert a non-subordinate panel to a sub panel %s", subordinateClerkedPanel);
    }

    // Remove subordinate from FevOffice

    FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();
    fevOffice.removeSubPanel(subordinateClerkedPanel);
    fevOffice.getFevClerk().removeMemberFromStaff(subordinateClerkedPanel.fevClerk);

    // Add subordinate to this panel

    this.addSubPanel(subordinateClerkedPanel);

    if (subordinatePanels == null) {
      Log.fatal("List of subordinate panels is null - but trying to remove %s", 
          subordinateClerkedPanel);
    }

    boolean found = subordinatePanels.remove(subordinateClerkedPanel);
    if (!found) {
      Log.fatal("Attempt to remove subordinate panel not in subordinate list: %s",
          subordinateClerkedPanel);
    }
    subordinateClerkedPanel.subordinateParent = null;
  }

  // Mouse dragging

  public boolean isDroppable() {
    // Returns false here, so drag skips drop-candidate checks unless a subclass returns true.
    return false;
  }

  /**
   * Layer 4000 keeps the dragged panel above panels on layer 10. Memos sit on 4500 and stay above
   * it.
   */
  public void startDrag() {
    FevLocalFrame.setMoveCursor();
    fevGDIParentClerked.setLayer(this, 4000);
  }

  /**
   * Moves within the GDI parent and returns the movement that moveSubPanelInParentPanel reports.
   * With no candidate, the flag is cleared and both panels are repainted so the ready state is
   * redrawn.
   */
  public FevPoint drag(int dx, int dy) {

    FevPoint actualDrag = moveSubPanelInParentPanel(fevGDIParentClerked, dx, dy);

    if (isDroppable()) {

      FevClerkedPanel dropeeCandidate = getFevGDIParent().getDropeeCandidate(this);
      if (dropeeCandidate == null) {
        setDropReady(false);
        repaint();
        getFevGDIParent().repaint();
      } else {
        // If the candidate refuses the drop, the drop-ready flag keeps whatever value it had
        // before.
        if (dropeeCandidate.dropsAreAllowedOnThisPanel(this)) {
          setDropReady(true);
          repaint();
        }
      }
    } else {
      setDropReady(false);
    }
    return actualDrag;
  }

  /**
   * Hook that a GDI parent answers: which of its panels would receive droppingPanel. The base
   * version offers none.
   */
  public FevClerkedPanel getDropeeCandidate(FevClerkedPanel droppingPanel) {
    return null;
  }

  public boolean dropsAreAllowedOnThisPanel(FevClerkedPanel droppingPanel) {
    return false;
  }

  /**
   * The candidate is looked up again at release time. The layer returns to 10 only in the no-drop
   * branch.
   */
  public void stopDrag() {

    FevLocalFrame.setNormalCursor();

    if (isDropReady()) {

      FevClerkedPanel dropee = getFevGDIParent().getDropeeCandidate(this);
      if (dropee != null) {
        dropee.drop(this);
      }
      setDropReady(false);
    } else {

      fevGDIParentClerked.setLayer(this, 10);
      fevGDIParentClerked.moveToFrontOfCurrentLayer(this);
    }
  }

  /**
   * Reached only through stopDrag on a candidate, so any panel that can be a drop target needs its
   * own version.
   */
  protected void drop(FevPanel panel) {
    Log.fatal("Must be overidden - should never be called in FevClerkedPanel");
  }

  /**
   * Linear search that returns the first match. subordinateID must be non-null, since equals is
   * called on it.
   */
  public FevClerkedPanel getSubordinatePanelByID(FevString subordinateID) {

    if (subordinatePanels == null) {
      return null;
    }

    for (FevClerkedPanel subordinateClerkedPanel : subordinatePanels) {
      if (subordinateID.equals(subordinateClerkedPanel.getIDString())) {
        return subordinateClerkedPanel;
      }
    }
    return null;
  }

  /**
   * The area is invalidated before teardown, while bounds and parent are still available. It is
   * grown by 3 pixels around the transformed rectangle. Unlike actualDispose, this needs a
   * non-null fevGDIParentClerked.
   */
  public void dispose() {

    fevGDIParentClerked.invalidate(getBoundaryRectOfTransformedPanelRectangle().expand(3));

    this.actualDispose();
  }

  protected void beingDisposed() {
    // Override to do something special when being disposed
  }

  @Override
  public void actualDispose() {

    // The flag is set before any hook or child teardown runs. Order then matters: children, then
    // subordinates, then the clerk leaves its manager, then references go, then the panel detaches
    // from its parent. The clerk is dismissed last so that earlier steps can still reach it.
    disposalUnderWay = true;

    beingDisposed();

    disposeSubPanels();
    disposeSubordinatePanels();
    // A clerk without a manager is not removed or disposed here.
    if (fevClerk != null) {
      FevClerk manager = fevClerk.getManager();
      if (manager != null) {
        manager.removeMemberFromStaffAndDispose(fevClerk);
      }
    }

    removeReferences();

    if (fevGDIParentClerked != null) {
      fevGDIParentClerked.removeSubPanel(this);
    }

    dismissFevClerk();
  }

  protected void removeReferences() {
    // Override to make sure de-referencing is done
  }

  /**
   * Each disposal removes its entry from the list, so the loop walks a copy. Each subordinate's
   * own dispose repeats this for its subordinates.
   */
  public void disposeSubordinatePanels() {

    if (subordinatePanels != null) {

      // use array copy to avoid concurrent modification exception
      FevClerkedPanel[] copyOfSubordinatePanels = {};
      copyOfSubordinatePanels = subordinatePanels.toArray(copyOfSubordinatePanels);
      for (FevClerkedPanel subordinateClerkedPanelToBeDisposed : copyOfSubordinatePanels) {
        disposeSubordinatePanel(subordinateClerkedPanelToBeDisposed);
      }
      subordinatePanels = null;
    }
  }

  /**
   * The entry is taken out of the list before dispose tears the panel down. A floated panel is
   * invalidated and detached from the FevOffice, its GDI parent.
   */
  public void disposeSubordinatePanel(FevClerkedPanel subordinateClerkedPanel) {
    removeSubordinatePanel(subordinateClerkedPanel);
    subordinateClerkedPanel.dispose();
  }

  /**
   * Expects subordinatePanels to be non-null.
   */
  public void removeSubordinatePanel(FevClerkedPanel subordinateClerkedPanel) {
    boolean found = subordinatePanels.remove(subordinateClerkedPanel);
    if (!found) {
      Log.fatal("Attempt to remove subordinate clerkedPanel - not in list "
          + subordinateClerkedPanel.getIDString());
    }
  }

  /**
   * indexOf compares with equals.
   */
  public boolean isSubordinatePanel(FevClerkedPanel panel) {
    if (subordinatePanels == null) {
      return false;
    } else {
      return subordinatePanels.indexOf(panel) != -1;
    }
  }

  /**
   * Unlike getContainingFevOfficePage, this starts with this panel itself and returns the nearest
   * match.
   */
  public FevDataEntryFormSet getContainingFevFormSet() {

    FevClerkedPanel clerkedPanel;
    for (clerkedPanel = this; clerkedPanel != null; clerkedPanel = clerkedPanel.getFevGDIParent()) {
      if (clerkedPanel instanceof FevDataEntryFormSet) {
        return (FevDataEntryFormSet) clerkedPanel;
      }
    }
    return null;
  }

  @Override
  public FevString toFevString() {

    FevString parentString;

    // Accepts a null parent or a null clerk, so it can describe panels that are part-built or
    // disposed.
    if (fevGDIParentClerked == null) {
      parentString = new FevString("null parent");
    } else {
      parentString = new FevString(fevGDIParentClerked.getClass().toString());
    }

    FevString clerkString;
    if (fevClerk == null) {
      clerkString = new FevString("null clerk");
    } else {
      clerkString = fevClerk.getDesc();
    }

    return new FevString("FevClerkedPanel. Parent: " 
        + parentString + " Clerk: " + clerkString + " IDString: \"" + IDString +  "\"");
  }

  // Will place the floater relative to the clerkedPanel given a location code

  public void floatPanelOnFevOffice(FevClerkedPanel floater, int initialLocation) {

    // Positions are taken from the ancestor directly on the FevOffice, using transformed sizes. On
    // the FevOffice itself only the middle is allowed, and the six values stay 0.
    int x = 0;
    int y = 0;
    int parentOnFevOfficeWidth = 0;
    int parentOnFevOfficeHeight = 0;
    int floaterWidth = 0;
    int floaterHeight = 0;

    if (this.isFevOffice()) {
      if (initialLocation != LOCATION_MIDDLE_SCREEN) {
        Log.fatal("FevLocalFrame can only position in the middle");
      }
    } else {

      FevClerkedPanel parentOnFevOfficeClerked = getParentOnFevOffice();

      x = parentOnFevOfficeClerked.getX();
      y = parentOnFevOfficeClerked.getY();
      parentOnFevOfficeWidth = parentOnFevOfficeClerked.getTransformedSize().getWidth();
      parentOnFevOfficeHeight = parentOnFevOfficeClerked.getTransformedSize().getHeight();
      floaterWidth = floater.getTransformedSize().getWidth();
      floaterHeight = floater.getTransformedSize().getHeight();
    }

    switch (initialLocation) {

    //@formatter:off

    case LOCATION_INSIDE_UPPER_RIGHT: 
      floater.setPosition(x + parentOnFevOfficeWidth - floaterWidth, y); 
      break;

    // Example: ancestor at (100,50), width 300, floater width 80. OUTSIDE_UPPER_RIGHT gives
    // (410,50); INSIDE_UPPER_RIGHT above gives (320,50).
    case LOCATION_OUTSIDE_UPPER_RIGHT: 
      floater.setPosition(x + parentOnFevOfficeWidth + FLOATER_GAP, y); 
      break;

    // The middle cases put the floater's left edge, not its centre, at the ancestor's horizontal
    // midpoint; for the example above, x is 250.
    case LOCATION_INSIDE_UPPER_MIDDLE: 
      floater.setPosition(x + parentOnFevOfficeWidth/2 , y); 
      break;

    case LOCATION_OUTSIDE_UPPER_MIDDLE: 
      floater.setPosition(x + parentOnFevOfficeWidth/2, y - FLOATER_GAP - floaterHeight); 
      break;

    case LOCATION_INSIDE_UPPER_LEFT: 
      floater.setPosition(x, y); 
      break;

    case LOCATION_OUTSIDE_UPPER_LEFT: 
      floater.setPosition(x - floaterWidth - FLOATER_GAP, y); 
      break;

    case LOCATION_INSIDE_LOWER_RIGHT: 
      floater.setPosition(x + parentOnFevOfficeWidth - floaterWidth, y + parentOnFevOfficeHeight - floaterHeight); 
      break;

    case LOCATION_OUTSIDE_LOWER_RIGHT: 
      floater.setPosition(x + parentOnFevOfficeWidth + FLOATER_GAP, y + parentOnFevOfficeHeight - floaterHeight); 
      break;

    case LOCATION_INSIDE_LOWER_MIDDLE: 
      floater.setPosition(x + parentOnFevOfficeWidth/2, y + parentOnFevOfficeHeight - floaterHeight); 
      break;

    case LOCATION_OUTSIDE_LOWER_MIDDLE: 
      floater.setPosition(x + parentOnFevOfficeWidth/2, y + parentOnFevOfficeHeight + FLOATER_GAP); 
      break;

    case LOCATION_INSIDE_LOWER_LEFT: 
      floater.setPosition(x, y + parentOnFevOfficeHeight - floaterHeight); 
      break;   

    case LOCATION_OUTSIDE_LOWER_LEFT: 
      floater.setPosition(x - floaterWidth - FLOATER_GAP, y + parentOnFevOfficeHeight - floaterHeight); 
      break; 

    // Example: frame 1000x800, floater 200x100, FevOffice at (-50,-20). The result is (500-100+50,
    // 400-50+20) = (450,370) in FevOffice coordinates.
    case LOCATION_MIDDLE_SCREEN: 

      // Center on the frame, then convert to FevOffice coordinates

      int fevOfficePanelX = FevLocalMain.getLocalMain().getFevOffice().getX();
      int fevOfficePanelY = FevLocalMain.getLocalMain().getFevOffice().getY();

      floater.setPosition(
          (FevLocalMain.getLocalMain().getFevLocalFrame().getSize().width)/2 
          - floater.getTransformedSize().getWidth()/2 
          - fevOfficePanelX,
          (FevLocalMain.getLocalMain().getFevLocalFrame().getSize().height)/2 
          - floater.getTransformedSize().getHeight()/2 
          - fevOfficePanelY);
      break;

    default: 
      Log.fatal("Invalid initial location for floating clerkedPanel. " + initialLocation);  
      break;
    }

    // Now make sure floater panel is contained on FevOffice panel

    FevPoint fevOfficePanelPosition = FevLocalMain.getLocalMain().getFevOffice().getPosition();
    FevDimension visibleAreaSize = new FevDimension(FevLocalMain.getLocalMain().getFevCanvas().getSize());

    int floaterX = floater.getX();
    int floaterY = floater.getY();

    int visibleAreaX = - fevOfficePanelPosition.getX();
    int visibleAreaY = - fevOfficePanelPosition.getY();

    if (floaterX < visibleAreaX) {
      floaterX = visibleAreaX + FLOATER_GAP;
    } else if (floaterX + floaterWidth > visibleAreaX + visibleAreaSize.getWidth()) {
 
      floaterX = visibleAreaX +  visibleAreaSize.getWidth() - FLOATER_GAP - floaterWidth;
    }

    if (floaterY + floaterHeight > visibleAreaY + visibleAreaSize.getHeight()) {
      floaterY = visibleAreaY + visibleAreaSize.getHeight() - FLOATER_GAP - floaterHeight;      
    } else if (floaterY < visibleAreaY) {
      floaterY = visibleAreaY + FLOATER_GAP;
    }

    floater.setPosition(floaterX, floaterY);

    // This runs last, once the position is final, so the floater and its shadow move onto the
    // FevOffice at that spot.
    makePanelSubordinateAndDisplayOnFevOffice(floater);

  }

  /**
   * Uses the empty tag, so the memo's ID is MEMO_ID alone.
   */
  public void displayMemo(FevMemo memo, int initialLocation) {
    displayMemo(memo, initialLocation, FevString.EMPTY);
    memo.repaint();
  }

  // Need a special routine for the tag in case you need a memo for each of a few contexts

  public void displayMemo(FevMemo memo, int initialLocation, FevString tag) {
    // Floating makes the FevOffice the memo's parent. Layer 4500 puts it above dragged panels. The
    // tagged ID is what findTaggedMemo and removeMemo(FevString) match against.
    floatPanelOnFevOffice(memo, initialLocation);
    memo.getFevGDIParent().setLayer(memo, 4500);
    memo.setIDString(new FevString(FevMemo.MEMO_ID.concat(tag)));
    memo.setPositionToMakesSurePanelIsVisible();
    memo.moveToFrontOfCurrentLayer();
  }

  /**
   * Searches the ancestor on the FevOffice first, then this panel, and returns the first ID match.
   * The cast assumes any panel with a memo ID is a FevLayoutMemo.
   */
  public FevLayoutMemo findTaggedMemo(FevString tag) {

    // Find tagged memo that might already exist as a subordinate panel

    FevClerkedPanel parentOnFevOfficeClerked;

    // FevOffice itself has no parent on FevOffice, so it stands in for one

    if (this.isFevOffice()) {
      parentOnFevOfficeClerked = this;
    } else {
      parentOnFevOfficeClerked = getParentOnFevOffice();
    }

    // Get subordinate panels that already exist on FevOffice parent

    ArrayList<FevClerkedPanel> parentalSubordinatePanels = parentOnFevOfficeClerked.getSubordinatePanels();
    if (parentalSubordinatePanels != null) {
      for (FevClerkedPanel clerkedPanel : parentalSubordinatePanels) {
        if (clerkedPanel.getIDString().equals(FevMemo.MEMO_ID.concat(tag))) {
          return (FevLayoutMemo) clerkedPanel;
        }
      }
    }

    // Get subordinate panels that already exist on current panel

    ArrayList<FevClerkedPanel> subordinatePanels = getSubordinatePanels();
    if (subordinatePanels != null) {
      for (FevClerkedPanel clerkedPanel : subordinatePanels) {
        if (clerkedPanel.getIDString().equals(FevMemo.MEMO_ID.concat(tag))) {
          return (FevLayoutMemo) clerkedPanel;
        }
      }
    }
    return null;
  }

  /**
   * Removes the memo shown with the empty tag.
   */
  public void removeMemo() {
    removeMemo(FevString.EMPTY);
  }

  // Remove the memo from the appropriate subordinate panels

  public void removeMemo(FevMemo memo) {

    // A null memo is ignored. The memo may be listed on the ancestor on the FevOffice or on this
    // panel, so both are checked in that order.
    if (memo == null) {
      return;
    }

    FevClerkedPanel parentOnFevOfficeClerked;

    // FevOffice itself has no parent on FevOffice, so it stands in for one

    if (this.isFevOffice()) {
      parentOnFevOfficeClerked = this;
    } else {
      parentOnFevOfficeClerked = getParentOnFevOffice();
    } 

    if (parentOnFevOfficeClerked.isSubordinatePanel(memo)) {
      parentOnFevOfficeClerked.disposeSubordinatePanel(memo);
    } else if (this.isSubordinatePanel(memo)) {
      disposeSubordinatePanel(memo);
    } else {
      Log.fatal("Memo is not a subordinate panel");
    }
  }

  public void removeMemo(FevString tag) {

    FevClerkedPanel parentOnFevOfficeClerked;

    // FevOffice itself has no parent on FevOffice, so it stands in for one

    if (this.isFevOffice()) {
      parentOnFevOfficeClerked = this;
    } else {
      parentOnFevOfficeClerked = getParentOnFevOffice();
    }
    FevClerkedPanel memo = null;

    // Only the ancestor's list is searched, and at most one memo is disposed per call. The second
    // condition lets a null tag match any ID that begins with MEMO_ID.
    ArrayList<FevClerkedPanel> parentalSubordinatePanels = parentOnFevOfficeClerked.getSubordinatePanels();
    if (parentalSubordinatePanels != null) {
      for (FevClerkedPanel clerkedPanel : parentalSubordinatePanels) {
        if (clerkedPanel.getIDString().equals(FevMemo.MEMO_ID.concat(tag)) || 
            ((tag == null) && 
                (clerkedPanel.getIDString().startsWith(FevMemo.MEMO_ID)))) {
          memo = clerkedPanel;
          break;
        }
      }
      if (memo != null) {
        parentOnFevOfficeClerked.disposeSubordinatePanel(memo);

      }
    }
  }

  /**
   * Centres a new memo on the FevOffice and brings the office to the front. The memo's clerk
   * becomes the end of the event chain, so events go to it.
   */
  public void showDefaultHelpMemo() {

    FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();

    String memoID = "DefaultHelpMemo";   

    FevLayoutMemo memo = new FevLayoutMemo(fevOffice, "defaultHelpMemo", memoID);

    fevOffice.moveToFrontOfCurrentLayer();
    fevOffice.displayMemo(memo, FevClerkedPanel.LOCATION_MIDDLE_SCREEN, new FevString(memoID));

    memo.repaint();

    FevLocalMain.getLocalMain().getFevEventHandler().makeClerkEndOfChain(memo.getFevClerk());
    FevLocalMain.getLocalMain().getFevOffice().updateFevOfficeIfNecessary();
  }

  /**
   * Layout script text; getStaticMemoScriptDefaultHelp wraps it in a new FevString on every call.
   */
  public static String MEMO_DEFAULT_HELP
    = "^layout:defaultHelpMemo^^view:memo^" + "^group:body:indent;3:backgroundColor;transparent^\n"
    + "  ^/group^^/view^^/layout^";

  public static FevString getStaticMemoScriptDefaultHelp() {
    return new FevString(MEMO_DEFAULT_HELP);
  }
}
