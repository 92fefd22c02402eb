/*
 * Records which button was pushed; the command is fixed to the button-push code, so handlers tell
 * pushes apart only by the source button.
 */
package com.lanrevel.fevgdi.event.fevevent;

import com.lanrevel.fevgdi.fevguicomponent.button.FevButton;
import com.lanrevel.util.Log;

public class FevButtonPushEvent extends FevEvent {

	private FevButton sourceButton;

	public FevButtonPushEvent(FevButton sourceButton) {
		super(EVENT_HANDLE_BUTTON_PUSH, COMMAND_BUTTON_PUSH);
		this.sourceButton = sourceButton;
	}

	public FevButton getSourceButton() {
		return sourceButton;
	}

	/**
	 * A mismatched handle is logged with its description before the downcast.
	 */
	public static FevButtonPushEvent getButtonPushEvent(FevEvent event) {
		if (event.getEventHandle() != EVENT_HANDLE_BUTTON_PUSH) {
			Log.fatal("Unexpected event type. Expecting Button Push Event. Found: %s", eventHandleDescription(event.getEventHandle()));
		}
		return (FevButtonPushEvent) event;

	}
}
