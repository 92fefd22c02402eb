/*
 * Drives a briefing book widget panel from a rule table in which all rules but one leave the state
 * unchanged. doAction defers to the widget panel clerk first, then handles no-op, reject, relay,
 * page turning, clicks, double clicks and button pushes. Clicks on the page turn icons turn pages,
 * and close icons are accepted without effect here. Other clicks are relayed while a sub-clerk is
 * active. Page turns and button pushes map the book's boolean result to ACCEPT or REJECT, and
 * every state change repaints the book.
 */
package com.lanrevel.fevgdi.clerk.book;

import com.lanrevel.fevgdi.book.briefing.FevBriefingBook;
import com.lanrevel.fevgdi.clerk.widgetpanel.FevWidgetPanelClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.FevStateMachine;
import com.lanrevel.fevgdi.event.FevStateRule;
import com.lanrevel.fevgdi.event.fevevent.FevButtonPushEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevgdi.panel.FevSourceInfo;
import com.lanrevel.text.FevLogString;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevBriefingBookClerk extends FevWidgetPanelClerk {

	// Each rule: current state, event, next state, action.
	static FevStateRule[] rules = {

	new FevStateRule(2, 30007, 2,
			6400),

	new FevStateRule(2, 30012, 2, 200),

	new FevStateRule(2, 40004, 2,
			900),
	new FevStateRule(2, 40005, 2,
			1000),

	new FevStateRule(2, 30025, 2, 7500),
	new FevStateRule(2, 30026, 2, 7600),
	new FevStateRule(2, 30045, 26, 3700),
	new FevStateRule(2, 30005, 2, 1400),
	new FevStateRule(2, 30006, 2, 1100),
	new FevStateRule(2, 30029, 2, 7700),

	};

	public FevBriefingBookClerk(FevBriefingBook pBook) {
		super(pBook);
		setFevStateMachine(new FevStateMachine(this, rules, this));
	}

	public FevBriefingBook getBriefingBook() {
		// Checks the clerked panel's type and logs a fatal message on a mismatch before casting
		// it.
		if (!(clerkedPanel instanceof FevBriefingBook)) {
			Log.fatal("Unexpected panel class (%s) expecting FevBriefingBook.", clerkedPanel);
		}
		return ((FevBriefingBook) clerkedPanel);
	}

	@Override
	public boolean isStateStored() {
		return true;
	}

	@Override
	public FevString getName() {
		// Appends the book's name so each book's clerk has its own name.
		return new FevLogString("FevBriefingBookClerk").concat(getBriefingBook().getBookName());
	}

	@Override
	public FevString getDesc() {
		return new FevLogString("Briefing book clerk");
	}

	@Override
	public boolean grabLeftButtonDrag() {
		return true;
	}
	
	
	@Override
	public boolean specializedAllowsLeftButtonDrag(FevSourceInfo sourceInfo) {
		
		// An iconified book can always be dragged with the left button; an open one only from its
		// header and only while no sub-clerk is active. Example: a press with y below the header
		// height and no active sub-clerk allows the drag, while the same press with a sub-clerk
		// active does not.
		if (getBriefingBook().isIconified()) {
			return true;	
		}
		
		FevPoint sourceP = sourceInfo.getSourcePoint();
		if (getActiveSubClerk() == null && sourceP.getY() < getBriefingBook().getHeaderHeight()) {
			return true;
		}
		return false;
	}

	@Override
	public void clerkStateHasChanged(int priorState) {
		int currentState = getCurrentMachineState();
		switch (currentState) {

		// STATE_OPEN is the only accepted state, and entering it makes the book enter its open
		// state.
		case STATE_OPEN:
			getBriefingBook().enterOpenState();
			break;						

		default:
			Log.fatal("Clerk : " + getDesc() + " Changing to invalid state for this clerk: "
					+ stateDesc(getCurrentMachineState()));

		}
		// Only a book on the page chain is moved to the front of its layer.
		if (onPageChain()) {
			getBriefingBook().moveToFrontOfCurrentLayer();
		}
		
		getBriefingBook().repaint();
	}
	
			
	@Override
	public int doAction(int action, FevEvent fevEvent) {
		// -2 means the action was not handled
		int rc = super.doAction(action, fevEvent);
		if (rc != UNHANDLED) {
			return rc;
		}

		switch (action) {
		case ACTION_NOOP:
			return ACCEPT;

		case ACTION_REJECT:
			return actionReject(fevEvent);

		case ACTION_RELAY:
			return actionRelay(fevEvent);

		case ACTION_INVALID:
			Log.fatal("Invalid state machine state. Current state = " + fevStateMachine.getCurrentState()
					+ " fevEvent = " + fevEvent);
			// falls through to the next page
		case ACTION_NEXT:
			return actionNext();

		case ACTION_PREVIOUS:
			return actionPrevious();
			
		case ACTION_CLICK: {
			return actionClick(fevEvent);
		}

		case ACTION_DOUBLE_CLICK: {
			return actionDoubleClick(fevEvent);
		}

		case ACTION_BUTTON_PUSH: {
			return actionButtonPush(fevEvent);
		}
		default:
			return UNHANDLED;
		}
	}

	@Override
	protected int actionClick(FevEvent fevEvent) {

		FevMouseEvent event = FevMouseEvent.getMouseEvent(fevEvent);
		FevPanel panel = event.getSourcePanel();

		// Source panels are told apart by their ID strings; each comparison builds a new FevString
		// and compares it with equals.
		if (panel.getIDString().equals(new FevString("BottomRightPageTurnIcon"))) {
			return actionNext();
		}
		if (panel.getIDString().equals(new FevString("BottomLeftPageTurnIcon"))) {
			return actionPrevious();
		}

		// Close icons are ignored here
		if (panel.getIDString().equals(new FevString("TopRightCloseIcon"))) {
			return ACCEPT;
		}

		if (panel.getIDString().equals(new FevString("TopLeftCloseIcon"))) {
			return ACCEPT;
		}
		
		// Other clicks go to the active sub-clerk when there is one; with none they are simply
		// accepted.
		if (this.getActiveSubClerk() != null) {
			return actionRelay(fevEvent);
		}

		return ACCEPT;
	}

	private int actionButtonPush(FevEvent pFevEvent) {
		FevButtonPushEvent buttonPushEvent = FevButtonPushEvent.getButtonPushEvent(pFevEvent);
		// The pushed button's ID is passed to the book, and a false result from the book becomes
		// REJECT.
		int buttonID = buttonPushEvent.getSourceButton().getButtonID();
		boolean isOk;
		isOk = getBriefingBook().handleButtonPush(buttonID);
		if (isOk) {
			return ACCEPT;
		}
		return REJECT;
	}

	private int actionNext() {
		boolean isOk;
		// The book reports whether the page could turn; a false result becomes REJECT.
		isOk = getBriefingBook().next();
		if (isOk) {
			return ACCEPT;
		}
		return REJECT;
	}

	private int actionPrevious() {
		boolean isOk;
		isOk = getBriefingBook().previous();
		if (isOk) {
			return ACCEPT;
		}
		return REJECT;
	}
}
