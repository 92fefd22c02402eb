/*
 * Shows a panel inside an export stack that reports an export's name and start time and, once
 * production metadata has been set, its finish time and any issues. The panel's layout comes from
 * a script of markers: views, nested groups and ~name~ placeholders. The layout engine asks
 * getGroupVisibilityFromLayoutableObject whether each group shows, and asks
 * getProxyFromLayoutableObject for the text of each placeholder. Name and start time come from the
 * parent stack's export specification, while finish time and issues come from the metadata held in
 * this panel, so setExportProductionMetaData has to be called before the completed group can
 * appear.
 */
package com.lanrevel.fevgdi.exportstack;

import com.lanrevel.fevgdi.clerk.export.FevExportInfoPageClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.statement.export.FevExportProductionMetadata;
import com.lanrevel.fevparser.statement.export.FevExportSpecification;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevExportInfoPage extends FevLayoutClerkedPanel {

    /**
     * Null until set; whether it is null decides if the completed group is visible, and the finish
     * time and issue proxies read from it.
     */
    private FevExportProductionMetadata exportProductionMetaData;
    /**
     * The issues group is nested inside the completed group, so issues only ever appear together
     * with the finish time. Group names here must match the IDs handled in
     * getGroupVisibilityFromLayoutableObject, and each ~name~ must be handled by
     * getProxyFromLayoutableObject or by the superclass.
     */
    private static final String LAYOUT_SCRIPT =
            "^layout:ExportMetaData^" +
                    "^view:init^\n" +
                    "\n" +
                    "\n" +
                    "     EXPORT:          ~exportName~\n" +
                    "\n" +
                    "     EXPORT STARTED:  ~startTime~" +
                    "^group:completed^\n" +
                    "     EXPORT FINISHED: ~endTime~\n" +
                    "\n" +
                    "\n" +
                    "^group:issues^" +
                    "     There were the following issues with the export:  \n" +
                    "~exportIssues~\n" +
                    "\n" +
                    "\n" +
                    "^/group^" +
                    "^/group^" +
                    "\n" +
                    "^/view^" +
                    "^/layout^";

    /**
     * An empty messages view whose layout name matches the ID returned by getMessageLayoutID.
     */
    private static final String MESSAGE_SCRIPT =
            "^layout:ExportMetaDataMessages^" +
                    "^view:messages^" +
                    "^/view^" +
                    "^/layout^";

    public FevExportInfoPage(FevExportStack parent) {
        super(parent);
        setFevClerk(new FevExportInfoPageClerk(this));
        setOpaque(true);
        setBackgroundColor(FevColor.getExportBackgroundColor());
        FevDimension parentSize = parent.getSize();
        // Fits the page inside the parent below its header: the deltas are -8 across and minus the
        // header height plus 4 down, so a 20-pixel header gives -24.
        FevDimension size = parentSize.
                resize(-8, -parent.getHeaderHeight()-4);
        setSize(size);
        // Layout runs only after the size is set, so the script is laid out into the final panel
        // area; sub-panels are then made visible.
        doLayout();
        makeAllSubPanelsVisible();
    }

    public FevExportStack getParentExportStack() {
        FevClerkedPanel clerkedPanel = getFevGDIParent();
        // The constructor takes an FevExportStack parent, so any other parent type is reported as
        // fatal.
        if (!(clerkedPanel instanceof FevExportStack)) {
            Log.fatal("Expecting FevExportStack. Found: %s",
                    clerkedPanel.getClassName());
        }
        return (FevExportStack) clerkedPanel;
    }

    public FevExportSpecification getExportSpecification() {
        return getParentExportStack().getExportSpecification();
    }

    public FevExportProductionMetadata getExportProductionMetaData() {
        return exportProductionMetaData;
    }

    public void setExportProductionMetaData(
            FevExportProductionMetadata exportProductionMetaData) {
        this.exportProductionMetaData = exportProductionMetaData;
    }

    public static FevString getStaticLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    @Override
    public FevString getLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    @Override
    public boolean getGroupVisibilityFromLayoutableObject(
            FevParseContext parseContext, String groupID) {
        // Group IDs are compared without regard to case; any ID other than the two used in the
        // layout script is logged as fatal, and the method then falls through to false.
        if (groupID.equalsIgnoreCase("completed")) {
            return exportProductionMetaData != null;
        } else if (groupID.equalsIgnoreCase("issues")) {
            return exportProductionMetaData.getEditingMessages().hasMessages();
        } else {
            Log.fatal("Unknown groupID: %s", groupID);
        }

        return false;
    }

    @Override
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext,
                                                  String proxyName) {
        if (proxyName.equalsIgnoreCase("~exportName~")) {
            return getExportSpecification().getBaseExportName();
        } else if (proxyName.equalsIgnoreCase("~startTime~")) {
            return getExportSpecification().getDateTime();
        } else if (proxyName.equalsIgnoreCase("~endTime~")) {
            return getExportProductionMetaData().getEndTime().toFevString();
        } else if (proxyName.equalsIgnoreCase("~editingIssues~")) {
            FevEditingMessages editingMessages =
                    getExportProductionMetaData().getEditingMessages();
            return editingMessages.toFevString();
        } else if (proxyName.equalsIgnoreCase("~exportIssues~")) {
            FevEditingMessages editingMessages =
                    getExportProductionMetaData().getEditingMessages();
            ArrayList<FevString> messageStringList = editingMessages
                    .getMessageFevStringList(getExportSpecification(),
                            7);
            FevStringBuilder sb = new FevStringBuilder();
            for (int i = 0; i < messageStringList.size(); i++) {
                sb.append(messageStringList.get(i));
                sb.append(FevChar.NL);
            }
            return sb.toFevString();
        }

        // Any proxy not named above is resolved by the superclass.
        return super.getProxyFromLayoutableObject(parseContext, proxyName);
    }

    public static FevString getStaticMessageScript() {
        return new FevString(MESSAGE_SCRIPT);
    }

    public static String getMessageLayoutID() {
        return "ExportMetaDataMessages";
    }

}
