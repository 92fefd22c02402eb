/*
 * Wraps a form stack produced by evaluating an expression as a typed result, paired with its
 * form-stack result type. Callers reach the stack through a null-reporting getter and reach the
 * type through a checked narrowing of the type held by the base class. For JSON output, each data
 * entry form in the stack is encoded in turn, and the encodings are gathered into an array stored
 * under the "forms" key of the object the caller passes in.
 */
package com.lanrevel.fevparser.expression.evaluation.result;

import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fev.fevlist.FevFormStack;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevFormStackExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.json.value.FevJSONArrayValue;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.util.Log;

public class FevFormStackExpressionResult extends FevExpressionResult {
	
	/**
	 * The evaluated stack, stored as given by the constructor, so it may be null.
	 */
	private FevFormStack formStackResult;
	
	public FevFormStackExpressionResult(FevFormStackExpressionResultType formStackExpressionResultType, 
			                                         FevFormStack formStackResult) {
		super(formStackExpressionResultType);
		this.formStackResult = formStackResult;	
	}
	
	public FevFormStackExpressionResultType getFormStackExpressionResultType() {
		FevExpressionResultType expressionResultType = getExpressionResultType();
		// The base class holds the type only as the general result type, so its kind is checked
		// before narrowing, and a mismatch is reported through Log.fatal with the actual class
		// name.
		if (!(expressionResultType instanceof FevFormStackExpressionResultType)) {
			Log.fatal("Expecting " +
					           "FevFormStackExpressionResultType. Found: %s",
					          expressionResultType.getClassName());
	      }
		return (FevFormStackExpressionResultType) expressionResultType;	
	}
	
	@Override
	public FevTextBlock getTextBlock(FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec,
			                                        FevFont font) {
		Log.fatal("Not implemented yet");
		return null;
	}

	public FevFormStack getFormStackResult() {
		if (formStackResult == null) {
			Log.fatal("Null form stack evaluation.");
		}
		return formStackResult;
	}

	@Override
	protected int specializedCompareTo(FevExpressionResult comparee, FevExecutionContext executionContext) {
		
		Log.fatal("not implemented yet");
		return 0;
	}
	@Override
	public boolean specializedEncodeToJSON(FevJSONObjectValue objectValue) {
		
		FevJSONArrayValue formsArrayValue = new FevJSONArrayValue();
		
		// Forms are added in index order, so array position i matches stack position i, and an
		// empty stack still adds an empty "forms" array.
		for (int i = 0; i < formStackResult.size(); i++) {
			
			FevDataEntryForm dataEntryForm = formStackResult.getDataEntryForm(i);
			FevJSONObjectValue formData = dataEntryForm.getJSONEncodingOfFormData();
			formsArrayValue.add(formData);
			
		}
		
		objectValue.add("forms", formsArrayValue);
		return true;
	}
}
