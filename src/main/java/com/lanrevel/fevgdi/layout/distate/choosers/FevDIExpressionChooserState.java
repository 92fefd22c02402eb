/*
 * Shows the choice of an expression type for its layoutable parent and reports a clicked choice
 * back to that parent. When laying out, it asks the parent for the chosen handle. The in-progress
 * marker lists every chooseable expression that the parent accepts for this state's ID, each as a
 * choice-styled panel, and any other value shows a single panel for that handle. Each panel
 * carries its expression handle as its index, which the click handler reads back and passes to the
 * parent only if the parent's dependency check allows the expression to change. Keyboard input is
 * not accepted.
 */
package com.lanrevel.fevgdi.layout.distate.choosers;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutable;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevDIExpressionChooserState extends FevDIState {

	/**
	 * Passed to the layout as the grid's column count, so the expression choices are placed in a
	 * single column.
	 */
	private static final int NUMBER_OF_COLUMNS_IN_EXPRESSION_GRID = 1;
	public static final int EXPRESSION_TYPE_CHOSEN = -1;
	public static final int EXPRESSION_TYPE_CHOICE_IN_PROGRESS = -2;

	public static final int EXPRESSION_CHANGING = -100; // For dependency check- special flag

	private FevString uninitializedText;

	public FevDIExpressionChooserState(FevLayoutable layoutableParent) {
		super(layoutableParent);
		this.type = 309; // expression chooser state type
	}

	@Override
	public void loadFromString(FevString unitString) {
		super.loadFromString(unitString);

		// The unit must have two or three attributes; a count outside that range is logged through
		// Log.fatal together with the count and the unit text.
		int numberAttributes = this.parsedScriptUnit.getNumberAttributes();

		if (numberAttributes < 2)
			Log.fatal("Invalid expression chooser unit. Not engough attributes (%d). %s", numberAttributes, unitString);

		if (numberAttributes > 3)
			Log.fatal("Invalid expression chooser unit. Too many attributes (%d). %s", numberAttributes, unitString);

		this.uninitializedText = this.parsedScriptUnit.getAttribute(2);

	}

	@Override
	public void specializedAddToLayout(FevDirectLayout layout) {
		// The parent decides the chosen handle for each parse context.
		// EXPRESSION_TYPE_CHOICE_IN_PROGRESS selects the list of choices, and every other value,
		// EXPRESSION_TYPE_CHOSEN included, reaches the else branch as a handle.
		int chosenExpressionTypeHandle = getLayoutableParent().getChosenExpressionTypeHandle(layout.getParseContext(), this);

		if (chosenExpressionTypeHandle == EXPRESSION_TYPE_CHOICE_IN_PROGRESS) { // In the process of choosing expression
			ArrayList<Integer> expressionHandles = FevExpression.getListOfChooseableExpressionHandles();

			ArrayList<FevInputPanel> inputPanels = new ArrayList<FevInputPanel>();
			for (int expressionIndex = 0; expressionIndex < expressionHandles.size(); expressionIndex++) {
				int expressionHandle = expressionHandles.get(expressionIndex);
				// Filtering uses both the parent and this state's ID, so two chooser states under
				// one parent can offer different sets; if none pass, an empty list is still added
				// to the layout.
				if (getLayoutableParent().isExpressionHandleAppropriate(layout.getParseContext(), expressionHandle, this.getID())) {
					FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(),
							layout.getParseContext(), this, FevExpression.getExpressionNameFromHandle(expressionHandle), expressionHandle);
					inputPanel.setCurrentLayoutCharacteristics(layout);
					inputPanel.setChoiceStyle();
					inputPanels.add(inputPanel);
				}
			}

			// The indent of 10 applies only to the choice grid; popIndent restores the previous
			// indent before anything later is laid out.
			layout.pushIndent(10);
			layout.add(inputPanels, NUMBER_OF_COLUMNS_IN_EXPRESSION_GRID);
			layout.popIndent();
		} else { // Already chose an expression and need to present it, in case of editing
			FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(), this,
					FevExpression.getExpressionNameFromHandle(chosenExpressionTypeHandle), chosenExpressionTypeHandle);
			inputPanel.setCurrentLayoutCharacteristics(layout);
			inputPanel.setChoiceStyle();
			layout.add(inputPanel);
		}
	}

	@Override
	public FevEditingMessages handleClickEvent(FevPoint mousePoint, FevInputPanel inputPanel, FevClerk fevClerk) {
		// The handle given as the last constructor argument in specializedAddToLayout is read back
		// here as the panel's index.
		int expressionHandle = inputPanel.getIndex();

		// Check for dependency on a definition that means changing the expression. The selection
		// is applied only when the expression may be changed.
		boolean expressionCanBeChanged = getLayoutableParent().isExpressionHandleAppropriate(inputPanel.getParseContext(), EXPRESSION_CHANGING, this.getID());
		// The parent's answer decides the outcome: true forwards the handle and returns no
		// message, while false leaves the parent untouched and returns the message found under the
		// DefinitionListItemMessages and DefinitionIsUsedElsewhere keys.
		if (expressionCanBeChanged == true) {
			this.getLayoutableParent().handleExpressionSelectedClick(inputPanel.getParseContext(), this, expressionHandle);
			return FevEditingMessages.NO_MESSAGE;
		} else {
			return new FevEditingMessages("DefinitionListItemMessages", "DefinitionIsUsedElsewhere");
		}
	}

	@Override
	public FevEditingMessages handleInputEvent(FevInputEvent inputEvent, FevParseContext parseContext) {
		// The choices react only to clicks; an input event reaching this state is logged as fatal
		// and null is returned.
		Log.fatal("A FevDIExpressionChooserState should never handle an input event.");
		return null;
	}

}
