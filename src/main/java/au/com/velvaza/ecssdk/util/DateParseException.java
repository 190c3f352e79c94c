package au.com.velvaza.ecssdk.util;

/**
 * Thrown when parsing of a date or time fails.
 */
public final class DateParseException extends EnhancedException
{
    /**
     * Create an empty exception.
     */
    public DateParseException()
    {
        super();
    }

    /**
     * Create an exception with the given message.
     *
     * @param message exception message.
     */
    public DateParseException(String message)
    {
        // A message starting with '!' is treated as a resource key when the message is first read.
        super(message);
    }

    /**
     * Create an exception with the given message.
     *
     * @param messageKey exception message resource key.
     * @param arg1 message argument 1.
     */
    public DateParseException(String messageKey, String arg1)
    {
        super(messageKey, arg1);
    }

    /**
     * Create an exception with the given message.
     *
     * @param messageKey exception message resource key.
     * @param arg1 message argument 1.
     * @param arg2 message argument 2.
     */
    public DateParseException(String messageKey, String arg1, String arg2)
    {
        super(messageKey, arg1, arg2);
    }

    /**
     * Create an exception with the given message.
     *
     * @param messageKey exception message resource key.
     * @param messageArgs message arguments.
     */
    public DateParseException(String messageKey, String[] messageArgs)
    {
        super(messageKey, messageArgs);
    }

    /**
     * Create an exception with the given message.
     *
     * @param cause exception cause.
     */
    public DateParseException(Throwable cause)
    {
        // For an EnhancedException cause, the raw key and arguments are carried over, so this
        // message resolves the same way.
        super(cause);
    }
}
