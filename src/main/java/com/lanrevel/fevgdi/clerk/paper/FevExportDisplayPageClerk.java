/*
 * Handles clicks and close requests for a FevExportPaperSizeDisplayPage, which is held in
 * STATE_DISPLAY by a state machine over the static rules. doAction lets FevClerk.doAction try
 * first, then routes a close to shred() and a click to actionClick. The page maps the click point
 * to an optional FevXMLAction. When the page's parent is a FevReportStack, that action is passed
 * up to the stack, and the stack's result becomes the result of the click.
 */
package com.lanrevel.fevgdi.clerk.paper;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.displaypage.FevExportPaperSizeDisplayPage;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.reportstack.FevReportStack;
import com.lanrevel.text.FevLogString;
import com.lanrevel.text.FevString;
import com.lanrevel.text.xml.dom.action.FevXMLAction;
import com.lanrevel.util.Log;

//############################################################
public class FevExportDisplayPageClerk  extends FevClerk
  {
  /**
   * Rules for the state machine built in the constructor. Codes 1700 and 1100 in the fourth
   * position are handled by doAction here, while 3300 is left to the superclass and otherwise ends
   * as UNHANDLED.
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
  public FevExportDisplayPageClerk( FevExportPaperSizeDisplayPage displayPage )
//-----------------
  {
    super( displayPage );

    // The machine is installed before the state is forced to STATE_DISPLAY; nothing is pushed onto
    // an undo/redo stack here.
    setFevStateMachine( new FevStateMachine( this, rules, this ) );
    setMachineStateExplicitly( STATE_DISPLAY );
  } // FevExportDisplayPageClerk : constructor

//-                                                           -
// End Constructors
//-                                                           -
    
//============================================================
// Accessors
//============================================================

//---------------------
  public FevExportPaperSizeDisplayPage getDisplayPage()
//---------------------
	{
	  // Returns the clerked panel typed as the export page. A wrong type is logged as fatal before
	  // the cast, and a null panel comes back as null.
	  if ( clerkedPanel instanceof FevExportPaperSizeDisplayPage )
		{ return ( (FevExportPaperSizeDisplayPage)clerkedPanel ); }
	  else
		{
      Log.fatal( "Clerked panel must be a FevExportPaperSizeDisplayPage. Found %s", clerkedPanel );
      return ( (FevExportPaperSizeDisplayPage)clerkedPanel );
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
    // The superclass handles the action first. Only UNHANDLED results reach the close and click
    // cases, and other codes stay UNHANDLED.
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
    // Shreds this clerk and always accepts; nothing on the page is read first.
    shred();
    return ( ACCEPT );
  } // actionClose

//---------------------
  protected int actionClick( FevEvent fevEvent )
//---------------------
  {
    FevMouseEvent                mouseEvent = FevMouseEvent.getMouseEvent( fevEvent );
    FevPoint                     clickPoint = mouseEvent.getMousePoint();
    // When handleClick returns null, or when the parent is not a FevReportStack, the method falls
    // through to ACCEPT.
    FevXMLAction displayPageAction = getDisplayPage().handleClick( clickPoint );

    if ( displayPageAction != null )
      {
        FevClerkedPanel paperSizeDisplayPanel = getDisplayPage().getFevGDIParent();
		if ( paperSizeDisplayPanel instanceof FevReportStack )
		  {
            FevReportStack reportStack = (FevReportStack)paperSizeDisplayPanel;
            // The report stack's own return code replaces ACCEPT, so a rejection from the stack
            // reaches the caller.
            return ( reportStack.handleAction( displayPageAction ) );
          } // if
      } // if
  
    return ( ACCEPT );
  } // actionClick

//-       -
// End Event Processing
//-       -

  
  } // class FevExportDisplayPageClerk
//############################################################
