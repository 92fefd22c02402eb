/*
 * Makes a FevScrollThumb draggable with the left mouse button while giving it no action rules of
 * its own. The state machine is built from an empty rule list and set to STATE_ACTIVE. As a
 * result, doAction returns only what FevClerk.doAction handles and UNHANDLED otherwise. Drag
 * support comes from three overrides: one builds FevDragPanelInfo for the thumb, and two answer
 * true to the left-button drag checks.
 */
package com.lanrevel.fevgdi.clerk.scrollbar;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.fevguicomponent.scrollbar.FevScrollThumb;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevSourceInfo;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

//################################################################################
public class FevScrollThumbClerk  extends FevClerk 
//---------------
  {
  /**
   * The list is empty, so this clerk maps no events to actions. That is why the switch in doAction
   * has only a default case.
   */
  static FevStateRule rules[] = {  };

  public FevScrollThumbClerk(  FevScrollThumb engageFiscalCalendarSlider )
//----------------------------//
	{
	  super( engageFiscalCalendarSlider );
      setFevStateMachine( new FevStateMachine( this, rules, this ) );
	  setMachineStateExplicitly( STATE_ACTIVE );
    }

  public FevScrollThumb getScrollThumb() 
//-----------------------------------------
  {
    FevClerkedPanel clerkedPanel = getClerkedPanel();

    if ( !( clerkedPanel instanceof FevScrollThumb) )
      { Log.fatal(  "Expecting FevEngageFiscalCalendarSlider. Found: %s", getClassName() ); }
    return ((FevScrollThumb)clerkedPanel);
  } // getScrollThumb

  @Override
  public FevString getName()
//-----------------------
    {
      return ( new FevString ( "Engage Fiscal Year Slider Clerk." ) );
    }

  @Override
  public FevString getDesc()
//-----------------------
    {
      return ( new FevString ( "Scroll Thumb Clerk." ) );
    }



    @Override
    public FevDragPanelInfo getDragPanelInfo()
    //----------------------
    {
        // Wraps the clerked thumb panel for dragging; a new FevDragPanelInfo is built on every
        // call.
        FevDragPanelInfo dragPanelInfo = new FevDragPanelInfo( clerkedPanel, 1 );
        return ( dragPanelInfo );
    }
//---------------------
  @Override
  public boolean grabLeftButtonDrag()
    //---------------------
    {
        // Always returns true, whatever the event.
        return ( true );
    } // grabLeftButtonDrag

    //---------------------
    @Override
    public boolean  specializedAllowsLeftButtonDrag( FevSourceInfo sourceInfo )
    //---------------------
    {
        // Allows the drag for any source info, including null, since the argument is never read.
        return ( true );
    } // specializedAllowsLeftButtonDrag
//-------------------
  @Override
 public int doAction( int action, FevEvent fevEvent )
//-------------------
  {
    // Any result other than UNHANDLED from the superclass is returned; everything else ends as
    // UNHANDLED.
    int rc = super.doAction( action, fevEvent );
    if ( rc != UNHANDLED ) return ( rc ); // handled action

    switch ( action )
        {
 	  	default:
	  		rc = UNHANDLED;
      } // switch

    return ( rc );
  } // doAction


  } // class FevScrollThumbClerk
//################################################################################
