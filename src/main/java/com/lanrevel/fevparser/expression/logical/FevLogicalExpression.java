/*
 * Evaluates to a boolean by combining a list of field-reference terms under one of four modes: all
 * true, at least one true, none true, or at least one false. The switch in eval picks a
 * short-circuiting loop, and every term is read through evalTerm. Editing runs through the layout
 * script: choice clicks cycle the mode or append a term, the field chooser sets a term's path, and
 * list callbacks insert, delete and reorder terms. After each edit that changes the term count or
 * a term's path, handleMessages rebuilds the two validation messages, and these show only while
 * the expression is being edited. The stream form is the handle start marker, the mode, the term
 * count, each term, then the end marker, and reading expects that same order.
 */
package com.lanrevel.fevparser.expression.logical;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFieldChooserState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIListState;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevBooleanExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevBooleanExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.primitive.FevNumberPagesExpression;
import com.lanrevel.fevparser.expression.primitive.FevPageNumberExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevLogicalExpression extends FevExpression {

  // 0: Initial version
  private static final byte CURRENT_VERSION = 0;

  /**
   * Mode values, in the same order as the operationTypes choice text, so the stored mode doubles
   * as the selected choice index. NOT_ALL is dispatched to evaluateNoneAreTrue.
   */
  public static final int LOGICAL_OPERATION_ALL_TRUE = 0;
  public static final int LOGICAL_OPERATION_ONE_TRUE = 1;
  public static final int LOGICAL_OPERATION_NOT_ALL = 2;
  public static final int LOGICAL_OPERATION_ONE_FALSE = 3;
  public static final int MAXIMUM_LOGICAL_OPERATION_TYPE = LOGICAL_OPERATION_ONE_FALSE;

  /**
   * Every element is a field expression; a new expression starts with one unchosen term, and the
   * list can become empty through deleteListMember.
   */
  private ArrayList<FevFieldExpression> terms;

  // 0 all true, 1 at least one true, 2 none true, 3 at least one false
  private int logicalOperationType;

  /**
   * Editor view: the mode choice, then one row per term with a button bar and a true/false field
   * chooser, or an "add" link when the list is empty. The IDs operationTypes, addOperand, terms
   * and termChooser must match the strings tested in the callbacks below.
   */
  private static final String LAYOUT_SCRIPT = "^layout:LogicalExpression" +
    "^^view:init" +
    "^\n" +
    "^group:marginGroup:indent;3:backgroundColor;transparent" +
    "^True if: " +
    "^choice:operationTypes:" +
    "The following are all true;At least one of the following is true;" +
    "None of the following are true;At least one of the following is false" +
    "^ \n" +
    "^list:terms" +
    "^^empty^ "+
    " No conditions. " +
    "^Choice:addOperand:click here to add" +
    "^\n" +
    "^/empty" +
    "^^each^^tab:60" +
    "^^buttonBar:valueBar^^tab:6" +
    "^^fieldChooser:termChooser:references allowed:Select a true/false item:offer choices" +
    "^ \n" +
    "^/each^^/list^^/group^^/view^^/layout^";
  
  /**
   * Last chosen path that pointed to a field, handed back by getPreviousMasterFormFieldPath;
   * selections that don't point to a field leave it unchanged.
   */
  FevMasterFormFieldPath previousMasterFormFieldPath;

  private static final int ERROR_ID_MUST_BE_AT_LEAST_ONE_TERM = 1;
  private static final int ERROR_ID_ALL_MUST_BE_CHOSEN = 2;
  
  /**
   * Message texts looked up by getMessageLayoutID; ~ownerFieldName~ is filled by
   * getProxyFromLayoutableObject, and true/false also size the display model.
   */
  private static final String MESSAGE_SCRIPT = "^layout:LogicalExpressionMessages" +
    "^^view:messages" +
    "^^message:true:true" +
    "^^message:false:false" +
    "^^message:atLeastOne:There must be at least one item in the test for true or false definition ~ownerFieldName~." +
    "^^message:allItemsMustBeChosen:All items must be identified in the test for true or false definition ~ownerFieldName~." +
    "^^/view^^/layout^";
  
  public FevLogicalExpression( FevParseElement parentParseElement) {
    super( parentParseElement);
    // Also written and checked as the start and end marker around the stream data.
    handle = 1011;
    setVersion( CURRENT_VERSION);
    terms = new ArrayList<FevFieldExpression>();
    // Starts with one empty term, so isCompletelyDefined stays false until a field is chosen for
    // it.
    FevFieldExpression termExpression = new FevFieldExpression( this);
    terms.add( termExpression);
  }
/**
 * Passes the master form version on to every term.
 */
  @Override
  public void fixMasterFormVersions(long masterFormDBVersion) {
    for (FevFieldExpression term : terms) {
      term.fixMasterFormVersions(masterFormDBVersion);
    }
  }
  
  /**
   * @see FevParseElement#isDependentOn
   */
  @Override
  public boolean isDependentOn( FevString formType, int fieldIndex, FevDBState dbState) {
    // True as soon as any term depends on the given field.
    for( FevFieldExpression term : terms) {
      if( term.isDependentOn( formType, fieldIndex, dbState)) {
        return true;
      }
    }
    return false;
  }

  /**
   * @see FevParseElement#getDependentInfo
   */
  @Override
  public FevParseTraceInfo getDependentInfo( FevString formType, int fieldIndex, FevDBState dbState) {
    // Uses the same test and order as isDependentOn and reports the first dependent term; null
    // when none depend.
    for( FevFieldExpression term : terms) {
      if( term.isDependentOn( formType, fieldIndex, dbState)) {
        return new FevParseTraceInfo( getDescription(), term);
      }
    }
    return null;
  }

  /**
   * @see FevParseElement#eval
   */
  @Override
  public FevExpressionResult eval( FevExecutionContext executionContext)
      throws FevReferenceException {
      
    // Example with terms evaluating to [true, false]: ALL_TRUE gives false, ONE_TRUE true, NOT_ALL
    // false, ONE_FALSE true. With no terms, ALL_TRUE and NOT_ALL give true, the other two false.
    switch( logicalOperationType) {
      
      case LOGICAL_OPERATION_ALL_TRUE:
        return evaluateAllTrue( executionContext);
      case LOGICAL_OPERATION_ONE_TRUE:
        return evaluateOneTrue( executionContext);
      case LOGICAL_OPERATION_NOT_ALL:
        return evaluateNoneAreTrue( executionContext);
      case LOGICAL_OPERATION_ONE_FALSE:
        return evaluateOneFalse( executionContext);
    }
    Log.fatal( "Unknown operation type: %d", logicalOperationType);
    return null;
    
  }
  
  public FevExpressionResult evaluateAllTrue( FevExecutionContext executionContext)
      throws FevReferenceException {
    
    for( int i=0; i<terms.size(); i++) {
      if( !evalTerm( i, executionContext)) {
        return new FevBooleanExpressionResult( getTypeOfExpressionResult( 
          executionContext.getDBState()), false);
      }
    }
    return new FevBooleanExpressionResult( getTypeOfExpressionResult( 
      executionContext.getDBState()), true);
    
  }
  
  public FevExpressionResult evaluateOneTrue( FevExecutionContext executionContext)
      throws FevReferenceException {
    
    for( int i=0; i<terms.size(); i++) {
      if( evalTerm( i, executionContext)) {
        return new FevBooleanExpressionResult( getTypeOfExpressionResult( 
          executionContext.getDBState()), true);
      }
    }
    return new FevBooleanExpressionResult( getTypeOfExpressionResult( 
      executionContext.getDBState()), false);
    
  }
  
  public FevExpressionResult evaluateOneFalse( FevExecutionContext executionContext)
      throws FevReferenceException {
    
    for( int i=0; i<terms.size(); i++) {
      if( !evalTerm( i, executionContext)) {
        return new FevBooleanExpressionResult( getTypeOfExpressionResult( 
          executionContext.getDBState()), true);
      }
    }
    return new FevBooleanExpressionResult( getTypeOfExpressionResult( 
      executionContext.getDBState()), false);
    
  }
  
  public FevExpressionResult evaluateNoneAreTrue( FevExecutionContext executionContext)
      throws FevReferenceException {
    
    for( int i=0; i<terms.size(); i++) {
      if( evalTerm( i, executionContext)) {
        return new FevBooleanExpressionResult( getTypeOfExpressionResult( 
          executionContext.getDBState()), false);
      }
    }
    return new FevBooleanExpressionResult( getTypeOfExpressionResult( 
      executionContext.getDBState()), true);
    
  }
  
  // A term whose reference can't be resolved counts as false.
  private boolean evalTerm( int termIndex, 
                            FevExecutionContext executionContext) {
    
    try {
      // The term's reference exception is caught here, so the evaluate methods never pass one on
      // from their terms despite their throws clauses.
      FevBooleanExpressionResult booleanExpressionResult = 
          terms.get( termIndex).eval( executionContext).getBooleanExpressionResult();
      return booleanExpressionResult.getBooleanResult();
    }
    catch( FevReferenceException e) {
      return false;
    }
    
  }
  
  /**
   * @see FevParseElement#getTypeOfExpressionResult
   */
  @Override
  public FevBooleanExpressionResultType getTypeOfExpressionResult( FevDBState dbState) {
    return new FevBooleanExpressionResultType();
  }
  
  /**
   * @see FevParseElement#getPageNumberExpressions
   */
  @Override
  public ArrayList<FevPageNumberExpression> getPageNumberExpressions() {
    
    // Copied into a list of the base type because ArrayList<FevFieldExpression> is not an
    // ArrayList<FevParseElement> in Java generics.
    ArrayList<FevParseElement> parseElementsList = new ArrayList<FevParseElement>();
    parseElementsList.addAll( terms);
    return combinePageNumberLists( parseElementsList);
    
  }
  
  /**
   * @see FevParseElement#getNumberPagesExpressions
   */
  @Override
  public ArrayList<FevNumberPagesExpression> getNumberPagesExpressions() {
    
    ArrayList<FevParseElement> parseElementsList = new ArrayList<FevParseElement>();
    parseElementsList.addAll( terms);
    return combineNumberPagesLists( parseElementsList);
    
  }
  
  @Override
  public FevTextBlock getTextBlockModel( FevDBState dbState,
                                         FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec) {
    // Display width doesn't depend on the terms; the model is sized for the longer of the
    // true/false words.
    return getTrueFalseTextBlockModel();
  }
  
  /**
   * @see FevParseElement#copy
   */
  @Override
  public FevLogicalExpression copy( FevParseElement parentParseElement) {
    
    FevLogicalExpression copy = new FevLogicalExpression( parentParseElement);
    copy.copyData( this);
    return copy;
    
  }
  
  private void copyData( FevLogicalExpression source) {
    
    super.copyData( source);
    logicalOperationType = source.logicalOperationType;
    // Replaces the default term the constructor added; without this the copy would have one extra
    // empty term.
    terms = new ArrayList<FevFieldExpression>();
    for( FevFieldExpression term : source.terms) {
      // Each term is copied with the new expression as its parent.
      terms.add( term.copy( this));
    }
    
  }
  
  @Override
  public void writeExpressionData( FevOutputStream out) throws FevStreamException {
    
    out.writeHandleStartMarker( handle);
    out.writeInt( logicalOperationType);
    out.writeInt( terms.size());
    for( int i=0; i<terms.size(); i++) {
      terms.get( i).write( out);
    }
    out.writeHandleEndMarker( handle);
    
  }
  
  @Override
  public void readExpressionData( FevInputStream in) throws FevStreamException {
    
    in.readHandleStartMarker( handle);
    // Fields are read in exactly the order writeExpressionData writes them.
    logicalOperationType = in.readInt();
    terms = new ArrayList<FevFieldExpression>();
    int numberTerms = in.readInt();
    for( int i=0; i<numberTerms; i++) {
      FevExpression expression = FevExpression.constructExpressionFromInputStream( this, in);
      // The stream must hold only field expressions here; any other expression type fails the cast
      // with a ClassCastException.
      FevFieldExpression fieldExpression = (FevFieldExpression) expression;
      terms.add( fieldExpression);
    }
    in.readHandleEndMarker( handle);
    
  }
  
  public static FevString getStaticLayoutScript() {
    return new FevString( LAYOUT_SCRIPT);
  }

  @Override
  public FevString getLayoutScript() {
    return new FevString( LAYOUT_SCRIPT);
  }

  @Override
  public boolean getGroupVisibilityFromLayoutableObject( FevParseContext parseContext, String groupID) {
    // The margin group is always shown; other groups are left to the base class.
    if (groupID.equalsIgnoreCase("marginGroup")) {
      return true;
    }
    return super.getGroupVisibilityFromLayoutableObject( parseContext, groupID);

  }

  @Override
  public int getChoiceValueFromLayoutableObject( FevParseContext parseContext, String stateID) {
    
    if( stateID.equalsIgnoreCase( "operationTypes")) {
      return logicalOperationType;
    }
    else if( stateID.equalsIgnoreCase( "addOperand")) {
      // The add link has a single option, so its value is always 0.
      return 0;
    }
    else {
      Log.fatal( "Unknown stateID for choice: %s", stateID);
    }
    return -1;
    
  }

  @Override
  public FevEditingMessages handleStateEventChoiceClick( FevParseContext parseContext,
                                                         FevDIState choiceStateObject, 
                                                         FevPoint clickedCharacterPoint) {
    String stateID = choiceStateObject.getID();  
    if( stateID.equalsIgnoreCase( "operationTypes")) {
      // Each click advances to the next mode and wraps around, e.g. mode 3 becomes 4, which
      // exceeds the maximum and resets to 0.
      logicalOperationType++;
      if( logicalOperationType > MAXIMUM_LOGICAL_OPERATION_TYPE) {
        logicalOperationType = 0;
      }
    }
    else if( stateID.equalsIgnoreCase( "addOperand")) {
      FevFieldExpression termExpression = new FevFieldExpression( this);
      terms.add( termExpression);
    }
    else {
      Log.fatal( "Unknown stateID for choice: %s", stateID);
    }
    handleMessages();
    return FevEditingMessages.NO_MESSAGE;
    
  }

  /**
   * Valid range is 0 to size-1, so insert callbacks can't target an empty list; that case goes
   * through the addOperand link.
   */
  private void checkTermIndex( int index) {
    if(( index < 0) || ( index >= terms.size())) {
      Log.fatal( "Term index (%d) out of range [0,%d]", index, (terms.size()-1));
    }
  }
  
  @Override
  public FevEditingMessages layoutItemInList( FevDirectLayout layout, 
                                              FevDIListState listState, 
                                              int termIndex) {

    checkID( listState, "terms");
    checkTermIndex( termIndex);
    // Each term adds its own chooser state; the layout calls this once per index below
    // getNumberInList.
    terms.get( termIndex).addStateToLayout( layout);
    return FevEditingMessages.NO_MESSAGE;

  }

  /*
   * @see FevLayoutable#isFieldAppropriateForChoosing
   */
  @Override
  public boolean isFieldAppropriateForChoosing( FevParseContext parseContext, 
                                                FevField field, 
                                                String stateID) {

    // A definition that depends on the containing field can't be chosen.
    if( field.isDefinitionField()) {
      // Rejects, for any state, a definition whose expression already depends on the field holding
      // this expression, since choosing it would make the two definitions depend on each other.
      int addSubIndex = getContainingDefinitionField().getIndexInForm();
      FevString formTypeOfContainingMasterForm = getContainingDefinitionField().getMasterForm().getFormType();
      FevDefinitionField definitionField = (FevDefinitionField) field;
      if( definitionField.getDefinitionExpression().isDependentOn( formTypeOfContainingMasterForm, 
        addSubIndex, parseContext.getDBState())) {
        return false;
      }
    }
    if( stateID.equalsIgnoreCase( "termChooser")) {
      if( field.isVoided()) {
        return false;
      }
      // Form references and choices are accepted before the duplicate check below, so they may
      // appear in more than one term.
      if( field.isFormRef()) {
        return true;
      }
      if( field.isChoice()) {
        return true;
      }
      // Only one instance of each field
      for( FevFieldExpression term : terms) {
        // Matches by label against every term that already points to a field, e.g. a field labeled
        // Paid can be chosen only once.
        if( term.isPointingToAField() && 
            term.getMasterFormFieldPath().getTargetMasterFormField( parseContext.getDBState()).getLabel().equals( field.getLabel())) {
          return false;
        }
      }
      // Can't be self.
      if( getContainingDefinitionField().getLabel().equals( field.getLabel())) {
        return false;
      }
      if( field.isDefinitionField()) {
        int logicalExpressionIndex = getContainingDefinitionField().getIndexInForm();
        FevString formTypeOfContainingMasterForm = getContainingDefinitionField().getMasterForm().getFormType();
        FevDefinitionField definitionField = (FevDefinitionField) field;
        if( definitionField.getDefinitionExpression().isDependentOn( formTypeOfContainingMasterForm, 
          logicalExpressionIndex, parseContext.getDBState())) {
          return false;
        }
      }
      if( field.isDefinitionField()) {
        FevDefinitionField definitionField = (FevDefinitionField) field;
        // Definition fields are only offered when this expression sits inside a definition field,
        // is not that owner (compared with humanEquals), and has a boolean result type.
        if( !isContainedInDefinitionField()) {
          return false;
        }
        FevDefinitionField ownerDefinitionField = getContainingDefinitionField();
        if( ownerDefinitionField.getLabel().humanEquals( definitionField.getLabel())) {
          return false;
        }
        FevExpressionResultType resultType = definitionField.getExpressionResultType( parseContext.getDBState());
        return resultType.isBooleanType();
      }
      return false;
    }
    else {
      Log.fatal( "Unknown stateID for isFieldAppropriateForChoosing: %s", stateID);
    }
    return false;
    
  }

  /*
   * @see FevLayoutable#getCurrentMasterFormFieldPath
   */
  @Override
  public FevMasterFormFieldPath getCurrentMasterFormFieldPath( FevParseContext parseContext, 
                                                               String stateID) {

    if( stateID.equalsIgnoreCase( "termChooser")) {
      // Relies on the layout having set the current list member to the row whose chooser is
      // asking.
      int memberIndex = parseContext.getCurrentListMemberIndex();
      return terms.get( memberIndex).getMasterFormFieldPath(); 
    }
    else {
      Log.fatal( "Unknown stateID for isFieldAppropriateForChoosing: %s", stateID);
      return null;
    }

  }

  /*
   * @see FevLayoutable#handleFieldSelectedClick
   */
  @Override
  public FevEditingMessages handleFieldSelectedClick( FevParseContext parseContext,
                                                      FevDIFieldChooserState fieldChooserStateObject, 
                                                      FevMasterFormFieldPath masterFormFieldPath) {
    String stateID = fieldChooserStateObject.getID();  
    if( stateID.equalsIgnoreCase( "termChooser")) {
      if( masterFormFieldPath.isPointingToAField()) {
        // Remembered so the chooser can offer the last real selection again.
        previousMasterFormFieldPath = masterFormFieldPath;
      }
      int memberIndex = parseContext.getCurrentListMemberIndex();
      // The row is taken from the context's current list member index, as in
      // getCurrentMasterFormFieldPath.
      terms.get( memberIndex).setMasterFormFieldPath( masterFormFieldPath);
    }
    handleMessages();
    return FevEditingMessages.NO_MESSAGE;
    
  }

  /*
   * @see FevLayoutable#getPreviousMasterFormFieldPath
   */
  @Override
  public FevMasterFormFieldPath getPreviousMasterFormFieldPath( String stateID) {
    return previousMasterFormFieldPath;
  }

  /**
   * @see FevLayoutable#getNumberInList
   */
  @Override
  public int getNumberInList( FevParseContext parseContext, FevDIListState listState) {
    checkID( listState, "terms");
    return terms.size();
  }

  /**
   * @see FevLayoutable#isEditMode
   */
  @Override
  public boolean isEditMode( FevParseContext parseContext, 
                             FevDIListState listState, 
                             int operandIndex) {
    // Every term row is always editable.
    return true;
  }

  /**
   * @see FevLayoutable#deleteListMember
   */
  @Override
  public FevEditingMessages deleteListMember( FevParseContext parseContext, 
                                              FevDIListState listState,
                                              int termIndex) {
    checkID( listState, "terms");
    checkTermIndex( termIndex);
    terms.remove( termIndex);
    handleMessages();
    return FevEditingMessages.NO_MESSAGE;
  }

  /**
   * @see FevLayoutable#insertBeforeInList
   */
  @Override
  public FevEditingMessages insertBeforeInList( FevParseContext parseContext, 
                                                FevDIListState listState,
                                                int termIndex) {
    checkID( listState, "terms");
    checkTermIndex( termIndex);
    terms.add( termIndex, new FevFieldExpression( this));
    handleMessages();
    return FevEditingMessages.NO_MESSAGE;
  }

  /**
   * @see FevLayoutable#insertAfterInList
   */
  @Override
  public FevEditingMessages insertAfterInList( FevParseContext parseContext, 
                                               FevDIListState listState,
                                               int termIndex) {
    checkID( listState, "terms");
    checkTermIndex( termIndex);
    terms.add( termIndex+1, new FevFieldExpression( this));
    handleMessages();
    return FevEditingMessages.NO_MESSAGE;
  }

  /**
   * @see FevLayoutable#moveUp
   */
  @Override
  public FevEditingMessages moveUp( FevParseContext parseContext, 
                                    FevDIListState listState,
                                    int termIndex) {
    checkID( listState, "terms");
    checkTermIndex( termIndex);
    // Remove then reinsert one place earlier, e.g. moveUp(2) on [a,b,c] gives [a,c,b]. Reordering
    // changes neither the count nor whether terms are chosen, so messages are not rebuilt.
    FevFieldExpression term = terms.remove( termIndex);
    terms.add( termIndex-1, term);
    return FevEditingMessages.NO_MESSAGE;
  }

  /**
   * @see FevLayoutable#moveDown
   */
  @Override
  public FevEditingMessages moveDown( FevParseContext parseContext, 
                                      FevDIListState listState,
                                      int termIndex) {
    checkID( listState, "terms");
    checkTermIndex( termIndex);
    // Example: moveDown(0) on [a,b,c] removes a, leaving [b,c], then inserts at 1, giving [b,a,c].
    FevFieldExpression term = terms.remove( termIndex);
    terms.add( termIndex+1, term);
    return FevEditingMessages.NO_MESSAGE;
  }

  public static FevTextBlock getTrueFalseTextBlockModel() {
    FevString trueString = FevLayoutScriptManager.getMessageText( getMessageLayoutID(), "true");
    FevString falseString = FevLayoutScriptManager.getMessageText( getMessageLayoutID(), "false");
    // With the texts "true" (4) and "false" (5) the model is "XXXXX", wide enough for either
    // result.
    int maxLength = Math.max( trueString.length(), falseString.length());
    FevString modelString = FevString.getCharRepetition( new FevChar( 'X'), maxLength);
    return new FevTextBlock( modelString, FevFont.getDefaultFont());
  }
  
  @Override
  public FevString getProxyFromLayoutableObject( FevParseContext parseContext, String proxyName) {
    if( proxyName.equalsIgnoreCase( "~ownerFieldName~")) {
      return getContainingDefinitionField().getLabel();
    }
    return super.getProxyFromLayoutableObject( parseContext, proxyName);
  }
  
  /**
   * @see FevParseElement#setBeingEdited
   */
  @Override
  public void setBeingEdited( boolean beingEdited, FevDBState dbState) {
    // isBeingEdited still holds the old state here, so only real transitions clear or rebuild
    // messages before the base class records the new state.
    if( !beingEdited && isBeingEdited()) {
      removeAllMessages();
    }
    else if( beingEdited && !isBeingEdited()) {
      handleMessages();
    }
    super.setBeingEdited( beingEdited, dbState);
  }
  
  private void handleMessages() {
    // Clears both messages first, then sets at most one: an empty list reports atLeastOne,
    // otherwise any unchosen term reports allItemsMustBeChosen.
    removeAllMessages();
    if( terms.size() == 0) {
      setMustBeAtLestOneTermMessage();
    }
    else {
      boolean allChosen = areAllTermsChosen();
      if( !allChosen) {
        setAllItemsMustBeChosenMessage();
      }
    }
  }
  
  private void removeAllMessages() {
    removeAllMustBeChosenMessage();
    removeMustBeAtLeastOneTermMessage();
  }
  
  /**
   * @see FevParseElement#isCompletelyDefined
   */
  @Override
  public boolean isCompletelyDefined( FevDBState dbState) {
    // Same conditions that handleMessages reports, checked without touching messages.
    return( terms.size() > 0) && areAllTermsChosen();
  }
  
  private boolean areAllTermsChosen() {
    boolean allChosen = true;
    for (FevFieldExpression term : terms) {
      if( !term.isPointingToAField()) {
        allChosen = false;
        break;
      }
    }
    return allChosen;
  }
  
  private void setMustBeAtLestOneTermMessage() {
    // The ID is offset from getUniqueErrorMessageID, so the set and remove methods for the same
    // message compute the same ID and the two messages never share one.
    setErrorMessageAgainstField( getMessageLayoutID(),
                                 "atLeastOne",
                                 ERROR_ID_MUST_BE_AT_LEAST_ONE_TERM + getUniqueErrorMessageID());
  }

  private void setAllItemsMustBeChosenMessage() {
    setErrorMessageAgainstField( getMessageLayoutID(),
                                 "allItemsMustBeChosen",
                                 ERROR_ID_ALL_MUST_BE_CHOSEN + getUniqueErrorMessageID());
  }
  
  private void removeMustBeAtLeastOneTermMessage() {
    removeErrorMessageFromField( ERROR_ID_MUST_BE_AT_LEAST_ONE_TERM + getUniqueErrorMessageID());
  }

  private void removeAllMustBeChosenMessage() {
    removeErrorMessageFromField( ERROR_ID_ALL_MUST_BE_CHOSEN + getUniqueErrorMessageID());  
  }
  
  public static FevString getStaticMessageScript() {
    return new FevString( MESSAGE_SCRIPT);
  }
  
  /**
   * Must match the layout name in MESSAGE_SCRIPT for message lookups to find their texts.
   */
  public static String getMessageLayoutID() {
    return "LogicalExpressionMessages";
  }

}
