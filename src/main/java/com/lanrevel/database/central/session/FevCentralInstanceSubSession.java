/*
 * Models a secondary session that is served by its own request handler thread and registered with
 * a primary session. The constructor links thread and session both ways, setPrimarySession adds
 * this session to the primary, and shutDownSession, under the main instance's session maintenance
 * lock, clears the database wait locks of the calling thread and removes the session from the
 * primary. It also keeps its own display list, a slot list of proxied form stacks and time zone
 * settings.
 */
package com.lanrevel.database.central.session;

import com.lanrevel.database.central.status.FevSubSessionStatus;
import com.lanrevel.database.central.threads.FevCentralRequestHandlerThread;
import com.lanrevel.fev.fevlist.FevFormStack;
import com.lanrevel.fevmain.FevCentralInstanceMain;

import java.util.ArrayList;

/**
 * A secondary session of a central instance. It is attached to a primary session and is served by
 * its own request handler thread.
 */
public class FevCentralInstanceSubSession extends FevCentralInstanceSession  {
   private FevCentralInstancePrimarySession primarySession = null;
   private ArrayList<FevFormStack> proxiedLists = new ArrayList<FevFormStack>();
   /**
    * Hides the base class field; the overrides below make both display list accessors use this
    * one.
    */
   private FevFormStack displayList;
   private int timeZoneOffset;
   private String timeZoneId;

   public FevCentralInstanceSubSession(FevCentralInstanceMain fevCentralInstanceMain, FevCentralRequestHandlerThread centralRequestHandlerThread) {
      // Type 11 differs from 12, so isCentralReportSubSession is false here unless overridden.
      super(11,fevCentralInstanceMain);
      this.setSessionedThread(centralRequestHandlerThread);
      centralRequestHandlerThread.setSession(this);
   }

   public FevSubSessionStatus getInstanceStatus() {
      return new FevSubSessionStatus(getSubSessionNumber(),getDescription());
   }
   public void setPrimarySession(FevCentralInstancePrimarySession primarySession) {
      this.primarySession = primarySession;
      this.primarySession.addSubSession(this);
   }
   @Override
   public void shutDownSession() {
      getFevCentralInstanceMain().getSessionMaintenanceLock().lock();
      try {
         if (getFevCentralInstanceMain() != null && getFevCentralInstanceMain().getFevIndeliBase() != null ) {
            getFevCentralInstanceMain().getFevIndeliBase().getDataBaseFevStringWaitLockManager().clearAllWaitLocksForThisThread();
         }
         FevCentralInstancePrimarySession primarySession = getPrimarySession();
         // Throws NullPointerException if setPrimarySession was never called; the lock is still
         // released by the finally block.
         primarySession.removeSubSession(this);
      } finally {
         getFevCentralInstanceMain().getSessionMaintenanceLock().unlock();
      }

   }
   @Override
   public FevCentralInstancePrimarySession getPrimarySession() {
      return primarySession;
   }
   /**
    * Reuses the first null slot, else appends: slots [A, null, C] give index 1 and [A, B] give
    * index 2.
    */
   public int assignListIndex(FevFormStack list) {
      int index;
      if (proxiedLists.size() != 0) {
         boolean found = false;
         for(index = 0; index < proxiedLists.size(); index++) {
            if (proxiedLists.get(index) == null) {
               found = true;
               proxiedLists.set(index,list);
               break;
            }
         }
         if (!found) {
            index = proxiedLists.size();
            proxiedLists.add(list);
         }
      } else {
         index = 0;
         proxiedLists.add(list);
      }
      return index;
   }
   @Override
   public FevFormStack getDisplayList() {
      return displayList;
   }
   @Override
   public void setDisplayList(FevFormStack displayList) {
      this.displayList = displayList;
   }
   public int getTimeZoneOffset() {
      return timeZoneOffset;
   }
   public void setTimeZoneOffset(int timeZoneOffset) {
      this.timeZoneOffset = timeZoneOffset;
   }
   public String getTimeZoneId() {
      return timeZoneId;
   }
   public void setTimeZoneId(String timeZoneId) {
      this.timeZoneId = timeZoneId;
   }
}
