/*
 * Defines a list field that is always hidden from data entry. Its default ancillary data sets the
 * label and fixes the member master form to GL_POSTINGS_FORM_TYPE at the owning master form's DB
 * state.
 */
package com.lanrevel.fev.fevlist;

import com.lanrevel.fev.ancillary.FevListFieldAncillaryData;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.type.FevTypeParameterMasterFormSpec;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;

public class FevPostingList extends FevListField
{
	private static byte CURRENT_VERSION = 0x00;
	public FevPostingList(FevForm parent)
	{
		super(parent);
		setVersion(CURRENT_VERSION);
	}
	
	public void createDefaultFieldAncillaryData(FevString label)
	{
	    FevListFieldAncillaryData ancillaryData = new FevListFieldAncillaryData(this);
	    // The ancillary data is made mutable, filled in, attached to the field, and then marked
	    // immutable again.
	    ancillaryData.setImmutable(false);
	    ancillaryData.setLabel(label);
	    ancillaryData.setMemberMasterFormSpec(new FevTypeParameterMasterFormSpec(FevFormAndFieldCharacteristics.GL_POSTINGS_FORM_TYPE, getMasterForm().getDBState()));
	    this.setFieldAncillaryData(ancillaryData);
	    ancillaryData.setImmutable(true);
	}
	
	public boolean isIntrinsicallyHiddenFromDataEntry()
	{
		return true;
	}
}
