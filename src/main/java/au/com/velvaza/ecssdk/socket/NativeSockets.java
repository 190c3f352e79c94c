package au.com.velvaza.ecssdk.socket;

import au.com.velvaza.ecssdk.handle.ObjectHandle;
import au.com.velvaza.ecssdk.system.SystemUtil;

/**
    Provides network socket connectivity by directly calling the sockets layer of the native operating system.
**/
public final class NativeSockets
{
/**
    Initialises the native sockets layer.
**/
  public static final void initialise()
    throws CodedSocketException
  {
    // Every public method loads the native library before its JNI call, so none of them depends on
    // initialise() having loaded it first. Each one passes on the CodedSocketException from the
    // native side.
    SystemUtil.loadLibrary();
    jniInitialise();
  }
/**
    Initialises the native sockets layer.
**/
  private static final native void jniInitialise()
    throws CodedSocketException;

/**
    Finalises the native sockets layer.
**/
  public static final void finalise()
    throws CodedSocketException
  {
    SystemUtil.loadLibrary();
    jniFinalise();
  }
/**
    Finalises the native sockets layer.
**/
  private static final native void jniFinalise()
    throws CodedSocketException;

/**
    Opens a port for listening to incoming connections.
**/
  public static final int portOpen(int portNumber, int maxConnections)
    throws CodedSocketException
  {
    SystemUtil.loadLibrary();
    // The returned int is the descriptor that close(int portDesc) takes.
    return jniPortOpen(portNumber, maxConnections);
  }
/**
    Opens a port for listening to incoming connections.
**/
  private static final native int jniPortOpen(int portNumber, int maxConnections)
    throws CodedSocketException;

/**
    Closes a port.
**/
  public static final void close(int portDesc)
    throws CodedSocketException
  {
    SystemUtil.loadLibrary();
    jniClose(portDesc);
  }
/**
    Closes a port.
**/
  private static final native void jniClose(int portDesc)
    throws CodedSocketException;

/**
    Waits for port events.
**/
  public final static TcpIpConnection portPoll(int port, int polltimeout, boolean readPort, boolean writePort, TcpIpPort tcPort)
      throws CodedSocketException
  {
    SystemUtil.loadLibrary();
    // readPort and writePort choose which kinds of port event to wait for. tcPort is passed
    // through to the native side with the returned TcpIpConnection.
    return jniPortPoll(port, polltimeout, readPort, writePort, tcPort);
  }
/**
    Waits for port events.
**/
  private final static native TcpIpConnection jniPortPoll(int port, int polltimeout, boolean readPort, boolean writePort, TcpIpPort tcPort)
      throws CodedSocketException;

/**
    Establishes a connection to hostname:port.
**/
  public static final SocketInfo connectionOpen(String hostname, int port)
    throws CodedSocketException
  {
    SystemUtil.loadLibrary();
    return jniConnOpen(hostname,port);
  }
/**
    Open a connection to a port.
**/
  private static final native SocketInfo jniConnOpen(String hostname, int port)
    throws CodedSocketException;

/**
    Reads from a connection.
**/
  public final static int connectionRead(int portDesc, TcpIpConnection connection)
    throws CodedSocketException
  {
    SystemUtil.loadLibrary();
    return jniConnRead(portDesc, connection);
  }
/**
    Reads from a connection.
**/
  private final static native int jniConnRead(int fd, TcpIpConnection tcpip)
    throws CodedSocketException;

/**
    Write a single char to a connection
**/
  public final static void connectionWrite(int fd, char c, boolean logLine)
    throws CodedSocketException
  {
    SystemUtil.loadLibrary();
    // logLine is passed through to the native write as it is.
    jniConnWriteChar(fd, c, logLine);
  }
/**
    Write a single char to a connection
**/
  private final static native void jniConnWriteChar(int fd, char c, boolean logLine)
    throws CodedSocketException;

/**
    Writes the specified bytes to a connection.
**/
  public final static void connectionWrite(int fd, byte[] buffer, int offs, int len)
    throws CodedSocketException
  {
    SystemUtil.loadLibrary();
    jniConnWriteBytes(fd, buffer, offs, len);
  }
/**
    Writes the specified bytes to a connection.
**/
  private final static native void jniConnWriteBytes(int fd, byte[] buffer, int offs, int len)
    throws CodedSocketException;

/**
    Empties the buffer for the connection if there is some data in there ...
**/
  public final static void connectionDrainInput(int fd)
    throws CodedSocketException
  {
    SystemUtil.loadLibrary();
    jniConnDrainInput(fd);
  }
/**
    Empties the buffer for the connection if there is some data in there ...
**/
  private final static native void jniConnDrainInput(int fd)
    throws CodedSocketException;


// Util stuff ...
/**
    Determines the name and address of the host.
**/
  public static final void getHostInfo(ObjectHandle nameHandle, ObjectHandle addressHandle)
    throws CodedSocketException
  {
    SystemUtil.loadLibrary();
    // Results come back through the two handles, not through a return value.
    jniGetHostInfo(nameHandle, addressHandle);
  }
/**
    Determines the name and address of the host.
**/
  private static final native void jniGetHostInfo(ObjectHandle nameHandle, ObjectHandle addressHandle)
    throws CodedSocketException;

}
