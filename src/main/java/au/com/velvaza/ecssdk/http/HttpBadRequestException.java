package au.com.velvaza.ecssdk.http;

import au.com.velvaza.ecssdk.util.EnhancedException;

public final class HttpBadRequestException extends EnhancedException
{

    public HttpBadRequestException()
    {
    }

    public HttpBadRequestException(String s)
    {
        super(s);
    }

    public HttpBadRequestException(String s, String s1)
    {
        super(s, s1);
    }

    public HttpBadRequestException(String s, String s1, String s2)
    {
        super(s, s1, s2);
    }

    public HttpBadRequestException(String s, String as[])
    {
        super(s, as);
    }

    public HttpBadRequestException(Throwable throwable)
    {
        super(throwable);
    }
}
