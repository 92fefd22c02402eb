/*
 * Holds the edit state of a value field as a subclass of FevFieldEditState, adding no fields or
 * stream data of its own. New states come from the default factory or from copying. The copy
 * helpers return a fresh instance with one setting changed, so the source state stays untouched.
 */
package com.lanrevel.fev.editor.editstate;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;

public class FevValueFieldEditState extends FevFieldEditState {

	
////////////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////////////
	
	public static FevValueFieldEditState getDefaultValueEditState() {
		// The default state starts with the cursor at position zero.
		FevValueFieldEditState v = new FevValueFieldEditState();
		v.cursorPosition = 0;
		return v;
	}

	public FevValueFieldEditState() {
		super((byte) 102);
	}
	

////////////////////////////////////////////////////////////////////////
// Copy
////////////////////////////////////////////////////////////////////////
	
	public FevValueFieldEditState getCopyWithChangedCursorPosition(int cursorPosition) {
		// Copies first so the caller's state is not modified; only the cursor differs in the
		// result.
		FevValueFieldEditState v = copy();
		v.cursorPosition = cursorPosition;
		return v;
	}

	
	public FevValueFieldEditState getCopyWithChangedSelectedTextArea(int selectedTextAreaStart, int selectedTextAreaStop) {
		// Both selection bounds are set together on the copy, so start and stop always come from
		// the same call.
		FevValueFieldEditState v = copy(); 
		v.selectedTextAreaStart = selectedTextAreaStart;
		v.selectedTextAreaStop = selectedTextAreaStop;
		return v;
	}
	
	@Override
	public FevValueFieldEditState copy() {		
		FevValueFieldEditState copyEditState = new FevValueFieldEditState();
		copyEditState.copyData(this);
		return copyEditState;
	}

	
	protected void copyData(FevDateFieldEditState source) {
		super.copyData(source);
	}
	
	
////////////////////////////////////////////////////////////////////////
// Reading & Writing
////////////////////////////////////////////////////////////////////////
	
	
	@Override
	public void writeSpecializedData(FevOutputStream fevOutputStream) throws FevStreamException {
	}
	
	/**
	 * Both stream hooks are empty, so this type contributes no bytes of its own and reading stays
	 * in step with writing.
	 */
	@Override
	public void readSpecializedData(FevInputStream fevInputStream) throws FevStreamException {
	}
	
	
}
