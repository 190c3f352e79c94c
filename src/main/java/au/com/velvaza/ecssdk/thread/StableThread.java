package au.com.velvaza.ecssdk.thread;

/**
 * A plain thread that carries an uncontrolled-exception handler. EnhancedThreads created on it
 * take over its handler.
 */
public class StableThread extends Thread
{
  private UncontrolledExceptionHandler uncontrolledExceptionHandler;

//  ----------------------------------------------------------------------------
//  Creates a thread running target, carrying handler.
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
}
