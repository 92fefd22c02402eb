/*
 * Wraps a FevValueDataEntryDisplay so a clerked panel can show and edit a value. Painting, hit
 * testing, text bounds and the cursor shape all read from the display's text layout. Insertion and
 * selection positions come from a stateful value found through the parent panel. The display is
 * replaced by reassigning the field rather than changed in place. Each replacement that sets a
 * mode also switches the text cursor pane between data entry and display mode, so the two stay in
 * step.
 */
package com.lanrevel.fevgdi.fevguicomponent;

import com.lanrevel.fev.editor.editstate.FevValueFieldEditState;
import com.lanrevel.fev.editor.stateful.FevStatefulValue;
import com.lanrevel.fev.fevatomic.quantity.FevQuantity;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.FevAtomicFieldPanelTextComponent;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data.FevAtomicFieldPanelDataComponentQuantity;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.FevDIValueEntryState;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.text.displaytext.FevDataEntryDisplay;
import com.lanrevel.text.displaytext.FevValueDataEntryDisplay;
import com.lanrevel.text.displaytext.layout.FevTextLayout;
import com.lanrevel.util.Log;

import java.awt.Shape;
import java.awt.font.TextHitInfo;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public class FevValueDataEntryLayoutPane extends FevDataEntryTextLayoutPane {
	/**
	 * dataEntryDisplayValue is the display object entered by the layout
	 * pane.
	 */
	private FevValueDataEntryDisplay dataEntryDisplayValue;	
	/**
	 * Constructor takes a FevGDIParentClerkedPanel which is expecting either
	 * a FevAtomicFieldPanelDataComponentQuantity or a FevInputPanel.
	 * @param fevGDIParentClerked
	 */
	public FevValueDataEntryLayoutPane(FevClerkedPanel fevGDIParentClerked,
			FevValueDataEntryDisplay dataEntryDisplayValue) {
		super(fevGDIParentClerked);		
		this.dataEntryDisplayValue = dataEntryDisplayValue;
	}
	public boolean isDataEntry() {
		return dataEntryDisplayValue.isDataEntry();
	}
	public void setSizeInNominalCharacters(FevDimension sizeInCharacters) {
		super.setSizeInNominalCharacters(sizeInCharacters);
	}
	public void setSize(int width, int height) {
		// The text cursor pane is resized to the same width and height before this pane, so the
		// two always share one size.
		getTextCursorPane().setSize(width, height);
		super.setSize(width, height);
	}
	public Rectangle2D getBoundingRectangleOfLayedOutText() {		
		return getTextLayout().getBoundingRectangle();
	}
	public float getBaseline() {
		return 15;
	}
	public FevFont getBaseFontOfLayout() {
		return dataEntryDisplayValue.getBaseFont();
	}
	public void setBaseLayoutFont(FevFont font) {
		// The field is reassigned to the font-updated copy, so getTextLayout and paintFevPanel
		// pick up the new font through it.
		dataEntryDisplayValue = (FevValueDataEntryDisplay)
		dataEntryDisplayValue.getCopyWithUpdatedBaseFont(font);
	}		
	/**
	 * Replaces the displayed value and switches the text cursor pane to the
	 * mode (data entry or display) of the new value.
	 * @param dataEntryDisplayValue
	 */
	public void setDataEntryDisplayValue(FevValueDataEntryDisplay dataEntryDisplayValue) {
		this.dataEntryDisplayValue = dataEntryDisplayValue;
		if(dataEntryDisplayValue.isDataEntry())
			getTextCursorPane().enterDataEntryMode();
		else
			getTextCursorPane().enterDisplayMode();
	}
	public FevValueDataEntryDisplay getDataEntryDisplayValue() {
		return dataEntryDisplayValue;
	}
	public void setSize(FevDimension size) {
		setSize(size.getWidth(), size.getHeight());
	}
	public TextHitInfo getTextHitInfo(FevPoint mousePoint) {
		// The mouse point is passed to the layout as given, with no textPosition offset applied.
		return dataEntryDisplayValue.getTextLayout().getTextHitInfo(mousePoint);
	}
	/**
	 * Resolves the value being edited from the parent panel's type, checked in a fixed order. The
	 * selection, insertion and edit-state getters below all go through here, so each of their
	 * calls repeats this lookup.
	 */
	public FevStatefulValue getCurrentStatefulValue() {
		FevClerkedPanel parent = getFevGDIParent();
		if(parent instanceof FevAtomicFieldPanelDataComponentQuantity) {
			FevAtomicFieldPanelDataComponentQuantity quantityComponent =
				(FevAtomicFieldPanelDataComponentQuantity) parent;
			FevQuantity quantity = quantityComponent.getQuantity();
			return quantity.getStatefulValue();
		}
		if(parent instanceof FevInputPanel) {
			FevInputPanel inputPanel = (FevInputPanel) parent;
			// An input panel must be owned by a value-entry state, because only that state carries
			// the ID and layoutable parent needed for the lookup.
			FevDIState state = inputPanel.getOwnerState();
			if(state == null)
				Log.fatal("Null state for input panel trying to get " +
						"stateful value.");
			if(!(state instanceof FevDIValueEntryState))
				Log.fatal("Cannot get current stateful value from intput panel " +
						"with DIState: %s.",state);
			FevDIValueEntryState valueEntryState = (FevDIValueEntryState) state;
			// The layoutable parent finds the value by the state's ID, parsing with the input
			// panel's parse context.
			return valueEntryState.getLayoutableParent().
			getStatefulValueFromLayoutableObject(inputPanel.getParseContext(),
					valueEntryState.getID());
		}
		if(parent instanceof FevAtomicFieldPanelTextComponent) {
			Log.fatal("Cannot get current stateful text from a data component quantity.");
			return null;

		}
		// Any other parent type is logged as fatal, and null is reached only if Log.fatal returns.
		Log.fatal("Expecting either FevInputPanel or " +
				"FevAtomicFieldPanelTextComponent or FevAtomicFieldPanelDataComponentQuantity ." +
				" Found: %s",getClassName());
		return null;
	}			
	public FevValueFieldEditState getCurrentValueEditState() {
		return getCurrentStatefulValue().getValueEditState();
	}
	public int getCurrentSelectionStart() {
		return getCurrentValueEditState().getSelectedTextAreaStart();
	}
	public int getCurrentSelectionStop() {
		return getCurrentValueEditState().getSelectedTextAreaStop();
	}	
	public int getCurrentInsertionPosition() {
		return getCurrentStatefulValue().getDisplayCursorPosition();
	}
	public void updateSelectionAreaInFieldEditState(
			int selectedTextAreaStart, int selectedTextAreaStop) {
	}
	/**
	 * Turns a drag offset into a selection. The layout point of the current insertion position is
	 * moved by deltaDrag, clamped at x = 0 and hit-tested to get the stop index, and the insertion
	 * position is the start. Example: insertion point (40,10) and drag (-55,3) give (-15,13),
	 * clamped to (0,13), whose hit gives the stop index.
	 */
	public void updateSelectionAreaInFieldEditState(FevPoint deltaDrag)
	{
		FevTextLayout textLayout = getTextLayout();
		FevPoint selectionStartPoint = textLayout.
		getPointFromInsertionPosition(getCurrentInsertionPosition());
		FevPoint currentPoint = selectionStartPoint.translate(deltaDrag);
		// Only x is clamped, so a drag past the left edge hit-tests at the start of the line; y is
		// left as dragged.
		if(currentPoint.getX() < 0)
			currentPoint =
				new FevPoint(0,
						currentPoint.getY());

		int stopPoint = textLayout.getTextHitInfo(currentPoint).getInsertionIndex();
		int startPoint = getCurrentInsertionPosition();
		updateSelectionAreaInFieldEditState(startPoint, stopPoint);		
	}	

	public Shape getCursorShape() {		
		int currentInsertionPosition =
			getCurrentInsertionPosition();
		// A negative insertion position yields no cursor shape.
		if(currentInsertionPosition < 0)
			return null;
		int insertionPoint = getCurrentInsertionPosition();
		Shape cursorShape = getTextLayout().getCursorShape(insertionPoint);
		// The layout returns the cursor in layout coordinates, and translating by textPosition
		// moves it to where paintFevPanel draws the text.
		AffineTransform transform = AffineTransform.getTranslateInstance(
				textPosition.getX(), textPosition.getY());
		cursorShape = transform.createTransformedShape(cursorShape);
		return cursorShape;
	}
	public Shape getSelectedTextAreaShape() {
		return null;
	}
	public FevTextLayout getTextLayout() {
		return dataEntryDisplayValue.getTextLayout();
	}
	public void paintFevPanel(FevG2D g2D) {
		super.paintFevPanel(g2D);
		// The text is drawn after the superclass paint and before the outline, so it lies over
		// what the superclass paints and under the outline.
		dataEntryDisplayValue.draw(g2D,
				textPosition.getX(),textPosition.getY(),this);
		drawOutline(g2D);
	}
	/**
	 * Accepts the general display type but expects the value subtype; any other type is logged as
	 * fatal before the cast. The cursor pane mode then follows the new display, as in
	 * setDataEntryDisplayValue.
	 */
	public void setDataEntryDisplay(FevDataEntryDisplay dataEntryDisplay) {
		if(!(dataEntryDisplay instanceof FevValueDataEntryDisplay))
			Log.fatal("Expecting FevValueDataEntryDisplay. Found; %s",
					dataEntryDisplay.getClassName());
		dataEntryDisplayValue = (FevValueDataEntryDisplay) dataEntryDisplay;
		if(dataEntryDisplay.isDataEntry())
			getTextCursorPane().enterDataEntryMode();
		else
			getTextCursorPane().enterDisplayMode();		
	}
	public void setDataEntryDisplayToDisplayMode() {
		// Mode 0 is display mode.
		dataEntryDisplayValue = (FevValueDataEntryDisplay) 
		dataEntryDisplayValue.getCopyWithChangedMode(0);		
		// The cursor pane is switched after the display copy is stored, so both report display
		// mode.
		getTextCursorPane().enterDisplayMode();
	}
	public void setDataEntryDisplayToDataEntryMode() {
		// Mode 2 is data entry mode.
		dataEntryDisplayValue = (FevValueDataEntryDisplay) 
		dataEntryDisplayValue.getCopyWithChangedMode(2);
		// As with display mode, the cursor pane follows the newly stored copy.
		getTextCursorPane().enterDataEntryMode();
	}
}
