/*
 * Represents one row of the sub master form list, keeping the list field's label, the row's own
 * expanded flag, and a FevMasterFormBackLayout built once for the row's sub master form. Its
 * layout script nests that back layout, as the subordinate subMasterForm, inside an indented
 * group. layoutSubordinate adds the back layout's state there. pushStateIntoParseContext and
 * popStateFromParseContext bracket it by putting the sub master form on the parse context's master
 * form stack and popping it back off. The parent list reads isExpanded and isImplemented to choose
 * group visibility and fonts.
 */
package com.lanrevel.fevgdi.formpanel.masterFormBack;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevSubMasterFormListItem extends FevLayoutAdapter {

    //  -----------------------
    //  Instance Fields
    //  -----------------------
    protected FevMasterForm subMasterForm;
    /**
     * Shown as the row title through the parent's ~label~ proxy.
     */
    private FevString listFieldLabel;
    private FevSubMasterFormList subMasterFormList;
    /**
     * Created once in the constructor and reused on every layout pass, so its state persists
     * across relayouts of this row.
     */
    private FevMasterFormBackLayout masterFormBackLayout;
    /**
     * Java's default of false means a new row starts collapsed.
     */
    private boolean expanded;

    public FevSubMasterFormListItem(FevSubMasterFormList subMasterFormList, FevMasterForm subMasterForm, FevString listFieldLabel) {

        this.subMasterFormList = subMasterFormList;
        this.subMasterForm = subMasterForm;
        this.listFieldLabel = listFieldLabel;
        masterFormBackLayout = new FevMasterFormBackLayout(subMasterForm);
    }

    public FevString getLabel() {
        return listFieldLabel;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isImplemented() {
        // Delegates to the back layout; the parent bolds its titles when any row answers true.
        return masterFormBackLayout.isImplemented();
    }

    //  -----------------------
    //  Layout
    //  -----------------------
    private static String LAYOUT_SCRIPT = "^layout:SubMasterFormListItem^"
            + "^view:init^"
            + "^group:marginGroup:backgroundColor;transparent:suppressNewLine:indent;4^\n"
            + "^SubordinateLayout:subMasterForm:static:update parse context^"
            + "^/group^"
            + "^/view^"
            + "^/layout^";

    //  -----------------------
    //  Static Methods
    //  -----------------------
    public static FevString getStaticLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    @Override
    public FevString getLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    //  -----------------------
    //  Instance Methods : Cells
    //  -----------------------
    @Override
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
        // The item's script defines no proxies, so every proxy request is logged and answered with
        // null.
        Log.fatal("Unknown proxy name: %s", proxyName);
        return null;
    }

    //  -----------------------
    //  Instance Methods : Struct Requests
    //  -----------------------
    @Override
    public void pushStateIntoParseContext(String stateID, FevParseContext parseContext) {
        // Makes the row's sub master form the current one on the parse context's stack while its
        // subordinate layout is parsed.
        if (stateID.equalsIgnoreCase("subMasterForm"))
            parseContext.pushMasterForm(subMasterForm);
        else
            Log.fatal("Unknown state ID: %s", stateID);
    }

    @Override
    public void popStateFromParseContext(String stateID, FevParseContext parseContext) {
        // Counterpart of the push above for the same ID, returning the master form stack to its
        // previous mark.
        if (stateID.equalsIgnoreCase("subMasterForm"))
            parseContext.popMasterFormStackToPreviousMark();
        else
            Log.fatal("Unknown state ID: %s", stateID);
    }

    //  -----------------------
    //  Instance Methods : Subordinates
    //  -----------------------
    @Override
    public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID) {
        // Only the subMasterForm subordinate named in the script is accepted.
        checkID(subordinateID, "subMasterForm");
        masterFormBackLayout.addStateToLayout(layout);
        return FevEditingMessages.NO_MESSAGE;
    }

    //  -----------------------
    //  Instance Methods : Input Panel Container
    //  -----------------------
    public void setDisplayMode() {
    }

    //  -----------------------
    //  Instance Methods : Display
    //  -----------------------
    @Override
    public FevString toFevString() {
        // Returns the same fixed text for every row, independent of its label.
        return new FevString(" Procedure List Item");
    }

    @Override
    public String toString() {
        return (toFevString().toString());
    }

    public void cancel() {
        Log.fatal("Method cancel not implemented yet in class: com.lanrevel.fevgdi.book.direct.procedure.FevFormProcedurePaperSizeDisplayPage");
    }

    public boolean canSelectField(FevField field) {
        Log.fatal("Method canSelectField not implemented yet in class: com.lanrevel.fevgdi.book.direct.procedure.FevFormProcedurePaperSizeDisplayPage");
        return false;
    }

    public void draw(FevG2D g2D) {
    }

    public void layoutInputPanelContainer() {
        Log.fatal("Method layoutInputPanelContainer not implemented yet in class: com.lanrevel.fevgdi.book.direct.procedure.FevFormProcedurePaperSizeDisplayPage");
    }
}
