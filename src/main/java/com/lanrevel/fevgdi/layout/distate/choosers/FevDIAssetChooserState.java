/*
 * Shows a drill-down chooser over a tree of asset categories and forwards the picked entry's ID to
 * the layoutable parent. On each layout pass it asks the parent for the current categorization and
 * draws one of three things: a placeholder choice when nothing is selected, a single choice for a
 * selected asset instance, or the path to a selected category followed by its contents. Every
 * choice panel carries an ID as its index. handleClickEvent passes that index to the parent's
 * handleAssetSelectedClick, and what the click changes is left to the parent.
 */
package com.lanrevel.fevgdi.layout.distate.choosers;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.assets.FevAssetCategorization;
import com.lanrevel.fevgdi.layout.assets.FevAssetCategory;
import com.lanrevel.fevgdi.layout.assets.FevAssetInstanceProperties;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutable;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevDIAssetChooserState extends FevDIState {
  private static final int NUMBER_OF_COLUMNS_IN_ASSET_GRID = 1;

  public static final int ASSET_TYPE_UNINITIALIZED = -1;
  /**
   * Index given to the placeholder panel shown while nothing is selected, so clicking the
   * placeholder sends -2 to the parent.
   */
  public static final int ASSET_TYPE_CHOICE_IN_PROGRESS = -2;
  public static final int CATEGORY_DIMENSION_ALL = -1;
  
  private FevString uninitializedText;

  public FevDIAssetChooserState(FevLayoutable layoutableParent) {
    super(layoutableParent);
    
    type = 326;
  }

  public void loadFromString(FevString script) {
    super.loadFromString(script);
    
    int numberAttributes = parsedScriptUnit.getNumberAttributes();
    
    // Two or three attributes are accepted; the one at index 2 supplies the placeholder text.
    if(numberAttributes < 2)
    { Log.fatal("Invalid formKitBlobDB chooser unit. Not enough attributes (%d). %s",numberAttributes,script); }
    
    if(numberAttributes > 3)
    { Log.fatal("Invalid formKitBlobDB chooser unit. Too many attributes (%d). %s",numberAttributes,script); }

    uninitializedText = parsedScriptUnit.getAttribute(2);
  }
  
  public void specializedAddToLayout(FevDirectLayout layout) {
    // The categorization comes from the parent on every pass, so this chooser keeps no selection
    // of its own.
    FevAssetCategorization assetCategorization = getLayoutableParent().getAssetCategorization(layout.getParseContext(),this);
    FevAssetCategory selectedAssetCategory = assetCategorization.getSelectedAssetCategory();
    
    // With no selection yet, only one choice is drawn, showing the placeholder text.
    if(selectedAssetCategory == null)
    {
      FevString resolvedUninitializedText = uninitializedText;
      
      // Text starting with "~" is resolved through the parent's proxy lookup with the current
      // parse context; any other text is shown as written.
      if(uninitializedText.startsWith("~"))
      { resolvedUninitializedText = getLayoutableParent().getProxyFromLayoutableObject(layout.getParseContext(),uninitializedText.toString()); }
    
      FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(),
                                                   layout.getParseContext(),
                                                   this,
                                                   resolvedUninitializedText,
                                                   ASSET_TYPE_CHOICE_IN_PROGRESS);
      inputPanel.setChoiceStyle();

      layout.add(inputPanel);
    } else if(selectedAssetCategory instanceof FevAssetInstanceProperties)
    {
      // A selected instance is a leaf, so only it is shown, with its own ID as the panel index.
      FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(),
                                                   layout.getParseContext(),
                                                   this,
                                                   selectedAssetCategory.getDisplayText(),
                                                   selectedAssetCategory.getId());
      inputPanel.setChoiceStyle();

      layout.add(inputPanel);
    } else
    { 
      // Otherwise the selection is drawn as an open category: first its ancestors, then its
      // contents.
      displayPath(layout,selectedAssetCategory);
      
      // Any selected category that is not FevAssetInstanceProperties must be a
      // FevAssetCategorization here, or this cast throws ClassCastException.
      assetCategorization = (FevAssetCategorization)selectedAssetCategory;
      
      ArrayList<FevAssetCategory> contents = assetCategorization.getContents();
      
      FevInputPanel inputPanel;
      
      for(FevAssetCategory assetCategory : contents)
      {
        inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(),
                                       layout.getParseContext(),
                                       this,
                                       assetCategory.getDisplayText(),
                                       assetCategory.getId());
        inputPanel.setChoiceStyle();
        
        // Child categorizations are indented 5 beyond leaf entries. The popIndent right after add
        // keeps that indent from reaching the next row.
        if(assetCategory instanceof FevAssetCategorization)
        { layout.pushIndent(5); }
        
        layout.add(inputPanel);
        
        if(assetCategory instanceof FevAssetCategorization)
        { layout.popIndent(); }
        
        // Each child gets its own line, whether it is a leaf or a sub-category.
        layout.newLine();
      }
    }
  }
  
  private void displayPath(FevDirectLayout layout,FevAssetCategory selectedAssetCategory) {
    ArrayList<FevAssetCategorization> path = selectedAssetCategory.getPath();
    
    // A category with no ancestors draws nothing above its contents.
    if(path.size() == 0)
    { return; }
    
    ArrayList<FevInputPanel> inputPanels = new ArrayList<FevInputPanel>();
    FevInputPanel inputPanel;
    
    for(FevAssetCategorization unitCategoryPathMember : path)
    {
      // Each ancestor becomes a clickable choice carrying its own ID, so clicking one sends that
      // ancestor's ID to the parent.
      inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(),
                                     layout.getParseContext(),
                                     this,
                                     unitCategoryPathMember.getDisplayText(),
                                     unitCategoryPathMember.getId());
      inputPanel.setChoiceStyle();
      
      inputPanels.add(inputPanel);
    }
    
    // The ancestors are indented 5 and stacked one per row, and the indent is popped before the
    // contents are drawn.
    layout.pushIndent(5);
    layout.add(inputPanels,1); //A single column layout
    layout.popIndent();
  }
  
  public FevEditingMessages handleClickEvent(FevPoint mousePoint,
                                             FevInputPanel inputPanel,
                                             FevClerk fevClerk) {
    // The index is the asset or category ID set when the panel was built, or
    // ASSET_TYPE_CHOICE_IN_PROGRESS for the placeholder.
    int assetID = inputPanel.getIndex();
    
    getLayoutableParent().handleAssetSelectedClick(inputPanel.getParseContext(),this,assetID);

    return FevEditingMessages.NO_MESSAGE;
  }

  public FevEditingMessages handleInputEvent(FevInputEvent inputEvent, 
                                             FevParseContext parseContext) {
    Log.fatal("A FevDIStatementChooserState should never handle an input event.");
    
    return null;
  }

}
