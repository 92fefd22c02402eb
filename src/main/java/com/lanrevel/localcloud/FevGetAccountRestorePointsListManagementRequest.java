/*
 * Asks for the restore point list of one account and carries back a list of complex properties.
 * The request side packs only the account name. The reply side writes an int count followed by
 * each property, and readSpecializedReplyData rebuilds a fresh list from that count. The list is
 * set through setInstanceProperties before the reply is written, and it is read back through
 * either of two getters that return the same object.
 */
package com.lanrevel.localcloud;

import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevGetAccountRestorePointsListManagementRequest
extends FevCloudManagementRequest {
	protected FevAccountName accountName;
	protected ArrayList<FevComplexProperty> instanceProperties;
	private FevEditingMessages errorMessages;

	/* Error Constructor */
	public FevGetAccountRestorePointsListManagementRequest(int returnCode,FevEditingMessages errorMessages) {
		this();
		this.returnCode=returnCode;
		this.errorMessages=errorMessages;
	}


	public FevGetAccountRestorePointsListManagementRequest() {
		// Every constructor chains here, passing the fixed byte 102 to the superclass.
		super((byte) 102);
	}

	public FevGetAccountRestorePointsListManagementRequest(FevAccountName accountName) {
		this();
		this.accountName = accountName;
	}

	@Override
	public void processRequestOnFormeverCloud() {
		Log.fatal("Process Request On Formever Cloud cannot be called on the local");
	}
	
	/**
	 * Returns the same list object as getInstanceProperties.
	 */
	public ArrayList<FevComplexProperty> getListOfRestorePointInstanceProperties() {
		return(instanceProperties);
	}
	
	public void writeRequestData(FevOutputStream out) throws FevStreamException{
		accountName.write(out);
	}
	
	public void readRequestData(FevInputStream in) throws FevStreamException{
		accountName=FevAccountName.constructFevAccountNameFromInputStream(in);
	}
	
	public ArrayList<FevComplexProperty> getInstanceProperties(){
		return(instanceProperties);
	}
	
	public void setInstanceProperties(ArrayList<FevComplexProperty> instanceProperties){
		this.instanceProperties = instanceProperties;
	}
	
	public void writeSpecializedReplyData(FevOutputStream out) throws FevStreamException{
		// instanceProperties must be non-null here; the count goes first so the reader knows how
		// many properties follow.
		out.writeInt(instanceProperties.size());
		for(FevComplexProperty instanceProperty : instanceProperties) {
			instanceProperty.write(out);
		}
	}
	
	public void readSpecializedReplyData(FevInputStream in) throws FevStreamException{
		int numberInstanceProperties = in.readInt();
		// A new list is built on every read, so a count of 0, or a negative count, leaves an empty
		// list rather than null; a count of 3 reads exactly three properties off the stream.
		instanceProperties = new ArrayList<FevComplexProperty>();
		for(int i=0;i<numberInstanceProperties;i++){
			FevComplexProperty instanceProperty = FevComplexProperty.constructComplexPropertyFromInputStream(in);
			instanceProperties.add(instanceProperty);
		}
	}
}
