/*
 * Holds a period currency exchange as a hidden field on a master form, so the exchange is stored
 * and copied with that form and is never typed in, drawn or evaluated.
 * addCurrencyChangeFieldToNewMasterForm builds the field, gives it default ancillary data and adds
 * it to the form. writeSpecializedData and readSpecializedData persist only the exchange, between
 * a start and an end marker, and both must use the same marker values in the same order. Copying
 * builds a new field around periodCurrencyExchange.copy() in the new parent form. Most expression,
 * panel and import hooks only log through Log.fatal.
 */
package com.lanrevel.fev.fevatomic.fevexpression;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.currency.FevPeriodCurrencyExchange;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevCurrencyExchangeAncillaryData;
import com.lanrevel.fev.ancillary.FevFieldAncillaryData;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.formpanel.FevFormPanel;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.util.Log;

public class FevCurrencyExchangeField extends FevField {

	// Type constants
	private static final int typeConstant = 68;
	/**
	 * The type constant and FevType are static, so every currency exchange field reports the same
	 * pair through getTypeConstant and getType.
	 */
	private static final FevType type = new FevType(typeConstant);

	private static byte CURRENT_VERSION = 0;

	protected FevPeriodCurrencyExchange periodCurrencyExchange;

	/**
	 * Returns the same label that createDefaultFieldAncillaryData assigns, so callers can find
	 * this field by label.
	 */
	public static FevString getCurrencyExchangeFieldLabel() {
		return FevFormAndFieldCharacteristics.FIELD_LABEL_CURRENCY_EXCHANGE_DATA;
	}

	public static void addCurrencyChangeFieldToNewMasterForm(FevMasterForm masterForm,
			FevPeriodCurrencyExchange periodCurrencyExchange) {
		FevCurrencyExchangeField currencyExchangeField = new FevCurrencyExchangeField(masterForm, periodCurrencyExchange);
		// The argument is not used for the label: createDefaultFieldAncillaryData always applies
		// FIELD_LABEL_CURRENCY_EXCHANGE_DATA.
		currencyExchangeField.createDefaultFieldAncillaryData(FevFormAndFieldCharacteristics.FIELD_LABEL_CURRENCY_EXCHANGE_DATA);
		masterForm.addField(currencyExchangeField);
	}

	// Constructors
	public FevCurrencyExchangeField(FevMasterForm parentMasterForm, FevPeriodCurrencyExchange periodCurrencyExchange) {
		super(parentMasterForm);
		// New fields start at CURRENT_VERSION (0), which is the only version readSpecializedData
		// accepts without logging a fatal error.
		setVersion(CURRENT_VERSION);
		this.periodCurrencyExchange = periodCurrencyExchange;
		setVariety(2);
	}

	public FevPeriodCurrencyExchange getPeriodCurrencyExchange() {
		return this.periodCurrencyExchange;
	}

	public void setPeriodCurrencyExchange(FevPeriodCurrencyExchange periodCurrencyExchange) {
		this.periodCurrencyExchange = periodCurrencyExchange;
	}

	@Override
	public void generateTestData() {
		// Reached only through Log.fatal; the method produces no test data.
		Log.fatal("Method generateTestData not implemented yet in class: FevFormProcedureField");
	}

	@Override
	public boolean hasFieldPanel() {
		return false;
	}

	@Override
	public FevFieldPanel createFieldPanel(FevFormPanel fevGDIParentClerked) {
		Log.fatal("A currency exchange field does not have a field panel.");
		// The null is returned only if Log.fatal returns; hasFieldPanel reports false, so callers
		// are expected to check that first.
		return null;
	}

	@Override
	public boolean isIntrinsicallyHiddenFromDataEntry() {
		return true;
	}

	@Override
	public FevTextBlockTermReportFormatSpec getDefaultTextBlockTermReportFormatSpec(FevDBState dbState) {
		Log.fatal("Method getDefaultTextBlockTermReportFormatSpec should not be called in class: FevCurrencyExchangeField");
		return null;
	}

	@Override
	public int getTypeConstant() {
		return typeConstant;
	}

	@Override
	public FevType getType() {
		return type;
	}

	@Override
	public boolean isDataEntryAllowed() {
		return false;
	}

	@Override
	public FevFieldAncillaryData constructFieldAncillaryDataFromInputStream(FevInputStream in) throws FevStreamException {
		FevCurrencyExchangeAncillaryData currencyExchangeAncillaryData = FevCurrencyExchangeAncillaryData
				.constructFevCurrencyExchangeAncillaryDataFromInputStream(this, in);
		return currencyExchangeAncillaryData;
	}

	@Override
	protected FevField copyFieldData(FevForm parent) {
		if (!((parent instanceof FevMasterForm))) {
			Log.fatal("Expecting FevMasterForm. Found: %s", parent.getClassName());
		}
		// The new field wraps a copy of the exchange made with copy(), not the same exchange
		// object, so later edits to one field's exchange are not shared with the other.
		FevCurrencyExchangeField formField = new FevCurrencyExchangeField((FevMasterForm) parent,
				this.periodCurrencyExchange.copy());
		// The ancillary data object from getFieldAncillaryData is handed over as is;
		// copyFieldAncillaryData is the path that builds a copy bound to the receiving field.
		formField.setFieldAncillaryData(this.getFieldAncillaryData());
		return formField;
	}

	@Override
	public void createDefaultFieldAncillaryData(FevString dummy) {

		// The parameter is not used; the label always comes from FevFormAndFieldCharacteristics.
		FevCurrencyExchangeAncillaryData ancillaryData = new FevCurrencyExchangeAncillaryData(this);
		// The data is kept mutable so the label and persistence flag below can still be set on it.
		ancillaryData.setImmutable(false);

		this.setFieldAncillaryData(ancillaryData);

		this.setPosition(new FevPoint(0, 0));
		FevString label = FevFormAndFieldCharacteristics.FIELD_LABEL_CURRENCY_EXCHANGE_DATA;

		ancillaryData.setLabel(label);
		// Marks the ancillary data to be saved only together with its master form.
		ancillaryData.setOnlyPersistWithMasterForm(true);
		this.setFieldAncillaryData(ancillaryData);

	}

	@Override
	protected void copyFieldAncillaryData(FevField receiverField) {

		if (!(receiverField instanceof FevCurrencyExchangeField)) {
			Log.fatal("Expecting FevCurrencyExchangeField. Found %s", receiverField.getClass());
		}
		FevCurrencyExchangeField formField = (FevCurrencyExchangeField) receiverField;
		FevCurrencyExchangeAncillaryData currencyExchangeAncillaryData = (FevCurrencyExchangeAncillaryData) this
				.getFieldAncillaryData();
		// The ancillary data is copied with the receiver as owner, so the receiver does not share
		// this field's instance.
		formField.setFieldAncillaryData(currencyExchangeAncillaryData.copy(formField));

		return;
	}

	@Override
	public FevExpressionResult getExpressionResult(FevExecutionContext executionContext) {
		Log.fatal("getExpressionResult should not be called on FevCurrencyExchangeField");
		return null;
	}

	@Override
	public FevExpressionResultType getExpressionResultType(FevDBState dbState) {
		Log.fatal("getExpressionResultType should not be called on FevCurrencyExchangeField");
		return null;
	}

	@Override
	public void writeSpecializedData(FevOutputStream out) throws FevStreamException {

		// Start marker; readSpecializedData reads the same value before the exchange, so the two
		// methods must keep the same marker values and order.
		out.writeMarker((short) 2251);

		// Now write the period currency exchange.
		this.periodCurrencyExchange.write(out);
		out.writeMarker((short) 2252);

		return;

	}

	@Override
	public void readSpecializedData(FevInputStream in) throws FevStreamException {

		in.readMarker((short) 2251);

		// Compares the version reported by getVersion with CURRENT_VERSION (0); any other value is
		// logged as fatal.
		if (getVersion() != CURRENT_VERSION) {

			Log.fatal("Unknown version: %d", getVersion());
		}

		// Read the period currency exchange.
		this.periodCurrencyExchange = new FevPeriodCurrencyExchange(in);

		// End marker, matching the one written after the exchange in writeSpecializedData.
		in.readMarker((short) 2252);

		return;
	}

	/**
	 * Each call wraps MESSAGE_SCRIPT in a new FevString.
	 */
	public static FevString getStaticMessageScript() {
		return new FevString(MESSAGE_SCRIPT);
	}

	/**
	 * MESSAGE_SCRIPT is a compile-time constant, so its use in getStaticMessageScript above this
	 * declaration is legal Java.
	 */
	private static final String MESSAGE_SCRIPT = "^layout:xxxMessages" + "^^" + "view:messages" + "^^" + "message:"
			+ "message name:" + "message text with ~subs~" + "^^" + "/view" + "^^" + "/layout" + "^";

	@Override
	public boolean canFieldAcceptImportData() {
		return false;
	}

	@Override
	public boolean canFieldBeEnteredWithGivenInput(FevString input, FevDBState dbState) {
		Log.fatal("Cannot import data into FevCurrencyExchangeField (%s) ", input);
		return false;
	}

	@Override
	public FevJSONObjectValue getSpecializedJSONObject() {
		// This field contributes no specialized JSON object; callers get null.
		return null;
	}
}
