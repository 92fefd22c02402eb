/*
 * A service thread that runs a local request socket handler, tagged with the
 * request-socket-handler type code and an empty name.
 */
package com.lanrevel.threads;

import com.lanrevel.tcpip.FevLocalRequestSocketHandler;

public class FevLocalRequestSocketHandlerThread extends FevServiceThread
  { public FevLocalRequestSocketHandlerThread(FevLocalRequestSocketHandler localRequestSocketHandler)
      { super(localRequestSocketHandler,FevServiceThread.SERVICE_THREAD_TYPE_REQUEST_SOCKET_HANDLER);
      }
  }
