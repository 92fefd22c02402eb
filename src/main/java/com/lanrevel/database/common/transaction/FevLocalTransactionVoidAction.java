/*
 * Voids one top-level form on central, named by its form type and code, and logs the void as a new
 * indeli record in the current transaction. Non-transaction forms from another period are left
 * alone. Transaction forms are first moved into the period encoded in their code, then flagged
 * voided, stored in the indeli base with their backward references, and described in the record.
 * Only the two identifying strings are streamed, so the action is rebuilt from those alone.
 */
package com.lanrevel.database.common.transaction;

import com.lanrevel.database.central.indelibase.FevIndeliRecord;
import com.lanrevel.database.central.indelibase.FevIndeliTransaction;
import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.fevatomic.fevcode.FevSequenceCode;
import com.lanrevel.fev.fevdataformref.FevDataFormRefHolder;
import com.lanrevel.fev.fevforms.FevDataContainer;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Date;

public class FevLocalTransactionVoidAction extends FevLocalTransactionAction
  {
   /**
    * Both fields are set by the public constructor or by read(); isDirectorFormTransaction
    * dereferences the type, so one of those must run first.
    */
   private  FevString formTypeOfVoidedForm;
   private  FevString formCodeOfVoidedForm;
   
   protected FevLocalTransactionVoidAction()
    {
     // The public constructor chains here, so actionHandle is 1 for every instance however it is
     // built.
     this.actionHandle = 1;
    }
  
   public FevLocalTransactionVoidAction(FevString formTypeOfFormToVoid,FevString formCodeOfFormToVoid)
    {
     this();
     this.formTypeOfVoidedForm = formTypeOfFormToVoid;
     this.formCodeOfVoidedForm = formCodeOfFormToVoid;
    }
   
   @Override
   public boolean isDirectorFormTransaction() {return formTypeOfVoidedForm.equals(FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE);}


   
      @Override
    public FevClientTransactionActionReply processActionOnCentral(FevCentralInstanceSession centralSession,FevIndeliTransaction indeliTransaction,FevDBState dbState) throws FevStreamException
        {
    	 
         FevTopLevelDataEntryForm topLevelFormToBeVoided =centralSession.getTopLevelDataEntryForm(this.formTypeOfVoidedForm,this.formCodeOfVoidedForm,dbState); 
  	     
       // Non-transaction forms are voided only when their stored period matches the current one;
       // e.g. a form stored in period 3 while the current period is 4 is only logged, yet the
       // reply below is still valid.
       if(topLevelFormToBeVoided.getDBState().getPeriodIndex()!=dbState.getPeriodIndex()&&!topLevelFormToBeVoided.isTransaction())
	     {
	      //a form can be voided only in the period in which it was created.
	      Log.info("(%s)Form NOT voided by Director %d as not in period: %s(%s) - current DBState: %s",centralSession.getFormeverAccountName(),centralSession.getDirectorNumber(),topLevelFormToBeVoided.getFormCode(),topLevelFormToBeVoided.getDBState(),dbState);
	     }
	    else
	     {
	      //A transaction form may need to be voided in its own transaction period. 
	      
	      FevDBState voidedFormDBState=dbState;
	      
	     
	    
	      // For a transaction form the record state uses the period parsed from its form code with
	      // the current DB version; e.g. code period 2 and current state (period 5, version 9)
	      // gives (2, 9), and a form stored in period 5 is also moved to (2, 9).
	      if (topLevelFormToBeVoided.isTransaction())
		{
		  int periodOfTransaction=FevSequenceCode.getPeriodIndexFromTransactionFormCode(topLevelFormToBeVoided.getFormCode());
		  voidedFormDBState=new FevDBState(periodOfTransaction,dbState.getDBVersion());
		  if(topLevelFormToBeVoided.getDBState().getPeriodIndex()!=periodOfTransaction)
		    {
		     //transaction forms must only be voided in their  period
		     Log.info("(%s)Transaction voided by Director %d. Form code %s but it is NOT in transaction period %d:  current DBState: %s",centralSession.getFormeverAccountName(),centralSession.getDirectorNumber(), topLevelFormToBeVoided.getFormCode(),periodOfTransaction,dbState);
		     
		     voidedFormDBState=topLevelFormToBeVoided.getDBState();
		     voidedFormDBState=new FevDBState(periodOfTransaction,dbState.getDBVersion());
		     topLevelFormToBeVoided.setDBState(voidedFormDBState);  //move the voided form into the transaction period
		     
		    }
		}
	      
	      topLevelFormToBeVoided.setVoided(true);
	      FevIndeliRecord indeliRecord=indeliTransaction.getIndeliPersistenceTransaction().getNewRecord();
	     
	      indeliRecord.setFormType(this.formTypeOfVoidedForm);
	      indeliRecord.setRecordCombinedState(voidedFormDBState.getCombinedState());
	      // The master form's combined state comes from its own DB state, untouched by any period
	      // change made above.
	      long masterFormState=topLevelFormToBeVoided.getMasterForm().getDBState().getCombinedState();
	      indeliRecord.setMasterFormCombinedState(masterFormState);
	      
	      // One container feeds both the indeli base and the record's data and flags, so both hold
	      // the same content of the now-voided form.
	      FevDataContainer dataContainerOfVoidedFormDestinedForFormList=topLevelFormToBeVoided.createDataContainer();
	      
	      indeliTransaction.getIndeliBase().addForm(dataContainerOfVoidedFormDestinedForFormList, indeliTransaction.getTransactionNodeElements());
	      
	 
	      indeliRecord.setFevFormCode(this.formCodeOfVoidedForm); 
	      indeliRecord.setFevData(dataContainerOfVoidedFormDestinedForFormList.getFevData());
	      indeliRecord.setFlags(dataContainerOfVoidedFormDestinedForFormList.getFlags());
	     
	     // Backward references are derived from the same container and registered through the
	     // indeli base of the current thread's central main, under the same transaction node
	     // elements as the form.
	     ArrayList<FevDataFormRefHolder> dataFormRefHolders=topLevelFormToBeVoided.getBackwardReferenceHolders(dataContainerOfVoidedFormDestinedForFormList);
	    
	     //set up the backward references of the voided form
	     for( FevDataFormRefHolder backRefHolder :dataFormRefHolders)
	        {
		 FevCommonMain.getFevCentralInstanceMainFromCurrentThread().getFevIndeliBase().addBackwardReference(backRefHolder, indeliTransaction.getTransactionNodeElements());
	        }
	      // Wall-clock milliseconds since the epoch; the author is the session's director number.
	      indeliRecord.setRecordDateTime(new Date().getTime());
	      indeliRecord.setRecordAuthor( centralSession.getDirectorNumber());
	      
	      Log.info("(%s)Form voided by Director %d: %s(%s)",centralSession.getFormeverAccountName(),centralSession.getDirectorNumber(),topLevelFormToBeVoided.getFormCode(),topLevelFormToBeVoided.getDBState());
	     }
	    
	     
             // The reply is valid on both branches, so a caller cannot tell from it whether the
             // form was actually voided.
             FevClientTransactionActionReply transactionActionReply=new FevClientTransactionActionReply();
	    
	     transactionActionReply.setValid(true);
           return transactionActionReply;

          }

    @Override
    public void writeData(FevOutputStream out) throws FevStreamException
     {
      // Markers 5110 and 5111 bracket the two strings; read() expects the same markers in the same
      // order, so both methods must change together.
      out.writeMarker((short) 5110);
      out.writeFevString(formTypeOfVoidedForm);
      out.writeFevString(formCodeOfVoidedForm);
      out.writeMarker((short) 5111);
     }
    
    @Override
    public void read(FevInputStream in) throws FevStreamException
     {
      in.readMarker((short) 5110);  
      formTypeOfVoidedForm=in.readFevString();
      formCodeOfVoidedForm=in.readFevString();
      in.readMarker((short) 5111);  
     }
 }
