package au.com.velvaza.ecssdk.util;

import au.com.velvaza.ecssdk.resource.Resources;

/**
 * Exception whose messages may be resource keys resolved when requested.
 */
public class EnhancedException extends Exception
{
    /** Stored message resolved when requested by {@code getMessage}. */
    private String resolvedMessage;

    /** True after the message has been resolved, otherwise false. */
    private boolean messageResolved = false;

    /** Stored user message resolved when requested by {@code getUserMessage}. */
    private String resolvedUserMessage;

    /** True after the user message has been resolved, otherwise false. */
    private boolean userMessageResolved = false;

    /** Arguments associated with the exception message. */
    private String[] messageArgs;

    /** Arguments associated with the user message. */
    private String[] userMessageArgs = null;

    /** Exception that previously caught this exception. */
    private Throwable previousException;

    //--------------------------------------------------------------------------

    /**
     * Get the raw, unresolved message associated with this exception.
     *
     * @return the raw, unresolved message associated with this exception.
     */
    private String getRawMessage()
    {
        // Returns the key with its leading '!', so a wrapping exception can resolve it itself.
        return super.getMessage();
    }

    /**
     * Create an empty exception.
     */
    public EnhancedException()
    {
        messageArgs = null;
        previousException = null;
    }

    /**
     * Create an exception with the given message.
     *
     * @param messageKey exception message resource key.
     */
    public EnhancedException(String messageKey)
    {
        // The casts select the array-and-Throwable constructor; a bare null would match more than
        // one overload.
        this(messageKey, (String[])null, (Throwable)null);
    }

    /**
     * Create an exception with the given message.
     *
     * @param messageKey exception message resource key.
     * @param arg1 message argument 1.
     */
    public EnhancedException(String messageKey, String arg1)
    {
        this(messageKey, new String[] {arg1}, null);
    }

    /**
     * Create an exception with the given message.
     *
     * @param messageKey exception message resource key.
     * @param arg1 message argument 1.
     * @param arg2 message argument 2.
     */
    public EnhancedException(String messageKey, String arg1, String arg2)
    {
        this(messageKey, new String[] {arg1, arg2}, null);
    }

    /**
     * Create an exception with the given message.
     *
     * @param messageKey exception message resource key.
     * @param messageArgs exception message arguments.
     */
    public EnhancedException(String messageKey, String[] messageArgs)
    {
        this(messageKey, messageArgs, null);
    }

    /**
     * Create an exception with the given message.
     *
     * @param cause exception that caught this exception.
     */
    public EnhancedException(Throwable cause)
    {
        // The cause must not be null, because its message and class are read before anything else.
        // A plain cause contributes its message, or its class name when that message is null.
        this(cause instanceof EnhancedException
            ? ((EnhancedException)cause).getRawMessage()
            : (cause.getMessage() == null
            ? cause.getClass().getName() : cause.getMessage()),
            (cause instanceof EnhancedException
            ? ((EnhancedException)cause).messageArgs : null), cause);

        if (cause instanceof EnhancedException)
        {
            EnhancedException exception = (EnhancedException)cause;

            // The user message state is copied, so it survives wrapping. If it was already
            // resolved, it is not resolved again.
            resolvedUserMessage = exception.resolvedUserMessage;
            userMessageArgs = exception.userMessageArgs;
            userMessageResolved = exception.userMessageResolved;
        }
    }

    /**
     * Create an exception with the given message.
     *
     * @param messageKey exception message resource key.
     * @param cause exception that caught this exception.
     */
    public EnhancedException(String messageKey, Throwable cause)
    {
        this(messageKey, (String[])null, cause);
    }

    /**
     * Create an exception with the given message.
     *
     * @param messageKey exception message resource key.
     * @param arg1 message argument 1.
     * @param cause exception that caught this exception.
     */
    public EnhancedException(String messageKey, String arg1, Throwable cause)
    {
        this(messageKey, new String[] {arg1}, cause);
    }

    /**
     * Create an exception with the given message.
     *
     * @param messageKey exception message resource key.
     * @param arg1 message argument 1.
     * @param arg2 message argument 2.
     * @param cause exception that caught this exception.
     */
    public EnhancedException(String messageKey, String arg1, String arg2,
        Throwable cause)
    {
        this(messageKey, new String[] {arg1, arg2}, cause);
    }

    /**
     * Create an exception with the given message.
     *
     * @param messageKey exception message resource key.
     * @param messageArgs exception message arguments.
     * @param cause exception that caught this exception.
     */
    public EnhancedException(String messageKey, String[] messageArgs,
        Throwable cause)
    {
        super(messageKey);

        // The argument array is kept by reference, not copied.
        this.messageArgs = messageArgs;
        previousException = cause;
    }

    /**
     * Get the resolved message associated with this exception.
     *
     * @return the resolved message associated with this exception.
     */
    public String getMessage()
    {
        // The message is resolved once and cached. Later resource changes do not affect it.
        if (!messageResolved)
        {
            String message = super.getMessage();

            // A lone "!" is not a key and is returned as is, and a message without '!' is returned
            // unchanged.
            if (message != null && message.length() > 1
                && message.charAt(0) == '!')
            {
                message = Resources.get(message.substring(1), messageArgs);
            }

            resolvedMessage = message;
            messageResolved = true;
        }

        return resolvedMessage;
    }

    /**
     * Get the resolved user message associated with this exception.
     *
     * @return the user message associated with this exception.
     */
    public String getUserMessage()
    {
        if (!userMessageResolved)
        {
            // With no user message set, the resolved exception message is used. A user message
            // without '!' is returned as literal text.
            if (resolvedUserMessage == null)
            {
                resolvedUserMessage = getMessage();
            }
            else if (resolvedUserMessage.length() > 1
                && resolvedUserMessage.charAt(0) == '!')
            {
                resolvedUserMessage = Resources.get(
                    resolvedUserMessage.substring(1), userMessageArgs);
            }

            userMessageResolved = true;
        }

        return resolvedUserMessage;
    }

    /**
     * Set the user message to be the given message key.
     *
     * @param messageKey user message resource key.
     */
    public void setUserMessage(String messageKey)
    {
        setUserMessage(messageKey, (String[])null);
    }

    /**
     * Set the user message to be the given message key.
     *
     * @param messageKey user message resource key.
     * @param arg1 message argument 1.
     */
    public void setUserMessage(String messageKey, String arg1)
    {
        setUserMessage(messageKey, new String[] {arg1});
    }

    /**
     * Set the user message to be the given message key.
     *
     * @param messageKey user message resource key.
     * @param arg1 message argument 1.
     * @param arg2 message argument 2.
     */
    public void setUserMessage(String messageKey, String arg1, String arg2)
    {
        setUserMessage(messageKey, new String[] {arg1, arg2});
    }

    /**
     * Set the user message to be the given message key.
     *
     * @param messageKey user message resource key.
     * @param messageArgs message arguments.
     */
    public void setUserMessage(String messageKey, String[] messageArgs)
    {
        // Only the key is stored here. Clearing the flag makes the next getUserMessage resolve it
        // again, even if an earlier message was already resolved.
        resolvedUserMessage = messageKey;
        userMessageArgs = messageArgs;
        userMessageResolved = false;
    }

    /**
     * Get the exception that previously caught this exception.
     *
     * @return the exception that previously caught this exception.
     */
    public Throwable getPreviousException()
    {
        return previousException;
    }

    /**
     * Get the original exception.
     *
     * @return exception that originally caught this exception or <b>null</b> if
     * this is the original exception.
     */
    public Throwable getOriginalException()
    {
        Throwable current = this;
        Throwable previous;

        // Follows previousException only through EnhancedException links. It stops at the first
        // other Throwable or at a null link.
        while (current instanceof EnhancedException
            && (previous = ((EnhancedException)current).getPreviousException())
            != null)
        {
            current = previous;
        }

        // Returns null when this exception has no previous exception.
        return (current == this) ? null : current;
    }
}
