/*
 * Represents one table-of-contents entry: a form code, a form type, a description text block and
 * an integer type code that starts as TOC_TYPE_UNSET. getColorIndex turns the type code into a
 * small color index. compareTo orders entries by lower-cased form code, and FevDisplayListTOC.sort
 * depends on that ordering. write emits only the form code and description, so a member rebuilt by
 * the stream factory has no form type and an unset type code.
 */
package com.lanrevel.fevgdi.displaylist;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

public class FevDisplayListTOCMember implements FevStreamable, Comparable {
  public static final int TOC_TYPE_UNSET = 0;
  public static final int TOC_TYPE_ENTITY = 1;
  public static final int TOC_TYPE_TRANSACTION = 2;
  public static final int TOC_TYPE_GL_ACCOUNT_SPECIAL_ROLE = 3; 
  public static final int TOC_TYPE_ORGANIZATION  = 4;

  private FevString formCode;
  private FevString formType;
  private FevTextBlock descriptionTextBlock;
  private int tocType = TOC_TYPE_UNSET;
  
  /**
   * Used only by the stream factory, which fills the fields through read right after construction.
   */
  private FevDisplayListTOCMember() {
    // for object streaming
  }
  
  public FevDisplayListTOCMember(FevString formCode, FevString formType, FevTextBlock descriptionTextBlock) {
    this.formCode = formCode;
    this.formType = formType;
    this.descriptionTextBlock = descriptionTextBlock;
  }
  
  
  public int getTocType() { return tocType; }
  /**
   * Entity and unset both map to 0, special-role GL accounts and organizations share 1, and
   * transactions map to 2; any other code goes to Log.fatal, and -1 is returned if that call comes
   * back.
   */
  public int getColorIndex() { 
    switch(tocType) {
      case TOC_TYPE_ENTITY : return 0;
      case TOC_TYPE_GL_ACCOUNT_SPECIAL_ROLE : return 1;
      case TOC_TYPE_TRANSACTION : return 2;
      case TOC_TYPE_ORGANIZATION : return 1;
      case TOC_TYPE_UNSET : return 0;
      default: Log.fatal("Unknown TOC type: %d", tocType); 
    }
    return -1; 
  }
  public void setTocType(int tocType) { this.tocType = tocType; }
  public FevString getFormCode() {    return formCode;  }
  public FevString getFormType() {    return formType;  }
  public FevTextBlock getDescriptionTextBlock() {    return descriptionTextBlock;  }

  /**
   * Both form codes are lower-cased, so "abc" and "ABC" compare equal and keep their relative
   * order under Collections.sort, which is stable. A non-member argument is reported through
   * Log.fatal before the cast.
   */
  public int compareTo(Object o) {
    if (!(o instanceof FevDisplayListTOCMember)) Log.fatal("Expecting FevDisplayListTOCMember. Found: %s", o.getClass());
    FevDisplayListTOCMember tocMember = (FevDisplayListTOCMember) o;
    FevString formCodeLowerCase = formCode.toLowerCase();
    return formCodeLowerCase.compareTo(tocMember.getFormCode().toLowerCase());
  }

  public void write(FevOutputStream out) throws FevStreamException {
    formCode.write(out);
    descriptionTextBlock.write(out);
  }

  /**
   * Fields must be consumed in exactly the order write produced them, form code first and then the
   * description block.
   */
  public void read(FevInputStream in) throws FevStreamException {
    formCode = FevString.constructFevStringFromInputStream(in);
    descriptionTextBlock = FevTextBlock.constructFevTextBlockFromInputStream(in, null);
  }

  public static FevDisplayListTOCMember constructFevDisplayListTOCMemberFromInputStream(FevInputStream in) throws FevStreamException {
    FevDisplayListTOCMember tocMember = new FevDisplayListTOCMember();
    tocMember.read(in);
    return tocMember;
  }

}
