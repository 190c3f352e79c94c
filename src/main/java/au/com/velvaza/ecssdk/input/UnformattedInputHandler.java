package au.com.velvaza.ecssdk.input;

import au.com.velvaza.ecssdk.config.ConfigFile;

/**
 *		An InputHandler to process unformatted input.
 */

public final class UnformattedInputHandler extends InputHandler {

	/**
	 *		interface implementation: parseInput.
	 */

	public final ParsedInput parseInput(String input) throws FatalInputHandlingException {

		/*
		 *		As a special case, if there is no input, return null.
		 */

		if (input.length() == 0) return null;

		/*
		 *		The message is the entire input buffer.
		 */

		String message = input;

		/*
		 *		Make a ParsedInput object to return.
		 */

		return new ParsedInput(message, input.getBytes().length);
	}

	/**
	 *		interface implementation: parseInput.
	 */

	public final ParsedInput parseInput(byte[] input, int inputStart, int inputLength) throws FatalInputHandlingException {

		/*
		 *		As a special case, if there is no input, return null.
		 */

		if (inputLength == 0) return null;


		/*
		 *		The message is the entire input buffer.
		 */

		byte[] message = new byte[inputLength];
		// The whole window is one message, so everything given is consumed at once.
		System.arraycopy(input, inputStart, message, 0, inputLength);

		/*
		 *		Make a ParsedInput object to return.
		 */

		return new ParsedInput(message, inputLength);
	}


	/**
	 *		Static function to construct an InputHandler, initializing it
	 *		from the given config file, associated with the given section.
	 */

	public final static InputHandler makeFromConfigFile(ConfigFile config, String configFileName, String destinationName) {
		// None of the parameters are read; this handler takes no settings.
		return new UnformattedInputHandler();
	}

}
