/*
 * Drives a serial port through the javax.comm API using settings taken from a SerialDevice.
 * connect() opens the port and, for each of speed, data bits, stop bits, parity and flow control,
 * either applies the device's value or reads the port's value back, as the device's flag bits
 * choose. It sets the receive timeout and only then stores the port in serialPort, which read,
 * write and disconnect all use, so connect must have returned true first. read() appends incoming
 * bytes to the device's input buffer and returns a status code.
 */
package au.com.velvaza.ecssdk.comm;

import au.com.velvaza.ecssdk.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import javax.comm.CommPort;
import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;

public final class JavaCommImpl extends CommImpl
{

	private SerialDevice serialDevice;
	private SerialPort serialPort;


	public JavaCommImpl(SerialDevice sd)
	{
		serialPort = null;
		serialDevice = sd;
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

		try {
			CommPortIdentifier commportidentifier = null;
			try
			{
				commportidentifier = CommPortIdentifier.getPortIdentifier(sPortId);
			}
			catch(NoSuchPortException nospex) { }
			// The swallowed missing-port case and a non-serial port (type 1 is
			// CommPortIdentifier.PORT_SERIAL) both become a CommException that the generic catch
			// logs as a connect failure.
			if(commportidentifier == null || commportidentifier.getPortType() != 1)
			{
				throw new CommException("!ECSSDK_MSGFMT_COMM_PORT_NOT_FOUND", sPortId);
			} else
			{
				// Waits up to 2000 ms for another owner to release the port; otherwise
				// PortInUseException is caught below.
				SerialPort serialport = (SerialPort)commportidentifier.open(sAppName, 2000);
				try {
	
				boolean fNeedToUpdate = false;
				int basicSpeed  = 0;
				int basicDataBits = 0;
				int basicStopBits = 0;
				int basicParity = 0;
				
				// Each flag bit selects a setting to apply from the device;
				// otherwise the port's current value is read back into the device.
				if ((iFlags & 1) != 0)
				{
					basicSpeed = iSpeed;
					fNeedToUpdate = true;
				} else
				{
					// The port's speed is reapplied unchanged and, unlike the other settings, not
					// copied back into serialDevice.
					basicSpeed = serialport.getBaudRate();
					fNeedToUpdate = true;
				}
				
				if ((iFlags & 2) != 0)
				{
					basicDataBits = translateDataBitsToJavax(iDataBits);
					fNeedToUpdate = true;
				} else
				{
					basicDataBits = serialport.getDataBits();
					serialDevice.setDataBits(translateDataBitsFromJavax(basicDataBits));
				}
				
				if ((iFlags & 4) != 0)
				{
					basicStopBits = translateStopBitsToJavax(iStopBits);
					fNeedToUpdate = true;
				} else
				{
					basicStopBits = serialport.getStopBits();
					serialDevice.setStopBits(translateStopBitsFromJavax(basicStopBits));
				}
				
				if ((iFlags & 8) != 0)
				{
					basicParity = translateParityToJavax(iParity);
					fNeedToUpdate = true;
				} else
				{
					basicParity = serialport.getParity();
					serialDevice.setParity(translateParityFromJavax(basicParity));
				}
	
	
				// Both speed branches set the flag, so setSerialPortParams runs on every connect;
				// flags 0x01 and speed 9600 send 9600 with the port's current data bits, stop bits
				// and parity.
				if (fNeedToUpdate == true) {
					serialport.setSerialPortParams(basicSpeed, basicDataBits, basicStopBits, basicParity);
				}  
				
				if ((iFlags & 0x10) != 0)
				{
					serialport.setFlowControlMode(translateFlowControlToJavax(iFlowControl));
				} else
				{
					int fcJavaxMode = serialport.getFlowControlMode();
					serialDevice.setFlowControl(translateFlowControlFromJavax(fcJavaxMode));
				}
				
				// A positive timeout in milliseconds lets read() return without data; zero or less
				// leaves reads blocking until bytes arrive.
				if (iReadTimeout > 0)
				{
					serialport.enableReceiveTimeout(iReadTimeout);
				} else
				{
					serialport.disableReceiveTimeout();
				}
				
				// Assigned last so a connect that fails part-way leaves serialPort null.
				serialPort = serialport;
				} catch(Exception e)
				{
					// Releases the port before rethrowing, so the outer catches log the failure
					// and a later connect can open the port again.
					serialport.close();
					throw e;
				}
			}
		}
		
		catch(PortInUseException portinuseexception)
		{
			Log.error("!ECSSDK_MSGFMT_COMM_PORT_IN_USE", sPortId, portinuseexception.currentOwner);
			return false;
		}
		catch(NoClassDefFoundError noclassdeffounderror)
		{
			// javax.comm classes missing at runtime are reported as a setup problem rather than as
			// a connect failure.
			Log.error("!ECSSDK_MSGFMT_COMM_JAVAX_SETUP_ERROR_1", sDeviceName);
			Log.error("!ECSSDK_MSGFMT_COMM_JAVAX_SETUP_ERROR_2");
			Log.error("!ECSSDK_MSGFMT_COMM_JAVAX_SETUP_ERROR_3", noclassdeffounderror);
			return false;
		} catch(Exception exception)
		{
			Log.error("!ECSSDK_MSGFMT_COMM_CONNECT_FAILED", sDeviceName, exception);
			return false;
		}
		return true;
		
	}

	public final void disconnect()
	{
		// Requires a successful connect; afterwards read() reports status 4 through its generic
		// catch.
		serialPort.close();
		serialPort = null;
		return;
	}

	public final void write(char c, boolean fFlush)
	{
		try
		{
			OutputStream os = serialPort.getOutputStream();
			
			// Only the low 8 bits of the char are sent, e.g. 0x141 goes out as 0x41.
			os.write(c);
			
			if (fFlush == false)
			{
				return;
			}
			
			os.flush();
		}
		catch(IOException ioexception)
		{
			// Write errors are dropped; callers get no indication.
			return;
		}
	}


	public final void write(byte buffer[], int offset, int length)
	{
		
		try
			{
				OutputStream os = serialPort.getOutputStream();
				if(os == null)
				{
					return;
				}
				os.write(buffer, offset, length);
				os.flush();
				return;
			}
			catch(IOException ioexception)
			{
				return;
	
			}
		
	}


	// Returns 0 when data was read, 1 on timeout, 4 when the connection is lost.
	public final int read()
	{
		byte readBuffer[];
		int bytesRead;
		try
		{
			InputStream is = serialPort.getInputStream();
			
			int availableBytes = is.available();
			
			// The buffer holds at least 4096 bytes and grows to what is already available: 10
			// available gives 4096, 6000 gives 6000.
			readBuffer = new byte[Math.max(availableBytes, 4096)];
			bytesRead = is.read(readBuffer);
		}

		catch(InterruptedIOException interruptedioexception)
		{
			return 1;
		}
		catch(Exception exception)
		{
			boolean fConnected;
			// Checked under the device's lock so errors caused by a deliberate disconnect return 4
			// without being logged.
			synchronized (serialDevice)
			{
				fConnected = serialDevice.isConnected();
			}
			if (fConnected == true)
			{
				Log.error("!ECSSDK_MSGFMT_COMM_READ_ERROR", exception);
			}
			return 4;
		}

		if (bytesRead == 0 ) {
			return 1;
		} else if (bytesRead < 0)
		{
			// A negative count is end of stream, reported as a lost connection.
			Log.info("!ECSSDK_MSGFMT_COMM_EOF_ON_READ");
			return 4;
		} else
		{
			serialDevice.appendToInputBuffer(readBuffer, 0, bytesRead);
			return 0;
		}
		
	}

	/**
	 * Parity codes 0 to 4 pass through unchanged; any other value becomes 0.
	 */
	private final int translateParityFromJavax(int value)
	{
		switch(value)
		{
		case 0:
		default:
			return 0;

		case 1:
			return 1;

		case 2:
			return 2;

		case 3:
			return 3;

		case 4:
			return 4;
		}
	}

	/**
	 * Keeps javax bits 4 and 8 as device bits 1 and 2; e.g. 12 gives 3, while 1 gives 0.
	 */
	private final int translateFlowControlFromJavax(int value)
	{
		int result = 0;
		if((value & 4) > 0)
			result |= 1;
		if((value & 8) > 0)
			result |= 2;
		return result;
	}

	private final int translateStopBitsFromJavax(int value)
	{
		switch(value)
		{
		case 1:
			return 1;

		case 2:
			return 2;

		case 3:
			return 3;
		}
		return 1;
	}

	private final int translateDataBitsFromJavax(int value)
	{
		switch(value)
		{
		case 5:
			return 5;

		case 6:
			return 6;

		case 7:
			return 7;

		case 8:
			return 8;
		}
		return 8;
	}

	private final int translateParityToJavax(int value)
	{
		switch(value)
		{
		default:
			return 0;

		case 0: 
			return 0;

		case 1: 
			return 1;

		case 2: 
			return 2;

		case 3: 
			return 3;

		case 4: 
			return 4;
		}
	}

	/**
	 * Inverse of translateFlowControlFromJavax: 3 gives 12; bits above 2 are ignored.
	 */
	private final int translateFlowControlToJavax(int value)
	{
		int result = 0;
		if((value & 1) > 0)
			result |= 4;
		if((value & 2) > 0)
			result |= 8;
		return result;
	}

	private final int translateStopBitsToJavax(int value)
	{
		switch(value)
		{
		case 1:
			return 1;

		case 2:
			return 2;

		case 3:
			return 3;
		}
		return 1;
	}

	private final int translateDataBitsToJavax(int value)
	{
		switch(value)
		{
		case 5:
			return 5;

		case 6:
			return 6;

		case 7:
			return 7;

		case 8:
			return 8;
		}
		return 8;
	}
}
