/*
 * Returns the list of directors, each paired with its director group, taken from the central
 * instance bound to the current thread. The request carries no data, so both request methods are
 * empty. The reply is a count followed by two ints per entry, director number then group number,
 * and readReplyData rebuilds the pairs in that order for getDirectorList.
 */
package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.fevmain.FevCentralInstanceMain;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.util.FevPair;

import java.util.ArrayList;

public class FevListAllDirectorsCentralRequest extends FevCentralRequest {
  /**
   * Each pair holds the director number first and the director group number second, matching the
   * write and read order.
   */
  private ArrayList<FevPair<Integer, Integer>> directorList;

  public FevListAllDirectorsCentralRequest() {
    requestHandle = 37;
  }

  @Override
  public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession) {
    FevCentralInstanceMain centralInstanceMain = FevCommonMain.getFevCentralInstanceMainFromCurrentThread();

    directorList = centralInstanceMain.getListOfDirectorsWithDirectorGroupsFromIndelibase();
    
    return OK;
  }

  @Override
  public void processReply(FevLocalSessionForCentralService localSession) {
  }

  public ArrayList<FevPair<Integer, Integer>> getDirectorList() {
    return directorList;
  }

  /**
   * Nothing to send; the receiving readRequestData likewise reads nothing, so both sides agree on
   * an empty body.
   */
  @Override
  protected void writeRequestData(FevOutputStream out) throws FevStreamException {
  }

  @Override
  public void readRequestData(FevInputStream in) throws FevStreamException {
  }

  @Override
  protected void writeReplyData(FevOutputStream out) throws FevStreamException {
    // The pair values are unboxed to int here, so a null member of a pair would throw
    // NullPointerException.
    out.writeInt(directorList.size());

    for (FevPair<Integer, Integer> directorPair : directorList) {
      out.writeInt(directorPair.getFirst());
      out.writeInt(directorPair.getSecond());
    }
  }

  @Override
  protected void readReplyData(FevInputStream in) throws FevStreamException {
    // The list is created before the count is read, so a count of zero still leaves a non-null
    // empty list.
    directorList = new ArrayList<>();

    int numberMembers = in.readInt();
    
    for (int i = 0; i < numberMembers; i++) {
      int directorNumber = in.readInt();
      int directorGroupNumber = in.readInt();

      FevPair<Integer, Integer> pair = new FevPair<>(directorNumber, directorGroupNumber);
      directorList.add(pair);
    }
  }

  @Override
  public String toString() {
    return String.format("List all directors central reques.");
  }
}
