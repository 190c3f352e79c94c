/*
 * Runs a thread that keeps a list of CallbackEvent objects and calls each recipient's callback
 * once the event's absolute time, in System.currentTimeMillis() terms, has passed. schedule adds
 * an event while holding this object's lock and wakes the thread. runThread scans the list over
 * and over: it drops cancelled events, fires the ones that are due, and snoozes until the earliest
 * future event, or for one second if none is waiting. halt sets a flag that the loop checks, and
 * forces the thread to stop if it has not ended within 250 ms.
 */
package au.com.velvaza.ecssdk.thread;

import java.util.Vector;

/**
 * A subclass of EnhancedThread that supports delayed invocation of the
 * callback() method of CallbackRecipient instances.
 * 
 * @see CallbackEvent
 * @see CallbackRecipient
 */
public class CallbackInitiator extends EnhancedThread
{
//  Private class data
  private Vector pendingEvents = new Vector();
  /**
   * Set only by halt; runThread reads it after each callback and after each full scan.
   */
  private boolean halted = false;
  
//  ----------------------------------------------------------------------------
//  Schedules a callback.
//  ----------------------------------------------------------------------------
  public synchronized void schedule(CallbackEvent event)
  {
    pendingEvents.addElement(event);
    // Notifying the snoozing thread lets it see an event earlier than its current sleep deadline
    // at once.
    wakeup();
  }
  
//  ----------------------------------------------------------------------------
//  Event processing loop: makes due callbacks, drops cancelled events and
//  snoozes until the earliest pending event is due.
//  ----------------------------------------------------------------------------
  public void runThread()
  {
    while (!halted)
      {
        int i;
        long scheduledEventTime;
        int scheduledEventCount;
        
        scheduledEventCount = 0;
        scheduledEventTime = 0;
        i = 0;
        
        while (i < pendingEvents.size())
        {
          CallbackEvent scheduledEvent;
          long eventTime;
          
          scheduledEvent = (CallbackEvent)pendingEvents.elementAt(i);
          eventTime = scheduledEvent.getTime();
          
          if (scheduledEvent.getCancelledFlag())
          {
            // The decrement followed by the increment leaves i unchanged, so the element that the
            // removal shifts into slot i is examined next.
            pendingEvents.removeElementAt(i--);
            i++;
            continue;
          }
          
          if (System.currentTimeMillis() >= eventTime)
          {
            CallbackRecipient recipient;

            recipient = scheduledEvent.getRecipient();
            // The callback runs on this thread without holding this object's lock, so a recipient
            // may call schedule or halt from inside it.
            recipient.callback(scheduledEvent.getParameter());
            
            // If the initiator was halted during the callback, the scan stops at once and the
            // fired event stays in the list.
            if (!halted)
            {
              pendingEvents.removeElementAt(i--);
              i++;
            }
            else
              break;
          }
          else
          {
            // Tracks the earliest time among events not yet due; pending times of 10300 and 10800
            // give 10300.
            if (scheduledEventCount == 0)
              scheduledEventTime = eventTime;
            else
              scheduledEventTime = Math.min(scheduledEventTime, eventTime);
            
            ++scheduledEventCount;
            ++i;
          }
        }
        
        if (!halted)
        {
          long interval;
          
          // With nothing waiting, the thread rechecks every 1000 ms; otherwise it sleeps until the
          // earliest event, so 10300 minus a current time of 10000 gives 300.
          if (scheduledEventCount == 0)
            interval = 1000;
          else
            interval = scheduledEventTime - System.currentTimeMillis();
          
          synchronized (this)
            {
              // The size check runs under the same lock that schedule holds, so an event added
              // after the scan makes the counts differ and the loop rescans instead of sleeping
              // past it; a non-positive interval also skips the sleep.
              if ((interval > 0) && (pendingEvents.size() == scheduledEventCount))
                snooze(interval);
            }
        }
        else
          break;
      }
  }

//  ----------------------------------------------------------------------------
//  Creates an instance of this class.
//  ----------------------------------------------------------------------------
  public CallbackInitiator(String shortDescription)
  {
    super(shortDescription);
  }

  /**
   * Each overload passes its arguments to the matching EnhancedThread constructor. That
   * constructor resolves a description starting with '!' as a resource key, uses the creating
   * thread's group when the group is null, and when the handler is null inherits the handler of a
   * creating EnhancedThread or StableThread.
   */
  public CallbackInitiator(String shortDescription, String arg0)
  {
    super(shortDescription, arg0);
  }

  public CallbackInitiator(String shortDescription, String arg0, String arg1)
  {
    super(shortDescription, arg0, arg1);
  }

  public CallbackInitiator(String shortDescription, String[] args)
  {
    super(shortDescription, args);
  }

  public CallbackInitiator(String shortDescription, UncontrolledExceptionHandler handler)
  {
    super(shortDescription, handler);
  }

  public CallbackInitiator(String shortDescription, String arg0, UncontrolledExceptionHandler handler)
  {
    super(shortDescription, arg0, handler);
  }

  public CallbackInitiator(String shortDescription, String arg0, String arg1, UncontrolledExceptionHandler handler)
  {
    super(shortDescription, arg0, arg1, handler);
  }

  public CallbackInitiator(String shortDescription, String[] args, UncontrolledExceptionHandler handler)
  {
    super(shortDescription, args, handler);
  }
  
  public CallbackInitiator(ThreadGroup group, String shortDescription)
  {
    super(group, shortDescription);
  }

  public CallbackInitiator(ThreadGroup group, String shortDescription, String arg0)
  {
    super(group, shortDescription, arg0);
  }

  public CallbackInitiator(ThreadGroup group, String shortDescription, String arg0, String arg1)
  {
    super(group, shortDescription, arg0, arg1);
  }

  public CallbackInitiator(ThreadGroup group, String shortDescription, String[] args)
  {
    super(group, shortDescription, args);
  }

  public CallbackInitiator(ThreadGroup group, String shortDescription, UncontrolledExceptionHandler handler)
  {
    super(group, shortDescription, handler);
  }

  public CallbackInitiator(ThreadGroup group, String shortDescription, String arg0, UncontrolledExceptionHandler handler)
  {
    super(group, shortDescription, arg0, handler);
  }

  public CallbackInitiator(ThreadGroup group, String shortDescription, String arg0, String arg1, UncontrolledExceptionHandler handler)
  {
    super(group, shortDescription, arg0, arg1, handler);
  }

  public CallbackInitiator(ThreadGroup group, String shortDescription, String[] args, UncontrolledExceptionHandler handler)
  {
    super(group, shortDescription, args, handler);
  }
  
//  ----------------------------------------------------------------------------
//  Halts the event processing loop of this instance.
//  ----------------------------------------------------------------------------
  public void halt()
  {
    halted = true;
    // Waking the thread ends any snooze, so it sees the flag without waiting out its interval.
    wakeup();
    
    // A thread that was never started is started so that its loop sees the flag and finishes. An
    // IllegalThreadStateException, raised when the thread has started but has not yet marked
    // itself started, is ignored.
    if (!hasStarted())
      try
      {
        start();
      }
      catch (IllegalThreadStateException ignore)
      {
      }
    
    // When halt is called from the initiator's own thread, it returns and the loop exits through
    // its flag checks instead of waiting on itself.
    if (Thread.currentThread() != (Thread)this)
    {
      long timeout;
      
      timeout = System.currentTimeMillis() + 250;
      
      do
      {
        if (!isAlive())
          return;
      }
      while (System.currentTimeMillis() < timeout);
      
      // stopThread ends the thread only if it is marked safe to stop; otherwise it returns false,
      // which is ignored here.
      stopThread();
    }
  }
  
//  ----------------------------------------------------------------------------
//  Schedules a callback.
//  ----------------------------------------------------------------------------
  public synchronized void schedule(CallbackRecipient recipient, Object parameter, long time)
  {
    // Wraps the arguments in a new CallbackEvent whose cancellation flag starts false; the nested
    // call re-enters the lock this method already holds.
    schedule(new CallbackEvent(recipient, parameter, time));
  }
}
