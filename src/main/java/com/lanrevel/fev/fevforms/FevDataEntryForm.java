package com.lanrevel.fev.fevforms;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.currency.FevCurrencyConversionFactor;
import com.lanrevel.database.common.request.central.FevAccountAssetID;
import com.lanrevel.database.common.request.central.FevAccountAssetMetaData;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.attachments.FevAttachments;
import com.lanrevel.fev.blobstuff.FevBlobDB;
import com.lanrevel.fev.fevatomic.fevexpression.FevFieldProcedureField;
import com.lanrevel.fev.fevatomic.fevexpression.FevFormProcedureField;
import com.lanrevel.fev.fevatomic.fevexpression.FevProcedureField;
import com.lanrevel.fev.fevatomic.quantity.FevQuantity;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.derived.FevRateUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.fundamental.FevCurrencyUnit;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fev.fevatomic.reference.FevFormRef;
import com.lanrevel.fev.fevatomic.stapledfiles.FevStapledFileField;
import com.lanrevel.fev.fevlist.FevFormContainer;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.fev.type.FevTypeParameterMasterFormSpec;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.statement.FevAttachStatement;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.localcloud.Fev_API_Constants_Java;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.text.json.value.FevJSONArrayValue;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * A data entry form represents one saved record within a data entry table.
 */
public abstract class FevDataEntryForm extends FevForm
{
	private static byte CURRENT_VERSION = 0;
	private static int typeConstant = 39;
	private static String ATTACHMENTS_PROPERTY_NAME="ATTACHMENTS";
	private static String STAPLED_FILE_ASSETS_PROPERTY_NAME="STAPLED_FILE_ASSETS";

	// indicates if the start procedure has been run
	private boolean started = false;

	public FevDataEntryForm()
	{
		super();
		this.setVersion( CURRENT_VERSION );
	}

	@Override
	public FevType getType()
	{
		// The type pairs the fixed constant 39 with this form's master form spec, so two data
		// entry forms have equal types only through their specs.
		return new FevType(typeConstant, this.getMasterFormSpec());
	}
	@Override
	public int getTypeConstant()
	{
		return typeConstant;
	}

	public abstract FevMasterForm getMasterForm();

	public FevFormContainer getFormContainer()
	{
		return new FevFormContainer(this.getContainingDataEntryTopFormForm(), this.getFieldPath());
	}

	@Override
	public FevString getFormType()
	{
		return this.getMasterForm().getFormType();
	}


	public FevTypeParameterMasterFormSpec getMasterFormSpec()
	{
		return this.getMasterForm().getMasterFormSpec();
	}

	@Override
	public abstract FevDBState getDBState();

	/**
	 * Subclasses will override this.
	 * 
	 */
	public FevExecutionContext getExecutionContext()
	{
		Log.fatal("Should never be called.");
		return null;
	}
	@Override
	public FevField getFieldFromForm( FevString label )
	{

		FevMasterForm masterForm = this.getMasterForm();
		if ( masterForm == null )
		{
			return super.getFieldFromForm(label);
		}

		// An index of -1 means the label is not in the master form's cache, so the slower lookup
		// in the superclass is used instead.
		int index = masterForm.getFieldIndexFromCache(label);
		if ( index == -1 ) return super.getFieldFromForm(label);

		return this.getFieldFromForm(index);
	}

	public void onCreationOfNewDataEntryForm()
	{
		// Unlike the start, clear and required-field loops, this also initializes fields that only
		// persist with the master form.
		for ( FevField field: this.fieldList )
		{
			field.initializeNewField();
		}
	}


	@Override
	public void onStart()
	{
		// if this form or subform has already been started just return
		if ( this.started ) return;

		this.executeOnStartProcedure();

		for ( FevField field: this.fieldList )
		{
			// skip fields that only persist with the master form
			if ( !field.isOnlyPersistWithMasterForm() )
			{
				field.onStart();
			}
		}

		this.started = true;
	}

	@Override
	public void onEditStart()
	{
		// if this form or subform has already been started just return
		if ( this.started ) return;

		this.executeOnEditStartProcedure();

		for ( FevField field: this.fieldList )
		{
			// skip fields that only persist with the master form
			if ( !field.isOnlyPersistWithMasterForm() )
			{
				field.onEditStart();
			}
		}

		this.started = true;
	}

	// even if this form has already started, the onDisplayStart should be called every time
	public void onDisplayStart()
	{
		// This has no started check, so the display start procedure and the field hooks run again
		// on every call.
		this.executeOnDisplayStartProcedure();

		for ( FevField field: this.fieldList )
		{
			// skip fields that only persist with the master form
			if ( !field.isOnlyPersistWithMasterForm() )
			{
				field.onDisplayStart();
			}
		}


	}

	public void runStartProcedure()
	{
		// Only one path runs here. If an on display start procedure (type 9) exists, only
		// onDisplayStart runs. Otherwise onEditStart runs. The on start procedure (type 1) is
		// never run from here.
		if ( this.hasOnDisplayProcedure() )
		{
			this.onDisplayStart();
		}
		else
		{
			this.onEditStart();
		}

	}

	public boolean hasOnDisplayProcedure()
	{
		// 9 is the on display start procedure type
		FevFormProcedureField formProcedureField = this.getFormProcedureField((byte) 9);
		return formProcedureField != null;
	}


	public abstract boolean isHidden(FevField field );


	/**
	 * Should be done on central.
	 * Return null unless the post is invalid (editing messages have been set).
	 * @return
	 */
	public FevEditingMessages checkCentralOnPostValidity()
	{
		if ( !FevMain.getFevMain().isCentralExecution() )
		{
			Log.fatal("checkCentralOnPostValidity can only be called on the central");

		}

		FevExecutionContext context = this.executeCentralPostCheckProcedure();
		if ( context == null ) return null;
		FevEditingMessages result = context.getEditingMessages();

		// if no messages then the form is valid, return null because no messages
		if ( !result.hasMessages() ) return null;

		// return messages for the invalid status.
		return result;

	}

	private void executeFormPostCheckAndAddResultToInvalidReason(FevEditingMessages editingMessages,FevFormProcedureField procedureField)
	{
		FevExecutionContext context = this.executeProcedureField(procedureField);
		FevEditingMessages returnedEditingMessages = context.getEditingMessages();
		if ( returnedEditingMessages.hasMessages() )
		{
			editingMessages= editingMessages.addEditingMessages(returnedEditingMessages);
		}

	}

	public void onPostProcess()
	{
		// The order is field onPost first, then this form's on post procedure (type 3), then each
		// list field's on post procedures.
		this.onPost();
		this.executeOnPostProcedure();

		// after the labels have been assigned then run the field post procedure
		for ( FevField field : this.fieldList )
		{
			if ( field.isListField() )
			{
				FevListField listField = (FevListField)field;
				listField.executeOnPostProcedures();
			}
		}

	}


	@Override
	public void onPost()
	{
		for ( FevField field : this.fieldList )
		{
			// Only fields that can have a post procedure get onPost. The others are left
			// unchanged.
			if ( field.canHavePostProcedure() )
			{
				field.onPost();
			}

		}


	}

	/**
	 * Clear all of the data in the form, but not the properties.
	 * Subclasses should override this to clear their data.
	 *
	 */
	public void clearData()
	{
		for ( FevField field: this.fieldList )
		{
			// Fields that only persist with the master form keep their data through a clear.
			if ( !field.isOnlyPersistWithMasterForm() )
			{
				field.clearData();
			}
		}

	}

	/**
	 * Set the required fields correctly for editing.
	 *
	 */
	public void setUpRequiredFieldsForEditing()
	{
		for ( FevField field: this.fieldList )
		{
			if ( !field.isOnlyPersistWithMasterForm() )
			{
				field.setUpRequiredFieldsForEditing();
			}
		}

	}

	@Override
	public int getMasterFormKind()
	{
		return this.getMasterForm().getMasterFormKind();
	}

	

	/** Execute a procedure field with a given field label.
	 * If the field is not found then return null.
	 * If a field with that label exists then Log.fatal is called if it is not a FevFieldProcedureField
	 *
	 * @param fieldLabel
	 */
	public FevExecutionContext  executeFieldProcedureField( FevString fieldLabel )
	{
		FevField field = this.getPossiblyNullFieldFromForm(fieldLabel);
		if ( field == null ) return null;
		// A field that has this label but is not a field procedure field is logged as fatal.
		if ( !(field instanceof FevFieldProcedureField) )
		{
			Log.fatal( "Attempt to executeProcedureType a field that is not a field procedure field. Label: " + fieldLabel + " Class:" + field.getClass() );
		}
		FevProcedureField procedureField = (FevProcedureField)field;
		return this.executeProcedureField(procedureField );
	}



	/** Executes the on post check procedure of this form.
	 */
	public FevExecutionContext executeOnPostCheckProcedure()
	{

		return this.executeProcedureType((byte) 2);
	}

	public void executeSubFormOnPostCheckProcedures()
	{

		for ( FevField field: this.fieldList )
		{
			if (field.isListField())
			{
				FevListField listField = (FevListField)field;
				for ( FevDataEntrySubForm subForm : listField )
				{
					subForm.executeOnPostCheckProcedure();
				}
			}
		}
	}




	public FevExecutionContext executeOnPostProcedure()
	{

		return this.executeProcedureType((byte) 3);
	}

	public FevExecutionContext executeOnStartProcedure()
	{

		return this.executeProcedureType((byte) 1);

	}

	public FevExecutionContext executeOnEditStartProcedure()
	{

		return this.executeProcedureType((byte) 8);

	}

	public FevExecutionContext executeOnDisplayStartProcedure()
	{

		return this.executeProcedureType((byte) 9);

	}

	public FevExecutionContext executeAttachProcedure()
	{

		return this.executeProcedureType((byte) 7);

	}

	public FevExecutionContext executeCentralPostProcedure()
	{

		// Central post procedures may only run in central execution.
		if ( !FevMain.getFevMain().isCentralExecution() )
		{
			Log.fatal("executeCentralPostProcedure can only be called on the central");
		}
		return this.executeProcedureType((byte) 6);
	}

	public FevExecutionContext executeCentralPostCheckProcedure()
	{

		if ( !FevMain.getFevMain().isCentralExecution() )
		{
			Log.fatal("executeCentralPostCheckProcedure can only be called on the central");
		}
		return this.executeProcedureType((byte) 5);
	}

	public FevExecutionContext executeProcedureType(byte type)
	{
		FevFormProcedureField formProcedureField = this.getFormProcedureField(type);
		if ( formProcedureField == null ) return null;
		return this.executeProcedureField(formProcedureField);
	}

	public boolean hasFormProcedureField( byte type )
	{

		FevFormProcedureField formProcedureField = this.getFormProcedureField(type);
		return formProcedureField != null;

	}


	/** Check to see see if there is a form procedure field of a given procedure type.
	 * Log.fatal out if there is more than one procedure of that type.
	 * Return null if it is not found.
	 * @param type
	 * @return
	 */
	public FevFormProcedureField getFormProcedureField( byte type )
	{
		// Finding the same procedure type twice is logged as fatal, and the last match found is
		// the one returned. TYPE_DESCRIPTIONS is indexed by type, so type must lie within that
		// array.
		boolean foundOne = false;
		FevFormProcedureField formProcedureField = null;
		for (FevField field : this.fieldList )
		{
			// 63 is the type constant of form procedure fields
			if ( field.getTypeConstant() == 63 )
			{
				FevFormProcedureField testedFormProcedureField = (FevFormProcedureField)field;
				if ( testedFormProcedureField.getFormProcedureType() == type )
				{
					if ( foundOne )
					{
						Log.fatal( "More than one form procedure field of type %d(%s) found.", type, FevFormProcedureField.TYPE_DESCRIPTIONS[type] );
					}
					foundOne = true;
					formProcedureField = testedFormProcedureField;

				}
			}
		}
		return formProcedureField;
	}


	/** Get an array list of the field procedure fields of a given type.
	 *  An array list is returned instead of just one because there may be more than one such field.
	 * @param fieldProcedureType
	 * @return
	 */
	public ArrayList<FevFieldProcedureField> getFieldProcedures(byte fieldProcedureType)
	{

		// This returns an empty list, not null, when nothing matches. Matches keep the order of
		// fieldList.
		ArrayList<FevFieldProcedureField> fieldProcedureFields = new ArrayList<FevFieldProcedureField>();

		for (FevField field : this.fieldList )
		{
			// 62 is the type constant of field procedure fields
			if ( field.getTypeConstant() == 62 )
			{
				FevFieldProcedureField fieldProcedureField = (FevFieldProcedureField)field;
				if ( fieldProcedureField.getFieldProcedureType() == fieldProcedureType )
				{
					fieldProcedureFields.add(fieldProcedureField);
				}
			}
		}

		return fieldProcedureFields;


	}

	/**
	 *
	 * @param fieldProcedureType
	 */
	public void executeAllFieldProcedures(byte fieldProcedureType)
	{
		ArrayList<FevFieldProcedureField> fieldProcedureFields = this.getFieldProcedures(fieldProcedureType);
		for ( FevFieldProcedureField fieldProcedureField : fieldProcedureFields )
		{
			this.executeProcedureField(fieldProcedureField);
		}
	}


	public void executeAllFieldProcedures(byte fieldProcedureType, FevExecutionContext context)
	{
		ArrayList<FevFieldProcedureField> fieldProcedureFields = this.getFieldProcedures(fieldProcedureType);
		for ( FevFieldProcedureField fieldProcedureField : fieldProcedureFields )
		{
			this.executeProcedureField(fieldProcedureField, context);
		}

	}

	/** this method will find the containing data entry form (or top form for form).
	 * and it should be used to do the actual execution.
	 *
	 * @param procedureField
	 * @return
	 */
	public FevExecutionContext executeProcedureField ( FevProcedureField procedureField )
	{
		// The context always comes from the containing form, so a subform's procedures run in that
		// form's execution context and share its editing messages.
		FevForm fevForm = this.getContainingFevForm();
		if ( !(fevForm instanceof FevDataEntryForm) )
		{
			Log.fatal( "Expecting FevDataEntryForm found: %s", fevForm.getClassName() );
		}
		FevDataEntryForm dataEntryForm = (FevDataEntryForm)fevForm;
		FevExecutionContext executionContext = dataEntryForm.getExecutionContext();

		this.executeProcedureField(procedureField, executionContext);
		return executionContext;
	}


	public void executeProcedureField (FevProcedureField procedureField,FevExecutionContext context )
	{
		FevForm fevForm = this.getContainingFevForm();
		if ( !(fevForm instanceof FevDataEntryForm) )
		{
			Log.fatal( "Expecting FevDataEntryForm found: %s", fevForm.getClassName() );
		}
		procedureField.execute(context);
		// always clear the cache
		context.clearExpressionResultCache();
	}


	/** This is executed on the central.
	 * It executes the central post check procedure fields and collects their editing messages.
	 *
	 * @param context
	 * @return the collected editing messages
	 */
	public FevEditingMessages executeCentralPostValidityProcedure(FevExecutionContext context)
	{
		if ( !FevMain.getFevMain().isCentralExecution() )
		{
			Log.fatal("checkOnPostValidity can only be called on the central");
		}

		// addEditingMessages returns the combined messages, so its result is assigned back each
		// time.
		FevEditingMessages editingMessages = new FevEditingMessages();

		for (FevField field : this.fieldList )
		{
			FevFormProcedureField formProcedureField;
			if ( field instanceof FevFormProcedureField )
			{
				formProcedureField = (FevFormProcedureField)field;
			}
			else continue;
			// 5 is the central post check procedure type
			if ( formProcedureField.getFormProcedureType() == 5 )
			{
				this.executeProcedureField(formProcedureField, context);
				FevEditingMessages messages = context.getEditingMessages();
				editingMessages = editingMessages.addEditingMessages(messages);
			}

		}

		return editingMessages;

	}


	public ArrayList<FevFormRef> getUnvoidedFormRefs()
	{
		ArrayList<FevFormRef> formRefs = new ArrayList<FevFormRef>();
		for ( FevField field : this.fieldList )
		{
			if ( field.isFormRef() )
			{
				// Voided form refs are left out, so the list holds only live references in
				// fieldList order.
				if ( field.isVoided() ) continue;
				formRefs.add((FevFormRef)field);
			}
		}
		return formRefs;

	}

	/**
	 * This returns the first quantity whose unit is a currency conversion rate with the given
	 * currency as its denominator. For example, a rate whose denominator is the trading currency
	 * and whose value is 1.25 gives a factor of 1.25 for that currency. It returns null when no
	 * such quantity exists.
	 */
	public FevCurrencyConversionFactor getCurrencyConversionFactor( FevCurrencyUnit currency )
	{
		for (FevField field :this.fieldList )
		{
			if ( !field.isQuantity() ) continue;
			FevQuantity quantity = (FevQuantity)field;
			FevUnitValue unitValue = quantity.getUnitValue();
			FevUnit unit = unitValue.getUnit();
			if ( unit.isRateUnit() )
			{
				FevRateUnit rateUnit = (FevRateUnit)unit;
				if ( rateUnit.isCurrencyConversion() )
				{
					FevCurrencyUnit tradingCurrency = (FevCurrencyUnit)rateUnit.getDenominator();
					if ( tradingCurrency.equals(currency))
					{
						return new FevCurrencyConversionFactor(tradingCurrency, unitValue.getValue());
					}
				}
			}
		}
		return null;
	}

	public void addAttachments( FevString attachmentListName, FevAttachments attachments )
	{
		Log.logIfAttachDebugOn("Attaching: %s \n%s", attachmentListName, attachments );
		FevComplexProperty props = this.getFormInstanceProperties();
		if ( props == null )
		{
			// When the form has no instance properties yet, a new set is created and stored back
			// below.
			props = new FevComplexProperty("Form Instance Properties");
		}
		// The property is stored under the path ATTACHMENTS followed by the URL-encoded list name,
		// so a name with separators still forms one key. getAttachments must encode the name the
		// same way.
		props.putPropertyValue( attachments, new String[] { ATTACHMENTS_PROPERTY_NAME, attachmentListName.encodeForURL()} );
		this.setFormInstanceProperties(props);
		
		
	}

	public FevAttachments getAttachments( FevString attachmentListName )
	{
		FevComplexProperty props = this.getFormInstanceProperties();
		if ( props == null ) return null;
		return props.getPropertyAttachmentsValue( ATTACHMENTS_PROPERTY_NAME,  attachmentListName.encodeForURL() );
	}

	public ArrayList<FevString> getAttachmentListNames(FevDBState state)
	{
		ArrayList<FevString> attachmentListNames = new ArrayList<FevString>();
		// Names come from every attach statement in the master form's attachment procedures, in
		// order. Duplicates are kept.
		ArrayList<FevFormProcedureField> procedureFields = this.getMasterForm().getFormProcedures();
		for ( FevFormProcedureField procedureField : procedureFields )
		{
			if ( procedureField.isAttachmentProcedureField() )
			{
				FevProcedureStatement procedureStatement = procedureField.getProcedureStatement();
				ArrayList<FevAttachStatement> attachStatements = procedureStatement.getAttachStatements();
				for ( FevAttachStatement attachStatement : attachStatements )
				{
					attachmentListNames.add( attachStatement.getAttachmentListName() );
				}
			}
		}

		return attachmentListNames;
	}

	/**
	 * This has a side effect. Each returned asset is removed from its field, so a second call
	 * returns an empty list.
	 */
	public ArrayList<FevBlobDB> getFileAssetsAndNullFieldContents()
	{
		ArrayList<FevBlobDB>	stapledFileAssets = new ArrayList<FevBlobDB>();
		ArrayList<FevField> fields = this.getFieldList();
		for ( FevField field : fields )
		{
			if ( field.isStapledFile() )
			{
				FevStapledFileField stapledFileField = (FevStapledFileField)field;
				FevBlobDB  fieldAsset = stapledFileField.getActualFileAsset();
				if ( fieldAsset != null )
				{
					// the account asset ID in the field is associated with the model instance
					// we need to associated it with the account.
					FevAccountAssetID accountAssetID = stapledFileField.getAccountAssetID();
					// The asset's metadata is rewritten with the field's account asset ID while
					// the original file name is kept.
					FevAccountAssetMetaData metaData = FevAccountAssetMetaData.getMetaDataFromAsset(fieldAsset);
					String originalFileName = metaData.getOriginalFileName();
					FevAccountAssetMetaData accountMetaData = new FevAccountAssetMetaData(accountAssetID, originalFileName);
					accountMetaData.putMetaDataIntoAsset(fieldAsset);
					stapledFileAssets.add(fieldAsset);
					// null out the field asset so it is not associated in the form.
					stapledFileField.setFileAsset(null);
				}
			}
		}
		
		return stapledFileAssets;
	}

	
	/**
	 * This will return the JSON Encoding of the form data.
	 * 
	 * @return
	 */
	@Override
	public FevJSONObjectValue getJSONEncodingOfFormData() 
	{
		FevJSONObjectValue jsonObject = new FevJSONObjectValue();
		// Keys are each field's position in fieldList as a string. For example, the fourth field
		// is keyed "3". Voided fields are skipped, so keys can have gaps. Only data entry and list
		// fields with a non-null JSON object are written.
		for ( int fieldIndex = 0; fieldIndex < this.fieldList.size(); fieldIndex++ )
		{
			FevField field = this.fieldList.get(fieldIndex);

			if ( field.isVoided() ) continue;
			if ( field.isDataEntryField() || field.isListField() )
			{
				FevJSONObjectValue fieldObject = field.getJSONObject();
				if ( fieldObject != null )
				{
					FevString fieldIndexString = new FevString(fieldIndex);
					jsonObject.add(fieldIndexString.toString(), fieldObject);
				}
			}	
		}
		
		return jsonObject;
	}

	
	public FevJSONObjectValue setValueFromJSONFormData( FevCentralInstanceSession centralInstanceSession, FevJSONObjectValue fieldsData, String debugDescription  )
	{
		// Every problem is collected as a message. Any message at all makes the reply an error
		// report, and only a clean pass gives the success report.
		ArrayList<String>  fieldNames = fieldsData.getNames();
		// get all of the message for reporting errors
		ArrayList<String> messages = new ArrayList<String>();
		
		try
		{
			for (int  i = 0; i < fieldNames.size(); i++ )
			{
				String message = null;
				String fieldName = fieldNames.get(i);
				// Each field has its own try, so a bad entry, such as a value that is not a JSON
				// object or has no field_data, is reported and the remaining fields are still set.
				// Fields set before a failure keep their new values.
				try
				{
					
					if ( fieldName != null && fieldName.length() != 0 )
					{
							FevJSONObjectValue fieldObject = (FevJSONObjectValue)fieldsData.getValue(fieldName);
							FevJSONObjectValue fieldData = (FevJSONObjectValue)fieldObject.getValue("field_data");
							// Incoming names are looked up as field labels.
							FevField field = this.getPossiblyNullFieldFromForm(new FevString(fieldName));
							if ( field == null )
							{
								message =  String.format("%s: Field not found: %s ", debugDescription,  fieldName );
								Log.infoBad("Restful API: Field not found: %s", fieldName);
								messages.add(message);
							}
							else
							{
								FevJSONObjectValue errorMessageObject = field.setValueFromJSONVFieldData(null, fieldData, debugDescription);
								String status = errorMessageObject.getStringValue("status");
								// Any status other than "success" is expected to carry a
								// "messages" array of objects, each with a "message" string.
								if ( !"success".equals(status) )
								{
									// add the error messages
									FevJSONArrayValue errorMessageArray  = (FevJSONArrayValue)errorMessageObject.getValue("messages");
									ArrayList<FevJSONObjectValue> messageObjects = errorMessageArray.getObjects();
									for ( FevJSONObjectValue messageObject : messageObjects )
									{
										message = messageObject.getStringValue("message");
										message = String.format("%s: Field: %s has error: %s", debugDescription, fieldName, message );
										messages.add(message);
									}
								}
							}
					}
	
					else
					{
							message =  String.format("%s:Field name is null or empty: ", debugDescription );
							messages.add(message);
					}
				}
				catch(Exception e)
				{
					message = String.format("Error setting value for field: %s (%s)", fieldName,  e );
					messages.add(message);
					Log.infoBad(String.format("Error setting value for field: %s (%s)", fieldName,  e ));
					Log.logBadStackTrace(e);
				}
			
			}
		}
		catch(Exception e)
		{
			// This catches failures outside the per-field handling. A message is reported, but no
			// stack trace is logged here.
			String message = String.format("Exception setting form values: %s",  e );
			messages.add(message);
		}
			
		if ( messages.size() > 0 )
		{
			return Fev_API_Constants_Java.getJSONErrorReportObject(messages);
		}
		else
		{
			return Fev_API_Constants_Java.getJSONSuccessReportObject();
		}
	}

}
