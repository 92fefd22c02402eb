/*
 * Shows one field clipboard member as a small green panel labelled with its description, sized to
 * that text plus a BORDER margin. The parent must be a FevFieldClipboard; focus is queried through
 * it, and a red outline is drawn when this panel has focus. Dragging needs startDrag first: it
 * records the start position and raises the panel. Each translatePosition call then moves it by
 * the delta and repaints both the old and the new area.
 */
package com.lanrevel.fevgdi.clipboard;

import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.clipboard.FevFieldClipboardMemberPanelClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevFieldClipboardMemberPanel extends FevLayoutClerkedPanel {
  public static final int BORDER = 10;
  private FevFieldClipboardMember fieldClipboardMember;
  /**
   * Running drag position. It is set by startDrag and is null before that, so translatePosition
   * must not run before startDrag.
   */
  private FevPoint unsnappedDragPosition;
  private boolean beingDragged;
  public FevFieldClipboardMemberPanel(FevFieldClipboard parentClipboard, FevFieldClipboardMember fevFieldClipboardMember) {
    super(parentClipboard); 
    this.fieldClipboardMember = fevFieldClipboardMember;
    setFevClerk(new FevFieldClipboardMemberPanelClerk(this));
    FevMasterFormPanel clipboardOwner = parentClipboard.getParentMasterFormPanel();
    FevMasterForm parentMasterForm = clipboardOwner.getMasterForm();
    parentMasterForm.getFormType();
    FevString panelDescription = null;

    panelDescription = fevFieldClipboardMember.getPanelDescription();
 
    setFont(FevFont.getDefaultFont());
    setBackgroundColor(FevColor.COLOR_BACKGROUND_OFFICE_GREEN);
    FevDimension descriptionSize = getFont().getIntegerBoundingDimensionOfSingleLineString(panelDescription);
    // Passes BORDER*2 for each dimension, so the text has room for the BORDER offset that
    // paintFevPanel draws it at.
    setSize(descriptionSize.resize(BORDER * 2, BORDER * 2));
 
  }
  public FevFieldClipboardMember getFieldClipboardMember() {
    return fieldClipboardMember;
  }
  public FevFieldClipboard getParentClipboard() {
    FevClerkedPanel clerkedPanel = getFevGDIParent();
    if (!(clerkedPanel instanceof FevFieldClipboard)) {
      // The failure is only logged; the cast below still runs on the same object.
      Log.fatal("Expecting FevFieldClipboard. Found: %s", clerkedPanel.getClassName());
    }
    return (FevFieldClipboard) clerkedPanel;
  }
  public boolean isDroppable() {
    return true;
  }
  public boolean hasFieldClipboardFocus() {
    return getParentClipboard().hasFieldClipboardFocus(this);
  }
  public void startDrag() {
    FevLocalFrame.setMoveCursor();
    unsnappedDragPosition = getPosition();
    // Layer 4000 keeps the dragged panel drawn above its siblings while it moves.
    fevGDIParentClerked.setLayer(this, 4000);  // top layer while dragging
    beingDragged = true;
    getFevGDIParent().repaint();
  }
  public void enterDisplayState(int previousState) {
    
  }

  public void translatePosition(int dx, int dy) {
    // The old rectangle is captured before moving, so both the vacated area and the new area get
    // invalidated and repainted.
    FevRectangle currentRectangle = new FevRectangle(unsnappedDragPosition, getSize());
    unsnappedDragPosition = unsnappedDragPosition.translate(dx, dy);
    setPosition(unsnappedDragPosition);
    getFevGDIParent().invalidate(getPanelRectangle());
    getFevGDIParent().invalidate(currentRectangle);
    
  }

  
  public void paintFevPanel(FevG2D g2D) {
    boolean hasFocus = hasFieldClipboardFocus();
    if (hasFocus) {
      // A 2-pixel red stroke on the inner rectangle marks the focused member.
      g2D.draw(new FevStroke(2F, FevColor.Color_Fev_Red), getBoundingRectangle().getInnerRectangle());
    }
    FevString panelDescription = getFieldClipboardMember().getPanelDescription();
    // The text starts BORDER pixels in from the left, with its baseline at BORDER plus the font
    // ascent, so the top of the glyphs sits about BORDER below the panel's top.
    g2D.drawString(panelDescription, getFont(), BORDER, (int) (BORDER + getFont().getAscent()));
  }
  
}
