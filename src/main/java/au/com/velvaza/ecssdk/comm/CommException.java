/*
 * Base serial-communication exception: each constructor hands its message, one or two string
 * arguments, an argument array, or a cause straight to EnhancedException, adding no state or
 * behaviour of its own.
 */
package au.com.velvaza.ecssdk.comm;

import au.com.velvaza.ecssdk.util.EnhancedException;

/**
 * Parent of classes representing serial communication exceptions.
 */

public class CommException extends EnhancedException
{

	public CommException()
	{
		super();
	}

	public CommException(String message)
	{
		super(message);
	}

	public CommException(String message, String arg1)
	{
		super(message, arg1);
	}

	public CommException(String message, String arg1, String arg2)
	{
		super(message, arg1, arg2);
	}

	public CommException(String message, String args[])
	{
		super(message, args);
	}

	public CommException(Throwable throwable)
	{
		super(throwable);
	}

}
