package au.com.velvaza.ecssdk.saprfc;

import au.com.velvaza.ecssdk.handle.StringHandle;
import au.com.velvaza.ecssdk.thread.BusyFlag;

/**
 * Wrapper class for SAP server connections.
 * Each call goes to the Unicode or the non-Unicode native entry point, depending on the
 * flag given at construction.
 * 
 * The <i>b</i> parameter of the calls is passed on to the native functions as the character mode.
 */
public final class SapRfcServerConnection extends SapRfcConnection
{
  //Serialises access to the native handle between threads.
  private BusyFlag busyFlag = new BusyFlag();


  /**
   * True only while a nonzero native handle from accept is held. Only close clears it.
   */
  private boolean connected = false;
  //Default character mode used by the calls without a mode argument.
  private boolean charMode = false;
  
  //Native handle of the connection, 0 when not connected.
  private long handle = 0L;

  /**
   * Fixed at construction. Every call uses it to choose between the native functions ending in U
   * and the ones without.
   */
  private boolean unicode = false;


/**
 * A server connection with character mode off.
 * @param b True for unicode
 */
public SapRfcServerConnection(boolean b) { this(b,false); }

/**
 * A server connection
 * @param b True for unicode
 * @param c True for character mode
 */
public SapRfcServerConnection(boolean b, boolean c)
{ 
  loadLibrary();
  unicode = b;
  charMode = c;
}

/**
 * A server connection with character mode off. Immediately accepts the connection with the specified arguments.
 */
public SapRfcServerConnection(String [] progId, boolean b )
{ this(progId, b, false); }

/**
 * A server connection. Immediately accepts the connection with the specified arguments.
 * @param b True for unicode
 * @param c True for character mode
 */
public SapRfcServerConnection(String [] progId, boolean b, boolean c )
{
  this(b, c);
  // The accept uses the character mode c, the same value stored as the default.
  accept(progId, c);
}

/**
 * Disconnect from the SAP server.
 */
public final void close()
{
  close(charMode);
}

/**
 * Disconnect from the SAP server.
 */
public final void close(boolean charmode)
{
  // accept calls this method while it already holds the flag. The same thread must therefore be
  // able to take the flag again, or accept would block on itself.
  busyFlag.getBusyFlag();
  try
  {
    if (connected)
    {
      if (unicode)
      {
      rfcCloseU(handle, charmode);
      }
      else
      {
      rfcClose(handle, charmode);
      }
      // Resetting the handle to 0 keeps the rule that 0 means not connected. A second close then
      // does nothing.
      handle = 0;
      connected = false;
    }
  }
  catch (ThreadDeath td)
  {
  // Rethrown unchanged. The finally block still frees the flag, so other threads are not left
  // blocked.
  throw td;
  }
  finally
  {
  busyFlag.freeBusyFlag();
  }  
}

/**
 * Frees all resources used by this connection.
 */
@Override
protected final void finalize() throws Throwable { close();  }

/**
 * Whether or not we are connected to SAP
 * @return True when we are connected
 */
public final boolean isConnected() { return connected; }

/**
 * Do we currently have the connection in a busy state? <br>
 * The connection is busy when another thread holds it.
 * @return True when the connection is busy.
 */
public final boolean isBusy()
{
  Thread t = busyFlag.getBusyFlagOwner();
  // A null owner means nobody holds the flag. The calling thread's own hold does not count as
  // busy.
  return (t != null && t != Thread.currentThread());
}

/**
 * Accept the connection with the specified arguments, using the default character mode.
 */
public final void accept(String[] progId) { accept(progId, charMode);  }

/**
 * Accept the connection with the specified arguments. An open connection is closed first.
 */
public final void accept(String [] progId, boolean b)
{
  busyFlag.getBusyFlag();
  try
  {
    if (connected)
    {
      // The old connection is closed with the mode given to this accept, not with the default
      // charMode.
      close(b);
    }
    if (unicode)
    {
      handle = rfcAcceptU(progId, b);
    }
    else
    {
      handle = rfcAccept(progId, b);
    }
     // A zero handle means the accept did not connect. connected then stays false and the handle
     // stays 0.
     if (handle != 0) connected = true;
  }
  catch (ThreadDeath td)
  {
    throw td;
  }
  finally
  {
    busyFlag.freeBusyFlag();
  }
}

/**
 * Receive the result of a call on this connection.
 */
public final int callReceive(String functionName, SapRfcParameter[] importParams, SapRfcParameter[] exportParams, 
  SapRfcTable[] tableParams, StringHandle sh)
{
  return callReceive(functionName, importParams, exportParams, tableParams, sh, charMode);
}

public final int callReceive(String functionName, SapRfcParameter[] importParams, SapRfcParameter[] exportParams, 
  SapRfcTable[] tableParams, StringHandle sh, boolean b)
{
  busyFlag.getBusyFlag();
  try
  {
    // There is no connected check here. When not connected, handle 0 goes to the native function,
    // and its return code is passed back unchanged.
    if (unicode)
    {
      return rfcCallReceiveU(handle, functionName,importParams,exportParams,tableParams, sh, b);
    }
    else
    {
      return rfcCallReceive(handle, functionName,importParams,exportParams,tableParams, sh, b);
    }
  } 
  catch (ThreadDeath td)
  {
    throw td;
  }
  finally
  {
    busyFlag.freeBusyFlag();
  }
}

/**
 * Raise an exception.
 */
public final int raise(String exceptionName) { return raise(exceptionName, charMode); }

/**
 * Raise an exception.
 */
public final int raise(String exceptionName, boolean b)
{ 
  busyFlag.getBusyFlag();
  try
  {
    if (unicode)
    {
      return rfcRaiseU(handle, exceptionName, b);
    }
    else
    {
      return rfcRaise(handle, exceptionName, b);
    }
  }
   catch (ThreadDeath td)
  {
  throw td;
  }
  finally
  {
  busyFlag.freeBusyFlag();
  }
}

/**
 * Retrieve the data of an incoming RFC call.
 */
  public final int getData(SapRfcParameter[] importParams, SapRfcTable[] tableParams)
{
  return getData(importParams, tableParams, charMode);
}

/**
 * Retrieve the data of an incoming RFC call.
 */
public final int getData(SapRfcParameter[] importParams, SapRfcTable[] tableParams, boolean b)
{ 
  busyFlag.getBusyFlag();
  try
  { 
    if (unicode)
    {
      return rfcGetDataU(handle, importParams, tableParams, b);
    }
    else
    {
      return rfcGetData(handle, importParams, tableParams, b);
    }
  }
  catch (ThreadDeath td)
  {
    throw td;
  }
  finally
  {
    busyFlag.freeBusyFlag();
  }  
}

/**
 * Listen for an RFC.
 */
public final int listen() { return listen(charMode); }

/**
 * Listen for an RFC.
 */
public final int listen(boolean  b)
{
  busyFlag.getBusyFlag();
  try
  {
    if (unicode)
    {
      return rfcListenU(handle, b);
    }
    else
    {
      return rfcListen(handle, b);
    }
  }
  catch (ThreadDeath td)
  {
    throw td;
  }
  finally
  {
    busyFlag.freeBusyFlag();
  }  
}

/**
 * Get the name of the function being called in an inbound call.
 */
public final int getName(StringHandle sh) { return getName(sh, charMode); }

/**
 * Get the name of the function being called in an inbound call.
 */
public final int getName(StringHandle sh, boolean b)
{
  busyFlag.getBusyFlag();
  try
  {
    if (unicode)
    {
      return rfcGetNameU(handle, sh, b);
    }
    else
    {
      return rfcGetName(handle, sh, b);
    }
  }
  catch (ThreadDeath td)
  {
    throw td;
  }
  finally
  {
    busyFlag.freeBusyFlag();
  }
}

/**
 * Send the result data of an incoming call.
 */
public final int sendData(SapRfcParameter[] importParams, SapRfcTable[] tableParams)
{
  return sendData(importParams, tableParams, charMode);
}

/**
 * Send the result data of an incoming call.
 */
public final int sendData(SapRfcParameter[] importParams, SapRfcTable[] tableParams, boolean b)
{
  busyFlag.getBusyFlag();
  try
  {
    if (unicode)
    {
      return rfcSendDataU(handle, importParams,tableParams, b);
    }
    else
    {
      return rfcSendData(handle, importParams,tableParams, b);
    }
  }
  catch (ThreadDeath td)
  {
    throw td;
  }
  finally
  {
    busyFlag.freeBusyFlag();
  }
}




}
