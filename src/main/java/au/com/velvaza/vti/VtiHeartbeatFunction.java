package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.saprfc.SapRfcStructure;

/**
	Host custom function that returns the heartbeat structure it receives
	back to the host.
*/
public class VtiHeartbeatFunction extends VtiHostCustomFunctionExit
{
	/**
		Execute the function
		@exception VtiExitException Function failed
	*/
	public void execute() throws VtiExitException
	{
		SapRfcStructure inHeartbeat;
		SapRfcStructure outHeartbeat;
		
		// Get the heartbeat structure sent in the function
		inHeartbeat = (SapRfcStructure)getMandatoryInputParameter("I_HEARTBEAT");

		// Return the heartbeat to the host
		outHeartbeat = (SapRfcStructure)getMandatoryOutputParameter("E_HEARTBEAT");
		// Copies the fields of the input structure into the output ones of the same names. A
		// missing parameter throws before anything is copied.
		outHeartbeat.setValue(inHeartbeat);
	}
}
