package au.com.velvaza.ecssdk.thread;

/**
 * A plain thread that carries an uncontrolled-exception handler. EnhancedThreads created on it
 * take over its handler.
 */
public class StableThread extends Thread
{
  private UncontrolledExceptionHandler uncontrolledExceptionHandler;

//  ----------------------------------------------------------------------------
//  Returns the uncontrolled-exception handler for this thread.
//  ----------------------------------------------------------------------------
  public UncontrolledExceptionHandler getUncontrolledExceptionHandler()
  {
    return uncontrolledExceptionHandler;
  }

//  ----------------------------------------------------------------------------
//  Sets the uncontrolled-exception handler for this thread.
//  ----------------------------------------------------------------------------
  public void setUncontrolledExceptionHandler(UncontrolledExceptionHandler handler)
  {
    uncontrolledExceptionHandler = handler;
  }
}
