/*
 * Connects the local client and a private server inside one process through two java.io pipes
 * instead of a network connection. The sender pair belongs to the local client and the receiver
 * pair to the server side. The socket registers itself on the local main's private-server
 * communications pipe as soon as all four streams are wrapped.
 */
package com.lanrevel.database.local;

import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class FevLocalSocketForPrivateServer extends FevLocalSocket
  {
   //This has senderIn/senderOut ; receiverIn/receiverOut
   //These provide piped I/O streams between the local sender and the receiver.
  
   
    private FevInputStream senderIn; 
    private FevOutputStream senderOut;
    
    private FevInputStream receiverIn; 
    private FevOutputStream receiverOut;
   
  private boolean connected=false;
    
  public FevLocalSocketForPrivateServer()
    {
  
     connect();
    }
  
  
  /**
   * Two one-way pipes: bytes written to senderOut arrive at receiverIn, and bytes written to
   * receiverOut arrive at senderIn. java.io piped streams are meant to be written and read from
   * different threads.
   */
  private  void connect()
    {
    PipedInputStream  senderInLocal = null;	
    PipedOutputStream senderOutLocal = null;	
    PipedInputStream  receiverInLocal = null;	
    PipedOutputStream receiverOutLocal = null;	
    
    
      try
    	{
    	  senderOutLocal= new PipedOutputStream();  //Sender: sends from Local
    	  receiverInLocal=new PipedInputStream(senderOutLocal);  //Receiver: reads what the local sender writes
    	  
    	  receiverOutLocal= new PipedOutputStream();  //Receiver: replies to Local
    	  senderInLocal=new PipedInputStream(receiverOutLocal);
  
    	} 
      catch (IOException e){Log.fatal("Exception not handled "+e);}
   	    
  
   //Used by local client:
   senderIn=FevInputStream.getWrappedStream(senderInLocal);
   // senderIn carries the receiver's replies, so it is labelled as coming from central.
   senderIn.setSourceString(new FevString("<FROM CENTRAL"));
  
   senderOut=FevOutputStream.getWrappedStream(senderOutLocal);
   senderOut.setDestinationString(new FevString(">TO CENTRAL"));
 
   receiverIn=FevInputStream.getWrappedStream(receiverInLocal);
   receiverIn.setSourceString(new FevString("<FROM LOCAL"));
   
   receiverOut = FevOutputStream.getWrappedStream(receiverOutLocal);  
   receiverOut.setDestinationString(new FevString(">TO LOCAL"));
    
  // Registered only after all four streams are wrapped, so whatever takes it from the pipe finds
  // them ready.
  FevLocalMain.getLocalMain().getPrivateServerCommunicationsPipe().put(this);
   connected=true;
    }
 
  public boolean isConnected() {return connected;}
   
  public FevOutputStream getSenderOut() {return senderOut;}
  public FevInputStream getSenderIn() {return senderIn;}
  
  public FevInputStream getReceiverIn() {return receiverIn;} 
  public FevOutputStream getReceiverOut() {return receiverOut;} 


  /**
   * Does nothing; the pipes stay open.
   */
  public void close(){}
  
 
  //Message code;
   
    private final static String MESSAGE_SCRIPT="^layout:LocalConnectionMessages^" +
    		                    "^view:messages^" +
    		                   "^message:cannotConnect:"+
    		                    "I'm really sorry but we are unable \n"+
    		                    "to connect you to the Formever Cloud. \n"+
    		                    "Please contact your System \n"+
    		                    "Administrator to help you \n"+
    		                    "resolve this problem."+
    		                    "^^/view^" +
    		                    "^/layout^";

    public static FevString getStaticMessageScript() {return new FevString(FevLocalSocketForPrivateServer.MESSAGE_SCRIPT);}
    public static String getMessageLayoutID() {return "LocalConnectionMessages";}

  /**
   * Fills the director message with cannotConnect from the LocalConnectionMessages layout, the
   * same layout ID the cloud socket uses with different text.
   */
  private void setUpCannotConnectMessage() 
    { 
     directorErrorMessage= new FevEditingMessages(getMessageLayoutID(),"cannotConnect");   
    }
 }
