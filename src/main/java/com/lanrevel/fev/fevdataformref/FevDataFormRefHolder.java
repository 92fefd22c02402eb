package com.lanrevel.fev.fevdataformref;

import com.lanrevel.database.versionedlists.FevReferenceLocation;
import com.lanrevel.database.versionedlists.FevVersionedBackwardReferenceListPool;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;

import java.util.ArrayList;

/**
An instance of FevDataFormRefHolder holds a reference to a FevDataContainerRef together with
the formType and formCode of the referenced form and the location of the reference.
*/
public class FevDataFormRefHolder extends FevObject
{
	private FevDataContainerRef dataContainerRef;
	/** the formType and formCode of the referenced form */
	private FevString formTypeOfReferencedForm;
	private FevString formCodeOfReferencedForm;
	private FevReferenceLocation referenceLocation;
	/**
	 * Package-private and false by default. It is not compared by referencesSameForm.
	 */
	boolean posting;
	
	public FevDataFormRefHolder(FevDataContainerRef dataContainerRef,FevString formTypeOfReferencedForm,FevString formCodeOfReferencedForm,FevReferenceLocation referenceLocation)
	{
		this.dataContainerRef = dataContainerRef;
		this.formTypeOfReferencedForm = formTypeOfReferencedForm;
		this.formCodeOfReferencedForm = formCodeOfReferencedForm;
		this.referenceLocation = referenceLocation;
	}
	public FevString getFormTypeOfReferencedForm()
	{
		return formTypeOfReferencedForm;
	}
	public FevString getFormCodeOfReferencedForm()
	{
		return formCodeOfReferencedForm;
	}
	
	/**
	 * The referring type is read from the container ref's target, while the referenced type and
	 * code are the values passed to the constructor.
	 */
	public FevString getFormTypeOfReferringForm()
	{
		return dataContainerRef.getFormType();
	}

	public FevDataContainerRef getDataContainerRef()
	{
		return dataContainerRef;
	}
	
	/**
	Method to indicate whether compareeDataFormRefHolder references the same form type, form code
	and reference location as this.
		Note that the FEVFieldPathList pointed to may still be different.
	*/
	public boolean referencesSameForm(FevDataFormRefHolder compareeDataFormRefHolder)
	{
		// Field paths are not compared, so two holders pointing at different paths in the same
		// form count as equal. A null field on this side throws NullPointerException.
		return (formTypeOfReferencedForm.equals(compareeDataFormRefHolder.formTypeOfReferencedForm) &&
			formCodeOfReferencedForm.equals(compareeDataFormRefHolder.formCodeOfReferencedForm) &&
			referenceLocation.equals(compareeDataFormRefHolder.referenceLocation));
	}
	
	/** Method to combine two FEVDataFormRefs that reference the same form, but have different
	FormPath positions.
	The field paths of dataFormRefHolderToBeCombined are added to this one.
	*/
	public void combineDataFormRefHolders(FevDataFormRefHolder dataFormRefHolderToBeCombined)
	{
		// The other holder's paths are appended to this holder's container ref, and the other
		// holder is left unchanged. This method does not call referencesSameForm itself, and
		// duplicates are kept.
		ArrayList<FevFieldPath> fieldPaths = dataFormRefHolderToBeCombined.getDataContainerRef().getFieldPathsToTargetReference();
		dataContainerRef.addFieldPaths(fieldPaths);	
	}
	/** Status of the DataFormRefHolder as being posting. */
	public boolean isPosting()
	{
		return posting;
	}
	public void setPosting(boolean posting)
	{
		this.posting = posting;
	}

	public boolean isAttachment()
	{
		return (referenceLocation.isAttachmentListLocation());
	}
	/**
	 * The key depends only on the referring form type and the reference location. Holders that
	 * differ only in the referenced form therefore share one key.
	 */
	public FevString getBackwardReferencePoolKey()
	{
		return FevVersionedBackwardReferenceListPool.getBackwardReferencePoolKey(dataContainerRef.getFormType(),referenceLocation);

	}
	/**
	@see java.lang.Object#toString()
	*/
	public String toString()
	{
		return String.format("Data Form Ref. Referring Form Type: %s Form Code: %s Location: %s",formTypeOfReferencedForm,formCodeOfReferencedForm,referenceLocation);
	}
}
