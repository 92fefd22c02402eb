/*
 * Groups child states into one view. Children are appended with addState and laid out by
 * specializedAddToLayout in that same order, and the same list is searched for message states by
 * their type code. Parsing the unit sets at most one of two flags, doNotTranslate or locked, from
 * an optional third attribute. The view itself never takes mouse or input events.
 */
package com.lanrevel.fevgdi.layout.distate;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutable;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevDIViewState extends FevDIState {
  /**
   * Children in insertion order; both layout and message lookup walk this list front to back.
   */
  private ArrayList<FevDIState> viewStates = new ArrayList<FevDIState>();
  
  private boolean doNotTranslate = false;
  private boolean locked = false;
  
  public FevDIViewState(FevLayoutable layoutableParent) {
    super(layoutableParent);
    
    type = 102;
  }
  
  public void loadFromString(FevString unitString) {
    super.loadFromString(unitString);
    
    int numberAttributes = parsedScriptUnit.getNumberAttributes();
    
    // A valid unit has two or three attributes, and index 2 is the optional third one.
    if(numberAttributes < 2)
    { Log.fatal("Invalid start view unit. Not engough attributes (%d). %s",numberAttributes,unitString); }
    
    if(numberAttributes > 3)
    { Log.fatal("Invalid start view unit. Too many attributes (%d). %s",numberAttributes,unitString); }
    
    if(numberAttributes > 2)
    {
      // Matching ignores case, and any other third attribute leaves both flags false. A single
      // attribute can never set both flags.
      if(parsedScriptUnit.getAttribute(2).equalsIgnoreCase("no translate"))
      { doNotTranslate = true; }
      else if(parsedScriptUnit.getAttribute(2).equalsIgnoreCase("locked"))
      { locked = true; }
    }
  }
  
  public ArrayList<FevDIMessageState> getMessageStates() {
    ArrayList<FevDIMessageState> messageStates = new ArrayList<FevDIMessageState>();
    
    for(FevDIState state : viewStates)
    { if(state.getType() == 313)
      { messageStates.add((FevDIMessageState)state); }
    }
    
    return messageStates;
  }
  
  public FevDIMessageState getMessageState(String messageID) {
    // Same search as getPossiblyNullMessageState, but a missing ID is logged as fatal instead of
    // being handed back quietly as null.
    FevDIMessageState messageState = getPossiblyNullMessageState(messageID);
    
    if(messageState == null)
    { Log.fatal("Message state %s not found.",messageID); }
    
    return messageState;
  }
  
  public FevDIMessageState getPossiblyNullMessageState(String messageID) {
    FevDIMessageState messageState;
    
    for(FevDIState state : viewStates)
    { if(state.getType() == 313)
      { 
        messageState = (FevDIMessageState)state;
        
        // Returns the first child with this ID, so if two message states share an ID, the one
        // added earlier wins.
        if(messageState.getID().equals(messageID))
        { return messageState; }
      }
    }
    
    return null;
  }
  
  public boolean isDoNotTranslate() {
    return doNotTranslate;
  }
  
  public boolean isLocked() {
    return locked;
  }
  
  public void addState(FevDIState state) {
    viewStates.add(state);
  }
  
  public void specializedAddToLayout(FevDirectLayout layout) {
    // Each child goes through addStateToLayout, so children appear in the order they were added.
    for(FevDIState state : viewStates)
    { addStateToLayout(layout,state); }
  }
  
  //Mouse or keyboard events should never happen for a FevDIViewState
  public FevEditingMessages handleClickEvent(FevPoint mousePoint,
                                             FevInputPanel inputPanel,
                                             FevClerk fevClerk) {
    Log.fatal("A FevDIViewState should never handle a click event.");
    
    return FevEditingMessages.NO_MESSAGE;
  }
  
  public FevEditingMessages handleInputEvent(FevInputEvent inputEvent,
                                             FevParseContext parseContext) {
    Log.fatal("A FevDIViewState should never handle an input event.");
    
    return null;
  }
}
