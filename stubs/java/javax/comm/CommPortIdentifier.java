/*
 * Stand-in for javax.comm (not served by any registry): names a serial port and opens it through
 * com.fazecast:jSerialComm. Only serial ports are known.
 */
package javax.comm;

public class CommPortIdentifier {
	public static final int PORT_SERIAL = 1;

	private String portName;

	private CommPortIdentifier (String portName) {
		this.portName = portName;
	}

	public static CommPortIdentifier getPortIdentifier (String portName) throws NoSuchPortException {
		com.fazecast.jSerialComm.SerialPort port = com.fazecast.jSerialComm.SerialPort.getCommPort (portName);
		if (port == null || !new java.io.File (port.getSystemPortPath ()).exists ()) {
			throw new NoSuchPortException (portName);
		}
		return new CommPortIdentifier (portName);
	}

	/**
	 * This stub always reports PORT_SERIAL, whereas javax.comm also identifies parallel ports.
	 */
	public int getPortType () {
		return PORT_SERIAL;
	}

	/**
	 * appName is ignored here, whereas javax.comm makes it the port's owner.
	 */
	public CommPort open (String appName, int timeout) throws PortInUseException {
		com.fazecast.jSerialComm.SerialPort port = com.fazecast.jSerialComm.SerialPort.getCommPort (portName);
		long end = System.currentTimeMillis () + timeout;
		while (!port.openPort ()) {
			if (System.currentTimeMillis () >= end) {
				throw new PortInUseException (portName);
			}
			try {
				Thread.sleep (100);
			} catch (InterruptedException e) {
				throw new PortInUseException (portName);
			}
		}
		return new SerialPort (port);
	}
}
