package au.com.velvaza.ecssdk.input;

import au.com.velvaza.ecssdk.config.ConfigException;
import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.encode.BackslashEscapeEncoder;
import au.com.velvaza.ecssdk.util.StringTokenizer;
import au.com.velvaza.ecssdk.util.StringUtil;

/**
 *		Input handler for delimited input. The <code>parseInput</code> routines
 *		break input into messages terminated by one of a set of delimiters. The
 *		set of delimiters should be passed to the constructor when the
 *		input handler is made. Possible delimiters include \r\n, and \n.
 */

public final class DelimitedInputHandler extends InputHandler {

	/**
	 *		Default set of delimiters.
	 */
	
	public static final String[] DEFAULT_DELIMITERS = {"\n"};

	/**
	 *		Default set of bytes to ignore (on top of the delimiters).
	 */
	
	public static final String[] DEFAULT_IGNORED = {"\r"};

	/**
	 *		Helper function to convert a set of strings to a set of byte
	 *		arrays.
	 */

	private static final byte[][] deriveBytesFromStrings(String[] strings) {
		// Each string is encoded with the platform default charset, so the byte form of a
		// non-ASCII delimiter depends on the platform running this.
		byte[][] result = new byte[strings.length][];
		for (int i = 0; i <result.length; i++) result[i] = strings[i].getBytes();
		return result;
	}

	/**
	 *		Storage of delimiters.
	 */

	private String[] delimiters;
	
	/**
	 * Kept parallel to delimiters: index i in either array describes the same delimiter, and the
	 * two parseInput forms rely on that.
	 */
	private byte[][] delimiterBytes;
	
	/**
	 *		Storage of bytes to ignore.
	 */

	private String[] ignored;
	
	/**
	 * Parallel to ignored in the same way as delimiterBytes is to delimiters.
	 */
	private byte[][] ignoredBytes;

	/**
	 *		Storage of strip delimiter flag.
	 */

	private boolean stripDelimiter;

	/**
	 *		Constructs a new handler with default delimiters and ignore set.
	 */

	public DelimitedInputHandler() {
		// The defaults end a message at "\n" and drop "\r", so "\n" and "\r\n" line endings give
		// the same message text.
		this(DEFAULT_DELIMITERS, DEFAULT_IGNORED, true);
	}


	/**
	 *		Constructs a new DelimitedInputHandler that parses using the
	 *		given delimiters and ignore sets. If stripDelimiter is true, the
	 *		delimiter that marked the end of the message will be removed from
	 *		the string before it is returned.
	 */

	public DelimitedInputHandler(String[] delimiters, String[] ignored, boolean stripDelimiter) {
		this.delimiters = delimiters;
		this.ignored = ignored;
		this.delimiterBytes = deriveBytesFromStrings(this.delimiters);
		this.ignoredBytes = deriveBytesFromStrings(this.ignored);
		this.stripDelimiter = stripDelimiter;
	}


	/**
	 *		Constructs a new DelimitedInputHandler that parses using the
	 *		given delimiters and ignore sets. If stripDelimiter is true, the
	 *		delimiter that marked the end of the message will be removed from
	 *		the string before it is returned.
	 */

	public DelimitedInputHandler(byte[][] delimiterBytes, byte[][] ignoredBytes, boolean stripDelimiter) {
		this.delimiterBytes = delimiterBytes;
		this.ignoredBytes = ignoredBytes;
		// Strings are decoded from the bytes with the default charset; the String form of
		// parseInput searches these.
		this.delimiters = deriveStringsFromBytes(this.delimiterBytes);
		this.ignored = deriveStringsFromBytes(this.ignoredBytes);
		this.stripDelimiter = stripDelimiter;
	}


	/**
	 *		interface implementation: parseInput.
	 */

	public final ParsedInput parseInput(String input) throws FatalInputHandlingException {
		String delimiterFound = null;
		int delimiterPos = -1;

		/*
		 *		Search for each of the delimiters.
		 */

		for (int i = 0; i < delimiterBytes.length; i++) {
			int pos = input.indexOf(delimiters[i]);
			if (pos < 0) continue;
			// The earliest match across all delimiters wins; only a strictly smaller position
			// replaces the current one, so on a tie the delimiter listed first is kept.
			if (delimiterFound == null || pos < delimiterPos) {
				delimiterPos = pos;
				delimiterFound = delimiters[i];
			}
		}

		/*
		 *		If none of the delimiters were found, return no message.
		 */

		if (delimiterPos < 0) return null;

		/*
		 *		Extract the message body.
		 */

		String result = input.substring(0, delimiterPos);
		int bytesParsed = delimiterPos + delimiterFound.length();
		if (!stripDelimiter) {
			result = result + delimiterFound;
		}

		/*
		 *		Remove ignored bytes.
		 */

		for (int i = 0; i < ignoredBytes.length; i++)
			result = StringUtil.stringReplace(result, ignored[i], "");

		/*
		 *		All done.
		 */

		return new ParsedInput(result, bytesParsed);
	}


	/**
	 *		interface implementation: parseInput.
	 */

	public final ParsedInput parseInput(byte[] input, int inputStart, int inputLength) throws FatalInputHandlingException {
		int delimiterPos = -1;
		int delimiterFoundAtIndex = -1;

		/*
		 *		First search for each of the delimiters to determine the first
		 *		one that could be a terminator.
		 */

		for (int i = 0; i < delimiterBytes.length; i++) {
			int pos = -1;

			// A single-byte delimiter takes a plain scan; the general loop below would find the
			// same position.
			if (delimiterBytes[i].length == 1) {

				/*
				 *		Search for single-byte delimiters.
				 */

				byte searchFor = delimiterBytes[i][0];
				for (int j = inputStart; j < inputStart + inputLength; j++)
					if (input[j] == searchFor) {
						pos = j;
						break;
					}
			}
			else {

				/*
				 *		Search for multi-byte delimiters.
				 */

				int searchEnd = (inputStart + inputLength) - delimiterBytes[i].length;
				// searchEnd is the last start at which the whole delimiter still fits, which keeps
				// input[j + k] inside the window. Example: inputStart 0, inputLength 10 and a
				// 2-byte delimiter give searchEnd 8, so the last pair tried is 8 and 9.
				for (int j = inputStart; j <= searchEnd; j++) {
					if (input[j] != delimiterBytes[i][0]) continue;
					boolean found = true;
					for (int k = 1; k < delimiterBytes[i].length; k++)
						if (input[j + k] != delimiterBytes[i][k]) {
							found = false;
							break;
						}
					if (found) {
						pos = j;
						break;
					}
				}
			}

			/*
			 *		See if we found 1 that ends sooner than the one we found
			 *		before. That is, see if the new pos is before the current
			 *		delimiterPos, where not having started counts as after any
			 *		found pos.
			 */

			if (pos >= 0 && (delimiterPos < 0 || delimiterPos > pos)) {
				// Same tie rule as the String form: the delimiter listed first keeps priority.
				delimiterPos = pos;
				delimiterFoundAtIndex = i;
			}
		}

		/*
		 *		If none of the delimiters were found, return no message.
		 */

		if (delimiterPos < 0) return null;

		/*
		 *		Extract the message, skipping ignored byte sequences.
		 */

		int delimiterLength = delimiterBytes[delimiterFoundAtIndex].length;
		// Relative to inputStart and always including the delimiter, even when it is stripped from
		// the message. Example: inputStart 4 and a 2-byte delimiter at 9 give 9 + 2 - 4 = 7.
		int bytesParsed = delimiterPos + delimiterLength - inputStart;
		// Sized for the case where nothing is ignored; messageLength records how much is actually
		// filled.
		byte[] result = new byte[delimiterPos - inputStart];
		int messageLength = 0;
		int i = inputStart;
		while (i < delimiterPos) {
			boolean ignore = false;
			for (int j = 0; j < ignoredBytes.length; j++)
				if (input[i] == ignoredBytes[j][0]) {
					ignore = true;
					for (int k = 0; k < ignoredBytes[j].length; k++)
						if (input[i + k] != ignoredBytes[j][k]) {
							ignore = false;
							break;
						}
					if (ignore) {
						// A matched ignored sequence is skipped whole, and only the first matching
						// entry in the ignored list applies.
						i += ignoredBytes[j].length;
						break;
					}
				}
			// A byte that starts no ignored sequence is copied on its own.
			if (!ignore) result[messageLength++] = input[i++];
		}

		/*
		 *		Trim the message, appending the terminator if it is kept.
		 */

		byte[] message;
		if (stripDelimiter) {
			message = new byte[messageLength];
			System.arraycopy(result, 0, message, 0, messageLength);
		}
		else {
			message = new byte[messageLength + delimiterLength];
			System.arraycopy(result, 0, message, 0, messageLength);
			System.arraycopy(delimiterBytes[delimiterFoundAtIndex], 0, message, messageLength, delimiterLength);
		}

		/*
		 *		Make the ParsedInput object to return.
		 */

		ParsedInput retval = new ParsedInput(message, bytesParsed);
		return retval;
	}


	/**
	 *		Helper function to convert a set of byte arrays to a set of
	 *		strings.
	 */

	private static final String[] deriveStringsFromBytes(byte[][] bytes) {
		String[] result = new String[bytes.length];
		for (int i = 0; i < result.length; i++) result[i] = new String(bytes[i]);
		return result;
	}


	/**
	 *		Static function to construct an InputHandler, initializing it
	 *		from the given config file, associated with the given section.
	 *		If an error occurs, a ConfigException is thrown.
	 */

	public static final InputHandler makeFromConfigFile(ConfigFile config, String configFileName, String destinationName) throws ConfigException {

		/*
		 *		First determine the delimiters to use.
		 */

		byte[][] delimiters;
		String delimiterString = config.getStringWithGlobalDefault(configFileName, destinationName, "!ECSSDK_CFGKEY_INPUT_DELIMITERS", null);
		// An absent or empty key falls back to the default delimiters.
		if (delimiterString == null || delimiterString.equals("")) delimiters = deriveBytesFromStrings(DEFAULT_DELIMITERS);
		else {
			StringTokenizer tok = new StringTokenizer(delimiterString, ",");
			delimiters = new byte[tok.countTokens()][];
			// Each comma-separated token is backslash-decoded, so delimiters are written in
			// escaped form in the config.
			for (int i = 0; i < delimiters.length; i++) delimiters[i] = BackslashEscapeEncoder.staticDecode(tok.nextToken());
		}

		/*
		 *		Now determine the set of bytes to ignore. If a key is present
		 *		explicitly requesting a set to ignore, then that set should
		 *		be used verbatim. If there is no key for the ignore set, then
		 *		if the delimiter key is present the ignore set should be
		 *		empty; if no delimiter key is present use the default ignore
		 *		set.
		 */

		byte[][] ignored;
		String ignoredBytes = config.getStringWithGlobalDefault(configFileName, destinationName, "!ECSSDK_CFGKEY_INPUT_IGNORED", null);
		if (ignoredBytes != null && !ignoredBytes.equals("")) {
			StringTokenizer tok = new StringTokenizer(ignoredBytes, ",");
			ignored = new byte[tok.countTokens()][];
			for (int i = 0; i < ignored.length; i++) ignored[i] = BackslashEscapeEncoder.staticDecode(tok.nextToken());
		}
		else if (delimiterString == null || delimiterString.equals("")) ignored = deriveBytesFromStrings(DEFAULT_IGNORED);
		else ignored = new byte[0][];

		/*
		 *		Determine whether to strip the terminator.
		 */

		boolean stripDelimiter = config.getBooleanWithGlobalDefault(configFileName, destinationName, "!ECSSDK_CFGKEY_INPUT_STRIP_DELIM", true);

		/*
		 *		All done; construct and return the new delimited-input handler.
		 */

		InputHandler result = new DelimitedInputHandler(delimiters, ignored, stripDelimiter);
		return result;
	}
}
