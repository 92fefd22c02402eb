/*
 * Carries data entered from a USB key to central and a validity flag back. The request side writes
 * only usbEnteredData, as one string, and the reply side writes only valid, as one boolean. Each
 * write method and its read counterpart must keep handling that same single field in step. isValid
 * exposes the flag after readReplyData has filled it.
 */
package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;

public class FevVerifyUSBKeyCentralRequest extends FevCentralRequest {

  private String usbEnteredData;
  /**
   * Defaults to false until readReplyData sets it from the reply stream.
   */
  private boolean valid;

  public FevVerifyUSBKeyCentralRequest() {
    requestHandle = 26;
  }

  public FevVerifyUSBKeyCentralRequest(final String usbEnteredData) {
    this();
    this.usbEnteredData = usbEnteredData;
  }

  public boolean isValid() {
    return valid;
  }

  @Override
  public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession) {
    return 0;
  }

  @Override
  public void processReply(FevLocalSessionForCentralService localSession) {
  }

  @Override
  protected void writeRequestData(FevOutputStream out) throws FevStreamException {
    // The request payload is this one string; readRequestData reads back exactly one string.
    out.writeString(usbEnteredData);
  }

  @Override
  public void readRequestData(FevInputStream in) throws FevStreamException {
    usbEnteredData = in.readString();
  }

  @Override
  protected void writeReplyData(FevOutputStream out) throws FevStreamException {
    out.writeBoolean(valid);
  }

  @Override
  protected void readReplyData(FevInputStream in) throws FevStreamException {
    valid = in.readBoolean();
  }

  public String toString() {
    return "Verify YubiKey central request";
  }
}
