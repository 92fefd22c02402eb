/*
 * Defines a masked entry field for 16-character keys shown as four hyphen-separated groups of
 * four, following the single mask XXXX-XXXX-XXXX-XXXX. Each typed character is checked at the
 * cursor's data position. Easily confused characters (O, 0, 1, I, J) are refused, lower-case
 * letters are raised to upper case, and letters or localized digits from message text are
 * accepted. Data and display cursor positions are converted by adding one slot per completed group
 * of four, and the sub-component lookup and the home and end positions rely on that mapping. Apart
 * from the version switch, nothing specialized is streamed.
 */
package com.lanrevel.fev.editor.editspec.masked;

import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevActivationKeyEditSpec extends FevMaskedEditSpec {
  private static final byte      CURRENT_ACTIVATION_KEY_EDIT_SPEC_VERSION = 0;
  /**
   * The only mask: X marks each of the 16 data positions, and hyphens sit at display positions 4,
   * 9 and 14.
   */
  private static final FevString internalMask                             = new FevString("XXXX-XXXX-XXXX-XXXX");
  /**
   * The static block fills this with the single mask. The constructor, getInternalMaskStrings and
   * the position lookups all share it, so it holds one entry.
   */
  private static final ArrayList<FevString> internalMasks = new ArrayList<>();
  public static final FevChar CODE_SUB_COMPONENT_SEPARATOR = FevChar.MASK_MINUS;
  private static final FevColor VALID_DATA_POSITION_COLOR = FevColor.Color_Fev_DarkGreen;
  private static final FevColor INVALID_DATA_POSITION_COLOR = FevColor.Color_Fev_Red;

  static {
    internalMasks.add(internalMask);
  }

  public FevActivationKeyEditSpec() {
    super(3008, internalMasks);
    setVersion(CURRENT_ACTIVATION_KEY_EDIT_SPEC_VERSION);
  }

  public FevChar[] getLegalPunctuationCharacters() {
    FevChar[] noLegalPunctuationCharacters = new FevChar[0];
    return noLegalPunctuationCharacters;
  }

  public FevDimension getDataSizeInCharacters() {
    FevDimension dataSize = new FevDimension(16, 1);
    return dataSize;
  }

  public FevDimension getDisplaySizeInCharacters() {
    FevDimension displaySize = new FevDimension(19, 1);
    return displaySize;
  }

  public FevDimension getMaximumDisplaySizeInPixels(FevFont font) {
    // Worst-case width is 16 of the widest upper-case letters plus the 3 hyphens, and the field is
    // one text row tall.
    FevDimension maximumDisplaySize = new FevDimension(font.getMaximumUpperCaseLetterWidth() * 16 + 3 * font.getMinusWidth(), font.getHeight());
    return maximumDisplaySize;
  }

  public boolean usesMaskForDataEntry() {
    return true;
  }
  
  public FevChar isLegalMaskControlledCharacter(FevChar inputChar, FevStatefulText statefulText) {
    // The cursor position is treated as a data position from 0 to 15 and converted to a display
    // position before the mask is indexed.
    int dataPosition = statefulText.getCursorPosition();
    FevChar testChar = inputChar.toUpperCase();
    // The check uses the upper-cased copy, so lower-case o, i and j are refused as well.
    if (testChar.equals(new FevChar('O')) ||
        testChar.equals(new FevChar('0')) ||
        testChar.equals(new FevChar('1')) ||
        testChar.equals(new FevChar('I')) ||
        testChar.equals(new FevChar('J'))) {
      return null;
    }
    // For example, data position 5 maps to display position 6, which is an X, so the input is
    // checked as data.
    int maskPosition = getDisplayCursorPositionFromDataCursorPosition(dataPosition);
    FevChar maskChar = internalMask.charAt(maskPosition);
    if (isInternalMaskCharData(maskChar)) {  // Only data positions of the mask accept input, never the hyphen separators
      FevString upperCaseLetters = FevLayoutScriptManager.getMessageText("EditSpecMessages", "UpperCaseLetters");
      // The lookup uses the input as typed, not the upper-cased copy, so lower-case input falls
      // through to the next list.
      int index = upperCaseLetters.indexOf(inputChar);
      if (index != -1) {
        return inputChar;
      } else {
        FevString lowerCaseLetters = FevLayoutScriptManager.getMessageText("EditSpecMessages", "LowerCaseLetters");
        index = lowerCaseLetters.indexOf(inputChar);
        if (index != -1) {
          return inputChar.toUpperCase(); // Translate from lower case to upper case
        }  else {
          // Digits are looked up in a separate message set, after the excluded characters have
          // already been removed above.
          FevString localizedDigits = FevLayoutScriptManager.getMessageText("ValueEditSpecMessages", "localized digits");
          index = localizedDigits.indexOf(inputChar);
          if (index != -1) {
            return inputChar;
          } else {
            // Any character found in none of the three lists is refused by returning null.
            return null;
          }
        }
      }
    } else {
      // Reached if the mapped display position lands on a mask character other than X, such as a
      // hyphen.
      Log.fatal("Invalid character in code mask - not an 'A'. Mask char: %s", maskChar);
      return null;
    }
  }
  
  public boolean textIsLegal(FevString text) {
    return true;
  }

  public ArrayList<FevString> getInternalMaskStrings() {
    return internalMasks;
  }

  public ArrayList<FevString> getLocalizedMaskStrings() {
    // Internal and localized mask characters are read in pairs, so each internal letter or number
    // character can be swapped for its localized form; positions matching neither are kept as they
    // are.
    FevChar internalLetterMaskChar = FevLayoutScriptManager.getInternalMessageText("EditSpecMessages", "letter mask char").charAt(0);
    FevChar internalNumberMaskChar = FevLayoutScriptManager.getInternalMessageText("EditSpecMessages", "number mask char").charAt(0);
    FevChar localizedLetterMaskChar = FevLayoutScriptManager.getMessageText("EditSpecMessages", "letter mask char").charAt(0);
    FevChar localizedNumberMaskChar = FevLayoutScriptManager.getMessageText("EditSpecMessages", "number mask char").charAt(0);
    ArrayList<FevString> localizedMasks = new ArrayList<FevString>();
    for (int maskIndex = 0; maskIndex < internalMasks.size(); maskIndex++) {
      FevString mask = internalMasks.get(maskIndex);
      FevString localizedMask = mask.replace(internalLetterMaskChar, localizedLetterMaskChar);
      localizedMask = localizedMask.replace(internalNumberMaskChar, localizedNumberMaskChar);
      localizedMasks.add(localizedMask);
    }
    return localizedMasks;
  }
  
  public boolean isInternalMaskCharData(FevChar internalMaskChar) {
    return internalMaskChar.equals(new FevChar('X'));
  }

  public int getMinimumNumberOfDataCharacters() {
    return 16;
  }

  public boolean addLettersAndDigitsToLegalCharacters() {
    return false; // Don't want the default behavior here
  }

  public FevColor getValidDataPositionColor() {
    return VALID_DATA_POSITION_COLOR;
  }
  
  public FevColor getInvalidDataPositionColor() {
    return INVALID_DATA_POSITION_COLOR;
  }

  protected FevPoint getDataSubComponentInfoFromDisplayPosition(int displayPosition) {
    int length = 0;
    for (int subComponentIndex = 0; subComponentIndex < internalMasks.size(); subComponentIndex++) {
      int subComponentDisplayLength = internalMasks.get(subComponentIndex).length();
      // With the single 19-character mask, every display position from 0 to 18 falls in
      // sub-component 0, and it is converted to a data position before the component info is
      // looked up.
      if (displayPosition < length + subComponentDisplayLength) { // We are in this component
        int subComponentDisplayOffset = displayPosition - length;
        int dataPosition = getDataPositionFromDisplayInfo(subComponentIndex, subComponentDisplayOffset);
        return getDataSubComponentInfoFromDataPosition(dataPosition); // Get the component and offset info from the data position
      } else { // Not in this component - accumulate size and move to the next one
        // Adds the component's width plus one separator before testing the next component; with
        // one mask this branch is reached only for positions past 18.
        length += subComponentDisplayLength + 1;  // 1 for the hyphen separator
      }
    }
    // Positions beyond every component end up here and yield null.
    Log.fatal("Could not find sub component index for data position: %d", displayPosition);
    return null;
  }
  
  public int getDisplayCursorPositionFromDataCursorPosition(int dataPosition) {
    // Adds one display slot per completed group of four: data 4 maps to display 5, just past the
    // first hyphen, and data 15 maps to display 18, the end position.
    return dataPosition + dataPosition / 4; // To account for the inserted hyphens
  }
  
  public int getDataCursorPositionFromDisplayCursorPosition(int subComponentIndex, int offset) {
    // Each group spans 5 display slots (four characters plus a hyphen), so group 1 at offset 1
    // gives display position 6.
    int displayPosition = subComponentIndex * 5 + offset;
    // Inverts the forward mapping by trying all 16 data positions, e.g. display 6 gives i = 5,
    // since 5 + 5/4 = 6. The hyphen positions 4, 9 and 14 have no match and fall through to the
    // fatal log, which returns -1.
    for (int i=0; i < 16; i++) {
      if (i + i/4 == displayPosition) { // i/4 accounts for hyphen insertion
        return i;
      }
    }
    Log.fatal("Display position out of activation key bounds. %d", displayPosition);
    return -1;
  }

  protected int getHomeDisplayCursorPosition() {
    return 0;
  }

  protected int getEndDisplayCursorPosition() {
    // Display position of the last data character: data position 15 plus the three hyphens before
    // it.
    return 18;
  }
  
  public void writeSpecializedData(FevOutputStream out) throws FevStreamException {
    // Nothing to write
  }

  //----------------- Reading Data -----------------

  public void readSpecializedData(FevInputStream in) throws FevStreamException {
    byte version = getVersion();
    // Only version 0 is known; any other stored version is logged as fatal and nothing is read.
    switch (version) {
      case 0:
        readSpecializedData_V0(in);
        break;
      default:
        Log.fatal("Invalid version for FevActivationKeyEditSpec: %d", version);
        break;
    }
  }
  
  public void readSpecializedData_V0(FevInputStream in) throws FevStreamException {
    // Nothing to read
  }

}
