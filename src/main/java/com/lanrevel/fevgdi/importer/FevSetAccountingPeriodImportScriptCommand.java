/*
 * Handles a script line whose first column names an accounting period, and moves the client
 * application to that period. loadFromTokens takes the text after the '>' as the upper-cased
 * period name. check looks that name up in the local fiscal calendar and records the period's
 * index on both this command and the parent script. execute then asks the robot to change periods
 * by name.
 */
package com.lanrevel.fevgdi.importer;

import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fevgdi.event.robot.FevRobot;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * An import script command that changes the period in the client application.
 */
public class FevSetAccountingPeriodImportScriptCommand extends FevImportScriptCommand {

  private FevString periodName;
  /**
   * Stays zero until check finds the period, so getPeriodIndex only means something after a
   * successful check.
   */
  private int periodIndex;
  
  public FevSetAccountingPeriodImportScriptCommand(FevImportScript parentImportScript, int lineNumber) {
    super(IMPORT_SCRIPT_COMMAND_HANDLE_SET_PERIOD, parentImportScript, lineNumber);
  }

  @Override
  public FevEditingMessages loadFromTokens(ArrayList<FevString> tokens) {
    // The period name is whatever follows the '>' in the first column
    FevString firstToken = tokens.get(0);
    // The factory builds this command only after finding a '>', so the index is not -1 here; for
    // example "PERIOD>jan" yields the name "JAN".
    int greaterThanIndex = firstToken.indexOf(FevChar.GREATER_THAN);
    FevString secondPart = firstToken.substring(greaterThanIndex + 1);
    this.periodName = secondPart.toUpperCase();
    return FevEditingMessages.NO_MESSAGE;
  }
  
  public FevString getPeriodName() {
    return this.periodName;
  }
  
  public int getPeriodIndex() {
    return this.periodIndex;
  }
  
  @Override
  public FevEditingMessages check() {
    FevEditingMessages editingMessages = new FevEditingMessages();
    // When the calendar reports the name as available, the invalidPeriod message is returned and
    // neither index is set.
    if (FevLocalMain.getLocalMain().returnFiscalCalendar().isPeriodNameAvailable(this.periodName)) {
      return updateEditingMessages(editingMessages, "invalidPeriod");
    }
    FevAccountingPeriodRef periodRef = FevLocalMain.getLocalMain().returnFiscalCalendar().getPeriodRefByPeriodName(this.periodName);
    this.periodIndex = periodRef.getPeriodIndex();
    // This side effect means check changes the parent script's state as well as validating.
    this.getParentImportScript().setCurrentPeriodIndex(this.periodIndex);
    return FevEditingMessages.NO_MESSAGE;
  }
  
  @Override
  public FevEditingMessages execute(FevRobot robot) throws FevImportScriptExecutionException {
    Log.logIfImporterDebugOn("Executing change period command: %s", this.periodName);
    robot.changePeriods(this.periodName, false);
    Log.logIfImporterDebugOn("Returned from robot.changePeriods");
    return (FevEditingMessages.NO_MESSAGE);
  }
  
  @Override
  public FevString getProxyFromLayoutableObject(FevParseContext parseContext, 
      String proxyName) {
    
    // Supplies the name for the invalidPeriod message; other proxies such as ~lineNumber~ fall
    // through to the base class.
    if (proxyName.equalsIgnoreCase("~periodName~")) {
      return this.periodName;
    } else {
      return super.getProxyFromLayoutableObject(parseContext, proxyName);
    }
  }
}
