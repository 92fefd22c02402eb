/*
 * Pairs a version listable with a status that starts as whatever the caller passes and can change
 * once, from in progress to committed. Accessors resolve the wrapped object to a data container, a
 * container reference or a master form. The version checks compare its DB state with a requested
 * state to decide whether the element is visible.
 */
package com.lanrevel.database.versionedlists;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.request.central.FevMasterFormInfo;
import com.lanrevel.fev.fevdataformref.FevDataContainerRef;
import com.lanrevel.fev.fevforms.FevDataContainer;
import com.lanrevel.fev.fevforms.FevFormFlags;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

/**
 * Wraps a version listable together with its commit status.
 */
public class FevVersionedElement extends FevObject {
	public static final int STATUS_IN_PROGRESS = -1;
	public static final int STATUS_COMMITTED = 1;
	
	private FevVersionListable versionListable;
	private int status;
	
	public FevVersionedElement(FevVersionListable versionListable, int status) {
		this.versionListable = versionListable;
		this.status = status;
	}
	
	public FevVersionListable getVersionListable() {
		return versionListable;
	}
	
	public FevDataContainer getDataContainer() {
		// A reference resolves to its target container; anything else must itself be a data
		// container.
		if (versionListable instanceof FevDataContainerRef) {
			FevDataContainerRef dataContainerRef = (FevDataContainerRef) versionListable;
			return dataContainerRef.getTargetDataContainer();
		}
		
		if (!(versionListable instanceof FevDataContainer)) {
			Log.fatal("Attempt to cast a non data container to one. Class: " + versionListable.getClass());
		}
		return (FevDataContainer) versionListable;
	}
	
	public FevDataContainerRef getDataContainerRef() {
		if (!(versionListable instanceof FevDataContainerRef)) {
			Log.fatal("Attempt to cast a non data container ref to one. Class: " + versionListable.getClass());
		}
		return (FevDataContainerRef) versionListable;
	}
	
	public FevMasterForm getMasterForm() {
		if (versionListable instanceof FevMasterFormInfo)
			return ((FevMasterFormInfo) versionListable).getMasterForm();
		
		if (!(versionListable instanceof FevMasterForm)) {
			Log.fatal("Attempt to cast a version listable to master form failed. Class: " + versionListable.getClass());
		}
		
		return (FevMasterForm) versionListable;
	}
	
	public FevDBState getDBState() {
		return versionListable.getDBState();
	}
	
	public void commit() {
		// Any status other than in progress, including any other value passed to the constructor,
		// is reported as fatal.
		if (status != STATUS_IN_PROGRESS) {
			Log.fatal("Attempt to commit an element that is already committed.");
		}
		status = STATUS_COMMITTED;
	}
	
	public int getStatus() {
		return status;
	}
	
	public boolean isCommitted() {
		return status == STATUS_COMMITTED;
	}
	
	public boolean isActive(FevDBState dbState) {
		FevDBState elementDBState = getDBState();
		
		long elementVersion = elementDBState.getDBVersion();
		int elementPeriodIndex = elementDBState.getPeriodIndex();
		
		// The element is visible when both its period index and its DB version are at or below the
		// requested state's and it is not in progress. For example, period 2 and version 10 pass
		// against period 2, version 12, but fail against version 9.
		return elementPeriodIndex <= dbState.getPeriodIndex()
			&& elementVersion <= dbState.getDBVersion()
			&& status != STATUS_IN_PROGRESS;
	}
	
	public boolean isAcceptable(FevDBState dbState) {
		if (dbState.isAcceptable(getDBState())) {
			// Past the state check, this assumes the element wraps a container reference. It
			// rejects the element if the target container is voided or if the target's node holds
			// a later version of that container for the state.
			FevDataContainerRef backRef = (FevDataContainerRef) getVersionListable();
			FevDataContainer targetContainer = backRef.getTargetDataContainer();
			FevVersionedNode node = targetContainer.getVersionedNode();
			
			if (targetContainer.isVoided())
				return false;
			
			return !node.hasLaterVersion(targetContainer, dbState);
		}
		
		return false;
	}
	
	public boolean isPosted() {
		return FevFormFlags.isPosted(versionListable.getFlags());
	}

	public boolean isVoided() {
		return FevFormFlags.isVoided(versionListable.getFlags());
	}
	
	@Override
	public String toString() {
		return "Version: " + getDBState() + " Form Code: " + versionListable.getFormCode() + " Posted: " + isPosted() + " Voided: " + isVoided();
	}
}
