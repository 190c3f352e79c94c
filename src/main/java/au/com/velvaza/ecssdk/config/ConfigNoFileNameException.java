package au.com.velvaza.ecssdk.config;

/**
* Thrown by the {@link ConfigFile#write()} method if there is no file name 
* specified.
*/
public class ConfigNoFileNameException extends ConfigException 
{
	/**
	 * Also thrown by read() when no file name is bound.
	 */
	public ConfigNoFileNameException()
	{
		super();
	}
	
	public ConfigNoFileNameException(String message)
	{
		super(message);
	}
}
