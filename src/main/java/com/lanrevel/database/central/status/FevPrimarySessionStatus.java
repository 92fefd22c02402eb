/*
 * Holds one primary session's status, a director's info plus its sub-session statuses, and streams
 * it as director info, then a sub-session count, then each sub-session in list order. read
 * consumes exactly that layout, so write and read must change together.
 */
package com.lanrevel.database.central.status;

import com.lanrevel.database.common.director.FevDirectorInfo;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;

import java.util.ArrayList;

public class FevPrimarySessionStatus extends FevObject implements FevStreamable {
  private FevDirectorInfo directorInfo;
  private ArrayList<FevSubSessionStatus> subSessionStatuses = new ArrayList<FevSubSessionStatus>();

  public FevPrimarySessionStatus(FevDirectorInfo directorInfo) {
    this.directorInfo = directorInfo;
  }

  //
  // Interface
  //

  public void addSubSessionStatus(FevSubSessionStatus subSessionStatus) {
    subSessionStatuses.add(subSessionStatus);
  }

  //
  // Getters and setters
  //

  public FevDirectorInfo getDirectorInfo() {
    return directorInfo;
  }

  //
  // FevStreamable implementation
  //

  @Override
  public void write(FevOutputStream out) throws FevStreamException {
    directorInfo.write(out);
    // The count comes before the entries so read knows how many sub-session records to consume; an
    // empty list writes 0 and nothing after it.
    out.writeInt(subSessionStatuses.size());
    for (FevSubSessionStatus subSessionStatus: subSessionStatuses) {
      subSessionStatus.write(out);
    }
  }

  @Override
  public void read(FevInputStream in) throws FevStreamException {
    directorInfo = FevDirectorInfo.constructFevDirectorInfoFromInputStream(in);
    int numberSubSessionStatuses = in.readInt();
    // A fresh list replaces the old one, so reading into an existing object discards its earlier
    // sub-sessions instead of appending to them.
    subSessionStatuses = new ArrayList<FevSubSessionStatus>();
    for (int i = 0; i < numberSubSessionStatuses; i++) {
      FevSubSessionStatus subSessionStatus = new FevSubSessionStatus(in);
      subSessionStatuses.add(subSessionStatus);
    }
  }

  public FevPrimarySessionStatus(FevInputStream in) throws FevStreamException {
    read(in);
  }
}
