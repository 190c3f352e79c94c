package au.com.velvaza.ecssdk.input;

import au.com.velvaza.ecssdk.config.ConfigException;
import au.com.velvaza.ecssdk.config.ConfigFile;

/**
 *		An InputHandler to process fixed-length-message input.
 */

public final class FixedLengthInputHandler extends InputHandler {

	/**
	 *		Storage of fixed length.
	 */

	private int length;

	/**
	 *		Constructor.
	 */

	public FixedLengthInputHandler(int length) {
		// length must not be negative: a negative value makes the substring and the array
		// allocation in parseInput throw.
		this.length = length;
	}

	/**
	 *		interface implementation: parseInput.
	 */

	public final ParsedInput parseInput(String input) throws FatalInputHandlingException {

		/*
		 *		Sanity-check the length of the input buffer.
		 */

		if (input.length() < length) return null;

		/*
		 *		The message is the first `length' characters of the input
		 *		buffer.
		 */

		String message = input.substring(0, length);

		/*
		 *		Make the ParsedInput object to return.
		 */

		return new ParsedInput(message, length);
	}

	/**
	 *		interface implementation: parseInput.
	 */

	public final ParsedInput parseInput(byte[] input, int inputStart, int inputLength) throws FatalInputHandlingException {

		/*
		 *		Sanity-check the length of the input buffer.
		 */

		if (inputLength < length) return null;


		/*
		 *		The message is the first `length' characters of the input
		 *		buffer.
		 */

		byte[] message = new byte[length];
		// Only the first length bytes of the window are taken; bytesParsed equals length, so the
		// rest stays in the buffer for the next call.
		System.arraycopy(input, inputStart, message, 0, length);

		/*
		 *		Make the ParsedInput object to return.
		 */

		return new ParsedInput(message, length);
	}


	/**
	 *		Static function to construct an InputHandler, initializing it
	 *		from the given config file, associated with the given section.
	 *		If an error occurs, a ConfigException is thrown.
	 */

	public static final InputHandler makeFromConfigFile(ConfigFile config, String configFileName, String destinationName) throws ConfigException {

		/*
		 *		The only bit of information we need from the file is the length
		 *		of a message.
		 */

		int length = config.getIntegerWithGlobalDefault(configFileName, destinationName, "!ECSSDK_CFGKEY_INPUT_FIXED_LENGTH");

		/*
		 *		All done; construct and return the new fixed-length-input
		 *		handler.
		 */

		InputHandler result = new FixedLengthInputHandler(length);
		return result;
	}

}
