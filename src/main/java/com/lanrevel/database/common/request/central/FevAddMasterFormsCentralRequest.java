/*
 * Sends master forms to central to be added, and brings back the resulting version and, when it
 * applies, the default director group's on-login procedure. The list constructor expands each
 * master form into a list of its sub-master forms (excluding postings), followed by the form
 * itself. writeRequestData and readRequestData carry these nested lists as a count of lists, then
 * a count and the forms for each list. On central, a system transaction adds them under the write
 * side of the database-operation lock. writeReplyData and readReplyData carry the version and the
 * possibly-null statement back, where the getters expose them.
 */
package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.indelibase.FevIndeliSystemTransaction;
import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.director.FevDirectorInfo;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;

import java.util.ArrayList;

public class FevAddMasterFormsCentralRequest extends FevCentralRequest
   {
   // members
   private ArrayList<ArrayList<FevMasterForm>> masterFormLists;
   
   /**
    * Set on central by the system transaction and carried back in the reply; zero until then.
    */
   private long version;
   /**
    * Remains null unless the first master form can have a folder; the reply streams it with
    * methods that accept null.
    */
   private FevProcedureStatement onLoginProcedureStatement;
   
   // constructors
   public FevAddMasterFormsCentralRequest()
      {
      requestHandle = 5;
      }
   
   public FevAddMasterFormsCentralRequest(ArrayList<FevMasterForm> masterForms)
      {
      this();
      
      masterFormLists = new ArrayList<ArrayList<FevMasterForm>>();
      
      // for each master form, build a list of its sub-master forms
      // followed by the master form itself
      for( FevMasterForm masterForm : masterForms )
         {
         // A master form M with sub-master forms S1 and S2 yields the list S1, S2, M, so the
         // master form itself is always the last entry.
         ArrayList<FevMasterForm> masterFormArrayList = masterForm.getSubMasterFormsNotIncludingPostings();
         masterFormArrayList.add(masterForm);
         
         masterFormLists.add(masterFormArrayList);
         }  
      }

   public ArrayList<ArrayList<FevMasterForm>> getMasterFormLists()
      {
      return masterFormLists;
      }

   @Override
   protected void seizeDatabaseOperationsLock()
      {
      // Takes the write side of the shared database-operation lock, since this request adds master
      // forms.
      FevCommonMain.getFevCentralInstanceMainFromCurrentThread().getFevIndeliBase().getDatabaseOperationLock().seizeForWriting();
      }
   
   @Override
   protected void releaseDatabaseOperationsLock()
      {
      // Releases the write side taken by seizeDatabaseOperationsLock; the two must stay paired.
      FevCommonMain.getFevCentralInstanceMainFromCurrentThread().getFevIndeliBase().getDatabaseOperationLock().releaseFromWriting();
      }
   
   @Override
   public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession)
      {
      FevIndeliSystemTransaction systemTransaction = new FevIndeliSystemTransaction( centralInstanceSession );
      // Passes every list to the transaction at once and keeps the version it returns for the
      // reply.
      version = systemTransaction.addMasterForms(masterFormLists, centralInstanceSession);
      
      // if the first master form can have a folder, get back the default director group's on-login procedure statement
      FevMasterForm masterForm = masterFormLists.get(0).get(masterFormLists.get(0).size() - 1);
      
      // Because each list ends with its own master form, the last entry of the first list is the
      // first master form requested. This step needs at least one non-empty list.
      if( masterForm.canHaveFolder() )
         {
         // Fetches the default director group's form at the session's current database state and
         // takes its login procedure statement.
         FevTopLevelDataEntryForm directorGroupForm = centralInstanceSession.getTopLevelDataEntryForm(FevFormAndFieldCharacteristics.DIRECTOR_GROUP_FORM_TYPE,
                                                                  FevDirectorInfo.DEFAULT_DIRECTOR_GROUP_CODE,
                                                                  centralInstanceSession.getDBState());
         onLoginProcedureStatement = directorGroupForm.getDirectorGroupFormLoginProcedureField().getProcedureStatement();
         }
      
      return OK;
      }
   
   public long getVersion()
      {
      return version;
      }
   
   public FevProcedureStatement getOnLoginProcedureStatement()
      {
      return onLoginProcedureStatement;
      }
   
   @Override
   public void processReply(FevLocalSessionForCentralService localSession)
      {
      // method intentionally empty
      }

   @Override
   public String toString()
      {
      return "Add MasterForm Request";
      }

   @Override
   protected void writeRequestData(FevOutputStream out) throws FevStreamException
      {
      // Writes the number of lists first, then each list's size followed by its forms, which is
      // the layout readRequestData parses.
      out.writeInt(masterFormLists.size());
      for( ArrayList<FevMasterForm> masterFormList : masterFormLists )
         {
         out.writeInt(masterFormList.size());
         for( FevMasterForm masterForm : masterFormList )
            masterForm.write(out);
         }
      }

   @Override
   public void readRequestData(FevInputStream in) throws FevStreamException
      {
      masterFormLists = new ArrayList<ArrayList<FevMasterForm>>();
      
      int numberMasterFormLists = in.readInt();
      for( int masterFormListIndex = 0; masterFormListIndex < numberMasterFormLists; masterFormListIndex++ )
         {
         ArrayList<FevMasterForm> masterFormList = new ArrayList<FevMasterForm>();
         
         int numberMasterForms = in.readInt();
         for( int masterFormIndex = 0; masterFormIndex < numberMasterForms; masterFormIndex++ )
            {
            // A static factory rebuilds each form, preserving the order in which the forms were
            // written, so the last entry of each list is still its master form.
            FevMasterForm masterForm = FevMasterForm.constructMasterFormFromInputStream(in);
            masterFormList.add(masterForm);
            }
         
         masterFormLists.add(masterFormList);
         }
      }

   @Override
   protected void writeReplyData(FevOutputStream out) throws FevStreamException
      {
      // Version first, then the possibly-null statement; readReplyData reads them in the same
      // order.
      out.writeLong(version);
      out.writePossiblyNullProcedureStatement(onLoginProcedureStatement);
      }

   @Override
   protected void readReplyData(FevInputStream in) throws FevStreamException
      {
      version = in.readLong();
      onLoginProcedureStatement = in.readPossiblyNullProcedureStatement(null);
      }


   }
