/*
 * A bordered label on the graphics clipboard that takes back dragged field panels. It accepts a
 * drop from any panel. drop() then casts the dropped panel to a field panel, hands it to the
 * parent clipboard to restore onto the master form panel, and repaints that form. Its text comes
 * from the message layout that getStaticMessageScript() defines, looked up under the ID that
 * getMessageLayoutID() returns.
 */
package com.lanrevel.fevgdi.clipboard;

import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.fevguicomponent.FevLabel;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevGraphicsClipboardRecoveryArea extends FevLabel
{
  private static final int RECOVERY_AREA_WIDTH_IN_CHARACTERS = 80;
  private static final int RECOVERY_AREA_HEIGHT_IN_CHARACTERS = 10;

  private static final int RECOVERY_AREA_X = 50;
  private static final int RECOVERY_AREA_Y = 150;

  private static final String MESSAGE_SCRIPT = "^layout:GraphicsClipboardRecoveryAreaMessages" +
         "^^view:messages" +
         "^^message:RecoveryAreaText:Drag copied graphics here \n to paste them onto the form." +
         "^^/view" +
         "^^/layout^";

  public FevGraphicsClipboardRecoveryArea(FevGraphicsClipboard graphicsClipboard)
  {
    super(graphicsClipboard);
    setBackgroundColor( FevColor.getRecycleBinRecoveryAreaBackgroundColor());
    FevFont font = getFont().getCopyWithChangedColor(FevColor.getRecycleBinRecoveryAreaTextColor());
    setFont(font);

    // The layout ID and the "RecoveryAreaText" key match the layout name and message key in
    // MESSAGE_SCRIPT, so renaming either one means changing the script too.
    FevString recoveryAreaText = FevLayoutScriptManager.getMessageText
    (
      getMessageLayoutID(),
      "RecoveryAreaText"
    );

    setText(recoveryAreaText);
    setBorderStroke( new FevStroke(1, FevColor.getRecycleBinRecoveryAreaBorderColor()));
    setPosition(RECOVERY_AREA_X, RECOVERY_AREA_Y);
    // The size is given in nominal characters, 80 wide by 10 high, rather than in pixels, and it
    // is set before the call below fits the text to the label.
    setSizeInNominalCharacters( new FevDimension( RECOVERY_AREA_WIDTH_IN_CHARACTERS, RECOVERY_AREA_HEIGHT_IN_CHARACTERS));
    sizeTextToLabelSizeAndCenterVertically(20,20);
  }


  public FevGraphicsClipboard getGraphicsClipboard()
  {
    // The clipboard is reached through the parent panel rather than through the constructor
    // argument, and a parent of any other type is logged as fatal before the cast.
    FevClerkedPanel parentClerkedPanel = getFevGDIParent();
    if (!(parentClerkedPanel instanceof FevGraphicsClipboard))
    {
      Log.fatal("Expecting FevGraphicsClipboard found %s.", parentClerkedPanel.getClass());
    }

    return (FevGraphicsClipboard) parentClerkedPanel;
  }

  //////////////////////////////////////
  ///  FevGraphicsClipboardRecoveryArea  DropsAreAllowedOnThisPanel
  //////////////////////////////////////
  @Override
  public boolean dropsAreAllowedOnThisPanel(FevClerkedPanel droppingPanel)
  {
     // A drop from any panel is allowed here, and the type check happens later in drop(), which
     // expects only field panels.
     return true;
  }

  @Override
  protected void drop(FevPanel panel)
  {
     if (!(panel instanceof FevFieldPanel))
     {
       Log.fatal("Expecting FevFieldPanel. Found: %s", panel.getClass());
     }

     FevFieldPanel fieldPanel = (FevFieldPanel) panel;
     getGraphicsClipboard().restoreFieldPanelToMasterFormPanel(fieldPanel);
     getGraphicsClipboard().getParentMasterFormPanel().repaint();
  }

  public static  FevString getStaticMessageScript()
  {
    return new FevString(MESSAGE_SCRIPT);
  }

  public static String getMessageLayoutID()
  {
    return "GraphicsClipboardRecoveryAreaMessages";
  }
}
