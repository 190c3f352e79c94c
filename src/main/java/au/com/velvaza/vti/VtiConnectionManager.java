/*
 * Keeps the process-wide registry of listening ports, serial devices, outgoing connections and
 * host sessions, all held in static collections that every caller shares. openNetwork builds ports
 * and serial devices from configuration sections whose names start with known resource prefixes,
 * starts them, then blocks in checkPorts until each port is bound or its bind timeout runs out.
 * monitorNetwork sweeps each port's connections and then the session table, halting or closing
 * connections that are disconnected, past their deadline or whose thread has stopped, and dropping
 * their sessions. closeNetwork halts all ports and devices and disconnects every session.
 * openRelayConnection swaps in a new outgoing relay connection, and closeRelayConnection removes
 * relay connections.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.comm.SerialDevice;
import au.com.velvaza.ecssdk.config.ConfigException;
import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.config.ConfigMissingItemException;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.socket.Connection;
import au.com.velvaza.ecssdk.socket.Port;
import au.com.velvaza.ecssdk.socket.TcpIpPort;
import au.com.velvaza.ecssdk.thread.EnhancedThread;
import au.com.velvaza.ecssdk.util.Converter;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class VtiConnectionManager {

	/**
	 * Outgoing connections registered through addConnection; the relay methods here act only on
	 * the VtiRelayConnection entries.
	 */
	private static Vector connections;
	/**
	 * Set to true by openNetwork once a relay port has been created and started.
	 */
	private static boolean relayPortActive;
	private static boolean xmlGatewayPortActive;
	/**
	 * Ascending by port number; addPort keeps this order, and checkPorts and closeNetwork walk it
	 * in that order.
	 */
	private static Vector ports;
	/**
	 * Ascending by port id under String ordering, kept by addSerialDevice.
	 */
	private static Vector serialDevices;
	/**
	 * Keyed by each session's local session id.
	 */
	private static Hashtable sessions;

	static {
		connections = new Vector();
		relayPortActive = false;
		xmlGatewayPortActive = false;
		ports = new Vector();
		serialDevices = new Vector();
		sessions = new Hashtable();
	}

	/**
	 * Hashtable.put replaces any session already stored under the same local id, so a duplicate id
	 * keeps only the newest session.
	 */
	public static final void addSession(VtiSession session) {
		sessions.put(session.getLocalSessionId(), session);
	}

	/**
	 * Each relay connection is taken out of the list before it is halted, so the list no longer
	 * holds it while it stops.
	 */
	public static final void closeRelayConnection() {
		Vector connections = VtiConnectionManager.connections;
		Connection connection = null;
		Enumeration enumeration = connections.elements();
		while (enumeration.hasMoreElements()) {
			connection = (Connection) enumeration.nextElement();
			if (connection instanceof VtiRelayConnection) {
				VtiConnectionManager.removeConnection(connection);
				connection.halt();
			}
		}
	}

	public static final void removeConnection(Connection connection) {
		connections.removeElement(connection);
	}

	/**
	 * For each port in port-number order, polls isLive every 50 ms until it binds or its own
	 * timeout passes. A port still unbound is reported and Log.abort is called. Every registered
	 * port is cast to TcpIpPort to read its bind timeout, so only TcpIpPort instances may be
	 * added.
	 */
	public static final void checkPorts() {
		Port port = null;
		boolean bound = false;
		Enumeration enumeration = ports.elements();
		port = null;
		int bindTimeout = 0;
		long now = 0;
		long bindTimeoutTime = 0;
		// Taken once before the loop, so every deadline counts from the same start: with timeouts
		// of 5 and 5 seconds, if the first port needs 3 seconds to bind, the second gets only
		// about 2 more.
		now = System.currentTimeMillis();
		while (enumeration.hasMoreElements()) {
			port = (Port) enumeration.nextElement();
			bound = port.isLive();
			bindTimeout = ((TcpIpPort) port).getBindTimeout();
			// Multiplying by a long keeps the product in long arithmetic; a timeout of 30 gives a
			// deadline 30000 ms after now.
			bindTimeoutTime = now + (bindTimeout * 1000L);
			// Wait for the port to bind; a timeout of zero or less waits indefinitely
			while (! bound) {
				// Stops waiting without reporting anything if the server is shutting down.
				if (VtiServer.finished()) return;
				bound = port.isLive();
				if (bound) break;
				// A timeout of zero or less means keep polling; otherwise polling goes on only
				// until the deadline.
				if (bindTimeout <= 0 || System.currentTimeMillis() < bindTimeoutTime) {
					EnhancedThread.snoozeCurrentThread(50);
					continue;
				}
				break;
			}
			if (! bound) {
				Log.error("!VTI_MSGFMT_BIND_FAILURE", port.getPortTypeName(0), Converter.integerToString(port.getPortNumber()));
				Log.abort("!VTI_MSGFMT_CHECK_FOR_ANOTHER_INSTANCE");
			}
		}
	}

	public static final void addConnection(Connection connection) {
		connections.addElement(connection);
	}

	/**
	 * Reads the relay host and port from configuration, opens a new relay connection and only then
	 * replaces any existing ones. Returns false, logging why, when the host or port is missing or
	 * invalid, when the connection's settings fail to load, or when open fails.
	 */
	public static final boolean openRelayConnection() {
		ConfigFile configFile = VtiServer.getConfigFile();
		VtiRelayConnection relayConnection = null;
		String relayHost = null;
		try {
			relayHost = configFile.getString("!VTI_CFGSECT_RELAY_CONNECTIONS", "!VTI_CFGKEY_RELAY_HOST");
		} catch (ConfigMissingItemException e) {
			Log.error("!VTI_MSGFMT_RELAY_HOST_NOT_CONFIGURED");
			return false;
		}
		int relayPort = 0;
		try {
			relayPort = configFile.getInteger("!VTI_CFGSECT_RELAY_CONNECTIONS", "!VTI_CFGKEY_RELAY_PORT");
			// Zero and negative port values are rejected even though they parse.
			if (relayPort <= 0) {
				Log.error("!VTI_MSGFMT_RELAY_PORT_NOT_VALID", Converter.integerToString(relayPort));
				return false;
			}
		} catch (ConfigMissingItemException e) {
			Log.error("!VTI_MSGFMT_RELAY_PORT_NOT_CONFIGURED");
			return false;
		} catch (ConfigException e) {
			Log.error(e.getMessage());
			return false;
		}
		relayConnection = new VtiRelayConnection(relayHost, relayPort);
		try {
			relayConnection.setFromConfigFile(configFile, "!VTI_CFGSECT_NETWORK", "!VTI_CFGSECT_RELAY_CONNECTIONS");
		} catch (ConfigException exception) {
			Log.error(exception.getMessage());
			return false;
		}
		// Returning here leaves any existing relay connection in place, so a failed reopen does
		// not drop a working link.
		if (! relayConnection.open()) return false;
		VtiRelayConnection inactiveConnection = null;
		Connection connection = null;
		Enumeration enumeration = VtiConnectionManager.getConnections();
		while (enumeration.hasMoreElements()) {
			connection = (Connection) enumeration.nextElement();
			if (connection instanceof VtiRelayConnection) {
				// Close existing connections to relay:
				inactiveConnection =(VtiRelayConnection) connection;
				VtiConnectionManager.removeConnection(inactiveConnection);
				inactiveConnection.halt();
			}
		}
		// The new connection is started and registered before server info is sent over it.
		relayConnection.start();
		VtiConnectionManager.addConnection(relayConnection);
		relayConnection.sendServerInfo();
		return true;
	}

	/**
	 * Inserts the port ahead of the first port with a higher number, so equal numbers keep their
	 * insertion order: with ports 80 and 443, adding another 443 puts it after the existing 443.
	 */
	private static final void addPort(Port port) {
		Vector ports = VtiConnectionManager.ports;
		int portNumber = 0;
		portNumber = port.getPortNumber();
		synchronized(ports) {
			// Keep the ports sorted by port number
			int x0 = 0;
			while (x0 < VtiConnectionManager.ports.size()) {
				// Strict greater-than is what places a new port after others with the same number.
				if (((Port) VtiConnectionManager.ports.elementAt(x0)).getPortNumber() > portNumber) break;
				x0++;
			}
			VtiConnectionManager.ports.insertElementAt(port, x0);
		}
	}

	public static final boolean hasXmlGatewayPort() {
		return xmlGatewayPortActive;
	}

	/**
	 * Halts every port, finalising custom ports, then empties the port list. Every serial device
	 * is then halted, disconnected and finalised, and each session is disconnected from its host
	 * and removed.
	 */
	public static final void closeNetwork() {
		Port port = null;
		Enumeration enumeration = ports.elements();
		while (enumeration.hasMoreElements()) {
			port = (Port) enumeration.nextElement();
			port.halt();
			if (port instanceof VtiCustomPort) ((VtiCustomPort) port).finalise();
		}
		ports.removeAllElements();
		VtiCustomSerialDevice serialDevice = null;
		enumeration = serialDevices.elements();
		while (enumeration.hasMoreElements()) {
			// Every stored serial device is cast to VtiCustomSerialDevice here, since openNetwork
			// adds only that type.
			serialDevice = (VtiCustomSerialDevice) enumeration.nextElement();
			serialDevice.halt();
			serialDevice.disconnect();
			serialDevice.finalise();
		}
		VtiSession session = null;
		enumeration = sessions.elements();
		while (enumeration.hasMoreElements()) {
			session = (VtiSession) enumeration.nextElement();
			session.disconnectFromHost(true);
			removeSession(session);
		}
		// Clears the table after the loop in case the sweep left any entry behind.
		sessions.clear();
	}

	/**
	 * Linear search by device name returning the first match, or null when no device has that
	 * name.
	 */
	public static final SerialDevice getSerialDevice(String deviceName) {
		SerialDevice serialDevice = null;
		SerialDevice object = null;
		Enumeration enumeration = serialDevices.elements();
		while (enumeration.hasMoreElements()) {
			object = (SerialDevice) enumeration.nextElement();
			if (object.getDeviceName().equals(deviceName)) {
				serialDevice = object;
				break;
			}
		}
		return serialDevice;
	}

	public static final Enumeration getSerialDevices() {
		return serialDevices.elements();
	}

	/**
	 * Returns null when no session is stored under the given id.
	 */
	public static final VtiSession getSession(String sessionId) {
		return (VtiSession) sessions.get(sessionId);
	}

	public static final Enumeration getSessions() {
		return sessions.elements();
	}

	public static final boolean hasRelayPort() {
		return relayPortActive;
	}

	public static final Enumeration getConnections() {
		return connections.elements();
	}

	public static final Enumeration getPorts() {
		return ports.elements();
	}

	/**
	 * Ends any session that has timed out, or whose terminal application connection is no longer
	 * connected. Its connection, if any, is halted first, then the session disconnects from the
	 * host and leaves the table.
	 */
	private static final void monitorSessions() {
		VtiSession session = null;
		Enumeration enumeration = sessions.elements();
		while (enumeration.hasMoreElements()) {
			session = (VtiSession) enumeration.nextElement();
			Connection conn = session.getConnection();
			boolean hasTimedOut = false;
			if (session.hasTimedOut()) {
				hasTimedOut = true;
			} else if (conn != null) {
				// Only terminal application connections are checked here; a session on another
				// connection type ends only through its own timeout.
				if (conn instanceof VtiTerminalApplicationPortConnection) {
					if (! conn.isConnected()) hasTimedOut = true;
				}
			}
			if (hasTimedOut) {
				if (conn != null) {
					conn.halt();
				}
				session.disconnectFromHost(true);
				removeSession(session);
			}
		}
	}

	/**
	 * Each configuration section is matched by name prefix against resource strings and turned
	 * into a port or serial device. A ConfigException while building any of them goes to
	 * Log.abort. After all sections are handled, checkPorts waits for the ports to bind.
	 */
	public static final void openNetwork() {
		String vtiPortString = Resources.get("VTI_CFGSECT_BPC_APPLICATION_PORT");
		String wtiPortString = Resources.get("VTI_CFGSECT_BPC_WPC_APPLICATION_PORT");
		String wpcPortString = Resources.get("VTI_CFGSECT_WPC_APPLICATION_PORT");
		String commandPortString = Resources.get("VTI_CFGSECT_COMMAND_PORT");
		String httpControlPortString = Resources.get("VTI_CFGSECT_HTTP_CONTROL_PORT");
		String terminalPortString = Resources.get("VTI_CFGSECT_TERMINAL_APPLICATION_PORT");
		String httpApplicationPortString = Resources.get("VTI_CFGSECT_HTTP_APPLICATION_PORT");
		String xmlGatewayPortString = Resources.get("VTI_CFGSECT_XML_GATEWAY_PORT");
		String relayPortString = Resources.get("VTI_CFGSECT_RELAY_PORT");
		String customPortString = Resources.get("VTI_CFGSECT_CUSTOM_PORT");
		String customSerialDeviceString = Resources.get("VTI_CFGSECT_CUSTOM_SERIAL_DEVICE");
		ConfigFile configFile = VtiServer.getConfigFile();
		VtiBpcWpcApplicationPort vtiApplicationPort = null;
		VtiCommandPort commandPort = null;
		VtiHttpControlPort httpControlPort = null;
		VtiTerminalApplicationPort terminalPort = null;
		VtiHttpApplicationPort httpApplicationPort = null;
		VtiXmlGatewayPort xmlGatewayPort = null;
		VtiRelayPort relayPort = null;
		VtiCustomPort customPort = null;
		VtiCustomSerialDevice customSerialDevice = null;
		String name = null;
		int x0 = 0;
		int count = configFile.getSectionCount();
		for (x0=0; x0<count; x0++) {
			name = configFile.getSectionAt(x0).getName();
			// This test stands apart from the chain below, so a name that matched here is still
			// tested against the command, HTTP and other prefixes.
			if (name.startsWith(vtiPortString) || name.startsWith(wtiPortString) || name.startsWith(wpcPortString)) {
				vtiApplicationPort = null;
				try {
					vtiApplicationPort = VtiBpcWpcApplicationPort.makeFromConfigFile(configFile, name);
				} catch (ConfigException e) {
					Log.abort(e.getMessage());
				}
				if (vtiApplicationPort != null) {
					// Native sockets are set up before start so the port can use them once it
					// runs.
					if (vtiApplicationPort.usesNativeSockets()) {
						VtiServer.initialiseNativeSockets(true);
					}
					vtiApplicationPort.start();
					addPort(vtiApplicationPort);
				}
			}
			if (name.startsWith(commandPortString)) {
				commandPort = null;
				try {
					commandPort = VtiCommandPort.makeFromConfigFile(configFile, name);
				} catch (ConfigException e) {
					Log.abort(e.getMessage());
				}
				if (commandPort != null) {
					if (commandPort.usesNativeSockets()) {
						VtiServer.initialiseNativeSockets(true);
					}
					commandPort.start();
					addPort(commandPort);
				}
			} else if (name.startsWith(httpControlPortString)) {
				httpControlPort = null;
				try {
					httpControlPort = VtiHttpControlPort.makeFromConfigFile(configFile, name);
				} catch (ConfigException e) {
					Log.abort(e.getMessage());
				}
				if (httpControlPort != null) {
					if (httpControlPort.usesNativeSockets()) {
						VtiServer.initialiseNativeSockets(true);
					}
					httpControlPort.start();
					addPort(httpControlPort);
				}
			} else if (name.startsWith(terminalPortString)) {
				terminalPort = null;
				try {
					terminalPort = VtiTerminalApplicationPort.makeFromConfigFile(configFile, name);
				} catch (ConfigException e) {
					Log.abort(e.getMessage());
				}
				if (terminalPort != null) {
					if (terminalPort.usesNativeSockets()) {
						VtiServer.initialiseNativeSockets(true);
					}
					terminalPort.start();
					addPort(terminalPort);
				}
			} else if (name.startsWith(httpApplicationPortString)) {
				httpApplicationPort = null;
				try {
					httpApplicationPort = VtiHttpApplicationPort.makeFromConfigFile(configFile, name);
				} catch (ConfigException e) {
					Log.abort(e.getMessage());
				}
				if (httpApplicationPort != null) {
					if (httpApplicationPort.usesNativeSockets()) {
						VtiServer.initialiseNativeSockets(true);
					}
					httpApplicationPort.start();
					addPort(httpApplicationPort);
				}
			} else if (name.startsWith(xmlGatewayPortString)) {
				xmlGatewayPort = null;
				try {
					xmlGatewayPort = VtiXmlGatewayPort.makeFromConfigFile(configFile, name);
				} catch (ConfigException e) {
					Log.abort(e.getMessage());
				}
				if (xmlGatewayPort != null) {
					if (xmlGatewayPort.usesNativeSockets()) {
						VtiServer.initialiseNativeSockets(true);
					}
					xmlGatewayPort.start();
					addPort(xmlGatewayPort);
					xmlGatewayPortActive = true;
				}
			} else if (name.startsWith(relayPortString)) {
				relayPort = null;
				try {
					relayPort = VtiRelayPort.makeFromConfigFile(configFile, name);
				} catch (ConfigException e) {
					Log.abort(e.getMessage());
				}
				if (relayPort != null) {
					if (relayPort.usesNativeSockets()) {
						VtiServer.initialiseNativeSockets(true);
					}
					relayPort.start();
					addPort(relayPort);
					relayPortActive = true;
				}
			} else if (name.startsWith(customPortString)) {
				customPort = null;
				try {
					customPort = VtiCustomPort.makeFromConfigFile(configFile, name);
				} catch (ConfigException e) {
					Log.abort(e.getMessage());
				}
				if (customPort != null) {
					if (customPort.usesNativeSockets()) {
						VtiServer.initialiseNativeSockets(true);
					}
					// A custom port with an exit configured is started and registered only if
					// initialise succeeds; otherwise it is dropped.
					if (customPort.hasExitConfigured()) {
						boolean initialised = customPort.initialise();
						if (initialised) {
							customPort.start();
							addPort(customPort);
						}
					} else {
						// Without an exit the port is registered but never started.
						addPort((Port) customPort);
					}
				}
			} else if (name.startsWith(customSerialDeviceString)) {
				customSerialDevice = null;
				try {
					customSerialDevice = VtiCustomSerialDevice.makeFromConfigFile(configFile, name);
				} catch (ConfigException e) {
					Log.abort(e.getMessage());
				}
				if (customSerialDevice != null) {
					// With the initial connect flag set, a failed connect goes straight to
					// Log.abort.
					boolean connectOnStart = customSerialDevice.getInitialConnectFlag();
					if (connectOnStart) {
						if (! customSerialDevice.connect()) {
							Log.abort("!VTI_MSGFMT_SERIAL_DEVICE_CONNECT_ERROR", customSerialDevice.getName(), customSerialDevice.getPortId());
						}
					}
					if (customSerialDevice.hasExitConfigured()) {
						boolean initialised = customSerialDevice.initialise();
						if (initialised) {
							customSerialDevice.start();
							addSerialDevice((SerialDevice) customSerialDevice);
						} else if (connectOnStart) {
							customSerialDevice.disconnect();
						}
					} else {
						// Registered without being started, as with custom ports lacking an exit.
						addSerialDevice((SerialDevice) customSerialDevice);
					}
				}
			}
		}
		checkPorts();
	}

	public static final void removeSession(VtiSession session) {
		sessions.remove(session.getLocalSessionId());
	}

	/**
	 * Handles connections by port type. Application connections stay up while connected and not
	 * past their time of death; a time of death of zero or less means none. Connections whose
	 * thread has died are closed, or, for connected terminals, shown a message and told to die
	 * when ready. XML gateway and relay connections are halted when disconnected, closed when
	 * their thread has died, and otherwise ping-checked or timeout-checked.
	 */
	private static final void monitorConnections() {
		Enumeration enumeration = ports.elements();
		Port port = null;
		VtiApplicationConnection connection = null;
		VtiTerminalApplicationPortConnection terminalConnection = null;
		VtiXmlGatewayPortConnection xmlGatewayPortConnection = null;
		VtiRelayPortConnection relayPortConnection = null;
		long timeToDie = 0;
		while (enumeration.hasMoreElements()) {
			port = (Port) enumeration.nextElement();
			if (port instanceof VtiApplicationPort) {
				Enumeration enum2 = port.getConnections();
				while (enum2.hasMoreElements()) {
					connection = (VtiApplicationConnection) enum2.nextElement();
					terminalConnection = null;
					if (connection instanceof VtiTerminalApplicationPortConnection) {
						terminalConnection = (VtiTerminalApplicationPortConnection) connection;
					}
					timeToDie = connection.getTimeOfDeath();
					// With a time of death of 1000 ms and the clock at 1200, this is false and the
					// connection is halted below even if still connected.
					if (connection.isConnected() && (timeToDie <= 0L || System.currentTimeMillis() <= timeToDie)) {
						// A stopped thread counts as a fault only when there is no deadline and
						// the connection does not use native sockets.
						if (timeToDie <= 0L && (! connection.isAlive()) && (! connection.usesNativeSockets())) {
							if (terminalConnection != null && terminalConnection.isConnected()) {
								terminalConnection.displayMessage("!VTI_MSGFMT_CONNECTION_UNCAUGHT_EXCEPTION");
								terminalConnection.dieWhenReady();
							} else {
								connection.close();
							}
						} else {
							// Healthy terminal connections get a fresh enquiry when the last one
							// timed out and have an expired priority message cleared.
							if (terminalConnection != null) {
								if (terminalConnection.hasTimedOutTerminalEnquiry()) terminalConnection.terminalEnquiry();
								if (terminalConnection.hasTimedOutPriorityMessage()) terminalConnection.clearPriorityMessage();
							}
						}
					} else {
						// The screen is cleared before halting, while the terminal can still
						// receive it, and its host session is then dropped.
						if (terminalConnection != null && terminalConnection.isConnected()) {
							terminalConnection.clearScreen();
						}
						connection.halt();
						if (terminalConnection != null) {
							VtiSession bpcSession = terminalConnection.getSession();
							if (bpcSession != null) {
								bpcSession.disconnectFromHost(true);
								removeSession(bpcSession);
							}
						}
					}
				}
			} else if (port instanceof VtiXmlGatewayPort) {
				VtiXmlGatewayPort xmlGatewayPort = (VtiXmlGatewayPort) port;
				// Old sessions are purged before the port's connections are checked.
				xmlGatewayPort.purgeOldSessions();
				Enumeration enum2 = xmlGatewayPort.getConnections();
				while (enum2.hasMoreElements()) {
					xmlGatewayPortConnection = (VtiXmlGatewayPortConnection) enum2.nextElement();
					if (! xmlGatewayPortConnection.isConnected()) {
						xmlGatewayPortConnection.halt();
					} else if ((! xmlGatewayPortConnection.isAlive()) && (! xmlGatewayPortConnection.usesNativeSockets())) {
						xmlGatewayPortConnection.close();
					} else {
						// A failed ping check is logged with the peer address and port, then the
						// connection is halted.
						if (! xmlGatewayPortConnection.pingCheck()) {
							Log.info("!VTI_MSGFMT_PING_CHECK_TIMEOUT", new String[] {xmlGatewayPortConnection.getAddress(), port.getPortTypeName(0), Converter.integerToString(port.getPortNumber())});
							xmlGatewayPortConnection.halt();
						}
					}
				}
			} else if (port instanceof VtiRelayPort) {
				Enumeration enum2 = port.getConnections();
				while (enum2.hasMoreElements()) {
					relayPortConnection = (VtiRelayPortConnection) enum2.nextElement();
					if (! relayPortConnection.isConnected()) {
						relayPortConnection.halt();
					} else if ((! relayPortConnection.isAlive()) && (! relayPortConnection.usesNativeSockets())) {
						relayPortConnection.close();
					} else {
						// A timed-out relay connection is closed; a live one is pinged.
						if (relayPortConnection.hasTimedOut()) {
							relayPortConnection.close();
						} else {
							relayPortConnection.ping();
						}
					}
				}
			}
		}
	}

	/**
	 * Runs the connection sweep before the session sweep.
	 */
	public static final void monitorNetwork() {
		monitorConnections();
		monitorSessions();
	}

	/**
	 * Inserts the device before the first device whose port id compares greater, keeping equal ids
	 * in insertion order.
	 */
	private static final void addSerialDevice(SerialDevice serialDevice) {
		Vector serialDevices = VtiConnectionManager.serialDevices;
		String portId = null;
		portId = serialDevice.getPortId();
		synchronized(serialDevices) {
			// Keep the devices sorted by port id
			int x0 = 0;
			while (x0 < VtiConnectionManager.serialDevices.size()) {
				// String.compareTo orders port ids character by character, so "COM10" sorts before
				// "COM2".
				if (((SerialDevice) serialDevices.elementAt(x0)).getPortId().compareTo(portId) > 0) break;
				x0++;
			}
			VtiConnectionManager.serialDevices.insertElementAt(serialDevice, x0);
		}
	}
}
