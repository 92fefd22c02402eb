/*
 * Represents one field row of FevFieldList, holding that row's expansion state and a
 * FevFieldProcedureList built from the same field. The parent list toggles and reads the expansion
 * state, asks isImplemented to pick fonts, and calls addStateToLayout when laying out the row.
 * This item's script names one subordinate layout, fieldProcedureList, which layoutSubordinate
 * fills from the procedure list, so whether the row counts as implemented comes entirely from that
 * procedure list.
 */
package com.lanrevel.fevgdi.formpanel.masterFormBack;

import com.lanrevel.fev.FevField;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevFieldListItem extends FevLayoutAdapter
{
    protected FevField field;
    private FevFieldList fieldList;
    /**
     * Created in the constructor from the same field, so each row owns its own procedure list.
     */
    private FevFieldProcedureList fieldProcedureList;

    /**
     * Starts false, so a row's fieldProcedureListGroup stays hidden until its choice is clicked.
     */
    private boolean expanded = false;


    public FevFieldListItem(FevFieldList fieldList, FevField field)
    {
        this.fieldList = fieldList;
        this.field = field;
        fieldProcedureList = new FevFieldProcedureList(field);
    }
    public FevField getField()
    {
       return field;
    }
    public boolean isExpanded()
    {
        return expanded;
    }
    public void toggleExpanded()
    {
        expanded = !expanded;
    }
    public void setExpanded(boolean expanded)
    {
        this.expanded = expanded;
    }

    public boolean isImplemented()
    {
        return fieldProcedureList.isImplemented();
    }

    /**
     * The one SubordinateLayout tag here leads the layout engine to call layoutSubordinate with
     * "fieldProcedureList".
     */
    private static String LAYOUT_SCRIPT = "^layout:FieldListItem^^view:init^^SubordinateLayout:fieldProcedureList^^/view^^/layout^";

    public static FevString getStaticLayoutScript()
    {
        return new FevString(LAYOUT_SCRIPT);
    }
   public FevString getLayoutScript()
    {
        return new FevString(LAYOUT_SCRIPT);
    }

    public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName)
    {
        return super.getProxyFromLayoutableObject(parseContext, proxyName);
    }
    /**
     * The ID must match the subordinate named in LAYOUT_SCRIPT; the procedure list then adds its
     * own state to the same layout.
     */
    public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID)
    {
        checkID(subordinateID, "fieldProcedureList");
        fieldProcedureList.addStateToLayout(layout);
        return FevEditingMessages.NO_MESSAGE;

    }


public void setDisplayMode()
    {
    }

    /**
     * Fixed text that does not include the field's label.
     */
    public FevString toFevString()
    {
        return new FevString(" Procedure List Item");
    }

    @Override
    public String toString()
    {
        return toFevString().toString();
    }

    public void layoutInputPanelContainer()
    {
        Log.fatal("Method layoutInputPanelContainer not implemented yet in class: com.lanrevel.fevgdi.book.direct.procedure.FevFormProcedurePaperSizeDisplayPage");
    }

    public boolean canSelectField(FevField field)
    {
        Log.fatal("Method canSelectField not implemented yet in class: com.lanrevel.fevgdi.book.direct.procedure.FevFormProcedurePaperSizeDisplayPage");
        return false;
    }

    public void cancel()
    {
        Log.fatal("Method cancel not implemented yet in class: com.lanrevel.fevgdi.book.direct.procedure.FevFormProcedurePaperSizeDisplayPage");
    }

    public void draw(FevG2D g2D)
    {
        ;
    }


}
