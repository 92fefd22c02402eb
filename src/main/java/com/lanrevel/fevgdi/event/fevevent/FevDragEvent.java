/*
 * Describes one phase of a drag (start, move or stop) with an x and y offset, and rejects phase
 * codes outside the three defined below. The static accessor recovers the typed event from a plain
 * FevEvent.
 */
package com.lanrevel.fevgdi.event.fevevent;

import com.lanrevel.util.Log;

public class FevDragEvent extends FevEvent {

	/**
	 * The phase codes work out to 3000, 4000 and 5000.
	 */
	public static final int START_DRAG = 3000;
	public static final int DRAG = START_DRAG + 1000;
	public static final int STOP_DRAG = START_DRAG + 2000;
	private final int dragType;
	private final int dx;
	private final int dy;

	public FevDragEvent(int dragType, int dx, int dy) {
		super(EVENT_HANDLE_DRAG, NOTIFICATION_DRAG);

		// Validation runs before the fields are set. For example, 3500 fails all three comparisons
		// and goes to Log.fatal.
		if (dragType != START_DRAG && dragType != DRAG && dragType != STOP_DRAG) {
			Log.fatal("Invalid drag type (%d)", dragType);
		}

		this.dragType = dragType;
		this.dx = dx;
		this.dy = dy;
	}

	/**
	 * For phases with no movement, such as start and stop; dx and dy become zero and the same
	 * validation applies.
	 */
	public FevDragEvent(int dragType) {
		this(dragType, 0, 0);
	}

	public int getDragType() {
		return dragType;
	}

	public int getDx() {
		return dx;
	}

	public int getDy() {
		return dy;
	}

	public static FevDragEvent getDragEvent(FevEvent event) {
		if (event.getEventHandle() != EVENT_HANDLE_DRAG) {
			Log.fatal("Unexpected event type. Expecting Drag Event. Found: %s", eventHandleDescription(event.getEventHandle()));
		}
		return (FevDragEvent) event;
	}

}
