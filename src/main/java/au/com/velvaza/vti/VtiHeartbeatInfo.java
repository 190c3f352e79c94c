package au.com.velvaza.vti;

/**
	Heartbeat Header class.
	
	This class contains significant parts of the heartbeat header information
	sent by a host interface.
	It also provides the environment for handling heartbeat commands.
	
	@see VtiHeartbeatCommand	
*/
public final class VtiHeartbeatInfo
{
	// Server identification parameters and counters
	private String serverId;
	private String serverGroup;
	private String serverType;
	private String serverVersion;
	private String hostName;
	private String hostAddress;
	private int commandPortNumber;
	private int httpPortNumber;
	private String startDate;
	private String startTime;
	private int heartbeatInterval;
	private byte[] filler;
	/**
	 * Empty is always null here, never a zero-length array. addCommand starts at one element and
	 * removeCommand sets null when the last one goes.
	 */
	private boolean relayIndicator;

	/* The following fields are set by the heartbeat receiver (on receiving end)
	   so that the associated host interface can be identified and so that commands
		can be stored and executed with the header info. */
	private VtiHeartbeatCommand[] commands = null;
	private String hostServerId = null;
	private String hostServerGroup = null;

	/**
		Return the interface server ID identifying the host interface.

		@return Interface server ID.
	*/
	public final String getServerId() { return serverId; }

	/**
		Return the command port number at the host.

		@return Port number.
	*/
	public final int getCommandPortNumber() { return commandPortNumber; }

	public final void setHostName(String hostName)
	{
		this.hostName = hostName;
	}

	public final void setServerId(String serverId)
	{
		this.serverId = serverId;
	}

	public final String getHostServerGroup()
	{
		return hostServerGroup;
	}

	public final void setHostServerGroup(String hostServerGroup)
	{
		this.hostServerGroup = hostServerGroup;
	}

	/**
		Add a command to the heartbeat so that it can be sent back to the interface.
		
		@param command Host interface command to add to the heartbeat.
	*/
	public final void addCommand(VtiHeartbeatCommand command)
	{
		// Keeps the array sorted ascending by host interface ID, then by command number. The scan
		// runs from the end, so adding in ascending order stops at the first step. Example: with
		// (1,5),(2,3), adding (1,7) passes (2,3), stops at (1,5) and gives (1,5),(1,7),(2,3).
		int commandIndex;
		int commandIndex2;
		int hostInterfaceId;
		long commandNumber;
		VtiHeartbeatCommand checkCommand;
		VtiHeartbeatCommand[] newCommands;

		// If no commands are defined yet, create the array with one element
		if (commands == null)
		{
			// The first command goes in without any key check.
			commands = new VtiHeartbeatCommand[1];
			commands[0] = command;
			return;
		}

		// find where to store the command (maintain sequence in interface/command order)
		hostInterfaceId = command.getHostInterfaceId();
		commandNumber = command.getCommandNumber();
		// Find command with same key or insertion point
		for (commandIndex = commands.length; commandIndex-- > 0;)
		{
			checkCommand = commands[commandIndex];
			if (checkCommand.getHostInterfaceId() < hostInterfaceId)
				break;
			if (checkCommand.getHostInterfaceId() == hostInterfaceId)
			{
				if (checkCommand.getCommandNumber() < commandNumber)
					break;
				// When a key is already present the existing command stays and the new object is
				// dropped.
				if (checkCommand.getCommandNumber() == commandNumber)
				{
					// Just ignore duplicate command via this interface
					return;
				}
			}
		}
	
		// Replace the command array with one that's larger by 1 and add the new
		// command at the insertion point.
		++commandIndex;
		// commandIndex is now the insertion position, from 0 (before everything, after the scan
		// ran out at -1) to commands.length (append).
		newCommands = new VtiHeartbeatCommand[commands.length + 1];

		// Insert command and move other existing commands up one position
		commandIndex2 = 0;
		// Each add copies the whole array into one longer by a single element.
		for (int i = 0; i < newCommands.length; i++)
		{
			if (i == commandIndex)
				newCommands[i] = command;
			else
				newCommands[i] = commands[commandIndex2++];
		}
		// Replace the command areas
		commands = newCommands;
	}

	/**
		Create an instance of this class.

		@param serverId Server ID.
		@param serverGroup Server group name.
		@param serverType Server type.
		@param serverVersion Server version number.
		@param hostName Host name of server.
		@param hostAddress Host address of server.
		@param commandPortNumber Command port number at host.
		@param httpPortNumber HTTP port number at host.
		@param startDate Start date.
		@param startTime Start time.
		@param heartbeatInterval Heartbeat interval.
		@param filler Filler.
		@param relayIndicator Relay indicator. 
	*/
	public VtiHeartbeatInfo(
		String serverId,
		String serverGroup,
		String serverType,
		String serverVersion,
		String hostName,
		String hostAddress,
		int commandPortNumber,
		int httpPortNumber,
		String startDate,
		String startTime,
		int heartbeatInterval,
		byte[]filler,
		boolean relayIndicator)
	{
		// The filler array is kept by reference. commands, hostServerId and hostServerGroup stay
		// null until set.
		this.serverId = serverId;
		this.serverGroup = serverGroup;
		this.serverType = serverType;
		this.serverVersion = serverVersion;
		this.hostName = hostName;
		this.hostAddress = hostAddress;
		this.commandPortNumber = commandPortNumber;
		this.httpPortNumber = httpPortNumber;
		this.startDate = startDate;
		this.startTime = startTime;
		this.heartbeatInterval = heartbeatInterval;
		this.filler = filler;
		this.relayIndicator = relayIndicator;
	}

	/**
		Return the host address of the heartbeat server 
		
		@return Host address.
	*/
	public final String getHostAddress() { return hostAddress; }

	public final void setHostAddress(String hostAddress)
	{
		this.hostAddress = hostAddress;
	}

	public final void setHostServerId(String hostServerId)
	{
		this.hostServerId = hostServerId;
	}

	public final String getHostServerId()
	{
		return hostServerId;
	}

	/**
		Return the server version of the heartbeat server

		@return Server version.
	*/
	public final String getServerVersion() { return serverVersion; }

	/**
		Return the heartbeat relay indicator

		@return Relay indicator.
	*/
	public final boolean getRelayIndicator() { return relayIndicator; }

	/**
		Return the filler field from the heartbeat.

		@return Filler field
	*/
	public final byte[] getFiller() { return filler; }

	/**
		Return the heartbeat server type

		@return Server type.
	*/
	public final String getServerType() { return serverType; }

	/**
		Return the start time of the heartbeat server

		@return Start time.
	*/
	public final String getStartTime() { return startTime; }

	/**
		Return the HTTP port number associated with the heartbeat server

		@return Port number.
	*/
	public final int getHttpPortNumber() { return httpPortNumber; }

	/**
		Return the server group associated with the heartbeat.
	
		@return Server group.
	*/
	public final String getServerGroup() { return serverGroup; }

	/**
		Return the array of heartbeat commands.
		@return Array of commands.
	*/
	public final VtiHeartbeatCommand[] getCommands()
	{
		// May be null when there are no commands. This is the internal array, not a copy.
		return commands;
	}

	/**
		Return the start date of the server running at the host

		@return Start date.
	*/
	public final String getStartDate() { return startDate; }


	/**
		Remove a command from the heartbeat array.

		@param command Command to remove.
	*/
	public final void removeCommand(VtiHeartbeatCommand command)
	{
		// Matches on host interface ID and command number, not on object identity, so a separately
		// built command with the same key removes the stored one.
		int commandIndex;
		int commandIndex2;
		int hostInterfaceId;
		long commandNumber;
		VtiHeartbeatCommand checkCommand;
		VtiHeartbeatCommand[] newCommands;

		// If no commands are defined, the command cannot exist
		if (commands == null)
			return;

		// find command with the same key
		hostInterfaceId = command.getHostInterfaceId();
		commandNumber = command.getCommandNumber();
		// Find command with same key
		for (commandIndex = commands.length; commandIndex-- > 0;)
		{
			checkCommand = commands[commandIndex];
			if (checkCommand.getHostInterfaceId() == hostInterfaceId &&
				 checkCommand.getCommandNumber() == commandNumber)
			{
				break;
			}
		}
			
		// If a matching command wasn't found, we cannot delete it!
		if (commandIndex < 0)
			return;

		// If we're deleting the only command, set the array to null
		if (commands.length <= 1)
		{
			// Keeps the rule that an empty command list is null.
			commands = null;
			return;
		}
	
		// Replace the command array with one that's smaller by 1
		newCommands = new VtiHeartbeatCommand[commands.length - 1];

		// Copy all commands except the removed one
		commandIndex2 = 0;
		for (int i = 0; i < commands.length; i++)
		{
			if (i != commandIndex)
				newCommands[commandIndex2++] = commands[i];
		}
		// Replace the command areas
		commands = newCommands;
		}

	public final void setServerGroup(String serverGroup)
	{
		this.serverGroup = serverGroup;
	}

	/**
		Return heartbeat interval

		@return Interval.
	*/
	public final int getHeartbeatInterval() { return heartbeatInterval; }

	public final void setHeartbeatInterval(int heartbeatInterval)
	{
		this.heartbeatInterval = heartbeatInterval;
	}	

	/**
		Return the host name associated with the heartbeat server

		@return Host name.
	*/
	public final String getHostName() { return hostName; }

}
