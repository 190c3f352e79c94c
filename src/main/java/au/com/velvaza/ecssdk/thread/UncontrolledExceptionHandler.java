package au.com.velvaza.ecssdk.thread;

/**
 * Receives an exception that ended a thread's work uncaught.
 *
 * @see EnhancedThread
 * @see StableThread
 */
public interface UncontrolledExceptionHandler
{
//  ----------------------------------------------------------------------------
//  Handles the exception that ended the thread's run.  Called on that thread.
//  ----------------------------------------------------------------------------
  public void handle(Throwable e);
}
