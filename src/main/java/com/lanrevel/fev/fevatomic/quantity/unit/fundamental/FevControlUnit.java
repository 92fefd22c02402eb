package com.lanrevel.fev.fevatomic.quantity.unit.fundamental;

import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.text.FevString;

/**
 * This is a "fake" unit representing a financial control value such as the Retail Price Control or Cost Control.
 * FevControlUnit.isValidControlID() can be used to determine which control IDs are supported; only 10 and 20 are.
 *
 */

public class FevControlUnit extends FevUnit
{
	/**
	 * Only 10 and 20 are accepted, but the constructor does not call this check.
	 */
	public static boolean isValidControlID(int controlID)
	{
		return (controlID == 10 || controlID == 20);
	}
	
	public FevControlUnit(int ID, FevString name)
	{
		// Adding 10000 and dropping the first digit zero-pads the ID to four digits. For example,
		// 10 becomes "10010" and then "0010". This holds only for IDs from 0 to 9999.
		super(new FevString(Integer.valueOf(ID + 10000).toString().substring(1)), name, null, 7, null, 0, null, false);
	}
}
