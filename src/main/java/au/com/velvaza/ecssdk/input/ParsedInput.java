package au.com.velvaza.ecssdk.input;

/**
 *		An object representing an inbound message that was parsed from the
 *		input buffer. This object will hold a string or byte[] that
 *		represents the message. It will also remember the raw bytes parsed.
 *		These two elements are necessary because this message might have
 *		results that cause it be thrown away if there is an error during
 *		message filtering, but yet during this case the region to throw away
 *		will not be between a quick return and the end of the input buffer
 *		(where the message could have been "summarily" thrown away with no
 *		side-effect)... since the entire buffer may be purchased for one
 *		message only then only a fraction used, other portions unusued could
 *		have been exchanged when a new message was received. Thus the bytes
 *		need to be known so they can be scoured from the buffer.
 */

public final class ParsedInput {

	private String string;

	/**
	 *		Return a string representing the message.
	 */

	public final String getInputString() {
		// Decoded lazily with the default charset and cached; each constructor leaves exactly one
		// of string and bytes set.
		if (string == null) string = new String(bytes);
		return string;
	}


	/**
	 *		Build a new ParsedInput that represents a parsed String message
	 *		as well as the number of raw bytes parsed from the input.
	 */

	public ParsedInput(String message, int bytesParsed) {
		this.string = message;
		bytes = null;
		this.bytesParsed = bytesParsed;
	}

	private byte[] bytes;

	/**
	 *		Build a new ParsedInput that represents a parsed byte[] message
	 *		as well as the number of raw bytes parsed from the input.
	 */

	public ParsedInput(byte[] message, int bytesParsed) {
		string = null;
		bytes = message;
		this.bytesParsed = bytesParsed;
	}


	/**
	 *		Return the number of bytes parsed
	 */

	private int bytesParsed;

	/**
	 * How much of the input buffer this message used, which can differ from the length of the
	 * message itself, as when a delimiter is stripped.
	 */
	public final int getBytesParsed() { return bytesParsed; }


	/**
	 *		Return the message as a byte[]
	 */

	public final byte[] getInputBytes() {
		// Encoded lazily and cached; the stored array itself is returned, so changes the caller
		// makes show in later calls.
		if (bytes == null) bytes = string.getBytes();
		return bytes;
	}

}
