/*
 * Shows a panel either as a small icon with up to three centered caption lines or as the full
 * panel, depending on how its scale factor compares with the iconification boundary. A setUpIcon
 * overload picks the icon from an image name and sets the caption lines: given directly, wrapped
 * from one string to the panel width, or read from two message entries. It then adds the icon as a
 * hidden subpanel and builds the caption font. Scale changes detect crossings of the boundary and
 * switch icon visibility, opacity and size; the full path also moves the panel to the position
 * remembered for the new mode, and stopDrag keeps those positions current. Header metrics are
 * computed lazily from the fonts and area flags and cached until a setter that affects them resets
 * the cache.
 */
package com.lanrevel.fevgdi.layout.layoutable;

import com.lanrevel.fev.editor.stateful.FevAttributedString;
import com.lanrevel.fev.editor.stateful.FevAttributedText;
import com.lanrevel.fevgdi.FevLayoutParameters;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevTexture;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevRasterIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevWidgetIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.customvectoricons.FevCardsCustomVectorIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.customvectoricons.FevFolderCustomVectorIcon;
import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.fevgdi.image.FevImageServices;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.displaytext.layout.FevParagraphLayout;
import com.lanrevel.util.Log;

import java.text.AttributedString;
import java.util.ArrayList;

public class FevWidgetPanel extends FevLayoutClerkedPanel {
  
   /**
    * Horizontal padding on each side of wrapped caption text: the wrap width is the panel width
    * minus twice this, but never less than 40.
    */
   private static final int ICON_TEXT_HORIZONTAL_PADDING = 20;
   
   /**
    * Together with DEFAULT_ICON_HEIGHT, these are the same 1028 by 1370 pixels that setUpIcon,
    * setFixedSize and setToIconSize pass as literals.
    */
   public static final int DEFAULT_ICON_WIDTH = 1028;
   public static final int DEFAULT_ICON_HEIGHT = 1370;
   /**
    * 1028 / 1370, about 0.7504.
    */
   public static final float DEFAULT_ASPECT_RATIO = (float)DEFAULT_ICON_WIDTH / (float)DEFAULT_ICON_HEIGHT;
   
   /**
    * Null until a setUpIcon overload runs; every iconify and iconified-paint path checks for it
    * first.
    */
   private FevIcon icon;
   /**
    * Caption lines painted by drawIconifiedText, of which only the first three are drawn;
    * getNameComparisonKey also reads them.
    */
   protected ArrayList<FevString> iconifiedTextLines;
   /**
    * Source string for wrapped captions; while it is non-null, each setSize wraps it again to the
    * new width.
    */
   protected FevString iconifiedText;
   protected FevFont iconFont;
   
   /**
    * Where becomingIconified and toggleScaleFactor place the panel when it iconifies; stopDrag
    * updates it while the panel is iconified.
    */
   private FevPoint widgetIconifiedPosition;
   private boolean opaqueWhenIconified = false;
   private boolean opaqueWhenNonIconified = true;
   private int indexOfContainingFolder = -1;
   
   protected FevIcon droppingIcon;
   
   /**
    * A negative value means not yet chosen; scaleToNonInconifiedScaleFactor replaces it with the
    * maximized scale factor on first use.
    */
   private double nonIconifiedScaleFactor = -1.0;
   
   /**
    * Where becomingNonIconified places the panel; stopDrag updates it while the panel is not
    * iconified.
    */
   private FevPoint nonIconifiedPosition;
    
   private static final int MAXIMUM_ICON_TEXT_LINE_LENGTH_IN_CHARACTERS = 14;
   /**
    * Scale passed to the stripe texture by the short paintStripes overload.
    */
   public static final double DEFAULT_GRIP_SCALE = .03;
   private static final int DEFAULT_HEADER_BOTTOM_MARGIN = 3;
   
   public FevWidgetPanel(FevClerkedPanel parent) {
      super(parent);
   }
   
   public int getIndexOfContainingFolder() {
      return indexOfContainingFolder;
   }
   
   public void setIndexOfContainingFolder(int indexOfContainingFolder) {
      this.indexOfContainingFolder = indexOfContainingFolder;
   }
   
   /**
    * Joins all caption lines without separators and lowercases the result, so lines "Sales" and
    * "Report" give "salesreport", the same key as the single line "SalesReport".
    */
   public FevString getNameComparisonKey() {
      FevString comparisonKey = FevString.EMPTY;
      
      for (FevString iconifiedTextLine : iconifiedTextLines) {
         comparisonKey = comparisonKey.concat(iconifiedTextLine);
      }
      
      return comparisonKey = comparisonKey.toLowerCase();
   }
   
   /**
    * Records the current position for both modes, so the first switch in either direction keeps
    * the panel where it is.
    */
   public void setInitialPosition() {
      widgetIconifiedPosition = getPosition();
      nonIconifiedPosition = getPosition();
   }
   
   public void actualDispose() {
      super.actualDispose();
   }
   
   public void setOpaqueWhenNonIconified(boolean opaqueWhenNonIconified) {
      this.opaqueWhenNonIconified = opaqueWhenNonIconified;
   }
   
   public ArrayList<FevString> getIconifiedTextLines() {
      return iconifiedTextLines;
   }
   
   public FevPoint getWidgetIconifiedPosition() {
      return widgetIconifiedPosition;
   }
   
   public void setWidgetIconifiedPosition(FevPoint widgetIconifiedPosition) {
      this.widgetIconifiedPosition = widgetIconifiedPosition;
   }
   
   public FevPoint getNonIconifiedPosition() {
      return nonIconifiedPosition;
   }
   
   public void setNonIconifiedPosition(FevPoint nonIconifiedPosition) {
      this.nonIconifiedPosition = nonIconifiedPosition;
   }
   
   public void setNonIconifiedScaleFactor(double nonIconifiedScaleFactor) {
      this.nonIconifiedScaleFactor = nonIconifiedScaleFactor;
   }
   
   /**
    * On first use the negative sentinel becomes the maximized scale factor; setScaleFactor then
    * switches to the full panel if the new scale is above the boundary.
    */
   public void scaleToNonInconifiedScaleFactor() {
      if (nonIconifiedScaleFactor < 0.0) {
         nonIconifiedScaleFactor = getMaximizedScaleFactor();
      }
      setScaleFactor(nonIconifiedScaleFactor);
   }
   
   protected void setUpIcon(String iconImageName, ArrayList<FevString> iconifiedTextLines) {
      setUpIcon(iconImageName, null, iconifiedTextLines);
   }
   
   /**
    * Tests run in order and ignore case: a name containing "color" wins over one containing
    * "folder", so "folder_color" gives a colored rectangle. Exact names come next, and any other
    * name falls back to the widget image library.
    */
   protected void setUpIcon(String iconImageName, FevColor iconColor, ArrayList<FevString> iconifiedTextLines) {
      this.iconifiedTextLines = iconifiedTextLines;
      if (iconImageName.toLowerCase().contains("color")) {
         // The whole name is passed as the color description, and the rectangle has the default
         // icon size.
         FevImage iconImage =
               FevImageServices.getColoredRectangle(new FevDimension(1028, 1370),
                                                    FevColor.getColorFromDescription(iconImageName));
         icon = new FevRasterIcon(this, iconImage);
         
      } else if (iconImageName.toLowerCase().contains("folder")) {
         // The folder always starts with folder color 0 and ignores iconColor; changeIcon can
         // recolor it later.
         icon = new FevFolderCustomVectorIcon(this,
                                              FevColor.getFileFolderColor(0));
         
      } else if (iconImageName.toLowerCase().equals("icon_select_data_entry_form")) {
         icon =
               new FevCardsCustomVectorIcon(this, new FevFill(true,
                                                              FevColor.getDataEntryFormPageHeaderColor(),
                                                              0,
                                                              null,
                                                              null));
         
      } else if (iconImageName.toLowerCase().equals("icon_clock")) {
         // The clock uses the master form header color, not iconColor.
         icon =
               new FevWidgetIcon(this, "icon_clock", FevColor.getMasterFormPageHeaderColor());
         
      } else if (iconImageName.toLowerCase().equals("icon_checkboxes")) {
         icon = new FevWidgetIcon(this, "icon_checkboxes", iconColor);
         
      } else if (iconImageName.toLowerCase().equals("icon_pencil_graph")) {
         icon = new FevWidgetIcon(this, "icon_pencil_graph", iconColor);
         
      } else if (iconImageName.toLowerCase().equals("icon_stack")) {
         icon = new FevWidgetIcon(this, "icon_stack", iconColor);
         
      } else if (iconImageName.toLowerCase().equals("icon_calendar")) {
         icon = new FevWidgetIcon(this, "icon_calendar", iconColor);
         
      } else if (iconImageName.toLowerCase().equals("icon_currency")) {
         icon = new FevWidgetIcon(this, "icon_currency", iconColor);
         
      } else if (iconImageName.toLowerCase().equals("icon_open_book")) {
         icon = new FevWidgetIcon(this, "icon_open_book", iconColor);
         
      } else if (iconImageName.toLowerCase().equals("icon_arrow_in")) {
         icon = new FevWidgetIcon(this, "icon_arrow_in", iconColor);
         
      } else if (iconImageName.toLowerCase().equals("icon_gear")) {
         icon = new FevWidgetIcon(this, "icon_gear", iconColor);
         
      } else if (iconImageName.toLowerCase().equals("icon_ampersand")) {
         // Only this icon is scaled to 80 percent.
         icon = new FevWidgetIcon(this, "icon_ampersand", iconColor);
         ((FevWidgetIcon)icon).scaleIcon(.8f);
         
      } else {
         FevImage iconImage = FevImageServices.getWidgetIconImageLibrary().getFevImage(iconImageName);
         icon = new FevRasterIcon(this, iconImage);
      }
      // Adds the chosen icon and rebuilds the icon font, which replaces any font set earlier.
      setUpIcon();
   }
   
   /**
    * The icon sits at the panel origin and stays hidden until actualBecomingIconified shows it.
    */
   private void setUpIcon() {
      addSubPanel(icon);
      icon.setPosition(0, 0);
      icon.setOpaque(false);
      icon.setVisible(false);
      setUpIconFont();
   }
   
   protected void setUpIconFont() {
      // Bold sans-serif at a 7.0 scale factor, then given the currency exchange form header font
      // color.
      iconFont = FevFont.getFormeverBoldSansSerifFont().getCopyWithChangedScaleFactor(7.0f);
      iconFont =
            iconFont.getCopyWithChangedColor(FevColor.getCurrencyExchangeFormPageHeaderFontColor());  
   }
   
   /**
    * Only a folder icon from a name containing "folder" passes the type check; Log.fatal reports
    * any other icon.
    */
   protected void changeIcon(FevColor iconColor) {
      if (!(icon instanceof FevFolderCustomVectorIcon)) {
         Log.fatal("Expecting custom vector folder. Found: %s", icon.getClassName());
      }
      FevFolderCustomVectorIcon folderCustomVectorIcon = (FevFolderCustomVectorIcon)icon;
      folderCustomVectorIcon.setFolderColor(iconColor);
      icon.repaint();
      
   }
   
   /**
    * Replaces the lines without wrapping them. If iconifiedText is set, the next setSize wraps
    * that old string again and overwrites these lines.
    */
   protected void changeIconText(ArrayList<FevString> iconifiedTextLines) {
      this.iconifiedTextLines = iconifiedTextLines;
   }
   
   /**
    * The font must be built before layoutIconfiedText runs, because that method returns with no
    * lines when iconFont is null. The text is wrapped to the current width, and the resulting
    * lines are passed on to the icon setup.
    */
   protected void setUpIcon(String iconImageName, FevColor iconColor, FevString iconifiedText) {
      this.iconifiedText = iconifiedText;
      setUpIconFont();
      layoutIconfiedText();
      setUpIcon(iconImageName, iconColor, iconifiedTextLines);
   }
   
   private void layoutIconfiedText() {
      // The list is reset first, so null or empty text, or a missing font, leaves an empty list
      // and drawIconifiedText draws nothing.
      iconifiedTextLines = new ArrayList<FevString>();
      if ((iconifiedText == null) || (iconifiedText.length() == 0)) {
         return;
      }
      if (iconFont == null) {
         return;
      }
      // The trimmed text is used both for layout and for cutting substrings, so the per-line
      // character counts match the string they index into.
      FevString iconifiedTextToBeLaidOut = iconifiedText.aggressiveTrim();
      iconifiedTextLines = new ArrayList<FevString>();
      FevAttributedString iconifiedTextAttributedString =
            new FevAttributedString(new AttributedString(iconifiedTextToBeLaidOut.toString(),
                                                         iconFont.getAttributeObjectMap().getAttributeMap()));
      // For example, a width of 1028 gives 988; a width of 30 gives -10, which is raised to 40.
      int maxWidth = getWidth() - ICON_TEXT_HORIZONTAL_PADDING * 2;
      maxWidth = Math.max(maxWidth, ICON_TEXT_HORIZONTAL_PADDING * 2);
      FevAttributedText parentAttributedText = new FevAttributedText(FevString.EMPTY,
                                                                     iconFont,
                                                                     maxWidth);
      FevParagraphLayout paragraphLayout = new FevParagraphLayout(parentAttributedText,
                                                                  iconifiedTextAttributedString);
      // Lines are consecutive slices, so each starts where the previous one ended and together
      // they cover the whole trimmed text.
      int lineStart = 0;
      for (int line = 0; line < paragraphLayout.getNumberLines(); line++) {
         int numberChars = paragraphLayout.getNumberOfCharactersInLine(line);
         iconifiedTextLines.add(iconifiedTextToBeLaidOut.substring(lineStart, lineStart + numberChars));
         lineStart += numberChars;
      }
   }
   
   protected void setUpIcon(String iconImageName, String messageLayoutID) {
      setUpIcon(iconImageName, null, messageLayoutID);
   }
   
   /**
    * Always produces exactly two lines, one from each message entry. iconifiedText is left as it
    * was, so these lines are wrapped again on resize only if a string was stored earlier.
    */
   protected void setUpIcon(String iconImageName, FevColor iconColor, String messageLayoutID) {
      iconifiedTextLines = new ArrayList<FevString>();
      FevString iconifiedText0 = FevLayoutScriptManager.getMessageText(messageLayoutID, 
                                                                       "IconifiedText0");
      FevString iconifiedText1 = FevLayoutScriptManager.getMessageText(messageLayoutID, 
                                                                       "IconifiedText1");
      iconifiedTextLines.add(iconifiedText0);
      iconifiedTextLines.add(iconifiedText1);
      setUpIcon(iconImageName, iconColor, iconifiedTextLines);
   }
   
   public boolean hasIcon() {
      return icon != null;
   }
   
   public void setUpDroppingIcon() {
      
   }
   public void setIDString(FevString IDString) {
      super.setIDString(IDString);
      Log.logIfWidgetDebugOn("Panel ID String being set to %s", IDString);
   }
   
   /**
    * Re-wraps caption text to the new width; because actualBecomingIconified calls setSize with
    * the icon size, captions reflow to the icon.
    */
   @Override
   public void setSize(int width, int height) {
      super.setSize(width, height);
      Log.logIfWidgetDebugOn("Widget Panel: %s Size being set to : (%d,%d)",
                             getIDString(),
                             width,
                             height);
      if (iconifiedText != null) {
         layoutIconfiedText();
      }
   }
   
   public FevIcon getIcon() {
      return icon;
   }
   
   /**
    * The iconified state is read before the scale changes so a crossing can be detected. The
    * 0.00001 tolerance makes a scale equal to the boundary count as iconified: with a boundary of
    * 0.2, 0.20001 iconifies and 0.20002 does not.
    */
   public void setScaleFactor(double scaleFactor) {
      boolean iconified = isIconified();
      super.setScaleFactor(scaleFactor);
      if (scaleFactor < getIconificationScaleBoundary() + .00001) {
         if (!iconified) {
            becomingIconified();
         }
      } else {
         if (iconified) {
            becomingNonIconified();
         }
      }
   }
   
   /**
    * Runs under paintLock, so it does not interleave with painting that takes the same lock. It
    * rejects scales below the minimum by more than 0.00001. An accepted change uses the variant
    * that leaves the position unchanged, then notifies scaleFactorChanging and returns true.
    */
   protected boolean decreaseScaleFactor(double newScaleFactor, double minimumScaleFactor) {
      paintLock.lock();
      try {
         if (!(newScaleFactor > minimumScaleFactor - .00001)) {
            return false;
         }
         setScaleFactorWithoutSettingPosition(newScaleFactor);
         scaleFactorChanging(newScaleFactor);
         return true;
      } finally {
         paintLock.unlock();
      }
   }
   
   /**
    * Accepts any scale up to maximumScaleFactor plus 0.00001; otherwise nothing changes and false
    * is returned.
    */
   protected boolean increaseScaleFactor(double newScaleFactor) {
      if (newScaleFactor < maximumScaleFactor + .00001) {
         setScaleFactorWithoutSettingPosition(newScaleFactor);
         scaleFactorChanging(newScaleFactor);
         return true;
      }
      return false;
   }
   
   /**
    * Same boundary test as setScaleFactor, but it calls the actual* transitions, which neither
    * move the panel nor run the extra opacity and buffer steps of becomingNonIconified.
    */
   public void setScaleFactorWithoutSettingPosition(double scaleFactor) {
      boolean iconified = isIconified();
      super.setScaleFactor(scaleFactor);
      if (scaleFactor < getIconificationScaleBoundary() + .00001) {
         if (!iconified) {
            actualBecomingIconified();
         }
      } else {
         if (iconified) {
            actualBecomingNonIconified();
         }
      }
   } 
   
   /**
    * Saves the current scale as the iconified or maximized scale before zooming, so the next
    * toggle returns to it. When iconifying, the panel moves to its remembered iconified position,
    * or stays where it is if none is recorded.
    */
   public void toggleScaleFactor() {
      if (isIconified()) {
         setIconifiedScaleFactor(getScaleFactor());
         zoomOut(getMaximizedScaleFactor());
      } else {
         setMaximizedScaleFactor(getScaleFactor());
         zoomIn(getIconifiedScaleFactor());
         FevPoint widgetIconifiedPosition = getWidgetIconifiedPosition();
         if (widgetIconifiedPosition == null) {
            widgetIconifiedPosition = getPosition();
         }
         setPosition(widgetIconifiedPosition);
      }
      
      setPositionToMakesSurePanelIsVisible();
      repaint();
   }
   
   /**
    * Does nothing without an icon. The position is restored only when one has been recorded, and
    * then kept on screen.
    */
   protected void becomingIconified() {
      if (hasIcon()) {
         actualBecomingIconified();
         if (widgetIconifiedPosition == null) {
            return;
         }
         setPosition(widgetIconifiedPosition);
         setPositionToMakesSurePanelIsVisible();
      }
   }
   
   /**
    * Shows the icon and shrinks the panel to the icon's size. Off-screen buffers are invalidated
    * so no full-size image is reused, and the panel ends up non-opaque.
    */
   protected void actualBecomingIconified() {
      if (icon != null) {
         setOpaque(opaqueWhenIconified);
         icon.setVisible(true);
         setSize(icon.getSize());
         invalidateAllOffScreenBuffers();
         this.setOpaque(false);
         icon.repaint();
      }
   }
   
   /**
    * Runs the visual switch back to the full panel. It then moves to the remembered full-panel
    * position, if any, and keeps it on screen.
    */
   protected void becomingNonIconified() {
      if (hasIcon()) {
         actualBecomingNonIconified();
         invalidateAllOffScreenBuffers();
         setOpaque(opaqueWhenNonIconified);
         if (nonIconifiedPosition == null) {
            return;
         }
         setPosition(nonIconifiedPosition);
         setPositionToMakesSurePanelIsVisible();
         
      }
   }
   
   /**
    * Hides both the normal and the dropping icon, restores the full-panel opacity and resizes
    * through setFixedSize, which subclasses may override.
    */
   protected void actualBecomingNonIconified() {
      Log.logIfWidgetDebugOn("Widget Panel: %s becoming NON inconified", this);
      if (icon != null) {
         Log.logIfWidgetDebugOn("Widget Panel (icon is not null): %s becoming NON inconified", this);
         icon.setVisible(false);
         if (droppingIcon != null) {
            droppingIcon.setVisible(false);
         }
         setOpaque(opaqueWhenNonIconified);
         setFixedSize();
      }
   }
   
   /**
    * Stores the drop location only for the current mode, so each mode keeps its own position.
    */
   public void stopDrag() {
      super.stopDrag();
      if (isIconified()) {
         widgetIconifiedPosition = getPosition();
      } else {
         nonIconifiedPosition = getPosition();
      }
   }
   
   protected void setFixedSize() {
      setSize(1028, 1370);
   }
   
   public void setToIconSize() {
      setSize(1028, 1370);
   }
   
   /**
    * Clips to the panel bounds and clears to transparent. While drop-ready with a dropping icon,
    * only that icon is painted, with no captions. Without an icon, the full panel is painted
    * instead. pushState and popState bracket the painting so the graphics state is restored even
    * if painting throws.
    */
   protected void paintIconifiedFevPanel(FevG2D g2D) {
      if (hasIcon()) {
         g2D.pushState();
         try {
            g2D.setClip(getBoundingRectangle());
            g2D.fill(new FevColor(0, 0, 0, 0));
            if (isDropReady()) {
               if (droppingIcon == null) {
                  icon.paint(g2D);
                  drawIconifiedText(g2D);
               } else {
                  droppingIcon.paint(g2D);
               }
            } else {
               icon.paint(g2D);
               drawIconifiedText(g2D);
            }
         } finally {
            g2D.popState();
         }
      } else {
         paintNonInconifiedFevPanel(g2D);
      }
   }
   
   protected void drawIconifiedText(FevG2D g2D) {
      if (iconifiedTextLines.size() < 1) {
         return;
      }
      float x =
            (getWidth() - iconFont.getIntegerBoundingDimensionOfSingleLineString(iconifiedTextLines.get(0),
                                                                                 g2D).getWidth()) / 2;
      float y = getHeight() - 2.f * iconFont.getHeight();
      if (iconifiedTextLines.size() > 2) {
         y -= iconFont.getHeight() / 2.f;
      }
      g2D.drawString(iconifiedTextLines.get(0), iconFont, x, y);
      if (iconifiedTextLines.size() < 2) {
         return;
      }
      x =
            (getWidth() - iconFont.getIntegerBoundingDimensionOfSingleLineString(iconifiedTextLines.get(1),
                                                                                 g2D).getWidth()) / 2;
      y += iconFont.getHeight();
      g2D.drawString(iconifiedTextLines.get(1), iconFont, x, y);
      if (iconifiedTextLines.size() < 3) {
         return;
      }
      x =
            (getWidth() - iconFont.getIntegerBoundingDimensionOfSingleLineString(iconifiedTextLines.get(2),
                                                                                 g2D).getWidth()) / 2;
      y += iconFont.getHeight();
      g2D.drawString(iconifiedTextLines.get(2), iconFont, x, y);
   }
   
   /**
    * Each saved header value is -1 until computeHeaderMetrics fills it in.
    */
   protected int savedHeaderHeight = -1;
   private int savedHeaderButtonY = -1;
   protected int savedHeaderTitleY = -1;
   private boolean hasGrabBar = false;
   private boolean hasTitleArea = true;
   private boolean hasButtonArea = true;
   private int numberHeaderLines = 1;
   private int gripBorderWidth = 8;
   protected FevFont headerFont = FevFont.getFormeverBoldSansSerifFont().getCopyWithChangedColor(FevColor.getMasterFormPageHeaderFontColor());
   private FevFont buttonFont = FevFont.getFormeverBoldSansSerifFont();

   /**
    * Called by the setters that change fonts or header layout; setGripBorderWidth does not call it
    * because the border does not affect these metrics.
    */
   private void flushSavedValues() {
      savedHeaderHeight = -1;
      savedHeaderButtonY = -1;
      savedHeaderTitleY = -1;
   }
   
   public void setGripBorderWidth(int gripBorderWidth) {
      this.gripBorderWidth = gripBorderWidth;
   }
   
   public FevFont getHeaderFont() {
      return headerFont;
   }
   
   public void setHeaderFont(FevFont headerFont) {
      flushSavedValues();
      this.headerFont = headerFont;
   }
   
   public FevFont getButtonFont() {
      return buttonFont;
   }
   
   public void setButtonFont(FevFont buttonFont) {
      flushSavedValues();
      this.buttonFont = buttonFont;
   }
   
   public void setHasGrabBar(boolean hasGrabBar) {
      flushSavedValues();
      this.hasGrabBar = hasGrabBar;
   }
   
   public boolean hasGrabBar() {
      return hasGrabBar;
   }
   
   public void setHasTitleArea(boolean hasTitleArea) {
      flushSavedValues();
      this.hasTitleArea = hasTitleArea;
   }
   
   public void setNumberHeaderLines(int numberHeaderLines) {
      flushSavedValues();
      this.numberHeaderLines = numberHeaderLines;
   }
   
   public int getGripBorderWidth() {
      return gripBorderWidth;
   }
   
   public void setHasButtonArea(boolean hasButtonArea) {
      this.hasButtonArea = hasButtonArea;
      flushSavedValues();
   }
   
   public int getHeaderHeight() {
      if (savedHeaderHeight == -1) {
         computeHeaderMetrics();
      }
      return savedHeaderHeight;
   }
   
   /**
    * Adds up vertical space from the font ascents. For a title only, with ascent 20 and one line:
    * 10 top, title baseline at 30, then 20 for the line and 10 bottom, giving 40. When an area is
    * absent its saved y stays -1, so its getter recomputes on every call and returns -1.
    */
   protected void computeHeaderMetrics() {
      if (!hasTitleArea && !hasButtonArea) {
         Log.fatal("Widget panel (%s) must have either a title or button area.",
                                   getClassName());
      }
      float headerHeight = 0.f;
      if (hasTitleArea) {
         headerHeight += (headerFont.getAscent() * 0.5f);
         savedHeaderTitleY = (int)(headerHeight + headerFont.getAscent());
         headerHeight += (headerFont.getAscent() * numberHeaderLines);
         if (!hasButtonArea) {
            headerHeight += (headerFont.getAscent() * 0.5f);
         }
      }
      if (hasButtonArea) {
         headerHeight += buttonFont.getAscent() * FevLayoutParameters.buttonTopMarginFontFraction;
         savedHeaderButtonY = (int)headerHeight;
         headerHeight +=
               buttonFont.getAscent() + buttonFont.getAscent() *
               FevLayoutParameters.buttonTopPaddingFontFraction + buttonFont.getAscent() *
               FevLayoutParameters.buttonBottomPaddingFontFraction;
         headerHeight += buttonFont.getAscent() * FevLayoutParameters.buttonBottomMarginFontFractionn;
      } 
      savedHeaderHeight = (int)headerHeight;
   }
   
   protected int getHeaderButtonY() {
      if (savedHeaderButtonY == -1) {
         computeHeaderMetrics();
      }
      return savedHeaderButtonY;
   }
   
   protected int getHeaderTitleY() {
      if (savedHeaderTitleY == -1) {
         computeHeaderMetrics();
      }
      return savedHeaderTitleY;
   }
   
   /**
    * Fills the full width from the top down to the header height; stripes are added only when a
    * grab bar is enabled.
    */
   protected void paintHeader(FevG2D g2D, FevColor headerColor) {
      Log.logIfWidgetDebugOn("Widget panel %s paint header", this);
      
      g2D.fillRect(headerColor, 0, 0, getWidth(), getHeaderHeight());
      if (hasGrabBar) {
         paintStripes(g2D);
      }
   }
   
   protected void paintStripes(FevG2D g2D) {
      paintStripes(g2D, DEFAULT_GRIP_SCALE, gripBorderWidth, 4);
   }
   
   /**
    * The stripe band starts at (border, topMargin) and is 4 borders narrower than the panel: a
    * width of 1028 with border 8 gives 996. Its height is the stripe texture image height.
    */
   protected void paintStripes(FevG2D g2D, double scaleFactor, int border, int topMargin) {
      FevTexture stripeTexture = FevTexture.getStripes(scaleFactor);
      FevRectangle stripeRectangle = new FevRectangle(border,
                                                      topMargin,
                                                      getWidth() - (border * 4),
                                                      stripeTexture.getTextureImage().getHeight());
      g2D.fill(stripeTexture, stripeRectangle);
   }
   
   /**
    * Only an iconified panel can be dropped, and only when the parent reports a drop target
    * candidate for it.
    */
   public boolean isDroppable() {
      if (!isIconified()) {
         return false;
      }
      FevClerkedPanel dropeeCandidate = getFevGDIParent().getDropeeCandidate(this);
      return dropeeCandidate != null;
   }
   
   /**
    * Swaps icons only when a dropping icon exists; when drop-ready ends, the normal icon is shown
    * again only if the panel is still iconified.
    */
   public void setDropReady(boolean dropReady) {
      super.setDropReady(dropReady);
      if (droppingIcon != null) {
         if (dropReady) {
            droppingIcon.setVisible(true);
            icon.setVisible(false);
         } else {
            droppingIcon.setVisible(false);
            if (isIconified()) {
               icon.setVisible(true);
            }
         }
         repaint();
      }
   }
   
   /**
    * The two help memo group IDs, compared ignoring case, follow the iconified state; all other
    * IDs go to the superclass.
    */
   @Override
   public boolean
   getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
      if (groupID.equalsIgnoreCase("helpMemoIconifiedGroup")) {
         return isIconified();
      } else if (groupID.equalsIgnoreCase("helpMemoNotIconifiedGroup")) {
         return !isIconified();
      } else {
         return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
      }
   }
   
   /**
    * Rebuilds the icon font. Text lines already laid out are kept as they are.
    */
   public void localeHasChanged() {
      setUpIconFont();
   }
   
}
