/*
 * Supplies the designer panel for a description field, with a layout script holding a label, a
 * visibility-block name and an Optional/Required choice. The layout engine asks this panel for
 * proxies, group visibility and the current choice value. It reports choice clicks, which toggle
 * the required flag in the description's ancillary data. A subordinate hook adds the ancillary
 * data's required-message expression to a given layout. Required-state texts are looked up by the
 * layout ID from getMessageLayoutID, which names the layout declared in getStaticMessageScript.
 */
package com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels;

import com.lanrevel.fev.ancillary.atomicfielddata.FevDescriptionAncillaryData;
import com.lanrevel.fev.fevatomic.FevAtomicField;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevDescriptionAtomicFieldPanel extends FevAtomicFieldPanel
{
  /* --------------------------- Constructors --------------------------- */
  public FevDescriptionAtomicFieldPanel(FevClerkedPanel parent, FevDescription stringField)
  {
    super(parent, stringField);

  }

  /* --------------------------------- Models --------------------------------- */
  
  public FevDescription getDescriptionField()
  {
    // Uses getAtomicField rather than getField. A non-description field is reported through
    // Log.fatal, and if that returns, the cast throws ClassCastException.
    FevAtomicField atomicField = getAtomicField();
    
    if (!(atomicField instanceof FevDescription))
    {
      Log.fatal("Expecting FevDescription. Found: %s ", atomicField.getClass());
    }
    return (FevDescription) atomicField;
  }

  public FevDescriptionAncillaryData getFevDescriptionAncillaryData()
  {
    FevDescription description = getDescriptionField();
    return description.getDescriptionAncillaryData();
  }
  
  private boolean canRequiredFlagBeChanged()
  {
    if (getDescriptionField().isNewField())
    {
      return true;
    }
    
    if(getFevDescriptionAncillaryData().isRequired())
    {
      return true;
    }
    
    FevMasterForm controllingMasterForm = getControllingMasterForm();
    if (controllingMasterForm == null)
    {
      return true;
    }
    
    if (controllingMasterForm.getPossiblyVoidedFieldFromForm(
        getFevDescriptionAncillaryData().getLabel()) == null)
    {
      return true;
    }
    
    return false;
  }
          
  /* ----------------------- State scripts and Layout --------------------- */
  private static String LAYOUT_SCRIPT = "^layout:DescriptionAtomicFieldPanel^" +
      "^view:init^\n\n" + 
      
      "\n^group:margin:indent;10^" +
        "^group:title:fontcolor;Create Field Widget Font Color:fontsize;3^" +
          "DESCRIPTION FIELD DESIGNER" +
      "^/group^" + 
      
      "\n\nLabel: ~fieldLabel~\n\n" + 
      
      "Name of visibility block: ^dataEntry:blockName:label^\n" +
      "   Visibility blocks allow blocks of fields to be made visible or invisible as a group.\n" +
      "   Names can be of the form major.minor - only one minor block of the major group will be visible at a time.\n\n" +
      
      "^group:requiredChoiceGroup^" +
        "\nField data: ^choice:required?:Optional;Required^" +
      "^/group^" + 
     
      
      "^/group^" + 
  "^/view^" + 
  "^/layout^";

  private static final String MESSAGE_SCRIPT = 
    "^layout:DescriptionFieldPanelMessages^" +
      "^view:messages^" +
        "^message:requiredState:Required^" +
        "^message:notRequiredState:Optional^" +
      "^/view^" +
    "^/layout^";

  
  
  @Override
  public FevString getLayoutScript()
  {
    // Wraps the shared static script in a new FevString on each call.
    return new FevString(LAYOUT_SCRIPT);
  }

  
  public static FevString getStaticLayoutScript()
  {
    return new FevString(LAYOUT_SCRIPT);
  }
  
  

  


  @Override
  public FevString getProxyFromLayoutableObject(
      FevParseContext parseContext, String proxyName)
  {
    // Proxy names are matched ignoring case and include their tilde delimiters.
    if (proxyName.equalsIgnoreCase("~current required state~"))
    {
      if (getFevDescriptionAncillaryData().isRequired())
      {
        // Looks up the key in the DescriptionFieldPanelMessages layout, so the key must appear in
        // getStaticMessageScript. For a required field this gives the text Required.
        return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "requiredState");
      }
      else
      {
        return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "notRequiredState");
      }
    }
    
    // Any other proxy, such as ~fieldLabel~, falls through to the superclass.
    return super.getProxyFromLayoutableObject(parseContext, proxyName);
  }

  
  @Override
  public boolean getGroupVisibilityFromLayoutableObject(
      FevParseContext parseContext, String groupID)
  {
    // The margin and requiredChoiceGroup groups of the script are always shown; any other group ID
    // is decided by the superclass.
    if (groupID.equalsIgnoreCase("margin"))
    {
      return true;
    }
    else if (groupID.equalsIgnoreCase("requiredChoiceGroup"))
    {
      return true;
    }
    
    return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
  }

  
  
  
  @Override
  public int getChoiceValueFromLayoutableObject(
      FevParseContext parseContext, String stateID)
  {
    // The choice lists Optional;Required, so a required field maps to 1 and an optional one to 0,
    // the zero-based option index.
    if (stateID.equalsIgnoreCase("required?"))
    {
      boolean required = getFevDescriptionAncillaryData().isRequired();
      return required ? 1 : 0;
    }
    else
    {
      Log.fatal("Unknown stateID for getting choice value: %s", 
          stateID);
    }
    
    // Reached only when Log.fatal returns for an unknown state ID; -1 names no option.
    return -1;
  }
  
  
  
  /* ---------------------------- State events ----------------------------- */

  @Override
  public FevEditingMessages handleStateEventChoiceClick(
      FevParseContext parseContext, FevDIState choiceStateObject,
      FevPoint clickedCharacterPoint)
  {
    // The choice ID is not checked, so every click toggles the required flag; required? is the
    // only choice in the script. A click while Optional (0) stores required, and the next layout
    // reads back 1.
    boolean required = getFevDescriptionAncillaryData().isRequired();
    getFevDescriptionAncillaryData().setRequired(!required);
    return FevEditingMessages.NO_MESSAGE;
  }


  
  /* ------------------------- Subordinate data ---------------------------- */

  @Override
  public FevEditingMessages layoutSubordinate(FevDirectLayout layout,
      String subordinateID)
  {
    // Only requiredLayout is recognised. Its content comes from the ancillary data's
    // required-message expression, which adds its state to the layout passed in.
    if (subordinateID.equalsIgnoreCase("requiredLayout"))
    {
      getFevDescriptionAncillaryData().getRequiredMessageTextBlockExpression().
          addStateToLayout(layout);
    }
    else
    {
      Log.fatal("Unknown subordinate ID (%s) to layout.", subordinateID);
    }
    // Both branches return no message, including after Log.fatal for an unknown ID, if that
    // returns.
    return FevEditingMessages.NO_MESSAGE;
  }
  
  
  
  /* -------------------------- Dynamic messages --------------------------- */
  public static FevString getStaticMessageScript()
  {
    // Declares the messages layout that getProxyFromLayoutableObject reads. The requiredState key
    // gives Required and the notRequiredState key gives Optional.
    return new FevString(
        "^layout:DescriptionFieldPanelMessages^" +
          "^view:messages^" +
            "^message:requiredState:Required^" +
            "^message:notRequiredState:Optional^" +
          "^/view^" +
        "^/layout^");
  }
  
  public static String getMessageLayoutID()
  {
    // Must equal the name in the layout header of getStaticMessageScript, so that message lookups
    // address the layout declared there.
    return "DescriptionFieldPanelMessages";
  }
}
