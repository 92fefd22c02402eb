/*
 * Fetches one persistent property of a director from the central side and returns it to the
 * caller. The caller builds the request with a property name, and writeRequestData sends only that
 * name. On central, processRequestOnFormeverCentral looks the name up in the persistent properties
 * for the session's director number. The reply sends a found flag, followed by the property only
 * when it was found, and readReplyData reads them in the same order, so getDirectorProperty and
 * isDirectorPropertyFound are meaningful once the reply has been read.
 */
package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.FevCentralPersistentProperties;
import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;

public class FevReadDirectorPersistentPropertyCentralRequest extends FevCentralRequest {

	private FevString propertyName;
	
	private boolean directorPropertyFound;
	private FevComplexProperty directorProperty;
	
	public FevReadDirectorPersistentPropertyCentralRequest() {
		super();
		requestHandle = 18;
	}
	
	public FevReadDirectorPersistentPropertyCentralRequest(FevString propertyName, int requestID) {
		this();
		this.propertyName = propertyName;
		setRequestID(requestID);
	}
	
	@Override
	public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession) {
		// A new properties object is built on every call from the session's director number, so
		// the lookup only ever sees that director's properties.
		FevCentralPersistentProperties persistentProperties = new FevCentralPersistentProperties(centralInstanceSession.getDirectorNumber());
		directorProperty = persistentProperties.readProperty(propertyName);
		// A null result from readProperty is the only not-found signal, and this flag alone
		// decides whether writeReplyData sends the property.
		directorPropertyFound = directorProperty != null;
		return OK;
	}

	@Override
	public void processReply(FevLocalSessionForCentralService localSession) {
		// When the flag is false, readReplyData does not touch directorProperty, so this clears
		// any earlier value and keeps getDirectorProperty null for a missing property.
		if (!directorPropertyFound) {
			directorProperty = null;
		}
	}
	
	
	public FevComplexProperty getDirectorProperty() {
		return directorProperty;
	}
	
	
	public FevString getPropertyName() {
		return propertyName;
	}
	
	
	public boolean isDirectorPropertyFound() {
		return directorPropertyFound;
	}
	
	

	@Override
	protected void writeRequestData(FevOutputStream out) throws FevStreamException {
		out.writeFevString(propertyName);
	}

	@Override
	public void readRequestData(FevInputStream in) throws FevStreamException {
		propertyName = in.readFevString();
	}

	@Override
	protected void writeReplyData(FevOutputStream out) throws FevStreamException {
		out.writeBoolean(directorPropertyFound);
		if (directorPropertyFound) {
			directorProperty.write(out);
		}
	}

	@Override
	protected void readReplyData(FevInputStream in) throws FevStreamException {
		directorPropertyFound = in.readBoolean();
		if (directorPropertyFound) {
			directorProperty = FevComplexProperty.constructComplexPropertyFromInputStream(in);
		}
	}


	@Override
	public String toString() {
		return String.format("Read director persistent property request: %s", propertyName);
	}
	

}
