/*
 * Builds an SAP RFC client connection on a separate daemon thread, so the attempt runs outside the
 * caller's thread. runThread records either a connected connection or the error that was thrown,
 * and the two getters report whichever was set.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.saprfc.SapRfcClientConnection;
import au.com.velvaza.ecssdk.saprfc.SapRfcConnectionOptions;
import au.com.velvaza.ecssdk.thread.EnhancedThread;
import au.com.velvaza.ecssdk.util.Converter;

public final class VtiHostSapRfcConnectionMaker extends EnhancedThread
{
  public final void runThread()
  {
    SapRfcClientConnection conn = null;
    Throwable exception = null;
    try {
      conn = new SapRfcClientConnection
        (options, firstFlag, secondFlag);
    }
    catch (ThreadDeath e) {
      throw(e);
    }
    catch (Throwable e) {
      exception = e;
    }
    // A connection is kept only if it reports itself connected. An unconnected one leaves both
    // getters returning null.
    if (exception == null) {
      if (conn != null && conn.isConnected()) {
        connection = conn;
      }
    }
    else {
      this.exception = exception;
    }
  }
  
  public VtiHostSapRfcConnectionMaker (SapRfcConnectionOptions options, 
                                       boolean firstFlag, 
                                       boolean secondFlag)
  {
    // The thread name carries a number from the shared counter; the first maker gets 1.
    super("!VTI_THREAD_NAME_HOST_SAP_RFC_CONNECTION_MAKER",
      Converter.integerToString(getNextThreadNumber()));
    setDaemon(true);
    this.options = options;
    this.firstFlag = firstFlag;
    this.secondFlag = secondFlag;
  }
  
  public static final synchronized int getNextThreadNumber()
  {
    return(++threadCount);
  }
  
  public final SapRfcClientConnection getConnection()
  {
    return(connection);
  }
  
  public final Throwable getException()
  {
    return(exception);
  }

  private SapRfcConnectionOptions options;
  private boolean firstFlag, secondFlag;
  
  private SapRfcClientConnection connection = null;
  private Throwable exception = null;

  /** Number of created threads of this type. */
  private static int threadCount = 0;

}
