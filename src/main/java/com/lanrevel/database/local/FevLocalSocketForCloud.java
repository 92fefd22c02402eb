/*
 * TCP connection from the local side to central, opened in the constructor from the central
 * location's address and port. A failed connect leaves isConnected false and puts a cannotConnect
 * director message in place of working streams. Regular traffic goes through a request socket
 * handler on its own thread, started by the first writeData, while writeUncontrolledData and
 * writeLong write straight to the output stream. closeConnection shuts the handler down before
 * closing the socket.
 */
package com.lanrevel.database.local;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localcloud.FevCentralLocationInfo;
import com.lanrevel.tcpip.FevInetAddress;
import com.lanrevel.tcpip.FevInetSocketAddress;
import com.lanrevel.tcpip.FevLocalRequestSocketHandler;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.threads.FevLocalRequestSocketHandlerThread;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class FevLocalSocketForCloud extends FevLocalSocket
  { private final static int IOBUFFER_SIZE=64000;
    /**
     * Applies only to establishing the connection; reads use sessionTimeout instead.
     */
    private final static int CONNECTION_TIMEOUT=10000; //connect timeout in milliseconds
  
    private FevInetAddress ina;
    private int port; 
   
    private Socket clientSocket;
  
  private FevInputStream in;
  private FevOutputStream out;
  
  
  private boolean connected=false;
  
  /**
   * Passed to setSoTimeout, where java.net.Socket treats zero as waiting indefinitely.
   */
  private int sessionTimeout=0;
  
  private FevLocalRequestSocketHandler localRequestSocketHandler;

  private boolean closed=false;
  
  
  public FevLocalSocketForCloud(FevCentralLocationInfo centralLocationInfo, int sessionTimeout)
    {
     this.ina=centralLocationInfo.getInetAddress();
     this.port=centralLocationInfo.getPort();
     this.sessionTimeout=sessionTimeout;
     connect();
    }
 
  
  /**
   * Any connect failure, timeout or otherwise, sets the cannot-connect message and returns with
   * connected still false.
   */
  private  void connect()
    {
     clientSocket= new Socket();
     FevInetSocketAddress  socketAddress= new FevInetSocketAddress(ina,port);
     try{clientSocket.connect(socketAddress.getRawInetSocketAddress(),CONNECTION_TIMEOUT);}
       catch(SocketTimeoutException socketTimeoutException) {setUpCannotConnectMessage();return;}
       catch(Exception e){  setUpCannotConnectMessage();return;}
         
      try
        { //read timeout while waiting for replies
         // A read waiting longer than sessionTimeout milliseconds fails with
         // SocketTimeoutException instead of blocking.
         clientSocket.setSoTimeout(sessionTimeout);
         OutputStream os = clientSocket.getOutputStream();
         out = FevOutputStream.getWrappedStream(os);
         out.setDestinationString(new FevString("<TO CENTRAL"));
         InputStream is = clientSocket.getInputStream();
         in = FevInputStream.getWrappedStream(is);
         in.setSourceString(new FevString("<FROM CENTRAL"));
        }
      catch(IOException e ){setUpCannotConnectMessage();return;}
      
       connected=true;
    }
  
  public boolean isConnected() {return connected;}
  
  /**
   * Hands the wrapped streams to the handler, which works on a separate thread from then on.
   */
  private void startSocketHandler()
    {
     localRequestSocketHandler= new FevLocalRequestSocketHandler(in,out);
     FevLocalRequestSocketHandlerThread localRequestSocketHandlerThread=
       new FevLocalRequestSocketHandlerThread(localRequestSocketHandler);
     localRequestSocketHandlerThread.start();
    }
  
  
  /**
   * The handler is created on the first write; readData dereferences it, so at least one writeData
   * must come first.
   */
  public void writeData(byte[] data)
    {
     if (localRequestSocketHandler==null)  startSocketHandler();
  
     localRequestSocketHandler.writeData(data);
    }
  
  /**
   * Bypasses the handler and writes directly to the output stream.
   */
  public void writeUncontrolledData(byte[] data)throws FevStreamException
    {
     out.writeSizedByteArray(data);  
    }
  
  public void writeLong(long longData) throws FevStreamException
    {  
     out.writeLong(longData);
    }
  
  public FevPair<Byte,byte[]> readData() throws InterruptedException
    {
     return localRequestSocketHandler.readData();
    }
  
  //Asks the handler to close the connection, waits for it, then closes the socket.
  public void closeConnection() 
   {
    // A second call only logs, so this method closes the handler and socket at most once.
    if(this.closed) Log.logIfAssignmentDebugOn("Connection close refused. Already closed.");
    else
     {
      if(localRequestSocketHandler!=null)
       {
        localRequestSocketHandler.closeConnection();
        localRequestSocketHandler.waitForConnectionClose();
       }
      this.close();
      this.closed=true;//guard against closing twice
     }
   }

  /**
   * Stops handler processing before closing the socket; an IOException on close is logged as
   * fatal.
   */
  public void close()
    {
     try
       {
    	if(localRequestSocketHandler!=null) localRequestSocketHandler.shutDownProcessing();
        clientSocket.close();
       } 
    catch(IOException e){Log.fatal("Exception closing local socket %s ",e);}  
    }
  
    
   
    //Message code;
   
    private final static String MESSAGE_SCRIPT="^layout:LocalConnectionMessages^" +
    		                    "^view:messages^" +
    		                   "^message:cannotConnect:"+
    		                    "I'm really sorry but we are unable \n"+
    		                    "to connect you to the Formever Cloud. \n"+
    		                    "This may be due to maintenance at your central office. \n"+
    		                    "Please try again after 15 minutes. \n"+
    		                    "If you cannot connect after repeated tries please  \n"+
    		                    "check your internet connection.  ^\n"+
    		                    "^/view^" +
    		                    "^/layout^";

    public static FevString getStaticMessageScript() {return new FevString(FevLocalSocketForCloud.MESSAGE_SCRIPT);}
    public static String getMessageLayoutID() {return "LocalConnectionMessages";}

  /**
   * Uses the cannotConnect key from this class's script under the LocalConnectionMessages layout.
   */
  private void setUpCannotConnectMessage() 
    { 
     directorErrorMessage= new FevEditingMessages(getMessageLayoutID(),"cannotConnect");   
    }
 }
