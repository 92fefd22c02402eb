/*
 * Defines a script statement that, when run, adds one G/L posting to the postings list of the
 * transaction form being entered, filling in its amount and its account. The amount comes from a
 * chosen field expression, sign-toggled for CREDIT, or is a zero value in the realized exchange
 * gain/loss control unit; the account comes either from a typed code or from a chosen field
 * expression. The same flags that drive execution also drive the editing layout: they pick which
 * groups are visible, what the choice widgets show, and which 'must be set' or 'must be valid'
 * messages are posted while the statement is edited. Data is streamed in two layouts, and reading
 * either one leaves the object at the current version, so the next write uses the V1 layout.
 */
package com.lanrevel.fevparser.statement;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.request.central.FevGetDataFormCentralRequest;
import com.lanrevel.database.local.assignment.FevMicroManagedAssignment;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.masked.FevCodeEditSpec;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevatomic.quantity.FevQuantity;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fev.fevatomic.reference.FevFormRef;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFieldChooserState;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevFormExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevUnitValueExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevFormExpressionResultType;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.primitive.FevConstantExpression;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

//===============================================================================================================================================================================
// FevPostStatement class
//===============================================================================================================================================================================
public class FevPostStatement extends FevStatement
{
	// Version History:
	// V0 - initial version
	// V1 - add checkbox for post realized exchange gain/loss
	private static byte CURRENT_VERSION = 1;

	// State variables
	private boolean amountIsRealizedExchangedGainLoss = false; // V1
	/**
	 * Source of the amount to post; it is not evaluated, written or read when
	 * amountIsRealizedExchangedGainLoss is true.
	 */
	private FevFieldExpression amountFieldExpression = new FevFieldExpression(this);
	/**
	 * Selects the account source: true uses accountCode, false uses accountFieldExpression. Only
	 * the selected one is written to the stream.
	 */
	private boolean accountDefinedByTextCode = false;
	private FevFieldExpression accountFieldExpression = new FevFieldExpression(this);
	/**
	 * Holds one of the POST_OPERATION_ constants below; the choice click cycles it and execute
	 * switches on it.
	 */
	private int postOperation = POST_OPERATION_POST;

	// Set dynamically
	private FevString accountCode = FevString.EMPTY;
	/**
	 * Validity of accountCode as last computed; handleMessages reads it to decide the 'account
	 * must be set' message in text-code mode.
	 */
	private FevFieldEditState accountCodeEditState = new FevFieldEditState(true);

	// Layout-related types...
	private final static String LAYOUT_SCRIPT =
		"^layout:FevPostStatement^" +
		"^view:init^" +
			"^group:marginGroup:indent;3:backgroundColor;transparent^\n" +
			"^group:noAccountFormGroup^\n" +
			" We are sorry but we cannot do any G/L posting as there is no G/L Account form defined.\n" +
			" You can set up a G/L account form by adding a master form and choosing the \n" +
			" option to make it the special G/L account form." +
			"^/group^" +
			"^group:accountFormGroup^" +
				"^group:multiCurrencyGroup^" +
					"^choice:realizedGainLossChoice:post amount to an account;post realized exchange gain/loss to an account^ " +
					"^group:realizedGainLossGroup^\n" +
					"Post the realized gain loss to G/L account:" +
					"^/group^" +
				"^/group^" +
					"^group:enterAmountGroup^\n" +
					"Action:      ^choice:PostOperation:POST;CREDIT;DEBIT^\n" +
					"Amount:      ^fieldChooser:amount:references allowed:Enter amount^\n" +
					"G/L Account: ^/group^\n" +
					"^choice:accountInputChoice:Enter by code;From field^" +
					"^group:accountChooser^\n" +
					"             Field: ^fieldChooser:account:account references:Choose account^" +
					"^/group^" +
					"^group:accountEntry^\n" +
					"             Code: ^DataEntry:accountCode:code^" +
					"^/group^" +
				"^/group^\n" +
			"^/group^" +
		"^/view^" +
		"^/layout^";
	/**
	 * These values follow the order of the PostOperation choice in the layout (POST;CREDIT;DEBIT),
	 * because the choice value handed to the layout is postOperation itself.
	 */
	private static final int POST_OPERATION_POST = 0;
	private static final int POST_OPERATION_CREDIT = 1;
	private static final int POST_OPERATION_DEBIT = 2;
	
	// Previously chosen field paths for the field choosers
	private FevMasterFormFieldPath previousAccountMasterFormFieldPath;
	/**
	 * Both remembered paths are set only when a chooser selection points at a field, and are
	 * returned through getPreviousMasterFormFieldPath.
	 */
	private FevMasterFormFieldPath previousAmountMasterFormFieldPath;

	// Constructor
	public FevPostStatement(FevStatementElement parentStatementElement)
	{
		super(parentStatementElement);
		// New statements, including those built by copy, start at the current version.
		setVersion(CURRENT_VERSION);
		// Written as start and end markers around the streamed data; both readers expect the same
		// value.
		handle = 20010;
	}

	//-------------------------------       F i x - V e r s i o n s      -------------------------------
	@Override
	public void fixMasterFormVersions(long masterFormDBVersion)
	{
		// Null checks cover copyData, which can set the account expression to null when the
		// source's is null.
		if (accountFieldExpression != null)
			accountFieldExpression.fixMasterFormVersions(masterFormDBVersion);
		if (amountFieldExpression != null)
			amountFieldExpression.fixMasterFormVersions(masterFormDBVersion);
	}

	//-------------------------------       R e f e r e n c e s      -------------------------------
	@Override
	public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState)
	{
		return ((accountFieldExpression != null && accountFieldExpression.isDependentOn(formType, fieldIndex, dbState)) ||
				(amountFieldExpression != null && amountFieldExpression.isDependentOn(formType, fieldIndex, dbState)));
	}

	/**
	 * The account expression is checked first, so when both expressions depend on the field the
	 * trace info names the account expression.
	 */
	@Override
	public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState)
	{
		// If the account or amount expression depends on the given field, return trace info for it
		if (accountFieldExpression != null && accountFieldExpression.isDependentOn(formType, fieldIndex, dbState))
			return new FevParseTraceInfo(getDescription(), accountFieldExpression);
		else if (amountFieldExpression != null && amountFieldExpression.isDependentOn(formType, fieldIndex, dbState))
			return new FevParseTraceInfo(getDescription(), amountFieldExpression);
		else
			return null;
	}

	//-------------------------------       P o s t  - S t a t e m e n t s      -------------------------------
	@Override
	public ArrayList<FevPostStatement> getPostStatements()
	{
		// A post statement contributes just itself, giving a one-element list.
		ArrayList<FevPostStatement> postStatements = new ArrayList<FevPostStatement>();
		postStatements.add(this);
		return postStatements;
	}

	// Returns true if the form code is specified in a form reference field or a constant expression
	// On the other hand, if the form code depends on the execution context, return false
	public boolean isFormCodeSpecified(FevDBState dbState)
	{
		// A typed code does not vary with the execution context.
		if (accountDefinedByTextCode)
			return true;
		// Otherwise the master form field targeted by the account expression decides: a form ref
		// field is taken as specifying the code.
		FevField targetMasterFormField = accountFieldExpression.getTargetMasterFormField(dbState);
		if (targetMasterFormField.isFormRef())
		{
			return true;
		}
		else if (targetMasterFormField.isDefinitionField())
		{
			FevDefinitionField definitionField = (FevDefinitionField)targetMasterFormField;
			FevExpression definitionExpression = definitionField.getDefinitionExpression();
			// A definition field counts only when its expression is a form constant with a
			// non-empty code; a form constant with an empty code returns false.
			if (definitionExpression.isConstantExpression())
			{
				FevConstantExpression constantExpression = (FevConstantExpression)definitionExpression;
				if (constantExpression.isFormConstant())
					return constantExpression.getFormCode().length() > 0;
			}
		}
		// Any other target, such as a non-constant definition, yields false.
		return false;
	}

	public FevString getAccountFieldLabel(FevDBState dbState)
	{
		// Always dereferences the account field expression, so the result is the label of whatever
		// field that expression targets, even in text-code mode.
		FevField targetMasterFormField = accountFieldExpression.getTargetMasterFormField(dbState);
		return targetMasterFormField.getLabel();
	}

	/**
	 * Resolves the amount, skips zero-value postings, adds a new member to the transaction's
	 * postings list, then resolves the account code into that member's account reference. Example:
	 * an amount of 150 with CREDIT posts -150, while POST or DEBIT posts 150 unchanged.
	 */
	@Override
	public void execute(FevExecutionContext executionContext)
	{
		// What type of form are we contained in? The debits/credits balance, so this statement can only be done
		// on transactions.
		FevForm topLevelForm = executionContext.getContextForm().getContainingDataEntryTopFormForm();

		// Post to a list on this form...
		FevString postingListName = FevFormAndFieldCharacteristics.FIELD_LABEL_TRANSACTION_POSTINGS;
		// The cast expects the top-level data entry form to carry a list field under the
		// transaction postings label.
		FevListField postings = (FevListField)topLevelForm.getFieldFromForm(postingListName);
		FevUnitValue unitValue = null;
		
		if (amountIsRealizedExchangedGainLoss) // V1
		{
			// Gain/loss mode posts a zero value in the control unit instead of evaluating an
			// amount; the zero check below exempts this case.
			unitValue = new FevUnitValue(FevValue.VALUE_ZERO, FevUnitDefinitions.realizedExchangeGainLossControlUnit);
		}
		else
		{
			// Get the quantity or currency value to be posted.
			FevExpressionResult amountExpressionResult = amountFieldExpression.evaluate(executionContext);
			
			// The amount expression must yield a unit value result, which carries both the number
			// and its unit.
			FevUnitValueExpressionResult amountUnitValueExpressionResult = amountExpressionResult.getUnitValueExpressionResult();
			unitValue = amountUnitValueExpressionResult.getUnitValueResult();
			
			// Now use the post operation to see what we have to do with the quantity...
			switch (postOperation)
			{
				case POST_OPERATION_POST:
					break;
				case POST_OPERATION_CREDIT:
					// Only CREDIT changes the value: the sign is toggled and the unit kept.
					unitValue = new FevUnitValue(unitValue.getValue().getValueWithToggledSign(), unitValue.getUnit());
					break;
				case POST_OPERATION_DEBIT:
					break;
				default:
					// An unknown operation is logged and the method returns before any posting
					// member is added.
					Log.fatal("Unknown post operation: %d", postOperation);
					return;
			}
		}
		
		// Checked before getNewMember, so a zero amount leaves the postings list unchanged.
		if (!amountIsRealizedExchangedGainLoss && unitValue.isZero())
		{
			// Zero-amount posting transactions are not allowed, so we simply do nothing
			return;
		}
		
		// Add a member to the list...
		FevForm postingForm = postings.getNewMember();

		// Make sure this is in fact the proper form type...
		FevString postingFormName = FevFormAndFieldCharacteristics.GL_POSTINGS_FORM_TYPE;
		if (!postingForm.getFormType().equals(postingFormName))
			Log.fatal("Credit/Debit statement2 can only be done on a transaction form.  This form is: " + executionContext.getContextForm().getFormType());

		// Find the account and amount fields of the posting form. Then set the amount in the posting.
		FevFormRef accountRef = (FevFormRef)postingForm.getFieldFromForm(FevFormAndFieldCharacteristics.GL_POSTING_ACCOUNT_LABEL);
		FevQuantity postingAmount = (FevQuantity)postingForm.getPossiblyNullFieldFromForm(FevFormAndFieldCharacteristics.GL_POSTING_AMOUNT_LABEL);
		// The amount is stored in the new posting before the account is worked out.
		postingAmount.setUnitValue(unitValue);
		
		
		FevString postingAccountCode = null;
		if (accountDefinedByTextCode)
		{
			// Text-code mode uses the typed code as it stands.
			postingAccountCode = accountCode;
		}
		else
		{
			// When the chosen field belongs to the G/L account master form itself, the code is
			// read from the form constant in that field's definition rather than by evaluating the
			// expression.
			boolean isGLAccountFormDefinition = accountFieldExpression.getMasterFormFieldPath().getFormType().equals(FevFormAndFieldCharacteristics.GL_ACCOUNT_FORM_TYPE);
			if (isGLAccountFormDefinition)
			{
				FevMasterForm accountMasterForm = FevLocalMain.getLocalMain().getMasterForm(FevFormAndFieldCharacteristics.GL_ACCOUNT_FORM_TYPE, executionContext.getDBState());
				// The index of the path's last component locates the field on the G/L account
				// master form.
				int index = accountFieldExpression.getMasterFormFieldPath().getLastComponent().getIndex();
				FevField field = accountMasterForm.getFieldFromForm(index);
				// Only a definition field whose expression is a form constant supplies a code;
				// each other shape is logged as fatal with what was found.
				if (field.isDefinitionField())
				{
					FevDefinitionField definitionField = (FevDefinitionField)field;
					FevExpression definitionExpression = definitionField.getDefinitionExpression();
					if (definitionExpression.isConstantExpression())
					{
						FevConstantExpression constantExpression = (FevConstantExpression)definitionExpression;
						if (constantExpression.isFormConstant())
							postingAccountCode = constantExpression.getFormCode();
						else
							Log.fatal("Expecting a form constant. Found: %s", constantExpression.getTypeOfExpressionResult(executionContext.getDBState()));
					}
					else
						Log.fatal("Expecting a constant expression. Found: %s", definitionExpression.getClassName());
				}
				else
					Log.fatal("Expecting a definition field. Found: %s (%s)", field.getClassName(), field.getLabel());
			}
			else
			{
				// Need to evaluate the account and attach correct value to new form ref
				FevExpressionResult expressionResult = accountFieldExpression.evaluate(executionContext);
				// Any other path is evaluated in the current execution context and must produce a
				// form result, whose code names the account.
				FevFormExpressionResult formExpressionResult = expressionResult.getFormExpressionResult();
				postingAccountCode = formExpressionResult.getFormCode();
			}
		}
		// The posting refers to the account form by its code.
		accountRef.setCodeOfReferencedDataEntryForm(postingAccountCode);
	}

	/**
	 * Looked up through the common main for the parse context's database state; used while editing
	 * to get the code edit spec for typed codes.
	 */
	private FevMasterForm getGLAccountMasterForm(FevParseContext parseContext)
	{
		FevString glAccountFormType = FevFormAndFieldCharacteristics.GL_ACCOUNT_FORM_TYPE;
		return FevCommonMain.getCommonMain().getMasterForm(glAccountFormType, parseContext.getDBState());
	}
	/**
	 * Edit spec of the G/L account form's code field; its width is the length a typed code must
	 * reach before it is looked up.
	 */
	private FevCodeEditSpec getGLAccountCodeEditSpec(FevParseContext parseContext)
	{
		FevMasterForm glAccountMasterForm = getGLAccountMasterForm(parseContext);
		FevCode glAccountCode = glAccountMasterForm.getFevCodeField();
		return glAccountCode.getCodeInputSpecification().getEditSpec(parseContext.getDBState());
	}
	//--------------------------------------------------    C o p y  M e t h o d s
	@Override
	public FevPostStatement copy(FevParseElement parentParseElement)
	{
		// The copy is built under the new parent first, then takes over this statement's state.
		FevPostStatement postStatement = new FevPostStatement((FevStatementElement)parentParseElement);
		postStatement.copyData(this);
		return postStatement;
	}

	/**
	 * Field expressions from the source are copied with this statement as their owner where copy
	 * is called; the flags, the typed code and its edit state are assigned directly.
	 */
	private void copyData(FevPostStatement source)
	{
		super.copyData(source);
		accountDefinedByTextCode = source.accountDefinedByTextCode;
		if (accountDefinedByTextCode)
		{
			accountCode = source.accountCode;
			accountFieldExpression = source.accountFieldExpression;
		}
		else
		{
			accountCode = source.accountCode;
			if (source.accountFieldExpression == null)
				accountFieldExpression = null;
			else
				accountFieldExpression = source.accountFieldExpression.copy(this);
		}
		// A null source amount expression leaves the expression created by the field initializer.
		if (source.amountFieldExpression != null)
			amountFieldExpression = source.amountFieldExpression.copy(this);
		postOperation = source.postOperation;
		amountIsRealizedExchangedGainLoss = source.amountIsRealizedExchangedGainLoss;
		accountCodeEditState = source.accountCodeEditState;
	}



	//------------------------------------------------       I / O       -------------------------------------------
	@Override
	public void writeStatementData(FevOutputStream out) throws FevStreamException
	{
		// Write ID
		out.writeHandleStartMarker(handle);

		// Write expressions
		out.writeBoolean(accountDefinedByTextCode);
		// Always writes the V1 layout: account flag, then code or expression, then the gain/loss
		// flag, the amount expression only when that flag is false, then the operation.
		if (accountDefinedByTextCode)
			accountCode.write(out);
		else
			accountFieldExpression.write(out);
		out.writeBoolean(amountIsRealizedExchangedGainLoss);								// V1
		if (!amountIsRealizedExchangedGainLoss)												// V1
			amountFieldExpression.write(out);
		out.writeInt(postOperation);

		out.writeHandleEndMarker(handle);
	}

	/**
	 * Dispatches on the version already held by the object to the reader for that layout; any
	 * version other than 0 or 1 is logged as fatal.
	 */
	@Override
	public void readStatementData(FevInputStream in) throws FevStreamException
	{
		// Read from correct version
		switch(getVersion())
		{
			case 0:
				readStatementData_V0(in);
				break;
			case 1:
				readStatementData_V1(in);
				break;
			default:
				Log.fatal("Invalid version for FevPostStatement: %d", getVersion());
				break;
		}

		// Set the version to the current version now that we have upgraded it
		setVersion(CURRENT_VERSION);
	}

	/**
	 * The V0 layout has no gain/loss flag and always holds an amount expression between the
	 * account data and the operation.
	 */
	public void readStatementData_V0(FevInputStream in) throws FevStreamException
	{
		in.readHandleStartMarker(handle);
		accountDefinedByTextCode = in.readBoolean();
		if (accountDefinedByTextCode)
			accountCode = FevString.constructFevStringFromInputStream(in);
		else
			accountFieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
		amountFieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
		postOperation = in.readInt();
		in.readHandleEndMarker(handle);
		
		// V0 data carries no flag, so amount mode is assumed.
		amountIsRealizedExchangedGainLoss = false;
	}
	/**
	 * Mirrors writeStatementData: the amount expression is present only when the gain/loss flag
	 * read just before it is false; otherwise the expression from the field initializer remains.
	 */
	public void readStatementData_V1(FevInputStream in) throws FevStreamException
	{
		in.readHandleStartMarker(handle);
		accountDefinedByTextCode = in.readBoolean();
		if (accountDefinedByTextCode)
			accountCode = FevString.constructFevStringFromInputStream(in);
		else
			accountFieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
		amountIsRealizedExchangedGainLoss = in.readBoolean();								// V1
		if (!amountIsRealizedExchangedGainLoss)
			amountFieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(this, in);
		postOperation = in.readInt();
		in.readHandleEndMarker(handle);
	}
	
	//--------------------------------------------------------     L A Y O U T    --------------------------------
	// Object that will lay out this statement - Static and object versions of the methods...
	public static FevString getStaticLayoutScript() { return new FevString(LAYOUT_SCRIPT); }

	/**
	 * Returns a new FevString on each call, with the same text as getStaticLayoutScript.
	 */
	@Override
	public FevString getLayoutScript()
	{
		return new FevString(LAYOUT_SCRIPT);
	}

	//------------------------------
	@Override
	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID)
	{
		// The two account groups are complementary: exactly one shows, depending on whether a G/L
		// account master form exists for the current database state.
		if (groupID.equalsIgnoreCase("noAccountFormGroup"))
			return !FevLocalMain.getLocalMain().doesAccountMasterFormExist(parseContext.getDBState());
		if (groupID.equalsIgnoreCase("accountFormGroup"))
			return FevLocalMain.getLocalMain().doesAccountMasterFormExist(parseContext.getDBState());
		// The gain/loss choice appears only when the currency exchange database is multi-currency.
		if (groupID.equalsIgnoreCase("multiCurrencyGroup"))
			return FevCommonMain.returnCurrencyExchangeDB().isMultiCurrency();
		// realizedGainLossGroup and enterAmountGroup are complementary on the gain/loss flag, as
		// accountChooser and accountEntry are on the account mode.
		if (groupID.equalsIgnoreCase("realizedGainLossGroup"))
			return amountIsRealizedExchangedGainLoss;
		if (groupID.equalsIgnoreCase("enterAmountGroup"))
			return !amountIsRealizedExchangedGainLoss;
		if (groupID.equalsIgnoreCase("accountChooser"))
			return !accountDefinedByTextCode;
		if (groupID.equalsIgnoreCase("accountEntry"))
			return accountDefinedByTextCode;
		// Group IDs not handled here fall through to the superclass.
		return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
	}

	@Override
	public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID)
	{
		// Values follow the choice order in the layout: 0 for posting an amount, 1 for realized
		// gain/loss.
		if (stateID.equalsIgnoreCase("realizedGainLossChoice"))
			return amountIsRealizedExchangedGainLoss ? 1 : 0;
		// The ignore-case match lets the layout's PostOperation ID reach this branch.
		if (stateID.equalsIgnoreCase("postOperation"))
			return postOperation;
		// 'Enter by code' is option 0 and 'From field' option 1, hence the inverted mapping from
		// the flag.
		if (stateID.equalsIgnoreCase("accountInputChoice"))
			return accountDefinedByTextCode ? 0 : 1;
		Log.fatal("Unknown choice ID: %s", stateID);
		return -1;
	}

	@Override
	public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint)
	{
		String stateID = choiceStateObject.getID();
		// Each click moves a choice to its next option; the two-option choices simply toggle their
		// flag.
		if (stateID.equalsIgnoreCase("realizedGainLossChoice"))
			amountIsRealizedExchangedGainLoss = !amountIsRealizedExchangedGainLoss;
		else if (stateID.equalsIgnoreCase("postOperation"))
		{
			// Cycles 0 POST, 1 CREDIT, 2 DEBIT, back to 0; e.g. a click while on DEBIT gives 3,
			// which wraps to POST.
			postOperation++;
			if (postOperation > POST_OPERATION_DEBIT)
				postOperation = POST_OPERATION_POST;
		}
		else if (stateID.equalsIgnoreCase("accountInputChoice"))
			accountDefinedByTextCode = !accountDefinedByTextCode;
		else
			Log.fatal("Unknown choice ID: %s", choiceStateObject.getID());
		return FevEditingMessages.NO_MESSAGE;
	}
	

	//------------------------------
	// Field Chooser choice methods
	//------------------------------
	
	@Override
	public boolean isFieldAppropriateForChoosing(FevParseContext parseContext, FevField field, String stateID)
	{
		// For accounts, voided fields are refused, any form ref is accepted for the chooser to
		// follow, and definition fields qualify only if their result is a G/L account form. The
		// chooser offers a field of the organization form as the value itself, so a form ref there
		// qualifies only if it refers to the G/L account form.
		if (stateID.equalsIgnoreCase("account"))
		{
			if (field.isVoided())
				return false;
			if (field.isFormRef() && !field.getMasterForm().isOrganizationMasterForm())
				return true;
			if (field.isDefinitionField())
			{
				FevDefinitionField definitionField = (FevDefinitionField)field;
				FevExpressionResultType expressionResultType = definitionField.getExpressionResultType(parseContext.getDBState());
				if (expressionResultType.isFormType())
				{
					FevFormExpressionResultType formExpressionResultType = (FevFormExpressionResultType)expressionResultType;
					if (formExpressionResultType.getFormTypeOfExpressionResult().equals(FevFormAndFieldCharacteristics.GL_ACCOUNT_FORM_TYPE))
						return true;
				}
				return false;
			}
			if (!field.isFormRef())
				return false;
			// Reaching here means a form ref on the organization form, which qualifies only when
			// it references the G/L account form type directly.
			FevFormRef formRefField = (FevFormRef)field;
			FevString formType = formRefField.getFormTypeOfReferencedDataEntryForm();
			return formType.equals(FevFormAndFieldCharacteristics.GL_ACCOUNT_FORM_TYPE);
		}
		else if (stateID.equalsIgnoreCase("amount"))
		{
			// Amount choices reject voided fields, accept form refs so the chooser can follow
			// them, and otherwise take only fields resolving to a currency amount.
			if (field.isVoided())
				return false;
			if (field.isFormRef())
				return true;
			return field.resolvesToCurrencyAmount(parseContext.getDBState());
		}
		else
		{
			Log.fatal("Unknown stateID (%s) calling isFieldAppropriateForChoosing in class: %s", stateID, getClassName());
			return false;
		}
	}
	
	@Override
	public FevEditingMessages handleFieldSelectedClick(FevParseContext parseContext, FevDIFieldChooserState fieldChooserStateObject, FevMasterFormFieldPath masterFormFieldPath)
	{
		// Remembers the path only when it points at a field, but replaces the expression in every
		// case, then refreshes messages so 'must be set' reflects the new choice.
		if (fieldChooserStateObject.getID().equalsIgnoreCase("account"))
		{
			if (masterFormFieldPath.isPointingToAField())
			{
				previousAccountMasterFormFieldPath = masterFormFieldPath;
				FevField selectedField = masterFormFieldPath.getTargetMasterFormField(parseContext.getDBState());

				if (!selectedField.resolvesToFormRef())
					Log.fatal("Call to handleFieldSelectedClick for \"fieldChooser\" should provide a form ref field. Found: %s", selectedField.getClassName());
			}
			accountFieldExpression = new FevFieldExpression(this, masterFormFieldPath);
			handleMessages();
			return FevEditingMessages.NO_MESSAGE;
		}
		else if (fieldChooserStateObject.getID().equalsIgnoreCase("amount"))
		{
			if (masterFormFieldPath.isPointingToAField())
			{
				previousAmountMasterFormFieldPath = masterFormFieldPath;
				FevField selectedField = masterFormFieldPath.getTargetMasterFormField(parseContext.getDBState());

				// A form ref passes, since the chooser follows it; any other field must resolve to
				// a quantity.
				if (!selectedField.isFormRef() && !selectedField.resolvesToQuantity(parseContext.getDBState()))
					Log.fatal("Call to handleFieldSelectedClick for \"fieldChooser\" should a field that resolves to a quantity. Found: %s", selectedField.getClassName());
			}
			amountFieldExpression = new FevFieldExpression(this, masterFormFieldPath);
			handleMessages();
			return FevEditingMessages.NO_MESSAGE;
		}
		else
		{
			Log.fatal("Unknown field chooser state ID %s in %s", fieldChooserStateObject.getID(), getClassName());
			return null;
		}
	}

	// Returns the previously chosen field path for the given field chooser
	@Override
	public FevMasterFormFieldPath getPreviousMasterFormFieldPath(String stateID)
	{
		// Null until a selection that points at a field has been made for that chooser.
		if (stateID.equalsIgnoreCase("account"))
			return previousAccountMasterFormFieldPath;
		else if (stateID.equalsIgnoreCase("amount"))
			return previousAmountMasterFormFieldPath;
		else
		{
			Log.fatal("Unknown field chooser state ID %s in %s", stateID, getClassName());
			return null;
		}
	}
	@Override
	public FevMasterFormFieldPath getCurrentMasterFormFieldPath(FevParseContext parseContext, String stateObjectID)
	{
		// Paths come from the current expressions, not from the remembered previous selections.
		if (stateObjectID.equalsIgnoreCase("account"))
			return accountFieldExpression.getMasterFormFieldPath();
		else if (stateObjectID.equalsIgnoreCase("amount"))
			return amountFieldExpression.getMasterFormFieldPath();
		else
		{
			Log.fatal("Unrecognized state ID for %s: %s", getClassName(), stateObjectID);
			return null;
		}
	}

	//------------------------------
	// DataEntryField
	//------------------------------
	
	@Override
	public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String stateID)
	{
		if (stateID.equalsIgnoreCase("accountCode"))
		{
			// Validity is recomputed every time the text is fetched, which runs the G/L code
			// lookup whenever the code is at least the spec width.
			boolean accountCodeValid = accountCode != null && isGLCodeValid(parseContext);
			accountCodeEditState = accountCodeEditState.updateValidityFlag(accountCodeValid);
			return new FevStatefulText(accountCode, accountCodeEditState);
		}
		else
		{
			Log.fatal("invalid state ID for stateful text %s in %s", stateID, getClassName());
			return null;
		}
	}

	@Override
	public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext, FevDIDataEntryState dataEntryStateObject, FevStatefulText statefulText)
	{
		// Takes text and edit state from the widget, then checks against the G/L account form only
		// once the code has exactly the spec width; e.g. with width 6, typing '1234' leaves
		// validity as the widget reported it, while the sixth character triggers the lookup.
		checkID(dataEntryStateObject, "accountCode");
		accountCodeEditState = statefulText.getEditState();
		accountCode = statefulText.getText();
		if (getGLAccountCodeEditSpec(parseContext).getDataSizeInCharacters().getWidth() == accountCode.length())
		{
			boolean valid = isGLCodeValid(parseContext);
			if (valid)
			{
				// A valid code clears the 'must be valid' message and marks the state valid; an
				// invalid one sets the message and marks the state invalid.
				removeAccountMustBeValidMessage();
				accountCodeEditState = accountCodeEditState.updateValidityFlag(true);
			}
			else
			{
				setAccountMustBeValidMessage();
				accountCodeEditState = accountCodeEditState.updateValidityFlag(false);
			}
		}
		// Refreshes the 'must be set' messages, which in text-code mode read the edit state just
		// updated.
		handleMessages();
		return FevEditingMessages.NO_MESSAGE;
	}

	/**
	 * A code shorter than the spec width is rejected without a lookup; otherwise the G/L account
	 * form with this code is requested through a short-lived assignment, and the code counts as
	 * valid only when the request returns a top-level data entry form.
	 */
	private boolean isGLCodeValid(FevParseContext parseContext)
	{
		FevCodeEditSpec glCodeEditSpec =  getGLAccountCodeEditSpec(parseContext);
		if (glCodeEditSpec.getDataSizeInCharacters().getWidth() > accountCode.length())
			return false; // Too short to ever be valid
		FevString glAccountFormType = FevFormAndFieldCharacteristics.GL_ACCOUNT_FORM_TYPE;
		FevString jobDescription = FevString.format("Gets Data Form [%s,%s]", glAccountFormType, accountCode);
		FevMicroManagedAssignment assistant =
			new FevMicroManagedAssignment(parseContext.getDBState().getDBVersion(), FevVemp.getRandomAssistant(), jobDescription);
		// Start, assign, terminate in this order; the request's result is read only after
		// terminate.
		assistant.start();
		FevGetDataFormCentralRequest getDataFormRequest =	new FevGetDataFormCentralRequest(glAccountFormType, accountCode, parseContext.getDBState());
		assistant.assignRequest(getDataFormRequest);
		assistant.terminate();
		return getDataFormRequest.getTopLevelDataEntryForm() != null;
	}

	@Override
	public FevEditSpec getEditSpecFromLayoutableObject(FevParseContext parseContext, String stateID)
	{
		// Only the accountCode data entry is expected here, and its edit spec is the G/L account
		// code's.
		checkID(stateID, "accountCode");
		return getGLAccountCodeEditSpec(parseContext);
	}
	
	
	//------------------------------
	// Validation methods
	//------------------------------
	
	// Update the set of validation errors in the master form's error list
	@Override
	public void setBeingEdited(boolean beingEdited, FevDBState dbState)
	{
		// Messages exist only while editing: leaving editing clears them, entering re-evaluates
		// them, and a call that keeps the same state changes none.
		if (!beingEdited && isBeingEdited())
			removeAllErrorMessages();
		else if (beingEdited && !isBeingEdited())
			handleMessages();
		
		// Tell superclass to do its work
		super.setBeingEdited(beingEdited, dbState);
	}
	
	/**
	 * Recomputes from scratch: clears the two 'must be set' messages, then re-adds each that still
	 * applies. In text-code mode the account needs a valid edit state, in field mode the
	 * expression must point at a field, and the amount is checked only outside gain/loss mode.
	 */
	private void handleMessages()
	{
		removeAllErrorMessages();
		// Account is specified or not...
		if (accountDefinedByTextCode)
		{
			if (!accountCodeEditState.isValid())
				setAccountMustBeSetMessage();
		}
		else
		{
			if (!accountFieldExpression.isPointingToAField())
				setAccountMustBeSetMessage();
		}
		
		// Amount is set or not
		if (!amountIsRealizedExchangedGainLoss && !amountFieldExpression.isPointingToAField())
			setAmountMustBeSetMessage();
	}
	
	/**
	 * Covers offsets 1 and 2 only; the 'must be valid' message at offset 3 is set and cleared by
	 * the text-change handler.
	 */
	private void removeAllErrorMessages()
	{
		removeAccountMustBeSetMessage();
		removeAmountMustBeSetMessage();
	}
	
	private void setAccountMustBeSetMessage()
	{
		// Offsets 1, 2 and 3 from the statement's unique error ID keep the three messages apart,
		// so each can be removed without touching the others.
		setErrorMessageAgainstField(getMessageLayoutID(), "accountFieldMustBeSet", getUniqueErrorMessageID() + 1);
	}
	private void removeAccountMustBeSetMessage()
	{
		removeErrorMessageFromField(getUniqueErrorMessageID() + 1);
	}
	private void setAmountMustBeSetMessage()
	{
		setErrorMessageAgainstField(getMessageLayoutID(), "amountFieldMustBeSet", getUniqueErrorMessageID() + 2);
	}
	private void removeAmountMustBeSetMessage()
	{
		removeErrorMessageFromField(getUniqueErrorMessageID() + 2);
	}
	private void setAccountMustBeValidMessage()
	{
		setErrorMessageAgainstField(getMessageLayoutID(), "accountFieldMustBeValid", getUniqueErrorMessageID() + 3);
	}
	private void removeAccountMustBeValidMessage()
	{
		removeErrorMessageFromField(getUniqueErrorMessageID() + 3);
	}

	//------------------------------
	// Messages layout methods - static and object methods
	//------------------------------
	private static final String MESSAGE_SCRIPT =
		"^layout:PostStatementMessages^" +
		"^view:messages^" +
		"^message:PostStatementDescription:Post an amount to a G/L account^^" +
			"message:accountFieldMustBeSet:Post statements must have an account.^^" +
			"message:accountFieldMustBeValid:Post statements must have a valid G/L account.^^" +
			"message:amountFieldMustBeSet:Post statements must have an amount.^^" +
		"/view^^/layout^";
	/**
	 * The message IDs in this script are the ones used by the message setters and by the statement
	 * description lookup.
	 */
	public static FevString getStaticMessageScript() { return new FevString(MESSAGE_SCRIPT); }
	/**
	 * Must equal the layout name in MESSAGE_SCRIPT, since messages and the description are looked
	 * up by it.
	 */
	public static String getMessageLayoutID() { return "PostStatementMessages"; }


	//------------------------------
	// Statement methods
	//------------------------------

	// Get the description of the statement from the message layout
	@Override
	public FevString getStatementDescription() { return getStaticStatementDescription(); }
	/**
	 * Reads the PostStatementDescription entry from the message layout, so the description text
	 * lives in MESSAGE_SCRIPT.
	 */
	public static FevString getStaticStatementDescription()
	{
		return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "PostStatementDescription");
	}
}
