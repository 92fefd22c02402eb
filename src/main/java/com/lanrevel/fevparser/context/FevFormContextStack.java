/*
 * Keeps a stack of form containers with the most recently pushed on top, and answers context
 * questions by walking it from top to bottom: the nearest fiscal-year or accounting-period form,
 * the first form of a given type, and signature strings built from the forms in that order.
 * Callers push and pop containers as they enter and leave forms, while get(), popToIndex() and
 * descendingIterator() expose positions from either end. The stack streams itself as a count
 * followed by its containers from bottom to top, and read() pushes them back in that order so the
 * original top ends up on top again.
 */
package com.lanrevel.fevparser.context;

import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.fevatomic.fevcode.FevPeriodNumber;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fev.fevcalendar.FevFiscalCalendar;
import com.lanrevel.fev.fevcalendar.FevFiscalYearRef;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fev.fevlist.FevFormContainer;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class FevFormContextStack extends FevObject implements FevStreamable
	{
	/**
	 * Used as a stack: push adds at the head, so peek() and iteration start at the most recent
	 * container, and getLast() is the earliest pushed.
	 */
	private ArrayDeque <FevFormContainer> formContext;
	
	public FevFormContextStack ()
		{
		formContext = new ArrayDeque <FevFormContainer> ();
		}
	
	public boolean isEmpty ()
		{
		return formContext.isEmpty();
		}
	
	public int size ()
		{
		return formContext.size();
		}
	
	public int getPeriodIndex ()
		{
		if (isEmpty())
			Log.fatal ("Attempt to get period index from empty context stack");
		// Reads the period index from the database state of the top container's form, not from any
		// accounting-period form in the stack.
		return formContext.peek().getDataEntryForm().getDBState().getPeriodIndex();
		}
	
	public boolean hasFiscalYearFormInContext ()
		{
		return getContextFiscalYearRef () != null;
		}
	
	public boolean hasAccountingPeriodFormInContext ()
		{
		return  getContextPeriodIndex  () != -1;
		}
	
	/**
	 * Returns the reference for the topmost container whose top form is a fiscal-year calendar
	 * form, or null when the stack is empty or no container matches.
	 */
	public FevFiscalYearRef   getContextFiscalYearRef () 
		{
		FevFormContainer  formContainer;
		if (formContext.size() == 0)
			return null;
		Iterator <FevFormContainer>  iterator = formContext.iterator(); 
		while  (iterator.hasNext())
			{
			formContainer = iterator.next();
			// Every container's top form is cast to FevTopLevelDataEntryForm, so each pushed
			// container must hold one or a ClassCastException follows.
			FevTopLevelDataEntryForm fiscalYearForm = (FevTopLevelDataEntryForm)formContainer.getDataEntryTopForm();
			if (fiscalYearForm.getFormType().equals(FevFormAndFieldCharacteristics.CALENDAR_FISCAL_YEAR_FORM_TYPE))
				return  FevFiscalCalendar.getFiscalYearRefFromFiscalYearForm(fiscalYearForm);
			}
		return null;
		}
	
	
	/**
	 * Returns the period index of the topmost context period, or -1 if there is none
	 */
	public int  getContextPeriodIndex () 
		{
		FevFormContainer  formContainer;
		if (formContext.size() == 0)
			return -1;
		Iterator <FevFormContainer>  iterator = formContext.iterator(); 
		while  (iterator.hasNext())
			{
			formContainer = iterator.next();
			FevTopLevelDataEntryForm accountingPeriodForm = (FevTopLevelDataEntryForm)formContainer.getDataEntryTopForm();
			if (accountingPeriodForm.getFormType().equals(FevFormAndFieldCharacteristics.CALENDAR_ACCOUNTING_PERIOD_FORM_TYPE))
				{
				// The result comes from an accounting period ref built from two values on the
				// form, the fiscal year index and the period number within that year, with null as
				// the first argument; that ref supplies the overall period index.
				FevFiscalYearRef fiscalYearRef = (FevFiscalYearRef)
							accountingPeriodForm.getRawFieldFromForm
												(FevFormAndFieldCharacteristics.CALENDAR_AP_FISCAL_YEAR);
				int fiscalYearIndexOfPeriod = fiscalYearRef.getFiscalYearIndex();
				FevPeriodNumber periodNumber = (FevPeriodNumber)accountingPeriodForm.getRawFieldFromForm
										(FevFormAndFieldCharacteristics.CALENDAR_AP_PERIOD_NUMBER);
				int periodIndexInFiscalYear = periodNumber.getPeriodIndexInFiscalYear();
				FevAccountingPeriodRef periodRef = new FevAccountingPeriodRef 
						(null, fiscalYearIndexOfPeriod, periodIndexInFiscalYear);
				return periodRef.getPeriodIndex();
				}
			}
		return -1;
		}
	
	public void push (FevFormContainer formContainer)
		{
		formContext.push(formContainer);
		}
	
	
	public FevFormContainer peek ()
		{
		return formContext.peek();
		}
	
	public FevFormContainer get (int contextIndex)
		{
		if (contextIndex < 0)
			Log.fatal ("Context index cannot be negative: %d", contextIndex);
		if (contextIndex >= formContext.size())
			Log.fatal ("Context index too large. Max: %d Found: %d", formContext.size(), contextIndex);
		// toArray lists from head to tail, so index 0 is the top: after pushing A, B and C, get(0)
		// is C and get(2) is A.
		FevFormContainer[] containers = formContext.toArray (new FevFormContainer[formContext.size()]);
		return containers [contextIndex];
		}
	
	public FevFormContainer pop ()
		{
		try
			{
			// ArrayDeque.pop throws NoSuchElementException when the stack is empty; the exception
			// is caught so the empty case is reported through Log.fatal, and null is returned if
			// that call returns.
			return formContext.pop();
			}
		catch (NoSuchElementException e)
			{
			Log.fatal ("Attempt to truncate an empty form context stack.");
			}
			return null;
		}
	/**
	 * Pops contexts until empty and returns an arraylist of the contexts popped, with the bottom of the stack
	 * in position 0 and the former top of stack last
	 */
	public ArrayList <FevFormContainer>   popAll ()
		{
		ArrayList <FevFormContainer> contextList = new ArrayList <FevFormContainer> ();
		while (formContext.size() > 0)
			contextList.add (0, formContext.pop());
		return contextList;
		}

	/**
	 * Pops off context stack (set to specified index) and returns arraylist with top of stack item being last
	 */
	public ArrayList <FevFormContainer>   popToIndex (int contextIndex)
		{
		ArrayList <FevFormContainer> contextList = new ArrayList <FevFormContainer> ();
		// Here contextIndex counts from the bottom, unlike get(): items are popped until size-1
		// equals contextIndex, so with 5 items and contextIndex 1 three are popped and two remain,
		// and -1 empties the stack.
		while (formContext.size()-1 > contextIndex)
			contextList.add (0, formContext.pop());
		return contextList;
		}

	public Iterator <FevFormContainer> descendingIterator () 
		{
		// Runs from the bottom (earliest pushed) to the top.
		return formContext.descendingIterator();
		}
	
	
	public FevString getContextFormCode () 
		{
		// This local formContext is the containing form of the top container's form, not the deque
		// field it hides.
		FevDataEntryForm formContext = peek().getDataEntryForm().getContainingDataEntryTopFormForm();
		if (formContext == null)
			Log.fatalProcedureExecutionErrorThrow  ("Form context stack is unexpectedly empty.");
		return formContext.getFormCode();
		}
	
	public FevFormContainer getContextFormContainer ()
		{
		return peek();
		}
	
	/**
	 * This method does a search for a form with the form type. If not found, the method returns null
	 */
	public FevDataEntryForm  getDataEntryForm (FevString formType)
		{
		FevDataEntryForm dataEntryForm;
		FevFormContainer formContainer;
		// Walks from the top, so the nearest container whose form has this type wins.
		Iterator<FevFormContainer> iterator = formContext.iterator();
		while (iterator.hasNext())
			{
			formContainer = iterator.next();
			dataEntryForm = formContainer.getDataEntryForm();
			if (dataEntryForm.getFormType().equals(formType))
				return dataEntryForm;
			}
		return null;
		}
	
	public FevFormContainer getTopContextFormContainer ()
		{
		// getLast() is the tail of the deque, which is the earliest pushed container at the bottom
		// of the stack; it throws NoSuchElementException on an empty stack.
		return formContext.getLast();
		}
	
	public FevString getContextSignature () 
		{
		FevDataEntryForm dataEntryForm;
		FevFormContainer formContainer;
		FevStringBuilder sb = new FevStringBuilder ();
		// The signature is the master-form signature, a CARET, then one entry per container from
		// the top down: a SEMI_COLON and the form code for a top-level form, or for a sub-form a
		// SEMI_COLON, its top-level form's code, a COLON, the path signature to the sub-form and a
		// closing SEMI_COLON.
		sb.append(getMasterFormContextSignature ());
		sb.append (FevChar.CARET);
		Iterator <FevFormContainer> iterator = formContext.iterator();
		while (iterator.hasNext())
			{
			formContainer = iterator.next();
			dataEntryForm = formContainer.getDataEntryForm();
			sb.append (FevChar.SEMI_COLON);
			if (dataEntryForm.isTopLevel())
				{
				FevTopLevelDataEntryForm  topLevelDataEntryForm = (FevTopLevelDataEntryForm )dataEntryForm;
				sb.append (topLevelDataEntryForm.getFormCode());
				}
			else
				{
				FevTopLevelDataEntryForm  topLevelDataEntryForm = (FevTopLevelDataEntryForm )
					dataEntryForm.getContainingTopLevelForm();
				sb.append (topLevelDataEntryForm.getFormCode());
				sb.append (FevChar.COLON);
				FevFieldPath fieldPath = dataEntryForm.getContainingDataEntryTopFormForm().getPathToSubForm( dataEntryForm);
				sb.append (fieldPath.getSignature());
				sb.append (FevChar.SEMI_COLON);
				}
			}
		return sb.toFevString();
		}
	
	public FevString getMasterFormContextSignature () 
		{
		FevDataEntryForm dataEntryForm;
		FevFormContainer formContainer;
		FevStringBuilder sb = new FevStringBuilder ();
		// Appends each container's form type from top to bottom, each followed by a SEMI_COLON.
		Iterator <FevFormContainer> iterator = formContext.iterator();
		while (iterator.hasNext())
			{
			formContainer = iterator.next();
			dataEntryForm = formContainer.getDataEntryForm();
			FevString formType = dataEntryForm.getFormType();
			sb.append (formType);
			sb.append (FevChar.SEMI_COLON);
			}
		return sb.toFevString();
		}
		
	@Override
	public void write (FevOutputStream out) throws FevStreamException
		{
		int numberItems = formContext.size();
		out.writeInt(numberItems);
		// Writing bottom to top lets read() push each container in stream order and end with the
		// same top.
		Iterator <FevFormContainer> descendingIterator = formContext.descendingIterator();
		while (descendingIterator.hasNext())
			{
			FevFormContainer formContainer = descendingIterator.next();
			formContainer.write(out);
			}
		}
	
	@Override
	public void read (FevInputStream in) throws FevStreamException
		{
		int numberItems = in.readInt();
		for (int item = 0 ; item < numberItems ; item++)
			{
			FevFormContainer formContainer = FevFormContainer.constructFevFormContainerFromInputStream(in);
			// Read containers are pushed onto whatever the stack already holds.
			formContext.push(formContainer);
			}
		}
	public static FevFormContextStack constructFormContextStackFromStream (FevInputStream in)
		{
		FevFormContextStack formContextStack = new FevFormContextStack ();
		try 
			{
			formContextStack.read(in);
			} catch (FevStreamException e) 
				{
				// A stream failure goes through Log.fatal; if that call returns, the stack is
				// returned with whatever was pushed before the failure.
				Log.fatal ("Stream exception while trying to read data form ref: " + e);
				}
		return formContextStack;
		}
	
	public FevFormContextStack copy ()
		{
		FevFormContextStack copy = new FevFormContextStack ();
		// Pushing from bottom to top keeps the order; the copy holds the same container objects,
		// so only the stack itself is separate.
		Iterator <FevFormContainer> iterator = descendingIterator ();
		while (iterator.hasNext())
			copy.push(iterator.next());
		return copy;
		}
	}
