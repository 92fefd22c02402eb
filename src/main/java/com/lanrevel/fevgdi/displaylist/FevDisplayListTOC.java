/*
 * Holds an ordered list of table-of-contents members and looks them up by position or by form
 * code. Each member pairs a form code and form type with a description text block. addMember
 * appends to the list, and sort reorders it by each member's case-insensitive form code, so any
 * index obtained earlier may point to a different member afterwards. Two maps keyed by TOC index
 * hold per-form sort orders and selections; only the getters and setters reach them, and write and
 * read leave them alone. Streaming writes a member count followed by each member, and read
 * rebuilds the list in that same order.
 */
package com.lanrevel.fevgdi.displaylist;

import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class FevDisplayListTOC implements FevStreamable {
  private ArrayList<FevDisplayListTOCMember> TOC;
  private HashMap<Integer, ArrayList<Integer>> sortOrders = new HashMap<>();  // when not NULL, caches the sortOrders for each
                                            // Fev Form... the key is the TOC index
                                            // this information is built on demand and not
                                            // streamed
  private HashMap<Integer, ArrayList<Boolean>> selections = new HashMap<>();  // when not NULL, caches the selections for each
                                            // Fev Form... the key is the TOC index
                                            // this information is built on demand and not
                                            // streamed

  public FevDisplayListTOC() {
    TOC = new ArrayList<>();
  }

  public void addMember(FevString formCode, FevString formType, FevTextBlock description) {
    TOC.add(new FevDisplayListTOCMember(formCode, formType, description));
  }
  
  public int size() {
    return TOC.size();
  }
  
  public void sort() {
    Collections.sort(TOC);
  }

  public HashMap<Integer, ArrayList<Integer>> getSortOrders() {
    return sortOrders;
  }

  public void setSortOrders(HashMap<Integer, ArrayList<Integer>> sortOrders) {
    this.sortOrders = sortOrders;
  }

  public HashMap<Integer, ArrayList<Boolean>> getSelections() {
    return selections;
  }

  public void setSelections(HashMap<Integer, ArrayList<Boolean>> selections) {
    this.selections = selections;
  }

  /**
   * Scans the list in its current order and returns the first index whose form code matches by
   * FevString.equals, not the lower-cased comparison that sort uses; an empty list or no match
   * gives -1.
   */
  public int getIndexFromFormCode(FevString formCode) {
    for (int i = 0; i < TOC.size(); i++) {
      if (TOC.get(i).getFormCode().equals(formCode)) return i;
    }
    return -1;
  }
  
  public FevDisplayListTOCMember getTOCMember(int memberIndex) {
    return TOC.get(memberIndex);
  }
  
  public FevTextBlock getDescriptionTextBlock(int i) {
    return TOC.get(i).getDescriptionTextBlock();
  }
  
  public FevString getFormCode(int i) { return TOC.get(i).getFormCode(); }
  
  public FevString getFormType(int i) { return TOC.get(i).getFormType(); }

  public void write(FevOutputStream out) throws FevStreamException {
    int numberMembers = TOC.size();
    // The count is written first so that read knows how many members follow before it starts
    // constructing them.
    out.writeInt(numberMembers);
    for (int member = 0; member < numberMembers; member++) { TOC.get(member).write(out); }
  }

  /**
   * Returns the largest description width in pixels over all members, and 0 for an empty list; the
   * panel argument is not consulted. For example, blocks 120, 340 and 90 pixels wide give 340.
   */
  public int getRequiredPanelWidth(FevPanel p) {
    int width = 0;
    for (FevDisplayListTOCMember f : TOC) {
      FevTextBlock descriptionTextBlock = f.getDescriptionTextBlock();
      int blockWidth = descriptionTextBlock.getSizeInPixels().getWidth();
      width = Math.max(width, blockWidth);
    }
    return width;
  }

  /**
   * Replaces the list instead of appending to it, so reading into a populated TOC discards its
   * current members; the cached sort-order and selection maps are left untouched.
   */
  public void read(FevInputStream in) throws FevStreamException {
    int numberMembers = in.readInt();
    TOC = new ArrayList<>();
    for (int member = 0; member < numberMembers; member++) {
      FevDisplayListTOCMember tocMember = FevDisplayListTOCMember.constructFevDisplayListTOCMemberFromInputStream(in);
      TOC.add(tocMember);
    }
  }

  public static FevDisplayListTOC constructFevDisplayListTOCFromInputStream(FevInputStream in) throws FevStreamException {
    FevDisplayListTOC tableOfContents = new FevDisplayListTOC();
    tableOfContents.read(in);
    return tableOfContents;
  }
} // end class FevDisplayListTOC ...
