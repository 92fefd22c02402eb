/*
 * Runs a given initializer as the thread's runnable and keeps a reference to it, so code holding
 * the thread can fetch that same initializer later.
 */
package com.lanrevel.database.central.threads;

import com.lanrevel.database.central.indelibase.FevIndeliBaseInitializer;

public class FevIndeliBaseInitializingCentralRequestHandlerThread extends FevCentralLocalSessionRequestHandlerThread {
  private FevIndeliBaseInitializer indeliBaseInitializer;

  public FevIndeliBaseInitializingCentralRequestHandlerThread(FevIndeliBaseInitializer indeliBaseInitializer) {
    super(indeliBaseInitializer);
    this.indeliBaseInitializer = indeliBaseInitializer;
  }

  public FevIndeliBaseInitializer getIndeliBaseInitializer() {
    return indeliBaseInitializer;
  }
}
