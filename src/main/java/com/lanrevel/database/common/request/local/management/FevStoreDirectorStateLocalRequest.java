package com.lanrevel.database.common.request.local.management;

import com.lanrevel.database.common.request.local.FevLocalRequest;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.database.local.assignment.FevAssignment;
import com.lanrevel.fevmain.FevLocalMain;

/**
 * The class FevStoreDirectorStateLocalRequest has the office store the director state.
 */
public class FevStoreDirectorStateLocalRequest extends FevLocalRequest {
	/**
	 * Constructor FevStoreDirectorStateLocalRequest
	 * 
	 */
	public FevStoreDirectorStateLocalRequest() {
		// requestHandle is inherited from FevLocalRequest and set here for this request kind.
		requestHandle = 103;
	}// end constructor

	/**
	 * Method processLocalRequest stores the director state.
	 */
	@Override
	public int processLocalRequest(FevLocalSessionForCentralService localSession,
			FevAssignment assistant) {
		// Returns -1 whatever happens, and no event reports that the state was stored.
		FevLocalMain.getLocalMain().getFevOffice().storeDirectorState();
		return -1;
	}// end processLocalRequest
}// end FevStoreDirectorStateLocalRequest
