package au.com.velvaza.ecssdk.socket;

import au.com.velvaza.ecssdk.input.FatalInputHandlingException;
import au.com.velvaza.ecssdk.input.InputHandler;
import au.com.velvaza.ecssdk.input.ParsedInput;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.util.Converter;

/**
 * The PseudoConnection class implements a socket connection that works within the
 * JRE only.
 *
 * @see PseudoPort
 */

public abstract class PseudoConnection extends Connection
{
	/** If true, then there is data waiting to be processed by the reader */
	private boolean inputPending = false;

	/* If non-null, then it is the partner to this class */
	private PseudoConnection partner = null;

	/**
	 * Closes the connection gracefully.
	 *
	 */

	public void close()
	{
		// The link between the two sides is cleared under this connection's lock. The partner is
		// marked disconnected as well, so its read() returns 3.
		synchronized(this)
		{
			// A repeated close returns here. Because the partner was also marked disconnected,
			// only the side that closes first logs the close and writes the "CLOSE" dump.
			if (connected_ == false)
			{
				return;
			}

			partner.partner = null;
			partner.connected_ = false;
			partner = null;
			connected_ = false;
		}

		//
		// Report the close
		//

		if (startStopMessages_ == true)
		{
			// Without a Port, the message names the address connected to; with one, it names the
			// port type the connection was accepted on.
			if (port_ == null)
			{
				Log.info("!ECSSDK_MSGFMT_SOCKET_CLOSED_CONN_TO", address_, Converter.integerToString(portNumber_));
			}
			else
			{
				Log.info("!ECSSDK_MSGFMT_SOCKET_CLOSED_CONN_FROM", new String[] { address_, port_.getPortTypeName(Port.CAPITALIZE_NONE), Converter.integerToString(portNumber_) });
			}
		}

		//
		// Terminate any dump file processing for this session
		//

		if (socketDumpFileName_ != null)
		{
			socketDump("CLOSE");
		}
	}

	/**
	 * PseudoConnections are always drained.
	 */

	public final void drainInput()
	{
		// There is nothing to drain, because write() places data straight into the partner's input
		// buffer.
		return;
	}

	/**
	 * Attempts to build a pseudo socket connection with the port
	 * number supplied.
	 */

	public final boolean open()
	{
		synchronized(this)
		{
			if (connected_ == true)
			{
				return(true);
			}

			// connect() sets both partners before connected_ becomes true.
			if ((connect(portNumber_, this)) == false)
			{
				if (startStopMessages_ == true)
				{
					Log.error("!ECSSDK_MSGFMT_SOCKET_CONNECTION_FAILED", address_, Converter.integerToString(portNumber_));
				}

				return(false);
			}

			//
			// Store the address we connected to in the address
			// variables
			//

			clearInputBuffer();
			numericAddress_ = "127.0.0.1";
			connected_ = true;
		}

		//
		// Report connect succeeded
		//

		if (startStopMessages_ == true)
		{
			Log.info("!ECSSDK_MSGFMT_SOCKET_CONNECTION_OPENED", address_, Converter.integerToString(portNumber_));
		}

		return(true);
	}

	/**
	 * If input is pending, it is processed. Otherwise the thread idles in 200 ms steps while
	 * connected, or while haltWhenClosed_ is false. A closed connection with haltWhenClosed_ set
	 * ends the thread.
	 */
	public void runThread()
	{
		while (haltNow_ == false)
		{
			try
			{
				if (inputPending == true)
				{
					processInputBuffer(null, false);
				}
				else if (connected_ == true || haltWhenClosed_ == false)
				{
					snooze(200);
				}
				else
				{
					haltNow_ = true;
					continue;
				}
			}
			catch (FatalInputHandlingException fatal)
			{
				// With haltWhenClosed_ set, the loop ends and the close() after it runs. Otherwise
				// the connection closes but the thread keeps looping.
				if (haltWhenClosed_ == true)
				{
					haltNow_ = true;
					continue;
				}

				close();
			}
			catch (ConnectionClosingException closing)
			{
				if (haltWhenClosed_ == true)
				{
					haltNow_ = true;
					continue;
				}

				close();
			}
		}

		close();
		// Disconnected from port
	}

	/**
	 * PseudoConnection Constructor
	 *
	 * @param callingThread name of the thread instantiating the connection
	 * @param port port the connection belongs to
	 * @param inputHandler handler used to process incoming data
	 * @param report Generate startup and shutdown messages if true
	 */

	public PseudoConnection(String callingThread, Port port, InputHandler inputHandler, boolean report)
	{
		this(callingThread, (String [])null, port, inputHandler, report);
	}

	/**
	 * PseudoConnection Constructor
	 *
	 * @param callingThread name of the thread instantiating the connection
	 * @param callingSubsystem name of the subsystem callingThread belongs to
	 * @param port port the connection belongs to
	 * @param inputHandler handler used to process incoming data
	 * @param report Generate startup and shutdown messages if true
	 */

	public PseudoConnection(String callingThread, String callingSubsystem, Port port,
		InputHandler inputHandler, boolean report)
	{
		this(callingThread, new String[] { callingSubsystem }, port, inputHandler, report);
	}

	/**
	 * PseudoConnection Constructor
	 *
	 * @param callingThread name of the thread instantiating the connection
	 * @param callingSubsystem name of the subsystem callingThread belongs to
	 * @param otherSubsystem another subsystem that callingThread belongs to
	 * @param port port the connection belongs to
	 * @param inputHandler handler used to process incoming data
	 * @param report Generate startup and shutdown messages if true
	 */

	public PseudoConnection(String callingThread, String callingSubsystem, String otherSubsystem,
		Port port, InputHandler inputHandler, boolean report)
	{
		this(callingThread, new String[] { callingSubsystem, otherSubsystem }, port, inputHandler, report);
	}

	/**
	 * PseudoConnection Constructor
	 *
	 * @param callingThread name of the thread instantiating the connection
	 * @param otherCallingSubsystems name of the subsystems callingThread belongs to
	 * @param port port the connection belongs to
	 * @param inputHandler handler used to process incoming data
	 * @param report Generate startup and shutdown messages if true
	 */

	public PseudoConnection(String callingThread, String[] otherCallingSubsystems, Port port,
		InputHandler inputHandler, boolean report)
	{
		// The accepting side starts out connected; connect() supplies its partner.
		super(callingThread, otherCallingSubsystems, port, inputHandler, report);

		address_ = "localhost";
		numericAddress_ = "127.0.0.1";
		connected_ = true;

		if (startStopMessages_ == true)
		{
			Log.info("!ECSSDK_MSGFMT_SOCKET_OPENED_CONN_FROM", new String[] { address_, port_.getPortTypeName(Port.CAPITALIZE_NONE), Converter.integerToString(portNumber_) });
		}
	}

	/**
	 * PseudoConnection Constructor
	 *
	 * @param callingThread name of the thread instantiating the connection
	 * @param portNumber port number to connect to
	 * @param inputHandler handler used to process incoming data
	 * @param report Generate startup and shutdown messages if true
	 */

	public PseudoConnection(String callingThread, int portNumber, InputHandler inputHandler, boolean report)
	{
		this(callingThread, (String [])null, portNumber, inputHandler, report);
	}

	/**
	 * PseudoConnection Constructor
	 *
	 * @param callingThread name of the thread instantiating the connection
	 * @param callingSubsystem name of the subsystem callingThread belongs to
	 * @param portNumber port number to connect to
	 * @param inputHandler handler used to process incoming data
	 * @param report Generate startup and shutdown messages if true
	 */

	public PseudoConnection(String callingThread, String callingSubsystem, int portNumber,
		InputHandler inputHandler, boolean report)
	{
		this(callingThread, new String[] { callingSubsystem }, portNumber, inputHandler, report);
	}

	/**
	 * PseudoConnection Constructor
	 *
	 * @param callingThread name of the thread instantiating the connection
	 * @param callingSubsystem name of the subsystem callingThread belongs to
	 * @param otherSubsystem another subsystem that callingThread belongs to
	 * @param portNumber port number to connect to
	 * @param inputHandler handler used to process incoming data
	 * @param report Generate startup and shutdown messages if true
	 */

	public PseudoConnection(String callingThread, String callingSubsystem, String otherSubsystem,
		int portNumber, InputHandler inputHandler, boolean report)
	{
		this(callingThread, new String[] { callingSubsystem, otherSubsystem }, portNumber, inputHandler, report);
	}

	/**
	 * PseudoConnection Constructor
	 *
	 * @param callingThread name of the thread instantiating the connection
	 * @param otherCallingSubsystems name of the subsystems callingThread belongs to
	 * @param portNumber port number to connect to
	 * @param inputHandler handler used to process incoming data
	 * @param report Generate startup and shutdown messages if true
	 */

	public PseudoConnection(String callingThread, String[] otherCallingSubsystems, int portNumber,
		InputHandler inputHandler, boolean report)
	{
		// The connecting side stays disconnected until open() succeeds.
		super(callingThread, otherCallingSubsystems, "localhost", portNumber, inputHandler, report);
	}

	/**
	 * Looks for input written by the partner connection
	 * and passes it to the input handler.
	 * @param partialInput Data to consider when looking for user input or null reference
	 * @param waitForInput True if the input buffer must have data before processing starts
	 */

	public final void processInputBuffer(ParsedInput partialInput, boolean waitForInput) throws FatalInputHandlingException, ConnectionClosingException
	{
		// bytesRead_ is recorded on entry so the flag is cleared at the end only if the partner
		// wrote nothing during parsing.
		long entrySequence = bytesRead_;

		while (true)
		{
			byte [] inputBytes = inputBuffer_.toByteArray();
			// The whole buffer is parsed from its start on every pass. A null result means no
			// complete input is available yet.
			ParsedInput input = inputHandler_.parseInput(inputBytes, 0, inputBytes.length);

			if (input == null)
			{
				break;
			}
			else
			{
				inputBytes = input.getInputBytes();
				int inputLength = input.getBytesParsed();

				//
				// Work out how much of the processed data to remove from the input buffer
				//

				inputLength -= processInput(inputBytes);

				// The amount removed is the bytes parsed minus what processInput() returned. For
				// example, 40 parsed with 10 returned removes 30. At zero or less the loop stops
				// instead of parsing the same bytes again.
				if (inputLength > 0)
				{
					clearInputBuffer(inputLength);
					//
					// Reset the input buffer, remove text that was just processed
					//
				}
				else
				{
					break;
				}
			}
		}

		synchronized(this)
		{
			// Clear the flag only if the partner wrote nothing meanwhile
			if (entrySequence == bytesRead_)
			{
				inputPending = false;
			}

		}
	}

	/**
	 * Tests to see if data is pending for this virtual socket.
	 *
	 * 0 is returned if data is waiting to be processed, 3 if the connection
	 * has been closed, and 1 otherwise.
	 *
	 * @return 0, 3 or 1
	 */

	public int read()
	{
		// Pending data is checked before the closed state, so data written just before a close is
		// still reported as 0.
		if (inputPending == true)
		{
			return(0);
		}
		else if (connected_ == false)
		{
			return(3);
		}
		else  {
			return(1);
		}
	}

	/**
	 * Sends ASCII within a byte to the partner connection in the
	 * virtual socket.
	 * @param b ASCII data to send
	 */

	public final void write(char b, boolean encrypt)
	{
		// Uses the platform default charset, so one char may become more than one byte.
		byte [] data = new String(new char [] {  b }).getBytes();
		write(data, 0, data.length);
	}

	/**
	 * Sends data over a virtual socket.
	 * @param data data to send
	 * @param offset location in data to send
	 * @param length maximum amount of bytes to send
	 */

	public final void write(byte [] data, int offset, int length)
	{
		// Writes on a closed connection are dropped and are not dumped.
		if (connected_ == false)
		{
			return;
		}

		try
		{
			// This is the same monitor the partner's processInputBuffer() holds when it clears
			// inputPending, so appending data and setting the flag cannot interleave with that
			// check.
			synchronized(partner)
			{
				//
				// Copy the data into the partner's read buffer and flag it as
				// having data present
				//

				partner.appendToInputBuffer(data, offset, length, true);
				partner.inputPending = true;
			}
		}
		catch (NullPointerException dropConnection)
		{
			// Partner went away while writing - the read thread
			// will get the disconnect at the next poll interval
		}

		//
		// Dump the buffered data to the file, if that is necessary
		//

		if (socketDumpFileName_ != null)
		{
			socketDump("DATA_OUT", data, offset, length);
		}
	}

	/**
	 * Sets the partner connection object.
	 *
	 * Data written to this connection is passed to the partner.
	 *
	 * @param partner an established pseudo-connection to set as the partner
	 */

	final void setPartner(PseudoConnection partner)
	{
		this.partner = partner;
	}

	/**
	 * Attempts to establish a connection with a given pseudo-port.
	 *
	 * If the port can accept a connection, then a new PseudoConnection is
	 * obtained from the port and paired with our connection. If the port thread
	 * is not running, the new connection is started here; otherwise it is queued
	 * for the port to pick up.
	 *
	 * @param portNumber pseudo-port to connect to
	 * @param our our part of the connection to configure
	 * @return true if connect-and-pair was successful
	 */

	private static final boolean connect(int portNumber, PseudoConnection our)
	{
		//
		// See if the port number is actually a bound port
		//

		PseudoPort port = PseudoPort.getBoundPort(portNumber);

		// No port is bound to that number; open() logs the failure.
		if (port == null)
		{
			return(false);
		}

		PseudoConnection connection = (PseudoConnection) port.getNewConnection(null);

		synchronized(port)
		{
			// A port thread that is not running would never poll the pending list, so the
			// connection is listed and started here.
			if (port.isAlive() == false)
			{
				//
				// Port thread isn't running, so start the connection ourselves
				//

				connection.setPartner(our);
				our.setPartner(connection);
				port.addConnection(connection);
				connection.start();

				return(true);
			}
			else if ((port.addPendingConnection(connection)) == false)
			{
				// The backlog is full; the new connection is dropped without being paired.
				return(false);
			}
			else  {
				connection.setPartner(our);
				our.setPartner(connection);
				return(true);
			}
		}
	}
}
