/*
 * A runnable for short-lived service threads: not mission critical, and every return code ends the
 * run loop after a single runService pass. Interrupted, exception and error outcomes are logged
 * with the thread's name, normal and EOF endings are silent, and an unknown code goes to
 * Log.fatal.
 */
package com.lanrevel.threads;

import com.lanrevel.util.Log;

public abstract class FevTransitoryServiceThreadRunnable extends FevServiceThreadRunnable
  { public boolean isMissionCritical()
      { return (false);
      }

    /**
     * keepOnTrucking starts true, but each case, default included, sets it to false.
     */
    protected boolean handleReturnCode(int returnCode,Throwable throwable)
      { boolean keepOnTrucking = true;

        switch (returnCode)
          { case RETURN_CODE_NORMAL:
              { keepOnTrucking = false;

                break;
              }

            case RETURN_CODE_INTERRUPTED:
              { Log.info("Transitory thread (%s) was interrupted.",new Object[] { getServiceThreadName() });

                keepOnTrucking = false;

                break;
              }

            case RETURN_CODE_EXCEPTION:
              { Log.info(throwable,"Transitory thread (%s) exited with an exception.",getServiceThreadName());

                keepOnTrucking = false;

                break;
              }

            case RETURN_CODE_ERROR:
              { Log.info(throwable,"Transitory thread (%s) exited with an error.",getServiceThreadName());

                keepOnTrucking = false;

                break;
              }

            case RETURN_CODE_EOF:
              { keepOnTrucking = false;

                break;
              }

            default:
              { Log.fatal("Unknown thread return code %d",returnCode);

                keepOnTrucking = false;
              }
          }

        return (keepOnTrucking);
      }

    /**
     * Uses "null thread" in log messages when no service thread is linked.
     */
    private String getServiceThreadName()
      { String serviceThreadName = "null thread";

        if (getServiceThread() != null)
          serviceThreadName = getServiceThread().getName();

        return (serviceThreadName);
      }
  }
