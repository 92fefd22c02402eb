/*
 * Drives a field clipboard panel through a state machine whose rule table is static and shared by
 * every instance of this clerk. The constructor installs that table in a FevStateMachine and then
 * forces STATE_ACTIVE. doAction turns each numeric action code from the table into a call on the
 * clipboard or on the clerk of the parent master form panel. Expanding and collapsing switch that
 * parent clerk to STATE_EXPANDED_SUB_PANEL or STATE_EDIT, and entering STATE_EXPANDED here calls
 * expand() on the clipboard. While expanded, input actions delete or paste the focused member,
 * focus actions step between members, and clicks on a member panel go to handleClickOnMemberPanel
 * instead of collapsing.
 */
package com.lanrevel.fevgdi.clerk.clipboard;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clipboard.FevFieldClipboard;
import com.lanrevel.fevgdi.clipboard.FevFieldClipboardMemberPanel;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

//=========================================================================
public class FevFieldClipboardClerk extends FevClerk
//=========================================================================
{

    //*****
    // static
    //*****
    static FevStateRule rules[] =
    {
        //*****
        // Mouse event while collapsed expands the clipboard
        //*****
        new FevStateRule(3, 
                         30006,
                         26,
                         4900),                         
        //*****
        //*****
        // Mouse event while expanded collapses the clipboard
        //*****
        new FevStateRule(26,
                         30006, 
                         3,
                         5300),     
        //*****
        
        //*****
        // User input while expanded is handled by actionInput
        //*****
        new FevStateRule(26,
                         60000, 
                         26,
                         5000),          
        //*****                 
        
        //*****
        // Move member focus to the next member
        //*****
        new FevStateRule(26,
            40002, 
            26,
            900),     
        //*****       
        
        //*****
        // Move member focus to the previous member
        //*****
        new FevStateRule(26,
            40003, 
            26,
            1000),     
        //*****       
        
        
    };
    //*****    
   
    //*****
    public FevFieldClipboardClerk(FevFieldClipboard FevFieldClipboard)
    //*****
    {
        //***** 
        // Initialize base clerk
        //***** 
        super(FevFieldClipboard);
        //*****         

        
        //*****
        // Create a state machine for this clerk 
        //*****
        setFevStateMachine(new FevStateMachine(this,rules,this));    
        //***** 
        
        //*****
        // Collapse it by default
        //*****
        setMachineStateExplicitly(STATE_ACTIVE);
        //***** 
    }    
    //***** 
    
    //*****
    public FevFieldClipboard getFieldClipboard()
    //*****
    {
        //*****
        if(clerkedPanel instanceof FevFieldClipboard == false)
        {
            // Reached when the clerked panel is some other type. If Log.fatal returns, the cast
            // below throws ClassCastException. A null panel also fails the instanceof test, and
            // then getClass() throws NullPointerException first.
            Log.fatal("Expecting FevFieldClipboard found %s",
                      clerkedPanel.getClass());
        }
        //*****
        return (FevFieldClipboard) clerkedPanel;
    }   
    //*****
    
    
    //*****
    // FevClerk overrides
    //*****
    
    //*****
    public FevString getName()
    //*****
    {
        // A new FevString is built on each call from a fixed literal, so the name never depends on
        // state or on the clipboard's parent form.
        return new FevString("FieldClipboardClerk");
    }    
    //*****
    
    
    //*****
    public FevString getDesc()
    //*****
    {
        // Built on every call by walking from the clipboard to its parent master form and then to
        // its form type, so it needs that parent to be set. The fatal messages in the state
        // switches below call it too, so they depend on the same chain.
        return new FevString("Field Clipboard Clerk. Type: ")
                   .concat(
                       getFieldClipboard().getParentMasterForm()
                           .getFormType() );
    }
    //*****
    
    
    //*****
    public void clerkStateHasChanged(int previousState)
    //*****
    {   
        //*****
        int state = getCurrentMachineState();
        //*****
        
        //*****
        switch(state)
        {     
            //*****
            case STATE_ACTIVE: 
                // Entering STATE_ACTIVE, the state the constructor forces, does nothing to this
                // panel; collapse work is done on the parent form clerk in actionCollapse.
                break;
            //*****
            
            //*****
            case STATE_EXPANDED:
            {
                //*****
                getFieldClipboard().expand();
                //*****
                break;
            }    
            //*****
               
            default:
            {
                //*****
                Log.fatal(
                   "Clerk : "+getDesc() + " Changing to " +
                   "Unknown state " + 
                   FevClerk.stateDesc(getCurrentMachineState())
                );
                //*****                    
            }      
            //*****                
        }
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
            case STATE_ACTIVE:
            {
                // In STATE_ACTIVE the chain stops at this clerk for any source panel, and the
                // source panel is never examined.
                return false;
            }    
            //*****
            
            //*****    
            case STATE_EXPANDED:
            {
                //*****
                // The chain continues whether or not the source 
                // panel is contained in this clipboard.
                //
                if(sourceClerkedPanel.isContainedIn(clerkedPanel)
                   == true)
                {
                    return true;
                }
                else
                {
                    return true;
                }
                //*****
            }    
            //***** 
                
            default:
            {   
                //*****
                Log.fatal("Clerk : " + getDesc() +
                          "Unknown state: " + 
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
        // Codes the base FevClerk handles take precedence, so a code it claims never reaches the
        // switch below and would shadow the handler here.
        if(resultCode != UNHANDLED) return resultCode;
        //*****
        
        //*****
        switch(action)
        {
            //*****
            case 4900:
            {
                // 4900 is the action code carried by the first rule of the table; actionExpand
                // returns ACCEPT in every case.
                return actionExpand(fevEvent);
            } 
            //*****
               
            //*****
            case 5300:
            {
                // 5300 comes from the second rule. The result may be ACCEPT, STATE_EXPANDED, or
                // any nonzero code passed back from handleClickOnMemberPanel.
                return actionCollapse(fevEvent);
            } 
            //*****    
                
            //*****
            case 5000:
            {
                // 5000 comes from the third rule; actionInput returns ACCEPT whatever the input
                // type, including types that are neither delete nor paste.
                return actionInput(fevEvent);
            } 
            //*****             
                
            //*****
            case 900:
            {
                // 900 hands back the clipboard's own result code unchanged, so whatever it reports
                // when focus cannot move becomes this action's result.
                return actionNext(fevEvent);
            } 
            //*****      
                
            //*****
            case 1000:
            {
                // 1000 mirrors 900 and steps focus backwards, again passing the clipboard's code
                // through.
                return actionPrevious(fevEvent);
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
    protected int actionExpand(FevEvent fevEvent)
    //*****
    {    
        //*****
        getFieldClipboard().getParentMasterFormPanel()
                .getFevClerk()
                    .setMachineStateExplicitly(STATE_EXPANDED_SUB_PANEL);        
        //*****
                
        //*****
        return ACCEPT;
        //*****
    }
    //*****    
        
    
    //*****
    protected int actionCollapse(FevEvent fevEvent)
    //*****
    {    
        //*****
        FevMouseEvent fevME 
            = FevMouseEvent.getMouseEvent(fevEvent);
        //*****

        //*****
        FevClerkedPanel clerkedPanel 
            = fevME.getSourceClerkedPanel();
        //*****    
        
        //*****
        // If the event came from a member panel, let the
        // clipboard handle the click on that member
        //*****
        if(clerkedPanel instanceof FevFieldClipboardMemberPanel)
        {   
            //*****
            FevFieldClipboardMemberPanel fieldClipboardMemberPanel
                = (FevFieldClipboardMemberPanel) clerkedPanel; 
            //*****
            
            //*****
            int resultCode 
                = getFieldClipboard().handleClickOnMemberPanel(
                                          fieldClipboardMemberPanel);
            //*****
            
            //*****
            // On success, invalidate the off screen buffers and
            // report the expanded state; otherwise pass the code on
            //*****
            if(resultCode == 0)
            {
                //*****
                getFieldClipboard().getParentMasterFormPanel()
                   .getParentMasterFormSet()
                     .invalidateAllOffScreenBuffers();            
                //*****
                return STATE_EXPANDED;  
            }
            else
            {
                // Both member-panel outcomes return before the parent clerk is set to STATE_EDIT,
                // so a click on a member never reaches that step. A nonzero code from
                // handleClickOnMemberPanel is returned as is, and the off-screen buffers are left
                // alone. Only a result of 0 invalidates the buffers and reports STATE_EXPANDED.
                return resultCode;
            }
            //*****
        }
        //***** 
        
        //*****
        getFieldClipboard().getParentMasterFormPanel()
                .getFevClerk()
                    .setMachineStateExplicitly(STATE_EDIT);
        //*****
                
        //*****
        return ACCEPT;
        //*****
    }
    //*****        
    
    
    //*****
    protected int actionInput(
                       FevEvent fevEvent)
    //*****
    {    
        //*****
        FevInputEvent fevIME
            = FevInputEvent.getInputEvent(fevEvent);
        //*****
                
        //*****
        if(fevIME.getInputType() == FevInputEvent.INPUT_DELETE)
        {
            //*****
            getFieldClipboard().deleteCurrentlyFocusedMember();
            //*****
        }
        //*****
        
        //*****
        if(fevIME.getInputType() == FevInputEvent.INPUT_PASTE)
        {
            //*****
            getFieldClipboard()
                .pasteCurrentlySelectedMemberToMasterFormPanel();
            //*****
        }
        //*****        
                
        //*****
        return ACCEPT;
        //*****
    } 
    //*****           
 
    //*****
    protected int actionNext(
                       FevEvent fevEvent)
    //*****
    {    
        //*****
        return getFieldClipboard().setMemberFocusOnNextMember();
        //*****
    } 
    //*****      
        
    //*****
    protected int actionPrevious(
                       FevEvent fevEvent)
    //*****
    {    
        //*****
        return getFieldClipboard().setMemberFocusOnPreviousMember();
        //*****
    } 
    //*****     
}
//*****
