package com.lanrevel.report.block;

import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fev.fevatomic.quantity.value.FevArithmeticException;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
* FevColumnValues is an array of columnValues for each column in a report.
* This array is used to support top-level sums (as well as for columns with user entered 
* values).
*/
public class FevColumnValues extends FevObject{
    /**
     * Outer index is the column and inner index is the report level, where 0 is the top level and
     * numberLevels-1 is the deepest. A column built with a null unit holds a null entry here
     * instead of a list.
     */
    private ArrayList<ArrayList<FevUnitValue>> columnValues;
    private FevUnit[] columnUnits;
    private FevUnit[] columnTotalUnits;
    
    private FevExecutionContext executionContext;
    private int numberLevels;

    /** creates a zero total for every level of every column; columns without a unit get no totals.
    */  
    public FevColumnValues(FevExecutionContext executionContext, 
        FevUnit[] columnUnits,
        FevUnit[] columnTotalUnits,
        int numberLevels){
    
        this.executionContext = executionContext;
        this.numberLevels = numberLevels;

        this.columnUnits = columnUnits;
        this.columnTotalUnits = columnTotalUnits;
    
        columnValues = new ArrayList<ArrayList<FevUnitValue>>();
    
        // initialize the values 
        for(int columnIndex=0; columnIndex<columnUnits.length; columnIndex++){

            FevUnit columnUnit = columnUnits[columnIndex];
            // This is read before the null-unit check, so columnTotalUnits needs an entry for
            // every index of columnUnits, even for columns that have no unit.
            FevUnit columnTotalUnit = columnTotalUnits[columnIndex];
            if(columnUnit == null){
                // The null placeholder keeps the list index equal to the column index, which
                // getColumnTotal and addColumnUnitValue rely on.
                columnValues.add(null);
                continue;
            }
            else{
                columnValues.add(new ArrayList<FevUnitValue>());
            }

            // get the column values for the columnIndex'th column
            ArrayList<FevUnitValue> columnValuesForIndex = columnValues.get(columnIndex);
    
            // create totals for each level of the report
            // for the enclosing levels, use the columnTotalUnit;
            // for the deepest level, use the columnUnit.
            // (if the value is user entered, we must put in correct units when we add a value in) 
            for(int level=0; level<numberLevels; level++){
                // For example, numberLevels=3 gives levels 0 and 1 in columnTotalUnit and level 2
                // in columnUnit. With numberLevels=0 the column gets an empty list.
                if(level != numberLevels-1)
                    columnValuesForIndex.add(new FevUnitValue(FevValue.VALUE_ZERO, columnTotalUnit));
                else  // setup the deepest level total with the "normal" column unit
                    columnValuesForIndex.add(new FevUnitValue(FevValue.VALUE_ZERO, columnUnit));
            }
        }
    }
    
    /** adds a value to the totals of the column; unless the column is user-entered,
    * the unit dimension of the value must match the column's unit dimension.
    */ 
    public void addColumnUnitValue(int columnIndex, FevUnitValue unitValueToAddToColumn){
        int reportLevel = executionContext.getReportLevel();
        // Precondition: the column was built with a non-null unit; a unit-less column has neither
        // a list nor a unit to compare against.
        ArrayList<FevUnitValue> columnValuesForIndex = columnValues.get(columnIndex);
        FevUnit columnUnit = columnUnits[columnIndex];
        
        // check that the unit matches the dimension.
        if(unitValueToAddToColumn.getUnit().getUnitDimension() != columnUnit.getUnitDimension() 
        &&!columnUnit.isUserEnteredControl()){
            
            FevString totalDimensionName = FevUnit.getUnitDimensionName(unitValueToAddToColumn.getUnit().getUnitDimension());
            FevString columnDimensionName = FevUnit.getUnitDimensionName(columnUnit.getUnitDimension());
            
            Log.fatal("Attempt to add %s (with dimension %s) to value with unit: %s(%s)", 
                unitValueToAddToColumn, 
                totalDimensionName,
                columnUnit,
                columnDimensionName);
        }
        
        // adjust the columnValues of the current level and all enclosing levels..
        for(int levelIndex=reportLevel; levelIndex>= 0; levelIndex--){
            FevUnitValue columnUnitValue = columnValuesForIndex.get(levelIndex);
            
            try{
                // The result of plus is written back with set below; the old entry in the list is
                // replaced rather than kept.
                columnUnitValue = columnUnitValue.plus(unitValueToAddToColumn, executionContext);
                // if the column value is user entered, we must change the 
                // units in the value accordingly.
                if(columnUnitValue.getUnit().isUserEnteredControl()){
                    // Keeps the summed value but takes the unit of the value just added, so a
                    // user-entered total shows the units of its data.
                    columnUnitValue = new FevUnitValue(columnUnitValue.getValue(), unitValueToAddToColumn.getUnit());
                }
                columnValuesForIndex.set(levelIndex, columnUnitValue);
            }
            catch(FevArithmeticException e){
                Log.fatalProcedureExecutionErrorThrow("arithmetic exception");
            }
        }
    }

    /**
    *   return the total for a particular column at the current report level
    */
    public FevUnitValue getColumnTotal(int columnIndex){
        int reportLevel = executionContext.getReportLevel();
        // Returns only the current level's running total; the enclosing levels keep their own
        // totals.
        return columnValues.get(columnIndex).get(reportLevel);
    }

    /**
     * Resets the current level and all deeper levels, while enclosing levels keep their totals.
     * For example, reportLevel=1 with 3 levels zeroes levels 1 and 2 and leaves level 0 as it was.
     */
    public void zeroTotals(){

        for(int columnIndex=0; columnIndex<columnUnits.length; columnIndex++){
            FevUnit columnUnit = columnUnits[columnIndex];
            
            // if we have a user entered unit for the summary
            // then we have to use the total unit..
            if(columnUnit != null && columnUnit.isUserEnteredControl()){
                // Unlike the constructor, this resets every level of a user-entered column,
                // including the deepest, in the total unit.
                columnUnit = columnTotalUnits[columnIndex];
            }
 
            ArrayList<FevUnitValue> columnValuesForIndex = columnValues.get(columnIndex);
            // Columns without a unit have no totals to reset.
            if(columnValuesForIndex == null) continue;

            // zero the column values for the current report level and all deeper levels
            for(int level = executionContext.getReportLevel(); level<columnValuesForIndex.size(); level++){
                FevUnitValue zeroValue= new FevUnitValue(FevValue.VALUE_ZERO, columnUnit);
                columnValuesForIndex.set(level, zeroValue);
            }
        }
    }

    private FevUnit getUnitForCurrentLevel(){
        int reportLevel = executionContext.getReportLevel();

        return null;
    }
}
