/*
 * Drives a serial port through a native library. connect() loads the library and opens the device
 * through JNI, keeping the returned int handle, and every later read, write and close passes that
 * handle back to the native side. Native write and close failures are swallowed, and read failures
 * become status 4, as in JavaCommImpl.
 */
package au.com.velvaza.ecssdk.comm;

import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.system.SystemUtil;

public final class NativeCommImpl extends CommImpl
{

	private SerialDevice serialDevice;
	/**
	 * Receives the SerialDevice itself along with each of its settings, and throws CommException
	 * when the port cannot be opened.
	 */
	private static final native int jniOpenSerialDevice(SerialDevice device, String appName, String portId, int speed, int dataBits, int stopBits, int parity, int flowControl, int readTimeout, 
			int flags) throws CommException;	
	// Handle of the serial device opened by the native library.
	private int handle;

	public NativeCommImpl(SerialDevice sd)
	{
		serialDevice = sd;
		return;
	}

	public final boolean connect()
	{
		String sAppName =		serialDevice.getApplicationName();
		String sDeviceName =	serialDevice.getDeviceName();
		String sPortId =		serialDevice.getPortId();
		int iSpeed =			serialDevice.getSpeed();
		int iDataBits =			serialDevice.getDataBits();
		int iStopBits =			serialDevice.getStopBits();
		int iParity =			serialDevice.getParity();
		int iFlowControl =		serialDevice.getFlowControl();
		int iReadTimeout =		serialDevice.getReadTimeout();
		int iFlags =			serialDevice.getFlags();


		try
		{
			// The library must be loaded before the first native call; a missing library or native
			// method raises UnsatisfiedLinkError, an Error rather than an Exception, so it needs
			// its own catch.
			SystemUtil.loadLibrary();			
			handle = jniOpenSerialDevice(serialDevice, sAppName, sPortId, iSpeed, iDataBits, iStopBits, iParity, iFlowControl, iReadTimeout, iFlags);
			return true;
		}
		catch (UnsatisfiedLinkError e)
		{
			Log.error("!ECSSDK_MSGFMT_COMM_NATIVE_LIB_MISSING", e);
			return false;
		} 
		catch(Exception exception)
		{
			// Other failures are logged and fall through to return false.
			Log.error("!ECSSDK_MSGFMT_COMM_CONNECT_FAILED", sDeviceName, exception);
		}

		return false;
	}

	private static final native void jniClose(int handle) throws CommException;
	public final void disconnect()
	{
		
		try
		{
			// Errors on close are ignored so disconnect never throws.
			jniClose(handle);			
		}
		catch(Exception e)
		{
			
		}
		
		return;

	}
	
	private static final native void jniWriteChar(int handle, char c, boolean fFlush) throws CommException;
	public final void write(char c, boolean fFlush)
	{
		try
		{
			jniWriteChar(handle, c, fFlush);
		}
		catch(Exception e)
		{
			
		}
		return;

	}


	private static final native void jniWriteBytes(int handle, byte buffer[], int offset, int length) throws CommException;
	public final void write(byte buffer[], int offset, int length)
	{
		try
		{
			jniWriteBytes(handle, buffer, offset, length);
		}
		catch(Exception e)
		{
			
		}
		return;

	}


	private static final native int jniReadSerialDevice(int handle, SerialDevice d) throws CommException;
	public final int read()
	{
		try
		{
			// The native read's status code is returned unchanged.
			int iReadStatus = jniReadSerialDevice(handle, serialDevice);
			return iReadStatus;
		}
		catch(Exception exception)
		{
			boolean fConnected;
			synchronized(serialDevice)
			{
				fConnected = serialDevice.isConnected();
			}
			if(fConnected)
			{
				Log.error("!ECSSDK_MSGFMT_COMM_READ_ERROR", exception);
			}

		}
		// connection lost
		return 4;

	}
}
