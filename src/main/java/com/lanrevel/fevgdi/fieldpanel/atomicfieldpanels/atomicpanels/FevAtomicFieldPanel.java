package com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevatomic.FevAtomicField;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.fieldpanel.FevAtomicFieldPanelClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevLineSegment;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.fevguicomponent.FevTextLayoutPane;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.FevAtomicFieldPanelComponentCollection;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelLabelComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelReferenceComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelUnitComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponent;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevgdi.resizehandle.FevAtomicFieldResizeHandle;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The parent class for FevAtomicField panels (such as text, radioButtonArrays etc.)
 * An FevAtomicFieldPanel extends FevFieldPanel and has ancillary information (such as the size of the panel whenever in
 * expanded mode).
 */

public abstract class FevAtomicFieldPanel
  extends FevFieldPanel
  {

  // limits on the size of an atomic field panel while it is being resized
  private static final int MIMINUM_ATOMIC_FIELD_WIDTH_IN_CELLS = 2;
  /**
   * Limits apply per axis and are checked by getRestrictedChangeInSize() against the size the drag
   * would produce.
   */
  private static final int MINIMUM_ATOMIC_FIELD_HEIGHT_IN_CELLS = 2;
  private static final int MAXIMUM_ATOMIC_FIELD_WIDTH_IN_CELLS = 480;
  private static final int MAXIMUM_ATOMIC_FIELD_HEIGHT_IN_CELLS = 480;

  private static final int EXPANDED_WIDTH_INCREASE_IN_CELLS = 100;
  private static final int EXPANDED_HEIGHT_INCREASE_IN_CELLS = 60;

  /**
   * Exists only while expanded: specializedExpand() creates it and destroyExpandedModeEditTools()
   * disposes it and sets it back to null.
   */
  protected FevAtomicFieldResizeHandle resizeHandle;

  // the list of components depends on the field and is built by the FevAtomicField.
  private FevAtomicFieldPanelComponentCollection components = new FevAtomicFieldPanelComponentCollection();

  /**
  * Class constructor
  */

  public FevAtomicFieldPanel(FevClerkedPanel
                              parentClerkedPanel,
                             FevAtomicField aField)
    {
    super(parentClerkedPanel,aField);

    // The field is linked back to this panel before the components are built. overlaps() finds the
    // panel through the field.
    aField.setFieldPanel(this);

    FevAtomicFieldPanelClerk fevClerk;
    fevClerk = new FevAtomicFieldPanelClerk(this);
    setFevClerk(fevClerk);

    // construct the appropriate display components and add them to the field panel

    destroyAndReCreateComponents();
    // Forced only after the components exist, because this class's state-entry handlers read them.
    fevClerk.setMachineStateExplicitly(FevClerk.STATE_DISPLAY, true);

    setOpaque(false);
    setVisible(true);

    }

  /**
  * Since expanded mode costs a fair bit of rendering and allowing interaction,
  * we need to have a routine that destroys all members (and components)
  * that are used by expanded mode.
  */

  @Override
  protected void destroyExpandedModeEditTools()
    {
    super.destroyExpandedModeEditTools();

    // Null when the panel was never expanded. This lets display and edit state entry call this
    // method every time.
    if (resizeHandle != null)
      {
      resizeHandle.dispose();
      resizeHandle = null;
      }
    }

  /**
  * Disposes the current components and builds a new set from the atomic field.
  */

  public void destroyAndReCreateComponents()
    {
    // Old components are disposed before the field builds the replacement set, so no stale
    // component stays on the panel.
    if (components != null) {
      Iterator<FevAtomicFieldPanelComponent> iterator = components.iterator();
      while (iterator.hasNext()) {
        FevAtomicFieldPanelComponent component = iterator.next();
        component.dispose();
      }
    }

    components = getAtomicField().constructComponents(this);

    // The new components are added to the panel before they are made visible.
    components.addToFieldPanel(this);

    makeComponentsVisible();
    }


  private void makeComponentsVisible()
    {
      Iterator<FevAtomicFieldPanelComponent> iterator = components.iterator();
      while (iterator.hasNext()) {
        FevAtomicFieldPanelComponent component = iterator.next();
      component.setVisible(true);
    }
    }

  /**
  * Returns the panel's field as an FevAtomicField, logging a fatal error if it is of another type.
  */

  public FevAtomicField getAtomicField()
    {
    FevField field = getField();

    // If Log.fatal returns, the cast below fails with ClassCastException.
    if (!(field instanceof FevAtomicField))
      {
        Log.fatal("Expected FevAtomicField. Found: %s", field.getClass());
      }

    return (FevAtomicField) field;
    }

  @Override
  public FevMasterForm getMasterForm()
    {
    return getAtomicField().getMasterForm();
    }

  /**
  * This method is used by FevAtomicFieldPanels uses to determine whether a component inside it is being dragged or if
  * the panel is being resized.  We need this information so that we can allow moves to panel that don't
  * have intersecting components and allow resizes that don't cause collisions.
  */

  public boolean isAnyComponentBeingDraggedOrPanelBeingResized()
    {
    // The handle is checked first because it exists only in expanded mode. After that, any single
    // dragged component is enough.
    if (resizeHandle != null)
      {
      if (resizeHandle.isBeingDragged()) {
        return true;
      }
      }

      Iterator<FevAtomicFieldPanelComponent> iterator = components.iterator();
      while (iterator.hasNext()) {
        FevAtomicFieldPanelComponent atomicFieldPanelComponent = iterator.next();
        if (atomicFieldPanelComponent.isBeingDragged()) {
          return true;
        }
      }

    return false;
    }

  /**
  * In some situations, like when you're resizing a panel and other components become
  * involved in draws on the inside.  Or if you are starting up a component generator
  * which causes certain components to become highlighted or dehighlighted based on
  * whether they can be targeted.  This little routine does the job.
  */

    public void repaintAllComponents()
    {
      final Iterator<FevAtomicFieldPanelComponent> iterator = components.iterator();
      while (iterator.hasNext()) {
        FevAtomicFieldPanelComponent atomicFieldPanelComponent = iterator.next();
        atomicFieldPanelComponent.repaint();
    }
    }

  /**
  * Sets the machine state of every component in the panel.
  */

  public void changeStateOfAllComponents(int newState)
    {
      Iterator<FevAtomicFieldPanelComponent> iterator = components.iterator();
      while (iterator.hasNext()) {
        FevAtomicFieldPanelComponent atomicFieldPanelComponent = iterator.next();
      atomicFieldPanelComponent.getFevClerk().setMachineStateExplicitly(newState);
    }
    }


  /**
  * See if there is a label found in the label panel.
  */

  public FevAtomicFieldPanelLabelComponent getLabelComponent()
    {
    return components.getLabelComponent();
    }

  public FevAtomicFieldPanelDataComponent getAtomicFieldPanelDataComponent()
    {
    return components.getDataComponent();
    }

  public FevAtomicFieldPanelReferenceComponent getReferenceComponent()
  {
    return components.getReferenceComponent();
  }

  /**
  * Note that you must check for null result for this method if it doesn't have
  * a unit component.
  */

  public FevAtomicFieldPanelUnitComponent getUnitComponent()
  {
  return components.getUnitComponent();
  }


  @Override
  public void enterDisplayState(int oldState)
    {
    // Leaving edit or expanded mode drops the resize handle but keeps the current components.
    setOpaque(false);
    destroyExpandedModeEditTools();
    }

  @Override
  public void enterEditState(int oldState)
    {
    setOpaque(false);
    destroyExpandedModeEditTools();
    // Rebuilt after the expanded tools are gone and before the superclass handles the state
    // change.
    destroyAndReCreateComponents();  // this makes sure components are in right state given field's state

    super.enterEditState(oldState);
    }

  @Override
  public void enterExpandedState(int oldState)
    {
    expand();
    }

  @Override
  public void enterFocusSetupState(int oldState)
    {
    super.enterFocusSetupState(oldState);

    // The same colour goes on the panel font and on each component. The panel gets a recoloured
    // copy of its font rather than the original.
    FevColor focusSetupFontColor = new FevColor(0x26BA22);  // @CONFIG
    FevFont focusSetupFont = getFont().getCopyWithChangedColor(focusSetupFontColor);

    setFont(focusSetupFont);
    // Label and data components are assumed present. Only the unit component is null-checked.
    getLabelComponent().setFontColor(focusSetupFontColor);
    getAtomicFieldPanelDataComponent().setFontColor(focusSetupFontColor);

    if (getUnitComponent() != null)
      getUnitComponent().setFontColor(focusSetupFontColor);
    }

  @Override
  public void enterGraphicSetupState(int oldState)
    {
    super.enterGraphicSetupState(oldState);

    // Same recolouring as focus setup.
    FevColor focusSetupFontColor = new FevColor(0x26BA22);  // @CONFIG
    FevFont focusSetupFont = getFont().getCopyWithChangedColor(focusSetupFontColor);

    setFont(focusSetupFont);
    getLabelComponent().setFontColor(focusSetupFontColor);
    getAtomicFieldPanelDataComponent().setFontColor(focusSetupFontColor);

    if (getUnitComponent() != null)
      getUnitComponent().setFontColor(focusSetupFontColor);
    }


  @Override
  public void enterAnimationState(int oldState)
    {
    }

  /**
  * Entry state which enables input methods when the field allows them
  */

  @Override
  public void enterDataEntryState(int oldState)
    {
    // Input methods are switched on or off per field, so a field that disallows them turns them
    // off again.
    FevLocalMain.getLocalMain().getFevCanvas().enableInputMethods(getAtomicField().allowsInputMethodInput());

    getAtomicFieldPanelDataComponent().getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DATA_ENTRY);  // even if it was
                                                                                     // in focus setup state
    }

  @Override
  public void enterDataEntryNoFocusState(int oldState)
    {
    getAtomicFieldPanelDataComponent().getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DATA_ENTRY_NO_FOCUS);
    }

  @Override
  public void enterExpandedSubPanelState(int oldState)
    {
    }

  /**
  * Rebuilds the components for the expanded layout, shifts them by the given distances and adds a resize
  * handle at the corner of the outline rectangle.
  */

  @Override
  public void specializedExpand(int expandDistanceInCellsHorizontal, int expandDistanceInCellsVertical)
    {
    // The expanded layout differs from the normal one, so the components are rebuilt before being
    // shifted and highlighted.
    destroyAndReCreateComponents();   // needs to destroy labels and rebuild since layout is different for different
    changeStateOfAllComponents(25);  // for highlight changes

    // shift the components to compensate for the fly-out position

    Iterator<FevAtomicFieldPanelComponent> componentIterator = components.iterator();
    while (componentIterator.hasNext()) {
      FevAtomicFieldPanelComponent component = componentIterator.next();
      // Every component moves by the same cell distance, so their relative layout is kept.
      component.translateDisplayPosition(expandDistanceInCellsHorizontal, expandDistanceInCellsVertical);
    }

    // The handle is placed from the outline position and the ancillary size, which is the size the
    // user drags.
    FevRectangle outlineRectangle = new FevRectangle(outlinePosition, getAncillarySize());

    resizeHandle = new FevAtomicFieldResizeHandle(this);

    addManagedClerkedSubPanel(resizeHandle);   // so that we'll get events fed to it!

    resizeHandle.setPosition(outlineRectangle.getX1(), outlineRectangle.getY1());
    resizeHandle.setVisible(true);
    }

  /**
  * Used to get the TextLayoutPane for the FevAtomicFieldPanelDataComponent.
  */

  @Override
  public FevTextLayoutPane getTextLayoutPane()
    {
    return getAtomicFieldPanelDataComponent().getTextLayoutPane();
    }

  /**
  * Tests whether this panel has a reference component.
  */

  public boolean hasReferenceComponent()
    {
    FevAtomicFieldPanelComponent atomicComponent = components.getReferenceComponent();

    return atomicComponent != null;
    }

  public void setLabelText(FevString text)
    {
    components.getLabelComponent().setText(text);
    }

  public void setDataText(FevString text)
    {
    components.getDataComponent().setText(text);
    }

  public void setReferenceTextBlock(FevTextBlock textBlock)
    {
    if (components.getReferenceComponent() != null)
      components.getReferenceComponent().setTextBlock(textBlock);
    }

  public void clearReferenceText()
  {
    return;
  }

  /**
  * This method returns a list of all FevAtomicFieldPanelComponents found in this panel that physically
  * intersect the testAtomicFieldPanelComponent. This call is used when you drop an atomicFieldPanelComponent
  * and need to know whether to reject the drop or repaint the intersecting components.
  */

  public ArrayList<FevAtomicFieldPanelComponent> getOverlappingAtomicFieldPanelComponents(
    FevAtomicFieldPanelComponent testAtomicFieldPanelComponent)
    {
    ArrayList<FevAtomicFieldPanelComponent> overlappingFieldPanels = new ArrayList<FevAtomicFieldPanelComponent>();  // return value

    FevRectangle testRectangle = testAtomicFieldPanelComponent.getPanelRectangle();

    // Unlike overlaps(), the test component itself is not skipped here.
    Iterator<FevAtomicFieldPanelComponent> iterator = components.iterator();
    while (iterator.hasNext()) {
      FevAtomicFieldPanelComponent atomicFieldPanelComponent = iterator.next();
      FevRectangle rectangle = atomicFieldPanelComponent.getPanelRectangle();
      if (rectangle.intersects(testRectangle))
        overlappingFieldPanels.add(atomicFieldPanelComponent);
    }

    return overlappingFieldPanels;
    }

  /**
  * This getRestrictedChangeInSize() stops the size from shrinking below two cells or growing above 480 cells.
  * The sizeDeltas are the sizes (increases or decreases) as prescribed by the resize handle; a delta that would
  * push the size further past a limit is set to zero.
  */

  public FevPoint getRestrictedChangeInSize(FevPoint updatedbottomRightPositionInCells, FevPoint sizeDeltas)
    {
    // Both corners are snapped to the grid, so width and height are whole cells and may be zero or
    // negative.
    FevPoint lowerRightPointInCells = FevPanel.getClosestGridPointInCells(updatedbottomRightPositionInCells);

    FevPoint outlinePosition = getOutlinePosition();

    FevPoint outlinePositionInCells = FevPanel.getClosestGridPointInCells(outlinePosition);

    int widthInCells = lowerRightPointInCells.getX() - outlinePositionInCells.getX();
    int heightInCells = lowerRightPointInCells.getY() - outlinePositionInCells.getY();

    int dx = sizeDeltas.getX();
    int dy = sizeDeltas.getY();

    // Only a delta that moves further past a limit is cleared; a panel past a limit can still move
    // back. Example: with the outline at cell 10 and the corner at cell 11, the width is 1, so a
    // dx of -3 becomes 0 while a dx of +1 is kept.
    if ((widthInCells < MIMINUM_ATOMIC_FIELD_WIDTH_IN_CELLS) && (dx < 0))  // dx could have gone negative if
      dx = 0;                                               // > 1 cell was trying to move

    // Example: a width of 481 cells with a dx of +2 gives dx 0, while a dx of -2 passes through.
    if ((widthInCells > MAXIMUM_ATOMIC_FIELD_WIDTH_IN_CELLS) && (dx > 0))
      dx = 0;

    if ((heightInCells < MINIMUM_ATOMIC_FIELD_HEIGHT_IN_CELLS) && (dy < 0))
      dy = 0;

    if ((heightInCells > MAXIMUM_ATOMIC_FIELD_HEIGHT_IN_CELLS) && (dy > 0))
      dy = 0;

    return new FevPoint(dx,dy);
    }

  public void setSizeFromLowerRightPoint(FevPoint lowerRightPointInPixels)
    {
    // an atomic field's getAncillarySize() is the size that can be changed by a user's drag operation
    // while the field is expanded.

    FevDimension startingAncillarySize = getAncillarySize();

    int fieldWidth = lowerRightPointInPixels.getX() - outlinePosition.getX();
    int fieldHeight = lowerRightPointInPixels.getY() - outlinePosition.getY();
    FevDimension fieldSize = new FevDimension(fieldWidth,fieldHeight);

    // Rounded up, so a drag that ends partway into a cell still includes that cell.
    fieldSize = FevPanel.getPixelDimensionRoundedUpToCells(fieldSize);

    setAncillarySize(fieldSize);

    // The panel grows by the same amount as the outline. Example: an ancillary width of 200
    // rounded to 220 gives dw 20, so the edit size widens by 20 pixels.
    int dw = fieldSize.getWidth() - startingAncillarySize.getWidth();
    int dh = fieldSize.getHeight() - startingAncillarySize.getHeight();

    FevDimension changedSize = getSize().resize(dw, dh);

    setEditSize(changedSize);
    // The frame is set up after the new edit size is in place.
    setUpFrame();

    // Components that the resize uncovered or covered are repainted along with the panel.
    repaintAllOverlappingAtomicFieldComponents();
    repaint();
    }

  public void repaintAllOverlappingAtomicFieldComponents()
    {
      Iterator<FevAtomicFieldPanelComponent> componentIterator = components.iterator();
      while (componentIterator.hasNext()) {
        FevAtomicFieldPanelComponent component = componentIterator.next();
        component.repaintAllOverlappedAtomicFieldPanelComponents();
      }
    }

  public boolean overlapsExist()
    {
      Iterator<FevAtomicFieldPanelComponent> componentIterator = components.iterator();
      while (componentIterator.hasNext()) {
        FevAtomicFieldPanelComponent component = componentIterator.next();
        // Each component is tested against all the others and the border, so every pair is checked
        // twice.
        if (overlaps(component))
          return true;
      }

    return false;
    }

  /**
  * Tests whether the component intersects another component of this panel or touches the side border of the panel.
  */

  public boolean overlaps(FevAtomicFieldPanelComponent testComponent)
    {
    // a component can't overlap itself!

      Iterator<FevAtomicFieldPanelComponent> componentIterator = components.iterator();
      while (componentIterator.hasNext()) {
        FevAtomicFieldPanelComponent component = componentIterator.next();
      // Self is skipped with equals(), so the result depends on how components define equality.
      if (!component.equals(testComponent)) {
        FevRectangle testRectangle = testComponent.getPanelRectangle();

        if (testRectangle.intersects(component.getPanelRectangle())) {
          return true;
        }
      }
      }

    // An expanded panel is bounded by its outline rectangle; otherwise the bounding rectangle is
    // used. Touching a side border counts as an overlap.
    if (getAtomicField().getAtomicFieldPanel().isExpanded())   // for the bounds.
      {
      FevRectangle outlineRectangle = getAtomicField().getAtomicFieldPanel().getOutlineRectangle();

      if (outlineRectangle.touchesSideBorder(testComponent.getPanelRectangle()))
        return true;
      }
    else
      {
      FevRectangle outlineRectangle = getAtomicField().getAtomicFieldPanel().getBoundingRectangle();

      if (outlineRectangle.touchesSideBorder(testComponent.getPanelRectangle()))
        return true;
      }

    return false;
    }

  @Override
  protected void paintMasterFormFieldPanel(FevG2D graphics2D)
    {
    // Nothing is painted here outside expanded mode. The grid is drawn first so the outline lies
    // on top of it.
    if (isExpanded()) {
        drawGrid(graphics2D);
      paintExpandedFieldPanel(graphics2D);
      }  // if expanded
    }

  /**
   * Used to get the expanded panel outline rectangle so we can test things like whether or not another panel or
   * overlapping component is touching or intruding onto the boundary of the expanded panel.
   */

    public FevRectangle getOutlineRectangle()
    {
    FevPoint position = outlinePosition;

    // Falls back to the origin when no outline position is set, so callers always get a rectangle.
    if (outlinePosition == null) { position = new FevPoint(0,0); }

    return new FevRectangle(position, getAncillarySize());
    }

  /**
  * Draw the outline of the expanded panel. The FevAtomicFieldPanelComponents paint themselves
  * since the container has added them.
  */

  private void paintExpandedFieldPanel(FevG2D g2D)
    {
    // Nothing is drawn without an outline position, unlike getOutlineRectangle(), which falls back
    // to the origin.
    if (outlinePosition != null) {
      FevRectangle outlineRectangle = getOutlineRectangle();

      g2D.draw(new FevStroke(2.0f, FevColor.getArtBoardOutlineColor()), outlineRectangle); // @CONFIG
    }
    }


  /**
  * Displays the overlap status of a component; does nothing here.
  */

  public void displayOverlapStatus(FevAtomicFieldPanelComponent fieldPanelComponent)
    {
    }

  /**
  * Used to draw character border grid.
  */

  private void drawCharacterGrid(FevG2D g2D)
    {
    FevDimension sizeInCharacters = FevFont.convertPixelDimensionToNominalCharacterDimension(getSize());

    // Fixed cell sizes are used here rather than measured from the font.
    int charWidth = 10;   // @CONFIG
    int charHeight = 20;

    int numberCols = sizeInCharacters.getWidth();
    int numberLines = sizeInCharacters.getHeight();

    FevStroke stroke = new FevStroke(1.0f);

    // Counting from 1 to below the count skips both outer edges. Example: 5 columns give 4
    // vertical lines at x 10, 20, 30 and 40, each numberLines*20 long.
    for (int col = 1;col < numberCols;col++)
      {
      FevLineSegment lineSegment = new FevLineSegment(col * charWidth,0,col * charWidth,numberLines * charHeight);
      g2D.drawLine(stroke,lineSegment);
      }

    for (int line = 1;line < numberLines;line++)
      {
      FevLineSegment lineSegment = new FevLineSegment(0,line*charHeight,numberCols*charWidth,line*charHeight);
      g2D.drawLine(stroke,lineSegment);
      }
    }

  /**
   * Layout used by any subclass that does not override getLayoutScript().
   */
  private static String LAYOUT_SCRIPT = "" +
    "^layout:AtomicFieldPanel^" +
    "^view:init^" +
    "\n\n\n\nNO LAYOUT DEFINED FOR THIS ATOMIC FIELD PANEL  \n" +
    "\n\n(brought to you by FevAtomicFieldPanel)\n\n" +
    "\n^/view^" +
    "^/layout^";

  @Override
  public FevString getLayoutScript()
    {
    return new FevString(LAYOUT_SCRIPT);
    }

  /**
  * For the FevAtomicFieldPanel, we support a "proxy" for the field name: "~fieldlabel~". Otherwise, it calls
  * its superclass' same method.
  */

  @Override
  public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName)
    {
    // The match ignores case, so "~fieldLabel~" in a layout script resolves here. The tildes are
    // part of the name.
    if (proxyName.equalsIgnoreCase("~fieldlabel~"))
      return getFieldAncillaryData().getDisplayLabel();
    else
      return super.getProxyFromLayoutableObject(parseContext,proxyName);
    }
  }
