/*
 * Holds the edit state of a date field: the base cursor, selection and style state plus a possibly
 * null FevString of the text being typed. Most update methods return a changed copy made by
 * copy(), whose copyData overload copies the base fields and then the text reference. The date
 * text is serialized after the base fields through writeSpecializedData and readSpecializedData.
 */
package com.lanrevel.fev.editor.editstate;

import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;

public class FevDateFieldEditState extends FevFieldEditState {

   private FevString mCurrentText;
   private boolean unused;
   
   public FevDateFieldEditState() {
     super(FevFieldEditState.DATE_EDIT_STATE_TYPE);
   }

   /**
    * Wraps the stored text together with this state in a new FevStatefulText on each call, and
    * returns null while no text is held.
    */
   public FevStatefulText getCurrentStatefulText() {
      if(mCurrentText == null) 
         return null;
      
      return new FevStatefulText(mCurrentText, this);
   }

   /**
    * Unlike the other update methods, this one changes the current instance in place rather than
    * returning a copy.
    */
   public void setCurrentStatefulText(FevStatefulText currentStatefulText) {
      mCurrentText = currentStatefulText.getText();
   }
   
   public FevDateFieldEditState removeCurrentStatefulText() {
      FevDateFieldEditState copy = copy();
      copy.mCurrentText = null;
      return copy;
   }

   public FevDateFieldEditState updateValidityFlag(boolean valid) {
     FevDateFieldEditState copy = copy();
     copy.valid = valid;
     return copy;
   }
   
   public FevDateFieldEditState updateCursorPosition(int updatedCursorPosition) {
     FevDateFieldEditState copy = copy();
     copy.cursorPosition = updatedCursorPosition;
     copy.selectedTextAreaStart = updatedCursorPosition;
     copy.selectedTextAreaStop = updatedCursorPosition;
     return copy;     
   }

   public FevDateFieldEditState copy() {
      FevDateFieldEditState copyEditState = new FevDateFieldEditState();
      copyEditState.copyData(this);
      return copyEditState;
   }
   
   protected void copyData(FevDateFieldEditState source) {
      super.copyData(source);
      mCurrentText = source.mCurrentText;
   }
   
   public void writeSpecializedData(FevOutputStream out) throws FevStreamException {
      out.writeBoolean(unused);
      out.writePossiblyNullFevString(mCurrentText);
   }
   
   public void readSpecializedData(FevInputStream in) throws FevStreamException {
      unused = in.readBoolean();
      mCurrentText = in.readPossiblyNullFevString();
   }
      
}
