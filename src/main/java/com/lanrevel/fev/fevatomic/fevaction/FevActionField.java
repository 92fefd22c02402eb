/*
 * Models a form field that acts as a button: it stores no data of its own, its settings live in
 * FevActionFieldAncillaryData, and FevActionPanel draws it. isActionProcedureImplemented links the
 * field to its companion FevFieldProcedureField, which is found in the containing data entry form
 * under a label built from this field's index. Label text comes from the ActionFieldMessages
 * layout defined in MESSAGE_SCRIPT. Calls that ask for a value or data state report through
 * Log.fatal instead of answering.
 */
package com.lanrevel.fev.fevatomic.fevaction;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevActionFieldAncillaryData;
import com.lanrevel.fev.ancillary.FevFieldAncillaryData;
import com.lanrevel.fev.fevatomic.fevexpression.FevFieldProcedureField;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.actionpanel.FevActionPanel;
import com.lanrevel.fevgdi.fieldwidget.FevFieldWidget;
import com.lanrevel.fevgdi.formpanel.FevFormPanel;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.result.FevChoiceExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevChoiceExpressionResultType;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.util.Log;

public class FevActionField extends FevField 
{
	private static int typeConstant = 36;
	private static byte CURRENT_VERSION = 0;
	private static FevType type = new FevType(typeConstant);
	/**
	 * The layout name here must equal getMessageLayoutID and the message name must equal the key
	 * used by getLabelBase; changing one without the others leaves the label lookup with nothing
	 * to find.
	 */
	private static final String MESSAGE_SCRIPT = "^layout:ActionFieldMessages^^view:messages^^message:action field label base:Action^^/view^^/layout^";
	
	/**
	 * Stamping CURRENT_VERSION makes readSpecializedData take the version 0 branch.
	 */
	public FevActionField(FevForm parent) 
	{
		super(parent);
		setVersion(CURRENT_VERSION);
		setVariety(1);
	}

	public int getTypeConstant() 
	{
		return typeConstant;
	}
	
	public boolean isDataEntryField() 
	{
		return true;
	}

	public FevType getType()
	{
		return type;
	}
	
	public FevString getLabelBase()
	{
		return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "action field label base");
	}
	
	/**
	 * A button type of 1 returns true at once, without looking up the procedure field. Otherwise
	 * the form must hold a FevFieldProcedureField under the label derived from this field's index;
	 * a field of another type there fails the cast.
	 */
	public boolean isActionProcedureImplemented()
	{
		if (getActionFieldAncillaryData().getActionButtonType() == 1)
		{
			return true;
		}
		
		FevDataEntryForm fevForm = getContainingDataEntryForm();
		FevString encodedFieldIndex = FevFieldProcedureField.encodeFieldIndex(this.getIndexInForm());
		FevString actionFieldName = FevFieldProcedureField.constructActionLabel(encodedFieldIndex);
		FevFieldProcedureField procedureField = 
			(FevFieldProcedureField) fevForm.getFieldFromForm(actionFieldName);
		return procedureField.getProcedureStatement().isImplemented();
	}

	/**
	 * Replaces any existing ancillary data with a mutable set whose defaults come from the label
	 * and the current database state.
	 */
	public void createDefaultFieldAncillaryData(FevString label) 
	{
		FevDBState dbState = getDBState();
		FevActionFieldAncillaryData ancillaryData = new FevActionFieldAncillaryData(this);
		ancillaryData.setImmutable(false);
		ancillaryData.setDefaultValues(label, dbState);
		setFieldAncillaryData(ancillaryData);
	}
	
	/**
	 * Reports a mismatch through Log.fatal and then casts anyway; null ancillary data would throw
	 * NullPointerException at getClass.
	 */
	public FevActionFieldAncillaryData getActionFieldAncillaryData()
	{
		FevFieldAncillaryData fieldAncillaryData = getFieldAncillaryData();
		if (!(fieldAncillaryData instanceof FevActionFieldAncillaryData))
		{
			Log.fatal("Expecting FevActionFieldAncillaryData found %s", fieldAncillaryData.getClass());
		}
		return (FevActionFieldAncillaryData) fieldAncillaryData;
	}

	public FevFieldAncillaryData constructFieldAncillaryDataFromInputStream(FevInputStream in) 
	throws FevStreamException 
	{
		return FevActionFieldAncillaryData.constructFevActionFieldAncillaryDataFromInputStream(this, in);
	}

	/**
	 * The receiver must be a FevActionField; it gets a copy built for itself as owner, so the two
	 * fields do not share one ancillary object.
	 */
	protected void copyFieldAncillaryData(FevField receiverField) 
	{
		FevActionField receiverActionField = (FevActionField) receiverField;
		FevActionFieldAncillaryData actionFieldAncillaryData
			= (FevActionFieldAncillaryData) getFieldAncillaryData();
		receiverActionField.setFieldAncillaryData(
				actionFieldAncillaryData.copy(receiverActionField));
	}
	

	/**
	 * The new field takes this field's version and the same ancillary data reference, not a copy;
	 * copyFieldAncillaryData is the method that copies it.
	 */
	public FevField copyFieldData(FevForm parent) 
	{
		FevActionField fevActionField = new FevActionField(parent);
		fevActionField.setVersion(getVersion());
		fevActionField.setFieldAncillaryData(getFieldAncillaryData());
		return fevActionField;
	}
	
	
	
	public void copyData(FevActionField source)
	{
		
	}

	@Override
	public void clearData()
	{
		
	}
	
	public boolean isNotSet()
	{
		Log.fatal("isNotSet() should not be called on a FevActionField");
		return false;		
	}
	
	@Override
	public void onPost()
	{
		/* do nothing */
	}
	
	public void generateTestData() 
	{
		/* do nothing */
	}

	public FevChoiceExpressionResult getExpressionResult(FevExecutionContext executionContext)
	{
		Log.fatal("getExpressionResult(executionContext) should not be called on FevActionField");
		return null;
	}
	
	public FevChoiceExpressionResultType getExpressionResultType(FevDBState dbState)
	{
		Log.fatal("getExpressionResultType(dbState) should not be called on FevActionField");
		return null;
	}

	/**
	 * The size is measured from the actionFieldWidgetLabel message in the MasterFormMessages
	 * layout, not from this field's own label.
	 */
	public FevDimension getFieldWidgetTextSizeInCharacters() 
	{
		FevString createFieldWidgetText = FevLayoutScriptManager.getMessageText("MasterFormMessages", "actionFieldWidgetLabel");
		return createFieldWidgetText.getSizeInCharacters();
	}

	/*
	 * Paint action field label
	 */
	public void paintFieldWidget(FevG2D g2D, FevFieldWidget fieldWidget)
	{
		// The same font both computes the centered position and draws the text, so the string
		// lands centered in the widget's bounding rectangle.
		FevString description = fieldWidget.getDescription();
		FevRectangle rectangle = fieldWidget.getBoundingRectangle();
		FevPoint textLocation = fieldWidget.getFont().getCenteredPosition(description, rectangle, g2D);
		
		g2D.drawString(description, fieldWidget.getFont(), textLocation.getX(), textLocation.getY());
	}
	
	/**
	 * Only version 0 is known, and it carries no payload, which matches writeSpecializedData
	 * writing nothing.
	 */
	public void readSpecializedData(FevInputStream in) throws FevStreamException 
	{
		switch(getVersion())
		{
		    case 0: readVersionedData_0(in); break;
		    default: Log.fatal("Unknown version for FevChoice: %d", getVersion());
		}
	}
	
	private void readVersionedData_0(FevInputStream in)throws FevStreamException  
	{
		
	}
	
	public void writeSpecializedData(FevOutputStream out) throws FevStreamException 
	{
		
	}

	public boolean isEntered()
	{
		Log.fatal("isEntered() should not be called on FevActionField");
		return false;		
	}

	public boolean hasData()
	{
		Log.fatal("hasData() should not be called on FevActionField");
		return false;		
	}
	
	public String toString() 
	{
		return "Action field: " + getLabel();
	}
	
	public void setSampleValue() 
	{
		
	}
	
	public FevFieldPanel createFieldPanel(FevFormPanel parentClerkedPanel)
	{
		return new FevActionPanel(parentClerkedPanel, this);
	}
	
	/**
	 * A missing panel passes through as null; only a panel of the wrong class is reported through
	 * Log.fatal.
	 */
	public FevActionPanel getActionPanel()
	{
		FevFieldPanel fieldPanel = getFieldPanel();
		if (fieldPanel != null && !(fieldPanel instanceof FevActionPanel))
		{
			Log.fatal("Expecting FevActionPanel found: %s", fieldPanel.getClass());
			
		}
		return (FevActionPanel) fieldPanel;
	}
	
	/**
	 * Does nothing while no panel exists. The off-screen buffers are invalidated before the button
	 * is recreated, so the next paint does not reuse an image drawn before the change.
	 */
	public void refreshGDI()
	{
		FevActionPanel actionPanel = getActionPanel();
		if (actionPanel != null)
		{
			actionPanel.invalidateAllOffScreenBuffers();
			actionPanel.destroyAndRecreateButton();
		}
	}
	
	/**
	 * Builds a new FevString on each call, so callers get their own instance.
	 */
	public static FevString getStaticMessageScript() 
	{
		return new FevString(MESSAGE_SCRIPT);
	}
	
	public static String getMessageLayoutID() 
	{
		return "ActionFieldMessages";
	}

	@Override
	public boolean canFieldAcceptImportData() {
		return false;
	}

	@Override
	public boolean canFieldBeEnteredWithGivenInput(FevString input,
			FevDBState dbState) {
		Log.fatal("Cannot import data into FevAction (%s) ", input);
		
		return false;
	}

	@Override
	public FevJSONObjectValue getSpecializedJSONObject() {
		return null;
	}
}
