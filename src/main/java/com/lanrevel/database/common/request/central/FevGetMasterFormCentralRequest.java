/*
 * Fetches master forms from the central instance: either the single form for a form type and
 * database state, or the active report master form of each report node for a period. The local
 * side builds it with the three-argument constructor, and writeRequestData sends the operation,
 * the form type and the state in that order. The central side reads them back, fills masterForms
 * in processRequestOnFormeverCentral, and replies with a count followed by each form.
 * readReplyData rebuilds the list locally for getMasterForms; processReply does nothing. Both
 * operations need formType and dbState set, because writeRequestData writes both unconditionally.
 */
package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.indelibase.FevIndeliBase;
import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.database.versionedlists.FevVersionedElement;
import com.lanrevel.database.versionedlists.FevVersionedFormList;
import com.lanrevel.database.versionedlists.FevVersionedNode;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevGetMasterFormCentralRequest extends FevCentralRequest {
  /**
   * Operation codes travel as the first int of the request; the no-argument constructor defaults
   * to the single-form code.
   */
  public static final int MASTER_FORM_OPERTION_GET_SINGLE = 0;
  public static final int MASTER_FORM_OPERATION_GET_LATEST_REPORT_MFS = 1;

  private int operation;
  private FevString formType;
  private FevDBState dbState;

  private ArrayList<FevMasterForm> masterForms;
  private long masterFormVersion;

  /**
   * The other constructor chains here, so every instance gets request handle 35 and the
   * single-form default before its fields are overwritten.
   */
  public FevGetMasterFormCentralRequest() {
    operation = MASTER_FORM_OPERTION_GET_SINGLE;
    requestHandle = 35;
  }

  public FevGetMasterFormCentralRequest(int operation, FevString formType, FevDBState dbState) {
    this();
    this.operation = operation;
    this.formType = formType;
    this.dbState = dbState;
  }

  @Override
  public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession) {
    // Dispatches on the code read from the request. An unrecognised code logs a fatal message and
    // returns END_SESSION instead of OK, leaving masterForms unset.
    switch (operation) {
    case MASTER_FORM_OPERTION_GET_SINGLE: {
      // The central instance comes from the current thread rather than the session argument. The
      // single result is wrapped in a list so that both operations share one reply layout.
      FevIndeliBase indeliBase = FevCommonMain.getFevCentralInstanceMainFromCurrentThread().getFevIndeliBase();
      masterForms = new ArrayList<>();
      masterForms.add(indeliBase.getMasterForm(formType, dbState));
      break;
    }

    case MASTER_FORM_OPERATION_GET_LATEST_REPORT_MFS:
      masterForms = getLatestReportMasterFormsForPeriod(centralInstanceSession, dbState);
      break;

    default:
      Log.fatal("Unknown get master form central request operation");
      return END_SESSION;
    }

    return OK;
  }

  /**
   * Scans every system-list node found under the report form prefix and keeps the element active
   * at the filter state, skipping nodes with none. Example: with period 3 and version 120, four
   * report nodes of which one has no element active at (3, 120) yield a list of three forms, in
   * node order.
   */
  public ArrayList<FevMasterForm> getLatestReportMasterFormsForPeriod(FevCentralInstanceSession centralInstanceSession, FevDBState dbState) {
    FevVersionedFormList systemList = centralInstanceSession.getFevCentralInstanceMain().getFevIndeliBase().getVersionedSystemFormList();

    ArrayList<FevMasterForm> latestReportMasterFormsForPeriod = new ArrayList<>();
    ArrayList<FevVersionedNode> reportNodes =
        systemList.getPrefixedNodesByUntransformedPrefix(FevFormAndFieldCharacteristics.REPORT_FORM_PREFIX);

    long masterFormVersion = dbState.getDBVersion();
    // The filter state is rebuilt from only the period index and version of the argument.
    FevDBState filterDBState = new FevDBState(dbState.getPeriodIndex(), masterFormVersion);

    FevLocalMain.getLocalMain();

    for (int i = 0; i < reportNodes.size(); i += 1) {
      FevVersionedNode prefixedReportNode = reportNodes.get(i);

       FevVersionedElement reportVersionedElement = prefixedReportNode.getActiveElement(filterDBState);
       if (null != reportVersionedElement) {
         FevMasterForm reportMasterForm = reportVersionedElement.getMasterForm();
         latestReportMasterFormsForPeriod.add(reportMasterForm);
      }
    }

    return latestReportMasterFormsForPeriod;
  }

  @Override
  protected void processReply(FevLocalSessionForCentralService localSession) {
    // local has no data for us to process
  }

  public ArrayList<FevMasterForm> getMasterForms() {
    return masterForms;
  }

  @Override
  protected void writeRequestData(FevOutputStream out) throws FevStreamException {
    // Field order must match readRequestData: operation int, then form type, then database state.
    out.writeInt(operation);
    formType.write(out);

    dbState.write(out);
  }

  @Override
  public void readRequestData(FevInputStream in) throws FevStreamException {
    operation = in.readInt();
    formType = FevString.constructFevStringFromInputStream(in);

    dbState = FevDBState.constructDBStateFromInputStream(in);
  }

  @Override
  protected void writeReplyData(FevOutputStream out) throws FevStreamException {
    // The count goes first so readReplyData knows how many forms to construct. masterForms is only
    // set once processRequestOnFormeverCentral has returned OK.
    out.writeInt(masterForms.size());
    for (FevMasterForm masterForm : masterForms) {
      masterForm.write(out);
    }
  }

  @Override
  protected void readReplyData(FevInputStream in) throws FevStreamException {
    // A count of zero leaves an empty, non-null list. The list is always freshly created, so
    // repeated reads do not accumulate.
    int numberMasterForms = in.readInt();
    masterForms = new ArrayList<>();
    for (int i = 0; i < numberMasterForms; i++) {
      FevMasterForm masterForm = FevMasterForm.constructMasterFormFromInputStream(in);

      masterForms.add(masterForm);
    }
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();

    builder.append("Get Master Form Request");

    return builder.toString();
  }

}
