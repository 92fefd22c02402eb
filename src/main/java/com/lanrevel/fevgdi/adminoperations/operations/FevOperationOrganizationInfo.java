/*
 * Defines an admin operation panel whose only visible content is an indented title line, built
 * from LAYOUT_SCRIPT in the admin header colour. The constructor looks up its display name by key
 * in the message layout that getMessageLayoutID names, which is the layout MESSAGE_SCRIPT
 * declares. While parsing the script, the layout engine calls back into the
 * getXFromLayoutableObject and handleStateEvent methods to resolve group visibility, proxies and
 * data entry states by ID. IDs these methods do not match go to the superclass or are logged with
 * Log.fatal. A separate memo script supplies context help under the ID returned by getHelpMemoID.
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

public class FevOperationOrganizationInfo extends FevAdminOperation
{
    public static final int      EXPANDED_WIDTH  = 1200;
    public static final int      EXPANDED_HEIGHT   = 1200;

    public static final int      CANCELLATION_BUTTON_ID  = 13001;
    public static final int      REQUEST_CANCELLATION_CODE_BUTTON_ID  = 13002;

    /**
     * Built from the two constants above, so the expanded panel is 1200 by 1200 with its corner at
     * (100, 100).
     */
    public static final FevDimension EXPANDED_SIZE = new FevDimension( EXPANDED_WIDTH, EXPANDED_HEIGHT );
    public static final FevPoint EXPANDED_POSITION = new FevPoint( 100, 100 );

    private FevVemp   cancellationVemp;
    private boolean      waitingForCancellationCode = false;
    private boolean      cancellationCodeReceived = false;
    private boolean      cancellationAccepted = false;

    
    public FevOperationOrganizationInfo( FevAdminOperationsSelector parent )
        {
        // The key must match a message entry in MESSAGE_SCRIPT exactly, and there it maps to the
        // text BANK RECONCILIATION.
        super( parent, FevLayoutScriptManager.getMessageText( FevOperationOrganizationInfo.getMessageLayoutID(), "bank reconciliation operation name"), 1010 );
        constructButtons();
        }
        
    private void constructButtons()
        {
        }

    @Override
    protected void setSpecializedWaitingFeatures()
        {
        }

    @Override
    protected void setSpecializedExpandedFeatures()
        {
        }

    @Override
    public void doPreOperationSetup()
        {
        }
    

    @Override
    public void paintFevPanel( FevG2D g2D )
        {
        }

/**
 * Each ^group^ needs a matching ^/group^: titleGroup closes inside marginGroup, and marginGroup
 * closes before the trailing spaces and the view end.
 */
private static final String LAYOUT_SCRIPT =
            "^layout:OperationOrganizationInfoLayout^" +
                "^view:init^" +
                    "^group:marginGroup:indent;10^" +

                    "\n\n\n" +
                    "                 " +
                    "^group:titleGroup:fontcolor;Admin Operations Page Header Color:fontsize;3^" +
                    "ORGANIZATION INFO" +
                    "^/group^" +
                    "^/group^" +
                    
                    "  " +
                    
                    "^/view^" +
            "^/layout^";


    @Override
    public FevString getLayoutScript()
        {
        // Builds a new FevString on each call instead of sharing one instance.
        return new FevString( LAYOUT_SCRIPT);
        }
    /**
     * Same text as getLayoutScript, for callers that have no instance.
     */
    public static FevString getStaticLayoutScript()
        {
        return new FevString( LAYOUT_SCRIPT);
        }
    @Override
	public boolean getGroupVisibilityFromLayoutableObject( FevParseContext parseContext, String groupID )
		{
		// marginGroup is always shown; titleGroup and any other ID are left to the superclass.
		if ( groupID.equalsIgnoreCase( "marginGroup" ) )
			return true;

		return super.getGroupVisibilityFromLayoutableObject( parseContext, groupID );
		}
		
    @Override
    public FevStatefulText getStatefulTextFromLayoutableObject( FevParseContext parseContext, String stateID )
        {
        // Only the ID "xxx" is matched, and it also yields null, so callers get null either way;
        // the two cases differ only in the log entry.
        if ( stateID.equalsIgnoreCase( "xxx" ) )
            {
            return null;
            }
        else
            {
            Log.fatal( "Unknown data entry state ID: %s", stateID );
            return null;
            }
        }

    @Override
    public FevEditingMessages handleStateEventTextChange( FevParseContext parseContext, FevDIDataEntryState dataEntryStateObject, FevStatefulText statefulText )
        {
        if ( dataEntryStateObject.getID().equalsIgnoreCase( "xxx" ) )
            {
            return FevEditingMessages.NO_MESSAGE;
            }
        else
            {
            // Unknown IDs return null here instead of NO_MESSAGE, so callers must allow for a null
            // result.
            Log.fatal( "Unknown data entry state ID: %s", dataEntryStateObject.getID() );
            return null;
            }
        }

    @Override
    public FevEditSpec getEditSpecFromLayoutableObject( FevParseContext parseContext, String stateID )
        {
        // An edit spec exists only for "xxx"; every other ID is logged and gets null.
        if ( stateID.equalsIgnoreCase( "xxx" ) )
            return new FevDescriptionEditSpec( true , 6 );
        else
            {
            Log.fatal( "Unknown data entry state ID: %s", stateID );
            return null;
            }
        }

    @Override
    public FevString getProxyFromLayoutableObject( FevParseContext parseContext, String proxyName )
        {
        // The match includes the tildes and ignores case, so "~ACCOUNTNAME~" also resolves to the
        // local account name.
        if ( proxyName.equalsIgnoreCase( "~accountName~" ) )
            {
            return FevLocalMain.getLocalMain().getAccountName().getName();
            }
        else
            return super.getProxyFromLayoutableObject( parseContext, proxyName );
        }
        
    /**
     * Holds the single message the constructor looks up; its layout name must equal what
     * getMessageLayoutID returns.
     */
    private static final String MESSAGE_SCRIPT =
            "^layout:OrganizationInfoOperationsMessages^" +
                "^view:messages^" +
                    "^message:bank reconciliation operation name:BANK RECONCILIATION^" +
            "^/view^" +
        "^/layout^";

    public static FevString getStaticMessageScript()
        {
        return new FevString( MESSAGE_SCRIPT);
        }
    public static String getMessageLayoutID()
        {
        // Must stay equal to the layout name declared at the start of MESSAGE_SCRIPT, or the
        // constructor's title lookup cannot find its message.
        return "OrganizationInfoOperationsMessages";
        }


    /**
     * The three inner groups hold separate help texts for free mode, the collapsed button and the
     * expanded screen; this class does not decide which of them is shown.
     */
    public static String MEMO_SCRIPT_OPERATION_ORGANIZATION_INFO_CONTEXT_HELP =

            "^layout:OperationOrganizationInfoContextHelpMemo^" +

                "^view:memo^" +
                    "^group:body:indent;3:backgroundColor;transparent^" +

                        "\n\n\n" +
                        "^group:helpMemoFreeModeGroup^" +
                            "\n" +
                            "This operation allows you to do reconciliations on G/L accounts. " +
                            "\n\n" +
                        "^/group^" +

                        "^group:collapsedGroup^" +
                            "This button displays the 'bank reconciliation' operation. " +
                            "\n" +
                            "Clicking on this will bring up a screen where you can reconcile" +
                            "\n" +
                            "G/L accounts." +
                            "\n" +
                        "^/group^" +

                        "^group:expandedGroup^" +
                            "This is the screen where you can do bank reconciliations for G/L accounts." +
                            "\n" +
                        "^/group^" +

                    "^/group^" +
                "^/view^" +

            "^/layout^";
        

    public static FevString getStaticOperationOrganizationInfoContextHelp()
        {
        return new FevString( MEMO_SCRIPT_OPERATION_ORGANIZATION_INFO_CONTEXT_HELP);
        }

    @Override
    public String getHelpMemoID()
        {
        // Must equal the layout name at the start of the memo script above.
        return "OperationOrganizationInfoContextHelpMemo";
        }

    }
