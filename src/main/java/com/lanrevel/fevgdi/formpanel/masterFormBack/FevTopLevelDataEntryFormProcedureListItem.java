/*
 * Wraps one form procedure field as a row of a FevTopLevelDataEntryFormProceduresList. Its layout
 * indents the field's procedure statement by four spaces and lays it out as a subordinate. The
 * constructor calls forbidChanges on that statement, so this runs once per item, before any
 * layout. During layout the engine asks layoutSubordinate for formProcedureStatement, which adds
 * the statement's own state to the layout. getProxyFromLayoutableObject answers the ~form
 * procedure event~ proxy with the field's text description.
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

public class FevTopLevelDataEntryFormProcedureListItem extends FevLayoutAdapter {

    //  -----------------------
    //  Instance Fields
    //  -----------------------
    protected FevFormProcedureField formProcedureField;
    /**
     * The parent list that holds this row, set once in the constructor.
     */
    private FevTopLevelDataEntryFormProceduresList formProceduresList;

    public FevTopLevelDataEntryFormProcedureListItem(FevTopLevelDataEntryFormProceduresList formProceduresList, FevFormProcedureField formProcedureField) {

        this.formProceduresList = formProceduresList;
        this.formProcedureField = formProcedureField;
        // Reaches the statement through getProcedureStatement, so the statement the field holds at
        // construction time is the one marked.
        getProcedureStatement().forbidChanges();
    }

    public FevFormProcedureField getFormProcedureField() {
        return formProcedureField;
    }

    /**
     * Not cached: each call asks formProcedureField for its statement again.
     */
    public FevProcedureStatement getProcedureStatement() {
        return formProcedureField.getProcedureStatement();
    }

    //  -----------------------
    //  Layout
    //  -----------------------
    private static String LAYOUT_SCRIPT = "^layout:FevTopLevelDataEntryFormProcedureListItem^"
            + "^view:init^"
            + "    "
            + "^SubordinateLayout:formProcedureStatement^"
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
    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName)
    {
        // checkID compares the requested name with the one proxy this item answers before the
        // description is read.
        checkID(proxyName, "~form procedure event~");
        return formProcedureField.getTextDescription();
    }

    //  -----------------------
    //  Instance Methods : Subordinates
    //  -----------------------
    @Override
    public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID) {
        checkID(subordinateID, "formProcedureStatement");
        // Lays out the same statement the constructor called forbidChanges on, fetched fresh from
        // the field.
        formProcedureField.getProcedureStatement().addStateToLayout(layout);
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
        // Returns the same fixed text for every item, independent of its procedure field.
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
