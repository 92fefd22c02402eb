/*
 * Stores one complex property for the session's director on central. The property is the only
 * request data, written and read through FevComplexProperty's own stream methods, and the reply
 * carries nothing. Processing builds a FevCentralPersistentProperties for the director number and
 * writes the property to it. The lock hooks are overridden to do nothing, so no database
 * operations lock is taken around this request.
 */
package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.FevCentralPersistentProperties;
import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;

public class FevWriteDirectorPersistentPropertyCentralRequest extends FevCentralRequest {

  private FevComplexProperty directorProperty;
  
  public FevWriteDirectorPersistentPropertyCentralRequest() {
    super();
    requestHandle = 19;
  }
  
  public FevWriteDirectorPersistentPropertyCentralRequest(
      FevComplexProperty directorProperty) {
    this();
    this.directorProperty = directorProperty;
  }

  @Override
  protected void seizeDatabaseOperationsLock() {
    // no database operations in this request, so no lock is taken
  }

  @Override
  protected void releaseDatabaseOperationsLock() {
    // no database operations in this request, so no lock is released
  }

  @Override
  public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession) {
    // The director number comes from the central session, not from the stream, so the request
    // carries only the property.
    int directorNumber = centralInstanceSession.getDirectorNumber();
    centralInstanceSession.getFormeverAccountName();
    FevCentralPersistentProperties persistentProperties = 
        new FevCentralPersistentProperties(directorNumber);
    persistentProperties.writeProperty(directorProperty);
    
    return OK;
  }

  public void processReply(FevLocalSessionForCentralService localSession) {
  }

  @Override
  protected void writeRequestData(FevOutputStream out) throws FevStreamException {
    // The format is set by FevComplexProperty; readRequestData rebuilds the property with
    // constructComplexPropertyFromInputStream, which must consume exactly what write produced.
    directorProperty.write(out);
  }

  @Override
  public void readRequestData(FevInputStream in) throws FevStreamException {
    directorProperty = FevComplexProperty.constructComplexPropertyFromInputStream(in);
  }

  /**
   * The reply is empty, so readReplyData reads nothing either and the two stay in step.
   */
  @Override
  protected void writeReplyData(FevOutputStream out) throws FevStreamException {
  }

  @Override
  protected void readReplyData(FevInputStream in) throws FevStreamException {
  }

  public String toString() {
    return "Write director persistent property request";
  }
}
