/*
 * Signals a malformed HTTP request; each constructor hands its message key, arguments or cause
 * straight to the superclass, and HttpHandler.parseInput catches it to answer with status 400 and
 * close the connection.
 */
package au.com.velvaza.ecssdk.http;

import au.com.velvaza.ecssdk.util.EnhancedException;

public final class HttpBadRequestException extends EnhancedException
{

    public HttpBadRequestException()
    {
    }

    public HttpBadRequestException(String messageKey)
    {
        super(messageKey);
    }

    public HttpBadRequestException(String messageKey, String arg1)
    {
        super(messageKey, arg1);
    }

    public HttpBadRequestException(String messageKey, String arg1, String arg2)
    {
        super(messageKey, arg1, arg2);
    }

    public HttpBadRequestException(String messageKey, String messageArgs[])
    {
        super(messageKey, messageArgs);
    }

    public HttpBadRequestException(Throwable cause)
    {
        super(cause);
    }
}
