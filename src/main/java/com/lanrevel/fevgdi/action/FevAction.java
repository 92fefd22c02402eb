/*
 * Pairs a description with a procedure field and exposes the description to callers. The three
 * static FevString constants hold action key names that are shared with FevExportAction.
 */
package com.lanrevel.fevgdi.action;

import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.fev.fevatomic.fevexpression.FevProcedureField;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevAction extends FevObject {


  /**
   * FevExportAction declares the same three texts as separate constants, so changing one here does
   * not change the other.
   */
  public static final FevString ACTION_PREFIX = new FevString("ACTION");
  public static final FevString ACTION_DESCRIPTION = new FevString("ACTION_DESCRIPTION");
  public static final FevString ACTION_PROCEDURE = new FevString("ACTION_PROCEDURE");


  private FevString actionDescription;

  private FevProcedureField actionProcedureField; 


  /**
   * Both references are stored as given, with no copy and no null check.
   */
  public FevAction(FevString actionDescription, FevProcedureField actionProcedure){

    this.actionDescription = actionDescription;

    this.actionProcedureField = actionProcedure; 

  }//end FevAction

  public FevString getActionDescription(){

    return actionDescription; 

  }




  public void execute(FevExecutionContext executionContext, FevClericalAssignment assistant){

    Log.fatal("Not used."); 

  }//end execute.



}//end FevAction.
