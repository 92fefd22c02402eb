package com.lanrevel.fevgdi.book.direct.pages;

import com.lanrevel.fevgdi.book.briefing.FevBriefingBook;
import com.lanrevel.fevgdi.book.text.books.FevBriefingBookText;
import com.lanrevel.fevgdi.clerk.paper.FevBriefingPaperSizeDisplayPageClerk;
import com.lanrevel.fevgdi.displaypage.FevPaperSizeDisplayPage;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.fevgdi.layout.FevLayoutReturnInfo;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevprinter.FevPageFormat;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

/**
 * This class provides the display page that is used with
 * a briefing book. The display page provides a font and
 * the layout script for one page of the book. It is based on the
 * FevPaperSizeDisplayPage class, which uses the direct book page format
 * for the paper size.
 */
public class FevBriefingPaperSizeDisplayPage extends FevPaperSizeDisplayPage {

  /** This is the master object that holds all the text. */
  private FevBriefingBookText briefingBookText = null;

  /** This is the page index for the target page. */
  private int pageIndex = 0;

  /**
   * Fields are assigned before doLayout because layout reads the page's script through
   * getLayoutScript, which needs briefingBookText and pageIndex. The format, font and size are
   * also set first so the layout runs against the final page size.
   */
  public FevBriefingPaperSizeDisplayPage(final FevBriefingBook parentBook,
      FevBriefingBookText briefingBookText, int pageIndex) {
    super(parentBook);
    this.briefingBookText = briefingBookText;
    this.pageIndex = pageIndex;
    // The inherited pageFormat field is assigned here and also passed to setPageFormat; the size
    // below is read from it.
    pageFormat = FevPageFormat.getDirectBookPageFormat();
    setPageFormat(pageFormat);
    // The page default is 1.5 times the base sans serif font. Header groups use 2.0 times, and
    // getLayoutFont returns the unscaled font.
    setFont(FevFont.getFormeverSansSerifFont().getCopyWithChangedScaleFactor(1.5f));
    /* Set up the size based on paper dimensions. */
    setSize(pageFormat.getPaperWidthInPixels(), pageFormat.getPaperHeightInPixels());
    setFevClerk(new FevBriefingPaperSizeDisplayPageClerk(this));
    FevLayoutReturnInfo layoutReturnInfo = doLayout();
    // Layout editing messages are reported through Log.fatal and are not thrown, so construction
    // still finishes.
    if (layoutReturnInfo.getEditingMessages().hasMessages()) {
      Log.fatal("Editing message returned from text page layout: %s",
          layoutReturnInfo.getEditingMessages());
    }
  }

  /**
   * Empty override: this page adds nothing to the parse context.
   */
  @Override
	protected void setUpParseContext() {
	}

  /**
   * This method returns the script used for the page layout.
   * We get the text from the book text, using our pageIndex.
   */
  @Override public FevString getLayoutScript() {
    // pageIndex is zero-based and passed straight to the book text. An index outside its page list
    // fails there, in ArrayList.get.
    return briefingBookText.getPageLayoutScript(pageIndex);
  }

	public void setDisplayMode() {
	}

  /**
   * This method redefines the draw method. It is intentionally empty,
   * so this page draws nothing by itself.
   */
  @Override public void draw(FevG2D g2d) {
  }

  /**
   * This method is called to determine if a particular part of the FEV Layout Script
   * should be 'active' and drawn. The ID is checked against the known group IDs;
   * an unknown ID is logged as fatal and treated as not visible.
   *
   * @param state    This is the parse context of the layout handler.
   * @param groupID  This is the ID set for a group part in the
   *                 FEV Layout Script.
   * @return true if the group should be drawn.
   */
  @Override public boolean getGroupVisibilityFromLayoutableObject(FevParseContext state,
      String groupID) {
    // Group IDs match case-insensitively. Anything not listed is logged and hidden.
    if (groupID.equalsIgnoreCase("header1Group"))
      return true;
    if (groupID.equalsIgnoreCase("body"))
      return true;
    // Exactly one of the two help memo groups is visible at a time, chosen by the iconified state.
    if (groupID.equalsIgnoreCase("helpMemoIconifiedGroup"))
      return isIconified();
    if (groupID.equalsIgnoreCase("helpMemoNotIconifiedGroup"))
      return !isIconified();
    if (groupID.equalsIgnoreCase("header1Group"))
      return true;
    if (groupID.equalsIgnoreCase("header1BoldGroup"))
      return true;
    if (groupID.equalsIgnoreCase("BoldGroup"))
      return true;
    Log.fatal("Unknown group ID in FevBriefingBook: %s", groupID);
    return false;
  }

  /**
   * This method returns the font to use for a state of the layout script.
   * Header groups get a larger font and bold groups a bold font;
   * other states are passed on to the super method.
   *
   * @param state    This is the parse context of the layout handler.
   * @param stateID  This is the ID of the state in the layout script.
   * @return The font for the state.
   */
  @Override public FevFont getDynamicFontFromLayoutableObject(FevParseContext state, String stateID) {
    // Header groups use 2.0 times the base font, against 1.5 for the page default set in the
    // constructor.
    if (stateID.equalsIgnoreCase("header1Group"))
      return FevFont.getFormeverSansSerifFont().getCopyWithChangedScaleFactor(2.0f);

    if (stateID.equalsIgnoreCase("header1BoldGroup"))
      return FevFont.getFormeverBoldSansSerifFont().getCopyWithChangedScaleFactor(2.0f);

    if (stateID.equalsIgnoreCase("BoldGroup"))
      return FevFont.getFormeverBoldSansSerifFont();

    return super.getDynamicFontFromLayoutableObject(state, stateID);
  }

  /**
   * This method converts a layout proxy ID string into a substitute FevString.
   * Unknown proxies are passed on to the super method.
   *
   * @param stateParam   This is the parse context of the layout handler.
   * @param proxyID      This is the ID used within the FEV Layout Script
   *                     for the proxy.
   * @return The FevString for the matched proxy.
   */
  @Override public FevString getProxyFromLayoutableObject(FevParseContext stateParam, String proxyID) {
    // The tildes are part of the proxy ID, and matching ignores case.
    if (proxyID.equalsIgnoreCase("~foo~"))
      return new FevString("FOOFOO");
    return super.getProxyFromLayoutableObject(stateParam, proxyID);
  }

  /**
   * This method returns the image for an image reference in the layout script.
   * The image is looked up in the book text by its image ID.
   *
   * @param stateParam This is the parse context of the layout handler.
   * @param groupID    This is the ID set for the image state.
   * @param imageID    This is the ID of the image.
   * @return The FevImage, or null if the book text has none for the ID.
   */
  @Override public FevImage getImage(FevParseContext stateParam, String groupID, String imageID) {
    // The base book text returns null for every ID; the file-sourced book looks the ID up in its
    // image map.
    return briefingBookText.getImage(imageID);
  }

  /**
   * This method gives the page the default font.
   *
   * @param stateParam This is the parse context of the layout handler.
   * @param fontID   This is the ID associated with a font State
   *                 in the FEV Layout Script.
   * @return The default sans serif font.
   */
  @Override public FevFont getLayoutFont(FevParseContext stateParam, String	fontID) {
    // fontID is ignored: every font state gets the unscaled sans serif font.
    return FevFont.getFormeverSansSerifFont();
  }
}
