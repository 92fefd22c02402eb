/*
 * A service thread fixed to the client-discriminator type code, running the given runnable under
 * an empty name.
 */
package com.lanrevel.threads;

public class FevClientDiscriminatorServiceThread extends FevServiceThread
  { public FevClientDiscriminatorServiceThread(FevServiceThreadRunnable serviceThreadRunnable)
      { super(serviceThreadRunnable,FevServiceThread.SERVICE_THREAD_TYPE_CLIENT_DISCRIMINATOR);
      }
  }
