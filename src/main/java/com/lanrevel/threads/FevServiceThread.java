/*
 * Wraps a service runnable in a Thread that belongs to one shared thread group, links the runnable
 * back to its thread, and gives each thread a process-wide numeric ID. That ID alone defines
 * equality, hashing and the toString text, and together with the thread name and alive flag it
 * forms the status snapshot. A type code is recorded only by the constructor that takes one; the
 * named constructors leave it at zero.
 */
package com.lanrevel.threads;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class FevServiceThread extends Thread
  { private static final ThreadGroup serviceThreadGroup = new ThreadGroup("Service Thread Group");

    /**
     * incrementAndGet makes IDs start at 1 and stay distinct even for threads created
     * concurrently.
     */
    private static AtomicInteger serviceThreadIDGenerator = new AtomicInteger();

    protected static final long PAUSE_TIME_IN_MILLISECONDS = 5000;

    /**
     * Type codes run from 7000 to 7018 and are passed by subclasses to the type-taking
     * constructor.
     */
    public static final int SERVICE_THREAD_TYPE_REGISTRAR = 7000;
    public static final int SERVICE_THREAD_TYPE_HEARTBEAT = 7001;
    public static final int SERVICE_THREAD_TYPE_CLIENT_DISCRIMINATOR = 7002;
    public static final int SERVICE_THREAD_TYPE_SWARM_MESSAGE_LISTENER = 7003;
    public static final int SERVICE_THREAD_TYPE_ACCOUNT_SERVICES = 7004;
    public static final int SERVICE_THREAD_TYPE_UPDATE_PROCESSOR = 7005;
    public static final int SERVICE_THREAD_TYPE_WEBSITE_COMMUNICATION = 7006;
    public static final int SERVICE_THREAD_TYPE_BACKUP_SERVICES = 7007;
    public static final int SERVICE_THREAD_TYPE_RELAYER = 7008;
    public static final int SERVICE_THREAD_TYPE_REPAIR_SERVICE = 7009;
    public static final int SERVICE_THREAD_TYPE_BACKUP_HANDLER = 7010;
    public static final int SERVICE_THREAD_TYPE_HTTP_CONNECTION = 7011;
    public static final int SERVICE_THREAD_TYPE_MANAGEMENT_REQUEST = 7012;
    public static final int SERVICE_THREAD_TYPE_MAIL_SERVICE = 7013;
    public static final int SERVICE_THREAD_TYPE_CLIENT_LISTENER = 7014;
    public static final int SERVICE_THREAD_TYPE_SWARM_MESSAGE_HANDLER = 7015;
    public static final int SERVICE_THREAD_TYPE_UPDATE_MESSAGE_SENDER = 7016;
    public static final int SERVICE_THREAD_TYPE_REQUEST_SOCKET_HANDLER = 7017;
    public static final int SERVICE_THREAD_TYPE_BACKUP_INSTANCE = 7018;

    private String errorMessage;
    private boolean abnormalTermination = false;

    private int serviceThreadID;

    protected FevServiceThreadRunnable serviceThreadRunnable;   // Needed to call methods specific to the thread's runnable class.

    private int serviceThreadType;

    public FevServiceThread(FevServiceThreadRunnable serviceThreadRunnable,int threadType)
      { this(serviceThreadRunnable,"",0L);
        serviceThreadType = threadType;
      }

    public FevServiceThread(FevServiceThreadRunnable serviceThreadRunnable,String name)
      { this(serviceThreadRunnable,name,0L);
      }

    /**
     * A stack size of 0 lets the JVM use its default stack size.
     */
    public FevServiceThread(FevServiceThreadRunnable serviceThreadRunnable,String name,long stackSize)
      { super(serviceThreadGroup,serviceThreadRunnable,name,stackSize);

        this.serviceThreadRunnable = serviceThreadRunnable;

        // The runnable's toString and log messages read this link; it is set here, before start
        // can be called.
        serviceThreadRunnable.setServiceThread(this);

        serviceThreadID = serviceThreadIDGenerator.incrementAndGet();
      }

    public boolean isMissionCritical()
      { return (serviceThreadRunnable.isMissionCritical());
      }

    public int getServiceThreadID()
      { return (serviceThreadID);
      }

    public FevServiceThreadStatus getStatus()
      { return (new FevServiceThreadStatus(getName(),getServiceThreadID(),isAlive()));
      }

    /**
     * Two threads are equal when their IDs match, consistent with hashCode, which returns that ID.
     */
    public boolean equals(Object o)
      { if (!(o instanceof FevServiceThread))
          return (false);

        FevServiceThread comparisonServiceThread = (FevServiceThread) o;

        return (comparisonServiceThread.serviceThreadID == serviceThreadID);
      }

    public int hashCode()
      { return (serviceThreadID);
      }

    public String toString()
      { return (String.format("Service Thread %d",serviceThreadID));
      }
  }
