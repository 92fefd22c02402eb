/*
 * Supplies the designer panel for a reference-to-form field. Its layout script offers a label, a
 * visibility-block name and three two-option choices: required, data entry allowed, and
 * informational strength. The required choice sits in a group shown only when
 * canRequiredFlagBeChanged allows it, which consults the same-labelled field in the controlling
 * master form. The layout engine reads choices and proxies from the panel and reports clicks,
 * which toggle flags on the field or its ancillary data. The panel also moves its reference
 * component into display state along with its own state changes.
 */
package com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.atomicfielddata.FevFormRefAncillaryData;
import com.lanrevel.fev.ancillary.component.data.FevFormRefDataComponentData;
import com.lanrevel.fev.fevatomic.reference.FevFormRef;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevFormRefAtomicFieldPanel extends FevAtomicFieldPanel
{
  public FevFormRefAtomicFieldPanel(FevClerkedPanel parent, 
      FevFormRef formRef)
  {
    super(parent, formRef);
  }

  
  /* -------------------------------- Model ---------------------------------*/
  public FevFormRef getFevFormRef()
  {
    // Narrows the superclass field to FevFormRef. A mismatch goes to Log.fatal, and if that
    // returns, the cast throws ClassCastException.
    FevField field = getField();
    if (!(field instanceof FevFormRef))
    {
      Log.fatal("FevFormRefAtomicFieldPanel does not have a " + 
          "FevFormRef field. It has: %s", field.getClass());
    }
    return (FevFormRef) field;
  }
  
  
  public FevFormRefAncillaryData getFevFormRefAncillaryData()
  {
    // Both ancillary accessors go through getFevFormRef, so each inherits its type check.
    return getFevFormRef().getFormRefAncillaryData();
  }

  
  public FevFormRefDataComponentData getFormRefDataComponentData()
  {
    return getFevFormRefAncillaryData().getFormRefDataComponentData();
  }
  
  
  /* --------------------------------- Views ---------------------------------*/


  @Override
  public void enterDisplayState(int previousState)
  {
    // The panel's own state changes first, then the reference component follows with the same
    // previous state.
    super.enterDisplayState(previousState);
    
    getReferenceComponent().enterDisplayState(previousState);
  }

  @Override
  public void enterDataEntryState(int previousState)
  {
    super.enterDataEntryState(previousState);
    
    getReferenceComponent().enterDisplayState(previousState);
  }


  @Override
  public void enterDataEntryNoFocusState(int previousState)
  {
    super.enterDataEntryNoFocusState(previousState);
    
    getReferenceComponent().enterDisplayState(previousState);
  }


  /* ========================== Layout scripts ================================*/
  private boolean canRequiredFlagBeChanged()
  {
    // Decides whether the required choice is offered. It is offered for a new field, when there is
    // no controlling master form, when the master form has no field with this label, or when that
    // master field is itself required. Only an existing field whose master counterpart is optional
    // gets false, which hides requiredGroup.
    if (getFevFormRef().isNewField())
    {
      return true;
    }
    
    FevMasterForm controllingMasterForm = getControllingMasterForm();
    if (controllingMasterForm == null)
    {
      return true;
    }
    
    FevField correspondingField = controllingMasterForm.
      getPossiblyNullOrVoidedFieldFromForm(
        getFevFormRefAncillaryData().getLabel());
    if (correspondingField == null)
    {
      return true;
    }
    
    // Assumes the master form's same-labelled field is also a FevFormRef; any other type makes
    // this cast throw ClassCastException.
    FevFormRef correspondingFormRef = (FevFormRef) correspondingField;
    if (correspondingFormRef.getFormRefAncillaryData().isRequired())
    {
      return true;
    }
    
    return false;
  }
          
  /* ----------------------- State scripts and Layout --------------------- */
  private static String LAYOUT_SCRIPT = "^layout:FormRefAtomicFieldPanel^" +
  "^view:init^\n\n" + 
      "\n^group:margin:indent;10^" + 
        "^group:title:fontcolor;Create Field Widget Font Color:fontsize;3^REFERENCE FIELD DESIGNER^/group^" + 
  "\n\n Label: ~fieldLabel~\n" +
  "\nName of visibility block: ^dataEntry:blockName:label^\n" +
  "   Visibility blocks allow blocks of fields to be made visible or invisible as a group.\n" + 
  "   Names can be of the form major.minor - only one minor block of the major group will be visible at a time." +
  "^group:requiredGroup^" +
  "\n\n\n Field data: ^choice:required?:Required;Optional^" +
  "^/group^" +
  "\n Data entry: ^Choice:allowsDataEntry:Allowed;Not allowed^" +
  "\n Strength  : ^Choice:informational:Regular reference;Informational only^ \n" +
  "^/group^" +
  "^/view^" + 
  "^/layout^";

  private static final String MESSAGE_SCRIPT = 
    "^layout:FormRefAtomicFieldPanelMessages^" +
      "^view:messages^" +
        "^message:invalidReference:No such ~formNameOfReferencedDataEntryForm~ [~codeOfReferencedDataEntryForm~]^" + 
        "^message:referenceToDeactivatedForm: [~codeOfReferencedDataEntryForm~] is deactivated.^ " +
        "^message:referenceToFormNotInList: [~codeOfReferencedDataEntryForm~] is not in the selection list.^ " +

        "^message:requiredState:required^" +
        "^message:notRequiredState:optional^" +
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
  public boolean getGroupVisibilityFromLayoutableObject(
      FevParseContext parseContext, String groupID)
  {
    // requiredGroup wraps the Field data choice, so that choice disappears when
    // canRequiredFlagBeChanged returns false. Other groups are decided by the superclass.
    if (groupID.equalsIgnoreCase("requiredGroup"))
    {
      return canRequiredFlagBeChanged();
    }
    else
    {
      return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
    }
  }
  
  
  @Override
  public int getChoiceValueFromLayoutableObject(FevParseContext parseContext,
      String stateID)
  {
    // Only required? is matched ignoring case; allowsDataEntry and informational must match
    // exactly.
    if (stateID.equalsIgnoreCase("required?"))
    {
      // This script lists Required;Optional, so a required field maps to 0 and an optional one to
      // 1.
      return getFieldAncillaryData().isRequired() ? 0 : 1;
    }
    else if (stateID.equals("allowsDataEntry"))
    {
      // Allowed is the first option of allowsDataEntry, so an allowed flag gives 0.
      return (getFevFormRef().getAncillaryDataEntryAllowedFlag()) ? 0 : 1;
    }
    else if (stateID.equals("informational"))
    {
      // Informational only is the second option, so true gives 1 and false gives 0, shown as
      // Regular reference.
      return (getFevFormRefAncillaryData().isInformational()) ? 1 : 0;
    }
    else
    {
      Log.fatal("Unrecognized choice ID: %s. In class: %s", 
          stateID, getClassName());
      // Reached after Log.fatal for an unknown ID, if that returns; -1 names no option.
      return -1;
    }
  }
  
  
  /* ---------------------------- State events ----------------------------- */

  @Override
  public FevEditingMessages handleStateEventChoiceClick(
      FevParseContext parseContext, FevDIState choiceStateObject,
      FevPoint clickedCharacterPoint)
  {
    if (choiceStateObject.getID().equalsIgnoreCase("required?"))
    {
      // Toggles required in the generic ancillary data that getChoiceValueFromLayoutableObject
      // also reads, so from Optional (1) a click makes it Required (0). This branch then falls
      // through to the shared return below.
      boolean required = getFieldAncillaryData().isRequired();
      getFieldAncillaryData().setRequired(!required);
    }
    else if (choiceStateObject.getID().equals("allowsDataEntry"))
    {
      // Flips the field's data-entry flag, so a click while Allowed (0) leaves it Not allowed (1).
      getFevFormRef().setAncillaryDataEntryAllowedFlag(
          !getFevFormRef().getAncillaryDataEntryAllowedFlag());
      return FevEditingMessages.NO_MESSAGE;
    }
    else if (choiceStateObject.getID().equals("informational"))
    {
      // Flips the informational flag kept in the form-reference ancillary data.
      getFevFormRefAncillaryData().setInformational(
          !getFevFormRefAncillaryData().isInformational());
      return FevEditingMessages.NO_MESSAGE;
    }
    else
    {
      Log.fatal("Unknown choice state id: %s", choiceStateObject.getID());
    }
    return FevEditingMessages.NO_MESSAGE;
  }


  /* ------------------------------ Proxies ------------------------------- */

  @Override
  public FevString getProxyFromLayoutableObject(
      FevParseContext parseContext, String proxyName)
  {
    // These two proxies fill the referenced form's name and code placeholders used in the message
    // texts, taking both values from the field.
    if (proxyName.equalsIgnoreCase("~formNameOfReferencedDataEntryForm~"))
    {
      return getFevFormRef().getFormNameOfReferencedDataEntryForm();
    }
    else if (proxyName.equalsIgnoreCase("~codeOfReferencedDataEntryForm~"))
    {
      return getFevFormRef().getCodeOfReferencedDataEntryForm();
    }
    else if (proxyName.equalsIgnoreCase("~current required state~"))
    {
      // Reads the same required flag as the choice. The text comes from the
      // FormRefAtomicFieldPanelMessages layout and is either required or optional.
      if (getFieldAncillaryData().isRequired())
      {
        return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "requiredState");
      }
      else
      {
        return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "notRequiredState");
      }
    }
    
    // Other proxies, such as ~fieldLabel~, fall through to the superclass.
    return super.getProxyFromLayoutableObject(parseContext, proxyName);
  }


  /* ------------------------- Dynamic messages --------------------------- */
  public static FevString getStaticMessageScript()
  {
    // Declares the messages for reference problems and required state. The tilde placeholders
    // inside them are proxy names that getProxyFromLayoutableObject answers.
    return new FevString(
        "^layout:FormRefAtomicFieldPanelMessages^" +
          "^view:messages^" +
          "^message:invalidReference:No such ~formNameOfReferencedDataEntryForm~ [~codeOfReferencedDataEntryForm~]^" + 
          "^message:referenceToDeactivatedForm: [~codeOfReferencedDataEntryForm~] is deactivated.^ " +
          "^message:referenceToFormNotInList: [~codeOfReferencedDataEntryForm~] is not in the selection list.^ " +

          "^message:requiredState:required^" +
          "^message:notRequiredState:optional^" +
          "^/view^" +
        "^/layout^");
  }
  
  public static String getMessageLayoutID()
  {
    // Names the layout declared by getStaticMessageScript; getProxyFromLayoutableObject uses it to
    // look up the required-state texts.
    return "FormRefAtomicFieldPanelMessages";
  }
}
