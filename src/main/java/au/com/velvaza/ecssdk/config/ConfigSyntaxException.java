package au.com.velvaza.ecssdk.config;

/**
* Class of exceptions thrown when the syntax of a configuration file
* is not as required.
*/
public final class ConfigSyntaxException extends ConfigException
{
	/**
	* Creates the exception without a message.
	*/
	public ConfigSyntaxException()
	{
		super();
	}
	
	/**
	* Responsible for initialising the error message with the given message,
	* leaving the error arguments empty.
	*/
	public ConfigSyntaxException(String message)
	{
		super(message);
	}
	
	/**
	* Responsible for initialising the error message with the given message,
	* and appending a single error argument (the given string).
	*/
	public ConfigSyntaxException(String message, String arg1)
	{
		// ConfigFile passes the 1-based line number as the single argument.
		super(message, arg1);
	}
	
	/**
	* Responsible for initialising the error message with the given message,
	* and appending the error arguments.
	*/
	public ConfigSyntaxException(String message, String arg1, String arg2)
	{
		// ConfigFile passes either a line number and a name, or a keyword and a section name,
		// depending on the message key.
		super(message, arg1, arg2);
	}
	
	/**
	* Responsible for initialising the error message with the given message,
	* and appending the error arguments.
	*/
	public ConfigSyntaxException(String message, String[] arguments)
	{
		super(message, arguments);
	}
	
	/**
	* Creates the exception from the given throwable.
	*/
	public ConfigSyntaxException(Throwable ex)
	{
		super(ex);
	}
}
