package com.lanrevel.fevparser.expression.form;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.type.FevTypeParameterMasterFormSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

/**
 * A selection state paired with the master form spec it applies to. It is streamed between markers
 * 12010 and 12011, and read expects the same markers in the same order that write produced them.
 * A path with no spec yet starts with 12012 instead and carries no spec data.
 */
public class FevMasterFormPath extends FevObject implements FevStreamable {
  public static final int STATE_NOT_INITIALIZED = 0;
  public static final int STATE_START_SELECTION = 1;
  public static final int STATE_SELECTED = 2;
  public static final int STATE_START_NEW_SELECTION = 3;

  /**
   * Accepts 0 through 3 inclusive, so a new state constant must stay inside this contiguous range
   * or these bounds must move with it.
   */
  public static boolean isValidSelectionState(int s) {
    return STATE_NOT_INITIALIZED <= s && s <= STATE_START_NEW_SELECTION;
  }


  private int selectionState;
  private FevTypeParameterMasterFormSpec masterFormSpec;


  /**
   * Used only by the stream factory; the state stays 0 and the spec null until read fills them.
   */
  private FevMasterFormPath() {
  }

  public FevMasterFormPath(int selectionState,
                           FevTypeParameterMasterFormSpec masterFormSpec) {
    if (!isValidSelectionState(selectionState)) {

      Log.fatal("Invalid selection state: %d", selectionState);
    }
    this.selectionState = selectionState;
    this.masterFormSpec = masterFormSpec;
    // if program has reached the state when we want to have a real selection
    if (selectionState == FevMasterFormPath.STATE_SELECTED) {
      // make sure the version at pathPart is not unset
      if (masterFormSpec.getDBState().getDBVersion() == FevDBState.UNSET_DBVERSION) {
        // A version of -1 counts as unset here. Only STATE_SELECTED demands a set version; the
        // other three states may carry -1.
        Log.fatal("Attempt to create master form path with unset version ");
      }
    }
  }


  /**
   * This goes through the constructor, so moving to STATE_SELECTED runs the unset-version check on
   * the current spec.
   */
  public FevMasterFormPath changeState(int newState) {
    return new FevMasterFormPath(newState, this.masterFormSpec);
  }


  /**
   * copy() reuses the same spec object, so the copy runs the constructor checks against the old
   * version. A non-null spec is then swapped for a new one with the same parameter name and the
   * given version, leaving this path unchanged.
   */
  public FevMasterFormPath getCopyWithFixedMasterFormVersion(long version) {

    FevMasterFormPath newMasterFormPath = copy();
    // if the master form spec is specified we need to copy it with the specified version
    if (this.masterFormSpec != null) {
      newMasterFormPath.masterFormSpec = new FevTypeParameterMasterFormSpec(this.masterFormSpec.getParameterName(), this.masterFormSpec.getDBState().copyWithDBVersion(version));
    }

    return newMasterFormPath;
  }

  public boolean isPointingToAMasterForm() {
    return selectionState == STATE_SELECTED;
  }

  public int getSelectionState() {
    return selectionState;
  }


  public FevMasterForm getTargetMasterForm() {
    return masterFormSpec.getMasterForm();
  }

  public FevString getTargetFormName() {
    return getTargetMasterForm().getFormName();
  }


  public FevMasterFormPath copy() {
    return new FevMasterFormPath(selectionState, masterFormSpec);
  }


  @Override
  public void write(FevOutputStream outputStream) throws FevStreamException {

    outputStream.writeMarker(masterFormSpec == null ? (short) 12012 : (short) 12010);

    // write the selection state
    outputStream.writeInt(selectionState);

    // writeData must stay paired with constructMasterFormSpecFromInputStream in read.
    if (masterFormSpec != null)
      masterFormSpec.writeData(outputStream);

    // if program has reached the state when we want to have a real selection
    if (selectionState == FevMasterFormPath.STATE_SELECTED) {

      // make sure the version at pathPart is not unset
      if (masterFormSpec.getDBState().getDBVersion() == FevDBState.UNSET_DBVERSION) {
        Log.fatal("Attempt to write master form path with unset version ");
      }

    }

    outputStream.writeMarker((short) 12011);

  }

  @Override
  public void read(FevInputStream inputStream) throws FevStreamException {

    short marker = inputStream.readMarker((short) 12010, (short) 12012);

    // read the selection state
    selectionState = inputStream.readInt();

    masterFormSpec = marker == 12012 ? null : FevTypeParameterMasterFormSpec.constructMasterFormSpecFromInputStream(inputStream);

    inputStream.readMarker((short) 12011);


  }

  public static FevMasterFormPath constructFevMasterFormPathFromInputStream(FevInputStream inputStream) throws FevStreamException {
    FevMasterFormPath fevMasterFormPath = new FevMasterFormPath();

    fevMasterFormPath.read(inputStream);

    return fevMasterFormPath;
  }

}
