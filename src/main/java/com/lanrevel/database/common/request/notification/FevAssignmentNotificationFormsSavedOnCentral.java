/*
 * Notification with handle 3015 carrying a list of saved top-level data entry forms. After a
 * count, each form is streamed as its DB state followed by the form itself. Reading rebuilds both
 * and attaches the state to the form with setDBState.
 */
package com.lanrevel.database.common.request.notification;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;

import java.util.ArrayList;

public class FevAssignmentNotificationFormsSavedOnCentral extends FevAssignmentNotification implements FevStreamable {

	private ArrayList<FevTopLevelDataEntryForm> savedForms;
	
	public FevAssignmentNotificationFormsSavedOnCentral() {
		super(FevAssignmentNotification.ASSIGNMENT_NOTIFICATION_HANDLE_FORMS_SAVED_ON_CENTRAL);
	}
	
	public FevAssignmentNotificationFormsSavedOnCentral(ArrayList<FevTopLevelDataEntryForm> formsSaved) {
		this();
		this.savedForms = formsSaved;
	}

	public ArrayList<FevTopLevelDataEntryForm> getSavedForms() {
		return savedForms;
	}

	@Override
	public void writeSpecializedData(FevOutputStream out) throws FevStreamException {
		out.writeMarker((short)12010);
		
		out.writeInt(this.savedForms.size());
		
		for(FevTopLevelDataEntryForm eachSavedForm : this.savedForms) {
			// The state goes before the form because the read loop constructs the state first.
			// Changing the order on one side only would misalign the stream.
			eachSavedForm.getDBState().write(out);
			eachSavedForm.write(out);
		}
		
		out.writeMarker((short)12011);
	}
	
	public void readSpecializedData(FevInputStream in) throws FevStreamException {

		FevDBState theDBState;
		FevTopLevelDataEntryForm theTopLevelForm;
		
		in.readMarker((short)12010);
		
		int numberSavedForms = in.readInt();
		// A new list replaces any previous one, so a count of 0 leaves an empty list.
		this.savedForms = new ArrayList<FevTopLevelDataEntryForm>();
		
		for(int i=0; i < numberSavedForms; i++) {
			theDBState = FevDBState.constructDBStateFromInputStream(in);
			theTopLevelForm = FevTopLevelDataEntryForm.constructFevTopLevelDataEntryFormFromStream(in);
			// The state read separately is set on the rebuilt form, matching getDBState on the
			// write side, before the form is stored.
			theTopLevelForm.setDBState(theDBState);
			this.savedForms.add(theTopLevelForm);
		}

		in.readMarker((short)12011);
	}

}
