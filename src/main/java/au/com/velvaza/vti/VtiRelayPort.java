/*
 * Defines the listening TCP/IP port for relay connections, built from one configuration file
 * section by makeFromConfigFile. That method reads and checks the port number, builds the port
 * with a delimited (line-based) input handler, then applies the idle timeout, ping interval and
 * generic network settings. getNewConnection turns each accepted socket into a
 * VtiRelayPortConnection. That connection copies the idle timeout and ping interval once, in its
 * constructor, so the setters only affect connections made after they are called.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.config.ConfigException;
import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.input.DelimitedInputHandler;
import au.com.velvaza.ecssdk.input.InputHandler;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.socket.Connection;
import au.com.velvaza.ecssdk.socket.TcpIpPort;
import au.com.velvaza.ecssdk.util.Converter;

public final class VtiRelayPort
    extends TcpIpPort
    {
    /**
     * Idle limit in seconds, which each connection compares against the time of its last request;
     * zero or less means its connections never time out.
     */
    private int idleTimeout = 3600;
    /**
     * Seconds without activity after which a connection sends a ping request; zero or less turns
     * pinging off.
     */
    private int pingInterval = 60;
    
    //
    // VtiRelayPort (static method) -- create a VtiRelayPort from a ConfigFile
    //
    public static final VtiRelayPort 
        makeFromConfigFile(ConfigFile configFile, String sectionName)
        throws ConfigException
        {
        //
        // Get basic TCP/IP port parameters from configuration file: port number
        //
        int portNumber = configFile.getInteger(sectionName, "!VTI_CFGKEY_PORT");
        
        //
        // Validate port number
        //
        if (portNumber <= 0)
            Log.abort("!VTI_MSGFMT_INVALID_PORT_NUMBER", Resources.get("VTI_PORT_TYPE_RELAY"), Converter.integerToString(portNumber));
        
        //
        // Create a new VtiRelayPort object
        //
        DelimitedInputHandler inputHandler = new DelimitedInputHandler();
        // Connections start in line mode with this handler; a connection switches to an
        // unformatted handler only while it reads a response body, then restores a delimited one.
        VtiRelayPort relayPort = new VtiRelayPort(portNumber, inputHandler);
        
        //
        // Get remaining VtiRelayPort parameters from the configuration file
        //
        relayPort.setIdleTimeout(configFile.getInteger(sectionName, "!VTI_CFGKEY_IDLE_TIMEOUT", 3600));
        relayPort.setPingInterval(configFile.getInteger(sectionName, "!VTI_CFGKEY_PING_INTERVAL", 60));
        
        //
        // Set all generic TCP/IP parameters from the network section of the configuration file
        //
        relayPort.setFromConfigFile(configFile, "!VTI_CFGSECT_NETWORK", sectionName);
        
        //
        // All done!
        //
        return relayPort;
        }

    //
    // VtiRelayPort(int, InputHandler) constructor
    //
    public VtiRelayPort(int portNumber, InputHandler inputHandler)
        {
        super("!VTI_THREAD_NAME_RELAY_PORT", Converter.integerToString(portNumber), portNumber, inputHandler);
        }

    //
    // getIdleTimeout()
    //
    public final int getIdleTimeout()
        {
        return idleTimeout;
        }

    //
    // setIdleTimeout(int)
    //
    public final void setIdleTimeout(int seconds)
        {
        idleTimeout = seconds;
        }

    //
    // getPortTypeNameResourceId()
    //
    public final String getPortTypeNameResourceId()
        {
        return "VTI_PORT_TYPE_RELAY";
        }

    //
    // getPingInterval()
    //
    public final int getPingInterval()
        {
        return pingInterval;
        }

    //
    // setPingInterval(int)
    //
    public final void setPingInterval(int interval)
        {
        pingInterval = interval;
        }

    //
    // getNewConnection(Object)
    //
    public final Connection getNewConnection(Object connectionStateData)
        {
        return new VtiRelayPortConnection(this, connectionStateData);
        }
    }
