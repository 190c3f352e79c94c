package au.com.velvaza.ecssdk.thread;

/**
 * A plain thread that hands an exception ending its target to an uncontrolled-exception handler.
 * EnhancedThreads created on it take over its handler.
 */
public class StableThread extends Thread
{
  private UncontrolledExceptionHandler uncontrolledExceptionHandler;

//  ----------------------------------------------------------------------------
//  Creates a thread running target, reporting to handler.
//  ----------------------------------------------------------------------------
  public StableThread(Runnable target, UncontrolledExceptionHandler handler)
  {
    super(target);
    uncontrolledExceptionHandler = handler;
  }

//  ----------------------------------------------------------------------------
//  Returns the uncontrolled-exception handler for this thread.
//  ----------------------------------------------------------------------------
  public UncontrolledExceptionHandler getUncontrolledExceptionHandler()
  {
    return uncontrolledExceptionHandler;
  }

//  ----------------------------------------------------------------------------
//  Runs the target; an exception from it goes to the handler, or to standard
//  error if there is none.
//  ----------------------------------------------------------------------------
  public void run()
  {
    try
    {
      super.run();
    }
    catch (ThreadDeath td)
    {
    }
    catch (Throwable t)
    {
      if (uncontrolledExceptionHandler == null)
        t.printStackTrace();
      else
        uncontrolledExceptionHandler.handle(t);
    }
  }
}
