package au.com.velvaza.ecssdk.socket;

import au.com.velvaza.ecssdk.config.ConfigException;
import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.input.FatalInputHandlingException;
import au.com.velvaza.ecssdk.input.InputHandler;
import au.com.velvaza.ecssdk.input.ParsedInput;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.util.Converter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

/**
 * A TCP connection that runs either over java.net.Socket or over a native descriptor, as
 * nativeSockets selects. Every network call feeds a rolling sample of results. Once the failures
 * in that sample reach the threshold, writes stop retrying and reads report an error. With health
 * checking off (sample size zero), the first failure already counts. With Telnet awareness on,
 * Telnet commands are answered and kept out of the input.
 */
public abstract class TcpIpConnection extends Connection {

	protected static final int READ_BUFFER_SIZE = 1024;

	/*
	 * Telnet commands. Refer to RFC854.
	 */
	protected static final char TELNET_SUBNEGOTIATION_END     = 240;
	protected static final char TELNET_NO_OPERATION           = 241;
	protected static final char TELNET_DATA_MARK              = 242;
	protected static final char TELNET_BREAK                  = 243;
	protected static final char TELNET_SUSPEND                = 244;
	protected static final char TELNET_ABORT_OUTPUT           = 245;
	protected static final char TELNET_ARE_YOU_THERE          = 246;
	protected static final char TELNET_ERASE_CHARACTER        = 247;
	protected static final char TELNET_ERASE_LINE             = 248;
	protected static final char TELNET_GO_AHEAD               = 249;
	protected static final char TELNET_SUBNEGOTIATION_BEGIN   = 250;
	protected static final char TELNET_WILL                   = 251;
	protected static final char TELNET_WONT                   = 252;
	protected static final char TELNET_DO                     = 253;
	protected static final char TELNET_DONT                   = 254;
	protected static final char TELNET_INTERPRET_AS_COMMAND   = 255;

	/*
	 * Telnet options.
	 */
	protected static final int TELNET_OP_ECHO                 = 1;
	protected static final int TELNET_OP_SUPPRESS_GO_AHEAD    = 3;
	protected static final int TELNET_OP_STATUS               = 5;
	protected static final int TELNET_OP_TIMING_MARK          = 6;
	protected static final int TELNET_OP_TERMINAL_TYPE        = 24;
	protected static final int TELNET_OP_WINDOW_SIZE          = 31;
	protected static final int TELNET_OP_TERMINAL_SPEED       = 32;
	protected static final int TELNET_OP_REMOTE_FLOW_CONTROL  = 33;
	protected static final int TELNET_OP_LINEMODE             = 34;
	protected static final int TELNET_OP_ENVIRONMENT_VARIABLES = 36;

	/**
	 * Used to read from the socket.<BR>
	 */
	private InputStream inputStream = null;

	/**
	 * Used to keep track of network calls (used to check
	 * network health).<BR>
	 */
	private int networkCallCount = 0;

	/**
	 * Used to store results of network calls (used to check
	 * network health).<BR>
	 */
	private boolean[] networkCallResults = new boolean[0];

	/**
	 * The size of the network error sample.<BR>
	 * Zero means do not use network health checking (the default).<BR>
	 */
	private int networkErrorSampleSize = 0;

	/**
	 * The number of network errors allowed in each network error sample.<BR>
	 */
	private int networkErrorThreshold = 0;

	/**
	 * Used to write to the socket.<BR>
	 */
	private OutputStream outputStream = null;

	/**
	 * Used as a buffer to read from the socket.<BR>
	 * Used only if we're not using native sockets.<BR>
	 */
	private byte[] readBuffer = new byte[READ_BUFFER_SIZE];

	/**
	 * Whether this connection is ready to be read.<BR>
	 */
	private boolean readyStatus = true;

	/**
	 * Whether this connection will concern itself with
	 * Telnet protocol specifics.<BR>
	 */
	private boolean telnetAware = false;

	/**
	 * The native socket descriptor of this connection.<BR>
	 */
	private int descriptor;

	/**
	 * A thread used to process input.<BR>
	 */
	private ConnectionProcessingThread processingThread = null;

	/**
	 * The socket read timeout.<BR>
	 */
	private int readTimeout = 200;

	/**
	 * The socket being used.<BR>
	 * Null if not using java.net.Socket.<BR>
	 */
	private Socket socket = null;

	/**
	 * Used to store Telnet commands.<BR>
	 */
	private StringBuffer telnetCommandBuffer = null;

	/**
	 * Whether we're using native sockets.<BR>
	 */
	private boolean nativeSockets = false;

	/**
	 * Processes the contents of the Telnet command buffer (i.e.
	 * replies to commands).<BR>
	 */
	private final void processTelnetCommandBuffer() {

		// Read the command.
		final char command = telnetCommandBuffer.charAt(0);

		// If the command is a subnegotiation end, we'll discard the
		// command input buffer.
		if (command == TELNET_SUBNEGOTIATION_END) {
			telnetCommandBuffer = null;
			return;
		}

		// commands that take an option can't be handled until we have the second byte.
		if (telnetCommandBuffer.length() < 2 && command >= TELNET_SUBNEGOTIATION_BEGIN)
			return;

		// Read the option.
		char theOption = telnetCommandBuffer.length() > 1 ? telnetCommandBuffer.charAt(1) : 0;

		// Set up the output buffer.
		final StringBuffer outputBuffer = new StringBuffer();

		// Replies are IAC, a verb and the option. Only ECHO and SUPPRESS GO AHEAD are accepted:
		// WILL is answered with DO and DO with WILL for those two. Every other option is refused
		// with DONT or WONT.
		switch (command) {

		// These commands are ignored.
		case TELNET_ABORT_OUTPUT:
		case TELNET_BREAK:
		case TELNET_DATA_MARK:
		case TELNET_ERASE_CHARACTER:
		case TELNET_ERASE_LINE:
		case TELNET_GO_AHEAD:
		case TELNET_NO_OPERATION:
		case TELNET_SUSPEND:
		case TELNET_SUBNEGOTIATION_END:
			break;

		// Send back a NO OPERATION.
		case TELNET_ARE_YOU_THERE:
			outputBuffer.append((char)255);
			outputBuffer.append((char)241);
			outputBuffer.append((char)0);
			break;

		// Wait until the subnegotiation end (IAC SE) is received.
		case TELNET_SUBNEGOTIATION_BEGIN:
			// Subnegotiation bytes pile up until the last two are IAC SE (255, 240). While only
			// the command and one more byte are present, the byte before last is the SB code
			// itself, so this keeps waiting.
			final int len = telnetCommandBuffer.length();
			final char char1 = telnetCommandBuffer.charAt(len - 1);
			final char char2 = telnetCommandBuffer.charAt(len - 2);
			if (char1 != 240)
				return;
			if (char2 != 255)
				return;
			break;

		// Send back our intent to will or won't.
		case TELNET_WILL:
			switch (theOption) {

			// Indicate "DO" for supported options.
			case TELNET_OP_ECHO:
			case TELNET_OP_SUPPRESS_GO_AHEAD:
				outputBuffer.append((char)255);
				outputBuffer.append((char)253);
				outputBuffer.append(theOption);
				break;

				// Otherwise, indicate that we'll "DON'T".
			default:
				outputBuffer.append((char)255);
				outputBuffer.append((char)254);
				outputBuffer.append(theOption);
			break;

			} // End switch
			break;

			// Indicate to the host that we won't do the option.
		case TELNET_WONT:
			outputBuffer.append((char)255);
			outputBuffer.append((char)254);
			outputBuffer.append(theOption);
			break;

			// Send back our intent to do or don't do.
		case TELNET_DO :
			switch (theOption) {

			// Let them know what options we share.
			case TELNET_OP_ECHO:
			case TELNET_OP_SUPPRESS_GO_AHEAD:
				outputBuffer.append((char)255);
				outputBuffer.append((char)251);
				outputBuffer.append(theOption);
				break;

				// Let them know that we don't support the
				// options
			default:
				outputBuffer.append((char)255);
				outputBuffer.append((char)252);
				outputBuffer.append(theOption);
			break;
			} // End switch
			break;

			// Indicate to the host that we don't do whatever
			// they said.
		case TELNET_DONT:
			outputBuffer.append((char)255);
			outputBuffer.append((char)252);
			outputBuffer.append(theOption);
			break;

			// If a pair of them came in, strip the first one
			// and process the rest.
		case TELNET_INTERPRET_AS_COMMAND:
			// Drops the leading IAC and treats what follows as the command. If only one byte
			// remains, the buffer stays open for more.
			final String buf = telnetCommandBuffer.toString().substring(1);
			telnetCommandBuffer = new StringBuffer(buf);
			processTelnetCommandBuffer();
			return;

			// Otherwise, pass what came in on as input.
		default: appendToInputBuffer(telnetCommandBuffer.toString(), false);
		break;

		} // End switch

		// If anything went out, we'll send it, one byte per character.
		for (int i = 0; i < outputBuffer.length(); i++)
			write(outputBuffer.charAt(i), true);

		// Clear the buffer.
		telnetCommandBuffer = null;
	}

	/**
	 * Returns whether the connection is ready.  If not ready, it
	 * will not be read.
	 *
	 * @return Whether the connection is ready.<BR>
	 */
	public final boolean getReadyStatus() {
		return readyStatus;
	}

	/**
	 * Reads data into the input buffer using native sockets
	 *
	 * @return A status integer.<BR>
	 */
	private int readUsingNativeSockets() {
		// Status 3 covers a missing native library, a failure on a closed connection, and a
		// failure that reaches the error threshold. A failure below the threshold reports 1 (no
		// input), so the reader simply tries again.
		try {
			return NativeSockets.connectionRead(descriptor, this);
		} catch (final UnsatisfiedLinkError e) {
			Log.error("!ECSSDK_MSGFMT_SOCKET_NATIVE_LIB_MISSING", e);
			return 3;
		} catch (final Exception e) {
			boolean connected;
			synchronized (this) {
				connected = connected_;
			}
			if (connected && !networkFailure("ECSSDK_MSGFMT_SOCKET_CONN_READ", "ECSSDK_MSGFMT_SOCKET_CONN_READ_NE", e))
				return 1;
			return 3;
		}
	}

	/**
	 * Sets the 'ready' status of the connection.<BR>
	 *
	 * @param newValue The new value of the readyStatus field.<BR>
	 */
	public final void setReadyStatus(boolean newValue) {
		readyStatus = newValue;
	}

	/**
	 * Returns whether this connection is using native sockets.<BR>
	 *
	 * @return Whether native sockets are being used.<BR>
	 */
	public final boolean usesNativeSockets() {
		return nativeSockets;
	}

	/**
	 * Writes to the network connection using native sockets.<BR>
	 *
	 * @param c The character to output.<BR>
	 * @param forceSend Whether to flush the output stream.<BR>
	 */
	private final void writeUsingNativeSockets(char c, boolean forceSend) {
		// Retries every 200 ms until the write succeeds, a halt is requested, the connection
		// drops, or networkFailure reports the threshold reached. A missing native library ends
		// the loop at once. Only CodedSocketException is retried here; other exceptions are not
		// caught.
		while (!haltNow_) {
			try {
				NativeSockets.connectionWrite(descriptor, c, forceSend);
				addNetworkCallResult(true);
				bytesWritten_++;
				return;
			} catch (final UnsatisfiedLinkError e) {
				Log.error("!ECSSDK_MSGFMT_SOCKET_NATIVE_LIB_MISSING", e);
				break;
			} catch (final CodedSocketException e) {
				boolean connected;
				synchronized (this) {
					connected = connected_;
				}
				if (!connected || networkFailure()) {
					break;
				}
			}
			snooze(200);
		}
	}

	/**
	 * Writes to the network connection using native sockets.<BR>
	 *
	 * @param bytes The bytes to output.<BR>
	 * @param offset The offset into the array.<BR>
	 * @param length The number of bytes to output.<BR>
	 */
	private final void writeUsingNativeSockets(byte[] bytes, int offset, int length) {
		// Same retry rules as the single-character form, but any Exception is retried.
		while (!haltNow_) {
			try {
				NativeSockets.connectionWrite(descriptor, bytes, offset, length);
				addNetworkCallResult(true);
				bytesWritten_ += length;
				return;
			} catch (final UnsatisfiedLinkError e) {
				Log.error("!ECSSDK_MSGFMT_SOCKET_NATIVE_LIB_MISSING", e);
				break;
			} catch (final Exception e) {
				boolean connected;
				synchronized (this) {
					connected = connected_;
				}
				if (!connected || networkFailure()) {
					break;
				}
			}
			snooze(200);
		}
	}

	/**
	 * Drain unread input from the connection.<BR>
	 */
	public final void drainInput() {
		synchronized (this) {
			if (connected_) {
				if (nativeSockets)
					drainInputUsingNativeSockets();
				else
					drainInputUsingJavaSockets();
			}
		}
	}

	/**
	 * Returns the socket read timeout.<BR>
	 *
	 * @return The read timeout (in milliseconds).<BR>
	 */
	public final int getReadTimeout() {
		return readTimeout;
	}

	/**
	 * Opens the connection.  Returns whether the connection
	 * was successfully opened.<BR>
	 *
	 * @return Whether the connection was successfully opened.<BR>
	 */
	public boolean open() {
		if (nativeSockets) {
			boolean success = openUsingNativeSockets();
			if (socketDumpFileName_ != null && success)
				socketDump("OPEN");
			return success;
		}
		boolean success = openUsingJavaSockets();
		if (socketDumpFileName_ != null && success)
			socketDump("OPEN");
		return success;
	}

	/**
	 * Sets the socket read timeout.<BR>
	 *
	 * @param newTimeout The timeout to set (in milliseconds.)<BR>
	 */
	public final void setReadTimeout(int newTimeout) {
		readTimeout = newTimeout;
		if (socket != null) {
			try {
				// A failure here is ignored. The stored value is still applied by prepareSocket on
				// the next open.
				socket.setSoTimeout(newTimeout);
			} catch (final SocketException e) {
			}
		}
	}

	/**
	 * Clears the socket and related variables.<BR>
	 */
	public final void clearSocket() {
		// This does not close the streams; closeUsingJavaSockets closes them first. The native
		// descriptor is left as it is.
		socket = null;
		numericAddress_ = null;
		inputStream = null;
		outputStream = null;
		connected_ = false;
		clearInputBuffer();
	}

	/**
	 * Reads data into the input buffer.  Returns the status: 0 if input
	 * was added to the buffer, 1 if there was none, 2 if the other end
	 * closed the connection, 3 on error.<BR>
	 *
	 * @return A status integer.<BR>
	 */
	public int read() {
		if (nativeSockets)
			return readUsingNativeSockets();
		return readUsingJavaSockets();
	}

	/**
	 * Sets the Telnet awareness of the connection.<BR>
	 *
	 * @param newValue The Telnet awareness to use.<BR>
	 */
	public final void setTelnetAware(boolean newValue) {
		telnetAware = newValue;
	}

	/**
	 * Writes the specified character to the network connection.<BR>
	 *
	 * @param c The character to output.<BR>
	 * @param forceSend Whether to flush the output stream.<BR>
	 */
	public void write(char c, boolean forceSend) {
		// The monitor is held for the whole write, retries included. Close, drainInput and writes
		// from other threads wait until this one succeeds or gives up. Only the low 8 bits of c go
		// to the socket dump.
		synchronized (this) {
			if (connected_) {
				if (nativeSockets)
					writeUsingNativeSockets(c, forceSend);
				else
					writeUsingJavaSockets(c, forceSend);
				if (socketDumpFileName_ != null)
					socketDump("DATA_OUT", new byte[]{(byte)c}, 0, 1);
			}
		}
	}

	/**
	 * Writes the bytes to the network connection.<BR>
	 *
	 * @param bytes The bytes to output.<BR>
	 * @param offset The offset into the bytes.<BR>
	 * @param length The number of bytes to output.<BR>
	 */
	public void write(byte[] bytes, int offset, int length) {
		synchronized (this) {
			if (connected_) {
				if (nativeSockets)
					writeUsingNativeSockets(bytes, offset, length);
				else
					writeUsingJavaSockets(bytes, offset, length);
				if (socketDumpFileName_ != null)
					socketDump("DATA_OUT", bytes, offset, length);
			}
		}
	}

	/**
	 * Returns the number of network calls in the network error sample.<BR>
	 *
	 * @return The network error sample size.<BR>
	 */
	public final int getNetworkErrorSampleSize() {
		return networkErrorSampleSize;
	}

	/**
	 * Sets the number of network calls to check (sample size).<BR>
	 *
	 * @param newValue The new value of the networkErrorSampleSize field.<BR>
	 */
	public final void setNetworkErrorSampleSize(int newValue) {
		newValue = Math.max(0, newValue);
		networkErrorSampleSize = newValue;
		// Resizing discards the recorded history and restarts the count. The threshold is not
		// clamped again here, so set it again afterwards.
		networkCallResults = new boolean[newValue];
		networkCallCount = 0;
	}

	/**
	 * Read unread input from the connection.<BR>
	 */
	private final void drainInputUsingJavaSockets() {
		int n;
		try {
			// Reads and discards until available() reports nothing. Errors end the drain without
			// notice.
			while ((n = inputStream.available()) > 0) {
				inputStream.read(new byte[n]);
			}
		} catch (final IOException e) {
		}
	}

	/**
	 * Opens the connection using the java.net.Socket class.<BR>
	 *
	 * @return Whether the connection was successfully opened.<BR>
	 */
	private final boolean openUsingJavaSockets() {
		try {
			synchronized(this) {
				if (!connected_) {
					socket = new Socket(address_, portNumber_);
					prepareSocket();
					if (startStopMessages_)
						Log.info("!ECSSDK_MSGFMT_SOCKET_CONNECTION_OPENED", address_, Converter.integerToString(portNumber_));
					return true;
				}
				// Already connected: nothing is reopened, and true is still returned.
				return true;
			}
		} catch (final Exception e) {
			// Resets whatever a half-prepared socket set, so connected_ stays false and a later
			// open starts over.
			if (socket != null)
				try { socket.close(); } catch (final IOException ce) {}
			clearSocket();
			if (startStopMessages_)
				Log.error("!ECSSDK_MSGFMT_SOCKET_CONNECTION_FAILED", address_, Converter.integerToString(portNumber_));
			return false;
		}
	}

	/**
	 * Sets the connection's settings from the specified config file.<BR>
	 *
	 * @param configFile The config file to use.<BR>
	 * @param globalSection The name of the global section in the config file.<BR>
	 * @param section The name of the section to read from.<BR>
	 */
	public void setFromConfigFile(ConfigFile configFile, String globalSection, String section) throws ConfigException {
		boolean b;
		int n1, n2, n3;
		boolean b1;
		// Keys that are not set fall back to the current values. Native sockets is the exception:
		// it falls back to false.
		if (globalSection == null) {
			b = configFile.getBoolean(section, "!ECSSDK_CFGKEY_USE_NATIVE_SOCKETS", false);
			n1 = configFile.getInteger(section, "!ECSSDK_CFGKEY_READ_TIMEOUT", readTimeout);
			n2 = configFile.getInteger(section, "!ECSSDK_CFGKEY_NETWORK_ERROR_SAMPLE_SIZE", networkErrorSampleSize);
			n3 = configFile.getInteger(section, "!ECSSDK_CFGKEY_NETWORK_ERROR_THRESHOLD", networkErrorThreshold);
			b1 = configFile.getBoolean(section, "!ECSSDK_CFGKEY_TELNET_AWARE", telnetAware);
		} else {
			b = configFile.getBooleanWithGlobalDefault(globalSection, section, "!ECSSDK_CFGKEY_USE_NATIVE_SOCKETS", false);
			n1 = configFile.getIntegerWithGlobalDefault(globalSection, section, "!ECSSDK_CFGKEY_READ_TIMEOUT", readTimeout);
			n2 = configFile.getIntegerWithGlobalDefault(globalSection, section, "!ECSSDK_CFGKEY_NETWORK_ERROR_SAMPLE_SIZE", networkErrorSampleSize);
			n3 = configFile.getIntegerWithGlobalDefault(globalSection, section, "!ECSSDK_CFGKEY_NETWORK_ERROR_THRESHOLD", networkErrorThreshold);
			b1 = configFile.getBooleanWithGlobalDefault(globalSection, section, "!ECSSDK_CFGKEY_TELNET_AWARE", telnetAware);
		}
		// Every value is read before anything is applied, so a ConfigException from a lookup
		// leaves this object's own settings unchanged.
		super.setFromConfigFile(configFile, globalSection, section);
		// read, write, open and close pick their path from this flag, so it should be set before
		// the connection is opened.
		nativeSockets = b;
		setReadTimeout(n1);
		// The sample size goes before the threshold, because the threshold is clamped to it.
		setNetworkErrorSampleSize(n2);
		setNetworkErrorThreshold(n3);
		setTelnetAware(b1);
	}

	/**
	 * Closes a connection.<BR>
	 */
	public void close() {
		// Returns at once, logging nothing, when already closed, so repeated calls are harmless.
		// Errors are logged, never thrown.
		try {
			synchronized (this) {
				if (!connected_)
					return;
				if (port_ != null)
					port_.removeConnection(this);
				if (nativeSockets)
					closeUsingNativeSockets();
				else
					closeUsingJavaSockets();
				if (socketDumpFileName_ != null)
					socketDump("CLOSE");
			}
			if (startStopMessages_) {
				if (port_ == null)
					Log.info("!ECSSDK_MSGFMT_SOCKET_CLOSED_CONN_TO", address_, Converter.integerToString(portNumber_));
				else
					Log.info("!ECSSDK_MSGFMT_SOCKET_CLOSED_CONN_FROM", new String[]{address_, port_.getPortTypeName(0), Converter.integerToString(portNumber_)});
			}
		} catch (final Exception e) {
			if (port_ == null)
				Log.error("!ECSSDK_MSGFMT_SOCKET_CONN_CLOSE_ERROR_TO", address_, Converter.integerToString(portNumber_), e);
			else
				Log.error("!ECSSDK_MSGFMT_SOCKET_CONN_CLOSE_ERROR_FROM", new String[]{address_, port_.getPortTypeName(0), Converter.integerToString(portNumber_)}, e);
		}
	}

	/**
	 * Prepares the socket for use.<BR>
	 *
	 * @throws IOException If socket use not prepared properly.<BR>
	 */
	private final void prepareSocket() throws IOException {
		try {
			// A timeout that cannot be applied is ignored.
			socket.setSoTimeout(readTimeout);
		} catch (final SocketException e) {
		}
		numericAddress_ = socket.getInetAddress().getHostAddress();
		inputStream = socket.getInputStream();
		outputStream = socket.getOutputStream();
		// connected_ is set only after both streams are obtained, so a failure above leaves the
		// connection closed.
		connected_ = true;
		clearInputBuffer();
	}

	/**
	 * Polls every 200 ms while disconnected or not ready. Status 2 (peer closed) and 3 (error) are
	 * handled like a fatal input error. The thread halts if haltWhenClosed_ is set; otherwise the
	 * connection is closed and the loop calls reconnect() while it is not connected, until halted.
	 */
	public void runThread() {
		// With native sockets, a connection belonging to a port is run by
		// the port's own thread, so there is nothing to do here.
		if (nativeSockets && port_ != null)
			return;

		while (!haltNow_) {
			if (connected_ && readyStatus) {
				try {
					switch (read()) {
					case 0:
						processInputBuffer(null, false);
						break;
					case 1:
						snooze(200);
						break;
					case 2:
					case 3:
						throw new ConnectionClosingException();
					}
				} catch (final FatalInputHandlingException e) {
					if (haltWhenClosed_)
						haltNow_ = true;
					else
						close();
				} catch (final ConnectionClosingException e) {
					if (haltWhenClosed_)
						haltNow_ = true;
					else
						close();
				}
			} else {
				if (!connected_ && !haltWhenClosed_)
					reconnect();
				snooze(200);
			}
		}
		// Runs after any halt. If the connection is already closed, this does nothing.
		close();
	}

	/**
	 * Returns the number of bad network calls within the network error
	 * sample.<BR>
	 *
	 * @return The number of bad network calls within the network error sample.<BR>
	 */
	public final int countNetworkErrors() {
		// Before the ring has filled, only the slots written so far are counted. For example, a
		// size of 10 after 3 calls checks slots 0 to 2. Slots fill from 0, so these are exactly
		// the recorded results.
		final int count = Math.min(networkCallCount, networkErrorSampleSize);
		int n = 0;
		for (int i = count; i-- > 0;) {
			if (!networkCallResults[i])
				++n;
		}
		return n;
	}

	/**
	 * Creates a new connection object.  Used for new connections opened by a
	 * port's listener thread.<BR>
	 *
	 * @param name The name to give this connection object.<BR>
	 * @param parent The parent port for this connection.<BR>
	 * @param socket The socket that this connection was opened over.<BR>
	 * @param inputHandler The input handler for this connection.<BR>
	 * @param startStopMessages Whether to display log messages at startup/shutdown.<BR>
	 */
	public TcpIpConnection(String name, Port parent, Object socket, InputHandler inputHandler, boolean startStopMessages) {
		this(name, (String[])null, parent, socket, inputHandler, startStopMessages);
	}

	/**
	 * Creates a new connection object.  Used for new connections opened by a
	 * port's listener thread.<BR>
	 *
	 * @param name The name to give this connection object.<BR>
	 * @param tag1 A tag that this connection's name will match.<BR>
	 * @param parent The parent port for this connection.<BR>
	 * @param socket The socket that this connection was opened over.<BR>
	 * @param inputHandler The input handler for this connection.<BR>
	 * @param startStopMessages Whether to display log messages at startup/shutdown.<BR>
	 */
	public TcpIpConnection(String name, String tag1, Port parent, Object socket, InputHandler inputHandler, boolean startStopMessages) {
		this(name, new String[]{tag1}, parent, socket, inputHandler, startStopMessages);
	}

	/**
	 * Creates a new connection object.  Used for new connections opened by a
	 * port's listener thread.<BR>
	 *
	 * @param name The name to give this connection object.<BR>
	 * @param tag1 A tag that this connection's name will match.<BR>
	 * @param tag2 A tag that this connection's name will match.<BR>
	 * @param parent The parent port for this connection.<BR>
	 * @param socket The socket that this connection was opened over.<BR>
	 * @param inputHandler The input handler for this connection.<BR>
	 * @param startStopMessages Whether to display log messages at startup/shutdown.<BR>
	 */
	public TcpIpConnection(String name, String tag1, String tag2, Port parent, Object socket, InputHandler inputHandler, boolean startStopMessages) {
		this(name, new String[]{tag1, tag2}, parent, socket, inputHandler, startStopMessages);
	}

	/**
	 * Creates a new connection object.  Used for new connections opened by a
	 * port's listener thread.<BR>
	 *
	 * @param name The name to give this connection object.<BR>
	 * @param tags Tags that this connection's name will match.<BR>
	 * @param parent The parent port for this connection.<BR>
	 * @param socket The socket that this connection was opened over.<BR>
	 * @param inputHandler The input handler for this connection.<BR>
	 * @param startStopMessages Whether to display log messages at startup/shutdown.<BR>
	 */
	public TcpIpConnection(String name, String[] tags, Port parent, Object socket, InputHandler inputHandler, boolean startStopMessages) {
		super(name, tags, parent, inputHandler, startStopMessages);
		// A SocketInfo means a native descriptor that is already open. Anything else must be a
		// non-null java.net.Socket, or the cast or getInetAddress throws.
		if (socket instanceof SocketInfo) {
			final SocketInfo socketInfo = (SocketInfo)socket;
			this.descriptor = socketInfo.getDescriptor();
			this.portNumber_ = socketInfo.getPortNumber();
			this.address_ = socketInfo.getHostName();
			this.numericAddress_ = socketInfo.getHostAddress();
			this.connected_ = true;
			nativeSockets = true;
		} else {
			this.socket = (Socket)socket;
			descriptor = 0;
			address_ = this.socket.getInetAddress().getHostName();
			try {
				prepareSocket();
			} catch(IOException e) {
				Log.error("!ECSSDK_MSGFMT_SOCKET_CONN_PREPARE_IO_ERROR", e);
				// On failure the connection stays disconnected and the opened message is not
				// logged.
				try { this.socket.close(); } catch (final IOException ce) {}
				clearSocket();
				return;
			}
		}
		if (startStopMessages_)
			Log.info("!ECSSDK_MSGFMT_SOCKET_OPENED_CONN_FROM", new String[]{address_, port_.getPortTypeName(0), Converter.integerToString(portNumber_)});
	}

	/**
	 * Creates a new connection object.  Used for new connections
	 * opened by the program.<BR>
	 *
	 * @param name The name to give this connection object.<BR>
	 * @param portType The port type of port to connect to.<BR>
	 * @param portNumber The port number to connect to.<BR>
	 * @param inputHandler The input handler for this connection.<BR>
	 * @param startStopMessages Whether to display log messages at startup/shutdown.<BR>
	 */
	public TcpIpConnection(String name, String portType, int portNumber, InputHandler inputHandler, boolean startStopMessages) {
		this(name, (String[])null, portType, portNumber, inputHandler, startStopMessages);
	}

	/**
	 * Creates a new connection object.  Used for new connections
	 * opened by the program.<BR>
	 *
	 * @param name The name to give this connection object.<BR>
	 * @param tag1 A tag that this connection's name will match.<BR>
	 * @param portType The port type of port to connect to.<BR>
	 * @param portNumber The port number to connect to.<BR>
	 * @param inputHandler The input handler for this connection.<BR>
	 * @param startStopMessages Whether to display log messages at startup/shutdown.<BR>
	 */
	public TcpIpConnection(String name, String tag1, String portType, int portNumber, InputHandler inputHandler, boolean startStopMessages) {
		this(name, new String[]{tag1}, portType, portNumber, inputHandler, startStopMessages);
	}

	/**
	 * Creates a new connection object.  Used for new connections
	 * opened by the program.<BR>
	 *
	 * @param name The name to give this connection object.<BR>
	 * @param tag1 A tag that this connection's name will match.<BR>
	 * @param tag2 A tag that this connection's name will match.<BR>
	 * @param portType The port type of port to connect to.<BR>
	 * @param portNumber The port number to connect to.<BR>
	 * @param inputHandler The input handler for this connection.<BR>
	 * @param startStopMessages Whether to display log messages at startup/shutdown.<BR>
	 */
	public TcpIpConnection(String name, String tag1, String tag2, String portType, int portNumber, InputHandler inputHandler, boolean startStopMessages) {
		this(name, new String[]{tag1, tag2}, portType, portNumber, inputHandler, startStopMessages);
	}

	/**
	 * Creates a new connection object.  Used for new connections
	 * opened by the program.<BR>
	 *
	 * @param name The name to give this connection object.<BR>
	 * @param tags Tags that this connection's name will match.<BR>
	 * @param portType The port type of port to connect to.<BR>
	 * @param portNumber The port number to connect to.<BR>
	 * @param inputHandler The input handler for this connection.<BR>
	 * @param startStopMessages Whether to display log messages at startup/shutdown.<BR>
	 */
	public TcpIpConnection(String name, String[] tags, String portType, int portNumber, InputHandler inputHandler, boolean startStopMessages) {
		super(name, tags, portType, portNumber, inputHandler, startStopMessages);
	}

	/**
	 * Checks for a network call failure.<BR>
	 *
	 * @return Whether the network error threshold has been reached.<BR>
	 */
	private final boolean networkFailure() {
		return networkFailure(null, null, null);
	}

	/**
	 * Checks for a network call failure.<BR>
	 *
	 * @param errorMessageKey The key of the error message to print.<BR>
	 * @param sampledErrorMessageKey The key of the error message to print (sampled).<BR>
	 * @param exception An exception with extended error information.<BR>
	 * @return Whether the network error threshold has been reached.<BR>
	 */
	private final boolean networkFailure(String errorMessageKey, String sampledErrorMessageKey, Throwable exception) {

		// Tell this object about the network call.
		addNetworkCallResult(false);

		// If we haven't reached the threshold, we'll say no.
		if (countNetworkErrors() < networkErrorThreshold)
			return false;

		// If we have a message key, display it.
		if (errorMessageKey != null) {
			// Reached only when the failure just recorded brings the errors in the sample up to
			// the threshold. With a sample of 10 and a threshold of 3, the third failure among the
			// last 10 calls lands here. The no-argument form passes no key, so it logs nothing.
			String errorMessage;
			if (networkErrorSampleSize > 0) {
				Log.warn(Resources.get(sampledErrorMessageKey, this.getConnectionTypeName(0)));
				errorMessage = Resources.get("ECSSDK_MSGFMT_SOCKET_NETWORK_ERROR_COUNT",
						Converter.integerToString(countNetworkErrors()),
						Converter.integerToString(Math.min(networkCallCount, networkErrorSampleSize)));
			} else {
				errorMessage = Resources.get(errorMessageKey);
			}
			// If we got an exception with extended error info about what the error is, show it.
			if (exception != null && exception instanceof CodedSocketException) {
				CodedSocketException cse = (CodedSocketException)exception;
				Log.warn(errorMessage);
				Log.warn(Resources.get("ECSSDK_MSGFMT_SOCKET_ERROR_CODE_INFO", cse.getErrDesc()), cse);
			} else {
				Log.warn(errorMessage, exception);
			}
		}

		// We say yes.
		return true;
	}

	/**
	 * Returns the network error threshold.<BR>
	 *
	 * @return The network error threshold.<BR>
	 */
	public final int getNetworkErrorThreshold() {
		return networkErrorThreshold;
	}

	/**
	 * Sets the number of network calls to allow failed results in.<BR>
	 * If this number of calls fail within the sample, the network
	 * is treated as failed.<BR>
	 *
	 * @param newValue The network error threshold.<BR>
	 */
	public final void setNetworkErrorThreshold(int newValue) {
		// The threshold is clamped to the current sample size, so it must be set after
		// setNetworkErrorSampleSize. With the default size of zero, any threshold becomes zero,
		// and then every failure is treated as the network having failed.
		networkErrorThreshold = Math.min(newValue, networkErrorSampleSize);
	}

	/**
	 * Closes this connection using the java.net.Socket class.<BR>
	 */
	private final void closeUsingJavaSockets() {
		try { inputStream.close(); } catch (final IOException e) {}
		try { outputStream.close(); } catch (final IOException e) {}
		try { socket.close(); } catch (final IOException e) {}
		clearSocket();
	}

	/**
	 * Drain unread input from the connection.<BR>
	 */
	private final void drainInputUsingNativeSockets() {
		try {
			NativeSockets.connectionDrainInput(descriptor);
		} catch (final UnsatisfiedLinkError e) {
		} catch (final Exception e) {
		}
	}

	/**
	 * Opens the connection using native sockets.<BR>
	 *
	 * @return Whether the connection was successfully opened.<BR>
	 */
	private final boolean openUsingNativeSockets() {
		Exception ex;
		try {
			synchronized(this) {
				if (!connected_) {
					SocketInfo socketInfo = NativeSockets.connectionOpen(address_, portNumber_);
					this.descriptor = socketInfo.getDescriptor();
					this.numericAddress_ = socketInfo.getHostAddress();
					connected_ = true;
					if (startStopMessages_)
						Log.info("!ECSSDK_MSGFMT_SOCKET_CONNECTION_OPENED", address_, Converter.integerToString(portNumber_));
					return true;
				}
				return true;
			}
		} catch (final UnsatisfiedLinkError e) {
			Log.error("!ECSSDK_MSGFMT_SOCKET_NATIVE_LIB_MISSING", e);
			return false;
		} catch (final Exception e) {
			ex = e;
		}
		// Failures other than a missing library are logged only when start/stop messages are on.
		// Unlike the Java path, no fields are reset.
		if (startStopMessages_) {
			Log.error("!ECSSDK_MSGFMT_SOCKET_CONNECTION_FAILED", address_, Converter.integerToString(portNumber_));
			if (ex instanceof CodedSocketException) {
				CodedSocketException cse = (CodedSocketException)ex;
				Log.error("!ECSSDK_MSGFMT_SOCKET_ERROR_CODE_INFO", cse.getErrDesc(), cse);
			}
		}
		return false;
	}

	/**
	 * Returns the native socket descriptor for this connection.<BR>
	 *
	 * @return The native socket descriptor for this connection.<BR>
	 */
	public final int getDescriptor() {
		return descriptor;
	}

	/**
	 * Adds a network call result.<BR>
	 *
	 * @param result The result of the network call (true if ok, false if bad).<BR>
	 */
	private final void addNetworkCallResult(boolean result) {
		if (networkErrorSampleSize > 0) {
			// Results are kept in a ring. With a sample size of 5, calls 0 to 4 fill slots 0 to 4
			// and the sixth call overwrites slot 0. With a sample size of zero, nothing is
			// recorded.
			final int index = networkCallCount % networkErrorSampleSize;
			networkCallResults[index] = result;
			++networkCallCount;
		}
	}

	/**
	 * Processes input in the input buffer.<BR>
	 *
	 * @param parsedInput Optional.  The next piece of input to process.  If this is
	 *                    specified the input handler won't be called.<BR>
	 * @param spawnThread Whether to create a new thread to process the input.<BR>
	 * @throws FatalInputHandlingException If a major error occurs.<BR>
	 * @throws ConnectionClosingException If a major error occurs.<BR>
	 */
	public final void processInputBuffer(ParsedInput parsedInput, boolean spawnThread)
			throws FatalInputHandlingException, ConnectionClosingException {
		// With no input supplied, the whole input buffer is parsed.
		if (parsedInput == null) {
			byte[] oldBuffa = inputBuffer_.toByteArray();
			parsedInput = inputHandler_.parseInput(oldBuffa, 0, oldBuffa.length);
		}
		// Loop until there is no further unparsed input.
		while (parsedInput != null) {
			if (spawnThread) {
				// At most one processing thread runs at a time. While it is alive, new input stays
				// in the buffer for a later call.
				if (processingThread == null || !processingThread.isAlive()) {
					processingThread = new ConnectionProcessingThread(this, parsedInput);
					processingThread.start();
				}
				break;
			}
			byte[] buffa = parsedInput.getInputBytes();
			// If 10 bytes were parsed and processInput returns 4, bytesLeft is 6; those 6 are
			// cleared and the rest is parsed again. The loop ends when bytesLeft is not positive
			// or parseInput returns null.
			final int bytesLeft = parsedInput.getBytesParsed() - processInput(buffa);
			// If the input handler ignored all bytes parsed, we'll stop.
			if (bytesLeft <= 0)
				break;
			clearInputBuffer(bytesLeft);
			byte[] oldBuffa = inputBuffer_.toByteArray();
			parsedInput = inputHandler_.parseInput(oldBuffa, 0, oldBuffa.length);
		}
	}

	/**
	 * Reads data into the input buffer using java.net.Socket.<BR>
	 *
	 * @return A status integer.<BR>
	 */
	private final int readUsingJavaSockets() {
		if (!connected_)
			return 3;
		byte[] buffa;
		int available;
		try {
			available = inputStream.available();
			// When more input is available than the shared buffer holds, a one-off array sized to
			// it is used, so all of it comes in one read.
			if (available > READ_BUFFER_SIZE) {
				buffa = new byte[available];
			} else {
				buffa = readBuffer;
			}
			// With a socket timeout set, this blocks at most that long. It returns -1 once the
			// peer has closed its end.
			available = inputStream.read(buffa);
			addNetworkCallResult(true);
		} catch (final InterruptedIOException e) {
			// A read timeout arrives as SocketTimeoutException, a subclass of
			// InterruptedIOException. It counts as a healthy call and means no input yet.
			addNetworkCallResult(true);
			return 1;
		} catch (final Exception e) {
			boolean connected;
			synchronized (this) {
				connected = connected_;
			}
			if (connected) {
				// Only a SocketException is weighed against the error sample. Any other failure
				// ends the connection at once with status 3.
				if (e instanceof SocketException) {
					if (networkFailure())
						return 3;
					else
						return 1;
				} else {
					return 3;
				}
			}
			return 3;
		}
		if (available == 0)
			return 1;
		if (available == -1)
			return 2;

		// No input until some is appended to the buffer.
		int returnValue = 1;

		if (telnetAware) {
			for (int i = 0; i < available; ++i) {
				// Java bytes are signed. The mask keeps 255 as 255, so it can match the Telnet
				// command values.
				final char c = (char)(buffa[i] & 0xff);
				if (telnetCommandBuffer == null) {
					// The IAC byte itself is never stored. The command buffer holds only what
					// follows it, so index 0 is the command.
					if (c == TELNET_INTERPRET_AS_COMMAND) {
						telnetCommandBuffer = new StringBuffer();
						continue;
					}
					// Status 0 is reported only when at least one data byte reached the input
					// buffer. A read that holds only Telnet commands returns 1.
					returnValue = 0;
					appendToInputBuffer(buffa[i], true);
				} else {
					// Each byte after IAC goes to the command processor one at a time. The
					// processor sets the buffer back to null once a command is complete, and that
					// returns this loop to plain data.
					telnetCommandBuffer.append(c);
					processTelnetCommandBuffer();
				}
			}
		} else {
			returnValue = 0;
			appendToInputBuffer(buffa, 0, available, true);
		}
		return returnValue;
	}

	/**
	 * Writes to the network connection using a java.net.Socket.<BR>
	 *
	 * @param c The character to output.<BR>
	 * @param forceSend Whether to flush the output stream.<BR>
	 */
	private final void writeUsingJavaSockets(char c, boolean forceSend) {
		// Same retry rules. A failed flush is ignored and the call still counts as healthy.
		while (!haltNow_) {
			try {
				outputStream.write(c);
				if (forceSend)
					try { outputStream.flush(); } catch (IOException e) {}
				addNetworkCallResult(true);
				bytesWritten_++;
				return;
			} catch (final IOException e) {
				boolean connected;
				synchronized (this) {
					connected = connected_;
				}
				if (!connected || networkFailure()) {
					break;
				}
			}
			snooze(200);
		}
	}

	/**
	 * Writes to the network connection using a java.net.Socket.<BR>
	 *
	 * @param bytes The bytes to output.<BR>
	 * @param offset The offset into the array.<BR>
	 * @param length The number of bytes to output.<BR>
	 */
	private final void writeUsingJavaSockets(byte[] bytes, int offset, int length) {
		while (!haltNow_) {
			try {
				outputStream.write(bytes, offset, length);
				// Array writes always flush.
				try { outputStream.flush(); } catch (IOException e) {}
				addNetworkCallResult(true);
				bytesWritten_ += length;
				return;
			} catch (final Exception e) {
				boolean connected;
				synchronized (this) {
					connected = connected_;
				}
				if (!connected || networkFailure()) {
					break;
				}
			}
			snooze(200);
		}
	}

	/**
	 * Closes a connection using native sockets.<BR>
	 */
	private final void closeUsingNativeSockets() {
		try {
			NativeSockets.close(descriptor);
		} catch (final UnsatisfiedLinkError e) {
		} catch (final Exception e) {
		}
		// Marked closed even when the native close failed.
		connected_ = false;
	}

}
