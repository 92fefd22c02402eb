/*
 * Shows a calendar data entry form as a top-level form panel at the origin, sized from a copy of
 * the form and driven by a FevCalendarFormPanelClerk. Selection is drawn by a glass pane whose
 * wide border highlight switches on and off. isSelected reports the last value that highlight
 * stored. DB state and flags are read through getCalendarDataEntryForm, which checks the form's
 * type before casting.
 */
package com.lanrevel.fevgdi.formpanel;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.fevforms.FevCalendarDataEntryForm;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fevgdi.clerk.formpanel.FevCalendarFormPanelClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.fevguicomponent.FevGlassPane;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevCalendarFormPanel extends FevDataEntryTopFormPanel {

	/**
	 * Created in the constructor, so it is non-null once construction finishes; highlight toggles
	 * its border.
	 */
	private FevGlassPane glassPane;

	public FevCalendarFormPanel(FevClerkedPanel parentClerkedPanel,
			FevCalendarDataEntryForm calendarForm) {
		
		super(parentClerkedPanel, calendarForm);
		
		calendarForm.getDBState().copyWithDBVersion(FevDBState.UNSET_DBVERSION);
		
		FevDataEntryForm calendarFormForEditing = (FevDataEntryForm) calendarForm.copy();		
		
		// The panel's size comes from the editing copy's ancillary size, not from the form passed
		// in.
		setSize(calendarFormForEditing.getAncillarySize());
		
		setPosition(0, 0);

		// The clerk is built after size and position are set, and it is given this panel.
		FevCalendarFormPanelClerk fevFormPanelClerk = new FevCalendarFormPanelClerk(
				this);
		setFevClerk(fevFormPanelClerk);

		// Make sure the glass pane is initialized
		glassPane = new FevGlassPane(this);
		// Border stroke of width 10 in colour (255, 0, 0, 30); highlight switches whether it is
		// shown.
		glassPane.setBorderStroke(new FevStroke(10.0f, new FevColor(255, 0, 0, 30), false));

		setBorderStroke(new FevStroke(1.0f, new FevColor(0, 0, 0, 150)));
		
		setVisible(true);
	}

	/**
	 * Narrows getForm to the calendar type. If Log.fatal returns for another form type, the cast
	 * below throws ClassCastException.
	 */
	public FevCalendarDataEntryForm getCalendarDataEntryForm() {
		FevForm form = getForm();
		if (!(form instanceof FevCalendarDataEntryForm)) {
			Log.fatal("Expecting FevCalendarDataEntryForm. Found %s ", form.getClass());
		}
		return (FevCalendarDataEntryForm) form;
	}

	@Override
	public boolean isTopLevelFormVoided() {
		return false;
	}
	@Override
	public boolean isCopyOfPostedForm() {
		Log.fatal("not implemented yet");
		return false;
	}
	@Override
	public FevDBState getDBState() {
		return getCalendarDataEntryForm().getDBState();
	}
	@Override
	public void displayEditingMessages(FevEditingMessages editingMessages) {
		Log.fatal("not implemented yet");

	}
	@Override
	public void enterDisplayState(int previousState) {
		Log.fatal("Method enterDisplayState not implemented yet in class: com.lanrevel.fevgdi.formpanel.FevCalendarFormPanel");	
	}
	@Override
	public void enterEditState(int previousState) {
		Log.fatal("Method enterEditState not implemented yet in class: com.lanrevel.fevgdi.formpanel.FevCalendarFormPanel");
	}
	@Override
	public void enterDataEntryState(int previousState) {
		Log.fatal("Method enterListDataEntryState not implemented yet in class: com.lanrevel.fevgdi.formpanel.FevCalendarFormPanel");	
	}
	 
	 public boolean isSelected() {
		 return highlighted;
	 }
	 
	 @Override
	 public void highlight(boolean highlight) {
		 this.highlighted = highlight;
		 
		 if (glassPane != null) {
					if (highlight) {
						glassPane.setBorderStrokeVisibility(true);
					} else {
						glassPane.setBorderStrokeVisibility(false);
					}			
		}
	 }
	 
	 public short getFlags() {
		 return getCalendarDataEntryForm().getFlags();
	 }

	 /**
	  * Gives this panel the same background colour used for form copies.
	  */
	 public void setDisplayBackground() {
		 setBackgroundColor(FevColor.getFormCopyColor());
	 }
	 
	@Override
	protected void paintFormPanel(FevG2D g2D)
	{
		// does nothing
	}
	
}
