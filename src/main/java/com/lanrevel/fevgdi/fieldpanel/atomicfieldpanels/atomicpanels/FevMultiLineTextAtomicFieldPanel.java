/*
 * Builds the designer panel for a note field (a multi-line text field). The layout script draws
 * the label, a visibility block entry and a data-entry choice. Callers then ask the panel for
 * group visibility, choice values and proxy text, and report choice clicks back to it. A click on
 * the data-entry choice flips the field's ancillary flag and moves the field into or out of the
 * master form's tab ordering, so the flag and the tab order change together. Status text comes
 * from the separate message script, looked up by its layout ID.
 */
package com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.ancillary.atomicfielddata.FevMultiLineTextFieldAncillaryData;
import com.lanrevel.fev.fevatomic.FevAtomicField;
import com.lanrevel.fev.fevatomic.multiline.FevMultiLineTextField;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * Editing multi line text fields allows the "Allow Data Entry" flag to be
 * changed. If the flag is set then the field is added to the tab ordering,
 * otherwise it is detached from it.
 */
public class FevMultiLineTextAtomicFieldPanel extends FevAtomicFieldPanel {

	public FevMultiLineTextAtomicFieldPanel(FevClerkedPanel form, FevMultiLineTextField textField) {
		super(form, textField);
	}

	/**
	 * Narrows the panel's atomic field to a multi-line text field; any other type is reported
	 * through Log.fatal before the cast.
	 */
	public FevMultiLineTextField getTextField() {
		FevAtomicField atomicField = getAtomicField();
		if (!(atomicField instanceof FevMultiLineTextField)) {
			Log.fatal("Expecting FevMultiLineTextField. Found: %s", atomicField.getClass());
		}
		return (FevMultiLineTextField) atomicField;
	}

	/**
	 * Goes through getTextField, so the same type check guards access to the note's ancillary
	 * data.
	 */
	public FevMultiLineTextFieldAncillaryData getMultiLineTextFieldAncillaryData() {
		FevMultiLineTextField multiLineTextField = getTextField();
		return multiLineTextField.getTextFieldAncillaryData();
	}

	private boolean dataEntryIsRequiredByDependentParseElement(FevDBState dbState) {
		int indexInForm = getMasterForm().getIndexOfFieldFromForm(getAtomicField().getLabel());
		ArrayList<FevParseElement> parseElements = getMasterForm().getDependencies(getMasterForm().getFormType(),
				indexInForm, dbState);

		for (FevParseElement parseElement : parseElements) {
			if (parseElement.dataEntryIsRequiredByParseElement(getMasterForm().getFormType(), indexInForm, dbState)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public FevRectangle getOutlineRectangle() {
		return super.getOutlineRectangle();
	}

	@Override
	public void enterDataEntryState(int previousState) {
		super.enterDataEntryState(previousState);
	}

	@Override
	public void enterDisplayState(int previousState) {
		super.enterDisplayState(previousState);
	}

	@Override
	public void enterEditState(int previousState) {
		super.enterEditState(previousState);
	}

	private boolean canChangeStaticDataEntryFlag() {
		return true;
	}

	/**
	 * Tokens of the form ^group:id^ open blocks whose visibility
	 * getGroupVisibilityFromLayoutableObject decides. The dataEntryAllowed choice lists Not
	 * allowed first and Allowed second, matching the 0 and 1 from
	 * getChoiceValueFromLayoutableObject.
	 */
	private static String LAYOUT_SCRIPT = //
			"^layout:MultiLineTextAtomicFieldPanel^"
					+ "^view:init^"
					+ "^group:marginGroup:backgroundColor;transparent^"
					+ "^group:title:fontcolor;Create Field Widget Font Color:fontsize;3^NOTE FIELD DESIGNER^/group^\n"
					+ "\n Label: ~fieldLabel~\n" + "^messageDisplay:LabelComponentMessages^\n"
					+ "Name of visibility block: ^dataEntry:blockName:label^\n"
					+ "   Visibility blocks allow blocks of fields to be made visible or invisible as a group.\n"
					+ "   Names can be of the form major.minor - only one minor block of the major group will\n"
					+ "     be visible at a time.\n"
					+ "\n^group:dataEntryStaticGroup^ Data entry: ^choice:dataEntryAllowed:Not allowed;Allowed^^/group^"
					+ "^group:dataEntryStatusMessageGroup:indent;12^\n" + "~dataEntryFlagStatus~ ^/group^"
					+ "^/group^" + "^/view^" + "^/layout^";

	/**
	 * The keys dataEntryAllowed and dataEntryNotAllowed are read by getProxyFromLayoutableObject,
	 * and the layout name here must stay equal to getMessageLayoutID.
	 */
	private static final String MESSAGE_SCRIPT = //
	"^layout:MultiLineTextAtomicFieldPanelMessages^" + "^view:messages^"
			+ "^message:dataEntryAllowed:This text is a note that can be changed by a data entry operator.^"
			+ "^message:dataEntryNotAllowed:This note cannot be changed unless data entry allowed is turned on by a procedure.^"
			+ "^message:cannotMakeStatic:This field has contents set by\n" + "another definition hence data entry\n"
			+ "must be permitted.^" + "^/view^" + "^/layout^";

	@Override
	public FevString getLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}

	/**
	 * Returns the same text as getLayoutScript without needing a panel instance.
	 */
	public static FevString getStaticLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}

	@Override
	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
		// Group IDs are matched ignoring case; the status message group is always shown, and
		// unknown groups go to the superclass.
		if (groupID.equalsIgnoreCase("dataEntryStaticGroup")) {
			return canChangeStaticDataEntryFlag();
		}
		if (groupID.equalsIgnoreCase("dataEntryStatusMessageGroup")) {
			return true;
		}
		return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
	}

	@Override
	public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject,
			FevPoint clickedCharacterPoint) {
		// The current flag is read from the field's general ancillary data, inverted and written
		// through the multi-line ancillary data. For example, a note that is Not allowed becomes
		// Allowed and joins the master form's tab ordering, while the reverse click detaches it.
		if (choiceStateObject.getID().equalsIgnoreCase("dataEntryAllowed")) {
			boolean dataEntryAllowed = getField().getFieldAncillaryData().isDataEntryAllowed();
			dataEntryAllowed = !dataEntryAllowed;
			getMultiLineTextFieldAncillaryData().setDataEntryAllowed(dataEntryAllowed);
			if (dataEntryAllowed) {
				getMasterForm().addFieldToTabOrdering(getAtomicField());
			} else {
				getMasterForm().detachFieldFromTabOrdering(getAtomicField());
			}
		} else if (choiceStateObject.getID().equalsIgnoreCase("multiplePage")) {
			boolean multiplePages = getMultiLineTextFieldAncillaryData().isMultiplePages();
			multiplePages = !multiplePages;
			getMultiLineTextFieldAncillaryData().setMultiplePages(multiplePages);
		} else Log.fatal("Unknown choice state id: %s", choiceStateObject.getID());

		return FevEditingMessages.NO_MESSAGE;
	}

	@Override
	public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
		// Both flags map true to 1 and false to 0.
		if (stateID.equalsIgnoreCase("dataEntryAllowed")) {
			boolean dataEntryAllowed = getField().getFieldAncillaryData().isDataEntryAllowed();
			return dataEntryAllowed ? 1 : 0;
		} else if (stateID.equalsIgnoreCase("multiplePage")) {
			boolean multiplePages = getMultiLineTextFieldAncillaryData().isMultiplePages();
			return multiplePages ? 1 : 0;
		}
		Log.fatal("Unknown stateID for getting choice value: %s", stateID);
		return -1;
	}

	@Override
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
		// The proxy name is compared with its tildes included, and the message shown follows the
		// current data-entry flag.
		if (proxyName.equalsIgnoreCase("~dataEntryFlagStatus~")) {
			if (getField().getFieldAncillaryData().isDataEntryAllowed()) {
				return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dataEntryAllowed");
			} else {
				return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "dataEntryNotAllowed");
			}
		}
		return super.getProxyFromLayoutableObject(parseContext, proxyName);
	}

	public static FevString getStaticMessageScript() {
		return new FevString(MESSAGE_SCRIPT);
	}

	/**
	 * Message lookups use this ID, so it must match the ^layout:...^ name in MESSAGE_SCRIPT.
	 */
	public static String getMessageLayoutID() {
		return "MultiLineTextAtomicFieldPanelMessages";
	}

}
