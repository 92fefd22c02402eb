package com.lanrevel.database.central.status;

import com.lanrevel.database.common.director.FevDirectorInfo;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;

import java.util.ArrayList;

/**
 * Top of the status hierarchy for one account instance. It holds one entry per primary session,
 * and each entry carries its director and sub-sessions. The stream form is a count followed by
 * each entry.
 */
public class FevAccountInstanceStatus extends FevObject implements FevStreamable {

  // Think of this as a hierarchical structure. This is the top of this hierarchy. Below this is a list of
  // primary sessions for this account instance, each with its own status.
  // Each primary session can have one or more sub-sessions.
  private ArrayList<FevPrimarySessionStatus> primarySessionStatuses = new ArrayList<FevPrimarySessionStatus>();

  public FevAccountInstanceStatus() {
  }

  //
  // Interface
  //

  public void addPrimarySessionStatus(FevPrimarySessionStatus primarySessionStatus) {
    primarySessionStatuses.add(primarySessionStatus);
  }


  //
  // FevStreamable implementation
  //

  @Override
  public void write(FevOutputStream out) throws FevStreamException {
    // The count goes first so read knows how many entries follow. Keep write and read in the same
    // order.
    out.writeInt(primarySessionStatuses.size());
    for (FevPrimarySessionStatus primarySessionStatus: primarySessionStatuses) {
      primarySessionStatus.write(out);
    }
  }

  @Override
  public void read(FevInputStream in) throws FevStreamException {
    int numberPrimarySessionStatuses = in.readInt();
    // The list is replaced rather than appended to, so reading into a used object drops its
    // earlier entries.
    primarySessionStatuses = new ArrayList<FevPrimarySessionStatus>();
    for (int i = 0; i < numberPrimarySessionStatuses; i++) {
      FevPrimarySessionStatus primarySessionStatus = new FevPrimarySessionStatus(in);
      primarySessionStatuses.add(primarySessionStatus);
    }
  }

  public FevAccountInstanceStatus(FevInputStream in) throws FevStreamException {
    read(in);
  }

  /**
   * One number per primary session, in list order, with no deduplication. A director with two
   * primary sessions appears twice. The list is empty when there are no sessions.
   */
  public ArrayList<Integer> getListOfLoggedInDirectorsForAccount() {
    ArrayList<Integer> loggedInDirectors = new ArrayList<Integer>();
    for (FevPrimarySessionStatus primarySessionStatus: primarySessionStatuses) {
      FevDirectorInfo directorInfo = primarySessionStatus.getDirectorInfo();
      loggedInDirectors.add(directorInfo.getDirectorNumber());
    }
    return loggedInDirectors;
  }


  /**
   * This counts sessions, not distinct directors.
   */
  public int getNumberOfLoggedInDirectorsForAccount() {
    return getListOfLoggedInDirectorsForAccount().size();
  }

  public String getReportOfLoggedOnDirectorsForAccount(FevAccountName accountName) {
    StringBuilder sb = new StringBuilder();
    if (primarySessionStatuses.size() > 0) {
      sb.append("List of logged in Directors for account: "); sb.append(accountName);
      sb.append("\n-------------------------------------------------\n");
      for (FevPrimarySessionStatus primarySessionStatus: primarySessionStatuses) {
        FevDirectorInfo directorInfo = primarySessionStatus.getDirectorInfo();
        String directorLine = String.format("  %3d %s", directorInfo.getDirectorNumber(), directorInfo.getDirectorName());
        sb.append(directorLine);
        sb.append("\n");
      }
    } else {
      sb.append(String.format("\nNO DIRECTORS ARE LOGGED IN TO ACCOUNT: %s\n", accountName));
    }
    return sb.toString();
  }

  public FevString getStatusReportForFormDesignDepartment() {
    // The accountInstanceStatus contains an entry for every Director that is logged in for the account.
    // This includes the Director that the current FormDesign is doing the Form Desin on behalf of (this Director).
    // But the rules are that we don't consider ourselves to be logged in because that is not meaningful information
    // for the current FormDesign.
    // So lets remove the entry for the current Director and only report about other logged in Directors.

    ArrayList<FevPrimarySessionStatus> otherPrimarySessionStatuses = new ArrayList<FevPrimarySessionStatus>();
    for (FevPrimarySessionStatus primarySessionStatus: primarySessionStatuses) {
      // Sessions are compared by director number only, against the local main's director, so every
      // session of that director is dropped.
      if (primarySessionStatus.getDirectorInfo().getDirectorNumber() != FevLocalMain.getLocalMain().getDirectorInfo().getDirectorNumber()) {
        otherPrimarySessionStatuses.add(primarySessionStatus);
      }
    }
    int numberLoggedInDirectors = otherPrimarySessionStatuses.size();
    if (numberLoggedInDirectors == 0) {
      return new FevString("You are currently the only logged in Director.");
    }

    FevStringBuilder sb = new FevStringBuilder();
    sb.append("List of logged in Directors: ");
    sb.append("\n---------------------------\n");
    // Only list at most 10 Directors.
    int numberReportedLoggedInDirectors = Math.min(10, numberLoggedInDirectors);
    // Worked numbers: with 11 others, min gives 10 with one left over, so 9 are listed and "2
    // other" is reported. With 14 others, 10 are listed and 4 are reported. With 10 or fewer, all
    // are listed and no trailer is printed.
    int numberOtherLoggedInDirectors = 0;
    // If some are not listed then also include the number not listed
    if (numberLoggedInDirectors > numberReportedLoggedInDirectors) {
      // Rather than saying "there's one other", list one fewer and say "there's two others"
      if (numberLoggedInDirectors-numberReportedLoggedInDirectors == 1) {
        numberOtherLoggedInDirectors = 2;
        numberReportedLoggedInDirectors--;
      } else {
        numberOtherLoggedInDirectors = numberLoggedInDirectors-numberReportedLoggedInDirectors;
      }
    }
    for (int i = 0; i < numberReportedLoggedInDirectors; i++) {
      FevPrimarySessionStatus primarySessionStatus = otherPrimarySessionStatuses.get(i);
      FevDirectorInfo directorInfo = primarySessionStatus.getDirectorInfo();
      String directorLine = String.format("  %3d %s", directorInfo.getDirectorNumber(), directorInfo.getDirectorName());
      sb.append(directorLine);
      sb.append("\n");
    }
    // The trailer has no trailing newline.
    if (numberOtherLoggedInDirectors > 0) {
      sb.append(String.format("Plus there are %d other logged in Directors.", numberOtherLoggedInDirectors));
    }

    return sb.toFevString();
  }
}
