package com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.ancillary.component.data.FevDescriptionDataComponentData;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.fieldcomponent.data.FevDescriptionDataComponentClerk;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIChoiceListState;
import com.lanrevel.fevgdi.layout.distate.FevDINumberEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.displaytext.FevDataEntryDisplay;
import com.lanrevel.text.displaytext.FevSingleLineTextDataEntryDisplayDescription;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * FevAtomicFieldPanelDataComponentDescription class deals with descriptions where there are
 * settings to change for example the special type.
 * 
 */
public class FevAtomicFieldPanelDataComponentDescription extends
		FevAtomicFieldPanelDataComponent {
	
	/**
	 * Controlling description field. This is the description field
	 * which controls this field's setup.
	 */
	private FevDescription controllingDescriptionField;
	
	/**
	 * Set true after the first lookup even when no controlling field is found, so the lookup runs
	 * once and a null result is kept rather than retried.
	 */
	private boolean controllingDescriptionFieldIsSetUp = false;

	/**
	 * This flag tells if the special type is undergoing change.
	 */
	private boolean specialTypeBeingSet = false;
	
	/**
	 * Constructor.
	 * @param parentAtomicFieldPanel The parent atomic field panel.
	 * @param descriptionDataComponentData The data for the description data component.
	 */
	public FevAtomicFieldPanelDataComponentDescription(
			FevAtomicFieldPanel parentAtomicFieldPanel,
      FevDescriptionDataComponentData descriptionDataComponentData) {
		
		super(parentAtomicFieldPanel, descriptionDataComponentData);

		// Set the component clerk.
		setFevClerk(new FevDescriptionDataComponentClerk(this));
		
		// The layout totally controls the sub panel visibility.
		setTotallyControllingOfSubPanelVisibility(true);

	}

	/**
	 * Method to return the underlying FevDescriptionDataComponentData object.
	 * @return The FevDescriptionDataComponentData object.
	 */
	public FevDescriptionDataComponentData getDescriptionComponentData() {

		// Get the data component object.
		FevComponentData componentData = getComponentData();
		// On a type mismatch this logs and returns null, so callers that chain calls on the result
		// rely on the component data always being a FevDescriptionDataComponentData.
		if (!(componentData instanceof FevDescriptionDataComponentData)) {
			Log.fatal("Expecting a FevDescriptionDataComponentData object. Got: %s", componentData.getClass());
			return null;
		}

		// Return as the FevDescriptionDataComponentData object.
		return (FevDescriptionDataComponentData) componentData;
		
	}
	
	/**
	 * Method to return the underlying FevDescription object.
	 * @return The FevDescription object.
	 */
	public FevDescription getDescription() {
		// Unchecked cast: a field that is not a FevDescription throws ClassCastException here.
		return (FevDescription) getAtomicField();
  }
	
	/**
	 * Create a single line text display description for the GDI layout.
	 * @param valid Flag equal to true if this description is valid.
	 * @param mode The mode we are using to create the single line text.
	 * @param statefulText The stateful text.
	 * @return A FevDataEntryDisplay object.
	 */
	@Override
	protected FevDataEntryDisplay createSingleLineTextLayout(boolean valid,
			int mode, FevStatefulText statefulText) {

		// Create the single line text display description using the field's edit spec.
		return new FevSingleLineTextDataEntryDisplayDescription(statefulText,
				getAtomicField().getEditSpec(), valid, mode, getFont());

	}
	
	/**
	 * Builds the initial text pane. A display value replaces the locale text, and the cursor
	 * starts at position 0.
	 */
	@Override
	protected void specializedSetup() {
		// Set up a single line text layout from the current
		// description field.
		FevDescription description = (FevDescription) getAtomicField();
		FevDBState dbState = description.getDBState();
		// Text for the dictionary manager's active locale, not the field's own current locale used
		// by getStatefulTextForDisplay.
		FevStatefulText statefulText = description.getStatefulText(FevLayoutScriptManager.getDictionaryManger().getCurrentlyActiveLocale());
		if (description.hasDisplayValue()) {
			statefulText = new FevStatefulText(description.getDisplayValue(), 0);
		}
		
		// Create the description single line text display.
		FevSingleLineTextDataEntryDisplayDescription dataEntryDisplayDescription =
			new FevSingleLineTextDataEntryDisplayDescription(statefulText, getAtomicField().getEditSpec(),
					getAtomicField().getFieldEditState().isValid(), 0, getFont());
		
		// The field's database state is passed with the display so the pane can reflect it.
		createTextLayoutPane(dataEntryDisplayDescription, dbState);
	}
	
	@Override
	public void enterEditState(int previousState) {

		// Call the parent class enter edit state.
		super.enterEditState(previousState);
		
		// Set the font to the Formever font.
		setFont(FevFont.getFormeverFont());
		
		// Relayout the component with the mask being the picture.
		FevString localizedMask = getDescriptionComponentData().getLocalizedMaskString();
		// In edit state the pane shows the localized mask (the picture) rather than the field
		// value, drawn in the Formever font set just above.
		FevStatefulText statefulText = new FevStatefulText(localizedMask, 0);
		relayoutComponent(statefulText, 0);

	}

	/**
	 * Method to enter the data entry state.
	 */
	@Override
	public void specializedEnterDataEntryState() {

		// Set the font to the component font.
		setFont(getDescriptionComponentData().getComponentFont());

		// Relayout the component.
		FevStatefulText statefulText = getStatefulTextForDisplay();
		// Data entry uses mode 2, the no-focus state uses 1, and refresh and edit state use 0;
		// keep these in step with the mode values the base class expects.
		relayoutComponent(statefulText, 2);

	}

	/**
	 * Enter the data entry no cursor state.
	 */
	@Override
	public void specializedEnterDataEntryNoFocusState() {

		// Set the font.
		setFont(getDescriptionComponentData().getComponentFont());

		// Relayout the component.
		FevStatefulText statefulText = getStatefulTextForDisplay();
		relayoutComponent(statefulText, 1);

	}

	/**
	 * Enter the display state.
	 */
	@Override
	public void specializedEnterDisplayState() {
		// Nothing here.
	}

	/**
	 * Method to get the stateful text for the next display.
	 * @return The stateful text.
	 */
	private FevStatefulText getStatefulTextForDisplay() {
		
		// Get the description field.
		FevDescription descriptionField = (FevDescription) getAtomicField();

		// Get the stateful text.
		FevStatefulText statefulText = descriptionField.getStatefulTextForCurrentLocale();

		// If the description field has a display value, use it.
		if (descriptionField.hasDisplayValue()) {
			// A display value replaces the text but keeps the cursor position of the locale text,
			// so the caret does not jump when the two differ.
			statefulText = new FevStatefulText(descriptionField.getDisplayValue(), statefulText.getCursorPosition());
		}

		return statefulText;
	}

	/**
	 * Refresh the text display for this component.
	 */
	public void refreshValue() {

		// Get the stateful text.
		FevStatefulText statefulText = getStatefulTextForDisplay();

		// Refresh the component.
		relayoutComponent(statefulText, 0);
	}
	
	/**
	 * Method to look up the description field which controls this one.
	 */
	private void setUpControllingDescriptionField() {
		// Get the controlling form of this master form.
		FevMasterForm controllingMasterForm = getControllingMasterForm();

		// If the controlling master form exists, see if there is a field which controls this one.
		if (!getMasterForm().isNewMasterForm() && controllingMasterForm != null) {
			// This field's index.
			int fieldIndex = getMasterForm().getFieldIndex(getAtomicField().getLabel());
			
			// The controlling field is matched by position: this field's index in its own form,
			// looked up by label, must also exist in the controlling form. New master forms never
			// get a controlling field.
			if (controllingMasterForm.doesFieldIndexExist(fieldIndex)) {
				FevField controllingField = controllingMasterForm.getFieldFromForm(fieldIndex);
				if (!(controllingField instanceof FevDescription)) {
					Log.fatal("Expecting controlling field to be FevDescription. Found: %s", controllingField.getClassName());
				}
				controllingDescriptionField = (FevDescription) controllingField;
			}
		}
		
		// Mark controllingDescriptionFieldIsSetUp true.
		controllingDescriptionFieldIsSetUp = true;
	}
	
	/**
	 * Method to return the description field which controls this one.
	 * @return Controlling description field.
	 */
	private FevDescription getControllingDescriptionField() {
		if (!controllingDescriptionFieldIsSetUp) {
			setUpControllingDescriptionField();
		}
		return controllingDescriptionField;
	}
	
	/**
	 * Method to get the max length of the controlling description.
	 * @return Maximum length of the controlling description.
	 */
	private int getControllingMaxLength() {
		if (!controllingDescriptionFieldIsSetUp) {
			setUpControllingDescriptionField();
		}
		
		// -1 means there is no controlling field. Callers that compare against this value check
		// for a controlling field first.
		if (controllingDescriptionField == null) {
			return -1;
		} else {
			// The maximum length set by the controlling description; input here may not go below
			// it.
			return getControllingDescriptionField().getDescriptionAncillaryData().getDescriptionInputSpecification().getMaximumDescriptionLength();
		}
	}
	
	/**
	 * Method to return the upper case flag for this field's controlling description.
	 * @return Flag set true if the controlling description is upper case.
	 */
	private boolean getControllingUpperCaseFlag() {
		if (!controllingDescriptionFieldIsSetUp) {
			setUpControllingDescriptionField();
		}
		
		if (controllingDescriptionField == null) {
			return false;
		} else {
			// The controlling description's upper-case flag; it is false when there is no
			// controlling field.
			return getControllingDescriptionField().getDescriptionAncillaryData().getDescriptionInputSpecification().isUpperCase();
		}
	}

	
	/**
	 * The layout script.
	 */
	private static String LAYOUT_SCRIPT = "^layout:DescriptionDataComponent^" +
	"^view:init^\n" +
	"^group:marginGroup:indent;5:backgroundColor;transparent^" +
	"^group:title:fontcolor;Create Field Widget Font Color:fontsize;3^" +
	"DESCRIPTION INPUT DESIGNER^/group^\n\n" +
	" Label: ~fieldLabel~\n\n" +
	" Maximum length: ^NumberEntry:maxLength^" + // Get the maximum description length.
	"^group:maxLengthMessageGroup^\n" +
	"  NOTE: A previous version of this form set the length of this description at ~originalMaxLength~.\n        The length can be increased but not decreased. \n\n" +
	"^/group^" +
	"^group:setUpperLowerGroup^\n" +
	" Case: ^choice:upperMixed?:Mixed case;Upper case;Numbers only(punctuation allowed)^" + // Choice for upper and mixed case.
	"^/group^" +
	"^group:cannotChangeToUpperGroup^\n" +
	"  NOTE: A previous version of this master form set the case of this field to mixed case.\n        It cannot be changed to upper case only. ^/group^\n" +
	"Special type ^choiceList:specialType^  (NB: email and url imply no translate)\n\n" +
	"^subordinateLayout:baseComponentData^\n\n" +
	"^inlineGroup:picture:centered^~picture~^/inlineGroup^\n\n" +
	"^MessageDisplay:DescriptionDataComponentMessages^" +
	"^/group^" +
	"^/view^" +
	"^/layout^";
	
	/**
	 * Message script for the layout.
	 */
	private static final String MESSAGE_SCRIPT =
		"^layout:DescriptionDataComponentMessages^" + 
		"^view:messages^" + 
		"^message:currentIsUpper:This description is upper case only^" +
		"^message:currentIsMixed:This description can be mixed case^" +
		"^message:specialType_normal:normal^" +
		"^message:specialType_email:email^" +
		"^message:specialType_url:url^" +
		"^message:specialType_notranslate:no translate^" +
		"^message:cannotLower:We are sorry but you cannot set the maximum length\nto less than ~originalMaxLength~\nbecause there are existing forms.^" +
		"^message:aboveMax:We are sorry but you cannot exceed the Formever maximum\nfor a description which is ~formeverMaximum~.^" +
		"^message:belowMin:We are sorry but the length of the description\ncannot go below the minimum of ~formeverMinimum~.\n^" +
		"^message:cannotBecomeUpper:We are sorry but this field is already mixed case\nand cannot revert to only upper case.^" +
		"^/view^" +
		"^/layout^";
	

	/*=========================================================================
	 * Methods handling layouts.
	 *=========================================================================*/
	
	/**
	 * Method to return the layout script to be used in FevLayoutScriptable.
	 * @return A string containing the layout script.
	 */
	@Override
	public FevString getLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}
	
	/**
	 * Method to get the static layout script.
	 * @return A FevString containing the static layout script.
	 */
	public static FevString getStaticLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}
	
	/**
	 * Method to get a group's visibility by group ID.
	 * @param parseContext The parse context.
	 * @param groupID The group ID.
	 * @return The group visibility.
	 */
	@Override
	public boolean getGroupVisibilityFromLayoutableObject(
			FevParseContext parseContext, String groupID) {

		// See if this is the maxLengthMessageGroup.
		if (groupID.equalsIgnoreCase("maxLengthMessageGroup")) {
			// The note about the original length shows only when there is a controlling
			// description field.
			return getControllingDescriptionField() != null;
		} else if (groupID.equalsIgnoreCase("setUpperLowerGroup")) {
			// The case choice and the "cannot change to upper" note are exclusive: exactly one of
			// the two groups is visible.
			return canChangeToUpper();
		} else if (groupID.equalsIgnoreCase("cannotChangeToUpperGroup")) {
			return !canChangeToUpper();
		}
		
		// Otherwise let the parent class decide.
		return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
	}
	
	/**
	 * Method to tell if we can change to upper case.
	 * @return true if we can, false if not.
	 */
	private boolean canChangeToUpper() {
		// Get the current upper case value.
		boolean upper = getDescriptionComponentData().isUpperCase();

		// Is this a new form.
		boolean newMasterForm = getMasterForm().isNewMasterForm();
		// A new master form has no earlier version to stay compatible with, so the case can always
		// change.
		if (newMasterForm) {
			return true;
		}

		// Check against the controlling description field.
		return getControllingDescriptionField() == null || getControllingUpperCaseFlag() || upper;
	}

	/**
	 * Method to get a proxy value from the layoutable object.
	 * @param parseContext The parse context.
	 * @param proxyName The name of the proxy to get.
	 * @return A FevString containing the proxy value.
	 */
	@Override
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext,
			String proxyName) {

		// Proxy names arrive with their tilde delimiters, for example "~picture~".
		if (proxyName.equalsIgnoreCase("~upperMixed~")) {
			if (getDescriptionComponentData().isUpperCase()) {
				return FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
						"currentIsUpper");
			} else {
				return FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
						"currentIsMixed");
			}
		} else if (proxyName.equalsIgnoreCase("~picture~")) {
			return getDescriptionComponentData().getLocalizedMaskString();
		} else if (proxyName.equalsIgnoreCase("~originalMaxLength~")) {
			int originalMaxLength = getControllingMaxLength();
			// With no controlling field this formats -1. The group that shows it is hidden in that
			// case.
			return new FevString(originalMaxLength, true, 2, 2);
		} else if (proxyName.equalsIgnoreCase("~formeverMaximum~")) {
			// 64 and 1 must match the limits enforced in handleStateEventNumberEntryChange and the
			// aboveMax and belowMin messages.
			return new FevString(64, true, 2, 2);
		} else if (proxyName.equalsIgnoreCase("~formeverMinimum~")) {
			return new FevString(1, true, 2, 2);
		}
		
		return super.getProxyFromLayoutableObject(parseContext, proxyName);
	}
	
	/**
	 * Method to handle a state event with a number entry change.
	 * @param parseContext The parse context.
	 * @param numberEntryStateObject The number entry state object.
	 * @param listMemberIndex Index within list.
	 * @param updatedValue The updated value after the user presses enter.
	 * @param numberDecimalPlaces Number of decimal places. Currently not used.
	 * @return Error message if there is one. FevEditingMessages.NO_MESSAGE if not.
	 */
	@Override
	public FevEditingMessages handleStateEventNumberEntryChange(
			FevParseContext parseContext,
			FevDINumberEntryState numberEntryStateObject, int listMemberIndex,
			int updatedValue, int numberDecimalPlaces) {

		// Which state id set the value?
		if (numberEntryStateObject.getID().equalsIgnoreCase("maxLength")) {
			// Check that we are not going below the controlling description length.
			if (getControllingDescriptionField() != null && updatedValue < getControllingMaxLength()) {
				// Checked first, so an existing form's floor takes priority. Example: a
				// controlling length of 20 rejects 10 as cannotLower. Valid values lie between
				// max(original, 1) and 64.
				return new FevEditingMessages(getMessageLayoutID(), "cannotLower");
				
			} else if (updatedValue > 64) {
				// Exceeding maximum.
				return new FevEditingMessages(getMessageLayoutID(), "aboveMax");
				
			} else if (updatedValue < 1) {
				// Going below minimum.
				return new FevEditingMessages(getMessageLayoutID(), "belowMin");
				
			} else {
				// Good value. Set it.
				getDescriptionComponentData().setMaximumDescriptionLength(updatedValue);
			}

		} else {
			// An unknown id still falls through to NO_MESSAGE after logging.
			Log.fatal("Unknown number entry state id: %s", numberEntryStateObject.getID());
		}
		return FevEditingMessages.NO_MESSAGE;
	}
	
	/**
	 * Method to get the value of a number entry.
	 * @param parseContext The parse context.
	 * @param stateID The state ID.
	 * @return A FevString containing a number entry value.
	 */
	@Override
	public FevString getNumberValueFromLayoutableObject(
			FevParseContext parseContext, String stateID) {
		
		// Stays null for an unknown state id.
		FevString numberString = null;
		
		if (stateID.equalsIgnoreCase("maxLength")) {
			// Get the maximum description length. Return as a string.
			int maxDescriptionLength = getDescriptionComponentData().getMaximumDescriptionLength();
			numberString = new FevString(maxDescriptionLength, true, 2, 2);

		} else {
			Log.fatal("Unknown number entry state id: %s", stateID);
		}
		
		return numberString;
	}
	
	/**
	 * Get the value of the display by state id.
	 * @param parseContext The parse context.
	 * @param stateID The state id
	 */
	@Override
	public int getChoiceValueFromLayoutableObject(FevParseContext parseContext,
			String stateID) {
		if (stateID.equalsIgnoreCase("upperMixed?")) {
			// Get current upper case value.
			boolean upper = getDescriptionComponentData().isUpperCase();
			// Maps to the choice order in LAYOUT_SCRIPT: 0 is "Mixed case" and 1 is "Upper case".
			return upper ? 1 : 0; 
			
		} else {
			Log.fatal("Unknown stateID for getting choice value: %s", stateID);
			// -1 is returned for an unknown state id after logging.
			return -1;
		}
	}

	/**
	 * Method to handle a state event with a choice click.
	 * @param  parseContext The parse context.
	 * @param choiceStateObject the FevChoiceState object that was clicked.
	 * @param clickedCharacterPoint The character point where the click happened.
	 * @return An error message if the change was rejected. See FevEditingMessages.
	 */
	@Override
	public FevEditingMessages handleStateEventChoiceClick(
			FevParseContext parseContext, FevDIState choiceStateObject,
			FevPoint clickedCharacterPoint) {

		// Each click toggles the case. Only a mixed-to-upper change on an existing form can be
		// refused; going from upper to mixed is always allowed because upper is true then.
		if (choiceStateObject.getID().equalsIgnoreCase("upperMixed?")) {
			// Get current upper case value.
			boolean upper = getDescriptionComponentData().isUpperCase();

			// We cannot proceed if this is not a new master form and the controlling
			// description is not uppercase and the current value is not upper.
			if (!getMasterForm().isNewMasterForm() && controllingDescriptionField != null &&
					(!getControllingUpperCaseFlag() && !upper)) {
				// Refused when the controlling description is mixed case and this field is also
				// mixed, which mirrors canChangeToUpper.
				return new FevEditingMessages(getMessageLayoutID(), "cannotBecomeUpper");
			}

			// Toggle the value.
			getDescriptionComponentData().setUpperCase(!upper);
			
		} else {
			Log.fatal("Unknown stateID for getting choice value: %s", choiceStateObject.getID());
		}
		
		// No message.
		return FevEditingMessages.NO_MESSAGE;
	}

	/*
	 * Method to get the data for a choice list.
	 * @param parseContext The parse context.
	 * @param stateID The state ID.
	 * @return A list of choice list elements, each holding a string and its list member index.
	 */
	@Override
	public ArrayList<FevDIChoiceListState.FevChoiceListElement> getChoiceListTextFromLayoutableObject(
			FevParseContext parseContext, String stateID) {
		// If we are setting the list for the special type choice list.
		if (stateID.equalsIgnoreCase("specialType")) {
			// The list is collapsed or expanded depending on specialTypeBeingSet.
			return getSpecialTypeList();
			
		} else {
			Log.fatal("Unknown stateID : %s", stateID);
			return null;
		}
	}
	
	/**
	 * Method to get the special type choice list.
	 * @return The special type choice list.
	 */
	private ArrayList<FevDIChoiceListState.FevChoiceListElement> getSpecialTypeList() {
		
		// The list to hold the individual strings and corresponding index.
		ArrayList<FevDIChoiceListState.FevChoiceListElement> specialTypeChoiceLast = new ArrayList<FevDIChoiceListState.FevChoiceListElement>();
		
		// The list of special type descriptions, in index order.
		ArrayList<FevString> specialTypeDescriptions = new ArrayList<FevString>();

		// Set the descriptions.
		specialTypeDescriptions.add(FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
				"specialType_normal"));
		// The order of these entries defines the special type values: 0 normal, 1 email, 2 url, 3
		// no translate. getSpecialType indexes this list directly, so a value outside 0..3 throws
		// IndexOutOfBoundsException.
		specialTypeDescriptions.add(FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
				"specialType_email"));
		specialTypeDescriptions.add(FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
				"specialType_url"));
		specialTypeDescriptions.add(FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
				"specialType_notranslate"));

		// Get the special type.
		int specialType =
			getDescriptionComponentData().getSpecialType();

		// If we are not being set, use only the special type at its list member index.
		if (!specialTypeBeingSet) {
			// Build and return the list.
			specialTypeChoiceLast.add(new FevDIChoiceListState.FevChoiceListElement(
					specialTypeDescriptions.get(specialType),
					specialType));
			
		} else {
			// Build and return the list.
			for (int specialTypeIndex = 0; specialTypeIndex < specialTypeDescriptions.size(); specialTypeIndex++) {
				// The string for this index.
				FevString specialTypeDescription =
					specialTypeDescriptions.get(specialTypeIndex);
				
				// Add to the list.
				specialTypeChoiceLast.add(new FevDIChoiceListState.FevChoiceListElement(
						specialTypeDescription, specialTypeIndex));
			}
		}
		
		// return the special type choice list.
		return specialTypeChoiceLast;
	}
	
	/**
	 * Handle a state event with a choice list click.
	 * @param parseContext The parse context.
	 * @param choiceStateObject The choice state object.
	 * @param index Picked list member index.
	 * @return Any editing message as a FevEditingMessages.
	 */
	@Override
	public FevEditingMessages handleStateEventChoiceListClick(
			FevParseContext parseContext, FevDIState choiceStateObject,
			int index) {
		// Get the state ID.
		String stateID = choiceStateObject.getID();
		
		// If this is the special type choice list.
		if (stateID.equalsIgnoreCase("specialType")) {
			// The picked list member index is stored as the special type value.
			getDescriptionComponentData().setSpecialType(index);
			// Toggles between the collapsed list (current type only) and the full list. The first
			// click picks the single shown entry, leaving the type unchanged, and expands the
			// list; the next click picks a type and collapses it.
			specialTypeBeingSet = !specialTypeBeingSet;
			
		} else {
			Log.fatal("Unknown stateID: %s", stateID);
		}
		
		// No editing message.
		return FevEditingMessages.NO_MESSAGE;
	}
	
	/**
	 * Layout the subordinate with the sub ID.
	 * @param layout Layout object to receive subordinate information.
	 * @param subordinateID Sub ID.
	 * @return Editing message.
	 */
	@Override
	public FevEditingMessages layoutSubordinate(FevDirectLayout layout,
			String subordinateID) {

		// We handle baseComponentData here.
		if (subordinateID.equalsIgnoreCase("baseComponentData")) {
			// Fills the ^subordinateLayout:baseComponentData^ slot in LAYOUT_SCRIPT with the
			// component data's own state.
			getDescriptionComponentData().addStateToLayout(layout);

		} else {
			Log.fatal("Unknown subordinate ID (%s) to layout.", subordinateID);
		}
		
		// No message.
		return FevEditingMessages.NO_MESSAGE;
	}


	/**
	 * Method to return the static message script for this class.
	 * @return A FevString containing the static message script.
	 */
	public static FevString getStaticMessageScript() {
		return new FevString(MESSAGE_SCRIPT);
	}
	
	/**
	 * Method to return the layout ID to use for messages.
	 * @return The id of the layout holding messages.
	 */
	public static String getMessageLayoutID() {
		// Must equal the layout name in MESSAGE_SCRIPT, or message lookups by id will not resolve.
		return "DescriptionDataComponentMessages";
	}
	
}
