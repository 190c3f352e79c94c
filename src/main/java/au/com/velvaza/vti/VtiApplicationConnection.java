package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.input.InputHandler;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.socket.Port;
import au.com.velvaza.ecssdk.socket.TcpIpConnection;
import au.com.velvaza.ecssdk.util.Converter;

/************************************************************************************************************
* <p><b>Description: VTI Server Connection class to bridge the generic TcpIpConnection class
*                    to a generic VtiHostClientInterface class.</b></p>
*
<br>Notes:
* @see VtiHostClientInterface
<br>Dependencies:
<br>
/**********************************************************************************************************/
public abstract class VtiApplicationConnection
	extends TcpIpConnection
{

////------------------------------------------------------------------------------------------------
//// Fields
////------------------------------------------------------------------------------------------------

	protected VtiHostClientInterface hostInterface_;
	protected VtiSession session_;

////------------------------------------------------------------------------------------------------
//// Protected Methods
////------------------------------------------------------------------------------------------------

	/************************************************************************************************************
	* Display Message
	* @param string The message to display.
	********************************************************************************************************<br>**/
	protected abstract void displayMessageText(String string);

	/************************************************************************************************************
	* Display Error Message
	* @param string The message to display.
	********************************************************************************************************<br>**/
	protected abstract void displayErrorMessageText(String string);

	/************************************************************************************************************
	* Display Priority Message
	* @param args Arguments
	********************************************************************************************************<br>**/
	protected abstract void displayPriorityMessage(String[] args);

////------------------------------------------------------------------------------------------------
//// Public Methods
////------------------------------------------------------------------------------------------------

	/************************************************************************************************************
	* Constructor which passes arguments to inherited constructor and saves host-client interface reference.
	* @param threadPrefix Thread Name Prefix.
	* @param port The Server Port
	* @param socket The connection socket
	* @param inputHandler The InputHandler to use for receiving traffic
	* @param hostInterface The Host-Client Interface
	* @param logVerbose If log messages are verbose
	********************************************************************************************************<br>**/
	public VtiApplicationConnection(String threadPrefix, Port port, Object socket, InputHandler inputHandler, VtiHostClientInterface hostInterface, boolean logVerbose) {
		super(threadPrefix, Converter.integerToString(port.getPortNumber()), Converter.integerToString(port.getNextConnectionThreadNumber()), port, socket, inputHandler, logVerbose);
		this.hostInterface_ = hostInterface;
	}

	/************************************************************************************************************
	* Display Message
	* @param id The key into the resources hashtable
	********************************************************************************************************<br>**/
	public final void displayMessage(String id)
	{
		displayMessage(id, (String[]) null);
	}

	/************************************************************************************************************
	* Display Message
	* @param id The key into the resources hashtable
	* @param arg1 The argument for this message
	********************************************************************************************************<br>**/
	public final void displayMessage(String id, String arg1)
	{
		displayMessage(id, new String[] { arg1 });
	}

	/************************************************************************************************************
	* Display Message
	* @param id The key into the resources hashtable
	* @param arg1 The first argument for this message
	* @param arg2 The second argument for this message
	********************************************************************************************************<br>**/
	public final void displayMessage(String id, String arg1, String arg2)
	{
		displayMessage(id, new String[] { arg1, arg2 });
	}

	/************************************************************************************************************
	* Display Message.  If the message starts with an exclamation-mark, the message is taken to be
	* a resource id, and the message is substituted accordingly.
	* @param message The key into the resources hashtable or an informational message;
	********************************************************************************************************<br>**/
	public final void displayMessage(String message, String[] args)
	{
		if (message.length() > 1 && message.charAt(0) == '!')
			message = Resources.get(message.substring(1), args);

		displayMessageText(message);
	}

	/************************************************************************************************************
	* Die When Ready.
	********************************************************************************************************<br>**/
	public abstract void dieWhenReady();

	/************************************************************************************************************
	* Display Error Message
	* @param id The key into the resources hashtable
	********************************************************************************************************<br>**/
	public final void displayErrorMessage(String id)
	{
		displayErrorMessage(id, (String[]) null);
	}

	/************************************************************************************************************
	* Display Error Message
	* @param id The key into the resources hashtable
	* @param arg1 The argument for this message
	********************************************************************************************************<br>**/
	public final void displayErrorMessage(String id, String arg1)
	{
		displayErrorMessage(id, new String[] { arg1 });
	}

	/************************************************************************************************************
	* Display Error Message
	* @param id The key into the resources hashtable
	* @param arg1 The first argument for this message
	* @param arg2 The second argument for this message
	********************************************************************************************************<br>**/
	public final void displayErrorMessage(String id, String arg1, String arg2)
	{
		displayErrorMessage(id, new String[] { arg1, arg2 });
	}

	/************************************************************************************************************
	* Display Error Message.  If the message starts with an exclamation-mark, the message is taken to be
	* a resource id, and the message is substituted accordingly.
	* @param message The key into the resources hashtable or an informational message;
	********************************************************************************************************<br>**/
	public final void displayErrorMessage(String message, String[] args)
	{
		if (message.length() > 1 && message.charAt(0) == '!')
			message = Resources.get(message.substring(1), args);

		displayErrorMessageText(message);
	}

	/************************************************************************************************************
	* Get Time of Death
	********************************************************************************************************<br>**/
	public abstract long getTimeOfDeath();

	/************************************************************************************************************
	* Get the host-client interface
	* @return the host-client interface
	********************************************************************************************************<br>**/
	public final au.com.velvaza.vti.VtiHostClientInterface getHostInterface() {
 		return hostInterface_;
 	}

	/************************************************************************************************************
	* Get the attached server-side VTI Session
	* @return the session instance
	********************************************************************************************************<br>**/
	public final au.com.velvaza.vti.VtiSession getSession() {
 		return session_;
 	}

	/************************************************************************************************************
	* Set the attached server-side VTI Session
	* @param session The session instance
	********************************************************************************************************<br>**/
	public final void setSession(VtiSession session) { this.session_ = session; }

}	//End of Class Definition for VtiApplicationConnection
