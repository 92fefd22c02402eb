package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.lock.FevLock;
import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.database.versionedlists.FevVersionedNode;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;

import java.util.ArrayList;

/**
 * Reserves or releases the lock on one form for the director of the session's primary session. The
 * reply carries the resulting lock, or a flag saying there is none.
 */
public class FevFormLockCentralRequest extends FevCentralRequest
{

	private FevString formType;
	private FevString formCode;
	private boolean newForm;
	private boolean release;
	private int periodIndex;
	private FevLock returnedLock;

	/**
	 * Create a request for lock for a form, setting up the handle for the
	 * request
	 */
	public FevFormLockCentralRequest()
	{
		requestHandle = 11;
	}

	public FevFormLockCentralRequest(FevString formType, FevString formCode, boolean newForm, boolean release, int periodIndex)
	{
		this();
		this.formType = formType;
		this.formCode = formCode;
		this.newForm = newForm;
		this.release = release;
		this.periodIndex = periodIndex;
	}

	@Override
	public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession)
	{
		if(!release)
		{
			returnedLock = reserveSessionLock(centralInstanceSession, formType, formCode, newForm, periodIndex);
		}
		else
		{
			returnedLock = releaseSessionLock(centralInstanceSession, formType, formCode);
		}
		return OK;
	}

	/**
	 * Removes the lock for the form for the director and returns the lock
	 * returned by the lock manager's removal.
	 * 
	 * @param centralInstanceSession
	 * @param formType
	 * @param formCode
	 * @return
	 */
	private FevLock releaseSessionLock(FevCentralInstanceSession centralInstanceSession, FevString formType, FevString formCode)
	{
		// Uses the same lock name construction as reserveSessionLock, so a release finds the lock
		// that a reserve added.
		String lockName = centralInstanceSession.getFevCentralInstanceMain().getLockManager().constructLockNameForForm(formType, formCode);
		return centralInstanceSession.getFevCentralInstanceMain().getLockManager().removeSessionLock(lockName,
				centralInstanceSession.getPrimarySession().getDirectorInfo().getDirectorNumber());
	}

	/**
	 * Try and reserve a lock on the form for the director. If no lock exists,
	 * give one out for the director, and regardless, return a lock object
	 * indicating what director it belongs to.
	 */
	private FevLock reserveSessionLock(FevCentralInstanceSession centralInstanceSession, FevString formType, FevString formCode, boolean newForm,
			int periodIndex)
	{
		String lockName = centralInstanceSession.getFevCentralInstanceMain().getLockManager().constructLockNameForForm(formType, formCode);
		int directorNumber = centralInstanceSession.getPrimarySession().getDirectorInfo().getDirectorNumber();
		FevString directorName = centralInstanceSession.getPrimarySession().getDirectorInfo().getDirectorName();

		// returns null if lock added successfully
		FevLock returnedLock = centralInstanceSession.getFevCentralInstanceMain().getLockManager().addLock(lockName, 0, directorNumber, directorName);
		// When addLock succeeds, a new lock object describing the new owner is built for the
		// reply. It is marked as existing even when newForm is set.
		if(returnedLock == null)
		{
			returnedLock = new FevLock(lockName, 0, directorNumber, directorName);
			returnedLock.setCreationPeriodIndex(periodIndex);
			returnedLock.setRecordExists(true);
			return returnedLock;
		}
		else
		{
			// a lock already exists; check whether it belongs to this director
			if(returnedLock.getDirectorNumber() == directorNumber)
			{
				// the director already has the lock, so check to see if the
				// form exists
				boolean exists = centralInstanceSession.checkFormExistence(formType, formCode);
				// A periodIndex of -1 skips the lookup. Otherwise the creation period comes from
				// the first entry of the form's ETERNITY change history.
				if(exists && periodIndex != -1)
				{
					FevVersionedNode node = centralInstanceSession.getNode(formType, formCode);
					ArrayList<FevDBState> changeHistory = node.getChangeHistory(FevDBState.ETERNITY);
					int creationPeriodIndex = changeHistory.get(0).getPeriodIndex();
					returnedLock.setCreationPeriodIndex(creationPeriodIndex);	
				}
				returnedLock.setRecordExists(exists);
				// The lock is removed from the manager, but the returned object still reports this
				// director, and the record is shown as existing.
				if(newForm && exists)
				{
					// a new form that already exists does not keep the lock
					centralInstanceSession.getFevCentralInstanceMain().getLockManager().removeSessionLock(lockName, directorNumber);
				}
			}
		}
		// When another director holds the lock, the manager's lock comes back unchanged so the
		// caller can see who owns it.
		return returnedLock;
	}

	@Override
	public void processReply(FevLocalSessionForCentralService localSession)
	{
		// nothing to do on local
	}

	public FevLock getReturnedLock()
	{
		return returnedLock;
	}

	@Override
	protected void writeRequestData(FevOutputStream out) throws FevStreamException
	{
		out.writeFevString(formType);
		out.writeFevString(formCode);
		out.writeBoolean(newForm);
		out.writeBoolean(release);
		out.writeInt(periodIndex);
	}

	@Override
	public void readRequestData(FevInputStream in) throws FevStreamException
	{
		formType = in.readFevString();
		formCode = in.readFevString();
		newForm = in.readBoolean();
		release = in.readBoolean();
		periodIndex = in.readInt();
	}

	@Override
	protected void writeReplyData(FevOutputStream out) throws FevStreamException
	{
		// The flag is true when there is no lock, and the lock body follows only when the flag is
		// false; readReplyData inverts it the same way.
		out.writeBoolean(returnedLock == null);
		if(returnedLock != null)
		{
			returnedLock.write(out);
		}
	}

	@Override
	protected void readReplyData(FevInputStream in) throws FevStreamException
	{

		boolean returnedLockIsNull = in.readBoolean();
		if(!returnedLockIsNull)
		{
			returnedLock = FevLock.constructDBLockFromInputStream(in);
		}
	}

	/**
	 * Create a summary of the request to be logged
	 */
	@Override
	public String toString()
	{
		return "Form Lock Request";
	}
}
