/*
 * Iterates a form stack's resolved data-entry forms in order, requiring each one to be a calendar
 * form. A fatal error is logged when one is not. Position is a plain index checked against the
 * stack's current size on each call.
 */
package com.lanrevel.fev.fevlist;

import com.lanrevel.fev.fevforms.FevCalendarDataEntryForm;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

import java.util.Iterator;

public class FevFormStackCalendarDataEntryFormIterator extends FevObject implements Iterator<FevCalendarDataEntryForm>
{
	private int formStackNextIndex;
	private FevFormStack formStack;
	
	public FevFormStackCalendarDataEntryFormIterator(FevFormStack formStack)
	{
		this.formStack = formStack;
	}
	
	public boolean hasNext()
	{
		return formStackNextIndex < formStack.size();
	}

	public FevCalendarDataEntryForm next()
	{
		// The index advances before the type check, so a failed check still moves past that form.
		FevDataEntryForm dataEntryForm = formStack.getDataEntryForm(formStackNextIndex++);
		if(!(dataEntryForm instanceof FevCalendarDataEntryForm))
		    Log.fatal("Expecting FevCalendarDataEntryForm. Found: %s", dataEntryForm.getClass());		
		return (FevCalendarDataEntryForm)dataEntryForm;
	}

	public void remove()
	{
		Log.fatal("A FevFormStackContainerIterator does not support remove()");		
	}
}
