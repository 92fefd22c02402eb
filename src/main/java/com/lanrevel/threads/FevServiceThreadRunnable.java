/*
 * Base for the work a service thread runs: run calls runService in a loop, turns its result or
 * whatever it throws into one of five return codes, logs unexpected failures, and asks
 * handleReturnCode whether to run again. Subclasses supply runService, handleReturnCode and
 * isMissionCritical. The owning FevServiceThread, when there is one, is stored through
 * setServiceThread and used for names in log messages and toString.
 */
package com.lanrevel.threads;

import com.lanrevel.localcloud.localmanagement.FevLocalManagementProcess;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.FevErrorException;
import com.lanrevel.util.Log;

public abstract class FevServiceThreadRunnable extends FevObject implements Runnable
  { public static final int RETURN_CODE_NORMAL = 0;
    public static final int RETURN_CODE_INTERRUPTED = 1;
    public static final int RETURN_CODE_EXCEPTION = 2;
    public static final int RETURN_CODE_ERROR = 3;
    public static final int RETURN_CODE_EOF = 4;

    /**
     * Stays null when the runnable is started without a FevServiceThread wrapper.
     */
    private FevServiceThread serviceThread;

    public FevServiceThread getServiceThread()
      { return (serviceThread);
      }

    public void setServiceThread(FevServiceThread serviceThread)
      { this.serviceThread = serviceThread;
      }

    public abstract boolean isMissionCritical();

    public void run()
      { boolean keepOnTrucking;

        /*-----------------------------------------------------------------------------------------------*/
        /* Catch any runtime exceptions, errors, etc. so that the rest of Fev stays intact.              */
        /*-----------------------------------------------------------------------------------------------*/

        do
          { int returnCode;
            // Only the Exception and Error branches set this; normal, interrupted and
            // FevErrorException outcomes pass null to handleReturnCode.
            Throwable throwable = null;

            // runService returns true for a normal finish and false for an interrupted one.
            try
              { boolean normalTermination = runService();

                if (normalTermination)
                  returnCode = RETURN_CODE_NORMAL;
                  else
                  returnCode = RETURN_CODE_INTERRUPTED;
              }
            catch (FevErrorException errorException)
              { if (errorException.isEOF())
                  returnCode = RETURN_CODE_EOF;
                  else
                  returnCode = RETURN_CODE_ERROR;
              }
            catch (Exception e)
              { returnCode = RETURN_CODE_EXCEPTION;
                throwable = e;

                if (getServiceThread() == null)
                  { /*---------------------------------------------------------------------------------------*/
                    /* Some service thread runnables are treated more like normal Java threads in that       */
                    /* you just new them and start them. In those circumstances, you don't necessarily have */
                    /* the service thread that the normal service thread factory would provide.             */
                    /*---------------------------------------------------------------------------------------*/

                    if (this instanceof FevLocalManagementProcess)
                      Log.infoBad("Exception thrown in Local Management Process: %s",e);
                      else
                      Log.infoBad("Exception (%s) thrown in: %s",e,this);
                  }
                  else
                  Log.infoBad("Exception (%s) thrown in thread %s.",e,getServiceThread().getName());
              }
            catch (OutOfMemoryError e)
              { returnCode = RETURN_CODE_ERROR;
                throwable = e;

                System.gc();

                Log.infoBad("Out of memory error thrown");
              }
            catch (StackOverflowError e)
              { returnCode = RETURN_CODE_ERROR;
                throwable = e;

                // The Error branches fall back to this runnable's toString when no service thread
                // is linked, which yields "NULL Service Thread".
                Log.infoBad("Stack overflow in thread %s",getServiceThread() == null ? toString() : getServiceThread().getName());
              }
            catch (Error e)
              { returnCode = RETURN_CODE_ERROR;
                // Reached only for errors other than out-of-memory and stack overflow, which the
                // earlier catches take first.
                throwable = e;

                Log.infoBad("ERROR (%s) thrown in thread %s.",e,getServiceThread() == null ? toString() : getServiceThread().getName());
              }

            // A true result repeats runService in a fresh iteration with a new return code and
            // throwable; false ends run and so the thread.
            keepOnTrucking = handleReturnCode(returnCode,throwable);
          }
        while (keepOnTrucking);
      }

    /**
     * runService does the work of one pass; handleReturnCode sees its outcome and decides whether
     * another pass follows.
     */
    protected abstract boolean runService();
    protected abstract boolean handleReturnCode(int returnCode,Throwable throwable);

    /**
     * Otherwise names the linked service thread as "Service Thread" followed by its ID.
     */
    public String toString()
      { if (getServiceThread() == null)
          return ("NULL Service Thread");

        return (getServiceThread().toString());
      }
  }
