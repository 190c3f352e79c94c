package au.com.velvaza.ecssdk.socket;

import au.com.velvaza.ecssdk.input.InputHandler;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Abstract base class for all pseudo network port classes. <P>
 *
 * The PseudoPort class is the base class for components that want to use
 * the socket based server facility, but transfer data and control
 * commands within the JRE.
 */

public abstract class PseudoPort extends Port
{
	
	/**
	 * Hash of port number to Port object reference
	 */
	
	private static Hashtable boundPorts = new Hashtable(11);

	/** The list of connections that have completed connect() but who have
	 * not yet been handed over to the port's thread object */
	 
	private Vector pendingConnections = new Vector();

	/**
	 * The port is unbound under its own lock, and its connections are closed after that lock is
	 * released.
	 */
	public final void close()
	{
		synchronized(this)
		{
			if (connected_ == false)
			{
				return;
			}

			// This frees the number for another PseudoPort. connect() calls made after this point
			// find no port.
			unbind(portNumber_);
			connected_ = false;
		}

		//
		// Close off any connections to this port
		//

		closeAllConnections();
	}

	/**
	 * Pseudo-ports do not actually open anything, they just bind themselves
	 * into the pseudo-port table. Note that only one port can be bound to
	 * the port number at a time.
	 */

	public final void open()
	{
		// bind() fails while another port holds the number. connected_ then stays false, and
		// Port.runThread() calls open() again on its next pass.
		synchronized(this)
		{
			if (connected_ == false)
			{
				if (bind(portNumber_, this))
				{
					connected_ = true;
				}
			}
		}
	}

	/**
	 * Removes the port from the virtual port binding system, freeing it for
	 * use by another port.
	 *
	 * @param port port number to unbind
	 * @return true if the port was bound and then unbound successfully
	 */

	private static final boolean unbind(int port)
	{
		// Removes whatever is bound to the number. close() calls this only after this port's own
		// bind() succeeded.
		Object item = boundPorts.remove(new Integer(port));

		if (item == null)
		{
			return(false);
		}

		return(true);
	}

	/**
	 * Pseudo-port constructor. This constructor shall be invoked by sub-classes
	 * of the PseudoPort class.
	 * @param callingThread name of thread instantiating the pseudo-port
	 * @param portNumber port number assigned to port
	 * @param inputHandler handler used to process incoming data
	 */

	public PseudoPort(String callingThread, int portNumber, InputHandler inputHandler)
	{
		this(callingThread, (String[])null, portNumber, inputHandler, true);
	}

	/**
	 * Pseudo-port constructor. This constructor shall be invoked by sub-classes
	 * of the PseudoPort class.
	 * @param callingThread name of thread instantiating the pseudo-port
	 * @param portNumber port number assigned to port
	 * @param inputHandler handler used to process incoming data
	 * @param report should this port generate startup/shutdown messages
	 */

	public PseudoPort(String callingThread, int portNumber, InputHandler inputHandler, boolean report)
	{
		this(callingThread, (String[])null, portNumber, inputHandler, report);
	}

	/**
	 * Pseudo-port constructor. This constructor shall be invoked by sub-classes
	 * of the PseudoPort class.
	 * @param callingThread name of thread instantiating the pseudo-port
	 * @param callingSubsystem name of system that callingThread is a part of
	 * @param portNumber port number assigned to port
	 * @param inputHandler handler used to process incoming data
	 */

	public PseudoPort(String callingThread, String callingSubsystem, int portNumber, InputHandler inputHandler)
	{
		this(callingThread, new String[] { callingSubsystem }, portNumber, inputHandler, true);
	}

	/**
	 * Pseudo-port constructor. This constructor shall be invoked by sub-classes
	 * of the PseudoPort class.
	 * @param callingThread name of thread instantiating the pseudo-port
	 * @param callingSubsystem name of system that callingThread is a part of
	 * @param portNumber port number assigned to port
	 * @param inputHandler handler used to process incoming data
	 * @param report should this port generate startup/shutdown messages
	 */

	public PseudoPort(final String callingThread, final String callingSubsystem, final int portNumber,
	final InputHandler inputHandler, final boolean report)
	{
		this(callingThread, new String[] { callingSubsystem }, portNumber, inputHandler, report);
	}

	/**
	 * Pseudo-port constructor. This constructor shall be invoked by sub-classes
	 * of the PseudoPort class.
	 * @param callingThread name of thread instantiating the pseudo-port
	 * @param callingSubsystem name of a system that callingThread belongs to
	 * @param otherSubsystem name of another system callingThread belongs to
	 * @param portNumber port number assigned to port
	 * @param inputHandler handler used to process incoming data
	 */

	public PseudoPort(String callingThread, String callingSubsystem, String otherSubsystem, int portNumber, InputHandler inputHandler)
	{
		this(callingThread, new String [] { callingSubsystem, otherSubsystem }, portNumber, inputHandler, true);
	}

	/**
	 * Pseudo-port constructor. This constructor shall be invoked by sub-classes
	 * of the PseudoPort class.
	 * @param callingThread name of thread instantiating the pseudo-port
	 * @param callingSubsystem name of a system that callingThread belongs to
	 * @param otherSubsystem name of another system callingThread belongs to
	 * @param portNumber port number assigned to port
	 * @param inputHandler handler used to process incoming data
	 * @param report should this port generate startup/shutdown messages
	 */

	public PseudoPort(final String callingThread, final String callingSubsystem, final String otherSubsystem,
	final int portNumber, final InputHandler inputHandler, final boolean report)
	{
		this(callingThread, new String [] { callingSubsystem, otherSubsystem }, portNumber, inputHandler, report);
	}

	/**
	 * Pseudo-port constructor. This constructor shall be invoked by sub-classes
	 * of the PseudoPort class.
	 * @param callingThread name of thread instantiating the pseudo-port
	 * @param otherCallingSubsystems name of one or more systems callingThread is a part of
	 * @param portNumber port number assigned to port
	 * @param inputHandler handler used to process incoming data
	 */

	public PseudoPort(String callingThread, String[] otherCallingSubsystems, int portNumber, InputHandler inputHandler)
	{
		this(callingThread, otherCallingSubsystems, portNumber, inputHandler, true);
	}

	/**
	 * Pseudo-port constructor. This constructor shall be invoked by sub-classes
	 * of the PseudoPort class.
	 * @param callingThread name of thread instantiating the pseudo-port
	 * @param otherCallingSubsystems name of one or more systems callingThread is a part of
	 * @param portNumber port number assigned to port
	 * @param inputHandler handler used to process incoming data
	 * @param report should this port generate startup/shutdown messages
	 */

	public PseudoPort(String callingThread, String[] otherCallingSubsystems, int portNumber, InputHandler inputHandler, boolean report)
	{
		super(callingThread, otherCallingSubsystems, portNumber, inputHandler, report);
	}

	/**
	 * Binds the port to the virtual port binding system, locking it in
	 * an exclusive fashion.
	 *
	 * @param port port number to bind to
	 * @param pseudo bound port to use
	 * @return true if the port was successfully bound to the port
	 */

	private static final boolean bind(int port, PseudoPort pseudo)
	{
		// Hashtable keys compare by equals(), so a fresh Integer finds an existing entry.
		Integer key = new Integer(port);

		// The first port to bind a number keeps it; later binders get false.
		synchronized(boundPorts)
		{
			if (boundPorts.get(key) != null)
			{
				return(false);
			}

			boundPorts.put(key, pseudo);
		}
		return(true);
	}

	/**
	 * Returns the bound port for a given port number
	 *
	 * @param port port number to look up
	 * @return PseudoPort bound to port or null if no port has been bound
	 */

	public static final PseudoPort getBoundPort(int port)
	{
		Integer key = new Integer(port);
		// Returns null when no port is bound to that number.
		return((PseudoPort) boundPorts.get(key));
	}

	/**
	 * Attempts to pull a connection out of the pending connection list.
	 *
	 * @see PseudoConnection
	 */

	public final Connection poll()
	{
		PseudoConnection connection;

		// First in, first out: the oldest pending connection is handed out first.
		if (pendingConnections.size() > 0)
		{
			connection = (PseudoConnection) pendingConnections.elementAt(0);
			pendingConnections.removeElementAt(0);
		}
		else
		{
			//
			// No connections to pick up
			//

			connection = null;
			// The pause paces Port.runThread() while no connection is waiting.
			snooze(200);
		}

		return(connection);
	}

	/**
	 * Adds an endpoint PseudoConnection object to the port's awaiting connection
	 * list
	 */

	public final boolean addPendingConnection(PseudoConnection connection)
	{
		// A backlog of 0 or less means no limit. With the default of 1000, the 1001st waiting
		// connection is refused.
		if (listenBacklog_ > 0 && pendingConnections.size() >= listenBacklog_)
		{
			//
			// Cannot add the connection to the list of waiting connections
			//

			return(false);
		}

		//
		// Add the connection to the list to be picked up
		//

		pendingConnections.addElement(connection);
		return(true);
	}
}
