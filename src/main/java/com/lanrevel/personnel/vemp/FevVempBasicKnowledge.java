/*
 * Holds a static map from units to values and a flag recording that initializeKnownConversions has
 * run; that method only sets the flag.
 */
package com.lanrevel.personnel.vemp;

import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;

import java.util.HashMap;

public class FevVempBasicKnowledge
{
	private static HashMap<FevUnit, FevValue> knownConversions;

	private static boolean initialized = false;

	private static void initializeKnownConversions()
	{
		initialized = true;
	}

	private static void initializePixelConversionFactors()
	{
	}

}
