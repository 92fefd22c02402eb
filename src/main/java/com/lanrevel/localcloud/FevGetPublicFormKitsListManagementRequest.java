/*
 * Requests the list of public form kits. The request has no payload of its own, so both request
 * methods are empty. The reply is an int count followed by each complex property, and
 * readSpecializedReplyData rebuilds the list that getFormKitInstanceProperties returns.
 */
package com.lanrevel.localcloud;

import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevGetPublicFormKitsListManagementRequest extends FevCloudManagementRequest {
	protected ArrayList<FevComplexProperty> formKitInstanceProperties;
	private FevEditingMessages errorMessages;

	/* Error Constructor */
	public FevGetPublicFormKitsListManagementRequest(int returnCode,FevEditingMessages errorMessages) {
		this();
		this.returnCode=returnCode;
		this.errorMessages=errorMessages;
	}
	
	public FevGetPublicFormKitsListManagementRequest() {
		// Both constructors pass the fixed byte 87 to the superclass.
		super((byte) 87);
	}
	

	@Override
	public void processRequestOnFormeverCloud() {
		Log.fatal("Process Request On Formever Cloud cannot be called on the local");
		
	}
	
	public ArrayList<FevComplexProperty> getFormKitInstanceProperties() {
		return(formKitInstanceProperties);
	}
	
	/**
	 * Nothing is written here and readRequestData reads nothing, so the two sides stay in step.
	 */
	public void writeRequestData(FevOutputStream out) throws FevStreamException{
	}
	
	public void readRequestData(FevInputStream in) throws FevStreamException{
	}

	public void writeSpecializedReplyData(FevOutputStream out) throws FevStreamException{
		// formKitInstanceProperties must be non-null before this runs; the count precedes the
		// properties so the reader knows when to stop.
		out.writeInt(formKitInstanceProperties.size());
		for(FevComplexProperty instanceProperty:formKitInstanceProperties) {
			instanceProperty.write(out);
		}
	}
	
	public void readSpecializedReplyData(FevInputStream in) throws FevStreamException{
		int numberInstanceProperties = in.readInt();
		// Each read builds a new list; a count of 0 yields an empty list, not null.
		formKitInstanceProperties = new ArrayList<FevComplexProperty>();
		for(int i=0;i<numberInstanceProperties;i++){
			FevComplexProperty instanceProperty = FevComplexProperty.constructComplexPropertyFromInputStream(in);
			formKitInstanceProperties.add(instanceProperty);
		}
	}

}
