/*
 * Builds a terminal-application listening port from one configuration section and passes its
 * settings on to each connection it opens. makeFromConfigFile reads the port number, the terminal
 * type and the host interface name. It then reads a set of options through lookups that also take
 * the general section name and a built-in default, and applies them through the setters.
 * Networking settings are read last. getNewConnection copies four of the stored fields into every
 * new connection, so a later setter call affects only connections made after it.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.config.ConfigException;
import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.config.ConfigMissingItemException;
import au.com.velvaza.ecssdk.encode.BackslashEscapeEncoder;
import au.com.velvaza.ecssdk.input.InputHandler;
import au.com.velvaza.ecssdk.input.UnformattedInputHandler;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.socket.Connection;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.StringTokenizer;
import au.com.velvaza.ecssdk.util.StringUtil;

import java.util.Vector;

public final class VtiTerminalApplicationPort extends VtiApplicationPort {
	private boolean clearFieldValueOnReEntry = false;
	private boolean colorEnabled = false;
	private int errorBeeps = 1;
	private int exitDelay = 2;
	private boolean terminalEnquiry = true;
	/**
	 * Default delimiter; makeFromConfigFile replaces it only when the configured value is
	 * non-empty and decodes to exactly one character.
	 */
	private char terminalEnquiryDelimiter = ']';
	private VtiTerminalDefinition terminalDefinition;
	/**
	 * Has no initializer, so it stays 0 until set; makeFromConfigFile always sets it and supplies
	 * 10 when the option is absent.
	 */
	private int terminalEnquiryTimeout;
	private boolean traceInputFlag = false;
	/**
	 * Stays null when the configured list is absent or empty, or when no token in it yields a
	 * byte.
	 */
	private byte[] controlCharactersPermitted = null;

	public final VtiTerminalDefinition getTerminalDefinition() {
		return terminalDefinition;
	}

	public final int getTerminalEnquiryTimeout() {
		return terminalEnquiryTimeout;
	}

	public final void setControlCharactersPermitted(byte[] ccp) {
		controlCharactersPermitted = ccp;
	}

	public final void setTerminalEnquiryTimeout(int t) {
		terminalEnquiryTimeout = t;
	}

	public VtiTerminalApplicationPort(int port, InputHandler ih, VtiTerminalDefinition td, VtiHostClientInterface ch) {
		super("!VTI_THREAD_NAME_TERMINAL_APPLICATION_PORT", port, ih, ch, true);
		terminalDefinition = td;
	}

	public final void setColorEnabled(boolean flag) {
		colorEnabled = flag;
	}

	public final void setClearFieldValueOnReEntry(boolean flag) {
		clearFieldValueOnReEntry = flag;
	}

	public final String getPortTypeNameResourceId() {
		return "VTI_PORT_TYPE_TERMINAL_APPLICATION";
	}

	public final char getTerminalEnquiryDelimiter() {
		return terminalEnquiryDelimiter;
	}

	public final void setTerminalEnquiryDelimiter(char c) {
		terminalEnquiryDelimiter = c;
	}

	public final int getExitDelay() {
		return exitDelay;
	}

	public final void setExitDelay(int i) {
		exitDelay = i;
	}

	public final void setTraceInputFlag(boolean t) {
		traceInputFlag = t;
	}

	public final boolean getTerminalEnquiry() {
		return terminalEnquiry;
	}

	public final void setTerminalEnquiry(boolean f) {
		terminalEnquiry = f;
	}

	public final int getErrorBeeps() {
		return errorBeeps;
	}

	public final void setErrorBeeps(int i) {
		errorBeeps = i;
	}

	public final static VtiTerminalApplicationPort makeFromConfigFile(ConfigFile cf, String s) throws ConfigException {
		// Port number
		int portNumber = cf.getInteger(s, "!VTI_CFGKEY_PORT");
		// Zero and negative port numbers are both rejected and reported through Log.abort with the
		// port type name.
		if (portNumber <= 0)
			Log.abort("!VTI_MSGFMT_INVALID_PORT_NUMBER", Resources.get("VTI_PORT_TYPE_TERMINAL_APPLICATION"), Converter.integerToString(portNumber));

			InputHandler inputHandler = new UnformattedInputHandler();
			
			// A null terminal type selects the 7-bit VT220 definition; passing true lets custom
			// types be found among the terminal-type sections of the server configuration.
			VtiTerminalDefinition td = VtiTerminalDefinition.getTerminalDefinition(cf.getStringWithGlobalDefault("!VTI_CFGSECT_GENERAL", s, "!VTI_CFGKEY_TERMINAL_TYPE", null), true);

		String clientInterfaceName;

		// The host interface key is tried first and the SAP interface key second; if both are
		// missing, the exception for the first key is rethrown, so the reported error names the
		// primary key.
		try {
			clientInterfaceName = cf.getString(s, "!VTI_CFGKEY_HOST_INTERFACE");
		} catch (ConfigMissingItemException cmie) {
			try {
				clientInterfaceName = cf.getString(s, "!VTI_CFGKEY_SAP_INTERFACE");
			} catch (ConfigMissingItemException cmie2) {
				throw cmie;
			}
		}

		VtiHostClientInterface clientInterface = VtiHostInterface.getClientInterface(clientInterfaceName);
		if (clientInterface == null)
			Log.abort("!VTI_MSGFMT_INVALID_HOST_INTERFACE", clientInterfaceName);

		VtiTerminalApplicationPort result = new VtiTerminalApplicationPort(portNumber, inputHandler, td, clientInterface);

		int applicationNumber = cf.getIntegerWithGlobalDefault("!VTI_CFGSECT_GENERAL", s, "!VTI_CFGKEY_APPLICATION", 0);
		int versionNumber = cf.getIntegerWithGlobalDefault("!VTI_CFGSECT_GENERAL", s, "!VTI_CFGKEY_VERSION", 0);
		int deviceNumber = cf.getIntegerWithGlobalDefault("!VTI_CFGSECT_GENERAL", s, "!VTI_CFGKEY_DEVICE", 0);
		int errorBeeps = cf.getIntegerWithGlobalDefault("!VTI_CFGSECT_GENERAL", s, "!VTI_CFGKEY_ERROR_BEEPS", 1);
		int exitDelay = cf.getIntegerWithGlobalDefault("!VTI_CFGSECT_GENERAL", s, "!VTI_CFGKEY_EXIT_DELAY", 2);
		boolean terminalEnquiry = cf.getBooleanWithGlobalDefault("!VTI_CFGSECT_GENERAL", s, "!VTI_CFGKEY_TERMINAL_ENQUIRY", true);
		String terminalEnquiryDelimiterString = cf.getStringWithGlobalDefault("!VTI_CFGSECT_GENERAL", s, "!VTI_CFGKEY_TERMINAL_ENQUIRY_DELIMITER", null);
		int terminalEnquiryTimeout = cf.getIntegerWithGlobalDefault("!VTI_CFGSECT_GENERAL", s, "!VTI_CFGKEY_TERMINAL_ENQUIRY_TIMEOUT", 10);
		boolean traceInputFlag = cf.getBooleanWithGlobalDefault("!VTI_CFGSECT_GENERAL", s, "!VTI_CFGKEY_TRACE_INPUT", false);
		boolean clientCanRequestAppFlag = cf.getBooleanWithGlobalDefault("!VTI_CFGSECT_GENERAL", s, "!VTI_CFGKEY_CLIENT_CAN_REQUEST_APPLICATION", true);
		boolean clearFieldValueOnReEntry = cf.getBooleanWithGlobalDefault("!VTI_CFGSECT_GENERAL", s, "!VTI_CFGKEY_CLEAR_FIELD_VALUE_ON_REENTRY", false);
		boolean colorEnabled = cf.getBooleanWithGlobalDefault("!VTI_CFGSECT_GENERAL", s, "!VTI_CFGKEY_COLOR_ENABLED", false);

		String ccpList = cf.getStringWithGlobalDefault("!VTI_CFGSECT_GENERAL", s, "!VTI_CFGKEY_CONTROL_CHARACTERS_PERMITTED", null);
		byte[] controlCharactersPermitted = null;
		// Each comma-separated token has its spaces removed and its backslash escapes decoded. One
		// byte adds that value, and three bytes with '-' in the middle add an inclusive range.
		// Tokens of any other decoded length, and ranges whose start is above their finish, add
		// nothing. Duplicate values are kept.
		if (ccpList != null && ccpList.length() > 0) {
			// Build a vector of permitted byte values
			StringTokenizer st = new StringTokenizer(ccpList, ",");
			Vector aux = new Vector(11);
			while (st.hasMoreTokens()) {
				String nextToken = st.nextToken().trim();

				// Remove all spaces from the token
				nextToken = StringUtil.stringReplace(nextToken, " ", "");

				// If there are no characters then simply ignore
				if (nextToken.length() == 0)
					continue;
				else {
					byte[] bytes = BackslashEscapeEncoder.staticDecode(nextToken);
					if (bytes.length == 1)
						aux.addElement(new Byte(bytes[0]));
					else if (bytes.length == 3 && bytes[1] == '-') {
						// Masking with 0xFF keeps bytes of 0x80 and above as 128 to 255 rather
						// than negatives, so a range such as 0x80 to 0x82 yields 128, 129 and 130
						// before each is cast back to a byte.
						int start = bytes[0] & 0xFF;
						int finish = bytes[2] & 0xFF;
						for (int i = start; i <= finish; i++)
							aux.addElement(new Byte((byte) i));
					}
				}
			}
			if (aux.size() > 0) {
				controlCharactersPermitted = new byte[aux.size()];
				// Counts down from the last index, but each element goes to the same index it had
				// in the vector, so the token order is preserved.
				for (int j = controlCharactersPermitted.length; j-- > 0;)
					controlCharactersPermitted[j] = ((Byte) aux.elementAt(j)).byteValue();
			}
		}
	
		result.setDefaultApplicationNumber(applicationNumber);
		result.setDefaultVersionNumber(versionNumber);
		result.setDefaultDeviceNumber(deviceNumber);
		result.setErrorBeeps(errorBeeps);
		result.setExitDelay(exitDelay);
		result.setTerminalEnquiry(terminalEnquiry);
		result.setTerminalEnquiryTimeout(terminalEnquiryTimeout);
		result.setTraceInputFlag(traceInputFlag);
		result.setClientCanRequestAppFlag(clientCanRequestAppFlag);
		result.setClearFieldValueOnReEntry(clearFieldValueOnReEntry);
		result.setColorEnabled(colorEnabled);
		result.setControlCharactersPermitted(controlCharactersPermitted);
		// Decoding may shrink an escaped text to a single character, so the length check is made
		// on the decoded string, not on the configured one.
		if (terminalEnquiryDelimiterString != null && !terminalEnquiryDelimiterString.equals("")) {
			String decoded = BackslashEscapeEncoder.staticDecodeToString(terminalEnquiryDelimiterString);
			if (decoded.length() != 1)
				Log.abort("!VTI_MSGFMT_BAD_TERMINAL_ENQUIRY_DELIMITER", terminalEnquiryDelimiterString);
			result.setTerminalEnquiryDelimiter(decoded.charAt(0));
		}
                
                
        result.setTelnetAware(true);

		// Read the networking configuration
                result.setFromConfigFile(cf, "!VTI_CFGSECT_NETWORK", s);
		return result;
	}

	/**
	 * Creates a connection bound to this port and socket and gives it this port's current
	 * re-entry, colour, control-character and input-trace settings; the control-character array is
	 * passed as the same reference, not a copy.
	 */
	public final Connection getNewConnection(Object socket) {
		VtiTerminalApplicationPortConnection connection = new VtiTerminalApplicationPortConnection(this, socket);
		connection.setClearFieldValueOnReEntry(clearFieldValueOnReEntry);
		connection.setColorEnabled(colorEnabled);
		connection.setControlCharactersPermitted(controlCharactersPermitted);
		connection.setTraceInputFlag(traceInputFlag);

		return connection;
	}
}
