package au.com.velvaza.ecssdk.input;

import au.com.velvaza.ecssdk.config.ConfigException;
import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.util.Converter;

/**
 *		An InputHandler to process offset-oriented input. The message length
 *		is read from a field at a particular offset within the input message.
 *		That offset should be passed to the constructor when the input handler
 *		is made.
 */

public final class OffsetInputHandler extends InputHandler {

	/**
	 *		Storage of desired start and length.
	 */

	private int start, length;

	/**
	 *		Constructs a new handler with the given start and length for
	 *		getting/validating the message length field.
	 */

	public OffsetInputHandler(int start, int length) {
		// start is the offset of the length field and length its width in characters, both counted
		// from the first character of the message.
		this.start = start;
		this.length = length;
	}

	/**
	 *		interface implementation: parseInput.
	 */

	public final ParsedInput parseInput(String message) throws FatalInputHandlingException {

		/*
		 *		Get the length field from the message. If the message isn't
		 *		long enough yet to have the length field, then return no
		 *		message yet.
		 */

		if (message.length() < start + length) return null;
		// The length value covers the whole message from its first character, length field
		// included, since the body is cut from position 0. Example: start 0, length 4 and a field
		// of "0012" give a 12-character message, 8 of which follow the field.
		String lengthStr = message.substring(start, start + length);

		/*
		 *		Convert the length string to a number.
		 */

		int messageLength = 0;
		try {
			messageLength = Converter.stringToInteger(lengthStr);
		}
		catch (NumberFormatException ex) {
			badMessageLength(message, lengthStr);
			// Thrown rather than returning null: without a readable length the message boundary is
			// lost and later data cannot be framed.
			throw new FatalInputHandlingException();
		}
		// A length that is zero or ends before the length field cannot frame a message, so it is
		// handled like an unparsable one.
		if (messageLength <= 0 || messageLength < start + length) {
			badMessageLength(message, lengthStr);
			throw new FatalInputHandlingException();
		}

		/*
		 *		If the message isn't yet long enough to have the entire message
		 *		body, then return no message yet.
		 */

		if (message.length() < messageLength) return null;

		/*
		 *		Extract out the message body.
		 */

		String body = message.substring(0, messageLength);

		/*
		 *		Make the ParsedInput object to return.
		 */

		return new ParsedInput(body, messageLength);
	}

	/**
	 *		interface implementation: parseInput.
	 */

	public final ParsedInput parseInput(byte[] messageBytes, int inputStart, int inputLength) throws FatalInputHandlingException {

		/*
		 *		Get the length field from the message. If the message isn't
		 *		long enough yet to have the length field, then return no
		 *		message yet.
		 */

		if (inputLength < start + length) return null;
		// The field is read relative to inputStart and decoded with the default charset.
		String lengthStr = new String(messageBytes, inputStart + start, length);

		/*
		 *		Convert the length string to a number.
		 */

		int messageLength = 0;
		try {
			messageLength = Converter.stringToInteger(lengthStr);
		}
		catch (NumberFormatException ex) {
			badMessageLength(new String(messageBytes, inputStart, inputLength), lengthStr);
			throw new FatalInputHandlingException();
		}
		if (messageLength <= 0 || messageLength < start + length) {
			badMessageLength(new String(messageBytes, inputStart, inputLength), lengthStr);
			throw new FatalInputHandlingException();
		}

		/*
		 *		If the message isn't yet long enough to have the entire message
		 *		body, then return no message yet.
		 */

		if (inputLength < messageLength) return null;

		/*
		 *		Extract out the message body.
		 */

		byte[] body = new byte[messageLength];
		// Copied from inputStart; bytesParsed equals messageLength, so the caller drops exactly
		// this message.
		System.arraycopy(messageBytes, inputStart, body, 0, messageLength);

		/*
		 *		Make the ParsedInput object to return.
		 */

		return new ParsedInput(body, messageLength);
	}

	/**
	 *		Logs output regarding a bad message length value.
	 */

	private final void badMessageLength(String message, String lengthStr) {
		Log.error("!ECSSDK_MSGFMT_INPUT_BAD_OFFSET_LENGTH_1");
		Log.error("!ECSSDK_MSGFMT_INPUT_BAD_OFFSET_LENGTH_2", message);
		Log.error("!ECSSDK_MSGFMT_INPUT_BAD_OFFSET_LENGTH_3", lengthStr);
		Log.error("!ECSSDK_MSGFMT_INPUT_BAD_OFFSET_LENGTH_4");
	}


	/**
	 *		Static function to construct an InputHandler, initializing it
	 *		from the given config file, associated with the given section.
	 *		If an error occurs, a ConfigException is thrown.
	 */

	public static final InputHandler makeFromConfigFile(ConfigFile config, String configFileName, String destinationName) throws ConfigException {

		/*
		 *		Determine the start and length values.
		 */

		int start = config.getIntegerWithGlobalDefault(configFileName, destinationName, "!ECSSDK_CFGKEY_INPUT_OFFSET_START");
		int length = config.getIntegerWithGlobalDefault(configFileName, destinationName, "!ECSSDK_CFGKEY_INPUT_OFFSET_LENGTH");

		/*
		 *		All done; construct and return the new offset handler.
		 */

		InputHandler result = new OffsetInputHandler(start, length);
		return result;
	}

}
