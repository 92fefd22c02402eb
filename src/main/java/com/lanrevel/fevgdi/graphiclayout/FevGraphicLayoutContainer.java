package com.lanrevel.fevgdi.graphiclayout;

import com.lanrevel.fevgdi.clerk.graphiclayout.FevGraphicLayoutContainerClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.image.FevSVGImage;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.tokenizers.FevStringTokenizer;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.awt.Font;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class FevGraphicLayoutContainer extends FevLayoutClerkedPanel
{
/*****************************************************************************************************
 * Line parsing helpers
 */


public String getSingleToken(String line)
{
  return line.trim();
}

/**
 * The name is everything before the first colon, trimmed; a line without a colon gives the empty
 * name. "//" comments are not stripped here.
 */
public static String parseNameFromLine(String line)
{
  if (line.indexOf(':') < 0)
  {
    return "";
  }
  String beforeColon = line.substring(0,line.indexOf(':'));
  return beforeColon.trim();
}

/**
 * The value is everything after the first colon, trimmed, so it may hold further colons: "a: b:c"
 * gives "b:c". No colon, or a colon as the last character, gives the empty string.
 */
public static String getValueTextFromLine(String line)
{
  int colonIndex = line.indexOf(':');
  if (colonIndex<0 || colonIndex==line.length()-1)
  {
    return "";
  }
  String afterColon = line.substring(colonIndex+1);
  return afterColon.trim();
}

public static String cleanLine(String line)
{
  // Everything from the first "//" on is dropped, including a "//" inside a value.
  int index = line.indexOf("//");
  String nonComment = line;
  if (index >= 0)
  {
    nonComment = line.substring(0,index);
  }
  return nonComment.trim();
}

public static boolean isCommentLine(String line)
{
  int index = line.indexOf("//");
  String nonComment = line;
  if (index >= 0)
  {
    nonComment = line.substring(0,index);
  }
  nonComment = nonComment.trim();
  // Blank lines also count as comment lines.
  return nonComment.length()==0;
}



/* returns null if not properly formed.  Strips the comment first
*/
public static FevPair<String,String> getNameValuePairFromLine(String line)
{
  // Extract out the comment
  int index = line.indexOf("//");
  String nonComment = line;
  if (index >= 0)
  {
    nonComment = line.substring(0,index);
  }

  // now parse.
  int colonIndex = nonComment.indexOf(':');
  if (colonIndex == -1)
  {
    return null;
  }
  // Only the name is trimmed. The value keeps its surrounding spaces, so "width : 10 // x" gives
  // ("width", " 10 ").
  String nameString = nonComment.substring(0,colonIndex);
  nameString = nameString.trim();
  String valueString = nonComment.substring(colonIndex+1,nonComment.length());
  return new FevPair<String,String>(nameString,valueString);
}

  // Constructor

    public FevGraphicLayoutContainer(FevLayoutClerkedPanel parentClerkedPanel)
    {
      super(parentClerkedPanel);
      setFevClerk(new FevGraphicLayoutContainerClerk(this));
      this.setSize(DEFAULT_SIZE);
      // Only a container parent passes down its background paint and font; any other parent leaves
      // the defaults.
      if (parentClerkedPanel instanceof FevGraphicLayoutContainer)
      {
        FevGraphicLayoutContainer pc = getParentContainer();
        backgroundPaint = pc.backgroundPaint;
        font = pc.font;
      }
      this.setOpaque(false);
    }

  /**************************************************************************************************************
   * Getting and setting simple stuff.
   */

  public FevGraphicLayoutContainer getParentContainer()
  {
    if (!(getFevGDIParent() instanceof FevGraphicLayoutContainer))
    {
      return null;
    }
    return (FevGraphicLayoutContainer)getFevGDIParent();
  }

  public int getButtonID()
  {
    return buttonID;
  }

  /**
   * Presses are forwarded unchanged to the parent container, so handling happens further up the
   * chain.
   */
  public void handleButtonPress(int buttonID)
  {
    getParentContainer().handleButtonPress(buttonID);
  }

  public String getContainerName()
  {
    return containerName;
  }

  public void setContainerName(String containerName) {
    this.containerName = containerName;
  }

  public int getContainerType() {
    return containerType;
  }

  public void setContainerType(int containerType) {
    this.containerType = containerType;
  }

  /**
   * Each axis of cornerRounding is encoded. 1_000_000 means "same as the other axis", a value
   * above 1_000 is a percentage times 1_000 of this container's size on that axis, and anything
   * else is a fixed radius. A stored width of 25_000 on a container 150 wide gives 25%, which is
   * 37 after integer division. A plain value such as 1_500 is also read as a percentage and gives
   * 1%.
   */
  public FevDimension getCornerRounding()
  {
    int h = 1_000_000;
    int v = 1_000_000;
    if (cornerRounding.getWidth()!=1_000_000)
    {
      if (cornerRounding.getWidth()>1_000)
      {
        int percent = cornerRounding.getWidth()/1_000;
        h = (percent * getWidth())/100;
      }
      else
      {
        h = cornerRounding.getWidth();
      }
    }
    if (cornerRounding.getHeight()!=1_000_000)
    {
      if (cornerRounding.getHeight()>1_000)
      {
        int percent = cornerRounding.getHeight()/1_000;
        v = (percent * getHeight())/100;
      }
      else
      {
        v = cornerRounding.getHeight();
      }
    }

    // If only one axis holds the sentinel it copies the other axis; if both hold it, both stay
    // 1_000_000.
    if (h == 1_000_000)
    {
      h = v;
    }
    if (v == 1_000_000)
    {
      v = h;
    }

    return new FevDimension(h,v);
  }

  /**************************************************************************************************************
   * Miscellaneous Functions
   */

  /**
   * Called by the parent container to find out what size to make this container
   *
   * We have a specified size which comes from the specification file.  That may be -1 (unspecified) in which case it
   * will be derived from the size of the parent and margins. We actually have margins on all sides.
   *
   * If the height is specified, then we use that.
   *
   * The width will be what is specified in the specification file minus the space we allocate for margins.
   *
   * TODO We may specify margins as either percent(%) or fixed units (int? fu)
   */
  public void setContainerSize(FevDimension parentSize)
  {
    int height = 0;
    int width = 0;

    /*
     * A horizontally oriented container takes its height from the parent; a vertically oriented one takes its
     * width from the parent. The other dimension comes from laying out the sub containers.
     */
    if (orientation==FevGraphicLayoutContainer.ORIENTATION_HORIZONTAL)
    {
      // One axis comes from the parent and the other from laying out the children; this
      // container's own orientation decides which. For a horizontal container given a height of
      // 200, with margins of 5 top and bottom and parent padding of 10 top and bottom, the height
      // is 170. The width stays 0 to be computed.
      height = parentSize.getHeight() - margin[TOP] - margin[BOTTOM];
      if (getParentContainer()!=null)
      {
        height -= (getParentContainer().padding[TOP] + getParentContainer().padding[BOTTOM]);
      }
    }
    else
    {
      width = parentSize.getWidth() - margin[LEFT] - margin[RIGHT];
      if (getParentContainer()!=null)
      {
        width -= (getParentContainer().padding[LEFT] + getParentContainer().padding[RIGHT]);
      }
    }

    /*
     * If the width or height are specified, then we use that instead rather than calculating. This means we
     * will start with the supplied value. If they are not specified, then we have 0 and we next figure out
     * what the sub containers think we need in the way of width and height.
     */
    if (specifiedHeight>0)
    {
      // Only positive values count, so 0 and the default -1 both mean unspecified.
      height = specifiedHeight;
    }
    if (specifiedWidth>0)
    {
      width = specifiedWidth;
    }

    /*
     * Finally, layout the container, which will layout all the sub containers, and then we will know either
     * our actual width or our actual height, but not both. Whichever one we don't know we will use what we get
     * back.
     *
     * When we do a layout, it will result in a height or width for the specified dimensions which we will make
     * in the same way.
     *
     * Then we can lay out the subcontainers themselves
     */
    FevDimension hvDimension = layoutContainerAndReturnSize(new FevDimension(width,height));
    // The axis taken from the parent is never replaced here, and the other axis only when it is
    // still 0.
    if (orientation==FevGraphicLayoutContainer.ORIENTATION_HORIZONTAL)
    {
      if (width==0)
      {
        width = hvDimension.getWidth();
      }
    }
    else
    {
      if (height==0)
      {
        height = hvDimension.getHeight();
      }
    }

    setSize(width,height);
  }

  /**
   * Get a list of sub containers.
   * A sub container is a sub GDI that is a FevGraphicLayoutContainer. For example, there may be a sub GDI that
   * is a scroll pane instead.
   */
  public ArrayList<FevGraphicLayoutContainer> getSubContainers()
  {
    // The list keeps the order of subPanels, which is the order children are laid out in; null
    // subPanels gives an empty list.
    ArrayList<FevGraphicLayoutContainer> subContainers = new ArrayList<>();
    if (subPanels==null)
    {
      return subContainers;
    }

    for (FevPanel subPanel : subPanels)
    {
      if (subPanel instanceof FevGraphicLayoutContainer)
      {
        FevGraphicLayoutContainer container = (FevGraphicLayoutContainer)subPanel;
        subContainers.add(container);
      }
    }
    return subContainers;
  }

  public ArrayList<FevGraphicLayoutContainer> getVisibleSubContainers()
  {
    // Layout uses only visible sub containers, so a hidden one takes no space and keeps its old
    // position.
    ArrayList<FevGraphicLayoutContainer> subContainers = getSubContainers();
    ArrayList<FevGraphicLayoutContainer> visibleSubContainers = new ArrayList<>();
    for (FevGraphicLayoutContainer subContainer : subContainers)
    {
      if (subContainer.isVisible())
      {
        visibleSubContainers.add(subContainer);
      }
    }
    return visibleSubContainers;
  }

  private FevDimension layoutContainerAndReturnSize(FevDimension parentSize)
  {
    switch (containerType)
    {
      // Every type except a text box sizes itself from its children.
      case CONTAINER_TYPE_CONTAINER:
      case CONTAINER_TYPE_WIDGET:
      case CONTAINER_TYPE_ICONIFIED:
      case CONTAINER_TYPE_OPEN:
      case CONTAINER_TYPE_GLOBAL:
      case CONTAINER_TYPE_BUTTON:
        return layoutContainerContainerAndReturnSize(parentSize);
      case CONTAINER_TYPE_TEXT_BOX:
        return getTextBoxSize(parentSize);
    }
    // Only the types listed are sized; any other value logs and returns null.
    Log.fatal("Unknown container type: %d",containerType);
    return null;
  }

  private FevDimension getButtonSize(FevDimension parentSize)
  {
    return new FevDimension(specifiedWidth, specifiedHeight);
  }

  private FevDimension getTextBoxSize(FevDimension parentDimension)
  {
    // We have to cover 2 cases: a given width, in which case our height is determined by the text or the font
    // height; or no width, and we get our size from the text or the font
    int width = parentDimension.getWidth();
    if (width > 0)
    {
       // A passed width of 300 with margins of 10 and 10 and parent padding of 5 and 5 leaves 270.
       // A negative result falls back to 100. This branch requires a container parent.
       width = parentDimension.getWidth() - margin[LEFT] - margin[RIGHT];
       width = width - getParentContainer().padding[LEFT] - getParentContainer().padding[RIGHT];
       if (width < 0)
       {
         width = 100;
       }
       if (text == null)
       {
         return new FevDimension(width, font.getHeight());
       }
       FevDimension textSize = font.getIntegerBoundingDimensionOfString(text);
       return new FevDimension(width, textSize.getHeight());
    }
    // No width given - size comes from the text or the font
    if (text==null)
    {
      return new FevDimension(font.getWidth(),font.getHeight());
    }
    return font.getIntegerBoundingDimensionOfString(text);
  }

  private FevDimension layoutContainerContainerAndReturnSize(FevDimension parentSize)
  {
    // This is a tentative pass. Each child is positioned and sized against parentSize and the main
    // axis accumulates extents. For a vertical container with padding 5 top and bottom, and two
    // children 30 and 40 high with margins of 2 top and bottom, the height is 5+2+30+2+2+40+2+5 =
    // 88.
    int totalSubContainerWidth = padding[LEFT];
    int totalSubContainerHeight = padding[TOP];

    // subcontainer positions
    int x = padding[LEFT];
    int y = padding[TOP];

    /*
     * 1) Layout all subContainers...tentatively, so we know their sizes...and tentative positions
     * 2) And sum the margins for each
     * 3) Each widget will make our width the maximum width of the whole
     */
    ArrayList<FevGraphicLayoutContainer> visibleSubContainers = getVisibleSubContainers();
    int previousSubContainerWidth = 0;
    int previousSubContainerHeight = 0;
    for (FevGraphicLayoutContainer subContainer : visibleSubContainers)
    {
      // The cross-axis total restarts from each child's leading margin, and the running maximum
      // after sizing keeps the largest child including its margins.
      if (orientation == ORIENTATION_VERTICAL)
      {
        // Vertical
        totalSubContainerWidth = subContainer.margin[LEFT];
        totalSubContainerHeight = totalSubContainerHeight + subContainer.margin[TOP];
        x = padding[LEFT] + subContainer.margin[LEFT];
        y = y + subContainer.margin[TOP];
      }
      else
      {
        // Horizontal
        totalSubContainerWidth = totalSubContainerWidth + subContainer.margin[LEFT];
        totalSubContainerHeight = subContainer.margin[TOP];
        x = x + subContainer.margin[LEFT];
        y = padding[TOP] + subContainer.margin[TOP];
      }
      // Tentative position; layoutSubContainers replaces it once this container's size is known.
      subContainer.setPosition(x,y);

      subContainer.setContainerSize(parentSize); // calls get size which is what we want to know now
      FevDimension subContainerSize = subContainer.getSize();
      if (orientation==ORIENTATION_VERTICAL)
      {
        // Vertical
        totalSubContainerWidth += subContainerSize.getWidth();
        totalSubContainerWidth += subContainer.margin[RIGHT];
        totalSubContainerWidth = Math.max(previousSubContainerWidth,totalSubContainerWidth);
        previousSubContainerWidth = totalSubContainerWidth;
        totalSubContainerHeight += subContainerSize.getHeight();
        totalSubContainerHeight += subContainer.margin[BOTTOM];
        x = x + subContainerSize.getWidth();
        x = x + subContainer.margin[RIGHT];
        y = y + subContainerSize.getHeight();
        y = y + subContainer.margin[TOP];
      }
      else
      {
        // Horizontal
        totalSubContainerWidth += subContainerSize.getWidth();
        totalSubContainerWidth += subContainer.margin[RIGHT];
        totalSubContainerHeight += subContainerSize.getHeight();
        totalSubContainerHeight += subContainer.margin[BOTTOM];
        totalSubContainerHeight = Math.max(previousSubContainerHeight,totalSubContainerHeight);
        previousSubContainerHeight = totalSubContainerHeight;
        x = x + subContainerSize.getWidth();
        x = x + subContainer.margin[RIGHT];
        y = y + subContainerSize.getHeight();
        y = y + subContainer.margin[TOP];
      }
    }

    // With no visible children the size is only the padding on each axis.
    totalSubContainerWidth += padding[RIGHT];
    totalSubContainerHeight += padding[BOTTOM];

    FevDimension containerSize = new FevDimension(totalSubContainerWidth,totalSubContainerHeight);

    // Children are placed against the computed size, because this container's own size may not be
    // set yet when setContainerSize calls this.
    layoutSubContainers(parentSize,containerSize);

    return containerSize;
  }

  /* parentSize may not be necessary. The size of our calculated size of this container is what we pass
   * here because, if we have unspecified size, then the parent will not set it and there is nothing in our size
   * so we pass in what we calculated.  hvDimension
   */
  public void layoutSubContainers(FevDimension parentSize, FevDimension hvDimension)
  {

    if (orientation==ORIENTATION_HORIZONTAL)
    {
      // Justification affects the positioning of the children in the X axis

      // Top/bottom justification is the same as left justification for horizontal
      int totalSubContainerWidth = getVisibleSubContainers().stream().mapToInt(s -> s.getWidth() + s.margin[FevGraphicLayoutContainer.LEFT] + s.margin[FevGraphicLayoutContainer.RIGHT]).sum();
      // The total counts each visible child's width plus its left and right margins, but not this
      // container's padding.
      switch (justification)
      {
        case JUSTIFICATION_CENTER:
        {
          // layoutHorizontal adds padding left back, so the first child's left margin starts at
          // (width - total) / 2 whatever the padding. With width 300 and total 200 that is 50.
          int x = (hvDimension.getWidth() - totalSubContainerWidth) / 2;
          x = x - padding[LEFT];
          layoutHorizontal(x,0);
          break;
        }
        case JUSTIFICATION_SPREAD:
        {
          int width = hvDimension.getWidth();
          // With space 100 and three children the gap is 50. Integer division drops the remainder:
          // 101 over four children, three gaps, gives 33 each and leaves 2 pixels at the right
          // end.
          int space = width - totalSubContainerWidth - padding[LEFT] - padding[RIGHT];
          if (space <= 0)
          {
            // No room anyway, keep the tentative positions
            break;
          }
          int gapSize;
          // Determine gap size
          int numberGaps = getVisibleSubContainers().size() - 1;
          if (numberGaps < 1)
          {
            // Only one choice. Left justify
            layoutHorizontal(0,0);
            break;
          }
          gapSize = space / numberGaps;
          layoutHorizontal(0,gapSize);
          break;
        }
        case JUSTIFICATION_LEFT:
        case JUSTIFICATION_TOP:
        case JUSTIFICATION_BOTTOM:
          layoutHorizontal(0,0);
          break;
        case JUSTIFICATION_RIGHT:
        {
          // layoutHorizontal adds padding left back to this start, so the last child's right
          // margin ends at width minus padding right.
          int x = hvDimension.getWidth() - totalSubContainerWidth - padding[LEFT] - padding[RIGHT];
          layoutHorizontal(x,0);
          break;
        }
        default:
          Log.fatal("Unknown justification: %d",justification);
      }
    }
    else
    {
      // Left/right justification is the same as top justification for vertical
      int totalSubContainerHeight = getVisibleSubContainers().stream().mapToInt(s -> s.getHeight() + s.margin[FevGraphicLayoutContainer.TOP] + s.margin[FevGraphicLayoutContainer.BOTTOM]).sum();
      switch (justification)
      {
        case JUSTIFICATION_CENTER:
        {
          int y = (hvDimension.getHeight() - totalSubContainerHeight) / 2;
          y = y - padding[TOP];
          layoutVertical(y,0);
          break;
        }
        case JUSTIFICATION_SPREAD:
        {
          int height = hvDimension.getHeight();
          int space = height - totalSubContainerHeight - padding[TOP] - padding[BOTTOM];
          // Determine gap size
          int numberGaps = getVisibleSubContainers().size() - 1;
          if (numberGaps < 1)
          {
            // Only one choice. Top justify
            layoutVertical(0,0);
          }
          else
          {
            int gapSize = space / numberGaps;
            layoutVertical(0,gapSize);
          }
          break;
        }
        case JUSTIFICATION_LEFT:
        case JUSTIFICATION_RIGHT:
        case JUSTIFICATION_TOP:
          layoutVertical(0,0);
          break;
        case JUSTIFICATION_BOTTOM:
        {
          // As with right justification, the last child's bottom margin ends at height minus
          // padding bottom.
          int y = hvDimension.getHeight() - totalSubContainerHeight - padding[TOP] - padding[BOTTOM];
          layoutVertical(y,0);
          break;
        }
        default:
          Log.fatal("Unknown justification: %d",justification);
      }
    }
  }

  /**
   * x is an offset from padding left. The gap is added after every child, so it only shows between
   * children. The cross axis is always padding top plus the child's top margin, whatever the
   * justification.
   */
  private void layoutHorizontal(int x, int gapSize)
  {
    int y = padding[FevGraphicLayoutContainer.TOP];
    x = x + padding[FevGraphicLayoutContainer.LEFT];
    for (FevGraphicLayoutContainer subContainer : getVisibleSubContainers())
    {
      FevDimension subContainerSize = subContainer.getSize();
      x = x + subContainer.margin[FevGraphicLayoutContainer.LEFT];
      y = padding[FevGraphicLayoutContainer.TOP] + subContainer.margin[FevGraphicLayoutContainer.TOP];
      subContainer.setPosition(new FevPoint(x,y));
      x = x + subContainerSize.getWidth();
      x = x + subContainer.margin[FevGraphicLayoutContainer.RIGHT];
      x += gapSize;
    }
  }

  /**
   * Mirror of layoutHorizontal: y is an offset from padding top, and x is always padding left plus
   * the child's left margin.
   */
  private void layoutVertical(int y, int gapSize)
  {
    int x = padding[FevGraphicLayoutContainer.LEFT];
    y = y + padding[FevGraphicLayoutContainer.TOP];
    for (FevGraphicLayoutContainer subContainer : getVisibleSubContainers())
    {
      FevDimension subContainerSize = subContainer.getSize();
      y += subContainer.margin[FevGraphicLayoutContainer.TOP];
      x = padding[FevGraphicLayoutContainer.LEFT] + subContainer.margin[FevGraphicLayoutContainer.LEFT];
      subContainer.setPosition(new FevPoint(x,y));
      y += subContainerSize.getHeight();
      y += subContainer.margin[FevGraphicLayoutContainer.BOTTOM];
      y += gapSize;
    }
  }

/**
 * A path is a list of names separated by '/', resolved one level at a time among all sub
 * containers, visible or not. The first sub container with a matching name wins. Every sub
 * container scanned must have a name, since equals is called on it.
 */
public FevGraphicLayoutContainer getContainer(String subContainerPath)
{
  int end = subContainerPath.indexOf('/');
  if (end==-1)
  {
    for (FevGraphicLayoutContainer subContainer : getSubContainers())
    {
      if (subContainer.getContainerName().equals(subContainerPath))
      {
        return subContainer;
      }
    }
    // We don't have the container
    return null;
  }

  String subContainerName = subContainerPath.substring(0, end);
  FevGraphicLayoutContainer subContainer = getContainer(subContainerName);
  if (subContainer == null)
  {
    // We don't have that container
    return null;
  }

  // We found the first container of the path; the rest of the path is looked up inside it.
  String subPath = subContainerPath.substring(end + 1);
  return subContainer.getContainer(subPath);
}

public void setText(FevString text)
{
  this.text = text;
}

  /**
   * An empty path matches every sub container. Each match is then applied to its whole subtree
   * with an empty path, so hiding "a" hides everything under it too. Unlike getContainer, every
   * sub container with a matching name is followed, not only the first.
   */
  public void setVisibility(String subContainerPath,boolean show)
  {
    int end = subContainerPath.indexOf('/');
    if (end==-1)
    {
      for (FevGraphicLayoutContainer subContainer : getSubContainers())
      {
        if (subContainer.getContainerName().equals(subContainerPath)||subContainerPath.length()==0)
        {
          subContainer.setVisible(show);
          subContainer.setVisibility("",show);
        }
      }
    }
    else
    {
      // Top level is a directory
      String subContainerName = subContainerPath.substring(0, end);
      String subPath = subContainerPath.substring(end + 1);
      for (FevGraphicLayoutContainer subContainer : getSubContainers())
      {
        if (subContainer.getContainerName().equals(subContainerName))
        {
          subContainer.setVisibility(subPath,show);
        }
      }
    }
  }

  // Paint stuff
  @Override
  public void paintFevPanel(FevG2D g2D)
  {
    // The border is drawn only inside this branch, so a container without a background paint shows
    // no border. The constructor can supply the paint from a container parent.
    if (backgroundPaint!=null)
    {
      FevDimension cornerRounding = getCornerRounding();
      // The default rounding (0,0) takes the square branch. The rounded rectangle spans 0 to
      // width-1 and height-1, so its far edges lie on the panel's last pixel.
      if (cornerRounding.getWidth()>0)
      {
        RoundRectangle2D.Float roundRectangle = new RoundRectangle2D.Float(0,0,getWidth()-1,getHeight()-1,cornerRounding.getWidth(),cornerRounding.getHeight());
        g2D.fill(backgroundPaint.getPaint(this.getSize()), roundRectangle);
        if (borderStroke!=null)
        {
          g2D.draw(borderStroke,roundRectangle);
        }
      }
      else
      {
        g2D.fill(backgroundPaint.getPaint(this.getSize()),getBoundingRectangle().getInnerRectangle().getAWTRectangle());
        if (borderStroke!=null)
        {
          g2D.draw(borderStroke,getBoundingRectangle());
        }
      }
    }
    if (backgroundImageName!=null)
    {
      if (backgroundImageName!=null)
      {
        // Scale
        float scaleFactorH = (float)getWidth()/backgroundImage.getImageSize().getWidth();
        float scaleFactorV = (float) getHeight()/backgroundImage.getImageSize().getHeight();
        FevPoint imagePosition;
        // Scaling by the smaller factor keeps the whole image inside the panel, and the spare band
        // on the other axis is split evenly. For a 200x100 panel and a 100x100 image the factors
        // are 2 and 1, so the image keeps scale 1 and is placed at x = 50.
        if (scaleFactorH < scaleFactorV)
        {
          // The image will be scaled by the horizontal and centered vertically
          backgroundImage.scale(scaleFactorH);
          float imageHeight = backgroundImage.getImageSize().getHeight();
          float y = (getHeight()-imageHeight)/2;
          imagePosition = new FevPoint(0,y);
        }
        else
        {
          // The image will be scaled by the vertical and centered horizontally
          backgroundImage.scale(scaleFactorV);
          float imageWidth = backgroundImage.getImageSize().getWidth();
          float x = (getWidth()-imageWidth)/2;
          imagePosition = new FevPoint(x,0);
        }
        // Restoring the state in finally keeps the translation from reaching the text and debug
        // outline drawn afterwards, even if drawing throws.
        g2D.pushState();
        try
        {
          g2D.translate(imagePosition);
          backgroundImage.draw(g2D);
        }
        finally
        {
          g2D.popState();
        }
      }
    }

    // Now if we have text, draw that text.
    if (text != null)
    {
      int x = padding[LEFT];
      int y = padding[TOP];
      int width = getWidth()-padding[LEFT]-padding[RIGHT];
      y = (int)(y + font.getAscent());

      /*
       * Text boxes can be center justified, left justified, right justified, but not top or bottom justified,
       * we ignore those specifications and interpret them as left justified.
       */

      // Split into separate strings for each paragraph
      ArrayList<FevString> lines = new ArrayList<>();
      // Lines break only at newline characters; long lines are not wrapped.
      FevStringTokenizer tokenizer = new FevStringTokenizer(text,FevChar.NL);
      while (tokenizer.hasMoreTokens())
      {
        FevString token = tokenizer.nextToken();
        lines.add(token);
        font.getIntegerBoundingDimensionOfSingleLineString(token);
      }

      // Spread, top and bottom fall through to the default branch and draw left aligned.
      switch (justification)
      {
        // TODO Spread
        case JUSTIFICATION_CENTER:
          for (FevString line : lines)
          {
            FevDimension textSize = font.getIntegerBoundingDimensionOfSingleLineString(line);
            x = padding[LEFT] + (width-textSize.getWidth())/2;
            // TODO We really want to precompute the subcontainer regions for this container, draw the backgrounds and text, and then do the sub-windows.
            g2D.drawString(line,font,x,y);
            y = (int) (y + font.getHeight());
          }
          break;
        case JUSTIFICATION_LEFT:
          x = padding[LEFT];
          for (FevString line : lines)
          {
            g2D.drawString(line,font,x,y);
            y = (int) (y + font.getHeight());
          }
          break;
        case JUSTIFICATION_RIGHT:
          for (FevString line : lines)
          {
            FevDimension textSize = font.getIntegerBoundingDimensionOfSingleLineString(line);
            x = padding[LEFT] + width-textSize.getWidth();
            // TODO We really want to precompute the subcontainer regions for this container, draw the backgrounds and text, and then do the sub-windows.
            g2D.drawString(line,font,x,y);
            y = (int) (y + font.getHeight());
          }
          break;
        default:
          x = padding[LEFT];
          for (FevString line : lines)
          {
            g2D.drawString(line,font,x,y);
            y = (int) (y + font.getHeight());
          }
      }

    }

    // Draws a one-pixel red outline on every container while the shared layout debug flag is on.
    if (FevLocalMain.getLocalMain().getFevOffice().isLayoutDebugFlag())
    {
      g2D.draw(new FevStroke(1.0f, FevColor.Color_Fev_Red),this.getBoundingRectangle().getInnerRectangle(1));
    }
  }

  /**
   * Lists every sub container, visible or not, indenting two more spaces per level.
   */
  public void dump(int indent)
  {
    String indentString = FevString.getBlankString(indent).toString();
    Log.info("%s%s",indentString,toString());
    for (FevGraphicLayoutContainer subContainer : getSubContainers())
    {
      subContainer.dump(indent + 2);
    }
  }

  /**
   * Adds this position to the parent container's result recursively, so it requires a container
   * parent.
   */
  protected FevPoint getPositionRelativeToWidget()
  {
    return getPosition().translate(getParentContainer().getPositionRelativeToWidget());
  }

  @Override
  public String toString()
  {
    String visibility = "<NO PARENT>";
    if (getFevGDIParent()!=null)
    {
      visibility = (isVisible()) ? "VISIBLE" : "NOT VISIBLE";
    }
    return String.format("%s: Size: %s %s Position: %s Widget Position: %s", containerName, getSize(), visibility, getPosition(), getPositionRelativeToWidget());
  }

  /**
   * Container may be of various types, but also may be a Global.
   *
   * It reads until it encounters the end of the lines or a line which ends the current container. It
   * returns the new index to continue processing. If we find a sub-container line, the sub-container loads
   * itself recursively. If we find an attribute line (includes variable capture) we apply the attribute value.
   *
   */
  public int load(ArrayList<String> lines, int currentLine) throws FevGraphicLayoutParseException
  {
    // preconditions: we are at a container or global line
    if (currentLine>=lines.size())
    {
      throw new FevGraphicLayoutParseException("No container starting line for container");
    }

    // Read the designation of this container
    String line = lines.get(currentLine++);
    // Trimmed but not split, so the designation must stand alone on its line; case is ignored.
    String designation = getSingleToken(line);
    if (designation.equalsIgnoreCase("container"))
    {
      setContainerType(CONTAINER_TYPE_CONTAINER);
    }
    else if (designation.equalsIgnoreCase("iconified_container"))
    {
      setContainerType(CONTAINER_TYPE_ICONIFIED);
      // Iconified and open containers get a fixed name, which getContainer and setVisibility
      // match. An id attribute later in the block replaces it.
      setContainerName("iconified_container");
    }
    else if (designation.equalsIgnoreCase("open_container"))
    {
      setContainerType(CONTAINER_TYPE_OPEN);
      setContainerName("open_container");
    }
    else if (designation.equalsIgnoreCase("text_box"))
    {
      setContainerType(CONTAINER_TYPE_TEXT_BOX);
    }
    else if (designation.equalsIgnoreCase("button"))
    {
      setContainerType(CONTAINER_TYPE_BUTTON);
    }
    else if (designation.equalsIgnoreCase("global"))
    {
      setContainerType(CONTAINER_TYPE_GLOBAL);
    }
    else
    {
      throw new FevGraphicLayoutParseException("No container/button/text_box line for container");
    }

    // We need to inherit name/value pairs from our parent assuming we are not GLOBAL
    ArrayList<FevPair<String,String>> valuesInherited = getValuesThatAreInherited();
    // Inherited values are applied before this container's own attribute lines, so any attribute
    // written in the block overrides them.
    for (FevPair<String,String> nameValuePair : valuesInherited)
    {
      String name = nameValuePair.getFirst();
      String value = nameValuePair.getSecond();
      handleNameValue(name,value);
    }

    // Now we are down to business with the attributes. Each attribute starts with a name followed by a ':'. It ends
    // with a '}' character by itself on a line. Each attribute will either be a capture of a named variable starting
    // with '$', or it will be a sub-container attribute starting with "container" or a known attribute type.
    currentLine++; // move past the left bracket
    // The line after the designation is skipped without checking that it is a brace. The loop
    // stops on a line that is only "}" after trimming and returns that line's index; if no such
    // line exists it returns lines.size().
    while (currentLine<lines.size())
    {
      line = lines.get(currentLine);
      if (line.trim().equals("}"))
      {
        // All done parsing the container
        break;
      }
      /*
       If the line is a variable name, extract its value and save it. If the line starts one of the
       known subcontainer types, then create one. Otherwise, the line should be a value line and we process that completely
       by setting the value in the appropriate place. This method's job is to either call itself recursively or
       call our setter methods.
      */
      currentLine = processLine(lines,currentLine);
      // processLine returns the last line it consumed, which for a nested container is that
      // container's closing brace, so this step moves past it.
      currentLine++;
    }
    // Done parsing our container specification of whatever type.

    // we now have a font and can use it
    font = FevFont.getFontWithAttributes(specifiedFontName,fontStyle,specifiedFontScaleFactor);
    // The font is built only after every attribute is read, so the font attributes may appear in
    // any order. This replaces the font copied from the parent in the constructor.
    font = font.getCopyWithChangedColor(specifiedFontColor);

    return currentLine;
  }

  /*
   * Get the list of attributes that are inherited from our parent container
   * Those attributes are the same as those encountered in the GLOBAL directive.
   */
  public ArrayList<String> getInheritedAttributes()
  {
    // Only a global container answers. Every other container defers to its parent, so a global
    // container must be an ancestor; otherwise getParentContainer returns null and the call throws
    // NullPointerException.
    if (containerType==FevGraphicLayoutContainer.CONTAINER_TYPE_GLOBAL)
    {
      ArrayList<String> inheritedAttributes = new ArrayList<>();
      Iterator<String> iterator = inheritedValues.keySet().iterator();
      while (iterator.hasNext())
      {
        inheritedAttributes.add(iterator.next());
      }
      return inheritedAttributes;
    }
    return getParentContainer().getInheritedAttributes();
  }

  public boolean isNameInheritable(String attributeName)
  {
    ArrayList<String> inheritedAttributes = getInheritedAttributes();
    for (String inheritedAttribute : inheritedAttributes)
    {
      if (inheritedAttribute.equalsIgnoreCase(attributeName))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * For a global container this list is empty when load calls it, because its own map is still
   * empty, so nothing is applied.
   */
  private ArrayList<FevPair<String,String>> getValuesThatAreInherited()
  {
    ArrayList<String> inheritedAttributes = getInheritedAttributes();
    ArrayList<FevPair<String,String>> values = new ArrayList<>();
    for (String inheritedAttribute : inheritedAttributes)
    {
      String value = getParentContainer().getInheritedValue(inheritedAttribute);
      values.add(new FevPair<>(inheritedAttribute,value));
    }
    return values;
  }

  /*
   * We want what we set or parent inherited
   */
  public String getInheritedValue(String attributeName)
  {
    // A value set here wins over an ancestor's. The names asked for come from the global
    // container's keys, so the walk ends at that container at the latest.
    String value = inheritedValues.get(attributeName);
    if (value == null)
    {
      value = getParentContainer().getInheritedValue(attributeName);
    }

    return value;
  }

  private int processLine(ArrayList<String> lines, int currentLine) throws FevGraphicLayoutParseException
  {
    String line = lines.get(currentLine);
    String name = parseNameFromLine(line);
    String valueText = getValueTextFromLine(line); // maybe blank
    // Variable names keep their '$', which is how a later value such as "$bg" finds them.
    if (name.startsWith("$"))
    {
      // We are declaring a variable. Add it to the list of name/value pairs. If the variable already exists, we
      // just update the set value, or insert it if not found.
      variables.put(name, valueText);
    }
    else
    {
      if (containerType==CONTAINER_TYPE_GLOBAL && name.length()>0)
      {
        // A global container records each plain attribute name here before substitution, so the
        // inheritable check further down sees the name and replaces this entry with the
        // substituted value.
        inheritedValues.put(name,valueText);
      }
      // Does the text assigned to the name start with '$'? If so, this is a substitution
      if (valueText.startsWith("$"))
      {
        // Substitution happens once, while the line is parsed. The variable must therefore be
        // defined on an earlier line of this container or an ancestor. An undefined one walks past
        // the top container, where getParentContainer returns null. A variable whose own value
        // starts with '$' is not expanded again.
        valueText = getVariableValue(valueText);
      }

      // Sub-container lines are matched exactly: lower case, no surrounding spaces, and only these
      // three designations. Any other designation inside a block has no colon, so it reaches
      // handleNameValue with an empty name and is rejected.
      if (line.equals("container") || line.equals("text_box") || line.equals("button"))
      {
        // We have a subcontainer line.
        FevGraphicLayoutContainer container = new FevGraphicLayoutContainer(this);
        addManagedClerkedSubPanel(container);
        // Just like us, which will take over parsing until we hit a } line, it will return with currentLine positioned
        // pointing at the } line.
        currentLine = container.load(lines,currentLine);
      }
      else
      {
        // We set an attribute we know here in the parent
        handleNameValue(name,valueText);
        // isNameInheritable walks up to the nearest global container, so every attribute line
        // requires one among the ancestors.
        if (isNameInheritable(name))
        {
          inheritedValues.put(name,valueText);
        }
      }
    }
    return currentLine; // Points to the last line we processed
  }

  private void handleNameValue(String name, String valueText) throws FevGraphicLayoutParseException
  {
    // Names are case sensitive and must match exactly. An unknown name throws, including the empty
    // name from a line without a colon.
    switch (name)
    {
      case "id":
        // Containers can have names
        setContainerName(valueText);
        break;
      case "justification":
        setJustificationFromText(valueText);
        break;
      // Name value pairs
      case "orientation":
        setOrientationFromText(valueText);
        break;
      case "background_image":
        setBackgroundImageFromText(valueText);
        break;
      case "background_paint":
        setBackgroundPaintFromText(valueText);
        break;
      case "border_color":
        setBorderColorFromText(valueText);
        break;
      case "border_stroke":
        setBorderStrokeWidthFromText(valueText);
        break;
      case "corner_rounding":
        setCornerRoundingFromText(valueText);
        break;
      case "width":
        setWidthFromText(valueText);
        break;
      case "height":
        setHeightFromText(valueText);
        break;
      case "margin":
        setMarginFromText(valueText);
        break;
      case "padding":
        setPaddingFromText(valueText);
        break;
      case "font_name":
        setFontNameFromText(valueText);
        break;
      case "font_color":
        setFontColorFromText(valueText);
        break;
      case "font_size":
        setFontSizeFromText(valueText);
        break;
      case "font_style":
        setFontStyleFromText(valueText);
        break;
      case "button_id":
        setButtonIDFromText(valueText);
        break;
      case "debug":
        setDebugStatusFromText(valueText);
        break;
      default:
        throw new FevGraphicLayoutParseException("Invalid specification type: " + name);
    }
  }

  private void setJustificationFromText(String valueText) throws FevGraphicLayoutParseException
  {
    // Justification and orientation words are case sensitive and must already be trimmed.
    switch (valueText)
    {
      case "left":
        justification = JUSTIFICATION_LEFT;
        break;
      case "center":
        justification = JUSTIFICATION_CENTER;
        break;
      case "spread":
        justification = JUSTIFICATION_SPREAD;
        break;
      case "right":
        justification = JUSTIFICATION_RIGHT;
        break;
      case "top":
        justification = JUSTIFICATION_TOP;
        break;
      case "bottom":
        justification = JUSTIFICATION_BOTTOM;
        break;
      default:
        throw new FevGraphicLayoutParseException("Illegal justification: " + valueText);
    }
  }

  private void setOrientationFromText(String valueText) throws FevGraphicLayoutParseException
  {
    switch (valueText)
    {
      case "vertical":
        orientation = ORIENTATION_VERTICAL;
        break;
      case "horizontal":
        orientation = ORIENTATION_HORIZONTAL;
        break;
      default:
        throw new FevGraphicLayoutParseException("Illegal orientation: " + valueText);
    }
  }

  /**
   * The image is created while parsing. Painting checks the name but draws this object, and the
   * two are set together only here.
   */
  private void setBackgroundImageFromText(String valueText) throws FevGraphicLayoutParseException
  {
    backgroundImageName = valueText;
    backgroundImage = new FevSVGImage(backgroundImageName);
  }

  private void setBackgroundPaintFromText(String valueText) throws FevGraphicLayoutParseException
  {
    backgroundPaint = getFillFromText(valueText);
  }

  /**
   * Keeps the width of any existing stroke, so border_color and border_stroke may come in either
   * order. The stroke from FevStroke(true) supplies whichever part is missing.
   */
  private void setBorderColorFromText(String valueText) throws FevGraphicLayoutParseException
  {
    if (borderStroke == null)
    {
      borderStroke = new FevStroke(true);
    }
    FevColor borderColor = getColorFromText(valueText);
    borderStroke = new FevStroke(borderStroke.getWidth(),borderColor);
    setBorderStroke(borderStroke);
  }

  private void setBorderStrokeWidthFromText(String valueText) throws FevGraphicLayoutParseException
  {
    if (borderStroke == null)
    {
      borderStroke = new FevStroke(true);
    }
    int width = getIntValueFromText(valueText);
    borderStroke = new FevStroke(width,borderStroke.getFevColor());
    setBorderStroke(borderStroke);
  }

  /**
   * Takes one or two space-separated tokens, horizontal then vertical. A third token runs past the
   * two-element array and throws ArrayIndexOutOfBoundsException. "=" stores the sentinel 1_000_000
   * and a "%" suffix stores the percentage times 1_000, so "50% =" becomes (50_000, 1_000_000).
   * Digits go through getIntValueFromText, so units apply: "2fu" is 32.
   */
  private void setCornerRoundingFromText(String valueText) throws FevGraphicLayoutParseException
  {
    FevString temp = new FevString(valueText);
    temp = temp.aggressiveTrim();
    valueText = temp.toString();
    StringTokenizer tokenizer = new StringTokenizer(valueText, " ");
    int[] roundings = new int[2];
    int index = 0;
    while (tokenizer.hasMoreTokens())
    {
      String token = tokenizer.nextToken();
      if (token.equals("="))
      {
        roundings[index++] = 1_000_000;
      }
      else
      {
        if (token.endsWith("%"))
        {
          roundings[index++] = getIntValueFromText(token.substring(0, token.length() - 1)) * 1_000;
        }
        else
        {
          roundings[index++] = getIntValueFromText(token);
        }
      }
      // After the first token the vertical is preset to the sentinel, so a single value such as
      // "8" rounds both axes by 8; a second token overwrites it.
      if (index == 1)
      {
        // We have only one value so far; mark the vertical as the same as the horizontal
        roundings[1] = 1_000_000;
      }
      cornerRounding = new FevDimension(roundings[0],roundings[1]);
    }
  }

  private void setWidthFromText(String valueText) throws FevGraphicLayoutParseException
  {
      specifiedWidth = getIntValueFromText(valueText);
  }

  private void setHeightFromText(String valueText) throws FevGraphicLayoutParseException
  {
    specifiedHeight = getIntValueFromText(valueText);
  }

  /**
   * Values are in top, right, bottom, left order, matching the index constants. The array is
   * replaced each time, so fewer than four tokens leave the rest at 0: "4 8" gives top 4, right 8,
   * bottom 0, left 0. A fifth token throws ArrayIndexOutOfBoundsException.
   */
  private void setMarginFromText(String valueText) throws FevGraphicLayoutParseException
  {
    FevString temp = new FevString(valueText);
    temp = temp.aggressiveTrim();
    valueText = temp.toString();
    StringTokenizer tokenizer = new StringTokenizer(valueText, " ");
    margin = new int[4];
    int i = 0;
    while (tokenizer.hasMoreTokens())
    {
      String token = tokenizer.nextToken();
      int marginValue = getIntValueFromText(token);
      margin[i++] = marginValue;
    }
  }

  /**
   * Same format and rules as margin: "4 8" sets top 4 and right 8 and zeroes bottom and left.
   */
  private void setPaddingFromText(String valueText) throws FevGraphicLayoutParseException
  {
    FevString temp = new FevString(valueText);
    temp = temp.aggressiveTrim();
    valueText = temp.toString();
    StringTokenizer tokenizer = new StringTokenizer(valueText, " ");
    padding = new int[4];
    int i = 0;
    while (tokenizer.hasMoreTokens())
    {
      String token = tokenizer.nextToken();
      int marginValue = getIntValueFromText(token);
      padding[i++] = marginValue;
    }
  }

  private void setFontNameFromText(String valueText) throws FevGraphicLayoutParseException
  {
    specifiedFontName = valueText;
  }

  private void setFontColorFromText(String valueText) throws FevGraphicLayoutParseException
  {
    specifiedFontColor = getColorFromText(valueText);
  }

  /**
   * Sizes are relative to 16: "24" gives a scale factor of 1.5 and "2fu" gives 32/16 = 2.0. The
   * integer parse truncates, so "12.5" gives 12/16 = 0.75.
   */
  private void setFontSizeFromText(String valueText) throws FevGraphicLayoutParseException
  {
    specifiedFontScaleFactor =  (float)getIntValueFromText(valueText) / 16.0f;
  }

  private void setFontStyleFromText(String valueText) throws FevGraphicLayoutParseException
  {
    fontStyle = FevFont.getFontStyleFromText(valueText);
  }
  private void setButtonIDFromText(String valueText) throws FevGraphicLayoutParseException
  {
    buttonID = getIntValueFromText(valueText);
  }

  /**
   * The flag lives on the shared office object, so the last container parsed with a debug line
   * decides it for every container. Any value other than "on", in any case, turns it off.
   */
  private void setDebugStatusFromText(String valueText) throws FevGraphicLayoutParseException
  {
    if (valueText.equalsIgnoreCase("on"))
    {
      FevLocalMain.getLocalMain().getFevOffice().setLayoutDebugFlag(true);
    }
    else
    {
      FevLocalMain.getLocalMain().getFevOffice().setLayoutDebugFlag(false);
    }
  }

  private FevFill getFillFromText(String text) throws FevGraphicLayoutParseException
  {
    FevColor color  = getColorFromText(text);
    return new FevFill(color);
  }

  public FevColor getColorFromText(String text) throws FevGraphicLayoutParseException
  {
    // A color designation of the form #RRGGBB, or with an alpha component when longer
    if (!text.startsWith("#"))
    {
      throw new FevGraphicLayoutParseException("Invalid color: "+text);
    }
    // Parsed as long so that values with the high bit set (e.g. alpha FF) do not overflow
    int colorInt = (int) Long.parseLong(text.substring(1), 16);
    // Whether alpha is used depends only on length. Seven characters, "#" plus six digits, means
    // no alpha, so "#FF0000" is opaque and "#80FF0000" carries alpha. The int cast keeps the low
    // 32 bits, so an eight-digit value with the top bit set becomes negative. Non-hex digits make
    // Long.parseLong throw NumberFormatException.
    if (text.length() > 7)
    {
      // has alpha
      return new FevColor(colorInt,true);
    }
    else
    {
      return new FevColor(colorInt,false);
    }
  }

  /**
   * The leading run of digits and '.' is the number; everything after it must be a unit accepted
   * by getUnitMultiplier. "2fu" gives 32, "3c" gives 15, and "1.5c" gives 7 because the product is
   * truncated. A value that starts with anything else, a minus sign included, leaves the number
   * empty. Integer.parseInt then throws NumberFormatException rather than
   * FevGraphicLayoutParseException. A space after the number becomes part of the unit and is
   * rejected.
   */
  public int getIntValueFromText(String valueText) throws FevGraphicLayoutParseException
  {
    // Parse the number up to the first character that is not a digit; the rest is the unit.
    StringBuilder sb = new StringBuilder();
    int i = 0;
    for (i = 0; i<valueText.length(); i++)
    {
      char c = valueText.charAt(i);
      if (Character.isDigit(c)||c=='.')
      {
        sb.append(c);
        continue;
      }
      break;
    }
    String numberPart = sb.toString();
    String unitPart = "";
    if (i < valueText.length())
    {
      unitPart = valueText.substring(i);
    }

    int unitMultiplier = getUnitMultiplier(unitPart);
    if (numberPart.indexOf('.')>=0)
    {
      float f = Float.parseFloat(numberPart);
      return (int)(f*unitMultiplier);
    }
    int numberPartValue = Integer.parseInt(numberPart);
    return numberPartValue*unitMultiplier;
  }

  /**
   * Parses like getIntValueFromText but keeps the fraction: "1.5c" gives 7.5.
   */
  public float getFloatValueFromText(String valueText) throws FevGraphicLayoutParseException
  {
    StringBuilder sb = new StringBuilder();
    int i = 0;
    for (i = 0; i<valueText.length(); i++)
    {
      char c = valueText.charAt(i);
      if (Character.isDigit(c)||c=='.')
      {
        sb.append(c);
        continue;
      }
      break;
    }
    String numberPart = sb.toString();

    String unitPart = "";
    if (i < valueText.length())
    {
      unitPart = valueText.substring(i);
    }

    int unitMultiplier = getUnitMultiplier(unitPart);
    float f = Float.parseFloat(numberPart);
    return f*unitMultiplier;
  }

  /**
   * Only these exact strings are accepted; unit text is case sensitive and untrimmed.
   */
  public int getUnitMultiplier(String unitText) throws FevGraphicLayoutParseException
  {
    switch (unitText)
    {
      case "c":
        return 5;
      case "fu":
        return 16;
      case "":
        return 1;
    }
    throw new FevGraphicLayoutParseException("Invalid unit: " + unitText);
  }


  /**
   * The lookup walks up the container chain, so an inner definition shadows an outer one with the
   * same name.
   */
  protected String getVariableValue(String variableName)
  {
    /* if the variable is defined in our instance, get its value; otherwise, ask the parent
     * for the value. Variables are visible to the container that defines them and to the
     * containers nested within it.
     */

    String variableValue = variables.get(variableName);
    if (variableValue==null)
    {
      return getParentContainer().getVariableValue(variableName);
    }
    return variableValue;
  }

  /**************************************************************************************************************
   * Fields
   */

  private String containerName; // An optional name
  private int containerType;

  // TODO Make all these final. Then look to see how we can make those larger sections that can function as units for calculating size be individual components that are their own little widgets. Maybe we want to use the dynamic GDI for those components.
  private int specifiedWidth = -1;
  /**
   * Width and height count only when positive; -1 marks them as unspecified.
   */
  private int specifiedHeight = -1;
  private int buttonID = -1;
  private int justification = JUSTIFICATION_LEFT;
  private int orientation = ORIENTATION_VERTICAL;
  private String backgroundImageName = null;
  private FevSVGImage backgroundImage = null;
  private FevFill backgroundPaint = null;
  private FevStroke borderStroke = null;
  /**
   * (0,0) means square corners; getCornerRounding decodes the values.
   */
  private FevDimension cornerRounding = new FevDimension(0,0);
  private String specifiedFontName;
  private FevColor specifiedFontColor;
  private float specifiedFontScaleFactor;
  private int fontStyle = Font.PLAIN;
  private FevFont font = FevFont.getFormeverFont();
  private FevString text; // Unified text formatted in the single label fashion with embedded codes
  private int[] padding = {0,0,0,0}; // top, right, bottom, left paddings
  private int[] margin = {0,0,0,0}; // top, right, bottom, left margins
  protected Map<String,String> variables = new HashMap<>(); // variables defined in container
  protected Map<String,String> inheritedValues = new HashMap<>(); // attribute values passed down to sub containers


  // 0=top, 1=right, 2=bottom, 3=left
  private static final FevDimension DEFAULT_SIZE = new FevDimension(100, 100);
  public static final int TOP = 0;
  public static final int RIGHT = 1;
  public static final int BOTTOM = 2;
  public static final int LEFT = 3;

  public static final int CONTAINER_TYPE_GLOBAL = 0;
  public static final int CONTAINER_TYPE_WIDGET = 1;
  public static final int CONTAINER_TYPE_TEXT_BOX = 2;
  public static final int CONTAINER_TYPE_CONTAINER = 3;
  public static final int CONTAINER_TYPE_ICONIFIED = 4;
  public static final int CONTAINER_TYPE_OPEN = 5;
  public static final int CONTAINER_TYPE_BUTTON = 6;

  public static final int JUSTIFICATION_CENTER = 0;
  public static final int JUSTIFICATION_SPREAD = 1;
  public static final int JUSTIFICATION_LEFT = 2;
  public static final int JUSTIFICATION_RIGHT= 3;
  public static final int JUSTIFICATION_TOP= 4;
  public static final int JUSTIFICATION_BOTTOM= 5;

  public static final int ORIENTATION_VERTICAL= 0;
  public static final int ORIENTATION_HORIZONTAL = 1;



}
