/*
 * Sets up a TCP/IP port for an HTTP control interface and holds the settings its request handlers
 * read back through the getters. makeFromConfigFile builds the port from a config section: it
 * checks the port number, applies network settings, reads display, authorisation and web-page
 * permission settings, and then stores them all through the setters. Each call to getNewConnection
 * pairs a new VtiHttpControlHandler bound to this port with a VtiHttpControlPortConnection. An
 * update permission is read from config only when the matching enquiry permission came out true,
 * so makeFromConfigFile never produces a port that allows updates without enquiry.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.config.ConfigException;
import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.config.ConfigMissingItemException;
import au.com.velvaza.ecssdk.input.DelimitedInputHandler;
import au.com.velvaza.ecssdk.input.InputHandler;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.socket.Connection;
import au.com.velvaza.ecssdk.socket.TcpIpPort;
import au.com.velvaza.ecssdk.util.Converter;

/**
 * Represents an HTTP Control Port.
 */
public final class VtiHttpControlPort extends TcpIpPort implements
		VtiHttpControlConfiguration {

	// Fields
	private int htmlButtonLocation = 1;
	/**
	 * These field defaults equal the fallback values makeFromConfigFile passes when reading config
	 * (page size 15, relay timeout 60, compression on, LDB enquiry on, everything else off). A
	 * port built directly with the constructor therefore starts with the same settings as one
	 * configured with nothing set.
	 */
	private int htmlPageSize = 15;

	/**
	 * Both authorisation values stay null when no username is configured, because
	 * makeFromConfigFile reads the password only after finding a username.
	 */
	private String authorisationUsername = null;
	private String authorisationPassword = null;

	private int relayRequestTimeout = 60;

	private boolean allowConfigChangesFromWebPageFlag = false;
	private boolean allowFileEnquiryFromWebPageFlag = false;
	private boolean allowFileUpdatesFromWebPageFlag = false;
	private boolean allowLdbEnquiryFromWebPageFlag = true;
	private boolean allowLdbUpdatesFromWebPageFlag = false;
	private boolean showLdbRowCountsFlag = false;
	private boolean suppressLogoFlag = false;
	private boolean useHtmlCompressionFlag = true;

	// Constructor(s)
	public VtiHttpControlPort(int port, InputHandler inputHandler) {
		super("!VTI_THREAD_NAME_HTTP_CONTROL_PORT", Converter
				.integerToString(port), port, inputHandler);
	}

	/**
	 * Each call creates its own handler, so no handler state is shared between connections. Every
	 * handler is given this port, which lets it read the settings below.
	 */
	public final Connection getNewConnection(Object serverSocket) {
		VtiHttpControlHandler httpHandler = new VtiHttpControlHandler(this);
		return new VtiHttpControlPortConnection(this, serverSocket, httpHandler);
	}

	// Methods
	public final static VtiHttpControlPort makeFromConfigFile(
			ConfigFile configFile, String configKeySection)
			throws ConfigException {

		// Set port number
		int port = configFile.getInteger(configKeySection,
				"!VTI_CFGKEY_PORT");
		// A zero or negative port number is reported through Log.abort, with the port type text
		// and the rejected value.
		if (port <= 0) {
			Log.abort("!VTI_MSGFMT_INVALID_PORT_NUMBER", Resources
					.get("VTI_PORT_TYPE_HTTP_CONTROL"),
					Converter.integerToString(port));
		}
		// The input handler is created here and handed to the port, and each connection later
		// takes it from the port.
		InputHandler inputHandler = new DelimitedInputHandler();
		VtiHttpControlPort vtiHttpControlPort = new VtiHttpControlPort(port,
				inputHandler);

		// Set telnet flag
		vtiHttpControlPort.setTelnetAware(false);

		// Set network parameters
		vtiHttpControlPort.setFromConfigFile(configFile,
				"!VTI_CFGSECT_NETWORK", configKeySection);

		// Get HTML button location
		String htmlButtonLocation = configFile
				.getStringWithGlobalDefault(
						"!VTI_CFGSECT_GENERAL",
						configKeySection,
						"!VTI_CFGKEY_HTML_BUTTON_LOCATION",
						null);

		// Missing or bottom gives 1, both gives 0, top gives 2
		int location;
		String locationBottom = Resources
				.get("VTI_CFGVAL_HTML_BUTTON_LOC_BOTTOM");
		String locationBoth = Resources
				.get("VTI_CFGVAL_HTML_BUTTON_LOC_BOTH");
		String locationTop = Resources
				.get("VTI_CFGVAL_HTML_BUTTON_LOC_TOP");

		// Matching ignores case and compares against resource strings, so the accepted words come
		// from the resources rather than from this code. For example, a value equal to locationTop
		// in any letter case gives 2, and text that matches none of the three strings throws
		// ConfigException before any setting is stored.
		if ((htmlButtonLocation == null)
				|| htmlButtonLocation.equalsIgnoreCase(locationBottom)) {
			location = 1;
		} else {
			if (htmlButtonLocation.equalsIgnoreCase(locationBoth)) {
				location = 0;
			} else {
				if (htmlButtonLocation.equalsIgnoreCase(locationTop)) {
					location = 2;
				} else {
					throw new ConfigException(
							"!VTI_MSGFMT_INVALID_HTML_BUTTON_LOCATION",
							htmlButtonLocation);
				}
			}
		}

		// Set other values
		final String CONFIG_SECT = "!VTI_CFGSECT_GENERAL";

		// Like the other WithGlobalDefault reads, this passes the general section as well as the
		// port's own section. The final argument, 15, is used when no value is found.
		int htmlPageSize = configFile
				.getIntegerWithGlobalDefault(CONFIG_SECT, configKeySection,
						"!VTI_CFGKEY_HTML_PAGE_SIZE",
						15);

		String username = configFile.getStringWithGlobalDefault(CONFIG_SECT,
				configKeySection,
				"!VTI_CFGKEY_AUTHORISATION_USERNAME",
				null);
		String password = null;

		// The password is looked up only when a username exists, so a password configured without
		// a username is ignored and both values stay null.
		if (username != null) {
			password = configFile
					.getStringWithGlobalDefault(
							CONFIG_SECT,
							configKeySection,
							"!VTI_CFGKEY_AUTHORISATION_PASSWORD",
							null);
		}

		// This flag and the file enquiry flag use plain getBoolean on the port's own section, so
		// no value from the general section is consulted for them.
		boolean allowConfigChangesFromWebPageFlag = configFile
				.getBoolean(
						configKeySection,
						"!VTI_CFGKEY_ALLOW_CONFIG_CHANGES_FROM_WEB_PAGE",
						false);

		boolean allowFileEnquiryFromWebPageFlag = configFile
				.getBoolean(
						configKeySection,
						"!VTI_CFGKEY_ALLOW_FILE_ENQUIRY_FROM_WEB_PAGE",
						false);

		boolean allowFileUpdatesFromWebPageFlag = false;
		// File updates stay false unless file enquiry is allowed, whatever the config says about
		// updates.
		if (allowFileEnquiryFromWebPageFlag) {
			allowFileUpdatesFromWebPageFlag = configFile
					.getBooleanWithGlobalDefault(
							CONFIG_SECT,
							configKeySection,
							"!VTI_CFGKEY_ALLOW_FILE_UPDATES_FROM_WEB_PAGE",
							false);
		}

		boolean allowLdbEnquiryFromWebPageFlag;
		// No default is passed here, so a missing item raises ConfigMissingItemException. The
		// catch then reads the local database section's own key, which defaults to true.
		try {
			allowLdbEnquiryFromWebPageFlag = configFile
					.getBooleanWithGlobalDefault(
							CONFIG_SECT,
							configKeySection,
							"!VTI_CFGKEY_ALLOW_LDB_ENQUIRY_FROM_WEB_PAGE");
		} catch (ConfigMissingItemException cmiex) {
			allowLdbEnquiryFromWebPageFlag = configFile
					.getBoolean(
							"!VTI_CFGSECT_LOCAL_DATABASE",
							"!VTI_CFGKEY_ALLOW_ENQUIRY_FROM_WEB_PAGE",
							true);
		}

		boolean allowLdbUpdatesFromWebPageFlag = false;
		// Updates are considered only when enquiry is allowed. They follow the same two-step
		// lookup as enquiry, but the final default is false.
		if (allowLdbEnquiryFromWebPageFlag) {
			try {
				allowLdbUpdatesFromWebPageFlag = configFile
						.getBooleanWithGlobalDefault(
								CONFIG_SECT,
								configKeySection,
								"!VTI_CFGKEY_ALLOW_LDB_UPDATES_FROM_WEB_PAGE");
			} catch (ConfigMissingItemException cmiex) {
				allowLdbUpdatesFromWebPageFlag = configFile
						.getBoolean(
								"!VTI_CFGSECT_LOCAL_DATABASE",
								"!VTI_CFGKEY_ALLOW_UPDATES_FROM_WEB_PAGE",
								false);
			}
		}

		boolean showLdbRowCountsFlag = configFile.getBooleanWithGlobalDefault(
				CONFIG_SECT, configKeySection,
				"!VTI_CFGKEY_SHOW_LDB_ROW_COUNTS",
				false);

		boolean useHtmlCompressionFlag = configFile
				.getBooleanWithGlobalDefault(
						CONFIG_SECT,
						configKeySection,
						"!VTI_CFGKEY_USE_HTML_COMPRESSION",
						true);

		boolean suppressLogoFlag = configFile.getBooleanWithGlobalDefault(
				CONFIG_SECT, configKeySection,
				"!VTI_CFGKEY_SUPPRESS_LOGO", false);

		// The fallback of 60 matches the field default. The unit of the value is decided by
		// whatever reads it.
		int relayRequestTimeout = configFile
				.getIntegerWithGlobalDefault(
						CONFIG_SECT,
						configKeySection,
						"!VTI_CFGKEY_RELAY_REQUEST_TIMEOUT",
						60);

		// Settings are applied only after every read has succeeded. If a read throws
		// ConfigException, the partly built port is never returned.
		vtiHttpControlPort.setHtmlButtonLocation(location);
		vtiHttpControlPort.setHtmlPageSize(htmlPageSize);
		vtiHttpControlPort.setAuthorisationUsername(username);
		vtiHttpControlPort.setAuthorisationPassword(password);
		vtiHttpControlPort
				.setAllowConfigChangesFromWebPageFlag(allowConfigChangesFromWebPageFlag);
		vtiHttpControlPort
				.setAllowFileEnquiryFromWebPageFlag(allowFileEnquiryFromWebPageFlag);
		vtiHttpControlPort
				.setAllowFileUpdatesFromWebPageFlag(allowFileUpdatesFromWebPageFlag);
		vtiHttpControlPort
				.setAllowLdbEnquiryFromWebPageFlag(allowLdbEnquiryFromWebPageFlag);
		vtiHttpControlPort
				.setAllowLdbUpdatesFromWebPageFlag(allowLdbUpdatesFromWebPageFlag);
		vtiHttpControlPort.setShowLdbRowCountsFlag(showLdbRowCountsFlag);
		vtiHttpControlPort.setUseHtmlCompressionFlag(useHtmlCompressionFlag);
		vtiHttpControlPort.setSuppressLogoFlag(suppressLogoFlag);
		vtiHttpControlPort.setRelayRequestTimeout(relayRequestTimeout);
		return vtiHttpControlPort;
	}

	/**
	 * The value is 1 for bottom or missing, 0 for both and 2 for top, as set by
	 * makeFromConfigFile.
	 */
	public final int getHtmlButtonLocation() {
		return htmlButtonLocation;
	}

	public final void setHtmlButtonLocation(int htmlButtonLocation) {
		this.htmlButtonLocation = htmlButtonLocation;
	}

	/**
	 * makeFromConfigFile resolves the same id with Resources.get for its invalid-port message, so
	 * the two uses should stay in step.
	 */
	public final String getPortTypeNameResourceId() {
		return "VTI_PORT_TYPE_HTTP_CONTROL";
	}

	/**
	 * Returns the number of lines per page in HTML files.
	 * 
	 * @return the number of lines per page to use in HTML.
	 */
	public final int getHtmlPageSize() {
		return htmlPageSize;
	}

	public final void setHtmlPageSize(int htmlPageSize) {
		this.htmlPageSize = htmlPageSize;
	}

	public final String getAuthorisationUsername() {
		return authorisationUsername;
	}

	public final void setAuthorisationUsername(String authorisationUsername) {
		this.authorisationUsername = authorisationUsername;
	}

	public final String getAuthorisationPassword() {
		return authorisationPassword;
	}

	public final void setAuthorisationPassword(String authorisationPassword) {
		this.authorisationPassword = authorisationPassword;
	}

	public final boolean getAllowConfigChangesFromWebPageFlag() {
		return allowConfigChangesFromWebPageFlag;
	}

	public final void setAllowConfigChangesFromWebPageFlag(
			boolean allowConfigChangesFromWebPageFlag) {
		this.allowConfigChangesFromWebPageFlag = allowConfigChangesFromWebPageFlag;
	}

	public final boolean getAllowFileEnquiryFromWebPageFlag() {
		return allowFileEnquiryFromWebPageFlag;
	}

	public final void setAllowFileEnquiryFromWebPageFlag(
			boolean allowFileEnquiryFromWebPageFlag) {
		this.allowFileEnquiryFromWebPageFlag = allowFileEnquiryFromWebPageFlag;
	}

	/**
	 * When built by makeFromConfigFile this is false whenever file enquiry is false, but the
	 * setters do not enforce that pairing.
	 */
	public final boolean getAllowFileUpdatesFromWebPageFlag() {
		return allowFileUpdatesFromWebPageFlag;
	}

	public final void setAllowFileUpdatesFromWebPageFlag(
			boolean allowFileUpdatesFromWebPageFlag) {
		this.allowFileUpdatesFromWebPageFlag = allowFileUpdatesFromWebPageFlag;
	}

	public final boolean getAllowLdbEnquiryFromWebPageFlag() {
		return allowLdbEnquiryFromWebPageFlag;
	}

	public final void setAllowLdbEnquiryFromWebPageFlag(
			boolean allowLdbEnquiryFromWebPageFlag) {
		this.allowLdbEnquiryFromWebPageFlag = allowLdbEnquiryFromWebPageFlag;
	}

	public final boolean getAllowLdbUpdatesFromWebPageFlag() {
		return allowLdbUpdatesFromWebPageFlag;
	}

	public final void setAllowLdbUpdatesFromWebPageFlag(
			boolean allowLdbUpdatesFromWebPageFlag) {
		this.allowLdbUpdatesFromWebPageFlag = allowLdbUpdatesFromWebPageFlag;
	}

	public final boolean getShowLdbRowCountsFlag() {
		return showLdbRowCountsFlag;
	}

	public final void setShowLdbRowCountsFlag(boolean showLdbRowCountsFlag) {
		this.showLdbRowCountsFlag = showLdbRowCountsFlag;
	}

	public final boolean getSuppressLogoFlag() {
		return suppressLogoFlag;
	}

	public final void setSuppressLogoFlag(boolean suppressLogoFlag) {
		this.suppressLogoFlag = suppressLogoFlag;
	}

	public final int getRelayRequestTimeout() {
		return relayRequestTimeout;
	}

	public final void setRelayRequestTimeout(int relayRequestTimeout) {
		this.relayRequestTimeout = relayRequestTimeout;
	}

	public final boolean getUseHtmlCompressionFlag() {
		return useHtmlCompressionFlag;
	}

	public final void setUseHtmlCompressionFlag(boolean useHtmlCompressionFlag) {
		this.useHtmlCompressionFlag = useHtmlCompressionFlag;
	}
}
