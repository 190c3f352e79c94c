package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.config.ConfigException;
import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.input.InputHandler;
import au.com.velvaza.ecssdk.input.UnformattedInputHandler;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.socket.Connection;
import au.com.velvaza.ecssdk.socket.TcpIpPort;
import au.com.velvaza.ecssdk.util.Converter;

/**
 * The VTI Command port listens for connections on a specified
 * TCP/IP port and executes the commands it receives.
 */

public final class VtiCommandPort extends TcpIpPort
{

	/**
	 * Required by VtiCommandPort to properly create itself from
	 * the entry in the specified section of the config file
	 * provided.
	 * 
	 * @param cfgFile The config file from which to create the port
	 * @param section The section within the config file to get the settings
	 */
    
	public static final VtiCommandPort makeFromConfigFile(ConfigFile cfgFile, String section)
		throws ConfigException
	{
		int portNumber = cfgFile.getInteger(section, "!VTI_CFGKEY_PORT");

		//Did they specify one in the config?
		if (portNumber <= 0)
		{
			Log.abort("!VTI_MSGFMT_INVALID_PORT_NUMBER",
					  Resources.get("VTI_PORT_TYPE_COMMAND"),
					  Converter.integerToString(portNumber));
		}

		VtiCommandPort newPort = new VtiCommandPort(portNumber,
													new UnformattedInputHandler());

		//Command port connections are always telnet aware
		newPort.setTelnetAware(true);
		
		//Get common settings
		newPort.setFromConfigFile(cfgFile, "!VTI_CFGSECT_NETWORK", section);

		return newPort;
	}

	/**
	 * Creates a new command port with the specified port number and
	 * an input handler to handle incoming data for this port.
	 * 
	 * @param portNumber The TCP/IP port number to listen on.
	 * @param inputHandler The input handler which will handle incoming data
	 */

	public VtiCommandPort(int portNumber, InputHandler inputHandler)
	{
		super("!VTI_THREAD_NAME_COMMAND_PORT", Converter.integerToString(portNumber),
			  portNumber, inputHandler);
	}

	/**
	 * Gets the resource ID of the resource which holds the name of this port type.
	 */
    
	public final String getPortTypeNameResourceId()
	{
		return "VTI_PORT_TYPE_COMMAND";
	}

	/**
	 * Gets a new connection for this command port.
	 */
    
	public final Connection getNewConnection(Object thread)
    {
    	return new VtiCommandPortConnection(this, thread);
    }
	
}//end of VtiCommandPort
