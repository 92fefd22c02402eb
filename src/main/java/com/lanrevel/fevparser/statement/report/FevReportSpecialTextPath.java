/*
 * Maps a special-text type code to a display name; only SPECIAL_TYPE_FORM_NAME is known, and any
 * other code is logged as fatal and gives null.
 */
package com.lanrevel.fevparser.statement.report;

import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevReportSpecialTextPath extends FevObject
{

	public final static int SPECIAL_TYPE_FORM_NAME = 0;

	private int specialType;

	public FevReportSpecialTextPath(int specialType)
	{

		this.specialType = specialType;
	}

	public FevString getName()
	{
		switch (specialType)
		{
		case SPECIAL_TYPE_FORM_NAME:
			return new FevString("Form Name");
		}

		Log.fatal("Unknown special type: %d", specialType);

		return null;
	}
}
