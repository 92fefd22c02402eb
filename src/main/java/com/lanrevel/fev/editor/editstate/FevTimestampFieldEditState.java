/*
 * Holds the edit state of a timestamp field. Like the date state, it keeps a possibly null
 * FevString of the text being edited and serializes it after the base data. Here
 * setCurrentStatefulText also returns a copy, and a constructor builds a timestamp state from a
 * date state.
 */
package com.lanrevel.fev.editor.editstate;

import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;

public class FevTimestampFieldEditState extends FevFieldEditState {

   private FevString mCurrentText;
   private boolean unused;

   public FevTimestampFieldEditState() {
      super(FevFieldEditState.TIMESTAMP_EDIT_STATE_TYPE);
      cursorPosition = 0;
   }

   /**
    * Returns null while no text is held; otherwise it returns a new wrapper around this state on
    * each call.
    */
   public FevStatefulText getCurrentStatefulText() {
      if (mCurrentText == null)
         return null;

      return new FevStatefulText(mCurrentText, this);
   }

   public FevTimestampFieldEditState setCurrentStatefulText(
         FevStatefulText currentStatefulText) {
      FevTimestampFieldEditState copy = copy();
      copy.mCurrentText = currentStatefulText.getText();
      return copy;
   }

   public FevTimestampFieldEditState removeCurrentStatefulText() {
      FevTimestampFieldEditState copy = copy();
      copy.mCurrentText = null;
      return copy;
   }

   public FevTimestampFieldEditState updateValidityFlag(boolean valid) {
      FevTimestampFieldEditState copy = copy();
      copy.valid = valid;
      return copy;
   }

   /**
    * Only the cursor changes; the selection bounds keep their values, unlike in the base
    * updateCursorPosition.
    */
   public FevTimestampFieldEditState updateCursorPosition(int updatedCursorPosition) {
      FevTimestampFieldEditState copy = copy();
      copy.cursorPosition = updatedCursorPosition;
      return copy;
   }

   public FevTimestampFieldEditState copy() {
      FevTimestampFieldEditState copyEditState = new FevTimestampFieldEditState();
      copyEditState.copyData(this);
      return copyEditState;
   }

   /**
    * Called by copy(); the text reference is shared with the source.
    */
   protected void copyData(FevTimestampFieldEditState source) {
      super.copyData(source);
      mCurrentText = source.mCurrentText;
   }

   /**
    * Copies the base fields from the date state, then takes its text, or null when it holds none.
    */
   public FevTimestampFieldEditState(FevDateFieldEditState dateFieldEditState) {
      super.copyData(dateFieldEditState);
      FevStatefulText statefulText = dateFieldEditState.getCurrentStatefulText();
      if (statefulText == null) {
         mCurrentText = null;
      } else {
         mCurrentText = dateFieldEditState.getCurrentStatefulText().getText();
      }
   }

   /**
    * Writes a boolean before the text, in the order readSpecializedData expects.
    */
   public void writeSpecializedData(FevOutputStream out) throws FevStreamException {
      out.writeBoolean(unused);
      out.writePossiblyNullFevString(mCurrentText);
   }

   public void readSpecializedData(FevInputStream in) throws FevStreamException {
      unused = in.readBoolean();
      mCurrentText = in.readPossiblyNullFevString();
   }

}
