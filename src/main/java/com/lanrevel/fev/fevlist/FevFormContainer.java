/*
 * Points at one data-entry form: either a top-level form, or a subform reached from it by a field
 * path. A null or empty path means the top form. getDataEntryForm resolves the live form,
 * getMasterForm its schema, and getAttachmentInfo an attachment reference. Equality uses form
 * type, form code and path, not identity. Streaming writes the top form, its DB state and the
 * possibly-null path, and read takes them back in that order.
 */
package com.lanrevel.fev.fevlist;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.attachments.FevAttachmentInfo;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevFormContainer extends FevObject implements FevStreamable
{
    private FevDataEntryTopForm dataEntryTopForm;
    /**
     * The resolving methods treat null and zero-length alike as no subform, but equals treats a
     * null path and an empty one as different.
     */
    private FevFieldPath fieldPathToSubForm;
    
    private FevFormContainer()
    {
    }
    
    public FevFormContainer(FevDataEntryTopForm dataEntryTopForm,
            FevFieldPath fieldPathToSubForm)
    {
        this.dataEntryTopForm = dataEntryTopForm;
        this.fieldPathToSubForm = fieldPathToSubForm;
    }
    
    public void setDataEntryTopForm(FevTopLevelDataEntryForm dataEntryTopForm)
    {
    	this.dataEntryTopForm = dataEntryTopForm;
    }
    
    public FevDataEntryForm getDataEntryForm()
    {
        if(fieldPathToSubForm == null || fieldPathToSubForm.length() == 0)
            return dataEntryTopForm;        
        else
            return dataEntryTopForm.getSubForm(fieldPathToSubForm);       
    }
    
    public boolean isTopForm()
    {
    	return fieldPathToSubForm == null || fieldPathToSubForm.length() == 0;
    }
    
    public boolean isForm(FevString formCode)
    {
    	return dataEntryTopForm.getFormCode().equals(formCode);
    }
    
    /**
     * For a subform only the first path node is read. Its index picks a field on the top master
     * form, which must be a list field, and that field's member master form is returned. For
     * example, a path starting with node 3 leads to field 3, then to its member master form.
     * Further path nodes do not change the result.
     */
    public FevMasterForm getMasterForm()
    {
        FevMasterForm topMasterForm = dataEntryTopForm.getMasterForm();
        if(fieldPathToSubForm == null || fieldPathToSubForm.length() == 0)
            return topMasterForm;
        else
        {
            int listFieldIndex = fieldPathToSubForm.getNodeIndex(0);
            FevField field = topMasterForm.getFieldFromForm(listFieldIndex);
            if(field == null || !field.isListField()) 
            {
                Log.fatal("Expecting list field as target of field path(%s). Found; %s",
                        fieldPathToSubForm, field == null ? "null" : field.getClassName());
            }
            FevListField listField = (FevListField) field;
            return listField.getMemberMasterForm(false);
        }
    }
    
    public FevFieldPath getFieldPathToSubForm()
    {
        return fieldPathToSubForm;
    }
    
    public FevDataEntryTopForm getDataEntryTopForm()
    {
    	return dataEntryTopForm;
    }
    
    public FevAttachmentInfo getAttachmentInfo()
    {
    	return new FevAttachmentInfo(dataEntryTopForm.getFormType(), dataEntryTopForm.getFormCode(), fieldPathToSubForm);
    }
    
    /**
     * Two containers are equal when their paths are both null or equal, and their top forms are
     * both null or share form type and form code.
     */
    public boolean equals(Object o)
    {
    	if(!(o instanceof FevFormContainer)) return false;
    	FevFormContainer comparee = (FevFormContainer)o;
    	
    	// Compare Field Path If Necessary
    	if(comparee.fieldPathToSubForm == null && fieldPathToSubForm != null) return false;
    	if(comparee.fieldPathToSubForm != null && fieldPathToSubForm == null) return false;
    	if(dataEntryTopForm == null && comparee.dataEntryTopForm != null) return false;
    	if(dataEntryTopForm != null && comparee.dataEntryTopForm == null) return false;
    	if(dataEntryTopForm != null &&
    	   !dataEntryTopForm.getFormType().equals(comparee.dataEntryTopForm.getFormType()))
    		return false;
    	
    	if(dataEntryTopForm != null &&
       	   !dataEntryTopForm.getFormCode().equals(comparee.dataEntryTopForm.getFormCode()))
       		return false;
    	if(fieldPathToSubForm != null && !fieldPathToSubForm.equals(comparee.fieldPathToSubForm)) return false;
    	return true;
    }

    /**
     * The order here must match read: top form, then its DB state, then the path that may be null.
     */
    public void write(FevOutputStream out) throws FevStreamException
    {
    	dataEntryTopForm.write(out);
    	dataEntryTopForm.getDBState().write(out);
        out.writePossiblyNullFieldPath(fieldPathToSubForm);
    }

    public void read(FevInputStream in) throws FevStreamException
    {
    	dataEntryTopForm = FevDataEntryTopForm.constructFevDataEntryTopFormFromInputStream(in);
    	// The DB state written after the form is rebuilt here and attached to the new top form.
    	FevDBState dbState = new FevDBState(in);
    	dataEntryTopForm.setDBState(dbState);
        fieldPathToSubForm = in.readPossiblyNullFieldPath();
    }
    
    /**
     * The private no-argument constructor leaves both fields unset, so read fills them.
     */
    public static FevFormContainer constructFevFormContainerFromInputStream(FevInputStream in) throws FevStreamException
    {
        FevFormContainer formContainer = new FevFormContainer();
        formContainer.read(in);
        return formContainer;
    }
    
    public String toString()
    {
    	String s;
    	if(fieldPathToSubForm != null && fieldPathToSubForm.length() > 0)
    	{
    		// A subform resolves its master form so the label shows the subform's type next to the
    		// path.
    		FevMasterForm subMasterForm = getMasterForm();
    		s = String.format("Container: sub form: %s (%s) Top Form: %s(%s)", 
    				subMasterForm.getFormType(), fieldPathToSubForm, 
    				dataEntryTopForm.getFormType(),
    				dataEntryTopForm.getFormCode());
    	}
    	else
    	{
    		// If formatting the type and code throws, the label falls back to the form type alone.
    		try
    		{
    			s = String.format("Container: %s(%s) - %s", 
    					dataEntryTopForm.getFormType(),
    		       		dataEntryTopForm.getFormCode(),
    	            fieldPathToSubForm);   			
    		}
    		catch(Exception e)
    		{
    			s = String.format("Container: %s", dataEntryTopForm.getFormType());
    		}
    	}
    		
    	return s;
    }
}
