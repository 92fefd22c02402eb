/*
 * Iterates a form stack's containers in order by keeping the next index. On each call it asks the
 * stack for its current size and for the container at that index. remove is not supported.
 */
package com.lanrevel.fev.fevlist;

import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

import java.util.Iterator;

public class FevFormStackContainerIterator extends FevObject implements Iterator<FevFormContainer>
{
	private int formStackNextIndex;
	private FevFormStack formStack;
	
	public FevFormStackContainerIterator(FevFormStack formStack)
	{
		this.formStack = formStack;
	}
	
	public boolean hasNext()
	{
		return formStackNextIndex < formStack.size();
	}

	public FevFormContainer next()
	{
		// Returns the container at the old index. An index past the end is reported by the stack's
		// range check.
		return formStack.getFormContainer(formStackNextIndex++);
	}

	public void remove()
	{
		Log.fatal("A FevFormStackContainerIterator does not support remove()");		
	}
}
