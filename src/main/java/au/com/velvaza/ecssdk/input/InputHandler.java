package au.com.velvaza.ecssdk.input;

import au.com.velvaza.ecssdk.config.ConfigException;
import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.resource.Resources;

/**
 *		A class to handle various types of input mechanisms for messages. In
 *		particular, subclasses of this class implement delimited,
 *		fixed-length, offset-based and unformatted input. Use
 *		makeFromConfigFile to get an instance of the configured subclass.
 */

public abstract class InputHandler {

	/**
	 *		Parse out a single message from the given input buffer. If no
	 *		whole message is in the input buffer, then null should be
	 *		returned.
	 */

	public abstract ParsedInput parseInput(String input) throws FatalInputHandlingException;
	/**
	 * Parses from the window input[inputStart, inputStart + inputLength) and returns null when no
	 * whole message is present. bytesParsed in the result tells the caller how much of the window
	 * to drop.
	 */
	public abstract ParsedInput parseInput(byte[] input, int inputStart, int inputLength) throws FatalInputHandlingException;

	/**
	 *		Static function to construct an InputHandler, initializing it
	 *		from the given config file, associated with the given section.
	 *		If an error occurs, a ConfigException is thrown.
	 */

	public static InputHandler makeFromConfigFile(ConfigFile config, String configFileName, String destinationName) throws ConfigException {

		/*
		 *		Determine what type of message it is
		 */

		InputHandler result = null;
		// An absent or empty message type selects delimited input.
		String messageType = config.getStringWithGlobalDefault(configFileName, destinationName, "!ECSSDK_CFGKEY_INPUT_MESSAGE_TYPE", null);
		// Type names come from resources and are matched ignoring case.
		String delimited = Resources.get("ECSSDK_CFGVAL_INPUT_TYPE_DELIMITED");
		String fixed = Resources.get("ECSSDK_CFGVAL_INPUT_TYPE_FIXED");
		String offset = Resources.get("ECSSDK_CFGVAL_INPUT_TYPE_OFFSET");
		String unformatted = Resources.get("ECSSDK_CFGVAL_INPUT_TYPE_UNFORMATTED");
		if (messageType == null || messageType.equals("") || messageType.equalsIgnoreCase(delimited)) {

			/*
			 *		Delimited messages.
			 */

			result = DelimitedInputHandler.makeFromConfigFile(config, configFileName, destinationName);
		}
		else if (messageType.equalsIgnoreCase(fixed)) {

			/*
			 *		Fixed-length messages.
			 */

			result = FixedLengthInputHandler.makeFromConfigFile(config, configFileName, destinationName);
		}
		else if (messageType.equalsIgnoreCase(offset)) {

			/*
			 *		Offset/length-specified messages.
			 */

			result = OffsetInputHandler.makeFromConfigFile(config, configFileName, destinationName);
		}
		else if (messageType.equalsIgnoreCase(unformatted)) {

			/*
			 *		Unformatted input.
			 */

			result = UnformattedInputHandler.makeFromConfigFile(config, configFileName, destinationName);
		}
		else throw new ConfigException("!ECSSDK_MSGFMT_INPUT_MESSAGE_TYPE_UNKNOWN", messageType);

		/*
		 *		Return the generated input handler.
		 */

		return result;
	}
}
