/*
 * Represents one field procedure as a row of FevFieldProcedureList. It holds the owning list and
 * the field procedure, and it takes its implemented state from the procedure statement. Its layout
 * script embeds that statement's own layout as a subordinate. The ~form procedure event~ proxy
 * returns the procedure's label, and every other proxy is passed to FevLayoutAdapter.
 */
package com.lanrevel.fevgdi.formpanel.masterFormBack;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevatomic.fevexpression.FevFieldProcedureField;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevFieldProcedureListItem extends FevLayoutAdapter {
    protected FevFieldProcedureList fieldProcedureList;
    private FevFieldProcedureField fieldProcedureField;

    public FevFieldProcedureListItem(FevFieldProcedureList fieldProcedureList,
            FevFieldProcedureField fieldProcedureField) {
        this.fieldProcedureList = fieldProcedureList;
        this.fieldProcedureField = fieldProcedureField;
    }

    public FevFieldProcedureField getFieldProcedureField() {
        return fieldProcedureField;
    }

    public FevProcedureStatement getProcedureStatement() {
        return fieldProcedureField.getProcedureStatement();
    }

    /**
     * The list reads this to choose the row's bold font and to decide whether any procedure is
     * implemented.
     */
    public boolean isImplemented() {
        return getProcedureStatement().isImplemented();
    }

    /**
     * Contains nothing except the subordinate slot, so everything the row shows comes from the
     * procedure statement's layout.
     */
    private static String LAYOUT_SCRIPT =
            "^layout:FieldProcedureListItem^" + "^view:init^" + "^SubordinateLayout:fieldProcedureStatement^" + "^/view^"
                    + "^/layout^";

    public static FevString getStaticLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    @Override
    public FevString getLayoutScript() {
        return new FevString(LAYOUT_SCRIPT);
    }

    @Override
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
        if (proxyName.equalsIgnoreCase("~form procedure event~")) {
            return fieldProcedureField.getLabel();
        }
        return super.getProxyFromLayoutableObject(parseContext, proxyName);
    }

    @Override
    public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID) {
        // fieldProcedureStatement, the only subordinate in LAYOUT_SCRIPT, is the ID passed to
        // checkID for comparison.
        checkID(subordinateID, "fieldProcedureStatement");
        fieldProcedureField.getProcedureStatement().addStateToLayout(layout);
        return FevEditingMessages.NO_MESSAGE;
    }

    public void setDisplayMode() {
    }

    /**
     * Returns fixed text that is the same for every item, whatever its procedure.
     */
    @Override
    public FevString toFevString() {
        return new FevString(" Procedure List Item");
    }

    @Override
    public String toString() {
        return toFevString().toString();
    }

    public void cancel() {
        Log.fatal("Method cancel not implemented yet in class: "
                + "com.lanrevel.fevgdi.book.direct.procedure.FevFormProcedurePaperSizeDisplayPage");

    }

    public boolean canSelectField(FevField field) {
        Log.fatal("Method canSelectField not implemented yet in class: "
                + "com.lanrevel.fevgdi.book.direct.procedure.FevFormProcedurePaperSizeDisplayPage");
        return false;
    }

    public void layoutInputPanelContainer() {
        Log.fatal("Method layoutInputPanelContainer not implemented yet in class: "
                + "com.lanrevel.fevgdi.book.direct.procedure.FevFormProcedurePaperSizeDisplayPage");

    }

    public void draw(FevG2D g2D) {
    }

}
