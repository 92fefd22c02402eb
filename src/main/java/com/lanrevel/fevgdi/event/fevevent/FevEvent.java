/*
 * Defines the abstract base type for GUI events and the shared integer codes they use. Each event
 * carries a handle, which gives its broad kind, and a command, which gives the specific action.
 * Commands fall into numeric bands (command, navigation, invocation, director mode, confirmation
 * and notification), plus two single codes for input and paint. isValidEventCommand tests
 * membership in those bands, and the constructor runs that test on every new event. Static
 * describers turn codes into readable names for logs, while instance predicates classify an event
 * by its handle, its command or both; the raw mouse checks assume every raw mouse handle belongs
 * to a FevRawMouseEvent.
 */
package com.lanrevel.fevgdi.event.fevevent;

import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevLogString;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

/**
 * Abstract, so only subclasses are instantiated. Handle and command are set once in the
 * constructor and have no setters, so an event's classification never changes after creation; only
 * the automation flag can.
 */
public abstract class FevEvent extends FevObject
{

	// Event handles
	public static final int EVENT_HANDLE_COMMAND								=1000;
	/**
	 * Handle codes count up one by one from 1000 and are only ever compared with ==, never by
	 * range. Nothing in this class checks whether a handle is valid, so the constructor accepts
	 * any int here.
	 */
	public static final int EVENT_HANDLE_INPUT									=1001;
	public static final int EVENT_HANDLE_RAW_MOUSE								=1002;
	public static final int EVENT_HANDLE_MOUSE									=1003;
	public static final int EVENT_HANDLE_INVOCATION								=1004;
	public static final int EVENT_HANDLE_NOTIFICATION							=1005;
	public static final int EVENT_HANDLE_TIMER									=1006;
	public static final int EVENT_HANDLE_DRAG									=1007;
	public static final int EVENT_HANDLE_CHANGE_STATE							=1008;
	public static final int EVENT_HANDLE_ASSIGNMENT_NOTIFICATION				=1009;
	public static final int EVENT_HANDLE_ASSIGNMENT_FINISHED					=1010;
	public static final int EVENT_HANDLE_NEW_MASTER_FORM						=1011;
	public static final int EVENT_HANDLE_NEW_DATA_FORM							=1012;
	public static final int EVENT_HANDLE_PERIOD_CHANGE							=1013;
	public static final int EVENT_HANDLE_CONFIRMATION							=1014;
	public static final int EVENT_HANDLE_BUTTON_PUSH							=1015;
	public static final int EVENT_HANDLE_VERSIONED								=1016;
	public static final int EVENT_HANDLE_PANEL_CHANGING							=1017;
	public static final int EVENT_HANDLE_SHRED_PAGE_NOTIFICATION				=1018;
	public static final int EVENT_HANDLE_ACTIVATE								=1019;
	public static final int EVENT_HANDLE_TRANSFER_ASSIGNMENT					=1020;
	public static final int EVENT_HANDLE_PAINT									=1021;
	public static final int EVENT_HANDLE_REPLY_REQUESTED						=1022;
	public static final int EVENT_HANDLE_VIRTUAL_CLICK							=1023;
	public static final int EVENT_HANDLE_MANAGEMENT_REQUEST_FINISHED			=1024;
	public static final int EVENT_HANDLE_POST_DATA_FORM							=1025;
	public static final int EVENT_HANDLE_SHRED_PAGE_COMMAND						=1026;
	public static final int EVENT_HANDLE_SCRIPT_NOTIFICATION					=1027;
	public static final int EVENT_HANDLE_EXIT									=1028;
	public static final int EVENT_HANDLE_CURSOR_BLINK_NOTIFICATION				=1029;
	public static final int EVENT_HANDLE_DATA_ENTRY_TIMER_TICKER_TICK_NOTIFICATION		=1030;
	public static final int EVENT_HANDLE_ENTER_PRIVATE_LOGIN					=1031;
	public static final int EVENT_HANDLE_FILE_DRAG_DROP							=1032;
	public static final int EVENT_HANDLE_FORM_CHANGED							=1033;
	public static final int EVENT_HANDLE_REPORT_CHANG							=1034;

	/**
	 * Sits apart from the consecutive handles, and isAnimationEvent tests for it by exact
	 * equality.
	 */
	public static final int EVENT_HANDLE_ANIMATION								=2001;

	// Commands
	public static final int COMMAND_BASE										=30000;
	/**
	 * Command codes lie strictly above COMMAND_BASE because the lower bound in isValidEventCommand
	 * is exclusive. So 30000 is rejected while 30001 passes.
	 */
	public static final int COMMAND_NOT_A_COMMAND								=30001;
	public static final int COMMAND_STOP_SESSION								=30002;
	public static final int COMMAND_SHIFT_CLICK									=30003;
	public static final int COMMAND_CTL_CLICK									=30004;
	public static final int COMMAND_ALT_CLICK									=30005;
	public static final int COMMAND_CLICK										=30006;
	public static final int COMMAND_DOUBLE_CLICK								=30007;
	public static final int COMMAND_RIGHT_CLICK									=30008;

	public static final int COMMAND_TOGGLE_FOCUS_SETUP							=30009;
	public static final int COMMAND_TOGGLE_SHOW_OUTLINES						=30010; //TODO: Is this used???


	//menu commands
	public static final int COMMAND_NEW											=30011;
	public static final int COMMAND_OPEN										=30012;
	public static final int COMMAND_CLOSE		 								=30013;
	public static final int COMMAND_DISPOSE			 							=30014;
	public static final int COMMAND_POST			                            =30015;
	public static final int COMMAND_VOID										=30016;
	public static final int COMMAND_EDIT										=30017;
	public static final int COMMAND_DISPLAY										=30018;
	public static final int COMMAND_START_TAB_NAVIGATION						=30019;
	public static final int COMMAND_SEND			                            =30020;
	public static final int COMMAND_PRINT			      						=30021;
	public static final int COMMAND_PRINT_COPY			   						=30022;
	public static final int COMMAND_POST_AND_NEW								=30023;
	public static final int COMMAND_EXECUTE										=30024;
	//Zoom commands
	public static final int COMMAND_ZOOM_IN										=30025;
	public static final int COMMAND_ZOOM_OUT									=30026;
	public static final int COMMAND_ALT_ZOOM_IN									=30027;
	public static final int COMMAND_ALT_ZOOM_OUT								=30028;

	public static final int COMMAND_BUTTON_PUSH									=30029;
	public static final int COMMAND_HELP										=30030;
	public static final int COMMAND_RELOAD										=30031;
	public static final int COMMAND_ASSIGNMENT_NOTIFICATION						=30032;
	public static final int COMMAND_ASSIGNMENT_FINISHED							=30033;

	
	public static final int COMMAND_ANIMATION_PARAMETER							=30034;// TODO: Is this used??
	public static final int COMMAND_ANIMATION_ZOOM								=30035;
	public static final int COMMAND_ANIMATION_MOVE								=30036;
	public static final int COMMAND_ANIMATION_RESIZE							=30037;
	public static final int COMMAND_ANIMATION_FINISHED							=30038;
	public static final int COMMAND_ANIMATION_CYCLE								=30039;
	public static final int COMMAND_PERIOD_CHANGE								=30040;
	public static final int COMMAND_UNDO        								=30041;
	public static final int COMMAND_REDO        								=30042;
	public static final int COMMAND_MANAGEMENT_REQUEST_FINISHED        			=30043;
	public static final int COMMAND_REDRAW_FEVOFFICE        					=30044;
	public static final int COMMAND_EXPAND_BOOK_TOGGLE        					=30045;
	public static final int COMMAND_TURN_FORM_OVER								=30046;
	public static final int COMMAND_TEST											=30047;
	public static final int COMMAND_CTL_SHIFT_CLICK								=30048;
	public static final int COMMAND_SHRED_PAGE									=30049;
	public static final int COMMAND_EXIT										=30050;
	public static final int COMMAND_TOGGLE_MUTING								=30051;
	public static final int COMMAND_TOGGLE_GRAPHIC_SETUP						=30052;
	public static final int COMMAND_RETURN_TO_REPORT_DESIGNER					=30053;
	public static final int COMMAND_CURSOR_BLINK        						=30054;
	public static final int COMMAND_DATA_ENTRY_TIMER_TICKER_TICK				=30055;
	public static final int COMMAND_REDRAW_OFFICE_BACKGROUND					=30056;
	public static final int COMMAND_ENTER_PRIVATE_LOGIN							=30057;
	public static final int COMMAND_FILE_DRAG_DROP								=30058;
	public static final int COMMAND_TOGGLE_TRANSLATE							=30059;

	public static final int COMMAND_ACTION_0									=30060;
	public static final int COMMAND_ACTION_1									=30061;
	public static final int COMMAND_ACTION_2									=30062;
	public static final int COMMAND_ACTION_3									=30063;
	public static final int COMMAND_ACTION_4									=30064;
	public static final int COMMAND_ACTION_5									=30065;
	public static final int COMMAND_ACTION_6									=30066;
	public static final int COMMAND_ACTION_7									=30067;
	public static final int COMMAND_ACTION_8									=30068;
	public static final int COMMAND_ACTION_9									=30069;
	/**
	 * Inclusive upper bound of the command band. A new command placed after 30069 must move this
	 * alias, or isValidEventCommand rejects it and the constructor logs a fatal error.
	 */
	public static final int COMMAND_MAXIMUM										=COMMAND_ACTION_9;

	/**
	 * Input and paint are single codes matched by equality, not bands, so nearby values such as
	 * 60001 or 61001 fail validation.
	 */
	public static final int INPUT_EVENT										    =60000;
	public static final int PAINT_EVENT											=61000;

	// Navigation Event

	public static final int NAV_BASE									=40000;
	/**
	 * Navigation codes share one number space with commands and are checked by the same validity
	 * test, in the band 40001 to NAV_MAXIMUM inclusive.
	 */
	public static final int NAV_NOT_NAV_KEY								=40001;
	public static final int NAV_NEXT									=40002;
	public static final int NAV_PREVIOUS								=40003;
	public static final int NAV_NEXT_PAGE								=40004;
	public static final int NAV_PREVIOUS_PAGE							=40005;
	public static final int NAV_NEXT_SUBFORM							=40006;
	public static final int NAV_PREVIOUS_SUBFORM						=40007;
	public static final int NAV_NEW_FORM								=40008;
	public static final int NAV_DELETE_SUBFORM							=40009;
	public static final int NAV_NEW_SUBFORM								=40010;
	public static final int NAV_FEVOFFICE_UP							=40011;
	public static final int NAV_FEVOFFICE_DOWN							=40012;
	public static final int NAV_FEVOFFICE_LEFT							=40013;
	public static final int NAV_FEVOFFICE_RIGHT							=40014;
	public static final int NAV_HOME									=40015;
	public static final int NAV_END										=40016;
	public static final int NAV_TOPLEVEL_NEXT							=40017;
	public static final int NAV_TOPLEVEL_PREVIOUS						=40018;
	public static final int NAV_NEXT_FORM								=40019;
	public static final int NAV_PREVIOUS_FORM							=40020;
	public static final int NAV_VISIBLE_UP								=40021;
	public static final int NAV_VISIBLE_DOWN							=40022;
	public static final int NAV_VISIBLE_PAGE_UP							=40023;
	public static final int NAV_VISIBLE_PAGE_DOWN						=40024;
	public static final int NAV_UNVOID_SUBFORM							=40025;
	/**
	 * Inclusive top of the navigation band, currently 40025; a new navigation code must be placed
	 * at or below it, or this alias must be moved.
	 */
	public static final int NAV_MAXIMUM									=NAV_UNVOID_SUBFORM;

	// Invocation Events
	public static final int INVOCATION_BASE								=70000;

	/**
	 * Invocation codes are validated by range alone. Any value from 70001 to 70023 passes, whether
	 * or not a constant here carries that value.
	 */
	public static final int INVOCATION_EVENT_DEBUG						=70001;
	public static final int INVOCATION_EVENT_OFFICE_RESET				=70003;
	public static final int INVOCATION_EVENT_CRASH_TEST					=70004;
	public static final int INVOCATION_EVENT_COMM_FAILURE				=70005;
	public static final int INVOCATION_EVENT_OPT_IN_MEMO				=70006;
	public static final int INVOCATION_EVENT_OPT_IN_SEND				=70007;
	public static final int INVOCATION_EVENT_FORM_KIT					=70008;
	public static final int INVOCATION_EVENT_IMPORTER					=70009;
	public static final int INVOCATION_EVENT_REPORT						=70010;
	public static final int INVOCATION_EVENT_CONTEXT					=70011;
	public static final int INVOCATION_EVENT_ATTACH						=70012;
	public static final int INVOCATION_EVENT_PAINT_DEBUG				=70013;
	public static final int INVOCATION_EVENT_WIDGET						=70014;
	public static final int INVOCATION_EVENT_EVALUATION					=70015;
	public static final int INVOCATION_EVENT_ASSIGNMENT					=70016;
	public static final int INVOCATION_EVENT_CACHE						=70017;
	public static final int INVOCATION_DEPENDENCIES						=70018;
	public static final int INVOCATION_REPORT_MARGIN					=70019;
	public static final int INVOCATION_EVENT_SCROLL_BAR					=70020;
	public static final int INVOCATION_EVENT_GRAPHICS_LAYOUT			=70021;
	public static final int INVOCATION_EVENT_FONT_SCALE_DOWN			=70022;
	public static final int INVOCATION_EVENT_FONT_SCALE_UP				=70023;



	/**
	 * Inclusive top of the invocation band, at 70023. The font scale codes at the end of the band
	 * are valid only because this alias points at the last one.
	 */
	public static final int INVOCATION_MAXIMUM							=INVOCATION_EVENT_FONT_SCALE_UP;

	// Director Mode Events
	public static final int DIRECTOR_MODE_BASE							=72000;
	public static final int DIRECTOR_MODE_OPERATIONAL					=72001;
	/**
	 * The director mode band holds exactly one valid value, 72001, since the base is excluded and
	 * the maximum equals it.
	 */
	public static final int DIRECTOR_MODE_MAXIMUM						=DIRECTOR_MODE_OPERATIONAL;

	// Confirmation events

	public static final int CONFIRM_BASE								=75000;
	public static final int CONFIRM_1									=75001;
	public static final int CONFIRM_2									=75002;
	public static final int CONFIRM_3									=75003;
	/**
	 * Confirmation codes valid for an event command are 75001 through 75003. isConfirmationEvent
	 * does not look at these; it tests the handle instead.
	 */
	public static final int CONFIRM_MAXIMUM								=CONFIRM_3;

	// Notifications
	public static final int NOTIFICATION_BASE							=90000;

	public static final int NOTIFICATION_DRAG							=90001;
	public static final int NOTIFICATION_CHANGE_STATE					=90002;
	public static final int NOTIFICATION_TIMER_TICK						=90003;
	public static final int NOTIFICATION_TIMER_TICK_STATE_SAVE			=90004;
	public static final int NOTIFICATION_SHRED_PAGE						=90005;
	public static final int NOTIFICATION_ACTIVATE						=90006;
	public static final int NOTIFICATION_ASSIGNMENT_TRANSFER			=90007;
	public static final int NOTIFICATION_SCRIPT							=90008;
	public static final int NOTIFICATION_SCRIPT_ERROR_REPORT			=90009;
	public static final int NOTIFICATION_FORM_CHANGE					=90010;
	/**
	 * Inclusive top of the notification band, used by isValidEventCommand, isNotificationEvent and
	 * isNotification. All three shift together if this alias moves.
	 */
	public static final int NOTIFICATION_MAXIMUM						=NOTIFICATION_FORM_CHANGE;

	// Clerk action results: FevClerk.doAction returns -2 for an action it has no case for
	public static final int UNKNOWN_ACTION							=-2;
	/**
	 * NO_ERROR (0) and the -2 above lie outside every band, so they serve only as result codes and
	 * would fail isValidEventCommand if passed as a command.
	 */
	public static final int NO_ERROR								=0;


	// Private Instance Attributes
	private int eventHandle;
	/**
	 * Stored even when it failed validation; it is assigned only in the constructor, so
	 * getEventCommand returns the value given at creation.
	 */
	private int eventCommand;

	// Interface Methods
	public static boolean isValidEventCommand(int eventCommand)
	{
		// Each band has an exclusive base and an inclusive maximum. For example, 40000 fails,
		// 40001 passes, 40025 passes and 40026 fails; 60000 passes only through its own equality
		// clause. The bands do not overlap, so at most one clause can be true for any value.
		return	 (COMMAND_BASE<eventCommand && eventCommand<=COMMAND_MAXIMUM)
				|| (NAV_BASE<eventCommand && eventCommand<=NAV_MAXIMUM)
				|| eventCommand==INPUT_EVENT
				|| eventCommand==PAINT_EVENT
				|| (INVOCATION_BASE<eventCommand && eventCommand<=INVOCATION_MAXIMUM)
				|| (DIRECTOR_MODE_BASE<eventCommand && eventCommand<=DIRECTOR_MODE_MAXIMUM)
				|| (CONFIRM_BASE<eventCommand && eventCommand<=CONFIRM_MAXIMUM)
				|| (NOTIFICATION_BASE<eventCommand && eventCommand<=NOTIFICATION_MAXIMUM)
				;
	}


	/**
	 * Maps a handle code to its constant's name for logging. It never fails: codes without a case
	 * still produce text through the default branch.
	 */
	public static FevString eventHandleDescription(int eventHandle)
	{
		String description;
		// Case labels must be distinct compile-time constants, so two handles given the same value
		// would stop the build here rather than misreport at run time.
		switch (eventHandle)
		{
		case EVENT_HANDLE_COMMAND									:description="EVENT_HANDLE_COMMAND";break;
		case EVENT_HANDLE_INPUT										:description="EVENT_HANDLE_INPUT";break;
		case EVENT_HANDLE_RAW_MOUSE									:description="EVENT_HANDLE_RAW_MOUSE";break;
		case EVENT_HANDLE_MOUSE										:description="EVENT_HANDLE_MOUSE";break;
		case EVENT_HANDLE_INVOCATION								:description="EVENT_HANDLE_INVOCATION";break;
		case EVENT_HANDLE_NOTIFICATION								:description="EVENT_HANDLE_NOTIFICATION";break;
		case EVENT_HANDLE_TIMER										:description="EVENT_HANDLE_TIMER";break;
		case EVENT_HANDLE_DRAG										:description="EVENT_HANDLE_DRAG";break;
		case EVENT_HANDLE_CHANGE_STATE								:description="EVENT_HANDLE_CHANGE_STATE";break;
		case EVENT_HANDLE_ASSIGNMENT_NOTIFICATION					:description="EVENT_HANDLE_ASSIGNMENT_NOTIFICATION";break;
		case EVENT_HANDLE_ASSIGNMENT_FINISHED						:description="EVENT_HANDLE_ASSIGNMENT_FINISHED";break;
		case EVENT_HANDLE_NEW_MASTER_FORM							:description="EVENT_HANDLE_NEW_MASTER_FORM";break;
		case EVENT_HANDLE_NEW_DATA_FORM								:description="EVENT_HANDLE_NEW_DATA_FORM";break;
		case EVENT_HANDLE_PERIOD_CHANGE								:description="EVENT_HANDLE_PERIOD_CHANGE";break;
		case EVENT_HANDLE_CONFIRMATION								:description="EVENT_HANDLE_CONFIRMATION";break;
		case EVENT_HANDLE_BUTTON_PUSH								:description="EVENT_HANDLE_BUTTON_PUSH";break;
		case EVENT_HANDLE_VERSIONED									:description="EVENT_HANDLE_VERSIONED";break;
		case EVENT_HANDLE_PANEL_CHANGING							:description="EVENT_HANDLE_PANEL_CHANGING";break;
		case EVENT_HANDLE_SHRED_PAGE_NOTIFICATION					:description="EVENT_HANDLE_SHRED_PAGE_NOTIFICATION";break;
		case EVENT_HANDLE_ACTIVATE									:description="EVENT_HANDLE_ACTIVATE";break;
		case EVENT_HANDLE_TRANSFER_ASSIGNMENT						:description="EVENT_HANDLE_TRANSFER_ASSIGNMENT";break;
		case EVENT_HANDLE_PAINT										:description="EVENT_HANDLE_PAINT";break;
		case EVENT_HANDLE_REPLY_REQUESTED							:description="EVENT_HANDLE_REPLY_REQUESTED";break;
		case EVENT_HANDLE_VIRTUAL_CLICK								:description="EVENT_HANDLE_VIRTUAL_CLICK";break;
		case EVENT_HANDLE_MANAGEMENT_REQUEST_FINISHED				:description="EVENT_HANDLE_MANAGEMENT_REQUEST_FINISHED";break;
		case EVENT_HANDLE_POST_DATA_FORM							:description="EVENT_HANDLE_POST_DATA_FORM";break;
		case EVENT_HANDLE_SHRED_PAGE_COMMAND						:description="EVENT_HANDLE_SHRED_PAGE_COMMAND";break;
		case EVENT_HANDLE_SCRIPT_NOTIFICATION						:description="EVENT_HANDLE_SCRIPT_FINISHED";break;
		case EVENT_HANDLE_EXIT										:description="EVENT_HANDLE_EXIT";break;
		case EVENT_HANDLE_CURSOR_BLINK_NOTIFICATION					:description="EVENT_HANDLE_CURSOR_BLINK_NOTIFICATION";break;

		// Unmatched codes embed the number, so a handle of 999 yields "Unknown event handle
		// (999)". Passing a command code here, such as 30006, lands in this branch as well,
		// because handles and commands use separate number ranges.
		default:  description=String.format("Unknown event handle (%d)", eventHandle);
		}
		// A new wrapper is built on every call, so callers get a fresh FevString each time.
		return(new FevString(description));
	}

	/**
	 * Maps a command code from any band to a name. It returns a FevLogString, and toString feeds
	 * it to String.format.
	 */
	public static FevString eventCommandDescription(int eventCommand)
	{
		String description;
		// One switch covers every band. This works only because the band values never collide; a
		// new constant that reused a value would be a duplicate case label and fail to compile.
		switch (eventCommand)
		{
		// The base values have names here even though isValidEventCommand rejects them, so logging
		// a bad command that equals a base still shows a readable name.
		case COMMAND_BASE								:description="COMMAND_BASE";break;
		case COMMAND_NOT_A_COMMAND						:description="COMMAND_NOT_A_COMMAND";break;
		case COMMAND_STOP_SESSION						:description="COMMAND_STOP_SESSION";break;
		case COMMAND_SHIFT_CLICK						:description="COMMAND_SHIFT_CLICK";break;
		case COMMAND_CTL_CLICK							:description="COMMAND_CTL_CLICK";break;
		case COMMAND_ALT_CLICK							:description="COMMAND_ALT_CLICK";break;
		case COMMAND_CLICK								:description="COMMAND_CLICK";break;
		case COMMAND_DOUBLE_CLICK						:description="COMMAND_DOUBLE_CLICK";break;
		case COMMAND_RIGHT_CLICK						:description="COMMAND_RIGHT_CLICK";break;
		case COMMAND_TOGGLE_FOCUS_SETUP					:description="COMMAND_TOGGLE_FOCUS_SETUP";break;
		case COMMAND_NEW								:description="COMMAND_NEW";break;
		case COMMAND_OPEN								:description="COMMAND_OPEN";break;
		case COMMAND_CLOSE								:description="COMMAND_CLOSE";break;
		case COMMAND_DISPOSE							:description="COMMAND_DISPOSE";break;
		case COMMAND_POST								:description="COMMAND_POST";break;
		case COMMAND_VOID								:description="COMMAND_VOID";break;
		case COMMAND_EDIT								:description="COMMAND_EDIT";break;
		case COMMAND_DISPLAY							:description="COMMAND_DISPLAY";break;
		case COMMAND_START_TAB_NAVIGATION				:description="COMMAND_START_TAB_NAVIGATION";break;
		case COMMAND_SEND								:description="COMMAND_SEND";break;
		case COMMAND_PRINT								:description="COMMAND_PRINT";break;
		case COMMAND_PRINT_COPY							:description="COMMAND_PRINT_COPY";break;
		case COMMAND_POST_AND_NEW						:description="COMMAND_POST_AND_NEW";break;
		case COMMAND_EXECUTE							:description="COMMAND_EXECUTE";break;
			//Zoom commands
		case COMMAND_ZOOM_IN							:description="COMMAND_ZOOM_IN";break;
		case COMMAND_ZOOM_OUT							:description="COMMAND_ZOOM_OUT";break;
		case COMMAND_ALT_ZOOM_IN						:description="COMMAND_ALT_ZOOM_IN";break;
		case COMMAND_ALT_ZOOM_OUT						:description="COMMAND_ALT_ZOOM_OUT";break;
		case COMMAND_BUTTON_PUSH						:description="COMMAND_BUTTON_PUSH";break;
		case COMMAND_HELP								:description="COMMAND_HELP";break;
		case COMMAND_RELOAD								:description="COMMAND_RELOAD";break;
		case COMMAND_ASSIGNMENT_NOTIFICATION			:description="COMMAND_ASSIGNMENT_NOTIFICATION";break;
		case COMMAND_ASSIGNMENT_FINISHED				:description="COMMAND_ASSIGNMENT_FINISHED";break;
		case COMMAND_ANIMATION_ZOOM						:description="COMMAND_ANIMATION_ZOOM";break;
		case COMMAND_ANIMATION_MOVE						:description="COMMAND_ANIMATION_MOVE";break;
		case COMMAND_ANIMATION_RESIZE					:description="COMMAND_ANIMATION_RESIZE";break;
		case COMMAND_ANIMATION_FINISHED					:description="COMMAND_ANIMATION_FINISHED";break;
		case COMMAND_ANIMATION_CYCLE					:description="COMMAND_ANIMATION_CYCLE";break;
		case COMMAND_PERIOD_CHANGE						:description="COMMAND_PERIOD_CHANGE";break;
		case COMMAND_UNDO								:description="COMMAND_UNDO";break;
		case COMMAND_REDO								:description="COMMAND_REDO";break;
		case COMMAND_MANAGEMENT_REQUEST_FINISHED		:description="COMMAND_MANAGEMENT_REQUEST_FINISHED";break;
		case COMMAND_EXPAND_BOOK_TOGGLE					:description="COMMAND_EXPAND_BOOK_TOGGLE";break;
		case COMMAND_TURN_FORM_OVER						:description="COMMAND_TURN_MASTER_FORM_OVER";break;
		case COMMAND_TEST								:description="COMMAND_TEST";break;
		case COMMAND_CTL_SHIFT_CLICK					:description="COMMAND_CTL_SHIFT_CLICK";break;
		case COMMAND_SHRED_PAGE							:description="COMMAND_SHRED_PAGE";break;
		case COMMAND_TOGGLE_MUTING						:description="COMMAND_TOGGLE_MUTING";break;
		case COMMAND_TOGGLE_GRAPHIC_SETUP				:description="COMMAND_TOGGLE_GRAPHIC_SETUP";break;
		case COMMAND_RETURN_TO_REPORT_DESIGNER			:description="COMMAND_RETURN_TO_REPORT_DESIGNER";break;
		case COMMAND_CURSOR_BLINK						  :description="COMMAND_CURSOR_BLINK";break;
		case COMMAND_DATA_ENTRY_TIMER_TICKER_TICK		  :description="COMMAND_DATA_ENTRY_TIMER_TICKER_TICK";break;
		case COMMAND_REDRAW_OFFICE_BACKGROUND			  :description="COMMAND_REDRAW_OFFICE_BACKGROUND";break;
		case COMMAND_ENTER_PRIVATE_LOGIN				 :description="COMMAND_ENTER_PRIVATE_LOGIN";break;
		case COMMAND_FILE_DRAG_DROP						 :description="COMMAND_FILE_DRAG_DROP";break;
		case COMMAND_TOGGLE_TRANSLATE 					 :description="COMMAND_TOGGLE_TRANSLATE";break;

			// The navigation cases start here and follow straight on from the command cases in the
			// same switch, since both kinds of code arrive through the same eventCommand
			// parameter.
			case NAV_BASE									:description="NAV_BASE";break;
			case NAV_NOT_NAV_KEY							:description="NAV_NOT_NAV_KEY";break;
			case NAV_NEXT									:description="NAV_NEXT";break;
			case NAV_PREVIOUS								:description="NAV_PREVIOUS";break;
			case NAV_NEXT_PAGE								:description="NAV_NEXT_PAGE";break;
			case NAV_PREVIOUS_PAGE							:description="NAV_PREVIOUS_PAGE";break;
			case NAV_NEXT_SUBFORM							:description="NAV_NEXT_SUBFORM";break;
			case NAV_PREVIOUS_SUBFORM						:description="NAV_PREVIOUS_SUBFORM";break;
			case NAV_NEW_FORM								:description="NAV_NEW_FORM";break;
			case NAV_DELETE_SUBFORM							:description="NAV_DELETE_SUBFORM";break;
			case NAV_FEVOFFICE_UP							:description="NAV_FEVOFFICE_UP";break;
			case NAV_FEVOFFICE_DOWN							:description="NAV_FEVOFFICE_DOWN";break;
			case NAV_FEVOFFICE_LEFT							:description="NAV_FEVOFFICE_LEFT";break;
			case NAV_FEVOFFICE_RIGHT						:description="NAV_FEVOFFICE_RIGHT";break;
			case NAV_TOPLEVEL_NEXT							:description="NAV_TOPLEVEL_NEXT";break;
			case NAV_TOPLEVEL_PREVIOUS						:description="NAV_TOPLEVEL_PREVIOUS";break;
			case NAV_NEXT_FORM								:description="NAV_NEXT_FORM";break;
			case NAV_PREVIOUS_FORM							:description="NAV_PREVIOUS_FORM";break;
			case NAV_VISIBLE_UP								:description="NAV_VISIBLE_UP";break;
			case NAV_VISIBLE_DOWN							:description="NAV_VISIBLE_DOWN";break;
			case NAV_VISIBLE_PAGE_UP						:description="NAV_VISIBLE_PAGE_UP";break;
			case NAV_VISIBLE_PAGE_DOWN						:description="NAV_VISIBLE_PAGE_DOWN";break;

			// Input and paint are single values, so one case each covers them, just as one
			// equality clause each covers them in isValidEventCommand.
			case INPUT_EVENT								:description="INPUT_EVENT";break;
			case PAINT_EVENT								:description="PAINT_EVENT";break;

			case INVOCATION_EVENT_DEBUG					:description="INVOCATION_EVENT_DEBUG";break;
			case INVOCATION_EVENT_OFFICE_RESET				:description="INVOCATION_EVENT_OFFICE_RESET";break;
			case INVOCATION_EVENT_CRASH_TEST				:description="INVOCATION_EVENT_CRASH_TEST";break;
			case INVOCATION_EVENT_COMM_FAILURE				:description="INVOCATION_EVENT_COMM_FAILURE";break;
			case INVOCATION_EVENT_OPT_IN_MEMO				:description="INVOCATION_EVENT_OPT_IN_MEMO";break;
			case INVOCATION_EVENT_OPT_IN_SEND			   	:description="INVOCATION_EVENT_OPT_IN_SEND";break;
			case INVOCATION_EVENT_FORM_KIT					:description="INVOCATION_EVENT_FORM_KIT";break;
			case INVOCATION_EVENT_IMPORTER					:description="INVOCATION_EVENT_IMPORTER";break;
			case INVOCATION_EVENT_REPORT					:description="INVOCATION_EVENT_REPORT";break;
			case INVOCATION_EVENT_CONTEXT					:description="INVOCATION_EVENT_CONTEXT";break;
			case INVOCATION_EVENT_ATTACH					:description="INVOCATION_EVENT_ATTACH";break;
			case INVOCATION_EVENT_PAINT_DEBUG				:description="INVOCATION_EVENT_PAINT_DEBUG";break;
			case INVOCATION_EVENT_WIDGET					:description="INVOCATION_EVENT_WIDGET";break;
			case INVOCATION_EVENT_EVALUATION				:description="INVOCATION_EVENT_EVALUATION";break;
			case INVOCATION_EVENT_ASSIGNMENT				:description="INVOCATION_EVENT_ASSIGNMENT";break;
			case INVOCATION_EVENT_CACHE						:description="INVOCATION_EVENT_CACHE";break;
			case INVOCATION_DEPENDENCIES 			        :description="INVOCATION_DEPENDENCIES";break;
			case INVOCATION_REPORT_MARGIN 			        :description="INVOCATION_REPORT_MARGIN";break;
			case INVOCATION_EVENT_SCROLL_BAR		        :description="INVOCATION_EVENT_SCROLL_BAR";break;
			case INVOCATION_EVENT_FONT_SCALE_DOWN			:description="INVOCATION_EVENT_FONT_SCALE_DOWN";break;
			case INVOCATION_EVENT_FONT_SCALE_UP				:description="INVOCATION_EVENT_FONT_SCALE_UP";break;

			case DIRECTOR_MODE_OPERATIONAL					:description="DIRECTOR_MODE_OPERATIONAL";break;

			case CONFIRM_1									:description="CONFIRM_1";break;
			case CONFIRM_2									:description="CONFIRM_2";break;
			case CONFIRM_3									:description="CONFIRM_3";break;

			case NOTIFICATION_DRAG							:description="NOTIFICATION_DRAG";break;
			case NOTIFICATION_CHANGE_STATE					:description="NOTIFICATION_CHANGE_STATE";break;
			case NOTIFICATION_TIMER_TICK					:description="NOTIFICATION_TIMER_TICK";break;
			case NOTIFICATION_TIMER_TICK_STATE_SAVE			:description="NOTIFICATION_TIMER_TICK_STATE_SAVE";break;
			case NOTIFICATION_SHRED_PAGE					:description="NOTIFICATION_SHRED_PAGE";break;
			case NOTIFICATION_ACTIVATE						:description="NOTIFICATION_ACTIVATE";break;
			case NOTIFICATION_ASSIGNMENT_TRANSFER			:description="NOTIFICATION_ASSIGNMENT_TRANSFER";break;

			// String concatenation embeds the raw code, so 12345 produces "UNKNOWN COMMAND
			// (12345)", which keeps bad values visible in logs.
			default:  description="UNKNOWN COMMAND ("+eventCommand+")";
		}
		// The description text is the same whichever subtype wraps it; only the wrapper type
		// differs from eventHandleDescription.
		return(new FevLogString(description));
	}


	/**
	 * Constructor. Logs a fatal error when the command is not a valid event command.
	 * 
	 * @param eventHandle
	 * @param eventCommand
	 */
	public FevEvent(int eventHandle, int eventCommand)
	{
		// The handle is stored with no check, unlike the command; any int is accepted.
		this.eventHandle = eventHandle;
		// Validation only reports a bad command through the log. The command assignment below runs
		// whenever Log.fatal returns control.
		if (!isValidEventCommand(eventCommand)) {
			Log.fatal("Attempt to create an event with an invalid event type: %d", eventCommand);
		}
		// Assigned after the check, so every event has both fields set by the end of construction,
		// and the class keeps no other record of whether validation passed.
		this.eventCommand = eventCommand;
	}

	//---[ Interface Method Definitions]-----------------------------------------


	/**
	 * Is an event a zoom event?
	 * 
	 * @return is a zoom command event
	 */
	public boolean isZoomCommandEvent()
	{
		// Unlike isZoomEvent, this checks the handle first, so a zoom command arriving under any
		// other handle returns false.
		if(eventHandle != EVENT_HANDLE_COMMAND) {
			return(false);
		}

		// Accepts both the plain and the alt zoom codes, four in all (30025 to 30028), whereas
		// isZoomEvent accepts only the two plain ones.
		if(eventCommand == COMMAND_ALT_ZOOM_IN
				|| eventCommand == COMMAND_ALT_ZOOM_OUT
				|| eventCommand == COMMAND_ZOOM_IN
				|| eventCommand == COMMAND_ZOOM_OUT
				) {
			return(true);
		} else {
			return(false);
		}
	}


	/**
	 * Is this an animation event
	 */
	public boolean isAnimationEvent()
	{
		// Decided only by the handle code 2001; the command is not consulted.
		return(eventHandle == EVENT_HANDLE_ANIMATION);
	}


	/**
	 * Is the Event a NOTIFICATION  
	 */
	public boolean isNotificationEvent()
	{
		// Same band test as the static isNotification and the notification clause of
		// isValidEventCommand. For example, 90003 gives true, and both 90000 and 90011 give false.
		return (NOTIFICATION_BASE < eventCommand && eventCommand <= NOTIFICATION_MAXIMUM);
	}


	/**
	 * Is this a Zoom event
	 */
	public boolean isZoomEvent()
	{
		// Checks the command alone, whatever the handle, and leaves out the alt zoom codes; use
		// isZoomCommandEvent to also require a command handle.
		return(eventCommand == FevEvent.COMMAND_ZOOM_IN || eventCommand == FevEvent.COMMAND_ZOOM_OUT);
	}


	/**
	 * Is this a scroll command event
	 */
	public boolean isScrollEvent()
	{
		// Only the single-step visible moves count as scrolling. The page-up and page-down visible
		// codes (40023, 40024) return false.
		return(eventCommand == FevEvent.NAV_VISIBLE_DOWN || eventCommand == FevEvent.NAV_VISIBLE_UP);
	}


	/**
	 * Is a confirmation event
	 */
	public boolean isConfirmationEvent()
	{
		// Decided by the handle alone, so any command value paired with the confirmation handle
		// counts, not only the CONFIRM band codes.
		return(eventHandle == EVENT_HANDLE_CONFIRMATION);
	}


	/**
	 * Check for Close Event
	 *
	 * @return is a Close command event
	 */
	public boolean isCloseEvent()
	{
		// Both codes must match. COMMAND_CLOSE under a non-command handle is not treated as a
		// close.
		return(eventHandle == EVENT_HANDLE_COMMAND && eventCommand == COMMAND_CLOSE);
	}


	/**
	 * Check for Stop Session Event
	 *
	 * @return is a Stop Session command event
	 */
	public boolean isStopSessionEvent()
	{
		// Unlike isCloseEvent, only the command is compared, so the stop session code under any
		// handle returns true.
		return(eventCommand == COMMAND_STOP_SESSION);
	}


	/**
	 * Check for double click event
	 *
	 * @return is a double click event
	 */
	public boolean isDoubleClickEvent()
	{
		// Matches the command regardless of handle, the same way isStopSessionEvent does.
		return(eventCommand == COMMAND_DOUBLE_CLICK);
	}


	/**
	 * Check for Button Pressed Event
	 *
	 * @return is a mouse pressed event
	 */
	public boolean isRawMousePressedEvent()
	{
		// The handle guard must come before the cast below. Without it, a non-mouse subclass would
		// be cast and throw ClassCastException.
		if(eventHandle != EVENT_HANDLE_RAW_MOUSE) {
			return(false);
		}
		// Relies on every event built with the raw mouse handle being a FevRawMouseEvent instance;
		// a different subclass using that handle would throw here.
		FevRawMouseEvent rawMouseEvent = (FevRawMouseEvent) this;
		// Pressed is recognised as raw mouse event type 1; any other type value returns false.
		return(rawMouseEvent.getRawMouseEventType() == 1);
	}


	/**
	 * Check for Button Dragged Event
	 *
	 * @return is a mouse dragged event
	 */
	public boolean isRawMouseDraggedEvent()
	{
		// Same guard as in isRawMousePressedEvent, required before the cast for the same reason.
		if(eventHandle != EVENT_HANDLE_RAW_MOUSE) {
			return(false);
		}
		FevRawMouseEvent rawMouseEvent = (FevRawMouseEvent) this;
		// Dragged is recognised as raw mouse event type 3; this shares the cast and type getter
		// with the pressed check and differs only in the value compared.
		return(rawMouseEvent.getRawMouseEventType() == 3);
	}

	//---[ Public Method Definitions ]--------------------------------------------

	/**
	 * Return the command eventCommand as an integer
	 * 
	 * @return int containing the command type
	 */
	public int getEventCommand()
	{
		// Returns the value passed to the constructor, including one that failed validation.
		return(this.eventCommand);
	}


	/**
	 * Returns the eventHandle as an integer  
	 */
	public int getEventHandle()
	{
		// Returns the unvalidated handle exactly as given at construction.
		return(this.eventHandle);
	}


	/**
	 * Returns a debug string describing the event
	 *
	 * @return String describing the event
	 *
	 */
	@Override
	public String toString()
	{
		String s;

		// Only the command is described; the handle and automation flag do not appear. The %s
		// conversion uses the FevLogString's toString, and the format leaves a trailing space.
		s = String.format("FevEvent: eventCommand= %s ", eventCommandDescription(getEventCommand()));
		return(s);
	}


	/**
	 * Return true if the event is a notification
	 */
	public static boolean isNotification(FevEvent event)
	{
		// Static twin of isNotificationEvent, using the same exclusive base and inclusive maximum.
		// A null argument throws NullPointerException at the first getEventCommand call.
		return(NOTIFICATION_BASE < event.getEventCommand() && event.getEventCommand() <= NOTIFICATION_MAXIMUM);
	}


	/**
	 * Starts false on every new event and changes only through the setter below; nothing in this
	 * class reads it other than the getter.
	 */
	private boolean automationGenerated = false;


	public boolean isAutomationGenerated()
	{
		// Reports whatever the last setAutomationGenerated call stored, or false if it was never
		// called.
		return(automationGenerated);
	}


	public void setAutomationGenerated(boolean automationGenerated)
	{
		// Plain assignment with no synchronisation, so a flag set on one thread is not guaranteed
		// to be visible to another without outside coordination.
		this.automationGenerated = automationGenerated;
	}

}
