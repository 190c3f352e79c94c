/*
 * Signals one specific kind of dialup failure as a final subtype of DialupException, so callers
 * can catch it separately from other dialup failures; it carries at most a message.
 */
package au.com.velvaza.ecssdk.dialup;

public final class DialupNotSupportedException extends DialupException
{
	/********************************************************
	 * Construct an instance of <DialupNotSupportedException>.
	 *******************************************************/
	public DialupNotSupportedException()
	{
	}

	/********************************************************
	 * Construct an instance of <DialupNotSupportedException>.
	 *******************************************************/		
	public DialupNotSupportedException(String message)
	{
		super(message);
	}
}
