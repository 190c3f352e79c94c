package au.com.velvaza.ecssdk.socket;

import au.com.velvaza.ecssdk.config.ConfigException;
import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.input.InputHandler;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.StringTokenizer;

import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.BitSet;
import java.util.Enumeration;

/**
 * Abstract class used to represent a TCP/IP listener port within an ECS.
 * Concrete implementations of this class generally provide a higher level
 * interface to read data from connected connections and send domain specific
 * responses back to connections.
 * <p>
 * There are several ways a TCP/IP port can be configured / enabled as described
 * by the setFromConfigFile() method.
 * 
 */

public abstract class TcpIpPort extends Port {
	public static final int MAXIMUM_PORT = 0xFFFF;

	private int acceptTimeout = 200; // time to wait in accept() for a new
	// connection...

	private int bindTimeout = 20; // time to allow for port to open for each
	// connection while binding

	private int descriptor; // descriptor returned by NativeSockets.portOpen()
	// used for native socket implementations

	// When true, port connections will spend a relatively long time in the 
	// port's poll() method since the host name resolution process for those
	// connections must be done inside the poll() method.
	private boolean hostNameResolution = false;

	// This list of IP addresses is set via addInvalidIpAddress(). If these are
	// set then any IP connections from the matching IP addresses will be
	// rejected.
	private String[] invalidIpAddresses = null;

	// Used when using native sockets to limit the polling rate.
	private long lastPollTime = 0;

	// Keeps track of the number of network calls made on this port so that
	// the network error history bit array can be managed.
	private int networkCallCount = 0;

	// Record of the results of the last networkErrorSampleSize network calls.
	// Bits set to 0 indicate an error and bits set to 1 indicate a success,
	// where each call is recorded in order of occurrence and the array is
	// used circularly. This functionality is accessed only via
	// addNetworkCallResult() and countNetworkErrors()
	private BitSet networkErrorHistory = new BitSet();

	// The number of previous network calls taken into account when checking for
	// maximum threshold network errors condition.
	private int networkErrorSampleSize = 0;

	// The number of network errors within the sample that causes a network
	// failure to be declared.
	private int networkErrorThreshold = 0;

	// Indicates whether the next native poll should look for a new connection.
	// It is set to false once a poll returns a connection and set back to true
	// once at least 100ms have passed since the last such poll.
	private boolean pollPending = true;

	// After a new socket is opened this is the amount of time a read on that
	// socket will wait for queued data before timing out.
	private int readTimeout = 200;

	protected ServerSocket serverSocket_ = null;

	// Time to wait before retrying after a socket failure.
	private int socketRetryInterval = 5000;

	// Whether new connections made on this port are Telnet aware.
	private boolean telnetAware = false;

	// When true, the native socket library is used instead of Java sockets.
	// This is loaded from a configuration file in setFromConfigFile().
	private boolean useNativeSockets = false;

	// This list of IP addresses is set via addValidIpAddress(). If these are
	// set then any IP connections NOT from any of the matching IP addresses
	// will be rejected.
	private String[] validIpAddresses = null;

	/**
	 * Used to find out what mode of host name resolution is used on this port.
	 * 
	 * @return boolean <code>true</code> if host name resolution occurs
	 */

	public final boolean usesHostNameResolution() {
		return hostNameResolution;
	}

	/**
	 * Returns a connection that has passed the address checks, or null. After an error, it returns
	 * null and may close or reset the port.
	 */
	private final TcpIpConnection pollUsingNativeSockets() {
		TcpIpConnection connection = null;

		try {
			long time = System.currentTimeMillis();

			// Minimum poll interval is 100ms.

			if (lastPollTime <= time - 100) {
				pollPending = true;
			}

			if (pollPending) {

				// This check is so we don't start polling again too soon if a
				// connection made since the last poll isn't removed from the
				// list

				lastPollTime = time;
			}

			// pollPending is false for up to 100ms after a poll returned a connection.
			connection = NativeSockets.portPoll(descriptor, portNumber_, hostNameResolution, pollPending, this);
			addNetworkCallResult(true);

			if (connection != null) {
				String name = connection.getAddress();
				String ip = connection.getNumericAddress();

				if (!checkAddressValid(name, ip)) {
					Log.warn("!ECSSDK_MSGFMT_SOCKET_CONNECTION_REJECTED", name, ip);

					connection.close();
					return null;
				}
			}
		} catch (UnsatisfiedLinkError e) {
			// The port is closed after the retry wait, so the next open() attempts the native open
			// again.
			Log.error("!ECSSDK_MSGFMT_SOCKET_NATIVE_LIB_MISSING", e);

			snooze(socketRetryInterval);
			close();
		} catch (Exception e) {
			boolean resetPort = false;
			boolean connected;

			// connected_ is read under the lock that close() holds. Errors raised after the port
			// has been closed are neither counted nor logged, and the method returns without a
			// snooze.
			synchronized (this) {
				connected = connected_;
			}

			if (connected) {
				if (networkFailure("ECSSDK_MSGFMT_SOCKET_PORT_POLL", "ECSSDK_MSGFMT_SOCKET_PORT_POLL_NE", e)) {
					// The port is reset only when the threshold is reached and the coded exception
					// names this port as responsible. When it names a Connection, only that
					// connection is closed and the port stays open with a short snooze.
					if (e instanceof CodedSocketException) {
						Object obj = ((CodedSocketException) e).getResponsibleObject();

						if (obj != null) {
							if (obj == this) {
								// Some error we don't understand so let's
								// first try to reset the port...

								resetPort = true;
							} else if (obj instanceof Connection) {
								// A specific connection so close it.

								Connection conn = (Connection) obj;
								conn.close();
							}
						}
					}
				}

				if (resetPort) {
					// This is a generic received data error...try and
					// reset the port...

					Log.info("!ECSSDK_MSGFMT_SOCKET_PORT_RESET", Converter.integerToString(portNumber_));

					close();
					snooze(socketRetryInterval);
				} else {
					snooze(50);
				}
			}
			return null;
		}

		if (connection == null) {
			snooze(50);
		} else {
			// A rejected connection returns before this line, so pollPending stays true and the
			// next poll still looks for a new connection.
			pollPending = false;
		}

		return connection;
	}

	/**
	 * Accessor to let user know whether this port uses native sockets or not.
	 * 
	 * @return true if this port uses native sockets, false otherwise.
	 */

	public final boolean usesNativeSockets() {
		return useNativeSockets;
	}

	/**
	 * Accessor to get accept timeout property.
	 * 
	 * @return int accept time in milliseconds
	 */

	public final int getAcceptTimeout() {
		return acceptTimeout;
	}

	/**
	 * Accessor to get bind timeout property.
	 * 
	 * @return int bind timeout in milliseconds
	 */

	public final int getBindTimeout() {
		return bindTimeout;
	}

	/**
	 * Accesor to get the read timeout interval used on the sockets associated
	 * with this port. Note that this timeout value itself is not used at the
	 * port level but rather at the connection level since the sockets
	 * themselves reside at the connection level.
	 * 
	 * @return int socket read timeout in milliseconds
	 */

	public final int getReadTimeout() {
		return readTimeout;
	}

	/**
	 * Called to start port.
	 * <p>
	 * Call this method to start the listener and bind to the TCP/IP port, using
	 * either native sockets or Java sockets.
	 * 
	 */

	public void open() {
		if (useNativeSockets) {
			openUsingNativeSockets();
		} else {
			openUsingJavaSockets();
		}
	}

	/**
	 * Accessor to set accept timeout property.
	 * 
	 * @param msec accept time in milliseconds
	 */

	public final void setAcceptTimeout(int msec) {
		acceptTimeout = msec;
	}

	/**
	 * Accessor to set read timeout for all connections.
	 * <p>
	 * Changes read timeout for all connections associated with this port.
	 * 
	 * @param readTimeout The new read timeout in milliseconds to set for this
	 *        port and it connections
	 */

	public final void setReadTimeout(int readTimeout) {
		setReadTimeout(readTimeout, false);
	}

	/**
	 * Accessor to set read timeout for a specific port.
	 * <p>
	 * Changes read timeout for all connections associated with this port.
	 * 
	 * @param readTimeout The new read timeout in milliseconds to set for this
	 *        port and it connections
	 * @param newOnly currently ignored; existing connections are always
	 *        updated
	 */

	public final void setReadTimeout(int readTimeout, boolean newOnly) {
		this.readTimeout = readTimeout;

		// Update all existing connections with the same read timeout...

		Enumeration e = connectionList_.elements();

		while (e.hasMoreElements()) {
			// Every entry in connectionList_ must be a TcpIpConnection, or this cast throws.
			TcpIpConnection conn = (TcpIpConnection) e.nextElement();

			conn.setReadTimeout(readTimeout);
		}
	}

	/**
	 * Accessor to set the telnet aware property on this port. The value is
	 * passed to each new connection made on this port.
	 * 
	 * @param telnetAware boolean to indicate if telnetAware or not
	 */

	public final void setTelnetAware(boolean telnetAware) {
		this.telnetAware = telnetAware;
	}

	private final boolean checkAddressValid(String name, String ip) {
		// The invalid list is checked first, so an address that appears on both lists is rejected.
		// A null list imposes no restriction.
		if (invalidIpAddresses != null) {
			if (TcpIpAddressUtil.addressMatch(name, ip, invalidIpAddresses)) {
				// Address is marked as invalid so block it

				Log.warn("!ECSSDK_MSGFMT_SOCKET_HOST_INVALID",
						new String[] { name, ip, Converter.integerToString(portNumber_) });

				return false;
			}
		}

		if (validIpAddresses != null) {
			// Only if a valid IP list exist do we reject any IP address not
			// on that list...

			if (TcpIpAddressUtil.addressMatch(name, ip, validIpAddresses)) {
				return true;
			} else {
				Log.warn("!ECSSDK_MSGFMT_SOCKET_HOST_NOT_VALID",
						new String[] { name, ip, Converter.integerToString(portNumber_) });

				return false;
			}
		}

		return true;
	}

	/**
	 * Checks for an incoming connection on the listener socket.
	 * <p>
	 * Derived classes should call this to get an incoming connection, and then
	 * add that new connection to the port's connection list if the connection
	 * is not null.
	 * 
	 * @return Connection the new connection, or null if none was accepted.
	 */

	public final Connection poll() {
		TcpIpConnection connection;

		if (useNativeSockets) {
			connection = pollUsingNativeSockets();
		} else {
			connection = pollUsingJavaSockets();
		}

		// The port's current settings are copied into each new connection. Later changes reach
		// existing connections only through setReadTimeout(), not the error sample size or
		// threshold setters.
		if (connection != null) {
			// Set the default read timeout for the new connection, set
			// whether it is Telnet aware and let the connection know what
			// network error threshold it operates under.

			connection.setReadTimeout(readTimeout);
			connection.setTelnetAware(telnetAware);
			connection.setNetworkErrorSampleSize(networkErrorSampleSize);
			connection.setNetworkErrorThreshold(networkErrorThreshold);
		}

		return connection;
	}

	/**
	 * This property is used in conjunction with networkErrorThreshold to
	 * determine whether to declare a port as having to reset itself.
	 * 
	 * @return int The number of network calls made on this socket to keep
	 *         track of in the network error history.
	 */

	public final int getNetworkErrorSampleSize() {
		return networkErrorSampleSize;
	}

	/**
	 * This property is used in conjunction with networkErrorThreshold to
	 * determine whether to declare a port as having to reset itself.
	 * 
	 * @param sampleSize The number of network calls made on this socket to
	 *        keep track of in the network error history. Negative values are
	 *        treated as 0.
	 */

	public final void setNetworkErrorSampleSize(int sampleSize) {
		networkErrorSampleSize = Math.max(0, sampleSize);

		// For simplicity sake we clear the network error history and
		// other fields to allow this setting to take effect right away.

		networkErrorHistory = new BitSet();
		// The threshold is not re-clamped here, so it keeps whatever value it was given before.
		networkCallCount = 0;
	}

	private final void openUsingJavaSockets() {
		try {
			synchronized (this) {
				// A repeated open() while connected does nothing. The check and the socket
				// creation run under the same lock that close() uses.
				if (connected_) {
					return;
				}

				// create the listener socket for new connection requests.

				serverSocket_ = new ServerSocket(portNumber_, listenBacklog_);

				try {
					// If this fails, accept() keeps the socket's default timeout.
					serverSocket_.setSoTimeout(acceptTimeout);
				} catch (SocketException ex) {
					// Ignore...
				}

				connected_ = true;
			}
		} catch (Exception ex) {
			if (networkFailure("ECSSDK_MSGFMT_SOCKET_PORT_OPEN", "ECSSDK_MSGFMT_SOCKET_PORT_OPEN_NE", ex)) {
				close();

				snooze(socketRetryInterval);
			} else {
				snooze(200);
			}
		}
	}

	// From Port Class
	public void setFromConfigFile(ConfigFile configuration, String unitName, String portName) throws ConfigException {
		super.setFromConfigFile(configuration, unitName, portName);

		// Each key falls back to the field's current value, so settings made through setters
		// before this call survive when the key is absent. The native flag chooses how open(),
		// poll() and close() work, so it must be set before open().
		useNativeSockets = configuration.getBooleanWithGlobalDefault(unitName, portName, "!ECSSDK_CFGKEY_USE_NATIVE_SOCKETS",
				false);
		bindTimeout = configuration.getIntegerWithGlobalDefault(unitName, portName, "!ECSSDK_CFGKEY_BIND_TIMEOUT", bindTimeout);
		// The sample size is read before the threshold because setNetworkErrorThreshold() clamps
		// against it. Setting the sample size also clears the error history.
		setNetworkErrorSampleSize(configuration.getIntegerWithGlobalDefault(unitName, portName, "!ECSSDK_CFGKEY_NETWORK_ERROR_SAMPLE_SIZE",
				networkErrorSampleSize));
		setNetworkErrorThreshold(configuration.getIntegerWithGlobalDefault(unitName, portName, "!ECSSDK_CFGKEY_NETWORK_ERROR_THRESHOLD",
				networkErrorThreshold));
		acceptTimeout = configuration.getIntegerWithGlobalDefault(unitName, portName, "!ECSSDK_CFGKEY_ACCEPT_TIMEOUT", acceptTimeout);
		readTimeout = configuration.getIntegerWithGlobalDefault(unitName, portName, "!ECSSDK_CFGKEY_READ_TIMEOUT", readTimeout);
		hostNameResolution = configuration.getBooleanWithGlobalDefault(unitName, portName, "!ECSSDK_CFGKEY_HOST_NAME_RESOLUTION",
				hostNameResolution);
		telnetAware = configuration.getBooleanWithGlobalDefault(unitName, portName, "!ECSSDK_CFGKEY_TELNET_AWARE", telnetAware);

		// Handle any valid / invalid IP address lists. An IP list is a comma
		// separated list of addresses.
		//
		// It will process each item in the list and apply an
		// add[IN]validIpAddress() call on it.
		// See {@link TcpIpAddressUtil#addressMatch} for the matching rules.

		String ipList = configuration.getStringWithGlobalDefault(unitName, portName, "!ECSSDK_CFGKEY_VALID_IP_ADDRESSES", null);

		if (ipList != null) {
			StringTokenizer st = new StringTokenizer(ipList, ",");

			while (st.hasMoreTokens()) {
				addValidIpAddress(st.nextToken());
			}
		}

		ipList = configuration.getStringWithGlobalDefault(unitName, portName, "!ECSSDK_CFGKEY_INVALID_IP_ADDRESSES", null);

		if (ipList != null) {
			StringTokenizer st = new StringTokenizer(ipList, ",");

			while (st.hasMoreTokens()) {
				addInvalidIpAddress(st.nextToken());
			}
		}
	}

	/**
	 * Shutsdown listener port with overload.
	 * <p>
	 * Shuts down listener port and closes all associated connections to that
	 * port.
	 * 
	 */

	public void close() {
		synchronized (this) {
			if (!connected_) {
				return;
			}

			// The close path follows the flag's current value, so it must still match the mode
			// that open() used.
			if (useNativeSockets) {
				closeUsingNativeSockets();
			} else {
				closeUsingJavaSockets();
			}

			// connected_ is cleared before connections are closed. Poll errors raised by the
			// closing listener are then not counted as network failures.
			connected_ = false;
		}

		// Connections are closed after the lock is released.
		closeAllConnections();
	}

	private final int countNetworkErrors() {
		// Only slots that have been written are counted, because unset BitSet bits read as false
		// and would look like errors. With a sample size of 10 after 3 calls, only bits 0 to 2 are
		// examined.
		int length = Math.min(networkCallCount, networkErrorSampleSize);
		int count = 0;

		for (int i = 0; i < length; ++i) {
			if (!networkErrorHistory.get(i)) {
				++count;
			}
		}

		return count;
	}

	/**
	 * Constructor with specific listener port number and InputHandler
	 * <p>
	 * Note, use setFromConfigFile() for terminal ports to get other attributes
	 * set.
	 * 
	 * @param portName A name for this port. Using a descriptive port name is
	 *        useful for error logging.
	 * @param portNumber The listener port number to use for this port
	 * @param anInputHandler An input handler associated with this port.
	 */

	public TcpIpPort(String portName, int portNumber, InputHandler anInputHandler) {
		this(portName, (String[]) null, portNumber, anInputHandler, true);
	}

	/**
	 * Constructor with single TCP/IP network interface input.
	 * <p>
	 * Note, use setFromConfigFile() for terminal ports to get other attributes
	 * set.
	 * 
	 * @param portName base class portName
	 * @param networkInterface network device for binding
	 * @param portNumber base class portNumber
	 * @param anInputHandler base class inputHandler
	 */

	public TcpIpPort(String portName, String networkInterface, int portNumber, InputHandler anInputHandler) {
		this(portName, new String[] { networkInterface }, portNumber, anInputHandler, true);
	}

	/**
	 * Constructor with two TCP/IP network interface inputs.
	 * <p>
	 * Note, use setFromConfigFile() for terminal ports to get other attributes
	 * set.
	 * 
	 * @param portName base class portName
	 * @param networkInterface1 network device 1 for binding
	 * @param networkInterface2 network device 2 for binding
	 * @param portNumber base class portNumber
	 * @param anInputHandler base class inputHandler
	 */

	public TcpIpPort(String portName, String networkInterface1, String networkInterface2, int portNumber, InputHandler anInputHandler) {
		this(portName, new String[] { networkInterface1, networkInterface2 }, portNumber, anInputHandler, true);
	}

	/**
	 * Constructor with reference to network device specification.
	 * <p>
	 * Note, use setFromConfigFile() for terminal ports to get other attributes
	 * set.
	 * 
	 * @param portName base class portName
	 * @param networkInterfaces array of network device strings to specify bind
	 *        IP addresses to
	 * @param portNumber base class portNumber
	 * @param anInputHandler base class inputHandler
	 */

	public TcpIpPort(String portName, String networkInterfaces[], int portNumber, InputHandler anInputHandler) {
		this(portName, networkInterfaces, portNumber, anInputHandler, true);
	}

	/**
	 * Constructor with user specified listener port number, InputHandler,
	 * eavesdropping attribute.
	 * <p>
	 * Note, use setFromConfigFile() for terminal ports to get other attributes
	 * set.
	 * 
	 * @param portName A name for this port. Using a descriptive port name is
	 *        useful for error logging.
	 * @param portNumber The listener port number to use for this port
	 * @param anInputHandler An input handler associated with this port.
	 * @param eavesdrop base class eavesdrop
	 */

	public TcpIpPort(String portName, int portNumber, InputHandler anInputHandler, boolean eavesdrop) {
		this(portName, (String[]) null, portNumber, anInputHandler, eavesdrop);
	}

	/**
	 * Constructor with single network device string bind IP and eavesdropping
	 * <p>
	 * Note, use setFromConfigFile() for terminal ports to get other attributes
	 * set.
	 * 
	 * @param portName base class portName
	 * @param networkInterface IP address of the network device to bind to
	 * @param portNumber base class portNumber
	 * @param anInputHandler base class inputHandler
	 * @param eavesdrop base class eavesdrop
	 */

	public TcpIpPort(String portName, String networkInterface, int portNumber, InputHandler anInputHandler, boolean eavesdrop) {
		this(portName, new String[] { networkInterface }, portNumber, anInputHandler, eavesdrop);
	}

	/**
	 * Constructor with two network device inputs and eavesdropping
	 * <p>
	 * Note, use setFromConfigFile() for terminal ports to get other attributes
	 * set.
	 * 
	 * @param portName base class portName
	 * @param networkInterface1 network device 1 for binding
	 * @param networkInterface2 network device 2 for binding
	 * @param portNumber base class portNumber
	 * @param anInputHandler base class inputHandler
	 * @param eavesdrop base class eavesdrop
	 */

	public TcpIpPort(String portName, String networkInterface1, String networkInterface2, int portNumber, InputHandler anInputHandler, boolean eavesdrop) {
		this(portName, new String[] { networkInterface1, networkInterface2 }, portNumber, anInputHandler, eavesdrop);
	}

	/**
	 * Constructor with array of network interfaces, plus portNumber,
	 * inputHandler, eavesdrop attributes, plus name.
	 * 
	 * @param portName base class portName
	 * @param networkInterfaces array of network device strings to specify bind
	 *        IP addresses to
	 * @param portNumber base class portNumber
	 * @param anInputHandler base class inputHandler
	 * @param eavesdrop base class eavesdrop
	 */

	public TcpIpPort(String portName, String networkInterfaces[], int portNumber, InputHandler anInputHandler, boolean eavesdrop) {
		super(portName, networkInterfaces, portNumber, anInputHandler, eavesdrop);

		// An out-of-range number only logs a warning, and construction still goes ahead. 0xFFFF is
		// 65535.
		if (portNumber > MAXIMUM_PORT) {
			Log.warn("!ECSSDK_MSGFMT_SOCKET_PORT_NUMBER_WARNING", Converter.integerToString(MAXIMUM_PORT));
		}
	}

	/**
	 * Records this call as an error first, so the current failure is counted. Returns true once
	 * the errors in the window reach the threshold, and callers then reset or back off for the
	 * longer retry interval. When the sample size is 0, the threshold is clamped to 0 or below and
	 * the count is always 0, so every error is treated as a failure.
	 */
	private final boolean networkFailure(String defaultMessage, String ignoreWindowMessage, Throwable ex) {
		addNetworkCallResult(false);

		if (countNetworkErrors() < networkErrorThreshold) {
			return false;
		}

		// A null defaultMessage suppresses all logging, but the result is still returned.
		if (defaultMessage != null) {
			String msg;

			// With a windowed sample, the error count and window size are logged, for example "3"
			// errors out of "5" calls.
			if (networkErrorSampleSize > 0) {
				Log.error(Resources.get(ignoreWindowMessage, getPortTypeName(0)));

				msg = Resources.get("ECSSDK_MSGFMT_SOCKET_NETWORK_ERROR_COUNT", Converter.integerToString(countNetworkErrors()), Converter
						.longToString(Math.min(networkCallCount, networkErrorSampleSize)));
			} else {
				msg = Resources.get(defaultMessage);
			}

			// Coded socket exceptions log the summary and the error description as separate lines.
			// Other exceptions are logged once with the summary.
			if (ex != null && ex instanceof CodedSocketException) {
				CodedSocketException scex = (CodedSocketException) ex;

				Log.error(msg);
				Log.error(Resources.get("ECSSDK_MSGFMT_SOCKET_ERROR_CODE_INFO", scex.getErrDesc()), scex);
			} else {
				Log.error(msg, ex);
			}
		}

		return true;
	}

	private final void closeUsingNativeSockets() {
		try {
			NativeSockets.close(descriptor);
		} catch (UnsatisfiedLinkError e) {
			// Ignore...
		} catch (Exception ex) {
			// Ignore...
		}
	}

	/**
	 * Returns a connection that has passed the address checks, or null on timeout, rejection or
	 * error. When the error threshold is reached, the listener is closed and must be reopened with
	 * open().
	 */
	private final TcpIpConnection pollUsingJavaSockets() {
		TcpIpConnection connection = null;
		Socket socket = null;
		String name = null;
		String ip = null;

		try {
			// accept() returns after acceptTimeout because of the setSoTimeout() call in
			// openUsingJavaSockets().
			socket = serverSocket_.accept();
			// The call is counted as a success even if the address check below rejects the
			// connection.
			addNetworkCallResult(true);

			InetAddress ia = socket.getInetAddress();
			ip = ia.getHostAddress();

			if (hostNameResolution) {
				name = ia.getHostName();
			} else {
				// Without host name resolution, both arguments to checkAddressValid() are the
				// numeric address, so host name patterns cannot match.
				name = ip;
			}

			if (!checkAddressValid(name, ip)) {
				Log.warn("!ECSSDK_MSGFMT_SOCKET_CONNECTION_REJECTED", name, ip);

				socket.close();
				return null;
			}

			connection = (TcpIpConnection) getNewConnection(socket);
		} catch (InterruptedIOException e) {
			// The accept timed out without a new connection...
			snooze(200);
			return null;
		} catch (Exception e) {
			boolean connected;

			synchronized (this) {
				connected = connected_;
			}

			if (connected) {
				if (networkFailure("ECSSDK_MSGFMT_SOCKET_PORT_POLL", "ECSSDK_MSGFMT_SOCKET_PORT_POLL_NE", e)) {
					// Too many network errors...try and reset the port...

					Log.info("!ECSSDK_MSGFMT_SOCKET_PORT_RESET", Converter.integerToString(portNumber_));

					close();
					snooze(socketRetryInterval);
				} else {
					snooze(200);
				}
			}
			return null;
		}

		return connection;
	}

	/**
	 * This property is used in conjunction with networkErrorSampleSize to
	 * determine whether to declare a port as having to reset itself.
	 * 
	 * @return int The number of network errors encountered by this socket
	 *         within the sample size that results in a network failure.
	 */

	public final int getNetworkErrorThreshold() {
		return networkErrorThreshold;
	}

	/**
	 * This property is used in conjunction with networkErrorSampleSize to
	 * determine whether to declare a port as having to reset itself.
	 * 
	 * @param threshold The number of network errors encountered by this socket
	 *        within the sample size that results in a network failure. It is
	 *        limited to the current sample size.
	 */

	public final void setNetworkErrorThreshold(int threshold) {
		// The clamp uses the sample size current at this moment, so the sample size must be set
		// before the threshold. A threshold of 0 or below makes every error a failure.
		networkErrorThreshold = Math.min(threshold, networkErrorSampleSize);
	}

	private final void closeUsingJavaSockets() {
		try {
			serverSocket_.close();
		} catch (Exception e) {
			// ignore...
		}

		serverSocket_ = null;
		System.gc();
	}

	/**
	 * On failure connected_ stays false, so the caller may retry open(). The back-off is longer
	 * once the error threshold is reached.
	 */
	private final void openUsingNativeSockets() {
		try {
			synchronized (this) {
				if (connected_) {
					return;
				}

				// create the listener socket for new connection requests.

				descriptor = NativeSockets.portOpen(portNumber_, listenBacklog_);
				connected_ = true;
			}
		} catch (UnsatisfiedLinkError e) {
			Log.error("!ECSSDK_MSGFMT_SOCKET_NATIVE_LIB_MISSING", e);
			snooze(socketRetryInterval);
		} catch (Exception ex) {
			if (networkFailure("ECSSDK_MSGFMT_SOCKET_PORT_OPEN", "ECSSDK_MSGFMT_SOCKET_PORT_OPEN_NE", ex)) {
				snooze(socketRetryInterval);
			} else {
				snooze(200);
			}
		}
	}

	/**
	 * Used to set the socket retry interval (i.e. the amount of time to wait
	 * before retrying after a socket failure).
	 * 
	 * @param msec number of milliseconds to wait between retries
	 */

	public final void setSocketRetryInterval(int msec) {
		socketRetryInterval = msec;
	}

	/**
	 * Accessor to get native socket descriptor.
	 * 
	 * @return the descriptor returned by NativeSockets.portOpen() when using
	 *         native sockets.
	 */

	public final int getDescriptor() {
		return descriptor;
	}

	/**
	 * Used to add an IP address to the invalid IP addresses list for this port.
	 * If address is added to this list then it would be refused any connection
	 * made to this port.
	 * <p>
	 * See {@link TcpIpAddressUtil#addressMatch} for how addresses are matched.
	 * 
	 * @param ipAddress the IP address or range of IP addresses to add to the
	 *        invalid list.
	 */

	public final synchronized void addInvalidIpAddress(String ipAddress) {
		// we add it to the invalidIpAddresses list

		if (invalidIpAddresses == null) {
			// The array is replaced rather than grown in place, and duplicates are kept. Appending
			// costs one copy of the whole list.
			invalidIpAddresses = new String[] { ipAddress };
		} else {
			int i;
			int len = invalidIpAddresses.length;
			String[] list = new String[len + 1];

			for (i = 0; i < len; ++i) {
				list[i] = invalidIpAddresses[i];
			}

			list[i] = ipAddress;
			invalidIpAddresses = list;
		}
	}

	/**
	 * Used to report back a network error/success so that the port's
	 * networkErrorHistory bit array can be managed.
	 * 
	 * @param success <code>false</code> to declare a network error, or
	 *        <code>true</code> if the network call was successful.
	 */

	private final void addNetworkCallResult(boolean success) {
		// A sample size of 0 disables the history, so no bits are written and countNetworkErrors()
		// stays 0.
		if (networkErrorSampleSize > 0) {
			// The history is a ring buffer. With a sample size of 5, the seventh call (count 6)
			// overwrites bit 1, which held the result of the second call.
			int i = networkCallCount % networkErrorSampleSize;

			if (success) {
				networkErrorHistory.set(i);
			} else {
				networkErrorHistory.clear(i);
			}

			++networkCallCount;
		}
	}

	/**
	 * Used to add an IP address to the valid IP addressses list for this port.
	 * If address is added to this list but no matching address is found in the
	 * list when a new connection is made then that connection would be refused.
	 * <p>
	 * See {@link TcpIpAddressUtil#addressMatch} for how addresses are matched.
	 * 
	 * @param ipAddress the IP address or range of IP addresses to add to the
	 *        valid list.
	 */

	public final synchronized void addValidIpAddress(String ipAddress) {
		// we add it to the validIpAddresses list

		if (validIpAddresses == null) {
			// The array is replaced rather than grown in place, and duplicates are kept. Any
			// non-null list rejects addresses that match none of its entries.
			validIpAddresses = new String[] { ipAddress };
		} else {
			int i;
			int len = validIpAddresses.length;
			String[] list = new String[len + 1];

			for (i = 0; i < len; ++i) {
				list[i] = validIpAddresses[i];
			}

			list[i] = ipAddress;
			validIpAddresses = list;
		}
	}
}
