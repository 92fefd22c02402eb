/*
 * Shows a fixed list of text lines on a paper-sized page, one line per font height, in the
 * standard Formever font, with an export-specific clerk attached. draw runs inside the
 * margin-translated and scaled space that the base class print sets up, so line positions are page
 * coordinates. getMasterForm, canSelectField and getLayoutScript report through Log.fatal and then
 * return null or false.
 */
package com.lanrevel.fevgdi.displaypage;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.paper.FevExportDisplayPageClerk;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.text.FevString;
import com.lanrevel.text.xml.dom.action.FevXMLAction;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevExportPaperSizeDisplayPage extends FevPaperSizeDisplayPage {
  protected ArrayList<FevString> textLines;
  private FevFont EXPORT_PAGE_FONT = FevFont.getFormeverFont();

  public FevExportPaperSizeDisplayPage(FevClerkedPanel parentClerkedPanel, ArrayList<FevString> textLines) {
    super(parentClerkedPanel);
    this.textLines = textLines;
    setFevClerk(new FevExportDisplayPageClerk(this));
  }

  public ArrayList<FevString> getTextLines() {
    return textLines;
  }

  public FevXMLAction handleClick(FevPoint mousePoint) {
    FevRectangle screenMarginRectangle = pageFormat.getScreenMarginRectangle();
    if (screenMarginRectangle.contains(mousePoint)) {
      float height = EXPORT_PAGE_FONT.getHeight();
      FevPoint translatedMousePoint = mousePoint.translate(-(int)pageFormat.getLeftMargin(true), -(int)pageFormat.getTopMargin(true));
      int y = translatedMousePoint.getY();
      int i = (int) ((float)y / height);
    }
    return null;
  }

  public FevMasterForm getMasterForm() {
    Log.fatal("Method getMasterForm not used in FevExportPaperSizeDisplayPage");
    return null;
  }

  public boolean canSelectField(FevField field) {
    Log.fatal("Method canSelectField notused in FevExportPaperSizeDisplayPage");
    return false;
  }

  @Override
  public FevString  toFevString() {
    return new FevString(new FevString(" PSDP: ").concat(getSizeString()));
  }

  @Override
  public String toString() {
    return toFevString().toString();
  }

  /**
   * Lines start at x 0, and the first baseline sits at the font ascent so the first line's tops
   * touch the page edge; ascent 12 and height 15 put baselines at 12, 27 and 42.
   */
  public void draw(FevG2D g2D) {
    float lineHeight = EXPORT_PAGE_FONT.getHeight();
    float y = EXPORT_PAGE_FONT.getAscent();
    for (int i = 0; i < textLines.size(); i++) {
      g2D.drawString(textLines.get(i), EXPORT_PAGE_FONT, 0, y);
      y+= lineHeight;
    }
  }

  @Override
  public FevString getLayoutScript() {
    Log.fatal("not implemented yet");
    return null;
  }
} // end class FevExportPaperSizeDisplayPage ...
