/*
 * General command event: the code passed in selects the action, and the optional extras (wheel
 * clicks, an alternate-zoom flag, a mouse point, automation text and a form code) are filled in
 * afterwards by whoever builds it. Extras that are never set stay zero, false or null.
 */
package com.lanrevel.fevgdi.event.fevevent;

import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.text.FevString;

public class FevCommandEvent extends FevEvent {

	/**
	 * Starts at zero and changes only through addToNumberZooms, so several wheel notches can add
	 * up in one event.
	 */
	private int numberWheelClicks = 0;
	private boolean altZooms;
	private FevString automationLineInfo;
	private FevPoint mousePoint;
	private FevString formCodeFiled;

	public FevCommandEvent(int eventCommand) {
		super(EVENT_HANDLE_COMMAND, eventCommand);
	}

	public FevString getAutomationLineInfo() {
		return automationLineInfo;
	}

	public void setAutomationLineInfo(FevString automationLineInfo) {
		this.automationLineInfo = automationLineInfo;
	}

	@Override
	public String toString() {
		// Prints the command description, not the extra fields.
		return super.toString() + " " + eventCommandDescription(getEventCommand());
	}

	public int getNumberWheelClicks() {
		return numberWheelClicks;
	}

	/**
	 * Adds rather than replaces. For example, calls with 1, 1 and -1 leave a count of 1, since
	 * negative values are accepted.
	 */
	public void addToNumberZooms(int additionalZooms) {
		this.numberWheelClicks += additionalZooms;
	}

	public boolean isAltZooms() {
		return altZooms;
	}

	public void setAltZooms(boolean altZooms) {
		this.altZooms = altZooms;
	}

	public FevPoint getMousePoint() {
		return mousePoint;
	}

	public void setMousePoint(FevPoint mousePoint) {
		this.mousePoint = mousePoint;
	}

	public FevString getFormCodeFiled() {
		return formCodeFiled;
	}

	public void setFormCodeFiled(FevString formCodeFiled) {
		this.formCodeFiled = formCodeFiled;
	}
}
