/*
 * Holds a reference to a field in a form as clipboard data: the form type, a database state and a
 * field index. encodeToFevString joins them as "formType^dbState^fieldIndex", and the second
 * constructor splits that text at the first two carets. Splitting by caret position means neither
 * formType nor the encoded database state may contain a caret.
 */
package com.lanrevel.fevgdi.clipboard;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;

public class FevGraphicsClipboardMember extends FevObject {
  public static final int GRAPHIC_SOURCE_WHOLE_FORM = 0;
  public static final int GRAPHIC_SOURCE_REPORT_PAGE = 1;
  public static final int GRAPHIC_SOURCE_REPORT_BLOCK = 2;

  private FevString formType;
  private FevDBState dbState;
  private int fieldIndex;  
  
  
  public FevGraphicsClipboardMember(FevString formType, FevDBState dbState, int fieldIndex) {
    this.formType = formType;
    this.dbState = dbState;
    this.fieldIndex = fieldIndex;
  }
  /**
   * For example, type "Invoice", an encoded state S and index 7 give "Invoice^S^7".
   */
  public FevString encodeToFevString() {

    return formType.concat(FevChar.CARET)
       .concat(dbState.encodeToFevString())
      .concat(FevChar.CARET)
      .concat(new FevString(fieldIndex));
  }
  
  public FevGraphicsClipboardMember(FevString encodedClipboardMemberString) {
    
    int caretIndex = encodedClipboardMemberString.indexOf(FevChar.CARET);
    this.formType = encodedClipboardMemberString.substring(0, caretIndex);
    int secondCaretIndex = encodedClipboardMemberString.indexOf(FevChar.CARET, caretIndex + 1);
    // The database state is the text between the first and second carets, decoded by FevDBState.
    FevString encodedDBState = encodedClipboardMemberString.substring(caretIndex + 1, secondCaretIndex);
    dbState = new FevDBState(encodedDBState);
    // Everything after the second caret is parsed as a decimal int, so a non-numeric tail makes
    // Integer.valueOf throw NumberFormatException.
    fieldIndex = Integer.valueOf(encodedClipboardMemberString.substring(secondCaretIndex + 1).toString());
  }

  
}
