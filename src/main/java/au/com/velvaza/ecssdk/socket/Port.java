package au.com.velvaza.ecssdk.socket;

import au.com.velvaza.ecssdk.config.ConfigException;
import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.input.InputHandler;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.thread.EnhancedThread;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.StringUtil;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Abstract base class for all network port classes.
 *
 * A "port" is a listener that puts an endpoint on the network. Another
 * "port" can then make a connection to the network port. After a
 * connection has been established, both ports can then begin to send
 * data to each other.
 *
 * The port thread opens the port, polls it for new connections, starts
 * each connection that is returned and keeps track of it until the port
 * is halted.
 */

public abstract class Port extends EnhancedThread
{
	/** Leave the port type name as it is */
	public static final int CAPITALIZE_NONE = 0;

	/** Capitalise the first letter of the port type name */
	public static final int CAPITALIZE_FIRST = 1;

	/** Capitalise the whole port type name */
	public static final int CAPITALIZE_ALL = 2;

	// port states
	
	/** True while the port is open */
	protected boolean connected_ = false;

	/** The list of connections that have been made to this port */
	protected Vector connectionList_ = new Vector();

	/** Stop accepting connections now */
	protected volatile boolean haltNow_ = false;

	/** Receives text fragments for complete input line reconstruction */
	protected InputHandler inputHandler_;

	// statistical and miscellaneous attributes
	
	/** Last thread number assigned to a Connection thread */
	protected int lastConnectionThreadNumber_ = 0;

	/** The maximum number of connection attempts the port can fall behind */
	protected int listenBacklog_ = 1000;

	/** The number of messages this socket has handled */
	protected int messageCount_ = 0;

	/** The port number of this port */
	protected int portNumber_;

	/** Name of the file socket traffic is dumped to, or null */
	protected String socketDumpFileName_ = null;

	/**
	 * True only between a successful open() and the next close(); subclasses set and clear
	 * connected_ themselves.
	 */
	public final boolean isLive()
	{
		return connected_;
	}

	/**
	 * Has no effect if the connection is not in the list.
	 */
	public final void removeConnection(Connection c)
	{
		connectionList_.removeElement(c);
	}

	/**
	 * Reads overriding configuration data from a configuration file.
	 *
	 * This method shall be invoked after a new Port based object has been
	 * instantiated if a specific section heading or key-prefix was
	 * specified in the product-specific configuration data.
	 *
	 * @param cfg an open configuration file to read values from
	 * @param sectionName the section to read values from (if requested)
	 * @param cfgKey the key-prefix to match key names with (if requested)
	 */

	public void setFromConfigFile(ConfigFile cfg, String sectionName, String cfgKey)
		throws ConfigException
	{
		// The current value is passed as the default, so a missing key keeps 1000 or whatever a
		// subclass has already set.
		listenBacklog_ = cfg.getIntegerWithGlobalDefault(sectionName, cfgKey, "!ECSSDK_CFGKEY_LISTEN_BACKLOG", listenBacklog_);
		// A missing key sets the name to null and turns dumping off, replacing any earlier value.
		socketDumpFileName_ = cfg.getStringWithGlobalDefault(sectionName, cfgKey, "!ECSSDK_CFGKEY_SOCKET_DUMP_FILE_NAME", null);
	}

	/**
	 * Closes all connections that have been started for this port.
	 */

	public final void closeAllConnections()
	{
		// Every listed connection is halted first, and the list is emptied afterwards in one step.
		Enumeration en = connectionList_.elements();
		
		while(en.hasMoreElements() == true)
		{
			Connection c = (Connection) en.nextElement();
			c.halt();
		}


		// Clearing after the loop means this method never changes the Vector while it is
		// enumerating it.
		connectionList_.removeAllElements();
	}

	/**
	 * Adds a connection to this port's list of connections.
	 * @param connection reference to Connection
	 */

	public final void addConnection(Connection connection)
	{
		connectionList_.addElement(connection);
	}

	/**
	 * Closes and disconnects from the network physical layer.
	 */

	public abstract void close();

	/**
	 * Returns the number of connections currently handled by this port.
	 * @return The current number of threads handling connections for
	 *	      this port
	 */

	public final int getConnectionCount()
	{
		return(connectionList_.size());
	}

	/**
	 * Increments the total number of messages handled at this port by one.
	 */

	public final synchronized void incrementMessageCount()
	{
		// Synchronized so two connection threads calling at once cannot lose an increment.
		messageCount_++;
	}

	/**
	 * Attempts to open the network physical layer. Implementations
	 * should make use of the connected_ member to indicate if the
	 * port is open properly.
	 */

	public abstract void open();

	/**
	 * Runs until halt() sets haltNow_. While the port is closed, each pass calls open() again, so
	 * a port whose open() fails keeps retrying until it succeeds or is halted.
	 */
	public void runThread()
	{
		while (haltNow_ == false)
		{
			if (connected_ == false)
			{
				open();

				if (connected_ == false)
				{
					continue;
				}
			}

			Connection connection;

			// poll() returns null when nothing is waiting. Any pause between polls comes from
			// poll() itself; PseudoPort's version snoozes 200 ms.
			if ((connection = poll()) != null)
			{
				// The connection is listed before it is started, so a connection that closes at
				// once is taken off the list again and does not stay listed after it has ended.
				addConnection(connection);
				connection.start();
			}
		}

		// Reached only after a halt, so the endpoint is released on the way out however the loop
		// was left.
		close();
		// Disconnected from the network
	}

	/**
	 * Port Constructor
	 *
	 * @param callingThread name of thread instantiating the port
	 * @param portNumber port number assigned to port
	 * @param inputHandler handler used to process incoming data
	 */

	public Port(String callingThread, int portNumber, InputHandler inputHandler)
	{
		// Every constructor chains to the full form; those without a report argument pass true.
		this(callingThread, (String[])null, portNumber, inputHandler, true);
	}

	/**
	 * Port Constructor
	 *
	 * @param callingThread name of thread instantiating the port
	 * @param portNumber port number assigned to port
	 * @param inputHandler handler used to process incoming data
	 * @param report Generate startup and shutdown messages if true
	 */

	public Port(String callingThread, int portNumber, InputHandler inputHandler, boolean report)
	{
		this(callingThread, (String[])null, portNumber, inputHandler, report);
	}

	/**
	 * Port Constructor
	 *
	 * @param callingThread name of thread instantiating the port
	 * @param callingSubsystem name of system called by callingThread to instantiate the port
	 * @param portNumber port number assigned to port
	 * @param inputHandler handler used to process incoming data
	 */

	public Port(String callingThread, String callingSubsystem, int portNumber,
		InputHandler inputHandler)
	{
		this(callingThread, new String[] { callingSubsystem }, portNumber, inputHandler, true);
	}

	/**
	 * Port Constructor
	 *
	 * @param callingThread name of thread instantiating the port
	 * @param callingSubsystem name of system called by callingThread to instantiate the port
	 * @param portNumber port number assigned to port
	 * @param inputHandler handler used to process incoming data
	 * @param report true to generate startup and shutdown messages
	 */

	public Port(final String callingThread, final String callingSubsystem, final int portNumber,
		final InputHandler inputHandler, final boolean report)
	{
		this(callingThread, new String[] { callingSubsystem }, portNumber, inputHandler, report);
	}

	/**
	 * Port Constructor
	 *
	 * @param callingThread name of thread instantiating the port
	 * @param callingSubsystem first name of system called by callingThread to instantiate the port
	 * @param otherSubsystem second name of system called by callingThread to instantiate the port
	 * @param portNumber port number assigned to port
	 * @param inputHandler handler used to process incoming data
	 */

	public Port(final String callingThread, final String callingSubsystem, final String otherSubsystem,
		final int portNumber, final InputHandler inputHandler)
	{
		this(callingThread, new String[] { callingSubsystem, otherSubsystem }, portNumber, inputHandler, true);
	}

	/**
	 * Port Constructor
	 *
	 * @param callingThread name of thread instantiating the port
	 * @param callingSubsystem first name of system called by callingThread to instantiate the port
	 * @param otherSubsystem second name of system called by callingThread to instantiate the port
	 * @param portNumber port number assigned to port
	 * @param inputHandler handler used to process incoming data
	 * @param report true to generate startup and shutdown messages
	 */

	public Port(final String callingThread, final String callingSubsystem, final String otherSubsystem,
		final int portNumber, final InputHandler inputHandler, final boolean report)
	{
		this(callingThread, new String[] { callingSubsystem, otherSubsystem }, portNumber,
			inputHandler, report);
	}

	/**
	 * Port Constructor
	 *
	 * @param callingThread name of thread instantiating the port
	 * @param otherCallingSubsystems additional names of systems that callingThread is a part of
	 * @param portNumber port number assigned to port
	 * @param inputHandler handler used to process incoming data
	 */

	public Port(String callingThread, String[] otherCallingSubsystems, int portNumber, InputHandler inputHandler)
	{
		this(callingThread, otherCallingSubsystems, portNumber, inputHandler, true);
	}

	/**
	 * Port Constructor
	 *
	 * @param callingThread name of thread instantiating the port
	 * @param otherCallingSubsystems additional names of systems that callingThread is a part of
	 * @param portNumber port number assigned to port
	 * @param inputHandler handler used to process incoming data
	 * @param report Generate startup and shutdown messages if true
	 */

	public Port(String callingThread, String[] otherCallingSubsystems, int portNumber, InputHandler inputHandler, boolean report)
	{
		// Daemon, so a port thread that is still polling does not keep the JVM from exiting. This
		// must be set before start().
		super(callingThread, otherCallingSubsystems);
		setDaemon(true);

		portNumber_ = portNumber;
		inputHandler_ = inputHandler;

		if (report == true)
		{
			// getPortTypeName() calls the overridable getPortTypeNameResourceId() here, during
			// construction. An override therefore runs before the subclass's own fields are
			// initialised and must not depend on them.
			Log.info("!ECSSDK_MSGFMT_SOCKET_PORT_ACTIVE", getPortTypeName(Port.CAPITALIZE_FIRST), Converter.integerToString(portNumber_));
		}
	}

	/**
	 * Decrements the number of messages being handled by this port by
	 * one.
	 */

	public final synchronized void decrementMessageCount()
	{
		messageCount_--;
	}

	/**
	 * Returns the port number for this port.
	 * @return port number assigned to port
	 */

	public final int getPortNumber()
	{
		return(portNumber_);
	}

	/**
	 * Returns the port type name loaded from the resource returned by
	 * getPortTypeNameResourceId(), always ending with a space, or an empty
	 * string if there is no such resource.
	 *
	 * If "BASE" is returned by getPortTypeNameResourceId(), then
	 * CAPITALIZE_FIRST would yield "Base ", CAPITALIZE_ALL would yield
	 * "BASE ", and CAPITALIZE_NONE would yield "base ".
	 * @return The name of the port
	 * @param capitalize Capitalization level
	 * @see #CAPITALIZE_ALL
	 * @see #CAPITALIZE_FIRST
	 * @see #CAPITALIZE_NONE
	 */

	public final String getPortTypeName(int capitalize)
	{
		// A null or empty id returns "" with no trailing space, so the result can always be placed
		// directly in front of the next word.
		String r = getPortTypeNameResourceId();

		if (r == null || r.length() == 0)
		{
			return("");
		}

		String s = Resources.get(r);

		// CAPITALIZE_NONE and any unknown value leave the resource text as loaded.
		switch (capitalize)
		{
			case CAPITALIZE_FIRST:
				s = StringUtil.stringCapitalise(s, true, false);
				break;

			case CAPITALIZE_ALL:
				s = StringUtil.stringCapitalise(s, false, false);
				break;
		}

		// The space is added only when it is missing, so "Base " stays "Base " rather than
		// becoming "Base  ".
		if (s.endsWith(" "))
		{
			return(s);
		}
		else  {
			return(s + " ");
		}
	}

	/**
	 * Returns the name of the socket dump file, if socket dumps are
	 * being generated.
	 *
	 * @return The name of the socket dump file used to monitor socket traffic
	 */

	public final String getSocketDumpFileName()
	{
		return(socketDumpFileName_);
	}

	/**
	 * Returns the resource identifier constant to be used to attempt
	 * dynamic loading of the current thread type name.
	 *
	 * If no constant is returned, then the current thread will be
	 * assumed to be unnamed.
	 *
	 * @return The name of the port
	 */

	public String getPortTypeNameResourceId()
	{
		return(null);
		// Override in derived classes if you want a dynamic port type name
	}

	/**
	 * Returns an unused connection ID for a new connection.
	 *
	 * It should be noted that the number may not be unique across service restarts.
	 *
	 * @return the next connection identifier for the port
	 */

	public final synchronized int getNextConnectionThreadNumber()
	{
		// Pre-increment, so the first number handed out is 1. Synchronized so two callers never
		// get the same number. Past Integer.MAX_VALUE the int wraps to negative numbers.
		return(++lastConnectionThreadNumber_);
	}

	/**
	 * Polls for activity on the port's connection. If a connection
	 * request has been received, then it will be accepted and returned
	 * for processing. If no connection request is waiting, then a null
	 * reference is returned.
	 *
	 * @return Reference to new Connection if actual connection request was polled
	 */

	public abstract Connection poll();

	/**
	 * Provides access to the port sub-classes object factory method.
	 * Returns a new socket connection implemented in a derived class.
	 */

	public abstract Connection getNewConnection(Object connectionInfo);

	/**
	 * Returns an enumeration of the connections currently handled
	 * by this port.
	 * @return Enumeration of open connections
	 */

	public final Enumeration getConnections()
	{
		return(connectionList_.elements());
	}

	/**
	 * Returns the connection registered with the specified connection
	 * ID.
	 *
	 * If the connection is no longer open, or the connection ID is
	 * invalid, then null is returned. If multiple connections use the
	 * same ID, then the first one found is returned.
	 *
	 * @return Reference to connection
	 * @param connectionId valid connection number
	 */

	public final Connection getConnection(long connectionId)
	{
		// Linear scan in list order; the first connection with a matching id wins.
		Enumeration en = connectionList_.elements();

		while (en.hasMoreElements() == true)
		{
			Connection c = (Connection) en.nextElement();

			if (c.getConnectionId() == connectionId)
			{
				return(c);
			}
		}

		return(null);
	}

	/**
	 * Returns the input handler assigned to the port.
	 * @return Reference to input handler used to process connection traffic
	 * @see InputHandler
	 */

	public final InputHandler getInputHandler()
	{
		return(inputHandler_);
	}

	/**
	 * Returns the total number of messages handled by this port,
	 * across all connections.
	 * @return The number of messages processed over the port
	 */

	public final int getMessageCount()
	{
		return(messageCount_);
	}

	/**
	 * Signals the port to terminate.
	 */

	public void halt()
	{
		// The flag is set before wakeup(), so the thread sees the halt request as soon as it
		// resumes.
		haltNow_ = true;
		wakeup();

		// A port that was never started is started now. Its runThread() sees haltNow_ at once,
		// skips the loop and still runs close().
		if (hasStarted() == false)
		{
			try
			{
				// Another thread may start the port between the check and this call; start() then
				// throws and the exception is ignored.
				start();
			}
			catch (IllegalThreadStateException ex)
			{
				//
				// Already started, nothing to do
				//
			}
		}

		//
		// Close the network layer, thus interrupting any outstanding connection attempts
		//

		close();

		// A port halting itself from its own thread cannot wait for its own end. It returns and
		// lets runThread() leave the loop.
		if (Thread.currentThread() != this)
		{
			//
			// Pause for up to 250 ms to see if the end of the thread can be handled
			// cooperatively
			//

			long walkAwayTime = System.currentTimeMillis() + 250;

			// Spins for up to 250 ms and returns as soon as the thread has ended.
			do
			{
				if (isAlive() == false)
				{
					return;
				}
			}
			while (System.currentTimeMillis() < walkAwayTime);

			//
			// Stop the thread immediately
			//

			stopThread();
		}
	}
}
