/*
 * Wraps a FevExecutionContext as a typed value tagged with the character code of 'H', with one
 * static FevType serving every instance. Its specialized stream data is only the wrapped context,
 * which the context writes itself and which is rebuilt on read.
 */
package com.lanrevel.fevparser.context;

import com.lanrevel.fev.type.FevType;
import com.lanrevel.fev.type.FevTyped;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;

public class FevExecutionContextTypedObject extends FevTyped
	{
	private FevExecutionContext executionContext;
	private static int typeConstant = (int)'H';
	private static FevType type = new FevType(typeConstant);
	
	public FevExecutionContextTypedObject(FevExecutionContext executionContext)
		{
		super();
		this.executionContext = executionContext;
		}
	
	public FevExecutionContext getExecutionContext()
		{
		return executionContext;
		}
	
	@Override
	public int getTypeConstant() {
		return typeConstant;
	}
	
	@Override
	public FevType getType ()
		{
		return type;
		}

	@Override
	public FevTyped copy() {
		// The new wrapper holds whatever the context's own copy() returns.
		FevExecutionContextTypedObject copy = new FevExecutionContextTypedObject(executionContext.copy());
		return copy;
	}

	@Override
	public void writeSpecializedData(FevOutputStream out) throws FevStreamException {
		executionContext.write(out);
	}

	@Override
	public void readSpecializedData(FevInputStream in) throws FevStreamException {
		// Discards the context given to the constructor and keeps the one rebuilt from the stream.
		executionContext = FevExecutionContext.constructExecutionContextFromInputStream(in);
	}
	}
