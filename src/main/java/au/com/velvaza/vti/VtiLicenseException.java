/*
 * A checked exception carrying a message and, optionally, string arguments for it. The
 * one-argument and two-argument forms wrap their arguments in a new array. The array form keeps
 * the caller's array itself, and getMessageArgs returns that same array, or null when no arguments
 * were given.
 */
package au.com.velvaza.vti;

public final class VtiLicenseException
extends
	Exception
{
    private String[] messageArgs;
	
	public VtiLicenseException()
	{
		messageArgs = null;
	}
	
	public VtiLicenseException(String message)
	{
		super(message);
		messageArgs = null;
	}

    public VtiLicenseException(String message, String messageArg1)
    {
        super(message);
        messageArgs = new String[]{ messageArg1 };
    }

    public VtiLicenseException(
        String message,
        String messageArg1,
        String messageArg2)
    {
        super(message);
        messageArgs = new String[]{ messageArg1, messageArg2 };
    }

    public VtiLicenseException(
        String message,
        String[] messageArgs)
    {
        super(message);
        this.messageArgs = messageArgs;
    }
    
    public final String[] getMessageArgs()
    {
        return messageArgs;
    }
}
