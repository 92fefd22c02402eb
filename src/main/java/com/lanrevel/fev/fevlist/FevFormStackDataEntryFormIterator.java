/*
 * Iterates a form stack in order, yielding each container's resolved data-entry form by index
 * against the stack's current size. remove is not supported.
 */
package com.lanrevel.fev.fevlist;

import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

import java.util.Iterator;

public class FevFormStackDataEntryFormIterator extends FevObject implements Iterator<FevDataEntryForm>
{
	private int formStackNextIndex;
	private FevFormStack formStack;
	
	public FevFormStackDataEntryFormIterator(FevFormStack formStack)
	{
		this.formStack = formStack;
	}
	
	public boolean hasNext()
	{
		return formStackNextIndex < formStack.size();
	}

	public FevDataEntryForm next()
	{
		// Each call resolves the form through the container, so a subform is looked up from its
		// top form at that moment.
		return formStack.getDataEntryForm(formStackNextIndex++);
	}

	public void remove()
	{
		Log.fatal("A FevFormStackContainerIterator does not support remove()");		
	}
}
