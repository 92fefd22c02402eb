/*
 * Builds the row of list-editing buttons for one list member (insert before, insert after, move
 * up, move down, delete) and turns clicks on them into list operations on the layoutable parent.
 * loadFromString reads the script unit: an optional third attribute of five T/F/A flags picks
 * which buttons exist, and an optional fourth attribute makes the placeholder shown outside edit
 * mode visible. specializedAddToLayout adds one FevInputPanel per button, with an index of button
 * kind times BUTTON_BAR_BASE_INDEX plus the member number. handleClickEvent divides and takes the
 * remainder of that index to recover both and dispatch. Outside edit mode a single blank panel
 * takes the place of the whole row.
 */
package com.lanrevel.fevgdi.layout.distate.list;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.fevgdi.image.FevImageServices;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutable;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

/**
 * 'buttonBar' Note: This state specifies a 'Button Bar' component, not Toolbar
 * buttons.
 * 
 * Note: This is a list state that gets a handle event.
 * 
 * 'buttonBar' 'operators' Note: Operators are 'T' true 'F' false or 'A' allow
 * wherever they are applicable.
 */

public class FevDIButtonBarState extends FevDIState {

	/**
	 * Each button label is two characters and is followed by this one-space spacer, so a button
	 * occupies three characters.
	 */
	private static final FevString SPACER = FevString.getCharRepetition(FevChar.SPACE, 1);
	/**
	 * Three spaces stand in for a suppressed button with its spacer, so later buttons stay in the
	 * same columns.
	 */
	private static final FevString BLANK_INSTRUCTION = FevString.getCharRepetition(FevChar.SPACE, 3);

	/**
	 * Panel index is kind * 100000 + member, so member numbers must stay below 100000 to decode
	 * back correctly; for example, move down on member 7 gives 400007, which decodes to kind 4 and
	 * member 7.
	 */
	private static final int BUTTON_BAR_BASE_INDEX = 100000;
	private static final int INSERT_BEFORE_INDEX = 1;
	private static final int INSERT_AFTER_INDEX = 2;
	private static final int MOVE_UP_INDEX = 3;
	private static final int MOVE_DOWN_INDEX = 4;
	private static final int DELETE_INDEX = 5;
	private static final int ITEM_NUMBER_INDEX = 6;
	private static final int SPACER_INDEX = 7;

	/**
	 * Order matches operatorFlags and the override flags, and each label's position plus one is
	 * its kind constant.
	 */
	private static final FevString[] instructions = { new FevString("+\u2191"), // +up
			new FevString("\u2193+"), // down+
			new FevString("\u2191 "), // up
			new FevString("\u2193 "), // down
			new FevString("x ") }; // x-out
	/**
	 * Static, so the scaled images are shared by every button bar once loaded.
	 */
	private static FevImage[] images;
	private static final float IMAGE_SCALING_FACTOR = .15f;

	/**
	 * All true by default, so a unit with only two attributes shows all five buttons.
	 */
	private boolean[] operatorFlags = { true, true, true, true, true };
	/**
	 * Set only by an 'A' flag in the delete position; it keeps delete shown even when the list has
	 * one member or none.
	 */
	private boolean allowDeleteToZero = false;
	/**
	 * Fifteen spaces is five buttons of three characters; loadFromString resizes it to the enabled
	 * buttons.
	 */
	private FevString blankButtonBar = FevString.getCharRepetition(FevChar.SPACE, 15);
	private boolean showBlankButtonBar = false;

	public FevDIButtonBarState(FevLayoutable layoutableParent) {
		super(layoutableParent);
		// Marks this as a named state, unlike the internal list states.
		type = 312;
		named = true;
	}

	/**
	 * Loads the five images on first call, in the same order as instructions, each scaled to 0.15
	 * of its size.
	 */
	private FevImage[] getImages() {
		if (images == null) {
			images = new FevImage[] {
					FevImageServices.getListControlBarImageLibrary().getFevImage("button_bar_add_up")
							.getScaledImage(IMAGE_SCALING_FACTOR),
					FevImageServices.getListControlBarImageLibrary().getFevImage("button_bar_add_down")
							.getScaledImage(IMAGE_SCALING_FACTOR),
					FevImageServices.getListControlBarImageLibrary().getFevImage("button_bar_up")
							.getScaledImage(IMAGE_SCALING_FACTOR),
					FevImageServices.getListControlBarImageLibrary().getFevImage("button_bar_down")
							.getScaledImage(IMAGE_SCALING_FACTOR),
					FevImageServices.getListControlBarImageLibrary().getFevImage("button_bar_delete")
							.getScaledImage(IMAGE_SCALING_FACTOR) };
		}
		return images;
	}

	@Override
	public void loadFromString(FevString unitString) {
		super.loadFromString(unitString);

		int numberAttributes = parsedScriptUnit.getNumberAttributes();

		// Only two, three or four attributes are accepted; the third and fourth are optional.
		if (numberAttributes < 2 || numberAttributes > 4) {
			Log.fatal("Invalid list button bar unit. Should be either 2,3 or 4 attributes. Found: %d. %s",
					numberAttributes, unitString);
		}

		if (numberAttributes >= 3) {
			// The third attribute needs exactly five flags, one per button in instructions order.
			if (parsedScriptUnit.getNumberValuesInAttribute(2) != 5) {
				Log.fatal("Invalid list button bar unit. Third attribute must have 5 flags. Found: %d",
						parsedScriptUnit.getNumberValuesInAttribute(2));
			}

			int numberOperators = 0;

			for (int i = 0; i < 5; i++) {
				String operatorString = parsedScriptUnit.getValue(2, i).toString();

				// Flags are compared ignoring case, and each enabled flag is counted to size the
				// blank bar.
				if (operatorString.equalsIgnoreCase("T")) {
					operatorFlags[i] = true;
					numberOperators++;
				} else if (operatorString.equalsIgnoreCase("F")) {
					operatorFlags[i] = false;
				} else if (operatorString.equalsIgnoreCase("A")) {
					// 'allow' is only valid for the delete operator
					if (i == 4) {
						// 'A' enables delete and also allows deleting down to zero members.
						operatorFlags[i] = true;
						numberOperators++;
						allowDeleteToZero = true;
					} else {
						Log.fatal("Invalid operator flag: %s. In: %s", operatorString, unitString);
					}
				} else {
					Log.fatal("Invalid operator flag: %s. In: %s", operatorString, unitString);
				}
			}

			// At least one button must stay enabled.
			if (numberOperators == 0) {
				Log.fatal("No operators activated in button bar.");
			}

			// The blank bar matches the enabled width; flags T,F,T,F,A enable three buttons,
			// giving nine spaces.
			blankButtonBar = FevString.getCharRepetition(FevChar.SPACE, numberOperators * 3);
		}

		// The third attribute's flags are parsed above when there are three or four attributes.
		// This block reads only the fourth attribute.
		if (numberAttributes == 4) {
			FevString attribute = parsedScriptUnit.getAttribute(3);

			// Any other fourth attribute value leaves the defaults unchanged; this keyword
			// overrides the width computed above with fifteen mask characters.
			if (attribute.toString().equalsIgnoreCase("showBlankButtonBar")) {
				showBlankButtonBar = true;
				blankButtonBar = FevString.getCharRepetition(FevChar.MASK_MINUS, 15);
			}
		}
	}

	public void specializedAddToLayout(FevDirectLayout layout) {
		// The member number comes from the parse context, so this must run while that context is
		// positioned on a list member.
		int memberIndex = layout.getParseContext().getCurrentListMemberIndex();
		addButtonBarInputPanelsTolayout(layout, memberIndex);
	}

	private void addButtonBarInputPanelsTolayout(FevDirectLayout layout, int member) {
		// The parent decides edit mode for this list and member; only in edit mode are real
		// buttons built.
		boolean editMode = getLayoutableParent().isEditMode(layout.getParseContext(), getOwnerListState(), member);

		if (editMode) {
			addButtonBarToLayout(layout, member);
		} else {
			addBlankButtonBar(layout, member);
		}
	}

	private void addButtonBarToLayout(FevDirectLayout layout, int member) {
		// The item count decides whether move down and delete can apply to this member.
		int numberItems = getLayoutableParent().getNumberInList(layout.getParseContext(), getOwnerListState());

		// Indent and red font are pushed for every panel below and popped in reverse order at the
		// end, so each push has a matching pop.
		layout.pushIndent(10);
		layout.pushFontColor(FevColor.Color_Fev_Red);

		// The parent may override this unit's flags per member; the returned array is read by
		// index 0 to 4 like operatorFlags.
		boolean[] overrideFlags = getLayoutableParent().getOperatorOverrideFlags(getOwnerListState(), member,
				layout.getParseContext(), operatorFlags);

		// Kind 1, so the panel index is 100000 + member.
		if (overrideFlags[0]) {
			FevInputPanel insertBeforeInputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(),
					layout.getParseContext(), this, instructions[0], BUTTON_BAR_BASE_INDEX + member);
			insertBeforeInputPanel.setCurrentLayoutCharacteristics(layout);
			insertBeforeInputPanel.setChoiceStyle();
			layout.add(insertBeforeInputPanel);
			addSpacer(layout, member);
		}

		if (overrideFlags[1]) {
			FevInputPanel insertAfterInputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(),
					layout.getParseContext(), this, instructions[1], 2 * BUTTON_BAR_BASE_INDEX + member);
			insertAfterInputPanel.setCurrentLayoutCharacteristics(layout);
			insertAfterInputPanel.setChoiceStyle();
			layout.add(insertAfterInputPanel);
			addSpacer(layout, member);
		}

		if (overrideFlags[2]) {
			// The first member cannot move up, so a blank takes its place and keeps the columns
			// aligned.
			if (member > 0) {
				FevInputPanel moveUpInputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(),
						layout.getParseContext(), this, instructions[2], 3 * BUTTON_BAR_BASE_INDEX + member);
				moveUpInputPanel.setCurrentLayoutCharacteristics(layout);
				moveUpInputPanel.setChoiceStyle();
				layout.add(moveUpInputPanel);
				addSpacer(layout, member);
			} else {
				addBlankInstruction(layout, member);
			}
		}

		if (overrideFlags[3]) {
			// The last member cannot move down; with three items, members 0 and 1 get the button
			// and member 2 gets a blank.
			if ((member < numberItems - 1) && overrideFlags[3]) {
				FevInputPanel moveDownInputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(),
						layout.getParseContext(), this, instructions[3], 4 * BUTTON_BAR_BASE_INDEX + member);
				moveDownInputPanel.setCurrentLayoutCharacteristics(layout);
				moveDownInputPanel.setChoiceStyle();
				layout.add(moveDownInputPanel);
				addSpacer(layout, member);
			} else {
				addBlankInstruction(layout, member);
			}
		}

		if (overrideFlags[4]) {
			// With one item or none, delete is blanked unless the 'A' flag allowed deleting to
			// zero.
			if ((numberItems <= 1) && !allowDeleteToZero) {
				addBlankInstruction(layout, member);
			} else {
				FevInputPanel deleteInputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(),
						layout.getParseContext(), this, instructions[4], 5 * BUTTON_BAR_BASE_INDEX + member);
				deleteInputPanel.setCurrentLayoutCharacteristics(layout);
				deleteInputPanel.setChoiceStyle();
				layout.add(deleteInputPanel);
				addSpacer(layout, member);
			}
		}

		// Pops in reverse order of the pushes above.
		layout.popFontColor();
		layout.popIndent();
	}

	private void addSpacer(FevDirectLayout layout, int member) {
		FevInputPanel spacerInputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(),
				layout.getParseContext(), this, SPACER, 7 * BUTTON_BAR_BASE_INDEX + member);
		spacerInputPanel.setCurrentLayoutCharacteristics(layout);
		layout.add(spacerInputPanel);
	}

	private void addBlankInstruction(FevDirectLayout layout, int member) {
		FevInputPanel spacerInputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(),
				layout.getParseContext(), this, BLANK_INSTRUCTION, 7 * BUTTON_BAR_BASE_INDEX + member);
		spacerInputPanel.setCurrentLayoutCharacteristics(layout);
		layout.add(spacerInputPanel);
	}

	private void addBlankButtonBar(FevDirectLayout layout, int member) {
		FevInputPanel spacerInputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(),
				layout.getParseContext(), this, blankButtonBar, 7 * BUTTON_BAR_BASE_INDEX + member);
		spacerInputPanel.setCurrentLayoutCharacteristics(layout);
		layout.add(spacerInputPanel);
	}

	public FevEditingMessages handleClickEvent(FevPoint mousePoint, FevInputPanel inputPanel, FevClerk fevClerk) {
		FevParseContext parseContext = inputPanel.getParseContext();
		int index = inputPanel.getIndex();
		// Kind is the quotient and member is the remainder; 200003 gives kind 2, insert after
		// member 3.
		int buttonBarType = index / BUTTON_BAR_BASE_INDEX;
		int member = index % BUTTON_BAR_BASE_INDEX;

		switch (buttonBarType) {
		case INSERT_BEFORE_INDEX:
			return getLayoutableParent().insertBeforeInList(parseContext, getOwnerListState(), member);

		case INSERT_AFTER_INDEX:
			return getLayoutableParent().insertAfterInList(parseContext, getOwnerListState(), member);

		case MOVE_UP_INDEX:
			return getLayoutableParent().moveUp(parseContext, getOwnerListState(), member);

		case MOVE_DOWN_INDEX:
			return getLayoutableParent().moveDown(parseContext, getOwnerListState(), member);

		case DELETE_INDEX:
			return getLayoutableParent().deleteListMember(parseContext, getOwnerListState(), member);

		// Forwards an itemNumber click to the parent and returns no message of its own.
		case ITEM_NUMBER_INDEX:
			getLayoutableParent().handleStateEventListItemClick(parseContext, getOwnerListState(),
					"itemNumber", member);
			return FevEditingMessages.NO_MESSAGE;

		case SPACER_INDEX:
			return FevEditingMessages.NO_MESSAGE;

		// Reached for any kind outside 1 to 7, such as an index below 100000.
		default:
			Log.fatal("Unknown button bar type: %d", buttonBarType);
			return FevEditingMessages.NO_MESSAGE;
		}
	}

	public FevEditingMessages handleInputEvent(FevInputEvent inputEvent, FevParseContext parseContext) {
		// Button panels only take clicks, so an input event here is reported as fatal.
		Log.fatal("ButtonBar state should never get an input event");
		return null;
	}
}
