/*
 * Defines a statement that holds no data and has no effect when executed; in the editor its layout
 * reads as a step that carries on with the next one. It depends on no form field and writes only
 * its handle markers to the stream. Its description comes from a message script registered under
 * its message layout ID.
 */
package com.lanrevel.fevparser.statement;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;

public class FevHideFileButtonStatement extends FevStatement {
    private static final byte CURRENT_VERSION = 0;
    
    public FevHideFileButtonStatement(FevStatementElement parentStatementElement) {
        super(parentStatementElement);
        // The handle marks both ends of this statement's empty record in the stream.
        handle = 20020;
        setVersion(CURRENT_VERSION);
    }
    
    @Override
    public void fixMasterFormVersions(long id) {}

    @Override
    public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState) {
        // The statement holds no expressions or fields, so no form field can affect it. It never
        // reports a dependency and gives no trace info.
        return false;
    }

    @Override
    public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState) {
        return null;
    }

    /**
     * Execution has no effect.
     */
    @Override
    public void execute(FevExecutionContext executionContext) {}

    @Override
    public FevHideFileButtonStatement copy(FevParseElement parentParseElement) {
        FevHideFileButtonStatement copy = new FevHideFileButtonStatement((FevStatementElement) parentParseElement);
        copy.copyData(this);
        return copy;
    }

    private void copyData(FevHideFileButtonStatement source) {
        super.copyData(source);
    }
    
    @Override
    public void writeStatementData(FevOutputStream out) throws FevStreamException {
        // The record is only the start and end markers, and readStatementData reads back the same
        // two markers.
        out.writeHandleStartMarker(handle);
        out.writeHandleEndMarker(handle);
    }

    @Override
    public void readStatementData(FevInputStream in) throws FevStreamException {
        in.readHandleStartMarker(handle);
        in.readHandleEndMarker(handle);
    }

    private static final String LAYOUT_SCRIPT=
        "^layout:HideFileButtonStatement^" +
        "^view:init^" +
        "^group:marginGroup:indent;4:backgroundColor;transparent^\n" +
        "Do nothing - carry on with next step \n" +
        "^/group^" +
        "^/view^" +
        "^/layout^";
    public static FevString getStaticLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    @Override
    public FevString getLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }
    
    @Override
    public void setBeingEdited(boolean beingEdited, FevDBState dbState) {
        // Neither edit transition does anything here; only the superclass call records the new
        // state.
        if(!beingEdited && isBeingEdited()) {
            // Do nothing
        } else if(beingEdited && !isBeingEdited()) {
            // Do nothing
        }
        super.setBeingEdited(beingEdited, dbState);        
    }
    
    /**
     * The layout name here must equal getMessageLayoutID, and the message key must match the one
     * used in getStaticStatementDescription.
     */
    private static final String MESSAGE_SCRIPT=
        "^layout:HideFileButtonStatementMessages^" +
        "^view:messages^" +
        "^message:HideFileButtonStatementDescription:Hide file button^" +
        "^/view^" +
        "^/layout^";

    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }

    public static String getMessageLayoutID() {
        return "HideFileButtonStatementMessages";
    }

    @Override
    public FevString getStatementDescription() {
        return getStaticStatementDescription();
    }

    public static FevString getStaticStatementDescription() {
        return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "HideFileButtonStatementDescription");
    }
}
