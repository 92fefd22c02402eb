/*
 * Shows the choice of a statement for its layoutable parent and passes a clicked choice back to
 * it. Laying out asks the parent for the chosen handle. The in-progress marker lists every
 * choosable statement the parent accepts, each as a choice-styled panel indexed by its handle,
 * while any other value shows a single panel for it. A click forwards the panel's index to the
 * parent without any further check, and keyboard input is not accepted.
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
import com.lanrevel.fevparser.statement.FevStatement;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevDIStatementChooserState extends FevDIState {

	/**
	 * Passed to the layout as the grid's column count, so the statement choices form a single
	 * column.
	 */
	private static final int NUMBER_OF_COLUMNS_IN_STATEMENT_GRID = 1;
	public static final int STATEMENT_TYPE_UNINITIALIZED = -1;
	public static final int STATEMENT_TYPE_CHOICE_IN_PROGRESS = -2;

	private FevString uninitializedText;

	public FevDIStatementChooserState(FevLayoutable layoutableParent) {
		super(layoutableParent);
		this.type = 310; // statement chooser state type
	}

	@Override
	public void loadFromString(FevString unitString) {
		super.loadFromString(unitString);

		int numberAttributes = this.parsedScriptUnit.getNumberAttributes();

		// Two or three attributes are allowed; attribute 2 is the text shown while the statement
		// is uninitialized.
		if (numberAttributes < 2)
			Log.fatal("Invalid statement chooser unit. Not enough attributes (%d). %s", numberAttributes, unitString);

		if (numberAttributes > 3)
			Log.fatal("Invalid statement chooser unit. Too many attributes (%d). %s", numberAttributes, unitString);

		this.uninitializedText = this.parsedScriptUnit.getAttribute(2);

	}

	@Override
	public void specializedAddToLayout(FevDirectLayout layout) {
		// Only STATEMENT_TYPE_CHOICE_IN_PROGRESS lists the choices. STATEMENT_TYPE_UNINITIALIZED shows
		// the uninitialized text, and any other returned value is used directly as a statement handle.
		int chosenStatementHandle = getLayoutableParent().getChosenStatementTypeHandle(layout.getParseContext(), this);

		if (chosenStatementHandle == STATEMENT_TYPE_CHOICE_IN_PROGRESS) {  // In the process of choosing a statement
			ArrayList<Integer> statementHandles = FevStatement.getListOfChoosableStatementHandles();

			ArrayList<FevInputPanel> inputPanels = new ArrayList<FevInputPanel>();
			for (int statementIndex = 0; statementIndex < statementHandles.size(); statementIndex++) {
				int statementHandle = statementHandles.get(statementIndex);
				// Unlike the expression chooser, the parent is asked only about the parse context
				// and the handle, not about this state's ID.
				if (getLayoutableParent().isStatementHandleAppropriate(layout.getParseContext(), statementHandle)) {
					FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(),
							layout.getParseContext(), this, FevStatement.getStatementDescriptionFromHandle(statementHandle), statementHandle);

					inputPanel.setCurrentLayoutCharacteristics(layout);
					inputPanel.setChoiceStyle();

					inputPanels.add(inputPanel);
				}
			}

			// The indent of 10 wraps only the choice grid and is restored by popIndent.
			layout.pushIndent(10);
			layout.add(inputPanels, FevDIStatementChooserState.NUMBER_OF_COLUMNS_IN_STATEMENT_GRID);
			layout.popIndent();
		} else { // Already chose a statement and need to present it, in case editing
			// The panel's index stays the raw handle, so the uninitialized panel is indexed
			// STATEMENT_TYPE_UNINITIALIZED.
			FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(), this,
					chosenStatementHandle == STATEMENT_TYPE_UNINITIALIZED ? this.uninitializedText
							: FevStatement.getStatementDescriptionFromHandle(chosenStatementHandle), chosenStatementHandle);
			inputPanel.setCurrentLayoutCharacteristics(layout);
			inputPanel.setChoiceStyle();
			layout.add(inputPanel);

		}
	}

	@Override
	public FevEditingMessages handleClickEvent(FevPoint mousePoint, FevInputPanel inputPanel, FevClerk fevClerk) {
		// There is no dependency check here: whatever index the clicked panel holds, including -1
		// from the uninitialized panel, goes to the parent, and no message is returned.
		int statementHandle = inputPanel.getIndex();

		this.getLayoutableParent().handleStatementSelectedClick(inputPanel.getParseContext(), this, statementHandle);

		return FevEditingMessages.NO_MESSAGE;
	}

	@Override
	public FevEditingMessages handleInputEvent(FevInputEvent inputEvent, FevParseContext parseContext) {
		// Only clicks are meaningful for this chooser; an input event is logged as fatal and null
		// is returned.
		Log.fatal("A FevDIStatementChooserState should never handle an input event.");
		return null;
	}

}
