package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.comm.DeviceShutdownException;
import au.com.velvaza.ecssdk.comm.SerialDevice;
import au.com.velvaza.ecssdk.config.ConfigException;
import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.input.InputHandler;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.util.StringUtil;

// This class defines objects which read data from and send data to VTI custom
// serial devices.

public final class VtiCustomSerialDevice extends SerialDevice {

// The initial connect flag, read from the config file (true by default).

	private boolean initialConnectFlag = true;

// The instance which processes exit events for this object.

	private VtiCustomSerialDeviceExit exit;

// Pass the input received from the device to the exit object and return its
// result. Without an exit object, 0 is returned. If the exit object throws,
// the error is logged and the device is shut down.

	public final int processInput(byte[] rawInput) throws
			DeviceShutdownException {
		String in;

// If there's no exit object, do nothing

		if (exit == null) {
			// With no exit, the input is dropped and 0 is returned.
			return 0;
		}

// Process the input with the exit object

		try {
			in = new String(rawInput);
			// The string was decoded with the platform default charset. rawInput keeps the exact
			// bytes.
			return exit.processInput(in, rawInput);
		} catch (ThreadDeath e) {
			throw e;
		} catch (Throwable e) {
			Log.error("!VTI_MSGFMT_SERIAL_DEVICE_EXIT_UNCAUGHT_EX", exit
					.getClass().getName(), e);
			// Any Throwable other than ThreadDeath is logged and shuts the device down.
			throw new DeviceShutdownException();
		}
	}

// Set the instance which processes exit events for this object to "item".

	public final void setExit(VtiCustomSerialDeviceExit item) {
		exit = item;
	}

///////////////////////////////////////////////////////////////////////////////
//////////////////////////////// Constructor Method ///////////////////////////
///////////////////////////////////////////////////////////////////////////////

// The constructor. The thread is named after the capitalised port name.

	private VtiCustomSerialDevice(String deviceName, String devicePort,
			InputHandler ih) {
		// The thread name is the port name passed through StringUtil.stringCapitalise.
		super("VTI", "!VTI_THREAD_NAME_CUSTOM_SERIAL_DEVICE", StringUtil
				.stringCapitalise(devicePort, false, true), deviceName,
				devicePort, ih);
	}

// Return whether an exit object has been set.

	public final boolean hasExitConfigured() {
		// Unlike VtiCustomPort, this tests the exit object itself, not a class name.
		return (exit != null);
	}

// Return the initialConnectFlag attribute described above.

	public final boolean getInitialConnectFlag() {
		return initialConnectFlag;
	}

// Set the initialConnectFlag attribute to the value "b".

	public final void setInitialConnectFlag(boolean b) {
		initialConnectFlag = b;
	}

///////////////////////////////////////////////////////////////////////////////
///////////////////////////// Destructor Methods //////////////////////////////
///////////////////////////////////////////////////////////////////////////////

// Let the exit object (if any) finalise. Errors are logged and false is
// returned.

	public final boolean finalise() {
		// No exit object counts as success.
		if (exit == null) {
			return true;
		}
		try {
			return exit.finalise();
		} catch (ThreadDeath e) {
			// ThreadDeath is passed on. Every other Throwable is logged with the device name and
			// gives false.
			throw e;
		} catch (Throwable e) {
			Log.error("!VTI_MSGFMT_SERIAL_DEVICE_FINAL_ERROR", getDeviceName(),
					e);
			return false;
		}
	}

///////////////////////////////////////////////////////////////////////////////
//////////////////////////////// Service Methods //////////////////////////////
///////////////////////////////////////////////////////////////////////////////

// Let the exit object (if any) initialise. Errors are logged and false is
// returned.

	public final boolean initialise() {
		if (exit == null) {
			return true;
		}
		try {
			return exit.initialise();
		} catch (ThreadDeath e) {
			throw e;
		} catch (Throwable e) {
			Log.error("!VTI_MSGFMT_SERIAL_DEVICE_INIT_ERROR", getDeviceName(),
					e);
			return false;
		}
	}

///////////////////////////////////////////////////////////////////////////////
////////////////////////// Factory Methods ///////////////////////////
///////////////////////////////////////////////////////////////////////////////

// Return a new VtiCustomSerialDevice object based on the configured options in
// the config file. The attributes are in the section "sectionName", which is
// used to get the device name.

	public final static VtiCustomSerialDevice makeFromConfigFile(ConfigFile cf,
			String sectionName) throws ConfigException {
		VtiCustomSerialDevice device;
		boolean bool;
		InputHandler ih;
		String baseSection, classBody, deviceName, devicePort, exitClassName;
		VtiCustomSerialDeviceExit exit;
		Class<?> tempClass;
		Object tempObject;
		NoClassDefFoundError classDefException;
		Exception classException;

// initialise variables

		classDefException = null;
		classException = null;

// The device name is the part of sectionName after the base section name,
// without a leading colon ":"

		baseSection = Resources.get("VTI_CFGSECT_CUSTOM_SERIAL_DEVICE");
		classBody = null;
		// For example, the base section plus ":SCAN1", or plus "SCAN1", gives the device name
		// "SCAN1". The base section plus ":" alone, or a name no longer than the base section,
		// gives null and aborts. Only the lengths are compared, so the leading characters are
		// dropped without checking that they match the base section.
		if (sectionName.length() > baseSection.length()) {
			classBody = sectionName.substring(baseSection.length());
		}
		deviceName = null;
		if (classBody != null) {
			deviceName = classBody;
			if (classBody.startsWith(":")) {
				if (classBody.length() > 1) {
					deviceName = classBody.substring(1);
				} else {
					deviceName = null;
				}
			}
		}
		if (deviceName == null) {
			Log.abort("!VTI_MSGFMT_BAD_CUSTOM_SERIAL_DEVICE_NAME");
		}

// get the port name

		devicePort = cf.getString(sectionName, "!VTI_CFGKEY_COMM_PORT");
		// One trailing colon is stripped, so "COM1:" becomes "COM1". A lone ":" is kept because
		// the length must be greater than 1.
		if (devicePort.length() > 1) {
			if (devicePort.endsWith(":")) {
				devicePort = devicePort
						.substring(0, devicePort.length() - 1);
			}
		}

// read the general handler things from the config file

		ih = InputHandler.makeFromConfigFile(cf, "!VTI_CFGSECT_GENERAL",
				sectionName);

// create the base object from the port name and handler object

		device = new VtiCustomSerialDevice(deviceName, devicePort, ih);

// read more default attributes using the same rules

		device.setFromConfigFile(cf, "!VTI_CFGSECT_GENERAL", sectionName);

// set the initial connect flag

		bool = cf.getBoolean(sectionName, "!VTI_CFGKEY_INITIAL_CONNECT",
				true);
		// A missing key keeps the default of true, the same as the field's initial value.
		device.setInitialConnectFlag(bool);

// get the exit class name

		tempObject = null;
		exit = null;
		exitClassName = cf.getString(sectionName,
				"!VTI_CFGKEY_CUSTOM_SERIAL_DEVICE_EXIT", null);
		if (exitClassName != null) {

// create an exit object from this class

			try {
				tempClass = Class.forName(exitClassName);
				// The class needs an accessible no-argument constructor. Without one, the
				// exception it throws leads to the load abort below.
				tempObject = tempClass.newInstance();
				if (!(tempObject instanceof VtiCustomSerialDeviceExit)) {
					Log.abort(
							"!VTI_MSGFMT_WRONG_ANCESTOR",
							exitClassName,
							"au.com.velvaza.vti"
									+ ".VtiCustomSerialDeviceExit");
				}
				exit = (VtiCustomSerialDeviceExit) tempObject;
				// The exit is linked to the device before it is used, because its write and
				// disconnect methods go through serialDevice. Unlike the port, a single exit
				// instance serves the device and is never cloned.
				exit.setSerialDevice(device);
			} catch (NoClassDefFoundError e) {
				classDefException = e;
			} catch (Exception e) {
				classException = e;
			}
			// At most one of the two is set, and the message carries whichever was caught.
			if ((classDefException != null) || (classException != null)) {
				Log.abort("!VTI_MSGFMT_SERIAL_DEVICE_EXIT_LOAD", exitClassName,
						((classDefException == null) ? classException
								: classDefException));
			}
		}

// set the exit object

		device.setExit(exit);

// return the new object

		return device;
	}
}
