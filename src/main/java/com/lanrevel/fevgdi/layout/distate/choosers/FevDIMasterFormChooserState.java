/*
 * Lets the user pick a master form for its layoutable parent by stepping a master form path
 * through four selection states. Laying out reads the parent's current path for this state's ID
 * and shows either a single panel (the uninitialized text or the chosen form's name) or the list
 * of master forms the parent accepts. Each clickable panel carries a path already set to the state
 * to move to, and a click hands that path to the parent. Header panels carry no path and their
 * clicks are ignored. The two header texts come from the message script this class also supplies.
 */
package com.lanrevel.fevgdi.layout.distate.choosers;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.request.central.FevMasterFormInfo;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutable;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.form.FevMasterFormPath;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevDIMasterFormChooserState extends FevDIState {

	private static final int NUMBER_OF_COLUMNS = 1;

	private FevString uninitializedText;

	/**
	 * Casts a general state to this class after checking its runtime type; a mismatch is logged
	 * through Log.fatal with the class actually found.
	 */
	public static FevDIMasterFormChooserState getFevDIMasterFormChooserState(FevDIState state) {
		if (state instanceof FevDIMasterFormChooserState == false)
			Log.fatal("Expected FevDIMasterFormChooserState. Found: %s ", state.getClass());

		return (FevDIMasterFormChooserState) state;

	}

	public FevDIMasterFormChooserState(FevLayoutable layoutableParent) {
		super(layoutableParent);
		this.type = 307; // master form chooser state type
	}

	@Override
	public void loadFromString(FevString unitString) {
		super.loadFromString(unitString);

		int numberAttributes = this.parsedScriptUnit.getNumberAttributes();

		// Exactly three attributes are required; attribute 2 supplies the text shown before any
		// form is chosen.
		if (numberAttributes != 3)
			Log.fatal("Invalid master form chooser unit. Should be 3 attributes. Found: %d (%s)", numberAttributes, unitString);

		this.uninitializedText = this.parsedScriptUnit.getAttribute(2);
	}

	@Override
	public void specializedAddToLayout(FevDirectLayout layout) {
		FevMasterFormPath masterFormPath = getLayoutableParent().getCurrentMasterFormPath(this.getID());

		int selectionState = masterFormPath.getSelectionState();

		// States 1 and 3 lay out the same choice list, while states 0 and 2 each show a single
		// panel whose path, once clicked, reaches the parent already set to the next state.
		switch (selectionState) {
		case 0: // not initialized
			handleNotInitializedState(layout, masterFormPath);
			break;

		case 1: // start selection
			handleStartSelectionState(layout, masterFormPath);
			break;

		case 2: // master form selected
			handleMasterFormSelectedState(layout, masterFormPath);
			break;

		case 3: // new selection
			handleNewSelectionState(layout, masterFormPath);
			break;

		default:
			Log.fatal("Unknown master form path selection state: %d", selectionState);
			break;
		}

	}

	private void handleNotInitializedState(FevDirectLayout layout, FevMasterFormPath masterFormPath) {
		FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(), this,
				this.uninitializedText, -1);

		// The panel gets the path returned by changeState(1), so clicking the uninitialized text
		// hands the parent a start-selection path; reassigning the parameter affects only this
		// method.
		masterFormPath = masterFormPath.changeState(1);

		// And finally reset the path for the input panel
		inputPanel.setMasterFormPath(masterFormPath);

		inputPanel.setChoiceStyle();
		layout.add(inputPanel);
	}

	private void handleStartSelectionState(FevDirectLayout layout, FevMasterFormPath masterFormPath) {
		layoutMasterFormChoices(layout, masterFormPath);
	}

	private void handleMasterFormSelectedState(FevDirectLayout layout, FevMasterFormPath masterFormPath) {
		FevString formName = masterFormPath.getTargetFormName();

		FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(), this,
				formName);

		// Clicking the chosen form's name passes a state 3 path, which this class lays out as the
		// choice list again.
		FevMasterFormPath newSelectionMasterFormPath = masterFormPath.changeState(3);

		inputPanel.setMasterFormPath(newSelectionMasterFormPath);
		inputPanel.setChoiceStyle();
		layout.add(inputPanel);
	}

	private void handleNewSelectionState(FevDirectLayout layout, FevMasterFormPath masterFormPath) {
		layoutMasterFormChoices(layout, masterFormPath);
	}

	/**
	 * Builds the list in the order getMasterFormInfos returns it, skipping form types excluded
	 * from master form selection and forms the parent rejects for this state's ID. Exactly one
	 * pushIndent(3) runs, either before the first accepted form or in the empty case, so the
	 * single popIndent at the end is balanced. Example: of three forms, one excluded by type and
	 * one rejected by the parent, the header and one choice panel are laid out and numberPresented
	 * ends at 1.
	 */
	private void layoutMasterFormChoices(FevDirectLayout layout, FevMasterFormPath masterFormPath) {
		FevString choiceHeader = FevLayoutScriptManager.getMessageText("MasterFormChooserMessages", "choice header");
		FevString noFormHeaderHeader = FevLayoutScriptManager.getMessageText("MasterFormChooserMessages", "no forms header");

		ArrayList<FevInputPanel> inputPanels = new ArrayList<FevInputPanel>();

		FevDBState dbState = FevLocalMain.getLocalMain().getMasterFormDBState();
		dbState = dbState.copyWithDBVersion(Long.MAX_VALUE); // Need to be sure to get current version - not a past version

		ArrayList<FevMasterFormInfo> masterFormInfos = FevLocalMain.getLocalMain().getMasterFormInfos(dbState);
		int numberPresented = 0;

		for (FevMasterFormInfo masterFormInfo : masterFormInfos) {
			if (FevFormAndFieldCharacteristics.isNotToBePresentedForMasterFormSelection(masterFormInfo.getFormType()) == true) {
				continue;
			}

			FevMasterForm masterForm = masterFormInfo.getMasterForm();

			boolean directorAcceptsMasterForm = getLayoutableParent().isMasterFormAppropriateForChoosing(layout.getParseContext(), masterForm,
					this.getID());
			if (directorAcceptsMasterForm == true) {

				// The header is built with index -1 and no path, so handleClickEvent ignores
				// clicks on it.
				if (numberPresented == 0) { // For the first one, a "heading" item needs to be laid out
					FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(), this,
							choiceHeader, -1);

					// First present a little header column
					layout.newLine();
					layout.add(inputPanel);
					layout.pushIndent(3);
				}

				numberPresented++;

				FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(), this,
						masterForm.getFormName());

				// Each choice carries a fresh path in state 2 built from the form's spec; this is
				// what the parent receives when that form is clicked.
				FevMasterFormPath inputPanelMasterFormPath = new FevMasterFormPath(2, masterForm.getMasterFormSpec());

				inputPanel.setMasterFormPath(inputPanelMasterFormPath);

				inputPanel.setCurrentLayoutCharacteristics(layout);
				inputPanel.setChoiceStyle();
				inputPanels.add(inputPanel);

			}

		}

		// With no accepted forms, the no-forms text stands in for the header and the following add
		// receives an empty list.
		if (numberPresented == 0) {
			FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(), this,
					noFormHeaderHeader, -1);

			// First present a little header column
			layout.newLine();
			layout.add(inputPanel);
			layout.pushIndent(3);
		}

		layout.add(inputPanels, NUMBER_OF_COLUMNS);
		layout.popIndent();
	}

	/**
	 * Defines the MasterFormChooserMessages layout whose two messages are looked up by the keys
	 * used in layoutMasterFormChoices, so a key changed here must also be changed there.
	 */
	private static final String MESSAGE_SCRIPT = "^layout:MasterFormChooserMessages^"
			+ "^view:messages^"
			+ "^message:choice header:Choose form from the following~COLON~^"
			+ "^message:no forms header:Presently there are no other master forms to choose from.^"
			+ "^/view^^/layout^";

	/**
	 * Builds a new FevString from the script on every call.
	 */
	public static FevString getStaticMessageScript() {
		return new FevString(MESSAGE_SCRIPT);
	}

	@Override
	public FevEditingMessages handleClickEvent(FevPoint mousePoint, FevInputPanel inputPanel, FevClerk fevClerk) {
		FevMasterFormPath masterFormPath = inputPanel.getMasterFormPath();
		// Only panels with no path set return early; every panel that has a path forwards it
		// unchanged.
		if (masterFormPath == null) {
			return FevEditingMessages.NO_MESSAGE; // This is probably a header
		}

		this.getLayoutableParent().handleMasterFormSelectedClick(inputPanel.getParseContext(), this, masterFormPath);

		return FevEditingMessages.NO_MESSAGE;
	}

	@Override
	public FevEditingMessages handleInputEvent(FevInputEvent inputEvent, FevParseContext parseContext) {
		// Selection is click-only; an input event is logged as fatal and null is returned.
		Log.fatal("A DIMasterFormChooserState should never handle an input event.");
		return null;
	}

}
