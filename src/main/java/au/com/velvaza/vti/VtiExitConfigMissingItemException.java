package au.com.velvaza.vti;

/**
  * Configuration item accessed by user exit is missing but without default.
  */
public class VtiExitConfigMissingItemException extends VtiExitException
{
	/**
	  * Constructor.
	  */
	public VtiExitConfigMissingItemException()
	{
	}

	/**
	  * Constructor.
	  * 
	  * @param message  error message
	  */
	public VtiExitConfigMissingItemException(String message)
	{
		// This form carries a message only, with no cause.
		super(message);
	}

	/**
	  * Constructor.
	  * 
	  * @param throwable  throwable object
	  */
	public VtiExitConfigMissingItemException(Throwable throwable)
	{
		// VtiExit's getConfig methods use this form to keep the underlying config exception as the
		// cause.
		super(throwable);
	}
}
