/*
 * Edits and displays a numeric quantity inside an atomic field panel, and also serves as the
 * layoutable object behind a number input designer view. At setup it builds a value data-entry
 * pane. Each later display, focus and data-entry state swaps in a fresh value display, built from
 * the quantity's edit spec and stateful value with a mode that depends on the state. The designer
 * reads and writes the digit counts and the sign type on the component data's value input
 * specification. Edits are checked against a fixed maximum of 14 digits and, for existing forms,
 * against the matching field on the controlling master form, which is looked up once and then
 * cached.
 */
package com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents.data;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.ancillary.component.data.FevQuantityDataComponentData;
import com.lanrevel.fev.editor.editspec.ancillary.FevValueEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.editor.stateful.FevStatefulValue;
import com.lanrevel.fev.fevatomic.quantity.FevQuantity;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.fieldcomponent.data.FevQuantityDataComponentClerk;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.fevguicomponent.FevValueDataEntryLayoutPane;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.distate.FevDINumberEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.displaytext.FevSingleLineTextDataEntryDisplay;
import com.lanrevel.text.displaytext.FevSingleLineTextDataEntryDisplayText;
import com.lanrevel.text.displaytext.FevValueDataEntryDisplay;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevAtomicFieldPanelDataComponentQuantity extends FevAtomicFieldPanelDataComponent {
  /**
   * This is the field at the same index on the controlling master form. It stays null when the
   * form is new, when there is no controlling form, or when that form lacks the index, and then no
   * digit floor applies.
   */
  private FevQuantity controllingQuantityField;
  /**
   * Becomes true once the lookup has run, even if the lookup found nothing, so a null result is
   * not looked up again on each call.
   */
  private boolean controllingQuantityFieldIsSetUp = false;

  public FevAtomicFieldPanelDataComponentQuantity(FevAtomicFieldPanel parentAtomicFieldPanel,
                  FevQuantityDataComponentData quantityDataComponentData) {
    super(parentAtomicFieldPanel, quantityDataComponentData);
    setFevClerk(new FevQuantityDataComponentClerk(this));
    setTotallyControllingOfSubPanelVisibility(true);
  }

  //===============================================================================================================================
  @Override
  protected void specializedSetup() {
    // The database state feeds the size calculation below, so the pane's size depends on both the
    // spec and layout and on the field's current DB state.
    FevDBState dbState = getAtomicField().getDBState();
    FevValueDataEntryDisplay dataEntryDisplayValue =
                             new FevValueDataEntryDisplay(getQuantity(), 0, getFont());
    // The pane is stored in the inherited textLayoutPane field. getValueDataEntryTextPane and
    // every state hook below depend on it being this value pane type.
    textLayoutPane = new FevValueDataEntryLayoutPane(this, dataEntryDisplayValue);
    textLayoutPane.setSize(componentData.getSizeCalculatedFromSpecAndLayout(dbState));
    textLayoutPane.setVisible(true);
    textLayoutPane.setPosition(0, 0);
    // The pane is registered last, after its size, visibility and position are set, so it is
    // handed over fully configured.
    addManagedClerkedSubPanelWhenClerked(textLayoutPane);
  }

  //===============================================================================================================================
  @Override
  protected FevSingleLineTextDataEntryDisplay createSingleLineTextLayout(boolean valid, int mode,
                                                                         FevStatefulText statefulText) {
    // Single-line text displays use the quantity's value edit spec too, so text and value displays
    // are formatted with the same edit rules.
    return new FevSingleLineTextDataEntryDisplayText(statefulText, getValueEditSpec(), valid, mode, getFont());
  }

  //===============================================================================================================================
  protected FevValueDataEntryDisplay createValueLayout(int mode) {
    // The mode selects the presentation. This class passes 0 for display, edit and refresh, 1 for
    // data entry without focus, and 2 for focused data entry. Each call builds a new display from
    // the quantity's current stateful value.
    return new FevValueDataEntryDisplay(getValueEditSpec(), getQuantity().getStatefulValue(), mode, getFont());
  }

  //===============================================================================================================================
  public FevQuantityDataComponentData getQuantityComponentData() {
    FevComponentData componentData = getComponentData();
    if(!(componentData instanceof FevQuantityDataComponentData)) {
      Log.fatal("Expecting a FevQuantityDataComponentData object. Got: %s", componentData.getClass());
    }
    return (FevQuantityDataComponentData)componentData;
  }

  //===============================================================================================================================
  public FevQuantity getQuantity() {
    return (FevQuantity)getAtomicField();
  }

  //===============================================================================================================================
  public FevValueEditSpec getValueEditSpec() {
    // Follows the chain from the quantity's unit-value input specification to its value input
    // specification to reach the edit spec used by both display builders.
    return getQuantity().getUnitValueInputSpecificiation().getValueInputSpecification().getValueEditSpec();
  }

  //===============================================================================================================================
  public FevStatefulValue getStatefulValue() {
    return getQuantity().getStatefulValue();
  }

  //===============================================================================================================================
  public FevValueDataEntryLayoutPane getValueDataEntryTextPane() {
    // If specializedSetup has not installed a value pane in textLayoutPane, this logs a fatal
    // message.
    if(!(textLayoutPane instanceof FevValueDataEntryLayoutPane)) {
      Log.fatal("Expecting FevValueDataEntryPane. Found: %s", getClassName());
    }
    return (FevValueDataEntryLayoutPane)textLayoutPane;
  }

  //===============================================================================================================================
  public FevValueDataEntryDisplay getDataEntryDisplayValue() {
    return getValueDataEntryTextPane().getDataEntryDisplayValue();
  }

  //===============================================================================================================================
  private FevString getQuantityPicture() {
    // Provides the ~picture~ proxy: the localized mask from the component data's value input
    // specification, which the designer view shows centred.
    return getQuantityComponentData().getValueInputSpecification().getLocalizedMaskString();
  }

  //===============================================================================================================================
  @Override
  public void enterEditState(int previousState) {
    // The base edit-state handling runs first and the value display is swapped in afterwards, so
    // the value display is the one that stays in place.
    super.enterEditState(previousState);
    @SuppressWarnings("unused")
    FevString maskString = getQuantityComponentData().getLocalizedMaskString();
    FevValueDataEntryDisplay valueMaskDataEntryDisplay = createValueLayout(0);
    // This uses the pane's general setDataEntryDisplay, whereas the state hooks below call
    // setDataEntryDisplayValue on the typed value pane.
    textLayoutPane.setDataEntryDisplay(valueMaskDataEntryDisplay);
    invalidateTextComponent();
  }

  //===============================================================================================================================
  @Override
  public void specializedEnterDataEntryNoFocusState() {
    // Mode 1 is data entry without focus. The pane is fetched through the type-checked accessor
    // before the new display is set.
    FevValueDataEntryDisplay dataEntryDisplayValue = createValueLayout(1);
    FevValueDataEntryLayoutPane valueDataEntryTextPane = getValueDataEntryTextPane();
    valueDataEntryTextPane.setDataEntryDisplayValue(dataEntryDisplayValue);
    invalidateTextComponent();
  }

  //===============================================================================================================================
  @Override
  public void specializedEnterDataEntryState() {
    // Mode 2 is focused data entry, with the same type-checked pane lookup and invalidation as the
    // other state hooks.
    FevValueDataEntryDisplay dataEntryDisplayValue = createValueLayout(2);
    FevValueDataEntryLayoutPane valueDataEntryTextPane = getValueDataEntryTextPane();
    valueDataEntryTextPane.setDataEntryDisplayValue(dataEntryDisplayValue);
    invalidateTextComponent();
  }

  //===============================================================================================================================
  @Override
  public void specializedEnterDisplayState() {
    // Mode 0 is plain display, the same mode that specializedSetup and enterEditState use.
    FevValueDataEntryDisplay dataEntryDisplayValue = createValueLayout(0);
    FevValueDataEntryLayoutPane valueDataEntryTextPane = getValueDataEntryTextPane();
    valueDataEntryTextPane.setDataEntryDisplayValue(dataEntryDisplayValue);
    invalidateTextComponent();
  }

  //===============================================================================================================================
  public void refreshValue() {
    // Rebuilds the mode 0 display from the quantity's current stateful value, in the same steps as
    // entering display state. This lets a changed value be shown without going through a state
    // hook.
    FevValueDataEntryDisplay dataEntryDisplayValue = createValueLayout(0);
    FevValueDataEntryLayoutPane valueDataEntryTextPane = getValueDataEntryTextPane();
    valueDataEntryTextPane.setDataEntryDisplayValue(dataEntryDisplayValue);
    invalidateTextComponent();
  }

  //===============================================================================================================================
  private void setUpControllingQuantityField() {
    FevMasterForm controllingMasterForm = getControllingMasterForm();
    // A new master form, or a form without a controlling form, leaves the controlling field null,
    // so no lower bound is placed on its digit counts.
    if(!getMasterForm().isNewMasterForm() && controllingMasterForm != null) {
      // Fields are matched by position. The index of this field's label in its own master form is
      // used to read the field at that index from the controlling form.
      int fieldIndex = getMasterForm().getFieldIndex(getAtomicField().getLabel());
      if(controllingMasterForm.doesFieldIndexExist(fieldIndex)) {
        FevField originalField = controllingMasterForm.getFieldFromForm(fieldIndex);
        // If the field at that index in the controlling form is not a quantity, this is logged as
        // fatal before the cast.
        if(!(originalField instanceof FevQuantity)) {
          Log.fatal("Expecting original field to be FevQuantity. Found: %s", originalField.getClassName());
        }
        controllingQuantityField = (FevQuantity)originalField;
      }
    }
    // This is set outside the conditions, so a lookup that finds nothing is also remembered and
    // not repeated.
    controllingQuantityFieldIsSetUp = true;
  }

  //===============================================================================================================================
  public int getControllingNumberDigitsBeforeDecimal() {
    if(!controllingQuantityFieldIsSetUp) {
      setUpControllingQuantityField();
    }
    // Returns -1 when there is no controlling field. The edit handler compares against the floor
    // only when that field exists, so -1 never blocks an edit.
    if(controllingQuantityField == null) return -1;
    return controllingQuantityField.getQuantityAncillaryData().getUnitValueInputSpecification().getValueInputSpecification()
                                    .getNumberOfDigitsBeforeDecimalPoint();
  }

  //===============================================================================================================================
  public int getControllingNumberDigitsAfterDecimal() {
    if(!controllingQuantityFieldIsSetUp) {
      setUpControllingQuantityField();
    }
    // Uses the same lazy lookup and the same -1 result as the digits-before accessor, but reads
    // the digits after the decimal point.
    if(controllingQuantityField == null) return -1;
    return controllingQuantityField.getQuantityAncillaryData().getUnitValueInputSpecification().getValueInputSpecification()
                                       .getNumberOfDigitsAfterDecimalPoint();
  }

  //===============================================================================================================================
  //                                             Layout script for the number input designer
  //===============================================================================================================================
  private static String LAYOUT_SCRIPT =
      "^layout:QuantityDataComponent^" +
        "^view:init^\n" +
          "\n\n" +
          "^group:margin:indent;3:backgroundColor;transparent^" +
            "^group:title:fontcolor;Create Field Widget Font Color:fontsize;3^NUMBER INPUT DESIGNER^/group^\n\n\n" +
            "Label: ~fieldLabel~\n" +
            "\nNumber of digits before decimal point: ^NumberEntry:digitsBefore^\n" +
              "Number of digits after decimal point:  ^NumberEntry:digitsAfter^\n" +
            "\nSign Type:  ^choice:signType:No sign;Minus sign;CR/DR;DR/CR;Parentheses^\n" +
            "\n^subordinateLayout:baseComponentData^\n" +
            "\n^inlineGroup:picture:centered^~picture~^/inlineGroup^\n" +
            "\n\n" +
            "^MessageDisplay:QuantityDataComponentMessages^" +
         "^/group^" +
        "^/view^" +
      "^/layout^"
    ;

  /**
   * These are the designer's message texts. Each message id is a name that
   * handleStateEventNumberEntryChange returns, and each ~name~ placeholder is filled by
   * getProxyFromLayoutableObject. The layout name here must equal getMessageLayoutID.
   */
  private static final String MESSAGE_SCRIPT =
      "^layout:QuantityDataComponentMessages^" +
        "^view:messages^" +
          "^message:cannotSetAllDigitsToZero:We are sorry but there must be at least\n" +
            "one digit before or after the decimal.^" +
          "^message:aboveMaxDigitsBefore:We are sorry but you cannot exceed the Formever maximum\n" +
            "number of digits before the decimal, which is ~formeverMaximumNumberBefore~ digits.^" +
          "^message:cannotLowerDigitsBefore:The number of digits before the decimal point\n" +
            "cannot be less than ~controllingDigitsBefore~\n" +
            "because there are existing forms.^" +
          "^message:aboveMaxDigitsAfter:We are sorry but you cannot exceed the Formever maximum\n" +
          "number of digits after the decimal, which is ~formeverMaximumNumberAfter~ digits.^" +
        "^message:cannotLowerDigitsAfter:The number of digits after the decimal point\n" +
          "cannot be less than ~controllingDigitsAfter~\n" +
          "because there are existing forms.^" +
        "^/view^" +
      "^/layout^"
  ;

  /**
   * The designer script uses the state ids digitsBefore, digitsAfter and signType, the subordinate
   * id baseComponentData, and the ~fieldLabel~ and ~picture~ proxies. The handlers below match on
   * those ids, so renaming an id on only one side breaks the link. The signType choice lists five
   * options, indexed 0 to 4.
   */
  @Override
  public FevString getLayoutScript() {
    // A new FevString is built on each call, so no two callers get the same instance from here.
    return new FevString(LAYOUT_SCRIPT);
  }

  public static FevString getStaticLayoutScript() {
    return new FevString(LAYOUT_SCRIPT);
  }

  //===============================================================================================================================
  @Override
  public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
    // Proxy names are compared including their tildes and without regard to case. Both maximum
    // proxies report 14, which is the same limit the number-entry handler enforces.
    if(proxyName.equalsIgnoreCase("~formeverMaximumNumberBefore~")) return new FevString(14, true, 2, 2);
    if(proxyName.equalsIgnoreCase("~picture~")) return getQuantityPicture();
    if(proxyName.equalsIgnoreCase("~controllingDigitsBefore~")) {
      // This can be -1 when there is no controlling field. The proxy appears only in the
      // cannotLowerDigitsBefore message, and that message is raised only when the field exists.
      int controllingDigitsBefore = getControllingNumberDigitsBeforeDecimal();
      return new FevString(controllingDigitsBefore, true, 2, 2);
    }
    if(proxyName.equalsIgnoreCase("~controllingDigitsAfter~")) {
      int controllingDigitsAfter = getControllingNumberDigitsAfterDecimal();
      return new FevString(controllingDigitsAfter, true, 2, 2);
    }
    if(proxyName.equalsIgnoreCase("~formeverMaximumNumberAfter~")) return new FevString(14, true, 2, 2);
    // Any name not matched above, ~fieldLabel~ included, is passed on to the base class.
    return super.getProxyFromLayoutableObject(parseContext, proxyName);
  }

  //===============================================================================================================================
  @Override
  public FevEditingMessages handleStateEventNumberEntryChange(FevParseContext parseContext,
                            FevDINumberEntryState numberEntryStateObject, int listMemberIndex, int updatedValue, int numberDecimalPlaces) {
    // Checks run in a fixed order, and the first failing check returns its message without
    // changing the spec. The order is: negative values are ignored silently, then the controlling
    // floor, then the 14-digit maximum, then the rule that both counts cannot be zero. For
    // example, if the controlling field has 5 digits before the decimal, entering 3 returns
    // cannotLowerDigitsBefore. If there is no controlling field and 0 digits after, entering 0
    // returns cannotSetAllDigitsToZero.
    if(numberEntryStateObject.getID().equalsIgnoreCase("digitsBefore")) {  // number of digits before decimal place
      // The lookup has to run here because the next branch tests controllingQuantityField
      // directly, not through the accessor that would set it up.
      if(!controllingQuantityFieldIsSetUp)
          setUpControllingQuantityField();
      if(updatedValue < 0) {
        return FevEditingMessages.NO_MESSAGE;
      } else if( controllingQuantityField != null && updatedValue < getControllingNumberDigitsBeforeDecimal()) {
        return new FevEditingMessages(getMessageLayoutID(), "cannotLowerDigitsBefore");
      } else if(updatedValue > 14) {
        return new FevEditingMessages(getMessageLayoutID(), "aboveMaxDigitsBefore");
      } else if(updatedValue == 0
              && getQuantityComponentData().getValueInputSpecification().getNumberOfDigitsAfterDecimalPoint() == 0) {
        return new FevEditingMessages(getMessageLayoutID(), "cannotSetAllDigitsToZero");
      }
      // The new count is stored only after every check has passed, and the caller then receives
      // NO_MESSAGE.
      getQuantityComponentData().getValueInputSpecification().setNumberOfDigitsBeforeDecimalPoint(updatedValue);
    } else if(numberEntryStateObject.getID().equalsIgnoreCase("digitsAfter")) {
      if(!controllingQuantityFieldIsSetUp)
        setUpControllingQuantityField();
      if(updatedValue < 0) {
        return FevEditingMessages.NO_MESSAGE;
      } else if( controllingQuantityField != null && updatedValue < getControllingNumberDigitsAfterDecimal()) {
        return new FevEditingMessages(getMessageLayoutID(), "cannotLowerDigitsAfter");
      } else if(updatedValue > 14) {
        return new FevEditingMessages(getMessageLayoutID(), "aboveMaxDigitsAfter");
      } else if(updatedValue == 0
              && getQuantityComponentData().getValueInputSpecification().getNumberOfDigitsBeforeDecimalPoint() == 0) {
        return new FevEditingMessages(getMessageLayoutID(), "cannotSetAllDigitsToZero");
      }
      // Unlike the digits-before branch, this branch also replaces the quantity's value, so any
      // entered value is dropped whenever the decimal count changes.
      getQuantityComponentData().getValueInputSpecification().setNumberOfDigitsAfterDecimalPoint(updatedValue);
      // Reset the quantity's value to match the new number of digits after the decimal point.
      FevValue value = new FevValue(0L, updatedValue, 1);
      getQuantity().setValue(value);
    } else {
      // Any id other than the two number entries in the layout script is logged as fatal.
      Log.fatal("Unknown number entry state id: %s", numberEntryStateObject.getID());
    }
    return FevEditingMessages.NO_MESSAGE;
  }

  //===============================================================================================================================
  @Override
  public FevString getNumberValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
    FevString numberString = null;
    // Returns the spec's stored digit count for the named entry, so the designer view shows the
    // current setting.
    if(stateID.equalsIgnoreCase("digitsBefore")) { // number of digits before decimal place
      int numberOfDigitsBeforeDecimalPoint = getQuantityComponentData().getValueInputSpecification()
                                                                        .getNumberOfDigitsBeforeDecimalPoint();
      numberString = new FevString(numberOfDigitsBeforeDecimalPoint, true, 2, 2);
    } else if(stateID.equalsIgnoreCase("digitsAfter")) {
      int numberOfDigitsAfterDecimalPoint = getQuantityComponentData().getValueInputSpecification()
                                                                       .getNumberOfDigitsAfterDecimalPoint();
      numberString = new FevString(numberOfDigitsAfterDecimalPoint, true, 2, 2);
    } else {
      // An unknown id leaves numberString null, and null is what the method returns.
      Log.fatal("Unknown number entry state id: %s", stateID);
    }
    return numberString;
  }

  //===============================================================================================================================
  @Override
  public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
    if(stateID.equalsIgnoreCase("signType")) {
      // The stored sign type is the index of the choice shown, from 0 to 4, matching the five
      // options in the layout script.
      return getQuantityComponentData().getValueInputSpecification().getSignType();
    }
    Log.fatal("Unknown stateID for getting choice value: %s", stateID);
    return -1;
  }

  //===============================================================================================================================
  @Override
  public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject,
                                                                          FevPoint clickedCharacterPoint) {
    if(choiceStateObject.getID().equalsIgnoreCase("signType")) {
      int signType = getQuantityComponentData().getValueInputSpecification().getSignType();
      // Each click moves the sign type on by one and wraps after the last option. For example, 3
      // becomes 4, while 4 becomes 5, which is above 4 and resets to 0.
      if(++signType > 4) {
        signType = 0;
      }
      getQuantityComponentData().getValueInputSpecification().setSignType(signType);
    } else {
      Log.fatal("Unknown stateID for getting choice value: %s", choiceStateObject.getID());
    }
    return FevEditingMessages.NO_MESSAGE;
  }

  //===============================================================================================================================
  @Override
  public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID) {
    if(subordinateID.equalsIgnoreCase("baseComponentData")) {
      // The component data adds its own states at the baseComponentData subordinate marker in the
      // designer script.
      getQuantityComponentData().addStateToLayout(layout);
    } else {
      Log.fatal("Unknown subordinate ID (%s) to layout.", subordinateID);
    }
    return FevEditingMessages.NO_MESSAGE;
  }

  //===============================================================================================================================
  public static FevString getStaticMessageScript() {
    return new FevString(MESSAGE_SCRIPT);
  }

  //===============================================================================================================================
  public static String getMessageLayoutID() {
    // This must match the layout name in MESSAGE_SCRIPT and the MessageDisplay tag in the layout
    // script, because every FevEditingMessages built above is keyed by it.
    return "QuantityDataComponentMessages";
  }

  //===============================================================================================================================
  @Override
  public void paint(FevG2D g2D) {
    // Painting is left entirely to the base class.
    super.paint(g2D);
  }
}
