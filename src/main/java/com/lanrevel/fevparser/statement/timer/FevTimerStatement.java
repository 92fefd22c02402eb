/*
 * A script statement that starts or stops a named data-entry timer, and also acts as its own
 * editor and stream record. On start, execute builds a FevDataEntryTimerController for the chosen
 * time field and registers it with the top-level form's panel. On stop, it deregisters by the same
 * ID, built from the form type, form code, subform field path (if any) and timer name, so a start
 * and stop with the same name in the same form context pair up. The layout script ties the name
 * entry, the start/stop choice and the field chooser to the handler methods by their string IDs.
 * Missing-name and missing-field errors are kept in step with edits by handleMessages.
 */
package com.lanrevel.fevparser.statement.timer;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.fixed.FevLabelEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.quantity.FevQuantity;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fev.fevforms.FevDataEntrySubForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.formpanel.FevTopLevelDataEntryFormPanel;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFieldChooserState;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.statement.FevStatement;
import com.lanrevel.fevparser.statement.FevStatementElement;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.object.FevStringable;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

//=================================================================================================
public class FevTimerStatement extends FevStatement {
//=====================================================================
private static final byte CURRENT_VERSION           = 0x00;   

/**
 * Operation codes double as choice indices for "Start timer;Stop timer" in the layout and are
 * written to the stream as ints, so their values and order must stay fixed.
 */
private static final int  OPERATION_START           = 0x00;
private static final int  OPERATION_STOP            = 0x01;    
/**
 * Upper bound used when the choice click cycles the operation back to start.
 */
private static final int  MAX_OPERATION             = OPERATION_STOP;    


private int               operationType             = OPERATION_START;
    
/**
 * Starts empty, so handleMessages reports a missing timer name until one is typed.
 */
private FevStatefulText   timerName                 = new FevStatefulText(FevString.EMPTY, 0);
/**
 * The field that receives elapsed time; its master-form path is what the controller resolves on
 * each tick.
 */
private FevFieldExpression targetField              = new FevFieldExpression(this);

/**
 * Set only by handleFieldSelectedClick, and only when the selection points to a field; other
 * selections leave the last one in place.
 */
private FevMasterFormFieldPath         previousFieldChooserMasterFormFieldPath;

//--------------------
//  v Layouts v
//--------------------
//----------------------------------------------------------------------------------------------------------------------
private static final String LAYOUT_SCRIPT =

	"^layout:TimerStatement^" +
	
    "^view:init^" +
    
    "^group:marginGroup:indent;4:backgroundColor;transparent^" +
    " Timer Name:  ^dataEntry:timerName:label^ \n" +
    "^choice:changeOperation:Start timer;Stop timer^\n" +
    "\n\n" +     
    "Add elapsed time to the field:  " +
    "^fieldChooser:targetField:form only:Enter field to be updated with time.^" +
    "^/group^" +
	   
	"^/view^" +
	
	"^/layout^";

//---------------------------------------------------------------------------------------------------
//  ^ End of Layouts ^
//=======================================================================================================================	

public FevTimerStatement(FevStatementElement parentStatementElement)
{
super(parentStatementElement);
//--------------------------
handle = 20025;
//------------------------------
setVersion(CURRENT_VERSION);
} // end of constructor

/**
 * No stored form versions to adjust.
 */
@Override
public void fixMasterFormVersions(long masterFormDBVersion)
{
} // end of fixMasterFormVersions

/**
 * The statement reports no dependency on any form field, and correspondingly no dependency trace
 * info below.
 */
public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState)
{
return false;
}
public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState)
{
return null;
}

/**
 * Dispatches on the stored operation; any value outside 0 and 1 goes to Log.fatal.
 */
public void execute(FevExecutionContext executionContext)
{
switch(operationType)
	{
	case OPERATION_START:
		startTimer(executionContext);
	break;
	
	case OPERATION_STOP:
		stopTimer(executionContext);
	break;
	
	default:
		Log.fatal("Unknown operation type: %d", operationType);
	} // end of switch
} // end of execute
    
private void startTimer(FevExecutionContext executionContext)
{
// Timers are registered on the top-level form's panel even when the statement runs in a subform,
// so every timer of a record lives in one panel.
FevTopLevelDataEntryForm topLevelDataEntryForm = (FevTopLevelDataEntryForm) executionContext.getContextForm().getContainingDataEntryTopFormForm();						
FevDataEntryForm dataEntryForm = executionContext.getContextForm();
FevTopLevelDataEntryFormPanel topLevelDataEntryFormPanel = topLevelDataEntryForm.getDataEntryFormPanel();
// Same ID that stopTimer computes, which is what lets a stop find this controller.
FevString dataEntryTimerUniqueID = getTimerID(executionContext);
FevDataEntryTimerController dataEntryTimerController = new FevDataEntryTimerController(dataEntryForm, dataEntryTimerUniqueID, targetField.getMasterFormFieldPath());    
topLevelDataEntryFormPanel.registerDataEntryTimerController(dataEntryTimerController);   	
} // end of startTimer		

/**
 * Builds the ID from the timer name's current text.
 */
private FevString getTimerID(FevExecutionContext executionContext)
{
FevString timerNameString = timerName.toFevString();
return getTimerID(executionContext, timerNameString);   
} // end of getTimerID
    
private FevString getTimerID(FevExecutionContext executionContext, FevString timerNameString)
{
FevDataEntryForm dataEntryForm = executionContext.getContextForm();
// For a top-level form the ID is "DataEntryTimer^" followed by form type, form code and timer
// name, each pair separated by FevChar.CARET.
if (dataEntryForm.isTopLevel())
   {
   FevTopLevelDataEntryForm topLevelDataEntryForm = (FevTopLevelDataEntryForm) dataEntryForm;
   return new FevString("DataEntryTimer^").concat(topLevelDataEntryForm.getFormType()).concat(FevChar.CARET).concat(topLevelDataEntryForm.getFormCode()).concat(FevChar.CARET).concat(timerNameString);
   } // end of if topLevel
else
   {
   // For a subform the field path is inserted before the name, so the same timer name in different
   // subform instances yields different IDs.
   FevDataEntrySubForm dataEntrySubForm = (FevDataEntrySubForm) dataEntryForm;
   FevFieldPath fieldPath = dataEntrySubForm.getFieldPath();
   FevTopLevelDataEntryForm topLevelDataEntryForm = (FevTopLevelDataEntryForm) dataEntrySubForm.getContainingDataEntryTopFormForm();
   return new FevString("DataEntryTimer^").concat(topLevelDataEntryForm.getFormType()).concat(FevChar.CARET).concat(topLevelDataEntryForm.getFormCode()).concat(FevChar.CARET).concat(new FevStringable[]{fieldPath}).concat(FevChar.CARET).concat(timerNameString);       
   } // end of else subForm
} // end of getTimerID

/**
 * Deregisters by ID alone; it creates nothing, so a stop only affects a timer started under the
 * same form context and name.
 */
private void stopTimer(FevExecutionContext executionContext)
{
FevTopLevelDataEntryForm topLevelDataEntryForm = (FevTopLevelDataEntryForm) executionContext.getContextForm().getContainingDataEntryTopFormForm();						
FevTopLevelDataEntryFormPanel topLevelDataEntryFormPanel = topLevelDataEntryForm.getDataEntryFormPanel();
FevString dataEntryTimerUniqueID = getTimerID(executionContext);
topLevelDataEntryFormPanel.deRegisterDataEntryTimerController(dataEntryTimerUniqueID);
} // end of stopTimer

private boolean isDuplicateTimerName(FevStatefulText statefulText)
{
return false;
//TODO: Need to fix this we can keep a record of the timer IDs and if the name is in there it is duplicated.
} // end of isDuplicateTimerName

// FevParseElement methods

public FevTimerStatement copy(FevParseElement parentParseElement)
{
// The copy is created under the given parent, then takes this statement's data.
FevTimerStatement copy = new FevTimerStatement((FevStatementElement) parentParseElement);
copy.copyData(this);
return copy;
}

private void copyData(FevTimerStatement source)
{
super.copyData(source);
//--------------------
operationType = source.operationType;
timerName = source.timerName.copy();
// The field expression is copied with the new statement as its owner, not shared with the source.
targetField = source.targetField.copy(this);
} // end of copyData

/**
 * Field order here must match readStatementData_V0: operation, name text, then the possibly-null
 * field expression, framed by handle markers.
 */
public void writeStatementData(FevOutputStream outputStream) throws FevStreamException
{
outputStream.writeHandleStartMarker(handle);
outputStream.writeInt(operationType);
// Only the name's text is stored; its other state is rebuilt on read.
outputStream.writeFevString(timerName.getText());
outputStream.writePossiblyNullFieldExpression(targetField);
//----------------------------------------------------------------
outputStream.writeHandleEndMarker(handle);
//----------------------------------------
} // end of writeStatementData

/**
 * Picks a reader by the stored version, then marks the statement as current so later writes use
 * the current format.
 */
public void readStatementData(FevInputStream inputStream) throws FevStreamException
{
switch(getVersion())
 	{					
 	case CURRENT_VERSION:
                readStatementData_V0(inputStream);
        break;
         
        default:
        	Log.fatal("Unknown version for FevSetFormPropertiesStatement: %d", getVersion());
        } // end of switch

//--------------------------------
setVersion(CURRENT_VERSION);
//----------------------------------
} // end of readStatementData

/**
 * Reads in the order writeStatementData writes, checking the handle markers at both ends.
 */
public void readStatementData_V0(FevInputStream inputStream) throws FevStreamException
{
inputStream.readHandleStartMarker(handle);
operationType = inputStream.readInt();
FevString timerName_Text = FevString.constructFevStringFromInputStream(inputStream);
// Rebuilt with the same second argument 0 as the field initializer.
timerName = new FevStatefulText(timerName_Text, 0);
targetField = inputStream.readPossiblyNullFieldExpression(this);
inputStream.readHandleEndMarker(handle);
} // end of readStatementData_V0

/**
 * The IDs in LAYOUT_SCRIPT (marginGroup, timerName, changeOperation, targetField) are the strings
 * the handler methods below compare against.
 */
public static FevString getStaticLayoutScript() { return new FevString(LAYOUT_SCRIPT); }

public FevString getLayoutScript()
{
return new FevString(LAYOUT_SCRIPT);
}

// Group display methods

public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String layoutableObjectGroupID)
{
// The margin group is always shown; any other group is left to the superclass.
if (layoutableObjectGroupID.equalsIgnoreCase("marginGroup"))
    {
    return true;
    }

return super.getGroupVisibilityFromLayoutableObject(parseContext, layoutableObjectGroupID);
}


// FevDIChoiceState methods:

public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String choiceStateID)
{
// The operation code is returned as the selected choice index.
if (choiceStateID.equalsIgnoreCase("changeOperation"))
    {
    return operationType;
    }

Log.fatal("Unknown stateID: %s", choiceStateID);
return -1;
}

public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint)
{
String stateID = choiceStateObject.getID();

// Each click moves to the next operation and wraps past MAX_OPERATION, so 0 → 1 → 0.
if (stateID.equalsIgnoreCase("changeOperation"))
    {
    // Switch to next choice: -------------------
    operationType ++;
    if (operationType > MAX_OPERATION)operationType = OPERATION_START;
    }
else
    {
    Log.fatal("Unknown stateID: %s", stateID);
    }

return FevEditingMessages.NO_MESSAGE;
}

// FevDIDataEntryState methods

public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String textStateID)
{
// Returns the live object, so edits made through it change this statement's name directly.
if (textStateID.equalsIgnoreCase("timerName"))return timerName;       

Log.fatal("Unrecognized state ID In FevAdminOperationSaveRestore : %s", textStateID);
return null;
	
} // end of getStatefulTextFromLayoutableObject 


/**
 * Accepts the new name text unless the duplicate check flags it, then recomputes the error
 * messages.
 */
public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext, FevDIDataEntryState dataEntryStateObject, FevStatefulText statefulText)
{
FevEditingMessages editingMessages = FevEditingMessages.NO_MESSAGE;
String stateID = dataEntryStateObject.getID();

if (stateID.equalsIgnoreCase("timerName"))
    {
    // Check for duplicate name
    if (isDuplicateTimerName(statefulText))
        {
        editingMessages = new FevEditingMessages(getMessageLayoutID(), "duplicateTimerName");
        }
	else
	    {
	    timerName = statefulText;
	    }

    // Called after the assignment so the missing-name message reflects the new text.
    handleMessages();	
    return editingMessages;
    }
else
    {
    Log.fatal("Unknown data entry state ID: %s", dataEntryStateObject.getID());
    }

return null;
}

public FevEditSpec getEditSpecFromLayoutableObject(FevParseContext parseContext, String editStateID)
{
if (editStateID.equalsIgnoreCase("timerName"))
    {
    // No relations between any names are important so just return a LabelEditSpec: ---------------								
    return new FevLabelEditSpec();
    }
else
   {
   Log.fatal("Unknown data entry state ID: %s", editStateID);
   }

return null;
}

// FevDIFieldChooser methods

public boolean isFieldAppropriateForChoosing(FevParseContext parseContext, FevField field, String fieldChooserStateID)
{
// Only non-voided quantity fields with unit dimension 4 are offered, the same dimension
// FevDataEntryTimerController requires at each tick.
if (fieldChooserStateID.equalsIgnoreCase("targetField"))
    {
    if (field.isVoided())return false;
    //-------------------------------------
    if (field.isQuantity())
      {
      FevQuantity quantity = (FevQuantity) field;
      	       
	  if (quantity.getUnitDimension() == 4)return true;   // time dimension
	  //-------------------------------------------------------------------
	  return false;    
      }
    else  // Not a field of interest: ------------------
	   return false;  	
    }
else
   Log.fatal("Unknown field chooser state ID: %s", fieldChooserStateID);

return false;
}

public FevMasterFormFieldPath getCurrentMasterFormFieldPath(FevParseContext parseContext, String fieldChooserID)
{
if (fieldChooserID.equalsIgnoreCase("targetField"))
  {
  // Gives the chooser the currently stored target so it can show the existing selection.
  return targetField.getMasterFormFieldPath();
  } // end of if targetField
else
  Log.fatal("Unknown field chooser state ID: %s", fieldChooserID);

return null;	
}

public FevEditingMessages handleFieldSelectedClick(FevParseContext parseContext, FevDIFieldChooserState fieldChooserStateObject, FevMasterFormFieldPath  fieldMasterFormFieldPath)
{
String fieldChooserStateID = fieldChooserStateObject.getID();

if (fieldChooserStateID.equalsIgnoreCase("targetField"))
   {
   if (fieldMasterFormFieldPath.isPointingToAField())previousFieldChooserMasterFormFieldPath = fieldMasterFormFieldPath;
   // The path is stored even when it does not point to a field; handleMessages then raises the
   // missing-field error.
   targetField.setMasterFormFieldPath(fieldMasterFormFieldPath);
   //-----------------------------------------------------------
   handleMessages();
   return FevEditingMessages.NO_MESSAGE;
   }
else
   Log.fatal("Unknown field chooser state ID: %s", fieldChooserStateID);

return null;	
} // end of handleFieldSelectedClick


/**
 * Messages are shown only while editing: turning editing off clears them, turning it on recomputes
 * them. The transitions are detected by comparing with isBeingEdited() before the superclass call.
 */
public void setBeingEdited(boolean beingEdited, FevDBState dbState)
{
if (!beingEdited && isBeingEdited())                // If beingEdited has been turned off
       {
       removeAllMessages();  
       }
  else
       {
       if (beingEdited && !isBeingEdited())
           {
           handleMessages();         
           }        
        } // end of else beingEdited has been turned on
//-------------------------------------------------------------
super.setBeingEdited(beingEdited, dbState);
} // end of setBeingEdited

/**
 * Clears both messages first so only the conditions that still hold are reposted.
 */
private void handleMessages()
{
removeAllMessages();
//--------------------------------
if (timerName.isEmpty())setTimerNameMustBeEnteredMessage();
if (!targetField.isPointingToAField())setTargetFieldMustBeEnteredMessage();
} // end of handleMessages

/**
 * Uses the same two conditions as handleMessages: a non-empty name and a target that points to a
 * field.
 */
public boolean isCompletelyDefined(FevDBState dbState)
{
if (timerName.isEmpty())   return false;
if (!targetField.isPointingToAField())  return false;
//---------------------------------------------------
return true;
}
	
private void removeAllMessages()
{
removeTimerNameMustBeEnteredMessage();
removeTargetFieldMustBeEnteredMessage();
} // end of removeAllMessages

private void setTimerNameMustBeEnteredMessage()
{
// Offsets 1 and 2 from the statement's unique message ID keep the two errors separate, so each can
// be set and removed on its own.
setErrorMessageAgainstField(getMessageLayoutID(), "timerNameMustBeEntered", 1+getUniqueErrorMessageID());
}
private void removeTimerNameMustBeEnteredMessage()
{
removeErrorMessageFromField(1+getUniqueErrorMessageID());
}

private void setTargetFieldMustBeEnteredMessage()
{
setErrorMessageAgainstField(getMessageLayoutID(), "targetFieldMustBeEntered", 2+getUniqueErrorMessageID());
}
private void removeTargetFieldMustBeEnteredMessage()
{
removeErrorMessageFromField(2+getUniqueErrorMessageID());
}

//****************************
//* Error message IDs:********
//****************************
   private static final int       ERROR_TIMER_NAME_NOT_ENTERED = 1;
   /**
    * These equal the offsets 1 and 2 used in the set/remove methods above.
    */
   private static final int       ERROR_TARGET_FIELD_NOT_ENTERED = 2;


//----------------------------------------------------------------------------------------------
private static final String MESSAGE_SCRIPT =

			     
	"^layout:TimerStatementMessages^" +
	
	"^view:messages^" +
	
	"^message:TimerStatementDescription:Starts or stops a timer.^" +
	
	"^message:duplicateTimerName:The timer name is already used on this form.^" +

	"^message:timerNameMustBeEntered:The timer name must be entered.^" + 
	"^message:targetFieldMustBeEntered:The target field must be entered.^" + 
	    
	"^/view^" +
	
	"^/layout^";
	    
	//======================================================================================
	
public static FevString getStaticMessageScript()   { return new FevString(MESSAGE_SCRIPT); }

/**
 * Must match the "^layout:" name in MESSAGE_SCRIPT, since message text is looked up by this ID.
 */
public static String getMessageLayoutID() { return "TimerStatementMessages"; }

public FevString getStatementDescription()
{
return getStaticStatementDescription();
}

public static FevString getStaticStatementDescription()
{
// Fetches the description text registered under this statement's message layout.
return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "TimerStatementDescription");
} // end of getStaticStatementDescription

} // end of class FevTimerStatement
