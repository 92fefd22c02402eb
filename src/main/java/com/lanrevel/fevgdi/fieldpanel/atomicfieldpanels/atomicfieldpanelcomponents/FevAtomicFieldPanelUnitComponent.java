package com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicfieldpanelcomponents;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.currency.FevCurrencyExchangeDB;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFormElement;
import com.lanrevel.fev.ancillary.atomicfielddata.FevQuantityAncillaryData;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.ancillary.component.FevUnitComponentData;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.quantity.FevQuantity;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.fevatomic.quantity.unit.derived.FevExchangeRateUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.derived.FevRateUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevCurrencyUnit;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.fieldcomponent.FevFieldPanelUnitComponentClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.fevguicomponent.FevSimpleTextLayoutPane;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevgdi.image.FevImageLibrary;
import com.lanrevel.fevgdi.image.FevImageServices;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDICurrencyChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIUnitChooserState;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.displaytext.FevDataEntryDisplay;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 *  FevAtomicFieldPanelUnitComponent controls the sub-panels needed to display
 * and edit the unit of an atomic quantity field.
 *  <p> It uses a layout script with choices, unit choosers and currency choosers
 * to let the user change the unit, the currency, the rate or the exchange rate,
 * as well as alternate units. Each change replaces the units of the component data
 * and resets the quantity's unit value.
 */
public class FevAtomicFieldPanelUnitComponent extends FevAtomicFieldPanelTextComponent {

  private FevImageLibrary currencyExchangeFlags;

  /**
   * One page index per currency chooser, kept apart so paging one chooser leaves the others where
   * they were.
   */
  private int currentCurrencyPageIndex = 0;
  private int rateCurrentCurrencyPageIndex = 0;
  private int exchangeRateCurrentCurrencyPageIndex = 0;
  /**
   * Remembered choice of each unit chooser. It is -1 before any choice or after a reset, the unit
   * ID after a first choice, and -2 after a choice replaces an earlier one. Non-positive IDs from
   * handleUnitSelectedClick are stored as they come.
   */
  private int unitChooserCurrentChosenUnitTypeID = -1;
  private int alternateUnitChooserCurrentChosenUnitTypeID = -1;
  private int rateUnitChooserCurrentChosenUnitTypeID = -1;
  private int exchangeRateUnitChooserCurrentChosenUnitTypeID = -1;

  private boolean unitBeingChosen = false;  // selects whether the unit chooser or the currency chooser group is shown
  /**
   * True while the matching currency chooser is open. The first click opens it, and a currency
   * pick or 1000000000 closes it.
   */
  private boolean currencyBeingChosen = false;
  private boolean rateCurrencyBeingChosen = false;
  private boolean exchangeRateCurrencyBeingChosen = false;


  /**
   *  Creates the unit component, sets its clerk and loads the currency flag images.
   *
   * @param parentAtomicFieldPanel the parent atomic field panel.
   * @param unitComponentData the component data that holds the units and currency settings.
   */
   public FevAtomicFieldPanelUnitComponent(FevAtomicFieldPanel parentAtomicFieldPanel,
                                           FevUnitComponentData unitComponentData){
    super(parentAtomicFieldPanel, unitComponentData);
    setFevClerk(new FevFieldPanelUnitComponentClerk(this));
    currencyExchangeFlags = FevImageServices.getCurrencyFlagsImageLibrary();
  }



  /**
   * Not used by this component; logs a fatal error.
   *
   * @param valid not used.
   * @param mode not used
   * @param statefulText not used
   * @return null.
   *
   */
  @Override
  protected FevDataEntryDisplay createSingleLineTextLayout(boolean valid,
                                                          int mode,
                                                          FevStatefulText statefulText){
    Log.fatal("Method createSingleLineTextLayout not used in class: " +
            "FevAtomicFieldPanelUnitComponent");
    return null;
  }

  /**
   *  The specialized setup creates a FevSimpleTextLayoutPane that shows the
   * unit of the quantity as simple text -- e.g. "cm" for a length -- sized from
   * the component specification and layout.
   */
   @Override
   protected void specializedSetup(){
     FevDBState dbState = getAtomicField().getDBState();
    // The pane shows the unit text as it is at setup time. It is placed at the origin and sized
    // from the spec and layout.
    textLayoutPane = new FevSimpleTextLayoutPane(this,
                                 getFevQuantity().getUnitValue().getUnit().toFevString());
    textLayoutPane.setSize(componentData.getSizeCalculatedFromSpecAndLayout(dbState));
    textLayoutPane.setVisible(true);
    textLayoutPane.setPosition(0,0);
    addManagedClerkedSubPanelWhenClerked(textLayoutPane);
  }




  /**
   * The text area pane is expected to resize whenever there is a resize of the panel
   *
   * @param w new width of the component.
   * @param h new height of the component.
   */
   @Override
   public void setSize(int w, int h){
     super.setSize(w,h);
     // Relies on specializedSetup having already created textLayoutPane.
     textLayoutPane.setSize(w,h);
   }


  /**
   * Should not be called on this component; logs a fatal error.
   *
   * @param valid not used.
   * @param mode not used
   * @return null.
   *
   */
  protected FevDataEntryDisplay createLayout(boolean valid,
                                             int mode){
    Log.fatal("Method createSingleLineTextLayout should not be called on  class: " +
            "FevAtomicFieldPanelUnitComponent");
    return null;
  }

  /**
   * Returns the FevQuantity version of the underlying form element.
   *
   * @return the FevQuantity version of the underlying form element.
   */
  public FevQuantity getFevQuantity(){
    FevFormElement formComponent = getAtomicField();
    // Only a fatal log precedes the cast. A non-quantity element is not converted.
    if(!(formComponent instanceof FevQuantity)){
      Log.fatal("Expecting FevQuantity found %s", formComponent.getClass());
    }
    return (FevQuantity)formComponent;
  }


  /**
   * Returns the FevUnitComponentData version of the underlying component data.
   *
   * @return the FevUnitComponentData version of the underlying component data.
   */
  public FevUnitComponentData getUnitComponentData(){
    FevComponentData componentData = getComponentData();
    if(!(componentData instanceof FevUnitComponentData)){
      Log.fatal("Expecting FevUnitComponent data. Got %s", componentData.getClass());
    }
    return (FevUnitComponentData)componentData;
  }

  /**
   * A human readable string describing the component type. It is not localized.
   *
   * @return a human readable string describing the component  type.
   */
  @Override
  public String getComponentType(){
    return "Unit";
  }


  /**
   * Enters text editing mode: the text is set to the localized mask of the
   * current unit and the component is resized to its ancillary size.
   *
   * @param previousState the previous state.
   */
  @Override
  public void enterEditState(int previousState){
      // The mask comes from the current main unit.
      FevUnit currentUnit = this.getFevQuantity().getUnitValue().getUnit();
      FevString localizedMask = getUnitComponentData().getLocalizedMaskString(currentUnit);
      setText(localizedMask);
      setSize(getAncillarySize());
  }

  /**
   * Undo is not supported by this component.
   *
   * @return always 0.
   */
  @Override
  public int undo(){return 0;}

  /**
   * Redo is not supported by this component.
   *
   * @return always 0.
   */
  @Override
  public int redo(){return 0;}


  // State tracking routines.

  private int getUnitType(){
    return getUnitComponentData().getUnitType();
  }
  private int getCurrencySymbolType(){
    return getUnitComponentData().getCurrencySymbolType();
  }
  private void setCurrencySymbolType(int currencySymbolType){
    getUnitComponentData().setCurrencySymbolType(currencySymbolType);
  }

  private FevString getUnitsDisplayText(){
    // Joins unit names with a comma and no space, main unit first. Units named A, B, C give
    // "A,B,C", and an empty list gives empty text.
    ArrayList<FevUnit> units = getUnitComponentData().getUnits();
    FevStringBuilder sb = new FevStringBuilder();
    for (int unitIndex=0; unitIndex<units.size(); unitIndex++){
      FevUnit unit = units.get(unitIndex);
      if (unitIndex > 0){
        sb.append(FevChar.COMMA);
      }
      FevString unitName = unit.getName();
      sb.append(unitName);
    }
    return sb.toFevString();
  }

  private FevCurrencyUnit getHomeCurrency(){
    return FevCommonMain.returnCurrencyExchangeDB().getHomeCurrency();
  }
  private boolean isMultiCurrency(){
    return FevCommonMain.returnCurrencyExchangeDB().isMultiCurrency();
  }
  private int getNumberTradingCurrencies(){
    return FevCommonMain.returnCurrencyExchangeDB().
                         getNumberTradingCurrencies();
  }

  private FevString getCurrencySymbol(){
    FevUnitComponentData unitComponentData = getUnitComponentData();
    int currencySymbolType = unitComponentData.getCurrencySymbolType();
    if(isMultiCurrency()){
      FevUnit unit = getUnitComponentData().getUnits().get(0);
      // In multi-currency mode the first unit must be a FevCurrencyUnit, or this cast throws
      // ClassCastException. In single-currency mode the home currency is used whatever the units
      // are.
      FevCurrencyUnit currencyUnit = (FevCurrencyUnit)unit;
      // Type 0 gives the symbol and 1 the code, matching the option order "Currency
      // symbol;Currency code" of symbolTypeChoice. Any other value logs fatal and returns null.
      switch(currencySymbolType){
        case 0:{return currencyUnit.getAppropriateSymbol();}
        case 1:{return currencyUnit.getCurrencyCode();}
        default:{Log.fatal("Unknown currency symbol type: %d", currencySymbolType); return null;}
      }
    } else {
      switch (currencySymbolType){
        case 0:{return getHomeCurrency().getSymbol();}
        case 1:{return getHomeCurrency().getCurrencyCode();}
        default:{Log.fatal("Unknown currency symbol type: %d", currencySymbolType); return null;}
      }
    }
  }

  private FevString getCurrencySymbolTypeDescription(){
    int  currencySymbolType = getUnitComponentData().getCurrencySymbolType();
    return FevCurrencyUnit.getCurrencySymbolTypeDescription(currencySymbolType);
  }

  private FevString getCurrencyDescription(){
    FevUnit unit = getUnitComponentData().getUnits().get(0);
    FevCurrencyUnit currencyUnit = (FevCurrencyUnit)unit;
    return currencyUnit.getCurrencyDescription();
  }

  /**
   * Compares the first unit of every quantity field on the master form, this one included. Only
   * fields whose main unit is a FevExchangeRateUnit can match.
   */
  private boolean doesExchangeRateAlreadyExistOnMasterForm(FevExchangeRateUnit exchangeRateUnitThisField){
    ArrayList<FevField> fieldList = getMasterForm().getFieldList();
    for (FevField field : fieldList){
      if (field.isQuantity()){
        FevQuantity quantity = (FevQuantity)field;
        FevQuantityAncillaryData ancillaryData =  quantity.getQuantityAncillaryData();
        FevUnitComponentData unitComponentData = ancillaryData.getUnitComponentData();
        FevUnit unit = unitComponentData.getUnits().get(0);
        if (unit instanceof FevExchangeRateUnit){
          FevExchangeRateUnit exchangeRateUnit = (FevExchangeRateUnit)unit;
          if (exchangeRateUnit.equals(exchangeRateUnitThisField)){
            return true;
          }
        }
      }
    }
    return false;
  }

  private void updateUnits(ArrayList<FevUnit> updatedUnits){
    getUnitComponentData().setUnits(updatedUnits);
    // Precondition: updatedUnits is non-empty, because get(0) on an empty ArrayList throws
    // IndexOutOfBoundsException. Every unit change resets the quantity to zero in the first unit,
    // which is the main unit. Later entries are alternates, appended by the alternate choosers and
    // removed from the end by the delete choices.
    getFevQuantity().setUnitValue(new FevUnitValue(FevValue.VALUE_ZERO, updatedUnits.get(0)));
  }

  private boolean cannotChangeBecauseOfDependencies(FevDBState dbState){
    FevMasterForm masterForm = getAtomicField().getMasterForm();
    int index = getAtomicField().getIndexInForm();
    FevString formType = masterForm.getFormType();
    // Either dependency check locks the unit type. The master form check runs first and skips the
    // local one when it is true.
    if(masterForm.isDependentOn(formType, index, dbState)){
      return true;
    }
    return FevLocalMain.getLocalMain().hasDependencies(formType, index, dbState);
  }

  private boolean canChangeUnitType(FevDBState dbState){
    FevMasterForm controllingMasterForm = getControllingMasterForm();
    if (controllingMasterForm != null){
      // The field is found in the controlling form by the index its label has on this master form.
      // If that index exists there, the unit type is locked. A controlling field that is not a
      // FevQuantity is logged and still locks it.
      int fieldIndex = getMasterForm().getFieldIndex(getAtomicField().getLabel());
      if (controllingMasterForm.doesFieldIndexExist(fieldIndex)){
        FevField controllingField = controllingMasterForm.getFieldFromForm(fieldIndex);
        if (!(controllingField instanceof FevQuantity)){
          Log.fatal("Expecting controlling field to be FevQuantity. Found: %s",
                  controllingField.getClassName());
        }
        return false;
      }
    }
    return !cannotChangeBecauseOfDependencies(dbState);
  }

  public static String getMessageLayoutID(){

    // Must match the ^layout:^ name in the message scripts. "DuplicateExchangeRate" in
    // handleCurrencySelectedClick must match the ^message:^ ID there.
    return "AtomicFieldPanelUnitComponentMessages";
  }

  public static FevString getStaticMessageScript(){
    String fullLayoutScript =
    "^layout:" + getMessageLayoutID()  +"^"+
          "^view:messages^"+
            "^message:" +  "DuplicateExchangeRate:" + "We are sorry but there is already a field\n" +
             "for this exchange rate on the master form." +"^"+
           "^/view^"+
    "^/layout^";
    return new FevString (fullLayoutScript);
  }


  // Layout script of the unit input designer; the user can change the unit or alternate units.
  private static String LAYOUT_SCRIPT =
     "^layout:UnitComponent^" +
         "^view:init^\n"+
             "^group:margin:" +
                            "indent;1:backgroundColor;transparent^"+
                 "^group:title:" +
                       "fontcolor;Create Field Widget Font Color:fontsize;3^"+
                 "UNIT INPUT DESIGNER"+
                 "^/group^"+


                 "^group:currencyGroup^"+
                       "^group:singleCurrencyGroup^"+
                            "\n\n The field ~fieldLabel~ is a quantity denominated\n" +
                            " in your home currency ~currencyDescription~ (~homeCurrencySymbol~)"+
                       "^/group^"+

                       "^group:multiCurrencyGroup^"+
                            "\n\n The field ~fieldLabel~ is a currency quantity denominated\n" +
                            " in the currency: \n\n           ~currencyDescription~ (~currencySymbol~)  \n\n" +
                            " You have ~number of currencies~ currencies (including your home currency) to select from. \n\n "+
                            "^currencyChooser:currencyCurrencyChooser:" + "Change to another currency." + "^\n\n"+
                       "^/group^"+

                       "\n\n Currency indicator: ^choice:symbolTypeChoice:Currency symbol;Currency code^ " +
                       "^group:changeUnitGroup^" +
                            "\n\n\n " +
                            "^choice:changeToUnit:Change to Unit^\n "+
                            "^choice:changeToRate:Change to Rate^" +
                            "^group:multiCurrencyGroup^\n " +
                            "^choice:changeToExchangeRate:Change to Exchange Rate^\n\n"  +
                            "^/group^" +
                       "^/group^"+

                "^/group^"+

                 "^group:unitGroup^"+
                       "^group:singleUnitGroup^"+
                            "\n\n\n\n Unit: ~unitsDisplay~" +
                       "^/group^"+

                       "^group:multipleUnitGroup^"+
                            "\n\n\n\n Unit: ~unitsDisplay~" +
                       "^/group^"+

                       "^group:changeUnitGroup^"+
                          "\n ^unitChooser:unitChooser:Change unit^"+
                       "^/group^"+


                       "\n\n\n You can set the field to allow a choice of alternate units" +
                       "\n during data entry." +
                       "\n\n These alternate units are restricted to being the same type of unit,"+
                       "\n e.g. length, volume, area." +
                       "\n\n ^unitChooser:alternateUnitChooser:Add alternate unit^ " +
                       "^group:deleteAlternateUnitGroup^" +
                           "\n\n ^choice:deleteLastAlternateUnit:Delete last alternate unit^ " +
                       "^/group^"+

                       "^group:changeUnitGroup^"+
                           "\n\n\n " +
                           "^choice:changeToCurrency:Change to Currency^\n " +
                           "^choice:changeToRate:Change to Rate^"+
                           "^group:multiCurrencyGroup^ " +
                           "^choice:changeToExchangeRate:Change to Exchange Rate^\n\n"  +
                           "^/group^"+
                       "^/group^"+

                "^/group^"+

                "^group:rateGroup^"+
                       "^group:cannotChangeRateGroup^"+
                              "\n\n\n\n " +
                              "The field ~fieldLabel~ is a rate of type" +
                              "\n\n                    ~unitsDisplay~\n\n" +
                              " It has already been used in data forms or it is used in a  \n"  +
                              " definition. In either case it cannot be changed.\n" +
                              " However, you can change the choice of alternate units." +
                              "\n These alternate units are restricted to being the same type" +
                              "\n as the unit part of the rate"+
                              "\n e.g. length, volume, area" +
                              "\n\n ^unitChooser:alternateRateUnitChooser:Add alternate unit.^ " +
                              "^group:deleteAlternateRateUnitGroup^" +
                                  "\n\n"+
                                  " ^choice:deleteLastRateAlternateUnit:Delete last alternate unit.^ " +
                              "^/group^"+
                       "^/group^"+


                       "^group:canChangeRateGroup^"+

                            "^group:singleCurrencyGroup^"+
                                  "\n\n\n\n Rate: ~unitsDisplay~" +
                                  "\n\n The currency is your home currency. You can change the unit:" +
                                  "\n\n  ~rateCurrencyCode~/^unitChooser:rateUnitChooser:change unit^"+
                             "^/group^"+

                             "^group:multiCurrencyGroup^"+
                                  "\n\n\n\n Rate: ~unitsDisplay~" +
                                  "\n\n The currency is either your home currency or one of your\n" +
                                  " trading currencies. You can change the currency and/or\n" +
                                  " the unit by clicking on one of them here:" +
                                  "\n\n                 ^currencyChooser:rateCurrencyChooser:~rateCurrencyCode~^/" +
                                   "^unitChooser:rateUnitChooser:~rateUnitSymbol~^\n" +
                             "^/group^"+
                           "\n\n You can set the rate to allow a choice of alternate units during data entry." +
                           "\n These alternate units are restricted to being the same type as the unit" +
                           "\n part of the rate, e.g. length, volume, area" +
                           "\n\n ^unitChooser:alternateRateUnitChooser:Add alternate unit^ " +
                               "^group:deleteAlternateRateUnitGroup^" +
                                   "\n\n ^choice:deleteLastRateAlternateUnit:Delete last alternate unit^ " +
                               "^/group^"+
                           "^group:changeUnitGroup^" +
                              "\n\n " +
                              "^choice:changeToCurrency:Change to Currency^\n " +
                              "^choice:changeToUnit:Change to Unit^"+
                              "^group:multiCurrencyGroup^ "+
                              "^choice:changeToExchangeRate:Change to Exchange Rate^\n\n"  +
                              "^/group^"+
                           "^/group^"+


                      "^/group^"+

                      "^/group^"+



                      "^group:exchangeRateGroup^"+

                           "\n\n\n\n Exchange rate: ~unitsDisplay~ " +
                           "\n\n This is denominated as home currency/trading currency. \n" +
                           "\n This rate will be used for any conversion on this form. \n" +
                           " It will override the monthly exchange rate for any field on \n"+
                           " this form that is denominated in the trading currency." +

                           "\n\n There can only be one currency exchange rate for this particular trading currency\n on this form."+
                           " However detail lines can have a different exchange rate for each line." +

                           "\n\n\n Click on the trading currency to change it.\n "+

                                  "       ~homeCurrencySymbol~/^currencyChooser:exchangeRateCurrencyChooser:" +
                                  "~exchangeRateCurrencyCode~^" +

    "^group:changeUnitGroup^"+
    "\n\n " +
    "^choice:changeToCurrency:Change to Currency^\n " +
    "^choice:changeToUnit:Change to Unit^\n "+
    "^choice:changeToRate:Change to Rate^\n\n" +
    "^/group^"+

                     "^/group^" +

                 "\n\n^messageDisplay:messageDisplay^"+

                 "^/group^"+


         "^/view^"+
    "^/layout^";


  /**
   * Carries the same layout ID and message as getStaticMessageScript, so the two must be edited
   * together.
   */
  private static final String MESSAGE_SCRIPT = "^layout:AtomicFieldPanelUnitComponentMessages^^view:messages^" +
          "^message:DuplicateExchangeRate:We are sorry but there is already a field\n" +
          "for this exchange rate on the master form.^^/view^^/layout^";
  /**
   * Returns the script that describes the layout of this component.
   *
   * @return the static script that describes the layout.
   */
  @Override
  public FevString getLayoutScript(){
    // Each call wraps the one static script in a new FevString. Group, choice and chooser IDs and
    // ~name~ proxies in the script are resolved by ID in the methods of this class.
    return new FevString(LAYOUT_SCRIPT);
  }

  public static FevString getStaticLayoutScript(){
    return new FevString(LAYOUT_SCRIPT);
  }


  /**
   * Tells whether a group of the layout script is visible.
   *
   * @param parseContext the parse context of the layout.
   * @param groupID the ID of the group.
   * @return true if the group is to be shown.
   */
  @Override
  public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {

    // IDs match case-insensitively and by name only. A group ID used several times in the script,
    // such as changeUnitGroup or multiCurrencyGroup, gets the same answer at every use.
    if (groupID.equalsIgnoreCase("margin")) {return true;}
    if (groupID.equalsIgnoreCase("title")) {return true;}

    // canChangeRateGroup and cannotChangeRateGroup are exact complements, so exactly one of them
    // shows inside a visible rateGroup. changeUnitGroup follows the same test.
    if (groupID.equalsIgnoreCase("canChangeRateGroup")){
      return canChangeUnitType(parseContext.getDBState());
    }
    if (groupID.equalsIgnoreCase("cannotChangeRateGroup")){
      return !canChangeUnitType(parseContext.getDBState());
    }

    if (groupID.equalsIgnoreCase("changeUnitGroup")){
      return canChangeUnitType(parseContext.getDBState());
    }

    // The four kind groups are gated on the values 1000, 1001, 1002 and 1003 of getUnitType(), so
    // at most one of them shows. exchangeRateGroup also needs multi-currency, so type 1003 in
    // single-currency mode shows none of them.
    if(groupID.equalsIgnoreCase("currencyGroup")){
      return getUnitType() == 1000;
    }
    if(groupID.equalsIgnoreCase("multiCurrencyGroup")){
      return isMultiCurrency();
    }
    if(groupID.equalsIgnoreCase("singleCurrencyGroup")){
      return !isMultiCurrency();
    }

    if(groupID.equalsIgnoreCase("unitGroup")){
        return getUnitType() == 1001;
    }
    if(groupID.equalsIgnoreCase("singleUnitGroup")){
      return getUnitComponentData().getUnits().size() == 1;
    }
    if(groupID.equalsIgnoreCase("multipleUnitGroup")){
      return getUnitComponentData().getUnits().size() > 1;
    }


    if(groupID.equalsIgnoreCase("rateGroup")){
        return getUnitType() == 1002;
    }

    if(groupID.equalsIgnoreCase("exchangeRateGroup")){
      return isMultiCurrency() && getUnitType() == 1003;
    }

    if (groupID.equalsIgnoreCase("unitChooser")){
      return unitBeingChosen;
    }
    if (groupID.equalsIgnoreCase("currencyChooser")){
      return !unitBeingChosen;
    }

    if (groupID.equalsIgnoreCase("deleteAlternateUnitGroup")){
      return getUnitComponentData().getUnits().size() > 1;
    }
    if (groupID.equalsIgnoreCase("deleteAlternateRateUnitGroup")){
      return getUnitComponentData().getUnits().size() > 1;
    }
    // An ID not handled here logs fatal and hides the group. A new ^group:^ in LAYOUT_SCRIPT needs
    // a case here.
    Log.fatal("Unknown group id: %s", groupID);
   return false;

  }



/**
 * This routine deals with handling state events when layouts have submitted script states.
 *
 * @param parseContext the parse context of the layout e.g. including current valid or control selected records.
 * @param choiceStateObject  contains all the information needed to identify the actual state e.g. its id and position in a list of states.
 * @param clickedCharacterPoint where in a text field a supported click event occurred when clicked.
 * @return an editing message to be passed up to the page layout or parent layout.
 */
@Override
public FevEditingMessages handleStateEventChoiceClick(FevParseContext  parseContext,
                                               FevDIState choiceStateObject,
                                               FevPoint clickedCharacterPoint){

  if(choiceStateObject.getID().equalsIgnoreCase("changeToCurrency")){
    // Each change-to choice replaces all units with one unit of the new kind, dropping alternates
    // and resetting the value to zero. A currency starts as the home currency, the other kinds as
    // their defaults.
    ArrayList<FevUnit> units = new ArrayList<>();
    units.add(getHomeCurrency());
    updateUnits(units);
    return FevEditingMessages.NO_MESSAGE;
  }

  if(choiceStateObject.getID().equalsIgnoreCase("changeToUnit")){
    ArrayList<FevUnit> units = new ArrayList<>();
    units.add(FevUnitDefinitions.getDefaultUnit());
    updateUnits(units);
    return FevEditingMessages.NO_MESSAGE;
  }

  if(choiceStateObject.getID().equalsIgnoreCase("changeToRate")){
    ArrayList<FevUnit> units = new ArrayList<>();
    units.add(FevUnitDefinitions.getDefaultRateUnit());
    updateUnits(units);
    return FevEditingMessages.NO_MESSAGE;
  }
  if(choiceStateObject.getID().equalsIgnoreCase("changeToExchangeRate")){
    ArrayList<FevUnit> units = new ArrayList<>();
    units.add(FevUnitDefinitions.getDefaultExchangeRateUnit());
    updateUnits(units);
    return FevEditingMessages.NO_MESSAGE;
  }

  if (choiceStateObject.getID().equalsIgnoreCase("symbolTypeChoice")){
    FevUnitComponentData unitComponentData = getUnitComponentData();
    int currencySymbolType = unitComponentData.getCurrencySymbolType();
    // Cycles 0 → 1 → 0. A stored value of 1 becomes 2 and is then set to 0. A negative value only
    // moves up by one, e.g. -1 becomes 0.
    currencySymbolType++;
    if (currencySymbolType > 1){
      currencySymbolType = 0;
    }
    unitComponentData.setCurrencySymbolType(currencySymbolType);
    return FevEditingMessages.NO_MESSAGE;

  }
  if (choiceStateObject.getID().equalsIgnoreCase("deleteLastAlternateUnit")){
    ArrayList<FevUnit> units = getUnitComponentData().getUnits();
    // The delete groups are shown only while there are two or more units. The removal goes
    // straight to the list rather than through updateUnits, so the quantity's value is kept.
    if (units.size() > 0){
      getUnitComponentData().getUnits().remove(units.size()-1);
    }
    return FevEditingMessages.NO_MESSAGE;
  }

  if (choiceStateObject.getID().equalsIgnoreCase("deleteLastRateAlternateUnit")){
    ArrayList<FevUnit> units = getUnitComponentData().getUnits();
    if (units.size() > 0){
      getUnitComponentData().getUnits().remove(units.size()-1);
    }
    return FevEditingMessages.NO_MESSAGE;
  }

  Log.fatal("Unknown stateID for handling choice click: %s", choiceStateObject.getID());
  return FevEditingMessages.NO_MESSAGE;
}



/**
 * Returns the current value of a choice in the layout script.
 *
 * @param parseContext the parse context of the layout.
 * @param stateID the ID of the choice.
 * @return the value of the choice, or -1 for an unknown choice.
 */
@Override
public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID){

  // The action choices always report 0, since the change happens in handleStateEventChoiceClick.
  // symbolTypeChoice reports the stored type, which indexes its two options. These IDs must stay
  // in step with the click handler.
  if (stateID.equalsIgnoreCase("changeToCurrency")){return 0;}
  if (stateID.equalsIgnoreCase("changeToUnit")){return 0;}
  if (stateID.equalsIgnoreCase("changeToRate")){return 0;}
  if (stateID.equalsIgnoreCase("changeToExchangeRate")){return 0;}
  if (stateID.equalsIgnoreCase("symbolTypeChoice")){
    return getUnitComponentData().getCurrencySymbolType();
  }
  if (stateID.equalsIgnoreCase("deleteLastAlternateUnit")){return 0;}
  if (stateID.equalsIgnoreCase("deleteLastRateAlternateUnit")){return 0;}

  // An unknown ID logs fatal and returns -1.
  Log.fatal("Unknown stateID for getting unit choice value: %s", stateID);
  return -1;
}




  /**
   * Proxies are replaced by replacement text when a layout is created.
   *
   * @param parseContext the parse context of the layout.
   * @param proxyName the name of the proxy.
   * @return the string to be used for replacement
   */
  @Override
  public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName){
    if(proxyName.equalsIgnoreCase("~unitsDisplay~")){
      return  getUnitsDisplayText();
    }
    if(proxyName.equalsIgnoreCase("~currencySymbolType~")){
      return getCurrencySymbolTypeDescription();
    }
    if(proxyName.equalsIgnoreCase("~currencySymbol~")){
      return getCurrencySymbol();
    }
    // getCurrencyDescription casts the first unit to FevCurrencyUnit, so this proxy needs a
    // currency as the main unit.
    if(proxyName.equalsIgnoreCase("~currencyDescription~")){
      return getCurrencyDescription();
    }

    if(proxyName.equalsIgnoreCase("~number trading currencies~")){
      return new FevString(getNumberTradingCurrencies());
    }
    if(proxyName.equalsIgnoreCase("~homeCurrencySymbol~")){
      int currencySymbolType = getUnitComponentData().getCurrencySymbolType();
      // Uses the stored symbol type, so the home currency is shown as a symbol or a code, as
      // symbolTypeChoice selects.
      return  FevCommonMain.returnCurrencyExchangeDB().getHomeCurrency().getAppropriateSymbol(currencySymbolType);
    }

    if (proxyName.equalsIgnoreCase("~rateCurrencyCode~")){
      // These casts hold only when the first unit is a FevRateUnit. ~rateCurrencyCode~ and
      // ~rateUnitSymbol~ appear in the script only inside rateGroup, which shows only for unit
      // type 1002.
      FevRateUnit rateUnit = (FevRateUnit) getUnitComponentData().getUnits().get(0);
      return rateUnit.getCurrencyUnit().getAppropriateSymbol();
    }
    if (proxyName.equalsIgnoreCase("~rateUnitSymbol~")){
      FevRateUnit rateUnit = (FevRateUnit) getUnitComponentData().getUnits().get(0);
      return rateUnit.getDenominator().getAppropriateSymbol();
    }
    if (proxyName.equalsIgnoreCase("~rateSymbol~")){
      FevRateUnit rateUnit = (FevRateUnit) getUnitComponentData().getUnits().get(0);
      return rateUnit.getSymbol();
    }
    if (proxyName.equalsIgnoreCase("~exchangeRateCurrencyCode~")){
      // Holds only when the first unit is a FevExchangeRateUnit. ~exchangeRateCurrencyCode~
      // appears only inside exchangeRateGroup.
      FevExchangeRateUnit exchangeRateUnit = (FevExchangeRateUnit) getUnitComponentData().getUnits().get(0);
      return exchangeRateUnit.getTradingCurrencyUnit().getAppropriateSymbol();
    }
    // Proxy names include the tildes. Names not handled here go to the parent class.
    return super.getProxyFromLayoutableObject(parseContext, proxyName);
  }

  @Override
  public int getChosenUnitTypeID(FevParseContext parseContext, FevDIUnitChooserState unitChooserState){
    if (unitChooserState.getID().equalsIgnoreCase("unitChooser")){
      return unitChooserCurrentChosenUnitTypeID;
    }
    if (unitChooserState.getID().equalsIgnoreCase("alternateUnitChooser")){
      return alternateUnitChooserCurrentChosenUnitTypeID;
    }
    if (unitChooserState.getID().equalsIgnoreCase("rateUnitChooser")){
      return rateUnitChooserCurrentChosenUnitTypeID;
    }

    // Reads the same field as alternateUnitChooser, so the two alternate choosers share one
    // remembered choice. Unknown chooser IDs fall through to the parent class.
    if (unitChooserState.getID().equalsIgnoreCase("alternateRateUnitChooser")){
      return alternateUnitChooserCurrentChosenUnitTypeID;
    }
    return super.getChosenUnitTypeID(parseContext, unitChooserState);
  }

  /**
   * Handle clicks on units in unit choosers.
   * @param parseContext used to get more information and to store information back to parse variables
   * @param unitChooserState the unit chooser that was asking for units and is taking an action.
   * @param unitID the unit that was clicked on; a value that is not positive only updates
   *               the chooser's current choice.
   *
   * @return an editing message if we want to report error or other information back to calling layout or panel.
   */
  @Override
  public FevEditingMessages handleUnitSelectedClick(FevParseContext parseContext,
                                                    FevDIUnitChooserState unitChooserState,
                                                    int unitID){
    if (unitChooserState.getID().equalsIgnoreCase("unitChooser")){
      int previousUnitID = unitChooserCurrentChosenUnitTypeID;
      // The ID is stored before the positive test. A non-positive ID is a chooser action rather
      // than a unit and is kept as the current choice. The else branch repeats the same
      // assignment.
      unitChooserCurrentChosenUnitTypeID = unitID;

      if (unitID > 0){
        ArrayList<FevUnit> units = new ArrayList<>();
        FevUnit chosenUnit = FevUnitDefinitions.getUnitByID(unitChooserCurrentChosenUnitTypeID);
        units.add(chosenUnit);
        // A remembered alternate of another dimension is forgotten. The alternate chooser is
        // restricted to the first unit's dimension, which the new unit may have changed.
        if(alternateUnitChooserCurrentChosenUnitTypeID > 0){
          FevUnit alternateUnit = FevUnitDefinitions.getUnitByID(alternateUnitChooserCurrentChosenUnitTypeID);
          if(alternateUnit.getUnitDimension() != chosenUnit.getUnitDimension()) {
            alternateUnitChooserCurrentChosenUnitTypeID = -1;
          }
        }
        // The list holds only the chosen unit, so existing alternate units are dropped and the
        // value is reset to zero.
        updateUnits(units);
        // A positive choice that replaces an earlier positive choice sets the remembered ID to -2.
        // After the first positive choice it keeps the unit ID.
        if (previousUnitID > 0){
          unitChooserCurrentChosenUnitTypeID = -2;
        }
      } else {
        unitChooserCurrentChosenUnitTypeID = unitID;
      }
      return FevEditingMessages.NO_MESSAGE;
    }
    else if (unitChooserState.getID().equalsIgnoreCase("alternateUnitChooser")){
      int previousUnitID = alternateUnitChooserCurrentChosenUnitTypeID;
      alternateUnitChooserCurrentChosenUnitTypeID = unitID;
      if (unitID > 0){
        // The live list from the component data is extended and handed back, so setUnits receives
        // the same list object. updateUnits also resets the value to zero on the first unit, even
        // though only an alternate was added.
        ArrayList<FevUnit> units = getUnitComponentData().getUnits();
        units.add(FevUnitDefinitions.getUnitByID(alternateUnitChooserCurrentChosenUnitTypeID));
        updateUnits(units);
        if (previousUnitID > 0) {
          alternateUnitChooserCurrentChosenUnitTypeID = -2;
        }
      } else {
        alternateUnitChooserCurrentChosenUnitTypeID = unitID;
      }
      return FevEditingMessages.NO_MESSAGE;
    }
    else if (unitChooserState.getID().equalsIgnoreCase("rateUnitChooser")){
      int previousUnitID = rateUnitChooserCurrentChosenUnitTypeID;
      rateUnitChooserCurrentChosenUnitTypeID = unitID;
      if (unitID > 0){
        FevRateUnit rateUnit =(FevRateUnit)getUnitComponentData().getUnits().get(0);
        ArrayList<FevUnit> units = new ArrayList<>();
        FevUnit unit = FevUnitDefinitions.getUnitByID(rateUnitChooserCurrentChosenUnitTypeID);
        FevRateUnit updatedRateUnit = rateUnit.getCopyWithUpdatedDenominatorUnit(unit);
        units.add(updatedRateUnit);
        updateUnits(units);
        // A new denominator can change the dimension, so the remembered alternate choice is reset.
        // The single-unit list also drops any existing alternates.
        alternateUnitChooserCurrentChosenUnitTypeID = -1;
        if (previousUnitID > 0) {
         rateUnitChooserCurrentChosenUnitTypeID = -2;
        }
      } else {
        rateUnitChooserCurrentChosenUnitTypeID = unitID;
      }
      return FevEditingMessages.NO_MESSAGE;
    }
    else if (unitChooserState.getID().equalsIgnoreCase("alternateRateUnitChooser")){
      // This chooser shares alternateUnitChooserCurrentChosenUnitTypeID with alternateUnitChooser,
      // as getChosenUnitTypeID does. A successful add here always resets the choice to -1.
      int previousUnitID = alternateUnitChooserCurrentChosenUnitTypeID;
      alternateUnitChooserCurrentChosenUnitTypeID = unitID;
      if (unitID > 0){
        ArrayList<FevUnit> units = getUnitComponentData().getUnits();
        FevUnit unit = FevUnitDefinitions.getUnitByID(alternateUnitChooserCurrentChosenUnitTypeID);
        units.add(unit);
        updateUnits(units);
        alternateUnitChooserCurrentChosenUnitTypeID = -1;
      } else {
        alternateUnitChooserCurrentChosenUnitTypeID = unitID;
      }
      return FevEditingMessages.NO_MESSAGE;
    }
    else
      return super.handleUnitSelectedClick(parseContext, unitChooserState, unitID);
  }


  /**
   * Gets dimension restrictions for a unit chooser.
   * @param parseContext the parse context of the layout e.g. including current valid or control selected records.
   * @param stateID the ID of the unit chooser surfacing this request.
   * @return the dimension of the unit.
   *
   * @see FevUnit#getUnitDimension()
   */
  @Override
  public int getUnitChooserDimensionalityRestriction(FevParseContext parseContext, String stateID){
    // New alternates are limited to the dimension of the first unit. For a rate, that first unit
    // is the rate unit itself.
    if (stateID.equalsIgnoreCase("alternateUnitChooser")){
      FevUnit unit= getUnitComponentData().getUnits().get(0);
      return unit.getUnitDimension();
    }
    if (stateID.equalsIgnoreCase("alternateRateUnitChooser")){
      FevUnit unit= getUnitComponentData().getUnits().get(0);
      return unit.getUnitDimension();
    }
    return super.getUnitChooserDimensionalityRestriction(parseContext, stateID);
  }



  @Override
  public boolean isUnitIDAppropriate(FevParseContext parseContext, int unitID, String stateID) {
    getAtomicField().getIndexInForm();
    getAtomicField().getMasterForm().getFormType();
    FevUnit candidateUnit = FevUnitDefinitions.getUnitByID(unitID);

    // The main unit and every existing alternate are rejected, so these choosers never add a
    // duplicate to the list. Other choosers accept any unit.
    if (stateID.equalsIgnoreCase("alternateUnitChooser")) {
      ArrayList<FevUnit> units = getUnitComponentData().getUnits();
      for (FevUnit unit : units) {
        if (unit.equals(candidateUnit)) {
          return false;
        }
      }
      return true;
    }

   if (stateID.equalsIgnoreCase("alternateRateUnitChooser")) {
      ArrayList<FevUnit> units = getUnitComponentData().getUnits();
      for(FevUnit unit: units){
        if(unit.equals(candidateUnit)){
          return false;
        }
      }
      return true;
    }

    return true;
  }

  /**
   * Gets used for displayed currency choosers so that an appropriate unit symbol can be
   * shown when it is located
   * @param parseContext the parse context of the layout e.g. including current valid or control selected records.
   * @param currencyChooserState the currency chooser taking the request.
   * @return the ID of the currency of the first unit, or -2 while a currency is being chosen.
   */
  @Override
  public int getChosenCurrencyTypeID(FevParseContext parseContext, FevDICurrencyChooserState currencyChooserState){
    // While its chooser is open each branch reports -2. Otherwise it reports the ID of the first
    // unit's currency.
    if(currencyChooserState.getID().equalsIgnoreCase("currencyCurrencyChooser")) {
      if (currencyBeingChosen){
        return FevDICurrencyChooserState.CURRENCY_TYPE_CHOICE_IN_PROGRESS;
      } else {
        FevUnit unit = getUnitComponentData().getUnits().get(0);
        return unit.getUnitID();
      }
    } else if(currencyChooserState.getID().equalsIgnoreCase("rateCurrencyChooser")) {
      if (rateCurrencyBeingChosen){
        return FevDICurrencyChooserState.CURRENCY_TYPE_CHOICE_IN_PROGRESS;
      } else {
        FevRateUnit rateUnit = (FevRateUnit) getUnitComponentData().getUnits().get(0);
        return rateUnit.getCurrencyUnit().getUnitID();
      }
    } else if(currencyChooserState.getID().equalsIgnoreCase("exchangeRateCurrencyChooser")) {
      if (exchangeRateCurrencyBeingChosen){
        return FevDICurrencyChooserState.CURRENCY_TYPE_CHOICE_IN_PROGRESS;
      } else {
        FevExchangeRateUnit exchangeRateUnit = (FevExchangeRateUnit) getUnitComponentData().getUnits().get(0);
        return exchangeRateUnit.getTradingCurrencyUnit().getUnitID();
      }
    } else {
    Log.fatal("Unknown currency chooser id: %s", currencyChooserState.getID());
    return -1;
    }
  }

  /**
   * Handles clicks on currency types by the user.
   * @param parseContext  the parse context of the layout e.g. including current valid or control selected records.
   * @param currencyChooserState the currency chooser surface that caught the interaction and is responsible for taking action.
   * @param currencyID  1000000000 to close the chooser, an encoded page index, or the ID of a currency.
   * @return an editing message if needed.
   */
  @Override
  public FevEditingMessages handleCurrencySelectedClick(FevParseContext parseContext,
                                                        FevDICurrencyChooserState currencyChooserState,
                                                        int currencyID){
    if (currencyChooserState.getID().equalsIgnoreCase("currencyCurrencyChooser")){
      if (currencyBeingChosen) {
        // 1000000000 closes the chooser without touching the units. It is tested before the
        // page-index check, so it wins over any page decoding.
        if (currencyID == 1000000000) {
          currencyBeingChosen = false;
          return FevEditingMessages.NO_MESSAGE;
        }
        // A page click only moves this chooser's page and leaves the chooser open. Each currency
        // chooser keeps its own page index.
        if (FevDICurrencyChooserState.isEncodedCurrencyPageIndex(currencyID)) {
          currentCurrencyPageIndex = FevDICurrencyChooserState.getDecodedCurrencyPageIndex(currencyID);
          return FevEditingMessages.NO_MESSAGE;
        }
        FevCurrencyUnit currencyUnit = (FevCurrencyUnit) getUnitComponentData().getUnits().get(0);
        // When the same currency is picked again, the existing unit object is kept. updateUnits
        // still runs, so the value is reset to zero and any alternate units are dropped.
        if (currencyID != currencyUnit.getUnitID()) {
          // Only create new unit if need to change it
          currencyUnit = FevUnitDefinitions.getCurrencyUnitByID(currencyID);
        }
        currencyBeingChosen = false;
        ArrayList<FevUnit> units = new ArrayList<>();
        units.add(currencyUnit);
        updateUnits(units);
      } else {
        // A click while the chooser is closed only opens it. currencyID is not looked at in that
        // case.
        currencyBeingChosen = true;
      }
      return FevEditingMessages.NO_MESSAGE;
    } else if (currencyChooserState.getID().equalsIgnoreCase("rateCurrencyChooser")) {
      if (rateCurrencyBeingChosen){
        if(currencyID == 1000000000){
          rateCurrencyBeingChosen = false;
          return FevEditingMessages.NO_MESSAGE;
        } else {
          if(FevDICurrencyChooserState.isEncodedCurrencyPageIndex(currencyID)){
            rateCurrentCurrencyPageIndex = FevDICurrencyChooserState.getDecodedCurrencyPageIndex(currencyID);
            return FevEditingMessages.NO_MESSAGE;
          }
          FevRateUnit rateUnit = (FevRateUnit) getUnitComponentData().getUnits().get(0);
          FevCurrencyUnit currencyUnit = rateUnit.getCurrencyUnit();
          if (currencyID != currencyUnit.getUnitID()) {
            currencyUnit = FevUnitDefinitions.getCurrencyUnitByID(currencyID);
          }
          rateCurrencyBeingChosen = false;
          ArrayList<FevUnit> units = new ArrayList<>();
          // Only the currency part of the rate is replaced, and the denominator is carried over
          // from the old rate unit. The new single-unit list drops any alternate units.
          FevRateUnit updatedRateUnit = rateUnit.getCopyWithUpdatedCurrencyUnit(currencyUnit);
          units.add(updatedRateUnit);
          updateUnits(units);
        }
      } else {
          rateCurrencyBeingChosen = true;
      }
      return FevEditingMessages.NO_MESSAGE;
    } else if (currencyChooserState.getID().equalsIgnoreCase("exchangeRateCurrencyChooser")) {
      if (exchangeRateCurrencyBeingChosen){
        if(currencyID == 1000000000){
          exchangeRateCurrencyBeingChosen = false;
          return FevEditingMessages.NO_MESSAGE;
        } else {
          if(FevDICurrencyChooserState.isEncodedCurrencyPageIndex(currencyID)){
            exchangeRateCurrentCurrencyPageIndex = FevDICurrencyChooserState.getDecodedCurrencyPageIndex(currencyID);
            return FevEditingMessages.NO_MESSAGE;
          }
          FevExchangeRateUnit exchangeRateUnit = (FevExchangeRateUnit) getUnitComponentData().getUnits().get(0);
          FevCurrencyUnit tradingCurrencyUnit = exchangeRateUnit.getTradingCurrencyUnit();
          // Picking the trading currency already in use returns at once and leaves
          // exchangeRateCurrencyBeingChosen set, so this chooser stays open. The currency and rate
          // choosers close on the same pick.
          if (currencyID == tradingCurrencyUnit.getUnitID()) {
            return FevEditingMessages.NO_MESSAGE;
          } else {
            tradingCurrencyUnit = FevUnitDefinitions.getCurrencyUnitByID(currencyID);
            exchangeRateCurrencyBeingChosen = false;
            FevExchangeRateUnit updatedExchangeRateUnit = exchangeRateUnit.getCopyWithUpdateTradingCurrency(tradingCurrencyUnit);
            // exchangeRateCurrencyBeingChosen is cleared before this check. A duplicate therefore
            // closes the chooser and returns the message, and the field keeps its old exchange
            // rate unit. The scan also covers this field, whose stored unit is still the old one
            // at this point.
            if(doesExchangeRateAlreadyExistOnMasterForm(updatedExchangeRateUnit)){
              return new FevEditingMessages(getMessageLayoutID(),
                                            "DuplicateExchangeRate");
            }
            ArrayList<FevUnit> units = new ArrayList<>();
            units.add(updatedExchangeRateUnit);
            updateUnits(units);
          }
        }
      } else {
        exchangeRateCurrencyBeingChosen = true;
      }
      return FevEditingMessages.NO_MESSAGE;
    }
    Log.fatal("Unknown currency chooser id: %s", currencyChooserState.getID());
    return FevEditingMessages.NO_MESSAGE;
  }





  /**
   * Returns the currencies that a currency chooser offers: the trading currencies for the
   * exchange rate chooser, otherwise the currencies for the current period.
   *
   * @param parseContext the parse context of the layout e.g. including current valid or control selected records.
   * @param stateID the ID of the currency chooser.
   * @return the list of currencies that should be allowed to be chosen.
   */
  @Override
  public ArrayList<FevCurrencyUnit> getFullListOfAppropriateCurrencies(FevParseContext parseContext,
                                                                       String stateID){
    FevCurrencyExchangeDB currencyExchangeDB = FevCommonMain.returnCurrencyExchangeDB();
    // The exchange rate chooser offers only trading currencies. The currency and rate choosers
    // offer the currencies for the current period.
    if(stateID.equalsIgnoreCase("exchangeRateCurrencyChooser")){
      return currencyExchangeDB.getTradingCurrencyUnits();
    }
    // The home currency's presence in either list is decided by FevCurrencyExchangeDB.
    return currencyExchangeDB.getCurrenciesForCurrentPeriod();
  }

}
