package au.com.velvaza.ecssdk.thread;

/**
 * Declares methods for event callback.
 * <p>
 * Implementations of this interface can be supplied to CallbackInitiator
 * instances for delayed invocation.
 * 
 * @see CallbackInitiator
 */
public interface CallbackRecipient
{
//  ----------------------------------------------------------------------------
//  Invoked when a scheduled callback is due.  The 'object' parameter is the
//  parameter object of the scheduled event.
//  ----------------------------------------------------------------------------
  public void callback(Object object);
}
