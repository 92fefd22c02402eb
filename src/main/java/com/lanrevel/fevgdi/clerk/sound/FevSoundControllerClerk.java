/*
 * Couples a FevSoundController panel to a clerk state machine built from a two-entry rule table.
 * On a state change it brings the panel forward and repaints it. Only the display state is
 * accepted; any other state is logged as fatal. Actions go to the superclass first, and nothing
 * more is handled here.
 */
package com.lanrevel.fevgdi.clerk.sound;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.currencywidget.FevCurrencyExchange;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.soundcontroller.FevSoundController;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevSoundControllerClerk extends FevClerk 
{
	static FevStateRule rules[] = {
		new FevStateRule(7, 30025, 7, 7500),
		new FevStateRule(7, 30026, 7, 7600)
	};
	public FevSoundControllerClerk (FevSoundController con)
	{
		super (con);
		// The machine is built over the static rules table, which every instance of this clerk
		// shares.
		setFevStateMachine (new FevStateMachine (this, rules, this));
	}
	public FevCurrencyExchange getCurrencyExchange ()
	{
		if ((clerkedPanel instanceof FevCurrencyExchange) == false)
			Log.fatal ("Expecting FevCurrencyExchange. Found %s", clerkedPanel.getClass ());

		return (FevCurrencyExchange)clerkedPanel;
	}
	private FevSoundController getSoundController ()
	{
		// This cast skips the type check that getCurrencyExchange makes and relies on the panel
		// passed to the constructor.
		return (FevSoundController)clerkedPanel;
	}
	public FevString getName ()
	{
		return new FevString ("SoundControllerClerk");
	}	
	public FevString getDesc ()
	{
		return new FevString ("Sound Controller Clerk");
	}

	public void clerkStateHasChanged (int oldState)
	{
		// The raise and first repaint happen only while the clerk is on the page chain; the
		// repaint at the end runs in every case.
		if (onPageChain () == true)
		{
			getSoundController ().moveToFrontOfCurrentLayer ();
			getSoundController ().repaint ();
		}
        switch (getCurrentMachineState ())
		{
			case STATE_DISPLAY:
			{
				// The previous state is passed on so the controller knows which state it left.
				getSoundController ().enterDisplayState (oldState);
				break;
			}
			default: 
			{
				Log.fatal ("Clerk : " + getDesc () + " Changing to Unknown state " + FevClerk.stateDesc (getCurrentMachineState ()));
			}
		}
		getSoundController ().repaint ();
	}
  public int doAction (int action, FevEvent e)
  {
    int result = super.doAction (action, e);
    // -2 means the action has not been taken
    if (result != UNHANDLED)
      return result;
    
    switch (action)
    {
      default:
        break;

    }
    return UNHANDLED;
  }
  public boolean isStateStored ()
  {
	  return true;
  }
}
