/*
 * Callback that Log.abort calls with the resolved text, throwable and params before exiting.
 */
package au.com.velvaza.ecssdk.log;

public abstract interface LogAbortHandler {
  
  public abstract void handleAbort(String messageId, Throwable throwable, Object[] messageArguments);
  
}
