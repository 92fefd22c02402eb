/*
 * Builds a filtered, selected and sorted stack of form containers from a path that starts at the
 * context form, and provides the editing behaviour for that setting. eval first looks for a cached
 * base stack under a signature key. On a miss it asks getBaseFormStack for the stack named by the
 * path's last component, filters it against the execution context, copies entity forms and can
 * gather detail lines. Selection by accounting period or by a boolean field, then an optional
 * sort, run on each evaluation. Outside central execution, some stacks come from a list request
 * sent through the panel's clerical assignment. Settings are written in one stream layout and read
 * back from four.
 */
package com.lanrevel.fevparser.expression.formstack;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.request.central.FevListCentralRequest;
import com.lanrevel.database.local.assignment.FevClericalAssignment;
import com.lanrevel.database.versionedlists.FevReferenceLocation;
import com.lanrevel.database.versionedlists.FevVersionedFormList;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.ancillary.FevListFieldAncillaryData;
import com.lanrevel.fev.attachments.FevAttachments;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fev.fevcalendar.FevFiscalCalendar;
import com.lanrevel.fev.fevcalendar.FevFiscalYearRef;
import com.lanrevel.fev.fevforms.FevDataContainer;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fev.fevforms.FevDataEntrySubForm;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fev.fevlist.FevFormContainer;
import com.lanrevel.fev.fevlist.FevFormStack;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fev.type.FevTypeParameterMasterFormSpec;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFieldChooserState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFormStackChooserState;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.FevProcedureExecutionException;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevFormContextStack;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevBooleanExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevChoiceExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevFormStackExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevFormStackExpressionResultType;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds the path to the base stack plus the selection, void, sort and context settings. The
 * selection and sort field expressions are created with this expression as their parent.
 */
public class FevFormStackExpression extends FevExpression {

	/**
	 * Stored by the constructor and stored again after each reader runs, so an object read from an
	 * older layout is next written in the current layout by writeExpressionData.
	 */
	private static final byte CURRENT_VERSION = 4;

	/**
	 * The selection type values are also the option indexes of the selectionType choice in
	 * LAYOUT_SCRIPT: by accounting period, use following selection, use all forms.
	 */
	public static final int FORM_STACK_SELECTION_TYPE_BY_ACCOUNTING_PERIOD = 0;
	public static final int FORM_STACK_SELECTION_TYPE_EXPRESSION = 1;
	public static final int FORM_STACK_SELECTION_TYPE_NONE = 2;
	/**
	 * Upper bound of the click cycle in handleStateEventChoiceClick, so clicking only reaches 0 to
	 * 2; the fiscal folder value 3 lies above it and arrives only through a constructor argument
	 * or the stream.
	 */
	private static final int MAX_CHOOSEABLE_FORM_STACK_SELECTION_TYPE = FORM_STACK_SELECTION_TYPE_NONE;

	/**
	 * With this type, constructAccountingPeriodList uses only the current period of the DB state,
	 * and getSelectedForms leaves the stack as built.
	 */
	public static final int FORM_STACK_SELECTION_TYPE_FISCAL_FOLDER = 3;

	/**
	 * Option indexes of the fiscalYearSelection choice; they pick which of the two period-list
	 * builders constructAccountingPeriodList calls.
	 */
	public static final int FORM_STACK_TRANSACTION_FISCAL_YEAR_TYPE_CURRENT = 0; //The current fiscal year
	public static final int FORM_STACK_TRANSACTION_FISCAL_YEAR_TYPE_PREVIOUS = 1; //The previous fiscal year
	/**
	 * Upper bound for the fiscalYearSelection click cycle, after which the value wraps back to the
	 * current year.
	 */
	private static final int MAX_FORM_STACK_TRANSACTION_FISCAL_YEAR_SELECTION_TYPE = FORM_STACK_TRANSACTION_FISCAL_YEAR_TYPE_PREVIOUS;

	/**
	 * The transaction selection values index the periodSelection choice in LAYOUT_SCRIPT, and each
	 * one picks a range of period indexes in the two period-list builders.
	 */
	public static final int FORM_STACK_TRANSACTION_SELECTION_TYPE_OPENING = 0; //Opening balances
	public static final int FORM_STACK_TRANSACTION_SELECTION_TYPE_CURRENT_PERIOD = 1; //Current period activity
	public static final int FORM_STACK_TRANSACTION_SELECTION_TYPE_CLOSING = 2; //Opening + current period activity (up to and including current period activity)
	public static final int FORM_STACK_TRANSACTION_SELECTION_TYPE_YEAR_OPENING = 3; //Year opening balances (fiscal year opening)
	public static final int FORM_STACK_TRANSACTION_SELECTION_TYPE_YEAR_CURRENT = 4; // All year current activity
	public static final int FORM_STACK_TRANSACTION_SELECTION_TYPE_PREVIOUS_PERIOD_CLOSING = 5; // Previous period closing

	/**
	 * Upper bound for the periodSelection click cycle; a click past 5 wraps back to opening.
	 */
	private static final int MAX_FORM_STACK_TRANSACTION_SELECTION_TYPE = FORM_STACK_TRANSACTION_SELECTION_TYPE_PREVIOUS_PERIOD_CLOSING;
	public static final int FORM_STACK_TRANSACTION_SELECTION_TYPE_PREVIOUS_FISCAL_YEAR = 0;

	/**
	 * Given to the list-field, referencing-form and root stack sources and encoded as V or N in
	 * the cache signature, so stacks built with and without voided forms get different cache keys.
	 */
	boolean includeVoidsFlag = false;
	
	/**
	 * Default is accounting-period selection, although the constructors that take a path set it
	 * explicitly.
	 */
	private int selectionType = FORM_STACK_SELECTION_TYPE_BY_ACCOUNTING_PERIOD;
	private int fiscalYearSelectionType = FORM_STACK_TRANSACTION_FISCAL_YEAR_TYPE_CURRENT;
	/**
	 * Read only by the period-list builders, and only when the selection type is by accounting
	 * period.
	 */
	private int transactionSelectionType = FORM_STACK_TRANSACTION_SELECTION_TYPE_OPENING;

	/**
	 * Combined with the selection result in getSelectedFormsFromSelectionExpression and
	 * wouldFormAppearInStack; with keep false, forms whose selection result is false stay in the
	 * stack.
	 */
	private boolean keep = true; //true means keep, false means discard
	/**
	 * The selection constructors store the expression they are given, and the path-only
	 * constructor gives null, which is why fixMasterFormVersions, isDependentOn and copyData test
	 * it before use.
	 */
	private FevFieldExpression selectionExpression = new FevFieldExpression(this);

	/**
	 * When true, evaluateSelectedAndSortedFormStack sorts the selected stack by sortExpression,
	 * and the stream carries sortExpression only in that case.
	 */
	private boolean sorted;
	private FevFieldExpression sortExpression = new FevFieldExpression(this);
	/**
	 * Passed to FevFormStack.sort; the sortOrder choice reports it as 1 because Descending is the
	 * second option.
	 */
	private boolean reverse;
	
	/**
	 * Local half of the turnOffContext setting; isContextFilteringTurnedOff ORs it with the
	 * setting of the definition's expression that the path may be based on.
	 */
	private boolean contextFilteringTurnedOff = false;
		
	/**
	 * Its signature starts the cache key, its last component's type selects the branch in
	 * getBaseFormStack, and it also stores the gathered flag and gathered list path.
	 */
	private FevMasterFormFormStackPath masterFormFormStackPath;

	/**
	 * Caret-delimited layout whose chooser, choice and group IDs are the strings compared
	 * case-insensitively by the handlers below; the order of options in each choice fixes the ints
	 * that getChoiceValueFromLayoutableObject returns.
	 */
	private static final String LAYOUT_SCRIPT = "^layout:FormStackExpression^^view:init^^group:marginGroup:indent;3:backgroundColor;transparent^ \nForm stack: ^formStackChooser:baseFormStack:dependent:Select a form stack^^group:formStackChosenGroup^^group:allButThisFormStackGroup^\nTurn off context for all but this form stack: ^Choice:turnOffContext:Yes;No^ \n^/group^\nSelection:  ^choice:selectionType:Select by accounting period;Use following selection;Use all forms in the stack^ ^group:selectionGroup^^group:accountingPeriodSelection^\n            Fiscal Year:                      ^Choice:fiscalYearSelection:current;previous^\n            Accounting period selection type: ^Choice:periodSelection:restrict to opening;restrict to current period activity;restrict to closing;restrict to fiscal year opening;restrict to fiscal year current;restrict to previous period closing^ ^/group^^group:nonAccountingPeriodSelection:update parse context^\n            Action:          ^Choice:restrictionType:Keep;Discard^\n            Selection field: ^fieldChooser:selectionField:references allowed:Choose true/false field to select on:offer choices^^/group^^/group^\n\nVoids:      ^Choice:includeVoids?:Include voided forms;Don't include voided forms^\n\nSorting:    ^Choice:sorted?:Sort by;Don't sort^^group:Sort:update parse context^\n            Field:      ^fieldChooser:sortField:references allowed:Select sort field^ \n            Sort order: ^choice:sortOrder:Ascending;Descending^^/group^^group:existGatherCandidatesGroup^\n\nGathering:  ^Choice:gathered?:Detail lines not gathered;Gather details lines^^group:gatherGroup:update parse context^\n              Detail lines: ^fieldChooser:gatheredListField:form only:Select detail lines to gather^^/group^^/group^^group:notExistGatherCandidatesGroup^\n\nGathering:  There are no list fields to gather for this form. ^/group^^/group^\n^/group^^/view^^/layout^";
	
	/**
	 * Last picks that actually pointed at a stack or a field; the getPrevious methods return them
	 * to the choosers, and a click that clears a path leaves them unchanged.
	 */
	private FevMasterFormFormStackPath previousMasterFormFormStackPath;
	private FevMasterFormFieldPath previousSelectionFieldMasterFormFieldPath;
	private FevMasterFormFieldPath previousSortFieldMasterFormFieldPath;
	private FevMasterFormFieldPath previousGatheredListFieldMasterFormFieldPath;
	
	
	/**
	 * Each constant is added to getUniqueErrorMessageID, giving each message kind its own ID so
	 * the set and remove helpers address the same message.
	 */
	private static final int ERROR_FORM_STACK_NOT_CHOSEN = 1;
	private static final int ERROR_SELECTION_FIELD_NOT_CHOSEN = 2;
	private static final int ERROR_SORT_FIELD_NOT_CHOSEN = 3;
	private static final int ERROR_GATHERED_DETAIL_LINES_NOT_CHOSEN = 4;
	
	/**
	 * The message names match those passed to setErrorMessageAgainstField, and ~ownerFieldName~ is
	 * filled by getProxyFromLayoutableObject with the containing definition's label.
	 */
	private static final String MESSAGE_SCRIPT = "^layout:formStackExpressionMessages^^view:messages^^message:formStackMustBeChosen:The starting form stack must be chosen in definition ~ownerFieldName~.^^message:selectionFieldMustBeChosen:The selection criteria in the form stack definition ~ownerFieldName~ has not been set up.^^message:sortFieldMustBeChosen:The field to sort on in the form stack definition ~ownerFieldName~ has not been set up.^^message:gatheredDetailLinesMustBeChosen:You have chosen to gather detail lines but have not specified the detail lines to gather.^^message:cannotChangeGather:The gather option cannot be changed because this definition is used in other expressions.^^message:cannotChangeGatherList:The list to be gathered cannot be changed because this definition is used in other expressions.^^/view^^/layout^";

	/**
	 * Version and handle are set before any read: readExpressionData dispatches on the version,
	 * and the readers and writer use the handle as their start and end markers.
	 */
	public FevFormStackExpression(FevParseElement parentParseElement) {
		super(parentParseElement);
		setVersion(CURRENT_VERSION);
		handle = 1016;
		masterFormFormStackPath = new FevMasterFormFormStackPath();
	}

	/**
	 * Sort expression, reverse, voids, fiscal year and transaction settings keep their defaults;
	 * only the path, selection, keep and sorted values are taken from the arguments.
	 */
	public FevFormStackExpression(FevParseElement parentParseElement, FevMasterFormFormStackPath masterFormFormStackPath, FevFieldExpression selectionExpression, int selectionType, boolean keep, boolean sorted) {
		this(parentParseElement);
		this.masterFormFormStackPath = masterFormFormStackPath;
		this.selectionType = selectionType;
		this.selectionExpression = selectionExpression;
		this.keep = keep;
		this.sorted = sorted;
	}
	
	/**
	 * Keeps forms for which the selection is true and applies no sort.
	 */
	public FevFormStackExpression(FevParseElement parentParseElement, FevMasterFormFormStackPath masterFormFormStackPath, FevFieldExpression selectionExpression, int selectionType) {
		this(parentParseElement, masterFormFormStackPath, selectionExpression, selectionType, true, false);
	}
	
	/**
	 * No selection expression and selection type none, so getSelectedForms returns the stack
	 * unchanged and writeExpressionData writes no selection expression.
	 */
	public FevFormStackExpression(FevParseElement parentParseElement, FevMasterFormFormStackPath masterFormFormStackPath) {
		this(parentParseElement, masterFormFormStackPath, null, FORM_STACK_SELECTION_TYPE_NONE);
	}


	private FevMasterForm getMasterForm() {
		return getContainingDefinitionField().getMasterForm();
	}

	public void setIncludeVoidsFlag(boolean includeVoidsFlag) {
		this.includeVoidsFlag = includeVoidsFlag;
	}

	/**
	 * When the path is based on a definition's form stack, the target must be a definition whose
	 * expression yields a form stack, and that expression is asked in turn. The chain can
	 * therefore go through several definitions. Example: this expression off and the referenced
	 * definition on gives true.
	 */
	public boolean isContextFilteringTurnedOff(FevDBState dbState) {
		boolean formStackContextFilteringTurnedOff = false;
		
		if (masterFormFormStackPath.isBasedOnADefinitionFormStack()) {
			FevField targetField = masterFormFormStackPath.getTargetMasterFormField(dbState);
			if (!targetField.isDefinitionField()) {
				Log.fatal("Expecting FevDefinitionField. Found: %s", targetField);
			}
			FevDefinitionField definitionField = (FevDefinitionField) targetField;
			FevExpression expression = definitionField.getDefinitionExpression();
			if (!expression.getTypeOfExpressionResult(dbState).isFormStackType()) {
				Log.fatal("Expecting form stack expression. Found: %s", expression);
			}
			// The cast relies on the result-type check above; a form stack result type is taken to
			// mean this class.
			FevFormStackExpression formStackExpression = (FevFormStackExpression) expression;
			formStackContextFilteringTurnedOff = formStackExpression.isContextFilteringTurnedOff(dbState);
		}
		// Either level being on turns filtering off.
		return  contextFilteringTurnedOff || formStackContextFilteringTurnedOff;
	}
	
	public void setContextFilteringTurnedOff(boolean contextFilteringTurnedOff) {
		this.contextFilteringTurnedOff = contextFilteringTurnedOff;
	}
	@Override
	public FevString getLayoutScript() {
		return new FevString(LAYOUT_SCRIPT);
	}
	

	public FevMasterFormFormStackPath getMasterFormFormStackPath() {
		return masterFormFormStackPath;	
	}

	/**
	 * A null state is logged as fatal before the lookup would dereference it.
	 */
	public FevTypeParameterMasterFormSpec getMasterFormSpec(FevDBState dbState) {
		if (dbState == null) {
			Log.fatal("Cannot get master form spec from a form stack expression with a null FevDBState");
		}
		return getMasterFormOfFormStackMembers(dbState).getMasterFormSpec();
	}

	
	/**
	 * Passes the version to the path and to each sub-expression that exists, so every master form
	 * reference this expression owns moves to the same version.
	 */
	@Override
	public void fixMasterFormVersions(long masterFormDBVersion) {
		masterFormFormStackPath.fixMasterFormVersions(masterFormDBVersion);
		if (selectionExpression != null) {
			selectionExpression.fixMasterFormVersions(masterFormDBVersion);
		}
		if (sortExpression != null) {
			sortExpression.fixMasterFormVersions(masterFormDBVersion);
		}
	}


	/**
	 * True when the path or the selection or sort expression refers to field fieldIndex of
	 * formType. Choosers call this on other definitions' expressions to refuse fields that would
	 * refer back to the containing definition.
	 */
	@Override
	public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState) {
		if (masterFormFormStackPath.isDependentOn(formType, fieldIndex)) {
			return true;
		}
		if (selectionExpression != null && selectionExpression.isDependentOn(formType, fieldIndex, dbState)) {
			return true;
		}
		if (sortExpression != null && sortExpression.isDependentOn(formType, fieldIndex, dbState)) {
			return true;
		}
		return false;	
	}
	
	/**
	 * Checks in the same order as isDependentOn and reports the first part that depends: the path
	 * with no sub-expression, then the selection expression, then the sort expression; null when
	 * nothing depends.
	 */
	@Override
	public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState) {
		if (masterFormFormStackPath.isDependentOn(formType, fieldIndex)) {
			return new FevParseTraceInfo(getDescription(), null);
		}
		if (selectionExpression.isDependentOn(formType, fieldIndex, dbState)) {
			return new FevParseTraceInfo(getDescription(), selectionExpression);
		}
		if (sortExpression.isDependentOn(formType, fieldIndex, dbState)) {
			return new FevParseTraceInfo(getDescription(), sortExpression);
		}
		return null;	
	}
	
	public boolean isPointingToAFormStack() { 
		return masterFormFormStackPath.isPointingToAFormStack();
	}


	
	/**
	 * The member master form can differ from the type the path starts from, for example after
	 * gathering.
	 */
	public FevMasterForm getMasterFormOfFormStackMembers(FevDBState dbState) {
		return masterFormFormStackPath.getMasterFormOfTargetFormStackMembers(dbState);
	}
	
	/**
	 * Returns null when the path has no target master form or no base stack can be built.
	 * Otherwise the base stack comes from the cache or is built, is cached unless a period list
	 * applies, and is then selected and sorted.
	 */
	@Override
	public FevExpressionResult eval(FevExecutionContext executionContext) throws FevReferenceException {
		FevMasterForm targetMasterForm = masterFormFormStackPath.getMasterFormOfTargetFormStackMembers(executionContext.getDBState());
		if (targetMasterForm == null) {
			return null;
		}
		FevString targetFormType = targetMasterForm.getFormType();
		// The result type records the target form type, not the member type of the built stack.
		FevTypeParameterMasterFormSpec masterFormSpec = new FevTypeParameterMasterFormSpec(targetFormType, executionContext.getDBState());
		
		FevFormStackExpressionResultType resultType = new FevFormStackExpressionResultType(masterFormSpec);
		
		// The key joins the path signature, the voids flag, the execution context signature and
		// the encoded DB state with colons. Selection and sorting are not part of it, so the cache holds the
		// stack before they are applied, and they run again on every evaluation.
		FevString signature = getEvaluationSignature(executionContext);
		FevFormStack transformedAndContextFilteredBaseFormStack = executionContext.getBaseFormStackFromCache(signature);
		
		// Cache miss, so the whole transformation and context filtering run.
		if (transformedAndContextFilteredBaseFormStack == null) {
			transformedAndContextFilteredBaseFormStack = getTransformedAndContextFilteredBaseFormStack(targetFormType, executionContext);
		}
			
		if (transformedAndContextFilteredBaseFormStack != null) {
			// Checks whether a period list applies, from the context year or period or from the
			// selection type; with such a list the stack is not stored.
			boolean hasAccountingPeriodList = hasAccountingPeriodList(executionContext);
			if (!hasAccountingPeriodList){
				//Form stacks restricted to a list of accounting periods are not cached.
				executionContext.addBaseFormStackToCache(signature, transformedAndContextFilteredBaseFormStack);
			}
				
			
			// Runs on cached and fresh stacks alike, since selection and sort are not part of the
			// key.
			FevFormStack selectedAndSortedFormStack = evaluateSelectedAndSortedFormStack(transformedAndContextFilteredBaseFormStack, executionContext);
			
			return new FevFormStackExpressionResult(resultType, selectedAndSortedFormStack);
	
		}
		
		
		return null;
	}
	
	/**
	 * Example: path signature P, voids off, context signature C and encoded state S give the key
	 * P:N:C:S.
	 */
	private FevString getEvaluationSignature(FevExecutionContext executionContext){
		return 
			masterFormFormStackPath.getSignature()
				.concat(FevChar.COLON)
				.concat(new FevString(includeVoidsFlag ? "V" : "N"))
				.concat(FevChar.COLON)
				.concat(executionContext.getContextSignature())
				.concat(FevChar.COLON)
				.concat(executionContext.getDBState().encodeToFevString());
	}
			


	
	/**
	 * Builds the base stack in stages: a shortcut for a stored context form, getBaseFormStack,
	 * context filtering, removal of a new context form, copying of entity forms under the
	 * evaluation state, then gathering. The context-filtering flag of the execution context may be
	 * changed on the way and is put back in the finally block.
	 */
	private FevFormStack getTransformedAndContextFilteredBaseFormStack(FevString targetFormType, FevExecutionContext executionContext) throws FevReferenceException {
		FevMasterForm targetMasterForm = masterFormFormStackPath.getMasterFormOfTargetFormStackMembers(executionContext.getDBState());
		if (targetMasterForm == null) {
			return null;
		}
		// Set when a context form of the target type belongs to a new top form; that container is
		// removed from the built stack later.
		boolean complementaryFiltering = false;
		
		FevFormStack transformedBaseFormStack = null;
		FevFormContainer complementaryExcludedFormContainer = null;

		// Saved so the finally block can restore it after the shortcut below may disable
		// filtering.
		boolean contextFilteringDisabled = executionContext.isContextFilteringDisabled();
		
		boolean isAllButThis = masterFormFormStackPath.isAllButThis(executionContext.getDBState());
		
		// Only for top-level targets that are not all-but-this; the first context form of the
		// target type ends the walk.
		if (targetMasterForm.isTopLevel() && !isAllButThis) {
			Iterator<FevFormContainer> contextIterator = executionContext.contextIterator();
			while (contextIterator.hasNext()) {
				FevFormContainer contextContainer = contextIterator.next();
				
				FevDataEntryForm contextForm = contextContainer.getDataEntryForm();
				
				if (contextForm.getFormType().equals(targetFormType)) {
					// A context form whose top form is not new yields a stack holding just its
					// container, and no database lookup is made.
					if (!contextForm.getContainingDataEntryTopFormForm().isNewForm()) {
						FevFormStack formStack = new FevFormStack(targetFormType);
						formStack.add(contextContainer);
						return formStack;
					}
					else {
						// A new form is not excluded by context filtering, which is disabled for
						// the rest of the build; it is removed explicitly afterwards.
						complementaryFiltering = true;
						complementaryExcludedFormContainer = contextContainer;
						executionContext.setDisableContextFiltering(true);
						break;
					}
				}
			}
		}
				
		try {
			
			// Reference exceptions pass through unchanged, procedure execution exceptions are
			// unwrapped to the reference exception they carry, and any other exception is logged
			// as fatal, with the owning field's label when the expression sits in a definition,
			// procedure or report field.
			try {
				transformedBaseFormStack = getBaseFormStack(executionContext);
			} catch (FevReferenceException referenceException) {
				throw referenceException;
			} catch (FevProcedureExecutionException procedureExecutionException) {
				throw procedureExecutionException.getCarriedReferenceException();
			} catch (Exception e) {
				if (isContainedInDefinitionField() || isContainedInProcedureField() || isContainedInReportField()) {
					Log.fatal("Exception in evaluating formstack expression(%s): %s", e , getContainingDefinitionOrProcedureFieldOrReportFieldOrFormRef().getLabel());
				}
				else {
					Log.fatal("Exception in evaluating formstack expression(%s)", e);
				}
			}
	
			// A null base stack means there is no source for this path in the current context.
			if (transformedBaseFormStack == null) {
				return null;
			}
			
			// An empty stack is returned before filtering, copying and gathering, which would have
			// nothing to do.
			if (transformedBaseFormStack.isEmpty()) {
				return transformedBaseFormStack;
			}
			long start = System.nanoTime();
	
			if (!masterFormFormStackPath.isBasedOnADefinitionFormStack()){
				//Form stacks based on a definition field are not context filtered here.
				if (!executionContext.isContextFilteringDisabled() && executionContext.getContextStackSize() > 0) {
					//The context stack is copied and restored after filtering.
					if (!transformedBaseFormStack.isEmpty() && (!isAllButThis || !isContextFilteringTurnedOff(executionContext.getDBState()))) {
						// Reached unless the path is all-but-this and context filtering is turned
						// off for it or for the definition it is based on.
						FevFormContextStack formContextStack = executionContext.getFormContextStack().copy();
						transformedBaseFormStack = getContextFilteredForms(executionContext, transformedBaseFormStack, isAllButThis);
						executionContext.setFormContextStack(formContextStack);
						if (transformedBaseFormStack == null) {
							return null;
						}
						if (transformedBaseFormStack.isEmpty()) {
							return transformedBaseFormStack;
						}
					}
					
				}
			}
			// Timings are only put on the display when evaluation debugging is on.
			if (Log.isEvaluationDebug()) {
				executionContext.putTimeMessageIntoDisplay("Context filtering", System.nanoTime() - start);
			}
						
			start = System.nanoTime();
			// Keeps every container except the new context form saved earlier, in the original
			// order.
			if (complementaryFiltering) {
				//Exclude the new context form from the base form stack
				FevFormStack complementaryFilteredFormStack = new FevFormStack(targetFormType);
				Iterator<FevFormContainer> iterator = transformedBaseFormStack.iterator();
				while (iterator.hasNext()) {
					FevFormContainer formContainer = iterator.next();
					formContainer.getDataEntryTopForm();
					// Compared with equals against the container saved from the context walk.
					if (!formContainer.equals(complementaryExcludedFormContainer)) {
						complementaryFilteredFormStack.add(formContainer);
					}
				}
				transformedBaseFormStack = complementaryFilteredFormStack;
			}
			if (Log.isEvaluationDebug()) {
				executionContext.putTimeMessageIntoDisplay("Complementary filtering", System.nanoTime() - start);
			}
					
			start = System.nanoTime();  
			// The container's top form is replaced by a copy that carries the evaluation DB state.
			// The loop ends at the first form that is not an entity, so only the leading run of
			// entity forms is copied.
			Iterator<FevFormContainer> iterator = transformedBaseFormStack.iterator();
			while(iterator.hasNext()) {
				FevFormContainer formContainer = iterator.next();
				// The cast assumes the members are top-level data entry forms.
				FevTopLevelDataEntryForm topLevelDataEntryForm = (FevTopLevelDataEntryForm) formContainer.getDataEntryTopForm();
				if (!topLevelDataEntryForm.isEntity()) {
					break;
				}
				topLevelDataEntryForm = topLevelDataEntryForm.copyForm();
				topLevelDataEntryForm.setDBState(executionContext.getDBState());
				formContainer.setDataEntryTopForm(topLevelDataEntryForm);
			}
			if (Log.isEvaluationDebug()) {
				executionContext.putTimeMessageIntoDisplay("Fixing up ", System.nanoTime() - start);
			}
			//The starting master form type may be different than the specific master form type of the forms.
			if (masterFormFormStackPath.isGathered() && !transformedBaseFormStack.getFormTypeOfMembers().equals(targetFormType)) {
	
				// Runs only when gathering is on and the stack's member type differs from
				// targetFormType; it replaces each form with entries for its detail lines.
				start = System.nanoTime();
				FevMasterFormFieldPath gatheredMasterFormFieldPath = masterFormFormStackPath.getGatheredListFieldPath();
	
				// The master list field supplies the field path of the list and its member form
				// type, which becomes the type of the gathered stack.
				FevListField masterFormListField = (FevListField) gatheredMasterFormFieldPath.getTargetMasterFormField(executionContext.getDBState());
				FevFieldPath fieldPathOfListField = masterFormListField.getFieldPath();
	
				FevString gatheredFormType = masterFormListField.getMemberFormTypeFromAncillaryData();
				FevFormStack gatheredFormStack = new FevFormStack(gatheredFormType);
				masterFormListField.getMemberMasterForm(false).getMasterFormSpec();
				
				Iterator<FevDataEntryForm> transformedBaseFormStackDatEntryFormIterator = transformedBaseFormStack.getDatEntryFormIterator();
				while (transformedBaseFormStackDatEntryFormIterator.hasNext()) {
					FevDataEntryTopForm dataEntryForm = (FevDataEntryTopForm) transformedBaseFormStackDatEntryFormIterator.next();
					Log.logIfContextDebugOn("++++Pushing form context %s for master form field path evaluating list field for gather",dataEntryForm.getFormType());
					// The form is pushed so that the path resolves to this form's own list, then
					// popped before its lines are read.
					executionContext.pushFormContext(dataEntryForm);
					FevListField listField = (FevListField) gatheredMasterFormFieldPath.getTargetField(executionContext);
					Log.logIfContextDebugOn("----Popping form context %s for master form field path evaluating list field for gather",dataEntryForm.getFormType());
					executionContext.popFormContext();
					for (int i=0; i<listField.size(); i++) {
						FevFieldPath fieldPath = fieldPathOfListField.addNode(i);
						if (!dataEntryForm.getSubForm(fieldPath).isSubFormVoided()) {
							gatheredFormStack.add(dataEntryForm, fieldPath);
						}
					}
				}
				transformedBaseFormStack = gatheredFormStack;
				
				if (Log.isEvaluationDebug()) {
					executionContext.putTimeMessageIntoDisplay("Gathering", System.nanoTime() - start);
				}
			}

			return transformedBaseFormStack;
		}
		finally {
			// Restores the flag even when an exception or early return ends the build.
			executionContext.setDisableContextFiltering(contextFilteringDisabled);
		}
	}

	/**
	 * Selection may return a new stack or the one passed in; the sort then runs in place on
	 * whatever selection returned, with reverse giving descending order.
	 */
	private FevFormStack evaluateSelectedAndSortedFormStack(FevFormStack transformedBaseFormStack, FevExecutionContext executionContext) {
		long start = System.nanoTime();
		transformedBaseFormStack = getSelectedForms(executionContext, transformedBaseFormStack);
		if (Log.isEvaluationDebug()) {
			executionContext.putTimeMessageIntoDisplay("Selecting", System.nanoTime() - start);
		}
		
		if (sorted) {
			start = System.nanoTime();
			transformedBaseFormStack.sort(sortExpression, executionContext, reverse);
			if (Log.isEvaluationDebug()) {
				executionContext.putTimeMessageIntoDisplay("Sorting", System.nanoTime() - start);
			}
		}
		return transformedBaseFormStack;
	}
		
	/**
	 * Context assertions are taken once, from the first container, and reused for the rest. Each
	 * container is pushed as context while the assertions are tested and popped in the finally
	 * block. Kept forms stay in their original order.
	 */
	private FevFormStack getContextFilteredForms(FevExecutionContext executionContext, FevFormStack formStack, boolean isAllButThis) {
		Iterator<FevFormContainer> iterator = formStack.iterator();
		ArrayList<FevContextAssertion> contextAssertions = null;
		FevFormStack formStackOfContextFilteredForms = new FevFormStack(formStack.getFormTypeOfMembers());
		while (iterator.hasNext()) {
			FevFormContainer formContainer = iterator.next();
			if (contextAssertions == null) {				
				Log.logIfContextDebugOn("Getting context assertions for: %s", formContainer.getMasterForm().getFormType()); 
				contextAssertions = executionContext.getContextAssertions(formContainer, isAllButThis);
				if (Log.isContextDebug()) {
					Log.info("Returned Context assertions: ");
					for (FevContextAssertion contextAssertion : contextAssertions) {
						Log.info("  %s", contextAssertion);
					}
				}
			}
			
			Log.logIfContextDebugOn("++++Pushing form context %s to check context violation", formContainer.getMasterForm().getFormType());
			executionContext.pushFormContext(formContainer);
			boolean doesNotViolateContext;
			try {
				doesNotViolateContext = !formViolatesContext(executionContext, contextAssertions, formContainer);
				Log.logIfContextDebugOn("----Popping form context %s to check context violation", formContainer.getMasterForm().getFormType());
			}
			finally {
				executionContext.popFormContext();
			}
			// The form code is only used in the debug log lines below.
			FevString formCode = FevString.EMPTY;
			if (formContainer.getDataEntryForm().getMasterForm().isSubMasterForm()) {
				//Sub forms have no form code of their own.
				formCode = new FevString("<SUB>");
			} 
			else {
				formCode = formContainer.getDataEntryForm().getFormCode();
			}
			if (doesNotViolateContext) {
				Log.logIfContextDebugOn("***Form added: %s(%s)", formContainer.getDataEntryForm().getFormType(), formCode);
				formStackOfContextFilteredForms.add(formContainer);
			}
			else {
				Log.logIfContextDebugOn("***Form skipped: %s(%s)", formContainer.getDataEntryForm().getFormType(), formCode);
			}
		}
		return formStackOfContextFilteredForms;
	}

	/**
	 * A form is rejected as soon as one assertion reports a violation; an empty assertion list
	 * rejects nothing.
	 */
	private boolean formViolatesContext(FevExecutionContext executionContext, ArrayList<FevContextAssertion> contextAssertions, FevFormContainer formToBeTested) {
		for (FevContextAssertion contextAssertion : contextAssertions) {
			boolean formViolatesContext = contextAssertion.contextFormViolatesContext(executionContext, formToBeTested);
			if (formViolatesContext) {
				return true;
			}
		}
		return false;
	}
		
	/**
	 * Works from the execution context: an empty path, an organization stack or a reference
	 * failure in finding the final context gives false. Component type 9 gives true. Type 0 asks
	 * the definition's own form stack expression under the final context, and other types give
	 * false.
	 */
	private boolean isAllButThis(FevExecutionContext executionContext) {

		if (masterFormFormStackPath.getNumberLevels() == 0) {
			return false;
		}

		boolean isOrganizationMasterFormStack = masterFormFormStackPath.isOrganizationFormStack(executionContext.getDBState());
		if (isOrganizationMasterFormStack) {
			return false;
		}
		FevFormContainer finalContext = null;
		FevFormContainer context = executionContext.getCurrentContext();
		try {
			finalContext = masterFormFormStackPath.getFinalContext(context, executionContext);
		} catch (FevReferenceException e) {
			return false;
		}
		
		FevMasterFormFormStackPathComponent lastComponent = masterFormFormStackPath.getLastComponent();
		FevDataEntryForm finalContextForm = null;
		if (finalContext != null) {
			finalContextForm = finalContext.getDataEntryForm();
			
		}
		switch(lastComponent.getFormStackPathComponentType()) {
		case 0: {
			//Form stack of a definition field
			if (finalContext != null && finalContextForm != null || isOrganizationMasterFormStack) {
				FevExpressionResult expressionResult = null;
				FevField field;
				
				field = finalContextForm.getMasterForm().getFieldFromMasterForm(lastComponent.getReferenceLocation());
				
				FevDefinitionField definitionField = (FevDefinitionField) field;
				
				FevExpression definitionExpression = definitionField.getDefinitionExpression();
				if (definitionExpression instanceof FevFormStackExpression) {
					
					FevFormStackExpression definitionFormStackExpression = (FevFormStackExpression)definitionExpression;
					// The final context is pushed only when it differs from the current one, and
					// it is popped in the finally block so the context stack stays balanced.
					boolean finalContextDifferent = !context.equals(finalContext); 
					if (finalContextDifferent) {
						Log.logIfContextDebugOn("++++Pushing form context %s for evaluating definition field to get form stack for form stack expression", finalContextForm.getFormType());
						executionContext.pushFormContext(finalContext);
					}
					boolean isAllButThis = false;
					try {
						isAllButThis = definitionFormStackExpression.isAllButThis(executionContext);
					}
					finally {
						if (finalContextDifferent) {
							Log.logIfContextDebugOn("----Popping form context %s for evaluating definition field to get form stack for form stack expression", finalContextForm.getFormType());
							executionContext.popFormContext();
						}
					}
					return isAllButThis;
				}
				else {
					return false;
				}
				
			}
			else {
				return false;
			}
		}
		case 9:
			return true;
		
		default:
			
				return false;
		}
		
	}	
	
	/**
	 * Resolves the stack named by the path's last component type. Organization paths skip finding
	 * a final context, so finalContext stays null for them. Returns null for an empty path and in
	 * branches whose context form is missing.
	 */
	private FevFormStack getBaseFormStack(FevExecutionContext executionContext) throws FevReferenceException {
		
		if (masterFormFormStackPath.getNumberLevels() == 0) {
			return null;
		}

		FevFormContainer context = executionContext.getCurrentContext();
		FevFormContainer finalContext = null;
		
		boolean isOrganizationMasterFormStack = masterFormFormStackPath.isOrganizationFormStack(executionContext.getDBState());
		
		if (!isOrganizationMasterFormStack ) { 
			// May throw FevReferenceException, which the caller passes on.
			finalContext = masterFormFormStackPath.getFinalContext(context, executionContext);
		}

		FevMasterFormFormStackPathComponent lastComponent;

		lastComponent = masterFormFormStackPath.getLastComponent();
		FevDataEntryForm finalContextForm = null;
		if (finalContext != null) {
			finalContextForm = finalContext.getDataEntryForm();
		}
		switch(lastComponent.getFormStackPathComponentType()) {
		// Reads the list field at the component's field index from the final context form and
		// returns its stack, with or without voided lines.
		case 1: {
			//Detail list of the final context form
			if (finalContext != null && finalContext.getDataEntryForm() != null) {
				FevField putativeListField = finalContextForm.getFieldFromForm(lastComponent.getIndexOfReferencedField());
				if (!(putativeListField instanceof FevListField)) {
					Log.fatal("Expecting list field. Found: %s", putativeListField.getClass());
				}
				FevListField listField = (FevListField) putativeListField;
				return listField.getFormStack(includeVoidsFlag);
			}
			else {
				return null;
			}
		}
		// An organization path evaluates the definition on the organization master form. Otherwise
		// the definition is found on the final context form's master form and evaluated with that
		// context pushed, but only when it differs from the current one. The result must be a form
		// stack result.
		case 0: {
			//Form stack of a definition field
			if (finalContext != null && finalContextForm != null || isOrganizationMasterFormStack) {
				FevExpressionResult expressionResult = null;
				FevField field;
				if (isOrganizationMasterFormStack) {
					FevMasterForm organizationMasterForm = FevCommonMain.getCommonCentralMain().getMasterForm(FevFormAndFieldCharacteristics.ORGANIZATION_FORM_TYPE, executionContext.getDBState());
					field = organizationMasterForm.getFieldFromMasterForm(lastComponent.getReferenceLocation());
					
					FevDefinitionField definitionField = (FevDefinitionField) field;
					expressionResult = definitionField.getDefinitionExpression().evaluate(executionContext);
				}
				else {
					field = finalContextForm.getMasterForm().getFieldFromMasterForm(lastComponent.getReferenceLocation());
					FevDefinitionField definitionField = (FevDefinitionField) field;
					boolean finalContextDifferent = !context.equals(finalContext); 
					if (finalContextDifferent) {
						Log.logIfContextDebugOn("++++Pushing form context %s for evaluating definition field to get form stack for form stack expression", finalContextForm.getFormType());
						executionContext.pushFormContext(finalContext);
					}
					expressionResult = definitionField.getDefinitionExpression().evaluate(executionContext);
					if (finalContextDifferent) {
						Log.logIfContextDebugOn("----Popping form context %s for evaluating definition field to get form stack for form stack expression", finalContextForm.getFormType());
						executionContext.popFormContext();
					}
				}
				// A null definition result becomes a null base stack, which eval in turn turns
				// into a null result.
				if (expressionResult == null) {
					return null;
				}
				if (!(expressionResult instanceof FevFormStackExpressionResult)) {
					Log.fatal("Expecting FevFormStackExpressionResult. Found: %s", expressionResult.getClassName());
				}
				FevFormStackExpressionResult fevFormStackExpressionResult = (FevFormStackExpressionResult) expressionResult;
				return fevFormStackExpressionResult.getFormStackResult();
			}
			else {
				return null;
			}
			
		}
		// Looked up by the component's own form type through getRootFormStack, as are types 6 and
		// 7.
		case 3: {
			FevString formType = lastComponent.getFormType();
			return getRootFormStack(executionContext, formType);
		}
		// Organization paths go on without a context form; other paths need one.
		case 2: {
			//Forms referencing the final context form
			if (finalContext == null || finalContextForm == null) {
				if (!isOrganizationMasterFormStack) {
					return null;
				}
			}
			FevString formType = lastComponent.getMasterForm(executionContext.getDBState()).getFormType();
			FevReferenceLocation referenceLocation = lastComponent.getReferenceLocation();
			boolean finalContextDifferent = !context.equals(finalContext);
			FevFormStack backwardReferencedFormStack = null;
			
			// The final context is pushed only in central execution; elsewhere getReferencedList
			// sends the whole expression as a request and no push is needed.
			if (finalContextDifferent && FevMain.getFevMain().isCentralExecution()) {
				FevString finalContextFormType = new FevString("<NULL FORM>");
				if (finalContextForm != null) {
					finalContextFormType = finalContextForm.getFormType();
				}
				Log.logIfContextDebugOn("++++Pushing form context \"%s\" for evaluating definition field to get form stack for form stack expression", finalContextFormType);
				executionContext.pushFormContext(finalContext);
			}

			backwardReferencedFormStack = getReferencedList(executionContext, formType, referenceLocation);

			if (finalContextDifferent &&  FevMain.getFevMain().isCentralExecution()) {
				FevString finalContextFormType = new FevString("<NULL FORM>");
				if (finalContextForm != null) {
					finalContextFormType = finalContextForm.getFormType();
				}
				Log.logIfContextDebugOn("----Popping form context %s for evaluating definition field to get form stack for form stack expression", finalContextFormType);
				executionContext.popFormContext();
			}

			return backwardReferencedFormStack;
		}
		case 4:
			Log.fatal("Incomplete master form path found in evaluation of form stack. Ends at a reference.");
			return null;
		case 6: {
			FevString formType = lastComponent.getFormType();
			return getRootFormStack(executionContext, formType);
		}
		// The attachment list's form type comes from the first master attachment list with the
		// same name, and stays null when no name matches.
		case 5: {
			//Attachments of the final context form
			FevString attachmentListName = lastComponent.getReferenceLocation().getAttachmentListName();
			FevAttachments attachments = finalContextForm.getAttachments(attachmentListName);
			if (attachments == null) {
				return null;
			}
			FevString attachmentFormType = null;
			ArrayList<FevPair<FevString, FevMasterForm>> attachmentTopLevelMasterForms = finalContextForm.getMasterForm().getAttachmentTopLevelMasterForms(executionContext.getDBState());
			for (FevPair<FevString, FevMasterForm> pair : attachmentTopLevelMasterForms) {
				if (pair.getFirst().equals(attachmentListName)) {
					attachmentFormType = pair.getSecond().getFormType();
					break;
				}
			}
			attachments.setFormType(attachmentFormType);
			// Central execution builds the stack from the attachments; elsewhere the whole
			// expression is sent as a request.
			if (FevMain.getFevMain().isCentralExecution()) {
				return attachments.getFormStack(executionContext);
			}
			else {
				return evaluateAtFormeverCentral(executionContext);
			}
		}
		case 7: {
			FevString formType = lastComponent.getFormType();
			return getRootFormStack(executionContext, formType);
		}
		// Keeps each form of the type whose code differs from the context form's code. Example:
		// codes A, B, C with context B give A and C.
		case 9: {
			//All forms of the type except the context form
			FevString formType = lastComponent.getFormType();
			FevDataEntryForm dataEntryForm = executionContext.getContextForm();
			
			FevFormStack rootFormStack = getRootFormStack(executionContext, formType);
			// The context form must be top-level, because its code field and top form type are
			// used below.
			if (!(dataEntryForm instanceof FevTopLevelDataEntryForm)) {
				Log.fatal("Expecting FevTopLevelDataEntryForm. Found: %s ", dataEntryForm.getClassName());
			}
			FevDataEntryTopForm dataEntryTopForm = (FevDataEntryTopForm) dataEntryForm;
			
			FevString code = dataEntryForm.getFevCodeField().getFormCode();
			FevFormStack punctuatedFormStack = new FevFormStack(dataEntryTopForm.getFormType());
			Iterator<FevFormContainer> iterator = rootFormStack.iterator();
			while (iterator.hasNext()) {
				FevFormContainer formContainer = iterator.next();
				if (!formContainer.getDataEntryTopForm().getFevCodeField().getFormCode().equals(code)){
					punctuatedFormStack.add(formContainer);
				}
			}
			return punctuatedFormStack;
		}
		
		default:
			Log.fatal("Unknown component type: %d", lastComponent.getFormStackPathComponentType());
			return null;
		
		}	
	}
	
	/**
	 * Only central execution has the stored containers; elsewhere the whole expression is
	 * evaluated through a request.
	 */
	private FevFormStack getReferencedList(FevExecutionContext executionContext, FevString formType, FevReferenceLocation referenceLocation) {
		if (FevMain.getFevMain().isCentralExecution()) {
			return getReferenceListOnFormeverCentral(executionContext, formType, referenceLocation);
		}
		else {
			return evaluateAtFormeverCentral(executionContext);
		}
	}

	/**
	 * Wraps this expression and the context in a list request, asks for a notice on reply, assigns
	 * it through the panel's clerical assignment and returns the stack carried by the reply
	 * request. An assignment must have been set in the execution context.
	 */
	private FevFormStack evaluateAtFormeverCentral(FevExecutionContext executionContext) {
		FevClericalAssignment clericalAssignment = executionContext.getTopLevelDataEntryFormPanelAssignment();
		if (clericalAssignment == null){
			Log.fatal("Expecting assignment to be set in execution context.");
		}
		FevListCentralRequest listRequest = new FevListCentralRequest(this, executionContext);
		listRequest.setNotifyUponReply(true);
		clericalAssignment.assignRequest(listRequest);
		FevListCentralRequest replyListRequest = (FevListCentralRequest) clericalAssignment.getReplyRequest();
		return replyListRequest.getFormStack();
	}

	/**
	 * Finds the stored container of the top form that holds the context form, either directly or
	 * through its containing top form, and asks its versioned node for forms of formType
	 * referencing it at the given location. When no container is found, an empty stack of formType
	 * is returned.
	 */
	private FevFormStack getReferenceListOnFormeverCentral(FevExecutionContext executionContext, FevString formType, FevReferenceLocation referenceLocationOfReferencingField) {
								
		FevForm contextForm = executionContext.getContextForm();
		
		FevFieldPath baseFieldPath = new FevFieldPath(); 
		FevCommonMain.getCommonCentralMain().getMasterForm(formType, executionContext.getDBState());
		
		FevString baseFormType;
		FevString baseFormCode;

		if (contextForm.isTopLevel()) {
			baseFormType = contextForm.getFormType();
			baseFormCode = contextForm.getFormCode();
		}
		else {
			FevForm topLevelForm = contextForm.getContainingDataEntryTopFormForm();
			baseFieldPath = topLevelForm.getPathToSubForm(contextForm);
			baseFormType = topLevelForm.getFormType();
			baseFormCode = topLevelForm.getFormCode();
		}
		
				
		FevDataContainer baseDataContainer = FevCommonMain.getFevCentralInstanceMainFromCurrentThread().getDataContainer(baseFormType, baseFormCode, executionContext.getDBState());
		
		boolean exists = (baseDataContainer != null);
		FevFormStack formStack;			
		if (exists) {
			long start = System.nanoTime();
			formStack = getFormStackOfReferencingForms(formType, baseDataContainer, referenceLocationOfReferencingField, executionContext);
			if (Log.isEvaluationDebug()) {
				long elapsedTime = (System.nanoTime() - start);
				executionContext.putTimeMessageIntoDisplay("Time for referencing forms", elapsedTime);
			}
		}		
		else {
			formStack = new FevFormStack(formType);
		}
		return formStack;
	}
	

	/**
	 * The period list is null for expression or no selection when the context gives no year or
	 * period, so the node then applies no period restriction.
	 */
	private FevFormStack getFormStackOfReferencingForms(FevString formType, FevDataContainer baseDataContainer,
			FevReferenceLocation referenceLocation,FevExecutionContext executionContext) {
		return baseDataContainer.getVersionedNode().getFormStack(formType, referenceLocation, executionContext, getAccountingPeriodList(executionContext), includeVoidsFlag);
	}

	
	/**
	 * Calendar types come from the fiscal calendar. In central execution, other types come from
	 * the versioned form list of their top-level type, and sub form types are mapped to their main
	 * type and then expanded into sub form entries. Elsewhere the whole expression is sent as a
	 * request.
	 */
	private FevFormStack getRootFormStack(FevExecutionContext executionContext, FevString formType) {
		FevFormStack formStack;
		if (FevFormAndFieldCharacteristics.isCalendarFormType(formType)) {
			formStack = getCalendarList(executionContext, formType);
			return formStack;
		}
		else {
			formStack = null;
			FevString topFormType = formType;
			boolean gatherSubForms = false;
			if (FevMain.getFevMain().isCentralExecution()) {
				if (FevListFieldAncillaryData.isSubFormType(formType)) {
					topFormType = FevListFieldAncillaryData.getMainMasterFormTypeFromSubMasterFormType(formType);
					gatherSubForms = true;
				}
				FevVersionedFormList versionedFormList = FevCommonMain.getFevCentralInstanceMainFromCurrentThread().getFevIndeliBase().getDataVersionedFormList(topFormType);
				// Accounting-period and fiscal-folder selection restrict transactions by period
				// here, at the source.
				if (selectionType == FORM_STACK_SELECTION_TYPE_BY_ACCOUNTING_PERIOD || selectionType == FORM_STACK_SELECTION_TYPE_FISCAL_FOLDER) { 
					ArrayList<Integer> accountingPeriodList = getAccountingPeriodList(executionContext);
					formStack = versionedFormList.getFormStackOfTransactions(executionContext, topFormType, accountingPeriodList, includeVoidsFlag);
				}
				else {
					formStack =  versionedFormList.getFormStack(executionContext.getDBState(), includeVoidsFlag);
				}
				//For a sub form type, gather the sub forms of the top level forms.
				if (gatherSubForms) {
					FevFormStack gatheredFormStack = new FevFormStack(formType);
					Iterator<FevFormContainer> formStackIterator = formStack.iterator();
					while (formStackIterator.hasNext()) {
						FevFormContainer formContainer = formStackIterator.next();
						FevDataEntryTopForm dataEntryTopForm = formContainer.getDataEntryTopForm();
						if (includeVoidsFlag || !dataEntryTopForm.isVoided()) {
							//Voided top level forms are skipped unless voids are included.
							FevListField gatheredListField = dataEntryTopForm.getListFromMemberFormType(formType);
							// Each entry of the top form's list whose members are formType is
							// added, paired with the top form and the entry's field path.
							Iterator<FevDataEntrySubForm> gatheredListIterator = gatheredListField.iterator();
							while (gatheredListIterator.hasNext()) {
								FevDataEntrySubForm subForm = gatheredListIterator.next();
								FevFieldPath subFormFieldPath = subForm.getFieldPath();
								gatheredFormStack.add(dataEntryTopForm, subFormFieldPath);
							}
						}
					}
					formStack = gatheredFormStack;
				}
			}
			else {
				formStack = evaluateAtFormeverCentral(executionContext);
			}
			return formStack;
		}
	}
	
	/**
	 * Follows the same branches as getAccountingPeriodList without building the list: any context
	 * year or period, or selection by accounting period or fiscal folder, gives true.
	 */
	private boolean hasAccountingPeriodList(FevExecutionContext executionContext) { 
		ArrayList<Integer> accountingPeriodList = new ArrayList<Integer>();
		
		//A context fiscal year or accounting period determines the list of accounting periods.
		if (executionContext.getContextFiscalYearRef() != null && executionContext.getContextPeriodIndex() == -1) {
			return true;
		}
		if (executionContext.getContextPeriodIndex() != -1) {
			return true;
		}

		switch (selectionType) {
		case FORM_STACK_SELECTION_TYPE_BY_ACCOUNTING_PERIOD: //Use period or opening of fiscal year
		case FORM_STACK_SELECTION_TYPE_FISCAL_FOLDER:
			
			return true;
			
			
		case FORM_STACK_SELECTION_TYPE_EXPRESSION:
			return false;
		case FORM_STACK_SELECTION_TYPE_NONE:
			return false;
		default:
			Log.fatal("Unknown form stack selection type: %d", selectionType);
		}
		return false;
		
	}
	
	/**
	 * Order of precedence: a context fiscal year with no context period gives all of that year's
	 * periods; a context period gives just that index, for example [14]; otherwise the selection
	 * type decides. Expression and no selection give null.
	 */
	private ArrayList<Integer> getAccountingPeriodList(FevExecutionContext executionContext) {
		ArrayList<Integer> accountingPeriodList = new ArrayList<Integer>();
		
		//A context fiscal year or accounting period determines the list of accounting periods.
		if (executionContext.getContextFiscalYearRef() != null && executionContext.getContextPeriodIndex() == -1) {
			accountingPeriodList = constructAccountingPeriodListForFiscalYearRef(executionContext.getContextFiscalYearRef());
			return accountingPeriodList;
		}
		if (executionContext.getContextPeriodIndex() != -1) {
			accountingPeriodList = new ArrayList<Integer>();
			accountingPeriodList.add(executionContext.getContextPeriodIndex());
			return accountingPeriodList;
		}
		
		switch (selectionType) {
		case FORM_STACK_SELECTION_TYPE_BY_ACCOUNTING_PERIOD: //Use period or opening of fiscal year
		case FORM_STACK_SELECTION_TYPE_FISCAL_FOLDER:
			accountingPeriodList = constructAccountingPeriodList(executionContext);
			break;
		case FORM_STACK_SELECTION_TYPE_EXPRESSION:
		case FORM_STACK_SELECTION_TYPE_NONE:
			return null;
		default:
			Log.fatal("Unknown form stack selection type: %d", selectionType);
		}
		return accountingPeriodList;
	}
	
	/**
	 * Indexes are added in the order that getPeriodRefs returns the year's periods.
	 */
	private ArrayList<Integer> constructAccountingPeriodListForFiscalYearRef(FevFiscalYearRef fiscalYearRef) {
		ArrayList<FevAccountingPeriodRef> fiscalYearPeriodRefs = fiscalYearRef.getPeriodRefs();
		ArrayList<Integer> accountingPeriodList = new ArrayList<Integer>();
		for (FevAccountingPeriodRef accountingPeriodRef: fiscalYearPeriodRefs) {
			accountingPeriodList.add(accountingPeriodRef.getPeriodIndex());
		}
		
		return accountingPeriodList;
	}
	
	/**
	 * Index of the current period in the DB state; the year-based builders read it again
	 * themselves.
	 */
	private ArrayList<Integer> constructAccountingPeriodList(FevExecutionContext executionContext) {
		int currentPeriodIndex = executionContext.getDBState().getPeriodIndex();
		ArrayList<Integer> accountingPeriodList = new ArrayList<Integer>();

		//A fiscal folder selection uses only the current period.
		if (selectionType == FORM_STACK_SELECTION_TYPE_FISCAL_FOLDER){
			accountingPeriodList.add(currentPeriodIndex);
		}
		else {
			// A fiscal year selection type outside 0 and 1 is logged as fatal and leaves the list
			// empty.
			switch (fiscalYearSelectionType) {
				case FORM_STACK_TRANSACTION_FISCAL_YEAR_TYPE_CURRENT:
					accountingPeriodList = constructAccountingPeriodListForCurrentFiscalYear(executionContext);
					break;
				case FORM_STACK_TRANSACTION_FISCAL_YEAR_TYPE_PREVIOUS:
					accountingPeriodList = constructAccountingPeriodListForPreviousFiscalYear(executionContext);
					break;
				default:
					Log.fatal("Unknown fisal year selection type: %d", fiscalYearSelectionType);
			}
		
		}
		return accountingPeriodList;
	}

	
	/**
	 * Ranges count up from the year's first index, so period indexes are treated as consecutive
	 * integers. Example: year starts at 12 and current is 15: opening gives 12..14, current period
	 * 15, closing 12..15, year opening 12, year current 13..15, and previous-period closing gives
	 * 12..14.
	 */
	private ArrayList<Integer> constructAccountingPeriodListForCurrentFiscalYear(FevExecutionContext executionContext) {
		ArrayList<Integer> accountingPeriodList = new ArrayList<Integer>();
		int firstPeriodIndexInFiscalYear;
		int firstPeriodIndexInFiscalYearOfPreviousPeriod;
		int currentPeriodIndex = executionContext.getDBState().getPeriodIndex();
		FevFiscalCalendar fiscalCalendar = FevCommonMain.returnFevFiscalCalendar();
		FevAccountingPeriodRef accountingPeriodRef = fiscalCalendar.getPeriodRefByPeriodIndex(currentPeriodIndex);

		FevFiscalYearRef fiscalYearRef = accountingPeriodRef.getFiscalYearRef(); // current fiscal year
		firstPeriodIndexInFiscalYear = fiscalCalendar.getFirstPeriodIndexForFiscalYear(fiscalYearRef);// first accounting period of the current fiscal year
		
		firstPeriodIndexInFiscalYearOfPreviousPeriod = firstPeriodIndexInFiscalYear;
		// For the first period of a year, the previous period lies in the prior year. Example:
		// current 12 in a year starting at 12, prior year starting at 0: previous-period closing
		// gives 0..11.
		if (currentPeriodIndex-1 >= 0) { //checking for boundaries of the calendar
			FevFiscalYearRef refToFiscalYearOfPreviousPeriod = fiscalCalendar.getFiscalYearRefFromPeriodIndex(currentPeriodIndex-1);
			firstPeriodIndexInFiscalYearOfPreviousPeriod = fiscalCalendar.getFirstPeriodIndexForFiscalYear(refToFiscalYearOfPreviousPeriod);
		}
		
		// These ranges only apply to selection by accounting period; fiscal folder is handled
		// before this builder is called.
		if (selectionType != FORM_STACK_SELECTION_TYPE_BY_ACCOUNTING_PERIOD) //Use period or opening of fiscal year
			Log.fatal("Unexpected selection type. Expecting: %d Found: %d",FORM_STACK_SELECTION_TYPE_BY_ACCOUNTING_PERIOD, selectionType);

		switch (transactionSelectionType) {
		case FORM_STACK_TRANSACTION_SELECTION_TYPE_OPENING:
			// Empty when the current period is the first of its year.
			for (int index = firstPeriodIndexInFiscalYear; index < currentPeriodIndex; index++) {
				accountingPeriodList.add(index);
			}
			break;
		case FORM_STACK_TRANSACTION_SELECTION_TYPE_CURRENT_PERIOD:
			accountingPeriodList.add(currentPeriodIndex);
			break;
		case FORM_STACK_TRANSACTION_SELECTION_TYPE_CLOSING:
			for (int index = firstPeriodIndexInFiscalYear; index <= currentPeriodIndex; index++) {
				accountingPeriodList.add(index);
			}
			break;
		case FORM_STACK_TRANSACTION_SELECTION_TYPE_YEAR_OPENING:
			accountingPeriodList.add(firstPeriodIndexInFiscalYear);
			break;
		case FORM_STACK_TRANSACTION_SELECTION_TYPE_YEAR_CURRENT:
			// Starts after the opening period, so for a current first period the range is empty.
			for (int index = firstPeriodIndexInFiscalYear+1; index <= currentPeriodIndex; index++) {
				accountingPeriodList.add(index);
			}
			break;
		case FORM_STACK_TRANSACTION_SELECTION_TYPE_PREVIOUS_PERIOD_CLOSING:
			for (int index = firstPeriodIndexInFiscalYearOfPreviousPeriod; index <= currentPeriodIndex-1; index++) {
				accountingPeriodList.add(index);
			}  
			break;
		default:
			Log.fatal("Unknown transactionSelectionType: %d", transactionSelectionType);
		}
		return accountingPeriodList;
	}	

	/**
	 * Moves the current index back by the length of the current year and builds the same ranges
	 * around that index within its own year. Example: current year 12..23 and current 15 give
	 * previous index 3; if that year starts at 0, closing gives 0..3.
	 */
	private ArrayList<Integer> constructAccountingPeriodListForPreviousFiscalYear(
			FevExecutionContext executionContext) {
		ArrayList<Integer> accountingPeriodList = new ArrayList<Integer>();
		FevFiscalCalendar fiscalCalendar = FevCommonMain.returnFevFiscalCalendar();
		int currentPeriodIndex = executionContext.getDBState().getPeriodIndex();
		

		FevAccountingPeriodRef currentAccountingPeriodRef = fiscalCalendar.getPeriodRefByPeriodIndex(currentPeriodIndex);
		FevFiscalYearRef fevFiscalYearRef = currentAccountingPeriodRef.getFiscalYearRef(); // current fiscal year

		int firstPeriodIndexOfCurrentFiscalYear = fiscalCalendar.getFirstPeriodIndexForFiscalYear(fevFiscalYearRef);// first accounting period of the current fiscal year
		int lastPeriodIndexOfCurrentFiscalYear = fiscalCalendar.getLastPeriodIndexForFiscalYear(fevFiscalYearRef);// last accounting period of the current fiscal year
		int numberPeriods = lastPeriodIndexOfCurrentFiscalYear - firstPeriodIndexOfCurrentFiscalYear + 1;
		// The shifted index would be negative, so the empty list is returned. Example: 12 periods
		// with current index 5.
		if (currentPeriodIndex < numberPeriods) { //too early; previous has not yet occurred
			return accountingPeriodList;		
		}
		int previousFiscalYearPeriodIndex = currentPeriodIndex - numberPeriods;

		FevAccountingPeriodRef accountingPeriodRef = fiscalCalendar.getPeriodRefByPeriodIndex(previousFiscalYearPeriodIndex);
		FevFiscalYearRef fiscalYearRef = accountingPeriodRef.getFiscalYearRef(); // get the previous fiscal year

		int firstPeriodIndex = fiscalCalendar.getFirstPeriodIndexForFiscalYear(fiscalYearRef);// first accounting period of the previous fiscal year

		if (selectionType != FORM_STACK_SELECTION_TYPE_BY_ACCOUNTING_PERIOD) //Use period or opening of fiscal year
			Log.fatal("Unexpected selection type. Expecting: %d Found: %d",FORM_STACK_SELECTION_TYPE_BY_ACCOUNTING_PERIOD, selectionType);
		 
		switch (transactionSelectionType) {
		case FORM_STACK_TRANSACTION_SELECTION_TYPE_OPENING:
			for (int index = firstPeriodIndex; index < previousFiscalYearPeriodIndex; index++) {
				accountingPeriodList.add(index);
			}
			break;
		case FORM_STACK_TRANSACTION_SELECTION_TYPE_CURRENT_PERIOD:
			accountingPeriodList.add(previousFiscalYearPeriodIndex);
			break;
		case FORM_STACK_TRANSACTION_SELECTION_TYPE_CLOSING:
			for (int index = firstPeriodIndex; index <= previousFiscalYearPeriodIndex; index++) {
				accountingPeriodList.add(index);
			}
			break;
		case FORM_STACK_TRANSACTION_SELECTION_TYPE_YEAR_OPENING:
			accountingPeriodList.add(firstPeriodIndex);
			break;
		case FORM_STACK_TRANSACTION_SELECTION_TYPE_YEAR_CURRENT:
			for (int index = firstPeriodIndex+1; index <= previousFiscalYearPeriodIndex; index++) {
				accountingPeriodList.add(index);
			}
			break;
		case FORM_STACK_TRANSACTION_SELECTION_TYPE_PREVIOUS_PERIOD_CLOSING: {
			int firstPeriodIndexInFiscalYearOfPreviousPeriod = firstPeriodIndex;
			// Same boundary check as the current-year builder, but applied to the period before
			// the shifted index.
			if (previousFiscalYearPeriodIndex-1 >= 0) { //checking for boundaries of the calendar
				FevFiscalYearRef refToFiscalYearOfPreviousPeriod = fiscalCalendar.getFiscalYearRefFromPeriodIndex(previousFiscalYearPeriodIndex-1);
				firstPeriodIndexInFiscalYearOfPreviousPeriod = fiscalCalendar.getFirstPeriodIndexForFiscalYear(refToFiscalYearOfPreviousPeriod);
			}
			for (int index = firstPeriodIndexInFiscalYearOfPreviousPeriod; index <= previousFiscalYearPeriodIndex-1; index++) {
				accountingPeriodList.add(index);
			}
			break;
		}
		default:
			Log.fatal("Unknown transactionSelectionType: %d", transactionSelectionType);
		}
		return accountingPeriodList;
	}
	
	
	/**
	 * Each calendar form type has its own list on the fiscal calendar; any other type is logged as
	 * fatal.
	 */
	private FevFormStack getCalendarList(FevExecutionContext executionContext, FevString formType) {
		if (FevFormAndFieldCharacteristics.isFiscalYearFormType(formType)) {
			return FevCommonMain.returnFevFiscalCalendar().getFiscalYearList();
		}	
		if (FevFormAndFieldCharacteristics.isAccountingPeriodFormType(formType)) {
			return FevCommonMain.returnFevFiscalCalendar().getAccountingPeriodList();
		}
		if (FevFormAndFieldCharacteristics.isCalendarDayFormType(formType)) {
			return FevCommonMain.returnFevFiscalCalendar().getDayList();
		}
		Log.fatal("Unknown Calendar form type for calendar iterator " + formType);
		return null;
	}
	
	private FevFormStack getSelectedForms(FevExecutionContext executionContext, FevFormStack baseFormStack) {
		switch (selectionType){
		case FORM_STACK_SELECTION_TYPE_BY_ACCOUNTING_PERIOD:
			//Only form stacks of definition fields are restricted here
			if (getMasterFormFormStackPath().getLastComponent().getFormStackPathComponentType() == 0) {
				// A definition's stack comes from that definition's own expression, so this
				// expression's period list is applied to it here; root and referencing stacks take
				// the list at their source.
				ArrayList<Integer> definitionalAccountingPeriodList = getAccountingPeriodList(executionContext);
				return getSelectedFormsFromDefinitionalAccountingPeriodList(executionContext, baseFormStack, definitionalAccountingPeriodList);
			}
			else {
				return baseFormStack;
			}
			
		case FORM_STACK_SELECTION_TYPE_EXPRESSION:
			return getSelectedFormsFromSelectionExpression(executionContext, baseFormStack);
		case FORM_STACK_SELECTION_TYPE_NONE:
			return baseFormStack;
		case FORM_STACK_SELECTION_TYPE_FISCAL_FOLDER:
			return baseFormStack;
		default:
			Log.fatal("Unknown selection type: %d", selectionType);
			return null;
		}
	}

	/**
	 * Each member must be a transaction and is kept when the index of its accounting period field
	 * is in the list. Example: list [12, 13, 14] keeps a form in period 13 and drops one in period
	 * 15. Order is preserved.
	 */
	private FevFormStack getSelectedFormsFromDefinitionalAccountingPeriodList(FevExecutionContext executionContext, FevFormStack formStack, ArrayList<Integer> accountingPeriodList) {
		Iterator<FevFormContainer> iterator = formStack.iterator();
		FevFormStack formStackOfSelectedForms = new FevFormStack(formStack.getFormTypeOfMembers());
		while (iterator.hasNext()) {
			FevFormContainer formContainer = iterator.next();
			FevDataEntryTopForm dataEntryTopForm = formContainer.getDataEntryTopForm();
			if (!dataEntryTopForm.isTransaction()) {
				Log.fatal("Expecting a transaction found: %s(%s)", dataEntryTopForm.getFormName(), dataEntryTopForm.getFormType());
			}
			FevAccountingPeriodRef periodRef = (FevAccountingPeriodRef) dataEntryTopForm.getFieldFromForm(FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_ACCOUNTING_PERIOD);
			int dataFormPeriodIndex = periodRef.getPeriodIndex();
			boolean selectionExpressionResult = false;
			for(Integer integer: accountingPeriodList){
				int periodIndexInList = integer;
				if (periodIndexInList == dataFormPeriodIndex) {
					selectionExpressionResult = true;
					break;
				}
			}
			
			if (selectionExpressionResult) {
				formStackOfSelectedForms.add(formContainer);
			}
		}
		return formStackOfSelectedForms;
		
	}
	
	/**
	 * Each container is pushed as context for the selection expression and popped in the finally
	 * block, even if evaluation throws.
	 */
	private FevFormStack getSelectedFormsFromSelectionExpression(FevExecutionContext executionContext, FevFormStack formStack) {
		Iterator<FevFormContainer> iterator = formStack.iterator();
		FevFormStack formStackOfSelectedForms = new FevFormStack(formStack.getFormTypeOfMembers());
		while (iterator.hasNext()) {
			FevFormContainer formContainer = iterator.next();
			FevExpressionResult selectionResult; 
			Log.logIfContextDebugOn("++++Pushing form context %s to evaluate form stack selection expression", formContainer.getMasterForm().getFormType());
			executionContext.pushFormContext(formContainer);
			try{
				selectionResult = selectionExpression.evaluate(executionContext);
			}
			finally{
				Log.logIfContextDebugOn("----Popping form context %s to evaluate form stack selection expression", formContainer.getMasterForm().getFormType());
				executionContext.popFormContext();
			}
			
			boolean selectionExpressionResult = false;
			// A boolean result is used directly and a choice result through its boolean form; any
			// other result, including null, is logged as fatal and counts as false.
			if (selectionResult instanceof FevBooleanExpressionResult) {
				FevBooleanExpressionResult booleanExpressionResult = (FevBooleanExpressionResult) selectionResult;
				selectionExpressionResult = booleanExpressionResult.getBooleanResult();
			}
			else {
				if (selectionResult instanceof FevChoiceExpressionResult) {
					FevChoiceExpressionResult choiceExpressionResult = (FevChoiceExpressionResult) selectionResult;
					FevBooleanExpressionResult booleanExpressionResult = choiceExpressionResult.getBooleanExpressionResult();
					selectionExpressionResult = booleanExpressionResult.getBooleanResult();					
				}
				else {
					Log.fatal("Expecting FevBooleanExpressionResult or FevChoiceExpressionResult. Found: %s", selectionResult == null ? "null" : selectionResult.getClassName());
				}
			
			}
			// Kept when the result matches keep: true with Keep, or false with Discard.
			if ((selectionExpressionResult == true && keep) || (selectionExpressionResult == false && !keep)) {
				formStackOfSelectedForms.add(formContainer);
			}
		}
		return formStackOfSelectedForms;
	}
	

	/**
	 * A null result gives an empty stack of the path's form type, so callers get a stack they can
	 * iterate.
	 */
	public FevFormStack evaluateAndReturnFormStack(FevExecutionContext executionContext) {
		FevExpressionResult result = evaluate(executionContext);
		if (result == null) {
			FevString formType = masterFormFormStackPath.getFormType(); 
			return new FevFormStack(formType);
		}
		if (!(result instanceof FevFormStackExpressionResult)) {
			Log.fatal("Expecting FevFormStackExpressionResult. Found: %s", result.getClassName());
		}
		FevFormStackExpressionResult formStackResult = (FevFormStackExpressionResult) result;
		return formStackResult.getFormStackResult();
	}

	/**
	 * The member master form, not the starting one, gives the result type; a null state is logged
	 * as fatal.
	 */
	@Override
	public FevFormStackExpressionResultType getTypeOfExpressionResult(FevDBState dbState) {
		if (dbState == null){
			Log.fatal("Cannot get type of form stack expression from a null FevDBState");
		}
		FevMasterForm masterFormOfTargetFormstack = masterFormFormStackPath.getMasterFormOfTargetFormStackMembers(dbState);
		FevTypeParameterMasterFormSpec masterFormSpec = masterFormOfTargetFormstack.getMasterFormSpec();
		return new FevFormStackExpressionResultType(masterFormSpec);
	}
	
	/**
	 * Answers from the context form alone, without building the stack. A different form type, a
	 * completely defined selection expression that would leave the form out, or a reference failure gives
	 * false. A definition-based path asks the definition's own expression, and any other path
	 * category gives true.
	 */
	public boolean wouldFormAppearInStack(FevExecutionContext executionContext) {
		FevString formType = executionContext.getContextForm().getFormType();
		FevMasterForm targetMasterForm = masterFormFormStackPath.getMasterFormOfTargetFormStackMembers(executionContext.getDBState());
		if (targetMasterForm == null){
			return false;
		}
		FevString targetFormType = targetMasterForm.getFormType();

		//Short cuts...
		if (!formType.equals(targetFormType)) {
			return false;
		}
		
		try{
			// Evaluated directly on the current context, the form in question, and only when the
			// selection is completely defined; a result different from keep rules the form out.
			if (selectionType == FORM_STACK_SELECTION_TYPE_EXPRESSION && selectionExpression != null && selectionExpression.isCompletelyDefined(executionContext.getDBState())) {
				boolean result = selectionExpression.eval(executionContext).getBooleanExpressionResult().getBooleanResult();
				if (result != keep){
					return false;
				}
			}
		}
		catch (FevReferenceException ex){
			return false;
		}
		FevMasterFormFormStackPathComponent lastComponent = masterFormFormStackPath.getLastComponent();
			
		boolean isOrganizationMasterFormStack = masterFormFormStackPath.isOrganizationFormStack(executionContext.getDBState());

		// For category 0 the definition is found on the organization master form or on the context
		// form's master form, and its own form stack expression decides.
		switch (lastComponent.getComponentCategory()) {
		case 0:
			FevDefinitionField definitionField;

			if (isOrganizationMasterFormStack) {
				FevMasterForm masterForm = FevCommonMain.getCommonCentralMain().getMasterForm(FevFormAndFieldCharacteristics.ORGANIZATION_FORM_TYPE, executionContext.getDBState());
				FevField field = masterForm.getFieldFromMasterForm(lastComponent.getReferenceLocation());
				definitionField = (FevDefinitionField) field;
			}
			else {
				FevField field = executionContext.getContextForm().getMasterForm().getFieldFromMasterForm(lastComponent.getReferenceLocation());
				definitionField = (FevDefinitionField) field;
			}
			
			FevExpression expression = definitionField.getDefinitionExpression();
			if (!(expression instanceof FevFormStackExpression)) {
				return false;
			}
			
			FevFormStackExpression formStackExpression = (FevFormStackExpression) expression;
			return formStackExpression.wouldFormAppearInStack(executionContext);
		default:
			return true;
		}
	}
	

	
	/**
	 * Text comes from the path alone; selection and sort settings are not shown.
	 */
	@Override
	public FevString getDisplayDescription(FevDBState dbState) {
		return masterFormFormStackPath.getDisplayDescription(dbState);
	}
	
	/**
	 * A new instance followed by copyData, so the sub-expressions get this copy as their parent.
	 */
	@Override
	public FevFormStackExpression copy(FevParseElement parentParseElement) {
		FevFormStackExpression copy = new FevFormStackExpression(parentParseElement);
		copy.copyData(this);
		return copy;
	}
	
	/**
	 * Copies the path, settings and sub-expressions; the previous chooser picks are not copied.
	 */
	public void copyData(FevFormStackExpression source) {
		super.copyData(source);
		masterFormFormStackPath = source.masterFormFormStackPath.copy();
		includeVoidsFlag = source.includeVoidsFlag;
		keep = source.keep;
		selectionType = source.selectionType;
		transactionSelectionType = source.transactionSelectionType;
		fiscalYearSelectionType = source.fiscalYearSelectionType;
		sorted = source.sorted;
		reverse = source.reverse;
		if (source.selectionExpression != null) {
			selectionExpression = source.selectionExpression.copy(this);	
		}
		if (source.sortExpression != null) {
			sortExpression = source.sortExpression.copy(this);
		}
		contextFilteringTurnedOff = source.contextFilteringTurnedOff;
	}
	

	/**
	 * Writes the version 4 layout read by readExpressionData_V4. The selection expression is
	 * written only for expression selection and the sort expression only when sorted. Changing the
	 * order or content of fields needs a new version and reader.
	 */
	@Override
	public void writeExpressionData(FevOutputStream out) throws FevStreamException {
		out.writeHandleStartMarker(handle);
		masterFormFormStackPath.write(out);
		out.writeInt(selectionType);
		out.writeBoolean(keep);
		out.writeBoolean(includeVoidsFlag);
		out.writeInt(transactionSelectionType);
		out.writeInt(fiscalYearSelectionType);
		if (selectionType == FORM_STACK_SELECTION_TYPE_EXPRESSION) {
			selectionExpression.write(out);
		}
		out.writeBoolean(sorted);
		if (sorted) {
			sortExpression.write(out);
		}
		out.writeBoolean(reverse);
		out.writeBoolean(contextFilteringTurnedOff);
		out.writeHandleEndMarker(handle);
	} 
	
	/**
	 * Dispatches on the version held by this object; versions 0 and 1 share a reader.
	 */
	@Override
	public void readExpressionData(FevInputStream in) throws FevStreamException {
		switch(getVersion()) {
		case 0 :
		case 1:
			readExpressionData_V1(in);
			break;
		case 2:
			readExpressionData_V2(in);
			break;
		case 3:
			readExpressionData_V3(in);
			break;
		case 4:
			readExpressionData_V4(in);
			break;
		default:
			Log.fatal("Unknown FevFormStackExpression version: %d", getVersion());			
		}
	}
	
	/**
	 * This layout has no fiscal year selection, reverse or context flag, so reverse is forced
	 * false and the others keep their current values.
	 */
	public void readExpressionData_V1(FevInputStream in) throws FevStreamException {
		in.readHandleStartMarker(handle);
		masterFormFormStackPath = FevMasterFormFormStackPath.constructFevMasterFormPathFromInputStream(in);
		selectionType = in.readInt();
		keep = in.readBoolean();
		includeVoidsFlag = in.readBoolean();
		transactionSelectionType = in.readInt();
		if (selectionType == FORM_STACK_SELECTION_TYPE_EXPRESSION) {
			selectionExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
		}
		sorted = in.readBoolean();
		if (sorted) {
			sortExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
		}
		reverse = false;
		in.readHandleEndMarker(handle);
		// After reading, the version is raised so a later write uses the current layout.
		setVersion(CURRENT_VERSION);
	}
	
	/**
	 * Same as the version 1 layout plus reverse after the sort expression.
	 */
	public void readExpressionData_V2(FevInputStream in) throws FevStreamException {
		in.readHandleStartMarker(handle);
		masterFormFormStackPath = FevMasterFormFormStackPath.constructFevMasterFormPathFromInputStream(in);
		selectionType = in.readInt();
		keep = in.readBoolean();
		includeVoidsFlag = in.readBoolean();
		transactionSelectionType = in.readInt();
		if (selectionType == FORM_STACK_SELECTION_TYPE_EXPRESSION) {
			selectionExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
		}
		sorted = in.readBoolean();
		if (sorted) {
			sortExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
		}
		reverse = in.readBoolean();
		in.readHandleEndMarker(handle);
		setVersion(CURRENT_VERSION);
	}
	
	/**
	 * Adds the fiscal year selection, read just after the transaction selection.
	 */
	public void readExpressionData_V3(FevInputStream in) throws FevStreamException {
		in.readHandleStartMarker(handle);
		masterFormFormStackPath = FevMasterFormFormStackPath.constructFevMasterFormPathFromInputStream(in);
		selectionType = in.readInt();
		keep = in.readBoolean();
		includeVoidsFlag = in.readBoolean();
		transactionSelectionType = in.readInt();
		fiscalYearSelectionType = in.readInt();
		if (selectionType == FORM_STACK_SELECTION_TYPE_EXPRESSION) {
			selectionExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
		}
		sorted = in.readBoolean();
		if (sorted) {
			sortExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
		}
		reverse = in.readBoolean();
		in.readHandleEndMarker(handle);
		setVersion(CURRENT_VERSION);
	}
	
	/**
	 * Adds the context filtering flag at the end, matching writeExpressionData.
	 */
	public void readExpressionData_V4(FevInputStream in) throws FevStreamException {
		in.readHandleStartMarker(handle);
		masterFormFormStackPath = FevMasterFormFormStackPath.constructFevMasterFormPathFromInputStream(in);
		selectionType = in.readInt();
		keep = in.readBoolean();
		includeVoidsFlag = in.readBoolean();
		transactionSelectionType = in.readInt();
		fiscalYearSelectionType = in.readInt();
		if (selectionType == FORM_STACK_SELECTION_TYPE_EXPRESSION) {
			selectionExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
		}
		sorted = in.readBoolean();
		if (sorted) {
			sortExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
		}
		reverse = in.readBoolean();
		contextFilteringTurnedOff = in.readBoolean();
		in.readHandleEndMarker(handle);
		setVersion(CURRENT_VERSION);
	}

	
	/**
	 * Reads through the generic expression factory and requires the result to be this class.
	 */
	public static FevFormStackExpression constructFormStackExpressionFromInputStream(FevParseElement parentParseElement, FevInputStream in) throws FevStreamException {
		FevExpression expression = FevExpression.constructExpressionFromInputStream(parentParseElement, in);
		if (!(expression instanceof FevFormStackExpression)) {
			Log.fatal("Expecting FevFormStackExpression. Found: %s", expression.getClass());
		}
		return (FevFormStackExpression) expression;
	}
	
	private boolean cannotChangeFormTypeOfFormStackMembersBecauseOfDependencies(FevParseContext parseContext) {
	 	return cannotChangeBecauseOfDependencies(parseContext);
	}
	
	// --------------------SUPPORT FOR USER INTERFACE-----------------------
	public static FevString getStaticLayoutScript() {
		// Same layout as the instance method, for callers with no expression.
		return new FevString(LAYOUT_SCRIPT);
	}
	
	@Override
	public FevEditingMessages handleFormStackSelectedClick(FevParseContext parseContext, FevDIFormStackChooserState formStackChooserState, FevMasterFormFormStackPath masterFormFormStackPath) {
		// Clicking while a stack is chosen clears the path instead of taking the clicked one;
		// otherwise the clicked path is taken. Each click resets the selection type to none and
		// recomputes the messages.
		String stateID = formStackChooserState.getID();
		if (stateID.equalsIgnoreCase("baseFormStack")) {
			if (this.masterFormFormStackPath.isPointingToAFormStack()) {
				this.masterFormFormStackPath = new FevMasterFormFormStackPath();
			} else {
				this.masterFormFormStackPath = masterFormFormStackPath;
			}
			// Only a clicked path that points at a selected stack becomes the previous path.
			if (masterFormFormStackPath.isPointingToASelectedFormStack()) {
				previousMasterFormFormStackPath = masterFormFormStackPath;
			}
			selectionType = FORM_STACK_SELECTION_TYPE_NONE; 
			handleMessages();
		}
		else {
			Log.fatal("Unknown state ID: %s", stateID);
		}
		return FevEditingMessages.NO_MESSAGE;
	}
	
	@Override
	public FevMasterFormFormStackPath getPreviousMasterFormFormStackPath(String ID){
		return previousMasterFormFormStackPath;
	}
	
	@Override
	public boolean showOrganizationFormStackChoices(FevParseContext parseContext, String stateID) {
		return true;
	}
	
	/**
	 * Answers whether a stack may be picked for baseFormStack. When a stack is set and other
	 * expressions depend on this one, only stacks with the same member type qualify. Otherwise
	 * reports, server, calendar, unset, currency and organization types are refused, as are the
	 * owning definition itself and any definition depending on it. The owner's master form then
	 * limits which path kinds qualify.
	 */
	@Override
	public boolean isFormStackAppropriateForChoosing(FevParseContext parseContext, String stateObjectID, FevMasterFormFormStackPath masterFormFormStackPath) {
		if (stateObjectID.equalsIgnoreCase("baseFormStack")) {
			FevMasterForm masterFormOfStackMembers = masterFormFormStackPath.getMasterFormOfTargetFormStackMembers(parseContext.getDBState());
			
			if (this.masterFormFormStackPath.isPointingToAFormStack() && cannotChangeFormTypeOfFormStackMembersBecauseOfDependencies(parseContext)) {
				FevString formType = this.masterFormFormStackPath.getMasterFormOfTargetFormStackMembers(parseContext.getDBState()).getFormType();
				
				return formType.equals(masterFormOfStackMembers.getFormType());
			}
			
			FevString formType = masterFormOfStackMembers.getFormType();
			if (FevFormAndFieldCharacteristics.isReportsFormType(formType) 
					|| FevFormAndFieldCharacteristics.isServerFormType(formType) 
					|| FevFormAndFieldCharacteristics.isCalendarFormType(formType)) {
				return false;
			}
			else if (formType.equals(FevMasterForm.UNSET_FORM_NAME)){
				return false;
			}
			else if (formType.equals(FevFormAndFieldCharacteristics.CURRENCY_FORM_TYPE)){
				return false;
			}
			else if (masterFormOfStackMembers.isOrganizationMasterForm()) {
				return false;
			}
			
			if (!(getOwnerField() instanceof FevDefinitionField)) {
				Log.fatal("Expecting FevDefinitionField. Found: %s", getOwnerField().getClassName());
			}
			FevDefinitionField ownerDefinitionField = (FevDefinitionField) getOwnerField();
			FevMasterForm containingMasterForm = ownerDefinitionField.getMasterForm();
			
			// A stack based on the owning definition itself would refer back to this expression.
			if (masterFormFormStackPath.isBasedOnADefinitionFormStack()) {
				FevString labelOfDefinition =
					masterFormFormStackPath.getLastComponent().getField(parseContext.getDBState()).getLabel();
				if (labelOfDefinition.equals(ownerDefinitionField.getLabel())){
					return false;
				}
			}
			
			//A definition that depends on this expression cannot be chosen
			ArrayList<FevDefinitionField> definitionFields = masterFormFormStackPath.getDefinitionFieldsDependedOn(parseContext.getDBState());
			
			// Refuses any definition the path depends on whose expression depends on the
			// containing definition's field index, which would make a cycle.
			for (FevDefinitionField definitionField : definitionFields){
				int formStackExpressionIndex = getContainingDefinitionField().getIndexInForm();
				FevString formTypeOfContainingMasterForm = getContainingDefinitionField().getMasterForm().getFormType();
				if (definitionField.getDefinitionExpression().isDependentOn(formTypeOfContainingMasterForm, formStackExpressionIndex, parseContext.getDBState())){
						return false;
				}
			}
			
			// Organization-owned expressions accept only top-level and definition-based stacks.
			if (containingMasterForm.isOrganizationMasterForm()) {
				if (masterFormFormStackPath.isTopLevelFormStack()){
					return true;
				}
				if (masterFormFormStackPath.isBasedOnADefinitionFormStack()){
					return true;
				}
				return false;
			}
			else {
				if (masterFormFormStackPath.isBasedOnADefinitionFormStack()){
					return true;
				}
				else if (masterFormFormStackPath.isBackwardReferenceFormStack()){
					return true;
				}
				else if (masterFormFormStackPath.isDetailListFormStack()){
					return true;
				}
				else if (masterFormFormStackPath.isAttachmentFormStack()){
					return true;
				}
				else if (masterFormFormStackPath.isTopLevelFormStack()){
					return true;
				}
				return false;
			}
		}
		Log.fatal("Unknown state ID: %s", stateObjectID);				
		return false;		
	}
	

	/**
	 * Checks that the owner is a definition field; the answer is true for organization and other
	 * master forms alike.
	 */
	@Override
	public boolean showTopLevelFormStackChoices(FevParseContext parseContext, String stateID) {
			if (!(getOwnerField() instanceof FevDefinitionField)) {
				Log.fatal("Expecting FevDefinitionField. Found: %s", getOwnerField().getClassName());
			}
			
			FevDefinitionField ownerDefinitionField = (FevDefinitionField) getOwnerField();
			FevMasterForm containingMasterForm = ownerDefinitionField.getMasterForm();
			if (containingMasterForm.isOrganizationMasterForm()) {
				return true;
			}
			return true;
	}
	/**
	 * Only baseFormStack is a stack chooser in LAYOUT_SCRIPT; any other ID is logged as fatal.
	 */
	@Override
	public FevMasterFormFormStackPath getCurrentMasterFormFormStackPath(String stateID){
		if (stateID.equalsIgnoreCase("baseFormStack")) {
			return masterFormFormStackPath;
		}
		Log.fatal("Unknown stateID: %s", stateID);
		return null;
	}
	
	/**
	 * True for members that are transactions or postings, or sub forms whose top-level master form
	 * is a transaction. The selectionType click uses it to skip accounting-period selection.
	 */
	private boolean isFormStackOfPeriodForms(FevParseContext parseContext){
		FevDBState dbState = parseContext.getDBState();
		if (!masterFormFormStackPath.isPointingToAFormStack()) {
			return false;
		}
		FevMasterForm masterFormOfFormStackMembers = 
			masterFormFormStackPath.getLastComponent().getMasterFormOfFormStackMembers(parseContext.getDBState());
		if (masterFormOfFormStackMembers.isTransactionMasterForm()) {
			return true;
		}
		else if (masterFormOfFormStackMembers.isPostingForm()){
			return true;
		}
		else if (masterFormOfFormStackMembers.isSubMasterForm()) {
			//Get the top level master form...
			FevMasterForm topLevelMasterForm = masterFormOfFormStackMembers.getTopLevelMasterForm(dbState);
			if (topLevelMasterForm.isTransactionMasterForm()) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
		
	}
	
	/**
	 * True when the member master form has at least one list field; it decides which of the two
	 * gathering groups is shown.
	 */
	private boolean isFormStackOfFormsWithADetailList(FevParseContext parseContext){
		parseContext.getDBState();
		if (!masterFormFormStackPath.isPointingToAFormStack()) {
			return false;
		}
		FevMasterForm masterFormOfFormStackMembers = 
			masterFormFormStackPath.getLastComponent().getMasterFormOfFormStackMembers(parseContext.getDBState());
		if (masterFormOfFormStackMembers == null){
			return false;
		}
		return masterFormOfFormStackMembers.getListFields().size() > 0;
		
	}
	/**
	 * Used by the selectionType click for organization owners to skip selections that do not fit
	 * accounting period members.
	 */
	private boolean isFormStackOfAccountingPeriods(FevParseContext parseContext) {
		if (!masterFormFormStackPath.isPointingToAFormStack()) {
			return false;
		}
		return masterFormFormStackPath.getLastComponent().getMasterFormOfFormStackMembers(parseContext.getDBState()).isAccountingPeriodMasterForm();
	}
	
	/**
	 * accountingPeriodSelection shows only for selection type 0 and nonAccountingPeriodSelection
	 * for any other value, while selectionGroup hides everything for none. Unknown groups go to
	 * the superclass.
	 */
	@Override
	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
		if (groupID.equalsIgnoreCase("formStackChosenGroup")) {
			return masterFormFormStackPath.isPointingToAFormStack();
		} 
		else if (groupID.equalsIgnoreCase("allButThisFormStackGroup")) {
			return masterFormFormStackPath.isAllButThis(parseContext.getDBState());
		}
		else if (groupID.equalsIgnoreCase("accountingPeriodSelection")) {
			return selectionType == 0;
		}
		else if (groupID.equalsIgnoreCase("nonAccountingPeriodSelection")) {
			return selectionType != 0;
		}
		else if (groupID.equalsIgnoreCase("selectionGroup")) {
			return selectionType != FORM_STACK_SELECTION_TYPE_NONE;
		}
		else if (groupID.equalsIgnoreCase("KeepRestriction")) {
			return keep;
		}
		else if (groupID.equalsIgnoreCase("DiscardRestriction")) {
			return !keep;
		}
		else if (groupID.equalsIgnoreCase("Sort")) {
			return sorted;
		}
		else if (groupID.equalsIgnoreCase("existGatherCandidatesGroup")) {
			return isFormStackOfFormsWithADetailList(parseContext);
		}
		else if (groupID.equalsIgnoreCase("notExistGatherCandidatesGroup")) {
			return !isFormStackOfFormsWithADetailList(parseContext);
		}
		else if (groupID.equalsIgnoreCase("gatherGroup")) {
			return masterFormFormStackPath.isGathered();
		}
		else {
			return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
		}
	}
	
	/**
	 * Returned ints are option indexes in LAYOUT_SCRIPT. turnOffContext lists Yes first, so on
	 * gives 0; sortOrder lists Ascending first, so reverse gives 1; gathered? lists not gathered
	 * first, so gathered gives 1.
	 */
	@Override
	public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {
		if (stateID.equalsIgnoreCase("selectionType")) {
			return  selectionType;
		}
		else if (stateID.equalsIgnoreCase("turnOffContext")) {
			return isContextFilteringTurnedOff(parseContext.getDBState()) ? 0 : 1;
		}
		else if (stateID.equalsIgnoreCase("periodSelection")) {
			return transactionSelectionType;
		}
		else if (stateID.equalsIgnoreCase("fiscalYearSelection")) {
			return fiscalYearSelectionType;
		}
		else if (stateID.equalsIgnoreCase("restrictionType")) {
			return keep ? 0 : 1;
		}
		else if (stateID.equalsIgnoreCase("sorted?")) {
			return sorted ? 0 : 1;   
		}
		else if (stateID.equalsIgnoreCase("includeVoids?")) { 
			return includeVoidsFlag   ? 0 : 1;
		}
		else if (stateID.equalsIgnoreCase("sortOrder")) { 
			return reverse ? 1 : 0;
		}
		
		else if (stateID.equalsIgnoreCase("gathered?")) {
			boolean gathered = masterFormFormStackPath.isGathered();
			return gathered ? 1 : 0;
		}
		else {
			Log.fatal("Unknown stateID for choice: %s", stateID);
			return -1;
		}
	}
	
	/**
	 * Each choice click cycles or toggles one setting and then recomputes the messages.
	 */
	@Override
	public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint) {
		String stateID = choiceStateObject.getID();
		if (stateID.equalsIgnoreCase("selectionType")) {
			// Example: from none (2) a click gives 3, which wraps to 0; if the members are not
			// period forms it moves on to 1. For an organization owner with accounting period
			// members, the expression step is skipped, so 0 goes to 2.
			selectionType = selectionType + 1;
			if (selectionType > MAX_CHOOSEABLE_FORM_STACK_SELECTION_TYPE) {
				selectionType = FORM_STACK_SELECTION_TYPE_BY_ACCOUNTING_PERIOD;
				boolean isOrganizationMasterForm = getContainingDefinitionField().getMasterForm().isOrganizationMasterForm();
				if (isOrganizationMasterForm) {
					if (!(isFormStackOfAccountingPeriods(parseContext) || isFormStackOfPeriodForms(parseContext))) {
						selectionType++; //Skip accounting period selection if it is pointless...				
					}
				}
				else if (!isFormStackOfPeriodForms(parseContext)) {
					selectionType++; //Skip accounting period selection if it is pointless...
				}
					
			}
			if (selectionType == FORM_STACK_SELECTION_TYPE_EXPRESSION) {
				boolean isOrganizationMasterForm = getContainingDefinitionField().getMasterForm().isOrganizationMasterForm();
				if (isOrganizationMasterForm) {
					if (isFormStackOfAccountingPeriods(parseContext)) {
						selectionType++; 
					}
				}
				else if (!selectionExpression.isPointingToAField()) {
					setSelectionFieldMustBeChosenMessage();
				}
			}
			else if (selectionType == FORM_STACK_SELECTION_TYPE_NONE ) {
				removeSelectionFieldMustBeChosenMessage();
			}
		}
		else if (stateID.equalsIgnoreCase("turnOffContext")) {
			// The new local value is the negation of the combined value the choice shows, which
			// includes the referenced definition's setting.
			setContextFilteringTurnedOff(!isContextFilteringTurnedOff(parseContext.getDBState()));
		}
		else if (stateID.equalsIgnoreCase("periodSelection")) {
			// Cycles 0 to 5 through the six range kinds, then wraps to opening.
			transactionSelectionType ++;
			if (transactionSelectionType > MAX_FORM_STACK_TRANSACTION_SELECTION_TYPE) {
				transactionSelectionType = FORM_STACK_TRANSACTION_SELECTION_TYPE_OPENING;
			}
		}
		else if (stateID.equalsIgnoreCase("fiscalYearSelection")) {
			fiscalYearSelectionType ++;
			if (fiscalYearSelectionType > MAX_FORM_STACK_TRANSACTION_FISCAL_YEAR_SELECTION_TYPE) {
				fiscalYearSelectionType = FORM_STACK_TRANSACTION_FISCAL_YEAR_TYPE_CURRENT; 
			}
		}
		else if (stateID.equalsIgnoreCase("restrictionType")) {
			keep = !keep;
		}
		else if (stateID.equalsIgnoreCase("sortOrder")) {
			reverse = !reverse;
		}
		else if (stateID.equalsIgnoreCase("sorted?")) {
			sorted = !sorted;
		}
		else if (stateID.equalsIgnoreCase("includeVoids?")) {
			includeVoidsFlag = !includeVoidsFlag;
		}
		else if (stateID.equalsIgnoreCase("gathered?")) {
			// The gathered flag lives on the path, so copying or replacing the path carries it
			// along.
			boolean gathered = masterFormFormStackPath.isGathered();
			gathered = !gathered;
			masterFormFormStackPath.setGathered(gathered);
		}

		else {
			Log.fatal("Unknown stateID for choice: %s", stateID);
		}
		handleMessages();
		return FevEditingMessages.NO_MESSAGE;
	}
	/**
	 * Chooser IDs map to the selection expression, the sort expression or the gathered list path
	 * on the stack path.
	 */
	@Override
	public FevMasterFormFieldPath getCurrentMasterFormFieldPath(FevParseContext parseContext, String ID){
		if (ID.equalsIgnoreCase("selectionField")) {
			return selectionExpression.getMasterFormFieldPath();
		}
		else if  (ID.equalsIgnoreCase("sortField")) {
			return sortExpression.getMasterFormFieldPath();
		}
		else if  (ID.equalsIgnoreCase("sortField")) {
			return sortExpression.getMasterFormFieldPath();
		}
		else if (ID.equalsIgnoreCase("gatheredListField")) {
			return masterFormFormStackPath.getGatheredListFieldPath();
		}
		Log.fatal("Unknown ID for getting current master form field path: %s", ID);
		return null;
	}						

	/**
	 * Groups marked update parse context in LAYOUT_SCRIPT push the base path while their content
	 * is laid out; IDs are compared ignoring case, so Sort in the layout matches sort here.
	 */
	@Override
	public void pushStateIntoParseContext(String stateID, FevParseContext parseContext) {
		if (stateID.equalsIgnoreCase("nonAccountingPeriodSelection")) {
			parseContext.push(masterFormFormStackPath); //Input stack
		}
		else if (stateID.equalsIgnoreCase("sort")) {
			parseContext.push(masterFormFormStackPath); //Input stack
		}
		else if (stateID.equalsIgnoreCase("gatherGroup")) {
			parseContext.push(masterFormFormStackPath); //Input stack
		}
		else {
			Log.fatal("Unknown state ID: %s", stateID);
		}
	}

	/**
	 * Pops back to the mark left by the matching push, so each group's push and pop must pair up.
	 */
	@Override
	public void popStateFromParseContext(String stateID, FevParseContext parseContext) {
		if (stateID.equalsIgnoreCase("nonAccountingPeriodSelection")) {
			parseContext.popMasterFormStackToPreviousMark();
		}
		else if (stateID.equalsIgnoreCase("sort")) {
			parseContext.popMasterFormStackToPreviousMark();
		}
		else if (stateID.equalsIgnoreCase("gatherGroup")) {
			parseContext.popMasterFormStackToPreviousMark();
		}
		else {
			Log.fatal("Unknown state ID: %s", stateID);
		}

	}
	
	/**
	 * Any definition field whose expression depends on the containing definition is refused first,
	 * for every chooser, since picking it would make a cycle.
	 */
	@Override
	public boolean isFieldAppropriateForChoosing(FevParseContext parseContext, FevField field, String stateID) {
		if (field.isDefinitionField()) {
			int addSubIndex = getContainingDefinitionField().getIndexInForm();
			FevString formTypeOfContainingMasterForm = getContainingDefinitionField().getMasterForm().getFormType();
			FevDefinitionField definitionField = (FevDefinitionField) field;
			if (definitionField.getDefinitionExpression().isDependentOn(formTypeOfContainingMasterForm, addSubIndex, parseContext.getDBState())){ 
				return false;
			}
		}
		
		// Selection accepts form references, boolean definitions other than the owner, and choice
		// fields; voided fields and the form name are refused.
		if (stateID.equalsIgnoreCase("selectionField")) {
			if (field.isVoided()) {
				return false;
			}
			if (field.isFormRef()) {
				return true;
			}
			if (field.getLabel().equals(FevFormAndFieldCharacteristics.FORM_NAME_LABEL)){
				return false;
			}
			if (field instanceof FevDefinitionField) {
				FevDefinitionField keepDefinitionField = (FevDefinitionField) field;
				
				if (field.getLabel().equals(getContainingDefinitionField().getLabel())){
					return false;
				}
				
				return keepDefinitionField.getExpressionResultType(parseContext.getDBState()).isBooleanType() ;
			}
			else if (field.isChoice()) {
				return true;
			}
			else {
				return false;
			}
		}
		else if (stateID.equalsIgnoreCase("sortField")) {
			// Sort accepts form references, description, code, pattern text, date, timestamp and
			// quantity fields, and definitions whose result is one of the listed orderable types.
			if (field.isVoided()) {
				return false;
			}
			if (field.isFormRef()) {
				return true;
			}
			if (field.getLabel().equals(FevFormAndFieldCharacteristics.FORM_NAME_LABEL)){
				return false;
			}
			else if (field.isDescription() || field.isCode() || field.isPatternText() || field.isDate() || field.isTimestampField() || field.isQuantity()) {
				return true;
			}
			else if (field.isDefinitionField()) {
				FevDefinitionField definitionField = (FevDefinitionField) field;
				FevExpressionResultType resultType = definitionField.getExpressionResultType(parseContext.getDBState());
				if (     resultType.isTextBlockType()
					  || resultType.isAccountingPeriodType()
					  || resultType.isDateType()
					  || resultType.isFiscalYearType()
					  || resultType.isTimestampType() 
					  || resultType.isUnitValueType()) 
				{
					return true;
				}
				else {
					return false;
				}

			}
			else {
				return false;
			}
		}
		else if (stateID.equalsIgnoreCase("gatheredListField")) {
			// Gathering accepts list fields that are not voided and not the form name.
			if (field.isVoided()) {
				return false;
			}
			if (field.getLabel().equals(FevFormAndFieldCharacteristics.FORM_NAME_LABEL)){
				return false;
			}
			else if (!field.isListField()){
				return false;
			}
			else{
				return true;
			}
		}
		Log.fatal("Unknown state ID: %s", stateID);
		return false;
	}
	
	/**
	 * Records a previous pick only when the new path points at a field, then stores the path on
	 * the selection expression, the sort expression or the stack path's gathered list, and
	 * recomputes the messages.
	 */
	@Override
	public FevEditingMessages handleFieldSelectedClick(FevParseContext parseContext, FevDIFieldChooserState fieldChooserStateObject, FevMasterFormFieldPath masterFormFieldPath) {
		String stateID = fieldChooserStateObject.getID();
		if (stateID.equalsIgnoreCase("selectionField")) {
			if (masterFormFieldPath.isPointingToAField()){
				previousSelectionFieldMasterFormFieldPath = masterFormFieldPath;
			}
			selectionExpression.setMasterFormFieldPath(masterFormFieldPath);
		}
		else if (stateID.equalsIgnoreCase("sortField")) {
			if (masterFormFieldPath.isPointingToAField()){
				previousSortFieldMasterFormFieldPath = masterFormFieldPath;
			}
			sortExpression.setMasterFormFieldPath(masterFormFieldPath);
		}
		else if (stateID.equalsIgnoreCase("gatheredListField")) {
			if (masterFormFieldPath.isPointingToAField()){
				previousGatheredListFieldMasterFormFieldPath = masterFormFieldPath;
			}
			masterFormFormStackPath.setGatheredListFieldPath(masterFormFieldPath);
		}
		else {
			Log.fatal("Field selection event not handled by this layoutable object: %s. State ID: %s", getClassName(), fieldChooserStateObject.getID());
		}
		handleMessages();
		return FevEditingMessages.NO_MESSAGE;
	}

	/**
	 * Returns the last picks recorded by handleFieldSelectedClick, null until one was made.
	 */
	@Override
	public FevMasterFormFieldPath getPreviousMasterFormFieldPath(String stateID) {
		if (stateID.equalsIgnoreCase("selectionField")) {
			return previousSelectionFieldMasterFormFieldPath;
		}
		else if (stateID.equalsIgnoreCase("sortField")){
			return previousSortFieldMasterFormFieldPath;
		}
		else if (stateID.equalsIgnoreCase("gatheredListField")){
			return previousGatheredListFieldMasterFormFieldPath;
		}
		else {
			Log.fatal("Field selection event not handled by this layoutable object: %s. State ID: %s", getClassName(), stateID);
			return null;
		}
	}
	
	
	/**
	 * Supplies the owner label for ~ownerFieldName~ in MESSAGE_SCRIPT; other proxies go to the
	 * superclass.
	 */
	@Override
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
		if (proxyName.equalsIgnoreCase("~ownerFieldName~")) {
			return getContainingDefinitionField().getLabel();
		}
		else {		
			return super.getProxyFromLayoutableObject(parseContext, proxyName);
		}
	}

	// -------------MESSAGES---------------

	@Override 
	public void setBeingEdited(boolean beingEdited, FevDBState dbState) {
		// isBeingEdited is read before the superclass changes it, so this detects the transition:
		// messages are cleared when editing ends and rebuilt when it starts.
		if (!beingEdited && isBeingEdited()) {
			removeAllMessages();
		}
		else if (beingEdited && !isBeingEdited()) {
			handleMessages();
		}
		super.setBeingEdited(beingEdited, dbState);
	}
	
	/**
	 * Clears first, then adds back what applies. With no stack chosen only that message is set,
	 * since the other checks depend on the stack.
	 */
	private void handleMessages() {
		
		removeAllMessages();

		if (!masterFormFormStackPath.isPointingToAFormStack()) {
			setFormStackMustBeChosenMessage();
		} else{
			if (selectionType == FORM_STACK_SELECTION_TYPE_EXPRESSION && !selectionExpression.isPointingToAField()) {
				setSelectionFieldMustBeChosenMessage();	
			}
			if (sorted) {
				if (!sortExpression.isPointingToAField()) {
					setSortFieldMustBeChosenMessage();	
				}
			}
			if (masterFormFormStackPath.isGathered()){
				if (!masterFormFormStackPath.getGatheredListFieldPath().isPointingToAField()){
					setGatheredDetailLinesMustBeChosenMessage();
				}
			}
		}
	}
	
	/**
	 * Needs a chosen stack, a selection field when selection is by expression, and a sort field
	 * when sorting.
	 */
	@Override
	public boolean isCompletelyDefined(FevDBState dbState) {
		if (!masterFormFormStackPath.isPointingToAFormStack()) {
			return false;
		}
		if (selectionType == FORM_STACK_SELECTION_TYPE_EXPRESSION && !selectionExpression.isPointingToAField()) {
			return false;
		}
		if (sorted) {
			if (!sortExpression.isPointingToAField()) {
				return false;
			}
		}
		return true;
	}



	
	/**
	 * Removes all four kinds, whether set or not.
	 */
	private void removeAllMessages() {
		removeFormStackMustBeChosenMessage();
		removeSelectionFieldMustBeChosenMessage();
		removeSortFieldMustBeChosenMessage();
		removeGatheredDetailLinesMustBeChosenMessage();
	}

	/**
	 * The ID is the constant plus getUniqueErrorMessageID, the same sum the matching remove helper
	 * uses.
	 */
	private void setFormStackMustBeChosenMessage() {
		setErrorMessageAgainstField(getMessageLayoutID(), "formStackMustBeChosen",(ERROR_FORM_STACK_NOT_CHOSEN + getUniqueErrorMessageID()));
	}
	private void removeFormStackMustBeChosenMessage() {
		removeErrorMessageFromField(ERROR_FORM_STACK_NOT_CHOSEN + getUniqueErrorMessageID());		
	}
	
	private void setSelectionFieldMustBeChosenMessage() {
		setErrorMessageAgainstField(getMessageLayoutID(), "selectionFieldMustBeChosen",(ERROR_SELECTION_FIELD_NOT_CHOSEN + getUniqueErrorMessageID()));
	}
	private void removeSelectionFieldMustBeChosenMessage() {
		removeErrorMessageFromField(ERROR_SELECTION_FIELD_NOT_CHOSEN + getUniqueErrorMessageID());		
	}
	
	private void setSortFieldMustBeChosenMessage() {
		setErrorMessageAgainstField(getMessageLayoutID(), "sortFieldMustBeChosen",(ERROR_SORT_FIELD_NOT_CHOSEN + getUniqueErrorMessageID()));
	}
	private void removeSortFieldMustBeChosenMessage() {
		removeErrorMessageFromField(ERROR_SORT_FIELD_NOT_CHOSEN + getUniqueErrorMessageID());		
	}

	
	private void setGatheredDetailLinesMustBeChosenMessage() {
		setErrorMessageAgainstField(getMessageLayoutID(), "gatheredDetailLinesMustBeChosen",(ERROR_GATHERED_DETAIL_LINES_NOT_CHOSEN + getUniqueErrorMessageID()));
	}
	
	private void removeGatheredDetailLinesMustBeChosenMessage() {
		removeErrorMessageFromField(ERROR_GATHERED_DETAIL_LINES_NOT_CHOSEN + getUniqueErrorMessageID());		
	}
	
	
	/**
	 * Static access to the message script, paired with getMessageLayoutID.
	 */
	public static FevString getStaticMessageScript(){
		return new FevString(MESSAGE_SCRIPT);
	}	
	
	/**
	 * Matches the layout name at the start of MESSAGE_SCRIPT.
	 */
	public static String getMessageLayoutID(){
		return "formStackExpressionMessages";
	}
}
