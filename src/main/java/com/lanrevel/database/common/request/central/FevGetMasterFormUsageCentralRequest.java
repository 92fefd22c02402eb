/*
 * Asks the central instance for the usage record of one master form type. The form type is the
 * only request field. On the central side, the session's getMasterFormUsage result is stored and
 * written back as the whole reply, and readReplyData rebuilds it locally for getMasterFormUsage.
 */
package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.fev.fevforms.FevMasterFormUsage;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;

public class FevGetMasterFormUsageCentralRequest extends FevCentralRequest {
  private FevString formType;

  private FevMasterFormUsage masterFormUsage;

  public FevGetMasterFormUsageCentralRequest() {
    // Handle 25 is set in the no-argument constructor, which the form-type constructor chains to.
    requestHandle = 25;
  }

  public FevGetMasterFormUsageCentralRequest(FevString formType) {
    this();
    this.formType = formType;
  }

  @Override
  public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession) {
    // writeReplyData calls write on this value, so it must be non-null for the reply to be sent.
    masterFormUsage = centralInstanceSession.getMasterFormUsage(formType);
    
    return OK;
  }

  @Override
  public void processReply(FevLocalSessionForCentralService localSession) {
  }

  public FevMasterFormUsage getMasterFormUsage() {
    return masterFormUsage;
  }

  @Override
  protected void writeRequestData(FevOutputStream out) throws FevStreamException {
    // Written with writeFevString and read back with the matching readFevString in
    // readRequestData.
    out.writeFevString(formType);
  }

  @Override
  public void readRequestData(FevInputStream in) throws FevStreamException {
    formType = in.readFevString();
  }

  @Override
  protected void writeReplyData(FevOutputStream out) throws FevStreamException {
    masterFormUsage.write(out);
  }

  @Override
  protected void readReplyData(FevInputStream in) throws FevStreamException {
    // The usage object is built straight from the stream through its stream constructor.
    masterFormUsage = new FevMasterFormUsage(in);
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();

    builder.append("Get master form usage request. For form type: " + formType);

    return builder.toString();
  }
}
