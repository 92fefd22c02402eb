/*
 * Runs a single clipboard member panel through a one-rule state machine where STATE_DISPLAY is the
 * only state its switches accept. Entering that state calls enterDisplayState on the panel with
 * the previous state and then repaints. In STATE_DISPLAY the clerk stops event chains, lets chain
 * termination pass without any work, and offers its panel for dragging through a new
 * FevDragPanelInfo. In each state switch, any other state goes to Log.fatal. Unlike the clipboard
 * clerks, the constructor sets no state explicitly, so the starting state is whatever the base
 * clerk and state machine establish.
 */
package com.lanrevel.fevgdi.clerk.clipboard;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clipboard.FevFieldClipboardMember;
import com.lanrevel.fevgdi.clipboard.FevFieldClipboardMemberPanel;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.text.FevLogString;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

//=========================================================================
public class FevFieldClipboardMemberPanelClerk extends FevClerk
//=========================================================================
{

    //*****
    // static
    //*****
    static FevStateRule rules[] =
    {
        //*****
        // Mouse event on a member while displayed
        //*****
        new FevStateRule(7,
                         30006, 
                         7,
                         1100),                         
        //*****              
    };
    //*****    
   
    //*****
    public FevFieldClipboardMemberPanelClerk(
              FevFieldClipboardMemberPanel FevFieldClipboardMemberPanel)
    //*****
    {
        //***** 
        // Initialize base clerk
        //***** 
        super(FevFieldClipboardMemberPanel);
        //*****         

        
        //*****
        // Create a state machine for this clerk 
        //*****
        setFevStateMachine(new FevStateMachine(this,rules,this));    
        //***** 
    }    
    //*****
    
    //*****
    public FevFieldClipboardMemberPanel getFieldClipboardMemberPanel()
    //*****
    {
        //*****
        if(clerkedPanel instanceof FevFieldClipboardMemberPanel == false)
        {
            // Reached when the clerked panel is not a member panel. If Log.fatal returns, the cast
            // throws ClassCastException; a null panel throws NullPointerException at getClass()
            // first.
            Log.fatal("Expected FevFieldClipboardMemberPanel. Found: %s",
                      clerkedPanel.getClass());
        }
        //*****
        return (FevFieldClipboardMemberPanel) clerkedPanel;
    }   
    //*****
    
    //*****
    public FevFieldClipboardMember getFieldActionMember()
    //*****
    {
        // Goes through the checked getter, so a wrong panel type reaches Log.fatal before the
        // member is read.
        return getFieldClipboardMemberPanel().getFieldClipboardMember();
    } 
    //*****

    //*****
    // FevClerk overrides
    //*****
    
    //*****
    public FevString getName()
    //*****
    {
        // Unlike getDesc, this uses a fixed FevLogString literal and never touches the member, so
        // it works however the panel is set up.
        return new FevLogString("FevFieldClipboardMemberPanelClerk");
    }    
    //*****
    
    
    //*****
    public FevString getDesc()
    //*****
    {
        // Puts the member's panel description in parentheses; a description "Name" gives "Field
        // Clipboard Member Panel Clerk (Name)". The fatal messages below also call this, so they
        // too rely on the panel holding a member.
        return new FevString("Field Clipboard Member Panel Clerk ("
                   + getFieldClipboardMemberPanel().
                            getFieldClipboardMember()
                                .getPanelDescription()
                   + ")");
    }
    //*****
    
    
    //*****
    protected void clerkStateHasChanged(int previousState)
    //*****
    {   
        //*****
        switch(getCurrentMachineState())
        {     
            //*****
            case STATE_DISPLAY: 
            {
                //*****
                getFieldClipboardMemberPanel()
                   .enterDisplayState(previousState);
                //*****
                break;
            }    
            //*****
                    
            
            default:
            {
                //*****
                Log.fatal
                (
                   "Clerk : " + 
                   getDesc() + 
                   " Changing to " +
                   "Unknown state " + 
                   FevClerk.stateDesc(getCurrentMachineState())
                );
                //*****                    
            }      
            //*****                
        }
        //*****
        clerkedPanel.repaint();
        //*****
    } 
    //*****  
    
    
    //*****
    public boolean canProceedWithChain(
                          FevClerkedPanel sourceClerkedPanel)
    //*****
    {   
        //*****
        // Determine what logic you would like to apply depending on the 
        // current state of this machine
        //*****
        switch(getCurrentMachineState())
        {
            //*****
            case STATE_DISPLAY:
            {
                // A member panel in STATE_DISPLAY never lets a chain proceed, whatever the source
                // panel is.
                return false;
            }    
            //*****
                
            default:
            {   
                //*****
                Log.fatal("Clerk : " + getDesc() +
                          " Unknown state detected in canProceedWithChain " + 
                          FevClerk.stateDesc(getCurrentMachineState()));
                //*****                    
            }      
            //*****    
        }
        //***** 
        
        //*****
        return false;
        //*****
    } 
    //***** 
    
    
    //*****
    public void chainBeingTerminated()
    //*****
    {
        //*****
        switch(getCurrentMachineState())
        {
            //*****
            case STATE_DISPLAY:
            {
                // Ending a chain in STATE_DISPLAY needs no cleanup, so the method returns without
                // touching the panel or the state.
                return;
            }    
            //*****
                
            default:
            {   
                //*****
                Log.fatal("Clerk : " + getDesc() + 
                          "Unknown state detected in chainBeingTerminated() " +
                          FevClerk.stateDesc(getCurrentMachineState()));
                //*****                    
            }      
            //*****    
        }
        //***** 
    }
    //*****   
    
    
    //*****
    public FevDragPanelInfo getDragPanelInfo()
    //*****
    {
        //*****
        switch(getCurrentMachineState())
        {  
            //*****    
            case STATE_DISPLAY:
            {
                //*****
                return new FevDragPanelInfo(
                    clerkedPanel,1);
                //*****    
            } 
            //*****
                
            default:
            {
                //*****
                Log.fatal("Clerk : %s " + 
                          "Invalid state for this clerk in getDragPanelInfo(): %s ",
                          getDesc(),FevClerk.stateDesc(getCurrentMachineState()));
                //*****
            }
            //*****
        }
        //***** 
        
        //*****
        return null;
        //*****
    }    
    //*****      
    
    //*****
    public int doAction(int action, FevEvent fevEvent)
    //*****
    {
        //*****
        //
        // Give the superclass a chance to handle
        // the common actions first.
        //
        // If the result code that comes back is 
        // NOT ACTION UNKNOWN (-2), then return it. 
        // Otherwise continue.
        //
        int resultCode = super.doAction(action,fevEvent);
        // Codes the base FevClerk handles take precedence and never reach the switch below.
        if(resultCode != UNHANDLED) return resultCode;
        //*****
        
        //*****
        switch(action)
        {
            //*****
            case 1107:
            {
                // Action 1107 runs actionClickWhenInDisplayState, which returns ACCEPT and changes
                // nothing. Any other code the base class leaves unhandled gives UNHANDLED.
                return actionClickWhenInDisplayState(fevEvent);
            }    
            //*****
        }
        //*****

        //*****
        return UNHANDLED;
        //*****
    } 
    //*****    
    
    //*****
    // CONCRETE METHODS
    //*****
    
    //*****
    protected int actionClickWhenInDisplayState(FevEvent fevEvent)
    //*****
    {
        //*****
        return ACCEPT;
        //*****
    }
    //*****        
    
}
//*****
