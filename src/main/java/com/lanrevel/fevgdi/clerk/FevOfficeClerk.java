/*
 * Drives the main office panel through a rule-driven state machine, from login through a polling
 * wait until the office can be shown, and then handles the office's own commands. doAction gives
 * the superclass the first chance at each event and dispatches only unhandled actions to the
 * handlers here, and each handler's return value is either a clerk state or ACCEPT/REJECT. Opening
 * runs actionOpen, then the restore-director-state reply, then handleTimeDelayReply, which re-arms
 * a 500 ms delay on the login assignment until isReadyForDisplay holds. It then shows the office
 * once via displayTheOfficeForTheFirstTime, and later via displayNewPeriod. storeSpecializedState
 * and restoreSpecializedState mirror each other, saving report stacks, export stacks and both
 * clipboards under fixed property names.
 */
package com.lanrevel.fevgdi.clerk;

import com.lanrevel.database.common.request.FevRequest;
import com.lanrevel.database.common.request.central.FevCloseSessionCentralRequest;
import com.lanrevel.database.common.request.central.FevGetCentralMessageCentralRequest;
import com.lanrevel.database.common.request.central.FevOpenSessionCentralRequest;
import com.lanrevel.database.common.request.local.FevCloseSessionLocalRequest;
import com.lanrevel.database.common.request.local.management.FevRestoreDirectorStateLocalRequest;
import com.lanrevel.database.common.request.local.management.FevStoreDirectorStateLocalRequest;
import com.lanrevel.database.common.request.local.management.FevTimeDelayLocalRequest;
import com.lanrevel.database.common.request.notification.FevAssignmentNotificationCommunicationFailure;
import com.lanrevel.database.common.request.notification.FevAssignmentNotificationShutDownByDirector;
import com.lanrevel.database.common.request.notification.FevAssignmentNotificationShutDownConfirmation;
import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.database.local.assignment.FevMicroManagedAssignment;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fevgdi.FevAssets;
import com.lanrevel.fevgdi.clerk.export.FevExportStackClerk;
import com.lanrevel.fevgdi.clipboard.FevFieldClipboardMember;
import com.lanrevel.fevgdi.clipboard.FevGraphicsClipboardMember;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.event.fevevent.FevPeriodChangeEvent;
import com.lanrevel.fevgdi.event.fevevent.FevShredCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevShredNotificationEvent;
import com.lanrevel.fevgdi.event.fevevent.FevVersionedEvent;
import com.lanrevel.fevgdi.exportstack.FevExportStack;
import com.lanrevel.fevgdi.frame.FevFolder;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.frame.FevOffice;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.reportstack.FevReportStack;
import com.lanrevel.fevgdi.splash.FevSplash;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevproperties.FevProperty;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Office clerk whose clerked panel must be a FevOffice, which getFevOffice checks before every
 * cast.
 */
public class FevOfficeClerk extends FevClerk
{
	/**
	 * Distance added to or subtracted from one coordinate of the office position for each move
	 * command in actionMove, so one arrow step shifts the view by 20.
	 */
	public final static int FEVOFFICE_MOVE_INCREMENT = 20;
	
	/**
	 * Delay passed to the login assignment's timeDelay between readiness checks while the office
	 * is opening. Each check that finds the office not ready schedules another delay of this
	 * length.
	 */
	private final static int TIME_DELAY_FOR_CHECKING_OPENING_STATUS = 500;


	/**
	 * Transition table handed to the FevStateMachine in the constructor. Each row maps the current
	 * office state and an action code to a resulting office state and clerk state, as the column
	 * legend shows. Every row keeps the office state unchanged except the one that takes office
	 * state 20 to 5 on action 30012.
	 */
	static FevStateRule[] rules =  {

	//		from_this_office_state		      
	//			|   when_this_action_occurs
	//			|		  |   result_in_office_state
	//			|		  |		   | in_this_clerk_state
		new FevStateRule( 5, 30002, 5, 10500 ),
		new FevStateRule( 5, 90004, 5, 19400 ),
		new FevStateRule( 5, 30027, 5, 17500 ),
		new FevStateRule( 5, 30028, 5, 17600 ),
		new FevStateRule( 5, 70001, 5, 18000 ),
		new FevStateRule( 5, 70009, 5, 19200 ),
		new FevStateRule( 5, 70010, 5, 19200 ),
		new FevStateRule( 5, 70019, 5, 19200 ),
		new FevStateRule( 5, 70022, 5, 19200 ),
		new FevStateRule( 5, 70023, 5, 19200 ),
		new FevStateRule( 5, 70011, 5, 19200 ),
		new FevStateRule( 5, 70012, 5, 19200 ),
		new FevStateRule( 5, 70014, 5, 19200 ),
		new FevStateRule( 5, 70015, 5, 19200 ),
		new FevStateRule( 5, 70016, 5, 19200 ),
		new FevStateRule( 5, 70017, 5, 19200 ),
		new FevStateRule( 5, 70020, 5, 19200 ),
		new FevStateRule( 5, 70013, 5, 19200 ),
		new FevStateRule( 5, 30051, 5, 19200 ),
		new FevStateRule( 5, 72001, 5, 19200 ),
		new FevStateRule( 5, 30056, 5, 19900 ),
		new FevStateRule( 5, 70003, 5, 12300 ),
		new FevStateRule( 5, 70004, 5, 19200 ),
		new FevStateRule( 5, 70006, 5, 19200 ),
		new FevStateRule( 5, 70007, 5, 19200 ),
		new FevStateRule( 5, 70005, 5, 19200 ),
		new FevStateRule( 5, 70008, 5, 19200 ),
		new FevStateRule( 5, 70021, 5, 19200 ),
		new FevStateRule( 5, 30040, 5, 19700 ),
		new FevStateRule( 5, 30032, 5, 19500 ),
		new FevStateRule( 5, 30033, 5, 19600 ),
		new FevStateRule( 5, 30044, 5, 12900 ),
		new FevStateRule( 5, 30005, 5, 11400 ),
		new FevStateRule( 5, 30048, 5, 11100 ),
		new FevStateRule( 5, 30049, 5, 12500 ),
		new FevStateRule( 20, 60000, 20, 15000 ),
		new FevStateRule( 20, 30012, 5, 11600 ),
		new FevStateRule( 22, 30032, 22, 19500 ),
		new FevStateRule( 22, 30033, 22, 19600 ),
		new FevStateRule( 1, 60000, 1, 15000 ),
	};




	/**
	 * Created and started only in displayTheOfficeForTheFirstTime, so it stays null until the
	 * office has been shown once. shutDownCentralMessageReceivingAssignment dereferences it, so
	 * that method must not run before the first display.
	 */
	private FevClericalAssignment centralMessageReceivingAssignment;
	/**
	 * Latch set by actionInputWhenStateClosed, so the shutdown confirmation notification goes out
	 * at most once and later inputs are rejected.
	 */
	private boolean shutDownConfirmed = false;
	
	/**
	 * Readiness flag read by isReadyForDisplay. This class only reads it, and while it is false
	 * every readiness check fails and opening keeps polling. It is atomic because the flag is
	 * public and may be read and written from different threads.
	 */
	public AtomicBoolean officeIsInitializedAtomicBoolean = new AtomicBoolean(false);
	
	/**
	 * If the panel is not a FevOffice a fatal message is logged, and if logging returns, the cast
	 * below throws ClassCastException.
	 */
	public FevOffice getFevOffice() {
		if ( ! ( clerkedPanel instanceof FevOffice ) ) {
			Log.fatal( "Clerked panel of FevOfficeClerk must be a FevOffice. Got: %s", clerkedPanel );
		}
		return (FevOffice) clerkedPanel;
	}
	
	/**
	 * Starts in STATE_LOGIN, so the rules and handlers expect login-phase events until actionOpen
	 * moves the clerk to STATE_WAITING. requiresDBVersion is cleared here because no db version is
	 * known yet; actionOpen supplies one later.
	 */
	public FevOfficeClerk( FevOffice newFevOffice ) {
		super( newFevOffice );
		setFevStateMachine( new FevStateMachine ( this, FevOfficeClerk.rules, this ) ) ;
		setMachineStateExplicitly( STATE_LOGIN );
		requiresDBVersion = false;
	}
	
	
	/**
	 * Stops central notifications in two steps. A short-lived micro-managed assignment sends the
	 * stop-listening request and must get a reply, and then the long-running listener assignment
	 * must already hold a reply before it is terminated. A missing reply at either step throws
	 * FevStreamException.
	 */
	public void shutDownCentralMessageReceivingAssignment() throws FevStreamException
	{
		FevLocalMain.getLocalMain().getLocalManagementProcess();
		
		FevMicroManagedAssignment createAssignment = new FevMicroManagedAssignment( FevLocalMain.getLocalMain().getDBVersion(),  FevVemp.getRandomVemp(), new FevString("Shutting down central message receiving")) ;
		createAssignment.start();
		// The stop request issued next uses this wait limit. A reply that does not arrive within
		// it shows up as isReplyHasBeenReceived() being false.
		createAssignment.setWaitTime( 3000 );
		FevGetCentralMessageCentralRequest  getCentralMessageCentralRequest = createAssignment.stopListeningForCentralOfficeNotifications();
		if ( ! getCentralMessageCentralRequest.isReplyHasBeenReceived() )
		{
			throw new FevStreamException( "Not reply from central message shutdown request." );
		}
		
		createAssignment.terminate();
		
		FevRequest replyRequest = centralMessageReceivingAssignment.getReplyRequest();
		if ( replyRequest == null )
		{
			throw new FevStreamException( "Not reply from central message shutdown request." );
		}
		
		centralMessageReceivingAssignment.terminate( true );
		replyRequest = centralMessageReceivingAssignment.getReplyRequest();
	}
	
	@Override
	public FevString getName() {
		return new FevString( "FevOfficeClerk");
	}
	
	/**
	 * STATE_FEVOFFICE is the only state that makes the office run its own entry logic.
	 * STATE_CLOSED, STATE_LOGIN and STATE_WAITING are accepted with no extra work, and any other
	 * state is logged as fatal. The office is repainted after every change.
	 */
	@Override
	public void clerkStateHasChanged( int previousState )
	{

		switch ( getCurrentMachineState() )
		{
			case STATE_FEVOFFICE:
				getFevOffice().enterFevOfficeState();
				break;
			case STATE_CLOSED:
				break;
			case STATE_LOGIN:
				break;
			case STATE_WAITING:
				break;

			default:
				Log.fatal( "Clerk : " + getDesc() + " Changing to invalid state for this clerk: " + FevClerk.stateDesc( getCurrentMachineState() ) );
		}

		getFevOffice().repaint();
	}
	
	@Override
	public FevString getDesc()  {
		return new FevString("FevOffice Clerk");
	}
	
	/**
	 * The office itself is never dragged, so this logs a fatal message and returns null.
	 */
	@Override
	public FevClerk.FevDragPanelInfo getDragPanelInfo() {
		Log.fatal( "getDragPanelInfo() should never be called on FevOffice" );
		return null;
	}
	

	/**
	 * Process temporary shred command, deactivate the panel, 
	 * before it is actually shredded. 
	 * 
	 * @param thisShredEvent
	 */
	@Override
	protected void handleShredEvent( FevShredNotificationEvent thisShredEvent )
	{
		// Only dispose() runs here, as a temporary deactivation; the final actualDispose() happens
		// in actionShredPage. The active sub-clerk is cleared when it belongs to the disposed
		// page, so the office stops treating that page's clerk as active.
		FevClerkedPanel thisClerkedPanel = thisShredEvent.getPage();
		
		thisClerkedPanel.dispose();
		FevClerk activeSubClerk = getActiveSubClerk();
		if ( activeSubClerk != null && activeSubClerk.equals( thisClerkedPanel.getFevClerk() ) )
		{
			setActiveSubClerk( null );
		}

	}

	
	/**
	 * The superclass handles shared actions first, and only an UNHANDLED result reaches the
	 * switch. For example, ACTION_OPEN falls through to actionOpen and returns STATE_WAITING,
	 * while an action code not listed here still returns UNHANDLED to the caller.
	 */
	@Override
	public int doAction( int actionState, FevEvent fevEvent ) {
		
		int result;
		result = super.doAction( actionState, fevEvent );

		if (result != UNHANDLED )
		{
			return result;
		}

		switch (actionState){
			case ACTION_CLICK:
				result = actionClick( fevEvent );
				break;
			case ACTION_DISPOSE:
				result =  actionShredPage( fevEvent );
				break;
			case ACTION_TIMER:
				result =  actionTimer( fevEvent );
				break;
			case ACTION_MOVE:
				result =  actionMove( fevEvent );
				break;
			case ACTION_INVOKE_EVENT_DEBUG:
				result = actionEventDebug( fevEvent );
				break;

			case ACTION_INVOCATION:

				result = actionInvocation( fevEvent );
				break;
			case ACTION_OPEN:

				result = actionOpen( fevEvent );
				break;
		
			case ACTION_END_SESSION:

			  result =  actionEndSession( fevEvent );
			  break;
			case ACTION_INPUT:
				result = actionInput( fevEvent );
				break;
			// Action code 5001 is routed to the handler that sends the one-time shutdown
			// confirmation.
			case 5001:

				result = actionInputWhenStateClosed( fevEvent );

				break;

			case ACTION_CHANGE_ACCOUNTING_PERIOD:
				result =  actionChangeAccountingPeriod( fevEvent );
				break;

			case ACTION_OFFICE_RESET:
				result =  actionOfficeReset( fevEvent );
				break;
			case ACTION_REDRAW_OFFICE_BACKGROUND:
				result =  actionRedrawOfficeBackground( fevEvent );
				break;
				
			case ACTION_REDRAW_FEV_OFFICE:
				result =  actionRedrawFevOffice( fevEvent );
				break;

			default:
				result = UNHANDLED;
				break;
		}
		
		return result;
	}
	
	
	/**
	 * Clicks on the office background are accepted only as control-shift clicks; anything else
	 * there is logged as fatal. Clicks whose source is another panel are relayed rather than
	 * handled here.
	 */
	public int actionClick( FevEvent object )
	{
		FevMouseEvent mouseEvent = FevMouseEvent.getMouseEvent( object );
		if ( mouseEvent.getSourcePanel().isFevOffice() ) {
			if ( ! mouseEvent.isControlShiftClick() )
			{
				Log.fatal( "Expecting control shift click. Got: %s", mouseEvent );
			}
			return getFevOffice().handleControlShiftClickOnBackground( mouseEvent );
		}
		else
		{
			return actionRelay( object );
		}
	}
	
	
	/**
	 * Off-screen buffers are invalidated before the repaint so the office is redrawn from scratch
	 * rather than from stale cached images.
	 */
	public int actionRedrawFevOffice( FevEvent object )
	{
		getFevOffice().invalidateAllOffScreenBuffers();
		getFevOffice().repaint();
		return ACCEPT;
	}
	

	/**
	 * Final step of shredding a page. The office layout is invalidated first, then the page is
	 * actually disposed, after its earlier deactivation in handleShredEvent.
	 */
	public int actionShredPage(FevEvent object) {
		FevShredCommandEvent shredCommandEvent = FevShredCommandEvent.getShredCommandEvent( object );
		FevClerkedPanel page = shredCommandEvent.getPage();
		getFevOffice().invalidate();
		page.actualDispose();
		return ACCEPT;
	}
		
	/**
	 * Starts the opening phase. It records the db version carried by the versioned event,
	 * configures the login assignment to run locally and as critical, and asks it to restore the
	 * director state. The reply comes back through handleRestoreDirectorStateReply, and returning
	 * STATE_WAITING holds the clerk in the waiting state meanwhile.
	 */
	public int actionOpen(FevEvent object) {
		FevMain.stopWatch.printElapsedTime( "Time to initialize lists." );
		FevMain.stopWatch.reset();
		FevVersionedEvent versionedEvent = FevVersionedEvent.getVersionedEvent( object );		
		long dbVersion = versionedEvent.getDBVersion();
		setDBVersion(dbVersion);
		FevClericalAssignment loginAssignment = getAssignmentByAssignee( FevVemp.LOGIN_VEMP );
		loginAssignment.setPerformOnFormeverCentral( false );
		loginAssignment.setCritical( true );
		
		loginAssignment.restoreDirectorState();
		return STATE_WAITING;
	}
	
	/**
	 * Runs the first readiness check straight after the director state is restored, by entering
	 * the same path a finished time delay uses. The null argument is fine because
	 * handleTimeDelayReply never reads its parameter.
	 */
	@Override
	protected int handleRestoreDirectorStateReply(FevRestoreDirectorStateLocalRequest restoreDirectorStateReplyLocalRequest) {
		return handleTimeDelayReply(null);
	}

	/**
	 * Ready only when the office has been marked initialized and every clerk in the clerical staff
	 * reports ready; the atomic flag is checked first.
	 */
	public boolean isReadyForDisplay()
	{
		if ( ! officeIsInitializedAtomicBoolean.get() )
		{
			return false;
		}

		return clericalStaffAreAllReadyToGo();
	}

	/**
	 * Polling loop for opening and period changes. When the office is ready it is displayed and
	 * the resulting state is returned. Otherwise a 500 ms delay is scheduled on the local login
	 * assignment, whose reply re-enters this method, and STATE_WAITING is returned. The loop
	 * repeats until isReadyForDisplay becomes true.
	 */
	@Override
	public int handleTimeDelayReply(FevTimeDelayLocalRequest timeDelayLocalRequest) {
		
		boolean readyForDisplay = isReadyForDisplay();
		
		if ( readyForDisplay )
		{
			return displayTheOffice();
		}
		else
		{
			FevClericalAssignment loginAssignment = getAssignmentByAssignee( FevVemp.LOGIN_VEMP );
			loginAssignment.setPerformOnFormeverCentral( false );
			loginAssignment.timeDelay( TIME_DELAY_FOR_CHECKING_OPENING_STATUS );
			return STATE_WAITING;
		}
	}


	/**
	 * Logs opening timings and memory sizes, then picks the display path from the office's
	 * initialized flag. The finally block restores the normal cursor even if display throws, which
	 * also clears the wait cursor set by actionChangeAccountingPeriod.
	 */
	private int displayTheOffice() 
	{
		FevMain.stopWatch.printElapsedTime( "Time to restore director state" );
		FevMain.stopWatch.reset();
		FevMain.globalStopWatch.printElapsedTime( "TOTAL TIME SO FAR" );
		
		FevMain.dumpMemorySizes();

		try
		{
			if(getFevOffice().isInitialized() ) 
			{
					return displayNewPeriod();
			}   
			else
			{	
				return displayTheOfficeForTheFirstTime();
			}
		}
		finally
		{
			FevLocalFrame.setNormalCursor();
		}
	}

	/**
	 * Path for every display after the first, such as after an accounting period change. Buffers
	 * are invalidated so the new period's contents are drawn, and the whole canvas is repainted.
	 */
	private int displayNewPeriod() 
	{
		getFevOffice().invalidateAllOffScreenBuffers();
		FevLocalMain.getLocalMain().getFevCanvas().repaint();
		return  STATE_FEVOFFICE;
	}




	/**
	 * One-time display. It hides the splash and stops its working indicator, starts the
	 * long-running listener for central messages, switches the login assignment to central work,
	 * marks the office initialized so later displays take displayNewPeriod, and moves the splash
	 * clerk to STATE_FEVOFFICE.
	 */
	private int displayTheOfficeForTheFirstTime() 
	{
		FevLocalMain.getLocalMain().getFevLocalFrame().getSplash().setVisible( false );
		FevLocalMain.getLocalMain().getFevLocalFrame().getSplash().stopWorkingIndicator();
		FevLocalFrame.setNormalCursor();
		
		
		// assign message VEMP to listen for central messages
		centralMessageReceivingAssignment = new FevClericalAssignment( this, FevVemp.MESSAGE_VEMP, new FevString ( "Listen for central messages" ));
		// Routing to local management is set before start() so the listener is configured before
		// it begins listening.
		centralMessageReceivingAssignment.setSendToLocalManagement( true );
		centralMessageReceivingAssignment.start();
		centralMessageReceivingAssignment.startListeningForCentralOfficeNotifications();



		FevClericalAssignment loginAssignment = getAssignmentByAssignee( FevVemp.LOGIN_VEMP );
		// During the opening poll the login assignment was kept local; from here on its requests
		// are performed on central.
		loginAssignment.setPerformOnFormeverCentral( true );
		
		getFevOffice().setInitialized( true );
		FevSplash splash = getFevOffice().getSplash();
		FevSplashClerk fevSplashClerk = ( FevSplashClerk ) splash.getFevClerk();
		fevSplashClerk.setMachineStateExplicitly( STATE_FEVOFFICE );

		FevMain.stopWatch.printElapsedTime( "Time to display office." );
		FevMain.stopWatch.reset();
		FevMain.globalStopWatch.printElapsedTime( "TOTAL TIME SO FAR" );

		return STATE_FEVOFFICE;
	}

	
	/**
	 * Sets the wait cursor, tells the office to switch to the new period, and, unless the event
	 * handler is automated, runs an immediate readiness check that either displays the office or
	 * starts the polling delay. It returns ACCEPT whatever that check yields.
	 */
	public int actionChangeAccountingPeriod(FevEvent object) 
	{
		FevLocalFrame.setWaitCursor();
		
		FevPeriodChangeEvent periodChangeEvent = FevPeriodChangeEvent.getPeriodChangeEvent( object );
		FevAccountingPeriodRef periodRef = periodChangeEvent.getPeriodRef();
		Log.logIfImporterDebugOn( "Office clerk handling change accounting period to: %s", periodRef.getPeriodName() );
		getFevOffice().periodChange( periodRef );
		
		Log.logIfImporterDebugOn( "Office clerk finished period change.Starting time delay to allow display lists to settle." );
		
		if ( ! FevLocalMain.getLocalMain().getEventHandler().isAutomated() )
		{
			handleTimeDelayReply( null );
		}
		
		return ACCEPT;
	}

	
	
	/**
	 * Ends the session by sending a shutdown-by-director notification to the local management
	 * process; the clerk's state is not changed here.
	 */
	protected int actionEndSession(
			FevEvent fevEvent) 
	{
			FevAssignmentNotificationShutDownByDirector directorShutDownNotification = new FevAssignmentNotificationShutDownByDirector();
			FevLocalMain.getLocalMain().getLocalManagementProcess().sendAssignmentNotification( directorShutDownNotification );
		return ACCEPT;
	}
	


	/**
	 * A technical error in the open-session reply is logged as fatal. A reply received while still
	 * in STATE_LOGIN moves the clerk to STATE_WAITING, and in any other state the reply is simply
	 * accepted.
	 */
	@Override
	protected int handleOpenSessionReply( FevOpenSessionCentralRequest openSessionCentralRequest )
	{
		if ( openSessionCentralRequest.getTechnicalErrorMessage() != null )
		{
			Log.fatal( openSessionCentralRequest.getTechnicalErrorMessage().toFevString() );
		}
		if ( getCurrentMachineState() == STATE_LOGIN )
		{
			return STATE_WAITING;
		}
		
		return ACCEPT;
	}

	/**
	 * A close-session reply ends the JVM with exit status 0, so the return statement is never
	 * reached.
	 */
	@Override
	protected int handleCloseSessionReply( FevCloseSessionCentralRequest shutDownCentralOfficeRequest )
	{
		System.exit( 0 );
		return ACCEPT;
	}

	/**
	 * Local close-session and store-director-state replies need no action by the office clerk and
	 * are accepted as they arrive.
	 */
	@Override
	protected int handleLocalCloseSessionReply( FevCloseSessionLocalRequest shutDownReplyLocalRequest )
	{
		return ACCEPT;
	}
	
	@Override
	protected int handleShutDownReply(FevStoreDirectorStateLocalRequest storeDirectorStateLocalRequest) 
	{
			return ACCEPT;
	}

	/**
	 * The office clerk takes no notifications; any that arrive are logged as fatal and rejected.
	 */
	@Override
	protected int actionNotification( FevEvent fevEvent )
	{
		Log.fatal( "Not expecting any notifications to the FevOffice Clerk" );
		return REJECT; 
	}
	
	/**
	 * Central message replies are accepted and dropped; the listener assignment handles central
	 * messages itself.
	 */
	@Override
	protected int handleGetCentralMessageReply( FevGetCentralMessageCentralRequest getCentralMessageRequest )
	{
		// ignore
		return 	ACCEPT;
	}
	



	/**
	 * Shifts the office by one increment and rejects moves that leave the frame's view. For
	 * example, with a panel height of 1000 and a frame preferred height of 800, down from y=180
	 * gives 200+800=1000, which is accepted, while down from y=190 gives 210+800=1010, which is
	 * rejected. Up and left are rejected when the new coordinate would be negative.
	 */
	public int actionMove(FevEvent object) 
	{
		int newX = 0;
		int newY = 0;
		
		switch( object.getEventCommand() )
		{
		case FevEvent.NAV_FEVOFFICE_UP:
			FevPoint position = this.clerkedPanel.getPosition();
			newX = position.getX();
			newY = position.getY() - FEVOFFICE_MOVE_INCREMENT;
			if ( newY < 0 )
			{
				return REJECT;
			}
			break;
		case FevEvent.NAV_FEVOFFICE_DOWN:
			position = this.clerkedPanel.getPosition();
			newX = position.getX();
			newY = position.getY() + FEVOFFICE_MOVE_INCREMENT;
			if ( newY + FevLocalMain.getLocalMain().getFevLocalFrame().getPreferredSize().getHeight() > this.clerkedPanel.getSize().getHeight() )
			{
				return REJECT;
			}
			break;
		case FevEvent.NAV_FEVOFFICE_LEFT:
			position = this.clerkedPanel.getPosition();
			newX = position.getX() - FEVOFFICE_MOVE_INCREMENT;
			newY = position.getY();
			if ( newX < 0 )
			{
				return REJECT;
			}
			break;
		case FevEvent.NAV_FEVOFFICE_RIGHT:
			position = this.clerkedPanel.getPosition();
			newX = position.getX() + FEVOFFICE_MOVE_INCREMENT;
			newY = position.getY();
			if ( newX + FevLocalMain.getLocalMain().getFevLocalFrame().getPreferredSize().getWidth() > this.clerkedPanel.getSize().getWidth() )
			{
				return REJECT;
			}
			break;
		}
		this.clerkedPanel.setPosition( newX, newY );
		// Cached off-screen images hold the old position, so they are invalidated before the
		// repaint.
		getFevOffice().invalidateAllOffScreenBuffers();
		getFevOffice().repaint();
		
		return ACCEPT;

	}
	
	/**
	 * Toggles event debugging only in local debug mode and returns ACCEPT either way, so the
	 * action is never reported as unhandled.
	 */
	protected int actionEventDebug(FevEvent object) {
		if ( FevLocalMain.isRunningInLocalDebugMode() )
		{
			Log.toggleEventDebugFlag();
		}
		return ACCEPT;
	}

	
	/**
	 * Resets the office graphics and then its background info, while actionRedrawOfficeBackground
	 * below resets only the background.
	 */
	protected int actionOfficeReset(FevEvent newEvent) 
	{
		getFevOffice().resetOfficeGraphics();
		getFevOffice().resetBackgroundInfo();
		return ACCEPT;
	}
	
	protected int actionRedrawOfficeBackground(FevEvent newEvent) 
	{
		getFevOffice().resetBackgroundInfo();
		return ACCEPT;
	}
	
	
	//  Invocations
	protected int actionInvocation( FevEvent object) 
	{
		// Dispatches invocation commands, always returning ACCEPT. Muting, report margin and
		// graphics layout act in any mode, font scaling acts only on Mac, and the other commands
		// act only in local debug mode. Any command not listed is logged as fatal.
		int invocationCommand = object.getEventCommand();

		switch ( invocationCommand  )
		{
		case FevEvent.COMMAND_TOGGLE_MUTING:
			FevSound.toggleMuting();
			break;
			
		case FevEvent.INVOCATION_EVENT_CRASH_TEST:
			if ( FevLocalMain.isRunningInLocalDebugMode() )
			{
				Log.fatal( "TEST CRASH" );
			}
			break;
			
		case FevEvent.INVOCATION_EVENT_COMM_FAILURE:
			if ( FevLocalMain.isRunningInLocalDebugMode() )
			{
				FevAssignmentNotificationCommunicationFailure communicationFailureNotification = new  FevAssignmentNotificationCommunicationFailure();
				FevLocalMain.getLocalMain().getLocalManagementProcess().sendAssignmentNotification( communicationFailureNotification );
				
			}
			break;
		   case FevEvent.INVOCATION_EVENT_OPT_IN_MEMO:
			   if ( FevLocalMain.isRunningInLocalDebugMode() )
			   {
				   FevLocalMain.getLocalMain().getFevOffice().createOptInWidgetIfNotAlreadyDisplayed(); 
			   }
			   break;
		   
		   case FevEvent.INVOCATION_EVENT_OPT_IN_SEND:
			   if ( FevLocalMain.isRunningInLocalDebugMode() )
			   {
				   getFevOffice().sendOptInSample();
			   }
			   break;
		   case FevEvent.INVOCATION_EVENT_FORM_KIT:
			   if ( FevLocalMain.isRunningInLocalDebugMode() )
			   {
				   FevLocalMain.getLocalMain().setConstructingFormKit( true );
			   }
			   break;
		   case FevEvent.INVOCATION_EVENT_IMPORTER:
			   if ( FevLocalMain.isRunningInLocalDebugMode() )
			   {
				   Log.toggleImportDebugFlag();
			   }
			   break;
		   case FevEvent.INVOCATION_EVENT_REPORT:
			   if ( FevLocalMain.isRunningInLocalDebugMode() )
			   {
				   Log.toggleReportDebugFlag();
			   }
			   break;
		   case FevEvent.INVOCATION_EVENT_CONTEXT:
			   if ( FevLocalMain.isRunningInLocalDebugMode() )
			   {
				   Log.toggleContextDebugFlag();
			   }
			   break;
		   case FevEvent.INVOCATION_EVENT_ATTACH:
			   if ( FevLocalMain.isRunningInLocalDebugMode() )
			   {
				   Log.toggleAttachDebugFlag();
			   }
			   break;
		   case FevEvent.INVOCATION_EVENT_SCROLL_BAR:
			   if ( FevLocalMain.isRunningInLocalDebugMode() )
			   {
				   Log.toggleScrollBarDebugFlag();
			   }
			   break;
		   case FevEvent.INVOCATION_EVENT_PAINT_DEBUG:
			   if ( FevLocalMain.isRunningInLocalDebugMode() )
			   {
				   Log.toggleRepaintFlag();
			   }
			   break;
		   case FevEvent.INVOCATION_EVENT_WIDGET:
			   if ( FevLocalMain.isRunningInLocalDebugMode() )
			   {
				   Log.toggleWidgetDebugFlag();
			   }
			   break;
		   case FevEvent.INVOCATION_EVENT_EVALUATION:
			   if ( FevLocalMain.isRunningInLocalDebugMode() )
			   {
				   Log.toggleEvaluationDebugFlag();
			   }
			   break;
		   case FevEvent.INVOCATION_EVENT_ASSIGNMENT:
			   if ( FevLocalMain.isRunningInLocalDebugMode() )
			   {
				   Log.toggleAssignmentDebugFlag();
			   }
			   break;
		   case FevEvent.INVOCATION_EVENT_CACHE:
			   if ( FevLocalMain.isRunningInLocalDebugMode() )
			   {
				   // Toggles cache debugging, logs the current form stack cache report, and then
				   // clears the cache statistics so the next report starts from zero.
				   Log.toggleCacheDebugFlag();
				   Log.info( FevCommonMain.getFormStackCacheReport() );
				   FevCommonMain.clearCacheStats();
			   }
			   break;
		   case FevEvent.INVOCATION_REPORT_MARGIN:
			   Log.toggleReportMarginFlag();
			   break;
		   case FevEvent.INVOCATION_EVENT_GRAPHICS_LAYOUT:
			   Log.info( "Layout invocation invoked." );
			   FevAssets.setAssetInDebugLocation( true );
			   // Allows chrontroller scaling up to a factor of 2.0 and turns on its SVG debug
			   // location, together with the asset debug location set just above.
			   FevLocalMain.getLocalMain().getFevOffice().getChrontroller().setMaximumScaleFactor( 2.0 );
			   FevLocalMain.getLocalMain().getFevOffice().getChrontroller().turnOnDebugLocationForChrontrollerSVG();
			   break;
			   
		   case FevEvent.INVOCATION_EVENT_FONT_SCALE_DOWN:
			   // Each press lowers the Mac font scale by 0.01 and rescales every font, for example
			   // from 1.00 to 0.99; the up command below raises it by the same step.
			   if ( FevLocalMain.isMac() )
			   {
				   float macScaleFactor = FevFont.getMacScaleFactor();
				   macScaleFactor = macScaleFactor - 0.01f;
				   FevFont.scaleAllFonts( macScaleFactor );
				   
			   }
			   break;   
			   
		   case FevEvent.INVOCATION_EVENT_FONT_SCALE_UP:
			   if ( FevLocalMain.isMac() )
			   {
				   float macScaleFactor = FevFont.getMacScaleFactor();
				   macScaleFactor = macScaleFactor + 0.01f;
				   FevFont.scaleAllFonts( macScaleFactor );
				   
			   }
			   break;   
			   
		   // Accepted with no action so that this command does not reach the fatal default branch.
		   case FevEvent.DIRECTOR_MODE_OPERATIONAL:
			   break;
			   
		   default :
			   Log.fatal( "Unknown invocation: %d", invocationCommand );
		}
		return ACCEPT;
	}

	

	/**
	 * Help requested on the office itself builds and shows the help memo; help on any other panel
	 * is relayed.
	 */
	@Override
	protected int actionHelp( FevEvent object)
	{
		FevMouseEvent fevMouseEvent = FevMouseEvent.getMouseEvent( object );
		if( fevMouseEvent.getSourceClerkedPanel().isFevOffice() )
		{
			constructAndDisplayHelpMemo();
			return ACCEPT;
		}
		else
		{
			return actionRelay( object );
		}
		
	}
	
	/**
	 * The first input after closing sends the shutdown confirmation notification and sets the
	 * latch. Every later input is rejected, so the confirmation is never sent twice.
	 */
	protected int actionInputWhenStateClosed(FevEvent object)
	{
		if ( this.shutDownConfirmed )
		{
			return REJECT;
		}
			
		FevAssignmentNotificationShutDownConfirmation assignmentNotificationShutDownConfirmation = new FevAssignmentNotificationShutDownConfirmation();
		FevLocalMain.getLocalMain().getLocalManagementProcess().sendAssignmentNotification( assignmentNotificationShutDownConfirmation );
		this.shutDownConfirmed = true;
		
		return ACCEPT;
	}
	

	/**
	 * Input is forwarded to the splash clerk, which handles it during the login phase. Reaching
	 * this handler in STATE_FEVOFFICE is logged as fatal after the event has already been
	 * forwarded.
	 */
	@Override
	protected int actionInput(FevEvent object)
	{
		FevLocalMain localMain = FevLocalMain.getLocalMain();
		FevLocalFrame fevFrame = localMain.getFevLocalFrame();
		FevSplash splash = fevFrame.getSplash();
		FevSplashClerk splashClerk = splash.getSplashClerk();
		splashClerk.processEvent( object );
		if ( getCurrentMachineState() == STATE_FEVOFFICE ) 
		{
			Log.fatal( "Why are we here???" );
		}
		return ACCEPT;
	}
	

	
	/**
	 * On a state-save tick, the director state is stored only when the clerk is past login, not
	 * closed, the office is ready for display, and storing is active on the office. Ticks that
	 * fail any test are simply accepted, and other timer commands are logged as fatal.
	 */
	protected int actionTimer( FevEvent fevEvent )
	{
		switch(fevEvent.getEventCommand() )
		{
			case FevEvent.NOTIFICATION_TIMER_TICK_STATE_SAVE:
				if (
					getCurrentMachineState() != STATE_CLOSED && 
					getCurrentMachineState() != STATE_LOGIN &&
					isReadyForDisplay() && 
					getFevOffice().isStoreDirectorStateActive() 
				   )
				{
					getFevOffice().storeDirectorState();
				}
				break;
			
			default:
				Log.fatal( "Unknown timer type: "+ fevEvent.getEventCommand() );
		}

		return ACCEPT;
		
	}
	
	
	// >>>>> OFFICE STATE STORE RESTORE <<<<<<<


	@Override
	protected boolean isUnderlingStateStored()
	{
		// Both flags return true, marking the office and its underlings as taking part in state
		// store and restore.
		return true;
	}

	@Override
	public boolean isStateStored()
	{
		return true;
	}
	
	/**
	 * Writes four sub-properties that restoreSpecializedState reads back by the same names. Clerks
	 * whose store names start with ReportStack: or ExportStack: each get a child property under
	 * Report Stacks or Export Stacks. Each clipboard is written as a member count plus indexed
	 * encoded strings; for example, two field members produce FIELD_CLIPBOARD_MEMBER_COUNT=2,
	 * FIELD_CLIPBOARD_MEMBER_0 and FIELD_CLIPBOARD_MEMBER_1.
	 */
	@Override
	protected void storeSpecializedState( FevComplexProperty thisProperty ) 
	{
		
		// REPORT STACKS
		FevComplexProperty reportStackProperties  = new FevComplexProperty( "Report Stacks" );
		
		for ( FevClerk  loopClerk: clericalStaff )
		{
			if ( loopClerk.getStoreRestoreName().startsWith( "ReportStack:") )
			{
				// Each child property is named after the clerk's store name, so restore can walk
				// the children of Report Stacks and build one stack per child.
				FevComplexProperty stackProperty = new FevComplexProperty( loopClerk.getStoreRestoreName().toString() );
				loopClerk.storeSpecializedState( stackProperty );
				
				// add this as a sub property	
				reportStackProperties.replaceOrAddProperty( stackProperty );
			}	
		}
		
		// add whole properties as a sub property	
		thisProperty.replaceOrAddProperty( reportStackProperties );

		//  EXPORT STACKS --------------------------
		FevComplexProperty exportStackProperties  = new FevComplexProperty( "Export Stacks" );
		
		for ( FevClerk loopClerk : clericalStaff )
		{
			if ( loopClerk.getStoreRestoreName().startsWith( "ExportStack:") )
			{
				FevComplexProperty stackProperty = new FevComplexProperty( loopClerk.getStoreRestoreName().toString() );
				loopClerk.storeSpecializedState( stackProperty );
				
				// add this as a sub property	
				exportStackProperties.replaceOrAddProperty( stackProperty );
			}
			 
		}
		
		thisProperty.replaceOrAddProperty( exportStackProperties );
		
		// ------------------  FIELD CLIPBOARD -----------------
		FevComplexProperty fieldClipboard = new FevComplexProperty( "FIELD_CLIPBOARD" );
		ArrayList<FevFieldClipboardMember> fieldClipBoardMembers = getFevOffice().getFieldClipboardMembers() ;
		int numberFieldClipboardMembers = fieldClipBoardMembers.size();
		// The count is stored before the members because restore reads exactly this many indexed
		// keys and derives nothing from the keys present.
		fieldClipboard.putPropertyValue( numberFieldClipboardMembers, new String[] {"FIELD_CLIPBOARD_MEMBER_COUNT"} );
		for( int clipboardMemberIndex = 0; clipboardMemberIndex < fieldClipBoardMembers.size(); clipboardMemberIndex++ )
		{
			FevFieldClipboardMember  fieldClipBoardMember = fieldClipBoardMembers.get( clipboardMemberIndex );
			
			FevString encodedFieldClipboardMember = fieldClipBoardMember.encodeToFevString();
			String clipboardMemberName = "FIELD_CLIPBOARD_MEMBER_"+ clipboardMemberIndex;
			fieldClipboard.putPropertyValue( encodedFieldClipboardMember, new String[] {clipboardMemberName} );
			
		}
		thisProperty.replaceOrAddProperty( fieldClipboard );
		
		// ------------------  GRAPHICS_CLIPBOARD  ----------------
		FevComplexProperty graphicsClipboard = new FevComplexProperty( "GRAPHICS_CLIPBOARD" );
		ArrayList<FevGraphicsClipboardMember> graphicsClipBoardMembers = getFevOffice().getGraphicsClipboardMembers();
		int numberGraphicClipboardMembers = graphicsClipBoardMembers.size();
		// Same count-plus-index layout as the field clipboard, with GRAPHICS_CLIPBOARD_ key names
		// that must match those read during restore.
		graphicsClipboard.putPropertyValue( numberGraphicClipboardMembers, new String[] {"GRAPHICS_CLIPBOARD_MEMBER_COUNT"} );
		for( int clipboardMemberIndex = 0; clipboardMemberIndex < graphicsClipBoardMembers.size(); clipboardMemberIndex++ )
		{
			FevGraphicsClipboardMember  fieldClipBoardMember = graphicsClipBoardMembers.get( clipboardMemberIndex );
			
			FevString encodedGraphicClipboardMember = fieldClipBoardMember.encodeToFevString();
			String clipboardMemberName = "GRAPHICS_CLIPBOARD_MEMBER_"+ clipboardMemberIndex;
			graphicsClipboard.putPropertyValue( encodedGraphicClipboardMember, new String[] {clipboardMemberName} );
			
		}
		thisProperty.replaceOrAddProperty( graphicsClipboard );
		
	}

	
	
	/**
	 * Each section is optional: a missing section is skipped, and a missing clipboard section
	 * leaves the office's current clipboard as it is. Report stacks are visible only when their
	 * run period index is at most the current period index; for example, run index 3 against
	 * current index 2 stays hidden. Export stacks are shown whenever they are created, and a null
	 * stack from either factory is ignored.
	 */
	@Override
	protected void restoreSpecializedState( FevComplexProperty thisProperty ) 
	{
		
		thisProperty.getBooleanValue( "DIRECTOR_OPERATIONAL_STATE" );
		
		//    Restore the report stacks ------------------------------------------------------
		FevComplexProperty reportStackProperties = (FevComplexProperty)thisProperty.getProperty( "Report Stacks" );
		if ( reportStackProperties != null )
		{
			Iterator<FevProperty> stackPropertyIterator = reportStackProperties.getSubPropertyIterator();
			
			while ( stackPropertyIterator.hasNext() )
			{
				FevComplexProperty reportStackProperty = (FevComplexProperty) stackPropertyIterator.next();

				// The factory may return null; both branches below test for it, so a null stack
				// changes nothing.
				FevReportStack reportStack = FevReportStackClerk.createReportStackFromProperty( clerkedPanel, reportStackProperty );
				if ( reportStack != null && reportStack.getRunPeriodIndex() <= FevLocalMain.getLocalMain().getCurrentPeriodIndex() )
				{
					reportStack.setVisible( true );
				}
				else if ( reportStack != null )
				{
					reportStack.setVisible( false );
				}
				
			}
		}
		
		//    Restore the Export stacks -----------------------------------------------------------------
		FevComplexProperty exportStackProperties = (FevComplexProperty)thisProperty.getProperty( "Export Stacks" );
		if ( exportStackProperties != null )
		{
			Iterator<FevProperty> stackPropertyIterator = exportStackProperties.getSubPropertyIterator();
			
			while ( stackPropertyIterator.hasNext() )
			{
				FevComplexProperty exportStackProperty = (FevComplexProperty) stackPropertyIterator.next();

				FevExportStack exportStack = FevExportStackClerk.createExportStackFromProperty( clerkedPanel, exportStackProperty );
				
				if ( exportStack != null )
				{
						exportStack.setVisible( true );
				}
			}
		}
		
		//  restore the field clipboard
		ArrayList<FevFieldClipboardMember >fieldClipboardMembers = new ArrayList<FevFieldClipboardMember >();
		FevComplexProperty fieldClipBoardContents = (FevComplexProperty) thisProperty.getProperty( "FIELD_CLIPBOARD"  );
		
		if ( fieldClipBoardContents != null )
		{
			// The stored count drives the loop, and each key name is rebuilt with the same prefix
			// and index used by storeSpecializedState.
			int numberFieldClipboardMembers = fieldClipBoardContents.getIntValue( "FIELD_CLIPBOARD_MEMBER_COUNT" );
			for( int clipboardMemberIndex = 0; clipboardMemberIndex < numberFieldClipboardMembers; clipboardMemberIndex++ )
			{
				String clipboardMemberName = "FIELD_CLIPBOARD_MEMBER_"+ clipboardMemberIndex;
				FevString encodedClipBoardMemberString = fieldClipBoardContents.getStringValue( clipboardMemberName );
				FevFieldClipboardMember clipboardMember = new FevFieldClipboardMember( encodedClipBoardMemberString );
				fieldClipboardMembers.add( clipboardMember );
			}
			// The clipboard is replaced in one call with the rebuilt list, and only when the
			// section was present.
			getFevOffice().setFieldClipboardMembers( fieldClipboardMembers );
		}
		
		
		//  restore the graphics clipboard
		ArrayList<FevGraphicsClipboardMember >graphicClipboardMembers = new ArrayList<FevGraphicsClipboardMember >();
		FevComplexProperty graphicsClipBoardContents = (FevComplexProperty) thisProperty.getProperty( "GRAPHICS_CLIPBOARD"  );
		
		if ( graphicsClipBoardContents != null )
		{
			int numberGraphicClipboardMembers = graphicsClipBoardContents.getIntValue( "GRAPHICS_CLIPBOARD_MEMBER_COUNT" );
			for( int clipboardMemberIndex = 0; clipboardMemberIndex < numberGraphicClipboardMembers; clipboardMemberIndex++ )
			{
				String clipboardMemberName = "GRAPHICS_CLIPBOARD_MEMBER_"+ clipboardMemberIndex;
				FevString encodedClipBoardMemberString = graphicsClipBoardContents.getStringValue( clipboardMemberName );
				FevGraphicsClipboardMember clipboardMember = new FevGraphicsClipboardMember( encodedClipBoardMemberString );
				graphicClipboardMembers.add( clipboardMember );
			}
			getFevOffice().setGraphicsClipboardMembers( graphicClipboardMembers );
		}
		
	}

	
	/**
	 * Scans the clerical staff for clerks whose names start with FevFolderClerk and returns the
	 * largest folder index among their panels. With folder indexes 0, 4 and 2 it returns 4; with
	 * no folder clerks it returns -1, so adding one yields 0.
	 */
	public int getLargestExistingFolderIndex() {
		int largestFolderId = -1;
										 
		for ( FevClerk clerk : clericalStaff )
		{
			if ( clerk.getName().startsWith( "FevFolderClerk" ) )
			{
				FevClerkedPanel folderPanel = clerk.getClerkedPanel();
				// A folder clerk whose panel is not a FevFolder is logged as fatal, and if logging
				// returns, the cast below throws ClassCastException.
				if ( ! ( folderPanel instanceof FevFolder ) )
				{
					Log.fatal( "Expecting FevFolder. Found: %s", folderPanel.getClassName() );
				}
				
				FevFolder fevFolder = (FevFolder) folderPanel;
				largestFolderId = Math.max( largestFolderId, fevFolder.getFolderIndex() );
			}
		}
		
		return largestFolderId;

	}
	
}
