package au.com.velvaza.ecssdk.log;

/**
 * <P>
 * Implementation of {@link LogHandler} that swallows all log messages.
 * </P>
 */
public final class NullLogHandler extends LogHandler {

	/**
	 * <P>
	 * Ignores the message.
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
	}
}
