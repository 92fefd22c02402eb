/*
 * Turns a master calendar form into a data-entry form whose display panel is a calendar form
 * panel. createCalendarFormPanel builds that panel and fills it with the panels of the fields
 * positioned inside its bounding rectangle. getCalendarFormPanel and getDataEntryFormPanel need
 * that panel to exist already. The stream factory reads a generic typed object and accepts it only
 * if it is a calendar form.
 */
package com.lanrevel.fev.fevforms;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.type.FevTyped;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.formpanel.FevCalendarFormPanel;
import com.lanrevel.fevgdi.formpanel.FevDataEntryTopFormPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.util.Log;

import java.util.Iterator;

/**
This class results from a master calendar form.
*/

public class FevCalendarDataEntryForm extends FevDataEntryTopForm
{	
	private FevCalendarFormPanel calendarFormPanel;
	
	private FevCalendarDataEntryForm()
	{
		super();
	}

	public FevCalendarDataEntryForm(FevMasterForm masterForm)
	{
		super(masterForm);
	}

	public boolean isHidden(FevField field)
	{
		Log.fatal("not implemented yet");
		return false;
	}
	
	/*
	Creates the calendar form panel and adds the panels of the fields lying within its bounds.
	*/
	public void createCalendarFormPanel(FevClerkedPanel fevGDIParentClerked)
	{
		Log.fatal("Needs checking.");
		calendarFormPanel = new FevCalendarFormPanel(fevGDIParentClerked,this);
		FevRectangle bounds = calendarFormPanel.getBoundingRectangle();
		// Every field gets a field panel created against the calendar panel, because its position
		// is only known once that panel exists.
		Iterator<FevField> iterator = fieldList.iterator();
		while (iterator.hasNext())
		{
			FevField fevField = iterator.next();
			fevField.createFieldPanel(calendarFormPanel);
			FevFieldPanel fieldPanel = fevField.getFieldPanel();
			if (fieldPanel == null)
				Log.fatal("No GDI atomicfieldpanelcomponents for this field "+fevField.getLabel());
			// Only fields whose panel position lies within the calendar bounds become managed
			// subpanels; the others are not added to the calendar panel.
			if (bounds.contains(fieldPanel.getPosition()))
			{
				fevField.createFieldPanel(calendarFormPanel);
				if (fevField.getFieldPanel() == null)
					Log.fatal("No GDI atomicfieldpanelcomponents for this field "+fevField.getLabel());
				calendarFormPanel.addManagedClerkedSubPanel(fevField.getFieldPanel());
			}
		}
		// Display state is set only after all subpanels are added, so the panel starts out showing
		// its fields.
		calendarFormPanel.getNoNullFevClerk().setMachineStateExplicitly(FevClerk.STATE_DISPLAY);
		calendarFormPanel.setIDString(getPanelID());
	}
	public FevCalendarFormPanel getCalendarFormPanel()
	{
		// Precondition: createCalendarFormPanel must have been called first.
		if (calendarFormPanel == null)
			Log.fatal("Form panel expected found null");
		return calendarFormPanel;
	}
	public FevDataEntryTopFormPanel getDataEntryFormPanel()
	{
		return getCalendarFormPanel();
	}
	public static FevCalendarDataEntryForm constructFevCalendarDataEntryFormFromInputStream(FevInputStream in)
		throws FevStreamException
	{
		FevTyped fevTyped = FevTyped.constructFevTypedFromStream(in);
		// The stream can hold any typed object, so its class is checked before the cast.
		if (!(fevTyped instanceof FevCalendarDataEntryForm))
			Log.fatal("Expecting FevCalendarDataEntryForm. Found: %s",fevTyped.getClass());
		return (FevCalendarDataEntryForm) fevTyped;
	}
}
