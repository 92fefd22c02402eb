/*
 * Holds a single boolean as a form field, shown as "yes" or "no" by toString and stored as exactly
 * one boolean by writeSpecializedData and readSpecializedData. testYesNo is the entry point for
 * classifying text: it recognises only the strings "yes" and "no" and wraps the result in a new
 * field with no parent form. copyFieldData and assign move only the boolean between fields. The
 * type constant and FevType are static and shared by every instance.
 */
package com.lanrevel.fev.fevatomic;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevFieldAncillaryData;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.formpanel.FevFormPanel;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevSystemProperties;
import com.lanrevel.text.FevString;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.util.Log;

public class FevYesNo extends FevField {
	
	/**
	 * Type code shared by all instances; getTypeConstant returns it and the static FevType is
	 * built from it.
	 */
	private static int typeConstant = 34;
	private static FevType type = new FevType(typeConstant);
	/**
	 * Version stamped by the two-argument constructor; it is a byte, so setVersion receives a
	 * value from 0 to 127.
	 */
	private static byte CURRENT_VERSION = 0;

	private boolean value;
	
	/**
	 * Result of testYesNo; when the text is not a yes/no word the fields keep their Java defaults
	 * (false, 0, null).
	 */
	public static class YesNoAnalysis {
		public boolean isYesNoAmount;
		public int numberSpannedStrings;
		public FevYesNo encodedYesNo;
	}
	
	/**
	 * Example: "yes" gives isYesNoAmount true, numberSpannedStrings 1 and encodedYesNo holding
	 * true, while "maybe" gives false, 0 and null. The encoded field is created with a null
	 * parent, so it belongs to no form until copied.
	 */
	public static YesNoAnalysis testYesNo(FevString s) {
		YesNoAnalysis yesNoAnalysis = new YesNoAnalysis();
		yesNoAnalysis.isYesNoAmount = s.equals("yes") || s.equals("no");
		if(yesNoAnalysis.isYesNoAmount) {
			yesNoAnalysis.numberSpannedStrings = 1;
			yesNoAnalysis.encodedYesNo = new FevYesNo(null, s.equals("yes"));
		}
		return yesNoAnalysis;
	}

	public FevFieldPanel createFieldPanel(FevFormPanel fevGDIParentClerked) {
		Log.fatal("Method createFieldPanel not implemented yet in class: com.lanrevel.fev.fevatomic.FevYesNo");
		return null;
	}

	/**
	 * Leaves the value at false and does not set a version; copyFieldData uses this constructor
	 * and then sets only the value.
	 */
	public FevYesNo(FevForm parent) {
		super(parent);
	}
	
	public FevYesNo(FevForm parent, boolean value) {
		super(parent);
		setVersion(CURRENT_VERSION);
		this.value = value;
	}

	public void createDefaultFieldAncillaryData(FevString label) {
		Log.fatal("Method createDefaultFieldAncillaryData not implemented in class: FevYesNo");
		
	}

	protected void copyFieldAncillaryData(FevField receiverField) {
		Log.fatal("Method copyFieldAncillaryData not implemented yet in class: FevYesNo");
		
	}

	/**
	 * The copy gets the given parent and the boolean only; no version or ancillary data is carried
	 * over.
	 */
	public FevField copyFieldData(FevForm parent) {
		FevYesNo copyYesNo = new FevYesNo(parent);
		copyYesNo.value = value;
		return copyYesNo;
	}

	public FevFieldAncillaryData constructFieldAncillaryDataFromInputStream(FevInputStream in) throws FevStreamException {
		Log.fatal("constructFieldAncillaryDataFromInputStream should not be called on FevYesNo");
		return null;
	}

	public int getTypeConstant() {
		return typeConstant;
	}
	
	public FevType getType() {
		return type;
	}
	
	public boolean getValue() {
		return value;
	}
	
	public boolean toBooleanValue() {
		return value;
	}
	
	/**
	 * Copies only the boolean from the other field; a null argument throws NullPointerException.
	 */
	public void assign(FevYesNo initialValue) {
		setValue(initialValue.getValue());
	}
	
	public void setValue(boolean value) {
		this.value = value;
	}

	public FevString getDefaultMask() {
		return FevSystemProperties.getFevYesNoDefaultMask();
	}
	
	public String toString() {
		if(value) return "yes";
		else return "no";
	}
	
	public FevString toString(int format) {
		FevString s = null;
		switch(format) {
		default:
			Log.fatal("Unknown format specification : " + format);
		}
		return s;
	}

	public FevExpressionResult getExpressionResult(FevExecutionContext executionContext) {
		Log.fatal("not implemented yet");
		return null;
	}



	public FevExpressionResultType getExpressionResultType(FevDBState dbState) {
		Log.fatal("not implemented yet");
		return null;
	}

	/**
	 * Writes exactly one boolean, so readSpecializedData must read exactly one to keep the stream
	 * aligned; stream errors go to Log.fatal rather than to the caller.
	 */
	public void writeSpecializedData(FevOutputStream out) {
		try {
			out.writeBoolean(value);
		}
		catch(FevStreamException e) {
			Log.fatal(e, "Error writing yes no to output stream");
		}
	}

	public void readSpecializedData(FevInputStream in) {
		try {
			value = in.readBoolean();
		}
		catch(FevStreamException e) {
			Log.fatal(e, "Error writing yes no to output stream");
		}
	}

	public void generateTestData() {
		Log.fatal("Method generateTestData not implemented yet in class: com.lanrevel.fev.fevatomic.FevYesNo");
		
	}

	@Override
	public boolean canFieldAcceptImportData() {
		return false;
	}

	@Override
	public boolean canFieldBeEnteredWithGivenInput(FevString input,	FevDBState dbState) {
		Log.fatal("Cannot import data into FevYesNo (%s) ", input);
		return false;
	}

	@Override
	public FevJSONObjectValue getSpecializedJSONObject() {
		return null;
	}
}
