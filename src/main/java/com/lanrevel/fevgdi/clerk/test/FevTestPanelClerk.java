/*
 * Binds a FevTestPanel to a clerk state machine that starts in display state and uses a six-entry
 * rule table. Clicks the superclass does not handle are forwarded to the panel's handleClick and
 * accepted. animation builds and starts a move and a zoom that run together over the same span.
 */
package com.lanrevel.fevgdi.clerk.test;

import com.lanrevel.fevgdi.animator.FevAnimator;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.test.FevTestPanel;
import com.lanrevel.text.FevString;

public class FevTestPanelClerk extends FevClerk 
{
	private boolean flipFlop = true;
	static FevStateRule rules[] = {
		new FevStateRule(7, 30025, 7, 7500),
		new FevStateRule(7, 30026, 7, 7600),
		new FevStateRule(7, 30006, 7, 1100),
		new FevStateRule(23, 30038, 7, 8600),
		new FevStateRule(23, 30036, 23, 8800),
		new FevStateRule(23, 30035, 23, 8700)
	};
  
	public FevTestPanelClerk (FevClerkedPanel panel)
	{
		super (panel);
		setFevStateMachine (new FevStateMachine (this, rules, this));
		setMachineStateExplicitly (STATE_DISPLAY);
	}

	public FevString getName ()
	{
		return new FevString ("Test Panel");
	} 
	public FevTestPanel getTestPanel ()
	{
		// This cast is unchecked, and actionClick relies on the constructor having received a
		// FevTestPanel.
		return (FevTestPanel)this.clerkedPanel;
	} 
	public FevString getDesc ()
	{
		return new FevString ("Test panel clerk ");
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
			return actionClick (e);
		
      default:
        break;

    }
    return UNHANDLED;
  }

  public int actionClick (FevEvent event)
  {
	  getTestPanel ().handleClick ();
	  return ACCEPT;
  }

  public void animation ()
  {
	  // Both animations share the 0 to 1000 window, so the move to (800, 800) and the zoom to 3.0
	  // run side by side. Nothing runs until start is called.
	  FevAnimator animator = new FevAnimator (this, 1);
	  animator.addMoveAnimation (0, 1000, new FevPoint (800, 800));
	  animator.addZoomAnimation (0, 1000, 3.0);
	  animator.start ();
  }

}
