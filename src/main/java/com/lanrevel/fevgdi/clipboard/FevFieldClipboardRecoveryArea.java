/*
 * Provides the drop target inside a field clipboard where copied field panels are pasted back into
 * the form. The constructor styles a fixed 80x10-character label at (50,150) and loads its text
 * from the message script by key. When a FevFieldClipboardMemberPanel is dropped on it, the parent
 * clipboard pastes that member into the master form panel, and the form panel is repainted.
 */
package com.lanrevel.fevgdi.clipboard;

import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.fevguicomponent.FevLabel;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevFieldClipboardRecoveryArea extends FevLabel {
  private static final int RECOVERY_AREA_WIDTH_IN_CHARACTERS = 80;
  private static final int RECOVERY_AREA_HEIGHT_IN_CHARACTERS = 10;
  private static final int RECOVERY_AREA_X = 50;
  private static final int RECOVERY_AREA_Y = 150;

  /**
   * The layout name here must match getMessageLayoutID, and the message key must match the lookup
   * in the constructor, or the text cannot be found.
   */
  private static final String MESSAGE_SCRIPT =
  "^layout:FieldClipboardRecoveryAreaMessages^" +
  "^view:messages^" +
  "^message:RecoveryAreaText:Drag copied fields here \n to paste them into the form\n or press clt-v to paste the selected one.\n" +   
  "^^/view^" +
  "^/layout^";
  
  
  public FevFieldClipboardRecoveryArea(FevFieldClipboard fieldClipboard) {
    super(fieldClipboard);
    setBackgroundColor(FevColor.getRecycleBinRecoveryAreaBackgroundColor());
    FevFont font = getFont().getCopyWithChangedColor(FevColor.getRecycleBinRecoveryAreaTextColor());
    setFont(font);
    FevString recoveryAreaText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "RecoveryAreaText");

    setText(recoveryAreaText);
    setBorderStroke(new FevStroke(1F, FevColor.getRecycleBinRecoveryAreaBorderColor()));
    setPosition(RECOVERY_AREA_X, RECOVERY_AREA_Y);
    // The size is set in nominal characters, not pixels, so the label scales with the font.
    setSizeInNominalCharacters(new FevDimension(RECOVERY_AREA_WIDTH_IN_CHARACTERS, RECOVERY_AREA_HEIGHT_IN_CHARACTERS));
    sizeTextToLabelSizeAndCenterVertically(20, 20);
    
  }
  
  /**
   * The parent must be a FevFieldClipboard; any other parent is logged as fatal before the cast.
   */
  public FevFieldClipboard getFieldClipboard() {
    FevClerkedPanel parentClerkedPanel = getFevGDIParent();
    if (!(parentClerkedPanel instanceof FevFieldClipboard)) {
      Log.fatal("Expecting FevFieldClipboard found %s.", parentClerkedPanel.getClass());
    }
    return (FevFieldClipboard) parentClerkedPanel;
  }
  
  public boolean dropsAreAllowedOnThisPanel(FevClerkedPanel droppingPanel) {
      return true;
  }
  
  /**
   * Only FevFieldClipboardMemberPanel drops are expected; any other panel type is logged as fatal
   * before the cast.
   */
  protected void drop(FevPanel panel) {
    if (!(panel instanceof FevFieldClipboardMemberPanel)) {
      Log.fatal("Expecting FevFieldClipboardMemberPanel. Found: %s", panel.getClass());
    }
    FevFieldClipboardMemberPanel clipboardMemberPanel = (FevFieldClipboardMemberPanel) panel;
    getFieldClipboard().pasteFieldPanelToMasterFormPanel(clipboardMemberPanel);
    // The paste changes the master form panel, so that panel is repainted rather than this label
    // alone.
    getFieldClipboard().getParentMasterFormPanel().repaint();
  }

  
  public static FevString getStaticMessageScript() {
    return new FevString(MESSAGE_SCRIPT);
  }
  
  public static String getMessageLayoutID() {
    return "FieldClipboardRecoveryAreaMessages";
  }
  
}
