/*
 * Drives the admin page for bank reconciliation, whose layout renders only a titled margin group,
 * while its message script supplies the operation name handed to the superclass. The layout
 * callbacks recognise only the ID "xxx" for stateful text, text changes and edit specs. Any other
 * ID is logged as fatal and answered with null. The ~accountName~ proxy resolves to the local
 * account's name, and every other proxy name is passed up to the superclass. Static accessors
 * expose the layout, message and context-help scripts without needing an instance.
 */
package com.lanrevel.fevgdi.adminoperations.operations;

import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevDescriptionEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.adminoperations.FevAdminOperationsSelector;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

/**
 * Overrides the waiting, expanded and pre-operation hooks with empty bodies and paints nothing
 * itself.
 */
public class FevOperationBankReconciliation extends FevAdminOperation {

    public static final int EXPANDED_WIDTH = 1200;
    public static final int EXPANDED_HEIGHT = 1200;

    public static final int CANCELLATION_BUTTON_ID = 13001;
    public static final int REQUEST_CANCELLATION_CODE_BUTTON_ID = 13002;

    /**
     * Built from the two constants above, giving 1200 by 1200.
     */
    public static final FevDimension EXPANDED_SIZE = new FevDimension(EXPANDED_WIDTH,
            EXPANDED_HEIGHT);
    public static final FevPoint EXPANDED_POSITION = new FevPoint(100, 100);

    private FevVemp cancellationVemp;

    private boolean waitingForCancellationCode = false;
    private boolean cancellationCodeReceived = false;
    private boolean cancellationAccepted = false;

    // @formatter:off
    private static final String LAYOUT_SCRIPT =
        "^layout:OperationBankReconciliationLayout^" +
          "^view:init^" +
            "^group:marginGroup:indent;10^\n\n\n" + 
              "                 " +
              "^group:titleGroup:fontcolor;Admin Operations Page Header Color:fontsize;3^" +
              "BANK RECONCILIATION" +
              "^/group^" +
            "^/group^" +
     "  ^/view^" +
    "^/layout^";
    
    /**
     * The layout name here must equal getMessageLayoutID so the name lookup in the constructor
     * resolves.
     */
    private static final String MESSAGE_SCRIPT =
        "^layout:BankReconciliationOperationsMessages^" +
          "^view:messages^" +
             "^message:bank reconciliation operation name:BANK RECONCILIATION^" +
          "^/view^"+
    "^/layout^";
    // @formatter:on

    public FevOperationBankReconciliation(FevAdminOperationsSelector parent) {
        // As with the other operations, the name is fetched through the static message ID because
        // instance methods are unavailable before super returns.
        super(parent, FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
                "bank reconciliation operation name"), 1009);

        constructButtons();
    }

    private void constructButtons() {

    }

    @Override
    protected void setSpecializedWaitingFeatures() {
    }

    @Override
    protected void setSpecializedExpandedFeatures() {
    }

    @Override
    public void doPreOperationSetup() {
    }

    @Override
    public void paintFevPanel(FevG2D g2) {
    }

    @Override
    public FevString getLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    public static FevString getStaticLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    @Override
    public boolean getGroupVisibilityFromLayoutableObject(FevParseContext context, String groupID) {
        // Only marginGroup is answered here. titleGroup and any other group depend on the
        // superclass.
        if (groupID.equalsIgnoreCase("marginGroup")) {
            return true;
        }
        return super.getGroupVisibilityFromLayoutableObject(context, groupID);
    }

    @Override
    public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext context,
            String layoutID) {
        // "xxx" yields null without logging, whereas any other ID logs a fatal message before also
        // returning null.
        if (layoutID.equalsIgnoreCase("xxx")) {
            return null;
        }
        Log.fatal("Unknown data entry state ID: %s", layoutID);
        return null;
    }

    @Override
    public FevEditingMessages handleStateEventTextChange(FevParseContext context,
            FevDIDataEntryState dataEntryStateObject, FevStatefulText statefulText) {
        String layoutID = dataEntryStateObject.getID();
        // A change to "xxx" produces NO_MESSAGE. Any other ID is logged as fatal and returns null
        // rather than a message object.
        if (layoutID.equalsIgnoreCase("xxx")) {
            return FevEditingMessages.NO_MESSAGE;
        } else {
            Log.fatal("Unknown data entry state ID: %s", dataEntryStateObject.getID());
            return null;
        }
    }

    @Override
    public FevEditSpec getEditSpecFromLayoutableObject(FevParseContext context, String stateID) {
        if (stateID.equalsIgnoreCase("xxx")) {
            // "xxx", matched case-insensitively, is given a description spec with arguments true
            // and 6.
            return new FevDescriptionEditSpec(true, 6);
        } else {
            Log.fatal("Unknown data entry state ID: %s", stateID);
            return null;
        }
    }

    @Override
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
        // The name is compared with its tildes included and ignoring case, so "~ACCOUNTNAME~" also
        // resolves to the account name.
        if (proxyName.equalsIgnoreCase("~accountName~")) {
            return FevLocalMain.getLocalMain().getAccountName().getName();
        } else {
            return super.getProxyFromLayoutableObject(parseContext, proxyName);
        }
    }

    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }

    public static String getMessageLayoutID() {
        // Must match the layout name declared in MESSAGE_SCRIPT.
        return "BankReconciliationOperationsMessages";
    }

    //
    // Context help
    //

    public static String MEMO_SCRIPT_OPERATION_BANK_RECONCILIATION_CONTEXT_HELP =
        "^layout:OperationBankReconciliationContextHelpMemo^" +
             "^view:memo^" +
               "^group:body:indent;3:backgroundColor;transparent^\n\n\n" +

             "^group:helpMemoFreeModeGroup^\n" +
                  "This operation allows you to do reconciliations on G/L accounts. \n\n" +
             "^/group^" + 
              
             "^group:collapsedGroup^" +
                 "This button displays the 'bank reconciliation' operation. \n" +
                 "Clicking on this will bring up a screen where you can reconcile\n" +
                 "G/L accounts.\n" +
             "^/group^" +

             "^group:expandedGroup^" +
                 "This is the screen where you can do bank reconciliations for G/L accounts.\n" +
             "^/group^" +
           "^/group^" +
          "^/view^" +
      "^/layout^";

    
    /**
     * Wraps the context-help memo script in a new FevString on each call.
     */
    public static FevString getStaticOperationBankReconciliationContextHelp() {
        return new FevString(MEMO_SCRIPT_OPERATION_BANK_RECONCILIATION_CONTEXT_HELP);
    }

    @Override
    public String getHelpMemoID() {
        // Matches the layout name declared in the context-help memo script.
        return "OperationBankReconciliationContextHelpMemo";
    }
}
