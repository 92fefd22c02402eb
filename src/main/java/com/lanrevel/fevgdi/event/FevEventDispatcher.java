/*
 * Turns AWT and Swing mouse, wheel, key, menu, timer and drag-and-drop callbacks into FevEvent
 * objects and hands each to the event handler obtained from FevLocalMain. Ordinary events go
 * through dispatchFevEvent, which logs any Exception or Error and reports it to the local
 * management process instead of letting it escape the listener. The stop-session command goes
 * through dispatchPriorityFevEvent, where any Exception is reported as fatal. The Swing timers
 * created here all call back into actionPerformed and are told apart only by their action command
 * strings, and timerLock guards their creation, start and stop. initialize must run before any
 * animator registers, and createStateSaveTimer before startStateSaveTimer.
 */
package com.lanrevel.fevgdi.event;

import com.lanrevel.database.common.request.notification.FevAssignmentNotification;
import com.lanrevel.database.common.request.notification.FevAssignmentNotificationFatalError;
import com.lanrevel.database.common.request.notification.FevAssignmentNotificationLogLines;
import com.lanrevel.fevgdi.animator.FevAnimator;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.cursor.FevTextCursorPaneClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevCursorBlinkNotificationEvent;
import com.lanrevel.fevgdi.event.fevevent.FevDataEntryTimerTickerTickNotificationEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevFileDragDropEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevRawMouseEvent;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.awt.MenuItem;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class FevEventDispatcher extends FevObject implements MouseListener,
		MouseMotionListener, KeyListener, FocusListener, ActionListener,
		MouseWheelListener, DropTargetListener {
	/**
	 * Null until supportsDnD() first runs, then holds whether the drag-and-drop constants class
	 * could be loaded.
	 */
	private static Boolean supportsDnD;
	/**
	 * Milliseconds in one minute, 60 × 1000.
	 */
	public final static int ONE_MINUTE = 60000;

	/**
	 * Probes by loading java.awt.dnd.DnDConstants by name, and any Exception, such as
	 * ClassNotFoundException, gives false.
	 */
	private static boolean supportsDnD() { 
		if (supportsDnD == null) {   // Checked once, then cached.
			boolean support = false; 
			try {
			    Class.forName("java.awt.dnd.DnDConstants");
			    support = true;
			} catch (Exception e) {
			    support = false;        	    
			}
			supportsDnD = support;
		}
		return supportsDnD;
	}
	


	public FevInputMethodListener inputMethodListener = new FevInputMethodListener();
	private FevEventHandler eventHandler = new FevEventHandler();

	/**
	 * Timer support
	 */
	private ReentrantLock timerLock = new ReentrantLock();

	private Timer animatorTimer;
	private Timer cursorBlinkTimer;
	/**
	 * actionPerformed compares each timer's command string against these constants to choose what
	 * to do, so each constant must stay distinct from the others.
	 */
	private static FevString ANIMATOR_TIMER_COMMAND = new FevString(
			"CLERK TIMER");
	private static FevString CURSOR_BLINK_TIMER_COMMAND = new FevString(
			"CURSOR BLINK TIMER");
	private static FevString STATE_SAVE_TIMER_COMMAND = new FevString(
			"STATE SAVE TIMER");
	private static FevString DATA_ENTRY_TIMER_TICKER_COMMAND = new FevString(
			"DATA ENTRY TIMER TICKER");
	/**
	 * In milliseconds, so registered clerks each receive one tick event every 15 seconds.
	 */
	private static int DATA_ENTRY_TIMER_TICKER_QUANTUM = 15000;
	private Timer stateSaveTimer;
	public final static int TIMER_QUANTUM = 10; // Time out every 10 milliseconds.

	// PaneClerks can register/de-register having interest in the
	// DataEntryTimerTicker. A tick notification event is sent every quantum
	// to all registered Clerks.
	private HashMap<FevString, FevClerk> dataEntryTimerRegisteredInterestClerks = new HashMap<FevString, FevClerk>();
	/**
	 * Created and started lazily by the first clerk registration, and not stopped when the last
	 * clerk deregisters.
	 */
	private Timer dataEntryTimerTicker;

	/**
	 * registerTimerInterest starts animatorTimer when this list goes from empty to one entry, and
	 * deRegisterTimerInterest stops it when the list empties again.
	 */
	private ArrayList<FevAnimator> animators;
	/**
	 * The single text-cursor pane that receives blink events, or null when no pane does.
	 */
	private FevTextCursorPaneClerk blinkingTextCursorPaneClerk;

	/**
	 * Maximum gap in milliseconds between two left presses at the same pixel for isDoubleClick to
	 * treat the second press as a double click.
	 */
	public final static int DOUBLE_CLICK_INTERVAL = 300;
	/**
	 * Time and position of the last first click. The time is reset to 0 after a double click, so a
	 * third quick press counts as a new first click.
	 */
	private long lastMousePressedTime = 0;
	private int lastMousePressedX = 0;
	private int lastMousePressedY = 0;

	/**
	 * Fractional wheel rotation carried over between events. A high-resolution wheel that reports
	 * 0.25 per event therefore produces one notch after four events.
	 */
	private double accumulateMouseWheelRotation = 0;

	public FevEventDispatcher() {
		super();
	}

	/**
	 * animators and animatorTimer are null until this runs, so registerTimerInterest must not be
	 * called before it. The timer is created stopped, and it only starts when the first animator
	 * registers.
	 */
	public void initialize() {
		timerLock.lock();
		try {
			animators = new ArrayList<FevAnimator>();
			animatorTimer = new Timer(TIMER_QUANTUM, this);
			animatorTimer.setActionCommand(ANIMATOR_TIMER_COMMAND.toString());
		} finally {
			timerLock.unlock();
		}
	}

	public FevInputMethodListener getInputMethodListener() {
		return inputMethodListener;
	}

	/**
	 * startStateSaveTimer locks timerLock again while this method already holds it, which the
	 * reentrant lock allows.
	 */
	public void createStateSaveTimer() {
		timerLock.lock();
		try {
			// Swing Timer fires first after the 60000 ms delay, then every 60000 ms. Each tick
			// dispatches a state-save notification event.
			stateSaveTimer = new Timer(60 * 1000, this); // Every minute
			stateSaveTimer.setActionCommand(STATE_SAVE_TIMER_COMMAND
					.toString());
			startStateSaveTimer();
		} finally {
			timerLock.unlock();
		}
	}

	private void createCursorBlinkTimer() {
	}

	public FevEventHandler getEventHandler() {
		return eventHandler;
	}

	/** Dispatch both typical and raw Events */
	private void dispatchFevEvent(FevEvent fevEvent) {
		// The handler runs synchronously on the calling thread, which is the AWT event thread for
		// input callbacks. Neither Exceptions nor Errors are rethrown, so one failing event does
		// not break later dispatches. Exceptions go upstream as a log-lines notification, while
		// Errors go upstream as a fatal-error notification, both carrying the stack trace.
		try {
			FevLocalMain.getLocalMain().getFevEventHandler()
					.processEvent(fevEvent);
		} catch (Exception e) {
			Log.info("Exception encountered in event processing: (%s) Event: %s ",
					e, fevEvent);
			ArrayList<String> stackTrace = Log.getStackTrace(e);
			for (String line : stackTrace) {
				Log.info(line);
			}
			ArrayList<String> logLines = new ArrayList<String>();
			logLines.add(String.format("Exception in event processing: %s", e));

			logLines.addAll(stackTrace);

			FevAssignmentNotification logLinesNotification = new FevAssignmentNotificationLogLines(
					3,
					logLines);
			FevLocalMain
					.getLocalMain()
					.getLocalManagementProcess()
					.sendAssignmentNotification(logLinesNotification);
		} catch (Error e) {
			Log.info("ERROR encountered in event processing: (%s) Event: %s ",
					e, fevEvent);
			ArrayList<String> stackTrace = Log.getStackTrace(e);
			for (String line : stackTrace) {
				Log.info(line);
			}
			ArrayList<String> logLines = new ArrayList<String>();
			logLines.add(String.format(
					"ERROR in event processing: %s Event: %s", e, fevEvent));
			logLines.addAll(stackTrace);

			FevAssignmentNotification fataErrorNotification = new FevAssignmentNotificationFatalError(
					logLines);
			FevLocalMain
					.getLocalMain()
					.getLocalManagementProcess()
					.sendAssignmentNotification(fataErrorNotification);
		}

	}

	/** Dispatch a priority Event; any failure is reported as fatal. */
	private void dispatchPriorityFevEvent(FevEvent fevEvent) {
		// Unlike dispatchFevEvent, nothing is written to the local log and only the exception text
		// goes upstream, without a stack trace. Errors are not caught here.
		try {
			FevLocalMain.getLocalMain().getFevEventHandler()
					.processEvent(fevEvent);
		} catch (Exception e) {

			ArrayList<String> logLines = new ArrayList<String>();

			logLines.add(String.format(
					"Exception in priority event processing: %s", e));

			FevAssignmentNotification fataErrorNotification = new FevAssignmentNotificationFatalError(
					logLines);
			FevLocalMain
					.getLocalMain()
					.getLocalManagementProcess()
					.sendAssignmentNotification(fataErrorNotification);
		}

	}

	/*****************************************************************
	 * KeyListener interface. Depending on keywords pressed, different events are
	 * created.
	 ***************************************************************/
	public void keyPressed(KeyEvent e) {
		// A null result means the key maps to no event. The key is consumed and nothing is
		// dispatched.
		FevEvent fevEvent = FevKeyBoard.setUpfevEvent(e);
		if (fevEvent == null) {
			e.consume();
			return;
		}

		// Check for Digits and Letters, and set the input type accordingly
		if (fevEvent.getEventCommand() == FevEvent.INPUT_EVENT) {
			FevInputEvent inputEvent = FevInputEvent.getInputEvent(fevEvent);
			FevChar inputChar = inputEvent.getInputChar();
			// setInputType returns the event to dispatch, so fevEvent is replaced. A character
			// that is neither a digit nor a letter keeps the input type it already had.
			if (inputChar.isDigit()) {
				fevEvent = inputEvent
						.setInputType(FevInputEvent.INPUT_NUMERIC);
			} else if (inputChar.isLetter()) {
				fevEvent = inputEvent
						.setInputType(FevInputEvent.INPUT_ALPHA);
			}

		}

		dispatchFevEvent(fevEvent);

		// Not sure - this may have no effect in swing
		e.consume();

	} // KeyPressed

	/**
	 * Called for the Exit menu item. It uses the priority path, so a failure while stopping is
	 * reported upstream as fatal.
	 */
	public void commandStopSession() {
		FevEvent fevEvent = new FevCommandEvent(
				FevEvent.COMMAND_STOP_SESSION);
		dispatchPriorityFevEvent(fevEvent);
	}

	/** Not used, leaving here just in case */
	public void keyReleased(KeyEvent e) {
		int unused = 0;
	}

	/***** Not used, leaving here just in case **********/
	public void keyTyped(KeyEvent e) {
		int unused = 0;
	}

	public void focusGained(FocusEvent e) {

	}

	public void focusLost(FocusEvent e) {

	}

	/** Invoked by menu items and when a timer has timed out. */
	public void actionPerformed(ActionEvent e) {

		if (e.getSource() instanceof MenuItem) {
			// The "Exit" menu item stops the session.
			if (e.getActionCommand().equals("Exit")) {
				FevLocalFrame.setWaitCursor();
				FevLocalMain.getLocalMain().getFevEventDispatcher()
						.commandStopSession();
			}
		} else if (e.getSource() instanceof Timer) {
			// The command is wrapped in a FevString so that equals compares it with the FevString
			// constants above.
			FevString actionCommand = new FevString(e.getActionCommand());
			if (actionCommand.equals(ANIMATOR_TIMER_COMMAND)) {
				notifyAnimators();
			} else if (actionCommand.equals(STATE_SAVE_TIMER_COMMAND)) {
				FevEvent fevEvent = new FevCommandEvent(
						FevEvent.NOTIFICATION_TIMER_TICK_STATE_SAVE);
				dispatchFevEvent(fevEvent);
			} else if (actionCommand.equals(CURSOR_BLINK_TIMER_COMMAND)) {
				if (blinkingTextCursorPaneClerk != null) {
					FevCursorBlinkNotificationEvent cursorBlinkNotificationEvent = new FevCursorBlinkNotificationEvent(
							blinkingTextCursorPaneClerk);
					dispatchFevEvent(cursorBlinkNotificationEvent);
				}
			} else if (actionCommand.equals(DATA_ENTRY_TIMER_TICKER_COMMAND)) {
				// Dispatches one tick event per registered clerk, synchronously and in HashMap key
				// order, which is unspecified.
				for (Iterator<FevString> iterator = dataEntryTimerRegisteredInterestClerks
						.keySet().iterator(); iterator.hasNext();) {
					FevString id = iterator.next();
					FevClerk clerk = dataEntryTimerRegisteredInterestClerks
							.get(id);

					FevDataEntryTimerTickerTickNotificationEvent fevEvent = new FevDataEntryTimerTickerTickNotificationEvent(
							clerk);
					dispatchFevEvent(fevEvent);
				}

			} else {
				Log.fatal("Unknown timer: %s", actionCommand);
			}
		} else {
			Log.fatal("Unknown Action event " + e.getActionCommand());
		}
	} // actionPerformed

	/**
	 * Ticks every registered animator, and one whose timerTick returns false has finished.
	 * Finished animators are de-registered only after the loop, because removing from animators
	 * while iterating it would throw ConcurrentModificationException. Removing the last one stops
	 * animatorTimer.
	 */
	private void notifyAnimators() {
		ArrayList<FevAnimator> finishedAnimators = null;
		for (FevAnimator animator : animators) {
			boolean active = animator.timerTick();
			if (!active) {
				if (finishedAnimators == null) {
					finishedAnimators = new ArrayList<FevAnimator>();
				}
				finishedAnimators.add(animator);
			}
		}
		if (finishedAnimators != null) {
			for (FevAnimator animator : finishedAnimators) {
				deRegisterTimerInterest(animator);
			}
		}

	}

	/**
	 * Requires createStateSaveTimer to have run first, because stateSaveTimer is dereferenced here
	 * without a null check.
	 */
	public void startStateSaveTimer() {
		timerLock.lock();
		try {
			stateSaveTimer.start();
		} finally {
			timerLock.unlock();
		}
	}

	public void stopStateSaveTimer() {
		timerLock.lock();
		try {
			if (stateSaveTimer != null) {
				if (stateSaveTimer.isRunning()) {
					stateSaveTimer.stop();
				}
			}
		} finally {
			timerLock.unlock();
		}
	}

	/**
	 * Adds the animator to the list of timed animators. The animator timer is
	 * started when the first animator registers.
	 */
	public void registerTimerInterest(FevAnimator animator) {
		timerLock.lock();
		try {
			// The empty check happens before the add, so only the transition from empty to one
			// entry starts the timer. An animator added twice appears twice and is ticked twice
			// per quantum.
			boolean noAnimatorsBeingTimed = animators.size() == 0;
			animators.add(animator);
			if (noAnimatorsBeingTimed) {
				animatorTimer.start();
			}
		} finally {
			timerLock.unlock();
		}
	}

	/**
	 * Removes a single occurrence of the animator. The shared timer stops only once no animators
	 * remain.
	 */
	public void deRegisterTimerInterest(FevAnimator animator) {
		timerLock.lock();
		try {
			int indexOfAnimator = animators.indexOf(animator);
			if (indexOfAnimator == -1) {
				Log.fatal(
						"Attempt to de-register animator's timer interest. Cannot find animator in list of timed animators. %s",
						animator);

			}
			animators.remove(indexOfAnimator);
			if (animators.size() == 0) {
				animatorTimer.stop();
			}
		} finally {
			timerLock.unlock();
		}
	}

	/**
	 * Replaces any previously registered pane, so only one pane receives blink events at a time.
	 */
	public void setTextCursorPaneWantingBlinks(
			FevTextCursorPaneClerk blinkingTextCursorPaneClerk) {

		// Cursor only blinks while the office is in state 5.
		if (FevLocalMain.getLocalMain().getFevOffice().getState() != FevClerk.STATE_FEVOFFICE) {
			return;
		}

		if (cursorBlinkTimer == null) {
			createCursorBlinkTimer();
		}

		this.blinkingTextCursorPaneClerk = blinkingTextCursorPaneClerk;
	}

	/**
	 * Clears the registered pane only when it equals leavingClerk. A clerk that leaves after
	 * another pane has taken over therefore does not remove that other pane.
	 */
	public void removeTextCursorPaneClerkWantingBlinks(
			FevClerk leavingClerk) {
		timerLock.lock();
		try {
			if (blinkingTextCursorPaneClerk != null) {
				if (!blinkingTextCursorPaneClerk.equals(leavingClerk)) {
					return;
				}
				blinkingTextCursorPaneClerk = null;
			}

			if (cursorBlinkTimer != null) {
			}
		} finally {
			timerLock.unlock();
		}
	}

	/**
	 * Clerks are keyed by form ID, so registering a second clerk under the same ID replaces the
	 * first.
	 */
	public void registerClericalInterestInDataEntryTimerTicker(
			FevString dataEntryFormID, FevClerk interestedClerk) {
		timerLock.lock();
		try {

			if (dataEntryTimerTicker == null) {
				createDataEntryTimer();
			}

			dataEntryTimerRegisteredInterestClerks.put(dataEntryFormID,
					interestedClerk);

		} finally {
			timerLock.unlock();
		}
	}

	/**
	 * Called from registerClericalInterestInDataEntryTimerTicker while timerLock is already held,
	 * and the reentrant lock lets the same thread lock it again.
	 */
	private void createDataEntryTimer() {
		timerLock.lock();
		try {
			dataEntryTimerTicker = new Timer(DATA_ENTRY_TIMER_TICKER_QUANTUM,
					this);
			dataEntryTimerTicker
					.setActionCommand(DATA_ENTRY_TIMER_TICKER_COMMAND
							.toString());
			dataEntryTimerTicker.start();
		} finally {
			timerLock.unlock();
		}

	}

	/**
	 * Removing an ID that was never registered does nothing.
	 */
	public void deregisterClericalInterestInDataEntryTimeTicker(
			FevString uniqueID) {
		timerLock.lock();
		try {
			dataEntryTimerRegisteredInterestClerks.remove(uniqueID);
		} finally {
			timerLock.unlock();
		}

	}

	/**************************************
	 * MouseListener interface.
	 *************************************/

	/** Unused */
	public void mouseClicked(MouseEvent e) {

	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Set by a double-click press and cleared by the next release, so the release that ends a
	 * double click is also flagged as a double click.
	 */
	private boolean doubleClickInProgress = false;

	/**
	 * A mouseClicked consists of pressed, drag (1..N) and released events.
	 */
	public void mousePressed(MouseEvent e) {

		// getClickCommand returns -1 for presses that map to no command and has already played the
		// error sound for them. Only commands that isValidEventCommand accepts are dispatched.
		int command = getClickCommand(e);
		if (FevEvent.isValidEventCommand(command)) {

			// Press, release and drag each pass a different constant to FevRawMouseEvent, which
			// lets the handler tell the three phases apart.
			FevRawMouseEvent rawMouseEvent = new FevRawMouseEvent(command,
					new FevPoint(e.getPoint()), 1);
			if (command == FevEvent.COMMAND_DOUBLE_CLICK) {
				rawMouseEvent.setDoubleClick(true);
				doubleClickInProgress = true;
			}
			dispatchFevEvent(rawMouseEvent);
		}

	}

	public void mouseWheelMoved(MouseWheelEvent e) {


		// Holding the middle button while scrolling zooms like the Control key does, and it
		// suppresses the Alt zoom variant.
		boolean middleButton = SwingUtilities.isMiddleMouseButton(e);

		double preciseWheelRotation = e.getPreciseWheelRotation();
		accumulateMouseWheelRotation += preciseWheelRotation;

		// The cast truncates toward zero. An accumulated 1.7 gives 1 notch and keeps 0.7, while
		// -0.4 gives 0 notches and returns early, keeping the fraction for the next event.
		int notches = (int) accumulateMouseWheelRotation;
		if (notches == 0) {
			return;
		}

		accumulateMouseWheelRotation -= notches;

		FevCommandEvent fevEvent;
		// Negative rotation means the wheel turned away from the user, which gives zoom out or
		// scroll up.
		if (notches < 0) {
			if (e.isAltDown() && middleButton == false) {
				fevEvent = new FevCommandEvent(
						FevEvent.COMMAND_ALT_ZOOM_OUT);
			} else if (e.isControlDown() || middleButton) {
				fevEvent = new FevCommandEvent(
						FevEvent.COMMAND_ZOOM_OUT);
			} else {
				fevEvent = new FevCommandEvent(
						FevEvent.NAV_VISIBLE_UP);
			}
		} else { // Rotated toward user

			if (e.isAltDown() && middleButton == false) {
				fevEvent = new FevCommandEvent(
						FevEvent.COMMAND_ALT_ZOOM_IN);
			} else if (e.isControlDown() || middleButton) {
				fevEvent = new FevCommandEvent(
						FevEvent.COMMAND_ZOOM_IN);

			} else {
				fevEvent = new FevCommandEvent(
						FevEvent.NAV_VISIBLE_DOWN);
			}
		}
		// The signed notch count is stored, so a fast spin worth 3 notches becomes one event
		// carrying 3 rather than three separate events.
		fevEvent.addToNumberZooms(notches);

		Log.logIfGDIDebugOn("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
		Log.logIfGDIDebugOn("MouseWheelEvent: %s",
				FevEvent.eventCommandDescription(fevEvent.getEventCommand()));

		fevEvent.setMousePoint(new FevPoint(e.getPoint()));

		dispatchFevEvent(fevEvent);

	} // MouseWheelMoved

	public void mouseDragged(MouseEvent e) {
		FevRawMouseEvent rawMouseEvent = new FevRawMouseEvent(new FevPoint(
				e.getPoint()), 3);
		dispatchFevEvent(rawMouseEvent);
	} // mouseDragged

	/** Let the event handler figure out what's going on. */
	public void mouseReleased(MouseEvent e) {
		FevRawMouseEvent rawMouseEvent = new FevRawMouseEvent(new FevPoint(
				e.getPoint()), 2);
		// Marks this release as the end of the double click started by the matching press.
		if (doubleClickInProgress) {
			rawMouseEvent.setDoubleClick(true);
			doubleClickInProgress = false;
		}

		dispatchFevEvent(rawMouseEvent);
	}

	/** Unused. */
	public void mouseMoved(MouseEvent e) {

	}

	/***************************************************************************
	 * getClickCommand - MouseButton and Key modifiers are read -
	 **************************************************************************/
	private int getClickCommand(MouseEvent e) {

		// Stays -1 for the middle button, for unhandled buttons and for left double clicks with
		// any modifier, and -1 triggers the error sound below.
		int command = -1;

		if (e.getButton() == MouseEvent.BUTTON1) {

			// isDoubleClick runs only for left-button presses, so only those presses update the
			// stored press time and position.
			if (isDoubleClick(e)) {
				if (e.isShiftDown()) {
					command = -1; // Not valid
				} else if (e.isControlDown()) {
					command = -1; // Not valid
				} else if (e.isAltDown()) {
					command = -1;
				} else {
					command = FevEvent.COMMAND_DOUBLE_CLICK;
				}
			} else {
				if (e.isShiftDown()) {
					// Shift is checked before Control, and Alt is ignored whenever Shift or
					// Control is also down.
					if (e.isControlDown()) {
						command = FevEvent.COMMAND_CTL_SHIFT_CLICK;
					} else {
						command = FevEvent.COMMAND_SHIFT_CLICK;
					}
				} else if (e.isControlDown()) {
					command = FevEvent.COMMAND_CTL_CLICK;
				} else if (e.isAltDown()) {
					command = FevEvent.COMMAND_ALT_CLICK;
				} else {
					command = FevEvent.COMMAND_CLICK;
				}
			}
		} else if (e.getButton() == MouseEvent.BUTTON2) { // Middle Mouse Button: no command
		} else if (e.getButton() == MouseEvent.BUTTON3) { // Right Mouse Button
			command = FevEvent.COMMAND_RIGHT_CLICK;
		}
		if (command == -1) {
			FevSound.playErrorSound();
		}

		return command;
	}

	private boolean isDoubleClick(MouseEvent mouseEvent) {

		boolean doubleClick = false;
		long when = mouseEvent.getWhen();
		int x = mouseEvent.getX();
		int y = mouseEvent.getY();
		// Both coordinates must match exactly and the gap must be under DOUBLE_CLICK_INTERVAL. For
		// example, presses at (40,60) at t=1000 and t=1250 count as a double click, but a second
		// press at (41,60) becomes a new first click.
		if ((lastMousePressedX == mouseEvent.getX())
				&& (lastMousePressedY == mouseEvent.getY())
				&& (when - lastMousePressedTime < DOUBLE_CLICK_INTERVAL)) {

			doubleClick = true;
			// With the stored time at 0, the difference for any later press is its full timestamp,
			// so that press is treated as a first click.
			lastMousePressedTime = 0;

		} else {
			// This is the first click, start looking for a second. Store Time
			// stamp.
			lastMousePressedTime = when;
			lastMousePressedX = x;
			lastMousePressedY = y;
			doubleClick = false;
		}

		return doubleClick;
	}

	/******************************************************************************
	 * DropTargetListener interface Stuff.
	 * 
	 * ONLY INTERESTED IN FILE DRAG.
	 ******************************************************************/
	public void dragEnter(DropTargetDragEvent dropTargetDragEvent) {

		// Accepts the drag first and rejects it below if no flavor is a Java file list. The
		// transfer data is read here only to log whether it is a List, so the event dispatched on
		// entry carries no files. dragOver dispatches the actual list.
		Transferable transferable = dropTargetDragEvent.getTransferable();
		DataFlavor[] dataFlavors = transferable.getTransferDataFlavors();

		dropTargetDragEvent.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);

		boolean isFileDragDrop = false;
		ArrayList<File> filesArrayList = null;
		for (DataFlavor dataFlavor : dataFlavors) {
			if (dataFlavor.isFlavorJavaFileListType()) {
				isFileDragDrop = true;
			}
			if (transferable.isDataFlavorSupported(dataFlavor)) {
				try {
					Object o = transferable.getTransferData(dataFlavor);
					if (o instanceof List) {

						Log.info("List found");
					}
				} catch (UnsupportedFlavorException e) {
					Log.fatal("Exception not handled " + e);
				} catch (IOException e) {
					// Returns after the drag was already accepted, without dispatching an event or
					// rejecting the drag.
					return;
				} catch (InvalidDnDOperationException e) {
					Log.info("Invalid");
				}
			}
		}
		if (isFileDragDrop) {
			FevPoint location = new FevPoint(dropTargetDragEvent
					.getLocation());
			FevFileDragDropEvent fileDragDropEvent = new FevFileDragDropEvent(
					0, location,
					filesArrayList);
			dispatchFevEvent(fileDragDropEvent);
		} else {
			dropTargetDragEvent.rejectDrag();
		}

	}

	/**
	 * Reads the list from the first file-list flavor found, then stops scanning whether or not the
	 * read succeeded. A failed or null read leaves isFileDragDrop false, so the drag is rejected.
	 * Each successful call dispatches the current location together with a copy of the list.
	 */
	public void dragOver(DropTargetDragEvent dropTargetDragEvent) {
		Transferable transferable = dropTargetDragEvent.getTransferable();
		DataFlavor[] dataFlavors = transferable.getTransferDataFlavors();
		boolean isFileDragDrop = false;
		ArrayList<File> filesArrayList = null;

		for (DataFlavor dataFlavor : dataFlavors) {
			if (dataFlavor.isFlavorJavaFileListType()) {
				java.util.List<File> files = null;
				try {
					dropTargetDragEvent
							.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
					files = (java.util.List<File>) transferable
							.getTransferData(dataFlavor);
					if (files != null) {
						filesArrayList = new ArrayList<File>(files);
						isFileDragDrop = true;
					}
					break;
				} catch (UnsupportedFlavorException ufe) {
					break;
				} catch (java.io.IOException ioe) {
					break;
				} catch (ClassCastException cce) {
					break;
				}

			}
		}
		if (isFileDragDrop) {
			dropTargetDragEvent
					.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
			FevPoint location = new FevPoint(dropTargetDragEvent
					.getLocation());
			FevFileDragDropEvent fileDragDropEvent = new FevFileDragDropEvent(
					0, location,
					filesArrayList);
			dispatchFevEvent(fileDragDropEvent);
		} else {
			dropTargetDragEvent.rejectDrag();
		}

	}

	/**
	 * Keeps accepting copy or move, whichever action the user switches to during the drag.
	 */
	public void dropActionChanged(DropTargetDragEvent dtde) {
		dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
	}

	public void dragExit(DropTargetEvent dte) {
		// Signals that the drag left the drop target, with no location and no files.
		FevFileDragDropEvent fileDragDropEvent = new FevFileDragDropEvent(
				1, null, null);
		dispatchFevEvent(fileDragDropEvent);
	}

	public void drop(DropTargetDropEvent dragTargetDropEvent) {

		FevPoint location = new FevPoint(dragTargetDropEvent.getLocation());
		Transferable transferable = dragTargetDropEvent.getTransferable();
		DataFlavor[] dataFlavors = transferable.getTransferDataFlavors();
		boolean isFileDragDrop = false;
		ArrayList<File> filesArrayList = null;
		boolean dropAccepted = false;

		// Every file-list flavor is accepted and read, and a later successful read replaces the
		// list from an earlier one.
		for (DataFlavor dataFlavor : dataFlavors) {
			if (dataFlavor.isFlavorJavaFileListType()) {
				// acceptDrop is called before getTransferData, since the drop's data is read only
				// after acceptance. Any failure while reading completes the drop as failed.
				dragTargetDropEvent.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
				dropAccepted = true;
				java.util.List<File> files = null;
				try {
					files = (java.util.List<File>) transferable
							.getTransferData(dataFlavor);
					if (files != null) {
						isFileDragDrop = true;
						filesArrayList = new ArrayList<File>(files);
					}

				} catch (Exception e) {
					isFileDragDrop = false;
				}
			}

		}

		// Three outcomes follow. A successful read is dispatched and then completed as a success,
		// a drop that was accepted but not read is completed as a failure, and a drop with no
		// file-list flavor is rejected.
		if (isFileDragDrop) {

			FevFileDragDropEvent fileDragDropEvent = new FevFileDragDropEvent(
					3, location,
					filesArrayList);
			dispatchFevEvent(fileDragDropEvent);
			// Reached even when the handler throws, because dispatchFevEvent catches those
			// failures and returns normally.
			dragTargetDropEvent.dropComplete(true);
		} else if (dropAccepted) {
			dragTargetDropEvent.dropComplete(false);
		} else {
			dragTargetDropEvent.rejectDrop();
		}
	}

} // class FevEventDispatcher
