/*
 * Turns clicks on a FevScrollBar into calls to its handleScrollBarClick, passing the click's
 * vertical offset. A single rule ties the state machine, set to STATE_ACTIVE, to action 1100.
 * doAction routes that action to actionClick once FevClerk.doAction declines it. The inherited
 * dragging hook is overridden with an empty body.
 */
package com.lanrevel.fevgdi.clerk.scrollbar;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.fevguicomponent.scrollbar.FevScrollBar;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

//################################################################################
public class FevScrollBarClerk  extends FevClerk 
//---------------
  {
  /**
   * The only rule; its fourth value, 1100, is the click code that doAction handles.
   */
  static FevStateRule rules[] = { new FevStateRule ( 3, 30006, 3, 1100 ), };

  public FevScrollBarClerk(  FevScrollBar scrollBar )
//------------------------//
	{
	  super( scrollBar );
      setFevStateMachine( new FevStateMachine( this, rules, this ) );
	  setMachineStateExplicitly( STATE_ACTIVE );
    }

  public FevScrollBar getScrollBar() 
//--------------------------------
  {
    FevClerkedPanel clerkedPanel = getClerkedPanel();

    // The log names this clerk's class through getClassName, and the cast follows either way.
    if ( !( clerkedPanel instanceof FevScrollBar) )
      { Log.fatal(  "Expecting FevScrollBar. Found: %s", getClassName() ); }
    return ((FevScrollBar)clerkedPanel);
  } // getScrollBar

  @Override
  public FevString getName()
//-----------------------
    {
      return ( new FevString ( "Scroll Bar Clerk." ) );
    }

  @Override
  public FevString getDesc()
//-----------------------
    {
      return ( new FevString ( "Scroll Bar Clerk." ) );
    }

//---------------------
  @Override
  public void  dragging()
//---------------------
    {
        // The body is empty, so any drag handling that FevClerk.dragging would do is not run for
        // the scroll bar.
        return;
    } // dragging

//-------------------
  @Override
  public int doAction( int action, FevEvent fevEvent )
//-------------------
  {
    int rc = super.doAction( action, fevEvent );
    if ( rc != UNHANDLED ) return ( rc ); // handled action

    switch ( action )
      {
      case 1100: rc = actionClick( fevEvent ); break;
      default:
	rc = UNHANDLED;
      } // switch

    return ( rc );
  } // doAction
  private int actionClick( FevEvent fevEvent )
//------------------------------------------
  {
    FevMouseEvent  mouseEvent          = FevMouseEvent.getMouseEvent  ( fevEvent );
    // Converts the event point into the scroll bar's own coordinates. A null result rejects the
    // click before the bar is touched. Only Y is used; for example, a point at Y 40 in scroll bar
    // coordinates passes 40 to handleScrollBarClick.
    FevPoint       mousePointInScrollBarCoordinates = mouseEvent.getCoordinatesForPanel( getScrollBar() );

    if ( mousePointInScrollBarCoordinates == null) return REJECT;
    int clickPositionY = mousePointInScrollBarCoordinates.getY();

    FevScrollBar scrollBar = getScrollBar();
    scrollBar.handleScrollBarClick(clickPositionY );
    return ACCEPT;
    } // actionClick

} // class FevScrollBarClerk
//################################################################################
