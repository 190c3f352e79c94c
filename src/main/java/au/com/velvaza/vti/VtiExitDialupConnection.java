package au.com.velvaza.vti;

/**
  * User-exit dialup connection object.
  */
public class VtiExitDialupConnection
{
	/** Wrapped dialup connection */
	private VtiDialupConnection connection;

	/** Dialup connection status (disconnected) */
	public final static int DISCONNECTED            = 0;
	/** Dialup connection status (auto-connect started) */
	public final static int AUTO_CONNECT_STARTED    = 1;
	/** Dialup connection status (auto-connect complete) */
	public final static int AUTO_CONNECT_COMPLETE   = 3;
	/** Dialup connection status (exit-connect started) */
	public final static int EXIT_CONNECT_STARTED    = 4;
	/** Dialup connection status (exit-connect complete) */
	public final static int EXIT_CONNECT_COMPLETE   = 5;
	/** Dialup connection status (external connect started) */
	public final static int EXTERNAL_CONNECT_STARTED  = 6;
	/** Dialup connection status (external connect complete) */
	public final static int EXTERNAL_CONNECT_COMPLETE = 7;

	/**
	  * Constructor.
	  * 
	  * @param dc  internal VTI dialup connection to wrap
	  */
	VtiExitDialupConnection(VtiDialupConnection dc)
	{
		// Only the reference is kept, so status and connect calls act on the live connection.
		this.connection = dc;
	}

	/**
	  * Returns name of this dialup connection.
	  * 
	  * @return dialup connection name
	  */
	public String getName()
	{
		return connection.getName();
	}

	/**
	  * Returns current status of connection, mapped from the internal
	  * connection status.
	  * 
	  * @return status of connection
	  * @see #DISCONNECTED
	  * @see #AUTO_CONNECT_STARTED
	  * @see #AUTO_CONNECT_COMPLETE
	  * @see #EXIT_CONNECT_STARTED
	  * @see #EXIT_CONNECT_COMPLETE
	  * @see #EXTERNAL_CONNECT_STARTED
	  * @see #EXTERNAL_CONNECT_COMPLETE
	  */
	public int getStatus()
	{
		// Internal codes 1 and 2 both map to AUTO_CONNECT_STARTED, 5 and 6 to
		// EXIT_CONNECT_STARTED, and 3, 7, 8 and 9 each to one public state. Codes 0 and 4 and any
		// unlisted value map to DISCONNECTED. Public value 2 is never returned.
		switch(connection.getConnectionStatus())
		{
			case 1:
			case 2:
				return AUTO_CONNECT_STARTED;

			case 3:
				return AUTO_CONNECT_COMPLETE;

			case 5:
			case 6:
				return EXIT_CONNECT_STARTED;

			case 7:
				return EXIT_CONNECT_COMPLETE;

			case 8:
				return EXTERNAL_CONNECT_STARTED;

			case 9:
				return EXTERNAL_CONNECT_COMPLETE;

			default:
				return DISCONNECTED;
		}
	}

	/**
	  * Connects to this dialup connection. This method
	  * relies on the auto-connect credentials if any.
	  * 
	  * @param retryOnFailure  <CODE>true</CODE> if connection is to be retried if it fails
	  * @throws VtiExitException
	  *                   if an error occurs
	  */
	public void connect(boolean retryOnFailure)
		throws VtiExitException
	{
		// This wrapper always passes true as the leading argument. Any exception is rethrown as a
		// VtiExitException with the original as its cause.
		try { connection.connect(true, retryOnFailure); }
		catch(Exception e) { throw new VtiExitException(e); }
	}

	/**
	  * Connects to this dialup connection.
	  * 
	  * @param username        username to use
	  * @param password        password to use
	  * @param retryOnFailure  <CODE>true</CODE> if connection is to be retried if it fails
	  * @throws VtiExitException
	  *                   if an error occurs
	  */
	public void connect(String username, String password, boolean retryOnFailure)
		throws VtiExitException
	{
		// As in the credential-less form, this wrapper always passes true as the leading argument.
		// Failures are wrapped in VtiExitException.
		try { connection.connect(true, username, password, retryOnFailure); }
		catch(Exception e) { throw new VtiExitException(e); }
	}

	/**
	  * Disconnects from this dialup connection.
	  * 
	  * @param autoConnect     auto connect flag passed to the connection
	  * @throws VtiExitException
	  *                   if an error occurs
	  */
	public void disconnect(boolean autoConnect)
		throws VtiExitException
	{
		// This wrapper always passes true as the leading argument. The caller's autoConnect flag
		// is passed through unchanged, and failures are wrapped in VtiExitException.
		try { connection.disconnect(true, autoConnect); }
		catch(Exception e) { throw new VtiExitException(e); }
	}
}
