package com.lanrevel.fevgdi.importer;

/**
 * Thrown when there is an error executing a command in {@link FevImportScript}.
 */
public class FevImportScriptExecutionException extends Exception {

  /**
   * This holds only the failing command's ID. The exception carries no message text or cause.
   */
  private int importerScriptMessageCommand;
 
  public FevImportScriptExecutionException(int importerScriptMessageCommand) {
    this.importerScriptMessageCommand = importerScriptMessageCommand;
  }
  
  /**
   * The ID for the command that failed
   */
  public int getImporterScriptMessageCommand() {
    return (this.importerScriptMessageCommand);
  }
}
