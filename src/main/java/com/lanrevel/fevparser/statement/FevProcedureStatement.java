/*
 * Holds a procedure, an ordered list of statements that execute one after another, and also acts
 * as the structured editor for that list. Beside the statement list it keeps four lists aligned
 * index for index: step descriptions, plus three UI flags (statement choice in progress, list
 * operators shown, changing type). The list-editing methods update all of them together.
 * LAYOUT_SCRIPT names the lists, choices, groups and data-entry IDs that the layout callbacks
 * match against. Serialization writes the statements, the descriptions and the acceptable handles,
 * reads any of three stored versions, and rebuilds the flags afterwards. The
 * isStatementHandleAppropriate family decides which statement types a step may become, based on
 * the kind of procedure field that contains it.
 */
package com.lanrevel.fevparser.statement;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevDescriptionEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.fevexpression.FevFieldProcedureField;
import com.lanrevel.fev.fevatomic.fevexpression.FevFormProcedureField;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIStatementChooserState;
import com.lanrevel.fevgdi.layout.distate.list.FevDIListState;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseElementTextPath;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.primitive.FevNumberPagesExpression;
import com.lanrevel.fevparser.expression.primitive.FevPageNumberExpression;
import com.lanrevel.fevparser.statement.filingcabinet.entity.FevEntityFilingCabinetStatement;
import com.lanrevel.fevparser.statement.filingcabinet.fiscal.FevFiscalYearFilingCabinetStatement;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

/** 
* 	procedure :
* 	[ statement ]*
* 	;
*/

public class FevProcedureStatement extends FevStatement
{
	/**
	 * Version this class records after any read, and the one whose layout writeStatementData
	 * produces; readStatementData also accepts 0 and 1.
	 */
	private static byte CURRENT_VERSION = 2;
	/**
	 * The procedure steps in execution order; a step's position here is its 0-based step number,
	 * and every parallel list below is indexed the same way.
	 */
	private ArrayList<FevStatement> statements;
    /**
     * One editable description per step, aligned with statements; persisted from version 2 on, and
     * rebuilt from statement descriptions when older data is read.
     */
    private ArrayList<FevStatefulText> stepDescriptions;
	/**
	 * While true for a step, getChosenStatementTypeHandle returns -2 instead of the step's handle;
	 * the "change" click sets it and handleStatementSelectedClick clears it.
	 */
	private ArrayList<Boolean> statementChoiceInProgressFlags;		// true while a new statement type is being chosen for the step
	private ArrayList<Boolean> itemListOpsDisplayedFlags;			// flag is true if item has been clicked on and list operator menu is displayed
	/**
	 * One-way switch: only forbidChanges assigns it, and when false the "changeChoice" group is
	 * hidden for every step.
	 */
	private boolean changesAllowed = true;
	/**
	 * Persisted list of statement handles, consulted only at the end of
	 * isStatementHandleAppropriate; may be null, which writeStatementData records as an absent
	 * list.
	 */
	private ArrayList<Integer> acceptableStatementHandles;
	/**
	 * Drives visibility of the "changing" group that holds the statement chooser; not persisted.
	 */
	private ArrayList<Boolean> changingFlags;		// flags that show when statement is being changed.
	
	/**
	 * The IDs in this script ("statements", "expand", "procedure step", "procedure step
	 * description", "change", "cancelChange", "statementChooser", and the group IDs) are the
	 * strings the layout callbacks below compare, mostly ignoring case, so renaming one here
	 * requires the matching handler to change too.
	 */
	private final static String LAYOUT_SCRIPT = "^layout:ProcedureStatement^" +
	"^view:init^" +
	"^list:statements^^each^" +				// list of statements in procedure
	"^tab:dynamic^" +
	"^buttonBar:stepBar:T;T;T;T;T^" +
	"^tab:2^^choice:expand:\u25BA;\u25BC^ " +
	"^choice:procedure step:PROCEDURE STEP ~step number~^ " +
	"^dataEntry:procedure step description:description^ " +
	"^group:changeChoice^  \n" +
	"    ^choice:change:Change type of procedure step^  " +
	"^/group^" +
	"^group:changing^\n" +
	"          ^choice:cancelChange:<cancel change>^      " +
	"^StatementChooser:statementChooser:procedure step not initialized^" +
	"^/group^\n" +
	"^group:statementgroup:indent;2^" +
	"^listItem^\n" +
	"^/group^" +
	"^/each^" +					// closes each list
	"^/list^" +					// closes list of statements
	"^/view^^/layout^";
	
	/**
	 * Its layout name must equal getMessageLayoutID and its message key must match
	 * getStaticStatementDescription, since the description is looked up by those two strings.
	 */
	private final static String MESSAGE_SCRIPT = "^layout:ProcedureStatementMessages^" +
			"^view:messages^" +
			"^message:ProcedureStatementDescription:Execute a procedure^" +
			"^/view^^/layout^";
	
	/**
	 * The given list is kept as the live statement list rather than copied. The delegated
	 * constructor's single no-op step and its flags are replaced: descriptions are rebuilt from
	 * the statements, and setUpNonPersistentState resizes the flags and gives each step an error
	 * ID and an index.
	 */
	public FevProcedureStatement(FevStatementElement parentStatementElement, ArrayList<FevStatement> statements)
	{
		this(parentStatementElement);
		this.statements = statements;
		stepDescriptions = new ArrayList<FevStatefulText>();
		for (FevStatement statement : statements)
		{
			stepDescriptions.add(new FevStatefulText(statement.getStatementDescription(), 0));
		}
		setUpNonPersistentState();
	}
	
	/**
	 * A new procedure starts with exactly one no-op step, so each parallel list starts with one
	 * matching entry.
	 */
	public FevProcedureStatement(FevStatementElement parentStatementElement)
	{
		super(parentStatementElement);
		setVersion(CURRENT_VERSION);
		// Handle identifying this statement type; it also brackets the serialized data as start
		// and end markers, which the readers check.
		handle = 20001;
		statements = new ArrayList<FevStatement>();
		stepDescriptions = new ArrayList<FevStatefulText>();
		FevNoOpStatement noop = new FevNoOpStatement(this);
		statements.add(noop);
		statementChoiceInProgressFlags = new ArrayList<Boolean>();
		statementChoiceInProgressFlags.add(false);
		itemListOpsDisplayedFlags = new ArrayList<Boolean>();
		itemListOpsDisplayedFlags.add(false);
		changingFlags = new ArrayList<Boolean>();
		changingFlags.add(false);
		stepDescriptions.add(new FevStatefulText(noop.getStatementDescription(), 0));
		acceptableStatementHandles = new ArrayList<Integer>();
	}
	
	/**
	 * Nothing in this class sets changesAllowed back to true.
	 */
	public void forbidChanges()
	{
		changesAllowed = false;
	}
	
	public static String getMessageLayoutID()
	{
		return "ProcedureStatementMessages";
	}

    @Override
    public FevString getLayoutScript()
    {
    	return new FevString(LAYOUT_SCRIPT);
    }
	
    /**
     * Appends at the end; index is the size before the append, so each flag list gets its new
     * false entry at the same position as the new statement.
     */
    public void addStatement(FevStatement statement)
    {
        int index = statements.size();
        statements.add(statement);
        statementChoiceInProgressFlags.add(index, false);
        changingFlags.add(index, false);
        itemListOpsDisplayedFlags.add(index, false);
        //no error message IDs assigned yet.
        statement.setUniqueErrorMessageID(getNextUniqueErrorMessageID());
        FevString procedureStepDescription = statement.getStatementDescription();
        stepDescriptions.add(new FevStatefulText(procedureStepDescription, 0));
        // The statement learns its own step number, which the statement may need without reaching
        // back into this list.
        statement.setIndexInProcedureStatement(index);
    }

    /**
     * Removes the step from all five aligned lists at the same index; an index outside the list
     * throws from the first remove, before anything changes.
     */
    public void removeStatement(int statementIndex)
    {
    	statements.remove(statementIndex);
    	stepDescriptions.remove(statementIndex);
    	statementChoiceInProgressFlags.remove(statementIndex);
    	itemListOpsDisplayedFlags.remove(statementIndex);
    	changingFlags.remove(statementIndex);
    }
    
    /**
     * Iterates the live statement list; structural changes through it would bypass the parallel
     * lists.
     */
    public Iterator<FevStatement> statementIterator()
    {
        return statements.iterator();
    }
    
    public ArrayList<Integer> getAcceptableStatementHandles()
	{
		return acceptableStatementHandles;
	}
	
	/**
	 * Stores the reference as given; a null list is allowed and is written out as absent.
	 */
	public void setAcceptableStatementHandles(ArrayList<Integer> acceptableStatementHandles)
	{
		this.acceptableStatementHandles = acceptableStatementHandles;
	}
    
	/**
	 * True once any step is something other than a no-op; an empty procedure, or one made only of
	 * no-ops, counts as not implemented.
	 */
	public boolean isImplemented()
	{
		boolean implemented = false;
		
		for (FevStatement statement : statements)
		{
			if (statement.isNoOpStatement() == false)
			{
				implemented = true;
				break;
			}
		}
		
		return implemented;
	}
    
    /**
     * Forwards the master form version to each step; the procedure itself holds nothing
     * version-specific.
     */
    @Override
	public void fixMasterFormVersions(long masterFormDBVersion)
	{
		for (FevStatement statement : statements)
		{
			statement.fixMasterFormVersions(masterFormDBVersion);
		}
	}
    
    /**
     * Dependent if any step is; stops at the first step that reports dependence.
     */
    @Override
	public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState)
	{
		boolean isDependentOn = false;

		// Is one of our statements dependent on the data record?
		
		for (FevStatement statement : statements)
		{
			if (statement.isDependentOn(formType, fieldIndex, dbState))
			{
				isDependentOn = true;
				break;
			}
		}
		
		return isDependentOn;
	}
	
    /**
     * Reports only the first dependent step, numbered from 1 for display; for example, a match at
     * index 2 yields "Statement #3 in" followed by this procedure's description. Returns null when
     * no step depends on the field.
     */
    @Override
	public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState)
	{
    	FevParseTraceInfo dependentInfo = null;

    	// Is one of our statements dependent on the data record?
    	
		for (int statementIndex = 0; statementIndex < statements.size(); statementIndex++)
		{
			FevStatement statement = statements.get(statementIndex);
			if (statement.isDependentOn(formType, fieldIndex, dbState))
			{
				FevString description = FevString.format("Statement #%d in %s", statementIndex+1, getDescription());
				dependentInfo = new FevParseTraceInfo(description, statement);
				break;
			}
		}
		
		return dependentInfo;
	}
		
    /**
     * The isDependentOn check is a gate: if no step depends on the field, the per-step data-entry
     * loop is skipped and false is returned.
     */
    @Override
	public boolean dataEntryIsRequiredByParseElement(FevString formType, int indexInForm, FevDBState dbState)
	{
		boolean dataEntryRequired = false;
		
		if (isDependentOn(formType, indexInForm, dbState))
		{
			// See if any of our dependent statements need data entry.
			
			for (FevStatement statement : statements)
			{
				if (statement.dataEntryIsRequiredByParseElement(formType, indexInForm, dbState))
				{
					dataEntryRequired = true;
					break;
				}
			}
		}
		
		return dataEntryRequired;
	}
	
    /**
     * Every step must be suitable; an empty procedure is suitable because the loop never clears
     * the flag.
     */
    @Override
	public boolean isSuitableForActiveReportAction()
	{
		boolean suitable = true;
		
		for (FevStatement statement : statements)
		{
			if (statement.isSuitableForActiveReportAction() == false)
			{
				suitable = false;
				break;
			}
		}
		
		return suitable;
	}
	
	@Override
	public void setOwnerField(FevField ownerField)
	{
		super.setOwnerField(ownerField);
	}
	
	/**
	 * Both page-number collections are merged across all steps by helpers inherited from the base
	 * statement class.
	 */
	@Override
	public ArrayList<FevPageNumberExpression> getPageNumberExpressions()
	{
		return combinePageNumberLists(statements);
	}

    @Override
	public ArrayList<FevNumberPagesExpression> getNumberPagesExpressions()
	{
		return combineLastPageLists(statements);
	}
	
	/**
	 * Only the first entity filing cabinet step decides the answer; later ones are not examined,
	 * and with none present the result is false.
	 */
	public boolean hasDefaultEntityFilingCabinetStatement()
	{
		boolean isDefault = false;
		
		for (FevStatement statement : statements)
		{
			if (statement.isEntityFilingCabinetStatement())
			{
				FevEntityFilingCabinetStatement entityFilingCabinetStatement = (FevEntityFilingCabinetStatement)statement;
				isDefault = entityFilingCabinetStatement.isDefaultEntityFilingCabinet();
				break;
			}
		}
		
		return isDefault;
	}
	
	public boolean hasDefaultFiscalFilingCabinetStatement()
	{
		boolean isDefault = false;
		
		for (FevStatement statement : statements)
		{
			if (statement.isFiscalFilingCabinetStatement())
			{
				FevFiscalYearFilingCabinetStatement fiscalYearFilingCabinetStatement = (FevFiscalYearFilingCabinetStatement)statement;
				isDefault = fiscalYearFilingCabinetStatement.isDefaultFiscalYearFilingCabinet();
				break;
			}
		}
		
		return isDefault;
	}
	
	/**
	 * Valid when there is at least one entity filing cabinet step and exactly one fiscal one; for
	 * example, 2 entity and 1 fiscal is valid, while 1 entity and 2 fiscal is not.
	 */
	public boolean isValidLoginProcedure()
	{
		boolean valid = false;
		int entityCount = 0;
		int fiscalCount = 0;
		
		for (FevStatement statement : statements)
		{
			if (statement.isEntityFilingCabinetStatement())
			{
				entityCount++;
			}
			if (statement.isFiscalFilingCabinetStatement())
			{
				fiscalCount++;
			}
		}
		
		if ((entityCount > 0) && (fiscalCount == 1))
		{
			valid = true;
		}
		
		return valid;
	}
	
	// support for translation
	@Override
	public ArrayList<FevParseElementTextPath> getPathsToTextBlockText()
	{
		ArrayList<FevParseElementTextPath> paths = new ArrayList<FevParseElementTextPath>();
		
		// Each child path gets this step's index pushed on, so the routing methods below can peek
		// it to pick the step and pop it before handing the rest of the path down.
		for (int i = 0; i < statements.size(); i++)
		{
			FevStatement statement = statements.get(i);
			ArrayList<FevParseElementTextPath> statementPaths = statement.getPathsToTextBlockText();
			if (statementPaths.size() > 0)
			{
				for (FevParseElementTextPath path : statementPaths)
				{
					FevParseElementTextPath updatedTextPath = path.push(i);
					paths.add(updatedTextPath);
				}
			}
		}
		
		return paths;
	}

	/**
	 * Same path construction as for text-block text, but for graphic text.
	 */
	@Override
	public ArrayList<FevParseElementTextPath> getPathsToGraphicText()
	{
		ArrayList<FevParseElementTextPath> paths = new ArrayList<FevParseElementTextPath>();
		
		for (int i = 0; i < statements.size(); i++)
		{
			FevStatement statement = statements.get(i);
			ArrayList<FevParseElementTextPath> statementPaths = statement.getPathsToGraphicText();
			if (statementPaths.size() > 0)
			{
				for (FevParseElementTextPath path : statementPaths)
				{
					FevParseElementTextPath updatedTextPath = path.push(i);
					paths.add(updatedTextPath);
				}
			}
		}
		
		return paths;
	}
	
	/**
	 * The path's top entry is the step index pushed by the path builders above; pop yields the
	 * remaining path for that step, and an index outside the list throws.
	 */
	@Override
	public FevString getPathNameOfExpressionText(FevParseElementTextPath parseElementTextPath)
	{
		int index = parseElementTextPath.peek();
		return statements.get(index).getPathNameOfExpressionText(parseElementTextPath.pop());
	}
	
	@Override
	public FevString getSourceText(FevParseElementTextPath parseElementTextPath, FevLocale locale)
	{
		int index = parseElementTextPath.peek();
		return statements.get(index).getSourceText(parseElementTextPath.pop(), locale);
	}

	@Override
	public FevString getTargetText(FevParseElementTextPath parseElementTextPath, FevLocale locale)
	{
		int index = parseElementTextPath.peek();
		return statements.get(index).getTargetText(parseElementTextPath.pop(), locale);
	}

	@Override
	public void setTranslatedText(FevParseElementTextPath parseElementTextPath, FevString translatedText, FevLocale locale)
	{
		int index = parseElementTextPath.peek();
		statements.get(index).setTranslatedText(parseElementTextPath.pop(), translatedText, locale);
	}

	@Override
	public void lockTranslatedText(FevParseElementTextPath parseElementTextPath, FevLocale locale, boolean locked)
	{
		int index = parseElementTextPath.peek();
		statements.get(index).lockTranslatedText(parseElementTextPath.pop(), locale, locked);
	}

	@Override
	public boolean isLocked(FevParseElementTextPath parseElementTextPath, FevLocale locale)
	{
		int index = parseElementTextPath.peek();
		return statements.get(index).isLocked(parseElementTextPath.pop(), locale);
	}

	@Override
	public boolean hasTextFor(FevParseElementTextPath parseElementTextPath, FevLocale locale)
	{
		int index = parseElementTextPath.peek();
		return statements.get(index).hasTextFor(parseElementTextPath.pop(), locale);
	}
	
	/**
	 * Clears the default flag on every fiscal filing cabinet step, not just the first one.
	 */
	public void turnOffDefaultFlagsInFiscalYearFilingCabinetStatements()
	{
		for (FevStatement statement : statements)
		{
			if (statement.isFiscalFilingCabinetStatement())
			{
				FevFiscalYearFilingCabinetStatement fiscalYearFilingCabinetStatement = (FevFiscalYearFilingCabinetStatement)statement;
				fiscalYearFilingCabinetStatement.setDefaultFiscalYearFilingCabinet(false);
			}
		}		
	}
	
	/**
	 * Clears the default flag on every entity filing cabinet step.
	 */
	public void turnOffDefaultFlagsInEntityFilingCabinetStatements()
	{
		for (FevStatement statement : statements)
		{
			if (statement.isEntityFilingCabinetStatement())
			{
				FevEntityFilingCabinetStatement entityFilingCabinetStatement = (FevEntityFilingCabinetStatement)statement;
				entityFilingCabinetStatement.setDefaultEntityFilingCabinet(false);
			}
		}		
	}
	
	/**
	 * Steps are not checked directly; each step supplies its own post statements, and all of them
	 * are concatenated in step order.
	 */
	@Override
	public ArrayList<FevPostStatement> getPostStatements()
	{
		ArrayList<FevPostStatement> postStatements = new ArrayList<FevPostStatement>();
		
		for (FevStatement statement : statements)
		{
			postStatements.addAll(statement.getPostStatements());
		}
		
		return postStatements;
	}
	
	/**
	 * A step that is itself an attach statement is added as is and is not asked for nested ones;
	 * any other step contributes the attach statements it reports.
	 */
	@Override
	public ArrayList<FevAttachStatement> getAttachStatements()
	{
		ArrayList<FevAttachStatement> attachStatements = new ArrayList<FevAttachStatement>();
		
		for (FevStatement statement : statements)
		{
			if (statement.isAttachStatement())
			{
				attachStatements.add((FevAttachStatement)statement);
			}
			else
			{
				attachStatements.addAll(statement.getAttachStatements());
			}
		}
		
		return attachStatements;
	}
	
	/**
	 * Runs each step in list order against the same execution context, so state one step leaves in
	 * the context is visible to the next.
	 */
	@Override
	public void execute(FevExecutionContext executionContext)
	{
		FevString formType = FevString.EMPTY;
		
		for (int statementIndex = 0; statementIndex < statements.size(); statementIndex++)
		{
			FevStatement statement = statements.get(statementIndex);
		
	        statement.execute(executionContext);
	        
	        if (formType.length() > 0)
	        {
	        	if (formType.equals(executionContext.getContextForm().getFormType()) == false)
	        	{
	        		Log.info("Procedure changed execution context.");
	        	}
	        }
		}
	}

	/**
	 * The new instance starts with the constructor's single no-op step; copyData then replaces all
	 * of its lists.
	 */
	@Override
	public FevProcedureStatement copy(FevParseElement parentParseElement)
	{
		FevProcedureStatement copy = new FevProcedureStatement((FevStatementElement) parentParseElement);
		copy.copyData(this);
		return copy;
	}
	
	/**
	 * Statements are copied with this procedure as their parent and keep the source's error
	 * message IDs. The description list, however, holds the same FevStatefulText objects as the
	 * source. The flag and handle lists get fresh lists with the same values. A null
	 * acceptableStatementHandles in the source would throw here.
	 */
	private void copyData(FevProcedureStatement source)
	{
		super.copyData(source);
		statements = new ArrayList<FevStatement>();
		for (FevStatement sourceStatement : source.statements)
		{
			FevStatement statementCopy = sourceStatement.copy(this);
			statementCopy.setUniqueErrorMessageID(sourceStatement.getUniqueErrorMessageID());
			statements.add(statementCopy);
		}
		stepDescriptions = new ArrayList<FevStatefulText>();
		for (FevStatefulText procedureStepDescription : source.stepDescriptions)
		{
			stepDescriptions.add(procedureStepDescription);
		}
		acceptableStatementHandles = new ArrayList<Integer>();
		for (int i=0 ; i < source.acceptableStatementHandles.size() ; i++)
		{
			acceptableStatementHandles.add(source.acceptableStatementHandles.get(i));
		}
		statementChoiceInProgressFlags = new ArrayList<Boolean>();
		for (Boolean inProgress : source.statementChoiceInProgressFlags)
		{
			statementChoiceInProgressFlags.add(inProgress);
		}
		itemListOpsDisplayedFlags = new ArrayList<Boolean>();
		for (Boolean editMode : source.itemListOpsDisplayedFlags)
		{
			itemListOpsDisplayedFlags.add(editMode);
		}
		changingFlags = new ArrayList<Boolean>();
		for (Boolean editMode : source.changingFlags)
		{
			changingFlags.add(editMode);
		}
		setOwnerField(source.getOwnerField());
	}
	
	/**
	 * Layout: start marker, statement count and statements, description count and descriptions, a
	 * boolean for whether a handle list exists and then its count and entries, end marker.
	 * readStatementData_V2 reads the same order, so the two must change together.
	 */
	@Override
	public void writeStatementData(FevOutputStream out) throws FevStreamException
	{
		out.writeHandleStartMarker(handle);
		
		out.writeInt(statements.size());	// write how many statements in this procedure
		for (FevStatement statement : statements)
		{
			statement.write(out);			// write each statement
		}
		out.writeInt(stepDescriptions.size());	
		for (FevStatefulText procedureStepDescription : stepDescriptions)
		{
			procedureStepDescription.write(out);			// write each step description
		}
		boolean hasAcceptableStatementHandlesList = (acceptableStatementHandles != null);
		out.writeBoolean(hasAcceptableStatementHandlesList);
		if (hasAcceptableStatementHandlesList)
		{
			out.writeInt(acceptableStatementHandles.size());
			for (Integer acceptableStatementHandle : acceptableStatementHandles)
			{
				out.writeInt(acceptableStatementHandle);
			}
		}
		// flags are ephemeral state and are not written
		out.writeHandleEndMarker(handle);
	}
	
    /**
     * Dispatches on the version already set on this object; an unknown version is logged as fatal
     * and no data is read.
     */
    @Override
    public void readStatementData(FevInputStream in) throws FevStreamException
    {
    	switch (getVersion())
    	{
    		case 0:
    		{
    			readStatementData_V0(in);
    			break;
    		}
    		case 1:
    		{
    			readStatementData_V1(in);
    			break;
    		}
    		case 2:
    		{
    			readStatementData_V2(in);
    			break;
    		}
    		default:
    		{
    			Log.fatal("Invalid version for %s: %d", getClassName(), getVersion());
    			break;
    		}
    	}
    }
    
    /**
     * Version 0 stored only the statements. The handle list becomes empty and the descriptions are
     * derived from each statement's default description.
     */
    public void readStatementData_V0(FevInputStream in) throws FevStreamException
    {
    	in.readHandleStartMarker(handle);
    	
    	int numberStatements = in.readInt();
    	statements = new ArrayList<FevStatement>();
    	for (int i = 0; i < numberStatements; i++)
    	{
	        FevStatement statement = FevStatement.constructStatementFromInputStream(this, in);
	        statements.add(statement);
    	}
	
    	in.readHandleEndMarker(handle);
    	
    	acceptableStatementHandles = new ArrayList<Integer>();
    	
    	setVersion(CURRENT_VERSION);
    	
    	stepDescriptions = new ArrayList<FevStatefulText>();
    	for (FevStatement statement : statements)
    	{
    		stepDescriptions.add(new FevStatefulText(statement.getStatementDescription(), 0));
    	}
        
        setUpNonPersistentState();
    
    }
    
    /**
     * Version 1 added the optional handle list after the statements but no descriptions, so
     * descriptions are rebuilt as in version 0. If the flag is false, acceptableStatementHandles
     * keeps whatever value it already had.
     */
    public void readStatementData_V1(FevInputStream in) throws FevStreamException
    {
    	in.readHandleStartMarker(handle);
    	
    	int numberStatements = in.readInt();
    	statements = new ArrayList<FevStatement>();
    	for (int i = 0; i < numberStatements; i++)
    	{
	        FevStatement statement = FevStatement.constructStatementFromInputStream(this, in);
	        statements.add(statement);
    	}
    	boolean hasAcceptableStatementHandlesList = in.readBoolean();
    	if (hasAcceptableStatementHandlesList)
    	{
    		acceptableStatementHandles = new ArrayList<Integer>();
    		int numberAcceptableStatementHandles = in.readInt();
    		for (int handleIndex = 0 ; handleIndex < numberAcceptableStatementHandles ; handleIndex++)
    		{
    			acceptableStatementHandles.add(in.readInt());
    		}
    	}
	
    	in.readHandleEndMarker(handle);
    	
    	// After reading, the object reports the current version, matching the layout
    	// writeStatementData will produce on the next save.
    	setVersion(CURRENT_VERSION);
    	
    	stepDescriptions = new ArrayList<FevStatefulText>();
    	for (FevStatement statement : statements)
    	{
    		stepDescriptions.add(new FevStatefulText(statement.getStatementDescription(), 0));
    	}
        
        setUpNonPersistentState();
    
    }
    
    /**
     * Reads exactly what writeStatementData writes. The description count is stored separately
     * from the statement count and is taken as read.
     */
    public void readStatementData_V2(FevInputStream in) throws FevStreamException
    {
    	in.readHandleStartMarker(handle);
    	
    	int numberStatements = in.readInt();
    	statements = new ArrayList<FevStatement>();
    	for (int i = 0; i < numberStatements; i++)
    	{
	        FevStatement statement = FevStatement.constructStatementFromInputStream(this, in);
	        statements.add(statement);
    	}
    	
    	int numberProcedureStepDescriptions = in.readInt();
    	stepDescriptions = new ArrayList<FevStatefulText>();
    	for (int i = 0; i < numberProcedureStepDescriptions; i++)
    	{
    		FevStatefulText procedureStepDescription = FevStatefulText.constructFevStatefulTextFromInputStream(in);
    		stepDescriptions.add(procedureStepDescription);
    	}
    	
    	boolean hasAcceptableStatementHandlesList = in.readBoolean();
    	if (hasAcceptableStatementHandlesList)
    	{
    		acceptableStatementHandles = new ArrayList<Integer>();
    		int numberAcceptableStatementHandles = in.readInt();
    		for (int handleIndex = 0 ; handleIndex < numberAcceptableStatementHandles ; handleIndex++)
    		{
    			acceptableStatementHandles.add(in.readInt());
    		}
    	}
    	
    	in.readHandleEndMarker(handle);
    	
    	setVersion(CURRENT_VERSION);
        
        // The flags are not stored, so they are rebuilt here after the statement list is final.
        setUpNonPersistentState();
    
    }
    
    /**
     * Resets all three flag lists to one false entry per step. Each step also gets a fresh error
     * ID and its current index, so this must run after the statement list is fully built.
     */
    private void setUpNonPersistentState()
    {
    	statementChoiceInProgressFlags = new ArrayList<Boolean>();
		itemListOpsDisplayedFlags = new ArrayList<Boolean>();
		changingFlags = new ArrayList<Boolean>();
    	for (int i=0; i< statements.size(); i++)
    	{
			statementChoiceInProgressFlags.add(false);
			itemListOpsDisplayedFlags.add(false);
			changingFlags.add(false);
			statements.get(i).setUniqueErrorMessageID(getNextUniqueErrorMessageID());
			statements.get(i).setIndexInProcedureStatement(i);
    	}
    }
    
    /**
     * Reads whatever statement the stream holds and expects it to be a procedure; on a mismatch it
     * logs fatal before the cast.
     */
    public static FevProcedureStatement constructFevProcedureStatementFromInputStream(FevStatementElement parentStatementElement, FevInputStream in) throws FevStreamException
    {
    	FevStatement statement = FevStatement.constructStatementFromInputStream(parentStatementElement, in);
    	if (statement instanceof FevProcedureStatement == false)
    	{
    		Log.fatal("Expecting FevProcedureStatement. Found: %s", statement.getClass());
    	}
    	return (FevProcedureStatement)statement;
    }
    
    public static FevString getStaticLayoutScript()
    {
    	FevString layoutScript = new FevString(LAYOUT_SCRIPT);
    	
    	return layoutScript;
    }
    
    /**
     * Shared by every procedure instance and never reset, so IDs drawn later are always further
     * from the start; AtomicInteger keeps concurrent draws distinct.
     */
    private static AtomicInteger errorMessageUniqueIDBase = new AtomicInteger();
    
	/**
	 * Called when the user picks a type in the chooser for the current list member. It leaves
	 * choice mode and replaces that step with a fresh statement of the chosen handle. The old
	 * statement is told editing has ended before it is dropped. The step's description is replaced
	 * only when blank, so text the user typed survives the type change. The new statement is then
	 * expanded and marked as being edited.
	 */
	@Override
	public FevEditingMessages handleStatementSelectedClick(FevParseContext parseContext,	FevDIStatementChooserState statementChooserState, int statementHandle)
	{
		checkID(statementChooserState, "statementChooser");
    	FevDIListState listOwner = statementChooserState.getOwnerListState();
		checkID(listOwner, "Statements");

		int memberIndex = parseContext.getCurrentListMemberIndex();
    	
    	statementChoiceInProgressFlags.set(memberIndex, false);	
		changingFlags.set(memberIndex, false);
    	FevStatement statement = FevStatement.getStatementFromHandle(this, statementHandle);
    	statement.setUniqueErrorMessageID(getNextUniqueErrorMessageID());
    	statements.get(memberIndex).setBeingEdited(false, parseContext.getDBState());
    	statements.set(memberIndex, statement);
    	if (stepDescriptions.get(memberIndex) == null || stepDescriptions.get(memberIndex).length() == 0)
    	{
    		stepDescriptions.set(memberIndex, new FevStatefulText(statement.getStatementDescription(), 0));
    	}
		statements.get(memberIndex).setExpanded(true);
    	statements.get(memberIndex).setBeingEdited(true, parseContext.getDBState());
        
        return FevEditingMessages.NO_MESSAGE;
	}
	
    /**
     * Each call takes the next counter value times 100 and adds this procedure's own ID, or uses
     * the product alone when the own ID is -1. For example, own ID 300 with counter 4 gives 700
     * and moves the counter to 5.
     */
    private int getNextUniqueErrorMessageID()
    {
    	int uniqueErrorMessageID = getUniqueErrorMessageID();
    	if (uniqueErrorMessageID == -1)
    	{
    		return errorMessageUniqueIDBase.getAndIncrement() * 100;
    	}
    	return uniqueErrorMessageID + errorMessageUniqueIDBase.getAndIncrement() * 100;
    }
	
	/**
	 * Returns the live list; adding or removing through it skips the parallel description and flag
	 * lists.
	 */
	public ArrayList<FevStatement> getStatements()
	{
		return statements;
	}

	/**
	 * Checks run in a fixed order. First, an action procedure field whose master form is not top
	 * level accepts one fixed set of six handles. Next come form procedure fields, then field
	 * procedure fields, each decided by its specific kind. Only when the containing field is
	 * neither does it log and fall back to acceptableStatementHandles.
	 */
	@Override
	public boolean isStatementHandleAppropriate(FevParseContext parseContext, int statementHandle)
	{
		if (getContainingProcedureField().isActionProcedureField() && getContainingProcedureField().getMasterForm().isTopLevel() == false)	// AE embedded in single
		{
			boolean isAppropriate = ((statementHandle == 20025) || (statementHandle == 20003) || (statementHandle == 20014) ||
										(statementHandle == 20002) || (statementHandle == 20006) || (statementHandle == 20005));

			return isAppropriate;
		}
		if (getContainingProcedureField() instanceof FevFormProcedureField)
		{
			FevFormProcedureField formProcedureField = (FevFormProcedureField)getContainingProcedureField();
			return isStatementHandleAppropriateForFormProcedure(statementHandle, formProcedureField);
		}

		if (getContainingProcedureField() instanceof FevFieldProcedureField)
		{
			FevFieldProcedureField fieldProcedureField = (FevFieldProcedureField)getContainingProcedureField();
			return isStatementHandleAppropriateForFieldProcedure(statementHandle, fieldProcedureField);
		}
		
		if (acceptableStatementHandles == null)
		{
			Log.fatal("acceptableStatementHandles not set in procedure statement");
		}
		
		Log.fatal("Procedure statement not in field or form procedure");
		return acceptableStatementHandles.contains(statementHandle);
	}
	
	/**
	 * The first kind that matches wins; on-start and on-edit-start share one rule set. An
	 * unrecognised kind logs fatal and rejects the handle.
	 */
	private boolean isStatementHandleAppropriateForFormProcedure(int statementHandle, FevFormProcedureField formProcedureField)
	{
		if (formProcedureField.isPostValidityFormProcedureField())
		{
			return isStatementHandleAppropriateForPostCheckProcedure(statementHandle);
		}
		if (formProcedureField.isOnPostFormProcedureField())
		{
			return isStatementHandleAppropriateForPostProcedure(statementHandle);
		}
		if (formProcedureField.isAttachmentProcedureField())
		{
			return isStatementHandleAppropriateForAttachProcedure(statementHandle);
		}
		if (formProcedureField.isOnStartFormProcedureField())
		{
			return isStatementHandleAppropriateForOnStartOrOnEditStartProcedure(statementHandle);
		}
		if (formProcedureField.isOnEditStartFormProcedureField())
		{
			return isStatementHandleAppropriateForOnStartOrOnEditStartProcedure(statementHandle);
		}
		if (formProcedureField.isOnDisplayStartFormProcedureField())
		{
			return isStatementHandleAppropriateForOnDisplayStartProcedure(statementHandle);
		}
		if (formProcedureField.isOnLoginFormProcedureField())
		{
			return isStatementHandleAppropriateForOnLoginProcedure(statementHandle);
		}
		
		Log.fatal("Unexpected form procedure type: %s", formProcedureField.getClassName());
		return false;
	}

	/**
	 * When this procedure's parent statement is a case statement, only Condition and Case are
	 * offered; otherwise only Condition and the no-op.
	 */
	private boolean isStatementHandleAppropriateForPostCheckProcedure(int statementHandle)
	{
		if ((getParentStatement() != null) && getParentStatement().isCaseStatement())
		{
			switch (statementHandle)
			{
				case 20002:			// Condition.
				case 20011:			// Case.
					return true;

				default:
					return false;
			}
		}
		switch (statementHandle)
		{
			case 20002:			// Condition.
			case 20014:			// No Operation for "TBD".  Flow of control still can be any part of statement
									// by expanding the no-op statement..
				return true;
				
			default:
				return false;
		}
	}

	/**
	 * The listed rejected handles behave exactly like the default branch; they are listed only to
	 * record that they were considered.
	 */
	private boolean isStatementHandleAppropriateForPostProcedure(int statementHandle)
	{
		switch (statementHandle)
		{
			case 20002:			// Condition.
			case 20006:			// SetFieldToGlobal
			case 20010:			// DisplayError.  Appropriate for OnPost only.  It is used to display a global error.
			case 20014:			// No Operation for "TBD".  Flow of control still can be any part of statement
									// by expanding the no-op statement..
				return true;

			case 20005:						// ProcessFormStack is not appropriate.
			case 20016:						// Do not include web statements for now.
			case 20018:						// Do not include web statements for now.
			case 20019:						// Do not include web statements for now.
			case 20003:				// Console.Write
			case 20021:				// CreateZip
			case 20024:				// UserMessage
			default:
				return false;
		}
	}

	/**
	 * The parent-statement check runs first. Inside a ProcessFormStack statement only Condition
	 * and ProcessFormStack are allowed, whatever the general attach rules below would permit.
	 */
	private boolean isStatementHandleAppropriateForAttachProcedure(int statementHandle)
	{
		// If this statement is contained directly in a ProcessFormStack statement's ON_FAIL clause or ON_NO_ATTACHMENTS clause,
		// its procedure is a procedure to execute on the current form before the ProcessFormStack statement executes.
		// It makes no sense to run a PostCheck procedure in this case because no checks have been done.  Also, there is no
		// form stack to process.

		if ((getParentParseElement() != null) && (getParentParseElement() instanceof FevStatement))
		{
			FevStatement parentStatement = (FevStatement)getParentParseElement();
			if (parentStatement.isProcessFormStackStatement())
			{
				switch (statementHandle)
				{
					case 20002:			// Condition.
					case 20005:			// ProcessFormStack.
						return true;

					default:
						return false;
				}
			}
		}
		switch (statementHandle)
		{
			case 20002:							// Condition.
			case 20005:							// ProcessFormStack.
			case 20006:							// SetFieldToGlobal
			case 20014:							// No Operation for "TBD".  Flow of control still can be any part of statement
										// by expanding the no-op statement..
			case 20015:							// Current.
				return true;

			case 20016:						// Do not include web statements for now.
			case 20018:						// Do not include web statements for now.
			case 20019:						// Do not include web statements for now.
			case 20021:				// CreateZip
			case 20010:			// DisplayError.  Use OnFail instead.
			case 20003:				// Console.Write
			case 20024:				// UserMessage
			default:
				return false;
		}
	}

	/**
	 * Used for action field procedures and accepts the broadest set here, including the statements
	 * that other procedure kinds reject.
	 */
	private boolean isStatementHandleAppropriateForActionProcedure(int statementHandle)
	{
		switch (statementHandle)
		{
			case 20002:					// Condition.
			case 20003:					// Console
			case 20005:					// ProcessFormStack.
			case 20006:					// SetFieldToGlobal
			case 20014:					// No Operation for "TBD".  Flow of control still can be any part of statement
										// by expanding the no-op statement..
			case 20016:					// Echo
			case 20018:					// ToBrowser
			case 20019:					// PageIndex
			case 20021:					// CreateZip
			case 20024:					// UserMessage
				return true;

			default:
				return false;
		}
	}

	/**
	 * Accepts Condition, Console.Write, the no-op and UserMessage; the handles listed as rejected
	 * fall into default like any unknown handle.
	 */
	private boolean isStatementHandleAppropriateForOnStartOrOnEditStartProcedure(int statementHandle)
	{
		switch (statementHandle)
		{
			case 20002:					// Condition.
			case 20003:					// Console.Write
			case 20014:					// No Operation for "TBD".  Flow of control still can be any part of statement
										// by expanding the no-op statement..
			case 20024:					// UserMessage
				return true;

			case 20005:					// ProcessFormStack is not appropriate.
			case 20016:					// Do not include web statements for now.
			case 20018:					// Do not include web statements for now.
			case 20019:					// Do not include web statements for now.
			case 20021:					// CreateZip
			case 20010:					// DisplayError.  Use OnFail instead.
			case 20006:					// SetFieldToGlobal
			default:
				return false;
		}
	}

	/**
	 * Same accepted set as on-start and on-edit-start procedures, kept as a separate method.
	 */
	private boolean isStatementHandleAppropriateForOnDisplayStartProcedure(int statementHandle)
	{
		switch (statementHandle)
		{
			case 20002:					// Condition.
			case 20003:					// Console.Write
			case 20014:					// No Operation for "TBD".  Flow of control still can be any part of statement
										// by expanding the no-op statement..
			case 20024:					// UserMessage
				return true;

			case 20005:					// ProcessFormStack is not appropriate.
			case 20016:					// Do not include web statements for now.
			case 20018:					// Do not include web statements for now.
			case 20019:					// Do not include web statements for now.
			case 20021:					// CreateZip
			case 20010:					// DisplayError.  Use OnFail instead.
			case 20006:					// SetFieldToGlobal
			default:
				return false;
		}
	}

	/**
	 * Only Condition and LoadUserFilingCabinet; not even the no-op is offered for login
	 * procedures.
	 */
	private boolean isStatementHandleAppropriateForOnLoginProcedure(int statementHandle)
	{
		switch (statementHandle)
		{
			case 20002:				// Condition.
			case 20007:				// LoadUserFilingCabinet
				return true;

			default:
				return false;
		}
	}

	/**
	 * First matching kind wins; validity and invalidity field procedures share one rule set. An
	 * unrecognised kind logs fatal and rejects the handle.
	 */
	private boolean isStatementHandleAppropriateForFieldProcedure(int statementHandle, FevFieldProcedureField fieldProcedureField)
	{
		if (fieldProcedureField.isOnValidityCheckFieldProcedureField())
		{
			return isStatementHandleAppropriateForOnValidityCheckFieldProcedure(statementHandle);
		}
		if (fieldProcedureField.isOnValidityFieldProcedureField())
		{
			return isStatementHandleAppropriateForOnValidityFieldProcedure(statementHandle);
		}
		if (fieldProcedureField.isOnInValidityFieldProcedureField())
		{
			return isStatementHandleAppropriateForOnValidityFieldProcedure(statementHandle);
		}
		if (fieldProcedureField.isOnChangeFieldProcedureField())
		{
    		// This sub-master-form exclusion is checked before the general on-change rules, which
    		// would otherwise accept NextForm.
    		if (fieldProcedureField.getMasterForm().isSubMasterForm())
    		{
    			if (statementHandle == 20022)		// NextForm cannot be selected if field in sub master form.
    			{
    				return false;
    			}
    		}
			return isStatementHandleAppropriateForOnChangeFieldProcedure(statementHandle);
		}
    	if (fieldProcedureField.isActionFieldProcedureField())
    	{
			return isStatementHandleAppropriateForActionProcedure(statementHandle);
    	}

		Log.fatal("Unexpected form procedure type: %s", fieldProcedureField.getClassName());
		return false;
	}

	/**
	 * Same shape as the post-check rules: under a case statement only Condition and Case are
	 * accepted, otherwise Condition and the no-op.
	 */
	private boolean isStatementHandleAppropriateForOnValidityCheckFieldProcedure(int statementHandle)
	{
		if ((getParentStatement() != null) && getParentStatement().isCaseStatement())
		{
			switch (statementHandle)
			{
				case 20002:			// Condition.
				case 20011:			// Case.
					return true;

				default:
					return false;
			}
		}
		switch (statementHandle)
		{
			case 20002:			// Condition.
			case 20014:			// No Operation for "TBD".  Flow of control still can be any part of statement
									// by expanding the no-op statement..
				return true;
				
			default:
				return false;
		}
	}

	/**
	 * As with attach procedures, a parent ProcessFormStack statement narrows the choice to
	 * Condition and ProcessFormStack before the general list applies.
	 */
	private boolean isStatementHandleAppropriateForOnValidityFieldProcedure(int statementHandle)
	{
		// If this statement is contained directly in a ProcessFormStack statement's ON_FAIL clause or ON_NO_ATTACHMENTS clause,
		// its procedure is a procedure to execute on the current form before the ProcessFormStack statement executes.
		// It makes no sense to run a Validity procedure in this case because no checks have been done.  Also, there is no
		// form stack to process.

		if ((getParentParseElement() != null) && (getParentParseElement() instanceof FevStatement))
		{
			FevStatement parentStatement = (FevStatement)getParentParseElement();
			if (parentStatement.isProcessFormStackStatement())
			{
				switch (statementHandle)
				{
					case 20002:			// Condition.
					case 20005:			// ProcessFormStack.
						return true;

					default:
						return false;
				}
			}
		}
		
		switch (statementHandle)
		{
			case 20002:					// Condition.
			case 20003:					// Console.Write
			case 20006:					// SetFieldToGlobal
			case 20014:					// No Operation for "TBD".  Flow of control still can be any part of statement
										// by expanding the no-op statement..
			case 20022:					// NextForm.
			case 20024:					// UserMessage
				return true;

			case 20005:					// ProcessFormStack is not appropriate.
			case 20016:					// Do not include web statements for now.
			case 20018:					// Do not include web statements for now.
			case 20019:					// Do not include web statements for now.
			case 20021:					// CreateZip
			case 20010:					// DisplayError.  Use OnFail instead.
			default:
				return false;
		}
	}

	private boolean isStatementHandleAppropriateForOnChangeFieldProcedure(int statementHandle)
	{
		switch (statementHandle)
		{
			case 20002:					// Condition.
			case 20003:					// Console.Write
			case 20014:					// No Operation for "TBD".  Flow of control still can be any part of statement
										// by expanding the no-op statement..
			case 20022:					// NextForm.
			case 20024:					// UserMessage
				return true;

			case 20005:					// ProcessFormStack is not appropriate.
			case 20016:					// Do not include web statements for now.
			case 20018:					// Do not include web statements for now.
			case 20019:					// Do not include web statements for now.
			case 20021:					// CreateZip
			case 20010:					// DisplayError.  Use OnFail instead.
			case 20006:					// SetFieldToGlobal
			default:
				return false;
		}
	}

	/**
	 * -2 tells the chooser that no type has been picked yet for this step; otherwise it reports
	 * the current step's handle.
	 */
	@Override
	public int getChosenStatementTypeHandle(FevParseContext parseContext,	FevDIStatementChooserState statementChooserState)
	{
		checkID(statementChooserState, "statementChooser");
    	
		int memberIndex = parseContext.getCurrentListMemberIndex();
    	
		// If statement type not chosen yet, return invalid handle.
		
       if (statementChoiceInProgressFlags.get(memberIndex))
    	   return -2;
    	
        return statements.get(memberIndex).getHandle();
	}

	/**
	 * "~step number~" is 1-based, so member index 0 shows as "PROCEDURE STEP 1". An unknown proxy
	 * logs fatal and returns null.
	 */
	@Override
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName)
	{
		if (proxyName.equalsIgnoreCase("~step number~"))
		{
			return new FevString(parseContext.getCurrentListMemberIndex() + 1);
		}
	
		if (proxyName.equalsIgnoreCase("~statement description~"))
		{
			int statementIndex = parseContext.getCurrentListMemberIndex();
			FevStatement statement = statements.get(statementIndex);
			return statement.getStatementDescription();
		}
		
		Log.fatal("Unknown proxy: %s", proxyName);
		return null;
	}
	
	@Override
	public int getNumberInList(FevParseContext parseContext, FevDIListState listState)
	{
		checkID(listState, "statements");
		
		return statements.size();
	}

	/**
	 * Only "expand" varies: 1 when the step is expanded and 0 otherwise. The other three choices
	 * always report 0.
	 */
	@Override
	public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID)
	{
		if (stateID.equalsIgnoreCase("expand"))
		{
			int listIndex = parseContext.getCurrentListMemberIndex();
			return statements.get(listIndex).isExpanded() ? 1 : 0;
		}

		if (stateID.equalsIgnoreCase("procedure step"))
		{
			return 0;
		}
		
		if (stateID.equalsIgnoreCase("change"))
		{
			return 0;
		}
		if (stateID.equalsIgnoreCase("cancelChange"))
		{
			return 0;
		}
		
		Log.fatal("Unknown choice id : %s", stateID);
		return -1;
	}
	
	/**
	 * "statementGroup" matches the script's lower-case "statementgroup" only because the
	 * comparison ignores case. The change choice is shown only for an expanded step and only while
	 * changes are allowed.
	 */
	@Override
	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID)
	{
		int listMemberIndex = parseContext.getCurrentListMemberIndex();
		if (groupID.equalsIgnoreCase("changing"))
		{
			return changingFlags.get(listMemberIndex);		// false if not changing
		}
		if (groupID.equalsIgnoreCase("statementGroup"))
		{
			return statements.get(listMemberIndex).isExpanded();
		}
		if (groupID.equalsIgnoreCase("changeChoice"))
		{
			if (changesAllowed == false)
			{
				return false;
			}
			return statements.get(listMemberIndex).isExpanded();
		}
		
		Log.fatal("Invalid groupID %s.", groupID);
		return false;
	}
	
	/**
	 * Each branch also clears the other UI flags, so at most one step at a time shows list
	 * operators or the statement chooser. "change" toggles the changing flag and also sets
	 * choice-in-progress, so the chooser reports -2 until a type is picked. "procedure step"
	 * collapses every step, so list operators are not shown over expanded content.
	 */
	@Override
	public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint)
	{
		int listMemberIndex = parseContext.getCurrentListMemberIndex();
		if (choiceStateObject.getID().equalsIgnoreCase("expand"))
		{
			statements.get(listMemberIndex).toggleExpanded();
			unChangeAll();	
			turnOffAllListOpsDisplayFlags();
		}
		else if (choiceStateObject.getID().equalsIgnoreCase("procedure step"))
		{
			// don't expand yet, the click may be for a list operator like 'delete'.
			boolean editMode = itemListOpsDisplayedFlags.get(listMemberIndex);
			itemListOpsDisplayedFlags.set(listMemberIndex, !editMode);		// toggle
			turnOffListOpDisplayForAllButThis(listMemberIndex);
			collapseAll();
			unChangeAll();
		}
		else if (choiceStateObject.getID().equalsIgnoreCase("change"))
		{
			boolean changeFlag = changingFlags.get(listMemberIndex);
			changingFlags.set(listMemberIndex, !changeFlag);		// toggle
			statementChoiceInProgressFlags.set(listMemberIndex, true);	// need to pick a statement after this
			unChangeAllButThis(listMemberIndex);
			turnOffAllListOpsDisplayFlags();
		}
		else if (choiceStateObject.getID().equalsIgnoreCase("cancelChange"))
		{
			unChangeAll();	
		}
		else
		{
			Log.fatal("Unknown choice id : %s", choiceStateObject.getID());
		}

		return FevEditingMessages.NO_MESSAGE;
	}
	
	/**
	 * Stores the edited stateful text object itself at the current step; writeStatementData later
	 * writes this same object.
	 */
	@Override
    public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext, FevDIDataEntryState dataEntryStateObject, FevStatefulText statefulText)
    {      
        String stateID = dataEntryStateObject.getID();
        if (stateID.equalsIgnoreCase("procedure step description"))
        {
    		int memberIndex = parseContext.getCurrentListMemberIndex();
        	stepDescriptions.set(memberIndex, statefulText);
        }
        else
        {
            Log.fatal("Unknown stateId for stateful text change: %s", stateID);
        }
        
        return FevEditingMessages.NO_MESSAGE;
    }
    
	/**
	 * Returns the stored description for the current step; an unknown state ID logs fatal and
	 * returns null.
	 */
	@Override
	public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String stateID)
    {
		if (stateID.equalsIgnoreCase("procedure step description"))
        {
    		int memberIndex = parseContext.getCurrentListMemberIndex();
            return stepDescriptions.get(memberIndex);
        }

        Log.fatal("Unknown stateId for getting stateful text: %s", stateID);
        return null;
    }
    
	@Override
    public FevEditSpec getEditSpecFromLayoutableObject(FevParseContext parseContext, String stateID)
    {
        if (stateID.equalsIgnoreCase("procedure step description"))
        {
			// The edit spec is rebuilt on every call, so edits to one returned spec do not carry
			// over to the next.
			FevEditSpec editSpec = new FevDescriptionEditSpec(false, 40);	// maxLines = 1, maxCPL = 40
			return editSpec;
        }
        
        Log.fatal("Unknown stateId for getting edit spec: %s", stateID);
        return null;
    }
	
	/**
	 * Without a parent panel the tab stop is 100. Otherwise it is the panel width divided by 10,
	 * minus the accumulated indent, minus 20, capped at 100. For example, width 800 with indent 4
	 * gives 80 - 4 - 20 = 56, while width 1400 with indent 0 gives 120, which is capped to 100.
	 */
	@Override
	public int getDynamicTabStop(FevDirectLayout layout, FevDIState diState)
	{
		int tabStop = 100;			// default value 
		FevLayoutClerkedPanel parentLayoutClerkedPanel = layout.getParentLayoutClerkedPanel();
		if (parentLayoutClerkedPanel != null)
		{
			int indent = layout.getAccumulatedIndent();
			int width = parentLayoutClerkedPanel.getWidth();
			int widthInCharacters = width / 10;		// adjust for mapping scale
			int maxTab = widthInCharacters - indent - 20;	// reserve 20 for >>..<< characters.
			tabStop = Math.min(tabStop, maxTab);
		}
		
		return tabStop;
	}
	
	/**
	 * -1 matches no list index, so every changing flag is cleared; the collapse and list-operator
	 * helpers below use the same convention.
	 */
	private void unChangeAll()
	{
		unChangeAllButThis(-1);
	}
	
	private void unChangeAllButThis(int itemNumber)
	{
		for (int statementIndex = 0; statementIndex < statements.size(); statementIndex++)
		{
			if (statementIndex != itemNumber)
			{
				changingFlags.set(statementIndex, false);
			}
		}
	}
	
	private void collapseAllButThis(int itemNumber)
	{
		for (int statementIndex = 0; statementIndex < statements.size(); statementIndex++)
		{
			if (statementIndex != itemNumber)
			{
				FevStatement statement = statements.get(statementIndex);
				statement.setExpanded(false);
			}
		}
		
	}
	
	private void collapseAll()
	{
		collapseAllButThis(-1);
	}
	
	/**
	 * Walks indices up to the statement count, so itemListOpsDisplayedFlags must be at least as
	 * long as the statement list.
	 */
	private void turnOffListOpDisplayForAllButThis(int itemNumber)
	{
		for (int statementIndex = 0; statementIndex < statements.size(); statementIndex++)
		{
			if (statementIndex != itemNumber)
			{
				itemListOpsDisplayedFlags.set(statementIndex, false);
			}
		}		
	}
	
	private void turnOffAllListOpsDisplayFlags()
	{
		turnOffListOpDisplayForAllButThis(-1);
	}

	/**
	 * A step is in edit mode only while its list operators are shown and the step is collapsed;
	 * expanding it hides the operator overlay.
	 */
	@Override
	public boolean isEditMode(FevParseContext parseContext, FevDIListState listState, int listIndex)
	{
		// If user clicked on layout item the item will be covered with a grey panel
		
		return (itemListOpsDisplayedFlags.get(listIndex) && (statements.get(listIndex).isExpanded() == false));
	}
	
	/**
	 * Works on a copy so the caller's array is left unchanged. Position 4 is the delete operator
	 * per the comment above, so the array must have at least five entries whenever the step is a
	 * fiscal filing cabinet statement.
	 */
	@Override
	public boolean[] getOperatorOverrideFlags(FevDIListState listState, int listIndex, FevParseContext parseContext, boolean[] existingFlags)
	{
		// override DELETE flag for statement that cannot be deleted (fiscal year filing cabinet statement)
		
		FevStatement statement = statements.get(listIndex);
		boolean overrideFlags[] = new boolean[existingFlags.length];
		for (int i=0; i<existingFlags.length; i++)
		{
			overrideFlags[i] = existingFlags[i];
		}
		if (statement.isFiscalFilingCabinetStatement())
		{
			overrideFlags[4] = false;		// never allow delete of Fiscal Filing Cabinet statement
		}
		return overrideFlags;
	}

	/**
	 * Editing of the statement is ended before it is removed, and the same index is removed from
	 * all five lists. Afterwards listIndex refers to the step that followed the deleted one, which
	 * collapseAllButThis leaves as it was.
	 */
	@Override
	public FevEditingMessages deleteListMember(FevParseContext parseContext, FevDIListState listState, int listIndex)
    {
		statements.get(listIndex).setBeingEdited(false, parseContext.getDBState());
		statements.remove(listIndex);
		stepDescriptions.remove(listIndex);
		statementChoiceInProgressFlags.remove(listIndex);
		itemListOpsDisplayedFlags.remove(listIndex);
		changingFlags.remove(listIndex);
		collapseAllButThis(listIndex);		// this collapse will allow user to easily verify and find the statement after deletion.
		
		return FevEditingMessages.NO_MESSAGE;
    }

	/**
	 * Unlike the "procedure step" choice click, this always sets the flag rather than toggling it,
	 * and other steps' flags are left alone.
	 */
	@Override
	public FevEditingMessages handleStateEventListItemClick(FevParseContext parseContext, FevDIListState listStateObject, String ID, int listMemberIndex)
	{
		checkID(ID, "itemNumber");

		itemListOpsDisplayedFlags.set(listMemberIndex, true);
		
		return FevEditingMessages.NO_MESSAGE;
	}

	/**
	 * The new no-op takes listIndex and the old step moves to listIndex+1, whose changing and
	 * list-operator flags are cleared. collapseAllButThis(listIndex) then leaves the new no-op
	 * untouched and collapses every other step, the moved one included.
	 */
	@Override
    public FevEditingMessages insertBeforeInList(FevParseContext parseContext, FevDIListState listState, int listIndex)
    {
		checkID(listState, "statements");
		
		// insert a no-op statement before this one
		
		FevNoOpStatement noopStatement = new FevNoOpStatement(this);
		statements.add(listIndex, noopStatement);
		stepDescriptions.add(listIndex, new FevStatefulText(noopStatement.getStatementDescription(), 0));
		statementChoiceInProgressFlags.add(listIndex, false);
		changingFlags.add(listIndex, false);
		changingFlags.set(listIndex+1, false);
		itemListOpsDisplayedFlags.add(listIndex, false);
		itemListOpsDisplayedFlags.set(listIndex+1, false);
		collapseAllButThis(listIndex);
		
		return FevEditingMessages.NO_MESSAGE;
    }

	/**
	 * The new no-op goes to listIndex+1 and the clicked step's own flags are cleared.
	 * collapseAllButThis(listIndex) keeps the clicked step as it was and collapses the new no-op
	 * along with the rest.
	 */
	@Override
	public FevEditingMessages insertAfterInList(FevParseContext parseContext, FevDIListState listState, int listIndex)
	{
		checkID(listState, "statements");
		
		// insert a no-op statement after this one
		
		FevNoOpStatement noopStatement = new FevNoOpStatement(this);
		statements.add(listIndex+1, noopStatement);
		stepDescriptions.add(listIndex+1, new FevStatefulText(noopStatement.getStatementDescription(), 0));
		statementChoiceInProgressFlags.add(listIndex+1, false);
		changingFlags.add(listIndex+1, false);
		changingFlags.set(listIndex, false);
		itemListOpsDisplayedFlags.set(listIndex, false);
		itemListOpsDisplayedFlags.add(listIndex+1, false);
		collapseAllButThis(listIndex);
		
		return FevEditingMessages.NO_MESSAGE;
    }
    
	/**
	 * Requires listIndex of at least 1, since adding at -1 throws. The statement, its description
	 * and its choice-in-progress flag move together, while the other two flags restart false. For
	 * example, with a, b, s, moving s at index 2 up gives a, s, b; collapseAllButThis(2) then
	 * keeps b, the displaced step, and collapses s.
	 */
	@Override
	public FevEditingMessages moveUp(FevParseContext parseContext, FevDIListState listState, int listIndex)
	{
		checkID(listState, "statements");

		FevStatement statement = statements.remove(listIndex);
		FevStatefulText procedureStepDescription = stepDescriptions.remove(listIndex);
		statements.add(listIndex-1, statement);
		stepDescriptions.add(listIndex-1, procedureStepDescription);
		Boolean inProgress = statementChoiceInProgressFlags.remove(listIndex);
		statementChoiceInProgressFlags.add(listIndex-1, inProgress);
		changingFlags.remove(listIndex);
		changingFlags.add(listIndex-1, false);
		itemListOpsDisplayedFlags.remove(listIndex);
		itemListOpsDisplayedFlags.add(listIndex-1, false);
		collapseAllButThis(listIndex);
		return FevEditingMessages.NO_MESSAGE;
	}
	
	/**
	 * Requires listIndex below the last index, since after the remove the insert position may be
	 * at most the shortened size. For example, with a, s, b, moving s at index 1 down gives a, b,
	 * s; collapseAllButThis(1) keeps b and collapses s.
	 */
	@Override
	public FevEditingMessages moveDown(FevParseContext parseContext, FevDIListState listState, int listIndex)
	{
		checkID(listState, "statements");
		
		FevStatement statement = statements.remove(listIndex);
		FevStatefulText procedureStepDescription = stepDescriptions.remove(listIndex);
		statements.add(listIndex+1, statement);
		stepDescriptions.add(listIndex+1, procedureStepDescription);
		Boolean inProgress = statementChoiceInProgressFlags.remove(listIndex);
		statementChoiceInProgressFlags.add(listIndex+1, inProgress);
		changingFlags.remove(listIndex);
		changingFlags.add(listIndex+1, false);
		itemListOpsDisplayedFlags.remove(listIndex);
		itemListOpsDisplayedFlags.add(listIndex+1, false);
		collapseAllButThis(listIndex);
		
		return FevEditingMessages.NO_MESSAGE;
	}
	
	/**
	 * The step's own statement adds its layout state, which is what appears for that list item.
	 */
	@Override
	public FevEditingMessages layoutItemInList(FevDirectLayout layout, FevDIListState listState, int itemIndex)
	{
		checkID(listState, "statements");
		
		FevStatement statement = statements.get(itemIndex);
		statement.addStateToLayout(layout);
		return FevEditingMessages.NO_MESSAGE;
	}

	/**
	 * Propagates the editing state to every step first, and only then to this statement through
	 * the base class.
	 */
	@Override
	public void setBeingEdited(boolean beingEdited, FevDBState dbState)
	{
		if ((beingEdited == false) && isBeingEdited())
		{
			// don't need to fix messages
		}
		else if ((beingEdited == false) || (isBeingEdited() == false))
		{
			// don't need to fix messages
		}
		for (FevStatement statement : statements)
		{
			statement.setBeingEdited(beingEdited, dbState);
		}
		super.setBeingEdited(beingEdited, dbState);
	}
	
	public static FevString getStaticMessageScript()
	{
		return new FevString(MESSAGE_SCRIPT);
	}

	@Override
	public FevString getStatementDescription()
	{
		return getStaticStatementDescription();
	}
	
	/**
	 * Looked up by message layout ID and key from MESSAGE_SCRIPT, so the text comes from the
	 * loaded message scripts rather than a constant in this class.
	 */
	public static FevString getStaticStatementDescription()
	{
		return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "ProcedureStatementDescription");
	}
}
