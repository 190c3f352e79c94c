package au.com.velvaza.ecssdk.thread;

import au.com.velvaza.ecssdk.resource.Resources;

/**
 * Provides additional thread functionality.  In particular, enablement of
 * code that facilitates thread cancellation, controlled sleep and wakeup
 * functions, and control of properties encapsulating the thread's current
 * operational state and status.
 */
public abstract class EnhancedThread extends Thread
{
//  Private class data
  private static boolean initialized = false;
  private static String finishedStatus;
  private static String notStartedStatus;
  private static String runningStatus;
  private static String sleepingStatus;
  
  /**
   * The default is true, so stopThread ends a thread that never declared otherwise.
   */
  private boolean safeToStop = true;
  private boolean started = false;
  private String threadStatus;
  private UncontrolledExceptionHandler uncontrolledExceptionHandler;
  private Runnable target;

//  ----------------------------------------------------------------------------
//  Returns the uncontrolled-exception handler for this thread.
//  ----------------------------------------------------------------------------
  public UncontrolledExceptionHandler getUncontrolledExceptionHandler()
  {
    return uncontrolledExceptionHandler;
  }
  
//  ----------------------------------------------------------------------------
//  Returns a boolean value that indicates whether this instance of
//  EnhancedThread is safe to stop.
//  ----------------------------------------------------------------------------
  public synchronized boolean isSafeToStop()
  {
    return safeToStop;
  }
  
//  ----------------------------------------------------------------------------
//  Returns the current status of the routine in execution.  See
//  setThreadStatus(String, String[]) for additional information.
//  ----------------------------------------------------------------------------
  public String getThreadStatus()
  {
    return threadStatus;
  }
  
//  ----------------------------------------------------------------------------
//  Sets the current status of the routine in execution.  See
//  setThreadStatus(String, String[]) for additional information.
//  ----------------------------------------------------------------------------
  public void setThreadStatus(String status)
  {
    // The cast selects the String[] overload. A null args array is passed to Resources.get.
    setThreadStatus(status, (String[])null);
  }
  
//  ----------------------------------------------------------------------------
//  Sets the current status of the routine in execution.  See
//  setThreadStatus(String, String[]) for additional information.
//  ----------------------------------------------------------------------------
  public void setThreadStatus(String status, String arg0)
  {
    setThreadStatus(status, new String[] {arg0});
  }
  
//  ----------------------------------------------------------------------------
//  Sets the current status of the routine in execution.  See
//  setThreadStatus(String, String[]) for additional information.
//  ----------------------------------------------------------------------------
  public void setThreadStatus(String status, String arg0, String arg1)
  {
    setThreadStatus(status, new String[] {arg0, arg1});
  }
  
//  ----------------------------------------------------------------------------
//  Sets the current status of the routine in execution.  If the status begins
//  with a '!' character, then the remainder of the string is resolved as a
//  resource key, using 'args' as its arguments.
//  ----------------------------------------------------------------------------
  public void setThreadStatus(String status, String[] args)
  {
    // A "!KEY" status is looked up as KEY with args. A lone "!" is kept as it is. A null status
    // throws NullPointerException.
    if ((status.length() > 1) && (status.charAt(0) == '!'))
      status = Resources.get(status.substring(1), args);
    
    // This field is not synchronized and may be written by any thread.
    threadStatus = status;
  }
  
//  ----------------------------------------------------------------------------
//  Sets the uncontrolled-exception handler for this thread.
//  ----------------------------------------------------------------------------
  public void setUncontrolledExceptionHandler(UncontrolledExceptionHandler handler)
  {
    uncontrolledExceptionHandler = handler;
  }
  
//  ----------------------------------------------------------------------------
//  Wakes a thread that is snoozing on this instance.
//  ----------------------------------------------------------------------------
  public synchronized void wakeup()
  {
    // This wakes one thread waiting on this instance's monitor. A wakeup with no waiter is not
    // remembered, so a snooze that starts afterwards still waits.
    notify();
  }
  
//  ----------------------------------------------------------------------------
//  Terminates execution of this thread.  If isSafeToStop() returns false, then
//  this method will return false without taking any action.
//  ----------------------------------------------------------------------------
  public boolean stopThread()
  {
    // ThreadDeath is rethrown so a thread stopping itself still unwinds. Any other Throwable from
    // stop() is swallowed, and true is returned.
    if (isSafeToStop())
      try
      {
        stop();
      }
      catch (ThreadDeath te)
      {
        throw te;
      }
      catch (Throwable t)
      {
      }
    else
      return false;
    
    return true;
  }
  
//  ----------------------------------------------------------------------------
//  Used to indicate if this thread is safe to stop.  Declares that the code
//  currently executing is safe to stop, or not safe to stop.
//  ----------------------------------------------------------------------------
  public void setSafeToStop(boolean safeToStop)
  {
    // This is unsynchronized, while isSafeToStop is synchronized. The monitor acquire in
    // isSafeToStop makes this write visible to a stopping thread.
    this.safeToStop = safeToStop;
  }
  
//  ----------------------------------------------------------------------------
//  Causes a thread to sleep.  The thread will remain asleep until it is woken
//  (by another thread).
//  ----------------------------------------------------------------------------
  public synchronized void snooze()
  {
    String tempThreadStatus;
    
    // The status shows sleeping only while waiting, then goes back to the caller's status.
    tempThreadStatus = threadStatus;
    try
    {
      threadStatus = sleepingStatus;
      // wait releases this monitor so wakeup() can take it. An interrupt or a spurious wake ends
      // the snooze early.
      wait();
      threadStatus = tempThreadStatus;
    }
    catch (InterruptedException ie)
    {
      threadStatus = tempThreadStatus;
    }
  }
  
//  ----------------------------------------------------------------------------
//  Instantiation helper method.
//  ----------------------------------------------------------------------------
  private final void instantiationHelper(Runnable target, UncontrolledExceptionHandler handler)
  {
    // The target is kept here, not handed to Thread, so the final run() can dispatch it and catch
    // its exceptions.
    this.target = target;
    
    // With no handler given, the new thread takes the handler of the thread creating it. It takes
    // it only when the creator is an EnhancedThread or a StableThread; otherwise it stays null.
    if (handler == null)
    {
      Thread currentThread;
      
      currentThread = currentThread();
      
      if (currentThread instanceof EnhancedThread)
        uncontrolledExceptionHandler = ((EnhancedThread)currentThread).getUncontrolledExceptionHandler();
      else if (currentThread instanceof StableThread)
        uncontrolledExceptionHandler = ((StableThread)currentThread).getUncontrolledExceptionHandler();
    }
    else
      uncontrolledExceptionHandler = handler;
    
    // The status strings are static. They are resolved once, on the first construction of any
    // instance, and shared by all instances.
    if (!initialized)
    {
      finishedStatus = Resources.get("ECSSDK_THREAD_STATE_FINISHED");
      notStartedStatus = Resources.get("ECSSDK_THREAD_STATE_NOT_STARTED");
      runningStatus = Resources.get("ECSSDK_THREAD_STATE_RUNNING");
      sleepingStatus = Resources.get("ECSSDK_THREAD_STATE_SLEEPING");
      initialized = true;
    }
    
    threadStatus = notStartedStatus;
  }
    
//  ----------------------------------------------------------------------------
//  Causes a thread to sleep.  The thread will be woken when either
//  milliseconds time elapses or another thread wakes it.
//  ----------------------------------------------------------------------------
  public synchronized void snooze(long milliseconds)
  {
    // Zero or a negative value returns at once. wait(0) would wait with no limit.
    if (milliseconds > 0)
    {
      String tempThreadStatus;
      
      tempThreadStatus = threadStatus;
      try
      {
        threadStatus = sleepingStatus;
        wait(milliseconds);
        threadStatus = tempThreadStatus;
      }
      catch (InterruptedException ie)
      {
        threadStatus = tempThreadStatus;
      }
    }
  }

//  ----------------------------------------------------------------------------
//  Sets the thread status of the current thread to 'status'.  If the current
//  thread is not an EnhancedThread instance, then this method does nothing.
//  See also the setThreadStatus() instance method.
//  ----------------------------------------------------------------------------
  public static void setCurrentThreadStatus(String status)
  {
    Thread currentThread;
    
    currentThread = Thread.currentThread();
    
    // Other thread types are left alone, so this is safe to call from any thread.
    if (currentThread instanceof EnhancedThread)
      ((EnhancedThread)currentThread).setThreadStatus(status);
  }
  
//  ----------------------------------------------------------------------------
//  Code to actually run when this thread is started.
//  ----------------------------------------------------------------------------
  public void runThread()
  {
  }
  
//  ----------------------------------------------------------------------------
//  Creates an instance of this class.
//  ----------------------------------------------------------------------------
  public EnhancedThread()
  {
    
    // The Runnable passed to Thread is null, because run() is final and dispatches target itself.
    super(Thread.currentThread().getThreadGroup(), (Runnable)null);
    instantiationHelper((Runnable)null, (UncontrolledExceptionHandler)null);
  }

  public EnhancedThread(Runnable target)
  {
    super(Thread.currentThread().getThreadGroup(), (Runnable)null);
    instantiationHelper(target, (UncontrolledExceptionHandler)null);
  }

  public EnhancedThread(Runnable target, String shortDescription)
  {
    this((ThreadGroup)null, target, shortDescription, (String[])null, (UncontrolledExceptionHandler)null);
  }

  public EnhancedThread(Runnable target, String shortDescription, String arg0)
  {
    this((ThreadGroup)null, target, shortDescription, new String[] {arg0}, (UncontrolledExceptionHandler)null);
  }

  public EnhancedThread(Runnable target, String shortDescription, String arg0, String arg1)
  {
    this((ThreadGroup)null, target, shortDescription, new String[] {arg0, arg1}, (UncontrolledExceptionHandler)null);
  }

  public EnhancedThread(Runnable target, String shortDescription, String[] args)
  {
    this((ThreadGroup)null, target, shortDescription, args, (UncontrolledExceptionHandler)null);
  }

  public EnhancedThread(String shortDescription)
  {
    this((ThreadGroup)null, (Runnable)null, shortDescription, (String[])null, (UncontrolledExceptionHandler)null);
  }

  public EnhancedThread(String shortDescription, String arg0)
  {
    this((ThreadGroup)null, (Runnable)null, shortDescription, new String[] {arg0}, (UncontrolledExceptionHandler)null);
  }

  public EnhancedThread(String shortDescription, String arg0, String arg1)
  {
    this((ThreadGroup)null, (Runnable)null, shortDescription, new String[] {arg0, arg1}, (UncontrolledExceptionHandler)null);
  }

  public EnhancedThread(String shortDescription, String[] args)
  {
    this((ThreadGroup)null, (Runnable)null, shortDescription, args, (UncontrolledExceptionHandler)null);
  }

  public EnhancedThread(ThreadGroup group, Runnable target)
  {
    super((group == null) ? Thread.currentThread().getThreadGroup() : group, (Runnable)null);
    instantiationHelper(target, (UncontrolledExceptionHandler)null);
  }

  public EnhancedThread(ThreadGroup group, Runnable target, String shortDescription)
  {
    this(group, target, shortDescription, (String[])null, (UncontrolledExceptionHandler)null);
  }

  public EnhancedThread(ThreadGroup group, Runnable target, String shortDescription, String arg0)
  {
    this(group, target, shortDescription, new String[] {arg0}, (UncontrolledExceptionHandler)null);
  }

  public EnhancedThread(ThreadGroup group, Runnable target, String shortDescription, String arg0, String arg1)
  {
    this(group, target, shortDescription, new String[] {arg0, arg1}, (UncontrolledExceptionHandler)null);
  }

  public EnhancedThread(ThreadGroup group, Runnable target, String shortDescription, String[] args)
  {
    this(group, target, shortDescription, args, (UncontrolledExceptionHandler)null);
  }

  public EnhancedThread(ThreadGroup group, String shortDescription)
  {
    this(group, (Runnable)null, shortDescription, (String[])null, (UncontrolledExceptionHandler)null);
  }

  public EnhancedThread(ThreadGroup group, String shortDescription, String arg0)
  {
    this(group, (Runnable)null, shortDescription, new String[] {arg0}, (UncontrolledExceptionHandler)null);
  }

  public EnhancedThread(ThreadGroup group, String shortDescription, String arg0, String arg1)
  {
    this(group, (Runnable)null, shortDescription, new String[] {arg0, arg1}, (UncontrolledExceptionHandler)null);
  }

  public EnhancedThread(ThreadGroup group, String shortDescription, String[] args)
  {
    this(group, (Runnable)null, shortDescription, args, (UncontrolledExceptionHandler)null);
  }
  
  public EnhancedThread(UncontrolledExceptionHandler handler)
  {
    super(Thread.currentThread().getThreadGroup(), (Runnable)null);
    instantiationHelper((Runnable)null, handler);
  }

  public EnhancedThread(Runnable target, UncontrolledExceptionHandler handler)
  {
    super(Thread.currentThread().getThreadGroup(), (Runnable)null);
    instantiationHelper(target, handler);
  }

  public EnhancedThread(Runnable target, String shortDescription, UncontrolledExceptionHandler handler)
  {
    this((ThreadGroup)null, target, shortDescription, (String[])null, handler);
  }

  public EnhancedThread(Runnable target, String shortDescription, String arg0, UncontrolledExceptionHandler handler)
  {
    this((ThreadGroup)null, target, shortDescription, new String[] {arg0}, handler);
  }

  public EnhancedThread(Runnable target, String shortDescription, String arg0, String arg1, UncontrolledExceptionHandler handler)
  {
    this((ThreadGroup)null, target, shortDescription, new String[] {arg0, arg1}, handler);
  }

  public EnhancedThread(Runnable target, String shortDescription, String[] args, UncontrolledExceptionHandler handler)
  {
    this((ThreadGroup)null, target, shortDescription, args, handler);
  }

  public EnhancedThread(String shortDescription, UncontrolledExceptionHandler handler)
  {
    this((ThreadGroup)null, (Runnable)null, shortDescription, (String[])null, handler);
  }

  public EnhancedThread(String shortDescription, String arg0, UncontrolledExceptionHandler handler)
  {
    this((ThreadGroup)null, (Runnable)null, shortDescription, new String[] {arg0}, handler);
  }

  public EnhancedThread(String shortDescription, String arg0, String arg1, UncontrolledExceptionHandler handler)
  {
    this((ThreadGroup)null, (Runnable)null, shortDescription, new String[] {arg0, arg1}, handler);
  }

  public EnhancedThread(String shortDescription, String[] args, UncontrolledExceptionHandler handler)
  {
    this((ThreadGroup)null, (Runnable)null, shortDescription, args, handler);
  }

  public EnhancedThread(ThreadGroup group, Runnable target, UncontrolledExceptionHandler handler)
  {
    super((group == null) ? Thread.currentThread().getThreadGroup() : group, (Runnable)null);
    instantiationHelper(target, handler);
  }

  public EnhancedThread(ThreadGroup group, Runnable target, String shortDescription, UncontrolledExceptionHandler handler)
  {
    this(group, target, shortDescription, (String[])null, handler);
  }

  public EnhancedThread(ThreadGroup group, Runnable target, String shortDescription, String arg0, UncontrolledExceptionHandler handler)
  {
    this(group, target, shortDescription, new String[] {arg0}, handler);
  }

  public EnhancedThread(ThreadGroup group, Runnable target, String shortDescription, String arg0, String arg1, UncontrolledExceptionHandler handler)
  {
    this(group, target, shortDescription, new String[] {arg0, arg1}, handler);
  }

  public EnhancedThread(ThreadGroup group, String shortDescription, UncontrolledExceptionHandler handler)
  {
    this(group, (Runnable)null, shortDescription, (String[])null, handler);
  }

  public EnhancedThread(ThreadGroup group, String shortDescription, String arg0, UncontrolledExceptionHandler handler)
  {
    this(group, (Runnable)null, shortDescription, new String[] {arg0}, handler);
  }

  public EnhancedThread(ThreadGroup group, String shortDescription, String arg0, String arg1, UncontrolledExceptionHandler handler)
  {
    this(group, (Runnable)null, shortDescription, new String[] {arg0, arg1}, handler);
  }

  public EnhancedThread(ThreadGroup group, String shortDescription, String[] args, UncontrolledExceptionHandler handler)
  {
    this(group, (Runnable)null, shortDescription, args, handler);
  }
  
  public EnhancedThread(ThreadGroup group, Runnable target, String shortDescription, String[] args, UncontrolledExceptionHandler handler)
  {
    // A null group means the creating thread's group. A "!KEY" description is resolved as a
    // resource for the thread name, for example "!X" with args becomes Resources.get("X", args). A
    // null description throws NullPointerException.
    super((group == null) ? Thread.currentThread().getThreadGroup() : group, ((shortDescription.length() > 1) && (shortDescription.charAt(0) == '!')) ? Resources.get(shortDescription.substring(1), args) : shortDescription);
    instantiationHelper(target, handler);
  }

//  ----------------------------------------------------------------------------
//  Returns a boolean value that indicates whether this Thread instance has been
//  started.
//  ----------------------------------------------------------------------------
  public boolean hasStarted()
  {
    // started is set only when run() begins. It reads false between start() and the new thread
    // actually running.
    return started;
  }
  
//  ----------------------------------------------------------------------------
//  Provides the context of a running thread.
//  ----------------------------------------------------------------------------
  public final void run()
  {
    // run() is final, so subclasses override runThread or pass a target. Exceptions are caught
    // here instead of ending the thread unreported.
    Throwable rte = null;
    
    threadStatus = runningStatus;
    started = true;
    
    try
    {
      if (target == null)
        runThread();
      else
        target.run();
    }
    catch (ThreadDeath td)
    {
    }
    catch (Throwable t)
    {
      rte = t;
    }
    
    if (rte != null)
    {
      // With no handler, the stack trace goes to standard error.
      if (uncontrolledExceptionHandler == null)
        rte.printStackTrace();
      else
        uncontrolledExceptionHandler.handle(rte);
    }
    
    // The finished status is set after a normal return and after a caught exception. It is not set
    // if the handler itself throws.
    threadStatus = finishedStatus;
  }
    
//  ----------------------------------------------------------------------------
//  Causes the current thread to sleep.  The thread will remain asleep until it
//  is woken (by another thread).
//  ----------------------------------------------------------------------------
  public static void snoozeCurrentThread()
  {
    Thread currentThread;
    
    currentThread = Thread.currentThread();
    
    if (currentThread instanceof EnhancedThread)
      ((EnhancedThread)currentThread).snooze();
    else
      synchronized (currentThread)
        {
          try
          {
            // A thread that is not an EnhancedThread waits on its own Thread object. Only a notify
            // on that object wakes it.
            currentThread.wait();
          }
          catch (InterruptedException ie)
          {
          }
        }
  }
  
//  ----------------------------------------------------------------------------
//  Causes the current thread to sleep.  The thread will be woken when either
//  milliseconds time elapses or another thread wakes it.
//  ----------------------------------------------------------------------------
  public static void snoozeCurrentThread(long milliseconds)
  {
    // Zero or a negative value returns at once. wait(0) would wait with no limit.
    if (milliseconds > 0)
      {
        Thread currentThread;
        
        currentThread = Thread.currentThread();
        
        if (currentThread instanceof EnhancedThread)
          ((EnhancedThread)currentThread).snooze(milliseconds);
        else
          synchronized (currentThread)
            {
              try
              {
                currentThread.wait(milliseconds);
              }
              catch (InterruptedException ie)
              {
              }
            }
      }
  }
  
}
