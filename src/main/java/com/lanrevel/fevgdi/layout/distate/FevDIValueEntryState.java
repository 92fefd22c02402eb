/*
 * Lays out and edits a numeric value entry field. When a layout pass runs, it finds the list
 * member index and checks whether this state and member hold keyboard focus. It then fetches the
 * stateful value and edit spec from the parent by ID and builds a display by wrapping the value in
 * a dimensionless quantity. This goes into an input panel that is sized from the edit spec and
 * highlighted when focused. Input events go to a value data entry editor, and valid results are
 * passed back to the parent. A static script and ID describe the layout that shows this state's
 * messages.
 */
package com.lanrevel.fevgdi.layout.distate;

import com.lanrevel.fev.ancillary.atomicfielddata.FevQuantityAncillaryData;
import com.lanrevel.fev.ancillary.component.data.FevQuantityDataComponentData;
import com.lanrevel.fev.editor.dataentry.value.FevValueDataEntryEditor;
import com.lanrevel.fev.editor.editspec.ancillary.FevValueEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulValue;
import com.lanrevel.fev.fevatomic.inputspecification.FevValueInputSpecification;
import com.lanrevel.fev.fevatomic.quantity.FevQuantity;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutable;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.displaytext.FevValueDataEntryDisplay;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

/**
 * A FevDIValueEntryState is used to display and edit a value
 * through a FevValueDataEntryDisplay.
 *
 */
public class FevDIValueEntryState extends FevDIState {
  private int numberDigitsBeforeDecimal;
  private int numberDigitsAfterDecimal;
  /**
   * Applied as the data entry mode color only when the panel has keyboard focus.
   */
  private FevColor focusColor = FevColor.getInputPanelFocusColor();
  /**
   * Defines the layout whose ID getMessageLayoutID returns; the two strings must match.
   */
  private static final String MESSAGE_SCRIPT = "^layout:DIValueEntryStateMessages^^view:messages^^/view^" +
      "^/layout^";

  // ====================================================================================================
  public FevDIValueEntryState(FevLayoutable layoutableParent) {
    super(layoutableParent);

    type = 324;
  }

  // ====================================================================================================
  public void loadFromString (FevString unitString) {
    super.loadFromString(unitString);

    int numberAttributes = parsedScriptUnit.getNumberAttributes();

    if (numberAttributes < 2 || numberAttributes > 3) {
      Log.fatal("Invalid value entry unit. Must have 2 or 3 attributes. Found %d. %s", numberAttributes, unitString);
    }

    // Both digit counts come from the values of attribute 2: for example, values 6 and 2 give six
    // digits before the decimal and two after; with only two attributes both stay 0.
    if (numberAttributes == 3) {
     numberDigitsBeforeDecimal = parsedScriptUnit.getValueAsInt(2, 0);
     numberDigitsAfterDecimal = parsedScriptUnit.getValueAsInt(2, 1);
    }
  }

  // ====================================================================================================
  public boolean acceptsKeyboardFocus() {
    return true;
  }

  // ====================================================================================================
  public FevColor getCursorColor() {
    return FevColor.getDefaultTextCursorColor();
  }

  // ====================================================================================================
  public FevColor getSelectedTextAreaColor() {
    return FevColor.getDefaultSelectedTextAreaColor();
  }

  // ====================================================================================================
  public void specializedAddToLayout(FevDirectLayout layout) {
    int modelIndex;
    // A missing parse context gives -1, the same index used when no list member is current.
    if (layout.getParseContext() == null) {
      modelIndex = -1;
    } else {
      modelIndex = layout.getParseContext().getCurrentListMemberIndex();
    }

    FevDIState keyBoardFocusState = layout.getParentLayoutClerkedPanel().getKeyBoardFocusState(this);
    int keyBoardFocusIndex = layout.getParentLayoutClerkedPanel().getKeyBoardFocusMemberIndex();
    // Focus needs the same state ID and the same list member index, so in a repeated list only one
    // row is highlighted; for example, focus index 3 matches only the row with model index 3.
    boolean hasFocus = keyBoardFocusState != null && getID().equals(keyBoardFocusState.getID()) && keyBoardFocusIndex == modelIndex;
    int displayTextMode;
    if (hasFocus) {
      displayTextMode = 2;
    } else {
      displayTextMode = 0;
    }

    // The value and the edit spec are looked up fresh from the parent by ID on every pass, so the
    // display follows the latest edits.
    FevStatefulValue statefulValue = getLayoutableParent().getStatefulValueFromLayoutableObject(layout.getParseContext(), getID());
    FevValueEditSpec editSpec = getValueEditSpec(layout.getParseContext());

    FevValueDataEntryDisplay dataEntryDisplay = getDataEntryDisplayValue(statefulValue, editSpec, true, displayTextMode, layout.getParentLayoutClerkedPanel().getFont());

    // The panel width is the edit spec's display size in nominal characters, converted to pixels.
    FevInputPanel textInputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(),
         layout.getParseContext(), this, dataEntryDisplay,
         FevFont.convertDimensionInNominalCharactersToPixels(editSpec.getDisplaySizeInCharacters()), modelIndex);

    // Layout characteristics are copied only when the clerked panel asks for them.
    if (layout.getParentLayoutClerkedPanel().useCurrentLayoutCharacteristics()) {
      textInputPanel.setCurrentLayoutCharacteristics(layout);
    }

    // A focused panel switches to data entry mode in focusColor and gets an outline.
    if (hasFocus) {
      textInputPanel.setDataEntryMode(focusColor);
      textInputPanel.setOutlined();
    }

    layout.add(textInputPanel);
  }

  // ====================================================================================================
  public FevEditingMessages handleClickEvent(FevPoint mousePoint, FevInputPanel inputPanel, FevClerk fevClerk) {
    return FevEditingMessages.NO_MESSAGE;
  }

  // ====================================================================================================
  public FevValueDataEntryDisplay getDataEntryDisplayValue(FevStatefulValue statefulValue, FevValueEditSpec valueEditSpec, boolean valid, int mode, FevFont baseFont) {
    // The raw value gets a dimensionless unit; the quantity, its ancillary data and the component
    // data are then linked to one another, with the input specification built from the edit spec.
    FevUnitValue unitValue = new FevUnitValue(statefulValue.getValue(), FevUnitDefinitions.dimlessUnit);
    FevQuantity quantity = new FevQuantity(null, unitValue);
    FevQuantityAncillaryData quantityAncillaryData = new FevQuantityAncillaryData(quantity);
    FevValueInputSpecification valueInputSpecification = new FevValueInputSpecification(valueEditSpec);

    FevQuantityDataComponentData quantityDataComponentData = new FevQuantityDataComponentData(quantityAncillaryData);
    quantityDataComponentData.setValueInputSpecification(valueInputSpecification);

    quantityAncillaryData.setDataComponentData(quantityDataComponentData);

    quantity.setQuantityAncillaryData(quantityAncillaryData);
    // The edit state is copied from the stateful value, so the display shows the value's progress
    // through editing.
    quantity.setFieldEditState(statefulValue.getValueEditState());

    return new FevValueDataEntryDisplay(quantity, mode, baseFont);
  }

  // ====================================================================================================
  public FevValueEditSpec getValueEditSpec(FevParseContext parseContext) {
    // The parent resolves the edit spec by this state's ID in the given parse context.
    FevValueEditSpec valueEditSpec = getLayoutableParent().getValueEditSpecFromLayoutableObject(parseContext, getID());

     if (!(valueEditSpec instanceof FevValueEditSpec)) {
       Log.fatal("Expecting FevValueEditSpec. Found: %s", valueEditSpec.getClassName());
     }

    return valueEditSpec;
  }

  // ====================================================================================================
  public FevEditingMessages handleInputEvent(FevInputEvent inputEvent, FevParseContext parseContext) {
    FevStatefulValue statefulValue = getLayoutableParent().getStatefulValueFromLayoutableObject(parseContext, getID());
    FevValueEditSpec editSpec = getValueEditSpec(parseContext);

    // A new editor is built for each event from the current value and spec; it keeps no state
    // between events.
    FevValueDataEntryEditor valueDataEntryEditor = new FevValueDataEntryEditor(statefulValue, editSpec);
    FevEditingMessages editingMessages = valueDataEntryEditor.handleInputEvent(inputEvent);

    // Only valid edits reach the parent; for invalid ones the editor's messages are returned alone
    // and the parent is not told.
    if (editingMessages.isValid()) {
      FevStatefulValue updatedStatefulValue = valueDataEntryEditor.getUpdatedStatefulValue();
      FevEditingMessages otherEditingMessages = getLayoutableParent().handleStateEventValueChange(parseContext, this, updatedStatefulValue);
      // Merged so that the caller gets the editor's messages and the parent's messages together.
      editingMessages = editingMessages.addEditingMessages(otherEditingMessages);
    }

    return editingMessages;
  }

  // ====================================================================================================
  public static FevString getStaticMessageScript() {
    // A new FevString is built on each call from the constant script.
    return new FevString(MESSAGE_SCRIPT);
  }

  // ====================================================================================================
  public static String getMessageLayoutID() {
    return "DIValueEntryStateMessages";
  }
}
