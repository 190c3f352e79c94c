package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.log.LogAbortHandler;

/**
 * <p>VtiLogAbortHandler lets log aborts shut down VTI.
 * </p>
 */
public final class VtiLogAbortHandler implements LogAbortHandler {

  /**
   * <p>This handleAbort() shuts down VTI and exits.  The message and the
   * exception passed as parameters are ignored.
   * </p>
   */

  public final void handleAbort(String message,Throwable e,Object[] exceptionContext) {

    // Shutdown is requested before the optional finalise so every caller stops the server.
    VtiServer.shutdown();

    /*
    * When running on the main thread, finalise the server here before
    * exiting.
    */

    if(Thread.currentThread()==VtiServer.getMainThread()){VtiServer.finalise();}

    // Exit status 1 reports an abnormal end.
    System.exit(1);
  }
}
