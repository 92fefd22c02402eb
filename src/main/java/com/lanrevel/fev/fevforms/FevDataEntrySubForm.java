package com.lanrevel.fev.fevforms;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.versionedlists.FevReferenceLocation;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.fevatomic.reference.FevReferencing;
import com.lanrevel.fev.fevdataformref.FevDataContainerRef;
import com.lanrevel.fev.fevdataformref.FevDataFormRefHolder;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.formpanel.FevDataEntrySubFormPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

/***
 * FevDataEntrySubForm is used to store data entry data for a sub form which corresponds, to records 
 * in a list field.
 * 
 */
public class FevDataEntrySubForm extends FevDataEntryForm {

	/*******
	 * [0] Initial implementation
	 * [1] Added Voided field.
	 */
	private static byte				CURRENT_VERSION		= 1;

	/**
	 * Every derived property of a sub form goes through this field: its type, top form, DB state,
	 * execution context and field path. It must be set before any of those are called.
	 */
	private FevListField			parentListField;

		
	private FevDataEntrySubFormPanel subFormPanel;
	
	/**
	 * This is persisted from stream version 1 on. newSubForm and locked are not written to the
	 * stream, so they are false after a read.
	 */
	private boolean subFormVoided=false;

	private boolean	newSubForm	= false;
	
	private boolean locked = false;

	/**************************************************
	 * FevDataEntrySubForm - public constructor
	 * 
	 */
	public FevDataEntrySubForm(FevListField parentListField) {
		this.parentListField = parentListField;
		setVersion(CURRENT_VERSION);
	}
	
	@Override
	public FevExecutionContext getExecutionContext() {
		// This reuses the top form's context. It pops the current form context and pushes this sub
		// form's container, so the context comes back with this sub form on top.
		FevExecutionContext ctx=getContainingDataEntryTopFormForm().getExecutionContext();
		ctx.popFormContext();
		ctx.pushFormContext(getFormContainer());
		return ctx;
		
	}
	
	@Override
	public boolean isTopLevel() {
		return false;
	}

	public boolean isSubFormVoided() {
		return subFormVoided;
	}

	public void setSubFormVoided(boolean subFormVoided) {
		this.subFormVoided = subFormVoided;
	}

	public boolean isNewSubForm() {
		return newSubForm;
	}

	public void setNewSubForm(boolean newSubForm) {
		this.newSubForm = newSubForm;
	}
	
	public boolean isLocked() {
		return this.locked;
	}
	
	public void setLocked(boolean locked) {
		this.locked=locked;
	}

	/**************************************************************************
	 * getFormCode
	 * 
	 * @return -- not valid -- not defined for sub forms
	 */
	@Override
	public FevString getFormCode() {		
		// Sub forms have no code of their own. Use the containing top form's code, as getUniqueID
		// does.
		Log.fatal("A data entry sub form does not have a form code.");
		return null;
	}
	
	@Override
	public FevString getUniqueID() {
		// The ID is the top form's code, "/", then the hash of this sub form's field path. For
		// example, code "A7" with a path hash of 42 gives "A7/42". The path includes the list
		// index, so moving the record changes its ID.
		return getContainingDataEntryTopFormForm().getFormCode().concat(new String[] {"/"}).concat(new FevString(getFieldPath().hashCode()));
	}
	
	@Override
	public String toString() {
		return "SubForm: "+getFormType();
	}
	
		
	public FevListField getParentListField() {
		return parentListField;
	}
	/******
	 * Specialization of method for FevDataEntryForm.java
	 */
	@Override
	public FevString getFormType() {
		return this.getParentListField().getListFieldAncillaryData().getMemberFormType();
	}

	
	public void setParentListField(FevListField parentListField) {
		this.parentListField = parentListField;
	}
	/************************************************
	 * Specialized method implementation from FevForm.java base class.
	 */
	@Override
	public FevDataEntryTopForm getContainingDataEntryTopFormForm() {
		return this.getParentListField().getTopLevelParentForm();
	}
	
	
	@Override
	public FevForm getContainingTopLevelForm() {
		return this.getParentListField().getContainingTopLevelForm();
	}
	@Override
	public FevMasterForm getMasterForm() {		
		return this.getFormAncillaryData().getMasterForm();
	}
	
	/*********************************************************
	 * getDBState
	 * 
	 * @return --  db state of the containing top level form
	 */
	@Override
	public FevDBState getDBState() {
		return getContainingDataEntryTopFormForm().getDBState();
	}
	
	/***********************************************************
	 * copyForm
	 * 
	 * Create a copy of a sub form to add to a list field within this form. Links the new form to its
	 * ancillary data;
	 */
	public FevDataEntrySubForm copyForm(FevListField parentListField) {
		FevField copyField;
		FevDataEntrySubForm copyForm = new FevDataEntrySubForm(parentListField);
		copyForm.setFormAncillaryData(this.getFormAncillaryData());
		Iterator<FevField> it = fieldIterator();
		while (it.hasNext()) {
			FevField field = it.next();
			// Fields that persist only with the master form are shared by reference, so a change
			// through the copy is seen by the original.
			if (field.isOnlyPersistWithMasterForm()) {
				copyField = field; // shared, not copied
			}
			else {
				copyField = field.copyFieldWithAncillaryDataReference(copyForm);
			}
			copyForm.addFieldReferenceToForm(copyField);
		}
		// Only the voided state is carried over. newSubForm and locked start as false on the copy.
		copyForm.subFormVoided=this.subFormVoided;
		return copyForm;
	}

	/**
	 * This is looked up in the parent list on every call, so it reflects the current position and
	 * not the position at creation.
	 */
	public int getMemberIndex() {
		// IMPORTANT: ASSUME THAT INDEX OF EACH MEMBER IN THE
		// SUB FORM LIST DOES NOT CHANGE
		return getParentListField().getFormIndex(this);
	}
	
	@Override
	public FevFieldPath getFieldPath() {
		FevFieldPath fieldpath = getParentListField().getFieldPath();
	
		int indexInList = 0;
		indexInList = getParentListField().getFormIndex(this);
	
		// The path is the parent list's path plus one node for this record's index, so it changes
		// if the record moves in the list.
		return fieldpath.addNode(indexInList);
	}

	/******************************************************************************************
	 * collectBackwardReferences
	 * 
	 * @return - backward references list 
	 * 
	 * when a list container is posting, tell the containers for each sub form to collect their internal references, so that their references 
	 * to parent list fields and to stored lists can be maintained while the data is copied to new containers.
	 *  
	 * Does not look up the containers reference to the parent form or master form -- handled by 
	 * the fev list that will create the ref containers and delegate this job to its members. 
	 */
	public ArrayList<FevDataFormRefHolder> collectBackwardReferences(int listIndex,FevDataContainer	dataContainerDestinedForFormList){
		// Locations are (listIndex, field position in this sub form, -1). The position counts
		// every field, not just referencing ones, so a reference in the third field gets 1 as the
		// middle value.
		ArrayList<FevDataFormRefHolder> backwardReferences=new ArrayList<FevDataFormRefHolder>();
		// FIND ALL OF THE REFERENCING FIELDS
		int inSubFormFieldIndex=0;
		Iterator<FevField> subFormFieldIterator=fieldList.iterator();
		while (subFormFieldIterator.hasNext()){		
			FevField field=subFormFieldIterator.next();
			if (field.isReferencingField()){
				FevReferencing referenceField=(FevReferencing)field;
				if (referenceField.hasReference()){
					// CONSTRUCT THE FIELD LOCATION
					FevReferenceLocation location=new FevReferenceLocation(listIndex,inSubFormFieldIndex,-1);
					// CREATE THE PATH TO THIS FORM
					FevDataContainerRef targetersBackwardRef=null;
					ArrayList<FevFieldPath>pathToThisForm=new ArrayList<FevFieldPath>();
					// This uses the current field path, so records must not be reordered between
					// collecting and using these references.
					pathToThisForm.add(getFieldPath());					
					targetersBackwardRef=new FevDataContainerRef(dataContainerDestinedForFormList,pathToThisForm,null);					
					// CONSTRUCT THE REFERENCE HOLDER
					FevDataFormRefHolder holder=new FevDataFormRefHolder(targetersBackwardRef,referenceField.getFormTypeOfReferencedDataEntryForm(),referenceField.getCodeOfReferencedDataEntryForm(),location);
					//Tag this backward reference a posting if this is a gl postings form
					if (getFormType().equals(FevFormAndFieldCharacteristics.GL_POSTINGS_FORM_TYPE)){
						holder.setPosting(true);
					}
					backwardReferences.add(holder);
				}
			}
			else if (field.isCode()){
				// Sub forms take part in this collection only through referencing fields. A code
				// field or a nested list field here is logged as fatal.
				Log.fatal("Unexpected code field in sub form of list(%d): %s", listIndex,field.getClassName());
			}
			else if (field.isInstanceOfListField()) {
				Log.fatal("Unexpected list field in sub form of list(%d): %s", listIndex,field.getClassName());
			}
			inSubFormFieldIndex++;
		}
		// attachments are not handled for sub forms
		
		return backwardReferences;
	}
	

	public boolean isInCopyOfTopLevelForm() {
		
		return getContainingDataEntryTopFormForm().isCopyOfPostedForm();
	}
	
	@Override
	public boolean isHidden(FevField field){
		if (field.isIntrinsicallyHiddenFromDataEntry()) { return true;}
		if (!FevFormAndFieldCharacteristics.isDisplayedForDataEntryFieldName(field.getLabel())) {
			return true;
		}
		// A field not found in this form gives -1.
		int fieldIdx = getPossiblyInvalidIndexOfFieldFromForm(field.getLabel());
		// This needs the panel from createDataEntrySubFormPanel. When it is null,
		// getDataEntrySubFormPanel logs a fatal error.
		FevDataEntrySubFormPanel refForm= getDataEntrySubFormPanel();
		
		if (fieldIdx == -1) {
			Log.fatal("Cannot check hidden status as Field: [%s] is not in form [%s]", field.getLabel(), this.getFormType());
		}
		FevDimension fieldDimension = field.getAncillarySize();

		FevPoint position = field.getPosition();
		
		FevRectangle fieldRectangle = new FevRectangle(position,fieldDimension);
		FevRectangle formRectangle = refForm.getBoundingRectangle();
		
		// A field is visible only if its rectangle overlaps the panel's bounds. The first two
		// checks decide the result before the panel is consulted.
		return !formRectangle.intersects(fieldRectangle);
				
	}
	
	
	/****************************************************************************************
	 * createDataEntrySubFormPanel
	 * 
	 * Creates the data entry subform panel and adds to it the field panels of the fields that
	 * lie within its bounds and are displayed for data entry.
	 */
	public void createDataEntrySubFormPanel(FevClerkedPanel fevGDIParentClerked){
		subFormPanel=new FevDataEntrySubFormPanel(fevGDIParentClerked,this);
		FevRectangle bounds= subFormPanel.getBoundingRectangle();
		
		// CREATE ALL OF THE FIELD PANELS RELATIVE TO THIS SUB FORM - NOTE THE NEED TO CHECK ON THE LOCATION.
		Iterator<FevField> fieldWalker=fieldList.iterator();			
		while (fieldWalker.hasNext()) {
			FevField field=fieldWalker.next();
			// Only the field's position point has to lie inside the panel bounds for the field to
			// get a field panel.
			if (field.hasFieldPanel() &&
				bounds.contains(field.getPosition()) &&
				FevFormAndFieldCharacteristics.isDisplayedForDataEntryFieldName(field.getLabel())) {

				FevFieldPanel fieldPanel=field.createFieldPanel(subFormPanel);	
				if (fieldPanel==null){
					Log.fatal("No GDI field panel for this field "+field.getLabel());
				}
				subFormPanel.addFieldPanel(fieldPanel);
			}
		}
		// This is called only after all field panels have been added, so they all enter the data
		// entry state together.
		subFormPanel.enterDataEntryState(0);

		subFormPanel.setIDString(getPanelID());
		
	}
	
	public FevDataEntrySubFormPanel getDataEntrySubFormPanel(){
		if (subFormPanel==null){
			Log.fatal("Data Entry Form panel expected found null");
		}
		return subFormPanel;
	}
	
	/*************************************************************************
	 * getPanelID
	 * 
	 * @return - identifier for the form pane.
	 */
	@Override
	public FevString getPanelID() {
		return new FevString("SubForm:"+getFormType());
	}
	
	/**********************************
	 * refreshGDI
	 * 
	 * Reinitializes the parent list field in the GDI of the top level form.
	 */
	@Override
	public void refreshGDI(){
		// The whole parent list field is reinitialized in the top form's GDI, not just this sub
		// form's panel.
		FevTopLevelDataEntryForm dataEntryParentForm = getParentListField().getTopLevelParentForm();		
		dataEntryParentForm.reinitializeFieldForGDI(getParentListField());
	}
	@Override
	public void disposeGDI() {
		// disposeGDI disposes the panel before dropping it. removeReferenceToDataEntryFormPanel
		// only drops the reference and leaves disposal to the caller.
		getDataEntrySubFormPanel().dispose();
		subFormPanel=null;
		
	}
	
	/******************************************
	 * removeReferenceToDataEntryFormPanel
	 * 
	 * for disposing.
	 */
	public void removeReferenceToDataEntryFormPanel(){
		subFormPanel=null;
	}
	
	/***********************************************************************************************
	 * getFieldFromCRHierarchy
	 * 
	 * @param fieldName
	 * @param dbState
	 * 
	 * @return
	 * 
	 * :ASSUME THAT REFERENCES ARE VERIFIED & RESOLVED BEFORE POSTING.
	 */
	@Override
	public FevField getFieldFromCRHierarchy(FevString fieldName,FevDBState dbState){	
		// The search order is this form's own fields, then the containing form's hierarchy, then
		// references. A field here hides a field with the same name in the parent.
		FevField result=null;
		//check the form first
		result=getPossiblyNullFieldFromForm(fieldName);
		if (result!=null){
			return result;
		}									

		//get fields from the parent
		FevListField listField=getParentListField();	
		FevForm parentForm = listField.getContainingFevForm();
		result=parentForm.getFieldFromCRHierarchy(fieldName, dbState);
		if (result==null){
			result=searchReferencesForField(fieldName, dbState);
		}
		return result;
	}
	/********************************************************************************************************
	 * searchReferencesForField
	 * 
	 * @param fieldName
	 * 
	 * @return
	 * 
	 * look for the field by searching for the refernce fields containing it.
	 * THIS CALL WILL LOOK AT THIS FORM.  ITS WILL INVOKE A LIKE CALL TO ITS
	 * STRICTLY CONTAINING FORM.
	 * 
	 * ASSUME TOP LEVEL FORM WILL HAVE THE RIGHT REFERENCE FROM THE RESOLVED
	 * FORM REFERENCE
	 */
	@Override
	 protected FevField searchReferencesForField(FevString fieldName,FevDBState dbState){
		//try to find the reference in this form..
		FevField result=searchReferencesInThisFormForField( fieldName,dbState);
		if (result!=null){
			return result;
		}
		// References in this form are searched first, then the strictly containing form's. A
		// missing container is logged as fatal.
		FevForm parentForm=getStrictlyContainingFevForm();
		
		if (parentForm==null){
			Log.fatal("Sub form must be contained in a top level form.");
		}		
		return parentForm.searchReferencesForField(fieldName,dbState);
	}

	
	@Override
	public void writeSpecializedData(FevOutputStream out) throws FevStreamException {
		
		
		// The voided flag must come before the base class data, because readSpecializedData_V1
		// reads it first.
		out.writeBoolean(subFormVoided);
		
		super.writeSpecializedData(out);
		
	}

	@Override
	public void readSpecializedData(FevInputStream in) throws FevStreamException {

		//FevDataEntryForm finishes reading the specialized data
		// of the subform
		switch (getVersion()) {
		case 0:
			readSpecializedData_V0(in);
			break;
		case 1:
			readSpecializedData_V1(in);
			break;

		}
		
		
	}
	
	public void readSpecializedData_V0(FevInputStream in) throws FevStreamException {
		this.subFormVoided=false;		
		super.readSpecializedData(in);
		// The version is raised after a version 0 read so that the next write, which includes the
		// flag, is labelled as version 1.
		setVersion(CURRENT_VERSION);
	}

	
	public void readSpecializedData_V1(FevInputStream in) throws FevStreamException {
		
		this.subFormVoided=in.readBoolean();		
		super.readSpecializedData(in);
	}


	
}
