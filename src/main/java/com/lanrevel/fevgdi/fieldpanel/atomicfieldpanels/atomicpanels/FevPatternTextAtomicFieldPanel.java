/*
 * Builds the designer panel for a pattern text field, letting the designer toggle its required
 * flag and its data-entry flag. The required flag's value when the panel was built is kept.
 * Together with the controlling master form and whether the field is new, that value decides if
 * the required choice is offered. The pattern's input specification hides choices that do not
 * apply. A pattern with sequential sub-components loses the required choice, and a pattern that is
 * a single sequential component shows explanations instead of the data-entry choice.
 */
package com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.atomicfielddata.FevPatternTextAncillaryData;
import com.lanrevel.fev.fevatomic.text.FevPatternText;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevPatternTextAtomicFieldPanel extends FevAtomicFieldPanel {

	/**
	 * Snapshot taken in the constructor that later toggles never update. A field that started
	 * required therefore keeps its required choice changeable even after being made optional.
	 */
	private boolean enteredEditingWithRequiredSet;

	public FevPatternTextAtomicFieldPanel(FevClerkedPanel form, FevPatternText patternText) {
		super(form, patternText);
		enteredEditingWithRequiredSet = isRequired();
	}

	/**
	 * Narrows getField() to FevPatternText; any other type is reported through Log.fatal before
	 * the cast.
	 */
	public FevPatternText getPatternText() {
		FevField field = getField();
		if (!(field instanceof FevPatternText)) {
			Log.fatal("Expecting FevPatternText. Found %s", field.getClass());
		}
		return (FevPatternText) field;
	}

	/**
	 * Goes through getPatternText, so the same type check applies here.
	 */
	public FevPatternTextAncillaryData getPatternTextAncillaryData() {
		FevPatternText patternText = getPatternText();
		return patternText.getPatternTextAncillaryData();
	}

	@Override
	public void setSize(int x, int y) {
		super.setSize(x, y);
	}

	/**
	 * The required flag lives in the field's general ancillary data, not in the pattern-specific
	 * data.
	 */
	private void setRequired(boolean required) {
		getFieldAncillaryData().setRequired(required);
	}

	private boolean isRequired() {
		return getFieldAncillaryData().isRequired();
	}

	// The required flag can be changed if it was set when the panel was
	// created, if there is no controlling master form, or for a new field.
	private boolean isRequiredFlagChangeable() {
		// The master form is only looked up when the snapshot was false.
		if (enteredEditingWithRequiredSet) return true;

		FevMasterForm controllingMasterForm = getControllingMasterForm();
		if (controllingMasterForm == null) return true;

		return getAtomicField().isNewField();
	}

	/**
	 * Both choices list their true option first (Required;Optional and Allowed;Not allowed), which
	 * is why getChoiceValueFromLayoutableObject returns 0 for true.
	 */
	private static String LAYOUT_SCRIPT = //
			"^layout:PatternTextAtomicFieldPanel^"
					+ "^view:init^"
					+ "\n\n\n^group:margin:indent;5^^group:title:fontcolor;Create Field Widget Font Color:fontsize;3^PATTERN TEXT FIELD DESIGNER^/group^"
					+ "\n\n Label:    ~fieldLabel~\n"
					+ "\nName of visibility block: ^dataEntry:blockName:label^\n"
					+ "   Visibility blocks allow blocks of fields to be made visible or invisible\n"
					+ "   as a group. Names can be of the form major.minor - only one minor block \n"
					+ "     of the major group will be visible at a time.\n"
					+ "\n^group:requiredGroup^\n Field data: ^Choice:SetRequiredFlag:Required;Optional^^/group^"
					+ "^group:singleSequentialPartGroup^\n Required/Optional Flag:\n"
					+ "  This pattern text has a single part that has sequential numbers\n"
					+ "  assigned by Formever. As it is always filled in with the sequential\n"
					+ "  number the required/optional flag does not apply^/group^"
					+ "^group:offerDataEntryAllowedGroup^\n Data entry: ^Choice:allowsDataEntry:Allowed;Not allowed^ "
					+ "\n^/group^"
					+ "^group:singleSequentialPartExplanationGroup^\n"
					+ "\n  This pattern text is a single sequential part\n"
					+ "  so data entry is not allowed.\n" + "^/group^" + "^/group^"
					+ "^/view^" + "^/layout^";

	/**
	 * The keys required and notRequired are read by getProxyFromLayoutableObject; the layout name
	 * must match getMessageLayoutID.
	 */
	private static final String MESSAGE_SCRIPT = //
	"^layout:PatternTextAtomicFieldPanelMessages^" + "^view:messages^"
			+ "^message:required:This pattern text is required^" + "^message:notRequired:This pattern text is NOT required^" + "^/view^"

			+ "^/layout^";

	@Override
	public FevString getLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}

	public static FevString getStaticLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}

	@Override
	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
		if (groupID.equalsIgnoreCase("requiredGroup")) {
			// Both conditions must hold. A field that was required at creation but whose pattern
			// has a sequential part still hides the choice.
			return isRequiredFlagChangeable() && !getPatternTextAncillaryData().getPatternTextInputSpecification().hasSequentialSubComponents();
		} else if (groupID.equalsIgnoreCase("offerDataEntryAllowedGroup")) {
			// This is the inverse of the two single-sequential groups, so exactly one of the
			// data-entry choice and its explanation is shown.
			return !getPatternTextAncillaryData().getPatternTextInputSpecification().isOnlyOneSequentialComponent();
		} else if (groupID.equalsIgnoreCase("singleSequentialPartExplanationGroup")) {
			return getPatternTextAncillaryData().getPatternTextInputSpecification().isOnlyOneSequentialComponent();
		} else if (groupID.equalsIgnoreCase("singleSequentialPartGroup")) {
			return getPatternTextAncillaryData().getPatternTextInputSpecification().isOnlyOneSequentialComponent();
		}

		return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
	}

	@Override
	public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
		// State IDs here are matched case-sensitively, unlike group IDs. Required gives 0 and
		// optional gives 1; data entry allowed gives 0 and not allowed gives 1.
		if (stateID.equals("SetRequiredFlag")) {
			return isRequired() ? 0 : 1;
		} else if (stateID.equals("allowsDataEntry")) {
			return getAtomicField().getAncillaryDataEntryAllowedFlag() ? 0 : 1;
		}
		Log.fatal("Invalid state id %s for getting choice value for date data component", stateID);
		return 0;
	}

	@Override
	public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject,
			FevPoint clickedCharacterPoint) {
		// Each click flips the flag it names; the required toggle leaves
		// enteredEditingWithRequiredSet untouched.
		if (choiceStateObject.getID().equals("SetRequiredFlag")) {
			setRequired(!isRequired());
			return FevEditingMessages.NO_MESSAGE;
		}
		if (choiceStateObject.getID().equals("allowsDataEntry")) {
			// Read and written through the atomic field's own ancillary accessors, with no change
			// to tab ordering.
			getAtomicField().setAncillaryDataEntryAllowedFlag(!getAtomicField().getAncillaryDataEntryAllowedFlag());
			return FevEditingMessages.NO_MESSAGE;
		} else Log.fatal("Unknown choice state (%s) signalling change in date data component", choiceStateObject.getID());

		return FevEditingMessages.NO_MESSAGE;
	}

	@Override
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
		// The proxy name is compared ignoring case with its tildes included, and the text returned
		// describes the current required state.
		if (proxyName.equalsIgnoreCase("~required state description~")) {
			if (isRequired()) {
				return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "required");
			} else {
				return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "notRequired");
			}
		} else return super.getProxyFromLayoutableObject(parseContext, proxyName);
	}

	public static FevString getStaticMessageScript() {
		return new FevString(MESSAGE_SCRIPT);
	}

	public static String getMessageLayoutID() {
		return "PatternTextAtomicFieldPanelMessages";
	}
}
