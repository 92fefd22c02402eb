package com.lanrevel.fevgdi.event;

import com.lanrevel.fevgdi.event.fevevent.FevEvent;

/**
 * doAction takes an action code and answers with a status: REJECT, ACCEPT, UNHANDLED, TERMINATE or
 * GRAB. Action codes are n * ACTION_RANGE with n from 0 to 99, so they run from 0 to 9900 in steps
 * of 100. Status values are a separate channel: ACCEPT equals ACTION_BASE, and GRAB equals the
 * code index 100 would produce. These are compile-time constants, so classes using them keep the
 * old numbers until recompiled after an index or ACTION_RANGE changes.
 */
public interface FevActionDispatcher {
	
	/** The return value when the object rejects the event. */
	public static final int REJECT = -1;
	/** The return value for success */
	public static final int ACCEPT = 0;
	/**
	 * The return value for when the object doesn't handle the action but wishes
	 * to pass it on.
	 */
	public static final int UNHANDLED = -2;
	/**
	 * The return value when the object wishes for the event to be ignored after
	 * it is handled.
	 */
	public static final int TERMINATE = -3;
	/**
	 * The return value for when the object wishes to disallow any other
	 * components from processing the action.
	 */
	public static final int GRAB = 10000;
	
	/**
	 * Range of action values for the base event.
	 */
	public static final int ACTION_RANGE = 100;
	
	/**
	 * Action value for the base event.
	 */
	public static final int ACTION_BASE = 0 * ACTION_RANGE;
	
	/**
	 * No action.
	 */
	public static final int ACTION_NOOP = 1 * ACTION_RANGE;
	/**
	 * Indicate event was rejected.
	 */
	public static final int ACTION_REJECT = 2 * ACTION_RANGE;
	/**
	 * Indicate that the event is invalid. For example, the get function for a
	 * key was called when the action was not a key.
	 */
	public static final int ACTION_INVALID = 3 * ACTION_RANGE;
	/**
	 * Indicate that the processing for an event should be relayed to another
	 * dispatcher.
	 */
	public static final int ACTION_RELAY = 4 * ACTION_RANGE;
	/**
	 * Instruct a parent dispatcher to shutdown the current session.
	 */
	public static final int ACTION_END_SESSION = 5 * ACTION_RANGE;
	/** debug action */
	public static final int ACTION_TEST = 6 * ACTION_RANGE;
	/** Blink the cursor. */
	public static final int ACTION_CURSOR_BLINK = 7 * ACTION_RANGE;
	/** "move mouse" */
	public static final int ACTION_TRANSLATE = 8 * ACTION_RANGE;
	/** Quick keystroke. */
	public static final int ACTION_NEXT = 9 * ACTION_RANGE;
	/** Quick keystroke */
	public static final int ACTION_PREVIOUS = 10 * ACTION_RANGE;
	/** A regular mouse click. */
	public static final int ACTION_CLICK = 11 * ACTION_RANGE;
	/** shift-click */
	public static final int ACTION_SHIFT_CLICK = 12 * ACTION_RANGE;
	/** control-click */
	public static final int ACTION_CTL_CLICK = 13 * ACTION_RANGE;
	/** Request for help. */
	public static final int ACTION_HELP = 14 * ACTION_RANGE;
	/**
	 * An event to reload an item, unlike ACTION_OPEN which will open the item
	 * only if it is closed.
	 */
	public static final int ACTION_RELOAD = 15 * ACTION_RANGE;
	/**
	 * Quick keystroke to open an item.
	 */
	public static final int ACTION_OPEN = 16 * ACTION_RANGE;
	/**
	 * Quick keystroke to close/escape.
	 */
	public static final int ACTION_CLOSE = 17 * ACTION_RANGE;
	/**
	 * Quick keystroke to edit a document.
	 */
	public static final int ACTION_EDIT_FORM = 18 * ACTION_RANGE;
	/**
	 * Quick keystroke to create a new document.
	 */
	public static final int ACTION_NEW_FORM = 19 * ACTION_RANGE;
	/**
	 * Quick keystroke to preview.
	 */
	public static final int ACTION_PREVIEW = 20 * ACTION_RANGE;
	/**
	 * An item is being selected. Used for selecting individual items.
	 */
	public static final int ACTION_OPEN_SELECT = 21 * ACTION_RANGE;
	/**
	 * An item is being unselected in an <i>unselect all, then select some</i>
	 * type of selector. Example: job office.
	 */
	public static final int ACTION_OPEN_UNSELECT = 22 * ACTION_RANGE;
	/**
	 * Reset the office (or documents in the office).
	 */
	public static final int ACTION_OFFICE_RESET = 23 * ACTION_RANGE;
	/** ctl-shift-click */
	public static final int ACTION_CTL_SHIFT_CLICK = 24 * ACTION_RANGE;
	/**
	 * Dispose event, indicating that a window should be closed, or a form
	 * should be removed from the office.
	 */
	public static final int ACTION_DISPOSE = 25 * ACTION_RANGE;
	/**
	 * The post action.
	 */
	public static final int ACTION_POST = 26 * ACTION_RANGE;
	/**
	 * The void action.
	 */
	public static final int ACTION_VOID = 27 * ACTION_RANGE;
	/**
	 * Used by the context menu manager to invoke displaying context
	 * information.
	 */
	public static final int ACTION_DISPLAY_INFO = 28 * ACTION_RANGE;
	/**
	 * Rearrange the fev office workspace for this JDesktopPane. First action
	 * move the fev internal frames to the left hand side of the desktop. Second
	 * action expands the frame.
	 */
	public static final int ACTION_REDRAW_FEV_OFFICE = 29 * ACTION_RANGE;
	/**
	 * A request to execute the current form/document. Usage will differ amoung
	 * components. Example: execute will cause the focus to activate the first
	 * field, execute on a report causes the report to run.
	 */
	public static final int ACTION_EXECUTE = 30 * ACTION_RANGE;
	/**
	 * Send event generally from a user interface component that has performed
	 * an action and now posts this notion to interested actionListeners.
	 */
	public static final int ACTION_SEND = 31 * ACTION_RANGE;
	/**
	 * An action indicating desire to create a new subform form.
	 */
	public static final int ACTION_NEW_SUB_FORM = 32 * ACTION_RANGE;
	/**
	 * An action indicating desire to print.
	 */
	public static final int ACTION_PRINT = 33 * ACTION_RANGE;
	/**
	 * An action indicating desire to post and then create a new form.
	 */
	public static final int ACTION_POST_AND_NEW = 34 * ACTION_RANGE;
	/**
	 * An action indicating desire to fireUndoPerformed.
	 */
	public static final int ACTION_UNDO = 35 * ACTION_RANGE;
	/**
	 * An action indicating desire to fireRedoPerformed.
	 */
	public static final int ACTION_REDO = 36 * ACTION_RANGE;
	/**
	 * An button has been pressed on the address book indicating a request to
	 * expand or collapse all it's tabs and subtabs.
	 */
	public static final int ACTION_TOGGLE_BOOK_EXPANSION = 37 * ACTION_RANGE;
	/**
	 * An action indicating a field on a form is being selected.
	 */
	public static final int ACTION_SELECT_FIELD = 38 * ACTION_RANGE;
	/**
	 * An action indicating a request to create a new field.
	 */
	public static final int ACTION_NEW_FIELD = 39 * ACTION_RANGE;

	/** An action indicating a file has been requested for opening. */
	public static final int ACTION_FILE = 40 * ACTION_RANGE;

	/**
	 * Changes hidden state of text-area.
	 */
	public static final int ACTION_TOGGLE_HIDDEN = 41 * ACTION_RANGE;

	/**
	 * An action caused by moving the mouse.
	 */
	public static final int ACTION_MOVE = 42 * ACTION_RANGE;

	/**
	 * The action occurs when a form enters into a component.
	 */
	public static final int ACTION_ENTER_COMPONENT = 43 * ACTION_RANGE;

	/**
	 * The action occurs when a form leaves a component.
	 */
	public static final int ACTION_LEAVE_COMPONENT = 44 * ACTION_RANGE;

	/**
	 * This action occurs when you wish to expand a single field.
	 */
	public static final int ACTION_EXPAND_FIELD = 45 * ACTION_RANGE;

	/**
	 * This action occurs when you wish to collapse a single field.
	 */
	public static final int ACTION_COLLAPSE_FIELD = 46 * ACTION_RANGE;

	/**
	 * This action occurs when you wish to expand all the fields in a direction.
	 */
	public static final int ACTION_EXPAND_COMPONENT = 47 * ACTION_RANGE;

	/**
	 * This action occurs when you wish to collapse all the fields in a
	 * direction.
	 */
	public static final int ACTION_COLLAPSE_COMPONENT = 48 * ACTION_RANGE;

	/**
	 * This action occurs when you wish to expand a group of fields
	 */
	public static final int ACTION_EXPAND = 49 * ACTION_RANGE;

	/**
	 * An action for input.
	 */
	public static final int ACTION_INPUT = 50 * ACTION_RANGE;

	/**
	 * Switches to previous sub-form.
	 */
	public static final int ACTION_PREVIOUS_SUBFORM = 51 * ACTION_RANGE;

	/**
	 * Switches to next sub-form.
	 */
	public static final int ACTION_NEXT_SUBFORM = 52 * ACTION_RANGE;

	/**
	 * The action will result in a collapsing of a group of fields
	 */
	public static final int ACTION_COLLAPSE = 53 * ACTION_RANGE;

	/**
	 * This action can occur anywhere: it places the component in the setup
	 * focus mode, during which the user can move the focus horizontally or
	 * vertically throughout the project by clicking on slots in the ruler.
	 * Styles are not applied during the focus setup. Slots can be marked as
	 * duds and the order number of focus can be shown. After the setup is
	 * complete, slots can be marked as duds permanently and the focus order can
	 * be saved. Also, styles and (some useful) properties can be displayed in
	 * the liftoff bar during the focus mode.
	 */
	public static final int ACTION_ENTER_FOCUS_SETUP = 54 * ACTION_RANGE;

	/**
	 * This action can occur anywhere: it is the opposite of the enter focus
	 * setup action and it leaves the component if currently in the focus setup
	 * mode.
	 */
	public static final int ACTION_LEAVE_FOCUS_SETUP = 55 * ACTION_RANGE;
	/**
	 * Indices continue without gaps here: 5600, 5700 and 5800. Each constant needs its own index;
	 * a repeated index would make two actions indistinguishable to doAction.
	 */
	public static final int ACTION_SET_FIRST = 56 * ACTION_RANGE;
	public static final int ACTION_SET_NEXT_FOCUS = 57 * ACTION_RANGE;
	public static final int ACTION_EDIT = 58 * ACTION_RANGE;

	/*
	 * This action can occur anywhere: it toggles the examine focus setup
	 * feature.
	 */
	public static final int ACTION_TOGGLE_FOCUS_SETUP = 59 * ACTION_RANGE;

	public static final int ACTION_TOGGLE_SHOW_OUTLINES = 60 * ACTION_RANGE;

	/**
	 * ACTION_NEXT_FORM and ACTION_PREVIOUS_FORM (6100 and 6200) are distinct from the sub-form,
	 * page and top-level navigation codes.
	 */
	public static final int ACTION_NEXT_FORM = 61 * ACTION_RANGE;

	public static final int ACTION_PREVIOUS_FORM = 62 * ACTION_RANGE;

	public static final int ACTION_TOGGLE_OPEN_CLOSE = 63 * ACTION_RANGE;

	/**
	 * Double click has its own code, 6400, apart from ACTION_CLICK at 1100.
	 */
	public static final int ACTION_DOUBLE_CLICK = 64 * ACTION_RANGE;

	/* Show a dialog requesting the change of the form name. */
	public static final int ACTION_CHANGE_FORM_NAME = 65 * ACTION_RANGE;

	public static final int ACTION_ACTION_KEY = 66 * ACTION_RANGE;

	/*
	 * These actions are for the recycler - do not touch.
	 */
	public static final int ACTION_SELECT_AND_CHECK = 67 * ACTION_RANGE;
	public static final int ACTION_DATA_ENTRY_SELECT = 68 * ACTION_RANGE;
	public static final int ACTION_DATA_ENTRY_UNSELECT = 69 * ACTION_RANGE;

	/* Switch to (visible) next sub-form in the chain of same sub-forms. */
	public static final int ACTION_NEXT_SUB_FORM = 70 * ACTION_RANGE;

	/* Switch to (visible) previous sub-form in the chain of same sub-forms. */
	public static final int ACTION_PREVIOUS_SUB_FORM = 71 * ACTION_RANGE;

	/**
	 * ACTION_NEXT_SUB_FORM and ACTION_NEXT_SUBFORM differ only by an underscore but carry
	 * different codes, 7000 and 5200. The same holds for the previous pair, 7100 and 5100. Delete
	 * follows at 7200.
	 */
	public static final int ACTION_DELETE_SUB_FORM = 72 * ACTION_RANGE;

	/* Paginator buttons making next page of document visible. */
	public static final int ACTION_NEXT_PAGE = 73 * ACTION_RANGE;

	/*
	 * Paginator buttons making previous page of document visible.
	 */
	public static final int ACTION_PREVIOUS_PAGE = 74 * ACTION_RANGE;
	/*
	 * Zoom in/out buttons in the paginator.
	 */
	public static final int ACTION_ZOOM_IN = 75 * ACTION_RANGE;
	/**
	 * Zoom out takes the index after zoom in: 7600.
	 */
	public static final int ACTION_ZOOM_OUT = 76 * ACTION_RANGE;

	public static final int ACTION_BUTTON_PUSH = 77 * ACTION_RANGE;

	public static final int ACTION_CONFIRM = 78 * ACTION_RANGE;

	/* Enter the private login. */
	public static final int ACTION_ENTER_PRIVATE_LOGIN = 79 * ACTION_RANGE;

	/* Opens a dialog displaying the contents of the event for debugging. */
	public static final int ACTION_INVOKE_EVENT_DEBUG = 80 * ACTION_RANGE;

	/**
	 * Drag start, drag and stop use consecutive codes 8100, 8200 and 8300.
	 */
	public static final int ACTION_START_DRAG = 81 * ACTION_RANGE;
	public static final int ACTION_DRAG = 82 * ACTION_RANGE;
	public static final int ACTION_STOP_DRAG = 83 * ACTION_RANGE;

	/**
	 * Top-level navigation at 8400 and 8500 is separate from ACTION_NEXT at 900 and
	 * ACTION_PREVIOUS at 1000.
	 */
	public static final int ACTION_TOPLEVEL_NEXT = 84 * ACTION_RANGE;
	public static final int ACTION_TOPLEVEL_PREVIOUS = 85 * ACTION_RANGE;

	/**
	 * The five animation codes run from 8600 to 9000.
	 */
	public static final int ACTION_ANIMATION_FINISHED = 86 * ACTION_RANGE;
	public static final int ACTION_ANIMATION_ZOOM = 87 * ACTION_RANGE;
	public static final int ACTION_ANIMATION_MOVE = 88 * ACTION_RANGE;
	public static final int ACTION_ANIMATION_RESIZE = 89 * ACTION_RANGE;
	public static final int ACTION_ANIMATION_CYCLE = 90 * ACTION_RANGE;

	public static final int ACTION_TURN_FORM_OVER = 91 * ACTION_RANGE;

	public static final int ACTION_INVOCATION = 92 * ACTION_RANGE;

	public static final int ACTION_UNVOID_SUB_FORM = 93 * ACTION_RANGE;

	public static final int ACTION_TIMER = 94 * ACTION_RANGE;

	public static final int ACTION_NOTIFICATION = 95 * ACTION_RANGE;

	public static final int ACTION_TASK_FINISHED = 96 * ACTION_RANGE;

	public static final int ACTION_CHANGE_ACCOUNTING_PERIOD = 97 * ACTION_RANGE;

	/**
	 * The expression wraps across two lines; its value is 9800.
	 */
	public static final int ACTION_MANAGEMENT_REQUEST_FINISHED = 98
			* ACTION_RANGE;

	/**
	 * Highest code: 99 * 100 = 9900. A new action at index 100 yields 10000, the same number GRAB
	 * uses.
	 */
	public static final int ACTION_REDRAW_OFFICE_BACKGROUND = 99 * ACTION_RANGE;

	/**
	 * Perform the indicated action.
	 * 
	 * @param action
	 *            the action code
	 * @param rootEvent
	 *            the event that triggered the action
	 * @return the integer status.
	 */
	public int doAction(int action, FevEvent rootEvent);
}
