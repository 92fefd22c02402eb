/*
 * Asks central for the current database version of the session's period and returns it as a long.
 * The request carries no data, so its write and read methods are empty. Central reads the period
 * index from the session's DB state and asks the version controller, and the reply carries that
 * single long, read back through getDbVersion.
 */
package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;

public class FevVersionCentralRequest extends FevCentralRequest {

  private long dbVersion;
  
  public FevVersionCentralRequest() {
    requestHandle = 3;
  }

  @Override
  public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession) {
    // The version lookup is keyed by the period index taken from the session's DB state.
    int periodIndex = centralInstanceSession.getDBState().getPeriodIndex();
    dbVersion = centralInstanceSession.getFevCentralInstanceMain().getFevIndeliBase().
        getVersionController().
            getCurrentDatabaseVersion(periodIndex);
    
    return OK;
  }

  public void processReply(FevLocalSessionForCentralService localSession) {
  }

  public long getDbVersion() {
    return dbVersion;
  }

  @Override
  protected void writeRequestData(FevOutputStream out) throws FevStreamException {
  }

  @Override
  public void readRequestData(FevInputStream in) throws FevStreamException {
  }

  @Override
  protected void writeReplyData(FevOutputStream out) throws FevStreamException {
    // The reply is a single long, and readReplyData reads exactly one long back.
    out.writeLong(dbVersion);
  }

  @Override
  protected void readReplyData(FevInputStream in) throws FevStreamException {
    dbVersion = in.readLong();
  }

  public String toString() {
    return "Get version central request";
  }
}
