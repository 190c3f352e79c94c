package au.com.velvaza.vti;

/**
  * Configuration item accessed by user exit has syntax problem.
  */
public class VtiExitConfigSyntaxException extends VtiExitException
{
	/**
	  * Constructor.
	  */
	public VtiExitConfigSyntaxException()
	{
	}

	/**
	  * Constructor.
	  * 
	  * @param message  error message
	  */
	public VtiExitConfigSyntaxException(String message)
	{
		// This form carries a message only, with no cause.
		super(message);
	}

	/**
	  * Constructor.
	  * 
	  * @param throwable  throwable object
	  */
	public VtiExitConfigSyntaxException(Throwable throwable)
	{
		// VtiExit's getConfig methods wrap ConfigSyntaxException this way, which keeps it as the
		// cause.
		super(throwable);
	}
}
