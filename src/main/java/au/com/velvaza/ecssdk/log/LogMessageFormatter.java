package au.com.velvaza.ecssdk.log;

import au.com.velvaza.ecssdk.resource.ResourceNotFoundException;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.thread.CallStack;
import au.com.velvaza.ecssdk.thread.CallStackEntry;
import au.com.velvaza.ecssdk.util.StringUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * <P>
 * Encapsulates the formatting logic for log messages.
 * </P>
 */
public final class LogMessageFormatter {
	/**
	 * Labels are resolved and padded on the first call only; later calls reuse the static results.
	 */
	private static boolean labelsLoaded = false;
	private static String infoLabel = "INFO";
	private static String warnLabel = "WARN";
	private static String errorLabel = "ERROR";
	private static String abortLabel = "ABORT";
	private static String traceLabel = "TRACE";
	private static String unknownLabel = "?????";

	/**
	 * <P>
	 * Returns a message formatted with a timestamp, using the current datetime,
	 * message severity indicator and message text. The date/time is formatted
	 * according to the format string provide.
	 * </P>.
	 * 
	 * @param dateTimeFormat
	 *            the format string describing the date/time format.
	 * @param msgSeverity
	 *            an integer representing the severity of the message, can be
	 *            SEV_ABORT, SEV_ERROR, SEV_WARN, SEV_INFO, SEV_TRACE, or else
	 *            ????? will be shown.
	 * @param message
	 *            the actual text of the message.
	 */
	public static final String formatMessage(
		String dateTimeFormat, int msgSeverity, String message) {
		return formatMessage(dateTimeFormat,
			Calendar.getInstance().getTime(), msgSeverity, message);
	}
	
	/**
	 * <P>
	 * Returns a message formatted with a timestamp, using the provided date
	 * and time, message severity indicator and message text. The date/time is
	 * formatted according to the format string provide.
	 * </P>.
	 * 
	 * @param dateTimeFormat
	 *            the format string describing the date/time format.
	 * @param datetime
	 * 			  the date/time to be used for the timestamp.
	 * @param msgSeverity
	 *            an integer representing the severity of the message, can be
	 *            SEV_ABORT, SEV_ERROR, SEV_WARN, SEV_INFO, SEV_TRACE, or else
	 *            ????? will be shown.
	 * @param message
	 *            the actual text of the message.
	 */
	public static final String formatMessage(
		String dateTimeFormat, Date datetime, int msgSeverity, String message) {
		// Lookups run in this order and stop at the first missing resource. Labels loaded before
		// it keep their resource values, and the rest keep the defaults above.
		synchronized (LogMessageFormatter.class) {
		if (labelsLoaded == false) {
			try {
				abortLabel = Resources.getWithExceptions(
					"ECSSDK_LABEL_LOGTYPE_ABORT");
				errorLabel = Resources.getWithExceptions(
					"ECSSDK_LABEL_LOGTYPE_ERROR");
				infoLabel = Resources.getWithExceptions(
					"ECSSDK_LABEL_LOGTYPE_INFO");
				traceLabel = Resources.getWithExceptions(
					"ECSSDK_LABEL_LOGTYPE_TRACE");
				warnLabel = Resources.getWithExceptions(
					"ECSSDK_LABEL_LOGTYPE_WARN");
				unknownLabel = Resources.getWithExceptions(
					"ECSSDK_LABEL_LOGTYPE_UNKNOWN");
			} catch (ResourceNotFoundException e1) {
				// Ignore - remaining labels keep their defaults.
			}
			// append a colon to each of the labels, then pad
			// to make all the same width.
			abortLabel = abortLabel + ":";
			errorLabel = errorLabel + ":";
			infoLabel = infoLabel + ":";
			traceLabel = traceLabel + ":";
			warnLabel = warnLabel + ":";
			unknownLabel = unknownLabel + ":";
			// All labels are padded to the longest one plus one. Example: if the longest with its
			// colon is 6 characters, every label becomes 7 wide.
			int labelLength = 0;
			int anotherLength = 0;
			labelLength = abortLabel.length();
			anotherLength = errorLabel.length();
			labelLength = Math.max(labelLength, anotherLength);
			anotherLength = infoLabel.length();
			labelLength = Math.max(labelLength, anotherLength);
			anotherLength = traceLabel.length();
			labelLength = Math.max(labelLength, anotherLength);
			anotherLength = warnLabel.length();
			labelLength = Math.max(labelLength, anotherLength);
			anotherLength = unknownLabel.length();
			labelLength = Math.max(labelLength, anotherLength);
			// increase length by one so that each label has at least one space
			// following it.
			labelLength++;
			abortLabel = StringUtil.stringPad(abortLabel, labelLength);
			errorLabel = StringUtil.stringPad(errorLabel, labelLength);
			infoLabel = StringUtil.stringPad(infoLabel, labelLength);
			traceLabel = StringUtil.stringPad(traceLabel, labelLength);
			warnLabel = StringUtil.stringPad(warnLabel, labelLength);
			unknownLabel = StringUtil.stringPad(unknownLabel, labelLength);
			// Set only after the colon and padding are applied; running this block a second time
			// would append another colon and widen every label.
			labelsLoaded = true;
		}
		}
		
		// Construct the log message text.
		StringBuffer buff = new StringBuffer();
		// A new SimpleDateFormat is made per call since that class is not thread-safe. An invalid
		// pattern throws IllegalArgumentException here.
		DateFormat sdf = new SimpleDateFormat(dateTimeFormat);
		sdf.setTimeZone(Calendar.getInstance().getTimeZone());
		buff.append(sdf.format(datetime));
		buff.append(" ");
		// Codes 0 to 4 map to abort, error, warn, info and trace; any other value gets the unknown
		// label.
		switch (msgSeverity) {
			case 0: // abort
				buff.append(abortLabel);
				break;
			case 1: // error
				buff.append(errorLabel);
				break;
			case 2: // warn
				buff.append(warnLabel);
				break;
			case 3: // info
				buff.append(infoLabel);
				break;
			case 4: // trace
				buff.append(traceLabel);
				break;
			default:
				buff.append(unknownLabel);
		}
		// Only trace messages name the caller, as in "[main:Foo.bar()] "; other severities show
		// just "[main] ".
		if (msgSeverity == 4) {
			CallStackEntry[] stack = CallStack.getCallStackEntries();
			// "???" remains when the stack is null or no frame qualifies.
			String className = "???";
			String methodName = "???";
			if (stack != null) {
				// iterate through the stack to find a class that
				// 1. is not in the package 'au.com.velvaza.ecssdk.log'
				// 2. is not assignable to
				//    'au.com.velvaza.ecssdk.log.LogHandler'
				// the first matching class/method when scanning up the stack
				// is the one that was _actually_ called.
				for (int i = 0; i < stack.length; i++) {
					String entryClassName = stack[i].getFullClassName();
					// The trailing dot matches this package and its subpackages, not packages that
					// merely share the prefix.
					if (entryClassName.startsWith(
						"au.com.velvaza.ecssdk.log.") == false) {
						try {
							// A frame whose class cannot be loaded here, or any other failure,
							// falls to the catch below, and the scan moves to the next frame.
							Class entryClass = Class.forName(entryClassName);
							Class logHandlerClass = Class.forName(
								"au.com.velvaza.ecssdk." 
								+ "log.LogHandler");
							boolean implementsLogHandler =
								logHandlerClass.isAssignableFrom(entryClass);
							if (implementsLogHandler == false) {
								className = stack[i].getClassName();
								methodName = stack[i].getMethodName();
								break;
							}
						} catch (ThreadDeath e) {
							throw e;
						} catch (Throwable e) {
							// ignore this class/entry
						}
					}
				}
			}
			buff.append("[");
			buff.append(Thread.currentThread().getName());
			buff.append(":");
			buff.append(className);
			buff.append(".");
			buff.append(methodName);
			buff.append("()] ");
		} else { 
			buff.append("[");
			buff.append(Thread.currentThread().getName());
			buff.append("] ");
		}
		buff.append(message);
		return buff.toString();
	}
}
