/*
 * Wraps one export field as an action that runs its export statement. execute places that single
 * statement in a new procedure, stores a fresh export specification on the execution context and
 * then hands the procedure to the clerical assignment. getExportSpecification reads the current
 * period and director code from the FevLocalMain singleton and builds a new object with a new
 * timestamp on every call.
 */
package com.lanrevel.fevgdi.action;

import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.fev.fevatomic.fevexpression.FevExportField;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.fevparser.statement.FevStatement;
import com.lanrevel.fevparser.statement.export.FevExportSpecification;
import com.lanrevel.fevparser.statement.export.FevExportStatement;
import com.lanrevel.text.FevString;

import java.util.ArrayList;

public class FevExportAction extends FevClerkedPanel {


  public static final FevString ACTION_PREFIX = new FevString("ACTION");
  public static final FevString ACTION_DESCRIPTION = new FevString("ACTION_DESCRIPTION");
  public static final FevString ACTION_PROCEDURE = new FevString("ACTION_PROCEDURE");


  private FevString exportDescription;

  private FevExportField exportField; 


  /**
   * The parent is handed to FevClerkedPanel, which makes this action a child of that panel.
   */
  public FevExportAction(FevClerkedPanel parentClerkedPanel, FevString exportDescription, FevExportField exportField){

    super(parentClerkedPanel); 

    this.exportDescription = exportDescription;

    this.exportField = exportField; 

  }//end FevExportAction

  public FevString getExportDescription(){

    return exportDescription; 

  }




  /**
   * The specification is stored on the context before executeProcedure, so the context carries the
   * same tag and export details while the procedure runs.
   */
  public void execute(FevExecutionContext executionContext, FevClericalAssignment assistant, FevString tag){

    //wrap the export statement in a procedure of its own.

    ArrayList<FevStatement> statementList = new ArrayList<FevStatement>();

    FevExportStatement exportStatement = exportField.getExportStatement(); 

    statementList.add(exportStatement); 

    // The procedure holds exactly one statement, the export statement taken from the export field.
    FevProcedureStatement procedureStatement = new FevProcedureStatement(null,statementList); 

   executionContext.setExportSpecification(getExportSpecification(tag)); 

   assistant.executeProcedure(procedureStatement, executionContext);

   
  }//end execute.



  /**
   * Each call creates a new FevTimestamp, so two calls with the same tag produce two separate
   * specification objects that differ only in their timestamps.
   */
  public FevExportSpecification getExportSpecification(FevString tag){

    // Reads global state, so a current period and director info must already be loaded before this
    // is called.
    FevString periodName = FevLocalMain.getLocalMain().getCurrentPeriodRef().getPeriodName(); 

    FevExportSpecification exportSpecifyIt = new FevExportSpecification(
        FevLocalMain.getLocalMain().getDirectorInfo().getDirectorCode(),
        periodName,
        exportField.getExportStatement().getExportName().getText(),
        new FevTimestamp(),
        tag,
        exportField.getExportStatement().getExportFormat()
    ); 


    return exportSpecifyIt; 

  }



}//end FevExportAction.
