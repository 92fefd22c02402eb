package com.lanrevel.fev.fevforms;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.versionedlists.FevReferenceLocation;
import com.lanrevel.fev.FevData;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.attachments.FevAttachments;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevatomic.reference.FevReferencing;
import com.lanrevel.fev.fevdataformref.FevDataContainerRef;
import com.lanrevel.fev.fevdataformref.FevDataFormRefHolder;
import com.lanrevel.fev.fevlist.FevListField;
import com.lanrevel.fev.type.FevTyped;
import com.lanrevel.fevgdi.formpanel.FevDataEntryTopFormPanel;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Data entry form at the top level of the form hierarchy, backed by a master form.
 * 
 */
public abstract class FevDataEntryTopForm  extends FevDataEntryForm{
		
	/**
	 * This is set by the form container after database updates. Sub forms return this value as
	 * their own DB state.
	 */
	private FevDBState dbState;
	
	private FevMasterForm masterForm;
	

	
	/**
	 * These are bit flags read and written through FevFormFlags. Every setter below rewrites the
	 * whole short. The flags are persisted and also passed to data containers.
	 */
	private	short  flags;
	
	/**************************************************
	 * FevDataEntryTopForm - protected default constructor
	 * 
	 *  for construction from Stream.
	 */
	protected FevDataEntryTopForm() {
	}
	
	public FevDataEntryTopForm(FevMasterForm mf){
		this.masterForm=mf;
	}
	
	
	@Override
	public FevMasterForm getMasterForm(){
		return this.masterForm;
	}
		
	/************************************************
	 * getDBState
	 * 
	 * @return - db state of the form.
	 */
	@Override
	public FevDBState getDBState() {
		return this.dbState;
	}

	public abstract FevDataEntryTopFormPanel getDataEntryFormPanel();



	/********************************************************
	 * setDBState
	 * 
	 * @param dbState -- this is called by the form container after a change is made and db is updated.
	 * 	                           -- never called on recalcs unless the recalcs may cause a change to the db state record.
	 */
	public void setDBState(FevDBState dbState) {
		this.dbState = dbState;
	}
	
	
	@Override
	public FevString getFormType(){
		return masterForm.getFormType();
	}
	
	/***********************
	 * getFormName
	 * 
	 * @return -- master form name
	 */
	public FevString getFormName(){
		return masterForm.getFormName();
	}
	
	
	/************************************************
	 * getContainingDataEntryTopFormForm
	 * 
	 * @return - this .. always.
	 */
	@Override
	public FevDataEntryTopForm getContainingDataEntryTopFormForm() {
		return this; // we're the boss around here.
	}

	
	@Override
	public FevForm getContainingTopLevelForm() {
		return this;
	}
	/**************************************************************************
	 * getFormCode
	 * 
	 * @return -- the formCode exists as the content of the code field. 
	 */
	@Override
	public FevString getFormCode() {		
		FevCode fevCodeField=getFevCodeField();
		if (fevCodeField==null){
			// This is a placeholder when there is no code field. Sub form unique IDs are built
			// from this value, so they carry the placeholder too.
			return new FevString("<form code not initialized>");
		}else {
			return fevCodeField.getFormCode();
		}
	}
	
	
	public FevString getPossiblyUnresolvedFormCode() {
		FevCode code=getFevCodeField();
		if (code==null) {
			return new FevString("<form code not initialized>");
		}else {
			return code.getPossiblyUnresolvedFormCode();
		}
	}
	
	
	/**********************************************************
	 * getSerializedData
	 * 
	 * @return  -- fev data holding the content of the form.
	 * 
	 */
	public FevData getSerializedData(){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		FevOutputStream fevOut=new FevOutputStream(dos);
		
		writeData(fevOut);		
		// The whole form is serialized into memory, and the buffer is wrapped in full from offset
		// 0.
		byte[] data=baos.toByteArray();
		return new FevData(data,0,data.length);
	}
	
	
	/***
	 * createDataContainer
	 * 
	 * @return - new data container holding this form's serialized data.
	 */
	public FevDataContainer createDataContainer(){
		// The container captures the flags and serialized data at this moment. Later flag changes
		// do not reach it.
		return new FevDataContainer(getMasterForm(),getSerializedData(),getFormCode(),getDBState(),flags);
	}
	
	/*************************************************************************
	 * getBackwardReferenceHolders
	 * 
	 * @return - backwards references for the fields in this form.
	 */
	public ArrayList<FevDataFormRefHolder> getBackwardReferenceHolders(FevDataContainer dataContainerDestinedForFormList){
		return collectBackwardReferences(dataContainerDestinedForFormList);
	}
	
	/******************************************************************************************
	 * collectBackwardReferences
	 * 
	 * @return - backward references list 
	 * 
	 * when a form container is posting, tell its form for each member to collect their backward references
	 * so that their references to other forms and lists can be maintained while the data is copied to
	 * the new container. 
	 * 
	 * Record the field index for each reference. List fields delegate the collection to their sub forms.
	 * 
	 * Also handles Attachments referenced by this data entry form.
	 * 
	 */
	public ArrayList<FevDataFormRefHolder> collectBackwardReferences(FevDataContainer dataContainerDestinedForFormList){
		dataContainerDestinedForFormList.getDBState();
		ArrayList<FevDataFormRefHolder> backwardReferences=new ArrayList<FevDataFormRefHolder>();
		//CHECK THE FIELDS IN THE FORM
			// FIND ALL OF THE REFERENCING FIELDS
		int formIndex=0;
		Iterator<FevField> fieldListIterator=fieldList.iterator();
		while (fieldListIterator.hasNext()){		
			FevField field=fieldListIterator.next();
			if (field.isReferencingField()){
				FevReferencing referenceField=(FevReferencing)field;
				if (referenceField.hasReference()){
					// CONSTRUCT THE CONTAINER REFERENCE
					FevReferenceLocation location=new FevReferenceLocation(formIndex);
					FevDataContainerRef targetersBackwardRef=null;
					ArrayList<FevFieldPath>pathToThisForm=new ArrayList<FevFieldPath>();
					pathToThisForm.add(getFieldPath());					
					targetersBackwardRef=new FevDataContainerRef(dataContainerDestinedForFormList,pathToThisForm,null);
					
					// CONSTRUCT THE REFERENCE HOLDER							
					FevDataFormRefHolder holder=new FevDataFormRefHolder(targetersBackwardRef,referenceField.getFormTypeOfReferencedDataEntryForm(),referenceField.getCodeOfReferencedDataEntryForm(),location);
					backwardReferences.add(holder);
				}
			}
			else if (field.isCode()) {
				FevCode codeField=(FevCode)field;
				ArrayList<FevDataFormRefHolder> backReferencesFromThisField=null;
				try {
					// Code fields build their own holders for this field position.
					backReferencesFromThisField = codeField.getDataFormRefHolders(dataContainerDestinedForFormList, formIndex);
				} catch (FevReferenceException e) {
					Log.fatal("Reference Exception encountered during construction of backward references: %s",e);
				}
				
				backwardReferences.addAll(backReferencesFromThisField);
			}
			else if (field.isInstanceOfListField()) {
				FevListField listField=(FevListField)field;
				ArrayList<FevDataFormRefHolder> listFieldBackwardReferences= listField.collectBackwardReferences(formIndex,dataContainerDestinedForFormList);
				backwardReferences.addAll(listFieldBackwardReferences);
			}
			formIndex++;
		}
		// Now consider the attachments
		ArrayList<FevString> listNames = this.getAttachmentListNames(this.getDBState());
		for (FevString listName : listNames) {
			Log.logIfAttachDebugOn("Getting backward refs for attach list %s",listName);
			FevAttachments att = getAttachments(listName);
			if (att == null) continue;
			HashMap<FevString, ArrayList<FevFieldPath>> map = att.getFieldPathsByFormCode();
			Iterator<FevString> keyIt = map.keySet().iterator();
			while (keyIt.hasNext()) {
				FevString formCode = keyIt.next();
				ArrayList<FevFieldPath> targetSubFormPath = map.get(formCode);				
				FevReferenceLocation location=new FevReferenceLocation(listName);
				FevDataContainerRef targetersBackwardRef=new FevDataContainerRef(dataContainerDestinedForFormList
																				,new ArrayList<FevFieldPath>()	
																				,targetSubFormPath);
				// CONSTRUCT THE REFERENCE HOLDER							
				FevDataFormRefHolder holder=new FevDataFormRefHolder(targetersBackwardRef,
																	att.getTopLevelFormType() 																	
																	,formCode
																	,location);
				Log.logIfAttachDebugOn("Adding to backward refs: %s",holder);
				backwardReferences.add(holder);
			}
		}
		return backwardReferences;
		
	}
	
	
	
	/******************************************************************************
	 * isTransaction
	 * 
	 * @return -- true if a transaction
	 */
	public boolean isTransaction(){
		// Only kind 1 is a transaction and only kind 0 is an entity. Any other kind is neither.
		return masterForm.getMasterFormKind() == 1; // transaction form kind
	}
	
	/********************************************************************
	 * isEntity
	 * 
	 * @return -- true if an entity
	 */
	public boolean isEntity(){
		return masterForm.getMasterFormKind() == 0; // entity form kind
	}
	
	@Override
	public void writeSpecializedData(FevOutputStream out) throws FevStreamException {
		
		// The flags come before the base class data, and readSpecializedData reads them in the
		// same order.
		out.writeShort(flags);

		super.writeSpecializedData(out);
		
	}

	@Override
	public void readSpecializedData(FevInputStream in) throws FevStreamException {
		
		flags=in.readShort();
		
		super.readSpecializedData(in);
		
	}
	
	public static FevDataEntryTopForm constructFevDataEntryTopFormFromInputStream (FevInputStream in) throws FevStreamException{
		FevTyped ft=FevTyped.constructFevTypedFromStream(in);
		// The stream may hold any FevTyped, so any type other than a top form is logged as fatal.
		if (!(ft instanceof FevDataEntryTopForm) ) {
			Log.fatal("Expecting FevDataEntryTopForm. Found: %s",ft.getClass());
		}
		return (FevDataEntryTopForm)ft;
	}

	/**
	 * @return the flags
	 */
	public short getFlags() {
		return flags;
	}

	
	/**
	 * @param flags the flags to set
	 */
	public void setFlags(short flags) {
		this.flags = flags;
	}
	
		public boolean isPosted() {
			return FevFormFlags.isPosted(flags);
		}
	
		
		public void setPosted(boolean posted) {
			this.flags = FevFormFlags.setPosted(flags,posted);
		}
		

		public boolean isReactivation() {
			return FevFormFlags.isReactivation(flags);
		}
	
		public void setReactivation(boolean posted) {
			this.flags = FevFormFlags.setReactivation(flags,posted);
		}
		
		public boolean isAuxiliary(){
			return FevFormFlags.isAuxiliary(flags);
		}
		
		public void setAuxiliary(boolean posted) {
			this.flags = FevFormFlags.setAuxiliary(flags,posted);
		}

		public boolean isVoided() {
			return FevFormFlags.isVoided(flags);
		}
	
		
		public void setVoided(boolean voided) {
			this.flags = FevFormFlags.setVoided(flags,voided);
		}		
		public boolean isUnfinished() {
			return FevFormFlags.isUnfinished(flags);
		}		

		public void setUnfinished(boolean unfinished) {
			this.flags = FevFormFlags.setUnfinished(flags,unfinished);
		}
		
		public boolean isInactive() {
			return FevFormFlags.isInactive(flags);
		}
		
		public void setInactive(boolean inactive) {
			this.flags = FevFormFlags.setInactive(flags,inactive);
		}
		
		
		public void setConverted(boolean converted) {
			this.flags = FevFormFlags.setConverted(flags,converted);
		}
		
		public boolean isConverted() {
			return FevFormFlags.isConverted(flags);
		}
		

		public boolean isCopyOfPostedForm() {
			return FevFormFlags.isCopyOfPostedForm(flags);
		}
		
		
		public void setCopyOfPostedForm(boolean copyOfPostedForm) {
			this.flags = FevFormFlags.setCopyOfPostedForm(flags,copyOfPostedForm);
		}

		public boolean isNewForm() {
			return FevFormFlags.isNewForm(flags);
		}		
	
		public void setNewForm(boolean newForm) {
			this.flags = FevFormFlags.setNewForm(flags,newForm);
		}
		
		/**
		 * Unlike FevDataEntrySubForm.locked, this lock is kept in the flags, so it is persisted.
		 */
		public boolean isLocked() {
			return FevFormFlags.isLocked(flags);
		}		
	
		public void setLocked(boolean locked) {
			this.flags = FevFormFlags.setLocked(flags,locked);
		}
}
