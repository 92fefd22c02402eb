package com.lanrevel.database.central.indelibase;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.transaction.FevClientTransactionActionReply;
import com.lanrevel.database.common.transaction.FevLocalTransaction;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.util.FevErrorException;
import com.lanrevel.util.Log;

/**
 * Class for doing data form transactions.
 */
public class FevIndeliDataTransaction extends FevIndeliTransaction {

  /**
   * Create a Formever Indeli Transaction from a Formever Central Local Transaction request.
   *
   * @param centralInstanceSession the authority session
   */
  public FevIndeliDataTransaction(FevCentralInstanceSession centralInstanceSession) {

    // Call the super class construct
    super(centralInstanceSession);

    // Guide it to the necessary store
    indeliPersistenceTransaction = indeliBase.getDataDBIndeliPersistenceTransaction();

  } // constructor

  /**
   * Process the client's local transaction.
   *
   * @param centralInstanceSession the authority session
   * @param localTransaction       the local transaction
   * @return the fev client transaction action replies, if any (otherwise this is an error)
   */
  public FevClientTransactionActionReply[] processClientTransaction(
      FevCentralInstanceSession centralInstanceSession, FevLocalTransaction localTransaction) {

    boolean normalTermination = true;
    Throwable problem = null;
    FevClientTransactionActionReply[] replies = null;

    // begin sits outside the try, so only failures after it reach the rollback in finally.
    begin();
    try {
      replies = localTransaction.processOnFormeverCentral(
          centralInstanceSession, this);

      // One invalid reply rolls back the whole transaction. An empty reply array counts as success
      // and commits.
      for (FevClientTransactionActionReply reply : replies) {
        if (!reply.isValid()) {
          normalTermination = false;
          break;
        } // if
      } // for

    } catch (Error e) {
      normalTermination = false;
      problem = e;
    } catch (Exception e) {
      problem = e;
      normalTermination = false;
    } finally {
      if (normalTermination) {
        commit();
      } else {
        // The fallback names keep the log line readable when the session or its account name is
        // missing.
        FevAccountName accountName = new FevAccountName("Unset Account");
        if (centralInstanceSession != null) {
          accountName = centralInstanceSession.getFormeverAccountName();
          if (accountName == null) accountName = new FevAccountName("<Null account name in central instance session>");
        } //if
        Log.info("Account: %s Transaction rolled back: %s", accountName, problem);
        rollBack();
        // Existing replies are returned even though the transaction was rolled back;
        // without replies the failure is raised as an exception.
        if (replies != null) {
          Log.info("Account:%s Replies exist for abnormal termination of transaction.", accountName);
        } else {
          Log.infoBad("Account:%s Problem in writing a data form to the Indelibase. %s", accountName, problem);
          // Reached when processOnFormeverCentral threw or returned null. Thrown from finally,
          // this is the exception the caller sees.
          throw new FevErrorException("Problem writing data form to the Indelibase");
        }//if
      } // if / else
    } // try / catch / finally

    return replies;
  } // processClientTransaction

} // class FevIndeliDataTransaction
