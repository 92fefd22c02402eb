/*
 * Carries the reason an expression evaluation could not follow a reference, as a numeric type code
 * plus the form type and form code involved, and an optional form name set after construction. The
 * exception can be written to and rebuilt from a stream, and toFevString turns the stored code
 * into a message for the user.
 */
package com.lanrevel.fevparser.expression.evaluation;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

/**
 * Class used to represent reference exceptions that occur
 * during the evaluation of a FEV expression. One of the
 * purposes of this exception class is to provide a means
 * of extracting an error message that can be displayed to
 * the user.
 */
public class FevReferenceException extends Exception implements FevStreamable {
	/**
	 * Each code selects one message in toFevString and travels through the stream as a plain int,
	 * so existing values must not be renumbered.
	 */
	public static final int REFERENCE_EXCEPTION_NULL = 0;
	public static final int REFERENCE_EXCEPTION_FORM_NOT_FOUND = 1;
	public static final int REFERENCE_EXCEPTION_EMPTY_REFERENCE = 2;
	public static final int REFERENCE_EXCEPTION_CONTEXT_REFERENCE_NOT_FOUND = 3;
	public static final int REFERENCE_EXCEPTION_DYNAMIC_CONTEXT_REFERENCE_NOT_FOUND = 4;
	
	private int exceptionType;
	private FevString formType;
	private FevString formCode;
	private FevString formName;
	
	/**
	 * write dereferences formType and formCode, so both must be non-null if this exception will be
	 * streamed.
	 */
	public FevReferenceException(int exception, FevString formType, FevString formCode) {
		this.exceptionType = exception;
		this.formType = formType;
		this.formCode = formCode;
	}
	
	public void setFormName(FevString formName) {
		this.formName = formName;
	}
	
	public FevString getFormName() { return formName; }
	
	/**
	 * Field order here must match read exactly: type, then form type, then form code; the form
	 * name is not streamed.
	 */
	public void write(FevOutputStream out) throws FevStreamException {
		out.writeInt(exceptionType);
		formType.write(out);
		formCode.write(out);
	}
	
	public void read(FevInputStream in) throws FevStreamException {
		exceptionType = in.readInt();
		formType = FevString.constructFevStringFromInputStream(in);
		formCode = FevString.constructFevStringFromInputStream(in);
	}
	
	/**
	 * Rebuilds the exception from a stream, leaving formName null.
	 */
	public FevReferenceException(FevInputStream in) throws FevStreamException {
		read(in);
	}
	
	public FevString toFevString() {
		// Form not found shows both form type and form code, the context case shows only the form
		// type, and the dynamic context case shows formCode as a field label.
		switch (exceptionType) {
			case REFERENCE_EXCEPTION_NULL : return new FevString("Null reference");
			case REFERENCE_EXCEPTION_FORM_NOT_FOUND : return FevString.format("Form not found. Form Type (%s) Form Code (%s)", formType, formCode);
			case REFERENCE_EXCEPTION_EMPTY_REFERENCE : return FevString.format("Empty reference");
			case REFERENCE_EXCEPTION_CONTEXT_REFERENCE_NOT_FOUND: return FevString.format("Contextual reference form (%s) not found in context", formType);
			case REFERENCE_EXCEPTION_DYNAMIC_CONTEXT_REFERENCE_NOT_FOUND: return FevString.format("Dynamic contextual reference form not found in context. Looking for field with label: %s", formCode);
			default: {
				Log.fatal("Unknown exception type: %d", exceptionType);
				return null;
			}
		}
	}
	public String toString() {
		return toFevString().toString();
	}
}
