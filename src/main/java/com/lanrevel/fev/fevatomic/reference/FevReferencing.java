/*
 * Contract for objects that may point at a data-entry form. It exposes whether a reference exists,
 * the referenced form's type, code and field path, and lookups of the sub-form type and master
 * form for a database state.
 */
package com.lanrevel.fev.fevatomic.reference;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.text.FevString;

public interface FevReferencing {
	
	/* PUBLIC METHODS */

	public abstract boolean hasReference();
	
	public abstract FevString getFormTypeOfReferencedDataEntryForm();
	
	public abstract FevString getCodeOfReferencedDataEntryForm();
	
	public abstract FevFieldPath getReferenceFieldPath();
	
	public abstract FevType getTypeOfReferencedSubForm(FevDBState dbState);
	
	public abstract FevMasterForm getMasterFormOfReferencedDataForm(FevDBState dbState);
	

}
