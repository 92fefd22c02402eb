/*
 * Holds one report column's placement, type, detail level, two unit-value format specs, field
 * expression, units and font. After construction no setter changes it. The one way to get a
 * different column format spec is getCopyWithUpdatedColumnUnitValueTextBlockTermReportFormatSpec.
 * That method copies all fields into a new instance and replaces only that spec on the copy,
 * leaving the original untouched. Copies share the same referenced objects rather than duplicating
 * them. The form type of the field being totalled comes from the field expression's master form
 * field path, so that call needs a non-null field expression.
 */
package com.lanrevel.fevparser.expression.primitive.textblock;

import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevUnitValueTextBlockTermReportFormatSpec;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;

public class FevColumnTextBlockTermInfo extends FevObject {

    private int columnIndex;
    private int columnType;
    private int detailLevel;
    private int columnPosition;
    private int columnWidth;
    /**
     * Exposed through getUnitValueTextBlockTermReportFormatSpec and never replaced after
     * construction.
     */
    private FevUnitValueTextBlockTermReportFormatSpec unitValueTextBlockTermReportFormatSpec;
    /**
     * The one field the update-copy method replaces; other fields keep their original values.
     */
    private FevUnitValueTextBlockTermReportFormatSpec columnUnitValueTextBlockTermReportFormatSpec;
    private FevFieldExpression fieldExpression;
    private FevUnit columnUnit;
    private FevUnit columnTotalUnit;
    private FevFont columnFont;
    
    /**
     * The constructor order differs from the field order: the column spec is sixth, the field
     * expression seventh and the other spec eighth. Both specs share one type, so swapping them
     * still compiles.
     */
    public FevColumnTextBlockTermInfo(  int columnIndex, 
                                        int columnType,
                                        int detailLevel,
                                        int columnPosition, 
                                        int columnWidth,
                                        FevUnitValueTextBlockTermReportFormatSpec columnUnitValueTextBlockTermReportFormatSpec,
                                        FevFieldExpression fieldExpression,
                                        FevUnitValueTextBlockTermReportFormatSpec unitValueTextBlockTermReportFormatSpec,
                                        FevUnit columnUnit,
                                        FevUnit columnTotalUnit,
                                        FevFont columnFont) {
        this.columnIndex = columnIndex;
        this.columnType = columnType;
        this.detailLevel = detailLevel;
        this.columnPosition = columnPosition;
        this.columnWidth = columnWidth;

        this.columnUnitValueTextBlockTermReportFormatSpec = columnUnitValueTextBlockTermReportFormatSpec;

        this.fieldExpression = fieldExpression;
        this.unitValueTextBlockTermReportFormatSpec = unitValueTextBlockTermReportFormatSpec;
        this.columnUnit = columnUnit;
        this.columnTotalUnit = columnTotalUnit;
        this.columnFont = columnFont;
    }


    public int getColumnIndex() {
        return columnIndex;
    }


    public int getColumnPosition() {
        return columnPosition;
    }


    public int getColumnWidth() {
        return columnWidth;
    }

    public FevString getFormTypeOfContextFormOfFieldBeingTotalled() {
        // Dereferences fieldExpression with no null check, so it needs a column built with a field
        // expression.
        return fieldExpression.getMasterFormFieldPath().getStartingFormTypeOfPath();
    }


    public FevColumnTextBlockTermInfo getCopyWithUpdatedColumnUnitValueTextBlockTermReportFormatSpec(FevUnitValueTextBlockTermReportFormatSpec columnUnitValueTextBlockTermReportFormatSpec) {
        // The assignment goes straight to the private field of the new instance, so this object's
        // spec stays as it was.
        FevColumnTextBlockTermInfo copy = this.copy();
        copy.columnUnitValueTextBlockTermReportFormatSpec = columnUnitValueTextBlockTermReportFormatSpec;
        return copy;
    }

    
    public FevColumnTextBlockTermInfo copy() {
        // Passes the arguments in constructor order, not field order. References to the specs,
        // field expression, units and font are shared with the original.
        return new FevColumnTextBlockTermInfo(columnIndex, 
                                              columnType,
                                              detailLevel,
                                              columnPosition, 
                                              columnWidth,
                                              columnUnitValueTextBlockTermReportFormatSpec,
                                              fieldExpression,
                                              unitValueTextBlockTermReportFormatSpec,
                                              columnUnit,
                                              columnTotalUnit,
                                              columnFont);
    }
    

    public FevUnitValueTextBlockTermReportFormatSpec getColumnUnitValueTextBlockTermReportFormatSpec() {
        return columnUnitValueTextBlockTermReportFormatSpec;
    }


    public FevFieldExpression getFieldExpression() {
        return fieldExpression;
    }


    public FevUnitValueTextBlockTermReportFormatSpec getUnitValueTextBlockTermReportFormatSpec() {
        return unitValueTextBlockTermReportFormatSpec;
    }


    public FevUnit getColumnTotalUnit() {
        return columnTotalUnit;
    }


    public FevUnit getColumnUnit() {
        return columnUnit;
    }


    public int getColumnType() {
        return columnType;
    }

 
    public FevFont getColumnFont() {
        return columnFont;
    }
}
