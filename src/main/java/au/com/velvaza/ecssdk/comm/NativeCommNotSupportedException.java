package au.com.velvaza.ecssdk.comm;

/**
 * Class representing a communication failure caused by native serial
 * communication not being supported.
 */

public final class NativeCommNotSupportedException extends CommException
{

	/**
	 * Only no-argument and message constructors exist, so no cause can be attached.
	 */
	public NativeCommNotSupportedException()
	{
		super();
	}

	public NativeCommNotSupportedException(String message)
	{
		super(message);
	}

}
