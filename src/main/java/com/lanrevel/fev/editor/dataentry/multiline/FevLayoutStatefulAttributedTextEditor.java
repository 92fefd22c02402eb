package com.lanrevel.fev.editor.dataentry.multiline;

import com.lanrevel.fev.editor.editspec.ancillary.FevMultiLineTextEditSpec;
import com.lanrevel.fev.editor.editstate.FevMultiLineTextFieldEditState;
import com.lanrevel.fev.editor.stateful.FevStatefulAttributedText;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.FevPair;

/**
 * Provides all the data entry editing code that is specific to layout view editing.
 * Overrides a number of methods and implements them as no-ops because these functions
 * are not supported while editing Attributed text in a layout view. Overrides other 
 * methods to provide for movement around bounds of layout state regions and proxies
 */
public class FevLayoutStatefulAttributedTextEditor extends FevMultiLineStatefulTextEditor {
	
	public FevLayoutStatefulAttributedTextEditor(
			FevStatefulAttributedText statefulAttributedText,
			FevMultiLineTextEditSpec multiLineTextEditSpec
			) {
		super(statefulAttributedText, multiLineTextEditSpec);
	}
	
	/**
	 * Overridden to perform no clearing function since it makes no sense to clear
	 * markup from attributed text.
	 */
	protected void clear(){
	}
	/**
	 * Moves the cursor to the closest position to the start of the text that is
	 * outside layout state regions and proxies
	 */
	protected void home(){
		// The result is 0 only if position 0 lies outside markup. Otherwise the cursor lands on
		// the nearest plain position.
		int position = getClosestNonLayoutOrProxyPosition(0);
		FevMultiLineTextFieldEditState editState = 
			super.getStatefulAttributedText().getEditState();	       
		editState = editState.updateCursorPosition(position);
		super.setStatefulAttributedText(super.getStatefulAttributedText().getCopyWithUpdatedEditState(editState));
		deselectArea();
	}
	
	/**
	 * Moves the cursor to the closest position to the end of the text that is
	 * outside layout state regions and proxies
	 */	
	protected void end(){
		int endPosition = super.getStatefulAttributedText().length();
		// As with home, the result can sit before the true end when the text ends in a layout
		// state region or proxy.
		int position = getClosestNonLayoutOrProxyPosition(endPosition);        
        FevMultiLineTextFieldEditState editState = 
			super.getStatefulAttributedText().getEditState();        
        editState = editState.updateCursorPosition(position);
		super.setStatefulAttributedText(super.getStatefulAttributedText().getCopyWithUpdatedEditState(editState));
		deselectArea();		
	}	
	
	/**
     * Overriding to produce a left arrow which works in the presence of layout
     * state and proxies.
	 */	
	protected FevEditingMessages left(){
		
		int cursorPosition = super.getStatefulAttributedText().getCursorPosition();
		if (cursorPosition==0){
			return getEditingMessages("Cannot Move Before Start");
		}
		// The character just left of the cursor is tested, and if it is inside markup the whole
		// region is skipped in one step. For example, with a region at 5..9 and the cursor at 10,
		// position 9 is in the region, so the cursor goes to 5.
		if (isPositionInLayoutOrProxy(cursorPosition-1)){
			FevString text = getStatefulAttributedText().getAttributedText().getText();
			FevPair<Integer,Integer> bounds = text.getLayoutStateOrProxyBounds(cursorPosition-1);
			int updatedCursorPosition = bounds.getFirst().intValue();
			super.setStatefulAttributedText(super.getStatefulAttributedText().getCopyWithUpdatedCursorPosition(updatedCursorPosition));
		} else {						
			super.setStatefulAttributedText(super.getStatefulAttributedText().left());
			deselectArea();			
		}
		return FevEditingMessages.NO_MESSAGE;		
	}
	
	protected FevEditingMessages right(){
		int cursorPosition = super.getStatefulAttributedText().getCursorPosition();
		// At the text length there is nothing to the right to move over.
		if (cursorPosition == super.getStatefulAttributedText().length()){
			return getEditingMessages("Cannot Move Beyond End");
		}
		// This tests cursorPosition and lands one past the region's last index. For example,
		// with a region at 5..9 and the cursor at 5, position 5 is in the region, so the cursor
		// goes to 10.
		if (isPositionInLayoutOrProxy(cursorPosition)){
			FevString text = getStatefulAttributedText().getAttributedText().getText();
			FevPair<Integer,Integer> bounds = text.getLayoutStateOrProxyBounds(cursorPosition);
			int updatedCursorPosition = bounds.getSecond().intValue()+1;
			super.setStatefulAttributedText(super.getStatefulAttributedText().getCopyWithUpdatedCursorPosition(updatedCursorPosition));
		} else {
			super.setStatefulAttributedText(super.getStatefulAttributedText().right());
			deselectArea();
		}
		return FevEditingMessages.NO_MESSAGE;		
	}
	
	protected FevEditingMessages backspace(){
		int cursorPosition = super.getStatefulAttributedText().getCursorPosition();
		if (cursorPosition==0){
			return getEditingMessages("Bad backspace");
		}
		// Backspace never deletes into markup, so a layout state region or proxy cannot be partly
		// removed from here.
		if (isPositionInLayoutOrProxy(cursorPosition-1)){
			return getEditingMessages("Cannot Move Into Markup");
		} else {
			super.setStatefulAttributedText(super.getStatefulAttributedText().backspace());		
		}
		return FevEditingMessages.NO_MESSAGE;
	}
	
	protected void up(){
		// The plain up move is done first. If it lands inside markup, the cursor is then snapped
		// to the nearest position outside it.
		FevStatefulAttributedText updatedStatefulAttributedText = super.getStatefulAttributedText().up(); 
		int cursorPosition = updatedStatefulAttributedText.getCursorPosition();
		if (updatedStatefulAttributedText.getAttributedText().getText().isPositionInLayoutStateOrProxy(cursorPosition)){
			int updatedCursorPosition = updatedStatefulAttributedText.getAttributedText().getText().
				getClosestNonLayoutOrProxyPosition(cursorPosition);
			updatedStatefulAttributedText =
				updatedStatefulAttributedText.getCopyWithUpdatedCursorPosition(updatedCursorPosition);
		}
		super.setStatefulAttributedText(updatedStatefulAttributedText);
	}
	
	protected void down(){
		// The same snap is applied after moving down, so the cursor never rests inside a layout
		// state region or proxy.
		FevStatefulAttributedText updatedStatefulAttributedText = super.getStatefulAttributedText().down(); 
		int cursorPosition = updatedStatefulAttributedText.getCursorPosition();
		if (updatedStatefulAttributedText.getAttributedText().getText().isPositionInLayoutStateOrProxy(cursorPosition)){
			int updatedCursorPosition = 
				updatedStatefulAttributedText.getAttributedText().getText().
				getClosestNonLayoutOrProxyPosition(cursorPosition);
			updatedStatefulAttributedText =
				updatedStatefulAttributedText.getCopyWithUpdatedCursorPosition(updatedCursorPosition);
		}
		super.setStatefulAttributedText(updatedStatefulAttributedText);
	}	
	
	/**
	 * No markup updating so this method is a no op.
	 */	
	protected void selectAll(){
	}
	
//========================================
//
// UTILITY METHODS
//
//========================================
	private boolean isPositionInLayoutOrProxy(int position){
		FevString text = super.getStatefulAttributedText().getAttributedText().getText();
		return text.isPositionInLayoutStateOrProxy(position);
	}
	
	private boolean doesRangeIntersectLayoutOrProxy(int start, int end){
		FevString text = super.getStatefulAttributedText().getAttributedText().getText();
		return text.doesRangeIntersectLayoutOrProxy(start, end);
	}
	
	private int getClosestNonLayoutOrProxyPosition(int position){
		FevString text = super.getStatefulAttributedText().getAttributedText().getText();
		return text.getClosestNonLayoutOrProxyPosition(position);
	}	
}
