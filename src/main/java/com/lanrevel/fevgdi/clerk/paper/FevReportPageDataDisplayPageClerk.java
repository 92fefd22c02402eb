/*
 * Keeps a FevReportPageDataPaperSizeDisplayPage in STATE_DISPLAY through a state machine over the
 * static rules. It reacts to only two actions, and only after FevClerk.doAction has passed on
 * them. A close shreds the clerk. A click is not expected on this page, so it is logged as fatal
 * but still accepted. Apart from the type check in getDisplayPage, nothing on the page is read or
 * changed here.
 */
package com.lanrevel.fevgdi.clerk.paper;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.displaypage.FevReportPageDataPaperSizeDisplayPage;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.text.FevLogString;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

//############################################################
public class FevReportPageDataDisplayPageClerk extends FevClerk
  {
  /**
   * The same three rules as the export page clerk. doAction here handles 1700 and 1100, and leaves
   * 3300 to the superclass.
   */
  static FevStateRule rules[] =
    {
		new FevStateRule ( 7, 30013, 7, 1700 ),
		new FevStateRule ( 7, 30021, 7, 3300 ),
		new FevStateRule ( 7, 30006, 7, 1100 ),
    }; // static FevStateRule rules[]

//============================================================
// Constructors
//============================================================

//-----------------
  public FevReportPageDataDisplayPageClerk( FevReportPageDataPaperSizeDisplayPage displayPage )
//-----------------
  {
    super( displayPage );

    // The machine is installed first and then set to STATE_DISPLAY. No clerkStateHasChanged
    // override is given here, so the state change gets whatever FevClerk does.
    setFevStateMachine( new FevStateMachine( this, rules, this ) );
    setMachineStateExplicitly( STATE_DISPLAY );
  } // FevReportPageDataDisplayPageClerk : constructor

//-                                                           -
// End Constructors
//-                                                           -

//============================================================
// Accessors
//============================================================

//---------------------
  public FevReportPageDataPaperSizeDisplayPage getDisplayPage()
//---------------------
	{
	  // Returns the clerked panel typed as the report page. A wrong type is logged as fatal before
	  // the cast, and a null panel comes back as null.
	  if ( clerkedPanel instanceof FevReportPageDataPaperSizeDisplayPage )
		{ return ( (FevReportPageDataPaperSizeDisplayPage)clerkedPanel ); }
	  else
		{
      Log.fatal( "Clerked panel must be a FevReportPageDataPaperSizeDisplayPage. Found %s", clerkedPanel );
      return ( (FevReportPageDataPaperSizeDisplayPage)clerkedPanel );
		}
  } // getDisplayPage

//-                                                           -
// End Accessors
//-                                                           -

//============================================================
// Overrides
//============================================================

//---------------------
  @Override
  public FevString getName()
//---------------------
  {
	  FevString name = new FevLogString ( "FevDisplayPage clerk:" );

	  return ( name );
  } // getName

//---------------------
  @Override
  public FevString getDesc()
//---------------------
  {
	  FevString desc = new FevLogString ( "Fev Display Page Clerk" );

	  return ( desc );
  } // getDesc

//-             -
// End Overrides
//-             -

//============================================================
// Event Processing
//============================================================

//-------------------
  @Override
  public int doAction( int action, FevEvent fevEvent )
//-------------------
  {
    // The superclass gets the first chance at the action. Only an UNHANDLED result reaches the
    // close and click cases, and every other code stays UNHANDLED.
    int rc = super.doAction( action, fevEvent );
    if ( rc != UNHANDLED ) return ( rc ); // handled action

    switch ( action )
      {
      case 1700  : rc = actionClose( fevEvent ); break;
      case 1100  : rc = actionClick( fevEvent ); break;

      default:
        rc = UNHANDLED;
        break;
      } // switch

    return ( rc );
  } // doAction

//---------------------
  @Override
  protected int actionClose( FevEvent fevEvent )
//---------------------
  {
    // Always accepts after shred(); no confirmation is asked and the page is not checked.
    shred();
    return ( ACCEPT );
  } // actionClose

//---------------------
  protected int actionClick( FevEvent fevEvent )
//---------------------
  {
    // Returning ACCEPT after the fatal log reports the click as handled rather than UNHANDLED.
    Log.fatal( "Click not expected on report page display page clerk." );
    return ( ACCEPT );
  } // actionClick

//-       -
// End Event Processing
//-       -


  } // class FevReportPageDataDisplayPageClerk
//############################################################
