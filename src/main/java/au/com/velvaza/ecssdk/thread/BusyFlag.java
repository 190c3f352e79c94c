package au.com.velvaza.ecssdk.thread;

/**
 * Implements a flag which indicates that it is currently in use by a specific
 * thread.  A thread can attempt to acquire the busy flag, and only one thread
 * at a time will succeed in doing so.
 */
public class BusyFlag
{
//  Private class data
  private Thread owner = null;
  private int busyCount = 0;
  
//  ----------------------------------------------------------------------------
//  Returns the thread instance that currently owns the busy flag, or null if
//  the flag is not currently owned by any thread.
//  ----------------------------------------------------------------------------
  public final synchronized Thread getBusyFlagOwner()
  {
    return owner;
  }
  
//  ----------------------------------------------------------------------------
//  Acquires the busy flag.  If the flag is already owned by another thread,
//  the caller's thread will wait indefinitely.
//  ----------------------------------------------------------------------------
  public final synchronized void getBusyFlag()
  {
    // The condition is checked again after every wake, because notify may wake this thread after
    // another has already taken the flag. Interrupts are swallowed, so the wait goes on until the
    // flag is won. The owner gets true at once and never waits.
    while (!tryGetBusyFlag())
      try
      {
        wait();
      }
      catch (Exception e)
      {
      }
  }
  
//  ----------------------------------------------------------------------------
//  Frees the busy flag.  If the flag is not owned by the caller's thread, then
//  this method will return without taking any action.
//  ----------------------------------------------------------------------------
  public final synchronized void freeBusyFlag()
  {
    if (getBusyFlagOwner() == Thread.currentThread())
    {
      busyCount--;
      if (busyCount == 0)
      {
        owner = null;
        // notify wakes only one waiter. That is enough, since only one thread can take the flag.
        notify();
      }
    }
  }
  
//  ----------------------------------------------------------------------------
//  Attempts to acquire the busy flag.  If the flag is already owned by another
//  thread, then this method will return false immediately.
//  ----------------------------------------------------------------------------
  public final synchronized boolean tryGetBusyFlag()
  {

    if (owner == null)
    {
      owner = Thread.currentThread();
      busyCount = 1;
      return true;
    }
    else if (owner == Thread.currentThread())
    {
      busyCount++;
      return true;
    }
    else
      return false;
  }
}
