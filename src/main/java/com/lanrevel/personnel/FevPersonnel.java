/*
 * Declares what every personnel type supplies: its department and its name.
 */
package com.lanrevel.personnel;

import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;

public abstract class FevPersonnel extends FevObject
{

	public abstract FevFormeverDepartment getFormeverDepartment();

	public abstract FevString getName();

}
