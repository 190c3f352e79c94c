package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.config.ConfigException;
import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.input.InputHandler;
import au.com.velvaza.ecssdk.socket.TcpIpPort;
import au.com.velvaza.ecssdk.util.Converter;

/************************************************************************************************************
* <p><b>Description: VTI Server Port class.</b></p>
*
/********************************************************************************************************<br>**/
public abstract class VtiApplicationPort
	extends TcpIpPort
{

////------------------------------------------------------------------------------------------------
//// Fields
////------------------------------------------------------------------------------------------------

	private VtiHostClientInterface hostInterface;
	private boolean clientCanRequestAppFlag; // Defines whether a client can request a specific application
	private int defaultApplicationNumber; // If client cannot request application, this is the default
	private int defaultVersionNumber; // The default version of the default application that can be loaded by this client
	private int defaultDeviceNumber; // The device number (0-n) to use as the default if one is not explicitly provided to the plugin
	private int sessionTimeout;

////------------------------------------------------------------------------------------------------
//// Public Methods
////------------------------------------------------------------------------------------------------


	/************************************************************************************************************
	* Constructor which passes arguments to inherited constructor and saves host-client interface reference.
	* @param name Port Name.
	* @param portNumber Port Number.
	* @param inputHandler The InputHandler to use for receiving traffic
	* @param hostInterface The Host-Client Interface
	* @param logVerbose If log messages are verbose
	********************************************************************************************************<br>**/
	public VtiApplicationPort(String name, int portNumber, InputHandler inputHandler, VtiHostClientInterface hostInterface, boolean logVerbose) {
		super(name, Converter.integerToString(portNumber), portNumber, inputHandler, logVerbose);
		this.hostInterface = hostInterface;
		clientCanRequestAppFlag = true;
		defaultApplicationNumber = 0;
		defaultVersionNumber = 0;
		defaultDeviceNumber = 0;
		sessionTimeout = 60;
	}

	/************************************************************************************************************
	* Retrieve Client Can Request Application Flag
	* @return True if the client can request an application
	********************************************************************************************************<br>**/
	public final boolean getClientCanRequestAppFlag() { return clientCanRequestAppFlag; }

	/************************************************************************************************************
	* Define Client Can Request Application Flag
	* @param p_value True if the client can request an application
	********************************************************************************************************<br>**/
	public final void setClientCanRequestAppFlag(boolean p_value) { clientCanRequestAppFlag = p_value; }

	/************************************************************************************************************
	* Re-Load Configuration File Parameters
	* @see au.com.velvaza.ecssdk.socket.TcpIpPort#setFromConfigFile(au.com.velvaza.ecssdk.config.ConfigFile, java.lang.String, java.lang.String)
	********************************************************************************************************<br>**/
	public final void setFromConfigFile(ConfigFile cfgFile, String portSectionName, String portName) throws ConfigException {
		// Session Timeout
		setSessionTimeout(cfgFile.getIntegerWithGlobalDefault("!VTI_CFGSECT_GENERAL", portName, "!VTI_CFGKEY_SESSION_TIMEOUT", 60));
		super.setFromConfigFile(cfgFile, portSectionName, portName);
	}

	public final int getDefaultApplicationNumber() { return defaultApplicationNumber; }

	public final int getDefaultDeviceNumber() { return defaultDeviceNumber; }

	/************************************************************************************************************
	* Retrieve The Host Interface Reference
	* @return The Host Interface Reference
	********************************************************************************************************<br>**/
	public final VtiHostClientInterface getHostInterface() { return hostInterface; }

	public final int getDefaultVersionNumber() { return defaultVersionNumber; }

	public final int getSessionTimeout() { return sessionTimeout; }

	/************************************************************************************************************
	* Define Default Device Number
	* @param p_value The Default Device Number
	********************************************************************************************************<br>**/
	public final void setDefaultDeviceNumber(int p_value) { defaultDeviceNumber = p_value; }

	/************************************************************************************************************
	* Define Default Application Number
	* @param p_value The Default Application Number
	********************************************************************************************************<br>**/
	public final void setDefaultApplicationNumber(int p_value) { defaultApplicationNumber = p_value; }

	public final void setDefaultVersionNumber(int p_value) { defaultVersionNumber = p_value; }

	public final void setSessionTimeout(int p_value) { sessionTimeout = p_value; }


}	//End of Class Definition for VtiApplicationPort
