package com.lanrevel.fevgdi.importer;

import com.lanrevel.fevgdi.event.robot.FevRobot;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * A FevCommandImportScriptCommand holds a command from the import script,
 * either a comment or a show work switch.
 */
public class FevCommandImportScriptCommand extends FevImportScriptCommand {

    //////////
    // Class Data
    /////////

    /** The Constant COMMAND_INDEX_COMMENT. */
    private static final int COMMAND_INDEX_COMMENT = 10000;

    /** The Constant COMMAND_INDEX_CONFIRM_FILINGS. */
    private static final int COMMAND_INDEX_CONFIRM_FILINGS = 10001;

    //////////
    // Instance Data
    /////////

    /** The full comment text including the command verb. */
    private FevString commandText;

    /** The command verb from the source data. */
    private FevString commandVerb;

    /** The comment verb from the messages file. */
    private FevString commentVerb;

    /** The ShowWork verb from the messages file. */
    private FevString showWorkVerb;

    /** The message verb for on switch. */
    private FevString onSwitch;

    /** The message verb for off switch. */
    private FevString offSwitch;

    /** The show work on flag. */
    // State of show work setting
    private boolean showWorkOn = true;

    //////////
    // Constructor
    /////////

    /**
     * A FevCommandImportScriptCommand holds a command from the import script.
     *
     * @param parentImportScript the parent import script
     * @param sourceOffset       the line number of the importScriptCommand key word
     */
    public FevCommandImportScriptCommand(FevImportScript parentImportScript, int sourceOffset) {
        super(50, parentImportScript, sourceOffset);

        // Get the command verbs from the messages file

        commandVerb = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(),
                                                                               "commentCommandVerb", this).
                toLowerCase().aggressiveTrim().removeAll(FevChar.SPACE);
        // The verbs and switches are lowercased, trimmed and stripped of spaces so token
        // comparisons ignore case. commandVerb is overwritten from the token in loadFromTokens.
        commentVerb = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(),
                                                                               "commentCommandVerb", this).
                toLowerCase().aggressiveTrim().removeAll(FevChar.SPACE);
        showWorkVerb = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(),
                                                                                "showWorkCommandVerb", this).
                toLowerCase().aggressiveTrim().removeAll(FevChar.SPACE);

        // Get the switch values from the messages file
        onSwitch = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(),
                                                                            "switchOn", this).
                toLowerCase().aggressiveTrim().removeAll(FevChar.SPACE);
        offSwitch = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(),
                                                                             "switchOff", this).
                toLowerCase().aggressiveTrim().removeAll(FevChar.SPACE);
    }


    //////////
    // Loading Methods
    /////////

    /**
     * Initializes a FevCommandImportScriptCommand from a set of parsed tokens.
     *
     * @param tokens the parsed tokens
     * @return the fev editing messages
     */
    @Override
    public FevEditingMessages loadFromTokens(ArrayList<FevString> tokens) {
        FevEditingMessages fevMessages = new FevEditingMessages();

        // Get the command verb from the first token
        FevString commandToken = tokens.get(0);

        // Check if this is a comment command
        commandVerb = commandToken.substring(1).toLowerCase();
        // The token's first character is skipped before matching. This is a prefix match, and
        // comment is tested before show work, so a verb starting with both counts as a comment.
        if (commandVerb.startsWith(commentVerb)) {

            // Combine the tokens without spaces (assumes that the spaces are already included)
            FevStringBuilder builder = new FevStringBuilder();
            // The loop starts at token 0, so commandText keeps the verb as well as the comment
            // words.
            for (int i = 0; i < tokens.size(); i++) {
                FevString token = tokens.get(i);
                builder.append(token);
            }
            commandText = builder.toFevString();
        }
        // Check if it is a Show Work command
        else if (commandVerb.startsWith(showWorkVerb)) {
            // Check that command includes an on/off switch
            if (tokens.size() <= 1) {
                fevMessages = updateEditingMessages(fevMessages, "invalidSwitch");
            }
            else {
                // Get the switch token and check for on or off
                FevString switchToken = tokens.get(1).toLowerCase().aggressiveTrim();
                // Only the second token is examined, and any further tokens are ignored. A switch
                // that matches neither value leaves showWorkOn unchanged.
                if (switchToken.equals(onSwitch)) {
                    showWorkOn = true;
                }
                else if (switchToken.equals(offSwitch)) {
                    showWorkOn = false;
                }
                else {
                    // An invalid switch only adds a message; showWorkOn keeps its previous value,
                    // which is true by default.
                    fevMessages = updateEditingMessages(fevMessages, "invalidSwitch");
                }

            }
        }
        else {
            // This is an invalid command verb
            fevMessages = updateEditingMessages(fevMessages, "invalidCommandVerb");
        }

        return fevMessages;
    }


    /**
     * Perform an editing check on the command.
     *
     * @return the editing messages (always none).
     */
    @Override
    public FevEditingMessages check() {
        // Check always passes--any error should occur at load time.
        return FevEditingMessages.NO_MESSAGE;
    }


    //////////
    // Executing Methods
    /////////

    /**
     * Execute a  FevCommandImportScriptCommand.
     *
     * @param fevRobot the fevRobot that the importer delegates commands to
     * @return the messages
     * @throws FevImportScriptExecutionException the fev import script execution exception
     */
    @Override
    public FevEditingMessages execute(FevRobot fevRobot) throws FevImportScriptExecutionException {

        Log.logIfImporterDebugOn("Executing Command Command");

        // Execution classifies the command again from the verb stored at load time. A verb that
        // was reported as invalid at load reaches Log.fatal here.
        if (commandVerb.startsWith(commentVerb)) {
            // Nothing to do

        }
        else if (commandVerb.startsWith(showWorkVerb)) {
            // This applies the switch to the parent script, so it affects the import script's
            // show-work setting from this command onward.
            getParentImportScript().setShowWork(showWorkOn);
        }
        else {
            Log.fatal("Unexpected importer command verb %s", commandVerb);
        }

        return FevEditingMessages.NO_MESSAGE;
    }


    /**
     * Gets a proxy for the current command.  The proxy string ~currentCommandVerb~ is replaced by the command verb.
     *
     * @param parseContext the parse context
     * @param proxyInstance the proxy instance.
     * @return the proxy string
     */
    @Override
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyInstance) {

        // Check if proxy is ~currentCommandVerb~
        if (proxyInstance.equalsIgnoreCase("~currentCommandVerb~")) {
            // Before loadFromTokens runs, this returns the normalized comment verb set in the
            // constructor; after it, the lowercased verb from the source token.
            return commandVerb;
        }

        // Unmatched proxies are passed back to the super class for default handling
        return super.getProxyFromLayoutableObject(parseContext, proxyInstance);
    }
}
