/*
 * Stand-in for javax.comm (not served by any registry): an open serial port, handing its settings
 * and streams on to com.fazecast:jSerialComm. Constants keep the javax.comm values.
 */
package javax.comm;

import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort extends CommPort {
	public static final int STOPBITS_1 = 1;
	public static final int STOPBITS_2 = 2;
	public static final int STOPBITS_1_5 = 3;
	public static final int FLOWCONTROL_RTSCTS_IN = 1;
	public static final int FLOWCONTROL_RTSCTS_OUT = 2;
	public static final int FLOWCONTROL_XONXOFF_IN = 4;
	public static final int FLOWCONTROL_XONXOFF_OUT = 8;

	private static final int[][] FLOW_CONTROL_XREF = {
		{ FLOWCONTROL_RTSCTS_IN, com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_RTS_ENABLED },
		{ FLOWCONTROL_RTSCTS_OUT, com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_CTS_ENABLED },
		{ FLOWCONTROL_XONXOFF_IN, com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_XONXOFF_IN_ENABLED },
		{ FLOWCONTROL_XONXOFF_OUT, com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_XONXOFF_OUT_ENABLED } };

	private com.fazecast.jSerialComm.SerialPort port;

	SerialPort (com.fazecast.jSerialComm.SerialPort port) {
		this.port = port;
	}

	public int getBaudRate () {
		return port.getBaudRate ();
	}

	public int getDataBits () {
		return port.getNumDataBits ();
	}

	public int getStopBits () {
		int stopBits = port.getNumStopBits ();
		return stopBits == com.fazecast.jSerialComm.SerialPort.ONE_POINT_FIVE_STOP_BITS ? STOPBITS_1_5
			: stopBits == com.fazecast.jSerialComm.SerialPort.TWO_STOP_BITS ? STOPBITS_2 : STOPBITS_1;
	}

	/** Parity values are the same in both APIs (none, odd, even, mark, space). */
	public int getParity () {
		return port.getParity ();
	}

	/**
	 * This stub drops jSerialComm's boolean result, so invalid settings raise no error, unlike
	 * javax.comm, which throws UnsupportedCommOperationException.
	 */
	public void setSerialPortParams (int baudRate, int dataBits, int stopBits, int parity) {
		int jscStopBits = stopBits == STOPBITS_1_5 ? com.fazecast.jSerialComm.SerialPort.ONE_POINT_FIVE_STOP_BITS
			: stopBits == STOPBITS_2 ? com.fazecast.jSerialComm.SerialPort.TWO_STOP_BITS
			: com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT;
		port.setComPortParameters (baudRate, dataBits, jscStopBits, parity);
	}

	/**
	 * This stub passes on the matching jSerialComm bits without checking support, unlike
	 * javax.comm, which throws UnsupportedCommOperationException for an unsupported mode.
	 */
	public void setFlowControlMode (int flowControl) {
		int jscFlowControl = 0;
		for (int i = 0; i < FLOW_CONTROL_XREF.length; i++) {
			if ((flowControl & FLOW_CONTROL_XREF[i][0]) != 0) {
				jscFlowControl |= FLOW_CONTROL_XREF[i][1];
			}
		}
		port.setFlowControl (jscFlowControl);
	}

	public int getFlowControlMode () {
		int jscFlowControl = port.getFlowControlSettings ();
		int flowControl = 0;
		for (int i = 0; i < FLOW_CONTROL_XREF.length; i++) {
			if ((jscFlowControl & FLOW_CONTROL_XREF[i][1]) != 0) {
				flowControl |= FLOW_CONTROL_XREF[i][0];
			}
		}
		return flowControl;
	}

	public void enableReceiveTimeout (int timeout) {
		port.setComPortTimeouts (com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_BLOCKING, timeout, 0);
	}

	public void disableReceiveTimeout () {
		port.setComPortTimeouts (com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_BLOCKING, 0, 0);
	}

	public InputStream getInputStream () {
		return port.getInputStream ();
	}

	public OutputStream getOutputStream () {
		return port.getOutputStream ();
	}

	public void close () {
		port.closePort ();
	}
}
