package au.com.velvaza.ecssdk.config;

/**
* Class of exceptions thrown when a particular item is required within
* a configuration file but is missing from it.
*/
public final class ConfigMissingItemException extends ConfigException
{
	/**
	* Creates the exception without a message.
	*/
	public ConfigMissingItemException()
	{
		super();
	}
	
	/**
	* Responsible for initialising the error message with the given message,
	* leaving the error arguments empty.
	*/
	public ConfigMissingItemException(String message)
	{
		super(message);
	}
	
	/**
	* Responsible for initialising the error message with the given message,
	* and appending a single error argument (the given string).
	*/
	public ConfigMissingItemException(String message, String arg1)
	{
		super(message, arg1);
	}
	
	/**
	* Responsible for initialising the error message with the given message,
	* and appending the error arguments.
	*/
	public ConfigMissingItemException(String message, String arg1, String arg2)
	{
		// ConfigFile passes a '!'-prefixed message key, then the keyword, then the section name,
		// so the message arguments arrive in that order.
		super(message, arg1, arg2);
	}
	
	/**
	* Responsible for initialising the error message with the given message,
	* and appending the error arguments.
	*/
	public ConfigMissingItemException(String message, String[] arguments)
	{
		super(message, arguments);
	}
	
	/**
	* Creates the exception from the given throwable.
	*/
	public ConfigMissingItemException(Throwable ex)
	{
		super(ex);
	}
}
