package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.comm.SerialDevice;

/** 
 * Class for accessing an object for communicating via a serial (i.e 
 * RS232, USB) port.
 */

public class VtiExitSerialDevice {

	/**
	 * Every method delegates directly to this device. No state is kept here, so the connection
	 * status always comes from the device.
	 */
	private SerialDevice device;

	VtiExitSerialDevice(SerialDevice device) {
		this.device = device;
	}

	/**
	 * Attempts to connect or reconnect this device.
	 *	
	 * @return true if the connection was successful.
	 */
	
	public boolean connect() {
		return device.connect();
	}

	/**
	 * Returns the name of this device.
	 *
	 * @return the name of this device.
	 */
	
	public String getName() {
		return device.getDeviceName();
	}

	/**
	 * Returns true if this device is currently connected.
	 *
	 * @return true if this device is connected.
	 */
	
	public boolean isConnected() {
		return device.isConnected();
	}

	/**
	 * Returns the port ID for the port to which this device is configured.
	 *
	 * @return the port ID.
	 */
	
	public String getPortId() {
		return device.getPortId();
	}

	/**
	 * Disconnects this device.
	 */
	
	public void disconnect() {
		device.disconnect();
	}

	/**
	 * Writes the specified string to this device.
	 *
	 * @param str the string to write to the device.
	 */
	
	public void write(String str) {
		device.write(str);		
	}

	/**
	 * Writes the specified byte array to this device.
	 *
	 * @param buf the array of bytes to write to the device.
	 */

	public void write(byte [] buf) {
		device.write(buf);		
	}

	/**
	 * Writes part of the specified byte array to this device.
	 *
	 * @param buf the array of bytes to write to the device.
	 * @param offset the first int argument passed to the device
	 * @param length the second int argument passed to the device
	 */

	public void write(byte [] buf, int offset, int length) {
		// Offset and length are passed through without any checks.
		device.write(buf, offset, length);		
	}
}
