/*
 * Defines the shared base for type parameters, each subclass marked by an int handle from 1000 to
 * 1005. A parameter is streamed as its handle followed by subclass data, and the static factory
 * reads that handle to choose which subclass factory reads the rest. Equality and hashing combine
 * the handle with subclass-supplied comparisons and hash values.
 */
package com.lanrevel.fev.type;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

/**
 * An abstract class used to identify the parameter used with types such as a FevList, Sequence or a MF/DF.
 *  
 *
 */
abstract public class FevTypeParameter 
extends FevObject	
implements FevStreamable
{
	public static final int TYPE_PARAMETER_MASTER_FORM_SPEC = 1000;
	public static final int TYPE_PARAMETER_FORM_SERIES = 1001;
	public static final int TYPE_PARAMETER_FORM_TYPE = 1002;
	public static final int TYPE_PARAMETER_SPREAD_SHEET 	 = 1003;	
	public static final int TYPE_PARAMETER_UNIT_DIMENSION 	 = 1004;
	public static final int TYPE_PARAMETER_INPUT_MASK = 1005;
	

	/**
	 * Moves the handle above the subclass hash in hashCode, keeping the two apart while the
	 * subclass hash stays below 10000.
	 */
	protected final static int TYPE_PARAMETER_HASH_RADIX = 10000;
	
	protected int parameterHandle;
	
	
	abstract public FevString getParameterName();
	

	abstract public int typeParameterHashCode();

	
	public int getParameterHandle()
	{
		return parameterHandle;
	}
	
	abstract public boolean equals(FevTypeParameter compareParameter);
	
	/**
	 * A null or non-parameter object fails instanceof, so it is never equal; other parameters go
	 * to the typed overload.
	 */
	@Override
	public boolean equals(Object object)
	{
		if (!(object instanceof FevTypeParameter))
			return false;
		return equals((FevTypeParameter) object);
	}
	
	@Override
	public int hashCode()
	{
		// Handle 1000 with a subclass hash of 42 gives 10000042.
		return parameterHandle * TYPE_PARAMETER_HASH_RADIX + typeParameterHashCode();
	}	
	
	
	abstract public void writeData(FevOutputStream outputStream)
	throws FevStreamException;
	
	@Override
	public void write(FevOutputStream outputStream)
	throws FevStreamException
	{
		// The handle goes first so the factory below can pick the subclass before any data is
		// read.
		outputStream.writeInt(parameterHandle);
		writeData(outputStream);
	}
	
	abstract public void readData(FevInputStream inputStream)
	throws FevStreamException;
	
	
	@Override
	public void read(FevInputStream inputStream)
	throws FevStreamException
	{
		// The same order as write: handle, then subclass data.
		int handle = inputStream.readInt();
		parameterHandle = handle;
		
		readData(inputStream);
	}	
	
	
	static public FevTypeParameter constructTypeParameterFromInputStream(FevInputStream inputStream) 
	throws FevStreamException
	{
		// Only the handle is read here; the chosen subclass factory reads what follows.
		int handle = inputStream.readInt();
		
		FevTypeParameter typeParameter = null;

		switch(handle)
		{
			case TYPE_PARAMETER_MASTER_FORM_SPEC:
				typeParameter = FevTypeParameterMasterFormSpec.constructMasterFormSpecFromInputStream(inputStream);
				break;
			case TYPE_PARAMETER_FORM_SERIES:
				typeParameter = FevTypeParameterFormSeries.constructTypeParameterFormSeriesFromInputStream(inputStream);
				break;
			case TYPE_PARAMETER_FORM_TYPE:
				typeParameter = FevTypeParameterFormType.constructTypeParameterFormSeriesFromInputStream(inputStream);
				break;
			case TYPE_PARAMETER_SPREAD_SHEET:
				typeParameter = FevTypeParameterSpreadSheet.constructTypeParameterSpreadSheetFromInputStream(inputStream);
				break;
			case TYPE_PARAMETER_UNIT_DIMENSION:
				typeParameter = FevTypeParameterUnitDimension.constructTypeParameterUnitDimensionFromInputStream(inputStream);
				break;
			case TYPE_PARAMETER_INPUT_MASK:
				typeParameter = FevTypeParameterInputMask.constructTypeParameterInputMaskFromInputStream(inputStream);
				break;
			default:
				// If Log.fatal returns, null is returned for an unrecognized handle.
				Log.fatal("Unkown type parameter handle %d.", handle);
				break;
		}
		return typeParameter;
	}
	
}
