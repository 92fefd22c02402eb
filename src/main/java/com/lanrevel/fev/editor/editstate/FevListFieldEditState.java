/*
 * Holds the edit state of a list field, adding to the base state the index of the first visible
 * item and of the selected item, with -1 meaning unset for each. The setters check the range and
 * return a changed copy. Both indexes are written after the base data as shorts.
 */
package com.lanrevel.fev.editor.editstate;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.util.Log;

public class FevListFieldEditState extends FevFieldEditState {
  public static final int UNSET_FIRST_VISIBLE_LIST_ITEM = -1;

  public static final int UNSET_CURRENTLY_SELECTED_LIST_ITEM = -1;

  private int firstVisibleListItem = -1;
  private int currentlySelectedListItem = -1;

  public FevListFieldEditState() {
    super(FevFieldEditState.LIST_EDIT_STATE_TYPE);
  }

  public FevListFieldEditState copy() {
    FevListFieldEditState copyEditState = new FevListFieldEditState();
    copyEditState.copyData(this);
    return copyEditState;
  }

  public int getFirstVisibleListItem() {
    return firstVisibleListItem;
  }

  /**
   * The value must be -1 or within [0, Short.MAX_VALUE] because writeSpecializedData stores it as
   * a short; for example, 32768 would cast to -32768 and read back as that value. Out-of-range
   * values are reported through Log.fatal.
   */
  public FevListFieldEditState setFirstVisibleListItem(int firstVisibleListItem) {
    if (firstVisibleListItem != UNSET_FIRST_VISIBLE_LIST_ITEM
        && (firstVisibleListItem < 0 || firstVisibleListItem > Short.MAX_VALUE))
      Log.fatal("First visible list item value (%d) out of range [0,%d]",
          firstVisibleListItem, Short.MAX_VALUE);

    FevListFieldEditState updatedCopy = copy();
    updatedCopy.firstVisibleListItem = firstVisibleListItem;
    return updatedCopy;
  }

  public int getCurrentlySelectedListItem() {
    return currentlySelectedListItem;
  }

  /**
   * The same range rule applies as for setFirstVisibleListItem, with -1 accepted as unset.
   */
  public FevListFieldEditState setCurrentlySelectedListItem(
      int currentlySelectedListItem) {

    if ((currentlySelectedListItem < 0 || currentlySelectedListItem > Short.MAX_VALUE)
        && currentlySelectedListItem != UNSET_CURRENTLY_SELECTED_LIST_ITEM)
      Log.fatal(
          "Currently selected list item value (%d) out of range [0,%d]",
          currentlySelectedListItem, Short.MAX_VALUE);

    FevListFieldEditState updatedCopy = copy();
    updatedCopy.currentlySelectedListItem = currentlySelectedListItem;
    return updatedCopy;
  }

  /**
   * Called by copy(), this copies the base fields first and then both indexes.
   */
  protected void copyData(FevListFieldEditState source) {
    super.copyData(source);

    firstVisibleListItem = source.firstVisibleListItem;
    currentlySelectedListItem = source.currentlySelectedListItem;
  }

  public void writeSpecializedData(FevOutputStream out)
      throws FevStreamException {

    super.writeSpecializedData(out);

    // The casts keep -1 as -1, so the unset value survives a write and read.
    out.writeShort((short) firstVisibleListItem);
    out.writeShort((short) currentlySelectedListItem);

  }

  public void readSpecializedData(FevInputStream in) throws FevStreamException {
    super.readSpecializedData(in);

    firstVisibleListItem = in.readShort();
    currentlySelectedListItem = in.readShort();
  }

}
