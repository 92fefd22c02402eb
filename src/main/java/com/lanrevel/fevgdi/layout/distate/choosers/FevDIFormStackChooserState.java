/*
 * Builds a clickable chooser for picking a form stack by walking a path of master forms, one
 * component per step. The parent layoutable supplies the current path, and the path's selection
 * state decides what is shown: a single prompt, the root-level choices, the choices under a
 * followed reference, or the chosen stack. Choices are gathered from the form the path ends on and
 * from related forms: definitions, detail lists, reference fields, code entity parts, attachment
 * lists, backward references, organization definitions and forms with no reference to it. Each
 * choice is an input panel that carries an extended path and a category. The panels are either
 * grouped into one choice per category or filtered to one category, then laid out in two columns
 * between a header and a no-choices message. A click on a panel that carries a path hands that
 * path back to the parent layoutable.
 */
package com.lanrevel.fevgdi.layout.distate.choosers;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.versionedlists.FevReferenceLocation;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevatomic.fevexpression.FevFormProcedureField;
import com.lanrevel.fev.fevatomic.inputspecification.code.FevCodeDataSubComponentSpecification;
import com.lanrevel.fev.fevatomic.reference.FevFormRef;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutable;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevFormStackExpressionResultType;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPath;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPathComponent;
import com.lanrevel.fevparser.statement.FevAttachStatement;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Works as a state of a layoutable parent. Decisions about which path is current, whether a stack
 * may be chosen or a reference followed, and what a click leads to are all delegated to
 * getLayoutableParent(), while this class only turns paths into input panels. Each panel stores
 * its own path, so the state keeps no selection of its own between layouts.
 */
public class  FevDIFormStackChooserState extends FevDIState
{  public static final int CATEGORY_UNSET = -1;

   /**
    * Categories 0 to 6 index the list returned by getCategoryDescriptions, so their numbering is
    * also the order in which getCategoryChoices builds its panels. CATEGORY_UNSET (-1) marks a
    * path or panel with no category yet.
    */
   public static final int CATEGORY_DETAIL_LINES = 0;
   public static final int CATEGORY_REFERENCING_FORMS = 1;

   public static final int CATEGORY_DEFINITIONS = 2;
   public static final int CATEGORY_ORGANIZATION_FORM = 3;
   public static final int CATEGORY_ATTACHMENTS = 4;

   public static final int CATEGORY_ALL_FORMS = 5;
   public static final int CATEGORY_REFERENCES = 6;
   /**
    * Upper bound of the description list. Categories above it get no description entry, and
    * getCategoryChoices never offers them because its loop stops at the list size, which is 7.
    */
   public static final int MAX_CATEGORY = CATEGORY_REFERENCES;

   /**
    * These lie outside 0 to MAX_CATEGORY, so getCategoryDescription logs them as unknown. A panel
    * tagged with one of them yields no choice in layoutCategoriesPresentInInputPanels.
    */
   public static final int CATEGORY_FISCAL_YEARS = 7;
   public static final int CATEGORY_ACCOUNTING_PERIODS = 8;
   public static final int CATEGORY_DAYS = 9;

   /**
    * Values for selectionType, set by loadFromString. DEPENDENT_ALLOWED accepts any form stack
    * definition and offers detail lists and reference fields. TOP_LEVEL keeps only top-level,
    * non-system definitions and drops both detail lists and reference fields.
    * TOP_LEVEL_AND_DEPENDENT uses the same definition filter and drops detail lists, keeps
    * reference fields, and suppresses the all-forms list at the root.
    */
   public static final int FORM_STACK_SELECTION_TYPE_DEPENDENT_ALLOWED = 0;
   public static final int FORM_STACK_SELECTION_TYPE_TOP_LEVEL = 1;
   public static final int FORM_STACK_SELECTION_TYPE_TOP_LEVEL_AND_DEPENDENT = 2;

/**
 * Maps each category to its text in the FormStackChooserStateMessages script, looked up by keys
 * such as categoryDetailLines. CATEGORY_UNSET gets a fixed placeholder. Anything else, including 7
 * to 9, is reported through Log.fatal and followed by a null return.
 */
public static FevString getCategoryDescription(int category)
// general description of a  category of form stack
{  switch (category) {
      case CATEGORY_UNSET:
         return new FevString("<UNSET>");

      case CATEGORY_DETAIL_LINES:
         return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "categoryDetailLines");

      case CATEGORY_REFERENCING_FORMS:
         return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "categoryReferencingForms");

      case CATEGORY_DEFINITIONS:
         return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "categoryDefinitions");

      case CATEGORY_ORGANIZATION_FORM:
         return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "categoryOrganization");

      case CATEGORY_ATTACHMENTS:
         return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "categoryAttachments");

      case CATEGORY_ALL_FORMS:
         return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "categoryAllForms");

      case CATEGORY_REFERENCES:
         return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "categoryReferences");

      default:
         Log.fatal("Unknown category: %d", category);
         return null;
   }
}


/**
 * Builds the descriptions for categories 0 to MAX_CATEGORY in order, so each index equals its
 * category; for example, get(2) is the definitions text. getFullCategoryDescription and
 * getCategoryChoices rely on this equality and rebuild the list, fetching the texts again, on
 * every call.
 */
public static ArrayList<FevString>  getCategoryDescriptions()
{  ArrayList<FevString> categoryDescriptions = new ArrayList<FevString>();
   int category;
   for (category = 0; category <= MAX_CATEGORY; ++category) {
      FevString categoryDescription = getCategoryDescription(category);
      categoryDescriptions.add(categoryDescription);
   }

   return categoryDescriptions;
}


   /**
    * Column count passed to layout.add for every grid of choice panels and category panels.
    */
   private static final int NUMBER_OF_COLUMNS = 2;

   /**
    * Prompt shown as the only choice while the path is in selection state 0. It is read from the
    * last attribute of the script unit.
    */
   private FevString uninitializedText;
   /**
    * One of the FORM_STACK_SELECTION_TYPE_ values. It stays 0 (DEPENDENT_ALLOWED) until
    * loadFromString sets it, and getDefinedFormStacks logs any other value as unknown.
    */
   private int       selectionType;
   // options:
   private boolean offerDetailLists = false;
   /**
    * Cleared by the noHeader option. When false, layoutMasterFormChoicesPrelude still computes the
    * header text but adds no header panel, so the header's restart path is not offered.
    */
   private boolean showHeader = true;
   /**
    * Set by the dependent and onform selection type. It blocks reference fields in
    * getLevelMasterFormFormStackChoices but not in getEntityChoicesBelowAccountingPeriod.
    */
   private boolean formOnly = false;
   /**
    * Set by the dependent allows self reference selection type. It lets
    * getFormStacksFromNonReferencingMasterForms offer a form of the same type as the form the path
    * ends on.
    */
   private boolean allowSelfReference = false;

   // messages:

   private static final String MESSAGE_SCRIPT = "^layout:FormStackChooserStateMessages^"
                                                + "^view:messages^"
                                                + "^message:categoryDetailLines:DETAIL LINE STACKS^"
                                                + "^message:categoryReferencingForms:REFERENCING FORM STACKS^"
                                                + "^message:categoryDefinitions:DEFINITIONS^"
                                                + "^message:categoryOrganization:ORGANIZATION FORM^"
                                                + "^message:categoryAttachments:ATTACHMENTS^"
                                                + "^message:categoryAllForms:STACKS OF ALL FORMS^"
                                                + "^message:categoryReferences:REFERENCES TO OTHER FORMS^"
                                                + "^message:Form Stack chooser top level header:Choose form stack^"
                                                + "^message:Form Stack chooser header:Form stacks for ~form Name~^"
                                                + "^message:Reference Form Stack chooser header:Form stacks via reference ~reference~^"
                                                + "^message:No Appropriate Form Stacks:There are no appropriate form stacks to choose from.^"
                                                + "^message:Director Group chooser description:opening office procedure^"
                                                + "^message:Open office no form stack message:There are no master forms defined to\n"
                                                + "choose from. To set up \n"
                                                + "filing cabinets you will\n"
                                                + "have to define the forms\n"
                                                + "that go in the folder.\n"
                                                + "^^/view^^/layout^";

   public  FevDIFormStackChooserState(FevLayoutable layoutableParent)
   {  super(layoutableParent);
      type = 308;
   }


   /**
    * Reads the parsed unit after the superclass has parsed unitString. Attributes 0 and 1 are not
    * read here, attribute 2 names the selection type, and the prompt text comes last. With 4
    * attributes the text is attribute 3. With 5, attribute 3 is an option and attribute 4 the
    * text. With 6, attributes 3 and 4 are options and attribute 5 is the text.
    */
   public void  loadFromString(FevString unitString)
   {  super.loadFromString(unitString);

      int  numberAttributes = parsedScriptUnit.getNumberAttributes();
      // A count outside 4 to 6 is reported through Log.fatal, with the whole unit text included in
      // the message.
      if ((numberAttributes < 4) || (numberAttributes > 6))
         Log.fatal("Invalid form stack chooser unit number of attributes. "
                   + "Should be between 4 and 6, found: (%d). %s", numberAttributes, unitString);

      FevString selectionTypeText = parsedScriptUnit.getAttribute(2);
      // Selection type names are matched case-insensitively. Two of the names map onto
      // DEPENDENT_ALLOWED and also set a flag. That makes this attribute the only way to turn on
      // formOnly or allowSelfReference, and it can turn on only one of them at a time.
      if (selectionTypeText.equalsIgnoreCase("top level"))
         selectionType = FORM_STACK_SELECTION_TYPE_TOP_LEVEL;
       else if (selectionTypeText.equalsIgnoreCase("top level and dependent"))
         selectionType = FORM_STACK_SELECTION_TYPE_TOP_LEVEL_AND_DEPENDENT;
      else if (selectionTypeText.equalsIgnoreCase("dependent"))
         selectionType = FORM_STACK_SELECTION_TYPE_DEPENDENT_ALLOWED;
      else if (selectionTypeText.equalsIgnoreCase("dependent and onform")) {
         selectionType = FORM_STACK_SELECTION_TYPE_DEPENDENT_ALLOWED;
         formOnly = true;
      }
      else if (selectionTypeText.equalsIgnoreCase("dependent allows self reference")) {
         selectionType = FORM_STACK_SELECTION_TYPE_DEPENDENT_ALLOWED;
         allowSelfReference = true;
      }
       else
         Log.fatal("Unknown selection type: %s", selectionTypeText);

      int lastAttributeIndex = 3;
      // Each option attribute is compared case-insensitively with the two known option names. An
      // attribute matching neither changes nothing, and if both option slots carry the same name,
      // the second simply repeats the setting.
      if ((numberAttributes == 5) || (numberAttributes == 6)) {
         FevString optionString = parsedScriptUnit.getAttribute(3);
         if (optionString.equalsIgnoreCase("offerDetailLists"))
            offerDetailLists = true;
         if (optionString.equalsIgnoreCase("noHeader"))
            showHeader = false;
         lastAttributeIndex = 4;
      }
      if (numberAttributes == 6) {
         FevString optionString = parsedScriptUnit.getAttribute(4);
         if (optionString.equalsIgnoreCase("offerDetailLists"))
            offerDetailLists = true;
         if (optionString.equalsIgnoreCase("noHeader"))
            showHeader = false;
         lastAttributeIndex = 5;
      }
      // lastAttributeIndex ends at 3, 4 or 5, which is the final attribute for every accepted
      // count; for example, 6 attributes put the text at index 5.
      uninitializedText = parsedScriptUnit.getAttribute(lastAttributeIndex);
   }


   /**
    * Lays out whatever the current path's selection state calls for, dispatching states 0 to 4 to
    * the handlers below. Each handler gives its panels paths with an adjusted state. If the parent
    * later returns one of those paths as current, its state picks the next screen.
    */
   public void  specializedAddToLayout(FevDirectLayout layout)
   {
      FevMasterFormFormStackPath masterFormFormStackPath = getLayoutableParent().getCurrentMasterFormFormStackPath(getID());
      int selectionState = masterFormFormStackPath.getSelectionState();
      switch (selectionState) {
         case 0:
            handleNotInitializedState(layout, masterFormFormStackPath);
            break;
         case 1:
            handleStartSelectionState(layout, masterFormFormStackPath);
            break;
         case 2:
            handleReferenceSelectedState(layout, masterFormFormStackPath);
            break;
         // State 4 is the state handleFormStackSelectedState gives its single panel. When such a
         // path is current, the chooser is rebuilt from an empty path rather than from the chosen
         // one, so the root-level choices reappear.
         case 4:
            // restart the selection from an empty path
            FevMasterFormFormStackPath newMasterFormFormStackPath = new FevMasterFormFormStackPath();
            newMasterFormFormStackPath = newMasterFormFormStackPath.changeState(1);
            handleStartSelectionState(layout, newMasterFormFormStackPath);
            break;
         case 3:
            handleFormStackSelectedState(layout, masterFormFormStackPath);
            break;

         default:
            Log.fatal("Unknown master form path selection state: %d", selectionState);
      }
   }


   /**
    * Shows uninitializedText as a single choice panel with -1 as its last argument. The panel's
    * path is the current path moved to state 1. A click therefore hands the parent a path that
    * handleStartSelectionState lays out if it becomes current.
    */
   private void  handleNotInitializedState(final FevDirectLayout   layout,
                                           FevMasterFormFormStackPath  masterFormFormStackPath)
   {  final FevInputPanel inputPanel = new FevInputPanel(
           layout.getParentLayoutClerkedPanel(),
           layout.getParseContext(), this, uninitializedText, -1);
      masterFormFormStackPath = masterFormFormStackPath.changeState(1);
      inputPanel.setMasterFormFormStackPath(masterFormFormStackPath);
      inputPanel.setCurrentLayoutCharacteristics(layout);
      inputPanel.setChoiceStyle();
      layout.add(inputPanel);
   }


   /**
    * Builds the root-level screen in display order: the header and, if any, the previous stack
    * first; then the choices or the category picker for the path; then the no-choices message when
    * layoutSelectionsForPath reports nothing.
    */
   private  void handleStartSelectionState(final FevDirectLayout     layout,
                                           final FevMasterFormFormStackPath    masterFormFormStackPath)
{  // create header:
   layoutMasterFormChoicesPrelude(layout, masterFormFormStackPath);

   boolean hasAppropriateFormStacks = layoutSelectionsForPath(layout, masterFormFormStackPath);
   layoutMasterFormChoicesPostlude(layout, hasAppropriateFormStacks);
}


 /**
  * Collects all choices for a copy of the path, so the caller's path is not the one handed to the
  * collector. The result is true when any choice exists at all, even when none falls in the
  * displayed category. For example, a path in category 2 with panels in categories 0, 2 and 2
  * shows a heading and the two definition panels. With only a category-0 panel, it shows the
  * heading and an empty grid and still returns true.
  */
 private boolean layoutSelectionsForPath(final FevDirectLayout layout,
                                         final FevMasterFormFormStackPath masterFormFormStackPath)
 {  // get a list of input panels for all choices
    int displayingCategory = masterFormFormStackPath.getComponentCategory();
    ArrayList<FevInputPanel> inputPanels = getLevelMasterFormFormStackChoices(layout, masterFormFormStackPath.copy());
    boolean hasAppropriateFormStacks = (inputPanels.size() > 0);
    // if there are possible choices, then layout the choices in columns
    if (hasAppropriateFormStacks) {
       if (masterFormFormStackPath.hasCategory()) {
          // heading for the category being displayed:
          FevString text = getFullCategoryDescription(layout, masterFormFormStackPath, displayingCategory);
          final FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(),
                                                       this, text, -1);
          // The heading keeps the path but with its category reset to CATEGORY_UNSET. A click
          // hands the parent that category-less path, which this method lays out as the category
          // picker when hasCategory reports none.
          FevMasterFormFormStackPath categoryMasterFormFormStackPath = masterFormFormStackPath.getCopyWithUpdatedCategory(
                   CATEGORY_UNSET);
          inputPanel.setMasterFormFormStackPath(categoryMasterFormFormStackPath);
          inputPanel.setChoiceStyle();
          layout.newLine();
          layout.add(inputPanel);
          // seperate the panels for the category field:
          ArrayList<FevInputPanel> categoryInputPanels = new ArrayList<FevInputPanel>();
          // Keeps only panels whose component category equals the displayed one. The unfiltered
          // list still decides the return value.
          for (FevInputPanel categoryInputPanel: inputPanels) {
             if (categoryInputPanel.getMasterFormFormStackPath().getComponentCategory() == displayingCategory)
                categoryInputPanels.add(categoryInputPanel);
          }
          layoutLevelMasterFormChoices(layout, masterFormFormStackPath, categoryInputPanels);
       } else
          layoutCategoriesPresentInInputPanels(layout, inputPanels, masterFormFormStackPath);
    }
    return hasAppropriateFormStacks;
 }

private boolean  layoutCategoriesPresentInInputPanels(final FevDirectLayout layout,
                                                       ArrayList<FevInputPanel> inputPanels,
                                                      FevMasterFormFormStackPath masterFormFormStackPath)
// Layout the picker for different categories of form stacks.
// Appropriate categories are determined by choices that are present in inputPanels.
// Returns true if there are any appropriate categories
{
   // get a list of all categories that are represented in inputPanels:
   HashMap<Integer, Boolean> categoryMap = new HashMap<Integer, Boolean>();
   // The map serves as a set of categories, so duplicates collapse; for example, three definition
   // panels yield a single definitions choice. The panels collected from inputPanels are not laid
   // out here; only one choice per category is.
   for  (FevInputPanel inputPanel: inputPanels) {
      int category = inputPanel.getMasterFormFormStackPath().getComponentCategory();
      categoryMap.put(category, true);
   }
   ArrayList<FevInputPanel> categoryChoiceInputPanels = getCategoryChoices(layout, masterFormFormStackPath, categoryMap);

   layout.add(categoryChoiceInputPanels, NUMBER_OF_COLUMNS);
   // True only when at least one category from 0 to MAX_CATEGORY is present. Panels tagged only
   // with other categories give false.
   return (categoryChoiceInputPanels.size() > 0);
   }


   /**
    * Appends the name of the form that the category's choices come from. That is the master form
    * referenced by the path's last component, or the containing master form when the path has no
    * levels. For example, category 2 on an empty path inside a form named Order gives DEFINITIONS
    * from Order with the script's default text.
    */
   private FevString getFullCategoryDescription( final FevDirectLayout layout,
                                                 FevMasterFormFormStackPath masterFormFormStackPath,
                                                 int category)
   {  ArrayList<FevString> categoryDescriptions = getCategoryDescriptions();

      FevString text = categoryDescriptions.get(category);
      if (masterFormFormStackPath.getNumberLevels() > 0) {
         FevMasterForm masterForm = masterFormFormStackPath.getLastComponent().getReferencedMasterForm(layout.getParseContext());
         text = text.concat(" from ").concat(masterForm.getFormName());
      } else {
         FevMasterForm masterForm = layout.getParseContext().getContainingMasterForm();
         text = text.concat(" from ").concat(masterForm.getFormName());
      }
      return text;
   }


   /**
    * Builds one choice panel per category present in categoryMap, in ascending category order.
    * Each panel's path records the category three ways: as component category, as selection
    * category, and with the chosen flag set. handleReferenceSelectedState reads the selection
    * category and the flag to decide what to show next.
    */
   private ArrayList<FevInputPanel>  getCategoryChoices(final FevDirectLayout layout,
                                                        FevMasterFormFormStackPath baseMasterFormFormStackPath,
                                                        HashMap<Integer, Boolean> categoryMap)
   {  ArrayList<FevInputPanel> categoryInputPanels = new ArrayList<FevInputPanel>();
      // add table of categories that are represented:
      ArrayList<FevString> categoryDescriptions = getCategoryDescriptions();
      int category;
      for (category = 0; category < categoryDescriptions.size(); ++category) {
         if (categoryMap.get(category) != null) {
            FevString text = getFullCategoryDescription(layout, baseMasterFormFormStackPath, category);
            final FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(),
                                                         this, text, -1);
            FevMasterFormFormStackPath masterFormFormStackPath = baseMasterFormFormStackPath.
               getCopyWithUpdatedCategory(category);
            // add the next selection level at which the category will be selected
            masterFormFormStackPath = masterFormFormStackPath.getCopyWithUpdatedSelectionCategory(category);
            masterFormFormStackPath = masterFormFormStackPath.getCopyWithUpdatedCategoryChosenFlag(true);
            inputPanel.setMasterFormFormStackPath(masterFormFormStackPath);
            inputPanel.setChoiceStyle();
            categoryInputPanels.add(inputPanel);
         }
      }
      return categoryInputPanels;
   }

/**
 * Screen shown after a reference was followed. It shows the root header, then one header per level
 * of the path so each earlier step can be clicked, then a header for the form the path ends on,
 * then that form's choices. What appears below depends on the path's selection category, not on
 * the component category that layoutSelectionsForPath uses.
 */
private void handleReferenceSelectedState(final FevDirectLayout layout,
                              final FevMasterFormFormStackPath masterFormFormStackPath)
{
   // The prelude receives getSubPath(0), the same sub path that the loop below handles as level 0.
   // Its header therefore names the form at the root of the path.
   layoutMasterFormChoicesPrelude(layout, masterFormFormStackPath.getSubPath(0));
   boolean hasAppropriateFormStacks = false;
   ArrayList<FevInputPanel> inputPanels = new ArrayList<FevInputPanel>();
   // now layout each level's choices below
   int selectionLevel;
   // for each level add a table that shows the header for the reference selected
   // except for a path of length 0 leading to the header that includes the references
   // that appear on the current master form.
   for (selectionLevel = 0; selectionLevel < masterFormFormStackPath.getNumberLevels(); ++selectionLevel) {
      // get the path to this selection level:
      FevMasterFormFormStackPath subLevel = masterFormFormStackPath.getSubPath(selectionLevel);
      // Each level's sub path is the path cut after that many steps. Its category is kept so the
      // else branch can rebuild the header path with it.
      int category = subLevel.getComponentCategory();
      // if this is a level 0, then we need to add the references added to the current path
      if (subLevel.getNumberLevels() == 0) {
         // add the heading that will list the path selected in paths that follow.
         // create a selection state to add at the end that will cause the current heading
         // to expand to top with all available lower paths added after it.
          subLevel = subLevel.getCopyWithUpdatedSelectionState(1);
         // add references header to enable open reference stacks msg
         subLevel = subLevel.getCopyWithUpdatedCategory(CATEGORY_UNSET);
         layout.newLine();
         // The level-0 header shows the references description with the root form's name. Its path
         // is in state 1 with no category, so a click hands the parent a root-level path that
         // shows the category picker.
         FevString text = getFullCategoryDescription(layout, subLevel, FevDIFormStackChooserState.CATEGORY_REFERENCES);
         final FevInputPanel headerInputPanel= new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(),
                                                             this, text, -1);

         headerInputPanel.setMasterFormFormStackPath(subLevel);
         headerInputPanel.setChoiceStyle();
         layout.add(headerInputPanel);
      } else {
         // Deeper levels are labelled with the reference that led to them, substituted for the
         // ~reference~ proxy in the Reference Form Stack chooser header message.
         FevString headerDisplayLabel = subLevel.getHeaderDisplayLabel(layout.getParseContext());
         HashMap<FevString, FevString> proxyMap = new HashMap<FevString, FevString>();
         proxyMap.put(new FevString("~reference~"), headerDisplayLabel);
         FevString header = FevLayoutScriptManager.getMessageTextWithProxiesReplacedImmediately(
            getMessageLayoutID(), "Reference Form Stack chooser header", proxyMap);
         subLevel = masterFormFormStackPath.getSubPath(selectionLevel);
         subLevel = subLevel.getCopyWithUpdatedCategory(category);
         // The header path keeps the level's category and is put in state 2, the state this method
         // is dispatched for. Clicking it therefore lays out this screen again, cut back to that
         // level.
         subLevel = subLevel.getCopyWithUpdatedSelectionState(2);
         // add header to enable open reference stacks msg
         layout.newLine();
         proxyMap = new HashMap<FevString, FevString>();
         proxyMap.put(new FevString("~reference~"), headerDisplayLabel);
         header = FevLayoutScriptManager.getMessageTextWithProxiesReplacedImmediately(
                  getMessageLayoutID(), "Reference Form Stack chooser header", proxyMap);
         final FevInputPanel headerInputPanel= new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(),
                                                             this, header, -1);

         headerInputPanel.setMasterFormFormStackPath(subLevel);
         headerInputPanel.setChoiceStyle();
         layout.add(headerInputPanel);
      }
   }
   // add the current heading that shows the up to the current level expansion
   FevMasterForm pathMasterForm = masterFormFormStackPath.getPathMasterForm(layout.getParseContext());
   layout.newLine();
   // The header for the form the path ends on uses the same director-group substitution as
   // layoutMasterFormChoicesPrelude. Its panel carries the full current path.
   FevString formName = pathMasterForm.getFormName();
   HashMap<FevString, FevString> proxyMap = new HashMap<FevString, FevString>();
   if (pathMasterForm.getFormType().equals(FevFormAndFieldCharacteristics.DIRECTOR_GROUP_FORM_TYPE)) {
      proxyMap.put(new FevString("~form Name~"),
                   FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "Director Group chooser description"));
    } else
      proxyMap.put(new FevString("~form Name~"), formName);
      FevString header = FevLayoutScriptManager.getMessageTextWithProxiesReplacedImmediately(
                    getMessageLayoutID(), "Form Stack chooser header", proxyMap);

   final FevInputPanel headerInputPanel= new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(),
                                                       this, header, -1);
   headerInputPanel.setMasterFormFormStackPath(masterFormFormStackPath);
   headerInputPanel.setChoiceStyle();
   layout.add(headerInputPanel);
   // last paragraph add expansion table to path with last level in selection category
   // if displaying a known category then do not expand for other categories
   inputPanels =  getLevelMasterFormFormStackChoices(layout, masterFormFormStackPath);
   // Three cases follow. With no selection category, the category picker is shown. With the
   // references category, a flat layout is shown when a category was just chosen, and otherwise
   // the picker. With any other category, only the matching panels are shown under a reference
   // header.
   int displayingCategory = masterFormFormStackPath.getSelectionCategory();
   if (displayingCategory == CATEGORY_UNSET) {
      hasAppropriateFormStacks = layoutCategoriesPresentInInputPanels(layout, inputPanels,
                                                                      masterFormFormStackPath);
   } else if (displayingCategory == FevDIFormStackChooserState.CATEGORY_REFERENCES) {
      if (masterFormFormStackPath.isCategoryChosen()) {
         // in case there are only references they are laid out just like a flat new selection
         hasAppropriateFormStacks = layoutSelectionsForPath(layout,
                                                            masterFormFormStackPath.getCopyWithUpdatedCategoryChosenFlag(false));
      } else {
         hasAppropriateFormStacks = layoutCategoriesPresentInInputPanels(layout, inputPanels,
                                                                         masterFormFormStackPath);
      }
   } else if (inputPanels.size() > 0) {
      // With a specific category, hasAppropriateFormStacks becomes true only if some panel
      // matches. If there are no panels at all, or none matches, only the no-choices message
      // follows; when no panel matches, a line break comes before it.
      FevString headerDisplayLabel = masterFormFormStackPath.getHeaderDisplayLabel(layout.getParseContext());
      ArrayList<FevInputPanel> categoryInputPanels = new ArrayList<FevInputPanel>();
      for (FevInputPanel categoryInputPanel: inputPanels) {
         if (categoryInputPanel.getMasterFormFormStackPath().getComponentCategory() == displayingCategory) {
            categoryInputPanels.add(categoryInputPanel);
            hasAppropriateFormStacks = true;
         }
      }
      layout.newLine();
      if (categoryInputPanels.size() > 0) {
         proxyMap = new HashMap<FevString, FevString>();
         proxyMap.put(new FevString("~reference~"), headerDisplayLabel);
         header = FevLayoutScriptManager.getMessageTextWithProxiesReplacedImmediately(
                      getMessageLayoutID(), "Reference Form Stack chooser header", proxyMap);
         final FevInputPanel masterPathInputPanel= new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(),
            this, header, -1);
         masterPathInputPanel.setMasterFormFormStackPath(masterFormFormStackPath);
         masterPathInputPanel.setChoiceStyle();
         layout.add(masterPathInputPanel);
         hasAppropriateFormStacks = true;
         layoutLevelMasterFormChoices(layout, masterFormFormStackPath, categoryInputPanels);
      }
   }
   // Runs after every branch, so an empty result in any of the three cases ends with the
   // no-choices message.
   layoutMasterFormChoicesPostlude(layout, hasAppropriateFormStacks);
}


   /**
    * Shows the chosen stack as one choice, labelled with the path's display label and passing 0 as
    * its last argument. Its path is moved to state 4. A click thus hands the parent a path that
    * specializedAddToLayout answers with a fresh root-level selection.
    */
   private  void  handleFormStackSelectedState(final FevDirectLayout     layout,
                                               final FevMasterFormFormStackPath    masterFormFormStackPath)
   {  FevString label = masterFormFormStackPath.getDisplayLabel(layout.getParseContext());
      final FevInputPanel inputPanel = new FevInputPanel(
              layout.getParentLayoutClerkedPanel(), layout.getParseContext(), this, label, 0);
      FevMasterFormFormStackPath newMasterFormFormStackPath = masterFormFormStackPath.changeState(4);
      inputPanel.setMasterFormFormStackPath(newMasterFormFormStackPath);
      inputPanel.setChoiceStyle();
      layout.add(inputPanel);
   }


   private void handleNewSelectionState(final FevDirectLayout layout,
                                       final FevMasterFormFormStackPath masterFormFormStackPath)
{
   int subfieldCount, maxSubfieldCount;

   boolean hasAppropriateFormStacks = false;
   maxSubfieldCount = masterFormFormStackPath.getNumberLevels();
   // for each level of the path add a table showing the choices at that level
   for (subfieldCount = 0; subfieldCount < maxSubfieldCount; ++subfieldCount) {
       FevMasterFormFormStackPath subFieldPath = masterFormFormStackPath.getSubPath(subfieldCount);
       layoutMasterFormChoicesPrelude(layout, subFieldPath);
      ArrayList<FevInputPanel> inputPanels = getLevelMasterFormFormStackChoices(layout, subFieldPath);
      if(inputPanels.size() > 0) {
         hasAppropriateFormStacks = true;
         layoutLevelMasterFormChoices(layout, subFieldPath, inputPanels);
      }

   }

   layoutMasterFormChoicesPostlude(layout, hasAppropriateFormStacks);
}


private void layoutMasterFormChoicesPrelude(final FevDirectLayout layout,
                                            final FevMasterFormFormStackPath baseMasterFormFormStackPath)
// header with open selection information is created at layout if specified
{
   // add a table of the components selectable from the master form that ends on path
   FevMasterForm pathMasterForm = baseMasterFormFormStackPath.getPathMasterForm(layout.getParseContext());
   FevString header = null;
   // A null path form leaves no form to name, so the generic top-level header is used. Otherwise
   // ~form Name~ in the header message is replaced with the form name, or with the director group
   // description when the form has the director group form type.
   if(pathMasterForm == null) {
      header = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "Form Stack chooser top level header");
   } else {
      FevString formName = pathMasterForm.getFormName();
      HashMap<FevString, FevString> proxyMap = new HashMap<FevString, FevString>();
      if (pathMasterForm.getFormType().equals(FevFormAndFieldCharacteristics.DIRECTOR_GROUP_FORM_TYPE)) {
         proxyMap.put(new FevString("~form Name~"),
                     FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "Director Group chooser description"));
      } else
         proxyMap.put(new FevString("~form Name~"), formName);
      header = FevLayoutScriptManager.getMessageTextWithProxiesReplacedImmediately(
                    getMessageLayoutID(), "Form Stack chooser header", proxyMap);
   }
   // The header panel gets a new empty path in state 1 rather than the caller's path. A click
   // therefore hands the parent a path that lays out the root-level screen. Unlike the choices,
   // the header gets no choice style.
   if (showHeader) {
      final FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(),  layout.getParseContext(),
      this, header, -1);
      FevMasterFormFormStackPath masterFormFormStackPath = new FevMasterFormFormStackPath();
      masterFormFormStackPath = masterFormFormStackPath.getCopyWithUpdatedSelectionState(1);
      inputPanel.setMasterFormFormStackPath(masterFormFormStackPath);
      inputPanel.setCurrentLayoutCharacteristics(layout);
      layout.newLine();
      layout.add(inputPanel);
   }
   // if there was a previous state that requested the current state, then get its path and
   // set it here at a tab stop to the right.
   FevMasterFormFormStackPath previous =   getLayoutableParent().getPreviousMasterFormFormStackPath(getID());
   if (previous != null) {
      if (!previous.isPointingToAFormStack())
         Log.fatal("Expecting previous master form form stack path to be pointing to a form stack.");
     layout.setTabStop(50);
     final FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(),  layout.getParseContext(),
         this, new FevString("last"), -1);
      inputPanel.setMasterFormFormStackPath(previous);
      inputPanel.setCurrentLayoutCharacteristics(layout);
      inputPanel.setChoiceStyle();
      layout.add(inputPanel);
  }
}


/**
 * Sorts the given panels by their natural order and lays them out in NUMBER_OF_COLUMNS columns.
 * For a director group form with no panels, it first adds the open-office message on its own line.
 * The path's master form must not be null, because its form type is read unconditionally.
 */
private void layoutLevelMasterFormChoices(final FevDirectLayout layout,
                                          final FevMasterFormFormStackPath masterFormFormStackPath,
                                          ArrayList<FevInputPanel> inputPanels)
{
      FevMasterForm pathMasterForm = masterFormFormStackPath.getPathMasterForm(layout.getParseContext());
      boolean formOfDirectorGroup = pathMasterForm.getFormType().equals(FevFormAndFieldCharacteristics.DIRECTOR_GROUP_FORM_TYPE);
      if (inputPanels.size() == 0 && formOfDirectorGroup) {
         FevString openOfficeNoFormStackMessage = FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
                                                                                        "Open office no form stack message");
         final FevInputPanel openOfficeMessageInputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(),  layout.getParseContext(),
                                                                        this, openOfficeNoFormStackMessage, -1);
         layout.newLine();
         layout.add(openOfficeMessageInputPanel);
   }
   Collections.sort(inputPanels);
   layout.add(inputPanels, NUMBER_OF_COLUMNS);
}


/**
 * Adds the No Appropriate Form Stacks message on a new line when nothing was found, and adds
 * nothing otherwise.
 */
private void layoutMasterFormChoicesPostlude(final FevDirectLayout layout,
                                             boolean hasAppropriateFormStacks)
{  if (hasAppropriateFormStacks == false) {
      FevString noAppropriateFormStacksMessage = FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
            "No Appropriate Form Stacks");
      final FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(),  layout.getParseContext(),
         this, noAppropriateFormStacksMessage, -1);
      layout.newLine();
      layout.add(inputPanel);
   }
}

/**
 * Central collector for one level. It returns every choice reachable from the form the path ends
 * on, each panel carrying the path extended by one component and tagged with a category. Which
 * sources contribute depends on the form's kind, on what the parent layoutable allows, on the path
 * depth, and on selectionType and formOnly.
 */
private ArrayList<FevInputPanel>  getLevelMasterFormFormStackChoices(
                    final FevDirectLayout layout,
                    final FevMasterFormFormStackPath baseMasterFormFormStackPath )
{  FevParseContext            parseContext = layout.getParseContext();
   FevMasterForm              pathMasterForm = baseMasterFormFormStackPath.getPathMasterForm(parseContext);
   ArrayList<FevInputPanel>   inputPanels = new ArrayList<FevInputPanel>();
   // Accounting period and fiscal year forms take a separate route when the parse context has a
   // penultimate master form, and that form is expected to be an entity master form. Without a
   // penultimate form, the general collection below runs.
   if (pathMasterForm.isAccountingPeriodMasterForm() || pathMasterForm.isFiscalYearMasterForm()) {
      FevMasterForm parentContextForm = parseContext.getPenultimateMasterForm();
      if (parentContextForm != null) {
         if (!parentContextForm.isEntityMasterForm())
            Log.fatal("Expecting and entity master form. Found: %s", parentContextForm.getFormType());
            if (pathMasterForm.isAccountingPeriodMasterForm())
               return getEntityChoicesBelowAccountingPeriod(layout, baseMasterFormFormStackPath);
            else if (pathMasterForm.isFiscalYearMasterForm())
               return getEntityChoicesBelowFiscalYear(layout, baseMasterFormFormStackPath);
      }
   }
   boolean formOfDirectorGroup = pathMasterForm.getFormType().equals(FevFormAndFieldCharacteristics.DIRECTOR_GROUP_FORM_TYPE);
   Iterator<FevMasterForm>    masterFormStackIterator = parseContext.masterFormStackIterator();
   // Top-level choices come first and depend on the parent layoutable. Organization stacks are
   // added unless the path already ends on the organization form. The list of all forms is added
   // only at depth 0.
   boolean showTopLevel = getLayoutableParent().showTopLevelFormStackChoices(layout.getParseContext(), getID());
   if (showTopLevel) {
      boolean showOrganizationFormStacks = getLayoutableParent().
         showOrganizationFormStackChoices(layout.getParseContext(), getID());
      if ((showOrganizationFormStacks) && (!pathMasterForm.isOrganizationMasterForm()) ) {
         inputPanels.addAll(getOrganizationFormStacks(layout, baseMasterFormFormStackPath));
      }
      // the following formstacks begin with * highlighting that they are user created.
      // only the top level of the master form stack can reference all forms
      // and then only if selectionType is not TOP_LEVEL_AND_DEPENDENT
      if ((baseMasterFormFormStackPath.getNumberLevels() == 0) &&
          (selectionType != FORM_STACK_SELECTION_TYPE_TOP_LEVEL_AND_DEPENDENT))
         inputPanels.addAll(getFormStacksFromNonReferencingMasterForms(layout, baseMasterFormFormStackPath, false));
   }
   // A director group form gets only the top-level choices gathered so far, returned without
   // sorting. layoutLevelMasterFormChoices sorts them before display.
   if (formOfDirectorGroup) {
      return inputPanels;
   }
   // the fiscal year is only offered if the stack holds only report or entity master forms
   boolean isAppropriateToOfferFiscalYear = true;
   masterFormStackIterator = parseContext.masterFormStackIterator();
   while (masterFormStackIterator.hasNext()) {
         FevMasterForm masterForm = masterFormStackIterator.next();
         if (!masterForm.isReportMasterForm() && !masterForm.isEntityMasterForm()) {
            isAppropriateToOfferFiscalYear = false;
            break;
         }
      }
   isAppropriateToOfferFiscalYear = false; // offering the fiscal year is disabled
   if (isAppropriateToOfferFiscalYear)
      inputPanels.addAll(getFiscalYearFormStack(layout, baseMasterFormFormStackPath));

   boolean isAppropriateToOfferAccountingPeriod = true;
   masterFormStackIterator = parseContext.masterFormStackIterator();
   while (masterFormStackIterator.hasNext()) {
         FevMasterForm masterForm = masterFormStackIterator.next();
         if (!masterForm.isReportMasterForm() && !masterForm.isEntityMasterForm() && !masterForm.isFiscalYearMasterForm()) {
            isAppropriateToOfferAccountingPeriod = false;
            break;
         }
      }
   isAppropriateToOfferAccountingPeriod = false; // offering the accounting period is disabled

   if (isAppropriateToOfferAccountingPeriod)
      inputPanels.addAll(getAccountingPeriodFormStack(layout, baseMasterFormFormStackPath));

   // Across the three selection types: dependent gets detail lists, definitions, backward
   // references, reference fields and attachments. Top level drops detail lists and reference
   // fields. Top level and dependent drops detail lists only. formOnly also removes reference
   // fields.
   if ((selectionType != FORM_STACK_SELECTION_TYPE_TOP_LEVEL) &&
       (selectionType != FORM_STACK_SELECTION_TYPE_TOP_LEVEL_AND_DEPENDENT))
      inputPanels.addAll(getDetailLists(layout, baseMasterFormFormStackPath));
   inputPanels.addAll(getDefinedFormStacks(layout, baseMasterFormFormStackPath, false));
   inputPanels.addAll(getBackwardReferences(layout, baseMasterFormFormStackPath));
   if ((!formOnly) && (selectionType != FORM_STACK_SELECTION_TYPE_TOP_LEVEL))
      inputPanels.addAll(getReferenceFields(layout, baseMasterFormFormStackPath));
   // Only sub master forms get the whole-form link to their main master form.
   if (pathMasterForm.isSubMasterForm())
      inputPanels.addAll(getTopFormReference(layout, baseMasterFormFormStackPath));
   inputPanels.addAll(getAttachLists(layout, baseMasterFormFormStackPath));
   // Relies on FevInputPanel's natural ordering. layoutLevelMasterFormChoices sorts again after
   // any category filtering.
   Collections.sort(inputPanels);
   return inputPanels;
}


/**
 * Choice set for an accounting period form when the context has an entity form beneath it. It is
 * like the general set but has no top-level, organization or whole-form choices. Definitions are
 * limited to transaction form stacks, and reference fields are gated by selectionType alone, not
 * by formOnly.
 */
private ArrayList<FevInputPanel> getEntityChoicesBelowAccountingPeriod( final FevDirectLayout layout,
                                                                       final FevMasterFormFormStackPath baseMasterFormFormStackPath)
{
   ArrayList<FevInputPanel>   inputPanels = new ArrayList<FevInputPanel>();
   FevParseContext parseContext = layout.getParseContext();
   parseContext = parseContext.copy();
   parseContext.getPenultimateMasterForm();
   // if selection type is dependent then add detaillist
   if ((selectionType != FORM_STACK_SELECTION_TYPE_TOP_LEVEL) &&
       (selectionType != FORM_STACK_SELECTION_TYPE_TOP_LEVEL_AND_DEPENDENT) )
      inputPanels.addAll(getDetailLists(layout, baseMasterFormFormStackPath));
   inputPanels.addAll(getDefinedFormStacks(layout, baseMasterFormFormStackPath, true));
   inputPanels.addAll(getBackwardReferences(layout, baseMasterFormFormStackPath));
   if (selectionType != FORM_STACK_SELECTION_TYPE_TOP_LEVEL)
      inputPanels.addAll(getReferenceFields(layout, baseMasterFormFormStackPath));
   inputPanels.addAll(getAttachLists(layout, baseMasterFormFormStackPath));
   Collections.sort(inputPanels);
   return inputPanels;
}

private ArrayList<FevInputPanel> getEntityChoicesBelowFiscalYear( final FevDirectLayout layout,
                                                                  final FevMasterFormFormStackPath baseMasterFormFormStackPath)
{
   ArrayList<FevInputPanel>   inputPanels = new ArrayList<FevInputPanel>();
   FevParseContext parseContext = layout.getParseContext();
   parseContext.getPenultimateMasterForm();
   return inputPanels;
}



/**
 * Offers each definition field of the path's form whose expression is completely defined and
 * evaluates to a form stack type. transactionsOnly further keeps only transaction form stacks. The
 * field index becomes the component's reference location, and the parent layoutable decides last
 * whether the resulting path may be chosen.
 */
private ArrayList<FevInputPanel>  getDefinedFormStacks( final FevDirectLayout layout,
                                                        final FevMasterFormFormStackPath baseMasterFormFormStackPath,
                                                        boolean transactionsOnly)
{  FevMasterForm   pathMasterForm = baseMasterFormFormStackPath.getPathMasterForm(layout.getParseContext());
   ArrayList<FevInputPanel>   inputPanels = new ArrayList<FevInputPanel>();
   ArrayList<FevField>        fieldArray = pathMasterForm.getFieldList();
   FevDBState                 dbState = layout.getParseContext().getDBState();
   FevExpression              definitionExpression;
   int                        fieldIndex;
   FevField                   field;
   for (fieldIndex = 0; fieldIndex < fieldArray.size(); ++fieldIndex){
      field = fieldArray.get(fieldIndex);
      if (field.isDefinitionField()) {
         FevDefinitionField definitionField = (FevDefinitionField) field;
         definitionExpression = definitionField.getDefinitionExpression();
         if (definitionExpression.isCompletelyDefined(dbState)) {
            FevExpressionResultType resultType;
            boolean acceptable;
            // A field whose result type cannot be computed is skipped rather than ending the whole
            // list; every exception type is caught.
            try
            {
                resultType = definitionExpression.getTypeOfExpressionResult(layout.getParseContext().getDBState());
            }
            catch (Exception e)
            {
                continue;
            }
            acceptable = resultType.isFormStackType();
            if (acceptable) {
               if (transactionsOnly) {
                  // The cast assumes that a result type reporting a form stack type is a
                  // FevFormStackExpressionResultType.
                  FevFormStackExpressionResultType formStackExpressionResultType = (FevFormStackExpressionResultType) resultType;
                  if (!formStackExpressionResultType.isTransactionFormStackType(dbState))
                     continue;
               }
               // Dependent-allowed accepts every form stack. Both top-level modes also require a
               // top-level, non-system stack.
               switch (selectionType) {
                  case FORM_STACK_SELECTION_TYPE_DEPENDENT_ALLOWED:
                     break;
                  case FORM_STACK_SELECTION_TYPE_TOP_LEVEL:
                     acceptable = acceptable && resultType.isTopLevelFormStackType(dbState) &&
                                  !resultType.isSystemFormStackType();
                     break;
                  case FORM_STACK_SELECTION_TYPE_TOP_LEVEL_AND_DEPENDENT:
                     acceptable = acceptable && resultType.isTopLevelFormStackType(dbState) &&
                                  !resultType.isSystemFormStackType();
                     break;
                  default:
                     Log.fatal("Unknown form stack selection type: %d", selectionType);
               }
               if (acceptable) {
                  FevMasterFormFormStackPathComponent masterFormFormStackPathComponent =
                     new FevMasterFormFormStackPathComponent(pathMasterForm,
                                    0,
                                    new FevReferenceLocation(fieldIndex), true);
                  FevMasterFormFormStackPath masterFormFormStackPath = baseMasterFormFormStackPath.
                     getCopyWithAddedComponent(masterFormFormStackPathComponent, 3);
                  // determine if the definition is of a proper type to be used with the layoutable
                  // of this state, eg, mtd cannot be used to choose a folder of 2 days.
                  if (getLayoutableParent().isFormStackAppropriateForChoosing(layout.getParseContext(), getID(),
                                                                              masterFormFormStackPath)) {
                     // Definition panels pass 100000000 plus the field index as their last
                     // constructor argument, while detail-list and reference panels pass the plain
                     // index. Field 7 therefore gives 100000007 here but 7 in getDetailLists.
                     final FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(),  layout.getParseContext(),
                        this, field.getDisplayLabel(),
                        100000000 + fieldIndex);
                     inputPanel.setCurrentLayoutCharacteristics(layout);
                     inputPanel.setChoiceStyle();
                     // The category is set after the parent's check, and only on the path stored
                     // in the panel.
                     masterFormFormStackPath = masterFormFormStackPath.getCopyWithUpdatedCategory(
                        CATEGORY_DEFINITIONS);
                     inputPanel.setMasterFormFormStackPath(masterFormFormStackPath);
                     inputPanels.add(inputPanel);
                  }
               }
            }
         }
      }
   }
   return inputPanels;
}

/**
 * Offers each non-voided list field of the path's form as a detail-line stack. The field index
 * serves both as reference location and as the panel's last constructor argument. Each path is
 * checked by the parent layoutable before it is tagged CATEGORY_DETAIL_LINES.
 */
private ArrayList<FevInputPanel>  getDetailLists( final FevDirectLayout layout,
                                                    final FevMasterFormFormStackPath baseMasterFormFormStackPath)
{
   FevMasterForm              pathMasterForm = baseMasterFormFormStackPath.getPathMasterForm(layout.getParseContext());
   ArrayList<FevInputPanel>   inputPanels = new ArrayList<FevInputPanel>();
   ArrayList<FevField>        fieldArray = pathMasterForm.getFieldList();
   int                        fieldIndex;
   FevField                   field;
   FevListField               listField;
   for (fieldIndex = 0; fieldIndex < fieldArray.size(); ++fieldIndex){
      field = fieldArray.get(fieldIndex);
      if (field.isListField() && (!field.isVoided())) {
         listField = (FevListField) field;
         FevMasterFormFormStackPathComponent masterFormFormStackPathComponent =
            new FevMasterFormFormStackPathComponent(pathMasterForm,
                                    1,
                                    new FevReferenceLocation(fieldIndex), true);
         FevMasterFormFormStackPath masterFormFormStackPath = baseMasterFormFormStackPath.
            getCopyWithAddedComponent(masterFormFormStackPathComponent, 3);
         // determine if the detail line is of a proper type to be used with the layoutable
         // of this state, eg, mtd cannot be used to choose a folder of 2 days.
         if (getLayoutableParent().isFormStackAppropriateForChoosing(layout.getParseContext(), getID(),
                                                                     masterFormFormStackPath)) {
            final FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(),
               this, listField.getDisplayLabel(), fieldIndex);
            inputPanel.setCurrentLayoutCharacteristics(layout);
            inputPanel.setChoiceStyle();
            masterFormFormStackPath = masterFormFormStackPath.getCopyWithUpdatedCategory(CATEGORY_DETAIL_LINES);
            inputPanel.setMasterFormFormStackPath(masterFormFormStackPath);
            inputPanels.add(inputPanel);
         }
      }
   }
   return inputPanels;
}

/**
 * Offers references that lead to another form. These are non-voided form reference fields that the
 * path agrees to offer and the parent finds suitable for following, plus, on entity forms, each
 * entity part of the code field. Panels use field reference style. Their paths are extended with 2
 * rather than the 3 used for stacks, and their selection category is left unset.
 */
private  ArrayList<FevInputPanel> getReferenceFields( final FevDirectLayout layout,
                                                     final FevMasterFormFormStackPath baseMasterFormFormStackPath)
{  FevMasterForm              pathMasterForm = baseMasterFormFormStackPath.getPathMasterForm(layout.getParseContext());
   ArrayList<FevInputPanel>   inputPanels = new ArrayList<FevInputPanel>();
   ArrayList<FevField>        fieldArray = pathMasterForm.getFieldList();
   int                        fieldIndex;
   FevField                   field;
   FevString                  displayText;
   for (fieldIndex = 0; fieldIndex < fieldArray.size(); ++fieldIndex){
      field = fieldArray.get(fieldIndex);
      if (field.isFormRef() && (!field.isVoided())
          && baseMasterFormFormStackPath.isRefFieldAppropriateToOffer(layout.getParseContext(), (FevFormRef) field)) {
         FevMasterFormFormStackPathComponent masterFormPathFieldComponent =
            new FevMasterFormFormStackPathComponent(pathMasterForm,
               4,
               new FevReferenceLocation(fieldIndex), true);
         // The component category is set before the path is built, so the path carries
         // CATEGORY_REFERENCES from the start. Code-part paths below receive it afterwards through
         // getCopyWithUpdatedCategory.
         masterFormPathFieldComponent.setComponentCategory(FevDIFormStackChooserState.CATEGORY_REFERENCES);
         FevMasterFormFormStackPath masterFormFormStackPath = baseMasterFormFormStackPath.
            getCopyWithAddedComponent(masterFormPathFieldComponent, 2);
         masterFormFormStackPath = masterFormFormStackPath.getCopyWithUpdatedSelectionCategory(
            CATEGORY_UNSET);
         displayText = field.getDisplayLabel();
         if (getLayoutableParent().isReferenceSuitableForFollowing(layout.getParseContext(), getID(),masterFormFormStackPath)) {
            final FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(), this,
               displayText, fieldIndex);
            inputPanel.setFieldReferenceStyle();
            inputPanel.setMasterFormFormStackPath(masterFormFormStackPath);
            inputPanels.add(inputPanel);
         }
      }
   }
   // check code field for entity reference fields
   if (pathMasterForm.isEntityMasterForm()) {
      // Each entity-reference part of the code field becomes its own choice, located by the code
      // field index and the part index.
      FevCode codeField = pathMasterForm.getFevCodeField();
      int codeFieldIndex = codeField.getIndexInForm();
      ArrayList<FevCodeDataSubComponentSpecification> codeDataSubComponentSpecifications = codeField.getCodeAncillaryData().
         getCodeInputSpecification().getCodeSubComponentSpecifications();
      FevCodeDataSubComponentSpecification codeDataSubComponentSpecification;
      int subComponentIndex;
      for (subComponentIndex = 0; subComponentIndex < codeDataSubComponentSpecifications.size(); ++subComponentIndex) {
         codeDataSubComponentSpecification = codeDataSubComponentSpecifications.get(subComponentIndex);
         if (codeDataSubComponentSpecification.isEntityReferenceSubComponent()) {
            FevString entityFormType = codeDataSubComponentSpecification.getEntityPartFormType();
            // Code parts are not checked with isReferenceSuitableForFollowing. After the two
            // skips, the path's isCodeFieldEntityPartAppropriateToOffer is the only gate.
            if (baseMasterFormFormStackPath.formTypeIsOnMasterFormFormStackPath(layout.getParseContext(), entityFormType)) {
               continue; // same form referred to as PATH reference
            }
            else if (layout.getParseContext().isFormTypeOnContextStack(entityFormType))  {
               continue; // same form referred to as CONTEXT reference
            } else if (baseMasterFormFormStackPath.isCodeFieldEntityPartAppropriateToOffer(
            layout.getParseContext(), codeField, new FevReferenceLocation(codeField.getIndexInForm(), subComponentIndex))) {
               FevMasterFormFormStackPathComponent masterFormPathFieldComponent =
                  new FevMasterFormFormStackPathComponent(pathMasterForm,
                     4,
                     new FevReferenceLocation(codeFieldIndex, subComponentIndex),true);
               FevMasterFormFormStackPath masterFormFormStackPath = baseMasterFormFormStackPath.
                  getCopyWithAddedComponent ( masterFormPathFieldComponent, 2);
               FevString displayLabel = codeField.getDisplayLabel();
               FevString entityPartName = codeDataSubComponentSpecification.getSubComponentLabel();
               // For example, a code field labelled Code with an entity part labelled Customer is
               // shown as Code(Customer). Every part passes the code field index as the panel's
               // last argument.
               displayText = displayLabel.concat("(").concat(entityPartName).concat(")");
               final FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(),
                  layout.getParseContext(), this, displayText, codeFieldIndex);
               inputPanel.setFieldReferenceStyle();
               masterFormFormStackPath = masterFormFormStackPath.getCopyWithUpdatedCategory(CATEGORY_REFERENCES);
               masterFormFormStackPath = masterFormFormStackPath.getCopyWithUpdatedSelectionCategory(CATEGORY_UNSET);
               inputPanel.setMasterFormFormStackPath(masterFormFormStackPath);
               inputPanels.add(inputPanel);
            }
         }
      }
   }
   return inputPanels;
}

/**
 * Offers every completely defined attach statement inside the procedures of form procedure fields,
 * each located by its attachment list name rather than a field index. The label is Att: followed
 * by the list name, for example Att: Notes. All attachments from one procedure field share that
 * field's index as their last constructor argument.
 */
private  ArrayList<FevInputPanel> getAttachLists( final FevDirectLayout layout,
                                                     final FevMasterFormFormStackPath baseMasterFormFormStackPath)
{  FevMasterForm              pathMasterForm = baseMasterFormFormStackPath.getPathMasterForm(layout.getParseContext());
   ArrayList<FevInputPanel>   inputPanels = new ArrayList<FevInputPanel>();
   ArrayList<FevField>        fieldArray = pathMasterForm.getFieldList();
   ArrayList<FevAttachStatement>  attachStatements;
   FevAttachStatement         attachStatement;
   FevProcedureStatement      procedureStatement;
   int                        attachStatementIndex;
   int                        fieldIndex;
   FevField                   field;
   FevFormProcedureField      formProcedureField;
   FevString                  attachmentListName;
   for (fieldIndex = 0; fieldIndex < fieldArray.size(); ++fieldIndex){
      field = fieldArray.get(fieldIndex);
      if (field instanceof FevFormProcedureField) {
         formProcedureField = (FevFormProcedureField) field;
         procedureStatement = formProcedureField.getProcedureStatement();
         attachStatements = procedureStatement.getAttachStatements();
         for (attachStatementIndex = 0;
              attachStatementIndex < attachStatements.size();
              ++attachStatementIndex){
            attachStatement = attachStatements.get(attachStatementIndex);
            if (attachStatement.isCompletelyDefined(layout.getParseContext().getDBState())) {
               attachmentListName = attachStatement.getAttachmentListName();
               FevReferenceLocation fieldReferenceLocation =
                  new FevReferenceLocation(attachmentListName);
               FevMasterFormFormStackPathComponent masterFormFormStackPathComponent =
                  new FevMasterFormFormStackPathComponent(pathMasterForm,
                           5,
                           fieldReferenceLocation, true);
               FevMasterFormFormStackPath masterFormFormStackPath = baseMasterFormFormStackPath.
                  getCopyWithAddedComponent(masterFormFormStackPathComponent, 3);
               if (getLayoutableParent().isFormStackAppropriateForChoosing(layout.getParseContext(), getID(),masterFormFormStackPath)) {
                  FevString displayText = FevString.format("Att: %s", attachmentListName);
                  final FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(),
                     this, displayText, fieldIndex);
                  inputPanel.setFieldReferenceStyle();
                  masterFormFormStackPath = masterFormFormStackPath.getCopyWithUpdatedCategory(CATEGORY_ATTACHMENTS);
                  inputPanel.setMasterFormFormStackPath(masterFormFormStackPath);
                  inputPanels.add(inputPanel);
               }
            }
         }
      }
   }
   return inputPanels;
}

/**
 * For a sub master form, offers a single link to its main master form, found from the sub form's
 * type and located at the whole form. The base path decides whether that main form leads to an
 * appropriate stack. The label is Whole Form: followed by the main form's name.
 */
private  ArrayList<FevInputPanel> getTopFormReference( final FevDirectLayout layout,
                                                     final FevMasterFormFormStackPath baseMasterFormFormStackPath)
{  FevMasterForm              pathMasterForm = baseMasterFormFormStackPath.getPathMasterForm(layout.getParseContext());
   ArrayList<FevInputPanel>   inputPanels = new ArrayList<FevInputPanel>();
   FevMasterForm mainMasterForm;
   FevMasterFormFormStackPathComponent  masterFormPathFieldComponent;
   FevMasterFormFormStackPath currentMasterFormFormStackPath;
   mainMasterForm = FevMasterForm.getMainMasterFormFromSubMasterFormFormType(pathMasterForm.getFormType(),
                                                                           layout.getParseContext().getDBState());
   masterFormPathFieldComponent = new FevMasterFormFormStackPathComponent(mainMasterForm,
               4,
               FevReferenceLocation.WHOLE_FORM_REFERENCE_LOCATION, true);
   if (baseMasterFormFormStackPath.referencedMasterFormLeadsToAppropriateFormStack(
       layout.getParseContext(), mainMasterForm)) {
      currentMasterFormFormStackPath = baseMasterFormFormStackPath.
            getCopyWithAddedComponent( masterFormPathFieldComponent, 2);
      FevString displayText = new FevString("Whole Form: ").concat(mainMasterForm.getFormName());
      final FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(),
         this, displayText, -1);
      inputPanel.setFieldReferenceStyle();
      currentMasterFormFormStackPath = currentMasterFormFormStackPath.getCopyWithUpdatedCategory(CATEGORY_REFERENCES);
      currentMasterFormFormStackPath = currentMasterFormFormStackPath.getCopyWithUpdatedSelectionCategory(
         CATEGORY_UNSET);
      inputPanel.setMasterFormFormStackPath(currentMasterFormFormStackPath);
      inputPanels.add(inputPanel);
   }
   return inputPanels;
}

/**
 * Offers forms that point at the path's form. Three sources are scanned: the fields of each
 * current master form, the fields of the sub master forms behind their list fields, and, for a
 * special-role GL account form, the GL postings form. Each panel is named after the referencing
 * form and carries CATEGORY_REFERENCING_FORMS.
 */
private ArrayList<FevInputPanel>  getBackwardReferences( final FevDirectLayout layout,
                                                         final FevMasterFormFormStackPath baseMasterFormFormStackPath)
{  FevMasterForm              pathMasterForm = baseMasterFormFormStackPath.getPathMasterForm(layout.getParseContext());
   FevParseContext            parseContext = layout.getParseContext();
   ArrayList<FevInputPanel>   inputPanels = new ArrayList<FevInputPanel>();
   ArrayList<FevMasterForm>   masterForms = layout.getParseContext().getCurrentMasterForms();
   ArrayList<FevField>        fieldArray;
   Iterator<FevField>         fieldIterator;
   FevField                   field;
   FevMasterForm              testMasterForm;
   ArrayList<FevReferenceLocation>  encodedReferenceLocations;
   ArrayList<FevReferenceLocation>  encodedSubformReferenceLocations;
   FevReferenceLocation       encodedSubformReferenceLocation;
   FevMasterForm              subMasterForm;
   FevListField               listField;
   FevFormRef                 formRef;
   FevFormRef                 subFormFormRef;
   FevCode                    code;
   FevField                   subFormField;
   FevMasterFormFormStackPath masterFormFormStackPath; // current path for any heading
   FevMasterFormFormStackPathComponent masterFormPathFieldComponent;
   Iterator<FevMasterForm>    masterFormIter = masterForms.iterator();
   while(masterFormIter.hasNext()) {
      testMasterForm = masterFormIter.next();
      // Forms of the path form's own type and sub master forms are not searched directly. Sub
      // forms are reached through their owner's list fields further down.
      if ((testMasterForm.getFormType().equals(pathMasterForm.getFormType())) || testMasterForm.isSubMasterForm() )
         continue;
      // Each location points either at a form reference field or at a code field. The two branches
      // below build the same kind of panel and differ only in the appropriateness test.
      encodedReferenceLocations = getReferencesToMasterForm(pathMasterForm, testMasterForm);
      if (encodedReferenceLocations.size() != 0) {
         for (FevReferenceLocation encodedReferenceLocation: encodedReferenceLocations) {
            field = testMasterForm.getFieldFromForm(encodedReferenceLocation.getFieldIndex());
            if (field.isFormRef()) {
               formRef = (FevFormRef) field;
               masterFormPathFieldComponent = new FevMasterFormFormStackPathComponent(
                  testMasterForm, 2,
                             encodedReferenceLocation,true);
               masterFormFormStackPath = baseMasterFormFormStackPath.getCopyWithAddedComponent(
                 masterFormPathFieldComponent, 3);
               // we must use the path form with the proper category when choosing the form stack
               // even though the routine is called to offer where the category has been hidden to get the same choices
               if (masterFormFormStackPath.isRefFieldAppropriateToOfferForBackwardReference(parseContext, formRef) &&
                   getLayoutableParent().isFormStackAppropriateForChoosing(layout.getParseContext(), getID(),
                                                                           masterFormFormStackPath)) {
                  final FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(),  layout.getParseContext(),
                      this, testMasterForm.getFormName(), encodedReferenceLocation.getReferenceLocationEncodedInt());
                  inputPanel.setCurrentLayoutCharacteristics(layout);
                  inputPanel.setChoiceStyle();
                  masterFormFormStackPath = masterFormFormStackPath.getCopyWithUpdatedCategory(
                      CATEGORY_REFERENCING_FORMS);
                  inputPanel.setMasterFormFormStackPath(masterFormFormStackPath);
                  inputPanels.add(inputPanel);
               }
            } else if (field.isCode()) {
               code = (FevCode) field;
               masterFormPathFieldComponent = new FevMasterFormFormStackPathComponent(
                  testMasterForm, 2,
                             encodedReferenceLocation,true);
               masterFormFormStackPath = baseMasterFormFormStackPath.getCopyWithAddedComponent(
                 masterFormPathFieldComponent, 3);
               // For code fields, the entity-part test runs on the base path with the code field
               // and its location, while the parent's check still uses the extended path.
               if (baseMasterFormFormStackPath.isCodeFieldEntityPartAppropriateToOffer(
                 parseContext, code, encodedReferenceLocation) && getLayoutableParent().
                              isFormStackAppropriateForChoosing(layout.getParseContext(), getID(),masterFormFormStackPath)) {
                  final FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(),  layout.getParseContext(),
                      this, testMasterForm.getFormName(), encodedReferenceLocation.getReferenceLocationEncodedInt());
                  inputPanel.setCurrentLayoutCharacteristics(layout);
                  inputPanel.setChoiceStyle();
                  masterFormFormStackPath = masterFormFormStackPath.getCopyWithUpdatedCategory(
                      CATEGORY_REFERENCING_FORMS);
                  inputPanel.setMasterFormFormStackPath(masterFormFormStackPath);
                  inputPanels.add(inputPanel);
               }
            }
            else
               Log.fatal("Expecting FevFormRef or FevCode. Found: %s", field.getClassName());
         }
      }
      // add references to the sub master forms of the list fields
      fieldArray = testMasterForm.getFieldList();

      fieldIterator = fieldArray.iterator();
      while (fieldIterator.hasNext()) {
         field = fieldIterator.next();
         // The transaction postings list field is excluded. Every other list field's member sub
         // master form is searched for references to the path's form.
         if (field.isListField() && !field.getLabel().equals(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_POSTINGS)) {
            int listIndex = field.getIndexInForm();
            listField = (FevListField) field;
            subMasterForm = listField.getMemberMasterForm(false);
            // The path's form is passed as the first argument and the sub master form as the
            // third, whatever the parameter names say. Each returned location has three parts:
            // list index, field index within the sub form, and -1.
            encodedSubformReferenceLocations = getReferencesToSubMasterForm(pathMasterForm, listIndex,subMasterForm);
            Iterator<FevReferenceLocation> encodedReferenceLocationIter = encodedSubformReferenceLocations.iterator();
            while (encodedReferenceLocationIter.hasNext()) {
               encodedSubformReferenceLocation = encodedReferenceLocationIter.next();
               // The field is looked up in the sub master form by the location's field index. Only
               // form reference fields are handled, since the helper returns no code locations.
               subFormField = subMasterForm.getFieldFromForm(encodedSubformReferenceLocation.getFieldIndex());
               if ( subFormField.isFormRef()) {
                  subFormFormRef = (FevFormRef) subFormField;
                  masterFormPathFieldComponent = new FevMasterFormFormStackPathComponent(
                     testMasterForm, 2,
                             encodedSubformReferenceLocation,true);
                  masterFormFormStackPath = baseMasterFormFormStackPath.getCopyWithAddedComponent(
                                          masterFormPathFieldComponent, 3);
                  // we must use the path form with the proper category when choosing the form stack
                  // even though the routine is called to offer where the category has been hidden to get the same choices
                  if (masterFormFormStackPath.isRefFieldAppropriateToOfferForBackwardReference(
                     parseContext, subFormFormRef) && getLayoutableParent().
                                isFormStackAppropriateForChoosing(layout.getParseContext(), getID(),masterFormFormStackPath)) {
                     final FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(),  layout.getParseContext(),
                         this, subMasterForm.getFormName(), encodedSubformReferenceLocation.getReferenceLocationEncodedInt());
                     inputPanel.setCurrentLayoutCharacteristics(layout);
                     inputPanel.setChoiceStyle();
                     masterFormFormStackPath = masterFormFormStackPath.getCopyWithUpdatedCategory(
                                       CATEGORY_REFERENCING_FORMS);
                     inputPanel.setMasterFormFormStackPath(masterFormFormStackPath);
                     inputPanels.add(inputPanel);
                  }
               }
            }
         }
      }
   }
   // check for the gl postings master form:
   if (pathMasterForm.isSpecialRoleGLAccount()) {
      FevMasterForm postingMasterForm = FevLocalMain.getLocalMain().getPossiblyNullMasterForm(FevFormAndFieldCharacteristics.
                                                                       GL_POSTINGS_FORM_TYPE ,parseContext.getDBState());
      // The postings link uses the fixed POSTING_REFERENCE_LOCATION instead of a field location,
      // and its panel is named after the postings form.
      FevReferenceLocation postingReferenceLocation = FevReferenceLocation.POSTING_REFERENCE_LOCATION;
      masterFormPathFieldComponent = new FevMasterFormFormStackPathComponent(
            postingMasterForm, 2,
                           postingReferenceLocation,true);
      masterFormFormStackPath = baseMasterFormFormStackPath.getCopyWithAddedComponent(
            masterFormPathFieldComponent, 3);
      if (getLayoutableParent().isFormStackAppropriateForChoosing(layout.getParseContext(), getID(),masterFormFormStackPath)) {
         final FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(),  layout.getParseContext(),
                      this, postingMasterForm.getFormName(), postingReferenceLocation.getReferenceLocationEncodedInt());
         inputPanel.setCurrentLayoutCharacteristics(layout);
         inputPanel.setChoiceStyle();
         masterFormFormStackPath = masterFormFormStackPath.getCopyWithUpdatedCategory(
                           CATEGORY_REFERENCING_FORMS);
         inputPanel.setMasterFormFormStackPath(masterFormFormStackPath);
         inputPanels.add(inputPanel);
      }
   }
   return inputPanels;
}


/**
 * Lists every place in testMasterForm that refers to masterForm's type. Non-voided form reference
 * fields give a one-part location, and entity-reference parts of code fields give field index plus
 * part index. For example, a reference in field 4 and entity part 1 of a code in field 6 give (4)
 * and (6,1). Form references whose referenced type is null are ignored.
 */
private ArrayList<FevReferenceLocation>  getReferencesToMasterForm(
                                             FevMasterForm masterForm,
                                             FevMasterForm testMasterForm )
{  ArrayList<FevReferenceLocation>   referencesToMasterForm = new ArrayList<FevReferenceLocation>();
   int                  fieldIndex;
   FevField             field;
   FevFormRef           referenceField;
   FevReferenceLocation codeSubComponentReferenceLocation;
   FevCode              codeField;

   int subComponentIndex;
   for (fieldIndex = 0; fieldIndex < testMasterForm.getFieldList().size(); ++fieldIndex) {
      field = testMasterForm.getFieldFromForm(fieldIndex);
      if (field.isFormRef() && !field.isVoided()) {
         referenceField = (FevFormRef) field;
         FevString referencedFormType = referenceField.getFormTypeOfReferencedDataEntryForm();
         if ((referencedFormType != null) && referencedFormType.equals(masterForm.getFormType()))
            referencesToMasterForm.add(new FevReferenceLocation(fieldIndex));
      }
      else if (field.isCode()) {
         codeField = (FevCode) field;
         // check for code subcomponents of the entity type
        ArrayList<FevCodeDataSubComponentSpecification> codeDataSubComponentSpecifications = codeField.getCodeInputSpecification().
               getSubComponentSpecs();
         for (subComponentIndex = 0; subComponentIndex < codeDataSubComponentSpecifications.size(); ++subComponentIndex) {
            FevCodeDataSubComponentSpecification codeDataSubComponentSpecification = codeDataSubComponentSpecifications.get(subComponentIndex);
            if (codeDataSubComponentSpecification.isEntityReferenceSubComponent()) {
               FevString entityFormType = codeDataSubComponentSpecification.getEntityPartFormType();
               if (entityFormType.equals(masterForm.getFormType())) {
                     codeSubComponentReferenceLocation = new FevReferenceLocation(fieldIndex, subComponentIndex);
                     referencesToMasterForm.add(codeSubComponentReferenceLocation);
                  }
               }
            }
         }
      }
   return referencesToMasterForm;
}


/**
 * Like getReferencesToMasterForm, but for form reference fields only. It searches testMasterForm
 * and prefixes each hit with the given list field index; the trailing -1 fills the third location
 * part. For example, list index 3 with a matching reference in field 2 gives (3, 2, -1).
 */
private  ArrayList<FevReferenceLocation>  getReferencesToSubMasterForm( FevMasterForm subMasterForm,
                                                                      int indexToListFieldInTopLevelMasterForm,
                                                                      FevMasterForm testMasterForm )
{
   ArrayList<FevReferenceLocation>   referencesToMasterForm = new ArrayList<FevReferenceLocation>();
   int                  fieldIndex;
   FevField             field;
   FevFormRef           referenceField;
   for (fieldIndex = 0; fieldIndex < testMasterForm.getFieldList().size(); ++fieldIndex) {
      field = testMasterForm.getFieldFromForm(fieldIndex);
      if (field.isFormRef() && !field.isVoided()) {
         referenceField = (FevFormRef) field;
         FevString referencedFormType = referenceField.getFormTypeOfReferencedDataEntryForm();
         if ((referencedFormType != null) && referencedFormType.equals(subMasterForm.getFormType()))
            referencesToMasterForm.add ( new FevReferenceLocation(indexToListFieldInTopLevelMasterForm, fieldIndex, -1));
      }
   }
   return referencesToMasterForm;
}


/**
 * Offers forms that have no reference to the path's form, then appends one All other forms of this
 * type choice built on the context master form. The appended panel skips the parent layoutable's
 * check, so the returned list is never empty and the root level always has at least one choice
 * when this runs.
 */
private  ArrayList<FevInputPanel>  getFormStacksFromNonReferencingMasterForms( final FevDirectLayout layout,
                                                                               final FevMasterFormFormStackPath baseMasterFormFormStackPath,
                                                                               boolean transactionsOnly)
{  FevMasterForm              pathMasterForm = baseMasterFormFormStackPath.getPathMasterForm(layout.getParseContext());
   ArrayList<FevInputPanel>   inputPanels = new ArrayList<FevInputPanel>();
   ArrayList<FevMasterForm>   masterForms = layout.getParseContext().getCurrentMasterForms();
   FevMasterForm              testMasterForm;
   ArrayList<FevReferenceLocation>  encodedReferenceLocations;
   FevMasterFormFormStackPath masterFormFormStackPath; // current path for any heading
   FevMasterFormFormStackPathComponent masterFormPathFieldComponent;
   Iterator<FevMasterForm>    masterFormIter = masterForms.iterator();

   while(masterFormIter.hasNext()) {
      testMasterForm = masterFormIter.next();
      // With transactionsOnly, only transaction master forms are considered;
      // getLevelMasterFormFormStackChoices passes false.
      if ((transactionsOnly) && !testMasterForm.isTransactionMasterForm())
         continue;
      // system, report, export, currency exchange and calendar master forms are not offered:
      if (testMasterForm.isSystemMasterForm() || testMasterForm.isReportMasterForm() || testMasterForm.isExportMasterForm() ||
          testMasterForm.isCurrencyExchangeMasterForm() || testMasterForm.isCalendarMasterForm())
         continue;
     encodedReferenceLocations = getReferencesToMasterForm(pathMasterForm, testMasterForm);
      // Only forms with zero references qualify. Forms that do reference the path's form are
      // offered, if at all, by getBackwardReferences.
      if (encodedReferenceLocations.size() == 0) {
         masterFormPathFieldComponent = new FevMasterFormFormStackPathComponent(
            testMasterForm, 3,
               FevReferenceLocation.UNSET_REFERENCE_LOCATION,true);
         masterFormFormStackPath = baseMasterFormFormStackPath.getCopyWithAddedComponent(
            masterFormPathFieldComponent, 3);
         // we must use the path form with the proper category when choosing the form stack
         // even though the routine is called to offer where the category has been hidden to get the same choices
         if ((!pathMasterForm.getFormType().equals(testMasterForm.getFormType()) || allowSelfReference) &&
              getLayoutableParent().isFormStackAppropriateForChoosing(layout.getParseContext(), getID(),masterFormFormStackPath)) {
            // Forms of the path form's own type are skipped unless allowSelfReference is set, and
            // the parent layoutable must also accept the path.
            FevString displayName = new FevString('*').concat(testMasterForm.getFormName());
            final FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(),
                this, displayName, -1);
            inputPanel.setCurrentLayoutCharacteristics(layout);
            inputPanel.setChoiceStyle();
            masterFormFormStackPath = masterFormFormStackPath.getCopyWithUpdatedCategory(
                CATEGORY_ALL_FORMS);
            inputPanel.setMasterFormFormStackPath(masterFormFormStackPath);
            inputPanels.add(inputPanel);
         }
      }
   }
   // add all other forms of this form type on the context:
   masterFormPathFieldComponent = new FevMasterFormFormStackPathComponent(
         layout.getParseContext().getContextMasterForm(), 9,
               FevReferenceLocation.UNSET_REFERENCE_LOCATION,true);
   // The closing choice uses the context master form with an unset location and is tagged
   // CATEGORY_ALL_FORMS, like the starred forms.
   masterFormFormStackPath = baseMasterFormFormStackPath.getCopyWithAddedComponent(
         masterFormPathFieldComponent, 3);
    FevString displayName = new FevString("All other forms of this type");
    final FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(),
                this, displayName, -1);
    inputPanel.setCurrentLayoutCharacteristics(layout);
    inputPanel.setChoiceStyle();
    masterFormFormStackPath = masterFormFormStackPath.getCopyWithUpdatedCategory(
                      CATEGORY_ALL_FORMS);
    inputPanel.setMasterFormFormStackPath(masterFormFormStackPath);
    inputPanels.add(inputPanel);
    return inputPanels;
}

private ArrayList<FevInputPanel>  getAccountingPeriodFormStack( final FevDirectLayout layout,
                                                                final FevMasterFormFormStackPath baseMasterFormFormStackPath)
{
   ArrayList<FevInputPanel>   inputPanels = new ArrayList<FevInputPanel>();
   FevParseContext            parseContext = layout.getParseContext();
   FevMasterForm accountingPeriodMasterForm = FevLocalMain.getLocalMain().getMasterForm(
        FevFormAndFieldCharacteristics.CALENDAR_ACCOUNTING_PERIOD_FORM_TYPE, parseContext.getDBState());
   FevMasterFormFormStackPathComponent masterFormPathFieldComponent;
   FevMasterFormFormStackPath currentMasterFormFormStackPath;
   masterFormPathFieldComponent = new FevMasterFormFormStackPathComponent(
                        accountingPeriodMasterForm, 6,
               FevReferenceLocation.UNSET_REFERENCE_LOCATION,true);
    currentMasterFormFormStackPath = baseMasterFormFormStackPath.getCopyWithAddedComponent(
         masterFormPathFieldComponent, 3);
    final FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(),
        layout.getParseContext(), this, accountingPeriodMasterForm.getFormName(), -1);
    inputPanel.setCurrentLayoutCharacteristics(layout);
    inputPanel.setChoiceStyle();
    currentMasterFormFormStackPath = currentMasterFormFormStackPath.getCopyWithUpdatedCategory(
                      CATEGORY_ACCOUNTING_PERIODS);
    inputPanel.setMasterFormFormStackPath(currentMasterFormFormStackPath);
    inputPanels.add(inputPanel);
    return inputPanels;
}

private ArrayList<FevInputPanel>  getFiscalYearFormStack( final FevDirectLayout layout,
                                                         final FevMasterFormFormStackPath baseMasterFormFormStackPath)
{
   ArrayList<FevInputPanel>   inputPanels = new ArrayList<FevInputPanel>();
   FevParseContext            parseContext = layout.getParseContext();
   parseContext.getCurrentMasterForms();

   FevMasterForm accountingPeriodMasterForm = FevLocalMain.getLocalMain().getMasterForm(
        FevFormAndFieldCharacteristics.CALENDAR_FISCAL_YEAR_FORM_TYPE,parseContext.getDBState());
   FevMasterFormFormStackPathComponent masterFormPathFieldComponent;
   FevMasterFormFormStackPath currentMasterFormFormStackPath;
   masterFormPathFieldComponent = new FevMasterFormFormStackPathComponent(
               accountingPeriodMasterForm, 7,
            FevReferenceLocation.UNSET_REFERENCE_LOCATION,true);
   currentMasterFormFormStackPath = baseMasterFormFormStackPath.getCopyWithAddedComponent(
               masterFormPathFieldComponent, 3);
   final FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(), layout.getParseContext(),
                  this, accountingPeriodMasterForm.getFormName(), -1);
   inputPanel.setCurrentLayoutCharacteristics(layout);
   inputPanel.setChoiceStyle();
   currentMasterFormFormStackPath = currentMasterFormFormStackPath.getCopyWithUpdatedCategory(
                      CATEGORY_FISCAL_YEARS);
   inputPanel.setMasterFormFormStackPath(currentMasterFormFormStackPath);
   inputPanels.add(inputPanel);
    return inputPanels;
}



/**
 * Offers the organization form's form-stack definitions. Paths are built from a new empty path
 * plus an organization-form component, not from the base path, so the choices do not depend on the
 * current level. Labels get an ORG: prefix, and panels use the same 100000000 plus field index
 * argument as getDefinedFormStacks.
 */
private  ArrayList<FevInputPanel>  getOrganizationFormStacks( final FevDirectLayout layout,
                                                               final FevMasterFormFormStackPath  baseMasterFormStackPath)
{  ArrayList<FevInputPanel>      inputPanels = new ArrayList<FevInputPanel>();
   FevMasterForm                 organizationMasterForm = FevLocalMain.getLocalMain().getMasterForm(
        FevFormAndFieldCharacteristics.ORGANIZATION_FORM_TYPE, layout.getParseContext().getDBState());
   FevMasterFormFormStackPath    organizationMasterFormFormStackPath = new FevMasterFormFormStackPath();

   FevMasterFormFormStackPathComponent masterFormPathFieldComponent;
   masterFormPathFieldComponent = new FevMasterFormFormStackPathComponent(
             organizationMasterForm, 3,
             FevReferenceLocation.UNSET_REFERENCE_LOCATION,true);
   organizationMasterFormFormStackPath = organizationMasterFormFormStackPath.getCopyWithAddedComponent(
         masterFormPathFieldComponent, 3);

   ArrayList<FevField>           fieldArray = organizationMasterForm.getFieldList();
   boolean                       acceptable;
   int                           fieldIndex;
   FevField                      field;
   FevExpression                 definitionExpression;

   for (fieldIndex = 0; fieldIndex < fieldArray.size(); ++fieldIndex){
      field = fieldArray.get(fieldIndex);
      if (field.isDefinitionField()) {
         FevDefinitionField definitionField = (FevDefinitionField) field;
         definitionExpression = definitionField.getDefinitionExpression();
         if (definitionExpression.isCompletelyDefined(layout.getParseContext().getDBState())) {
            // Unlike getDefinedFormStacks, no exception from computing the result type is caught
            // here, and selectionType is not applied. Only the form-stack test and the parent's
            // check filter the fields.
            FevExpressionResultType resultType = definitionExpression.getTypeOfExpressionResult(layout.getParseContext().
               getDBState());
            acceptable = resultType.isFormStackType();
            if (acceptable) {
                  FevMasterFormFormStackPathComponent masterFormFormStackPathComponent =
                     new FevMasterFormFormStackPathComponent(organizationMasterForm,
                                                             0,
                                                             new FevReferenceLocation(fieldIndex), true);
                  FevMasterFormFormStackPath masterFormFormStackPath = organizationMasterFormFormStackPath.
                     getCopyWithAddedComponent(masterFormFormStackPathComponent, 3);
                  // determine if the definition is of a proper type to be used with the layoutable
                  // of this state, eg, mtd cannot be used to choose a folder of 2 days.
                  if (getLayoutableParent().isFormStackAppropriateForChoosing(layout.getParseContext(), getID(),
                                                                              masterFormFormStackPath)) {
                     FevString displayLabel = new FevString("ORG:").concat(field.getDisplayLabel());
                     final FevInputPanel inputPanel = new FevInputPanel(layout.getParentLayoutClerkedPanel(),  layout.getParseContext(),
                        this, displayLabel,
                        100000000 + fieldIndex);
                     inputPanel.setCurrentLayoutCharacteristics(layout);
                     inputPanel.setChoiceStyle();
                     masterFormFormStackPath = masterFormFormStackPath.getCopyWithUpdatedCategory(CATEGORY_ORGANIZATION_FORM);
                     inputPanel.setMasterFormFormStackPath(masterFormFormStackPath);
                     inputPanels.add(inputPanel);
                  }
               }
            }
         }
      }
   return inputPanels;
   }
   /**
    * Panels without a path, such as the no-choices and open-office messages, do nothing when
    * clicked. Any other click passes the panel's path and parse context to the parent layoutable,
    * which decides what becomes current. No editing message is returned in either case.
    */
   public FevEditingMessages  handleClickEvent(final FevPoint          mousePoint,
                                                FevInputPanel      inputPanel,
                                               FevClerk clerk)
// specialized from FevDIState
   {  FevMasterFormFormStackPath  masterFormFormStackPath = inputPanel.getMasterFormFormStackPath();
      if (masterFormFormStackPath == null)
         return FevEditingMessages.NO_MESSAGE;
      getLayoutableParent().handleFormStackSelectedClick(inputPanel.getParseContext(), this, masterFormFormStackPath);
      return FevEditingMessages.NO_MESSAGE;
   }

   /**
    * Input events are not expected for this state; one is reported through Log.fatal, and null is
    * returned.
    */
   public FevEditingMessages handleInputEvent(FevInputEvent inputEvent, FevParseContext parseContext)
   {
      Log.fatal("A FevDIFormStackChooserState should never handle an input event.");
      return null;
   }

   /**
    * Returns the script that defines this state's messages. Its layout name matches
    * getMessageLayoutID, which every message lookup in this class passes together with a key such
    * as categoryDefinitions. In texts containing ~form Name~ or ~reference~, those proxies are
    * replaced from the maps built by the layout methods.
    */
   public static FevString getStaticMessageScript()
   {  return new FevString(MESSAGE_SCRIPT);
   }

   public static String getMessageLayoutID ()
   {  return "FormStackChooserStateMessages";
   }


}
