/*
 * Represents one saved restore point as a collapsible row in the save/restore admin operation,
 * reading its name, description and creation time from the wrapped complex property on demand. The
 * layout shows an expand toggle and a summary line, and while expanded it also shows the
 * description and a restore action. Clicking the toggle to open a row first asks the parent to
 * contract its restore points and then flips this row's flag. Clicking restore sends an
 * installing-restore-point notification that carries this point's name. compareTo sorts restore
 * points by creation time in reverse order.
 */
package com.lanrevel.fevgdi.adminoperations.operations;

import com.lanrevel.database.common.request.notification.FevAssignmentNotificationInstallingRestorePoint;
import com.lanrevel.fev.editor.editspec.ancillary.FevMultiLineTextEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulAttributedText;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevproperties.FevInstancePersistentProperties;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevDateTimeFormat;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * Implements Comparable so that a list of restore points can be sorted by creation time.
 */
public class FevRestorePoint
extends FevLayoutAdapter
implements Comparable<FevRestorePoint>
    {
    /**
     * This single flag drives both the visibility of expandedGroup and the value of the expand
     * choice, so both stay in step.
     */
    private boolean expanded = false;
    private FevAdminOperationSaveRestore parentFilingDepartment;
    private FevComplexProperty restorePointInstanceProperty;


    /**
     * Only stores the references; the property is read each time a name, description or timestamp
     * is needed.
     */
    public FevRestorePoint( FevAdminOperationSaveRestore parentFilingDepartment, FevComplexProperty restorePointInstanceProperty )
        {
        this.parentFilingDepartment = parentFilingDepartment;
        this.restorePointInstanceProperty = restorePointInstanceProperty;
        }


    public void setExpanded( boolean expanded )
        {
        this.expanded = expanded;
        }


    public FevString getRestorePointName()
        {
        return FevInstancePersistentProperties.getInstanceNameFromProperty( restorePointInstanceProperty );
        }

    private FevString getRestorePointDescription()
        {
        return FevInstancePersistentProperties.getInstanceDescriptionTextFromProperty( restorePointInstanceProperty );
        }


    private FevTimestamp getRestorePointTimestamp()
        {
        return FevInstancePersistentProperties.getCreationDateTimeFromProperty( restorePointInstanceProperty );
        }
        
    public int compareTo( FevRestorePoint compareeRestorePoint )
        {
        // The operands are swapped from the usual this-versus-other order, so the sort is the
        // reverse of FevTimestamp's own order: if the comparee's timestamp is greater, the result
        // is positive and this point sorts after it.
        return compareeRestorePoint.getRestorePointTimestamp().compareTo( getRestorePointTimestamp() );
        }


    /**
     * The expand choice lists two arrow glyphs; the choice value of 0 or 1 from
     * getChoiceValueFromLayoutableObject picks between them. The restore choice has a single
     * label, so its value is always 0.
     */
    private static String layoutScript =
            "^layout:RestorePoint^" +

                "^view:init^" +

                    "^group:marginGroup:indent;10^" +

                        "^choice:expand:\u25BA;\u25BC^" +
                        " ~restore point summary~ " +
                        "^group:expandedGroup^" +
                            "~restore point description~ " +
                            " " + "\n" +

                            "^choice:restoreToRestorePoint:RESTORE YOUR SYSTEM TO THIS RESTORE POINT^" +
                        "^/group^" +

                    "^/group^" +
                "^/view^" +

            "^/layout^";


    public static FevString getStaticLayoutScript()
        {
        return new FevString( layoutScript);
        }

    @Override
    public FevString getLayoutScript()
        {
        return new FevString( layoutScript);
        }


    @Override
    public boolean getGroupVisibilityFromLayoutableObject( FevParseContext parseContext, String groupID )
        {
        if ( groupID.equalsIgnoreCase( "marginGroup" ) )
            {
            return true;
            }
        // The first branch returns, so this check is only reached for IDs other than marginGroup.
        if ( groupID.equalsIgnoreCase( "expandedGroup" ) )
            {
            return expanded;
            }
        else
            return super.getGroupVisibilityFromLayoutableObject( parseContext, groupID );
        }

    @Override
    public int getChoiceValueFromLayoutableObject( FevParseContext parseContext, String stateID )
        {
        if ( stateID.equalsIgnoreCase( "expand" ) )
            return expanded ? 1 : 0;
        else if ( stateID.equalsIgnoreCase( "restoreToRestorePoint" ) )
            return 0;

        else
            {
            Log.fatal( "Unknown state Id for choice: %s", stateID );
            // -1 matches neither listed alternative and only marks an ID this class does not
            // handle.
            return -1;
            }
        }

    @Override
    public FevEditingMessages handleStateEventChoiceClick( FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint )
        {
        if ( choiceStateObject.getID().equalsIgnoreCase( "expand" ) )
            {
            // Contraction runs only when opening, and before the flip. Since expanded was false,
            // the flip still sets it to true even if the parent's contraction also resets this
            // row.
            if ( ! expanded )
                parentFilingDepartment.contractRestorePoints();
            expanded = ! expanded;
            }
        else if ( choiceStateObject.getID().equalsIgnoreCase( "restoreToRestorePoint" ) )
            {
            // The notification is built from the restore point name alone, so that name is what
            // the receiver is given.
            FevAssignmentNotificationInstallingRestorePoint assignmentNotificationInstallingNewDatabase
                        = new FevAssignmentNotificationInstallingRestorePoint( getRestorePointName() );
            FevLocalMain.getLocalMain().getLocalManagementProcess().sendAssignmentNotification( assignmentNotificationInstallingNewDatabase );
            }
        else
            {
            Log.fatal( "Unknown state Id for choice: %s", choiceStateObject.getID() );
            }
        // Every branch, including an unknown ID, reports NO_MESSAGE.
        return FevEditingMessages.NO_MESSAGE;
        }


    @Override
    public FevString getProxyFromLayoutableObject( FevParseContext parseContext, String proxyName )
        {
        if ( proxyName.equalsIgnoreCase( "~restore point summary~" ) )
            {
            // Proxies inside the summary message are resolved back through this method, so the
            // name and timestamp proxies produce text of the form "<name> Created <timestamp> ".
            return FevLayoutScriptManager.getMessageTextWithProxiesReplaced( getMessageLayoutID(), "summary", this );
            }
        else if ( proxyName.equalsIgnoreCase( "~restore point name~" ) )
            {
            return getRestorePointName();
            }
        else if ( proxyName.equalsIgnoreCase( "~restore point timestamp~" ) )
            {
            return FevDateTimeFormat.getReportFileDateTimeString( getRestorePointTimestamp() );
            }
        else if ( proxyName.equalsIgnoreCase( "~restore point description~" ) )
            {
            FevString restorePointDescription = getRestorePointDescription();
            // The width and height of the parent's description size set the wrap bounds.
            FevMultiLineTextEditSpec editSpec
                            = new FevMultiLineTextEditSpec( FevAdminOperationSaveRestore.RESTORE_POINT_DESCRIPTION_SIZE.getWidth(),
                            FevAdminOperationSaveRestore.RESTORE_POINT_DESCRIPTION_SIZE.getHeight(),
                            false );
            // Wrapping the description in a stateful text with the default font splits it into
            // display lines.
            FevStatefulAttributedText multiLineStatefulText
                            = new FevStatefulAttributedText( restorePointDescription, FevFont.getDefaultFont(), 0, editSpec, 0 );
            ArrayList<FevString> textLines = multiLineStatefulText.getTextLines();

            FevStringBuilder textBuilder = new FevStringBuilder();
            // A newline follows every line, the last one included, so a description that wraps to
            // three lines yields three newline-terminated lines.
            for ( FevString textLine : textLines )
                {
                textBuilder.append( textLine );
                textBuilder.append( FevChar.NL );
                }
            return textBuilder.toFevString();
            }
        else
            return super.getProxyFromLayoutableObject( parseContext, proxyName );
        }

    /**
     * The summary message uses the name and timestamp proxies, which getProxyFromLayoutableObject
     * fills in.
     */
    private static final String MESSAGE_SCRIPT =
            "^layout:RestorePointMessages^" +
                "^view:messages^" +
                    "^message:summary:~restore point name~ " +
                         "Created " +
                        "~restore point timestamp~ ^" +
                "^/view^" +
            "^/layout^";

    public static FevString getStaticMessageScript()
        {
        return new FevString( MESSAGE_SCRIPT);
        }


    public static String getMessageLayoutID()
        {
        // Must equal the layout name declared at the start of MESSAGE_SCRIPT, because the summary
        // lookup uses this ID.
        return "RestorePointMessages";
        }

    }  // end class FevRestorePoint
