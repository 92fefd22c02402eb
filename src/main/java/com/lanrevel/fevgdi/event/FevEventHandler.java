/*
 * Runs a loop that takes events from a FevPipe, holds the GDI lock around each one, and routes it
 * by event handle to the clerk that should receive it, then repaints the office under the paint
 * lock. Before routing, runs of raw drag events, matching zoom commands and scroll commands at the
 * tail of the pipe are merged into the current event. When a script-mode clerk is set, that clerk
 * receives the events instead of the normal routing. A mouse press records sourceInfo and the
 * click command, sets up the chain of active sub-clerks from the office clerk down to the clicked
 * panel's clerk, and may start a drag. Later drag and release events use that state to send
 * movement deltas to the drag panel's clerk and, on release, a click to the office clerk. File
 * drag-drop events track one stapled-file panel as the current drop target across calls.
 */
package com.lanrevel.fevgdi.event;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.importer.FevImporterClerk;
import com.lanrevel.fevgdi.clerk.selection.FevDataEntryFormSetSelectionClerk;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.FevAssignmentFinishedEvent;
import com.lanrevel.fevgdi.event.fevevent.FevAssignmentNotificationEvent;
import com.lanrevel.fevgdi.event.fevevent.FevButtonPushEvent;
import com.lanrevel.fevgdi.event.fevevent.FevCommandEvent;
import com.lanrevel.fevgdi.event.fevevent.FevCursorBlinkNotificationEvent;
import com.lanrevel.fevgdi.event.fevevent.FevDataEntryTimerTickerTickNotificationEvent;
import com.lanrevel.fevgdi.event.fevevent.FevDragEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEnterPrivateLoginEvent;
import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.FevFileDragDropEvent;
import com.lanrevel.fevgdi.event.fevevent.FevFormChangedEvent;
import com.lanrevel.fevgdi.event.fevevent.FevInputEvent;
import com.lanrevel.fevgdi.event.fevevent.FevManagementRequestFinishedEvent;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.event.fevevent.FevRawMouseEvent;
import com.lanrevel.fevgdi.event.fevevent.FevScriptNotificationEvent;
import com.lanrevel.fevgdi.event.fevevent.FevVersionedEvent;
import com.lanrevel.fevgdi.event.fevevent.animation.FevAnimationEvent;
import com.lanrevel.fevgdi.exit.FevExitWidget;
import com.lanrevel.fevgdi.fevguicomponent.FevDataEntryTextLayoutPane;
import com.lanrevel.fevgdi.fevguicomponent.FevTextCursorPane;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.stapledfilepanel.FevStapledFilePanel;
import com.lanrevel.fevgdi.frame.FevFolder;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevgdi.panel.FevSourceInfo;
import com.lanrevel.fevgdi.selection.FevDataEntryFormSetSelectionPage;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.FevErrorException;
import com.lanrevel.util.FevPipe;
import com.lanrevel.util.Log;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Deque;
import java.util.NoSuchElementException;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;

/**
 *******************************************************************************
 * Defines an object that accepts incoming <code>FevInputEvent</code>s and
 * <code>FevMouseEvent</code>s, and sends commands to
 * <code>FevClerk</code>s of panels interested in the events. The
 * <code>EventHandler</code> thread runs continuously fetching events from its 
 * input queue.
 *******************************************************************************
 */
public class FevEventHandler extends FevObject implements Runnable {
	/**
	 * Thread name that checkRunningInEventHandlerThread compares against; the run loop's thread
	 * must carry this exact name or that check logs a fatal message.
	 */
	public static final String EVENT_HANDLER_THREAD_NAME = "Formever Event Handler Thread";


	/**
	 * Non-null from the mouse press that starts a drag until the matching release; while set,
	 * handleInputEvent drops keyboard input if the office is open.
	 */
	public FevClerkedPanel dragClerkedPanel = null;// required for mouse dragged
													// events
	private int dragEventCount;
	/**
	 * Drag-container X of the last position reported to the drag clerk; the next delta is measured
	 * from here.
	 */
	private int lastDragContainerPointX = 0;
	private int lastDragContainerPointY = 0;
	/**
	 * Set by each mouse press that has a command and read by drag and release handling; a release
	 * with no stored value is ignored.
	 */
	private FevSourceInfo sourceInfo;
	/**
	 * When false, a raw mouse-pressed event does not trigger the repaint at the end of
	 * processEvent; it is reset to false after every repaint.
	 */
	private boolean paintOnMousePressed = false;

	/**
	 * Command of the last press, possibly remapped during chain set-up (for example CTL_CLICK to
	 * RIGHT_CLICK); the release sends this value, not the raw one.
	 */
	private int currentClickCommand;

	private FevPipe<FevEvent> eventPipe = new FevPipe<FevEvent>();

	/**
	 * Fair lock, so waiting threads acquire it in arrival order; the run loop holds it for the
	 * whole of each event's processing.
	 */
	public final static ReentrantLock fevGDILock = new ReentrantLock(true);
	
	/**
	 * When non-null the handler is in automation mode and processEvent routes a fixed subset of
	 * events to this clerk only.
	 */
	private FevClerk scriptModeClerk = null;

	/**
	 * Current file drop target; highlighted with setDragDropInProgress(true) only when it accepts
	 * the dragged files, and cleared by drag-drop operations 1 and 3.
	 */
	private FevStapledFilePanel stapledFilePanel;

	/***************************************************************************
	 * Log error if not running in Event Handler thread.
	 **************************************************************************/
	public static void checkRunningInEventHandlerThread() {
		Thread thisThread = Thread.currentThread();
		if (!thisThread.getName().equals(EVENT_HANDLER_THREAD_NAME)) {
			Log.fatal("Expecting Event Handler thread. Found %s",
					thisThread.getName());
		}
	}

	/***************************************************************************
	 * Check that the GDILock is held by the Current Thread
	 **************************************************************************/
	public static void checkGDILock() {
		if (!fevGDILock.isHeldByCurrentThread()) {
			Log.fatal("Cannot do GDI operation without holding the GDI lock. Thread: %s", Thread.currentThread().getName());
		}
	}

	/***************************************************************************
	 * Seize the GDILock unless the current thread is a micro managed
	 * assignment thread.
	 **************************************************************************/
	public static void seizeGDILockIfNecessary() {
		// Threads whose name starts with this prefix neither lock nor unlock, so seize and release
		// stay balanced as long as a thread keeps its name between the two calls.
		if (!Thread.currentThread().getName().startsWith(
				"Micro Manged Assignment: ")) {
			fevGDILock.lock();
		}
	}

	/***************************************************************************
	 * Release the GDILock unless the current thread is a micro managed
	 * assignment thread.
	 **************************************************************************/
	public static void releaseGDILock() {
		if (!Thread.currentThread().getName().startsWith(
				"Micro Manged Assignment: ")) {
			fevGDILock.unlock();
		}
	}

	public void setScriptModeClerk(FevClerk scriptModeClerk) {
		// Any cursor lock is released before changing the cursor, because a locked cursor would
		// keep the old shape; entering script mode then sets the wait cursor and locks it so
		// nothing else replaces it.
		this.scriptModeClerk = scriptModeClerk;
		if (scriptModeClerk == null) {
			FevLocalFrame.setCursorLock(false);
			FevLocalFrame.setNormalCursor();
		} else {
			FevLocalFrame.setCursorLock(false);
			FevLocalFrame.setWaitCursor();
			FevLocalFrame.setCursorLock(true);
		}
	}
	
	public FevClerk getScriptModeClerk() {
		return scriptModeClerk;
	}
	
	public boolean isAutomated() {
		return scriptModeClerk != null;
	}

	/***************************************************************************
	 * Implementation of required Runnable method. Get the next event from the
	 * event queue and process it until interrupted or a stop session event
	 * has been processed.
	 **************************************************************************/
	public void run() {
		// The loop ends on either of two conditions: the pipe's get is interrupted, or
		// processEvent reports that a stop-session event was handled.
		boolean finished = false;

		while (!finished) {
			FevEvent event = null;
			try {
				event = eventPipe.get();
			} catch (InterruptedException e) {
				finished = true;
				continue;
			}

			// The lock is taken only after get returns, so a thread blocked waiting for the next
			// event does not hold the GDI lock.
			seizeGDILockIfNecessary();
			
			try {
				// Once the office is closed, only input events are still processed; every other
				// event taken from the pipe is dropped.
				if (!FevLocalMain.getLocalMain().isFevOfficeClosed() || event.getEventHandle() == FevEvent.EVENT_HANDLE_INPUT) {
					finished = processEvent(event);
				}
			}  catch (FevErrorException formeverErrorException) {
				Log.info(formeverErrorException, "Exception (%s) thrown in event processing.", formeverErrorException);
			} catch (Exception e) {
				Log.info(e, "Exception (%s) thrown in event processing.", e);
			} catch (Error error) {
				Log.info(error, "Error (%s) thrown in event processing.", error);
			} finally {
				releaseGDILock();
			}
		}
	}


	/***************************************************************************
	 * Process the event by invoking the event processor on the AWT Event
	 * Dispatcher thread.
	 **************************************************************************/
	public void processEventInAWTEventDispatchThread(FevEvent event) {
		SwingUtilities.invokeLater(new FevEventProcessor(this, event));
	}

	/***************************************************************************
	 * Hand the event to the event processor on the AWT Event Dispatcher
	 * thread.
	 **************************************************************************/
	public void putFevEventIntoQueue(FevEvent event) {
		SwingUtilities.invokeLater(new FevEventProcessor(this, event));
	}

	/***************************************************************************
	 * Put an event at top of the queue.
	 **************************************************************************/
	public void putEventAtTopOfQueue(FevEvent event) {
		// Pushes the event back onto the pipe so that it is taken before the events already
		// waiting there.
		eventPipe.returnToTop(event);
	}
	
	public void emptyQueue() {
		eventPipe.empty();
	}

	/***************************************************************************
	 * Handle the event. This should only be called from the AWT Event Dispatcher
	 * Thread or the Event Handler Thread.
	 **************************************************************************/
	public boolean processEvent(FevEvent event) {
		FevCommandEvent nextCommandEvent;

		// Trailing raw drag events are merged: each one removed from the tail replaces the current
		// event. Example: a queue ending [X, D1, D2] makes the event D2 and then D1; D1 is
		// processed, and the original event and D2 are discarded.
		if (event.isRawMouseDraggedEvent()) {
			// The pipe lock keeps other threads from adding or taking events while the queue is
			// inspected and trimmed.
			eventPipe.seizePipeLock();
			try {
				Deque<FevEvent> eventQueue = eventPipe.getQueue();
				FevEvent nextEvent = eventQueue.peekLast();

				while (nextEvent != null && nextEvent.isRawMouseDraggedEvent()) {
					event = eventQueue.removeLast();
					nextEvent = eventQueue.peekLast();
				}
			} finally {
				eventPipe.releasePipeLock();
			}
			
			if (dragClerkedPanel != null) {
			}
		}

		
		/*****************************
		 * Combine zoom events
		 ****************************/
		if (event.isZoomCommandEvent()) {
			eventPipe.seizePipeLock();
			try {
				int command = event.getEventCommand();
				Deque<FevEvent> eventQueue = eventPipe.getQueue();
				FevEvent nextEvent = eventQueue.peekLast();

				while (nextEvent != null && nextEvent.getEventHandle() == FevEvent.EVENT_HANDLE_COMMAND && nextEvent.getEventCommand() == command) {
					nextCommandEvent = null;
					try {
						nextCommandEvent = (FevCommandEvent) eventQueue.removeLast();
						nextEvent = eventQueue.peekLast();
					} catch (NoSuchElementException e) {
						// Stops merging if the queue has already been emptied; the events merged
						// so far are kept.
						break;
					}
					
					int numberZooms = nextCommandEvent.getNumberWheelClicks();
					((FevCommandEvent) event).addToNumberZooms(numberZooms);
				}
			} finally {
				eventPipe.releasePipeLock();
			}
		}
		
		/*****************************
		 * Combine scroll events
		 ****************************/
		if (event.isScrollEvent()) {
			eventPipe.seizePipeLock();
			try {
				event.getEventCommand();
				Deque<FevEvent> eventQueue = eventPipe.getQueue();
				FevEvent nextEvent = eventQueue.peekLast();

				while (nextEvent != null && 
						nextEvent.getEventHandle() == FevEvent.EVENT_HANDLE_COMMAND && 
						nextEvent.isScrollEvent()) {
					// The sign is taken from the queued event about to be removed, not from the
					// current event.
					int numberClicks = 1;
					if (nextEvent.getEventCommand() == FevEvent.NAV_VISIBLE_UP) {
						numberClicks = -1;
					}
					nextCommandEvent = null;
					try {
						nextCommandEvent = (FevCommandEvent) eventQueue.removeLast();
						nextEvent = eventQueue.peekLast();
					} catch (NoSuchElementException e) {
						break;
					}
					
					((FevCommandEvent) event).addToNumberZooms(numberClicks);
				}
			} finally {
				eventPipe.releasePipeLock();
			}
		}
		
		boolean finished = false;
		
		// In script mode only input, script-notification, period-change, COMMAND_POST and
		// assignment-finished events are acted on; every other handle is dropped.
		if (scriptModeClerk != null) {
			if (event.getEventHandle() == FevEvent.EVENT_HANDLE_INPUT || event.getEventHandle() == FevEvent.EVENT_HANDLE_SCRIPT_NOTIFICATION || event.getEventHandle() == FevEvent.EVENT_HANDLE_PERIOD_CHANGE) {
				scriptModeClerk.processEvent(event);
			} else if (event.getEventCommand() == FevEvent.COMMAND_POST) {
				scriptModeClerk.processEvent(event);
			} else if (event.getEventHandle() == FevEvent.EVENT_HANDLE_ASSIGNMENT_FINISHED) {
				FevAssignmentFinishedEvent assignmentFinishedEvent = FevAssignmentFinishedEvent.getAssignmentFinishedEvent(event);
				// Assignment-finished events whose request handle is 8 go to the importer's
				// handlePostReply; this cast expects the script-mode clerk to be a
				// FevImporterClerk.
				if (assignmentFinishedEvent.getRequest().getRequestHandle() == 8) {
					((FevImporterClerk) scriptModeClerk).handlePostReply(assignmentFinishedEvent);
				} else {
					handleAssignmentFinishedEvent(assignmentFinishedEvent);
				}
			}
			
			// Clerks other than importers always repaint; an importer repaints only if its import
			// script shows its work.
			boolean show = true;
			if (scriptModeClerk instanceof FevImporterClerk) {
				FevImporterClerk importerClerk = (FevImporterClerk) scriptModeClerk;
				show = importerClerk.getImporter().getImportScript().isShowWork();
			}
			
			// Even when work is hidden, a post command or real user input that was not generated
			// by automation still triggers a repaint.
			if (show || event.getEventCommand() == FevEvent.COMMAND_POST || (!event.isAutomationGenerated() && event instanceof FevInputEvent)) {
				FevPanel.seizePaintLock();
				try {
					FevLocalMain.getLocalMain().getFevOffice().updateFevOfficeIfNecessary();
				} finally {
					FevPanel.releasePaintLock();
				}
			}
		} else {
			switch (event.getEventHandle()) {
			case FevEvent.EVENT_HANDLE_INPUT:
				FevInputEvent inputEvent = FevInputEvent.getInputEvent(event);
				handleInputEvent(inputEvent);
				break;
			case FevEvent.EVENT_HANDLE_RAW_MOUSE:
				FevRawMouseEvent rawMouseEvent = FevRawMouseEvent.getRawMouseEvent(event);
				handleRawMouseEvent(rawMouseEvent);
				break;

			case FevEvent.EVENT_HANDLE_COMMAND:	
			case FevEvent.EVENT_HANDLE_PERIOD_CHANGE:
			case FevEvent.EVENT_HANDLE_SHRED_PAGE_COMMAND:
				// Only these three command-like handles can end the run loop, through
				// handleCommandEvent's stop-session check.
				finished = handleCommandEvent(event);
				break;
	
			case FevEvent.EVENT_HANDLE_BUTTON_PUSH:
				FevButtonPushEvent buttonPushEvent = FevButtonPushEvent.getButtonPushEvent(event);
				handleButtonPushEvent(buttonPushEvent);
				break;
			case FevEvent.EVENT_HANDLE_ASSIGNMENT_NOTIFICATION:
				FevAssignmentNotificationEvent assignmentNotificationEvent = FevAssignmentNotificationEvent.getAssignmentNotificationEvent(event);
				handleAssignmentProgressEvent(assignmentNotificationEvent);
				break;
			case FevEvent.EVENT_HANDLE_ASSIGNMENT_FINISHED:
				FevAssignmentFinishedEvent assignmentFinishedEvent = FevAssignmentFinishedEvent.getAssignmentFinishedEvent(event);
				handleAssignmentFinishedEvent(assignmentFinishedEvent);
				break;
			case FevEvent.EVENT_HANDLE_SCRIPT_NOTIFICATION:
				FevScriptNotificationEvent scriptNotificationEvent = FevScriptNotificationEvent.getScriptNotificationEvent(event);
				handleScriptNotificationEvent(scriptNotificationEvent);
				break;
			case FevEvent.EVENT_HANDLE_MANAGEMENT_REQUEST_FINISHED:
				FevManagementRequestFinishedEvent managementRequestFinishedEvent = FevManagementRequestFinishedEvent.getManagementRequestFinishedEvent(event);
				handleManagementRequestFinishedEvent(managementRequestFinishedEvent);
				break;
			case FevEvent.EVENT_HANDLE_VERSIONED:
				FevVersionedEvent versionedEvent = FevVersionedEvent.getVersionedEvent(event);
				handleVersionedEvent(versionedEvent);
				break;
			case FevEvent.EVENT_HANDLE_ENTER_PRIVATE_LOGIN:
				FevEnterPrivateLoginEvent enterPrivateLoginEvent = FevEnterPrivateLoginEvent.getEnterPrivateLoginEvent(event);
				handleEnterPrivateLoginEvent(enterPrivateLoginEvent);
				break;
			case FevEvent.EVENT_HANDLE_ANIMATION:
				FevAnimationEvent animationEvent = FevAnimationEvent.getAnimationEvent(event);
				handleAnimationEvent(animationEvent);
				break;
			case FevEvent.EVENT_HANDLE_FILE_DRAG_DROP:
				FevFileDragDropEvent fileDragDropEvent = FevFileDragDropEvent.getFileDragDropEvent(event);
				int dragDropOperation = fileDragDropEvent.getDragDropOperation();
				// Operations 0 and 2 update the tracked drop target for the cursor position, 1
				// clears it, and 3 hands the files to it before clearing it.
				switch (dragDropOperation) {
				case 0:
					notifyPanelAboutFileDrop(fileDragDropEvent.getDragDropLocation(), fileDragDropEvent.getDragDropFiles());
					break;
				case 1:
					if (stapledFilePanel != null) {
						stapledFilePanel.setDragDropInProgress(false);
						stapledFilePanel.invalidate();
						stapledFilePanel = null;
					}
					break;
				case 2:
					notifyPanelAboutFileDrop(fileDragDropEvent.getDragDropLocation(), fileDragDropEvent.getDragDropFiles());
					break;
				case 3:
					if (stapledFilePanel != null) {
						FevSourceInfo dragDropSourceInfo = FevLocalMain.getLocalMain().getFevOffice().getSourceInfo(fileDragDropEvent.getDragDropLocation());
						if (dragDropSourceInfo.getSourceClerkedPanel() instanceof FevStapledFilePanel) {
							FevStapledFilePanel stapledFilePanelUnderCursor = (FevStapledFilePanel) dragDropSourceInfo.getSourceClerkedPanel();
							// Files are dropped only if the cursor is still over the same panel
							// that was tracked; either way the highlight is then removed and
							// tracking ends.
							if (stapledFilePanelUnderCursor.equals(stapledFilePanel)) {
								stapledFilePanel.handleFileDrop(fileDragDropEvent.getDragDropFiles());
							}
						}
						stapledFilePanel.setDragDropInProgress(false);
						stapledFilePanel.invalidate();
						stapledFilePanel = null;
					}
					break;
				default:
					Log.fatal("Invalid drag drop operation: %d", dragDropOperation);
				}
				break;
			case FevEvent.EVENT_HANDLE_FORM_CHANGED:
				FevFormChangedEvent formChangedEvent = FevFormChangedEvent.getFormChangedEvent(event);
				// Passes a saved-form notification to the selection page of the clerk named in the
				// event, not to the office clerk.
				FevDataEntryFormSetSelectionClerk receivingClerk = formChangedEvent.getReceivingClerk();
				FevDataEntryFormSetSelectionPage dataEntryFormSetSelectionPage = receivingClerk.getDataEntryFormSetSelectionPage();
				dataEntryFormSetSelectionPage.handleSavedFormNotificationEvent(formChangedEvent);
				break;
			case FevEvent.EVENT_HANDLE_DATA_ENTRY_TIMER_TICKER_TICK_NOTIFICATION:
				FevDataEntryTimerTickerTickNotificationEvent dataEntryFrameNotificationEvent = (FevDataEntryTimerTickerTickNotificationEvent) event;
				handleDataEntryTimerTickerTickNotificationEvent(dataEntryFrameNotificationEvent);
				break;
	
			case FevEvent.EVENT_HANDLE_CURSOR_BLINK_NOTIFICATION:
				FevCursorBlinkNotificationEvent cursorBlinkNotificationEvent = (FevCursorBlinkNotificationEvent) event;
				handleCursorBlinkNotificationEvent(cursorBlinkNotificationEvent);
				break;
			case FevEvent.EVENT_HANDLE_EXIT:
				FevExitWidget exitWidget = FevLocalMain.getLocalMain().getFevOffice().getExitWidget();
				// With no exit widget shown, the session is stopped right away through the
				// dispatcher; otherwise the widget's clerk decides what the exit event does.
				if (exitWidget == null) {
					FevLocalFrame.setWaitCursor();
					FevLocalMain.getLocalMain().getFevEventDispatcher().commandStopSession();
				} else {
					exitWidget.getFevClerk().processEvent(event);
				}
				break;
	
			default:
				Log.fatal("Unhandled event handle: %d (%s)", event.getEventHandle(), FevEvent.eventHandleDescription(event.getEventHandle()));
			}
			
			// A raw mouse-pressed event skips the repaint unless paintOnMousePressed was set; the
			// flag is cleared in finally so that it applies to one repaint at most.
			if (!event.isRawMousePressedEvent() || paintOnMousePressed) {
				FevPanel.seizePaintLock();
				try {
					FevLocalMain.getLocalMain().getFevOffice().updateFevOfficeIfNecessary();
				} finally {
					FevPanel.releasePaintLock();
					paintOnMousePressed = false;
				}
			}
		}
	
		return finished;
	}


	private void notifyPanelAboutFileDrop(FevPoint position, ArrayList<File> files) {
		// Returns at once when there are no files, without changing the tracked target.
		if (files == null || files.size() == 0) {
			return;
		}
		FevSourceInfo dragDropSourceInfo = FevLocalMain.getLocalMain().getFevOffice().getSourceInfo(position);
		FevStapledFilePanel stapledFilePanelUnderCursor = null;
		// Only a stapled-file panel can be a target; a point over any other panel leaves the
		// tracked panel as it is.
		if (dragDropSourceInfo.getSourceClerkedPanel() instanceof FevStapledFilePanel) {
			stapledFilePanelUnderCursor = (FevStapledFilePanel) dragDropSourceInfo.getSourceClerkedPanel();
			// Fields in a master form never accept drops, and neither does a panel whose top-level
			// form clerk is not in the data entry state.
			if (stapledFilePanelUnderCursor.getFevStapledFileField().isInMasterForm()) {
				return;
			}
			FevClerk clerkOfTopLevelPanel = stapledFilePanelUnderCursor.getFevStapledFileField().getContainingDataEntryTopFormForm().getDataEntryFormPanel().getFevClerk();
			if (clerkOfTopLevelPanel.getCurrentMachineState() != FevClerk.STATE_DATA_ENTRY) {
				return;
			}
			// With no current target, the panel under the cursor becomes the target; it is tracked
			// even when canBeDropped is false, but highlighted only when it is true.
			if (stapledFilePanel == null) {
				if (stapledFilePanelUnderCursor != null) {
					stapledFilePanel = stapledFilePanelUnderCursor;
					boolean canBeDropped = stapledFilePanel.canBeDropped(files);
					if (canBeDropped) {
						stapledFilePanel.setDragDropInProgress(true);
						stapledFilePanel.invalidate();
					}
				}
			} else if (stapledFilePanelUnderCursor == null) {
				stapledFilePanel.setDragDropInProgress(false);
				stapledFilePanel.invalidate();
				stapledFilePanel = null;
			} else if (!stapledFilePanelUnderCursor.equals(stapledFilePanel)) {
				stapledFilePanel.setDragDropInProgress(false);
				stapledFilePanel.invalidate();
				stapledFilePanel = stapledFilePanelUnderCursor;
				boolean canBeDropped = stapledFilePanel.canBeDropped(files);
				if (canBeDropped) {
					stapledFilePanel.setDragDropInProgress(true);
					stapledFilePanel.invalidate();
				}
			}
		} else {
			return;
		}
	}

	/**
	 * Set when a press that may begin a double-click is dropped because a double-click event is
	 * already queued; every non-double-click raw event is then dropped until that double-click
	 * arrives.
	 */
	private boolean doubleClickExpected = false;
	
	private void handleRawMouseEvent(FevRawMouseEvent rawMouseEvent) {
		// Any raw mouse activity clears the office flag that makes the installation layout depend
		// on the screen size.
		FevLocalMain.getLocalMain().getFevOffice().setNewInstallationLayoutDependsOnScreenSize(false);
		int rawMouseEventType  = rawMouseEvent.getRawMouseEventType();
		
		/*****************************************************************
		 * If this event could start a double-click, wait a bit and look
		 * for a double-click in the queue.
		 *****************************************************************/
		if (!doubleClickExpected && !rawMouseEvent.isDoubleClickEvent() && rawMouseEvent.isPossibleStartOfDoubleClick() && isDoubleClickInQueue()) {
			doubleClickExpected = true;
			return;
		}
		
		if (rawMouseEvent.isDoubleClickEvent()) {
			doubleClickExpected = false;
		} else {
			if (doubleClickExpected) {
				return;
			}
		}
		
		// Types 1, 2 and 3 go to the press, release and drag handlers; any other value is logged
		// as fatal.
		switch (rawMouseEventType) {
		case 1:
			mousePressed(rawMouseEvent);
			break;
		case 2:
			mouseReleased(rawMouseEvent);
			break;
		case 3:
			mouseDragged(rawMouseEvent);
			break;
		default:
			Log.fatal("Unknown raw mouse event type: %d", rawMouseEventType);
		}
	}


	private boolean isDoubleClickInQueue() {
		// We need to give the next mouse event enough time to get to the queue.
		try {
			// Runs on the event handler thread while it holds the GDI lock, so all event
			// processing pauses for this time.
			Thread.sleep(330);
		} catch (InterruptedException e) {
			// Keeps the interrupt status set rather than swallowing it.
			Thread.currentThread().interrupt();
		}
		
		eventPipe.seizePipeLock();
		try {
			// Scans every queued event, not only the next one, for a double-click.
			ArrayList<FevEvent> eventsInQueue = eventPipe.getPipeContents();
			for (FevEvent event : eventsInQueue) {
				if (event.isDoubleClickEvent()) {
					return true;
				}
			}
			return false;
		} finally {
			eventPipe.releasePipeLock();
		}
	}


	/**
	 * Returns true only for a stop-session event, which makes run end its loop.
	 */
	private boolean handleCommandEvent(FevEvent commandEventFromPipe) {
		Log.logIfGDIDebugOn("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
		Log.logIfGDIDebugOn("Command Event: %s", FevEvent.eventCommandDescription(commandEventFromPipe.getEventCommand()));
		Log.logIfGDIDebugOn("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
		
		dispatchFevEvent(commandEventFromPipe);
	
		if (commandEventFromPipe.isStopSessionEvent()) {
			return true;
		} else {
			return false;
		}
	}

	public int handleInputEventSynchronized(FevInputEvent inputEvent) {
		// Takes the GDI lock for callers on other threads; since the lock is reentrant, a call
		// from the handler thread that already holds it does not block.
		fevGDILock.lock();
		try {
			return handleInputEvent(inputEvent);
		} finally {
			fevGDILock.unlock();
		}
	}

	private int handleInputEvent(FevInputEvent inputEvent) {
		Log.logIfGDIDebugOn("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
		Log.logIfGDIDebugOn("KeyBoard Event: %s", FevEvent.eventCommandDescription(inputEvent.getEventCommand()));
		Log.logIfGDIDebugOn("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
		
		// Input is ignored while a drag is in progress and the office is open.
		if (dragClerkedPanel != null && !FevLocalMain.getLocalMain().isFevOfficeClosed()) {
			return -1;
		}
		return dispatchFevEvent(inputEvent);
	}


	private void handleButtonPushEvent(FevButtonPushEvent buttonPushEvent) {
		// The button itself names both the receiving clerk and the event to send, so the push
		// event is never delivered itself.
		FevClerk receivingClerk = buttonPushEvent.getSourceButton().getReceivingClerk();
		receivingClerk.processEvent(buttonPushEvent.getSourceButton().getTriggeredEvent());
	}

	private void handleCursorBlinkNotificationEvent(
			FevCursorBlinkNotificationEvent cursorBlinkNotificationEvent) {
		// Each notification handler below sends the event unchanged to the supervisor clerk that
		// the event carries.
		FevClerk supervisorClerk = cursorBlinkNotificationEvent.getSupervisorClerk();
		supervisorClerk.processEvent(cursorBlinkNotificationEvent);
	}

	private void handleDataEntryTimerTickerTickNotificationEvent(FevDataEntryTimerTickerTickNotificationEvent timerTickerTickNotificationEvent) {
		FevClerk supervisorClerk = timerTickerTickNotificationEvent.getSupervisorClerk();
		supervisorClerk.processEvent(timerTickerTickNotificationEvent);
	}

	private void handleAssignmentFinishedEvent(FevAssignmentFinishedEvent assignmentFinishedEvent) {
		Log.logIfGDIDebugOn("Assignment Finished Event: %s", assignmentFinishedEvent);
		Log.logIfGDIDebugOn("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++");

		FevClerk supervisorClerk = assignmentFinishedEvent.getSupervisorClerk();
		// Only deliver the event if the clerk's panel is the office or is still attached to a parent.
		if (supervisorClerk.getClerkedPanel().isFevOffice() || supervisorClerk.getClerkedPanel().getFevGDIParent() != null) {
			supervisorClerk.processEvent(assignmentFinishedEvent);
		}
	}

	private void handleScriptNotificationEvent(
			FevScriptNotificationEvent scriptNotificationEvent) {
		FevClerk supervisorClerk = scriptNotificationEvent.getSupervisorClerk();
		supervisorClerk.processEvent(scriptNotificationEvent);
	}

	private void handleManagementRequestFinishedEvent(
			FevManagementRequestFinishedEvent managementRequestFinishedEvent) {
		FevClerk supervisorClerk = managementRequestFinishedEvent.getSupervisorClerk();
		supervisorClerk.processEvent(managementRequestFinishedEvent);
	}

	private void handleAssignmentProgressEvent(FevAssignmentNotificationEvent assignmentNotificationEvent) {
		FevClerk supervisorClerk = assignmentNotificationEvent.getSupervisorClerk();
		supervisorClerk.processEvent(assignmentNotificationEvent);
	}

	private void handleEnterPrivateLoginEvent(FevEnterPrivateLoginEvent enterPrivateLoginEvent) {
		FevClerk supervisorClerk = enterPrivateLoginEvent.getSupervisorClerk();
		supervisorClerk.processEvent(enterPrivateLoginEvent);
	}

	private void handleAnimationEvent(FevAnimationEvent animationEvent) {
		FevClerk supervisorClerk = animationEvent.getSupervisorClerk();
		supervisorClerk.processEvent(animationEvent);
	}
	
	private void handleVersionedEvent(FevVersionedEvent versionedEvent) {
		// Versioned events go to their target clerk rather than a supervisor clerk.
		FevClerk targetClerk = versionedEvent.getTargetClerk();
		targetClerk.processEvent(versionedEvent);
	}
	
	/***************************************************************************
	 * Dispatch the event to the clerk of the Fev office if the office is
	 * open. Returns -1 otherwise.
	 **************************************************************************/
	public int dispatchFevEvent(FevEvent fevEvent) {
		if (FevLocalMain.getLocalMain().getFevOffice().isOpen()) {
			// All dispatched events enter at the office's clerk, which is expected to pass them on
			// to its subordinate clerks; the return value is that clerk's result.
			return FevLocalMain.getLocalMain().getFevOffice().getNoNullFevClerk().processEvent(fevEvent);
		} else {
			return -1;
		}
	}
	
	/***************************************************************************
	 * Send to proper clerk of proper GUI component.
	 **************************************************************************/
	private void sendCommand(int command) {
		FevEvent fevEvent = new FevCommandEvent(command);
		dispatchFevEvent(fevEvent);
	}
	

	/***************************************************************************
	 * Ignores key released events.
	 **************************************************************************/
	public void keyReleased(KeyEvent e) {
	}

	/***************************************************************************
	 * Ignores key typed events.
	 **************************************************************************/
	public void keyTyped(KeyEvent e) {
	}

	/***************************************************************************
	 * Handles a raw mouse pressed event.
	 **************************************************************************/
	public void mousePressed(FevRawMouseEvent rawMouseEvent) {
		try {
			// A FevErrorException from press handling is logged and not rethrown, so processEvent
			// continues to the repaint step.
			processMousePressedEvent(rawMouseEvent);
		} catch (FevErrorException fevErrorException) {
			handleFevErrorException(fevErrorException);
		}

	}


	/***********************************************************************
	 * Handles a mouse press: sets up the clerk chain to the source and
	 * starts a drag where appropriate.
	 **********************************************************************/
	private void processMousePressedEvent(FevRawMouseEvent rawMouseEvent) {
		// The command is stored in a field because the release handler later sends it as the
		// click.
		currentClickCommand = rawMouseEvent.getEventCommand();
		Log.logIfGDIDebugOn("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
		Log.logIfGDIDebugOn("MouseEvent: %s", FevEvent.eventCommandDescription(currentClickCommand));
		Log.logIfGDIDebugOn("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++");

		// A command of -1 leaves sourceInfo and the drag state from the previous press unchanged.
		if (currentClickCommand != -1) {
			// Hit-tests the whole office at the mouse point to find the source panel and the point
			// within it.
			sourceInfo = FevLocalMain.getLocalMain().getFevOffice().getSourceInfo(rawMouseEvent.getMousePoint());
			FevPanel sourcePanel = sourceInfo.getSourcePanel();

			boolean onTextLayoutInDataEntryMode = false;
			
			/*****************************************************
			 * Do text cursor handling
			 ****************************************************/
			if (sourcePanel instanceof FevDataEntryTextLayoutPane) {
				FevDataEntryTextLayoutPane dataEntryTextLayoutPane = (FevDataEntryTextLayoutPane) sourcePanel;
				if (dataEntryTextLayoutPane.isDataEntry()) {
					sourceInfo.addItem(dataEntryTextLayoutPane.getTextCursorPane(), sourceInfo.getSourcePoint());
					onTextLayoutInDataEntryMode = true;
					FevMouseEvent mouseEvent = new FevMouseEvent(currentClickCommand, sourceInfo);
					dataEntryTextLayoutPane.handleMousePressed(mouseEvent);
					paintOnMousePressed = false;
				}
			}
			
			/*******************************************************
			 * Set up chain to source clerk. On the office itself
			 * this is done only for some click commands.
			 ******************************************************/
			if (!sourcePanel.isFevOffice() || currentClickCommand == FevEvent.COMMAND_ALT_CLICK || currentClickCommand == FevEvent.COMMAND_SHIFT_CLICK) {
				// Cleared before chain set-up so the drag step below picks a new drag panel for
				// this press.
				dragClerkedPanel = null;
				setUpChain(sourcePanel);
				
				// Some press commands are turned into a drag command.
				if (currentClickCommand == FevEvent.COMMAND_CTL_CLICK) {
					currentClickCommand = FevEvent.COMMAND_RIGHT_CLICK;
				} else if (currentClickCommand == FevEvent.COMMAND_CLICK &&	FevLocalMain.getLocalMain().getFevOffice().getFevClerk().allowsLeftButtonDrag(sourceInfo)) {
					currentClickCommand = FevEvent.COMMAND_RIGHT_CLICK;
				}
					
				// Checked after the drag remapping, so a SHIFT_CLICK is sent as ALT_CLICK on
				// release and never starts a drag.
				if (currentClickCommand == FevEvent.COMMAND_SHIFT_CLICK) {
					currentClickCommand = FevEvent.COMMAND_ALT_CLICK;
				}
			}
			
			/*************************************************
			 * Start a drag if the press begins one.
			 *************************************************/
			if (currentClickCommand == FevEvent.COMMAND_RIGHT_CLICK || onTextLayoutInDataEntryMode) {
				// When the chain step was skipped, a drag panel left from earlier is kept rather
				// than replaced.
				if (dragClerkedPanel == null) {
					if (onTextLayoutInDataEntryMode) {
						dragClerkedPanel = ((FevDataEntryTextLayoutPane) sourcePanel).getTextCursorPane();
					} else {
						dragClerkedPanel = getDragPanel(sourcePanel);
					}
				}
				if (dragClerkedPanel != null) {
					dragEventCount = 0;
					FevPoint dragContainerPoint = sourceInfo.getDragContainerCoordinates(dragClerkedPanel);
					// With no drag-container coordinates the drag panel stays set but receives no
					// start event, and later deltas are measured from the previous press's
					// coordinates.
					if (dragContainerPoint != null) {
						lastDragContainerPointX = dragContainerPoint.getX();
						lastDragContainerPointY = dragContainerPoint.getY();
						FevEvent startDragEvent = new FevDragEvent(3000);
						dragClerkedPanel.getFevClerk().processEvent(startDragEvent);
					}
				}
			}
		}

	}

	/***************************************************************************
	 * Handles a raw mouse dragged event.
	 **************************************************************************/
	public void mouseDragged(FevRawMouseEvent rawMouseEvent) {
		try {
			mouseDraggedHandler(rawMouseEvent.getMousePoint());
		} catch (FevErrorException fevErrorException) {
			handleFevErrorException(fevErrorException);
		}

	}

	/***************************************************************************
	 * Returns information about the event's position.
	 **************************************************************************/
	public FevSourceInfo getSourceInfo() {
		return sourceInfo;
	}

	/***************************************************************************
	 * Communicates the drag movement to the clerk of the drag panel. Every
	 * third drag event is skipped.
	 * 
	 * @param mousePoint The current position of the mouse.
	 **************************************************************************/
	private void mouseDraggedHandler(FevPoint mousePoint) {
		if (dragClerkedPanel != null	&& dragClerkedPanel.getFevClerk() != null) {
			dragEventCount++;
			// Counts 3, 6, 9 and so on are skipped. The last-position fields are not updated for a
			// skipped event, so its movement is included in the next delta that is sent.
			if (dragEventCount % 3 == 0) {
				return;
			}
			
			// Refreshes the stored sourceInfo for the new mouse point before reading the
			// drag-container coordinates from it.
			FevLocalMain.getLocalMain().getFevOffice().updateSourceInfo(mousePoint, sourceInfo);
			FevPoint dragContainerPoint = sourceInfo.getDragContainerCoordinates(dragClerkedPanel);
			if (dragContainerPoint != null) {
				// Delta from the last reported position. Example: last (10,10) and now (14,9) give
				// dx 4 and dy -1, and the last position becomes (14,9).
				int dx = dragContainerPoint.getX() - lastDragContainerPointX;
				int dy = dragContainerPoint.getY() - lastDragContainerPointY;
		
				// No event is sent when the container point has not moved.
				if (dx != 0 || dy != 0) {
					lastDragContainerPointX = dragContainerPoint.getX();
					lastDragContainerPointY = dragContainerPoint.getY();
					
					FevDragEvent dragEvent = new FevDragEvent(4000, dx, dy);
					dragClerkedPanel.getFevClerk().processEvent(dragEvent);
				}
			}
		}
	}

	private void mouseReleased(FevRawMouseEvent rawMouseEvent) {
		try {
			mouseReleasedHandler(rawMouseEvent.getMousePoint());
		} catch (FevErrorException fevErrorException) {
			handleFevErrorException(fevErrorException);
		}
	}

	private void mouseReleasedHandler(FevPoint mousePoint) {
		
		// No press has been recorded, so there is nothing to release.
		if (sourceInfo == null) {
			// A release with no recorded press, for example after a drag ended and cleared
			// sourceInfo, does nothing.
			return;
		}
		
		try {
			FevLocalMain.getLocalMain().getFevOffice().updateSourceInfo(mousePoint, sourceInfo);
		} catch (Exception e) {
			// The source info could not be updated; end any drag and return.
			Log.info(e, "Exception (%s) thrown while updating source info on mouse release.", e);
			// If the hit-test fails, the drag is abandoned without a stop event and no click is
			// sent.
			dragClerkedPanel = null;
			return;
		}
		if (dragClerkedPanel != null && dragClerkedPanel.getFevClerk() != null) {
			FevPoint dragContainerPoint = sourceInfo.getDragContainerCoordinates(dragClerkedPanel);
			if (dragContainerPoint == null) {
				dragClerkedPanel = null;
				return;
			}
			int dx = dragContainerPoint.getX() - lastDragContainerPointX;
			int dy = dragContainerPoint.getY() - lastDragContainerPointY;
	
			// Movement since the last drag event is flushed before the drag ends, so the clerk
			// receives the full distance.
			if (dx != 0 || dy != 0) {
				FevDragEvent dragEvent = new FevDragEvent(4000, dx, dy);
				dragClerkedPanel.getFevClerk().processEvent(dragEvent);
			}
			// For an ordinary drag panel the release ends the drag only: the stop event is sent,
			// sourceInfo is cleared, and no click follows. For a text cursor pane the drag is
			// stopped and the click below is still sent.
			if (!(dragClerkedPanel instanceof FevTextCursorPane)) {
				FevDragEvent stopDragEvent = new FevDragEvent(5000);
				dragClerkedPanel.getFevClerk().processEvent(stopDragEvent);
				dragClerkedPanel = null;
				sourceInfo = null;
				return;
			} else {
				FevTextCursorPane textCursorPane = (FevTextCursorPane) dragClerkedPanel;
				textCursorPane.stopDrag();
			}
		}
		// After this point no drag is in progress, so keyboard input is accepted again.
		dragClerkedPanel = null;
		
		if (sourceInfo == null) {
			Log.fatal("Source info is null when handling mouse released.");
		}
		
		FevPanel sourcePanel = sourceInfo.getSourcePanel();
		FevClerkedPanel sourcePanelOnFevOffice = sourceInfo.getTopClerkedPanelOnFevOffice();
			
		// CTL_SHIFT_CLICK passes only when the source is the office, a folder on the office, or a
		// stapled-file panel; every other command passes.
		boolean passedCtlShiftFilter = (((sourcePanel.isFevOffice()) || sourcePanelOnFevOffice instanceof FevFolder || sourcePanel instanceof FevStapledFilePanel) && currentClickCommand == FevEvent.COMMAND_CTL_SHIFT_CLICK) || currentClickCommand != FevEvent.COMMAND_CTL_SHIFT_CLICK;
		// The click also requires the release point to lie inside the press's source panel and
		// that panel to accept mouse clicks; sourceInfo is kept after the click and stays readable
		// through getSourceInfo.
		boolean sendClick = sourceInfo.isSourcePointInsideSourcePanel() && !sourcePanel.isIgnoreMouseClicks() && passedCtlShiftFilter;
		
		if (sendClick) {
			FevEvent mouseEvent = new FevMouseEvent(currentClickCommand, sourceInfo);
			// The click enters at the office clerk, which relies on the chain set up by the press
			// to reach the clicked panel's clerk.
			FevLocalMain.getLocalMain().getFevOffice().getNoNullFevClerk().processEvent(mouseEvent);
		}
	}

	/***************************************************************************
	 * Bring all graphical objects into mouse event readiness by initializing
	 * the mouse clicked panel member variables and the active subcomponent
	 * member variables of each of the clerks of the panels containing the 
	 * source of the mouse click.
	 **************************************************************************/
	private void setUpChain(FevPanel sourcePanel) {
		FevClerk clerkOfEventSource = getClerkOfSource(sourcePanel);    // The Clerk that will receive mouse click events
		Log.logIfGDIDebugOn("  SET UP CHAIN TO Clerk of sourcePanel: " + clerkOfEventSource);
		// The chain ends at the nearest clerked panel that contains the source, whose clerk
		// receives the clicks.
		FevClerkedPanel sourceClerkedPanel = sourcePanel.getContainingClerkedPanel();
		setUpChain(sourceClerkedPanel, clerkOfEventSource);
	}

	private void setUpChain(FevClerkedPanel sourceClerkedPanel,
			FevClerk clerkOfEventSource) {
		// The office's own clerk is the top of every chain, so there is nothing to link when the
		// click lands directly on the office.
		if (sourceClerkedPanel == FevLocalMain.getLocalMain().getFevOffice()) {
			return; // Nothing to do if the containing clerked panel is the Fev office.
		}
		
		// Recorded before the chain changes, so the active office page clerk can be compared
		// afterwards.
		FevClerk activeFevOfficePageClerk = FevClerk.getActiveFevOfficePageClerk();
		
		FevClerk clerk = FevLocalMain.getLocalMain().getFevOffice().getFevClerk();
		boolean proceedWithChain;
		
		// Walks down from the office clerk one subordinate at a time until it reaches the source
		// clerk or a clerk refuses to go on; the clerk where the walk stops receives the
		// mouse-clicked flag.
		while ((proceedWithChain = clerk.canProceedWithChain(sourceClerkedPanel))
			&& !clerk.equals(clerkOfEventSource)) {                 // Loop until done with setting all clerks in chain to the mouseClickedPanel and activeSubClerk.
			Log.logIfGDIDebugOn("  SET UP CHAIN: Removing Mouse Click Panel status for %s", clerk.getDesc());
			// Clerks above the end of the chain lose the mouse-clicked flag, and each points its
			// active sub-clerk at the next clerk toward the source.
			clerk.setMouseClickedPanel(false);
			FevClerk immediateSubordinate = clerk.getImmediateSubordinateWhoManagesClerk(clerkOfEventSource);
			Log.logIfGDIDebugOn("  SET UP CHAIN: Direct subordinate " + immediateSubordinate + "[" + FevClerk.stateDesc(immediateSubordinate.getFevStateMachine().getCurrentState()) + "]. Current sub clerk " + immediateSubordinate.getActiveSubClerk());
			if (!immediateSubordinate.equals(clerk.getActiveSubClerk())) {
				clerk.setActiveSubClerk(immediateSubordinate);
			}
			clerk = immediateSubordinate;
		}                                                           
		Log.logIfGDIDebugOn("  SET UP CHAIN: Setting Mouse Click Panel status for %s", clerk.getDesc());
		clerk.setMouseClickedPanel(true);                       // Set clerk of source of click to contain mouse
		// The end of the chain has no active sub-clerk, so commands stop at it.
		if (clerk.getActiveSubClerk() != null) {
			clerk.setActiveSubClerk(null);                      // Remove special command focus of this clerk
		}
		FevClerk newActiveFevOfficePageClerk = FevClerk.getActiveFevOfficePageClerk();
		// Notifies the old and new active office page clerks only when they differ. Example: A
		// before and B after gives A ceasing and B becoming; A before and none after gives A
		// ceasing only.
		if (activeFevOfficePageClerk != null && newActiveFevOfficePageClerk != null) {
			if (!newActiveFevOfficePageClerk.equals(activeFevOfficePageClerk)) {
				activeFevOfficePageClerk.ceasingToBActiveFevOfficePageClerk();
				newActiveFevOfficePageClerk.becomingActiveFevOfficePageClerk();
			}
		} else if (activeFevOfficePageClerk != null && newActiveFevOfficePageClerk == null) {
			activeFevOfficePageClerk.ceasingToBActiveFevOfficePageClerk();
		} else if (newActiveFevOfficePageClerk != null && (activeFevOfficePageClerk == null)) {
			newActiveFevOfficePageClerk.becomingActiveFevOfficePageClerk();
		}
	}
	
	public void makeClerkEndOfChain(FevClerk fevClerk) {
		Log.logIfGDIDebugOn("  !!!!!MAKING CLERK END OF CHAIN: Clerk to become end of chain: " + fevClerk);
		// Uses the single-argument setUpChain, which looks up the end clerk from the containing
		// clerked panel of the clerk's own panel.
		setUpChain(fevClerk.getClerkedPanel());
	}

	/***************************************************************************
	 * Returns the drag panel of the clerk of the first clerked panel
	 * containing the source. If there is none, null is returned.
	 * 
	 * @param source  Source of mouse event.
	 * @return  The drag panel. May be null.
	 **************************************************************************/
	private FevClerkedPanel getDragPanel(FevPanel source) {
		FevClerkedPanel sourceClerkedPanel = source.getContainingClerkedPanel();
		// Clicks directly on the office never start a drag.
		if (sourceClerkedPanel == FevLocalMain.getLocalMain().getFevOffice()) {
			return null;
		}
		// The office clerk finds the clerk of the first clerked panel containing the source, and
		// that clerk supplies the drag panel.
		FevClerk clerkOfFirstContainingClerkedPanel = FevLocalMain.getLocalMain().getFevOffice().getFevClerk().getClerkOfFirstContainingClerkedPanel(sourceClerkedPanel);
		if (clerkOfFirstContainingClerkedPanel == null) {
			return null;
		}
		return clerkOfFirstContainingClerkedPanel.getDragPanel(); // Null if none responds.
	}

	/***************************************************************************
	 * Get the clerk of the parent clerked panel of the source.
	 * 
	 * @param source
	 *            Source panel of the mouse event.
	 **************************************************************************/
	private FevClerk getClerkOfSource(FevPanel source) {
		FevClerkedPanel fevClerkedPanel = source.getContainingClerkedPanel();
		// getNoNullFevClerk is used so the chain always has an end clerk to aim at.
		return fevClerkedPanel.getNoNullFevClerk();
	}

	/***************************************************************************
	 * Log an error thrown during event processing.
	 **************************************************************************/
	private void handleFevErrorException(FevErrorException fevErrorException) {
		// The error is only logged, so the mouse handlers that call this method continue as if the
		// event had been handled.
		Log.info(
				"Error encountered during event processing. %s",
				fevErrorException);
	}
}
