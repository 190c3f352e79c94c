/*
 * Logs any uncaught Throwable at error level under a message key, together with the current
 * thread's name and the throwable itself.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.thread.UncontrolledExceptionHandler;

public final class VtiUncontrolledExceptionHandler implements UncontrolledExceptionHandler
{
    public final void handle( Throwable e )
    {
        Log.error("!VTI_MSGFMT_UNCAUGHT_EXCEPTION", Thread.currentThread().getName(), e);
    }
}
