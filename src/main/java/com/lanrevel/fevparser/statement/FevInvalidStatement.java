/*
 * Defines a statement that evaluates a text block expression at execution and sets its text as an
 * error message against the context form. The message carries an ID unique to the statement, so a
 * rerun replaces the earlier message rather than adding a second one, and clearErrorMessage can
 * remove it by the same ID. The designer edits the expression through the errorMessage subordinate
 * of the layout. The expression also takes part in field-dependency checks and master form version
 * fixing, and it is streamed together with an error flag.
 */
package com.lanrevel.fevparser.statement;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.text.editingmessages.FevTextEditingMessage;
import com.lanrevel.util.Log;

public class FevInvalidStatement extends FevStatement {
    private static final byte CURRENT_VERSION = 0;
    /**
     * Expression whose evaluated text becomes the error message; the constructor creates it empty,
     * and a stream read replaces it.
     */
    private FevTextBlockExpression invalidReasonTextBlockExpression;
    /**
     * Flag streamed after the expression; copyData copies it only when the source has an
     * expression.
     */
    private boolean error;
    public static final int INVALID_STATEMENT_MESSAGE_ID_UNIQUIFIER = 8000;
    
    public FevInvalidStatement(FevStatementElement parentStatementElement) {
        super(parentStatementElement);
        setVersion(CURRENT_VERSION);
        handle = 20011;
        invalidReasonTextBlockExpression = new FevTextBlockExpression(this);
    }

    @Override
    public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState) {
        // Dependency is delegated to the reason expression; a null expression means no dependency.
        return invalidReasonTextBlockExpression!=null && invalidReasonTextBlockExpression.isDependentOn(formType, fieldIndex, dbState);
    }

    @Override
    public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState) {
        if(invalidReasonTextBlockExpression !=null && invalidReasonTextBlockExpression.isDependentOn(formType, fieldIndex, dbState)) {
            // The trace info pairs this statement's description with the expression that depends
            // on the field.
            return new FevParseTraceInfo(getDescription(), invalidReasonTextBlockExpression);
        }
        return null;
    }

    @Override
    public void fixMasterFormVersions(long id) {
        if(invalidReasonTextBlockExpression !=null) {
            invalidReasonTextBlockExpression.fixMasterFormVersions(id);
        }
    }

    @Override
    public void execute(FevExecutionContext executionContext) {
        // The reason is evaluated in the execution context, then rendered with the default font to
        // get its plain text and ink colour.
        FevExpressionResult invalidReasonResult = invalidReasonTextBlockExpression.evaluate(executionContext);
        FevTextBlock textBlockResult = invalidReasonResult.getTextBlockExpressionResult().getTextBlock(null, FevFont.getDefaultFont());
        FevString invalidReasonText = textBlockResult.getText();
        FevTextEditingMessage editingMessage = new FevTextEditingMessage(invalidReasonText, true);
        // Carries the ink colour of the rendered text over to the message.
        editingMessage.setInkColorIndex(textBlockResult.getInkColorIndex());
        int errorMessageID = getUniqueErrorMessageID();
        editingMessage.setErrorMessageID(errorMessageID);
        // Any message with the same ID is removed before the new one is set, so repeated execution
        // replaces this statement's message rather than adding another.
        executionContext.getContextForm().removeErrorMessageFromForm(errorMessageID);
        executionContext.getContextForm().setErrorMessageAgainstForm(editingMessage);
        executionContext.getContextForm().getEditingMessagesFromInstanceProperties();
    }

    public void clearErrorMessage(FevExecutionContext executionContext) {
        // Uses the same unique ID as execute, so it removes the message that execute set against
        // the form.
        int errorMessageID = getUniqueErrorMessageID();
        executionContext.getContextForm().removeErrorMessageFromForm(errorMessageID);
    }
    
    @Override
    public FevInvalidStatement copy(FevParseElement parentParseElement) {
        FevInvalidStatement invalidStatement = new FevInvalidStatement((FevStatementElement) parentParseElement);
        invalidStatement.copyData(this);
        return invalidStatement;
    }

    private void copyData(FevInvalidStatement source) {
        super.copyData(source);
        if(source.invalidReasonTextBlockExpression !=null) {
            // The expression is copied with the new statement as its parent.
            this.invalidReasonTextBlockExpression = source.invalidReasonTextBlockExpression.copy(this);
            this.error = source.error;
        }
    }

    @Override
    public void writeStatementData(FevOutputStream out) throws FevStreamException {
        // Record order is start marker, reason expression, error flag, end marker;
        // readStatementData reads them back in the same order.
        out.writeHandleStartMarker(handle);
        invalidReasonTextBlockExpression.write(out);
        out.writeBoolean(error);
        out.writeHandleEndMarker(handle);
    }
    
    @Override
    public void readStatementData(FevInputStream in) throws FevStreamException {
        in.readHandleStartMarker(handle);
        invalidReasonTextBlockExpression = FevTextBlockExpression.constructFevTextBlockExpressionFromInputStream(this,in);
        error = in.readBoolean();
        in.readHandleEndMarker(handle);
        // After reading, the statement is marked with the current version.
        setVersion(CURRENT_VERSION);
    }
    
    private static final int ERROR_ID_FIELD_NOT_CHOSEN = 1;
    private static final int ERROR_TEXT_MUST_BE_COMPLETE = 2;

    
    /**
     * The errorMessage subordinate is filled by layoutSubordinate with the reason expression's
     * editable state; marginGroup is the only group.
     */
    private static final String LAYOUT_SCRIPT=
        "^layout:FevInvalidStatement^" +
        "^view:init^" +
        "^group:marginGroup:indent;4:backgroundColor;transparent^\n" +
        "Show the following error message and forbid posting of the form \nError message:\n" +
        "^subordinateLayout:errorMessage:static^\n"+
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
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
        // Only marginGroup exists in the layout: it is always visible, and any other ID is
        // reported as fatal.
        if(groupID.equalsIgnoreCase("marginGroup")) {
            return true;
        } else {
            Log.fatal("Invalid group id: %s",groupID);
        }
        return false;
    }
    
    @Override
    public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID) {
        if(subordinateID.equalsIgnoreCase("errorMessage")) {
            // Adds the expression's own state to the layout, so the reason text is edited in
            // place.
            invalidReasonTextBlockExpression.addStateToLayout(layout);
        } else {
            Log.fatal("Unknown subordinate ID (%s) to layout.",subordinateID);
        }
        return FevEditingMessages.NO_MESSAGE;
    }
    
    @Override
    public void setBeingEdited(boolean beingEdited, FevDBState dbState) {
        // Leaving and entering edit both end in removeAllMessages, whose body is empty, so only
        // the superclass call takes effect.
        if(!beingEdited && isBeingEdited()) {
            removeAllMessages();
        } else if(beingEdited && !isBeingEdited()) {
            handleMessages();
        }
        super.setBeingEdited(beingEdited, dbState); 
    }

    private void handleMessages() {
        removeAllMessages();
    }

    private void removeAllMessages() {
    }
    
    /**
     * The layout name here must equal getMessageLayoutID, and the message key must match the one
     * getStaticStatementDescription looks up.
     */
    private static final String MESSAGE_SCRIPT=
        "^layout:InvalidStatementMessages^" +
        "^view:messages^" +
        "^message:InvalidStatementDescription:Stop the form from posting with a reason^" +
        "^/view^" +
        "^/layout^";

    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }

    public static String getMessageLayoutID() {
        return "InvalidStatementMessages";
    }

    @Override
    public FevString getStatementDescription() {
        return getStaticStatementDescription();
    }

    public static FevString getStaticStatementDescription() {
        return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "InvalidStatementDescription");
    }
}
