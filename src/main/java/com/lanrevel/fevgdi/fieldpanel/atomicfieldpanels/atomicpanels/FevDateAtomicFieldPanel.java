/*
 * Gives the designer panel for a date field. Its layout script offers a data-entry choice and a
 * visibility-block name. The layout engine calls getChoiceValueFromLayoutableObject to show the
 * current option and handleStateEventChoiceClick to flip it, and both key on the same state IDs.
 * The flags live in the field and its ancillary data, so the panel keeps no state of its own.
 */
package com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.atomicfielddata.FevDateAncillaryData;
import com.lanrevel.fev.fevatomic.FevDateField;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevDateAtomicFieldPanel extends FevAtomicFieldPanel
{
  /* --------------------------- Constructors --------------------------- */
  public FevDateAtomicFieldPanel(FevClerkedPanel parent, FevDateField dateField)
  {
    super(parent, dateField);
  }


  
  /* --------------------------------- Models --------------------------------- */
  public FevDateField getDateField()
  {
    // Narrows the field held by the superclass to FevDateField. A mismatch is reported through
    // Log.fatal, and if that returns, the cast still throws ClassCastException.
    FevField field = getField();
    if (!(field instanceof FevDateField))
    {
      Log.fatal("Expecting FevDateField. Found: %s", field.getClass());
    }
    return (FevDateField) field;
  }



  public FevDateAncillaryData getFevDateAncillaryData()
  {
    FevDateField dateField = getDateField();
    return dateField.getDateAncillaryData();
  }
  

  
  private void setRequired(boolean required)
  {
    getFieldAncillaryData().setRequired(required);
  }
  
  private boolean isRequired()
  {
    return getFevDateAncillaryData().isRequired();
  }
          
  /* ----------------------- State scripts and Layout --------------------- */
  private static String LAYOUT_SCRIPT = "^layout:DateAtomicFieldPanel^" +

  "^view:init^\n\n" + 
      "\n^group:margin:indent;10^" + 
        "^group:title:fontcolor;Create Field Widget Font Color:fontsize;3^" +
          "DATE FIELD DESIGNER" +
        "^/group^" + 
        "\n\n Label: ~fieldLabel~\n" + 
        "\n\n Data entry: ^Choice:allowsDataEntry:Allowed;Not allowed^ \n\n\nName of visibility block: ^dataEntry:blockName:label^\n   " +
        "Visibility blocks allow blocks of fields to be made visible\n     or invisible as a group. Names can be of the form\n     " +
        "major.minor - only one minor block of the major group\n     will be visible at a time." +
      "^/group^" +
  "^/view^" + 
  "^/layout^";
                    
  
  @Override
  public FevString getLayoutScript()
  {
    // Builds a new FevString on each call from the shared static script text.
    return new FevString(LAYOUT_SCRIPT);
  }

  
  public static FevString getStaticLayoutScript()
  {
    // Gives the same script text without needing a panel instance.
    return new FevString(LAYOUT_SCRIPT);
  }
  
  
  

  
  @Override
  public int getChoiceValueFromLayoutableObject(FevParseContext parseContext,
      String stateID)
  {
    // State IDs are compared case-sensitively here, so they must match the script text exactly.
    if (stateID.equals("SetRequiredFlag"))
    {
      return (isRequired()) ? 0 : 1;
    }
    else if (stateID.equals("allowsDataEntry"))
    {
      // Choice values are zero-based over the script's semicolon list. An allowed flag gives 0,
      // shown as Allowed, the first option of allowsDataEntry; a disallowed flag gives 1, Not
      // allowed.
      return (getDateField().getAncillaryDataEntryAllowedFlag()) ? 0 : 1;
    }
    else
    {
      Log.fatal("Invalid state id %s for getting choice value for " + 
      "date data component", stateID);
    }
    // Reached only when Log.fatal returns for an unknown state ID.
    return 0;
  }

  /* ---------------------------- State events ----------------------------- */

  @Override
  public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext,
      FevDIState choiceStateObject, FevPoint clickedCharacterPoint)
  {
    if (choiceStateObject.getID().equals("SetRequiredFlag"))
    {
      // Toggles rather than reading the clicked option, since a two-option choice has only one
      // other state. The next layout reads the new value back through
      // getChoiceValueFromLayoutableObject.
      setRequired(!isRequired());
      return FevEditingMessages.NO_MESSAGE;
    }
    else if (choiceStateObject.getID().equals("allowsDataEntry"))
    {
      // Reads and writes the same flag on the field, so a click while Allowed (0) leaves it Not
      // allowed (1).
      getDateField().setAncillaryDataEntryAllowedFlag(
          !getDateField().getAncillaryDataEntryAllowedFlag());
      return FevEditingMessages.NO_MESSAGE;
    }
    else
    {
      Log.fatal("Unknown choice state (%s) signalling change in date " + 
      "data component", choiceStateObject.getID());
    }
    
    return FevEditingMessages.NO_MESSAGE;
  }

  
  @Override
  public FevString getProxyFromLayoutableObject(FevParseContext parseContext,
      String proxyName)
  {
    // Adds no date-specific proxies, so ~fieldLabel~ in the script is left to the superclass.
    return super.getProxyFromLayoutableObject(parseContext, proxyName);
  }
}
