package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;

/**
	Class representing a heartbeat command that can be sent to a host interface.

	@see VtiHeartbeatInfo
*/
public final class VtiHeartbeatCommand implements Storable
{
	// Heartbeat command storage table identifier
	private static StorageTable storageTable = 
		new StorageTable(
			"vti_hbcmd", 
			"au.com.velvaza.vti.VtiHeartbeatCommand",
			new StorageField[]
			{
				new StorageField("hostInterfaceId", 4, 1, 1),
				new StorageField("commandNumber", 10, 1, 2),
				new StorageField("command", 15, 0),
				new StorageField("parameter1", 40, 0),
				new StorageField("parameter2", 40, 0),
				new StorageField("parameter3", 40, 0),
				new StorageField("status", 10, 0)
			}
		);

	// Properties from heartbeat command
	private int hostInterfaceId;
	private long commandNumber;
	private String command;
	/**
	 * Must hold at least three entries for storage, and no entry may be null for toString.
	 */
	private String[] parameters;
	private String status;

	// Reference to service object that's managing the heartbeat
	private Object monitoringObject;
	// Heartbeat shut down indicator
	private boolean shutdownFlag = false;

	/**
		Return the host interface ID with which the command is identified.
		
		@return Host interface ID.
	*/
	public final int getHostInterfaceId() { return hostInterfaceId; }

	/**
		Return the properties used to restore the properties for this object
		to the Event Caching Service.

		@return Storage properties. 
	*/
	public final StorageProperties getStorageProperties(StorageTable storageTable)
	{
		StorageProperties storageProperties;

		// Field count comes from the table passed in, not the static one. monitoringObject and
		// shutdownFlag are not stored, so a restored command has them as null and false.
		storageProperties = new StorageProperties(storageTable.getFields().length);
		storageProperties.setInteger("hostInterfaceId", hostInterfaceId);
		storageProperties.setLong("commandNumber", commandNumber);
		storageProperties.setString("command", command);
		// Only indexes 0 to 2 are written. A shorter array throws ArrayIndexOutOfBoundsException,
		// and any fourth or later entry is dropped.
		storageProperties.setString("parameter1", parameters[0]);
		storageProperties.setString("parameter2", parameters[1]);
		storageProperties.setString("parameter3", parameters[2]);
		storageProperties.setString("status", status);
		return storageProperties;
	}

	/**
		Set the object's properties from the Event Caching Service memory storage
		areas.

		@param storageProperties Storage properties.
	*/
	public final void setStorageProperties(StorageTable storageTable, StorageProperties storageProperties)
		throws StorageFieldFormatException
	{
		hostInterfaceId = storageProperties.getInteger("hostInterfaceId");
		commandNumber = storageProperties.getLong("commandNumber");
		command = storageProperties.getString("command");
		// Always replaces the array with a new one of exactly three entries, whatever length the
		// constructor was given.
		parameters = new String[3];
		parameters[0] = storageProperties.getString("parameter1");
		parameters[1] = storageProperties.getString("parameter2");
		parameters[2] = storageProperties.getString("parameter3");
		status = storageProperties.getString("status");
	}

	/**
		return a string representation of the command.

		@return String containing command and parameters. 
	 */
	public final String toString()
	{
		// Empty parameters are skipped, so command "STOP" with {"A", "", "B"} gives "STOP A B". A
		// null parameter throws NullPointerException, and a null command is appended as "null".
		StringBuffer commandString = new StringBuffer();
		commandString.append(command);
		for (int i = 0; i < parameters.length; i++)
		{
			if (parameters[i].length() > 0)
			{
				commandString.append(" ");
				commandString.append(parameters[i]);
			}
		}
		return commandString.toString();
	}

/**
	Create a heartbeat command object.

	@param hostInterfaceId Host interface ID.
	@param commandNumber Command number.
	@param command Command to send.
	@param parameters Array of command parameters.
	@param status Command status string.
*/	
	public VtiHeartbeatCommand(
		int hostInterfaceId,
		long commandNumber,
		String command,
		String[] parameters,
		String status)
	{
		this.hostInterfaceId = hostInterfaceId;
		this.commandNumber = commandNumber;
		this.command = command;
		// The caller's array is kept by reference, so later changes to it show up here.
		this.parameters = parameters;
		this.status = status;
	}

/**
	Create an empty heartbeat command object.
*/
	public VtiHeartbeatCommand()
	{
	}

	/**
	 * get the shutdown flag.
	 * @return true if the heartbeat is being shut down
	 */
	public final boolean getShutdownFlag()
	{
		return shutdownFlag;
	}

	/**
	 * Set the shutdown flag.
	 * This flag is used to indicate that the heartbeat processing the command
	 * is shutting down.
	 * @param shutdownFlag Heartbeat shutting down indicator
	 */
	public final void setShutdownFlag(boolean shutdownFlag)
	{
		this.shutdownFlag = shutdownFlag;
	}

	/**
		Return the command.

		@return Command to send.
	*/
	public final String getCommand() { return command; }

	/**
	 * Return the storage table identifier associated with this record.
	 *
	 */
	public final StorageTable getStorageTable()
	{
		return storageTable;
	}

	/**
		Return the command status
		@return Command status
	*/
	public final String getStatus() { return status; }

	/**
		Return the monitoring object for this heartbeat.

		@return Heartbeat monitoring object.
	*/
	public final Object getMonitoringObject()
	{
		return monitoringObject;
	}

	/**
		Set the object that's managing the heartbeat's execution

		@param monitoringObject Heartbeat monitoring object.
	*/
	public final void setMonitoringObject(Object monitoringObject)
	{
		this.monitoringObject = monitoringObject;
	}


	/**
		Return the command number associated with the heartbeat command.

		@return Command number.
	*/
	public final long getCommandNumber() { return commandNumber; }

	public final void setStatus(String status)
	{
		this.status = status;
	}

	/**
		Return the command parameters.

		@return String array containing the command parameters.
	*/
	public final String[] getParameters()
	{
		// Returns the internal array itself; changes made through it alter this command.
		return parameters;
	}
}
