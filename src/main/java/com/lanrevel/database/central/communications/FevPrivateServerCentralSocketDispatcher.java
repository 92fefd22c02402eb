package com.lanrevel.database.central.communications;

import com.lanrevel.database.local.FevLocalSocketForPrivateServer;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.object.FevObject;
import com.lanrevel.tcpip.FevCloudClientRequestDiscriminator;
import com.lanrevel.tcpip.FevCloudReplySocket;

/**
 * Runs forever, turning each local socket taken from the private server communications pipe into a
 * reply socket for the request discriminator.
 */
public class FevPrivateServerCentralSocketDispatcher extends FevObject implements Runnable {


  @Override
  public void run() {

    FevLocalSocketForPrivateServer localSocket = null;

    // Go forever
    while (true) {
      try {
        localSocket = FevLocalMain.getLocalMain()
          .getPrivateServerCommunicationsPipe().get();
      } catch (InterruptedException ie) {
        // An interrupt does not end the loop. It goes back to waiting for the next socket.
        continue;
      } // try/catch

      FevCloudReplySocket cloudReplySocket =
        new FevCloudReplySocket(localSocket.getReceiverIn(),
          localSocket.getReceiverOut());

      // Hand the reply socket to the request discriminator, on this thread: a pipe's writer fails
      // ("Read end dead") once the last thread that read the pipe has ended.
      new FevCloudClientRequestDiscriminator(cloudReplySocket).runService();
    } //while true

  } // public void run()

} // class FevPrivateServerCentralSocketDispatcher
