/*
 * Represents one form procedure as a row of FevFormProceduresList, in the same way the field
 * procedure item serves its list. It reports whether its procedure statement is implemented and
 * lays out that statement as the subordinate named in its script. The ~form procedure event~ proxy
 * returns the procedure's text description, while the field procedure item returns the label, and
 * every other proxy is passed to FevLayoutAdapter.
 */
package com.lanrevel.fevgdi.formpanel.masterFormBack;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevatomic.fevexpression.FevFormProcedureField;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevFormProcedureListItem extends FevLayoutAdapter {
    /**
     * Protected, so subclasses can reach the form procedure directly.
     */
    protected FevFormProcedureField formProcedureField;
    private FevFormProceduresList formProceduresList;

    public FevFormProcedureListItem(FevFormProceduresList formProceduresList,
            FevFormProcedureField formProcedureField) {
        this.formProceduresList = formProceduresList;
        this.formProcedureField = formProcedureField;
    }

    public FevFormProcedureField getFormProcedureField() {
        return formProcedureField;
    }

    public FevProcedureStatement getProcedureStatement() {
        return formProcedureField.getProcedureStatement();
    }

    public boolean isImplemented() {
        // Reaches the statement through formProcedureField directly, which gives the same result
        // as getProcedureStatement().isImplemented().
        return formProcedureField.getProcedureStatement().isImplemented();
    }

    /**
     * The spaces before the subordinate tag are part of the script string that the layout parser
     * receives.
     */
    private static String LAYOUT_SCRIPT = "^layout:FormProcedureListItem^"
            + "^view:init^" +
            "    ^SubordinateLayout:formProcedureStatement^"
            +
            "^/view^"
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
            return formProcedureField.getTextDescription();
        }
        return super.getProxyFromLayoutableObject(parseContext, proxyName);
    }

    @Override
    public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID) {
        // formProcedureStatement, the only subordinate in LAYOUT_SCRIPT, is the ID passed to
        // checkID for comparison.
        checkID(subordinateID, "formProcedureStatement");
        formProcedureField.getProcedureStatement().addStateToLayout(layout);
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
