/*
 * Posts a command event to the form-processing clerk when run, and otherwise only carries one
 * flag. execute walks from the context form up to its containing top form, then to that form's
 * panel and its clerk, and hands the clerk a new COMMAND_POST event. The flag is saved and loaded
 * between handle markers, copied by copy, shown as choice value 0 or 1 for
 * "hideFormSetButtonChoice", and flipped when that choice is clicked. The layout and message
 * scripts are fixed strings, and the description text is looked up from the message script by
 * layout ID and message key.
 */
package com.lanrevel.fevparser.statement;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;

public class FevFileFormStatement extends FevStatement {
    
    /**
     * Starts false. Clicks on the "hideFormSetButtonChoice" choice flip it, and it is stored
     * between the handle markers, so it survives a save and a reload.
     */
    private boolean unusedBoolean;

//-----------------------------------------------------------------------------------------------
//>>Version Management    
    private static final byte CURRENT_VERSION = 0;
 //<<Version Management   
//-----------------------------------------------------------------------------------------------
//>>Object Management    
    public FevFileFormStatement(FevStatementElement parentStatementElement) { 
        super(parentStatementElement); 
        unusedBoolean = false;
        // Passed to the start and end marker calls in both write and read, so a stream written by
        // this class is only read back by a reader expecting the same handle.
        handle = 20021; 
        setVersion(CURRENT_VERSION);
    } 
//<<Object Management
//----------------------------------------------------------------------------------------------------    
//>> General Parse Methods 
//-----------------------------------------------------------------------------------------------    

    @Override
    public void fixMasterFormVersions(long masterFormDBVersion) {
    }
    
    /**
     * No form field affects this statement, so dependency checks never report it.
     */
    @Override
    public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState) {
        return false;
    }

    /**
     * Returns null to match isDependentOn always answering false.
     */
    @Override
    public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState) {
        return null;
    }

    @Override
    public void execute(FevExecutionContext executionContext) {
        // The context form must sit inside a top form that has a data entry panel, because each
        // getter in the chain below is used without a null check.
        FevDataEntryForm dataEntryForm = executionContext.getContextForm();
        FevClerk clerk = dataEntryForm.getContainingDataEntryTopFormForm().getDataEntryFormPanel().getFevClerk();
        FevCommandEvent fevCommandEvent =  new FevCommandEvent(FevEvent.COMMAND_POST);
        // The clerk does the actual posting. This statement only builds the event and adds no data
        // of its own to it.
        clerk.processEvent(fevCommandEvent);
    }

    @Override
    public FevFileFormStatement copy(FevParseElement parentParseElement) {
        // The parent must be a FevStatementElement, or the cast throws ClassCastException.
        FevFileFormStatement newFileFormStatement = new FevFileFormStatement((FevStatementElement)parentParseElement);
        newFileFormStatement.copyData(this);
        return newFileFormStatement;
    }

    private void copyData(FevFileFormStatement copyFromFileFormStatement) {
        // Copies the inherited state first, then the one field this class adds.
        super.copyData(copyFromFileFormStatement);
        unusedBoolean = copyFromFileFormStatement.unusedBoolean;
    }

//<<General Parse Methods
//---------------------------------------------------------------------------------------------------- 
//>> writeStatementData    
    @Override
    public void writeStatementData(FevOutputStream outputStream) throws FevStreamException{
        outputStream.writeHandleStartMarker(handle);
        
        // Written between the markers. readStatementData must read fields in this same order.
        outputStream.writeBoolean(unusedBoolean);
        
        outputStream.writeHandleEndMarker(handle);
    }    
//<< writeStatementData
//>> readStatementData    
    @Override
    public void readStatementData(FevInputStream inputStream) throws FevStreamException{
        inputStream.readHandleStartMarker(handle);
        
        // Must mirror writeStatementData: start marker, boolean, end marker.
        unusedBoolean = inputStream.readBoolean();
        
        inputStream.readHandleEndMarker(handle);
    }
//<< readStatementData    
//-----------------------------------------------------------------------------------------------
//>> Layout Script     
    private static final String LAYOUT_SCRIPT = "^layout:FileFormStatement^"
          + "^view:init^"
          + "^group:marginGroup:indent;4:backgroundColor;transparent^"
          + "\n"
          + "\n File the form. "
          + "\n"
          + "\n^/group^"
          + "^/view^"
          + "^/layout^";
    
    /**
     * Returns a new FevString on each call, so callers never share one instance.
     */
    public static FevString getStaticLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }
        
    @Override
    public FevString getLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }
//<< Layout Script    
//-----------------------------------------------------------------------------------------------    
//>>State Objects

    @Override
    public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
 
        // Matched case-insensitively. A true flag gives choice 0 and a false flag gives 1; any
        // other ID is left to the superclass.
        if (stateID.equalsIgnoreCase("hideFormSetButtonChoice")) {
            return (unusedBoolean)? 0 : 1;

        } else
            return super.getChoiceValueFromLayoutableObject(parseContext, stateID);
    }
        
    @Override 
    public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint) {
        String stateID = choiceStateObject.getID();
  
        if (stateID.equalsIgnoreCase("hideFormSetButtonChoice")){
            // Each click flips the flag. Clicks on other choices change nothing, but they still
            // return NO_MESSAGE.
            unusedBoolean = !unusedBoolean;
        }
            
        return FevEditingMessages.NO_MESSAGE;
    }
    
//<<State Objects
//-----------------------------------------------------------------------------------------------    
//>> Edit Functions      
    
    @Override
    public void setBeingEdited(boolean state, FevDBState dbState) {
        // Both branches are empty, so the state change is passed on to the superclass whether or
        // not it differs from the current one.
        boolean isBeingEdited = isBeingEdited();
        if (state != isBeingEdited) {
       
            if(state== true) {
                // Start editing

            } else {
               // Stop editing  
  
            }
        } 
        super.setBeingEdited(state, dbState);
    }

//<< Edit Functions         
//=======================================================================================================
//>>Message Script   
   
    private static final String MESSAGE_SCRIPT = "^layout:FileFormStatementMessages^"
            + "^view:messages^"
            + "^message:FileFormStatementDescription:File this form.^"
            + "^/view^"
            + "^/layout^";

    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }

    /**
     * Must equal the layout name in MESSAGE_SCRIPT, because getStaticStatementDescription finds
     * the message by this ID.
     */
    public static String getMessageLayoutID() {
        return "FileFormStatementMessages";
    }

//<<Message Script 
//=======================================================================================================
//>>Description Text     
    @Override
    public FevString getStatementDescription() {
        return getStaticStatementDescription();
    }

    public static FevString getStaticStatementDescription() {
        // The key must match the message tag in MESSAGE_SCRIPT, which yields the text "File this
        // form.".
        return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "FileFormStatementDescription");
    }

//<<Description Text 
//=======================================================================================================  
}
