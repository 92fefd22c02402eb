/*
 * Drives a FevBriefingPaperSizeDisplayPage through a state machine built from the static rules and
 * set to STATE_DISPLAY. Actions arrive at doAction, which lets FevClerk.doAction try first and
 * then routes the click, undo, redo, print and input codes to the action methods here. A click
 * only reaches the page while an active sub-clerk holds a FevInputPanel. Each valid edit is pushed
 * onto the page's undo/redo stack, which the constructor seeds once. Undo and redo delegate to the
 * page and play the error sound when it returns -1.
 */
package com.lanrevel.fevgdi.clerk.paper;

import com.lanrevel.fevgdi.book.direct.pages.FevBriefingPaperSizeDisplayPage;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.layout.FevLayoutReturnInfo;
import com.lanrevel.fevgdi.layout.inputpanel.FevInputPanel;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.text.FevLogString;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

//############################################################
public class FevBriefingPaperSizeDisplayPageClerk
	extends FevClerk
//------------------
{
  /**
   * Rules read by the FevStateMachine built in the constructor. The fourth value of each rule is
   * an action code that doAction routes: 3300 to print, 1100 to click, 5000 to input, 3500 to undo
   * and 3600 to redo.
   */
  static FevStateRule rules[] =
    { 
      new FevStateRule ( 7, 30021, 7, 3300 ), 
      new FevStateRule ( 7, 30006, 7, 1100 ), 
      new FevStateRule ( 7, 60000, 7, 5000 ), 
      new FevStateRule ( 7, 30041, 7, 3500 ), 
      new FevStateRule ( 7, 30042, 7, 3600 ), 
    }; // static FevStateRule rules[]
    
//============================================================
// Constructors
//============================================================

//-----------------
  public FevBriefingPaperSizeDisplayPageClerk( FevBriefingPaperSizeDisplayPage displayPage )
//-----------------
  {
    super( displayPage );

    // The state machine is installed first and then forced to STATE_DISPLAY. That is the only
    // state clerkStateHasChanged accepts without logging a fatal error.
    setFevStateMachine( new FevStateMachine( this, rules, this ) );
    setMachineStateExplicitly( STATE_DISPLAY );

    // Makes the same call that actionClick makes after each valid edit, so the undo/redo stack
    // holds an entry before any edit happens.
    displayPage.addToUndoRedoStack();
  } // FevBriefingPaperSizeDisplayPageClerk : constructor

//-                                                           -
// End Constructors
//-                                                           -
    
//============================================================
// Accessors
//============================================================

//---------------------
  public FevBriefingPaperSizeDisplayPage getBriefingPaperSizeDisplayPage()
//---------------------
	{
	  // Returns the clerked panel typed as the briefing page. A null panel fails instanceof, is
	  // logged, and the cast then returns null. Any other type is logged, and if Log.fatal
	  // returns, the cast throws ClassCastException.
	  if ( clerkedPanel instanceof FevBriefingPaperSizeDisplayPage )
		{ return ( (FevBriefingPaperSizeDisplayPage)clerkedPanel ); }
	  else
		{
      Log.fatal( "Clerked panel must be a FevBriefingPaperSizeDisplayPage. Found %s", clerkedPanel );
      return ( (FevBriefingPaperSizeDisplayPage)clerkedPanel );
		}
  } // getBriefingPaperSizeDisplayPage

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
	  FevString name = new FevLogString ( "FevDirectPaperSizeDisplayPage clerk:" );

	  return ( name );
  } // getName

//---------------------
  @Override
  public FevString getDesc()
//---------------------
  {
	  FevString desc = new FevLogString ( "Fev Direct Paper Size Display Page Clerk" );

	  return ( desc );
  } // getDesc

//---------------------
  @Override
  public void clerkStateHasChanged( int previousState )
//---------------------
  {
    // Fetches the page first, so a wrong panel type is logged before the switch. Only
    // STATE_DISPLAY puts the page into display mode; any other state is logged as fatal.
    FevBriefingPaperSizeDisplayPage briefingPaperSizeDisplayPage = getBriefingPaperSizeDisplayPage();
    switch ( getCurrentMachineState() )
      {
        case STATE_DISPLAY:
          briefingPaperSizeDisplayPage.setDisplayMode();
          break;
        default:
          Log.fatal ( "Clerk : " + getDesc() + " Changing to Unknown state " + stateDesc( getCurrentMachineState() ) );
      } // switch
  } // clerkStateHasChanged

//-                         -
// End Overrides
//-                         -
	
//============================================================
// Event Processing
//============================================================

//-------------------
  @Override
  public int doAction( int action, FevEvent fevEvent )
//-------------------
  {
    // The superclass gets the first chance at every action. Only an UNHANDLED result falls through
    // to the codes below, and any code not listed stays UNHANDLED.
    int rc = super.doAction( action, fevEvent );
    if ( rc != UNHANDLED ) return ( rc ); // handled action

    switch ( action )
      {
      case 1100: rc = actionClick( fevEvent ); break;
      case 3500: rc = actionUndo ( fevEvent ); break;
      case 3600: rc = actionRedo ( fevEvent ); break;
	  case 3300: rc = actionPrint( fevEvent ); break;
        
      case 5000: rc = actionInput( fevEvent ); break;

      default:
        rc = UNHANDLED;
      } // switch
 
    return ( rc );
  } // doAction

//---------------------
  protected int actionClick( FevEvent fevEvent )
//---------------------
  {
    // With no active sub-clerk, the click only clears the page's focus and is accepted.
    if ( getActiveSubClerk() == null )
        {
          getBriefingPaperSizeDisplayPage().clearFocus();
          return ( ACCEPT );
        }

    else if ( getActiveSubClerk().getClerkedPanel() instanceof FevInputPanel )
      {
        FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent( fevEvent );
        // Hands the mouse release to the page and reads the editing messages it reports. A valid
        // edit is pushed on the undo/redo stack and accepted. An invalid edit that offers undo is
        // rolled back with handleUndoEvent and rejected. Anything else plays the error sound and
        // reaches the final REJECT.
        FevLayoutReturnInfo layoutReturnInfo = getBriefingPaperSizeDisplayPage().handleMouseReleasedEvent( mouseEvent );

        FevEditingMessages editingMessages = layoutReturnInfo.getEditingMessages();
        if ( editingMessages.isValid() )
          {
            getBriefingPaperSizeDisplayPage().addToUndoRedoStack();
            return ( ACCEPT );
          }
        else if ( editingMessages.hasUndo() )
          {
            getBriefingPaperSizeDisplayPage().handleUndoEvent();
            return ( REJECT );
          }
      
        else
          { FevSound.playErrorSound(); }
      }

    else
      {
        // An active sub-clerk on any other panel type is logged as fatal, and the click is
        // rejected.
        Log.fatal( "Expecting an input panel. Found: %s",  
               getActiveSubClerk().getClerkedPanel() );
        return ( REJECT );
      }
    
    return ( REJECT );
    
  } // actionClick

//---------------------
  @Override
  protected int actionInput( FevEvent fevEvent )
//---------------------
  {
    // Input sent to this clerk is never applied: it always plays the error sound and returns
    // REJECT.
    FevSound.playErrorSound();
    return ( REJECT );
  } // actionInput

//---------------------
  protected int actionUndo( FevEvent fevEvent )
//---------------------
  {
    // The page's return value is passed back as this action's result. A value of -1 also plays the
    // error sound.
    int rc = getBriefingPaperSizeDisplayPage().handleUndoEvent();

    if ( rc == -1 )
      { FevSound.playErrorSound(); }

    return ( rc );
  } // actionUndo

//---------------------
  protected int actionRedo( FevEvent fevEvent )
//---------------------
  {
    // Works the same way as actionUndo: the redo result is returned unchanged, and -1 also plays
    // the error sound.
    int rc = getBriefingPaperSizeDisplayPage().handleRedoEvent();

    if ( rc == -1 )
      { FevSound.playErrorSound(); }

    return ( rc );
  } // actionRedo

//-                             -
// End Event Processing
//-                             -
  
} // class FevBriefingPaperSizeDisplayPageClerk
//############################################################
