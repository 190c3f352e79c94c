package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.config.ConfigException;
import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.input.InputHandler;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.socket.Connection;
import au.com.velvaza.ecssdk.socket.TcpIpPort;
import au.com.velvaza.ecssdk.util.Converter;

// This class defines objects which listen for connection requests and allocate
// connections for clients appropriately.

public final class VtiCustomPort extends TcpIpPort {

// The class name of the VtiCustomPortExit-extending class which processes
// exit events for this object.

	private String exitClassName;

// The VtiCustomPortExit-extending instance which processes exit events for
// this object.

	private VtiCustomPortExit exit;

// Return a new VtiCustomPort object based on the configured options in the
// config file. The attributes are in the section sectionName.

	public final static VtiCustomPort makeFromConfigFile(ConfigFile cf,
			String sectionName) throws ConfigException {
		VtiCustomPort port;
		int portNumber;
		InputHandler ih;
		String exitClassName;
		VtiCustomPortExit exit;
		Class<?> tempClass;
		Object tempObject;
		NoClassDefFoundError classDefException;
		Exception classException;

// initialise variables

		classDefException = null;
		classException = null;

// get the port number

		portNumber = cf.getInteger(sectionName, "!VTI_CFGKEY_PORT");
		// Only positive port numbers pass. Zero and negative values abort with the number in the
		// message.
		if (portNumber <= 0) {
			Log.abort("!VTI_MSGFMT_INVALID_PORT_NUMBER",
					Resources.get("VTI_PORT_TYPE_CUSTOM"), Converter
							.integerToString(portNumber));
		}

// read the general input handler options

		ih = InputHandler.makeFromConfigFile(cf, "!VTI_CFGSECT_GENERAL",
				sectionName);

// create the new object

		port = new VtiCustomPort(portNumber, ih);
		port.setTelnetAware(true);

// get the exit class name

		tempObject = null;
		exit = null;
		// A missing key gives null, which leaves the port without an exit object.
		exitClassName = cf.getString(sectionName,
				"!VTI_CFGKEY_CUSTOM_PORT_EXIT", null);
		if (exitClassName != null) {

// create an exit object from this class

			try {
				// Class.newInstance needs an accessible no-argument constructor. Without one, the
				// exception it throws ends in the load abort below.
				tempClass = Class.forName(exitClassName);
				tempObject = tempClass.newInstance();
				// This is checked before the cast so that a class with the wrong ancestor is
				// reported by name, together with the expected base class.
				if (!(tempObject instanceof VtiCustomPortExit)) {
					Log.abort("!VTI_MSGFMT_WRONG_ANCESTOR", exitClassName,
							"au.com.velvaza.vti.VtiCustomPortExit");
				}
				exit = (VtiCustomPortExit) tempObject;
			} catch (NoClassDefFoundError e) {
				classDefException = e;
			} catch (Exception e) {
				classException = e;
			}
			// At most one of the two is set, and the message carries whichever was caught.
			if ((classDefException != null) || (classException != null)) {
				Log.abort("!VTI_MSGFMT_CUSTOM_PORT_EXIT_LOAD", exitClassName,
						((classDefException == null) ? classException
								: classDefException));
			}
		}
		// The name is stored even when null, because hasExitConfigured() tests the name.
		port.setExitClassName(exitClassName);
		port.setExit(exit);

// get the network settings from the config file

		port.setFromConfigFile(cf, "!VTI_CFGSECT_NETWORK", sectionName);

// return the new object

		return port;
	}

// Set the class name of the VtiCustomPortExit-extending class which processes
// exit events for this object.

	public final void setExitClassName(String n) {
		exitClassName = n;
	}

// Set the VtiCustomPortExit-extending instance which processes exit events for
// this object.

	public final void setExit(VtiCustomPortExit item) {
		exit = item;
	}

///////////////////////////////////////////////////////////////////////////////
////////////////////////////// Constructor Method /////////////////////////////
///////////////////////////////////////////////////////////////////////////////

// The constructor, which sets the port number and input handler values.

	public VtiCustomPort(int n, InputHandler ih) {
		super("!VTI_THREAD_NAME_CUSTOM_PORT", Converter.integerToString(n), n,
				ih);
	}

// Return whether an exit class name has been configured.

	public final boolean hasExitConfigured() {
		// This tests the stored name, not the exit object. setExit() and setExitClassName() can be
		// called independently.
		return (exitClassName != null);
	}

///////////////////////////////////////////////////////////////////////////////
//////////////////////////////// Service Methods //////////////////////////////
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
			throw e;
		} catch (Throwable e) {
			Log.error("!VTI_MSGFMT_CUSTOM_PORT_FINAL_ERROR", Converter
					.integerToString(portNumber_), e);
			return false;
		}
	}

// Return the resource ID of the string which identifies the port type.

	public final String getPortTypeNameResourceId() {
		return "VTI_PORT_TYPE_CUSTOM";
	}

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
			Log.error("!VTI_MSGFMT_CUSTOM_PORT_INIT_ERROR", Converter
					.integerToString(portNumber_), e);
			return false;
		}
	}

// Return a connection object for the new connection, with its own copy of the
// exit object.

	public final Connection getNewConnection(Object socket) {
		VtiCustomPortConnection connection;
		VtiCustomPortExit exit2;

		connection = new VtiCustomPortConnection(this, socket);
		// Each connection gets its own clone. Unless clone() is overridden the copy is shallow, so
		// any field that refers to a mutable object is shared by all connections. A null clone
		// leaves the connection returning 0 for every input.
		exit2 = (exit == null) ? null : exit.makeClone();
		connection.setExit(exit2);
		return connection;
	}
}
