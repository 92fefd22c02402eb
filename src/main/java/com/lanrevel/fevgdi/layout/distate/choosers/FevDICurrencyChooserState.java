/*
 * Shows a paged currency chooser and reports the chosen currency to the layoutable parent. While
 * the parent reports CURRENCY_TYPE_CHOICE_IN_PROGRESS, a layout pass draws an optional cancel
 * choice, then a row of page buttons labelled by the first and last currency code on each page,
 * then a three-column grid of flag, spacer and description for the current page. Otherwise it
 * draws one choice with the placeholder text. Panel indexes carry three kinds of value: currency
 * IDs, CANCELLATION_INDEX, and page numbers shifted down by 1000. handleClickEvent stores a
 * clicked page in currentCurrencyPageIndex for the next pass and passes every other index to the
 * parent's handleCurrencySelectedClick.
 */
package com.lanrevel.fevgdi.layout.distate.choosers;

import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevCurrencyUnit;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.fevgdi.image.FevImageLibrary;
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

import java.util.ArrayList;

public class FevDICurrencyChooserState extends FevDIState {
  private static final int NUMBER_OF_COLUMNS_IN_CURRENCY_PAGE_CHOOSER_GRID = 7;
  
  public static final int NUMBER_CURRENCIES_PER_PAGE = 7;
  
  private static final int NUMBER_OF_COLUMNS_IN_CURRENCY_GRID = 1;

  public static final int CURRENCY_TYPE_UNINITIALIZED = -1;
  public static final int CURRENCY_TYPE_CHOICE_IN_PROGRESS = -2;
  public static final int CANCELLATION_INDEX = 1000000000; //Barring 1 billion currency choices in a table, the index value CANCELLATION_INDEX will never be assigned to a table value
  
  /**
   * Shifts a page number down by 1000 so it cannot collide with currency indexes; for example,
   * page 0 becomes -1000 and page 3 becomes -997.
   */
  public static int getEncodedCurrencyPageIndex(int currencyPageIndex) {
    return (currencyPageIndex - 1000);
  }
  
  public static int getDecodedCurrencyPageIndex(int encodedCurrencyPageIndex) {
    return (encodedCurrencyPageIndex + 1000);
  }
  
  /**
   * Anything below -500 is read as a shifted page. Pages 0 to 499 therefore decode correctly, and
   * -1 and -2 are never taken for pages.
   */
  public static boolean isEncodedCurrencyPageIndex(int currencyIndex) {
    return (currencyIndex < -500);
  }
  
  private FevString uninitializedText;
  private FevString cancellationText;
  
  /**
   * Zero-based page shown in the currency grid. It is kept across layout passes and is set by a
   * page click or by a page index from the parent.
   */
  private int currentCurrencyPageIndex = 0;

  public FevDICurrencyChooserState(FevLayoutable layoutableParent) {
    super(layoutableParent);
    
    type = 322;
  }

  public void loadFromString(FevString script) {
    super.loadFromString(script);
    
    int numberAttributes = parsedScriptUnit.getNumberAttributes();
    
    // Exactly three attributes are accepted, and the one at index 2 carries the text.
    if(numberAttributes < 3)
    { Log.fatal("Invalid currency chooser unit. Not enough attributes (%d). %s",numberAttributes,script); }
    
    if(numberAttributes > 3)
    { Log.fatal("Invalid currency chooser unit. Too many attributes (%d). %s",numberAttributes,script); }

    // With no values, the whole attribute is the placeholder and cancellationText stays null. With
    // two values, the first is the placeholder and the second is the cancel text.
    switch(parsedScriptUnit.getNumberValuesInAttribute(2)) {
      case 0:
        uninitializedText = parsedScriptUnit.getAttribute(2);
        break;
      case 2:
        uninitializedText = parsedScriptUnit.getValue(2,0);
        cancellationText = parsedScriptUnit.getValue(2,1);
        break;
      default:
        Log.fatal("Expected 0 or 2 values in attribute 2. Found: %d",parsedScriptUnit.getNumberValuesInAttribute(2));

        break;
    }
  }
  
  public void specializedAddToLayout(FevDirectLayout layout) {
    // Any value other than CURRENCY_TYPE_CHOICE_IN_PROGRESS, including
    // CURRENCY_TYPE_UNINITIALIZED, takes the branch that draws only the placeholder.
    int chosenCurrencyID = getLayoutableParent().getChosenCurrencyTypeID(layout.getParseContext(),this);
    ArrayList<FevInputPanel> inputPanels = new ArrayList<FevInputPanel>();
    FevInputPanel inputPanel;
    
    if(chosenCurrencyID == CURRENCY_TYPE_CHOICE_IN_PROGRESS)
    {
      // The cancel choice exists only when the unit gave two values. Its index CANCELLATION_INDEX
      // is not below -500, so a click on it goes to the parent.
      if(cancellationText != null)
      {
        FevString resolvedCancellationText = cancellationText;
        
        if(cancellationText.startsWith("~"))
        { resolvedCancellationText = getLayoutableParent().getProxyFromLayoutableObject(layout.getParseContext(),cancellationText.toString()); }

        inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(),
                                       layout.getParseContext(),
                                       this,
                                       resolvedCancellationText,
                                       CANCELLATION_INDEX);
        inputPanel.setCurrentLayoutCharacteristics(layout);
        inputPanel.setChoiceStyle();  
        
        inputPanels.add(inputPanel);
      }

      //Show currency pages in a 7 col table;
      
      ArrayList<FevCurrencyUnit> appropriateCurrencyUnits = getLayoutableParent().getFullListOfAppropriateCurrencies(layout.getParseContext(),getID());
      // The list is fetched for this state's ID on every pass, so the page count follows any
      // change in it.
      int numberCurrencyPages = getNumberCurrencyPages(appropriateCurrencyUnits);
      
      // If the list has shrunk, the remembered page moves to the last page so it is not past the end.
      // The page lookups below log fatal for an out-of-range page.
      if(currentCurrencyPageIndex >= numberCurrencyPages)
      { currentCurrencyPageIndex = Math.max(numberCurrencyPages - 1, 0); }
      
      FevCurrencyUnit startCurrencyUnit;
      FevCurrencyUnit endCurrencyUnit;
      FevString pageDescription;
      int startingCurrencyIndex;
      int endingCurrencyIndex;
      
      // One button is drawn per page. For example, 15 currencies give pages 0 to 2, labelled by
      // the codes at indexes 0 and 6, 7 and 13, and 14 and 14, each pair joined with
      // FevChar.MASK_MINUS.
      for(int currencyPageIndex=0; currencyPageIndex < numberCurrencyPages; currencyPageIndex++)
      {
        startingCurrencyIndex = getStartingCurrencyIndexForPage(appropriateCurrencyUnits,currencyPageIndex);
        endingCurrencyIndex = getEndingCurrencyIndexForPage(appropriateCurrencyUnits,currencyPageIndex);
        
        startCurrencyUnit = appropriateCurrencyUnits.get(startingCurrencyIndex);
        endCurrencyUnit = appropriateCurrencyUnits.get(endingCurrencyIndex);
        
        pageDescription = startCurrencyUnit.getCurrencyCode()
                             .concat(FevChar.MASK_MINUS)
                             .concat(endCurrencyUnit.getCurrencyCode());
        
        // The button's index is the shifted page number, which lets handleClickEvent tell it apart
        // from a currency ID.
        inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(),
                                       layout.getParseContext(),
                                       this,
                                       pageDescription,
                                       getEncodedCurrencyPageIndex(currencyPageIndex));
        inputPanel.setCurrentLayoutCharacteristics(layout);
        inputPanel.setChoiceStyle();

        layout.pushFontSizeMultiplier(1f); //Specify the amount of space between currency pages

        FevInputPanel spacer = new FevInputPanel(layout.getParentLayoutClerkedPanel(),
                                                 layout.getParseContext(),
                                                 this,
                                                 new FevString(" "),
                                                 getEncodedCurrencyPageIndex(currencyPageIndex));
        spacer.setCurrentLayoutCharacteristics(layout);
        spacer.setDisplayMode();
        
        layout.popFontSizeMultiplier(); //End of specifying the amount of space between currency pages

        inputPanels.add(inputPanel);
      }
      
      // Page buttons go in a seven-column grid, so up to seven pages fit on one row.
      layout.add(inputPanels,NUMBER_OF_COLUMNS_IN_CURRENCY_PAGE_CHOOSER_GRID);
      layout.skip(2);
      layout.startLine();

      FevInputPanel flagInputPanel;
      FevInputPanel spacer;
    
      inputPanels = new ArrayList<FevInputPanel>();
      
      //Now show the list of currencies for the chosen currency page
      
      int currencyPageIndex = getLayoutableParent().getCurrentCurrencyPageIndex();
      
      // A page index from the parent other than -1 overrides the one remembered here.
      if(currencyPageIndex != -1)
      { currentCurrencyPageIndex = currencyPageIndex; }
    
      FevCurrencyUnit currencyUnit;
      int currencyID;
      FevString currencyDescription;
      FevImage flagImage;
      
      int startingIndex = 0;
      int endingIndex = -1;
      
      // With no currencies there are no pages, and the defaults 0 and -1 make the loop below draw
      // no rows.
      if(numberCurrencyPages > 0)
      {
        startingIndex = getStartingCurrencyIndexForPage(appropriateCurrencyUnits,currentCurrencyPageIndex);
        endingIndex =   getEndingCurrencyIndexForPage(appropriateCurrencyUnits,currentCurrencyPageIndex);
      }
      
      // Both bounds are inclusive; for example, page 2 of 15 currencies runs from 14 to 14, a
      // single row.
      for(int currencyIndex=startingIndex; currencyIndex<=endingIndex; currencyIndex++)
      {
        currencyUnit = appropriateCurrencyUnits.get(currencyIndex);
        
        currencyID = currencyUnit.getUnitID();
        
        // The description joins currency code, country name and currency name with single spaces.
        currencyDescription = FevString.format("%s %s %s",
                                               currencyUnit.getCurrencyCode(),
                                               currencyUnit.getCountryName(),
                                               currencyUnit.getCurrencyName());
        
        flagImage = getFlag(currencyUnit.getCurrencyCode());
        
        //Start a table row with 3 entries: 1. Country Flag;
        
        flagInputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(),
                                       layout.getParseContext(),
                                       this,
                                       flagImage,
                                       currencyID);
        flagInputPanel.setCurrentLayoutCharacteristics(layout);
        
        //2. Spacer String;

        spacer = new FevInputPanel(layout.getParentLayoutClerkedPanel(),
                                   layout.getParseContext(),
                                   this,
                                   new FevString("        "),
                                   currencyID);
        spacer.setCurrentLayoutCharacteristics(layout);
        spacer.setDisplayMode();

        //3. Currency string.
        
        inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(),
                                       layout.getParseContext(),
                                       this,
                                       currencyDescription,
                                       currencyID);
        inputPanel.setCurrentLayoutCharacteristics(layout);
        inputPanel.setChoiceStyle();  
        
        // Flag, spacer and description are added in that order, so each currency fills exactly one
        // row of the three-column grid below. All three panels carry the same currency ID as their
        // index.
        inputPanels.add(flagInputPanel);
          inputPanels.add(spacer);
          inputPanels.add(inputPanel);
      }
      
        //Shift this grid 10 chars right
    layout.pushIndent(10);
      layout.add(inputPanels,3);
    layout.popIndent();
      
    } else
    {
      FevString resolvedUninitializedText = uninitializedText;
      
      // Text starting with "~" is resolved through the parent's proxy lookup; otherwise it is
      // shown as written.
      if(uninitializedText.startsWith("~"))
      { resolvedUninitializedText = getLayoutableParent().getProxyFromLayoutableObject(layout.getParseContext(),uninitializedText.toString()); }

      // The panel's index is the chosen currency ID from the parent, so clicking it sends that ID
      // back through handleCurrencySelectedClick.
      inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(),
                                     layout.getParseContext(),
                                     this,
                                     resolvedUninitializedText,
                                     chosenCurrencyID);
      inputPanel.setCurrentLayoutCharacteristics(layout);
      inputPanel.setChoiceStyle();  

      layout.add(inputPanel);
    }
  }
  
  private int getNumberCurrencyPages(ArrayList<FevCurrencyUnit> fullListOfAppropriateCurrencies) {
    // This is ceiling division: 15 currencies give 15 / 7 = 2 full pages plus one for the
    // remainder, so 3. An empty list gives 0.
    int numberPages = fullListOfAppropriateCurrencies.size() / NUMBER_CURRENCIES_PER_PAGE;
    
    if(fullListOfAppropriateCurrencies.size() % NUMBER_CURRENCIES_PER_PAGE != 0)
    { numberPages++; }
    
    return numberPages;
  }
  
  private int getStartingCurrencyIndexForPage(ArrayList<FevCurrencyUnit> fullListOfAppropriateCurrencies,
                                              int currencyPageIndex) {

    // Valid pages run from 0 to the page count minus one.
    if(currencyPageIndex < 0 || currencyPageIndex >= getNumberCurrencyPages(fullListOfAppropriateCurrencies))
    { Log.fatal("Page index out of range of currency pages [0,%d]",getNumberCurrencyPages(fullListOfAppropriateCurrencies)-1); }

    // First index on the page; for example, page 2 starts at 14.
    return currencyPageIndex * NUMBER_CURRENCIES_PER_PAGE;
  }
  
  private int getEndingCurrencyIndexForPage(ArrayList<FevCurrencyUnit> fullListOfAppropriateCurrencies,
                                            int currencyPageIndex) {

    if(currencyPageIndex < 0 || currencyPageIndex >= getNumberCurrencyPages(fullListOfAppropriateCurrencies))
    { Log.fatal("Page index out of range of currency pages [0,%d]",getNumberCurrencyPages(fullListOfAppropriateCurrencies)-1); }

    // Last index of a full page; for example, page 1 ends at 13. A short last page is cut back to
    // the list's final index, so page 2 of 15 ends at 14, not 20.
    int currencyIndex = ((currencyPageIndex + 1) * NUMBER_CURRENCIES_PER_PAGE) - 1;
    
    if(currencyIndex >= fullListOfAppropriateCurrencies.size())
    { currencyIndex = fullListOfAppropriateCurrencies.size() - 1; }
    
    return currencyIndex;
  }
  
  public FevEditingMessages handleClickEvent(FevPoint mousePoint,
                                             FevInputPanel inputPanel,
                                             FevClerk fevClerk) {
    int currencyID = inputPanel.getIndex();
    
    // A page click only changes which page the next pass shows and sends no message to the parent.
    if (isEncodedCurrencyPageIndex (currencyID)) {
      
      // Reverses the shift; for example, -998 becomes page 2.
      currentCurrencyPageIndex = getDecodedCurrencyPageIndex(currencyID);
      
      return FevEditingMessages.NO_MESSAGE;
    } else
    {
      // Currency IDs and CANCELLATION_INDEX both go to the parent, which decides the resulting
      // message.
      return getLayoutableParent().handleCurrencySelectedClick(inputPanel.getParseContext(),this,currencyID);
    }
  }

  private FevImage getFlag(FevString currencyCode) {
    FevImageLibrary currencyFlagsImageLibrary = FevImageServices.getCurrencyFlagsImageLibrary();
    
    // Image names are "flag_" plus the upper-cased code, so the code "usd" looks up "flag_USD".
    return currencyFlagsImageLibrary.getFevImage("flag_" + currencyCode.toString().toUpperCase());
  }
  
  public FevEditingMessages handleInputEvent(FevInputEvent inputEvent, 
                                             FevParseContext parseContext) {
    Log.fatal("A FevDICurrencyChooserState should never handle an input event.");
    
    return null;
  }
}
