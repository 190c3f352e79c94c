package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.config.ConfigException;
import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.http.HttpHandler;
import au.com.velvaza.ecssdk.http.HttpResponse;
import au.com.velvaza.ecssdk.input.DelimitedInputHandler;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.socket.ConnectionClosingException;
import au.com.velvaza.ecssdk.socket.TcpIpConnection;
import au.com.velvaza.ecssdk.util.Converter;

/**
 * Connection to the relay server via TCP/IP.
 */
public final class VtiRelayConnection extends TcpIpConnection
	implements VtiHttpControlConfiguration {


	// Flag:  Allow configuration changes from the HTTP page?
	private boolean allowConfigChangesFromWebPage = false;
	// Flag:  Allow file enquiry from the HTTP page?
	private boolean allowFileEnquiryFromWebPage = false;
	// Flag:  Allow file updates from the HTTP page?
	private boolean allowFileUpdatesFromWebPage = false;
	// Flag:  Allow LDB enquiry from the HTTP page?
	private boolean allowLdbEnquiryFromWebPage = true;
	// Flag:  Allow LDB updates from the HTTP page?
	private boolean allowLdbUpdatesFromWebPage = false;
	// Authorisation password used to access data from the HTTP relay server
	private String authorisationPassword = null;
	// Authorisation username used to access data from the HTTP relay server
	private String authorisationUsername = null;
	// Counter used for generating connection thread names.
	private static int threadCounter = 0;
	// Location of downloaded file/bulk update buttons on the HTTP control page
	private int htmlButtonLocation = 1;
	// Number of rows to display per page on HTML page or 0 for all rows
	private int htmlPageSize = 15;
	// Flag:  Sent compressed content to browsers that accept it?
	private boolean useHtmlCompression = true;
	// HTTP handler
	private HttpHandler httpHandler;
	// Time of last open operation
	private long lastOpenTime = 0;
	// Number of seconds to allow to elapse before reconnections
	private int reconnectSeconds = 60;
	// Flag:  Show number of rows in LDB tables?
	private boolean showLdbRowCounts = false;
	// Flag:  Suppress logo on HTTP control pages?
	private boolean suppressLogo = false;


	/**
	 * Get a new number to be used for generating a thread name for a new connection.
	 *
	 * @return The number to use for the new connection thread name
	 */

	public synchronized static int getNextThreadNumber() {
		// Synchronized so concurrent constructors get distinct numbers; the first number is 1.
		return ++threadCounter;
	}

	/**
	 * Constructor:  Create a relay connection.
	 *
	 * @param  relayHost           The hostname or IP address of the relay server
	 * @param  relayPortNum        The TCP/IP port number of the relay server
	 */

	public VtiRelayConnection(String relayHost, int relayPortNum) {
		// The number is taken from a static method because it has to be computed inside the super
		// argument list.
		super("!VTI_THREAD_NAME_RELAY_CONNECTION",
			Converter.integerToString(getNextThreadNumber()), relayHost,
			relayPortNum, new DelimitedInputHandler(), true);
		// Set up an HTTP handler to handle traffic.
		httpHandler = new VtiHttpControlHandler(this);
	}

	/**
	 * Get the authorisation password used to access data from the HTTP relay server.
	 *
	 * @return The password, or null if none is to be used
	 */

	public final String getAuthorisationPassword() {
		return authorisationPassword;
	}

	/**
	 * Get the site-specific authorisation username used to access data from the HTTP relay server.
	 *
	 * @return The username, or null if none is to be used
	 */

	public final String getAuthorisationUsername() {
		return authorisationUsername;
	}

	/**
	 * Get the flag indicating whether this server may be changed from the HTTP page.
	 *
	 * @return True, if allowed, false if not
	 */

	public final boolean getAllowConfigChangesFromWebPageFlag() {
		return allowConfigChangesFromWebPage;
	}

	/**
	 * Get the flag indicating whether file enquiry may be performed from the HTTP page.
	 *
	 * @return True, if allowed, false if not
	 */

	public final boolean getAllowFileEnquiryFromWebPageFlag() {
		return allowFileEnquiryFromWebPage;
	}

	/**
	 * Get the flag indicating whether file updates may be performed from the HTTP page.
	 *
	 * @return True, if allowed, false if not
	 */

	public final boolean getAllowFileUpdatesFromWebPageFlag() {
		return allowFileUpdatesFromWebPage;
	}

	/**
	 * Get the flag indicating whether LDB enquiry may be performed from the HTTP page.
	 *
	 * @return True, if allowed, false if not
	 */

	public final boolean getAllowLdbEnquiryFromWebPageFlag() {
		return allowLdbEnquiryFromWebPage;
	}

	/**
	 * Get the flag indicating whether LDB updates may be performed from the HTTP page.
	 *
	 * @return True, if allowed, false if not
	 */

	public final boolean getAllowLdbUpdatesFromWebPageFlag() {
		return allowLdbUpdatesFromWebPage;
	}

	/**
	 * Get the location of downloaded file/bulk update buttons on the HTTP control page.
	 *
	 * @return The location, as a numeric constant
	 * @see VtiHttpControlConfiguration
	 */

	public final int getHtmlButtonLocation() {
		return htmlButtonLocation;
	}

	/**
	 * Get the number of rows to display per page on HTML pages.
	 *
	 * @return The number of rows, or 0 for no page subdivision
	 */

	public final int getHtmlPageSize() {
		return htmlPageSize;
	}

	/**
	 * Get the flag indicating whether LDB row counts are to be shown.
	 *
	 * @return True, if row counted are to be shown, false if not
	 */

	public final boolean getShowLdbRowCountsFlag() {
		return showLdbRowCounts;
	}

	/**
	 * Get the flag indicating whether the logo is to be suppressed on HTTP control pages.
	 *
	 * @return True, if logo is to be suppressed, false if not
	 */

	public final boolean getSuppressLogoFlag() {
		return suppressLogo;
	}

	/**
	 * Get the relay server request timeout.
	 * <br/>Unsupported method - zero is returned always.
	 *
	 * @return 0
	 */

	public final int getRelayRequestTimeout() {
		// Fixed at zero for this connection type.
		return 0;
	}

	/**
	 * Get the flag indicating whether HTML output may be sent compressed if the browser accepts it.
	 *
	 * @return True, if allowed, false if not
	 */

	public final boolean getUseHtmlCompressionFlag() {
		return useHtmlCompression;
	}

	/**
	 * Read the contents of the specified configuration section from the
	 * configuration file, to set values for this connection.
	 *
	 * @param  cfgFile  The configuration file object to read from
	 * @param  region   The cultural region, if globalisation is supported
	 * @param  cfgSect  The section of the configuration file to read from
	 */

	public void setFromConfigFile(ConfigFile cfgFile, String region, String cfgSect)
		throws ConfigException {
		// Set the HTML button location
		String btnLocation = cfgFile.getStringWithGlobalDefault(
			"!VTI_CFGSECT_GENERAL", cfgSect,
			"!VTI_CFGKEY_HTML_BUTTON_LOCATION", null);
		String btnLocationBtm = Resources.get
			("VTI_CFGVAL_HTML_BUTTON_LOC_BOTTOM");
		String btnLocationBoth = Resources.get
			("VTI_CFGVAL_HTML_BUTTON_LOC_BOTH");
		String btnLocationTop = Resources.get
			("VTI_CFGVAL_HTML_BUTTON_LOC_TOP");
		// A missing value means bottom (1), "both" gives 0 and "top" gives 2. Matching ignores
		// case against the resource text, and any other value stops configuration with an
		// exception.
		if ((btnLocation == null) || (btnLocation.equalsIgnoreCase(btnLocationBtm))) {
			htmlButtonLocation = 1;
		}
		else {
			if (btnLocation.equalsIgnoreCase(btnLocationBoth)) {
				htmlButtonLocation = 0;
			}
			else {
				if (btnLocation.equalsIgnoreCase(btnLocationTop)) {
					htmlButtonLocation = 2;
				}
				else {
					throw new ConfigException("!VTI_MSGFMT_INVALID_HTML_BUTTON_LOCATION", btnLocation);
				}
			}
		}
		// Set the HTML page size
		htmlPageSize = cfgFile.getIntegerWithGlobalDefault(
			"!VTI_CFGSECT_GENERAL", cfgSect,
			"!VTI_CFGKEY_HTML_PAGE_SIZE",
			15);
		// Set the authorisation information
		authorisationUsername = cfgFile.getStringWithGlobalDefault(
			"!VTI_CFGSECT_GENERAL", cfgSect,
			"!VTI_CFGKEY_AUTHORISATION_USERNAME", null);
		// The password is cleared first and read only when a username is configured, so a password
		// on its own is never kept.
		authorisationPassword = null;
		if (authorisationUsername != null) {
			authorisationPassword = cfgFile.getStringWithGlobalDefault(
				"!VTI_CFGSECT_GENERAL", cfgSect,
				"!VTI_CFGKEY_AUTHORISATION_PASSWORD", null);
		}
		// Set flag for allowing updates from the HTML page.
		allowConfigChangesFromWebPage = cfgFile.getBoolean(cfgSect,
			"!VTI_CFGKEY_ALLOW_CONFIG_CHANGES_FROM_WEB_PAGE",
			false);
		// Set flag for allowing file enquiry from the HTML page.
		allowFileEnquiryFromWebPage = cfgFile.getBoolean(cfgSect,
			"!VTI_CFGKEY_ALLOW_FILE_ENQUIRY_FROM_WEB_PAGE",
			false);
		// File updates are forced off whenever file enquiry is off.
		if (allowFileEnquiryFromWebPage) {
			allowFileUpdatesFromWebPage = cfgFile.getBooleanWithGlobalDefault(
				"!VTI_CFGSECT_GENERAL", cfgSect,
				"!VTI_CFGKEY_ALLOW_FILE_UPDATES_FROM_WEB_PAGE",
				false);
		}
		else {
			allowFileUpdatesFromWebPage = false;
		}
		// Set flag for allowing LDB enquiry from the HTML page.
		allowLdbEnquiryFromWebPage = cfgFile.getBooleanWithGlobalDefault(
			"!VTI_CFGSECT_GENERAL", cfgSect,
			"!VTI_CFGKEY_ALLOW_LDB_ENQUIRY_FROM_WEB_PAGE",
			true);
		// LDB updates are likewise forced off unless LDB enquiry is allowed.
		if (allowLdbEnquiryFromWebPage) {
			allowLdbUpdatesFromWebPage = cfgFile.getBooleanWithGlobalDefault(
				"!VTI_CFGSECT_GENERAL", cfgSect,
				"!VTI_CFGKEY_ALLOW_LDB_UPDATES_FROM_WEB_PAGE",
				false);
		}
		else {
			allowLdbUpdatesFromWebPage = false;
		}
		// Set flag for showing LDB table row counts on the HTML page.
		showLdbRowCounts = cfgFile.getBooleanWithGlobalDefault(
			"!VTI_CFGSECT_GENERAL", cfgSect,
			"!VTI_CFGKEY_SHOW_LDB_ROW_COUNTS",
			false);
		// Set flag for supporting compressed HTML output.
		useHtmlCompression = cfgFile.getBooleanWithGlobalDefault(
			"!VTI_CFGSECT_GENERAL", cfgSect,
			"!VTI_CFGKEY_USE_HTML_COMPRESSION",
			true);
		// Set flag for suppressing HTML logo image.
		suppressLogo = cfgFile.getBooleanWithGlobalDefault(
			"!VTI_CFGSECT_GENERAL", cfgSect,
			"!VTI_CFGKEY_SUPPRESS_LOGO",
			false);
		// Set reconnection time delay.
		reconnectSeconds = cfgFile.getInteger(cfgSect,
			"!VTI_CFGKEY_RECONNECT_SECONDS",
			30);
		// Call parent method to set the rest of the values.
		super.setFromConfigFile(cfgFile, region, cfgSect);
		// Do not terminate when the connection is closed.
		haltWhenClosed_ = false;
	}

	/**
	 * [Re]connect to the relay server, unless too little time has passed
	 * since the last open operation.
	 */

	public final void reconnect() {
		// A negative delay turns off the wait, and lastOpenTime 0 means no open has happened yet.
		// With 30 seconds and a last open at time T, no open happens before T plus 30000 ms. The
		// long multiplier keeps the product from overflowing.
		if ((reconnectSeconds >= 0) && (lastOpenTime > 0)) {
			long reopenTime = (lastOpenTime + (reconnectSeconds * 1000L));
			if (System.currentTimeMillis() < reopenTime) {
				// Do not try to reconnect until sufficient time has passed.
				return;
			}
		}
		// The relay port learns again which server this is.
		if (open()) sendServerInfo();
	}

	/**
	 * Open the connection.
	 *
	 * @return True, if the opening succeeded, false if not
	 */

	public boolean open() {
		// Record the time of opening.
		lastOpenTime = System.currentTimeMillis();
		// The time is recorded before opening, so a failed open also starts the reconnect wait.
		return super.open();
	}

	/**
	 * Send a message to the relay server, indicating the type of server
	 * and its configuration.
	 */

	public final void sendServerInfo() {
		StringBuffer groupInfo = new StringBuffer();
		groupInfo.append("serverInfo=VTI|");
		groupInfo.append(VtiServer.getServerGroup());
		groupInfo.append("|");
		groupInfo.append(VtiServer.getServerId());
		String serverInfo = groupInfo.toString();
		HttpResponse httpResponse = new HttpResponse();
		httpResponse.setHeader("Pragma", serverInfo);
		write(httpResponse.toByteArray());
	}

	/**
	 * Process incoming content.
	 *
	 * @param  input  The input to process
	 * @return        0 (success)
	 * @exception ConnectionClosingException if the connection should be closed
	 */

	public final int processInput(byte[] input) throws ConnectionClosingException {
		// Always returns 0; closing is signalled only through ConnectionClosingException.
		httpHandler.parseInput(this, input, true);
		return 0;
	}

}
