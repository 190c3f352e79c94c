package au.com.velvaza.ecssdk.saprfc;

/**
 * Options for an SAP RFC connection.
 */
public final class SapRfcConnectionOptions {
	/**
	 * Fields the chosen constructor does not set keep these defaults: empty strings, system 0,
	 * language "E", trace 0.
	 */
	private String destination = "";

	private String host = "";

	/**
	 * Held as an int, so a system number written "00" is stored as 0; lbSystem stays a string.
	 */
	private int system = 0;

	private boolean useLoadBalancing = false;

	private String lbHost = "";

	private String lbSystem = "";

	private String lbGroup = "";

	private String client = "";

	private String user = "";

	private String password = "";

	private String language = "E";

	private int trace = 0;

	/**
	 * Creates options for connecting to an SAP system with a specific
	 * application server.
	 * 
	 * @param destination
	 *          the (global) destination (name)
	 * 
	 * @param host
	 *          the host to connect to
	 * 
	 * @param system
	 *          the system number (e.g. 00)
	 * 
	 * @param client
	 *          the client number (e.g. "510")
	 * 
	 * @param user
	 *          the user code, such as "BCUSER"
	 * 
	 * @param password
	 *          the password
	 */
	public SapRfcConnectionOptions(String destination, String host, int system, String client, String user,
																		String password) {
		this.destination = destination;
		// Direct application-server form; lbHost, lbSystem and lbGroup stay empty.
		useLoadBalancing = false;
		this.host = host;
		this.system = system;
		this.client = client;
		this.user = user;
		this.password = password;
	}

	/**
	 * Creates options for connecting to an SAP system with load-balancing
	 * arguments.
	 * 
	 * @param destination
	 *          the (global) destination (name)
	 * 
	 * @param lbHost
	 *          the load balancer's host
	 * 
	 * @param lbSystem
	 *          the system (e.g. "00")
	 * 
	 * @param lbGroup
	 *          the group to use (e.g. "PUBLIC")
	 * 
	 * @param client
	 *          the client number (e.g. "510")
	 * 
	 * @param user
	 *          the user code, such as "BCUSER"
	 * 
	 * @param password
	 *          the password
	 */
	public SapRfcConnectionOptions(String destination, String lbHost, String lbSystem, String lbGroup, String client,
																		String user, String password) {
		this.destination = destination;
		// Load-balancing form; host stays empty and system stays 0.
		useLoadBalancing = true;
		this.lbHost = lbHost;
		this.lbSystem = lbSystem;
		this.lbGroup = lbGroup;
		this.client = client;
		this.user = user;
		this.password = password;
	}

	/**
	 * Gets the trace level.
	 * @return the trace level 
	 */
	public final int getTrace() {
		return trace;
	}

	/**
	 * Sets the trace level.
	 * @param trace the trace level 
	 */
	public final void setTrace(int trace) {
		// Stored as given, with no range check.
		this.trace = trace;
	}

	/**
	 * @return the client
	 */
	public final String getClient() {
		return client;
	}

	/**
	 * @return the system
	 */
	public final int getSystem() {
		return system;
	}

	/**
	 * @return the useLoadBalancing
	 */
	public final boolean getUseLoadBalancing() {
		return useLoadBalancing;
	}

	/**
	 * @return the lbSystem
	 */
	public final String getLbSystem() {
		return lbSystem;
	}

	/**
	 * @return the password
	 */
	public final String getPassword() {
		return password;
	}

	/**
	 * @return the user
	 */
	public final String getUser() {
		return user;
	}

	/**
	 * @return the destination
	 */
	public final String getDestination() {
		return destination;
	}

	/**
	 * @return the host
	 */
	public final String getHost() {
		return host;
	}

	/**
	 * @return the lbHost
	 */
	public final String getLbHost() {
		return lbHost;
	}

	/**
	 * Gets the language set for the connection (defaults to "E").
	 * 
	 * @return the language
	 */
	public final String getLanguage() {
		return language;
	}

	/**
	 * Sets the language for the connection; the default is "E".
	 * 
	 * @param language
	 *          the language
	 */
	public final void setLanguage(final String language) {
		// Stored as given, with no check; null replaces the "E" default.
		this.language = language;
	}

	/**
	 * @return the group
	 */
	public final String getLbGroup() {
		return lbGroup;
	}

}
