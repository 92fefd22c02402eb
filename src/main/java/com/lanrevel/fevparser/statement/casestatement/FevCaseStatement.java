/*
 * Implements a case statement that branches either on the value of a choice field or on an ordered
 * list of boolean conditions. Both clause lists are always kept, copied and written to the stream,
 * but isCaseOnChoice decides which list execution, dependency queries, post/attach collection and
 * validation use. In choice mode there is one clause per display position of the chosen field,
 * plus a final clause when the field allows none; execution runs the clause at the chosen
 * position. In condition mode clauses are tested in list order and the first true one runs, except
 * inside a post-validity form procedure, where every true clause runs. Editor callbacks keyed by
 * the IDs in LAYOUT_SCRIPT change the lists and then call handleMessages to refresh error
 * messages.
 */
package com.lanrevel.fevparser.statement.casestatement;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevChoiceFieldAncillaryData;
import com.lanrevel.fev.fevatomic.fevchoice.FevChoice;
import com.lanrevel.fev.fevatomic.fevexpression.FevFormProcedureField;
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
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.primitive.FevTrueExpression;
import com.lanrevel.fevparser.statement.FevAttachStatement;
import com.lanrevel.fevparser.statement.FevInvalidStatement;
import com.lanrevel.fevparser.statement.FevPostStatement;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.fevparser.statement.FevStatement;
import com.lanrevel.fevparser.statement.FevStatementClause;
import com.lanrevel.fevparser.statement.FevStatementElement;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevCaseStatement extends FevStatement
{
	/**
	 * Passed to setVersion in the constructor and again after reading; readStatementData does not
	 * compare it with anything in the stream.
	 */
	private static final byte CURRENT_VERSION = 0;
	
	/**
	 * Raw mode flag. Always read it through isCaseOnChoice, which forces condition mode inside
	 * post-validity procedures, so this field can be true while the statement behaves as a
	 * condition case.
	 */
	private boolean caseOnChoice = true;
	
	/**
	 * Names the choice field to branch on; the choiceChooser field selector sets its master form
	 * field path.
	 */
	private FevFieldExpression choiceFieldExpression = new FevFieldExpression(this);

	/**
	 * Choice clauses in display order of the choice field, so list index equals display position;
	 * setUpChoices rebuilds the whole list whenever a field is selected.
	 */
	private ArrayList<FevChoiceCaseClause> choiceCaseClauses = new ArrayList<FevChoiceCaseClause>();
	/**
	 * Condition clauses, tested in list order at execution; the order shown in the editor is the
	 * evaluation order.
	 */
	private ArrayList<FevConditionCaseClause> conditionCaseClauses = new ArrayList<FevConditionCaseClause>();
	
	/**
	 * Next error message ID to hand to a clause, starting 1000 above this statement's own ID so
	 * clause IDs stay clear of the statement's offsets 1 and 2. It is incremented on every
	 * assignment and never reset, so IDs stay unique within one instance.
	 */
	private int caseClauseUniqueErrorMessageID = getUniqueErrorMessageID()+1000;
	
	/**
	 * The IDs named here (caseType, choiceChooser, addCondition, the two list IDs and the group
	 * IDs) must match the strings tested by the layout callbacks below; a mismatch falls through
	 * to Log.fatal or to the superclass.
	 */
	private static final String LAYOUT_SCRIPT =
		"^layout:FevCaseStatement^^view:init^" +
		"^group:marginGroup:indent;4:backgroundColor;transparent:suppressNewLine^\n" +
		"Based on: ^group:caseModeGroup:suppressNewLine^ ^choice:caseType:A choice field;Conditions^^/group^\n" +
		"^group:choiceGroup^           Field: ^fieldChooser:choiceChooser:references allowed:select choice field^" +
			"^group:choiceFieldSetGroup^\n" +
			"^list:CaseOnChoiceClauseList^" +
				"^each^  ^listItem^^/each^" +
			"^/list^" +
		"^/group^" +
		"^/group^" +
		"^group:conditionGroup^ ^list:CaseOnConditionClauseList^" +				
			"^empty^ No conditions defined. ^Choice:addCondition:click here to add^\n^/empty^" +
			"^each^^tab:65^" +
			"^buttonBar:valueBar^" +
			"^tab:2^" +
			"^listItem^ ^/each^" +
		"^/list^" +
		"^/group^" +
		"^/group^" +
		"^/view^^/layout^";
	
	/**
	 * Last selected path that pointed at a field; it is neither written nor copied, so it lasts
	 * only for this instance.
	 */
	private FevMasterFormFieldPath previousMasterFormFieldPath;
	
	/**
	 * Offsets added to getUniqueErrorMessageID so each statement-level message can be set and
	 * removed by its own ID.
	 */
	private static final int ERROR_ID_CHOICE_FIELD_NOT_CHOSEN = 1;
	private static final int ERROR_ALL_TERMS_MUST_BE_COMPLETE = 2;
	
	/**
	 * The message keys must match those used by the set/remove helpers; ~fieldName~ is filled in
	 * by getProxyFromLayoutableObject.
	 */
	private static final String MESSAGE_SCRIPT =
		"^layout:CaseStatementMessages^^view:messages^" +
		"^message:CaseStatementDescription:Case on conditions^" +
		"^message:allTermsMustBeComplete:All the cases must be complete in the ~fieldName~.^" +
		"^message:choiceFieldMustBeSet:The choice field must be set in the ~fieldName~.^" +
		"^/view^^/layout^";

	
	public FevCaseStatement( FevStatementElement parentStatement )
	{
		super( parentStatement );
		
		// Handle written as the start and end marker around this statement's stream data.
		handle = 20014;
		setVersion( CURRENT_VERSION );
	}
	
	/**
	 * Appends a condition clause whose expression is always true, so it catches whatever the
	 * clauses before it miss. It is created lazily, from getGroupVisibilityFromLayoutableObject,
	 * when the condition list is empty.
	 */
	private void createOtherwiseClause()
	{
			FevConditionCaseClause startingConditionCaseClause = new FevConditionCaseClause(this);
			startingConditionCaseClause.setCaseClauseUniqueErrorMessageID( caseClauseUniqueErrorMessageID++ );
			FevTrueExpression trueExpression = new FevTrueExpression( startingConditionCaseClause );
			startingConditionCaseClause.setCaseExpression( trueExpression );
			conditionCaseClauses.add( startingConditionCaseClause );

	}

	/**
	 * Only the parts of the active mode are checked: in choice mode the choice field expression
	 * and choice clauses, otherwise the condition clauses.
	 */
	@Override
	public boolean isDependentOn( FevString formType, int fieldIndex, FevDBState dbState )
	{
		if ( caseOnChoice )
		{
			if ( choiceFieldExpression.isDependentOn( formType, fieldIndex, dbState ) )
				return true;
			
			for( FevChoiceCaseClause choiceCaseClause : choiceCaseClauses )
			{
				if ( choiceCaseClause.isDependentOn( formType, fieldIndex, dbState ) )
					return true;
			}
		}
		else
		{
			for( FevConditionCaseClause conditionCaseClause : conditionCaseClauses )
			{
				if ( conditionCaseClause.isDependentOn( formType, fieldIndex, dbState ) )
					return true;
			}
		}
		
		return false;
	}

	/**
	 * Returns a trace for the first dependent part found in the active mode, checking the choice
	 * field expression before the clauses, or null when nothing depends. Clause numbers are
	 * 1-based, so a dependency in choiceCaseClauses.get(2) is reported as clause #3.
	 */
	@Override
	public FevParseTraceInfo getDependentInfo( FevString formType, int fieldIndex, FevDBState dbState )
	{
		if ( caseOnChoice )
		{
			if ( choiceFieldExpression.isDependentOn( formType, fieldIndex, dbState ) )
			{
				FevString description = FevString.format(
					"Choice expression in %s",
					getDescription() );
				return new FevParseTraceInfo( description, choiceFieldExpression );
			}
			
			for( int i = 0; i < choiceCaseClauses.size(); ++i )
			{
				FevChoiceCaseClause choiceCaseClause = choiceCaseClauses.get( i );
				if ( choiceCaseClause.isDependentOn( formType, fieldIndex, dbState ) )
				{
					FevString description = FevString.format(
						"Choice clause #%d in %s",
						i + 1,
						getDescription() );
					return new FevParseTraceInfo( description, choiceCaseClause );
				}
			}
		}
		else
		{
			for( int i = 0; i < conditionCaseClauses.size(); ++i )
			{
				FevConditionCaseClause conditionCaseClause = conditionCaseClauses.get( i );
				if ( conditionCaseClause.isDependentOn( formType, fieldIndex, dbState ) )
				{
					FevString description = FevString.format(
						"Condition clause #%d in %s",
						i + 1,
						getDescription() );
					return new FevParseTraceInfo( description, conditionCaseClause );
				}
			}
		}
		
		return null;
	}

	/**
	 * The dependency gate uses only the active mode, but once it passes, clauses of both lists are
	 * asked, so an inactive-mode clause can also make data entry required.
	 */
	@Override
	public boolean dataEntryIsRequiredByParseElement(
		FevString formType,
		int indexInForm,
		FevDBState dbState )
	{
		if ( !isDependentOn( formType, indexInForm, dbState ) )
			return false;
		
		for( FevChoiceCaseClause choiceCaseClause : choiceCaseClauses )
		{
			if ( choiceCaseClause.dataEntryIsRequiredByParseElement( formType, indexInForm, dbState ) )
				return true;
		}
		
		for( FevConditionCaseClause conditionCaseClause : conditionCaseClauses )
		{
			if ( conditionCaseClause.dataEntryIsRequiredByParseElement( formType, indexInForm, dbState ) )
				return true;
		}
		
		return false;
	}

	/**
	 * Unlike most queries, this updates every part regardless of mode, so switching mode later
	 * finds the inactive clauses up to date as well.
	 */
	@Override
	public void fixMasterFormVersions( long masterFormDBVersion )
	{
		choiceFieldExpression.fixMasterFormVersions( masterFormDBVersion );
		
		for( FevChoiceCaseClause choiceCaseClause : choiceCaseClauses )
			choiceCaseClause.fixMasterFormVersions( masterFormDBVersion );
			
		for( FevConditionCaseClause conditionCaseClause : conditionCaseClauses )
			conditionCaseClause.fixMasterFormVersions( masterFormDBVersion );
	}

	/**
	 * Collects post statements from the active mode's clauses only, in list order.
	 */
	@Override
	public ArrayList<FevPostStatement> getPostStatements()
	{
		ArrayList<FevPostStatement> postStatements = new ArrayList<FevPostStatement>();
		if ( isCaseOnChoice() )
		{
			for( FevChoiceCaseClause choiceCaseClause : choiceCaseClauses )
				postStatements.addAll( choiceCaseClause.getPostStatements() );
		}
		else
		{
			for( FevConditionCaseClause conditionCaseClause : conditionCaseClauses )
				postStatements.addAll( conditionCaseClause.getPostStatements() );
		}
		return postStatements;
	}

	@Override
	public ArrayList<FevAttachStatement> getAttachStatements()
	{
		ArrayList<FevAttachStatement> attachStatements = new ArrayList<FevAttachStatement>();
		if ( isCaseOnChoice() )
		{
			for( FevChoiceCaseClause choiceCaseClause : choiceCaseClauses )
				attachStatements.addAll( choiceCaseClause.getAttachStatements() );
		}
		else
		{
			for( FevConditionCaseClause conditionCaseClause : conditionCaseClauses )
				attachStatements.addAll( conditionCaseClause.getAttachStatements() );
		}
		return attachStatements;
	}

	/**
	 * True only when every clause of the active mode is suitable; an empty list yields true.
	 */
	@Override
	public boolean isSuitableForActiveReportAction()
	{
		if ( isCaseOnChoice() )
		{
			for( FevChoiceCaseClause choiceCaseClause : choiceCaseClauses )
			{
				if ( !choiceCaseClause.isSuitableForActiveReportAction() )
					return false;
			}
		}
		else
		{
			for( FevConditionCaseClause conditionCaseClause : conditionCaseClauses )
			{
				if ( !conditionCaseClause.isSuitableForActiveReportAction() )
					return false;
			}
		}
		return true;
	}

	@Override
	public void execute( FevExecutionContext executionContext )
	{
		if ( isCaseOnChoice() )
			executeChoiceCase( executionContext );
		else
			executeConditionCase( executionContext );
	}

	/**
	 * If the field reference cannot be resolved, nothing runs. A chosen index of -1 means nothing
	 * is chosen and selects the last clause, which is the none clause when the field allows none.
	 * Otherwise the stored index is mapped to a display position, matching the order setUpChoices
	 * built the clauses in. Example: three choices with none allowed give four clauses; no choice
	 * selects position 3.
	 */
	private void executeChoiceCase( FevExecutionContext executionContext )
	{
		FevField fieldResult = null;
		try
		{
			fieldResult = choiceFieldExpression.evaluateToField( executionContext );
		}
		catch( FevReferenceException e )
		{
			return;
		}
		if ( !fieldResult.isChoice() )
			Log.fatal( "Expecting FevChoice. Found: %s", fieldResult.getClassName() );
		FevChoice choiceFieldResult = (FevChoice) fieldResult;

		int chosenIndex = choiceFieldResult.getFirstChosenIndex();
		int displayPosition;
		if ( chosenIndex == -1 )
			displayPosition = choiceCaseClauses.size() - 1;
		else
		{
			displayPosition = choiceFieldResult.getChoiceFieldAncillaryData().
				getDisplayPositionFromIndex( chosenIndex );
		}

		// If none is allowed and is selected then the paths will be less than the choices.
		if ( displayPosition > choiceCaseClauses.size() - 1 )
			return;
			
		FevChoiceCaseClause choiceCaseClause = choiceCaseClauses.get( displayPosition );
		choiceCaseClause.executeClauseStatements( executionContext );
	}

	/**
	 * Inside a post-validity form procedure every clause is tested: each true clause runs, and
	 * each false clause has the error messages of the invalid statements directly in its procedure
	 * cleared. Elsewhere the loop stops after the first true clause. Example: clauses A false, B
	 * true, C true run B only normally, but run B and C in a post-validity procedure and clear A's
	 * invalid-statement messages.
	 */
	private void executeConditionCase( FevExecutionContext executionContext )
	{
		boolean isPostValidityFormProcedure = false;
		if ( getContainingProcedureField() instanceof FevFormProcedureField )
		{
			FevFormProcedureField formProcedureField = 
				(FevFormProcedureField) getContainingProcedureField();
			
			isPostValidityFormProcedure = formProcedureField.isPostValidityFormProcedureField();
		}
		
		for( FevConditionCaseClause conditionCaseClause : conditionCaseClauses )
		{
			FevExpression caseExpression = conditionCaseClause.getCaseExpression();
			FevBooleanExpressionResult evaluation = 
					caseExpression.evaluate( executionContext ).
					getBooleanExpressionResult();
			
			if ( evaluation.getBooleanResult() )
			{
				FevProcedureStatement conditionProcedureStatement =
					conditionCaseClause.getConditionProcedureStatement();
				
				conditionProcedureStatement.execute( executionContext );
				if ( !isPostValidityFormProcedure )
					break;
			}
			else
			{
				if ( isPostValidityFormProcedure )
				{
					FevProcedureStatement conditionProcedureStatement =
						conditionCaseClause.getConditionProcedureStatement();
					
					// Only the top-level statements of the clause's procedure are scanned; invalid
					// statements nested deeper are not cleared here.
					ArrayList<FevStatement> statements = conditionProcedureStatement.getStatements();
					for( FevStatement statement : statements )
					{
						if ( statement instanceof FevInvalidStatement )
						{
							FevInvalidStatement invalidStatement = (FevInvalidStatement) statement;
							invalidStatement.clearErrorMessage( executionContext );
						}
					}
				}
			}
		}
	}

	/**
	 * Builds a fresh statement under the new parent and then copies data into it, so the copy gets
	 * its own error message counter.
	 */
	@Override
	public FevCaseStatement copy( FevParseElement parentParseElement )
	{
		FevCaseStatement caseStatement = new FevCaseStatement( (FevStatementElement) parentParseElement );
		caseStatement.copyData( this );
		return caseStatement;
	}
	
	/**
	 * The mode copied is the effective one from isCaseOnChoice, so a source inside a post-validity
	 * procedure produces a copy flagged as condition mode. Each clause and the expression are
	 * copied with this statement as parent, so the lists are not shared with the source.
	 */
	private void copyData( FevCaseStatement source )
	{
		super.copyData( source );
		setCaseOnChoice( source.isCaseOnChoice() );
		choiceFieldExpression = source.choiceFieldExpression.copy( this );
		choiceCaseClauses = new ArrayList<FevChoiceCaseClause>();
		for( FevChoiceCaseClause sourceChoiceCaseClause : source.choiceCaseClauses )
		{
			FevChoiceCaseClause choiceCaseClause = sourceChoiceCaseClause.copy( this );
			choiceCaseClauses.add( choiceCaseClause );
		}

		conditionCaseClauses = new ArrayList<FevConditionCaseClause>();
		for( FevConditionCaseClause sourceConditionCaseClause : source.conditionCaseClauses )
		{
			FevConditionCaseClause conditionCaseClause = sourceConditionCaseClause.copy( this );
			conditionCaseClauses.add( conditionCaseClause );
		}
	}

	/**
	 * Stream layout: start marker, mode flag, choice field expression, count and choice clauses,
	 * count and condition clauses, end marker. readStatementData reads the same sequence, so the
	 * two must change together. The flag written is the effective mode.
	 */
	@Override
	public void writeStatementData( FevOutputStream out )
		throws FevStreamException
	{
		out.writeHandleStartMarker( handle );
		
		out.writeBoolean( isCaseOnChoice() );
		choiceFieldExpression.write( out );
		
		out.writeInt( choiceCaseClauses.size() );
		for( FevChoiceCaseClause choiceCaseClause : choiceCaseClauses )
			choiceCaseClause.write( out );
		
		out.writeInt( conditionCaseClauses.size() );
		for( FevConditionCaseClause conditionCaseClause : conditionCaseClauses )
			conditionCaseClause.write( out );

		out.writeHandleEndMarker( handle );
	}

	/**
	 * Clauses are built by the generic clause factory and then cast, so each position in the
	 * stream must hold the matching clause subclass. Clause error IDs are not stored, so they are
	 * reassigned after reading.
	 */
	@Override
	public void readStatementData( FevInputStream in )
		throws FevStreamException
	{
		in.readHandleStartMarker( handle );

		setCaseOnChoice( in.readBoolean() );
		choiceFieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream( this, in );
		
		choiceCaseClauses = new ArrayList<FevChoiceCaseClause>();
		int numberChoiceCaseClauses = in.readInt();
		for( int i = 0; i < numberChoiceCaseClauses; ++i )
		{
			FevChoiceCaseClause choiceCaseClause = (FevChoiceCaseClause) 
				FevStatementClause.constructStatementClauseFromInputStream( 
					this, 
					in );
			choiceCaseClauses.add( choiceCaseClause );
		}
		
		conditionCaseClauses = new ArrayList<FevConditionCaseClause>();
		int numberCaseClauses = in.readInt();
		for( int i = 0; i < numberCaseClauses; ++i )
		{
			FevConditionCaseClause fevConditionCaseClause = (FevConditionCaseClause) 
				FevStatementClause.constructStatementClauseFromInputStream( 
					this, 
					in );
			conditionCaseClauses.add( fevConditionCaseClause );
		}
		
		in.readHandleEndMarker( handle );

		setVersion( CURRENT_VERSION );
		setUpNonPersistentState();
	}

	/**
	 * Condition clauses are numbered before choice clauses, each taking the next value of the
	 * counter.
	 */
	private void setUpNonPersistentState()
	{
		for( FevConditionCaseClause conditionCaseClause : conditionCaseClauses )
			conditionCaseClause.setCaseClauseUniqueErrorMessageID( caseClauseUniqueErrorMessageID++ );
		
		for( FevChoiceCaseClause choiceCaseClause : choiceCaseClauses )
			choiceCaseClause.setCaseClauseUniqueErrorMessageID( caseClauseUniqueErrorMessageID++ );
	}
	
	public static FevString getStaticLayoutScript()
	{
		return new FevString( LAYOUT_SCRIPT );
	}

	@Override
	public FevString getLayoutScript()
	{
		return getStaticLayoutScript();
	}

	/**
	 * The choiceGroup query has a side effect: outside form post-validity procedures it seeds the
	 * default always-true condition clause when the condition list is empty. Inside such
	 * procedures the mode selector and choice group are hidden and the condition group always
	 * shows, matching the forced condition mode of isCaseOnChoice.
	 */
	@Override
	public boolean getGroupVisibilityFromLayoutableObject(
		FevParseContext parseContext,
		String groupID )
	{
		if ( groupID.equalsIgnoreCase( "marginGroup" ) )
			return true;
		
		if ( groupID.equalsIgnoreCase( "choiceGroup" ) )
		{
			if ( isContainedInFormPostValidityProcedure() )
				return false;
			
			if ( conditionCaseClauses.size() == 0 )
				createOtherwiseClause();
		
			return isCaseOnChoice();
		}

		if ( groupID.equalsIgnoreCase( "caseModeGroup" ) )
			return !isContainedInFormPostValidityProcedure();

		if ( groupID.equalsIgnoreCase( "conditionGroup" ) )
		{
			if ( isContainedInFormPostValidityProcedure() )
				return true;
			else
				return !isCaseOnChoice();
		}

		if ( groupID.equalsIgnoreCase( "choiceFieldSetGroup" ) )
			return choiceFieldExpression.isPointingToAField();
		
		return super.getGroupVisibilityFromLayoutableObject( parseContext, groupID );
	}
	
	/**
	 * caseType returns 0 for choice mode and 1 for conditions, matching the order of the options
	 * in the caseType control of LAYOUT_SCRIPT.
	 */
	@Override
	public int getChoiceValueFromLayoutableObject( FevParseContext parseContext, String stateID )
	{
		if ( stateID.equalsIgnoreCase( "caseType" ) )
			return isCaseOnChoice()? 0: 1;
		
		if ( stateID.equalsIgnoreCase( "addCondition" ) )
			return 0;
		
		Log.fatal( "Unknown state id: %s", stateID );
		return -1;
	}

	/**
	 * Clicking caseType toggles the effective mode. addCondition inserts a new clause at index 0,
	 * so it is tested before every existing clause including the always-true one, and puts it
	 * straight into editing. Messages are refreshed afterwards because either change can alter
	 * completeness.
	 */
	@Override
	public FevEditingMessages handleStateEventChoiceClick(
		FevParseContext parseContext,
		FevDIState choiceStateObject,
		FevPoint clickedCharacterPoint )
	{
		String stateID = choiceStateObject.getID();
		
		if ( stateID.equalsIgnoreCase( "caseType" ) )
			setCaseOnChoice( !isCaseOnChoice() );
		
		else if ( stateID.equalsIgnoreCase( "addCondition" ) )
		{
			FevConditionCaseClause conditionCaseClause = new FevConditionCaseClause(this);
			conditionCaseClause.setCaseClauseUniqueErrorMessageID( caseClauseUniqueErrorMessageID++ );
			
			conditionCaseClauses.add( 0, conditionCaseClause );
			
			conditionCaseClauses.get( 0 ).setBeingEdited(
				true, 
				parseContext.getDBState() );
		}
		
		else
			Log.fatal( "Unknown state id: %s", stateID );
			
		handleMessages( parseContext.getDBState() );
		return FevEditingMessages.NO_MESSAGE;
	}

	/**
	 * Replaces any existing choice clauses, dropping their statements, with one clause per display
	 * position from 0 to numberChoices - 1, then a clause at position -100 when the field allows
	 * none. Example: three choices with none allowed give positions 0, 1, 2 and -100. The choice
	 * field path must already point at a field.
	 */
	private void setUpChoices( FevParseContext parseContext )
	{
		choiceCaseClauses = new ArrayList<FevChoiceCaseClause>();
		
		FevChoice choiceField = getTargetChoiceField( parseContext );
		FevChoiceFieldAncillaryData choiceFieldAncillaryData =
			choiceField.getChoiceFieldAncillaryData();
		
		int numberChoices = choiceFieldAncillaryData.getNumberChoices();
		boolean allowsNone = choiceFieldAncillaryData.isAllowsNone();
		for( int displayPosition = 0; displayPosition < numberChoices; ++displayPosition )
		{
			FevChoiceCaseClause choiceCaseClause = 
				new FevChoiceCaseClause(
					this,
					choiceFieldExpression,
					displayPosition );
			choiceCaseClause.setCaseClauseUniqueErrorMessageID( caseClauseUniqueErrorMessageID++ );
			
			choiceCaseClauses.add( choiceCaseClause );
		}
		
		if ( allowsNone )
		{
			FevChoiceCaseClause otherwiseClause = 
				new FevChoiceCaseClause(
					this,
					choiceFieldExpression,
					-100 );
			otherwiseClause.setCaseClauseUniqueErrorMessageID( caseClauseUniqueErrorMessageID++ );
			
			choiceCaseClauses.add( otherwiseClause );
		}
	}

	/**
	 * Resolves the choice field expression's path against the current database state.
	 */
	private FevChoice getTargetChoiceField( FevParseContext parseContext )
	{
		FevField targetField =
			choiceFieldExpression.getMasterFormFieldPath().getTargetMasterFormField(
				parseContext.getDBState() );

		if ( !( targetField instanceof FevChoice ) )
			Log.fatal( 
				"Expecting FevChoice field. Found: %s with class %s",
				targetField.getLabel(),
				targetField.getClassName() );
			
		return (FevChoice) targetField;
	}
	
	/**
	 * For choiceChooser, voided fields are rejected; form reference fields and choice fields are
	 * offered, matching the "references allowed" chooser in the layout.
	 */
	@Override
	public boolean isFieldAppropriateForChoosing(
		FevParseContext parseContext,
		FevField field,
		String stateID )
	{
		if ( stateID.equalsIgnoreCase( "choiceChooser" ) )
		{
			if ( field.isVoided() )
				return false;
			
			if ( field.isFormRef() )
				return true;
			
			if ( field.isChoice() )
				return true;
			
			return false;
		}
		
		Log.fatal( "Unknown stateID (%s) calling isFieldAppropriateForChoosing in class: %s",
			stateID,
			getClassName() );
			
		return false;
	}

	/**
	 * Selecting a path that points at a field rebuilds the choice clauses, even if it is the field
	 * already chosen, and remembers the path; any other path empties the choice clause list.
	 */
	@Override
	public FevEditingMessages handleFieldSelectedClick(
		FevParseContext parseContext,
		FevDIFieldChooserState fieldChooserStateObject,
		FevMasterFormFieldPath masterFormFieldPath )
	{
		String stateID = fieldChooserStateObject.getID();
		
		if ( stateID.equalsIgnoreCase( "choiceChooser" ) )
		{
			choiceFieldExpression.setMasterFormFieldPath( masterFormFieldPath );
			if ( masterFormFieldPath.isPointingToAField() )
			{
				setUpChoices( parseContext );
				previousMasterFormFieldPath = masterFormFieldPath;
			}
			else
				choiceCaseClauses = new ArrayList<FevChoiceCaseClause>();
		}
		else
			Log.fatal( "Unknown state id for field selected: %s", stateID );

		handleMessages( parseContext.getDBState() );
		return FevEditingMessages.NO_MESSAGE;
	}
	
	/**
	 * The ID is ignored; this statement has a single field chooser.
	 */
	@Override
	public FevMasterFormFieldPath 
	getPreviousMasterFormFieldPath( String ID )
	{
		return previousMasterFormFieldPath;
	}
	

	@Override
	public FevMasterFormFieldPath getCurrentMasterFormFieldPath(
		FevParseContext parseContext,
		String stateID )
	{
		if ( stateID.equalsIgnoreCase( "choiceChooser" ) )
			return choiceFieldExpression.getMasterFormFieldPath();
			
		Log.fatal( "Unknown state id for field selected: %s", stateID );
		return null;
	}

	/**
	 * itemIndex indexes directly into the clause list named by the list ID.
	 */
	@Override
	public FevEditingMessages layoutItemInList(
		FevDirectLayout layout,
		FevDIListState listState,
		int itemIndex )
	{
		String stateID = listState.getID();
		if ( stateID.equalsIgnoreCase( "CaseOnChoiceClauseList" ) )
			choiceCaseClauses.get( itemIndex ).addStateToLayout( layout );
		else if ( stateID.equalsIgnoreCase( "CaseOnConditionClauseList" ) )
			conditionCaseClauses.get( itemIndex ).addStateToLayout( layout );
		else
			Log.fatal( "Unknown list stateID: %s", stateID );
		
		return FevEditingMessages.NO_MESSAGE;
	}

	@Override
	public int getNumberInList(
		FevParseContext parseContext,
		FevDIListState listState )
	{
		String stateID = listState.getID();
		if ( stateID.equalsIgnoreCase( "CaseOnChoiceClauseList" ) )
			return choiceCaseClauses.size();
		else if ( stateID.equalsIgnoreCase( "CaseOnConditionClauseList" ) )
			return conditionCaseClauses.size();
		else
			Log.fatal( "Unknown list stateID: %s", stateID );
		
		return -1;
	}

	/**
	 * Every list item is always laid out in edit mode.
	 */
	@Override
	public boolean isEditMode(
		FevParseContext parseContext,
		FevDIListState listState,
		int listIndex )
	{
		return true;
	}
	
	/**
	 * Copies the first five flags, so existingFlags needs at least five entries. Choice mode keeps
	 * them unchanged. In condition mode flag 1 is cleared for the last clause and flag 3 for the
	 * second-to-last. Example: with four clauses, index 3 loses flag 1 and index 2 loses flag 3;
	 * with one clause only index 0 loses flag 1.
	 */
	@Override
	public boolean[] getOperatorOverrideFlags( 
		FevDIListState listState, 
		int listIndex, 
		FevParseContext parseContext,
		boolean[] existingFlags )
	{
		final boolean[] overrideFlags = new boolean[5];
		for( int i = 0; i < 5; ++i )
			overrideFlags[i] = existingFlags[i];
		
		if ( isCaseOnChoice() )
			return overrideFlags;
		
		if ( listIndex == conditionCaseClauses.size() - 1 )
			overrideFlags[1] = false;

		if ( listIndex == conditionCaseClauses.size() - 2 )
			overrideFlags[3] = false;

		return overrideFlags;
	}

	/**
	 * Choice clauses cannot be deleted, since they follow the field's choices. A condition clause
	 * is taken out of editing before it is removed from the list.
	 */
	@Override
	public FevEditingMessages deleteListMember(
		FevParseContext parseContext,
		FevDIListState listState,
		int clauseIndex )
	{
		String stateID = listState.getID();
		if ( stateID.equalsIgnoreCase( "CaseOnChoiceClauseList" ) )
			Log.fatal( "Cannot delete a choice case" );
		else if ( stateID.equalsIgnoreCase( "CaseOnConditionClauseList" ) )
		{
			conditionCaseClauses.get( clauseIndex ).setBeingEdited( false, parseContext.getDBState() );
			conditionCaseClauses.remove( clauseIndex );
		}
		else
			Log.fatal( "Unknown list stateID: %s", stateID );
			
		handleMessages( parseContext.getDBState() );
		return FevEditingMessages.NO_MESSAGE;
	}

	/**
	 * Inserts a blank condition clause at clauseIndex, pushing the clause there one place later,
	 * with a fresh error message ID.
	 */
	@Override
	public FevEditingMessages insertBeforeInList(
		FevParseContext parseContext,
		FevDIListState listState,
		int clauseIndex )
	{
		String stateID = listState.getID();
		if ( stateID.equalsIgnoreCase( "CaseOnChoiceClauseList" ) )
			Log.fatal( "Cannot insert a new choice case" );
		else if ( stateID.equalsIgnoreCase( "CaseOnConditionClauseList" ) )
		{
			FevConditionCaseClause conditionCaseClause = new FevConditionCaseClause(this);
			conditionCaseClause.setCaseClauseUniqueErrorMessageID( caseClauseUniqueErrorMessageID++ );
			
			conditionCaseClauses.add( clauseIndex, conditionCaseClause );
		}
		else
			Log.fatal( "Unknown list stateID: %s", stateID );
			
		handleMessages( parseContext.getDBState() );
		return FevEditingMessages.NO_MESSAGE;
	}

	/**
	 * Inserts at clauseIndex + 1, directly after the given clause.
	 */
	@Override
	public FevEditingMessages insertAfterInList(
		FevParseContext parseContext,
		FevDIListState listState,
		int clauseIndex )
	{
		String stateID = listState.getID();
		if ( stateID.equalsIgnoreCase( "CaseOnChoiceClauseList" ) )
			Log.fatal( "Cannot insert a new choice case" );
		else if ( stateID.equalsIgnoreCase( "CaseOnConditionClauseList" ) )
		{
			FevConditionCaseClause conditionCaseClause = new FevConditionCaseClause(this);
			conditionCaseClause.setCaseClauseUniqueErrorMessageID( caseClauseUniqueErrorMessageID++ );
			
			conditionCaseClauses.add( clauseIndex + 1, conditionCaseClause );
		}
		else
			Log.fatal( "Unknown list stateID: %s", stateID );
			
		handleMessages( parseContext.getDBState() );
		return FevEditingMessages.NO_MESSAGE;
	}

	/**
	 * Swaps the clause with the one above it; clauseIndex must be at least 1. Messages are not
	 * refreshed, since reordering does not change which clauses are complete.
	 */
	@Override
	public FevEditingMessages moveUp(
		FevParseContext parseContext,
		FevDIListState listState,
		int clauseIndex )
	{
		String stateID = listState.getID();
		if ( stateID.equalsIgnoreCase( "CaseOnChoiceClauseList" ) )
			Log.fatal( "Cannot re-order a new choice case" );
		else if ( stateID.equalsIgnoreCase( "CaseOnConditionClauseList" ) )
		{
			FevConditionCaseClause conditionCaseClause = conditionCaseClauses.remove( clauseIndex );
			conditionCaseClauses.add( clauseIndex - 1, conditionCaseClause );
		}
		else
			Log.fatal( "Unknown list stateID: %s", stateID );
			
		return FevEditingMessages.NO_MESSAGE;
	}

	/**
	 * Swaps the clause with the one below it; clauseIndex must be below the last index.
	 */
	@Override
	public FevEditingMessages moveDown(
		FevParseContext parseContext,
		FevDIListState listState,
		int clauseIndex )
	{
		String stateID = listState.getID();
		if ( stateID.equalsIgnoreCase( "CaseOnChoiceClauseList" ) )
			Log.fatal( "Cannot re-order a new choice case" );
		else if ( stateID.equalsIgnoreCase( "CaseOnConditionClauseList" ) )
		{
			FevConditionCaseClause conditionCaseClause = conditionCaseClauses.remove( clauseIndex );
			conditionCaseClauses.add( clauseIndex + 1, conditionCaseClause );
		}
		else
			Log.fatal( "Unknown list stateID: %s", stateID );
			
		return FevEditingMessages.NO_MESSAGE;
	}

	/**
	 * ~fieldName~ in the messages becomes the display label of the procedure field that contains
	 * this statement.
	 */
	@Override
	public FevString getProxyFromLayoutableObject( FevParseContext parseContext, String proxyName )
	{
		if ( proxyName.equalsIgnoreCase( "~fieldName~" ) )
			return getContainingProcedureField().getDisplayLabel();
		return super.getProxyFromLayoutableObject( parseContext, proxyName );
	}
	

	/**
	 * Messages change only on a transition: cleared when editing ends, recomputed when it starts.
	 * The check reads isBeingEdited before super updates the flag, so the super call must stay
	 * last.
	 */
	@Override
	public void setBeingEdited( boolean beingEdited, FevDBState dbState )
	{
		if ( !beingEdited && isBeingEdited() )
			removeAllMessages();
		else if ( beingEdited && !isBeingEdited() )
			handleMessages( dbState );

		for( FevChoiceCaseClause choiceCaseClause : choiceCaseClauses )
			choiceCaseClause.setBeingEdited( beingEdited, dbState );

		for( FevConditionCaseClause conditionCaseClause : conditionCaseClauses )
			conditionCaseClause.setBeingEdited( beingEdited, dbState );

		super.setBeingEdited( beingEdited, dbState );
	}

	
	/**
	 * Clears both statement messages and then re-adds any that still apply; the missing-field
	 * message is checked only in choice mode.
	 */
	public void handleMessages( FevDBState dbState  )
	{
		removeAllMessages();
		if ( isCaseOnChoice() )
		{
			if ( !choiceFieldExpression.isPointingToAField() )
				setChoiceFieldMustBeSetMessage();
		}
			
		if ( !areAllOperandsComplete( dbState ) )
			setAllTermsMustBeCompleteMessage();
	}

	private void removeAllMessages()
	{
		removeAllTermsMustBeCompleteMessage();
		removeChoiceFieldMustBeSetMessage();
	}

	/**
	 * Checks only the active mode's clauses and stops at the first incomplete one; an empty list
	 * counts as complete.
	 */
	private boolean areAllOperandsComplete( FevDBState dbState  )
	{
		boolean allComplete = true;
		if ( isCaseOnChoice() )
		{
			for( FevChoiceCaseClause choiceCaseClause : choiceCaseClauses )
			{
				if ( !choiceCaseClause.isCompletelyDefined( dbState ) )
				{
					allComplete = false;
					break;
				}
			}
		}
		else
		{
			for( FevConditionCaseClause conditionCaseClause : conditionCaseClauses )
			{
				if ( !conditionCaseClause.isCompletelyDefined( dbState ) )
				{
					allComplete = false;
					break;
				}
			}
		}
		return allComplete;
	}

	/**
	 * Each message is set and removed under the statement's ID plus its fixed offset, so set and
	 * remove calls must use the same offset.
	 */
	private void setAllTermsMustBeCompleteMessage()
	{
		setErrorMessageAgainstField( 
			getMessageLayoutID(), 
			"allTermsMustBeComplete",
			getUniqueErrorMessageID() + ERROR_ALL_TERMS_MUST_BE_COMPLETE );
	}

	private void removeAllTermsMustBeCompleteMessage()
	{
		removeErrorMessageFromField( getUniqueErrorMessageID() + ERROR_ALL_TERMS_MUST_BE_COMPLETE );
	}

	private void setChoiceFieldMustBeSetMessage()
	{
		setErrorMessageAgainstField( 
			getMessageLayoutID(), 
			"choiceFieldMustBeSet",
			getUniqueErrorMessageID() + ERROR_ID_CHOICE_FIELD_NOT_CHOSEN );
	}

	private void removeChoiceFieldMustBeSetMessage()
	{
		removeErrorMessageFromField( getUniqueErrorMessageID() + ERROR_ID_CHOICE_FIELD_NOT_CHOSEN );
	}

	public static FevString getStaticMessageScript()
	{
		return new FevString( MESSAGE_SCRIPT );
	}

	/**
	 * Must equal the layout name declared in MESSAGE_SCRIPT, because messages and the description
	 * are looked up by it.
	 */
	public static String getMessageLayoutID()
	{
		return "CaseStatementMessages";
	}

	@Override
	public FevString getStatementDescription()
	{
		return getStaticStatementDescription();
	}

	public static FevString getStaticStatementDescription()
	{
		return FevLayoutScriptManager.getMessageText(
			getMessageLayoutID(),
			"CaseStatementDescription" );
	}

	/**
	 * Inside a form or field post-validity procedure this always reports condition mode, whatever
	 * the stored flag says.
	 */
	public boolean isCaseOnChoice()
	{
		if ( 
			isContainedInFormPostValidityProcedure() || 
			isContainedInFieldPostValidityProcedure() 
		)
			return false;
		return caseOnChoice;
	}

	public void setCaseOnChoice( boolean caseOnChoice )
	{
		this.caseOnChoice = caseOnChoice;
	}
}
