/*
 * Drives a FevSubTestPanel through a clerk state machine that starts in the display state and is
 * expected to stay there. Any click action the superclass leaves unhandled becomes a flip of the
 * panel. A change to any state other than display is logged as fatal.
 */
package com.lanrevel.fevgdi.clerk.test;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.test.FevSubTestPanel;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevSubTestPanelClerk extends FevClerk 
{
	static FevStateRule rules[] = {
		new FevStateRule(7, 30025, 7, 7500),
		new FevStateRule(7, 30026, 7, 7600),
		new FevStateRule(7, 30006, 7, 1100)
	};
  
	public FevSubTestPanelClerk (FevClerkedPanel panel)
	{
		super (panel);
		setFevStateMachine (new FevStateMachine (this, rules, this));
		// The starting state is set directly rather than through a rule, so the panel is in
		// display state from construction.
		setMachineStateExplicitly (STATE_DISPLAY);
	}

	public FevString getName ()
	{
		return new FevString ("Sub Test Panel");
	} 
	public FevString getDesc ()
	{
		return new FevString ("Sub Test panel clerk ");
	}

	public void clerkStateHasChanged (int oldState)
	{
        switch (getCurrentMachineState ())
		{
			case STATE_DISPLAY:
			{
				break;
			}
			default: 
			{
				Log.fatal ("Clerk : " + getDesc () + " Changing to invalid state for this clerk: " + FevClerk.stateDesc (getCurrentMachineState ()));
			}
		}
	}
  public int doAction (int action, FevEvent e)
  {
    int result = super.doAction (action, e);
    // -2 means the action has not been taken
    if (result != UNHANDLED)
      return result;
    
    switch (action)
    {
		case ACTION_CLICK:
			// Clicks reach here only when super.doAction returned UNHANDLED.
			return actionClick (e);
		
      default:
        break;

    }
    return UNHANDLED;
  }
  public int actionClick (FevEvent event)
  {
	  // The cast assumes the panel given to the constructor is a FevSubTestPanel, and ACCEPT is
	  // returned after the flip.
	  FevSubTestPanel panel = (FevSubTestPanel)this.clerkedPanel;
	  panel.flip ();
	  return ACCEPT;
  }

}
