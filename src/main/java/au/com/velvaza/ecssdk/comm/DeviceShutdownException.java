/*
 * Final CommException subtype; its no-argument, message and cause constructors each delegate
 * directly to CommException.
 */
package au.com.velvaza.ecssdk.comm;

public final class DeviceShutdownException extends CommException
{

	public DeviceShutdownException()
	{
		super();
	}

	public DeviceShutdownException(String message)
	{
		super(message);
	}

	public DeviceShutdownException(Throwable throwable)
	{
		super(throwable);
	}

}
