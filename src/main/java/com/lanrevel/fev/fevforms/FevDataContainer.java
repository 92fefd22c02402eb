package com.lanrevel.fev.fevforms;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.versionedlists.FevVersionListable;
import com.lanrevel.database.versionedlists.FevVersionedNode;
import com.lanrevel.fev.FevData;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.HashMap;

/* An instance of FevDataContainer holds the data for a single form, i.e. a FormContainer. */
/**
This container contains the data in streamed form.
*/

public class FevDataContainer extends FevObject implements FevVersionListable
{	
	/**
	 * Holds one form's data as a stream in FevData. Data entry forms are rebuilt by reading that
	 * stream under a master form.
	 */
	private FevMasterForm masterForm;
	private FevData fevData;
	private FevString formCode;
	/**
	 * Bit flags, read and changed only through FevFormFlags.
	 */
	private short flags; //posted, converted, voided
	/**
	node in the versioning system. Non persistent data for in-memory usage only
	*/
	private FevVersionedNode versionedNode;
	/**
	 * Replaced rather than changed in place, so a copy that shares the instance is not affected by
	 * incrementDBState.
	 */
	private FevDBState dbState;
	
	/**
	Default constructor for reconstitution
	*/
	private FevDataContainer()
	{
		super();
	}
	
	
	/**
	@param masterForm is the formtype embedded in the data.
	@param fevData is the data
	*/
	public FevDataContainer(FevMasterForm masterForm,FevData fevData,FevString formCode,FevDBState dbState,short flags)
	{
		this();
		this.masterForm = masterForm;
		this.fevData = fevData;
		this.formCode = formCode;
		this.dbState = dbState;
		this.flags = flags;
	}
	
	/**
	 * Shallow copy that shares the master form, data, code and DB state. The versioned node is not
	 * carried over, and the new copy starts with an empty form cache.
	 */
	public FevDataContainer copy()
	{
		return new FevDataContainer(masterForm,fevData,formCode,dbState,flags);
	}

	/**
	 * Keeps the period and raises only the version. For example, period 3 with version 7 becomes
	 * period 3 with version 8.
	 */
	public void incrementDBState()
	{
		dbState = new FevDBState(dbState.getPeriodIndex(),dbState.getDBVersion()+1);
	}
	
	/**
	 * The node may be set only once. Any later call while a node is present is reported through
	 * Log.fatal.
	 */
	public void setVersionedNode(FevVersionedNode versionedNode)
	{
		if (this.versionedNode != null)
			Log.fatal("Attempt to change the node on a FevDataContainer.");
		this.versionedNode = versionedNode;
	}
	
	
	public FevMasterForm getMasterForm()
	{
		return masterForm;
	}
	public short getFlags()
	{
		return flags;
	}
	/**
	 * Clears only the new-form bit and leaves the other flags as they are.
	 */
	public void turnOffNewFlag()
	{
		flags = FevFormFlags.setNewForm(flags,false);
	}
	public boolean isPosted()
	{
		return FevFormFlags.isPosted(flags);
	}
	
	public boolean isVoided()
	{
		return FevFormFlags.isVoided(flags);
	}
	
	public void setVoided(boolean voided)
	{
		flags = FevFormFlags.setVoided(flags,voided);
	}
	
	public boolean isUnfinished()
	{
		return FevFormFlags.isUnfinished(flags);
	}
	public boolean isInactive()
	{
		return FevFormFlags.isInactive(flags);
	}
	public boolean isConverted()
	{
		return FevFormFlags.isConverted(flags);	
	}
	public boolean isCopyOfPostedForm()
	{
		return FevFormFlags.isCopyOfPostedForm(flags);
	}
	
	/**
	Indicates whether the form is new to the database or has been read out from the database.
	@return true if the form is not yet in the database. 
	*/
	public boolean isNewForm()
	{
		return FevFormFlags.isNewForm(flags);
	}
	public boolean isLocked()
	{
		return FevFormFlags.isLocked(flags);
	}
	public FevString getFormType()
	{
		return masterForm.getFormType();
	}
	public int getFormKind()
	{
		return masterForm.getMasterFormKind();
	}
	public FevString getFormCode()
	{
		return formCode;
	}
	public FevData getFevData()
	{
		return fevData;
	}
	public FevDBState getDBState()
	{
		return dbState;
	}
	public void setDbState(FevDBState dbState)
	{
		this.dbState = dbState;
	}
	
	public FevVersionedNode getVersionedNode()
	{
		return versionedNode;
	}

	
	/**
	returns a description, something like FevDataContainer: FormType/Formcode/DBState.
	*/
	public String toString()
	{
		return "FevDataContainer: "+getFormType()+"/"+formCode+"/"+getDBState();
	}

	/**
	 * Builds a new form and reads the whole stream on every call. The flags are applied after
	 * reading, so the container's flags override anything that was read. The container's formCode
	 * is then overwritten with the code found in the data.
	 */
	public FevDataEntryTopForm getDataEntryTopForm()
	{
		FevDataEntryTopForm dataEntryTopForm = getMasterForm().getNewTopLevelForm();
		dataEntryTopForm.setDBState(dbState);
	 try
	 {
			 dataEntryTopForm.read(getFevData().getFevInputStream());
	 }
	 catch (FevStreamException e)
	 {
			 Log.fatal("Error reading stream.");
	 }
	 dataEntryTopForm.setFlags(flags);
	 formCode = dataEntryTopForm.getFormCode();
	 return dataEntryTopForm;
	}
	
	/**
	returns the data entry form for the master form valid at the specified dbState,
	cached per DBState of that master form.
	*/
	private HashMap<FevDBState,FevDataEntryTopForm> dataEntryTopFormCache = new HashMap<FevDBState,FevDataEntryTopForm>();
	/**
	 * Keyed by the DBState of the master form valid at targetDBState, not by targetDBState itself.
	 * Target states that resolve to the same master form therefore share one entry. Entries are
	 * never removed.
	 */
	public FevDataEntryTopForm getDataEntryTopForm(FevDBState targetDBState)
	{
		FevString formType = getMasterForm().getFormType();
		FevMasterForm targetMasterForm = getTargetMasterForm(formType,targetDBState);
		
		FevDataEntryTopForm dataEntryTopForm = dataEntryTopFormCache.get(targetMasterForm.getDBState());
		if (dataEntryTopForm == null)
		{
			dataEntryTopForm = getDataEntryTopForm();
			// When the data's embedded master form differs from the target one, the same data is
			// re-read under the target master form through a temporary container set to
			// targetDBState. When they match, the cached form keeps this container's DB state.
			if (!dataEntryTopForm.getMasterForm().getDBState().equals(targetMasterForm.getDBState()))
			{
				FevData fevData = getFevData();
				FevDataContainer dataContainer = new FevDataContainer(targetMasterForm,fevData,dataEntryTopForm.getFormCode(),targetDBState,dataEntryTopForm.getFlags());
				dataEntryTopForm = dataContainer.getDataEntryTopForm();
			}
			dataEntryTopFormCache.put(targetMasterForm.getDBState(),dataEntryTopForm);
		}
		return dataEntryTopForm;
	}
	
	public FevDataEntryTopForm getDataEntryTopForm(FevExecutionContext executionContext)
	{
		FevDBState dbState = executionContext.getDBState();	
		return getDataEntryTopForm(dbState);
	}
	
	private FevMasterForm getTargetMasterForm(FevString formType,FevDBState dbState)
	{
		// In cloud execution the master form comes from the central instance of the current
		// thread, otherwise from the local main.
		if (FevMain.getFevMain().isCloudExecution())
			return FevCommonMain.getFevCentralInstanceMainFromCurrentThread().getFevIndeliBase().getMasterForm(formType,dbState);
		else
			return FevLocalMain.getLocalMain().getMasterForm(formType,dbState);
	}
}
