package com.lanrevel.fev.fevdataformref;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.versionedlists.FevVersionListable;
import com.lanrevel.database.versionedlists.FevVersionedNode;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.fevforms.FevDataContainer;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fev.fevlist.FevFormContainer;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * Points at one FevDataContainer and keeps its field paths as longs from hashLong(), decoding them
 * again on each read. Form code, form type and flags all come from the target container.
 */
public class FevDataContainerRef extends FevObject implements FevVersionListable
{
	/** this is the DataContainer that is referred to */
	private FevDataContainer targetDataContainer;
	
	/** each such list is a path from the root to a subform which is some subform the DataContainer for this instance of FormContainerReference
	* For example if formA references formB which references formC, and the chain from A to C is
	* A.X.B.Y.C.Z
	* in this case fieldPathToTargetReference is X.Y.Z  
	*/
	
	/** this is a list of encoded fieldPaths to sub forms */
	private ArrayList<Long> encodedFieldPathToTargetSubForms = new ArrayList<Long>();
	/** this is a list of paths to the form containing the reference in question */
	private ArrayList<Long> encodedFieldPathToTargetReferences = new ArrayList<Long>();
	
	/** the node in the versioned interface */
	private FevVersionedNode versionedNode;
	
	/**
	 * fieldPathsToTargetReferences is iterated without a null check, so it must not be null.
	 * fieldPathsToTargetSubForms may be null, which leaves the sub form list empty. Both lists
	 * keep the caller's order.
	 */
	public FevDataContainerRef(FevDataContainer fevDataContainer,ArrayList<FevFieldPath> fieldPathsToTargetReferences,ArrayList<FevFieldPath> fieldPathsToTargetSubForms)
	{
		targetDataContainer = fevDataContainer;
		for (FevFieldPath fieldPath: fieldPathsToTargetReferences)
		{
			encodedFieldPathToTargetReferences.add(Long.valueOf(fieldPath.hashLong()));
		}
		if (fieldPathsToTargetSubForms != null)
		{
			for (FevFieldPath fieldPath: fieldPathsToTargetSubForms)
			{
				encodedFieldPathToTargetSubForms.add(Long.valueOf(fieldPath.hashLong()));
			}
		}
	}
	public FevDataContainer getTargetDataContainer()
	{
		return targetDataContainer ;
	}
	/**
	 * Builds a new list of newly decoded paths on every call, so changing the result does not
	 * change the stored encodings.
	 */
	public ArrayList<FevFieldPath> getFieldPathsToTargetSubForms()
	{
		ArrayList<FevFieldPath> fieldPaths = new ArrayList<FevFieldPath>();
		for (Long encodedFieldPathtoTargetSubForm: encodedFieldPathToTargetSubForms)
		{
			fieldPaths.add(FevFieldPath.decodeFromHashLong(encodedFieldPathtoTargetSubForm));
		}
		return fieldPaths;
	}
	public ArrayList<FevFieldPath> getFieldPathsToTargetReference()
	{
		ArrayList<FevFieldPath> fieldPaths = new ArrayList<FevFieldPath>();
		for (Long encodedFieldPathToTargetReference: encodedFieldPathToTargetReferences)
		{
			fieldPaths.add(FevFieldPath.decodeFromHashLong(encodedFieldPathToTargetReference));
		}
		return fieldPaths;
	}
	/**
	 * A period index of -1 means no period was set on the target container. It is reported through
	 * Log.fatal before the state is returned.
	 */
	public FevDBState getDBState()
	{
		FevDBState dbState = targetDataContainer.getDBState();
		if (dbState.getPeriodIndex() == FevDBState.UNSET_PERIOD)
			Log.fatal("no period set in FevDataContainer");
		return dbState;
	}
	/* impl of FevVersionListable */
	@Override
	public void setVersionedNode(FevVersionedNode versionedNode)
	{
		this.versionedNode = versionedNode;
	}
	public FevVersionedNode getVersionedNode()
	{
		return versionedNode;
	}
	/**
	 * Appends without checking for duplicates. A path added twice is kept twice and yields two
	 * form containers in getFormContainers.
	 */
	public void addFieldPaths(ArrayList<FevFieldPath> fieldPaths)
	{
		for (FevFieldPath fieldPath: fieldPaths)
		{
			encodedFieldPathToTargetReferences.add(Long.valueOf(fieldPath.hashLong()));
		}
	}
	/**
	 * Gives one FevFormContainer per reference path. All of them share the single top form that
	 * the target container returns for dbState.
	 */
	public ArrayList<FevFormContainer> getFormContainers(FevDBState dbState)
	{
		FevDataEntryTopForm dataEntryTopForm = targetDataContainer.getDataEntryTopForm(dbState);
		ArrayList<FevFormContainer> formContainers = new ArrayList<FevFormContainer> ();
		ArrayList<FevFieldPath> fieldPaths = getFieldPathsToTargetReference();
		for (FevFieldPath fieldPath: fieldPaths)
		{
			FevFormContainer formContainer = new FevFormContainer(dataEntryTopForm,fieldPath);
			formContainers.add(formContainer);
		}
		return formContainers;
	}
	public FevString getFormType()
	{
		return targetDataContainer.getFormType();
	}
	/* impl of VersionListable */
	@Override
	public FevString getFormCode()
	{
		return targetDataContainer.getFormCode();
	}
	/* impl of VersionListable */
	@Override
	public short getFlags() 
	{
		return targetDataContainer.getFlags();
	}
	/**
	@returns string of the form References: formType (formCode) fieldPaths
	*/
	@Override
	public FevString toFevString()
	{
		// Only toFevString checks for a null target. Every other delegating method dereferences it
		// directly.
		if (targetDataContainer == null)
			return new FevString(" references null");
		return FevString.format("References: %s (%s) %s ",targetDataContainer.getFormType(),targetDataContainer.getFormCode(),getFieldPathsToTargetReference());
	}
	
	public String toString()
	{
		return toFevString().toString();
	}
}
