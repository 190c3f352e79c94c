/*
 * Opens a TCP/IP connection to an XML gateway, either directly through makeConnection or on a
 * daemon thread through runThread. runThread records the usable connection or the thrown error for
 * the getters, and halts any connection it does not keep.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.thread.EnhancedThread;
import au.com.velvaza.ecssdk.util.Converter;

public final class VtiHostXmlConnectionMaker extends EnhancedThread
{
  public static final VtiHostXmlConnection makeConnection
    (String host, int port, VtiHostXmlClientInterface clientInterface,
    boolean xmlDebugFlag) throws Throwable {
    VtiHostXmlConnection ret = new VtiHostXmlConnection
      (host, port, clientInterface);
    boolean opened;
    try {
      // Network settings are read from the configuration before opening, and native sockets are
      // initialised first when the connection uses them.
      ret.setFromConfigFile(VtiServer.getConfigFile(),
        null, "!VTI_CFGSECT_NETWORK");
      ret.setXmlDebugFlag(xmlDebugFlag);
      if (ret.usesNativeSockets()) {
        VtiServer.initialiseNativeSockets(true);
      }
      opened = ret.open();
    }
    catch (Throwable e) {
      // The connection is halted before the error is rethrown.
      ret.halt();
      throw(e);
    }
    // When open returns false, the connection is halted and null is returned, so callers get
    // either an opened connection or null.
    if (!opened) {
      ret.halt();
      ret = null;
    }
    return(ret);
  }

  public final void runThread()
  {
    VtiHostXmlConnection conn = null;
    Throwable exception = null;
    try {
      conn = makeConnection(host, port, clientInterface, xmlDebugFlag);
    }
    catch (ThreadDeath e) {
      throw(e);
    }
    catch (Throwable e) {
      exception = e;
    }
    if (exception == null) {
      if (conn != null) {
        // A returned connection that no longer reports connected is halted, and connection stays
        // null.
        if (conn.isConnected()) {
          connection = conn;
        }
        else {
          conn.halt();
        }
      }
    }
    else {
      if (conn != null) {
        conn.halt();
      }
      this.exception = exception;
    }
  }
  
  public VtiHostXmlConnectionMaker (String host, int port,
    VtiHostXmlClientInterface clientInterface, boolean xmlDebugFlag)
  {
    super("!VTI_THREAD_NAME_HOST_XML_CONNECTION_MAKER",
      Converter.integerToString(getNextThreadNumber()));
    setDaemon(true);
    this.host = host;
    this.port = port;
    this.clientInterface = clientInterface;
    this.xmlDebugFlag = xmlDebugFlag;
  }
  
  /**
   * Synchronized so that makers created concurrently get distinct thread numbers.
   */
  public static final synchronized int getNextThreadNumber()
  {
    return(++threadCount);
  }
  
  public final VtiHostXmlConnection getConnection()
  {
    return(connection);
  }
  
  public final Throwable getException()
  {
    return(exception);
  }

  private String host;
  private int port;
  private VtiHostXmlClientInterface clientInterface;
  private boolean xmlDebugFlag;
  
  private VtiHostXmlConnection connection = null;
  private Throwable exception = null;

  /** Number of created threads of this type. */
  private static int threadCount = 0;

}
