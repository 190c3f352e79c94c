package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.config.ConfigException;
import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.config.ConfigMissingItemException;
import au.com.velvaza.ecssdk.input.DelimitedInputHandler;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.socket.Connection;
import au.com.velvaza.ecssdk.util.Converter;

/** An application port that talks to an HTTP browser via a socket. 

    Each new connection gets its own HTTP application handler, which
    is told whether to use HTML compression and enhanced widgets.
    The application port may be told which application, version
    and device number to use by default, and whether its clients
    may request an application themselves.                            */

public final class VtiHttpApplicationPort extends VtiApplicationPort
{
    /** Whether or not to display certain input fields and output
        fields in an enhanced manner.                                 */

    private boolean useEnhancedWidgetsFlag = true;

    /** Whether or not to use HTML compression.                       */

    private boolean useHtmlCompressionFlag = true;

    /** Makes a new port from the configuration file and by choosing
        the section whose name is supplied.

        @param c The config file object to use
        @param section The section to select within the file
        @return A new application port constructed as required        */

    public static final VtiHttpApplicationPort makeFromConfigFile(ConfigFile c,
            String section) throws ConfigException
    {
        // The port number must be positive. Zero or a negative value aborts through Log.abort,
        // which reports the HTTP application port type and the bad number.
        int port = c.getInteger(section, "!VTI_CFGKEY_PORT");

        if(0 >= port)
        {
            Log.abort("!VTI_MSGFMT_INVALID_PORT_NUMBER", 
                Resources.get("VTI_PORT_TYPE_HTTP_APPLICATION"), 
                Converter.integerToString(port));
        }

        String iname;

        /* Fall back to the older key name if the host key is absent.  */

        try
        {
            // The host interface key is tried first and the older SAP interface key second.
            iname = c.getString(section, "!VTI_CFGKEY_HOST_INTERFACE");
        }
        catch(ConfigMissingItemException e)
        {
            // If the older key is also absent, the first exception is rethrown, so the reported
            // missing item is the host interface key, not the older one.
            try
            {
                iname = c.getString(section, "!VTI_CFGKEY_SAP_INTERFACE");
            }
            catch(ConfigMissingItemException e2)
            {
                throw e;
            }
        }
        // An unknown interface name yields null here and aborts below.
        VtiHostClientInterface i = VtiHostInterface.getClientInterface(iname);
        
        if(null == i)
        {
            Log.abort("!VTI_MSGFMT_INVALID_HOST_INTERFACE", iname);
        }

        // The port is created first, and the settings that follow are applied to it before it is
        // returned.
        VtiHttpApplicationPort np = new VtiHttpApplicationPort(port, i);

        /* Get data from this section.                                 */

        int appno = c.getIntegerWithGlobalDefault("!VTI_CFGSECT_GENERAL",
            section, "!VTI_CFGKEY_APPLICATION", 0);
        // Each number is read from this section and falls back to the general section. If neither
        // has it, the value is 0.
        int verno = c.getIntegerWithGlobalDefault("!VTI_CFGSECT_GENERAL",
            section, "!VTI_CFGKEY_VERSION", 0);
        int devno = c.getIntegerWithGlobalDefault("!VTI_CFGSECT_GENERAL",
            section, "!VTI_CFGKEY_DEVICE", 0);
        // The boolean settings default to true when neither section gives them.
        boolean canreq = c.getBooleanWithGlobalDefault(
            "!VTI_CFGSECT_GENERAL", section, 
            "!VTI_CFGKEY_CLIENT_CAN_REQUEST_APPLICATION", true);
        boolean usehtmlcompress = c.getBooleanWithGlobalDefault(
            "!VTI_CFGSECT_GENERAL", section, 
            "!VTI_CFGKEY_USE_HTML_COMPRESSION", true);
        boolean useenhwidgets = c.getBooleanWithGlobalDefault(
            "!VTI_CFGSECT_GENERAL", section, 
            "!VTI_CFGKEY_USE_ENHANCED_WIDGETS", true);

        np.setDefaultApplicationNumber(appno);
        np.setDefaultVersionNumber(verno);
        np.setDefaultDeviceNumber(devno);
        np.setClientCanRequestAppFlag(canreq);
        // HTTP ports are never telnet aware, whatever the configuration holds.
        np.setTelnetAware(false);
        // Both flags are copied into each handler when its connection is made. Changing them later
        // affects only connections made after the change.
        np.setUseHtmlCompressionFlag(usehtmlcompress);
        np.setUseEnhancedWidgetsFlag(useenhwidgets);

        /* Read connection settings.                                   */

        np.setFromConfigFile(c, "!VTI_CFGSECT_NETWORK", section);

        /* Return the new port.                                        */

        return(np);
    }

    /** Accepts instructions on whether or not to make some
        input fields and output fields appear in an enhanced
        manner.

        @param flag Whether to use enhanced widgets                   */

    public final void setUseEnhancedWidgetsFlag(boolean flag)
    {
        useEnhancedWidgetsFlag = flag;
        return;
    }

    /** Preps this new object by putting it in a usable state. The
        parent class sets up the input handler, client interface,
        and port.

        @param port The port number to use
        @param inface The inface to use for its input                 */

    public VtiHttpApplicationPort(int port, VtiHostClientInterface inface)
    {
        // Each port gets its own DelimitedInputHandler, and every connection made by the port
        // reuses that handler.
        super("!VTI_THREAD_NAME_HTTP_APPLICATION_PORT", port,
            new DelimitedInputHandler(), inface, true);
    }

    /** Accepts instructions on whether or not to use HTML compression.

        @param flag Whether to use HTML compression                   */

    public final void setUseHtmlCompressionFlag(boolean flag)
    {
        useHtmlCompressionFlag = flag;
        return;
    }

    /** Returns the resource ID that holds the name of this type of
        port.

        @return The resource ID that identifies this port type        */

    public final String getPortTypeNameResourceId()
    {
        return("VTI_PORT_TYPE_HTTP_APPLICATION");
    }

    /** Instantiates a new connection object and returns a reference to
        it to the caller.

        @param socket The socket object to use
        @return The new connection object thus created                */

    public final Connection getNewConnection(Object socket)
    {
        /* Prep a new http handler.                                    */

        VtiHttpApplicationHandler h = new VtiHttpApplicationHandler(this,
            useHtmlCompressionFlag, useEnhancedWidgetsFlag);

        /* Prep a new connection object for this connection.           */

        return(new VtiHttpApplicationPortConnection(this, socket, h));
    }
}
