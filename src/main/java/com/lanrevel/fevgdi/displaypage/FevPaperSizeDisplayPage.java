/*
 * Abstract base for a panel whose size comes from a page format and whose content is drawn by a
 * subclass's draw. Screen painting in paintFevPanel goes through print, so screen and printer
 * share one path. In print, a first pass without margins calls drawGraphics, and a second pass
 * moves to the margins, scales, calls draw and then prints any watermark. A stack of drawing
 * states lets drawText and drawLargeText find the current font and graphics. The full
 * three-argument push must come before a font-only push or either getter, because those read the
 * top of the stack. setPageFormat must be called before getSize, and setSize is refused.
 */
package com.lanrevel.fevgdi.displaypage;

import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevRectangularArea;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevRasterIcon;
import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.fevgdi.image.FevImageLibrary;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.stamp.FevWatermark;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevprinter.FevPageFormat;
import com.lanrevel.fevprinter.FevPrintable;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.awt.image.BufferedImage;
import java.util.Stack;

public abstract class FevPaperSizeDisplayPage extends FevLayoutClerkedPanel implements FevPrintable {
  /**
   * Scale applied to every corner image, so each icon is drawn at 40% of its source size.
   */
  private static float PAGE_CORNER_ICONS_SCALE_FACTOR = 0.40F;

  /**
   * Snapshot of the formatting attributes; the copy constructor lets a push change one attribute
   * while inheriting the other two from the current top.
   */
  private static class DrawingState {
    private FevPageFormat pageFormat;
    private FevFont font; 
    private FevG2D g2D;

    private DrawingState(FevPageFormat pageFormat, FevFont font, FevG2D g2D) {
      this.pageFormat = pageFormat;
      this.font = font;
      this.g2D = g2D;
    }
    private DrawingState(DrawingState drawingState) {
      this.pageFormat = drawingState.pageFormat;
      this.font = drawingState.font;
      this.g2D = drawingState.g2D;
    }
  }
  protected FevPageFormat pageFormat;
  private Stack<DrawingState> drawingStateStack;

  protected FevWatermark watermark;
  private boolean drawMargin = false;

  private FevIcon topLeftCloseIcon;
  private FevIcon topRightCloseIcon;
  private FevIcon bottomLeftIcon;
  private FevIcon bottomRightIcon;

  public FevPaperSizeDisplayPage(FevClerkedPanel parentClerkedPanel) {
    super(parentClerkedPanel);
    setOpaque(true);
    setBackgroundColor(FevColor.Color_Fev_White);
    drawingStateStack = new Stack<>();
  }

  public FevPageFormat getPageFormat() {
    return pageFormat;
  }

  /**
   * Margins count as drawn when either this page's flag or the global Log.isReportMargin switch is
   * on; in print, a true result also skips drawGraphics.
   */
  public boolean isDrawMargin() {
    return drawMargin || Log.isReportMargin();
  }

  public void setDrawMargin(boolean drawMargin) {
    this.drawMargin = drawMargin;
  }

  /**
   * Takes the left and top screen margins, truncated to whole pixels, and converts them to nominal
   * character units through FevFont.
   */
  public FevDimension getMarginsInNominalCharacters() {
    int leftMargin = (int)pageFormat.getLeftMargin(true);
    int topMargin = (int)pageFormat.getTopMargin(true);
    FevDimension margins = new FevDimension(leftMargin, topMargin);
    return FevFont.convertPixelDimensionToNominalCharacterDimension(margins);
  }

  public void setPageFormat(FevPageFormat pageFormat) {
    this.pageFormat = pageFormat;
  }

  // sizes are set by the page format, so override these methods
  @Override
  public FevDimension getSize() {
    if (pageFormat == null) Log.fatal("Attempt to get paper size with no page format set.");
    return pageFormat.getPaperSizeInPixels();
  }
  @Override
  public void setSize(FevDimension size) {
    Log.fatal("Cannot set size of a paper size display page. It is set by the page format.");
  }

  /**
   * The watermark is both added as a sub-panel and printed explicitly at the end of the second
   * pass in print.
   */
  public void addWaterMark(FevWatermark watermark) {
    this.watermark = watermark;
    watermark.setVisible(true);
    addSubPanel(this.watermark);
  }

  public FevWatermark getWatermark() {
    return watermark;
  }

  /**
   * The null check on bottomRightIcon makes this run only once, so later calls do nothing even if
   * they ask for the other side. All four icons are loaded from the "binder" image library, scaled
   * and added as sub-panels, but only the pair for the chosen side is positioned and made visible.
   */
  public void setUpCornerIcons(boolean left) {
    if (bottomRightIcon != null) return;
    FevImageLibrary bookImageLibrary = new FevImageLibrary("binder");
    BufferedImage bufferedImage = bookImageLibrary.getBufferedImage("page_corner_bottom_right");
    FevImage image = new FevImage(bufferedImage);
    image = image.getScaledImage(PAGE_CORNER_ICONS_SCALE_FACTOR);
    bottomRightIcon = new FevRasterIcon(this, image);
    bottomRightIcon.setOpaque(false);
    bottomRightIcon.setIDString("BottomRightPageTurnIcon");

    bufferedImage = bookImageLibrary.getBufferedImage("page_corner_bottom_left");
    image = new FevImage(bufferedImage);
    image = image.getScaledImage(PAGE_CORNER_ICONS_SCALE_FACTOR);
    bottomLeftIcon = new FevRasterIcon(this, image);
    bottomLeftIcon.setOpaque(false);
    bottomLeftIcon.setIDString("BottomLeftPageTurnIcon");

    bufferedImage = bookImageLibrary.getBufferedImage("page_corner_top_right_close");
    image = new FevImage(bufferedImage);
    image = image.getScaledImage(PAGE_CORNER_ICONS_SCALE_FACTOR);
    topRightCloseIcon = new FevRasterIcon(this, image);
    topRightCloseIcon.setOpaque(false);
    topRightCloseIcon.setIDString("TopRightCloseIcon");

    bufferedImage = bookImageLibrary.getBufferedImage("page_corner_top_left_close");
    image = new FevImage(bufferedImage);
    image = image.getScaledImage(PAGE_CORNER_ICONS_SCALE_FACTOR);
    topLeftCloseIcon = new FevRasterIcon(this, image);
    topLeftCloseIcon.setOpaque(false);
    topLeftCloseIcon.setIDString("TopLeftCloseIcon");

    addSubPanel(bottomRightIcon);
    addSubPanel(bottomLeftIcon);
    addSubPanel(topRightCloseIcon);
    addSubPanel(topLeftCloseIcon);
    if (left) {
      // The bottom icon sits flush with the bottom edge: a page height of 1100 and an icon height
      // of 40 give y 1060.
      bottomLeftIcon.setPosition(0, getHeight() - bottomLeftIcon.getHeight());
      bottomLeftIcon.setVisible(true);
      topLeftCloseIcon.setPosition(0, 0);
      topLeftCloseIcon.setVisible(true);
    } else {
      // Right-side icons are placed flush with the right edge, for example x = 850 - 40 = 810.
      bottomRightIcon.setPosition(getWidth() - bottomRightIcon.getWidth(), getHeight() - bottomRightIcon.getHeight());
      bottomRightIcon.setVisible(true);
      topRightCloseIcon.setPosition(getWidth() - topRightCloseIcon.getWidth(), 0);
      topRightCloseIcon.setVisible(true);
    }


  }

  public int getNumberPages() {
    return 1;
  }

  // the formatting attributes are saved in a Stack

  public void pushDrawingState(FevPageFormat pageFormat, FevFont font, FevG2D g2D) {
    DrawingState drawingState = new DrawingState(pageFormat, font, g2D);
    drawingStateStack.push(drawingState);
  }

  /**
   * Copies the current top state and swaps only the font, so it needs a prior full push; on an
   * empty stack, Stack.peek throws EmptyStackException.
   */
  public void pushDrawingState(FevFont font) {
    DrawingState drawingState = new DrawingState(drawingStateStack.peek());
    drawingState.font = font;
    drawingStateStack.push(drawingState);
  }

  /**
   * Each pop must pair with a push so that the previous font and graphics become current again.
   */
  public void popDrawingState() {
    drawingStateStack.pop();
  }

  public FevFont getDrawingFont() {
    return drawingStateStack.peek().font;
  }

  public FevG2D getDrawingGraphics() {
    return drawingStateStack.peek().g2D;
  }

  @Override
  public void paintFevPanel(FevG2D g2D) {
    // The white fill happens only when opacity has been switched off after construction, since the
    // constructor sets the page opaque.
    if (!isOpaque()) { g2D.fill(FevColor.Color_Fev_White, this.getBoundingRectangle().getAWTRectangle()); }
    print(g2D, pageFormat, true);
  }


  /***********************************************************************************************************************/
  /*****  ToString methods                                                ******************************************/
  /***********************************************************************************************************************/

  public FevString toFevString() {
    return new FevString(new FevString(" PSDP: ").concat(getSizeString()));
  }

  protected FevString getSizeString() {
    FevString sizeString = new FevString("<size not set yet>");
    if (this.getPageFormat() != null) sizeString = new FevString(getSize().toString());
    return sizeString;
  }

  public String toString() {
    return toFevString().toString();
  }

  public abstract void draw(FevG2D g2D);

  public void drawGraphics(FevG2D drawingGraphics) {
  }

  public void drawText(FevString text, int line, int col) {
    float x = getDrawingFont().getWidthWithKerning() * col;
    float y = getDrawingFont().getHeight() * (line + 1);
    getDrawingGraphics().drawString(text, getDrawingFont(), x, y);
  }

  public void drawLargeText(int multiplier, FevString text, int line, int col) {
    FevFont scaledFont = getDrawingFont().getCopyWithChangedScaleFactor(multiplier);
    float x = getDrawingFont().getWidthWithKerning() * col;
    float y = getDrawingFont().getHeight() * (line + multiplier);
    getDrawingGraphics().drawString(text, scaledFont, x, y);
  }

  public FevPoint translatePointToPageCoordinates(FevPoint point) {
    return point.translate(-(int)pageFormat.getLeftMargin(true), -(int)pageFormat.getTopMargin(true));
  }

  /**
   * Both passes are wrapped in pushState with popState in finally, so clips and transforms never
   * leave this method even if drawing throws. When printing in orientation 1, each pass moves down
   * by the portrait paper height and rotates by -90 degrees so that the page lands on portrait
   * paper. The first pass's clip starts 100 units above and left of the origin.
   */
  public void print(FevG2D g2D, FevPageFormat pageFormat, boolean screen) {
    g2D.pushState();
      try {
      g2D.setClip(new FevRectangle(new FevPoint(-100, -100), pageFormat.getPaperSizeInPoints().resize(1000, 1000)));
      if (!screen && pageFormat.getPageOrientation() == 1)  {
        g2D.translate(0.0, pageFormat.getPortraitPaperHeight(screen));
        g2D.rotate(-90.0);
      }
      if (!isDrawMargin()) { drawGraphics(g2D); }
    } finally { g2D.popState(); }

    g2D.pushState();
    try {
      g2D.setClip(new FevRectangle(new FevPoint(0, 0), pageFormat.getPaperSizeInPoints().resize(1000, 1000)));
      if (!screen && pageFormat.getPageOrientation() == 1)  {
        g2D.translate(0.0, pageFormat.getPortraitPaperHeight(screen));
        g2D.rotate(-90.0);
      }
      // Content in draw is expressed in page coordinates because the margin translation comes
      // before the scale. On screen, the invalid-area clip is divided by the scale factor to match
      // the scaled space, so a scale of 2 halves it.
      g2D.translate(pageFormat.getLeftMargin(screen), pageFormat.getTopMargin(screen));
      float scaleFactor = pageFormat.getScaleFactor(screen);
      g2D.scale(scaleFactor, scaleFactor);
      if (screen) {
        FevRectangularArea clip = g2D.getClipInvalidArea();
        clip = clip.scale((1f / scaleFactor));
        g2D.setClip(clip);
      }
      // When printing on a Mac, the clip is reset to start at the origin of the already translated
      // and scaled space.
      if (FevLocalMain.isMac() && !screen) { g2D.setClip(new FevRectangle(new FevPoint(0, 0), pageFormat.getPaperSizeInPoints().resize(1000, 1000))); }

      draw(g2D);



      // The left margin is undone in scaled units because this translation comes after the scale:
      // a margin of 72 with scale 2 moves back 36 scaled units, which is 72 device units. The
      // watermark therefore starts at the paper's left edge but keeps the top margin.
      g2D.translate(-pageFormat.getLeftMargin(screen) / scaleFactor, 0.0);
      if (!screen && watermark != null) { watermark.print(g2D, pageFormat, screen); }
    } finally { g2D.popState(); }
  }
} // end class FevPaperSizeDisplayPage ...
