/*
 * Obtains from the central instance the next master form version number for the period of the
 * central session's database state. The request carries no data, and the reply is that single
 * long, which readReplyData stores for getMasterFormVersion.
 */
package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;

public class FevMasterFormVersionCentralRequest extends FevCentralRequest {
  /**
   * Filled on the central side by processRequestOnFormeverCentral and on the local side by
   * readReplyData.
   */
  private long masterFormVersion;

  public FevMasterFormVersionCentralRequest() {
    requestHandle = 28;
  }

  @Override
  public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession) {
    // The period comes from the central session rather than from the request, since the request
    // sends no fields.
    int periodIndex = centralInstanceSession.getDBState().getPeriodIndex();

    masterFormVersion = centralInstanceSession.getFevCentralInstanceMain()
        .getFevIndeliBase().getVersionController().getNextMasterFormVersion(periodIndex);

    return OK;
  }

  @Override
  public void processReply(FevLocalSessionForCentralService localSession) {
  }

  public long getMasterFormVersion() {
    return masterFormVersion;
  }

  /**
   * Empty because this request has no parameters; readRequestData reads nothing to match.
   */
  @Override
  protected void writeRequestData(FevOutputStream out) throws FevStreamException {
  }

  @Override
  public void readRequestData(FevInputStream in) throws FevStreamException {
  }

  @Override
  protected void writeReplyData(FevOutputStream out) throws FevStreamException {
    // Written as a long and read back with readLong, so the full 64-bit version number survives
    // the round trip.
    out.writeLong(masterFormVersion);
  }

  @Override
  protected void readReplyData(FevInputStream in) throws FevStreamException {
    masterFormVersion = in.readLong();
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();

    builder.append("Get master form version central request");

    return builder.toString();
  }
}
