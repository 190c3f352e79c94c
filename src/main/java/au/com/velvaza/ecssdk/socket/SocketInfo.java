package au.com.velvaza.ecssdk.socket;

/**
 * This class provides information about an open socket.
 *
 * This information can then be passed to a third party product so that
 * it can perform IO with that socket.
 *
 */

public final class SocketInfo
{
	/** The numeric host address a TCP/IP connection was opened to */
	private String hostAddress;

	/** The remote port number */
	private int portNumber;

	/** The socket descriptor of the socket the connection is running over */
	private int descriptor;

	/** The host name a TCP/IP connection was opened to */
	private String hostName;

	/**
	 * Standard constructor for class.
	 *
	 * @param descriptor the socket descriptor
	 * @param portNumber the remote port number
	 * @param hostName the hostname for the socket
	 * @param hostAddress the numeric address for the socket
	 */

	public SocketInfo(int descriptor, int portNumber, String hostName, String hostAddress)
	{
		// Values are stored as given, with no checks.
		this.descriptor = descriptor;
		this.portNumber = portNumber;
		this.hostName = hostName;
		this.hostAddress = hostAddress;
	}

	/**
	 * Returns the numeric address as passed to the constructor.
	 */
	public final String getHostAddress()
	{
		return(hostAddress);
	}

	public final int getPortNumber()
	{
		return(portNumber);
	}
	
	public final int getDescriptor()
	{
		return(descriptor);
	}
	
	public final String getHostName()
	{
		return(hostName);
	}
}
