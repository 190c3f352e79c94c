package au.com.velvaza.ecssdk.log;

import java.io.PrintStream;

/**
 * <P>
 * Implementation of {@link LogHandler} that sends the message to an output
 * stream.
 * </P>
 */
public final class StreamLogHandler extends LogHandler {
    private PrintStream stream;
    private boolean withTimestamp;
    /**
     * Used only when withTimestamp is true.
     */
    private String dateTimeFormat = "dd/MM/yyyy HH:mm:ss";

	/**
	 * <P>
	 * Writes the message to a print stream, prepended with the date and
     * severity if timestamping is enabled.
	 * </P>
	 * @param code the code identifying the message
	 * @param severity one of {@link LogHandler#SEV_ABORT},
	 *  {@link LogHandler#SEV_ERROR}, {@link LogHandler#SEV_WARN},
	 *  {@link LogHandler#SEV_INFO} or {@link LogHandler#SEV_TRACE},
	 *  describing the severity of the message
	 * @param traceLevel the trace level for {@link LogHandler#SEV_TRACE} 
	 *   messages, or 0 for all other messages
	 * @param msgText the text of the message already formatted
	 * @param throwable any exception associated with the message
	 * @param varargs further objects for use by the cause code
	 */
	public final void handleLogMessage(int code, int severity, int traceLevel,
			String msgText, Throwable throwable, Object[] varargs) {
        // Without timestamping the text is written unchanged and severity is ignored.
        String outputText = msgText;
        if (withTimestamp) {
            // This overload stamps with the time of formatting. Trace severity also adds the
            // calling class and method.
            outputText =
                LogMessageFormatter.formatMessage(dateTimeFormat,
                    severity, msgText);
        }
    	// Every severity is written, with no filtering here. A stack trace follows on the same
    	// stream.
    	stream.println(outputText);
        if (throwable != null) {
        	throwable.printStackTrace(stream);
        }
	}
    
    /**
     * Creates a new handler.
     * 
     * @param stream the stream to use, e.g. System.out or System.err, or a 
     *               {@link PrintStream} to a file
     * @param withTimestamp true if each log message is to be timestamped
     */
    public StreamLogHandler(PrintStream stream, boolean withTimestamp) {
        this.stream = stream;
        this.withTimestamp = withTimestamp;
    }
    
    /**
     * Returns the format to be used for the date/time tag, if it is enabled.
     * 
     * @return the format to be used for the date/time tag
     */
    public final String getDateTimeFormat() {
        return dateTimeFormat;
    }

    /**
     * Sets the format to be used for the date/time tag, if it is enabled.
     * 
     * @param dateTimeFormat the format to be used for the date/time tag
     */
    public final void setDateTimeFormat(String dateTimeFormat) {
        this.dateTimeFormat = dateTimeFormat;
    }
}
