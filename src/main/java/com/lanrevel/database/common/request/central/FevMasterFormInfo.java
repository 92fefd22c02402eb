/*
 * Describes a master form by holding either the full form or only its summary fields (type,
 * database state, flags, kind, special role, name, sub-forms, transaction type). Each getter reads
 * from the full form when one is held and from the summary fields otherwise. getMasterForm loads
 * the full form on first use through a micro-managed assignment that sends a
 * FevGetMasterFormCentralRequest, under a fair lock so that concurrent callers cause a single
 * fetch. Instances are streamed between start and end markers with a version byte, and they sit in
 * versioned lists through their node and database state.
 */
package com.lanrevel.database.common.request.central;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.database.local.assignment.FevMicroManagedAssignment;
import com.lanrevel.database.versionedlists.FevVersionListable;
import com.lanrevel.database.versionedlists.FevVersionedNode;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.object.FevObject;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevString;
import com.lanrevel.util.FevStopWatch;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.concurrent.locks.ReentrantLock;

public class FevMasterFormInfo extends FevObject implements FevVersionListable, FevStreamable {
  /**
   * The read side accepts version 0, which has no transaction type, and version 1, which adds it.
   */
  private static final byte CURRENT_VERSION = 1;
  private byte version = CURRENT_VERSION;

  private FevString formType;
  private FevDBState dbState;
  private short flags;	// same fields for master form
  private int masterFormKind;
  private int masterFormSpecialRole;
  private FevString formName;
  private ArrayList<FevString> subFormList;

  /**
   * When non-null this takes precedence over the summary fields in every getter, and it is the
   * only thing write streams.
   */
  private FevMasterForm masterForm;

  // NEW (v1) TRANSACTION TYPE.
  private FevString transactionType;

  /**
   * Set by the versioned list through setVersionedNode; it is not part of the streamed data.
   */
  private FevVersionedNode versionedNode;

  /**
   * A fair lock hands access to waiting threads in arrival order; it guards the lazy load in
   * getMasterForm.
   */
  private ReentrantLock masterFormRequestLock = new ReentrantLock(true);
  
  private FevClericalAssignment masterFormAssignment;

  /**
   * Copies the summary fields out of a full form without keeping the form itself. A later
   * getMasterForm call then fetches the form from the server using the copied form type and
   * database state.
   */
  public static FevMasterFormInfo getInfoOnlyMasterFormInfo(FevMasterForm masterForm) {
    FevMasterFormInfo masterFormInfo = new FevMasterFormInfo();

    masterFormInfo.formType = masterForm.getFormType();
    masterFormInfo.dbState = masterForm.getDBState();
    masterFormInfo.flags = masterForm.getFlags();
    masterFormInfo.masterFormKind = masterForm.getMasterFormKind();
    masterFormInfo.masterFormSpecialRole = masterForm.getMasterFormSpecialRole();
    masterFormInfo.formName = masterForm.getFormName();
    masterFormInfo.subFormList = masterForm.getSubFormList();
    masterFormInfo.transactionType = masterForm.getTransactionType();

    return masterFormInfo;
  }
  
  /**
   * Wraps an already loaded form. The summary fields stay null, so every getter delegates to the
   * form and getMasterForm never contacts the server.
   */
  public static FevMasterFormInfo getRealizedMasterFormInfo(FevMasterForm masterForm) {
    FevMasterFormInfo masterFormInfo = new FevMasterFormInfo();
   
    masterFormInfo.masterForm = masterForm;
    
    return masterFormInfo;
  }

  public FevMasterFormInfo() {
  }

  public boolean hasMasterForm() {
    return null != masterForm;
  }
  
  public void setMasterForm(FevMasterForm masterForm) {
    this.masterForm = masterForm;
  }

  @Override
  public void write(FevOutputStream out) throws FevStreamException {
    // Markers 12010 and 12011 frame the record, and read checks the same two values. The boolean
    // written next tells read which of the two layouts follows.
    out.writeMarker((short) 12010);

    out.writeByte(version);

    boolean hasMasterForm = (null != masterForm);

    out.writeBoolean(hasMasterForm);
    if (hasMasterForm) {
      masterForm.write(out);
    } else {
      // This summary layout needs formType, dbState, formName and subFormList to be non-null; only
      // transactionType may be null.
      formType.write(out);
      dbState.write(out);
      out.writeShort(flags);
      out.writeInt(masterFormKind);
      out.writeInt(masterFormSpecialRole);
      formName.write(out);
      out.writeInt(subFormList.size());
      for (FevString subFormType : subFormList) {
        subFormType.write(out);
      }

      out.writePossiblyNullFevString(transactionType);
    }

    out.writeMarker((short) 12011);
  }

  @Override
  public void read(FevInputStream in) throws FevStreamException {
    in.readMarker((short) 12010);

    version = in.readByte();

    // The version byte selects the layout. An unknown version is logged as fatal, and no body is
    // read before the end-marker check.
    switch (version) {
    case 0:
      read_V0(in);
      break;

    case 1:
      read_V1(in);
      break;

    default:
      Log.fatal("Unknown version: %d", version);
      break;
    }

    in.readMarker((short) 12011);
  }

  /**
   * Version 0 layout: identical to version 1 minus the trailing transaction type, which stays
   * null.
   */
  private void read_V0(FevInputStream in) throws FevStreamException {
    boolean hasMasterForm = in.readBoolean();
    if (hasMasterForm) {
      masterForm = FevMasterForm.constructMasterFormFromInputStream(in);
    } else {
      formType = FevString.constructFevStringFromInputStream(in);
      dbState = FevDBState.constructDBStateFromInputStream(in);
      flags = in.readShort();
      masterFormKind = in.readInt();
      masterFormSpecialRole = in.readInt();

      formName = FevString.constructFevStringFromInputStream(in);
      int numberSubFormTypes = in.readInt();
      subFormList = new ArrayList<>();
      for (int i = 0; i < numberSubFormTypes; i++) {
        FevString subFormType = FevString.constructFevStringFromInputStream(in);

        subFormList.add(subFormType);
      }
    }
  }

  private void read_V1(FevInputStream in) throws FevStreamException {
    boolean hasMasterForm = in.readBoolean();
    if (hasMasterForm) {
      masterForm = FevMasterForm.constructMasterFormFromInputStream(in);
    } else {
      formType = FevString.constructFevStringFromInputStream(in);
      dbState = FevDBState.constructDBStateFromInputStream(in);
      flags = in.readShort();
      masterFormKind = in.readInt();
      masterFormSpecialRole = in.readInt();

      formName = FevString.constructFevStringFromInputStream(in);
      int numberSubFormTypes = in.readInt();
      subFormList = new ArrayList<>();
      for (int i = 0; i < numberSubFormTypes; i++) {
        FevString subFormType = FevString.constructFevStringFromInputStream(in);

        subFormList.add(subFormType);
      }

      transactionType = in.readPossiblyNullFevString();
    }
  }

  /**
   * Field initializers, including the version and the lock, run before read is called, so the lock
   * exists for later getMasterForm calls.
   */
  public FevMasterFormInfo(FevInputStream in) throws FevStreamException {
    read(in);
  }

  @Override
  public FevDBState getDBState() {
    // Same pattern as the getters below: the full form wins when held, otherwise the summary field
    // is returned.
    if (null == masterForm) {
      return dbState;
    } else {
      return masterForm.getDBState();
    }
  }

  @Override
  public void setVersionedNode(FevVersionedNode versionedNode) {
    this.versionedNode = versionedNode;
  }
  
  @Override
  public FevVersionedNode getVersionedNode() {
    return versionedNode;
  }

  /**
   * Returns the form type, serving as the form code for the versioned-list interface.
   */
  @Override
  public FevString getFormCode() {
    if (null == masterForm) {
      return formType;
    } else {
      return masterForm.getFormType();
    }
  }

  public FevString getFormType() {
    if (null == masterForm) {
      return formType;
    } else {
      return masterForm.getFormType();
    }
  }

  public FevString getFormName() {
    if (null == masterForm) {
      return formName;
    } else {
      return masterForm.getFormName();
    }
  }

  @Override
  public short getFlags() {
    if (null == masterForm) {
      return flags;
    } else {
      return masterForm.getFlags();
    }
  }

  public int getMasterFormKind() {
    if (null == masterForm) {
      return masterFormKind;
    } else {
      return masterForm.getMasterFormKind();
    }
  }

  public int getMasterFormSpecialRole() {
    if (null == masterForm) {
      return masterFormSpecialRole;
    } else {
      return masterForm.getMasterFormSpecialRole();
    }
  }

  public boolean isCalendarMasterForm() {
    return (getMasterFormKind() == 4);
  }

  /**
   * The lock is held across the whole server fetch, so a second caller waits and then finds
   * masterForm already set instead of sending its own request. Elapsed time is printed only when a
   * fetch actually happened.
   */
  public FevMasterForm getMasterForm() {
    // We will get the master form request from the server only once for each MF info.
    masterFormRequestLock.lock();

    try {
      if (null == masterForm) {
        FevStopWatch stopWatch = new FevStopWatch();
        masterForm = getMasterFormFromServer();

        String msg = String.format("Getting MF: %s", formType);
        stopWatch.printElapsedTime(msg);
      }

      return masterForm;
    } finally {
      masterFormRequestLock.unlock();
    }
  }

  public ArrayList<FevString> getSubFormList() {
    if (null == masterForm) {
      return subFormList;
    } else {
      return masterForm.getSubFormList();
    }
  }

  public boolean hasSubFormList(FevString subFormType) {
    // Linear scan using equals, so it needs a non-null sub-form list from either source.
    for (FevString testSubFormType : getSubFormList()) {
      if (testSubFormType.equals(subFormType)) {
        return true;
      }
    }

    return false;
  }

  public boolean isOrganizationMasterForm() {
    return FevFormAndFieldCharacteristics.ORGANIZATION_FORM_TYPE.equals(getFormType());
  }

  public boolean isSpecialRoleGLAccount() {
    return getMasterFormSpecialRole() == 1001;
  }

  public boolean isEntityMasterForm() {
    return getMasterFormKind() == 0;
  }

  public boolean isTransactionMasterForm() {
    return getMasterFormKind() == 1;
  }

  public boolean isReportMasterForm() {
    return getMasterFormKind() == 5;
  }

  public boolean isExportMasterForm() {
    return getMasterFormKind() == 8;
  }

  public boolean isCurrencyExchangeMasterForm() {
    return getMasterFormKind() == 6;
  }

  public FevString getTransactionType() {
    if (null == masterForm) {
      return transactionType;
    } else {
      return masterForm.getTransactionType();
    }
  }

  /**
   * Opens a micro-managed assignment at this info's database version with a random vemp, sends the
   * single-form request, and then terminates the assignment. It needs dbState and formType, so it
   * only works for infos built from summary fields or from a stream. It takes element 0 because
   * the single-form operation fills exactly one entry.
   */
  private FevMasterForm getMasterFormFromServer() {
    FevMicroManagedAssignment microManagedAssignment = new FevMicroManagedAssignment(dbState.getDBVersion(),
        FevVemp.getRandomVemp(), new FevString("Getting master form"));

    microManagedAssignment.start();
    FevGetMasterFormCentralRequest getMasterFormCentralRequest = microManagedAssignment.getMasterFormFromDatabase(formType, dbState);
    microManagedAssignment.terminate();

    return getMasterFormCentralRequest.getMasterForms().get(0);
  }

  public static FevMasterFormInfoComparator getMasterFormInfoComparator() {
    return new FevMasterFormInfoComparator();
  }

  /**
   * Orders by database version ascending, with version -1 placed after every versioned form.
   * Example: versions 5, -1, 3 sort to 3, 5, -1. When both versions are -1 it logs fatal and then
   * returns 1 from the first branch.
   */
  static private class FevMasterFormInfoComparator implements Comparator<FevMasterFormInfo> {
    @Override
    public int compare(FevMasterFormInfo masterFormInfo0, FevMasterFormInfo masterFormInfo1) {
      long version0 = masterFormInfo0.getDBState().getDBVersion();
      long version1 = masterFormInfo1.getDBState().getDBVersion();
      
      if (version0 == -1 && version1 == -1) {
        Log.fatal("Comparing two new forms. i.e. both have version -1.");
      }

      if (version0 == -1) {
        // A new form (version -1) sorts after forms that already have a version.
        return 1;
      } else if (version1 == -1) {
        return -1;
      }

      if (version0 < version1) {
        return -1;
      } else if (version0 > version1) {
        return 1;
      }

      return 0;
    }
  }
}
