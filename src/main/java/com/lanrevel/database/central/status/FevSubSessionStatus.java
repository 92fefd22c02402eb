/*
 * Carries one sub-session's number and optional description, streamed as an int followed by a
 * possibly null string; read takes the fields in the same order that write puts them.
 */
package com.lanrevel.database.central.status;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;

public class FevSubSessionStatus extends FevObject implements FevStreamable {
  private int subSessionNumber;
  private FevString description;

  public FevSubSessionStatus(int subSessionNumber, FevString description) {
    this.subSessionNumber = subSessionNumber;
    this.description = description;
  }

  @Override
  public void write(FevOutputStream out) throws FevStreamException {
    out.writeInt(subSessionNumber);
    // The possibly-null writer lets a sub-session without a description round-trip, and read must
    // use the matching possibly-null reader at the same position.
    out.writePossiblyNullFevString(description);
  }

  @Override
  public void read(FevInputStream in) throws FevStreamException {
    subSessionNumber = in.readInt();
    description = in.readPossiblyNullFevString();
  }

  public FevSubSessionStatus(FevInputStream in) throws FevStreamException {
    read(in);
  }
}
