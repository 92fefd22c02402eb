/*
 * Holds the edit state of a multi-line text field, adding the first visible line and the current
 * font to the base state. Updates return changed copies whose copyData overload shares the font
 * reference. getAttributes starts from the font's attribute map and applies the bold, italic and
 * underline state on top. The subclass data is framed by two markers. readSpecializedData chooses
 * a layout from the stream version, which readData has not yet reset.
 */
package com.lanrevel.fev.editor.editstate;

import com.lanrevel.fev.editor.stateful.FevAttributeMap;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.util.Log;

public class FevMultiLineTextFieldEditState extends FevFieldEditState {

  private int firstVisibleLine;
  /**
   * Starts as FevFont.getDefaultFont(), which also covers stream layouts that hold no font.
   */
  private FevFont currentFont = FevFont.getDefaultFont();

  /**
   * Used by copy(); the font keeps its default until copyData replaces it.
   */
  protected FevMultiLineTextFieldEditState() {
    super(FevFieldEditState.MULTI_LINE_EDIT_STATE_TYPE);
  }

  /**
   * A null font is reported through Log.fatal.
   */
  public FevMultiLineTextFieldEditState(FevFont currentFont) {
    this();
    if (currentFont == null) {
      Log
          .fatal("Cannot create FevMultiLineTextFieldEditState with null current font");
    }
    this.currentFont = currentFont;
  }

  public FevMultiLineTextFieldEditState(int cursorPosition,
      FevFont currentFont) {
    this(currentFont);

    this.cursorPosition = cursorPosition;
  }

  public FevMultiLineTextFieldEditState updateValidityFlag(boolean valid) {
    FevMultiLineTextFieldEditState copy = copy();
    copy.valid = valid;
    return copy;
  }

  public FevMultiLineTextFieldEditState toggleInsertionMode() {
    FevMultiLineTextFieldEditState copy = copy();
    copy.insertMode = !insertMode;
    return copy;
  }

  /**
   * Collapses the selection onto this state's cursor position, unlike removeSelectTextArea in the
   * base, which sets both bounds to 0.
   */
  public FevMultiLineTextFieldEditState removeSelectedTextArea() {
    FevMultiLineTextFieldEditState copy = copy();
    copy.selectedTextAreaStart = getCursorPosition();
    copy.selectedTextAreaStop = getCursorPosition();
    return copy;
  }

  public FevMultiLineTextFieldEditState updateSelectedTextArea(
      int selectedTextAreaStart, int selectedTextAreaStop) {
    FevMultiLineTextFieldEditState copy = copy();
    copy.selectedTextAreaStart = selectedTextAreaStart;
    copy.selectedTextAreaStop = selectedTextAreaStop;
    return copy;
  }

  /**
   * Leaves the selection untouched and clears bold, italic and underline on the copy.
   */
  public FevMultiLineTextFieldEditState updateCursorPosition(
      int updatedCursorPosition) {
    FevMultiLineTextFieldEditState copy = copy();
    copy.cursorPosition = updatedCursorPosition;
    copy.resetAttributeStates();
    return copy;
  }

  public FevMultiLineTextFieldEditState updateFirstVisibleLine(
      int firstVisibleLine) {
    FevMultiLineTextFieldEditState copy = copy();
    copy.firstVisibleLine = firstVisibleLine;
    return copy;
  }

  public FevMultiLineTextFieldEditState updateCurrentFont(FevFont currentFont) {
    FevMultiLineTextFieldEditState copy = copy();
    copy.currentFont = currentFont;
    return copy;
  }

  public FevMultiLineTextFieldEditState copy() {
    FevMultiLineTextFieldEditState copyEditState = new FevMultiLineTextFieldEditState();
    copyEditState.copyData(this);
    return copyEditState;
  }

  protected void copyData(FevMultiLineTextFieldEditState source) {
    super.copyData(source);

    firstVisibleLine = source.firstVisibleLine;
    currentFont = source.currentFont;
  }

  public FevAttributeMap getAttributes() {
    FevAttributeMap map = currentFont.getAttributeObjectMap();
    map = updateAttributeMapWithState(map);
    return map;
  }

  /**
   * Each active style calls the matching toggle method on the map once. Any underline level other
   * than OFF, for example DOUBLE, leads to a single toggleUnderline call.
   */
  public FevAttributeMap updateAttributeMapWithState(FevAttributeMap map) {
    if (isBold())
      map = map.toggleBold();
    if (isItalic())
      map = map.toggleItalic();

    int underlineState = getUnderlineState();

    if (underlineState != UNDERLINE_STATE_OFF)
      map = map.toggleUnderline();

    return map;
  }

  public int getFirstVisibleLine() {
    return firstVisibleLine;
  }

  public FevFont getCurrentFont() {
    return currentFont;
  }

  /**
   * Markers 12010 and 12011 surround the data so readSpecializedData_V3 can check the framing;
   * version 3 reads this layout.
   */
  public void writeSpecializedData(FevOutputStream out)
      throws FevStreamException {
    out.writeMarker((short) 12010);

    out.writeInt(firstVisibleLine);

    currentFont.write(out);

    out.writeMarker((short) 12011);
  }

  public void readSpecializedData(FevInputStream in) throws FevStreamException {
    switch (getVersion()) {
    case 0:
      readSpecializedData_V0(in);
      break;

    case 1:
      readSpecializedData_V1(in);
      break;

    case 2:
      readSpecializedData_V2(in);
      break;

    case 3:
      readSpecializedData_V3(in);
      break;

    default:
      Log.fatal("Unknown version: %d", getVersion());
    }

    // Repeats the reset that readData does, because the version switch above needed the stream
    // value.
    version = FevFieldEditState.CURRENT_VERSION;
  }

  public void readSpecializedData_V0(FevInputStream in)
      throws FevStreamException {
    currentFont = FevFont.getDefaultFont();
  }

  public void readSpecializedData_V1(FevInputStream in)
      throws FevStreamException {
    in.readBoolean(); // skip obsolete flag

    currentFont = FevFont.getDefaultFont();
  }

  /**
   * Version 2 data holds three booleans and an int that are read and dropped; the font and first
   * visible line keep their current values.
   */
  public void readSpecializedData_V2(FevInputStream in)
      throws FevStreamException {
    in.readMarker((short) 12010);

    // skip obsolete values
    in.readBoolean();
    in.readBoolean();
    in.readBoolean();

    in.readInt();

    in.readMarker((short) 12011);
  }

  public void readSpecializedData_V3(FevInputStream in)
      throws FevStreamException {
    in.readMarker((short) 12010);

    firstVisibleLine = in.readInt();

    currentFont = FevFont.constructFevFontFromInputStream(in);

    in.readMarker((short) 12011);
  }
}
