/*
 * Applies the expand and collapse scheme of the field clipboard clerk to a graphics clipboard,
 * with a static two-rule table shared by all instances. The constructor installs the table in a
 * FevStateMachine and then forces STATE_ACTIVE. Action 4900 switches the parent master form
 * panel's clerk to STATE_EXPANDED_SUB_PANEL, and 5300 switches it to STATE_EDIT; both return
 * ACCEPT. Entering STATE_EXPANDED here calls expand() on the clipboard. There is no input, focus
 * or member-click handling, so collapsing never looks at the event or its source panel.
 */
package com.lanrevel.fevgdi.clerk.clipboard;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clipboard.FevGraphicsClipboard;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

//=========================================================================
public class FevGraphicsClipboardClerk extends FevClerk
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
    };
    //*****    
   
 
    
    //*****
    public FevGraphicsClipboardClerk(FevGraphicsClipboard graphicsClipboard)
    //*****
    {
        //***** 
        // Initialize base clerk
        //***** 
        super(graphicsClipboard);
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
    public FevGraphicsClipboard getGraphicsClipboard()
    //*****
    {
        //*****
        if(clerkedPanel instanceof FevGraphicsClipboard == false)
        {
            // Reached when the clerked panel is not a graphics clipboard. If Log.fatal returns,
            // the cast throws ClassCastException; a null panel throws NullPointerException at
            // getClass() first.
            Log.fatal("Expecting FevGraphicsClipboard found %s",
                      clerkedPanel.getClass());
        }
        //*****
        return (FevGraphicsClipboard) clerkedPanel;
    }   
    //*****    
    
    //*****
    // FevClerk overrides
    //*****
    
    //*****
    public FevString getName()
    //*****
    {
        // A fixed literal wrapped in a new FevString on each call, independent of state and of the
        // parent form.
        return new FevString("GraphicsClipboardClerk");
    }    
    //*****
    
    
    //*****
    public FevString getDesc()
    //*****
    {
        // Built on every call from the parent master form's form type, so it needs that parent to
        // be set. The fatal messages in the state switches call it as well.
        return new FevString("Graphics Clipbord Clerk. Type: ")
                   .concat(
                       getGraphicsClipboard().getParentMasterForm()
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
                // Entering STATE_ACTIVE does nothing to this panel; the parent form clerk's state
                // is changed in actionCollapse instead.
                break;
            //*****
            
            //*****
            case STATE_EXPANDED:
            {
                //*****
                getGraphicsClipboard().expand();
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
                // In STATE_ACTIVE the chain stops at this clerk, and the source panel is not
                // examined.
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
        // Codes the base FevClerk handles win and never reach the switch below.
        if(resultCode != UNHANDLED) return resultCode;
        //*****
        
        //*****
        switch(action)
        {
            //*****
            case 4900:
            {
                // 4900 is the first rule's action code; actionExpand ignores the event and always
                // returns ACCEPT.
                return actionExpand(fevEvent);
            } 
            //*****
               
            //*****
            case 5300:
            {
                // 5300 is the second rule's action code; unlike the field clipboard's collapse, it
                // never checks for a member panel and always sets the parent clerk to STATE_EDIT.
                return actionCollapse(fevEvent);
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
        getGraphicsClipboard().getParentMasterFormPanel()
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
        getGraphicsClipboard().getParentMasterFormPanel()
                .getFevClerk()
                    .setMachineStateExplicitly(STATE_EDIT);
        //*****
                
        //*****
        return ACCEPT;
        //*****
    }
    //*****         
}
//*****
