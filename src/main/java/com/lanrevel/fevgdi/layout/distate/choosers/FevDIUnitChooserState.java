package com.lanrevel.fevgdi.layout.distate.choosers;

import com.lanrevel.database.common.currency.FevCurrencyExchangeDB;
import com.lanrevel.fev.fevatomic.quantity.rounding.FevRoundingMethod;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitCategory;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.fevatomic.quantity.unit.derived.FevRateUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevCurrencyUnit;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutable;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * <p>
 * This is a FevDIState that displays a logical unit chooser. There are three
 * stages: Choose unit category, Choose unit, Inputing initial unit choice.
 * </p>
 */
public class FevDIUnitChooserState extends FevDIState {

  /**
   * Number of columns in the choice grids.
   */
  private static final int NUMBER_OF_COLUMNS_IN_UNIT_GRID = 1;

  /**
   * This constant is UNIT_TYPE_UNINITIALIZED. This flag is used to denote that
   * the unit chooser field is in it's uninitialized state. In this state a
   * single choice panel is displayed which starts the unit choice when clicked.
   */
  public static final int UNIT_TYPE_UNINITIALIZED = -1;

  /**
   * Sentinel ID meaning "category choice has started". It is the uninitialized panel's index, so
   * clicking that panel reports it back. Like UNIT_TYPE_UNINITIALIZED it must stay negative and
   * differ from every category ID, because other negative IDs are read as category IDs.
   */
  public static final int UNIT_TYPE_CHOICE_IN_PROGRESS = -2;

  public static final int CATEGORY_DIMENSION_ALL = -1;

  /** text shown while no unit is chosen */
  private FevString uninitializedText;

  /**
   * Creates new instance.
   * @param layoutableParent the Layoutable this state is part of
   */
  public FevDIUnitChooserState(FevLayoutable layoutableParent) {
    super(layoutableParent);
    type = 323;
  }

  /**
   * @see com.lanrevel.fevgdi.layout.distate.FevDIState#loadFromString(com.lanrevel.text.FevString)
   */
  public void loadFromString(FevString s) {
    super.loadFromString(s);

    int numberAttributes = parsedScriptUnit.getNumberAttributes();
    // A unit chooser unit must carry two or three attributes. Any other count is logged as fatal.
    if(numberAttributes < 2) {
      Log.fatal("Invalid unit chooser unit. Not enough attributes (%d). %s",
                Integer.valueOf(numberAttributes),s);
    }
    if(numberAttributes > 3) {
      Log.fatal("Invalid unit chooser unit. Too many attributes (%d). %s",
                Integer.valueOf(numberAttributes),s);
    }

    uninitializedText = parsedScriptUnit.getAttribute(2);
  }


  /**
   * Adds the Layoutable to the layout.
   * @param layout layout to add to.
   */
  public void specializedAddToLayout(FevDirectLayout layout) {
    // The ID decides what is shown. -1 and -2 are the two sentinels, any other negative value is a
    // unit category ID, and zero or above is a chosen unit ID.
    int chosenUnitTypeID
    = getLayoutableParent(). getChosenUnitTypeID(layout.getParseContext(),this);

    // Category chooser
    if(chosenUnitTypeID < 0) {

      // Uninitialized state
      if(chosenUnitTypeID == UNIT_TYPE_UNINITIALIZED) {

        FevString text = uninitializedText;
        // Text starting with "~" is not shown literally. The parent resolves it through
        // getProxyFromLayoutableObject.
        if(uninitializedText.startsWith("~")){
          text = getLayoutableParent().getProxyFromLayoutableObject
                 (layout.getParseContext(),uninitializedText.toString());
        }

        FevInputPanel inputChoicePanel
        = new FevInputPanel(layout.getParentLayoutClerkedPanel(),
                            layout.getParseContext(),
                            this, text , UNIT_TYPE_CHOICE_IN_PROGRESS);
        inputChoicePanel.setChoiceStyle();
        layout.add(inputChoicePanel);

      } else if(chosenUnitTypeID == UNIT_TYPE_CHOICE_IN_PROGRESS) {          // Category chooser in progress

        int dimension = getLayoutableParent().getUnitChooserDimensionalityRestriction
                        (layout.getParseContext(),getID());

        // For a rate restriction the categories come from the denominator dimension. The numerator
        // is filled in with currencies once a category holding units is reached.
        if(FevUnit.isRateUnitDimension(dimension)) {
          dimension = FevUnit.getDenominatorDimension(dimension);
          FevUnitCategory category =
          FevUnitDefinitions.getDimensionalityCategory(dimension);
          displayCategories(layout,category.getCategories());
        } else if(dimension == 70){
          ArrayList<FevUnitCategory> dimensionalityCategories
          = FevUnitDefinitions.getDimensionalityCategories();
          displayCategories(layout,dimensionalityCategories);
        } else {
          FevUnitCategory category =
          FevUnitDefinitions.getDimensionalityCategory(dimension);
          displayCategories(layout,category.getCategories());
        }
      } else {
        // Subcategory chooser in progress

        FevUnitCategory unitCategory
        = FevUnitDefinitions.getUnitCategoryByID(chosenUnitTypeID);

        if(unitCategory.isUnitCategory()) {

          // The path is added before the grid, so it sits above the units.
          displayPath(layout,unitCategory.getUnitCategoryID());

          ArrayList<FevUnit> units = unitCategory.getUnits();

          int dimension
          = getLayoutableParent().getUnitChooserDimensionalityRestriction
            (layout.getParseContext(),getID());

          if(FevUnit.isRateUnitDimension(dimension)) {

            ArrayList<FevUnit> displayUnits = new ArrayList<FevUnit>();

            FevCurrencyExchangeDB currencyExchange = FevCommonMain.returnCurrencyExchangeDB();
            ArrayList<FevCurrencyUnit> currencies
            = currencyExchange.getAllCurrenciesForThisAccount();

            // Each account currency is paired with each denominator unit, currency-major. For
            // example, 2 currencies and 3 units give 6 rate units. Each rate unit takes the
            // currency's precision and banker's rounding. With no currencies the grid is empty.
            for(FevCurrencyUnit currencyUnit: currencies){
              for(FevUnit denominatorUnit: units){
                FevRateUnit rateUnit = new FevRateUnit(currencyUnit,denominatorUnit,
                                       currencyUnit.getPrecision(),FevRoundingMethod.roundingMethodBankers);
                displayUnits.add(rateUnit);
              }
            }

            // Rate units still go through the parent's isUnitIDAppropriate filter in displayUnits.
            displayUnits(layout,displayUnits);

          } else {
            displayUnits(layout,units);
          }

        } else {

          ArrayList<FevUnitCategory> subcategories = unitCategory.getCategories();

          displayPath(layout,unitCategory.getUnitCategoryID());
          displayCategories(layout,subcategories);
        }
      }

    } else {
      // A unit has been chosen
      FevUnit chosenUnit = FevUnitDefinitions.getUnitByID(chosenUnitTypeID);
      // The panel index is the chosen unit ID, so a click reports that same ID to the parent.
      FevInputPanel chosenUnitPanel
      = new FevInputPanel(layout.getParentLayoutClerkedPanel(),
                          layout.getParseContext(),
                          this, chosenUnit.getName(), chosenUnitTypeID);
      chosenUnitPanel.setChoiceStyle();
      layout.add(chosenUnitPanel);
    }

  }


  /**
   * <p>
   * Displays the path above a category in order from most general
   * to most specific starting at the left. The path will include the
   * current category ie. if the current category id UM it will
   * be the inner most member of the list.
   * </p>
   * @param layout the layout
   * @param unitCategoryID the category who's path we want.
   */
  private void displayPath(FevDirectLayout layout,int unitCategoryID) {
    FevUnitCategory unitCategory
    = FevUnitDefinitions.getUnitCategoryByID(unitCategoryID);

    ArrayList<FevUnitCategory> unitCategoryPath = unitCategory.getUnitCategoryPath();

    ArrayList<FevInputPanel> inputPanels = new ArrayList<FevInputPanel>();
    for(FevUnitCategory unitCategoryPathMember: unitCategoryPath) {
      FevInputPanel categoryChoicePanel
      = new FevInputPanel(layout.getParentLayoutClerkedPanel(),
                          layout.getParseContext(),this,
                          unitCategoryPathMember.getDescription(),
                          unitCategoryPathMember.getUnitCategoryID());
      categoryChoicePanel.setChoiceStyle();
      inputPanels.add(categoryChoicePanel);
    }

    // The path is indented 5, less than the 10 used by the choice grids, so path and choices line
    // up differently. Popping right after keeps the indent to this grid.
    layout.pushIndent(5);
    layout.add(inputPanels,NUMBER_OF_COLUMNS_IN_UNIT_GRID);
    layout.popIndent();

  }

  /**
   * Displays a group of categories vertically in a grid.
   * @param layout the layout
   * @param subcategories the vector of categories to display
   */
  private void displayCategories(FevDirectLayout layout,
                                 ArrayList<FevUnitCategory> subcategories) {

    ArrayList<FevInputPanel> inputPanels = new ArrayList<FevInputPanel>();
    for(int i = 0; i < subcategories.size(); i++) {
      FevUnitCategory unitCategory = subcategories.get(i);
      FevInputPanel categoryChoicePanel
      = new FevInputPanel(layout.getParentLayoutClerkedPanel(),
                          layout.getParseContext(),this,
                          unitCategory.getDescription(),
                          unitCategory.getUnitCategoryID());
      categoryChoicePanel.setChoiceStyle();
      inputPanels.add(categoryChoicePanel);
    }
    layout.pushIndent(10);
    layout.add(inputPanels,NUMBER_OF_COLUMNS_IN_UNIT_GRID);
    layout.popIndent();

  }

  /**
   * Displays the units in the vector vertically in a grid.
   * @param layout the layout
   * @param units the units to display
   */
  private void displayUnits(FevDirectLayout layout,ArrayList<FevUnit> units) {

    ArrayList<FevInputPanel> inputPanels = new ArrayList<FevInputPanel>();
    for(int i = 0; i < units.size(); i++) {
      FevUnit fevUnit = units.get(i);
      // Units the parent rejects for this state's ID are left out. If none pass, an empty grid is
      // still added.
      if(getLayoutableParent().isUnitIDAppropriate(layout.getParseContext(),
           fevUnit.getUnitID(),getID())) {
        FevInputPanel unitChoicePanel
        = new FevInputPanel(layout.getParentLayoutClerkedPanel(),
                            layout.getParseContext(),this,
                            fevUnit.getName(),
                            fevUnit.getUnitID());
        unitChoicePanel.setChoiceStyle();
        inputPanels.add(unitChoicePanel);
      }
    }
    layout.pushIndent(10);
    layout.add(inputPanels,NUMBER_OF_COLUMNS_IN_UNIT_GRID);
    layout.popIndent();
  }

  /**
   * @see com.lanrevel.fevgdi.layout.distate.FevDIState#handleClickEvent(com.lanrevel.fevgdi.drawing.FevPoint, com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel, com.lanrevel.fevgdi.clerk.FevClerk)
   */
  public FevEditingMessages handleClickEvent(FevPoint clickPoint,
      FevInputPanel inputPanel, FevClerk clerk) {
    // Every panel this state builds carries an ID as its index: a sentinel, a category ID or a
    // unit ID. The parent receives it unchanged.
    int id = inputPanel.getIndex();
    getLayoutableParent().handleUnitSelectedClick(inputPanel.getParseContext(),this,id);
    return FevEditingMessages.NO_MESSAGE;

  }


  /**
   * @see com.lanrevel.fevgdi.layout.distate.FevDIState#handleInputEvent(com.lanrevel.fevgdi.event.fevevent.FevInputEvent, com.lanrevel.fevparser.context.FevParseContext)
   */
  public FevEditingMessages handleInputEvent(FevInputEvent inputEvent,
      FevParseContext currentParseContext) {
    Log.fatal("A FevDIStatementChooserState should never handle an input event.");
    // Reached only if Log.fatal returns, in which case the caller gets null.
    return null;
  }

}
