package com.lanrevel.fevgdi.importer;

import com.lanrevel.fevgdi.event.robot.FevRobot;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessage;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.text.editingmessages.FevTextEditingMessage;
import com.lanrevel.text.tokenizers.FevStringTokenizer;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The fundamental type of import script command.
 */
public abstract class FevImportScriptCommand extends FevLayoutAdapter {

  
  // handles
  protected static final int IMPORT_SCRIPT_COMMAND_HANDLE_COMMAND = 50;
  /**
   * Each subclass passes one of these to the constructor, and the is...Command tests compare
   * against it, so the four values must stay distinct.
   */
  protected static final int IMPORT_SCRIPT_COMMAND_HANDLE_SET_PERIOD = 51;
  protected static final int IMPORT_SCRIPT_COMMAND_HANDLE_DEFINE_FIELDS = 52;
  protected static final int IMPORT_SCRIPT_COMMAND_HANDLE_DATA = 53;
  
  private int handle;
  private FevImportScript parentImportScript;
  private int lineNumber;
  
  // Each error message gets its own ID from this counter
  private static AtomicInteger errorMessageID = new AtomicInteger(0);
  

  /**
   * The layout name here must match getMessageLayoutID(). The period verb, FIELDS and DATA entries
   * define the script syntax that constructScriptCommandFromTokens accepts. So changing their text
   * changes which first columns parse.
   */
  private static final String MESSAGE_SCRIPT = ""
  + "^layout:importScriptCommandMessages^"
  + "^view:messages^"
  

  // Command verbs
  + "^message:commentCommandVerb:comment^"
  + "^message:confirmFilingsCommandVerb:confirmEachForm^"
  + "^message:showWorkCommandVerb:showWork^"
  + "^message:switchOn:on^"
  + "^message:switchOff:off^"
  + "^message:periodCommandFirstPart:PERIOD^"
  + "^message:commandFieldQualifier:FIELDS^"
  + "^message:commandDataQualifier:DATA^"
   
  // syntax
  + "^message:firstColumnMustHaveGreaterThan:Line ~lineNumber~ First column must have a '>' ^"
  + "^message:malformedLine:Line ~lineNumber~ First column is not formatted correctly.^"
  + "^message:invalidCommandVerb:Line ~lineNumber~ Unknown command. ~currentCommandVerb~^"
  + "^message:invalidSwitch:Line ~lineNumber~ The command ~currentCommandVerb~ requires 'on' or 'off' in the second column^"
  + "^message:invalidPeriod:Line ~lineNumber~ The period name \"~periodName~\" is not in the fiscal calendar.^"
  + "^message:periodMustBeDefinedForData:Line ~lineNumber~ Data cannot be entered until a period is defined.^"
  + "^message:periodsMustBeInOrder:The periods set in the script must be in earliest to latest order.^"
  + "^message:periodsCannotBeDuplicated:A period in the script can only be entered once.^"
  + "^message:defineFieldOutOfOrder:Line ~lineNumber~ The define field must be within a period.^"
  + "^message:defineFieldAfterData:Line ~lineNumber~ The define field must be ahead of all data commands in the period.^"
  + "^message:dataFieldAfterDefine:Line ~lineNumber~ The data command must be after all define field commands in the period.^"
  
  // script structure
  + "^message:systemFormName:Line ~lineNumber~ Forms of type \"~formName~\" cannot be imported.^"
  + "^message:invalidFormName:Line ~lineNumber~ The form name \"~formName~\" is not a valid form name.^"
  + "^message:invalidListFieldLabel:Line ~lineNumber~ The list field label \"~listFieldLabel~\" is not a valid field label.^"
  + "^message:listFieldLabelNotAListField:Line ~lineNumber~ The list field label \"~listFieldLabel~\" is not the label of a list field.^"
  + "^message:notAField:Line ~lineNumber~ The field label \"~currentFieldLabel~\" is not a valid field label in the form \"~formName~\".^"
  + "^message:inappropriateField:Line ~lineNumber~ The field labelled \"~currentFieldLabel~\" in the form \"~formName~\" cannot be imported.^"
  + "^message:noDataEntryField:Line ~lineNumber~ The field labelled \"~currentFieldLabel~\" in the form \"~formName~\"\n cannot be imported as it does not allow data entry.^"
  + "^message:hiddenField:Line ~lineNumber~ The field labelled \"~currentFieldLabel~\" in the form \"~formName~\"\n cannot be imported as it is hidden.^"
  + "^message:voidedField:Line ~lineNumber~ The field labelled \"~currentFieldLabel~\" in the form \"~formName~\"\n cannot be imported as it is voided.^"
  
  // field definitions
  + "^message:requiredField:Line ~lineNumber~ The field labelled \"~currentFieldLabel~\" in the form \"~formName~\" \n"
  + "         is required but not in import data.^"
  + "^message:requiredDataMissing:Line ~lineNumber~ The field labelled \"~currentFieldLabel~\" in the form \"~formName~\" \n"
  + "         is required but the data is missing.^"
  
  // data command
  + "^message:noFieldsDefinition:Line ~lineNumber~ There is no fields definition for this data.^"
  + "^message:wrongNumberDataColumns:Line ~lineNumber~ The data has the wrong number of columns.^"
  + "^message:invalidCharacter:Line ~lineNumber~ There is an invalid char (~invalidChar~) in the data.^"
  + "^message:invalidFieldData:Line ~lineNumber~ The data for field \"~currentFieldLabel~\" is invalid for import.^"
  + "^message:invalidFormReference:Line ~lineNumber~ The reference field \"~currentFieldLabel~\" in form \"~formName~\" \n"
  + "        is pointing to a non-existent form (~formCode~).^"
  + "^message:invalidChoice:Line ~lineNumber~ The choice for " 
  + " field \"~currentFieldLabel~\" in form \"~formName~\" \n"
  + "        is invalid.^"
  + "^message:invalidCodeEntityReference:Line ~lineNumber~ The form code field \"~currentFieldLabel~\" in form \"~formName~\" \n"
  + "        is not valid.^"
  + "^message:invalidEntityCodeReference:Line ~lineNumber~ The code field \"~currentFieldLabel~\" in form \"~formName~\" \n"
  + "        has an invalid entity reference.^"
  + "^message:formCodeExists:Line ~lineNumber~ The form code \"~formCode~\" in form \"~formName~\" duplicates an already filed form.^"
  
  + "^message:fieldRefusesFocus:Line ~lineNumber~ The field labelled \"~currentFieldLabel~\" in the form \"~formName~\" data entry has been turned off.^"
  
  + "^/view^"
  + "^/layout^";

  /**
   * The handle is fixed here and decides which is...Command test returns true.
   */
  public FevImportScriptCommand(int handle, FevImportScript parentImportScript, int lineNumber) {
    this.parentImportScript = parentImportScript;
    this.lineNumber = lineNumber;
    this.handle = handle;
  }
  
  public FevImportScript getParentImportScript() {
    return parentImportScript;
  }
  
  public int getLineNumber() {
    return lineNumber;
  }
  
  /**
   * Subclasses should load themselves from the tokens passed in.
   * 
   * @param tokens the tokens (phrases) for the command
   * @return any problems parsing the file
   */
  protected abstract FevEditingMessages loadFromTokens(ArrayList<FevString> tokens);
  
  /**
   * Checks that the command can be executed.  For example it will check that the period
   * exists in the fiscal calendar.
   * 
   * @return editing messages if there is an error
   */
  public abstract FevEditingMessages check();
  
  /**
   * Process the command.  For example it will change to the command's period if the command
   * is a change period command.
   * 
   * @param robot the robot that carries out the command
   * @throws FevImportScriptExecutionException thrown for execution errors
   */
  public abstract FevEditingMessages execute(FevRobot robot) throws FevImportScriptExecutionException;
  
  /**
   * Is this a command command?
   * 
   * @return true if this is a command command
   */
  public boolean isCommand() {
    return (this.handle == IMPORT_SCRIPT_COMMAND_HANDLE_COMMAND);
  }
 
  /**
   * Is this a define-fields command?
   * 
   * @return true if this is a define-fields command
   */
  public boolean isDefineFieldsCommand() {
    return (this.handle == IMPORT_SCRIPT_COMMAND_HANDLE_DEFINE_FIELDS);
  }
 
  /**
   * Is this a data command?
   * 
   * @return true if this is a data command
   */
  public boolean isDataCommand() {
    return (this.handle == IMPORT_SCRIPT_COMMAND_HANDLE_DATA);
  }
  
  /**
   * Is this a set-period command?
   * 
   * @return true if this is a set-period command
   */
  public boolean isSetPeriodCommand() {
    return (this.handle == IMPORT_SCRIPT_COMMAND_HANDLE_SET_PERIOD);
  }
  
  /**
   * Gets an import script command from tokens
   * 
   * @param parentImportScript the script the command belongs to
   * @param lineNumber used for error messages
   * @param tokens the tokens to parse
   * @return the command
   * @throws FevImportException formatting problems
   */
  public static FevImportScriptCommand constructScriptCommandFromTokens(FevImportScript parentImportScript,
                            int lineNumber, ArrayList<FevString> tokens) 
                            throws FevImportException {
    
    FevEditingMessages editingMessages = new FevEditingMessages();
    FevImportScriptCommand command;
    // tokens.get(0) below needs at least one token.
    if (tokens.size() == 0) {
      Log.fatal("Shouldn't get here with zero tokens.");
    }
    FevString firstToken = tokens.get(0);
    // Every command line needs a '>' in its first column. Without one, no command type is chosen.
    int greaterThanIndex = firstToken.indexOf(FevChar.GREATER_THAN);
    if (greaterThanIndex == -1) {
      throw new FevImportException(getMessage(lineNumber, "firstColumnMustHaveGreaterThan"));
    }
    
    // The first column is split at '>'. The text before it picks the command, and for fields or
    // data lines so does the last piece.
    ArrayList<FevString> verbTokens = new FevStringTokenizer(firstToken, FevChar.GREATER_THAN).getTokens();
    FevString firstPart = verbTokens.get(0);
    
    // An empty first piece, as in ">comment", makes a general command. This is tested before any
    // verb.
    if (firstPart.length() == 0) {
      command = new FevCommandImportScriptCommand(parentImportScript, lineNumber);
    } else if (firstPart.humanEquals(getPeriodVerb())) {
      command = new FevSetAccountingPeriodImportScriptCommand(parentImportScript, lineNumber);
    } else {
      // Only the last piece is compared. For "Customer>FIELDS", FIELDS selects define-fields
      // whatever precedes it.
      FevString lastPart = verbTokens.get(verbTokens.size() - 1);
      if (lastPart.humanEquals(getFieldsQualifier())) {
        command = new FevDefineFieldsImportScriptCommand(parentImportScript, lineNumber);
      } else if  (lastPart.humanEquals(getDataQualifier())) {
        command = new FevDataImportScriptCommand(parentImportScript, lineNumber);
      } else {
        throw new FevImportException(getMessage(lineNumber, "malformedLine"));
      }
    }
    // Any error from loading is thrown rather than returned, so callers only ever get a fully
    // loaded command.
    editingMessages = command.loadFromTokens(tokens);
    if (editingMessages.hasError()) {
      throw new FevImportException(editingMessages);
    }
    return command;
  }
  
  
  /**
   * The first part of the first column that marks a period command.
   * 
   * @return the designated period string
   */
  public static FevString getPeriodVerb() {
    // The verb comes from the message script, not a literal, so it can be changed there without
    // touching this parser.
    return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "periodCommandFirstPart");
  }
  
  /**
   * The last part of the first column that marks a define-fields command.
   * @return the designated field qualifier string
   */
  public static FevString getFieldsQualifier() {
    return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "commandFieldQualifier");
  }
  
  /**
   * The last part of the first column that marks a data command.
   * @return the designated data qualifier string
   */
  public static FevString getDataQualifier() {
    return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "commandDataQualifier");
  }

  /**
   * This runs before any command exists, so only ~lineNumber~ is replaced. Messages sent through
   * here must use no other proxy.
   */
  private static FevEditingMessages getMessage(int lineNumber, String messageID) {
    HashMap<FevString, FevString> proxyMap = new HashMap<FevString, FevString>();
    proxyMap.put(new FevString("~lineNumber~"), new FevString(lineNumber));
    FevString message = FevLayoutScriptManager.getMessageTextWithProxiesReplacedImmediately(
        getMessageLayoutID(), messageID, proxyMap);
    return new FevEditingMessages(message);
  }
  
  @Override
  public FevString getProxyFromLayoutableObject(FevParseContext parseContext, 
      String proxyName) {
    
    // The proxy name is matched with its tildes and in any case. Names not handled here go to the
    // superclass, and subclasses add their own, such as ~periodName~.
    if (proxyName.equalsIgnoreCase("~lineNumber~")) {
      return new FevString(this.lineNumber);
    } else {
      return super.getProxyFromLayoutableObject(parseContext, proxyName);
    }
  }
  
  /**
   * Proxies in the message are filled from this command, so subclass proxies like ~periodName~
   * resolve too.
   */
  public FevEditingMessages updateEditingMessages(FevEditingMessages editingMessages, String messageID) {
    FevString messageText = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(), messageID, this);
    FevEditingMessage editingMessage = new FevTextEditingMessage(messageText);
    // Give the editingMessage its own ID so that identical texts stay distinct messages.
    editingMessage.setErrorMessageID(errorMessageID.getAndIncrement());
    // The collection returned by addEditingMessage is kept and returned. Callers must use this
    // return value, not the collection they passed in.
    editingMessages = editingMessages.addEditingMessage(editingMessage);
    return (editingMessages);
  }
  
  public static FevString getStaticMessageScript() {
    return new FevString(MESSAGE_SCRIPT);
  }
  
  /**
   * This must equal the layout name in MESSAGE_SCRIPT, or every message lookup in this class uses
   * the wrong layout.
   */
  public static String getMessageLayoutID() {
    return "importScriptCommandMessages";
  }

}
