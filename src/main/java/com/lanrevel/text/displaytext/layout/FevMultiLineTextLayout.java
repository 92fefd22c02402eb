package com.lanrevel.text.displaytext.layout;

import com.lanrevel.fev.editor.stateful.FevStatefulAttributedText;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.awt.Shape;
import java.awt.font.TextHitInfo;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 Takes an FevStatefulAttributedText and passes all layout requests on to it.
 */
public class FevMultiLineTextLayout extends FevTextLayout {
  /**
   * Every layout, hit-testing and drawing request is delegated to this object.
   */
  private FevStatefulAttributedText statefulAttributedText;
  /**
   * Only returned by getBaseFont; the layout itself never uses it.
   */
  private FevFont baseFont;

  /**
   * Constructor which takes an FevStatefulAttributedText to do the layout.
   * 
   * @param statefulAttributedText  The FevStatefulAttributedText which does the
   * work of laying out the text and provides the interface for handling user
   * input.
   */
  public FevMultiLineTextLayout(FevStatefulAttributedText
      statefulAttributedText, FevFont baseFont) {
    this.statefulAttributedText=statefulAttributedText;
    this.baseFont=baseFont;
  }

  /**
   * @return  the number of lines in this layout
   */
  public int getNumberLines() {
    // Line breaking belongs to the stateful text, so this count follows its current content.
    return statefulAttributedText.getNumberLines();
  }

  /**
   * Returns the rectangle surrounding the layout.
   * 
   * @return  the java.awt.geom.Rectangle2D surrounding the layout.
   */
  @Override
  public Rectangle2D getBoundingRectangle() {
    return statefulAttributedText.getBoundingRectangle();
  }

  /**
   * @return  the FevFont used as the base font in this layout.
   */
  public FevFont getBaseFont() {
    return baseFont;
  }

  /**
   * Returns the number of horizontal pixels for the layout.
   * 
   * @return The number of horizontal pixels for the layout
   */
  private int getWidthInPixels() {
    return statefulAttributedText.getWidthInPixels();
  }

  /**
   * Returns the Shape describing the cursor at the corresponding character
   * position.
   * 
   * @param cursorCharacterPosition The character position of the cursor
   */
  @Override
  public Shape getCursorShape(int cursorCharacterPosition) {
    return statefulAttributedText.getCursorShape(cursorCharacterPosition);
  }

  /**
   * Returns the height from the top of MultiLine Layout for the top of the
   * specified line.
   * 
   * @param lineIndex The index for the line.
   * @return Height in pixels for the top of the specified line
   */
  public float getStartingHeightOfLine(int lineIndex) {
    return statefulAttributedText.getStartingHeightOfLine(lineIndex);
  }

  /**
   * For the corresponding insertionPosition, get the line number on which the
   * insertion point will be located.
   * 
   * @param insertionPosition The insertion position in characters
   * @return  The line on which the insertion point occurs
   */
  public int getLineNumberOfInsertionPosition(int insertionPosition) {
    // The returned line index can be passed to getStartingHeightOfLine to find where the insertion
    // point's line begins.
    return statefulAttributedText.getLineNumberOfInsertionPosition(
        insertionPosition);
  }
 
  /**
   * Returns the array of fevPair indicating, for each line, the starting
   * character position of each line.
   * 
   * @return  An ArrayList of FevPairs, one per line
   */
  public ArrayList<FevPair<Integer, Integer>> getStartingCharacterPositions() {
    return statefulAttributedText.getStartingCharacterPositions();
  }
  
  /**
   * Returns a shape representing the highlighted selected text area.  This is
   * required because selected text occurs across many lines.
   * 
   * @param startIndex The start index of the selected text area.
   * @param stopIndex The stop index of the selected text area.
   * @return A java.awt.Shape covering the selected text area
   */
  @Override
  public Shape getSelectedTextAreaShape(int startIndex,  int stopIndex) {
    return statefulAttributedText.getSelectedTextAreaShape(startIndex, stopIndex);
  }

  // This method must be overridden to satisfy inheritance.  However, before a
  // multi line string can be drawn, the specific startingHeight must be known
  // (which can not be done without a line number being passed in). Therefore,
  // this can never be validly called.
  @Override
  public float getBaseline() {
    // Multi-line text has no single baseline; the return value only satisfies the signature and
    // carries no position.
    Log.fatal("Method getBaseline should not be called on FevMultiLineTextLayout");
    return 0.0f;
  }

  /**
   * Passes up a request to get a TextHitInfo mapping from a point to an index
   * in the collection of multi-line text.
   * 
   * @param mousePoint  an FevPoint containing the user's mouse x-y location
   * @return  An TextHitInfo which maps the mouse to the AttributedString
   */
  @Override
  public TextHitInfo getTextHitInfo(FevPoint mousePoint) {
    return statefulAttributedText.getTextHitInfo(mousePoint);
  }

  /**
   * Passes up a request to get a point corresponding to a particular
   * insertionPoint.
   * 
   * @param insertionPosition The character position to be drawn
   * @return  an FevPoint corresponding to the found position.
   */
  @Override
  public FevPoint getPointFromInsertionPosition(int insertionPosition) {
    return statefulAttributedText.getPointFromInsertionPosition(
        insertionPosition);
  }

  public void draw(FevG2D g2D) {
    // Nothing is drawn here; the line range and base position must be supplied through the
    // five-argument draw.
    Log.fatal("Draw without line numbers should not be called on FevMultiLineTextLayout.");
  }
  
  /**
   * Passes up a call to draw the multi-line text at baseX baseY.  Nothing is
   * drawn when the text is empty.
   * 
   * @param g2D The FevG2D to be drawn to.
   * @param firstLine The first line to draw
   * @param lastLine The last line to draw
   * @param baseX The x position on g2D to draw the left hand side.
   * @param baseY The y position on g2D to draw the text.
   */
  public void draw(FevG2D g2D, int firstLine, int lastLine, float baseX,
      float baseY) {
    // Empty text is never passed on, so the delegate is only asked to draw when there is at least
    // one character.
    if (statefulAttributedText.getAttributedText().length() == 0)
      return;
    statefulAttributedText.draw(g2D, firstLine, lastLine, baseX, baseY);
  }
}
