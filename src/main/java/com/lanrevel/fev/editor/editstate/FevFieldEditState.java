/*
 * Holds the base edit state of a form field: cursor position, validity, selected range, bold,
 * italic and underline flags, insert mode and an input-method composed-text range. Instances are
 * handled as values, so each update method calls copy() and changes only the copy. Because
 * subclasses override copy() with their own type, these updates keep the subclass at run time.
 * write emits the version, the type and the common fields, then the subclass data from
 * writeSpecializedData. read or constructFevEditStateFromInputStream take the version and type,
 * then readData picks a layout by version before calling readSpecializedData.
 */
package com.lanrevel.fev.editor.editstate;

import com.lanrevel.fev.editor.stateful.FevAttributedString;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

public class FevFieldEditState extends FevObject {

   /**
    * Type tags are written after the version byte, and constructFevEditStateFromInputStream picks
    * the subclass from them.
    */
   static final public byte DEFAULT_EDIT_STATE_TYPE = 100;
   static final public byte DATE_EDIT_STATE_TYPE = 101;
   static final public byte VALUE_EDIT_STATE_TYPE = 102;
   static final public byte LIST_EDIT_STATE_TYPE = 103;
   static final public byte MULTI_LINE_EDIT_STATE_TYPE = 104;
   static final public byte REFERENCE_EDIT_STATE_TYPE = 105;
   static final public byte TIMESTAMP_EDIT_STATE_TYPE = 106;

   /**
    * These are the underline levels; toggleUnderline treats every value above OFF as on.
    */
   static final public int UNDERLINE_STATE_OFF = 0;
   static final public int UNDERLINE_STATE_SINGLE = 1;
   static final public int UNDERLINE_STATE_DOUBLE = 2;
   static final public int UNDERLINE_STATE_TROUBLE = 3;

  /**
   * This is the layout that write produces; readData accepts streams of versions 0 to 3.
   */
  protected static final int CURRENT_VERSION = 3;

  /**
   * While reading, this holds the stream version so subclasses can branch on it; it is reset to
   * CURRENT_VERSION once readData completes.
   */
  protected byte version = CURRENT_VERSION;

  protected int cursorPosition = 0;

  private byte type = DEFAULT_EDIT_STATE_TYPE;

  protected boolean valid = true;
  
   /**
    * A selection exists only while start and stop differ; equal values mark a plain cursor.
    */
   protected int selectedTextAreaStart;
   protected int selectedTextAreaStop;

   protected boolean bold = false;
   protected boolean italic = false;
   protected int underlineState = UNDERLINE_STATE_OFF;

   protected boolean insertMode = true;

   /**
    * Both composed-text bounds hold this sentinel when no input-method text is pending, and
    * hasComposedText checks only the start.
    */
   final static public int NO_COMPOSED_TEXT = -1;
   protected int composedTextStart = NO_COMPOSED_TEXT;
   protected int composedTextStop = NO_COMPOSED_TEXT;

   protected FevAttributedString composedText;

   protected void resetAttributeStates() {
      bold = false;
      italic = false;
      underlineState = UNDERLINE_STATE_OFF;
   }

   public boolean hasSelectedArea() {
      return selectedTextAreaStart != selectedTextAreaStop;
   }

  public FevFieldEditState(byte type) {
    this.type = type;
  }

  public FevFieldEditState() {
    this.type = DEFAULT_EDIT_STATE_TYPE;
    this.version = CURRENT_VERSION;
  }

  public FevFieldEditState(int cursorPosition) {
    this();
    this.cursorPosition = cursorPosition;
  }

  public FevFieldEditState(boolean valid) {
    this();
    this.valid = valid;
  }

  public byte getVersion() {
    return version;
  }

  public FevFieldEditState copy() {
    FevFieldEditState copyFieldEditState = new FevFieldEditState();
    copyFieldEditState.copyData(this);
    return copyFieldEditState;
  }

  /**
   * Copies every common field; subclass overloads call this first and then copy their own fields.
   * Reference fields such as composedText are shared with the source rather than duplicated.
   */
  protected void copyData(FevFieldEditState source) {
    this.type = source.type;
    this.cursorPosition = source.cursorPosition;
    this.version = source.version;
    this.valid = source.valid;

      selectedTextAreaStart = source.selectedTextAreaStart;
      selectedTextAreaStop = source.selectedTextAreaStop;

      bold = source.bold;
      italic = source.italic;
      underlineState = source.underlineState;

      insertMode = source.insertMode;

      composedTextStart = source.composedTextStart;
      composedTextStop = source.composedTextStop;
      composedText = source.composedText;
   }

  /**
   * Moving the cursor collapses the selection onto it. For example, moving to 7 leaves start and
   * stop at 7, so hasSelectedArea becomes false.
   */
  public FevFieldEditState updateCursorPosition(int updatedCursorPosition) {
    FevFieldEditState copy = copy();
    copy.cursorPosition = updatedCursorPosition;
    copy.selectedTextAreaStart = updatedCursorPosition;
    copy.selectedTextAreaStop = updatedCursorPosition;
     
    return copy;
  }

   public boolean isInsertMode() {
      return insertMode;
   }

   public boolean isBold() {
      return bold;
   }

   public boolean isItalic() {
      return italic;
   }

   public int getUnderlineState() {
      return underlineState;
   }

   public FevFieldEditState updateSelectedTextArea(int selectedTextAreaStart,
         int selectedTextAreaStop) {
      FevFieldEditState copy = copy();
      copy.selectedTextAreaStart = selectedTextAreaStart;
      copy.selectedTextAreaStop = selectedTextAreaStop;
      return copy;
   }

  public int getCursorPosition() {
    return cursorPosition;
  }

  /**
   * Any negative position counts as unset.
   */
  public boolean isUnsetCursorPosition() {
    return getCursorPosition() < 0;
  }

  public FevFieldEditState updateValidityFlag(boolean valid) {
    FevFieldEditState copy = copy();
    copy.valid = valid;
    return copy;
  }

   public FevFieldEditState updateInsertionMode(boolean insertMode) {
      FevFieldEditState copy = copy();
      copy.insertMode = insertMode;
      return copy;
   }

   public FevFieldEditState toggleInsertionMode() {
      FevFieldEditState copy = copy();
      copy.insertMode = !insertMode;
      return copy;
   }

   public FevFieldEditState setBold(boolean bold) {
      FevFieldEditState copy = copy();
      copy.bold = bold;
      return copy;
   }

   public FevFieldEditState setItalic(boolean italic) {
      FevFieldEditState copy = copy();
      copy.italic = italic;
      return copy;
   }

   public FevFieldEditState setUnderlineState(int underlineState) {
      FevFieldEditState copy = copy();
      copy.underlineState = underlineState;
      return copy;
   }

   public FevFieldEditState toggleBold() {
      FevFieldEditState copy = copy();
      copy.bold = !bold;
      return copy;
   }

   public FevFieldEditState toggleItalic() {
      FevFieldEditState copy = copy();
      copy.italic = !italic;
      return copy;
   }

   public FevFieldEditState setUnderline(int underlineState) {
      FevFieldEditState copy = copy();
      copy.underlineState = underlineState;
      return copy;
   }

   /**
    * Any active level turns underline off; for example, DOUBLE (2) becomes OFF. OFF becomes
    * SINGLE.
    */
   public FevFieldEditState toggleUnderline() {
      FevFieldEditState copy = copy();
      if (copy.underlineState > UNDERLINE_STATE_OFF) {
         copy.underlineState = UNDERLINE_STATE_OFF;
      } else {
         copy.underlineState = UNDERLINE_STATE_SINGLE;
      }

      return copy;
   }

   public boolean hasComposedText() {
      return composedTextStart != NO_COMPOSED_TEXT;
   }

   /**
    * The copy is made before the range check, and a start above the stop is reported through
    * Log.fatal.
    */
   public FevFieldEditState setComposedTextRange(int composedTextStart,
         int composedTextStop) {
      FevFieldEditState copy = copy();

      if (composedTextStart > composedTextStop) {
         Log.fatal("Invalid composed text range: [%d,%d]", composedTextStart,
               composedTextStop);
      }

      copy.composedTextStart = composedTextStart;
      copy.composedTextStop = composedTextStop;
      return copy;
   }
   
   public FevFieldEditState updateComposedText(FevAttributedString composedText) {
      FevFieldEditState copy = copy();
      
      copy.composedText = composedText;
      
      return copy;
   }
   
   public FevAttributedString getComposedText() {
      return composedText;
   }

   public FevFieldEditState removeComposedTextRange() {
      FevFieldEditState copy = copy();

      copy.composedTextStart = NO_COMPOSED_TEXT;
      copy.composedTextStop = NO_COMPOSED_TEXT;
      copy.composedText = null;      
      return copy;
   }

   public int getComposedTextStartIndex() {
      return composedTextStart;
   }

   /**
    * With no composed text both bounds are -1, giving a length of 0; a range of [3,8] gives 5.
    */
   public int getComposedTextLength() {
      return composedTextStop - composedTextStart;
   }

  public boolean isValid() {
    return valid;
  }
  
   public int getSelectedTextAreaStart() {
      return selectedTextAreaStart;
   }
   
   /**
    * Clears the selection by setting both bounds to 0 rather than to the cursor position.
    */
   public FevFieldEditState removeSelectTextArea() {
      FevFieldEditState copy = copy();
      copy.selectedTextAreaStart = 0;
      copy.selectedTextAreaStop = 0;
      return copy;
   }
   
   public int getSelectedTextAreaStop() {
      return selectedTextAreaStop;
   }
   
  /**
   * The field order here must match readData_V2_V3, which reads the current version.
   */
  public void write(FevOutputStream out) throws FevStreamException {
    out.writeByte(version);
    out.writeByte(type);
    out.writeInt(cursorPosition);
    out.writeBoolean(valid);

      out.writeInt(selectedTextAreaStart);
      out.writeInt(selectedTextAreaStop);

      out.writeBoolean(bold);
      out.writeBoolean(italic);
      out.writeInt(underlineState);

      out.writeBoolean(insertMode);

    writeSpecializedData(out);
  }

  public void writeSpecializedData(FevOutputStream out)
      throws FevStreamException {
    // child classes write their own data here
  }

  /**
   * Reads the header itself and overwrites type, so the stream must be positioned at the version
   * byte.
   */
  public void read(FevInputStream in) throws FevStreamException {
    version = in.readByte();
    type = in.readByte();

    readData(in);
  }

  /**
   * Expects version to be set already by read or constructFevEditStateFromInputStream, with the
   * stream positioned after the type byte. Versions 2 and 3 share the base layout. The subclass
   * read happens inside each branch while version still holds the stream value, which
   * FevMultiLineTextFieldEditState depends on.
   */
  public void readData(FevInputStream in) throws FevStreamException {
    switch (version) {
    case 0:
      readData_V0(in);
      break;

    case 1:
      readData_V1(in);
      break;

    case 2:
    case 3:
      readData_V2_V3(in);
      break;

    default:
      Log.fatal("Unknown version for FevFieldEditState. %d", version);
    }

    // Because of this reset, later writes use the current layout whatever version was read.
    version = CURRENT_VERSION; // set version to the current version on read
                               // success
  }

  /**
   * In the old layout a short cursor position is followed by a second short that is discarded,
   * then validity. Selection, styles and insert mode keep their defaults.
   */
  public void readData_V0(FevInputStream in) throws FevStreamException {
    short x = in.readShort();
    in.readShort(); // no y value anymore
    cursorPosition = x;

    valid = in.readBoolean();

    readSpecializedData(in);
  }

  /**
   * Reads the same base layout as version 0; only the subclass data read afterwards may differ.
   */
  public void readData_V1(FevInputStream in) throws FevStreamException {
    short x = in.readShort();
    in.readShort(); // no y value anymore

    cursorPosition = x;

    valid = in.readBoolean();

    readSpecializedData(in);
  }

  public void readData_V2_V3(FevInputStream in) throws FevStreamException {
    cursorPosition = in.readInt();
    valid = in.readBoolean();

      selectedTextAreaStart = in.readInt();
      selectedTextAreaStop = in.readInt();

      bold = in.readBoolean();
      italic = in.readBoolean();
      underlineState = in.readInt();

      insertMode = in.readBoolean();

    readSpecializedData(in);
  }

  public void readSpecializedData(FevInputStream in) throws FevStreamException {
    // child classes read their own data here
  }

  /**
   * Reads the version and type bytes, creates the matching subclass and fills it through readData.
   * A type with no case here, including REFERENCE_EDIT_STATE_TYPE, goes to Log.fatal, and the
   * method returns null if that call returns.
   */
  public static FevFieldEditState constructFevEditStateFromInputStream(
      FevInputStream in) throws FevStreamException {

    byte version = in.readByte();
    int type = in.readByte();

    switch (type) {

    case DEFAULT_EDIT_STATE_TYPE: {
      FevFieldEditState defaultFieldEditState = new FevFieldEditState();
      defaultFieldEditState.version = version;
      defaultFieldEditState.readData(in);
      return defaultFieldEditState;
    }

    case DATE_EDIT_STATE_TYPE: {
      FevDateFieldEditState dateEditState = new FevDateFieldEditState();
      dateEditState.version = version;
      dateEditState.readData(in);
      return dateEditState;
    }

    case VALUE_EDIT_STATE_TYPE: {
      FevValueFieldEditState valueEditState = new FevValueFieldEditState();
      valueEditState.version = version;
      valueEditState.readData(in);
      return valueEditState;
    }

    case LIST_EDIT_STATE_TYPE: {
      FevListFieldEditState listEditState = new FevListFieldEditState();
      listEditState.version = version;
      listEditState.readData(in);
      return listEditState;
    }

    case MULTI_LINE_EDIT_STATE_TYPE: {
      FevMultiLineTextFieldEditState multiLineTextFieldEditState = new FevMultiLineTextFieldEditState();
      multiLineTextFieldEditState.version = version;
      multiLineTextFieldEditState.readData(in);
      return multiLineTextFieldEditState;
    }
    
    case TIMESTAMP_EDIT_STATE_TYPE: {
      FevTimestampFieldEditState timestampFieldEditState = new FevTimestampFieldEditState();
      timestampFieldEditState.version = version;
      timestampFieldEditState.readData(in);
      return timestampFieldEditState;           
    }

    default:
      Log.fatal("Unknown edit state type: %d", type);
    }

    return null;
  }

  /**
   * Shows only the cursor position, for example (12).
   */
  public String toString() {
    return String.format("(%d)", cursorPosition);
  }
}
