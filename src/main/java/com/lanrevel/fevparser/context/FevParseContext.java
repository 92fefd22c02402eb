/*
 * Carries the state that expression parsing consults: a stack of master forms for the current
 * context, a stack of saved stack sizes that lets each push be undone as a unit, a stack of list
 * member indices, the database state, and flags describing what kind of text is being parsed. Each
 * push method first records the current master-form stack size, and
 * popMasterFormStackToPreviousMark() pops back to that size, so pushes and pops have to pair up.
 * copy() builds a new context that carries either just the memo ID or clones of the stacks, and
 * getCurrentMasterForms() merges the database's forms with those open for editing.
 */
package com.lanrevel.fevparser.context;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.selection.FevMasterFormSetSelectionPage;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPath;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockTerm;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class FevParseContext extends FevObject
	{

	/**
	 * Used as a stack with push at the head: peek() and peekFirst() give the most recent form,
	 * peekLast() the form given to the two-argument constructor, and iteration runs top to bottom.
	 */
	private ArrayDeque <FevMasterForm > masterFormStack;
	
	/**
	 * Each entry is the stack size recorded just before one push call, and
	 * popMasterFormStackToPreviousMark() consumes it.
	 */
	private ArrayDeque <Integer> masterFormStackMarks;

	private FevDBState dbState;
	
	/**
	 * Indicates that when a variable reference field is encountered its value should just be substituted.
	 */
	private boolean treatReferenceFieldAsValue = false;
	
	private boolean treatReferenceToGLAccountFieldAsValue;

	private String memoID;

	/**
	 * Stack of list member indices; getCurrentListMemberIndex() reads the most recent one.
	 */
	private ArrayDeque <Integer> listMemberIndices;
	
	private boolean listHeaderFooterBeingParsed = false;
	
	private boolean listItemBeingParsed = false;
	
	private boolean reportPageGraphicsBeingParsed = false;
	
	private boolean selectionListHeaderFooterBeingParsed = false;

	private FevTextBlockTerm textBlockTerm; 
	
	public FevParseContext ()
		{
		}
	
	public FevParseContext (FevMasterForm masterForm, FevDBState dbState) 
		{
		masterFormStack = new ArrayDeque<FevMasterForm>();
		masterFormStack.push( masterForm);
		// The check runs after the form is pushed and looks only at the form's own database
		// version, not at the dbState argument.
		if (masterForm.getDBState().getDBVersion() == FevDBState.UNSET_DBVERSION)
			Log.fatal ("Attempt to construct a parse context with an unset master form: %s", 
					masterForm.getFormType());
		masterFormStackMarks = new ArrayDeque <Integer> ();
		listMemberIndices  = new ArrayDeque <Integer> ();
		this.dbState = dbState;
		}
	
	/**
	 * Leaves the master-form stack and its marks null, so the master-form methods need the other
	 * constructor; copy() checks for this.
	 */
	public FevParseContext (FevDBState dbState) 
		{
		listMemberIndices  = new ArrayDeque <Integer> ();
		this.dbState = dbState;
		}

	
	public boolean isTreatReferenceFieldAsValue() {
		return treatReferenceFieldAsValue;
	}

	public void setTreatReferenceFieldAsValue(boolean treatReferenceFieldAsValue) {
		this.treatReferenceFieldAsValue = treatReferenceFieldAsValue;
	}
	

	public boolean isTreatReferenceToGLAccountFieldAsValue() {
		return treatReferenceToGLAccountFieldAsValue;
	}

	public void setTreatReferenceToGLAccountFieldAsValue(
			boolean treatReferenceToGLAccountFieldAsValue) {
		this.treatReferenceToGLAccountFieldAsValue = treatReferenceToGLAccountFieldAsValue;
	}
	
	public String getMemoID() {
		return memoID;
	}

	public void setMemoID(String memoID) {
		this.memoID = memoID;
	}

	public FevParseContext copy ()
		{
		// Starts from the no-argument constructor, so the boolean flags are not carried over and
		// take their declared defaults.
		FevParseContext copyParseContext = new FevParseContext ();
		// With a memo ID, only the ID and the text block term are carried, and the database state
		// and all stacks stay null.
		if (memoID != null)
			{
			copyParseContext.memoID = memoID;
			}
		else
			{
			copyParseContext.dbState = dbState;

			// ArrayDeque.clone() is shallow: the copy's stacks are separate but hold the same
			// forms and Integer values.
			copyParseContext.listMemberIndices = listMemberIndices.clone();

			if (masterFormStack != null)
				{
				copyParseContext.masterFormStack = masterFormStack.clone();
				copyParseContext.masterFormStackMarks = masterFormStackMarks.clone();
				}
			}
		
		copyParseContext.textBlockTerm = textBlockTerm;
		
		return copyParseContext;
		}
	
	public FevDBState getDBState() {
		return dbState;
	}

	public void setDBState(FevDBState dbState) {
		this.dbState = dbState;
	}

	public int getCurrentListMemberIndex() 
		{
		// Returns -1 when there is no index stack or it is empty.
		if (listMemberIndices == null  || listMemberIndices.isEmpty())
			return -1;
		return listMemberIndices.peek();
		}
	
	public void pushListMemberIndex (int listMemberIndex) 
		{
		listMemberIndices.push(listMemberIndex);
		}
	
	public void popListMemberIndex () 
		{
		try
			{
			// ArrayDeque.pop throws NoSuchElementException on an empty stack, which is reported
			// through Log.fatal.
			listMemberIndices.pop();;
			}
		catch (NoSuchElementException e)
			{
			Log.fatal ("Attempt to truncate a list member index off an empty stack.");
			}
		}
	
	public Iterator<FevMasterForm> masterFormStackIterator()
		{
		return masterFormStack.iterator();
		}
	
	
	public FevMasterForm getContainingMasterForm ()
		{
		if (masterFormStack.isEmpty())
			Log.fatal ("Empty master form stack when attempt to get containing master form from parse context");
		// peekFirst() is the most recently pushed form, the same one getContextMasterForm()
		// returns.
		return masterFormStack.peekFirst();
		}
	
	public FevMasterForm getTopOfContextStack ()
		{
		if (masterFormStack.isEmpty())
			Log.fatal ("Empty master form stack when attempt to get containing master form from parse context");
		// peekLast() is the bottom of the stack, the form from the two-argument constructor, not
		// the latest push.
		return masterFormStack.peekLast();
		}

	public boolean isDirectorMasterForm () {
		return getContainingMasterForm().getFormType().equals(FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE);
	}
	
	public FevMasterFormSetSelectionPage getMasterFormSetSelectionList () 
		{
		return FevLocalMain.getLocalMain().getFevOffice().getMasterFormSetSelectionPage();
		}
	
	public ArrayList <FevMasterForm> getMasterFormsBeingEdited () {
		return getMasterFormSetSelectionList().getMasterFormsBeingEdited();
	}
	
	public ArrayList <FevMasterForm> getCurrentMasterForms () {
		ArrayList <FevMasterForm> masterForms = FevLocalMain.getLocalMain().getMasterFormInfoVersionedFormList()
				.getMasterForms(dbState);
		ArrayList <FevMasterForm> masterFormsBeingEdited = getMasterFormsBeingEdited ();
		ArrayList<FevMasterForm> globalMasterForms = new ArrayList <> ();

		//  If master form is being edited, then use the one being edited. Otherwise, use the one in the database.
		int count = 0;
		// Example: database types P and Q, with Q2 (type Q) and R open for editing, give [P, Q2,
		// R]; edited forms replace database forms of the same type in place, and new types are
		// appended.
		for (FevMasterForm masterForm : masterForms) {
			FevString formType = masterForm.getFormType();
			boolean found = false;
			for (FevMasterForm masterFormBeingEdited : masterFormsBeingEdited) {
				if (masterFormBeingEdited.getFormType().equals(formType)) {
					globalMasterForms.add(masterFormBeingEdited);
					found = true;
					count++;
					break;
				}
			}
			if (!found)
				globalMasterForms.add(masterForm);
		}
		
		//  If a form is being edited that is not in the database, then add it here
		for (FevMasterForm masterFormBeingEdited : masterFormsBeingEdited) {
			FevString formType = masterFormBeingEdited.getFormType();
			boolean found = false;
			// Checks against the merged list, so an edited form already used as a replacement is
			// not added twice.
			for (FevMasterForm masterForm : globalMasterForms) {
				if (masterForm.getFormType().equals(formType)) {
					found = true;
					break;
				}
			}
			if (!found)
				globalMasterForms.add(masterFormBeingEdited);
		}
		return globalMasterForms;
	}
	
	public FevMasterForm getContextMasterForm ()
		{
		if (masterFormStack.isEmpty())
			Log.fatal ("Empty master form stack when attempt to get master form from parse context");
		return masterFormStack.peek();
		}
	
	public ArrayList <FevMasterForm> getContextMasterForms ()
		{
		ArrayList <FevMasterForm> contextMasterForms = new ArrayList <FevMasterForm> ();
		if (masterFormStack.isEmpty())
			Log.fatal ("Empty master form stack when attempt to get master form from parse context");
		// The list runs from the most recent form down to the first pushed.
		Iterator <FevMasterForm> iterator = masterFormStack.iterator();
		while (iterator.hasNext())
			 contextMasterForms .add( iterator.next ());
		return contextMasterForms;
		}
	
	public FevMasterForm getPenultimateMasterForm ()
		{
		// Returns the form just below the top, so after pushing A, B and C it returns B; an empty
		// stack reaches iterator.next() and throws NoSuchElementException.
		if (masterFormStack.size() == 1)
			return null;
		Iterator <FevMasterForm> iterator = masterFormStack.iterator();
		iterator.next (); //  throw away first member
		return iterator.next();
		}
	
	public boolean isMasterFormOnContextStack (FevMasterForm masterForm)
		{
		return isFormTypeOnContextStack (masterForm.getFormType());
		}
	
	
	public boolean isFormTypeOnContextStack (FevString formType)
		{
		// Matches by form type, so a different instance of the same type counts as present.
		for (FevMasterForm contextMember : masterFormStack )
			{
			if (contextMember.getFormType().equals(formType))
				return true;
			}
		return false;
		}
	
	public ArrayList <FevMasterFormFieldPath> getPathsToContextDisambiguatingFields () 
		{
		ArrayList <FevMasterFormFieldPath >  contextMemberPathsToContextDisambiguatingFields;
		ArrayList <FevMasterFormFieldPath >  pathsToContextDisambiguatingFields = new ArrayList <FevMasterFormFieldPath> ();

		ArrayList <FevPair<FevString, FevFieldPath>> contextExclusions;
		// A fresh exclusion list for each member keeps one member's exclusions from affecting the
		// next; non-contextual master forms add nothing, and paths are collected from the top of
		// the stack down.
		for (FevMasterForm contextMember : masterFormStack)
			{
			if (!contextMember.isNonContextualMasterForm())
				{
				contextExclusions = new ArrayList <FevPair<FevString, FevFieldPath>> ();
				contextMemberPathsToContextDisambiguatingFields = contextMember.getPathsToContextDisambiguatingFields
					(getDBState(),   contextExclusions);
				pathsToContextDisambiguatingFields.addAll(contextMemberPathsToContextDisambiguatingFields);
				}
			}
		return pathsToContextDisambiguatingFields;
		}
	
	
	private void markMasterFormStack ()
		{
		// Recorded before anything is pushed, so one mark covers every form that a single push
		// call adds.
		masterFormStackMarks.push(masterFormStack.size());
		}
	
	public void popMasterFormStackToPreviousMark ()
		{
		// Example: with size 1, a push() of a field path with 3 levels records 1 and grows the
		// stack to 4; this call pops that mark and removes the 3 forms.
		int previousSize = masterFormStackMarks.pop();
		while (masterFormStack.size() > previousSize)
			{
			try
				{
				masterFormStack.pop();;
				}
			catch (EmptyStackException e)
				{
				Log.fatal ("Attempt to popMasterFormStackToPreviousMark a master form off an empty stack."); 
				}
			}
		}
	
	public void pushMasterForm (FevMasterForm masterForm)
		{
		markMasterFormStack ();
		if (masterForm.getDBState().getDBVersion() == FevDBState.UNSET_DBVERSION)
			Log.fatal ("Attempt to push master form (%s) with unset version.", masterForm.getFormType());
		// Only the current top is checked for a duplicate type, so the same type deeper in the
		// stack is allowed; the mark is already recorded before these checks.
		if (masterFormStack.peek().getFormType().equals(masterForm.getFormType()))
			Log.fatal ("Pushing a duplicate form type (%s) into parse context", masterForm.getFormType());
		masterFormStack.push(masterForm);
		}
	
	public void push (FevMasterFormFieldPath masterFormFieldPath)
		{
		markMasterFormStack ();
		if (masterFormFieldPath.hasUnsetVersion())
				Log.fatal ("Attempt to push master form field path with unset version onto parse context master form stack");
		// Level 0 is pushed first, so it ends deepest and the last level becomes the top.
		for (int level = 0 ; level < masterFormFieldPath.getNumberLevels() ; level++)
			masterFormStack.push(masterFormFieldPath.getMasterForm(level, getDBState()));
		}
	
	public void push (FevMasterFormFormStackPath masterFormFormStackPath)
		{
		markMasterFormStack ();
		// The form is resolved before the version check so that its type can appear in the
		// message.
		FevMasterForm masterForm = masterFormFormStackPath.getMasterFormOfTargetFormStackMembers(getDBState());
		if (masterFormFormStackPath.hasUnsetVersion())
				Log.fatal ("Attempt to push master form form stack path with unset version onto parse context master form stack: %s", 
						(masterForm != null ? masterForm.getFormType() : null));
		// A null form pushes nothing, yet the mark is still recorded, so a matching pop stays
		// balanced.
		if (masterForm != null )
			{
			if (masterForm.getDBState().getDBVersion() == FevDBState.UNSET_DBVERSION)
				Log.fatal ("Attempt to push master form with unset version: %s",  masterForm.getFormType());
			// The same master form is pushed once per level, so the stack grows by the path's
			// level count.
			for (int level = 0 ; level < masterFormFormStackPath.getNumberLevels() ; level++)
				masterFormStack.push(masterForm);
			}
		}

	/**
	 * copy() passes this reference on in both of its branches, so a context and its copy share one
	 * term.
	 */
	public FevTextBlockTerm getTextBlockTerm() {
		return textBlockTerm;
	}

	public void setTextBlockTerm(FevTextBlockTerm textBlockTerm) {
		this.textBlockTerm = textBlockTerm;
	}

	/**
	 * The parse-kind flags here and below are plain settable state, and copy() does not transfer
	 * them.
	 */
	public boolean isListHeaderFooterBeingParsed() {
		return listHeaderFooterBeingParsed;
	}

	public void setListHeaderFooterBeingParsed(boolean listHeaderFooterBeingParsed) {
		this.listHeaderFooterBeingParsed = listHeaderFooterBeingParsed;
	}

	public boolean isListItemBeingParsed() {
		return listItemBeingParsed;
	}

	public void setListItemBeingParsed(boolean listItemBeingParsed) {
		this.listItemBeingParsed = listItemBeingParsed;
	}

	public boolean isReportPageGraphicsBeingParsed() {
		return reportPageGraphicsBeingParsed;
	}

	public void setReportPageGraphicsBeingParsed(boolean reportPageGraphicsBeingParsed) {
		this.reportPageGraphicsBeingParsed = reportPageGraphicsBeingParsed;
	}

	public boolean isSelectionListHeaderFooterBeingParsed() {
		return selectionListHeaderFooterBeingParsed;
	}

	public void setSelectionListHeaderFooterBeingParsed(boolean selectionListHeaderFooterBeingParsed) {
		this.selectionListHeaderFooterBeingParsed = selectionListHeaderFooterBeingParsed;
	};
	
	}
