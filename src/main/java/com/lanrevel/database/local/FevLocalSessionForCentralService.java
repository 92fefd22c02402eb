/*
 * Client-side session through which a local thread talks to central over the local multiplexor's
 * cloud channel socket. setUpStreams must run first to fetch that socket. Requests then go out and
 * come back either in two steps (sendRequestToCloud, processReply) or in one call, while local
 * requests run directly against this session. DB state combines the local main's current period
 * with the DB version held by the assigned local thread.
 */
package com.lanrevel.database.local;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.FevInstanceSession;
import com.lanrevel.database.common.FevVersionedThread;
import com.lanrevel.database.common.director.FevDirectorInfo;
import com.lanrevel.database.common.request.central.FevCentralRequest;
import com.lanrevel.database.common.request.central.FevOpenSessionCentralRequest;
import com.lanrevel.database.common.request.local.FevLocalRequest;
import com.lanrevel.database.local.assignment.FevAssignment;
import com.lanrevel.database.local.localthread.FevLocalThread;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.tcpip.mulitplexor.FevLocalChannelSocketForCloud;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import javax.swing.SwingUtilities;

public class FevLocalSessionForCentralService extends FevInstanceSession
 {
  
  /**
   * Set by callers through setConnected and cleared by disconnect; nothing here sets it true on
   * its own.
   */
  private boolean connected=false;  //whether we got a connection.
  private FevLocalThread localThread;
  private FevLocalChannelSocketForCloud localChannelSocketForCloud;
  private FevAssignment assignment;
  
  public FevLocalSessionForCentralService(short subSessionNumber)
    {
     super(2);
     this.setSubSessionNumber(subSessionNumber);
    }
    
   @Override
   public String toString()
     {
      return String.format("Local Session For Central Service. Subsession: %d",this.getSubSessionNumber());
     }

   public FevAssignment getAssignment()
     {
      return assignment;
     }

   public void setAssignment(FevAssignment assignment)
     {
      this.assignment = assignment;
     }

  
   /**
    * The version goes to a different store depending on the caller: the local main's slot on the
    * Swing event dispatch thread, otherwise the current versioned thread.
    */
   public void setDBVersion(long  dbVersion)
    {
     
     if (SwingUtilities.isEventDispatchThread())
      {
       //AWT event dispatch thread keeps its version in the local main.
	 FevLocalMain.getLocalMain().setAwtEventThreadDBVersion(dbVersion);
      }
     else //versioned thread
      {
	this.getDBVersionedThread().setDBVersion(dbVersion);
      }
    }
  
  
  
   /**
    * Casts the current thread; if Log.fatal returns for a non-versioned thread, the cast throws
    * ClassCastException.
    */
   public FevVersionedThread getDBVersionedThread()
     {
      Thread currentThread=Thread.currentThread();
      if (!(currentThread instanceof FevVersionedThread))
	{
	 Log.fatal("Client session should only run in a versioned thread");
	}
  
      return (FevVersionedThread)currentThread;
     }
  
      
   /**
    * Director details come from the local main, not from this session, so every session in the
    * process shares them.
    */
   public FevDirectorInfo getDirectorInfo() {return  FevLocalMain.getLocalMain().getDirectorInfo();}
   public int getDirectorNumber() {return getDirectorInfo().getDirectorNumber();}
   public FevString  getDirectorName() {return getDirectorInfo().getDirectorName();}
     
   public void setConnected(boolean toggle) {this.connected=toggle;}
   public boolean isConnected() {return connected;}
  
  
   public FevLocalThread getClientThread() {return localThread;}
  
   public void setClientThread(FevLocalThread localThread) 
     {this.localThread=localThread;}
   
  
   public FevEditingMessages getDirectorErrorMessage()
     {
      return localChannelSocketForCloud.getDirectorErrorMessage();
     }
   public FevEditingMessages getTechnicalErrorMessage()
     {
      return localChannelSocketForCloud.getTechnicalErrorMessage();
     }
   
  
   /**
    * Request, reply, disconnect and error-message methods all dereference the socket fetched here,
    * so this must run before any of them.
    */
   public void setUpStreams()
     {
      if (!FevMain.getFevMain().isLocalExecution()) Log.fatal("Must be in local execution mode to set up streams for a local session");
      
      localChannelSocketForCloud=FevLocalMain.getLocalMain().getLocalMultiplexor().getLocalChannelSocketForCloud();
     }
  
   /**
    * Needs the client thread set, since both its name and its DB version (through
    * getDBStateForOpenRequest) are read from it.
    */
   public FevOpenSessionCentralRequest getOpenSessionRequest()
     {
      FevString threadName=new FevString(this.getClientThread().getName());
      return new FevOpenSessionCentralRequest(FevLocalMain.getLocalMain().getDirectorInfo().getDirectorNumber(),getSubSessionNumber(),this.getSessionType(),this.getDescription(),getDBStateForOpenRequest().getPeriodIndex(),threadName);
     
     }
   
  
   public void sendRequestToCloud(FevAssignment assistant,FevCentralRequest request)
    {
     //send over socket to cloud
     request.sendRequestToCloud(this.localChannelSocketForCloud,assistant);
    }
   
   public void processReply(FevAssignment assistant,FevCentralRequest request)throws FevStreamException
    {
     //read reply from socket from cloud
     request.processCloudServerReply(this.localChannelSocketForCloud,assistant,false);
    }

  
   /**
    * The socket is disconnected only when the assignment runs on central, but the connected flag
    * is cleared in every case.
    */
   public void disconnect(FevAssignment assistant)
      {
       if(assistant.isPerformOnFormeverCentral())localChannelSocketForCloud.disconnectClientFromSocket();
       this.connected=false;
      }
  
     
   public void processRequestOnFormeverCentralAndProcessReply(FevCentralRequest request,FevAssignment assistant)
     {
       request.sendRequestToCloudAndProcessReply(this.localChannelSocketForCloud,assistant);
     }
     
  

   public void processRequestOnClient(FevLocalRequest localRequest,FevAssignment assistant)
     {
      localRequest.processLocalRequest(this,assistant);
     }
   
  @Override
  public FevDBState getDBState()
    {
     // Unlike getDBStateForOpenRequest, this refuses an unset version; the period is read fresh
     // from the local main on each call.
     if (this.getDBVersion()==FevDBState.UNSET_DBVERSION)  Log.fatal("The version of this session has not been set by the central.");
     
     int periodIndex=FevLocalMain.getLocalMain().getCurrentPeriodIndex();
     long dbVersion=this.getDBVersion();
     return  new FevDBState(periodIndex,dbVersion);
    }
   /**
    * Read from the assigned local thread, whereas setDBVersion writes to whichever thread is
    * calling.
    */
   public long getDBVersion()
     {
      return localThread.getDBVersion();
     }
   public FevDBState getDBStateForOpenRequest()
   {
    return  new FevDBState(FevLocalMain.getLocalMain().getCurrentPeriodIndex(),getDBVersion());
   }
  
  /**
   * A new context is built on each call; the session keeps none.
   */
  public FevExecutionContext getExecutionContext()
    {
     return new FevExecutionContext();
    }

   
 }
