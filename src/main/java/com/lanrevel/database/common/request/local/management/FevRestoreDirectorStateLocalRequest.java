package com.lanrevel.database.common.request.local.management;

import com.lanrevel.database.common.request.local.FevLocalRequest;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.database.local.assignment.FevAssignment;
import com.lanrevel.fevgdi.clerk.FevOfficeClerk;
import com.lanrevel.fevmain.FevLocalMain;

/**
 * The class FevRestoreDirectorStateLocalRequest begins the office re-initialization and
 * marks the office as initialized.
 */
public class FevRestoreDirectorStateLocalRequest extends FevLocalRequest {
	/**
	 * Constructor FevRestoreDirectorStateLocalRequest
	 */
	public FevRestoreDirectorStateLocalRequest() {
		// requestHandle is inherited from FevLocalRequest and set here for this request kind.
		requestHandle = 117;
	}// end constructor

	/**
	 * Method processLocalRequest
	 * 
	 * @param localSession
	 * @param assistant
	 * @return int
	 */
	@Override
	public int processLocalRequest(FevLocalSessionForCentralService localSession,
			FevAssignment assistant) {
		// have the office begin initializing
		FevLocalMain.getLocalMain().getFevOffice().initialize();
		// Mark the office as initialized
		FevOfficeClerk officeClerk = (FevOfficeClerk) FevLocalMain.getLocalMain()
				.getFevOffice().getFevClerk();
		// Set only after initialize() has returned, so a check of the flag never sees the office
		// as initialized before that call ends.
		officeClerk.officeIsInitializedAtomicBoolean.set(true);
		// Done
		return -1;
	}// end processLocalRequest
}// end FevRestoreDirectorStateLocalRequest
