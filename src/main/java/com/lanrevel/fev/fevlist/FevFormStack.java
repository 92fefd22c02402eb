/*
 * Holds an ordered list of form containers whose members share one form type. It hands them out by
 * index, through iterators, as a stream, or as an attachment list. Containers are appended with
 * add and can then be reordered by sort, which evaluates a sort expression in each form's context.
 * setImmutable blocks later adds that build a container from a top form. The stack streams as a
 * start marker, the member form type, a count, each container and an end marker, and read rebuilds
 * it in that order.
 */
package com.lanrevel.fev.fevlist;

import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.attachments.FevAttachments;
import com.lanrevel.fev.fevforms.FevCalendarDataEntryForm;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fevparser.FevProcedureExecutionException;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.stream.Stream;

public class FevFormStack extends FevObject implements Iterable<FevFormContainer>
{
	private static byte CURRENT_VERSION = 0x00;
	
	private byte version;
	private ArrayList<FevFormContainer> formContainers;
    
	/**
	 * Orders containers by the value the sort expression takes with each container pushed as the
	 * current form context. Values are cached by the form's unique ID, so a form whose key is
	 * cached is not evaluated again, even though the sort calls compare many times.
	 */
	private static class SortComparator implements Comparator<FevFormContainer>
    {
        private FevExpression sortExpression;
        private FevExecutionContext executionContext;
        private boolean reverse;
        private FevFieldPath fieldPathToSubForm;
        /**
         * Containers whose forms share a unique ID share one cached key.
         */
        private HashMap<FevString, FevExpressionResult> evaluatedSortKeys;
        
        public SortComparator(FevExpression sortExpression, 
            FevExecutionContext executionContext,
            boolean reverse)
        {
            this.evaluatedSortKeys = new HashMap<FevString, FevExpressionResult>();
            this.sortExpression = sortExpression;
            this.executionContext = executionContext;
            this.reverse = reverse;
        }
        
        public int compare(FevFormContainer formContainer1,
            FevFormContainer formContainer2)
        {
            FevString ref1 = formContainer1.getDataEntryForm().getUniqueID();
            FevString ref2 = formContainer2.getDataEntryForm().getUniqueID();

            FevExpressionResult result1 = evaluatedSortKeys.get(ref1);
            if(result1 == null)
            {
                Log.logIfContextDebugOn("++++Pushing form context %s for evaluating first sort expression",
                    formContainer1.getMasterForm().getFormType());
                // The pop in finally restores the context stack even when evaluation throws.
                executionContext.pushFormContext(formContainer1);
                try
                {
                    try
                    {
                        result1 = sortExpression.eval(executionContext);
                    }
                    catch (FevReferenceException e)
                    {
                        // Reference errors are rethrown as procedure execution exceptions. Nothing
                        // is cached for that form, and the sort is abandoned.
                        throw new FevProcedureExecutionException(e);                    
                    }
                    evaluatedSortKeys.put(ref1, result1);
                }
                finally
                {
                    Log.logIfContextDebugOn("----Popping form context %s for evaluating first sort expression",
                        formContainer1.getMasterForm().getFormType());
                    executionContext.popFormContext();
                }                
            }
            
            FevExpressionResult result2 = evaluatedSortKeys.get(ref2);
            if(result2 == null)
            {
                Log.logIfContextDebugOn("++++Pushing form context %s for evaluating second sort expression",
                    formContainer1.getMasterForm().getFormType());
                executionContext.pushFormContext(formContainer2);
                try
                {
                    try
                    {
                        result2 = sortExpression.eval(executionContext);
                    }
                    catch (FevReferenceException e)
                    {
                        throw new FevProcedureExecutionException(e);                    
                    }
                    evaluatedSortKeys.put(ref2, result2);
                }
                finally
                {
                    executionContext.popFormContext();
                    Log.logIfContextDebugOn("----Popping form context %s for evaluating second sort expression",
                    formContainer1.getMasterForm().getFormType());                
                }                
            }
            
            int result = result1.compareTo(result2, executionContext);
            // Reversing negates the comparison, so 1 becomes -1 and the order flips.
            if(reverse) result = -1 * result;
            return result;
        }
    }
    
	/**
	 * Set by setImmutable. Only the two add methods that build a container check it.
	 */
	private boolean immutable = false;
	private FevString formTypeOfMembers;

	private FevFormStack()
	{
	}
	
	/**
	 * Gives an empty list without setting version or member form type.
	 */
	private FevFormStack(boolean empty)
	{
		formContainers = new ArrayList<FevFormContainer>();
	}
	
	public FevFormStack(FevString formTypeOfMembers)
	{
	    version = CURRENT_VERSION;
	    this.formTypeOfMembers = formTypeOfMembers;
		formContainers = new ArrayList<FevFormContainer>();
	}
	
	public FevString getFormTypeOfMembers()
	{
		return formTypeOfMembers;
	}
	
	public void add(FevDataEntryTopForm dataEntryTopForm, FevFieldPath fieldPathToSubForm)
	{
		if(immutable) Log.fatal("Cannot add to a form stack once it has been flagged as immutable.");
		FevFormContainer formContainer = new FevFormContainer(dataEntryTopForm, fieldPathToSubForm);
	    formContainers.add(formContainer);
	}
	
	public void add(FevDataEntryTopForm dataEntryTopForm)
	{
		add(dataEntryTopForm, null);
	}
	
	/**
	 * Appends the given container as is, without consulting the immutable flag.
	 */
	public void add(FevFormContainer formContainer)
	{
		formContainers.add(formContainer);
	}
	
	public void setImmutable()
	{
		immutable = true;
	}
	
    public void sort(FevExpression sortExpression,
        FevExecutionContext executionContext)
    {
        sort(sortExpression, executionContext, false);
    }
	
	public void sort(FevExpression sortExpression, 
	    FevExecutionContext executionContext,
	    boolean reverse)
	{
	    // Each call builds a fresh comparator, so cached sort keys last only for this sort.
	    Collections.sort(formContainers, new SortComparator(sortExpression, executionContext, reverse));
	}
	
	public void write(FevOutputStream out) throws FevStreamException
	{
		// The same paired marker values must be checked by read, around the member type, count and
		// containers.
		out.writeMarker((short) 2440);
		formTypeOfMembers.write(out);
		out.writeInt(formContainers.size());
		for(FevFormContainer formContainer : formContainers)
			formContainer.write(out);
		out.writeMarker((short) 2441);
	}
	
	public void read(FevInputStream in) throws FevStreamException
	{
		// Any existing list is replaced. The count comes first, then that many containers, then
		// the closing marker.
		formContainers = new ArrayList<FevFormContainer>();
		in.readMarker((short) 2440);
		formTypeOfMembers = FevString.constructFevStringFromInputStream(in);
		
		int numberFormStackContainer = in.readInt();
		for(int containerIndex = 0; containerIndex < numberFormStackContainer; containerIndex++)
		{
			FevFormContainer formContainer = FevFormContainer.constructFevFormContainerFromInputStream(in);
			formContainers.add(formContainer);
		}
		in.readMarker((short) 2441);
	}
	
	public static FevFormStack constructFormStackFromInputStream(FevInputStream in) throws FevStreamException
	{
		FevFormStack formStack = new FevFormStack();
		formStack.read(in);
		return formStack;
	}
	
	public void generateTestData()
	{
		Log.fatal("Method generateTestData not implemented yet in class: com.lanrevel.fev.fevlist.FevFormStack");
	}
	
	public int size()
	{
		return formContainers.size();
	}
	
	public boolean isEmpty()
	{
		return formContainers.isEmpty();
	}
	
	public Iterator<FevFormContainer> iterator()
	{
		// The iterators read the stack by index on every call, so they see its current size and
		// contents.
		return new FevFormStackContainerIterator(this);
	}	
	
	public Iterator<FevDataEntryForm> getDatEntryFormIterator()
	{
		return new FevFormStackDataEntryFormIterator(this);
	}
	
	public Stream<FevFormContainer> stream()
	{
		return formContainers.stream();
	}
	
	public Iterator<FevCalendarDataEntryForm> getCalendarDatEntryFormIterator()
	{
		return new FevFormStackCalendarDataEntryFormIterator(this);
	}
	
	public FevDataEntryForm getDataEntryForm(int index)
	{
		if(index < 0 || index >= formContainers.size())
		{
			// An out-of-range index is logged as fatal before the list is read.
			Log.fatal("Index %d out of form stack range [0,%d]", index, formContainers.size());
		}
		FevFormContainer formContainer = formContainers.get(index);
		return formContainer.getDataEntryForm();
	}
	
	public FevFormContainer getFormContainer(int index)
	{
		if(index < 0 || index >= formContainers.size())
		{
			Log.fatal("Index %d out of form stack range [0,%d]", index, formContainers.size());
		}
		return formContainers.get(index);
	}
	
	public FevAttachments getAsAttachments(FevString attachmentListName)
	{
		// Each container becomes one attachment entry built from its top form's type, its code and
		// its path, under the stack's member form type.
		FevAttachments attachments = new FevAttachments(attachmentListName);
		attachments.setFormType(getFormTypeOfMembers());
		for(FevFormContainer formContainer : formContainers)
		     attachments.addAttachment(formContainer.getAttachmentInfo());

		return attachments;
	}
}
